/*
 * Checks that the agent authentication servlet answers a GET carrying only a computer name and
 * domain with HTTP 200 and a JSON status of "success". A computer row for that name is seeded
 * under customer 1 before the test and removed after it.
 */
package com.adventnet.sym.webclient.servlet;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestServer;

/**
 * The servlet an agent fetches its authentication properties from: an agent that sends no
 * customer id is answered for the default customer.
 */
public class AgentAuthPropsServletTest {

    /**
     * The id is 8,600,000,000 plus the last five digits of nanoTime, so it lies between
     * 8,600,000,000 and 8,600,099,999 and usually differs between runs. For example, a nanoTime
     * ending in 23456 gives 8,600,023,456.
     */
    private static final long RESOURCE = 8_600_000_000L + System.nanoTime() % 100000;
    private static final String COMPUTER = "auth-pc-" + RESOURCE;

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
        // The row is stored under CUSTOMER_ID 1. The request below sends no customer id, so a
        // success shows that customer 1 was used for it.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?, ?, 'WORKGROUP', 1, 1)", RESOURCE, COMPUTER);
    }

    @AfterClass
    public static void cleanup() throws Exception {
        TestServer.update("DELETE FROM \"Resource\" WHERE \"RESOURCE_ID\" = ?", RESOURCE);
    }

    @Test
    public void answersAnAgentWithoutCustomerIdForTheDefaultCustomer() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("ComputerName", COMPUTER);
        params.put("DomainName", "WORKGROUP");
        TestServer.Response res = new TestServer.Response();
        // The parameters hold only ComputerName and DomainName, with no customer id key at all.
        new AgentAuthPropsServlet().doGet(TestServer.request(params, null), res.proxy);
        assertEquals(200, res.status);
        assertEquals("success", new JSONObject(res.body.toString()).getString("status"));
    }
}
