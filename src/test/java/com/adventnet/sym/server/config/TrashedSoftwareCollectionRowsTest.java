/*
 * Creates a deployment policy and a Windows installer configuration with an MSI and an EXE package
 * for computer 926 through the console. It then checks that the collection has one row in each of
 * five tables. After trashing it, ageing the trash entry past a 30-day clean-up and running the
 * daily global task, the collection and all five rows must be gone. software and rows are public
 * static, so other tests can build the same configuration and read the same counts.
 */
package com.adventnet.sym.server.config;

import static org.junit.Assert.assertEquals;

import com.adventnet.sym.server.admin.task.DCGlobalTask;

import java.util.Properties;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A software installation configuration deleted by the trash clean-up of the daily DCGlobalTask goes
 * with its collection's deployment policy link, reboot policy, settings, window and continued
 * deployment flag.
 */
public class TrashedSoftwareCollectionRowsTest {

    /**
     * The tables keyed on COLLECTION_ID that rows counts, in this order.
     */
    static final String[] TABLES = {"CollnToDeployTemplate", "RebootPolicy", "CollectionSettings", "CollectionExecWindow", "ContDeployEnabledCollns"};

    /** A configuration installing an MSI and an EXE package on computer 926 under a new policy; answers its collection. */
    public static Object software(ConsoleClient console, String name) throws Exception {
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (926, 'SWROWPC', 'SWROWS', 1, 1) ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (926, 61) ON CONFLICT DO NOTHING");
        // Gives 926 the OS_PLATFORM value the packages below declare.
        TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (926, 1) ON CONFLICT DO NOTHING");
        // The policy page answers 'Success_<id>'; dropping the prefix leaves the id sent as
        // TEMPLATE_ID, and a reply shorter than the prefix throws StringIndexOutOfBoundsException.
        String policy = console.get("/deploymentTemplate.do?actionToCall=addOrUpdateTemplateDetails&TEMPLATE_NAME=" + name
                + "&TEMPLATE_DESCRIPTION=d&WIN_START_TIME=10:00&WIN_STOP_TIME=12:00").body().trim().substring("Success_".length());
        String w = "&WINDOWS_INSTALLER[0].";
        console.get("/configAction.do?actionToCall=initSingleConfig&configName=WINDOWS_INSTALLER&configType=Computer");
        // type 1 builds the MSI package with PACKAGE_PATH and type 2 the EXE with INSTALL_CMD; the
        // same number is the item's FILE_TYPE.
        for (int type = 1; type <= 2; type++) {
            // Each package has its own index, SWPACKAGE[0] then SWPACKAGE[1].
            String p = "SWPACKAGE[" + (type - 1) + "].";
            // Prepares the package form before each addInventory post.
            console.get("/inventoryMSI.do?actionToCall=populateBean");
            console.post("/inventoryMSI.do", "actionToCall=addInventory&PACKAGE_TYPE=" + type + "&" + p + "PACKAGE_NAME=" + name + type + "&" + p
                    + "PACKAGE_VERSION=1.0&" + p + "OS_PLATFORM=1&" + p + "PACKAGE_LICENSE_TYPE=2&" + p + "ARCHITECTURE=0&" + p + "TIME_OUT=1&" + p
                    + (type == 1 ? "PACKAGE_PATH=%5C%5Cfs%5Ca.msi&" : "INSTALL_CMD=setup.exe&") + p + "INSTALL_MUL_EXIT_CODES=0");
            // The package name plus its type is unique per run, so this finds the new package's id
            // for the item.
            Object pkg = TestServer.value("SELECT \"PACKAGE_ID\" FROM \"SWPackage\" WHERE \"PACKAGE_NAME\" = ?", name + type);
            console.post("/configAction.do", "actionToCall=addToList&formName=WINDOWS_INSTALLER" + w + "PACKAGE_ID=" + pkg + w + "PKG_NAME=" + name + type
                    + w + "FILE_TYPE=" + type + w + "PKG_OPERATION=1" + w + "INSTALL_OPTION=0" + w + "COPY_OPTION=0");
        }
        // CONTINUE_DEPLOYMENT=1 and the policy's TEMPLATE_ID go with this persist; the test then
        // expects a ContDeployEnabledCollns row and a CollnToDeployTemplate link.
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Deploy&LABEL=" + name + "&DESCRIPTION=d&IsTargetBasedConfig=false"
                + "&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0"
                + "&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1"
                + "&CLONE_TYPE=--&CONTINUE_DEPLOYMENT=1&TEMPLATE_ID=" + policy + "&targetData=" + ConsoleClient.urlEncode("{\"allTargets\":[{"
                + "\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":{\"isExclude\":false,\"isMainTarget\":false,\"targetType\":8},"
                + "\"rowValues\":[{\"idValue\":\"926\",\"targetDisplayText\":\"SWROWPC\",\"domain\":\"SWROWS\"}]}}]}]}"));
        return TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", name);
    }

    /** The collection's rows in each of TABLES. */
    public static String rows(Object collection) throws Exception {
        // Builds 'Table=count ' per table in TABLES order, each followed by a space, so the
        // expected strings end with one.
        StringBuilder counts = new StringBuilder();
        for (String table : TABLES) {
            counts.append(table).append('=').append(TestServer.value("SELECT COUNT(*) FROM \"" + table + "\" WHERE \"COLLECTION_ID\" = ?", collection)).append(' ');
        }
        return counts.toString();
    }

    @Test
    public void aTrashedSoftwareConfigurationGoesWithItsCollectionRows() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        Object made = software(console, "SwRows" + System.nanoTime());
        assertEquals("CollnToDeployTemplate=1 RebootPolicy=1 CollectionSettings=1 CollectionExecWindow=1 ContDeployEnabledCollns=1 ", rows(made));

        console.get("/deleteConfig.do?actionToCall=moveToTrash&collectionIDs=" + made);
        console.post("/configurationSettings.do", "actionToCall=saveConfigSettings&isApplyAtStartup=true&isApplyAtInterval=true&intervalDuration=6"
                + "&Max_Idle_Days=-1&Trash_Cleanup_Days=30");
        // Back-dates by 31 days in milliseconds, past the 30 kept.
        TestServer.update("UPDATE \"CollectionDeleted\" SET \"DELETED_TIME\" = \"DELETED_TIME\" - 31 * 86400000::bigint WHERE \"COLLECTION_ID\" = ?", made);
        new DCGlobalTask().executeTask(new Properties());
        assertEquals(0L, TestServer.value("SELECT COUNT(*) FROM \"Collection\" WHERE \"COLLECTION_ID\" = ?", made));
        // rows counts by COLLECTION_ID alone, so it still answers for the deleted collection's id.
        assertEquals("CollnToDeployTemplate=0 RebootPolicy=0 CollectionSettings=0 CollectionExecWindow=0 ContDeployEnabledCollns=0 ", rows(made));
    }
}
