/*
 * Clears the two CommSWParams rows, then calls updateProductSpecificDetails with a simple-JSON
 * OtherProps that carries a ticket and a build number. Reading the rows back, it expects the
 * ticket stored as API_TICKET and the check status stored as "success".
 */
package com.me.dconpremise.server.admin.task;

import static org.junit.Assert.assertEquals;

import org.json.simple.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestServer;

/**
 * The update check's product step: the commercial software ticket of the updates file's
 * OtherProps is kept for the inventory.
 */
public class DCUpdatesCheckerTaskTest {

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
    }

    @Test
    public void firstCheckKeepsTheTicket() throws Exception {
        // Deleting both rows first ensures the values read afterwards were written by this call
        // and not left over from an earlier run.
        TestServer.update("DELETE FROM \"CommSWParams\" WHERE \"PARAM_NAME\" IN ('API_TICKET', 'UPDATES_CHECK_STATUS')");
        JSONObject otherProps = new JSONObject();
        otherProps.put("comm_sw_ticket", "ticket-1");
        otherProps.put("BuildNumber", "100");
        new DCUpdatesCheckerTask().updateProductSpecificDetails(otherProps);
        assertEquals("ticket-1", TestServer.value("SELECT \"PARAM_VALUE\" FROM \"CommSWParams\" WHERE \"PARAM_NAME\"='API_TICKET'"));
        assertEquals("success", TestServer.value("SELECT \"PARAM_VALUE\" FROM \"CommSWParams\" WHERE \"PARAM_NAME\"='UPDATES_CHECK_STATUS'"));
    }
}
