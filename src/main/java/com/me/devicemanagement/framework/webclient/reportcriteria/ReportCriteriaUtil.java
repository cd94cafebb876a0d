/*
 * Turns the criteria users attached to a scheduled report into query filters, and supplies the
 * data behind editing them. getScheduleCriteriaDO reads a report's criteria rows joined to their
 * report columns, optionally narrowed to one placeholder and view; toCriteria folds them in
 * CRITERIA_ORDER into one Criteria, which the string methods render as an SQL condition.
 * convertCriteriaJsonToHash groups incoming JSON criteria by view id, and getColumnValues lists
 * the values a criteria column offers. Two static methods read and replace the single column-trim
 * setting, and the shared singleton also keeps an in-memory set of report ids marked as custom.
 */
package com.me.devicemanagement.framework.webclient.reportcriteria;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Report criteria chosen by users: the criteria a scheduled report carries (SRToCriteriaRel to
 * CriteriaColumnDetails on report columns CRColumns), as a query criteria or SQL condition, the
 * values a criteria column offers, and the views' column-trim setting (ViewGlobalSettings).
 */
public class ReportCriteriaUtil {

    private static final Logger LOGGER = Logger.getLogger(ReportCriteriaUtil.class.getName());
    private static ReportCriteriaUtil instance;
    /**
     * Holds report ids registered through addCustomScheduleReportToList; it is synchronized
     * because the singleton is shared between threads, and it lives only in memory, so it starts
     * empty on each run.
     */
    private final Set<String> customScheduleReports = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized ReportCriteriaUtil getInstance() {
        if (instance == null) {
            instance = new ReportCriteriaUtil();
        }
        return instance;
    }

    /** Whether the views trim long column values; null when never set. */
    public static Boolean getTrimStatus() {
        try {
            // A null criteria reads every row of the table, and only the first row is consulted.
            DataObject dobj = DataAccess.get("ViewGlobalSettings", (Criteria) null);
            // Returns null rather than false when no row exists, so callers can tell an unset
            // choice from a false one.
            return dobj.isEmpty() ? null : (Boolean) dobj.getFirstRow("ViewGlobalSettings").get("IS_COLUMNS_TRIMMED");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the column trim setting", e);
            return null;
        }
    }

    /** Stores the column-trim choice as the table's one row. */
    public static void updateViewGlobalSettings(boolean isColumnsTrimmed) {
        try {
            // Delete then add leaves at most one row. If the add fails after the delete,
            // getTrimStatus reads null until the next successful update.
            DataAccess.delete("ViewGlobalSettings", (Criteria) null);
            DataObject dobj = new WritableDataObject();
            Row row = new Row("ViewGlobalSettings");
            row.set("IS_COLUMNS_TRIMMED", isColumnsTrimmed);
            dobj.addRow(row);
            DataAccess.add(dobj);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot store the column trim setting", e);
        }
    }

