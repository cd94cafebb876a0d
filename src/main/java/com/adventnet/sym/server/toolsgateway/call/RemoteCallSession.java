/*
 * Tracks one two-party RTC call on the tools gateway: it records session and participant join and
 * leave rows through DCChatUtil, sends gateway status events to web clients, writes a single chat
 * remark and action-log entry when a call fails or ends, and bumps usage counters through
 * METrackParamManager. The constructor counts the call's start; onAfterAddingClient and
 * onAfterRemovingClient record joins and leaves, and the last leave or handleIdleSessionTimeout
 * ends the call and calls terminateSession; endSession runs onSessionClose before the superclass
 * teardown. Shared flags make the remark write and the call-mode tracking happen at most once, and
 * the first non-null tracking parameter is the one kept.
 */
package com.adventnet.sym.server.toolsgateway.call;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolSession;
import com.adventnet.sym.webclient.chat.DCChatUtil;
import com.me.devicemanagement.framework.server.websockets.ClientManager;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * 
 * Class to represent the remote call session
 */
public class RemoteCallSession extends ToolSession {

		/** static instance for logger */
        private static Logger rtcLogger = Logger.getLogger("RTCLogger");
        
        /** flag to check if session monitor is running.*/
        private boolean isSessionRunning;
        
        /** Object to hold thread lock for every task */
        private Object sessionMonitorObj;
        
        /** For all blocking sends */
        private static final boolean BLOCKING_SEND = true; 

        /** Remote call session parameters */
        private int chatType;
        /**
         * Epoch milliseconds of the last known contact; zero or less means unknown, and callers
         * then substitute the current time before storing it as a leave or end time.
         */
        private long lastContactTime;
        private Long resourceId;
        private Long userResId;
        private String techUserName;
        private String calledUserName;
        private long customerId;
        /**
         * Holds the ordinal of an RTCConstants.SessionStatus value, not the enum itself, so
         * comparisons use ordinal().
         */
        private int sessionStatus;
        /**
         * Once true, both updateChatRemarks overloads skip their writes, so only the first remark
         * update for this session reaches the chat history and action log.
         */
        private boolean isRemarksUpdated;
        private boolean isRelayMode;
        /**
         * Guards performMETracking so the relayed/direct counter and the stored tracking parameter
         * are counted at most once per session.
         */
        private boolean isMETrackingUpdatedForCallMode;
        /**
         * Set when a remark update records a failure; a failed call is left out of the
         * relayed/direct call-mode count.
         */
        private boolean isCallFailed;
        /**
         * First non-null value wins (see setMETrackParam); it is counted as a tracking parameter
         * when the session closes.
         */
        private String meTrackParam;

        /**
         * initialize remote call session object
         * @param strSessionId
         * @param resourceId
		 * @param userResId
		 * @param customerId
		 * @param techUserName
		 * @param calledUserName
		 * @param chatType
         * @throws Exception 
         */
        public RemoteCallSession(String strSessionId, Long resourceId, Long userResId, Long customerId, String techUserName, String calledUserName, int chatType) throws Exception {
                // The superclass receives this class's RTC logger along with the session id.
                super(strSessionId, rtcLogger);
                rtcLogger.log(Level.INFO, strSessionId + " - Creating remote call session");
                this.sessionMonitorObj = new Object();
                this.isSessionRunning = true;
                // Zero marks the contact time as not yet known.
                this.lastContactTime = 0;
                this.sessionStatus = RTCConstants.SessionStatus.SESSION_STARTED.ordinal();
                this.isRemarksUpdated = false;
                this.resourceId = resourceId;
                this.userResId = userResId;
                this.customerId = customerId;
                this.techUserName = techUserName;
                this.calledUserName = calledUserName;
                this.chatType = chatType;
                this.isRelayMode = false;
                this.isMETrackingUpdatedForCallMode = false;
                this.isCallFailed = false;
                this.meTrackParam = null;
                // The start is counted when the session is constructed, so it is counted even if
                // no participant ever joins.
                incrementCallCount(chatType);
                // Called last, after every field above is assigned.
                startSessionStatusCheckThread();
        }

        /**
         * To update chat type
         * @param chatType
         */
        void setChatType(int chatType) {
            this.chatType = chatType;
        }
        
