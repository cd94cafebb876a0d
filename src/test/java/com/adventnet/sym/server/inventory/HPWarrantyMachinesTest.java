/*
 * Exercises the warranty scan helpers against the test server's database: rows go straight into
 * the inventory tables, a scan utility is called directly, and its result is read back from the
 * returned object or with SQL. Ids come from the nanosecond clock so reruns against the same
 * database seldom reuse rows. The proxy test puts back the process-wide authenticator and system
 * properties it touches.
 */
package com.adventnet.sym.server.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.sym.server.util.SyMUtil;

import java.net.Authenticator;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

import testsupport.TestServer;

/**
 * The machines an HP warranty job is created for (InvHPWarrantyScanUtil.executeWarrantyScan) skip an HP computer with no service tag;
 * the proxy credentials a warranty connection sets up (InvWarrantyScanUtil.prepareConnection) answer that proxy alone; a vendor
 * answer without an expiry date keeps the stored expiry and the status that goes with it; a single past date found in a vendor's
 * answer is the shipping date alone, and for Lenovo the expiry date alone.
 */
public class HPWarrantyMachinesTest {

    @Test
    public void computerWithoutServiceTagIsSkipped() throws Exception {
        TestServer.start();
        // nanoTime % 1000000 is multiplied by 10, so ids are multiples of 10 from 850000000 to
        // 859999990. The tagged computer takes id + 1, which no other run's base id can equal.
        long id = 850000000L + System.nanoTime() % 1000000L * 10;
        Object maker = TestServer.value("INSERT INTO \"InvManufacturer\" (\"MANUFACTURER_NAME\") VALUES ('HP Inc.') RETURNING \"MANUFACTURER_ID\"");
        TestServer.update("INSERT INTO \"InvComputer\" (\"COMPUTER_ID\", \"MANUFACTURER_ID\") VALUES (?, ?)", id, maker);
        TestServer.update("INSERT INTO \"InvComputer\" (\"COMPUTER_ID\", \"MANUFACTURER_ID\", \"SERVICETAG\") VALUES (?, ?, ?)", id + 1, maker, "TAG" + id);
        // The assertion only requires the tagged computer's serial in the JSON text; the untagged
        // row at id must not keep it from being listed.
        String machines = InvHPWarrantyScanUtil.getInstance().getHPMachinesDetails().toString();
        assertTrue(machines, machines.contains("\"sn\":\"TAG" + id + "\""));
    }

    @Test
    public void proxyCredentialsAnswerTheProxyAlone() throws Exception {
        TestServer.start();
        // The default Authenticator is process-wide, so the previous one is saved here and set
        // back in finally, leaving other tests' connections unaffected.
        Authenticator before = Authenticator.getDefault();
        SyMUtil.updateSyMParameter("proxy_defined", "true");
        try {
            Properties proxy = new Properties();
            proxy.putAll(Map.of("proxyHost", "proxy.test", "proxyPort", "3128", "proxyUser", "puser", "proxyPass", "ppass"));
            InvWarrantyScanUtil.prepareConnection(proxy, new URL("https://vendor.test/warranty"));
            URL site = new URL("http://site.test/page");
            // A PROXY request for proxy.test:3128 must get the configured user. A SERVER request
            // for the site itself must get null, so the proxy credentials are not offered to the
            // site.
            assertEquals("puser", Authenticator.requestPasswordAuthentication("proxy.test", null, 3128, "http", "", "basic", site, Authenticator.RequestorType.PROXY).getUserName());
            assertNull(Authenticator.requestPasswordAuthentication("site.test", null, 80, "http", "", "basic", site, Authenticator.RequestorType.SERVER));
        } finally {
            SyMUtil.deleteSyMParameter("proxy_defined");
            Authenticator.setDefault(before);
            // The http.proxyHost and http.proxyPort system properties are cleared in case the
            // connection setup left them naming the test proxy for later tests.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void answerWithoutExpiryKeepsTheStoredExpiryAndStatus() throws Exception {
        TestServer.start();
        long id = 850000005L + System.nanoTime() % 1000000L * 10;
        // 200L keeps the arithmetic in long: 200 * 24 * 3600 * 1000 is 17,280,000,000 ms, beyond
        // the int range.
        long future = System.currentTimeMillis() + 200L * 24 * 3600 * 1000;
        Object maker = TestServer.value("INSERT INTO \"InvManufacturer\" (\"MANUFACTURER_NAME\") VALUES ('Toshiba') RETURNING \"MANUFACTURER_ID\"");
        TestServer.update("INSERT INTO \"InvComputer\" (\"COMPUTER_ID\", \"MANUFACTURER_ID\", \"SERVICETAG\") VALUES (?, ?, ?)", id, maker, "TAG" + id);
        TestServer.update("INSERT INTO \"InvComputerExtn\" (\"COMPUTER_ID\", \"PRODUCT_NUMBER_UPDATE_TYPE\", \"SHIPPING_DATE\", \"WARRANTY_EXPIRY_DATE\", \"WARRANTY_STATUS\") VALUES (?, 0, 0, ?, 0)", id, future);
        // The Toshiba answer carries only a ship date, so the parsed dates have no expiry.
        Hashtable answer = new InvToshibaWarrantyScan().parseDates(new StringBuilder("{\"commonBean\": {\"shipDate\": \"2020-01-15\"}}"));
        InvWarrantyScanUtil.storeWarrantyDates(id, (Hashtable) answer.get("dates"), InvSWUtils.getInstance().getWarrantyDO(id), answer);
        // Expiry and status are joined into one string so a single query checks that both kept
        // their stored values.
        assertEquals(future + " 0", TestServer.value("SELECT \"WARRANTY_EXPIRY_DATE\" || ' ' || \"WARRANTY_STATUS\" FROM \"InvComputerExtn\" WHERE \"COMPUTER_ID\"=?", id));
    }

    @Test
    public void singlePastDateIsOneDateOnly() throws Exception {
        // This is 400 days back, 34,560,000,000 ms, a date already past when the call runs.
        long past = System.currentTimeMillis() - 400L * 24 * 3600 * 1000;
        Hashtable dell = InvWarrantyScanUtil.getShippingAndExpiryDate(new ArrayList<>(List.of(past)), "Dell");
        assertEquals(past + " 0", dell.get("SHIPPING_DATE") + " " + dell.get("EXPIRY_DATE"));
        Hashtable lenovo = InvWarrantyScanUtil.getShippingAndExpiryDate(new ArrayList<>(List.of(past)), "Lenovo");
        assertEquals("0 " + past, lenovo.get("SHIPPING_DATE") + " " + lenovo.get("EXPIRY_DATE"));
    }
}
