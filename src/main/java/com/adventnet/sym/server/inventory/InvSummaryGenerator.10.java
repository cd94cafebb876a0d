package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.sql.SQLProvider;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvSummaryGenerator {

    private static Logger logger = Logger.getLogger("InvSummaryGenerationLog");
    private static String sourceClass = "InvSummaryGenerator";
    
    /**
     * Builds one row from the primary column values plus the counts, and inserts it. Every count
     * except RESOURCE_ID must parse as an int, or a NumberFormatException is thrown before
     * anything is written.
     */
    private void populateSummaryTable(Hashtable summaryInfoHash, String summaryTableName, Hashtable primaryColumnHash) throws Exception {
        String sourceMethod = "populateSummaryTable";
        try {
            DataObject dataObject = DataAccess.constructDataObject();
            Row summaryRow = new Row(summaryTableName);
            // Hashtable key order is unspecified, but the order does not matter because each value
            // is set by column name.
            List<String> primaryKeys = Collections.list(primaryColumnHash.keys());
            SyMLogger.info(logger, sourceClass, sourceMethod, "primaryColumns : " + primaryKeys);
            for (int i = 0; i < primaryKeys.size(); i++) {
                summaryRow.set(primaryKeys.get(i), primaryColumnHash.get(primaryKeys.get(i)));
            }
            Enumeration keys = summaryInfoHash.keys();
            while(keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                // RESOURCE_ID is skipped in the counts loop. If it is needed in the row, it must
                // come from primaryColumnHash.
                if(!"RESOURCE_ID".equals(key)) {
                    int value = Integer.valueOf(summaryInfoHash.get(key).toString()); 
                    summaryRow.set(key, value);
                }
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Summary Row after updating : " + summaryRow);
            dataObject.addRow(summaryRow);
            SyMUtil.getPersistence().add(dataObject);
            SyMLogger.info(logger, sourceClass, sourceMethod, summaryTableName + " table has been updated successfully");
        } catch(DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while populating summary table", ex);
            throw ex;
        } catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating summary table", ex);
            throw ex;
        }
    }

    /**
     * Fetches the SQL for the given identifier, fills it from variableProps, and runs it. The
     * caller's method name is used as the log source.
     */
    private void executeSummaryQuery(int sqlIdentifier, Properties variableProps, String sourceMethod) throws Exception {
        try {
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            String sql = SQLProvider.getInstance().getSQLString(sqlIdentifier, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to execute the query : "+sql);
            relationalAPI.execute(sql);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Executed "+sourceMethod+" query successfully..");
        } catch(Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating summary..", e);
            throw e;
        }
    }
    
    /**
     * Wraps the copy for every technician who holds both roles, timing it in whole seconds.
     * Exceptions are logged and swallowed here, so callers never see a failure, and nothing in
     * this method actually rolls back.
     */
    public void copyAdminSummaryCounts() {
        String sourceMethod = "copyAdminSummaryCounts";
        try {
            SyMLogger.info(logger, sourceClass, sourceMethod, "====================================================================");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy counts for all computers managing technicians...");
            SyMLogger.info(logger, sourceClass, sourceMethod, "====================================================================");
            Long startTime = System.currentTimeMillis();
            copySummaryForAllComputersManagedUsers(null);
            Long endTime = System.currentTimeMillis();
            SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for copying : "+((endTime - startTime)/1000)+" sec..");
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while copying all computers managed users count.. Going to rollback..", ex);
        }
    }
    
    public void copySummaryForAllComputersManagedUsers(ArrayList adminList) throws Exception {
        String sourceMethod = "copySummaryForAllComputersManagedUsers";
        try {
            // A null list means every login that holds both the All_Managed_Computer role and the
            // Inventory_Read role. The intersection keeps the order and any duplicates of the
            // All_Managed_Computer list.
            if(adminList == null) {
                ArrayList allmcList =DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
                List invUsers=DCCoreUserHandler.getLoginIDsForAAARoleName("Inventory_Read");
                List common = new ArrayList (allmcList);
                common.retainAll (invUsers);
                // The cast works because common was created as an ArrayList two lines above.
                adminList=(ArrayList)common;
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy summary details for technicians : "+adminList);
            String nativeQuery = null;
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHSWSUMMARY..");
            // Each of the eleven summary tables below is handled the same way: first delete the
            // rows for these technician IDs, then re-insert them from the matching native query.
            // The delete has to come first, or the re-insert would duplicate rows. Operator 8
            // matches TECH_ID against every element of the array.
            DataAccess.delete(new Criteria(Column.getColumn("InvTechSWSummary", "TECH_ID"), adminList.toArray(), 8));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHSWSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31000, null);
            // If one technician fails, this call logs the error and returns without rethrowing.
            // The loop then moves on to the next table, so an earlier table can be left deleted
            // but not refilled for the remaining technicians.
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechSWSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHSWDOMAINSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechSWDomainSummary", "TECH_ID"), adminList.toArray(), 8));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHSWDOMAINSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31001, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechSWDomainSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHSWBRANCHSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechSWBranchSummary", "TECH_ID"), adminList.toArray(), 8));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHSWBRANCHSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31002, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechSWBranchSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHHWSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechHWSummary", "TECH_ID"), adminList.toArray(), 8));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHHWSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31003, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechHWSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHHWDOMAINSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechHWDomainSummary", "TECH_ID"), adminList.toArray(), 8));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHHWDOMAINSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31004, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechHWDomainSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHHWBRANCHSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechHWBranchSummary", "TECH_ID"), adminList.toArray(), 8));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHHWBRANCHSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31005, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechHWBranchSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHCOMPLETESUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechCompleteSummary", "TECH_ID"), adminList.toArray(), 8));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHCOMPLETESUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31006, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechCompleteSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHCOMPLETEOSSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechCompleteOSSummary", "TECH_ID"), adminList.toArray(), 8));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHCOMPLETEOSSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31007, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechCompleteOSSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHDOMAINSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechDomainSummary", "TECH_ID"), adminList.toArray(), 8));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHDOMAINSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31008, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechDomainSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHDOMAINOSSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechDomainOSSummary", "TECH_ID"), adminList.toArray(), 8));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHDOMAINOSSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31009, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechDomainOSSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHBRANCHSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechBranchSummary", "TECH_ID"), adminList.toArray(), 8));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHBRANCHSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31010, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechBranchSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHBRANCHOSSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechBranchOSSummary", "TECH_ID"), adminList.toArray(), 8));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHBRANCHOSSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31011, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechBranchOSSummary");
        } catch(Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while copying summary..", e);
            throw e;
        }
    }
    
    public void copySummaryForTechniciansUsingNativeQuery(String nativeQuery, List adminList, String tableName) {
        String sourceMethod = "copySummaryForTechniciansUsingNativeQuery";
        try {
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            // The statements run one technician at a time, with no batching. Each element's
            // toString() must parse as a long, or the loop ends and the remaining technicians are
            // skipped.
            for(int i=0; i<adminList.size(); i++){
                Long technicianID = Long.valueOf(adminList.get(i).toString());
                // The ID is passed as a string so that MessageFormat does not apply locale
                // grouping to it; a Long argument would come out as "12,345" instead of "12345".
                // Any "{0}" in the SQL is replaced, and single quotes in the SQL are treated as
                // MessageFormat escapes.
                String technicianQuery = MessageFormat.format(nativeQuery, technicianID.toString());
                relationalAPI.execute(technicianQuery);
            }    
        } catch (SQLException e) {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Exception while executing : " + nativeQuery);
            SyMLogger.error(logger, sourceClass, sourceMethod, "SQLException Occurred : ", e);
        } catch (Exception e) {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Exception while executing : " + nativeQuery);
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred : ", e);
        }
    }    
    
    /**
     * Copies each row of fromTable once per technician into toTable, setting TECH_ID from
     * adminList. Every other column is copied by name from toTable's definition.
     */
    private void copySummaryForTechnicians(DataObject dataObject, String fromTable, String toTable, List adminList)throws Exception {
        String sourceMethod = "copySummaryForTechnicians";
        Thread.dumpStack();
        try {
            List columnNames = MetaDataUtil.getTableDefinitionByName(toTable).getColumnNames();
            Iterator iterator = dataObject.getRows(fromTable);
            while(iterator.hasNext()){
                DataObject newDataObject = SyMUtil.getPersistence().constructDataObject();
                Row row = (Row) iterator.next();
                Map map = new HashMap();
                for (int i = 0; i < columnNames.size(); i++) {
                    String columnName = columnNames.get(i).toString();
                    if(!columnName.equalsIgnoreCase("TECH_ID")){
                        map.put(columnName, row.get(columnName)) ;
                    }
                }
                // Each source row is committed in its own add. If a later source row fails, the
                // rows already added stay in the table.
                for (int i = 0; i < adminList.size(); i++) {
                    Row newRow = new Row(toTable);
                    Long technicianID = Long.valueOf(adminList.get(i).toString());
                    newRow.setAll(map);
                    newRow.set("TECH_ID", technicianID);
                    newDataObject.addRow(newRow);
                }
                DataAccess.add(newDataObject);
            }
        } catch(Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while copying summary..", e);
            throw e;
        }
    }   
    
    /**
     * Copies every fromTable row into toTable under a single technician ID, all in one add. It
     * returns false when fromTable has no rows; in that case an empty DataObject is still passed
     * to add.
     */
    private boolean populateSummaryDOToTechnicianTable(DataObject dataObject, String fromTable, String toTable, Long technicianID) throws Exception {
        String sourceMethod = "populateSummaryDOToTechnicianTable";
        boolean updated = false;
        try {
            List columnNames = MetaDataUtil.getTableDefinitionByName(toTable).getColumnNames();
            Iterator iterator = dataObject.getRows(fromTable);
            DataObject newDataObject = SyMUtil.getPersistence().constructDataObject();
            while(iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Row newRow = new Row(toTable);
                newRow.set("TECH_ID", technicianID);
                for (int i = 0; i < columnNames.size(); i++) {
                    String columnName = columnNames.get(i).toString();
                    if(!columnName.equalsIgnoreCase("TECH_ID")){
                        newRow.set(columnName, row.get(columnName));
                    }
                }
                newDataObject.addRow(newRow);
                updated = true;
            }
            SyMUtil.getPersistence().add(newDataObject);
            return updated;
        } catch(DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while copying summary..", e);
            throw e;
        } catch(MetaDataException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "MetaDataException occurred while copying summary..", e);
            throw e;
        }
    }
    
    /**
     * Only SOFTWARE_ID is used as the filter (operator 0 is equality), so techId does not narrow
     * the match. A query failure is logged and reported as false, the same as "not present".
     */
    private boolean isTechSWSummaryEntryPresent(long softwareId, long techId){
        SelectQuery query = new SelectQueryImpl(new Table("InvTechSWSummary"));
        Column softIdCol = new Column("InvTechSWSummary", "SOFTWARE_ID");
        Column techIdCol = new Column("InvTechSWSummary", "TECH_ID");
        Criteria criteria = new Criteria(softIdCol, softwareId, 0);
        
        query.addSelectColumn(softIdCol);
        query.addSelectColumn(techIdCol);
        query.setCriteria(criteria);
        try{
            DataObject dObj = DataAccess.get(query);
            if (dObj != null && (!dObj.isEmpty())) {                
                return true;
            } else {
                return false;
            }
        } catch(DataAccessException e){
            logger.log(Level.WARNING, "Inventory Management : Exception occured in isTechSWSummaryEntryPresent() method", e);
        }
        return false;
    }
    
    /**
     * Returns the SOFTWARE_IDs whose IS_USAGE_PROHIBITED equals 2. On a query failure it returns
     * the IDs collected so far, which may be none.
     */
    private List getProhibitedSWId(){
        long softId = 0L;
        SelectQuery query = new SelectQueryImpl(new Table("InvSW"));
         Column isProhibitedCol = new Column("InvSW", "IS_USAGE_PROHIBITED");
         Column softwareIdCol = new Column("InvSW", "SOFTWARE_ID");
         Criteria criteria = new Criteria(isProhibitedCol, Integer.valueOf(2), 0);
         query.addSelectColumn(isProhibitedCol);
         query.addSelectColumn(softwareIdCol);
         query.setCriteria(criteria);
         List prohibitedSoftIdList = new ArrayList();
         try {             
             DataObject dObj = DataAccess.get(query);
             Iterator rowIterator = dObj.getRows("InvSW");
             while(rowIterator.hasNext()){
                 Row row = (Row)rowIterator.next();
                 // The cast assumes SOFTWARE_ID comes back as a Long. A null value would throw
                 // when it is unboxed into softId.
                 softId = (Long)row.get("SOFTWARE_ID");
                 prohibitedSoftIdList.add(softId);                 
             }
             
         } catch(DataAccessException e) {
             logger.log(Level.WARNING, "Inventory Management : Exception occured in getProhibitedSWId() method", e);
         }
         return prohibitedSoftIdList;
    }
    
    private void uninstalledProhSWHandler(){
        List<Long> prohibitedSoftIdList = null;
        DataObject dObj = getProhitedSWUninstalledDO();
        if(dObj != null){
            prohibitedSoftIdList = getProhibiteSWUninstalledList(dObj);
            updateTechSWSummary(prohibitedSoftIdList);            
        }
        
    }
    
    /**
     * Returns null both when nothing matches and when the query fails, so the caller skips the
     * update in either case.
     */
    private DataObject getProhitedSWUninstalledDO(){
        DataObject dObj = null;
        SelectQuery query = new SelectQueryImpl(new Table("InvSW"));
        Column softIdCol = new Column("InvSW", "SOFTWARE_ID");
        Column isUsageProhibitedCol = new Column("InvSW", "IS_USAGE_PROHIBITED");
        Column techSoftIdCol = new Column("InvTechSWSummary", "SOFTWARE_ID");
        Column techIdCol = new Column("InvTechSWSummary", "TECH_ID");
        
        // Join type 1 combined with the null SOFTWARE_ID criterion on InvTechSWSummary selects
        // prohibited software that has no summary row at all.
        Join join1 = new Join("InvSW", "InvTechSWSummary", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, 1);
        Criteria isUsageProhCriteria = new Criteria(isUsageProhibitedCol, Integer.valueOf(2), 0);
        Criteria softwareIdCriteria = new Criteria(techSoftIdCol, null, 0);
        Criteria criteria = isUsageProhCriteria.and(softwareIdCriteria);
        
        query.addSelectColumn(softIdCol);
        query.addSelectColumn(isUsageProhibitedCol);
        query.addSelectColumn(techIdCol);
        query.addSelectColumn(techSoftIdCol);
        query.addJoin(join1);
        query.setCriteria(criteria);
        
        try{
            dObj = DataAccess.get(query);
            if (dObj != null && (!dObj.isEmpty())) {                
                return dObj;
            } else {
                return null;
            }
        } catch(DataAccessException e){
            logger.log(Level.WARNING, "Inventory Management : Exception occured in getProhibitedSWUninstalledDO() method", e);
        }        
        return null;
    }    
    
    /**
     * Returns an empty list for a null or empty DataObject, and a partial list if reading the rows
     * fails.
     */
    private List<Long> getProhibiteSWUninstalledList(DataObject dObj){
        long softId = 0;
        List<Long> prohSWUninstalledList = new ArrayList();
        if(dObj != null && (!dObj.isEmpty())){
            try{
                Iterator rowIterator = dObj.getRows("InvSW");
                while(rowIterator.hasNext()){
                    Row row = (Row)rowIterator.next();
                    softId = (Long)row.get("SOFTWARE_ID");
                    prohSWUninstalledList.add(softId);                 
                }
            } catch(DataAccessException e){
                logger.log(Level.WARNING, "Inventory Management : Exception occured in getProhibitedSWUninstalledList() method", e);
            }        
        }
        
        return prohSWUninstalledList;
    }
    
    /**
     * Updates the licensed software IDs one software ID at a time, in list order.
     */
    private void updateTechSWSummary(List<Long> swList){
        for(Long swId : swList){
            long softId = swId.longValue();
            InvSWUtils.updateLicensedSoftwareIDs(softId);
        }
    }
    
    public void generateModifiedROSummaryCounts() throws Exception{
        
        Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        
        String overallSummGenTime = InvDBUtil.getInstance().getInvParameter("OVERALL_SUMMARY_GENERATION_TIME");
        // If the parameter was never stored, 0 is used, so every remote office counts as modified
        // since the epoch. A non-numeric stored value throws NumberFormatException.
        Long sumGentime = (overallSummGenTime == null) ? 0l : Long.parseLong(overallSummGenTime);
        List<Long> modifiedROs = InvDBUtil.getInstance().getROModifiedROs(sumGentime);
        if(modifiedROs.size() > 0) {
             // BranchOfficeDetails is loaded once and reused for every office lookup, instead of
             // querying it again inside the loop.
             DataObject dataObject = DataAccess.get("BranchOfficeDetails", (Criteria)null);
            // In MSP mode the customer is resolved for each office and no technician summaries are
            // generated. Otherwise every office uses the default customer.
            if(isMSP){
                //If its an MSP - we have to split up by customer.                
                for(Long modifiedRO : modifiedROs){
                    Long customerID = InvDBUtil.getInstance().getCustomerIDForRemoteOffice(modifiedRO,dataObject);
                    generateCompleteROSummary(customerID, modifiedRO);
                }
            }else{
                Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
                  ArrayList adminList =DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
                  List invUsers=DCCoreUserHandler.getLoginIDsForAAARoleName("Inventory_Read");
                List common = new ArrayList (adminList);
                common.retainAll (invUsers);          
                  adminList=(ArrayList)common;           
                // After the intersection, invUsers keeps only the inventory readers who lack the
                // All_Managed_Computer role. Those users get per-technician RO summaries, while
                // the all-computers users share the complete summary generated for each office.
                invUsers.removeAll(adminList); // Inventory users without access to all managed computers
                for(Long modifiedRO : modifiedROs){
                    generateCompleteROSummary(customerID, modifiedRO);
                    List<Long> loginids = InvDBUtil.getInstance().getLoginIDSForRemoteOffices(modifiedRO);
                    // Narrows the office's login IDs to the restricted inventory users left after
                    // the subtraction above.
                    loginids.retainAll(invUsers);
                    for(Long loginID : loginids){
                        generateTechnicianROSummaryCounts(loginID, customerID, modifiedRO);
                    }
                }
            }
        }
    }
    
}
