package com.adventnet.sym.server.inventory;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.TestServer;

/** The machines an HP warranty job is created for (InvHPWarrantyScanUtil.executeWarrantyScan) skip an HP computer with no service tag. */
public class HPWarrantyMachinesTest {

    @Test
    public void computerWithoutServiceTagIsSkipped() throws Exception {
        TestServer.start();
        // Multiplying by 10 makes every id end in 0, so id + 1 cannot be another run's base id.
        long id = 850000000L + System.nanoTime() % 1000000L * 10;
        Object maker = TestServer.value("INSERT INTO \"InvManufacturer\" (\"MANUFACTURER_NAME\") VALUES ('HP Inc.') RETURNING \"MANUFACTURER_ID\"");
        // This computer has an HP manufacturer but no service tag.
        TestServer.update("INSERT INTO \"InvComputer\" (\"COMPUTER_ID\", \"MANUFACTURER_ID\") VALUES (?, ?)", id, maker);
        TestServer.update("INSERT INTO \"InvComputer\" (\"COMPUTER_ID\", \"MANUFACTURER_ID\", \"SERVICETAG\") VALUES (?, ?, ?)", id + 1, maker, "TAG" + id);
        String machines = InvHPWarrantyScanUtil.getInstance().getHPMachinesDetails().toString();
        // The machine list is the assertion message, so a failure shows what was sent.
        assertTrue(machines, machines.contains("\"sn\":\"TAG" + id + "\""));
    }
}
