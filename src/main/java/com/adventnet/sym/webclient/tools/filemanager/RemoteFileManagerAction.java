/*
 * Serves the remote file manager pages and requests as a Struts dispatch action. Starting a
 * session combines port and SSL settings from getSettingsProps and getPortDetails into one
 * Properties object, registers a gateway session through createFileManagerSession, and asks the
 * agent to start over NIO through initiateFileManager. The outcome is recorded as live-connect
 * status and the accumulated properties are written back as XML. showRemoteFileManager fills
 * request attributes for the tool page. fileManagerActions handles rename, delete, detail and
 * tracking calls for an open session, chosen by the actionToPerform parameter.
 */
package com.adventnet.sym.webclient.tools.filemanager;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.tools.filemanager.RemoteFileManagerHandler;
import com.adventnet.sym.server.tools.filemanager.RemoteFileManagerUtil;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.toolsgateway.filemanager.FMSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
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

public class RemoteFileManagerAction extends DispatchAction{
	
    /**
     * Shared by every method here, so all file manager initiation and action traffic lands in the
     * one named logger.
     */
    private static Logger logger = Logger.getLogger("RemoteFileManagerLogger");
    
    /**
     * Holds the instance handed out by getInstance; it stays null until the first getInstance call
     * creates it.
     */
    public static RemoteFileManagerAction remFileManagerAction = null;
    
    /**
     * Key names for the Properties objects built by getSettingsProps and getPortDetails and read
     * in initiateRemoteFileManager; most of them end up in the XML response. USE_SSL_CONN is
     * instead looked up in the RDS connection details map.
     */
    private static final String START_TIME = "startTime";
    private static final String GW_SECURE_PORT = "gwSecurePort";
    private static final String GW_NON_SECURE_PORT = "gwNonSecurePort";
    private static final String GW_SECURE_PORT_STATUS = "gwSecurePortStatus";
    private static final String GW_SECURE_PORT_CODE = "gwSecurePortCode";
    private static final String GW_NON_SECURE_PORT_STATUS = "gwNonSecurePortStatus";
    private static final String GW_NON_SECURE_PORT_CODE = "gwNonSecurePortCode";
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
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static RemoteFileManagerAction getInstance() {
        if (remFileManagerAction == null) {
            remFileManagerAction = new RemoteFileManagerAction();	
        }
        return remFileManagerAction;
    }
    
