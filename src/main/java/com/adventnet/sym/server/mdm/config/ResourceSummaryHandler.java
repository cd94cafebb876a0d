/*
 * Rebuilds the per-resource profile-count summary for the resources that caller-supplied joins and
 * criteria select. It reads all matching resource ids first. For each id it then counts the live
 * profile rows in the group or device recent-profile table, deletes the resource's summary row and
 * inserts a fresh one. Every statement runs on the connection passed in, so the work joins
 * whatever transaction the caller holds. The only state kept is the lazily created singleton.
 */
package com.adventnet.sym.server.mdm.config;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps ResourceToProfileSummary (RESOURCE_ID, PROFILE_COUNT: the profiles distributed to a
 * device or group) up to date for the resources of a given type.
 */
public class ResourceSummaryHandler {

    private static ResourceSummaryHandler instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ResourceSummaryHandler getInstance() {
        if (instance == null) {
            instance = new ResourceSummaryHandler();
        }
        return instance;
    }

    /**
     * Recounts, on the caller's connection, the profiles of each resource the joins and criteria
     * select (groups, type 101, count RecentProfileForGroup; devices RecentProfileForResource).
     */
    public void updateResSummary(Connection connection, int resourceType, ArrayList joins, Criteria criteria) throws com.adventnet.ds.query.QueryConstructionException, java.sql.SQLException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        // joins is a raw list, and each element must be a Join or this cast throws
        // ClassCastException.
        for (Object join : joins) {
            query.addJoin((Join) join);
        }
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        query.setCriteria(criteria);
        List<Long> ids = new ArrayList<>();
        // All ids are read and the DataSet is closed before any delete or insert runs, so the
        // writes never interleave with an open result set on the same connection.
        try (DataSet ds = RelationalAPI.getInstance().executeQuery(query, connection)) {
            while (ds.next()) {
                // Column 1 is RESOURCE_ID, the only select column; going through Number accepts
                // whichever numeric type the result holds.
                ids.add(((Number) ds.getValue(1)).longValue());
            }
        }
        // Type 101 picks the group table keyed by GROUP_ID; every other type uses the device table
        // keyed by RESOURCE_ID.
        String table = resourceType == 101 ? "RecentProfileForGroup" : "RecentProfileForResource";
        String idColumn = resourceType == 101 ? "GROUP_ID" : "RESOURCE_ID";
        for (Long id : ids) {
            SelectQuery count = new SelectQueryImpl(Table.getTable(table));
            count.addSelectColumn(Column.getColumn(table, "PROFILE_ID").count());
            count.setCriteria(new Criteria(Column.getColumn(table, idColumn), id, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn(table, "MARKED_FOR_DELETE"), false, QueryConstants.EQUAL)));
            // Stays 0 when the count query yields no row, so a resource with no live profiles
            // still gets a summary row with PROFILE_COUNT 0.
            int profiles = 0;
            try (DataSet ds = RelationalAPI.getInstance().executeQuery(count, connection)) {
                if (ds.next()) {
                    profiles = ((Number) ds.getValue(1)).intValue();
                }
            }
            // Deleting and then inserting replaces the row, so the same path serves resources that
            // already have a summary row and those that do not.
            DeleteQuery delete = new DeleteQueryImpl("ResourceToProfileSummary");
            delete.setCriteria(new Criteria(Column.getColumn("ResourceToProfileSummary", "RESOURCE_ID"), id, QueryConstants.EQUAL));
            RelationalAPI.getInstance().executeUpdate(delete, connection);
            // Each selected resource costs one count, one delete and one insert, so 5 selected
            // resources make 15 statements after the id query.
            try (java.sql.PreparedStatement ps = RelationalAPI.prepare(connection,
                    "INSERT INTO \"ResourceToProfileSummary\" (\"RESOURCE_ID\", \"PROFILE_COUNT\") VALUES (?, ?)", java.util.Arrays.asList((Object) id, profiles))) {
                ps.executeUpdate();
            }
        }
    }
}
