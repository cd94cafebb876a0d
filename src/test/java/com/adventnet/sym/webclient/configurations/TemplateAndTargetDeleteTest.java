/*
 * Deploys environment variable configurations through a shared admin console and checks which
 * database rows the template and target deletes remove or keep. logIn seeds two computers in
 * domain CFGDEL once. targets() builds the target JSON for one computer, or for the domain minus
 * the other, and deploy() saves a configuration and returns its collection id. One test deletes a
 * template and counts its links, and another has a Tools_Write user try to delete the admin's
 * template. A third replaces domain targets with a single computer and counts the old filter rows.
 */
package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * Deletes of configuration rows that leave their own rows to the database: a deleted template takes
 * its collection's template and configuration links and its own configuration (the source keeps its own), and a configuration's replaced targets take
 * their expressions, components, values and value parameters.
 */
public class TemplateAndTargetDeleteTest {

    private static final String PAGE = "IsTargetBasedConfig=false&ENABLE_EMAIL_NOTIFY=false&EMAIL_DURATION=0&EMAIL_ENABLED_DAYS=0"
            + "&TEMPLATE_PAGE=false&ENABLE_RETRY=false&NO_OF_RETRIES=0&REFRESH_MIN_RETRY=0&LOGON_STARTUP_MIN_RETRY=0&APPLY_ALWAYS=1"
            + "&IS_CONFIG_COLLECTION=true&EXECUTION_OPTION=0&TEMPLATE_TYPE=-1&CLONE_TYPE=--&DESCRIPTION=d";
    /**
     * A single variable A with value 1, posted as the configuration's one item.
     */
    private static final String ENV = "ENVIRONMENT_VARIABLE[0].VARIABLE_NAME=A&ENVIRONMENT_VARIABLE[0].VALUE=1";
    private static ConsoleClient console;

