/*
 * Receives status reports that agents POST for remote tools sessions and hands each report to the
 * matching live gateway session. doPost reads the raw body through readRequest, URL-decodes it as
 * UTF-8, and parses it into a JSON object with parseDecodedString. It then passes that object to
 * postAgentStatusToGateway, which reads "toolId" and "sessionId" and looks the session up in the
 * GatewaySessionManager singleton. The session is cast to the class for that tool, and
 * setSessionConnectionStatus receives the whole JSON; chat reports go through
 * handleChatStatusDataFromAgent, which picks between two session classes. Failures are logged and
 * swallowed, and no response body or status is written.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.sym.server.toolsgateway.call.RemoteCallSession;
import com.adventnet.sym.server.toolsgateway.chat.ChatSession;
import com.adventnet.sym.server.toolsgateway.eventviewer.EVSession;
import com.adventnet.sym.server.toolsgateway.filemanager.FMSession;
import com.adventnet.sym.server.toolsgateway.rcp.RCPSession;
import com.adventnet.sym.server.toolsgateway.registry.RRSession;
import com.adventnet.sym.server.toolsgateway.systemmanager.SMSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.me.devicemanagement.framework.server.websockets.GatewaySession;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolsStatusServlet extends HttpServlet {

    /**
     * Logs under the shared "WSFrameworkLogger" name rather than under this class's name.
     */
    Logger logger = Logger.getLogger("WSFrameworkLogger");

    /**
     * The body arrives URL-encoded, so it is decoded before parsing. Any exception from reading,
     * decoding or posting ends in a SEVERE log, and the method returns normally with the response
     * untouched.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        logger.log(Level.INFO, "################### ToolsStatusServlet (Agent-Data POST) Starts ###################");
        logger.log(Level.INFO, "Received request from Agent : " + request.getRemoteHost());
        try {
            String strData = readRequest(request);
            logger.log(Level.FINE, "Encoded Agent Data Received - " + strData);
            String decodedString = URLDecoder.decode(strData, "UTF-8");
            logger.log(Level.INFO, "Decoded Agent Data Received - " + decodedString);
            // For malformed JSON parseDecodedString returns null. The first get inside
            // postAgentStatusToGateway then fails, that failure is logged there, and nothing is
            // posted.
            JSONObject jsonStatus = parseDecodedString(decodedString);
            // Now post the status data to the gateway
            postAgentStatusToGateway(jsonStatus);
            logger.log(Level.INFO, "#################### ToolsStatusServlet (Agent-Data POST) Ends ###################");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "RemoteDesktopServlet(POST) -> Exception occured : " + ex);
        }
    }

    /**
     * Reads the whole body in 500-character chunks until read returns -1; for example, a
     * 1200-character body takes reads of 500, 500 and 200. The reader comes from
     * SYMClientUtil.getProperEncodedReader, and the null passed in is only the local's starting
     * value. IO errors are logged and rethrown to doPost, and the finally block closes the reader
     * even when reading fails.
     */
    private String readRequest(HttpServletRequest request) throws Exception {
        String sourceMethod = "ToolsStatusServlet::readRequest";
        Reader reader = null;
        try {
            int read = 0;
            char[] chBuf = new char[500];
            StringBuilder strBuilder = new StringBuilder();
            try {
                SYMClientUtil symClientUtil = new SYMClientUtil();
                reader = symClientUtil.getProperEncodedReader(request, reader);
                while ((read = reader.read(chBuf)) > -1) {
                    strBuilder.append(chBuf, 0, read);
                }
            } catch (IOException ex) {
                logger.log(Level.SEVERE, sourceMethod + " -> IOException occured while reading request", ex);
                throw ex;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, sourceMethod + " -> Exception occured while closing the reader", ex);
                    }
                }
            }

            return strBuilder.toString();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + " -> Exception occured while reading request", ex);
            throw ex;
        }
    }

    /**
     * Returns null instead of throwing when the text is not valid JSON.
     */
    private JSONObject parseDecodedString(String decodedString) {
        String sourceMethod = "ToolsStatusServlet::parseDecodedString";
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(decodedString);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + " -> Exception occured while parsing decoded string", ex);
        }
        return jsonObj;
    }

    /**
     * toolId starts at -1 as the marker for "no tool id". Dispatch runs only when both ids were
     * read and a session exists for the pair.
     */
    private void postAgentStatusToGateway(JSONObject jsonStatus) {
        String sourceMethod = "ToolsStatusServlet::postAgentStatusToGateway";
        int toolId = -1;
        try {
            logger.log(Level.INFO, sourceMethod + " -> Posting agent status to the gateway");
            // org.json get throws JSONException for an absent key, so a report without "toolId" or
            // "sessionId" ends in the catch below with nothing posted.
            Object toolIdObj = jsonStatus.get("toolId");
            if (toolIdObj != null) {
                // The value is parsed through its string form, so both 4 and "4" give tool id 4. A
                // non-numeric value throws NumberFormatException, which the catch logs.
                toolId = Integer.valueOf(toolIdObj.toString());
            }
            String sessionId = (String) jsonStatus.get("sessionId");
            logger.log(Level.INFO, sourceMethod + " -> TOOL ID : " + toolId + " SESSION : " + sessionId);
            if (toolId != -1 && sessionId != null) {
                GatewaySession session = GatewaySessionManager.getInstance().getSessionObject(toolId, sessionId);
                if (session != null) {
                    // Each branch casts the looked-up session to the class for its tool id, and a
                    // session of another class throws ClassCastException, which the catch logs. A
                    // tool id that matches no branch is ignored.
                    if (toolId == ToolConstants.ToolID.CHAT.intValue()) {
                        handleChatStatusDataFromAgent(jsonStatus, session); // Chat handled differently since remote call is also considered as Chat
                    } else if (toolId == ToolConstants.ToolID.SM.intValue()) {
                        SMSession smSession = (SMSession) session;
                        smSession.setSessionConnectionStatus(jsonStatus);
                    } else if (toolId == ToolConstants.ToolID.RCP.intValue()) {
                        RCPSession rcpSession = (RCPSession) session;
                        rcpSession.setSessionConnectionStatus(jsonStatus);
                    } else if (toolId == ToolConstants.ToolID.REGISTRY.intValue()) {
                        RRSession registrySession = (RRSession) session;
                        registrySession.setSessionConnectionStatus(jsonStatus);
                    } else if (toolId == ToolConstants.ToolID.EVENT_VIEWER.intValue()) {
                        EVSession evSession = (EVSession) session;
                        evSession.setSessionConnectionStatus(jsonStatus);
                    } else if (toolId == ToolConstants.ToolID.FILE_MANAGER.intValue()) {
                        FMSession fmSession = (FMSession) session;
                        fmSession.setSessionConnectionStatus(jsonStatus);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + " -> Exception while posting agent status to the gateway", ex);
        }
    }

    /**
     * chatType 1 selects ChatSession, and any other number, for example 2, selects
     * RemoteCallSession, because both kinds of session arrive under the CHAT tool id. A missing
     * "toolProps" or "chatType" key makes get throw JSONException, which propagates to the catch
     * in postAgentStatusToGateway.
     */
    private void handleChatStatusDataFromAgent(JSONObject jsonStatus, GatewaySession session) throws JSONException {
        int chatType = 1;
        JSONObject toolProps = (JSONObject) jsonStatus.get("toolProps");
        if (toolProps != null) {
            Object chatTypeObj = toolProps.get("chatType");
            chatType = chatTypeObj != null ? Integer.valueOf(chatTypeObj.toString()).intValue() : 1;
        }
        if (chatType == 1) {
            ChatSession chatSession = (ChatSession) session;
            chatSession.setSessionConnectionStatus(jsonStatus);
        } else {
            RemoteCallSession rcSession = (RemoteCallSession) session;
            rcSession.setSessionConnectionStatus(jsonStatus);
        }
    }
    
}
