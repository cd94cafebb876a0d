/*
 * Calls the metadata utility singleton directly against the started test server and checks the
 * MasterRepository and MasterMetaDataParams tables with SQL. Each test picks customer ids from
 * System.nanoTime so runs do not collide. Each deletes its rows in a finally block whether or not
 * the assertions pass.
 */
package com.adventnet.sym.server.deploy;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestServer;

/**
 * The master repository that agents and distribution servers replicate holds one row per customer and
 * repository name: a customer has several repositories, and writing one again updates its row. Each
 * customer gets its own default master metadata parameters.
 */
public class MasterRepositoryTest {

    /**
     * Starts the test server once for the class, before either test touches the database.
     */
    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
    }

    @Test
    public void aCustomerKeepsOneRowPerRepository() throws Exception {
        long customer = 720_000_000L + System.nanoTime() % 10_000_000L;
        try {
            DCMetaDataUtil util = DCMetaDataUtil.getInstance();
            util.addOrUpdateMasterRepository("repo-a", null, "a.xml", 1, customer);
            util.addOrUpdateMasterRepository("repo-b", null, "b.xml", 1, customer);
            // Writing repo-a a second time with a2.xml must update its row instead of adding a
            // third. Two rows remain, and ORDER BY 1 puts repo-a first.
            util.addOrUpdateMasterRepository("repo-a", null, "a2.xml", 1, customer);
            List<Object[]> rows = TestServer.query("SELECT \"REPOSITORY_NAME\", \"REPOSITORY_FILE_NAME\" FROM \"MasterRepository\" WHERE \"CUSTOMER_ID\" = ? ORDER BY 1", customer);
            assertEquals(2, rows.size());
            assertEquals("a2.xml", rows.get(0)[1]);
            assertEquals("b.xml", rows.get(1)[1]);
        } finally {
            TestServer.update("DELETE FROM \"MasterRepository\" WHERE \"CUSTOMER_ID\" = ?", customer);
        }
    }

    @Test
    public void defaultFrequenciesAreWrittenForACustomerThoughAnotherHasThem() throws Exception {
        long other = 730_000_000L + System.nanoTime() % 10_000_000L;
        // The customer id sits next to the other one, so the two differ while both stay in the
        // range chosen above.
        long customer = other + 1;
        try {
            // Only the other customer gets a DiffFrequency row, with a value unlike the default. A
            // default still appearing for the new customer shows the generator does not skip it
            // because some customer already has one.
            TestServer.update("INSERT INTO \"MasterMetaDataParams\" (\"MMD_PARAM_NAME\", \"CUSTOMER_ID\", \"MMD_PARAM_VALUE\") VALUES ('DiffFrequency', ?, '1000')", other);
            DCMetaDataUtil.getInstance().generateADConnectorXML(customer);
            assertEquals("259200000", TestServer.value("SELECT \"MMD_PARAM_VALUE\" FROM \"MasterMetaDataParams\" WHERE \"MMD_PARAM_NAME\" = 'DiffFrequency'"
                    + " AND \"CUSTOMER_ID\" = ?", customer));
        } finally {
            TestServer.update("DELETE FROM \"MasterMetaDataParams\" WHERE \"CUSTOMER_ID\" IN (?, ?)", other, customer);
            // The cleanup also removes any MasterRepository rows that generating the connector XML
            // wrote for the new customer.
            TestServer.update("DELETE FROM \"MasterRepository\" WHERE \"CUSTOMER_ID\" = ?", customer);
        }
    }
}
