package com.adventnet.sym.server.toolsgateway.registry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.TestServer;

/**
 * The remote registry session: when it ends, its close event is logged for the customer of the
 * computer it was opened on.
 */
public class RRSessionTest {

    @Test
    public void closeEventIsLoggedForTheComputersCustomer() throws Exception {
        TestServer.start();
        long res = 780_000_000L + System.nanoTime() % 10_000_000L;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (?, ?, 'RRTEST', 1, 2)", res, "RR" + res);
        RRSession session = new RRSession(String.valueOf(res));
        session.setResourceId(res);
        session.setNativeCustomerId(2L);
        session.endSession();
        assertEquals(2L, TestServer.value("SELECT c.\"CUSTOMER_ID\" FROM \"CustomerEventLog\" c JOIN \"ResourceEventLogRel\" r"
                + " ON r.\"EVENT_LOG_ID\" = c.\"EVENT_LOG_ID\" WHERE r.\"RESOURCE_ID\" = ?", res));
    }
}
