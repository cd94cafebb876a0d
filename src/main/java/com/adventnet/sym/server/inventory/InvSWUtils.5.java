package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Helpers that group member software under a parent software id and undo that grouping across the
 * inventory relation, category, filter and prohibition tables.
 */
public class InvSWUtils {

    private static Logger logger = Logger.getLogger("InventoryLog");

    private static String sourceClass = "InvSWUtils";

    private void setInvComputerToManagedSWRel(List childSWID, Long parentSWID) throws Exception {
        UpdateQuery updateQuery = new UpdateQueryImpl("InvComputerToManagedSWRel");

        updateQuery.setCriteria(new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), childSWID.toArray(), 8));
        updateQuery.setUpdateColumn("INSTALLATION_COUNT", 0);
        SyMUtil.getPersistenceLite().update(updateQuery);
    }

    public synchronized void deleteFromInvComputerToManagedSWRelTable(Long parentSWID) throws Exception {   //To delete parent software from InvComputerToManagedSWRel table
        String sourceMethod = "deleteFromCompToSWRelTable";

        try {
            Criteria deleteCriteria = new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), parentSWID, 0);

            SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria to delete :" + deleteCriteria);

            DataAccess.delete(deleteCriteria);
        } catch (Exception ex) {
            throw ex;
        }

    }

    public synchronized void deleteFromInvComputerToManagedSWRelTable(List<Long> swList) throws Exception {   //To delete the given software from InvComputerToManagedSWRel table
        String sourceMethod = "deleteFromCompToSWRelTable";

        try {
            Criteria deleteCriteria = new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), swList.toArray(), 0);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria to delete :" + deleteCriteria);
            DataAccess.delete(deleteCriteria);
        } catch (Exception ex) {
            throw ex;
        }

    }

    public synchronized List deleteFromCompToSWRelTable(List lisChildSWID, Long parentSWID) throws Exception {   //To delete child and parent software from InvComputerToManagedSWRel table, in batches of 200

        String sourceMethod = "deleteFromCompToSWRelTable";

        try {
            Column col = Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID");

            ArrayList lisResID = new ArrayList();
            // Below 200 child ids the delete runs as one IN query with the parent id OR'd in;
            // larger lists are cut into slices of 200 so no single criteria carries an unbounded
            // IN list.
            if (lisChildSWID.size() < 200) { //No I18N
                lisResID = getComputerIDS(lisChildSWID, parentSWID);

                Criteria crit = new Criteria(col, lisChildSWID.toArray(), 8);
                crit = crit.or(new Criteria(col, parentSWID, 0));
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria to delete : {0}", new Object[]{crit}); //No I18N
                DataAccess.delete(crit);
            } else {
                // Each pass takes the first 200 ids and moves the list forward, so 450 ids give
                // passes of 200 and 200, and the last 50 go to the final delete after the loop.
                // The parent's rows are matched again in every pass.
                while (lisChildSWID.size() > 200) { //No I18N
                    List subList = lisChildSWID.subList(0, 200);
                    lisChildSWID = lisChildSWID.subList(200, lisChildSWID.size());
                    // retainAll keeps only the ids that every lookup returned. In this branch
                    // lisResID starts out empty, so it stays empty, and the batched path returns
                    // an empty list.
                    lisResID.retainAll(getComputerIDS(subList, parentSWID));
                    Criteria crit = new Criteria(col, subList.toArray(), 8);
                    crit = crit.or(new Criteria(col, parentSWID, 0));
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria to delete : {0}", new Object[]{crit}); //No I18N
                    DataAccess.delete(crit);
                }
                // Leftover slice of the list, at most 200 ids, always deleted here, even when the
                // list was an exact multiple of 200.
                lisResID.retainAll(getComputerIDS(lisChildSWID, parentSWID));
                Criteria crit = new Criteria(col, lisChildSWID.toArray(), 8);
                crit = crit.or(new Criteria(col, parentSWID, 0));
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria to delete : {0}", new Object[]{crit}); //No I18N
                DataAccess.delete(crit);
            }
            // Computer ids read before the delete; this is filled only on the single-query path.
            return lisResID;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Reads the distinct computers that hold the parent software. Only parentSWID is used in the
     * query, so lisChildSWID has no effect on the result.
     */
    private ArrayList getComputerIDS(List lisChildSWID, Long parentSWID) throws Exception {
        String sourceMethod = "getComputerIDS";  //No I18N
        // The connection is opened before the try block and closed in finally, so it is released
        // even when the query throws. A failure while closing is ignored.
        Connection conn = RelationalAPI.getInstance().getConnection();
        ArrayList lisResID = new ArrayList();
        Column col = Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"); //No I18N
        Criteria crit = new Criteria(col, parentSWID, 0);

        SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputerToManagedSWRel")); //No I18N
        query.addSelectColumn(new Column("InvComputerToManagedSWRel", "COMPUTER_ID").distinct()); //No I18N
        query.setCriteria(crit);
        SyMLogger.debug(logger, sourceClass, sourceMethod, "deleteFromCompToSWRelTable query : " + RelationalAPI.getInstance().getSelectSQL(query)); //No I18N
        try {
            DataSet ds = RelationalAPI.getInstance().executeQuery(query, conn);
            while (ds.next()) {
                Object value = ds.getValue(1);
                if(value!=null) {
                    lisResID.add(value);
                }
            }
            ds.close();
        } catch (Exception ex) {
            throw ex;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }

        return lisResID;
    }

    /**
     * Adds an InvGroupedSW row for the parent only when none exists, so calling it again does not
     * create a duplicate. It never updates a row that is already there.
     */
    private void addOrUpdateInvGroupedSW(Long parentSWID) throws Exception {
        String sourceMethod = "addOrUpdateInvGroupedSW"; //No I18N
        try {
            Criteria criteria = new Criteria(Column.getColumn("InvGroupedSW", "SOFTWARE_ID"), parentSWID, 0);
            DataObject dobj = SyMUtil.getPersistence().get("InvGroupedSW", criteria); //No I18N

            SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to add entry in InvGroupedSW for : " + parentSWID); //No I18N

            if (dobj.isEmpty()) {
                Row row = new Row("InvGroupedSW");  //No I18N
                row.set("SOFTWARE_ID", parentSWID); //No I18N
                dobj.addRow(row);
                SyMUtil.getPersistenceLite().add(dobj); //No I18N
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred.", ex); //No I18N
            throw ex;
        }
    }

    /**
     * Works like addOrUpdateInvGroupedSW: an existing InvSWVersionGrouping row keeps its old flag
     * and regex.
     */
    private void addOrUpdateInvSWVersionGrouping(long parentSWId, boolean isAutoGroupingEnabled, String versionRegex) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("InvSWVersionGrouping", "SOFTWARE_ID"), parentSWId, 0);
        DataObject dobj = SyMUtil.getPersistence().get("InvSWVersionGrouping", criteria); //No I18N

        if (dobj.isEmpty()) {
            Row row = new Row("InvSWVersionGrouping");  //No I18N
            row.set("SOFTWARE_ID", parentSWId); //No I18N
            row.set("IS_AUTO_GROUPING_ENABLED", isAutoGroupingEnabled);
            row.set("VERSION_REGEX", versionRegex);
            dobj.addRow(row);
            SyMUtil.getPersistenceLite().add(dobj); //No I18N
        }
    }

/*To delete grouped software*/
    public void deleteSWGroup(Long parentSWID) throws Exception {
        String sourceMethod = "deleteSWGroup";
        try {
            boolean isProhibited = false;
            // The prohibited status is read before anything is reset. resetProhibitedStatus clears
            // it further down, and deleteSWFilter has to know whether it was set.
            isProhibited = InvSWUtils.getInstance().getProhibitedStatus(parentSWID);
            Long startTime = System.currentTimeMillis();

            SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to delete software group with parent software id : " + parentSWID); //No I18N

            // Child ids are fetched while the InvManagedSW mapping still exists, because the steps
            // below need them after the group is reset.
            List lisChildSWIDs = getChildSWIDs(parentSWID);

            deleteFromInvComputerToManagedSWRelTable(parentSWID);

            deleteInvGroupedSWEntry(parentSWID);
            resetSWGroup(parentSWID);
            resetSWDisplayName(parentSWID);

            resetProhibitedStatus(lisChildSWIDs, parentSWID);

            // true leaves the parent's own category row in place and removes only the members'
            // rows.
            deleteSWCategoryRel(lisChildSWIDs, parentSWID, true);

            if (isProhibited) {
                deleteSWFilter(lisChildSWIDs, parentSWID);
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Deleted software group with parent software id : " + parentSWID);  //No I18N
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Time taken to delete group : " + (System.currentTimeMillis() - startTime.longValue())); //No I18N
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred..", ex);  //No I18N
            throw ex;
        }
    }

    /**
     * Makes DISPLAY_NAME equal to SOFTWARE_NAME again. A null id, a missing row or any persistence
     * error is logged and swallowed, so callers are never told about a failure.
     */
    public synchronized void resetSWDisplayName(Long softwareID) {
        String sourceMethod = "resetSWDisplayName";

        if (softwareID == null) {
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Software ID is null.  Method Returning");
            return;
        }

        try {
            Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareID, 0);
            DataObject dobj = DataAccess.get("InvSW", criteria); //No I18N

            if (!dobj.isEmpty()) {
                Row row = dobj.getFirstRow("InvSW");
                row.set("DISPLAY_NAME", row.get("SOFTWARE_NAME"));
                dobj.updateRow(row);
                SyMUtil.getPersistenceLite().update(dobj);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Successfully reseted software display name for software id : " + softwareID);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while reseting software display name for sw_id : " + softwareID, ex);
        }
    }

    public List getChildSWIDs(Long parentSWID) throws Exception {

        String sourceMethod = "getChildSWIDs";
        try {
            List parentSWIDs = new ArrayList();
            parentSWIDs.add(parentSWID);
            return getChildSWIDs(parentSWIDs, null);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred.", ex); //No I18N
            throw ex;
        }
    }

    /**
     * Returns the SOFTWARE_ID of every InvManagedSW row under any of the given parents. When type
     * is given, an inner join on InvSW filters those rows to parents whose SW_TYPE is not equal to
     * type, because the operator is 1 and not 0. An empty result gives an empty list, never null.
     */
    public List getChildSWIDs(List parentSWIDs, Integer type) throws Exception {
        String sourceMethod = "getChildSWIDs"; //No I18N

        try {
            List lisSWID = new ArrayList();
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvManagedSW")); //No I18N
            Criteria crit = new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"), parentSWIDs.toArray(), 8);

            if (type != null) {
                query.addJoin(new Join("InvManagedSW", "InvSW", new String[]{"MANAGED_SW_ID"}, new String[]{"SOFTWARE_ID"}, 2));
                crit = crit.and(new Criteria(Column.getColumn("InvSW", "SW_TYPE"), type, 1));
            }
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(crit);
            DataObject dobj = DataAccess.get(query); //No I18N

            if (!dobj.isEmpty()) {
                Iterator iter = dobj.getRows("InvManagedSW"); //No I18N
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    lisSWID.add(row.get("SOFTWARE_ID"));
                }
            }
            return lisSWID;
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred.", ex); //No I18N
            throw ex;
        }
    }

    /**
     * Copies the parent's type, category, usage access and silent-install switch settings down to
     * the listed members. Any failure is only logged, so the steps that ran before it stay
     * applied.
     */
    private void assignParentSWAttrToChildSW(List lisSWID, Long parentSWID, Long customerID) {

        String sourceMethod = "assignParentSWAttrToChildSW";//No I18N

        try {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Function called!!"); //No I18N
            SyMLogger.debug(logger, sourceClass, sourceMethod, "List of SW_IDs : " + lisSWID); //No I18N

            //Changing types
            Row row = InvDBUtil.getInstance().getSWRowByID(parentSWID);
            // Throws if the parent has no InvSW row; that exception is caught below and the
            // remaining steps are skipped.
            changeSWType(lisSWID, (Integer) row.get("SW_TYPE"), true); //No I18N
            SyMLogger.info(logger, sourceClass, sourceMethod, "Changing type SUCCEEDED."); //No I18N

            //Changing Category
            Criteria crit = new Criteria(Column.getColumn("InvSWCategoryRel", "SOFTWARE_ID"), parentSWID, 0);
            DataObject dobj = SyMUtil.getPersistence().get("InvSWCategoryRel", crit); //No I18N
            if (dobj != null && !dobj.isEmpty()) {
                Row relRow = dobj.getRow("InvSWCategoryRel", crit);
                if (relRow != null) {
                    assignSWToCategory(lisSWID, (Long) relRow.get("SW_CATEGORY_ID")); //No I18N
                }
            } else {
                // The parent has no category, so the members lose theirs too. false leaves out the
                // parent exclusion here.
                deleteSWCategoryRel(lisSWID, parentSWID, false);
            }

            SyMLogger.debug(logger, sourceClass, sourceMethod, "Changing Category SUCCEEDED."); //No I18N

            //Changing access
            Criteria crit1 = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), parentSWID, 0);
            DataObject dobj1 = SyMUtil.getPersistence().get("InvSW", crit1); //No I18N
            if (dobj1 != null && !dobj1.isEmpty()) {
                Row swRow = dobj1.getRow("InvSW", crit1);
                if (swRow != null) {
                    changeSWAccessType(lisSWID, (Integer) swRow.get("IS_USAGE_PROHIBITED"));
                }
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Changing Access SUCCEEDED."); //No I18N

            //silent software
            Criteria crit2 = new Criteria(Column.getColumn("InvSWSwitches", "SOFTWARE_ID"), parentSWID, 0);
            DataObject dobj2 = SyMUtil.getPersistence().get("InvSWSwitches", crit2); //No I18N
            if (dobj2 != null && !dobj2.isEmpty()) {
                Row silentSwitchRow = dobj2.getRow("InvSWSwitches", crit2);
                if (silentSwitchRow != null) {
                    // Switch rows are populated with the parent's id and the parent's own values;
                    // lisSWID is not passed in.
                    InvDBUtil.populateInvSWSwitches((String) silentSwitchRow.get("SILENT_SWITCH"), parentSWID, (Integer) silentSwitchRow.get("MODE"));
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred.", ex); //No I18N
        }
    }

    /**
     * Deletes the category relations of the listed software. With addParentCrit set, the parent id
     * is skipped even when the list contains it.
     */
    public synchronized void deleteSWCategoryRel(List lisSWID, Long parentSWID, boolean addParentCrit) throws Exception {
        String sourceMethod = "deleteSWCategoryRel"; //No I18N
        try {
            Criteria crit = new Criteria(Column.getColumn("InvSWCategoryRel", "SOFTWARE_ID"), lisSWID.toArray(), 8);
            if (addParentCrit) {
                crit = crit.and(new Criteria(Column.getColumn("InvSWCategoryRel", "SOFTWARE_ID"), parentSWID, 1));
            }

            SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria for deleting category items : " + crit); //No I18N

            if (crit != null) {
                SyMUtil.getPersistenceLite().delete(crit); //No I18N
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred.", ex); //No I18N
            throw ex;
        }
    }

    /**
     * Removes filter and prohibition rows in slices of 200 ids, always leaving out the parent's
     * filter row. After that, exclusion XML is regenerated for every child, but only if the parent
     * still has a filter row.
     */
    public synchronized void deleteSWFilter(List lisSWID, Long parentSWID) throws Exception {
        String sourceMethod = "deleteSWFilter"; //No I18N
        try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            // The full list is kept here because lisSWID is narrowed to sublists in the loop, and
            // regeneration needs every child.
            List childSWIDs = lisSWID;

            while (lisSWID.size() > 200) { //No I18N
                List subList = lisSWID.subList(0, 200);
                Criteria crit = new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), subList.toArray(), 8);
                crit = crit.and(new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), parentSWID, 1)); //No I18N

                SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria for deleting filter items : " + crit); //No I18N
                SyMUtil.getPersistence().delete(crit); //No I18N
                SyMUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("InvSWProhibited", "SOFTWARE_ID"), subList.toArray(), 8));
                lisSWID = lisSWID.subList(200, lisSWID.size());
            }

            // An empty remainder skips these deletes, since an IN criteria with no values is not
            // built.
            if (lisSWID.size() > 0) {
                Criteria crit = new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), lisSWID.toArray(), 8);
                crit = crit.and(new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), parentSWID, 1)); //No I18N
                SyMUtil.getPersistence().delete(crit); //No I18N
                SyMUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("InvSWProhibited", "SOFTWARE_ID"), lisSWID.toArray(), 8));
            }

            Criteria crit = new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), parentSWID, 0); //No I18N
            DataObject dobj = SyMUtil.getPersistence().get("FilterToInvSW", crit); //No I18N
            if (!(dobj == null || dobj.isEmpty())) {
                for (Object childSWID : childSWIDs) {
                    InvAutoUninstallSWUtils.getInstance().generateExclusionFilterXML((Long) childSWID, true, customerID);
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred.", ex); //No I18N
            throw ex;
        }
    }

    /**
     * Each member becomes a Hashtable with SW_NAME, SW_VERSION, SW_ID and INSTALLED_FORMAT, sorted
     * by name. It returns null on error, not an empty list, so callers must handle both.
     */
    public List getMemberSWDetails(Long parentSWID) {
        String sourceMethod = "getMemberSWDetails"; //No I18N
        try {
            List swDetailList = new ArrayList();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW")); //No I18N
            selectQuery.addJoin(new Join("InvSW", "InvManagedSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, 2));
            SortColumn sortCol = new SortColumn("InvSW", "SOFTWARE_NAME", true); //No I18N
            selectQuery.addSortColumn(sortCol);
            Column col = Column.getColumn("InvManagedSW", "MANAGED_SW_ID"); //No I18N
            Criteria crit = new Criteria(col, parentSWID, 0);

            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID")); //No I18N
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));//No I18N
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));//No I18N
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "INSTALLED_FORMAT"));//No I18N
            selectQuery.setCriteria(crit);
            DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
            if (dobj != null && !dobj.isEmpty()) {
                Iterator iter = dobj.getRows("InvSW");
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    String swName = (String) row.get("SOFTWARE_NAME"); //No I18N
                    String version = (String) row.get("SOFTWARE_VERSION"); //No I18N
                    Long swID = (Long) row.get("SOFTWARE_ID"); //No I18N
                    // A null INSTALLED_FORMAT throws here; the catch below logs it and the method
                    // returns null.
                    String installedFormat = row.get("INSTALLED_FORMAT").toString();
                    Hashtable swHash = new Hashtable();
                    swHash.put("SW_NAME", swName);
                    swHash.put("SW_VERSION", version);
                    swHash.put("SW_ID", swID);
                    swHash.put("INSTALLED_FORMAT", installedFormat);
                    swDetailList.add(swHash);
                }
            }
            return swDetailList;
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while getting member software details for group : " + parentSWID, ex);
            return null;
        }
    }

    /**
     * Builds the display values for a license. Missing or empty text becomes "--", a missing or
     * non-positive expiry becomes "Never", and a missing purchase date becomes "--". A null input,
     * or any error while building, returns null.
     */
    public Hashtable getLicenseDetailHash(HashMap licDetailsHash) {
        String sourceMethod = "getLicenseDetailHash"; //No I18N
        Hashtable licHash = null;
        try {
            if (licDetailsHash != null) {
                String licensedTo = (String) licDetailsHash.get("LICENSED_TO");
                if (licensedTo == null || "".equals(licensedTo)) {
                    licensedTo = "--";
                }
                String remarks = (String) licDetailsHash.get("REMARKS"); //No I18N
                if (remarks == null || "".equals(remarks)) {
                    remarks = "--";
                }
                String licenseKey = (String) licDetailsHash.get("LICENSE_KEY"); //No I18N
                if (licenseKey == null || "".equals(licenseKey)) {
                    licenseKey = "--";
                }

                String licenseCanonicalPath = (String) licDetailsHash.get("LICENSE_CANONICAL_PATH"); //No I18N
                String licenseFile = "--";
                // A path that is null or the "--" placeholder leaves the cell as plain "--" and
                // adds no link.
                if (licenseCanonicalPath != null && !"--".equals(licenseCanonicalPath)) { //No I18N
                    licenseFile = (String) licDetailsHash.get("LICENSE_FILE_NAME");
                    // Path and file name are HTML-escaped before they go into the anchor markup,
                    // because they are inserted into an attribute and into the element text.
                    licenseFile = "<a href=\"" + escapeHtml(licenseCanonicalPath) + "\" target=\"_blank\">" + escapeHtml(licenseFile) + "</a>";
                }
                String invoiceCanonicalPath = (String) licDetailsHash.get("INVOICE_CANONICAL_PATH"); //No I18N
                String invoiceFile = "--";
                if (invoiceCanonicalPath != null && !"--".equals(invoiceCanonicalPath)) { //No I18N
                    invoiceFile = (String) licDetailsHash.get("INVOICE_FILE_NAME");
                    invoiceFile = "<a href=\"" + escapeHtml(invoiceCanonicalPath) + "\" target=\"_blank\">" + escapeHtml(invoiceFile) + "</a>";
                }
                Long purchaseDateLong = (Long) licDetailsHash.get("PURCHASE_DATE");
                Long expiryDateLong = (Long) licDetailsHash.get("EXPIRY_DATE");
                String purchaseDate = "--";
                String expiryDate = "Never"; //No I18N
                // Zero and negative timestamps count as unset and are not formatted.
                if (purchaseDateLong != null && purchaseDateLong > 0) {
                    purchaseDate = Utils.getEventTime(purchaseDateLong);
                }
                if (expiryDateLong != null && expiryDateLong > 0) {
                    expiryDate = Utils.getEventTime(expiryDateLong);
                }
                licHash = new Hashtable();
                licHash.put("LICENSED_TO", licensedTo);
                licHash.put("NO_OF_COPIES", licDetailsHash.get("NO_OF_COPIES"));
                licHash.put("PURCHASE_DATE", purchaseDate);
                licHash.put("EXPIRY_DATE", expiryDate);
                licHash.put("REMARKS", remarks);
                licHash.put("LICENSE_KEY", licenseKey);
                licHash.put("LICENSE_FILE_NAME", licenseFile);
                licHash.put("INVOICE_FILE_NAME", invoiceFile);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Inventory Management : Exception while getting license detail Hash : ", ex);
        }
        return licHash;
    }

    /**
     * Escapes the five characters that matter in HTML text and in quoted attributes, & < > " and
     * ', so a value such as a"b<c comes out as a&quot;b&lt;c. Null passes through as null.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                // & is escaped per character in a single pass, so the entities added for the other
                // characters are never escaped a second time.
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
