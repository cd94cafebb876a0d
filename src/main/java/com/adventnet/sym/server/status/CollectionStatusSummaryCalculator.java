/*
 * Keeps two summary tables in step with the configuration history: ResToCfgSummary, which holds
 * one row per resource with a config count and a most recent history id, and ConfigTypeSummary,
 * which holds one row per configuration type. The incremental path, updateCollectionStatusSummary,
 * finds the resources whose history was applied after a given time. It handles those resources in
 * batches of 100 and replaces each batch's summary rows with a delete followed by an
 * insert-select. The full path, updateConfigReportsTables, empties both tables and rebuilds them
 * from scratch. The incremental path logs its errors and does not rethrow them, while the full
 * rebuild lets exceptions reach its caller.
 */
package com.adventnet.sym.server.status;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * A lazily created singleton with no per-run state, so all of its work is done against database
 * tables.
 */
public class CollectionStatusSummaryCalculator {
    
    
    /**
     * The logger is looked up by name, so any other class that asks for this name writes to the
     * same log.
     */
    private static Logger logger = Logger.getLogger("CollectionStatusLogger");   
    /**
     * Stays null until the first getInstance call and is reused after that.
     */
    private static CollectionStatusSummaryCalculator collnStatusSumCal = null;
    private static String className = "CollectionStatusSummaryCalculator";
    
    /**
     * The constructor is private, so instances can only be obtained through getInstance.
     */
    private CollectionStatusSummaryCalculator() {
        String methodName = "CollectionStatusSummaryCalculator";
        SyMLogger.info(logger, className, methodName, "Creating an instance of "+className);
    }
    
    /**
     * The method is synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized CollectionStatusSummaryCalculator getInstance() {        
        if (collnStatusSumCal == null) {
            collnStatusSumCal = new CollectionStatusSummaryCalculator();
        }
        return collnStatusSumCal;
    }
    
    /**
     * lastUpdatedTime is in epoch milliseconds and is compared against APPLIED_TIME. Exceptions
     * are logged and swallowed, and the finally block writes the end time even when the run fails.
     */
    public void updateCollectionStatusSummary(long lastUpdatedTime) {
        String methodName = "updateCollectionStatusSummary";
        long startTime = System.currentTimeMillis();
        SyMLogger.info(logger, className, methodName, "Starting collection status summary computation at: "+startTime+" = "+CollectionStatusUtil.getDateString(startTime)+" with last updated time: "+lastUpdatedTime+" = "+CollectionStatusUtil.getDateString(lastUpdatedTime));
        try {
            List resIds = getModifiedResourceIdList(lastUpdatedTime);            
            updateCollectionStatusSummaryForResources(resIds);
        } catch(Exception ex) {
            SyMLogger.error(logger, className, methodName, "Caught exception while updating ResToCfgSummary details.", ex);
        } finally {
            long endTime = System.currentTimeMillis();
            SyMLogger.info(logger, className, methodName, "Completing collection status summary computation at: "+endTime+" = "+CollectionStatusUtil.getDateString(endTime)+"\n");
        }
    }
    
