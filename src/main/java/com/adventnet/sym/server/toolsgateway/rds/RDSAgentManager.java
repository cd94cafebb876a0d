/*
 * Handles the agent end of a remote desktop session in the gateway. When the socket is ready it
 * checks the init command and a CLIENT_TYPE line, then attaches itself to the session found by
 * meeting key. After that, processCommand reads trimmed text commands and either forwards them to
 * the viewer listeners or handles them. Image and clipboard headers are followed by raw payload
 * bytes, which are read right away so that the next readString starts at a command. Fields
 * remember the last batch ID, resolution command and username command between commands.
 */
package com.adventnet.sym.server.toolsgateway.rds;

import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handler for Agent socket in RDS Gateway.
 */
public class RDSAgentManager extends RDSClientManager {
    
    /**
     * Second token of the most recent IMAGETIME command; handleFinishedCommand echoes it back to
     * the agent as IMAGETIMEG, so FINISHED relies on an earlier IMAGETIME to carry a real ID.
     */
    private String imageBatchID;
    /**
     * Contact time of the previous IMAGETIME; 0 means none has arrived yet, so the first IMAGETIME
     * only records a baseline and computes no delay.
     */
    private long lastImageTime=0;
    private long imageTimeDelay=0;
    /**
     * Latest RES command from the agent, kept so it can be read back through getResolutionCommand
     * after the broadcast.
     */
    private String resolutionCommand = null;
    /**
     * Only changed through setAgentMonitorBlankStatus; nothing in this class reads it to change
     * what is forwarded.
     */
    private boolean isMonitorBlanked = false;
    private static Logger rdsGatewayLogger = Logger.getLogger("RDSGatewayLogger");
    /**
     * Latest FWD command, stored before it is forwarded so getUserNameCommand returns it.
     */
    private String userNameCommand=null;

    public RDSAgentManager(ClientDetails clientObj) {
        super(clientObj);
    }
    
    String getResolutionCommand(){
        return this.resolutionCommand;
    }
    String getUserNameCommand(){
        return this.userNameCommand;
    }
      
    boolean isAgentMonitorBlanked() {
        return this.isMonitorBlanked;
    }
    
    void setAgentMonitorBlankStatus(boolean status) {
        this.isMonitorBlanked = status;
    }
    
    //Only for Native Agent 
    @Override
    public void onSocketReady() {
        try {
            rdsGatewayLogger.log(Level.INFO, uniqueId+" - OnSocketReady Event Obtained");
            // The nested checks run in order: validateGatewayInitCommand, then validateClientType,
            // which reads one more line from the socket. So the agent must send the client type
            // right after the init command. super.onSocketReady() runs even when either check
            // fails, and any exception is logged here and not passed to the caller.
            if (validateGatewayInitCommand()) {
                if(validateClientType()) {
                    //Get corresponding viewer session and add agent manager to session listeners
                    RDSSession rdsSession = (RDSSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RDS, meetingKey);
                    // If the session is already started, its current agent connection is closed
                    // before this manager is added. Because this check comes before the null
                    // check, it is skipped when no session exists.
                    if (rdsSession!=null && rdsSession.isSessionStarted()) {
                        rdsSession.closeAgentSocket();
                        rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Existing agent connection closed");
                    }
                    if (rdsSession==null) {
                        closeSocket();
                        rdsGatewayLogger.log(Level.WARNING, uniqueId + " - RDS session is null. Closed the socket");
                    } else {
                        GatewaySessionManager.getInstance().addClientToSession(ToolConstants.ToolID.RDS, meetingKey, this);
                    }
                }
                else {
                    sendError("INVALID CLIENT_TYPE\n");                
                }
            }
            super.onSocketReady();
        } catch (Exception ex) {
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception at OnSocketReady", ex);
        }
    }
    
