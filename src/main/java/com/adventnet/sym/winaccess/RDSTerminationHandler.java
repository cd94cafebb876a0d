/*
 * Ends remote desktop sessions once no viewer remains attached to them. A viewer-disconnect event
 * stores the session's meeting key and login ID in static fields, sets a flag and wakes one
 * background thread that is started when the singleton is first built. That thread also wakes on a
 * 30-second timeout and runs checkAndTerminateRdsSession, which asks the active gateway (chosen by
 * RDSUtil) whether any viewer is left and, if none is, calls disconnectRdsSession. Polling repeats
 * while ServiceUtil reports live meetings, and the thread then parks until it is notified again.
 * The isViewerExist methods answer a related question: whether a given user is among a session's
 * viewers.
 */
package com.adventnet.sym.winaccess;

import com.adventnet.mycomputer.gateway.Session;
import com.adventnet.mycomputer.gateway.Viewer;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.toolsgateway.rds.RDSSession;
import com.adventnet.sym.server.toolsgateway.rds.RDSViewerManager;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.webclient.tools.RDSConnectionHandler;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Terminates RDS connections once their viewers have disconnected.
 * 
 * An IsAliveThread wakes up every 30 seconds, or when notified of a closed
 * viewer. It handles the last closed viewer and then checks the status of the
 * live connections, going to an indefinite wait once no viewer is alive.
 */
public class RDSTerminationHandler implements Runnable {
	/**
	 * Set by the event handler and cleared by the polling thread after it handles the event; it
	 * tells that thread that the two fields below are fresh.
	 */
	private static boolean handleViewerDisconnectedEvent = false;
	/**
	 * Meeting key of the latest closed viewer; a newer event overwrites it, so only the last event
	 * between two wakes is checked.
	 */
	private static String lastClosedViewersMeetingKey = null;
	private static Long lastClosedViewersLoginId = null;
	private static Logger log = Logger.getLogger("RDSLogger");
	/**
	 * Serves both as the worker thread and as the monitor for wait and notify; it is replaced each
	 * time the constructor runs.
	 */
	private static Thread threadCheckIsAlive = null;
	private static RDSTerminationHandler rdsObj = null;

	public RDSTerminationHandler() {
		threadCheckIsAlive = new Thread(this);
		threadCheckIsAlive.start();
	}

	/**
	 * Creates the instance lazily on the first call, and that is also what starts the polling
	 * thread.
	 */
	public static RDSTerminationHandler getInstance() {
		if (rdsObj == null) {
			rdsObj = new RDSTerminationHandler();
		}
		return rdsObj;
	}

	/**
	 * Notifies the thread threadCheckIsAlive to wake up from wait state
	 */
	public static void notifyIsAliveThread() {
		log.info("RDSTerminationHandler.notifyIsAliveThread::Called!!");
		try {
			// notify wakes the thread only if it is waiting at that moment; a call made while it
			// is busy is not queued, though a set flag is still seen after the next 30-second
			// timeout. If no instance exists yet, the monitor is null and the exception is only
			// logged.
			synchronized (threadCheckIsAlive) {
				threadCheckIsAlive.notify();
			}
		} catch (Exception ex) {
			log.warning("Exception occured in RDSTerminationHandler::notifyIsAliveThread : " + ex);
		}
	}

	private void setLastClosedViewersMeetingKey(String meetingKey) {
		lastClosedViewersMeetingKey = meetingKey;
	}

	private void setLastClosedViewersLoginId(Long LoginID) {
		lastClosedViewersLoginId = LoginID;
	}

	public void handleViewerDisconnectedEvent(Long resID) {
		String sourceMethod = "handleViewerDisconnectedEvent";
		if (resID != null) {
			// Both lookups must succeed: a null or -1 login ID, or a missing meeting key, drops
			// the event without waking the thread.
			Long loginID = RDSUtil.getInstance().getLoginIDForResIDFromRCTable(resID);
			String meetingKey = ServiceUtil.getMeetingKeyFromDB(resID);
			if (loginID != null && loginID != -1 && meetingKey != null) {
				log.info(sourceMethod + " - Viewer Closed event received for - " + meetingKey + ". Notyfing check status thread");
				handleViewerDisconnectedEvent = true;
				setLastClosedViewersMeetingKey(meetingKey);
				setLastClosedViewersLoginId(loginID);
				// Wakes the thread early instead of leaving the event until its next 30-second
				// timeout.
				notifyIsAliveThread();
			} else {
				log.warning(sourceMethod + " - LogIn id is null for the resID - " + resID + "(Not notifying thread)");
			}

		} else {
			log.warning(sourceMethod + " - Resource ID received is NULL (Not notifying thread)");
		}
	}

