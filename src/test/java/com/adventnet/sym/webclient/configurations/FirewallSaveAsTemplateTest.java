/*
 * Creates a FIREWALL configuration with one rule and saves it as a Draft with no targets.
 * IS_XP_DEFINED=0 leaves the XP firewall undefined, and state 2 is given for the private and
 * public profiles. It then asks the console to save the collection as a template and checks the
 * template's rule and advanced configuration through a single query.
 */
package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A firewall configuration that leaves the XP firewall and two of the three profiles as they are
 * (no FirewallConfig row, no profile rows for them) is saved as a template with its rule.
 */
public class FirewallSaveAsTemplateTest {

    @Test
    public void aFirewallConfigurationIsSavedAsTemplate() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String name = "FwTpl" + System.nanoTime();
        String f = "FIREWALL[0].";
        console.get("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=FIREWALL");
        // The rule carries only its type, action, name and group; no ports, profile or program are
        // sent.
        console.post("/configAction.do", "actionToCall=addToList&formName=FIREWALL&" + f + "FIREWALL_TYPE=1&" + f + "RULE_ACTION=1&"
                + f + "RULE_NAME=Web&" + f + "GROUP_NAME=G");
        // An empty allTargets list is sent URL-encoded, so the Draft has no targets.
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Draft&LABEL=" + name + "&IsTargetBasedConfig=false"
                + "&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0"
                + "&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1"
                + "&CLONE_TYPE=--&DESCRIPTION=d&FIREWALL_ACTION=2&IS_WFAS_DEFINED=1&IS_XP_DEFINED=0&FWRULE_DOMAIN_STATE=1"
                + "&FWRULE_DOMAIN_INBOUND=1&FWRULE_DOMAIN_OUTBOUND=0&FWRULE_PRIVATE_STATE=2&FWRULE_PRIVATE_INBOUND=2&FWRULE_PRIVATE_OUTBOUND=2"
                + "&FWRULE_PUBLIC_STATE=2&FWRULE_PUBLIC_INBOUND=2&FWRULE_PUBLIC_OUTBOUND=2&targetData=%7B%22allTargets%22%3A%5B%5D%7D");
        Object collection = TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", name);

        // A 302 answer is taken as a completed save.
        assertEquals(302, console.get("/configAction.do?actionToCall=saveAsTemplate&collectionID=" + collection).statusCode());
        // The query joins the rule to the AdvancedFirewallConfiguration of an item in the same
        // configuration data, through the second ConfigDataItem alias j, and concatenates rule
        // name and profile. 'Web 1' therefore needs both rows in the template.
        assertEquals("Web 1", TestServer.value("SELECT r.\"RULE_NAME\" || ' ' || a.\"PROFILE\" FROM \"Collection\" c JOIN \"CfgDataToCollection\" x"
                + " ON x.\"COLLECTION_ID\" = c.\"COLLECTION_ID\" JOIN \"ConfigDataItem\" i ON i.\"CONFIG_DATA_ID\" = x.\"CONFIG_DATA_ID\""
                + " JOIN \"FirewallRule\" r ON r.\"CONFIG_DATA_ITEM_ID\" = i.\"CONFIG_DATA_ITEM_ID\" JOIN \"ConfigDataItem\" j ON j.\"CONFIG_DATA_ID\""
                + " = i.\"CONFIG_DATA_ID\" JOIN \"AdvancedFirewallConfiguration\" a ON a.\"CONFIG_DATA_ITEM_ID\" = j.\"CONFIG_DATA_ITEM_ID\""
                + " WHERE c.\"COLLECTION_NAME\" LIKE ?", name + "_Template%"));
    }
}
