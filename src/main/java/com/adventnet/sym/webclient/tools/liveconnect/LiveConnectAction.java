/*
 * Struts dispatch action for the remote system-management tools pages. It fills request attributes
 * and forwards to named views, records usage counters and events, runs share, session and
 * open-file actions, and stores per-customer export settings. Its main path is
 * establishConnectionForLiveConnect. That method picks gateway and web-client ports and reuses or
 * creates a gateway session found through the cached tool status. It then asks the agent to
 * connect through initiateLiveConnect and saves the outcome as status, error-code and log records.
 * The static logger and the static singleton field are the only state kept on the class; several
 * handlers write straight to the response and return null.
 */
package com.adventnet.sym.webclient.tools.liveconnect;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.mycomputer.common.EncodeDecodeKey;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.niogateway.core.GatewaySession;
import com.adventnet.sym.server.niogateway.core.GatewaySessionManager;
import com.adventnet.sym.server.niogateway.core.Participant;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.tools.liveconnect.ComputerDetails;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectToolStatus;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.tools.shares.RemoteSharesSessionsHandler;
import com.adventnet.sym.server.toolsgateway.systemmanager.SMSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.tools.rcp.RemoteCommandPromptAction;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.server.websockets.KeyGenerator;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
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

/**
 * Dispatch action whose public methods taking mapping, form, request and response are chosen by
 * Struts from the request's dispatch parameter; the other public methods are plain helpers called
 * from Java code.
 */
public class LiveConnectAction extends DispatchAction {
    /**
     * Set once in the static block to the "SystemManagerLogger" logger and used by every method
     * here.
     */
    private static Logger logger;
    /**
     * Holds the instance handed out by getInstance; the static block starts it as null.
     */
    public static LiveConnectAction liveConnectAction;
    
    public LiveConnectAction() {
    }
    
    /**
     * Creates the instance on the first call, then returns that same object on later calls.
     */
    public static LiveConnectAction getInstance() {
        if (LiveConnectAction.liveConnectAction == null) {
            LiveConnectAction.liveConnectAction = new LiveConnectAction();
        }
        return LiveConnectAction.liveConnectAction;
    }
    
    /**
     * Builds the tools viewer page for one computer. A missing or non-numeric resourceID makes
     * parseLong throw before any attribute is set, and the exception reaches the caller because
     * the method declares Exception.
     */
    public ActionForward showLiveConnect(final ActionMapping actionMapping, final ActionForm actionForm, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        LiveConnectAction.logger.log(Level.INFO, "LiveConnectAction::Inside showLiveConnect Method");
        final long resourceID = Long.parseLong(request.getParameter("resourceID"));
        // Holding the Common_Write role counts as admin when the disabled-tools list is fetched
        // further down.
        final Boolean isAdmin = request.isUserInRole("Common_Write");
        final Long cusID = CustomerInfoUtil.getInstance().getCustomerId();
        final Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        // Puts the map from getComputerDetails (users, domain, name, IP, OS, service pack) under
        // "computerDetails" for the view.
        request.setAttribute("computerDetails", this.getComputerDetails(resourceID));
        try {
            // Reads the scan status rows for this resource. Each row overwrites "scantime", so
            // when several rows match, the last one iterated wins. With no rows the attribute is
            // never set.
            final Criteria criteria = new Criteria(new Column("InvClientScanStatus", "RESOURCE_ID"), (Object)new Long(request.getParameter("resourceID")), QueryConstants.EQUAL);
            final DataObject dobj = DataAccess.get("InvClientScanStatus", criteria);
            final Iterator itr = dobj.getRows("InvClientScanStatus");
            Row row = new Row();
            while (itr.hasNext()) {
                row = (Row)itr.next();
                String scantime = "--";
                final String dateFormat = DCCoreUserHandler.getUserTimeFormat();
                final Locale locale = ApiFactoryProvider.getAuthUtilAccessAPI().getUserLocale();
                final TimeZone timeZone = ApiFactoryProvider.getAuthUtilAccessAPI().getUserTimeZone();
                // Formats LAST_SUCCESSFUL_SCAN with the logged-in user's time format, locale and
                // time zone.
                scantime = Utils.getTime((Long)row.get("LAST_SUCCESSFUL_SCAN"), dateFormat, locale, timeZone);
                request.setAttribute("scantime", (Object)scantime);
            }
        }
        catch (Exception e) {
            // Any failure in the scan-time lookup is only logged, so the page still renders
            // without a scan time.
            LiveConnectAction.logger.info("error at live connection action" + e);
        }
        ModifyMCColumnTrimUtils.getInstance().globalViewTrim("showProcess");
        ModifyMCColumnTrimUtils.getInstance().globalViewTrim("showService");
        final String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
        request.setAttribute("isDemoMode", (Object)isDemoMode);
        // Adds the remote command prompt attributes so the same viewer can show that tool.
        RemoteCommandPromptAction.getInstance().setRCPPropsToRequest(request);
        final String selectedTab = (String)WebclientAPIFactoryProvider.getSessionAPI().getSessionAttribute(request, "selectedTab");
        // The session value can be missing or the literal text "null"; in both cases the tab
        // defaults to "Tools".
        if (selectedTab == null || selectedTab.equalsIgnoreCase("null")) {
            WebclientAPIFactoryProvider.getSessionAPI().addToSession(request, "selectedTab", String.valueOf("Tools"));
        }
        // The hint flag is shown when the per-login parameter is absent or exactly "true". For
        // example, null or "true" sets the attribute, while "false" or any other text leaves it
        // unset.
        final String fmCompMessage = ToolsCommonUtil.getInstance().getToolsTechParamValue(loginID, "SHOW_FM_COMP_MESSAGE");
        if (fmCompMessage == null || fmCompMessage.equals("true")) {
            request.setAttribute("SHOW_FM_COMP_MESSAGE", (Object)"true");
        }
        final String cmdCompMessage = ToolsCommonUtil.getInstance().getToolsTechParamValue(loginID, "SHOW_CMD_COMP_MESSAGE");
        if (cmdCompMessage == null || cmdCompMessage.equals("true")) {
            request.setAttribute("SHOW_CMD_COMP_MESSAGE", (Object)"true");
        }
        // Both ports are stored as strings so the view can use them directly.
        final int webServerPort = ApiFactoryProvider.getUtilAccessAPI().getWebServerPort();
        request.setAttribute("SERVER_PORT", (Object)String.valueOf(webServerPort));
        final int webServerPortSSL = ApiFactoryProvider.getUtilAccessAPI().getSSLPort();
        request.setAttribute("SSL_SERVER_PORT", (Object)String.valueOf(webServerPortSSL));
        // Each JSON entry becomes one request attribute named by DISABLED_TOOL and valued by
        // DISABLED_STATUS. For example, an entry with DISABLED_TOOL "X" and DISABLED_STATUS "true"
        // sets attribute X to "true". An empty array sets nothing.
        final JSONArray disableJSONArray = ToolsCommonUtil.getInstance().getDisabledToolsList(cusID, isAdmin);
        for (int itr = 0; itr < disableJSONArray.length(); ++itr) {
            final JSONObject jsonObj = (JSONObject)disableJSONArray.get(itr);
            request.setAttribute(jsonObj.getString("DISABLED_TOOL"), (Object)jsonObj.getString("DISABLED_STATUS"));
        }
        return actionMapping.findForward("toolsviewer");
    }
    
