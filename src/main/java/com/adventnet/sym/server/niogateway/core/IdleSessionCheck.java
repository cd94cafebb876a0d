/*
 * Runs one background thread that polls the session pool. While sessions exist it scans every
 * participant and then waits up to THREAD_TIME_OUT (15 s) or until notified; while the pool is
 * empty it waits until addSession or stopThread wakes it. Each participant whose left time is set
 * and older than MAX_RECONNECT_TIMEOUT (30 s) is marked unavailable and reported to MessageHandler
 * as a participant timeout. The bStopThread flag reads inverted: true means the loop keeps
 * running, false means stop.
 */
package com.adventnet.sym.server.niogateway.core;

import com.adventnet.sym.server.niogateway.handler.MessageHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IdleSessionCheck implements Runnable {

	private static Logger logger = Logger.getLogger(MessageConstants.NIO_GATEWAY_LOG);
	/**
	 * Set true by startThread, cleared by stopThread or by an exception in the loop; volatile so
	 * the worker thread sees a change made by another thread.
	 */
	private volatile boolean bStopThread = false;
  Thread th;
  /**
   * Monitor for every wait and notify between the worker and the manager or stopThread.
   */
  public final Object lockObject = new Object();
  MessageHandler handler = null;

  /**
   * True while the polling loop is meant to run.
   */
  public boolean threadState() {
		return bStopThread;
	}

  public IdleSessionCheck() {
  }

  public void notifyThread() {
    synchronized (lockObject) {
      lockObject.notifyAll();
    }
  }

  /**
   * Loops until the flag is cleared, re-reading the pool through the manager on each pass.
   */
  private void checkSessionMemberAvailability() {
    Map hashSessionConnectionPool = null;
    try {
      while (bStopThread != false) {
        logger.log(Level.FINE,
            "[IdleSessionCheck:checkMemberAvailability] Inside While Loop");
        hashSessionConnectionPool = GatewaySessionManager.getInstance()
            .getHashSessionConnectionPool();
        if (!hashSessionConnectionPool.isEmpty()) {
          checkMemberAvailability(hashSessionConnectionPool);
          synchronized (lockObject) {
            // Bounds the time between scans to 15 s; addSession's notifyThread can end the wait
            // early.
            lockObject.wait(MessageConstants.THREAD_TIME_OUT);
          }
          logger.log(Level.FINE,
              "[IdleSessionCheck::checkSessionMemberAvailability()] Inside If Statement");

        } else {
          logger.log(Level.FINE,
              "[IdleSessionCheck::checkSessionMemberAvailability()] wait for a long time ");
          synchronized (lockObject) {
            // The flag is re-checked while holding the lock, so a stopThread that already ran does
            // not leave the thread waiting with no time limit.
            if (bStopThread) {
              lockObject.wait();
            }
          }

        }
      }

    } catch (Exception ex) {
      logger.log(Level.WARNING,
          "[IdleSessionCheck::checkSessionMemberAvailability] Exception occurred at : "
              + ex);
      // Any exception, including an interrupt during a wait, clears the flag, so the loop ends,
      // the thread exits and a later startThread can start a new one.
      bStopThread = false;
      ex.printStackTrace();

    }
  }// end checkSessionMemberAvailability()

  /**
   * Starts a thread only when the flag is clear; a second call while running does nothing.
   */
  public void startThread() {
    try {
      if (bStopThread == false) {
        bStopThread = true;
        th = new Thread(this, "SessionMemberStatusCheck Thread");
        th.start();
        logger.log(Level.INFO,
            "[startThread] : SessionMemberStatusCheck StartThread Started");

      }
    } catch (Exception ex) {
      logger
          .log(Level.WARNING,
              "[IdleSessionCheck::startThread] Exception occurred. Exception:"
                  + ex);
    }

  }// end startThread()

  /**
   * Clears the flag while holding the lock and wakes the waiter, so it re-checks the loop
   * condition and returns.
   */
  public void stopThread() {
    synchronized (lockObject) {
      bStopThread = false;
      lockObject.notifyAll();
    }
    th = null;

  }

  public void run() {
    logger.log(Level.INFO, "[run] : IdleSessionCheck Run");
    checkSessionMemberAvailability();
  }

  public void checkMemberAvailability(Map hashSessionConnectionPool) {
    Iterator enume;
    try {
      // Iterates over a copy of the key set, so sessions added or removed meanwhile do not disturb
      // the key iteration; a key whose session has since been removed reads back null and is
      // skipped.
      for (enume = new ArrayList(hashSessionConnectionPool.keySet()).iterator(); enume
          .hasNext();) {
        String strKey = (String) enume.next();
        GatewaySession session = (GatewaySession) hashSessionConnectionPool
            .get(strKey);
        if (session == null) {
          continue;
        }
        Collection c = session.getMembers();
        Iterator members = c.iterator();
        while (members.hasNext()) {
          Participant participant = (Participant) members.next();
          long currentTime = System.currentTimeMillis();
          
					//Check for Participant Session
          long difftime = currentTime
              - participant.getMemberLeftTime();
          // A left time of -1 means none is set, so the difference above is ignored for that
          // participant.
          if (participant.getMemberLeftTime() != -1) {
            if (difftime > MessageConstants.MAX_RECONNECT_TIMEOUT) {
              //if disconnected make available status to false
              participant.setMemberAvailableStatus(false);
              // Nothing here removes the participant or resets its left time, so the same timeout
              // message is built again on every later scan until other code does.
              MessageContext msgContext = new MessageContext();
              msgContext.m_iProtocolType = session.sessionType;
              msgContext.m_iActionType = MessageConstants.EM_CHAT_ACTION_TYPE_PARTICIPANT_TIMEOUT_MESSAGE;
              msgContext.m_iSubActionType = MessageConstants.EM_SM_ACTION_REQUEST;
              msgContext.m_iParticipantType = participant
                  .getParticipantType();
              msgContext.m_strSessionId = strKey;
              msgContext.m_strSenderId = participant.getParticipantID();
              msgContext.m_lCustomerId = participant.getCustomerId();
              msgContext.m_lResourceId = participant.getResourceId();
              msgContext.m_strName = participant.getUserName();
              logger
                  .log(Level.INFO,
                      "[IdleSessionCheck:checkMemberAvailability] Type : {0}",
                      msgContext.m_iProtocolType);
              logger
                  .log(Level.INFO,
                      "[IdleSessionCheck:checkMemberAvailability] Action Type : {0}",
                      msgContext.m_iActionType);
              logger
                  .log(Level.INFO,
                      "[IdleSessionCheck:checkMemberAvailability] Particiapnt Type :{0}",
                      msgContext.m_iParticipantType);
              logger
                  .log(Level.INFO,
                      "[IdleSessionCheck:checkMemberAvailability] Sender Id : {0}",
                      msgContext.m_strSenderId);
              logger
                  .log(Level.INFO,
                      "[IdleSessionCheck:checkMemberAvailability] Session Id : {0}",
                      msgContext.m_strSessionId);
              MessageHandler.getInstance().notifyHandler(msgContext);
            }
          }
        }
      }// end Session Level
    } catch (Exception ex) {
      logger
          .log(Level.WARNING,
              "[IdleSessionCheck::checkMemberAvailability] Exception is occured . Exception:{0}",
              ex);
    }
  }

}
