/*
 * Posts two logons for the same user and computer through UserLogonInfoUpdator and compares the
 * stored logon frequency after each. The server starts once for the class. The test seeds a
 * managed computer and makes sure customer 1 has an ADUserLogonConfig row. It reads the user
 * resource that the first logon created and expects the second logon to double the frequency in
 * both current-logon tables. The finally block deletes everything the test created, including the
 * config row only when this test inserted it.
 */
package com.adventnet.sym.server.userlogon;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestServer;

/**
 * A user's logons posted by the agent: the current-logon row of the user and of the computer
 * keeps the logon frequency of the latest logon.
 */
public class UserLogonFrequencyTest {

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
    }

    @Test
    public void aRepeatLogonUpdatesTheFrequency() throws Exception {
        // The computer id also serves as the tag in the user, computer and workgroup names, so
        // each run uses fresh names.
        long computer = 710_000_000L + System.nanoTime() % 100_000_000L;
        String tag = String.valueOf(computer);
        // ON CONFLICT DO NOTHING returns 0 if customer 1 already had a config row and 1 if this
        // test added it; that count decides the final delete.
        int configAdded = TestServer.update("INSERT INTO \"ADUserLogonConfig\" (\"CUSTOMER_ID\", \"LOGON_TRACKING_START_TIME\") VALUES (1, ?) ON CONFLICT DO NOTHING",
                System.currentTimeMillis());
        Object user = null;
        try {
            TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?, ?, ?, 1, 1)",
                    computer, "pc-" + tag, "WG" + tag);
            TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?, 61)", computer);
            logOn(tag);
            // user stays null until this lookup succeeds, so finally deletes the user's rows only
            // once their id is known. A type 2 row is the user, while the computer row is type 1.
            user = TestServer.value("SELECT \"RESOURCE_ID\" FROM \"Resource\" WHERE \"NAME\" = ? AND \"RESOURCE_TYPE\" = 2", "user-" + tag);
            double first = (Double) TestServer.value("SELECT \"LOGON_FREQUENCY\" FROM \"CurrentUserLogon\" WHERE \"USER_RESOURCE_ID\" = ?", user);
            logOn(tag);
            // Compared within 1e-6; for example, a first frequency of 1.0 must read 2.0 after the
            // second logon, and the computer's row must match.
            assertEquals(2 * first, (Double) TestServer.value("SELECT \"LOGON_FREQUENCY\" FROM \"CurrentUserLogon\" WHERE \"USER_RESOURCE_ID\" = ?", user), 1e-6);
            assertEquals(2 * first, (Double) TestServer.value("SELECT \"LOGON_FREQUENCY\" FROM \"CurrentComputerLogon\" WHERE \"COMPUTER_RESOURCE_ID\" = ?", computer), 1e-6);
        } finally {
            // Deletes rows referring to the computer or user before the ManagedComputer and
            // Resource rows they point to.
            TestServer.update("DELETE FROM \"CurrentComputerLogon\" WHERE \"COMPUTER_RESOURCE_ID\" = ?", computer);
            TestServer.update("DELETE FROM \"LogonUserComputerRel\" WHERE \"COMPUTER_RESOURCE_ID\" = ?", computer);
            TestServer.update("DELETE FROM \"UserLogonInfo\" WHERE \"COMPUTER_RESOURCE_ID\" = ?", computer);
            if (user != null) {
                TestServer.update("DELETE FROM \"CurrentUserLogon\" WHERE \"USER_RESOURCE_ID\" = ?", user);
                TestServer.update("DELETE FROM \"Resource\" WHERE \"RESOURCE_ID\" = ?", user);
            }
            TestServer.update("DELETE FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\" = ?", computer);
            TestServer.update("DELETE FROM \"Resource\" WHERE \"RESOURCE_ID\" = ?", computer);
            if (configAdded == 1) {
                TestServer.update("DELETE FROM \"ADUserLogonConfig\" WHERE \"CUSTOMER_ID\" = 1");
            }
        }
    }

    /**
     * Builds the properties of one logon, with every name derived from tag. Two calls repeat the
     * same user, computer and domain, differing only in a later EXECUTIONTIME.
     */
    private static void logOn(String tag) throws Exception {
        Properties props = new Properties();
        props.put("USERNAME", "user-" + tag);
        props.put("NAME", "pc-" + tag);
        props.put("DOMAIN_NETBIOS_NAME", "WG" + tag);
        props.put("USERDOMAIN", "WG" + tag);
        props.put("LOGONSERVER", "pc-" + tag);
        props.put("APPLY_TYPE", "logon");
        props.put("CUSTOMER_ID", "1");
        props.put("EXECUTIONTIME", String.valueOf(System.currentTimeMillis()));
        UserLogonInfoUpdator.getInstance().updateUserLogonInfo(props);
    }
}
