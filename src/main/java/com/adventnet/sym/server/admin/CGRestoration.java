/*
 * Repairs custom-group data in two passes that callers run separately. restoreDeletedUserCG finds
 * user-type groups with no member rows left. For each one it reads the saved member names from the
 * group's JSON file under the server home, turns each name into a resource id through
 * getResourceIdByName, and adds the memberships back. restoreDomainChangedCG collects computer
 * groups whose resource domain differs from the domain stored in CGMetaData, adds one group for
 * each domain that is left only in metadata, and passes the list to CustomGroupingHandler.
 * Failures are logged and caught, so they end a pass or skip a group instead of reaching the
 * caller.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CGRestoration {

	/**
	 * Shared with any other code that asks Logger.getLogger for the same name; the class keeps no
	 * other state.
	 */
	private static Logger logger = Logger.getLogger("CustomGroupLogger");

	/**
	 * Entry point for the deleted-member repair; each group is handled on its own, and a group
	 * whose file is missing or holds no matching names is only logged.
	 */
	public void restoreDeletedUserCG(){
		try{
			logger.log(Level.INFO,"Restoring User CG started");
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
			// The inner joins keep only groups that have both a Resource row and a CGMetaData row;
			// the left join still returns groups with no member rows, filling the member columns
			// with null.
			selectQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("CustomGroup", "CGMetaData", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("CustomGroup", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.LEFT_JOIN));

			// groups that have no member rows left
			Criteria crt = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), null, QueryConstants.EQUAL);
			// Both member columns being null is how the left join marks a group with no membership
			// row at all.
			crt = crt.and(new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), null, QueryConstants.EQUAL));

			//User CG 
			crt = crt.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), Integer.valueOf(1), QueryConstants.EQUAL));
			//USER CG 
			crt = crt.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), Integer.valueOf(CustomGroupDetails.CUSTOM_GROUP_TYPE_USER), QueryConstants.EQUAL));
			//Domain specific GroupIds Only
			crt = crt.and(new Criteria(Column.getColumn("CGMetaData", "DOMAIN_NETBIOS_NAME"), Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), QueryConstants.EQUAL, false));
			selectQuery.setCriteria(crt);
			selectQuery.addSelectColumn(Column.getColumn("CGMetaData", "GROUP_RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("CGMetaData", "CG_FILE_PATH"));
			selectQuery.addSelectColumn(Column.getColumn("CGMetaData", "DOMAIN_NETBIOS_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("CGMetaData", "CUSTOMER_ID"));

			// One query returns a DataObject holding rows for each joined table that has selected
			// columns; the loop below walks the CGMetaData rows, one per matching group.
			DataObject DO = SyMUtil.getPersistence().get(selectQuery);

			if(DO != null && !DO.isEmpty()){

				Iterator item = DO.getRows("CGMetaData");
				
				logger.log(Level.WARNING, "Count of affected resources {0}",DO.size("CustomGroup"));

				while(item.hasNext()){

					Row row = (Row) item.next();
					// The unboxing casts here and for CUSTOMER_ID need non-null values; a null
					// throws, and the outer catch then ends the whole pass, not just this group.
					long cgId = (Long)row.get("GROUP_RESOURCE_ID");
					String path = (String) row.get("CG_FILE_PATH");
					logger.log(Level.INFO, "Processing CG :"+cgId+" Path: "+path);
					String domain = (String) row.get("DOMAIN_NETBIOS_NAME");
					long customerId = (long) row.get("CUSTOMER_ID");

					// Only domains that SoMHandler reports as AD domains for this customer are
					// restored; any other domain is logged and skipped.
					if(SoMHandler.getInstance().isADDomain(domain, Long.valueOf(customerId))){

						// The stored path is relative: a CG_FILE_PATH of "cg/x.json" resolves
						// under the webapps directory of the server.home system property.
						String fullPath = System.getProperty("server.home")+File.separator+"webapps"+File.separator+"DesktopCentral"+File.separator+path;
						File f = new File(fullPath);
						if(f.exists()){
							// A set, so a name listed twice, or two names that resolve to the same
							// id, adds the member only once.
							Set<Long> resourceIds = new HashSet<Long>();
							try{
								// The file must be a JSON object keyed by the group id as text,
								// and each value an object keyed by domain holding user names,
								// e.g. {"1234":{"CORP":["u1","u2"]}} for group 1234 in domain
								// CORP.
								JSONObject cgJson = new JSONObject(new String(ApiFactory.getFileAccessAPI().readFileContentAsArray(f.getAbsolutePath())));
								if(cgJson.has(cgId+"")){
									JSONObject cgIdData = cgJson.getJSONObject(cgId+"");
									if(cgIdData != null && cgIdData.has(domain)){
										JSONArray cgjUser = cgIdData.getJSONArray(domain);
										if(cgjUser != null){
											for(int i=0; i<cgjUser.length() ; i++){
												String userName = cgjUser.getString(i);
												if(userName != null && !userName.isEmpty()){
													// getResourceIdByName returns -1 when no resource
													// matches or the lookup fails, so only non-negative
													// ids are kept.
													long resourceId = getResourceIdByName(userName, domain);
													if(resourceId > -1){
														if(!resourceIds.add(resourceId)){
															logger.log(Level.WARNING, "Duplicate entire found while getting resource id "+resourceId+" by name" + userName +" domain"+domain);
														}
													}else{
														logger.log(Level.WARNING, "unable to found resource by name" + userName +" domain"+domain);
													}
												}
											}

										}
									}
								}
							}catch(Exception e){
								// Because this catch sits inside the group's block, ids resolved
								// before a parse error are still added below.
								logger.log(Level.SEVERE,"Exception while reading Custom group json, Path:"+fullPath, e);
							}
							int sizeOfResources = resourceIds.size();
							if(sizeOfResources > 0){
								Long[] resIds = resourceIds.toArray(new Long[0]);
								// The collected ids go in one call with a fresh
								// WritableDataObject, and only when at least one name was
								// resolved.
								CustomGroupFactory.getCGObject().addGroupMemberRel(new WritableDataObject(), cgId, resIds);
								logger.log(Level.INFO, "Added resources:"+Arrays.toString(resIds));
							}else{
								logger.log(Level.SEVERE,"Unable to find resourece for the custom group: " + cgId);
							}

						}else{
							logger.log(Level.WARNING, "json File not exist" + fullPath);
						}
					}else{
						logger.log(Level.WARNING, "domain " + domain + " not a AD Domain");
					}
				}

			}else{
				logger.log(Level.INFO, "No Data found. hence no data affected");
			}

		}catch(Exception e){
			logger.log(Level.SEVERE, "Exception while restoring Custom group data", e);
		}
		logger.log(Level.INFO,"Restoring User CG ends");
	}

	/**
	 * Looks up Resource rows of RESOURCE_TYPE 2 that also have a ResourceToGUID row, matching both
	 * name and domain. It sorts on DB_UPDATED_TIME with the ascending flag false, so the first row
	 * is the most recently updated. It returns that row's id, or -1 if nothing matches or the
	 * query throws.
	 */
	private long getResourceIdByName(String userName, String domain) {
		long resosurceId = -1L;
		try{
			SelectQuery resourceSelect = new SelectQueryImpl(Table.getTable("Resource"));
			resourceSelect.addJoin(new Join("Resource", "ResourceToGUID", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			Criteria crt = new Criteria(Column.getColumn("Resource","RESOURCE_TYPE"), Integer.valueOf(2),QueryConstants.EQUAL);
			crt = crt.and(new Criteria(Column.getColumn("Resource","NAME"), userName, QueryConstants.EQUAL, false));
			crt = crt.and(new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"), domain, QueryConstants.EQUAL, false));
			resourceSelect.setCriteria(crt);
			resourceSelect.addSortColumn(new SortColumn(Column.getColumn("Resource","DB_UPDATED_TIME"), false));
			resourceSelect.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			DataObject dataObject = SyMUtil.getPersistence().get(resourceSelect);
			if (dataObject != null && !dataObject.isEmpty() && dataObject.size("Resource") > 0) {
				// Several matches are not an error; only the first row after sorting is used.
				if(dataObject.size("Resource") > 1){
					logger.log(Level.WARNING, "More then one resouce id found so using latest"+dataObject);
				}
				Row r = dataObject.getFirstRow("Resource");
				if (r != null) {
					resosurceId = (long) r.get("RESOURCE_ID");
				}
			}
		}catch(Exception e){
			logger.log(Level.SEVERE, "Error while retriving resource id for Username: "+userName+" and domain: "+domain, e);
		}
		return resosurceId;
	}

	//Restore Domain Changed CG
	public void restoreDomainChangedCG(){
		logger.log(Level.INFO, "Entering restore Domainchanged CG");
		// Builds the list first; the handler calls below run only if it has entries, and
		// getDomainMovedCGList never returns null.
		List cgDetailsList = getDomainMovedCGList();
		if(cgDetailsList.size() > 0){	
			try{
				logger.log(Level.INFO, "List of CG domain name changed in metadata are below" + cgDetailsList);
				// JSON is regenerated first. The second generation step runs only when the
				// isCGNewFlow parameter is unset or equals "true" in any case; any other value
				// stops after the JSON step.
				new CustomGroupingHandler().generateJSONForResourceIds(cgDetailsList);

				String isCGNewFlow = SyMUtil.getSyMParameter("isCGNewFlow");		
				if(isCGNewFlow == null || isCGNewFlow.equalsIgnoreCase("true")){	//check for old and new flow
					new CustomGroupingHandler().generateCGAndMetadataForResourceIds(cgDetailsList);
				}
			}catch(Exception e){
				logger.log(Level.SEVERE, "Exception while Closing Connection : ", e);
			}
		}else{
			logger.log(Level.INFO, "No CG has domain change in metadata");
		}
		logger.log(Level.INFO, "Leaving restore Domainchanged CG");
	}

	/**
	 * Uses RelationalAPI directly on its own connection. Each matching group becomes a Hashtable
	 * with keys CGID, GRP_TYPE, CUSTOMER_ID and DOMAIN_NAME, where the domain is the Resource one.
	 * On failure the list holds whatever rows were read before it.
	 */
	private List getDomainMovedCGList() {
		RelationalAPI relationalAPI = RelationalAPI.getInstance();
		Connection connection = null;     
		DataSet dataSet = null;
		ArrayList cgDetailsList = new ArrayList();
		Set<String> otherDomains = new HashSet<String>();
		Set<String> affectedDomains = new HashSet<String>();
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroup"));
			query.addJoin(new Join("CustomGroup", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CustomGroup", "CGMetaData", new String[] { "RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" }, Join.INNER_JOIN));
			query.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
			query.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));
			query.addSelectColumn(new Column("CustomGroup", "GROUP_TYPE"));
			query.addSelectColumn(new Column("CustomGroup", "RESOURCE_ID"));
			Column cgmetaDomain = new Column("CGMetaData", "DOMAIN_NETBIOS_NAME");
			// Both tables have a DOMAIN_NETBIOS_NAME column, so the alias lets dataSet.getValue
			// read the metadata domain apart from the resource domain.
			cgmetaDomain.setColumnAlias("CGDOMAIN_NETBIOS_NAME");
			query.addSelectColumn(cgmetaDomain);
			Criteria compTypeCri = new Criteria(Column.getColumn("CustomGroup","GROUP_TYPE"),Integer.valueOf(CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER), QueryConstants.EQUAL);
			Criteria categoryCri = new Criteria(Column.getColumn("CustomGroup","GROUP_CATEGORY"),new Integer[] { Integer.valueOf(1), Integer.valueOf(5) }, QueryConstants.IN);
			// Compares two columns, so a row is chosen when a group's resource domain no longer
			// equals its recorded metadata domain.
			Criteria domainNotEqual = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"), cgmetaDomain, QueryConstants.NOT_EQUAL);
			query.setCriteria(compTypeCri.and(categoryCri).and(domainNotEqual));
			connection = relationalAPI.getConnection();
			dataSet = relationalAPI.executeQuery(query, connection);
			while(dataSet.next()){
				Hashtable cgDetailsHash = new Hashtable();
				cgDetailsHash.put("CGID",dataSet.getValue("RESOURCE_ID"));
				cgDetailsHash.put("GRP_TYPE" ,dataSet.getValue("GROUP_TYPE"));
				cgDetailsHash.put("CUSTOMER_ID" ,dataSet.getValue("CUSTOMER_ID"));
				cgDetailsHash.put("DOMAIN_NAME" ,dataSet.getValue("DOMAIN_NETBIOS_NAME"));
				affectedDomains.add((String) dataSet.getValue("DOMAIN_NETBIOS_NAME"));
				otherDomains.add((String) dataSet.getValue("CGDOMAIN_NETBIOS_NAME"));
				cgDetailsList.add(cgDetailsHash);
			}


			// Keeps only metadata domains that no chosen group now belongs to. For example, rows
			// A/B and B/C (resource/metadata) give affected {A,B} and other {B,C}, leaving {C},
			// which then gets one group added for regeneration.
			otherDomains.removeAll(affectedDomains);
			if(otherDomains.size() > 0){
				logger.log(Level.WARNING,"Potential issue of json missing, adding one cg per domain for regeneration");
				addFirstCGBasedOnDomain(cgDetailsList,otherDomains);
			}
		}catch (Exception ex){
			logger.log(Level.SEVERE,"Exception in getting CG Ids for resource Ids",ex);
		}finally{
			// The connection and data set are closed in the finally block; a failure while closing
			// is only logged.
			try{
				if(connection != null){
					connection.close();
				}
				if(dataSet != null){
					dataSet.close();
				}
			}catch(Exception ex){
				logger.log(Level.SEVERE,"Exception while Closing Connection : ",ex);
			}		
		}
		return cgDetailsList;
	}

	/**
	 * Appends to the caller's list. The query has no type or category filter and no sort, so the
	 * row kept for each domain is simply the first one returned. No group already in the list can
	 * be added again, because the domains of listed groups were removed from otherDomains.
	 */
	private void addFirstCGBasedOnDomain(ArrayList cgDetailsList, Set<String> otherDomains) {
		RelationalAPI relationalAPI = RelationalAPI.getInstance();
		Connection connection = null;     
		DataSet dataSet = null;
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroup"));
			query.addJoin(new Join("CustomGroup", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("CustomGroup", "CGMetaData", new String[] { "RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" }, Join.INNER_JOIN));
			query.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
			query.addSelectColumn(new Column("Resource", "CUSTOMER_ID"));
			query.addSelectColumn(new Column("CustomGroup", "GROUP_TYPE"));
			query.addSelectColumn(new Column("CustomGroup", "RESOURCE_ID"));
			// The set is passed as an array so the criterion becomes an IN over all the remaining
			// domains.
			Criteria domainNotEqual = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"), otherDomains.toArray(), QueryConstants.IN);
			query.setCriteria(domainNotEqual);
			connection = relationalAPI.getConnection();
			dataSet = relationalAPI.executeQuery(query, connection);
			Set<String> availabledomain = new HashSet<String>();	
			while(dataSet.next()){
				// keep only the first CG found for each domain
				if( availabledomain.add((String)dataSet.getValue("DOMAIN_NETBIOS_NAME"))){
					Hashtable cgDetailsHash = new Hashtable();
					cgDetailsHash.put("CGID",dataSet.getValue("RESOURCE_ID"));
					cgDetailsHash.put("GRP_TYPE" ,dataSet.getValue("GROUP_TYPE"));
					cgDetailsHash.put("CUSTOMER_ID" ,dataSet.getValue("CUSTOMER_ID"));
					cgDetailsHash.put("DOMAIN_NAME" ,dataSet.getValue("DOMAIN_NETBIOS_NAME"));				
					cgDetailsList.add(cgDetailsHash);
				}
			}
			// This is the number of distinct domains found, which can be smaller than otherDomains
			// when some domain has no group left.
			logger.log(Level.WARNING,"Count of extra cg added is " + availabledomain.size());
		}catch (Exception ex){
			logger.log(Level.SEVERE,"Exception in getting CG Ids for domain" + otherDomains,ex);
		}finally{
			try{
				if(connection != null){
					connection.close();
				}
				if(dataSet != null){
					dataSet.close();
				}
			}catch(Exception ex){
				logger.log(Level.SEVERE,"Exception while Closing Connection : ",ex);
			}		
		}
	}
}
