/*
 * Computes how many records each report view holds and stores that number in the ViewSummary
 * table. updateViewSummary runs updateViewRecordCounts for one category id or for a fixed series
 * of six. updateViewRecordCounts loads each view's configuration through getViewDetails and picks
 * one of two count paths. The first runs a stored native COUNT_QUERY through
 * getRecordCountByNativeQuery, which may rewrite it with modifyQuery. The second takes the view's
 * saved SelectQuery, reshapes it by category and view id, turns it into a distinct count, and runs
 * it in getRecordCount. updateRecordCountForView then upserts each count, which can be -1, and
 * deleteViewCountSummary clears the table. The methods are static, share only the logger, and each
 * query opens and closes its own connection.
 */
package com.adventnet.sym.server.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.activedir.util.ADReportsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.start.util.DateTime;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static helpers; the private constructor below keeps it from being instantiated.
 */
public class ViewDataHandler {
    private static Logger logger = Logger.getLogger(ViewDataHandler.class.getName());

    private ViewDataHandler() {
    }

    /**
     * Public entry point. A null id runs categories 1, 2, 3, 6, 10 and 78 in that order, each
     * wrapped in start and finish log lines; any other id runs just that category. Every exception
     * is logged and swallowed, so callers never see a failure. With null, the six calls share one
     * try block, so an exception that escapes one category (for example from getViewDetails) skips
     * all the categories after it.
     */
    public static void updateViewSummary(final Integer categoryId) {
        try {
            if (categoryId == null) {
                ViewDataHandler.logger.log(Level.INFO, "Starting summary calculation for user reports...");
                updateViewRecordCounts(new Integer(1));
                ViewDataHandler.logger.log(Level.INFO, "Finishing summary calculation for user reports");
                ViewDataHandler.logger.log(Level.INFO, "Starting summary calculation for computer reports...");
                updateViewRecordCounts(new Integer(2));
                ViewDataHandler.logger.log(Level.INFO, "Finishing summary calculation for computer reports");
                ViewDataHandler.logger.log(Level.INFO, "Starting summary calculation for group reports...");
                updateViewRecordCounts(new Integer(3));
                ViewDataHandler.logger.log(Level.INFO, "Finishing summary calculation for group reports");
                ViewDataHandler.logger.log(Level.INFO, "Starting summary calculation for ou reports...");
                updateViewRecordCounts(new Integer(6));
                ViewDataHandler.logger.log(Level.INFO, "Finishing summary calculation for ou reports");
                ViewDataHandler.logger.log(Level.INFO, "Starting summary calculation for domain reports...");
                updateViewRecordCounts(new Integer(10));
                ViewDataHandler.logger.log(Level.INFO, "Finishing summary calculation for domain reports");
                ViewDataHandler.logger.log(Level.INFO, "Starting summary calculation for gpo reports...");
                updateViewRecordCounts(new Integer(78));
                ViewDataHandler.logger.log(Level.INFO, "Finishing summary calculation for gpo reports");
            }
            else {
                updateViewRecordCounts(categoryId);
            }
        }
        catch (final Exception ex) {
            ViewDataHandler.logger.log(Level.WARNING, "Caught exception while updating view details for given category id: " + categoryId, ex);
        }
    }

