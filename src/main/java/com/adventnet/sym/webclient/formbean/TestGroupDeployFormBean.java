/*
 * Turns a saved test-group configuration into a scheduled task by adding rows to the DataObject it
 * receives. getDataObject reads the first ConfigData row, derives a platform number from
 * CONFIG_ID, and adds a TaskDetails row. If that row then reports a TASK_ID, it links update types
 * with their severities, then application filters, then a ConfigDataToTask row, all to that id.
 * Every helper writes into the same DataObject passed down from getDataObject. The remaining
 * overrides return their input or fixed default values.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;
import org.json.JSONObject;

public class TestGroupDeployFormBean extends DefaultFormBean {

    /**
     * Shared by getDataObject only; the row helpers log through a logger named after the class
     * instead.
     */
    private static Logger testGroupDeployLogger = Logger.getLogger("ConfigLogger");

    @Override
    public DynaActionForm initializeBean() throws SyMException {
        // Sets no fields and returns the form itself.
        return this;
    }
    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
       try {
            Row cfgData = dataObject.getFirstRow("ConfigData");
            Object taskID = null ;
            // Platform defaults to 1; CONFIG_ID 454 gives 2, 854 gives 3, and any other id keeps
            // 1.
            int platform = 1;
            int type = (Integer)cfgData.get("CONFIG_ID");
            if(type== 454){
                platform = 2;
            }else if(type == 854){
                platform = 3;
            }
            Row r = new Row("TaskDetails");
            // For example, LABEL "Win" with CONFIG_ID 454 yields "TestGroup_Win_2".
            String taskName = "TestGroup_"+(String)cfgData.get("LABEL")+"_"+platform;
            r.set("TASKNAME", taskName);
            r.set("TYPE", 600);
            r.set("OWNER", "DC-SYSTEM-USER");
            // One clock reading feeds both CREATIONTIME and STARTTIME, so the two are always
            // equal.
            Long time = System.currentTimeMillis();
            r.set("CREATIONTIME", time);
            r.set("STARTTIME", time);
            r.set("STATUS", "SCHEDULED");
            dataObject.addRow(r);
            // TASK_ID is read back from the row after addRow; if it is still null, no child rows
            // or config link are added and only the task row remains.
            taskID = r.get("TASK_ID");
            if(taskID != null){
                // Update failures are printed and swallowed inside the helper, whereas application
                // failures come back as a RuntimeException that the catch below turns into a
                // SyMException.
                populateTaskToUpdates(taskID, multipleConfigForm, dataObject);
                populateTaskToApplications(taskID, multipleConfigForm, dataObject);
                Row confRow = new Row("ConfigDataToTask");
                confRow.set("CONFIG_DATA_ID",cfgData.get("CONFIG_DATA_ID"));
                confRow.set("TASK_ID",taskID);
                dataObject.addRow(confRow);
            }
        } catch (Exception ex) {
            // Any exception, including one rethrown by the application helper, becomes
            // SyMException code 1001 with the cause attached.
            testGroupDeployLogger.log(Level.WARNING, "Caught exception while populating patch criteria details for collection.", ex);
            throw new SyMException(1001, ex);
        }
        testGroupDeployLogger.log(Level.INFO, "Populated Criteria details for collection");
        return dataObject;
    }

    @Override
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dobj) throws SyMException {
        // Returns the given DataObject unchanged.
        DataObject dataObject = dobj;
        return dataObject;
    }

    @Override
    public Vector validateBean(DynaActionForm dyna) {
        Vector<String[]> errors = new Vector();
       // Returns null without inspecting the form.
       return null;
    }

    @Override
    public boolean validateBean(DynaActionForm[] dynaForm) {
        // Reports success for any array of forms.
        boolean success = true;
        return success;
    }

    @Override
    public Properties getBeanProps(DynaActionForm dynaform) {
        // Always an empty Properties object.
        Properties props = new Properties();
        return props;
    }

    /**
     * For each id-to-name entry, reads a Boolean form property named after the update type; a true
     * value adds an APDTaskToUpdates row, and ids 0 and 2 also get severity rows. JSONObject key
     * order is not fixed, so row order can vary. An exception stops the loop, but rows already
     * added stay in the DataObject.
     */
    private void populateTaskToUpdates(Object taskId, DynaActionForm multipleConfigForm, DataObject dataObject){
        try {
            JSONObject supportedUpdatesJson = getSupportedUpdateTypeJson();

            Iterator keys = supportedUpdatesJson.keys();
            while (keys.hasNext()) {
               
                String updateIdStr = (String) keys.next();
                Integer updateId = Integer.parseInt(updateIdStr);
                String updateType = supportedUpdatesJson.getString(updateIdStr);

                Boolean updateValue = (Boolean) multipleConfigForm.get(updateType);
                // Null and false both skip the update type.
                if(updateValue != null && updateValue){
                    addToTaskToUpdates(taskId, updateId, dataObject);
                    if(updateType.equalsIgnoreCase("SECURITY_UPDATE")){
                        populateTaskToSeverities(taskId, multipleConfigForm, updateId, dataObject);
                    }
                    else if(updateType.equalsIgnoreCase("THIRD_PARTY_UPDATE")){
                        populateTaskToSeverities(taskId, multipleConfigForm, updateId, dataObject);
                    }
                }
            }
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }

    /**
     * Keys are the UPDATE_ID values as strings, and values are the form property names. For
     * example, "2" maps to THIRD_PARTY_UPDATE, which the caller parses to UPDATE_ID 2.
     */
    private JSONObject getSupportedUpdateTypeJson(){
        JSONObject supportedUpdatesJson = new JSONObject();
        try{
            supportedUpdatesJson.put("0", "SECURITY_UPDATE");
            supportedUpdatesJson.put("1", "CRITICAL_UPDATE");
            supportedUpdatesJson.put("2", "THIRD_PARTY_UPDATE");
            supportedUpdatesJson.put("3", "UPDATES");
            supportedUpdatesJson.put("4", "DEFINITION_UPDATES");
            supportedUpdatesJson.put("5", "SERVICE_PACKS");
            supportedUpdatesJson.put("6", "FEATURE_PACKS");
            supportedUpdatesJson.put("7", "ROLLUPS");
            supportedUpdatesJson.put("8", "TOOLS");
            supportedUpdatesJson.put("9", "DRIVER");
            supportedUpdatesJson.put("10", "OPTIONAL_UPDATES");
            supportedUpdatesJson.put("11", "PREVIEW_ROLLUPS");
        }catch(Exception ee){
            ee.printStackTrace();
        }
        return supportedUpdatesJson;
    }

    /**
     * Builds property names from a prefix: SECURITY, unless updateId is 2, in which case
     * THIRDPARTY. For example, THIRDPARTY_IMPORTANT maps to SEVERITY_ID 3. The five levels map to
     * ids 4 down to 0. A row is written whenever the property is non-null, so a false flag is
     * stored as a row with STATUS false.
     */
    private void populateTaskToSeverities(Object taskId, DynaActionForm multipleConfigForm, Integer updateId, DataObject dataObject){
        try{
            String updateType = "SECURITY";
            if(updateId == 2){
                updateType = "THIRDPARTY";
            }
            Boolean severityStatus = (Boolean) multipleConfigForm.get(updateType+"_CRITICAL");
            Integer severityId = new Integer(4);
            if(severityStatus != null){
                addToTaskToSeverities(taskId, updateId, severityId, severityStatus, dataObject);
            }
            severityStatus = (Boolean) multipleConfigForm.get(updateType+"_IMPORTANT");
            severityId = new Integer(3);
            if(severityStatus != null){
                addToTaskToSeverities(taskId, updateId, severityId, severityStatus, dataObject);
            }
            severityStatus = (Boolean) multipleConfigForm.get(updateType+"_MODERATE");
            severityId = new Integer(2);
            if(severityStatus != null){
                addToTaskToSeverities(taskId, updateId, severityId, severityStatus, dataObject);
            }
            severityStatus = (Boolean) multipleConfigForm.get(updateType+"_LOW");
            severityId = new Integer(1);
            if(severityStatus != null){
                addToTaskToSeverities(taskId, updateId, severityId, severityStatus, dataObject);
            }            
            severityStatus = (Boolean) multipleConfigForm.get(updateType+"_UNRATED");
            severityId = new Integer(0);
            if(severityStatus != null){
                addToTaskToSeverities(taskId, updateId, severityId, severityStatus, dataObject);
            }
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }

    /**
     * The MS fields are stored under APP_TYPE 0 and the third-party fields under APP_TYPE 1, so
     * each task gets both filter rows. Any failure is rethrown unchecked so that getDataObject
     * reports it.
     */
    private void populateTaskToApplications(Object taskId, DynaActionForm multipleConfigForm, DataObject dataObject){
        try{
            Integer msFilterType = (Integer) multipleConfigForm.get("includeMsAppType");
            Integer tpFilterType = (Integer) multipleConfigForm.get("includeTPAppType");
            String msApplications = (String) multipleConfigForm.get("selectedMSApplications");
            String tpApplications = (String) multipleConfigForm.get("selectedTPApplications");

            addToTaskApplications(taskId, new Integer(0), msFilterType, msApplications, dataObject);
            addToTaskApplications(taskId, new Integer(1), tpFilterType, tpApplications, dataObject);

        }catch(Exception ee){
            ee.printStackTrace();
            throw new RuntimeException(ee);
        }
    }

    /**
     * STATUS is always true, because this is only called for update types the form enabled.
     */
    private void addToTaskToUpdates(Object taskId, Integer updateId, DataObject dataObject){
        try{
            Row updateRow = new Row("APDTaskToUpdates");
            boolean status = true;
            updateRow.set("TASK_ID", taskId);
            updateRow.set("UPDATE_ID", updateId);
            updateRow.set("STATUS", status);
            dataObject.addRow(updateRow);
        }catch(DataAccessException ex){
            Logger.getLogger(TestGroupDeployFormBean.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * STATUS copies the form's flag, which may be false.
     */
    private void addToTaskToSeverities(Object taskId, Integer updateId, Integer severityId, Boolean severityStatus, DataObject dataObject){
        try{
            Row severityRow = new Row("APDTaskToSeverity");
            severityRow.set("TASK_ID", taskId);
            severityRow.set("UPDATE_ID", updateId);
            severityRow.set("SEVERITY_ID", severityId);
            severityRow.set("STATUS", severityStatus);
            dataObject.addRow(severityRow);
        }catch(DataAccessException ex){
            Logger.getLogger(TestGroupDeployFormBean.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds one filter row per application type and, when filtering is on, one child row per listed
     * product id.
     */
    private void addToTaskApplications(Object taskId, Integer appType, Integer filterType, String applications, DataObject dataObject){
        try{
            Row appRow = new Row("APDTaskToAppTypeFilter");
            appRow.set("TASK_ID", taskId);
            appRow.set("APP_TYPE", appType);
            appRow.set("FILTER_TYPE", filterType);
            dataObject.addRow(appRow);

            // Only a FILTER_TYPE of 0 or null skips the per-product rows; any other value expects a
            // comma-separated list of integer ids, so a null list throws a NullPointerException
            // and a non-numeric entry throws NumberFormatException, neither of which the
            // DataAccessException catch handles.
            if(filterType != null && filterType != 0){
                // Entries are parsed as they stand with no trimming, so "12,15" yields PRODUCT_ID
                // 12 and 15, while "12, 15" throws on " 15".
                String[] appIds = applications.split(",");
                for(int i=0;i<appIds.length;i++){
                    Row appRelRow = new Row("APDTaskToApplications");
                    // Links each product to its parent filter row through the TASK_APP_ID read
                    // back from that row after it was added.
                    appRelRow.set("TASK_APP_ID", appRow.get("TASK_APP_ID"));
                    appRelRow.set("PRODUCT_ID" , new Integer(appIds[i]));
                    dataObject.addRow(appRelRow);
                }
            }
        }catch(DataAccessException ex){
            Logger.getLogger(TestGroupDeployFormBean.class.getName()).log(Level.SEVERE, null, ex);
            // Rethrown so that populateTaskToApplications and then getDataObject see the failure
            // instead of continuing without product rows.
            throw new RuntimeException(ex);
        }
    }
}
