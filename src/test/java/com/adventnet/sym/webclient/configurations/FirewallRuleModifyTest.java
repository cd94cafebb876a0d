/*
 * Seeds computer 921 and deploys a FIREWALL configuration whose single rule lists ports 80,443. It
 * checks the stored PORT, opens the configuration for modifying and checks the page shows those
 * ports. It then saves with new ports and reads PORT again through the same query.
 */
package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A firewall configuration with a rule of several ports (FirewallRuleProperty.PORT, the page's
 * FWRULE_PORT text) is deployed, opened for modifying and saved with the rule's ports changed.
 */
public class FirewallRuleModifyTest {

    /**
     * Beyond the shared page fields, these set the firewall action and the state, inbound and
     * outbound fields of the domain, private and public profiles.
     */
    private static final String PAGE = "IsTargetBasedConfig=false&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0"
            + "&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1"
            + "&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1&CLONE_TYPE=--&DESCRIPTION=d&FIREWALL_ACTION=2"
            + "&IS_WFAS_DEFINED=1&IS_XP_DEFINED=0&FWRULE_DOMAIN_STATE=1&FWRULE_DOMAIN_INBOUND=1&FWRULE_DOMAIN_OUTBOUND=0"
            + "&FWRULE_PRIVATE_STATE=2&FWRULE_PRIVATE_INBOUND=2&FWRULE_PRIVATE_OUTBOUND=2&FWRULE_PUBLIC_STATE=2"
            + "&FWRULE_PUBLIC_INBOUND=2&FWRULE_PUBLIC_OUTBOUND=2";

    @Test
    public void aRuleOfSeveralPortsIsModified() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String name = "Fw" + System.nanoTime();
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (921, 'FWPC1', 'FWTEST', 1, 1) ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (921, 61) ON CONFLICT DO NOTHING");
        String targets = ConsoleClient.urlEncode("{\"allTargets\":[{\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":"
                + "{\"isExclude\":false,\"isMainTarget\":false,\"targetType\":8},\"rowValues\":[{\"idValue\":\"921\",\"targetDisplayText\":\"FWPC1\"}]}}]}]}");
        // This is the prefix naming fields of the rule entry; each use is followed by '&' in the
        // add post.
        String f = "FIREWALL[0].";
        console.get("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=FIREWALL");
        // The comma in 80,443 is sent unencoded in the form value, and the stored PORT must keep
        // it as one text.
        console.post("/configAction.do", "actionToCall=addToList&formName=FIREWALL&" + f + "FIREWALL_TYPE=1&" + f + "RULE_ACTION=0&" + f + "RULE_NAME=Web&"
                + f + "GROUP_NAME=G&" + f + "PROFILE=7&" + f + "FWRULE_DIRECTION=1&" + f + "FWRULE_ACTION=1&" + f + "FWRULE_PROTOCOL=6&"
                + f + "FWRULE_PORT=80,443&" + f + "FWRULE_PROGRAM=&" + f + "FWRULE_OVERWRITE=0");
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Deploy&LABEL=" + name + "&" + PAGE + "&targetData=" + targets);
        Object collection = TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", name);
        // The query reaches the rule's FirewallRuleProperty row through its item and the
        // collection link, and is run before and after the modify.
        String port = "SELECT p.\"PORT\" FROM \"FirewallRuleProperty\" p JOIN \"ConfigDataItem\" i ON i.\"CONFIG_DATA_ITEM_ID\" = p.\"CONFIG_DATA_ITEM_ID\""
                + " JOIN \"CfgDataToCollection\" c ON c.\"CONFIG_DATA_ID\" = i.\"CONFIG_DATA_ID\" WHERE c.\"COLLECTION_ID\" = ?";
        assertEquals("80,443", TestServer.value(port, collection));

        assertTrue(console.get("/configAction.do?actionToCall=modifyCollection&collectionID=" + collection).body().contains("80,443"));
        // The modify post sends only the new port range, under FIREWALL[1], with the same page
        // fields and targets.
        assertEquals(302, console.post("/configAction.do", "actionToCall=persistModifiedSingleConfig&state=Deploy&LABEL=" + name + "&" + PAGE
                + "&targetData=" + targets + "&FIREWALL[1].FWRULE_PORT=8080-8090").statusCode());
        // The stored PORT becomes the range text as posted.
        assertEquals("8080-8090", TestServer.value(port, collection));
    }
}
