/*
 * Reads and changes inventory software records: picker and report lists, changes of type, access
 * and category, grouping of member software under a parent, summary counts after scans, and
 * batched posts through CreatorDataPost. A member belongs to a group when its
 * InvManagedSW.MANAGED_SW_ID points at the parent, and most list queries join on that column, so
 * only parents and ungrouped software appear in them. Each change of MANAGED_SW_ID is followed by
 * deleting and rebuilding InvComputerToManagedSWRel rows, from which the summary tables are
 * recounted. Shared state is the lazy singleton, the cached autoGroupingSWList and the static
 * fields of CreatorDataPost.
 */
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
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import java.util.HashMap;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.me.devicemanagement.framework.server.util.CreatorDataPost;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.Collections;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import java.util.logging.Level;
import com.adventnet.ds.query.QueryConstructionException;
import java.sql.SQLException;
import com.adventnet.ds.query.DerivedTable;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import java.net.HttpURLConnection;

/**
 * Helpers that group member software under a parent software id and undo that grouping across the
 * inventory relation, category, filter and prohibition tables.
 *
 * Inventory software helpers that send block-executable and commercial software
 * data to Creator, plus the auto-assign settings and notification update logic.
 *
 * Utility operations for inventory software: group license carry-over, per-customer notification
 * XML, summary seeding, uninstall status and the software picker list for grouping.
 */
public class InvSWUtils {

    /**
     * Every method logs here, through SyMLogger or directly; populateUninstallSummary also writes
     * one line to the separate InvUninstallLogger logger.
     */
    private static Logger logger = Logger.getLogger("InventoryLog");
    /**
     * Passed as the class label in each SyMLogger call; the static methods use it as well, which
     * is why it is a static field.
     */
    private static String sourceClass = "InvSWUtils";
    /**
     * Held for getInstance; it stays null until the first call creates the one shared instance.
     */
    private static InvSWUtils swUtils = null;

    private static final int COMMERCIAL_SW_OPTION_ALWAYS = 0;
    private static final int COMMERCIAL_SW_OPTION_ONCE = 1;
    private static final int COMMERCIAL_SW_OPTION_NEVER = 2;
    private static final int COMMERCIAL_SW_MAIL_SUCCESS = 0;
    private static final int COMMERCIAL_SW_MAIL_FAILURE = 1;
    private static final String INVSWVERSIONGROUPING = "InvSWVersionGrouping";
    private static final String IS_AUTO_GROUPING_ENABLED = "IS_AUTO_GROUPING_ENABLED";
    private static final String VERSION_REGEX = "VERSION_REGEX";
    /**
     * Column name shared by InvSW, InvSWInstalled, InvManagedSW and the other software tables,
     * used as a join key and as a hash key in the first list builders.
     */
    private static final String SOFTWARE_ID = "SOFTWARE_ID";
    private static final String RESOURCEIDVAR = " (Resource.Resource_ID ";

