/*
 * Creates two credentials through the console, deploys seven configurations of different kinds to
 * computer 924, trashes them all, ages their trash entries past a 30-day clean-up and runs the
 * daily global task. It then checks that no collection with this run's label prefix is left and
 * that the backup pairs' credential mappings are gone. It also checks that no OWNED table holds a
 * row without its owner row. deploy expands an '@' shorthand into full form field names, and
 * credential answers a new credential's id for the items to reference.
 */
package com.adventnet.sym.server.config;

import static org.junit.Assert.assertEquals;

import com.adventnet.sym.server.admin.task.DCGlobalTask;

import java.util.Arrays;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * Trashed configurations deleted by the trash clean-up of the daily DCGlobalTask go with the rows
 * keyed on their own rows: a file backup's pairs' credentials, a shortcut's properties, a registry
 * key's and value's credentials, local users' and groups' settings, a permission's rights and a
 * system tool's parameters.
 */
public class TrashedConfigurationKindRowsTest {

    /**
     * The same page fields the other trash tests send: no mail, no retry, applied always.
     */
    private static final String PAGE = "IsTargetBasedConfig=false&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0"
            + "&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1"
            + "&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1&CLONE_TYPE=--&DESCRIPTION=d";
    /** Each table with the table and key its rows belong to. */
    private static final String[][] OWNED = {{"FilePairsCredMapping", "FileSyncPairs", "PAIR_ID"},
        {"ShortcutPropsConfig", "ShortcutConfig", "SC_CONFIG_ID"}, {"CustomKeyCredMapping", "RegCustomKeyConfig", "REG_CUSTOM_KEY_ID"},
        {"CustomValueCredMapping", "RegCustomValueConfig", "REG_CUSTOM_VALUE_ID"}, {"LocalUserProps", "LocalUserConfig", "USER_ACCOUNT_CFG_ID"},
        {"LocalUserProfile", "LocalUserConfig", "USER_ACCOUNT_CFG_ID"}, {"LocalUserToGroupRel", "LocalUserConfig", "USER_ACCOUNT_CFG_ID"},
        {"LocalGroupProps", "LocalGroupConfig", "GROUP_CFG_ID"}, {"LocalGroupToMemberRel", "LocalGroupConfig", "GROUP_CFG_ID"},
        {"PermissionConfigExtn", "PermissionConfig", "PERMISSION_CONFIG_ID"}, {"SystemToolConfigParams", "SystemToolConfigData", "SYSTOOL_DATA_ID"}};

    /** Deploys the kind's items ('@' for the item's field prefix) to computer 924; answers its collection. */
    private static Object deploy(ConsoleClient console, String kind, String label, String fields, String... items) throws Exception {
        // Opens the kind's computer form first; the addToList and persistSingleConfig posts act on
        // it.
        console.get("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=" + kind);
        for (String item : items) {
            // Each '@' becomes '&KIND[0].', so '@SC_NAME=Pad' for SHORTCUT posts
            // '&SHORTCUT[0].SC_NAME=Pad'; every item goes in as index 0, one post each.
            console.post("/configAction.do", "actionToCall=addToList&formName=" + kind + item.replace("@", "&" + kind + "[0]."));
        }
        // fields holds extra page fields, such as the registry type, appended after PAGE.
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Deploy&LABEL=" + label + "&" + PAGE + fields + "&targetData="
                + ConsoleClient.urlEncode("{\"allTargets\":[{\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":{\"isExclude\":false,"
                + "\"isMainTarget\":false,\"targetType\":8},\"rowValues\":[{\"idValue\":\"924\",\"targetDisplayText\":\"KINDPC\"}]}}]}]}"));
        return TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", label);
    }

    /**
     * Adds a workgroup credential through the settings page and answers the credentialID of its
     * JSON reply as a string, ready to append to form fields.
     */
    private static String credential(ConsoleClient console, String name) throws Exception {
        return new JSONObject(console.post("/settings.do", "actionToCall=validateAndAddCredential&action=add&CredentialData=" + ConsoleClient.urlEncode(
                "{\"CREDENTIALNAME\":\"" + name + "\",\"USERNAME\":\"u\",\"PASSWORD\":\"Pw1\",\"CREDENTIALTYPE\":\"WG\",\"DOMAINNAME\":\"WG\"}")).body())
                .getString("credentialID");
    }

