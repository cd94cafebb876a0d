/*
 * Seeds two computers of a fresh workgroup straight into Resource, ManagedComputer and Computer,
 * and asks the console to install an agent on the first. It waits until that computer's stored
 * installation status equals 29, then reads the SoMManagedComputers table as JSON. A
 * java.util.logging handler is attached to the SoMColumnTransformer logger only for that one
 * request. Any record logged while the rows are rendered is kept, and a kept record fails the last
 * assertion.
 */
package com.adventnet.sym.webclient.admin.som;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.ConsoleClient.urlEncode;

import com.adventnet.sym.server.admin.SoMUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The managed computers view (SoMManagedComputers) of computers just added to the scope: each row
 * shows its agent status's label and its agent version.
 */
public class SoMManagedComputersViewTest {

    @Test
    public void newComputersShowTheirStatusAndAgentVersion() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        SoMUtil.getInstance().updateDCServerAgentInfo();
        String domain = "MV" + System.nanoTime() % 100000;
        assertEquals("true", console.post("/addDomain.do?actionToCall=addOrUpdateDomainDetails",
                "DOMAIN_NAME=" + domain + "&IS_AD_DOMAIN=false&NETWORK_TYPE=2&actionToPerform=add").body());
        // two computers in the scope, as the add task leaves them (the free edition here refuses the console's add)
        long id = 950000 + System.nanoTime() % 10000 * 2;
        // The ids are 950000 plus an even number below 20000, which is the nanoTime remainder
        // doubled, so id and id + 1 are consecutive and two runs never overlap by one. For
        // example, remainder 1234 gives 952468 for PC-V1 and 952469 for PC-V2.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (?, 'PC-V1', ?, 1, 1), (?, 'PC-V2', ?, 1, 1)", id, domain, id + 1, domain);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?, 61), (?, 61)", id, id + 1);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"RESOURCE_TYPE\", \"OS_PLATFORM\") VALUES (?, 1, 1), (?, 1, 1)", id, id + 1);
        // Only the first computer is selected, so only PC-V1 gets an install attempt, which is why
        // the two rows are expected to show different status labels.
        console.post("/som.do?actionToCall=installAgent", "selectedComputer=" + id);
        String status = "SELECT \"INSTALLATION_STATUS\" FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\" = ?";
        // Polls up to 100 times at 200 ms, about 20 seconds. Integer.valueOf(29).equals also copes
        // with a null answer, and the test goes on even if the status never arrives, leaving the
        // assertions below to fail.
        for (int i = 0; i < 100 && !Integer.valueOf(29).equals(TestServer.value(status, id)); i++) {
            Thread.sleep(200);
        }

        List<LogRecord> warnings = new ArrayList<>();
        // Only publish records anything; flush and close have nothing to release.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                warnings.add(record);
            }
            public void flush() {
            }
            public void close() {
            }
        };
        Logger logger = Logger.getLogger(SoMColumnTransformer.class.getName());
        logger.addHandler(handler);
        JSONArray rows;
        try {
            // The domain parameter is the workgroup name behind the DN:DC: prefix, URL-encoded
            // because of the colons.
            rows = new JSONObject(console.get("/soMTableRetriever.do?viewName=SoMManagedComputers&domainName=" + urlEncode("DN:DC:" + domain))
                    .body()).getJSONArray("rows");
        } finally {
            logger.removeHandler(handler);
        }
        // Rows follow the insert order: column 1 holds the name, 4 the status label or key, and 5
        // the agent version.
        assertEquals(2, rows.length());
        assertTrue(rows.toString(), rows.getJSONArray(0).getString(1).contains("PC-V1"));
        assertEquals("AGENT_INSTALLATION_FAILURE", rows.getJSONArray(0).get(4));
        assertEquals("dc.db.som.status.yet_to_install", rows.getJSONArray(1).get(4));
        assertEquals("--", rows.getJSONArray(0).get(5));
        assertEquals("--", rows.getJSONArray(1).get(5));
        // On failure the message shows the throwable of the first kept record, or an empty string
        // when nothing was logged.
        assertTrue(String.valueOf(warnings.isEmpty() ? "" : warnings.get(0).getThrown()), warnings.isEmpty());
    }
}
