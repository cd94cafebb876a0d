/*
 * Handles the remote desktop API calls: starting a remote control session and building its HTML5
 * viewer URL, viewing or disconnecting an existing session, reading and saving remote control
 * settings, and listing session history. Each public entry point reads the APIRequest parameter
 * map and fills a JSONObject or JSONArray that it returns. Failures are not thrown to the caller;
 * constructJsonErrorResponse writes them into that same object as error_code and
 * error_description. A new connection flows through initiateRdsConnection, processConnection,
 * getRdsConnection and processViewer, while view and disconnect share
 * getIsConnAlreadySharedStatus. Settings pass through getJsonFromMap and getMapFromJson, which
 * turn stored integer or string flags into JSON booleans and back.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.admin.RDSSettingsHandler;
import com.adventnet.sym.webclient.tools.RDSConnectionHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * The only instance field is the logger, so all per-call state travels in the JSONObject that the
 * private helpers receive and fill in turn. That lets one shared instance serve every request.
 */
public class RdsApiDataCollector {

    /**
     * Names of the entries read from APIRequest.getParameterList(). A missing entry reaches the
     * code as the text "null" wherever it is read through String.valueOf, so the checks below
     * compare against "null" rather than against a null reference.
     */
    protected class RequestKeys {

        private static final String RESOURCE_ID = "resource_id";
        private static final String SDP_TICKET_ID = "sdp_ticket_id";
        private static final String SHADOW_USER = "shadow_user";
        private static final String USER_ID = "userid";
        private static final String USER_NAME = "username";
        public static final String LOGIN_ID = "loginid";
        private static final String REASON = "reason";
        private static final String IGNORE_RDP = "ignore_rdp";
        private static final String FROM_DATE = "from_date";
        private static final String TO_DATE = "to_date";
        private static final String CONN_ID_FILTER = "connidfilter";
        private static final String DOMAIN_FILTER = "domainfilter";
        private static final String BRANCH_OFFICE_FILTER = "branchofficefilter";
        private static final String CUSTOM_GROUP_FILTER = "customgroupfilter";

    }

    /**
     * Keys that successful responses write. STATUS and SAVE_RESP are overwritten by each settings
     * save in turn, so after a save the response shows only the last block that was saved.
     */
    private class StatusKeys {

        private static final String CONNECTION_URI = "connection_uri";
        private static final String CONNECTION_ID = "connection_id";
        private static final String STATUS = "status";
        private static final String SHARED_USER = "shared_user";
        private static final String CONNECTION_SHARED_STATUS = "connection_shared_status";
        private static final String SAVE_RESP = "save_response";
    }

    /**
     * Error codes that pair one-to-one with the StatusRemarks constants of the same meaning. Both
     * go into the response through constructJsonErrorResponse, which overwrites any code written
     * earlier.
     */
    protected class StatusCodes {

        private static final String SERVER_RESTART = "4001";
        private static final String USER_NOT_AVAILABLE = "4002";
        private static final String OPERATION_FAILED = "4003";
        private static final String SAME_USER = "4004";
        private static final String DISCONNECT_FAILED = "4005";
        private static final String CONNECTION_FAILED = "4006";
        private static final String RDP_RUNNING = "4007";
        public static final String SETTINGS_ACTION_FAILED = "4008";
        public static final String GET_SETTINGS_FAILED = "4009";
        private static final String UPDATE_SETTINGS_FAILED = "4010";
        private static final String PROMPT_SETTINGS_INVALID = "4011";
        private static final String UNAUTHENTICATED_USER = "4012";

    }

    /**
     * The conversion helpers take ordinal() of these constants as their settingsType argument and
     * compare it against ordinal() again. Callers must therefore pass an ordinal taken from this
     * enum, never a literal int.
     */
    protected enum SettingsType {
        GENERAL_SETTINGS, SCREEN_REC_SETTINGS, PROMPT_SETTINGS
    }

    /**
     * Human-readable descriptions written as error_description alongside the matching StatusCodes
     * value.
     */
    protected class StatusRemarks {

        private static final String SERVER_RESTART = "Server needs to be restarted";
        private static final String USER_NOT_AVAILABLE = "User not available";
        private static final String OPERATION_FAILED = "RDS operation initiation failed";
        private static final String SAME_USER = "Same shared user and current user";
        private static final String DICONNECT_FAILED = "Disconnect operation failed";
        private static final String CONNECTION_FAILED = "Connection could not be established";
        private static final String RDS_RUNNING = "RDP already running";
        public static final String SETTINGS_ACTION_FAILED = "Settings action initiation failed";
        public static final String GET_SETTINGS_FAILED = "Unable to fetch settings";
        private static final String UPDATE_SETTINGS_FAILED = "Unable to update settings";
        private static final String PROMPT_SETTINGS_INVALID = "Invalid (or) NULL prompt settings";
        private static final String UNAUTHENTICATED_USER = "User is not authenticated to initiate remote control";

    }

    /**
     * Keys of the screen recording block. The four flag keys are stored as 0/1 integers and
     * exposed in the API as JSON booleans.
     */
    private class ScrRecSettingsKeys {

        private static final String SCR_REC_SETTINGS = "screen_recording_settings";
        private static final String IS_ALWAYS_NOTIFY = "is_always_notify";
        private static final String IS_SCR_REC_ENABLED = "is_screen_rec_enabled";
        private static final String IS_SECURE_DOWNLOAD = "is_auth_video_download";
        private static final String IS_USER_NOTIFY = "is_notify_user_enabled";
    }

    /**
     * GENERAL_SETTINGS is both the response key used by getRdsSettings and the request key that
     * updateRdsSettings reads. SHOW_AGENT_WINDOW and IS_LOG_REASON are stored with 100 meaning
     * true. The other listed flags use 1 and 0.
     */
    protected class GeneralSettingsKeys {

        public static final String GENERAL_SETTINGS = "general_settings";
        private static final String IS_VIEW_ONLY_MODE = "is_view_only_mode";
        private static final String CAPTURE_ALPHA = "capture_alpha_blending";
        private static final String SHOW_AGENT_WINDOW = "show_agent_window";
        private static final String INPUT_LOCK = "lock_keyboard_mouse";
        private static final String DISABLE_REMOTE_WALLPAPER = "disable_remote_wallpaper";
        private static final String IS_PERMANENT_PROMPT = "is_permanent_prompt";
        private static final String USE_SSL = "use_ssl";
        private static final String SHOW_BLANK_SCREEN = "show_blank_screen";
        private static final String IS_SESSION_TIMEOUT = "is_session_timeout";
        private static final String DISABLE_REMOTE_AERO_THEME = "disable_remote_aero_theme";
        private static final String IS_PROMPT_ENABLED = "is_prompt_enabled";
        private static final String IS_LOG_REASON = "is_reason_box_enabled";
        private static final String HIDE_MOUSE_POINTER = "hide_mouse_point_enabled";

    }

    /**
     * Keys of the prompt block. IS_MAC_ENABLED is stored as the string "true" or "false", and the
     * other three flags are stored as 1/0 integers. The conversion also applies inside the nested
     * rc_settings object because the helpers recurse with the same settings type.
     */
    private class PromptSettingsKeys {

        private static final String PROMPT_SETTINGS = "prompt_settings";
        private static final String IS_MAC_ENABLED = "is_mac_enabled";
        private static final String IS_PROMPT_ENABLED = "is_prompt_enabled";
        private static final String IS_PROMPT_PERMANENT = "is_prompt_permanent";
        private static final String IS_ALWAYS_PROMPT = "is_always_prompt";

    }

    /**
     * This block is only produced by getRdsSettings. updateRdsSettings never reads an integration
     * block, so it cannot be changed through this API.
     */
    private class IntegrationSettingsKeys {

        private static final String INTEG_SETTINGS = "integration_settings";
        private static final String IS_SDP_RDS_ENABLED = "is_sdp_rds_enabled";

    }

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RdsApiDataCollector rdsApiDataCollector = null;

    protected Logger rdsApiLogger = Logger.getLogger("RDSAPILogger");

    /**
     * Returns the shared collector, creating it when the field is still null.
     */
    public static RdsApiDataCollector getInstance() {
        if (rdsApiDataCollector == null) {
            rdsApiDataCollector = new RdsApiDataCollector();
        }
        return rdsApiDataCollector;
    }

