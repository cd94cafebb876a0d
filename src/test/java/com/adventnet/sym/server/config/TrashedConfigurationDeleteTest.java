/*
 * Deploys three configurations through the logged-in console, suspends one, trashes all three,
 * sets the trash to keep 30 days and back-dates their trash time by 31, then runs the daily global
 * task once. Before the run, LEFT must find rows in all eight tables it probes. After it, the
 * ConfigData rows and every probed row must be gone. deploy answers the collection id by label,
 * and the later steps and queries key on those ids.
 */
package com.adventnet.sym.server.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.sym.server.admin.task.DCGlobalTask;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A trashed configuration's real delete (the trash clean-up of the daily DCGlobalTask): an
 * environment variable, a drive and a printer configuration, deployed through the console (the
 * drives suspended), moved to the trash longer ago than the trash keeps them, go with their rows.
 */
public class TrashedConfigurationDeleteTest {

    /**
     * Form fields every deploy sends: no mail, no retry, applied always, as a configuration
     * collection.
     */
    private static final String PAGE = "IsTargetBasedConfig=false&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0"
            + "&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1"
            + "&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1&CLONE_TYPE=--&DESCRIPTION=d";
    /** The tables holding rows of the configurations (by their ids) and of their collections. */
    private static final String LEFT = "WITH c AS (SELECT unnest(?::bigint[]) AS id), k AS (SELECT unnest(?::bigint[]) AS id)"
            + " SELECT string_agg(DISTINCT t, ',' ORDER BY t) FROM ("
            + " SELECT 'ConfigDataStatus' t FROM \"ConfigDataStatus\" WHERE \"CONFIG_DATA_ID\" IN (SELECT id FROM c)"
            + " UNION ALL SELECT 'TargetStatusSummary' FROM \"TargetStatusSummary\" WHERE \"CONFIG_DATA_ID\" IN (SELECT id FROM c)"
            + " UNION ALL SELECT 'EnvVariableConfig' FROM \"EnvVariableConfig\" WHERE \"CONFIG_DATA_ID\" IN (SELECT id FROM c)"
            + " UNION ALL SELECT 'DriveConfig' FROM \"DriveConfig\" WHERE \"CONFIG_DATA_ID\" IN (SELECT id FROM c)"
            + " UNION ALL SELECT 'DriveConfigExtn' FROM \"DriveConfigExtn\" WHERE \"CONFIG_DATA_ID\" IN (SELECT id FROM c)"
            + " UNION ALL SELECT 'ConfigDataItem' FROM \"ConfigDataItem\" WHERE \"CONFIG_DATA_ID\" IN (SELECT id FROM c)"
            + " UNION ALL SELECT 'CollectionDeleted' FROM \"CollectionDeleted\" WHERE \"COLLECTION_ID\" IN (SELECT id FROM k)"
            + " UNION ALL SELECT 'SuspendedCollection' FROM \"SuspendedCollection\" WHERE \"COLLECTION_ID\" IN (SELECT id FROM k)) x";

    /**
     * The console needs the three form steps in order: init opens the kind's form, addToList
     * stores one item, persistSingleConfig deploys it with its target; the collection is then
     * found by its label, so labels must be unique.
     */
    private static Long deploy(ConsoleClient console, String kind, String type, String label, String item) throws Exception {
        console.get("/configAction.do?actionToCall=initSingleConfig&configName=" + kind + "&configType=" + type);
        console.post("/configAction.do", "actionToCall=addToList&formName=" + kind + "&" + item);
        // User configurations target resource 922 with targetType 9, computer ones 921 with
        // targetType 8, matching the rows seeded below.
        String target = type.equals("User") ? "922" : "921";
        String targets = "{\"allTargets\":[{\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":{\"isExclude\":false,"
                + "\"isMainTarget\":false,\"targetType\":" + (type.equals("User") ? 9 : 8) + "},\"rowValues\":[{\"idValue\":\"" + target
                + "\",\"targetDisplayText\":\"TRASH" + target + "\",\"domain\":\"CFGTRASH\"}]}}]}]}";
        // The targets JSON is URL-encoded so its braces and quotes survive in the form body.
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Deploy&LABEL=" + label + "&" + PAGE
                + "&targetData=" + URLEncoder.encode(targets, StandardCharsets.UTF_8));
        return (Long) TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", label);
    }

