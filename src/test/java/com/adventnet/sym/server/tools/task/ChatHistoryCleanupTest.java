/*
 * Checks the chat history clean-up against seeded rows. session() writes one GatewaySession with
 * two members and one ComputerChatSession row. The test seeds one session 40 days old and one
 * current, sets maintain_chat_history to 30, runs the task, and counts what remains of each
 * session. The parameter's previous value is restored afterwards, or the parameter is removed if
 * it had none.
 */
package com.adventnet.sym.server.tools.task;

import static org.junit.Assert.assertEquals;

import com.adventnet.sym.server.util.SyMUtil;

import java.util.Properties;

import org.junit.Test;

import testsupport.TestServer;

/**
 * The chat history clean-up removes a session older than the days kept with its members and its computer, and
 * keeps a recent one.
 */
public class ChatHistoryCleanupTest {

    /**
     * Sums the rows for one session id across the three tables, so the id is bound three times. A
     * fully seeded session counts 1 + 2 + 1 = 4, and a removed one counts 0.
     */
    private static final String ROWS = "SELECT (SELECT COUNT(*) FROM \"GatewaySession\" WHERE \"SESSION_ID\"=?)"
            + " + (SELECT COUNT(*) FROM \"GatewaySessionMembers\" WHERE \"SESSION_ID\"=?) + (SELECT COUNT(*) FROM \"ComputerChatSession\" WHERE \"SESSION_ID\"=?)";

    /**
     * Derives all other ids from the session id: id + 1 is the initiator and first member, id + 2
     * the second member, id + 3 the computer and id + 4 the user resource. START_TIME and END_TIME
     * both take start.
     */
    private static void session(long id, long start) throws Exception {
        TestServer.update("INSERT INTO \"GatewaySession\" (\"SESSION_ID\", \"CUSTOMER_ID\", \"CHAT_TYPE\", \"START_TIME\", \"END_TIME\", \"INIT_PARTICIPANT_ID\", \"SESSION_PATH\") VALUES (?,1,1,?,?,?,'--')",
                id, start, start, id + 1);
        TestServer.update("INSERT INTO \"GatewaySessionMembers\" (\"PARTCIPANT_ID\", \"SESSION_ID\", \"PARTICIPANT_NAME\") VALUES (?,?,'tech'), (?,?,'user')", id + 1, id, id + 2, id);
        TestServer.update("INSERT INTO \"ComputerChatSession\" (\"SESSION_ID\", \"RESOURCE_ID\", \"PARTCIPANT_ID\", \"USER_RESOURCE_ID\") VALUES (?,?,?,?)", id, id + 3, id + 2, id + 4);
    }

    @Test
    public void expiredSessionGoesWithItsMembersAndComputer() throws Exception {
        TestServer.start();
        // old ends in 0 and recent is old + 5, so the ids derived from the two sessions never
        // overlap; for example, 740123450 uses up to 740123454, and recent starts at 740123455.
        long old = 740_000_000L + System.nanoTime() % 1_000_000L * 10, recent = old + 5;
        long now = System.currentTimeMillis();
        String kept = SyMUtil.getSyMParameter("maintain_chat_history");
        // Forty days in milliseconds is 40 × 24 × 3600 × 1000 = 3,456,000,000, which exceeds int
        // range; the 40L keeps the product in long.
        session(old, now - 40L * 24 * 3600 * 1000);
        session(recent, now);
        SyMUtil.updateSyMParameter("maintain_chat_history", "30");
        try {
            new ChatHistoryCleanupTask().executeTask(new Properties());
            // The old session must be gone from all three tables.
            assertEquals(0L, TestServer.value(ROWS, old, old, old));
            assertEquals(4L, TestServer.value(ROWS, recent, recent, recent));
        } finally {
            if (kept == null) {
                SyMUtil.deleteSyMParameter("maintain_chat_history");
            } else {
                SyMUtil.updateSyMParameter("maintain_chat_history", kept);
            }
            TestServer.update("DELETE FROM \"GatewaySession\" WHERE \"SESSION_ID\" IN (?,?)", old, recent);
        }
    }
}
