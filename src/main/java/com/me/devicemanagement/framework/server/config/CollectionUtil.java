/*
 * Reads single columns of a collection through the private value helper, lists target resource
 * IDs, writes the collection's status, counts targets by status into a summary row and keeps the
 * pre-suspension status of suspended collections. Summary counts arrive by two paths:
 * computeAndUpdateCollectionStatusSummary tallies CollnToResources rows, and the five-argument
 * updateCollectionStatus stores counts from its caller. Both paths write through storeSummary. The
 * public methods turn other exceptions into SyMException 1002, carrying the message and cause,
 * except the five-argument updateCollectionStatus, which throws whatever it meets. Some of them
 * pass an incoming SyMException through unchanged.
 */
package com.me.devicemanagement.framework.server.config;

import com.me.devicemanagement.framework.server.exception.SyMException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Collections (Collection) with their status (CollectionStatus), targets (CollnToResources), the
 * counts of targets by status (CollectionStatusSummary, whose columns the *_TARGETS_COUNT constants
 * name) and the statuses of suspended collections (SuspendedCollection). Target statuses: 3 in
 * progress, 6 succeeded, 7 failed, 8 not applicable, 10 in progress after a failure, 16 retry in
 * progress, any other: yet to apply. Collection status 5 is suspended.
 */
public class CollectionUtil {

    /**
     * Each constant is both a Hashtable key and a column name of CollectionStatusSummary, so the
     * string values must match the columns, as TOTAL_TARGET_COUNT does.
     */
    public static final String TOTAL_TARGETS_COUNT = "TOTAL_TARGET_COUNT";
    public static final String YET_TO_APPLY_TARGETS_COUNT = "YET_TO_APPLY_COUNT";
    public static final String SUCCEEDED_TARGETS_COUNT = "SUCCESS_COUNT";
    public static final String FAILED_TARGETS_COUNT = "FAILED_COUNT";
    public static final String INPROGRESS_TARGETS_COUNT = "INPROGRESS_COUNT";
    public static final String INPROGRESS_FAILED_TARGETS_COUNT = "INPROGRESS_FAILED_COUNT";
    public static final String RETRY_INPROGRESS_TARGETS_COUNT = "RETRY_INPROGRESS_COUNT";
    public static final String NOT_APPLICABLE_TARGETS_COUNT = "NOT_APPLICABLE_COUNT";
    /**
     * COUNTS drives zero-filling, reading and storing. A count missing from this array is never
     * computed, read or stored.
     */
    private static final String[] COUNTS = {TOTAL_TARGETS_COUNT, YET_TO_APPLY_TARGETS_COUNT, SUCCEEDED_TARGETS_COUNT, FAILED_TARGETS_COUNT,
        INPROGRESS_TARGETS_COUNT, INPROGRESS_FAILED_TARGETS_COUNT, RETRY_INPROGRESS_TARGETS_COUNT, NOT_APPLICABLE_TARGETS_COUNT};
    private static final int SUSPENDED = 5;
    protected static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("ConfigLogger");

