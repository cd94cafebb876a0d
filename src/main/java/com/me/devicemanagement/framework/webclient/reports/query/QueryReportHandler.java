package com.me.devicemanagement.framework.webclient.reports.query;

import au.com.bytecode.opencsv.CSVWriter;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Query reports: SQL written by an administrator, run read-only a page at a time, exported as
 * CSV, and saved (CRSaveViewDetails with its QR_QUERY). Only a single SELECT (or WITH ...
 * SELECT) statement is let through.
 */
public class QueryReportHandler {

    private static final Logger LOGGER = Logger.getLogger(QueryReportHandler.class.getName());
    /** Returned by {@link #getReportAsCSV} when the export was written. */
    public static final int EXPORT_DONE = 1106;
    /**
     * A whole-word, case-insensitive match, run after literals are blanked: a keyword inside
     * quotes passes, but a column or alias that is exactly one of these words is refused.
     */
    private static final Pattern FORBIDDEN = Pattern.compile(
            "\\b(insert|update|delete|merge|drop|alter|create|truncate|grant|revoke|copy|into|call|execute|do|vacuum|lock|set|reset|pg_read_file|pg_ls_dir|pg_sleep|lo_import|lo_export|dblink)\\b",
            Pattern.CASE_INSENSITIVE);

    /** The SQL as it is run: trimmed, without trailing semicolons. */
    public static String modifyQuery(String query) {
        String sql = query == null ? "" : query.trim();
        // A loop, so several trailing semicolons with spaces between are all removed: "select 1 ;
        // ;" becomes "select 1".
        while (sql.endsWith(";")) {
            sql = sql.substring(0, sql.length() - 1).trim();
        }
        return sql;
    }

    /** Whether the SQL is one SELECT (or WITH) statement that reads only. */
    public static boolean isQueryAllowed(String query) {
        // Quoted literals, with '' as an escaped quote, become '' first, so a keyword, semicolon
        // or comment mark inside a string does not refuse the query: "select 'a;b'" is checked as
        // "select ''".
        String sql = query == null ? "" : query.replaceAll("'(''|[^'])*'", "''").trim();
        String lower = sql.toLowerCase();
        // A semicolon left after modifyQuery means a second statement; comment marks are refused
        // outright.
        return (lower.startsWith("select") || lower.startsWith("with")) && !sql.contains(";")
                && !sql.contains("--") && !sql.contains("/*") && !FORBIDDEN.matcher(sql).find();
    }

    public static String getCountQuery(String query) {
        // The alias is there because some databases require one for a subquery in FROM.
        return "SELECT COUNT(*) FROM (" + modifyQuery(query) + ") qr_count";
    }

    /** The SQL limited to the range's rows. */
    public static String setOrderByInQuery(String query, Range range) {
        // Negative values become 0; Range(25, 25) appends " LIMIT 25 OFFSET 25", the second page.
        // The query must already be without its trailing semicolon, or the LIMIT would follow it.
        return query + " LIMIT " + Math.max(0, range.getNumberOfObjects()) + " OFFSET " + Math.max(0, range.getStartIndex());
    }

