package com.adventnet.sym.webclient.swpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestServer;

/**
 * Software packages through the console (struts-config's /inventoryMSI with its session form, the
 * package list view): packages for Windows, Mac and Linux are added, listed, edited and deleted; a
 * taken name is reported. Packages are published to a custom group's self-service portal
 * (/swPublishPackage), one is taken out, then the group.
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

    @BeforeClass
    public static void login() throws Exception {
        web = TestServer.startWeb();
        client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        send("/j_security_check", "j_username=admin&j_password=admin");
    }

    @Test
    public void packagesAreAddedListedEditedAndDeleted() throws Exception {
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

    private static Object packages(String group) throws Exception {
        return TestServer.value("SELECT string_agg(p.\"PUBLISH_PACKAGE_ID\"::text, ',' ORDER BY p.\"PUBLISH_PACKAGE_ID\") FROM \"SWPublishPkgConfig\" p"
                + " JOIN \"CfgDataToCollection\" c ON c.\"CONFIG_DATA_ID\" = p.\"CONFIG_DATA_ID\" JOIN \"Collection\" l ON l.\"COLLECTION_ID\" = c.\"COLLECTION_ID\""
                + " WHERE l.\"COLLECTION_NAME\" = ?", "WP_" + group);
    }

    @Test
    public void packagesArePublishedToAGroupAndTakenOut() throws Exception {
        String group = "Portal" + System.nanoTime();
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\","
                + " \"DB_ADDED_TIME\", \"DB_UPDATED_TIME\") VALUES (990050, ?, 'WORKGROUP', 101, 1, 0, 0) ON CONFLICT (\"RESOURCE_ID\") DO UPDATE SET \"NAME\" = EXCLUDED.\"NAME\"", group);
        TestServer.update("INSERT INTO \"CustomGroup\" VALUES (990050, '', 1, 1, true) ON CONFLICT DO NOTHING");
        Long first = add(group + "a", 1, "a.exe");
        Long second = add(group + "b", 1, "b.exe");
        assertEquals("0;990050", send("/swPublishPackage.do?actionToCall=isSelectedCGValid&PublishType=1&CUSTOMGROUP_NAME=" + group, null));

        // The portal's package list repeats its first package when it holds several.
        String one = "{\"pacakgeId\":" + first + ",\"isApprovalRequired\":0}";
        String json = "{\"packagesDetails\":[" + one + "," + one + ",{\"pacakgeId\":" + second + ",\"isApprovalRequired\":1}]}";
        send("/swPublishPackage.do", "actionToCall=publishPackagetoGroup&publishType=1&resourceID=990050&GROUPNAME=" + group
                + "&selectedPkgIds=" + java.net.URLEncoder.encode(json, "UTF-8"));
        assertEquals(first + "," + second, packages(group));
        Long collection = (Long) TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", "WP_" + group);

        send("/swPublishPackage.do?actionToCall=disassociatePkgFromSelectedGroups&packageID=" + second + "&collectionIDs=" + collection, null);
        assertEquals(String.valueOf(first), packages(group));
        assertEquals(1, TestServer.value("SELECT \"PACKAGE_COUNT\" FROM \"SWPackageCollection\" WHERE \"COLLECTION_ID\" = ?", collection));

        send("/swPublishPackage.do?actionToCall=deletePublishedGroup&resourceId=990050&groupName=" + group + "&collectionId=" + collection, null);
        assertNull(TestServer.value("SELECT 1 FROM \"Collection\" WHERE \"COLLECTION_ID\" = ?", collection));
        assertNull(TestServer.value("SELECT 1 FROM \"SWPackageCollection\" WHERE \"COLLECTION_ID\" = ?", collection));
    }
}
