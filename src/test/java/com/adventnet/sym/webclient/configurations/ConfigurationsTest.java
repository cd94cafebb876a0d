/*
 * Drives the console's configuration pages over HTTP with one shared admin session and checks each
 * outcome directly in the database. logIn seeds four target resources once. Each test then builds
 * a configuration through define, which opens the session form, adds items one post at a time and
 * hands over to save. save posts the persist request with the page's fixed fields and an encoded
 * target list from targets, then finds the new collection by its label, so every label is made
 * unique with System.nanoTime. status reads the collection's state, so deploy, suspend and resume
 * can be checked one step at a time.
 */
package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * Configurations through the console (struts-config's /configAction with its session form, the
 * configuration catalogue, the configuration views): an environment variable for computers and
 * mapped drives for users are defined item by item, saved as draft or deployed, listed, suspended
 * and resumed, copied, trashed and saved as a template; a published template and a resumed
 * configuration are logged under their own event ids.
 */
public class ConfigurationsTest {

    /**
     * Fixed fields the configuration page posts with every save; save puts them after LABEL and
     * DESCRIPTION and before targetData.
     */
    private static final String PAGE_FIELDS = "IsTargetBasedConfig=false&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0"
            + "&EMAIL_ENABLED_DAYS=0&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0&REFRESH_MIN_RETRY=0"
            + "&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1&CLONE_TYPE=--";
    /**
     * One logged-in session is shared by every test, and the configuration form lives in it
     * between initSingleConfig and the persist call, so the requests for one configuration must
     * not interleave with another's.
     */
    private static ConsoleClient console;
    /** The targets' names: the page names each target, and the save matches the names. */
    private static final Map<Long, String> NAMES = new HashMap<>();

