/*
 * Handles the agent side of an RDS gateway connection that uses a line-based protocol.
 * onSocketReady first runs the INIT SESSION handshake, then joins the agent to the meeting's
 * RDSSession, closing the socket of an agent already in a started session. After that,
 * processCommand routes each incoming string: ZB blocks are put back together, forwarded to
 * listeners and acknowledged; ATT ECHO probes are answered or recorded; and other commands reach
 * listeners only if they match the forwarding prefixes. Viewer connect and disconnect events are
 * reported to the agent as a ZS JSON line followed by an ATT CONN line.
 */
package com.adventnet.sym.server.toolsgateway.rds;

import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RDSNewAgentManager extends RDSAgentManager {

    private static Logger rdsGatewayLogger = Logger.getLogger("RDSGatewayLogger");
    /**
     * ISO-8859-1 maps every byte to exactly one char and back, so the byte counts in ZB headers
     * can be used as string lengths, and getBytes gives back the original binary data.
     */
    private final Charset encoding = StandardCharsets.ISO_8859_1;

    public RDSNewAgentManager(ClientDetails clientObj) {
        super(clientObj);
        // Set in the constructor, before any read, so the handshake and every command are decoded
        // with the same one-byte mapping.
        clientSocket.setConversionCharset(encoding);
    }

    //INIT SESSION <No of lines>
    //KEY <Meeting Key>
    boolean handShakeWithAgent() {

        boolean isKeyValid = false;
        try {

            // The first read must begin with the INIT SESSION line, whose number says how many
            // lines follow. Lines already in this read are used first, and any still missing are
            // read from the socket, one string each.
            String socketData = clientSocket.readString();
            // Splitting on newline skips empty lines, so blank lines do not count toward the
            // total.
            StringTokenizer lineReader = new StringTokenizer(socketData, "\n");
            String cmdCount = lineReader.nextToken().substring("INIT SESSION".length()).trim();
            int count = Integer.parseInt(cmdCount);

            for(int i=0; i<count; i++) {
                String currentLine;
                if(lineReader.hasMoreTokens()) {
                    currentLine = lineReader.nextToken();
                }else {
                    currentLine = clientSocket.readString();
                }

                // Only KEY lines matter here; if several appear, the last one decides the result.
                if(currentLine.startsWith("KEY")) {
                    String connectionKey = currentLine.substring("KEY".length()).trim();
                    isKeyValid = validateMeetingKey(connectionKey);
                }
            }

            // A missing or rejected key sends DISCONNECTED to the agent. An earlier exception,
            // such as a non-numeric count, skips this, and the method returns false after logging.
            if(!isKeyValid) {
                sendMessage("DISCONNECTED");
            }

        } catch (Exception e) {
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception during gateway command validation", e);
        }

        return isKeyValid;
    }

    @Override
    public void onSocketReady() {

        rdsGatewayLogger.log(Level.INFO, uniqueId+" - OnSocketReady Event Obtained");

        // A failed handshake leaves the socket as it is in this method.
        if(handShakeWithAgent())
        {
            RDSSession rdsSession = (RDSSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RDS, meetingKey);
            // A started session already has an agent, so that agent's socket is closed before this
            // connection is added.
            if ((rdsSession != null) && (rdsSession.isSessionStarted())) {
                rdsSession.closeAgentSocket();
                rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Existing agent connecctiono closed");
            }
            // With no session for the key there is nothing to join, so this socket is closed.
            if (rdsSession == null) {
                closeSocket();
                rdsGatewayLogger.log(Level.WARNING, uniqueId + " - RDS Session is null. Closed the socket");
            } else {
                GatewaySessionManager.getInstance().addClientToSession(ToolConstants.ToolID.RDS, meetingKey, this);
            }
        }
    }

    /**
     * Empty, so nothing is sent through this hook.
     */
    @Override
    protected void sendInitInfo() throws Exception {

    }

    @Override
    void sendInitResponse() throws Exception {

        // Agent form of the reply: nine lines after the header, ending with this client's id.
        String successMessage = RDSGatewayUtil.initSuccessResponse(true, getClientId());
        sendMessage(successMessage);

    }

    /**
     * Tells the agent that a viewer joined or left. Example: connected, id 7, type HTML5, name
     * user1 sends the ZS JSON line followed by "ATT CONN UP V 7 ATTENDEE HTML5 dummy@dummy user1";
     * a disconnect sends "ATT CONN DOWN V 7 " with a trailing space.
     */
    @Override
    protected void sendViewerEventMessage(boolean isConnected, Long id, String type, String ipAddress, String username) throws Exception {

        JSONObject response = new JSONObject();
        response.put("byte_size", 0);
        response.put("protocol", "CONN");
        response.put("state", isConnected ? "UP" : "DOWN");
        response.put("c_role", "VIEWER");
        response.put("c_id", id);
        response.put("c_tech", type);
        response.put("c_module", type);
        response.put("c_email", "dummy@dummy");
        response.put("c_name", username);
        response.put("comment", "-1");

        String responseData = "ZS " + response.toString() + "\n";
        String client = "V";
        if (isConnected) {
            responseData += "ATT CONN UP " + client + " " + id + " ATTENDEE " + "HTML5" + " " + "dummy@dummy" + " " + username;
        } else {
            responseData += "ATT CONN DOWN " + client + " " + id + " " + "";
        }
        sendMessage(responseData);

    }

    // Forwards a binary ZB block to the listeners and acknowledges it to the agent
    void processZB(String zbCommand) throws Exception {
        // Because delimiters are returned as tokens, the first token is the header line without
        // its newline, for example "ZB 5"; the header's second word is the body length in bytes.
        StringTokenizer lineReader = new StringTokenizer(zbCommand, "\n", true);
        String zbHeader = lineReader.nextToken();
        StringTokenizer spacedReader = new StringTokenizer(zbHeader, " ");
        spacedReader.nextToken();
        int numberOfBytes = Integer.parseInt(spacedReader.nextToken());
        // remaining begins at the newline that ends the header.
        String remaining = zbCommand.substring(zbHeader.length(), zbCommand.length());
        byte[] sendBinaryData;
        String zbFooter;
        // The whole body is already present. Example: "ZB 5\nabcdeZB END 3" leaves remaining as
        // "\nabcdeZB END 3" (14 chars, more than 5), and skipping the newline plus the 5 body
        // chars gives the footer "ZB END 3".
        if (remaining.length() > numberOfBytes) {
            zbFooter = remaining.substring(numberOfBytes + 1, remaining.length());
            // A footer shorter than "ZB END" was cut off, so one more read completes it, and the
            // extra text is also added to the data that is forwarded.
            if (zbFooter.length() < "ZB END".length()) {
                String footerRest = clientSocket.readString();
                zbFooter += footerRest;
                zbCommand += footerRest;
            }
            sendBinaryData = zbCommand.getBytes(encoding);
        } else {
            // Only the header has arrived: the body is read as exactly numberOfBytes raw bytes,
            // and the footer as the next string; the forwarded data is header, body and footer
            // joined.
            byte[] zbBody = clientSocket.readBytes(numberOfBytes);
            zbFooter = clientSocket.readString();
            sendBinaryData = join(zbHeader.getBytes(encoding), join(zbBody, zbFooter.getBytes(encoding)));
        }
        broadcastToListeners(sendBinaryData, false);

        // The ack repeats whatever follows "ZB END" in the footer, so "ZB END 3" gives "ZB IB ACK
        // 3". A footer shorter than six characters makes substring throw, and processCommand logs
        // it.
        String agentAcknowledge = "ZB IB ACK" + zbFooter.substring("ZB END".length());
        sendMessage(agentAcknowledge);
    }

    /**
     * Answers the agent's echo check, or on an echo reply clears waitingForEchoResponse; any other
     * ATT ECHO text is ignored.
     */
    private void processEcho(String command) throws Exception {
        if (command.equals("ATT ECHO CHECK ATT")) {
            sendMessage("ATT ECHO RESP OK");
        } else if (command.equals("ATT ECHO RESP OK")) {
            waitingForEchoResponse = false;
        }
    }

    @Override
    public void processCommand(String command) throws IOException {
        try {
            // ZB and ATT ECHO are tested before the forwarding filter. Because "ATT" is a
            // forwarding prefix, testing echo after the filter would send echo traffic to the
            // listeners.
            if (command.startsWith("ZB")) {
                processZB(command);
            } else if (command.startsWith("ATT ECHO")) {
                processEcho(command);
            } else if(canForwardCommand(command)) {
                broadcastToListeners(command, false);
            }

            // Logged only after handling succeeds; a failing command is logged by the catch
            // instead, and no exception leaves this method.
            rdsGatewayLogger.log(Level.FINEST, uniqueId+" - Command Received : " + command);
        } catch (Exception e) {
            rdsGatewayLogger.log(Level.SEVERE, uniqueId+" - Exception while processing command", e);
        }
    }

    //Commands that are never forwarded to the listeners
    private final String[] ignoreCommands = {"I_PERF", "CMD CL_MONITOR"};

    /**
     * Prefixes are checked with startsWith. "CUR " includes its space, so it matches the CUR
     * command and not other words that begin with CUR.
     */
    private final String[] validCommands = {"RES", "CUR ", "CTRL", "FWD", "NUMOFMONITORS", "CUR_MONITOR", "RESTART", "ATT" , "MONITOR_DETAILS"};

    private boolean canForwardCommand(String command) {
        // The ignore list is checked first and wins over the valid list; a command that matches
        // neither list is dropped.
        for(String ignoreCommand : ignoreCommands) {
            if(command.startsWith(ignoreCommand)) {
                return false;
            }
        }
        for(String validCommand : validCommands) {
            if(command.startsWith(validCommand)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new array holding array1 followed by array2.
     */
    private static byte[] join(byte[] array1, byte[] array2) {
        byte[] joinedArray = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, joinedArray, 0, array1.length);
        System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);
        return joinedArray;
    }
}
