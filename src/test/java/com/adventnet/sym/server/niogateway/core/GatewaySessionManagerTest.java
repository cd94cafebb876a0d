/*
 * Creates one session in a fresh manager, updates it, removes it and expects the manager to report
 * an empty pool, with no listener ever attached to the session.
 */
package com.adventnet.sym.server.niogateway.core;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The gateway's session pool. */
public class GatewaySessionManagerTest {

    @Test
    public void sessionWithoutListenerLeavesThePool() {
        GatewaySessionManager manager = new GatewaySessionManager();
        GatewaySession session = manager.createSession(1);
        manager.updateSession(session);
        manager.removeSession(session);
        assertTrue(manager.isEmptySession());
    }
}
