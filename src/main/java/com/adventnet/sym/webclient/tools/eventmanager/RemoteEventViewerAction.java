/*
 * Serves the web requests of the remote Event Viewer tool for one managed computer, as a Struts
 * DispatchAction whose methods write XML or plain text, or forward to a page. Initiation picks
 * gateway and web client ports from the gateway settings and the request scheme, then registers a
 * new EVSession with GatewaySessionManager. It asks the agent over NIO to start the viewer and
 * records the outcome in the event viewer history and the LiveConnect status tables. The session
 * ID it returns to the client is the key that readEventMessageFromFile and deleteEventLog later
 * send back. readEventMessageFromFile looks that session up in the shared session map, and a
 * failed initiation terminates it there. The other handlers read one event message, delete stored
 * logs and prepare the viewer page.
 */
package com.adventnet.sym.webclient.tools.eventmanager;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.tools.eventmanager.RemoteEventLogsHandler;
import com.adventnet.sym.server.tools.eventmanager.RemoteEventViewerUtil;
import com.adventnet.sym.server.tools.liveconnect.ComputerDetails;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.toolsgateway.eventviewer.EVSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.server.websockets.KeyGenerator;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;

import java.util.HashMap;
import java.util.Iterator;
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
 * Struts DispatchAction calls the public method whose name matches the dispatch parameter in the
 * action mapping, so each public ActionForward method is one request handler; those that return
 * null have written the response themselves.
 */
public class RemoteEventViewerAction  extends DispatchAction {

    private static Logger logger = Logger.getLogger("RemoteEventViewerLogger");
    /**
     * Shared instance handed out by getInstance; it is null until the first call.
     */
    public static RemoteEventViewerAction remEventViewerAction = null;
    private static final String START_TIME = "startTime";
    private static final String GW_SECURE_PORT = "gwSecurePort";
    private static final String GW_NON_SECURE_PORT = "gwNonSecurePort";
    private static final String GW_SECURE_PORT_STATUS = "gwSecurePortStatus";
    private static final String GW_SECURE_PORT_CODE = "gwSecurePortCode";
    private static final String GW_NON_SECURE_PORT_STATUS = "gwNonSecurePortStatus";
    private static final String GW_NON_SECURE_PORT_CODE = "gwNonSecurePortCode";
    /**
     * Key into the map from RDSUtil.getRCConnectionDetailsHash; its Integer value 1 turns SSL on
     * in getSettingsProps.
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
    private static final String COMPUTER_NAME = "computerName";
    
    /**
     * Keys of the eventViewerProps entries, which are written to the XML response and passed to
     * RemoteEventViewerUtil when the agent request and the status records are built.
     */
    public static final String CUSTOMER_ID = "customerId";
    public static final String RESOURCE_ID = "resourceId";
    public static final String EV_INITIATOR = "eventViewerInitiator";
    public static final String JOINED_USERNAME = "joinedUserName";
    public static final String IS_USER_LOGGED_IN = "isUserLoggedIn";
    public static final String DOMAIN_NAME = "domainName";
    public static final String PASSWORD = "password";

    /**
     * Filled by createEventViewerSession; intiateRemoteEventViewer reads it back so that a failed
     * start can terminate the same gateway session.
     */
    public static final String SESSION_ID = "sessionId";
   
    public static final String NATIVE_MEMBER_ID = "nativeMemberId";
    public static final String GATEWAY_PORT = "gatewayPort";
    public static final String USE_SSL_RESP = "useSsl";

    
    /**
     * Set to 1 when the agent starts, when the gateway is down and in demo mode, and left at -1
     * when the agent does not respond. After a SyMException with a non-empty message it holds that
     * exception's error code instead.
     */
    public static final String EV_STATUS = "eventViewerStatus";
    public static final String EV_REMARKS = "eventViewerRemarks";
    public static final String NAT_PORT = "natPort";


    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static RemoteEventViewerAction getInstance() {
        if (remEventViewerAction == null) {
            remEventViewerAction = new RemoteEventViewerAction();
        }
        return remEventViewerAction;
    }
    
