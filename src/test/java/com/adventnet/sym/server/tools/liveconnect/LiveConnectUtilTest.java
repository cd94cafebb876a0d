package com.adventnet.sym.server.tools.liveconnect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.TestServer;

/**
 * The live connect cache: the session id of a computer's cached tool status is answered by its
 * resource id.
 */
public class LiveConnectUtilTest {

    @Test
    public void sessionIdOfCachedToolStatus() throws Exception {
        TestServer.start();
        long res = 797_000_000L + System.nanoTime() % 1_000_000L * 10;
        LiveConnectToolStatus toolStatus = new LiveConnectToolStatus();
        toolStatus.setSessionId("live-" + res);
        LiveConnectUtil.getInstance().addOrUpdateLiveConnectCache(res, toolStatus);
        try {
            assertEquals("live-" + res, LiveConnectUtil.getInstance().getSessionIDFromCache(res));
        } finally {
            LiveConnectUtil.getInstance().deleteLiveConnectCache(res);
        }
    }
}
