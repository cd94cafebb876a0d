/*
 * Handles System Manager tool requests for one managed computer. It renders the tool pages, starts
 * or reuses a remote task-manager session through a websocket gateway, and answers remote-share
 * actions. It also saves per-customer export settings and records audit events.
 * initiateTaskManager gathers request data and hands it to establishTaskMgrConnAction, which picks
 * gateway ports, finds or creates a session, asks the agent to connect, turns the outcome into an
 * error code, records success or failure from that code and returns the Properties that are sent
 * back as XML. Usage counters go through incrementToolsInitCount, which both the page display and
 * a successful connection call.
 */
package com.adventnet.sym.webclient.tools.sysmgr;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectToolStatus;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.tools.shares.RemoteSharesSessionsHandler;
import com.adventnet.sym.server.toolsgateway.systemmanager.SMSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.server.websockets.KeyGenerator;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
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
 * Struts DispatchAction: each public method taking the four Struts arguments is a dispatch target,
 * picked by the request parameter named in the action mapping. Methods that write the response
 * body themselves return null so that Struts does not forward anywhere.
 */
public class SystemManagerAction extends DispatchAction {

    /**
     * Static, so every instance and every request thread logs through the same named logger.
     */
    private static Logger smLogger = Logger.getLogger("SystemManagerLogger");

    /**
     * Fills request attributes for the tool page and returns the forward named for the selected
     * tool. A missing or non-numeric resourceID makes Long.parseLong throw, and the exception
     * leaves the method. Only Software and Users bump a usage counter here; the other tools are
     * counted by establishTaskMgrConnAction when a connection succeeds.
     */
    public ActionForward showTaskManager(final ActionMapping actionMapping, final ActionForm actionForm, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        String sourceMethod = "SystemManagerAction::showTaskManager - ";
        smLogger.log(Level.INFO, sourceMethod + "Inside showTaskManager method");
        final long resourceId = Long.parseLong(request.getParameter("resourceID"));
        final String initiatedTool = request.getParameter("toolInitiated");
        request.setAttribute("computerDetails", ToolsCommonUtil.getComputerDetails(resourceId));
        final String scanTime = ToolsCommonUtil.getInvLastScanTime(resourceId);
        request.setAttribute("scantime", scanTime);
        request.setAttribute("selectedTab", "Tools");
        request.setAttribute("selectedTreeElem", initiatedTool);
        boolean isQuickAction = false;
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        // Holding the Common_Write role is what counts as admin when the disabled-tools list is
        // built.
        Boolean isAdmin = request.isUserInRole("Common_Write");
        JSONArray disableJSONArray = ToolsCommonUtil.getInstance().getDisabledToolsList(customerId, isAdmin);
        // Each entry becomes a request attribute named after the tool, with its disabled status as
        // the value, so the page can test each tool by name.
        for (int itr = 0; itr < disableJSONArray.length(); itr++) {
            JSONObject jsonObj = (JSONObject) disableJSONArray.get(itr);
            request.setAttribute(jsonObj.getString("DISABLED_TOOL"), jsonObj.getString("DISABLED_STATUS"));
        }
        
        // The default forward covers a null toolInitiated, Process, Service, Software, Users and
        // any unknown value. For example toolInitiated=Printers gives showPrinters with no
        // counter, while Users keeps showTaskMgr and increments SMUsersCount.
        String fwdPage = "showTaskMgr";
        if ("Groups".equals(initiatedTool)) {
            fwdPage = "showRemoteGroups";
        } else if ("Shares".equals(initiatedTool)) {
            fwdPage = "showShares";
        } else if ("Printers".equals(initiatedTool)) {
            fwdPage = "showPrinters";
        } else if ("DeviceManager".equals(initiatedTool)) {
            fwdPage = "showDeviceMgr";
        } else if ("Software".equals(initiatedTool) || "Users".equals(initiatedTool)) {
            incrementToolsInitCount(initiatedTool, isQuickAction);
        }
        return actionMapping.findForward(fwdPage);
    }

