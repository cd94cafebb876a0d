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
        String tag = "CS" + System.nanoTime() % 100000;
        Object store = TestServer.value("INSERT INTO \"InvCertificateStores\" (\"CERTIFICATE_STORE\", \"STORE_SHORT_NAME\") VALUES (?, ?) RETURNING \"CERTIFICATE_STORE_ID\"", tag, tag);
        try {
            TestServer.update("INSERT INTO \"InvCertStoreSetting\" (\"STORE_ID\", \"CUSTOMER_ID\", \"IS_ENABLED\") VALUES (?, 1, true)", store);
            // the scan settings step alone: the tracker's other steps read summary rows that other tests leave half filled
            MEDCTrackerInvImpl tracker = new MEDCTrackerInvImpl();
            Method step = MEDCTrackerInvImpl.class.getDeclaredMethod("getInvScanSettings");
            step.setAccessible(true);
            step.invoke(tracker);
            Field properties = MEDCTrackerInvImpl.class.getDeclaredField("inventoryTrackerProperties");
            properties.setAccessible(true);
            JSONObject settings = new JSONObject(((Properties) properties.get(tracker)).getProperty("Inv_Scan_Settings"));
            assertEquals(1, settings.getJSONObject("enabledCertStores").getInt(tag));
        } finally {
            TestServer.update("DELETE FROM \"InvCertStoreSetting\" WHERE \"STORE_ID\" = ?", store);
            TestServer.update("DELETE FROM \"InvCertificateStores\" WHERE \"CERTIFICATE_STORE_ID\" = ?", store);
        }
    }
}
