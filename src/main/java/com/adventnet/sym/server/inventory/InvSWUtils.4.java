package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class InvSWUtils {

    private static Logger logger = Logger.getLogger("InventoryLog");
    private static String sourceClass = "InvSWUtils";

    /*
     *Following method is used for updating the sw comments 
     *Input Parameters : The following are the input parameter of this method. 
     * 1.swId * It contains the sofware Id 
     * 2.comments * It contains the comments
     */
    public void updateSwComments(final Long swId, final String comments) throws DataAccessException {
        final String sourceMethod = "updateSwComments";
        try {
            // A null ID only logs a warning and returns, so the caller gets no exception.
            if (swId == null) {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot update software category. software id is null");
                return;
            }
            final Column col = Column.getColumn("InvSW", "SOFTWARE_ID");
            final Criteria cri = new Criteria(col, swId, 0);
            final DataObject dobj = SyMUtil.getPersistence().get("InvSW", cri);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Retrieved dobj : {0}", new Object[] { dobj });
            if (!dobj.isEmpty()) {
                final Row row = dobj.getFirstRow("InvSW");
                if (row != null) {
                    // The comment is stored only when a row for the ID exists. When no row exists,
                    // the empty object is still passed to update.
                    row.set("COMMENTS", new String(comments));
                    dobj.updateRow(row);
                }
            }
            SyMUtil.getPersistence().update(dobj);
        }
        catch (DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating comments: ", ex);
            throw ex;
        }
        catch (Exception ex2) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating comments: ", ex2);
            throw ex2;
        }
    }

    /*
     *Following method is used for getting the sw comments 
     *Input Parameters : The following are the input parameter of this method. 
     * 1.softwareID * It contains the sofware Id 
     */
    public Hashtable getComments(final Long softwareID) {
        final String sourceMethod = "getComments";
        String swName = "";
        String comments = "";
        try {
            // Any failure is logged and returns null, including when no row exists for the ID. A
            // null COMMENTS value comes back as an empty string.
            final Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareID, 0);
            final DataObject dataObject = SyMUtil.getPersistence().get("InvSW", criteria);
            swName = (String) dataObject.getFirstRow("InvSW").get("SOFTWARE_NAME");
            comments = (String) dataObject.getFirstRow("InvSW").get("COMMENTS");
            if (comments == null) {
                comments = "";
            }
            final Hashtable swHash = new Hashtable();
            swHash.put("SOFTWARE_NAME", swName);
            swHash.put("COMMENTS", comments);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Software comments hash : {0}", new Object[] { swHash });
            return swHash;
        }
        catch (Exception exp) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while geting sw details...", exp);
            return null;
        }
    }

    /*
     * Groups the given child software under the parent software and refreshes
     * the grouping, computer relation, display name, attribute and license details.
     */
    public void groupSW(List childSWList, final Long parentSWID, final Long previousParentID, final String strParentSWName,
            final Long customerID, final boolean isAutoGroupingEnabled, final String versionRegex) throws Exception {
        final String sourceMethod = "groupSW";
        try {
            SyMLogger.debug(logger, sourceClass, sourceMethod, "List of SW_ID : " + childSWList);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Parent  SW_ID : " + parentSWID);
            final Column col = Column.getColumn("InvManagedSW", "SOFTWARE_ID");
            Criteria crit = null;
            final List swList = childSWList;
            // Children are written in batches of at most 200 IDs per query. For 450 IDs the
            // batches are 200, 200 and then the last 50. A list of exactly 200 takes the else
            // branch, skips the loop and goes out as one batch.
            if (childSWList.size() < 200) {
                crit = new Criteria(col, childSWList.toArray(), 8);
                updateManagedSWID(crit, parentSWID);
            }
            else {
                while (childSWList.size() > 200) {
                    final List subList = childSWList.subList(0, 200);
                    // Only the local variable moves to a sublist view. The caller's list is not
                    // changed, and swList still holds the full list for the steps below.
                    childSWList = childSWList.subList(200, childSWList.size());
                    crit = new Criteria(col, subList.toArray(), 8);
                    updateManagedSWID(crit, parentSWID);
                }
                crit = new Criteria(col, childSWList.toArray(), 8);
                updateManagedSWID(crit, parentSWID);
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "addOrUpdateInvGroupedSW");
            // The steps below read InvManagedSW by MANAGED_SW_ID, so they must run after every
            // batch above has set the children to the parent.
            addOrUpdateInvGroupedSW(parentSWID);
            addOrUpdateInvSWVersionGrouping(parentSWID, isAutoGroupingEnabled, versionRegex);
            setAutoGroupedSWDetails();
            SyMLogger.debug(logger, sourceClass, sourceMethod, "setInvComputerToManagedSWRel");
            // Old relation rows for this parent are removed first, so the rebuild below does not
            // add a second row for the same computer and group.
            deleteFromInvComputerToManagedSWRelTable(parentSWID);
            setInvComputerToManagedSWRel(parentSWID);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "updateGroupDispName");
            updateGroupDisplayName(parentSWID, strParentSWName);
            // Uses swList, the full child list, not the last batch left in childSWList.
            assignParentSWAttrToChildSW(swList, parentSWID, customerID);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "assignParentSWAttrToChildSW");
            deleteChildLicenseDetails(swList, customerID, parentSWID, previousParentID);
            List<Long> parentSWIDList = new ArrayList<>();
            parentSWIDList.add(parentSWID);
            if (parentSWIDList.size() > 200) {
                final List subList = parentSWIDList.subList(0, 199);
                setIsInUseColumnToTrue(subList);
                parentSWIDList = parentSWIDList.subList(200, parentSWIDList.size());
            }
            setIsInUseColumnToTrue(parentSWIDList);
            SyMLogger.info(logger, sourceClass, sourceMethod, "successfully updated the software group");
        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred.", ex);
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Performing rollback!!");
            throw ex;
        }
    }

    // Marks the IS_IN_USE column as true for the given software IDs.
    public void setIsInUseColumnToTrue(List parentSWIDList) throws DataAccessException {
        // All given IDs go into one update statement. This method does no batching of its own.
        UpdateQuery updateQuery = new UpdateQueryImpl("InvSW");
        updateQuery.setUpdateColumn("IS_IN_USE", true);
        updateQuery.setCriteria(new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), parentSWIDList.toArray(), 8));
        DataAccess.update(updateQuery);
    }

    /*
     *The method is used to update the managedSWID
     */
    private void updateManagedSWID(final Criteria criteria, final Long parentSWID) throws Exception {
        final String sourceMethod = "updateManagedSWID";
        try {
            final UpdateQuery updateQuery = new UpdateQueryImpl("InvManagedSW");
            updateQuery.setUpdateColumn("MANAGED_SW_ID", parentSWID);
            updateQuery.setCriteria(criteria);
            SyMUtil.getPersistenceLite().update(updateQuery);
        }
        catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred.", e);
            throw e;
        }
    }

    /*
     *The method is used to update the softwareID
     */
    private void updateSoftwareID(final Criteria criteria, final Long parentSWID) throws Exception {
        final String sourceMethod = "updateSoftwareID";
        final SelectQuery query = new SelectQueryImpl(Table.getTable("InvManagedSW"));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(criteria);
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Query to relate Managed SW : {0}", new Object[] { query });
        try {
            final DataObject dobj = SyMUtil.getPersistenceLite().get(query);
            final Iterator iter = dobj.getRows("InvManagedSW");
            while (iter.hasNext()) {
                final Row swRow = (Row) iter.next();
                if (swRow != null) {
                    swRow.set("MANAGED_SW_ID", parentSWID);
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Ferris Row : {0}", new Object[] { swRow });
                    dobj.updateRow(swRow);
                }
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "do to update");
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Ferris DataObject : {0}", new Object[] { dobj });
            SyMUtil.getPersistence().update(dobj);
        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred.", ex);
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Performing rollback!!");
            throw ex;
        }
    }

    /*
     * The method is used to update the display name of the given software ID
     */
    public void updateGroupDisplayName(final Long swID, final String strDispName) throws Exception {
        final String sourceMethod = "updateGroupDisplayName";
        try {
            final Criteria crit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), swID, 0);
            final DataObject swDObj = SyMUtil.getPersistence().get("InvSW", crit);
            // A missing software ID is an error here. It is thrown rather than skipped, so the
            // grouping stops at this step.
            if (swDObj == null || swDObj.isEmpty()) {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Given SOFTWARE_ID : " + swID + " is ABSENT in InvSW");
                throw new Exception("Given SOFTWARE_ID : " + swID + " is ABSENT in InvSW");
            }
            final Row row = swDObj.getRow("InvSW", crit);
            row.set("DISPLAY_NAME", strDispName);
            swDObj.updateRow(row);
            SyMUtil.getPersistenceLite().update(swDObj);
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /*
     * The method will reset the software group according to the MANAGED_SW_ID column
     */
    public synchronized void resetSWGroup(final Long parentSWID) throws Exception {
        final String sourceMethod = "resetSWGroup";
        try {
            final UpdateQuery updateQuery = new UpdateQueryImpl("InvManagedSW");
            final Criteria updateCriteria = new Criteria(new Column("InvManagedSW", "MANAGED_SW_ID"), parentSWID, 0);
            updateQuery.setUpdateColumn("MANAGED_SW_ID", Column.getColumn("InvManagedSW", "SOFTWARE_ID"));
            updateQuery.setCriteria(updateCriteria);
            SyMLogger.debug(InvSWUtils.logger, InvSWUtils.sourceClass, "resetSWGroup", "resetSWGroup query :" + updateQuery);
            SyMUtil.getPersistenceLite().update(updateQuery);
        }
        catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred.", e);
            throw e;
        }
    }

    /*
     *The method will reset the software group
     */
    public synchronized void resetSWGroup(List lisSWID, final Long parentSWID) throws Exception {
        final String sourceMethod = "resetSWGroup";
        try {
            final Column col = Column.getColumn("InvManagedSW", "SOFTWARE_ID");
            Criteria crit = null;
            if (lisSWID.size() < 200) {
                crit = new Criteria(col, lisSWID.toArray(), 8);
                // Every batch also matches rows already grouped under the parent. The first batch
                // resets those rows, so later batches find none of them left.
                crit = crit.or(new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"), parentSWID, 0));
                executeResetSWGroupQuery(crit);
            }
            else {
                while (lisSWID.size() > 200) {
                    final List subList = lisSWID.subList(0, 200);
                    lisSWID = lisSWID.subList(200, lisSWID.size());
                    crit = new Criteria(col, subList.toArray(), 8);
                    crit = crit.or(new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"), parentSWID, 0));
                    executeResetSWGroupQuery(crit);
                }
                crit = new Criteria(col, lisSWID.toArray(), 8);
                crit = crit.or(new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"), parentSWID, 0));
                executeResetSWGroupQuery(crit);
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Sets each selected row's MANAGED_SW_ID to its own SOFTWARE_ID. Rows are loaded and updated
     * one by one instead of through a bulk update.
     */
    private void executeResetSWGroupQuery(final Criteria crit) throws Exception {
        final String sourceMethod = "executeResetSWGroupQuery";
        try {
            final SelectQuery query = new SelectQueryImpl(Table.getTable("InvManagedSW"));
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(crit);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "resetSWGroup query : " + RelationalAPI.getInstance().getSelectSQL(query));
            final DataObject dobj = SyMUtil.getPersistence().get(query);
            final Iterator iter = dobj.getRows("InvManagedSW");
            while (iter.hasNext()) {
                final Row swRow = (Row) iter.next();
                if (swRow != null) {
                    swRow.set("MANAGED_SW_ID", (Long) swRow.get("SOFTWARE_ID"));
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Ferris Row : {0}", new Object[] { swRow });
                    dobj.updateRow(swRow);
                }
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Reset DataObject : " + dobj);
            SyMUtil.getPersistence().update(dobj);
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Collects the group IDs now held by the given software and by the parent itself, in batches
     * of 200 as in groupSW.
     */
    private List getParentSWID(List lisSWID, final Long parentSWID) throws Exception {
        final String sourceMethod = "getParentSWID";
        try {
            SyMLogger.debug(logger, sourceClass, sourceMethod, "MANAGED_SW_ID : {0}", new Object[] { parentSWID });
            SyMLogger.debug(logger, sourceClass, sourceMethod, "List of SOFTWARE_ID : " + lisSWID);
            final Column col = Column.getColumn("InvManagedSW", "SOFTWARE_ID");
            Criteria crit = null;
            List swIDs = new ArrayList();
            if (lisSWID.size() < 200) {
                crit = new Criteria(col, lisSWID.toArray(), 8);
                crit = crit.or(new Criteria(col, parentSWID, 0));
                swIDs = getParentSWIDsList(crit);
            }
            else {
                while (lisSWID.size() > 200) {
                    final List subList = lisSWID.subList(0, 200);
                    lisSWID = lisSWID.subList(200, lisSWID.size());
                    crit = new Criteria(col, subList.toArray(), 8);
                    crit = crit.or(new Criteria(col, parentSWID, 0));
                    // Each batch returns distinct values, but merging batches can repeat an ID
                    // that appears in more than one batch.
                    swIDs.addAll(getParentSWIDsList(crit));
                }
                crit = new Criteria(col, lisSWID.toArray(), 8);
                crit = crit.or(new Criteria(col, parentSWID, 0));
                swIDs.addAll(getParentSWIDsList(crit));
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "SOFTWARE IDs to return : " + swIDs);
            return swIDs;
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    private List getParentSWIDsList(final Criteria criteria) throws Exception {
        final SelectQuery query = new SelectQueryImpl(Table.getTable("InvManagedSW"));
        // Only the distinct group IDs are read. Null values are dropped below.
        query.addSelectColumn(new Column("InvManagedSW", "MANAGED_SW_ID").distinct());
        query.setCriteria(criteria);
        final List swIDs = new ArrayList();
        final RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        try {
            conn = relapi.getConnection();
            final DataSet ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                final Object value = ds.getValue(1);
                if (value != null) {
                    swIDs.add(value);
                }
            }
            // The connection is always closed in the finally block, and errors raised while
            // closing are ignored, so only the query error reaches the caller.
            ds.close();
        }
        catch (Exception ex) {
            throw ex;
        }
        finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            }
            catch (Exception ex2) {}
        }
        return swIDs;
    }

    /**
     * Looks at InvGroupedSW for the parent ID only.
     */
    private boolean isSWGroupPresent(final Long parentSWID) throws Exception {
        final Criteria criteria = new Criteria(Column.getColumn("InvGroupedSW", "SOFTWARE_ID"), parentSWID, 0);
        return !SyMUtil.getPersistenceLite().get("InvGroupedSW", criteria).isEmpty();
    }

    private boolean isSWGroupPresent(List lisSWID, final Long parentSWID) throws Exception {
        final String sourceMethod = "isSWGroupPresent";
        try {
            final Column col = Column.getColumn("InvGroupedSW", "SOFTWARE_ID");
            Criteria crit = null;
            if (lisSWID.size() < 200) {
                crit = new Criteria(col, lisSWID.toArray(), 8);
                crit = crit.or(new Criteria(col, parentSWID, 0));
                return InvDBUtil.getInstance().checkIfTableEmpty("InvGroupedSW", crit, col);
            }
            boolean tableEmpty;
            // Batches are checked in order, and the loop stops at the first batch whose check
            // reports rows. Only the final batch of 200 or fewer decides the result when every
            // earlier batch is empty.
            do {
                if (lisSWID.size() <= 200) {
                    crit = new Criteria(col, lisSWID.toArray(), 8);
                    crit = crit.or(new Criteria(col, parentSWID, 0));
                    final boolean tableEmpty2 = InvDBUtil.getInstance().checkIfTableEmpty("InvGroupedSW", crit, col);
                    if (!tableEmpty2) {
                        return true;
                    }
                    return false;
                }
                else {
                    final List subList = lisSWID.subList(0, 200);
                    lisSWID = lisSWID.subList(200, lisSWID.size());
                    crit = new Criteria(col, subList.toArray(), 8);
                    crit = crit.or(new Criteria(col, parentSWID, 0));
                    tableEmpty = InvDBUtil.getInstance().checkIfTableEmpty("InvGroupedSW", crit, col);
                }
            } while (tableEmpty);
            return true;
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    private synchronized void deleteInvGroupedSWEntry(final Long parentSWID) throws Exception {
        final String sourceMethod = "deleteInvGroupedSWEntry";
        final Criteria deleteCriteria = new Criteria(Column.getColumn("InvGroupedSW", "SOFTWARE_ID"), parentSWID, 0);
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria to delete :" + deleteCriteria);
        // The criteria carries the InvGroupedSW table, so only rows of that table are deleted.
        DataAccess.delete(deleteCriteria);
    }

    private synchronized void deleteInvGroupedSWEntry(List lisSWID, final Long parentSWID, final Long customerID) throws Exception {
        final String sourceMethod = "deleteInvGroupedSWEntry";
        try {
            final Column col = Column.getColumn("InvGroupedSW", "SOFTWARE_ID");
            if (lisSWID.size() < 200) {
                // Each batch also deletes the parent's own InvGroupedSW row. The parent is matched
                // again in every batch, which does no harm once the row is gone.
                Criteria crit = new Criteria(col, lisSWID.toArray(), 8);
                crit = crit.or(new Criteria(col, parentSWID, 0));
                DataAccess.delete(crit);
            }
            else {
                while (lisSWID.size() > 200) {
                    final List subList = lisSWID.subList(0, 200);
                    lisSWID = lisSWID.subList(200, lisSWID.size());
                    Criteria crit = new Criteria(col, subList.toArray(), 8);
                    crit = crit.or(new Criteria(col, parentSWID, 0));
                    DataAccess.delete(crit);
                }
                Criteria crit = new Criteria(col, lisSWID.toArray(), 8);
                crit = crit.or(new Criteria(col, parentSWID, 0));
                DataAccess.delete(crit);
            }
            // After the deletes, this checks whether the customer still has any grouped software
            // joined to InvSW.
            final SelectQuery query = new SelectQueryImpl(new Table("InvGroupedSW"));
            query.addJoin(new Join("InvGroupedSW", "InvSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, 2));
            query.addSelectColumn(new Column("InvGroupedSW", "SOFTWARE_ID"));
            final Criteria criteria = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerID, 0, false);
            query.setCriteria(criteria);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "deleteInvGroupedSWEntry query : " + RelationalAPI.getInstance().getSelectSQL(query));
            final DataObject groupedSWDo = DataAccess.get(query);
            if (groupedSWDo.isEmpty()) {
                // Shows the GROUP_SOFTWARE message again once the customer has no grouped software
                // left.
                MessageProvider.getInstance().unhideMessage("GROUP_SOFTWARE", customerID);
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Rebuilds the computer to group relation for one group. Run it only after the stale rows are
     * deleted, since every call adds new rows.
     */
    private void setInvComputerToManagedSWRel(final Long parentSWID) throws Exception {
        final String sourceMethod = "setInvComputerToManagedSWRel";
        final SelectQuery query = new SelectQueryImpl(Table.getTable("InvManagedSW"));
        query.addJoin(new Join("InvManagedSW", "InvSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, 2));
        query.addJoin(new Join("InvSW", "InvSWInstalled", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, 2));
        query.addSelectColumn(new Column("InvSWInstalled", "COMPUTER_ID"));
        query.addSelectColumn(new Column("InvManagedSW", "MANAGED_SW_ID"));
        // The count is taken per computer and group. For example, a computer that has three
        // members of the group installed gets INSTALLATION_COUNT 3.
        query.addSelectColumn(new Column("InvSWInstalled", "COMPUTER_ID").count());
        final ArrayList groupList = new ArrayList();
        groupList.add(new Column("InvManagedSW", "MANAGED_SW_ID"));
        groupList.add(new Column("InvSWInstalled", "COMPUTER_ID"));
        final GroupByClause groupBy = new GroupByClause(groupList);
        query.setGroupByClause(groupBy);
        query.setCriteria(new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"), parentSWID, 0));
        final DataObject newdobj = DataAccess.constructDataObject();
        final RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        try {
            conn = relapi.getConnection();
            final DataSet ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                final Object resourceID = ds.getValue(1);
                final Object value = ds.getValue(2);
                final Object count = ds.getValue(3);
                // Rows with a null computer, group or count are skipped, so a software item with
                // no installation adds nothing.
                if (resourceID != null && value != null && count != null) {
                    final Row newRow = new Row("InvComputerToManagedSWRel");
                    newRow.set("COMPUTER_ID", resourceID);
                    newRow.set("MANAGED_SW_ID", value);
                    newRow.set("INSTALLATION_COUNT", count);
                    newdobj.addRow(newRow);
                }
            }
            // All relation rows go in with one add. A failure here rethrows, and no rows are kept
            // from this call.
            DataAccess.add(newdobj);
            ds.close();
        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", ex);
            throw ex;
        }
        finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            }
            catch (Exception ex2) {
                // An error raised while closing the connection is logged and rethrown here, unlike
                // in getParentSWIDsList.
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while closing connection : ", ex2);
                throw ex2;
            }
        }
    }
}