    /** Runs the (already limited) SQL read-only and puts the column names and rows in the bean; with an error, the bean's sqlError tells it. */
    public static void getTableModelData(String query, boolean withHeader, QueryReportAttrBean bean) {
        List data = bean.getDataList();
        data.clear();
        // Checked again on the final SQL with its LIMIT; the old page is already cleared, so the
        // list stays empty.
        if (!isQueryAllowed(query)) {
            bean.setSqlError("Query not allowed");
            return;
        }
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            conn.setReadOnly(true);
            try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(query)) {
                ResultSetMetaData meta = rs.getMetaData();
                if (withHeader) {
                    List header = new ArrayList();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        // Labels, so aliases in the SQL become the header; this row is the first
                        // entry of the list.
                        header.add(meta.getColumnLabel(i));
                    }
                    data.add(header);
                }
                while (rs.next()) {
                    List row = new ArrayList();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        // Values stay as the driver's objects; the whole page is held in memory,
                        // its size set by the LIMIT.
                        row.add(rs.getObject(i));
                    }
                    data.add(row);
                }
            }
            // Cleared only on success, so an error from an earlier run does not stay.
            bean.setSqlError(null);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Query report failed", e);
            // The database's message is shown; when reading rows fails, the list keeps the rows
            // read so far.
            bean.setSqlError(e.getMessage());
        }
    }

    private static int pageSize(QueryReportAttrBean bean) {
        String size = bean.getDataPerPageVal();
        // Anything but digits (empty, "-5", "10a") gives 25; a digit run too long for an int makes
        // parseInt throw.
        return size == null || !size.matches("\\d+") ? 25 : Integer.parseInt(size);
    }

    /** The bean's query, first page. */
    public static void getTableFormData(QueryReportAttrBean bean) {
        // Back to the first row, so next and previous count from here.
        bean.setStartIndex(0);
        getTableModelData(setOrderByInQuery(modifyQuery(bean.getQueryVal()), new Range(0, pageSize(bean))), true, bean);
    }

    /** The next or previous page ("next"/"previous") of pageSize rows. */
    public static void getNavigationData(String query, QueryReportAttrBean bean, String nextOrPrevious, int pageSize) {
        int start = bean.getStartIndex();
        if ("next".equalsIgnoreCase(nextOrPrevious)) {
            // Moves on only while the new start is below the total; with a total of 0 it always
            // moves. Start 50, page 25, total 60: 75 is not below 60, so the start stays 50.
            start = start + pageSize < bean.getTotalRecord() || bean.getTotalRecord() == 0 ? start + pageSize : start;
        } else if ("previous".equalsIgnoreCase(nextOrPrevious)) {
            // Start 10, page 25 gives 0, never a negative offset.
            start = Math.max(0, start - pageSize);
        }
        bean.setStartIndex(start);
        // The size used is stored, so later pages read it back from the bean.
        bean.setDataPerPageVal(String.valueOf(pageSize));
        getTableModelData(setOrderByInQuery(modifyQuery(query), new Range(start, pageSize)), true, bean);
    }

    /** Writes all rows of the query as CSV; EXPORT_DONE when written, 0 otherwise. */
    public int getReportAsCSV(String query, QueryReportAttrBean bean, OutputStream out) throws Exception {
        String sql = modifyQuery(query);
        // Checked on the SQL without any LIMIT, so the export holds every row.
        if (!isQueryAllowed(sql)) {
            return 0;
        }
        CSVWriter writer = new CSVWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            conn.setReadOnly(true);
            try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
                // true writes the column names as the first CSV line.
                writer.writeAll(rs, true);
            }
        }
        // Flushed rather than closed, which leaves the caller's stream open; a failed query throws
        // before this.
        writer.flush();
        return EXPORT_DONE;
    }

    private static Criteria reportCriteria(String name) {
        // Only rows with a QR_QUERY count, so saved views that are not query reports are left out.
        return new Criteria(Column.getColumn("CRSaveViewDetails", "DISPLAY_CRVIEWNAME"), name, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn("CRSaveViewDetails", "QR_QUERY"), null, QueryConstants.NOT_EQUAL));
    }

    /** The query selecting the saved query report of that name. */
    public static SelectQuery getBaseQueryForQueryReport(String queryName) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("CRSaveViewDetails"));
        query.addSelectColumn(Column.getColumn("CRSaveViewDetails", "*"));
        query.setCriteria(reportCriteria(queryName));
        return query;
    }

    public static boolean isQueryNameAvailableInQueryReport(String queryName) throws Exception {
        // Checks every CRSaveViewDetails row of that display name, query report or not.
        return DataAccess.get("CRSaveViewDetails", new Criteria(Column.getColumn("CRSaveViewDetails", "DISPLAY_CRVIEWNAME"), queryName, QueryConstants.EQUAL, false)).isEmpty();
    }

    /**
     * Saves the bean's report under its name (kept upper-case as the view name), for the user; an
     * existing one of that name is updated.
     */
    public static void saveOrUpdateQueryReport(String operationType, QueryReportAttrBean bean, long userID, String actionUrl, Boolean appendViewID) throws Exception {
        // Looked up by display name; an existing report of that name is overwritten, its user
        // included.
        DataObject dobj = DataAccess.get(getBaseQueryForQueryReport(bean.getQueryNameVal()));
        boolean isNew = dobj.isEmpty();
        Row row = isNew ? new Row("CRSaveViewDetails") : dobj.getFirstRow("CRSaveViewDetails");
        // The view name is the upper-cased display name; setCRSaveViewDetailsInBean looks reports
        // up by it.
        row.set("CRVIEWNAME", bean.getQueryNameVal().toUpperCase());
        row.set("DISPLAY_CRVIEWNAME", bean.getQueryNameVal());
        row.set("QR_QUERY", modifyQuery(bean.getQueryVal()));
        row.set("USER_ID", userID);
        row.set("LAST_MODIFIED_TIME", System.currentTimeMillis());
        if (isNew) {
            // A new row goes into a fresh WritableDataObject, since the looked-up one is empty.
            dobj = new WritableDataObject();
            dobj.addRow(row);
            DataAccess.add(dobj);
        } else {
            dobj.updateRow(row);
            DataAccess.update(dobj);
        }
    }

    /** Fills the bean from the saved report (by view name); a clone's name gets a random number. */
    public static QueryReportAttrBean setCRSaveViewDetailsInBean(String viewName, QueryReportAttrBean bean, boolean isQueryNameWithRandomInt, Long customerID) throws Exception {
        DataObject dobj = DataAccess.get("CRSaveViewDetails", new Criteria(Column.getColumn("CRSaveViewDetails", "CRVIEWNAME"), viewName, QueryConstants.EQUAL, false));
        // With no saved report of that view name, the bean is returned unchanged.
        if (!dobj.isEmpty()) {
            Row row = dobj.getFirstRow("CRSaveViewDetails");
            String name = (String) row.get("DISPLAY_CRVIEWNAME");
            // nextInt(10000) gives 0 to 9999: "Sales" becomes, for example, "Sales_4821".
            bean.setQueryNameVal(isQueryNameWithRandomInt ? name + "_" + new SecureRandom().nextInt(10000) : name);
            bean.setQueryVal((String) row.get("QR_QUERY"));
            if (bean.getDataPerPageVal() == null) {
                bean.setDataPerPageVal("25");
            }
        }
        return bean;
    }

    public static void deleteQueryReport(Long viewID) throws Exception {
        // Deletes the row of that id whether or not it is a query report.
        DataAccess.delete(new Criteria(Column.getColumn("CRSaveViewDetails", "CRSAVEVIEW_ID"), viewID, QueryConstants.EQUAL));
    }

    /** Shows the message when no query report is left. */
    public static void setEmptyMessageInQueryReportView(String msgName) throws Exception {
        // Any user's query report counts.
        if (DataAccess.get("CRSaveViewDetails", new Criteria(Column.getColumn("CRSaveViewDetails", "QR_QUERY"), null, QueryConstants.NOT_EQUAL)).isEmpty()) {
            MessageProvider.getInstance().unhideMessage(msgName);
        }
    }
}