        void setCustomerId(Long customerId) {
            this.customerId = customerId;
        }
        
        void setResourceId(Long resourceId) {
            this.resourceId = resourceId;
        }

		void setUserResourceId(Long userResId) {
			this.userResId = userResId;
		}
	
		void setTechUserName(String techUserName) {
			this.techUserName = techUserName;
		}
	
		void setCalledUserName(String calledUserName) {
			this.calledUserName = calledUserName;
		}

	   /**
         * To update session status 
         * @param sessionStatus
         */
        void setSessionStatus(int sessionStatus) {
			this.sessionStatus = sessionStatus;
		}
        
        public void setIsRemarksUpdated(boolean isRemarksUpdated) {
        	this.isRemarksUpdated = isRemarksUpdated;
        }
        
        void setIsRelayMode(boolean isRelayMode) {
			this.isRelayMode = isRelayMode;
		}
        
        public void setIsCallFailed(boolean isCallFailed) {
        	this.isCallFailed = isCallFailed;
        }
        
        public void setMETrackParam(String meTrackParam) {
        	// Later values are ignored once one is stored; for example, if a remark update already
        	// stored "CallRejected", a later idle timeout's "ClientsIncomplete" is dropped.
        	if(this.meTrackParam == null) {
        		this.meTrackParam = meTrackParam;
        	}
        }
        
        /**
         * Method to ensure TURN server running normally.
         */
        public void checkTurnServerStatus(int turnServerLocalPort) {
            // The port is set on the shared TURN manager before its status is checked; a failed
            // check is only logged and the session continues.
            RTCTurnServerManager.getInstance().setTurnServerLocalPort(turnServerLocalPort);
            if(RTCTurnServerManager.getInstance().ensureTurnServerStatus()) {
                rtcLogger.log(Level.INFO, this.getSessionId() + " - TURN server is already running at " + RTCTurnServerManager.getInstance().getTurnServerLocalAddress());
            } else {
                rtcLogger.log(Level.SEVERE, this.getSessionId() + " - Unable to start TURN server. Only direct RTC Connection will work.");
            }
        }
        
        /**
         * Method to perform client adding operations.
         */
        public void onAfterAddingClient(ClientManager client ) {
            RTCClientManager rtcClient = (RTCClientManager) client;
            try{
                rtcLogger.log(Level.INFO, "{0} - onAfterAddingClient started", rtcClient.uniqueId);
                // The first participant to join creates the session-detail row with start and end
                // both set to now; the end time is moved forward later by updateTimeInHistory and
                // onSessionClose.
                if (this.getParticipantsCount() == 1) {
                    Map sessionHash = new HashMap();
                    sessionHash.put("CUSTOMER_ID", customerId);
                    sessionHash.put("SESSION_ID", this.getSessionId());
                    sessionHash.put("CHAT_TYPE", this.chatType);
                    Long curTime = System.currentTimeMillis();
                    sessionHash.put("START_TIME", curTime);
                    sessionHash.put("END_TIME", curTime);
                    String sessionPath = "--";
                    sessionHash.put("SESSION_PATH", sessionPath); 
                    DCChatUtil.getInstance().addOrUpdateSessionDetail(sessionHash);
                }
                // The second joiner marks the inherited isSessionStarted flag.
                if (this.getParticipantsCount() == 2) {
                    isSessionStarted = true;
                }
                // The participant type is stored as the ordinal of the client's CallClientType.
                int participantType = rtcClient.getCallClientType().ordinal();
                Map gatewayHash = new HashMap();
                gatewayHash.put("CUSTOMER_ID", customerId);
                gatewayHash.put("SESSION_ID", this.getSessionId());
                // The same "PARTCIPANT_ID" key is used in onAfterRemovingClient, which adds
                // LEFT_TIME for the same participant.
                gatewayHash.put("PARTCIPANT_ID", rtcClient.getClientId());
                gatewayHash.put("PARTICIPANT_NAME", rtcClient.getPeerUserName());
                gatewayHash.put("PARTICIPANT_TYPE", participantType);
                gatewayHash.put("JOINED_TIME", System.currentTimeMillis());
                DCChatUtil.getInstance().addorUpdateMemberDetails(gatewayHash);
                // A CALLED client is linked to this computer's chat session; every other client
                // type is instead sent any pending agent error status.
                if(rtcClient.getCallClientType() == RTCConstants.CallClientType.CALLED) {
                	DCChatUtil.getInstance().addComputerChatSession(Long.valueOf(this.getSessionId()), rtcClient.getClientId(), this.resourceId, this.userResId);
                } else {
                	sendAgentErrorStatusToWebClient(rtcClient);
                }
                rtcLogger.log(Level.INFO, "{0} - onAfterAddingClient ended", rtcClient.uniqueId);
            } catch(Exception ex) {
                rtcLogger.log(Level.SEVERE, rtcClient.uniqueId + " - Exception while performing client adding operations" , ex);
            }
        }

