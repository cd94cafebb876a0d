/*
 * Provides the persistence and lookup helpers behind the remote tools features. It covers
 * per-technician parameters, per-customer tool compliance settings, per-resource action status,
 * task status and schedule reads, target resolution for tasks, managed-computer registration and
 * domain credential checks. Callers reach it through the lazily created singleton from
 * getInstance. Compliance rows flow from getToolsComplianceDO into getToolsComplianceSettings,
 * which builds JSON that getDisabledToolsList then filters by admin role. setToolsActionStatus
 * bumps an in-memory version counter that isChangeInStatus and getUpdatedStatusVersion expose, so
 * callers can tell whether any status was written since they last looked.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.filter.PersistFilter;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.filter.TargetsUpdateUtilNew;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.tools.liveconnect.ComputerDetails;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.resource.ResourceDataProvider;
import com.me.devicemanagement.framework.server.util.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

public class ToolsCommonUtil {

    /**
     * Shared "ToolsLogger" used by every method except getTargetResourceListForPlatForm, which
     * logs through a logger named after this class.
     */
    private static Logger toolsLogger = Logger.getLogger("ToolsLogger");
    /**
     * Combined with a method name through "%s::%s - " to build prefixes such as
     * "ToolsCommonUtil::setToolsTechParam - " at the start of log lines.
     */
    private static String sourceClass = ToolsCommonUtil.class.getSimpleName();
    /**
     * Compliance status values. ENABLED (0) is what the per-tool lookup returns when a customer
     * has no row for the tool, and it is the same value that getDisabledStatusText maps to the
     * "enable_all" text.
     */
    public static final Integer DISABLED = 1;
    public static final Integer ENABLED = 0;
    /**
     * DISABLED_TOOL keys stored in ToolsComplianceSettings and matched by the switch statements
     * below. Any other tool value falls through those switches untouched.
     */
    public static final String FILE_MANAGER = "FILE_MANAGER";
    public static final String COMMAND_PROMPT = "COMMAND_PROMPT";
    
    /**
     * In-memory counter that starts at 0 whenever the singleton is created and is never persisted.
     * setToolsActionStatus increments it after each write that does not throw, and callers compare
     * against it through isChangeInStatus.
     */
    private int toolsStatusUpdateVersion = 0;

    /**
     * Integer codes for the tools features. setToolsActionStatus stores whatever featureCode it
     * receives in FEATURE_CODE.
     */
    public static final class ToolsFeatureCode {

        public static final int RDS = 1;
        public static final int CHAT = 2;
        public static final int SYSTEM_MANAGER = 3;
        public static final int SHUTDOWN = 4;
        public static final int WAKE_ON_LAN = 5;
    }

    /**
     * Holder class: the instance is created when Loader is first touched by getInstance. JVM class
     * initialization guarantees that creation happens exactly once across threads.
     */
    private static class Loader {
        static ToolsCommonUtil instance = new ToolsCommonUtil();
    }

    public static ToolsCommonUtil getInstance() {
        return Loader.instance;
    }

    /**
     * Private so the holder's instance stays the only one, and so the shared version counter has a
     * single owner.
     */
    private ToolsCommonUtil() {
    }

    /**
     * Reads PARAM_VALUE for one technician and parameter name. The result is null when no row
     * exists or when the lookup fails.
     */
    public String getToolsTechParamValue(Long techID, String paramName) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getToolsTechParamValue");
        String paramValue = null;
        try {
            // A null DataObject from getToolsTechParamsDO makes the following getRow call throw,
            // and the broad catch then turns that into a null return.
            DataObject toolsParamDO = getToolsTechParamsDO(paramName, techID);
            Row toolsParamRow = toolsParamDO.getRow("ToolsTechParams");
            if (toolsParamRow != null) {
                paramValue = (String) toolsParamRow.get("PARAM_VALUE");
                toolsLogger.log(Level.INFO, sourceMethod + "Parameter Value in DB - Name : {0},  Value : {1} for techID : {2}", new Object[]{paramName, paramValue, techID});
            }
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting ParamValue", ex);
        }
        return paramValue;
    }

    /**
     * Get the Technician Parameters DO for the Technician.
     */
    public DataObject getToolsTechParamsDO(String paramName, Long technicianId) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getToolsTechParamsDO");
        DataObject toolsParamDO = null;
        try {
            // The rows are matched on both PARAM_NAME and TECH_ID, so each technician keeps a
            // separate value for the same parameter name.
            Criteria criteria = new Criteria(Column.getColumn("ToolsTechParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL, false);
            criteria = criteria.and(new Criteria(Column.getColumn("ToolsTechParams", "TECH_ID"), technicianId, QueryConstants.EQUAL));
            // On DataAccessException the failure is logged and null is returned, so callers
            // receive null rather than an empty DataObject.
            toolsParamDO = SyMUtil.getPersistence().get("ToolsTechParams", criteria);
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getToolsTechParamsDO", ex);
        }
        return toolsParamDO;
    }

    /**
     * Upserts one technician parameter. Nothing happens when the name or value is null, and
     * DataAccessException is logged rather than thrown.
     */
    public void setToolsTechParam(Long technicianId, String paramName, String paramValue) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "setToolsTechParam");
        try {
            if (paramValue != null && paramName != null) {
                DataObject toolsParamDO = getToolsTechParamsDO(paramName, technicianId);
                // A new row is inserted only when none exists and technicianId is non-null. An
                // empty result with a null technicianId falls to the else branch, where no row is
                // found and nothing is written.
                if (toolsParamDO.isEmpty() && technicianId != null) {
                    Row toolsParamRow = new Row("ToolsTechParams");
                    toolsParamRow.set("TECH_ID", technicianId);
                    toolsParamRow.set("PARAM_NAME", paramName);
                    toolsParamRow.set("PARAM_VALUE", paramValue);
                    toolsParamDO.addRow(toolsParamRow);
                    SyMUtil.getPersistence().add(toolsParamDO);
                    toolsLogger.log(Level.INFO, sourceMethod + "Parameter added in DB - Name : {0}, Value : {1}", new Object[]{paramName, paramValue});
                } else {
                    // Existing row: only PARAM_VALUE is overwritten, and TECH_ID and PARAM_NAME
                    // keep the values they were matched on.
                    Row toolsParamRow = toolsParamDO.getRow("ToolsTechParams");
                    if (toolsParamRow != null) {
                        toolsParamRow.set("PARAM_VALUE", paramValue);
                        toolsParamDO.updateRow(toolsParamRow);
                        SyMUtil.getPersistence().update(toolsParamDO);
                        toolsLogger.log(Level.INFO, sourceMethod + "Parameter added in DB - Name : {0}, Value : {1}", new Object[]{paramName, paramValue});
                    }
                }
            }
        } catch (DataAccessException ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while updating tools tech param", ex);
        }

    }

    /**
     * Maps a task to its customer through TaskToCustomerRel. The result is null when there is no
     * mapping or on any exception.
     */
    public Long getCustomerIDForTaskID(Long taskID) {
        String sourceMethod = "ToolsCommonUtil::getCustomerIDForTaskID - ";
        DataObject toolsParamDO = null;
        Row custRow;
        Long customerID = null;

        try {
            Criteria criteria = new Criteria(Column.getColumn("TaskToCustomerRel", "TASK_ID"), taskID, QueryConstants.EQUAL);
            toolsParamDO = SyMUtil.getPersistence().get("TaskToCustomerRel", criteria);
            if ((toolsParamDO != null) && (!toolsParamDO.isEmpty())) {
                // If several rows share the TASK_ID, only the first row's CUSTOMER_ID is used.
                custRow = toolsParamDO.getFirstRow("TaskToCustomerRel");
                customerID = (Long) custRow.get("CUSTOMER_ID");
            }

        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getCustomerIDForTaskID", ex);
        }
        return customerID;

    }

    /**
     * Builds one JSON object per compliance row for the customer, holding DISABLED_TOOL, the
     * numeric DISABLED_STATUS, a localized DISABLED_TEXT and PERM_DISABLED_ARGS. An empty array is
     * returned when there are no rows or the read fails.
     */
    public JSONArray getToolsComplianceSettings(Long customerID) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getToolsComplianceSettings");
        JSONArray jsonArray = new JSONArray();
        String disabledToolArgs = "";
        try {
            DataObject toolsCompDO = getToolsComplianceDO(customerID);
            Iterator toolsDisableItr = toolsCompDO.getRows("ToolsComplianceSettings");
            while (toolsDisableItr.hasNext()) {
                Row toolsComplRow = (Row) toolsDisableItr.next();
                if (toolsComplRow != null) {
                    JSONObject jsonObject = new JSONObject();
                    String disabledTool = (String) toolsComplRow.get("DISABLED_TOOL");
                    jsonObject.put("DISABLED_TOOL", disabledTool);
                    Integer disableStatus = (Integer) toolsComplRow.get("DISABLED_STATUS");
                    jsonObject.put("DISABLED_STATUS", disableStatus);
                    jsonObject.put("DISABLED_TEXT", getDisabledStatusText(disableStatus));
                    // status 3: permanently disabled
                    if (disableStatus == 3) {
                        disabledToolArgs = getDisabledToolsArgs(disabledToolArgs, disabledTool);
                    }
                    // disabledToolArgs builds up across rows, so each object carries the
                    // permanently disabled names found so far, not just its own. For example, with
                    // FILE_MANAGER at 3 followed by COMMAND_PROMPT at 3, the first object gets the
                    // file manager text and the second gets "file manager text / command prompt
                    // text".
                    jsonObject.put("PERM_DISABLED_ARGS", disabledToolArgs);
                    jsonArray.put(jsonObject);
                    toolsLogger.log(Level.INFO, sourceMethod + "Disable Tool Value : {0} ", new Object[]{jsonObject.toString()});
                } else {
                    toolsLogger.log(Level.INFO, sourceMethod + "No Compliance Settings found for customer : {0} ", new Object[]{customerID});
                }
            }
        } catch (DataAccessException | JSONException ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getToolsComplianceSettings", ex);
        }
        return jsonArray;
    }

    /**
     * Returns the DISABLED_STATUS of the first row whose DISABLED_TOOL equals toolName, or ENABLED
     * (0) when no row matches. Unlike the JSON variant, it lets exceptions reach the caller.
     */
    public int getToolsComplianceSettings(Long customerID, String toolName) throws Exception {
        DataObject toolsCompDO = getToolsComplianceDO(customerID);
        Iterator toolsDisableItr = toolsCompDO.getRows("ToolsComplianceSettings");
        while (toolsDisableItr.hasNext()) {
            Row toolsComplRow = (Row) toolsDisableItr.next();
            if (toolsComplRow != null) {
                // toolName is the argument of equals, so a null toolName matches no row and the
                // method then returns ENABLED.
                if (((String) toolsComplRow.get("DISABLED_TOOL")).equals(toolName)) {
                    return (Integer) toolsComplRow.get("DISABLED_STATUS");
                }
            }
        }
        return ENABLED;
    }

    /**
     * Maps statuses 0 through 3 to localized texts for enable all, enable for admin, disable for
     * all and disable permanently. Any other value yields "", and an I18N failure is logged and
     * also yields "".
     */
    private String getDisabledStatusText(Integer disableStatus) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getDisabledStatusText");
        String statusText = "";
        try {
            switch (disableStatus) {
                case 0:
                    statusText = I18N.getMsg("dc.tools.compliance.enable_all");
                    break;
                case 1:
                    statusText = I18N.getMsg("dc.tools.compliance.enable_admin");
                    break;
                case 2:
                    statusText = I18N.getMsg("dc.tools.compliance.disable_all");
                    break;
                case 3:
                    statusText = I18N.getMsg("dc.tools.compliance.disable_perm");
                    break;
            }
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getStatusText", ex);
        }
        return statusText;
    }

    /**
     * Appends the localized name of disabledTool to the running string, using " / " as the
     * separator once the string is non-empty. Tools other than the two constants leave the string
     * unchanged, so the caller must pass in the string built so far.
     */
    public String getDisabledToolsArgs(String disabledToolArgs, String disabledTool) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getDisabledToolsArgs");
        String toolI18N = "";
        try {
            switch (disabledTool) {
                case ToolsCommonUtil.FILE_MANAGER:
                    toolI18N = I18N.getMsg("dc.windowslivetools.filemgr.file_manager");
                    disabledToolArgs = !disabledToolArgs.equals("") ? disabledToolArgs + " / " + toolI18N : toolI18N;
                    break;
                case ToolsCommonUtil.COMMAND_PROMPT:
                    toolI18N = I18N.getMsg("dc.common.CP");
                    disabledToolArgs = !disabledToolArgs.equals("") ? disabledToolArgs + " / " + toolI18N : toolI18N;
                    break;
            }

        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getDisabledToolsArgs", ex);
        }
        return disabledToolArgs;
    }

    /**
     * Fetches every ToolsComplianceSettings row for the customer. On DataAccessException it
     * returns null, which updateToolsComplianceSettings checks for before iterating.
     */
    public DataObject getToolsComplianceDO(Long customerID) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getToolsComplianceDO");
        DataObject toolsParamDO = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("ToolsComplianceSettings", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            toolsParamDO = SyMUtil.getPersistence().get("ToolsComplianceSettings", criteria);
        } catch (DataAccessException ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getToolsComplianceDO", ex);
        }
        return toolsParamDO;
    }

    /**
     * When no tool is blocked for this role, the fallback returns both tools marked "false". A
     * non-empty result, by contrast, lists only the blocked tools, each marked "true".
     */
    public JSONArray getDisabledToolsList(Long customerID, Boolean isAdmin) {
        JSONArray disableToolsJSONArray = getDisabledToolsList(isAdmin, getToolsComplianceSettings(customerID));
        if (disableToolsJSONArray.length() == 0) {
            disableToolsJSONArray = getDefaultValuesToolsList();
        }
        return disableToolsJSONArray;
    }

    /**
     * Keeps only the tools blocked for the caller's role and writes DISABLED_STATUS as the string
     * "true" rather than the number. Entries are read from the objects built by
     * getToolsComplianceSettings.
     */
    public JSONArray getDisabledToolsList(Boolean isAdmin, JSONArray jsonArray) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getDisabledToolsList");
        JSONArray disableToolsJSONArray = new JSONArray();
        try {
            if (jsonArray.length() > 0) {
                for (int itr = 0; itr < jsonArray.length(); itr++) {
                    JSONObject jsonObj = (JSONObject) jsonArray.get(itr);
                    JSONObject jsonObjNew = new JSONObject();
                    String disabledTool = (String) jsonObj.get("DISABLED_TOOL");
                    Integer disabledStatus = (Integer) jsonObj.get("DISABLED_STATUS");
                    if (isAdmin) {
                        // admins are only blocked when the tool is disabled for all or permanently
                        if (disabledStatus > 1) {
                            jsonObjNew.put("DISABLED_TOOL", disabledTool);
                            jsonObjNew.put("DISABLED_STATUS", "true");
                            disableToolsJSONArray.put(jsonObjNew);
                        }
                    } else {
                        // Non-admins are blocked by any non-zero status, so status 1 blocks them
                        // but not admins. For example, FILE_MANAGER at status 1 appears here for a
                        // non-admin and is omitted for an admin.
                        if (disabledStatus > 0) {
                            jsonObjNew.put("DISABLED_TOOL", disabledTool);
                            jsonObjNew.put("DISABLED_STATUS", "true");
                            disableToolsJSONArray.put(jsonObjNew);
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getDisabledToolsList", ex);
        }
        return disableToolsJSONArray;
    }

    /**
     * Default list with both tools marked "false", used when no tool is blocked for the caller.
     */
    public JSONArray getDefaultValuesToolsList() {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getDefaultValuesToolsList");
        JSONArray disableToolsJSONArray = new JSONArray();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("DISABLED_TOOL", ToolsCommonUtil.FILE_MANAGER);
            jsonObj.put("DISABLED_STATUS", "false");
            disableToolsJSONArray.put(jsonObj);
            jsonObj = new JSONObject();
            jsonObj.put("DISABLED_TOOL", ToolsCommonUtil.COMMAND_PROMPT);
            jsonObj.put("DISABLED_STATUS", "false");
            disableToolsJSONArray.put(jsonObj);
        } catch (JSONException ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getDefaultValuesToolsList", ex);
        }
        return disableToolsJSONArray;
    }

    /**
     * Saves both tool statuses for a customer. The complianceHash must hold customerID as a Long
     * and fileManagerStatus and commandPromptStatus as numeric strings. Existing rows are updated
     * first, and the tools left over get new rows.
     */
    public Boolean updateToolsComplianceSettings(HashMap complianceHash) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "updateToolsComplianceSettings");
        Boolean updateStatus;
        List yetToUpdateList;
        List<String> disabledToolsList = new ArrayList<>();
         disabledToolsList.add(ToolsCommonUtil.FILE_MANAGER);
         disabledToolsList.add(ToolsCommonUtil.COMMAND_PROMPT);
        // The two names are the same list object, so the removals below shrink disabledToolsList
        // too. The list ends up holding exactly the tools that still need an insert.
        yetToUpdateList=disabledToolsList;   
        Long customerID=(Long)complianceHash.get("customerID");
        String fileManagerStatus=(String)complianceHash.get("fileManagerStatus");
        String commandPromptStatus=(String)complianceHash.get("commandPromptStatus");
        DataObject toolsComplianceDO = getToolsComplianceDO(customerID);
        try {
            if (toolsComplianceDO != null && !toolsComplianceDO.isEmpty()) {
                Iterator toolsDisableItr = toolsComplianceDO.getRows("ToolsComplianceSettings");
                while (toolsDisableItr.hasNext()) {
                    Row toolsComplRow = (Row) toolsDisableItr.next();
                    if (toolsComplRow != null) {
                        String disableToolValue = (String) toolsComplRow.get("DISABLED_TOOL");
                        switch (disableToolValue) {
                            case ToolsCommonUtil.FILE_MANAGER:
                                // Integer.valueOf throws NumberFormatException for a null or
                                // non-numeric status string. The catch at the end turns that into
                                // a FALSE result.
                                toolsComplRow.set("DISABLED_STATUS", Integer.valueOf(fileManagerStatus));
                                toolsComplianceDO.updateRow(toolsComplRow);
                                yetToUpdateList.remove(ToolsCommonUtil.FILE_MANAGER);
                                break;
                            case ToolsCommonUtil.COMMAND_PROMPT:
                                toolsComplRow.set("DISABLED_STATUS", Integer.valueOf(commandPromptStatus));
                                toolsComplianceDO.updateRow(toolsComplRow);
                                yetToUpdateList.remove(ToolsCommonUtil.COMMAND_PROMPT);
                                break;
                        }
                        toolsComplianceDO.updateRow(toolsComplRow);
                        
                    } else {
                         toolsLogger.log(Level.INFO, "{0}No Compliance Settings row found for customer : {1} ", new Object[]{sourceMethod, customerID});
                    }
                }
                   // Existing rows are persisted before any insert. If the later add fails, these
                   // updates stay saved even though the method returns FALSE.
                   SyMUtil.getPersistence().update(toolsComplianceDO);
            }         
                // tools with no existing row get a new one
                if (!yetToUpdateList.isEmpty()) {
                    // A fresh DataObject is used for the inserts, so rows already persisted by the
                    // update are not added a second time.
                    toolsComplianceDO=SyMUtil.getPersistence().constructDataObject();
                    Iterator itr = yetToUpdateList.listIterator();
                    while (itr.hasNext()) {
                        String disabledTool=(String)itr.next();                                         
                        Row toolsComplRow = new Row("ToolsComplianceSettings");
                        switch (disabledTool) {
                            case ToolsCommonUtil.FILE_MANAGER:
                                toolsComplRow.set("CUSTOMER_ID", customerID);
                                toolsComplRow.set("DISABLED_TOOL", ToolsCommonUtil.FILE_MANAGER);
                                toolsComplRow.set("DISABLED_STATUS", Integer.valueOf(fileManagerStatus));
                                break;
                            case ToolsCommonUtil.COMMAND_PROMPT:
                                toolsComplRow.set("CUSTOMER_ID", customerID);
                                toolsComplRow.set("DISABLED_TOOL", ToolsCommonUtil.COMMAND_PROMPT);
                                toolsComplRow.set("DISABLED_STATUS", Integer.valueOf(commandPromptStatus));
                                break;
                        }
                        toolsComplianceDO.addRow(toolsComplRow);
                    }
                    // Example: a customer that already has only a FILE_MANAGER row gets that row
                    // updated above and a new COMMAND_PROMPT row added here. A customer with no
                    // rows, or a null DataObject, gets both rows inserted.
                    SyMUtil.getPersistence().add(toolsComplianceDO);
                }
            
            updateStatus = Boolean.TRUE;
        } catch (DataAccessException | NumberFormatException ex) {
            toolsLogger.log(Level.INFO, sourceMethod + "Exception while updating toolscompliance settings ", ex);
            updateStatus = Boolean.FALSE;
        }
        return updateStatus;
    }

    /**
     * Counts the rows a query returns by fetching and stepping through the whole result set,
     * rather than issuing a COUNT. The count is 0 if the query fails, and a failure partway
     * through returns the rows counted up to that point.
     */
    public int getTotalCount(SelectQuery selectQuery) {
        Connection con = null;
        DataSet computerDataSet = null;
        int recordCount = 0;

        try {
            con = RelationalAPI.getInstance().getConnection();
            computerDataSet = RelationalAPI.getInstance().executeQuery(selectQuery, con);
            while (computerDataSet.next()) {
                recordCount += 1;
            }
        } catch (Exception ex) {
            toolsLogger.log(Level.WARNING, "Exception in getTotalCount", ex);
        } finally {
            if (computerDataSet != null) {
                try {
                    computerDataSet.close();
                } catch (SQLException ex) {
                    toolsLogger.log(Level.WARNING, "Exception in  computerDataSet.close()", ex);
                } finally {
                    toolsLogger.log(Level.INFO, "Finally in toolsEventDataList.close()");
                }
            }
            closeConnection(con);
        }
        return recordCount;
    }

    /**
     * Returns the last successful inventory scan time for a resource, formatted with the current
     * user's time format, locale and time zone. The result is "--" when no row exists or anything
     * fails.
     */
    public static String getInvLastScanTime(Long resourceId) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getInvLastScanTime");
        String scanTime = "--";
        try {

            Criteria criteria = new Criteria(new Column("InvClientScanStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            DataObject dobj = DataAccess.get("InvClientScanStatus", criteria);
            Row row;

            // Every matching row overwrites scanTime, so if more than one row exists, the last one
            // iterated wins.
            for (Iterator itr = dobj.getRows("InvClientScanStatus"); itr.hasNext();) {
                row = (Row) itr.next();                
                String dateFormat = DCCoreUserHandler.getUserTimeFormat();
                Locale locale = ApiFactoryProvider.getAuthUtilAccessAPI().getUserLocale();
                TimeZone timeZone = ApiFactoryProvider.getAuthUtilAccessAPI().getUserTimeZone();
                scanTime = Utils.getTime((Long) row.get("LAST_SUCCESSFUL_SCAN"), dateFormat, locale, timeZone);
                
            }

        } catch (Exception exp) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while fetching inventory last scanning time", exp);
        }
        return scanTime;
    }

    /**
     * Copies six fields from ComputerDetails into a map. If the constructor or any getter throws,
     * null is returned instead of a partial map, because the map is only returned through the
     * variable assigned before the puts.
     */
    public static Map getComputerDetails(long resourceId) throws Exception {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getComputerDetails");
        ComputerDetails computerDetails;
        Map computerMap = null;
        try {
            computerDetails = new ComputerDetails(resourceId);
            computerMap = new HashMap();
            computerMap.put("activeUsers", computerDetails.getLoggedOnUsers());
            computerMap.put("domainName", computerDetails.getDomainName());
            computerMap.put("computerName", computerDetails.getComputerName());
            computerMap.put("ipAddress", computerDetails.getIPAddress());
            computerMap.put("osName", computerDetails.getOSName());
            computerMap.put("servicePack", computerDetails.getServicePack());
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while fetching computer details for resource ID", ex);
        }
        return computerMap;
    }

    /**
     * Upserts the single ToolsActionStatus row for a resource, overwriting its FEATURE_CODE and
     * LAST_UPDATED_TIME. Being synchronized on the singleton keeps the counter increments from
     * racing each other.
     */
    public synchronized void setToolsActionStatus(Long resourceId, Integer featureCode, Long lastUpdateTime) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "setToolsActionStatus");
        try {
            DataObject toolsStatusDO = getToolsActionStatusDO(resourceId);
            if (toolsStatusDO.isEmpty()) {
                Row toolsStatusRow = new Row("ToolsActionStatus");
                toolsStatusRow.set("RESOURCE_ID", resourceId);
                toolsStatusRow.set("FEATURE_CODE", featureCode);
                toolsStatusRow.set("LAST_UPDATED_TIME", lastUpdateTime);
                toolsStatusDO.addRow(toolsStatusRow);
                SyMUtil.getPersistence().add(toolsStatusDO);
                toolsLogger.log(Level.INFO, sourceMethod + "ToolsActionStatus row inserted for resourceId : {0}, featureCode : {1}, lastUpdateTime : {2}", new Object[]{resourceId, featureCode, lastUpdateTime});
            } else {
                Row toolsStatusRow = toolsStatusDO.getRow("ToolsActionStatus");
                if (toolsStatusRow != null) {
                    toolsStatusRow.set("FEATURE_CODE", featureCode);
                    toolsStatusRow.set("LAST_UPDATED_TIME", lastUpdateTime);
                    toolsStatusDO.updateRow(toolsStatusRow);
                    SyMUtil.getPersistence().update(toolsStatusDO);
                    toolsLogger.log(Level.INFO, sourceMethod + "ToolsActionStatus row updated for resourceId : {0}, featureCode : {1}, lastUpdateTime : {2}", new Object[]{resourceId, featureCode, lastUpdateTime});
                }

            }
            // This runs for both the insert path and the update path, even when the update path
            // found no row. For example, three calls that succeed move the counter from 0 to 3.
            toolsStatusUpdateVersion++;

        } catch (DataAccessException ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while updating tools tech param", ex);
        }
    }

    /**
     * All action-status rows for the resource are returned. The result is null on
     * DataAccessException, and the caller's isEmpty call would then throw outside that catch.
     */
    private DataObject getToolsActionStatusDO(Long resourceId) {

        String sourceMethod = String.format("%s::%s - ", sourceClass, "getToolsActionStatusDO");
        DataObject toolsStatusDO = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("ToolsActionStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            toolsStatusDO = SyMUtil.getPersistence().get("ToolsActionStatus", criteria);
        } catch (DataAccessException ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting getToolsActionStatusDO", ex);
        }
        return toolsStatusDO;
    }

    /**
     * Reports whether a status was written since the caller last saw the version. For example, a
     * caller holding "3" while the counter is 5 gets true, and one holding "5" gets false. A null
     * or empty string always gives false.
     */
    public boolean isChangeInStatus(String statusVersion) {

        boolean isStatusChanged = false;

        if (statusVersion != null && !statusVersion.equals("")) {
            // A non-numeric string makes Integer.valueOf throw NumberFormatException, which is not
            // caught here.
            int curVersion = Integer.valueOf(statusVersion);
            if (curVersion < toolsStatusUpdateVersion) {
                isStatusChanged = true;
            }
        }
        return isStatusChanged;
    }

    /**
     * Callers keep this value and pass it back to isChangeInStatus on their next check.
     */
    public int getUpdatedStatusVersion() {
        return toolsStatusUpdateVersion;
    }
    
    
        /**
         * Converts a map to a JSONObject and recurses depth-first into any value that is itself a
         * Map. The values are read as Object, so nested maps reached through an unchecked cast are
         * handled despite the declared String value type.
         */
        public JSONObject getJsonFromMap(Map<String,String> map) throws JSONException {//NO I18N
        JSONObject jsonData = new JSONObject();
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof Map<?, ?>) {
                value = getJsonFromMap((Map<String, String>) value);
            }
            jsonData.put(key, value);
        }
        return jsonData;
    }
        
        
        /**
         * Each list element is an Object[] whose first slot holds a DataObject with a Filter row.
         * For each one, a FilterToTask row linking that FILTER_ID to the task is added, and the
         * whole DataObject is then persisted.
         */
        public void updateFilterToTask(Long taskID, List filterDOList){
            try{
            Row filterRow=null;
           toolsLogger.log(Level.INFO,"updateFilterToTask");
               for(int i=0;i<filterDOList.size();i++){
                             Object[] filterObj = (Object []) filterDOList.get(i);
                             DataObject filterDO = (DataObject)filterObj[0];
                             // With a null taskID the filter DataObjects are still persisted, just
                             // without the FilterToTask link.
                             if(taskID != null){
                             filterRow=filterDO.getFirstRow("Filter");
                             Row filterRelRow=new Row("FilterToTask");
                             filterRelRow.set("FILTER_ID",filterRow.get("FILTER_ID"));
                             filterRelRow.set("TASK_ID",taskID);
                             filterDO.addRow(filterRelRow);
                             }                           
                             toolsLogger.log(Level.FINEST, "Going to add the filter object into DB: {0}", filterDO);
        
                              // Entries are persisted one at a time. If one fails, the loop stops
                              // there and entries already added stay in the database.
                              SyMUtil.getPersistence().add(filterDO);
               }
                
            }catch(Exception ex){
                toolsLogger.log(Level.WARNING,"Exception occured in updateFilterToTask....",ex);
            }
        }
        
        /**
         * Resolves a task's resource ids. The steps are: read its FilterToTask target data,
         * rebuild the filter DataObjects for the login, expand each filter to resource ids for the
         * customer and platform, narrow them to the platform's Computer rows, and then keep only
         * managed computers.
         */
        public List getTargetListForTask(Long taskID,Long loginID,Long customerID,Integer platform){
         List targetList=new ArrayList();
            try{
                if(taskID != null){
            JSONObject targetData = TargetGenerationUtil.getTargetData(taskID, "FilterToTask","TASK_ID",true);
             List filterDOList=PersistFilter.getInstance().getNewTargetDOList(targetData,loginID,"Computer");
               for(int i=0;i<filterDOList.size();i++){
                             Object[] filterObj = (Object []) filterDOList.get(i);
                             DataObject newFilterDO = (DataObject)filterObj[0];
                             List tempTargetList=TargetsUpdateUtilNew.getTargetResourceIdList(newFilterDO, 1, customerID,platform);
                             tempTargetList=getTargetResourceListForPlatForm(tempTargetList,platform);
                             tempTargetList=TargetsUpdateUtilNew.filterResourceIdsWithManagedComputers(tempTargetList);
                             // Each filter's results are appended without de-duplication, so
                             // overlapping filters can put the same resource id in the list more
                             // than once.
                             targetList.addAll(tempTargetList);
               }      
            toolsLogger.log(Level.INFO, " targetList values for the task - {0}", targetList);     }
            }catch(Exception ex){
                toolsLogger.log(Level.WARNING,"Exception occured in getTargetListForTask....",ex);
            }
          return targetList;
        }
        
        /**
         * Keeps only the ids from resourceList that have a Computer row with a matching
         * OS_PLATFORM. On DataAccessException, whatever was collected so far (empty, since the
         * read comes first) is returned.
         */
        public List getTargetResourceListForPlatForm(List resourceList,int platform){
         List resourceListForPlatForm=new ArrayList();
         Row compRow=null;
         Iterator it=null;
         try{
          Object[] resList=resourceList.toArray();
          SelectQuery query=new SelectQueryImpl(Table.getTable("Computer"));
          query.addSelectColumn(Column.getColumn(null,"*"));
          Criteria criteria=new Criteria(Column.getColumn("Computer", "RESOURCE_ID"),resList,QueryConstants.IN);
          Criteria criteria1=new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),platform,QueryConstants.EQUAL);
          // Platform 1 also accepts OS_PLATFORM 0. For example, with platform 1 the filter is
          // RESOURCE_ID IN list AND (OS_PLATFORM = 1 OR OS_PLATFORM = 0).
          if(platform==1){
          criteria1=criteria1.or(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),new Integer(0),QueryConstants.EQUAL));
          }
          query.setCriteria(criteria.and(criteria1));
          // The query selects every Computer column, but only RESOURCE_ID is read from each row.
          DataObject compDO=SyMUtil.getPersistence().get(query);
             for(it=compDO.getRows("Computer");it.hasNext();){
             compRow=(Row)it.next();
             resourceListForPlatForm.add(compRow.get("RESOURCE_ID"));
             }
         return resourceListForPlatForm;
         }catch(DataAccessException ex){
             Logger.getLogger(ToolsCommonUtil.class.getName()).log(Level.SEVERE, null, ex);
         }
         return resourceListForPlatForm;
        }
        
