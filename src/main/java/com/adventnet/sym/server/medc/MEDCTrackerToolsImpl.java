/*
 * Gathers usage statistics for the remote tools module and packs them into a Properties object for
 * the tracker framework. Each category, such as chat, shutdown, Wake-on-LAN, registry or file
 * manager, is built as a JSONObject and stored as a JSON string under that category's key. Most
 * values are counters read through METrackerUtil. Some come from database counts: scheduled tasks,
 * installed software and users mapped to several managed computers. The static increment methods
 * feed those counters when tools are used. The read side only reports them.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.adventnet.sym.server.admin.SoMUtil;

/**
 * Keeps one shared Properties instance, toolsTrackerProperties, that getTrackerProperties fills
 * and returns, so results from one call stay in the field until the next call replaces them.
 */
public class MEDCTrackerToolsImpl implements MEDCTracker {
    /**
     * Holds one JSON string per category key. It is replaced with a new instance at the start of
     * each collection run if it already has entries.
     */
    private Properties toolsTrackerProperties = new Properties();
    private Logger logger = Logger.getLogger("METrackLog");
    private String sourceClass = "MEDCTrackerToolsImpl";
    /**
     * Default count used by getMETrackParamCount when the tracker has no stored entry for a
     * parameter, so a counter that was never recorded reports "0".
     */
    private int noValue = 0;
    
    /**
     * Category key under which the combined shutdown JSON is stored in the returned properties.
     */
    public static final String REMOTE_SHUTDOWN_DETAIL = "RemoteShutdownDetails"; 
    
    /**
     * Key for the sum of all on-demand shutdown counters. It exists only in the JSON, is computed
     * in getShutdownOnDemandCount and is never incremented directly.
     */
    public static final String SHUTDOWN_ONDEMAND_COUNT = "ShutdownOnDemandTotal";
    /**
     * The OD counters below are incremented by incrementShutdownCount and read back under the same
     * names by getShutdownOnDemandCount.
     */
    public static final String SHUTDOWN_ODCOUNT = "ShutdownODCount";
    public static final String RESTART_ODCOUNT = "RestartODCount";
    public static final String LOCK_ODCOUNT = "LockODCount"; 
    public static final String HIBERNATE_ODCOUNT = "HibernateODCount"; 
    public static final String STANDBY_ODCOUNT = "StandByODCount"; 
    public static final String SHUTDOWN_QUICK_ACTION = "ShutdownQuickAction"; 
    
    
    /**
     * Keys for scheduled shutdown task counts from the RemoteShutdownTaskDetails table: all tasks,
     * then one count for each TASK_OS_PLATFORM value 0, 1 and 2.
     */
    public static final String RMS_SCHTASK_ALL = "SchShutAllCount"; 
    public static final String RMS_OLD_TASK = "SchShutOldTaskCount";     
    public static final String RMS_NEW_WIN_TASK = "SchShutNewWindTaskCount";     
    public static final String RMS_NEW_MAC_TASK = "SchShutNewMacTaskCount";     
    
    /**
     * Keys for scheduled task counts filtered by the OPERATION column. They use the same operation
     * codes as incrementShutdownCount: 2 shutdown, 3 restart, 4 hibernate, 6 lock.
     */
    public static final String LOCK_TASK_COUNT = "LockTaskCount"; 
    public static final String SHUTDOWN_TASK_COUNT = "ShutdownTaskCount"; 
    public static final String HIBERNATE_TASK_COUNT = "HibernateTaskCount"; 
    public static final String RESTART_TASK_COUNT = "RestartTaskCount"; 

    /**
     * SYSTEM_MANAGER_DETAILS names the category. The other two are counter names, and the printer
     * counter is read with a trailing space appended.
     */
    public static final String SYSTEM_MANAGER_DETAILS = "SystemManagerDetails";
    public static final String SYSTEM_MANAGER_PRINTER_COUNT = "SMPrinterCount";
    public static final String SYSTEM_MANAGER_COUNT = "SystemManagerCount";
    
    
    /**
     * Group-related counter names. getGroupsJSONDetails also uses them as the JSON keys.
     */
    public static final String SYSTEM_MANAGER_GROUPS_DETAIL = "SMGroupsDetails";
    public static final String SYSTEM_MANAGER_GROUPS_COUNT = "SMGroupsCount";
    public static final String SYSTEM_MANAGER_ADD_GROUP = "SMAddGroups";
    public static final String SYSTEM_MANAGER_REMOVE_GROUP = "SMRemoveGroups";
    public static final String SYSTEM_MANAGER_ADD_MEMBERS = "SMAddMembers";
    public static final String SYSTEM_MANAGER_REMOVE_MEMBERS = "SMRemoveMembers";
    public static final String SYSTEM_MANAGER_SOFTWARE_COUNT = "SMSoftwareCount";
    public static final String SYSTEM_MANAGER_USER_COUNT = "SMUsersCount";
    public static final String SYSMGR_QUICK_ACTION = "SysMgrQuickAction";
    
    /**
     * Shares and sessions counter names. getSharesSessionCount writes them under identical literal
     * JSON keys.
     */
    public static final String SHARES_SESSION_DETAIL = "SharesSessionsDetails";
    public static final String SHARES_SESSION_COUNT = "SMSharesSessionsCount";
    public static final String DELETE_SHARES_COUNT = "SMDelSharesCount";
    
