/*
 * Builds a group resource of type 101 and three computer resources, and puts all three computers
 * in the group. Two of them get MANAGED_STATUS 61 and one gets 62. The expected count of 2 shows
 * that the member with status 62 is left out. The finally block removes the rows in the reverse
 * order of their dependencies.
 */
package com.adventnet.sym.server.admin;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestServer;

/**
 * The member count of a computer group, read as the COUNT of a query object (which callers take as
 * an Integer): only the members the scope of management holds are counted.
 */
public class CustomGroupMemberCountTest {

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
    }

    @Test
    public void countsTheManagedMembersOfAComputerGroup() throws Exception {
        // The group takes a clock-derived ID from 700,000,000 upward, and its computers take group
        // + 1 to group + 3, so the IDs stay clear of fixed test data.
        long group = 700_000_000L + System.nanoTime() % 100_000_000L;
        try {
            TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?, 'group', 101, 1), (?, 'pc-a', 1, 1), (?, 'pc-b', 1, 1), (?, 'pc-c', 1, 1)",
                    group, group + 1, group + 2, group + 3);
            TestServer.update("INSERT INTO \"CustomGroup\" (\"RESOURCE_ID\", \"GROUP_TYPE\") VALUES (?, 1)", group);
            // pc-a and pc-b get 61 and pc-c gets 62; this split decides the expected 2.
            TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?, 61), (?, 61), (?, 62)", group + 1, group + 2, group + 3);
            // Each pair is (group, member), linking all three computers to the group.
            TestServer.update("INSERT INTO \"CustomGroupMemberRel\" (\"GROUP_RESOURCE_ID\", \"MEMBER_RESOURCE_ID\") VALUES (?, ?), (?, ?), (?, ?)",
                    group, group + 1, group, group + 2, group, group + 3);
            assertEquals(2, CustomGroupingHandler.getGroupMemberCount(group));
        } finally {
            // Relation and ManagedComputer rows go before the Resource rows, and BETWEEN covers
            // the group and its three computers.
            TestServer.update("DELETE FROM \"CustomGroupMemberRel\" WHERE \"GROUP_RESOURCE_ID\" = ?", group);
            TestServer.update("DELETE FROM \"ManagedComputer\" WHERE \"RESOURCE_ID\" BETWEEN ? AND ?", group, group + 3);
            TestServer.update("DELETE FROM \"CustomGroup\" WHERE \"RESOURCE_ID\" = ?", group);
            TestServer.update("DELETE FROM \"Resource\" WHERE \"RESOURCE_ID\" BETWEEN ? AND ?", group, group + 3);
        }
    }
}