    /**
     * Method to get reference of this class
     *
     * @return InvSWUtils object
     */
    public static InvSWUtils getInstance() {
        // Created on the first call and reused after that, so every caller shares this object and,
        // with it, the lock that the synchronized instance methods take.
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
            // Inner joins to the installations and then to their CD key rows, so software with no
            // installation or no key row drops out before the key test is applied.
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));
            query.addJoin(new Join("InvSW", "InvSWInstalled", new String[]{SOFTWARE_ID}, new String[]{SOFTWARE_ID}, Join.INNER_JOIN));
            query.addJoin(new Join("InvSWInstalled", "InvSWInstalledCDKey", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN));
            // Install CD Keys
            String invalidKeyString = "Not Available";
            // A value is rejected when it matches 'Not Available' or the single dash under
            // NOT_LIKE; because the CD key test and the product id test are ORed below, a software
            // qualifies when either of the two passes both checks.
            String invalidKeyCharacter = "-";
            Criteria validKeyCriteria = (new Criteria(Column.getColumn("InvSWInstalledCDKey", "CD_KEY"), invalidKeyString, QueryConstants.NOT_LIKE, Boolean.FALSE.booleanValue())).and(new Criteria(Column.getColumn("InvSWInstalledCDKey", "CD_KEY"), invalidKeyCharacter, QueryConstants.NOT_LIKE));
            Criteria validProductIDCriteria = (new Criteria(Column.getColumn("InvSWInstalledCDKey", "PRODUCT_ID"), invalidKeyString, QueryConstants.NOT_LIKE, Boolean.FALSE.booleanValue())).and(new Criteria(Column.getColumn("InvSWInstalledCDKey", "PRODUCT_ID"), invalidKeyCharacter, QueryConstants.NOT_LIKE));
            Criteria criteria = validKeyCriteria.or(validProductIDCriteria);
            query.setCriteria(criteria);
            // Name and version are selected as MAX aggregates so they can sit next to the GROUP BY
            // on SOFTWARE_ID, which folds the many installation and key rows of one software into
            // a single result row; the aliases keep the plain column names for the ds.getValue
            // lookups.
            Column column = (new Column("InvSW", "SOFTWARE_NAME")).maximum();
            column.setColumnAlias("SOFTWARE_NAME");
            query.addSelectColumn(column);
            Column column1 = (new Column("InvSW", "SOFTWARE_VERSION")).maximum();
            column1.setColumnAlias("SOFTWARE_VERSION");
            query.addSelectColumn(column1);
            SortColumn sortCol = new SortColumn(column, true);
            query.addSortColumn(sortCol);

            // The grouping column is also selected, so each result row carries the id it was
            // grouped on.
            Column groupByCol = Column.getColumn("InvSW", SOFTWARE_ID);
            query.addSelectColumn(groupByCol);
            List groupColList = new ArrayList();
            groupColList.add(groupByCol);
            GroupByClause groupByClause = new GroupByClause(groupColList);
            query.setGroupByClause(groupByClause);

            // The same query runs twice: through persistence for a DataObject, used only for the
            // emptiness check and an iterator, and over a raw connection for the DataSet whose
            // values are actually read.
            DataObject dobj = SyMUtil.getPersistence().get(query);
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(query, conn);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject Obtained : {0}", new Object[]{dobj});
            if (!dobj.isEmpty() && dobj.containsTable("InvSW")) {
                Iterator iterator = dobj.getRows("InvSW");
                listofSW = new ArrayList();
                // The DataSet drives the loop; the DataObject iterator is advanced once per
                // DataSet row, but the row it returns is not read.
                while (ds.next()) {
                    Row row = (Row) iterator.next();
                    Long swID = (Long) ds.getValue(SOFTWARE_ID);
                    String swName = (String) ds.getValue("SOFTWARE_NAME");
                    String swVersion = (String) ds.getValue("SOFTWARE_VERSION");

                    Hashtable swHash = new Hashtable();
                    swHash.put(SOFTWARE_ID, swID);
                    // The display text is the name with the version in parentheses, for example
                    // Foo and 2.1 give 'Foo (2.1)'; a null version prints as the text null.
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
            // Closes the connection first and then the DataSet; a failure in either is only
            // logged, so the method still returns what it built.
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
        // Null rather than an empty list when nothing matched or a query failed, so callers have
        // to test for null.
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
            // Joining on MANAGED_SW_ID keeps only software that some InvManagedSW row names as its
            // managed id, that is group parents and ungrouped software pointing at themselves.
            query.addJoin(new Join("InvSW", "InvManagedSW", new String[]{SOFTWARE_ID}, new String[]{"MANAGED_SW_ID"}, Join.INNER_JOIN));

            SortColumn sortCol = new SortColumn("InvSW", "SOFTWARE_NAME", true);
            query.addSortColumn(sortCol);

            // All columns are selected while grouping on MANAGED_SW_ID, which folds the several
            // member rows that point at the same parent into one.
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
                    // The shown name comes from DISPLAY_NAME while the order comes from
                    // SOFTWARE_NAME; the two differ once a group has been renamed through
                    // updateGroupDisplayName.
                    long swID = (Long) row.get(SOFTWARE_ID);
                    String swName = (String) row.get("DISPLAY_NAME");
                    int accessType = (Integer) row.get("IS_USAGE_PROHIBITED");
                    String swDisplayName = swName;
                    // Names over 41 characters are cut to their first 40 plus '...', so a
                    // 45-character name becomes 43 characters long; a name of exactly 41 is kept
                    // whole.
                    int length = swName.length();
                    if (length > 41) {
                        swDisplayName = swName.substring(0, 40) + "...";
                    }

                    Hashtable swHash = new Hashtable();
                    swHash.put(SOFTWARE_ID, swID);
                    swHash.put("SOFTWARE_NAME", swName);
                    swHash.put("DISPLAY_NAME", swDisplayName);
                    // Any value other than ACCESS_TYPE_PROHIBITED, including a not-assigned value,
                    // lands in the allowed list.
                    if (accessType == InvStatusConstants.ACCESS_TYPE_PROHIBITED) {
                        prohibitedSWList.add(swHash);
                    } else {
                        allowedSWList.add(swHash);
                    }
                }

                SyMLogger.debug(logger, sourceClass, sourceMethod, "allowedSWList : {0}", new Object[]{allowedSWList});
                SyMLogger.debug(logger, sourceClass, sourceMethod, "prohibitedSWList : {0}", new Object[]{prohibitedSWList});
                // The result map is created only when rows were found; an empty result or a
                // failure returns null instead.
                swLists = new Hashtable();
                swLists.put("allowedSWList", allowedSWList);
                swLists.put("prohibitedSWList", prohibitedSWList);
            }
        } catch (DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while getting sw info. Rerurning null...", ex);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting sw info. Rerurning null...", ex);
        }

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
        // These two flags decide the technician scoping below: only a technician who neither
        // manages all computers nor works in an MSP setup is limited to software that appears in
        // InvTechSWSummary for them.
        Boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
        Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));
            query.addJoin(new Join("InvSW", "InvManagedSW", new String[]{SOFTWARE_ID}, new String[]{"MANAGED_SW_ID"}, Join.INNER_JOIN));

            SortColumn sortCol = new SortColumn("InvSW", "DISPLAY_NAME", true);
            query.addSortColumn(sortCol);

            query.addSelectColumn(Column.getColumn("InvSW", SOFTWARE_ID));
            query.addSelectColumn(Column.getColumn("InvSW", "DISPLAY_NAME"));
            query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));

            // DISTINCT is needed because the joins can return one software several times, for
            // instance once per member row that points at the same parent.
            query.setDistinct(true);
            Criteria criteria = null;
            // Name filter rules: an empty filter is a CONTAINS on the empty string, which matches
            // every name, and is the only case that pages; one or two characters match anywhere in
            // the name; three or more must match the start. So 'ab' finds 'Grab', while 'abc'
            // finds only names that begin with abc.
            if ("".equals(filterChar)) {
                criteria = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, QueryConstants.CONTAINS, false);
                if (rangeIndex != -1) {
                    // Pages of 30 rows starting at rangeIndex; -1 turns paging off and returns
                    // every match.
                    query.setRange(new Range(rangeIndex, 30));
                    query.setDistinct(true);
                }
            } else if (filterChar != null && filterChar.length() < 3) {
                criteria = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, QueryConstants.CONTAINS, false);
            } else {
                criteria = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, QueryConstants.STARTS_WITH, false);
            }

            // A null type or the string '3' means every type; any other value is compared with
            // SW_TYPE as given.
            if (softwareType != null && !softwareType.equalsIgnoreCase("3")) {
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_TYPE"), softwareType, QueryConstants.EQUAL));
            }
            if (technicianID != null && !isAdmin && !isMSP)
            {
                // An inner join, so a scoped technician sees only software that has a summary row
                // for them.
                query.addJoin(new Join("InvSW", "InvTechSWSummary", new String[]{SOFTWARE_ID}, new String[]{SOFTWARE_ID}, Join.INNER_JOIN));
                criteria = criteria.and(new Criteria(Column.getColumn("InvTechSWSummary", "TECH_ID"), technicianID, QueryConstants.EQUAL));
            }
            // Software of family 3 is kept out of this list, and the retry below adds the same
            // condition again.
            criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), 3, QueryConstants.NOT_EQUAL));
            query.setCriteria(criteria);

            DataObject dobj = SyMUtil.getPersistence().get(query);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject Obtained : {0}", new Object[]{dobj});
            // When a filter shorter than three characters, the empty one included, found nothing,
            // the conditions are rebuilt with STARTS_WITH in place of CONTAINS and the query runs
            // again; the joins and paging already set on the query stay in place, which is what
            // lets the TECH_ID condition be reused without adding its join again.
            if (dobj.isEmpty() && filterChar.length() < 3) {
                criteria = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, QueryConstants.STARTS_WITH, false);
                if (softwareType != null && !softwareType.equalsIgnoreCase("3")) {
                    criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_TYPE"), softwareType, QueryConstants.EQUAL));
                }
                if (technicianID != null && !isAdmin && !isMSP) {
                    criteria = criteria.and(new Criteria(Column.getColumn("InvTechSWSummary", "TECH_ID"), technicianID, QueryConstants.EQUAL));
                }
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), 3, QueryConstants.NOT_EQUAL));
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
                    // The display form has no space before the parenthesis, for example
                    // 'Foo(2.1)', unlike the form built in getSWHavingCDKey.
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
        // Null when nothing matched or a query failed, otherwise an ArrayList of hashtables in
        // display-name order.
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
            // Inner joins to InvManagedSW, so only parents and ungrouped software qualify, and to
            // InvSWToOSRel, whose OS_PLATFORM is then fixed to 1, the code the OS mapping in
            // getAllSWByCategory uses for windows.
            query.addJoin(new Join("InvSW", "InvManagedSW", new String[]{SOFTWARE_ID}, new String[]{"MANAGED_SW_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("InvSW", "InvSWToOSRel", new String[]{SOFTWARE_ID}, new String[]{SOFTWARE_ID}, Join.INNER_JOIN));
            // Prohibited software and the ids in excludeSW are left out; excludeSW is passed as
            // one NOT_IN list.
            Criteria criteria = new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), InvStatusConstants.ACCESS_TYPE_PROHIBITED, QueryConstants.NOT_EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"), excludeSW, QueryConstants.NOT_IN));
            criteria = criteria.and(new Criteria(Column.getColumn("InvSWToOSRel", "OS_PLATFORM"), 1, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), 3, QueryConstants.NOT_EQUAL));

            query.addSelectColumn(Column.getColumn("InvSW", SOFTWARE_ID));
            query.addSelectColumn(Column.getColumn("InvSW", "DISPLAY_NAME"));
            query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));

            query.addSortColumn(new SortColumn("InvSW", "DISPLAY_NAME", true));

            // Same name filter rules as getAllSoftware: empty matches all names with paging by 30,
            // one or two characters match anywhere, three or more match the start.
            if ("".equals(filterChar)) {
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, QueryConstants.CONTAINS, false));
                if (rangeIndex != -1) {
                    query.setRange(new Range(rangeIndex, 30));
                }
            } else if (filterChar != null && filterChar.length() < 3) {
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, QueryConstants.CONTAINS, false));
            } else {
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, QueryConstants.STARTS_WITH, false));
            }
            if (technicianID != null && !isAdmin && !isMSP)
            {
                // A left join, but the TECH_ID equality added with it still drops software that
                // has no summary row for this technician.
                query.addJoin(new Join("InvSW", "InvTechSWSummary", new String[]{SOFTWARE_ID}, new String[]{SOFTWARE_ID}, Join.LEFT_JOIN));
                criteria = criteria.and(new Criteria(Column.getColumn("InvTechSWSummary", "TECH_ID"), technicianID, QueryConstants.EQUAL));
            }
            query.setCriteria(criteria);
            query.setDistinct(true);
            DataObject dobj = SyMUtil.getPersistence().get(query);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject Obtained : {0}", new Object[]{dobj});
            // A short filter that found nothing is retried with STARTS_WITH; the whole condition,
            // including the prohibited, exclusion, platform and family parts, is rebuilt and set
            // again because setCriteria takes it as one object.
            if (dobj.isEmpty() && filterChar.length() < 3) {
                criteria = new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), InvStatusConstants.ACCESS_TYPE_PROHIBITED, QueryConstants.NOT_EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"), excludeSW, QueryConstants.NOT_IN));
                criteria = criteria.and(new Criteria(Column.getColumn("InvSWToOSRel", "OS_PLATFORM"), 1, QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, QueryConstants.STARTS_WITH, false));
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), 3, QueryConstants.NOT_EQUAL));
                if (technicianID != null && !isAdmin && !isMSP) {
                    criteria = criteria.and(new Criteria(Column.getColumn("InvTechSWSummary", "TECH_ID"), technicianID, QueryConstants.EQUAL));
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
                    // Both SOFTWARE_NAME and DISPLAY_NAME hold the 'name(version)' form here,
                    // while getAllSoftware keeps the bare name under SOFTWARE_NAME.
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

        // A null or empty list only logs a warning and writes nothing.
        if (listOfSW != null && listOfSW.size() > 0) {
            try {
                List subList = null;
                Column criteriaColumn = Column.getColumn("InvSW", SOFTWARE_ID);
                // Ids go into IN lists of at most 200. Under 200 is one call; otherwise the loop
                // takes 200 at a time while more than 200 remain and the rest goes last, so 450
                // ids give 200, 200 and 50, and exactly 200 gives a single call.
                if (listOfSW.size() < 200) {
                    Criteria swCriteria = new Criteria(criteriaColumn, listOfSW.toArray(), QueryConstants.IN);
                    // Each batch first sets IS_USAGE_PROHIBITED and then deletes the
                    // InvSWProhibited rows of the same ids, whatever the new access type is.
                    updateTableColumns("InvSW", "IS_USAGE_PROHIBITED", accessType, swCriteria);
                    Criteria versionCriteria = new Criteria(Column.getColumn("InvSWProhibited", SOFTWARE_ID), listOfSW.toArray(), QueryConstants.IN);
                    SyMUtil.getPersistenceLite().delete(versionCriteria);
                } else {
                    // Update in batches of 200 ids
                    while (listOfSW.size() > 200) {
                        subList = listOfSW.subList(0, 200);
                        // listOfSW is rebound to a subList view of the remainder; the caller's
                        // list itself is not shortened.
                        listOfSW = listOfSW.subList(200, listOfSW.size());
                        Criteria swCriteria = new Criteria(criteriaColumn, subList.toArray(), QueryConstants.IN);
                        updateTableColumns("InvSW", "IS_USAGE_PROHIBITED", accessType, swCriteria);
                        Criteria versionCriteria = new Criteria(Column.getColumn("InvSWProhibited", SOFTWARE_ID), subList.toArray(), QueryConstants.IN);
                        SyMUtil.getPersistenceLite().delete(versionCriteria);
                    }
                    Criteria swCriteria = new Criteria(criteriaColumn, listOfSW.toArray(), QueryConstants.IN);
                    updateTableColumns("InvSW", "IS_USAGE_PROHIBITED", accessType, swCriteria);
                    Criteria versionCriteria = new Criteria(Column.getColumn("InvSWProhibited", SOFTWARE_ID), listOfSW.toArray(), QueryConstants.IN);
                    SyMUtil.getPersistenceLite().delete(versionCriteria);

                }
            } catch (DataAccessException ex) {
                // Errors are logged and not rethrown; batches written before the failure stay
                // written.
                SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while updating software access type...", ex);
            } catch (Exception ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while updating software access type...", ex);
            }
        } else {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot set access type.  Software list is empty.");
        }
    }
	
	/**
	 * Writes one column for every row matching the criteria in a single UPDATE through the lite
	 * persistence. A DataAccessException is logged and swallowed here, so callers such as
	 * changeSWAccessType carry on with their next batch even though the signature declares
	 * Exception.
	 */
	private void updateTableColumns(String updateTable, String updateColumn, Object updateValue, Criteria updateCriteria) throws Exception
	{
		String sourceMethod = "updateTableColumns";
		try
		{
			UpdateQuery updateQuery = new UpdateQueryImpl(updateTable);
			updateQuery.setUpdateColumn(updateColumn, updateValue);
			updateQuery.setCriteria(updateCriteria);
			SyMUtil.getPersistenceLite().update(updateQuery);
		}
		catch(DataAccessException e)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occurred while updating table columns : ", e);		
			
		}
	}
	
	/**
	 * This method is used for updating sw type of the particular software(InvSW)
	 * @param	listOfSW	The list of Software IDs whose sw type need to be updated
	 * @param 	swType type of software to assign
	 */
	public void changeSWType(List listOfSW, int swType, boolean isManualUpdate)
	{
		String sourceMethod = "changeSWType";
		
		if(listOfSW != null && listOfSW.size()>0)
		{
			try
			{
				Criteria criteria = null;
				// Keeps the full list for the follow-up steps, since listOfSW is rebound to
				// shorter views during batching.
				List swList = listOfSW;
				// Same batching as changeSWAccessType: IN lists of at most 200, with the remainder
				// handled last.
				if(listOfSW.size()<200)
				{
					criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), listOfSW.toArray(),QueryConstants.IN);
					updateSWType( criteria, swType);
				}
				else
				{
					while(listOfSW.size()>200)
					{
						List subList = listOfSW.subList(0, 200);
						listOfSW = listOfSW.subList(200, listOfSW.size());
						
						criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), subList.toArray(),QueryConstants.IN);
						updateSWType( criteria, swType);
					}
					criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), listOfSW.toArray(),QueryConstants.IN);
					updateSWType( criteria, swType);
				}
				// Only a manual change to commercial writes InvCommercialSWDetails rows, with send
				// option 0 and MAIL_SENT 1, through updateInvCommercialSWDetails; the automatic
				// path in assignSWType passes false and skips this step.
				if((swType == InvStatusConstants.COMMERCIAL_SW) && isManualUpdate) {
					updateInvCommercialSWDetails(swList, true, 1);
				}
				// A change to non-commercial drops the InvCommercialSWDetails rows of all ids in
				// one unbatched delete; other types leave those rows as they are.
				if(swType == InvStatusConstants.NON_COMMERCIAL_SW) {
					criteria = new Criteria(Column.getColumn("InvCommercialSWDetails", "SOFTWARE_ID"), swList.toArray(),QueryConstants.IN);
					DataAccess.delete("InvCommercialSWDetails", criteria);
				}
				SyMLogger.debug(logger, sourceClass, sourceMethod,"software type "+swType+" has been successfully assigned to software IDs : "+swList);
				
			}
			catch (DataAccessException ex)
			{
				// Only DataAccessException is caught; updateSWType rethrows it, so a failed batch
				// stops the remaining batches and the commercial-details steps.
				SyMLogger.error(logger, sourceClass, sourceMethod,"DataAccessException while updating software access type...", ex);
			}
		}
		else
		{
			SyMLogger.warning(logger, sourceClass, sourceMethod,"Cannot set software type.  Software list is empty.");
		}
	}
	
	/**
	 * This method is used for updating sw type of the software(InvSW) matching the criteria
	 * @param	criteria	selects the software whose sw type need to be updated
	 * @param 	updateType type of software to assign
	 */
	public void updateSWType(Criteria criteria, int updateType) throws DataAccessException
	{
		String sourceMethod = "updateSWType";
		
		try
		{
			// Besides SW_TYPE it stamps UPDATED_TIME with the current time and sets UPDATE_TYPE to
			// 0. That zero takes the rows out of assignSWType's selection, which requires
			// UPDATE_TYPE other than 0, and is what lets its batch loop move on.
			UpdateQuery updateQuery = new UpdateQueryImpl("InvSW");
			updateQuery.setUpdateColumn("SW_TYPE", updateType);            
			updateQuery.setUpdateColumn("UPDATED_TIME", System.currentTimeMillis()); 
            updateQuery.setUpdateColumn("UPDATE_TYPE", 0); 
			updateQuery.setCriteria(criteria);
			SyMUtil.getPersistenceLite().update(updateQuery);
		}
		catch(DataAccessException e)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occurred.", e);		
			// Rethrown after logging so that changeSWType can stop its batch loop.
			throw e;
		}
	}
	/**
	 * This method is used to get list of all Commercial software's detail
	 * @return List of Hashtables. These contain Commercial software detail
	 */
	public List getCommercialSW()
	{
		String sourceMethod = "getCommercialSW";
		List managedSW = null;

		try{
		
			// Reads whole InvSW rows of commercial software without any join to InvManagedSW, so
			// group members appear next to their parents.
			Criteria criteria = new Criteria(Column.getColumn("InvSW", "SW_TYPE"),new Integer(InvStatusConstants.COMMERCIAL_SW),QueryConstants.EQUAL);
			DataObject dobj = SyMUtil.getPersistence().get("InvSW",criteria);
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Data Object Obtained : {0}", new Object[]{dobj});
			
			if(!dobj.isEmpty() && dobj.containsTable("InvSW")){
				
				Iterator iterator = dobj.getRows("InvSW"); 
				
				managedSW = new ArrayList();
				
				while(iterator.hasNext()){
					
					Row row = (Row)iterator.next();
					
					long swID = (Long)row.get("SOFTWARE_ID");
					String swName = (String)row.get("SOFTWARE_NAME");

					String swDisplayName = swName;
					int length = swName.length();
					// Names over 25 characters become their first 24 plus '...', so a 30-character
					// name is shown as 27 characters.
					if(length > 25){
						swDisplayName = swName.substring(0, 24) + "...";
					}

					Hashtable swHash = new Hashtable();
					swHash.put("SOFTWARE_ID", swID);

					swHash.put("SOFTWARE_NAME", swName);
					swHash.put("DISPLAY_NAME", swDisplayName);
					managedSW.add(swHash);
				}
				SyMLogger.debug(logger, sourceClass, sourceMethod, "managedSW : {0}", new Object[]{managedSW});
			}
		}catch (DataAccessException ex){

			SyMLogger.error(logger, sourceClass, sourceMethod,"DataAccessException while getting commercial software...", ex);
		}
		
		// Null when there are no commercial software rows or the read failed.
		return managedSW;
		
	}	
	
	/**This method is used to get list of all Managed software's detail (InvSW joined with InvManagedSW)
	 * @return List of Hashtables. These contain Managed software detail
	 */
	public List getManagedSW()
	{
		String sourceMethod = "getManagedSW";
		List managedSW = null;

		try{
		
		Criteria criteria1;
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
		// Joining on MANAGED_SW_ID lists only parents and ungrouped software; a parent matches
		// once per member, and the GROUP BY on id, name and display name folds those repeats into
		// one row.
		Join swManagedSW = new Join("InvSW", "InvManagedSW", new String[] { "SOFTWARE_ID" }, new String[] { "MANAGED_SW_ID"}, Join.INNER_JOIN);
		selectQuery.addJoin(swManagedSW);
		SortColumn sortCol = new SortColumn("InvSW","DISPLAY_NAME", true);
		selectQuery.addSortColumn(sortCol);
		criteria1 = new Criteria(Column.getColumn("InvSW", "SW_TYPE"), new Integer(InvStatusConstants.COMMERCIAL_SW),QueryConstants.EQUAL);
		
		selectQuery.setCriteria(criteria1);
		selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("InvSW", "DISPLAY_NAME"));
		
		Column groupByCol = Column.getColumn("InvSW","SOFTWARE_ID");
		Column swNameGroupByCol = Column.getColumn("InvSW","SOFTWARE_NAME");
		Column displayNameIDGroupByCol = Column.getColumn("InvSW","DISPLAY_NAME");
	
		List groupColList = new ArrayList();
		groupColList.add(groupByCol);
		groupColList.add(swNameGroupByCol);
		groupColList.add(displayNameIDGroupByCol);
		GroupByClause groupByClause = new GroupByClause(groupColList);
		selectQuery.setGroupByClause(groupByClause);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "select Query : {0}", new Object[]{selectQuery});
		DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
		
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Data Object Obtained : {0}", new Object[]{dobj});
		
			if(!dobj.isEmpty() && dobj.containsTable("InvSW")){
				
				Iterator iterator = dobj.getRows("InvSW"); 
				
				managedSW = new ArrayList();
				
				while(iterator.hasNext()){
					
					Row row = (Row)iterator.next();
					
					long swID = (Long)row.get("SOFTWARE_ID");
					// The display name feeds both keys: SOFTWARE_NAME gets it whole, DISPLAY_NAME
					// gets it cut to 24 characters plus '...' when longer than 25.
					String swName = (String)row.get("DISPLAY_NAME");

					String swDisplayName = swName;
					int length = swName.length();
					if(length > 25){
						swDisplayName = swName.substring(0, 24) + "...";
					}

					Hashtable swHash = new Hashtable();
					swHash.put("SOFTWARE_ID", swID);

					swHash.put("SOFTWARE_NAME", swName);
					swHash.put("DISPLAY_NAME", swDisplayName);
					managedSW.add(swHash);
				}
				SyMLogger.debug(logger, sourceClass, sourceMethod, "managedSW : {0}", new Object[]{managedSW});
			}
		}catch (DataAccessException ex){

			SyMLogger.error(logger, sourceClass, sourceMethod,"DataAccessException while getting commercial software...", ex);
		}
		
		return managedSW;
		
	}
	
	/**
	 * This method returns the distinct display names of managed software installed on managed computers,
	 * filtered by filterChar: names starting with it when it is shorter than 3 characters (falling back to
	 * names containing it when nothing starts with it), otherwise names containing it.
	 * @param filterChar this represents a character sequence.
	 * @param rangeIndex start index of the page fetched when filterChar is empty, -1 for no paging
	 * @return List a list containing the matching software names, or null if none.
	 */
	public List getAllSWName(String filterChar, int rangeIndex)
	{
		List swList = null;
		String sourceMethod = "getAllSWName";
		
		try
		{
			// Starts from managed parents and then requires at least one installation on a
			// computer whose MANAGED_STATUS is 61; the joins repeat a name once per installation,
			// which the list building below folds.
			SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));
			Join sWJoin = new Join("InvSW","InvManagedSW", new String[] { "SOFTWARE_ID" }, new String[] { "MANAGED_SW_ID" }, Join.INNER_JOIN);
			query.addJoin(sWJoin);
			SortColumn sortCol = new SortColumn("InvSW","DISPLAY_NAME", true);
			query.addSortColumn(sortCol);
			query.addSelectColumn(Column.getColumn("InvSW","DISPLAY_NAME"));
			query.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_ID"));
			Join sWInstJoin = new Join("InvSW","InvSWInstalled", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN);
			query.addJoin(sWInstJoin);
			Join resJoin = new Join("InvSWInstalled","ManagedComputer", new String[] { "COMPUTER_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(resJoin);
			Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(61),QueryConstants.EQUAL);
			// An empty filter adds no name condition; only then is paging applied, 30 rows from
			// rangeIndex with DISTINCT, and with rangeIndex -1 every matching row comes back.
			if("".equals(filterChar))
			{
				if(rangeIndex != - 1){
					int range = 30;			//number of records fetched per page
					query.setRange(new Range(rangeIndex, range));
					query.setDistinct(true);
				}
			}
			
			else if(filterChar != null && filterChar.length()<3)
			{
				// One or two characters match anywhere in the display name; three or more must
				// match its start.
				criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, QueryConstants.CONTAINS,false));
			}
			else
			{
				criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, QueryConstants.STARTS_WITH,false));
			}
			query.setCriteria(criteria);
			DataObject dobj = SyMUtil.getPersistence().get(query);
			
			SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject Obtained : {0}", new Object[]{dobj});
			
			//nothing starts with the filter, retry with names containing it
			if(dobj.isEmpty() && filterChar.length()<3)
			{
				// A short filter that found nothing is retried with STARTS_WITH in place of
				// CONTAINS; the managed status condition is rebuilt along with it.
				criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(61),QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), filterChar, QueryConstants.STARTS_WITH,false));
				query.setCriteria(criteria);
				dobj = SyMUtil.getPersistence().get(query);
			}
			if(!dobj.isEmpty() && dobj.containsTable("InvSW")){
			
				Iterator iterator = dobj.getRows("InvSW"); 
				swList = new ArrayList();
				while(iterator.hasNext()){
					Row row = (Row)iterator.next();
					String swName = (String)row.get("DISPLAY_NAME");
					// Names are folded here because several software ids and installations can
					// share one display name; the list holds names only, not ids.
					if (!swList.contains(swName))
					{							
						swList.add(swName);
					}	
				}
				SyMLogger.debug(logger, sourceClass, sourceMethod, "swList : {0}", new Object[]{swList});
			}
		}
		catch (DataAccessException ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod,"DataAccessException while getting sw info. Rerurning null...", ex);
		}
		catch (Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod,"Exception while getting sw info. Rerurning null...", ex);
		}
		return swList;
	}
	
	
	
	//Lists all software together with their category.
	public List getSoftwareByCategory(){
		String sourceMethod = "getSoftwareByCategory";
		Connection conn = null;
		DataSet ds = null;
		List softwareList = new ArrayList();

		try{
			// Left joins keep software that has no category; its category name and id come back
			// null and are replaced below.
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));

			Join swCategoryRelJoin = new Join("InvSW", "InvSWCategoryRel",new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN);
			selectQuery.addJoin(swCategoryRelJoin);

			Join categoryJoin = new Join("InvSWCategoryRel", "InvSWCategory",new String[] {"SW_CATEGORY_ID"}, new String[] {"SW_CATEGORY_ID"}, Join.LEFT_JOIN);
			selectQuery.addJoin(categoryJoin);

			SortColumn sortColumn = new SortColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"), true);
			selectQuery.addSortColumn(sortColumn);

			// DISTINCT on the id column; values are read by position 1 to 4, in the order the
			// columns are added here.
			selectQuery.addSelectColumn((new Column("InvSW","SOFTWARE_ID")).distinct());
			selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("InvSWCategory","SW_CATEGORY_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("InvSWCategory","SW_CATEGORY_ID"));

			RelationalAPI relapi = RelationalAPI.getInstance();

			conn = relapi.getConnection();
			ds = relapi.executeQuery(selectQuery, conn);
			while (ds.next())
			{
				long swId = (Long) ds.getValue(1);
				String swName = (String) ds.getValue(2);  
				String swCategory = (String) ds.getValue(3);
				Long categoryId = (Long)ds.getValue(4);
				// A missing category becomes 'Not Assigned' with id -1, the same marker
				// getUnCategorizedSW uses.
				if(swCategory==null){
					swCategory = "Not Assigned";
				}
				if(categoryId==null){
					categoryId = -1L;
				}
				String swDisplyName = swName;
				int length = swName.length();
				// Names over 35 characters are shown as their first 34 plus '...'.
				if(length > 35){
					swDisplyName = swName.substring(0, 34) + "...";
				}
				Hashtable swHash = new Hashtable();
				swHash.put("SW_ID",swId);
				swHash.put("SW_DISPLAY_NAME",swDisplyName);
				swHash.put("SW_NAME",swName);
				swHash.put("SW_CATEGORY",swCategory);
				swHash.put("SW_CATEGORY_ID", categoryId);
				softwareList.add(swHash);
			}

			SyMLogger.debug(logger, sourceClass, sourceMethod, "Software by Category List : {0}", new Object[]{softwareList});

		}

		catch(Exception exp){
			SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while retrieving software by caregories : ",exp);
		}
		finally {
			// If getConnection failed, conn is still null; the exception from closing it is caught
			// and logged like any other close failure.
			try{
				conn.close();
				if(ds != null)
					ds.close();
			}
			catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod,"Could not close the connection ", e);
			}
		}
		return softwareList;

	}
	/*Lists the software without a category, excluding the given software IDs,
	 * filtered by name and OS type	 */
	
	public List getAllSWByCategory(long[] excludeSW, String filterChar, String osType, int rangeIndex){
		String sourceMethod = "getAllSWByCategory";
		Connection conn = null;

		List softwareList = new ArrayList();

		try{

			Criteria osTypeCri = null;

			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));

			Join swCategoryRelJoin = new Join("InvSW", "InvSWCategoryRel",new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, Join.LEFT_JOIN);
			selectQuery.addJoin(swCategoryRelJoin);

			Join categoryJoin = new Join("InvSWCategoryRel", "InvSWCategory",new String[] {"SW_CATEGORY_ID"}, new String[] {"SW_CATEGORY_ID"}, Join.LEFT_JOIN);
			selectQuery.addJoin(categoryJoin);


			Criteria criteria  = null;

			// An excludeSW whose first element is 0 means nothing to exclude; an empty array
			// throws, which the catch turns into an empty result.
			if(excludeSW[0]!= 0)
				criteria = new Criteria(Column.getColumn("InvSW","SOFTWARE_ID"), excludeSW,QueryConstants.NOT_IN);

			// Filter on SOFTWARE_NAME: empty matches all names and pages by 30 from rangeIndex
			// unless it is -1, one or two characters match anywhere, three or more match the
			// start.
			if("".equals(filterChar))
			{
				Criteria filterCri = new Criteria(new Column("InvSW", "SOFTWARE_NAME"), filterChar, QueryConstants.CONTAINS,false);
				criteria = criteria==null ? filterCri : criteria.and(filterCri);

				if(rangeIndex != - 1){
					int range = 30;			//number of records fetched per page
					selectQuery.setRange(new Range(rangeIndex, range));
					selectQuery.setDistinct(true);
				}
			}
			
			else if(filterChar != null && filterChar.length()<3)
			{
				Criteria startsWithCrit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), filterChar, QueryConstants.CONTAINS,false);
				criteria = criteria!=null ? criteria.and(startsWithCrit) : startsWithCrit;
			}

			else
			{
				Criteria containsCrit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), filterChar, QueryConstants.STARTS_WITH,false);
				criteria = criteria!=null ? criteria.and(containsCrit) : containsCrit;
			}

			// Null or 'all' leaves out the OS join; windows, mac and linux map to platforms 1, 2
			// and 3, and any other string to 0, which then matches only rows stored with platform
			// 0.
			if(osType != null && !"all".equalsIgnoreCase(osType)){
				Join swToOSJoin = new Join("InvSW","InvSWToOSRel", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN);
				selectQuery.addJoin(swToOSJoin);

				int osPlatform = 0;
				if(osType.equalsIgnoreCase("windows"))
					osPlatform = 1;
				else if(osType.equalsIgnoreCase("mac"))
					osPlatform = 2;
				else if(osType.equalsIgnoreCase("linux"))
					osPlatform = 3;


				osTypeCri = new Criteria(new Column("InvSWToOSRel", "OS_PLATFORM"), Integer.valueOf(osPlatform), QueryConstants.EQUAL);
				criteria = criteria == null ? osTypeCri : criteria.and(osTypeCri);

			}

			// SW_CATEGORY_ID is null only where the left join found no category relation, so this
			// keeps software that has no category.
			criteria = criteria.and(new Criteria(Column.getColumn("InvSWCategoryRel","SW_CATEGORY_ID"), null, QueryConstants.EQUAL));

			selectQuery.setCriteria(criteria);

			selectQuery.addSelectColumn(new Column("InvSW","SOFTWARE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("InvSWCategory","SW_CATEGORY_NAME"));  //--can be ignored
			selectQuery.addSelectColumn(Column.getColumn("InvSWCategory","SW_CATEGORY_ID")); //--can be ignored
			selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_VERSION"));

			DataObject dobj = SyMUtil.getPersistence().get(selectQuery);

			//nothing starts with the filter, retry with names containing it
			if(dobj.isEmpty() && filterChar.length()<3)
			{
				// A short filter that found nothing is retried with STARTS_WITH; the exclusion, OS
				// and no-category conditions are rebuilt around it, reusing osTypeCri from the
				// first pass.
				criteria = null;

				if(excludeSW[0]!= 0)
					criteria = new Criteria(Column.getColumn("InvSW","SOFTWARE_ID"), excludeSW,QueryConstants.NOT_IN);

				Criteria containsCrit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), filterChar, QueryConstants.STARTS_WITH,false);
				criteria = criteria!=null ? criteria.and(containsCrit) : containsCrit;

				criteria = osTypeCri==null ? criteria : criteria.and(osTypeCri);

				criteria = criteria.and(new Criteria(Column.getColumn("InvSWCategoryRel","SW_CATEGORY_ID"), null, QueryConstants.EQUAL));

				selectQuery.setCriteria(criteria);
				dobj = SyMUtil.getPersistence().get(selectQuery);
			}

			if(!dobj.isEmpty() && dobj.containsTable("InvSW")){

				Iterator iter = dobj.getRows("InvSW");

				while (iter.hasNext())
				{
					Row row = (Row) iter.next();
					long swId = (Long) row.get("SOFTWARE_ID");
					String swName = (String) row.get("SOFTWARE_NAME");  
					Hashtable swHash = new Hashtable();
					// Listed as 'name(version)', and the id is stored twice, under ATTRIBUTES and
					// under SOFTWARE_ID.
					swName = swName +"("+(String)row.get("SOFTWARE_VERSION")+")";
					swHash.put("ATTRIBUTES",swId);
					swHash.put("SOFTWARE_ID",swId);
					swHash.put("SOFTWARE_NAME",swName);
					softwareList.add(swHash);					
				}

				SyMLogger.debug(logger, sourceClass, sourceMethod, "Software by Category List : {0}", new Object[]{softwareList});

			}

		}

		catch(Exception exp){
			SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while retrieving software by caregories : ",exp);
		}
		// An empty list, not null, when nothing matched or a failure was caught.
		return softwareList;

	}

    // Software not assigned to any category
    public List getUnCategorizedSW(long[] excludeSW, Long technicianID, String filterChar,String osType,int rangeIndex) {
        List availableSWList = new ArrayList();
        // Technician scoping applies only to a technician who neither manages all computers nor
        // works in an MSP setup.
        Boolean isAdmin =  DCCoreUserHandler.isUserManagingAllComputers(technicianID);
        Boolean isMSP=CustomerInfoUtil.getInstance().isMSP();
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
            Criteria criteria = null;
            Criteria techCri=null, osTypeCri=null;
            // A first element of 0 means nothing to exclude.
            if(excludeSW[0]!=0){
            criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), excludeSW, QueryConstants.NOT_IN);
            }
            selectQuery.addJoin(new Join("InvSW", "InvSWCategoryRel", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN));
            if(technicianID!=null && !isAdmin && !isMSP){
            // A left join with an equality on TECH_ID, so only software that has a summary row for
            // this technician remains.
            selectQuery.addJoin(new Join("InvSW", "InvTechSWSummary", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN));
            techCri = new Criteria(Column.getColumn("InvTechSWSummary", "TECH_ID"), technicianID, QueryConstants.EQUAL);
            criteria=(criteria==null)?techCri:criteria.and(techCri);
            }
            
            // Here the order is reversed from getAllSWByCategory: empty matches all with paging by
            // 30, one or two characters match the start, three or more match anywhere.
            if("".equals(filterChar)){
                Criteria filterCri=new Criteria(new Column("InvSW","SOFTWARE_NAME"),filterChar,QueryConstants.STARTS_WITH,false);
                criteria=(criteria==null)?filterCri:criteria.and(filterCri);
                if(rangeIndex != -1){
                    selectQuery.setRange(new Range(rangeIndex, 30));
                    selectQuery.setDistinct(true);
                }
            }else if(filterChar != null && filterChar.length() < 3){
                Criteria startsWithCrit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), filterChar, QueryConstants.STARTS_WITH, false);
                criteria = (criteria != null) ?  criteria.and(startsWithCrit) :startsWithCrit;
            }else{
                Criteria containsCrit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), filterChar, QueryConstants.CONTAINS, false);
                criteria = (criteria != null) ?  criteria.and(containsCrit) :containsCrit;
            }
            if(osType!=null && !("all".equalsIgnoreCase(osType))){
                selectQuery.addJoin(new Join("InvSW", "InvSWToOSRel", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
                // OS platform codes: 1 windows, 2 mac, 3 linux
                osTypeCri=new Criteria(new Column("InvSWToOSRel","OS_PLATFORM"),osType.equalsIgnoreCase("windows")?1:
                                                                            osType.equalsIgnoreCase("mac")?2:osType.equalsIgnoreCase("linux")?3:0,QueryConstants.EQUAL);
                criteria=criteria.and(osTypeCri);
            }
            // A null category id through the left join keeps only software that has no
            // InvSWCategoryRel row.
            criteria=criteria.and(new Criteria(Column.getColumn("InvSWCategoryRel", "SW_CATEGORY_ID"), null, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));
            SortColumn sortColumn = new SortColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"),true);
            selectQuery.addSortColumn(sortColumn);
            DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
            // A short filter that found nothing is retried with CONTAINS, reapplying the
            // exclusion, OS and technician conditions kept from the first pass.
            if(dobj.isEmpty() && filterChar.length() < 3){
                criteria=null;
                if(excludeSW[0]!=0){
                criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), excludeSW, QueryConstants.NOT_IN);
                }
                Criteria containsCrit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), filterChar, QueryConstants.CONTAINS, false);
                criteria = (criteria != null) ?  criteria.and(containsCrit) :containsCrit;
                criteria=(osTypeCri==null)?criteria:criteria.and(osTypeCri);
                criteria=(techCri==null)?criteria:criteria.and(techCri);
                criteria=criteria.and(new Criteria(Column.getColumn("InvSWCategoryRel", "SW_CATEGORY_ID"), null, QueryConstants.EQUAL));
                selectQuery.setCriteria(criteria);
                dobj = SyMUtil.getPersistence().get(selectQuery);
            }
            if(!dobj.isEmpty() && dobj.containsTable("InvSW")){
                Iterator rowIterator = dobj.getRows("InvSW");
                while(rowIterator.hasNext()){
                    Row row = (Row)rowIterator.next();
                    Hashtable swHash = new Hashtable();
                    String swName=(String)row.get("SOFTWARE_NAME")+"("+(String)row.get("SOFTWARE_VERSION")+")";
                    swHash.put("ATTRIBUTES",row.get("SOFTWARE_ID"));
                    swHash.put("SOFTWARE_ID",row.get("SOFTWARE_ID"));
                    swHash.put("SOFTWARE_NAME",swName);
                    swHash.put("SOFTWARE_NAME",swName);
                    // Every entry is marked 'Not Assigned' with category id -1, matching the
                    // marker getSoftwareByCategory uses for software without a category.
                    swHash.put("SW_CATEGORY","Not Assigned");
                    swHash.put("SW_CATEGORY_ID",new Long(-1));
                    availableSWList.add(swHash);
                }
            }
        }catch(DataAccessException ex){
            // Only DataAccessException is caught; other exceptions, such as the one from an empty
            // excludeSW array, reach the caller.
            SyMLogger.error(logger, sourceClass, "getUnCategorizedSW", "Inventory Management : Exception while getting available softwares for manage sw category", ex);
        }
        return availableSWList;
    }
    
    /**
     * Lists the software related to one category, each shown as 'name(version)' with the category
     * name translated through I18N.getMsg; a null id returns an empty list without a query.
     */
    public List getSWByCategory(Long categoryID) {
        List swList = new ArrayList();
        String sourceMethod="getSWByCategory";
        Connection conn=null;
        if(categoryID==null){
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Category ID is null so returning empty list");
            return swList;
        }
        try{
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
        selectQuery.addJoin(new Join("InvSW", "InvSWCategoryRel", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("InvSWCategoryRel", "InvSWCategory", new String[]{"SW_CATEGORY_ID"}, new String[]{"SW_CATEGORY_ID"},Join.LEFT_JOIN));
        // The equality on the category id makes the left joins behave like inner joins, so only
        // related software comes back.
        Criteria criteria=new Criteria(Column.getColumn("InvSWCategoryRel", "SW_CATEGORY_ID"), categoryID, QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria);
        SortColumn sortColumn = new SortColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"), true);
        selectQuery.addSortColumn(sortColumn);
        selectQuery.addSelectColumn(new Column("InvSW", "SOFTWARE_ID").distinct());
        selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("InvSWCategory", "SW_CATEGORY_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));
        RelationalAPI relapi = RelationalAPI.getInstance();
        conn = relapi.getConnection();
        DataSet ds = relapi.executeQuery(selectQuery, conn);
         while(ds.next()){
             long swId = (Long)ds.getValue(1);
             String swName = (String)ds.getValue(2);
             String swCategory = (String)ds.getValue(3);
             Long categoryId = (Long)ds.getValue(4);
             String version = (String)ds.getValue(5);
             Hashtable swHash = new Hashtable();
             swHash.put("SW_ID",swId);
             swHash.put("SW_DISPLAY_NAME", swName+"("+version+")");
             swHash.put("SW_NAME",swName+"("+version+")");
             swHash.put("SW_CATEGORY",I18N.getMsg(swCategory));
             swHash.put("SW_CATEGORY_ID",categoryId);
             swList.add(swHash);
         }
        // The DataSet is closed only on the success path; the connection is closed in finally.
        ds.close();
        SyMLogger.debug(logger, sourceClass, sourceMethod,"Software by Category List : {0}", new Object[]{swList});
        }catch(Exception exp){
            SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while retrieving software by caregories : ", exp);
        }finally{
            try{
                conn.close();
            }catch(Exception e){
                SyMLogger.error(logger, sourceClass, sourceMethod,"Could not close the connection ", e);
            }
        }
        return swList;
    }
    
    /**
     * Looks up one category and returns its stored name passed through I18N.getMsg, so a stored
     * message key comes back translated; a DataAccessException yields null.
     */
    public String getSWCategoryName(Long categoryID) throws Exception {
        String sourceMethod="getSWCategoryName";
        String categoryName = null;
        Column col = Column.getColumn("InvSWCategory", "SW_CATEGORY_ID");
        Criteria cri = new Criteria(col, categoryID, QueryConstants.EQUAL);
        try{
            DataObject dobj = SyMUtil.getPersistence().get("InvSWCategory", cri);
            Row swCategoryRow = dobj.getFirstRow("InvSWCategory"); 
            categoryName = I18N.getMsg((String)swCategoryRow.get("SW_CATEGORY_NAME"));
        }catch(DataAccessException ex){
        SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while retrieving software category name for ID "+categoryID+" : ", ex);
        }
        return categoryName;
    }
    
    
    /**
     * Returns every category row with its id and translated name, sorted by the stored name; since
     * sorting happens before translation, the translated names need not be in alphabetical order.
     */
    public List getAvailableSWCategories (){
        String sourceMethod="getAvailableSWCategories";
        List swCategoryList=new ArrayList();
        try{
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWCategory"));
            SortColumn sortColumn = new SortColumn(Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME"),true);
            query.addSortColumn(sortColumn);
            query.addSelectColumn(Column.getColumn(null, "*"));
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Iterator iterator = dataObject.getRows("InvSWCategory");
            while(iterator.hasNext()){
                Hashtable swCategoryHash = new Hashtable();
                Row row = (Row)iterator.next();
                long categoryId = (Long)row.get("SW_CATEGORY_ID");
                String categoryName = I18N.getMsg((String)row.get("SW_CATEGORY_NAME"));
                swCategoryHash.put("SW_CATEGORY_ID",new Long(categoryId));
                swCategoryHash.put("SW_CATEGORY_NAME",new String(categoryName));
                swCategoryList.add(swCategoryHash);
            }
           SyMLogger.debug(logger, sourceClass, sourceMethod,"Software Category List : {0}", new Object[]{swCategoryList});
        }catch(Exception exp){
        SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while retrieving software caregories : ", exp);  
        }
        return swCategoryList;
    }
    
    /**
     * Sets the category of each listed software: existing relation rows are loaded in one query,
     * then updated in memory or added, and all of them are written in one update. Ids are parsed
     * from their string form, so Long or String entries both work. Failures are logged and
     * rethrown.
     */
    public void assignSWToCategory(List lisSoftwareIDs,Long categoryId) throws DataAccessException{
        String sourceMethod = "assignSWToCategory";
        try{
            if(lisSoftwareIDs==null || lisSoftwareIDs.size()<=0){
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot set software category. Software list is empty.");
                return;
            }
            Criteria criteria = new Criteria(Column.getColumn("InvSWCategoryRel", "SOFTWARE_ID"), lisSoftwareIDs.toArray(), QueryConstants.IN);
            DataObject dobj = SyMUtil.getPersistence().get("InvSWCategoryRel", criteria);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Retrieved dobj : {0}", new Object[]{dobj});
            Iterator softwareIdsItr=lisSoftwareIDs.iterator();
            while(softwareIdsItr.hasNext()){
                Long swID = Long.parseLong(softwareIdsItr.next().toString());
                Criteria cri = new Criteria(Column.getColumn("InvSWCategoryRel", "SOFTWARE_ID"), swID, QueryConstants.EQUAL);
                Row row = dobj.getRow("InvSWCategoryRel", cri);
                if(row!=null){
                    row.set("SW_CATEGORY_ID",categoryId);
                    dobj.updateRow(row);
                }else{
                    row=new Row("InvSWCategoryRel");
                    row.set("SOFTWARE_ID",swID);
                    row.set("SW_CATEGORY_ID",categoryId);
                    dobj.addRow(row);
                }
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Updated dobj : {0}", new Object[]{dobj});
            // One write covers every changed and added row.
            SyMUtil.getPersistenceLite().update(dobj);
            SyMLogger.debug(logger, sourceClass, sourceMethod,"Successfully assigned category id "+categoryId+" for software "+lisSoftwareIDs);
        }catch(DataAccessException ex){
        SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while changing the software category : ", ex);
        throw ex;
        }
        catch(Exception ex){
        SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while changing the software category : ", ex);  
        throw ex;
        }
    }
    
    /**
     * Returns the id of a new or matching category of the customer, or null for a null name or
     * after any failure.
     */
    public Long createNewCategory(String categoryName,Long customerId){
        Long categoryID=null;
        String sourceMethod="createNewCategory";
        try{    
            if(categoryName==null){
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot create software category. Category name is null.");
                return null;
            }
            Column col = Column.getColumn("InvSWCategory", "SW_CATEGORY_NAME");
            // Duplicate detection compares the translated form of the name, ignoring case. A name
            // whose translation matches an existing category of the customer returns that category's id
            // instead of creating a new one. The row itself stores the untranslated name.
            Criteria cri = new Criteria(col, I18N.getMsg(categoryName), QueryConstants.EQUAL,false);
            cri = cri.and(new Criteria(Column.getColumn("InvSWCategory", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            DataObject dobj = SyMUtil.getPersistence().get("InvSWCategory", cri);
            if(dobj.isEmpty()){
                Row swCategoryRow = new Row("InvSWCategory");
                swCategoryRow.set("SW_CATEGORY_NAME",categoryName);
                swCategoryRow.set("CUSTOMER_ID",customerId);
                swCategoryRow.set("CREATION_TIME",System.currentTimeMillis());
                dobj.addRow(swCategoryRow);
              // The added row comes back with its generated SW_CATEGORY_ID, which is read from the
              // returned DataObject.
              DataObject updatedDobj =  SyMUtil.getPersistence().add(dobj);
              SyMLogger.debug(logger, sourceClass, sourceMethod, "Updated Dobj : {0}", new Object[]{updatedDobj});
              Row updatedRow = updatedDobj.getFirstRow("InvSWCategory");
              SyMLogger.debug(logger, sourceClass, sourceMethod, "Updated Row : {0}", new Object[]{updatedRow});
              if(updatedRow!=null){
                 categoryID=(Long)updatedRow.get("SW_CATEGORY_ID");
              }
             SyMLogger.debug(logger, sourceClass, sourceMethod,"Successfully created category "+categoryName+" with category id "+categoryID);
            }else{
                Row row = dobj.getFirstRow("InvSWCategory");
                if(row!=null){
                    categoryID=(Long)row.get("SW_CATEGORY_ID");
                }
               SyMLogger.debug(logger, sourceClass, sourceMethod,"Category "+categoryName+" is already present with ID "+categoryID);
            }
        }catch(DataAccessException ex){
        SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while creating software category : ", ex); 
        return null;
        }catch(Exception ex){
        SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while creating software category : ", ex);  
        return null;     
        }
    return categoryID;
    }
    
    /**
     * Returns DISPLAY_NAME of the software, or null when the id has no row or the read failed.
     */
    public String getSoftwareDisplayName(Long swID){
        String sourceMethod="getSoftwareDisplayName";
        String swName=null;
        try{
            Criteria criteria=new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"),swID,QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("InvSW", criteria);
            if(!dobj.isEmpty() && dobj.containsTable("InvSW")){
                Row row = dobj.getFirstRow("InvSW");
                swName = (String)row.get("DISPLAY_NAME");
            }
        }catch(DataAccessException ex){
             SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while getting software display name for swID : "+swID, ex); 
        }
    return swName;
    }
    
     /**
      * Same lookup as getSoftwareDisplayName but returns SOFTWARE_NAME; updateSWSummaryForFullScan
      * treats a null result as a sign that the id's row is gone.
      */
     public String getSoftwareName (Long swID){
        String sourceMethod="getSoftwareDisplayName";
        String swName=null;
        try{
            Criteria criteria=new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"),swID,QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("InvSW", criteria);
            if(!dobj.isEmpty() && dobj.containsTable("InvSW")){
                Row row = dobj.getFirstRow("InvSW");
                swName = (String)row.get("SOFTWARE_NAME");
            }
        }catch(DataAccessException ex){
             SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while getting software name for swID : "+swID, ex); 
        }
    return swName;
    }
    
     /**
      * Renames a category; a null id or name only logs a warning.
      */
     public void updateCategoryName(Long categoryId, String categoryName){
        String sourceMethod="updateCategoryName";
        try{    
        if(categoryId==null || categoryName==null){
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot update software category. ");
                return ;
            }
            Column col = Column.getColumn("InvSWCategory", "SW_CATEGORY_ID");
            Criteria cri = new Criteria(col, categoryId, QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("InvSWCategory", cri);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Retrieved dobj : {0}", new Object[]{dobj});
            if(!dobj.isEmpty()){
                Row row = dobj.getFirstRow("InvSWCategory");
                if(row!=null){
                    row.set("SW_CATEGORY_NAME",new String(categoryName));
                    dobj.updateRow(row);
                }
            }
            // Runs even when no row was found, in which case there is nothing to write.
            SyMUtil.getPersistence().update(dobj);
        }catch(DataAccessException ex){
        SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while changing the category name: ", ex);    
        }
        catch(Exception ex){
        SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while changing the category name: ", ex);    
        }
    }
    
     /**
      * Removes every InvSWCategoryRel row of the category, which leaves its software without a
      * category; the category row itself is not deleted here.
      */
     public void resetSoftwareCategory(Long categoryId){
            String sourceMethod="resetSoftwareCategory";
            try{
               if(categoryId==null){
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot reset software category. category id empty.");
                return;
            } 
              SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to reset software under category with category id "+categoryId);
              Column categoryIDCol = Column.getColumn("InvSWCategoryRel", "SW_CATEGORY_ID");
              Criteria deleteCriteria = new Criteria(categoryIDCol , categoryId , QueryConstants.EQUAL );
              DataAccess.delete(deleteCriteria);
            }catch(DataAccessException ex){
            SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while reseting the software category : ", ex);    
            }catch(Exception ex){
            SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while reseting the software category : ", ex);  
            }
    }
    
    /**
     * Deletes each listed category of the given customer, one delete per id, so a category owned
     * by another customer stays. Returns true after the loop even if nothing matched, and false on
     * an empty list or after a failure, by which point earlier ids may already be gone.
     */
    public boolean deleteCategory(List categoryList,Long customerId){
            String sourceMethod="deleteCategory";
        try{
            if(categoryList==null || categoryList.size()<=0){
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot delete category. Category list is empty.");
                return false;
            }
            for(int index=0;index<categoryList.size();index++){
              Long categoryID = (Long)categoryList.get(index);
              SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to Delete category with category id "+categoryID);
              Column categoryIDCol = Column.getColumn("InvSWCategory", "SW_CATEGORY_ID");
              Column customerIDCol = Column.getColumn("InvSWCategory", "CUSTOMER_ID");
              Criteria deleteCriteria = new Criteria(categoryIDCol , categoryID , QueryConstants.EQUAL );
              deleteCriteria = deleteCriteria.and(new Criteria(customerIDCol,customerId,QueryConstants.EQUAL));
              DataAccess.delete(deleteCriteria);
            }
            return true;
        }catch(DataAccessException ex){
            SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while changing the software category : ", ex);
            return false;
        }
        catch(Exception ex){
            SyMLogger.error(logger, sourceClass, sourceMethod,"Caught exception while changing the software category : ", ex);
            return false;
        }
    }
    
    /**
     * Returns SW_COUNT from InvSWSummary, or 0 when there is no row; updateInvSWSummary deletes
     * rows whose count drops to zero, so no row and zero mean the same here.
     */
    public int getTotalInstallations(Long swID){
    String sourceMethod="getTotalInstallations";
    int installations=0;
    Row row;
        try{
            Criteria criteria = new Criteria(Column.getColumn("InvSWSummary", "SOFTWARE_ID"), swID, QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("InvSWSummary", criteria);
            row = dobj.getRow("InvSWSummary");
            if(row!=null){
            installations=(Integer)row.get("SW_COUNT");
        }
        }catch(DataAccessException ex){
        SyMLogger.error(logger, sourceClass, sourceMethod,"DataAccessException while getting software installations for software "+swID+"...", ex);
        }
        return installations;
    }

    /*
     *Following method is used for updating the sw comments 
     *Input Parameters : The following are the input parameter of this method. 
     * 1.swId * It contains the sofware Id 
     * 2.comments * It contains the comments
     */
    public void updateSwComments(final Long swId, final String comments) throws DataAccessException {
        final String sourceMethod = "updateSwComments";
        try {
            // A null id warns and returns without writing.
            if (swId == null) {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot update software category. software id is null");
                return;
            }
            final Column col = Column.getColumn("InvSW", "SOFTWARE_ID");
            final Criteria cri = new Criteria(col, swId, QueryConstants.EQUAL);
            final DataObject dobj = SyMUtil.getPersistence().get("InvSW", cri);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Retrieved dobj : {0}", new Object[] { dobj });
            if (!dobj.isEmpty()) {
                final Row row = dobj.getFirstRow("InvSW");
                if (row != null) {
                    row.set("COMMENTS", new String(comments));
                    dobj.updateRow(row);
                }
            }
            // The update runs even when the id had no row.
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
            final Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareID, QueryConstants.EQUAL);
            final DataObject dataObject = SyMUtil.getPersistence().get("InvSW", criteria);
            // Any failure returns null; a null comment is returned as the empty string.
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
        // Order matters: members are pointed at the parent first, because the relation rebuild and
        // the attribute copy below read the new MANAGED_SW_ID values.
        final String sourceMethod = "groupSW";
        try {
            SyMLogger.debug(logger, sourceClass, sourceMethod, "List of SW_ID : " + childSWList);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Parent  SW_ID : " + parentSWID);
            final Column col = Column.getColumn("InvManagedSW", "SOFTWARE_ID");
            Criteria crit = null;
            // Keeps every id for the later steps, since childSWList is rebound to shorter views by
            // the batching.
            final List swList = childSWList;
            // Members are moved in IN lists of at most 200, so 450 ids give updates of 200, 200
            // and 50.
            if (childSWList.size() < 200) {
                crit = new Criteria(col, childSWList.toArray(), QueryConstants.IN);
                updateManagedSWID(crit, parentSWID);
            }
            else {
                while (childSWList.size() > 200) {
                    final List subList = childSWList.subList(0, 200);
                    childSWList = childSWList.subList(200, childSWList.size());
                    crit = new Criteria(col, subList.toArray(), QueryConstants.IN);
                    updateManagedSWID(crit, parentSWID);
                }
                crit = new Criteria(col, childSWList.toArray(), QueryConstants.IN);
                updateManagedSWID(crit, parentSWID);
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "addOrUpdateInvGroupedSW");
            // Marks the parent as a group in InvGroupedSW, adding the row only when it is missing.
            addOrUpdateInvGroupedSW(parentSWID);
            // The version grouping row is written only when none exists, so an existing group
            // keeps its earlier auto-grouping flag and regex.
            addOrUpdateInvSWVersionGrouping(parentSWID, isAutoGroupingEnabled, versionRegex);
            // Rebuilds the cached auto-grouping list so that scan processing sees this group.
            setAutoGroupedSWDetails();
            SyMLogger.debug(logger, sourceClass, sourceMethod, "setInvComputerToManagedSWRel");
            // The parent's old relation rows are deleted before setInvComputerToManagedSWRel adds
            // new ones, which it does without checking for existing rows.
            deleteFromInvComputerToManagedSWRelTable(parentSWID);
            setInvComputerToManagedSWRel(parentSWID);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "updateGroupDispName");
            // Throws when the parent id has no InvSW row, which aborts the remaining steps.
            updateGroupDisplayName(parentSWID, strParentSWName);
            // Copies the parent's type, category, access and silent switch to the members;
            // failures inside that method are only logged.
            assignParentSWAttrToChildSW(swList, parentSWID, customerID);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "assignParentSWAttrToChildSW");
            // License details of the members are removed and an asynchronous task is queued;
            // failures there are also only logged.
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
        // One UPDATE with an IN list of every given id, without batching.
        UpdateQuery updateQuery = new UpdateQueryImpl("InvSW");
        updateQuery.setUpdateColumn("IS_IN_USE", true);
        updateQuery.setCriteria(new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), parentSWIDList.toArray(), QueryConstants.IN));
        DataAccess.update(updateQuery);
    }

    /*
     *The method is used to update the managedSWID
     */
    private void updateManagedSWID(final Criteria criteria, final Long parentSWID) throws Exception {
        // A single UPDATE sets MANAGED_SW_ID for every InvManagedSW row matching the criteria;
        // errors are logged and rethrown.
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
        // Has the same effect as updateManagedSWID, done row by row: the matching rows are read,
        // changed in memory and written back in one update.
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
            final Criteria crit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), swID, QueryConstants.EQUAL);
            final DataObject swDObj = SyMUtil.getPersistence().get("InvSW", crit);
            // A missing id raises an exception instead of returning quietly, so groupSW stops at
            // this step.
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
        // One UPDATE copies each row's own SOFTWARE_ID into MANAGED_SW_ID for every row pointing
        // at the parent, so rows 5 to 9, 7 to 9 and 9 to 9 become 5 to 5, 7 to 7 and 9 to 9, and
        // each member is its own parent again.
        final String sourceMethod = "resetSWGroup";
        try {
            final UpdateQuery updateQuery = new UpdateQueryImpl("InvManagedSW");
            final Criteria updateCriteria = new Criteria(new Column("InvManagedSW", "MANAGED_SW_ID"), parentSWID, QueryConstants.EQUAL);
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
        // Resets the listed ids and every row pointing at the parent, in batches of 200; after the
        // first batch the parent clause matches only rows that already point at themselves.
        final String sourceMethod = "resetSWGroup";
        try {
            final Column col = Column.getColumn("InvManagedSW", "SOFTWARE_ID");
            Criteria crit = null;
            if (lisSWID.size() < 200) {
                crit = new Criteria(col, lisSWID.toArray(), QueryConstants.IN);
                crit = crit.or(new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"), parentSWID, QueryConstants.EQUAL));
                executeResetSWGroupQuery(crit);
            }
            else {
                while (lisSWID.size() > 200) {
                    final List subList = lisSWID.subList(0, 200);
                    lisSWID = lisSWID.subList(200, lisSWID.size());
                    crit = new Criteria(col, subList.toArray(), QueryConstants.IN);
                    crit = crit.or(new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"), parentSWID, QueryConstants.EQUAL));
                    executeResetSWGroupQuery(crit);
                }
                crit = new Criteria(col, lisSWID.toArray(), QueryConstants.IN);
                crit = crit.or(new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"), parentSWID, QueryConstants.EQUAL));
                executeResetSWGroupQuery(crit);
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Same effect as the single-statement reset, done by reading the rows and setting
     * MANAGED_SW_ID to each row's own SOFTWARE_ID before one write.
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
     * Collects the managed ids of the listed software and of the parent's own row, in batches of
     * 200; each batch repeats the parent clause, so the parent's managed id can appear once per
     * batch in the result.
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
                crit = new Criteria(col, lisSWID.toArray(), QueryConstants.IN);
                crit = crit.or(new Criteria(col, parentSWID, QueryConstants.EQUAL));
                swIDs = getParentSWIDsList(crit);
            }
            else {
                while (lisSWID.size() > 200) {
                    final List subList = lisSWID.subList(0, 200);
                    lisSWID = lisSWID.subList(200, lisSWID.size());
                    crit = new Criteria(col, subList.toArray(), QueryConstants.IN);
                    crit = crit.or(new Criteria(col, parentSWID, QueryConstants.EQUAL));
                    swIDs.addAll(getParentSWIDsList(crit));
                }
                crit = new Criteria(col, lisSWID.toArray(), QueryConstants.IN);
                crit = crit.or(new Criteria(col, parentSWID, QueryConstants.EQUAL));
                swIDs.addAll(getParentSWIDsList(crit));
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "SOFTWARE IDs to return : " + swIDs);
            return swIDs;
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns the distinct non-null MANAGED_SW_ID values of the matching rows; a failure while
     * closing is ignored.
     */
    private List getParentSWIDsList(final Criteria criteria) throws Exception {
        final SelectQuery query = new SelectQueryImpl(Table.getTable("InvManagedSW"));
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
     * True when the parent has a row in InvGroupedSW.
     */
    private boolean isSWGroupPresent(final Long parentSWID) throws Exception {
        final Criteria criteria = new Criteria(Column.getColumn("InvGroupedSW", "SOFTWARE_ID"), parentSWID, QueryConstants.EQUAL);
        return !SyMUtil.getPersistenceLite().get("InvGroupedSW", criteria).isEmpty();
    }

    private boolean isSWGroupPresent(List lisSWID, final Long parentSWID) throws Exception {
        final String sourceMethod = "isSWGroupPresent";
        try {
            final Column col = Column.getColumn("InvGroupedSW", "SOFTWARE_ID");
            Criteria crit = null;
            if (lisSWID.size() < 200) {
                crit = new Criteria(col, lisSWID.toArray(), QueryConstants.IN);
                crit = crit.or(new Criteria(col, parentSWID, QueryConstants.EQUAL));
                return InvDBUtil.getInstance().checkIfTableEmpty("InvGroupedSW", crit, col);
            }
            // Lists of 200 or more are checked batch by batch: a batch for which checkIfTableEmpty
            // returns false ends the loop with true, while the last batch of at most 200 decides
            // the result on its own.
            boolean tableEmpty;
            do {
                if (lisSWID.size() <= 200) {
                    crit = new Criteria(col, lisSWID.toArray(), QueryConstants.IN);
                    crit = crit.or(new Criteria(col, parentSWID, QueryConstants.EQUAL));
                    final boolean tableEmpty2 = InvDBUtil.getInstance().checkIfTableEmpty("InvGroupedSW", crit, col);
                    if (!tableEmpty2) {
                        return true;
                    }
                    return false;
                }
                else {
                    final List subList = lisSWID.subList(0, 200);
                    lisSWID = lisSWID.subList(200, lisSWID.size());
                    crit = new Criteria(col, subList.toArray(), QueryConstants.IN);
                    crit = crit.or(new Criteria(col, parentSWID, QueryConstants.EQUAL));
                    tableEmpty = InvDBUtil.getInstance().checkIfTableEmpty("InvGroupedSW", crit, col);
                }
            } while (tableEmpty);
            return true;
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Removes only the parent's group marker; member rows in InvManagedSW are reset separately by
     * resetSWGroup.
     */
    private synchronized void deleteInvGroupedSWEntry(final Long parentSWID) throws Exception {
        final String sourceMethod = "deleteInvGroupedSWEntry";
        final Criteria deleteCriteria = new Criteria(Column.getColumn("InvGroupedSW", "SOFTWARE_ID"), parentSWID, QueryConstants.EQUAL);
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria to delete :" + deleteCriteria);
        DataAccess.delete(deleteCriteria);
    }

    private synchronized void deleteInvGroupedSWEntry(List lisSWID, final Long parentSWID, final Long customerID) throws Exception {
        final String sourceMethod = "deleteInvGroupedSWEntry";
        try {
            final Column col = Column.getColumn("InvGroupedSW", "SOFTWARE_ID");
            if (lisSWID.size() < 200) {
                Criteria crit = new Criteria(col, lisSWID.toArray(), QueryConstants.IN);
                crit = crit.or(new Criteria(col, parentSWID, QueryConstants.EQUAL));
                DataAccess.delete(crit);
            }
            else {
                while (lisSWID.size() > 200) {
                    final List subList = lisSWID.subList(0, 200);
                    lisSWID = lisSWID.subList(200, lisSWID.size());
                    Criteria crit = new Criteria(col, subList.toArray(), QueryConstants.IN);
                    crit = crit.or(new Criteria(col, parentSWID, QueryConstants.EQUAL));
                    DataAccess.delete(crit);
                }
                Criteria crit = new Criteria(col, lisSWID.toArray(), QueryConstants.IN);
                crit = crit.or(new Criteria(col, parentSWID, QueryConstants.EQUAL));
                DataAccess.delete(crit);
            }
            // After the deletes, checks whether the customer still has any grouped software; when
            // none is left the GROUP_SOFTWARE message is shown again through unhideMessage.
            final SelectQuery query = new SelectQueryImpl(new Table("InvGroupedSW"));
            query.addJoin(new Join("InvGroupedSW", "InvSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN));
            query.addSelectColumn(new Column("InvGroupedSW", "SOFTWARE_ID"));
            final Criteria criteria = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, false);
            query.setCriteria(criteria);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "deleteInvGroupedSWEntry query : " + RelationalAPI.getInstance().getSelectSQL(query));
            final DataObject groupedSWDo = DataAccess.get(query);
            if (groupedSWDo.isEmpty()) {
                MessageProvider.getInstance().unhideMessage("GROUP_SOFTWARE", customerID);
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Builds one relation row per computer and managed id with the number of installation rows
     * behind it: a computer with members 5 and 7 of group 9 installed gives a row for group 9 with
     * count 2. Rows are only added, so callers delete the parent's old rows first, as groupSW and
     * checkAndRegroupSW do.
     */
    private void setInvComputerToManagedSWRel(final Long parentSWID) throws Exception {
        final String sourceMethod = "setInvComputerToManagedSWRel";
        final SelectQuery query = new SelectQueryImpl(Table.getTable("InvManagedSW"));
        query.addJoin(new Join("InvManagedSW", "InvSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN));
        query.addJoin(new Join("InvSW", "InvSWInstalled", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN));
        query.addSelectColumn(new Column("InvSWInstalled", "COMPUTER_ID"));
        query.addSelectColumn(new Column("InvManagedSW", "MANAGED_SW_ID"));
        query.addSelectColumn(new Column("InvSWInstalled", "COMPUTER_ID").count());
        final ArrayList groupList = new ArrayList();
        groupList.add(new Column("InvManagedSW", "MANAGED_SW_ID"));
        groupList.add(new Column("InvSWInstalled", "COMPUTER_ID"));
        final GroupByClause groupBy = new GroupByClause(groupList);
        query.setGroupByClause(groupBy);
        query.setCriteria(new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"), parentSWID, QueryConstants.EQUAL));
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
                // Rows with a null computer, managed id or count are skipped.
                if (resourceID != null && value != null && count != null) {
                    final Row newRow = new Row("InvComputerToManagedSWRel");
                    newRow.set("COMPUTER_ID", resourceID);
                    newRow.set("MANAGED_SW_ID", value);
                    newRow.set("INSTALLATION_COUNT", count);
                    newdobj.addRow(newRow);
                }
            }
            // All rows go in one add; the DataSet is closed only when that add succeeds.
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
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while closing connection : ", ex2);
                // A failure closing the connection is rethrown, and it replaces any exception
                // already leaving the try block.
                throw ex2;
            }
        }
    }

    /**
     * Sets INSTALLATION_COUNT to 0 on every relation row whose managed id is in childSWID, in one
     * unbatched update; the rows themselves are kept.
     */
    private void setInvComputerToManagedSWRel(List childSWID, Long parentSWID) throws Exception {
        UpdateQuery updateQuery = new UpdateQueryImpl("InvComputerToManagedSWRel");

        updateQuery.setCriteria(new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), childSWID.toArray(), QueryConstants.IN));
        updateQuery.setUpdateColumn("INSTALLATION_COUNT", 0);
        SyMUtil.getPersistenceLite().update(updateQuery);
    }

    public synchronized void deleteFromInvComputerToManagedSWRelTable(Long parentSWID) throws Exception {   //To delete parent software from InvComputerToManagedSWRel table
        String sourceMethod = "deleteFromCompToSWRelTable";

        try {
            // Removes every relation row of the managed id, for all computers.
            Criteria deleteCriteria = new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), parentSWID, QueryConstants.EQUAL);

            SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria to delete :" + deleteCriteria);

            DataAccess.delete(deleteCriteria);
        } catch (Exception ex) {
            throw ex;
        }

    }

    public synchronized void deleteFromInvComputerToManagedSWRelTable(List<Long> swList) throws Exception {   //To delete the given software from InvComputerToManagedSWRel table
        String sourceMethod = "deleteFromCompToSWRelTable";

        try {
            Criteria deleteCriteria = new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), swList.toArray(), QueryConstants.EQUAL);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria to delete :" + deleteCriteria);
            DataAccess.delete(deleteCriteria);
        } catch (Exception ex) {
            throw ex;
        }

    }

    /**
     * Reads the computers related to the parent before deleting the relation rows of the children
     * and the parent, because the rows it reads from are removed next. Lists of 200 or more are
     * deleted in batches that each repeat the parent clause.
     */
    public synchronized List deleteFromCompToSWRelTable(List lisChildSWID, Long parentSWID) throws Exception {   //To delete child and parent software from InvComputerToManagedSWRel table, in batches of 200

        String sourceMethod = "deleteFromCompToSWRelTable";

        try {
            Column col = Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID");

            ArrayList lisResID = new ArrayList();
            if (lisChildSWID.size() < 200) { //No I18N
                lisResID = getComputerIDS(lisChildSWID, parentSWID);

                Criteria crit = new Criteria(col, lisChildSWID.toArray(), QueryConstants.IN);
                crit = crit.or(new Criteria(col, parentSWID, QueryConstants.EQUAL));
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria to delete : {0}", new Object[]{crit}); //No I18N
                DataAccess.delete(crit);
            } else {
                while (lisChildSWID.size() > 200) { //No I18N
                    List subList = lisChildSWID.subList(0, 200);
                    lisChildSWID = lisChildSWID.subList(200, lisChildSWID.size());
                    lisResID.retainAll(getComputerIDS(subList, parentSWID));
                    Criteria crit = new Criteria(col, subList.toArray(), QueryConstants.IN);
                    crit = crit.or(new Criteria(col, parentSWID, QueryConstants.EQUAL));
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria to delete : {0}", new Object[]{crit}); //No I18N
                    DataAccess.delete(crit);
                }
                lisResID.retainAll(getComputerIDS(lisChildSWID, parentSWID));
                Criteria crit = new Criteria(col, lisChildSWID.toArray(), QueryConstants.IN);
                crit = crit.or(new Criteria(col, parentSWID, QueryConstants.EQUAL));
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria to delete : {0}", new Object[]{crit}); //No I18N
                DataAccess.delete(crit);
            }
            return lisResID;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns the distinct non-null computer ids of the parent's relation rows; the query filters
     * on parentSWID alone. The connection is taken before the try and closed in finally, and close
     * failures are ignored.
     */
    private ArrayList getComputerIDS(List lisChildSWID, Long parentSWID) throws Exception {
        String sourceMethod = "getComputerIDS";  //No I18N
        Connection conn = RelationalAPI.getInstance().getConnection();
        ArrayList lisResID = new ArrayList();
        Column col = Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"); //No I18N
        Criteria crit = new Criteria(col, parentSWID, QueryConstants.EQUAL);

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

    private void addOrUpdateInvGroupedSW(Long parentSWID) throws Exception {
        String sourceMethod = "addOrUpdateInvGroupedSW"; //No I18N
        try {
            Criteria criteria = new Criteria(Column.getColumn("InvGroupedSW", "SOFTWARE_ID"), parentSWID, QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("InvGroupedSW", criteria); //No I18N

            SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to add entry in InvGroupedSW for : " + parentSWID); //No I18N

            // The marker is added only when absent, so grouping the same parent again keeps one
            // row.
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

    private void addOrUpdateInvSWVersionGrouping(long parentSWId, boolean isAutoGroupingEnabled, String versionRegex) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("InvSWVersionGrouping", "SOFTWARE_ID"), parentSWId, QueryConstants.EQUAL);
        DataObject dobj = SyMUtil.getPersistence().get("InvSWVersionGrouping", criteria); //No I18N

        // Settings are written only for a new row; an existing row keeps its flag and regex even
        // when different values are passed in.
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
            // The prohibited status is read first, before resetProhibitedStatus below can set the
            // parent's IS_USAGE_PROHIBITED to 0 when the parent is among its own members.
            isProhibited = InvSWUtils.getInstance().getProhibitedStatus(parentSWID);
            Long startTime = System.currentTimeMillis();

            SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to delete software group with parent software id : " + parentSWID); //No I18N

            // Members are read while they still point at the parent; after resetSWGroup the same
            // query would return only the parent's own row.
            List lisChildSWIDs = getChildSWIDs(parentSWID);

            // Removes the parent's computer relation rows; no rows are rebuilt for the released
            // members in this method.
            deleteFromInvComputerToManagedSWRelTable(parentSWID);

            deleteInvGroupedSWEntry(parentSWID);
            resetSWGroup(parentSWID);
            // Sets the parent's DISPLAY_NAME back to its SOFTWARE_NAME, dropping a group name set
            // by updateGroupDisplayName.
            resetSWDisplayName(parentSWID);

            // Acts only when the parent is prohibited, then setting IS_USAGE_PROHIBITED to 0 on
            // every member id.
            resetProhibitedStatus(lisChildSWIDs, parentSWID);

            // With addParentCrit true the parent keeps its category relation while the members
            // lose theirs.
            deleteSWCategoryRel(lisChildSWIDs, parentSWID, true);

            // Filter and InvSWProhibited cleanup runs only for a group that was prohibited when
            // the method started.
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
     * Sets DISPLAY_NAME back to SOFTWARE_NAME; a null id returns at once and failures are only
     * logged.
     */
    public synchronized void resetSWDisplayName(Long softwareID) {
        String sourceMethod = "resetSWDisplayName";

        if (softwareID == null) {
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Software ID is null.  Method Returning");
            return;
        }

        try {
            Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareID, QueryConstants.EQUAL);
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
     * Returns the SOFTWARE_ID of every InvManagedSW row whose managed id is in parentSWIDs, the
     * parent's own self-pointing row included. With a type, the join on MANAGED_SW_ID tests the
     * parent's SW_TYPE, so all members of parents of that type are left out, whatever the members'
     * own types are.
     */
    public List getChildSWIDs(List parentSWIDs, Integer type) throws Exception {
        String sourceMethod = "getChildSWIDs"; //No I18N

        try {
            List lisSWID = new ArrayList();
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvManagedSW")); //No I18N
            Criteria crit = new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"), parentSWIDs.toArray(), QueryConstants.IN);

            if (type != null) {
                query.addJoin(new Join("InvManagedSW", "InvSW", new String[]{"MANAGED_SW_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
                crit = crit.and(new Criteria(Column.getColumn("InvSW", "SW_TYPE"), type, QueryConstants.NOT_EQUAL));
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

    private void assignParentSWAttrToChildSW(List lisSWID, Long parentSWID, Long customerID) {

        String sourceMethod = "assignParentSWAttrToChildSW";//No I18N

        try {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Function called!!"); //No I18N
            SyMLogger.debug(logger, sourceClass, sourceMethod, "List of SW_IDs : " + lisSWID); //No I18N

            //Changing types
            Row row = InvDBUtil.getInstance().getSWRowByID(parentSWID);
            // Passing true as the manual flag means a commercial parent also creates
            // InvCommercialSWDetails rows for the members. A missing parent row makes row.get
            // fail, which the catch below turns into a log line and skips the remaining steps.
            changeSWType(lisSWID, (Integer) row.get("SW_TYPE"), true); //No I18N
            SyMLogger.info(logger, sourceClass, sourceMethod, "Changing type SUCCEEDED."); //No I18N

            //Changing Category
            Criteria crit = new Criteria(Column.getColumn("InvSWCategoryRel", "SOFTWARE_ID"), parentSWID, QueryConstants.EQUAL);
            // With a parent category every member gets it; without one the members' category
            // relations are deleted, the parent's own row too if it is in the list, since
            // addParentCrit is false.
            DataObject dobj = SyMUtil.getPersistence().get("InvSWCategoryRel", crit); //No I18N
            if (dobj != null && !dobj.isEmpty()) {
                Row relRow = dobj.getRow("InvSWCategoryRel", crit);
                if (relRow != null) {
                    assignSWToCategory(lisSWID, (Long) relRow.get("SW_CATEGORY_ID")); //No I18N
                }
            } else {
                deleteSWCategoryRel(lisSWID, parentSWID, false);
            }

            SyMLogger.debug(logger, sourceClass, sourceMethod, "Changing Category SUCCEEDED."); //No I18N

            //Changing access
            Criteria crit1 = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), parentSWID, QueryConstants.EQUAL);
            DataObject dobj1 = SyMUtil.getPersistence().get("InvSW", crit1); //No I18N
            if (dobj1 != null && !dobj1.isEmpty()) {
                Row swRow = dobj1.getRow("InvSW", crit1);
                if (swRow != null) {
                    // changeSWAccessType also deletes the members' InvSWProhibited rows.
                    changeSWAccessType(lisSWID, (Integer) swRow.get("IS_USAGE_PROHIBITED"));
                }
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Changing Access SUCCEEDED."); //No I18N

            //silent software
            Criteria crit2 = new Criteria(Column.getColumn("InvSWSwitches", "SOFTWARE_ID"), parentSWID, QueryConstants.EQUAL);
            DataObject dobj2 = SyMUtil.getPersistence().get("InvSWSwitches", crit2); //No I18N
            if (dobj2 != null && !dobj2.isEmpty()) {
                Row silentSwitchRow = dobj2.getRow("InvSWSwitches", crit2);
                if (silentSwitchRow != null) {
                    // The parent's switch text and MODE are passed to
                    // InvDBUtil.populateInvSWSwitches together with the parent id.
                    InvDBUtil.populateInvSWSwitches((String) silentSwitchRow.get("SILENT_SWITCH"), parentSWID, (Integer) silentSwitchRow.get("MODE"));
                }
            }
        } catch (Exception ex) {
            // Any failure ends the remaining steps and is only logged, so groupSW continues with
            // its next step.
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred.", ex); //No I18N
        }
    }

    public synchronized void deleteSWCategoryRel(List lisSWID, Long parentSWID, boolean addParentCrit) throws Exception {
        String sourceMethod = "deleteSWCategoryRel"; //No I18N
        try {
            // Deletes the relation rows of the listed ids; with addParentCrit the parent's own row
            // is excluded from the delete.
            Criteria crit = new Criteria(Column.getColumn("InvSWCategoryRel", "SOFTWARE_ID"), lisSWID.toArray(), QueryConstants.IN);
            if (addParentCrit) {
                crit = crit.and(new Criteria(Column.getColumn("InvSWCategoryRel", "SOFTWARE_ID"), parentSWID, QueryConstants.NOT_EQUAL));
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

    public synchronized void deleteSWFilter(List lisSWID, Long parentSWID) throws Exception {
        String sourceMethod = "deleteSWFilter"; //No I18N
        try {
            // The customer comes from the current session context, not from a parameter.
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            // Keeps the full list for the exclusion step, since lisSWID is rebound to shorter
            // views by the loop.
            List childSWIDs = lisSWID;

            // Deletes the FilterToInvSW rows of the members, the parent excluded, and their
            // InvSWProhibited rows, 200 ids at a time while more than 200 remain; the rest goes in
            // the block below, so 450 ids give 200, 200 and 50.
            while (lisSWID.size() > 200) { //No I18N
                List subList = lisSWID.subList(0, 200);
                Criteria crit = new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), subList.toArray(), QueryConstants.IN);
                crit = crit.and(new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), parentSWID, QueryConstants.NOT_EQUAL)); //No I18N

                SyMLogger.debug(logger, sourceClass, sourceMethod, "Criteria for deleting filter items : " + crit); //No I18N
                SyMUtil.getPersistence().delete(crit); //No I18N
                SyMUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("InvSWProhibited", "SOFTWARE_ID"), subList.toArray(), QueryConstants.IN));
                lisSWID = lisSWID.subList(200, lisSWID.size());
            }

            if (lisSWID.size() > 0) {
                Criteria crit = new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), lisSWID.toArray(), QueryConstants.IN);
                crit = crit.and(new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), parentSWID, QueryConstants.NOT_EQUAL)); //No I18N
                SyMUtil.getPersistence().delete(crit); //No I18N
                SyMUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("InvSWProhibited", "SOFTWARE_ID"), lisSWID.toArray(), QueryConstants.IN));
            }

            // When the parent still has filter rows, an exclusion filter XML is generated for
            // every member through InvAutoUninstallSWUtils, each call with true and the session
            // customer.
            Criteria crit = new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), parentSWID, QueryConstants.EQUAL); //No I18N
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

    public List getMemberSWDetails(Long parentSWID) {
        String sourceMethod = "getMemberSWDetails"; //No I18N
        try {
            List swDetailList = new ArrayList();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW")); //No I18N
            // Members are the rows pointing at the parent, the parent itself included when its row
            // points at itself.
            selectQuery.addJoin(new Join("InvSW", "InvManagedSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            SortColumn sortCol = new SortColumn("InvSW", "SOFTWARE_NAME", true); //No I18N
            selectQuery.addSortColumn(sortCol);
            Column col = Column.getColumn("InvManagedSW", "MANAGED_SW_ID"); //No I18N
            Criteria crit = new Criteria(col, parentSWID, QueryConstants.EQUAL);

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
                    // toString on INSTALLED_FORMAT means a null value fails the whole call, which
                    // then returns null.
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
            // Null after a failure, an empty list when the group has no rows.
            return null;
        }
    }

    public Hashtable getLicenseDetailHash(HashMap licDetailsHash) {
        String sourceMethod = "getLicenseDetailHash"; //No I18N
        Hashtable licHash = null;
        try {
            // A null map returns null without reading anything.
            if (licDetailsHash != null) {
                String licensedTo = (String) licDetailsHash.get("LICENSED_TO");
                // Missing or empty text fields are shown as '--'.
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
                // A link is built only when the canonical path is set and is not '--'; the path
                // and the file name are HTML-escaped before going into the anchor.
                if (licenseCanonicalPath != null && !"--".equals(licenseCanonicalPath)) { //No I18N
                    licenseFile = (String) licDetailsHash.get("LICENSE_FILE_NAME");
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
                // Dates of 0 or less count as unset, so the purchase date shows '--' and the
                // expiry 'Never'; other values are formatted by Utils.getEventTime.
                if (purchaseDateLong != null && purchaseDateLong > 0) {
                    purchaseDate = Utils.getEventTime(purchaseDateLong);
                }
                if (expiryDateLong != null && expiryDateLong > 0) {
                    expiryDate = Utils.getEventTime(expiryDateLong);
                }
                licHash = new Hashtable();
                licHash.put("LICENSED_TO", licensedTo);
                // Hashtable does not accept null values, so a missing NO_OF_COPIES makes put throw
                // and the catch returns null.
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
        // Only the five listed characters change and everything else is copied as is, so 'Tom &
        // Jerry' becomes 'Tom &amp; Jerry'.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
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
    
    /**
     * Turns a raw detail map into display strings. The casts of SOFTWARE_TYPE, ACCESS_TYPE and
     * TOTAL_INSTALLATIONS require those keys, and a missing one makes the method return null
     * through the catch.
     */
    public Hashtable getSoftwareDetailHash(HashMap swDetailHash, Long softwareID, Long technicianID) {
        String sourceMethod = "getSoftwareDetailHash";
        Hashtable swHash=null;
        Boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
        Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        try {
        	if(swDetailHash != null){
                                String swName = (String)swDetailHash.get("SOFTWARE_NAME");
            		String version = (String)swDetailHash.get("SOFTWARE_VERSION");
            		String manufacturer = (String)swDetailHash.get("MANUFACTURER");
            		int swType = (Integer)swDetailHash.get("SOFTWARE_TYPE");
            		int accessType = (Integer) swDetailHash.get("ACCESS_TYPE");
            		int installations = (Integer) swDetailHash.get("TOTAL_INSTALLATIONS");
            		int purchasedcopies = 0;
            		int mappedcomputer =0;
            		if(swDetailHash.get("TOTAL_COPIES") != null){
                		purchasedcopies = (Integer) swDetailHash.get("TOTAL_COPIES");
            		}
            		if(swDetailHash.get("MAPPED_COMPUTER") != null){
                		mappedcomputer = (Integer) swDetailHash.get("MAPPED_COMPUTER");
            		}
            		Object complianceStatusObj = swDetailHash.get("COMPLIANCE_STATUS");
            		String licOwner = "";
            		if(swDetailHash.get("LICENSEOWNER")!=null){
            			licOwner = (String) swDetailHash.get("LICENSEOWNER");
            		}
            		// Compliance codes: 2 in compliance, 1 over licensed, 0 under licensed; a
            		// missing status stays -1 and shows as not available.
            		int compliance = -1;
            		if(complianceStatusObj != null){
                		compliance = (Integer) complianceStatusObj;
            		}

                                String softwareType = I18N.getMsg("dc.common.UNIDENTIFIED");
                                if(swType == InvStatusConstants.COMMERCIAL_SW){
                    			softwareType = I18N.getMsg("dc.inv.sw.COMMERCIAL");
                		}
                		else if(swType == InvStatusConstants.NON_COMMERCIAL_SW) {
                    			softwareType = I18N.getMsg("dc.common.NON_COMMERCIAL");
                		}

                		String accessTypeStr = I18N.getMsg("dc.common.NOT_ASSIGNED");
                		if (accessType == InvStatusConstants.ACCESS_TYPE_ALLOWED){
                    			accessTypeStr = I18N.getMsg("dc.inv.sw.ALLOWED");
                		} else if (accessType == InvStatusConstants.ACCESS_TYPE_PROHIBITED) {
                    			accessTypeStr = I18N.getMsg("dc.common.PROHIBITED");
                		}
                		String complianceStatus = I18N.getMsg("dc.common.NOT_AVAILABLE");
                		if (compliance == 2){
                    			complianceStatus = I18N.getMsg("dc.common.IN_COMPLIANCE");
                		}else if (compliance == 1){
                    			complianceStatus = I18N.getMsg("dc.common.OVER_LICENSED");
                		}else if (compliance == 0){
                    			complianceStatus = I18N.getMsg("dc.common.UNDER_LICENSED");
                		}

            		// A technician limited to their own computers gets their count from
            		// InvTechSWSummary instead of the network total, or 0 when they have no row.
            		int managedInstallations =installations; 
            		if((technicianID != null) && (!isAdmin) && (!isMSP)){
                             Hashtable primaryColumns = new Hashtable();
                    	     primaryColumns.put("SOFTWARE_ID", softwareID);
                    	     managedInstallations = getCountForTechnician("InvTechSWSummary", "SW_COUNT", technicianID, primaryColumns);
            		}
            		swHash = new Hashtable();
            		swHash.put("SOFTWARE_NAME",swName);
            		swHash.put("SOFTWARE_VERSION",version);
            		// EDITION_TYPE is put without a null check; Hashtable rejects null, so a
            		// missing edition type also ends in a null result.
            		swHash.put("EDITION_TYPE",swDetailHash.get("EDITION_TYPE"));
            		swHash.put("MANUFACTURER",manufacturer);
            		swHash.put("SOFTWARE_TYPE",softwareType);
            		swHash.put("ACCESS_TYPE",accessTypeStr);
            		swHash.put("INSTALLATIONS",installations);
            		swHash.put("COMPLIANCE_STATUS",complianceStatus);
            		swHash.put("PURCHASED_COPIES",purchasedcopies);
            		swHash.put("MAPPED_COMPUTER",mappedcomputer);
            		swHash.put("LICENSE_OWNER",licOwner);
            		swHash.put("MANAGED_INSTALLATIONS",managedInstallations);
        	}
            }
            catch(Exception ex)
            {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Inventory Management : Exception while getting software detail Hash : ", ex);
            }
            return swHash;
     }    

    public boolean isUninstallSupported(Long softwareID) {
        boolean uninstallSupported = false;
        String sourceMethod = "isUninstallSupported";
        try {
            Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareID, QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("InvSW", criteria);
            if ( !dobj.isEmpty() ) {
                Row row = dobj.getFirstRow("InvSW");
                String isUninstallable = (String) row.get("IS_UNINSTALLABLE");
                // Compared case-insensitively by lower-casing, so 'Yes' counts; a null value fails
                // and the catch returns false.
                if ("yes".equals(isUninstallable.toLowerCase()) ) {
                    uninstallSupported = true;
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while checking isuninstall supported for softwre id : "+softwareID, ex);
        }
        return uninstallSupported;
    }
    
    public void removeSoftwareFromProhibited(List listOfSWToAllow,Long customerID) {
            String sourceMethod = "removeSoftwareFromProhibited";
            // Access value 1 is written for every listed id first, which also clears their
            // InvSWProhibited rows; the filter and request cleanup follow per id.
            changeSWAccessType(listOfSWToAllow, 1);
            // User requests are deleted under the session customer, while the message check below
            // uses the customerID parameter.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            try{
                    Iterator iterator = listOfSWToAllow.iterator() ;
                    while (iterator.hasNext()) {
                            Long softwareID = (Long) iterator.next();
                            // Removes each Filter row linked to the software through
                            // FilterToInvSW.
                            deleteFilters(softwareID);
                            deleteRequestsFromUsers(null, softwareID,customerId);
                    }
                    // When the customer has no prohibited software left, the
                    // CONFIGURE_PROHIBITED_SOFTWARE message is shown again.
                    Criteria criteria = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL,false);
                           criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"),Integer.valueOf(InvStatusConstants.ACCESS_TYPE_PROHIBITED),QueryConstants.EQUAL,false));
                    DataObject prohSWDo=DataAccess.get("InvSW", criteria);
                    if(prohSWDo.isEmpty()) {
                            MessageProvider messageProvider = MessageProvider.getInstance();
                            messageProvider.unhideMessage("CONFIGURE_PROHIBITED_SOFTWARE", customerID);
                    }
            } catch (Exception ex) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Inventory Management : exception while deleting filters", ex);
            }
    }  
    
    public void  deleteRequestsFromUsers(List resourceIDs, Long softwareID, Long customerId) {  
        String sourceMethod = "deleteRequestsFromUsers";
        try {
                SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWProhibitedExcReq"));
                query.addSelectColumn(Column.getColumn(null,"*"));
                // With no resource list, every request for the software within the customer is
                // removed, using a join to InvSW for the customer id.
                if(resourceIDs == null){//delete requests from all users for a particular software
                         SyMLogger.debug(logger, sourceClass, sourceMethod, "resorce ID list is empty.. Proceeding to remove with sw ID and customer ID");
                  
                        Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareID, QueryConstants.EQUAL);
                        Criteria criteria1 = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                        query.addJoin(new Join("InvSWProhibitedExcReq", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
                        query.setCriteria(criteria.and(criteria1));
                        deleteRequestsFromDB(query);      
             }  
        
       else//delete pending requests of each given resource
       {
               SyMLogger.debug(logger, sourceClass, sourceMethod, "resorce ID list is NOT empty.. Deleting from InvSWProhibitedExcReq");
               // With a resource list, the pending requests of each resource are removed whatever
               // software they concern; the same query object gets new criteria on each pass.
               for(int y=0;y<resourceIDs.size();y++)
                   {
               Criteria criteria = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "RESOURCE_ID"), resourceIDs.get(y), QueryConstants.EQUAL);
               Criteria criteria1 = new Criteria(Column.getColumn("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"), Integer.valueOf(InvStatusConstants.WAITING_FOR_APPROVAL), QueryConstants.EQUAL,false);
               query.setCriteria(criteria.and(criteria1));
                // The boolean result is not checked, so a failed delete for one resource does not
                // stop the others.
                deleteRequestsFromDB(query);
                   }
       }
    } catch (Exception ex) {
        SyMLogger.error(logger, sourceClass, sourceMethod, "Inventory Management : exception while deleting user requests "+softwareID, ex);
    }
  }
    
    public boolean deleteRequestsFromDB(SelectQuery query)
    {
        String sourceMethod = "deleteRequestsFromDB";
        DataObject dobj;
        List deleteList = new ArrayList();
        try
        {
              dobj = SyMUtil.getPersistence().get(query);
            // Rows are collected first and deleted afterwards, so the DataObject is not changed
            // while its iterator is still walking it; DataAccess.update then writes the deletions.
            if( !dobj.isEmpty() ) {
                Iterator iter = dobj.getRows("InvSWProhibitedExcReq");
                while(iter.hasNext()){
                    com.adventnet.persistence.Row row = (com.adventnet.persistence.Row) iter.next();
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "row to delete from DB is : "+row);
                    deleteList.add(row);
                }
                if(deleteList.size() > 0){    
                    for(int s=0;s<deleteList.size();s++)
                    {
                        Row r1 = (Row)deleteList.get(s);
                        dobj.deleteRow(r1);
                    }
                }  
                DataAccess.update(dobj);    
            }    
            // True also when nothing matched; false only after an exception.
            return true;
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Inventory Management : exception while deleting user request query "+query, ex);
            return false;
        }
    }
    
        private void deleteFilters(Long softwareID) {
            String sourceMethod = "deleteFilters";
            try {
                    // Only the Filter rows are deleted here, each by its FILTER_ID.
                    Criteria criteria = new Criteria(Column.getColumn("FilterToInvSW", "SOFTWARE_ID"), softwareID, QueryConstants.EQUAL);
                    DataObject dobj = SyMUtil.getPersistence().get("FilterToInvSW", criteria);
                    if (dobj != null && !dobj.isEmpty()) {
                            Iterator rows = dobj.getRows("FilterToInvSW");
                            while (rows.hasNext()) {
                                    Row row = (Row) rows.next();
                                    Long filterID = (Long) row.get("FILTER_ID");
                                    Criteria filterCriteria= new Criteria(Column.getColumn("Filter", "FILTER_ID"), filterID, QueryConstants.EQUAL);
                                    DataAccess.delete(filterCriteria);
                            }
                    }
            } catch (Exception ex) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Inventory Management : exception while deleting filters for software "+softwareID, ex);
            }
    }
        public Hashtable getParentSWDetails(String softwareName, String version) {
            Hashtable swHash = null;
            String sourceMethod = "getSoftwareID";
            try {
                    // Matches the name against SOFTWARE_NAME or DISPLAY_NAME and then requires the
                    // version, so the criteria read as (name or display name) and version.
                    Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), softwareName, QueryConstants.EQUAL,false);
                    Criteria displayNameCriteria = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), softwareName, QueryConstants.EQUAL,false);
                    Criteria versionCriteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_VERSION"), version, QueryConstants.EQUAL,false);
                    criteria = criteria.or(displayNameCriteria).and(versionCriteria);
                    SelectQuery query = new SelectQueryImpl(Table.getTable("InvSW"));
                    query.addJoin(new Join("InvSW", "InvManagedSW", new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, Join.INNER_JOIN));
                    query.addSelectColumn(Column.getColumn(null,"*"));
                    query.setCriteria(criteria);
                    DataObject swDobj = SyMUtil.getPersistence().get(query);
                    // The InvManagedSW row gives the managed id of the first match, which is its
                    // group's parent or the software itself when ungrouped.
                    if ( !swDobj.isEmpty() && swDobj.containsTable("InvManagedSW") ) {
                            SyMLogger.debug(logger, sourceClass, sourceMethod, "A software with display name : "+softwareName+" and version : "+version+" is already available in InvSW.  Returning its id...");
                            Row swRow = swDobj.getFirstRow("InvManagedSW");
                            Long parentSWID = (Long) swRow.get("MANAGED_SW_ID");
                            String parentSWName = getSoftwareDisplayName(parentSWID);
                            // Hashtable rejects null, so a parent without an InvSW row makes put
                            // fail and the method returns null.
                            Object isInUse = isSoftwareInstalledInNetwork(parentSWID);
                            swHash = new Hashtable();
                            swHash.put("PARENT_SW_ID",parentSWID);
                            swHash.put("PARENT_SW_NAME",parentSWName);
                            swHash.put("IS_IN_USE",isInUse);
                    }
            } catch (Exception ex) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting softwareID for : "+softwareName+", Version : "+version, ex);
            }
            return swHash;
    }
     public Long addNewSoftware(String softwareName, String version, String manufacturer) {
            String sourceMethod = "addNewSoftware";
            SyMLogger.info(logger, sourceClass, sourceMethod, " Entered add new software : ");
            Long softwareID = null;
            try {
                    // The new row belongs to the session customer.
                    long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                    // The manufacturer is resolved or created first; without its id nothing is
                    // added and null is returned.
                    Long manufacturerID = addManufacturer(manufacturer);
                    if (manufacturerID == null) {
                            SyMLogger.warning(logger, sourceClass, sourceMethod, "Could not add manufacturer "+manufacturer+".  Returning null");
                            return null;
                    }
                    Row newInvSWRow = new Row("InvSW");
                    newInvSWRow.set("SOFTWARE_NAME",softwareName);
                    newInvSWRow.set("SOFTWARE_VERSION",version);
                    newInvSWRow.set("DISPLAY_NAME", softwareName);
                    newInvSWRow.set("MANUFACTURER_ID", manufacturerID);
                    newInvSWRow.set("IS_IN_USE", false);
                    newInvSWRow.set("CUSTOMER_ID", customerId);
                    // UPDATE_SOURCE 1 and IS_IN_USE false are set on the new row, and
                    // DETECTED_TIME is the current time in milliseconds.
                    newInvSWRow.set("UPDATE_SOURCE", Integer.valueOf(1));
                    newInvSWRow.set("DETECTED_TIME", System.currentTimeMillis());
                    DataObject swDobj = new WritableDataObject();
                    swDobj.addRow(newInvSWRow);
                    // The DataObject holds only the new row, so the update inserts it and returns
                    // it with its generated SOFTWARE_ID. No InvManagedSW row is made here;
                    // addManagedSW does that, and until it runs the software is missing from every
                    // list that joins InvManagedSW.
                    DataObject updatedSWDobj = DataAccess.update(swDobj);
                    newInvSWRow = updatedSWDobj.getFirstRow("InvSW");
                    softwareID = (Long) newInvSWRow.get("SOFTWARE_ID");
            } catch (Exception ex) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while adding software : "+softwareName+", Version : "+version+" Manufacturer : "+manufacturer, ex);
            }
            return softwareID;
    }
    private Long addManufacturer(String manufacturer) {
        String sourceMethod = "addManufacturer";
        Long manufacturerID = null;
        try {
                // Null, empty and '--' all become 'Unknown', so they share one manufacturer row.
                if(manufacturer == null || "".equals(manufacturer) || "--".equals(manufacturer)){
                        manufacturer = "Unknown";
                }
                Criteria criteria = new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"), manufacturer, QueryConstants.EQUAL,false);
                DataObject dobj = SyMUtil.getPersistence().get("InvManufacturer", criteria);
                // An existing manufacturer of that name is reused; otherwise a new row is inserted
                // and its generated id returned.
                if ( !dobj.isEmpty() && dobj.containsTable("InvManufacturer") ) {
                        Row row = dobj.getFirstRow("InvManufacturer");
                        manufacturerID = (Long) row.get("MANUFACTURER_ID");
                        return manufacturerID;
                }
                Row manufacturerRow = new Row("InvManufacturer");
                manufacturerRow.set("MANUFACTURER_NAME", manufacturer);
                dobj.addRow(manufacturerRow);
                DataObject updatedDobj = DataAccess.update(dobj);
                manufacturerRow = updatedDobj.getFirstRow("InvManufacturer");
                manufacturerID = (Long) manufacturerRow.get("MANUFACTURER_ID");
        } catch (Exception ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while adding manufacturer : "+manufacturer, ex);
        }
        return manufacturerID;
    }
    public boolean addManagedSW(Long softwareID) {
            String sourceMethod = "addManagedSW";
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to add managed sw for new manually added software");
            try {
                    // A row pointing at itself makes the software its own parent, which is what
                    // the joins on MANAGED_SW_ID need to list it. A failure returns false and logs
                    // the exception only at debug level.
                    Row managedSWRow = new Row("InvManagedSW");
                    managedSWRow.set("SOFTWARE_ID", softwareID);
                    managedSWRow.set("MANAGED_SW_ID", softwareID);
                    DataObject swdobj = DataAccess.constructDataObject();
                    swdobj.addRow(managedSWRow);
                    DataAccess.add(swdobj);
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Added an entry for managed sw..");
                    return true;
            } catch (Exception ex) {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Exception while adding managed software entry");
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Exception while adding managed software entry : "+ex);
                    return false;
            }
    }
    
    public Long getSoftwareID(String softwareName, String version,Long customerID) {
        String sourceMethod = "getSoftwareID";
        Long swID = null;
        try {
                // Exact match on DISPLAY_NAME within the customer; a null version drops the
                // version condition. When several rows match, the first one wins.
                Criteria criteria = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"), softwareName, QueryConstants.EQUAL);
                if(version != null){
                	Criteria verCriteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_VERSION"), version, QueryConstants.EQUAL);
                	criteria = criteria.and(verCriteria);
                }
                Criteria custIDCrit = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                criteria = criteria.and(custIDCrit);
                DataObject dobj = SyMUtil.getPersistence().get("InvSW", criteria);
                if ( !dobj.isEmpty() && dobj.containsTable("InvSW") ) {
                        Row row = dobj.getFirstRow("InvSW");
                        swID = (Long) row.get("SOFTWARE_ID");
                }
                return swID;
        } catch (DataAccessException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while getting software id for software name : "+softwareName, ex);
                return null;
        }
    }
    public boolean updateSWRow(Long swID,String manName,String version) {
    	String sourceMethod = "updateSWRow";
    	try {
    		Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), swID, QueryConstants.EQUAL);
    		DataObject dobj = SyMUtil.getPersistence().get("InvSW", criteria);
    		if ( !dobj.isEmpty() && dobj.containsTable("InvSW") ) {  
    			Row swRow = dobj.getFirstRow("InvSW");
    			// InvWMIDataHandler.setManualManufacturerID sets MANUFACTURER_ID on the loaded
    			// row; only that id and the version are then written, by an UpdateQuery rather
    			// than by saving the row.
    			swRow = InvWMIDataHandler.setManualManufacturerID(manName, swRow);
    			Long manuID = (Long)swRow.get("MANUFACTURER_ID");
    			UpdateQuery updatequery = new UpdateQueryImpl("InvSW");
    			Criteria crit = new Criteria(new Column("InvSW","SOFTWARE_ID"),swID,QueryConstants.EQUAL);
    			updatequery.setCriteria(crit);
    			updatequery.setUpdateColumn("MANUFACTURER_ID", manuID);
    			updatequery.setUpdateColumn("SOFTWARE_VERSION", version);
                        SyMUtil.getPersistence().update(updatequery);
    		}
    		// True also when the id has no row and nothing was written.
    		return true;
    	} catch (DataAccessException ex) {
    		SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating entries for swID : "+swID, ex);
    		return false;
    	}
    }
    
    public Object isSoftwareInstalledInNetwork(Long swID) {
            String sourceMethod = "isSoftwareInstalledInNetwork";
            Object isInUse = null;
            try {
                    Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), swID, QueryConstants.EQUAL);
                    DataObject dobj = SyMUtil.getPersistence().get("InvSW", criteria);
                    if ( !dobj.isEmpty() && dobj.containsTable("InvSW") ) {
                            Row row = dobj.getFirstRow("InvSW");
                            // Returned as stored, or null when the id has no row.
                            isInUse = row.get("IS_IN_USE");
                    }
                    return isInUse;
            } catch (DataAccessException ex) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while checking if the software is installed in the network : "+swID, ex);
                    return null;
            }
    }
    public Object getSWProperty(Long swID,String property) {
        String sourceMethod = "getSWProperty";
        Object swProperty = null;
        try {
                Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), swID, QueryConstants.EQUAL);
                DataObject dobj = SyMUtil.getPersistence().get("InvSW", criteria);
                if ( !dobj.isEmpty() && dobj.containsTable("InvSW") ) {
                        Row row = dobj.getFirstRow("InvSW");
                        // Any column name can be asked for; a missing row or a read error gives
                        // null.
                        swProperty = row.get(property);
                }
                return swProperty;
        } catch (DataAccessException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while fetching  property for software : "+swID, ex);
                return null;
        }
}

   
    
    private void updateInvCommercialSWDetails(List listOfSW,boolean cswSettings , int mailSent)
    {
       String sourceMethod = "updateInvCommercialSWDetails";
        try
        {   
            // Send option 0 when cswSettings is true, otherwise 2.
            int sendOption = 2;
            if(cswSettings)
            {
                sendOption=0;
            }
            // Loads the whole table with a null criteria, then updates or adds one row per id and
            // writes everything in one update: ids 5 and 7 with only 5 present give one changed
            // row and one new row.
            DataObject cswDO = DataAccess.get("InvCommercialSWDetails",(Criteria)null);
            for(Object swID : listOfSW)
            {
                Long currentSW = (Long)swID;
                Row row = cswDO.getRow("InvCommercialSWDetails",new Criteria(Column.getColumn("InvCommercialSWDetails", "SOFTWARE_ID"), currentSW, QueryConstants.EQUAL ));
                if(row != null)
                {
                    row.set("SEND_OPTION", sendOption);
                    row.set("MAIL_SENT",mailSent );
                    cswDO.updateRow(row);
                }
                else
                {
                    row = new Row("InvCommercialSWDetails");
                    row.set("SOFTWARE_ID", currentSW);
                    row.set("SEND_OPTION", sendOption);
                    row.set("MAIL_SENT",mailSent );
                    cswDO.addRow(row);
                }
            }
            SyMUtil.getPersistenceLite().update(cswDO);
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, " ", ex);
        }
    }

    private String convertToCSV(DataObject custDO,DataObject dobj)
    {
        String sourceMethod = "convertToCsv";
        String firstLine = "";
        try
        {
            Row row = custDO.getFirstRow("CustomerInfo");
            Long customerID = (Long)row.get("CUSTOMER_ID");
            String customerName = DCLicenseHandler.getInstance().getCompanyName();
            // Values containing a comma are wrapped in double quotes so the CSV field stays whole;
            // manufacturer, software name and version get the same treatment below.
            if(customerName.contains(","))
            {
               customerName = '"'+customerName + '"';
            }
            String csvPath = SyMUtil.getInstallationDir() + File.separator+"webapps"+File.separator+"DesktopCentral"+File.separator+"inventory" +File.separator+customerID+ File.separator+"commercialSWData" +File.separator + "CommercialSWData.csv"; 
            // Lines are joined with the two characters backslash and n, as the escaped literal
            // produces, not with real newlines.
            firstLine = "desktop-central-request-support-form, Commercial_Software, Add \\n "+"Customer_Name,Software_Name,Software_Version,Manufacturer,"+"Date_field ";
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // One timestamp taken before the loop is written on every line.
            Date date = new Date();
          Iterator iter =  dobj.getRows("InvSW");
            while(iter.hasNext())
            {
                String line = "";
                row = (Row)iter.next();
                Long manufacturerID = (Long) row.get("MANUFACTURER_ID");
                // The manufacturer is looked up inside the same DataObject, so the caller has to
                // pass one that also holds the InvManufacturer rows.
                Row manRow = dobj.getRow("InvManufacturer", new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"), manufacturerID, QueryConstants.EQUAL ));
                String manufacturerName = (String) manRow.get("MANUFACTURER_NAME");
                String swName = (String) row.get("SOFTWARE_NAME");
                String swVersion = (String) row.get("SOFTWARE_VERSION");
                if(manufacturerName.contains(","))
                {
                    manufacturerName = '"'+manufacturerName + '"';
                }
                if(swName.contains(","))
                {
                    swName = '"'+swName + '"';
                }
                if(swVersion.contains(","))
                {
                    swVersion = '"'+swVersion + '"';
                }
                line = " \\n "+customerName+","+swName+","+swVersion+","+manufacturerName+","+dateFormat.format(date);
                firstLine+=line;              
           }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred ", ex);
        }
        return firstLine;
    }

    public void updateCommercialSWMailDetails(ArrayList swList, int mailSent) {
        String sourceMethod = "updateCommercialSWMailDetails";
        try {
            // Ids without an InvCommercialSWDetails row are ignored; an empty list only logs.
            if (!swList.isEmpty()) {
                Criteria criteria = new Criteria(Column.getColumn("InvCommercialSWDetails","SOFTWARE_ID"), swList.toArray(), QueryConstants.IN);
                DataObject dobj = DataAccess.get("InvCommercialSWDetails", criteria);
                Iterator iter =  dobj.getRows("InvCommercialSWDetails");
                while(iter.hasNext())
                {
                    Row row = (Row)iter.next();
                    row.set("MAIL_SENT", mailSent);  
                    dobj.updateRow(row);
                }
                DataAccess.update(dobj);
            }
            else {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Data Object obtained is empty..");
            }
        }
        catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred ", ex);
        }
    }

    public void assignProhibitionStatus(List childSW, Long parent) {
        String sourceMethod = "resetProhibitedStatus";
        try {
            // Adds the parent to the caller's list, changing it, and then marks every id with
            // IS_USAGE_PROHIBITED 2; an unmodifiable list makes add throw, which is only logged.
            childSW.add(parent);
            Criteria crit = null;
            Column col = Column.getColumn("InvSW", "SOFTWARE_ID");
            // Update in batches of 200 software IDs
            if(childSW.size() < 200){
                // Batches of at most 200 as elsewhere, so 450 ids give 200, 200 and 50.
                crit = new Criteria(col, childSW.toArray(), QueryConstants.IN);
                executeResetPSWStatus(crit, 2);
            }
            else {
                while(childSW.size() > 200){
                    List subList = childSW.subList(0, 200);
                    childSW = childSW.subList(200, childSW.size());
                    crit = new Criteria(col, subList.toArray(), QueryConstants.IN);
                    executeResetPSWStatus(crit, 2);
                }
                crit = new Criteria(col, childSW.toArray(), QueryConstants.IN);
                executeResetPSWStatus(crit, 2); 
            }
        }
        catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred ", ex);
        }
    }

    private synchronized void resetProhibitedStatus(List childSW, Long parentSW) {
        String sourceMethod = "resetProhibitedStatus";
        try {
            Criteria crit = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), parentSW, QueryConstants.EQUAL);
            DataObject dobj = DataAccess.get("InvSW", crit);
            // Members are cleared to 0 only when the parent currently holds 2; otherwise nothing
            // changes.
            int usage = (Integer)dobj.getFirstRow("InvSW").get("IS_USAGE_PROHIBITED");
            if(usage == 2){
                Column col = Column.getColumn("InvSW", "SOFTWARE_ID");
                // Update in batches of 200 software IDs
                if(childSW.size() < 200){
                    crit = new Criteria(col, childSW.toArray(), QueryConstants.IN);
                    executeResetPSWStatus(crit, 0);
                }
                else {
                    while(childSW.size() > 200){
                        List subList = childSW.subList(0, 200);
                        childSW = childSW.subList(200, childSW.size());
                        crit = new Criteria(col, subList.toArray(), QueryConstants.IN);
                        executeResetPSWStatus(crit, 0);
                    }
                    crit = new Criteria(col, childSW.toArray(), QueryConstants.IN);
                    executeResetPSWStatus(crit, 0);
                }
            }
        }
        catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred ", ex);
        }
    }

    private void executeResetPSWStatus(Criteria criteria, int status) {
        UpdateQuery updateQuery = new UpdateQueryImpl("InvSW");
        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn("IS_USAGE_PROHIBITED", status);
        try {
            SyMUtil.getPersistenceLite().update(updateQuery);
        }
        catch (DataAccessException e) {
            // Failures go only to the standard error stream, so callers never learn of them.
            e.printStackTrace();
        }
    }

    private void deleteChildLicenseDetails(List swList, Long customerID, Long parentSWID, Long previousParentID) {
        String sourceMethod = "deleteChildLicenseDetails";
        try {
            InvSWLicenseHandler swLicenseHandler = new InvSWLicenseHandler();
            InvUtil invUtil = new InvUtil();
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Lis will be deleted for the sw list : " + swList);
            // Removes the members' license details through InvSWLicenseHandler, passing both the
            // new and the previous parent id, then queues an asynchronous task of operation type
            // 6132 for the customer.
            swLicenseHandler.deleteSWLicense(swList,null,customerID,parentSWID,previousParentID);
            Properties props = new Properties();
            props.put("operationType",6132);
            props.put("customerID", customerID);
            invUtil.executeAsAsynTask(props);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Successfully deleted license details");

        }
        catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred ", ex);
        }
    }

    public List getGroupSWParentIDs() {
        String sourceMethod = "getGroupSWParentIDs";
        ArrayList parentSWList = new ArrayList();
        try {
            // Reads every InvGroupedSW row with a null criteria, for all customers.
            DataObject dobj = DataAccess.get("InvGroupedSW",(Criteria)null);
            Iterator iter =  dobj.getRows("InvGroupedSW");
            while(iter.hasNext())
            {
                Row row = (Row)iter.next();
                parentSWList.add(row.get("SOFTWARE_ID"));
            }
        }
        catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred ", ex);
        }
        return parentSWList;
    }
    
    public DataObject getWarrantyDO(Long resID){
        String sourceMethod = "getWarrantyDO";
        DataObject dataObject =null;
        try{
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputer"));
            // An inner join to InvManufacturer, so a computer without a manufacturer row gives an
            // empty result; the extension and warranty tables are optional left joins.
            query.addJoin(new Join("InvComputer", "InvManufacturer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("InvComputer", "InvComputerExtn", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join("InvComputer", "InvWarrantyInfo", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
            Criteria crit = new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), resID, QueryConstants.EQUAL);
            query.addSelectColumn(Column.getColumn(null,"*"));
            query.setCriteria(crit);
            dataObject = DataAccess.get(query);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Data Object obtained : " + dataObject);
        }
        catch(Exception ex){
             SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred ", ex);
        }
        // Null only after a failure.
        return dataObject;
    }
    
    public void sendProhibitedSWDetails(){
        String sourceMethod = "sendProhobitedSWDetails";
        OutputStream outStream = null;
        try {
            SelectQuery query = new SelectQueryImpl(new Table("InvSW"));
            query.addJoin(new Join("InvSW", "InvManufacturer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("InvSW", "InvSWSwitches", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("InvSW", "InvProhibitedSWDetails", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
            query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
            query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));
            query.addSelectColumn(Column.getColumn("InvSW", "MANUFACTURER_ID"));
            query.addSelectColumn(Column.getColumn("InvSW", "INSTALLED_FORMAT"));
            query.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"));
            query.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"));
            query.addSelectColumn(Column.getColumn("InvSWSwitches", "SOFTWARE_ID"));
            query.addSelectColumn(Column.getColumn("InvSWSwitches", "SILENT_SWITCH"));
            query.addSelectColumn(Column.getColumn("InvSWSwitches", "MODE"));
            query.addSelectColumn(Column.getColumn("InvProhibitedSWDetails", "SOFTWARE_ID"));
            // Prohibited software without an InvProhibitedSWDetails row, found through the left
            // join and the null test; a successful post adds those rows, so each software is sent
            // once.
            Criteria criteria = new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), new Integer(InvStatusConstants.ACCESS_TYPE_PROHIBITED),QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("InvProhibitedSWDetails", "SOFTWARE_ID"),null, QueryConstants.EQUAL));

            query.setCriteria(criteria);
            DataObject dobj = DataAccess.get(query);
            Iterator iter =  dobj.getRows("InvSW");
            ArrayList<String> fieldList = new ArrayList<String>();
            fieldList.add("SoftwareName");
            fieldList.add("SoftwareVersion");
            fieldList.add("Manufacturer");
            fieldList.add("InstallerType");
            fieldList.add("SilentSwitch");
            fieldList.add("UninstallMode");
            fieldList.add("METrackingID");
            // Field list, form name and token are static fields of CreatorDataPost; each send
            // method sets all three before posting, and they stay set for whichever send runs
            // next.
            CreatorDataPost.xml_field_list = fieldList;
            CreatorDataPost.creator_auth_token = "YOUR_CREATOR_AUTH_TOKEN";
            CreatorDataPost.creator_form_name = "ProhibitedSoftware";
            List<List> valuesList = new ArrayList<List>();
            // The same tracking id is added to every row.
            String meTrackID = METrackParamManager.getMEDCTrackId();
            ArrayList swList = new ArrayList();
            while(iter.hasNext())
            {
                List list = new ArrayList();
                Row row = (Row)iter.next();
                Long manufacturerID = (Long) row.get("MANUFACTURER_ID");
                Row manRow = dobj.getRow("InvManufacturer", new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"), manufacturerID, QueryConstants.EQUAL ));
                Long swID = (Long) row.get("SOFTWARE_ID");
                Row swIDRow = dobj.getRow("InvSWSwitches", new Criteria(Column.getColumn("InvSWSwitches", "SOFTWARE_ID"), swID, QueryConstants.EQUAL ));
                String manufacturerName = String.valueOf(manRow.get("MANUFACTURER_NAME")).trim();  
                String swName = String.valueOf(row.get("SOFTWARE_NAME")).trim();
                String swVersion = String.valueOf(row.get("SOFTWARE_VERSION")).trim();
                String installerType = String.valueOf(row.get("INSTALLED_FORMAT")).trim();
                String silentSwitch;
                String silentModeStr;
                // With a switch row: its switch text, and mode 0 shown as 'Pre-filled Uninstall
                // Command', any other mode as 'Specified by user'. Without one: 'Not Assigned' for
                // EXE installers, 'Not Applicable' otherwise, with an empty mode.
                if(swIDRow != null){
                    silentSwitch = String.valueOf(swIDRow.get("SILENT_SWITCH")).trim();
                    int silentMode = (Integer)swIDRow.get("MODE");
                    if(silentMode == 0){
                        silentModeStr = "Pre-filled Uninstall Command";
                    }
                    else {
                        silentModeStr = "Specified by user";
                    }
                }
                else{   
                    if(!installerType.equalsIgnoreCase("EXE")){
                        silentSwitch = "Not Applicable";
                    }
                    else {
                        silentSwitch = "Not Assigned";
                    }
                    silentModeStr = "";
                }
                list.add(swName);
                list.add(swVersion);
                list.add(manufacturerName);
                list.add(installerType);
                list.add(silentSwitch);
                list.add(silentModeStr);
                list.add(meTrackID);
                swList.add(row.get("SOFTWARE_ID"));
                valuesList.add(list);
                // Post in batches of 50 rows
                if((valuesList.size()%50) == 0){
                    postProhibitedSWDataToCreator(valuesList,swList);
                    valuesList = new ArrayList<List>();
                    swList =  new ArrayList();
                }
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "PSW DETAILS:\n"+valuesList.toString());
            postProhibitedSWDataToCreator(valuesList,swList);
        }
        catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod,"Exception Occurred : ", ex);
        }
        finally {
           try {
               if(outStream != null) {
                   outStream.close();
               }
           }
           catch(IOException ex) {
               SyMLogger.error(logger, sourceClass, sourceMethod,"Exception while closing stream... ", ex);
           }
       }
    }

    private  static void postProhibitedSWDataToCreator(List valuesList,ArrayList swList) {
        String sourceMethod = "postProhibitedSWDataToCreator";
        try {
            // The values go into a static field that submitCreatorData reads.
            CreatorDataPost.xml_filed_values = valuesList;
            int code = CreatorDataPost.getInstance().submitCreatorData();
            // Only an HTTP 200 records the batch as sent; any other code is logged and the rows
            // are selected again on the next run.
            if(code != 0 && code == HttpURLConnection.HTTP_OK){
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Status code obtained is 200.. Modifying Mail status to SENT");
                InvSWUtils.getInstance().updateProhibitedSWMailDetails(swList);
            }
            else{
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Error Code obtained while posting data to creator : " + CreatorDataPost.getReturnCode());
            }
        }
        catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
        }
        finally {
            // Codes are reset after every post so the next batch starts clean.
            CreatorDataPost.getInstance().resetCodes();
        }
       
    }
    public void updateProhibitedSWMailDetails(ArrayList swList){
        String sourceMethod = "updateProhibitedSWMailDetails";
        try {
            if (!swList.isEmpty()) {
                // One InvProhibitedSWDetails row per posted id, added in a single write.
                DataObject dobj = new WritableDataObject();
                for(int i=0;i<swList.size();i++)
                {   
                    Row row = new Row("InvProhibitedSWDetails");
                    row.set("SOFTWARE_ID",(Long)swList.get(i));
                    dobj.addRow(row);
                }
                DataAccess.add(dobj);
            }
            else {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Data Object obtained is empty..");
            }
        }
        catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred ", ex);
        }
    }

    public void sendBlockExeDetails() {
        String sourceMethod = "sendBlockExeDetails";
        OutputStream outStream = null;
        try {
            SelectQuery query = new SelectQueryImpl(new Table("ApplicationDetails"));
            query.addJoin(new Join("ApplicationDetails", "BlockExecutableDetails", new String[]{"APP_ID"}, new String[]{"APP_ID"}, Join.LEFT_JOIN));
            // Applications with no BlockExecutableDetails row, through the left join and the null
            // test; successful posts add such rows, so each application is sent once.
            query.setCriteria(new Criteria(Column.getColumn("BlockExecutableDetails", "APP_ID"), null, QueryConstants.EQUAL));
            query.addSelectColumn(Column.getColumn("ApplicationDetails", "APP_ID"));
            query.addSelectColumn(Column.getColumn("ApplicationDetails", "APP_NAME"));
            query.addSelectColumn(Column.getColumn("ApplicationDetails", "APP_VERSION"));
            query.addSelectColumn(Column.getColumn("ApplicationDetails", "BLOCK_METHOD"));
            query.addSelectColumn(Column.getColumn("ApplicationDetails", "MD5_HASH"));
            query.addSelectColumn(Column.getColumn("ApplicationDetails", "SHA256_HASH"));
            query.addSelectColumn(Column.getColumn("ApplicationDetails", "EXEC_NAME"));
            DataObject dobj = DataAccess.get(query);
            Iterator iter = dobj.getRows("ApplicationDetails");
            ArrayList<String> fieldList = new ArrayList<>();
            fieldList.add("ApplicationName");
            fieldList.add("BlockRule");
            fieldList.add("Version");
            fieldList.add("ExecutableName");
            fieldList.add("MD5Hash");
            fieldList.add("SHA256Hash");
            fieldList.add("METrackingID");

            CreatorDataPost.xml_field_list = fieldList;
            CreatorDataPost.creator_auth_token = "YOUR_CREATOR_AUTH_TOKEN";
            CreatorDataPost.creator_form_name = "BlockExecutable";

            /**
             * 50 DATA Share per POST
             */
            List<List> valuesList = new ArrayList<>();
            String meTrackID = METrackParamManager.getMEDCTrackId();
            ArrayList appList = new ArrayList();
            while (iter.hasNext()) {
                List list = new ArrayList();
                Row row = (Row) iter.next();
                String appName = String.valueOf(row.get("APP_NAME")).trim();
                int blockRule = (Integer) row.get("BLOCK_METHOD");
                String appVersion = String.valueOf(row.get("APP_VERSION")).trim();
                String exeName = String.valueOf(row.get("EXEC_NAME")).trim();
                // Missing hashes are sent as empty strings.
                String md5 = "";
                String sha256 = "";
                if (row.get("MD5_HASH") != null) {
                    md5 = String.valueOf(row.get("MD5_HASH")).trim();
                }
                if (row.get("SHA256_HASH") != null) {
                    sha256 = String.valueOf(row.get("SHA256_HASH")).trim();
                }
                String blockRuleStr = "";
                // Block method 1 is sent as 'Path', 2 as 'Hash', and any other value as an empty
                // string.
                if (blockRule == 1) {
                    blockRuleStr = "Path";
                }else if(blockRule == 2) {
                    blockRuleStr = "Hash";
                }
                list.add(appName);
                list.add(blockRuleStr);
                list.add(appVersion);
                list.add(exeName);
                list.add(md5);
                list.add(sha256);
                list.add(meTrackID);
                appList.add(row.get("APP_ID"));
                valuesList.add(list);
                // Same batching as the prohibited list: a post after every 50th row and a final
                // post of the rest, which can be empty.
                if(valuesList.size() % 50 == 0) {
                	 postBlockExeDataToCreator(valuesList,appList);
                     valuesList = new ArrayList();
                     appList = new ArrayList();
                }
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Blockexe DETAILS:\n" + valuesList.toString());
            postBlockExeDataToCreator(valuesList,appList);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred : ", ex);
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing stream... ", ex);
            }
        }
    }
    
    private static void postBlockExeDataToCreator(List valuesList,ArrayList appList) {
    	String sourceMethod = "postBlockExeDataToCreator";//No I18N
    	 try {
             CreatorDataPost.xml_filed_values = valuesList;
             int code = CreatorDataPost.getInstance().submitCreatorData();
             // Only HTTP 200 records the applications as sent.
             if ((code != 0) && (code == HttpURLConnection.HTTP_OK)) {
                 SyMLogger.debug(logger, sourceClass, sourceMethod, "Status code obtained is 200.. Modifying Mail status to SENT");
                 InvSWUtils.getInstance().updateBlockExeMailDetails(appList);

             } else {
                 SyMLogger.debug(logger, sourceClass, sourceMethod, "Error Code obtained while posting data to creator : "+CreatorDataPost.getReturnCode());
             }

         } catch (Exception e) {
             SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
         } finally {
             CreatorDataPost.getInstance().resetCodes();
         }
    }

    
    public void updateBlockExeMailDetails(ArrayList appList) {
        String sourceMethod = "updateBlockExeMailDetails"; // No I18N
        try {
            if (!appList.isEmpty()) {
                DataObject dobj = new WritableDataObject();
                for (int i=0;i<appList.size();i++) {
                    // Each posted APP_ID gets a BlockExecutableDetails row, which keeps it out of
                    // the next selection.
                    Row row = new Row("BlockExecutableDetails");
                    row.set("APP_ID", appList.get(i));
                    dobj.addRow(row);
                }
                DataAccess.add(dobj);
            } else {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Data Object obtained is empty..");
            }

        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred ", ex);
        }
    }

    public void sendCommercialSWDetails() {
        String sourceMethod = "sendCommercialSWDetails";
        OutputStream outStream = null;
        try {
            DataObject dobj = null;
            SelectQuery query = new SelectQueryImpl(new Table("InvSW"));
            query.addJoin(new Join("InvSW", "InvCommercialSWDetails", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("InvSW", "InvManufacturer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("InvSW", "SoftwareDetails", new String[]{"SOFTWARE_NAME"}, new String[]{"SOFTWARE_NAME"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
            query.addSelectColumn(Column.getColumn("InvSW", "MANUFACTURER_ID"));
            query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
            query.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"));
            query.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"));
            Criteria criteria1 = new Criteria(Column.getColumn("InvSW", "SW_TYPE"), Integer.valueOf(InvStatusConstants.COMMERCIAL_SW), QueryConstants.EQUAL);
            // Commercial software whose MAIL_SENT is 1 and which either matches a SoftwareDetails
            // row of a type other than 1 or matches none at all through the left join on name.
            Criteria criteria2 = new Criteria(Column.getColumn("InvCommercialSWDetails", "MAIL_SENT"), Integer.valueOf(1), QueryConstants.EQUAL);
            Criteria criteria3 = new Criteria(Column.getColumn("SoftwareDetails", "SOFTWARE_TYPE"), Integer.valueOf(1), QueryConstants.NOT_EQUAL);
            criteria3 = criteria3.or(new Criteria(Column.getColumn("SoftwareDetails", "SOFTWARE_NAME"), null, QueryConstants.EQUAL));
            query.setCriteria(criteria1.and(criteria2).and(criteria3));
            // DISTINCT because the join on SOFTWARE_NAME can match several SoftwareDetails rows
            // for one software.
            query.setDistinct(true);
            dobj = DataAccess.get(query);
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = new Date();
            // All rows carry the same submission time, formatted yyyy/MM/dd HH:mm:ss.
            String submittedDate = dateFormat.format(date);

            Iterator iter = dobj.getRows("InvSW");
            ArrayList<String> fieldList = new ArrayList<>();
            fieldList.add("Customer_Name");
            fieldList.add("Software_Name");
            fieldList.add("Software_Version");
            fieldList.add("Manufacturer");
            fieldList.add("Date_field");
            fieldList.add("ME_Tracking_ID");

            CreatorDataPost.xml_field_list = fieldList;
            CreatorDataPost.creator_auth_token = "YOUR_CREATOR_AUTH_TOKEN";
            CreatorDataPost.creator_form_name = "Commercial_Software";

            /**
             * 50 DATA Share per POST
             */
            List<List> valuesList = new ArrayList<>();
            // The customer name field is sent as '--'.
            String customerName = "--";
            String meTrackID = METrackParamManager.getMEDCTrackId();
            ArrayList swList = new ArrayList();
            while (iter.hasNext()) {
                List list = new ArrayList();
                Row row = (Row) iter.next();
                Long manufacturerID = (Long) row.get("MANUFACTURER_ID");
                Row manRow = dobj.getRow("InvManufacturer", new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"), manufacturerID, QueryConstants.EQUAL));
                String manufacturerName = String.valueOf(manRow.get("MANUFACTURER_NAME")).trim();
                String swName = String.valueOf(row.get("SOFTWARE_NAME")).trim();
                String swVersion = String.valueOf(row.get("SOFTWARE_VERSION")).trim();
                list.add(customerName);
                list.add(swName);
                list.add(swVersion);
                list.add(manufacturerName);
                list.add(submittedDate);
                list.add(meTrackID);
                swList.add(row.get("SOFTWARE_ID"));
                valuesList.add(list);
                // Same batching: a post after every 50th row, then the rest after the loop.
                if(valuesList.size() % 50 == 0) {
                	 postDataToCreator(valuesList,swList);
                     valuesList = new ArrayList();
                     swList = new ArrayList();	
                }
            }
            /*
             * Send the Rest of the Data 
             */
            postDataToCreator(valuesList,swList);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred : ", ex);
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing stream... ", ex);
            }
        }
    }
    /*
     * Post Data to Creator
     * Params
     * valuesList =  SW Data To be Posted
     */
    private static void postDataToCreator(List valuesList,ArrayList swList) {
    	String sourceMethod = "postDataToCreator"; //No I18N
    	 try {
             CreatorDataPost.xml_filed_values = valuesList;
             int code = CreatorDataPost.getInstance().submitCreatorData();
             if ((code != 0) && (code == HttpURLConnection.HTTP_OK)) {
                 SyMLogger.debug(logger, sourceClass, sourceMethod, "Status code obtained is 200.. Modifying Mail status to SENT");
                 // A 200 sets MAIL_SENT to 0 for the posted ids, which takes them out of the
                 // MAIL_SENT 1 selection; changeSWType's manual path puts rows back at 1.
                 InvSWUtils.getInstance().updateCommercialSWMailDetails(swList, 0);

             } else {
                 SyMLogger.debug(logger, sourceClass, sourceMethod, "Error Code obtained while posting data to creator : "+CreatorDataPost.getReturnCode());
             }

         } catch (Exception e) {
             SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
         } finally {
             CreatorDataPost.getInstance().resetCodes();
         }
    }

	/**
     * Goes through the installed software, updates the software type of the eligible entries
     * and, on success, records the time of the update.
     */

    public synchronized void autoAssignCSWDetails() {

        String sourceMethod = "autoAssignCSWDetails";
        try {

            // The update time is recorded only when assignSWType finished without an exception
            // reaching it.
            boolean isUpdated = assignSWType();
            if (isUpdated) {

                updateCSWUpdateParameter();

            }

        } catch (Exception e) {

            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);

        }
    }

    private synchronized boolean assignSWType() {

        String sourceMethod = "assignSWType";

        boolean success = false;
        try {

            {

                /*
                 * Eligible InvSW entries: SW_TYPE != 1, UPDATE_TYPE != 0,
                 * SoftwareDetails.SOFTWARE_TYPE = 1 and SW_FAMILY != 3,
                 * fetched in batches of 10000 ordered by software name.
                 */
                SelectQuery query = new SelectQueryImpl(new Table("InvSW"));

                // Software is matched to SoftwareDetails by name.
                Criteria criteria1 = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), Column.getColumn("SoftwareDetails", "SOFTWARE_NAME"), QueryConstants.EQUAL, false);

                query.addJoin(new Join("InvSW", "SoftwareDetails", criteria1, Join.INNER_JOIN));
                query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));

                Criteria criteria = new Criteria(Column.getColumn("InvSW", "SW_TYPE"), new Integer(InvStatusConstants.COMMERCIAL_SW), QueryConstants.NOT_EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "UPDATE_TYPE"), new Integer(0), QueryConstants.NOT_EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("SoftwareDetails", "SOFTWARE_TYPE"), new Integer(1), QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), new Integer(3), QueryConstants.NOT_EQUAL));

                query.setCriteria(criteria);
                SortColumn sortColumn = new SortColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"), true);
                query.addSortColumn(sortColumn);
                // At most 10000 rows per fetch, always from offset 0.
                query.setRange(new Range(0, 10000));

                SyMLogger.debug(logger, sourceClass, sourceMethod, "query to get InvSW details for auto update : " + RelationalAPI.getInstance().getSelectSQL(query));

                DataObject invSWDO = DataAccess.get(query);

                int size = invSWDO.size("InvSW");

                // A full batch of 10000 is converted and the same query runs again. changeSWType
                // goes through updateSWType, which sets UPDATE_TYPE to 0, so converted rows stop
                // matching and the next fetch returns the following ones: 25000 eligible rows are
                // handled as 10000, 10000 and then 5000 in the final block.
                while (size >= 10000)
                {
                    // The false flag keeps this automatic change from writing
                    // InvCommercialSWDetails rows.
                    changeSWType(constructSWIDsList(invSWDO), 1, false);

                    /**
                     * Run the query again to fetch the next batch of eligible entries.
                     * */
                    invSWDO = DataAccess.get(query);
                    size = invSWDO.size("InvSW");
                }
                if (!invSWDO.isEmpty()) {

                    changeSWType(constructSWIDsList(invSWDO), 1, false);
                }
            }
            // changeSWType catches its own DataAccessException, so a failed batch does not keep
            // success from being set here.
            success = true;
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
        }
        return success;
    }

    /**
     * Iterate over the invSW data object and collect all the software ids and construct a list
     * */
    private ArrayList constructSWIDsList(DataObject invSWDO) throws DataAccessException {
        ArrayList swList = new ArrayList();

        Iterator iterator = invSWDO.getRows("InvSW");

        while (iterator.hasNext()) {

            Row row = (Row) iterator.next();
            swList.add(row.get("SOFTWARE_ID"));
        }
        return swList;
    }

    /**
     * Stores the current time as the last auto update time in the inventory parameters.
     * */
    private void updateCSWUpdateParameter() {

        String sourceMethod = "updateCSWUpdateParameter";
        try {
            // Stored as the millisecond time in string form.
            InvDBUtil.getInstance().updateInvParameter("CSW_LAST_UPDATED", String.valueOf(System.currentTimeMillis()));

        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
        }
    }

    /**
     * check whether autoassign software is enabled or not in configuration table. 
     * */
    public synchronized boolean isAutoAssignEnabled() {

        String sourceMethod = "isAutoAssignEnabled";
        try {
			String isEnabled = InvDBUtil.getInstance().getInvParameter("CSW_AUTO_ASSIGN");
            // An absent parameter is written as true and true is returned, so auto assign starts
            // enabled.
            if (isEnabled == null) {
/**
					 * Enable by default
				 * */
				InvDBUtil.getInstance().updateInvParameter("CSW_AUTO_ASSIGN", String.valueOf(true));				
				return true;
            } else {

                // Boolean.valueOf accepts 'true' in any case; any other stored text reads as
                // false.
                return (Boolean.valueOf(isEnabled));
            }

        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
            // A read failure reports auto assign as disabled.
            return false;

        }
    }

    /**
     * update primary configuration of autoassign software settings.
     * 
     * */
	public void updateAutoAssignSettings(boolean autoAssign, boolean deleteAutoAssigned) {

        String sourceMethod = "updateAutoAssignSettings";
        try {
			// The old value is read before the new one is written, because the run below depends
			// on it.
			String autoAssignSettings = InvDBUtil.getInstance().getInvParameter("CSW_AUTO_ASSIGN");
			InvDBUtil.getInstance().updateInvParameter("CSW_AUTO_ASSIGN", String.valueOf(autoAssign));

            /**
             * If auto assign was disabled before, run the auto assign mechanism
             * over the previously posted data.
             * */
            if (autoAssignSettings != null && autoAssignSettings.equalsIgnoreCase("false")) {

				// The run depends only on the old value being 'false', so it also happens when the
				// new value is false again.
				InvSWUtils.getInstance().autoAssignCSWDetails();
            }

            if (deleteAutoAssigned) {
				// Clears UPDATE_TYPE through resetSWUpdateType(null) and sets the last update time
				// back to 0.
				InvDBUtil.getInstance().resetSWUpdateType(null);
				InvDBUtil.getInstance().updateInvParameter("CSW_LAST_UPDATED", String.valueOf(0L));
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
        }
    }

    public int getCountForTechnician(String tableName, String requiredColumn, Long technicianID, Hashtable primaryColumns) {
        String sourceMethod = "getCountForTechnician";
        int count = 0;
        try {
            /**
             * Select all rows corresponding to the tablename and 
             * the primary columns using the hash table and tech id and 
             * select the required column
             */
            SelectQuery query = new SelectQueryImpl(new Table(tableName));
            // Every key of primaryColumns becomes an equality on the column of that name, ANDed
            // with TECH_ID; table and column names come straight from the caller.
            List primaryKeys = Collections.list(primaryColumns.keys());
            Criteria criteria = new Criteria(Column.getColumn(tableName, "TECH_ID"), technicianID, QueryConstants.EQUAL);
            for (int i = 0; i < primaryKeys.size(); i++) {
                criteria = criteria.and(new Criteria(Column.getColumn(tableName, (String) primaryKeys.get(i)), primaryColumns.get(primaryKeys.get(i)), QueryConstants.EQUAL));
            }
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(null, "*"));
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Query: " + RelationalAPI.getInstance().getSelectSQL(query));
            DataObject dobj = DataAccess.get(query);
            if (!dobj.isEmpty()) {
                Row row = dobj.getFirstRow(tableName);
                // Parsed through its string form, so a null or non-numeric value fails and the
                // catch leaves the count at 0; no row also gives 0.
                count = Integer.valueOf(String.valueOf(row.get(requiredColumn)));
                SyMLogger.debug(logger, sourceClass, sourceMethod, "count: " + count);
            }
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
        }
        return count;
    }

    public Long[] updateSWNotification(String maxCount, String timeLimit, String enableNotification, String allCustomer, String customerName) {
        String sourceMethod = "updateSWNotification";
        Long[] customers = null;
        try {
            // allCustomer is only read in an MSP setup; a null value there ends in the generic
            // catch.
            if (CustomerInfoUtil.getInstance().isMSP() && allCustomer.equals("true")) {
                customers = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
                // Rows are written only when at least one of the customers already has a
                // notification row; if none has, nothing is written for any of them.
                if (customers != null && customers.length > 0) {

                    Criteria customersCriteria = new Criteria(new Column("InvSWNotificationInfo", "CUSTOMER_ID"), customers, QueryConstants.IN);
                    DataObject swNotificationObj = SyMUtil.getPersistence().get("InvSWNotificationInfo", customersCriteria);
                    if (swNotificationObj != null && !swNotificationObj.isEmpty()) {

                        for (Long customerId : customers) {
                            Row swNotificationRow = null;
                            swNotificationRow = getSWNotificationRow(maxCount, timeLimit, enableNotification, customerId);
                            Criteria customerCriteria = new Criteria(new Column("InvSWNotificationInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                            Row swNotifyRow = swNotificationObj.getRow("InvSWNotificationInfo", customerCriteria);
                            if (swNotifyRow != null) {
                                // Replaces all values of the existing row, customer id included,
                                // with the freshly parsed ones.
                                swNotifyRow.setAll(swNotificationRow.getValues());
                                swNotificationObj.updateRow(swNotifyRow);
                            } else {
                                swNotificationObj.addRow(swNotificationRow);
                            }
                        }
                        SyMUtil.getPersistence().update(swNotificationObj);
                    }
                }
            } else {
                // Outside the all-customers case the default customer is used, or in an MSP setup
                // the customer found by name.
                Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
                if (CustomerInfoUtil.getInstance().isMSP() && customerName != null) {
                    customerId = CustomerInfoUtil.getInstance().getCustomerId(customerName);
                }
                customers = new Long[1];
                customers[0] = customerId;
                Criteria customerCriteria = new Criteria(new Column("InvSWNotificationInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                DataObject swNotificationObj = SyMUtil.getPersistence().get("InvSWNotificationInfo", customerCriteria);
                Row swNotificationRow = getSWNotificationRow(maxCount, timeLimit, enableNotification, customerId);
                if (swNotificationObj != null && !swNotificationObj.isEmpty()) {
                    // The first row of the customer is overwritten with the parsed values.
                    Row swNotifyRow = swNotificationObj.getRow("InvSWNotificationInfo");
                    swNotifyRow.setAll(swNotificationRow.getValues());
                    swNotificationObj.updateRow(swNotifyRow);
                } else {
                    // The new row goes into the DataObject returned by get, and the update below
                    // inserts it.
                    swNotificationObj.addRow(swNotificationRow);
                }
                SyMUtil.getPersistence().update(swNotificationObj);
            }
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred : ", e);
        } catch (SyMException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException occurred : ", e);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
        }
        // Returns the customer ids that were targeted, so the caller can write their XML; null
        // when a failure came before they were set.
        return customers;
    }

    //Checks whether the updatable values of group license is already there and if yes then update the changes
    public void checkAndUpdateLicenseDetailsForGroups(Long parentSWID, Long previousParentID) throws Exception {
        String sourceMethod = "checkAndUpdateLicenseDetailsForGroups";
        SyMLogger.debug(logger, "InvSWUtils", sourceMethod, "Going to update the group license details");
        try {
            // A license id of 0 or less means the previous parent has no license, and nothing is
            // changed.
            long licenseID=InvDBUtil.getInstance().getLicenseID(previousParentID);//Gets the License ID 
            if(licenseID>0){
                InvDBUtil.getInstance().updateLicenseToSWRelTable(parentSWID, licenseID); //Relates the license to the new group software
                int installedCount=InvDBUtil.getInstance().getSWInstalledCount(parentSWID);
                int totalPurchasedCount=InvDBUtil.getInstance().getTotalCopiesPurchased(licenseID);
                // Remaining copies are purchased minus installed, with no floor: 10 purchased and
                // 12 installed give -2.
                int remainingLicenseCount=totalPurchasedCount-installedCount;
                long licExpiryDate=InvDBUtil.getInstance().getExpiryDate(licenseID);
                boolean isLicExpired=InvDBUtil.getInstance().isLicenseExpired(licExpiryDate);
                SyMLogger.debug(logger, sourceClass, sourceMethod,"<<License Details>> Software ID:" + parentSWID+" Installed Count:"+installedCount+" Total Purchased Count:"+totalPurchasedCount+" Rem. Copies:"+remainingLicenseCount);
                InvDBUtil.getInstance().updateLicenseUsageTable(previousParentID, parentSWID, installedCount,remainingLicenseCount, isLicExpired);//Updates the license usage table
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Updated the license details for the group");
                // Summary rows are seeded only when the new parent has no technician summary yet.
                if(!InvDBUtil.getInstance().isTechSWSummaryPresent(parentSWID)){
                    updateLicensedSoftwareIDs(parentSWID);                    
                }
                InvDBUtil.getInstance().updateSWType(parentSWID,true);//Updates the software type
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
            throw e;
        }
    }
    
    public static void populateSWNotificationXML(Long[] customerIDs){
        String sourceMethod = "populateSWNotificationXML";
        SyMLogger.debug(logger, sourceClass, sourceMethod, "inside populate xml for software notification...");
        OutputStream outStream = null;
        try {
            // One try covers the whole loop, so a failure for one customer skips the customers
            // after it.
            for (Long customerID : customerIDs) {
                String fileName="",directory;
                SelectQuery query = new SelectQueryImpl(new Table("InvSWNotificationInfo"));
                Criteria criteria = new Criteria(Column.getColumn("InvSWNotificationInfo", "CUSTOMER_ID"),customerID, QueryConstants.EQUAL);
                query.setCriteria(criteria);
                query.addSelectColumn(new Column("InvSWNotificationInfo", "CUSTOMER_ID"));
                query.addSelectColumn(new Column("InvSWNotificationInfo", "MAXIMUM_COUNT"));
                query.addSelectColumn(new Column("InvSWNotificationInfo", "TIME_LIMIT"));
                query.addSelectColumn(new Column("InvSWNotificationInfo", "IS_NOTIFICATION_ENABLE"));
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Query to get software notification for customer : "+RelationalAPI.getInstance().getSelectSQL(query));
                DataObject dobj = SyMUtil.getPersistence().get(query);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "software notification dobj : "+dobj);
                // Customers without a notification row get no file.
                if (!dobj.isEmpty()) {
                    String folderName = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + customerID +File.separator+ "inventory"+File.separator+ "settings";
                    directory = "client-data"+File.separator+customerID+File.separator+"inventory"+File.separator+"settings";
                    if(!ApiFactory.getFileAccessAPI().isFileExists(folderName)){
                        ApiFactory.getFileAccessAPI().createDirectory(folderName);
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "created : "+folderName);
                    }
                    fileName = folderName +File.separator+ "sw-notification-info.xml";
                    // The old file is deleted and the DataObject is written as XML under the
                    // 'settings' root, then the stream is closed.
                    if (!fileName.equalsIgnoreCase("")) {
                        ApiFactory.getFileAccessAPI().deleteFile(fileName);
                        outStream = ApiFactory.getFileAccessAPI().writeFile(fileName);
                        Do2XmlConverter.transform(dobj, outStream, "settings", true);
                        // each customer's file is closed before the next one is opened
                        outStream.close();
                        outStream = null;
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "writing to : "+fileName);                                               	
                    }
                    // After writing, the file is registered as SoftwareNotificationData for the
                    // customer, and domain and master metadata are regenerated.
                    DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("SoftwareNotificationData", directory, "sw-notification-info.xml", DCMetaDataUtil.DS_GLOBAL_DATA, customerID);
                    InvDBUtil.getInstance().generateMetaDataForAllDomains("SoftwareNotificationData", customerID, true);
                    DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetchingsoftware notification to create XML... ", ex);
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing stream... ", ex);
            }
        }
    }
    
    public static void updateLicensedSoftwareIDs(long softwareId){
        String sourceMethod = "updateLicensedSoftwareIDs";
        try{
            // Logins holding both All_Managed_Computer and Inventory_Read count as admins;
            // invUsers keeps the Inventory_Read logins without All_Managed_Computer, who get their
            // own technician rows.
            ArrayList adminList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
            List<Long> invUsers = DCCoreUserHandler.getLoginIDsForAAARoleName("Inventory_Read");
            List common = new ArrayList(adminList);
            common.retainAll(invUsers);
            adminList = (ArrayList) common;
            invUsers.removeAll(adminList);
            DataObject dataObject1= new WritableDataObject();
            DataObject dataObject=DataAccess.get("InvSWSummary", new Criteria(Column.getColumn("InvSWSummary","SOFTWARE_ID"),softwareId, QueryConstants.EQUAL));
            // A zero-count summary row is added only when the software has none.
            if(dataObject.isEmpty()){
                Row sumRow=new Row("InvSWSummary");
                sumRow.set("SOFTWARE_ID", softwareId);
                sumRow.set("SW_COUNT", 0);
                dataObject1.addRow(sumRow);
            }
            dataObject=DataAccess.get("InvTechSWSummary", new Criteria(Column.getColumn("InvTechSWSummary","SOFTWARE_ID"),softwareId, QueryConstants.EQUAL));
            // Technician rows are seeded only when the software has no technician rows at all; all
            // new rows go in one add.
            if(dataObject.isEmpty()){
                for(Long techid:invUsers){
                    Row techSWRow=new Row("InvTechSWSummary");
                    techSWRow.set("TECH_ID", techid);
                    techSWRow.set("SOFTWARE_ID", softwareId);
                    techSWRow.set("SW_COUNT", 0);
                    dataObject1.addRow(techSWRow);
                }
            }
            DataAccess.add(dataObject1);
        }catch(Exception ex){
            SyMLogger.error(logger, sourceClass, sourceMethod,"Error while populating licensed software ids", ex);
        }

    }

    private Row getSWNotificationRow(String maxCount, String timeLimit, String enableNotification, Long customerId) {
        Row swNotificationRow = new Row("InvSWNotificationInfo");
        swNotificationRow.set("CUSTOMER_ID", customerId);
        // Inputs are parsed here; a non-numeric string throws NumberFormatException to the caller.
        swNotificationRow.set("MAXIMUM_COUNT",Integer.parseInt(maxCount));
        swNotificationRow.set("TIME_LIMIT",Long.parseLong(timeLimit));
        swNotificationRow.set("IS_NOTIFICATION_ENABLE",Integer.parseInt(enableNotification));
        return swNotificationRow;
    } 
    /** Populate the uninstall details to the <code> InvSWInstalled </code> table using agent info.
     * @param dobj the uninstall params data object
     * */
    public void populateUninstallSummary(DataObject dobj,Long customerID){
        String sourceMethod="populateUninstallSummary";
        try {
            logger.fine("Uninstallation status update.");
            // Each value is found by PARAM_NAME in the AgentParams rows; a missing COMPUTER_NAME
            // or SOFTWARE_ID fails at the log line below and the catch logs it.
            Row computerName = dobj.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "COMPUTER_NAME", QueryConstants.EQUAL));
            Row domainName = dobj.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "DOMAIN_NETBIOS_NAME", QueryConstants.EQUAL));
            Row customerId = dobj.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "CUSTOMER_ID", QueryConstants.EQUAL));
            Row remarks = dobj.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "REMARKS", QueryConstants.EQUAL));
            Row softwareID = dobj.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "SOFTWARE_ID", QueryConstants.EQUAL));
            Row userSid = dobj.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "USER_SID", QueryConstants.EQUAL));
            logger.fine("Uninstall failed for the software :  " +softwareID.get("PARAM_VALUE").toString() + " and for clients : " + computerName.get("PARAM_VALUE").toString());
            
            String userSidString = "";
            // USER_SID is optional; without it the empty string is used.
            if(userSid != null){
                userSidString = userSid.get("PARAM_VALUE").toString().trim();
            }
            dobj.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "IS_UNINSTALLED", QueryConstants.EQUAL));
            // The computer is resolved from name, domain and the agent's customer id, while the
            // InvSW filter below uses the customerID parameter.
            Long resourceID = InvDataPopulator.getClientComputerResID(computerName.get("PARAM_VALUE").toString(), domainName.get("PARAM_VALUE").toString(),Long.parseLong(customerId.get("PARAM_VALUE").toString()));
            if(resourceID != null){
                String remarksMsg = remarks.get("PARAM_VALUE").toString();
                // The i18n markers are stripped so the bare key can be passed to I18N.getMsg.
                remarksMsg = remarksMsg.replace("[i18n]", "");
                remarksMsg = remarksMsg.replace("[/i18n]", "");
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
                selectQuery.addJoin(new Join("InvComputer", "InvSWInstalled", new String[]{"COMPUTER_ID"},new String[]{"COMPUTER_ID"},Join.INNER_JOIN));
                selectQuery.addJoin(new Join("InvSWInstalled", "InvSW", new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},Join.INNER_JOIN));
                Criteria criteria = new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"),resourceID,QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"),softwareID.get("PARAM_VALUE").toString(),QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL));
                // A SID other than '-', '--' or empty narrows the match to that user's
                // installation through the user relation tables.
                if(userSidString!=null && !userSidString.equalsIgnoreCase("-") && !userSidString.equalsIgnoreCase("--") && !userSidString.equalsIgnoreCase("")){
                    selectQuery.addJoin(new Join("InvSWInstalled", "InvSWInstalledToUserRel", new String[]{"COMPONENT_ID"}, new String[]{"SW_INSTALLED_ID"},Join.INNER_JOIN));
                    selectQuery.addJoin(new Join("InvSWInstalledToUserRel", "InvSystemUsers", new String[]{"USER_COMPONENT_ID"}, new String[]{"COMPONENT_ID"},Join.INNER_JOIN));
                    criteria = criteria.and(new Criteria(Column.getColumn("InvSystemUsers", "SID"),userSidString,QueryConstants.EQUAL));
                }
                selectQuery.setCriteria(criteria);
                selectQuery.addSelectColumn(new Column(null, "*"));
                DataObject dataObject = DataAccess.get(selectQuery);  
                // Only the first matching installation row is marked with the uninstall-failed
                // status and the translated remarks.
                Row swInstalledRow = dataObject.getRow("InvSWInstalled");

                if(swInstalledRow != null){
                    swInstalledRow.set("UNINSTALL_STATUS", I18N.getMsg("dc.db.som.status.uninstallation_failed"));
                    swInstalledRow.set("UNINSTALL_REMARKS", I18N.getMsg(remarksMsg));
                    dataObject.updateRow(swInstalledRow);
                    DataAccess.update(dataObject);
                }
            }
            // Logged to InvUninstallLogger even when the computer was not found.
            Logger.getLogger("InvUninstallLogger").info("Uninstall failed for the software :  "
                    + InvDBUtil.getInstance().getSoftwareName(Long.parseLong(softwareID.get("PARAM_VALUE").toString())) + " and for clients : " + computerName.get("PARAM_VALUE").toString());
            } catch (Exception ex) {
                SyMLogger.error(logger,sourceClass,sourceMethod,"Exception :",ex);
        }        
    }

    public List getAvailableSW(String osType,String filterChar,int rangeIndex, long[] excludeSW){
        logger.log(Level.INFO, "Going to fetch available software for grouping...");
        List availableSWList = new ArrayList();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
            // InvGroupedSW.SOFTWARE_ID is null when the software's managed id is not a group
            // parent, through the left join added below, so only ungrouped software is offered.
            Criteria criteria = new Criteria(Column.getColumn("InvGroupedSW", "SOFTWARE_ID"),null,QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), 3 ,QueryConstants.NOT_EQUAL));
            Criteria osCrit = null;
            if(osType != null){
                selectQuery.addJoin( new Join("InvSW", "InvSWToOSRel",new String[] {"SOFTWARE_ID" }, new String[] {"SOFTWARE_ID" }, Join.INNER_JOIN));
                // osType is compared with OS_PLATFORM as given, not mapped from a name.
                osCrit = new Criteria(Column.getColumn("InvSWToOSRel", "OS_PLATFORM"),osType,QueryConstants.EQUAL);
                criteria = criteria!=null ?  criteria.and(osCrit): osCrit;
            }
            // Empty matches all names with paging by 30, one or two characters match the start,
            // three or more match anywhere; a short filter that found nothing is retried with
            // CONTAINS.
            if("".equals(filterChar)){
                Criteria startsWithCrit = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"),filterChar, QueryConstants.STARTS_WITH, false);
                criteria = criteria!=null ? criteria.and(startsWithCrit) : startsWithCrit;
                if(rangeIndex != -1){
                    selectQuery.setRange(new Range(rangeIndex, 30));
                    selectQuery.setDistinct(true);
                }
            }else if(filterChar != null && filterChar.length() < 3){
                Criteria startsWithCrit = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"),filterChar, QueryConstants.STARTS_WITH, false);
                criteria = criteria!=null ? criteria.and(startsWithCrit) : startsWithCrit;
            } else {
                Criteria containsCrit = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"),filterChar, QueryConstants.CONTAINS, false);
                criteria =  criteria!=null ? criteria.and(containsCrit) : containsCrit;
            }
            // A first element of 0 means nothing to exclude.
            if(excludeSW[0] != 0) {
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW","SOFTWARE_ID"),excludeSW, QueryConstants.NOT_IN));
            }
            selectQuery.addJoin(new Join("InvSW", "InvManagedSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"},Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvManagedSW", "InvGroupedSW", new String[]{"MANAGED_SW_ID"}, new String[]{"SOFTWARE_ID"},Join.LEFT_JOIN));
            // A left join to license usage, read below to tag each row.
            selectQuery.addJoin(new Join("InvSW", "InvSWLicenseUsage", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"},Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"));
            SortColumn sortColumn = new SortColumn(Column.getColumn("InvSW","SOFTWARE_NAME"),true);
            selectQuery.addSortColumn(sortColumn);
            selectQuery.setCriteria(criteria);
            logger.log(Level.FINE,"query to get available software list : " +RelationalAPI.getInstance().getSelectSQL(selectQuery));
            logger.log(Level.INFO,"Delete this log - Query is going to be executed...");
            DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
            logger.log(Level.INFO,"Delete this log - DO Obtained after executing query...");
            if(dobj.isEmpty() && filterChar.length() < 3) {
                criteria = new Criteria(Column.getColumn("InvGroupedSW", "SOFTWARE_ID"),null,QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), 3 ,QueryConstants.NOT_EQUAL));
                criteria = osCrit != null ? criteria.and(osCrit) : criteria;
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"),filterChar, QueryConstants.CONTAINS, false));
                if(excludeSW[0] != 0)
                    criteria = criteria.and(new Criteria(Column.getColumn("InvSW","SOFTWARE_ID"),excludeSW, QueryConstants.NOT_IN));
                selectQuery.setCriteria(criteria);
                dobj = SyMUtil.getPersistence().get(selectQuery);
            }
            if(!dobj.isEmpty() && dobj.containsTable("InvSW")) {
                Iterator rowIterator = dobj.getRows("InvSW");
                while(rowIterator.hasNext()) {
                    Row row = (Row)rowIterator.next();	
                    Hashtable swDetailHash = new Hashtable();
                    String attr = "";
                    swDetailHash.put("SOFTWARE_ID",row.get("SOFTWARE_ID"));
                    swDetailHash.put("SOFTWARE_NAME",row.get("SOFTWARE_NAME")+" ("+row.get("SOFTWARE_VERSION")+")");
                    int  usage = (Integer)row.get("IS_USAGE_PROHIBITED");
                    Criteria licCrit = new Criteria(Column.getColumn("InvSWLicenseUsage", "SOFTWARE_ID"),row.get("SOFTWARE_ID"),QueryConstants.EQUAL);
                    // Tags: 'license' for software with a usage row, 'both' when it is also
                    // prohibited with 2, 'prohibited' for 2 alone, empty otherwise.
                    if(dobj.getRow("InvSWLicenseUsage",licCrit) != null) {
                        attr="license";
                        if(usage == 2) {
                            attr = "both";
                        }
                    } else if(usage == 2) {
                        attr="prohibited";
                    }
                    swDetailHash.put("ATTRIBUTES",attr);
                    availableSWList.add(swDetailHash);
                }
            }
            logger.log(Level.INFO,"Delete this log - returning software list...");

        } catch (DataAccessException ex) {
            logger.log(Level.WARNING,"Inventory Management : Exception while getting available softwares for manage sw groups",ex);
        } catch (Exception ex) {
            logger.log(Level.WARNING,"Inventory Management : Exception while getting available softwares for manage sw groups",ex);
        }
        return availableSWList;
    }

	public List getGroupedSW(Long parentSWID)
	{
		List availableSWList= new ArrayList();
		try
		{
			// A null parent gives an empty list.
			if(parentSWID != null)
			{
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
				selectQuery.addJoin(new Join("InvSW","InvManagedSW",new String [] {"SOFTWARE_ID"},new String []{"SOFTWARE_ID"},Join.INNER_JOIN));

				Criteria parentIDCrit = new Criteria(Column.getColumn("InvManagedSW","MANAGED_SW_ID"),parentSWID , QueryConstants.EQUAL);

                selectQuery.setCriteria(parentIDCrit);
                selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_ID"));
                selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_NAME"));
                selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_VERSION"));

				SortColumn sortColumn = new SortColumn(Column.getColumn("InvSW","SOFTWARE_NAME"),true);
				selectQuery.addSortColumn(sortColumn);

				DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
				if(!dobj.isEmpty() && dobj.containsTable("InvSW"))
				{
					Iterator rowIterator = dobj.getRows("InvSW");
					while(rowIterator.hasNext())
					{
						Row row = (Row) rowIterator.next();
						Hashtable swDetailHash = new Hashtable();
						Long swID = (Long) row.get("SOFTWARE_ID");

						swDetailHash.put("SOFTWARE_ID",swID);
						swDetailHash.put("SOFTWARE_NAME",row.get("SOFTWARE_NAME")+" ("+row.get("SOFTWARE_VERSION")+")");

						// The parent is moved to the front; the members follow in name order.
						if(swID.equals(parentSWID))
						{
							logger.log(Level.FINE, "Inventory Management : Parent SW Details : " + swDetailHash);
							availableSWList.add(0, swDetailHash);
							continue;
						}
						logger.log(Level.FINE, "Inventory Management : Member SW Details : " + swDetailHash);
						availableSWList.add(swDetailHash);
					}
				}
			}
		}
		catch (DataAccessException ex)
		{
			logger.log(Level.WARNING, "Inventory Management : Exception while getting available softwares for manage sw groups", ex);
		}
		return availableSWList;
	}
		
	//List of the member Software of the Software Group
	public List getChildSoftwareList(Long parentSWID)
	{
		List childSWList= new ArrayList();
		try
		{
			if(parentSWID != null)
			{
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
				selectQuery.addJoin(new Join("InvSW","InvManagedSW",new String [] {"SOFTWARE_ID"},new String []{"SOFTWARE_ID"},Join.INNER_JOIN));

				Criteria parentIDCrit = new Criteria(Column.getColumn("InvManagedSW","MANAGED_SW_ID"),parentSWID , QueryConstants.EQUAL);
				// Excludes the parent's own row, so only the members are returned.
				Criteria parentExclusionCrit = new Criteria(Column.getColumn("InvManagedSW","SOFTWARE_ID"),parentSWID , QueryConstants.NOT_EQUAL);

				selectQuery.setCriteria(parentIDCrit.and(parentExclusionCrit));
				selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_ID"));

				DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
				if(!dobj.isEmpty() && dobj.containsTable("InvSW"))
				{
					Iterator rowIterator = dobj.getRows("InvSW");
					while(rowIterator.hasNext())
					{
						Row row = (Row) rowIterator.next();
						Long swID = (Long) row.get("SOFTWARE_ID");
						childSWList.add(swID);
					}
				}
			}
		}
		catch (DataAccessException ex)
		{
			logger.log(Level.WARNING, "Inventory Management : Exception while getting available softwares for manage sw groups", ex);
		}
		return childSWList;
	}
	//To get the ungrouped software matching the group's name and version regular expression
	public List getMatchedSW(Long parentSWID , String versionRegex)
	{
		logger.log(Level.INFO, "Going to fetch available software for grouping...");
		List availableSWList= new ArrayList();
		try
		{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
			// Candidates are software in no group, other than the parent, with the parent's
			// SOFTWARE_NAME.
			Criteria criteria = new Criteria(Column.getColumn("InvGroupedSW","SOFTWARE_ID"),null,QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("InvSW","SOFTWARE_ID"),parentSWID,QueryConstants.NOT_EQUAL));
			if(parentSWID != null)
			{
				String softwareName = getSoftwareName(parentSWID);
				Criteria parentSWCriteria = new Criteria(Column.getColumn("InvSW","SOFTWARE_NAME"),softwareName,QueryConstants.EQUAL,false);
				criteria = criteria.and(parentSWCriteria);
			}
			if(versionRegex != null)
			{
				// The stored regex is used as a plain substring of the version: '2.' matches '2.1'
				// and also '12.0'.
				Criteria versionRegexCriteria = new Criteria(Column.getColumn("InvSW","SOFTWARE_VERSION"),versionRegex,QueryConstants.CONTAINS,false);
			    criteria = criteria.and(versionRegexCriteria);
			}
			selectQuery.addJoin(new Join("InvSW","InvManagedSW",new String [] {"SOFTWARE_ID"},new String []{"SOFTWARE_ID"},Join.INNER_JOIN));
			selectQuery.addJoin(new Join("InvManagedSW","InvGroupedSW",new String [] {"MANAGED_SW_ID"},new String []{"SOFTWARE_ID"},Join.LEFT_JOIN));
			selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_ID"));
			selectQuery.setCriteria(criteria);
			logger.log(Level.FINE,"query to group SW automatically"+ RelationalAPI.getInstance().getSelectSQL(selectQuery));
			DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
			if(!dobj.isEmpty() && dobj.containsTable("InvSW"))
			{
				Iterator rowIterator = dobj.getRows("InvSW");
				while(rowIterator.hasNext())
				{
					Row row = (Row) rowIterator.next();
					availableSWList.add((Long) row.get("SOFTWARE_ID"));
				}
			}
		}
		catch (DataAccessException ex)
		{
			logger.log(Level.WARNING, "Inventory Management : Exception while getting available softwares for manage sw groups", ex);
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Inventory Management : Exception while getting available softwares for manage sw groups", ex);
		}
		return availableSWList;
	}
	
	public void regroupSW() throws Exception{
		// The session customer is used for every regrouped group.
		Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
		SelectQuery query = new SelectQueryImpl(new Table("InvSWVersionGrouping"));
		query.addSelectColumn(Column.getColumn("InvSWVersionGrouping", "SOFTWARE_ID"));
		query.addSelectColumn(Column.getColumn("InvSWVersionGrouping", "IS_AUTO_GROUPING_ENABLED"));
		query.addSelectColumn(Column.getColumn("InvSWVersionGrouping", "VERSION_REGEX"));
		query.setCriteria(new Criteria(Column.getColumn("InvSWVersionGrouping", "IS_AUTO_GROUPING_ENABLED"), 
				true, QueryConstants.EQUAL));
		DataObject dObj = DataAccess.get(query);
		if(dObj == null || dObj.isEmpty()){
			return;
		}
		Iterator<Row> rowIterator = dObj.getRows("InvSWVersionGrouping");
		while(rowIterator.hasNext()) {
			Row invSWVersionGroupingRow = rowIterator.next();
			Boolean isAutoGroupingEnabled = (Boolean) invSWVersionGroupingRow.get("IS_AUTO_GROUPING_ENABLED");
			// Each enabled group is regrouped only when ungrouped software matches its name and
			// version text.
			if(isAutoGroupingEnabled){
				Long softwareID = (Long) invSWVersionGroupingRow.get("SOFTWARE_ID");
				String versionRegex = (String) invSWVersionGroupingRow.get("VERSION_REGEX");
				List matchedChildSWList = getMatchedSW(softwareID,versionRegex);
				if(matchedChildSWList.size()>0){
					// Read before deleteSWGroup, which resets DISPLAY_NAME to SOFTWARE_NAME, so
					// the group keeps its name.
					String groupName = getSoftwareDisplayName(softwareID);
					List childSWList = getChildSoftwareList(softwareID);
					if(matchedChildSWList.size()>0)
						matchedChildSWList.removeAll(childSWList);
					// The new member list is the current members plus the matches not already
					// among them.
					childSWList.addAll(matchedChildSWList);
					// The group is torn down and rebuilt under the same id, passed as both parent
					// and previous parent; the version grouping row survives the teardown, so its
					// flag and regex stay.
					getInstance().deleteSWGroup(softwareID);
					groupSW(childSWList, softwareID, softwareID, groupName, customerID, isAutoGroupingEnabled, versionRegex);
				}
			
			}
			
		}
	}
	
	public HashMap getGroupingVersionDetails(long softwareID) throws DataAccessException{
		// An empty map when the software has no version grouping row.
		HashMap swGroupingHash = new HashMap();
		SelectQuery query = new SelectQueryImpl(new Table("InvSWVersionGrouping"));
		query.addSelectColumn(Column.getColumn("InvSWVersionGrouping", "SOFTWARE_ID"));
		query.addSelectColumn(Column.getColumn("InvSWVersionGrouping", "IS_AUTO_GROUPING_ENABLED"));
		query.addSelectColumn(Column.getColumn("InvSWVersionGrouping", "VERSION_REGEX"));
		query.setCriteria(new Criteria(Column.getColumn("InvSWVersionGrouping", "SOFTWARE_ID"), 
				softwareID, QueryConstants.EQUAL));
		DataObject dObj = DataAccess.get(query);
		if(dObj != null && !dObj.isEmpty()) {
			Row groupedSWRow = dObj.getFirstRow("InvSWVersionGrouping");
			Boolean isAutoGroupingEnabled = (Boolean) groupedSWRow.get("IS_AUTO_GROUPING_ENABLED");
			String versionRegex = (String) groupedSWRow.get("VERSION_REGEX");
			
			swGroupingHash.put("isAutoGroupingEnabled", isAutoGroupingEnabled);
			swGroupingHash.put("versionRegex", versionRegex);
		}		
		return swGroupingHash;
	}
		
	/**
	 * Recounts InvSWSummary for the ids from relation rows of managed computers: no row with a
	 * count adds one, a row with a count is updated, a row with zero is deleted, and no row with
	 * zero is left alone. For ids 5, 7 and 9 with only 5 counted at 3, where 7 has a row, 5 gets a
	 * new row of 3 and 7's row is deleted.
	 */
	public void updateInvSWSummary(List<Long> softwareList) throws DataAccessException, QueryConstructionException, SQLException {
		CustomerInfoUtil.getInstance().isMSP();
		HashMap<Long, Integer> networkInstallationHash = getNetworkInstalltionCount(softwareList);
		ArrayList deleteSWList = new ArrayList();
		Criteria summaryCriteria = new Criteria(Column.getColumn("InvSWSummary", "SOFTWARE_ID"), softwareList.toArray(), 
				QueryConstants.IN);
		DataObject swDomainDO =	DataAccess.get("InvSWSummary",summaryCriteria);
		
		for (long sw_id : softwareList) {
			// Ids without relation rows, such as members whose managed id is a parent, count as 0.
			int nwInstallationCount =  networkInstallationHash.get(sw_id)!=null? networkInstallationHash.get(sw_id) : 0;
			Criteria crit = new Criteria(Column.getColumn("InvSWSummary", "SOFTWARE_ID"), sw_id, QueryConstants.EQUAL);
			Row swDomainRow = swDomainDO.getRow("InvSWSummary", crit);			
			
			if (swDomainRow == null && nwInstallationCount > 0) {
				swDomainRow = new Row("InvSWSummary");
				swDomainRow.set("SOFTWARE_ID", sw_id);
				swDomainRow.set("SW_COUNT", nwInstallationCount);
				swDomainDO.addRow(swDomainRow);
			} else if(swDomainRow != null){	
				if (nwInstallationCount > 0) {
					swDomainRow.set("SW_COUNT", nwInstallationCount);
					swDomainDO.updateRow(swDomainRow);
				}		
				if (nwInstallationCount == 0) {
					deleteSWList.add(sw_id);
				}
			}						
		}
		
		// Adds and updates are written first, then the zero-count rows are removed in one delete.
		DataAccess.update(swDomainDO);
		if(deleteSWList.size() > 0){
			Criteria swSummaryDeleteCriteria =  new Criteria(Column.getColumn("InvSWSummary", "SOFTWARE_ID"), 
					deleteSWList.toArray(), QueryConstants.IN);
			DataAccess.delete("InvSWSummary",swSummaryDeleteCriteria);
		}	
	}
	
	

	/**
	 * Update InvSWDomainSummary table for the given software list
	 * @param softwareList
	 * @param domainID
	 * @param strDomain
	 * @throws DataAccessException
	 * @throws QueryConstructionException
	 * @throws SQLException 
	 */
	public void updateInvSWDomainSummary(List<Long> softwareList, Long domainID, String strDomain) throws DataAccessException, QueryConstructionException, SQLException {
		CustomerInfoUtil.getInstance().isMSP();
		HashMap<Long, Integer> domainInstallationHash = getDomainInstallationCount(softwareList, strDomain);
		ArrayList deleteSWList = new ArrayList();
		Criteria summaryCriteria = new Criteria(Column.getColumn("InvSWDomainSummary", "SOFTWARE_ID"), softwareList.toArray(), 
				QueryConstants.IN);
		summaryCriteria = summaryCriteria.and(new Criteria(Column.getColumn("InvSWDomainSummary", "DOMAIN_ID"), domainID, 
				QueryConstants.EQUAL));
		DataObject swDomainDO =	DataAccess.get("InvSWDomainSummary",summaryCriteria);
		
		for (long sw_id : softwareList) {
			int domainInstallationCount =  domainInstallationHash.get(sw_id)!=null? domainInstallationHash.get(sw_id) : 0;
			Criteria crit = new Criteria(Column.getColumn("InvSWDomainSummary", "SOFTWARE_ID"), sw_id, QueryConstants.EQUAL);
			Row swDomainRow = swDomainDO.getRow("InvSWDomainSummary", crit);
			
			
			if (swDomainRow == null && domainInstallationCount > 0) {
				swDomainRow = new Row("InvSWDomainSummary");
				swDomainRow.set("SOFTWARE_ID", sw_id);
				swDomainRow.set("DOMAIN_ID", domainID);
				swDomainRow.set("SW_COUNT", domainInstallationCount);
				swDomainDO.addRow(swDomainRow);
			} else if(swDomainRow != null){			
				if (domainInstallationCount > 0) {
					swDomainRow.set("SW_COUNT", domainInstallationCount);
					swDomainDO.updateRow(swDomainRow);
				}				
				if (domainInstallationCount == 0) {
					deleteSWList.add(sw_id);
				}
			}			
		}
		
		DataAccess.update(swDomainDO);
		if(deleteSWList.size() > 0){
			// The delete is limited to this domain's rows.
			Criteria swSummaryDeleteCriteria =  new Criteria(Column.getColumn("InvSWDomainSummary", "SOFTWARE_ID"), 
					deleteSWList.toArray(), QueryConstants.IN).and(Column.getColumn("InvSWDomainSummary", 
							"DOMAIN_ID"), domainID, QueryConstants.EQUAL);
			DataAccess.delete("InvSWDomainSummary",swSummaryDeleteCriteria);
		}	
	}	
	
	
	/**
	 * Update InvSWBranchSummary table for the given software list and branch office
	 * @param softwareList
	 * @param branchOfficeID
	 * @throws DataAccessException
	 * @throws QueryConstructionException
	 * @throws SQLException 
	 */
	public void updateInvSWBranchSummary(List<Long> softwareList, Long branchOfficeID) throws DataAccessException, QueryConstructionException, SQLException {
		// Same recount for one branch office, counting computers linked to it through
		// BranchMemberResourceRel.
		CustomerInfoUtil.getInstance().isMSP();
		HashMap<Long, Integer> branchInstallationHash = getBranchInstallationCount(softwareList, branchOfficeID);
		ArrayList deleteSWList = new ArrayList();
		Criteria summaryCriteria = new Criteria(Column.getColumn("InvSWBranchSummary", "SOFTWARE_ID"), softwareList.toArray(), 
				QueryConstants.IN);
		summaryCriteria = summaryCriteria.and(new Criteria(Column.getColumn("InvSWBranchSummary", "BRANCH_OFFICE_ID"), 
				branchOfficeID, QueryConstants.EQUAL));
		DataObject swDomainDO =	DataAccess.get("InvSWBranchSummary",summaryCriteria);
		
		for (long sw_id : softwareList) {
			int branchInstallationCount =  branchInstallationHash.get(sw_id)!=null? branchInstallationHash.get(sw_id) : 0;
			Criteria crit = new Criteria(Column.getColumn("InvSWBranchSummary", "SOFTWARE_ID"), sw_id, QueryConstants.EQUAL);
			Row swDomainRow = swDomainDO.getRow("InvSWBranchSummary", crit);
			
			if (swDomainRow == null && branchInstallationCount > 0) {
				swDomainRow = new Row("InvSWBranchSummary");
				swDomainRow.set("SOFTWARE_ID", sw_id);
				swDomainRow.set("BRANCH_OFFICE_ID", branchOfficeID);
				swDomainRow.set("SW_COUNT", branchInstallationCount);
				swDomainDO.addRow(swDomainRow);
			} else if(swDomainRow != null){		
				if(branchInstallationCount > 0) {
					swDomainRow.set("SW_COUNT", branchInstallationCount);
					swDomainDO.updateRow(swDomainRow);
				}
				if(branchInstallationCount == 0) {
					deleteSWList.add(sw_id);
				}
			}			
		}
		
		DataAccess.update(swDomainDO);
		if(deleteSWList.size() > 0){
			Criteria swSummaryDeleteCriteria =  new Criteria(Column.getColumn("InvSWBranchSummary", "SOFTWARE_ID"), 
					deleteSWList.toArray(), QueryConstants.IN).and(Column.getColumn("InvSWBranchSummary", 
							"BRANCH_OFFICE_ID"), branchOfficeID, QueryConstants.EQUAL);
			DataAccess.delete("InvSWBranchSummary",swSummaryDeleteCriteria);
		}	
	}

	
	/**
	 * Return the installation count of softwares for the given software list
	 * @param softwareIDList
	 * @return HashMap<SOFTWARE_ID, INSTALLATION_COUNT>
	 */
	public HashMap<Long, Integer> getNetworkInstalltionCount(List softwareIDList) {
		String sourceMethod = "getNetworkInstalltionCount";					
		HashMap<Long, Integer> networkInstallationHash = new HashMap<Long, Integer>();
		try {
			SelectQuery query = new SelectQueryImpl(new Table("InvComputerToManagedSWRel"));
			// Sums INSTALLATION_COUNT per managed id over computers with MANAGED_STATUS 61; each
			// relation row already counts one computer's installations, so the sum is the network
			// total.
			Column installationCountCol = Column.getColumn("InvComputerToManagedSWRel", "INSTALLATION_COUNT").summation();
			Column groupByCol1 = Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID");
			List groupByColList = new ArrayList();
			groupByColList.add(groupByCol1);
			GroupByClause groupByClause = new GroupByClause(groupByColList);

			query.addJoin(new Join("InvComputerToManagedSWRel", "ManagedComputer", new String[] {
					"COMPUTER_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			query.setGroupByClause(groupByClause);										

			query.addSelectColumn(groupByCol1);
			query.addSelectColumn(installationCountCol);

			query.setCriteria(new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"),softwareIDList.toArray(), QueryConstants.IN).and(
					new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
							Integer.valueOf(61), QueryConstants.EQUAL)));
			Connection conn = null;
			DataSet ds = null;
			try {
				conn = RelationalAPI.getInstance().getConnection();
				ds = RelationalAPI.getInstance().executeQuery(query, conn);

				if (ds != null) {
					while (ds.next()) {
						// The managed id is cast to Long and the sum to Integer.
						networkInstallationHash.put((Long) ds.getValue(1),(Integer) ds.getValue(2));
					}
				}
			} catch (SQLException e) {
				SyMLogger.error(logger, sourceClass, sourceMethod,"Exception Occurred while getting the network installation count of " + softwareIDList.toString(), e);
			} catch (QueryConstructionException e) {
				SyMLogger.error(logger, sourceClass, sourceMethod,"Exception Occurred while getting the network installation count of  " + softwareIDList.toString(), e);
			} finally {
				if (conn != null) {
					conn.close();
				}
				if (ds != null) {
					ds.close();
				}
			}
		} catch (SQLException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while getting the network installation count of " + softwareIDList.toString(), e);
		}
		return networkInstallationHash;
	}

    public HashMap<Long, Integer> getDomainInstallationCount(List softwareIDList, String strDomain) {
        String sourceMethod = "getDomainInstallationCount";
        HashMap<Long, Integer> domainInstallationHash = new HashMap<>();
        try {
            SelectQuery query = new SelectQueryImpl(new Table("InvComputerToManagedSWRel"));
            query.addJoin(new Join("InvComputerToManagedSWRel", "ManagedComputer", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Column installationCountCol = Column.getColumn("InvComputerToManagedSWRel", "INSTALLATION_COUNT").summation();
            Column groupByCol1 = Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID");
            List groupByColList = new ArrayList();
            groupByColList.add(groupByCol1);
            GroupByClause groupByClause = new GroupByClause(groupByColList);
            query.setGroupByClause(groupByClause);
            query.addSelectColumn(groupByCol1);
            query.addSelectColumn(installationCountCol);
            // The domain is matched through DOMAIN_NETBIOS_NAME of each computer's Resource row.
            query.setCriteria(new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), softwareIDList.toArray(),
                    QueryConstants.IN).and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
                    Integer.valueOf(61), QueryConstants.EQUAL)).and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), strDomain, QueryConstants.EQUAL, false)));

            Connection conn = null;
            DataSet ds = null;
            try {
                conn = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery(query, conn);
                if (ds != null) {
                    while (ds.next()) {
                        domainInstallationHash.put((Long) ds.getValue(1), (Integer) ds.getValue(2));
                    }
                }
            } catch (SQLException e) {
                SyMLogger.error(logger, sourceClass, sourceMethod,
                        "Exception Occurred while getting the domain installation count of " + softwareIDList.toString(), e);
            } catch (QueryConstructionException e) {
                SyMLogger.error(logger, sourceClass, sourceMethod,
                        "Exception Occurred while getting the domain installation count of  " + softwareIDList.toString(), e);
            } finally {
                if (conn != null) {
                    conn.close();
                }
                if (ds != null) {
                    ds.close();
                }
            }
        } catch (SQLException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod,
                    "Exception Occurred while getting the domain installation count of " + softwareIDList.toString(), e);
        }
        return domainInstallationHash;
    }

    public HashMap<Long, Integer> getBranchInstallationCount(List softwareIDList, Long branchOfficeID) {
        String sourceMethod = "getBranchInstallationCount";
        HashMap<Long, Integer> branchInstallationHash = new HashMap<>();
        try {
            SelectQuery query = new SelectQueryImpl(new Table("InvComputerToManagedSWRel"));
            query.addJoin(new Join("InvComputerToManagedSWRel", "ManagedComputer", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ManagedComputer", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Column installationCountCol = Column.getColumn("InvComputerToManagedSWRel", "INSTALLATION_COUNT").summation();
            Column groupByCol1 = Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID");
            List groupByColList = new ArrayList();
            groupByColList.add(groupByCol1);
            GroupByClause groupByClause = new GroupByClause(groupByColList);
            query.setGroupByClause(groupByClause);
            query.addSelectColumn(groupByCol1);
            query.addSelectColumn(installationCountCol);
            // Branch membership comes from BranchMemberResourceRel.
            query.setCriteria(new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), softwareIDList.toArray(),
                    QueryConstants.IN).and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
                    Integer.valueOf(61), QueryConstants.EQUAL)).and(new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), branchOfficeID, QueryConstants.EQUAL)));
            
            Connection conn = null;
            DataSet ds = null;
            try {
                conn = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery(query, conn);
                if (ds != null) {
                    while (ds.next()) {
                        branchInstallationHash.put((Long) ds.getValue(1), (Integer) ds.getValue(2));
                    }
                }
            } catch (SQLException e) {
                SyMLogger.error(logger, sourceClass, sourceMethod,
                        "Exception Occurred while getting the branch installation count of " + softwareIDList.toString(), e);
            } catch (QueryConstructionException e) {
                SyMLogger.error(logger, sourceClass, sourceMethod,
                        "Exception Occurred while getting the branch installation count of  " + softwareIDList.toString(), e);
            } finally {
                if (conn != null) {
                    conn.close();
                }
                if (ds != null) {
                    ds.close();
                }
            }
        } catch (SQLException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod,
                    "Exception Occurred while getting the branch installation count of " + softwareIDList.toString(), e);
        }
        return branchInstallationHash;
    }
    
    /**
     * Upserts per technician and software for one domain with the same rules as
     * updateInvSWSummary: zero with a row means delete, zero without a row is skipped.
     */
    public void addOrUpdateInvTechDomainSummary(List<HashMap> swTechSummaryList, Long domainID, List<Long> swList) throws DataAccessException {
        ArrayList<Long> techList = new ArrayList<>();
        ArrayList<Long> softwareList = new ArrayList<>();
        Criteria techSummaryCriteria = new Criteria(Column.getColumn("InvTechSWDomainSummary", "SOFTWARE_ID"), swList.toArray(), QueryConstants.IN);
        techSummaryCriteria = techSummaryCriteria.and(new Criteria(Column.getColumn("InvTechSWDomainSummary", "DOMAIN_ID"), domainID, QueryConstants.EQUAL));
        DataObject techSWDomainDO = DataAccess.get("InvTechSWDomainSummary", techSummaryCriteria);
        for (HashMap swDetails : swTechSummaryList) {
            long softwareID = (Long) swDetails.get("SOFTWARE_ID");
            long techID = (Long) swDetails.get("TECH_ID");
            int managedInstallationCount = (Integer) swDetails.get("MANAGED_INSTALLATION_COUNT");
            techList.add(techID);
            Criteria crit = new Criteria(Column.getColumn("InvTechSWDomainSummary", "SOFTWARE_ID"), Long.valueOf(softwareID), QueryConstants.EQUAL);
            crit = crit.and(new Criteria(Column.getColumn("InvTechSWDomainSummary", "TECH_ID"), Long.valueOf(techID), QueryConstants.EQUAL));
            Row techSWDomainRow = techSWDomainDO.getRow("InvTechSWDomainSummary", crit);
            if(techSWDomainRow == null && managedInstallationCount>0){//NO I18N
                techSWDomainRow = new Row("InvTechSWDomainSummary");//NO I18N
                techSWDomainRow.set("TECH_ID", techID);//NO I18N
                techSWDomainRow.set("SOFTWARE_ID", softwareID);//NO I18N
                techSWDomainRow.set("DOMAIN_ID", domainID);//NO I18N
                techSWDomainRow.set("SW_COUNT", managedInstallationCount);//NO I18N
                techSWDomainDO.addRow(techSWDomainRow);
            }
            else if(techSWDomainRow != null){
                if(managedInstallationCount>0){
                techSWDomainRow.set("SW_COUNT", managedInstallationCount);//NO I18N
                techSWDomainDO.updateRow(techSWDomainRow);
                }
                if(managedInstallationCount == 0){
                    softwareList.add(softwareID);
                }
            }
        }

        DataAccess.update(techSWDomainDO);
        if(softwareList.size() > 0){
            // One delete built from all technician ids seen and all zero-count software ids,
            // limited to the domain.
            Criteria deleteCriteria = new Criteria(Column.getColumn("InvTechSWDomainSummary", "TECH_ID"), techList.toArray(), QueryConstants.IN).and( Column.getColumn("InvTechSWDomainSummary", "SOFTWARE_ID"), softwareList.toArray(), QueryConstants.IN).and(Column.getColumn("InvTechSWDomainSummary", "DOMAIN_ID"), domainID, QueryConstants.EQUAL);
            DataAccess.delete("InvTechSWDomainSummary", deleteCriteria);
        }
    }
    
    public void addOrUpdateInvBranchTechSummary(List<HashMap> swTechSummaryList, Long branchOfficeID, List<Long> swList) throws DataAccessException {
        ArrayList<Long> techList = new ArrayList<>();
        ArrayList<Long> softwareList = new ArrayList<>();
        Criteria techSummaryCriteria = new Criteria(Column.getColumn("InvTechSWBranchSummary", "SOFTWARE_ID"), swList.toArray(), QueryConstants.IN);
        techSummaryCriteria = techSummaryCriteria.and(new Criteria(Column.getColumn("InvTechSWBranchSummary", "BRANCH_OFFICE_ID"), branchOfficeID, QueryConstants.EQUAL));
        DataObject techSWDomainDO = DataAccess.get("InvTechSWBranchSummary", techSummaryCriteria);
        for (HashMap swDetails : swTechSummaryList) {
            long softwareID = (Long) swDetails.get("SOFTWARE_ID");
            long techID = (Long) swDetails.get("TECH_ID");
            int managedInstallationCount = (Integer) swDetails.get("MANAGED_INSTALLATION_COUNT");
            techList.add(techID);
            Criteria crit = new Criteria(Column.getColumn("InvTechSWBranchSummary", "SOFTWARE_ID"), Long.valueOf(softwareID), QueryConstants.EQUAL);
            crit = crit.and(new Criteria(Column.getColumn("InvTechSWBranchSummary", "TECH_ID"), Long.valueOf(techID), QueryConstants.EQUAL));
            Row techSWDomainRow = techSWDomainDO.getRow("InvTechSWBranchSummary", crit);
            if(techSWDomainRow == null && managedInstallationCount>0){//NO I18N
                techSWDomainRow = new Row("InvTechSWBranchSummary");//NO I18N
                techSWDomainRow.set("TECH_ID", techID);//NO I18N
                techSWDomainRow.set("SOFTWARE_ID", softwareID);//NO I18N
                techSWDomainRow.set("BRANCH_OFFICE_ID", branchOfficeID);//NO I18N
                techSWDomainRow.set("SW_COUNT", managedInstallationCount);//NO I18N
                techSWDomainDO.addRow(techSWDomainRow);
            }
            else if(techSWDomainRow != null){
                if(managedInstallationCount>0){
                techSWDomainRow.set("SW_COUNT", managedInstallationCount);//NO I18N
                techSWDomainDO.updateRow(techSWDomainRow);
                }
                if(managedInstallationCount == 0){
                softwareList.add(softwareID);
                }
            }
        }
        DataAccess.update(techSWDomainDO);
        if(softwareList.size() > 0){
            Criteria deleteCriteria = new Criteria(Column.getColumn("InvTechSWBranchSummary", "TECH_ID"), techList.toArray(), QueryConstants.IN).and(new Criteria(Column.getColumn("InvTechSWBranchSummary", "SOFTWARE_ID"), softwareList.toArray(), QueryConstants.IN)).and(new Criteria(Column.getColumn("InvTechSWBranchSummary", "BRANCH_OFFICE_ID"), branchOfficeID, QueryConstants.EQUAL));
            DataAccess.delete("InvTechSWBranchSummary", deleteCriteria);
        }
    }
    
    /**
     * Same upsert for the network-wide technician table, without domain or branch.
     */
    public void addOrUpdateInvTechSummary(List<HashMap> swTechSummaryList, List<Long> swList) throws DataAccessException {
        ArrayList<Long> techList = new ArrayList<>();
        ArrayList<Long> softwareList = new ArrayList<>();
        Criteria techSummaryCriteria = new Criteria(Column.getColumn("InvTechSWSummary", "SOFTWARE_ID"), swList.toArray(), QueryConstants.IN);
        DataObject techSWDomainDO = DataAccess.get("InvTechSWSummary", techSummaryCriteria);
        for (HashMap swDetails : swTechSummaryList) {
            long softwareID = (Long) swDetails.get("SOFTWARE_ID");
            long techID = (Long) swDetails.get("TECH_ID");
            int managedInstallationCount = (Integer) swDetails.get("MANAGED_INSTALLATION_COUNT");
            techList.add(techID);
            Criteria crit = new Criteria(Column.getColumn("InvTechSWSummary", "SOFTWARE_ID"), Long.valueOf(softwareID), QueryConstants.EQUAL);
            crit = crit.and(new Criteria(Column.getColumn("InvTechSWSummary", "TECH_ID"), Long.valueOf(techID), QueryConstants.EQUAL));
            Row techSWDomainRow = techSWDomainDO.getRow("InvTechSWSummary", crit);
            if(techSWDomainRow == null && managedInstallationCount>0){//NO I18N
                techSWDomainRow = new Row("InvTechSWSummary");//NO I18N
                techSWDomainRow.set("TECH_ID", techID);//NO I18N
                techSWDomainRow.set("SOFTWARE_ID", softwareID);//NO I18N
                techSWDomainRow.set("SW_COUNT", managedInstallationCount);//NO I18N
                techSWDomainDO.addRow(techSWDomainRow);
            }
            else if(techSWDomainRow != null){
                if(managedInstallationCount>0){
                techSWDomainRow.set("SW_COUNT", managedInstallationCount);//NO I18N
                techSWDomainDO.updateRow(techSWDomainRow);
                }
                if(managedInstallationCount == 0){
                softwareList.add(softwareID);
                }
            }
        }
        DataAccess.update(techSWDomainDO);
        if(softwareList.size() > 0){
            Criteria deleteCriteria = new Criteria(Column.getColumn("InvTechSWSummary", "TECH_ID"), techList.toArray(), QueryConstants.IN).and(Column.getColumn("InvTechSWSummary", "SOFTWARE_ID"), softwareList.toArray(), QueryConstants.IN);
            DataAccess.delete("InvTechSWSummary", deleteCriteria);
        }
    }
    
    
    /**
     * Rebuilds InvTechSWSummary for the ids: counts per managed id and technician login come from
     * managed computers, through the customer mapping in an MSP setup and through
     * UserResourceMapping otherwise.
     */
    public void updateTechSummary(List<Long> softwareList) {
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        String sourceMethod = "updateTechSummary";
        Connection conn = null;
        DataSet ds = null;
        try {
            ArrayList<HashMap> swDetailsHashMapList = new ArrayList<>();
            SelectQuery query = new SelectQueryImpl(new Table("InvComputerToManagedSWRel"));
            query.addJoin(new Join("InvComputerToManagedSWRel", "ManagedComputer", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Column installationCountCol = Column.getColumn("InvComputerToManagedSWRel", "INSTALLATION_COUNT").summation();
            // The alias names the sum column; the results are still read by position.
            installationCountCol.setColumnAlias("sw_count");
            Column managedSWIdCol = Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID");
            Column loginIdCol;
            if (isMSP) {
                query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                query.addJoin(new Join("Resource", "LoginUserCustomerMapping", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN));
                query.addJoin(new Join("LoginUserCustomerMapping", "AaaLogin", new String[]{"DC_USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
                loginIdCol = Column.getColumn("AaaLogin", "LOGIN_ID");
            } else {
                query.addJoin(new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                loginIdCol = Column.getColumn("UserResourceMapping", "LOGIN_ID");
            }

            query.addSelectColumn(managedSWIdCol);
            query.addSelectColumn(installationCountCol);
            query.addSelectColumn(loginIdCol);
            Criteria criteria = new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), softwareList.toArray(), QueryConstants.IN).and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL));
            query.setCriteria(criteria);
            List groupByColList = new ArrayList();
            groupByColList.add(managedSWIdCol);
            groupByColList.add(loginIdCol);
            GroupByClause groupByClause = new GroupByClause(groupByColList);
            query.setGroupByClause(groupByClause);
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(query, conn);
            if (ds != null) {
                while (ds.next()) {
                    long softwareID = (Long) ds.getValue(1);
                    int managedInstalltionCount = (Integer) ds.getValue(2);
                    long techID = (Long) ds.getValue(3);
                    HashMap softwareDetailsHash = new HashMap();
                    softwareDetailsHash.put("SOFTWARE_ID", softwareID);
                    softwareDetailsHash.put("TECH_ID", techID);
                    softwareDetailsHash.put("MANAGED_INSTALLATION_COUNT", managedInstalltionCount);
                    swDetailsHashMapList.add(softwareDetailsHash);
                }
                // The first DataSet is closed before the same connection runs the second query.
                ds.close();
            }
            
            // Summary rows whose software no longer has managed installations get a zero count
            DerivedTable derivedTable = new DerivedTable("SubQuery", query);//NO I18N
            SelectQuery newQuery = new SelectQueryImpl(new Table("InvTechSWSummary"));//NO I18N
            newQuery.addSelectColumn(Column.getColumn("InvTechSWSummary", "SOFTWARE_ID"));//NO I18N
            newQuery.addSelectColumn(Column.getColumn("InvTechSWSummary", "TECH_ID"));//NO I18N
            // Left-joining InvTechSWSummary to the first query as a derived table and keeping rows
            // whose managed_sw_id is null picks summary rows whose software produced no row there;
            // addOrUpdateInvTechSummary then deletes them.
            newQuery.addJoin(new Join(Table.getTable("InvTechSWSummary"), derivedTable, new String[]{"SOFTWARE_ID"}, new String[]{"MANAGED_SW_ID"}, Join.LEFT_JOIN));//NO I18N
            Criteria newCrit = new Criteria(Column.getColumn("InvTechSWSummary", "SOFTWARE_ID"), softwareList.toArray(), QueryConstants.IN);//NO I18N
            // The derived table's column is referred to by its lower-case name managed_sw_id.
            newCrit = newCrit.and(new Criteria(Column.getColumn("SubQuery", "managed_sw_id", "managed_sw_id"), null, QueryConstants.EQUAL));//NO I18N
            newQuery.setCriteria(newCrit);
            ds = RelationalAPI.getInstance().executeQuery(newQuery, conn);
            SyMLogger.info(logger, sourceClass, sourceMethod,"New Query is --- "+RelationalAPI.getInstance().getSelectSQL(newQuery));
            if (ds != null) {
                while (ds.next()) {
                    long softwareID = (Long) ds.getValue(1);
                    long techID = (Long) ds.getValue(2);
                    HashMap softwareDetailsHash = new HashMap();
                    softwareDetailsHash.put("SOFTWARE_ID", softwareID);
                    softwareDetailsHash.put("TECH_ID", techID);
                    softwareDetailsHash.put("MANAGED_INSTALLATION_COUNT", 0);
                    swDetailsHashMapList.add(softwareDetailsHash);
                }
            }
            
            // Nothing is written when both queries came back empty.
            if(swDetailsHashMapList.size()>0){
                addOrUpdateInvTechSummary(swDetailsHashMapList, softwareList);
            }

        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for software ID : ", e);
        } catch (QueryConstructionException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for software ID : ", e);
        } catch (SQLException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for software ID : ", e);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                if (ds != null) {
                    ds.close();
                }
            } catch (SQLException e) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while closing steam conn : ", e);
            }
        }
    }

    /**
     * Same two-step rebuild as updateTechSummary for one domain, written to
     * InvTechSWDomainSummary.
     */
    public void updateTechSWDomainSummary(List<Long> softwareList, Long domainID, String strDomain)
    {
        String sourceMethod = "updateTechSWDomainSummary";
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        try
        {
            Connection conn = null;
            DataSet ds      = null;
            try
            {
                ArrayList<HashMap> swDetailsHashMapList = new ArrayList<HashMap>(); 
                SelectQuery query = new SelectQueryImpl(new Table("InvComputerToManagedSWRel"));
                query.addJoin(new Join("InvComputerToManagedSWRel", "ManagedComputer", new String[] { "COMPUTER_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                query.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                Column installationCountCol = Column.getColumn("InvComputerToManagedSWRel", "INSTALLATION_COUNT").summation();
                installationCountCol.setColumnAlias("sw_count");
                Column managedSWIdCol = Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID");
                Column loginIdCol = null;
		// In an MSP setup technicians come through the customer mapping on the Resource row
		// already joined for the domain match.
		if(isMSP){
			query.addJoin(new Join("Resource", "LoginUserCustomerMapping", new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("LoginUserCustomerMapping", "AaaLogin", new String[] { "DC_USER_ID" }, new String[] { "USER_ID" }, Join.INNER_JOIN));
			loginIdCol = Column.getColumn("AaaLogin", "LOGIN_ID");
		}else{
			query.addJoin(new Join("ManagedComputer", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
	                loginIdCol = Column.getColumn("UserResourceMapping", "LOGIN_ID");
		}
		
                query.addSelectColumn(managedSWIdCol);
                query.addSelectColumn(installationCountCol);
                query.addSelectColumn(loginIdCol);
                Criteria criteria = new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), softwareList.toArray(), QueryConstants.IN).and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL)).and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), strDomain, QueryConstants.EQUAL,false));
                query.setCriteria(criteria);
                List groupByColList = new ArrayList();
                groupByColList.add(managedSWIdCol);
                groupByColList.add(loginIdCol);
                GroupByClause groupByClause = new GroupByClause(groupByColList);
                query.setGroupByClause(groupByClause);
                conn = RelationalAPI.getInstance().getConnection();
                ds   = RelationalAPI.getInstance().executeQuery(query, conn);
                if (ds != null)
                {
                    while (ds.next())
                    {
                        long softwareID  = (Long)ds.getValue(1);
                        int managedInstallationCount = (Integer)ds.getValue(2);
                        long techID = (Long)ds.getValue(3);
                        HashMap softwareDetailsHash = new HashMap();
                        softwareDetailsHash.put("SOFTWARE_ID", softwareID);
                        softwareDetailsHash.put("TECH_ID", techID);
                        softwareDetailsHash.put("MANAGED_INSTALLATION_COUNT", managedInstallationCount);
                        swDetailsHashMapList.add(softwareDetailsHash);
                    }
                }
                
                DerivedTable derivedTable = new DerivedTable("SubQuery",query);
                SelectQuery newQuery = new SelectQueryImpl(new Table("InvTechSWDomainSummary"));
                newQuery.addSelectColumn(Column.getColumn("InvTechSWDomainSummary","SOFTWARE_ID"));
                newQuery.addSelectColumn(Column.getColumn("InvTechSWDomainSummary","TECH_ID"));
                newQuery.addJoin(new Join(Table.getTable("InvTechSWDomainSummary"),derivedTable,new String[] {"SOFTWARE_ID"},new String[] {"MANAGED_SW_ID"},Join.LEFT_JOIN));
                Criteria newCrit = new Criteria(Column.getColumn("InvTechSWDomainSummary" ,"SOFTWARE_ID"), softwareList.toArray(), QueryConstants.IN);
                newCrit = newCrit.and(new Criteria(Column.getColumn("SubQuery" ,"managed_sw_id","managed_sw_id"), null, QueryConstants.EQUAL));
                newQuery.setCriteria(newCrit);
                ds   = RelationalAPI.getInstance().executeQuery(newQuery, conn);
                SyMLogger.info(logger, sourceClass, sourceMethod, "New Query is --- "+RelationalAPI.getInstance().getSelectSQL(newQuery));
                if (ds != null)
                {
                    while (ds.next())
                    {
                        long softwareID  = (Long)ds.getValue(1);
                        long techID = (Long)ds.getValue(2);
                        HashMap softwareDetailsHash = new HashMap();
                        softwareDetailsHash.put("SOFTWARE_ID", softwareID);
                        softwareDetailsHash.put("TECH_ID", techID);
                        softwareDetailsHash.put("MANAGED_INSTALLATION_COUNT", 0);
                        swDetailsHashMapList.add(softwareDetailsHash);
                    }
                }
                
                if(swDetailsHashMapList.size() > 0) addOrUpdateInvTechDomainSummary(swDetailsHashMapList, domainID,softwareList);
            }
            catch (DataAccessException e)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for software ID : ", e);
            }
            catch (QueryConstructionException e)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for software ID : ", e);
            }
            catch (SQLException e)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for software ID : ", e);
            }
            finally
            {
                if (conn != null)
                {
                    conn.close();
                }
                if(ds!=null){
                    ds.close();
                }
            }
        }
        catch (SQLException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while closing steam conn : ", e);
        }
    }
    /**
     * Same rebuild for one branch office, written to InvTechSWBranchSummary.
     */
    public void updateTechSWBranchSummary(List<Long> softwareList, Long branchOfficeID)
    {
        String sourceMethod = "updateTechSWBOSummary";
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        try
        {
            Connection conn = null;
            DataSet ds      = null;
            try
            {
                ArrayList<HashMap> swDetailsHashMapList = new ArrayList<HashMap>(); 
                SelectQuery query = new SelectQueryImpl(new Table("InvComputerToManagedSWRel"));
                query.addJoin(new Join("InvComputerToManagedSWRel", "ManagedComputer", new String[] { "COMPUTER_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                query.addJoin(new Join("ManagedComputer", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                Column installationCountCol = Column.getColumn("InvComputerToManagedSWRel", "INSTALLATION_COUNT").summation();
                installationCountCol.setColumnAlias("sw_count");
                Column managedSWIdCol = Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID");
                Column loginIdCol = null;
                if(isMSP){
                        // The MSP path joins Resource here because the branch query has not joined
                        // it yet.
                        query.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                        query.addJoin(new Join("Resource","LoginUserCustomerMapping",new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, Join.INNER_JOIN));
                        query.addJoin(new Join("LoginUserCustomerMapping","AaaLogin",new String[] { "DC_USER_ID" }, new String[] { "USER_ID" }, Join.INNER_JOIN));
                        loginIdCol = Column.getColumn("AaaLogin", "LOGIN_ID");
                }else{
                        query.addJoin(new Join("ManagedComputer", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                        loginIdCol = Column.getColumn("UserResourceMapping", "LOGIN_ID");
                }
                    query.addSelectColumn(managedSWIdCol);
                query.addSelectColumn(installationCountCol);
                query.addSelectColumn(loginIdCol);
                Criteria criteria = new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), softwareList.toArray(), QueryConstants.IN).and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL)).and(new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), branchOfficeID, QueryConstants.EQUAL));
                query.setCriteria(criteria);
                List groupByColList = new ArrayList();
                groupByColList.add(managedSWIdCol);
                groupByColList.add(loginIdCol);
                GroupByClause groupByClause = new GroupByClause(groupByColList);
                query.setGroupByClause(groupByClause);
                conn = RelationalAPI.getInstance().getConnection();
                ds   = RelationalAPI.getInstance().executeQuery(query, conn);
                if (ds != null)
                {
                    while (ds.next())
                    {
                        long softwareID  = (Long)ds.getValue(1);
                        int managedInstalltionCount = (Integer)ds.getValue(2);
                        long techID = (Long)ds.getValue(3);
                        HashMap softwareDetailsHash = new HashMap();
                        softwareDetailsHash.put("SOFTWARE_ID", softwareID);
                        softwareDetailsHash.put("TECH_ID", techID);
                        softwareDetailsHash.put("MANAGED_INSTALLATION_COUNT", managedInstalltionCount);
                        swDetailsHashMapList.add(softwareDetailsHash);
                    }
                }
                    
                DerivedTable derivedTable = new DerivedTable("SubQuery",query);
                SelectQuery newQuery = new SelectQueryImpl(new Table("InvTechSWBranchSummary"));
                newQuery.addSelectColumn(Column.getColumn("InvTechSWBranchSummary","SOFTWARE_ID"));
                newQuery.addSelectColumn(Column.getColumn("InvTechSWBranchSummary","TECH_ID"));
                newQuery.addJoin(new Join(Table.getTable("InvTechSWBranchSummary"),derivedTable,new String[] {"SOFTWARE_ID"},new String[] {"MANAGED_SW_ID"},Join.LEFT_JOIN));
                Criteria newCrit = new Criteria(Column.getColumn("InvTechSWBranchSummary" ,"SOFTWARE_ID"), softwareList.toArray(), QueryConstants.IN);
                newCrit = newCrit.and(new Criteria(new Column("SubQuery" ,"managed_sw_id","managed_sw_id"), null, QueryConstants.EQUAL));
                newQuery.setCriteria(newCrit);
                ds   = RelationalAPI.getInstance().executeQuery(newQuery, conn);
                SyMLogger.info(logger, sourceClass, sourceMethod, "New Query is --- "+RelationalAPI.getInstance().getSelectSQL(newQuery));
                if (ds != null)
                {
                    while (ds.next())
                    {
                        long softwareID  = (Long)ds.getValue(1);
                        long techID = (Long)ds.getValue(2);
                        HashMap softwareDetailsHash = new HashMap();
                        softwareDetailsHash.put("SOFTWARE_ID", softwareID);
                        softwareDetailsHash.put("TECH_ID", techID);
                        softwareDetailsHash.put("MANAGED_INSTALLATION_COUNT", 0);
                        swDetailsHashMapList.add(softwareDetailsHash);
                    }
                }
                
                if(swDetailsHashMapList.size() > 0) addOrUpdateInvBranchTechSummary(swDetailsHashMapList, branchOfficeID,softwareList);
            }
            catch (DataAccessException e)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for software ID : ", e);
            }
            catch (QueryConstructionException e)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for software ID : ", e);
            }
            catch (SQLException e)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for software ID : ", e);
            }
            finally
            {
                if (conn != null)
                {
                    conn.close();
                }
                if (ds != null)
                {
                    ds.close();
                }
            }
        }
        catch (SQLException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while closing steam conn : ", e);
        }
    }

    /**
     * Refreshes summaries after a differential scan: collects every software id in the audit list,
     * regroups newly added ones into auto groups, recounts network, technician, domain and branch
     * summaries, updates group licenses and marks all ids in use.
     */
    public void updateSWSummaryForDiffScan(List<Hashtable> auditList, Long branchOfficeID, Properties domainProps, Long customerID)
    {
        String sourceMethod = "updateSWSummaryForDiffScan";
        long softwareId = -1L;
        ArrayList<Long> newlyAddedSWList = new ArrayList<Long>();
        ArrayList<Long> processedSWId = new ArrayList<Long>();
        try
        {
            for (Hashtable hash : auditList)
            {
                // Entries carry OPERATION_TYPE and the InvSW row; operation type 4 marks the
                // software as newly added.
                int operationType = (Integer)hash.get("OPERATION_TYPE");
                Row swRow = (Row)hash.get("SOFTWARE_ROW");
                softwareId = (Long)swRow.get("SOFTWARE_ID");
                // Ids are not deduplicated here, unlike in the full-scan variant.
                processedSWId.add(Long.valueOf(softwareId));
                if (operationType == 4)
                {
                    newlyAddedSWList.add(Long.valueOf(softwareId));
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "*******************************************************************");
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Newly added software " + newlyAddedSWList.toString());
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "*******************************************************************");
                }
            }
            // Read from the cache, which is filled from InvSWVersionGrouping when empty.
            ArrayList<HashMap> groupedSWDetailsList = getAutoGroupedSWDetails();
            if (newlyAddedSWList.size() > 0 && groupedSWDetailsList != null && groupedSWDetailsList.size() > 0)
            {
                DataObject newlyAddedSWDO = getNewlyAddedSWDO(newlyAddedSWList);
                // Regrouping comes before the recounts, because it moves MANAGED_SW_ID and
                // rebuilds the relation rows that the recounts read.
                checkAndRegroupSW(groupedSWDetailsList, newlyAddedSWDO, customerID);
            }
            if (processedSWId.size() > 0)
            {
                updateInvSWSummary(processedSWId);
                updateTechSummary(processedSWId);
                // domainProps has to hold RESOURCE_ID as a Long and NAME; the name is matched
                // against DOMAIN_NETBIOS_NAME.
                updateInvSWDomainSummary(processedSWId, (Long)domainProps.get("RESOURCE_ID"), domainProps.get("NAME").toString());
                updateTechSWDomainSummary(processedSWId, (Long)domainProps.get("RESOURCE_ID"), domainProps.get("NAME").toString());
                updateInvSWBranchSummary(processedSWId, branchOfficeID);
                updateTechSWBranchSummary(processedSWId, branchOfficeID);
                // The static list form recomputes license usage for each id that has a license.
                checkAndUpdateLicenseDetailsForGroups(processedSWId);
            }
            // Every processed id is marked in use.
            UpdateQuery updateQuery = new UpdateQueryImpl("InvSW");
            updateQuery.setUpdateColumn("IS_IN_USE", true);
            updateQuery.setCriteria(new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), processedSWId.toArray(), QueryConstants.IN));
            DataAccess.update(updateQuery);
        }
        catch (DataAccessException e)
        {
            // softwareId in the message is the last one read from the audit list, not necessarily
            // the one that failed.
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating SW Summary for Diff Scan software ID : " + softwareId, e);
        }
        catch (QueryConstructionException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating SW Summary for Diff Scan software ID : " + softwareId, e);
        }
        catch (SQLException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating SW Summary for Diff Scan software ID : " + softwareId, e);
        }
        catch (Exception e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating SW Summary for Diff Scan software ID : " + softwareId, e);
        }
    }

    public void updateSWSummaryForFullScan(List<Hashtable> auditList, Long branchOfficeID, Properties domainProps, Long customerID)
    {
        String sourceMethod = "updateSWSummaryForFullScan";
        long softwareId = -1L;
        ArrayList<Long> newlyAddedSWList = new ArrayList<Long>();
        ArrayList<Long> processedSWId = new ArrayList<Long>();
        try
        {
            for (Hashtable hash : auditList)
            {
                int operationType = (Integer)hash.get("OPERATION_TYPE");
                // Full-scan entries carry SOFTWARE_ID directly.
                softwareId = (Long)hash.get("SOFTWARE_ID");
                // Ids whose InvSW row is gone, or that were already seen, are skipped.
                if (getSoftwareName(softwareId) != null && !processedSWId.contains(softwareId))
                {
                    if (operationType == 4)
                    {
                        newlyAddedSWList.add(Long.valueOf(softwareId));
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "*******************************************************************");
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Newly added software " + newlyAddedSWList.toString());
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "*******************************************************************");
                    }
                    processedSWId.add(Long.valueOf(softwareId));
                }
            }
            ArrayList<HashMap> groupedSWDetailsList = getAutoGroupedSWDetails();
            if (newlyAddedSWList.size() > 0 && groupedSWDetailsList != null && groupedSWDetailsList.size() > 0)
            {
                DataObject newlyAddedSWDO = getNewlyAddedSWDO(newlyAddedSWList);
                checkAndRegroupSW(groupedSWDetailsList, newlyAddedSWDO, customerID);
            }
            if (processedSWId.size() > 0)
            {
                updateInvSWSummary(processedSWId);
                updateTechSummary(processedSWId);
                updateInvSWDomainSummary(processedSWId, (Long)domainProps.get("RESOURCE_ID"), domainProps.get("NAME").toString());
                updateTechSWDomainSummary(processedSWId, (Long)domainProps.get("RESOURCE_ID"), domainProps.get("NAME").toString());
                updateInvSWBranchSummary(processedSWId, branchOfficeID);
                updateTechSWBranchSummary(processedSWId, branchOfficeID);
                checkAndUpdateLicenseDetailsForGroups(processedSWId);
            }
            UpdateQuery updateQuery = new UpdateQueryImpl("InvSW");
            updateQuery.setUpdateColumn("IS_IN_USE", true);
            updateQuery.setCriteria(new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), processedSWId.toArray(), QueryConstants.IN));
            DataAccess.update(updateQuery);
        }
        catch (DataAccessException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating SW Summary for Full Scan software ID : " + softwareId, e);
        }
        catch (QueryConstructionException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating SW Summary for Full Scan software ID : " + softwareId, e);
        }
        catch (SQLException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating SW Summary for Full Scan software ID : " + softwareId, e);
        }
        catch (Exception e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating SW Summary for Full Scan software ID : " + softwareId, e);
        }
    }

    public DataObject getNewlyAddedSWDO(List<Long> softwareIDS) throws DataAccessException
    {
        // Null rather than an empty DataObject when no id has a row.
        Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareIDS.toArray(), QueryConstants.IN);
        DataObject dObj = DataAccess.get("InvSW", criteria);
        if (dObj != null && !dObj.isEmpty())
        {
            return dObj;
        }
        return null;
    }

	public ArrayList<HashMap> getAutoGroupedSWDetails() throws DataAccessException{
    	/*
    	 * Returns the details of the software set to be grouped automatically,
    	 * filling the cache first when it holds none.
    	 */
		ArrayList<HashMap> autoGroupingSWList = null;
		// 2 is passed as the cache type, the same value setAutoGroupedSWDetails stores with.
		autoGroupingSWList = (ArrayList)ApiFactoryProvider.getCacheAccessAPI().getCache("autoGroupingSWList", 2);
		// A miss triggers a reload from the database and a second read.
		if(autoGroupingSWList == null){
		        setAutoGroupedSWDetails();
		        autoGroupingSWList = (ArrayList)ApiFactoryProvider.getCacheAccessAPI().getCache("autoGroupingSWList", 2);
		}
		return autoGroupingSWList;
	}

	/**
	 * This method caches the details of the software with auto grouping enabled, which are stored in the InvSWVersionGrouping table.
	 * To avoid multiple DB calls, the details of each software are stored in a HashMap and the list is put in the cache as "autoGroupingSWList"
	**/
	public void setAutoGroupedSWDetails() throws DataAccessException {
		ArrayList<HashMap> autoGroupingSWList = new ArrayList<HashMap>();
		SelectQuery query=new SelectQueryImpl(new Table("InvSWVersionGrouping"));
		query.addSelectColumn(Column.getColumn("InvSWVersionGrouping", "SOFTWARE_ID"));
		query.addSelectColumn(Column.getColumn("InvSWVersionGrouping", "IS_AUTO_GROUPING_ENABLED"));
		query.addSelectColumn(Column.getColumn("InvSWVersionGrouping", "VERSION_REGEX"));
		query.setCriteria(new Criteria(Column.getColumn("InvSWVersionGrouping", "IS_AUTO_GROUPING_ENABLED"), true, QueryConstants.EQUAL));
		DataObject dObj = DataAccess.get(query);
		if(dObj != null && !dObj.isEmpty()){
			Iterator<Row> rowIterator = dObj.getRows("InvSWVersionGrouping");
			while(rowIterator.hasNext()) {
				Row invSWVersionGroupingRow = rowIterator.next();
				Long softwareID = (Long) invSWVersionGroupingRow.get("SOFTWARE_ID");
				String versionRegex = (String) invSWVersionGroupingRow.get("VERSION_REGEX");
				// Resolves each parent's SOFTWARE_NAME, which checkAndRegroupSW compares new
				// software against.
				String softwareName = getSoftwareName(softwareID);
				HashMap groupedSWHash = new HashMap();
				groupedSWHash.put("SOFTWARE_ID", softwareID);
				groupedSWHash.put("VERSION_REGEX", versionRegex);
				groupedSWHash.put("SOFTWARE_NAME", softwareName);
				autoGroupingSWList.add(groupedSWHash);
			}
		}
		// The list is cached even when empty; groupSW calls this after each grouping so the cache
		// follows the table.
		ApiFactoryProvider.getCacheAccessAPI().putCache("autoGroupingSWList", autoGroupingSWList, 2);
	}

	/**
	 * This method is invoked once the new software are added to InventoryData. We check on the InventoryData object for any new software added, are there matching auto grouping software regex
	 * If so we set their MANAGED_SW_ID accordingly and also add the resource and associated softwares in InvComputerToManagedSWRel 
	 * @param groupedSWList contains the details of all auto grouped software which are obtained from cache
	 * @param newlyAddedSWDO InventoryData object containing the DO's of all the added software details
	 * @param customerID customer of the added software
	 * @throws Exception
	 */
	public void checkAndRegroupSW(List<HashMap> groupedSWList, DataObject newlyAddedSWDO, Long customerID) throws Exception {
		String sourceMethod = "checkAndRegroupSW";
		String softwareName = "";
		String versionRegex = "";
		Long softwareID = -1L;
		boolean isProhibitedSWGrouped = false;
		boolean isSWProhibited = false;
		ArrayList<Long> parentSWList = new ArrayList<Long>();
		ArrayList matchedChildSWList = null;
		// Iterating through auto grouping software list obtained from cache
		for (HashMap groupDetailsHash : groupedSWList) {
			matchedChildSWList = new ArrayList();
			softwareName = (String) groupDetailsHash.get("SOFTWARE_NAME");
			versionRegex = (String) groupDetailsHash.get("VERSION_REGEX");
			softwareID = (Long) groupDetailsHash.get("SOFTWARE_ID");
			// Checking software data for any matching regex of the auto grouping software present  in newly added software list
			Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), softwareName, QueryConstants.EQUAL)
					.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_VERSION"), versionRegex, QueryConstants.LIKE));
			// Matching runs on the newly added rows already in memory: the same SOFTWARE_NAME and
			// a version that fits the stored VERSION_REGEX under LIKE.
			Iterator<Row> matchedRowsIterator = newlyAddedSWDO.getRows("InvSW", criteria);
			while (matchedRowsIterator.hasNext()) {
				Row matchedRow = matchedRowsIterator.next();
				Long matchedSWId = (Long) matchedRow.get("SOFTWARE_ID");
				matchedChildSWList.add(matchedSWId);
			}
			// If we have any matching software for the auto grouping
			if (matchedChildSWList.size() > 0) {
				SyMLogger.info(logger, sourceClass, sourceMethod, "*******************************************************************");
				SyMLogger.info(logger, sourceClass, sourceMethod, "Going to assign these matched software " + matchedChildSWList.toString() + " to existing software groups");
				SyMLogger.info(logger, sourceClass, sourceMethod, "*******************************************************************");
				// We point the matching software ids to the parent software group
				updateManagedSWID(new Criteria(Column.getColumn("InvManagedSW", "SOFTWARE_ID"), matchedChildSWList.toArray(), QueryConstants.IN), softwareID);
				// We remove the existing InvComputerToManagedSWRel entries of the parent software group and set them again, instead of finding the delta between them
				deleteFromInvComputerToManagedSWRelTable(softwareID);
				// Finally we set the computer to managed software relation table
				setInvComputerToManagedSWRel(softwareID);
				// We will have to assign correponding parent software attributes to the matching new software (for ex: Parent Software Name/Version)
				assignParentSWAttrToChildSW(matchedChildSWList, softwareID, customerID);
				parentSWList.add(softwareID);
				// Prohibited groups get exclusion filters for the new members, and the XML is
				// regenerated once after the loop when any prohibited group gained members.
				isSWProhibited = getInstance().getProhibitedStatus(softwareID);
				if (!isProhibitedSWGrouped && isSWProhibited) {
					isProhibitedSWGrouped = true;
				}
				if (isSWProhibited) {
					InvProhibitedSWReqUtil.generateExclusionFilter(softwareID, matchedChildSWList, customerID, false);
				}
			}
		}
		if(isProhibitedSWGrouped) {
			InvProhibitedSWReqUtil.regenerateXML(customerID);
		}
	}

	/**
	 * This method will update the license details for the parent SW list, once the InvComputerToManagedSWRel have been updated 
	 * @param parentSWList
	 * @throws Exception
	 */
	public static void checkAndUpdateLicenseDetailsForGroups(List<Long> parentSWList) throws Exception {
		String sourceMethod = "checkAndUpdateLicenseDetailsForGroups";
		// Each id is handled on its own; a failure is logged and the loop continues.
		for(Long parentSWID : parentSWList) {
			try {
				long licenseID = InvDBUtil.getInstance().getLicenseID(parentSWID);
				if (licenseID > 0) {
					int installedCount = InvDBUtil.getInstance().getSWInstalledCount(parentSWID);
					int totalPurchasedCount = InvDBUtil.getInstance().getTotalCopiesPurchased(licenseID);
					int remainingLicenseCount = totalPurchasedCount - installedCount;
					long licExpiryDate = InvDBUtil.getInstance().getExpiryDate(licenseID);
					boolean isLicExpired = InvDBUtil.getInstance().isLicenseExpired(licExpiryDate);
					// The id is passed as both previous and new parent, so the usage row is
					// updated in place.
					InvDBUtil.getInstance().updateLicenseUsageTable(parentSWID, parentSWID, installedCount, remainingLicenseCount, isLicExpired);
				}
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while updating the license usage details for the parent sw list",e);
			}
		}
	}

	/**
	 * This method rebuilds the InvComputerToManagedSWRel entries of the given managed software ids:
	 * the existing entries are removed and one entry per computer and managed software is added with its installation count
	 * @param softwareIDList
	 * @throws Exception
	 */
	public void setInvComputerToManagedSWRel(List<Long> softwareIDList) throws Exception {
		String sourceMethod = "setInvComputerToManagedSWRel";
		// Unlike the single-id form, this one deletes the old relation rows itself before
		// rebuilding them.
		DataAccess.delete(new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), softwareIDList.toArray(), QueryConstants.IN));
		SelectQuery query = new SelectQueryImpl(Table.getTable("InvManagedSW"));
		query.addJoin(new Join("InvManagedSW", "InvSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join("InvSW", "InvSWInstalled", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" },Join.INNER_JOIN));
		query.addSelectColumn(new Column("InvSWInstalled", "COMPUTER_ID"));
		query.addSelectColumn(new Column("InvManagedSW", "MANAGED_SW_ID"));
		query.addSelectColumn(new Column("InvSWInstalled", "COMPUTER_ID").count());
		ArrayList groupList = new ArrayList();
		groupList.add(new Column("InvManagedSW", "MANAGED_SW_ID"));
		groupList.add(new Column("InvSWInstalled", "COMPUTER_ID"));
		GroupByClause groupBy = new GroupByClause(groupList);
		query.setGroupByClause(groupBy);
		query.setCriteria(new Criteria(Column.getColumn("InvManagedSW", "MANAGED_SW_ID"), softwareIDList.toArray(), QueryConstants.IN));
		DataObject newdobj = DataAccess.constructDataObject();
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;              
		try {
			conn = relapi.getConnection();
			ds = relapi.executeQuery(query, conn);
			while (ds.next()) {
				Object resourceID = ds.getValue(1);
				Object value = ds.getValue(2);
				Object count = ds.getValue(3);
				if ((resourceID != null) && (value != null) && (count != null)) {
					Row newRow = new Row("InvComputerToManagedSWRel");
					newRow.set("COMPUTER_ID", resourceID);
					newRow.set("MANAGED_SW_ID", value);
					newRow.set("INSTALLATION_COUNT", count);
					newdobj.addRow(newRow);
				}
			}
			DataAccess.add(newdobj);
			ds.close();
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", ex);
			throw ex;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (ds != null) {
					ds.close();
				}
			} catch (Exception ex) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while closing connection : ", ex);
				throw ex;
			}
		}
	}
	
	/**
	 * get list of removed child software from the existing parent software
	 * @param prevParentChildList
	 * @param currentParentChildList
	 * @return
	 */
	public ArrayList<Long> getRemovedChildSWList(List<Long> prevParentChildList, List<Long> currentParentChildList){
		// Ids in the previous list but not in the current one: previous 1, 2, 3 and current 2 give
		// 1 and 3. A null previous list gives an empty result.
		ArrayList<Long> removedSWList=new ArrayList<Long>();
		if(prevParentChildList != null){
			removedSWList.addAll(prevParentChildList);
				removedSWList.removeAll(currentParentChildList);
		}
		return removedSWList;
	}
	
	/**
	 * get the prohibited status of a software
	 * @param previousParentID
	 * @return
	 */
	public boolean getProhibitedStatus(Long previousParentID) {
          try{
		Criteria crit=new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"),previousParentID,QueryConstants.EQUAL);
          DataObject dobj=DataAccess.get("InvSW",crit);
          // True only for IS_USAGE_PROHIBITED 2; a read error gives false.
          int usage=(Integer)dobj.getFirstRow("InvSW").get("IS_USAGE_PROHIBITED");
          if(usage != 2){
            return false;
          }else{
            return true;
          }
          }catch(Exception e){
            SyMLogger.error(logger, sourceClass, "getProhibitedStatus", "Exception occurred while getting prohibited software status ", e);
          }
          return false;
          
	}

	/**
     * Returns the distinct software architectures in lower case
     * */
    public List getArchitectures() {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWExtn"));
        Column architectureCol = new Column("InvSWExtn", "ARCHITECTURE");
        // DISTINCT runs before lower-casing, so 'x64' and 'X64' both end up as 'x64' in the list.
        selectQuery.addSelectColumn(architectureCol.distinct());
        Connection connection = null;
        DataSet dataSet = null;
        List architectures = new ArrayList();
        try {
            connection = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while(dataSet.next()) {
                // A null architecture fails here; the catch keeps the values read so far.
                architectures.add(((String)dataSet.getValue(1)).toLowerCase());
            }
        }
        catch(Exception e) {
            SyMLogger.error(logger, sourceClass, "getArchitectures", "Exception occurred while getting list of available architetures ", e);
        }
        finally {
            try {
                if(dataSet != null) {
                    dataSet.close();
                }
                if(connection != null) {
                    connection.close();
                }
            }
            catch(Exception e) {
                SyMLogger.error(logger, sourceClass, "getArchitectures", "Exception occurred while closing connection and dataset ", e);
            }
        }
        return architectures;
    }

     /**
     * This method is used while we add with/without software criteria in resource list view
     */
    public static String getComputerWithOrWithoutSoftwareCriteria(String criteriaJSONString, String viewId, String placeHolder) {
        String criteriaList = "";
        try {
		JSONObject criteriaListJSON = new JSONObject();
		JSONArray criteriaListArrayJSON = new JSONArray();
		// Column ids of the view that belong to the placeholder; only criteria on these columns
		// are kept.
		ArrayList columnIdList = DCViewFilterUtil.getInstance().getColumnIdsForPlaceHolder(viewId, placeHolder, 1);
            if(criteriaJSONString != null) {
                JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
                JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");
                for(int i = 0; i < criteriaArray.length(); i++) {
                    JSONObject criteriaObject = (JSONObject)criteriaArray.get(i);
                    String columnID = criteriaObject.getString("columnId");
				// A non-numeric column id throws; the outer catch logs it and the empty string is
				// returned.
				if (columnIdList.contains(Long.valueOf(columnID))) {
					JSONObject individualCriteria = new JSONObject();
					String comparator = criteriaObject.getString("comparator");
					String value = criteriaObject.getString("value");
					// Whitespace is stripped from the comparator, so 'not equal' becomes
					// 'notequal', the form constructMultipleSWSubQuery tests for.
					comparator = comparator.replaceAll("\\s", "");
					individualCriteria.put("swCriteria", comparator);
					individualCriteria.put("swName", value);
					// The logical operator is copied only from the second kept criterion on, since
					// the first has nothing to join to.
					if (criteriaListArrayJSON.length() != 0) {
						String logOperator = criteriaObject.getString("logicalOperator");
						individualCriteria.put("logOperator", logOperator);
					}
					criteriaListArrayJSON.put(individualCriteria);
				}
			}
                // The result is an object with TOOLID and VALUES as a JSON string, or the empty
                // string when no criterion matched.
                if(criteriaListArrayJSON.length() !=0){
                    criteriaListJSON.put("TOOLID", viewId);
                    criteriaListJSON.put("VALUES", criteriaListArrayJSON);
                    criteriaList = criteriaListJSON.toString();
                }
            }
        }
        catch(Exception e) {
            SyMLogger.error(logger, sourceClass, "getComputerWithOrWithoutSoftwareCriteria", "Exception occurred while getting computer with or without criteria status ", e);
        }
        return criteriaList;
    }

    /**
     *This method is used for generating SQL queries based on the Specified Criteria for Specific Software Audit
     * @param criteriaList
     * @param sqlStr
     * @return crit
     */
    public static String constructMultipleSWSubQuery(String criteriaList, String sqlStr) {
        String crit = "";
        try {
            JSONObject criteriaObject = new JSONObject(criteriaList);
            String logicalOperator="";
            String swCriteria="";
             String swName="";
            
            // Walks the VALUES array built by getComputerWithOrWithoutSoftwareCriteria and appends
            // one Resource_ID condition per entry.
            if(!criteriaObject.isNull("VALUES")){
                JSONArray criteriaArray = criteriaObject.getJSONArray("VALUES");
                logger.log(Level.INFO, "CriteriaList: " +criteriaArray);
                for(int i=0;i<criteriaArray.length();i++){
                    
                    // Every entry but the last prepends '( ', and every entry but the first
                    // appends ' )', so n entries add n-1 matched pairs and the conditions nest
                    // from left to right.
                    if(i!=criteriaArray.length()-1){
                        crit ="( "+crit;
                    }
                    if(i==0)
                    {
                        // The first entry opens its condition here; later entries open it after
                        // their logical operator.
                        crit=crit+" (Resource.Resource_ID ";
                    }
                     try {
                        JSONObject criteriaObj = criteriaArray.getJSONObject(i);
                        swName=criteriaObj.optString("swName");
                        logicalOperator= criteriaObj.optString("logOperator");
                        if(!logicalOperator.trim().equalsIgnoreCase("")){
                            // Only a plain AND / OR goes into the SQL text
                            String sqlOperator = logicalOperator.trim().equalsIgnoreCase("or") ? "OR" : "AND";
                            crit=crit +" "+sqlOperator+" "+" (Resource.Resource_ID ";
                        }
                        swCriteria=criteriaObj.optString("swCriteria");
                    // equal and like become IN, notequal and notlike NOT IN; any other comparator
                    // adds neither.
                    if(swCriteria.equals("equal")||swCriteria.equals("like"))
                    {
                        crit+=" in ";
                    }
                    else if(swCriteria.equals("notequal")|| swCriteria.equals("notlike"))
                    {
                         crit+=" not in ";
                    }
                        if(!swName.trim().equalsIgnoreCase("")){
                            if(!logicalOperator.trim().equalsIgnoreCase(""))
                                logger.log(Level.INFO, "Logical operator"+logicalOperator+ "SW Name "+swName+"  Criteria "+swCriteria);
                            else
                                logger.log(Level.INFO, "SW Name "+swName+"  Criteria "+swCriteria);
                            // Single quotes are doubled so the name stays inside its SQL string
                            // literal.
                            swName=swName.replaceAll("'","''");

                            // Each entry appends sqlStr, ' where' or ' and', the name test with
                            // DBUtil's condition prefix, and two closing parentheses; the entry
                            // opened only one, so sqlStr has to open the other. Two entries, equal
                            // A then or notlike B, read ( (Resource_ID in ...='A')) OR
                            // (Resource_ID not in ... like '%B%')) ).
                            if(swCriteria.equals("equal")||swCriteria.equals("notequal"))
                            {
                                // The test runs on the lower-cased sqlStr, so WHERE in any case
                                // counts.
                                if(!sqlStr.toLowerCase().contains("where"))
                                    crit=crit+sqlStr+" where InvSW.software_NAME "+" = "+DBUtil.getConditionPrefix()+"'"+swName+"'))";
                                else
                                crit=crit+sqlStr+" and InvSW.software_NAME "+" = "+DBUtil.getConditionPrefix()+"'"+swName+"'))";
                            }
                            else if(swCriteria.equals("like")||swCriteria.equals("notlike"))
                            {
                                if(!sqlStr.toLowerCase().contains("where"))
                                    crit=crit+sqlStr+" where InvSW.software_NAME "+" like "+DBUtil.getConditionPrefix()+"'%"+swName+"%'))";
                                else
                                    crit=crit+sqlStr+" and InvSW.software_NAME "+" like "+DBUtil.getConditionPrefix()+"'%"+swName+"%'))";
                            }  
                        }
                        
                        if(i!=0){
                            crit=crit+" )";
                        }
                                 }
                    catch (Exception e) {
                         SyMLogger.error(logger, "InvSoftwareAuditViewController", "getVariableVale", "Exception occurred while constructing criteria for comptuer with/without specific software report .. ", e);
                    }
                }
            }
            
        } catch (Exception e) {
           SyMLogger.error(logger, sourceClass, "constructMultipleSWSubQuery", "Exception occurred while constructing Multiple SW SubQuery ", e);
        }
        return crit;
    }

}
