/*
 * Exercises software packages through the logged-in admin console, using one session opened before
 * the tests. Packages are added through add(), which primes the session form and then posts it;
 * the tests then read the result back from the database by name through TestServer. The tests
 * cover editing, deleting and the name check, a publish search that must leave out template
 * packages, and publishing to a custom group's portal collection, taking a package out and
 * deleting the group.
 */
package com.adventnet.sym.webclient.swpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * Software packages through the console (struts-config's /inventoryMSI with its session form, the
 * package list view): packages for Windows, Mac and Linux are added, listed, edited and deleted; a
 * taken name is reported. Packages are published to a custom group's self-service portal
 * (/swPublishPackage), one is taken out, then the group.
 */
public class SoftwarePackagesTest {

    /**
     * Set once in login() and reused by every test, so the form state that populateBean leaves in
     * the session carries over into the post that follows.
     */
    private static ConsoleClient console;

    /**
     * Loads the add form into the session first, then posts the package as the indexed
     * SWPACKAGE[1] fields with the given OS_PLATFORM and install command. The command must already
     * be URL-encoded, because it is concatenated into the form body.
     */
    private static Long add(String name, int platform, String command) throws Exception {
        console.get("/inventoryMSI.do?actionToCall=populateBean");
        String p = "SWPACKAGE[1].";
        console.post("/inventoryMSI.do", "actionToCall=addInventory&PACKAGE_TYPE=2&" + p + "PACKAGE_NAME=" + name + "&" + p + "PACKAGE_VERSION=1.0&"
                + p + "OS_PLATFORM=" + platform + "&" + p + "PACKAGE_LICENSE_TYPE=2&" + p + "ARCHITECTURE=0&" + p + "TIME_OUT=1&"
                + p + "INSTALL_CMD=" + command + "&" + p + "INSTALL_MUL_EXIT_CODES=0");
        // The package is found again by its name, so callers pass unique names. The result is null
        // when no row was stored.
        return (Long) TestServer.value("SELECT \"PACKAGE_ID\" FROM \"SWPackage\" WHERE \"PACKAGE_NAME\" = ?", name);
    }

    @BeforeClass
    public static void login() throws Exception {
        console = ConsoleClient.loggedInAdmin();
    }

    @Test
    public void packagesAreAddedListedEditedAndDeleted() throws Exception {
        // The nanoTime suffix keeps this run's names apart from packages that earlier runs left
        // behind.
        String name = "pkg" + System.nanoTime();
        // The commands are percent-encoded form values; for example, "setup.exe%20%2FS" reaches
        // the server as "setup.exe /S".
        Long win = add(name + "win", 1, "setup.exe%20%2FS");
        Long mac = add(name + "mac", 2, "installer%20-pkg%20a.pkg");
        Long linux = add(name + "linux", 3, "apt-get%20install%20-y%20a");
        // A distinct count of 3 over the three ids shows that each package kept its own platform:
        // 1, 2 and 3.
        assertEquals(3L, TestServer.value("SELECT COUNT(DISTINCT \"OS_PLATFORM\") FROM \"SWPackage\" WHERE \"PACKAGE_ID\" IN (?, ?, ?)", win, mac, linux));
        String list = console.get("/SWPackageViewController.do").body();
        assertTrue(list.contains(name + "win") && list.contains(name + "mac") && list.contains(name + "linux"));
        // A name that is already taken is answered with the body "1".
        assertEquals("1", console.get("/inventoryMSI.do?actionToCall=chkPackageName&PACKAGE_NAME=" + name + "win").body().trim());

        // The form has to be loaded with the existing PACKAGE_ID before modifyInventory, so that
        // the post updates that package.
        console.get("/inventoryMSI.do?actionToCall=populateBean&PACKAGE_ID=" + win);
        console.post("/inventoryMSI.do", "actionToCall=modifyInventory&PACKAGE_ID=" + win + "&PACKAGE_TYPE=2&SWPACKAGE[1].PACKAGE_NAME=" + name
                + "win&SWPACKAGE[1].PACKAGE_VERSION=2.0&SWPACKAGE[1].OS_PLATFORM=1&SWPACKAGE[1].ARCHITECTURE=0&SWPACKAGE[1].TIME_OUT=1"
                + "&SWPACKAGE[1].INSTALL_CMD=setup.exe");
        // Only the version changed, from 1.0 to 2.0, so reading it back shows the modify was
        // applied to the same row.
        assertEquals("2.0", TestServer.value("SELECT \"PACKAGE_VERSION\" FROM \"SWPackage\" WHERE \"PACKAGE_ID\" = ?", win));

        // Two packages go in one comma-separated request, with no package kept, and the third is
        // deleted on its own.
        console.get("/inventoryMSI.do?actionToCall=deleteMulPackages&packageIdsToDelete=" + mac + "," + linux + "&pkgIdToRetain=");
        console.get("/inventoryMSI.do?actionToCall=deleteInventory&PACKAGE_ID=" + win);
        // The LIKE pattern name% matches all three names. A null answer means none of them is
        // left.
        assertNull(TestServer.value("SELECT \"PACKAGE_ID\" FROM \"SWPackage\" WHERE \"PACKAGE_NAME\" LIKE ?", name + "%"));
    }