    /**
     * Builds the tools list page. The trial click counter is bumped before any other work,
     * including on the early Reports return.
     */
    public ActionForward showList(final ActionMapping actionMapping, final ActionForm actionForm, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("Tools", "SystemManagerHomePage");
        // Stores the first customer ID in a cookie for the response before the customer ID is read
        // below.
        MSPWebClientUtil.setFirstCustomerIdInCookie(request, response);
        final Long cusID = CustomerInfoUtil.getInstance().getCustomerId();
        final Boolean isAdmin = request.isUserInRole("Common_Write");
        List allDomainList = null;
        String fwdPage = "showlist";
        final String showExport = request.getParameter("showExport");
        // Any value of showExport, even an empty string, switches the forward to "showHistory" and
        // loads the saved export settings into the request.
        if (showExport != null) {
            fwdPage = "showHistory";
            this.addSystemMgrExportSettings(request, cusID);
        }
        final String selectedTab = request.getParameter("selectedTab");
        // The Reports tab returns early to the history report view and skips all list attributes
        // below. The query-report option is offered to non-MSP setups, or in MSP setups only to
        // users in the admin role.
        if (selectedTab != null && selectedTab.equalsIgnoreCase("Reports")) {
            final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (!isMSP || SYMClientUtil.isUserInAdminRole(request)) {
                request.setAttribute("SHOW_QUERY_REPORT", (Object)"true");
            }
            request.setAttribute("reportCategory", (Object)String.valueOf(4000));
            request.setAttribute("selectedTreeElem", (Object)String.valueOf(4001));
            request.setAttribute("selectedTab", (Object)selectedTab);
            return actionMapping.findForward("sysMgrHistoryReport");
        }
        request.setAttribute("isPMTools", (Object)"false");
        final Long loginId = SYMClientUtil.getLoginId(request);
        // Each of the three mapping lists is replaced by an empty list when null. That way the
        // size attributes read 0 instead of failing, and the view can always iterate.
        allDomainList = DCCoreUserHandler.getUserMappingDomainName(loginId);
        allDomainList = ((allDomainList == null) ? new ArrayList() : allDomainList);
        request.setAttribute("domainList", (Object)allDomainList);
        request.setAttribute("domainListSize", (Object)allDomainList.size());
        List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginId);
        remoteOfficeList = ((remoteOfficeList == null) ? new ArrayList() : remoteOfficeList);
        request.setAttribute("remoteOfficeList", (Object)remoteOfficeList);
        request.setAttribute("remoteOfficeListSize", (Object)remoteOfficeList.size());
        List costomGroupList = DCCoreUserHandler.getUserMappingCG(loginId);
        costomGroupList = ((costomGroupList == null) ? new ArrayList() : costomGroupList);
        request.setAttribute("costomGroupList", (Object)costomGroupList);
        request.setAttribute("customGpListSize", (Object)costomGroupList.size());
        request.setAttribute("isServerRestarted", (Object)String.valueOf(RDSUtil.getInstance().isServerRestarted()));
        final boolean isNioGatewayEnabled = LiveConnectUtil.getInstance().isNioGatewayEnabled();
        request.setAttribute("isNioGatewayEnabled", (Object)String.valueOf(isNioGatewayEnabled));
        // Gateway port settings are only computed and exposed when the NIO gateway is disabled.
        if (!isNioGatewayEnabled) {
            final Properties settingsProp = this.getSettingsProp();
            request.setAttribute("settingsProp", (Object)settingsProp);
        }
        final String nsMessageAlert = DCApiFactoryProvider.getNotificationServiceAPI().getNSMessageAlerts();
        // The notification alert and its port are exposed together, and only when an alert message
        // exists.
        if (nsMessageAlert != null) {
            request.setAttribute("NS_MESSAGE_ALERT", (Object)nsMessageAlert);
            request.setAttribute("NS_PORT_NUMBER", (Object)Integer.toString(DCApiFactoryProvider.getNotificationServiceAPI().getNSPort()));
        }
        boolean isShowFeatureBanner = false;
        // A missing parameter counts as "true". The banner shows only when the NIO gateway is
        // disabled and the value is "true": for example, disabled gateway plus null gives "true",
        // while an enabled gateway always gives "false".
        String featureBannerParamVal = ToolsCommonUtil.getInstance().getToolsTechParamValue(loginId, "SHOW_TOOLS_FEATURE_BANNER");
        if (featureBannerParamVal == null) {
            featureBannerParamVal = "true";
        }
        if (!isNioGatewayEnabled && "true".equals(featureBannerParamVal)) {
            isShowFeatureBanner = true;
        }
        request.setAttribute("showFeatureBanner", (Object)String.valueOf(isShowFeatureBanner));
        // Writes the tab straight to the HTTP session, while showLiveConnect goes through the
        // session API.
        request.getSession().setAttribute("selectedTab", (Object)"Tools");
        request.setAttribute("selectedTreeElem", (Object)"LIVE_TASK_MANAGER");
        ModifyMCColumnTrimUtils.getInstance().globalViewTrim("showLiveToolsList");
        // Same disabled-tools to request-attribute mapping as in showLiveConnect, so each tool's
        // status is available to the list view.
        final JSONArray disableJSONArray = ToolsCommonUtil.getInstance().getDisabledToolsList(cusID, isAdmin);
        for (int itr = 0; itr < disableJSONArray.length(); ++itr) {
            final JSONObject jsonObj = (JSONObject)disableJSONArray.get(itr);
            request.setAttribute(jsonObj.getString("DISABLED_TOOL"), (Object)jsonObj.getString("DISABLED_STATUS"));
        }
        // Forwards to "showlist" unless showExport switched it to "showHistory" above.
        return actionMapping.findForward(fwdPage);
    }
    
    /**
     * Collects gateway ports, their status strings and the SSL flag for the list view. If any
     * lookup throws, the error is logged and the properties set before the failure are returned,
     * so callers may get a partial set.
     */
    private Properties getSettingsProp() {
        final Properties settingsProp = new Properties();
        try {
            final int gwSSLPort = LiveConnectUtil.getInstance().getGatewaySecurePort();
            final int gwNonSSLPort = LiveConnectUtil.getInstance().getGatewayNonSecurePort();
            settingsProp.setProperty("gwSecurePort", String.valueOf(gwSSLPort));
            settingsProp.setProperty("gwNonSecurePort", String.valueOf(gwNonSSLPort));
            final int gwSSLPortStatus = RDSUtil.getInstance().getGatewaySecurePortStatus();
            settingsProp.setProperty("gwSecurePortStatus", RDSUtil.getInstance().getGatewayPortStatusString(gwSSLPortStatus));
            final int gwNonSSLPortStatus = Integer.valueOf(RDSUtil.getInstance().getGatewayNonSecurePortStatus());
            settingsProp.setProperty("gwNonSecurePortStatus", RDSUtil.getInstance().getGatewayPortStatusString(gwNonSSLPortStatus));
            final HashMap connDetailsHash = RDSUtil.getInstance().getRCConnectionDetailsHash();
            // USE_SSL absent gives "false", 0 gives "false", and any other non-null value gives
            // "true".
            final Integer useSSLInt = (Integer)connDetailsHash.get("USE_SSL");
            String useSsl = "false";
            if (useSSLInt != null) {
                if (useSSLInt == 0) {
                    useSsl = "false";
                }
                else {
                    useSsl = "true";
                }
            }
            settingsProp.setProperty("useSsl", useSsl);
        }
        catch (final Exception ex) {
            LiveConnectAction.logger.log(Level.SEVERE, "LiveConnectAction::getSettingsProp -> Exception while getting setting properties", ex);
        }
        return settingsProp;
    }
    
    /**
     * Asks the agent to start the live-connect application over NIO and returns its result. When
     * NIO agent requests are disabled it returns false without contacting anyone. Being
     * synchronized, concurrent calls on the same instance run one at a time.
     */
    public synchronized boolean initiateLiveConnect(final Long resourceID, final DataObject requestDO) throws SyMException, Exception {
        if (AgentRequestHandler.getInstance().isNIOEnabled()) {
            return RemoteResourceUtil.getInstance().executeApplicationNIO(resourceID, "LIVECONNECT", requestDO);
        }
        return false;
    }
    
    /**
     * Sets up a live-connect session for one computer and returns the properties the client needs:
     * ports, SSL flag, session and member IDs, "nioResponse" and "Success". It always returns
     * these properties, even after an exception. Side effects are the gateway session map, the
     * tool-status cache, and the status, error-code and log records written at the end.
     */
    public Properties establishConnectionForLiveConnect(final HttpServletRequest request, final Long resourceID, final String computerName, final String userName, final String loggedOnUser, final String domainName) throws Exception {
        Properties chatProps = new Properties();
        Long customerId = 0L;
        HashMap windowLiveToolHash = new HashMap();
        GatewaySession nioSession = null;
        com.me.devicemanagement.framework.server.websockets.GatewaySession wsSession = null;
        boolean nioresponse = false;
        int errorCode = 0;
        String errorMessage = null;
        String sessionId = null;
        boolean useSsl = false;
        boolean isMSP = false;
        final boolean isHttpsMode = request.isSecure();
        final boolean isNioGatewayEnabled = LiveConnectUtil.getInstance().isNioGatewayEnabled();
        boolean isQuickAction = false;
        try {
            // A missing or non-numeric customer ID in the thread-local makes parsing fail; the
            // catch then falls back to customer 1.
            customerId = Long.parseLong(CustomerInfoThreadLocal.getCustomerId());
        }
        catch (final Exception ex) {
            LiveConnectAction.logger.log(Level.INFO, "[LiveConnectAction::initiateLiveConnectAgent] exception" + ex);
            customerId = 1L;
        }
        try {
            final HashMap connDetailsHash = RDSUtil.getInstance().getRCConnectionDetailsHash();
            // SSL is on only when USE_SSL is present and non-zero.
            final Integer useSSLInt = (Integer)connDetailsHash.get("USE_SSL");
            if (useSSLInt != null) {
                useSsl = (useSSLInt != 0);
            }
            isMSP = CustomerInfoUtil.getInstance().isMSP();
            LiveConnectAction.logger.log(Level.INFO, "Customer Id:{0}", customerId);
            chatProps.put("resourceID", resourceID.toString());
            chatProps.put("customerId", customerId.toString());
            chatProps.put("computerName", computerName);
            String webClientPort = null;
            String gatewayPort = null;
            int gwPortStatus = 0;
            int webClientPortStatus = 0;
            final int nioPortStatus = 0;
            final String gatewaySecurePort = String.valueOf(LiveConnectUtil.getInstance().getGatewaySecurePort());
            final String gatewayNonSecurePort = String.valueOf(LiveConnectUtil.getInstance().getGatewayNonSecurePort());
            final int gatewaySecurePortStatus = RDSUtil.getInstance().getGatewaySecurePortStatus();
            final int gatewayNonSecurePortStatus = RDSUtil.getInstance().getGatewayNonSecurePortStatus();
            // Gateway port follows the SSL setting, web client port follows the request scheme
            if (useSsl == isHttpsMode && useSsl) {
                // SSL on and the request over HTTPS: both ports are the secure gateway port and
                // share its status.
                webClientPort = gatewaySecurePort;
                gatewayPort = gatewaySecurePort;
                gwPortStatus = (webClientPortStatus = gatewaySecurePortStatus);
            }
            else if (useSsl == isHttpsMode && !useSsl) {
                // SSL off and the request over plain HTTP: both ports are the non-secure port and
                // share its status.
                webClientPort = gatewayNonSecurePort;
                gatewayPort = gatewayNonSecurePort;
                gwPortStatus = (webClientPortStatus = gatewayNonSecurePortStatus);
            }
            else if (useSsl) {
                // SSL on but the request over plain HTTP: the gateway uses the secure port while
                // the browser side uses the non-secure port, each with its own status.
                gatewayPort = gatewaySecurePort;
                webClientPort = gatewayNonSecurePort;
                gwPortStatus = gatewaySecurePortStatus;
                webClientPortStatus = gatewayNonSecurePortStatus;
            }
            else {
                // SSL off but the request over HTTPS: the gateway uses the non-secure port and the
                // browser side uses the secure port.
                gatewayPort = gatewayNonSecurePort;
                webClientPort = gatewaySecurePort;
                gwPortStatus = gatewayNonSecurePortStatus;
                webClientPortStatus = gatewaySecurePortStatus;
            }
            // A NAT gateway port is added only in MSP setups when either the request or the
            // gateway uses SSL.
            if (isMSP && (isHttpsMode || useSsl)) {
                final String natPort = ToolsGatewayUtil.getInstance().getNatToolsGatewayPort();
                chatProps.put("natPort", natPort);
            }
            chatProps.setProperty("gatewayPort", gatewayPort);
            chatProps.setProperty("webClientPort", webClientPort);
            chatProps.setProperty("gatewayPortStatus", RDSUtil.getInstance().getGatewayPortStatusString(gwPortStatus));
            chatProps.setProperty("webClientPortStatus", RDSUtil.getInstance().getGatewayPortStatusString(webClientPortStatus));
            chatProps.setProperty("useSsl", String.valueOf(useSsl));
            // The gateway counts as started when both chosen port statuses are above 1. For
            // example, statuses 2 and 3 count as started, while 2 and 1 do not; in the second case
            // the agent is never contacted and the result becomes errorCode 1.
            final boolean isGatewayStarted = (gwPortStatus > 1 && webClientPortStatus > 1) || nioPortStatus > 1;
            final String serverName = ApiFactoryProvider.getUtilAccessAPI().getServerName();
            chatProps.put("serverName", serverName);
            chatProps.put("chatInitiatedBy", userName);
            chatProps.put("chatJoinedName", loggedOnUser);
            // Stored as a Long object, not a String, so Properties.getProperty returns null for
            // this key and readers must use get.
            chatProps.put("RESOURCE_ID", resourceID);
            chatProps.put("isNioGatewayEnabled", String.valueOf(isNioGatewayEnabled));
            // Holds the last access time, which is shown as "DateTime" only when a new session is
            // created.
            windowLiveToolHash = LiveConnectUtil.getInstance().getWindowsLiveToolsHash(resourceID);
            // A cached status holds the session ID of an earlier connection to this resource. That
            // ID is looked up in whichever gateway manager is active to decide whether the session
            // can be reused.
            LiveConnectToolStatus toolStatus = LiveConnectUtil.getInstance().getToolStatusFromCache(resourceID);
            if (toolStatus != null) {
                sessionId = toolStatus.getSessionId();
                LiveConnectAction.logger.log(Level.INFO, " Status Session Id:" + sessionId);
                if (isNioGatewayEnabled) {
                    nioSession = GatewaySessionManager.getInstance().getGatewaySession(sessionId);
                }
                else {
                    wsSession = com.me.devicemanagement.framework.server.websockets.GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.SM, sessionId);
                }
            }
            if (!isNioGatewayEnabled) {
                // Takes the forwarded-for header as sent when present, else the socket's remote
                // address.
                String clientIp = request.getHeader("X-FORWARDED-FOR");
                if (clientIp == null) {
                    clientIp = request.getRemoteAddr();
                }
                chatProps.put("clientIp", clientIp);
                // A new websocket session is built when there is no cached ID or the cached ID no
                // longer maps to a live session. The session is added to the session map before
                // the agent is asked to connect, and the new ID is cached for this resource
                // afterwards.
                if (sessionId == null || wsSession == null) {
                    sessionId = KeyGenerator.generateSessionId(ToolConstants.ToolID.SM);
                    wsSession = new SMSession(sessionId);
                    com.me.devicemanagement.framework.server.websockets.GatewaySessionManager.getInstance().addToSessionMap(ToolConstants.ToolID.SM, wsSession);
                    final String nativeMemberId = KeyGenerator.generateRandomID();
                    if (windowLiveToolHash != null && !windowLiveToolHash.isEmpty()) {
                        final Long lastUpdateTime = (Long)windowLiveToolHash.get("LAST_ACCESS_TIME");
                        chatProps.put("DateTime", SyMUtil.getDate(lastUpdateTime));
                    }
                    chatProps.put("nativeMemberId", nativeMemberId);
                    chatProps.put("sessionId", sessionId);
                    LiveConnectAction.logger.log(Level.INFO, "Chat Properties : {0}", chatProps);
                    final DataObject nsRequestDO = LiveConnectUtil.getInstance().getLiveConnectRequestDoForNS(chatProps);
                    LiveConnectAction.logger.log(Level.FINE, "Data Object : {0}", nsRequestDO);
                    // When the gateway is not started the agent is skipped and nioresponse stays
                    // false at this point.
                    if (isGatewayStarted) {
                        nioresponse = this.initiateLiveConnect(resourceID, nsRequestDO);
                    }
                    toolStatus = new LiveConnectToolStatus();
                    toolStatus.setSessionId(sessionId);
                    LiveConnectUtil.getInstance().addOrUpdateLiveConnectCache(resourceID, toolStatus);
                }
                // Runs both for a reused session and for one just created above. Each browser join
                // gets a fresh member ID, while the agent's native member ID is only made on
                // creation.
                if (sessionId != null && wsSession != null) {
                    final String webClientMemberId = KeyGenerator.generateRandomID();
                    LiveConnectAction.logger.log(Level.INFO, "[LiveConnectAction] : Session ID : {0} -> Member ID : {1}", new Object[] { sessionId, webClientMemberId });
                    chatProps.put("sessionId", sessionId);
                    chatProps.put("webClientMemberId", webClientMemberId);
                    chatProps.put("startTime", String.valueOf(wsSession.getStartTime()));
                    if (toolStatus != null) {
                        final long currentTime = System.currentTimeMillis();
                        // The cached update time is shown only when set and no older than 60000
                        // ms. For example, an update 30 seconds ago is shown; 90 seconds ago, or a
                        // time of 0, is not.
                        if (toolStatus.getUpdateTime() > 0L && currentTime - toolStatus.getUpdateTime() <= 60000L) {
                            chatProps.put("DateTime", SyMUtil.getDate(toolStatus.getUpdateTime()));
                        }
                    }
                    nioresponse = true;
                }
            }
            else {
                // NIO path: same reuse test as the websocket path, but the session comes from the
                // NIO gateway manager. The agent is registered as a participant before the session
                // is added and the agent request is sent.
                if (sessionId == null || nioSession == null) {
                    nioSession = GatewaySessionManager.getInstance().createSession(1);
                    sessionId = nioSession.m_strSessionId;
                    final String nativeMemberId = EncodeDecodeKey.generateRandomID();
                    if (windowLiveToolHash != null && !windowLiveToolHash.isEmpty()) {
                        final Long lastUpdateTime = (Long)windowLiveToolHash.get("LAST_ACCESS_TIME");
                        chatProps.put("DateTime", SyMUtil.getDate(lastUpdateTime));
                    }
                    chatProps.put("nativeMemberId", nativeMemberId);
                    chatProps.put("sessionId", sessionId);
                    LiveConnectAction.logger.log(Level.INFO, "Chat Properties:{0}", chatProps);
                    final DataObject nsrequestDO = LiveConnectUtil.getInstance().getLiveConnectRequestDoForNS(chatProps);
                    LiveConnectAction.logger.log(Level.FINE, "Data Object :{0}", nsrequestDO);
                    final Participant agentParticipant = new Participant();
                    // The agent participant gets type 1 and the native member ID the agent request
                    // carries. It is marked for close with its left time set at creation.
                    agentParticipant.isMarkedForClose = true;
                    agentParticipant.setMemberLeftTime();
                    agentParticipant.setParticipantType(1);
                    agentParticipant.setParticipantID(nativeMemberId);
                    nioSession.addMember(agentParticipant);
                    GatewaySessionManager.getInstance().addSession(nioSession);
                    if (isGatewayStarted) {
                        nioresponse = this.initiateLiveConnect(resourceID, nsrequestDO);
                    }
                    toolStatus = new LiveConnectToolStatus();
                    toolStatus.setSessionId(sessionId);
                    LiveConnectUtil.getInstance().addOrUpdateLiveConnectCache(resourceID, toolStatus);
                }
                // The browser joins as a participant of type 2 with a fresh member ID.
                // updateSession stores the session again with the new member.
                if (sessionId != null && nioSession != null) {
                    final String webClientMemberId = EncodeDecodeKey.generateRandomID();
                    final Participant clientParticipant = new Participant();
                    clientParticipant.isMarkedForClose = true;
                    clientParticipant.setMemberLeftTime();
                    clientParticipant.setParticipantType(2);
                    clientParticipant.setParticipantID(webClientMemberId);
                    nioSession.addMember(clientParticipant);
                    LiveConnectAction.logger.log(Level.INFO, "[LiveConnectAction] : Session ID : {0} -> Member ID : {1} -> Current Member Size : {2} ", new Object[] { sessionId, webClientMemberId, nioSession.getMembers().size() });
                    GatewaySessionManager.getInstance().updateSession(nioSession);
                    chatProps.put("sessionId", sessionId);
                    chatProps.put("webClientMemberId", webClientMemberId);
                    if (toolStatus != null) {
                        final long currentTime = System.currentTimeMillis();
                        if (toolStatus.getUpdateTime() > 0L && currentTime - toolStatus.getUpdateTime() <= 60000L) {
                            chatProps.put("DateTime", SyMUtil.getDate(toolStatus.getUpdateTime()));
                        }
                    }
                    nioresponse = true;
                }
            }
            LiveConnectAction.logger.log(Level.INFO, "Is NotificationServer Enabled : {0}", nioresponse);
            chatProps.put("nioResponse", String.valueOf(nioresponse));
            // Outcome rules. Started with a response gives errorCode 0 and Success "true". Started
            // without a response gives 70001 and Success "false". Gateway not started gives
            // errorCode 1 with Success "true"; errorCode 1 skips both record-writing branches
            // below.
            if (isGatewayStarted && nioresponse) {
                errorCode = 0;
                errorMessage = I18N.getMsg("dc.windowslivetools.Connected", new Object[0]);
                chatProps.put("Success", "true");
                LiveConnectAction.logger.log(Level.INFO, "The Agent is successfully started and the corresponding ResourceId is:{0}....", resourceID);
            }
            else if (isGatewayStarted) {
                errorCode = 70001;
                errorMessage = I18N.getMsg("dc.common.AGENT_NOT_REACHABLE", new Object[0]);
                chatProps.put("Success", "false");
            }
            else {
                errorCode = 1;
                chatProps.put("Success", "true");
                LiveConnectAction.logger.log(Level.WARNING, "System Manager gateway not started!");
            }
            LiveConnectAction.logger.log(Level.FINE, "Chat Properties Details : {0}", chatProps);
        }
        catch (final SyMException exp) {
            LiveConnectAction.logger.log(Level.WARNING, " initiateLiveConnect()-> SYMException while starting remote control service ...", exp);
            final int expErrorCode = exp.getErrorCode();
            errorMessage = exp.getMessage();
            LiveConnectAction.logger.log(Level.INFO, "Error code got : {0}", expErrorCode);
            if (expErrorCode == 1110) {
                errorMessage = I18N.getMsg("dc.tools.rds.Access_is_denied", new Object[0]);
            }
            else if (expErrorCode == 1117) {
                errorMessage = I18N.getMsg("dc.tools.rds.RPC_server_unavailable", new Object[0]);
            }
            else if (expErrorCode == 1118) {
                errorMessage = I18N.getMsg("dc.common.AGENT_NOT_INSTALLED", new Object[0]);
            }
            else if (expErrorCode == 1119) {
                errorMessage = I18N.getMsg("dc.tools.rds.try_reintall_agent", new Object[0]);
            }
            else if (expErrorCode == 1122) {
                errorMessage = I18N.getMsg("dc.tools.rds.agent_version_not_compatible", new Object[0]);
            }
            else if (expErrorCode == 53) {
                errorMessage = I18N.getMsg("dc.tools.rds.nw_path_not_found", new Object[0]);
            }
            else if (expErrorCode == 1722) {
                errorMessage = I18N.getMsg("dc.tools.rds.RPC_server_unavailable", new Object[0]);
            }
            else if (expErrorCode == 9) {
                errorMessage = I18N.getMsg("dc.tools.rds.storage_control_block_addrs_invalid", new Object[0]);
            }
            else if (expErrorCode == 5 || expErrorCode == 1326) {
                errorMessage = I18N.getMsg("dc.tools.rds.Access_is_denied", new Object[0]);
            }
            else if (expErrorCode == 1203) {
                errorMessage = I18N.getMsg("dc.tools.rds.no_nw_provider_accepted", new Object[0]);
            }
            else if (expErrorCode == 70001) {
                errorMessage = "dc.common.AGENT_NOT_REACHABLE";
            }
            chatProps.put("Success", "false");
            errorCode = expErrorCode;
        }
        catch (final Exception ex) {
            LiveConnectAction.logger.log(Level.WARNING, "############# Exception is occurred in initialLiveConnectAgent.Exception   :{0}", ex);
            errorMessage = I18N.getMsg("dc.common.AGENT_NOT_REACHABLE", new Object[0]);
            errorCode = 70001;
            chatProps.put("Success", "false");
        }
        // On success the tool status is saved as 1 with the current time and the usage counter is
        // incremented. Any stored error code for the resource is removed, and a success log entry
        // is written.
        if (errorCode == 0) {
            final String actionFrom = request.getParameter("actionFrom");
            if (actionFrom != null && actionFrom.equalsIgnoreCase("Quick_Action")) {
                isQuickAction = true;
            }
            final Properties properties = new Properties();
            properties.put("RESOURCE_ID", resourceID);
            properties.put("INITIATED_BY", userName);
            properties.put("REMARKS", errorMessage);
            properties.put("STATUS", new Integer(1));
            properties.put("LAST_ACCESS_TIME", System.currentTimeMillis());
            final Properties meTrackProps = new Properties();
            meTrackProps.put("meTrackClassName", "com.adventnet.sym.server.medc.MEDCTrackerToolsImpl");
            meTrackProps.put("meTrackParamName", "SystemManagerCount");
            meTrackProps.put("isQuickAction", false);
            METrackParamManager.incrementMETrackParams(meTrackProps);
            LiveConnectUtil.getInstance().addOrUpdateLiveConnectToolStatus(properties);
            LiveConnectUtil.getInstance().deleteLiveConnectToolErrorCode(resourceID);
            LiveConnectUtil.getInstance().addLiveConnectLogEntry(resourceID, userName, computerName, domainName, "Successfully Connected", 1, 1, customerId);
        }
        else if (errorCode != 1) {
            final Properties properties = new Properties();
            properties.put("RESOURCE_ID", resourceID);
            properties.put("INITIATED_BY", userName);
            properties.put("REMARKS", errorMessage);
            properties.put("STATUS", new Integer(0));
            properties.put("LAST_ACCESS_TIME", System.currentTimeMillis());
            LiveConnectUtil.getInstance().addOrUpdateLiveConnectToolStatus(properties);
            LiveConnectAction.logger.log(Level.INFO, "The Agent  is failed to started and the corresponding ResourceId is : {0}....", resourceID);
            if (isNioGatewayEnabled) {
                GatewaySessionManager.getInstance().removeSession(nioSession);
            }
            else {
                com.me.devicemanagement.framework.server.websockets.GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.SM, sessionId);
            }
            final Properties errorProperties = new Properties();
            errorProperties.put("RESOURCE_ID", resourceID);
            errorProperties.put("ERROR_CODE", new Integer(errorCode));
            LiveConnectUtil.getInstance().addOrUpdateLiveConnectErrorCode(errorProperties);
            LiveConnectUtil.getInstance().addLiveConnectLogEntry(resourceID, userName, computerName, domainName, errorMessage, 2, 2, customerId);
        }
        return chatProps;
    }
    
    /**
     * Copies the fields of a ComputerDetails for this resource into a map under the keys the tools
     * viewer reads.
     */
    public HashMap getComputerDetails(final long resourceID) throws Exception {
        final ComputerDetails computerDetails = new ComputerDetails(resourceID);
        final HashMap hashMap = new HashMap();
        hashMap.put("activeUsers", computerDetails.getLoggedOnUsers());
        hashMap.put("domainName", computerDetails.getDomainName());
        hashMap.put("computerName", computerDetails.getComputerName());
        hashMap.put("ipAddress", computerDetails.getIPAddress());
        hashMap.put("osName", computerDetails.getOSName());
        hashMap.put("servicePack", computerDetails.getServicePack());
        return hashMap;
    }
    
    /**
     * Bumps the usage counter for the given tab and returns null, so no view is forwarded. A null
     * tab does nothing, and failures are only logged.
     */
    public ActionForward toolsMETracker(final ActionMapping actionMapping, final ActionForm actionForm, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        try {
            final String selectedTab = request.getParameter("selectedTab");
            if (selectedTab != null) {
                final Properties meTrackProps = new Properties();
                // Matching is case-sensitive: "software" and "users" are lowercase while "Groups"
                // and "Printers" are capitalised. A tab that matches no case leaves
                // meTrackParamName unset before the increment call.
                switch (selectedTab) {
                    case "software": {
                        meTrackProps.put("meTrackParamName", "SMSoftwareCount");
                        break;
                    }
                    case "users": {
                        meTrackProps.put("meTrackParamName", "SMUsersCount");
                        break;
                    }
                    case "Groups": {
                        meTrackProps.put("meTrackParamName", "SMGroupsCount");
                        break;
                    }
                    case "Printers": {
                        meTrackProps.put("meTrackParamName", "SMPrinterCount ");
                        break;
                    }
                    case "SharesSessions": {
                        meTrackProps.put("meTrackParamName", "SMSharesSessionsCount");
                        break;
                    }
                    case "DeviceManager": {
                        meTrackProps.put("meTrackParamName", "DeviceManagerInitCount");
                        break;
                    }
                }
                meTrackProps.put("meTrackClassName", "com.adventnet.sym.server.medc.MEDCTrackerToolsImpl");
                meTrackProps.put("isQuickAction", false);
                METrackParamManager.incrementMETrackParams(meTrackProps);
            }
        }
        catch (final Exception e) {
            LiveConnectAction.logger.info("Exception at METracking in liveconnect - " + e);
        }
        return null;
    }
    
    /**
     * Writes a tools event log entry for one computer and returns null. A missing type or
     * resourceID throws, and the catch only logs the error, so no event is written.
     */
    public ActionForward eventTracker(final ActionMapping actionMapping, final ActionForm actionForm, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        try {
            String remarksArgs = null;
            final HashMap resMap = new HashMap();
            final String message = request.getParameter("message");
            final Long resourceID = new Long(request.getParameter("resourceID"));
            final String type = request.getParameter("type");
            // Remarks arguments are joined with "@@@". For example, type "group" with group G and
            // computer C gives "G@@@C". Any other type with domain D and member M gives
            // "D@@@M@@@C@@@G".
            if (type.equals("group")) {
                remarksArgs = request.getParameter("group") + "@@@" + request.getParameter("computerName");
            }
            else {
                remarksArgs = request.getParameter("domainName") + "@@@" + request.getParameter("Member") + "@@@" + request.getParameter("computerName") + "@@@" + request.getParameter("group");
            }
            LiveConnectAction.logger.info("sdfsdd " + remarksArgs);
            // The domain recorded comes from the resource ID, not the request's domainName
            // parameter, which only feeds the remarks.
            final String domainName = LiveConnectUtil.getInstance().getDomainNameFromResourceID(resourceID);
            resMap.put("resourceID", resourceID);
            resMap.put("computerName", request.getParameter("computerName"));
            resMap.put("domainName", domainName);
            resMap.put("reasonMessage", "--");
            // The event is filed under the customer that owns the resource, found from the
            // resource ID.
            DCEventLogUtil.getInstance().addEvent(1312, request.getRemoteUser(), resMap, message, remarksArgs, true, CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID));
        }
        catch (Exception e) {
            LiveConnectAction.logger.info("Error on event tracker" + e);
        }
        return null;
    }
    
    /**
     * Runs one share, session or open-file action chosen by actionToDo. "showShareDetails" writes
     * XML and "viewShareMembers" forwards to a view; the other actions print true or false. A
     * missing actionToDo throws inside the try and is only logged, so nothing is written.
     */
    public ActionForward actionForRemoteShares(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            Properties newProps = new Properties();
            final String uniqueID = request.getParameter("uniqueID");
            final String resourceID = request.getParameter("resourceID");
            final String actionToDo = request.getParameter("actionToDo");
            String forwardPage = "editRemoteShares";
            boolean isUpdateSuccess = false;
            LiveConnectAction.logger.log(Level.INFO, "********************************************************************************");
            if (actionToDo.equalsIgnoreCase("showShareDetails")) {
                newProps = RemoteSharesSessionsHandler.getInstance().getShareDetails(new Integer(uniqueID), new Long(resourceID));
                SYMClientUtil.createXMLObject("sharesPropsDetails", newProps, response);
                return null;
            }
            // The three delete actions pass only the resource ID and print the boolean the handler
            // returns. An unknown action prints false.
            if (actionToDo.equalsIgnoreCase("deleteShareDetails")) {
                isUpdateSuccess = RemoteSharesSessionsHandler.getInstance().deleteShareDetails(new Long(resourceID));
            }
            else if (actionToDo.equalsIgnoreCase("deleteSessionDetails")) {
                isUpdateSuccess = RemoteSharesSessionsHandler.getInstance().deleteSessionDetails(new Long(resourceID));
            }
            else if (actionToDo.equalsIgnoreCase("deleteOpenFilesDetails")) {
                isUpdateSuccess = RemoteSharesSessionsHandler.getInstance().deleteOpenFilesDetails(new Long(resourceID));
            }
            else if (actionToDo.equalsIgnoreCase("viewShareMembers")) {
                final String shareName = request.getParameter("shareName");
                final String forwardTo = "remShareMembers";
                try {
                    // A failure while loading members is logged and falls through to print false
                    // instead of forwarding.
                    final List shareMembersList = RemoteSharesSessionsHandler.getInstance().getShareMembersDetails(new Long(resourceID), shareName);
                    final String shareTableName = "RemoteSharesList";
                    final DataObject shareMemDO = RemoteSharesSessionsHandler.getInstance().getShareDataObject(new Integer(uniqueID), new Long(resourceID));
                    Row row = null;
                    // Share name, path and user limit are only set when the share row exists. The
                    // member list and its size are always set.
                    if (!shareMemDO.isEmpty()) {
                        row = shareMemDO.getRow(shareTableName);
                        request.setAttribute("shareName", (Object)shareName);
                        request.setAttribute("sharePath", row.get("SHARE_PATH"));
                        request.setAttribute("maxAllowed", row.get("MAX_USER_LIMIT"));
                    }
                    request.setAttribute("shareHash", (Object)shareMembersList);
                    request.setAttribute("shareHashSize", (Object)shareMembersList.size());
                    RemoteSharesSessionsHandler.getInstance().incrementMETrackValues(8888);
                    return mapping.findForward(forwardTo);
                }
                catch (final Exception ex) {
                    LiveConnectAction.logger.log(Level.SEVERE, " Exception while viewing Member details", ex);
                }
            }
            response.getWriter().print(isUpdateSuccess);
        }
        catch (final Exception ex) {
            LiveConnectAction.logger.log(Level.SEVERE, " Exception while actionForRemoteShares", ex);
        }
        return null;
    }
    
    /**
     * Saves the current customer's export settings and prints "true" once the row is written. Any
     * exception, including a missing actionType, is only logged and nothing is printed.
     */
    public ActionForward saveExportSettings(final ActionMapping actionMapping, final ActionForm actionForm, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        try {
            String isUpdateSuccess = "true";
            final String actionType = request.getParameter("actionType");
            final Long cusID = CustomerInfoUtil.getInstance().getCustomerId();
            final Criteria criteria = new Criteria(Column.getColumn("SystemManagerExportSettings", "CUSTOMER_ID"), (Object)cusID, QueryConstants.EQUAL);
            final DataObject DO = SyMUtil.getPersistence().get("SystemManagerExportSettings", criteria);
            final String recipientAddress = request.getParameter("recipientAddress");
            String historyMaxDays = request.getParameter("hisMaxDays");
            String historyMaxSize = request.getParameter("hisMaxSize");
            final String isMaxDaysEnabled = request.getParameter("isMaxDaysEnabled");
            final String isMaxSizeEnabled = request.getParameter("isMaxSizeEnabled");
            final String isMailNotifyEnabled = request.getParameter("isMailNotify");
            Integer isMaxDaysEnabInt = 0;
            Integer isMaxSizeEnabInt = 0;
            Integer isMailNotifyEnabInt = 0;
            // Both flags must be present for either to be converted. For example, isMaxDaysEnabled
            // "true" with isMaxSizeEnabled missing leaves both at 0.
            if (isMaxDaysEnabled != null && isMaxSizeEnabled != null) {
                isMaxDaysEnabInt = ((isMaxDaysEnabled.equals("true")) ? 1 : 0);
                isMaxSizeEnabInt = ((isMaxSizeEnabled.equals("true")) ? 1 : 0);
            }
            // Only when both limits are present are empty ones replaced by "1". For example,
            // hisMaxSize "" and hisMaxDays "30" become "1" and "30".
            if (historyMaxSize != null && historyMaxDays != null) {
                historyMaxSize = (historyMaxSize.equals("") ? "1" : historyMaxSize);
                historyMaxDays = (historyMaxDays.equals("") ? "1" : historyMaxDays);
            }
            if (isMailNotifyEnabled != null) {
                isMailNotifyEnabInt = (isMailNotifyEnabled.equals("true") ? 1 : 0);
            }
            // An existing row for this customer is updated; otherwise a new row keyed by the
            // customer ID is added. Any actionType other than "updateSettings" changes only the
            // recipient address.
            if (!DO.isEmpty()) {
                final Row settingsRow = DO.getRow("SystemManagerExportSettings", criteria);
                if (actionType.equals("updateSettings")) {
                    settingsRow.set("MAX_SPACE", (Object)historyMaxSize);
                    settingsRow.set("NUM_OF_DAYS", (Object)historyMaxDays);
                    settingsRow.set("IS_MAX_DAYS_ENABLED", (Object)isMaxDaysEnabInt);
                    settingsRow.set("IS_MAX_SPACE_ENABLED", (Object)isMaxSizeEnabInt);
                    settingsRow.set("IS_NOTIFY_MAIL", (Object)isMailNotifyEnabInt);
                }
                settingsRow.set("RECEIVER_MAIL", (Object)recipientAddress);
                DO.updateRow(settingsRow);
                SyMUtil.getPersistence().update(DO);
            }
            else {
                final Row sysMgrHistDetRow = new Row("SystemManagerExportSettings");
                sysMgrHistDetRow.set("CUSTOMER_ID", (Object)cusID);
                if (actionType.equals("updateSettings")) {
                    sysMgrHistDetRow.set("MAX_SPACE", (Object)historyMaxSize);
                    sysMgrHistDetRow.set("NUM_OF_DAYS", (Object)historyMaxDays);
                    sysMgrHistDetRow.set("IS_MAX_DAYS_ENABLED", (Object)isMaxDaysEnabInt);
                    sysMgrHistDetRow.set("IS_MAX_SPACE_ENABLED", (Object)isMaxSizeEnabInt);
                    sysMgrHistDetRow.set("IS_MAX_SPACE_ENABLED", (Object)isMaxSizeEnabInt);
                    sysMgrHistDetRow.set("IS_NOTIFY_MAIL", (Object)isMailNotifyEnabInt);
                }
                sysMgrHistDetRow.set("RECEIVER_MAIL", (Object)recipientAddress);
                DO.addRow(sysMgrHistDetRow);
                SyMUtil.getPersistence().add(DO);
            }
            response.getWriter().print(isUpdateSuccess);
        }
        catch (Exception e) {
            LiveConnectAction.logger.info("Exception in saveExportSettings" + e);
        }
        return null;
    }
    
    /**
     * Loads the customer's saved export settings into request attributes for the history view.
     * With no row the attributes stay unset, and failures are only logged.
     */
    private void addSystemMgrExportSettings(final HttpServletRequest request, final Long cusID) {
        try {
            final Criteria criteria = new Criteria(Column.getColumn("SystemManagerExportSettings", "CUSTOMER_ID"), (Object)cusID, QueryConstants.EQUAL);
            final DataObject DO = SyMUtil.getPersistence().get("SystemManagerExportSettings", criteria);
            if (!DO.isEmpty()) {
                // Reads the first settings row of the customer's DataObject.
                final Row settingsRow = DO.getRow("SystemManagerExportSettings");
                final Integer historyMaxSize = (Integer)settingsRow.get("MAX_SPACE");
                final Integer historyMaxDays = (Integer)settingsRow.get("NUM_OF_DAYS");
                final String mailAddress = (String)settingsRow.get("RECEIVER_MAIL");
                final Integer isMaxDaysEnabInt = (Integer)settingsRow.get("IS_MAX_DAYS_ENABLED");
                final Integer isMaxSizeEnabInt = (Integer)settingsRow.get("IS_MAX_SPACE_ENABLED");
                final Integer isNotifyMailEnabled = (Integer)settingsRow.get("IS_NOTIFY_MAIL");
                request.setAttribute("historyMaxSize", (Object)historyMaxSize);
                request.setAttribute("historyMaxDays", (Object)historyMaxDays);
                request.setAttribute("mailAddress", (Object)mailAddress);
                request.setAttribute("isMaxDaysEnabInt", (Object)isMaxDaysEnabInt);
                request.setAttribute("isMaxSizeEnabInt", (Object)isMaxSizeEnabInt);
                request.setAttribute("isMailNotifyEnabled", (Object)isNotifyMailEnabled);
            }
        }
        catch (Exception ex) {
            LiveConnectAction.logger.info("Exception in addSystemMgrExportSettings" + ex);
        }
    }
    
    static {
        // Runs once when the class loads, so the logger is ready before any handler runs and the
        // singleton starts empty.
        LiveConnectAction.logger = Logger.getLogger("SystemManagerLogger");
        LiveConnectAction.liveConnectAction = null;
    }
}