    /**
     * Checks run in a fixed order, and each failure returns straight away: the caller must hold
     * the Tool_RDS_Write role, otherwise 4012 is returned. The resource must be managed and have
     * an agent, otherwise 1000 to 1002 are returned. The server must report a restart, otherwise
     * 4001 is returned. Only then are the connection inputs gathered into a map for
     * validateRdsService, and the resulting Properties go to processConnection. Any exception,
     * such as a non-numeric userid, ends as 4003.
     */
    public JSONObject initiateRdsConnection(APIRequest apiRequest) {
        String sourceMethod = "RdsApiDataCollector::initiateRdsConnection";
        boolean isServerRestarted = true;
        JSONObject rdsConnectionStatus = new JSONObject();
        try {
            Map parameterList = apiRequest.getParameterList();
            // A missing resource_id becomes the text "null" here, and updateResourceStatus rejects
            // that value with code 1000.
            String resourceId = String.valueOf(parameterList.get(RequestKeys.RESOURCE_ID));
            String.valueOf(parameterList.get("User-Agent"));
            apiRequest.getHttpServletRequest().getHeader("DC-Integ-Param");
            // This cast requires the map to hold loginid as a Long object. Lines further down
            // parse the same entry again from its string form.
            Long loginID = (Long) parameterList.get(RequestKeys.LOGIN_ID);
            Boolean isUserInRDSRole = DMUserHandler.isUserInRole(loginID, "Tool_RDS_Write");
            if (!isUserInRDSRole) {
                rdsApiLogger.log(Level.INFO, sourceMethod + " - LoginId " + loginID + " is unauthenticated to perform RDS Operation");
                constructJsonErrorResponse(rdsConnectionStatus, StatusCodes.UNAUTHENTICATED_USER, StatusRemarks.UNAUTHENTICATED_USER);
                return rdsConnectionStatus;
            }
            // updateResourceStatus writes fields only on failure, so an empty object after the
            // call means the resource passed every check.
            updateResourceStatus(rdsConnectionStatus, resourceId);
            if (rdsConnectionStatus.length() != 0) { // Resource check failed. Hence returning the error message.
                return rdsConnectionStatus;
            }
            // isServerRestarted returning false yields 4001. The initial true value only matters
            // if an exception is thrown before this line.
            isServerRestarted = RDSUtil.getInstance().isServerRestarted();
            if (!isServerRestarted) {
                rdsApiLogger.log(Level.WARNING, sourceMethod + " - Server needs to be restarted");
                constructJsonErrorResponse(rdsConnectionStatus, StatusCodes.SERVER_RESTART, StatusRemarks.SERVER_RESTART);
                return rdsConnectionStatus;
            }
            HttpServletRequest request = apiRequest.getHttpServletRequest();
            boolean isHttpsMode = request.isSecure();
            // The customer comes from the servlet request rather than from the parameter map, so
            // the client cannot choose it through a request parameter.
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            String userName = String.valueOf(parameterList.get(RequestKeys.USER_NAME));
            String sdpTicketId = String.valueOf(parameterList.get(RequestKeys.SDP_TICKET_ID));
            // String.valueOf turns an absent sdp_ticket_id into "null", and that text is replaced
            // by an empty string so it is not passed on as a real value.
            if("null".equals(sdpTicketId)){
                sdpTicketId = "";
            }
            // These two values are always empty on this path, and they are passed only so that
            // every key validateRdsService receives is present.
            String sdpAssetId = "";
            String sdpUserId = ""; 
            // When the settings map is empty the prompt flag stays "0". Otherwise it becomes the
            // toString of the stored IS_PROMPT_ENABLED value, for example "1".
            Map rcSettingsHash = RDSUtil.getInstance().getRCSettingsHash(customerId);
            String isSdpPromptUser = "0";
            if (!rcSettingsHash.isEmpty()) {
                isSdpPromptUser = rcSettingsHash.get("IS_PROMPT_ENABLED").toString();
            }
            // An absent or empty shadow_user falls back to the session name "desktop".
            String shadowUserName = String.valueOf(parameterList.get(RequestKeys.SHADOW_USER));
            if ("null".equals(shadowUserName) || "".equals(shadowUserName)) {
                shadowUserName = "desktop";
            }
            // The technician session ID is taken from the HTTP session. Under the servlet API,
            // getSession() creates a session if none exists.
            String techSessionId = request.getSession().getId().trim();
            // Both IDs are parsed from their text form. A missing entry gives "null", which throws
            // NumberFormatException and ends as 4003 in the catch below.
            Long userId = Long.valueOf(String.valueOf(parameterList.get(RequestKeys.USER_ID)));
            Long loginId = Long.valueOf(String.valueOf(parameterList.get(RequestKeys.LOGIN_ID)));
            String ignoreRdp = String.valueOf(parameterList.get(RequestKeys.IGNORE_RDP));
            // Unlike the other optional parameters, an absent reason stays an empty string and
            // never becomes the text "null".
            String reasonMessage = "";
            Object reasonObj = parameterList.get(RequestKeys.REASON);
            if (reasonObj != null) {
                reasonMessage = String.valueOf(reasonObj);
            }
            Long accountId = RDSConnectionHandler.getInstance().getAccountIdForLoginId(loginId);
            // The map carries every input that validateRdsService needs under fixed names. The
            // isHttpsMode value comes from request.isSecure(), not from the parameter map.
            Map<String, Object> valServiceMap = new HashMap<>();
            valServiceMap.put("resourceId", resourceId);
            valServiceMap.put("sdpTicketId", sdpTicketId);
            valServiceMap.put("sdpAssetId", sdpAssetId);
            valServiceMap.put("sdpUserId", sdpUserId);
            valServiceMap.put("isSdpPromptUser", isSdpPromptUser);
            valServiceMap.put("shadowUserSessionName", shadowUserName);
            valServiceMap.put("techSessionId", techSessionId);
            valServiceMap.put("userId", userId);
            valServiceMap.put("loginId", loginId);
            valServiceMap.put("accountId", accountId);
            valServiceMap.put("ignoreRdp", ignoreRdp);
            valServiceMap.put("reasonMessage", reasonMessage);
            valServiceMap.put("customerId", customerId);
            valServiceMap.put("isHttpsMode", isHttpsMode);
            // processConnection reads only service, shadowUserSessionStatus, rdpError and
            // alreadySharedUser from these properties.
            Properties rdsConnectionProps = RDSConnectionHandler.getInstance().validateRdsService(valServiceMap);
            processConnection(rdsConnectionStatus, request, rdsConnectionProps, accountId, loginId, resourceId, userName);
        } catch (Exception ex) {
            rdsApiLogger.log(Level.SEVERE, sourceMethod + " - Exception while initiating RDS connection", ex);
            constructJsonErrorResponse(rdsConnectionStatus, StatusCodes.OPERATION_FAILED, StatusRemarks.OPERATION_FAILED);
        }
        return rdsConnectionStatus;
    }

    /**
     * When service is "false", the failure is classified by priority: shadowUserSessionStatus "0"
     * gives 4002, then rdpError "true" gives 4007, and anything else gives 4006. Any other service
     * value, including an absent one, takes the success branch. There, a session already shared
     * with the requesting user name gives 4004. Otherwise the shared status is recorded and the
     * connection is fetched.
     */
    private void processConnection(JSONObject rdsConnectionStatus, HttpServletRequest request, Properties rdsConnectionProps, Long accountId, Long loginId, String resourceId, String userName) throws Exception {
        String sourceMethod = "RdsApiDataCollector::processConnection";
        String service = rdsConnectionProps.getProperty("service");
        if ("false".equals(service)) {
            String shadowUserSessionStatus = rdsConnectionProps.getProperty("shadowUserSessionStatus");
            String rdpError = rdsConnectionProps.getProperty("rdpError");
            if ("0".equals(shadowUserSessionStatus)) {
                rdsApiLogger.log(Level.WARNING, sourceMethod + " - User not available");
                constructJsonErrorResponse(rdsConnectionStatus, StatusCodes.USER_NOT_AVAILABLE, StatusRemarks.USER_NOT_AVAILABLE);
            } else if (rdpError != null && "true".equals(rdpError)) {
                rdsApiLogger.log(Level.WARNING, sourceMethod + " - RDP running");
                constructJsonErrorResponse(rdsConnectionStatus, StatusCodes.RDP_RUNNING, StatusRemarks.RDS_RUNNING);
            } else {
                rdsApiLogger.log(Level.WARNING, sourceMethod + " - Connection failed unexpectedly");
                constructJsonErrorResponse(rdsConnectionStatus, StatusCodes.CONNECTION_FAILED, StatusRemarks.CONNECTION_FAILED);
            }
        } else {
            String alreadySharedUser = rdsConnectionProps.getProperty("alreadySharedUser");
            // The flag is true exactly when the handler reported an already-shared user, whatever
            // that user's name is.
            boolean isAlreadyShared = false;
            if (alreadySharedUser != null) {
                isAlreadyShared = true;
            }
            if (alreadySharedUser != null && alreadySharedUser.equals(userName)) {
                constructJsonErrorResponse(rdsConnectionStatus, StatusCodes.SAME_USER, StatusRemarks.SAME_USER);
            } else {
                // The shared status is written before the connection details. A successful
                // response therefore carries connection_shared_status next to connection_uri and
                // connection_id, and a new session shows JSON null there.
                updateConnAlreadySharedStatus(rdsConnectionStatus, alreadySharedUser, isAlreadyShared);
                // Get Connection and process viewer part
                getRdsConnection(rdsConnectionStatus, request, accountId, loginId, resourceId, userName);
            }
        }
    }

