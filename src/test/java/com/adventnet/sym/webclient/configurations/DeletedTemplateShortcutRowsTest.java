package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A template made from a shortcut configuration of two shortcuts, deleted from the templates list,
 * goes with its shortcuts' properties; the configuration it was made from keeps its own.
 */
public class DeletedTemplateShortcutRowsTest {

    private static final String PAGE = "IsTargetBasedConfig=false&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0"
            + "&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1"
            + "&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1&CLONE_TYPE=--&DESCRIPTION=d";

    /** The ids of the collection's shortcuts, comma-separated. */
    private static Object shortcuts(Object collection) throws Exception {
        return TestServer.value("SELECT string_agg(s.\"SC_CONFIG_ID\"::text, ',') FROM \"ShortcutConfig\" s JOIN \"CfgDataToCollection\" c"
                + " ON c.\"CONFIG_DATA_ID\" = s.\"CONFIG_DATA_ID\" WHERE c.\"COLLECTION_ID\" = ?", collection);
    }

    private static Object properties(Object shortcuts) throws Exception {
        return TestServer.value("SELECT COUNT(*) FROM \"ShortcutPropsConfig\" WHERE \"SC_CONFIG_ID\" = ANY(string_to_array(?, ',')::bigint[])", shortcuts);
    }

    @Test
    public void aDeletedTemplateGoesWithItsShortcutsProperties() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (925, 'SCPC1', 'SCTEST', 1, 1) ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (925, 61) ON CONFLICT DO NOTHING");
        String name = "ScTmpl" + System.nanoTime();
        String s = "&SHORTCUT[0].";
        console.get("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=SHORTCUT");
        for (String target : new String[] {"pad.exe", "calc.exe"}) {
            console.post("/configAction.do", "actionToCall=addToList&formName=SHORTCUT" + s + "SC_NAME=" + target + s + "SC_LOCATION=0" + s + "SC_OPERATION=1"
                    + s + "SC_TYPE=1" + s + "RUN_WINDOW=1" + s + "SC_TARGET=C:%5C" + target);
        }
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Deploy&LABEL=" + name + "&" + PAGE + "&targetData="
                + ConsoleClient.urlEncode("{\"allTargets\":[{\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":{\"isExclude\":false,"
                + "\"isMainTarget\":false,\"targetType\":8},\"rowValues\":[{\"idValue\":\"925\",\"targetDisplayText\":\"SCPC1\"}]}}]}]}"));
        Object source = TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", name);
        console.get("/configAction.do?actionToCall=saveAsTemplate&collectionID=" + source + "&IS_USERDEF_TEMPLATE=true&publishaction=1");
        Object[] template = TestServer.query("SELECT t.\"TEMPLATE_ID\", c.\"COLLECTION_ID\" FROM \"DCTemplate\" t JOIN \"CollectionTemplate\" c"
                + " ON c.\"TEMPLATE_ID\" = t.\"TEMPLATE_ID\" WHERE t.\"TEMPLATE_NAME\" LIKE ?", name + "_Template%").get(0);
        Object copies = shortcuts(template[1]);
        assertEquals(2L, properties(copies));

        console.get("/template.do?actionToCall=deleteTemplate&templateID=" + template[0] + "&collectionID=" + template[1]);
        assertEquals(0L, TestServer.value("SELECT COUNT(*) FROM \"DCTemplate\" WHERE \"TEMPLATE_ID\" = ?", template[0]));
        assertEquals(0L, properties(copies));
        assertEquals(2L, properties(shortcuts(source)));
    }
}
