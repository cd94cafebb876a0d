package com.adventnet.sym.webclient.inventory;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A software licence modified from its page, with the licence and invoice files left alone (their
 * delete boxes unchecked, so not posted): the licence keeps its new number of copies.
 */
public class LicenceModifyTest {

    @Test
    public void modifiedLicenceKeepsNewCopies() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        long sw = 750_000_000L + System.nanoTime() % 10_000_000L;
        TestServer.update("INSERT INTO \"InvSW\" (\"SOFTWARE_ID\", \"SOFTWARE_NAME\", \"DISPLAY_NAME\", \"SOFTWARE_VERSION\", \"CUSTOMER_ID\", \"SW_TYPE\") VALUES (?,?,?,?,?,?)",
                sw, "Lic " + sw, "Lic " + sw, "1.0", 1L, 1);
        TestServer.update("INSERT INTO \"InvManagedSW\" (\"MANAGED_SW_ID\", \"SOFTWARE_ID\") VALUES (?,?)", sw, sw);
        String form = "softwareID=" + sw + "&productName=Lic%20" + sw + "&licensedTo=CORP&purchasedDate=01/15/2024&expDate=01/15/2099&licenseName=Pack&licenseOwner=IT";
        console.post("/invManageLicense.do?actionToCall=saveLicenseInfo", form + "&noOfLicense=1&licenseDetailsID=0");
        String copies = "SELECT d.\"LICENSE_DETAILS_ID\" || ' ' || d.\"NO_OF_COPIES\" FROM \"InvSWLicenseDetails\" d JOIN \"InvLicenseToSWRel\" r ON r.\"LICENSE_ID\"=d.\"LICENSE_ID\" WHERE r.\"MANAGED_SW_ID\"=?";
        String added = String.valueOf(TestServer.value(copies, sw));
        String id = added.split(" ")[0];
        console.post("/invManageLicense.do?actionToCall=saveLicenseInfo", form + "&noOfLicense=5&licenseDetailsID=" + id);
        assertEquals(id + " 5", String.valueOf(TestServer.value(copies, sw)));
    }
}