    public static final String UPDATE_SHARES_COUNT = "SMUpdateShareCount";
    public static final String VIEW_MEMBERS_COUNT = "SMShareViewMembersCount";
    
    
    /**
     * Event viewer keys. The viewer count is stored under SMEventViewerCount in the JSON but read
     * from the tracker counter EventViewerInitCount.
     */
    public static final String EVENT_VIEWER_DETAILS = "EventViewerDetails";
    public static final String EVENT_VIEWER_COUNT = "SMEventViewerCount";
    public static final String PAGE_NAV_CCOUNT = "SMEVPageNavigCount";
    public static final String FILTER_COUNT = "SMFiltersCount";
   
    
    /**
     * Remote registry category key and counter names, all reported through getRegistryDetails.
     */
    public static final String REMTOE_REGISTRY_DETAILS = "RemoteRegistryDetails";
    public static final String REMTOE_REGISTRY_COUNT = "RemoteRegistryCount";
    public static final String REGISTRY_EXPORT_COUNT = "RegExportCount";
    public static final String REGISTRY_SEARCH_COUNT = "RegSearchCount";
    //registry key and value counts.
    public static final String REG_KEY_DELETION = "RegKeyDelCount";
    public static final String REG_KEY_CREATION = "RegKeyCreateCount";
    public static final String REG_VALUE_DELETION = "RegValDelCount";
    public static final String REG_VALUE_CREATION = "RegValCreateCount";
   
    
    /**
     * File manager category key and counter names, reported together with the port counters below
     * by getFileManagerDetailsJSON.
     */
    public static final String FILE_MANAGER_DETAILS = "FileManagerDetails";
    public static final String FILE_MANAGER_COUNT = "FileManagerInitCount";
    public static final String FILE_SENT_COUNT = "FileSentCount";
    public static final String FILE_REC_COUNT = "FileRecCount";
    public static final String FILE_DEL_COUNT = "FileDelCount";
    public static final String FILE_RENAME_COUNT = "FileRenameCount";
    public static final String FILE_PASTE_COUNT = "FilePasteCount";
    public static final String FOLDER_CREATE_COUNT = "FolderCreateCount";
    
    //fileManager port counts.
    public static final String FM_PORT_IN_USE = "FMPortInUseCount";
    /**
     * These port counters are read like the other file manager counters and placed in the same
     * JSON section.
     */
    public static final String FM_PORT_BLOCK = "FMPortBlockCount";
    public static final String FM_AGENT_PORT_NR = "FMAgentPortNR";
    public static final String FM_VIEWER_PORT_NR = "FMViewerPortNR"; 
    
    
    
    /**
     * Remote command prompt counters, incremented by the static helpers below and reported inside
     * the system manager section.
     */
    public static final String RCP_INIT_COUNT = "RemCmdPromptInitCount";
    public static final String RCP_CMD_COUNT = "RCPCmdCount";
    
    
    /**
     * Wake-on-LAN keys. The scheduled count comes from the WakeOnConfiguration table, and the
     * quick-action count comes from the tracker.
     */
    public static final String WOL_DETAILS = "WOLDetails";
    public static final String WOL_SCHEDULED_COUNT = "WolScheduledCount";
    public static final String WOL_QUICK_ACTION = "WOLQuickAction";
   
      
    /**
     * Chat category key. ChatQuickAction is incremented when a "ChatCount" on-demand event is
     * flagged as a quick action.
     */
    public static final String CHAT_DETAILS = "ChatDetails";
    public static final String QUICK_ACTION_CHAT = "ChatQuickAction";
    public static final String CHAT_MULTIPLE_LOGIN_USER_COUT = "MultipleUserLogin";
    
    /**
     * Category key for the count of non-default ToolsCollection rows.
     */
    public static final String SYSTEM_TOOLS_DETAILS = "SystemToolsDetails";
    
    /**
     * Category key for the inventory checks. OtherSW1 to OtherSW3 each hold "true" or "false"
     * depending on whether a software entry whose name starts with the searched text exists.
     */
    public static final String THIRD_PARTY = "OtherProductIntegDetails";
    public static final String IS_SCCM_INSTALLED = "OtherSW1";
    public static final String IS_SPICEWORKS_INSTALLED = "OtherSW2";
    public static final String IS_JIRA_INSTALLED = "OtherSW3";
    
    /**
     * Device manager category key and counter names, reported by getDeviceManagerDetailsJSON.
     */
    public static final String DEV_MGR_DETAILS = "DeviceManagerDetails";
    public static final String DEV_MGR_INIT = "DeviceManagerInitCount";
    public static final String DM_ENABLE_COUNT = "DMEnableCount";
    public static final String DM_DISABLE_COUNT = "DMDisableCount";
    
    /**
     * Category key for the per-tool disabled status read from the compliance settings.
     */
    public static final String TOOLS_COMP_SETTINGS = "ToolsCompSettings";
    
