/*
 * Singleton helper for remote command prompt sessions. It reads the gateway WebSocket ports from
 * web server settings when created, builds the agent request parameters for a new session,
 * forwards connection status into the live gateway session, and records session events in the
 * event log. The ports are static fields filled by the private constructor, so they are read only
 * when the first instance is made and stay 0 if that read fails. The status and log methods catch
 * and log their exceptions, returning false or nothing instead of throwing.
 */
package com.adventnet.sym.server.tools.rcp;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.toolsgateway.rcp.RCPSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteCommandPromptUtil {
    private Logger rcpLogger = Logger.getLogger("RCPLogger");
    private static RemoteCommandPromptUtil rcpUtil;
    
    private static final String WS_PORT = "ws.port";
    private static final String WSS_PORT = "wss.port";
    
    private static final String COMPUTER_NAME = "computerName";
    private static final String EVT_RESOURCE_ID = "resourceID";
    private static final String REASON_MSG = "reasonMessage";
    
    /**
     * Status codes accepted by addRCPActionLogViewerEntry. Each one maps to an i18n remark key and
     * to an event constant.
     */
    private static final int RCP_SUCCESS = 1;
    private static final int RCP_FAILURE = 2;
    private static final int RCP_CLOSE = 3;
    
    private static final String RCP_SUCCESS_MSG = "dc.rcp.log.SUCCESS_MSG";
    private static final String RCP_FAILURE_MSG = "dc.rcp.log.FAILURE_MSG";
    private static final String RCP_CLOSE_MSG = "dc.rcp.log.CLOSE_MSG";
    
    private static int gatewaySecurePort;
    private static int gatewayNonSecurePort;
    
    /**
     * Synchronized so that concurrent first calls create only one instance and read the ports only
     * once.
     */
    public static synchronized RemoteCommandPromptUtil getInstance(){
	if(rcpUtil == null){
	    rcpUtil = new RemoteCommandPromptUtil();
	}
	return rcpUtil;
    }
    
    private RemoteCommandPromptUtil(){
	updateGatewayPorts();
    }
    
    private void updateGatewayPorts(){
	try{
	    Properties webSettingsProps = WebServerUtil.getWebServerSettings(false);
	    // Integer.valueOf throws for a missing or non-numeric property, and the catch then logs
	    // it. If the secure port fails, the non-secure port is never read, so both keep their
	    // previous values (0 on the first run).
	    gatewaySecurePort = Integer.valueOf(webSettingsProps.getProperty(WSS_PORT));
	    gatewayNonSecurePort = Integer.valueOf(webSettingsProps.getProperty(WS_PORT));
	}catch (Exception ex){
	    rcpLogger.log(Level.SEVERE, "RemoteCommandPromptUtil::updateGatewayPorts - Exception while updating gateway ports", ex);
	}
    }
    
    public int getGatewaySecurePort(){
	return gatewaySecurePort;
    }
    
    public int getGatewayNonSecurePort(){
	return gatewayNonSecurePort;
    }
    
    /**
     * Returns a DataObject holding nine AgentRequestParams rows, or an empty DataObject when the
     * input properties are empty. It returns null if constructing the DataObject raises
     * DataAccessException.
     */
    public DataObject getRCPRequestDoForNS(Properties rcpDetailProps){
	String sourceMethod = "RemoteCommandPromptUtil::getRCPRequestDoForNS";
	int totalRcpDetail = 9;
	DataObject requestDO = null;
	String gatewayPort = null;
	boolean useSsl = false;
	try{
	    // A missing "useSsl" key is treated as false.
	    useSsl = Boolean.valueOf(String.valueOf(rcpDetailProps.get("useSsl")));
	    if(useSsl){
		// With SSL, natPort is used unless it is absent or 0; String.valueOf turns an absent key
		// into the text "null", which is what this check catches. For example, natPort 0 and
		// gatewayPort 9000 give "9000".
		gatewayPort = String.valueOf(rcpDetailProps.get("natPort"));
		if(gatewayPort.equals("null") || gatewayPort.equals("0")){                  //No I18N
		    gatewayPort = String.valueOf(rcpDetailProps.get("gatewayPort"));           //No I18N
		}
	    }else{
		gatewayPort = String.valueOf(rcpDetailProps.get("gatewayPort"));              //No I18N
	    }
	    
	    requestDO = SyMUtil.getPersistence().constructDataObject();
	    if(!rcpDetailProps.isEmpty()){
		// The loop and switch emit the rows in a fixed order, MEMBER_ID first and PASSWORD last.
		// Adding a parameter needs both a new case and a larger totalRcpDetail.
		for(int i=0; i<totalRcpDetail; i++){
		    Row rcpRow = new Row("AgentRequestParams");                       //No I18N
		    switch (i){
			case 0:
			    rcpRow.set("PARAM_NAME", "MEMBER_ID");                        //No I18N
			    rcpRow.set("PARAM_VALUE", rcpDetailProps.get("nativeMemberId"));      //No I18N
			    break;
			case 1:
			    rcpRow.set("PARAM_NAME", "SESSION_ID");                        //No I18N
			    rcpRow.set("PARAM_VALUE", rcpDetailProps.get("sessionId"));      //No I18N
			    break;    
			case 2:
			    rcpRow.set("PARAM_NAME", "USE_SSL");                        //No I18N
			    rcpRow.set("PARAM_VALUE", String.valueOf(useSsl));      //No I18N
			    break;
			case 3:
			    rcpRow.set("PARAM_NAME", "PORT");                           //No I18N
			    rcpRow.set("PARAM_VALUE", gatewayPort);                  //No I18N
			    break;
			case 4:
			    rcpRow.set("PARAM_NAME", "DCREMCOM_INITIATEDBY");                   //No I18N
			    rcpRow.set("PARAM_VALUE", rcpDetailProps.get("rcpInitiator"));      //No I18N
			    break;
			case 5:
			    rcpRow.set("PARAM_NAME", "USER_NAME");                              //No I18N
			    rcpRow.set("PARAM_VALUE", rcpDetailProps.get("joinedUserName"));    //No I18N
			    break;
			case 6:
			    rcpRow.set("PARAM_NAME", "IS_USER_LOGGED_IN");                      //No I18N
			    rcpRow.set("PARAM_VALUE", rcpDetailProps.get("isUserLoggedIn"));    //No I18N
			    break;
			case 7:
			    rcpRow.set("PARAM_NAME", "DOMAIN_NAME");                            //No I18N
			    rcpRow.set("PARAM_VALUE", rcpDetailProps.get("domainName"));        //No I18N
			    break;
			case 8:
			    rcpRow.set("PARAM_NAME", "PASSWORD");                               //No I18N
			    rcpRow.set("PARAM_VALUE", "NA");                                    //No I18N
			    break;
			default:
			    break;
		    }
		    requestDO.addRow(rcpRow);
		}
	    }
	    
	}catch(DataAccessException dae){
	    rcpLogger.log(Level.SEVERE, sourceMethod+" - Exception while constructing NS request data", dae);
	}
	
	return requestDO;
    }
    
    /**
     * Returns true only when the status was handed to the session. Empty input, or any exception
     * such as a failed session lookup or cast, returns false.
     */
    public boolean updateRCPStatusInfo(Properties rcpStatusDetail){
	String sourceMethod = "RemoteCommandPromptUtil::updateRCPStatusInfo";
	try{
	    if(rcpStatusDetail.isEmpty()){
		return false;
	    }
	    
	    JSONObject rcpStatusInfo = constructRCPConnectionStatus(rcpStatusDetail);
		RCPSession rcpSession = (com.adventnet.sym.server.toolsgateway.rcp.RCPSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RCP, rcpStatusDetail.getProperty("sessionId"));
	    rcpSession.setSessionConnectionStatus(rcpStatusInfo);
	    
	    return true;
	}catch (Exception ex){
	    rcpLogger.log(Level.SEVERE, sourceMethod+" - Exception while updating RCP status info with statusDetails : "+rcpStatusDetail, ex);
	}
	return false;
    }
    
    /**
     * Copies the status fields into the keys the session expects, renaming rcpStatus to status and
     * rcpRemarks to statusMessage. With org.json, putting a null value removes the key, so absent
     * properties simply drop out.
     */
    private JSONObject constructRCPConnectionStatus(Properties rcpProps) throws JSONException{
	JSONObject rcpStatusDetail = new JSONObject();
	rcpStatusDetail.put("resourceId", rcpProps.getProperty("resourceId"));
	rcpStatusDetail.put("customerId", rcpProps.getProperty("customerId"));
	rcpStatusDetail.put("toolId", ToolConstants.ToolID.RCP);
	rcpStatusDetail.put("sessionId", rcpProps.getProperty("sessionId"));
	rcpStatusDetail.put("status", rcpProps.getProperty("rcpStatus"));
	rcpStatusDetail.put("statusMessage", rcpProps.getProperty("rcpRemarks"));
	
	return rcpStatusDetail;
    }
    
    /**
     * Fills in a missing computer name, domain name or customer ID by looking it up from
     * resourceId before logging the event; a custId of 0 means unknown.
     */
    public void addRCPActionLogViewerEntry(long resourceId, String userName, String computerName, String domainName, String reasonMessage, int statusCode, Long custId){
	String sourceMethod = "RemoteCommandPromptUtil::addRCPActionLogViewerEntry";
	String strRemarks = "";
        Object remarkArgs = null;
        int iEventConst = statusCode;
	String reasonMsg = "";
	try{
	    HashMap resMap = new HashMap();
	    resMap.put(EVT_RESOURCE_ID, resourceId);
	    if(computerName == null){
		computerName = SoMUtil.getInstance().getComputerName(resourceId);
	    }
	    if(domainName == null){
		domainName = LiveConnectUtil.getInstance().getDomainNameFromResourceID(resourceId);
	    }
	    if(custId == 0){
		custId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceId);
	    }
	    // The placeholder "--" is stored as it is; any other value is treated as an i18n key and
	    // resolved to its message.
	    if(reasonMessage.equals("--")){
		reasonMsg = reasonMessage;
	    }else{
		reasonMsg = I18N.getMsg(reasonMessage, new Object[0]);
	    }
	    resMap.put(COMPUTER_NAME, computerName);
	    resMap.put("domainName", domainName);
	    resMap.put(REASON_MSG, reasonMsg);
	    
	    strRemarks = getRemarksForStatus(statusCode);
	    // The remark arguments join computer and user with @@@, for example "PC1@@@admin".
	    // Failures pass only the computer name.
	    remarkArgs = computerName + "@@@" + userName;
	    // An unknown status code has no remark key, so the raw reasonMessage becomes the remark,
	    // and the status code itself is passed on as the event constant.
	    if(strRemarks == null){
			strRemarks = reasonMessage;
	    }
	    if(statusCode == RCP_FAILURE){
			remarkArgs = computerName;
	    }
		    switch (statusCode) {
				case RCP_SUCCESS:
					iEventConst = EventConstant.RCP_SUCCESS;
					break;
				case RCP_FAILURE:
					iEventConst = EventConstant.RCP_FAILURE;
					break;
				case RCP_CLOSE:
					iEventConst = EventConstant.RCP_CLOSE;
					break;		
				default:
					break;
			}				   
	     DCEventLogUtil.getInstance().addEvent(iEventConst, userName , resMap, strRemarks, remarkArgs, true, custId);
	    
	}catch(Exception ex){
	    rcpLogger.log(Level.SEVERE, sourceMethod+" - Exception while adding entry to action log viewer", ex);
	}
    }
    
    /**
     * Maps a status code to its i18n remark key, returning null for any code other than 1, 2 or 3.
     */
    private String getRemarksForStatus(int code){
	String status = null;
	switch (code){
	    case RCP_SUCCESS:
		status = RCP_SUCCESS_MSG;
		break;
	    case RCP_FAILURE:
		status = RCP_FAILURE_MSG;
		break;
	    case RCP_CLOSE:
		status = RCP_CLOSE_MSG;
		break;
	    default:
		break;
	}
	return status;
    }
}
