package com.adventnet.sym.webclient.inventory;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/** The manufacturer, memory and age graphs (invReports.do getgraphDetails, toolID 1111, 1112, 1114) of one domain count only that domain's computers. */
public class ManufacturerMemoryAgeGraphsTest {

    @Test
    public void graphsOfADomainCountItsComputers() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        long id = 740_000_000L + System.nanoTime() % 10_000_000L;
        Object maker = TestServer.value("INSERT INTO \"InvManufacturer\" (\"MANUFACTURER_NAME\") VALUES (?) RETURNING \"MANUFACTURER_ID\"", "Maker " + id);
        for (int i = 0; i < 2; i++) {
            TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\", \"DB_ADDED_TIME\") VALUES (?,?,?,1,1,?)",
                    id + i, "gr" + (id + i), "GR" + i + id, System.currentTimeMillis());
            TestServer.update("INSERT INTO \"InvComputer\" (\"COMPUTER_ID\", \"MANUFACTURER_ID\", \"TOTAL_RAM_MEMORY_MB\") VALUES (?,?,512)", id + i, maker);
        }
        String graph = "/invReports.do?actionToCall=getgraphDetails&domain=GR0" + id + "&toolID=";
        String manufacturer = console.get(graph + 1111).body(), memory = console.get(graph + 1112).body(), age = console.get(graph + 1114).body();
        assertTrue(manufacturer, manufacturer.contains("<th>Maker " + id + "</th><td>1</td>"));
        assertTrue(memory, memory.contains("<th>&lt; 1 GB</th><td>1</td>"));
        assertTrue(age, age.contains("<th>0-1</th><td>1</td>"));
    }
}
