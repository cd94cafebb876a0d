package com.adventnet.sym.webclient.admin.som;

import static org.junit.Assert.assertTrue;

import com.adventnet.sym.server.admin.SoMUtil;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The server's install result of a computer (som.do installAgent; here failed, as the workgroup has
 * no credential) is stored and reaches the install run, which then ends: the console is told the
 * installation is no longer in progress.
 */
public class AgentInstallResultTest {

    @Test
    public void installResultEndsTheInstallRun() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        SoMUtil.getInstance().updateDCServerAgentInfo();
        String domain = "IR" + System.nanoTime() % 100000;
        // The workgroup is added with no credential, so the install below fails.
        console.post("/addDomain.do?actionToCall=addOrUpdateDomainDetails", "DOMAIN_NAME=" + domain + "&IS_AD_DOMAIN=false&NETWORK_TYPE=2&actionToPerform=add");
        // This gives an id in 970000..979999 when nanoTime is positive, for example 970000 + 4321
        // = 974321.
        long id = 970000 + System.nanoTime() % 10000;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (?, 'PC-IR', ?, 1, 1)", id, domain);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\", \"INSTALLATION_STATUS\") VALUES (?, 61, 21)", id);
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"RESOURCE_TYPE\", \"OS_PLATFORM\") VALUES (?, 1, 1)", id);
        // The first answer may already show the run ended, and the loop checks it before polling.
        String answer = console.post("/som.do?actionToCall=installAgent", "selectedComputer=" + id).body();
        // This polls getInstallResult up to 50 times at 200 ms, about 10 s, for the run to end.
        for (int i = 0; i < 50 && !answer.contains("agent_installation_inprogress=\"false\""); i++) {
            Thread.sleep(200);
            answer = console.get("/som.do?actionToCall=getInstallResult").body();
        }
        assertTrue(answer, answer.contains("agent_installation_inprogress=\"false\""));
    }
}
