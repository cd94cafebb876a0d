/*
 * Gathers remote-control settings and usage counters and returns them as one Properties object for
 * the tracker. getTrackerProperties first builds a HashMap of string values from several settings
 * tables, record counts and stored tracker counters; each gatherer receives the map and returns it
 * with its own keys added. It then passes that map to the set methods, which copy flat settings as
 * they are and pack groups of counters into JSON strings in the shared rdsTrackerProperties field.
 * The static increment methods are the write side: they turn event names into counter names and
 * bump those counters through METrackerUtil, and getMETrackParamsValues later reads the same
 * counters back. Every gather step must run before the set steps, since the set steps only read
 * the map.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.winaccess.ServiceUtil;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The only state kept between calls is rdsTrackerProperties, which each getTrackerProperties call
 * rebuilds; the two public static methods use no instance state and need no object.
 */
public class MEDCTrackerRDSImpl implements MEDCTracker {

    /**
     * Holds the output of the latest getTrackerProperties run; the set methods write into it and
     * getRdsTrackerProperties returns this same object rather than a copy.
     */
    private Properties rdsTrackerProperties = new Properties();
    /**
     * Every message from this class goes to the shared "METrackLog" logger, with sourceClass
     * passed to SyMLogger as the class label.
     */
    private Logger logger = Logger.getLogger("METrackLog");
    private String sourceClass = "MEDCTrackerRDSImpl";
    /**
     * Fallback used by getMETrackParamsValues when a counter has no stored value; String.valueOf
     * turns it into "0".
     */
    private int noValue = 0;
    /**
     * Gateway mode codes; getRemoteControlGatewaySettings stores the same numbers as literals: 1
     * when RDSUtil reports the My Computer gateway, 3 when IS_TCP_ENABLED is 1, and 2 for any
     * other value.
     */
    private static final int RDS_GATEWAY_MYCOMPUTER= 1;
    private static final int RDS_GATEWAY_DCTOOLS_WITH_WS= 2;
	private static final int RDS_GATEWAY_DCTOOLS_WITH_TCP= 3;
    /**
     * This is public so callers can pass it as the event name to incrementMETrackParamValues. The
     * same string is also the counter name and the key in Rds_Init_Counts.
     */
    public static final String QUICK_ACTION_RDS="RDSQuickAction";
    /**
     * These are quick-launch run-as counter names. As with QUICK_ACTION_RDS, each string is at
     * once the event name, the counter name and the key in Rds_Viewer_Actions.
     */
    private static final String RDS_VIEWER_QL_SELECT_USER = "QlRunasSelectUserCount";
    private static final String RDS_VIEWER_QL_ADD_USER = "QlRunasAddUserCount";
    private static final String RDS_VIEWER_QL_SELECT_COMMAND = "QlRunasSelectCommandCount";

    /**
     * Builds a fresh result on each call. The six gatherers pass one HashMap along, then the five
     * setters copy it into rdsTrackerProperties. Most gatherers catch their own exceptions, so a
     * failing table leaves its keys out of the map and does not end the run.
     * setRemoteControlSettings has no catch, so every key it reads must already have been stored.
     */
    @Override
    public Properties getTrackerProperties() { //To collect & process each params
        SyMLogger.info(logger, sourceClass, "getProperties", "Remote Control implementation starts...");
        // A new Properties is assigned rather than the old one cleared, so a Properties returned
        // by an earlier call keeps its values while this run fills a separate object.
        if(!this.rdsTrackerProperties.isEmpty()) {rdsTrackerProperties = new Properties();}
        // This must come first, because it creates the map that every later step adds to or reads.
        HashMap rdsTrackingHash = getRemoteControlGeneralSettings(); //RemoteControl Settings
        rdsTrackingHash = getRemoteControlGatewaySettings(rdsTrackingHash); //RemoteControl Gateway Settings
        rdsTrackingHash = getRCScreenSettings(rdsTrackingHash); //Remote Control Screen Recording Settings
        rdsTrackingHash = getIdleSessionSettings(rdsTrackingHash); //RemoteControl Idle Session Settings
        rdsTrackingHash = getExcludeComputersCount(rdsTrackingHash);
        rdsTrackingHash = getMETrackParamsValues(rdsTrackingHash);
        // The setters write separate property keys, so their order among themselves does not
        // change the result.
        setViewerInitCountsProperties(rdsTrackingHash); 
        setViewerActionProperties(rdsTrackingHash);
        setHippaProperties(rdsTrackingHash);
        setRemoteControlSettings(rdsTrackingHash);
        setRdsRtcProperties(rdsTrackingHash);
        SyMLogger.info(logger, sourceClass, "getProperties", "Details Summary : " + getRdsTrackerProperties() );
        SyMLogger.info(logger, sourceClass, "getProperties", "Remote Control implementation ends...");
        return getRdsTrackerProperties();
    }