        @Override
        public void sendAgentErrorStatusToWebClient(ClientManager clientMgr) {
			String sourceMethod = "RemoteCallSession::sendAgentErrorStatusToWebClient";
			org.json.JSONObject signalJson = null;
			try {
				// When no connection status info is present, nothing is sent and no remark is
				// written.
				String sessionConnStatusInfo = getSessionConnectionStatusInfo();
				if (sessionConnStatusInfo != null) {
					int connectionStatusCode = getSessionConnectionStatus();
					// Codes not listed here leave signalJson null, so no signal is sent, although
					// the remark below is still written for any non-null status info.
					switch (connectionStatusCode) {
						case RTCConstants.ConnectionStatus.CALL_REJECTED:
							signalJson = RTCUtils.getGatewayEventJson("CALL_REJECTED", null);
							break;
						case RTCConstants.ConnectionStatus.CALL_MISSED:
							signalJson = RTCUtils.getGatewayEventJson("CALL_MISSED", null);
							break;
						case RTCConstants.ConnectionStatus.BROWSER_NOT_FOUND_CLIENT:
							signalJson = RTCUtils.getGatewayEventJson("BROWSER_NOT_FOUND", null);
							break;
						case RTCConstants.ConnectionStatus.GW_PORT_NOT_REACHABLE_AGENT:
							signalJson = RTCUtils.getGatewayEventJson("GW_FAILURE_AGENT", null);
							break;
					}
					// Runs after the switch, so the remark is written whether or not a signal was
					// built.
					updateChatRemarks(sessionConnStatusInfo);
				}
				if (signalJson != null) {
					rtcLogger.log(Level.INFO, sourceMethod + " - Sending agent connection status to WebClient (" + clientMgr.getClientId() + ")");
					// Sent as a blocking send to this single client only.
					clientMgr.getClientSocket().sendString(RTCUtils.getGatewaySignalString(signalJson), BLOCKING_SEND);
				}
			} catch (Exception ex) {
				rtcLogger.log(Level.SEVERE, this.getSessionId() + " - Exception while sending agent connection status to WebClient (" + clientMgr.getClientId() + ")", ex);
			}
        }
        
        /**
    	 * To update chat history table and scrolling table
		 * @param statusCode
		 * @param eventCode 
    	 */
    	public void updateChatRemarks(int statusCode, int eventCode) {
    		
    		try {
				String computerName = SoMUtil.getInstance().getComputerName(this.resourceId);
    			// The cache key is the user resource id followed by the session id; for example,
    			// user resource 5 and session "123" give "5123".
    			String sessionLoginId = String.valueOf(this.userResId)+this.getSessionId();
    			String chatStatus = DCChatUtil.getInstance().getChatStatusfromCache(sessionLoginId);
    			String domainName = LiveConnectUtil.getInstance().getDomainNameFromResourceID(resourceId);
    			// Stays "--" unless eventCode is 1; the session-end call from
    			// onAfterRemovingClient passes 10, so its action-log entry carries "--".
    			String remarks = "--";
    			HashMap chatDetMap = new HashMap();
    			chatDetMap.put("RESOURCE_ID", String.valueOf(this.resourceId));
    			chatDetMap.put("CUSTOMER_ID", String.valueOf(this.customerId));
    			chatDetMap.put("USER_RESOURCE_ID", String.valueOf(this.userResId));
				chatDetMap.put("INITIATOR_NAME", this.techUserName);
				chatDetMap.put("NAME", computerName);
    			chatDetMap.put("STATUS_CODE", statusCode);
    			chatDetMap.put("ACTIVE_LOGGED_ON_USERS", "--");
    			chatDetMap.put("REMARKS", "--");
    			if (eventCode == 1) {
    				remarks = I18N.getMsg(DCChatUtil.getInstance().getRemarksForStatus(statusCode), new Object[0]);
    			}
    			
    			// Writes only when the chat status cache holds an entry for this key and no remark
    			// has been written yet; the cache entry is cleared and the flag set, so later
    			// calls do nothing.
    			if ((chatStatus!=null) && !(isRemarksUpdated)) {
    				DCChatUtil.getInstance().clearChatStatusFromCache(sessionLoginId);
    				DCChatUtil.getInstance().updateChatStatusInfo(chatDetMap);
    				setIsRemarksUpdated(true);
    				// Only eventCode 1 marks the call as failed, which keeps it out of the
    				// relayed/direct count in performMETracking.
    				if(eventCode == 1) {
    					setIsCallFailed(true);
    				}
    				DCChatUtil.getInstance().addChatActionLogViewerEntry(this.chatType, this.resourceId, this.techUserName, this.calledUserName, computerName, domainName, remarks, eventCode, this.customerId);
    			}
    		} catch (Exception ex) {
    			rtcLogger.log(Level.SEVERE, this.getSessionId() + " - Exception while updating chat remarks", ex);
    		}
    	}