    /**
     * Collects both gateway ports, each port's status text and numeric status code, and the SSL
     * flag. Any exception is logged and the props filled so far are returned, so keys set after
     * the failing step are then absent.
     */
    private Properties getSettingsProps() {
    	String sourceMethod = "RemoteFileManagerAction::getSettingsProps";
    	Properties settingsProps = new Properties();
        try {
            int gwSslPort = RemoteFileManagerUtil.getInstance().getGatewaySecurePort();
            int gwNonSslPort = RemoteFileManagerUtil.getInstance().getGatewayNonSecurePort();
            settingsProps.setProperty(GW_SECURE_PORT, String.valueOf(gwSslPort));
            settingsProps.setProperty(GW_NON_SECURE_PORT, String.valueOf(gwNonSslPort));
            
            int gwSslPortStatus = RDSUtil.getInstance().getGatewaySecurePortStatus();
            settingsProps.setProperty(GW_SECURE_PORT_STATUS,RDSUtil.getInstance().getGatewayPortStatusString(gwSslPortStatus));
            settingsProps.setProperty(GW_SECURE_PORT_CODE,String.valueOf(gwSslPortStatus));
            int gwNonSslPortStatus = RDSUtil.getInstance().getGatewayNonSecurePortStatus();
            settingsProps.setProperty(GW_NON_SECURE_PORT_STATUS,RDSUtil.getInstance().getGatewayPortStatusString(gwNonSslPortStatus));
            settingsProps.setProperty(GW_NON_SECURE_PORT_CODE,String.valueOf(gwNonSslPortStatus));
            
            HashMap connDetailsHash = RDSUtil.getInstance().getRCConnectionDetailsHash();
        	// The connection details store the SSL setting as an Integer; only a value of exactly
        	// 1 gives "true", while a missing entry, 0 or 2 all give "false".
        	Integer useSslInt = (Integer) connDetailsHash.get(USE_SSL_CONN);
        	String useSsl = "false";
        	if (useSslInt != null &&  useSslInt.intValue() == 1) {
        		useSsl = "true";
        	}
        	settingsProps.setProperty("useSsl", useSsl);
            
        } catch(Exception ex) {
        	logger.log(Level.SEVERE, sourceMethod + " - Exception while getting settings props",ex);
        }
        return settingsProps;
    }
    
    
    /**
     * Starts a file manager session for one resource and reports back through the XML response.
     * errorCode ends as 0 on success, 1 when the gateway is down or in demo mode, or another code
     * on failure. Live-connect status is written for 0 and for other codes, but not for 1. Returns
     * null because the response is written directly.
     */
    public ActionForward initiateRemoteFileManager(ActionMapping actionMapping, ActionForm actionForm, 
									    	HttpServletRequest request, HttpServletResponse response) throws Exception{

		String sourceMethod = "RemoteFileManagerAction::initiateRemoteFileManager";
		Properties fileManagerProps = new Properties();
		Long resourceId = null;
		String remFileMgrInitiator = null;
		String domainName = null;
		long customerId = -1L;
		String errorMessage = null;
		String sessionId = null;
		int errorCode = 0;
		try { 
			int isUserLoggedIn = 1;
			String password = "NA";
			boolean nsResponse = false;
			int fileManagerStatus = -1;
			boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
			logger.log(Level.INFO,"######################### REMOTE FILE MANAGER INITIATION ############################");
			// A missing or non-numeric resourceId makes Long.valueOf throw NumberFormatException,
			// which the generic catch maps to the not-reachable error.
			resourceId = Long.valueOf(request.getParameter("resourceId"));
			remFileMgrInitiator = request.getUserPrincipal().getName();
			// String.valueOf turns an absent parameter into the text "null", so isFirstInit.equals
			// below cannot throw on a missing value.
			String joinedUser = String.valueOf(request.getParameter("joinedUserName"));
			domainName = String.valueOf(request.getParameter("domainName"));
			String isFirstInit = String.valueOf(request.getParameter(IS_FIRST_INIT));
			customerId = MSPWebClientUtil.getCustomerID(request);
			// Port details go in first so the status codes they add can be read back after the
			// session is created.
			fileManagerProps = getPortDetails(fileManagerProps, request);
			fileManagerProps.put("resourceId", String.valueOf(resourceId));
			fileManagerProps.put("fileManagerInitiator", remFileMgrInitiator);
			fileManagerProps.put("joinedUserName", joinedUser);
			fileManagerProps.put("isUserLoggedIn", String.valueOf(isUserLoggedIn));
			fileManagerProps.put("customerId", String.valueOf(customerId));
			Map compDetails = ToolsCommonUtil.getComputerDetails(resourceId);
			// The props take the domain name from the stored computer details, while the local
			// domainName from the request is what the event records below use.
			fileManagerProps.put("domainName", compDetails.get("domainName"));
			fileManagerProps.put("computerName", compDetails.get("computerName"));
			fileManagerProps = createFileManagerSession(fileManagerProps, String.valueOf(resourceId));
			logger.log(Level.INFO, "{0} - File Manager Connection Props : {1}", new Object[]{sourceMethod,fileManagerProps});
			sessionId = (String)fileManagerProps.get("sessionId");
			
			// If getPortDetails left a code unset, Integer.valueOf(null) throws and control
			// reaches the generic catch.
			int gwStatusCode = Integer.valueOf(fileManagerProps.getProperty(GW_STATUS_CODE));
			int wcStatusCode = Integer.valueOf(fileManagerProps.getProperty(WC_STATUS_CODE));
			// Both codes must exceed 1: codes 2 and 2 give true, while 2 and 1 give false.
			boolean isGatewayStarted = (gwStatusCode > 1 && wcStatusCode > 1 ) ? true : false;
			
			DataObject nsRequestDO = RemoteFileManagerUtil.getInstance().getRemFileManagerReqDoForNS(fileManagerProps);
			// The agent is contacted only when the gateway is up and not in demo mode; otherwise
			// nsResponse stays false.
			if(isGatewayStarted && !isDemoMode){
				nsResponse = initiateFileManager(resourceId, nsRequestDO);
				logger.log(Level.INFO,"{0} - Is Notification Server Enabled : {1}", new Object[]{sourceMethod,nsResponse});
			}
			fileManagerProps.setProperty(NS_RESPONSE, String.valueOf(nsResponse));
			
			// Three outcomes follow: agent reached, gateway up but agent unreachable, or gateway
			// down or demo mode.
			if (isGatewayStarted && nsResponse && !isDemoMode) {
				fileManagerStatus = 1;
				errorCode = 0;
				errorMessage=   I18N.getMsg("dc.windowslivetools.Connected",new Object[0]);
				logger.log(Level.INFO, "Agent started successfully. Corresponding resource ID is "+ resourceId);
				// The init counter is bumped only when the client flags this as the first
				// initiation, so reconnects are not counted.
				if(isFirstInit.equals("true")){
					METrackParamManager.incrementMETrackParams("FileManagerInitCount");	
				}
				RemoteFileManagerUtil.getInstance().addFileManagerEvents(resourceId, remFileMgrInitiator, null, domainName, "--", 1, customerId);
			}else if(isGatewayStarted && !isDemoMode){
				errorCode = ErrorCodeConstants.RESOURCE_NOT_REACHABLE_CODE;
				errorMessage=   I18N.getMsg("dc.common.AGENT_NOT_REACHABLE",new Object[0]);
			}else{
				if(!isDemoMode){
					fileManagerStatus = 1;
					errorCode = 1;
					logger.log(Level.WARNING, sourceMethod + " - WebSocket gateway not started!");
				}else{
					fileManagerStatus = 1;
					errorCode = 1;
					logger.log(Level.WARNING, sourceMethod + " - Running in Demo mode!");
				}
			}
			fileManagerProps.put("fileManagerStatus", String.valueOf(fileManagerStatus));
			logger.log(Level.INFO,"Initiating File Manager method ends here with File Manager properties : "+fileManagerProps);
		}catch (SyMException ex) {
			errorCode = ex.getErrorCode();
			errorMessage=ex.getMessage() == null ? "" : ex.getMessage();
			logger.log(Level.SEVERE, "Error code : "+ errorCode +", Error message : "+ errorMessage);
			if(errorMessage != null && !errorMessage.equals("")){
			    fileManagerProps.put("fileManagerStatus", String.valueOf(errorCode));
			    fileManagerProps.put("fileManagerRemarks", errorMessage);
			    RemoteFileManagerUtil.getInstance().addFileManagerEvents(resourceId, remFileMgrInitiator, null, domainName, errorMessage, 2, customerId);
			    RemoteFileManagerUtil.getInstance().updateFileManagerStatusInfo(fileManagerProps);
			}
		}catch (Exception ex) {
			// Any other failure, including parse errors on the request parameters, is reported as
			// the agent being unreachable.
			errorCode = ErrorCodeConstants.RESOURCE_NOT_REACHABLE_CODE;
			errorMessage = I18N.getMsg("dc.common.AGENT_NOT_REACHABLE",new Object[0]);
			logger.log(Level.SEVERE, sourceMethod + " - Exception while initiating File Manager",ex);
		}
		// Success path: records status 1 with the connected message and clears any earlier error
		// code kept for this resource.
		if(errorCode == 0){
		    Properties properties = new Properties();
		 properties.put("RESOURCE_ID", resourceId);
		 properties.put("INITIATED_BY", remFileMgrInitiator);
		 properties.put("REMARKS", errorMessage);
		 properties.put("STATUS", 1);
		 properties.put("LAST_ACCESS_TIME",System.currentTimeMillis());
		 LiveConnectUtil.getInstance().addOrUpdateLiveConnectToolStatus(properties);
		 LiveConnectUtil.getInstance().deleteLiveConnectToolErrorCode(resourceId);
		}else if(errorCode != 1){
			Properties properties = new Properties();
			properties.put("RESOURCE_ID", resourceId);
			properties.put("INITIATED_BY", remFileMgrInitiator);
			properties.put("REMARKS", errorMessage);
			properties.put("STATUS", 0);
			properties.put("LAST_ACCESS_TIME",System.currentTimeMillis());
			LiveConnectUtil.getInstance().addOrUpdateLiveConnectToolStatus(properties);
			logger.log(Level.INFO,sourceMethod + "Agent failed to start. Corresponding resource ID is "+ resourceId);
			GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.FILE_MANAGER, sessionId);
			Properties errorProperties = new Properties();
			errorProperties.put("RESOURCE_ID", resourceId);
			errorProperties.put("ERROR_CODE", errorCode);
			LiveConnectUtil.getInstance().addOrUpdateLiveConnectErrorCode(errorProperties);
		}
		// All keys gathered above, including ports, session and member IDs and nsResponse, go back
		// to the page as XML under the name fileManagerProps.
		SYMClientUtil.createXMLObject("fileManagerProps", fileManagerProps, response);
		return null;
    }

    /**
     * Sends the FILE_MANAGER request to the agent over NIO and returns its result. Returns false
     * without sending when NIO is disabled. Synchronized on the action instance, so initiations
     * through it are sent one at a time.
     */
    private synchronized boolean initiateFileManager(Long resourceId, DataObject requestDO) throws SyMException, Exception {
        if(AgentRequestHandler.getInstance().isNIOEnabled()){
			return RemoteResourceUtil.getInstance().executeApplicationNIO(resourceId, "FILE_MANAGER", requestDO);
		}
		return false;
    }
    
    /**
     * Prepares the file manager page for one computer. Note that this reads the parameter
     * "resourceID", while initiation reads "resourceId".
     */
    public ActionForward showRemoteFileManager(ActionMapping actionMapping, ActionForm actionForm, 
			    				HttpServletRequest request, HttpServletResponse response) throws Exception
    {
    	String sourceMethod = "RemoteFileManagerAction::showRemoteFileManager - ";
    	logger.log(Level.INFO, sourceMethod+"Entered");
    	long resourceId = Long.valueOf(request.getParameter("resourceID"));
	request.setAttribute("computerDetails", ToolsCommonUtil.getComputerDetails(resourceId));
    	request.setAttribute("selectedTab", "Tools");
    	request.setAttribute("selectedTreeElem", "FileManager");
    	Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
    	String fmCompMessage = ToolsCommonUtil.getInstance().getToolsTechParamValue(loginId,"SHOW_FM_COMP_MESSAGE");
    	// The compatibility message is shown when the technician parameter is unset or "true"; any
    	// other value hides it.
    	if(fmCompMessage == null || fmCompMessage.equals("true")){
    	 request.setAttribute("SHOW_FM_COMP_MESSAGE","true");
    	}
    	// The port sent to the page matches the scheme of the current request: the SSL port for
    	// HTTPS, the plain web port otherwise.
    	int webServerPort;
        if(request.isSecure()) {
            webServerPort = ApiFactoryProvider.getUtilAccessAPI().getSSLPort();
        }else {
            webServerPort = ApiFactoryProvider.getUtilAccessAPI().getWebServerPort();
        }
        request.setAttribute("SERVER_PORT",String.valueOf(webServerPort));
        boolean isFileMgrDisabled = false;
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        // Holding Common_Write is passed along as the admin flag when looking up which tools are
        // disabled.
        Boolean isAdmin = request.isUserInRole("Common_Write");
        JSONArray disableJSONArray = ToolsCommonUtil.getInstance().getDisabledToolsList(customerId,isAdmin);
       // Each disabled entry becomes a request attribute named after its tool. The FILE_MANAGER
       // entry is also parsed, where Boolean.valueOf gives true only for "true" in any case.
       for (int itr = 0;itr<disableJSONArray.length();itr++){
    	   JSONObject jsonObj = (JSONObject) disableJSONArray.get(itr);
    	   request.setAttribute(jsonObj.getString("DISABLED_TOOL"),jsonObj.getString("DISABLED_STATUS"));
    	   if(jsonObj.getString("DISABLED_TOOL").equals("FILE_MANAGER")){
    		    String fileMgrDisabledVal = jsonObj.getString("DISABLED_STATUS");
    		    isFileMgrDisabled = Boolean.valueOf(fileMgrDisabledVal);
    	   }
       }
       // Replaces any raw FILE_MANAGER attribute set in the loop with the parsed value, so the
       // page sees only "true" or "false".
       request.setAttribute("FILE_MANAGER",String.valueOf(isFileMgrDisabled));
    	return actionMapping.findForward("remFileManager");	
    }

    /**
     * Picks the gateway-side and web-client-side ports, status texts and codes from the gateway
     * SSL setting and the request scheme, then writes them into the given props. Example: useSsl
     * true over plain HTTP gives the secure port for the gateway and the non-secure port for the
     * web client.
     */
    public Properties getPortDetails(Properties fileManagerProps, HttpServletRequest request) {
    	boolean useSsl=false;
    	boolean isHttpsMode = request.isSecure();
    	boolean isMsp = false;
    	Properties settingsProps = getSettingsProps();
    	String useSslStr = settingsProps.getProperty("useSsl");
    	useSsl = Boolean.valueOf(useSslStr);
    	isMsp = CustomerInfoUtil.getInstance().isMSP();
    	
    	String webClientPort;
    	String gatewayPort;
    	String gatewaySecurePort = settingsProps.getProperty(GW_SECURE_PORT);
    	String gatewayNonSecurePort = settingsProps.getProperty(GW_NON_SECURE_PORT);
    	
    	String gwPortStatus, webClientPortStatus;
        String gwStatusCode, wcStatusCode;
        
		// When the SSL setting and the request scheme agree, both sides share one port and one
		// status.
		if(useSsl && isHttpsMode){
			gatewayPort = webClientPort = gatewaySecurePort;
			gwPortStatus = webClientPortStatus = settingsProps.getProperty(GW_SECURE_PORT_STATUS);
			gwStatusCode = wcStatusCode = settingsProps.getProperty(GW_SECURE_PORT_CODE);
		}else if(!useSsl && !isHttpsMode){
			gatewayPort = webClientPort = gatewayNonSecurePort;
			gwPortStatus = webClientPortStatus = settingsProps.getProperty(GW_NON_SECURE_PORT_STATUS);
			gwStatusCode = wcStatusCode = settingsProps.getProperty(GW_NON_SECURE_PORT_CODE);
		}
		else if(useSsl){	//Webclient is non ssl mode, and useSSl is true
			gatewayPort = gatewaySecurePort;
			webClientPort = gatewayNonSecurePort;
			gwPortStatus = settingsProps.getProperty(GW_SECURE_PORT_STATUS);
			webClientPortStatus = settingsProps.getProperty(GW_NON_SECURE_PORT_STATUS);
			gwStatusCode = settingsProps.getProperty(GW_SECURE_PORT_CODE);
			wcStatusCode = settingsProps.getProperty(GW_NON_SECURE_PORT_CODE);
		}else {	//Webclient is in ssl mode and useSSl is false
			gatewayPort = gatewayNonSecurePort;
			webClientPort = gatewaySecurePort;
			gwPortStatus = settingsProps.getProperty(GW_NON_SECURE_PORT_STATUS);
			webClientPortStatus = settingsProps.getProperty(GW_SECURE_PORT_STATUS);
			gwStatusCode = settingsProps.getProperty(GW_NON_SECURE_PORT_CODE);
			wcStatusCode = settingsProps.getProperty(GW_SECURE_PORT_CODE);
		}
		// The NAT gateway port is added only for MSP setups, and only when either the request or
		// the gateway uses SSL.
		if (isMsp) {
			if (isHttpsMode || useSsl) {
				String natPort = ToolsGatewayUtil.getInstance().getNatToolsGatewayPort();
				fileManagerProps.put("natPort", natPort);
			}
        }
		
			// These keys are written into the caller's object, which is also the object returned.
			fileManagerProps.setProperty("gatewayPort", gatewayPort);
	    	fileManagerProps.setProperty(WEBCLIENT_PORT, webClientPort);
		    fileManagerProps.setProperty(GW_PORT_STATUS, gwPortStatus);
			fileManagerProps.setProperty(WC_PORT_STATUS, webClientPortStatus);
		    fileManagerProps.setProperty(GW_STATUS_CODE, gwStatusCode);
		    fileManagerProps.setProperty(WC_STATUS_CODE, wcStatusCode);
		    fileManagerProps.setProperty("useSsl", String.valueOf(useSsl));
		    
		    return fileManagerProps;
    }
    
    /**
     * Generates a session ID and two random member IDs, one for the native side and one for the
     * web client. It then registers a new FMSession with the gateway under FILE_MANAGER, so the
     * session already exists when the IDs reach the client. initiateRemoteFileManager terminates
     * it by this ID on failure.
     */
    public Properties createFileManagerSession(Properties fileManagerProps, String resourceId) {
    	String sessionId = KeyGenerator.generateSessionId(ToolConstants.ToolID.FILE_MANAGER);
    	String nativeMemberId  = KeyGenerator.generateRandomID();
    	String webClientMemberId = KeyGenerator.generateRandomID();
    	FMSession fmSession = new FMSession(sessionId);
    	GatewaySessionManager.getInstance().addToSessionMap(ToolConstants.ToolID.FILE_MANAGER, fmSession);
    	
    	fileManagerProps.put("sessionId", sessionId);
    	// The start time comes from the FMSession itself, so the client sees the same value the
    	// gateway holds.
    	fileManagerProps.put(START_TIME, String.valueOf(fmSession.getStartTime()));
        fileManagerProps.put("nativeMemberId", nativeMemberId);
        fileManagerProps.put("webClientMemberId", webClientMemberId);
        return fileManagerProps;
    }
    
    /**
     * Dispatches on actionToPerform. Rename and delete print a boolean, and details prints a JSON
     * array. When resourceID or fileID is missing, the output is false or [] without a handler
     * call. A missing action throws and is logged, and an unknown action writes nothing.
     */
    public ActionForward fileManagerActions(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response){
    			
    	Boolean status=false;
    	JSONArray fileDetailsArray = new JSONArray();
    	try {
    		Long customerID = MSPWebClientUtil.getCustomerID(request);
    		String resourceID = request.getParameter("resourceID");
    		String fileID =request.getParameter("fileID");
    		String sessionID = request.getParameter("sessionID");
    		String actionToPerform = request.getParameter("actionToPerform");
    		if(actionToPerform.equals("RENAME_FILE")){
    			String newFileName =request.getParameter("newFileName");
    			logger.log(Level.INFO, "resource id - {0} - fileID - {1}", new Object[]{resourceID, fileID});
	    		if(resourceID!=null && fileID!=null){
	    			status=RemoteFileManagerHandler.getInstance().renameFileInDB(resourceID,sessionID,fileID,customerID,newFileName);
	    		}
	    		response.getWriter().print(status.toString());
    		}else if(actionToPerform.equals("DELETE_FILE")){
	    		logger.log(Level.INFO, "resource id - {0} - fileID - {1}", new Object[]{resourceID, fileID});
	    		if(resourceID!=null && fileID!=null){
	    			status=RemoteFileManagerHandler.getInstance().deleteFileInDB(resourceID,sessionID,fileID,customerID);
	    		}
	    		response.getWriter().print(status.toString());
    		}else if(actionToPerform.equals("GET_FILE_DETAILS")){
	    		logger.log(Level.INFO, "resource id - {0} - fileID - {1}", new Object[]{resourceID, fileID});
	    		if(resourceID!=null && fileID!=null){
	    			fileDetailsArray = RemoteFileManagerHandler.getInstance().getFileDetails(resourceID,sessionID,fileID,customerID);
	    		}
	    		response.setContentType("application/json");
	    		response.getWriter().print(fileDetailsArray.toString());
    		} else if(actionToPerform.equals("ME_TRACK")) {
    			
    			String paramToInc = request.getParameter("trackError");
    			// While the session is still registered, the tracking parameter is held on it;
    			// once the session is gone, the counter is incremented right away.
    			FMSession fmSession = (FMSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.FILE_MANAGER, sessionID);
    			if(fmSession != null){
    				fmSession.setConErrorTrackParam(paramToInc);	
    			}else{
    				METrackParamManager.incrementMETrackParams(paramToInc);
    			}
    			response.getWriter().print(String.valueOf(Boolean.TRUE));
    		}
    	}catch(Exception ex){
    		logger.log(Level.SEVERE, " Exception while performing fileManagerActions",ex);
    	}
    	return null;
    }
}