    @Test
    public void aSearchForPackagesToPublishListsThisCustomersPackagesOfThatNameOnly() throws Exception {
        String name = "Srch" + System.nanoTime();
        String other = "Tpl" + System.nanoTime();
        // Only this package is owned by the console's customer. The two template rows added below
        // must not show up in the search.
        Long own = add(name, 1, "a.exe");
        // Template packages are made for all customers: one by this customer's admin under another
        // name, one under the searched name by a user of no customer.
        TestServer.update("INSERT INTO \"SWPackage\" (\"PACKAGE_NAME\", \"PACKAGE_TYPE\", \"IS_CREATED_FROM_TEMPLATE\", \"IS_FOR_ALL_CUSTOMERS\")"
                + " VALUES (?, 2, true, true), (?, 2, true, true)", other, name + "Tpl");
        // The CASE maps the package named by `other` to user 1 and the name+"Tpl" package to user
        // 990061.
        TestServer.update("INSERT INTO \"SWPackageToDCUserRel\" (\"PACKAGE_ID\", \"DC_USER_ID\") SELECT \"PACKAGE_ID\","
                + " CASE WHEN \"PACKAGE_NAME\" = ? THEN 1 ELSE 990061 END FROM \"SWPackage\" WHERE \"PACKAGE_NAME\" IN (?, ?)", other, other, name + "Tpl");
        // The finally block removes the template rows and the package even when the assertion
        // fails, so later runs do not find them.
        try {
            String found = console.get("/swPublishPackage.do?actionToCall=getSearchedPackages&searchValue=" + name + "&publishType=1&licfilterValue=0").body();
            // The body is passed as the failure message. The trailing comma after the id stops a
            // match on a longer id that starts with the same digits; for example, id 12 must not
            // match "packageId":123.
            assertTrue(found, found.contains("\"packageId\":" + own + ",") && !found.contains(other) && !found.contains(name + "Tpl"));
        } finally {
            TestServer.update("DELETE FROM \"SWPackage\" WHERE \"PACKAGE_NAME\" IN (?, ?)", other, name + "Tpl");
            console.get("/inventoryMSI.do?actionToCall=deleteInventory&PACKAGE_ID=" + own);
        }
    }

    /**
     * Joins publish configs to their collection through CfgDataToCollection and returns the
     * publish package ids of collection "WP_"+group, sorted and comma-joined. For example, ids 7
     * and 5 give "5,7". The result is null when the collection holds none.
     */
    private static Object packages(String group) throws Exception {
        return TestServer.value("SELECT string_agg(p.\"PUBLISH_PACKAGE_ID\"::text, ',' ORDER BY p.\"PUBLISH_PACKAGE_ID\") FROM \"SWPublishPkgConfig\" p"
                + " JOIN \"CfgDataToCollection\" c ON c.\"CONFIG_DATA_ID\" = p.\"CONFIG_DATA_ID\" JOIN \"Collection\" l ON l.\"COLLECTION_ID\" = c.\"COLLECTION_ID\""
                + " WHERE l.\"COLLECTION_NAME\" = ?", "WP_" + group);
    }

    @Test
    public void packagesArePublishedToAGroupAndTakenOut() throws Exception {
        String group = "Portal" + System.nanoTime();
        // The fixed id 990050 is upserted so that reruns reuse the row, while ON CONFLICT replaces
        // its name with this run's group name.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\","
                + " \"DB_ADDED_TIME\", \"DB_UPDATED_TIME\") VALUES (990050, ?, 'WORKGROUP', 101, 1, 0, 0) ON CONFLICT (\"RESOURCE_ID\") DO UPDATE SET \"NAME\" = EXCLUDED.\"NAME\"", group);
        TestServer.update("INSERT INTO \"CustomGroup\" VALUES (990050, '', 1, 1, true) ON CONFLICT DO NOTHING");
        Long first = add(group + "a", 1, "a.exe");
        Long second = add(group + "b", 1, "b.exe");
        // The check answers "0;990050" for the group name, with the resource id after the
        // semicolon.
        assertEquals("0;990050", console.get("/swPublishPackage.do?actionToCall=isSelectedCGValid&PublishType=1&CUSTOMGROUP_NAME=" + group).body());

        // The portal's package list repeats its first package when it holds several.
        String one = "{\"pacakgeId\":" + first + ",\"isApprovalRequired\":0}";
        // The first package is listed twice, as the portal sends it. The key is spelled
        // "pacakgeId" in this JSON.
        String json = "{\"packagesDetails\":[" + one + "," + one + ",{\"pacakgeId\":" + second + ",\"isApprovalRequired\":1}]}";
        console.post("/swPublishPackage.do", "actionToCall=publishPackagetoGroup&publishType=1&resourceID=990050&GROUPNAME=" + group
                + "&selectedPkgIds=" + java.net.URLEncoder.encode(json, "UTF-8"));
        // Each package must be published once, even though the first one was sent twice.
        assertEquals(first + "," + second, packages(group));
        // The collection id is needed by the disassociate and delete calls below.
        Long collection = (Long) TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", "WP_" + group);

        console.get("/swPublishPackage.do?actionToCall=disassociatePkgFromSelectedGroups&packageID=" + second + "&collectionIDs=" + collection);
        assertEquals(String.valueOf(first), packages(group));
        // After one of the two packages is taken out, the collection's stored count is 1.
        assertEquals(1, TestServer.value("SELECT \"PACKAGE_COUNT\" FROM \"SWPackageCollection\" WHERE \"COLLECTION_ID\" = ?", collection));

        // Deleting the published group must remove both the collection and its package count row.
        console.get("/swPublishPackage.do?actionToCall=deletePublishedGroup&resourceId=990050&groupName=" + group + "&collectionId=" + collection);
        assertNull(TestServer.value("SELECT 1 FROM \"Collection\" WHERE \"COLLECTION_ID\" = ?", collection));
        assertNull(TestServer.value("SELECT 1 FROM \"SWPackageCollection\" WHERE \"COLLECTION_ID\" = ?", collection));
    }
}