        /**
         * To update chat remarks
         * @param connectionStatus
         */
        private void updateChatRemarks(String connectionStatus) {
            try {
				// Expects top-level resourceId, customerId and status, plus a toolProps object
				// with initiatorName, joinedUser and userResId; a missing key throws, the
				// exception is caught below, and nothing is written.
				JSONObject connStatusJson = new JSONObject(connectionStatus);
				JSONObject toolPropsJson = connStatusJson.getJSONObject("toolProps");
				Long resId = connStatusJson.getLong("resourceId");
				Long cusId = connStatusJson.getLong("customerId");
				String initiator = toolPropsJson.getString("initiatorName");
				String joinedUser = toolPropsJson.getString("joinedUser");
                String computerName = SoMUtil.getInstance().getComputerName(resId);
				String domainName = LiveConnectUtil.getInstance().getDomainNameFromResourceID(resId);
                String userResIdStr = toolPropsJson.getString("userResId");
                // Unlike the int overload, the cache key here is built from the userResId string
                // in the status JSON, not from the field.
                String sessionLoginId = userResIdStr+this.getSessionId();
                String chatStatus = DCChatUtil.getInstance().getChatStatusfromCache(sessionLoginId);
				int statusCode = connStatusJson.getInt("status");
				String remarks = "--";
				HashMap chatDetMap = new HashMap();
				chatDetMap.put("RESOURCE_ID", String.valueOf(resId));
				chatDetMap.put("CUSTOMER_ID", String.valueOf(cusId));
				chatDetMap.put("USER_RESOURCE_ID", userResIdStr);
				chatDetMap.put("INITIATOR_NAME", initiator);
				chatDetMap.put("NAME", computerName);
				chatDetMap.put("STATUS_CODE", connStatusJson.getInt("status"));
				chatDetMap.put("ACTIVE_LOGGED_ON_USERS", "--");
				chatDetMap.put("REMARKS", "--");
				String remarksI18N = DCChatUtil.getInstance().getRemarksForStatus(statusCode);
				// Statuses 100 and 101 pass the joined user's name as the message argument; all
				// other statuses format the message with no arguments.
				if(statusCode == 101 || statusCode == 100) {
					String remarksArgs = joinedUser;
					remarks = I18N.getMsg(remarksI18N, new Object[]{remarksArgs});
				} else {
					remarks = I18N.getMsg(remarksI18N, new Object[0]);
				}
				// Mapped before the guard, but stored only if the guard below lets this update
				// through.
				String meTrackParam = getMETrackParamBasedOnErrorCode(statusCode);
				if ((chatStatus!=null) && !(isRemarksUpdated)) {
    				DCChatUtil.getInstance().clearChatStatusFromCache(sessionLoginId);
    				DCChatUtil.getInstance().updateChatStatusInfo(chatDetMap);
    				setIsRemarksUpdated(true);
    				if(meTrackParam != null) {
    					setMETrackParam(meTrackParam);
    				}
    				// On this path the call is always marked failed, whatever the status code.
    				setIsCallFailed(true);
    				// The event code is fixed at 1 here, marking the action-log entry as a
    				// failure.
    				DCChatUtil.getInstance().addChatActionLogViewerEntry(this.chatType, resId, initiator, joinedUser, computerName, domainName, remarks, 1, cusId);
    			}
            }
            catch (Exception ex) {
                rtcLogger.log(Level.SEVERE, this.getSessionId() + " - Exception while updating chat remarks", ex);
            }
		}

