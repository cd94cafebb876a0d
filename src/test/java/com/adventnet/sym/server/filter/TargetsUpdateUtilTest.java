/*
 * Builds filter DataObjects in memory and compares the resource ids TargetsUpdateUtil or
 * TargetsUpdateUtilNew answers for them with computers, groups and offices inserted straight into
 * the database. The first test uses the old format, with one FILTER_COMP_VALUE string per
 * component. The others use expressions whose components each have one FilterComponentValue row.
 * Inserts use ON CONFLICT DO NOTHING so rows left by an earlier run do not fail the setup, and
 * each test deletes its rows in a finally block.
 */
package com.adventnet.sym.server.filter;

import static org.junit.Assert.assertEquals;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestServer;

/**
 * The targets of a filter are the resources its include components match, less those its exclude
 * components match.
 */
public class TargetsUpdateUtilTest {

    /**
     * Started once for the class, before any test writes rows.
     */
    @BeforeClass
    public static void start() throws Exception {
        TestServer.start();
    }

    /**
     * Adds one component of the old format; the value is a plain string, and exclude turns the
     * component's matches into removals.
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
        component(filterDO, 9311L, 18, "10.93.0.1-10.93.0.2", false);
        component(filterDO, 9312L, 8, "10.93.0.1", false);
        component(filterDO, 9313L, 8, "10.93.0.1", true);

        try {
            // 931 is matched by both includes and by the exclude, so only 932, matched by the
            // range alone, remains; a second include does not outweigh the exclude.
            assertEquals(Arrays.asList(932L), TargetsUpdateUtil.getTargetResourceIdList(filterDO, 1, 1L));
        } finally {
            TestServer.update("DELETE FROM \"ResourceIPRel\" WHERE \"RESOURCE_ID\" IN (931, 932)");
            TestServer.update("DELETE FROM \"Resource\" WHERE \"RESOURCE_ID\" IN (931, 932)");
        }
    }

    /** Computers 941 and 942 in group 951 and office 961; 942 also in group 952; 943 in office 962. */
    private static void groupsAndOffices() throws Exception {
        // RESOURCE_TYPE 1 rows are the computers 941 to 943, and 101 rows are the groups 951 and
        // 952.
        TestServer.update("INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\")"
                + " VALUES (941, 'SCPC1', 'SCTEST', 1, 1), (942, 'SCPC2', 'SCTEST', 1, 1), (943, 'SCPC3', 'SCTEST', 1, 1),"
                + " (951, 'SCGROUP1', 'SCTEST', 101, 1), (952, 'SCGROUP2', 'SCTEST', 101, 1) ON CONFLICT DO NOTHING");
        // CustomGroup is filled by column position, so this insert depends on the table's column
        // order.
        TestServer.update("INSERT INTO \"CustomGroup\" VALUES (951, '', 1, 1, true), (952, '', 1, 1, true) ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"CustomGroupMemberRel\" (\"GROUP_RESOURCE_ID\", \"MEMBER_RESOURCE_ID\") VALUES (951, 941), (951, 942), (952, 942)"
                + " ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"BranchOfficeDetails\" (\"BRANCH_OFFICE_ID\", \"BRANCH_OFFICE_NAME\", \"CUSTOMER_ID\")"
                + " VALUES (961, 'SCOFFICE1', 1), (962, 'SCOFFICE2', 1) ON CONFLICT DO NOTHING");
        TestServer.update("INSERT INTO \"BranchMemberResourceRel\" (\"RESOURCE_ID\", \"BRANCH_OFFICE_ID\") VALUES (941, 961), (942, 961), (943, 962)"
                + " ON CONFLICT DO NOTHING");
    }

    /**
     * Rows that point at others go first: office members, offices, group members, groups, then
     * resources.
     */
    private static void dropGroupsAndOffices() throws Exception {
        TestServer.update("DELETE FROM \"BranchMemberResourceRel\" WHERE \"BRANCH_OFFICE_ID\" IN (961, 962)");
        TestServer.update("DELETE FROM \"BranchOfficeDetails\" WHERE \"BRANCH_OFFICE_ID\" IN (961, 962)");
        TestServer.update("DELETE FROM \"CustomGroupMemberRel\" WHERE \"GROUP_RESOURCE_ID\" IN (951, 952)");
        TestServer.update("DELETE FROM \"CustomGroup\" WHERE \"RESOURCE_ID\" IN (951, 952)");
        TestServer.update("DELETE FROM \"Resource\" WHERE \"RESOURCE_ID\" IN (941, 942, 943, 951, 952)");
    }

