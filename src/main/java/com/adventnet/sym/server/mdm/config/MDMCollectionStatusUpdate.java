/*
 * Writes one status to many devices for a single collection in one batch. It reads the existing
 * CollnToResources rows with a single query, updates or creates one row per device in memory, and
 * saves them all with one update call.
 */
package com.adventnet.sym.server.mdm.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.List;

/**
 * Sets the distribution status of a profile's collection on devices (CollnToResources rows:
 * STATUS, REMARKS, APPLIED_TIME).
 */
public class MDMCollectionStatusUpdate {

    private static MDMCollectionStatusUpdate instance;

    public static synchronized MDMCollectionStatusUpdate getInstance() {
        if (instance == null) {
            instance = new MDMCollectionStatusUpdate();
        }
        return instance;
    }

    /** Gives each resource's row for the collection the status and remark key, adding rows that are missing. */
    public void updateStatusForCollntoRes(List resourceIDs, Long collectionID, int status, String remarks) throws Exception {
        // An empty or null list returns before any database access.
        if (resourceIDs == null || resourceIDs.isEmpty()) {
            return;
        }
        Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceIDs.toArray(), QueryConstants.IN));
        DataObject dobj = MDMUtil.getPersistence().get("CollnToResources", criteria);
        // Taken once, so every row in a batch gets the same APPLIED_TIME.
        long now = System.currentTimeMillis();
        for (Object resourceID : resourceIDs) {
            // The rows were fetched for this collection only, so matching on the resource alone
            // finds this device's row.
            Row row = dobj.getRow("CollnToResources", new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
            boolean isNew = row == null;
            if (isNew) {
                row = new Row("CollnToResources");
                row.set("COLLECTION_ID", collectionID);
                row.set("RESOURCE_ID", resourceID);
            }
            row.set("STATUS", status);
            row.set("REMARKS", remarks);
            row.set("APPLIED_TIME", now);
            // New rows must be added and changed rows marked as updated; otherwise the update call
            // would not write them.
            if (isNew) {
                dobj.addRow(row);
            } else {
                dobj.updateRow(row);
            }
        }
        MDMUtil.getPersistence().update(dobj);
    }
}
