package com.adventnet.sym.server.tools;

import static org.junit.Assert.assertNull;

import org.junit.Test;

import testsupport.TestServer;

/**
 * The remote-control chat cache: a chat whose session id is recorded before any other entry exists
 * for it is removed when the remote session of its computer ends.
 */
public class RDSChatHandlerTest {

    @Test
    public void chatStartedWithoutEntryIsDeletedWithItsComputer() throws Exception {
        TestServer.start();
        long res = 770_000_000L + System.nanoTime() % 10_000_000L;
        // The key joins the resource id, DC_CONSTANT and a trailing part. Deleting by resource id
        // alone must still find a key that has no other entry.
        String key = res + RDSChatHandler.DC_CONSTANT + "7";
        RDSChatHandler.getInstance().updateChatSessionID(key, "chat-" + res);
        RDSChatHandler.getInstance().deleteRDSChatCache(res);
        assertNull(RDSChatHandler.getInstance().getRDSChatStatusFromCache(key));
    }
}