    /**
     * Entry point for starting a task-manager session. It reads the target computer and user from
     * the request and writes the resulting properties as a TASKMGRPROPDETAILS XML object. It
     * returns null so no page forward follows.
     */
    public ActionForward initiateTaskManager(final ActionMapping mapping, final ActionForm actionForm, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        String sourceMethod = "SystemManagerAction::initiateTaskManager - ";
        smLogger.log(Level.INFO, "#################### TASK MANAGER INITIATION #################");
        Long resourceId = Long.parseLong(request.getParameter("resourceId"));
        String computerName = request.getParameter("computerName");
        String domainName = request.getParameter("domainName");
        String loggedOnUser = request.getParameter("loggedOnUserName");
        // The request must be authenticated; without a principal this call throws before any
        // session work starts.
        String userName = request.getUserPrincipal().getName();
        boolean isHttpsMode = request.isSecure();
        Long customerId;
        // If the customer ID cannot be resolved from the request, the exception is logged and
        // customer 1 is used so the connection attempt can still go ahead.
        try{
            customerId = MSPWebClientUtil.getCustomerID(request);
        }
        catch (final Exception ex) {
            smLogger.log(Level.INFO, sourceMethod + "Exception while fetching customer ID", ex);
            customerId = 1L;
        }
        // The X-FORWARDED-FOR header value is used exactly as sent. The socket's remote address is
        // used only when the header is absent.
        String clientIp = request.getHeader("X-FORWARDED-FOR");
        if(clientIp==null) {
           clientIp = request.getRemoteAddr();
        }
        String actionFrom = request.getParameter("actionFrom");
        String initiatedTool = request.getParameter("initiatedTool");
        Properties smProps = establishTaskMgrConnAction(isHttpsMode, clientIp, customerId, resourceId, computerName, userName, loggedOnUser, domainName,actionFrom,initiatedTool);
        smLogger.log(Level.INFO, "################### END OF TASK MANAGER INITIATION ##################");
        SYMClientUtil.createXMLObject("TASKMGRPROPDETAILS", smProps, response);
        return (ActionForward)null;
    }

