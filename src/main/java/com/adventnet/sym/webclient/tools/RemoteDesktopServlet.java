/*
 * Handles remote desktop traffic from agents: POST carries status reports, and GET answers whether
 * a remote session should reconnect after the machine reboots. A POST body is read whole,
 * URL-decoded, and parsed as a JSON object with ResourceId and a MessageResponse array. Each array
 * entry is dispatched by MessageType to either the logged-on-user handler or the meeting-status
 * handler, which update the chat cache, the ongoing meeting record, connection caches and viewers.
 * A GET with command=rebootReconnection checks the stored meeting status and viewer liveness,
 * answers "yes" or "no", and on "yes" resets viewer end times and logs an event for each viewer
 * through whichever gateway is enabled. Failures are logged and swallowed throughout.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mycomputer.gateway.Session;
import com.adventnet.mycomputer.gateway.Viewer;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentStatusUpdator;
import com.adventnet.sym.server.tools.RDSChatHandler;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.tools.rds.RDSShadowUserSesHandler;
import com.adventnet.sym.server.toolsgateway.rds.RDSSession;
import com.adventnet.sym.server.toolsgateway.rds.RDSViewerManager;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.RdsHistoryDetails;
import com.adventnet.sym.winaccess.RDSTerminationHandler;
import com.adventnet.sym.winaccess.ServiceUtil;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RemoteDesktopServlet extends HttpServlet {

    /**
     * Logger.getLogger returns the same named instance everywhere, so this servlet's messages land
     * in the common RDSLogger output with other remote desktop logging.
     */
    Logger logger = Logger.getLogger("RDSLogger");

    /**
     * Reads the body, decodes it, then hands it to parseUpdateDecodedString. Exceptions are logged
     * and not rethrown, so the agent always gets the default status with an empty body, whether or
     * not the update succeeded.
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        logger.log(Level.INFO, "################### RemoteDesktopServlet(Agent-Data POST) Starts ###################");
        logger.log(Level.INFO, "-> Received request from Agent : " + request.getRemoteHost());
        try {
            String strData = readRequest(request);
            logger.log(Level.FINE, " -> Encoded Agent Data Received - " + strData);
            // URLDecoder turns '+' into a space and %XX sequences into UTF-8 characters; a
            // malformed % sequence throws IllegalArgumentException, which the catch below logs.
            String decodedString = URLDecoder.decode(strData, "UTF-8");
            logger.log(Level.INFO, " -> Decoded Agent Data Received - " + decodedString);

            parseUpdateDecodedString(decodedString);
            logger.log(Level.INFO, "#################### RemoteDesktopServlet(Agent-Data POST) Ends ###################");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "RemoteDesktopServlet(POST) -> Exception occured : " + ex);
            ex.printStackTrace();
        }

    }

    /**
     * Only command=rebootReconnection is acted on; any other or missing command gets an empty
     * response with the default status.
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        logger.log(Level.INFO, "################### RemoteDesktopServlet(Agent-Data Get) Starts ###################");
        PrintWriter out = null;
        String commandStr = "";
        commandStr = request.getParameter("command");
        // equalsIgnoreCase on a literal returns false for a null parameter, so a request without a
        // command skips straight to the closing log line.
        if ("rebootReconnection".equalsIgnoreCase(commandStr)) {
            String resourceIDStr = request.getParameter("resourceID");
            // This parse sits outside the try block, so a missing or non-numeric resourceID throws
            // NumberFormatException out of doGet rather than reaching the catch below.
            Long resourceID = Long.parseLong(resourceIDStr);
            try {
                out = response.getWriter();
                // By the time this returns true, the stored meeting status has already been moved
                // to REBOOT_RECONNECT, so "yes" reflects a change that is already recorded.
                if (handleRebootReconnectionGetRequest(resourceID)) {
                    logger.log(Level.INFO, "-> Viewer live - reconnection proceeding");
                    out.print("yes");
                    // Runs after "yes" is written, so a failure while updating viewers is only
                    // logged by the catch below; the agent has already been told to reconnect.
                    iterateViewersAndUpdate(resourceID);

                } else {
                    logger.log(Level.INFO, "-> Viewer is not live - sending data to kill RDS Service");
                    out.print("no");
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "RemoteDesktopServlet::doGet -> Exception occured while reading request : " + ex);
            }
        }
        logger.log(Level.INFO, "################### RemoteDesktopServlet(Agent-Data Get) Ends ###################");

    }

    private void addEventLogForRebootInMyCompGateway(Viewer viewer, Long resourceID) {
        try {
            String userName = viewer.getEmail();
            String viewerIP = viewer.getIpAddress();
            String remarks = "desktopcentral.webclient.tools.remotecontrol.reconnection_init_eventlog";
            HashMap resPropMap = SoMUtil.getInstance().getResourceHashMap(resourceID);
            HashMap resMap = new HashMap();
            resMap.put("resourceID", resourceID);
            resMap.put("viewerIP", viewerIP);
            resMap.put("computerName", resPropMap.get("NAME"));
            resMap.put("domainName", resPropMap.get("DOMAIN_NETBIOS_NAME"));
            resMap.put("userName", userName);
            Long customerId = (CustomerInfoUtil.getInstance()).getCustomerIDForResID(resourceID);
            String connectionIds = (RDSUtil.getInstance()).getRDSConnectionIdFromCache(resourceID);
            resMap.put("customerID", customerId);
            resMap.put("connectionID", connectionIds);
            DCEventLogUtil.getInstance().addEventforRDS(EventConstant.REMOTE_CONTROL_VIEWER, userName, resMap, remarks, ((String) resPropMap.get("NAME")) + "@@@" + userName, false, customerId);
        } catch (Exception e) {
            logger.log(Level.WARNING, "addEventLog -> Exception occured while loging event for viewer reconnect after restart", e);
        }
    }

    /**
     * Same event as the MyComputer variant above, except the user name comes from getUsername on
     * the Tomcat gateway's viewer object.
     */
    private void addEventLogForRebootInTomcatGateway(RDSViewerManager viewer, Long resourceID) {
        try {
            String userName = viewer.getUsername();
            String viewerIP = viewer.getIpAddress();
            String remarks = "desktopcentral.webclient.tools.remotecontrol.reconnection_init_eventlog";
            HashMap resPropMap = SoMUtil.getInstance().getResourceHashMap(resourceID);
            HashMap resMap = new HashMap();
            resMap.put("resourceID", resourceID);
            resMap.put("viewerIP", viewerIP);
            resMap.put("computerName", resPropMap.get("NAME"));
            resMap.put("domainName", resPropMap.get("DOMAIN_NETBIOS_NAME"));
            resMap.put("userName", userName);
            Long customerId = (CustomerInfoUtil.getInstance()).getCustomerIDForResID(resourceID);
            String connectionIds = (RDSUtil.getInstance()).getRDSConnectionIdFromCache(resourceID);
            resMap.put("customerID", customerId);
            resMap.put("connectionID", connectionIds);
            DCEventLogUtil.getInstance().addEventforRDS(EventConstant.REMOTE_CONTROL_VIEWER, userName, resMap, remarks, ((String) resPropMap.get("NAME")) + "@@@" + userName, false, customerId);
        } catch (Exception e) {
            logger.log(Level.WARNING, "addEventLog -> Exception occured while loging event for viewer reconnect after restart", e);
        }
    }

    /**
     * The same isMyComputerGatewayEnabled switch decides in updateMeetingStatus whether tracking
     * is enabled, so both paths stay on the same gateway.
     */
    private void iterateViewersAndUpdate(long resourceID) {
        if (RDSUtil.getInstance().isMyComputerGatewayEnabled()) {
            iterateViewersAndUpdateInMyCompGateway(resourceID);
        } else {
            iterateViewersAndUpdateInTomcatGateway(resourceID);
        }
    }

    /**
     * Finds the RDS session by the meeting key stored in the database. For each viewer client id
     * it clears the recorded end time and logs a reconnection event. If no session is registered,
     * the null session makes getViewerMap throw, and doGet's catch logs it.
     */
    private void iterateViewersAndUpdateInTomcatGateway(long resourceID) {
        RDSSession session = (RDSSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RDS, ServiceUtil.getMeetingKeyFromDB(resourceID));
        Map<Long, RDSViewerManager> viewerMap = session.getViewerMap();
        for (Long clientId : viewerMap.keySet()) {
            RdsHistoryDetails.getInstance().resetEndTimeForViewerID(clientId);
            RDSViewerManager rdsViewer = viewerMap.get(clientId);
            addEventLogForRebootInTomcatGateway(rdsViewer, resourceID);
        }
    }

    /**
     * The MyComputer gateway's session map is keyed by a Long, so the database meeting key string
     * is parsed to a long first; a non-numeric key throws NumberFormatException to doGet's catch.
     */
    private void iterateViewersAndUpdateInMyCompGateway(long resourceID) {
        logger.log(Level.INFO, "Inside iterateViewersAndUpdate");
        Map sessionMap = Session.ID_TO_SESSION_MAP;
        Session gatewaySession = (Session) sessionMap.get(Long.parseLong(ServiceUtil.getMeetingKeyFromDB(Long.valueOf(resourceID))));
        List viewerList = new ArrayList();
        viewerList = gatewaySession.viewerList;
        int listSize = viewerList.size();
        // An empty viewer list skips the loop, so only the entry and exit log lines are written.
        if (listSize != 0) {
            Iterator itr = viewerList.listIterator();
            while (itr.hasNext()) {
                Viewer viewer = (Viewer) itr.next();
                Long viewerId = viewer.getClientId();
                RdsHistoryDetails.getInstance().resetEndTimeForViewerID(viewerId);
                addEventLogForRebootInMyCompGateway(viewer, resourceID);
            }
        }
        logger.log(Level.INFO, "Exiting iterateViewersAndUpdate");
    }

    /**
     * Reads the body through SYMClientUtil's encoding-aware reader in 500-character chunks until
     * read returns -1, and returns the joined text. The reader is closed in finally, and close
     * errors are only logged. An IOException is logged twice, once here and once by the outer
     * catch, and then rethrown to doPost.
     */
    private String readRequest(HttpServletRequest request) throws IOException, Exception {
        Reader reader = null;
        try {
            int read = 0;
            char[] chBuf = new char[500];
            StringBuilder strBuilder = new StringBuilder();
            try {
                SYMClientUtil symclientUtil = new SYMClientUtil();
                reader = symclientUtil.getProperEncodedReader(request, reader);
                while ((read = reader.read(chBuf)) > -1) {
                    strBuilder.append(chBuf, 0, read);
                }
            } catch (IOException ex) {
                logger.log(Level.WARNING, "RemoteDesktopServlet::readRequest -> IOException occured while reading request : " + ex);
                throw ex;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                        logger.log(Level.WARNING, "Exception occured while closing the reader : ", ex);
                    }
                }
            }
            return strBuilder.toString();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "RemoteDesktopServlet::readRequest -> Exception occured while reading request : " + ex);
            throw ex;
        }
    }

    /**
     * Collects ResourceId, MessageVersion and MessageResponse from the top-level object.
     * ResourceId is cast to String, so the agent must send it quoted, e.g.
     * {"ResourceId":"301","MessageResponse":[...]}. A numeric ResourceId throws
     * ClassCastException, and a missing one makes parseLong(null) throw; both are logged, and no
     * entry is processed.
     */
    public void parseUpdateDecodedString(String decodedString) {

        String resourceIDStr = null;
        String messageVersion = null;

        try {
            // The default empty array means a report without MessageResponse reaches
            // updateAgentResponse and does nothing.
            JSONArray jsonArray = new JSONArray();
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObj = (JSONObject) jsonParser.parse(decodedString);

            Set jsonRespKeys = jsonObj.keySet();
            for (Object jsonKey : jsonRespKeys) {
                if (jsonKey.equals("ResourceId")) {
                    resourceIDStr = (String) jsonObj.get("ResourceId");
                }
                if (jsonKey.equals("MessageVersion")) {
                    messageVersion = (String) jsonObj.get("MessageVersion");
                }
                if (jsonKey.equals("MessageResponse")) {
                    jsonArray = (JSONArray) jsonObj.get("MessageResponse");
                }
            }
            Long resourceID = Long.parseLong(resourceIDStr);
            updateAgentResponse(jsonArray, resourceID);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "RemoteDesktopServlet::parseDecodedString -> Exception occured while parseDecodedString : " + ex);
        }
    }

    /**
     * Each element is cast to JSONObject and routed on MessageType; unknown types are ignored. An
     * entry without MessageType makes equals throw NullPointerException. No catch exists here, so
     * that exception stops the remaining entries and is logged by parseUpdateDecodedString.
     */
    public void updateAgentResponse(JSONArray jsonArray, Long resourceID) {
        for (Object objectJSON : jsonArray) {
            JSONObject messRespJObj = (JSONObject) objectJSON;
            String messageType = (String) messRespJObj.get("MessageType");
            if (messageType.equals("RdsLoggedOnUserStatus")) {
                updateRDSLoggedOnUserStatus(messRespJObj, resourceID);
            }
            if (messageType.equals("RdsMeetingStatus")) {
                updateMeetingStatus(messRespJObj, resourceID);
            }
        }
    }

    /**
     * The console user name is resolved to a user id only when ActiveConsoleLogOnStatus equals
     * CONSOLE_LOGON_STATUS; otherwise null is passed to the chat cache for this resource. A
     * missing status makes equals throw, and the catch logs it without touching the cache.
     */
    public void updateRDSLoggedOnUserStatus(JSONObject messRespJObj, Long resourceID) {
        try {
            Long agentActiveConsoleUserID = null;
            String loggedOnUsers = (String) messRespJObj.get("LoggedOnUsers");
            String activeConsoleUsername = (String) messRespJObj.get("ActiveConsoleUser");
            // json-simple parses JSON integers as Long, so the status must be a bare number; a
            // quoted value throws ClassCastException.
            Long activeConsoleLogonStatus = (Long) messRespJObj.get("ActiveConsoleLogOnStatus");
            if (!activeConsoleLogonStatus.equals(RDSChatHandler.CONSOLE_LOGON_STATUS)) {
                agentActiveConsoleUserID = null;
            } else {
                // Prefers the customer id of the current context and falls back to the customer
                // owning the resource when none is set.
                Long customerId = (CustomerInfoUtil.getInstance()).getCustomerId();
                if (customerId == null) {
                    customerId = (CustomerInfoUtil.getInstance()).getCustomerIDForResID(resourceID);
                }
                String domainName = LiveConnectUtil.getInstance().getDomainNameFromResourceID(resourceID);
                agentActiveConsoleUserID = AgentStatusUpdator.getInstance().getUserIdForUserName(activeConsoleUsername, domainName, customerId);
            }
            logger.log(Level.INFO, "-> LoggedOnUsers - {0}, ActiveConsoleUser - {1}, LogonStatus-{2} ", new Object[]{loggedOnUsers, activeConsoleUsername, activeConsoleLogonStatus});

            RDSChatHandler.getInstance().updateUserNameRDSChatCache(resourceID, agentActiveConsoleUserID);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "RemoteDesktopServlet::updateRDSLoggedOnUserStatus -> Exception occured while updateRDSLoggedOnUserStatus : " + ex);
        }
    }

    /**
     * Builds the row update for the ongoing meeting record, runs status-specific cleanup and
     * notifications, and then writes the record for every status.
     */
    public void updateMeetingStatus(JSONObject messRespJObj, Long resourceID) {
        try {
            Integer shadowUserStatus = null;
            Properties rcProp;
            // String.valueOf accepts either a number or a string for MeetingStatus. A missing
            // value becomes "null", so parseInt throws and the catch logs it before any update.
            String meetingStatusStr = String.valueOf(messRespJObj.get("MeetingStatus"));
            // ShadowSessionStatus is optional; toString lets it arrive as a number or a string.
            if (messRespJObj.get("ShadowSessionStatus") != null) {
                shadowUserStatus = Integer.valueOf(messRespJObj.get("ShadowSessionStatus").toString());
            }

            int meetingStatus = Integer.parseInt(meetingStatusStr);
            rcProp = new Properties();
            rcProp.put("RESOURCE_ID", resourceID);
            rcProp.put("MEETING_STATUS", meetingStatus);
            logger.log(Level.INFO, "-> ResourceID - " + resourceID + " MeetingStatus - " + meetingStatus);
            // For STOPPED or NEED_REBOOT, the connection id, meeting and chat caches are cleared
            // and STOPMEET is sent to the agent before the record is written below.
            if ((meetingStatus == RDSUtil.STOPPED) || (meetingStatus == RDSUtil.NEED_REBOOT)) {
                RDSUtil.getInstance().clearConnectionIdFromCache(resourceID);
                RDSUtil.getInstance().sendAgentMessage(resourceID, "STOPMEET");
                ServiceUtil.getInstance().deleteRCMeetingsForResFromCache(resourceID);
                RDSChatHandler.getInstance().deleteRDSChatCache(resourceID);
            }
            // The failure flag is added only to a STOPPED update, so updateRCOngoingMeetings sees
            // it in the same write as the status.
            if ((meetingStatus == RDSUtil.STOPPED) && (shadowUserStatus != null && shadowUserStatus.intValue() == RDSShadowUserSesHandler.SHADOW_USER_FAILED)) {
                rcProp.put("SHADOW_SESSION_FAILED", shadowUserStatus);
            }
            if (meetingStatus == RDSUtil.REBOOT_INIT) {
                ServiceUtil.getInstance().sendMessageToViewer("REBOOT INIT\n", resourceID);
            }
            // Shadow status is forwarded only when present, not NO_SHADOW_USER_SESSION, and the
            // meeting is not stopped; a stopped meeting's shadow failure travels only in rcProp
            // above.
            if (shadowUserStatus !=null && shadowUserStatus != RDSShadowUserSesHandler.NO_SHADOW_USER_SESSION && meetingStatus != RDSUtil.STOPPED) {
                RDSShadowUserSesHandler.getInstance().updateShadowUserSessionStatus(resourceID, shadowUserStatus);
            }
            RDSUtil.getInstance().updateRCOngoingMeetings(rcProp);

            //Enable ME Tracking after meeting start - only when the MyComputer gateway is not in use
            if ((!(RDSUtil.getInstance().isMyComputerGatewayEnabled())) && (meetingStatus == RDSUtil.STARTED)) {
                String meetingKey = RDSUtil.getInstance().getOriginalMeetingKey(resourceID);
                // With no original meeting key or no registered session, tracking is silently
                // skipped.
                if (meetingKey != null) {
                    RDSSession rdsSession = (RDSSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RDS, meetingKey);
                    if (rdsSession != null) {
                        rdsSession.enableMeTracking();
                    }
                }
            }

            // The RDS_PORT_NOT_REACHABLE_FROM_AGENT case has no break, so after telling web
            // clients it falls through to performOperationsOnError, as the listed error statuses
            // do. Any other status leaves the switch without cleanup.
            switch (meetingStatus) {
                case RDSUtil.RDS_PORT_NOT_REACHABLE_FROM_AGENT: {
                    String meetingKey = RDSUtil.getInstance().getOriginalMeetingKey(resourceID);
                    RDSSession rdsSession = (RDSSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RDS, meetingKey);
                    if (rdsSession != null) {
                        rdsSession.sendAgentErrorStatusToWebClients(meetingStatus);
                    }
                }
                case RDSUtil.USER_DENIED_ACCESS:
                case RDSUtil.PROMPT_TIMED_OUT:
                case RDSUtil.RDS_REC_ERROR:
                case RDSUtil.DISCONNECTED_IDLE_SES_TIMEOUT:
                case RDSUtil.CONNECTION_FAILED:
                case RDSUtil.JAVA_NOT_INSTALLED:
                case RDSUtil.MAC_PERMISSION_ERROR:
                case RDSUtil.IP_MISMATCH:
                case RDSUtil.LINUX_GUI_ERROR:
                    performOperationsOnError(resourceID);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "RemoteDesktopServlet::updateMeetingStatus -> Exception occured while updateMeetingStatus : {0}", ex);
        }

    }

    /**
     * Does the same cleanup as the STOPPED branch above but keeps the meeting cache entry: it
     * clears the connection id, sends STOPMEET and deletes the chat cache.
     */
    private void performOperationsOnError(Long resourceID) {
        try {
            RDSUtil.getInstance().clearConnectionIdFromCache(resourceID);
            RDSUtil.getInstance().sendAgentMessage(resourceID, "STOPMEET");
            RDSChatHandler.getInstance().deleteRDSChatCache(resourceID);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "RemoteDesktopServlet::performOperationsOnError -> Exception occured while performOperationsOnError : {0}", ex);
        }
    }

    /**
     * Returns true only when the viewer is alive and the stored RCOnGoingMeetings status is
     * REBOOT_INIT. In that case the status is rewritten to REBOOT_RECONNECT. With no row, the
     * status stays at the -1 sentinel. Any exception leaves the result false, so the agent is
     * answered "no".
     */
    private Boolean handleRebootReconnectionGetRequest(long resourceID) {
        Boolean result = false;

        String tblName, colName;
        Criteria resCrit;
        try {

            tblName = "RCOnGoingMeetings";
            colName = "RESOURCE_ID";
            resCrit = new Criteria(Column.getColumn(tblName, colName), resourceID, QueryConstants.EQUAL);
            DataObject onGoingMeetingsDO = SyMUtil.getPersistence().get(tblName, resCrit);
            Row meetingRow = onGoingMeetingsDO.getRow(tblName, resCrit);

            int meetingStatus = -1;
            if (meetingRow != null) {
                meetingStatus = (Integer) meetingRow.get("MEETING_STATUS");
            }

            // The method name aside, this call returns true only when the viewer for the
            // resource's meeting key is still alive.
            if (rdsTerminationAfterViewerClosed(resourceID) && meetingStatus == RDSUtil.REBOOT_INIT) {
                result = true;
                Properties rcProp;
                rcProp = new Properties();
                rcProp.put("RESOURCE_ID", resourceID);
                rcProp.put("MEETING_STATUS", RDSUtil.REBOOT_RECONNECT);
                logger.log(Level.INFO, "handleRebootReconnectionGetRequest -> ResourceID - " + resourceID + " MeetingStatus - " + RDSUtil.REBOOT_RECONNECT);
                RDSUtil.getInstance().updateRCOngoingMeetings(rcProp);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "RemoteDesktopServlet::handleRebootReconnectionGetRequest -> Exception occured while reading request : " + ex);
        }
        return result;
    }

    /**
     * Looks up the meeting key in the database and asks RDSTerminationHandler whether that viewer
     * is alive. An exception counts as not alive.
     */
    private Boolean rdsTerminationAfterViewerClosed(Long resourceID) {
        Boolean result = false;
        try {
            if (RDSTerminationHandler.getInstance().isViewerAlive(ServiceUtil.getMeetingKeyFromDB(resourceID))) {
                result = true;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "RemoteDesktopServlet::rdsTerminationAfterViewerClosed -> Exception occured while checking viewer alive -  : " + ex);
        }

        return result;
    }
}
