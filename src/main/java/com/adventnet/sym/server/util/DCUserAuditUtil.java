/*
 * Records and reads which user is tied to a collection through the DCUsersCollectionMapping table,
 * and which login owns a task through TaskToUserRel. Writes either add a new mapping row as a
 * DataObject or run one UpdateQuery. Reads build a SelectQuery that inner-joins the mapping to
 * AaaUser or AaaLogin and filters on one collection or task ID. Each method catches its own
 * exceptions, prints the stack trace and returns a default ("NotAvailable" or 0L) instead of
 * throwing, so a caller cannot tell a failed query from a missing row.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.List;

public class DCUserAuditUtil {
    /**
     * Shared instance, created on the first getInstance call and returned by every later call.
     */
    private static DCUserAuditUtil userAuditUtil = null;
    String className = DCUserAuditUtil.class.getName();

    public static DCUserAuditUtil getInstance() {
        if (userAuditUtil == null) {
            userAuditUtil = new DCUserAuditUtil();
        }
        return userAuditUtil;
    }

    /**
     * Inserts one mapping row. The given user becomes both the collection's user and its last
     * modifier. A DataAccessException is printed, not rethrown, so the caller gets no sign that
     * the insert failed.
     */
    public void addUserToCollection(Long collectionID, Long userID) {
        try {
            DataObject dataObject = SyMUtil.getPersistence().constructDataObject();

            Row collectionToUserRow = new Row("DCUsersCollectionMapping");
            collectionToUserRow.set("COLLECTION_ID", collectionID);
            collectionToUserRow.set("DC_USER_ID", userID);
            // A new mapping starts with the creating user as its last modifier; later edits change
            // only this column.
            collectionToUserRow.set("LAST_MODIFIED_USER_ID", userID);

            dataObject.addRow(collectionToUserRow);
            SyMUtil.getPersistence().add(dataObject);
        } catch (DataAccessException exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Wraps the single ID in a list so that the same IN-criteria update path handles both one
     * collection and many.
     */
    public void updateLastModifiedUserToCollection(Long collectionID, Long userID) {
        List<Long> collectionIDs = new ArrayList<>();
        collectionIDs.add(collectionID);
        updateLastModifiedUserToCollections(collectionIDs, userID);
    }

    /**
     * Runs a single UPDATE that sets LAST_MODIFIED_USER_ID on every mapping row whose
     * COLLECTION_ID is in the list. DC_USER_ID is left unchanged, so ownership stays where it was.
     */
    public void updateLastModifiedUserToCollections(List<Long> collectionIDs, Long userID) {
        try {
            UpdateQuery query = new UpdateQueryImpl("DCUsersCollectionMapping");
            Criteria criteria = new Criteria(Column.getColumn("DCUsersCollectionMapping", "COLLECTION_ID"), collectionIDs.toArray(), QueryConstants.IN);
            query.setCriteria(criteria);
            query.setUpdateColumn("LAST_MODIFIED_USER_ID", userID);
            SyMUtil.getPersistence().update(query);
        } catch (DataAccessException exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Returns the FIRST_NAME of the user mapped to the collection. Because of the inner join, a
     * mapping whose DC_USER_ID has no AaaUser row gives an empty result, and the method returns
     * "NotAvailable".
     */
    public String getOwnerForCollection(Long collectionID) {
        String ownerName = "NotAvailable";
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DCUsersCollectionMapping"));
            selectQuery.addJoin(new Join("DCUsersCollectionMapping", "AaaUser", new String[]{"DC_USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("DCUsersCollectionMapping", "*"));
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "*"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("DCUsersCollectionMapping", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                Row loginRow = dataObject.getRow("AaaUser");
                ownerName = (String) loginRow.get("FIRST_NAME");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ownerName;
    }

    /**
     * Runs the same joined query as getOwnerForCollection but returns the AaaUser USER_ID. The
     * join makes this equal to the mapping's DC_USER_ID. The result is 0L when there is no match
     * or the query fails.
     */
    public Long getUserIdForCollection(Long collectionID) {
        Long userId = 0L;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DCUsersCollectionMapping"));
            selectQuery.addJoin(new Join("DCUsersCollectionMapping", "AaaUser", new String[]{"DC_USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("DCUsersCollectionMapping", "*"));
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "*"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("DCUsersCollectionMapping", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                Row loginRow = dataObject.getRow("AaaUser");
                userId = (Long) loginRow.get("USER_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userId;
    }

    /**
     * Joins the mapping to AaaLogin instead of AaaUser and returns the owner's LOGIN_ID, a
     * different key from the user ID. The default is 0L.
     */
    public Long getOwnerLoginIDForCollection(Long collectionID) {
        Long techLoginID = 0L;
        try {
            Table baseTable = Table.getTable("DCUsersCollectionMapping");
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(new Join("DCUsersCollectionMapping", "AaaLogin", new String[]{"DC_USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("DCUsersCollectionMapping", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);

            query.setCriteria(criteria);
            // A column with a null table and "*" selects every column of both joined tables, so
            // the AaaLogin row is included in the result.
            query.addSelectColumn(new Column(null, "*"));

            DataObject dobj = SyMUtil.getPersistence().get(query);
            // Unlike the methods above, this one does not check isEmpty. A null first row stands
            // for no match instead.
            Row aaaLoginrow = dobj.getFirstRow("AaaLogin");
            if (aaaLoginrow != null) {
                techLoginID = (Long) aaaLoginrow.get("LOGIN_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return techLoginID;
    }

    /**
     * Works like getOwnerLoginIDForCollection, but starts from TaskToUserRel filtered by TASK_ID
     * and joins AaaLogin on USER_ID. It returns 0L when the task has no user with a login.
     */
    public Long getOwnerLoginIDForTask(Long taskId) {
        Long techLoginID = 0L;
        try {
            Table baseTable = Table.getTable("TaskToUserRel");
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(new Join("TaskToUserRel", "AaaLogin", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("TaskToUserRel", "TASK_ID"), taskId, QueryConstants.EQUAL);

            query.setCriteria(criteria);
            query.addSelectColumn(new Column(null, "*"));

            DataObject dobj = SyMUtil.getPersistence().get(query);
            if (!dobj.isEmpty()) {
                Row aaaLoginrow = dobj.getFirstRow("AaaLogin");
                if (aaaLoginrow != null) {
                    techLoginID = (Long) aaaLoginrow.get("LOGIN_ID");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return techLoginID;
    }
}