    @BeforeClass
    public static void logIn() throws Exception {
        console = ConsoleClient.loggedInAdmin();
        // Each row holds an id, a name and a kind. Kind 1 rows also get ManagedComputer and
        // Computer rows, while kind 2 rows stay plain Resource rows. ON CONFLICT DO NOTHING lets a
        // rerun against the same database keep the rows an earlier run left.
        for (Object[] r : new Object[][] {{901L, "CFGPC1", 1}, {902L, "CFGPC2", 1}, {903L, "cfguser1", 2}, {904L, "cfguser2", 2}}) {
            NAMES.put((Long) r[0], (String) r[1]);
            // The whole row array is bound through the varargs parameter, so its three elements
            // fill the three placeholders in order: id, name, and kind as RESOURCE_TYPE.
            TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                    + " VALUES (?, ?, 'CFGTEST', ?, 1) ON CONFLICT DO NOTHING", r);
            if ((Integer) r[2] == 1) {
                TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?, 61) ON CONFLICT DO NOTHING", r[0]);
                TestServer.update("INSERT INTO \"Computer\" (\"RESOURCE_ID\", \"OS_PLATFORM\") VALUES (?, 1) ON CONFLICT DO NOTHING", r[0]);
            }
        }
    }

    /**
     * Builds the page's target JSON: one row of the given target type that lists each id with its
     * display name and the CFGTEST domain. The JSON is URL-encoded so it can travel in a form
     * body. For example, targets(8, 901) gives a single rowValues entry with idValue "901" and
     * targetDisplayText "CFGPC1".
     */
    private static String targets(int type, long... ids) {
        StringBuilder values = new StringBuilder();
        for (long id : ids) {
            // An empty builder marks the first entry, so a comma goes before every entry but the
            // first.
            values.append(values.length() == 0 ? "" : ",").append("{\"idValue\":\"").append(id)
                    .append("\",\"targetDisplayText\":\"").append(NAMES.get(id)).append("\",\"domain\":\"CFGTEST\"}");
        }
        String json = "{\"allTargets\":[{\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":{\"isExclude\":false,"
                + "\"isMainTarget\":false,\"targetType\":" + type + "},\"rowValues\":[" + values + "]}}]}]}";
        return URLEncoder.encode(json, StandardCharsets.UTF_8);
    }

    /** Defines a configuration the way its page does: its form, its items, then save or deploy; answers its collection id. */
    private static Long define(String config, String type, String label, String state, String targets, String... items) throws Exception {
        // initSingleConfig must come first: it sets up the session form that the addToList posts
        // fill and that persistSingleConfig saves.
        console.get("/configAction.do?actionToCall=initSingleConfig&configName=" + config + "&configType=" + type);
        for (String item : items) {
            // Each item is posted on its own, in the order given, so a repeated item reaches the
            // server twice and the server decides whether to keep it.
            console.post("/configAction.do", "actionToCall=addToList&formName=" + config + "&" + item);
        }
        return save(label, state, targets);
    }

    /** Saves (Draft) or deploys (Deploy) the configuration the session's form holds; answers its collection id. */
    private static Long save(String label, String state, String targets) throws Exception {
        // A 302 redirect is the page's answer to a successful save; any other status fails the
        // test here, before the lookup.
        assertEquals(302, console.post("/configAction.do", "actionToCall=persistSingleConfig&state=" + state + "&LABEL=" + label
                + "&DESCRIPTION=d&" + PAGE_FIELDS + "&targetData=" + targets).statusCode());
        // The label is the only key to the new collection, so the label must be unique for this
        // lookup to find the right row.
        return (Long) TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", label);
    }

    /**
     * Reads CollectionStatus.STATUS for one collection. The tests expect 1 after a draft save, 2
     * once the collection is deployed or resumed, and 5 while it is suspended.
     */
    private static Object status(Long collection) throws Exception {
        return TestServer.value("SELECT \"STATUS\" FROM \"CollectionStatus\" WHERE \"COLLECTION_ID\" = ?", collection);
    }

    @Test
    public void computerConfigurationIsSavedDeployedListedAndSuspended() throws Exception {
        // The nanoTime suffix keeps the label unique across runs, which both save's lookup and the
        // view check rely on.
        String name = "Env" + System.nanoTime();
        // %5C is an encoded backslash, so the value posted is C:\java.
        String var = "ENVIRONMENT_VARIABLE[0].VARIABLE_NAME=JAVA_HOME&ENVIRONMENT_VARIABLE[0].VALUE=C:%5Cjava";
        Long draft = define("ENVIRONMENT_VARIABLE", "Computer", name, "Draft", targets(8, 901, 902), var);
        // A draft save already stores the item, which the next query reaches through
        // CfgDataToCollection.
        assertEquals(1, status(draft));
        assertEquals("JAVA_HOME", TestServer.value("SELECT v.\"VARIABLE_NAME\" FROM \"EnvVariableConfig\" v JOIN \"CfgDataToCollection\" c"
                + " ON c.\"CONFIG_DATA_ID\" = v.\"CONFIG_DATA_ID\" WHERE c.\"COLLECTION_ID\" = ?", draft));
        assertTrue(console.get("/viewConfigTableRetriever.do?viewName=ConfigurationsView").body().contains(name));

        // A saved draft is deployed through changeConfigStatus rather than the configuration page.
        // The check after it needs both targets, 901 and 902, linked in CollnToResources.
        console.get("/changeConfigStatus.do?actionToCall=deployConfig&collectionID=" + draft + "&configID=105");
        assertEquals(2, status(draft));
        assertEquals(2L, TestServer.value("SELECT COUNT(*) FROM \"CollnToResources\" WHERE \"COLLECTION_ID\" = ? AND \"RESOURCE_ID\" IN (901, 902)", draft));
        // Suspending and then resuming must bring the status back to 2.
        console.get("/changeConfigStatus.do?actionToCall=suspendConfig&collectionID=" + draft);
        assertEquals(5, status(draft));
        console.get("/changeConfigStatus.do?actionToCall=resumeConfig&collectionID=" + draft);
        assertEquals(2, status(draft));
        // Checks only that the count-by-status answer carries the readyToExecuteCount key, not its
        // value.
        assertTrue(console.get("/configUtilAction.do?actionToCall=getConfigCountByStatus").body().contains("readyToExecuteCount"));
    }

    @Test
    public void userConfigurationRefusesADuplicateItemAndIsCopiedTrashedAndTemplated() throws Exception {
        String name = "Drives" + System.nanoTime();
        String z = "DRIVE_MAP[0].DRIVE_LETTER=Z&DRIVE_MAP[0].DRIVE_PATH=%5C%5Cs%5Chome&DRIVE_MAP[0].ACTION_TO_PERFORM=1";
        String y = "DRIVE_MAP[0].DRIVE_LETTER=Y&DRIVE_MAP[0].DRIVE_PATH=%5C%5Cs%5Cshare&DRIVE_MAP[0].ACTION_TO_PERFORM=1";
        // The items are z, y, z, and the third repeats the first, so three addToList posts must
        // leave exactly two DriveConfig rows.
        Long drives = define("DRIVE_MAP", "User", name, "Deploy", targets(9, 903, 904), z, y, z);
        assertEquals(2L, TestServer.value("SELECT COUNT(*) FROM \"DriveConfig\" d JOIN \"CfgDataToCollection\" c"
                + " ON c.\"CONFIG_DATA_ID\" = d.\"CONFIG_DATA_ID\" WHERE c.\"COLLECTION_ID\" = ?", drives));
        // A configuration defined with type User is stored with COLLECTION_TYPE 2.
        assertEquals(2, TestServer.value("SELECT \"COLLECTION_TYPE\" FROM \"Collection\" WHERE \"COLLECTION_ID\" = ?", drives));
        assertEquals(2L, TestServer.value("SELECT COUNT(*) FROM \"CollnToResources\" WHERE \"COLLECTION_ID\" = ? AND \"RESOURCE_ID\" IN (903, 904)", drives));

        // The template found below is named after the configuration with _Template after it, so
        // the LIKE query matches by that prefix, and the template must hold both drive items.
        console.get("/configAction.do?actionToCall=saveAsTemplate&collectionID=" + drives + "&IS_USERDEF_TEMPLATE=true&publishaction=1");
        assertEquals(2L, TestServer.value("SELECT COUNT(*) FROM \"DriveConfig\" d JOIN \"CfgDataToCollection\" c ON c.\"CONFIG_DATA_ID\" = d.\"CONFIG_DATA_ID\""
                + " JOIN \"CollectionTemplate\" t ON t.\"COLLECTION_ID\" = c.\"COLLECTION_ID\" JOIN \"DCTemplate\" p ON p.\"TEMPLATE_ID\" = t.\"TEMPLATE_ID\""
                + " WHERE p.\"TEMPLATE_NAME\" LIKE ?", name + "_Template%"));
        // The template must not appear in the configurations list.
        assertTrue(!console.get("/viewConfigTableRetriever.do?viewName=ConfigurationsView").body().contains(name + "_Template"));

        // cloneCollection loads the deployed configuration into the session form. save then stores
        // it as a new draft under another label, with target 903 only, and the copy must carry
        // both drive items.
        console.get("/configAction.do?actionToCall=cloneCollection&collectionID=" + drives + "&configId=103&cloneType=All");
        Long copy = save(name + "Copy", "Draft", targets(9, 903));
        assertEquals(2L, TestServer.value("SELECT COUNT(*) FROM \"DriveConfig\" d JOIN \"CfgDataToCollection\" c"
                + " ON c.\"CONFIG_DATA_ID\" = d.\"CONFIG_DATA_ID\" WHERE c.\"COLLECTION_ID\" = ?", copy));

        // After moveToTrash, the copy must appear in the trash view and be gone from the
        // configurations view.
        console.get("/deleteConfig.do?actionToCall=moveToTrash&collectionIDs=" + copy);
        assertTrue(console.get("/viewConfigTableRetriever.do?viewName=TrashView").body().contains(name + "Copy"));
        assertTrue(!console.get("/viewConfigTableRetriever.do?viewName=ConfigurationsView").body().contains(name + "Copy"));
    }

    @Test
    public void publishedTemplateIsLoggedApartFromAResumedConfiguration() throws Exception {
        String name = "Pub" + System.nanoTime();
        Long env = define("ENVIRONMENT_VARIABLE", "Computer", name, "Deploy", targets(8, 901),
                "ENVIRONMENT_VARIABLE[0].VARIABLE_NAME=A&ENVIRONMENT_VARIABLE[0].VALUE=1");
        // This time the template is saved without publishaction and is published in a separate
        // call, whose JSON answer must report success.
        console.get("/configAction.do?actionToCall=saveAsTemplate&collectionID=" + env + "&IS_USERDEF_TEMPLATE=true");
        Object template = TestServer.value("SELECT \"TEMPLATE_ID\" FROM \"DCTemplate\" WHERE \"TEMPLATE_NAME\" LIKE ?", name + "_Template%");
        assertTrue(console.get("/template.do?actionToCall=publishTemplate&templateID=" + template).body().contains("\"status\":\"success\""));
        // Suspending and then resuming logs a resume event under this configuration's name.
        console.get("/changeConfigStatus.do?actionToCall=suspendConfig&collectionID=" + env);
        console.get("/changeConfigStatus.do?actionToCall=resumeConfig&collectionID=" + env);
        // Both events are found by remark key and argument text. The template event matches any
        // argument that begins with the name and _Template, while the resume event needs the name
        // alone.
        String events = "SELECT \"EVENT_ID\" FROM \"EventLog\" WHERE \"EVENT_REMARKS\" = ? AND \"EVENT_REMARKS_ARGS\" LIKE ?";
        Object published = TestServer.value(events, "dc.config.template.published.sdp", name + "_Template%");
        Object resumed = TestServer.value(events, "dc.conf.confutil.resumed_msg", name);
        // Passes only when both events exist and carry different ids; on failure the message shows
        // both values.
        assertTrue(published + " / " + resumed, published != null && resumed != null && !published.equals(resumed));
    }
}
