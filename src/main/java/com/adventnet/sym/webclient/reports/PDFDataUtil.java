/*
 * Builds the ordered, sectioned detail data that a PDF export of one directory resource renders.
 * getReportData turns a numeric tool id into a report category and fetches the resource's
 * properties as a Hashtable through SYMReportUtil. getDetailsProp then reads the category's
 * sub-categories and parameters from the ReportDetailsCategory, ReportDetailsSubCategory and
 * ReportDetailsParams tables to decide which property keys appear under which heading.
 * constructDetailsList turns each key into a one-entry Hashtable mapping a display label to a
 * formatted value. Sections go into the caller's LinkedHashMap, so insertion order is the order in
 * which sections appear; failures are logged rather than thrown.
 */
package com.adventnet.sym.webclient.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PDFDataUtil
{
	private static Logger out = Logger.getLogger(PDFDataUtil.class.getName());
	/**
	 * Ids 11-13, 15-20, 30 and 40 are used directly as the category. Ids 800-803 all reuse
	 * category 18's layout, 14 takes the hard-coded site layout, and any other number yields an
	 * empty map. A missing or non-numeric toolID makes parseInt throw before the map exists, so
	 * the method then returns null.
	 */
	public static LinkedHashMap getReportData(String toolID,Long resourceID)
	{
		LinkedHashMap detailsHash = null;
		try
		{
			int viewID=Integer.parseInt(toolID);
			detailsHash = new LinkedHashMap(10);
			if(viewID==11 || viewID==12 || viewID==15 || viewID==17 || viewID==13 || viewID==16 || viewID==18 || viewID==20 || viewID==30 || viewID==19 || viewID==40)
			{
				getReportDetails(resourceID,detailsHash,viewID);
			}
			else if(viewID==800 || viewID==801 || viewID==802 || viewID==803)
			{
				getReportDetails(resourceID,detailsHash,18);
			}
			else if(viewID==14)
			{
				getSiteDetails(resourceID,detailsHash);
			}
		}
		catch(Exception ex)
		{
			out.log(Level.INFO,"Exception while getting the report data..",ex);
		}
		return detailsHash;
	}

	/**
	 * keys and dispNames are parallel lists, so dispNames needs at least as many entries as keys.
	 * Each key appends exactly one single-entry Hashtable to mainList, keyed by its display label,
	 * or by memberTable for member lists. A key absent from userHash yields "--".
	 */
	private static void constructDetailsList(List keys,List dispNames,Hashtable userHash, List mainList,String memberTable)
	{
		for(int i=0;i<keys.size();i++)
		{
			Hashtable hash = new Hashtable();
			String key = (String)keys.get(i);
			String dispName = (String)dispNames.get(i);
			Object value = userHash.get(key);
			if(value != null)
			{
				// PARENT holds a nested Hashtable, and only its NAME entry is shown.
				if(key.equals("PARENT"))
				{
					Hashtable tmp = (Hashtable)userHash.get(key);
					hash.put(dispName,tmp.get("NAME"));
				}
				else if(key.equals("SITE_SUBNET") || key.equals("CONTAINER_OF_GPO") || key.equals("GPOS_OF_CONTAINER") || key.equals("INHERITED_GPOS_OF_CONTAINER") || key.equals("ENFORCED_CONTAINERS_OF_GPO"))
				{
					List tmp = (List)userHash.get(key);
					hash.put(dispName,tmp);
				}
				else if(key.equals("MEMBER_OF_GROUPS"))
				{
					List tmp = (List)userHash.get(key);
					out.log(Level.FINEST,"MEMBER_OF_GROUPS list :"+tmp);
					String nameStr = "";
					for(int j=0;j<tmp.size();j++)
					{
						Hashtable tmpHash = (Hashtable)tmp.get(j);
						String name = (String)tmpHash.get("NAME");
						if(j==0)
						{
							nameStr = nameStr + name;
						}
						else if(j>0)
						{
							nameStr = nameStr +","+name;
						}
					}
					out.log(Level.FINEST,"nameStr :"+nameStr);
					hash.put(dispName,nameStr);
				}
				else if(key.equals("SITE_DC"))
				{
					List tmp = (List)userHash.get(key);
					int siteDCCount = ((Integer)userHash.get("SITE_DC_COUNT")).intValue();
					if(siteDCCount > 0)
					{
						String nameStr = "";
						for(int j=0;j < siteDCCount;j++)
						{
							Hashtable tmpHash = (Hashtable)tmp.get(j);
							Enumeration keyEnum = tmpHash.keys();
							Object hashKey = keyEnum.nextElement();
							String name = (String)tmpHash.get(hashKey);
							if(j > 0)
							{
							 nameStr = nameStr +","+name;
							}
							else
							{
							 nameStr = nameStr + name;
							}
						}
						nameStr = nameStr + " ("+siteDCCount+")";
						hash.put(dispName,nameStr);
					}
					else
					{
						hash.put(dispName,"--");
					}
				}
				else if(key.equals("Users") || key.equals("Computers") || key.equals("Groups") || key.equals("FSPs") || key.equals("OUs") || key.equals("Members"))
				{
					List tmp = (List)userHash.get(key);
					List tmp1 = new ArrayList();
					for(int j=0;j<tmp.size();j++)
					{
						Hashtable tmpHash = (Hashtable)tmp.get(j);
						String name = (String)tmpHash.get("NAME");
						tmp1.add(name);
					}
					if(memberTable == null){
						hash.put(dispName,tmp.size());
					}
					else{
						hash.put(memberTable,tmp1);
					}
				}
				else
				{
					hash.put(dispName,userHash.get(key));
				}
			}
			else
			{
				hash.put(dispName,"--");
			}
			mainList.add(hash);
		}
		
	}
	/**
	 * Maps a report id to the base name of its design template, which the servlet then extends
	 * into the download file name. Several ids share one template, such as 62 and 68, and 73 to
	 * 75. Any id not listed returns null.
	 */
	public static String getDesignFileName(int reportID)
	{
		String fileName = null;
		switch (reportID)
		{
			case 1:
							fileName = new String("userReport");
							break;
			case 2 :
							fileName = new String("computerReport");
							break;
			case 3 :
							fileName = new String("groupReport");
							break;

			case 4 :
							fileName = new String("siteReport");
							break;
			case 5 :
							fileName = new String("domainReport");
							break;
			case 6 :
							fileName = new String("ouReport");
							break;
			case 7 :
							fileName = new String("printerReport");
							break;
			case 8:
							fileName = new String("dnsReport");
							break;

			case 11 :
							fileName = new String("userReportDetail");
							break;
			case 12 :
							fileName = new String("computerReportDetail");
							break;
			case 13 :
							fileName = new String("groupReportDetail");
							break;
			case 14 :
							fileName = new String("siteReportDetail");
							break;
			case 15 :
							fileName = new String("domainReportDetail");
							break;
			case 16 :
							fileName = new String("ouReportDetail");
							break;
			case 17 :
							fileName = new String("printerReportDetail");
							break;
			case 18 :
							fileName = new String("containerReportDetail");
							break;
			case 19 :
							fileName = new String("fspReportDetail");
							break;
			case 20 :
							fileName = new String("gpoDetail");
							break;
			case 21 :
							fileName = new String("configurationbyUser");
							break;
			case 22 :
							fileName = new String("configurationbyComputer");
							break;
			case 23 :
							fileName = new String("configurationbyType");
							break;
			case 24 :
							fileName = new String("configurationbyUserDetail");
							break;
			case 25 :
							fileName = new String("configurationbyComputerDetail");
							break;
			case 26 :
							fileName = new String("configurationbyUserFilter");
							break;
			case 27 :
							fileName = new String("configurationbyComputerFilter");
							break;
			case 30 :
							fileName = new String("containerGPODetail");
							break;
			case 31 :
							fileName = new String("msiInventory");
							break;
			case 32 :
							fileName = new String("scriptInventory");
							break;
			case 40 :
							fileName = new String("userMemeberOfDetail");
							break;
			case 41 :
							fileName = new String("somList");
							break;
			case 42 :
							fileName = new String("inactiveUser");
							break;
			case 51 :
							fileName = new String("viewConfig");
							break;
			case 52 :
							fileName = new String("configDetail");
							break;
			case 53 :
							fileName = new String("configStatus");
							break;
			case 55 :
							fileName = new String("TrashList");
							break;
			case 61 :
							fileName = new String("applicablePatchList");
							break;
			case 62 :
							fileName = new String("missingPatch");
							break;
			case 63 :
							fileName = new String("patchList");
							break;
			case 64 :
							fileName = new String("scanDevice");
							break;
			case 65 :
							fileName = new String("vulReport");
							break;
			case 66 :
							fileName = new String("patchSummary");
							break;
			case 67 :
							fileName = new String("patchList");
							break;
			case 68 :
							fileName = new String("missingPatch");
							break;
			case 69 :
							fileName = new String("applicablePatchList");
							break;
			case 71 :
							fileName = new String("vulPatchList");
							break;
			case 72 :
							fileName = new String("msPatchList");
							break;
			case 73 :
							fileName = new String("vulReportHealth");
							break;
			case 74 :
							fileName = new String("vulReportHealth");
							break;
			case 75 :
							fileName = new String("vulReportHealth");
							break;
			case 76 :
							fileName = new String("vulReport");
							break;
			case 77 :
							fileName = new String("taskStatusReport");
					break;
			case 1140 :
                            fileName = new String("Inventory-Details");
                            break;
            case 800 :
                              fileName = new String("usersInUsers");
                              break;
            case 801 :
                              fileName = new String("groupsInUsers");
                              break;
            case 802 :
                              fileName = new String("computersInComputers");
                              break;
           case 803 :
                                 fileName = new String("groupsInBuiltIn");
                                 break;
           case 1906 :
                          fileName = new String("Shares-Details");
                        break;
		}
		return fileName;
	}	

	/**
	 * Lays out resourceDetails for category reportConstant as one detailsHash section per
	 * sub-category, keyed by its localised name. Within a section, each parameter row's VALUE is
	 * the key into resourceDetails and its localised NAME is the label. The query is sorted by
	 * parameter order and then by sub-category order.
	 */
	public static void getDetailsProp(Hashtable resourceDetails,LinkedHashMap detailsHash,int reportConstant )
	{

		try{
			DataObject dataObject = null;
			String baseTableName = "ReportDetailsCategory";
			Table baseTable = Table.getTable(baseTableName);
			SelectQuery query = new SelectQueryImpl(baseTable);   
			query.addJoin(new Join(baseTableName, "ReportDetailsSubCategory",new String [] {"CATEGORY_ID"},new String [] {"CATEGORY_ID"}, Join.INNER_JOIN));
			
			query.addJoin(new Join("ReportDetailsSubCategory", "ReportDetailsParams",new String [] {"SUB_CATEGORY_ID"},new String [] {"SUB_CATEGORY_ID"}, Join.INNER_JOIN));
  
			// A null table with "*" selects every column of all three joined tables, so rows of
			// each table can be read back from the one DataObject.
			query.addSelectColumn(Column.getColumn(null, "*"));  
			List sortColumns = new ArrayList();
			sortColumns.add(new SortColumn(Column.getColumn("ReportDetailsParams", "ORDER_OF_DISPLAY"),true));
			sortColumns.add(new SortColumn(Column.getColumn("ReportDetailsSubCategory", "ORDER_OF_DISPLAY"),true));
			query.addSortColumns(sortColumns);

			Criteria criteria = new Criteria(Column.getColumn("ReportDetailsCategory", "CATEGORY_ID"), new Integer(reportConstant), QueryConstants.EQUAL);
			query.setCriteria(criteria); 
			dataObject=SyMUtil.getPersistence().get(query);
			LinkedHashMap memberHash = new LinkedHashMap();
			// With no matching rows no category sections are added, but the GPO and container
			// extras below still run.
			if(!dataObject.isEmpty()) {
				dataObject.getRow("ReportDetailsCategory");
				Iterator subRows = dataObject.getRows("ReportDetailsSubCategory"); 
				while(subRows.hasNext())
				{
					Row subCatRow=(Row)subRows.next();
					String scatName = I18N.getMsg((String)subCatRow.get("SUB_CATEGORY_NAME"));
					int scatID = ((Integer)subCatRow.get("SUB_CATEGORY_ID")).intValue();					
					// This criterion filters the already-fetched DataObject to this sub-category's
					// parameters; it issues no second query.
					Criteria crit = new Criteria(Column.getColumn("ReportDetailsParams", "SUB_CATEGORY_ID"), new Integer(scatID), QueryConstants.EQUAL);
					Iterator paramRows = dataObject.getRows("ReportDetailsParams",crit);
					List categoryDetails = new ArrayList();
					List keys = new ArrayList();
					List dispNames = new ArrayList();
					while(paramRows.hasNext())
					{
						Row prow = (Row)paramRows.next();
						String paramName = I18N.getMsg((String)prow.get("NAME"));
						String paramValue = (String)prow.get("VALUE");
						keys.add(paramValue);
						dispNames.add(paramName);
						// Member-type parameters also get their own section of member names, keyed
						// by the parameter's label. These are held in memberHash so they land
						// after all sub-category sections, and a label repeated across
						// sub-categories keeps only the last list.
						if(paramValue.equals("Users")|| paramValue.equals("Computers") || paramValue.equals("Groups")|| paramValue.equals("FSPs")|| paramValue.equals("OUs"))
						{
							List memberkeys = new ArrayList();
							List memberdispNames = new ArrayList();
							List membercategoryDetails = new ArrayList();
							memberkeys.add(paramValue);
							memberdispNames.add(paramName);
							constructDetailsList(memberkeys,memberdispNames,resourceDetails,membercategoryDetails,paramName);
							memberHash.put(paramName,membercategoryDetails);
						}
						
					}
					// Passing null for memberTable makes member parameters show counts in this
					// section rather than name lists.
					constructDetailsList(keys,dispNames,resourceDetails,categoryDetails,null);
					detailsHash.put(scatName,categoryDetails);
					
				}
			}
			// Copying the member sections only now places them after every sub-category section in
			// the LinkedHashMap.
			Set set = memberHash.keySet();

			Iterator itr = set.iterator();
			while(itr.hasNext())
			{
				String key=(String)itr.next();
				List value=(List)memberHash.get(key);
				detailsHash.put(key,value);
			}
			// GPO reports get two extra sections whose titles quote the GPO display name, for
			// example "'Default' linked containers".
			if(reportConstant==20)//GPO reportDetails 
			{
				List linkedContainers = new ArrayList();
				List keys = new ArrayList();
				keys.add("CONTAINERS_OF_GPO");
				List dispNames = new ArrayList();
				dispNames.add("Containers");
				constructDetailsList(keys,dispNames,resourceDetails,linkedContainers,null);
				String name = (String)resourceDetails.get("GroupPolicyObject.DISPLAY_NAME");
				detailsHash.put("'"+name+"' linked containers",linkedContainers);				
				List enforcedContainers = new ArrayList();
				keys = new ArrayList();
				keys.add("ENFORCED_CONTAINERS_OF_GPO");
				dispNames = new ArrayList();
				dispNames.add("Containers");
				constructDetailsList(keys,dispNames,resourceDetails,enforcedContainers,null);
				detailsHash.put("'"+name+"' enforced containers",enforcedContainers);
			}
			// Container reports add the direct and the inherited GPO lists as two fixed-title
			// sections.
			if(reportConstant==30)//Container report Details
			{
				List gposofContainer = new ArrayList();
				List keys = new ArrayList();
				keys.add("GPOS_OF_CONTAINER");
				List dispNames = new ArrayList();
				dispNames.add("DirectGPOs");
				constructDetailsList(keys,dispNames,resourceDetails,gposofContainer,null);
				detailsHash.put("Linked Group Policy Objects",gposofContainer);

				List gpoDetails = new ArrayList();
				keys = new ArrayList();
				keys.add("INHERITED_GPOS_OF_CONTAINER");
				dispNames = new ArrayList();
				dispNames.add("InheritedGPOs");
				constructDetailsList(keys,dispNames,resourceDetails,gpoDetails,null);
				detailsHash.put("Group Policy Inheritance",gpoDetails);
			}
		}catch(Exception ex)
		{
			// Sections added before the failure stay in detailsHash.
			out.log(Level.WARNING,"DataAccessException while getting report details prop...",ex);

		}

	}

	/**
	 * Loads the resource's properties for reportConst and lays them out via getDetailsProp. A
	 * SyMException is logged and leaves detailsHash unchanged.
	 */
	private static void getReportDetails(Long resourceID,LinkedHashMap detailsHash,int reportConst)
	{
		try
		{		
			Hashtable userHash = SYMReportUtil.getDetailsAsHash(resourceID,reportConst);
			getDetailsProp(userHash,detailsHash,reportConst);
		}
		catch(SyMException ex)
		{
			out.log(Level.INFO,"Exception while getting the user report details for export ..",ex);
		}
	}

	/**
	 * Sites use a fixed layout instead of the table-driven one: a "General Details" section with
	 * six rows, then a "Subnets of <name>" section.
	 */
	private static void getSiteDetails(Long resourceID,LinkedHashMap detailsHash)
	{
		try
		{
			Hashtable userHash = SYMReportUtil.getSiteDetails(resourceID);
			List generalDetails = new ArrayList();
			List keys = new ArrayList();
			keys.add("Resource.NAME");
			keys.add("ADResource.MODIFIED_TIME");
			keys.add("ADResource.DOMAIN_NAME");
			keys.add("ADContainer.LOCATION");
			keys.add("ADResource.CREATION_TIME");
			// SITE_DC also needs SITE_DC_COUNT in userHash; see constructDetailsList.
			keys.add("SITE_DC");
			List dispNames = new ArrayList();
			dispNames.add("Site Name:");
			dispNames.add("Modified Time:");
			dispNames.add("Domain Name:");
			dispNames.add("Location:");
			dispNames.add("Creation Time:");
			dispNames.add("Domain Controller:");
			constructDetailsList(keys,dispNames,userHash,generalDetails,null);
			detailsHash.put("General Details",generalDetails);
			List subnet = new ArrayList();
			keys = new ArrayList();
			keys.add("SITE_SUBNET");
			dispNames = new ArrayList();
			dispNames.add("Subnets");
			constructDetailsList(keys,dispNames,userHash,subnet,null);
			String name = (String)userHash.get("Resource.NAME");
			detailsHash.put("Subnets of "+name,subnet);
		}
		catch(SyMException ex)
		{
			out.log(Level.INFO,"Exception while getting the site details for export..",ex);
		}
	}	
}