    /**
     * Reads the first RCSettings row and records seven settings plus the total count of
     * remote-control sessions. With no row, the defaults stand: Permanent_Prompt "0",
     * Disable_Wallpaper "1" and all five flags "false". The two Integer values are stored as
     * numbers in text form, and the flags as "true" or "false".
     */
    private HashMap getRemoteControlGeneralSettings() { // For RemoteControl Settings-
        HashMap rdsTrackingHash=new HashMap();
        Boolean  isShowAgentWindowEnabled=false ;
        Boolean isReasonBoxEnabled =false ;
        Boolean isBlackenMonitorEnabled =false ;
        Boolean isLockKeybdMouseEnabled =false ;
        Boolean isViewOnlyModeEnabled =false ;
        Integer isPermanentPrompt = 0;
        Integer isDisableWallpaper = 1;
        try{
            Criteria criteria = null;
            // No Criteria is passed, and only the first row is used below, so RCSettings is
            // treated as a single settings row.
            DataObject rcSettingsDO = DataAccess.get("RCSettings", criteria);
            if(!rcSettingsDO.isEmpty()){
                Row row = rcSettingsDO.getFirstRow("RCSettings");
                // These two are copied as raw integers and are not turned into flags. If a column
                // value is null, toString below throws; the catch logs it, and no key from this
                // method is stored.
                isPermanentPrompt = (Integer)row.get("IS_PERMANENT_PROMPT");
                isDisableWallpaper = (Integer)row.get("IS_DISABLE_WALLPAPER");
                // SHOW_AGENT_WINDOW and IS_REASONBOX_ENABLED count as on only when exactly 100,
                // while the three columns after them use 1. For example, a stored 1 in
                // SHOW_AGENT_WINDOW still gives "false".
                int agentWindowStatus = (int)row.get("SHOW_AGENT_WINDOW");
                if(agentWindowStatus == 100) {
                    isShowAgentWindowEnabled = true;
                }
                int reasonBoxValue = (int)row.get("IS_REASONBOX_ENABLED");
                if(reasonBoxValue == 100) {
                    isReasonBoxEnabled = true;
                }
                int blackenMonitor = (int)row.get("IS_SHOW_BLANK_SCREEN");
                if(blackenMonitor == 1) {
                    isBlackenMonitorEnabled = true;
                }
                int lockKeybdMouse = (int)row.get("IS_LOCK_KEYBOARD_MOUSE");
                if(lockKeybdMouse == 1) {
                    isLockKeybdMouseEnabled = true;
                }
                int viewOnlyMode = (int)row.get("IS_VIEW_ONLY_MODE");
                if(viewOnlyMode == 1) {
                    isViewOnlyModeEnabled = true;
                }
            }

            rdsTrackingHash.put("Permanent_Prompt",isPermanentPrompt.toString() );
            rdsTrackingHash.put("Disable_Wallpaper",isDisableWallpaper.toString() );
            rdsTrackingHash.put("Is_Agent_Window_Status_Enabled",String.valueOf(isShowAgentWindowEnabled) );
            rdsTrackingHash.put("Is_Reason_Box_Enabled",String.valueOf(isReasonBoxEnabled) );
            rdsTrackingHash.put("Is_Blacken_Monitor_Enabled",String.valueOf(isBlackenMonitorEnabled));
            rdsTrackingHash.put("Is_Keyboard_Mouse_Lock_Enabled",String.valueOf(isLockKeybdMouseEnabled) );
            rdsTrackingHash.put("Is_View_Only_Mode_Enabled",String.valueOf(isViewOnlyModeEnabled) );
            
            // Counts CONNECTION_ID records in RCHistoryConnection with no Criteria and stores the
            // result as a decimal string such as "42".
            int totalRdsCount = DBUtil.getRecordCount("RCHistoryConnection", "CONNECTION_ID", (Criteria) null);
            rdsTrackingHash.put("Remote_Control_Count",String.valueOf(totalRdsCount));
        }catch(Exception e){
            SyMLogger.error(logger, sourceClass, "getRemoteControlSettings()","DataAccessException : ",e);
        }
        return rdsTrackingHash;
    }    

