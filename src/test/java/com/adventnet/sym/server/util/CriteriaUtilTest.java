/*
 * Seeds a computer and a group resource and links them through the member table. The utility then
 * adds its criteria to a plain select of resource ids, and the test runs that query directly. The
 * request carries the group's name, not its id, under the filter parameter. Without the criteria
 * the select would return every resource row, so getting exactly the one member shows the filter
 * resolved the name and kept only the group's members.
 */
package com.adventnet.sym.server.util;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import testsupport.TestServer;

/**
 * The request filters of the computer lists: a custom group filter selects the group's members.
 */
public class CriteriaUtilTest {

    @Test
    public void customGroupFilterSelectsTheGroupsMembers() throws Exception {
        TestServer.start();
        long pc = 790_000_000L + System.nanoTime() % 10_000_000L;
        String group = "CGGRP" + pc;
        String sql = "INSERT INTO \"Resource\" (\"RESOURCE_ID\", \"NAME\", \"DOMAIN_NETBIOS_NAME\", \"RESOURCE_TYPE\", \"CUSTOMER_ID\") VALUES (?, ?, 'CGTEST', ?, 1)";
        TestServer.update(sql, pc, "CGPC" + pc, 1);
        // The group is a resource of type 101 whose name is the filter text; its id is pc + 1,
        // right after the computer's.
        TestServer.update(sql, pc + 1, group, 101);
        TestServer.update("INSERT INTO \"CustomGroupMemberRel\" (\"GROUP_RESOURCE_ID\", \"MEMBER_RESOURCE_ID\") VALUES (?, ?)", pc + 1, pc);

        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        // No response is passed to the request builder; only the filter parameter is read from it.
        new CriteriaUtil().setCustomGroupCriteria(TestServer.request(Map.of(CriteriaUtil.CUSTOM_GROUP_FILTER, group), null), query);
        List<Long> members = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(query, c)) {
            while (ds.next()) {
                members.add(ds.getAsLong(1));
            }
        }
        // The whole list is compared, so an extra or repeated id fails the test as surely as a
        // missing one.
        assertEquals(List.of(pc), members);
    }
}
