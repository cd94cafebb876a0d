package com.adventnet.sym.webclient.inventory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/** The computers by OS graph (invReports.do getgraphDetails, toolID 1110) of one domain counts that domain's computers by their OS. */
public class ComputersByOSGraphTest {

    @Test
    public void graphOfADomainCountsItsComputers() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // The base id is 720,000,000 plus up to 9,999,999, with three consecutive ids used below.
        long id = 720_000_000L + System.nanoTime() % 10_000_000L;
        // Two computers in OSA share one OS and one in OSB has another. The id in each OS name
        // keeps rows from other runs out of the graph text.
        String[][] computers = {{"OSA" + id, "Windows 11 Pro " + id}, {"OSA" + id, "Windows 11 Pro " + id}, {"OSB" + id, "Windows Server " + id}};
        for (int i = 0; i < computers.length; i++) {
            TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,1,1)",
                    id + i, "os" + (id + i), computers[i][0]);
            TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\", \"OS_NAME\") VALUES (?,1,?)", id + i, computers[i][1]);
        }
        // The graph is limited to the domain OSA plus the id.
        String graph = console.get("/invReports.do?actionToCall=getgraphDetails&toolID=1110&domain=OSA" + id).body();
        assertTrue(graph, graph.contains("Windows 11 Pro " + id));
        // The OSB computer's OS must not leak into another domain's graph.
        assertFalse(graph, graph.contains("Windows Server " + id));
    }
}
