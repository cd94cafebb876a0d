/*
 * Builds a FILE_FOLDER configuration of two copies for computer 923 through the console's form
 * actions, deploys it, saves it as a template and then deletes the template. Item rows are counted
 * before and after the deletion. items collects a collection's item ids, and ROWS counts their
 * rows across DCFileFolderConfig, DCFileFolderConfigExtn and DCFFConfigSrcDetails, so the same
 * count can be taken for the template and for the source. After the deletion the template's count
 * drops to zero while the source keeps six, showing the delete reaches only the template's own
 * items.
 */
package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A template made from a file and folder configuration of two copies, deleted from the templates
 * list, goes with its items' own rows (the copy, its options and its source).
 */
public class DeletedTemplateItemRowsTest {

    /**
     * These are the form fields every persist post here shares; the label and target data are
     * appended per call.
     */
    private static final String PAGE = "IsTargetBasedConfig=false&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0"
            + "&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1"
            + "&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1&CLONE_TYPE=--&DESCRIPTION=d";
    /** The file and folder rows of the items (comma-separated ids). */
    private static final String ROWS = "SELECT COUNT(*) FROM (SELECT \"CONFIG_DATA_ITEM_ID\" FROM \"DCFileFolderConfig\" UNION ALL SELECT \"CONFIG_DATA_ITEM_ID\""
            + " FROM \"DCFileFolderConfigExtn\" UNION ALL SELECT \"CONFIG_DATA_ITEM_ID\" FROM \"DCFFConfigSrcDetails\") r"
            + " WHERE \"CONFIG_DATA_ITEM_ID\" = ANY(string_to_array(?, ',')::bigint[])";

    /** The ids of the collection's items, comma-separated. */
    private static Object items(Object collection) throws Exception {
        // string_agg joins the ids as text with commas, the form ROWS splits again with
        // string_to_array and casts to bigint[]. A collection without items gives SQL null.
        return TestServer.value("SELECT string_agg(i.\"CONFIG_DATA_ITEM_ID\"::text, ',') FROM \"ConfigDataItem\" i JOIN \"CfgDataToCollection\" c"
                + " ON c.\"CONFIG_DATA_ID\" = i.\"CONFIG_DATA_ID\" WHERE c.\"COLLECTION_ID\" = ?", collection);
    }

    @Test
    public void aDeletedTemplateGoesWithItsItemsRows() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // ON CONFLICT DO NOTHING lets the test run again against a database that already holds
        // computer 923 and its ManagedComputer row.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (923, 'FFPC1', 'FFTEST', 1, 1) ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (923, 61) ON CONFLICT DO NOTHING");
        // The nanoTime label keeps the name unique, so the Collection lookup by name finds only
        // this run's configuration.
        String name = "FfTmpl" + System.nanoTime();
        String f = "&FILE_FOLDER[0].";
        // initSingleConfig comes first so the two addToList posts fill a fresh FILE_FOLDER list in
        // the console session.
        console.get("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=FILE_FOLDER");
        // Each pass adds one copy item; the two differ only in the source file name.
        for (String file : new String[] {"a.txt", "b.txt"}) {
            console.post("/configAction.do", "actionToCall=addToList&formName=FILE_FOLDER" + f + "CONFIG_DATA_ITEM_ID=-1" + f + "USE_CREDENTIALS=0"
                    + f + "CREATE_DIR=true" + f + "SOURCE_TYPE=1" + f + "TIME_OPTION=0" + f + "CREATE_OPTION_TYPE=0" + f + "ACCESS_OPTION_TYPE=0"
                    + f + "ACTION=1" + f + "ACTION_EXTN=2" + f + "DEST_FOLDER=C:%5CData" + f + "SRC_FILE=%5C%5Cfs%5Cshare%5C" + file);
        }
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Deploy&LABEL=" + name + "&" + PAGE + "&targetData="
                + ConsoleClient.urlEncode("{\"allTargets\":[{\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":{\"isExclude\":false,"
                + "\"isMainTarget\":false,\"targetType\":8},\"rowValues\":[{\"idValue\":\"923\",\"targetDisplayText\":\"FFPC1\"}]}}]}]}"));
        // The template is made from the deployed collection, which the test later checks is left
        // with its rows.
        Object source = TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", name);
        console.get("/configAction.do?actionToCall=saveAsTemplate&collectionID=" + source + "&IS_USERDEF_TEMPLATE=true&publishaction=1");
        // The template is found by the saved name followed by _Template; get(0) takes the first
        // matching row, giving the template id and its collection id.
        Object[] template = TestServer.query("SELECT t.\"TEMPLATE_ID\", c.\"COLLECTION_ID\" FROM \"DCTemplate\" t JOIN \"CollectionTemplate\" c"
                + " ON c.\"TEMPLATE_ID\" = t.\"TEMPLATE_ID\" WHERE t.\"TEMPLATE_NAME\" LIKE ?", name + "_Template%").get(0);
        Object items = items(template[1]);
        // Six is the two items times the three tables, one row in each.
        assertEquals(6L, TestServer.value(ROWS, items));

        console.get("/template.do?actionToCall=deleteTemplate&templateID=" + template[0] + "&collectionID=" + template[1]);
        assertEquals(0L, TestServer.value("SELECT COUNT(*) FROM \"DCTemplate\" WHERE \"TEMPLATE_ID\" = ?", template[0]));
        assertEquals(0L, TestServer.value(ROWS, items));
        // The source configuration keeps all six of its rows.
        assertEquals(6L, TestServer.value(ROWS, items(source)));
    }
}
