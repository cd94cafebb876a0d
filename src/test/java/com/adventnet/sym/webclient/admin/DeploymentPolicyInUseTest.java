/*
 * Builds the in-use case end to end through the console's own forms. Two policies are saved, a
 * computer is seeded straight into the database, a package is added, and a draft software
 * installation configuration targeting that computer is persisted under the first policy. Each
 * step feeds the next: the package id goes into the configuration form, and the used policy id
 * goes into both the configuration and the delete. The link row then gives the collection id
 * needed to open the configuration's modify page after the delete.
 */
package com.adventnet.sym.webclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * Deleting deployment policies through the console (/deploymentTemplate deleteTemplateDetails): a
 * policy that a software installation configuration uses stays, marked not alive, and the
 * configuration's modify form still names it; a policy nobody uses is deleted.
 */
public class DeploymentPolicyInUseTest {

    /**
     * Saves a policy by GET and returns its id by trimming the body and cutting the prefix, so
     * "Success_42\n" gives "42". Names must be unique, since a repeated name gets a refusal
     * message instead of this prefix.
     */
    private static String policy(ConsoleClient console, String name) throws Exception {
        return console.get("/deploymentTemplate.do?actionToCall=addOrUpdateTemplateDetails&TEMPLATE_NAME=" + name
                + "&TEMPLATE_DESCRIPTION=d&WIN_START_TIME=10:00&WIN_STOP_TIME=12:00").body().trim().substring("Success_".length());
    }

    @Test
    public void policyInUseIsMarkedNotAliveAndUnusedOneIsDeleted() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        // A nanoTime suffix keeps repeated runs from hitting the duplicate-name refusal; the
        // unused policy adds "free" to the same name.
        String name = "InUse" + System.nanoTime();
        String used = policy(console, name);
        String unused = policy(console, name + "free");
        // The fixed resource id 990201 is reused across runs, and ON CONFLICT DO NOTHING lets the
        // computer's three rows be inserted again without failing.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (990201, 'DPPC1', 'DPTEST', 1, 1) ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (990201, 61) ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (990201, 1) ON CONFLICT DO NOTHING");

        // a package, and a configuration installing it under the used policy, as their pages make them
        String p = "SWPACKAGE[1].";
        // The form page is loaded before the add is posted, in the same order a browser follows.
        console.get("/inventoryMSI.do?actionToCall=populateBean");
        console.post("/inventoryMSI.do", "actionToCall=addInventory&PACKAGE_TYPE=2&" + p + "PACKAGE_NAME=" + name + "&" + p + "PACKAGE_VERSION=1.0&"
                + p + "OS_PLATFORM=1&" + p + "PACKAGE_LICENSE_TYPE=2&" + p + "ARCHITECTURE=0&" + p + "TIME_OUT=1&" + p + "INSTALL_CMD=setup.exe&"
                + p + "INSTALL_MUL_EXIT_CODES=0");
        // The package is found by its unique name, and its id is passed as the configuration's
        // PACKAGE_ID.
        Object pkg = TestServer.value("SELECT \"PACKAGE_ID\" FROM \"SWPackage\" WHERE \"PACKAGE_NAME\" = ?", name);
        // The configuration is opened before its package row is added and before it is persisted,
        // again in page order.
        console.get("/configAction.do?actionToCall=initSingleConfig&configName=WINDOWS_INSTALLER&configType=Computer");
        String w = "WINDOWS_INSTALLER[0].";
        console.post("/configAction.do", "actionToCall=addToList&formName=WINDOWS_INSTALLER&" + w + "PACKAGE_ID=" + pkg + "&" + w + "PKG_NAME=" + name
                + "&" + w + "FILE_TYPE=2&" + w + "PKG_OPERATION=1&" + w + "INSTALL_OPTION=0&" + w + "COPY_OPTION=0");
        // One target row names computer 990201 with the same name and domain as the seeded
        // Resource row.
        String targets = "{\"allTargets\":[{\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":{\"isExclude\":false,"
                + "\"isMainTarget\":false,\"targetType\":8},\"rowValues\":[{\"idValue\":\"990201\",\"targetDisplayText\":\"DPPC1\",\"domain\":\"DPTEST\"}]}}]}]}";
        // A 302 answer marks a successful persist. The JSON targets are URL-encoded because they
        // hold braces, quotes and commas.
        assertEquals(302, console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Draft&LABEL=" + name + "&DESCRIPTION=d"
                + "&IsTargetBasedConfig=false&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0&TEMPLATE_PAGE=false&ENABLE_RETRY=false"
                + "&NO_OF_RETRIES=0&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0"
                + "&TEMPLATE_TYPE=-1&CLONE_TYPE=--&SKIP_COLLECTION=0&REBOOT_REQUIRED=0&EXCLUDE_SERVER=0&REBOOT_TIME=5&SHOW_PROGRESS=0"
                + "&TEMPLATE_ID=" + used + "&targetData=" + ConsoleClient.urlEncode(targets)).statusCode());
        // Reading the collection through CollnToDeployTemplate both proves the configuration was
        // linked to the used policy and gives its id for the modify page.
        Object collection = TestServer.value("SELECT \"COLLECTION_ID\" FROM \"CollnToDeployTemplate\" WHERE \"TEMPLATE_ID\" = ?", Long.valueOf(used));

        console.get("/deploymentTemplate.do?actionToCall=deleteTemplateDetails&tempId=" + used);
        // The used policy's row survives the delete with its name, while its alive flag turns
        // false.
        assertEquals(name, TestServer.value("SELECT \"TEMPLATE_NAME\" FROM \"DeploymentTemplates\" WHERE \"TEMPLATE_ID\" = ?", Long.valueOf(used)));
        assertEquals(false, TestServer.value("SELECT \"IS_TEMPLATE_ALIVE\" FROM \"UserToDeployTemplateRel\" WHERE \"TEMPLATE_ID\" = ?", Long.valueOf(used)));
        // The configuration's modify form still shows the name of the policy it uses.
        assertEquals(name, ConsoleClient.shown(console.get("/configAction.do?actionToCall=modifyCollection&collectionID=" + collection).body(), "TEMPLATE_NAME"));

        console.get("/deploymentTemplate.do?actionToCall=deleteTemplateDetails&tempId=" + unused);
        // A null result means the unused policy's row is gone.
        assertNull(TestServer.value("SELECT 1 FROM \"DeploymentTemplates\" WHERE \"TEMPLATE_ID\" = ?", Long.valueOf(unused)));
    }
}
