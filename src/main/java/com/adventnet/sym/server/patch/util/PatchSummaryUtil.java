/*
 * Turns differential patch-scan results posted by agents into per-resource rows in
 * AffectedPatchStatus, DeclinedAffPatchStatus, ResourceToMSSoftware and PatchMgmtOSInfo, and
 * refreshes the patch summaries built from them. The entry point, populatePatchScanDiffDetails,
 * first compares the agent's previous scan time with the server's copy. On a match it applies
 * deletions, then additions and updates, inside one user transaction, records scan status and
 * regenerates the resource summary; on a mismatch or any failure it queues an on-demand full scan
 * instead. The remaining methods rebuild technician, customer and branch-office summaries after
 * scans, database syncs or health-setting changes. They also store diff-scan settings and publish
 * them as an XML file, and resolve which users manage given resources. A single shared instance
 * holds the PatchUtil and the two report handlers that all summary paths reuse.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.report.CustomerPatchReportHandler;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.IteratorUtils;
import org.json.JSONObject;

public class PatchSummaryUtil {

    /**
     * Report and summary messages go to this instance logger, scan-diff processing goes to
     * queueLogger, and one tab-separated line per scan-time mismatch goes to scanlogger.
     */
    private Logger logger = Logger.getLogger("PatchReportsLogger");
    private static Logger queueLogger = Logger.getLogger("PatchQueueLogger");
    private static Logger scanlogger = Logger.getLogger("PatchScanLogger");
    /**
     * Shared instance, created by the first getInstance call and returned by every later one.
     */
    private static PatchSummaryUtil patchsummaryutil = null;
    private static String sourceClass = "PatchSummaryUtil";
    /**
     * Collaborators built once in the constructor and reused by every call on the shared instance:
     * patchutil records scan status, prh builds resource summaries, and crh rebuilds customer and
     * technician reports.
     */
    PatchUtil patchutil = null;
    PatchReportHandler prh = null;
    CustomerPatchReportHandler crh = null;

    /**
     * Package-private, so outside callers obtain the object through getInstance rather than
     * building their own handlers.
     */
    PatchSummaryUtil() {
        patchutil = PatchUtil.getInstance();
        prh = new PatchReportHandler(); 
        crh = new CustomerPatchReportHandler();
    }

    /**
     * Check-then-create: the first call builds the instance and stores it in the static field, and
     * later calls return that same object.
     */
    public static PatchSummaryUtil getInstance() {
        if (patchsummaryutil == null) {
            patchsummaryutil = new PatchSummaryUtil();
        }
        return patchsummaryutil;
    }
    
    /**
     * Scandata SaveProcessing for Diff computers.
     * If the agent has any deletion the JSON will conatin the scan data in 1 entity
     * if the agent has any new addition the JSON will conatin the scan data in 0 entity
     * if the agent has any updation to the existing row the JSON will conatin the scan data in 2 entity
     * based on the above info populating the data to the respective table.
     *
     * @param patchData JSON with new patches info
     * @param agentData
     * @throws Exception
     */
   public void populatePatchScanDiffDetails(JSONObject patchData, JSONObject agentData, Long resourceID) throws Exception
    {
        String sourceMethod = "populatePatchScanDiffDetails";
        try {
            
           // A mismatch between the agent's prevScanTime and the server's stored agent scan time
           // sends control to the final else branch, which writes nothing and asks for a full scan
           // instead.
           boolean isFullScanRequired = isFullScanRequired(agentData,resourceID); 
           boolean isRebootScan = false;
           // Any SCAN_TYPE containing "Reboot" marks a reboot scan. The flag is passed on to
           // updateInstallPatchStatusAfterScan in the diff branch and decides whether the no-diff
           // branch touches install status at all.
           if(agentData.has("SCAN_TYPE")){
               String scanType = agentData.getString("SCAN_TYPE");
               if(scanType != null && scanType.contains("Reboot")){
                   isRebootScan = true;
                   
               }
           }
           if(!isFullScanRequired){
               boolean isNoDiff = false;
               // Only the exact string "1" counts as no diff; an absent key or any other value
               // makes the JSON be processed as a diff.
               if(agentData.has("isNoDiff")){
                   String isNoDiffParam = agentData.getString("isNoDiff");
                   if(isNoDiffParam != null && isNoDiffParam.equals("1")){
                       isNoDiff = true;
                   }
               }
               
               if(!isNoDiff){
                   // Deletions, additions, updates and the install and deployment status updates
                   // share this transaction. The commit below makes them visible together, and the
                   // catch block rolls all of them back.
                   SyMUtil.getUserTransaction().begin();
                    // Deletions ("1") run before additions ("0") and updates ("2"), so a key that
                    // appears in both the delete and the add set ends up present after processing.
                    if(patchData.has("1"))
                    {
                        JSONObject deletePatchData = patchData.getJSONObject("1");
                        delPatchScanDiffData(deletePatchData,resourceID);
                    }
                    if(patchData.has("0"))
                    {
                        JSONObject newPatchData = patchData.getJSONObject("0");
                        addorUpdatePatchScanDiffData(newPatchData,resourceID);
                    }
                    if(patchData.has("2"))
                    {
                        JSONObject udpatePatchData = patchData.getJSONObject("2");
                        // Updates reuse the add path, because createAddorUpdateDataObject looks up
                        // each key and either modifies the stored row or inserts a new one.
                        addorUpdatePatchScanDiffData(udpatePatchData,resourceID);
                    }
                    // With a null resource the status updates are skipped. The third argument is
                    // TRUE here and FALSE in the no-diff reboot branch.
                    if(resourceID != null){
                        PatchConfigUtil configUtil = new PatchConfigUtil();
                        logger.log(Level.INFO, "populatePatchScanDiffDetails : Going to update InstallPatchStatus & ResourceDeploymentStatus");
                        configUtil.updateInstallPatchStatusAfterScan(resourceID,isRebootScan,Boolean.TRUE);
                        configUtil.addOrUpdateResDeployStatus(resourceID);
                        logger.log(Level.INFO, "populatePatchScanDiffDetails : Updated InstallPatchStatus & ResourceDeploymentStatus");
                    }
                    // currScanTime is parsed before the commit, so a missing or non-numeric value
                    // throws inside the transaction and every table change above is rolled back.
                    Long agentScanTime = Long.valueOf(agentData.getString("currScanTime"));
                    SyMUtil.getUserTransaction().commit();
                    // Scan status is written only after the commit. The sixth argument is 1 here
                    // and 0 in the no-diff branch below.
                    this.patchutil.updateClientScanStatus(resourceID, 2, 228,
                                    "dc.patch.util.Scanning_completedsuccessfully", null, 1, agentScanTime);
                    // The summary runs after the commit and catches its own exceptions, so a
                    // summary failure neither rolls back the scan data nor triggers a rescan.
                    Long customerID = Long.valueOf(agentData.getString("CUSTOMER_ID"));
                    ArrayList resList = new ArrayList();
                    resList.add(resourceID);
                    summaryGenerationForResource(resList, customerID);        
               }
               else{
                   // The no-diff branch opens no transaction. It updates install and deployment
                   // status only for reboot scans, then records the scan as successful.
                   if(isRebootScan){
                        if(resourceID != null){
                            PatchConfigUtil configUtil = new PatchConfigUtil();
                            logger.log(Level.INFO, "populatePatchScanDiffDetails : Going to update InstallPatchStatus & ResourceDeploymentStatus");
                            configUtil.updateInstallPatchStatusAfterScan(resourceID,Boolean.TRUE,Boolean.FALSE);
                            configUtil.addOrUpdateResDeployStatus(resourceID);
                            logger.log(Level.INFO, "populatePatchScanDiffDetails : Updated InstallPatchStatus & ResourceDeploymentStatus");
                        }
                   }
                   //In case of DIFFSCAN, patch scan happened successfully and there are no diffs
                    Long agentScanTime = Long.valueOf(agentData.getString("currScanTime"));           
                   this.patchutil.updateClientScanStatus(resourceID, 2, 228,
                                        "dc.patch.util.Scanning_completedsuccessfully", null, 0, agentScanTime);
                   // Removes any scan error stored earlier for this resource, since this scan
                   // completed.
                   PatchUtil.deletePatchScanError(resourceID);  
               } 
            }
            else{
                // No rows are written for this diff; the agent's full scan will repopulate the
                // tables.
                queueLogger.log(Level.INFO, "Prev scan time from agent and server mismatch, hence initiating full scan");
                PatchSummaryUtil.initiateOnDemandScan(resourceID);
            }
            }catch(Exception e)
            {
                SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception while processing Patch Scan Diff JSON. ",e);
                e.printStackTrace();
                try{
                    SyMUtil.getUserTransaction().rollback();
                }catch(Exception ee){
                    SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception while rolling back, while processing Patch Scan Diff JSON. ",ee);
                    ee.printStackTrace();
                }
                PatchSummaryUtil.initiateOnDemandScan(resourceID);
                throw e;
            }
    }
    
    /**
     * addorUpdatePatchScanDiffData()
     * This method is used for iput the Scandata of Diff computers
     * for further process will forword the control to the specific methods.
     *
     * @params patchData
     * @params resourceID
     * @throws Exception
     */
    public void addorUpdatePatchScanDiffData(JSONObject patchData, Long resourceID) throws Exception
    {
        DataObject dataObject = new WritableDataObject();
        String sourceMethod = "addPatchScanDiffData";
        try{
            for(Iterator keys = patchData.keys(); keys.hasNext();)
            {
               String tableName = (String)keys.next();
               // Values that are not JSON objects build no new DataObject for that key.
               if(patchData.get(tableName) instanceof JSONObject)
               {
                JSONObject tableRows = patchData.getJSONObject(tableName);
                dataObject = createAddorUpdateDataObject(tableRows,tableName,resourceID);
               }
               if(dataObject != null && !dataObject.isEmpty())
               {
                // DataAccess.update inserts the rows that were added and writes the rows that were
                // modified in one call per table.
                DataAccess.update(dataObject);
               }
            }
        }catch(Exception e)
        {
            SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception while adding/updating new Data from Patch Scan Diff JSON. ",e);
            e.printStackTrace();
            throw e;
        }
        finally{
           // Runs on both success and failure. populatePatchScanDiffDetails calls this method
           // separately for the "0" and "2" sets, so a diff carrying both marks the scan complete
           // twice.
           patchutil.updatePatchScanComplete(resourceID);
        }
    }
    /**
     * createAddorUpdateDataObject()
     * this method is used for creating the new riw if its not already
     * there in the database and if in case the row is already present,
     * then the row will be update with the recent updated value.
     * 
     * @params tableRows
     * @params tableName
     * @params resourceID
     * @throws Exception
     */
    public DataObject createAddorUpdateDataObject(JSONObject tableRows,String tableName, Long resourceID) throws Exception
    {
               DataObject dataObject = new WritableDataObject();
                try {
                Iterator keys = tableRows.keys();
                // One timestamp is taken for the whole batch, so every AffectedPatchStatus row
                // written in this call gets the same UPDATED_TIME.
                Long currentTime = System.currentTimeMillis();
                List patchList = new ArrayList();
                while(keys.hasNext())
                {
                Row row = new Row(tableName);
                // Keys are patch IDs and values are status IDs, both as strings; for example
                // {"101":"2"} becomes PATCH_ID 101 and STATUS_ID 2 for this resource.
                if(tableName.equals("AffectedPatchStatus"))
                {
                    String patchID = (String)keys.next();
                    String statusID =  tableRows.getString(patchID); 
                    row.set("RESOURCE_ID", resourceID);
                    row.set("PATCH_ID", Long.valueOf(patchID));
                    // The lookup row holds only RESOURCE_ID and PATCH_ID at this point, so the
                    // match is on that pair; the status and time are set only after the lookup.
                    DataObject existingDataObject = DataAccess.get("AffectedPatchStatus", row);
                    row.set("STATUS_ID",Integer.valueOf(statusID));
                    row.set("UPDATED_TIME", currentTime);
                    if(existingDataObject != null && !existingDataObject.isEmpty())
                    {
                        // The first stored row found becomes the accumulator object, and later
                        // ones are merged into it, so a single DataObject carries both modified
                        // and newly added rows back to the caller.
                        existingDataObject.updateRow(row);
                        if(dataObject.isEmpty())
                        {
                            dataObject = existingDataObject;
                        }
                        else
                        {
                            dataObject.merge(existingDataObject);
                        }
                    }
                    else
                    {
                        dataObject.addRow(row);
                    }
                }
                
                else if(tableName.equals("ResourceToMSSoftware"))
                {
                    String productID = (String)keys.next();
                    String servicePackID =  tableRows.getString(productID); 
                    row.set("RESOURCE_ID", resourceID);
                    row.set("PRODUCTID", Integer.valueOf(productID));
                    DataObject existingDataObject = DataAccess.get("ResourceToMSSoftware", row);
                    row.set("SERVICEPACKID",Integer.valueOf(servicePackID));
                    if(existingDataObject != null && !existingDataObject.isEmpty())
                    {
                        // The stored row is deleted immediately, inside the caller's transaction,
                        // rather than updated; the replacement row is then queued as an insert.
                        // Only the first matching row is removed.
                        Row deleteRow = existingDataObject.getFirstRow("ResourceToMSSoftware");
                        DataAccess.delete("ResourceToMSSoftware", deleteRow);
                    }
                    dataObject.addRow(row);
                }
                
                else if(tableName.equals("DeclinedAffPatchStatus"))
                {
                    String patchID = (String)keys.next();
                    patchList.add(patchID);
                    String statusID =  tableRows.getString(patchID); 
                    row.set("RESOURCE_ID", resourceID);
                    row.set("PATCH_ID", Long.valueOf(patchID));
                    DataObject existingDataObject = DataAccess.get("DeclinedAffPatchStatus", row);
                    row.set("STATUS_ID",Integer.valueOf(statusID));
                    if(existingDataObject != null && !existingDataObject.isEmpty())
                    {
                        existingDataObject.updateRow(row);
                        if(dataObject.isEmpty())
                        {
                            dataObject = existingDataObject;
                        }
                        else
                        {
                            dataObject.merge(existingDataObject);
                        }
                    }
                    else
                    {
                        dataObject.addRow(row);
                    }
                }
                
                else if(tableName.equals("PatchMgmtOSInfo"))
                {
                    String OSName = (String)keys.next();
                    if(tableRows.has(OSName))
                    {
                    JSONObject OSInfo = tableRows.getJSONObject(OSName); 
                    String servicePack = OSInfo.getString("SERVICE_PACK");
                    String languageID = OSInfo.getString("LANGUAGEID");
                    row.set("RESOURCE_ID", resourceID);
                    // The lookup uses RESOURCE_ID alone, so a stored OS row for the resource is
                    // overwritten with the new OS name, service pack and language, whatever OS it
                    // held before.
                    DataObject existingDataObject = DataAccess.get("PatchMgmtOSInfo", row);
                    row.set("OS_NAME",OSName);  
                    row.set("SERVICE_PACK",servicePack);
                    row.set("LANGUAGEID",Integer.valueOf(languageID));
                    if(existingDataObject != null && !existingDataObject.isEmpty())
                    {
                        existingDataObject.updateRow(row);
                        if(dataObject.isEmpty())
                        {
                            dataObject = existingDataObject;
                        }
                        else
                        {
                            dataObject.merge(existingDataObject);
                        }
                    }
                    else
                    {
                        dataObject.addRow(row);
                    }
                }
              }
            }  
                // Runs once after all keys are read, so every declined patch in this batch is also
                // recorded or time-stamped in DeletedAffPatchStatus in a single call.
                if(patchList!=null && patchList.size()>0 && tableName.equalsIgnoreCase("DeclinedAffPatchStatus")){
                    addOrUpdateDeletedAffPatchStatus(resourceID,patchList);
                }
                // The result can be empty, for example when tableRows has no keys; the caller
                // skips the update in that case.
                return dataObject;
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                
    }
    
    
    /**
     * delPatchScanDiffData()
     * this method is for deleting the missing value from the database
     * and the control will be call the appropriate methods based on 
     * the missing patches.
     *
     * @params patchData
     * @params resourceID
     * @throws Exception
     */
    public void delPatchScanDiffData(JSONObject patchData, Long resourceID) throws Exception
    {
        String sourceMethod = "delPatchScanDiffData";
        try{
           for(Iterator keys = patchData.keys(); keys.hasNext();)
           {
             String tableName = (String)keys.next();
            if(patchData.get(tableName) instanceof JSONObject)
            {
                JSONObject tableRows = patchData.getJSONObject(tableName);
                deleteRowsForJSON(tableRows,tableName,resourceID);
            }
           }
        }catch(Exception e)
        {
            SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception while deleting the Data obtained from Patch Scan Diff JSON. ",e);
            e.printStackTrace();
            throw e;
        }
        
    }
    /**
     * deleteRowsForJSON()
     * this method is for deleting the obtained values from the tabel
     * which is going to execute from the delPatchScanDiffData().
     *
     * @params tableRows
     * @params tableName
     * @params resourceID
     * @throws Exception
     */
    public void deleteRowsForJSON(JSONObject tableRows,String tableName,Long resourceID) throws Exception
    {
        String sourceMethod = "deleteRowsForJSON";
        try{
        if(!(tableName.equals("AffectedPatchStatus") || tableName.equals("DeclinedAffPatchStatus")
                || tableName.equals("ResourceToMSSoftware") || tableName.equals("PatchMgmtOSInfo"))){
            queueLogger.log(Level.WARNING, "deleteRowsForJSON : Ignoring unsupported table in Patch Scan Diff JSON : " + tableName);
            return;
        }
        Iterator keys = tableRows.keys();
        List patchList = new ArrayList();
        // The JSON keys become a list of ID strings, which is converted to numbers for the IN
        // criterion below.
        patchList =  IteratorUtils.toList(keys);
        Criteria criteria = new Criteria(Column.getColumn(tableName, "RESOURCE_ID"),resourceID,QueryConstants.EQUAL);

        // For PatchMgmtOSInfo no key criterion is added, so every OS row of the resource is
        // deleted whatever keys were sent. ResourceToMSSoftware narrows the delete by PRODUCTID
        // instead.
        if(!(tableName.equals("AffectedPatchStatus") || tableName.equals("DeclinedAffPatchStatus"))){
            if(tableName.equals("ResourceToMSSoftware")){
                Criteria prodCrit = new  Criteria(Column.getColumn("ResourceToMSSoftware","PRODUCTID"),
                                convertStringToIntegerArray((String[]) patchList.toArray(new String[patchList.size()])),QueryConstants.IN);
              criteria = criteria.and(prodCrit);
            }
        }
        else{
            // Removed affected patches are recorded in DeletedAffPatchStatus before they are
            // deleted; removed declined patches are not recorded here.
            if(tableName.equals("AffectedPatchStatus")){
                addOrUpdateDeletedAffPatchStatus(resourceID,patchList);
            }
          // For example, keys {"101":…, "102":…} give PATCH_ID IN (101, 102), combined with the
          // resource criterion.
          Criteria patchCrit = new  Criteria(Column.getColumn(tableName, "PATCH_ID"),
                                convertStringToLongArray((String[]) patchList.toArray(new String[patchList.size()])),QueryConstants.IN);
          criteria = criteria.and(patchCrit);
        }  
        DataAccess.delete(tableName,criteria);
        }catch(Exception e)
        {
            SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception while deleting the Data obtained from Patch Scan Diff JSON. ",e);
            e.printStackTrace();
            throw e;
        }
    }
     /**
      * Records, for each patch ID, that the patch was deleted or declined on the resource,
      * stamping every row with the same current time. One query loads all existing rows for the
      * resource and patches; each patch is then matched in memory and either re-stamped or added.
      * Failures are logged and swallowed, so the delete or add that called this method continues.
      */
     public void addOrUpdateDeletedAffPatchStatus(Long resourceID, List patchList) {
        
        try {
            Long[] patchesList = convertStringToLongArray((String[]) patchList.toArray(new String[patchList.size()]));
            if (patchesList != null) {
                Long currentTime = System.currentTimeMillis();
                DataObject dataObject = new WritableDataObject();            
                Criteria resCriteria = new Criteria(Column.getColumn("DeletedAffPatchStatus", "RESOURCE_ID"),
                                resourceID,QueryConstants.EQUAL);
                Criteria patchCriteria = new Criteria(Column.getColumn("DeletedAffPatchStatus", "PATCH_ID"),
                                patchesList,QueryConstants.IN);
                dataObject = DataAccess.get("DeletedAffPatchStatus",resCriteria.and(patchCriteria));
                for (int i = 0; i < patchesList.length; i++) {
                    Long patchID = patchesList[i];
                    Criteria resCrit = new Criteria(Column.getColumn("DeletedAffPatchStatus", "RESOURCE_ID"),
                                    resourceID, QueryConstants.EQUAL);
                    Criteria patchCrit = new Criteria(Column.getColumn("DeletedAffPatchStatus", "PATCH_ID"),
                                    patchID, QueryConstants.EQUAL);
                    Criteria criteria = resCrit.and(patchCrit);
                    // Matches against the DataObject already loaded, not the database, so only the
                    // single query above is issued.
                    Row existingRow = dataObject.getRow("DeletedAffPatchStatus", criteria);
                    if(existingRow!=null){
                        existingRow.set("UPDATED_TIME", currentTime);
                        dataObject.updateRow(existingRow);
                    }
                    
                    else{
                        Row row = new Row("DeletedAffPatchStatus");
                        row.set("PATCH_ID", patchID);
                        row.set("RESOURCE_ID", resourceID);
                        row.set("UPDATED_TIME", currentTime);
                        dataObject.addRow(row);
                    }
                    
                }
                if(dataObject!=null && !dataObject.isEmpty()){
                    DataAccess.update(dataObject);
                }
                
            }   
        } catch (Exception e) {
            SyMLogger.error(queueLogger, sourceClass, "addOrUpdateDeletedAffPatchStatus", "Exception while adding the Data to deletedaffpatchstatus table. ", e);
            e.printStackTrace();
        }
    }
    /**
     * convertStringToLongArray()
     * this method is for converting the list which is obtained from 
     * the Patch Scan Diff JSON data.
     *
     * @params numbers
     * @throws Exception
     */
    public Long[] convertStringToLongArray(String[] numbers) throws Exception 
    {
        String sourceMethod = "convertStringToLongArray";
        try {
            Long[] result = new Long[numbers.length];
            for (int i = 0; i < numbers.length; i++) {
                result[i] = Long.parseLong(numbers[i]);
            }
            return result;
        }catch(Exception e)
        {
            SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception while converting the list obtained from to be deleted Patch Scan Diff JSON. ",e);
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * convertStringToIntegerArray()
     * this method is for converting the list which is obtained from 
     * the Patch Scan Diff JSON data.
     *
     * @params numbers
     * @throws Exception
     */
    public Integer[] convertStringToIntegerArray(String[] numbers) throws Exception 
    {
        String sourceMethod = "convertStringToIntegerArray";
        try {
            Integer[] result = new Integer[numbers.length];
            for (int i = 0; i < numbers.length; i++) {
            result[i] = Integer.parseInt(numbers[i]);
            }
            return result;
        }catch(Exception e)
        {
            SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception while converting the list obtained from to be deleted Patch Scan Diff JSON. ",e);
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * isFullScanRequired()
     * this method is for checking the scan is required in the full manner
     * or in differential manner.
     *
     * @params agentData
     * @params resourceID
     * @throws Exception
     */
    public boolean isFullScanRequired(JSONObject agentData,Long resourceID) throws Exception
    {
        String sourceMethod = "isFullScanRequired";
        boolean isFullScanRequired = true;
        // Only ever logged; when no row exists it shows up in the mismatch line instead of a real
        // server time.
        Long scanTimeServer = -11L;//any random value
        try{
        Long prevScanTime = Long.valueOf(agentData.getString("prevScanTime"));
        Criteria criteria = new Criteria(new Column("PatchClientScanStatus", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
        DataObject dataObject =  DataAccess.get("PatchClientScanStatus", criteria);
        if(dataObject != null && !dataObject.isEmpty())

        {
            Row scanRow = dataObject.getFirstRow("PatchClientScanStatus");
            scanTimeServer = (Long) scanRow.get("LAST_SCAN_TIME_AGENT");
            queueLogger.log(Level.INFO, "isFullScanRequired : Time in server : "+scanTimeServer);
    	    // Comparing longValue() avoids comparing Long objects by reference.
    	    if(scanTimeServer.longValue() == prevScanTime.longValue()){
    	            isFullScanRequired = false;
                }
        }
        else
        {
            queueLogger.log(Level.INFO, "isFullScanRequired : Time in server is empty");
        }
        queueLogger.log(Level.INFO, "isFullScanRequired : Time posted by agent :"+prevScanTime);
        if(isFullScanRequired){
            // Resource details are looked up only on a mismatch, to build the tab-separated
            // scan-log line with customer, name, domain and both times.
            HashMap res = SoMUtil.getInstance().getResourceHashMap(resourceID);
            scanlogger.log(Level.INFO, res.get("CUSTOMER_ID")+"\t"+res.get("NAME")+"\t"+res.get("DOMAIN_NETBIOS_NAME")+"\t"+"[agent:"+prevScanTime +"|server:"+scanTimeServer+ "]"+ "+"+" TimeMismatch FullScan initiated");
        }
        return isFullScanRequired;
        }catch(Exception e)
        {
            SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception while checking if isFullScanRequired. ",e);
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * Queues an immediate scan task for one resource, run as the system user. It builds the task
     * properties, creates the TaskDetails record through TaskUtil, copies the generated TASK_ID
     * back into the properties and executes the task. A null resource gives an empty device list
     * with COUNTER 0 that is still submitted. Errors are logged and swallowed, so callers in
     * failure paths are never interrupted.
     */
    public static void initiateOnDemandScan(Long resourceID) {
        String sourceMethod = "initiateOnDemandScan";
        ArrayList deviceList = new ArrayList();
        try {

                if (resourceID != null) {
                    deviceList.add(resourceID);
                }
                queueLogger.log(Level.INFO, "Patch Management : going to initiate scan for clients " + deviceList);
                Properties properties = new Properties();
                properties.put("devices", deviceList);
                properties.put("COUNTER", new Integer(deviceList.size()));
                properties.put("operationType", new Integer(4));
                properties.put("isAgentInstall", false);
                properties.put("userName", "DC-SYSTEM-USER");
                properties.put("SCAN_TYPE", "1");
                properties.put("WAIT_SCAN_TIMEOUT","false");
                Long loginID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                properties.put("techId", loginID);
                DataObject taskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(properties);
                Row taskRow = taskDetailsDO.getRow("TaskDetails");
                Long taskID = (Long) taskRow.get("TASK_ID");

                // executeNow receives the ID of the task record created just above, so the record
                // must exist before execution.
                properties.put("taskId", taskID);
                DCTaskExecutor taskScheduler = new DCTaskExecutor();
                taskScheduler.executeNow(properties);
                queueLogger.log(Level.INFO, "Patch Management : Patch Data Fetching for"
                                + deviceList + " successfully initiated!!!");
        } catch (Exception ex) {
            SyMLogger.error(queueLogger, sourceClass, sourceMethod, "Exception during initiating on demand scan : "
                            + deviceList, ex);
            ex.printStackTrace();
        }
    }
    
    /**
     * Stores the two flags and the change time in seconds (5000 ms gives "5"), then regenerates
     * the settings XML so the published file matches the table. Errors are only printed.
     */
    public static void updateDiffSettings(String enableDiff, String enableOneTimeFull){
        try{
            addOrUpdatePatchDBDetails("ENABLE_DIFF_SCAN", enableDiff);
            addOrUpdatePatchDBDetails("ENABLE_ONE_TIME_FULL_SCAN", enableOneTimeFull);
            addOrUpdatePatchDBDetails("FULL_SCAN_UPDATED_TIME", Long.toString(System.currentTimeMillis()/1000));
            generateDiffScanSettingsXML();
                    
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Upserts one PatchDBDetails parameter by PARAM_NAME: a new row is added when none exists;
     * otherwise the value of the first matching row is replaced. Errors are printed and not
     * rethrown.
     */
    public static void addOrUpdatePatchDBDetails(String paramName, String paramValue){
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchDBDetails"));
            selectQuery.addSelectColumn(Column.getColumn("PatchDBDetails", "*"));
            Criteria criteria = new Criteria(Column.getColumn("PatchDBDetails", "PARAM_NAME"), paramName, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null) {
                if (dataObject.isEmpty()) {
                    Row row = new Row("PatchDBDetails");
                    row.set("PARAM_NAME", paramName);
                    row.set("PARAM_VALUE", paramValue);
                    dataObject.addRow(row);
                } else {
                    Row row = dataObject.getFirstRow("PatchDBDetails");
                    row.set("PARAM_VALUE", paramValue);
                    dataObject.updateRow(row);
                }
                // Always true here, because a row was just added or modified.
                if (!dataObject.isEmpty()) {
                    DataAccess.update(dataObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
    
    /**
     * Reads the three diff-scan parameters and writes them as patch-diff-scan-settings.xml under
     * client-data/patch-resources. The same file is registered as two global metadata entries,
     * differing in the last argument (1 and 2), and the metadata is regenerated after each
     * registration. When none of the parameters exist, no file is written.
     */
    public static void generateDiffScanSettingsXML() {
        try {
            SelectQuery query = new SelectQueryImpl(new Table("PatchDBDetails"));
            Criteria criteria = new Criteria(Column.getColumn("PatchDBDetails", "PARAM_NAME"), new String[]{"ENABLE_DIFF_SCAN","ENABLE_ONE_TIME_FULL_SCAN","FULL_SCAN_UPDATED_TIME"}, QueryConstants.IN);
            query.setCriteria(criteria);
            query.addSelectColumn(new Column("PatchDBDetails", "PARAM_ID"));
            query.addSelectColumn(new Column("PatchDBDetails", "PARAM_NAME"));
            query.addSelectColumn(new Column("PatchDBDetails", "PARAM_VALUE"));
            DataObject dobj = SyMUtil.getPersistence().get(query);
            if (!dobj.isEmpty()) {
                String filePath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "client-data" + File.separator + "patch-resources" + File.separator + "patch-diff-scan-settings.xml";
                DCMetaDataUtil.getInstance().generateXML(dobj, filePath, "patch-diff-scan-settings");
                DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData("patch-diff-scan-settings", 0, "patch-diff-scan-settings.xml", "client-data/patch-resources", 10, 1);
                DCMetaDataUtil.getInstance().generateGlobalMetaData();
                DCMetaDataUtil.getInstance().addOrUpdateGlobalMetaData("patch-diff-scan-settings-mac", 0, "patch-diff-scan-settings.xml", "client-data/patch-resources", 10, 2);
                DCMetaDataUtil.getInstance().generateGlobalMetaData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
     /**
      * Asks the report handler for a summary limited to the given resources of one customer. The
      * list is copied to a Long array, so it must hold only Long values. Errors are logged and not
      * rethrown, which keeps scan processing independent of summary failures.
      */
     public void summaryGenerationForResource(ArrayList resourceList, Long customerID) throws Exception {
        try {
            Properties propds = new Properties();
            Properties summaryProp = new Properties();
            summaryProp.put("customerId", customerID);
            summaryProp.put("IS_ONLY_RESOURCE_SUMMARY", "true");
            summaryProp.put("resourceList", resourceList.toArray(new Long[resourceList.size()]));
            logger.log(Level.INFO,"Generating patch summary after resource scan");
            prh.patchScanSummaryGen(summaryProp);
        } catch (Exception e) {
           logger.log(Level.WARNING,"Exception while generating summary for the resource:"+resourceList+" Details: {0}",e);
           e.printStackTrace();
        }
    }
     
    /**
     * Splits str with delim, which split treats as a regular expression, and returns the pieces as
     * Strings; for example "1,2,3" with "," gives ["1","2","3"]. On error, whatever was added so
     * far is returned.
     */
    public ArrayList convertAsLongArrayList(String str, String delim) {
        ArrayList list = new ArrayList();
        try {
            Object[] strList = str.split(delim);
            for(Object str1:strList) {
                list.add(str1);
            }
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
        return list;
    }
    
    /**
     * A lastSyncTime of -1 means a full summary. Any other value limits the work to superseded,
     * no-configuration and deleted patches. The three lists are concatenated without removing
     * duplicates, so two superseded patches, one no-configuration patch and no deleted ones give
     * three IDs. Their technician and customer rows are then rebuilt for every customer. Errors
     * are logged and swallowed.
     */
    public void generateSummaryAfterDBSync(Long lastSyncTime) {
        try {
            if(lastSyncTime != -1L) {
                //Patch list
                Long[] patchList = getSupercededPatchList(lastSyncTime);
                //No configuration patches
                Long[] noConfigPatchList = getNoConfigPatchList(lastSyncTime);
                //Deleted patches
                Long[] deletedPatches = getDeletedPatches(lastSyncTime);
                ArrayList patchesList = new ArrayList();
                if (patchList!=null){
                    for(Long patchlist:patchList) {
                        patchesList.add(patchlist);
                    }
                }
                if (noConfigPatchList!=null){
                    for (Long patchlist:noConfigPatchList) {
                        patchesList.add(patchlist);
                    }
                }
                if (deletedPatches!=null){
                    for(Long patchlist:deletedPatches) {
                        patchesList.add(patchlist);
                    }
                }
                // toArray never returns null, so only the length test below decides whether any
                // work is done.
                patchList = (Long[]) patchesList.toArray(new Long[patchesList.size()]);
                logger.log(Level.INFO,"Going to generate summary after DB sync ");
                if (patchList != null && (patchList.length>0)) {
                    logger.log(Level.INFO,"Going to generate summary after DB sync for the suprceded patches size: "+patchList.length +" and list: "+patchList);
                    Long[] custArray = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
                    updateTechSummaryForSupersededPatches(patchList, custArray);
                }
            }
            else {
                // After the full summary runs, the IS_FULL_SUMMARY_REQUIRED flag is cleared, so
                // updateFullSummaryIfRequired does not repeat it.
                logger.log(Level.INFO,"Going to generate full summary after DB sync");
                PatchReportHandler reportHandler = new PatchReportHandler();
                Properties prop = new Properties();
                prop.put("userName","DC-SYSTEM-USER");
                prop.put("IS_FULL_SUMMARY","true");
                reportHandler.updatePatchStatus(prop);
                updatePatchReportDetails("IS_FULL_SUMMARY_REQUIRED", "false");
            }
        }
        catch(Exception e) {
        	logger.log(Level.WARNING,"Problem while generating summary after DB sync", e.getMessage());
        	e.printStackTrace();
        }
    }
    
    /**
     * Returns the distinct IDs of patches whose PatchDetails.UPDATED is later than lastSyncTime
     * and that are marked ISSUPERCEDED = 1 in Patch. Returns null, not an empty array, when none
     * match or the query fails.
     */
    public Long[] getSupercededPatchList(Long lastSyncTime) {
        Long[] patchList = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchDetails"));
            Column patchCol = Column.getColumn("PatchDetails", "PATCHID");
            selectQuery.setDistinct(true);
            Criteria criteria = new Criteria(Column.getColumn("PatchDetails", "UPDATED"), lastSyncTime, QueryConstants.GREATER_THAN);
            Criteria joinCrit1 = new Criteria(Column.getColumn("PatchDetails", "PATCHID"), Column.getColumn("Patch", "PATCHID"), QueryConstants.EQUAL);
            Criteria joinCrit2 = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), Integer.valueOf(1), QueryConstants.EQUAL);
            joinCrit1 = joinCrit1.and(joinCrit2);
            Join join = new Join("PatchDetails", "Patch", joinCrit1, Join.INNER_JOIN);
            selectQuery.addJoin(join);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(patchCol);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                patchList = PatchUtil.getInstance().getLongArrayFromDO(dataObject, "PatchDetails", "PATCHID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return patchList;
    }
    
    /**
     * Same as getSupercededPatchList, but filters through PMPatchType with STATUS = 1; returns
     * null when none match or on failure.
     */
    public Long[] getNoConfigPatchList(Long lastSyncTime) {
        Long[] patchList = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchDetails"));
            Column patchCol = Column.getColumn("PatchDetails", "PATCHID");
            selectQuery.setDistinct(true);
            Criteria criteria = new Criteria(Column.getColumn("PatchDetails", "UPDATED"), lastSyncTime, QueryConstants.GREATER_THAN);
            Criteria joinCrit1 = new Criteria(Column.getColumn("PatchDetails", "PATCHID"),Column.getColumn("PMPatchType", "PATCHID"), QueryConstants.EQUAL);
            Criteria joinCrit2 = new Criteria(Column.getColumn("PMPatchType", "STATUS"),Integer.valueOf(1), QueryConstants.EQUAL);
            joinCrit1 = joinCrit1.and(joinCrit2);
            Join join = new Join("PatchDetails", "PMPatchType", joinCrit1, Join.INNER_JOIN);
            selectQuery.addJoin(join);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(patchCol);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                patchList = PatchUtil.getInstance().getLongArrayFromDO(dataObject, "PatchDetails", "PATCHID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return patchList;
    }
    
    /**
     * Returns the distinct patch IDs in CustAffPatchStatus, or null when there are none or the
     * query fails.
     */
    public Long[] getDeletedPatches(Long lastSyncTime) {
        Long[] patchList = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustAffPatchStatus"));
            Column patchCol = Column.getColumn("CustAffPatchStatus", "PATCH_ID");
            selectQuery.setDistinct(true);
            // The left join with a null Patch.PATCHID criterion finds customer patch rows
            // that no longer have a Patch entry.
            Criteria criteria = new Criteria(Column.getColumn("Patch", "PATCHID"), null, QueryConstants.EQUAL);
            Criteria joinCrit1 = new Criteria(Column.getColumn("CustAffPatchStatus", "PATCH_ID"),Column.getColumn("Patch", "PATCHID"), QueryConstants.EQUAL);
            Join join = new Join("CustAffPatchStatus", "Patch", joinCrit1, Join.LEFT_JOIN);
            selectQuery.addJoin(join);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(patchCol);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                patchList = PatchUtil.getInstance().getLongArrayFromDO(dataObject, "CustAffPatchStatus", "PATCH_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return patchList;
    }
    
    /**
     * Collects TECH_ID from each row, skipping null rows, and removes duplicates while keeping
     * first-seen order; for example rows with 4, 2, 4 give [4, 2].
     */
    public ArrayList getTechListFromItr(Iterator itr) {
        ArrayList techList = new ArrayList();
        try
        {
            while (itr.hasNext())
            {
                Row row = (Row)itr.next();
                if(row != null)
                {
                    techList.add((Long)row.get("TECH_ID"));
                }
            }
          if (techList!=null && !techList.isEmpty()){
                techList = removeDuplicatesInArrayList(techList);
            }   
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return techList;
    }
    
    /**
     * Rebuilds summaries for the given patches. TechAffPatchStatus rows for these patches are read
     * before anything is deleted, so the affected technicians are still known afterwards. All rows
     * for the patches are then removed from the customer and technician status and system-count
     * tables. When any technician had rows, reports are rebuilt for those technicians across every
     * customer ID read from the database.
     */
    public void updateTechSummaryForSupersededPatches(Long[] patchList, Long[] customerIDs) {
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("TechAffPatchStatus"));
            Criteria crit = new Criteria(Column.getColumn("TechAffPatchStatus", "PATCH_ID"),
                            (Object[])patchList, QueryConstants.IN);
            sq.addSelectColumn(Column.getColumn("TechAffPatchStatus", "*"));
            sq.setCriteria(crit);
            DataObject techDataObject = SyMUtil.getPersistence().get(sq);
            String selectQueryStr = RelationalAPI.getInstance().getSelectSQL(sq);
            Criteria delCriteria1 = new Criteria(Column.getColumn("CustAffPatchStatus", "PATCH_ID"), (Object[])patchList,
                            QueryConstants.IN);
            Criteria delCriteria2 = new Criteria(Column.getColumn("TechAffPatchStatus", "PATCH_ID"), (Object[])patchList,
                            QueryConstants.IN);
            Criteria delCriteria3 = new Criteria(Column.getColumn("CustAffSystemCount", "PATCH_ID"), (Object[])patchList,
                            QueryConstants.IN);
            Criteria delCriteria4 = new Criteria(Column.getColumn("TechAffSystemCount", "PATCH_ID"), (Object[])patchList,
                            QueryConstants.IN);
            DataAccess.delete(delCriteria1);
            DataAccess.delete(delCriteria2);
            DataAccess.delete(delCriteria3);
            DataAccess.delete(delCriteria4);
            if (!techDataObject.isEmpty()) {
                Iterator itr = techDataObject.getRows("TechAffPatchStatus");
                ArrayList allTechList = getTechListFromItr(itr);
                Long[] custArray = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
                updateTechReportsForTechList(allTechList,custArray);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns true when the three health flags in properties differ from the stored
     * AdvSysHealthSettings values; with no stored row, every stored flag counts as false. When the
     * flags match and third-party inclusion is on, the requested TP_LIST is compared with the
     * stored application IDs. The stored IDs are sorted, while the request list is used in the
     * order given. An empty request list or empty stored list gives false. Any exception,
     * including a missing flag property, also leaves the result false.
     */
    public boolean isFullSummaryRequiredAfterHeathSettings(Properties properties, Long custID) {
        boolean isRequired = false;
        try {
            DataObject advSettingsDO = PatchUtil.getInstance().getHealthAdvDO(custID);
            Boolean is_excl_tp = (Boolean) properties.get("TPEXCLUDE");
            Boolean is_incl_tp = (Boolean) properties.get("TPINCLUDE");
            Boolean is_incl_app = (Boolean) properties.get("CONSIDERAPPROVED");
            Boolean is_excl_tp_db = false;
            Boolean is_incl_tp_db = false;
            Boolean is_incl_app_db = false;
            if (advSettingsDO != null && !advSettingsDO.isEmpty()) {
                Row row = advSettingsDO.getFirstRow("AdvSysHealthSettings");
                if (row != null) {
                    is_excl_tp_db = (Boolean) row.get("IS_EXCLUDE_TP");
                    is_incl_tp_db = (Boolean) row.get("IS_INCLUDE_TP_CONFIGURED");
                    is_incl_app_db = (Boolean) row.get("IS_INCL_ONLY_APPROVED_PATCH");
                }
            }
            if (!(is_excl_tp.equals(is_excl_tp_db) && is_incl_tp.equals(is_incl_tp_db) && is_incl_app.equals(is_incl_app_db))) {
                isRequired = true;
            }
            else if (is_incl_tp) {
                    String[] TPList = (String[])properties.get("TP_LIST");
                    Long[] TP_List = null;
                    if (TPList != null && TPList.length > 0) {
                            TP_List = convertStringToLongArray(TPList);
                            Long[] TP_List_DB = null;
                            List appList = new ArrayList();
                            DataObject inclAppDO = PatchUtil.getInstance().getInclTPAppDO(custID);
                            if (inclAppDO != null && !inclAppDO.isEmpty()) {
                                    Iterator itr = inclAppDO.getRows("IncludedTPAppForHealthCalc");
                                    while (itr.hasNext()) {
                                            Row appRow = (Row) itr.next();
                                            appList.add((Long) appRow.get("APPLICATION_ID"));
                                    }
                            }
                            if (appList != null && appList.size() > 0) {
                                    TP_List_DB = (Long[]) appList.toArray(new Long[appList.size()]);
                                    Arrays.sort(TP_List_DB);
                                    // Arrays.equals compares element by element, so [3, 5] against
                                    // stored [3, 5] matches, while any difference in length or
                                    // value returns true.
                                    if (!Arrays.equals(TP_List, TP_List_DB)) {
                                            isRequired = true;
                                    }
                            }
                    }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return isRequired;
    }
    
    public void updateTechSummaryForNewPatches(Long[] patchList, Long[] customerIDs) {
        try {
            SyMLogger.info(logger, sourceClass, "generateCustomersSummary",
                        "Updated AffectedPatchStatus(Tech/cust) Table");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
     
    /**
     * In MSP mode every customer's reports are rebuilt and then copied to the users mapped to each
     * customer. Otherwise technicians whose computer scope is limited get their own reports, and
     * the rest receive a copy of the default customer's summary. For example, techs [1, 2, 3] with
     * limited [2] update reports for [2], then copy the default summary to [1, 3]. The caller's
     * techList is modified by removeAll.
     */
    public void updateTechReportsForTechList(ArrayList techList, Long[] custIDs) {
        try {
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isMSP) {
                crh.updatePatchReports(null, custIDs);
                 /*Update the summary for Customer Mapped Technicains(Admin role)
                  **/
                updateSummaryForCustomerMappedTechnician(custIDs);
            }
            else {
                int techsSize = techList.size();
                if (techsSize > 0) {
                    ArrayList limitedScopeTechs = PatchUtil.getInstance().getLimitedCompsManagedTechs(techList);
                    int limitedTechSize = limitedScopeTechs.size();
                    if (limitedTechSize > 0) {
                        crh.updatePatchReports((Long[]) limitedScopeTechs.
                                        toArray(new Long[limitedScopeTechs.size()]), custIDs);
                    }
                    // This branch runs only when some technicians are not limited-scope; the
                    // customer-wide update uses a null technician list before the copy.
                    if (techsSize > limitedTechSize) {
                        techList.removeAll(limitedScopeTechs);
                        crh.updatePatchReports(null, custIDs);
                        copyDefaultCustToTechs(techList);
                    }
                }               
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Reads StaticCrawlerParams rows whose name starts with LAST_RELEASE_TIME and parses the first
     * value from its string form. It returns -1 when no row exists or on any error. The connection
     * and data set are closed in the finally block whether or not the query succeeded.
     */
    public Long getPrevSyncTime () {
    	Long prevSyncTime = -1L;
        ArrayList<Long> syncTimes = new ArrayList<Long>();
        Connection conn = null;
        DataSet ds = null;
        try {
        	SelectQuery sq = new SelectQueryImpl(Table.getTable("StaticCrawlerParams"));
            Column col = new Column("StaticCrawlerParams","PARAM_VALUE");
            sq.addSelectColumn(col);
                    Criteria criteria = new Criteria(Column.getColumn("StaticCrawlerParams","PARAM_NAME"),
                            new String("LAST_RELEASE_TIME"),QueryConstants.STARTS_WITH);
                    sq.setCriteria(criteria);
                    RelationalAPI relapi = RelationalAPI.getInstance();
                    conn = relapi.getConnection();
                    ds = RelationalAPI.getInstance().executeQuery(sq, conn);
                    if(ds!=null && ds.next()) {
                        syncTimes.add(Long.valueOf((String)ds.getValue(1)));
                    }
                    if (syncTimes!= null && !syncTimes.isEmpty())
                    prevSyncTime = Collections.min(syncTimes);
        } catch(Exception e) {
            e.printStackTrace();
        }
        finally {
    		try {
    			if(conn!=null){
	    		conn.close();
                        }
    			if(ds!=null){
    				ds.close();
    			}
    		}
    		catch(Exception e) {
    			SyMLogger.debug(logger, sourceClass, "getPrevSyncTime" ,"Could not close the connection!!"+e);
    		}
    	}
        return prevSyncTime;
    }
    
    /**
     * Returns the report's REPORT_GENERATED_ON when the severity-count row is missing, has no
     * LAST_UPDATED_TIME, or holds a different time; otherwise it returns null. For example, a
     * report at 500 with severity at 400 gives 500, and both at 500 give null. No report row, or
     * any error, also gives null.
     */
    public Long isSeverityCntSummaryGenRequired(Long techID, Long custID) {
        Long lastUpdatedTime = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TechnicianPatchReports"));
            Criteria joinCrit1 = new Criteria(Column.getColumn("TechnicianPatchReports", "TECH_ID"),
                            Column.getColumn("TechSeverityPatchCnt", "TECH_ID"), QueryConstants.EQUAL);
            Criteria joinCrit2 = new Criteria(Column.getColumn("TechnicianPatchReports", "CUSTOMER_ID"),
                            Column.getColumn("TechSeverityPatchCnt", "CUSTOMER_ID"), QueryConstants.EQUAL);
            Criteria joinCrit = joinCrit1.and(joinCrit2);
            Join join = new Join("TechnicianPatchReports", "TechSeverityPatchCnt", joinCrit, Join.LEFT_JOIN);
            selectQuery.addJoin(join);
            selectQuery.addSelectColumn(Column.getColumn("TechSeverityPatchCnt", "*"));
            selectQuery.addSelectColumn(Column.getColumn("TechnicianPatchReports", "*"));
            Criteria techCrit = new Criteria(Column.getColumn("TechnicianPatchReports", "TECH_ID"), techID,
                            QueryConstants.EQUAL);
            Criteria custCrit = new Criteria(Column.getColumn("TechnicianPatchReports", "CUSTOMER_ID"), custID,
                            QueryConstants.EQUAL);
            Criteria crit = techCrit.and(custCrit);
            selectQuery.setCriteria(crit);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            String selectQueryStr = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            if ((dataObject != null) && (!dataObject.isEmpty())) {
                Row reportRow = dataObject.getRow("TechnicianPatchReports");
                Row sevRow = dataObject.getRow("TechSeverityPatchCnt");
                if (reportRow != null) {
                    Long reportsLastUpdatedTime = (Long) reportRow.get("REPORT_GENERATED_ON");
                    if ((sevRow == null) || (sevRow.get("LAST_UPDATED_TIME") == null)
                                    || (!reportsLastUpdatedTime.equals((Long) sevRow.get("LAST_UPDATED_TIME")))) {
                        lastUpdatedTime = reportsLastUpdatedTime;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastUpdatedTime;
    }
    /**
     * Gives the listed users a copy of the default customer's summary, through
     * copySummaryCustomerToTech.
     */
    public void copyDefaultCustToTechs(ArrayList adminArray) {
        Long defaultCustID = CustomerInfoUtil.getInstance().getDefaultCustomer();
        SyMLogger.info(logger, sourceClass,
                "copying cust summary for all admin ", "copying to AdminArray "+adminArray);
        copySummaryCustomerToTech(adminArray, defaultCustID);
    }
    
    
    /**
     * Replaces the TechnicianPatchReports rows of the given technicians for this customer with
     * copies of the customer's CustomerPatchReports row. Old rows are removed first, so each
     * technician ends with exactly one copied row. Each copy takes every column except
     * PATCH_REPORT_ID and CUSTOMER_ID, and sets CUSTOMER_ID explicitly. Failures are logged at
     * info level with only the message.
     */
    public void copySummaryCustomerToTech(ArrayList techArray, Long customerID) {
        Persistence persistence = SyMUtil.getPersistence();
        try{            
           DataObject descObj = persistence.constructDataObject();
           Criteria deleteCriteria = new Criteria(Column.getColumn("TechnicianPatchReports","TECH_ID"),techArray.toArray(),QueryConstants.IN);
           deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn("TechnicianPatchReports","CUSTOMER_ID"),customerID,QueryConstants.EQUAL));
           crh.removeOldData("TechnicianPatchReports",deleteCriteria);
                      
           Criteria cri = new Criteria(Column.getColumn("CustomerPatchReports","CUSTOMER_ID"),customerID, QueryConstants.EQUAL);           
           DataObject dataObject = persistence.get("CustomerPatchReports",cri);
           
           logger.finest("technicianpatchreports table update");
           // Only the first customer row is copied, and the same source row is reused for every
           // technician.
           Row sourceRow = dataObject.getFirstRow("CustomerPatchReports");
           ArrayList exList = new ArrayList();
           exList.add("PATCH_REPORT_ID");
           exList.add("CUSTOMER_ID");
           for (int i=0;i<techArray.size();i++)
           {
               Object loginId = techArray.get(i);
               Row descRow = new Row("TechnicianPatchReports");
               descRow.set("CUSTOMER_ID", customerID);
               descRow.set("TECH_ID",loginId);
               descRow=DBUtil.copyRow(sourceRow, descRow, exList);
               descObj.addRow(descRow);
           }
           if(!descObj.isEmpty())
           {
               persistence.update(descObj);
               descObj = persistence.constructDataObject();
           }
       }
         catch (Exception e)
        {
            SyMLogger.info(logger, sourceClass, "updateSummaryGlobalSummary","Update is failed due to "+e.getMessage());                        
        }
    }
    
    /**
     * Copies each customer's summary to that customer's users in turn. An exception stops the
     * loop, so the remaining customers are skipped, and it is logged at info level.
     */
    public void updateSummaryForCustomerMappedTechnician(Long[] customerList) {
        try {
            int size = customerList.length;   
            for (int custListIdx = 0;custListIdx < size; custListIdx++) {
                    Long custId = customerList[custListIdx];
                    ArrayList adminArray = CustomerInfoUtil.getInstance().getUsersForCustomer(custId);
                    SyMLogger.info(logger, sourceClass,
                            "updateSummaryForCustomerMappedTechnician", "copy to AdminArray "+adminArray);
                    copySummaryCustomerToTech(adminArray,custId);
            } 
        }
        catch (Exception e)
        {
            SyMLogger.info(logger, sourceClass, "updateSummaryForCustomerMappedTechnician"," Exception "+e.getMessage());                        
        }
    }
    
    /**
     * Recomputes resource health for the customer, then rebuilds reports for the union of
     * PatchMgmt_Read and Report_Read users. The contains check keeps a user who holds both roles
     * from appearing twice.
     */
    public void generateSummaryAfterHealthSettings(Long custID) {
        try {
            PatchReportHandler patchReportHandler = new PatchReportHandler();
            patchReportHandler.updateResourceHealthStatus(custID, null);
            ArrayList techArray = DCCoreUserHandler.getLoginIDsForAAARoleName("PatchMgmt_Read");
            ArrayList reportTechArray = DCCoreUserHandler.getLoginIDsForAAARoleName("Report_Read");
            if(reportTechArray.size()>0){
                for (int rt = 0 ; rt< reportTechArray.size();rt++){
                Long reportReadTechId = (Long)reportTechArray.get(rt);
                if (!techArray.contains(reportReadTechId)){
                    techArray.add(reportReadTechId);
                }
            }
            }
            
            getInstance().updateTechReportsForTechList(techArray, new Long[]{custID});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Returns the stored LAST_TECH_SUMMARY_TASK_TIME, which is kept as a string, or -1 when it is
     * absent or unreadable.
     */
    public Long getLastTechSummaryTaskTime(){
        Long summaryTime = -1L;
        try{
            Criteria criteria = new Criteria(Column.getColumn("PatchReportDetails", "PARAM_NAME"),"LAST_TECH_SUMMARY_TASK_TIME",QueryConstants.EQUAL);
            DataObject dataObject = DataAccess.get("PatchReportDetails", criteria);
            if(dataObject!=null && !dataObject.isEmpty()){
                Row row = dataObject.getFirstRow("PatchReportDetails");
                if(row != null){
                    summaryTime = Long.valueOf((String)row.get("PARAM_VALUE"));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return summaryTime;
    }
    
     /**
      * Counts the ManagedComputer rows in the successful-scan DataObject for the customer, login
      * and summary time. A null or empty object, or a size of -1, gives 0.
      */
     public static Integer getSuccessfullyScannedComputersCount(Long customerID, Long loginID, Long summaryTime) {
           PatchUtil patchUtil = PatchUtil.getInstance();
           DataObject dobj = PatchUtil.getSucessFulScanDiffDO(customerID, loginID, summaryTime, Boolean.FALSE);
           Integer size = 0;
           if((dobj != null) && (!dobj.isEmpty()))
            {
                size = dobj.size("ManagedComputer");
                if(size != -1)
                {
                    size = size;
                } 
                else 
                {
                    size = 0;
                }
            }  
           return size;
       }
    
    
    /**
     * Upserts LAST_TECH_SUMMARY_TASK_TIME with the given string; a null or empty value leaves the
     * table unchanged. Errors are printed and not rethrown.
     */
    public void setLastTechSummaryTaskTime(String currentTime){
        try{
            if(currentTime != null && !currentTime.equals("")){
                Criteria criteria = new Criteria(Column.getColumn("PatchReportDetails", "PARAM_NAME"),"LAST_TECH_SUMMARY_TASK_TIME",QueryConstants.EQUAL);
                DataObject dataObject = DataAccess.get("PatchReportDetails", criteria);
                if(dataObject == null || dataObject.isEmpty()){
                    Row row = new Row("PatchReportDetails");
                    row.set("PARAM_NAME","LAST_TECH_SUMMARY_TASK_TIME");
                    row.set("PARAM_VALUE", currentTime);
                    dataObject.addRow(row);
                }else{
                    Row row = dataObject.getFirstRow("PatchReportDetails");
                    if(row != null){
                        row.set("PARAM_VALUE", currentTime);
                        dataObject.updateRow(row);  
                }
            }
                DataAccess.update(dataObject);
        }
       
        }catch(Exception e){
            e.printStackTrace();
    }                       
    }
    
    /**
     * Removes duplicates in place, keeping the first occurrence of each; for example [3, 1, 3, 2]
     * becomes [3, 1, 2]. The same list object is returned.
     */
    public ArrayList removeDuplicatesInArrayList(ArrayList listItems){
        try{
            Set dupeRemovedList = new LinkedHashSet(listItems);
            listItems.clear();
            listItems.addAll(dupeRemovedList);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return listItems;
    }
    
    /**
     * Refreshes one summary type for a technician and customer, but only when at least one
     * computer was scanned successfully since that type's last recorded time. Users without the
     * All_Managed_Computer role update their TechnicianPatchReports row. Other users update the
     * CustomerPatchReports row and then receive a copy of it. Any other summaryType value does
     * nothing. For example, type 11 with three computers scanned since the stored
     * PATCH_SUMMARY_TIME updates the affected-patch counts and stores the current time in that
     * column.
     */
    public void checkAndUpdateTechReports(Long techID, Long customerID, Integer summaryType) {
        try {
            int scanCount = 0;
            HashMap detailsMap = new HashMap();
            boolean isupdated = false;
            // Taken before any counts are computed and stored later as the new summary mark for
            // the chosen column.
            Long currentSummaryTime = System.currentTimeMillis();
            String timeColumn = "REPORT_GENERATED_ON";
            CustomerPatchReportHandler crh = new CustomerPatchReportHandler();          
            detailsMap.put("CUST_ID", new Long[]{customerID});
            DataObject patchReportDO = SyMUtil.getPersistence().constructDataObject();
            // The role decides both the table named in detailsMap and the key row the handler
            // updates, so this check must come before the summary-type branches.
            if(!DCCoreUserHandler.isUserInRole(techID, "All_Managed_Computer")){
                detailsMap.put("TABLE_NAME", "TechnicianPatchReports");
                detailsMap.put("TECH_ID", new Long[]{techID});   
                Row patchRepRow = new Row("TechnicianPatchReports");
                patchRepRow.set("TECH_ID", techID);
                patchRepRow.set("CUSTOMER_ID", customerID);
                patchReportDO.addRow(patchRepRow);
            }
            else{
                detailsMap.put("TABLE_NAME", "CustomerPatchReports");
                Row patchRepRow = new Row("CustomerPatchReports");  
                patchRepRow.set("CUSTOMER_ID", customerID);
                patchReportDO.addRow(patchRepRow);
            }
            // 13: health summary, 11: patch summary, 12: system summary
            if(summaryType==13){
                // The last time is always read from TechnicianPatchReports, even when the customer
                // table is the one being updated.
                Long summaryTime  = getLastSummaryGenrateTime(techID, customerID, "REPORT_GENERATED_ON");
                scanCount = getSuccessfullyScannedComputersCount(customerID,techID,summaryTime);
                if(scanCount>0){
                    crh.updateResourceHealthCount(patchReportDO, detailsMap);
                    crh.updateAffectedPatchCount(patchReportDO, detailsMap);
                    isupdated = true;
                }
            }else if(summaryType==11){
                Long summaryTime  = getLastSummaryGenrateTime(techID, customerID, "PATCH_SUMMARY_TIME");
                scanCount = getSuccessfullyScannedComputersCount(customerID,techID,summaryTime);
                if(scanCount>0){
                    crh.updateAffectedPatchCount(patchReportDO, detailsMap);
                    isupdated = true;
                }
                timeColumn = "PATCH_SUMMARY_TIME";
            }
            else if(summaryType==12){
                Long summaryTime  = getLastSummaryGenrateTime(techID, customerID, "SYSTEM_SUMMARY_TIME");
                scanCount = getSuccessfullyScannedComputersCount(customerID,techID,summaryTime);
                if(scanCount>0){
                    crh.updateResourceHealthCount(patchReportDO, detailsMap);
                    isupdated = true;
                }
                timeColumn = "SYSTEM_SUMMARY_TIME";
            }
            // Update last summary generated time in TechnicianPatchReports table.
            if(isupdated){
                if(DCCoreUserHandler.isUserInRole(techID, "All_Managed_Computer")){
                   ArrayList techList = new ArrayList();
                   techList.add(techID);
                   copySummaryCustomerToTech(techList,customerID);
                }
                updateTechSummaryTime(techID,customerID,timeColumn,currentSummaryTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads one time column from the technician's first TechnicianPatchReports row, limited to the
     * customer when customerId is not null. Returns -1 when no row exists or on error, and null
     * when the column itself is empty.
     */
    public Long getLastSummaryGenrateTime(Long loginID, Long customerId, String timeColumn){
        Long techSummaryTime = -1L;
        try{
            Criteria criteria = new Criteria(Column.getColumn("TechnicianPatchReports", "TECH_ID"),loginID,QueryConstants.EQUAL);
            if(customerId!=null){
                criteria = criteria.and(new Criteria(Column.getColumn("TechnicianPatchReports", "CUSTOMER_ID"),customerId,QueryConstants.EQUAL));
            }
            DataObject dObj = SyMUtil.getPersistence().get("TechnicianPatchReports",criteria);
            if(!dObj.isEmpty()){
                Row tempRow = dObj.getFirstRow("TechnicianPatchReports");
                techSummaryTime = (Long) tempRow.get(timeColumn);
            }            
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return techSummaryTime;
    }
    
    /**
     * Deletes DeletedAffPatchStatus rows stamped 30 days (2,592,000,000 ms) or more before the
     * last technician summary run. For example, a last run at 3,000,000,000 gives a cutoff of
     * 408,000,000, and rows at or below it are removed.
     */
    public void DeletedPatchStatusCleanup(){
        try{
            Long monthTime = 30*24*60*60*1000L;
            Long lastSummaryGeneratedTime = getInstance().getLastTechSummaryTaskTime();
            Long oldPatchesTime = lastSummaryGeneratedTime-monthTime;
            Criteria criteria = new Criteria(Column.getColumn("DeletedAffPatchStatus", "UPDATED_TIME"),oldPatchesTime,QueryConstants.LESS_EQUAL);
            DataAccess.delete(criteria);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    
    /**
     * Issues one UPDATE that sets only the named column on the technician's row for the customer;
     * when no such row exists, nothing changes. Errors are printed.
     */
    public void updateTechSummaryTime(Long techID, Long customerID, String timeColumn, Long summaryTime){
        try{
            UpdateQuery updateQuery = new UpdateQueryImpl("TechnicianPatchReports");
            Criteria  techCrit = new Criteria(Column.getColumn("TechnicianPatchReports","TECH_ID"),
                            techID, QueryConstants.EQUAL);
            Criteria  custCrit = new Criteria(Column.getColumn("TechnicianPatchReports","CUSTOMER_ID"),
                            customerID, QueryConstants.EQUAL);
            Criteria  criteria= techCrit.and(custCrit);
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn(timeColumn, summaryTime);
            SyMUtil.getPersistence().update(updateQuery);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * A pending full summary takes priority and clears its flag once done. Otherwise branch-office
     * summaries are built only while BOPatchReports is empty: for every customer in MSP mode, or
     * for every branch office otherwise. When neither condition holds, nothing runs.
     */
    public void updateFullSummaryIfRequired() {
        try {
            if (isFullSummaryRequired()) {
                PatchReportHandler reportHandler = new PatchReportHandler();
                Properties prop = new Properties();
                prop.put("userName","DC-SYSTEM-USER");
                prop.put("IS_FULL_SUMMARY","true");
                reportHandler.updatePatchStatus(prop);
                updatePatchReportDetails("IS_FULL_SUMMARY_REQUIRED", "false");
            }
            else if (isROSummaryRequired()){
                BOSummaryUtil boSummaryUtil = new BOSummaryUtil();
                Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                if(isMSP){
                    Long[] custArray = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
                    // A null customer array skips the branch-office summary entirely.
                    if(custArray!=null){
                        boSummaryUtil.addCustomersForBOSummary(custArray, null);
                        boSummaryUtil.updateBOPatchSummary();
                    }
                }
                else{
                    ArrayList<Long> boIDList = new ArrayList<Long>();
                    SelectQuery query = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
                    query.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
                    DataObject boDO = DataAccess.get(query);
                    if(boDO!=null && !boDO.isEmpty()){
                    Iterator iter = boDO.getRows("BranchOfficeDetails");
                    while(iter.hasNext()){
                        Row boRow = (Row)iter.next();
                        boIDList.add((Long)boRow.get("BRANCH_OFFICE_ID"));
                    }
                    boSummaryUtil.addBranchOfficeForBOSummary(boIDList.toArray(new Long[boIDList.size()]),null);
                    boSummaryUtil.updateBOPatchSummary();
                  }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Boolean.valueOf accepts "true" in any letter case; any other stored value, a missing row or
     * an error gives false.
     */
    public boolean isFullSummaryRequired() {
        boolean isRequired = false;
        try {
            Criteria criteria = new Criteria(Column.getColumn("PatchReportDetails", "PARAM_NAME"),"IS_FULL_SUMMARY_REQUIRED",QueryConstants.EQUAL);
            DataObject dataObject = DataAccess.get("PatchReportDetails", criteria);
            if(dataObject!=null && !dataObject.isEmpty()){
                Row row = dataObject.getFirstRow("PatchReportDetails");
                if(row != null){
                    isRequired = Boolean.valueOf((String)row.get("PARAM_VALUE"));
                }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRequired;
    }
    /**
     * True only when BOPatchReports has no rows at all, which marks branch-office summaries as
     * never built; a query error gives false.
     */
    public boolean isROSummaryRequired() {
        boolean isRequired = false;
        try {
            DataObject dataObject = DataAccess.get("BOPatchReports", (Criteria)null);
            if(dataObject==null || dataObject.isEmpty()){
               isRequired = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRequired;
    }
    
    /**
     * Replaces the parameter by deleting the first stored row with that name and inserting a new
     * one, rather than updating it in place. Errors are printed and not rethrown.
     */
    public void updatePatchReportDetails(String paramName, String paramValue) {
        try {
            Row row = new Row("PatchReportDetails");
            row.set("PARAM_NAME", paramName);
            DataObject dataObject = new WritableDataObject();
            DataObject existingDataObject = DataAccess.get("PatchReportDetails", row);
            row.set("PARAM_VALUE", paramValue);
            if(existingDataObject != null && !existingDataObject.isEmpty()){
                Row deleteRow = existingDataObject.getFirstRow("PatchReportDetails");
                DataAccess.delete("PatchReportDetails", deleteRow);
            }
            dataObject.addRow(row);
            DataAccess.update(dataObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
     /**
      * Returns AaaLogin USER_ID values of the users who manage any of the resources under the
      * given roles.
      */
     public List getUserIDsForResourceIDs(Long[] resourceIDs, List aaaRoleNameList){
        
        return getUsersForResourceIDs(resourceIDs, aaaRoleNameList,false);
    }
    
     /**
      * Returns LOGIN_ID values for the same user selection as getUserIDsForResourceIDs.
      */
     public List getLoginIDsForResourceIDs(Long[] resourceIDs, List aaaRoleNameList){
        
        return getUsersForResourceIDs(resourceIDs, aaaRoleNameList,true);
    }
    
    /**
     * Finds active users who hold any of the named roles and manage at least one of the given
     * resources, and returns USER_ID or LOGIN_ID depending on is_LoginID. Non-MSP mode matches
     * users mapped to a listed resource, or users with no UserResourceMapping row at all, which
     * the left join yields as a null RESOURCE_ID. MSP mode matches users mapped to a customer that
     * owns a listed resource. Query failures are logged and give an empty list.
     */
    public List getUsersForResourceIDs(Long[] resourceIDs, List aaaRoleNameList,Boolean is_LoginID){
        String selectedColumn = "USER_ID";
        if(is_LoginID){
            selectedColumn = "LOGIN_ID";
        }
        String[] aaaRoleNameListAsArray = (String[])aaaRoleNameList.toArray(new String[aaaRoleNameList.size()]);
        List resourceManagedUsers = new ArrayList();
        SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaLogin"));
        selectQuery.addJoin(new Join("AaaLogin", "AaaAccount", new String[] {"LOGIN_ID"}, new String[] {"LOGIN_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("AaaAccount", "AaaAuthorizedRole", new String[] {"ACCOUNT_ID"}, new String[] {"ACCOUNT_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[] {"ROLE_ID"}, new String[] {"ROLE_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(new Column("AaaLogin","LOGIN_ID"));
        selectQuery.addSelectColumn(new Column("AaaLogin","USER_ID"));
        Criteria criteriaForAAARole = new Criteria(new Column("AaaRole","NAME"), aaaRoleNameListAsArray, QueryConstants.IN);
        Criteria criteria = null;
        boolean isMSP = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().isMSP();
        if(!isMSP){
            selectQuery.addJoin(new Join("AaaLogin","UserResourceMapping", new String[] {"LOGIN_ID"}, new String[] {"LOGIN_ID"}, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(new Column("UserResourceMapping","LOGIN_ID"));
            selectQuery.addSelectColumn(new Column("UserResourceMapping","RESOURCE_ID"));
            Criteria criteriaForResourceID = new Criteria(new Column("UserResourceMapping","RESOURCE_ID"), resourceIDs, QueryConstants.IN);
            Criteria criteriaForAllManagedComputers = new Criteria(new Column("UserResourceMapping","RESOURCE_ID"),null, QueryConstants.EQUAL);
            criteria = criteriaForAAARole.and(criteriaForResourceID.or(criteriaForAllManagedComputers));
         }
        else{
            // The thread-local skip flag is set before the join that crosses from user-customer
            // mappings into Resource.
            CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            selectQuery.addJoin(new Join("AaaLogin","LoginUserCustomerMapping", new String[] {"USER_ID"}, new String[] {"DC_USER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("LoginUserCustomerMapping", "Resource", new String[] {"CUSTOMER_ID"}, new String[] {"CUSTOMER_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(new Column("LoginUserCustomerMapping","CUSTOMER_ID"));
            selectQuery.addSelectColumn(new Column("LoginUserCustomerMapping","DC_USER_ID"));
            selectQuery.addSelectColumn(new Column("Resource","RESOURCE_ID"));
            Criteria criteriaForResourceIDMSP = new Criteria(new Column("Resource","RESOURCE_ID"), resourceIDs, QueryConstants.IN);
            criteria = criteriaForAAARole.and(criteriaForResourceIDMSP);
        }
        selectQuery.setCriteria(criteria);
        
        // The active-users filter is applied to the finished query, after the role and resource
        // criteria are set.
        selectQuery = ApiFactoryProvider.getAuthUtilAccessAPI().getActiveUsersCriteria(selectQuery);
        try {
            DataObject managedUsersDO = SyMUtil.getPersistence().get(selectQuery);
            if (managedUsersDO != null) {
                Iterator managedUsersIterator = managedUsersDO.getRows("AaaLogin");
                while(managedUsersIterator.hasNext()){
                    Row managedUsersRow = (Row) managedUsersIterator.next();
                    resourceManagedUsers.add(managedUsersRow.get(selectedColumn));
                }
            }
        }
        catch(Exception exception) {
            logger.log(Level.SEVERE, "Error in get Users for Query", exception);
        }
        return resourceManagedUsers;
    }
}
