/*
 * Checks figures that the MEDC usage trackers and the API parameter helper produce. Each test
 * inserts the rows a figure counts and deletes them in finally, so the shared database returns to
 * its former state. The UAC test compares the tracker's count before and after, so it holds
 * whatever other rows exist.
 */
package com.adventnet.sym.server.medc;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.TestServer;

/** The figures the usage trackers report. */
public class MEDCTrackerCountsTest {

    @Test
    public void invScanSettingsCountEnabledCertificateStores() throws Exception {
        TestServer.start();
        // This name is unique to the run and is used as both store name and short name, so the
        // count read back belongs to this store only.
        String tag = "CS" + System.nanoTime() % 100000;
        Object store = TestServer.value("INSERT INTO \"InvCertificateStores\" (\"CERTIFICATE_STORE\", \"STORE_SHORT_NAME\") VALUES (?, ?) RETURNING \"CERTIFICATE_STORE_ID\"", tag, tag);
        try {
            TestServer.update("INSERT INTO \"InvCertStoreSetting\" (\"STORE_ID\", \"CUSTOMER_ID\", \"IS_ENABLED\") VALUES (?, 1, true)", store);
            // the scan settings step alone: the tracker's other steps read summary rows that other tests leave half filled
            MEDCTrackerInvImpl tracker = new MEDCTrackerInvImpl();
            // getInvScanSettings is private, so it is reached through reflection, and its result
            // is read from the private inventoryTrackerProperties.
            Method step = MEDCTrackerInvImpl.class.getDeclaredMethod("getInvScanSettings");
            step.setAccessible(true);
            step.invoke(tracker);
            Field properties = MEDCTrackerInvImpl.class.getDeclaredField("inventoryTrackerProperties");
            properties.setAccessible(true);
            // Inv_Scan_Settings holds JSON text. The enabledCertStores entry under this store's
            // name must be 1, matching the one enabled setting inserted.
            JSONObject settings = new JSONObject(((Properties) properties.get(tracker)).getProperty("Inv_Scan_Settings"));
            assertEquals(1, settings.getJSONObject("enabledCertStores").getInt(tag));
        } finally {
            // The setting refers to the store, so it is deleted first.
            TestServer.update("DELETE FROM \"InvCertStoreSetting\" WHERE \"STORE_ID\" = ?", store);
            TestServer.update("DELETE FROM \"InvCertificateStores\" WHERE \"CERTIFICATE_STORE_ID\" = ?", store);
        }
    }

    @Test
    public void anAdministratorIsNoPatchAdminTechnician() throws Exception {
        TestServer.start();
        // The count is read before the new user exists, so the test needs no knowledge of other
        // technicians.
        String before = new MEDCTrackerUACImpl().getTrackerProperties().getProperty("Patch_Admin_Tech_Count");
        String tag = "UAC" + System.nanoTime() % 100000;
        Object user = TestServer.value("INSERT INTO \"AaaUser\" (\"FIRST_NAME\") VALUES (?) RETURNING \"USER_ID\"", tag);
        Object login = TestServer.value("INSERT INTO \"AaaLogin\" (\"NAME\", \"DOMAINNAME\", \"USER_ID\") VALUES (?, '-', ?) RETURNING \"LOGIN_ID\"", tag, user);
        Object account = TestServer.value("INSERT INTO \"AaaAccount\" (\"LOGIN_ID\") VALUES (?) RETURNING \"ACCOUNT_ID\"", login);
        try {
            TestServer.update("INSERT INTO \"AaaUserStatus\" (\"USER_ID\", \"STATUS\") VALUES (?, 'ACTIVE')", user);
            // The account gets the Common_Write and three PatchMgmt roles by name, whichever of
            // them exist in AaaRole.
            TestServer.update("INSERT INTO \"AaaAuthorizedRole\" (\"ACCOUNT_ID\", \"ROLE_ID\") SELECT ?, \"ROLE_ID\" FROM \"AaaRole\""
                    + " WHERE \"NAME\" IN ('Common_Write', 'PatchMgmt_Admin', 'PatchMgmt_Write', 'PatchMgmt_Read')", account);
            assertEquals(before, new MEDCTrackerUACImpl().getTrackerProperties().getProperty("Patch_Admin_Tech_Count"));
        } finally {
            // Rows are deleted in reverse of their references: roles and status first, then
            // account, login and user.
            TestServer.update("DELETE FROM \"AaaAuthorizedRole\" WHERE \"ACCOUNT_ID\" = ?", account);
            TestServer.update("DELETE FROM \"AaaUserStatus\" WHERE \"USER_ID\" = ?", user);
            TestServer.update("DELETE FROM \"AaaAccount\" WHERE \"ACCOUNT_ID\" = ?", account);
            TestServer.update("DELETE FROM \"AaaLogin\" WHERE \"LOGIN_ID\" = ?", login);
            TestServer.update("DELETE FROM \"AaaUser\" WHERE \"USER_ID\" = ?", user);
        }
    }

    @Test
    public void aNameWithItsClientPrefixIsCountedUnderIt() {
        // A name that already has the Explorer_ prefix stays as it is; a name without it gains the
        // prefix for client APIExplorer.
        assertEquals("Explorer_patch.summary", MEDCAPIParamsUtil.appendIntegPrefixToParam("Explorer_patch.summary", "APIExplorer"));
        assertEquals("Explorer_patch.summary", MEDCAPIParamsUtil.appendIntegPrefixToParam("patch.summary", "APIExplorer"));
    }
}
