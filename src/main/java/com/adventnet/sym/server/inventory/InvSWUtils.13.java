package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvSWUtils {

	private static Logger logger = Logger.getLogger("InventoryLog");

	private static String sourceClass = "InvSWUtils";

	/**
	 * This method caches the details of the software with auto grouping enabled, which are stored in the InvSWVersionGrouping table.
	 * To avoid multiple DB calls, the details of each software are stored in a HashMap and the list is put in the cache as "autoGroupingSWList"
	**/
	public void setAutoGroupedSWDetails() throws DataAccessException {
		ArrayList<HashMap> autoGroupingSWList = new ArrayList<HashMap>();
		SelectQuery query=new SelectQueryImpl(new Table("InvSWVersionGrouping"));
		query.addSelectColumn(Column.getColumn("InvSWVersionGrouping", "SOFTWARE_ID"));
		query.addSelectColumn(Column.getColumn("InvSWVersionGrouping", "IS_AUTO_GROUPING_ENABLED"));
		query.addSelectColumn(Column.getColumn("InvSWVersionGrouping", "VERSION_REGEX"));
		query.setCriteria(new Criteria(Column.getColumn("InvSWVersionGrouping", "IS_AUTO_GROUPING_ENABLED"), true, 0));
		DataObject dObj = DataAccess.get(query);
		if(dObj != null && !dObj.isEmpty()){
			Iterator<Row> rowIterator = dObj.getRows("InvSWVersionGrouping");
			while(rowIterator.hasNext()) {
				Row invSWVersionGroupingRow = rowIterator.next();
				Long softwareID = (Long) invSWVersionGroupingRow.get("SOFTWARE_ID");
				String versionRegex = (String) invSWVersionGroupingRow.get("VERSION_REGEX");
				String softwareName = getSoftwareName(softwareID);
				HashMap groupedSWHash = new HashMap();
				groupedSWHash.put("SOFTWARE_ID", softwareID);
				groupedSWHash.put("VERSION_REGEX", versionRegex);
				groupedSWHash.put("SOFTWARE_NAME", softwareName);
				autoGroupingSWList.add(groupedSWHash);
			}
		}
		ApiFactoryProvider.getCacheAccessAPI().putCache("autoGroupingSWList", autoGroupingSWList, 2);
	}

	/**
	 * This method is invoked once the new software are added to InventoryData. We check on the InventoryData object for any new software added, are there matching auto grouping software regex
	 * If so we set their MANAGED_SW_ID accordingly and also add the resource and associated softwares in InvComputerToManagedSWRel 
	 * @param groupedSWList contains the details of all auto grouped software which are obtained from cache
	 * @param newlyAddedSWDO InventoryData object containing the DO's of all the added software details
	 * @param customerID customer of the added software
	 * @throws Exception
	 */
	public void checkAndRegroupSW(List<HashMap> groupedSWList, DataObject newlyAddedSWDO, Long customerID) throws Exception {
		String sourceMethod = "checkAndRegroupSW";
		String softwareName = "";
		String versionRegex = "";
		Long softwareID = -1L;
		boolean isProhibitedSWGrouped = false;
		boolean isSWProhibited = false;
		ArrayList<Long> parentSWList = new ArrayList<Long>();
		ArrayList matchedChildSWList = null;
		// Iterating through auto grouping software list obtained from cache
		for (HashMap groupDetailsHash : groupedSWList) {
			matchedChildSWList = new ArrayList();
			softwareName = (String) groupDetailsHash.get("SOFTWARE_NAME");
			versionRegex = (String) groupDetailsHash.get("VERSION_REGEX");
			softwareID = (Long) groupDetailsHash.get("SOFTWARE_ID");
			// Checking software data for any matching regex of the auto grouping software present  in newly added software list
			Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), softwareName, 0)
					.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_VERSION"), versionRegex, 2));
			Iterator<Row> matchedRowsIterator = newlyAddedSWDO.getRows("InvSW", criteria);
			while (matchedRowsIterator.hasNext()) {
				Row matchedRow = matchedRowsIterator.next();
				Long matchedSWId = (Long) matchedRow.get("SOFTWARE_ID");
				matchedChildSWList.add(matchedSWId);
			}
			// If we have any matching software for the auto grouping
			if (matchedChildSWList.size() > 0) {
				SyMLogger.info(logger, sourceClass, sourceMethod, "*******************************************************************");
				SyMLogger.info(logger, sourceClass, sourceMethod, "Going to assign these matched software " + matchedChildSWList.toString() + " to existing software groups");
				SyMLogger.info(logger, sourceClass, sourceMethod, "*******************************************************************");
				// We point the matching software ids to the parent software group
				updateManagedSWID(new Criteria(Column.getColumn("InvManagedSW", "SOFTWARE_ID"), matchedChildSWList.toArray(), 8), softwareID);
				// We remove the existing InvComputerToManagedSWRel entries of the parent software group and set them again, instead of finding the delta between them
				deleteFromInvComputerToManagedSWRelTable(softwareID);
				// Finally we set the computer to managed software relation table
				setInvComputerToManagedSWRel(softwareID);
				// We will have to assign correponding parent software attributes to the matching new software (for ex: Parent Software Name/Version)
				assignParentSWAttrToChildSW(matchedChildSWList, softwareID, customerID);
				parentSWList.add(softwareID);
				isSWProhibited = getInstance().getProhibitedStatus(softwareID);
				if (!isProhibitedSWGrouped && isSWProhibited) {
					isProhibitedSWGrouped = true;
				}
				if (isSWProhibited) {
					InvProhibitedSWReqUtil.generateExclusionFilter(softwareID, matchedChildSWList, customerID, false);
				}
			}
		}
		if(isProhibitedSWGrouped) {
			InvProhibitedSWReqUtil.regenerateXML(customerID);
		}
	}

	/**
	 * This method will update the license details for the parent SW list, once the InvComputerToManagedSWRel have been updated 
	 * @param parentSWList
	 * @throws Exception
	 */
	public static void checkAndUpdateLicenseDetailsForGroups(List<Long> parentSWList) throws Exception {
		String sourceMethod = "checkAndUpdateLicenseDetailsForGroups";
		for(Long parentSWID : parentSWList) {
			try {
				long licenseID = InvDBUtil.getInstance().getLicenseID(parentSWID);
				if (licenseID > 0) {
					int installedCount = InvDBUtil.getInstance().getSWInstalledCount(parentSWID);
					int totalPurchasedCount = InvDBUtil.getInstance().getTotalCopiesPurchased(licenseID);
					int remainingLicenseCount = totalPurchasedCount - installedCount;
					long licExpiryDate = InvDBUtil.getInstance().getExpiryDate(licenseID);
					boolean isLicExpired = InvDBUtil.getInstance().isLicenseExpired(licExpiryDate);
					InvDBUtil.getInstance().updateLicenseUsageTable(parentSWID, parentSWID, installedCount, remainingLicenseCount, isLicExpired);
				}
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while updating the license usage details for the parent sw list",e);
			}
		}
	}

	/**
	 * This method rebuilds the InvComputerToManagedSWRel entries of the given managed software ids:
	 * the existing entries are removed and one entry per computer and managed software is added with its installation count
	 * @param softwareIDList
	 * @throws Exception
	 */
	public void setInvComputerToManagedSWRel(List<Long> softwareIDList) throws Exception {
		String sourceMethod = "setInvComputerToManagedSWRel";
		DataAccess.delete(new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), softwareIDList.toArray(), 8));
		SelectQuery query = new SelectQueryImpl(Table.getTable("InvManagedSW"));
		query.addJoin(new Join("InvManagedSW", "InvSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join("InvSW", "InvSWInstalled", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" },Join.INNER_JOIN));
		query.addSelectColumn(new Column("InvSWInstalled", "COMPUTER_ID"));
		query.addSelectColumn(new Column("InvManagedSW", "MANAGED_SW_ID"));
		query.addSelectColumn(new Column("InvSWInstalled", "COMPUTER_ID").count());
		ArrayList groupList = new ArrayList();
		groupList.add(new Column("InvManagedSW", "MANAGED_SW_ID"));
		groupList.add(new Column("InvSWInstalled", "COMPUTER_ID"));
		GroupByClause groupBy = new GroupByClause(groupList);
		query.setGroupByClause(groupBy);
		query.setCriteria(new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"), softwareIDList.toArray(), 8));
		DataObject newdobj = DataAccess.constructDataObject();
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;              
		try {
			conn = relapi.getConnection();
			ds = relapi.executeQuery(query, conn);
			while (ds.next()) {
				Object resourceID = ds.getValue(1);
				Object value = ds.getValue(2);
				Object count = ds.getValue(3);
				if ((resourceID != null) && (value != null) && (count != null)) {
					Row newRow = new Row("InvComputerToManagedSWRel");
					newRow.set("COMPUTER_ID", resourceID);
					newRow.set("MANAGED_SW_ID", value);
					newRow.set("INSTALLATION_COUNT", count);
					newdobj.addRow(newRow);
				}
			}
			DataAccess.add(newdobj);
			ds.close();
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", ex);
			throw ex;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (ds != null) {
					ds.close();
				}
			} catch (Exception ex) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while closing connection : ", ex);
				throw ex;
			}
		}
	}
	
	/**
	 * get list of removed child software from the existing parent software
	 * @param prevParentChildList
	 * @param currentParentChildList
	 * @return
	 */
	public ArrayList<Long> getRemovedChildSWList(List<Long> prevParentChildList, List<Long> currentParentChildList){
		ArrayList<Long> removedSWList=new ArrayList<Long>();
		if(prevParentChildList != null){
			removedSWList.addAll(prevParentChildList);
				removedSWList.removeAll(currentParentChildList);
		}
		return removedSWList;
	}
	
	/**
	 * get the prohibited status of a software
	 * @param previousParentID
	 * @return
	 */
	public boolean getProhibitedStatus(Long previousParentID) {
          try{
		Criteria crit=new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"),previousParentID,0);
          DataObject dobj=DataAccess.get("InvSW",crit);
          int usage=(Integer)dobj.getFirstRow("InvSW").get("IS_USAGE_PROHIBITED");
          if(usage != 2){
            return false;
          }else{
            return true;
          }
          }catch(Exception e){
            SyMLogger.error(logger, sourceClass, "getProhibitedStatus", "Exception occurred while getting prohibited software status ", e);
          }
          return false;
          
	}

	/**
     * Returns the distinct software architectures in lower case
     * */
    public List getArchitectures() {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWExtn"));
        Column architectureCol = new Column("InvSWExtn", "ARCHITECTURE");
        selectQuery.addSelectColumn(architectureCol.distinct());
        Connection connection = null;
        DataSet dataSet = null;
        List architectures = new ArrayList();
        try {
            connection = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while(dataSet.next()) {
                architectures.add(((String)dataSet.getValue(1)).toLowerCase());
            }
        }
        catch(Exception e) {
            SyMLogger.error(logger, sourceClass, "getArchitectures", "Exception occurred while getting list of available architetures ", e);
        }
        finally {
            try {
                if(dataSet != null) {
                    dataSet.close();
                }
                if(connection != null) {
                    connection.close();
                }
            }
            catch(Exception e) {
                SyMLogger.error(logger, sourceClass, "getArchitectures", "Exception occurred while closing connection and dataset ", e);
            }
        }
        return architectures;
    }

     /**
     * This method is used while we add with/without software criteria in resource list view
     */
    public static String getComputerWithOrWithoutSoftwareCriteria(String criteriaJSONString, String viewId, String placeHolder) {
        String criteriaList = "";
        try {
		JSONObject criteriaListJSON = new JSONObject();
		JSONArray criteriaListArrayJSON = new JSONArray();
		ArrayList columnIdList = DCViewFilterUtil.getInstance().getColumnIdsForPlaceHolder(viewId, placeHolder, 1);
            if(criteriaJSONString != null) {
                JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
                JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
                for(int i = 0; i < criteriaArray.length(); i++) {
                    JSONObject criteriaObject = (JSONObject)criteriaArray.get(i);
                    String columnID = criteriaObject.getString("columnId");
				if (columnIdList.contains(Long.valueOf(columnID))) {
					JSONObject individualCriteria = new JSONObject();
					String comparator = criteriaObject.getString("comparator");
					String value = criteriaObject.getString("value");
					comparator = comparator.replaceAll("\\s", "");
					individualCriteria.put("swCriteria", comparator);
					individualCriteria.put("swName", value);
					if (criteriaListArrayJSON.length() != 0) {
						String logOperator = criteriaObject.getString("logicalOperator");
						individualCriteria.put("logOperator", logOperator);
					}
					criteriaListArrayJSON.put(individualCriteria);
				}
			}
                if(criteriaListArrayJSON.length() !=0){
                    criteriaListJSON.put("TOOLID", viewId);
                    criteriaListJSON.put("VALUES", criteriaListArrayJSON);
                    criteriaList = criteriaListJSON.toString();
                }
            }
        }
        catch(Exception e) {
            SyMLogger.error(logger, sourceClass, "getComputerWithOrWithoutSoftwareCriteria", "Exception occurred while getting computer with or without criteria status ", e);
        }
        return criteriaList;
    }

    /**
     *This method is used for generating SQL queries based on the Specified Criteria for Specific Software Audit
     * @param criteriaList
     * @param sqlStr
     * @return crit
     */
    public static String constructMultipleSWSubQuery(String criteriaList, String sqlStr) {
        String crit = "";
        try {
            JSONObject criteriaObject = new JSONObject(criteriaList);
            String logicalOperator="";
            String swCriteria="";
             String swName="";
            
            if(!criteriaObject.isNull("VALUES")){
                JSONArray criteriaArray = criteriaObject.getJSONArray("VALUES");
                logger.log(Level.INFO, "CriteriaList: " +criteriaArray);
                for(int i=0;i<criteriaArray.length();i++){
                    
                    if(i!=criteriaArray.length()-1){
                        crit ="( "+crit;
                    }
                    if(i==0)
                    {
                        crit=crit+" (Resource.Resource_ID ";
                    }
                     try {
                        JSONObject criteriaObj = criteriaArray.getJSONObject(i);
                        swName=criteriaObj.optString("swName");
                        logicalOperator= criteriaObj.optString("logOperator");
                        if(!logicalOperator.trim().equalsIgnoreCase("")){
                            // Only a plain AND / OR goes into the SQL text
                            String sqlOperator = logicalOperator.trim().equalsIgnoreCase("or") ? "OR" : "AND";
                            crit=crit +" "+sqlOperator+" "+" (Resource.Resource_ID ";
                        }
                        swCriteria=criteriaObj.optString("swCriteria");
                    if(swCriteria.equals("equal")||swCriteria.equals("like"))
                    {
                        crit+=" in ";
                    }
                    else if(swCriteria.equals("notequal")|| swCriteria.equals("notlike"))
                    {
                         crit+=" not in ";
                    }
                        if(!swName.trim().equalsIgnoreCase("")){
                            if(!logicalOperator.trim().equalsIgnoreCase(""))
                                logger.log(Level.INFO, "Logical operator"+logicalOperator+ "SW Name "+swName+"  Criteria "+swCriteria);
                            else
                                logger.log(Level.INFO, "SW Name "+swName+"  Criteria "+swCriteria);
                            swName=swName.replaceAll("'","''");

                            if(swCriteria.equals("equal")||swCriteria.equals("notequal"))
                            {
                                if(!sqlStr.toLowerCase().contains("where"))
                                    crit=crit+sqlStr+" where InvSW.software_NAME "+" = "+DBUtil.getConditionPrefix()+"'"+swName+"'))";
                                else
                                crit=crit+sqlStr+" and InvSW.software_NAME "+" = "+DBUtil.getConditionPrefix()+"'"+swName+"'))";
                            }
                            else if(swCriteria.equals("like")||swCriteria.equals("notlike"))
                            {
                                if(!sqlStr.toLowerCase().contains("where"))
                                    crit=crit+sqlStr+" where InvSW.software_NAME "+" like "+DBUtil.getConditionPrefix()+"'%"+swName+"%'))";
                                else
                                    crit=crit+sqlStr+" and InvSW.software_NAME "+" like "+DBUtil.getConditionPrefix()+"'%"+swName+"%'))";
                            }  
                        }
                        
                        if(i!=0){
                            crit=crit+" )";
                        }
                                 }
                    catch (Exception e) {
                         SyMLogger.error(logger, "InvSoftwareAuditViewController", "getVariableVale", "Exception occurred while constructing criteria for comptuer with/without specific software report .. ", e);
                    }
                }
            }
            
        } catch (Exception e) {
           SyMLogger.error(logger, sourceClass, "constructMultipleSWSubQuery", "Exception occurred while constructing Multiple SW SubQuery ", e);
        }
        return crit;
    }
}
