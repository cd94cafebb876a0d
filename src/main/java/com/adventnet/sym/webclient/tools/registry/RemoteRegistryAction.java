/*
 * Handles the remote registry tool's web requests as a Struts DispatchAction, where the mapping's
 * dispatch parameter picks which public handler runs. To start a session, intiateRemoteRegistry
 * calls getPortDetails, which reads getSettingsProps, to choose the gateway and web client ports.
 * It then calls createRemRegistrySession to register a new gateway session and add its IDs. If the
 * gateway is up and the server is not in demo mode, it sends the request to the agent through
 * initiateRemoteRegistry, records the outcome in the live connect tables and writes the properties
 * back as XML. The other handlers serve a running session's mail and key-value requests, render
 * the viewer page, and read or save the customer's export settings row.
 */
package com.adventnet.sym.webclient.tools.registry;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.tools.registry.RemoteRegistryDataHandler;
import com.adventnet.sym.server.tools.registry.RemoteRegistryUtil;
import com.adventnet.sym.server.toolsgateway.registry.RRSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.server.websockets.KeyGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.sym.server.common.ErrorCodeConstants;

/**
 * Each handler writes its own response body and returns null, except showRemoteRegistry, which
 * returns a forward.
 */
public class RemoteRegistryAction extends DispatchAction {

	private static Logger logger = Logger.getLogger("RemRegLogger");
	/**
	 * Built on the first getInstance call and reused after that.
	 */
	public static RemoteRegistryAction remoteRegistryAction = null ;
	/**
	 * Keys for request attributes and for the Properties built by getSettingsProps and
	 * getPortDetails.
	 */
	private static final String IS_SERVER_RESTARTED = "isServerRestarted";
	private static final String SETTINGS_PROPS = "settingsProp";
	private static final String GW_SECURE_PORT = "gwSecurePort";
	private static final String GW_NON_SECURE_PORT = "gwNonSecurePort";
	private static final String GW_SECURE_PORT_STATUS = "gwSecurePortStatus";
	private static final String GW_SECURE_PORT_CODE = "gwSecurePortCode";
	private static final String GW_NON_SECURE_PORT_STATUS = "gwNonSecurePortStatus";
	private static final String GW_NON_SECURE_PORT_CODE = "gwNonSecurePortCode";
	/**
	 * The key looked up in the RDS connection-details map, whereas USE_SSL_RESP is the key written
	 * into the outgoing properties.
	 */
	private static final String USE_SSL_CONN = "USE_SSL";
	private static final String WEBCLIENT_MEMBER_ID = "webClientMemberId";
	private static final String WEBCLIENT_PORT = "webClientPort";
	private static final String GW_PORT_STATUS = "gatewayPortStatus";
	private static final String WC_PORT_STATUS = "webClientPortStatus";
	private static final String GW_STATUS_CODE = "gwStatusCode";
	private static final String WC_STATUS_CODE = "wcStatusCode";
	private static final String NS_RESPONSE = "nsResponse";
	private static final String IS_FIRST_INIT = "isFirstInit";

	/**
	 * Shared property keys; RESOURCE_ID, JOINED_USERNAME and DOMAIN_NAME also serve as request
	 * parameter names in intiateRemoteRegistry.
	 */
	public static final String CUSTOMER_ID = "customerId";
	public static final String RESOURCE_ID = "resourceId";
	public static final String REGISTRY_INITIATOR = "registryInitiator";
	public static final String JOINED_USERNAME = "joinedUserName";
	public static final String IS_USER_LOGGED_IN = "isUserLoggedIn";
	public static final String DOMAIN_NAME = "domainName";
	public static final String COMPUTER_NAME = "computerName";
	public static final String ACTIVE_USERS = "activeUsers";
	public static final String PASSWORD = "password";
	public static final String SESSION_ID = "sessionId";
	public static final String NATIVE_MEMBER_ID = "nativeMemberId";
	public static final String GATEWAY_PORT = "gatewayPort";
	public static final String USE_SSL_RESP = "useSsl";
	public static final String REGISTRY_STATUS = "registryStatus";
	public static final String REGISTRY_REMARKS = "registryRemarks";
	public static final String NAT_PORT = "natPort";

	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static RemoteRegistryAction getInstance(){
		if(remoteRegistryAction == null){
			remoteRegistryAction = new RemoteRegistryAction();
		}
		return remoteRegistryAction;
	}

