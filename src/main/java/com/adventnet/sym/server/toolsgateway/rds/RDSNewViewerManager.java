/*
 * Handles the viewer side of an RDS gateway connection that uses a line-based protocol.
 * onSocketReady runs the INIT SESSION handshake, which also records the display name and viewer
 * technology. It then adds the viewer to the meeting's RDSSession only if its client id is valid
 * for that session and is not already a participant. Incoming commands are trimmed and routed:
 * IMAGETIME is rewritten with this viewer's id, ATT ECHO is answered or recorded, and other
 * commands reach the agent only if they match the allowed prefixes. The agent's up or down state
 * is reported to the viewer as a ZS JSON line followed by an ATT CONN line.
 */
package com.adventnet.sym.server.toolsgateway.rds;

import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RDSNewViewerManager extends RDSViewerManager {

    private static Logger rdsGatewayLogger = Logger.getLogger("RDSGatewayLogger");

    public RDSNewViewerManager(ClientDetails clientObj) {
        super(clientObj);
    }

    boolean handShakeWithViewer() {
        boolean isKeyValid = false;

        try {
            // Same framing as the agent handshake: INIT SESSION <count> comes first, then count
            // non-empty lines, taken from this read first and then from further reads.
            String socketData = clientSocket.readString();
            StringTokenizer lineReader = new StringTokenizer(socketData, "\n");
            String cmdCount = lineReader.nextToken().substring("INIT SESSION".length()).trim();
            int count = Integer.parseInt(cmdCount);

            for (int i = 0; i < count; i++) {
                String currentLine;
                if(lineReader.hasMoreTokens()) {
                    currentLine = lineReader.nextToken();
                }else {
                    currentLine = clientSocket.readString();
                }
                // KEY decides the result, with the last KEY line winning; TECHNOLOGY_USED and
                // DISPLAY_NAME only fill viewer fields.
                if (currentLine.startsWith("KEY")) {
                    String connectionKey = currentLine.substring("KEY".length()).trim();
                    isKeyValid = validateMeetingKey(connectionKey);
                } else if (currentLine.startsWith("TECHNOLOGY_USED")) {
                    String technology = currentLine.substring("TECHNOLOGY_USED".length()).trim();
                    // Only a value starting with HTML5 changes viewerType; any other value leaves
                    // it as it was.
                    if (technology.startsWith("HTML5")) {
                        viewerType = "HTML5";
                    }
                } else if (currentLine.startsWith("DISPLAY_NAME")) {
                    username = currentLine.substring("DISPLAY_NAME".length()).trim();
                }
            }

            // A missing or rejected key sends DISCONNECTED. An earlier exception skips this, and
            // the method returns false after logging.
            if(!isKeyValid) {
                sendMessage("DISCONNECTED");
            }

        } catch (Exception e) {
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception during gateway command validation", e);
        }

        return isKeyValid;
    }

    /**
     * Wraps the text in RDSClientManager.SendMessage and sends its string form; a failure is
     * logged and rethrown to the caller.
     */
    void sendMessage(String agentMessage) throws Exception {
        try {
            RDSClientManager.SendMessage sendMessage = new RDSClientManager.SendMessage(agentMessage);
            clientSocket.sendString(sendMessage.toString(), false);
        } catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId+" - Exception while sending message", ex);
            throw ex;
        }
    }

    @Override
    public void onSocketReady() {

        rdsGatewayLogger.log(Level.INFO, uniqueId+" - OnSocketReady Event Obtained");

        if(handShakeWithViewer())
        {
            RDSSession rdsSession = (RDSSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RDS, meetingKey);
            // The viewer joins only when the session exists, its client id is valid for that
            // session and no participant already holds that id; in every other case its socket is
            // closed.
            if (rdsSession != null) {
                if(rdsSession.isViewerIdValid(getClientId())) {
                    if (rdsSession.getParticipantsMap().get(getClientId()) == null) {
                        GatewaySessionManager.getInstance().addClientToSession(ToolConstants.ToolID.RDS, meetingKey, this);
                    } else {
                        closeSocket();
                        rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Client already present in session");
                    }
                } else {
                    closeSocket();
                    rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Client ID is not generated for this session");
                }
            } else if(rdsSession == null) {
                closeSocket();
                rdsGatewayLogger.log(Level.WARNING, uniqueId + " - RDS session is null. Closed the socket");
            }
        }
    }

    @Override
    void sendWsViewerInitInfo() throws Exception {
        // Viewer form of the reply: ten lines after the header, including AGENT_STATUS
        // NOT_STARTED.
        String successMessage = RDSGatewayUtil.initSuccessResponse(false, getClientId());
        sendMessage(successMessage);

    }
    @Override
    void sendSessionInfo(boolean isSessionStarted) throws Exception {
        String comment = "";
        // When the agent is down, the comment tells a timeout apart from a loss. Example: last
        // contact 150000 ms ago with an echo still unanswered gives CLIENT_INACTIVE; the same idle
        // time with the echo answered, or only 60000 ms idle, gives LOST.
        if (!isSessionStarted) {
            long idleTime = System.currentTimeMillis() - getLastContactTime();
            boolean isSessionTimeOut = (idleTime >= 2 * 60 * 1000) && waitingForEchoResponse;
            comment = isSessionTimeOut ? "CLIENT_INACTIVE" : "LOST";
        }

        JSONObject response = new JSONObject();
        response.put("byte_size", 0);
        response.put("protocol", "CONN");
        response.put("state", isSessionStarted ? "UP" : "DOWN");
        response.put("c_role", "AGENT");
        response.put("c_id", agentClientId);
        response.put("c_tech", "--");
        response.put("c_module", "--");
        response.put("c_email", "");
        // c_name carries this manager's username field, the one that DISPLAY_NAME sets during the
        // handshake.
        response.put("c_name", username);
        response.put("comment", comment);

        String responseData = "ZS " + response.toString() + "\n";
        String client = "A";
        // Example: a started session with agentClientId 3 appends "ATT CONN UP A 3 ATTENDEE --
        // dummy@dummy " followed by the name; a stopped one appends "ATT CONN DOWN A 3 ".
        if (isSessionStarted) {
            responseData += "ATT CONN UP " + client + " " + agentClientId + " ATTENDEE " + "--" + " " + "dummy@dummy" + " " + username;
        } else {
            responseData += "ATT CONN DOWN " + client + " " + agentClientId + " " + "";
        }
        sendMessage(responseData);
    }

    @Override
    public void processCommand(String command) throws IOException {
        try {
            // Trimmed first so that the prefix tests and the exact echo match ignore surrounding
            // whitespace.
            command = command.trim();
            rdsGatewayLogger.log(Level.FINEST, uniqueId + " - Command received : " + command);
            // IMAGETIME and ATT ECHO are handled before the prefix filter; any other text that
            // matches no prefix is dropped.
            if(command.startsWith("IMAGETIME")) {
                processImageTime(command);
            } else if(command.startsWith("ATT ECHO")) {
                processEcho(command);
            } else if (canForwardCommand(command)) {
                sendToAgent(command);
            }
        } catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId+" - Exception while processing the command", ex);
        }
    }

    /**
     * This override and the three below it are empty, so nothing is sent through these hooks.
     */
    @Override
    protected void sendInitInfo() throws Exception {

    }

    @Override
    protected void sendViewerConnectionInfo() throws Exception {

    }

    @Override
    void sendResolutionCommand(String command) throws Exception {

    }

    @Override
    void sendUserNameCommand(String command) throws Exception {

    }

    /**
     * Answers an echo check, or on a reply clears waitingForEchoResponse, which sendSessionInfo
     * reads when choosing CLIENT_INACTIVE.
     */
    private void processEcho(String command) throws Exception {
        if (command.equals("ATT ECHO CHECK ATT")) {
            sendMessage("ATT ECHO RESP OK");
        } else if (command.equals("ATT ECHO RESP OK")) {
            waitingForEchoResponse = false;
        }
    }

    /**
     * Turns "IMAGETIME <imageId> <time>" into "IMAGETIME <clientId> <imageId> <time>"; for
     * example, "IMAGETIME 12 1700" from client 5 becomes "IMAGETIME 5 12 1700". Both numbers are
     * parsed, so "012" goes out as "12", and a missing or non-numeric token throws to
     * processCommand.
     */
    private void processImageTime(String command) throws Exception {
        StringTokenizer tokenizer = new StringTokenizer(command);
        tokenizer.nextToken();
        String idString = tokenizer.nextToken();
        int imageId = Integer.parseInt(idString);
        String timeString = tokenizer.nextToken();
        long time = Long.parseLong(timeString);
        String imageTimeCommand = "IMAGETIME " + getClientId() + " " + imageId + " " + time;
        sendToAgent(imageTimeCommand);
    }

    /**
     * Trailing spaces pin the whole command word: "MS 4" matches "MS " but not "M ", and "MONITOR"
     * matches neither.
     */
    private final String[] validCommands = {"M ", "K ", "MS ", "FWD", "REFRESH", "ZB", "SHARE_MONITOR"};

    /**
     * Unlike the agent side there is no ignore list; the first matching prefix lets the command
     * through to the agent.
     */
    private boolean canForwardCommand(String command) {
        for(String validCommand : validCommands) {
            if(command.startsWith(validCommand)) {
                return true;
            }
        }
        return false;
    }

}
