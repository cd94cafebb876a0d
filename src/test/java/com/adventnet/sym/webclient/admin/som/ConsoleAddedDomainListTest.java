package com.adventnet.sym.webclient.admin.som;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.csvreader.CsvReader;

import java.io.StringReader;
import java.net.http.HttpRequest;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A workgroup added in the console (addDomain.do) is in the managed domain list of the scope page
 * (SOMObject) once an agent of one of its computers reports itself installed, and leaves it (its stored
 * HAS_MANAGED_COMPUTERS false) when that computer is removed from the scope; twice over.
 */
public class ConsoleAddedDomainListTest {

    /**
     * One AgentParams element of the status XML, each with AGENT_PARAM_ID 1. The name and value go
     * in unescaped, so they must hold no quotes or angle brackets.
     */
    private static String param(String name, String value) {
        return "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"" + name + "\" PARAM_VALUE=\"" + value + "\"/>";
    }

    @Test
    public void consoleAddedWorkgroupIsListedOnceItsAgentIsInstalled() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String domain = "WGC" + System.nanoTime() % 100000;
        assertEquals("true", console.post("/addDomain.do?actionToCall=addOrUpdateDomainDetails",
                "DOMAIN_NAME=" + domain + "&IS_AD_DOMAIN=false&NETWORK_TYPE=2&actionToPerform=add").body());
        // The same computer is imported, reported installed and removed twice. Only the first
        // round drops the in-memory entry, so the removal is checked both with and without it.
        for (int round = 0; round < 2; round++) {
            SoMUtil.getInstance().importComputersFromCSV(1L, new CsvReader(new StringReader("COMPUTER_NAME,DOMAIN_NAME\nPC-WGC," + domain + "\n")), "admin", 1L);
            // The agent reports INSTALLATION_STATUS 22 for PC-WGC, which is what puts the
            // workgroup in the list.
            console.send(console.request("/servlets/StatusUpdateServlet?actionToCall=ASU&computerName=PC-WGC&domainName=" + domain + "&customerId=1")
                    .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString("<AgentStatus>" + param("NAME", "PC-WGC")
                            + param("DOMAIN_NETBIOS_NAME", domain) + param("CUSTOMER_ID", "1") + param("APPLY_TYPE", "Startup")
                            + param("INSTALLATION_STATUS", "22") + "</AgentStatus>")));
            String page = "";
            // The page lags behind the status post, so it is fetched again up to 50 times, every
            // 200 ms (10 s), until the domain's header shows.
            for (int i = 0; i < 50 && !page.contains("<th>" + domain + "</th>"); i++) {
                Thread.sleep(200);
                page = console.get("/som.do?actionToCall=showManagedComputersRead").body();
            }
            assertEquals("workgroup", ConsoleClient.shown(page, domain));

            if (round == 0) {
                // This leaves no cached HAS_MANAGED_COMPUTERS entry, so the removal below has to
                // go by the stored flag.
                SoMHandler.getInstance().removeHasManagedComputersFromHash(domain, 1L); // as a restart leaves it
            }
            // its last computer leaves the scope: the stored flag goes false and the lists drop it
            Object id = TestServer.value("SELECT \"RESOURCE_ID\" FROM \"Resource\" WHERE \"NAME\" = 'PC-WGC' AND \"DOMAIN_NETBIOS_NAME\" = ?", domain);
            console.post("/som.do?actionToCall=removeSoMComputers", "selectedComputer=" + id);
            assertEquals(false, TestServer.value("SELECT m.\"HAS_MANAGED_COMPUTERS\" FROM \"ManagedDomain\" m JOIN \"Resource\" r"
                    + " ON r.\"RESOURCE_ID\" = m.\"RESOURCE_ID\" WHERE r.\"NAME\" = ?", domain));
            assertFalse(console.get("/som.do?actionToCall=showManagedComputersRead").body().contains("<th>" + domain + "</th>"));
        }
    }
}
