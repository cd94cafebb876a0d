/*
 * Helpers for remote event viewer sessions, held in a lazily created single instance whose
 * constructor reads the gateway ws and wss ports from the web server settings. One method builds
 * the agent request parameters for a session as fixed name/value rows, another pushes connection
 * status JSON onto the gateway's session object for a session id, and another records success,
 * failure and close events in the action log with localized remarks. The ports are static and read
 * only when the instance is created, so later settings changes are not seen.
 */
package com.adventnet.sym.server.tools.eventmanager;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.toolsgateway.eventviewer.EVSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteEventViewerUtil {

	private Logger remEventViewerLog = Logger.getLogger(RemoteEventViewerConstants.REMOTE_EVENT_VIEWER_LOG);
	
	private static RemoteEventViewerUtil remEventViewerUtil;
	
	private static final String WS_PORT = "ws.port";
	private static final String WSS_PORT = "wss.port";
	
	private static final String COMPUTER_NAME = "computerName";
	private static final String EVT_RESOURCE_ID = "resourceID";
	private static final String REASON_MSG = "reasonMessage";
	
	/**
	 * Status codes taken by addEventViewerEvents; each maps to an EventConstant value and to a
	 * remark key.
	 */
	private static final int EV_SUCCESS = 1;
	private static final int EV_FAILURE = 2;
	private static final int EV_CLOSE = 3;
	
	private static final String EV_SUCCESS_MSG = "dc.tools.rev.evconn_succ";
	private static final String EV_FAILURE_MSG = "dc.tools.rev.evconn_failed";
	private static final String EV_CLOSE_MSG = "dc.tools.rev.evconn_closed";
	
	
	/**
	 * Stay 0 if reading the settings fails before they are set.
	 */
	private static int gatewaySecurePort;
	private static int gatewayNonSecurePort;

	public static synchronized RemoteEventViewerUtil getInstance() {
		if (remEventViewerUtil == null) {
			remEventViewerUtil = new RemoteEventViewerUtil();
		}
		return remEventViewerUtil;
	}
	
	private RemoteEventViewerUtil(){
		updateGatewayPorts();
	}
	
	private void updateGatewayPorts(){
		try{
			// Integer.valueOf throws on a missing or non-numeric port, which is only logged; wss
			// is read first, so a bad ws value still leaves the secure port set.
			Properties webSettingsProps = WebServerUtil.getWebServerSettings(false);
			gatewaySecurePort = Integer.valueOf(webSettingsProps.getProperty(WSS_PORT));
			gatewayNonSecurePort = Integer.valueOf(webSettingsProps.getProperty(WS_PORT));
		}catch(Exception ex){
			remEventViewerLog.log(Level.SEVERE, "RemoteEventViewerUtil::updateGatewayPorts - Exception while updating gateway ports", ex);
		}
	}

	public int getGatewaySecurePort(){
		return gatewaySecurePort;
	}
	
	public int getGatewayNonSecurePort(){
		return gatewayNonSecurePort;
	}

	
	/**
	 * Builds the AgentRequestParams rows in the order member id, session id, SSL flag, port,
	 * initiator, user name, logged-in flag, domain name and a fixed "NA" password. useSsl must be
	 * present because toString is called on it; null is returned if constructing the data object
	 * throws DataAccessException.
	 */
	public DataObject getRemEventViewerRequestDoForNS(Properties eventViewerProps){
		String sourceMethod = "RemoteEventViewerUtil::getRemEventViewerRequestDoForNS";
		// Number of parameter rows, equal to the switch cases 0 to 8.
		int totalRcpDetail = 9;
		DataObject requestDO = null;
		String gatewayPort = null;
		boolean useSsl = false;
		try{
			useSsl = Boolean.valueOf(eventViewerProps.get("useSsl").toString());
			// Secure connections prefer the NAT port when one is configured
			if(useSsl){
				gatewayPort = String.valueOf(eventViewerProps.get("natPort"));
				// String.valueOf turns a missing natPort into "null", so an absent or zero NAT
				// port falls back to gatewayPort; e.g. natPort 0 with gatewayPort 8443 sends 8443.
				if(gatewayPort.equals("null") || gatewayPort.equals("0")){
					gatewayPort = String.valueOf(eventViewerProps.get("gatewayPort"));
				}
			}else{
				gatewayPort = String.valueOf(eventViewerProps.get("gatewayPort"));
			}
			requestDO = SyMUtil.getPersistence().constructDataObject();
			if(!eventViewerProps.isEmpty()){
			for(int i = 0; i< totalRcpDetail ; i++){
				Row remRegRow = new Row("AgentRequestParams");
				switch(i){
					case 0 :
						remRegRow.set("PARAM_NAME","MEMBER_ID");
						remRegRow.set("PARAM_VALUE", eventViewerProps.get("nativeMemberId"));
						break;
					case 1 :
						remRegRow.set("PARAM_NAME","SESSION_ID");
						remRegRow.set("PARAM_VALUE", eventViewerProps.get("sessionId"));
						break;
					case 2 :
						remRegRow.set("PARAM_NAME","USE_SSL");
						remRegRow.set("PARAM_VALUE", String.valueOf(useSsl));
						break;
					case 3:
						remRegRow.set("PARAM_NAME", "PORT");
						remRegRow.set("PARAM_VALUE",gatewayPort);
						break;
					case 4:
						remRegRow.set("PARAM_NAME","DCEVENTVIEWER_INITIATEDBY");
						remRegRow.set("PARAM_VALUE",eventViewerProps.get("eventViewerInitiator"));
						break;
					case 5:
						remRegRow.set("PARAM_NAME","USER_NAME");
						remRegRow.set("PARAM_VALUE",eventViewerProps.get("joinedUserName"));
						break;
					case 6:
						remRegRow.set("PARAM_NAME", "IS_USER_LOGGED_IN");
						remRegRow.set("PARAM_VALUE", eventViewerProps.get("isUserLoggedIn"));
						break;
					case 7:
						remRegRow.set("PARAM_NAME","DOMAIN_NAME");
						remRegRow.set("PARAM_VALUE",eventViewerProps.get("domainName"));
						break;
					case 8:
						remRegRow.set("PARAM_NAME","PASSWORD");
						remRegRow.set("PARAM_VALUE","NA");
						break;
				}
				requestDO.addRow(remRegRow);
			}
			}
		}catch(DataAccessException dae){
			remEventViewerLog.log(Level.SEVERE, sourceMethod + " - Exception while constructing NS request data",dae);
		}
		return requestDO;
	}
	
	/**
	 * Converts the details to status JSON and sets it on the live event viewer session found by
	 * sessionId. Returns false for empty details or when any step throws, logging the details.
	 */
	public boolean updateEventViewerStatusInfo(Properties remEVStatusDetail){
		String sourceMethod = "RemoteEventViewerUtil::updateRemRegStatusInfo";
		try{
			if(remEVStatusDetail.isEmpty()){
				return false;
			}
			JSONObject eventViewerStatusInfo = consEventViewerConStatus(remEVStatusDetail);
			EVSession evSession = (EVSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.EVENT_VIEWER, remEVStatusDetail.getProperty("sessionId"));
			evSession.setSessionConnectionStatus(eventViewerStatusInfo);
			return true;
		}catch(Exception ex){
			remEventViewerLog.log(Level.SEVERE, sourceMethod + " - Exception while updating EventViewer status info with statusDetails : "+remEVStatusDetail, ex);
		}
		return false;
	}
	
	/**
	 * Renames the property keys to the status JSON keys, e.g. eventViewerStatus becomes status and
	 * eventViewerRemarks becomes statusMessage; org.json's put drops a key whose value is null, so
	 * missing properties leave the key out.
	 */
	private JSONObject consEventViewerConStatus(Properties eventViewerProps) throws JSONException{
		JSONObject evStatusDetail = new JSONObject();
		evStatusDetail.put("resourceId", eventViewerProps.getProperty("resourceId"));
		evStatusDetail.put("customerId", eventViewerProps.getProperty("customerId"));
		evStatusDetail.put("toolId", ToolConstants.ToolID.EVENT_VIEWER);
		evStatusDetail.put("sessionId", eventViewerProps.getProperty("sessionId"));
		evStatusDetail.put("status", eventViewerProps.getProperty("eventViewerStatus"));
		evStatusDetail.put("statusMessage", eventViewerProps.getProperty("eventViewerRemarks"));
		return evStatusDetail;
	}
	
	/**
	 * Writes one action-log event for a session state change, looking up computer name and domain
	 * from the resource when they are null and the customer id when it is 0. reasonMessage is an
	 * i18n key resolved through I18N, except the literal "--", which is kept as it is.
	 */
	public void addEventViewerEvents(long resourceId ,String userName, String computerName,  
			String domainName, String reasonMessage, int statusCode, Long custId){
		String sourceMethod = "RemoteEventViewerUtil::addEventViewerEvents";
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
			if(reasonMessage.equals("--")){
				reasonMsg = reasonMessage;
			}else{
				reasonMsg = I18N.getMsg(reasonMessage,new Object[0]);
			}
			resMap.put(COMPUTER_NAME, computerName);
			resMap.put("domainName", domainName);
			resMap.put(REASON_MSG, reasonMsg);
			// An unknown status code has no remark key, so the reason message becomes the remark
			// and statusCode itself is passed on as the event constant.
			strRemarks = getRemarksForStatus(statusCode);
			remarkArgs = computerName + "@@@" + userName;
			if (strRemarks == null) {
				strRemarks = reasonMessage;
			}
			// Success and close get "computer@@@user" as remark arguments; failure gets only the
			// computer name.
			if (statusCode == EV_FAILURE) {
				remarkArgs = computerName;
			}
			
			switch (statusCode) {
			case EV_SUCCESS:
				iEventConst = EventConstant.EV_SUCCESS;
				break;
			case EV_FAILURE:
				iEventConst = EventConstant.EV_FAILURE;
				break;
			case EV_CLOSE:
				iEventConst = EventConstant.EV_CLOSE;
				break;
			}
			DCEventLogUtil.getInstance().addEvent(iEventConst, userName, resMap, strRemarks, remarkArgs, true, custId);
		}catch(Exception ex){
			remEventViewerLog.log(Level.SEVERE, sourceMethod + " - Exception while adding entry to action log viewer", ex);
		}
		
	}
	
	/**
	 * Returns the i18n remark key for codes 1, 2 and 3, and null for any other code.
	 */
	private String getRemarksForStatus(int code) {
		String status = null;
		switch (code) {
		case EV_SUCCESS:
			status = EV_SUCCESS_MSG;
			break;
		case EV_FAILURE:
			status = EV_FAILURE_MSG;
			break;
		case EV_CLOSE:
			status = EV_CLOSE_MSG;
			break;
		}
		return status;
	}
}
