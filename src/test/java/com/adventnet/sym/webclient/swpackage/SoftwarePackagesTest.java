package com.adventnet.sym.webclient.swpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Test;

import testsupport.TestServer;

/**
 * Software packages through the console (struts-config's /inventoryMSI with its session form, the
 * package list view): packages for Windows, Mac and Linux are added, listed, edited and deleted; a
 * taken name is reported.
 */
public class SoftwarePackagesTest {

    private static HttpClient client;
    private static String web;

    private static String send(String path, String body) throws Exception {
        HttpRequest.Builder r = HttpRequest.newBuilder(URI.create(web + path));
        if (body != null) {
            r.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body));
        }
        return client.send(r.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private static Long add(String name, int platform, String command) throws Exception {
        send("/inventoryMSI.do?actionToCall=populateBean", null);
        String p = "SWPACKAGE[1].";
        send("/inventoryMSI.do", "actionToCall=addInventory&PACKAGE_TYPE=2&" + p + "PACKAGE_NAME=" + name + "&" + p + "PACKAGE_VERSION=1.0&"
                + p + "OS_PLATFORM=" + platform + "&" + p + "PACKAGE_LICENSE_TYPE=2&" + p + "ARCHITECTURE=0&" + p + "TIME_OUT=1&"
                + p + "INSTALL_CMD=" + command + "&" + p + "INSTALL_MUL_EXIT_CODES=0");
        return (Long) TestServer.value("SELECT \"PACKAGE_ID\" FROM \"SWPackage\" WHERE \"PACKAGE_NAME\" = ?", name);
    }

    @Test
    public void packagesAreAddedListedEditedAndDeleted() throws Exception {
        web = TestServer.startWeb();
        client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        send("/j_security_check", "j_username=admin&j_password=admin");
        String name = "pkg" + System.nanoTime();
        Long win = add(name + "win", 1, "setup.exe%20%2FS");
        Long mac = add(name + "mac", 2, "installer%20-pkg%20a.pkg");
        Long linux = add(name + "linux", 3, "apt-get%20install%20-y%20a");
        assertEquals(3L, TestServer.value("SELECT COUNT(DISTINCT \"OS_PLATFORM\") FROM \"SWPackage\" WHERE \"PACKAGE_ID\" IN (?, ?, ?)", win, mac, linux));
        String list = send("/SWPackageViewController.do", null);
        assertTrue(list.contains(name + "win") && list.contains(name + "mac") && list.contains(name + "linux"));
        assertEquals("1", send("/inventoryMSI.do?actionToCall=chkPackageName&PACKAGE_NAME=" + name + "win", null).trim());

        send("/inventoryMSI.do?actionToCall=populateBean&PACKAGE_ID=" + win, null);
        send("/inventoryMSI.do", "actionToCall=modifyInventory&PACKAGE_ID=" + win + "&PACKAGE_TYPE=2&SWPACKAGE[1].PACKAGE_NAME=" + name
                + "win&SWPACKAGE[1].PACKAGE_VERSION=2.0&SWPACKAGE[1].OS_PLATFORM=1&SWPACKAGE[1].ARCHITECTURE=0&SWPACKAGE[1].TIME_OUT=1"
                + "&SWPACKAGE[1].INSTALL_CMD=setup.exe");
        assertEquals("2.0", TestServer.value("SELECT \"PACKAGE_VERSION\" FROM \"SWPackage\" WHERE \"PACKAGE_ID\" = ?", win));

        send("/inventoryMSI.do?actionToCall=deleteMulPackages&packageIdsToDelete=" + mac + "," + linux + "&pkgIdToRetain=", null);
        send("/inventoryMSI.do?actionToCall=deleteInventory&PACKAGE_ID=" + win, null);
        assertNull(TestServer.value("SELECT \"PACKAGE_ID\" FROM \"SWPackage\" WHERE \"PACKAGE_NAME\" LIKE ?", name + "%"));
    }
}