    /**
     * Splits the list into fixed-size slices and refreshes each slice in turn. For example, 250
     * ids give the slices [0,100), [100,200) and [200,250), after which processed reaches 250 and
     * the loop stops.
     */
    private void updateCollectionStatusSummaryForResources(List resourceIdList) {
        String methodName = "updateCollectionStatusSummaryForResources";
        try {
            int totalCnt = resourceIdList.size();
            SyMLogger.info(logger, className, methodName, "ResourceIds count for which the summary to be calculated: "+totalCnt);
            SyMLogger.debug(logger, className, methodName, "ResourceIds for which the summary to be calculated: {0}", new Object[]{resourceIdList});            
            // The do-while runs its body at least once, so an empty list has to return here to
            // avoid a refresh call with no ids.
            if(totalCnt <=0) return;
            
            // Process the resources in batches of updateSize
            int updateSize = 100;
            int startPos = 0;
            int endPos = updateSize;
            int processed = 0;
            
            do {
                
                // Clamps the last slice so that subList never runs past the end of the list.
                if(totalCnt < endPos) endPos = totalCnt;
                
                // subList returns a view backed by resourceIdList, not a copy, so the list must
                // not be structurally changed while a slice is in use.
                List subResIds = resourceIdList.subList(startPos, endPos);
                updateResToCfgSummary(subResIds);
                processed += subResIds.size();
                startPos = endPos;
                endPos = endPos + updateSize;
            } while(processed < totalCnt);
        } catch(Exception ex) {
            SyMLogger.error(logger, className, methodName, "Caught exception while updating ResToCfgSummary details for resource ids: "+resourceIdList, ex);
        }        
    }
    
    
    /**
     * Returns the distinct resource ids in the order they are first seen. If a query or iteration
     * error occurs, the ids gathered so far are returned, which may be none.
     */
    private List getModifiedResourceIdList(long lastUpdateTime) {
        String methodName = "getModifiedResourceIdList";
        List resIds = new ArrayList();
        try {
            String baseTableName = "UpdatedConfigHistory";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            // Because this is an inner join, update records with no matching applied-history row
            // are never selected.
            query.addJoin(new Join("UpdatedConfigHistory", "AppliedConfigHistory", new String[] {"HISTORY_ID"}, new String[] {"HISTORY_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(new Column("UpdatedConfigHistory", "RESOURCE_ID"));
            query.addSelectColumn(new Column("UpdatedConfigHistory", "CONFIG_DATA_ID"));            
            Column col = Column.getColumn("AppliedConfigHistory", "APPLIED_TIME");
            // The comparison is strictly greater-than, so a record applied exactly at
            // lastUpdateTime is not picked up.
            Criteria criteria = new Criteria(col, new Long(lastUpdateTime), QueryConstants.GREATER_THAN);
            query.setCriteria(criteria);
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            if (!resultDO.isEmpty()) {
                Iterator uchRows = resultDO.getRows(baseTableName);
                while (uchRows.hasNext()) {
                    Row row = (Row) uchRows.next();                    
                    Long resId = (Long) row.get("RESOURCE_ID");
                    // One resource can appear in many history rows, so duplicates are dropped
                    // here. contains is a linear scan over the list.
                    if(!resIds.contains(resId)) {
                        resIds.add(resId);
                    }
                }                
            }
        } catch(Exception ex) {
            SyMLogger.error(logger, className, methodName, "Caught exception while retrieving history records for updating resource to config summary.", ex);
        }
        return resIds;
    }
    
   
    /**
     * Replaces the summary rows for the given resources. Their existing rows are deleted first,
     * and then new rows are inserted from the select built by ConfigUtil for the same ids.
     */
    private void updateResToCfgSummary(List resIds) {
        String methodName = "updateResToCfgSummary";
        try {
            SyMLogger.debug(logger, className, methodName, "ResourceIds list for which the summary to be calculated: {0}", new Object[]{resIds});                        
            SyMLogger.info(logger, className, methodName, "ResourceIds count for which the summary to be calculated: "+resIds.size());                        
            String sqlString = "";
            // The list is converted to a typed Long array, which the IN criteria below takes. The
            // cast assumes that every element is a Long.
            Long res_ids[] = (Long[])resIds.toArray(new Long[resIds.size()]);                       
            RelationalAPI relapi = RelationalAPI.getInstance();                                
            Criteria res_list_crit = new Criteria(Column.getColumn("ResToCfgSummary","RESOURCE_ID"),res_ids,QueryConstants.IN);
            DataAccess.delete("ResToCfgSummary", res_list_crit);
            // The column names are listed in the order that the generated select must produce its
            // values.
            sqlString=DBUtil.getInsertIntoSelectQuery("ResToCfgSummary",ConfigUtil.getUpdateResourceToCfgSummary(res_ids),
            new String[] {"RESOURCE_ID","TOTAL_CONFIG_COUNT","RECENT_HISTORY_ID"});
            SyMLogger.debug(logger, className, methodName, "SQL to update summary for ResourceIds: {0}", new Object[]{sqlString});
            relapi.execute(sqlString);
        } catch (Exception ex) {
            SyMLogger.error(logger, className, methodName, "Caught exception while updating updateResToCfgSummary table for resource ids: "+resIds, ex);
        }        
    }
    
    
        
    /**
     * Rebuilds both summary tables for all resources and configuration types. Any exception
     * propagates to the caller, including one raised after a table has already been emptied.
     */
    public void updateConfigReportsTables() throws Exception {
        String sourceMethod = "updateResToCfgTable";
        String sqlString = "";
        RelationalAPI relapi = RelationalAPI.getInstance();
        // The inner select groups history by collection, config and resource and keeps the largest
        // HISTORY_ID of each group. The outer select keeps only groups whose collection is a
        // config collection with COLLECTION_STATE 0. It then counts those groups per resource and
        // takes the largest history id among them. The three variants differ only in how the
        // boolean is written: true here, 'true' in the other two.
        String mysqlQuery="INSERT INTO ResToCfgSummary(RESOURCE_ID, TOTAL_CONFIG_COUNT, RECENT_HISTORY_ID) SELECT sub.RESOURCE_ID, COUNT(*) , MAX(sub.max_HISTORY_ID) FROM (SELECT cfgdc.COLLECTION_ID, MAX(uch.HISTORY_ID) AS max_HISTORY_ID, uch.RESOURCE_ID FROM UpdatedConfigHistory AS uch INNER JOIN ConfigData AS cdata ON cdata.CONFIG_DATA_ID=uch.CONFIG_DATA_ID INNER JOIN CfgDataToCollection AS cfgdc ON cfgdc.CONFIG_DATA_ID=uch.CONFIG_DATA_ID WHERE cdata.CONFIG_ID NOT IN (161,162,251,402,403) GROUP BY cfgdc.COLLECTION_ID, cdata.CONFIG_ID, uch.RESOURCE_ID) AS sub INNER JOIN Collection AS Collection ON Collection.COLLECTION_ID=sub.COLLECTION_ID WHERE Collection.IS_CONFIG_COLLECTION=true AND Collection.COLLECTION_STATE = 0 GROUP BY sub.RESOURCE_ID";
        String mssqlQuery="INSERT INTO ResToCfgSummary(RESOURCE_ID, TOTAL_CONFIG_COUNT, RECENT_HISTORY_ID) SELECT sub.RESOURCE_ID, COUNT(*) , MAX(sub.max_HISTORY_ID) FROM (SELECT cfgdc.COLLECTION_ID, MAX(uch.HISTORY_ID) AS max_HISTORY_ID, uch.RESOURCE_ID FROM UpdatedConfigHistory AS uch INNER JOIN ConfigData AS cdata ON cdata.CONFIG_DATA_ID=uch.CONFIG_DATA_ID INNER JOIN CfgDataToCollection AS cfgdc ON cfgdc.CONFIG_DATA_ID=uch.CONFIG_DATA_ID WHERE cdata.CONFIG_ID NOT IN (161,162,251,402,403) GROUP BY cfgdc.COLLECTION_ID, cdata.CONFIG_ID, uch.RESOURCE_ID) AS sub INNER JOIN Collection AS Collection ON Collection.COLLECTION_ID=sub.COLLECTION_ID WHERE Collection.IS_CONFIG_COLLECTION='true' AND Collection.COLLECTION_STATE = 0 GROUP BY sub.RESOURCE_ID";
        String pgsqlQuery="INSERT INTO ResToCfgSummary(RESOURCE_ID, TOTAL_CONFIG_COUNT, RECENT_HISTORY_ID) SELECT sub.RESOURCE_ID, COUNT(*) , MAX(sub.max_HISTORY_ID) FROM (SELECT cfgdc.COLLECTION_ID, MAX(uch.HISTORY_ID) AS max_HISTORY_ID, uch.RESOURCE_ID FROM UpdatedConfigHistory AS uch INNER JOIN ConfigData AS cdata ON cdata.CONFIG_DATA_ID=uch.CONFIG_DATA_ID INNER JOIN CfgDataToCollection AS cfgdc ON cfgdc.CONFIG_DATA_ID=uch.CONFIG_DATA_ID WHERE cdata.CONFIG_ID NOT IN (161,162,251,402,403) GROUP BY cfgdc.COLLECTION_ID, cdata.CONFIG_ID, uch.RESOURCE_ID) AS sub INNER JOIN Collection AS Collection ON Collection.COLLECTION_ID=sub.COLLECTION_ID WHERE Collection.IS_CONFIG_COLLECTION='true' AND Collection.COLLECTION_STATE = 0 GROUP BY sub.RESOURCE_ID";       
        // The configured database name picks the matching SQL variant, and the comparison ignores
        // case.
        String dbname=PersistenceInitializer.getConfigurationValue("DBName");
        // A null criteria deletes every row, so the insert that follows starts from an empty
        // table.
        DataAccess.delete("ResToCfgSummary",(Criteria)null);
        if(dbname.equalsIgnoreCase("mysql")){
            sqlString = mysqlQuery;
        }
        else if(dbname.equalsIgnoreCase("mssql")){
            sqlString= mssqlQuery;
        }
        else if(dbname.equalsIgnoreCase("postgres")){
            sqlString= pgsqlQuery;
        }
        Long startTime = System.currentTimeMillis();
        SyMLogger.debug(logger, className, sourceMethod, "ResToCfgSummary update : START TIME : [{0}]", new Object[]{new Date(startTime).toString()});
        relapi.execute(sqlString);
        Long endTime = System.currentTimeMillis();
        SyMLogger.debug(logger, className, sourceMethod, "ResToCfgSummary update : END TIME : [{0}]", new Object[]{new Date(endTime).toString()});
        long totaltime = endTime - startTime;
        // Splits the elapsed milliseconds into minutes, seconds and milliseconds. For example,
        // 125430 ms gives 125430/60000 = 2, (125430%60000)/1000 = 5 and 125430%1000 = 430, logged
        // as 2m 5s 430ms.
        SyMLogger.debug(logger, className, sourceMethod, "ResToCfgSummary update : TOTAL TIME : {0}m {1}s {2}ms", new Object[]{(totaltime / 60000), ((totaltime % 60000) / 1000), totaltime % 1000});
        //UPDATE CONFIG TYPE SUMMARY TABLE
        startTime = System.currentTimeMillis();
        SyMLogger.debug(logger, className, sourceMethod, "ConfigTypeSummary update : START TIME : [{0}]", new Object[]{new Date(startTime).toString()});
        // ConfigTypeSummary is also emptied completely and then rebuilt from every row of
        // Configuration.
        DataAccess.delete("ConfigTypeSummary", (Criteria)null);
        SelectQuery query = new SelectQueryImpl(new Table("Configuration"));
        query.addSelectColumn(new Column("Configuration", "CONFIG_ID"));
        DataObject configDO = SyMUtil.getPersistence().get(query);
        DataObject summaryDO = SyMUtil.getPersistence().constructDataObject();
        Iterator configIter = configDO.getRows("Configuration");
        boolean rowsAdded = false;
        while(configIter.hasNext()){
            Row configRow = (Row) configIter.next();
            Integer configID = (Integer) configRow.get("CONFIG_ID");
            // Only configurations with at least one deployment get a summary row, so types with a
            // count of zero simply have no row.
            int deployedCount = ConfigUtil.getDeployedConfigCount(configID);
            if(deployedCount>0){
                Long lastConfigDataID = ConfigUtil.getLastDefinedConfigDataID(configID);
                Row ctsRow = new Row("ConfigTypeSummary");
                ctsRow.set("CONFIG_ID", configID);
                ctsRow.set("CONFIG_COUNT", deployedCount);
                ctsRow.set("RECENT_CONFIG_DATA_ID", lastConfigDataID);
                summaryDO.addRow(ctsRow);
                rowsAdded=true;
            }
        }
        // When no configuration qualified, the add is skipped and the table is left empty.
        if(rowsAdded){
            SyMUtil.getPersistence().add(summaryDO);
        }
        endTime = System.currentTimeMillis();
        SyMLogger.debug(logger, className, sourceMethod, "ConfigTypeSummary update : END TIME : [{0}]", new Object[]{new Date(endTime).toString()});
        totaltime = endTime - startTime;
        SyMLogger.debug(logger, className, sourceMethod, "ConfigTypeSummary update : TOTAL TIME : {0}m {1}s {2}ms", new Object[]{(totaltime / 60000), ((totaltime % 60000) / 1000), totaltime % 1000});
    }
     
    
}
