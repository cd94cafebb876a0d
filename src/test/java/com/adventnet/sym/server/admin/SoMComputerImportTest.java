/*
 * Each test starts the test server, feeds an in-memory CSV to importComputersFromCSV for user 1,
 * and reads the import outcome back from that user's parameters. Nothing is cleaned up, so
 * computers from earlier runs stay. The domain carries a clock-derived suffix so the count query
 * sees only this run's computers.
 */
package com.adventnet.sym.server.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.csvreader.CsvReader;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.StringReader;
import java.util.List;

import org.junit.Test;

import testsupport.TestServer;

/**
 * Adding computers from a CSV: the named computers join the scope and the user's import status says
 * how many; a file with a column the import does not know adds nothing and counts one failure.
 */
public class SoMComputerImportTest {

    /**
     * Import status is stored per user and overwritten by each import, so each test reads it right
     * after its own import.
     */
    private static final Long USER = 1L;

    @Test
    public void csvComputersJoinTheScopeWithTheirCounts() throws Exception {
        TestServer.start();
        String domain = "CSV" + System.nanoTime() % 100000;
        // Three data rows: CSV-1 with a blank office, CSV-2 in Local Office, and a row with no
        // computer name. The nameless row is the one expected failure, against 2 added.
        String csv = "COMPUTER_NAME,DOMAIN_NAME,REMOTE_OFFICE_NAME\nCSV-1," + domain + ",\nCSV-2," + domain + ",Local Office\n," + domain + ",\n";
        List added = SoMUtil.getInstance().importComputersFromCSV(USER, new CsvReader(new StringReader(csv)), "admin", 1L);
        assertEquals(2, added.size());
        assertEquals("2", SyMUtil.getUserParameter(USER, "COMP_IMPORT_SUCCESS_COUNT"));
        assertEquals("1", SyMUtil.getUserParameter(USER, "COMP_IMPORT_FAIL_COUNT"));
        assertEquals("FINISHED", SyMUtil.getUserParameter(USER, "COMP_IMPORT_STATUS"));
        // Both added computers, including CSV-1 with its blank office, need a ManagedComputer row
        // with INSTALLATION_STATUS 21 and a BranchMemberResourceRel row to be counted.
        assertEquals(2L, ((Number) TestServer.value("SELECT COUNT(*) FROM \"ManagedComputer\" m JOIN \"Resource\" r ON r.\"RESOURCE_ID\" = m.\"RESOURCE_ID\""
                + " JOIN \"BranchMemberResourceRel\" b ON b.\"RESOURCE_ID\" = m.\"RESOURCE_ID\" WHERE r.\"DOMAIN_NETBIOS_NAME\" = ? AND m.\"INSTALLATION_STATUS\" = 21", domain)).longValue());
    }

    @Test
    public void unknownColumnAddsNothing() throws Exception {
        TestServer.start();
        // OWNER is a column the import does not know, so the whole file counts as one failure and
        // adds nothing.
        String csv = "COMPUTER_NAME,OWNER\nCSV-X,someone\n";
        assertTrue(SoMUtil.getInstance().importComputersFromCSV(USER, new CsvReader(new StringReader(csv)), "admin", 1L).isEmpty());
        assertEquals("0", SyMUtil.getUserParameter(USER, "COMP_IMPORT_SUCCESS_COUNT"));
        assertEquals("1", SyMUtil.getUserParameter(USER, "COMP_IMPORT_FAIL_COUNT"));
    }
}
