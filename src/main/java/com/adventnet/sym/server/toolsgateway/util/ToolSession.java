/*
 * Extends GatewaySession with agent connection status tracking, wiring between participants, and
 * two background watcher threads. Participants of different client types become listeners of each
 * other as they join. One thread waits once for a minute and ends the session if isSessionStarted
 * is still false. The other thread loops every minute, compares the time since last contact with
 * the ten-minute timeout, and calls handlePreIdleSessionTimeout and then handleIdleSessionTimeout,
 * which subclasses override. Callers record activity with setLastSessionContactTime and can wake
 * the loop early with notifyIdleSessionCheckThread.
 */
package com.adventnet.sym.server.toolsgateway.util;

import com.me.devicemanagement.framework.server.websockets.ClientManager;
import com.me.devicemanagement.framework.server.websockets.GatewaySession;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ToolSession extends GatewaySession {

    private Logger toolLogger;
    /**
     * Keeps the idle loop running. It is set true when the loop starts and false only when the
     * idle timeout fires.
     */
    private boolean runIdleSessionCheckThread;
    /**
     * Monitors used for the threads' timed waits, so that a notify can cut a wait short.
     */
    private Object idleTimeoutWaitObj;
    private Object sessionCheckWaitObj;
    /**
     * Epoch milliseconds of the last activity. The constructor sets it, so idle time counts from
     * session creation until the first contact.
     */
    private long lastSessionContactTime;
    /**
     * Makes the pre-idle hook fire once for each idle stretch. It is cleared again when activity
     * resumes within the timeout.
     */
    private boolean isPreIdleSessionHandled;
    protected boolean isSessionStarted;
    private String connectionStatusInfo = null;
    /**
     * A value of -1 means no status has been received yet. It matches no ConnectionStatus code, so
     * the first update is always accepted.
     */
    private int connectionStatusCode = -1;

    public ToolSession(String sessionId, Logger logger) {
        super(sessionId, logger);

        this.toolLogger = logger;
        this.idleTimeoutWaitObj = new Object();
        this.sessionCheckWaitObj = new Object();
        this.isPreIdleSessionHandled = false;
        this.isSessionStarted = false;
        setLastSessionContactTime();
    }

    public void setLastSessionContactTime() {
        this.lastSessionContactTime = System.currentTimeMillis();
    }

    /**
     * Once code 0 (gateway not reachable) is stored, both the code and the info stay fixed, and
     * every later call just sends them to all participants again. For example, status 2 is stored
     * and nothing is sent; a later status 0 is stored and sent; a later status 1 is ignored, but 0
     * is sent again. The info string is assigned before the code is parsed, so a missing or
     * non-numeric status field leaves new info beside the old code.
     */
    public void setSessionConnectionStatus(JSONObject statusInfo) {
        String sourceMethod = "ToolSession::setSessionConnectionStatus";
        try {
            if (this.connectionStatusCode != ToolConstants.ConnectionStatus.GATEWAY_NOT_REACHABLE_FROM_AGENT) {
                this.connectionStatusInfo = statusInfo.toString();
                this.connectionStatusCode = Integer.valueOf(statusInfo.get(ToolConstants.ConnectionStatusKeys.STATUS_CODE).toString());
            }
            sendAgentErrorStatusToWebClient();
        } catch (Exception ex) {
            toolLogger.log(Level.INFO, sourceMethod + " - Exception while setting session connection status. JSON data : " + statusInfo, ex);
        }
    }

    public int getSessionConnectionStatus() {
        return this.connectionStatusCode;
    }

    public String getSessionConnectionStatusInfo() {
        return this.connectionStatusInfo;
    }

    // Passes the agent connection error status on to every participant of the session
    private void sendAgentErrorStatusToWebClient() {
        if (!participantsMap.isEmpty()) {
            for (Long cliId : participantsMap.keySet()) {
                ClientManager clientMgr = participantsMap.get(cliId);
                sendAgentErrorStatusToWebClient(clientMgr);
            }
        }
    }

    /**
     * Sends only when the stored code is 0 and the info is not null. The send blocks. A failure
     * for one client is caught and logged, so the loop over the other participants goes on.
     */
    protected void sendAgentErrorStatusToWebClient(ClientManager clientMgr) {
        String sourceMethod = "sendAgentCommunicationStatusToWebClient";
        try {
            if (this.connectionStatusInfo != null && this.connectionStatusCode == ToolConstants.ConnectionStatus.GATEWAY_NOT_REACHABLE_FROM_AGENT) {
                boolean blockingSend = true;
                toolLogger.log(Level.INFO, sourceMethod + " - Sending agent connection status to WebClient (" + clientMgr.getClientId() + ")");
                clientMgr.getClientSocket().sendString(this.connectionStatusInfo, blockingSend);
            }
        } catch (Exception ex) {
            toolLogger.log(Level.SEVERE, sourceMethod + " - Exception while sending agent connection status to WebClient (" + clientMgr.getClientId() + ")", ex);
        }
    }

    /**
     * Links every pair of participants whose client types differ, in both directions, and never
     * links clients of the same type. With two web clients already present, a joining agent
     * listens to both, and each of them listens to the agent. The put comes after the loop, so the
     * new client is never paired with itself.
     */
    protected void addParticipantAndListeners(Long clientId, ClientManager newClient) {
        String uniqueId = newClient.getClientType() + ":" + clientId;
        if (this.participantsMap.size() > 0) {
            for (Long cliId : participantsMap.keySet()) {
                ClientManager existingClient = participantsMap.get(cliId);
                if (!newClient.getClientType().equals(existingClient.getClientType())) {
                    newClient.addListenerClient(existingClient);
                    existingClient.addListenerClient(newClient);
                }
            }
        }
        participantsMap.put(clientId, newClient);
        toolLogger.log(Level.INFO, uniqueId + " - Listener handling has been completed and client added as participant in session");
    }

    /**
     * Starts a thread named "<sessionId>:SessionStatusChecker" and returns at once. A failure to
     * start is only logged.
     */
    protected void startSessionStatusCheckThread() {
        String threadName = getSessionId() + ":SessionStatusChecker";
        try {
            toolLogger.log(Level.INFO, threadName + " - Starting session status checker thread.");
            Thread sessionStatusChecker = new Thread(new Runnable() {
                @Override
                public void run() {
                    checkSessionStatus();
                }
            }, threadName);
            sessionStatusChecker.start();
        } catch (Exception ex) {
            toolLogger.log(Level.SEVERE, threadName + " - Exception while starting session status check thread", ex);
        }
    }    

    protected void startIdleSessionCheckThread() {
        String threadName = getSessionId() + ":IdleSessionChecker";
        try {
            toolLogger.log(Level.INFO, threadName + " - Starting Idle time listener thread.");
            Thread idleSessionChecker = new Thread(new Runnable() {
                @Override
                public void run() {
                    checkIdleSession();
                }
            }, threadName);
            idleSessionChecker.start();
        } catch (Exception ex) {
            toolLogger.log(Level.SEVERE, threadName + " - Exception while starting idle session check thread", ex);
        }
    }

    /**
     * Runs once. It waits up to one interval, or until notified, and then ends the session through
     * handleIdleSessionTimeout if no one has marked it started.
     */
    private void checkSessionStatus() {
        try {
            synchronized (this.sessionCheckWaitObj){
                this.sessionCheckWaitObj.wait(ToolConstants.IdleSessionCheck.IDLE_TIME_OUT_CHECK_INTERVAL);
            }
            if (!isSessionStarted) {
                toolLogger.log(Level.INFO, this.getSessionId() + " - Listeners have not joined for a minute. Terminating the session...");
                handleIdleSessionTimeout();
            }
        } catch (Exception ex) {
            toolLogger.log(Level.SEVERE, this.getSessionId() + " - Exception in session status checker thread", ex);
        }
    }

    /**
     * On each wake it computes idleTime. The first branch, idle for the full timeout or not
     * started and not yet warned, calls the pre-idle hook. The second, active and started, resets
     * the warning. Otherwise the loop stops and the idle timeout fires. With last contact at t=0,
     * wakes at 60 s through 540 s take the second branch, 600 s fires the pre-idle hook, and 660 s
     * with no new contact ends the session. An unstarted session is warned on the first wake and
     * ended on the second.
     */
    private void checkIdleSession() {
        try {
            this.runIdleSessionCheckThread = true;
            while (this.runIdleSessionCheckThread) {
                synchronized (this.idleTimeoutWaitObj){
                    this.idleTimeoutWaitObj.wait(ToolConstants.IdleSessionCheck.IDLE_TIME_OUT_CHECK_INTERVAL);
                }
                if (this.runIdleSessionCheckThread) {
                    long idleTime = System.currentTimeMillis() - this.lastSessionContactTime;
                    // Pre Idle session time out
                    if (((idleTime >= ToolConstants.IdleSessionCheck.IDLE_TIMEOUT) || !isSessionStarted) && !this.isPreIdleSessionHandled) {
                        handlePreIdleSessionTimeout(idleTime);
                        this.isPreIdleSessionHandled = true;
                    } else if (idleTime < ToolConstants.IdleSessionCheck.IDLE_TIMEOUT && isSessionStarted) {
                        toolLogger.log(Level.INFO, this.getSessionId() + " - Session has been idle for " + idleTime/1000 + " seconds...");
                        this.isPreIdleSessionHandled = false;
                    // Idle session time out
                    } else {
                        this.runIdleSessionCheckThread = false;
                        this.handleIdleSessionTimeout();
                    }
                }
            }
            toolLogger.log(Level.INFO, this.getSessionId() + " - Idle session checker thread stopped!");
        } catch (Exception ex) {
            toolLogger.log(Level.SEVERE, this.getSessionId() + " - Exception in idle session checker thread", ex);
        }
    }
    
    /**
     * Hooks for subclasses. Here they only log. The long idle time is boxed into the Long
     * parameter.
     */
    protected void handlePreIdleSessionTimeout(Long idleTime) throws Exception {
        toolLogger.log(Level.INFO, this.getSessionId() + " - Entered into handlePreIdleSessionTimeout");
    }

    protected void handleIdleSessionTimeout() throws Exception {
        toolLogger.log(Level.INFO, this.getSessionId() + " - Entered into handleIdleSessionTimeout");
    }

    /**
     * Wakes only the idle loop, so it re-checks before its minute is up. If the thread is not
     * waiting at that moment, the notify has no effect.
     */
    protected void notifyIdleSessionCheckThread() {
        String sourceMethod = "ToolSession::notifyIdleSessionCheckThread";
        try {
            synchronized (this.idleTimeoutWaitObj) {
                this.idleTimeoutWaitObj.notify();
                toolLogger.log(Level.INFO, sourceMethod + " - Idle session checker thread notified...");
            }
        } catch (Exception ex) {
            toolLogger.log(Level.SEVERE, sourceMethod + " - Exception while notifying idle session checker thread", ex);
        }
    }

}
