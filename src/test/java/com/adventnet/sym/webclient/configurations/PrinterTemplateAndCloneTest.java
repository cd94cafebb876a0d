/*
 * Builds a two-printer configuration through the console, deploys it to one seeded computer, saves
 * it as a template and clones it. It then compares each collection's printer items as read back
 * from the database. The class-wide console and the seeded computer are set up once before the
 * test. items() turns a collection's rows into one comparable string and decrypts stored passwords
 * on the way. The template call comes after the deploy, and the clone's persist comes after
 * cloneCollection.
 */
package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A printer configuration (its items extend ConfigDataItem) saved as a template and cloned through
 * the console: each copy gets its own items with the printers, addresses and credential of the
 * source, and the source keeps its rows.
 */
public class PrinterTemplateAndCloneTest {

    /**
     * The fixed page fields that every persist here posts along with the label and the targets.
     */
    private static final String PAGE = "IsTargetBasedConfig=false&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0"
            + "&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1"
            + "&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1&CLONE_TYPE=--&DESCRIPTION=d";
    /**
     * One target row for the seeded computer 941, in the JSON the target page posts, URL-encoded
     * so it can sit in a form body.
     */
    private static final String TARGETS = URLEncoder.encode("{\"allTargets\":[{\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":"
            + "{\"isExclude\":false,\"isMainTarget\":false,\"targetType\":8},\"rowValues\":[{\"idValue\":\"941\",\"targetDisplayText\":\"PRN941\","
            + "\"domain\":\"CFGPRN\"}]}}]}]}", StandardCharsets.UTF_8);
    /**
     * Shared by the class and set once in logIn, so every request runs in one admin session.
     */
    private static ConsoleClient console;

    @BeforeClass
    public static void logIn() throws Exception {
        console = ConsoleClient.loggedInAdmin();
        // ON CONFLICT DO NOTHING lets the seed run again against a database that already holds
        // resource 941.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (941, 'PRN941', 'CFGPRN', 1, 1) ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (941, 61) ON CONFLICT DO NOTHING");
    }

    /** The items of the collections named so, in their order: printer, address, user and password. */
    private static String items(String collection) throws Exception {
        StringBuilder items = new StringBuilder();
        // LIKE lets callers pass a pattern such as a _Template% suffix. The left joins keep items
        // that have no address or credential row, and rows come in execution order.
        for (Object[] r : TestServer.query("SELECT p.\"PRINTER_DISP_NAME\", e.\"DNS_OR_IP_OF_PRINTER\", r.\"USER_NAME\", r.\"PASSWORD\""
                + " FROM \"Collection\" c JOIN \"CfgDataToCollection\" x ON x.\"COLLECTION_ID\" = c.\"COLLECTION_ID\" JOIN \"ConfigDataItem\" i"
                + " ON i.\"CONFIG_DATA_ID\" = x.\"CONFIG_DATA_ID\" JOIN \"IPPrinterConfig\" p ON p.\"CONFIG_DATA_ITEM_ID\" = i.\"CONFIG_DATA_ITEM_ID\""
                + " LEFT JOIN \"IPPrinterConfigExtn\" e ON e.\"CONFIG_DATA_ITEM_ID\" = i.\"CONFIG_DATA_ITEM_ID\" LEFT JOIN \"ConfigDataItemCred\" r"
                + " ON r.\"CONFIG_DATA_ITEM_ID\" = i.\"CONFIG_DATA_ITEM_ID\" WHERE c.\"COLLECTION_NAME\" LIKE ? ORDER BY i.\"EXECUTION_ORDER\"", collection)) {
            // Stored passwords are encrypted, so they are decrypted before comparing. A missing
            // credential row gives null and skips decryption.
            String password = r[3] == null ? null : ApiFactoryProvider.getCryptoAPI().decrypt((String) r[3], 8);
            // A comma goes before every item but the first, and null columns append as the text
            // null. So HP2, with no address or credential, reads HP2 null null null.
            items.append(items.length() == 0 ? "" : ",").append(r[0]).append(' ').append(r[1]).append(' ').append(r[2]).append(' ').append(password);
        }
        return items.toString();
    }

    @Test
    public void aPrinterConfigurationIsSavedAsTemplateAndClonedWithItsOwnItems() throws Exception {
        String name = "Prn" + System.nanoTime();
        String p = "IP_PRINTER[0].";
        console.get("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=IP_PRINTER");
        console.post("/configAction.do", "actionToCall=addToList&formName=IP_PRINTER&" + p + "PRINTER_DISP_NAME=HP1&" + p + "PRINTER_OPERATION=1&"
                + p + "FILE_LOCATION_TYPE=1&" + p + "SHARED_DRIVER_PATH=drv&" + p + "DNS_OR_IP_OF_PRINTER=10.0.0.5&" + p + "PROTOCOL_NAME=RAW&"
                + p + "PORT_NUMBER=9100&" + p + "PORT_NAME=IP_1&" + p + "USER_NAME=bob&" + p + "PASSWORD=Secret1&" + p + "ISPASSWORDMODIFIED=true");
        // The second printer posts -- as its user and no address; the expected string below shows
        // it stored with no address or credential.
        console.post("/configAction.do", "actionToCall=addToList&formName=IP_PRINTER&" + p + "PRINTER_DISP_NAME=HP2&" + p + "PRINTER_OPERATION=2&"
                + p + "USER_NAME=--");
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Deploy&LABEL=" + name + "&" + PAGE + "&targetData=" + TARGETS);
        Long source = (Long) TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", name);
        // One string for both items, used to check the source, the template and the copy alike.
        String printers = "HP1 10.0.0.5 bob Secret1,HP2 null null null";
        assertEquals(printers, items(name));

        // Saves the deployed source as a template; the template's name is later matched as the
        // label followed by _Template.
        console.get("/configAction.do?actionToCall=saveAsTemplate&collectionID=" + source + "&IS_USERDEF_TEMPLATE=true&publishaction=1");
        console.get("/configAction.do?actionToCall=cloneCollection&collectionID=" + source + "&configId=120&cloneType=All");
        // Saves the clone opened by cloneCollection under its own label.
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Draft&LABEL=" + name + "Copy&" + PAGE + "&targetData=" + TARGETS);
        // The source must still read the same after both copies are made.
        assertEquals(printers, items(name));
        assertEquals(printers, items(name + "_Template%"));
        assertEquals(printers, items(name + "Copy"));
        // The LIKE pattern matches the source, the template and the copy, with two items each. Six
        // distinct item ids therefore shows that no copy shares item rows with another.
        assertEquals(6L, TestServer.value("SELECT COUNT(DISTINCT i.\"CONFIG_DATA_ITEM_ID\") FROM \"Collection\" c JOIN \"CfgDataToCollection\" x"
                + " ON x.\"COLLECTION_ID\" = c.\"COLLECTION_ID\" JOIN \"ConfigDataItem\" i ON i.\"CONFIG_DATA_ID\" = x.\"CONFIG_DATA_ID\""
                + " WHERE c.\"COLLECTION_NAME\" LIKE ?", name + "%"));
    }
}
