/*
 * Base handler for one remote desktop client connection in a gateway session. The constructor
 * decodes the meeting key from the session id, caches the sync socket and starts an idle checker
 * thread. The handshake comes next: validateGatewayInitCommand reads the first line and replies,
 * or sendError records a handshake error and closes the socket, and sendInitInfo sends the
 * greeting lines. startIncomingDataListener then hands every later string to the subclass's
 * processCommand, so it must start only after the handshake read. On socket close or error, both
 * loops stop, the client leaves the session once and any TURN credentials are released.
 */
package com.adventnet.sym.server.toolsgateway.rds;

import com.adventnet.sym.server.toolsgateway.call.RTCConstants;
import com.adventnet.sym.server.toolsgateway.call.RTCTurnServerManager;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySession;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.server.websockets.KeyGenerator;
import com.me.devicemanagement.framework.server.websockets.SocketFrameworkException;
import com.me.devicemanagement.framework.server.websockets.SyncClientManager;
import com.me.devicemanagement.framework.server.websockets.SyncSocket;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class RDSClientManager extends SyncClientManager {

	/**
	 * Decoded from the session id; the handshake key must decode to this value, and it is the key
	 * for every RDSSession lookup.
	 */
	protected String meetingKey;

	protected SyncSocket clientSocket;
	/**
	 * Set by the idle checker when it sends an echo; if it is still true when the next idle period
	 * is detected, the socket is closed.
	 */
	protected boolean waitingForEchoResponse;
	/**
	 * Loop flags for the two worker threads, cleared by the socket close and error callbacks.
	 */
	private boolean runIncomingDataThread;
	private boolean runIdleTimeoutThread;

	/**
	 * Makes removeClientFromSession run only once when both close and error callbacks fire.
	 */
	private boolean isClientRemovedFromSession;
	/**
	 * Monitor the idle thread waits on, so stopIdleTimeCheckerThread can wake it before the
	 * interval ends.
	 */
	private Object idleTimeoutWaitObj;

	/**
	 * Set only when TURN credentials are registered; a non-null user name means they must be
	 * unregistered on close.
	 */
	private String turnUserName;
	private String turnPassword;
	protected static final boolean NON_BLOCKING_SEND = false;
	private static Logger rdsGatewayLogger = Logger.getLogger("RDSGatewayLogger"); // No I18N

	String uniqueId; // Used for debugging, holds the clientID to uniquely identify clients in the logs

	/**
	 * The idle thread starts as the last step so the fields it reads are set, but it starts before
	 * any subclass constructor body runs.
	 */
	RDSClientManager(ClientDetails clientObj) {
		super(clientObj);
		meetingKey = RDSGatewayUtil.getOriginalMeetingKey(this.getSessionId());
		clientSocket = (SyncSocket) getClientSocket();
		waitingForEchoResponse = false;
		idleTimeoutWaitObj = new Object();
		runIncomingDataThread = true;
		turnUserName = null;
		turnPassword = null;
		isClientRemovedFromSession = false;
		uniqueId = getClientType() + ":" + getClientId();
		rdsGatewayLogger.log(Level.INFO, "RDSClientManager: Client Connection received - Unique Id - " + uniqueId); // No I18N
		startIdleTimeCheckerThread();
	}

	public void onSocketReady() {
		// Only logs whether the scheduler reports waiting schedules for the outgoing data pool;
		// nothing else depends on the result.
		boolean isSchedulesWaiting = ApiFactoryProvider.getSchedulerAPI().isSchedulesWaiting("wsOutgoingDataPool"); // No I18N
		rdsGatewayLogger.log(Level.INFO, uniqueId + " - Is schedules waiting : " + isSchedulesWaiting); // No I18N
	}

	/* --- Methods that are needed during client connection before starting to communicate --- */
	boolean validateMeetingKey(String encKey) {
		// A key that decodes to null or to a different value fails; only an exact match with
		// meetingKey passes.
		boolean validationResult = false;
		String decodedKey = RDSGatewayUtil.getOriginalMeetingKey(encKey);
		if (decodedKey != null && decodedKey.equals(meetingKey)) {
			validationResult = true;
		}

		return validationResult;
	}

	boolean validateGatewayInitCommand() throws Exception {
		boolean validationResult = false;
		try {

			// Blocks for the client's first string, which must be the gateway command; the
			// incoming data listener must not be reading yet.
			String data = this.clientSocket.readString();
			data = data.trim();
			String responseString;

			// GATEWAY_ADDR ends with a space, so after trimming, a bare "GWADDR" fails here and
			// gets INVALID_PROTOCOL.
			if (data.length() > 0 && data.startsWith(RDSConstants.InitializeGateway.GATEWAY_ADDR)) {
				StringTokenizer strTok = new StringTokenizer(data);
				// Needs exactly three whitespace tokens, e.g. "GWADDR RDS_AGENT <key>"; two or
				// four tokens are rejected as invalid protocol.
				if (strTok.countTokens() == 3) {

					strTok.nextToken(); // Throws away "GWADDR" string
					String cmdClientType = strTok.nextToken();
					String encodedKey = strTok.nextToken();

					// The type named in the command must equal this handler's own client type, so
					// an agent cannot connect through a viewer handler.
					if (cmdClientType.equals(this.getClientType())) {
						if (this.validateMeetingKey(encodedKey)) {
							validationResult = true;
							// Success reply is "GWADDR " + host name + " SAMECONN\n".
							responseString = RDSConstants.InitializeGateway.GATEWAY_ADDR
									+ RDSGatewayUtil.getHostName() + " SAMECONN\n";
						} else {
							rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Invalid meeting key or client type"); // No I18N
							validationResult = false;
							responseString = RDSConstants.ClientResponse.INVALID_KEY;
						}
					} else {
						rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Invalid meeting key or client type"); // No I18N
						validationResult = false;
						responseString = RDSConstants.ClientResponse.INVALID_KEY;
					}
				} else {
					rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Invalid protocol"); // No I18N
					// data not in required format
					validationResult = false;
					responseString = RDSConstants.ClientResponse.INVALID_PROTOCOL;
				}
			} else {
				rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Invalid gateway command"); // No I18N
				// data not in required format
				validationResult = false;
				responseString = RDSConstants.ClientResponse.INVALID_PROTOCOL;
			}

			// Success keeps the socket open; every failure goes through sendError, which closes
			// it, and the method returns false.
			if (validationResult) {
				this.clientSocket.sendString(responseString, RDSClientManager.NON_BLOCKING_SEND);
			} else {
				sendError(responseString);
			}

			rdsGatewayLogger.log(Level.INFO, uniqueId + " - Gateway command received : " + data); // No I18N
			rdsGatewayLogger.log(Level.INFO, uniqueId + " - Response sent : " + responseString); // No I18N
		} catch (Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception during gateway command validation", ex); // No I18N
			throw ex;
		}

		return validationResult;
	}

	protected void sendError(String response) {
		try {
			// The session records CLIENT_HANDSHAKE_ERROR before the reply; the socket is closed
			// whether or not the send succeeds.
			updateSessionTrackingStatus(RDSSession.WsSessionStatus.CLIENT_HANDSHAKE_ERROR);
			clientSocket.sendString(response, RDSClientManager.NON_BLOCKING_SEND);
			closeSocket();
		} catch (Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - sendError - Exception while sending error response" + ex); // No I18N
			closeSocket();
		}
	}

	protected void sendInitInfo() throws Exception {
		try {
			// Five newline-terminated lines in fixed order: OK, SYSTEM_ID with the meeting key,
			// ROLE with the client type, CHAT_SERVER, WMS_SERVER.
			this.clientSocket.sendString("OK\n", RDSClientManager.NON_BLOCKING_SEND); // No I18N
			this.clientSocket.sendString(String.format("SYSTEM_ID %s\n", meetingKey), RDSClientManager.NON_BLOCKING_SEND); // No I18N
			this.clientSocket.sendString(String.format("ROLE %s\n", getClientType()), RDSClientManager.NON_BLOCKING_SEND); // No I18N

			this.clientSocket.sendString("CHAT_SERVER chatserver\n", RDSClientManager.NON_BLOCKING_SEND); // No I18N

			this.clientSocket.sendString("WMS_SERVER wmsserver\n", RDSClientManager.NON_BLOCKING_SEND); // No I18N

			rdsGatewayLogger.log(Level.INFO, uniqueId + " - Sent Init Info"); // No I18N
		} catch (Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while sending init info", ex); // No I18N
			throw ex;
		}
	}
	/* --- Methods that are needed during client connection before starting to communicate ends here --- */

	/* --- Methods / Classes that are needed during client communication starts here --- */
	/* protected class to store the commands that can be send to client */
	protected abstract class Data {
		/**
		 * toString is the exact text written to the socket, so each subclass ends it with a
		 * newline.
		 */
		@Override
		public abstract String toString();

	}

	protected class SessionStatus extends Data {

		private boolean sessionStarted;

		SessionStatus(boolean sessionStarted) {
			this.sessionStarted = sessionStarted;
		}

		@Override
		public String toString() {
			// Yields "SESSION STARTED\n" when constructed with true, otherwise "SESSION ENDED\n".
			if (sessionStarted) {
				return "SESSION STARTED\n"; // No I18N
			}

			return "SESSION ENDED\n"; // No I18N
		}
	}

	protected class SendMessage extends Data {

		private String command;

		SendMessage(String command) {
			this.command = command;
		}

		@Override
		public String toString() {

			// Appends the line terminator to the raw command, e.g. "ECHO" becomes "ECHO\n".
			return command + "\n"; // No I18N
		}

	}

	/**
	 * Called on the listener thread for each string read; an exception thrown here ends the loop
	 * and closes the socket.
	 */
	protected abstract void processCommand(String command) throws Exception;

	protected void handleRtcRequestAvoid(String signal) {
		rdsGatewayLogger.log(Level.INFO, uniqueId + " - RTC signal received - " + signal); // No I18N
		// If the session is already gone, the signal is only logged and dropped.
		RDSSession rdsSession = (RDSSession) GatewaySessionManager.getInstance()
				.getSessionObject(ToolConstants.ToolID.RDS, meetingKey);
		if (rdsSession != null) {
			rdsSession.checkAndSendRtcAckSignal(signal);
		}
	}

	void sendRtcAcceptSignal() throws Exception {
		SendMessage rtcAcceptMsg = null;
		String rtcAcceptSignal;
		// When the TURN server is running, new random credentials are registered and sent as
		// "RTC_ACCEPT <user> <password>\n"; otherwise just "RTC_ACCEPT\n".
		if (RTCTurnServerManager.getInstance().getTurnServerStatus() == RTCConstants.RTCTurnServerStatus.STARTED) {
			turnUserName = KeyGenerator.generateRandomID();
			turnPassword = KeyGenerator.generateRandomID();
			RTCTurnServerManager.getInstance().registerCredentials(turnUserName, turnPassword);
			rtcAcceptSignal = String.format("%s %s %s", RDSConstants.RTC.ACCEPT, turnUserName, turnPassword);
		} else {
			rtcAcceptSignal = RDSConstants.RTC.ACCEPT;

		}
		rtcAcceptMsg = new SendMessage(rtcAcceptSignal);
		((SyncSocket) getClientSocket()).sendString(rtcAcceptMsg.toString(), RDSClientManager.NON_BLOCKING_SEND);
	}

	/* --- Methods / Classes that are needed during client communication ends here --- */

	void startIncomingDataListener() {
		// E.g. "RDS_AGENT:IncomingDataListener:<client id>".
		String listenerName = getClientType() + ":IncomingDataListener:" + getClientId();
		Thread incomingDataListener = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					rdsGatewayLogger.log(Level.INFO, uniqueId + " - Started listening incoming data"); // No I18N
					listenIncomingData();
				}
				catch (SocketFrameworkException sfEx) {
					rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Socket Framework Exception - ", sfEx.getMessage()); // No I18N
				}
				catch (Exception e) {
					rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception in incoming Data thread", e); // No I18N
					closeSocket();
				}
				rdsGatewayLogger.log(Level.INFO, uniqueId + " - Incoming Data thread Quitting."); // No I18N
			}

		}, listenerName);
		incomingDataListener.start();
	}

	private void listenIncomingData() throws Exception {
		// The flag is checked only between reads, so a stop takes effect after the current
		// readString returns or throws.
		while (runIncomingDataThread) {
			processCommand(clientSocket.readString());
		}
		rdsGatewayLogger.log(Level.INFO, uniqueId + " - Incoming data thread stopped"); // No I18N
	}

	private void startIdleTimeCheckerThread() {
		try {
			String threadName = getClientType() + ":IdleTimeListener:" + getClientId();
			Thread idleTimeListener = new Thread(new Runnable() {
				@Override
				public void run() {
					rdsGatewayLogger.log(Level.INFO, uniqueId + " - Starting Idle time listener thread."); // No I18N
					checkIdleTime();
				}

			}, threadName);

			idleTimeListener.start();
		}
		catch (Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while starting Idle time out thread.", ex); // No I18N
		}
	}

	private void checkIdleTime() {
		try {
			runIdleTimeoutThread = true;

			while (runIdleTimeoutThread) {
				// Milliseconds since the framework last recorded contact from this client.
				long idleTime = System.currentTimeMillis() - this.getLastContactTime();

				// Checks Client is Idle and Not already sent ECHO command
				if (idleTime >= RDSConstants.IdleTimeoutSettings.IDLE_TIME_OUT && !waitingForEchoResponse) {
					waitingForEchoResponse = true;
					String echoCommand;
					// New agent and viewer types get "ATT ECHO CHECK GW"; all other types get
					// plain "ECHO".
					if (getClientType().equals(RDSConstants.ClientType.NEW_AGENT)
							|| getClientType().equals(RDSConstants.ClientType.NEW_VIEWER)) {
						echoCommand = RDSConstants.CommonCommands.ATT_ECHO_GW;
					} else {
						echoCommand = RDSConstants.CommonCommands.ECHO;
					}
					Data echoMsg = new SendMessage(
							echoCommand);
					clientSocket.sendString(echoMsg.toString(), RDSClientManager.NON_BLOCKING_SEND);
					rdsGatewayLogger.log(Level.INFO, uniqueId + " - Sent ECHO command"); // No I18N
				} else if (idleTime >= RDSConstants.IdleTimeoutSettings.IDLE_TIME_OUT && waitingForEchoResponse) {
					rdsGatewayLogger.log(Level.WARNING, uniqueId + " - Client has been idle for " // No I18N
							+ (idleTime / 1000) + " seconds."); // No I18N
					rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Closing Client's Socket Connection"); // No I18N
					// Records AGENT_INACTIVE or VIEWER_INACTIVE in the session before closing,
					// then the thread ends.
					updateSessionTrackingStatus(getClientBasedInactiveStatus());
					clientSocket.closeSocket();
					return;
				} else {
					rdsGatewayLogger.log(Level.FINE, uniqueId + " - Client is Active. " + "Idle for " // No I18N
							+ (idleTime / 1000) + " seconds. Idle Time Checker thread Waiting starts"); // No I18N
				}

				synchronized (idleTimeoutWaitObj) {
					// Sleeps up to one check interval; stopIdleTimeCheckerThread's notify wakes it
					// early so it sees the cleared flag.
					idleTimeoutWaitObj.wait(RDSConstants.IdleTimeoutSettings.IDLE_TIME_OUT_CHECK_INTERVAL);
				}
			}
		}
		catch (Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception in Idle Time Checker thread.", ex); // No I18N
			updateSessionTrackingStatus(getClientBasedInactiveStatus());
		}
	}

	private RDSSession.WsSessionStatus getClientBasedInactiveStatus() {
		RDSSession.WsSessionStatus status;
		// RDSAgentManager instances count as agents; every other subclass counts as a viewer.
		if (this instanceof RDSAgentManager) {
			status = RDSSession.WsSessionStatus.AGENT_INACTIVE;
		} else {
			status = RDSSession.WsSessionStatus.VIEWER_INACTIVE;
		}
		return status;
	}

	private void updateSessionTrackingStatus(RDSSession.WsSessionStatus status) {
		GatewaySession session = GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RDS, meetingKey);
		// A missing session is only logged; the status update is skipped.
		if (session != null) {
			((RDSSession) session).updateSessionTrackingStatus(status);
		} else {
			rdsGatewayLogger.log(Level.SEVERE,
					uniqueId + " - Unable to obtain session object for session Id - " + meetingKey);
		}
	}

	private void stopIdleTimeCheckerThread() {
		try {
			// The flag is cleared before notify so the woken thread exits its loop instead of
			// checking again.
			runIdleTimeoutThread = false;
			synchronized (this.idleTimeoutWaitObj) {
				idleTimeoutWaitObj.notify();
			}
		}
		catch (Exception ex) {
			rdsGatewayLogger.log(Level.SEVERE, uniqueId + " - Exception while stopping Idle Time checker thread.", ex); // No I18N
		}
	}

	private void stopIncomingDataThread() {
		runIncomingDataThread = false;
	}

	/* --- Idle time handling Methods / Classes ends here --- */

	/* --- Socket close and error event handling Methods starts here --- */
	public void onSocketClose(String closeReason) {
		// Close and error run the same cleanup; each step tolerates a repeat call.
		rdsGatewayLogger.log(Level.INFO, uniqueId + " - OnSocketClose with CloseReason : " + closeReason); // No I18N

		// stop all threads
		stopIncomingDataThread();
		stopIdleTimeCheckerThread();
		removeClientFromSession();
		unregisterTurnCredentials();
	}

	private void removeClientFromSession() {
		if (!isClientRemovedFromSession) {
			GatewaySessionManager.getInstance().removeClientFromSession(ToolConstants.ToolID.RDS, meetingKey, getClientId());
			// Set after removal so a later close or error callback skips it.
			isClientRemovedFromSession = true;
		}
	}

	private void unregisterTurnCredentials() {
		if (turnUserName != null) {
			RTCTurnServerManager.getInstance().unregisterCredentials(turnUserName);
			// Cleared so a second callback does not unregister again.
			turnUserName = null;
		}
	}

	public void onSocketError(Throwable t) {
		rdsGatewayLogger.log(Level.INFO, uniqueId + " - OnSocketError - " + t.getMessage()); // No I18N
		stopIncomingDataThread();
		stopIdleTimeCheckerThread();
		removeClientFromSession();
		unregisterTurnCredentials();
	}
	/* --- Socket close and error event handling Methods ends here --- */
}