    /**
     * Stores CurrentGatewaySetting as "1", "2", "3" or "0". The RDSUtil check takes priority over
     * the table: if the My Computer gateway is on, RCConnectionDetails is not read at all.
     */
    private HashMap getRemoteControlGatewaySettings(HashMap rdsTrackingHash) { //Remote Control Gateway Settings
        try {
            int currentGatewaySettings = 0;
	    // Checked first; when it is true, no database query runs for the gateway mode.
	    if (RDSUtil.getInstance().isMyComputerGatewayEnabled()) {
		currentGatewaySettings = 1;
            } else {
                Criteria criteria = null;
                DataObject rcGatewaySettingsDO = DataAccess.get("RCConnectionDetails", criteria);
                // With the My Computer gateway off and no row in RCConnectionDetails, the mode
                // stays 0.
                if(!rcGatewaySettingsDO.isEmpty()){
                    Row row = rcGatewaySettingsDO.getFirstRow("RCConnectionDetails");
                    // Any IS_TCP_ENABLED value other than 1, for example 0, gives mode 2.
                    int isTcpEnabledInTomcatGateway = (int)row.get("IS_TCP_ENABLED");
                    if(isTcpEnabledInTomcatGateway == 1) {
			currentGatewaySettings = 3;
                    } else {
			currentGatewaySettings = 2;
                    }
                }
            }
	    
            rdsTrackingHash.put("CurrentGatewaySetting",String.valueOf(currentGatewaySettings));
        }catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, "getRemoteControlGatewaySettings()","DataAccessException : ",ex);
        }
        return rdsTrackingHash;
    }

    /**
     * Reports Screen_Recording as "true" only when the first RCScrRecSettings row has
     * RECORDING_ENABLED equal to 1. No row, or any other value, gives "false".
     */
    private HashMap getRCScreenSettings(HashMap rdsTrackingHash) { // For ScreenRecording
        try {
            Boolean isScrRecEnabled = false;
            Criteria criteria = null;
            DataObject rcSettingsDO = DataAccess.get("RCScrRecSettings", criteria);
            if(!rcSettingsDO.isEmpty()){
                Row row = rcSettingsDO.getFirstRow("RCScrRecSettings");
                int isScreenRecEnabled = (int)row.get("RECORDING_ENABLED");
                if(isScreenRecEnabled == 1) {
                    isScrRecEnabled = true;
                }
            }
            // Stored as "true" or "false" text, because every value in the map is a string.
            rdsTrackingHash.put("Screen_Recording",String.valueOf(isScrRecEnabled));
        }catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, "getRCScreenSettings()","DataAccessException : ",ex);
        }
        return rdsTrackingHash;
    }

    /**
     * Records whether the idle-session timeout is on and what happens when it fires.
     * TIMEOUT_ACTION is read only when IS_IDLE_SESSION_TIMEOUT is 1; otherwise the action stays
     * "None". A TIMEOUT_ACTION of 1 gives "Disconnect_Remote_Control", and any other value gives
     * "Disconnect_and_Lock".
     */
    private HashMap getIdleSessionSettings(HashMap rdsTrackingHash) { //Remote Control Idle Session Settings
        Boolean  isIdleSessionSetEnabled =false ;
        String idleTimeoutAction = "None";
        try{
            Criteria criteria = null;
            DataObject rcIdleSessionSetDO = DataAccess.get("RCIdleSessionSettings", criteria);
            if(!rcIdleSessionSetDO.isEmpty()){
                Row row = rcIdleSessionSetDO.getFirstRow("RCIdleSessionSettings");
                int idleSessionTimeout = (int)row.get("IS_IDLE_SESSION_TIMEOUT");
                if(idleSessionTimeout == 1) {
                    isIdleSessionSetEnabled = true;
                    int timeoutAction = (int)row.get("TIMEOUT_ACTION");
                    if(timeoutAction == 1){
                        idleTimeoutAction = "Disconnect_Remote_Control";
                    }else {
                        idleTimeoutAction = "Disconnect_and_Lock";
                    }
                }
            }
            // Both keys are put even when the table is empty, as "false" and "None".
            rdsTrackingHash.put("Is_Idle_Session_Settings_Enabled", String.valueOf(isIdleSessionSetEnabled));
            rdsTrackingHash.put("Idle_Timeout_Action", idleTimeoutAction);
        }catch(DataAccessException e){
            SyMLogger.error(logger, sourceClass, " getIdleSessionSettings", "DataAccessException : ", e);
        }
        return rdsTrackingHash;
    }

    /**
     * Takes the event name from the "meTrackParamName" property, which must hold a String. The
     * value must be present, because incrementMETrackParamValues calls equals on it.
     */
    public static void incrementMETrackParams(Properties meTrackProps) {
    String paramValue = (String) meTrackProps.get("meTrackParamName");
    incrementMETrackParamValues(paramValue);
    } 

    /**
     * Maps an event name to the stored counter it bumps. For example, "FileTransferCount"
     * increments Rds_VA_TotFT and "CtrlAltDel" increments Rds_VA_CAD. The name must not be null,
     * since equals is called on it. Names not listed here are ignored without logging. The last
     * five branches use the event name itself as the counter name.
     */
    public static void incrementMETrackParamValues(String paramValue){ // For incrementing counts
        if(paramValue.equals("FileTransferCount")){
                METrackerUtil.incrementMETrackParams("Rds_VA_TotFT");
            }else if(paramValue.equals("FileTransferInitiate")){
                METrackerUtil.incrementMETrackParams("Rds_VA_FTInit");
            }else if(paramValue.equals("BlankScreen")){
                METrackerUtil.incrementMETrackParams("Rds_VA_Blank_Scr");
            }else if(paramValue.equals("KeyBoardMouseLock")){
                METrackerUtil.incrementMETrackParams("Rds_VA_KeyMouse_Lock");
            }else if(paramValue.equals("CtrlAltDel")){
                METrackerUtil.incrementMETrackParams("Rds_VA_CAD");
            }else if(paramValue.equals("AltTab")){
                METrackerUtil.incrementMETrackParams("Rds_VA_AltTab");
            }else if(paramValue.equals("RequestControl")){
                METrackerUtil.incrementMETrackParams("Rds_VA_ReqCtrl");
            }else if(paramValue.equals("RDSChatInitiate")){
                METrackerUtil.incrementMETrackParams("Rds_VA_ChatInit");
            }else if(paramValue.equals("ShadowUserSesion")){
                METrackerUtil.incrementMETrackParams("Shadow_User_Session");
            }else if(paramValue.equals("HtmlViewerQuickLaunch")){
                METrackerUtil.incrementMETrackParams("Rds_Html5_QuickLaunch");
            }else if(paramValue.equals(QUICK_ACTION_RDS)){
                METrackerUtil.incrementMETrackParams(QUICK_ACTION_RDS);
            }
            else if(paramValue.equals("QlRunasSelectUserCount")){
                METrackerUtil.incrementMETrackParams(RDS_VIEWER_QL_SELECT_USER);
            }
            else if(paramValue.equals("QlRunasAddUserCount")){
                METrackerUtil.incrementMETrackParams(RDS_VIEWER_QL_ADD_USER);
            }
            else if(paramValue.equals("QlRunasSelectCommandCount")){
                METrackerUtil.incrementMETrackParams(RDS_VIEWER_QL_SELECT_COMMAND);
            }else if(paramValue.equals("Linux_GUI_Error")){
                METrackerUtil.incrementMETrackParams(paramValue);
            }
    }

    /**
     * Counts RDSExcludeComputers records only when a customer ID is known and ServiceUtil reports
     * a prompt as required for it; in every other case Rds_Exclude_Comp is "0". Like the other
     * counts, this one passes no Criteria.
     */
    private HashMap getExcludeComputersCount(HashMap rdsTrackingHash) {	//For Hippa Params
	boolean promptEnabled = false;
	int totalExcludeComputers = 0;
	try{
	    // A null customer ID skips both the prompt check and the count.
	    Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
	    if(customerID != null){
		promptEnabled = ServiceUtil.isPromptRequired(customerID);
		if(promptEnabled){
		    totalExcludeComputers = DBUtil.getRecordCount("RDSExcludeComputers", "RESOURCE_ID", (Criteria) null);
		}
	    }
	// Stored even when the checks were skipped, so the key is present unless an exception is
	// thrown first.
	rdsTrackingHash.put("Rds_Exclude_Comp", String.valueOf(totalExcludeComputers));
	}catch(Exception e){
	    SyMLogger.error(logger, sourceClass, "getExcludeComputersCount", "Exception : ", e);
	}
	return rdsTrackingHash;
    }

    /**
     * Copies each stored tracker counter into the map, using "0" when METrackerUtil returns empty
     * Properties for that name. Each block looks the counter up by name and reads the value under
     * that same name. Every map key equals its counter name except the three OS init counts. One
     * try covers all blocks, so an exception partway through leaves every later key out of the
     * map.
     */
    private HashMap getMETrackParamsValues(HashMap rdsTrackingHash) { //For ViewerInits & Actions 
        try {
            // An empty result means the counter has no stored value yet, and the fallback below
            // applies.
            Properties rdsProps = METrackerUtil.getMETrackParams("Rds_Init_Windows_Os_Count");
            String windInitCount= String.valueOf(noValue);
            // If the returned Properties is not empty but lacks this name, getProperty yields
            // null, and null is what gets stored.
            if(!rdsProps.isEmpty()){windInitCount = rdsProps.getProperty("Rds_Init_Windows_Os_Count");}
            // The Windows init count is stored under "1", and setViewerInitCountsProperties reads
            // it back under that key; the Mac and Linux counts follow as "2" and "3".
            rdsTrackingHash.put("1", windInitCount);

            rdsProps = METrackerUtil.getMETrackParams("Rds_Init_Mac_Os_Count");
            String macInitCount= String.valueOf(noValue);
            if(!rdsProps.isEmpty()){macInitCount = rdsProps.getProperty("Rds_Init_Mac_Os_Count");}
            rdsTrackingHash.put("2", macInitCount);

            rdsProps = METrackerUtil.getMETrackParams("Rds_Init_Linux_Os_Count");
            String linInitCount= String.valueOf(noValue);
            if(!rdsProps.isEmpty()){linInitCount = rdsProps.getProperty("Rds_Init_Linux_Os_Count");}
            rdsTrackingHash.put("3", linInitCount);

            rdsProps = METrackerUtil.getMETrackParams("Rds_VA_FTInit"); 
            String fileTranInitCount= String.valueOf(noValue);
            if(!rdsProps.isEmpty()){fileTranInitCount = rdsProps.getProperty("Rds_VA_FTInit");}
            rdsTrackingHash.put("Rds_VA_FTInit", fileTranInitCount);

            rdsProps = METrackerUtil.getMETrackParams("Rds_VA_TotFT");
            String fileTranCount= String.valueOf(noValue);
            if(!rdsProps.isEmpty()){fileTranCount = rdsProps.getProperty("Rds_VA_TotFT");}
            rdsTrackingHash.put("Rds_VA_TotFT", fileTranCount);

            rdsProps = METrackerUtil.getMETrackParams("Rds_VA_KeyMouse_Lock");
            String viewKeyMouLock= String.valueOf(noValue);
            if(!rdsProps.isEmpty()){viewKeyMouLock = rdsProps.getProperty("Rds_VA_KeyMouse_Lock");}
            rdsTrackingHash.put("Rds_VA_KeyMouse_Lock", viewKeyMouLock);

            rdsProps = METrackerUtil.getMETrackParams("Rds_VA_Blank_Scr");
            String viewBlankScr= String.valueOf(noValue);
            if(!rdsProps.isEmpty()){viewBlankScr = rdsProps.getProperty("Rds_VA_Blank_Scr");}
            rdsTrackingHash.put("Rds_VA_Blank_Scr", viewBlankScr);

            rdsProps = METrackerUtil.getMETrackParams("Rds_VA_CAD");
            String viewCAD= String.valueOf(noValue);
            if(!rdsProps.isEmpty()){viewCAD = rdsProps.getProperty("Rds_VA_CAD");}
            rdsTrackingHash.put("Rds_VA_CAD", viewCAD);
            
            rdsProps = METrackerUtil.getMETrackParams(RDS_VIEWER_QL_SELECT_USER);
            String qlSelectUser= String.valueOf(noValue);
            if(!rdsProps.isEmpty()){qlSelectUser = rdsProps.getProperty(RDS_VIEWER_QL_SELECT_USER);}
            rdsTrackingHash.put(RDS_VIEWER_QL_SELECT_USER, qlSelectUser);
            
            rdsProps = METrackerUtil.getMETrackParams(RDS_VIEWER_QL_ADD_USER);
            String qlAddUser= String.valueOf(noValue);
            if(!rdsProps.isEmpty()){qlAddUser = rdsProps.getProperty(RDS_VIEWER_QL_ADD_USER);}
            rdsTrackingHash.put(RDS_VIEWER_QL_ADD_USER, qlAddUser);
            
            rdsProps = METrackerUtil.getMETrackParams(RDS_VIEWER_QL_SELECT_COMMAND);
            String qlSelectCommand= String.valueOf(noValue);
            if(!rdsProps.isEmpty()){qlSelectCommand = rdsProps.getProperty(RDS_VIEWER_QL_SELECT_COMMAND);}
            rdsTrackingHash.put(RDS_VIEWER_QL_SELECT_COMMAND, qlSelectCommand);

            rdsProps = METrackerUtil.getMETrackParams("Rds_VA_AltTab");
            String viewAltTab= String.valueOf(noValue);
            if(!rdsProps.isEmpty()){viewAltTab = rdsProps.getProperty("Rds_VA_AltTab");}
            rdsTrackingHash.put("Rds_VA_AltTab", viewAltTab);
            
            rdsProps = METrackerUtil.getMETrackParams("Rds_VA_ReqCtrl");
            String viewGivUp= String.valueOf(noValue);
            if(!rdsProps.isEmpty()){viewGivUp = rdsProps.getProperty("Rds_VA_ReqCtrl");}
            rdsTrackingHash.put("Rds_VA_ReqCtrl", viewGivUp);

            // Per-viewer launch counts. Together with the OS counts and the gateway counts below,
            // they end up in Rds_Init_Counts, not in Rds_Viewer_Actions.
            rdsProps = METrackerUtil.getMETrackParams("ActiveX");
            String activexCount= String.valueOf(noValue);
            if(!rdsProps.isEmpty()){activexCount = rdsProps.getProperty("ActiveX");}
            rdsTrackingHash.put("ActiveX", activexCount);
            
            rdsProps = METrackerUtil.getMETrackParams("JavaViewer");
            String javaViewerCount= String.valueOf(noValue);
            if(!rdsProps.isEmpty()){javaViewerCount = rdsProps.getProperty("JavaViewer");}
            rdsTrackingHash.put("JavaViewer", javaViewerCount);
            
            rdsProps = METrackerUtil.getMETrackParams("HTML5Viewer");
            String html5ViewerCount= String.valueOf(noValue);
            if(!rdsProps.isEmpty()){html5ViewerCount = rdsProps.getProperty("HTML5Viewer");}
            rdsTrackingHash.put("HTML5Viewer", html5ViewerCount);

	    // Gateway connection totals and failure counters, all of which are packed into
	    // Rds_Init_Counts.
	    rdsProps = METrackerUtil.getMETrackParams("TotWsRdsConnections");
	    String totWsConnInitiated = String.valueOf(noValue);
	    if(!rdsProps.isEmpty()) {totWsConnInitiated = rdsProps.getProperty("TotWsRdsConnections");}
	    rdsTrackingHash.put("TotWsRdsConnections", totWsConnInitiated);

	    rdsProps = METrackerUtil.getMETrackParams("WsRdsConnSucceeded");
	    String wsConnSucceededCount = String.valueOf(noValue);
	    if(!rdsProps.isEmpty()) {wsConnSucceededCount = rdsProps.getProperty("WsRdsConnSucceeded");}
	    rdsTrackingHash.put("WsRdsConnSucceeded", wsConnSucceededCount);

	    rdsProps = METrackerUtil.getMETrackParams("GWAgentInactiveError");
	    String wsFailureAgentInactive = String.valueOf(noValue);
	    if(!rdsProps.isEmpty()) {wsFailureAgentInactive = rdsProps.getProperty("GWAgentInactiveError");}
	    rdsTrackingHash.put("GWAgentInactiveError", wsFailureAgentInactive);

	    rdsProps = METrackerUtil.getMETrackParams("GWViewerInactiveError");
	    String wsFailureViewerInactive = String.valueOf(noValue);
	    if(!rdsProps.isEmpty()) {wsFailureViewerInactive = rdsProps.getProperty("GWViewerInactiveError");}
	    rdsTrackingHash.put("GWViewerInactiveError", wsFailureViewerInactive);

	    rdsProps = METrackerUtil.getMETrackParams("GWAgentContactError");
	    String wsFailureAgentContact = String.valueOf(noValue);
	    if(!rdsProps.isEmpty()) {wsFailureAgentContact = rdsProps.getProperty("GWAgentContactError");}
	    rdsTrackingHash.put("GWAgentContactError", wsFailureAgentContact);

	    rdsProps = METrackerUtil.getMETrackParams("GWViewerContactError");
	    String wsFailureViewerContact = String.valueOf(noValue);
	    if(!rdsProps.isEmpty()) {wsFailureViewerContact = rdsProps.getProperty("GWViewerContactError");}
	    rdsTrackingHash.put("GWViewerContactError", wsFailureViewerContact);

	    rdsProps = METrackerUtil.getMETrackParams("GWMsiVersionError");
	    String wsFailureMsiError = String.valueOf(noValue);
	    if(!rdsProps.isEmpty()) {wsFailureMsiError = rdsProps.getProperty("GWMsiVersionError");}
	    rdsTrackingHash.put("GWMsiVersionError", wsFailureMsiError);

	    rdsProps = METrackerUtil.getMETrackParams("GWClientHandshakeError");
	    String wsFailureHandshakeError = String.valueOf(noValue);
	    if(!rdsProps.isEmpty()) {wsFailureHandshakeError = rdsProps.getProperty("GWClientHandshakeError");}
	    rdsTrackingHash.put("GWClientHandshakeError", wsFailureHandshakeError);

            // This counter and the next two are the ones incrementMETrackParamValues bumps for the
            // events RDSChatInitiate, ShadowUserSesion and HtmlViewerQuickLaunch.
            rdsProps = METrackerUtil.getMETrackParams("Rds_VA_ChatInit");
            String rdsChatInitiated= String.valueOf(noValue);
            if(!rdsProps.isEmpty()){rdsChatInitiated = rdsProps.getProperty("Rds_VA_ChatInit");}
            rdsTrackingHash.put("Rds_VA_ChatInit", rdsChatInitiated);

            rdsProps = METrackerUtil.getMETrackParams("Shadow_User_Session");
            String shadowUserSesCount= String.valueOf(noValue);
            if(!rdsProps.isEmpty()){shadowUserSesCount = rdsProps.getProperty("Shadow_User_Session");}
            rdsTrackingHash.put("Shadow_User_Session", shadowUserSesCount);

            rdsProps = METrackerUtil.getMETrackParams("Rds_Html5_QuickLaunch");
            String rdsViewerQuickLaunchCount= String.valueOf(noValue);
            if(!rdsProps.isEmpty()){rdsViewerQuickLaunchCount = rdsProps.getProperty("Rds_Html5_QuickLaunch");}
            rdsTrackingHash.put("Rds_Html5_QuickLaunch", rdsViewerQuickLaunchCount);

            // QUICK_ACTION_RDS goes into Rds_Init_Counts, while Rds_Html5_QuickLaunch above goes
            // into Rds_Viewer_Actions.
            rdsProps = METrackerUtil.getMETrackParams(QUICK_ACTION_RDS);            
            String quickActionRDSCount= String.valueOf(noValue);            
            if(!rdsProps.isEmpty()){quickActionRDSCount = rdsProps.getProperty(QUICK_ACTION_RDS);}            
            rdsTrackingHash.put(QUICK_ACTION_RDS, quickActionRDSCount); 

            // Linux_GUI_Error is both the event name and the counter name, and it lands in
            // Rds_Init_Counts.
            rdsProps        = METrackerUtil.getMETrackParams("Linux_GUI_Error");            
            String linuxGUIError = String.valueOf(noValue);
            if(!rdsProps.isEmpty()){linuxGUIError    = rdsProps.getProperty("Linux_GUI_Error");}
            rdsTrackingHash.put("Linux_GUI_Error", linuxGUIError);


	    // The RDSRTC_ counters are read here but packed separately by setRdsRtcProperties into
	    // Rds_Rtc_Counts; none of them is bumped by incrementMETrackParamValues.
	    rdsProps = METrackerUtil.getMETrackParams("RDSRTC_EligibleCount");
	    String rdsRtcEligibleCount = String.valueOf(noValue);
	    if(!rdsProps.isEmpty()){rdsRtcEligibleCount = rdsProps.getProperty("RDSRTC_EligibleCount");}
	    rdsTrackingHash.put("RDSRTC_EligibleCount", rdsRtcEligibleCount);

	    rdsProps = METrackerUtil.getMETrackParams("RDSRTC_IncompatibleSession");
	    String rdsRtcIncompSession = String.valueOf(noValue);
	    if(!rdsProps.isEmpty()){rdsRtcIncompSession = rdsProps.getProperty("RDSRTC_IncompatibleSession");}
	    rdsTrackingHash.put("RDSRTC_IncompatibleSession", rdsRtcIncompSession);

	    rdsProps = METrackerUtil.getMETrackParams("RDSRTC_InitCount");
	    String rdsRtcInitCount = String.valueOf(noValue);
	    if(!rdsProps.isEmpty()){rdsRtcInitCount = rdsProps.getProperty("RDSRTC_InitCount");}
	    rdsTrackingHash.put("RDSRTC_InitCount", rdsRtcInitCount);

	    rdsProps = METrackerUtil.getMETrackParams("RDSRTC_TurnPortInUse");
	    String rdsRtcTurnInUse = String.valueOf(noValue);
	    if(!rdsProps.isEmpty()){rdsRtcTurnInUse = rdsProps.getProperty("RDSRTC_TurnPortInUse");}
	    rdsTrackingHash.put("RDSRTC_TurnPortInUse", rdsRtcTurnInUse);

	    rdsProps = METrackerUtil.getMETrackParams("RDSRTC_TurnPortBlocked");
	    String rdsRtcTurnBlocked = String.valueOf(noValue);
	    if(!rdsProps.isEmpty()){rdsRtcTurnBlocked = rdsProps.getProperty("RDSRTC_TurnPortBlocked");}
	    rdsTrackingHash.put("RDSRTC_TurnPortBlocked", rdsRtcTurnBlocked);

	    rdsProps = METrackerUtil.getMETrackParams("RDSRTC_ICEFailure");
	    String rdsRtcIceFailure = String.valueOf(noValue);
	    if(!rdsProps.isEmpty()){rdsRtcIceFailure = rdsProps.getProperty("RDSRTC_ICEFailure");}
	    rdsTrackingHash.put("RDSRTC_ICEFailure", rdsRtcIceFailure);

	    rdsProps = METrackerUtil.getMETrackParams("RDSRTC_DTCHTimeout");
	    String rdsRtcDataChannelTimeOut = String.valueOf(noValue);
	    if(!rdsProps.isEmpty()){rdsRtcDataChannelTimeOut = rdsProps.getProperty("RDSRTC_DTCHTimeout");}
	    rdsTrackingHash.put("RDSRTC_DTCHTimeout", rdsRtcDataChannelTimeOut);

	    rdsProps = METrackerUtil.getMETrackParams("RDSRTC_DTCHOverflow");
	    String rdsRtcDataChannelOverflow = String.valueOf(noValue);
	    if(!rdsProps.isEmpty()){rdsRtcDataChannelOverflow = rdsProps.getProperty("RDSRTC_DTCHOverflow");}
	    rdsTrackingHash.put("RDSRTC_DTCHOverflow", rdsRtcDataChannelOverflow);

	    rdsProps = METrackerUtil.getMETrackParams("RDSRTC_SuccessAfterTimeout");
	    String rdsRtcDataChannelSuccessAfterTimeout = String.valueOf(noValue);
	    if(!rdsProps.isEmpty()){rdsRtcDataChannelSuccessAfterTimeout = rdsProps.getProperty("RDSRTC_SuccessAfterTimeout");}
	    rdsTrackingHash.put("RDSRTC_SuccessAfterTimeout", rdsRtcDataChannelSuccessAfterTimeout);

	    rdsProps = METrackerUtil.getMETrackParams("RDSRTC_ICEFailureInBetween");
	    String rdsRtcIceFailureInBetween = String.valueOf(noValue);
	    if(!rdsProps.isEmpty()){rdsRtcIceFailureInBetween = rdsProps.getProperty("RDSRTC_ICEFailureInBetween");}
	    rdsTrackingHash.put("RDSRTC_ICEFailureInBetween", rdsRtcIceFailureInBetween);


        }catch(Exception e){
            SyMLogger.error(logger, sourceClass, "getMETrackParamsValues", "Exception : ", e);
        }
        return rdsTrackingHash;
    }

    /**
     * Copies twelve flat settings from the map into the properties unchanged. There is no catch
     * here, so a null from get throws on toString and ends getTrackerProperties.
     */
    private void setRemoteControlSettings(HashMap rdsTrackingHash) {
        rdsTrackerProperties.setProperty("Screen_Recording", rdsTrackingHash.get("Screen_Recording").toString());
        rdsTrackerProperties.setProperty("Permanent_Prompt", rdsTrackingHash.get("Permanent_Prompt").toString());
        rdsTrackerProperties.setProperty("CurrentGatewaySetting", rdsTrackingHash.get("CurrentGatewaySetting").toString());
        rdsTrackerProperties.setProperty("Disable_Wallpaper", rdsTrackingHash.get("Disable_Wallpaper").toString());
        rdsTrackerProperties.setProperty("Remote_Control_Count", rdsTrackingHash.get("Remote_Control_Count").toString());
        rdsTrackerProperties.setProperty("Is_Agent_Window_Status_Enabled", rdsTrackingHash.get("Is_Agent_Window_Status_Enabled").toString() );
        rdsTrackerProperties.setProperty("Is_Reason_Box_Enabled", rdsTrackingHash.get("Is_Reason_Box_Enabled").toString()  );
        rdsTrackerProperties.setProperty("Is_Blacken_Monitor_Enabled", rdsTrackingHash.get("Is_Blacken_Monitor_Enabled").toString() );
        rdsTrackerProperties.setProperty("Is_Keyboard_Mouse_Lock_Enabled",rdsTrackingHash.get("Is_Keyboard_Mouse_Lock_Enabled").toString()   );
        rdsTrackerProperties.setProperty("Is_View_Only_Mode_Enabled", rdsTrackingHash.get("Is_View_Only_Mode_Enabled").toString()  );
        rdsTrackerProperties.setProperty("Is_Idle_Session_Settings_Enabled", rdsTrackingHash.get("Is_Idle_Session_Settings_Enabled").toString());
        rdsTrackerProperties.setProperty("Idle_Timeout_Action", rdsTrackingHash.get("Idle_Timeout_Action").toString());
    }
    
    /**
     * Packs the OS, viewer, gateway and a few event counters into one JSON object and stores the
     * text under Rds_Init_Counts. If any key is missing from the map, the exception is caught and
     * Rds_Init_Counts is not set.
     */
    private void setViewerInitCountsProperties(HashMap rdsTrackingHash) {
        try {
            JSONArray viewerInitJA = new JSONArray();
            JSONObject viewerInitJO = new JSONObject();
            JSONObject propViewerInitJO = new JSONObject();
            viewerInitJO.put("3", rdsTrackingHash.get("3").toString());
            viewerInitJO.put("2", rdsTrackingHash.get("2").toString());
            viewerInitJO.put("1", rdsTrackingHash.get("1").toString());
            viewerInitJO.put("JavaViewer", rdsTrackingHash.get("JavaViewer").toString());
            viewerInitJO.put("ActiveX", rdsTrackingHash.get("ActiveX").toString());
            viewerInitJO.put("HTML5Viewer", rdsTrackingHash.get("HTML5Viewer").toString());
	    viewerInitJO.put("TotWsRdsConnections", rdsTrackingHash.get("TotWsRdsConnections").toString());
	    viewerInitJO.put("WsRdsConnSucceeded", rdsTrackingHash.get("WsRdsConnSucceeded").toString());
	    viewerInitJO.put("GWAgentInactiveError", rdsTrackingHash.get("GWAgentInactiveError").toString());
	    viewerInitJO.put("GWViewerInactiveError", rdsTrackingHash.get("GWViewerInactiveError").toString());
	    viewerInitJO.put("GWAgentContactError", rdsTrackingHash.get("GWAgentContactError").toString());
	    viewerInitJO.put("GWViewerContactError", rdsTrackingHash.get("GWViewerContactError").toString());
	    viewerInitJO.put("GWMsiVersionError", rdsTrackingHash.get("GWMsiVersionError").toString());
	    viewerInitJO.put("GWClientHandshakeError", rdsTrackingHash.get("GWClientHandshakeError").toString());
            viewerInitJO.put(QUICK_ACTION_RDS, rdsTrackingHash.get(QUICK_ACTION_RDS).toString());
            viewerInitJO.put("Linux_GUI_Error", rdsTrackingHash.get("Linux_GUI_Error").toString());
            viewerInitJO.put("Shadow_User_Session", rdsTrackingHash.get("Shadow_User_Session").toString());
            // The single object is wrapped in a one-element array, then in an outer object whose
            // key matches the property name, giving text such as
            // {"Rds_Init_Counts":[{"1":"4","2":"0",...}]}.
            viewerInitJA.put(viewerInitJO);
            propViewerInitJO.put("Rds_Init_Counts", viewerInitJA);
            rdsTrackerProperties.setProperty("Rds_Init_Counts", propViewerInitJO.toString());
            SyMLogger.info(logger, sourceClass, "setViewerInitCountsProperties", "RDS_INIT_COUNTS - " + propViewerInitJO.toString() );
        }catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, "setViewerInitCountsProperties", "Exception : ", ex);
        }
    }

    /**
     * Uses the same wrapping as the other packers for the ten RDSRTC_ counters, under
     * Rds_Rtc_Counts. A missing key is caught, and the property is left unset.
     */
    private void setRdsRtcProperties(HashMap rdsTrackingHash) {
	try {
	    JSONArray rtcJsonArray = new JSONArray();
	    JSONObject rtcJsonObj = new JSONObject();
	    JSONObject propRtcJson = new JSONObject();
	    rtcJsonObj.put("RDSRTC_EligibleCount", rdsTrackingHash.get("RDSRTC_EligibleCount").toString());
	    rtcJsonObj.put("RDSRTC_IncompatibleSession", rdsTrackingHash.get("RDSRTC_IncompatibleSession").toString());
	    rtcJsonObj.put("RDSRTC_InitCount", rdsTrackingHash.get("RDSRTC_InitCount").toString());
	    rtcJsonObj.put("RDSRTC_TurnPortInUse", rdsTrackingHash.get("RDSRTC_TurnPortInUse").toString());
	    rtcJsonObj.put("RDSRTC_TurnPortBlocked", rdsTrackingHash.get("RDSRTC_TurnPortBlocked").toString());
	    rtcJsonObj.put("RDSRTC_ICEFailure", rdsTrackingHash.get("RDSRTC_ICEFailure").toString());
	    rtcJsonObj.put("RDSRTC_DTCHTimeout", rdsTrackingHash.get("RDSRTC_DTCHTimeout").toString());
	    rtcJsonObj.put("RDSRTC_DTCHOverflow", rdsTrackingHash.get("RDSRTC_DTCHOverflow").toString());
	    rtcJsonObj.put("RDSRTC_SuccessAfterTimeout", rdsTrackingHash.get("RDSRTC_SuccessAfterTimeout").toString());
	    rtcJsonObj.put("RDSRTC_ICEFailureInBetween", rdsTrackingHash.get("RDSRTC_ICEFailureInBetween").toString());
	    rtcJsonArray.put(rtcJsonObj);
	    propRtcJson.put("Rds_Rtc_Counts", rtcJsonArray);
	    rdsTrackerProperties.setProperty("Rds_Rtc_Counts", propRtcJson.toString());
	    SyMLogger.info(logger, sourceClass, "setRdsRtcProperties", "RDS_RTC_COUNTS - " + propRtcJson.toString() );
	}catch(Exception ex) {
	    SyMLogger.error(logger, sourceClass, "setRdsRtcProperties", "Exception : ", ex);
	}
    }

    /**
     * Packs twelve viewer-action counters, including the three quick-launch run-as counts, into
     * Rds_Viewer_Actions using the array-in-object shape.
     */
    private void setViewerActionProperties(HashMap rdsTrackingHash) {
        try {
            JSONArray viewerJA = new JSONArray();
            JSONObject viewerJO = new JSONObject();
            JSONObject propViewerJO = new JSONObject();
            viewerJO.put("Rds_VA_FTInit", rdsTrackingHash.get("Rds_VA_FTInit").toString());
            viewerJO.put("Rds_VA_TotFT", rdsTrackingHash.get("Rds_VA_TotFT").toString());
            viewerJO.put("Rds_VA_KeyMouse_Lock", rdsTrackingHash.get("Rds_VA_KeyMouse_Lock").toString());
            viewerJO.put("Rds_VA_Blank_Scr", rdsTrackingHash.get("Rds_VA_Blank_Scr").toString());
            viewerJO.put("Rds_VA_CAD", rdsTrackingHash.get("Rds_VA_CAD").toString());
            viewerJO.put("Rds_VA_AltTab", rdsTrackingHash.get("Rds_VA_AltTab").toString());
            viewerJO.put("Rds_VA_ReqCtrl", rdsTrackingHash.get("Rds_VA_ReqCtrl").toString());
            viewerJO.put("Rds_VA_ChatInit", rdsTrackingHash.get("Rds_VA_ChatInit").toString());
            viewerJO.put("Rds_Html5_QuickLaunch", rdsTrackingHash.get("Rds_Html5_QuickLaunch").toString());
            viewerJO.put(RDS_VIEWER_QL_SELECT_USER, rdsTrackingHash.get(RDS_VIEWER_QL_SELECT_USER).toString());
            viewerJO.put(RDS_VIEWER_QL_ADD_USER, rdsTrackingHash.get(RDS_VIEWER_QL_ADD_USER).toString());
            viewerJO.put(RDS_VIEWER_QL_SELECT_COMMAND, rdsTrackingHash.get(RDS_VIEWER_QL_SELECT_COMMAND).toString());
            viewerJA.put(viewerJO);
            propViewerJO.put("Rds_Viewer_Actions", viewerJA); 
            rdsTrackerProperties.setProperty("Rds_Viewer_Actions",propViewerJO.toString());
            SyMLogger.info(logger, sourceClass, "setViewerActionProperties", "RDS_VIEWER_ACTIONS - " + propViewerJO.toString() );
        }catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, "setViewerActionProperties", "Exception : ", ex);
        }
    }

   /**
    * Wraps the single Rds_Exclude_Comp count, for example
    * {"Rds_Hippa_Params":[{"Rds_Exclude_Comp":"0"}]} when no prompt is required.
    */
   private void setHippaProperties(HashMap rdsTrackingHash) {
        try {
            JSONArray hippaJA = new JSONArray();
            JSONObject hippaJO = new JSONObject();
            JSONObject propHippaJO = new JSONObject();
            hippaJO.put("Rds_Exclude_Comp", rdsTrackingHash.get("Rds_Exclude_Comp").toString());
            hippaJA.put(hippaJO);
            propHippaJO.put("Rds_Hippa_Params", hippaJA); 
            rdsTrackerProperties.setProperty("Rds_Hippa_Params",propHippaJO.toString());
            SyMLogger.info(logger, sourceClass, "setHippaProperties", "RDS_HIPPA_PARAMS - " + propHippaJO.toString() );
        }catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, "setHippaProperties", "Exception : ", ex);
        }
    }
    
    /**
     * Returns the field itself, so the caller holds the object this instance filled; the next
     * getTrackerProperties call assigns a new one instead of changing it.
     */
    private Properties getRdsTrackerProperties() {
        return rdsTrackerProperties;
    }
}