    @Test
    public void trashCleanupDeletesTheConfigurationsWithTheirRows() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // ON CONFLICT DO NOTHING lets reruns go on, and the firewall test seeds 921 too.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (921, 'TRASH921', 'CFGTRASH', 1, 1), (922, 'TRASH922', 'CFGTRASH', 2, 1) ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (921, 61) ON CONFLICT DO NOTHING");
        // The nanoTime suffix keeps this run's labels unique, so deploy's lookup by name finds one
        // collection.
        String n = "Trash" + System.nanoTime();
        // Field prefix of the printer's first item.
        String p = "IP_PRINTER[0].";
        Long[] collections = {
            deploy(console, "ENVIRONMENT_VARIABLE", "Computer", n + "env", "ENVIRONMENT_VARIABLE[0].VARIABLE_NAME=A&ENVIRONMENT_VARIABLE[0].VALUE=b"),
            deploy(console, "DRIVE_MAP", "User", n + "drive", "DRIVE_MAP[0].DRIVE_LETTER=Z&DRIVE_MAP[0].DRIVE_PATH=%5C%5Cs%5Ch&DRIVE_MAP[0].ACTION_TO_PERFORM=1"),
            deploy(console, "IP_PRINTER", "Computer", n + "printer", p + "PRINTER_DISP_NAME=HP1&" + p + "PRINTER_OPERATION=1&" + p + "FILE_LOCATION_TYPE=1&"
                    + p + "SHARED_DRIVER_PATH=drv&" + p + "DNS_OR_IP_OF_PRINTER=10.0.0.5&" + p + "PROTOCOL_NAME=RAW&" + p + "PORT_NUMBER=9100&"
                    + p + "PORT_NAME=IP_1&" + p + "USER_NAME=--")};
        // Maps the collections to their configuration ids; the cast to Object binds the array as
        // one parameter for ANY rather than spreading it as varargs.
        Long[] configs = TestServer.query("SELECT \"CONFIG_DATA_ID\" FROM \"CfgDataToCollection\" WHERE \"COLLECTION_ID\" = ANY (?)", (Object) collections)
                .stream().map(r -> (Long) r[0]).toArray(Long[]::new);
        // Suspending the drive configuration is what puts a SuspendedCollection row among those
        // LEFT must see.
        console.get("/changeConfigStatus.do?actionToCall=suspendConfig&collectionID=" + collections[1]);
        console.get("/deleteConfig.do?actionToCall=moveToTrash&collectionIDs=" + collections[0] + "," + collections[1] + "," + collections[2]);
        // Sets the trash to keep configurations 30 days; the console must answer Success.
        assertEquals("Success", console.post("/configurationSettings.do", "actionToCall=saveConfigSettings&isApplyAtStartup=true"
                + "&isApplyAtInterval=true&intervalDuration=6&Max_Idle_Days=-1&Trash_Cleanup_Days=30").body().trim());
        // Back-dates by 31 days in milliseconds (31 × 86,400,000 = 2,678,400,000), one day past
        // the 30 kept; ::bigint keeps the product from overflowing a 32-bit integer.
        TestServer.update("UPDATE \"CollectionDeleted\" SET \"DELETED_TIME\" = \"DELETED_TIME\" - 31 * 86400000::bigint WHERE \"COLLECTION_ID\" = ANY (?)",
                (Object) collections);
        // Before clean-up every probed table holds rows; string_agg lists their names distinct and
        // sorted.
        assertEquals("CollectionDeleted,ConfigDataItem,ConfigDataStatus,DriveConfig,DriveConfigExtn,EnvVariableConfig,SuspendedCollection,TargetStatusSummary",
                TestServer.value(LEFT, configs, collections));

        // One run does the clean-up before it returns, since the checks follow directly.
        new DCGlobalTask().executeTask(new Properties());
        assertEquals(0L, TestServer.value("SELECT COUNT(*) FROM \"ConfigData\" WHERE \"CONFIG_DATA_ID\" = ANY (?)", (Object) configs));
        // string_agg over no rows gives NULL, so null means no probed table kept a row.
        assertNull(TestServer.value(LEFT, configs, collections));
    }
}
