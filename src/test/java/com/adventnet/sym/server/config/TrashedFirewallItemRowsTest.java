/*
 * Builds a firewall configuration of two rules for computer 921 through the console and checks
 * that its items have five rows in the three firewall tables. It then trashes the configuration,
 * ages the trash entry past a 30-day clean-up and runs the daily global task. Afterwards the
 * collection and those rows must be gone. The item ids are read as one comma-separated string
 * before the delete, so ROWS can still ask about them once ConfigDataItem no longer joins them.
 */
package com.adventnet.sym.server.config;

import static org.junit.Assert.assertEquals;

import com.adventnet.sym.server.admin.task.DCGlobalTask;

import java.util.Properties;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A trashed firewall configuration of two rules, deleted by the trash clean-up of the daily
 * DCGlobalTask, goes with its items' own rows (the advanced settings, the rules and their properties).
 */
public class TrashedFirewallItemRowsTest {

    /**
     * Page fields for the firewall deploy, including the firewall-wide action and each profile's
     * state, inbound and outbound fields.
     */
    private static final String PAGE = "IsTargetBasedConfig=false&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0"
            + "&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1"
            + "&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1&CLONE_TYPE=--&DESCRIPTION=d&FIREWALL_ACTION=2"
            + "&IS_WFAS_DEFINED=1&IS_XP_DEFINED=0&FWRULE_DOMAIN_STATE=1&FWRULE_DOMAIN_INBOUND=1&FWRULE_DOMAIN_OUTBOUND=0"
            + "&FWRULE_PRIVATE_STATE=2&FWRULE_PRIVATE_INBOUND=2&FWRULE_PRIVATE_OUTBOUND=2&FWRULE_PUBLIC_STATE=2"
            + "&FWRULE_PUBLIC_INBOUND=2&FWRULE_PUBLIC_OUTBOUND=2";
    /** The firewall rows of the items (comma-separated ids). */
    private static final String ROWS = "SELECT COUNT(*) FROM (SELECT \"CONFIG_DATA_ITEM_ID\" FROM \"AdvancedFirewallConfiguration\""
            + " UNION ALL SELECT \"CONFIG_DATA_ITEM_ID\" FROM \"FirewallRule\" UNION ALL SELECT \"CONFIG_DATA_ITEM_ID\" FROM \"FirewallRuleProperty\") r"
            + " WHERE \"CONFIG_DATA_ITEM_ID\" = ANY(string_to_array(?, ',')::bigint[])";

    @Test
    public void aTrashedFirewallGoesWithItsRules() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (921, 'FWPC1', 'FWTEST', 1, 1) ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (921, 61) ON CONFLICT DO NOTHING");
        String name = "FwTrash" + System.nanoTime();
        // Field prefix of the item; each rule is posted as index 0.
        String f = "&FIREWALL[0].";
        console.get("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=FIREWALL");
        // Each string finishes the RULE_NAME field and adds that rule's port, e.g.
        // 'Web&FIREWALL[0].FWRULE_PORT=80'.
        for (String rule : new String[] {"Web" + f + "FWRULE_PORT=80", "Mail" + f + "FWRULE_PORT=25"}) {
            console.post("/configAction.do", "actionToCall=addToList&formName=FIREWALL" + f + "FIREWALL_TYPE=1" + f + "RULE_ACTION=0" + f + "GROUP_NAME=G"
                    + f + "PROFILE=7" + f + "FWRULE_DIRECTION=1" + f + "FWRULE_ACTION=1" + f + "FWRULE_PROTOCOL=6" + f + "FWRULE_OVERWRITE=0" + f + "RULE_NAME=" + rule);
        }
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Deploy&LABEL=" + name + "&" + PAGE + "&targetData="
                + ConsoleClient.urlEncode("{\"allTargets\":[{\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":{\"isExclude\":false,"
                + "\"isMainTarget\":false,\"targetType\":8},\"rowValues\":[{\"idValue\":\"921\",\"targetDisplayText\":\"FWPC1\"}]}}]}]}"));
        Object collection = TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", name);
        Object items = TestServer.value("SELECT string_agg(i.\"CONFIG_DATA_ITEM_ID\"::text, ',') FROM \"ConfigDataItem\" i JOIN \"CfgDataToCollection\" c"
                + " ON c.\"CONFIG_DATA_ID\" = i.\"CONFIG_DATA_ID\" WHERE c.\"COLLECTION_ID\" = ?", collection);
        // Two rules must give five rows in all across the three tables.
        assertEquals(5L, TestServer.value(ROWS, items));

        console.get("/deleteConfig.do?actionToCall=moveToTrash&collectionIDs=" + collection);
        console.post("/configurationSettings.do", "actionToCall=saveConfigSettings&isApplyAtStartup=true&isApplyAtInterval=true&intervalDuration=6"
                + "&Max_Idle_Days=-1&Trash_Cleanup_Days=30");
        // Back-dates by 31 days in milliseconds, past the 30 the trash keeps.
        TestServer.update("UPDATE \"CollectionDeleted\" SET \"DELETED_TIME\" = \"DELETED_TIME\" - 31 * 86400000::bigint WHERE \"COLLECTION_ID\" = ?", collection);
        new DCGlobalTask().executeTask(new Properties());
        assertEquals(0L, TestServer.value("SELECT COUNT(*) FROM \"Collection\" WHERE \"COLLECTION_ID\" = ?", collection));
        // The same item ids must now have no rows in any of the three tables.
        assertEquals(0L, TestServer.value(ROWS, items));
    }
}
