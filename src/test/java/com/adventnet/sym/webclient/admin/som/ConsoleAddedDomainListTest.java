package com.adventnet.sym.webclient.admin.som;

import static org.junit.Assert.assertEquals;

import com.adventnet.sym.server.admin.SoMUtil;
import com.csvreader.CsvReader;

import java.io.StringReader;
import java.net.http.HttpRequest;

import org.junit.Test;

import testsupport.ConsoleClient;

/**
 * A workgroup added in the console (addDomain.do) is in the managed domain list of the scope page
 * (SOMObject) once an agent of one of its computers reports itself installed.
 */
public class ConsoleAddedDomainListTest {

    private static String param(String name, String value) {
        return "<AgentParams AGENT_PARAM_ID=\"1\" PARAM_NAME=\"" + name + "\" PARAM_VALUE=\"" + value + "\"/>";
    }

    @Test
    public void consoleAddedWorkgroupIsListedOnceItsAgentIsInstalled() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String domain = "WGC" + System.nanoTime() % 100000;
        assertEquals("true", console.post("/addDomain.do?actionToCall=addOrUpdateDomainDetails",
                "DOMAIN_NAME=" + domain + "&IS_AD_DOMAIN=false&NETWORK_TYPE=2&actionToPerform=add").body());
        SoMUtil.getInstance().importComputersFromCSV(1L, new CsvReader(new StringReader("COMPUTER_NAME,DOMAIN_NAME\nPC-WGC," + domain + "\n")), "admin", 1L);
        console.send(console.request("/servlets/StatusUpdateServlet?actionToCall=ASU&computerName=PC-WGC&domainName=" + domain + "&customerId=1")
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString("<AgentStatus>" + param("NAME", "PC-WGC")
                        + param("DOMAIN_NETBIOS_NAME", domain) + param("CUSTOMER_ID", "1") + param("APPLY_TYPE", "Startup")
                        + param("INSTALLATION_STATUS", "22") + "</AgentStatus>")));
        String page = "";
        for (int i = 0; i < 50 && !page.contains("<th>" + domain + "</th>"); i++) {
            Thread.sleep(200);
            page = console.get("/som.do?actionToCall=showManagedComputersRead").body();
        }
        assertEquals("workgroup", ConsoleClient.shown(page, domain));
    }
}
