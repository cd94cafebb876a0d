/*
 * Hand-builds one computer's inventory: a hardware entry of component type 22 named as a WAN
 * Miniport, a component and hardware link to it, a history entry tied to that component, and a
 * second history entry with operation type 3. It then runs the clean-up and checks that only the
 * tied entry is gone.
 */
package com.adventnet.sym.server.inventory;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.TestServer;

/** The history clean-up of a scan removes the history entries of a virtual network adapter (WAN Miniport) and keeps the computer's other history. */
public class VirtualAdapterHistoryTest {

    @Test
    public void otherHistoryOfTheComputerStays() throws Exception {
        TestServer.start();
        // The id falls between 760,000,000 and 769,999,999 and serves as both component id and
        // computer id.
        long id = 760_000_000L + System.nanoTime() % 10_000_000L;
        Object hw = TestServer.value("INSERT INTO \"InvHW\" (\"COMPONENT_TYPE\", \"HW_NAME\") VALUES (22, 'WAN Miniport (IP)') RETURNING \"HW_ID\"");
        TestServer.update("INSERT INTO \"InvComponent\" (\"COMPONENT_ID\", \"COMPUTER_ID\") VALUES (?,?)", id, id);
        TestServer.update("INSERT INTO \"InvHWComponent\" (\"COMPONENT_ID\", \"COMPUTER_ID\", \"HW_ID\") VALUES (?,?,?)", id, id, hw);
        Object adapter = TestServer.value("INSERT INTO \"InvAuditHistory\" (\"COMPUTER_ID\", \"OPERATION_TYPE\") VALUES (?, 1) RETURNING \"INV_AUDIT_HISTORY_ID\"", id);
        TestServer.update("INSERT INTO \"InvHWAuditHistory\" (\"INV_AUDIT_HISTORY_ID\", \"COMPONENT_ID\") VALUES (?,?)", adapter, id);
        TestServer.update("INSERT INTO \"InvAuditHistory\" (\"COMPUTER_ID\", \"OPERATION_TYPE\") VALUES (?, 3)", id);
        InvAuditPopulator.removeVirtualNWAdapterEntries();
        // FILTER counts the adapter's history row, expected 0, and COUNT(*) counts all rows left
        // for the computer, expected 1: the operation-type 3 entry.
        assertEquals("0 1", TestServer.value("SELECT COUNT(*) FILTER (WHERE \"INV_AUDIT_HISTORY_ID\" = ?) || ' ' || COUNT(*) FROM \"InvAuditHistory\" WHERE \"COMPUTER_ID\" = ?", adapter, id));
    }
}