    /**
     * Reads exactly one line from the socket and accepts it only if, after trimming, it is
     * "CLIENT_TYPE NATIVE". The match is case-sensitive, so "CLIENT_TYPE native" returns false.
     * When the prefix is missing, the logged type stays null. Read errors are logged and rethrown.
     */
    boolean validateClientType() throws Exception {
        try{
            String clientType = null;
            String data = clientSocket.readString();
            data = data.trim();
            if (data.length() > 0 && data.startsWith("CLIENT_TYPE ")) {
                clientType = data.substring("CLIENT_TYPE ".length());
                if (clientType.equals("NATIVE")) {
                    rdsGatewayLogger.log(Level.INFO, uniqueId + " - Valid Client Type");
                    return true;
                }
            }
            rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Invalid Client Type : " + clientType);
            return false;
        }
        catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while reading ClientType init param", ex);
            throw ex;
        }
    }

    /**
     * Adds a second check on top of the inherited one: the meetingKey field must equal the key
     * stored for this client ID through RDSUtil. Any exception, including one from a null
     * meetingKey, is logged and leads to false rather than being thrown.
     */
    @Override
    boolean validateMeetingKey(String encKey){
        boolean validationResult = false;
        try{

            if(super.validateMeetingKey(encKey)){
                rdsGatewayLogger.log(Level.FINE, uniqueId + " - Super class validation success");
                String origKeyInDB = RDSUtil.getInstance().getOriginalMeetingKey(getClientId());
                if(meetingKey.equals(origKeyInDB)){
                    validationResult = true;
                } else{
                    rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Meeting key mismatch between the value in DB and the value received");
                }
            }
        }catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while validating Meeting Key", ex);
        }
        return validationResult;
    }
            
    /**
     * Sends four newline-terminated lines in a fixed order: TOPIC, SET_REQ_CTRL auto, CHAT_URL and
     * DEFAULTSHARE TRUE. Each uses a plain sendString with no SendMessage wrapper.
     */
    void sendInitResponse() throws Exception{
        try{
            String meetingTopic = null;
            String topic = "TOPIC " + meetingTopic + "\n";
            clientSocket.sendString(topic, false);
            
            String agentType = "SET_REQ_CTRL auto\n";
            clientSocket.sendString(agentType, false);

            // Send URL for connecting to chat server.
            String chatURL = "CHAT_URL chatURL\n";
            clientSocket.sendString(chatURL,false);
            clientSocket.sendString("DEFAULTSHARE TRUE\n",false);
            rdsGatewayLogger.log(Level.INFO, uniqueId + " - Sent Init Response");
        }catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending init response", ex);
            throw ex;
        }
    }

    /**
     * Casts every listener to RDSViewerManager, so a listener of any other type raises
     * ClassCastException, which is logged and rethrown. The first failing viewer stops the loop,
     * and later viewers get nothing.
     */
    void sendSessionInfoToViewers(boolean isSessionStarted) throws Exception{
        Set<Long> clientIdSet = getListenerClientIdSet();
        try{
            for (Long clientId : clientIdSet) {
                RDSViewerManager rdsViewer = (RDSViewerManager) getListener(clientId);
                rdsViewer.sendSessionInfo(isSessionStarted);
            }
            rdsGatewayLogger.log(Level.INFO, uniqueId + " - Session info to Viewers");
        }catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending session info to viewers", ex);
            throw ex;
        }
    }

    private void handleImageCommand(String imgCommand) throws Exception{

        // Drops the "IMAGEDATA LENGTH" prefix. The remaining tokens are: payload length,
        // uncompressed length, x1, y1, x2, y2, image type and an optional monitor number.
        String trimmedCommand = imgCommand.substring("IMAGEDATA LENGTH".length());
        //Use StringTokenizer to get the length of uncompressed data
        try{
            StringTokenizer strTok = new StringTokenizer(trimmedCommand);
            int numOfTokens = strTok.countTokens();
            // With fewer than 7 tokens nothing is parsed and no payload bytes are read. Example:
            // "IMAGEDATA LENGTH 1200 4800 0 0 64 48 JPG" has 7 tokens, so it uses monitor 1 and
            // reads 1200 bytes. Adding " 2" makes 8 tokens and selects monitor 2.
            if(numOfTokens >= 7){
                // A non-numeric field throws NumberFormatException here, before any payload is
                // read. The exception is rethrown, and processCommand logs it without closing the
                // connection.
                int length = Integer.parseInt(strTok.nextToken());
                int unCompressedLength = Integer.parseInt(strTok.nextToken());
                int x1Cord = Integer.parseInt(strTok.nextToken());
                int y1Cord = Integer.parseInt(strTok.nextToken());
                int x2Cord = Integer.parseInt(strTok.nextToken());
                int y2Cord = Integer.parseInt(strTok.nextToken());
                String imgType = strTok.nextToken();
                int monitorNumber;
                if(numOfTokens>7){
                    monitorNumber = Integer.parseInt(strTok.nextToken());
                }else{
                    monitorNumber = 1;    
                }
                
                // Consumes exactly length bytes of binary payload from the socket before
                // returning. This keeps the stream lined up for the next text command.
                byte[] imageBuffer = clientSocket.readBytes(length);
                broadcastImageToViewers(imageBuffer, unCompressedLength, x1Cord, y1Cord, x2Cord, y2Cord, imgType, monitorNumber);
            }
        }catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while broadcasting image to viewers", ex);
            throw ex;
        }
    }

    /**
     * Tells the agent which batch has finished by sending IMAGETIMEG with the stored batch ID,
     * then passes FINISHED on to viewers.
     */
    private void handleFinishedCommand(String command) throws Exception{
        try{
            String imgTimeGateway = "IMAGETIMEG " + imageBatchID;
            sendMessage(imgTimeGateway);
            broadcastFinishedCommandToViewers(command);
        }catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while handling finished command", ex);
            throw ex;
        }
    }

    private void handleImageTime(String command) throws Exception{
        try{
            // Example: a previous IMAGETIME at 10000 and this one at 14500 gives a delay of 4500,
            // which is above 3000 and logs a warning. Either way lastImageTime moves to the
            // current contact time.
            if(lastImageTime == 0){
                lastImageTime = getLastContactTime();
            }
            else{
                imageTimeDelay = getLastContactTime()-lastImageTime;
                if(imageTimeDelay>3000){
                    rdsGatewayLogger.log(Level.WARNING, uniqueId + " - ImageTime received after 30 seconds");
                }
                lastImageTime = getLastContactTime();
            }
            
            // The raw command is broadcast before it is parsed, so viewers get it even when it is
            // too short to give a batch ID. Example: "IMAGETIME 42" sets imageBatchID to "42".
            broadcastMessageToViewers(command);
            StringTokenizer strTok = new StringTokenizer(command);
            if(strTok.countTokens()>=2){
                strTok.nextToken();
                imageBatchID = strTok.nextToken();
            }
            else{
                rdsGatewayLogger.log(Level.WARNING , uniqueId+" - Protocol mismatch in "+command);
            }
        }catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while broadcasting image time to viewers", ex);
            throw ex;
        }
    }

    /**
     * Handles "CLIP <viewerId> <length>". If the third token is LIMIT_EXCEEDED or
     * INVALID_DATA_TYPE, no payload follows and only that status goes to the viewer. Otherwise
     * length bytes are read and sent to that one viewer, not broadcast.
     */
    private void handleClipCommand(String command) throws Exception{
        try{
            String trimmedCommand = command.substring("CLIP".length());
            StringTokenizer strTok = new StringTokenizer(trimmedCommand);
            int length=0;
            String viewerId="";
            String lengthString = "";

            if(strTok.countTokens() >= 2){
                viewerId = strTok.nextToken();
                lengthString = strTok.nextToken();
                
                if (lengthString.equals("LIMIT_EXCEEDED")) {
                    sendClipMsgInfo("CLIP LIMIT_EXCEEDED", viewerId);
                    return;
                }
                else if (lengthString.equals("INVALID_DATA_TYPE")) {
                    sendClipMsgInfo("CLIP INVALID_DATA_TYPE", viewerId);
                    return;
                } else {
                    // A non-numeric length throws NumberFormatException before any bytes are read.
                    // The exception reaches processCommand's NumberFormatException branch, which
                    // logs it and keeps the connection open.
                    length = Integer.parseInt(lengthString);
                }
                
                byte[] clipBuffer = clientSocket.readBytes(length);
                sendClipboardDataToViewer(clipBuffer, length, viewerId);
            }else{
                rdsGatewayLogger.log(Level.INFO, uniqueId + ": Invalid token count in clip command: "+strTok.countTokens() );
            }
        }catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending clipboard data to viewers", ex);
            throw ex;
        }
    }
    
    /**
     * Dispatches on the trimmed command, and the order of the checks matters. The "IMAGEDATA
     * LENGTH" and "IMAGETIME" prefixes are tested before looser ones. "CUR " with its space does
     * not match "CUR_MONITOR", which reaches its own branch. IOException is logged and rethrown,
     * while NumberFormatException and other exceptions are logged and swallowed so the next
     * command can still be read.
     */
    @Override
    public void processCommand(String command) throws IOException {
        try {
            command = command.trim();
            rdsGatewayLogger.log(Level.FINEST, uniqueId + " - Command Received : " + command);
            // The wrapping catch blocks in the handlers rethrow the original exception type, so an
            // IOException from a socket read still lands in the IOException branch below.
            if (command.startsWith("IMAGEDATA LENGTH")) {
                handleImageCommand(command);                
            } else if (command.equals("FINISHED")) {
                handleFinishedCommand(command);
            }
            else if(command.startsWith("IMAGETIME")){
                handleImageTime(command);
            }
            else if (command.startsWith("RES")){
                sendResolutionCommandToViewers(command);
            }
            else if (command.startsWith("CLIP")) {
                handleClipCommand(command);
            }
            else if(command.startsWith("CUR ") || command.startsWith("W ")){
                broadcastMessageToViewers(command);
            }
            else if(command.startsWith("CTRL")){
                broadcastMessageToViewers(command);
            }
            else if(command.equals("SHARE STOP")){
                broadcastMessageToViewers(command);
            }
            else if(command.equals("SHARE START")){
                broadcastMessageToViewers(command);
            }
            else if (command.startsWith("ROLE_CHANGE")) {
                // Forwards the role change to viewers first, then acknowledges it to the agent
                // with ROLE_CHANGE_ACCEPTED.
                broadcastMessageToViewers(command);
                sendMessage("ROLE_CHANGE_ACCEPTED");
            }
            else if (command.startsWith("FILETRANSFER INITIATE")){
                broadcastMessageToViewers(command);
            }
            else if (command.startsWith("NUMOFMONITORS")){
                broadcastMessageToViewers(command);
            }
            else if (command.startsWith("CUR_MONITOR")){
                broadcastMessageToViewers(command);
            }
            else if (command.startsWith("AGENTSTATUS")) { //Forwarding the Agent Active/Inactive status to Viewer
                broadcastMessageToViewers(command);
            }
            else if (command.startsWith("MONITOR_REGION")) {
                broadcastMessageToViewers(command);
            }
            else if (command.startsWith("NOTIFY_MONITOR_CHANGE")) {
                broadcastMessageToViewers(command);
            }
            else if (command.startsWith("MM_SUPPORTED")) {
                broadcastMessageToViewers(command);
            }
            else if (command.startsWith("MM_STATUS")) {
                broadcastMessageToViewers(command);
            }
            else if(command.equals("BYE")){
                // BYE is turned into an IOException, which the catch below rethrows to the caller
                // of processCommand.
                throw new IOException("Agent said bye");
            }
            else if(command.equals("ECHO")){
                // Clears the inherited flag that records an outstanding ECHO.
                waitingForEchoResponse = false;
                rdsGatewayLogger.log(Level.INFO, uniqueId + " - Received command : " + command);
            }
            else if(command.startsWith("FWD")){
                handleUserNameCommand(command);
            }
            else if(command.equals("RTC_REQUEST") || command.startsWith("RTC_AVOID")){
                handleRtcRequestAvoid(command);
                
            }
            else if(command.startsWith("SDP ")){
                broadcastMessageToViewers(command);
            }
            
            else if(command.startsWith("CANDIDATE ")){
                broadcastMessageToViewers(command);
            }
            else if(command.equals("UNKNOWN COMMAND")){
                rdsGatewayLogger.log(Level.WARNING, uniqueId+" - Agent has echoed back UNKNOWN command");
            }
            else{
                rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Unhandle command : " + command);
            }
        } catch (IOException ioe) {
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - IOException while processing command", ioe);
            throw ioe;
        }catch(NumberFormatException nfe){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - NumberFormatException while processing command", nfe);
        }catch(Exception e){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while processing command", e);
        }
    }
    
    /**
     * For each connected viewer, sends a VIEWER CONNECTED line to the agent and records this
     * agent's client ID on the viewer. It stops at the first failure and rethrows.
     */
    void sendViewerInfo() throws Exception{
        try{
            Set<Long> clientIdSet = getListenerClientIdSet();
            Long agentClientId = getClientId();
            for (Long clientId : clientIdSet) {
                RDSViewerManager existingViewer = (RDSViewerManager) getListener(clientId);
                sendConnectedViewerInfo(existingViewer.getClientId(), existingViewer.getViewerType(), existingViewer.getIpAddress(), existingViewer.getUsername());
                existingViewer.setAgentClientId(agentClientId);
            }
            rdsGatewayLogger.log(Level.INFO, uniqueId + " - Exising viewers info has been sent to Agent");
        }catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending viewer info to Agent");
            throw ex;
        }
    }
    
    /**
     * Holds one image update. The buffer is sent to viewers as-is, after a header rebuilt from
     * these fields.
     */
    private class ImageEvent extends RDSClientManager.Data{
        byte[] imageBuffer;
        private String imageType;
        private int uncompresImgLength,x1,x2,y1,y2;
        private int monitorNumber;
        ImageEvent(byte[] imageBuffer, String imageType, int uncompresImgLength, int x1, int y1, int x2, int y2, int monitorNumber){
            this.imageBuffer=imageBuffer;
            this.imageType=imageType;
            this.uncompresImgLength=uncompresImgLength;
            this.x1=x1;
            this.x2=x2;
            this.y1=y1;
            this.y2=y2;
            this.monitorNumber = monitorNumber;
        }

        int getImageSize(){
            return imageBuffer.length;
        }

        @Override
        public String toString(){            
            // Rebuilds the header from the actual buffer length and always includes the monitor
            // number. Example: an agent header with 7 tokens reaches viewers as "IMAGEDATA LENGTH
            // 1200 4800 0 0 64 48 JPG 1\n".
            return "IMAGEDATA LENGTH "+imageBuffer.length+" "+uncompresImgLength+" "+x1+" "+y1+" "+x2+" "+y2+" "+imageType+" "+monitorNumber+"\n";
        }
    }

    /**
     * One viewer join or leave event, as the agent receives it.
     */
    private class ViewerEvent extends RDSClientManager.Data{
        private boolean viewerConnected;
        private long id;
        private String viewerType;
        private String ipAddress;
        private String email;
        
        ViewerEvent(boolean viewerConnected, long id, String viewerType, String ipAddress, String email) {
            this.viewerConnected = viewerConnected;
            this.id = id;
            this.viewerType = viewerType;
            this.ipAddress = ipAddress;
            this.email = email;
        }
        
        @Override
        public String toString(){
            // A connected event lists ID, type, IP address and the email field. A disconnected
            // event carries only the ID, so the other fields are ignored there.
            if(viewerConnected) {
                return "VIEWER CONNECTED "+id+" "+viewerType+" "+ipAddress+" "+email+"\n";
            }else {
                return "VIEWER DISCONNECTED "+id+"\n";
            }
        }
    }
    
    private void broadcastImageToViewers(byte[] imageBuffer, int uncompresImgLength, int x1, int y1, int x2, int y2, String imageType, int monitorNumber) throws Exception{
        try{
            // Builds one ImageEvent and sends its header and then its bytes to each viewer, as two
            // separate sends.
            if(getNumberOfListeners() != 0){
                if(imageBuffer!=null){
                    ImageEvent imageEvent = new ImageEvent(imageBuffer, imageType, uncompresImgLength, x1, y1, x2, y2, monitorNumber);
                    Set<Long> clientIdSet = getListenerClientIdSet();
                    for (Long cliId : clientIdSet) {
                        RDSViewerManager rdsViewer = (RDSViewerManager) getListener(cliId);
                        // Viewers still waiting for a resolution are skipped, so they get no image
                        // data until that flag is cleared.
                        if(rdsViewer.waitingForResolution){
                            continue;
                        }else{
                            // Images that are not PNG go to every ready viewer. PNG images go only
                            // to viewers of type HTML5 or HTML5_WEBRTC, and a PNG for any other
                            // viewer type is logged and dropped.
                            if(!imageType.equals("PNG")){
                                sendToListener(cliId, imageEvent.toString(), false);
                                sendToListener(cliId, imageEvent.imageBuffer, false);
                            }
                            else if(imageType.equals("PNG") && (rdsViewer.getViewerType().equals("HTML5_WEBRTC") || rdsViewer.getViewerType().equals("HTML5"))){
                                sendToListener(cliId, imageEvent.toString(), false);
                                sendToListener(cliId, imageEvent.imageBuffer, false);
                            }
                            else{
                                rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Unhandled image with IMAGE TYPE : "+imageType+" and VIEWER TYPE : "+rdsViewer.getViewerType());
                            }
                        }
                    }
                }
                else{
                    rdsGatewayLogger.log(Level.WARNING, uniqueId+" - Image buffer is NULL");
                }
            }else{
                rdsGatewayLogger.log(Level.FINE, uniqueId+" - No viewers available to receive the image");
            }
        }catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while broadcasting image to viewers", ex);
            throw ex;
        }
    }
    
    /**
     * Uses the same waitingForResolution skip as image data, so FINISHED only reaches viewers that
     * were sent the frames.
     */
    private void broadcastFinishedCommandToViewers(String command) throws Exception{
        try{
            if(getNumberOfListeners() != 0){
                SendMessage sendMessage = new SendMessage(command);

                Set<Long> clientIdSet = getListenerClientIdSet();
                for (Long cliId : clientIdSet) {
                    RDSViewerManager rdsViewer = (RDSViewerManager) getListener(cliId);
                    if(rdsViewer.waitingForResolution){
                        continue;
                    }else{
                        sendToListener(cliId, sendMessage.toString(), false);
                    }
                }
            }else{
                rdsGatewayLogger.log(Level.FINE, uniqueId+" - No viewers available to receive the FINISHED command");
            }
        }catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while broadcasting FINISHED command to viewers", ex);
            throw ex;
        }
    }
    /**
     * Sends to the single viewer named by viewerId. Long.valueOf throws NumberFormatException for
     * a non-numeric ID, and that exception is logged and rethrown by the general catch.
     */
    private void sendClipboardDataToViewer(byte[] clipBuffer, int length, String viewerId) throws Exception {
         try{
             
             if(getNumberOfListeners() != 0){
                RDSViewerManager rdsViewer = (RDSViewerManager) getListener(Long.valueOf(viewerId));
                // HTML5 and HTML5_WEBRTC viewers also keep the raw clipboard bytes on the viewer
                // object. Every viewer type is then sent the two messages below.
                if(rdsViewer.getViewerType().equals("HTML5_WEBRTC") || rdsViewer.getViewerType().equals("HTML5")) {
                    rdsViewer.setClipboardData(clipBuffer);
                }
                // The viewer gets a "CLIP <length>" header followed by the payload decoded as
                // UTF-8 text. The header holds the byte count, which differs from the character
                // count when the payload has multi-byte characters.
                String clipData = "CLIP "+length;
                String s = new String(clipBuffer, "UTF-8");
                SendMessage clipMessage = new SendMessage(clipData);
                SendMessage clipDataMessage = new SendMessage(s);
                sendToListener(Long.valueOf(viewerId), clipMessage.toString(), false);
                sendToListener(Long.valueOf(viewerId), clipDataMessage.toString(), false);
                
            }else{
                rdsGatewayLogger.log(Level.FINE, uniqueId+" - No viewers available to receive the FINISHED command");
            }
         }catch(UnsupportedEncodingException uee){
             rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while encoding ClipBuffer data", uee);
        }
        catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending clipboard data to viewer : "+ viewerId, ex);
            throw ex;
        }
    }
    
    /**
     * Passes a clipboard status such as "CLIP LIMIT_EXCEEDED" to one viewer. Nothing is sent when
     * there are no listeners.
     */
    public void sendClipMsgInfo(String command, String viewerId) throws Exception {
        try{
             if(getNumberOfListeners() != 0){
                RDSViewerManager rdsViewer = (RDSViewerManager) getListener(Long.valueOf(viewerId));
                if(rdsViewer.getViewerType().equals("HTML5_WEBRTC") || rdsViewer.getViewerType().equals("HTML5")) {
                    StringTokenizer strTok = new StringTokenizer(command);
                    // For HTML5 viewers, a two-token command records its second token as the
                    // clipboard data type. Example: "CLIP INVALID_DATA_TYPE" gives
                    // INVALID_DATA_TYPE. A command with any other token count is still forwarded,
                    // but records nothing.
                    if(strTok.countTokens() == 2){
                        strTok.nextToken();
                        String clipDataType = strTok.nextToken();
                        rdsViewer.setClipboardDataType(clipDataType);
                    }
                }
                SendMessage clipMessage = new SendMessage(command);
                sendToListener(Long.valueOf(viewerId), clipMessage.toString(), false);
            }
        }catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending Clip Info msg to viewer : "+viewerId, ex);
            throw ex;
        }
    }
    
    /**
     * Goes to the agent's own socket, wrapped in SendMessage. sendViewerEventMessage, by contrast,
     * writes its text with no wrapper.
     */
    void sendMessage(String agentMessage) throws Exception{
        try{
            SendMessage sendMessage = new SendMessage(agentMessage);
            clientSocket.sendString(sendMessage.toString(), false);
        }catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending message", ex);
            throw ex;
        }
    }
    
    /**
     * Sends one wrapped copy to all listeners. Unlike the image and FINISHED paths, this method
     * does not check waitingForResolution itself.
     */
    void broadcastMessageToViewers(String message) throws Exception{
        try{
           
            if(getNumberOfListeners() != 0){
                SendMessage viewerMessage = new SendMessage(message);
                broadcastToListeners(viewerMessage.toString(), false);
            }else{
                rdsGatewayLogger.log(Level.FINE, uniqueId+" - No viewers available to receive the message : "+message);
            }
        }catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while broadcasting message to viewers", ex);
            throw ex;
        }
    }
    
    private void sendResolutionCommandToViewers(String resolutionCommand) throws Exception{
        // Stored before the loop, so the field holds the new command even if sending it to a
        // viewer throws.
        this.resolutionCommand = resolutionCommand;
        Set<Long> clientIdSet = getListenerClientIdSet();
        try{
            for (Long clientId : clientIdSet) {
                RDSViewerManager existingViewer = (RDSViewerManager) getListener(clientId);
                existingViewer.sendResolutionCommand(resolutionCommand);
            }
            rdsGatewayLogger.log(Level.INFO, uniqueId + " - Resolution command sent to existing viewers -> "+resolutionCommand);
        }catch(Exception ex){
            rdsGatewayLogger.log(Level.INFO, uniqueId + " - Exception while sending resolution command to viewers", ex);
            throw ex;
        }
    }
    
    //Forwards the FWD user name command to existing viewers
    private void handleUserNameCommand(String command){
        userNameCommand = command;
        Set<Long> clientIdSet = getListenerClientIdSet();
        try{
            for (Long clientId : clientIdSet) {
                RDSViewerManager existingViewer = (RDSViewerManager) getListener(clientId);
                existingViewer.sendUserNameCommand(userNameCommand);
            }
            rdsGatewayLogger.log(Level.INFO, uniqueId + " - Current username command sent to existing viewers -> "+command);
        }catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, "{0} - Exception while handling agent username : {1}", new Object[]{uniqueId, ex});
        }
    }
    /**
     * When a new viewer joins the session, sendViewerInfo will be initiated which in turn invokes sendConnectedViewerInfo
     * @param clientId
     * @param type
     * @param ipAddress
     * @param username
     * @throws Exception 
     */
    
    void sendConnectedViewerInfo(long clientId, String type, String ipAddress, String username) throws Exception {
        // Wraps sendViewerEventMessage with logging. Errors are logged and rethrown to
        // sendViewerInfo or to other callers.
        try{
            sendViewerEventMessage(true, clientId, type, ipAddress, username);
            rdsGatewayLogger.log(Level.INFO, uniqueId + " - VIEWER CONNECTED info sent");
        }catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending VIEWER CONNECTED info", ex);
            throw ex;
        }
    }
    /**
     * This info will be triggered when a viewer leaves the session
     * @param clientId
     * @param type
     * @param ipAddress
     * @param username
     * @throws Exception 
     */
    void sendDisconnectedViewerInfo(long clientId, String type, String ipAddress, String username) throws Exception {
        // The type, address and username are passed on, but the disconnected message built by
        // ViewerEvent carries only the client ID.
        try{
            sendViewerEventMessage(false ,clientId, type, ipAddress, username);
            rdsGatewayLogger.log(Level.INFO, uniqueId + " - VIEWER DISCONNECTED info sent");
        }catch(Exception ex){
            rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending VIEWER DISCONNECTED info", ex);
            throw ex;
        }
    }
    
    /**
     * Writes the event text straight to the agent socket without the SendMessage wrapper that
     * sendMessage uses.
     */
    protected void sendViewerEventMessage(boolean isConnected, Long id, String type, String ipAddress, String username) throws Exception {
        ViewerEvent viewerEvent = new ViewerEvent(isConnected, id, type, ipAddress, username);
        clientSocket.sendString(viewerEvent.toString(), false);
    }
    
}
