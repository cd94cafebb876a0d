/*
 * Simulates an agent's first status update. A computer is imported from an in-memory CSV under a
 * fresh workgroup name, then an AgentStatus XML naming that computer and workgroup is posted to
 * the status servlet. Neither test reads the database once; each polls, up to 100 times at 100 ms,
 * until its row shows up, and only then asserts on the stored values or the page.
 */
package com.adventnet.sym.webclient.admin.som;

import static org.junit.Assert.assertEquals;

import com.adventnet.sym.server.admin.SoMUtil;
import com.csvreader.CsvReader;

import java.io.StringReader;
import java.net.http.HttpRequest;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The first contact of an agent whose workgroup has no ManagedDomain row yet adds the domain as a
 * workgroup (IS_AD_DOMAIN false), and the managed computers page, which builds the SoM environment
 * map of the domains, still shows.
 */
public class AgentContactNewDomainTest {

    /**
     * Values go into the XML attribute unescaped, so every value passed here contains no quotes,
     * angle brackets or ampersands.
     */
    private static String param(String name, String value) {
        return "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"" + name + "\" PARAM_VALUE=\"" + value + "\"/>";
    }

    @Test
    public void firstContactAddsAWorkgroupAndTheScopePageShows() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // A nanoTime remainder of 4821 gives "NEWWG4821", a workgroup name unlikely to have a
        // ManagedDomain row already.
        String domain = "NEWWG" + System.nanoTime() % 100000;
        // The computer is imported under the new workgroup before its agent makes contact.
        SoMUtil.getInstance().importComputersFromCSV(1L, new CsvReader(new StringReader("COMPUTER_NAME,DOMAIN_NAME\nPC-NEW," + domain + "\n")), "admin", 1L);
        console.send(console.request("/servlets/StatusUpdateServlet?actionToCall=ASU&computerName=PC-NEW&domainName=" + domain + "&customerId=1")
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString("<AgentStatus>" + param("NAME", "PC-NEW")
                        + param("DOMAIN_NETBIOS_NAME", domain) + param("CUSTOMER_ID", "1") + param("APPLY_TYPE", "Startup")
                        + param("INSTALLATION_STATUS", "22") + "</AgentStatus>")));
        // Both columns are joined into one string so one query checks both. Without coalesce, a
        // null IS_AD_DOMAIN would make the whole string null and look like a missing row.
        String added = "SELECT m.\"HAS_MANAGED_COMPUTERS\" || ' ' || coalesce(m.\"IS_AD_DOMAIN\"::text, 'null') FROM \"ManagedDomain\" m"
                + " JOIN \"Resource\" r ON r.\"RESOURCE_ID\" = m.\"RESOURCE_ID\" WHERE r.\"NAME\" = ?";
        // The loop waits up to about 10 s, stopping as soon as the query returns a value.
        for (int i = 0; i < 100 && TestServer.value(added, domain) == null; i++) {
            Thread.sleep(100);
        }
        // "true false" means the domain has managed computers and is not an AD domain.
        assertEquals("true false", TestServer.value(added, domain));
        // The scope page must still render and show the new domain as a workgroup.
        assertEquals("workgroup", ConsoleClient.shown(console.get("/som.do?actionToCall=showManagedComputersRead").body(), domain));
    }

    @Test
    public void contactOfAnOfficeAgentInANewWorkgroupStoresItsAddresses() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String domain = "NEWRO" + System.nanoTime() % 100000;
        SoMUtil.getInstance().importComputersFromCSV(1L, new CsvReader(new StringReader("COMPUTER_NAME,DOMAIN_NAME\nPC-RO," + domain + "\n")), "admin", 1L);
        // This contact also carries an office name and the computer's IP and MAC addresses.
        console.send(console.request("/servlets/StatusUpdateServlet?actionToCall=ASU&computerName=PC-RO&domainName=" + domain + "&customerId=1")
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString("<AgentStatus>" + param("NAME", "PC-RO")
                        + param("DOMAIN_NETBIOS_NAME", domain) + param("CUSTOMER_ID", "1") + param("APPLY_TYPE", "Startup")
                        + param("BRANCH_OFFICE_NAME", "Local Office") + param("INSTALLATION_STATUS", "27")
                        + param("IP_ADDRESS", "10.1.2.3") + param("MAC_ADDRESS", "00:11:22:33:44:55") + "</AgentStatus>")));
        // The address row is matched by both computer name and workgroup, so a PC-RO from an
        // earlier run's workgroup cannot satisfy it.
        String stored = "SELECT m.\"IP_ADDRESS\" FROM \"ResourceMACIP\" m JOIN \"Resource\" r ON r.\"RESOURCE_ID\" = m.\"RESOURCE_ID\""
                + " WHERE r.\"NAME\" = 'PC-RO' AND r.\"DOMAIN_NETBIOS_NAME\" = ?";
        for (int i = 0; i < 100 && TestServer.value(stored, domain) == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("10.1.2.3", TestServer.value(stored, domain));
    }
}
