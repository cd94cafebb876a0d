/*
 * Seeds two managed computers, each with one hardware component and one technician mapped to it,
 * plus stale summary rows giving both technicians both hardware ids. It then runs
 * updateInvTechHWSummary for the two hardware ids and reads the summary back.
 */
package com.adventnet.sym.server.inventory;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import testsupport.TestServer;

/** The technician hardware summary after two technicians swapped computers keeps a row for each live pair only. */
public class TechnicianHWSummaryTest {

    @Test
    public void technicianWhoLostAComputerLosesItsHardwareRow() throws Exception {
        TestServer.start();
        // Multiples of 10 leave room for the six ids, base to base + 5, used below.
        long base = 880000000L + System.nanoTime() % 1000000L * 10;
        long pc1 = base, pc2 = base + 1, hw1 = base + 2, hw2 = base + 3, tech1 = base + 4, tech2 = base + 5;
        for (long[] pc : new long[][] {{pc1, hw1, tech1}, {pc2, hw2, tech2}}) {
            TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?, 61)", pc[0]);
            TestServer.update("INSERT INTO \"InvComputer\" (\"COMPUTER_ID\") VALUES (?)", pc[0]);
            // The database generates the component id and returns it. That id then links the
            // computer to its hardware id.
            Object component = TestServer.value("INSERT INTO \"InvComponent\" (\"COMPONENT_CATEGORY\", \"COMPUTER_ID\") VALUES (2, ?) RETURNING \"COMPONENT_ID\"", pc[0]);
            TestServer.update("INSERT INTO \"InvHWComponent\" (\"COMPONENT_ID\", \"COMPUTER_ID\", \"HW_ID\") VALUES (?, ?, ?)", component, pc[0], pc[1]);
            TestServer.update("INSERT INTO \"UserResourceMapping\" (\"RESOURCE_ID\", \"LOGIN_ID\") VALUES (?, ?)", pc[0], pc[2]);
        }
        // Before: each technician had both hardware ids; now tech1 sees only pc1 and tech2 only pc2.
        for (long[] row : new long[][] {{tech1, hw1}, {tech1, hw2}, {tech2, hw1}, {tech2, hw2}}) {
            TestServer.update("INSERT INTO \"InvTechHWSummary\" (\"TECH_ID\", \"HW_ID\", \"HW_COUNT\") VALUES (?, ?, 1)", row[0], row[1]);
        }
        new InvHWSummaryUtil().updateInvTechHWSummary(Arrays.asList(hw1, hw2));
        // Ids are printed relative to base, so the expected text is "4:2 5:3": tech1 keeps hw1,
        // tech2 keeps hw2, and the two crossed rows are gone.
        assertEquals((tech1 - base) + ":" + (hw1 - base) + " " + (tech2 - base) + ":" + (hw2 - base),
                TestServer.value("SELECT string_agg((\"TECH_ID\" - ?) || ':' || (\"HW_ID\" - ?), ' ' ORDER BY \"TECH_ID\", \"HW_ID\")"
                        + " FROM \"InvTechHWSummary\" WHERE \"HW_ID\" IN (?, ?)", base, base, hw1, hw2));
    }
}