    public static Integer getCollectionStatus(Long collectionID) throws SyMException {
        try {
            // Returns -1 when the collection has no CollectionStatus row or a null STATUS.
            Object status = value("CollectionStatus", "STATUS", collectionID);
            return status == null ? -1 : ((Number) status).intValue();
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    public static Integer getCollectionType(Long collectionID) throws SyMException {
        try {
            Object type = value("Collection", "COLLECTION_TYPE", collectionID);
            return type == null ? -1 : ((Number) type).intValue();
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    public static Integer getCollectionPlatForm(Long collectionID) throws SyMException {
        try {
            Object platform = value("Collection", "PLATFORM_ID", collectionID);
            // Unlike status and type, a missing platform gives null rather than -1.
            return platform == null ? null : ((Number) platform).intValue();
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    public static Long getModifiedTime(Long collectionID) throws SyMException {
        try {
            // Returns null when the collection has no Collection row.
            return (Long) value("Collection", "MODIFIED_TIME", collectionID);
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The ids of the collection's target resources. */
    public static List getTargetResourceIds(Long collectionID) throws SyMException {
        try {
            return getTargetResourceIds(collectionID, null);
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The ids of the collection's target resources whose CollnToResources rows also match the criteria. */
    public static List getTargetResourceIds(Long collectionID, Criteria criteria) throws SyMException {
        try {
            List ids = new ArrayList();
            Criteria crit = byCollection("CollnToResources", collectionID);
            // The extra criteria are AND-ed onto the collection test. For example, a criteria of
            // STATUS equal to 7 returns only the failed targets.
            for (Iterator it = DataAccess.get("CollnToResources", criteria == null ? crit : crit.and(criteria)).getRows("CollnToResources"); it.hasNext(); ) {
                ids.add(((Row) it.next()).get("RESOURCE_ID"));
            }
            return ids;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    public static void updateCollectionStatus(Long collectionID, int status) throws SyMException {
        try {
            // This overload passes no user and ignores suspension, so a suspended collection is
            // overwritten. It leaves the counts untouched.
            updateCollectionStatus(collectionID, status, null, Boolean.FALSE, null);
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** With computeSummary, the target counts of the collection are worked out again too. */
    public static void updateCollectionStatus(Long collectionID, int status, Boolean computeSummary) throws SyMException {
        try {
            // The status is written first, and then the counts are recounted from the target rows.
            // The collection's own status does not feed into the counts.
            updateCollectionStatus(collectionID, status, null, Boolean.FALSE, null);
            if (Boolean.TRUE.equals(computeSummary)) {
                computeAndUpdateCollectionStatusSummary(collectionID);
            }
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    public static void updateCollectionStatus(Long collectionID, int status, Long userID, Boolean dontUpdateIfSuspended) throws SyMException {
        try {
            updateCollectionStatus(collectionID, status, userID, dontUpdateIfSuspended, null);
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /**
     * Sets the collection's status (left alone while suspended when dontUpdateIfSuspended) and, when
     * given, its target counts.
     */
    public static void updateCollectionStatus(Long collectionID, int status, Long userID, Boolean dontUpdateIfSuspended, Hashtable counts)
            throws Exception {
        DataObject dobj = DataAccess.get("CollectionStatus", byCollection("CollectionStatus", collectionID));
        Row row = dobj.getRow("CollectionStatus");
        // A missing row or a null STATUS counts as not suspended.
        boolean suspended = row != null && row.get("STATUS") != null && ((Number) row.get("STATUS")).intValue() == SUSPENDED;
        // The status is skipped only when dontUpdateIfSuspended is TRUE and the current status is
        // 5; null counts as false. For example, stored 5, TRUE and new 6 leaves 5 in place, but
        // the counts below are still stored.
        if (!(Boolean.TRUE.equals(dontUpdateIfSuspended) && suspended)) {
            // A collection without a status row gets one inserted.
            if (row == null) {
                row = new Row("CollectionStatus");
                row.set("COLLECTION_ID", collectionID);
                row.set("STATUS", status);
                dobj.addRow(row);
                DataAccess.add(dobj);
            } else {
                row.set("STATUS", status);
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
        }
        // The counts are stored whether or not the status was written.
        if (counts != null) {
            storeSummary(collectionID, counts);
        }
    }

    /** Counts the collection's targets by status and stores the counts. */
    public static void computeAndUpdateCollectionStatusSummary(Long collectionID) throws SyMException {
        try {
            Hashtable counts = new Hashtable();
            // Every key starts at 0, so statuses that no target has still give 0, and the unboxing
            // below never meets null.
            for (String c : COUNTS) {
                counts.put(c, 0);
            }
            for (Iterator it = targets(collectionID).getRows("CollnToResources"); it.hasNext(); ) {
                Object s = ((Row) it.next()).get("STATUS");
                // A null target status becomes -1 and falls through to yet-to-apply.
                int status = s == null ? -1 : ((Number) s).intValue();
                // For example, targets with statuses 6, 7, null and 16 give success 1, failed 1,
                // yet-to-apply 1, retry 1 and total 4.
                String key = status == 3 ? INPROGRESS_TARGETS_COUNT : status == 6 ? SUCCEEDED_TARGETS_COUNT : status == 7 ? FAILED_TARGETS_COUNT
                        : status == 8 ? NOT_APPLICABLE_TARGETS_COUNT : status == 10 ? INPROGRESS_FAILED_TARGETS_COUNT
                        : status == 16 ? RETRY_INPROGRESS_TARGETS_COUNT : YET_TO_APPLY_TARGETS_COUNT;
                counts.put(key, (Integer) counts.get(key) + 1);
                counts.put(TOTAL_TARGETS_COUNT, (Integer) counts.get(TOTAL_TARGETS_COUNT) + 1);
            }
            // All eight keys are present, so every summary column is overwritten, including the
            // zeros.
            storeSummary(collectionID, counts);
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The stored target counts of the collection by the *_TARGETS_COUNT keys (0 when none are stored). */
    public static Hashtable getTargetResourcesCountWithStatusFromSummaryTable(Long collectionID) throws SyMException {
        try {
            // With no summary row, every count comes back 0.
            Row row = DataAccess.get("CollectionStatusSummary", byCollection("CollectionStatusSummary", collectionID)).getRow("CollectionStatusSummary");
            Hashtable counts = new Hashtable();
            for (String c : COUNTS) {
                Object v = row == null ? null : row.get(c);
                counts.put(c, v == null ? 0 : ((Number) v).intValue());
            }
            return counts;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** Whether the collection has targets whose status can be counted. */
    public static boolean isCollectionStatusComputable(Long collectionID) throws SyMException {
        try {
            // True as soon as one target row exists; the targets' statuses are not looked at.
            return targets(collectionID).getRows("CollnToResources").hasNext();
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** The status of each configuration of the collection (ConfigDataStatus: CONFIG_DATA_ID to CONFIG_STATUS). */
    public static Hashtable getConfigDataIdWithStatus(Long collectionID) throws SyMException {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
            query.addJoin(new Join("CfgDataToCollection", "ConfigDataStatus", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            // A null table with "*" selects the columns of both joined tables, so ConfigDataStatus
            // rows come back from the query.
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(byCollection("CfgDataToCollection", collectionID));
            Hashtable result = new Hashtable();
            for (Iterator it = DataAccess.get(query).getRows("ConfigDataStatus"); it.hasNext(); ) {
                Row row = (Row) it.next();
                // Rows with a null status are skipped because a Hashtable rejects null values.
                if (row.get("CONFIG_STATUS") != null) {
                    // When one configuration ID appears in several rows, the last row read wins.
                    result.put(row.get("CONFIG_DATA_ID"), row.get("CONFIG_STATUS"));
                }
            }
            return result;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** Keeps the status the collection had before it was suspended. */
    public static void addToSuspendedCollnList(Long collectionID, int oldStatus) throws SyMException {
        try {
            // Deleting first keeps a single row per collection. A second suspension replaces the
            // stored old status with the one passed now.
            deleteFromSuspendedCollnList(collectionID);
            DataObject dobj = DataAccess.constructDataObject();
            Row row = new Row("SuspendedCollection");
            row.set("COLLECTION_ID", collectionID);
            row.set("OLD_STATUS", oldStatus);
            dobj.addRow(row);
            DataAccess.add(dobj);
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /** Forgets the suspended collection and returns the status it had before (-1 when unknown). */
    public static int deleteFromSuspendedCollnList(Long collectionID) throws SyMException {
        try {
            // The row is read before the delete so that the old status can still be returned.
            Row row = DataAccess.get("SuspendedCollection", byCollection("SuspendedCollection", collectionID)).getRow("SuspendedCollection");
            DataAccess.delete(byCollection("SuspendedCollection", collectionID));
            return row == null || row.get("OLD_STATUS") == null ? -1 : ((Number) row.get("OLD_STATUS")).intValue();
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex);
        }
    }

    /**
     * Inserts the summary row when there is none and updates it otherwise.
     */
    private static void storeSummary(Long collectionID, Hashtable counts) throws Exception {
        DataObject dobj = DataAccess.get("CollectionStatusSummary", byCollection("CollectionStatusSummary", collectionID));
        Row row = dobj.getRow("CollectionStatusSummary");
        boolean isNew = row == null;
        if (isNew) {
            row = new Row("CollectionStatusSummary");
            row.set("COLLECTION_ID", collectionID);
        }
        for (String c : COUNTS) {
            // Only keys present in counts are written. On update, the columns of absent keys keep
            // their stored values.
            if (counts.get(c) != null) {
                row.set(c, counts.get(c));
            }
        }
        if (isNew) {
            dobj.addRow(row);
            DataAccess.add(dobj);
        } else {
            dobj.updateRow(row);
            DataAccess.update(dobj);
        }
    }

    private static DataObject targets(Long collectionID) throws Exception {
        return DataAccess.get("CollnToResources", byCollection("CollnToResources", collectionID));
    }

    /**
     * Every table used here names its collection column COLLECTION_ID, so this one equality test
     * serves all of them.
     */
    private static Criteria byCollection(String table, Long collectionID) {
        return new Criteria(Column.getColumn(table, "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
    }

    private static Object value(String table, String column, Long collectionID) throws Exception {
        // Only the first matching row is read. A missing row gives null, whatever the column.
        Row row = DataAccess.get(table, byCollection(table, collectionID)).getRow(table);
        return row == null ? null : row.get(column);
    }
}