		/**
		 * Maps 100, 101, 102 and 110 to tracking parameter names; any other status returns null,
		 * so no parameter is stored.
		 */
		private String getMETrackParamBasedOnErrorCode(int statusCode) {
			String meTrackParameter = null;
			switch (statusCode) {

				case 100:
					meTrackParameter = "CallRejected";
					break;
				case 101:
					meTrackParameter = "CallMissed";
					break;
				case 102:
					meTrackParameter = "ReceiverBrowserError";
					break;
				case 110:
					meTrackParameter = "ReceiverContactError";
					break;
			}
			return meTrackParameter;
		}

        /**
         * Method to perform client removing operations.
         */
        @Override
        public void onAfterRemovingClient( ClientManager client ) {
            RTCClientManager rtcClient = (RTCClientManager) client;
            try {
                // The superclass removal handling runs before participantsMap is checked below.
                super.onAfterRemovingClient(client);
                rtcLogger.log(Level.INFO, rtcClient.uniqueId + " - Client with id {0} removed from session with id {1}", new Object[]{Long.valueOf(client.getClientId()), this.getSessionId()});
                Map gatewayHash = new HashMap();
                gatewayHash.put("CUSTOMER_ID", customerId);
                gatewayHash.put("SESSION_ID", this.getSessionId());
                gatewayHash.put("PARTCIPANT_ID", rtcClient.getClientId());
                // The leave time comes from the client's last contact time, falling back to now
                // when that is zero or negative; it is also kept in the field for onSessionClose.
                lastContactTime = rtcClient.getLastContactTime();
                if(lastContactTime <= 0) {
                    lastContactTime = System.currentTimeMillis();
                }
                gatewayHash.put("LEFT_TIME", lastContactTime);
                DCChatUtil.getInstance().addorUpdateMemberDetails(gatewayHash);
                // With no participants left, the session is ended once: the status check stops a
                // second end, and updateChatRemarks(10, 10) writes only if no remark was written
                // before.
                if (participantsMap.isEmpty()) {
                	if (this.sessionStatus != RTCConstants.SessionStatus.SESSION_ENDED.ordinal()) {
	                    this.setSessionStatus(RTCConstants.SessionStatus.SESSION_ENDED.ordinal());
	                    updateChatRemarks(10, 10);
	                    terminateSession();
                	}
                } else { // Just send WSS terminate event to the remaining (only one) client.
                    // Participants still connected are told that their peer has disconnected.
                    sendTerminateSignalToParticipants();                          
                }
            } catch(Exception ex) {
                rtcLogger.log(Level.SEVERE, rtcClient.uniqueId + " - Exception while terminating session." , ex);
            }
        }
        
        /**
         * Method used to send terminate signal to the peer participant.
         */
        public void sendTerminateSignalToParticipants() {
            try {
                // Every remaining participant receives the same REMOTE_PEER_DISCONNECTED event
                // with a blocking send.
                org.json.JSONObject endCallJson = RTCUtils.getGatewayEventJson("REMOTE_PEER_DISCONNECTED", null);
                this.broadcastToParticipants(RTCUtils.getGatewaySignalString(endCallJson), BLOCKING_SEND);
            } catch(Exception ex) {
                rtcLogger.log(Level.SEVERE, this.getSessionId() + " - Exception while sending terminate event", ex);
            }
        }
        
