/*
 * Checks that a licence file the test writes, claiming an enterprise edition with computer and
 * mobile counts and failover, leaves the server on the free edition. The test puts that file and a
 * copy of the real server.properties pointing at it in a temporary folder, reinitialises
 * persistence from that folder, rebuilds the licence handler and asserts the free answers. The
 * finally block points persistence back at the real conf folder and rebuilds the handler again, so
 * later tests see the normal licence. TestServer.start must run first, because the test reads
 * server.home.
 */
package com.me.devicemanagement.framework.server.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.persistence.PersistenceInitializer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestServer;

/**
 * The licence check stays in force: without a licence signed by the product's key the server is
 * the free edition with no module and no counts, whatever a licence file written here claims.
 */
public class LicenseProviderTest {

    @BeforeClass
    public static void start() throws Exception {
        // Sets server.home, which the test needs to find conf and to express the licence path
        // relative to it.
        TestServer.start();
    }

    @Test
    public void forgedLicenceLeavesTheServerUnlicensed() throws Exception {
        Path dir = Files.createTempDirectory("licence-test");
        // The real conf folder: its settings are copied here, and the finally block restores
        // persistence to it.
        String conf = System.getProperty("server.home") + File.separator + "conf";
        try {
            Path licence = dir.resolve("license.xml");
            // The file's signature line is not made with the product's key, so every claim above
            // it must be ignored.
            Files.write(licence, ("LicenseType=R\nProductType=Enterprise\nExpiryDate=2099-01-01\n"
                    + "Computers.NumberOfComputers=1000\nMobileDevices.NumberOfMobileDevices=50\nFailoverService.Enabled=true\n"
                    + "Signature=AAAA\n").getBytes(StandardCharsets.UTF_8));
            // Copies the real settings and appends license.file as a path relative to server.home;
            // with server.home /srv/app and the licence at /srv/tmp/x/license.xml the line reads
            // license.file=../tmp/x/license.xml.
            String settings = new String(Files.readAllBytes(new File(conf, "server.properties").toPath()), StandardCharsets.UTF_8)
                    + "\nlicense.file=" + new File(System.getProperty("server.home")).toPath().relativize(licence) + "\n";
            Files.write(dir.resolve("server.properties"), settings.getBytes(StandardCharsets.UTF_8));
            // From here on, persistence reads its settings from the temporary folder.
            PersistenceInitializer.initialize(dir.toString());

            // The handler is rebuilt after the reinitialisation so that it reads the new
            // license.file.
            LicenseProvider lp = LicenseProvider.reGenerateLicenseHandler();
            assertEquals("F", lp.getLicenseType());
            assertEquals("Free", lp.getProductType());
            assertNull(lp.getModuleProperties("Computers"));
            assertTrue(lp.getmoduleProMap().isEmpty());
            assertEquals("0", lp.getNoOfComutersManaged());
            assertEquals("0", lp.getNoOfMobileDevicesManaged());
            assertEquals(0L, lp.getEvaluationDays());
            assertFalse(lp.isFosEnabled());
            // With no computers allowed, one computer already exceeds the limit and zero machines
            // already reach it.
            assertTrue(lp.isComputerLicenseLimitExceed(1));
            assertTrue(lp.isTotalMachineLicenseReached(0));
            // A GET request (null body) whose attributes are kept, so the isLicensed attribute
            // that checkLicense sets can be read back.
            HttpServletRequest request = TestServer.request(new HashMap<>(), null);
            lp.checkLicense(request);
            assertEquals(Boolean.FALSE, request.getAttribute("isLicensed"));
        } finally {
            // Restoring in finally keeps a failed assertion from leaving later tests on the
            // temporary settings.
            PersistenceInitializer.initialize(conf);
            LicenseProvider.reGenerateLicenseHandler();
            try (Stream<Path> walk = Files.walk(dir)) {
                // Reverse order visits the files before their folder, so the folder is empty when
                // it is deleted.
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }
}