    @Test
    public void trashedKindsGoWithTheRowsOfTheirRows() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (924, 'KINDPC', 'KINDTEST', 1, 1) ON CONFLICT DO NOTHING");
        // Makes 924 a managed computer; ON CONFLICT lets reruns go on.
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (924, 61) ON CONFLICT DO NOTHING");
        String n = "KindRows" + System.nanoTime();
        String c1 = credential(console, n + "a");
        String c2 = credential(console, n + "b");
        // One backup pair's fields, ending at CREDENTIAL_ID= so each pair's credential id and then
        // its SOURCE can be appended.
        String pair = "@CONFIG_DATA_ITEM_ID=-1@PAIR_ID=-1@DESTINATION=%5C%5Cfs%5Cbk@MAX_SIZE=@MAX_SIZE_UNIT=1@EXCLUDE_FILES=@CREDENTIAL_ID=";
        // Two pairs with different credentials, so two mapping rows are expected.
        Object backup = deploy(console, "FILE_BACKUP", n + "bk", "", pair + c1 + "@SOURCE=C:%5CDocs", pair + c2 + "@SOURCE=C:%5CMail");
        // Gathers the backup's pair ids as one comma-separated string through its items and
        // collection; it is read now because these joins find nothing after the delete.
        Object pairs = TestServer.value("SELECT string_agg(b.\"PAIR_ID\"::text, ',') FROM \"FileBackupConfig\" b JOIN \"ConfigDataItem\" i"
                + " ON i.\"CONFIG_DATA_ITEM_ID\" = b.\"CONFIG_DATA_ITEM_ID\" JOIN \"CfgDataToCollection\" c ON c.\"CONFIG_DATA_ID\" = i.\"CONFIG_DATA_ID\""
                + " WHERE c.\"COLLECTION_ID\" = ?", backup);
        // Splits that string into a bigint array and counts the mapping rows of those pairs.
        String credentials = "SELECT COUNT(*) FROM \"FilePairsCredMapping\" WHERE \"PAIR_ID\" = ANY(string_to_array(?, ',')::bigint[])";
        assertEquals(2L, TestServer.value(credentials, pairs));
        // A local user alice, whom the group item below adds as a member.
        String user = "@ACTION_TO_PERFORM=1@NU_NEW_USER=alice@USER_NAME=alice@ISPASSWORDMODIFIED=true@PASSWD=Pw1@MEMBER_ADD=Users@MEMBER_REMOVE="
                + "@MUST_CHANGE=0@CANT_CHANGE=0@NEVER_EXPIRES=1@ACC_DISABLED=0@ACC_LOCK=0@HOME_FOLDER=0";
        // One collection each for file backup, shortcut, registry (a key and a value item), local
        // user, local group, permission and check disk.
        Object[] collections = {backup,
            deploy(console, "SHORTCUT", n + "sc", "", "@SC_NAME=Pad@SC_LOCATION=0@SC_OPERATION=1@SC_TYPE=1@SC_TARGET=pad.exe@RUN_WINDOW=1"),
            deploy(console, "CUSTOM_REGISTRY", n + "rg", "&CUSTOM_REGISTRY_TYPE=1", "@REG_ACTION=1@HEADER_KEY=HKLM@SUB_KEY=A@CREDENTIAL_ID=" + c1,
                    "@REG_ACTION=2@HEADER_KEY=HKLM@SUB_KEY=A@KEY_NAME=L@DATA_TYPE=1@VALUE_DATA=5@CREDENTIAL_ID=" + c2),
            deploy(console, "USER_MGMT", n + "us", "", user),
            deploy(console, "GROUP_MGMT", n + "gr", "", "@ACTION_TO_PERFORM=1@NEW_GROUP_NAME=Ops@GROUP_NAME=Ops@MEMBER_NAME=alice@MEMBER_TYPE=1"),
            deploy(console, "PERMISSION_MGMT", n + "pm", "", "@OBJECT_TYPE=1@ACTION=1@PRINCIPAL=Users@PATH=C:%5CData@INHERITANCE=1@READ_ALLOW=true"),
            deploy(console, "CHECK_DISK", n + "cd", "", "@VOLUME=C:@VERBOSE_MODE=true@FIX_ERROR_ON_DISK=false@RECOVER_READABLE_INFO=false@QUICK_CHECK=true")};

        // Arrays.toString gives '[1, 2, 3]'; removing brackets and spaces leaves the '1,2,3' list
        // the trash action takes.
        console.get("/deleteConfig.do?actionToCall=moveToTrash&collectionIDs=" + Arrays.toString(collections).replaceAll("[\\[\\] ]", ""));
        // Sets the trash to keep configurations 30 days.
        console.post("/configurationSettings.do", "actionToCall=saveConfigSettings&isApplyAtStartup=true&isApplyAtInterval=true&intervalDuration=6"
                + "&Max_Idle_Days=-1&Trash_Cleanup_Days=30");
        // Back-dates each entry by 31 days in milliseconds, past the 30 kept.
        for (Object collection : collections) {
            TestServer.update("UPDATE \"CollectionDeleted\" SET \"DELETED_TIME\" = \"DELETED_TIME\" - 31 * 86400000::bigint WHERE \"COLLECTION_ID\" = ?", collection);
        }
        new DCGlobalTask().executeTask(new Properties());
        // Every label of this run begins with n, so the LIKE prefix counts all its collections.
        assertEquals(0L, TestServer.value("SELECT COUNT(*) FROM \"Collection\" WHERE \"COLLECTION_NAME\" LIKE ?", n + "%"));
        assertEquals(0L, TestServer.value(credentials, pairs));
        // Each OWNED entry fills the format as table, owner and key, the key used twice through
        // %3$s; it counts rows of the whole table, not only this run's, whose key has no owner
        // row, with the table name as the failure message.
        for (String[] owned : OWNED) {
            assertEquals(owned[0], 0L, TestServer.value(String.format("SELECT COUNT(*) FROM \"%s\" r WHERE NOT EXISTS"
                    + " (SELECT 1 FROM \"%s\" o WHERE o.\"%3$s\" = r.\"%3$s\")", (Object[]) owned)));
        }
    }
}
