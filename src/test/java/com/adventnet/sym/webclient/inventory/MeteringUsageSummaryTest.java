/*
 * Integration tests that drive a running console over HTTP through ConsoleClient and read or write
 * its database directly through TestServer. The first test creates a metering rule and two managed
 * computers. It then posts one usage XML document per computer to the metering servlet and polls
 * the rule's summary row until it shows the totals. The second test saves the metering settings
 * with a period given in seconds and checks the number of days stored. It then restores the
 * parameter to whatever it held before.
 */
package com.adventnet.sym.webclient.inventory;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpRequest;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The usage of a metered program that the agents post (InventorySWMeteringServlet) is summed per rule
 * (InvSWMeteringRulesSummary, the rules view's counts): the computers that ran it, the runs and their time;
 * the metering settings saved keep their retention period, in days, for the clean-up of old usage.
 */
public class MeteringUsageSummaryTest {

    /**
     * Offsetting by nanoTime gives each run different resource ids, so rows left by an earlier run
     * against the same database do not clash on RESOURCE_ID.
     */
    private static final long BASE = 740_000_000L + System.nanoTime() % 10_000_000L;

    private static String param(String name, Object value) {
        // The name and value are concatenated without escaping, so they must contain no double
        // quote or angle bracket or the XML breaks.
        return "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"" + name + "\" PARAM_VALUE=\"" + value + "\"/>";
    }

    @Test
    public void usagePostsAreSummedPerRule() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String name = "Meter" + BASE;
        console.get("/invSWMetering.do?actionToCall=addOrUpdateSWMeteringRules&isUpdate=false&swID=0&productname=Tool&ruleName=" + name
                + "&fileName=tool.exe&origFileName=tool.exe&version=1.0&comments=c");
        // The rule's id is found by the name just created, which is unique for this run because it
        // embeds BASE.
        Object rule = TestServer.value("SELECT \"APP_DEFINITION_ID\" FROM \"AppDefinitionDetails\" WHERE \"DEFINITION_NAME\"=?", name);
        long lastUsed = System.currentTimeMillis() / 1000;
        // Two computers, ids BASE and BASE+1, each posting its own usage.
        for (long id = BASE; id < BASE + 2; id++) {
            TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,?,?)", id, "pc" + id, "INVTEST", 1, 1L);
            TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?,?,?)", id, 61, 22);
            // One attribute string, ending in "/>", closes both the summary element and the usage
            // element below. Each computer reports 3 runs and 600 seconds of run time.
            String usage = " APP_DEFINITION_ID=\"" + rule + "\" USER_SID=\"S-1-5-21-" + id + "\" LAST_USED=\"" + lastUsed
                    + "\" TOTAL_RUN_COUNT=\"3\" TOTAL_RUN_TIME=\"600\" FILE_VERSION=\"1.0\" PRODUCT_NAME=\"Tool\" PRODUCT_VERSION=\"1.0\"/>";
            String xml = "<SWM>" + param("COMPUTER_NAME", "pc" + id) + param("DOMAIN_NETBIOS_NAME", "INVTEST") + param("CUSTOMER_ID", 1) + param("RESOURCE_ID", id)
                    + "<WMIData USER_SID=\"S-1-5-21-" + id + "\" USER_NAME=\"alice\" DOMAIN_NAME=\"INVTEST\"/><InvAppDefinitionUsageSummary" + usage + "<InvAppDefinitionUsage" + usage + "</SWM>";
            console.send(console.request("/servlets/InventorySWMeteringServlet?computer=pc" + id + "&domain=INVTEST&customerId=1")
                    .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(xml)));
        }
        String summary = "SELECT \"SWM_DISCOVERED_COUNT\" || ' ' || \"TOTAL_RUN_COUNT\" || ' ' || \"TOTAL_RUN_TIME\" FROM \"InvSWMeteringRulesSummary\" WHERE \"APP_DEFINITION_ID\"=?";
        // This polls up to 150 times at 100 ms, about 15 seconds, because the summary may not be
        // updated when the post returns. The target "2 6 1200" is 2 computers, 3+3 runs and
        // 600+600 seconds.
        for (int i = 0; i < 150 && !"2 6 1200".equals(TestServer.value(summary, rule)); i++) {
            Thread.sleep(100);
        }
        assertEquals("2 6 1200", TestServer.value(summary, rule));
    }

    @Test
    public void savedSettingsKeepTheRetentionPeriod() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String days = "SELECT \"PARAM_VALUE\" FROM \"InvParams\" WHERE \"PARAM_NAME\"='METERING_DAYS_TO_MAINTAIN'";
        Object before = TestServer.value(days);
        try {
            // The period is sent in seconds, 30*24*3600 = 2,592,000, and is expected to be stored
            // as 30 days.
            console.get("/invSWMetering.do?actionToCall=saveSWMSettings&isEnabled=true&timeInSec=" + 30 * 24 * 3600);
            assertEquals("30", TestServer.value(days));
        } finally {
            // Deleting and then reinserting the earlier value leaves the parameter as it was, or
            // absent if it had none.
            TestServer.update("DELETE FROM \"InvParams\" WHERE \"PARAM_NAME\"='METERING_DAYS_TO_MAINTAIN'");
            if (before != null) {
                TestServer.update("INSERT INTO \"InvParams\" (\"PARAM_NAME\", \"PARAM_VALUE\") VALUES ('METERING_DAYS_TO_MAINTAIN', ?)", before);
            }
        }
    }
}
