/*
 * Records distribution-server status reports for branch offices. Each report's properties name a
 * branch office and an error code, which either store a new DSErrors row with its patch, package,
 * service-pack and collection link rows and raise an alert, or clear the office's DSErrors rows
 * and then raise the alert. The branch office row and its optional DisServerDetails row are loaded
 * once and shared by the steps that follow. The DisServerDetails ERROR_CODE is compared with the
 * incoming code, so a repeated code stores no new error. Failures are logged, not thrown, by the
 * public entry point.
 */
package com.adventnet.sym.server.distributionserver;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Callers reach the single shared instance through getInstance, since the constructor is private.
 */
public class DSAlertHandler {
   
    Logger logger = Logger.getLogger("DSAgentStatusLogger");
  
    private static DSAlertHandler dsAlertHandler=null;
    
    private DSAlertHandler() {
    }
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DSAlertHandler getInstance(){
        if(dsAlertHandler == null){
            dsAlertHandler=new DSAlertHandler();
        }
        return dsAlertHandler;
    }
   
    
    /**
     * Handles one status report. BRANCH_OFFICE_ID and ERROR_CODE are read from the properties, and
     * the branch office row with its optional DisServerDetails row is loaded for both branches
     * below. Any exception is logged together with the properties and is not rethrown.
     */
    public void updateDSErrorHandlingDetails(Properties statusProps, long postTime) {
        try {
            String boID = statusProps.getProperty("BRANCH_OFFICE_ID");
            String errorCode = statusProps.getProperty("ERROR_CODE");
            logger.log(Level.WARNING, "updateDSErrorHandlingDetails() statusProps : {0} ", statusProps);
            Criteria boCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), boID, QueryConstants.EQUAL);            
            DataObject dataObject = getBODataObject(boCriteria);
            // A non-null code other than DS_SYNC_STATUS counts as an error to be stored and
            // alerted; the comparison is against the constant's string form, ignoring case.
            if (errorCode != null && (!errorCode.equalsIgnoreCase(""+AlertConstants.DS_SYNC_STATUS))) {
                addOrUpdateErrorHandlingRow(dataObject, statusProps, postTime);
                addDSErrorAlerts(dataObject, statusProps);
            }
            else {
                // Copied into SYNC_STATUS, when present, before deletion; every DSErrors row matching
                // the branch office is removed, whatever its code.
                if (errorCode != null) {
                    statusProps.setProperty("SYNC_STATUS", errorCode);
                }
                Criteria dsErrCriteria = new Criteria(Column.getColumn("DSErrors", "BRANCH_OFFICE_ID"), boID, QueryConstants.EQUAL);
                SyMUtil.getPersistence().delete(dsErrCriteria);
                // The alert step reads the same properties, so for the sync-status code it skips
                // the alert when DisServerDetails already holds that code.
                addDSErrorAlerts(dataObject, statusProps);
            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while updating config status with Props: " + statusProps, ex);
        }
    }
    
    /**
     * Raises an alert for the report's ERROR_CODE and links it to the branch office through a new
     * DSAlert row; nothing happens when the branch office row is absent.
     */
    private void addDSErrorAlerts (DataObject dataObject, Properties statusProps) throws Exception
    {
        String errorCode=statusProps.getProperty("ERROR_CODE");
        Row boRow=dataObject.getRow("BranchOfficeDetails");
        if (boRow==null) {
            return;
        }
        // For the sync-status, replication-failed and unable-to-start codes, the alert is skipped
        // when DisServerDetails already records the same code, so repeats raise one alert; any
        // other code alerts on every report.
        if (errorCode!=null && (errorCode.equalsIgnoreCase(""+AlertConstants.DS_SYNC_STATUS) || errorCode.equalsIgnoreCase(""+AlertConstants.DS_REP_FAILED) || errorCode.equalsIgnoreCase(""+AlertConstants.DS_UNABLE_START))) {
            Row disRow=dataObject.getRow("DisServerDetails");
            if (disRow !=null) {
                // Concatenating with an empty string turns a null column into the text "null", so
                // this value is never null and the null check below always passes.
                String oldErrorCode=""+disRow.get("ERROR_CODE");
                if (oldErrorCode!=null && oldErrorCode.equalsIgnoreCase(errorCode)) {
                    return;
                }
            }
        }
        String boName=(String)boRow.get("BRANCH_OFFICE_NAME");
        String remarks=statusProps.getProperty("REMARKS");
        // Element 0 of the parsed remarks becomes the alert text. Element 1, unless null or
        // NO_I18N, is put before the office name with @@@, so X and office Y give X@@@Y.
        String[] remark = I18NUtil.parseI18NString(remarks);
        if(remark[1] != null && !remark[1].equals("NO_I18N")) {
            boName = remark[1]+"@@@"+boName;
        }
        // ERROR_CODE must be a decimal long here; otherwise parsing throws, and the caller logs
        // the exception.
        Long alertID=AlertsUtil.getInstance().addAlert(Long.valueOf(Long.parseLong(errorCode)),remark[0], boName, null, null);
        Row dsAlertRow=new Row("DSAlert");
        dsAlertRow.set("BRANCH_OFFICE_ID", boRow.get("BRANCH_OFFICE_ID"));
        dsAlertRow.set("ALERT_ID", alertID);
        DataObject dsAlertData=SyMUtil.getPersistence().constructDataObject();
        dsAlertData.addRow(dsAlertRow);
        SyMUtil.getPersistence().add(dsAlertData);
    }
    
    /**
     * Stores the error as a new DSErrors row plus one link row per ID present in the properties,
     * then writes the whole data object in one update. It returns early when the branch office or
     * DisServerDetails row is missing, or when DisServerDetails already holds this code.
     */
    private void addOrUpdateErrorHandlingRow(DataObject dataObject, Properties statusProps, long postTime) throws Exception {
        String boID = statusProps.getProperty("BRANCH_OFFICE_ID");
        String errorCode = statusProps.getProperty("ERROR_CODE");
        
        Row boRow = dataObject.getRow("BranchOfficeDetails");
        if (boRow == null) {
            logger.log(Level.WARNING, "Remote office details not availble : {0} ", statusProps);
            return;
        }
        Row masterAgentRow = dataObject.getRow("DisServerDetails");
        if (masterAgentRow == null) {
            logger.log(Level.WARNING, "disserverdatails details not availble : {0} ", statusProps);
            return;
        }
        if (masterAgentRow!=null) {
            // The stored code is compared as text, so a column value of 5 matches ERROR_CODE "5".
            String oldErrorCode=""+masterAgentRow.get("ERROR_CODE");
            if (oldErrorCode.equalsIgnoreCase(errorCode)) {
                return;
            }
        }
        
        
        Row dsErrorHandlingRow = new Row("DSErrors");
        dsErrorHandlingRow.set("BRANCH_OFFICE_ID", boRow.get("BRANCH_OFFICE_ID"));
        
        // The link rows added below copy ERROR_ID from this same row object and are written in the
        // same update, so the row joins the data object before those calls.
        dataObject.addRow(dsErrorHandlingRow);
        // This replaces the value set above with the ID string from the properties; both name the
        // same office, because the data object was loaded by that ID.
        dsErrorHandlingRow.set("BRANCH_OFFICE_ID", boID);
        dsErrorHandlingRow.set("ERROR_CODE", errorCode);
        dsErrorHandlingRow.set("REMARKS", statusProps.getProperty("REMARKS"));
        dsErrorHandlingRow.set("GENERATED_TIME", Long.valueOf(postTime));        

        // Each call acts only when its key is present. For example, PATCHID=12 adds or reuses a
        // DSErrorToPatch row holding 12.
        updateError(dataObject, statusProps, dsErrorHandlingRow, "PATCHID", "DSErrorToPatch");
        updateError(dataObject, statusProps, dsErrorHandlingRow, "PACKAGE_ID", "DSErrorToSWPackage");
        updateError(dataObject, statusProps, dsErrorHandlingRow, "SERVICEPACKID", "DSErrorToMSServicePack");
        updateError(dataObject, statusProps, dsErrorHandlingRow, "COLLECTION_ID", "DSErrorToCollection");
        dataObject = SyMUtil.getPersistence().update(dataObject);
     }

    /**
     * Removes the loaded DSErrors rows matching the criteria, skipping the delete when none are
     * loaded, and persists the data object in either case.
     */
    private void deleteErrorHandlingErrorRow(DataObject dataObject, Criteria dsErrCriteria) throws Exception {
        if(dataObject.size("DSErrors")>0) {
            dataObject.deleteRows("DSErrors",dsErrCriteria);
        }
        SyMUtil.getPersistence().update(dataObject);
    }

    /**
     * ANDs the base criteria with a clause for each of the four IDs present in the properties.
     * With PATCHID and PACKAGE_ID set, the result is (base AND patch) AND (base AND package).
     * Returns null when none of the four IDs is present.
     */
    private Criteria updateGetCriteria(Criteria criteria, Properties statusProps){
        Criteria tempCri =  null;
        String patchId = statusProps.getProperty("PATCHID");
        if(patchId != null){
            Criteria patchCriteria=new Criteria(Column.getColumn("DSErrorToPatch", "PATCHID"), patchId, QueryConstants.EQUAL);    
            tempCri =  criteria.and(patchCriteria);
        }
        
        String packageId = statusProps.getProperty("PACKAGE_ID");
        if(packageId != null){
            Criteria packageCriteria=new Criteria(Column.getColumn("DSErrorToSWPackage", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);    
            if(tempCri == null){
               tempCri =  criteria.and(packageCriteria);
            }
            else{
                tempCri = tempCri.and(criteria.and(packageCriteria));
            }
        }
         String servicePackId = statusProps.getProperty("SERVICEPACKID");
        if(servicePackId != null){
            Criteria servicePackCriteria=new Criteria(Column.getColumn("DSErrorToMSServicePack", "SERVICEPACKID"), servicePackId, QueryConstants.EQUAL);    
            if(tempCri == null){
               tempCri =  criteria.and(servicePackCriteria);
            }
            else{
                tempCri = tempCri.and(criteria.and(servicePackCriteria));
            }
        }
        String collectionId = statusProps.getProperty("COLLECTION_ID");
        if(collectionId != null){
            Criteria collectionCriteria=new Criteria(Column.getColumn("DSErrorToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);    
            if(tempCri == null){
               tempCri =  criteria.and(collectionCriteria);
            }
            else{
                tempCri = tempCri.and(criteria.and(collectionCriteria));
            }
        }
        return tempCri;
    }
    /**
     * Finds the row in tableName whose key column equals the property value, or adds a new one,
     * then sets its ERROR_ID from the DSErrors row and the key value. An absent property leaves
     * the table untouched.
     */
    private void updateError(DataObject dataObject, Properties statusProps, Row dsErrorHandlingRow, String key, String tableName) throws Exception {
        String patchID = statusProps.getProperty(key);
        if(patchID != null){
             Criteria criteria=new Criteria(Column.getColumn(tableName, key), patchID, QueryConstants.EQUAL);
             Row dsErrorToPatchRow=null;
             // The lookup runs only when the table has rows in this object; an empty table goes
             // straight to creating a row.
             if (dataObject.size(tableName)>0) {
                dsErrorToPatchRow = dataObject.getRow(tableName, criteria);
            }
            if(dsErrorToPatchRow == null){
                 dsErrorToPatchRow = new Row(tableName);       
                 dataObject.addRow(dsErrorToPatchRow);
            }
            dsErrorToPatchRow.set("ERROR_ID", dsErrorHandlingRow.get("ERROR_ID"));
            dsErrorToPatchRow.set(key, patchID);
            dataObject.updateRow(dsErrorToPatchRow);
        }
    }
    /**
     * With isBODetailsRowReq, BranchOfficeDetails is required while DisServerDetails and DSErrors
     * are optional. Without it, DSErrors is required, so only matching errors load. The four link
     * tables are always optional, so an error without links still loads.
     */
    private DataObject getErrorHandlingDO(Criteria criteria, boolean isBODetailsRowReq) throws Exception{
        List tables = new ArrayList();
        List optionals = new ArrayList();
        if (isBODetailsRowReq){
            tables.add("BranchOfficeDetails");
            tables.add("DisServerDetails");
            optionals.add("DisServerDetails");
            optionals.add("DSErrors");
        }
        tables.add("DSErrors");              
        tables.add("DSErrorToCollection");  
        tables.add("DSErrorToMSServicePack");  
        tables.add("DSErrorToPatch");  
        tables.add("DSErrorToSWPackage");
        optionals.add("DSErrorToCollection");  
        optionals.add("DSErrorToMSServicePack");  
        optionals.add("DSErrorToPatch");  
        optionals.add("DSErrorToSWPackage"); 
        
        DataObject dataObject = SyMUtil.getPersistence().get(tables,optionals,criteria);
        return dataObject;
    }
    
    /**
     * DisServerDetails is optional, so an office without that row still loads but yields no
     * DisServerDetails row, which makes addOrUpdateErrorHandlingRow return early.
     */
    private DataObject getBODataObject(Criteria criteria) throws Exception{
        List tables = new ArrayList();
        List optionals = new ArrayList();
        tables.add("BranchOfficeDetails");
        tables.add("DisServerDetails");
        optionals.add("DisServerDetails");
        DataObject dataObject = SyMUtil.getPersistence().get(tables,optionals,criteria);
        return dataObject;
    }

}