    /**
     * Collects the client details and calls getRdsConnection on the handler. isAlreadyConnectTech
     * is always null on this path, and the user name is passed as the email argument. Exceptions
     * are rethrown unchanged so the public entry point turns them into 4003.
     */
    private void getRdsConnection(JSONObject rdsConnectionStatus, HttpServletRequest request, Long accountId, Long loginId, String resourceId, String userName) throws Exception {
        String sourceMethod = "RdsApiDataCollector::getRdsConnection";
        try {
            String protocol = request.getScheme();
            String emailId = userName;
            // The X-FORWARDED-FOR header is preferred when present, so a request that comes
            // through a proxy records the forwarded address. Without the header, the socket's
            // remote address is used.
            String clientIp = request.getHeader("X-FORWARDED-FOR");
            if (clientIp == null) {
                clientIp = request.getRemoteAddr();
            }
            String serverName = request.getServerName();
            String isAlreadyConnectTech = null;
            Properties rdsProps = RDSConnectionHandler.getInstance().getRdsConnection(resourceId, protocol, emailId, clientIp, isAlreadyConnectTech, accountId, loginId);
            rdsApiLogger.log(Level.INFO, sourceMethod + " - Connection details fetched for resource : " + resourceId);
            // processViewer reads loginID back from these properties into the viewer URL, so it
            // must be added before that call.
            rdsProps.put("loginID", loginId.toString());
            processViewer(rdsConnectionStatus, rdsProps, protocol, serverName);
        } catch (Exception ex) {
            throw ex;
        }

    }

