package com.adventnet.sym.server.toolsgateway.rds;

import com.adventnet.sym.server.tools.RDSChatHandler;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RDSViewerManager extends RDSClientManager {

	/**
	 * This holds the type of viewer.
	 */
	protected String viewerType;
	
	/**
	 * This is the username of teh viewer who will be connecting.
	 */
	protected String username;
	
	/**
	 * The client ID of the agent to which this viewer will be connecting.
	 */
	protected Long agentClientId;
	
	/**
	 * The IP address reported by the viewer during init.
	 */
	protected String ipAddress;
	
	boolean waitingForResolution = true;
	
	private static Logger rdsGatewayLogger = Logger.getLogger("RDSGatewayLogger");
	
	public RDSViewerManager(ClientDetails sockDetails) {
		super(sockDetails);
	}
	
	/**
	 * The clipboard data from the agent.
	 */
	protected RDSClipboardData clipbrdData = null;
	
	String getViewerType() {
		return viewerType;
	}
	
	public String getUsername() {
		return username;
	}

	public String getIpAddress() {
		return ipAddress;
	}
		
	void setAgentClientId(Long clientId) {
		this.agentClientId = clientId;
	}
	
	/**
	 * This method returns the clipboard data that is obtained from the agent.
	 * @return RDSClipboardData which was obtained from agent.
	 */
	public RDSClipboardData getClipboardData() {
		return clipbrdData;
	}
	
	/**
	 * This method sets the clipboard data type.
	 * @param data - The data type for the clip data.
	 */
	public void setClipboardDataType(String data) {
		// Creates the holder lazily with null data when only the type is known.
		if (clipbrdData == null) {
			clipbrdData = new RDSClipboardData(data, null);
		}
		else {
			clipbrdData.setClipboardDataType(data);
		}
	}
	
	/**
	 * This method sets the clipboard data, always as 'TEXT' type.
	 * @param data - Actual data that is used when paste option is used.
	 */
	public void setClipboardData(byte[] data) {
		// Any earlier type is overwritten with TEXT whenever data is set.
		if (clipbrdData == null) {
			clipbrdData = new RDSClipboardData("TEXT", data);
		}
		else {
			clipbrdData.setClipboardDataType("TEXT");
			clipbrdData.setClipboardData(data);
		}
	}
	
	/**
	 * This method is called after an socket is successfully accepted. Here
	 * the init parameters are validated and the viewer is added to its session.
	 */
	@Override
	public void onSocketReady() {
		try {
			rdsGatewayLogger.log(Level.INFO, uniqueId + " - OnSocketReady");
			
			// When the GATEWAY_INIT check fails, the init parameter lines are not read at all.
			if(validateGatewayInitCommand()) {		    
				if(!validateInitParams()) {
					sendError("INVALID CLIENT_TYPE\n");
				} else {			
					/*
					 * All checks comes together here. Here we will check whether the meeting key 
					 * is valid and also the client ID is a valid one for the key.
					 */
					RDSSession rdsSession = (RDSSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RDS, meetingKey);
					if(rdsSession != null) {
						// The client ID must be one issued for this meeting key, not just any
						// known ID.
						if(rdsSession.isViewerIdValid(getClientId())) {
							/* The client ID is a valid one. Also the meeting key is a valid one */
							/* check whether this is a valid new client connecting */
							if(rdsSession.getParticipantsMap().get(getClientId()) == null) {
								/* This client is added to the session after session validation */
								GatewaySessionManager.getInstance().addClientToSession(ToolConstants.ToolID.RDS, meetingKey, this);
							}
							else {
								// A second connection with an ID already in the participants map
								// is closed, and the existing participant stays.
								closeSocket();
								rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Client already present in session.");
							}
						}
						else {
							closeSocket();
							rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Client ID is not generated for this session");
						}
					}
					else {
						closeSocket();
						rdsGatewayLogger.log(Level.WARNING, uniqueId + " - RDS session is null. Closed the socket");
					}	
				}
			}		
			// Called on every path, including after sendError or closeSocket above.
			super.onSocketReady();
		}
		catch(Exception ex) {
			// Exceptions are logged and not rethrown, so a failed setup is visible only in the
			// log.
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception at OnSocketReady", ex);
		}
	}
	
	/**
	 * Here we will validate the parameters after GATEWAY_INIT command is passed. Here the 
	 * CLIENT_TYPE, the IP address and the user's email address(username) are read. 
	 * @return true if all the init parameters are valid
	 * @throws Exception
	 */
	private boolean validateInitParams() throws Exception {
		// Reads three lines in the fixed order CLIENT_TYPE, IP_ADDRESS, EMAIL. The first invalid
		// line stops reading, leaving later lines unread. Because each line is trimmed first, a
		// prefix with an empty value such as "EMAIL " loses its space and is rejected.
		boolean validationResult = false;		
		try{
			String data = clientSocket.readString();
			data = data.trim();
			
			//get the client type
			if(data.length() > 0 && data.startsWith("CLIENT_TYPE ")) {
				viewerType = data.substring("CLIENT_TYPE ".length());
				
				//Get the IP address of the client system
				data = clientSocket.readString();
				data = data.trim();
				
				if(data.length() > 0 && data.startsWith("IP_ADDRESS ")) {
					ipAddress = data.substring("IP_ADDRESS ".length());
					
					//Get the email or username
					data = clientSocket.readString();
					data = data.trim();
					
					if(data.length() > 0 && data.startsWith("EMAIL ")) {				
						username = data.substring("EMAIL ".length());
						
						validationResult = true;
						rdsGatewayLogger.log(Level.INFO, uniqueId + " - Valid Init Params");
					}
					else {
						rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Invalid username : " + data);				
					}
				}
				else {
					rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Invalid ipAddress : " + data);				
				}				
			}
			else {
				rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Invalid clientType : " + data);				
			}
			
		} catch(Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while reading init params", ex);
			throw ex;
		}
			
		return validationResult;
	}

	/**
	 * Informs the viewer to send the resolution command.
	 * @param command
	 * @throws Exception
	 */
	void sendResolutionCommand(String command) throws Exception {
		// The flag is cleared before sending, so it stays false even if the send throws.
		waitingForResolution = false;
		SendMessage message = new SendMessage(command);
		clientSocket.sendString(message.toString(), false);
		rdsGatewayLogger.log(Level.INFO, uniqueId + " - Resolution command sent : "+ command);
	}
	
	/**
	 * Informs the viewer to send its user name to the server.
	 * @param command
	 * @throws Exception
	 */
	void sendUserNameCommand(String command) throws Exception {
		SendMessage message = new SendMessage(command);
		clientSocket.sendString(message.toString(), false);
		rdsGatewayLogger.log(Level.INFO, uniqueId + " - Username command sent : "+ command);
	}
	
	/**
	 * Method used to send the remote session status to the viewer.
	 * @param status if true, session starts, else session ends.
	 * @throws Exception
	 */
	void sendSessionInfo(boolean status) throws Exception {
		try{
			SessionStatus sessionStatus = new SessionStatus(status);
			clientSocket.sendString(sessionStatus.toString(), false);		
			rdsGatewayLogger.log(Level.INFO, uniqueId + " - Session Info sent");
		}catch(Exception exp){
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending session info", exp);
			throw exp;
		}
	}
	
	/**
	 * This method will send init info to HTML5 viewer when it tries to connect
	 * to RDS server. 
	 * INIT_RESPONSE OK sessionKey ClientType PROMPT ClientId
	 * @throws Exception
	 */
	void sendWsViewerInitInfo() throws Exception {
		// Produces "INIT_RESPONSE OK <meetingKey> <clientType> PROMPT <clientId>" ending with a
		// newline. It uses getClientType(), not the viewerType read during init.
		try{
			StringBuilder initInfoBuffer = new StringBuilder();
			initInfoBuffer.append("INIT_RESPONSE OK ");
			initInfoBuffer.append(meetingKey).append(" ");
			initInfoBuffer.append(getClientType()).append(" ");			
			initInfoBuffer.append("PROMPT ");
			initInfoBuffer.append(getClientId()).append("\n");			
			clientSocket.sendString(initInfoBuffer.toString(), false);
			rdsGatewayLogger.log(Level.INFO, uniqueId + " - Sent WS Viewer Init info : " + initInfoBuffer.toString());

		}catch(Exception ex){
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending WS viewer init info", ex);
			throw ex;
		}
	}
	
	/**
	 * Sends the viewer connection information. This infromation is sent to the
	 * viewer, which will be responsible for initatlizing the corresponding
	 * classes.
	 * 
	 * @throws Exception
	 */
	void sendViewerConnectionInfo() throws Exception {
		
		// The five lines are sent in this fixed order, with literal values apart from the viewer
		// ID.
		String topic = "TOPIC null\n";
		clientSocket.sendString(topic, false);
		
		String presenterEmail = "PRESENTER \n";
		clientSocket.sendString(presenterEmail, false);
		
		// This local shadows the viewerType field, which stays unchanged.
		String viewerType = "SET_REQ_CTRL PROMPT\n";
		clientSocket.sendString(viewerType, false);
		
		String chatURL = "CHAT_URL chatURL\n";
		clientSocket.sendString(chatURL, false);
		
		String viewerID = "VIEWER_ID " + getClientId() + "\n";
		clientSocket.sendString(viewerID, false);	
		rdsGatewayLogger.log(Level.INFO, uniqueId + " - Sent viewer connection info");
	}
	
	/**
	 * This method is used to send the agent error status to the viewer.
	 * @param agentErrorStatus - The error status, sent along with remarks
	 * specifying the reason for error.
	 * @throws Exception
	 */
	void sendAgentErrorStatus(int agentErrorStatus) throws Exception {
		MeetingStatus meetingStatus = new MeetingStatus(agentErrorStatus);
		clientSocket.sendString(meetingStatus.toString(), false);
	}
		
	/**
	 * Initater of RDS chat communication for HTML5 viewer
	 * @throws Exception
	 */
	private void initiateRdsChat() throws Exception {
		try{
			String resourceKey = RDSGatewayUtil.getResourceId(meetingKey);
			//get resource id and pass it to the chat handler
			List<String> argumentList = new ArrayList<String>();
			// The chat handler receives the resource key first and the username second. The
			// username is the value read from the EMAIL line.
			argumentList.add(resourceKey);
			argumentList.add(username);
			RDSChatHandler.getInstance().rdsChatViewerInit(argumentList);
		}catch(Exception ex){
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while initiating RDS chat", ex);
			throw ex;
		}
	}	
	
	/**
	 * This is the one method where all the commands sent by the viewer
	 * is handles. This method processes the command and sends the appropriate
	 * information to the agent / does some action at the server side.
	 * @param command - The command sent by the viewer.
	 * @throws IOException
	 */
	@Override
	public void processCommand(String command) throws IOException {
		try{
			// Commands are trimmed first, so exact matches such as "REFRESH" still match with
			// surrounding whitespace.
			command = command.trim();
			rdsGatewayLogger.log(Level.FINEST, uniqueId + " - Command received : " + command);
			// Most branches match by prefix and the first match wins. A new command sharing a
			// prefix such as "CLIP" or "CTRL" must be placed before that branch.
			if(command.startsWith("M ")) {
				sendToAgent(command);
			}
			else if(command.startsWith("MS ")) {
				sendToAgent(command);
			}
			else if(command.startsWith("K ")) {
				sendToAgent(command);			
			}
			else if(command.startsWith("BULK KM ")) {
				sendBulkKeyMouseEventToAgent(command);
			}
			else if(command.startsWith("IMAGETIME")) {
				sendImageTimeToAgent(command);
			}
			else if(command.equals("REFRESH")) {
				sendToAgent(command);
			}
			else if(command.startsWith("CLIP")) {
				//send clip command. This may be followed by a CLIP [size]
				sendClipCommandToAgent(command);
			}
			else if(command.startsWith("CTRL")) {
				sendCtrlCommandToAgent(command);
			}
			else if(command.startsWith("W ")) {
				sendToAgent(command);
			}
			else if(command.equals("CMD CAD")) {
				// The usage counter is incremented before forwarding, so it counts even if sending
				// to the agent then fails.
				RDSUtil.incrementMETrackParamValues("CtrlAltDel");
				sendToAgent(command);
			}
			else if(command.equals("CMD AltTab")) {
				RDSUtil.incrementMETrackParamValues("AltTab");
				sendToAgent(command);
			}
			/* *********************************************************
			 * RDS CHAT COMMANDS
			 * ********************************************************/
			else if(command.equals("INITIATE_CHAT")) {
				RDSUtil.incrementMETrackParamValues("RDSChatInitiate");
				initiateRdsChat();
			}
			
			else if(command.equals("CMD Blank")) {
				sendBlankingCommandToAgent(command);
			}
			else if(command.equals("CMD UnBlank")) {
				sendToAgent(command);
			}
			else if(command.equals("CMD LockKeyMouse")) {
				RDSUtil.incrementMETrackParamValues("KeyBoardMouseLock");
				sendToAgent(command);
			}
			else if(command.startsWith("ALIVE")) {
				rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Received command : " + command);				
			}
			else if(command.startsWith("LOGTHIS")) {
				rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Received command : " + command);				
			}
			else if(command.startsWith("INVITE")) {
				rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Received command : " + command);				
			}
			else if(command.startsWith("JAVA VERSION")) {
				rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Received command : " + command);
			}
			else if(command.startsWith("FILETRANSFER INITIATE")) {
				RDSUtil.incrementMETrackParamValues("FileTransferInitiate");
				sendToAgent(command);
			}
			else if(command.startsWith("SHARE_MONITOR")) {
			    sendToAgent(command);
			}else if(command.startsWith("LIVEUPDATE")) {
			    sendToAgent(command);
			}else if(command.startsWith("MONITOR_NOTIFY")) {
                sendToAgent(command);
            }else if(command.startsWith("MM_SUPPORTED")) {
                sendToAgent(command);
            }
            else if(command.startsWith("QUICKLAUNCH")) {
				RDSUtil.incrementMETrackParamValues("HtmlViewerQuickLaunch");
                sendToAgent(command);
            }
			else if(command.equals("BYE")) {
				closeSocket();
			}
			else if(command.equals("ECHO")) {
				//echo response from the viewer
				waitingForEchoResponse = false;
				rdsGatewayLogger.log(Level.INFO, uniqueId + " - Received command : " + command);
			}
			else if(command.equals("RTC_REQUEST") || command.startsWith("RTC_AVOID")) {
				//handles the webRTC/PeerJS connection request
				handleRtcRequestAvoid(command);
			}
			
			/* *********************************************************
			 * RDS P2P SDP COMMANDS
			 * ********************************************************/
			else if(command.startsWith("SDP ")) {
				sendToAgent(command);
			}
			
			/* *********************************************************
			 * RDS CANDIDATE COMMANDS
			 * ********************************************************/
			else if(command.startsWith("CANDIDATE ")) {
				sendToAgent(command);
			}
			else if(command.equals("UNKNOWN COMMAND")) {
				rdsGatewayLogger.log(Level.WARNING, uniqueId + " - UNKNOWN command from viewer");
			}
			else {
				rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Unhandled command : " + command);
			}
		}
		catch(IOException ioe) {
			// IOExceptions propagate to the caller. Any other failure is only logged, so one bad
			// command does not end the viewer's processing.
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - IOException while processing the command", ioe);
			throw ioe;
		}
		catch(Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while processing the command", ex);
		}
	}
	
	private void sendClipCommandToAgent(String clipCommand) throws Exception {
		/* 
		 * The command carries the size of the clip data that follows. The data is read
		 * and both the CLIP command and the data are sent to the agent.
		 */
		try{
			String tmpCmd = clipCommand.substring("CLIP".length());
			StringTokenizer token = new StringTokenizer(tmpCmd);
			int size = 0;
			// Only the form "CLIP <size>" is accepted. A bare "CLIP", or one with extra tokens, is
			// logged and nothing is read from the socket. A non-numeric token makes parseInt throw
			// before any data is read.
			if(token.countTokens() == 1) {
				String sizeStr = token.nextToken();			
				size = Integer.parseInt(sizeStr);
				
				byte b[] = readClipData(size);
				// The header uses the number of bytes actually read, not the announced size, so it
				// matches the payload after a short read.
				String command = "CLIP "+b.length;
				String data = "";
				data =  new String(b, "UTF-8");
				
				// The CLIP header must reach the agent before the data so the agent knows how much
				// follows.
				sendToAgent(command);
				sendToAgent(data);
			}
			else {
				rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Invalid Clip command : " + clipCommand);
			}
		}catch(Exception ex){
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending clip command to agent", ex);
			throw ex;
		}		
	}
	
	/**
	 * Reads the viewer's clip payload in chunks of at most 8192 bytes. The returned array can be
	 * shorter than size, because the loop stops at the first short read. For example, size 20000
	 * reads 8192, 8192 and 3616 bytes if every read is full.
	 */
	private byte[] readClipData(int size) throws Exception {
		final int chunkSize = 8192;
		// A payload of one chunk or less is read in a single call, with no copying through the
		// stream.
		if(size <= chunkSize) {
			return clientSocket.readBytes(size);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		int remaining = size;
		while(remaining > 0) {
			int toRead = Math.min(remaining, chunkSize);
			byte chunk[] = clientSocket.readBytes(toRead);
			out.write(chunk, 0, chunk.length);
			remaining -= chunk.length;
			// A short chunk means no more data arrived, so reading stops rather than asking again
			// for the remainder.
			if(chunk.length < toRead) {
				break;
			}
		}
		return out.toByteArray();
	}
	
	private void sendImageTimeToAgent(String imageTimeCommand) throws Exception {
		try{
			// Accepts only "IMAGETIME <id> <time>". The viewer's client ID is inserted before
			// forwarding, so "IMAGETIME 4 1500" from client 7 becomes "IMAGETIME 7 4 1500".
			StringTokenizer token = new StringTokenizer(imageTimeCommand);
			if(token.countTokens() == 3) {
				token.nextToken();
				String str = token.nextToken();
				int id = Integer.parseInt(str);			
				str = token.nextToken();
				long time = Long.parseLong(str);
				ImageTimeEvent imgTimeEvent = new ImageTimeEvent("IMAGETIME", getClientId(), id, time);
				// Sent as an ImageTimeEvent string directly, not wrapped in SendMessage as the
				// other forwarded commands are.
				sendToListener(agentClientId.longValue(), imgTimeEvent.toString(), false);
			}
			else {
				rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Image time command's token count is not " +
							"equal to 3 : " + token.countTokens());
			}
		}catch(Exception ex){
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending image time to agent", ex);
			throw ex;
		}		
	}
	
	private void sendBulkKeyMouseEventToAgent(String bulkKeyMouseCommand) throws Exception {
		/* Here we will read the bulk event. The command looks like:
		 * BULK KM size
		 * M x y
		 * MS x y d
		 * K m c
		 * M x y
		 * ...
		 * ...
		 * ...
		 */
		
		try{
			// Everything after "BULK KM " must be a plain integer. Otherwise parseInt throws and
			// none of the event lines are consumed.
			String tmpCmd = bulkKeyMouseCommand.substring("BULK KM ".length());
			int size = Integer.parseInt(tmpCmd);
			String event;
			rdsGatewayLogger.log(Level.FINE, uniqueId + " - Bulk event size : " + size);
			
			List data = new ArrayList();
			
			// Exactly size lines are consumed whether or not they are valid, keeping the socket
			// aligned with the next command. A size of zero or less reads nothing.
			for(int i=0; i < size; ++i) {
				event = clientSocket.readString();		
				/* These if blocks are for filtering the correct event and send it to the listener */
				if(event.startsWith("M ")) {
					SendMessage mouseEvent = new SendMessage(event);
					data.add(mouseEvent);		
				}
				else if(event.startsWith("MS ")) {
					SendMessage mouseScrollEvent = new SendMessage(event);
					data.add(mouseScrollEvent);
				}
				else if(event.startsWith("K ")) {
					SendMessage keyEvent = new SendMessage(event);
					data.add(keyEvent);			
				}
				else {
					rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Unhandled BulkKeyMouse event : " + event);
				}
			}
			
			// The count is replaced by the number of kept events. For example, "BULK KM 3" with
			// lines M, X and K is forwarded as "BULK KM 2" followed by the M and K events.
			size = data.size();
			
			/* This is to make sure there are some events inside the bulk command. */
			if(size > 0) {		
				rdsGatewayLogger.log(Level.FINE, uniqueId + " - Bulk event valid size : " + size);
				BulkKeyMouseEvent bkmEvent = new BulkKeyMouseEvent(data);
				String agentMessage = "BULK KM " + bkmEvent.size() + "\n" + bkmEvent.toString();
				sendToListener(agentClientId.longValue(), agentMessage, false);
			}
			else {
				rdsGatewayLogger.log(Level.WARNING, uniqueId + " - No valid event found inside bulk event");
			}
		}catch(Exception ex){
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending BulkKeyMouse event to Agent", ex);
			throw ex;
		}		
	}
	
	private void sendCtrlCommandToAgent(String ctrlCommand) throws Exception {
		/* Here we will simply send the control command the agent. */
		try{
			StringTokenizer token = new StringTokenizer(ctrlCommand);
			// The RequestControl counter only counts the three-token form whose second token is
			// ASK. Every CTRL command is forwarded regardless.
			if(token.countTokens() == 3) {
				token.nextToken();
				String str = token.nextToken();
				if(str.equals("ASK")) {
					RDSUtil.incrementMETrackParamValues("RequestControl");
				}
			}
			sendToAgent(ctrlCommand);
		}catch(Exception ex){
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending CTRL command to agent", ex);
			throw ex;
		}		
	}
	
	private void sendBlankingCommandToAgent(String command) throws Exception {
		try{
			// This looks the agent up through the session, not through agentClientId. A missing
			// session or listener throws here, and the command is not sent.
			RDSSession rdsSession = (RDSSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RDS, meetingKey);
			RDSAgentManager agentMgr = (RDSAgentManager) getListener(rdsSession.getAgentClientId());
			// Each "CMD Blank" toggles the recorded blank state, and only the blanking direction
			// is counted. "CMD UnBlank" is forwarded without touching this state.
			if(!agentMgr.isAgentMonitorBlanked()) {
				RDSUtil.incrementMETrackParamValues("BlankScreen");
				agentMgr.setAgentMonitorBlankStatus(true);
			}
			else {
				agentMgr.setAgentMonitorBlankStatus(false);
			}
			sendToAgent(command);
		}catch(Exception ex){
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending BLANK command to agent", ex);
			throw ex;
		}		
	}
	
	/**
	 * This method sends a message to agent, it is a wrapper  
	 * @param message is the command that will be sending to the agent
	 * @throws Exception
	 */
	protected void sendToAgent(String message) throws Exception {
		try{
			SendMessage agentMessage = new SendMessage(message);
			// agentClientId must be set through setAgentClientId before any forwarding. While it
			// is null, longValue throws and the message is dropped.
			sendToListener(agentClientId.longValue(), agentMessage.toString(), false);
		}catch(Exception ex){
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending message to agent", ex);
			throw ex;
		}		
	}
	
	/**
	 * This private class is used when the meeting status is sent to the viewer,
	 * along with a remark describing the status.
	 *
	 */
	private class MeetingStatus extends Data {
		
		int meetingStatus;
		public MeetingStatus(int meetingStatus) {
			this.meetingStatus = meetingStatus;
		}
		
		private String getRemarksForMeetingStatus(int meetingStatus) {
			String meetingRemarks;
			
			switch(meetingStatus) {
				// Status 9 maps to GATEWAY_NOT_REACHABLE and every other value to
				// UNKNOWN_MEETING_STATUS. For example, 9 yields "MEETING_STATUS 9
				// GATEWAY_NOT_REACHABLE".
				case 9:
					// The leading space separates the remark from the number in toString.
					meetingRemarks = " GATEWAY_NOT_REACHABLE";
					break;
				default:
					meetingRemarks = " UNKNOWN_MEETING_STATUS";
					break;
			}
			
			return meetingRemarks;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			String meetingRemarks = getRemarksForMeetingStatus(meetingStatus);
			
			sb.append("MEETING_STATUS ");
			sb.append(meetingStatus);
			sb.append(meetingRemarks);
			
			return sb.toString();
			
		}
	}
	
	/**
	 * This class is used to send data from viewer to agent as part of
	 * bulk key mouse command
	 *
	 */
	private class BulkKeyMouseEvent extends Data {
		
		private List keyMouseEvents;
		
		BulkKeyMouseEvent(List keyMouseEvents) {
			this.keyMouseEvents = keyMouseEvents;
		}
		
		int size() {
			return keyMouseEvents.size();
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			Iterator i = keyMouseEvents.iterator();
			// Events are concatenated as their own strings with no separator added here.
			while(i.hasNext()) {
				sb.append(i.next());
			}
			
			return sb.toString();
		}
	}
	
	private class ImageTimeEvent extends Data {
		
		private String command;
		
		ImageTimeEvent(String command) {
			this.command = command;
		}
		
		ImageTimeEvent(String command, long clientId, int imgId, long time) {
			this.command = command + " " + clientId + " " + imgId + " " + time;
		}
		
		ImageTimeEvent(String command, int imgId, long time) {
			this.command = command + " " + imgId + " " + time;
		}
		
		@Override
		public String toString() {
			// A newline ends each image time message.
			return command + '\n';
		}
	}
	
}
