/*
 * Builds the properties saveUploadedFiles reads, a collection DataObject with its customer and one
 * certificate configuration, then checks on disk whether the certificate file was moved into
 * client-data/1/collections/97201/97202. The location is handed over relative to the working
 * directory.
 */
package com.adventnet.sym.server.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;

import org.junit.Test;

import testsupport.TestServer;

/** A certificate configuration's saved file (InstallCertificateConfigHandler.saveUploadedFiles) is moved from the upload folder into its collection. */
public class InstallCertificateConfigHandlerTest {

    /** Saves collection 97201 of customer 1 with one certificate to install from the location; answers the file where the collection keeps it. */
    private static File save(String location) throws Exception {
        // Only the collection's customer row is given; customer 1 is the first folder under
        // client-data in the answered path.
        DataObject collection = new WritableDataObject();
        Row customer = new Row("CollnToCustomerRel");
        customer.set("COLLECTION_ID", 97201L);
        customer.set("CUSTOMER_ID", 1L);
        collection.addRow(customer);
        DataObject config = new WritableDataObject();
        Row cert = new Row("InstallCertificateConfig");
        // IC_CONFIG_ID 97202 names the subfolder under the collection's folder.
        cert.set("IC_CONFIG_ID", 97202L);
        // CERTIFICATE_NAME holds the path the file is taken from.
        cert.set("CERTIFICATE_NAME", location);
        cert.set("ACTION", 1);
        config.addRow(cert);
        Properties props = new Properties();
        props.put("collectionId", 97201L);
        props.put("collectionDO", collection);
        props.put("configDOList", Collections.singletonList(config));
        InstallCertificateConfigHandler.getInstance().saveUploadedFiles(props);
        // The file keeps its own name, so ../dc-temp/1/installCertificate-0-97201/user.cer is
        // answered as .../collections/97201/97202/user.cer.
        return new File(System.getProperty("server.home"), "webapps/DesktopCentral/client-data/1/collections/97201/97202/" + new File(location).getName());
    }

    /** Runs in server/bin: the upload folder is ../dc-temp. */
    private static String relative(Path file) {
        // Paths.get("") is the working directory; relativize gives the path from it, so a
        // temporary file outside the tree comes out with leading ../ steps.
        return Paths.get("").toAbsolutePath().relativize(file.toAbsolutePath()).toString();
    }

    @Test
    public void anUploadedCertificateIsMovedIntoItsCollection() throws Exception {
        TestServer.start();
        // The folder name ends in the collection id 97201, under customer 1.
        Path uploaded = Paths.get("../dc-temp/1/installCertificate-0-97201/user.cer");
        Files.createDirectories(uploaded.getParent());
        Files.write(uploaded, new byte[] {1});
        assertTrue(save(relative(uploaded)).isFile());
        // The source is gone, so the file was moved rather than copied.
        assertFalse(Files.exists(uploaded));
    }

    @Test
    public void aCertificateOutsideTheUploadFolderIsLeftWhereItIs() throws Exception {
        TestServer.start();
        Path outside = Files.createTempDirectory("cert").resolve("outside.cer");
        Files.write(outside, new byte[] {1});
        // The answer of save is not checked here; only the source must still exist.
        save(relative(outside));
        assertTrue(Files.exists(outside));
    }
}