    /**
     * Builds every category JSON, then writes each one into toolsTrackerProperties as a string
     * under its category key. The helpers catch their own exceptions and return whatever they had
     * added, so one failing category normally leaves the others intact. Any exception that still
     * escapes here is logged, and the properties filled so far are returned.
     */
    @Override
    public Properties getTrackerProperties() {
        try{
            SyMLogger.info(logger, sourceClass, "getProperties", "Tools implementation starts...");
            // Swapping in a new Properties object drops results from a previous run, so categories
            // never carry stale values from an earlier call.
            if(!toolsTrackerProperties.isEmpty()){
                toolsTrackerProperties = new Properties();
            }
            // Each helper takes an empty object and returns it after adding its keys, so the
            // assignments below only reuse the same instance.
            JSONObject chatDetailsJOSN          = new JSONObject();
            JSONObject shutdownDetailsJSON      = new JSONObject();
            JSONObject wolDetailsJSON           = new JSONObject();
            JSONObject systemMangerJSON         = new JSONObject();
            JSONObject systemToolsJSON          = new JSONObject();
            JSONObject thirdPartyJSON            = new JSONObject();
            JSONObject sharesSessionsJSON        = new JSONObject();
            JSONObject eventViewerJSON          = new JSONObject();
            JSONObject groupsJSON                = new JSONObject();
            JSONObject registryJSON             =new JSONObject();
            JSONObject fileManagerJSON          =new JSONObject();
            JSONObject deviceManagerJSON          =new JSONObject();
            JSONObject toolscomplianceJSON = new JSONObject();
            
            chatDetailsJOSN             = getChatDetailsJSON(chatDetailsJOSN);
            shutdownDetailsJSON         = getShutdwonDetailsJSON(shutdownDetailsJSON);
            wolDetailsJSON              = getWOLDetailsJSON(wolDetailsJSON);
            systemMangerJSON            = getSystemManagerDetailsJSON(systemMangerJSON);
            // The remote command prompt counters are added to the same object as the system
            // manager counters, so they are stored under SYSTEM_MANAGER_DETAILS and have no
            // category of their own.
            systemMangerJSON            = getRCPDetailsJSON(systemMangerJSON);
            systemToolsJSON             = getSystemToolsTaskCount(systemToolsJSON); 
            thirdPartyJSON              = addthirdPartyIntegProperty(thirdPartyJSON);
            eventViewerJSON             = getEventViewerCounts(eventViewerJSON);
            sharesSessionsJSON          = getSharesSessionCount(sharesSessionsJSON); 
            groupsJSON                  = getGroupsJSONDetails(groupsJSON);
            registryJSON                = getRegistryDetails(registryJSON);
            fileManagerJSON             = getFileManagerDetailsJSON(fileManagerJSON);
            deviceManagerJSON           = getDeviceManagerDetailsJSON(deviceManagerJSON);
            toolscomplianceJSON         = getToolsComplianceSettings(toolscomplianceJSON);
            
            // Writing into the properties happens only after all categories are built. If an
            // unexpected exception occurs before this point, no category is stored for this run.
            addToolsTrackProperties(THIRD_PARTY, thirdPartyJSON);
            addToolsTrackProperties(CHAT_DETAILS, chatDetailsJOSN);
            addToolsTrackProperties(REMOTE_SHUTDOWN_DETAIL, shutdownDetailsJSON);
            addToolsTrackProperties(SHARES_SESSION_DETAIL, sharesSessionsJSON);
            addToolsTrackProperties(EVENT_VIEWER_DETAILS, eventViewerJSON);
            addToolsTrackProperties(WOL_DETAILS, wolDetailsJSON);
            addToolsTrackProperties(SYSTEM_MANAGER_DETAILS, systemMangerJSON);
            addToolsTrackProperties(SYSTEM_TOOLS_DETAILS, systemToolsJSON);
            addToolsTrackProperties(SYSTEM_MANAGER_GROUPS_DETAIL, groupsJSON);
            addToolsTrackProperties(REMTOE_REGISTRY_DETAILS, registryJSON);
            addToolsTrackProperties(FILE_MANAGER_DETAILS, fileManagerJSON);
            addToolsTrackProperties(DEV_MGR_DETAILS, deviceManagerJSON);
            addToolsTrackProperties(TOOLS_COMP_SETTINGS, toolscomplianceJSON);
            
            // Logs the full map, including every JSON string, so the log line grows with the
            // number of counters.
            SyMLogger.info(logger, sourceClass, "getProperties", "Details Summary : " + getToolsTrackerProperties());
            SyMLogger.info(logger, sourceClass, "getProperties", "Tools implementation ends...");
           
        }catch(Exception e){
            // Catches any exception not handled inside a helper, so the tracker always gets a
            // Properties object back, possibly empty.
            SyMLogger.error(logger, sourceClass, "ToolsTrackerProperties", "Exception : ", e);
        }
        return getToolsTrackerProperties(); 
    }
    /**
     * 
     * @param thirdPartyJSON
     * @return 
     * Usage : This method will check whether the third party software is present in the software inventory
     */
    public JSONObject addthirdPartyIntegProperty(JSONObject thirdPartyJSON){
         // Runs three inventory lookups in a fixed order. If an exception escapes one lookup, the
         // remaining keys are not added, and the object is returned with only the keys set so far.
         String sourceMethod = "addthirdPartyIntegProperty";
        try{
          
           // Each lookup matches software names that start with the given text, so for example any
           // entry beginning with "JIRA" counts as installed.
           boolean isSCCMInstalled = getSoftwareInstalledDetails("Configuration Manager Client");
           thirdPartyJSON.put(IS_SCCM_INSTALLED, String.valueOf(isSCCMInstalled));
         
           boolean isSpiceWorksInstalled = getSoftwareInstalledDetails("Spiceworks");
           thirdPartyJSON.put(IS_SPICEWORKS_INSTALLED, String.valueOf(isSpiceWorksInstalled));
           
           boolean isJIRAInstalled = getSoftwareInstalledDetails("JIRA");
           thirdPartyJSON.put(IS_JIRA_INSTALLED, String.valueOf(isJIRAInstalled));
        }catch(Exception ex){
            SyMLogger.info(logger, sourceClass, sourceMethod, "Exception in addthirdPartyIntegProperty : "+ ex);
        }
        
       return thirdPartyJSON;
    }
    
