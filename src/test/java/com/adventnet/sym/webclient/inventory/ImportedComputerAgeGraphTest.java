package com.adventnet.sym.webclient.inventory;

import static org.junit.Assert.assertTrue;

import com.adventnet.sym.server.admin.SoMUtil;
import com.csvreader.CsvReader;

import java.io.StringReader;

import org.junit.Test;

import testsupport.ConsoleClient;

/** Computers imported from a CSV (som.do importComputers' task) are counted in the age graph of their domain (invReports.do getgraphDetails, toolID 1114). */
public class ImportedComputerAgeGraphTest {

    @Test
    public void importedComputersAreInTheAgeGraph() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // The domain name is new to each run, so the graph counts only the two computers imported
        // here.
        String domain = "AGE" + System.nanoTime() % 100000;
        SoMUtil.getInstance().importComputersFromCSV(1L, new CsvReader(new StringReader("COMPUTER_NAME,DOMAIN_NAME\nAGE-1," + domain + "\nAGE-2," + domain + "\n")), "admin", 1L);
        String age = console.get("/invReports.do?actionToCall=getgraphDetails&toolID=1114&domain=" + domain).body();
        // The row labelled 0-1 must count exactly the two computers imported above, and no other
        // computers.
        assertTrue(age, age.contains("<th>0-1</th><td>2</td>"));
    }
}
