package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A deleted template (/template deleteTemplate) takes the configurations of its collection: a drive
 * configuration saved as a template leaves no ConfigData row of the template, nor its status or drive rows.
 */
public class TemplateConfigurationDeleteTest {

    @Test
    public void aDeletedTemplateTakesItsConfigurations() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (941, 'TPLUSER941', 'CFGTPL', 2, 1) ON CONFLICT DO NOTHING");
        String name = "TplCfg" + System.nanoTime();
        String targets = "{\"allTargets\":[{\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":{\"isExclude\":false,"
                + "\"isMainTarget\":false,\"targetType\":9},\"rowValues\":[{\"idValue\":\"941\",\"targetDisplayText\":\"TPLUSER941\",\"domain\":\"CFGTPL\"}]}}]}]}";
        console.get("/configAction.do?actionToCall=initSingleConfig&configName=DRIVE_MAP&configType=User");
        console.post("/configAction.do", "actionToCall=addToList&formName=DRIVE_MAP&DRIVE_MAP[0].DRIVE_LETTER=Z&DRIVE_MAP[0].DRIVE_PATH=%5C%5Cs%5Ch"
                + "&DRIVE_MAP[0].ACTION_TO_PERFORM=1");
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Deploy&LABEL=" + name + "&IsTargetBasedConfig=false"
                + "&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0"
                + "&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1"
                + "&CLONE_TYPE=--&DESCRIPTION=d&targetData=" + URLEncoder.encode(targets, StandardCharsets.UTF_8));
        Object drive = TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", name);
        console.get("/configAction.do?actionToCall=saveAsTemplate&collectionID=" + drive + "&IS_USERDEF_TEMPLATE=true&publishaction=1");
        Object[] template = TestServer.query("SELECT t.\"TEMPLATE_ID\", c.\"COLLECTION_ID\", l.\"CONFIG_DATA_ID\" FROM \"DCTemplate\" t JOIN \"CollectionTemplate\" c"
                + " ON c.\"TEMPLATE_ID\" = t.\"TEMPLATE_ID\" JOIN \"CfgDataToCollection\" l ON l.\"COLLECTION_ID\" = c.\"COLLECTION_ID\""
                + " WHERE t.\"TEMPLATE_NAME\" LIKE ?", name + "_Template%").get(0);
        assertEquals(1L, TestServer.value("SELECT COUNT(*) FROM \"DriveConfig\" WHERE \"CONFIG_DATA_ID\" = ?", template[2]));

        assertTrue(console.get("/template.do?actionToCall=deleteTemplate&templateID=" + template[0] + "&collectionID=" + template[1]).body()
                .contains("\"status\":\"success\""));
        assertEquals(0L, TestServer.value("SELECT (SELECT COUNT(*) FROM \"ConfigData\" WHERE \"CONFIG_DATA_ID\" = ?)"
                + " + (SELECT COUNT(*) FROM \"ConfigDataStatus\" WHERE \"CONFIG_DATA_ID\" = ?) + (SELECT COUNT(*) FROM \"DriveConfig\" WHERE \"CONFIG_DATA_ID\" = ?)"
                + " + (SELECT COUNT(*) FROM \"DriveConfigExtn\" WHERE \"CONFIG_DATA_ID\" = ?)", template[2], template[2], template[2], template[2]));
        assertEquals(1L, TestServer.value("SELECT COUNT(*) FROM \"CfgDataToCollection\" WHERE \"COLLECTION_ID\" = ?", drive));
    }
}
