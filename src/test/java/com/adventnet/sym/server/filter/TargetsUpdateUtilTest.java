package com.adventnet.sym.server.filter;

import static org.junit.Assert.assertEquals;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestServer;

/**
 * The targets of a filter are the resources its include components match, less those its exclude
 * components match.
 */
public class TargetsUpdateUtilTest {

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
    }

    /**
     * Adds one filter component. All components share category 100; exclude marks one that removes
     * its matches.
     */
    private static void component(DataObject filterDO, long id, int filterClass, String value, boolean exclude) throws Exception {
        Row row = new Row("FilterComponentExpr");
        row.set("FILTER_COMP_EXPR_ID", id);
        row.set("FILTER_CATEGORY_ID", 100);
        row.set("FILTER_CLASS_ID", filterClass);
        row.set("FILTER_COMP_VALUE", value);
        row.set("IS_EXCLUDE", exclude);
        filterDO.addRow(row);
    }

    @Test
    public void aResourceMatchedByTwoIncludesAndOneExcludeIsNoTarget() throws Exception {
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (931, 'IPPC1', 'IPTEST', 1, 1), (932, 'IPPC2', 'IPTEST', 1, 1) ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"ResourceIPRel\" (\"RESOURCE_ID\", \"IP_ADDRESS\") VALUES (931, '10.93.0.1'), (932, '10.93.0.2')"
                + " ON CONFLICT DO NOTHING");
        DataObject filterDO = SyMUtil.getPersistence().constructDataObject();
        Row filter = new Row("Filter");
        filter.set("FILTER_ID", 931L);
        filter.set("FILTER_TYPE", 2);
        filter.set("DOMAIN_NETBIOS_NAME", "IPTEST");
        filterDO.addRow(filter);
        // The range include matches both resources and the second include matches 931. The exclude
        // then drops 931, leaving only 932.
        component(filterDO, 9311L, 18, "10.93.0.1-10.93.0.2", false);
        component(filterDO, 9312L, 8, "10.93.0.1", false);
        component(filterDO, 9313L, 8, "10.93.0.1", true);

        try {
            assertEquals(Arrays.asList(932L), TargetsUpdateUtil.getTargetResourceIdList(filterDO, 1, 1L));
        } finally {
            // The rows are deleted even if the assertion fails, so the fixed ids 931 and 932 are
            // free for the next run.
            TestServer.update("DELETE FROM \"ResourceIPRel\" WHERE \"RESOURCE_ID\" IN (931, 932)");
            TestServer.update("DELETE FROM \"Resource\" WHERE \"RESOURCE_ID\" IN (931, 932)");
        }
    }
}