    /** The scheduled report's criteria rows with their columns, in criteria order. */
    private DataObject getScheduleCriteriaDO(String scheduleRepID, String placeHolder, String viewID) throws Exception {
        // Each SRToCriteriaRel row links the report to one CriteriaColumnDetails criterion, whose
        // CRColumns row supplies the table, column and data type.
        SelectQuery query = new SelectQueryImpl(Table.getTable("SRToCriteriaRel"));
        query.addJoin(new Join("SRToCriteriaRel", "CriteriaColumnDetails", new String[]{"CRITERIA_COLUMN_ID"}, new String[]{"CRITERIA_COLUMN_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CriteriaColumnDetails", "CRColumns", new String[]{"COLUMN_ID"}, new String[]{"COLUMN_ID"}, Join.INNER_JOIN));
        // A non-numeric scheduleRepID throws NumberFormatException here, which every public caller
        // catches and treats as having no criteria.
        Criteria crit = new Criteria(Column.getColumn("SRToCriteriaRel", "SCHEDULE_REP_ID"), Long.valueOf(scheduleRepID), QueryConstants.EQUAL);
        // With a placeholder, only criteria on columns that PlaceHolderToCRColumnRel maps to it
        // are kept; viewID narrows the result further, but only when a placeholder is given.
        if (placeHolder != null) {
            query.addJoin(new Join("CRColumns", "PlaceHolderToCRColumnRel", new String[]{"COLUMN_ID"}, new String[]{"COLUMN_ID"}, Join.INNER_JOIN));
            crit = crit.and(new Criteria(Column.getColumn("PlaceHolderToCRColumnRel", "PLACE_HOLDER"), placeHolder, QueryConstants.EQUAL));
            if (viewID != null) {
                crit = crit.and(new Criteria(Column.getColumn("PlaceHolderToCRColumnRel", "VIEW_ID"), Long.valueOf(viewID), QueryConstants.EQUAL));
            }
        }
        query.addSelectColumn(Column.getColumn("SRToCriteriaRel", "*"));
        query.addSelectColumn(Column.getColumn("CriteriaColumnDetails", "*"));
        query.addSelectColumn(Column.getColumn("CRColumns", "*"));
        query.setCriteria(crit);
        // Sorts ascending by CRITERIA_ORDER; toCriteria combines rows left to right in exactly
        // this order.
        query.addSortColumn(new SortColumn(Column.getColumn("CriteriaColumnDetails", "CRITERIA_ORDER"), true));
        return DataAccess.get(query);
    }

    public boolean hasCustomScheduleCriteria(String scheduleRepID) {
        try {
            // A null id returns false without a query; any criteria row makes the report custom.
            return scheduleRepID != null && !getScheduleCriteriaDO(scheduleRepID, null, null).isEmpty();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read criteria of scheduled report " + scheduleRepID, e);
            return false;
        }
    }

    public void addCustomScheduleReportToList(String scheduleRepID) {
        customScheduleReports.add(scheduleRepID);
    }

    public boolean isCustomScheduleReport(String scheduleRepID) {
        // The in-memory set is checked first, so registered ids avoid the database query.
        return scheduleRepID != null && (customScheduleReports.contains(scheduleRepID) || hasCustomScheduleCriteria(scheduleRepID));
    }

    public Criteria getReportCriteria(String scheduleRepID) {
        try {
            // Null both when the report has no criteria, because toCriteria returns null for no
            // rows, and when reading fails.
            return toCriteria(getScheduleCriteriaDO(scheduleRepID, null, null));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read criteria of scheduled report " + scheduleRepID, e);
            return null;
        }
    }

    /** The scheduled report's criteria as an SQL condition; "" when it has none. */
    public String getScheduleReportCriteriaString(String scheduleRepID) {
        try {
            Criteria criteria = getReportCriteria(scheduleRepID);
            // formWhereClause renders the criteria as SQL condition text for callers that build
            // SQL strings.
            return criteria == null ? "" : RelationalAPI.getInstance().getSQLGenerator().formWhereClause(criteria);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read criteria of scheduled report " + scheduleRepID, e);
            return "";
        }
    }

    /** The SQL condition of the scheduled report's criteria on the columns the view maps to the placeholder; "" when none. */
    public String getPlaceHolderCriteriaString(String isScheduleReport, String scheduleRepID, String viewID, String placeHolder) {
        try {
            // The flag is compared with "true" ignoring case; any other value, null included,
            // gives "" without a query.
            if (!"true".equalsIgnoreCase(isScheduleReport) || scheduleRepID == null) {
                return "";
            }
            Criteria criteria = toCriteria(getScheduleCriteriaDO(scheduleRepID, placeHolder, viewID));
            return criteria == null ? "" : RelationalAPI.getInstance().getSQLGenerator().formWhereClause(criteria);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read criteria of scheduled report " + scheduleRepID, e);
            return "";
        }
    }

    /**
     * Folds the criteria left to right with no precedence. Example: A, B with operator 2 and C
     * with operator 1 give (A or B) and C. LOGICAL_OPERATOR 2 means OR, any other value means AND,
     * and the first row's operator is ignored.
     */
    private static Criteria toCriteria(DataObject dobj) throws Exception {
        Criteria result = null;
        for (Iterator it = dobj.getRows("CriteriaColumnDetails"); it.hasNext();) {
            Row details = (Row) it.next();
            // Looks up this criterion's column row in the same joined DataObject by COLUMN_ID.
            Row column = dobj.getRow("CRColumns", new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), details.get("COLUMN_ID"), QueryConstants.EQUAL));
            // The alias is preferred so the condition names the table the way the report query
            // refers to it.
            String table = column.get("TABLE_NAME_ALIAS") != null ? (String) column.get("TABLE_NAME_ALIAS") : (String) column.get("TABLE_NAME");
            Criteria one = toCriteria(Column.getColumn(table, (String) column.get("COLUMN_NAME")), (String) details.get("COMPARATOR"),
                    (String) details.get("SEARCH_VALUE"), (String) details.get("SEARCH_VALUE_2"), (String) column.get("DATA_TYPE"));
            // Negation accepts either a Boolean true or a value whose text is "true".
            if (Boolean.TRUE.equals(details.get("IS_NEGATED")) || "true".equals(String.valueOf(details.get("IS_NEGATED")))) {
                one = one.negate();
            }
            Object op = details.get("LOGICAL_OPERATOR");
            result = result == null ? one : "2".equals(String.valueOf(op)) ? result.or(one) : result.and(one);
        }
        return result;
    }

    /**
     * Converts the search text by the column's data type: "  42 " becomes 42 for INTEGER; date
     * types are parsed as long numbers, so their values must be digit strings. Text that does not
     * parse throws, and the public callers catch it; unknown types, or a null value or type, stay
     * as strings.
     */
    private static Object typed(String value, String dataType) {
        if (value == null || dataType == null) {
            return value;
        }
        String type = dataType.toUpperCase();
        if (type.equals("INTEGER")) {
            return Integer.valueOf(value.trim());
        }
        if (type.equals("BIGINT") || type.equals("DATE") || type.equals("DATETIME") || type.equals("TIMESTAMP")) {
            return Long.valueOf(value.trim());
        }
        if (type.equals("BOOLEAN")) {
            return Boolean.valueOf(value.trim());
        }
        return value;
    }

    private static Criteria toCriteria(Column column, String comparator, String value, String value2, String dataType) {
        // A null comparator means "equal"; matching is done on the trimmed, lower-cased text, and
        // any unknown comparator falls through to the default equality test.
        String op = comparator == null ? "equal" : comparator.trim().toLowerCase();
        switch (op) {
            case "not equal":
                return new Criteria(column, typed(value, dataType), QueryConstants.NOT_EQUAL, false);
            case "like":
            case "contains":
                // Text matches wrap the value in * marks: "win" becomes "*win*" for contains,
                // "win*" for starts with and "*win" for ends with. These comparisons use the raw
                // text, not typed.
                return new Criteria(column, "*" + value + "*", QueryConstants.LIKE, false);
            case "not like":
            case "not contains":
                return new Criteria(column, "*" + value + "*", QueryConstants.NOT_LIKE, false);
            case "starts with":
                return new Criteria(column, value + "*", QueryConstants.LIKE, false);
            case "ends with":
                return new Criteria(column, "*" + value, QueryConstants.LIKE, false);
            case "greater than":
            case "after":
                return new Criteria(column, typed(value, dataType), QueryConstants.GREATER_THAN);
            case "greater or equal":
                return new Criteria(column, typed(value, dataType), QueryConstants.GREATER_EQUAL);
            case "less than":
            case "before":
                return new Criteria(column, typed(value, dataType), QueryConstants.LESS_THAN);
            case "less or equal":
                return new Criteria(column, typed(value, dataType), QueryConstants.LESS_EQUAL);
            case "between":
                // Both bounds are typed; a null SEARCH_VALUE_2 stays null in the pair.
                return new Criteria(column, new Object[]{typed(value, dataType), typed(value2, dataType)}, QueryConstants.BETWEEN);
            case "empty":
                // The empty tests compare the column with null and ignore both search values.
                return new Criteria(column, null, QueryConstants.EQUAL);
            case "not empty":
                return new Criteria(column, null, QueryConstants.NOT_EQUAL);
            default:
                // Reached by "equal" and by any unrecognised comparator.
                return new Criteria(column, typed(value, dataType), QueryConstants.EQUAL, false);
        }
    }

    /** The criteria of a scheduling request, per report (view) id: each criterion's column, comparator, values, order and operator. */
    public HashMap<Long, ArrayList<HashMap<String, String>>> convertCriteriaJsonToHash(JSONArray criteriaJson) {
        // Example: {VIEW_ID:5, COLUMN_ID:12} at index 0 and {viewId:5, COLUMN_ID:13} at index 1
        // give 5 mapped to two maps, with CRITERIA_ORDER "0" and "1". Any failing entry, such as
        // one with no view key, makes the whole result empty.
        try {
            HashMap<Long, ArrayList<HashMap<String, String>>> byView = new HashMap<Long, ArrayList<HashMap<String, String>>>();
            for (int i = 0; i < criteriaJson.length(); i++) {
                JSONObject criterion = criteriaJson.getJSONObject(i);
                // Accepts three spellings of the view key, tried in this order; when none is
                // present, get throws and the catch returns an empty map.
                String viewKey = criterion.has("VIEW_ID") ? "VIEW_ID" : criterion.has("viewId") ? "viewId" : "view_id";
                Long viewID = Long.valueOf(criterion.get(viewKey).toString());
                HashMap<String, String> values = new HashMap<String, String>();
                for (String key : new String[]{"COLUMN_ID", "SEARCH_VALUE", "SEARCH_VALUE_2", "COMPARATOR", "CRITERIA_ORDER", "LOGICAL_OPERATOR"}) {
                    // Absent keys and JSON nulls are left out, and every kept value is stored as
                    // its string form.
                    if (criterion.has(key) && !criterion.isNull(key)) {
                        values.put(key, criterion.get(key).toString());
                    }
                }
                // Without an explicit order, the criterion's position in the array is used.
                if (!values.containsKey("CRITERIA_ORDER")) {
                    values.put("CRITERIA_ORDER", String.valueOf(i));
                }
                byView.computeIfAbsent(viewID, k -> new ArrayList<HashMap<String, String>>()).add(values);
            }
            return byView;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the criteria", e);
            return new HashMap<Long, ArrayList<HashMap<String, String>>>();
        }
    }

    /** Whether the report (view) has columns users may put criteria on. */
    public boolean isCriteriaApplicable(Integer viewID) {
        try {
            // A null viewID throws on longValue, and the catch turns that into false.
            return !DataAccess.get("ViewToCRColumnsRel", new Criteria(Column.getColumn("ViewToCRColumnsRel", "VIEW_ID"), viewID.longValue(), QueryConstants.EQUAL)).isEmpty();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read criteria columns of view " + viewID, e);
            return false;
        }
    }

    /** The report's display title (ViewParams.TITLE), by its view id. */
    public String getReportName(String reportID) {
        try {
            // VIEW_ID is compared as an Integer; a non-numeric reportID ends in the catch and
            // returns null, as an unknown id does.
            DataObject dobj = DataAccess.get("ViewParams", new Criteria(Column.getColumn("ViewParams", "VIEW_ID"), Integer.valueOf(reportID), QueryConstants.EQUAL));
            return dobj.isEmpty() ? null : (String) dobj.getFirstRow("ViewParams").get("TITLE");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read name of report " + reportID, e);
            return null;
        }
    }

    /**
     * The preference carries only column_id, so a module's value source receives no search or
     * paging keys through this path.
     */
    public JSONArray getColumnBrowseValues(String columnID) {
        try {
            JSONObject pref = new JSONObject();
            pref.put("column_id", columnID);
            return getColumnValues(pref);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read values of column " + columnID, e);
            return new JSONArray();
        }
    }

    /**
     * The values a criteria column (column_id) offers: from the module's value source when the
     * product class map names one for the column's sub-module (CRITERIA_COLUMN_VALUE_CLASS_id),
     * else the distinct values stored in the column.
     */
    public JSONArray getColumnValues(JSONObject columnPref) {
        try {
            // column_id is required; when it is missing or not numeric, the catch returns an empty
            // array.
            Long columnID = Long.valueOf(columnPref.get("column_id").toString());
            DataObject dobj = DataAccess.get("CRColumns", new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), columnID, QueryConstants.EQUAL));
            JSONArray values = new JSONArray();
            if (dobj.isEmpty()) {
                return values;
            }
            Row column = dobj.getFirstRow("CRColumns");
            // The product class key is the prefix plus the column's SUB_MODULE_ID; when that names
            // a CriteriaColumnValue, its answer is returned as it is.
            Object source = ApiFactoryProvider.getImplClassInstance("CRITERIA_COLUMN_VALUE_CLASS_" + column.get("SUB_MODULE_ID"));
            if (source instanceof CriteriaColumnValue) {
                return ((CriteriaColumnValue) source).getColumnBrowseValues(columnPref);
            }
            // Otherwise the distinct non-null values of the column are read from its TABLE_NAME
            // (not the alias), sorted by that column and capped by the bound limit.
            String sql = "SELECT DISTINCT " + column.get("COLUMN_NAME") + " FROM " + column.get("TABLE_NAME") + " WHERE " + column.get("COLUMN_NAME") + " IS NOT NULL ORDER BY 1 LIMIT ?";
            try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
                // At most 500 values are returned by this path.
                ps.setInt(1, 500);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        values.put(rs.getObject(1));
                    }
                }
            }
            return values;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read values of column " + columnPref, e);
            return new JSONArray();
        }
    }
}
