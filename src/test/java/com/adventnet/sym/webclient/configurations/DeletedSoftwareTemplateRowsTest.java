package com.adventnet.sym.webclient.configurations;

import static org.junit.Assert.assertEquals;

import com.adventnet.sym.server.config.TrashedSoftwareCollectionRowsTest;

import org.junit.Test;

import testsupport.ConsoleClient;
import testsupport.TestServer;

/**
 * A template made from a software installation configuration, deleted from the templates list, goes
 * with its collection's deployment policy link, reboot policy, settings, window and continued
 * deployment flag; the configuration it was made from keeps its own.
 */
public class DeletedSoftwareTemplateRowsTest {

    private static final String ALL = "CollnToDeployTemplate=1 RebootPolicy=1 CollectionSettings=1 CollectionExecWindow=1 ContDeployEnabledCollns=1 ";

    @Test
    public void aDeletedSoftwareTemplateGoesWithItsCollectionRows() throws Exception {
        ConsoleClient console = ConsoleClient.loggedInAdmin();
        String name = "SwTmpl" + System.nanoTime();
        Object source = TrashedSoftwareCollectionRowsTest.software(console, name);
        console.get("/configAction.do?actionToCall=saveAsTemplate&collectionID=" + source + "&IS_USERDEF_TEMPLATE=true&publishaction=1");
        Object[] template = TestServer.query("SELECT t.\"TEMPLATE_ID\", c.\"COLLECTION_ID\" FROM \"DCTemplate\" t JOIN \"CollectionTemplate\" c"
                + " ON c.\"TEMPLATE_ID\" = t.\"TEMPLATE_ID\" WHERE t.\"TEMPLATE_NAME\" LIKE ?", name + "_Template%").get(0);
        assertEquals(ALL, TrashedSoftwareCollectionRowsTest.rows(template[1]));

        console.get("/template.do?actionToCall=deleteTemplate&templateID=" + template[0] + "&collectionID=" + template[1]);
        assertEquals(0L, TestServer.value("SELECT COUNT(*) FROM \"Collection\" WHERE \"COLLECTION_ID\" = ?", template[1]));
        assertEquals(ALL.replace('1', '0'), TrashedSoftwareCollectionRowsTest.rows(template[1]));
        assertEquals(ALL, TrashedSoftwareCollectionRowsTest.rows(source));
    }
}
