/*
 * These tests drive the console's /configAction pages with one logged-in admin session, as a
 * browser would, and check the rows each configuration kind leaves in PostgreSQL. Most tests
 * follow the same order: initSingleConfig opens a kind's session form, addToList adds each item,
 * and a persist call saves it with the shared page fields and the two target computers. Modify
 * tests call modifyCollection before persistModifiedSingleConfig. Two tests attach handlers to
 * server loggers and poll the captured messages, because queueing and answering are only
 * observable through those log lines.
 */
package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.sym.server.agent.request.AgentRequest;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.nsclient.NSRequest;
import com.adventnet.sym.server.nsclient.NSRequestProcessor;
import com.me.devicemanagement.framework.server.queue.DCQueueData;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * Configuration kinds of the form beans through the console (/configAction with the session form
 * MULTIPLE_CONFIG): registry settings by their catalogue keys, message boxes, browser settings with
 * their favourites, shortcuts with their properties, software installations of one package kept
 * apart; an incomplete form saved as incomplete; a configuration modified and read back with its
 * extension rows; printers and local users modified item by item (each item with its own rows, in
 * the order the page numbers them, an unticked box left false), the printers' data file named by
 * its kind; a configuration saved as a template without targets; package templates listed,
 * shown with their install switches and offered in the templates view; a configuration deployed
 * now queued for the notification server for each of its computers, and a request that cannot be
 * sent answered as not reached.
 */
public class ConfigurationKindsTest {

    /**
     * Fixed page fields appended to every persist body. The string has no leading or trailing "&",
     * so callers must place it between other fields with their own separators.
     */
    private static final String PAGE = "IsTargetBasedConfig=false&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0"
            + "&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1"
            + "&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1&CLONE_TYPE=--&DESCRIPTION=d";
    /**
     * One session is shared by every test, and the session form holds the kind being edited.
     * Within a test the init, add and persist calls must therefore run in that order with no other
     * form opened in between.
     */
    private static ConsoleClient console;
    /** The agent requests' log, which tells each computer's request to the notification server. */
    private static final Logger AGENT_REQUESTS = Logger.getLogger("AgentReqProcessor");