	/**
	 * The thread waits up to 30 seconds at a time, handles the last closed
	 * viewer and checks the status of the live connections. Once none is
	 * alive it waits until it is notified again.
	 */
	@Override
	public void run() {
		String sourceMethod = "RDSTerminationHandler::IsAliveThread.run";
		log.fine(sourceMethod + " is called!!");
		while (true) {
			try {
				boolean bRet = true;
				while (bRet) {
					log.fine(sourceMethod + " Checking is any viewer is alive..");
					synchronized (threadCheckIsAlive) {
						// Timed wait that returns after 30 s or on notify, so live meetings are
						// rechecked at least every 30 seconds even when no events arrive.
						threadCheckIsAlive.wait(30000); // wait state for
														// 30 seconds
					}
					try {
						if (handleViewerDisconnectedEvent) {
							if (checkAndTerminateRdsSession(lastClosedViewersMeetingKey, lastClosedViewersLoginId)) {
								log.info(sourceMethod + " - Session terminated successfully for ResID - " + lastClosedViewersMeetingKey);
								// The key is cleared only after a successful termination, but the
								// flag below is cleared either way, so a failed attempt is not
								// retried for this event.
								setLastClosedViewersMeetingKey(null);
							}
							handleViewerDisconnectedEvent = false;
						}
						log.info(sourceMethod + " - Checking status of live connections");
						// A false result (no live meetings) ends the inner loop; if an exception
						// is thrown before this assignment, bRet keeps its previous true value and
						// polling continues.
						bRet = ServiceUtil.getInstance().checkMeetingsStatus();
					} catch (Exception ex) {
						log.warning("Exception in PersistenceHandler::IsAliveThread.run : " + ex);
					}
				}
				log.info(sourceMethod + " All viewers are closed. Moving the thread to WAIT state.");
				synchronized (threadCheckIsAlive) {
					// Untimed wait: the thread sleeps until the next notifyIsAliveThread call.
					threadCheckIsAlive.wait();
				}
				handleViewerDisconnectedEvent = false;
			} catch (InterruptedException ex) {
				log.warning(sourceMethod + " --> InterruptedException occured : " + ex);
			} catch (Exception ex) {
				log.warning(sourceMethod + " --> Exception occured : " + ex);
			}

		}

	}