    @BeforeClass
    public static void logIn() throws Exception {
        console = ConsoleClient.loggedInAdmin();
        // Seeds computers 931 and 932; ON CONFLICT skips them if they already exist.
        for (long id : new long[] {931, 932}) {
            TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                    + " VALUES (?, ?, 'CFGDEL', 1, 1) ON CONFLICT DO NOTHING", id, "DEL" + id);
            TestServer.update("INSERT INTO \"ManagedComputer\" (\"RESOURCE_ID\", \"MANAGED_STATUS\") VALUES (?, 61) ON CONFLICT DO NOTHING", id);
        }
    }

    /** The computer 931, or the domain CFGDEL without the computer 932, as the target page posts them. */
    private static String targets(boolean domain) {
        // One target row: the first %s takes isExclude, %d the target type and the last %s the row
        // values.
        String row = "{\"singleTargetRow\":{\"rowProperties\":{\"isExclude\":%s,\"isMainTarget\":false,\"targetType\":%d},\"rowValues\":[%s]}}";
        // The domain case is two rows: the domain CFGDEL as type 4, and computer 932 as an
        // excluded type 8 row. The other case is computer 931 alone as type 8.
        String rows = domain ? String.format(row, false, 4, "{\"idValue\":\"CFGDEL\",\"targetDisplayText\":\"CFGDEL\"}") + ","
                + String.format(row, true, 8, "{\"idValue\":\"932\",\"targetDisplayText\":\"DEL932\",\"domain\":\"CFGDEL\"}")
                : String.format(row, false, 8, "{\"idValue\":\"931\",\"targetDisplayText\":\"DEL931\",\"domain\":\"CFGDEL\"}");
        return URLEncoder.encode("{\"allTargets\":[{\"singleTargetComponent\":[" + rows + "]}]}", StandardCharsets.UTF_8);
    }

    /** Deploys an environment variable configuration to the targets; answers its collection. */
    private static Long deploy(String label, String targets) throws Exception {
        console.get("/configAction.do?actionToCall=initSingleConfig&configType=Computer&configName=ENVIRONMENT_VARIABLE");
        console.post("/configAction.do", "actionToCall=addToList&formName=ENVIRONMENT_VARIABLE&" + ENV);
        console.post("/configAction.do", "actionToCall=persistSingleConfig&state=Deploy&LABEL=" + label + "&" + PAGE + "&targetData=" + targets);
        // The label is unique per test, so the lookup by name finds this deploy's collection.
        return (Long) TestServer.value("SELECT \"COLLECTION_ID\" FROM \"Collection\" WHERE \"COLLECTION_NAME\" = ?", label);
    }

    @Test
    public void aDeletedTemplateTakesItsCollectionsLinks() throws Exception {
        String name = "DelTmpl" + System.nanoTime();
        Long env = deploy(name, targets(false));
        console.get("/configAction.do?actionToCall=saveAsTemplate&collectionID=" + env + "&IS_USERDEF_TEMPLATE=true&publishaction=1");
        // Reads the template's id, its collection and that collection's configuration data id,
        // taking the first row.
        Object[] template = TestServer.query("SELECT t.\"TEMPLATE_ID\", c.\"COLLECTION_ID\", l.\"CONFIG_DATA_ID\" FROM \"DCTemplate\" t JOIN \"CollectionTemplate\" c"
                + " ON c.\"TEMPLATE_ID\" = t.\"TEMPLATE_ID\" JOIN \"CfgDataToCollection\" l ON l.\"COLLECTION_ID\" = c.\"COLLECTION_ID\""
                + " WHERE t.\"TEMPLATE_NAME\" LIKE ?", name + "_Template%").get(0);

        // The delete answers JSON whose status is success.
        assertTrue(console.get("/template.do?actionToCall=deleteTemplate&templateID=" + template[0] + "&collectionID=" + template[1]).body()
                .contains("\"status\":\"success\""));
        // Sums both link counts for the template's collection, so zero means neither link table
        // keeps a row.
        assertEquals(0L, TestServer.value("SELECT (SELECT COUNT(*) FROM \"CollectionTemplate\" WHERE \"COLLECTION_ID\" = ?)"
                + " + (SELECT COUNT(*) FROM \"CfgDataToCollection\" WHERE \"COLLECTION_ID\" = ?)", template[1], template[1]));
        // The template's configuration data, its status and its environment variable rows are all
        // gone.
        assertEquals(0L, TestServer.value("SELECT (SELECT COUNT(*) FROM \"ConfigData\" WHERE \"CONFIG_DATA_ID\" = ?)"
                + " + (SELECT COUNT(*) FROM \"ConfigDataStatus\" WHERE \"CONFIG_DATA_ID\" = ?) + (SELECT COUNT(*) FROM \"EnvVariableConfig\" WHERE \"CONFIG_DATA_ID\" = ?)",
                template[2], template[2], template[2]));
        // The source collection keeps its one configuration link.
        assertEquals(1L, TestServer.value("SELECT COUNT(*) FROM \"CfgDataToCollection\" WHERE \"COLLECTION_ID\" = ?", env));
    }

    @Test
    public void anotherUsersTemplateStaysOnAMultiDelete() throws Exception {
        String name = "KeepTmpl" + System.nanoTime();
        Long env = deploy(name, targets(false));
        console.get("/configAction.do?actionToCall=saveAsTemplate&collectionID=" + env + "&IS_USERDEF_TEMPLATE=true&publishaction=1");
        Object template = TestServer.value("SELECT \"TEMPLATE_ID\" FROM \"DCTemplate\" WHERE \"TEMPLATE_NAME\" LIKE ?", name + "_Template%");
        String tag = String.valueOf(System.nanoTime() % 100000);
        String user = "tmpl" + tag;
        // Adds a second user with the Tools_Write role, who is not the one that made the template.
        console.addUser(user, "Tools_Write");

        // Asks to delete the template as that user, with nothing to retain.
        ConsoleClient.loggedIn(user, "Secret#2024x").post("/template.do", "actionToCall=deleteMulTemplate&tempIdToDelete=" + template + "&tempIdToRetain=");
        // The template row still exists.
        assertEquals(1L, TestServer.value("SELECT COUNT(*) FROM \"DCTemplate\" WHERE \"TEMPLATE_ID\" = ?", template));
    }

    @Test
    public void replacedTargetsTakeTheirExpressionsComponentsAndValues() throws Exception {
        String name = "DelTargets" + System.nanoTime();
        Long env = deploy(name, targets(true));
        // Collects the distinct expression, component and value ids under the collection's filter
        // as comma-joined text. It also counts value parameters through a left join.
        Object[] old = TestServer.query("SELECT string_agg(DISTINCT e.\"FILTER_EXPRESSION_ID\"::text, ','), string_agg(DISTINCT c.\"FILTER_COMP_EXPR_ID\"::text, ','),"
                + " string_agg(DISTINCT v.\"FILTER_COMP_VALUE_ID\"::text, ','), COUNT(p.\"FILTER_COMP_VALUE_ID\") FROM \"FilterToCollection\" f"
                + " JOIN \"FilterExpression\" e ON e.\"FILTER_ID\" = f.\"FILTER_ID\" JOIN \"FilterComponentExpr\" c ON c.\"FILTER_EXPRESSION_ID\" = e.\"FILTER_EXPRESSION_ID\""
                + " JOIN \"FilterComponentValue\" v ON v.\"FILTER_COMP_EXPR_ID\" = c.\"FILTER_COMP_EXPR_ID\""
                + " LEFT JOIN \"FilterCompValueParams\" p ON p.\"FILTER_COMP_VALUE_ID\" = v.\"FILTER_COMP_VALUE_ID\" WHERE f.\"COLLECTION_ID\" = ?", env).get(0);
        // The domain-and-exclude targets produced filter rows, parameters among them.
        assertNotNull(old[0]);
        assertTrue(((Long) old[3]) > 0);

        console.get("/configAction.do?actionToCall=modifyCollection&collectionID=" + env);
        // Replaces the targets with computer 931 alone.
        console.post("/configAction.do", "actionToCall=persistModifiedSingleConfig&state=Deploy&LABEL=" + name + "&" + PAGE + "&targetData=" + targets(false));
        // Matches a column against the comma list passed as one parameter, split and cast to
        // bigint.
        String in = " = ANY(string_to_array(?, ',')::bigint[])";
        // Parameters are looked up by the old value ids, so that list is passed twice. Zero means
        // every old row of all four kinds is gone.
        assertEquals(0L, TestServer.value("SELECT (SELECT COUNT(*) FROM \"FilterExpression\" WHERE \"FILTER_EXPRESSION_ID\"" + in + ")"
                + " + (SELECT COUNT(*) FROM \"FilterComponentExpr\" WHERE \"FILTER_COMP_EXPR_ID\"" + in + ")"
                + " + (SELECT COUNT(*) FROM \"FilterComponentValue\" WHERE \"FILTER_COMP_VALUE_ID\"" + in + ")"
                + " + (SELECT COUNT(*) FROM \"FilterCompValueParams\" WHERE \"FILTER_COMP_VALUE_ID\"" + in + ")", old[0], old[1], old[2], old[2]));
    }
}
