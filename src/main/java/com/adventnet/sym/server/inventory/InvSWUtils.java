package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class InvSWUtils {

    private static Logger logger = Logger.getLogger("InventoryLog");
    private static String sourceClass = "InvSWUtils";
    private static InvSWUtils swUtils = null;

    private static final int COMMERCIAL_SW_OPTION_ALWAYS = 0;
    private static final int COMMERCIAL_SW_OPTION_ONCE = 1;
    private static final int COMMERCIAL_SW_OPTION_NEVER = 2;
    private static final int COMMERCIAL_SW_MAIL_SUCCESS = 0;
    private static final int COMMERCIAL_SW_MAIL_FAILURE = 1;
    private static final String INVSWVERSIONGROUPING = "InvSWVersionGrouping";
    private static final String IS_AUTO_GROUPING_ENABLED = "IS_AUTO_GROUPING_ENABLED";
    private static final String VERSION_REGEX = "VERSION_REGEX";
    private static final String SOFTWARE_ID = "SOFTWARE_ID";
    private static final String RESOURCEIDVAR = " (Resource.Resource_ID ";

    /**
     * Method to get reference of this class
     *
     * @return InvSWUtils object
     */
    public static InvSWUtils getInstance() {
        // Lazy creation without synchronization, so concurrent first calls can each build an
        // instance. The class keeps no per-instance state, so any of them behaves the same.
        if (swUtils == null) {
            swUtils = new InvSWUtils();
        }
        return swUtils;
    }


    /**
     * Method to get software list having atleast one installation with a valid CD Key or product ID
     *
     * @return List of software that have valid CD Keys
     */
    public List getSWHavingCDKey() {
        List listofSW = null;
        String sourceMethod = "getSWHavingCDKey";
        Connection conn = null;
        DataSet ds = null;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));
            query.addJoin(new Join("InvSW", "InvSWInstalled", new String[]{SOFTWARE_ID}, new String[]{SOFTWARE_ID}, 2));
            query.addJoin(new Join("InvSWInstalled", "InvSWInstalledCDKey", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, 2));
            // Install CD Keys
            String invalidKeyString = "Not Available";
            String invalidKeyCharacter = "-";
            // A CD key counts as valid only if it is neither "Not Available" nor a single "-". The
            // product ID uses the same test, and either one being valid is enough.
            Criteria validKeyCriteria = (new Criteria(Column.getColumn("InvSWInstalledCDKey", "CD_KEY"), invalidKeyString, 3, Boolean.FALSE.booleanValue())).and(new Criteria(Column.getColumn("InvSWInstalledCDKey", "CD_KEY"), invalidKeyCharacter, 3));
            Criteria validProductIDCriteria = (new Criteria(Column.getColumn("InvSWInstalledCDKey", "PRODUCT_ID"), invalidKeyString, 3, Boolean.FALSE.booleanValue())).and(new Criteria(Column.getColumn("InvSWInstalledCDKey", "PRODUCT_ID"), invalidKeyCharacter, 3));
            Criteria criteria = validKeyCriteria.or(validProductIDCriteria);
            query.setCriteria(criteria);
            // Name and version are read through MAX() because the query is grouped by SOFTWARE_ID.
            // The aliases keep the original column names so the values can be read back by name.
            Column column = (new Column("InvSW", "SOFTWARE_NAME")).maximum();
            column.setColumnAlias("SOFTWARE_NAME");
            query.addSelectColumn(column);
            Column column1 = (new Column("InvSW", "SOFTWARE_VERSION")).maximum();
            column1.setColumnAlias("SOFTWARE_VERSION");
            query.addSelectColumn(column1);
            SortColumn sortCol = new SortColumn(column, true);
            query.addSortColumn(sortCol);

            Column groupByCol = Column.getColumn("InvSW", SOFTWARE_ID);
            query.addSelectColumn(groupByCol);
            List groupColList = new ArrayList();
            groupColList.add(groupByCol);
            GroupByClause groupByClause = new GroupByClause(groupColList);
            query.setGroupByClause(groupByClause);

            // The query runs twice: once through persistence to check for rows, then again over a
            // raw connection to read the aggregated columns by alias.
            DataObject dobj = SyMUtil.getPersistence().get(query);
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(query, conn);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject Obtained : {0}", new Object[]{dobj});
            if (!dobj.isEmpty() && dobj.containsTable("InvSW")) {
                Iterator iterator = dobj.getRows("InvSW");
                listofSW = new ArrayList();
                // Rows are read from the DataSet of a second run of the same query, while the
                // DataObject iterator only advances alongside it. If the two results differ in row
                // count, iterator.next() can throw and the method returns null.
                while (ds.next()) {
                    Row row = (Row) iterator.next();
                    Long swID = (Long) ds.getValue(SOFTWARE_ID);
                    String swName = (String) ds.getValue("SOFTWARE_NAME");
                    String swVersion = (String) ds.getValue("SOFTWARE_VERSION");

                    Hashtable swHash = new Hashtable();
                    swHash.put(SOFTWARE_ID, swID);
                    // The name is shown with its version in brackets, e.g. "Foo" and "2.1" give
                    // "Foo (2.1)".
                    swHash.put("SOFTWARE_NAME", swName + " (" + swVersion + ")");
                    listofSW.add(swHash);
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "listofSW : {0}", new Object[]{listofSW});
            }
        } catch (DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while getting sw info. Rerurning null...", ex);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting sw info. Rerurning null...", ex);
        }
        finally {
            // Close failures are only logged, so they never replace the list that is returned.
            try {
                if (conn != null) {
                    conn.close();
                }
                if (ds != null) {
                    ds.close();
                }
            }
            catch (Exception e) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Could not Close the Connection...", e);
            }
        }
        // Returns null on any exception or when nothing matches; it never returns an empty list.
        return listofSW;
    }


    /**
     * Method to get allowed and prohibited SW lists
     *
     * @return Hashtable containing allowed and prohibited SW lists
     */
    public Hashtable getSWListsByAccessType() {
        String sourceMethod = "getSWListsByAccessType";
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Method getSWListsByAccessType has been called...");
        Hashtable swLists = null;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));
            query.addJoin(new Join("InvSW", "InvManagedSW", new String[]{SOFTWARE_ID}, new String[]{"MANAGED_SW_ID"}, 2));

            SortColumn sortCol = new SortColumn("InvSW", "SOFTWARE_NAME", true);
            query.addSortColumn(sortCol);

            query.addSelectColumn(Column.getColumn(null, "*"));
            Column groupByCol = Column.getColumn("InvManagedSW", "MANAGED_SW_ID");
            List groupColList = new ArrayList();
            groupColList.add(groupByCol);
            GroupByClause groupByClause = new GroupByClause(groupColList);
            query.setGroupByClause(groupByClause);

            DataObject dobj = SyMUtil.getPersistence().get(query);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject Obtained : {0}", new Object[]{dobj});
            if (!dobj.isEmpty() && dobj.containsTable("InvSW")) {
                Iterator iterator = dobj.getRows("InvSW");
                List allowedSWList = new ArrayList();
                List prohibitedSWList = new ArrayList();
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    long swID = (Long) row.get(SOFTWARE_ID);
                    String swName = (String) row.get("DISPLAY_NAME");
                    int accessType = (Integer) row.get("IS_USAGE_PROHIBITED");
                    String swDisplayName = swName;
                    int length = swName.length();
                    // Names of 42 or more characters are cut to the first 40 plus "..."; a
                    // 41-character name is kept whole.
                    if (length > 41) {
                        swDisplayName = swName.substring(0, 40) + "...";
                    }

                    Hashtable swHash = new Hashtable();
                    swHash.put(SOFTWARE_ID, swID);
                    swHash.put("SOFTWARE_NAME", swName);
                    swHash.put("DISPLAY_NAME", swDisplayName);
                    // Software is prohibited only when IS_USAGE_PROHIBITED is 2. Any other value
                    // puts it in the allowed list.
                    if (accessType == 2) {
                        prohibitedSWList.add(swHash);
                    } else {
                        allowedSWList.add(swHash);
                    }
                }

                SyMLogger.debug(logger, sourceClass, sourceMethod, "allowedSWList : {0}", new Object[]{allowedSWList});
                SyMLogger.debug(logger, sourceClass, sourceMethod, "prohibitedSWList : {0}", new Object[]{prohibitedSWList});
                swLists = new Hashtable();
                swLists.put("allowedSWList", allowedSWList);
                swLists.put("prohibitedSWList", prohibitedSWList);
            }
        } catch (DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while getting sw info. Rerurning null...", ex);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting sw info. Rerurning null...", ex);
        }

        // Holds "allowedSWList" and "prohibitedSWList" when rows exist, otherwise null.
        return swLists;
    }

    /**
     * Method to get all managed SW matching the filter
     *
     * @return List containing software details
     */
    public List getAllSoftware(String filterChar, String softwareType, Long technicianID, int rangeIndex) {
        List swList = null;
        String sourceMethod = "getAllSoftware";
        Boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
        Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));
            query.addJoin(new Join("InvSW", "InvManagedSW", new String[]{SOFTWARE_ID}, new String[]{"MANAGED_SW_ID"}, 2));

            SortColumn sortCol = new SortColumn("InvSW", "DISPLAY_NAME", true);
            query.addSortColumn(sortCol);

            query.addSelectColumn(Column.getColumn("InvSW", SOFTWARE_ID));
            query.addSelectColumn(Column.getColumn("InvSW", "DISPLAY_NAME"));
            query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));

            // DISTINCT stops the technician join from repeating a software row once per summary
            // entry.
            query.setDistinct(true);
            Criteria criteria = null;
            // An empty filter is the only case that pages, 30 rows from rangeIndex; -1 turns
            // paging off. The same criteria type is used as for short filters.
            if ("".equals(filterChar)) {
                criteria = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, 10, false);
                if (rangeIndex != -1) {
                    query.setRange(new Range(rangeIndex, 30));
                    query.setDistinct(true);
                }
            } else if (filterChar != null && filterChar.length() < 3) {
                criteria = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, 10, false);
            } else {
                criteria = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, 12, false);
            }

            if (softwareType != null && !softwareType.equalsIgnoreCase("3")) {
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_TYPE"), softwareType, 0));
            }
            // A join on the technician summary limits results to that technician's software. It is
            // skipped for users managing all computers and in MSP mode.
            if (technicianID != null && !isAdmin && !isMSP)
            {
                query.addJoin(new Join("InvSW", "InvTechSWSummary", new String[]{SOFTWARE_ID}, new String[]{SOFTWARE_ID}, 2));
                criteria = criteria.and(new Criteria(Column.getColumn("InvTechSWSummary", "TECH_ID"), technicianID, 0));
            }
            // Every result excludes SW_FAMILY 3, including the retry below.
            criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), 3, 1));
            query.setCriteria(criteria);

            DataObject dobj = SyMUtil.getPersistence().get(query);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject Obtained : {0}", new Object[]{dobj});
            // When a short filter finds nothing, the query is retried with the long-filter match
            // type. The technician join added above is still on the query, so its TECH_ID criteria
            // can be reused. A null filterChar would throw here and make the method return null.
            if (dobj.isEmpty() && filterChar.length() < 3) {
                criteria = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, 12, false);
                if (softwareType != null && !softwareType.equalsIgnoreCase("3")) {
                    criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_TYPE"), softwareType, 0));
                }
                if (technicianID != null && !isAdmin && !isMSP) {
                    criteria = criteria.and(new Criteria(Column.getColumn("InvTechSWSummary", "TECH_ID"), technicianID, 0));
                }
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), 3, 1));
                query.setCriteria(criteria);
                dobj = SyMUtil.getPersistence().get(query);
            }
            if (!dobj.isEmpty() && dobj.containsTable("InvSW")) {
                Iterator iterator = dobj.getRows("InvSW");
                swList = new ArrayList();
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    long swID = (Long) row.get(SOFTWARE_ID);
                    String swName = (String) row.get("DISPLAY_NAME");
                    String version = (String) row.get("SOFTWARE_VERSION");
                    // The display form joins name and version with no space, e.g. "Foo(2.1)".
                    String swDisplayName = swName + "(" + version + ")";
                    Hashtable swHash = new Hashtable();
                    swHash.put(SOFTWARE_ID, swID);
                    swHash.put("SOFTWARE_NAME", swName);
                    swHash.put("DISPLAY_NAME", swDisplayName);
                    swHash.put("SOFTWARE_VERSION", version);
                    swList.add(swHash);
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "swList : {0}", new Object[]{swList});
            }
        } catch (DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while getting sw info. Rerurning null...", ex);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting sw info. Rerurning null...", ex);
        }
        return swList;
    }

    /**
     * Method to get all allowed SW for an OS type
     *
     * @return List containing software details
     */
    public List getAllAllowedSoftware(String filterChar, long[] excludeSW, int noOfOS, Long technicianID, int rangeIndex) {
        List swList = null;
        String sourceMethod = "getAllAllowedSoftware";
        Boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
        Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));
            query.addJoin(new Join("InvSW", "InvManagedSW", new String[]{SOFTWARE_ID}, new String[]{"MANAGED_SW_ID"}, 2));
            query.addJoin(new Join("InvSW", "InvSWToOSRel", new String[]{SOFTWARE_ID}, new String[]{SOFTWARE_ID}, 2));
            Criteria criteria = new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), 2, 1);
            criteria = criteria.and(new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"), excludeSW, 9));
            criteria = criteria.and(new Criteria(Column.getColumn("InvSWToOSRel", "OS_PLATFORM"), 1, 0));
            criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), 3, 1));

            query.addSelectColumn(Column.getColumn("InvSW", SOFTWARE_ID));
            query.addSelectColumn(Column.getColumn("InvSW", "DISPLAY_NAME"));
            query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));

            query.addSortColumn(new SortColumn("InvSW", "DISPLAY_NAME", true));

            if ("".equals(filterChar)) {
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, 10, false));
                if (rangeIndex != -1) {
                    query.setRange(new Range(rangeIndex, 30));
                }
            } else if (filterChar != null && filterChar.length() < 3) {
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, 10, false));
            } else {
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, 12, false));
            }
            if (technicianID != null && !isAdmin && !isMSP)
            {
                // Unlike getAllSoftware, this join uses a different join type. Its TECH_ID
                // criteria still drops rows that have no summary entry.
                query.addJoin(new Join("InvSW", "InvTechSWSummary", new String[]{SOFTWARE_ID}, new String[]{SOFTWARE_ID}, 1));
                criteria = criteria.and(new Criteria(Column.getColumn("InvTechSWSummary", "TECH_ID"), technicianID, 0));
            }
            query.setCriteria(criteria);
            query.setDistinct(true);
            DataObject dobj = SyMUtil.getPersistence().get(query);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject Obtained : {0}", new Object[]{dobj});
            // The retry rebuilds every criterion, only switching the name match to the long-filter
            // type. Any range set for an empty filter stays on the query.
            if (dobj.isEmpty() && filterChar.length() < 3) {
                criteria = new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), 2, 1);
                criteria = criteria.and(new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"), excludeSW, 9));
                criteria = criteria.and(new Criteria(Column.getColumn("InvSWToOSRel", "OS_PLATFORM"), 1, 0));
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, 12, false));
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), 3, 1));
                if (technicianID != null && !isAdmin && !isMSP) {
                    criteria = criteria.and(new Criteria(Column.getColumn("InvTechSWSummary", "TECH_ID"), technicianID, 0));
                }
                query.setCriteria(criteria);
                query.setDistinct(true);
                dobj = SyMUtil.getPersistence().get(query);
            }
            if (!dobj.isEmpty() && dobj.containsTable("InvSW")) {
                Iterator iterator = dobj.getRows("InvSW");
                swList = new ArrayList();
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    long swID = (Long) row.get(SOFTWARE_ID);
                    String swName = (String) row.get("DISPLAY_NAME");
                    String version = (String) row.get("SOFTWARE_VERSION");
                    String swDisplayName = swName + "(" + version + ")";
                    Hashtable swHash = new Hashtable();
                    swHash.put(SOFTWARE_ID, swID);
                    // SOFTWARE_NAME holds the combined "name(version)" form here, not the bare
                    // name as in getAllSoftware.
                    swHash.put("SOFTWARE_NAME", swDisplayName);
                    swHash.put("DISPLAY_NAME", swDisplayName);
                    swList.add(swHash);
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "swList : {0}", new Object[]{swList});
            }
        } catch (DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while getting sw info. Rerurning null...", ex);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting sw info. Rerurning null...", ex);
        }
        return swList;
    }

    /**
     * Change the access type of the specified software
     *
     * @param listOfSW list containing list of software ids
     * @param accessType new access type of SW
     */
    public void changeSWAccessType(List listOfSW, int accessType) {
        String sourceMethod = "changeSWAccessType";

        // A null or empty list only logs a warning and changes nothing.
        if (listOfSW != null && listOfSW.size() > 0) {
            try {
                List subList = null;
                Column criteriaColumn = Column.getColumn("InvSW", SOFTWARE_ID);
                // Below 200 ids one IN criteria per table is enough; the else branch splits larger
                // lists so no single IN list holds more than 200 ids.
                if (listOfSW.size() < 200) {
                    Criteria swCriteria = new Criteria(criteriaColumn, listOfSW.toArray(), 8);
                    updateTableColumns("InvSW", "IS_USAGE_PROHIBITED", accessType, swCriteria);
                    // Every id whose access type changes also loses its InvSWProhibited rows,
                    // whatever the new access type is.
                    Criteria versionCriteria = new Criteria(Column.getColumn("InvSWProhibited", SOFTWARE_ID), listOfSW.toArray(), 8);
                    SyMUtil.getPersistenceLite().delete(versionCriteria);
                } else {
                    // Update in batches of 200 ids
                    while (listOfSW.size() > 200) {
                        // Takes the first 200 ids, then narrows listOfSW to the rest, so each pass
                        // drops exactly 200. With 450 ids the loop runs twice (200, 200) and the
                        // last 50 are handled after it.
                        subList = listOfSW.subList(0, 200);
                        // subList returns a view of the caller's list, so the caller's list must
                        // not be changed structurally while this method runs.
                        listOfSW = listOfSW.subList(200, listOfSW.size());
                        Criteria swCriteria = new Criteria(criteriaColumn, subList.toArray(), 8);
                        updateTableColumns("InvSW", "IS_USAGE_PROHIBITED", accessType, swCriteria);
                        Criteria versionCriteria = new Criteria(Column.getColumn("InvSWProhibited", SOFTWARE_ID), subList.toArray(), 8);
                        SyMUtil.getPersistenceLite().delete(versionCriteria);
                    }
                    // The remainder after the loop is 1 to 200 ids, so this final batch is never
                    // empty. A list of exactly 400 ends with one full batch of 200 here.
                    Criteria swCriteria = new Criteria(criteriaColumn, listOfSW.toArray(), 8);
                    updateTableColumns("InvSW", "IS_USAGE_PROHIBITED", accessType, swCriteria);
                    Criteria versionCriteria = new Criteria(Column.getColumn("InvSWProhibited", SOFTWARE_ID), listOfSW.toArray(), 8);
                    SyMUtil.getPersistenceLite().delete(versionCriteria);

                }
            } catch (DataAccessException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while updating software access type...", ex);
            } catch (Exception ex) {
                // Any other exception is logged the same way, and earlier batches stay applied.
                SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while updating software access type...", ex);
            }
        } else {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot set access type.  Software list is empty.");
        }
    }

}
