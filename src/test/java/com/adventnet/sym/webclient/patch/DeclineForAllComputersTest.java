package com.adventnet.sym.webclient.patch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/** A patch declined for all computers: the decline page names the customer's group of all computers, which the decline takes. */
public class DeclineForAllComputersTest {

    @Test
    public void patchDeclinedForTheAllComputersGroup() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        TestServer.update("DELETE FROM \"DeclinedPatches\" WHERE \"PATCH_ID\" = 97201");
        TestServer.update("DELETE FROM \"CustomerPatchStatus\" WHERE \"PATCH_ID\" = 97201");
        TestServer.update("DELETE FROM \"Patch\" WHERE \"PATCHID\" = 97201");
        TestServer.update("INSERT INTO \"Patch\" (\"PATCHID\",\"PATCHNAME\",\"BULLETINID\",\"SEVERITYID\",\"ISSUPERCEDED\",\"NOREBOOT\") VALUES (97201,'dp-kb.msu','DP-001',3,0,1)");
        try {
            String group = ConsoleClient.shown(console.get("/patchDetails.do?actionToCall=showCustomGroupSelectionView").body(), "allComputerGroupId");
            console.get("/patchDetails.do?actionToCall=excludePatches&excludedPatchList=97201_0&excludedPatchCount=1&selectedCustomerList=1&groupResourceId=" + group);
            assertEquals(Long.valueOf(group), TestServer.value("SELECT \"GROUP_RESOURCE_ID\" FROM \"DeclinedPatches\" WHERE \"PATCH_ID\" = 97201"));
        } finally {
            TestServer.update("DELETE FROM \"DeclinedPatches\" WHERE \"PATCH_ID\" = 97201");
            TestServer.update("DELETE FROM \"CustomerPatchStatus\" WHERE \"PATCH_ID\" = 97201");
        }
    }
}