    /**
     * Returns the full text and details of one event for the "eventMessage" page, as a request
     * attribute. Any exception, such as an unknown session ID or a non-numeric resourceID, is
     * logged and null is returned, so no forward happens.
     */
    public ActionForward readEventMessageFromFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {        
        try {       
        Properties otherProps = new Properties();

        String pageIndexID = request.getParameter("indexID");
        String resourceID = request.getParameter("resourceID");
        String logsType = request.getParameter("logsType");
        String evSesssionID = request.getParameter("sessionID");
        String startTime = request.getParameter("startTime");
        String currentAction = request.getParameter("currentAction");
        
        logger.log(Level.INFO, "********************************************************************************");
        
        // The session ID is the one the client received from createEventViewerSession through
        // initiation. Looking it up in the shared map and stamping the contact time marks the
        // session as in use. A missing session makes the next line throw into the catch below.
        EVSession evSession = (EVSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.EVENT_VIEWER, evSesssionID);
        evSession.setLastSessionContactTime();
        
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            // Every value here is a request parameter String, because checkVulnerableParameters
            // casts each value to String.
            HashMap readMessageHash = new HashMap();
            readMessageHash.put("pageIndexID", pageIndexID);
            readMessageHash.put("resourceID", resourceID);          
            readMessageHash.put("logsType", logsType);        
            readMessageHash.put("sessionID", evSesssionID);
            readMessageHash.put("startTime", startTime);
            readMessageHash.put("currentAction", currentAction);
            Boolean isValid = checkVulnerableParameters(readMessageHash);
            if (isValid) {
            // customerID is a Long, so it is added only after the check; put in earlier, the
            // String cast in checkVulnerableParameters would throw ClassCastException.
            readMessageHash.put("customerID", customerID);
            Properties newProps = RemoteEventLogsHandler.getInstance().getEventMessage(readMessageHash);

            // Long.valueOf throws NumberFormatException for an absent or non-numeric resourceID,
            // which ends in the catch and a null return.
            otherProps = RemoteEventLogsHandler.getInstance().getEventMessageDetails(Long.valueOf(resourceID), pageIndexID, logsType);
            // The message text comes from the getEventMessage result and is copied into the
            // details Properties, so the page reads everything from the one "eventMessage"
            // attribute.
            otherProps.setProperty("EVENT_MESSAGE", (String) newProps.get("EVENT_MESSAGE"));        
            
            // Counts each message view in the usage tracker under the SMEVViewMessage parameter.
            Properties meTrackProps = new Properties();
                meTrackProps.put("meTrackClassName", "com.adventnet.sym.server.medc.MEDCTrackerToolsImpl"); //No I18N
            meTrackProps.put("meTrackParamName", "SMEVViewMessage"); //No I18N                        
            meTrackProps.put("isQuickAction", Boolean.FALSE);            
            METrackParamManager.incrementMETrackParams(meTrackProps);
            otherProps.put("IS_VALID_DATA", "true");
            request.setAttribute("eventMessage",otherProps);
            }
            else{
                otherProps.put("IS_VALID_DATA", "false");
            }
        // Both the valid and the invalid path forward to the same "eventMessage" mapping.
        return mapping.findForward("eventMessage");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Exception while readEventMessageFromFile",ex);
        }
        return null;
    }

    /**
     * Walks every value of the map and returns false at the first one FileUploadUtil flags,
     * logging a warning. Null values are skipped, so a map of all nulls, or an empty map, gives
     * true. Every value must be a String, or the cast throws ClassCastException.
     */
    private Boolean checkVulnerableParameters(HashMap parametersHash) {
        Boolean isValid = true;
        Iterator<String> hashIterator = parametersHash.keySet().iterator();
        while (hashIterator.hasNext()) {
            String paramValue = (String) parametersHash.get(hashIterator.next());
            if(paramValue != null && FileUploadUtil.hasVulnerabilityInFileName(paramValue)) { //No I18N
                logger.log(Level.WARNING, "Vulnerable arguments found"); //No I18N
                isValid = false;
                break;
            }
        }
        return isValid;
    }
    
