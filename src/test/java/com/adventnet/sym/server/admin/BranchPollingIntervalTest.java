/*
 * Inserts an office, a replication policy with POLLING_INTERVAL 10 and the link row between them.
 * It then checks that WANHandler's map gives the string "10" under the office's name. The finally
 * block deletes the link row before the rows it refers to, so a failed assertion leaves none of
 * them behind.
 */
package com.adventnet.sym.server.admin;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestServer;

/** The polling interval of each remote office, from the replication policy the office is given. */
public class BranchPollingIntervalTest {

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
    }

    @Test
    public void officeWithAPolicyAnswersThePolicysPollingInterval() throws Exception {
        // The ID is derived from the clock and falls from 720,000,000 upward, so reruns do not
        // reuse the IDs of an earlier run; the policy takes id + 1.
        long id = 720_000_000L + System.nanoTime() % 10_000_000L;
        long branch = id, policy = id + 1;
        String name = "poll-office-" + id;
        try {
            TestServer.update("INSERT INTO \"BranchOfficeDetails\" (\"BRANCH_OFFICE_ID\", \"BRANCH_OFFICE_NAME\", \"CUSTOMER_ID\") VALUES (?, ?, 1)", branch, name);
            TestServer.update("INSERT INTO \"ReplicationPolicyDetails\" (\"POLICY_ID\", \"POLICY_NAME\", \"POLLING_INTERVAL\") VALUES (?, 'poll-policy', 10)", policy);
            TestServer.update("INSERT INTO \"PolicyToBranchOfficeRel\" (\"BRANCH_OFFICE_ID\", \"POLICY_ID\") VALUES (?, ?)", branch, policy);

            // The map is keyed by office name, which carries the ID so that offices from other
            // runs cannot share it.
            assertEquals("10", WANHandler.getInstance().getBranchPollingInvtMap().get(name));
        } finally {
            TestServer.update("DELETE FROM \"PolicyToBranchOfficeRel\" WHERE \"BRANCH_OFFICE_ID\" = ?", branch);
            TestServer.update("DELETE FROM \"ReplicationPolicyDetails\" WHERE \"POLICY_ID\" = ?", policy);
            TestServer.update("DELETE FROM \"BranchOfficeDetails\" WHERE \"BRANCH_OFFICE_ID\" = ?", branch);
        }
    }
}
