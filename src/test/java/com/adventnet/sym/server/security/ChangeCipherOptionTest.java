/*
 * Copies the server's web settings file to a temporary file and runs the tool's main on the copy,
 * first with option 2 and then with option 1. After each run it reloads the copy as properties and
 * reads the cipher option. Working on a copy leaves the install's own file unchanged.
 */
package com.adventnet.sym.server.security;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.junit.Test;

import testsupport.TestServer;

/**
 * The cipher tool (ChangeCipherOptionInWebSettingsConf <file> <1|2>) run on the install's web
 * server settings: it sets their cipher option to the Windows XP ciphers and back.
 */
public class ChangeCipherOptionTest {

    /**
     * Returns null when the file has no webserver.cipheroption key.
     */
    private static String option(File file) throws Exception {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        return props.getProperty("webserver.cipheroption");
    }

    @Test
    public void theInstallsSettingsTakeTheChosenCiphers() throws Exception {
        TestServer.start();
        File copy = File.createTempFile("websettings", ".conf");
        try {
            // createTempFile already made the file, so REPLACE_EXISTING is needed or Files.copy
            // throws; the source path resolves under the server.home property, read after
            // TestServer.start.
            Files.copy(new File(System.getProperty("server.home"), "conf/websettings.conf").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            ChangeCipherOptionInWebSettingsConf.main(new String[] {copy.getPath(), "2"});
            assertEquals("webserver.winxpcipher", option(copy));
            ChangeCipherOptionInWebSettingsConf.main(new String[] {copy.getPath(), "1"});
            // Running option 1 after option 2 shows the tool rewrites an existing value instead of
            // only setting it once.
            assertEquals("webserver.commoncipher", option(copy));
        } finally {
            copy.delete();
        }
    }
}
