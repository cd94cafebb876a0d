/*
 * Sets the w_agent_version server parameter and inserts two managed computers whose agent versions
 * lie on either side of it. It expects getNonUpgradedAgentsCount to return one; the rows and the
 * parameter are removed in finally.
 */
package com.me.dconpremise.server.authentication.util;

import static org.junit.Assert.assertEquals;

import com.adventnet.sym.server.util.SyMUtil;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestServer;

/**
 * The agents whose version is below the threshold of their platform, which the home page warns of
 * before their communication is blocked.
 */
public class AgentMstAccessUtilTest {

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
    }

    @Test
    public void versionsCompareByTheirParts() throws Exception {
        // Fixed ids 990100 and 990101 are used for both inserts and both deletes.
        long id = 990100L;
        try {
            SyMUtil.updateServerParameter("w_agent_version", "10.0.1.W");
            TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?, 'pc-old', 1, 1), (?, 'pc-new', 1, 1)", id, id + 1);
            // Compared as text, "9.2.100.W" would sort above "10.0.1.W", because '9' is greater
            // than '1'. Compared part by part, 9 is less than 10, so it is below, while 10.1.1
            // exceeds 10.0.1 in its second part. A count of one therefore holds only for part-wise
            // comparison.
            TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"AGENT_VERSION\") VALUES (?, 61, '9.2.100.W'), (?, 61, '10.1.1.W')", id, id + 1);
            assertEquals("only the 9.2 agent is below 10.0.1", 1, AgentMstAccessUtil.getNonUpgradedAgentsCount());
        } finally {
            TestServer.update("DELETE FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\" IN (?, ?)", id, id + 1);
            TestServer.update("DELETE FROM \"Resource\" WHERE \"RESOURCE_ID\" IN (?, ?)", id, id + 1);
            SyMUtil.deleteServerParameter("w_agent_version");
        }
    }
}