    /** A filter of the new framework: its first expression, a scope (type 1) or refine (type 0) one. */
    private static DataObject newFilter() throws Exception {
        DataObject filterDO = SyMUtil.getPersistence().constructDataObject();
        Row filter = new Row("Filter");
        filter.set("FILTER_ID", 941L);
        filter.set("FILTER_TYPE", 8);
        filterDO.addRow(filter);
        return filterDO;
    }

    /**
     * Every expression belongs to filter 941, the one newFilter builds.
     */
    private static void expression(DataObject filterDO, long id, int type) throws Exception {
        Row row = new Row("FilterExpression");
        row.set("FILTER_EXPRESSION_ID", id);
        row.set("FILTER_ID", 941L);
        row.set("FILTER_EXPRESSION_TYPE", type);
        filterDO.addRow(row);
    }

    /** A component of the expression with one value, the resource id of a group or an office. */
    private static void newComponent(DataObject filterDO, long expression, long id, int filterClass, long value, boolean exclude) throws Exception {
        // The component and its value row share one id, so each component has exactly one value.
        Row row = new Row("FilterComponentExpr");
        row.set("FILTER_COMP_EXPR_ID", id);
        row.set("FILTER_EXPRESSION_ID", expression);
        row.set("FILTER_CLASS_ID", filterClass);
        row.set("IS_EXCLUDE", exclude);
        filterDO.addRow(row);
        Row valueRow = new Row("FilterComponentValue");
        valueRow.set("FILTER_COMP_VALUE_ID", id);
        valueRow.set("FILTER_COMP_EXPR_ID", id);
        // ID carries the group or office resource id as text, while FILTER_COMP_VALUE is only a
        // label made from it, e.g. v952.
        valueRow.set("ID", String.valueOf(value));
        valueRow.set("FILTER_COMP_VALUE", "v" + value);
        valueRow.set("DOMAIN_NAME", "DOMAIN_NOT_APPLICABLE");
        filterDO.addRow(valueRow);
    }

    @Test
    public void aScopeOfAGroupAndAnOfficeHoldsTheMembersOfBoth() throws Exception {
        groupsAndOffices();
        DataObject filterDO = newFilter();
        expression(filterDO, 9411L, 1);
        // Two scope expressions: group 952, holding computer 942, and office 962, holding computer
        // 943.
        newComponent(filterDO, 9411L, 9411L, 16, 952, false);
        expression(filterDO, 9412L, 1);
        newComponent(filterDO, 9412L, 9412L, 52, 962, false);
        try {
            // The test does not rely on the order of the answer, so it is sorted before comparing.
            List targets = TargetsUpdateUtilNew.getTargetResourceIdList(filterDO, 1, 1L, 1);
            Collections.sort(targets);
            // Scope expressions add up: 942 comes from the group and 943 from the office, while
            // 941, in neither, stays out.
            assertEquals(Arrays.asList(942L, 943L), targets);
        } finally {
            dropGroupsAndOffices();
        }
    }

    @Test
    public void anIncludeAndAnExcludeInOneRefineExpressionEachKeepTheirOwnGroup() throws Exception {
        groupsAndOffices();
        DataObject filterDO = newFilter();
        expression(filterDO, 9421L, 1);
        // The scope is office 961, holding computers 941 and 942.
        newComponent(filterDO, 9421L, 9421L, 52, 961, false);
        expression(filterDO, 9422L, 0);
        // The refine expression includes group 951 (941 and 942) and excludes group 952 (942).
        newComponent(filterDO, 9422L, 9422L, 16, 951, false);
        newComponent(filterDO, 9422L, 9423L, 16, 952, true);
        try {
            // Only 941 stays: the exclude removes 942 through its own group 952, and the include
            // still matches through group 951.
            assertEquals(Arrays.asList(941L), TargetsUpdateUtilNew.getTargetResourceIdList(filterDO, 1, 1L, 1));
        } finally {
            dropGroupsAndOffices();
        }
    }
}
