/*
 * Calls the servlet's doGet directly, with TestServer's request and response proxies and no
 * container. Before that, the class setup seeds an office folder under server.home's ds-certs with
 * a text certificate and key. Setup records the outermost folder it had to create, so cleanup
 * removes only what the class made. A sibling customer folder, CUSTOMER + "1", is the starting
 * point for a relative path that points back into the real office. The first test decrypts the
 * comma-separated body with the platform CryptoAPI; the second expects 404 with an empty body.
 */
package com.adventnet.sym.webclient.servlet;

import static org.junit.Assert.assertEquals;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.security.CryptoAPI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestServer;

/**
 * The servlet a distribution server fetches its certificate and key from: both go out encrypted,
 * and only from the folder of the office asked for.
 */
public class DistributionServerCertficateServletTest {

    /**
     * A nanoTime-based suffix gives the customer and office ids of this run, so the folders are
     * unlikely to clash with leftovers of an earlier run.
     */
    private static final String CUSTOMER = "9" + System.nanoTime() % 100000;
    private static final String OFFICE = "7" + System.nanoTime() % 100000;
    /**
     * The outermost folder this class created: either the customer folder or the highest ds-certs
     * ancestor that was missing.
     */
    private static File created;

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
        File certs = certs();
        // The loop climbs from ds-certs while folders are missing, so if server-data exists but
        // ds-certs does not, created becomes ds-certs. It has to run before mkdirs, because
        // afterwards every folder exists and the loop body would never run.
        created = new File(certs, CUSTOMER);
        for (File d = certs; !d.exists(); d = d.getParentFile()) {
            created = d;
        }
        File office = new File(certs, CUSTOMER + "/" + OFFICE);
        office.mkdirs();
        // Empty sibling customer folder that the traversal attempt starts from.
        new File(certs, CUSTOMER + "1").mkdirs();
        Files.write(new File(office, "server.crt").toPath(), "-----CERT test-----".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(office, "server.key").toPath(), "-----KEY test-----".getBytes(StandardCharsets.UTF_8));
    }

    private static File certs() {
        // Resolved against the server.home system property, so TestServer.start must have set up
        // that home first.
        return new File(System.getProperty("server.home"), "webapps/DesktopCentral/server-data/ds-certs");
    }

    /** Removes what the test made: the two customer folders, or the whole tree when it made the ds-certs folder. */
    @AfterClass
    public static void cleanup() throws Exception {
        // Files are walked in reverse order so children are deleted before their folders, since
        // File.delete fails on a non-empty folder. If created already covered the customer
        // folders, those entries no longer exist and are skipped.
        for (File f : new File[] {created, new File(certs(), CUSTOMER), new File(certs(), CUSTOMER + "1")}) {
            if (f.exists()) {
                try (Stream<java.nio.file.Path> walk = Files.walk(f.toPath())) {
                    walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
    }

    private static TestServer.Response get(String customer, String office) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("customerID", customer);
        params.put("remoteOfficeID", office);
        TestServer.Response res = new TestServer.Response();
        // The servlet writes status and body into res through its proxy, and the tests read them
        // back from res.
        new DistributionServerCertficateServlet().doGet(TestServer.request(params, null), res.proxy);
        return res;
    }

    @Test
    public void servesTheOfficesCertificateAndKeyEncrypted() throws Exception {
        TestServer.Response res = get(CUSTOMER, OFFICE);
        assertEquals(200, res.status);
        String[] parts = res.body.toString().split(",");
        // Exactly two comma-separated parts, certificate first and key second, each decrypting
        // back to the text written in setup.
        assertEquals(2, parts.length);
        CryptoAPI crypto = ApiFactoryProvider.getCryptoAPI();
        assertEquals("-----CERT test-----", crypto.decrypt(parts[0], 8));
        assertEquals("-----KEY test-----", crypto.decrypt(parts[1], 8));
    }

    @Test
    public void refusesPathsLeavingTheCertificateFolder() throws Exception {
        // From customer CUSTOMER + "1", the office "../CUSTOMER/OFFICE" would resolve to the real
        // office folder. A 404 with an empty body shows that neither file is served through it.
        TestServer.Response res = get(CUSTOMER + "1", "../" + CUSTOMER + "/" + OFFICE);
        assertEquals(HttpServletResponse.SC_NOT_FOUND, res.status);
        assertEquals("", res.body.toString());
    }
}