    /**
     * Turns the connection properties into the HTML5 viewer URL. The steps are: pick the WebSocket
     * port for the request scheme, rate the ports with getGatewayAndViewerPortStatus, choose the
     * host port, resolve the OS name and choose the viewer page. When connStatus is not "true", no
     * URL or connection ID is written and 4006 is returned instead.
     */
    private void processViewer(JSONObject rdsConnectionStatus, Properties rdsProps, String protocol, String serverName) throws Exception {
        String sourceMethod = "RdsApiDataCollector::processViewer";
        try {
            // viewerType is fixed, so the html5Viewer branch below is always taken whenever
            // connStatus is "true".
            String viewerType = "html5Viewer";
            // The gateway flag is kept as the text "true" or "false" because it is compared as a
            // string below and also copied into the URL.
            String isUsingOldGateway = String.valueOf(RDSUtil.getInstance().isMyComputerGatewayEnabled());
            String isGatewayStarted = rdsProps.getProperty("isRdsGatewayStarted");
            String useTcp = rdsProps.getProperty("useTCP");
            String useSsl = rdsProps.getProperty("useSSL");
            String gatewayPort = rdsProps.getProperty("serverPort");
            String gatewayPortStatus = rdsProps.getProperty("serverPortStatus");
            String osName = rdsProps.getProperty("osName");
            String osPlatform = rdsProps.getProperty("osPlatform");
            String connStatus = rdsProps.getProperty("connStatus");
            String meetingKey = rdsProps.getProperty("meetingKey");
            String clientId = rdsProps.getProperty("clientId");
            String connectionId = rdsProps.getProperty("connectionID");
            String resourceId = String.valueOf(rdsProps.get("resourceID"));
            String computerName = rdsProps.getProperty("computerName");
            String ftpPort = rdsProps.getProperty("ftpPort");
            String ipAddress = rdsProps.getProperty("ipAddress");
            String webServerPort = rdsProps.getProperty("webserverport");
            String email = rdsProps.getProperty("email");
            String viewOnlyMode = rdsProps.getProperty("viewOnlyMode");
            String isHideCursor = rdsProps.getProperty("isHideCursor");
            String isDefBlankScreen = rdsProps.getProperty("isDefaultBlankScreen");
            String isDefBlockInput = rdsProps.getProperty("isDefaultBlockInput");
            String dcLocaleLang = rdsProps.getProperty("dc_locale_lang");
            String dcLocaleCountry = rdsProps.getProperty("dc_locale_country");
            // Lang and country are joined with an underscore, for example "en" and "US" give
            // "en_US". Absent properties produce "null_null".
            String dcLocale = dcLocaleLang + "_" + dcLocaleCountry;
            String lanThreadCount = rdsProps.getProperty("lanNumberOfThreads");
            String wanThreadCount = rdsProps.getProperty("wanNumberOfThreads");
            String compressionEnabled = rdsProps.getProperty("isCompressionEnabled");
            String lanCompression = rdsProps.getProperty("lanCompressionType");
            String wanCompression = rdsProps.getProperty("wanCompressionType");
            String checksumEnabled = rdsProps.getProperty("isChecksumEnabled");
            String lanChunkSize = rdsProps.getProperty("lanTypeChunkSize");
            String wanChunkSize = rdsProps.getProperty("wanTypeChunkSize");
            String wsSecurePort = rdsProps.getProperty("wsSecurePort");
            String wsSecurePortStatus = rdsProps.getProperty("wsSecurePortStatus");
            String wsNonSecurePort = rdsProps.getProperty("wsNonSecurePort");
            String wsNonSecurePortStatus = rdsProps.getProperty("wsNonSecurePortStatus");
            String clientIp = rdsProps.getProperty("clientIp");
            String serverLogLevel = rdsProps.getProperty("sereverLogLevel");
            String isUserHasCallAccess = rdsProps.getProperty("isUserHasCallAccess");
            String isMSP = rdsProps.getProperty("isMSP");
            String loginID = rdsProps.getProperty("loginID");
            String serverHostUrl = "";
            if ("true".equals(isUsingOldGateway)) {
                useTcp = "true"; // While using the Old Gateway, always use TCP connection.
            }
            // An https request uses the secure WebSocket port and its status. Any other scheme
            // uses the non-secure pair.
            String viewerPort;
            String viewerPortStatus;
            if ("https".equals(protocol)) {
                viewerPort = wsSecurePort;
                viewerPortStatus = wsSecurePortStatus;
            } else {
                viewerPort = wsNonSecurePort;
                viewerPortStatus = wsNonSecurePortStatus;
            }
            // Only wsStatusCode is used from the result. The gwStatusCode entry is computed but
            // not read here.
            Properties portProps = getGatewayAndViewerPortStatus(isGatewayStarted, gatewayPort, gatewayPortStatus, viewerPort, viewerPortStatus, isUsingOldGateway);
            int wsPortStatus = Integer.valueOf(portProps.getProperty("wsStatusCode"));
            if ("true".equals(connStatus)) {
                if ("html5Viewer".equals(viewerType)) {
                    if ("https".equals(protocol) && "false".equals(isUsingOldGateway) && wsPortStatus > 1) {
                        serverHostUrl = protocol + "://" + serverName + ":" + wsSecurePort;
                    } else {
                        serverHostUrl = protocol + "://" + serverName + ":" + webServerPort;
                    }
                    // Platform 1, 2 or 3 replaces osName with Windows, Mac or Linux, and other
                    // numbers keep the name from the properties. A non-numeric value throws, and
                    // the public caller reports 4003.
                    int osPlatformVal = Integer.parseInt(osPlatform);
                    if (osPlatformVal == 1) {
                        osName = "Windows";
                    } else if (osPlatformVal == 2) {
                        osName = "Mac";
                    } else if (osPlatformVal == 3) {
                        osName = "Linux";
                    }
                    String viewerJSP = "html5_viewer.jsp";
                    // Mac and Linux agents use html5_viewer_new.jsp. Every other OS name,
                    // including Windows, keeps html5_viewer.jsp.
                    if (osName.toLowerCase().contains("mac") || osName.toLowerCase().contains("linux")) {
                        viewerJSP = "html5_viewer_new.jsp";
                    }
                    String didValue = SyMUtil.getDIDValue();
                    // The query string passes the viewer key, client ID, gateway, port,
                    // compression, chunk and locale settings to the viewer page, plus the
                    // WebSocket port status and the DID value. isChatWithoutPolling is always true
                    // and productName is fixed.
                    String htmlViewerUrl = serverHostUrl + "/jsp/viewer/" + viewerJSP + "?viewerkey=" + meetingKey + "&clientId=" + clientId + "&useTcp=" + useTcp + "&useMyComputerGateway=" + isUsingOldGateway + "&displayname=" + computerName + "&portno=" + gatewayPort + "&FtpPort=" + ftpPort + "&agent_ipaddress=" + ipAddress + "&webServerPort=" + webServerPort + "&enableSSL=" + useSsl + "&email=" + email + "&productName=Desktop Central&gatewayname=" + serverName + "&viewOnlyMode=" + viewOnlyMode + "&hideCursor=" + isHideCursor + "&defBlankScreen=" + isDefBlankScreen + "&defBlockInput=" + isDefBlockInput + "&osName=" + osName + "&lanNumofThreads=" + lanThreadCount + "&wanNumofThreads=" + wanThreadCount + "&compressionEnabled=" + compressionEnabled + "&lanCompressionType=" + lanCompression + "&wanCompressionType=" + wanCompression + "&checksumEnabled=" + checksumEnabled + "&lanChunkSize=" + lanChunkSize + "&wanChunkSize=" + wanChunkSize + "&dc_locale=" + dcLocale + "&gatewaySecurePort=" + wsSecurePort + "&gatewayNonSecurePort=" + wsNonSecurePort + "&clientIp=" + clientIp + "&serverLogLevel=" + serverLogLevel + "&isChatWithoutPolling=true&resourceId=" + resourceId + "&isUserHasCallAccess=" + isUserHasCallAccess + "&wsPortStatus=" + wsPortStatus + "&isMSP=" + isMSP + "&loginID=" + loginID + "&did=" + didValue;
                    // Only the base URI is logged. The query string, with the viewer key and
                    // client details, stays out of the log.
                    rdsApiLogger.log(Level.INFO, sourceMethod + " - HTML5 Viewer URI : " + serverHostUrl + "/jsp/viewer/" + viewerJSP);
                    rdsConnectionStatus.put(StatusKeys.CONNECTION_URI, htmlViewerUrl);
                }
                // connection_id is written whenever connStatus is "true", next to the
                // connection_uri built above.
                rdsConnectionStatus.put(StatusKeys.CONNECTION_ID, connectionId);
            } else {
                rdsApiLogger.log(Level.WARNING, sourceMethod + " - Connection could not be established");
                constructJsonErrorResponse(rdsConnectionStatus, StatusCodes.CONNECTION_FAILED, StatusRemarks.CONNECTION_FAILED);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Rates the gateway and viewer ports on one scale: -1 when the gateway is stopped, 0 when the
     * viewer port reports GATEWAY_NOT_STARTED under the old gateway, 1 when the port is in use, 2
     * when it is blocked and 3 otherwise. Both codes start at 3, so any unrecognized status counts
     * as 3.
     */
    private Properties getGatewayAndViewerPortStatus(String isGatewayStarted, String gatewayPort, String gatewayPortStatus, String viewerPort, String viewerPortStatus, String isUsingOldGateway) {
        Properties portProps = new Properties();
        int wsStatusCode = 3;
        int gwStatusCode = 3;
        // A stopped gateway forces both codes to -1, and neither later branch runs because both
        // need isGatewayStarted to be "true".
        if ("false".equals(isGatewayStarted)) {
            wsStatusCode = -1;
            gwStatusCode = -1;
        } else if ("GW_PORT_IN_USE".equals(gatewayPortStatus)) {
            gwStatusCode = 1;
        } else if ("GW_PORT_BLOCKED".equals(gatewayPortStatus)) {
            gwStatusCode = 2;
        }
        // When the viewer has its own port, its status is rated separately from the gateway's.
        // Example: gateway running, viewer port different, viewer status GW_PORT_BLOCKED gives
        // wsStatusCode 2, while gwStatusCode follows the gateway status.
        if ("true".equals(isGatewayStarted) && !gatewayPort.equals(viewerPort)) {
            if ("GW_PORT_IN_USE".equals(viewerPortStatus)) {
                wsStatusCode = 1;
            } else if ("GW_PORT_BLOCKED".equals(viewerPortStatus)) {
                wsStatusCode = 2;
            } else {
                wsStatusCode = 3;
            }
            // This check runs after the rating above and overrides it with 0, but only when the
            // old gateway is in use.
            if ("GATEWAY_NOT_STARTED".equals(viewerPortStatus) && "true".equals(isUsingOldGateway)) {
                wsStatusCode = 0;
            }
        } else if ("true".equals(isGatewayStarted)) {
            wsStatusCode = gwStatusCode;
        }
        portProps.put("wsStatusCode", String.valueOf(wsStatusCode));
        portProps.put("gwStatusCode", String.valueOf(gwStatusCode));
        return portProps;
    }

    /**
     * Delegates with the action "viewDesktop". The shared-status check then runs before any
     * connection details are fetched, and exceptions end as 4003.
     */
    public JSONObject initiateViewDesktop(APIRequest apiRequest) {
        String sourceMethod = "RdsApiDataCollector::initiateViewDesktop";
        JSONObject rdsViewStatus = new JSONObject();
        apiRequest.getParameterList();
        try {
            getIsConnAlreadySharedStatus(rdsViewStatus, apiRequest, "viewDesktop");
        } catch (Exception ex) {
            rdsApiLogger.log(Level.SEVERE, sourceMethod + " - Exception while initiating view desktop action", ex);
            constructJsonErrorResponse(rdsViewStatus, StatusCodes.OPERATION_FAILED, StatusRemarks.OPERATION_FAILED);
        }
        return rdsViewStatus;
    }

    /**
     * Delegates with the action "disconnect". The same-user check and the shared-status entry are
     * then skipped, and processDisconnect runs directly.
     */
    public JSONObject disconnectRdsConnection(APIRequest apiRequest) {
        String sourceMethod = "RdsApiDataCollector::disconnectRdsConnection";
        JSONObject rdsDisconnectStatus = new JSONObject();
        try {
            getIsConnAlreadySharedStatus(rdsDisconnectStatus, apiRequest, "disconnect");
        } catch (Exception ex) {
            rdsApiLogger.log(Level.SEVERE, sourceMethod + " - Exception while initiating RDS disconnection", ex);
            constructJsonErrorResponse(rdsDisconnectStatus, StatusCodes.OPERATION_FAILED, StatusRemarks.OPERATION_FAILED);
        }
        return rdsDisconnectStatus;
    }

    /**
     * Asks the handler who currently holds the session and who is asking. For actions other than
     * disconnect, a match between currentUser and alreadySharedUser gives 4004. Otherwise the
     * shared status is recorded and, for viewDesktop, the viewer URL is built. A disconnect never
     * checks the user match. An action other than viewDesktop or disconnect records the shared
     * status only.
     */
    private void getIsConnAlreadySharedStatus(JSONObject rdsJsonResp, APIRequest apiRequest, String action) throws Exception {
        String sourceMethod = "RdsApiDataCollector::getIsConnAlreadySharedStatus";
        try {
            HttpServletRequest request = apiRequest.getHttpServletRequest();
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            String techSessionId = request.getSession().getId().trim();
            Map parameterList = apiRequest.getParameterList();
            String resourceId = String.valueOf(parameterList.get(RequestKeys.RESOURCE_ID));
            Long userId = Long.valueOf(String.valueOf(parameterList.get(RequestKeys.USER_ID)));
            String userName = String.valueOf(parameterList.get(RequestKeys.USER_NAME));
            Long loginId = Long.valueOf(String.valueOf(parameterList.get(RequestKeys.LOGIN_ID)));
            // accountId is needed only on the viewDesktop path, where getRdsConnection passes it
            // to the handler.
            Long accountId = RDSConnectionHandler.getInstance().getAccountIdForLoginId(loginId);
            Map<String, Object> sharedStatusMap = new HashMap<>();
            sharedStatusMap.put("customerId", customerId);
            sharedStatusMap.put("resourceId", resourceId);
            sharedStatusMap.put("userName", userName);
            sharedStatusMap.put("userId", userId);
            sharedStatusMap.put("techSessionId", techSessionId);
            Properties connectionProps = RDSConnectionHandler.getInstance().getIsConnAlreadySharedStatus(sharedStatusMap);
            String isAlreadyShared = connectionProps.getProperty("isAlreadyShared");
            String alreadySharedUser = connectionProps.getProperty("alreadySharedUser");
            String currentUser = connectionProps.getProperty("currentUser");
            if (currentUser.equals(alreadySharedUser) && !"disconnect".equals(action)) {
                rdsApiLogger.log(Level.WARNING, sourceMethod + " - Same shared user and current user");
                constructJsonErrorResponse(rdsJsonResp, StatusCodes.SAME_USER, StatusRemarks.SAME_USER);
            } else {
                if (!"disconnect".equals(action)) {
                    // Boolean.parseBoolean treats only "true", in any case, as true. An absent
                    // property becomes false, which writes JSON null for connection_shared_status.
                    updateConnAlreadySharedStatus(rdsJsonResp, alreadySharedUser, Boolean.parseBoolean(isAlreadyShared));
                }
                if ("viewDesktop".equals(action)) {
                    // Calling getConnection method for viewer part
                    getRdsConnection(rdsJsonResp, request, accountId, loginId, resourceId, userName);
                } else if ("disconnect".equals(action)) {
                    processDisconnect(rdsJsonResp, resourceId, userId);
                }
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * A null value is passed as the handler's third argument. Only an operationStatus of exactly
     * "false" is reported as 4005. Any other value, including an absent one, writes the success
     * status.
     */
    private void processDisconnect(JSONObject disconnJson, String resourceIdStr, Long userId) throws Exception {
        String sourceMethod = "RdsApiDataCollector::processDisconnect";
        String msiVersionFailure = null;
        try {
            Properties disconProps = RDSConnectionHandler.getInstance().disConnect(resourceIdStr, userId, msiVersionFailure);
            String operationStatus = disconProps.getProperty("operationStatus");
            if ("false".equals(operationStatus)) {
                rdsApiLogger.log(Level.WARNING, sourceMethod + " - Disconnect operation failed");
                constructJsonErrorResponse(disconnJson, StatusCodes.DISCONNECT_FAILED, StatusRemarks.DICONNECT_FAILED);
            } else {
                rdsApiLogger.log(Level.INFO, " - Disconnect operation initiated");
                disconnJson.put(StatusKeys.STATUS, "Disconnected successfully");
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Writes error 1000 for a missing ID, 1001 for an ID with no ManagedComputer row, and 1002
     * when the agent is not installed or the install is in progress. These codes are written
     * inline rather than taken from StatusCodes. A non-numeric ID throws NumberFormatException
     * outside the try and surfaces as 4003 in initiateRdsConnection. A DataAccessException is only
     * logged and writes nothing, so the caller proceeds.
     */
    private void updateResourceStatus(JSONObject jsonResponse, String resourceId) {
        String sourceMethod = "RdsApiDataCollector::updateResourceStatus";
        if (resourceId == null || resourceId.isEmpty() || "null".equals(resourceId)) { // No I18N
            constructJsonErrorResponse(jsonResponse, "1000", "Resource ID is not provided or null.");
            return;
        }
        Criteria criteria = new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), Long.parseLong(resourceId), QueryConstants.EQUAL);
        try {
            DataObject dataObject = DataAccess.get("ManagedComputer", criteria);
            if (dataObject.isEmpty()) { // Managed Computer entry not available. Hence returning the error message.
                constructJsonErrorResponse(jsonResponse, "1001", "Provided Resource is not managed under DesktopCentral.");
            } else {
                Row row = dataObject.getRow("ManagedComputer");
                Integer installationStatus = (Integer) row.get("INSTALLATION_STATUS");
                // Five installation states block the connection: failure, yet to install, not
                // installed, uninstalled and install in progress. Any other status lets the
                // request continue.
                if (installationStatus == StatusConstants.AGENT_INSTALLATION_FAILURE || installationStatus == StatusConstants.AGENT_YET_TO_INSTALL || installationStatus == StatusConstants.AGENT_NOT_INSTALLED || installationStatus == StatusConstants.AGENT_UNINSTALLED || installationStatus == StatusConstants.AGENT_INSTALL_INPROGRESS) { // agent_not_installed / uninstalled
                    constructJsonErrorResponse(jsonResponse, "1002", "Agent is not installed or uninstalled from resource");
                }
            }
        } catch (DataAccessException dae) {
            rdsApiLogger.log(Level.SEVERE, sourceMethod + " - Exception while checking resource status", dae);
        }
    }

    /**
     * The connection_shared_status key is always written, either as an object holding shared_user
     * or as JSON null. That way clients can tell an unshared session from a missing field.
     */
    private void updateConnAlreadySharedStatus(JSONObject rdsStatus, String alreadySharedUser, boolean isAlreadyShared) throws JSONException {
        String sourceMethod = "RdsApiDataCollector::updateConnAlreadySharedStatus";
        if (isAlreadyShared) {
            rdsApiLogger.log(Level.WARNING, sourceMethod + " - Connection already shared");
            JSONObject connSharedStatus = new JSONObject();
            connSharedStatus.put(StatusKeys.SHARED_USER, alreadySharedUser);
            rdsStatus.put(StatusKeys.CONNECTION_SHARED_STATUS, connSharedStatus);
        } else {
            rdsStatus.put(StatusKeys.CONNECTION_SHARED_STATUS, JSONObject.NULL);
        }
    }

    /**
     * The HTTP method picks the operation: GET reads the settings and POST saves them. Any other
     * method returns an empty object. Failures inside the read or save are reported by those
     * helpers as 4009 or 4010. Only exceptions raised before them, such as an unparseable loginid,
     * become 4008 here.
     */
    public JSONObject processSettingsAction(APIRequest apiRequest) {
        String sourceMethod = "RdsApiDataCollector::processSettingsAction";
        JSONObject rdsSettings = new JSONObject();
        try {
            HttpServletRequest request = apiRequest.getHttpServletRequest();
            Map parameterList = apiRequest.getParameterList();
            Long loginId = Long.valueOf(String.valueOf(parameterList.get(RequestKeys.LOGIN_ID)));
            Long accountId = RDSConnectionHandler.getInstance().getAccountIdForLoginId(loginId);
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            String userName = String.valueOf(parameterList.get(RequestKeys.USER_NAME));
            String method = request.getMethod();
            if ("GET".equals(method)) {
                getRdsSettings(rdsSettings, loginId, customerId);
            } else if ("POST".equals(method)) {
                updateRdsSettings(rdsSettings, parameterList, customerId, accountId, loginId, userName);
            }
        } catch (Exception ex) {
            rdsApiLogger.log(Level.SEVERE, sourceMethod + " - Exception while processing settings action", ex);
            constructJsonErrorResponse(rdsSettings, StatusCodes.SETTINGS_ACTION_FAILED, StatusRemarks.SETTINGS_ACTION_FAILED);
        }
        return rdsSettings;
    }

    /**
     * Builds four blocks in a fixed order: general, screen recording, prompt and integration. An
     * exception stops at the failing block, and the blocks already written stay in the response
     * next to error code 4009.
     */
    protected void getRdsSettings(JSONObject rdsSettings, Long loginId, Long customerId) {
        String sourceMethod = "RdsApiDataCollector::getRdsSettings";
        try {
            Long accountId = RDSConnectionHandler.getInstance().getAccountIdForLoginId(loginId);
            // Get General Settings
            Map<String, Object> genSettingsMap = new HashMap<>();
            // The handler fills the supplied map in place, and getJsonFromMap then turns its
            // stored integer flags into booleans.
            RDSSettingsHandler.getInstance().getGeneralRdsSettings(customerId, accountId, loginId, genSettingsMap);
            JSONObject genSettingsJson = getJsonFromMap(genSettingsMap, SettingsType.GENERAL_SETTINGS.ordinal());
            rdsSettings.put(GeneralSettingsKeys.GENERAL_SETTINGS, genSettingsJson);
            // Get Screen Recording Settings
            Map<String, Object> scrRecSettingsMap = new HashMap<>();
            RDSSettingsHandler.getInstance().getScrRecSettings(customerId, scrRecSettingsMap);
            JSONObject scrRecSettingsJson = getJsonFromMap(scrRecSettingsMap, SettingsType.SCREEN_REC_SETTINGS.ordinal());
            rdsSettings.put(ScrRecSettingsKeys.SCR_REC_SETTINGS, scrRecSettingsJson);
            // Get Prompt Settings
            Map<String, Object> promptSettingsMap = new HashMap<>();
            RDSSettingsHandler.getInstance().getPromptSettings(customerId, promptSettingsMap);
            JSONObject promptSettingsJson = getJsonFromMap(promptSettingsMap, SettingsType.PROMPT_SETTINGS.ordinal());
            rdsSettings.put(PromptSettingsKeys.PROMPT_SETTINGS, promptSettingsJson);
            // Get Integration Settings
            boolean isSdpRdsEnabled = RDSSettingsHandler.getInstance().isSdpRdsEnabled();
            JSONObject integSettingsJson = new JSONObject();
            integSettingsJson.put(IntegrationSettingsKeys.IS_SDP_RDS_ENABLED, isSdpRdsEnabled);
            rdsSettings.put(IntegrationSettingsKeys.INTEG_SETTINGS, integSettingsJson);
        } catch (Exception ex) {
            rdsApiLogger.log(Level.SEVERE, sourceMethod + " - Exception while getting rds settings", ex);
            constructJsonErrorResponse(rdsSettings, StatusCodes.GET_SETTINGS_FAILED, StatusRemarks.GET_SETTINGS_FAILED);
        }
    }

    /**
     * Each block is optional and is saved only when present, in the order general, screen
     * recording, prompt. The parameter map must already hold each block as a parsed JSONObject for
     * the cast to succeed. An exception skips the blocks not yet saved and adds 4010. Blocks saved
     * earlier keep their status entries.
     */
    private void updateRdsSettings(JSONObject rdsSettings, Map parameterList, Long customerId, Long accountId, Long loginId, String userName) {
        String sourceMethod = "RdsApiDataCollector::updateRdsSettings";
        try {
            Object genSettingsObj = parameterList.get(GeneralSettingsKeys.GENERAL_SETTINGS);
            Object recSettingsObj = parameterList.get(ScrRecSettingsKeys.SCR_REC_SETTINGS);
            Object promptSettingsObj = parameterList.get(PromptSettingsKeys.PROMPT_SETTINGS);
            if (genSettingsObj != null) {
                JSONObject genSettings = (JSONObject) genSettingsObj;
                saveGeneralRdsSettings(rdsSettings, genSettings, customerId, accountId, loginId, userName);
            }
            if (recSettingsObj != null) {
                JSONObject recSettings = (JSONObject) recSettingsObj;
                saveScreenRecordingSettings(rdsSettings, recSettings, customerId, userName);
            }
            if (promptSettingsObj != null) {
                JSONObject promptSettings = (JSONObject) promptSettingsObj;
                savePromptSettings(rdsSettings, promptSettings, customerId, userName);
            }
        } catch (Exception ex) {
            rdsApiLogger.log(Level.SEVERE, sourceMethod + " - Exception while updating RDS settings", ex);
            constructJsonErrorResponse(rdsSettings, StatusCodes.UPDATE_SETTINGS_FAILED, StatusRemarks.UPDATE_SETTINGS_FAILED);
        }
    }

    /**
     * Converts the JSON flags back to stored integers before saving. When the edition type is
     * anything but -1, the compression type, color quality and branch office fields are
     * overwritten with fixed values, whatever the request sent. The handler's return text is
     * echoed as save_response.
     */
    private void saveGeneralRdsSettings(JSONObject updateStatus, JSONObject genSettings, Long customerId, Long accountId, Long loginId, String userName) throws JSONException, Exception {
        Map<String, Object> genSettingsMap = getMapFromJson(genSettings, SettingsType.GENERAL_SETTINGS.ordinal());
        int editionType = ToolsCommonUtil.getInstance().getRemoteAccessEditionType(loginId);
        if (editionType != -1) {
            genSettingsMap.put("compression_type", -1);
            genSettingsMap.put("color_quality", -1);
            genSettingsMap.put("branch_office_id", -1L);
            genSettingsMap.put("branch_office_name", "");
        }
        String returnMessage = RDSSettingsHandler.getInstance().saveRdsGeneralSettings(genSettingsMap, customerId, accountId, loginId, userName);
        updateStatus.put(StatusKeys.STATUS, "General settings save action performed sucessfully");
        updateStatus.put(StatusKeys.SAVE_RESP, returnMessage);
    }

    private void saveScreenRecordingSettings(JSONObject updateStatus, JSONObject recSettings, Long customerId, String userName) throws JSONException, Exception {
        // Converts the four recording flags from booleans to 1 or 0 before the handler saves the
        // map.
        Map<String, Object> recSettingsMap = getMapFromJson(recSettings, SettingsType.SCREEN_REC_SETTINGS.ordinal());
        String returnMessage = RDSSettingsHandler.getInstance().saveScreenRecordingSettings(recSettingsMap, customerId, userName);
        updateStatus.put(StatusKeys.STATUS, "Screen recording settings save action performed successfully");
        updateStatus.put(StatusKeys.SAVE_RESP, returnMessage);
    }

    private void savePromptSettings(JSONObject updateStatus, JSONObject promptSettings, Long customerId, String userName) throws JSONException, Exception {
        Map<String, Object> promptSettingsMap = getMapFromJson(promptSettings, SettingsType.PROMPT_SETTINGS.ordinal());
        // The nested rc_settings object arrives here as a Map, because getMapFromJson recurses
        // with the prompt settings type, so its flags are already converted. When it is absent,
        // nothing is saved and 4011 is returned.
        Map<String, Object> rcSettingsMap = (Map<String, Object>) promptSettingsMap.get("rc_settings");
        if (rcSettingsMap != null) {
            String returnMessage = RDSSettingsHandler.getInstance().savePromptSettings(rcSettingsMap, customerId, userName);
            updateStatus.put(StatusKeys.STATUS, "Prompt settings save action performed successfully");
            updateStatus.put(StatusKeys.SAVE_RESP, returnMessage);
        } else {
            constructJsonErrorResponse(updateStatus, StatusCodes.PROMPT_SETTINGS_INVALID, StatusRemarks.PROMPT_SETTINGS_INVALID);
        }
    }

    /**
     * Writing a second error overwrites both keys, so a response carries at most one error code. A
     * JSONException is only logged, and the object is returned as it is.
     */
    protected void constructJsonErrorResponse(JSONObject jsonResponse, String errorCode, String errorDesc) {
        String sourceMethod = "RdsApiDataCollector::constructJsonErrorResponse";
        try {
            jsonResponse.put("error_code", errorCode);
            jsonResponse.put("error_description", errorDesc);
        } catch (JSONException je) {
            rdsApiLogger.log(Level.SEVERE, sourceMethod + " - Exception while constructing JSON response", je);
        }
    }

    /**
     * Copies a settings map into JSON, recursing into nested maps with the same settings type and
     * turning null into JSONObject.NULL. Listed flags become booleans. Examples for general
     * settings: is_view_only_mode 1 gives true and 0 gives false, while another value such as 2
     * stays 2. show_agent_window 100 gives true, and any other number gives false. For prompt
     * settings, is_mac_enabled "true" or "false" become booleans and other strings are kept.
     */
    protected JSONObject getJsonFromMap(Map<String, Object> mapData, int settingsType) throws JSONException {
        JSONObject jsonData = new JSONObject();
        String key;
        Object value;
        for (Iterator iterator = mapData.keySet().iterator(); iterator.hasNext();) {
            key = (String) iterator.next();
            value = mapData.get(key);
            if (value instanceof Map) {
                value = getJsonFromMap((Map) value, settingsType);
            } else if (value == null) {
                value = JSONObject.NULL;
            }
            if (settingsType == SettingsType.GENERAL_SETTINGS.ordinal()) {
                if (GeneralSettingsKeys.IS_VIEW_ONLY_MODE.equals(key) || GeneralSettingsKeys.CAPTURE_ALPHA.equals(key) || GeneralSettingsKeys.INPUT_LOCK.equals(key) || GeneralSettingsKeys.DISABLE_REMOTE_WALLPAPER.equals(key) || GeneralSettingsKeys.IS_PERMANENT_PROMPT.equals(key) || GeneralSettingsKeys.USE_SSL.equals(key) || GeneralSettingsKeys.SHOW_BLANK_SCREEN.equals(key) || GeneralSettingsKeys.IS_SESSION_TIMEOUT.equals(key) || GeneralSettingsKeys.DISABLE_REMOTE_AERO_THEME.equals(key) || GeneralSettingsKeys.IS_PROMPT_ENABLED.equals(key) || GeneralSettingsKeys.HIDE_MOUSE_POINTER.equals(key)) {
                    // The cast needs the stored value to be an Integer. A value of another type
                    // throws and ends as the caller's error code.
                    int intVal = (int) value;
                    if (intVal == 1) {
                        value = true;
                    } else if (intVal == 0) {
                        value = false;
                    }
                } else if (GeneralSettingsKeys.SHOW_AGENT_WINDOW.equals(key) || GeneralSettingsKeys.IS_LOG_REASON.equals(key)) {
                    int intVal = (int) value;
                    if (intVal == 100) {
                        value = true;
                    } else {
                        value = false;
                    }
                }
            } else if (settingsType == SettingsType.SCREEN_REC_SETTINGS.ordinal()) {
                if (ScrRecSettingsKeys.IS_ALWAYS_NOTIFY.equals(key) || ScrRecSettingsKeys.IS_SCR_REC_ENABLED.equals(key) || ScrRecSettingsKeys.IS_SECURE_DOWNLOAD.equals(key) || ScrRecSettingsKeys.IS_USER_NOTIFY.equals(key)) {
                    int intVal = (int) value;
                    if (intVal == 1) {
                        value = true;
                    } else if (intVal == 0) {
                        value = false;
                    }
                }
            } else if (settingsType == SettingsType.PROMPT_SETTINGS.ordinal()) {
                if (PromptSettingsKeys.IS_MAC_ENABLED.equals(key)) {
                    // is_mac_enabled is the one flag stored as text, so it is compared as a string
                    // rather than cast to an int.
                    String strVal = (String) value;
                    if ("true".equals(strVal)) {
                        value = true;
                    } else if ("false".equals(strVal)) {
                        value = false;
                    }
                } else if (PromptSettingsKeys.IS_PROMPT_ENABLED.equals(key) || PromptSettingsKeys.IS_PROMPT_PERMANENT.equals(key) || PromptSettingsKeys.IS_ALWAYS_PROMPT.equals(key)) {
                    int intVal = (int) value;
                    if (intVal == 1) {
                        value = true;
                    } else if (intVal == 0) {
                        value = false;
                    }
                }
            }
            jsonData.put(key, value);
        }
        return jsonData;
    }

    /**
     * The reverse of getJsonFromMap: nested JSONObjects become Maps of the same type and
     * JSONObject.NULL becomes null. Listed flags turn from booleans into stored values. Most flags
     * map true to 1 and false to 0. show_agent_window and is_reason_box_enabled map true to 100
     * and false to 0. is_mac_enabled becomes "true" or "false". A flag sent as a number instead of
     * a boolean fails the cast and ends as 4010 in updateRdsSettings.
     */
    protected Map<String, Object> getMapFromJson(JSONObject jsonData, int settingsType) throws JSONException {
        Map<String, Object> mapData = new HashMap<>();
        Iterator<String> keys = jsonData.keys();
        String key;
        Object value;
        while (keys.hasNext()) {
            key = keys.next();
            value = jsonData.get(key);
            if (value instanceof JSONObject) {
                value = getMapFromJson((JSONObject) value, settingsType);
            } else if (value == JSONObject.NULL) {
                value = null;
            }
            if (settingsType == SettingsType.GENERAL_SETTINGS.ordinal()) {
                if (GeneralSettingsKeys.IS_VIEW_ONLY_MODE.equals(key) || GeneralSettingsKeys.CAPTURE_ALPHA.equals(key) || GeneralSettingsKeys.INPUT_LOCK.equals(key) || GeneralSettingsKeys.DISABLE_REMOTE_WALLPAPER.equals(key) || GeneralSettingsKeys.IS_PERMANENT_PROMPT.equals(key) || GeneralSettingsKeys.USE_SSL.equals(key) || GeneralSettingsKeys.SHOW_BLANK_SCREEN.equals(key) || GeneralSettingsKeys.IS_SESSION_TIMEOUT.equals(key) || GeneralSettingsKeys.DISABLE_REMOTE_AERO_THEME.equals(key) || GeneralSettingsKeys.IS_PROMPT_ENABLED.equals(key) || GeneralSettingsKeys.HIDE_MOUSE_POINTER.equals(key)) {
                    boolean boolVal = (boolean) value;
                    if (boolVal == true) {
                        value = 1;
                    } else if (boolVal == false) {
                        value = 0;
                    }
                } else if (GeneralSettingsKeys.SHOW_AGENT_WINDOW.equals(key) || GeneralSettingsKeys.IS_LOG_REASON.equals(key)) {
                    boolean boolVal = (boolean) value;
                    if (boolVal == true) {
                        value = 100;
                    } else {
                        value = 0;
                    }
                }
            } else if (settingsType == SettingsType.SCREEN_REC_SETTINGS.ordinal()) {
                if (ScrRecSettingsKeys.IS_ALWAYS_NOTIFY.equals(key) || ScrRecSettingsKeys.IS_SCR_REC_ENABLED.equals(key) || ScrRecSettingsKeys.IS_SECURE_DOWNLOAD.equals(key) || ScrRecSettingsKeys.IS_USER_NOTIFY.equals(key)) {
                    boolean boolVal = (boolean) value;
                    if (boolVal == true) {
                        value = 1;
                    } else if (boolVal == false) {
                        value = 0;
                    }
                }
            } else if (settingsType == SettingsType.PROMPT_SETTINGS.ordinal()) {
                if (PromptSettingsKeys.IS_MAC_ENABLED.equals(key)) {
                    boolean boolVal = (boolean) value;
                    if (boolVal == true) {
                        value = "true";
                    } else if (boolVal == false) {
                        value = "false";
                    }
                } else if (PromptSettingsKeys.IS_PROMPT_ENABLED.equals(key) || PromptSettingsKeys.IS_PROMPT_PERMANENT.equals(key) || PromptSettingsKeys.IS_ALWAYS_PROMPT.equals(key)) {
                    boolean boolVal = (boolean) value;
                    if (boolVal == true) {
                        value = 1;
                    } else if (boolVal == false) {
                        value = 0;
                    }
                }
            }
            mapData.put(key, value);
        }
        return mapData;

    }

    /**
     * Lists remote session history. The query left-joins each viewer record to its resource and
     * connection rows and to the customer's screen recording settings, and getRdsHistoryCri adds
     * the filters. Each viewer row is matched to its resource row by HISTORY_ID, and rows without
     * one are skipped. Output keys are the lower-cased column names. Any exception is logged, and
     * the rows built so far are returned.
     */
    public JSONArray getRdsHistory(APIRequest apiRequest) {
        JSONArray rdsHistoryJson = new JSONArray();
        HashMap parameterList = apiRequest.getParameterList();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("RCHistoryViewer"));
            Join historyResJoin = new Join("RCHistoryViewer", "RCHistoryResource", new String[]{"HISTORY_ID"}, new String[]{"HISTORY_ID"}, Join.LEFT_JOIN);
            Join historyConnectionJoin = new Join("RCHistoryResource", "RCHistoryConnection", new String[]{"CONNECTION_ID"}, new String[]{"CONNECTION_ID"}, Join.LEFT_JOIN);
            Join screenRecJoin = new Join("RCHistoryResource", "RCScrRecSettings", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.LEFT_JOIN);
            selectQuery.addJoin(historyResJoin);
            selectQuery.addJoin(historyConnectionJoin);
            selectQuery.addJoin(screenRecJoin);
            selectQuery = getRdsHistoryCri(selectQuery, parameterList);
            selectQuery.addSelectColumn(new Column("RCHistoryViewer", "START_TIME"));
            selectQuery.addSelectColumn(new Column("RCHistoryViewer", "END_TIME"));
            selectQuery.addSelectColumn(new Column("RCHistoryViewer", "TIME_DURATION"));
            selectQuery.addSelectColumn(new Column("RCHistoryViewer", "VIEWER_IP"));
            selectQuery.addSelectColumn(new Column("RCHistoryViewer", "HISTORY_ID"));
            selectQuery.addSelectColumn(new Column("RCHistoryResource", "COMPUTER_NAME"));
            selectQuery.addSelectColumn(new Column("RCHistoryResource", "DOMAIN_NETBIOS_NAME"));
            selectQuery.addSelectColumn(new Column("RCHistoryResource", "LOGON_USER_NAME"));
            selectQuery.addSelectColumn(new Column("RCHistoryResource", "USER_CONFIRMATION_STATUS"));
            selectQuery.addSelectColumn(new Column("RCHistoryResource", "CONNECTION_ID"));
            selectQuery.addSelectColumn(new Column("RCHistoryResource", "CUSTOMER_ID"));
            selectQuery.addSelectColumn(new Column("RCHistoryResource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("RCHistoryResource", "HISTORY_ID"));
            selectQuery.addSelectColumn(new Column("RCScrRecSettings", "IS_AUTHENTICATION_ENABLED"));
            selectQuery.addSelectColumn(new Column("RCScrRecSettings", "REC_SETTINGS_ID"));
            selectQuery.addSelectColumn(new Column("RCHistoryConnection", "CONNECTION_ID"));
            selectQuery.addSelectColumn(new Column("RCHistoryConnection", "FILE_PATH"));
            selectQuery.addSelectColumn(new Column("RCHistoryConnection", "FILE_SIZE"));
            selectQuery.addSelectColumn(new Column("RCHistoryConnection", "FILE_STATUS"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null) {
                Iterator rcHistoryViewer = dataObject.getRows("RCHistoryViewer");
                while (rcHistoryViewer.hasNext()) {
                    Row rcHistoryRow = (Row) rcHistoryViewer.next();
                    // getRow returns a single resource row for the history ID. Its CONNECTION_ID
                    // then locates the connection row, which may be absent.
                    Row historyToResRow = dataObject.getRow("RCHistoryResource", new Criteria(Column.getColumn("RCHistoryResource", "HISTORY_ID"), rcHistoryRow.get("HISTORY_ID"), QueryConstants.EQUAL));
                    if (historyToResRow == null) {
                        continue;
                    }
                    Row rcHistoryConnRow = dataObject.getRow("RCHistoryConnection", new Criteria(Column.getColumn("RCHistoryConnection", "CONNECTION_ID"), historyToResRow.get("CONNECTION_ID"), QueryConstants.EQUAL));
                    JSONObject historyObj = new JSONObject();
                    historyObj.put("START_TIME".toLowerCase(), rcHistoryRow.get("START_TIME"));
                    historyObj.put("END_TIME".toLowerCase(), rcHistoryRow.get("END_TIME"));
                    historyObj.put("TIME_DURATION".toLowerCase(), rcHistoryRow.get("TIME_DURATION"));
                    historyObj.put("VIEWER_IP".toLowerCase(), rcHistoryRow.get("VIEWER_IP"));
                    historyObj.put("COMPUTER_NAME".toLowerCase(), historyToResRow.get("COMPUTER_NAME"));
                    historyObj.put("DOMAIN_NETBIOS_NAME".toLowerCase(), historyToResRow.get("DOMAIN_NETBIOS_NAME"));
                    historyObj.put("LOGON_USER_NAME".toLowerCase(), historyToResRow.get("LOGON_USER_NAME"));
                    historyObj.put("USER_CONFIRMATION_STATUS".toLowerCase(), historyToResRow.get("USER_CONFIRMATION_STATUS"));
                    historyObj.put("CUSTOMER_ID".toLowerCase(), historyToResRow.get("CUSTOMER_ID"));
                    historyObj.put("CONNECTION_ID".toLowerCase(), historyToResRow.get("CONNECTION_ID"));
                    historyObj.put("RESOURCE_ID".toLowerCase(), historyToResRow.get("RESOURCE_ID"));
                    // get screen recording settings
                    Criteria screenRecordCri = new Criteria(Column.getColumn("RCScrRecSettings", "CUSTOMER_ID"), historyToResRow.get("CUSTOMER_ID"), QueryConstants.EQUAL);
                    // The authentication flag is read with a separate lookup for each history row
                    // rather than from the joined columns, and it is written as JSON null when the
                    // customer has no recording settings.
                    DataObject screenRecordDO = DataAccess.get("RCScrRecSettings", screenRecordCri);
                    if (screenRecordDO.isEmpty()) {
                        historyObj.put("IS_AUTHENTICATION_ENABLED".toLowerCase(), JSONObject.NULL);
                    } else {
                        Row rcScrRecRow = screenRecordDO.getFirstRow("RCScrRecSettings");
                        historyObj.put("IS_AUTHENTICATION_ENABLED".toLowerCase(), rcScrRecRow.get("IS_AUTHENTICATION_ENABLED"));
                    }
                    if (rcHistoryConnRow != null) {
                        // This overwrites the connection_id taken from the resource row with the
                        // connection row's value, which matched on that same ID.
                        historyObj.put("CONNECTION_ID".toLowerCase(), rcHistoryConnRow.get("CONNECTION_ID"));
                        // A stored path of "--" is passed through unchanged. Any other path is
                        // replaced by a download link built from the connection and customer IDs,
                        // so the server file path never reaches the client.
                        if (!rcHistoryConnRow.get("FILE_PATH").toString().equalsIgnoreCase("--")) {
                            historyObj.put("FILE_PATH".toLowerCase(), "rdsHistory.do?actionToCall=download7zFile&connectionId=" + historyToResRow.get("CONNECTION_ID") + "&customerID=" + historyToResRow.get("CUSTOMER_ID"));
                        } else {
                            historyObj.put("FILE_PATH".toLowerCase(), rcHistoryConnRow.get("FILE_PATH"));
                        }
                        historyObj.put("FILE_SIZE".toLowerCase(), rcHistoryConnRow.get("FILE_SIZE"));
                        historyObj.put("FILE_STATUS".toLowerCase(), rcHistoryConnRow.get("FILE_STATUS"));
                    }
                    rdsHistoryJson.put(historyObj);
                }
            }
        } catch (Exception e) {
            rdsApiLogger.log(Level.INFO, "Exception occured while getting RDS History in API :", e);
        }
        return rdsHistoryJson;
    }

    /**
     * Builds the history filters by ANDing criteria onto any existing query criteria. The steps
     * are the customer scope for MSP client calls, managed computers only, a domain or branch
     * office filter, a custom group, a date range, a resource, the logon user for roles other than
     * Administrator, and a connection ID.
     */
    private SelectQuery getRdsHistoryCri(SelectQuery selectQuery, Map parameterList) {
        String sourceMethod = "RdsApiViewController::getRdsHistoryCri";
        Criteria criteria = selectQuery.getCriteria();
        boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
        //To skip the customer filtering in API's. 
        CustomerInfoThreadLocal.setSkipCustomerFilter("true");
        List columnList = new ArrayList();
        columnList.add(new Column("ManagedComputer", "RESOURCE_ID"));
        // The inner join to ManagedComputer drops history rows whose resource has no
        // ManagedComputer row. The MANAGED_STATUS criterion added below narrows the rest to
        // managed computers.
        selectQuery.addJoin(new Join("RCHistoryResource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumns(columnList);

        if (isMsp) {
            String isClientCall = CustomerInfoThreadLocal.getIsClientCall();
            if (isClientCall != null) {
                Long[] customers = CustomerInfoUtil.getInstance().getCustomers();
                rdsApiLogger.log(Level.FINE, sourceMethod + " - Customers : " + customers);
                // No customer filter is added when the list is null, empty or holds only -1. One
                // customer gives an EQUAL match, for example {5} gives CUSTOMER_ID = 5. Several
                // give IN, for example {5, 7}.
                if (customers != null && customers.length > 0 && (customers.length != 1 || customers[0] != -1L)) {
                    Criteria customerIdCri;
                    if (customers.length == 1) {
                        customerIdCri = new Criteria(Column.getColumn("RCHistoryResource", "CUSTOMER_ID"), customers[0], QueryConstants.EQUAL);
                    } else {
                        customerIdCri = new Criteria(Column.getColumn("RCHistoryResource", "CUSTOMER_ID"), customers, QueryConstants.IN);
                    }
                    criteria = getJoinedCriteria(criteria, customerIdCri);
                }
            }
        }
        rdsApiLogger.log(Level.FINE, sourceMethod + " - Customer Criteria : " + criteria);
        Criteria managedCompCri = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), SoMUtil.MANAGED, QueryConstants.EQUAL);
        criteria = getJoinedCriteria(criteria, managedCompCri);
        Criteria domainCri = getFilterCri(parameterList, Column.getColumn("RCHistoryResource", "DOMAIN_NETBIOS_NAME"), RequestKeys.DOMAIN_FILTER);
        Criteria branchOfficeCri = null;
        // The branch office joins are added only when no domain filter is given. Because they are
        // inner joins, every remaining resource must then have a branch membership row, even when
        // no branch filter value is supplied.
        if (domainCri == null) {
            selectQuery.addJoin(new Join("ManagedComputer", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
            branchOfficeCri = getFilterCri(parameterList, Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), RequestKeys.BRANCH_OFFICE_FILTER);
        }
        // A domain filter wins over the branch office filter. When both are absent, nothing is
        // added here.
        criteria = getJoinedCriteria(criteria, domainCri == null ? branchOfficeCri : domainCri);
        // Custom Group filter
        String customGpStr = String.valueOf(parameterList.get(RequestKeys.CUSTOM_GROUP_FILTER));
        // The custom group filter is ignored when its value is absent or "all", and also whenever
        // a domain or branch office filter is active. The group's Resource row is joined under the
        // alias GroupResource and matched on its NAME.
        if (!"null".equalsIgnoreCase(customGpStr) && !"all".equals(customGpStr)) {
            if (domainCri == null && branchOfficeCri == null) {
                selectQuery.addJoin(new Join("RCHistoryResource", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("CustomGroupMemberRel", "Resource", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, "CustomGroupMemberRel", "GroupResource", Join.INNER_JOIN));
                Criteria customGpCriteria = new Criteria(Column.getColumn("GroupResource", "NAME", "GroupResourceName"), customGpStr, QueryConstants.EQUAL);
                selectQuery.addSelectColumn(new Column("GroupResource", "RESOURCE_ID", "GroupResourceId"));
                selectQuery.addSelectColumn(new Column("GroupResource", "NAME", "GroupResourceName"));
                criteria = getJoinedCriteria(criteria, customGpCriteria);
            }
        }
        String fromDateVal = String.valueOf(parameterList.get(RequestKeys.FROM_DATE));
        String toDateVal = String.valueOf(parameterList.get(RequestKeys.TO_DATE));
        // A date range is applied only when both bounds are present and neither is "all". The two
        // values are passed as strings to a BETWEEN on the viewer START_TIME.
        if (!"null".equalsIgnoreCase(fromDateVal) && !"null".equalsIgnoreCase(toDateVal) && !"all".equalsIgnoreCase(fromDateVal) && !"all".equalsIgnoreCase(toDateVal)) {
            String[] duration = {fromDateVal, toDateVal};
            Criteria durationCri = new Criteria(Column.getColumn("RCHistoryViewer", "START_TIME"), duration, QueryConstants.BETWEEN);
            criteria = getJoinedCriteria(criteria, durationCri);
        }
        Criteria resourceCri = getFilterCri(parameterList, Column.getColumn("RCHistoryResource", "RESOURCE_ID"), RequestKeys.RESOURCE_ID);
        criteria = getJoinedCriteria(criteria, resourceCri);
        String userName = String.valueOf(parameterList.get("username"));
        // Users whose role is not Administrator, compared without regard to case, see only
        // sessions whose LOGON_USER_NAME matches their own user name.
        String userRole = DCCoreUserHandler.getRoleForUser(userName);
        if (!userRole.equalsIgnoreCase("Administrator")) {
            Criteria logOnUserCri = new Criteria(Column.getColumn("RCHistoryResource", "LOGON_USER_NAME"), userName, QueryConstants.EQUAL, false);
            criteria = getJoinedCriteria(criteria, logOnUserCri);
        }
        Criteria connectionIDCrit = getFilterCri(parameterList, Column.getColumn("RCHistoryResource", "CONNECTION_ID"), RequestKeys.CONN_ID_FILTER);
        criteria = getJoinedCriteria(criteria, connectionIDCrit);
        selectQuery.setCriteria(criteria);
        return selectQuery;
    }

    /**
     * Returns null when the parameter is absent, giving the text "null" in any case, or when it is
     * empty. Otherwise it returns an EQUAL criterion on the given column. Example: domainfilter
     * "CORP" gives DOMAIN_NETBIOS_NAME = "CORP".
     */
    protected Criteria getFilterCri(Map parameterList, Column column, String parameterName) {
        String parameterValue = String.valueOf(parameterList.get(parameterName));
        Criteria criteria = null;
        if (!"null".equalsIgnoreCase(parameterValue) && !"".equalsIgnoreCase(parameterValue)) {
            criteria = new Criteria(column, parameterValue, QueryConstants.EQUAL, Boolean.FALSE);
        }
        return criteria;
    }

    /**
     * ANDs two criteria while tolerating null on either side. A single non-null criterion is
     * returned as it is, and two nulls give null. That lets getRdsHistoryCri start from a query
     * that may have no criteria yet.
     */
    protected Criteria getJoinedCriteria(Criteria firstCri, Criteria secondCri) {
        if (firstCri != null && secondCri != null) {
            return firstCri.and(secondCri);
        } else if (firstCri != null) {
            return firstCri;
        } else if (secondCri != null) {
            return secondCri;
        }
        return null;
    }
}