  /**
   * Gathers both gateway ports, their status strings and numeric codes, and the SSL flag into one
   * Properties for getPortDetails. If any call throws, the exception is logged and the keys set
   * before it are still returned.
   */
  private Properties getSettingsProps() {
        String sourceMethod = "RemoteEventViewerAction::getSettingsProps"; //No I18N
        Properties settingsProps = new Properties();
        try {
            int gwSslPort = RemoteEventViewerUtil.getInstance().getGatewaySecurePort();
            int gwNonSslPort = RemoteEventViewerUtil.getInstance().getGatewayNonSecurePort();
            settingsProps.setProperty(GW_SECURE_PORT, String.valueOf(gwSslPort));
            settingsProps.setProperty(GW_NON_SECURE_PORT, String.valueOf(gwNonSslPort));

            // Each status code is stored twice: as display text from getGatewayPortStatusString
            // and as the raw number, which intiateRemoteEventViewer later parses with
            // Integer.valueOf.
            int gwSslPortStatus = RDSUtil.getInstance().getGatewaySecurePortStatus();
            settingsProps.setProperty(GW_SECURE_PORT_STATUS, RDSUtil.getInstance().getGatewayPortStatusString(gwSslPortStatus));
            settingsProps.setProperty(GW_SECURE_PORT_CODE, String.valueOf(gwSslPortStatus));
            int gwNonSslPortStatus = RDSUtil.getInstance().getGatewayNonSecurePortStatus();
            settingsProps.setProperty(GW_NON_SECURE_PORT_STATUS, RDSUtil.getInstance().getGatewayPortStatusString(gwNonSslPortStatus));
            settingsProps.setProperty(GW_NON_SECURE_PORT_CODE, String.valueOf(gwNonSslPortStatus));

            HashMap connDetailsHash = RDSUtil.getInstance().getRCConnectionDetailsHash();
            // USE_SSL is read as an Integer: 1 gives "true", while 0, any other number or a
            // missing entry gives "false".
            Integer useSslInt = (Integer) connDetailsHash.get(USE_SSL_CONN);
            String useSsl = "false";
            if (useSslInt != null && useSslInt == 1) {
                useSsl = "true";
            }
            settingsProps.setProperty(USE_SSL_RESP, useSsl);

        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + " - Exception while getting settings props", ex);
        }
        return settingsProps;

  }


    /**
     * Starts a viewer session for resourceId and always answers with an "eventViewerPropsDetails"
     * XML object, never a forward. After the try block, errorCode decides the LiveConnect
     * bookkeeping. 0 marks the tool connected. 1 (gateway down or demo) changes nothing. Any other
     * code marks it not connected, ends the gateway session and stores the code.
     */
    public ActionForward intiateRemoteEventViewer(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String sourceMethod = "RemoteEventViewerAction::intiateRemoteEventViewer"; //No I18N

        Properties eventViewerProps = new Properties();
        Long resourceId = null;
        String remEventViewerInitiator = null;
        String domainName = null;
        // Stays -1 when an exception comes before the customer is resolved; the SyMException
        // handler then logs the event with -1.
        long customerId = -1L;

        String errorMessage = null;
        String sessionId=null;
        // Left unassigned on purpose: every branch of the try and both catch blocks assign it, and
        // the XP path returns early, so the compiler accepts its read at the final status switch.
        int errorCode;
        try {
            int isUserLoggedIn = 1;
            String password = "NA";
            boolean nsResponse = false;
            int eventViewerStatus = -1;

            boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
            logger.log(Level.INFO, "######################### REMOTE EV INITIATION ############################"); //No I18N

            // An absent or non-numeric resourceId throws NumberFormatException, which the generic
            // catch maps to RESOURCE_NOT_REACHABLE_CODE.
            resourceId = Long.valueOf(request.getParameter("resourceId"));
            // The initiator is the authenticated user's name, not a request parameter.
            remEventViewerInitiator = request.getUserPrincipal().getName();
            // String.valueOf turns an absent parameter into the text "null", so these values are
            // never null. isFirstInit.equals below cannot throw and is true only for the exact
            // text "true".
            String joinedUser = String.valueOf(request.getParameter("joinedUserName"));
            domainName = String.valueOf(request.getParameter("domainName"));
            String isFirstInit = String.valueOf(request.getParameter("isFirstInit"));

            
            customerId = MSPWebClientUtil.getCustomerID(request);

            ComputerDetails computerDetails = new ComputerDetails(resourceId);
            String computerPlatform = computerDetails.getOSName();

            eventViewerProps.put(RESOURCE_ID, String.valueOf(resourceId));
            eventViewerProps.put(EV_INITIATOR, remEventViewerInitiator);
            eventViewerProps.put(JOINED_USERNAME, joinedUser);
            eventViewerProps.put(DOMAIN_NAME, domainName);            
            eventViewerProps.put(COMPUTER_NAME, computerDetails.getComputerName());
            eventViewerProps.put(CUSTOMER_ID, String.valueOf(customerId));
            eventViewerProps.put(IS_USER_LOGGED_IN, String.valueOf(isUserLoggedIn));

            // Port entries are added before the XP check, so the XP response also carries them.
            eventViewerProps = getPortDetails(eventViewerProps, request);

            // On an XP machine the response carries XP_MACHINE=true, and no session, agent
            // request, event record or LiveConnect update is made.
            if(computerPlatform.contains("Windows XP")){
                eventViewerProps.put("XP_MACHINE","true");
                SYMClientUtil.createXMLObject("eventViewerPropsDetails", eventViewerProps, response);
                return null;
            }
            eventViewerProps = createEventViewerSession(eventViewerProps, String.valueOf(resourceId));
            
            logger.log(Level.INFO, sourceMethod + " - Event Viewer Connection Props : " + eventViewerProps); //No I18N
            sessionId=(String)eventViewerProps.get(SESSION_ID);
            // Both codes come from getPortDetails. The gateway counts as started only when both
            // exceed 1: codes 2 and 3 pass, while 2 and 1 do not.
            int gwStatusCode = Integer.valueOf(eventViewerProps.getProperty(GW_STATUS_CODE));
            int wcStatusCode = Integer.valueOf(eventViewerProps.getProperty(WC_STATUS_CODE));
            boolean isGatewayStarted = (gwStatusCode > 1 && wcStatusCode > 1);

            // The request DataObject is built from the completed props, so it includes the session
            // and member IDs added above.
            DataObject nsRequestDO = RemoteEventViewerUtil.getInstance().getRemEventViewerRequestDoForNS(eventViewerProps);
            // The agent is contacted only when the gateway is up and not in demo mode; otherwise
            // nsResponse stays false.
            if (isGatewayStarted && !isDemoMode) {
                nsResponse = initiateRemoteEventViewer(resourceId, nsRequestDO);
                logger.log(Level.INFO, sourceMethod + " - Is Notification Server Enabled : " + nsResponse); //No I18N
            }
            eventViewerProps.setProperty(NS_RESPONSE, String.valueOf(nsResponse));
            // Four outcomes follow. A started gateway with an agent reply succeeds with code 0. A
            // started gateway without a reply gives RESOURCE_NOT_REACHABLE_CODE and leaves
            // eventViewerStatus at -1. A gateway that is not up gives code 1. Demo mode gives code
            // 1 as well.
            if (isGatewayStarted && nsResponse && !isDemoMode) {
                eventViewerStatus = 1;
                errorCode = 0;
                errorMessage = I18N.getMsg("dc.windowslivetools.Connected", new Object[0]);
                logger.log(Level.INFO, "Agent started successfully. Corresponding resource ID is " + resourceId);   //No I18N


                // The initiation counter grows only when the client marks this as its first init,
                // not on reconnects.
                if(isFirstInit.equals("true")) {
                       Properties meTrackProps = new Properties();
                meTrackProps.put("meTrackClassName", "com.adventnet.sym.server.medc.MEDCTrackerToolsImpl"); //No I18N
                       meTrackProps.put("meTrackParamName", "EventViewerInitCount"); //No I18N                        
                       meTrackProps.put("isQuickAction", Boolean.FALSE);            
                       METrackParamManager.incrementMETrackParams(meTrackProps);
                }
                // Records a successful start (event status 1) with "--" as remarks and no
                // password.
                RemoteEventViewerUtil.getInstance().addEventViewerEvents(resourceId, remEventViewerInitiator, null, domainName, "--", 1, customerId );
            } else if (isGatewayStarted && !isDemoMode) { //When gateway is started, but the agent fails to respond properly
                errorCode = ErrorCodeConstants.RESOURCE_NOT_REACHABLE_CODE;
                errorMessage = I18N.getMsg("dc.common.AGENT_NOT_REACHABLE", new Object[0]);
            } else if(!isDemoMode){
                eventViewerStatus = 1;
                errorCode = 1;
                logger.log(Level.WARNING, sourceMethod+" - WebSocket gateway not started!"); //No I18N
            } else {
                eventViewerStatus = 1;
                errorCode = 1;
                logger.log(Level.WARNING, sourceMethod+" - Running in Demo mode!"); //No I18N
            }

            eventViewerProps.put(EV_STATUS, String.valueOf(eventViewerStatus));

            logger.log(Level.INFO, "Initiating Event Viewer method ends here with Event Viewer properties : " + eventViewerProps); //No I18N

        } catch (SyMException ex) {
            errorCode = ex.getErrorCode();
            errorMessage = ex.getMessage() == null ? "" : ex.getMessage();
            logger.log(Level.SEVERE, "Error code : "+errorCode+", Error message : "+errorMessage);

            if (errorMessage != null && !errorMessage.equals("")) {
                eventViewerProps.put(EV_STATUS, String.valueOf(errorCode));
                eventViewerProps.put(EV_REMARKS, errorMessage);
                RemoteEventViewerUtil.getInstance().addEventViewerEvents(resourceId, remEventViewerInitiator, null, domainName, errorMessage, 2, customerId );
                RemoteEventViewerUtil.getInstance().updateEventViewerStatusInfo(eventViewerProps);
            }
        } catch (Exception ex) {
            errorCode = ErrorCodeConstants.RESOURCE_NOT_REACHABLE_CODE;
            errorMessage = I18N.getMsg("dc.common.AGENT_NOT_REACHABLE", new Object[0]);
            logger.log(Level.SEVERE, sourceMethod + " - Exception while initiating Event Viewer", ex);
        }
        // Connected: the LiveConnect status is set to 1 and earlier error codes for this resource
        // are deleted, so no stale failure remains.
        if (errorCode == 0) {
            //Update the LiveConnect status details
           Properties properties = new Properties();
           properties.put("RESOURCE_ID",resourceId);
           properties.put("INITIATED_BY",remEventViewerInitiator);
           properties.put("REMARKS",errorMessage);
           properties.put("STATUS",1);
           properties.put("LAST_ACCESS_TIME",System.currentTimeMillis());
           LiveConnectUtil.getInstance().addOrUpdateLiveConnectToolStatus(properties);// Start Tool .Update the status of tool as connected;
           LiveConnectUtil.getInstance().deleteLiveConnectToolErrorCode(resourceId);//Delete the exisiting error codes for the resource corresponding to this tool

        } else if(errorCode != 1){ 
           Properties properties = new Properties();
           properties.put("RESOURCE_ID",resourceId);
           properties.put("INITIATED_BY",remEventViewerInitiator);
           properties.put("REMARKS",errorMessage);
           properties.put("STATUS",0);
           properties.put("LAST_ACCESS_TIME",System.currentTimeMillis());
           LiveConnectUtil.getInstance().addOrUpdateLiveConnectToolStatus(properties);// Start Tool .Update the status of tool as not connected with appropriate error code;
           logger.log(Level.INFO, sourceMethod+"Agent failed to start. Corresponding resource ID is " + resourceId);   //No I18N
           GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.EVENT_VIEWER, sessionId);
            Properties errorProperties = new Properties();
           errorProperties.put("RESOURCE_ID",resourceId);
           errorProperties.put("ERROR_CODE",errorCode);
           LiveConnectUtil.getInstance().addOrUpdateLiveConnectErrorCode(errorProperties); //Error Code for the connection failure

        }
        
        // The XML response is written on every non-XP path, failures included, with whatever props
        // were gathered.
        SYMClientUtil.createXMLObject("eventViewerPropsDetails", eventViewerProps, response);
        return null;
    }

    /**
     * Sends the EVENT_VIEWER request to the agent, only when NIO is enabled. With NIO off it
     * returns false, which the caller treats as an unresponsive agent. It is synchronized on the
     * instance, so calls on one action object run one at a time.
     */
    private synchronized boolean initiateRemoteEventViewer(Long resourceId, DataObject requestDO) throws SyMException, Exception{
        if(AgentRequestHandler.getInstance().isNIOEnabled()){
            return RemoteResourceUtil.getInstance().executeApplicationNIO(resourceId, "EVENT_VIEWER", requestDO);
        }
        return false;
    }

    

    /**
     * Prepares the Event Viewer page: computer details, the selected tab and tree element, and one
     * attribute per disabled tool, then forwards to "remEventViewer".
     */
    public ActionForward showRemoteEventViewer(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String sourceMethod = "RemoteEventViewerAction::showEventViewer"; //No I18N
        logger.log(Level.INFO, sourceMethod + " - Entered!"); //No I18N

        // A missing or non-numeric resourceID throws NumberFormatException out of this method.
        long resourceId = Long.parseLong(request.getParameter("resourceID"));

        request.setAttribute("computerDetails", ToolsCommonUtil.getComputerDetails(resourceId));
        request.setAttribute("selectedTab", "Tools");
        request.setAttribute("selectedTreeElem", "EventViewer");

        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        // Users with the Common_Write role count as admin when the disabled tools list is fetched.
        Boolean isAdmin = request.isUserInRole("Common_Write");
         JSONArray disableJSONArray = ToolsCommonUtil.getInstance().getDisabledToolsList(customerId,isAdmin);
        for(int itr = 0;itr < disableJSONArray.length();itr++){
            JSONObject jsonObj = (JSONObject)disableJSONArray.get(itr);
             // Each entry becomes a request attribute named by its DISABLED_TOOL value, holding
             // its DISABLED_STATUS.
             request.setAttribute(jsonObj.getString("DISABLED_TOOL"),jsonObj.getString("DISABLED_STATUS"));
        }
        return actionMapping.findForward("remEventViewer");
    }

       
    /**
     * Chooses the gateway port and the web client port, with their status texts and codes, from
     * the SSL setting and whether this request came over HTTPS. Both ports are always one of the
     * two gateway ports. The chosen values are written into eventViewerProps, which is returned.
     */
    public Properties getPortDetails(Properties eventViewerProps, HttpServletRequest request){
         boolean useSsl = false; 
         boolean isHttpsMode = request.isSecure();
         boolean isMsp = false;
         
        
            Properties settingsProps = getSettingsProps();
            String useSslStr = settingsProps.getProperty(USE_SSL_RESP);
            // Boolean.valueOf gives false for a missing or non-"true" value, so a failed settings
            // read means no SSL.
            useSsl = Boolean.valueOf(useSslStr);
            isMsp = CustomerInfoUtil.getInstance().isMSP();
            
            String gatewaySecurePort = settingsProps.getProperty(GW_SECURE_PORT);            
            String gatewayNonSecurePort = settingsProps.getProperty(GW_NON_SECURE_PORT);
            
            String webClientPort;
            String gatewayPort;

            String webClientPortStatus ;
            String gwPortStatus ;

            String wcStatusCode ;
            String gwStatusCode ;

            // SSL on and HTTPS request: both sides use the secure gateway port and share its
            // status and code.
            if (useSsl && isHttpsMode) {
                webClientPort = gatewaySecurePort;
                gatewayPort = gatewaySecurePort;

                gwPortStatus = settingsProps.getProperty(GW_SECURE_PORT_STATUS);
                webClientPortStatus  = gwPortStatus;

                gwStatusCode = settingsProps.getProperty(GW_SECURE_PORT_CODE);
                wcStatusCode = gwStatusCode;

            } else if (!useSsl && !isHttpsMode) {
                webClientPort = gatewayNonSecurePort;
                gatewayPort = gatewayNonSecurePort;

                gwPortStatus = settingsProps.getProperty(GW_NON_SECURE_PORT_STATUS);
                webClientPortStatus  = gwPortStatus;

                gwStatusCode = settingsProps.getProperty(GW_NON_SECURE_PORT_CODE);
                wcStatusCode = gwStatusCode;

            } else if (useSsl) {
                gatewayPort = gatewaySecurePort;
                webClientPort = gatewayNonSecurePort;

                gwPortStatus = settingsProps.getProperty(GW_SECURE_PORT_STATUS);
                webClientPortStatus  = settingsProps.getProperty(GW_NON_SECURE_PORT_STATUS);

                gwStatusCode = settingsProps.getProperty(GW_SECURE_PORT_CODE);
                wcStatusCode = settingsProps.getProperty(GW_NON_SECURE_PORT_CODE);
            } else {
                gatewayPort = gatewayNonSecurePort;
                webClientPort = gatewaySecurePort;

                gwPortStatus = settingsProps.getProperty(GW_NON_SECURE_PORT_STATUS);
                webClientPortStatus  = settingsProps.getProperty(GW_SECURE_PORT_STATUS);
                
                gwStatusCode = settingsProps.getProperty(GW_NON_SECURE_PORT_CODE);
                wcStatusCode = settingsProps.getProperty(GW_SECURE_PORT_CODE);
                
            }

          // A NAT port is added only for MSP setups where either the request is HTTPS or SSL is
          // on. For example, MSP with SSL on over HTTP gets natPort, while a plain HTTP MSP
          // request does not.
          if(isMsp && (isHttpsMode || useSsl)){
                String  natPort = ToolsGatewayUtil.getInstance().getNatToolsGatewayPort();
                eventViewerProps.put(NAT_PORT, natPort);
            }

            eventViewerProps.setProperty(GATEWAY_PORT, gatewayPort);
            eventViewerProps.setProperty(WEBCLIENT_PORT, webClientPort);

            eventViewerProps.setProperty(GW_PORT_STATUS, gwPortStatus);
            eventViewerProps.setProperty(WC_PORT_STATUS, webClientPortStatus);

            eventViewerProps.setProperty(GW_STATUS_CODE, gwStatusCode);
            eventViewerProps.setProperty(WC_STATUS_CODE, wcStatusCode);

            // The SSL flag sent to the client is the gateway setting, not the request scheme.
            eventViewerProps.setProperty(USE_SSL_RESP, String.valueOf(useSsl));
            return eventViewerProps;
          }


        /**
         * Creates a new gateway session ID and two random member IDs, one for the native side and
         * one for the web client, and registers an EVSession under that ID. It then adds the IDs
         * and the session start time to the props and returns them.
         */
        public Properties createEventViewerSession(Properties eventViewerProps, String resourceId) {
          String sessionId = KeyGenerator.generateSessionId(ToolConstants.ToolID.EVENT_VIEWER);
          String nativeMemberId = KeyGenerator.generateRandomID();
          String webClientMemberId = KeyGenerator.generateRandomID();
          EVSession evSession=new EVSession(sessionId);
          // The session must be in the map before the ID goes to the client, because
          // readEventMessageFromFile looks it up by ID and a failed initiation terminates it.
          GatewaySessionManager.getInstance().addToSessionMap(ToolConstants.ToolID.EVENT_VIEWER, evSession);
           eventViewerProps.put(SESSION_ID, sessionId);
           eventViewerProps.put(START_TIME, String.valueOf(evSession.getStartTime()));
           eventViewerProps.put(NATIVE_MEMBER_ID, nativeMemberId);
           eventViewerProps.put(WEBCLIENT_MEMBER_ID, webClientMemberId);
            return eventViewerProps;
        }

         /**
          * Deletes the stored logs of one log type for a resource and writes "true" or "false" as
          * the plain text body. If an exception is thrown, such as from a non-numeric sessionID,
          * the print is skipped and the body is empty.
          */
         public ActionForward deleteEventLog(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {      
        Boolean isDeleted = false;
        try {
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            String resourceID = request.getParameter("resourceID");
            String logsTypeChosen = request.getParameter("logsType");
            String pageNumber = request.getParameter("pageNumber");
            String sessionID = request.getParameter("sessionID");
            String startTime = request.getParameter("startTime");
            HashMap readMessageHash = new HashMap();
            readMessageHash.put("pageIndexID", pageNumber);
            readMessageHash.put("resourceID", resourceID);
            readMessageHash.put("logsType", logsTypeChosen);
            readMessageHash.put("sessionID", sessionID);
            readMessageHash.put("startTime", startTime);
            // pageNumber is checked under the same "pageIndexID" key that readEventMessageFromFile
            // uses, though it plays no part in the deletion.
            Boolean isValidParams = checkVulnerableParameters(readMessageHash);
            if(isValidParams){
                logger.log(Level.INFO,"resource id - {0} - logsTypeChosen - {1}", new Object[]{resourceID, logsTypeChosen });
                // Only resourceID and logsType are null-checked. A null sessionID makes
                // Long.valueOf throw into the catch, so nothing is written.
                if(resourceID != null && logsTypeChosen != null){
                    isDeleted = RemoteEventLogsHandler.getInstance().deleteLogsForResLogType(Long.valueOf(resourceID), Long.valueOf(sessionID), logsTypeChosen, startTime, customerID);
                }
            }
            response.getWriter().print(isDeleted.toString());
        } catch (Exception ex) { 
            logger.log(Level.SEVERE, " Exception while loading RemoteEventLogs",ex);
        }
        return null;
    }
          
        
}
