/*
 * Holds form fields and two helpers that FileBackupModifyTest also uses. backup deploys a
 * FILE_BACKUP configuration of two pairs, each with its own credential made through settings.do.
 * pairs renders a collection's pairs as one string that can be compared. The test deploys through
 * backup, saves the collection as a template, and compares the pairs string of the source with
 * that of the template found by name.
 */
package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A file backup configuration of two pairs, each with its credential, saved as a template: the
 * template holds the same pairs and credentials.
 */
public class FileBackupSaveAsTemplateTest {

    /**
     * These fields are package-visible so other tests here post the same page; targetData aims the
     * configuration at computer 927 of FBTEST.
     */
    static final String PAGE = "IsTargetBasedConfig=false&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0"
            + "&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1"
            + "&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1&CLONE_TYPE=--&DESCRIPTION=d&targetData="
            + ConsoleClient.urlEncode("{\"allTargets\":[{\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":{\"isExclude\":false,"
            + "\"isMainTarget\":false,\"targetType\":8},\"rowValues\":[{\"idValue\":\"927\",\"targetDisplayText\":\"FBPC\",\"domain\":\"FBTEST\"}]}}]}]}");

    /** Deploys a backup of C:\Docs and C:\Mail, each with its own new credential, to computer 927; answers its collection. */
    static Object backup(ConsoleClient console, String name) throws Exception {
        // ON CONFLICT DO NOTHING lets each call seed computer 927 again without failing when it
        // already exists.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (927, 'FBPC', 'FBTEST', 1, 1) ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (927, 61) ON CONFLICT DO NOTHING");
        // initSingleConfig starts a fresh FILE_BACKUP list in the session before the two addToList
        // posts.
        console.get("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=FILE_BACKUP");
        for (String folder : new String[] {"Docs", "Mail"}) {
            // Each folder gets a credential named after the configuration and the folder, so the
            // pairs string can tell them apart. Its id is read from the credentialID of the JSON
            // answer.
            String credential = new JSONObject(console.post("/settings.do", "actionToCall=validateAndAddCredential&action=add&CredentialData="
                    + ConsoleClient.urlEncode("{\"CREDENTIALNAME\":\"" + name + folder + "\",\"USERNAME\":\"u\",\"PASSWORD\":\"Pw1\","
                    + "\"CREDENTIALTYPE\":\"WG\",\"DOMAINNAME\":\"WG\"}")).body()).getString("credentialID");
            // Each '@' becomes '&FILE_BACKUP[0].', turning every field into a parameter of the
            // list entry; %5C is an encoded backslash.
            console.post("/configAction.do", ("actionToCall=addToList&formName=FILE_BACKUP@CONFIG_DATA_ITEM_ID=-1@PAIR_ID=-1@DESTINATION=%5C%5Cfs%5Cbk"
                    + "@MAX_SIZE=@MAX_SIZE_UNIT=1@EXCLUDE_FILES=@CREDENTIAL_ID=" + credential + "@SOURCE=C:%5C" + folder).replace("@", "&FILE_BACKUP[0]."));
        }
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Deploy&LABEL=" + name + "&" + PAGE);
        return TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", name);
    }

    /** The collection's pairs as source=credential name, in their order. */
    static Object pairs(Object collection) throws Exception {
        // The left joins keep an item whose pair or credential row is absent, and COALESCE writes
        // it as 'source=', so a lost credential changes the string instead of dropping the item.
        // ORDER BY EXECUTION_ORDER fixes the order. For backup's configuration this gives
        // C:\Docs=<name>Docs,C:\Mail=<name>Mail.
        return TestServer.value("SELECT string_agg(p.\"SRCFOLDER\" || '=' || COALESCE(r.\"CREDENTIAL_NAME\", ''), ',' ORDER BY i.\"EXECUTION_ORDER\")"
                + " FROM \"CfgDataToCollection\" c JOIN \"ConfigDataItem\" i ON i.\"CONFIG_DATA_ID\" = c.\"CONFIG_DATA_ID\" JOIN \"FileBackupConfig\" b"
                + " ON b.\"CONFIG_DATA_ITEM_ID\" = i.\"CONFIG_DATA_ITEM_ID\" LEFT JOIN \"FileSyncPairs\" p ON p.\"PAIR_ID\" = b.\"PAIR_ID\""
                + " LEFT JOIN \"FilePairsCredMapping\" m ON m.\"PAIR_ID\" = b.\"PAIR_ID\" LEFT JOIN \"Credential\" r ON r.\"CREDENTIAL_ID\" = m.\"CREDENTIAL_ID\""
                + " WHERE c.\"COLLECTION_ID\" = ?", collection);
    }

    @Test
    public void aTemplateKeepsTheBackupsPairsAndCredentials() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String name = "FbTmpl" + System.nanoTime();
        Object source = backup(console, name);
        assertEquals("C:\\Docs=" + name + "Docs,C:\\Mail=" + name + "Mail", pairs(source));

        console.get("/configAction.do?actionToCall=saveAsTemplate&collectionID=" + source + "&IS_USERDEF_TEMPLATE=true&publishaction=1");
        // The template is looked up by the configuration name followed by _Template, and its
        // collection id is what pairs needs.
        Object template = TestServer.value("SELECT c.\"COLLECTION_ID\" FROM \"DCTemplate\" t JOIN \"CollectionTemplate\" c"
                + " ON c.\"TEMPLATE_ID\" = t.\"TEMPLATE_ID\" WHERE t.\"TEMPLATE_NAME\" LIKE ?", name + "_Template%");
        // The template must give exactly the source's string, so pairs, credential names and order
        // all match.
        assertEquals(pairs(source), pairs(template));
    }
}