/**
 * Stamps COMPLETIONTIME on the task and sets STATUS according to its schedule. Any failure,
 * including one from getScheduleType, is logged and leaves the row unchanged.
 */
public void updateTaskToFinished(Long taskID){
          toolsLogger.log(Level.INFO,"Entering ToolsCommonUtil : updateTaskToFinished() method fotr TaskId - {0}",taskID);
        try{
                 Column col = Column.getColumn("TaskDetails", "TASK_ID");
                 Criteria cri = new Criteria(col, taskID, QueryConstants.EQUAL);
                 DataObject dobj = SyMUtil.getPersistence().get("TaskDetails", cri);
                 Row row;
                  if (!dobj.isEmpty() ) {
                            row = dobj.getRow("TaskDetails");
                            row.set("COMPLETIONTIME", Long.valueOf(System.currentTimeMillis()));
                           String frequency=  getScheduleType(taskID);
                           // Recurring tasks go back to SCHEDULED, and anything else becomes
                           // COMPLETED. For example, a task with no ScheduledTaskDetails row gets
                           // "Once" from getScheduleType and so becomes COMPLETED.
                           if("Daily".equals(frequency) || "Weekly".equals(frequency) || "Monthly".equals(frequency)) {
                               row.set("STATUS", "SCHEDULED");
                               } else {
                                row.set("STATUS", "COMPLETED");
                           }
                            dobj.updateRow(row);
                            synchronized (dobj) { 
                            SyMUtil.getPersistence().update(dobj);
                            }
                }
        }catch(Exception ex2){
         toolsLogger.log(Level.WARNING,"Caught exception while updating task details : ", ex2); 
        }
         toolsLogger.log(Level.INFO,"Exiting ToolsCommonUtil : updateTaskToFinished() method");
       }
          
  /**
   * Overwrites STATUS with the given value and changes no other column. A missing task or a
   * failure leaves the table unchanged, with the failure only logged.
   */
  public void updateTaskStatus(Long taskID,String status){
          toolsLogger.log(Level.INFO,"Entering ToolsCommonUtil : updateTaskStatus() method");
        try{
                 Column col = Column.getColumn("TaskDetails", "TASK_ID");
                 Criteria cri = new Criteria(col, taskID, QueryConstants.EQUAL);
                 DataObject dobj = SyMUtil.getPersistence().get("TaskDetails", cri);
                 Row row;
                  if (!dobj.isEmpty() ) {
                            row = dobj.getRow("TaskDetails");
                            row.set("STATUS", status);
                            dobj.updateRow(row);
                            synchronized (dobj) { 
                            SyMUtil.getPersistence().update(dobj);
                            }
                }
        }catch(Exception ex2){
         toolsLogger.log(Level.WARNING,"Caught exception while updating task details : ", ex2); 
        }
       }
   
	
	
	/**
	 * Returns REPEAT_FREQUENCY for the task, or "Once" when no ScheduledTaskDetails row exists. A
	 * failed query throws DataAccessException to the caller, while a failed value read is logged
	 * and keeps "Once".
	 */
	public String getScheduleType(Long taskID) throws DataAccessException{
	String repeatFrequency = "Once";
        SelectQuery query=new SelectQueryImpl(Table.getTable("ScheduledTaskDetails"));
        query.addSelectColumn(Column.getColumn(null,"*"));
        Criteria criteria = new Criteria(Column.getColumn("ScheduledTaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
        query.setCriteria(criteria);
        DataObject dobj = SyMUtil.getPersistence().get(query);
        if(dobj.containsTable("ScheduledTaskDetails")){
            try{
               repeatFrequency = (String)dobj.getFirstValue("ScheduledTaskDetails","REPEAT_FREQUENCY");
            }
            catch(Exception ex){
              toolsLogger.log(Level.WARNING,"{0} exception while getting schedule type for task : {1}",new Object[]{ex,taskID});   
            }
        }
         return repeatFrequency;
       }
	
	 
	 /**
	  * Same lookup as getScheduleType, but the default is null instead of "Once". Failures are
	  * printed to standard error rather than logged.
	  */
	 public String getTaskRepeatFrequency (Long taskID) {
                String repeatFrequency = null;
        try {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ScheduledTaskDetails"));
        sq.addSelectColumn(Column.getColumn("ScheduledTaskDetails", "TASK_ID"));
        sq.addSelectColumn(Column.getColumn("ScheduledTaskDetails", "REPEAT_FREQUENCY"));
        Criteria criteria = new Criteria(Column.getColumn("ScheduledTaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
        sq.setCriteria(criteria);
        DataObject dobj = SyMUtil.getPersistence().get(sq);      
        repeatFrequency = (String)dobj.getFirstValue("ScheduledTaskDetails","REPEAT_FREQUENCY");   
        } catch (Exception e) {
            e.printStackTrace();
        }
        return repeatFrequency;
       }
     /**
      * Returns 1 for users in the RA_Full role and 2 for RA_Limited, checking RA_Full first. It
      * returns -1 when the user has neither role or the check throws.
      */
     public int getRemoteAccessEditionType(Long loginId) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getRemoteAccessEditionType");
        int editionType = -1;
        try {
            if (DCCoreUserHandler.isUserInRole(loginId, "RA_Full")) {
                editionType = 1;
            } else if (DCCoreUserHandler.isUserInRole(loginId, "RA_Limited")) {
                editionType = 2;
            }
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting login ID", ex);
        }
        return editionType;
    }

    /**
     * Turns the value from getRemoteAccessEditionType into a localized edition name. For -1, the
     * professional name is used only when the installed license is the professional edition. Every
     * other case, and any failure, gives "--".
     */
    public String getLicenseEditionDescription(int editionType) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getLicenseEditionDescription");
        String editionDesc = "--";
        try {
            switch (editionType) {
                case -1:
                    if (new DCLicenseImpl().isProfessionalEdition()) {
                        editionDesc = I18N.getMsg("dc.license.professional_edition");
                    }
                    break;
                case 1:
                    editionDesc = I18N.getMsg("dc.license.professional_edition");
                    break;
                case 2:
                    editionDesc = I18N.getMsg("dc.license.standard_edition");
                    break;
            }
        } catch (Exception ex) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting license edition", ex);
        }
        return editionDesc;
    }

    /**
     * Returns the managed-computer resource id for a computer as a string. When no managed
     * computer exists yet, it finds or creates the Resource row and registers a managed-computer
     * entry for it. The result is null when a DataAccessException or SyMException occurs.
     */
    public String addContainerResourceToManagedComputer(String strComputer, String strDomain, Long custID) {
        String sourceMethod = String.format("%s::%s - ", sourceClass, "addContainerResourceToManagedComputer");
        Long resIdLong;
        String resourceId = null;
        try {
            resIdLong = null;
            try {
                // A failed lookup is logged and treated the same as "not found", so the creation
                // path below runs.
                resIdLong = SoMUtil.getInstance().getManagedCompResourceId(strComputer, strDomain, custID);
            } catch (Exception exp) {
                toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while getting managed computer resource ", exp);
            }

            if (resIdLong == null) {
                Boolean isADDomain = Boolean.FALSE;
                Properties domainInfo = SoMHandler.getInstance().getDomainInfoForCustomer(strDomain, custID);
                if (domainInfo != null) {
                    Boolean isAD = (Boolean) domainInfo.get("IS_AD_DOMAIN");
                    toolsLogger.log(Level.FINEST, "{0}isAD : {1}", new Object[]{sourceMethod, isAD});
                    if (isAD != null) {
                        isADDomain = isAD;
                        toolsLogger.log(Level.FINEST, "{0}isADDomain : {1}", new Object[]{sourceMethod, isADDomain});
                    }
                }
                String resName = strComputer;
                // AD computer names are limited to 15 characters
                if (isADDomain && resName.length() > 15) {
                    // For example, in an AD domain the 17-character name "ABCDEFGHIJKLMNOPQ" is
                    // stored as "ABCDEFGHIJKLMNO". Non-AD domains, and domains with no info or no
                    // IS_AD_DOMAIN flag, keep the full name.
                    resName = strComputer.substring(0, 15);
                }
                // The lookup uses the possibly truncated name, so it finds Resource rows stored
                // under the same 15-character name.
                resIdLong = ResourceDataProvider.getResourceIdFromDB(resName, strDomain, 1, custID);
                toolsLogger.log(Level.INFO, "{0}Resource id as obtained from Resource Table is {1}", new Object[]{sourceMethod, resIdLong});
                if (resIdLong == null) {
                    Row resourceRow = new Row("Resource");
                    resourceRow.set("NAME", resName);
                    resourceRow.set("DOMAIN_NETBIOS_NAME", strDomain);
                    resourceRow.set("RESOURCE_TYPE", 1);
                    resourceRow.set("CUSTOMER_ID", custID);
                    // The id assigned to the new row is read back from the returned DataObject.
                    DataObject resDo = ResourceDataPopulator.addOrUpdateResourceRow(resourceRow);
                    resourceRow = resDo.getFirstRow("Resource");
                    resIdLong = (Long) resourceRow.get("RESOURCE_ID");
                }

                Properties mcProps = new Properties();
                mcProps.put("CUSTOMER_ID", custID);
                mcProps.put("NAME", resName);
                mcProps.put("DOMAIN_NETBIOS_NAME", strDomain);
                mcProps.put("RESOURCE_ID", resIdLong);
                // NAME holds the possibly truncated name, while FULL_NAME keeps the name exactly
                // as it was passed in.
                mcProps.put("FULL_NAME", strComputer);
                mcProps.put("ADDED_TIME", SyMUtil.getCurrentTime());
                // The managed-computer entry is registered as not managed, with installation
                // status "21" and placeholder remarks.
                mcProps.put("MANAGED_STATUS", StatusConstants.NOT_MANAGED_BY_DC);
                mcProps.put("INSTALLATION_STATUS", String.valueOf(21));
                mcProps.put("REMARKS", "--");
                SoMHandler.getInstance().addOrUpdateManagedComputer(mcProps);
            }
            resourceId = String.valueOf(resIdLong);
        } catch (DataAccessException | SyMException exp) {
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while adding resource", exp);
        }
        return resourceId;
    }
    /**
     * Reports whether every listed domain of the current customer has credentials. The result
     * holds STATUS as "true" or "false", plus DOMAIN_LIST with the names and resource ids of the
     * domains lacking them when STATUS is false. An empty JSONObject is returned if the query
     * fails.
     */
    public JSONObject getDomainsCredentialStatus(List domainsList){
        String sourceMethod = String.format("%s::%s - ", sourceClass, "getDomainsCredentialStatus");
        JSONObject domainStatusJson=new JSONObject();
        JSONArray emptyCredArr=new JSONArray();
        DataSet computerDataSet = null;
        Connection conn = null;
        boolean credStatus=true;
        try {
             // The customer is taken from the current request context, not passed in, so only that
             // customer's domains are checked.
             Long customerID=CustomerInfoUtil.getInstance().getCustomerId();        
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedDomain"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedDomain", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ManagedDomain", "HAS_CREDENTIALS"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            selectQuery.addJoin(new Join("ManagedDomain","Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria cri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            // Only ManagedDomain rows whose Resource is in the list are read, so names with no
            // such row do not affect the result.
            cri = cri.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),domainsList.toArray(), QueryConstants.IN,false));
            selectQuery.setCriteria(cri);
            conn = RelationalAPI.getInstance().getConnection();//No I18N
            computerDataSet = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
            while(computerDataSet.next()){
                String domainName=(String)computerDataSet.getValue("DOMAIN_NETBIOS_NAME");  
                Boolean credObj=(Boolean)computerDataSet.getValue("HAS_CREDENTIALS");
                boolean hasCred;
                // mac and linux groups need no domain credentials
                 if((domainName!=null) &&(( domainName.equals("macosgroup")) || ( domainName.equals("linuxosgroup")))){
		    // The macosgroup and linuxosgroup pseudo-domains always count as having credentials. A
		    // null HAS_CREDENTIALS counts as lacking them.
		    hasCred=true;
		 } else if(credObj==null){
                    hasCred=false;
                }
                else hasCred=credObj;
                // Once any domain lacks credentials, credStatus stays false. For example, rows of
                // true, false and true give STATUS "false", with only the second domain listed.
                if(credStatus){
                    credStatus=hasCred;
                }
                if(!hasCred){
                    Long resourceId=(Long)computerDataSet.getValue("RESOURCE_ID");
                    if ((domainName != null) && (resourceId != null)) {
                        JSONObject domainInfo=new JSONObject();
                        domainInfo.put("DOMAIN_NAME", domainName);
                        domainInfo.put("RESOURCE_ID", resourceId);
                        emptyCredArr.put(domainInfo);
                    }                    
                }
            }
            // STATUS is written as the string "true" or "false". DOMAIN_LIST is added only on
            // "false", so it may be missing from the result even when rows were read.
            domainStatusJson.put("STATUS", String.valueOf(credStatus));
            if(!credStatus){
            domainStatusJson.put("DOMAIN_LIST", emptyCredArr);
            }
        }catch(QueryConstructionException | SQLException | JSONException ex){
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while checking domain credentials", ex);
        }finally {
            try {
                if (computerDataSet != null) {
                    computerDataSet.close();
                }
            } catch (SQLException ex) {
                toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while closing "+"computerDataSet", ex);
            }
            closeConnection(conn);
        }
        return domainStatusJson;
    }    
    /**
     * Closes a connection if one was opened, so callers can pass null from a failed getConnection.
     * A close failure is logged rather than thrown, so it cannot hide an earlier exception in the
     * caller's finally.
     */
    public void closeConnection(Connection conn){
        String sourceMethod = String.format("%s::%s - ", sourceClass, "closeConnection");
        try{
            if(conn !=null){
               conn.close();
            }      
        }catch(SQLException ex){
            toolsLogger.log(Level.SEVERE, sourceMethod + "Exception while closing DB connection", ex);
        } 
    }
   }