    @BeforeClass
    public static void logIn() throws Exception {
        // Inserts two computers, 911 and 912, whose names KIND911 and KIND912 match the target
        // rows in targets() and the name list sent by the on-demand task. ON CONFLICT DO NOTHING
        // lets the setup run again against a database that already holds them.
        console = ConsoleClient.loggedInAdmin();
        for (long id : new long[] {911, 912}) {
            TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                    + " VALUES (?, ?, 'CFGKIND', 1, 1) ON CONFLICT DO NOTHING", id, "KIND" + id);
            TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?, 61) ON CONFLICT DO NOTHING", id);
        }
    }

    /**
     * A null body sends a GET with the query in the path. Any other body is posted as a form, and
     * only the response text is returned.
     */
    private static String send(String path, String body) throws Exception {
        return (body == null ? console.get(path) : console.post(path, body)).body();
    }

    private static String targets() {
        // The target JSON is percent-encoded because it travels as one value inside a form-encoded
        // body, where its quotes, braces and colons would otherwise break the field list. Its
        // single row lists both computers, 911 and 912.
        return URLEncoder.encode("{\"allTargets\":[{\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":{\"isExclude\":false,"
                + "\"isMainTarget\":false,\"targetType\":8},\"rowValues\":[{\"idValue\":\"911\",\"targetDisplayText\":\"KIND911\"},"
                + "{\"idValue\":\"912\",\"targetDisplayText\":\"KIND912\"}]}}]}]}", StandardCharsets.UTF_8);
    }

    /** Opens the kind's form, adds each item as its page does, then deploys with the page's fields; answers the collection. */
    private static Long deploy(String kind, String label, String fields, String... items) throws Exception {
        // The kind names both the configuration to open and the form each item is added to, so
        // kinds whose items belong to a different form (browser favourites) cannot use this
        // helper.
        send("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=" + kind, null);
        for (String item : items) {
            send("/configAction.do", "actionToCall=addToList&formName=" + kind + "&" + item);
        }
        // The fields argument is appended right after the encoded targets, so it must be empty or
        // begin with "&". Each item, by contrast, is joined with its own "&" and must not start
        // with one.
        send("/configAction.do", "actionToCall=persistSingleConfig&state=Deploy&LABEL=" + label + "&" + PAGE + "&targetData=" + targets() + fields);
        // The collection is found by its label, which is why every caller makes the label unique
        // with System.nanoTime().
        return (Long) TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", label);
    }

    private static Object rows(String table, Long collection) throws Exception {
        // Counts the rows of the given table linked to the collection through CfgDataToCollection.
        // The table name is spliced into the SQL, and the callers pass only fixed names. The count
        // comes back as a Long, hence 1L and 2L in the asserts.
        return TestServer.value("SELECT COUNT(*) FROM \"" + table + "\" t JOIN \"CfgDataToCollection\" c ON c.\"CONFIG_DATA_ID\" = t.\"CONFIG_DATA_ID\""
                + " WHERE c.\"COLLECTION_ID\" = ?", collection);
    }

    private static Object status(Long collection) throws Exception {
        // The status is compared with int literals. A deployed legal notice expects 2, and the
        // incomplete form and the saved template expect 9.
        return TestServer.value("SELECT \"STATUS\" FROM \"CollectionStatus\" WHERE \"COLLECTION_ID\" = ?", collection);
    }

    @Test
    public void kindsOfSeveralBeansAreDeployedWithTheirRows() throws Exception {
        String n = "Kind" + System.nanoTime();
        Long notice = deploy("LEGAL_NOTICE", n + "a", "&LEGAL_NOTICE_COUNT=0&LEGAL_NOTICE[0].LEGAL_NOTICE_CAPTION=Notice"
                + "&LEGAL_NOTICE[0].LEGAL_NOTICE_TEXT=Authorised+use&LEGAL_NOTICE[0].CLEAR_LEGAL_NOTICE=false");
        assertEquals(2, status(notice));
        // The registry keys' labels are joined in alphabetical order. The filled caption and text
        // are expected as keys, and the unticked CLEAR_LEGAL_NOTICE is not among them.
        assertEquals("LEGAL_NOTICE_CAPTION,LEGAL_NOTICE_TEXT", TestServer.value("SELECT string_agg(k.\"LABEL\", ',' ORDER BY k.\"LABEL\")"
                + " FROM \"RegistryConfig\" r JOIN \"ConfigKey\" k ON k.\"CONFIG_KEY_ID\" = r.\"CONFIG_KEY_ID\" JOIN \"CfgDataToCollection\" c"
                + " ON c.\"CONFIG_DATA_ID\" = r.\"CONFIG_DATA_ID\" WHERE c.\"COLLECTION_ID\" = ?", notice));

        Long box = deploy("MESSAGE_BOX", n + "b", "&MESSAGE_BOX_COUNT=0&MESSAGE_BOX[0].MSG_TITLE=Hi&MESSAGE_BOX[0].MSG_CONTENT=Log+off"
                + "&MESSAGE_BOX[0].MSG_OPERATION=1&MESSAGE_BOX[0].MSG_EXEC_TYPE=1&MESSAGE_BOX[0].MSG_STYLE=0&MESSAGE_BOX[0].MSG_TIMEOUT=30");
        assertEquals(1L, rows("MessageBoxConfig", box));

        // This is done by hand rather than with deploy(): the favourite is added under the form
        // IE_FAVORITE, while the configuration opened and persisted is BROWSER_SETTINGS.
        send("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=BROWSER_SETTINGS", null);
        send("/configAction.do", "actionToCall=addToList&formName=IE_FAVORITE&IE_FAVORITE[0].OPERATION_TYPE=1&IE_FAVORITE[0].FAVOURITE_NAME=Intra"
                + "&IE_FAVORITE[0].FAVOURITE_FOLDER=Work&IE_FAVORITE[0].TARGET_PATH=https://intra");
        String b = "BROWSER_SETTINGS[0].";
        send("/configAction.do", "actionToCall=persistSingleConfig&state=Deploy&LABEL=" + n + "c&" + PAGE + "&targetData=" + targets()
                + "&BROWSER_SETTINGS_COUNT=0&" + b + "INTERNET_EXPLORER=true&" + b + "GOOGLE_CHROME=false&" + b + "FIREFOX=false&" + b + "EDGE=false&"
                + b + "DEFAULT_BROWSER=1&" + b + "START_PAGE_ACTION=1&" + b + "START_PAGE=https://intra&" + b + "SEARCH_PAGE=bing&" + b + "PROXY_SERVER=0&"
                + b + "TRUSTED_SITES_ACTION=1&" + b + "RESTRICTED_SITES_ACTION=1&" + b + "INTRANET_SITES_ACTION=1");
        // The label n + "c" identifies this third collection, just as deploy() would look it up.
        Long browser = (Long) TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", n + "c");
        assertEquals(1L, rows("BrowserConfigDetails", browser));
        // The favourite's URL is reached through its ConfigDataItem, which links it to the
        // collection's configuration data.
        assertEquals("https://intra", TestServer.value("SELECT f.\"TARGET_URL\" FROM \"IEFavoritesConfig\" f JOIN \"ConfigDataItem\" i"
                + " ON i.\"CONFIG_DATA_ITEM_ID\" = f.\"CONFIG_DATA_ITEM_ID\" JOIN \"CfgDataToCollection\" c ON c.\"CONFIG_DATA_ID\" = i.\"CONFIG_DATA_ID\""
                + " WHERE c.\"COLLECTION_ID\" = ?", browser));
    }

    @Test
    public void aConfigurationDeployedNowIsQueuedForEachComputer() throws Exception {
        // A copy-on-write list lets server threads publish log records while the test thread
        // streams over the messages.
        List<String> messages = new CopyOnWriteArrayList<>();
        AGENT_REQUESTS.addHandler(new Handler() {
            public void publish(LogRecord r) { messages.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        });
        // Gives both computers the highest agent version in DCServerInfo, or '0' when none is
        // stored, before the task is started.
        TestServer.update("UPDATE \"ManagedComputer\" SET \"AGENT_VERSION\" = COALESCE((SELECT MAX(\"AGENT_VERSION\") FROM \"DCServerInfo\"), '0')"
                + " WHERE \"RESOURCE_ID\" IN (911, 912)");
        Long now = deploy("ENVIRONMENT_VARIABLE", "Now" + System.nanoTime(), "", "ENVIRONMENT_VARIABLE[0].VARIABLE_NAME=A&ENVIRONMENT_VARIABLE[0].VALUE=1");
        // The target ids and names must match the computers inserted in logIn, in the same order.
        send("/configAction.do?actionToCall=initiateOnDemandTask&collectionID=" + now + "&targetList=911,912&resWithNameList=KIND911,KIND912", null);
        // The trailing space after the collection id keeps, for example, collection 15 from
        // matching a line for collection 150.
        String queued = "NSRequest is added in Queue.[ Collection:" + now + " ";
        // Polls for up to 50 × 200 ms, about ten seconds, and stops early once two matching lines
        // have been logged.
        for (int i = 0; i < 50 && messages.stream().filter(m -> m.contains(queued)).count() < 2; i++) {
            Thread.sleep(200);
        }
        // Each computer is expected in the order it was listed, as "1 out of 2" for 911 and "2 out
        // of 2" for 912. The whole captured log becomes the failure message.
        assertTrue(messages.toString(), messages.stream().anyMatch(m -> m.contains("(ResID 911) 1 out of 2  " + queued)));
        assertTrue(messages.toString(), messages.stream().anyMatch(m -> m.contains("(ResID 912) 2 out of 2  " + queued)));
    }

    @Test
    public void aRequestWithNoComputerIsAnsweredAsNotReached() throws Exception {
        List<String> responses = new CopyOnWriteArrayList<>();
        Logger.getLogger("AgentResponseLogger").addHandler(new Handler() {
            public void publish(LogRecord r) { responses.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        });
        // The request is built with a null second argument and an empty list. Its first argument,
        // 8, reappears as the Response Command expected below.
        AgentRequest request = AgentRequestHandler.getInstance().createAgentRequest(8, null, new ArrayList(), 1);
        NSRequest nsrequest = new NSRequest();
        nsrequest.createNSRequestData(911L, "{}");
        nsrequest.setAgentRequest(request);
        DCQueueData qData = new DCQueueData();
        qData.queueData = nsrequest;
        // The processor is called directly on the test thread with a queue item wrapping the
        // request for computer 911, instead of going through a queue.
        new NSRequestProcessor().processData(qData);
        // The " |" after the id stops request 12 from matching a response that starts with request
        // 123.
        String answered = "Request ID : " + request.getRequestID() + " |";
        for (int i = 0; i < 50 && responses.stream().noneMatch(m -> m.startsWith(answered)); i++) {
            Thread.sleep(200);
        }
        // The response must match both this request's id and the expected status and command
        // fields.
        assertTrue(responses.toString(), responses.stream().anyMatch(m -> m.startsWith(answered) && m.contains("| Response Status : 1 | Response Command : 8 ")));
    }

    @Test
    public void anIncompleteFormIsSavedAsIncomplete() throws Exception {
        // The caption and text are sent empty, and the test expects status 9 rather than the 2 of
        // the filled legal notice.
        Long notice = deploy("LEGAL_NOTICE", "Empty" + System.nanoTime(), "&LEGAL_NOTICE_COUNT=0&LEGAL_NOTICE[0].LEGAL_NOTICE_CAPTION="
                + "&LEGAL_NOTICE[0].LEGAL_NOTICE_TEXT=&LEGAL_NOTICE[0].CLEAR_LEGAL_NOTICE=false");
        assertEquals(9, status(notice));
    }

    @Test
    public void aShortcutIsModifiedAndReadBackWithItsProperties() throws Exception {
        String name = "Shortcut" + System.nanoTime();
        // Each field list is written without index prefixes. The replace calls add the prefix
        // before every field, so "SC_NAME=Old&SC_LOCATION=0" becomes
        // "SHORTCUT[0].SC_NAME=Old&SHORTCUT[0].SC_LOCATION=0".
        String portal = "SC_NAME=Portal&SC_LOCATION=0&SC_OPERATION=1&SC_TYPE=1&SC_TARGET=https://intra&SC_TARGET_ARGS=&START_IN_FOLDER="
                + "&SC_COMMENT=c&ICON_NAME=&SC_KEY=&RUN_WINDOW=1&OVERWRITE=true&RUN_AS_ADMIN=false&CUSTOM_LOCATION_PATH=";
        String old = "SC_NAME=Old&SC_LOCATION=0&SC_OPERATION=2&SC_TYPE=1";
        // Both items use index 0 because addToList receives them one at a time. Two ShortcutConfig
        // rows are then expected.
        Long shortcut = deploy("SHORTCUT", name, "", "SHORTCUT[0]." + portal.replace("&", "&SHORTCUT[0]."), "SHORTCUT[0]." + old.replace("&", "&SHORTCUT[0]."));
        assertEquals(2L, rows("ShortcutConfig", shortcut));

        // Opening the saved collection must show the stored target, and it is done before the
        // modified form is persisted, as the page does.
        assertTrue(send("/configAction.do?actionToCall=modifyCollection&collectionID=" + shortcut, null).contains("https://intra"));
        // In the modify body the two stored shortcuts are addressed as [1] and [2], and only the
        // first one's target is changed.
        send("/configAction.do", "actionToCall=persistModifiedSingleConfig&state=Deploy&LABEL=" + name + "&" + PAGE + "&targetData=" + targets()
                + "&SHORTCUT[1]." + portal.replace("&", "&SHORTCUT[1].").replace("https://intra", "https://changed")
                + "&SHORTCUT[2]." + old.replace("&", "&SHORTCUT[2]."));
        assertEquals("https://changed", TestServer.value("SELECT p.\"SC_TARGET\" FROM \"ShortcutPropsConfig\" p JOIN \"ShortcutConfig\" s"
                + " ON s.\"SC_CONFIG_ID\" = p.\"SC_CONFIG_ID\" JOIN \"CfgDataToCollection\" c ON c.\"CONFIG_DATA_ID\" = s.\"CONFIG_DATA_ID\""
                + " WHERE c.\"COLLECTION_ID\" = ?", shortcut));
    }

    @Test
    public void aTickedMissionControlPaneIsSavedWithTheOtherPanes() throws Exception {
        String name = "Panes" + System.nanoTime();
        String f = "SYSTEMPREFERENCE_RESTRICTIONS_OSX[0].";
        send("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=SYSTEMPREFERENCE_RESTRICTIONS_OSX", null);
        send("/configAction.do", "actionToCall=addToList&formName=SYSTEMPREFERENCE_RESTRICTIONS_OSX&" + f + "IS_DISABLED=true&" + f + "MISSION_CONTROL=true&"
                + f + "MOUSE=true");
        // Saved with state Draft, so the collection is looked up by name in the query instead of
        // through deploy().
        send("/configAction.do", "actionToCall=persistSingleConfig&state=Draft&LABEL=" + name + "&" + PAGE + "&targetData=" + targets());
        // Three boxes are ticked, and the pane ids are expected as "19,20", joined in numeric
        // order.
        assertEquals("19,20", TestServer.value("SELECT string_agg(p.\"OSX_SYSTEM_PREFERENCE_PANE_ID\"::text, ',' ORDER BY p.\"OSX_SYSTEM_PREFERENCE_PANE_ID\")"
                + " FROM \"SelectedPreferencePaneList\" p JOIN \"CfgDataToCollection\" c ON c.\"CONFIG_DATA_ID\" = p.\"CONFIG_DATA_ID\" JOIN \"Collection\" l"
                + " ON l.\"COLLECTION_ID\" = c.\"COLLECTION_ID\" WHERE l.\"COLLECTION_NAME\" = ?", name));
    }

    @Test
    public void printersAndLocalUsersAreModifiedItemByItem() throws Exception {
        String name = "Printers" + System.nanoTime();
        String p = "IP_PRINTER[0].";
        // The first printer carries its address and port fields. The second has only a name, an
        // operation and a user name.
        Long printers = deploy("IP_PRINTER", name, "", p + "PRINTER_DISP_NAME=HP1&" + p + "PRINTER_OPERATION=1&" + p + "FILE_LOCATION_TYPE=1&"
                + p + "SHARED_DRIVER_PATH=drv&" + p + "DNS_OR_IP_OF_PRINTER=10.0.0.5&" + p + "PROTOCOL_NAME=RAW&" + p + "PORT_NUMBER=9100&"
                + p + "PORT_NAME=IP_1&" + p + "USER_NAME=--", p + "PRINTER_DISP_NAME=HP2&" + p + "PRINTER_OPERATION=2&" + p + "USER_NAME=--");
        // The data file lies under the server home, in a folder named after the collection id,
        // with a file name taken from the kind.
        assertTrue(new java.io.File(System.getProperty("server.home"), "webapps/DesktopCentral/client-data/1/collections/" + printers + "/ip_printer.xml").isFile());
        assertTrue(send("/configAction.do?actionToCall=modifyCollection&collectionID=" + printers, null).contains("10.0.0.5"));
        // Only the changed fields are sent: a new address for item [1] and a new name for item
        // [2].
        send("/configAction.do", "actionToCall=persistModifiedSingleConfig&state=Deploy&LABEL=" + name + "&" + PAGE + "&targetData=" + targets()
                + "&IP_PRINTER[1].DNS_OR_IP_OF_PRINTER=10.0.0.6&IP_PRINTER[2].PRINTER_DISP_NAME=HP3");
        assertEquals("HP1 10.0.0.6,HP3 -", TestServer.value("SELECT string_agg(p.\"PRINTER_DISP_NAME\" || ' ' || COALESCE(e.\"DNS_OR_IP_OF_PRINTER\", '-'),"
                + " ',' ORDER BY i.\"EXECUTION_ORDER\") FROM \"ConfigDataItem\" i JOIN \"IPPrinterConfig\" p ON p.\"CONFIG_DATA_ITEM_ID\" = i.\"CONFIG_DATA_ITEM_ID\""
                + " LEFT JOIN \"IPPrinterConfigExtn\" e ON e.\"CONFIG_DATA_ITEM_ID\" = i.\"CONFIG_DATA_ITEM_ID\" JOIN \"CfgDataToCollection\" c"
                + " ON c.\"CONFIG_DATA_ID\" = i.\"CONFIG_DATA_ID\" WHERE c.\"COLLECTION_ID\" = ?", printers));

        String u = "USER_MGMT[0].";
        Long users = deploy("USER_MGMT", name + "u", "", u + "ACTION_TO_PERFORM=1&" + u + "USER_NAME=alice&" + u + "NU_NEW_USER=alice&"
                + u + "FULL_NAME=Alice&" + u + "ISPASSWORDMODIFIED=true&" + u + "PASSWD=Secret1&" + u + "MEMBER_ADD=Users&" + u + "MEMBER_REMOVE=&"
                + u + "MUST_CHANGE=0&" + u + "CANT_CHANGE=0&" + u + "NEVER_EXPIRES=1&" + u + "ACC_DISABLED=0&" + u + "ACC_LOCK=0&" + u + "HOME_FOLDER=0");
        send("/configAction.do?actionToCall=modifyCollection&collectionID=" + users, null);
        // Unlike the printers, the single local user is modified at index [0], and only its full
        // name changes.
        send("/configAction.do", "actionToCall=persistModifiedSingleConfig&state=Deploy&LABEL=" + name + "u&" + PAGE + "&targetData=" + targets()
                + "&USER_MGMT[0].FULL_NAME=Alice+B");
        assertEquals("Alice B", TestServer.value("SELECT p.\"FULL_NAME\" FROM \"LocalUserProps\" p JOIN \"LocalUserConfig\" l"
                + " ON l.\"USER_ACCOUNT_CFG_ID\" = p.\"USER_ACCOUNT_CFG_ID\" JOIN \"CfgDataToCollection\" c ON c.\"CONFIG_DATA_ID\" = l.\"CONFIG_DATA_ID\""
                + " WHERE c.\"COLLECTION_ID\" = ?", users));
    }

    @Test
    public void aConfigurationSavedAsTemplateHasNoTargets() throws Exception {
        String name = "Tmpl" + System.nanoTime();
        Long env = deploy("ENVIRONMENT_VARIABLE", name, "", "ENVIRONMENT_VARIABLE[0].VARIABLE_NAME=A&ENVIRONMENT_VARIABLE[0].VALUE=1");
        // The template is requested by GET for the deployed collection.
        send("/configAction.do?actionToCall=saveAsTemplate&collectionID=" + env + "&IS_USERDEF_TEMPLATE=true&publishaction=1", null);
        // The template name is matched as the label followed by "_Template" and any suffix. Its
        // collection is expected to carry status 9.
        assertEquals(9, TestServer.value("SELECT s.\"STATUS\" FROM \"DCTemplate\" t JOIN \"CollectionTemplate\" c ON c.\"TEMPLATE_ID\" = t.\"TEMPLATE_ID\""
                + " JOIN \"CollectionStatus\" s ON s.\"COLLECTION_ID\" = c.\"COLLECTION_ID\" WHERE t.\"TEMPLATE_NAME\" LIKE ?", name + "_Template%"));
    }

    @Test
    public void packageTemplatesAreListedWithTheirSwitches() throws Exception {
        // A package, its platform, its download location and one install switch are inserted under
        // fixed ids. ON CONFLICT DO NOTHING keeps reruns from failing on rows already present.
        TestServer.update("INSERT INTO \"Patch\" (\"PATCHID\", \"PATCHNAME\", \"SBID\", \"PackageStatus\", \"ISSUPERCEDED\") VALUES (790001, 'Tool 1.0', 0, 2, 0)"
                + " ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"PackageExtn\" (\"PATCHID\", \"PACKAGE_NAME\", \"EXTENSION\", \"PACKAGE_SIZE\", \"SHOW_IN_TEMPLATE_MANUAL\","
                + " \"AUTOMATED_STATUS\", \"IS_AUTOMATED\", \"VERSION\") VALUES (790001, 'KindTool', 3, 2048, 0, 1, true, '1.0') ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"PMPatchType\" (\"PATCHID\", \"PLATFORM_ID\", \"STATUS\") VALUES (790001, 1, 0) ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"PMPatchLocation\" (\"PATCHID\", \"PMLOCATIONID\", \"LANGUAGEID\", \"PATCHNAME\", \"PATH\")"
                + " VALUES (790001, 790001, 1, 'tool.exe', 'https://vendor/tool.exe') ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"ISwitch\" (\"SWITCHID\", \"SWITCH\", \"VALUE\") VALUES (7901, 'silent', '/quiet') ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"PatchToSwitchRel\" (\"SWITCHID\", \"PATCHID\", \"LANGUAGEID\") VALUES (7901, 790001, 1) ON CONFLICT DO NOTHING");

        // The tree node id joins the package id and the switch id with a colon, as in
        // "790001:7901".
        assertTrue(send("/inventoryMSI.do?actionToCall=getTreeXML", null).contains("id=\"790001:7901\""));
        // The install arguments of the package must include the inserted switch's value.
        assertTrue(send("/inventoryMSI.do?actionToCall=getArgForPkg&packageId=790001", null).contains("VALUE=\"/quiet\""));
        // The automated packages view must offer the package for a single-package configuration.
        assertTrue(send("/MSIInventoryRetriever.do?viewName=AutomatedPackagesView", null).contains("createSinglePackage(790001)"));
    }
}