    /**
     * Walks every ViewParams row of the category. If a ViewSummaryParams row exists for the view,
     * its native COUNT_QUERY is used. Otherwise the code follows the chain ViewConfiguration,
     * ACTableViewConfig, CustomViewConfiguration, ACSQLString to reach a saved SelectQuery. When
     * either path yields a count, it is written with updateRecordCountForView. A view whose chain
     * breaks is only logged, and its stored count stays as it was.
     */
    private static void updateViewRecordCounts(final Integer categoryId) throws Exception {
        try {
            // Guards direct calls; updateViewSummary never passes null here, because a null id is
            // expanded into the fixed list first.
            if (categoryId == null) {
                return;
            }
            // viewDO holds the joined rows of every table in getViewDetails for this category. The
            // lookups below pick single rows from it by criteria instead of querying again.
            final DataObject viewDO = getViewDetails(categoryId);
            ViewDataHandler.logger.log(Level.INFO, "View DO = " + viewDO);
            if (viewDO.isEmpty()) {
                ViewDataHandler.logger.log(Level.WARNING, "Cannot update view record counts. View details not available in DB for given category id: " + categoryId);
                return;
            }
            final Iterator viewRows = viewDO.getRows("ViewParams");
            while (viewRows.hasNext()) {
                // -1 marks "no count obtained"; it is reset for each view so one view's count
                // never carries over to the next.
                int recordCount = -1;
                final Row vRow = (Row)viewRows.next();
                final int viewId = (int)vRow.get("VIEW_ID");
                final String viewName = (String)vRow.get("VIEW_NAME");
                ViewDataHandler.logger.log(Level.INFO, "Going to calculate summary count for view: " + viewName);
                // The presence of a ViewSummaryParams row for this VIEW_ID decides which count
                // path is taken.
                final Criteria vpCri = new Criteria(Column.getColumn("ViewSummaryParams", "VIEW_ID"), (Object)viewId, QueryConstants.EQUAL);
                final Row vpRow = viewDO.getRow("ViewSummaryParams", vpCri);
                ViewDataHandler.logger.log(Level.INFO, "VpRow = " + vpRow);
                ViewDataHandler.logger.log(Level.INFO, "ViewSummaryParams: " + vpRow);
                if (vpRow != null) {
                    final String countSQL = (String)vpRow.get("COUNT_QUERY");
                    ViewDataHandler.logger.log(Level.INFO, "Native count query: " + countSQL + "\t for view: " + viewName);
                    try {
                        // Passing TRUE as the scheduled-task flag makes modifyQuery blank the
                        // computer join placeholder instead of filtering by the logged-in user, so
                        // the count covers all computers.
                        recordCount = getRecordCountByNativeQuery(countSQL, viewId, Boolean.TRUE);
                        ViewDataHandler.logger.log(Level.INFO, "Going to update the record count for view: " + viewName + " with count: " + recordCount);
                        // An exception here is caught per view, so one failing view does not stop
                        // the loop over the others.
                        updateRecordCountForView(viewId, recordCount);
                    }
                    catch (final Exception ex) {
                        ViewDataHandler.logger.log(Level.WARNING, "Caught exception while updating record count for the view: " + viewName, ex);
                    }
                }
                else {
                    final Criteria viewNameCri = new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), (Object)viewName, QueryConstants.EQUAL, false);
                    final Row viewConfigRow = viewDO.getRow("ViewConfiguration", viewNameCri);
                    if (viewConfigRow == null) {
                        ViewDataHandler.logger.log(Level.INFO, "ViewConfiguration is null for view : " + viewName);
                    }
                    else {
                        // Each lookup uses the same column pair as the matching left join in
                        // getViewDetails: VIEWNAME_NO to NAME, CVNAME to CVID, and QUERYID to
                        // QUERYID.
                        final Criteria acTableCri = new Criteria(Column.getColumn("ACTableViewConfig", "NAME"), viewConfigRow.get("VIEWNAME_NO"), QueryConstants.EQUAL);
                        final Row acTableRow = viewDO.getRow("ACTableViewConfig", acTableCri);
                        if (acTableRow == null) {
                            ViewDataHandler.logger.log(Level.INFO, "ACTableViewConfig is null for view : " + viewName);
                        }
                        else {
                            final Criteria cvcCri = new Criteria(Column.getColumn("CustomViewConfiguration", "CVID"), acTableRow.get("CVNAME"), QueryConstants.EQUAL);
                            final Row cvcRow = viewDO.getRow("CustomViewConfiguration", cvcCri);
                            if (cvcRow == null) {
                                ViewDataHandler.logger.log(Level.INFO, "CustomViewConfiguration is null for view : " + viewName);
                            }
                            else {
                                final Criteria acSQLCri = new Criteria(Column.getColumn("ACSQLString", "QUERYID"), cvcRow.get("QUERYID"), QueryConstants.EQUAL);
                                final Row acsqlRow = viewDO.getRow("ACSQLString", acSQLCri);
                                if (acsqlRow == null) {
                                    final Long queryId = (Long)cvcRow.get("QUERYID");
                                    SelectQuery reportQuery = QueryUtil.getSelectQuery(queryId);
                                    ViewDataHandler.logger.log(Level.INFO, "reportQuery view : " + viewName + " is: " + reportQuery);
                                    if (reportQuery != null) {
                                        // Clearing the range drops any row limit, so the count
                                        // covers every matching row and not just one page.
                                        reportQuery.setRange(null);
                                        // Applies the category-specific reshaping and the special
                                        // view-id rewrites before the select columns are swapped
                                        // for a count.
                                        reportQuery = customizeSelectQuery(reportQuery, viewId, categoryId);
                                        try {
                                            recordCount = getRecordCount(reportQuery, viewId);
                                            ViewDataHandler.logger.log(Level.INFO, "Going to update the record count for view: " + viewName + " with count: " + recordCount);
                                            updateRecordCountForView(viewId, recordCount);
                                        }
                                        catch (final Exception ex) {
                                            ViewDataHandler.logger.log(Level.WARNING, "Caught exception while updating record count for the view: " + vRow.get("VIEW_NAME"), ex);
                                        }
                                    }
                                }
                                else {
                                    ViewDataHandler.logger.log(Level.INFO, "Need to handle with native query for the count for view: " + viewName);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (final Exception ex2) {
            ViewDataHandler.logger.log(Level.WARNING, "Caught exception while updating view details for given category id: " + categoryId, ex2);
            // Rethrows after logging, so updateViewSummary logs the failure again with the
            // category id and stops any remaining categories.
            throw ex2;
        }
    }

    /**
     * Dispatches on categoryId to the matching ReportSelectQueryUtil customizer. Category 10 is
     * customized only for view 9, and any other category is left as it is. Every query then goes
     * through customizeIfSpecialQuery. Example: category 10 with view 5 skips all the branches, so
     * only the special view-id check can change the query.
     */
    private static SelectQuery customizeSelectQuery(SelectQuery query, final int viewId, final int categoryId) throws Exception {
        ViewDataHandler.logger.log(Level.INFO, "going to invoke customize query for viewId: " + viewId + "\t categoryId: " + categoryId);
        if (categoryId == 1) {
            ViewDataHandler.logger.log(Level.INFO, "going to invoke USER_LIST for viewId: " + viewId);
            query = ReportSelectQueryUtil.getInstance().customizeUserReportQuery(query, viewId, null, null);
        }
        else if (categoryId == 2) {
            ViewDataHandler.logger.log(Level.INFO, "going to invoke COMPUTER_LIST for viewId: " + viewId);
            query = ReportSelectQueryUtil.getInstance().customizeComputerReportQuery(query, viewId, null, Boolean.TRUE, null);
        }
        else if (categoryId == 3) {
            ViewDataHandler.logger.log(Level.INFO, "going to invoke GROUP_LIST for viewId: " + viewId);
            query = ReportSelectQueryUtil.getInstance().customizeGroupReportQuery(query, viewId, null, null);
        }
        else if (categoryId == 6) {
            ViewDataHandler.logger.log(Level.INFO, "going to invoke OU_LIST for viewId: " + viewId);
            query = ReportSelectQueryUtil.getInstance().customizeOUReportQuery(query, viewId, null, null);
        }
        else if (categoryId == 10 && viewId == 9) {
            ViewDataHandler.logger.log(Level.INFO, "going to invoke DOMAIN_REPORTS for viewId: " + viewId);
            query = ReportSelectQueryUtil.getInstance().customizeGPCOReportQuery(query, viewId, null);
        }
        else if (categoryId == 78) {
            ViewDataHandler.logger.log(Level.INFO, "going to invoke GPO_LIST for viewId: " + viewId);
            query = ReportSelectQueryUtil.getInstance().customizeGPOReportQuery(query, viewId, null, null);
        }
        // This runs after the category customization, so a special view can discard that work and
        // keep only the criteria it produced.
        query = customizeIfSpecialQuery(query, viewId, categoryId);
        return query;
    }

    /**
     * Views 300, 301, 305, 306, 308, 309, 600, 601, 603 and 604 get the category's base query
     * carrying the incoming query's criteria. View 302 gets the base query plus an inner join to
     * ADGroupMemberRel, and the incoming criteria are not carried over. Any other view returns the
     * query untouched.
     */
    private static SelectQuery customizeIfSpecialQuery(SelectQuery query, final int viewId, final int categoryId) {
        try {
            // The negated test sends the six 30x ids listed here to the else branch.
            if (viewId != 300 && viewId != 301 && viewId != 308 && viewId != 309 && viewId != 305 && viewId != 306) {
                if (viewId == 302) {
                    // constructBaseQueryForViewCategory returns null for categories other than 3
                    // and 6. The call on it then throws, and the catch below returns the query as
                    // it stood.
                    final SelectQuery squery = constructBaseQueryForViewCategory(categoryId);
                    squery.addJoin(new Join("ADGroup", "ADGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                    query = squery;
                }
                else if (viewId == 600 || viewId == 603 || viewId == 604 || viewId == 601) {
                    final SelectQuery squery = constructBaseQueryForViewCategory(categoryId);
                    squery.setCriteria(query.getCriteria());
                    query = squery;
                }
            }
            else {
                final SelectQuery squery = constructBaseQueryForViewCategory(categoryId);
                squery.setCriteria(query.getCriteria());
                query = squery;
            }
        }
        catch (final Exception ex) {
            // On any exception the query is returned unchanged, so counting goes on with the
            // customized query.
            ViewDataHandler.logger.log(Level.WARNING, "Caught exception while customizing special select query: " + query + "\t for view id: " + viewId, ex);
        }
        return query;
    }

    /**
     * Builds ADResource inner-joined on RESOURCE_ID to ADGroup for category 3, or to ADOU for
     * category 6. Other categories get null. The "*" select column is only a placeholder, because
     * replaceSelectColumnsByCountColumn removes every select column before counting.
     */
    private static SelectQuery constructBaseQueryForViewCategory(final int categoryId) {
        SelectQuery selQuery = null;
        if (categoryId == 3) {
            final String baseTableName = "ADResource";
            selQuery = (SelectQuery)new SelectQueryImpl(Table.getTable(baseTableName));
            selQuery.addJoin(new Join(baseTableName, "ADGroup", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            selQuery.addSelectColumn(Column.getColumn((String)null, "*"));
        }
        else if (categoryId == 6) {
            final String baseTableName = "ADResource";
            selQuery = (SelectQuery)new SelectQueryImpl(Table.getTable(baseTableName));
            selQuery.addJoin(new Join(baseTableName, "ADOU", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            selQuery.addSelectColumn(Column.getColumn((String)null, "*"));
        }
        return selQuery;
    }

    /**
     * Turns a row query into a single count. It drops the range and every select column, then adds
     * COUNT(DISTINCT base.RESOURCE_ID) aliased RESOURCE_COUNT. The base table is the first entry
     * of the table list. It returns null when that table is neither Resource nor ADResource
     * (case-insensitive). If an exception is thrown, it returns the query as far as it was
     * changed.
     */
    private static SelectQuery replaceSelectColumnsByCountColumn(SelectQuery query, final int viewId) {
        try {
            final List selectCols = query.getSelectColumns();
            query.setRange(null);
            // colSize is read once before the loop, so the bound is the original number of select
            // columns.
            for (int colSize = selectCols.size(), s = 0; s < colSize; ++s) {
                query.removeSelectColumn((Column)selectCols.get(s));
            }
            final List tables = query.getTableList();
            final Table baseTable = (Table)tables.get(0);
            final String baseTableName = baseTable.getTableName();
            // Without an alias the table name is used as the qualifier. Example: ADResource with
            // no alias gives the column ADResource.RESOURCE_ID.
            String baseTableAlias = baseTable.getTableAlias();
            if (baseTableAlias == null) {
                ViewDataHandler.logger.log(Level.WARNING, "Basetable alias is null for view id: " + viewId);
                baseTableAlias = baseTableName;
            }
            if (baseTableName.equalsIgnoreCase("Resource") || baseTableName.equalsIgnoreCase("ADResource")) {
                Column selCol = new Column(baseTableAlias, "RESOURCE_ID");
                // DISTINCT makes each resource count once even when joins repeat it. A group
                // joined to three member rows still adds 1.
                selCol = selCol.distinct();
                selCol = selCol.count();
                selCol.setColumnAlias("RESOURCE_COUNT");
                query.addSelectColumn(selCol);
                return query;
            }
            ViewDataHandler.logger.log(Level.WARNING, "Basetable is not Resource for view id: " + viewId);
            return null;
        }
        catch (final Exception ex) {
            ViewDataHandler.logger.log(Level.WARNING, "Caught exception while replacing count column in select query: " + query, ex);
            return query;
        }
    }

    /**
     * Public so other callers can run a native count; updateViewRecordCounts passes TRUE as the
     * scheduled-task flag. Listed view ids are rewritten by modifyQuery first. The loop keeps the
     * first column of the last row, read as a Long and parsed as an int. A value above
     * Integer.MAX_VALUE throws during parsing and is caught. Any failure leaves the last value
     * assigned, which is -1 if none was read. The dataset and connection are closed in the finally
     * block.
     */
    public static int getRecordCountByNativeQuery(String query, final int viewId, final boolean isFromScheduledTask) {
        int recordCount = -1;
        Connection conn = null;
        DataSet dataSet = null;
        final RelationalAPI relapi = RelationalAPI.getInstance();
        final ArrayList<Integer> getReportIDForWhichQueryToBeModified = getReportIDsForQueryToBeModified();
        // Only the thirteen ids from getReportIDsForQueryToBeModified are rewritten; other views
        // run their stored SQL as it is.
        if (!getReportIDForWhichQueryToBeModified.isEmpty() && getReportIDForWhichQueryToBeModified.contains(viewId)) {
            ViewDataHandler.logger.log(Level.INFO, "Modifying the query.........." + viewId);
            query = modifyQuery(viewId, query, isFromScheduledTask);
        }
        try {
            ViewDataHandler.logger.log(Level.INFO, "Query to be executed = " + query + " :: : " + viewId);
            conn = relapi.getConnection();
            dataSet = relapi.executeQuery(query, conn);
            while (dataSet.next()) {
                // Example: a query returning one row with 42 yields 42, while a query returning no
                // rows leaves -1.
                recordCount = Integer.parseInt(((Long)dataSet.getValue(1)).toString());
            }
        }
        catch (final Exception ex) {
            ViewDataHandler.logger.log(Level.WARNING, "Caught exception while executing native select query: " + query, ex);
        }
        finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
            catch (final Exception ex2) {
                ViewDataHandler.logger.log(Level.WARNING, "Caught exception while closing the connection ", ex2);
            }
        }
        return recordCount;
    }

    /**
     * Builds a new list on each call holding thirteen view ids. Of these, only 108, 201, 211, 212
     * and 215 get their own clause in modifyQuery. The rest go only through the placeholder and
     * login handling there.
     */
    private static ArrayList<Integer> getReportIDsForQueryToBeModified() {
        final ArrayList<Integer> getReportIDForWhichQueryToBeModified = new ArrayList<Integer>();
        try {
            getReportIDForWhichQueryToBeModified.add(108);
            getReportIDForWhichQueryToBeModified.add(200);
            getReportIDForWhichQueryToBeModified.add(211);
            getReportIDForWhichQueryToBeModified.add(215);
            getReportIDForWhichQueryToBeModified.add(212);
            getReportIDForWhichQueryToBeModified.add(201);
            getReportIDForWhichQueryToBeModified.add(202);
            getReportIDForWhichQueryToBeModified.add(203);
            getReportIDForWhichQueryToBeModified.add(204);
            getReportIDForWhichQueryToBeModified.add(210);
            getReportIDForWhichQueryToBeModified.add(213);
            getReportIDForWhichQueryToBeModified.add(214);
            getReportIDForWhichQueryToBeModified.add(216);
        }
        catch (final Exception e) {
            ViewDataHandler.logger.log(Level.SEVERE, "Exception occurred while getting report ids for which query to be modified..", e);
        }
        return getReportIDForWhichQueryToBeModified;
    }

    /**
     * Adds a per-view clause, then resolves the ${ADCOMPUTER_USERRESOURCE_JOIN} placeholder. Views
     * 108, 211, 212 and 215 append a "where" clause, so their stored SQL must end without one. Any
     * exception is logged, and the query is returned as far as it was modified.
     */
    private static String modifyQuery(final int viewID, String query, final boolean isFromScheduledTask) {
        try {
            if (viewID == 108) {
                // Passwords that expire between now and one week from now
                final long currentTime = System.currentTimeMillis();
                // 604800000 = 7 × 24 × 60 × 60 × 1000. MAX_PWD_AGE is multiplied by 60*60*1000*24,
                // which turns days into milliseconds. The two bounds keep rows whose
                // PWD_LAST_SET_DATE plus that age falls between now and now plus one week.
                // Example: a 42-day maximum with a password set 40 days ago expires in 2 days and
                // is counted.
                final long periodInMilSec = 604800000L;
                final String crit = " where  (ADUserPWDInfo.PWD_LAST_SET_DATE <= " + (currentTime + periodInMilSec) + "-(ADDomainPWDInfo.MAX_PWD_AGE*60*60*1000*24)) " + " and  (ADUserPWDInfo.PWD_LAST_SET_DATE >= (" + currentTime + "-(ADDomainPWDInfo.MAX_PWD_AGE*60*60*1000*24))) and " + " ADUserPWDInfo.IS_PWD_NEVER_EXPIRES = '0' ";
                if (query != null) {
                    query += crit;
                }
            }
            else if (viewID == 201) {
                // Replaces the placeholder with WHERE (fragment OR fragment OR …) AND (NOT
                // fragment). Each fragment comes from ADReportsUtil for ADComputer.OS_NAME and the
                // value shown. If the placeholder is absent, the query is left as it is for this
                // view.
                if (query != null && query.contains("${OS_NAME_CRITERIA}")) {
                    final StringBuilder windowsOSCriteria = new StringBuilder();
                    final ADReportsUtil adReportsUtil = new ADReportsUtil();
                    windowsOSCriteria.append(" ");
                    windowsOSCriteria.append("WHERE");
                    windowsOSCriteria.append("(");
                    windowsOSCriteria.append(adReportsUtil.getCriteriaInString("ADComputer", "OS_NAME", "2000"));
                    windowsOSCriteria.append(" ");
                    windowsOSCriteria.append("OR");
                    windowsOSCriteria.append(" ");
                    windowsOSCriteria.append(adReportsUtil.getCriteriaInString("ADComputer", "OS_NAME", "XP"));
                    windowsOSCriteria.append(" ");
                    windowsOSCriteria.append("OR");
                    windowsOSCriteria.append(" ");
                    windowsOSCriteria.append(adReportsUtil.getCriteriaInString("ADComputer", "OS_NAME", "Vista"));
                    windowsOSCriteria.append(" ");
                    windowsOSCriteria.append("OR");
                    windowsOSCriteria.append(" ");
                    windowsOSCriteria.append(adReportsUtil.getCriteriaInString("ADComputer", "OS_NAME", "Windows 7"));
                    windowsOSCriteria.append(" ");
                    windowsOSCriteria.append("OR");
                    windowsOSCriteria.append(" ");
                    windowsOSCriteria.append(adReportsUtil.getCriteriaInString("ADComputer", "OS_NAME", "Windows 8"));
                    windowsOSCriteria.append(" ");
                    windowsOSCriteria.append("OR");
                    windowsOSCriteria.append(" ");
                    windowsOSCriteria.append(adReportsUtil.getCriteriaInString("ADComputer", "OS_NAME", "Windows 10"));
                    windowsOSCriteria.append(")");
                    windowsOSCriteria.append(" ");
                    windowsOSCriteria.append("AND");
                    windowsOSCriteria.append(" ");
                    windowsOSCriteria.append("(");
                    windowsOSCriteria.append("NOT");
                    windowsOSCriteria.append(adReportsUtil.getCriteriaInString("ADComputer", "OS_NAME", "Server"));
                    windowsOSCriteria.append(")");
                    ViewDataHandler.logger.log(Level.INFO, "Windows os criteria = " + windowsOSCriteria);
                    query = query.replace("${OS_NAME_CRITERIA}", windowsOSCriteria);
                }
            }
            else if (viewID == 211) {
                if (query != null) {
                    // The week bounds come from the date1 and date2 entries of the DateTime
                    // result. If that result is null, both bounds stay null and are concatenated
                    // as the literal text null.
                    final Hashtable periodValuesHash = DateTime.determine_From_To_Times("this_week");
                    Long startDate = null;
                    Long endDate = null;
                    if (periodValuesHash != null) {
                        startDate = (Long)periodValuesHash.get("date1");
                        endDate = (Long)periodValuesHash.get("date2");
                    }
                    query = query + " where (ADResource.CREATION_TIME >= " + startDate + ") AND (ADResource.CREATION_TIME <= " + endDate + " )";
                }
            }
            else if (viewID == 212) {
                if (query != null) {
                    final Hashtable periodValuesHash = DateTime.determine_From_To_Times("this_week");
                    Long startDate = null;
                    Long endDate = null;
                    if (periodValuesHash != null) {
                        startDate = (Long)periodValuesHash.get("date1");
                        endDate = (Long)periodValuesHash.get("date2");
                    }
                    // Same week window as view 211, but tested against ADComputer.LAST_LOGON
                    // instead of creation time.
                    query = query + " where (ADComputer.LAST_LOGON >= " + startDate + ") AND (ADComputer.LAST_LOGON <= " + endDate + " )";
                }
            }
            else if (viewID == 215) {
                if (query != null) {
                    final Hashtable periodValuesHash = DateTime.determine_From_To_Times("this_week");
                    Long startDate = null;
                    Long endDate = null;
                    if (periodValuesHash != null) {
                        startDate = (Long)periodValuesHash.get("date1");
                        endDate = (Long)periodValuesHash.get("date2");
                    }
                    // Counts resources modified this week whose modification time differs from
                    // their creation time, so a resource that was only created this week is left
                    // out.
                    query = query + " where (ADResource.MODIFIED_TIME >= " + startDate + ") AND (ADResource.MODIFIED_TIME <= " + endDate + " AND (ADResource.CREATION_TIME != ADResource.MODIFIED_TIME))";
                }
            }
            // Scheduled runs blank the placeholder so the count covers every computer. Other runs
            // look up the current login. Users with the All_Managed_Computer role also get the
            // blank. Everyone else gets a left join to UserResourceMapping filtered by their login
            // id.
            if (isFromScheduledTask) {
                ViewDataHandler.logger.log(Level.INFO, "Replacing ${ADCOMPUTER_USERRESOURCE_JOIN}");
                if (query.contains("${ADCOMPUTER_USERRESOURCE_JOIN}")) {
                    query = query.replace("${ADCOMPUTER_USERRESOURCE_JOIN}", " ");
                }
            }
            else if (query != null) {
                final Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                ViewDataHandler.logger.log(Level.INFO, "LoginId = " + loginID);
                final boolean isUserManageAllComputer = DMUserHandler.isUserInRole(loginID, "All_Managed_Computer");
                if (!isUserManageAllComputer) {
                    query = query.replace("${ADCOMPUTER_USERRESOURCE_JOIN}", " left join UserResourceMapping on UserResourceMapping.RESOURCE_ID = ADcomputer.RESOURCE_ID");
                    // Only "where" and "WHERE" are detected; a mixed-case "Where" would get a
                    // second where appended. Example: "… from ADComputer
                    // ${ADCOMPUTER_USERRESOURCE_JOIN}" with login 5 ends in "left join
                    // UserResourceMapping … where UserResourceMapping.LOGIN_ID = 5".
                    if (!query.contains("where") && !query.contains("WHERE")) {
                        query = query + " where UserResourceMapping.LOGIN_ID = " + loginID;
                    }
                    else {
                        query = query + " and (UserResourceMapping.LOGIN_ID = " + loginID + ")";
                    }
                }
                else {
                    query = query.replace("${ADCOMPUTER_USERRESOURCE_JOIN}", " ");
                }
            }
            ViewDataHandler.logger.log(Level.INFO, "Query after modified : " + query);
        }
        catch (final Exception e) {
            ViewDataHandler.logger.log(Level.SEVERE, "Exception occurred during modifying the count query...", e);
        }
        return query;
    }

    /**
     * Drops the range and converts the query with replaceSelectColumnsByCountColumn. It renders
     * the result to SQL with getSelectSQL and runs it, keeping the last non-null first-column
     * value. Only QueryConstructionException and SQLException are caught here and leave -1. Other
     * exceptions, such as a failed parse, reach updateViewRecordCounts, which logs them and writes
     * no count for that view.
     */
    private static int getRecordCount(final SelectQuery query, final int viewId) {
        int recordCount = -1;
        Connection conn = null;
        final RelationalAPI relapi = RelationalAPI.getInstance();
        try {
            query.setRange(null);
            final SelectQuery countQuery = replaceSelectColumnsByCountColumn(query, viewId);
            final String executeQuery = RelationalAPI.getInstance().getSelectSQL(countQuery);
            ViewDataHandler.logger.log(Level.INFO, "Select Query to be executed for view id: " + viewId + "\t query: " + countQuery);
            conn = relapi.getConnection();
            final DataSet ds = relapi.executeQuery(executeQuery, conn);
            while (ds.next()) {
                final Object value = ds.getValue(1);
                if (value != null) {
                    recordCount = Integer.parseInt(String.valueOf(value));
                }
            }
            ds.close();
        }
        catch (final QueryConstructionException ex2) {
            ViewDataHandler.logger.log(Level.WARNING, "Caught exception while executing the select query: " + query, ex2);
        }
        catch (final SQLException ex3) {
            ViewDataHandler.logger.log(Level.WARNING, "Caught exception while executing the select query: " + query, ex3);
        }
        finally {
            try {
                // The connection is closed in finally on both the normal path and the caught error
                // paths.
                if (conn != null) {
                    conn.close();
                }
            }
            catch (final Exception ex) {
                ViewDataHandler.logger.log(Level.WARNING, "Caught exception while closing the connection", ex);
            }
        }
        return recordCount;
    }

    /**
     * Upserts the count keyed by VIEW_ID. If no row exists, it adds a new one; otherwise it
     * overwrites RECORD_COUNT on the existing row. The value is stored as given, including -1.
     * Persistence errors are logged and not thrown.
     */
    public static void updateRecordCountForView(final int viewId, final int recordCount) {
        try {
            // The row carrying only VIEW_ID serves as the lookup key for the get below and is
            // reused as the new row when none is found.
            final Row viewSumRow = new Row("ViewSummary");
            viewSumRow.set("VIEW_ID", (Object)new Integer(viewId));
            final DataObject viewSumDO = SyMUtil.getPersistence().get("ViewSummary", viewSumRow);
            if (viewSumDO.isEmpty()) {
                viewSumRow.set("VIEW_ID", (Object)new Integer(viewId));
                viewSumRow.set("RECORD_COUNT", (Object)new Integer(recordCount));
                viewSumDO.addRow(viewSumRow);
                SyMUtil.getPersistence().add(viewSumDO);
            }
            else {
                final Row temp = viewSumDO.getRow("ViewSummary");
                temp.set("RECORD_COUNT", (Object)new Integer(recordCount));
                viewSumDO.updateRow(temp);
                SyMUtil.getPersistence().update(viewSumDO);
            }
        }
        catch (final Exception ex) {
            ViewDataHandler.logger.log(Level.WARNING, "Caught exception while updating report summary for view id: " + viewId + "\t with record count: " + recordCount, ex);
        }
    }

    /**
     * Loads the rows for the category as one DataObject. Inner joins to ReportSubCategory and
     * ReportCategory keep only views that have a subcategory in an existing category. Left joins
     * to the ViewConfiguration chain and to ViewSummaryParams keep views that lack those rows,
     * which is why updateViewRecordCounts checks each looked-up row for null. A null categoryId
     * applies no filter. Exceptions are logged and rethrown.
     */
    private static DataObject getViewDetails(final Integer categoryId) throws Exception {
        try {
            final String baseTableName = "ViewParams";
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable(baseTableName));
            query.addJoin(new Join(baseTableName, "ReportSubCategory", new String[] { "SUB_CATEGORY_ID" }, new String[] { "SUB_CATEGORY_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("ReportSubCategory", "ReportCategory", new String[] { "CATEGORY_ID" }, new String[] { "CATEGORY_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join(baseTableName, "ViewConfiguration", new String[] { "VIEW_NAME" }, new String[] { "VIEWNAME" }, Join.LEFT_JOIN));
            query.addJoin(new Join("ViewConfiguration", "ACTableViewConfig", new String[] { "VIEWNAME_NO" }, new String[] { "NAME" }, Join.LEFT_JOIN));
            query.addJoin(new Join("ACTableViewConfig", "CustomViewConfiguration", new String[] { "CVNAME" }, new String[] { "CVID" }, Join.LEFT_JOIN));
            query.addJoin(new Join("CustomViewConfiguration", "ACSQLString", new String[] { "QUERYID" }, new String[] { "QUERYID" }, Join.LEFT_JOIN));
            query.addJoin(new Join(baseTableName, "ViewSummaryParams", new String[] { "VIEW_ID" }, new String[] { "VIEW_ID" }, Join.LEFT_JOIN));
            if (categoryId != null) {
                final Column catCol = Column.getColumn("ReportCategory", "CATEGORY_ID");
                final Criteria criteria = new Criteria(catCol, (Object)categoryId, QueryConstants.EQUAL);
                query.setCriteria(criteria);
            }
            query.addSelectColumn(Column.getColumn((String)null, "*"));
            final DataObject resultDO = SyMUtil.getPersistence().get(query);
            return resultDO;
        }
        catch (final Exception ex) {
            ViewDataHandler.logger.log(Level.WARNING, "Caught exception while retrieving view details with given category id: " + categoryId, ex);
            throw ex;
        }
    }

    /**
     * Passing null criteria deletes every ViewSummary row, so no counts are stored until
     * updateViewSummary or updateRecordCountForView writes them again. Failures are logged only.
     */
    public static void deleteViewCountSummary() {
        try {
            DataAccess.delete("ViewSummary", (Criteria)null);
        }
        catch (final Exception ex) {
            ViewDataHandler.logger.log(Level.WARNING, "Caught exception while deleting ViewSummary entries.", ex);
        }
    }
}