    /**
     * Returns true when at least one InvSW row has a SOFTWARE_NAME starting with softwareName. It
     * returns false when there is no match or when the persistence lookup throws, since the
     * exception is only logged.
     */
    public boolean getSoftwareInstalledDetails(String softwareName){
        String sourceMethod = "getSoftwareInstalledDetails";
        boolean isSWInstalled = false;
        try{
            // The STARTS_WITH comparison makes this a prefix match rather than an exact name
            // match.
            Criteria crit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), softwareName, QueryConstants.STARTS_WITH, false);
            DataObject thirdPartySWDO = SyMUtil.getPersistence().get("InvSW", crit);
            // Only emptiness is checked; the number of matching rows and their details are not
            // used.
            if(!thirdPartySWDO.isEmpty()){
                isSWInstalled = true;
            }
        }catch(Exception e){
            SyMLogger.info(logger, sourceClass, sourceMethod, "Exception in getSoftwareInstalledDetails : " + e);
        }
        return isSWInstalled;
    }
    
    /**
     * 
     * @param meTrackProps holds "isQuickAction" (Boolean) and
     *         "meTrackParamName" (String parameter name or Integer shutdown operation)
     */
    public static void incrementMETrackParams(Properties meTrackProps){
       // Expects both entries in meTrackProps. A String parameter names a counter to increment,
       // while an Integer is treated as a shutdown operation code.
       boolean isQuickAction = (Boolean)meTrackProps.get("isQuickAction");
       Object paramValue = meTrackProps.get("meTrackParamName"); 
       
       // A value that is neither String nor Integer, or is absent, falls through both branches and
       // increments nothing.
       if(paramValue instanceof String){
            incrementOnDemandInitCount(((String)paramValue), isQuickAction);
       }else if(paramValue instanceof Integer){
       //Integer values are shutdown operation codes.
           incrementShutdownCount(((Integer)paramValue), isQuickAction);
       }
    }
    
    /**
     * Increments the named counter first, then also increments the quick-action counter for that
     * feature when isQuickAction is set. For example, ("ChatCount", true) bumps ChatCount and
     * ChatQuickAction by one each.
     */
    public static void incrementOnDemandInitCount(String paramValue,boolean isQuickAction){
        METrackerUtil.incrementMETrackParams(paramValue);
        String quickActionParamValue = null;
        // Names are matched ignoring case, and only SystemManagerCount, WolOnDemandCount and
        // ChatCount have a quick-action counterpart.
        if(isQuickAction){
            if(paramValue.equalsIgnoreCase("SystemManagerCount")){
                quickActionParamValue = "SysMgrQuickAction";
            }else if(paramValue.equalsIgnoreCase("WolOnDemandCount")){
                quickActionParamValue = "WOLQuickAction";
            }else if(paramValue.equalsIgnoreCase("ChatCount")){
                quickActionParamValue = "ChatQuickAction";
            }
            METrackerUtil.incrementMETrackParams(quickActionParamValue);
        }
    }
            
    /**
     * Called when a remote command prompt session starts. Its counter is reported as
     * RemCmdPromptInitCount in the system manager section.
     */
    public static void incrementRCPInitCount(){
        METrackerUtil.incrementMETrackParams(RCP_INIT_COUNT);
    }
    /**
     * Counts each command sent through the remote command prompt. It is reported beside the
     * session count.
     */
    public static void incrementRCPCmdCount(){
        METrackerUtil.incrementMETrackParams(RCP_CMD_COUNT);
    }
    
    /**
     * Maps a shutdown operation code to its on-demand counter, then counts quick actions
     * separately. For example, code 3 with isQuickAction true increments RestartODCount and
     * ShutdownQuickAction.
     */
    public static void incrementShutdownCount(Integer operationValue,boolean isQuickAction){
        // Only codes 2 to 6 have counters. Any other code increments nothing here, but the
        // quick-action counter below is still incremented when the flag is set.
        switch (operationValue) {
            case 2:
                METrackerUtil.incrementMETrackParams(SHUTDOWN_ODCOUNT);
                break;
            case 3:
                METrackerUtil.incrementMETrackParams(RESTART_ODCOUNT);
                break;
            case 4:
                METrackerUtil.incrementMETrackParams(HIBERNATE_ODCOUNT);
                break;
            case 5:
                METrackerUtil.incrementMETrackParams(STANDBY_ODCOUNT);
                break;
            case 6:
                METrackerUtil.incrementMETrackParams(LOCK_ODCOUNT);
                break;
            default:
                break;
        }
        if(isQuickAction){
            METrackerUtil.incrementMETrackParams(SHUTDOWN_QUICK_ACTION);
        }    
    }
   
    /**
     * Copies four event viewer counters into the JSON. If an exception is thrown, the keys added
     * before it remain in the returned object.
     */
    public JSONObject getEventViewerCounts(JSONObject eventViewerJSON){
        try {
            eventViewerJSON.put("SMEVFiltersCount", getMETrackParamCount(FILTER_COUNT));
            eventViewerJSON.put("SMEVViewMessage", getMETrackParamCount("SMEVViewMessage")); 
            eventViewerJSON.put("SMEVPageNavigCount", getMETrackParamCount(PAGE_NAV_CCOUNT));
            // The JSON key and the tracker counter differ here: the value of EventViewerInitCount
            // is reported as SMEventViewerCount.
            eventViewerJSON.put("SMEventViewerCount", getMETrackParamCount("EventViewerInitCount"));
            return eventViewerJSON;
        }catch (Exception ex) {
          SyMLogger.info(logger, sourceClass, "getEventViewerCounts", "Exception in getEventViewerCounts : " + ex);
        }
    return eventViewerJSON;
    }
    
    /**
     * Copies the four shares and sessions counters as strings. A JSONException stops further keys,
     * and the partly filled object is returned.
     */
    public JSONObject getSharesSessionCount(JSONObject sharesSessionsJSON){
        try {
            sharesSessionsJSON.put("SMDelSharesCount", getMETrackParamCount(DELETE_SHARES_COUNT));
            sharesSessionsJSON.put("SMUpdateShareCount", getMETrackParamCount(UPDATE_SHARES_COUNT));
            sharesSessionsJSON.put("SMShareViewMembersCount",  getMETrackParamCount(VIEW_MEMBERS_COUNT));
            sharesSessionsJSON.put("SMSharesSessionsCount", getMETrackParamCount(SHARES_SESSION_COUNT));
            
            return sharesSessionsJSON;
        } catch (JSONException ex) {
            SyMLogger.info(logger, sourceClass, "getSharesSessionCount", "Exception in getSharesSessionCount : " + ex);
        }
        return sharesSessionsJSON;
    }
    
    /**
     * Copies the five group management counters. Each value is the counter's stored string, or "0"
     * if it was never recorded.
     */
    public JSONObject getGroupsJSONDetails(JSONObject groupsJSON){
        try {
            groupsJSON.put("SMGroupsCount", getMETrackParamCount(SYSTEM_MANAGER_GROUPS_COUNT));
            groupsJSON.put("SMAddGroups", getMETrackParamCount(SYSTEM_MANAGER_ADD_GROUP));
            groupsJSON.put("SMAddMembers", getMETrackParamCount(SYSTEM_MANAGER_ADD_MEMBERS));
            groupsJSON.put("SMRemoveGroups", getMETrackParamCount(SYSTEM_MANAGER_REMOVE_GROUP));
            groupsJSON.put("SMRemoveMembers", getMETrackParamCount(SYSTEM_MANAGER_REMOVE_MEMBERS));
            
            return groupsJSON;
        } catch (JSONException ex) {
            SyMLogger.info(logger, sourceClass, "getSharesSessionCount", "Exception in getSharesSessionCount : " + ex);
        }
        return groupsJSON;
    }
    
    /**
     * Copies seven registry counters in a single try, so a JSONException leaves out every key
     * after the failing one.
     */
    public JSONObject getRegistryDetails(JSONObject registryJSON){
        try {
            registryJSON.put("RemoteRegistryCount", getMETrackParamCount(REMTOE_REGISTRY_COUNT));
            registryJSON.put("RegExportCount", getMETrackParamCount(REGISTRY_EXPORT_COUNT));
            registryJSON.put("RegKeyDelCount", getMETrackParamCount(REG_KEY_DELETION));
            registryJSON.put("RegKeyCreateCount", getMETrackParamCount(REG_KEY_CREATION));
            registryJSON.put("RegValDelCount", getMETrackParamCount(REG_VALUE_DELETION));
            registryJSON.put("RegValCreateCount", getMETrackParamCount(REG_VALUE_CREATION));
            registryJSON.put("RegSearchCount", getMETrackParamCount(REGISTRY_SEARCH_COUNT));
        } catch (JSONException ex) {
            SyMLogger.info(logger, sourceClass, "getRegistryDetailsCount", "Exception in getRegistryDetailsCount : " + ex);
        }
        return registryJSON;
    }
    
    /**
     * Copies the file operation counters and then the four port-related counters into one JSON
     * section.
     */
    public JSONObject getFileManagerDetailsJSON(JSONObject fileManagerJSON){
        try {
            fileManagerJSON.put("FileManagerInitCount",  getMETrackParamCount(FILE_MANAGER_COUNT));
            fileManagerJSON.put("FileSentCount",  getMETrackParamCount(FILE_SENT_COUNT));
            fileManagerJSON.put("FileRecCount",  getMETrackParamCount(FILE_REC_COUNT));
            fileManagerJSON.put("FileDelCount",  getMETrackParamCount(FILE_DEL_COUNT));
            fileManagerJSON.put("FilePasteCount",  getMETrackParamCount(FILE_PASTE_COUNT));
            fileManagerJSON.put("FileRenameCount",  getMETrackParamCount(FILE_RENAME_COUNT));
            fileManagerJSON.put("FolderCreateCount",  getMETrackParamCount(FOLDER_CREATE_COUNT));
            fileManagerJSON.put("FMPortBlockCount",  getMETrackParamCount(FM_PORT_BLOCK));
            fileManagerJSON.put("FMPortInUseCount",  getMETrackParamCount(FM_PORT_IN_USE));
            fileManagerJSON.put("FMAgentPortNR",  getMETrackParamCount(FM_AGENT_PORT_NR));
            fileManagerJSON.put("FMViewerPortNR",  getMETrackParamCount(FM_VIEWER_PORT_NR));
            
            return fileManagerJSON;
        } catch (JSONException ex) {
            SyMLogger.info(logger, sourceClass, "getFileManagerDetailsJSON", "Exception in getFileManagerDetailsJSON : " + ex);
        }
        return fileManagerJSON;
    }
    
    /**
     * Copies the device manager open, enable and disable counters. Values are strings, as returned
     * by getMETrackParamCount.
     */
    public JSONObject getDeviceManagerDetailsJSON(JSONObject deviceMgrJSON){
        try {
           deviceMgrJSON.put("DeviceManagerInitCount",  getMETrackParamCount(DEV_MGR_INIT));
           deviceMgrJSON.put("DMDisableCount",  getMETrackParamCount(DM_DISABLE_COUNT));
           deviceMgrJSON.put("DMEnableCount",  getMETrackParamCount(DM_ENABLE_COUNT));
            
            return deviceMgrJSON;
        } catch (JSONException ex) {
            SyMLogger.info(logger, sourceClass, "getDeviceManagerDetailsJSON", "Exception in getDeviceManagerDetailsJSON : " + ex);
        }
        return deviceMgrJSON;
    }
    
    /**
     * Reads the tool compliance settings and records each known tool's DISABLED_STATUS integer
     * under that tool's name. Tools without an entry are absent from the JSON rather than set to a
     * default.
     */
    public JSONObject getToolsComplianceSettings(JSONObject toolsComplianceSetJSON){
        try {
            // The customer ID is fixed at 1, so only that customer's settings are reported.
            Long customerID = 1L;
            JSONArray jsonArry = ToolsCommonUtil.getInstance().getToolsComplianceSettings(customerID);
            JSONObject jsonObj = new JSONObject();
            // A null or empty array leaves the JSON empty.
            if(jsonArry != null && jsonArry.length()> 0){
                for(int jsonItr = 0 ; jsonItr < jsonArry.length();jsonItr++){
                    jsonObj = jsonArry.getJSONObject(jsonItr);
                    String toolName = (String) jsonObj.get("DISABLED_TOOL");
                    // Only FILE_MANAGER and COMMAND_PROMPT are copied. Other DISABLED_TOOL values
                    // are skipped, and a later entry for the same tool overwrites an earlier one.
                    switch (toolName) {
                        case "FILE_MANAGER":
                            toolsComplianceSetJSON.put("FILE_MANAGER", (Integer)jsonObj.get("DISABLED_STATUS"));
                            break;
                        case "COMMAND_PROMPT":
                            toolsComplianceSetJSON.put("COMMAND_PROMPT", (Integer)jsonObj.get("DISABLED_STATUS"));
                    }
                }
            }
        } catch (JSONException ex) {
            SyMLogger.info(logger, sourceClass, "getToolsComplianceSettings", "Exception in getToolsComplianceSettings : " + ex);
        }
        return toolsComplianceSetJSON;
    }
    
    /**
     * Combines chat, call and call-error counters with one database-derived value. Every other key
     * is read from a tracker counter of the same name.
     */
    private JSONObject getChatDetailsJSON(JSONObject chatDetailsJSON){
        
        try {
            chatDetailsJSON.put("ChatCount", getMETrackParamCount("ChatCount"));
            chatDetailsJSON.put("ChatQuickAction", getMETrackParamCount(QUICK_ACTION_CHAT));
            // This value is an int computed from a grouped query, not a tracker string, so it is
            // stored with a different JSON type from its neighbours.
            chatDetailsJSON.put("MultipleUserLogin", getUserLoggedinMultipleComputerCount());
            chatDetailsJSON.put("VoiceCallInitCount", getMETrackParamCount("VoiceCallInitCount"));
            chatDetailsJSON.put("VideoCallInitCount", getMETrackParamCount("VideoCallInitCount"));
            chatDetailsJSON.put("CallDirectCount", getMETrackParamCount("CallDirectCount"));
            chatDetailsJSON.put("CallRelayedCount", getMETrackParamCount("CallRelayedCount"));
            chatDetailsJSON.put("CallerBrowserError", getMETrackParamCount("CallerBrowserError"));
            chatDetailsJSON.put("ReceiverBrowserError", getMETrackParamCount("ReceiverBrowserError"));
            chatDetailsJSON.put("CallerPortBlocked", getMETrackParamCount("CallerPortBlocked"));
            chatDetailsJSON.put("CallerContactError", getMETrackParamCount("CallerContactError"));
            chatDetailsJSON.put("ReceiverContactError", getMETrackParamCount("ReceiverContactError"));
            chatDetailsJSON.put("CallerCameraError", getMETrackParamCount("CallerCameraError"));
            chatDetailsJSON.put("ReceiverCameraError", getMETrackParamCount("ReceiverCameraError"));
            chatDetailsJSON.put("CallMissed", getMETrackParamCount("CallMissed"));
            chatDetailsJSON.put("CallRejected", getMETrackParamCount("CallRejected"));
            chatDetailsJSON.put("TurnPortBlocked", getMETrackParamCount("TurnPortBlocked"));
            chatDetailsJSON.put("RelayGatheringFailure", getMETrackParamCount("RelayGatheringFailure"));
            chatDetailsJSON.put("IceStateFailure", getMETrackParamCount("IceStateFailure"));
            chatDetailsJSON.put("ClientsIncomplete", getMETrackParamCount("ClientsIncomplete"));
            chatDetailsJSON.put("CallerInactiveError", getMETrackParamCount("CallerInactiveError"));
            chatDetailsJSON.put("ReceiverInactiveError", getMETrackParamCount("ReceiverInactiveError"));
        } catch (JSONException ex) {
            SyMLogger.error(logger, sourceClass, "getChatDetailsJSON", "Exception : ", ex);
        }
    return chatDetailsJSON;
    }
    
     /**
      * Fills one JSON in three steps: scheduled task counts, the custom-group task count, then
      * on-demand counters and their total. Each step catches its own exceptions, so a failure in
      * one does not stop the next.
      */
     private JSONObject getShutdwonDetailsJSON(JSONObject shutdownDetailsJSON){
         shutdownDetailsJSON = getScheduledShutdownTask(shutdownDetailsJSON);
         shutdownDetailsJSON = getScheduledShutdownwithCGCount(shutdownDetailsJSON);
         shutdownDetailsJSON = getShutdownOnDemandCount(shutdownDetailsJSON);
         return shutdownDetailsJSON;
    }
     
     /**
      * Adds the scheduled Wake-on-LAN task count from the database, then the on-demand and
      * quick-action counters.
      */
     private JSONObject getWOLDetailsJSON(JSONObject wolDetailsJSON){
        try{
        // This helper catches its own exceptions, so a failed database count only leaves
        // WolScheduledCount out.
        wolDetailsJSON = getWOLScheduledTask(wolDetailsJSON);
        wolDetailsJSON.put("WolOnDemandCount", getMETrackParamCount("WolOnDemandCount"));
        wolDetailsJSON.put("WOLQuickAction", getMETrackParamCount(WOL_QUICK_ACTION));
        
        }catch (JSONException ex) {
            SyMLogger.error(logger, sourceClass, "getWOLDetailsJSON", "Exception : ", ex);
        }
        
        return wolDetailsJSON;
    }
     
     /**
      * Copies the system manager counters. getRCPDetailsJSON later adds the command prompt
      * counters to the same object.
      */
     private JSONObject getSystemManagerDetailsJSON(JSONObject systemMangerJSON){
        try {
            systemMangerJSON.put("SysMgrQuickAction",getMETrackParamCount(SYSMGR_QUICK_ACTION));   
            systemMangerJSON.put("SystemManagerCount",getMETrackParamCount(SYSTEM_MANAGER_COUNT));
            systemMangerJSON.put("SMPrinterCount",getMETrackParamCount(SYSTEM_MANAGER_PRINTER_COUNT + " "));
            systemMangerJSON.put("SMSoftwareCount",getMETrackParamCount(SYSTEM_MANAGER_SOFTWARE_COUNT));
            systemMangerJSON.put("SMUsersCount",getMETrackParamCount(SYSTEM_MANAGER_USER_COUNT));
        } catch (JSONException ex) {
            SyMLogger.error(logger, sourceClass, "getSystemManagerDetailsJSON", "Exception : ", ex);
        }
      return systemMangerJSON;
    }

     /**
      * Adds the two remote command prompt counters to the object it is given. In practice that is
      * the system manager JSON.
      */
     private JSONObject getRCPDetailsJSON(JSONObject rcpJson) {
        try {
            rcpJson.put("RemCmdPromptInitCount",getMETrackParamCount(RCP_INIT_COUNT));
            rcpJson.put("RCPCmdCount",getMETrackParamCount(RCP_CMD_COUNT));
        } catch (JSONException ex) {
            SyMLogger.error(logger, sourceClass, "getRCPDetailsJSON", "Exception : ", ex);
        }
        return rcpJson;
    }

    
    /**
     * Counts WakeOnConfiguration rows with WAKE_ON_TYPE equal to 2 and stores the count as a
     * string under WolScheduledCount.
     */
    private JSONObject getWOLScheduledTask(JSONObject scheduledCountJSON){
        try{
            // Only type 2 configurations are counted, so rows of any other wake-on type are
            // excluded from the scheduled count.
            Criteria wakeOnTypeCrit = new Criteria(Column.getColumn("WakeOnConfiguration", "WAKE_ON_TYPE"), 2, QueryConstants.EQUAL);
            int taskCount = DBUtil.getRecordCount("WakeOnConfiguration", "TASK_ID", wakeOnTypeCrit);
            scheduledCountJSON.put(WOL_SCHEDULED_COUNT, String.valueOf(taskCount));
        }catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, "getWOLScheduledTask", "Exception : ", ex);
        }
        return scheduledCountJSON;
    }
    
    
    
    /**
     * Runs eight separate counts on RemoteShutdownTaskDetails and stores each as a string. All
     * counts share one try, so an exception skips every count after it.
     */
    private JSONObject getScheduledShutdownTask(JSONObject scheduledCountJSON){
        
       try{             
           // A null criteria counts every task row. This count is the base that the platform
           // counts are taken from.
           int taskCount = DBUtil.getRecordCount("RemoteShutdownTaskDetails", "TASK_ID", (Criteria)null);
           scheduledCountJSON.put(RMS_SCHTASK_ALL, String.valueOf(taskCount));
           
           
           // Platform values 0, 1 and 2 map to the old, new Windows and new Mac keys in that
           // order.
           int oldTaskCount = DBUtil.getRecordCount("RemoteShutdownTaskDetails", "TASK_ID", getTaskTypeCriteria(0));
           scheduledCountJSON.put(RMS_OLD_TASK, String.valueOf(oldTaskCount));
           
    
           int newWinTaskCount = DBUtil.getRecordCount("RemoteShutdownTaskDetails", "TASK_ID", getTaskTypeCriteria(1));
           scheduledCountJSON.put(RMS_NEW_WIN_TASK, String.valueOf(newWinTaskCount));
           
           int newMacTaskCount = DBUtil.getRecordCount("RemoteShutdownTaskDetails", "TASK_ID", getTaskTypeCriteria(2));
           scheduledCountJSON.put(RMS_NEW_MAC_TASK, String.valueOf(newMacTaskCount));
           
           
           // Operation codes follow incrementShutdownCount. Code 5 (standby) has no scheduled
           // count here.
           int shutdownTaskCount = DBUtil.getRecordCount("RemoteShutdownTaskDetails", "TASK_ID", getCriteria(2));
           scheduledCountJSON.put(SHUTDOWN_TASK_COUNT, String.valueOf(shutdownTaskCount));
           
        
           int restartTaskCount = DBUtil.getRecordCount("RemoteShutdownTaskDetails", "TASK_ID", getCriteria(3));
           scheduledCountJSON.put(RESTART_TASK_COUNT, String.valueOf(restartTaskCount));
          
           
           int hibernateTaskCount = DBUtil.getRecordCount("RemoteShutdownTaskDetails", "TASK_ID", getCriteria(4));
           scheduledCountJSON.put(HIBERNATE_TASK_COUNT, String.valueOf(hibernateTaskCount));
          
           
           int lockTaskCount = DBUtil.getRecordCount("RemoteShutdownTaskDetails", "TASK_ID", getCriteria(6));
           scheduledCountJSON.put(LOCK_TASK_COUNT, String.valueOf(lockTaskCount));
          
       }catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, "getScheduledShutdownTask", "Exception : ", ex);
        }
        return scheduledCountJSON;
    }
    
    /**
     * Builds an equality filter on the OPERATION column of RemoteShutdownTaskDetails for one
     * operation code.
     */
    private Criteria getCriteria(Integer critValueOpr) {
        Criteria crit = new Criteria(Column.getColumn("RemoteShutdownTaskDetails", "OPERATION"),critValueOpr, QueryConstants.EQUAL);
        return crit;
    }
    
    /**
     * Builds an equality filter on TASK_OS_PLATFORM for one platform value.
     */
    private Criteria getTaskTypeCriteria(Integer taskPlatform) {
        Criteria crit = new Criteria(Column.getColumn("RemoteShutdownTaskDetails", "TASK_OS_PLATFORM"),taskPlatform, QueryConstants.EQUAL);
        return crit;
    }
    
    /**
     * Counts scheduled shutdown tasks whose REFLECT_GROUP_CHANGES flag is true and stores the
     * count as a string under ShutdownTaskwithCG.
     */
    private JSONObject getScheduledShutdownwithCGCount(JSONObject scheduledCountJSON){
     try {
            // Only rows where the flag equals true are counted, so false rows are excluded.
            Criteria customGpCriteria = new Criteria(Column.getColumn("RemoteShutdownTaskDetails", "REFLECT_GROUP_CHANGES"),true,QueryConstants.EQUAL);
            int taskCount = DBUtil.getRecordCount("RemoteShutdownTaskDetails", "TASK_ID", customGpCriteria);
            scheduledCountJSON.put("ShutdownTaskwithCG",String.valueOf(taskCount));
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "getScheduledShutdownwithCGCount", "Exception : ", e);
        }
        return scheduledCountJSON;
    }
    
    /**
     * Reports the number of ToolsCollection rows minus a fixed three default collections, stored
     * as a string under SystemToolsTask.
     */
    private JSONObject getSystemToolsTaskCount(JSONObject scheduledCountJSON){
     try {
        // A null criteria counts all collections, including the defaults that are subtracted next.
        int totalTask = DBUtil.getRecordCount("ToolsCollection", "COLLECTION_ID", (Criteria)null);
        
        // the default collections are not counted
        int defaultTasks = 3;
        // For example, 5 collection rows give SystemToolsTask "2".
        totalTask = totalTask - defaultTasks;
        scheduledCountJSON.put("SystemToolsTask",String.valueOf(totalTask));
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "getSystemToolsTaskCount", "Exception : ", e);
        }
        return scheduledCountJSON;
     }
    /**
     * Reads the six on-demand counters, stores each under its own key as a string, and sums them
     * into ShutdownOnDemandTotal as an int.
     */
    private JSONObject getShutdownOnDemandCount(JSONObject shutdownODJSON){
        try{
            // For example, counts 4, 1, 0, 2, 0 and 3 give a total of 10.
            int totalShutdownODCount = 0;
            String countVal = getMETrackParamCount("ShutdownODCount");

            // Each counter string is parsed as it is read. If an exception is thrown, the keys
            // already put remain and the total is not written.
            totalShutdownODCount = totalShutdownODCount + Integer.parseInt(countVal);            
            shutdownODJSON.put("ShutdownODCount", countVal);
            
            countVal = getMETrackParamCount("RestartODCount");
            totalShutdownODCount = totalShutdownODCount + Integer.parseInt(countVal);
            shutdownODJSON.put("RestartODCount", countVal);
                        
            countVal = getMETrackParamCount("HibernateODCount");
            totalShutdownODCount = totalShutdownODCount + Integer.parseInt(countVal);
            shutdownODJSON.put("HibernateODCount", countVal);
                        
            countVal = getMETrackParamCount("LockODCount");
            totalShutdownODCount = totalShutdownODCount + Integer.parseInt(countVal);
            shutdownODJSON.put("LockODCount", countVal);
                        
            countVal = getMETrackParamCount("StandByODCount");
            totalShutdownODCount = totalShutdownODCount + Integer.parseInt(countVal);
            shutdownODJSON.put("StandByODCount", countVal);
            
            // The quick-action counter is added to the same total as the operation counters.
            countVal = getMETrackParamCount("ShutdownQuickAction");
            totalShutdownODCount = totalShutdownODCount + Integer.parseInt(countVal);
            shutdownODJSON.put("ShutdownQuickAction", countVal);
            // The total is stored as an int, unlike the individual counters, which stay as
            // strings.
            shutdownODJSON.put(SHUTDOWN_ONDEMAND_COUNT, totalShutdownODCount);
        }catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, "getShutdownOnDemandCount", "Exception : ", ex);
        }
    return shutdownODJSON;
    }
    
    /**
     * Looks up one counter by name through METrackerUtil. It returns that counter's stored string,
     * or the noValue default "0" when the tracker returns empty properties.
     */
    private String getMETrackParamCount(String paramValue){
        // The default is set before the lookup, so an empty result needs no extra branch.
        String totalCountValue = String.valueOf(noValue);
        Properties toolsProperties = METrackerUtil.getMETrackParams(paramValue);
        // The returned Properties is read with the same name that was requested, so a counter must
        // be stored under exactly the name passed in.
        if(!toolsProperties.isEmpty()){
            totalCountValue =  toolsProperties.getProperty(paramValue);
        }
        return totalCountValue;
    }
    
    /**
     * Counts users mapped to more than one managed computer. The query groups mappings by user and
     * keeps groups with more than one row, and getCount counts the groups returned. For example,
     * users mapped to 3, 1 and 2 managed computers give 2.
     */
    public int getUserLoggedinMultipleComputerCount() {
    int totalCount = 0;
    try{
    // The table alias is the table name itself, so the join and columns below refer to it as
    // UserComputerMappingRel.
    SelectQuery query = new SelectQueryImpl(new Table("UserComputerMappingRel", "UserComputerMappingRel"));
    String[] refColumns = {"RESOURCE_ID"};
    String[] baseColumns = {"COMPUTER_RESOURCE_ID"};

    // Only computers whose MANAGED_STATUS equals the managed constant take part, so mappings to
    // unmanaged computers do not add to a user's count.
    Criteria mangedStatus = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(SoMUtil.MANAGED), QueryConstants.EQUAL);

    // Inner-joins each mapping to ManagedComputer by matching COMPUTER_RESOURCE_ID to RESOURCE_ID.
    // Mappings without a ManagedComputer row drop out.
    Join resourceIDJoin = new Join("UserComputerMappingRel", "ManagedComputer", baseColumns, refColumns, Join.INNER_JOIN);

    query.addJoin(resourceIDJoin);
    Column userResourceCol = new Column("UserComputerMappingRel", "USER_RESOURCE_ID");
    Column funCol = userResourceCol.count();

    funCol.setColumnAlias("MULTIPLE_USER_COUNT");
    // This criteria works on the aggregated count, so it is attached to the GROUP BY as a
    // having-style filter rather than to the WHERE clause.
    Criteria greaterCrit = new Criteria(funCol, new Integer(1), QueryConstants.GREATER_THAN);
    query.setCriteria(mangedStatus);
    query.addSelectColumn(userResourceCol);
    query.addSelectColumn(funCol);
    List colList = new ArrayList();
    colList.add(userResourceCol);
    // Grouping by user resource ID produces one row per user, so the row count equals the number
    // of qualifying users.
    GroupByClause grpBy = new GroupByClause(colList, greaterCrit);
    query.setGroupByClause(grpBy);

       // Exceptions from building or running the query are logged and the count stays 0.
       totalCount = getCount(query);
    }catch(Exception e){
        SyMLogger.error(logger, sourceClass, "getUserLoggedinMultipleComputerCount", "Exception : ", e);
    }
    return totalCount;
}
    /**
     * Executes the query on a fresh connection and returns the number of result rows, ignoring
     * their values. SQL and query-construction errors are logged, and the rows counted so far are
     * returned.
     */
    private int getCount(SelectQuery query) {
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        int countVal = 0;
        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);
            // Rows are only counted, never read, so the selected columns matter only for the
            // grouping.
            while(ds.next()){
                countVal++;
            }
        } catch (SQLException e) {
            SyMLogger.error(logger, sourceClass, "getCount", "SQLException : ", e);
        } catch (QueryConstructionException e) {
            SyMLogger.error(logger, sourceClass, "getCount", "QueryConstructionException : ", e);
        }finally {
            // The data set is closed before the connection. Any exception while closing is logged
            // and does not change the returned count.
            try {
                if (ds != null) {
                    ds.close();
                }
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, "getCount", "Exception when closing streams : ", e);
            }
        }
        return countVal;
    }
    
    /**
     * Stores the JSON's string form under the given key, replacing any earlier value for that key.
     */
    public void addToolsTrackProperties(String jsonParamName, JSONObject jsonObjectVal){
        toolsTrackerProperties.setProperty(jsonParamName, jsonObjectVal.toString());
    }
    
    /**
     * Returns the shared field itself, so callers and later collection runs see the same object
     * until getTrackerProperties replaces it.
     */
    private Properties getToolsTrackerProperties(){
        return toolsTrackerProperties;
    }
}
