/*
 * Builds a fresh workgroup with two scope computers and a custom group holding both. It then
 * removes one computer through the console while a CGSoMListner is registered with SoMHandler, and
 * reads the database afterwards to see what the removal changed. The listener is added only around
 * the removal request and taken off in a finally block, so it does not stay registered past this
 * test even if the post throws.
 */
package com.adventnet.sym.webclient.admin.som;

import static org.junit.Assert.assertEquals;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CGSoMListner;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * Removing a computer from the scope (som.do removeSoMComputers) tells the SoM listeners that it
 * was deleted, so the custom group listener takes it out of its groups and leaves the others.
 */
public class RemovedComputerListenersTest {

    @Test
    public void removedComputerLeavesItsCustomGroup() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // The suffix is System.nanoTime() modulo 100000, so each run most likely adds a new
        // workgroup rather than one left by an earlier run.
        String domain = "RM" + System.nanoTime() % 100000;
        assertEquals("true", console.post("/addDomain.do?actionToCall=addOrUpdateDomainDetails",
                "DOMAIN_NAME=" + domain + "&IS_AD_DOMAIN=false&NETWORK_TYPE=2&actionToPerform=add").body());
        // Each populateSoMComputerFromSelectComputer call answers the new computer's resource id;
        // both are kept so the group can list them and the removal can pick the first.
        Long[] ids = new Long[2];
        for (int i = 0; i < 2; i++) {
            Row row = new Row("DCSelectedComputer");
            row.set("COMPUTER_NAME", "PC-RM" + i);
            row.set("CONTAINER_NAME", domain);
            row.set("OS_PLATFORM", 1);
            row.set("CUSTOMER_ID", 1L);
            ids[i] = SoMUtil.getInstance().populateSoMComputerFromSelectComputer(row, "Local Office", SoMUtil.MANAGED, null);
        }
        String name = "Group " + domain;
        // Spaces in the group name become '+' to form-encode it, and RESOURCE_IDS lists both
        // computers comma-separated.
        console.post("/customGroup.do?actionToCall=saveCustomGroup", "GROUPNAME=" + name.replace(' ', '+') + "&GROUP_TYPE=computers"
                + "&IS_CRITERIA_BASED_GROUP=false&RESOURCE_IDS=" + ids[0] + "," + ids[1] + "&SELECTED_DOMAIN=" + domain + "&grpDesc=test");
        Object group = TestServer.value("SELECT \"RESOURCE_ID\" FROM \"Resource\" WHERE \"NAME\" = ? AND \"RESOURCE_TYPE\" = 101", name);
        String members = "SELECT COUNT(*) FROM \"CustomGroupMemberRel\" WHERE \"GROUP_RESOURCE_ID\" = ?";
        // The count has to start at 2 so that the later count of 1 shows exactly one member left.
        assertEquals(2L, ((Number) TestServer.value(members, group)).longValue());

        // the custom group listener, registered as DCCoreHandler registers it
        CGSoMListner listener = new CGSoMListner();
        SoMHandler.getInstance().addSoMListener(listener);
        try {
            console.post("/som.do?actionToCall=removeSoMComputers", "selectedComputer=" + ids[0]);
        } finally {
            SoMHandler.getInstance().removeSoMListener(listener);
        }
        // The removed computer has no ManagedComputer row any more, so the lookup answers null.
        assertEquals(null, TestServer.value("SELECT \"RESOURCE_ID\" FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\" = ?", ids[0]));
        // The only member left is the second computer.
        assertEquals(ids[1], TestServer.value("SELECT \"MEMBER_RESOURCE_ID\" FROM \"CustomGroupMemberRel\" WHERE \"GROUP_RESOURCE_ID\" = ?", group));
        assertEquals(1L, ((Number) TestServer.value(members, group)).longValue());
    }
}
