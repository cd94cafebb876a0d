/*
 * Integration tests of the software summary view (toolID 2121), each seeding its own rows with ids
 * derived from nanoTime before requesting the view over HTTP. Scope is set up through tech summary
 * tables keyed by the new user's LOGIN_ID. Branch and compliance filters are set up through the
 * branch summary and license usage tables. The tests check the names returned in the JSON "rows"
 * array. One test instead checks that concurrent requests from two users all answer 200.
 */
package com.adventnet.sym.webclient.inventory;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * The software summary (view InvSWSummary, toolID 2121) of a user whose scope is the Local Office and
 * its computer lists only the software of the user's computers, also with the branch filter at "all";
 * a user's summary of one domain loads while another user loads the whole network's; the summary of one
 * branch lists the branch's software; the compliance filter -1 lists software of status -1 or none.
 */
public class SoftwareSummaryScopeTest {

    @Test
    public void userSeesOnlyOwnSoftwareForAllBranches() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        // A fresh id per run. It also serves as the resource id, the manufacturer id and the first
        // software id.
        long id = 760_000_000L + System.nanoTime() % 10_000_000L;
        String name = "sws" + id;
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,'SWS',1,1)", id, "pc" + id);
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?,61)", id);
        // The computer belongs to branch office 1.
        TestServer.update("INSERT INTO \"BranchMemberResourceRel\" (\"RESOURCE_ID\", \"BRANCH_OFFICE_ID\") VALUES (?,1)", id);
        admin.addUser(name, "Inventory_Read");
        // The new user's login id acts as TECH_ID in the tech summary tables.
        Object tech = TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = ?", name);
        TestServer.update("INSERT INTO \"InvManufacturer\" (\"MANUFACTURER_ID\", \"MANUFACTURER_NAME\") VALUES (?, 'Acme')", id);
        // Software id and id+1 are both counted in the network-wide summary.
        for (long sw = id; sw <= id + 1; sw++) {
            TestServer.update("INSERT INTO \"InvSW\" (\"SOFTWARE_ID\", \"DISPLAY_NAME\", \"IS_IN_USE\", \"MANUFACTURER_ID\", \"CUSTOMER_ID\") VALUES (?,?,true,?,1)",
                    sw, "Tool " + sw, id);
            TestServer.update("INSERT INTO \"InvManagedSW\" (\"MANAGED_SW_ID\", \"SOFTWARE_ID\") VALUES (?,?)", sw, sw);
            TestServer.update("INSERT INTO \"InvSWSummary\" (\"SOFTWARE_ID\", \"SW_COUNT\") VALUES (?,1)", sw);
        }
        // Only the first software is counted for the user, so the user must not see "Tool id+1"
        // even though the network summary has it.
        TestServer.update("INSERT INTO \"InvTechSWSummary\" (\"SOFTWARE_ID\", \"TECH_ID\", \"SW_COUNT\") VALUES (?,?,1)", id, tech);

        JSONArray rows = new JSONObject(ConsoleClient.loggedIn(name, "Secret#2024x")
                .get("/invSWReportsTR.do?viewName=InvSWSummary&toolID=2121&branch=all").body()).getJSONArray("rows");
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            // Each row's first column is taken as the software name.
            names.add(rows.getJSONArray(i).get(0));
        }
        assertEquals(List.of("Tool " + id), names);
    }

    @Test
    public void domainSummaryLoadsWhileAnotherUserLoadsTheNetworkSummary() throws Exception {
        ConsoleClient admin = ConsoleClient.loggedInAdmin();
        long id = 770_000_000L + System.nanoTime() % 10_000_000L;
        String name = "swd" + id;
        // A resource of type 5 named "D"+id. Its RESOURCE_ID is reused as the DOMAIN_ID below, and
        // its name is the domain filter value.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?,?,?,5,1)", id, "D" + id, "D" + id);
        admin.addUser(name, "Inventory_Read");
        Object tech = TestServer.value("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = ?", name);
        TestServer.update("INSERT INTO \"InvManufacturer\" (\"MANUFACTURER_ID\", \"MANUFACTURER_NAME\") VALUES (?, 'Acme')", id);
        TestServer.update("INSERT INTO \"InvSW\" (\"SOFTWARE_ID\", \"DISPLAY_NAME\", \"IS_IN_USE\", \"MANUFACTURER_ID\", \"CUSTOMER_ID\") VALUES (?,'Tool',true,?,1)", id, id);
        TestServer.update("INSERT INTO \"InvManagedSW\" (\"MANAGED_SW_ID\", \"SOFTWARE_ID\") VALUES (?,?)", id, id);
        TestServer.update("INSERT INTO \"InvSWSummary\" (\"SOFTWARE_ID\", \"SW_COUNT\") VALUES (?,1)", id);
        TestServer.update("INSERT INTO \"InvSWDomainSummary\" (\"SOFTWARE_ID\", \"DOMAIN_ID\", \"SW_COUNT\") VALUES (?,?,1)", id, id);
        // This row makes the domain's software count for the user; without it the user's domain
        // summary has no row for the software.
        TestServer.update("INSERT INTO \"InvTechSWDomainSummary\" (\"TECH_ID\", \"SOFTWARE_ID\", \"DOMAIN_ID\", \"SW_COUNT\") VALUES (?,?,?,1)", tech, id, id);
        ConsoleClient user = ConsoleClient.loggedIn(name, "Secret#2024x");

        // The admin's 40 network-summary requests run on the common pool while the user's 40
        // domain requests run on the test thread, so the two overlap.
        CompletableFuture<List<Integer>> network = CompletableFuture.supplyAsync(() -> statusCodes(admin, "/invSWReportsTR.do?viewName=InvSWSummary&toolID=2121"));
        // Each of the 40 responses must be 200.
        assertEquals(Collections.nCopies(40, 200), statusCodes(user, "/invSWReportsTR.do?viewName=InvSWSummary&toolID=2121&domain=D" + id));
        assertEquals(Collections.nCopies(40, 200), network.get());
    }

    @Test
    public void branchSummaryListsTheBranchsSoftware() throws Exception {
        long id = softwareOfOneManufacturer(780_000_000L);
        // Only the first software gets a branch 1 row, so "Tool id+1" must drop out under the
        // branch filter.
        TestServer.update("INSERT INTO \"InvSWBranchSummary\" (\"SOFTWARE_ID\", \"BRANCH_OFFICE_ID\", \"SW_COUNT\") VALUES (?,1,1)", id);
        assertEquals(List.of("Tool " + id), names(ConsoleClient.loggedInAdmin(), "&branch=1&manufacturer=" + id));
    }

    @Test
    public void complianceMinusOneListsSoftwareOfThatOrNoStatus() throws Exception {
        long id = softwareOfOneManufacturer(790_000_000L);
        // id has status -1 and id+1 has status 1. The id+2 added below has no license usage row,
        // so the expected result is id and id+2.
        TestServer.update("INSERT INTO \"InvSWLicenseUsage\" (\"SOFTWARE_ID\", \"COMPLIANT_STATUS\") VALUES (?,-1),(?,1)", id, id + 1);
        TestServer.update("INSERT INTO \"InvSW\" (\"SOFTWARE_ID\", \"DISPLAY_NAME\", \"IS_IN_USE\", \"MANUFACTURER_ID\", \"CUSTOMER_ID\") VALUES (?,?,true,?,1)", id + 2, "Tool " + (id + 2), id);
        TestServer.update("INSERT INTO \"InvManagedSW\" (\"MANAGED_SW_ID\", \"SOFTWARE_ID\") VALUES (?,?)", id + 2, id + 2);
        TestServer.update("INSERT INTO \"InvSWSummary\" (\"SOFTWARE_ID\", \"SW_COUNT\") VALUES (?,1)", id + 2);
        List<Object> names = names(ConsoleClient.loggedInAdmin(), "&compliance=-1&manufacturer=" + id);
        // The response order is not fixed, so the names are sorted first. The raw cast lets
        // Collections.sort accept a List<Object>.
        Collections.sort((List) names);
        assertEquals(List.of("Tool " + id, "Tool " + (id + 2)), names);
    }

    /** Two software of a new manufacturer, each on one computer of the network; answers the first one's id, also the manufacturer's. */
    private static long softwareOfOneManufacturer(long base) throws Exception {
        long id = base + System.nanoTime() % 10_000_000L;
        TestServer.update("INSERT INTO \"InvManufacturer\" (\"MANUFACTURER_ID\", \"MANUFACTURER_NAME\") VALUES (?, 'Acme')", id);
        for (long sw = id; sw <= id + 1; sw++) {
            TestServer.update("INSERT INTO \"InvSW\" (\"SOFTWARE_ID\", \"DISPLAY_NAME\", \"IS_IN_USE\", \"MANUFACTURER_ID\", \"CUSTOMER_ID\") VALUES (?,?,true,?,1)",
                    sw, "Tool " + sw, id);
            TestServer.update("INSERT INTO \"InvManagedSW\" (\"MANAGED_SW_ID\", \"SOFTWARE_ID\") VALUES (?,?)", sw, sw);
            // A network summary count of 1 makes each software appear in the unfiltered summary.
            TestServer.update("INSERT INTO \"InvSWSummary\" (\"SOFTWARE_ID\", \"SW_COUNT\") VALUES (?,1)", sw);
        }
        return id;
    }

    /** The software names of the summary (toolID 2121) under the given filters. */
    private static List<Object> names(ConsoleClient console, String filters) throws Exception {
        // Filters are appended as is, so they must start with "&".
        JSONArray rows = new JSONObject(console.get("/invSWReportsTR.do?viewName=InvSWSummary&toolID=2121" + filters).body()).getJSONArray("rows");
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            // This helper takes the name from the second column.
            names.add(rows.getJSONArray(i).get(1));
        }
        return names;
    }

    /**
     * Checked exceptions are wrapped in IllegalStateException so the method can run inside the
     * supplyAsync lambda, which cannot throw them. The first failure ends the loop.
     */
    private static List<Integer> statusCodes(ConsoleClient console, String path) {
        List<Integer> codes = new ArrayList<>();
        try {
            for (int i = 0; i < 40; i++) {
                codes.add(console.get(path).statusCode());
            }
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        return codes;
    }
}