    /**
     * Builds the property set the browser needs to join a System Manager session, and records the
     * outcome. Inside the try, errorCode ends as 0 (connected), 1 (gateway not started, or demo
     * mode), RESOURCE_NOT_REACHABLE_CODE, or the code carried by a SyMException. Exceptions inside
     * the try are caught and turned into codes, so smProps is returned in every such case.
     * Failures in the recording steps after the try still propagate to the caller.
     */
    private Properties establishTaskMgrConnAction(final boolean isHttpsMode, final String clientIp, final Long customerId, final Long resourceId, final String computerName, final String userName, final String loggedOnUser, final String domainName, final String actionFrom,final String initiatedTool) throws Exception {
        String sourceMethod = "SystemManagerAction::establishTaskMgrConnAction - ";
        final Properties smProps = new Properties();
        boolean useSsl = false;
        String sessionId = null;
        SMSession smSession = null;
        boolean smResponse = false;
        boolean isNewSession = false;
        String errorMessage = null;
        int errorCode;
        boolean isQuickAction = false;
        try {
            final boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
            final Map connDetailsMap = RDSUtil.getInstance().getRCConnectionDetailsHash();

            // USE_SSL is stored as an Integer. A missing value leaves useSsl false, and any
            // non-zero value turns it on.
            final Integer useSslInt = (Integer) connDetailsMap.get("USE_SSL");
            if (useSslInt != null) {
                useSsl = (useSslInt != 0);
            }
            smLogger.log(Level.INFO, sourceMethod + "Customer ID : " + customerId);
            smProps.put("resourceId", resourceId.toString());
            smProps.put("customerId", customerId.toString());
            smProps.put("computerName", computerName);
            
            String gatewayPort;
            String webClientPort;
            final String gatewaySecurePort = String.valueOf(LiveConnectUtil.getInstance().getGatewaySecurePort());
            final String gatewayNonSecurePort = String.valueOf(LiveConnectUtil.getInstance().getGatewayNonSecurePort());
                      
            int gwPortStatus;
            int webClientPortStatus;
            final int gatewaySecurePortStatus = RDSUtil.getInstance().getGatewaySecurePortStatus();
            final int gatewayNonSecurePortStatus = RDSUtil.getInstance().getGatewayNonSecurePortStatus();
            
            // The four branches reduce to two rules: the gateway port follows useSsl and the
            // web-client port follows the request scheme. For example, useSsl=true with a plain
            // http request gives the secure gateway port with the non-secure web-client port, and
            // the port status values follow the same choice.
            if (useSsl == isHttpsMode && useSsl) { // Both https
                gatewayPort = gatewaySecurePort;
                webClientPort = gatewaySecurePort;
                gwPortStatus = gatewaySecurePortStatus;
                webClientPortStatus = gatewaySecurePortStatus;
            }
            else if (useSsl == isHttpsMode && !useSsl) { // Both http
                gatewayPort = gatewayNonSecurePort;
                webClientPort = gatewayNonSecurePort;
                gwPortStatus = gatewayNonSecurePortStatus;
                webClientPortStatus = gatewayNonSecurePortStatus;
            }
            else if (useSsl) {  // gateway - https, webclient - http
                gatewayPort = gatewaySecurePort;
                webClientPort = gatewayNonSecurePort;
                gwPortStatus = gatewaySecurePortStatus;
                webClientPortStatus = gatewayNonSecurePortStatus;
            }
            else { // gateway - http, webclient - https
                gatewayPort = gatewayNonSecurePort;
                webClientPort = gatewaySecurePort;
                gwPortStatus = gatewayNonSecurePortStatus;
                webClientPortStatus = gatewaySecurePortStatus;
            }
            final boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
            // The NAT gateway port is added only for MSP setups where the gateway or the browser
            // connection uses SSL.
            if (isMsp && (isHttpsMode ||useSsl)) {
                final String natPort = ToolsGatewayUtil.getInstance().getNatToolsGatewayPort();
                smProps.put("natPort", natPort);
            }
            smProps.put("gatewayPort", gatewayPort);
            smProps.put("webClientPort", webClientPort);
            smProps.put("gatewayPortStatus", RDSUtil.getInstance().getGatewayPortStatusString(gwPortStatus));
            smProps.put("webClientPortStatus", RDSUtil.getInstance().getGatewayPortStatusString(webClientPortStatus));
            smProps.put("useSsl", String.valueOf(useSsl));
            // The gateway counts as started only when both chosen port statuses are above 1.
            // Status 0 or 1 on either side sends the flow to the "gateway not started" outcome
            // below.
            final boolean isGatewayStarted = gwPortStatus > 1 && webClientPortStatus > 1;
            

            final String serverName = ApiFactoryProvider.getUtilAccessAPI().getServerName();
            smProps.put("serverName", serverName);
            smProps.put("initiatedBy", userName);
            smProps.put("joinedName", loggedOnUser);
            smProps.put("RESOURCE_ID", resourceId);
            smProps.put("clientIp", clientIp);
            smProps.put("isNioGatewayEnabled", "false");
            
            final Map windowsLiveTools = LiveConnectUtil.getInstance().getWindowsLiveToolsHash(resourceId);

            // A cached session ID is reused only if the cache has an entry for this resource and
            // the gateway session map still holds an SMSession under that ID. Otherwise a new
            // session is created below.
            LiveConnectToolStatus toolStatus = LiveConnectUtil.getInstance().getToolStatusFromCache(resourceId);
            if (toolStatus != null) {
                sessionId = toolStatus.getSessionId();
                smLogger.log(Level.INFO, sourceMethod + "Status session ID : " + sessionId);
                smSession = (SMSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.SM, sessionId);
            }

            // New session path. The session is registered in the gateway map and given a fresh
            // native member ID before the agent request object is built from smProps and sent.
            if (sessionId == null || smSession == null) {
                sessionId = KeyGenerator.generateSessionId(ToolConstants.ToolID.SM);
                smSession = new SMSession(sessionId);
                isNewSession = true;
                GatewaySessionManager.getInstance().addToSessionMap(ToolConstants.ToolID.SM, smSession);
                final String nativeMemberId = KeyGenerator.generateRandomID();
                // dateTime is added only when the live-tools data for this resource exists and is
                // not empty. It is taken from that data's LAST_ACCESS_TIME.
                if (windowsLiveTools != null && !windowsLiveTools.isEmpty()) {
                    final Long lastUpdateTime = (Long) windowsLiveTools.get("LAST_ACCESS_TIME");
                    smProps.put("dateTime", SyMUtil.getDate(lastUpdateTime));
                }

                smProps.put("nativeMemberId", nativeMemberId);
                smProps.put("sessionId", sessionId);

                smLogger.log(Level.INFO, sourceMethod + "System Manager Properties : " + smProps);
                final DataObject nsRequestDO = LiveConnectUtil.getInstance().getLiveConnectRequestDoForNS(smProps);
                smLogger.log(Level.FINE, sourceMethod + "Data Object : " + nsRequestDO);
                
                // The agent is contacted only when the gateway is started and demo mode is off. In
                // every other case smResponse stays false.
                if (isGatewayStarted && !isDemoMode) {
                    smResponse = this.initiateTaskMgrConnection(resourceId, nsRequestDO);
                }
                
                // Cache the new session right away so later requests for this resource reuse it.
                toolStatus = new LiveConnectToolStatus();
                toolStatus.setSessionId(sessionId);
                LiveConnectUtil.getInstance().addOrUpdateLiveConnectCache(resourceId, toolStatus);
            }

            // Runs for reused and new sessions alike. A fresh web-client member ID is generated on
            // every call, while sessionId and the session start time come from the shared session.
            if (sessionId != null) {
                final String webClientMemberId = KeyGenerator.generateRandomID();
                smLogger.log(Level.INFO, sourceMethod + "Session ID : {0}, WebClient Member ID : {1}", new Object[] { sessionId, webClientMemberId });
                smProps.put("sessionId", sessionId);
                smProps.put("webClientMemberId", webClientMemberId);
                smProps.put("startTime", String.valueOf(smSession.getStartTime()));
                
                if (toolStatus != null) {
                    long currentTime = System.currentTimeMillis();
                    // DateTime, a separate key from dateTime, is added only when the cached status
                    // was updated within the last 60000 ms. For example, an update 45 s ago is
                    // included and one 90 s ago is left out; an update time of 0 or less is never
                    // used.
                    if (toolStatus.getUpdateTime() > 0 && (currentTime - toolStatus.getUpdateTime()) <= 60000) {
                        smProps.put("DateTime", SyMUtil.getDate(toolStatus.getUpdateTime()));
                    }
                }
                // A reused session is treated as a positive agent response without contacting the
                // agent again.
                if (!isNewSession) {
                    smResponse = true;
                }
            }

            smLogger.log(Level.INFO, "Is Notification Server enabled : " + smResponse);
            // Outcome table. Started gateway with an agent response, outside demo mode, gives code
            // 0. Started gateway without a response gives not-reachable. A gateway that is not
            // started gives code 1 with isSuccess true. Demo mode gives code 1 with isSuccess
            // false.
            if (isGatewayStarted && smResponse && !isDemoMode) {
                errorCode = 0;
                errorMessage = I18N.getMsg("dc.windowslivetools.Connected");
                smProps.put("isSuccess", "true");
                smLogger.log(Level.INFO, "Agent started successfully. Corresponding resource ID is " + resourceId);
            }
            else if (isGatewayStarted && !isDemoMode) {
                errorCode = ErrorCodeConstants.RESOURCE_NOT_REACHABLE_CODE;
                errorMessage = I18N.getMsg("dc.common.AGENT_NOT_REACHABLE");
                smProps.put("isSuccess", "false");
            }
            else if (!isDemoMode) {
                errorCode = 1;
                smProps.put("isSuccess", "true");
                smLogger.log(Level.WARNING, sourceMethod + "WebSocket gateway not started!");
            }
            else {
                errorCode = 1;
                smProps.put("isSuccess", "false");
                smLogger.log(Level.WARNING, sourceMethod + "Running in Demo mode!");
            }
            smLogger.log(Level.FINE, "System Manager properties : " + smProps);
        }  catch (SyMException se) {
            smLogger.log(Level.SEVERE, sourceMethod + "SyMException while starting System Manager agent", se);   
            final int expErrorCode = se.getErrorCode();
            errorMessage = se.getMessage() == null ? "" : se.getMessage();
            smLogger.log(Level.INFO, "Error code : " + expErrorCode);
            if(expErrorCode==ErrorCodeConstants.RESOURCE_NOT_REACHABLE_CODE){
                errorMessage= "dc.common.AGENT_NOT_REACHABLE";
            }
            smProps.put("isSuccess", "false");
            errorCode = expErrorCode;
        } catch (final Exception ex) {
            smLogger.log(Level.SEVERE, sourceMethod + "Exception while starting System Manager agent", ex);
            errorMessage = I18N.getMsg("dc.common.AGENT_NOT_REACHABLE"); 
            errorCode = ErrorCodeConstants.RESOURCE_NOT_REACHABLE_CODE;
            smProps.put("isSuccess", "false");
        }
        
        // Success bookkeeping. Status 1 is stored with the current time, the usage counter for
        // initiatedTool is bumped, any stored error code for the resource is cleared, and a
        // "Successfully Connected" log entry is added.
        if (errorCode == 0) {
            if (actionFrom != null && actionFrom.equalsIgnoreCase("Quick_Action")){
                isQuickAction = true;
            }
            
            final Properties properties = new Properties();
            properties.put("RESOURCE_ID", resourceId);
            properties.put("INITIATED_BY", userName);
            properties.put("REMARKS", errorMessage);
            properties.put("STATUS", 1);
            properties.put("LAST_ACCESS_TIME", System.currentTimeMillis());
            
            incrementToolsInitCount(initiatedTool, isQuickAction);
            LiveConnectUtil.getInstance().addOrUpdateLiveConnectToolStatus(properties);
            LiveConnectUtil.getInstance().deleteLiveConnectToolErrorCode(resourceId);
            LiveConnectUtil.getInstance().addLiveConnectLogEntry(resourceId, userName, computerName, domainName, "Successfully Connected", Integer.valueOf(1), 1, customerId);
        }
        // Error code 1 (gateway not started or demo mode) is not recorded.
        else if(errorCode!=1){
            final Properties properties = new Properties();
            properties.put("RESOURCE_ID", resourceId);
            properties.put("INITIATED_BY", userName);
            properties.put("REMARKS", errorMessage);
            properties.put("STATUS", 0);
            properties.put("LAST_ACCESS_TIME", System.currentTimeMillis());
            LiveConnectUtil.getInstance().addOrUpdateLiveConnectToolStatus(properties);
            smLogger.log(Level.INFO, sourceMethod + "Agent failed to start. Corresponding resource ID is " + resourceId);
            GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.SM, sessionId);
            final Properties errorProperties = new Properties();
            errorProperties.put("RESOURCE_ID", resourceId);
            errorProperties.put("ERROR_CODE", errorCode);
            LiveConnectUtil.getInstance().addOrUpdateLiveConnectErrorCode(errorProperties);
            LiveConnectUtil.getInstance().addLiveConnectLogEntry(resourceId, userName, computerName, domainName, errorMessage, Integer.valueOf(2), 2, customerId);
        }
        
