/*
 * Keeps every live gateway session in a synchronized map keyed by session ID and routes lifecycle
 * events to one listener chosen by the session's type. The first getInstance call creates the
 * shared manager and starts the IdleSessionCheck thread, and addSession wakes that thread so it
 * starts polling a non-empty pool. Incoming messages go through addMemberToSession or
 * updateMemberToSession, which create the session on demand and refresh the participant. Marking a
 * connection for close stamps a left time that the idle check later acts on, and
 * removeMemberFromSession drops the whole session once its last member is gone.
 */
package com.adventnet.sym.server.niogateway.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GatewaySessionManager {

  private static Logger logger = Logger.getLogger(MessageConstants.NIO_GATEWAY_LOG);

  private static GatewaySessionManager manager = null;
  /**
   * Session ID to GatewaySession; Collections.synchronizedMap makes each single get, put or remove
   * atomic between request threads and the idle-check thread.
   */
  public Map hashSessionConnectionPool;
  /**
   * Session type to listener, one per type; a later registration for the same type replaces the
   * earlier one.
   */
  public Map sessionListener;
  /**
   * Set only inside getInstance, so addSession and addMemberToSession need getInstance to have run
   * before they are called.
   */
  public static IdleSessionCheck thMemberStatusCheck;

  /**
   * Builds the manager lazily together with the idle-check thread; every later call returns the
   * same instance and starts no further thread.
   */
  public static GatewaySessionManager getInstance() {
    if (manager == null) {
      manager = new GatewaySessionManager();
      thMemberStatusCheck = new IdleSessionCheck();
      thMemberStatusCheck.startThread();
    }
    return manager;
  }

  public GatewaySessionManager() {
    hashSessionConnectionPool = Collections.synchronizedMap(new HashMap());
    sessionListener = new HashMap();
  }

  public void addSessionListener(int type, GatewaySessionListener listener) {
    logger.log(Level.INFO,
        "GatewaySessionManager::addSessionListener Session Listener Added ");
    // The int type is boxed to Integer, and the lookups on sessionType box the same way, so they
    // hit the same key.
    sessionListener.put(type, listener);
  }

  public GatewaySessionListener getSessionListener(int type) {
    GatewaySessionListener listener = null;
    listener = (GatewaySessionListener) sessionListener.get(type);
    if (listener != null) {
      return listener;
    }
    return null;
  }

  public Map getHashSessionConnectionPool() {
    return hashSessionConnectionPool;
  }

  public boolean isEmptySession() {
    logger.log(Level.INFO,
        "[GatewaySessionManager::isEmptySession] hashSessionConnectionPool size {0}",
        hashSessionConnectionPool.size());
    return hashSessionConnectionPool.isEmpty();
  }

  /**
   * The session ID is the creation time in milliseconds as a decimal string. The 1 ms sleep before
   * reading the clock means two back-to-back calls on one thread read T and at least T+1, so they
   * get different IDs. If the sleep is interrupted the warning is logged and the session is
   * returned with no ID, type or times set.
   */
  public GatewaySession createSession(int protocolType) {
    GatewaySession session = null;
    try {
      session = new GatewaySession();
      Thread.sleep(1);
      long currentTime = System.currentTimeMillis();
      session.m_strSessionId = String.valueOf(currentTime);
      session.sessionType = protocolType;
      session.createdTime = currentTime;
      session.setLastSessionTransactTime();
    } catch (Exception exp) {
      logger.log(Level.WARNING,
          "[GatewaySessionManager::createSession] Exception is occurred.. Exception:{0}",
          exp);
    }
    return session;
  }

  /**
   * Puts the session in the pool, replacing any session with the same ID, tells the type's
   * listener, then wakes the idle-check thread, which waits without a time limit while the pool is
   * empty. A listener exception skips the wake-up, but the session stays pooled.
   */
  public void addSession(GatewaySession session) {
    try {
      if (session != null) {
        hashSessionConnectionPool.put(session.m_strSessionId, session);
        GatewaySessionListener listener = (GatewaySessionListener) sessionListener
            .get(session.sessionType);
        if (listener != null) {
          listener.addSession(session);
        }
        thMemberStatusCheck.notifyThread();
        logger.log(
            Level.INFO,
            "[GatewaySessionManager::addSession] : GatewaySession {0} added -> Current Pool Size : {1} ",
            new Object[] { session.m_strSessionId,
                hashSessionConnectionPool.size() });
      }
    } catch (Exception exp) {
      logger.log(Level.WARNING,
          "[GatewaySessionManager::addSession] Exception is occurred.. Exception:{0}",
          exp);
    }
  }

  /**
   * Same pool put as addSession, but with no listener call and no wake-up of the idle-check
   * thread.
   */
  public void updateSession(GatewaySession session) {
    try {
      if (session != null) {
        hashSessionConnectionPool.put(session.m_strSessionId, session);
        logger.log(
            Level.INFO,
            "[GatewaySessionManager::addSession] : GatewaySession {0} added -> Current Pool Size : {1} ",
            new Object[] { session.m_strSessionId,
                hashSessionConnectionPool.size() });
      }
    } catch (Exception exp) {
      logger.log(Level.WARNING,
          "[GatewaySessionManager::addSession] Exception is occurred.. Exception:{0}",
          exp);
    }
  }

  /**
   * Returns null when either the session or the participant is not found.
   */
  public Participant getMember(String sessionID, String participantID) {
    GatewaySession session = (GatewaySession) hashSessionConnectionPool
        .get(sessionID);
    Participant participant = null;
    if (session != null) {
      participant = session.getMember(participantID);
    }
    return participant;
  }

  /**
   * Find-or-create for the message's session, then for its sender within that session. An existing
   * Participant object is refreshed in place rather than replaced, so references to it held
   * elsewhere see the new values. Returns false only when an exception is thrown along the way.
   */
  public boolean addMemberToSession(MessageContext msgContext) {

    try {
      logger.log(Level.INFO, "Enter into addMemberToSession method...!!!");
      GatewaySession session = (GatewaySession) hashSessionConnectionPool
          .get(msgContext.m_strSessionId);
      if (session == null) {
        session = createSession(msgContext.m_iProtocolType);
        // The generated ID is overwritten with the client's session ID before addSession, because
        // addSession keys the pool by this field; done in the other order, the session would be
        // pooled under the timestamp ID.
        session.m_strSessionId = msgContext.m_strSessionId;
        addSession(session);
        thMemberStatusCheck.notifyThread();
      }
      Participant participant = session.getMember(msgContext.m_strSenderId);
      if (participant == null) {
        participant = new Participant();
      }
      participant.setUserName(msgContext.m_strName);
      participant.setParticipantID(msgContext.m_strSenderId);
      participant.setParticipantType(msgContext.m_iParticipantType);
      participant.setLastMemberTransactTime();
      // Clears the mark set by setConnectionMarkedForClose and resets the left time that
      // IdleSessionCheck measures the reconnect timeout from.
      participant.isMarkedForClose = false;
      participant.setDefaultMemberLeftTime();
      participant.setResponse(msgContext.m_httpResponse);
      participant.setActivateStatus(true);
      // Only native participants take the message's resource ID; other types keep whatever the
      // Participant object already held.
      if (msgContext.m_iParticipantType == MessageConstants.EM_CHAT_PARTICIPANT_NATIVE) {
        participant.setResourceId(msgContext.m_lResourceId);
      }
      participant.setCustomerId(msgContext.m_lCustomerId);

      // For a reused participant this puts the same object back under its ID, so the member count
      // does not grow.
      session.addMember(participant);

      logger.log(
          Level.INFO,
          "[GatewaySessionManager::addMemberToSession] : Session ID : {0} -> Member ID : {1} -> Current Member Size : {2} ",
          new Object[] { msgContext.m_strSessionId,
              msgContext.m_strSenderId, session.getMembers().size() });
      GatewaySessionListener listener = (GatewaySessionListener) sessionListener
          .get(session.sessionType);
      if (listener != null) {
        listener.addMember(session, participant);
      }
      logger.log(Level.INFO, "End of addMemberToSession method...!!!");
      return true;
    } catch (Exception e) {
      logger.log(Level.WARNING,
          "Exception occurred in addMemberToSession : {0}", e);
    }
    return false;
  }

  /**
   * Refreshes only activity time, close mark, left time and response of a known participant; name,
   * type, resource and customer ID stay as they were. If the session or the participant is unknown
   * it falls back to the full addMemberToSession. On both paths the listener is sent addMember.
   */
  public void updateMemberToSession(MessageContext msgContext) {
    try {
      logger.log(Level.INFO, "Enter into updateMemberToSession method...!!!");
      GatewaySession session = (GatewaySession) hashSessionConnectionPool
          .get(msgContext.m_strSessionId);
      Participant participant = session != null ? session.getMember(msgContext.m_strSenderId) : null;
      if (participant != null) {
        participant.setLastMemberTransactTime();
        participant.isMarkedForClose = false;
        participant.setDefaultMemberLeftTime();
        participant.setResponse(msgContext.m_httpResponse);
        GatewaySessionListener listener = (GatewaySessionListener) sessionListener
            .get(session.sessionType);
        if (listener != null) {
          listener.addMember(session, participant);
        }
        logger.log(
            Level.INFO,
            "[GatewaySessionManager::updateMemberToSession] : Session ID : {0} -> Member ID : {1} -> Current Member Size : {2} ",
            new Object[] { msgContext.m_strSessionId,
                msgContext.m_strSenderId, session.getMembers().size() });
      } else {
        addMemberToSession(msgContext);
      }
    } catch (Exception exp) {
      logger.log(Level.WARNING,
          "Exception occurred in updateMemberToSession : {0}", exp);

    }
  }

  public GatewaySession getGatewaySession(String sessionId) {
    if (sessionId == null) {
      return null;
    }
    return (GatewaySession) hashSessionConnectionPool.get(sessionId);
  }

  /**
   * Removes nothing: it flags the participant and records its left time, and IdleSessionCheck
   * sends a timeout once MAX_RECONNECT_TIMEOUT passes without an add or update call clearing them.
   * The three updates happen while holding the participant's monitor.
   */
  public void setConnectionMarkedForClose(String sessionID, String participantID) {
    GatewaySession session = GatewaySessionManager.getInstance()
        .getGatewaySession(sessionID);
    if (session != null) {
      Participant participant = session.getMember(participantID);
      if (participant != null) {
        synchronized (participant) {
          logger.log(Level.INFO, "Participant ID {0} from Session {1} is marked for close",
              new Object[] { participantID, sessionID });
          participant.isMarkedForClose = true;
          participant.setLastMemberTransactTime();
          participant.setMemberLeftTime();
        }
      }
    }
  }

  /**
   * The listener is told before the member is removed, so it still finds the participant in the
   * session; removing the last member also removes the session. A null session or participant
   * throws at the first log call and ends only in the logged warning.
   */
  public void removeMemberFromSession(GatewaySession session,
      Participant participant) {
    try {
      logger.log(Level.INFO,
          "[GatewaySessionManager:removeMemberFromSession] : session ID {0} and participant ID {1}",
          new Object[] { session.m_strSessionId,
              participant.getParticipantID() });
      GatewaySessionListener listener = (GatewaySessionListener) sessionListener
          .get(session.sessionType);
      if (listener != null) {
        listener.removeMember(session, participant);
      }
      if (session != null) {
        session.removeMember(participant.getParticipantID());
      }
      logger.log(
          Level.INFO,
          "[GatewaySessionManager:removeMemberFromSession] : Participant Size : {0} in Session ID : {1}",
          new Object[] { session.getMembers().size(), session.m_strSessionId });
      if (session.isEmpty()) {
        removeSession(session);
      }
    } catch (Exception exp) {
      logger.log(Level.WARNING,
          "Exception occurred during the removeMemberFromSession : {0}", exp);
    }
  }

  /**
   * The listener is notified before the session leaves the pool, so during the callback the
   * session is still reachable by ID.
   */
  public void removeSession(GatewaySession session) {
    try {
      if (session == null) {
        logger.log(Level.INFO,
            "[GatewaySessionManager::removeSession] Session is null");
        return;
      }
      Map gatewayHash = new HashMap();
      // The session ID must parse as a long; if it doesn't, the exception is caught below and
      // neither the listener call nor the pool removal happens.
      gatewayHash.put("SESSION_ID", Long.valueOf(session.m_strSessionId));
      long lEndTime = session.getLastSessionTransactTime();
      // A session with no recorded transaction time (zero or less) takes the current time as its
      // end time.
      if (lEndTime <= 0) {
        lEndTime = System.currentTimeMillis();
      }
      gatewayHash.put("END_TIME", Long.valueOf(lEndTime));
      GatewaySessionListener listener = (GatewaySessionListener) sessionListener
          .get(session.sessionType);
      if (listener != null) {
        listener.removeSession(session);
      }
      hashSessionConnectionPool.remove(session.m_strSessionId);

      logger.log(Level.INFO,
          "[GatewaySessionManager::removeSession] Session Pool Size : {0}",
          hashSessionConnectionPool.size());
    } catch (Exception exp) {
      logger.log(Level.WARNING,
          "Exception occurred during removing the session : {0} ", exp);
    }
  }
}
