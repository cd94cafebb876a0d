package com.adventnet.sym.webclient.statusupdate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import testsupport.TestServer;

/** Logs that a distribution server uploads (AgentLogUploadServlet with its branch office id) are kept under ds-logs. */
public class AgentLogUploadServletTest {

    /** Posts a log as the distribution server of the branch office; answers whether it was stored (and removes it). */
    private static boolean upload(String branchId, String computer) throws Exception {
        File stored = new File(System.getProperty("server.home"), "ds-logs/1/LOGLAB/" + computer + "/logs.zip");
        Map<String, String> params = new HashMap<>();
        params.put("computerName", computer);
        params.put("domainName", "LOGLAB");
        params.put("customerId", "1");
        params.put("filename", "logs.zip");
        params.put("branchofficeid", branchId);
        new AgentLogUploadServlet().doPost(TestServer.request(params, "log"), new TestServer.Response().proxy);
        return stored.isFile() && stored.delete();
    }

    /** The server of an existing branch office stores its logs; an id that names no branch office stores nothing. */
    @Test
    public void onlyAnExistingBranchOfficeStoresItsLogs() throws Exception {
        TestServer.start();
        TestServer.update("INSERT INTO \"BranchOfficeDetails\" (\"BRANCH_OFFICE_ID\", \"BRANCH_OFFICE_NAME\", \"CUSTOMER_ID\") VALUES (97101, 'LogOffice', 1) ON CONFLICT DO NOTHING");
        TestServer.update("DELETE FROM \"BranchOfficeDetails\" WHERE \"BRANCH_OFFICE_ID\" = 97102");
        assertTrue(upload("97101", "ds-pc1"));
        assertFalse(upload("97102", "ds-pc2"));
    }
}