        /**
         * RTC specific tasks during session end.
         */
        private void onSessionClose() { 
        	try {
	             // isSessionRunning is set true in the constructor and cleared here, so the
	             // closing work runs at most once.
	             if(isSessionRunning) {
	            	 isSessionRunning = false;
	            	 // Tracking runs before the end time is written, using the failure flag and
	            	 // parameter set by earlier remark updates.
	            	 performMETracking();
	            	 Map gatewayHash = new HashMap();
	                 gatewayHash.put("SESSION_ID", this.getSessionId());
	                 // Falls back to now if no leave time or history update has set a contact
	                 // time.
	                 if (lastContactTime <= 0) {
	                     lastContactTime = System.currentTimeMillis();
	                 }
	                 gatewayHash.put("END_TIME", lastContactTime);
	                 DCChatUtil.getInstance().addOrUpdateSessionDetail(gatewayHash);
	                 rtcLogger.log(Level.INFO, this.getSessionId() + " - Performed session closing tasks");
	             }
        	} catch (Exception ex) {
	            rtcLogger.log(Level.SEVERE, this.getSessionId() + " - Exception while sending GW signal", ex);
        	}
        }
        
        
        /**
         * Synchronized, and its flag makes a second call do nothing.
         */
        private synchronized void performMETracking() {
        	 if(!isMETrackingUpdatedForCallMode) {
				 isMETrackingUpdatedForCallMode = true;
             	// Failed calls are not counted as relayed or direct.
             	if (!isCallFailed) {
             		incrementCallModeCount(isRelayMode);
             	}
             	if (meTrackParam != null) { // If not null, in-valid disconnection, like closing browser etc.
             		METrackParamManager.incrementMETrackParams(meTrackParam);
             	} 
             }
         }
        
        private void incrementCallModeCount(boolean isRelayMode) {
        	// The relay flag set through setIsRelayMode picks which of the two counters is
        	// incremented.
        	if(isRelayMode) {
        		METrackParamManager.incrementMETrackParams("CallRelayedCount");
        	} else {
        		METrackParamManager.incrementMETrackParams("CallDirectCount");
        	}
        }
        
        private void incrementCallCount(int chatType) {
        	// A chat type of 2 counts as a voice call; every other value counts as a video call.
        	if(chatType == 2) {
        		METrackParamManager.incrementMETrackParams("VoiceCallInitCount");
        	} else {
        		METrackParamManager.incrementMETrackParams("VideoCallInitCount");
        	}
		}

		 /**
         * Method used to update the end time in history.
         */
        void updateTimeInHistory() {
            try {
                Map gatewayHash = new HashMap();
                // Also overwrites lastContactTime, so onSessionClose reuses this time unless a
                // later client removal replaces it.
                lastContactTime = System.currentTimeMillis();
                gatewayHash.put("SESSION_ID", this.getSessionId());
                gatewayHash.put("END_TIME", lastContactTime);
                DCChatUtil.getInstance().addOrUpdateSessionDetail(gatewayHash);
            } catch(Exception ex){
                rtcLogger.log(Level.INFO, this.getSessionId() + " - Exception while updating time in history", ex);
            }
        } 

		/**
         * RTC specific tasks during session end.
         */
        @Override
        public void endSession() {
			// The RTC closing work runs before the superclass ends the session.
			onSessionClose();
			super.endSession();
        }

		@Override
		public void handleIdleSessionTimeout() {
			// Order matters: the status is marked timed out, the "ClientsIncomplete" parameter is
			// stored unless one already exists, a failure remark (event 1) is written if none was
			// written before, and then the session is torn down.
			setSessionStatus(RTCConstants.SessionStatus.SESSION_TIMED_OUT.ordinal());
			setMETrackParam("ClientsIncomplete");
			updateChatRemarks(RTCConstants.ConnectionStatus.PARTICIPANT_TIMED_OUT, 1);
			terminateSession();
		}
	 
        
        /**
         * Method which will terminate the socket connection for two participants(if present).
         */
        private synchronized void terminateSession() {
            rtcLogger.log(Level.INFO, this.getSessionId() + " - Terminating the session from session monitor thread...");
            try {
            		//Remove from Session Manager
            		if(participantsMap.isEmpty()) {
            			GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.CHAT, this.getSessionId());
            		} else {
            			for(Long clientId : participantsMap.keySet()) { // Just close the web client socket.
	                		RTCClientManager rtcClient = (RTCClientManager)participantsMap.get(clientId);
	                		rtcClient.closeSocket();
                		}
            		}
                } catch(Exception ex) {
                    rtcLogger.log(Level.SEVERE, this.getSessionId() + " - Exception while terminating the session", ex);
                }
            }
}
