/*
 * Drives the console's configuration form over HTTP to add three permission items (two paths and
 * one registry key), save them as a draft, then reopen the collection, view each item and save it
 * again. Every item goes through addToList before persistSingleConfig creates the collection. The
 * later queries and the modify calls use that collection's id. The modify calls come after
 * modifyCollection for the saved id, and the database is checked after each save.
 */
package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A permission configuration of a path permission of each object type and a registry one opens for
 * modify, shows each item for editing and saves again with its three permissions.
 */
public class PermissionMgmtModifyTest {

    /**
     * Links each permission row to its collection through the configuration-data link. It then
     * joins every row's path, or its registry key where the path is null, with commas in
     * PERMISSION_CONFIG_ID order, so one string shows both the items and their order.
     */
    private static final String PERMISSIONS = "SELECT string_agg(COALESCE(p.\"OBJECT_PATH\", p.\"REGISTRY_KEY\"), ',' ORDER BY p.\"PERMISSION_CONFIG_ID\")"
            + " FROM \"PermissionConfig\" p JOIN \"CfgDataToCollection\" c ON c.\"CONFIG_DATA_ID\" = p.\"CONFIG_DATA_ID\" WHERE c.\"COLLECTION_ID\" = ?";

    @Test
    public void aPermissionConfigurationOpensAndSaves() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // nanoTime makes the label unique, so the lookup by name below finds only this run's
        // collection.
        String name = "PmMod" + System.nanoTime();
        console.get("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=PERMISSION_MGMT");
        for (String item : new String[] {"1@PATH=C:%5CData@INHERITANCE=1", "2@PATH=C:%5Ca.txt@INHERITANCE=2", "3@HIVE=1@KEY=Software%5CX@INHERITANCE_REG=1"}) {
            // Each @ becomes &PERMISSION_MGMT[0]., turning the compact item into form fields. The
            // first item ends as
            // OBJECT_TYPE=1&PERMISSION_MGMT[0].PATH=C:%5CData&PERMISSION_MGMT[0].INHERITANCE=1,
            // where %5C is an encoded backslash.
            console.post("/configAction.do", ("actionToCall=addToList&formName=PERMISSION_MGMT@ACTION=1@PRINCIPAL=Users@READ_ALLOW=true@OBJECT_TYPE=" + item)
                    .replace("@", "&PERMISSION_MGMT[0]."));
        }
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Draft&LABEL=" + name + "&" + FileBackupSaveAsTemplateTest.PAGE);
        Object collection = TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", name);
        assertEquals("C:\\Data,C:\\a.txt,Software\\X", TestServer.value(PERMISSIONS, collection));

        console.get("/configAction.do?actionToCall=modifyCollection&collectionID=" + collection);
        for (int row = 1; row <= 3; row++) {
            // Rows are addressed from 1 to 3 here, and each answer must carry the item's form bean
            // with the ACTION=1 posted for it.
            String item = console.post("/configAction.do", "actionToCall=modifyFromList&formName=PERMISSION_MGMT&changeRow=" + row).body();
            assertTrue(item, item.contains("<FormBean ACTION=\"1\""));
        }
        assertEquals(302, console.post("/configAction.do", "actionToCall=persistModifiedSingleConfig&state=Draft&LABEL=" + name + "&"
                + FileBackupSaveAsTemplateTest.PAGE).statusCode());
        assertEquals("C:\\Data,C:\\a.txt,Software\\X", TestServer.value(PERMISSIONS, collection));
        // Reuses the same query with the inheritance column, cast to text, in place of the path.
        // So 1,2,1 is the two paths' INHERITANCE values and the registry item's INHERITANCE_REG
        // value, in the same row order.
        assertEquals("1,2,1", TestServer.value(PERMISSIONS.replace("COALESCE(p.\"OBJECT_PATH\", p.\"REGISTRY_KEY\")", "p.\"PERMISSION_INHERTANCE\"::text"), collection));
    }
}
