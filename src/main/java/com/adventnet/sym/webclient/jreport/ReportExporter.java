/*
 * Builds report data providers for directory and configuration reports, choosing how to fill each
 * one from a numeric report ID. getReportDataProvider either returns early with a finished
 * provider (IDs 5, 3, 6 and 4) or builds a base provider and then runs a shared step. That step
 * merges parameters from a loaded data object and a side map, then rewrites raw status and count
 * values into display strings. verifyReportStatus runs the same build and turns the result into a
 * status code, so both share one code path. The single instance comes from getInstance and holds
 * no per-request state.
 */
package com.adventnet.sym.webclient.jreport;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.activedir.ADDataProvider;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ReportExporter {

	static String className = ReportExporter.class.getName();
	static Logger out = Logger.getLogger(className);
	/**
	 * Created on the first getInstance call and returned unchanged on every later call.
	 */
	private static ReportExporter reportExporter = null;
	public static ReportExporter getInstance(){
		if(reportExporter == null){
			reportExporter = new ReportExporter();
		}
		return reportExporter;
	}

	/**
	 * The map carries request inputs such as RESOURCE_ID, configParameterFile and collectionID,
	 * and the request supplies the locale and user ID for label lookups. A DataAccessException or
	 * any other failure is logged and rethrown as SyMException code 1001, while a SyMException is
	 * logged and rethrown as is.
	 */
	public ReportDataProvider getReportDataProvider(int reportID,HashMap map,HttpServletRequest request) throws SyMException{
		ReportDataProvider reportProvider = null;
		// selectQuery stays null for every branch except the domain-controller and generic cases,
		// so "no data" providers are built around a null query.
		SelectQuery selectQuery = null;
		// dataObject and hashmap stay null unless a branch that falls through sets them, and the
		// merge after the branches checks both before using them.
		DataObject dataObject = null;
		HashMap hashmap = null;
		try{
			// Locale and user ID are only used for the localized noOfRetries and configType labels
			// in the conversion loop.
			Locale locale = request.getLocale();
			Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
			if(reportID == 5){
				// The provider is created before the parameters are known so it can be returned,
				// marked unavailable, when getDomainReportParams yields null.
				reportProvider = new ReportDataProviderImpl(selectQuery);
				HashMap reportParams = ReportQueryUtil.getDomainReportParams(reportID,map);
				if(reportParams!=null){
					reportProvider.setDataAvailable(true);	
				}
				else{
					reportProvider.setDataAvailable(false);
					return reportProvider;
				}
				// The domain-controller query becomes a nested data source stored as a report
				// parameter rather than the provider's own query.
				selectQuery = ReportQueryUtil.getDomainControllerQuery(map);
				reportParams.put("domaincontrollerdatasource",new ReportDataProviderImpl(selectQuery));
				// The four counts are turned into strings, with null becoming "--". For example, a
				// USER_COUNT of 42 becomes "42". A non-Integer value fails the cast and surfaces
				// as SyMException 1001.
				Integer userCount = (Integer)reportParams.get("USER_COUNT");
				if(userCount == null){
					reportParams.put("USER_COUNT", "--");
				}
				else{
					reportParams.put("USER_COUNT", userCount.toString());
				}
				userCount = (Integer)reportParams.get("COMPUTER_COUNT");
				if(userCount == null){
					reportParams.put("COMPUTER_COUNT", "--");
				}
				else{
					reportParams.put("COMPUTER_COUNT", userCount.toString());
				}
				userCount = (Integer)reportParams.get("GROUP_COUNT");
				if(userCount == null){
					reportParams.put("GROUP_COUNT", "--");
				}
				else{
					reportParams.put("GROUP_COUNT", userCount.toString());
				}
				userCount = (Integer)reportParams.get("OU_COUNT");
				if(userCount == null){
					reportParams.put("OU_COUNT", "--");
				}
				else{
					reportParams.put("OU_COUNT", userCount.toString());
				}
				reportProvider.setReportParams(reportParams);
				// Returning here skips the shared parameter merge and status conversion below.
				return reportProvider;
			}
			else if(reportID == 3){
				// Container type 7 is listed, and an empty result gives an unavailable provider.
				dataObject = ReportQueryUtil.getContainerListDO(7);
				if(dataObject.isEmpty()){
					reportProvider = new ReportDataProviderImpl(selectQuery);
					reportProvider.setDataAvailable(false);
					return reportProvider;
				}
				Iterator it = dataObject.getRows("ADResource");
				// Group membership is fetched once for all groups, then filtered per group in
				// memory by GROUP_RESOURCE_ID through the join below.
				DataObject memberDO = ADDataProvider.getADObjects(null,null,ADDataProvider.GROUP_MEMBER);
				List members = new ArrayList();
				while(it.hasNext()){
					Row row = (Row)it.next();
					Long groupResId = (Long)row.get("RESOURCE_ID");
					Column col = Column.getColumn("ADGroupMemberRel","GROUP_RESOURCE_ID");
					Criteria criteria = new Criteria(col,groupResId,QueryConstants.EQUAL);
					Join join = new Join("ADResource","ADGroupMemberRel",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
					Iterator iter = memberDO.getRows("ADResource",criteria,join);
					if(iter != null){
						// The member hash built from the rows gets the group's NAME added, giving
						// one report row per group.
						Hashtable hash = SYMReportUtil.getMembersHash(iter);
						hash.put("NAME", row.get("NAME"));
						members.add(hash);
					}
				}
				// If no group produced a row, the provider is marked unavailable instead of
				// holding an empty table.
				if(members.size() > 0){
					List columns = new ArrayList();
					columns.add("NAME");
					columns.add("Users");
					columns.add("Computers");
					columns.add("Groups");
					reportProvider = new ReportDataProviderImpl(columns,members);
					reportProvider.setDataAvailable(true);
					return reportProvider;
				}
				else{
					reportProvider = new ReportDataProviderImpl(selectQuery);
					reportProvider.setDataAvailable(false);
					return reportProvider;
				}
			}
			else if(reportID == 6){
				// Same pattern as the group report, using container type 6, child objects keyed by
				// PARENT_RESOURCE_ID, and an extra Ous column.
				dataObject = ReportQueryUtil.getContainerListDO(6);
				if(dataObject.isEmpty()){
					reportProvider = new ReportDataProviderImpl(selectQuery);
					reportProvider.setDataAvailable(false);
					return reportProvider;
				}
				Iterator it = dataObject.getRows("ADResource");
				DataObject memberDO = ADDataProvider.getADObjects(null,null,ADDataProvider.CHILDREN);
				List members = new ArrayList();
				while(it.hasNext()){
					Row row = (Row)it.next();
					Long groupResId = (Long)row.get("RESOURCE_ID");
					Column col = Column.getColumn("ADContainerRel","PARENT_RESOURCE_ID");
					Criteria criteria = new Criteria(col,groupResId,QueryConstants.EQUAL);
					Join join = new Join("ADResource","ADContainerRel",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
					Iterator iter = memberDO.getRows("ADResource",criteria,join);
					if(iter != null){
						Hashtable hash = SYMReportUtil.getMembersHash(iter);
						hash.put("NAME", row.get("NAME"));
						members.add(hash);
					}
				}
				if(members.size() > 0){
					List columns = new ArrayList();
					columns.add("NAME");
					columns.add("Users");
					columns.add("Computers");
					columns.add("Groups");
					columns.add("Ous");
					reportProvider = new ReportDataProviderImpl(columns,members);
					reportProvider.setDataAvailable(true);
					return reportProvider;
				}
				else{
					reportProvider = new ReportDataProviderImpl(selectQuery);
					reportProvider.setDataAvailable(false);
					return reportProvider;
				}
			}
			else if(reportID == 4){
				// Sites are read from Resource rows. Subnet and domain-controller data are each
				// fetched once and then filtered per site.
				dataObject = ReportQueryUtil.getContainerListDO(4);
				if(dataObject.isEmpty()){
					reportProvider = new ReportDataProviderImpl(selectQuery);
					reportProvider.setDataAvailable(false);
					return reportProvider;
				}
				Iterator it = dataObject.getRows("Resource");
				DataObject subnetDataObject = ADDataProvider.getADObjects(null, null, ADDataProvider.SUBNETS_FOR_SITE);
				DataObject dcDataObject = ADDataProvider.getADObjects(null, null, ADDataProvider.AD_DC);
				List members = new ArrayList();
				while(it.hasNext()){
					Hashtable attrHash = new Hashtable();
					Row row = (Row)it.next();
					// resId and the site NAME are read before row is reused for subnet rows, so
					// the site's own values are kept.
					Long resId = (Long)row.get("RESOURCE_ID");

					attrHash.put("NAME",row.get("NAME"));
					Column col = Column.getColumn("ADSubnetToSiteRel","SITE_RESOURCE_ID");
					Criteria criteria = new Criteria(col,resId,QueryConstants.EQUAL);
					Join join = new Join("ADSubnet","ADSubnetToSiteRel",new String[]{"RESOURCE_ID"},new String[]{"SUBNET_RESOURCE_ID"},Join.INNER_JOIN);
					Iterator iter = subnetDataObject.getRows("ADSubnet",criteria,join);
					String subnet = null;
					String netmask = null;
					// Subnet IDs and masks are joined with commas in the same order. Two subnets A
					// and B with masks M1 and M2 give "A,B" and "M1,M2", so the positions line up.
					while(iter.hasNext()){
						row = (Row)iter.next();
						if(subnet == null){
							subnet = (String)row.get("SUBNET_ID");
						}
						else{
							subnet += ","+(String)row.get("SUBNET_ID");
						}
						if(netmask == null){
							netmask = (String)row.get("SUBNET_MASK");
						}
						else{
							netmask += ","+(String)row.get("SUBNET_MASK");
						}
					}
					// A site with no subnets shows "--" in both columns.
					if(subnet != null){
						attrHash.put("SUBNET",subnet);
					}
					else{
						attrHash.put("SUBNET","--");
					}
					if(netmask != null){
						attrHash.put("NETMASK",netmask);
					}
					else{
						attrHash.put("NETMASK","--");
					}
					// Domain controllers are linked to the site through ADDCToSiteRel, and their
					// names are joined the same way, with "--" when there are none.
					col = Column.getColumn("ADDCToSiteRel","SITE_RESOURCE_ID");
					criteria = new Criteria(col,resId,QueryConstants.EQUAL);
					join = new Join("Resource","ADDCToSiteRel",new String[]{"RESOURCE_ID"},new String[]{"DC_RESOURCE_ID"},Join.INNER_JOIN);
					iter = dcDataObject.getRows("Resource",criteria,join);
					String dc = null;
					while(iter.hasNext()){
						row = (Row)iter.next();
						if(dc == null){
							dc = (String)row.get("NAME");
						}
						else{
							dc += ","+(String)row.get("NAME");
						}
					}
					if(dc != null){
						attrHash.put("DC", dc);
					}
					else{
						attrHash.put("DC","--");
					}
					members.add(attrHash);
				}
				// A row is added for every site, so this is empty only if the iterator yielded
				// nothing.
				if(members.size() > 0){
					List columns = new ArrayList();
					columns.add("NAME");
					columns.add("SUBNET");
					columns.add("NETMASK");
					columns.add("DC");
					reportProvider = new ReportDataProviderImpl(columns,members);
					reportProvider.setDataAvailable(true);
					return reportProvider;
				}
				else{
					reportProvider = new ReportDataProviderImpl(selectQuery);
					reportProvider.setDataAvailable(false);
					return reportProvider;
				}

			}
			else if(reportID >= 11 && reportID <= 17){
				hashmap = new HashMap();
				// getReportDataObject also fills hashmap, and both are merged into the parameters
				// after the branches.
				dataObject = ReportQueryUtil.getReportDataObject(reportID,map,hashmap);
				// RESOURCE_ID must be present and numeric. Otherwise the Long constructor throws,
				// and the outer catch reports SyMException 1001.
				Long resourceID = new Long((String)map.get("RESOURCE_ID"));
				// Report 13 lists the groups that contain the resource and report 16 lists its
				// children, each as MEMBER_NAME and MEMBER_TYPE rows.
				if((reportID == 13) || (reportID == 16)){
					try{
						DataObject parentdo = null;
						if(reportID == 13){
							parentdo = ADDataProvider.getADObjects(resourceID, null, ADDataProvider.GROUPS_FOR_MEMBER);
						}
						else if(reportID == 16){
							parentdo = ADDataProvider.getADObjects(resourceID, null, ADDataProvider.CHILDREN);
						}
						Iterator iterator = parentdo.getRows("ADResource");
						List members = new ArrayList();
						out.log(Level.FINEST,"DataObject parentdo :",parentdo);
						while(iterator.hasNext()){
							Row row = (Row)iterator.next();							
							Hashtable hash = new Hashtable();
							hash.put("MEMBER_NAME",row.get("NAME"));
							hash.put("MEMBER_TYPE",row.get("RESOURCE_TYPE"));							
							members.add(hash);							
						}
						// A placeholder row of "--" with type 0 keeps the member table from being
						// empty.
						if(members.size()==0){
							Hashtable hash = new Hashtable();
							hash.put("MEMBER_NAME", "--");
							hash.put("MEMBER_TYPE", new Integer(0));
							members.add(hash);
						}
						List columns = new ArrayList();
						columns.add("MEMBER_NAME");
						columns.add("MEMBER_TYPE");
						reportProvider = new ReportDataProviderImpl(columns, members);
						out.log(Level.FINEST,"reportProvider :",reportProvider);
					}catch(Exception e){
						out.log(Level.WARNING,"Exception while getting ReportDataProvider of group/site/ou details  :",e);
						// This SyMException is caught again by the outer handler, which logs it a
						// second time before rethrowing.
						throw new SyMException(1001,"Exception while getting ReportDataProvider of group/site/ou details  :",e);
					}

				}
				else if(reportID == 14){
					// A missing design-file name becomes an empty string so each subnet row has a
					// FILE_NAME value.
					String configParameterFile=(String)map.get("configParameterFile");
					if(configParameterFile == null){
						configParameterFile="";
					}
					List columns = new ArrayList();
					columns.add("COMPUTER_NAME");
					columns.add("IP_ADDRESS");
					DataObject dcDataObject = ADDataProvider.getADObjects(resourceID, null, ADDataProvider.SUBNETS_FOR_SITE);
					Iterator it = dcDataObject.getRows("ADSubnet");
					List subnetList = new ArrayList();
					while(it.hasNext()){
						Row row = (Row)it.next();
						Hashtable subnetHash = new Hashtable();
						subnetHash.put("SUBNET", row.get("SUBNET_ID"));
						subnetHash.put("NETMASK", row.get("SUBNET_MASK"));
						// Like the placeholder below, each subnet row carries the nested computer
						// list and its design file. No table here relates computers to a directory
						// subnet, so the list is empty and the computer count is left unset.
						subnetHash.put("DATASOURCE", new ReportDataProviderImpl(columns, new ArrayList()));
						subnetHash.put("FILE_NAME", configParameterFile);
						subnetList.add(subnetHash);
					}
					// Placeholder entry so the report still renders when no subnet is found
					if(subnetList.size() == 0){
						Hashtable subnetHash = new Hashtable();
						subnetHash.put("SUBNET", "No subnet available");
						subnetHash.put("NETMASK", "--");
						List subnetMemberList = new ArrayList();
						subnetHash.put("SUBNET_MEMBER", subnetMemberList);
						subnetHash.put("SUBNET_COMPUTER_COUNT", subnetMemberList.size());
						ReportDataProvider paramReport = new ReportDataProviderImpl(columns, subnetMemberList);
						subnetHash.put("DATASOURCE", paramReport);
						subnetHash.put("FILE_NAME", configParameterFile);
						subnetList.add(subnetHash);
					}
					// The column list is rebuilt here. The earlier COMPUTER_NAME and IP_ADDRESS
					// list was only used for the nested data sources of the subnet rows.
					columns = new ArrayList();
					columns.add("SUBNET");
					columns.add("NETMASK");
					columns.add("SUBNET_COMPUTER_COUNT");
					columns.add("NETWORK_TYPE");
					columns.add("FILE_NAME");
					columns.add("DATASOURCE");
					reportProvider = new ReportDataProviderImpl(columns, subnetList);
					// Domain controllers for the site are joined with commas into the DC report
					// parameter, or "--" when there are none. This relies on getReportParams
					// returning a map that can be changed.
					dcDataObject = ADDataProvider.getADObjects(resourceID, null, ADDataProvider.AD_DC);
					it = dcDataObject.getRows("ADResource");
					String dc = null;
					while(it.hasNext()){
						Row row = (Row)it.next();
						if(dc == null){
							dc = (String)row.get("NAME");
						}
						else{
							dc += ","+(String)row.get("NAME");
						}
					}
					if(dc == null){
						dc = "--";
					}
					reportProvider.getReportParams().put("DC", dc);
				}
				else{
					// IDs 11, 12, 15 and 17 get a provider with a null query. Their content comes
					// from the data object parameters merged below.
					reportProvider = new ReportDataProviderImpl(selectQuery);
				}
			}else{
				hashmap = new HashMap();
				// For every other ID, ReportQueryUtil builds the query from the ID and the map.
				selectQuery = ReportQueryUtil.getSelectQuery(reportID,map);
				reportProvider = new ReportDataProviderImpl(selectQuery);
				String collectionID =(String)map.get("collectionID");
				// For report 53, collectionID must parse as a Long. The configured-collection map
				// and then the status map are added to hashmap, so a key found in both keeps the
				// status value.
				if(reportID == 53)
				{
					Map configMap = ConfigurationUtil.getInstance().getConfiguredCollection(new Long(collectionID));
					hashmap.putAll(configMap);
					configMap = ConfigurationUtil.getInstance().getCollectionStatus(new Long(collectionID));
					hashmap.putAll(configMap);
				}
			}

			HashMap reportParams = null;
			// The provider's own parameter map is changed in place and set back at the end.
			reportParams = (HashMap)reportProvider.getReportParams();
			// Data-object parameters go in first and hashmap second, so hashmap wins on duplicate
			// keys. Availability is set true only here, which means only for IDs 11–17. Other IDs
			// keep whatever the provider reports by default.
			if(dataObject != null){
				reportParams.putAll(ReportQueryUtil.getHashMapFromDO(dataObject));
				reportProvider.setDataAvailable(true);
			}
			if(hashmap != null){
				out.log(Level.FINEST,"hashmap contents :",hashmap);
				reportParams.putAll(hashmap);
			}
			// Convert raw status values into display strings
			Set keys = reportParams.keySet();
			Iterator it = keys.iterator();
			while(it.hasNext()){
				String key = (String)it.next();
				// Boolean flags become labels: IS_GC_EXISTS becomes Available or Not Available,
				// and AD_WRITE_STATUS becomes Enabled or Disabled.
				if(key.equals("IS_GC_EXISTS")){
					boolean exist = ((Boolean)reportParams.get(key)).booleanValue();
					if(exist){
						reportParams.put(key,"Available");
					}
					else{
						reportParams.put(key,"Not Available");
					}
				}
				else if(key.equals("AD_WRITE_STATUS")){
					boolean exist = ((Boolean)reportParams.get(key)).booleanValue();
					if(exist){
						reportParams.put(key,"Enabled");
					}
					else{
						reportParams.put(key,"Disabled");
					}
				}
				else if(key.equals("KDC_STATUS") || key.equals("TIME_SERVICE_STATUS") || key.equals("FRS_STATUS") || key.equals("DIR_SERVICE_STATUS")){
					boolean exist = ((Boolean)reportParams.get(key)).booleanValue();
					if(exist){
						reportParams.put(key,"Running");
					}
					else{
						reportParams.put(key,"Stopped");
					}
				}
				else if(key.equals("total") || key.equals("success") || key.equals("failure") || key.equals("pending") || key.equals("notApplied") || key.equals("retryInProgress")){
					int count =((Integer)reportParams.get(key)).intValue();
					reportParams.put(key,String.valueOf(count));
				}
				else if(key.equals("noOfRetries")){
					int count = ((Integer)reportParams.get(key)).intValue();
					boolean enableRetry = ((Boolean)reportParams.get("enableRetry")).booleanValue();
					if(enableRetry){
						reportParams.put(key,String.valueOf(count));
					}
					else{
						String notConfigured = I18NUtil.getString("desktopcentral.configurations.common.Not_Configured", locale, userID);
						reportParams.put(key,notConfigured);
					}					
				}
				else if(key.equals("configType")){
					// A configType of 2 is labelled as user, and every other value as computer.
					int confType = ((Integer)reportParams.get(key)).intValue();
					String configType = I18NUtil.getString("dc.common.COMPUTER", locale, userID);
					if(confType == 2){
						configType = I18NUtil.getString("dc.common.USER", locale, userID);
					}
					reportParams.put(key,configType);
				}
			}
			reportProvider.setReportParams(reportParams);
			return reportProvider;
		}catch(DataAccessException exp){
			out.log(Level.WARNING, "DataAccessException in getReportDataProvider...",exp);
			throw new SyMException(1001,"Exception in getReportDataProvider",exp);
		}catch(SyMException e){
			out.log(Level.WARNING, "Exception in getReportDataProvider",e);
			throw e;
		}catch(Exception e){
			out.log(Level.WARNING, "Exception in getReportDataProvider",e);
			throw new SyMException(1001,"Exception in getReportDataProvider",e);
		}

	}


	/**
	 * Returns 0 when data is available and 2 when it is not or when building the provider throws
	 * SyMException. It returns 1 only if the provider is null.
	 */
	public int verifyReportStatus(int reportID,HashMap map,HttpServletRequest request) throws SyMException{

		try{
			ReportDataProvider reportProvider = getReportDataProvider(reportID,map,request);
			if(reportProvider == null){
				return(1);
			}

			if(reportProvider.isDataAvailable()){
				return(0);
			}
			else{
				return(2);
			}
		}catch(SyMException ex){
			out.log(Level.WARNING, "Exception in verifyReportStatus",ex);
			return(2);		
		}
	}

}