        return smProps;
    }
    
    /**
     * Synchronized on the action instance, so concurrent connection requests through this instance
     * reach the agent one at a time. When NIO is disabled it returns false without contacting the
     * agent, and a started gateway then leads to the not-reachable outcome.
     */
    private synchronized boolean initiateTaskMgrConnection(final Long resourceId, DataObject requestDO) throws Exception {
        if (AgentRequestHandler.getInstance().isNIOEnabled()) {
            return RemoteResourceUtil.getInstance().executeApplicationNIO(resourceId, "LIVECONNECT", requestDO);
        }
        return false;
    }
    
    /**
     * Maps a tool name to its usage-counter parameter and hands the properties to
     * METrackParamManager. A null tool name does nothing. A name that matches no case still sends
     * the class name and quick-action flag, but with no meTrackParamName entry.
     */
    private void incrementToolsInitCount(String initiatedTool,boolean isQuickAction) {
        if(initiatedTool!=null){
            Properties meTrackProps = new Properties();
            switch (initiatedTool){
             case "Software":
                 meTrackProps.put("meTrackParamName", "SMSoftwareCount");
                 break;
                 
             case "Users":
                 meTrackProps.put("meTrackParamName", "SMUsersCount");
                 break;
                 
             case "Groups":
                 meTrackProps.put("meTrackParamName", "SMGroupsCount");
                 break;
                
             case "Printers":
                 meTrackProps.put("meTrackParamName", "SMPrinterCount ");
                 break;
             case "Shares":
                 meTrackProps.put("meTrackParamName", "SMSharesSessionsCount");
                 break;
                 
             // Process and Service share the SystemManagerCount parameter, so a session started
             // from either tab adds to the same counter.
             case "Process" :
                 meTrackProps.put("meTrackParamName", "SystemManagerCount");
                 break;
                 
             case "Service" :
                 meTrackProps.put("meTrackParamName", "SystemManagerCount");
                 break;
                 
            case "DeviceManager":
                 meTrackProps.put("meTrackParamName", "DeviceManagerInitCount");
                 break;
             }
            meTrackProps.put("meTrackClassName", "com.adventnet.sym.server.medc.MEDCTrackerToolsImpl");
            meTrackProps.put("isQuickAction", false);
            METrackParamManager.incrementMETrackParams(meTrackProps);
         }
    }

    /**
     * Handles share-related sub-actions chosen by actionToDo. It writes XML, a boolean or a
     * forward. actionToDo must be present, because the null case is not caught and leaves the
     * method. Bad numeric IDs and I/O errors are logged, and the method returns null.
     */
    public ActionForward actionForRemoteShares(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        String sourceMethod = "SystemManagerAction::actionForRemoteShares - ";
        try {
            final String actionToDo = request.getParameter("actionToDo");
            final String uniqueId = request.getParameter("uniqueID");
            final String resourceId = request.getParameter("resourceID");
            boolean isUpdateSuccess = false;

            // Share details go out as XML, and the method returns at once without printing the
            // boolean below.
            if (actionToDo.equalsIgnoreCase("showShareDetails")) {
                final Properties newProps = RemoteSharesSessionsHandler.getInstance().getShareDetails(new Integer(uniqueId), new Long(resourceId));
                SYMClientUtil.createXMLObject("sharesPropsDetails", newProps, response);
                return null;
            } else if (actionToDo.equalsIgnoreCase("deleteShareDetails")) {
                // Each delete variant takes only the resource ID and prints the handler's boolean
                // result.
                isUpdateSuccess = RemoteSharesSessionsHandler.getInstance().deleteShareDetails(new Long(resourceId));
            } else if (actionToDo.equalsIgnoreCase("deleteSessionDetails")) {
                isUpdateSuccess = RemoteSharesSessionsHandler.getInstance().deleteSessionDetails(new Long(resourceId));
            } else if (actionToDo.equalsIgnoreCase("deleteOpenFilesDetails")) {
                isUpdateSuccess = RemoteSharesSessionsHandler.getInstance().deleteOpenFilesDetails(new Long(resourceId));
            }
            else if (actionToDo.equalsIgnoreCase("viewShareMembers")) {
                final String shareName = request.getParameter("shareName");
                String forwardTo = "remShareMembers";
                try {
                    final List shareMembersList = RemoteSharesSessionsHandler.getInstance().getShareMembersDetails(new Long(resourceId), shareName);
                    final String shareTableName = "RemoteSharesList";
                    final DataObject shareMemDO = RemoteSharesSessionsHandler.getInstance().getShareDataObject(new Integer(uniqueId), new Long(resourceId));
                    // Share path and user limit are set only when the share row is found. The
                    // member list attributes are set either way.
                    if (!shareMemDO.isEmpty()) {
                        final Row row = shareMemDO.getRow(shareTableName);
                        request.setAttribute("shareName", shareName);
                        request.setAttribute("sharePath", row.get("SHARE_PATH"));
                        request.setAttribute("maxAllowed", row.get("MAX_USER_LIMIT"));
                    }
                    request.setAttribute("shareHash", shareMembersList);
                    request.setAttribute("shareHashSize", shareMembersList.size());
                    RemoteSharesSessionsHandler.getInstance().incrementMETrackValues(8888);
                    return mapping.findForward(forwardTo);
                }
                catch (final DataAccessException ex) {
                    smLogger.log(Level.SEVERE, sourceMethod + "Exception while viewing member details", ex);
                }
                catch (final NumberFormatException ex2) {
                    smLogger.log(Level.SEVERE, sourceMethod + "Exception while viewing member details", ex2);
                }
            }
            // Reached by the delete actions, by a failed viewShareMembers and by any unrecognized
            // actionToDo, which prints false.
            response.getWriter().print(isUpdateSuccess);
        }
        catch (final IOException ex3) {
            smLogger.log(Level.SEVERE, sourceMethod + "Exception while performing action for remote shares", ex3);
            return null;
        }
        catch (final NumberFormatException ex4) {
            smLogger.log(Level.SEVERE, sourceMethod + "Exception while performing action for remote shares", ex4);
            return null;
        }
        return null;
    }

    /**
     * Keeps one SystemManagerExportSettings row per customer, matched on CUSTOMER_ID. The row is
     * updated if present and inserted otherwise. Only actionType=updateSettings writes the limit
     * and notify fields, and any other type writes just RECEIVER_MAIL. It prints "true" only after
     * the save; if the save fails, it logs and prints nothing.
     */
    public ActionForward saveExportSettings(final ActionMapping actionMapping, final ActionForm actionForm, final HttpServletRequest request, final HttpServletResponse response) {
        String sourceMethod = "SystemManagerAction::saveExportSettings - ";
        try {
            final String isUpdateSuccess = "true";
            final String actionType = request.getParameter("actionType");
            final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            final Criteria criteria = new Criteria(Column.getColumn("SystemManagerExportSettings", "CUSTOMER_ID"), (Object)customerId, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("SystemManagerExportSettings", criteria);
            final String recipientAddress = request.getParameter("recipientAddress");
            String historyMaxDays = request.getParameter("hisMaxDays");
            String historyMaxSize = request.getParameter("hisMaxSize");
            final String isMaxDaysEnabled = request.getParameter("isMaxDaysEnabled");
            final String isMaxSizeEnabled = request.getParameter("isMaxSizeEnabled");
            final String isMailNotifyEnabled = request.getParameter("isMailNotify");
            Integer isMaxDaysEnabInt = 0;
            Integer isMaxSizeEnabInt = 0;
            Integer isMailNotifyEnabInt = 0;
            // The two enable flags are parsed only when both parameters are present. For example,
            // isMaxDaysEnabled=true with isMaxSizeEnabled absent leaves both at 0.
            if (isMaxDaysEnabled != null && isMaxSizeEnabled != null) {
                isMaxDaysEnabInt = (isMaxDaysEnabled.equals("true") ? 1 : 0);
                isMaxSizeEnabInt = (isMaxSizeEnabled.equals("true") ? 1 : 0);
            }
            // Empty limits default to "1" only when both parameters are present. If either is
            // absent, both are kept exactly as received, nulls included.
            if (historyMaxSize != null && historyMaxDays != null) {
                historyMaxSize = (historyMaxSize.equals("") ? "1" : historyMaxSize);
                historyMaxDays = (historyMaxDays.equals("") ? "1" : historyMaxDays);
            }
            if (isMailNotifyEnabled != null) {
                isMailNotifyEnabInt = (isMailNotifyEnabled.equals("true") ? 1 : 0);
            }
            // An existing row is changed in place and the whole data object is written back with
            // update. A new row takes the add branch instead.
            if (!dataObject.isEmpty()) {
                final Row settingsRow = dataObject.getRow("SystemManagerExportSettings", criteria);
                if (actionType.equals("updateSettings")) {
                    settingsRow.set("MAX_SPACE", (Object)historyMaxSize);
                    settingsRow.set("NUM_OF_DAYS", (Object)historyMaxDays);
                    settingsRow.set("IS_MAX_DAYS_ENABLED", (Object)isMaxDaysEnabInt);
                    settingsRow.set("IS_MAX_SPACE_ENABLED", (Object)isMaxSizeEnabInt);
                    settingsRow.set("IS_NOTIFY_MAIL", (Object)isMailNotifyEnabInt);
                }
                settingsRow.set("RECEIVER_MAIL", (Object)recipientAddress);
                dataObject.updateRow(settingsRow);
                SyMUtil.getPersistence().update(dataObject);
            }
            else {
                // The new row is keyed by the current customer ID so the lookup above finds it on
                // the next save.
                final Row sysMgrHistDetRow = new Row("SystemManagerExportSettings");
                sysMgrHistDetRow.set("CUSTOMER_ID", (Object)customerId);
                if (actionType.equals("updateSettings")) {
                    sysMgrHistDetRow.set("MAX_SPACE", (Object)historyMaxSize);
                    sysMgrHistDetRow.set("NUM_OF_DAYS", (Object)historyMaxDays);
                    sysMgrHistDetRow.set("IS_MAX_DAYS_ENABLED", (Object)isMaxDaysEnabInt);
                    sysMgrHistDetRow.set("IS_MAX_SPACE_ENABLED", (Object)isMaxSizeEnabInt);
                    sysMgrHistDetRow.set("IS_MAX_SPACE_ENABLED", (Object)isMaxSizeEnabInt);
                    sysMgrHistDetRow.set("IS_NOTIFY_MAIL", (Object)isMailNotifyEnabInt);
                }
                sysMgrHistDetRow.set("RECEIVER_MAIL", (Object)recipientAddress);
                dataObject.addRow(sysMgrHistDetRow);
                SyMUtil.getPersistence().add(dataObject);
            }
            response.getWriter().print(isUpdateSuccess);
        }
        catch (final DataAccessException e2) {
            smLogger.log(Level.SEVERE, sourceMethod + "Exception in saveExportSettings", (Throwable)e2);
        }
        catch (final IOException e) {
            smLogger.log(Level.SEVERE, sourceMethod + "Exception in saveExportSettings", e);
        }
        return null;
    }

    public ActionForward eventTracker(final ActionMapping actionMapping, final ActionForm actionForm, final HttpServletRequest request, final HttpServletResponse response) {
        String sourceMethod = "SystemManagerAction::eventTracker - ";
        try {
            final HashMap resMap = new HashMap();
            final String message = request.getParameter("message");
            final Long resourceID = new Long(request.getParameter("resourceID"));
            final String type = request.getParameter("type");
            String remarksArgs;
            if (type.equals("group")) {
                remarksArgs = request.getParameter("group") + "@@@" + request.getParameter("computerName");
            }
            else {
                remarksArgs = request.getParameter("domainName") + "@@@" + request.getParameter("Member") + "@@@" + request.getParameter("computerName") + "@@@" + request.getParameter("group");
            }
            smLogger.log(Level.INFO, sourceMethod + "sdfsdd " + remarksArgs);
            // The domain stored in the event map is looked up from the resource ID. The domainName
            // request parameter only appears inside the remarks string.
            final String domainName = LiveConnectUtil.getInstance().getDomainNameFromResourceID(resourceID);
            resMap.put("resourceID", resourceID);
            resMap.put("computerName", request.getParameter("computerName"));
            resMap.put("domainName", domainName);
            resMap.put("reasonMessage", "--");
            // The event is charged to the customer that owns the resource, not the session's
            // current customer. The logged-in user is recorded as its initiator.
            DCEventLogUtil.getInstance().addEvent(1312, request.getUserPrincipal().getName(), resMap, message, remarksArgs, true, CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID));
        }
        catch (final NumberFormatException e) {
            smLogger.log(Level.SEVERE, sourceMethod + "Exception while tracking events", e);
        }
        catch (final SyMException e2) {
            smLogger.log(Level.SEVERE, sourceMethod + "Exception while tracking events", (Throwable)e2);
        }
        return null;
    }
}