	/**
	 * This is to kill the RDS connection of the resource for the meeting key
	 * 
	 * @param meetingKey
	 * @param loginId
	 * @return true if the connection was disconnected
	 */
	public boolean disconnectRdsSession(String meetingKey, Long loginId) {
		// Stays false for null arguments, a missing cache entry, an already stopped meeting or any
		// exception.
		boolean result = false;
		String sourceMethod = "disconnectRdsSession ";
		log.finest(sourceMethod + "Entered into method");
		if (meetingKey != null && loginId != null) {
			try {
				Long resourceId = RDSUtil.getInstance().getResourceIDFromMeetingKey(meetingKey);
				// The meeting key is first resolved to a resource ID, which then gives the
				// customer ID; the login ID is used as the user ID.
				Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceId);
				Long userId = loginId;
				log.severe(sourceMethod + "Calling disconnectRds with args - " + resourceId + ", " + userId + ", " + customerId);
				Integer currentMeetingStatusObj = ServiceUtil.getInstance().getMeetingStatusForResFromCache(resourceId);
				if (currentMeetingStatusObj != null) {
					int currentMeetingStatus = currentMeetingStatusObj;
					// Statuses 5 and 6 are treated as already stopped, so no disconnect is sent;
					// for example, a cached status of 6 returns false without calling
					// disConnectRDS.
					if (currentMeetingStatus == 5 || currentMeetingStatus == 6) {
						log.info(sourceMethod + "Meeting Status is already stopped for Resource Id " + resourceId);
					} else {
						log.fine(sourceMethod + "Calling disConnectRds with - " + resourceId + ", " + userId + ", " + customerId);
						result = RDSConnectionHandler.getInstance().disConnectRDS(resourceId, userId, customerId);
					}
				} else {
					log.info(sourceMethod + "No Entry found for resource Id in cache - Already disconnected.");
				}
			} catch (Exception ex) {
				log.warning(sourceMethod + "Exception occurred while disconnecting RDS - " + ex);
			}
		}
		log.finest(sourceMethod + "Returning ... " + result);
		return result;
	}

	/**
	 * Ends the RDS session when no viewer is alive for the meeting key.
	 * 
	 * @param meetingKey
	 * @param loginID
	 * @return boolean
	 */

	public synchronized boolean checkAndTerminateRdsSession(String meetingKey, Long loginID) {
		String sourceMethod = "checkAndTerminateRdsSession";
		boolean result = false;
		try {
			if (meetingKey != null && !isViewerAlive(meetingKey)) {
				log.info(sourceMethod + " - Last Viewer disconnected - Ending Remote Session.");
				result = disconnectRdsSession(meetingKey, loginID);
			} else {
				if (meetingKey == null) {
					log.info(sourceMethod + " - meetingKey is null");
				} else {
					log.fine(sourceMethod + " - Viewers still Alive - Continuing connection.");
					result = false;
				}
			}
		} catch (Exception ex) {
			log.warning(sourceMethod + " - Exception while checking other viewers are alive - " + ex);
		}
		return result;
	}
        
        /**
         * Picks the gateway implementation from RDSUtil's setting, and only the Tomcat variant
         * lets exceptions reach the caller.
         */
        public boolean isViewerAlive(String meetingKey) throws Exception {
            if(RDSUtil.getInstance().isMyComputerGatewayEnabled()){
                return isViewerAliveInMyCompGateway(meetingKey);
            }
            return isViewerAliveInTomcatGateway(meetingKey);
        }

	/**
	 * This checks if any viewer is still alive.
	 * 
	 * @param sysID
	 * @return boolean
         * @throws java.lang.Exception
	 */
	public boolean isViewerAliveInMyCompGateway(String sysID) throws Exception {
		boolean result = false;
		String sourceMethod = "isViewerAlive";
		try {
			if (sysID != null) {
				log.fine(sourceMethod + " ############## isViewerAlive check for " + sysID + " ##############");
                                Map sessionMap=Session.ID_TO_SESSION_MAP;
				// The key is parsed as a Long to index the shared session map; a non-numeric key
				// throws NumberFormatException, which is caught below and gives false.
				Session gatewaySession = (Session) sessionMap.get(Long.parseLong(sysID));
				List viewerList = new ArrayList();
				// When no session exists, gatewaySession is null and this access throws the
				// NullPointerException handled below, which means no viewer is alive.
				viewerList = gatewaySession.viewerList;
				int listSize = viewerList.size();
				if (listSize != 0) {
					result = true;
				} else {
					log.info(sourceMethod + " -> " + "All viewers disconnected from Gateway for " + sysID + "returning false");
					result = false;
				}
			} else {
				log.info(sourceMethod + " -> " + "System ID passed is NULL");
			}
		} catch (NullPointerException ex) {
			log.info(sourceMethod + " gatewaySession obj is Null - No Connection Alive");
			result = false;
		} catch (Exception ex) {
                        ex.printStackTrace();
			log.warning(sourceMethod + " --> Exception occurred for sysId - " + sysID + " : " + ex);
			result = false;
		}
		log.fine(sourceMethod + " Leaving the function!!");
		return result;
	}
        
        public boolean isViewerAliveInTomcatGateway(String meetingKey) throws Exception {
		boolean result = false;
		String sourceMethod = "isViewerAlive";
		try {
			log.fine(sourceMethod + " ############## isViewerAlive check for " + meetingKey + " ##############");
			// A missing session yields null and a NullPointerException on the next line, which is
			// reported as false; other exceptions are logged and rethrown to the caller.
			RDSSession session=(RDSSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RDS, meetingKey);
			int viewerSize = session.getViewerMap().size();
			if (viewerSize != 0) {
				result = true;
				log.fine(sourceMethod + " -> " + viewerSize + " Viewer(s) still in contact with Gateway for sysId - " + meetingKey);
			} else {
				log.info(sourceMethod + " -> " + "All viewers disconnected from Gateway for " + meetingKey + " returning false");
			}
		} catch (NullPointerException npe) {
			log.info(sourceMethod + " gatewaySession obj is Null - No Connection Alive");
		} catch (Exception ex) {
			log.warning(sourceMethod + " --> Exception occurred for sysId - " + meetingKey + " : " + ex);
			throw ex;
		}
		log.fine(sourceMethod + " Leaving the function!!");
		return result;
	}
        
        /**
         * Dispatches on the same gateway setting as isViewerAlive.
         */
        public boolean isViewerExistInSession(String meetingKey, String loginUsername) {
            if(RDSUtil.getInstance().isMyComputerGatewayEnabled()){
                return isViewerExistInMyCompGWSession(meetingKey, loginUsername);
            }
            return isViewerExistInRDSSession(meetingKey, loginUsername);
        }
        
        public boolean isViewerExistInRDSSession(String meetingKey, String loginUsername) {
            String sourceMethod = "isViewerExistInSession";
		boolean result = false;
		try {
			log.fine(sourceMethod + " ############## isViewerExistInSession check for MEETING_KEY : " + meetingKey + " and USERNAME : " + loginUsername + " ##############");
			RDSSession session=(RDSSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RDS, meetingKey);
                        Map<Long,RDSViewerManager> viewerMap = session.getViewerMap();
                        Iterator<Long> clientIdItr =viewerMap.keySet().iterator();
                        while(clientIdItr.hasNext()){
                            Long clientId = clientIdItr.next();
                            RDSViewerManager rdsViewer = viewerMap.get(clientId);
                            // Exact, case-sensitive username match; the loop keeps going after a
                            // hit and logs every matching viewer. A null loginUsername with a
                            // non-empty map throws NullPointerException, which ends up as false.
                            if(loginUsername.equals(rdsViewer.getUsername())){
                                result = true;
				log.info(sourceMethod + " -> Viewer "+ clientId +" alive for MeetingKey & LoginUsername - " + meetingKey +" & "+ loginUsername);
                            }
                        }
                        if(!result){
                            log.warning(sourceMethod + " Viewer not present (or) " + "All viewers disconnected from Gateway for meetingKey - " + meetingKey);
                        }
		} catch (NullPointerException npe) {
			log.info(sourceMethod + " gatewaySession obj is Null - No Connection Alive");
		} catch (Exception ex) {
			log.warning(sourceMethod + " --> Exception occurred for sysId - " + meetingKey + " : " + ex);
			// The try block throws no checked exception, so this rethrow compiles without a throws
			// clause and can propagate only unchecked exceptions.
			throw ex;
		}
		log.fine(sourceMethod + " Leaving the function!!");
		return result;
        }
        
        public boolean isViewerExistInMyCompGWSession(String meetingKey, String logInUserName) {
		boolean result = false;
		String sourceMethod = "isViewerAlive";
		try {
			log.fine(sourceMethod + " ############## isViewerAlive check for " + meetingKey + " ##############");
                        Map sessionMap = Session.ID_TO_SESSION_MAP;
			Session gatewaySession = (Session) sessionMap.get(Long.parseLong(meetingKey));
			List viewerList = new ArrayList();
			viewerList = gatewaySession.viewerList;
			int listSize = viewerList.size();
			// A null username takes the else branch and returns false without iterating.
			if (listSize != 0 && logInUserName!=null) {
					Iterator itr = viewerList.listIterator();
					while(itr.hasNext()){
						Viewer viewer=(Viewer)itr.next();
						String connectedTech = viewer.getEmail();
						// Unlike the RDS session variant, the username is compared
						// case-insensitively against each viewer's email, so a name that differs
						// only in letter case still matches.
						if(logInUserName.equalsIgnoreCase(connectedTech)){
							result = true;
							log.info(sourceMethod +" -> "+listSize+" Viewer alive for sysID & LoginUsername - " + meetingKey +" & "+ logInUserName);
						}
					}
			} else {
				log.info(sourceMethod + " -> " + "All viewers disconnected from Gateway for " + meetingKey + "returning false");
				result = false;
			}
		} catch (NullPointerException ex) {
			log.info(sourceMethod + " gatewaySession obj is Null - No Connection Alive");
			result = false;
		} catch (Exception ex) {
			log.warning(sourceMethod + " --> Exception occurred for sysId - " + meetingKey + " : " + ex);
			result = false;
		}
		log.fine(sourceMethod + " Leaving the function!!");
		return result;
	}    
}
//end of class RDSTerminationHandler