	/**
	 * Branches on the actionToDo parameter, compared case-insensitively, into three cases: mail
	 * status, viewing a key value, or deleting one. Any other value writes nothing. Exceptions in
	 * the outer block are logged and swallowed, so the client then gets an empty or partial body.
	 */
	public ActionForward actionForRemoteRegistry(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)	   {
		try {
			String uniqueID = request.getParameter("uniqueID");
			String resourceID = request.getParameter("resourceID");
			String actionToDo = request.getParameter("actionToDo");
			String sessionID = request.getParameter("sessionID");
			// The logged-in user's ID is used only to look up contact details; the customer ID
			// keys the export-settings lookups.
			Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			/**
			 * 'isEditable' field is used to denote whether the field 'RECEIVER_MAIL' is editable or not
			 */
			String isEditable = "FALSE";
			logger.log(Level.FINE,"********************************************************************************");
			if(actionToDo.equalsIgnoreCase("updateMailSendStatus")){
				JSONObject respJSON = new JSONObject();
				// The session is found by the sessionID parameter in the registry tool's session
				// map, and it is flagged as mail-sent before the reply is built.
				RRSession rrSession = (RRSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.REGISTRY, sessionID);
				rrSession.setMailSendStatus(true);
				Properties userContactProp = DCCoreUserHandler.getContactInfoProp(userID);
				String userMailID = (String)userContactProp.get("EMAIL_ID");
				// The address comes from the customer's export settings only when the user's
				// contact has no email. For example, an empty EMAIL_ID with RECEIVER_MAIL set
				// returns that receiver address with IS_EDITABLE "TRUE".
				if(userMailID == null || userMailID.equals("")){
					userMailID = (String) DBUtil.getValueFromDB("SystemManagerExportSettings", "CUSTOMER_ID",customerID, "RECEIVER_MAIL");
					isEditable = "TRUE";
				}
				Integer isNotifyEnabled = (Integer)DBUtil.getValueFromDB("SystemManagerExportSettings", "CUSTOMER_ID",customerID, "IS_NOTIFY_MAIL");
				// A missing export-settings row or a null column is reported as "0".
				if(isNotifyEnabled == null){
					isNotifyEnabled = 0;
				}
				// Every value in this JSON is a string, including the flags.
				respJSON.put("IS_NOTIFY_ENABLED", isNotifyEnabled.toString());
				respJSON.put("IS_EDITABLE", isEditable);
				respJSON.put("EMAIL_ID", userMailID);
				/**
				 * Checks whether the mail server is configured.
				 */
				Boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();

				//Currently if click on sendMail button, we consider the mail is sent successfully
				respJSON.put("MAIL_STATUS", "true");
				respJSON.put("MAIL_SERVER_CONFIGURED", ismailServerConfigured.toString());
				response.getWriter().print(respJSON.toString()); 

			}else if(actionToDo.equalsIgnoreCase("viewKeyValueData")){

				JSONObject valueDataJSON = new JSONObject();
				try{
					String registryTableName = "RemoteRegistryKeyValue";
					// uniqueID is parsed as an Integer, and resourceID and sessionID as Longs.
					// Non-numeric input throws here, which the inner catch turns into STATUS
					// FAILURE.
					DataObject regValueDO     =    RemoteRegistryDataHandler.getInstance().getRegistryDataValueDO(new Integer(uniqueID), new Long(resourceID),new Long (sessionID));
					Row row = null;
					if( regValueDO!=null && !regValueDO.isEmpty() ) {
						row = regValueDO.getRow(registryTableName);
						String valueData = (String)row.get("VALUE_DATA");
						// Value data containing the ":DC:EXCEEDED:" marker is reported with
						// IS_VALID "false" and no data. STATUS is still SUCCESS because a row was
						// found.
						if(valueData.contains(":DC:EXCEEDED:")){
							valueDataJSON.put("IS_VALID", String.valueOf(Boolean.FALSE));
						}else{
							valueDataJSON.put("IS_VALID", String.valueOf(Boolean.TRUE));
							valueDataJSON.put("VALUE_DATA",(String)row.get("VALUE_DATA"));
							valueDataJSON.put("VALUE_NAME",(String)row.get("VALUE_NAME"));
						}
						valueDataJSON.put("STATUS", "SUCCESS");
					} else {
						// No stored row for this key, resource and session gives FAILURE.
						valueDataJSON.put("STATUS", "FAILURE");
					}
				}catch (Exception ex) {
					valueDataJSON.put("STATUS", "FAILURE");
					logger.log(Level.SEVERE," Exception while viewing Registry Value details", ex);
				}	 	
				response.getWriter().print(valueDataJSON.toString());

			}else if(actionToDo.equalsIgnoreCase("deleteKeyValueData")){

				String keyPath = request.getParameter("keyPath");
				// The result is written as the plain text "true" or "false".
				boolean isDeleted = RemoteRegistryDataHandler.getInstance().deleteKeyValueData(new Long (resourceID),keyPath,Long.valueOf(sessionID));
				response.getWriter().print(isDeleted);
			}
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE," Exception while actionForRemoteRegistry", ex);
		}
		return null;
	}

	public void setRegistryPropsToRequest(HttpServletRequest request){
		// Puts the server-restart flag as a string, plus the gateway settings, on the request for
		// the page to render.
		request.setAttribute(IS_SERVER_RESTARTED,String.valueOf(RDSUtil.getInstance().isServerRestarted()));
		Properties settingsProps = getSettingsProps();
		request.setAttribute(SETTINGS_PROPS, settingsProps);
	}

	/**
	 * Collects both gateway ports, each port's status text and numeric code, and the SSL flag. On
	 * an exception it returns whatever was already set, so a failure partway leaves later keys
	 * absent.
	 */
	private Properties getSettingsProps(){
		String sourceMethod = "RemoteRegistryAction::getSettingsProps";
		Properties settingsProps = new Properties();
		try {
			int gwSslPort = RemoteRegistryUtil.getInstance().getGatewaySecurePort();
			int gwNonSslPort = RemoteRegistryUtil.getInstance().getGatewayNonSecurePort();
			settingsProps.setProperty(GW_SECURE_PORT, String.valueOf(gwSslPort));
			settingsProps.setProperty(GW_NON_SECURE_PORT, String.valueOf(gwNonSslPort));

			int gwSslPortStatus = RDSUtil.getInstance().getGatewaySecurePortStatus();
			settingsProps.setProperty(GW_SECURE_PORT_STATUS, RDSUtil.getInstance().getGatewayPortStatusString(gwSslPortStatus));
			settingsProps.setProperty(GW_SECURE_PORT_CODE, String.valueOf(gwSslPortStatus));

			int gwNonSslPortStatus = RDSUtil.getInstance().getGatewayNonSecurePortStatus();
			settingsProps.setProperty(GW_NON_SECURE_PORT_STATUS, RDSUtil.getInstance().getGatewayPortStatusString(gwNonSslPortStatus));
			settingsProps.setProperty(GW_NON_SECURE_PORT_CODE, String.valueOf(gwNonSslPortStatus));
			HashMap connDetailsHash = RDSUtil.getInstance().getRCConnectionDetailsHash();
			Integer useSslInt = (Integer)connDetailsHash.get(USE_SSL_CONN);
			String useSsl = "false";
			// Only a stored value of 1 means SSL; null or any other number gives "false".
			if(useSslInt != null && useSslInt == 1){
				useSsl = "true";
			}
			settingsProps.setProperty(USE_SSL_RESP, useSsl);
		} catch (Exception ex) {
			logger.log(Level.SEVERE,sourceMethod +" - Exception while getting settings props", ex);
		}     
		return settingsProps;
	}

	/**
	 * Sets up a registry session for one resource and reports the result as XML. The error code
	 * picks what goes to the live connect tables: 0 records a connection, 1 records nothing, and
	 * any other value records a failure and ends the session.
	 */
	public ActionForward intiateRemoteRegistry(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception{

		String sourceMethod = "RemoteRegistryAction::intiateRemoteRegistry";
		Properties registryProps = new Properties();
		Long resourceId = null;
		String remRegInitiator = null;
		String domainName = null;
		// Stays -1 if reading the parameters fails before the customer is resolved.
		long customerId =-1; 
		String errorMessage = null;
		// Has no initial value: every branch of the try and both catches assign it before it is
		// checked after the try.
		int errorCode;
		String sessionId = null;
		try {
			int isUserLoggedIn   	 =			 	1;
			String password   		 =				"NA";
			boolean nsResponse 		 =				false;
			int registryStatus		 =				-1;
			boolean gatewayStarted;

			boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();

			logger.log(Level.INFO,"######################### REMOTE REGISTRY INITIATION ############################");
			resourceId = Long.valueOf(request.getParameter(RESOURCE_ID));
			// The initiator is the authenticated principal's name. String.valueOf turns a missing
			// parameter into the text "null", so an absent isFirstInit never equals "true".
			remRegInitiator = request.getUserPrincipal().getName();
			String joinedUser = String.valueOf(request.getParameter(JOINED_USERNAME));
			domainName = String.valueOf(request.getParameter(DOMAIN_NAME));
			String isFirstInit = String.valueOf(request.getParameter(IS_FIRST_INIT));
			customerId = MSPWebClientUtil.getCustomerID(request);
			// Must run before the status codes are read below, since it is what puts
			// GW_STATUS_CODE and WC_STATUS_CODE into the properties.
			registryProps = getPortDetails(registryProps, request);            //Gets the portDetails of the gateway ports
			registryProps.put(RESOURCE_ID, String.valueOf(resourceId));
			registryProps.put(REGISTRY_INITIATOR, remRegInitiator);
			registryProps.put(JOINED_USERNAME, joinedUser);
			registryProps.put(IS_USER_LOGGED_IN, String.valueOf(isUserLoggedIn));
			registryProps.put(CUSTOMER_ID, String.valueOf(customerId));
			Map compDetails = ToolsCommonUtil.getComputerDetails(resourceId);
			// The properties take the domain and computer name from the stored computer details;
			// the request's domainName is used only for the registry events.
			registryProps.put(DOMAIN_NAME, compDetails.get(DOMAIN_NAME));
			registryProps.put(COMPUTER_NAME, compDetails.get(COMPUTER_NAME));

			// The session is registered before the agent is contacted, and its ID is what gets
			// terminated if the start fails.
			registryProps = createRemRegistrySession(registryProps, String.valueOf(resourceId));

			logger.log(Level.INFO, sourceMethod+" - Registry Connection Props : "+registryProps);

			
			sessionId = (String)registryProps.get(SESSION_ID);
			// A missing code makes Integer.valueOf throw, which the generic catch reports as agent
			// not reachable.
			int gwStatusCode = Integer.valueOf(registryProps.getProperty(GW_STATUS_CODE));
			int wcStatusCode = Integer.valueOf(registryProps.getProperty(WC_STATUS_CODE));

			// The gateway counts as started only when both codes are above 1. For example, codes 2
			// and 3 count as started, while 1 and 3 do not.
			gatewayStarted = gwStatusCode > 1 && wcStatusCode > 1; 

			// The request object is built in every case, but it is sent only when the gateway is
			// started and the server is not in demo mode.
			DataObject nsRequestDO = RemoteRegistryUtil.getInstance().getRemRegRequestDoForNS(registryProps);
			if(gatewayStarted && !isDemoMode){
				nsResponse = initiateRemoteRegistry(resourceId,nsRequestDO);
				logger.log(Level.INFO, sourceMethod+" - Is Notification Server Enabled : "+nsResponse);
			}

			registryProps.setProperty(NS_RESPONSE, String.valueOf(nsResponse));
			// Success requires a started gateway, a true agent reply and no demo mode. Only this
			// path sets error code 0 and logs a registry event with status 1 and remarks "--".
			if(gatewayStarted && nsResponse && !isDemoMode ){
				registryStatus =  1;
				errorCode = 0;
				errorMessage = I18N.getMsg("dc.windowslivetools.Connected", new Object[]{});
				logger.log(Level.INFO, "Agent started successfully. Corresponding resource ID is "+resourceId);
				// If isFirstInit is true then it means we need to increase the ME_TRACK_VALUES table.
				if(isFirstInit.equals("true")){
					RemoteRegistryDataHandler.getInstance().incrementMETrackValues(9999); 
				}
				RemoteRegistryUtil.getInstance().addRegistryEvents(resourceId,remRegInitiator, null,domainName ,"--", 1, customerId,null);
			}else{
				// A started gateway with no agent reply is a reachability failure. A gateway that
				// is not started, or demo mode, uses error code 1 with registry status 1, which
				// skips all live connect updates below.
				if(gatewayStarted && !isDemoMode ){
					errorCode = ErrorCodeConstants.RESOURCE_NOT_REACHABLE_CODE;
					errorMessage = I18N.getMsg("dc.common.AGENT_NOT_REACHABLE", new Object[]{});
				}else if(!isDemoMode){
					registryStatus =  1;
					errorCode = 1;
					logger.log(Level.WARNING, sourceMethod+" - WebSocket gateway not started!");
				}else{
					registryStatus =  1;
					errorCode = 1;
					logger.log(Level.WARNING, sourceMethod+" - Running in Demo mode!");
				}
			}
			registryProps.put(REGISTRY_STATUS, String.valueOf(registryStatus));
			logger.log(Level.INFO, "Initiating Registry method ends here with Registry properties : "+registryProps);
		}catch (SyMException ex) {
			errorCode = ex.getErrorCode();
			// A null message becomes "", so the check below depends only on whether the text is
			// empty. Only a non-empty message stores the code and remarks, logs an event with
			// status 2 and updates the stored status info.
			errorMessage = ex.getMessage() == null ? "" : ex.getMessage();
			logger.log(Level.SEVERE, "Error code : "+errorCode+", Error message : "+errorMessage);
			if(errorMessage!=null && !errorMessage.equals("")){
				registryProps.put(REGISTRY_STATUS, String.valueOf(errorCode));
				registryProps.put(REGISTRY_REMARKS, errorMessage);
				RemoteRegistryUtil.getInstance().addRegistryEvents(resourceId,remRegInitiator, null,domainName ,errorMessage, 2, customerId,null);
				RemoteRegistryUtil.getInstance().updateRemRegStatusInfo(registryProps);
			}

		}catch (Exception ex) {
			// Any other failure, including bad numeric parameters, is reported as agent not
			// reachable.
			errorCode = ErrorCodeConstants.RESOURCE_NOT_REACHABLE_CODE;
			errorMessage = I18N.getMsg("dc.common.AGENT_NOT_REACHABLE", new Object[]{});
			logger.log(Level.SEVERE,sourceMethod+" - Exception while initiating Registry", ex);
		}
		// Error code 0 records status 1 with the current time and clears any stored error code for
		// the resource.
		if(errorCode == 0){
			Properties properties = new Properties();
			properties.put("RESOURCE_ID", resourceId);
			properties.put("INITIATED_BY", remRegInitiator);
			properties.put("REMARKS", errorMessage);
			properties.put("STATUS", 1);
			properties.put("LAST_ACCESS_TIME", System.currentTimeMillis());
			LiveConnectUtil.getInstance().addOrUpdateLiveConnectToolStatus(properties);
			LiveConnectUtil.getInstance().deleteLiveConnectToolErrorCode(resourceId);
		}else if(!(errorCode == 1)){
			Properties properties = new Properties();
			properties.put("RESOURCE_ID", resourceId);
			properties.put("INITIATED_BY", remRegInitiator);
			properties.put("REMARKS", errorMessage);
			properties.put("STATUS",0);
			properties.put("LAST_ACCESS_TIME", System.currentTimeMillis());
			LiveConnectUtil.getInstance().addOrUpdateLiveConnectToolStatus(properties);
			logger.log(Level.INFO,sourceMethod+"Agent failed to start. Corresponding resource ID is "+resourceId);
			GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.REGISTRY, sessionId);
			Properties errorProperties = new Properties();
			errorProperties.put("RESOURCE_ID", resourceId);
			errorProperties.put("ERROR_CODE", errorCode);
			LiveConnectUtil.getInstance().addOrUpdateLiveConnectErrorCode(errorProperties);
		}
		// The XML reply is written in every outcome, built from whatever the properties hold at
		// this point.
		SYMClientUtil.createXMLObject("registryPropsDetails", registryProps, response);
		return null;
	}

	/**
	 * Sends the registry request to the agent over NIO; returns false when NIO is not enabled.
	 * @param resourceId
	 * @param requestDO
	 * @return
	 * @throws SyMException 
	 * @throws Exception
	 */
	private synchronized boolean initiateRemoteRegistry(Long resourceId , DataObject requestDO) throws SyMException, Exception{
		// The method is synchronized on this instance, so concurrent initiations through the same
		// object send their requests one at a time.
		if(AgentRequestHandler.getInstance().isNIOEnabled()){
			return RemoteResourceUtil.getInstance().executeApplicationNIO(resourceId, "REGISTRY", requestDO);
		}
		return false;	
	}

	public ActionForward showRemoteRegistry(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		String sourceMethod = "RemoteRegistryAction::showRemoteRegistry";
		logger.log(Level.INFO,sourceMethod+" - Entered!");
		// Sets the computer details and navigation attributes for the viewer page, then forwards
		// to registryViewer.
		long resourceId = Long.valueOf(request.getParameter("resourceID"));
		request.setAttribute("computerDetails", ToolsCommonUtil.getComputerDetails(resourceId));
		request.setAttribute("selectedTab", "Tools");
		request.setAttribute("selectedTreeElem", "Registry");
		Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
		// Holding the Common_Write role is passed as the admin flag when asking which tools are
		// disabled for the customer.
		Boolean isAdmin = request.isUserInRole("Common_Write");
		JSONArray disableJSONArray = ToolsCommonUtil.getInstance().getDisabledToolsList(customerId,isAdmin);
		for (int itr = 0; itr < disableJSONArray.length(); itr++) {
			JSONObject jsonObj = (JSONObject) disableJSONArray.get(itr);
			// Each disabled-tool entry becomes a request attribute named by its DISABLED_TOOL
			// value and holding its DISABLED_STATUS.
			request.setAttribute(jsonObj.getString("DISABLED_TOOL"),jsonObj.getString("DISABLED_STATUS"));
		}
		return actionMapping.findForward("registryViewer");
	}

	/**
	 * Chooses the gateway and web client ports by comparing the SSL setting with whether this
	 * request arrived over HTTPS. The chosen ports, status texts, codes and SSL flag are written
	 * into the passed properties, which are then returned.
	 */
	public Properties getPortDetails(Properties registryProps , HttpServletRequest request){
		boolean useSsl = false;
		boolean isHttpsMode = request.isSecure();
		boolean isMsp = false;
		String gwStatusCode, wcStatusCode;
		String gwPortStatus, webClientPortStatus;
		
		Properties settingsProps = getSettingsProps();
		String useSslStr = settingsProps.getProperty(USE_SSL_RESP);
		useSsl = Boolean.valueOf(useSslStr);
		isMsp = CustomerInfoUtil.getInstance().isMSP();
		String gatewaySecurePort = settingsProps.getProperty(GW_SECURE_PORT);
		String gatewayNonSecurePort = settingsProps.getProperty(GW_NON_SECURE_PORT);
		//Retrieve portDetails
		String webClientPort,gatewayPort;
		// When SSL and HTTPS agree, both sides use the same port and copy the same status and
		// code.
		if(useSsl && isHttpsMode){
			webClientPort = gatewaySecurePort;
			gatewayPort = gatewaySecurePort;
			gwPortStatus  = webClientPortStatus =settingsProps.getProperty(GW_SECURE_PORT_STATUS);
			gwStatusCode  = wcStatusCode        =settingsProps.getProperty(GW_SECURE_PORT_CODE);
		}else if(!useSsl && !isHttpsMode){
			webClientPort = gatewayNonSecurePort;
			gatewayPort = gatewayNonSecurePort;
			gwPortStatus  = webClientPortStatus =settingsProps.getProperty(GW_NON_SECURE_PORT_STATUS);
			gwStatusCode  = wcStatusCode        =settingsProps.getProperty(GW_NON_SECURE_PORT_CODE);
		}else{
			// When they differ, the gateway follows the SSL setting and the web client takes the
			// other port. For example, SSL on with a plain HTTP page gives the secure gateway port
			// and the non-secure web client port, each with its own status and code.
			if(useSsl){
				gatewayPort = gatewaySecurePort;
				webClientPort = gatewayNonSecurePort;
				gwPortStatus =settingsProps.getProperty(GW_SECURE_PORT_STATUS);
				webClientPortStatus =settingsProps.getProperty(GW_NON_SECURE_PORT_STATUS);
				gwStatusCode =settingsProps.getProperty(GW_SECURE_PORT_CODE);
				wcStatusCode =settingsProps.getProperty(GW_NON_SECURE_PORT_CODE);
			}else{
				gatewayPort = gatewayNonSecurePort;
				webClientPort = gatewaySecurePort;
				gwPortStatus =settingsProps.getProperty(GW_NON_SECURE_PORT_STATUS);
				webClientPortStatus =settingsProps.getProperty(GW_SECURE_PORT_STATUS);
				gwStatusCode =settingsProps.getProperty(GW_NON_SECURE_PORT_CODE);
				wcStatusCode =settingsProps.getProperty(GW_SECURE_PORT_CODE);
			}
		}

		// The NAT tools-gateway port is added only for MSP setups, and only when either the page
		// is HTTPS or SSL is set.
		if(isMsp && (isHttpsMode || useSsl)){
			String natPort = ToolsGatewayUtil.getInstance().getNatToolsGatewayPort();
			registryProps.put(NAT_PORT, natPort);
		}

		registryProps.setProperty(GATEWAY_PORT, gatewayPort);
		registryProps.setProperty(WEBCLIENT_PORT, webClientPort);
		registryProps.setProperty(GW_PORT_STATUS,gwPortStatus);
		registryProps.setProperty(WC_PORT_STATUS,webClientPortStatus);
		registryProps.setProperty(GW_STATUS_CODE, gwStatusCode);
		registryProps.setProperty(WC_STATUS_CODE, wcStatusCode);
		registryProps.setProperty(USE_SSL_RESP, String.valueOf(useSsl));

		return registryProps;
	}

	/**
	 * Generates a registry session ID and two random member IDs, then registers a new session
	 * under that ID. The same properties object is returned with the three IDs added.
	 */
	public Properties createRemRegistrySession(Properties registryProps,String resourceId){

		String sessionId = KeyGenerator.generateSessionId(ToolConstants.ToolID.REGISTRY);
		String nativeMemberId = KeyGenerator.generateRandomID();
		String webClientMemberId = KeyGenerator.generateRandomID();
		RRSession registrySession = new RRSession(sessionId);
		GatewaySessionManager.getInstance().addToSessionMap(ToolConstants.ToolID.REGISTRY, registrySession);
		registryProps.put("sessionId", sessionId);
		registryProps.put("nativeMemberId",nativeMemberId);
		registryProps.put(WEBCLIENT_MEMBER_ID, webClientMemberId);
		return registryProps;
	}	


   /**
	 * Returns or saves the export history settings of the customer
	 * 
	 */
	 public ActionForward saveExportSettings(ActionMapping actionMapping, ActionForm actionForm,
			      HttpServletRequest request, HttpServletResponse response) throws Exception{

		  // Reads or saves the current customer's export settings row, selected by actionType. For
		  // getExportSettings, JSON is written only if the row exists, so a customer with no row
		  // gets an empty body.
		  try{
			  String isUpdateSuccess = "true";
			  String actionType = request.getParameter("actionType");
			  Long cusID = CustomerInfoUtil.getInstance().getCustomerId();
			  String recipientAddress =  request.getParameter("recipientAddress");
			  String historyMaxDays =  request.getParameter("hisMaxDays");
			  String historyMaxSize =  request.getParameter("hisMaxSize");
			  String isMaxDaysEnabled =  request.getParameter("isMaxDaysEnabled");
			  String isMaxSizeEnabled =  request.getParameter("isMaxSizeEnabled");
			  String isMailNotifyEnabled =  request.getParameter("isMailNotifyEnabled");
			  // Fetched for the current customer and used for both the read and the write paths.
			  DataObject DO = RemoteRegistryUtil.getInstance().getSystemMgrExportSettingsDO(cusID);

			  if(actionType.equals("getExportSettings")){
				  if(!DO.isEmpty()){
					  JSONObject jsonObj = RemoteRegistryUtil.getInstance().getExportSettingsJSON(DO);
					  response.getWriter().print(jsonObj.toString()); 
				  }
			  }else{
				  // The save path updates the existing row, or creates one keyed by CUSTOMER_ID.
				  // With updateSettings it also stores the limits and flags; any other actionType
				  // stores only RECEIVER_MAIL.
				  if(!DO.isEmpty()){
					  Row settingsRow = DO.getRow("SystemManagerExportSettings");
					  if(actionType.equals("updateSettings")){
						  // Size and days are stored as the raw request strings, while the enable
						  // flags are parsed as integers. A missing or non-numeric flag throws, so
						  // nothing is saved or written.
						  settingsRow.set("MAX_SPACE",historyMaxSize);
						  settingsRow.set("NUM_OF_DAYS",historyMaxDays);
						  settingsRow.set("IS_MAX_DAYS_ENABLED",Integer.valueOf(isMaxDaysEnabled));
						  settingsRow.set("IS_MAX_SPACE_ENABLED",Integer.valueOf(isMaxSizeEnabled));
						  settingsRow.set("IS_NOTIFY_MAIL",Integer.valueOf(isMailNotifyEnabled));
					  }
					  settingsRow.set("RECEIVER_MAIL",recipientAddress);
					  DO.updateRow(settingsRow);
					  SyMUtil.getPersistence().update(DO);
				  }else{
					  Row sysMgrHistDetRow = new Row("SystemManagerExportSettings");
					  sysMgrHistDetRow.set("CUSTOMER_ID",cusID);
					  if(actionType.equals("updateSettings")){
						  sysMgrHistDetRow.set("MAX_SPACE",historyMaxSize);
						  sysMgrHistDetRow.set("NUM_OF_DAYS",historyMaxDays);
						  sysMgrHistDetRow.set("IS_MAX_DAYS_ENABLED",Integer.valueOf(isMaxDaysEnabled));
						  sysMgrHistDetRow.set("IS_MAX_SPACE_ENABLED",Integer.valueOf(isMaxSizeEnabled));
						  sysMgrHistDetRow.set("IS_NOTIFY_MAIL",Integer.valueOf(isMailNotifyEnabled));
					  }
					  sysMgrHistDetRow.set("RECEIVER_MAIL",recipientAddress);
					  DO.addRow(sysMgrHistDetRow);
					  SyMUtil.getPersistence().add(DO);
				  }
				  // "true" is written only after the update or add call returns.
				  response.getWriter().print(isUpdateSuccess);
			  }
		  }catch(Exception e){
			  // Failures are logged at INFO and the response is left empty.
			  logger.info("Exception in saveExportSettings"+e);
		  } 
		  return null;		  
	 }
}
