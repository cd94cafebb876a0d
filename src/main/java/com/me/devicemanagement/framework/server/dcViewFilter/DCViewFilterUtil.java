/*
 * Stores, lists, renames and deletes per-user saved filters of list views, and turns their
 * conditions into query criteria or native SQL. A filter spans DCViewFilterDetails,
 * DCViewFilterMapping and one DCViewFilterCriteria plus CriteriaColumnDetails pair per condition,
 * so saving and deleting touch all four tables. The list page gets its data through
 * initialiseFilterComponents, which combines saved filters, filterable columns, comparator lists
 * with their display texts and, when asked, one filter's conditions. The comparator names in the
 * constant arrays are the same strings that getDCViewFilterCriteria and constructNativeCriteria
 * switch on. The class is used as a lazily created singleton and keeps no per-request state.
 */
package com.me.devicemanagement.framework.server.dcViewFilter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The saved filters of list views and the criteria they stand for. A filter (DCViewFilterDetails:
 * FILTER_ID, FILTER_NAME, LOGIN_ID) belongs to a view and page (DCViewFilterMapping) and holds
 * conditions (DCViewFilterCriteria to CriteriaColumnDetails: COLUMN_ID, COMPARATOR, SEARCH_VALUE,
 * SEARCH_VALUE_2, CRITERIA_ORDER) on the view's columns (ViewToCRColumnsRel to CRColumns).
 */
public class DCViewFilterUtil {

    private static final Logger LOGGER = Logger.getLogger(DCViewFilterUtil.class.getName());
    /**
     * Comparators offered per data type. A name shared by several lists, such as equal or between,
     * means the same thing for every type.
     */
    private static final String[] TEXT = {"equal", "not_equal", "like", "not_like", "starts_with", "ends_with", "empty", "not_empty"};
    private static final String[] NUMBER = {"equal", "not_equal", "greater_than", "less_than", "between", "empty", "not_empty"};
    private static final String[] DATE = {"before", "after", "between", "empty", "not_empty"};
    private static final String[] BOOL = {"is"};
    /**
     * Created on first getInstance call; the method is synchronized so concurrent first calls
     * share one instance.
     */
    private static DCViewFilterUtil util;

    public static synchronized DCViewFilterUtil getInstance() {
        if (util == null) {
            util = new DCViewFilterUtil();
        }
        return util;
    }

    /** Puts the view's filter data (saved filters, columns, comparators) in the request for the list page. */
    public void initialiseFilterComponents(HttpServletRequest request) {
        // A non-numeric viewId, pageId or filterId throws NumberFormatException into the catch.
        // Every attribute after the failing one is then left unset.
        try {
            String viewId = request.getParameter("viewId");
            String pageId = request.getParameter("pageId");
            // Saved filters and columns need both ids. The comparator attributes are set even
            // without them.
            if (viewId != null && pageId != null) {
                // Only the current login's filters are listed, because getSavedViewFilterList
                // receives a non-null userID here.
                Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                request.setAttribute("savedFilterList", getSavedViewFilterList(Long.valueOf(viewId), Long.valueOf(pageId), loginId));
                request.setAttribute("criteriaCols", buildColumnListJson(viewId));
            }
            request.setAttribute("viewFilterComparatorJSON", ViewFilterComparatorJSON());
            request.setAttribute("viewFilterComparatorI18NJSON", ViewFilterComparatorJSONi18N());
            request.setAttribute("viewFilterCompValueJSON", viewFilterCompValueJSON());
            request.setAttribute("viewFilterCompValueI18NJSON", viewFilterCompValueI18NJSON());
            String filterId = request.getParameter("filterId");
            if (filterId != null && !filterId.isEmpty()) {
                request.setAttribute("filterCriteriaJSON", getCriteriaJSONForFilter(Long.valueOf(filterId)));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot set up the view filter", ex);
        }
    }

    /** Saves the filter the request describes (filterName, viewId, pageId, criteriaJSON). */
    public void saveDCViewFilter(HttpServletRequest request) {
        try {
            // The filter name is not checked for duplicates here; filterNameValidationCheck does
            // that lookup and is meant to be called first.
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            DataObject dobj = DataAccess.constructDataObject();
            Row filter = new Row("DCViewFilterDetails");
            filter.set("FILTER_NAME", request.getParameter("filterName"));
            filter.set("LOGIN_ID", loginId);
            filter.set("CREATED_TIME", System.currentTimeMillis());
            dobj.addRow(filter);
            Row mapping = new Row("DCViewFilterMapping");
            // The mapping and each DCViewFilterCriteria row copy the filter row's FILTER_ID value,
            // which ties the tables together inside one DataObject.
            mapping.set("FILTER_ID", filter.get("FILTER_ID"));
            mapping.set("VIEW_ID", Long.valueOf(request.getParameter("viewId")));
            mapping.set("PAGE_ID", Long.valueOf(request.getParameter("pageId")));
            dobj.addRow(mapping);
            // criteriaJSON is expected as {"criteria": [{columnId, comparator, value,
            // searchValue2}]}, the same shape getCriteriaJSONForFilter returns.
            JSONArray criteria = new JSONObject(request.getParameter("criteriaJSON")).getJSONArray("criteria");
            for (int i = 0; i < criteria.length(); i++) {
                JSONObject c = criteria.getJSONObject(i);
                Row column = new Row("CriteriaColumnDetails");
                // toString accepts columnId as either a JSON number or a string. For example, 12
                // and "12" both store 12L.
                column.set("COLUMN_ID", Long.valueOf(c.get("columnId").toString()));
                column.set("COMPARATOR", c.getString("comparator"));
                // optString with a null default stores NULL when the key is missing, instead of an
                // empty string.
                column.set("SEARCH_VALUE", c.optString("value", null));
                column.set("SEARCH_VALUE_2", c.optString("searchValue2", null));
                // The array index becomes CRITERIA_ORDER, which getCriteriaJSONForFilter sorts on
                // to give the conditions back in their saved order.
                column.set("CRITERIA_ORDER", i);
                dobj.addRow(column);
                Row rel = new Row("DCViewFilterCriteria");
                rel.set("FILTER_ID", filter.get("FILTER_ID"));
                rel.set("CRITERIA_COLUMN_ID", column.get("CRITERIA_COLUMN_ID"));
                dobj.addRow(rel);
            }
            // All rows go in one DataAccess.add. Any failure is only logged, and the caller gets
            // no signal.
            DataAccess.add(dobj);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot save the view filter", ex);
        }
    }

    /** Renames the filter the request names (filterId, filterName). */
    public void renameDCViewFilter(HttpServletRequest request) {
        try {
            DataObject dobj = DataAccess.get("DCViewFilterDetails", byFilter("DCViewFilterDetails", Long.valueOf(request.getParameter("filterId"))));
            Row row = dobj.getRow("DCViewFilterDetails");
            // An unknown filterId leaves nothing to rename and nothing is written.
            if (row != null) {
                row.set("FILTER_NAME", request.getParameter("filterName"));
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot rename the view filter", ex);
        }
    }

    public void deleteDCViewFilter(Long filterId) {
        try {
            // The CRITERIA_COLUMN_ID values must be read before the link rows are deleted, because
            // afterwards nothing leads to the matching CriteriaColumnDetails rows.
            DataObject criteria = DataAccess.get("DCViewFilterCriteria", byFilter("DCViewFilterCriteria", filterId));
            ArrayList columnIds = new ArrayList();
            for (Iterator it = criteria.getRows("DCViewFilterCriteria"); it.hasNext(); ) {
                columnIds.add(((Row) it.next()).get("CRITERIA_COLUMN_ID"));
            }
            DataAccess.delete(byFilter("DCViewFilterCriteria", filterId));
            // An IN criteria with an empty array is avoided; a filter with no conditions simply
            // has no column rows to remove.
            if (!columnIds.isEmpty()) {
                DataAccess.delete(new Criteria(Column.getColumn("CriteriaColumnDetails", "CRITERIA_COLUMN_ID"), columnIds.toArray(), QueryConstants.IN));
            }
            // The mapping and details rows are removed last, after the rows that refer to the
            // filter.
            DataAccess.delete(byFilter("DCViewFilterMapping", filterId));
            DataAccess.delete(byFilter("DCViewFilterDetails", filterId));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot delete view filter " + filterId, ex);
        }
    }

    /** The filter's conditions: {"filterId", "filterName", "criteria": [{columnId, comparator, value, searchValue2}]}. */
    public JSONObject getCriteriaJSONForFilter(Long filterId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("DCViewFilterDetails"));
        // Left joins keep a filter that has no conditions: its details row still comes back and
        // criteria stays an empty array.
        query.addJoin(new Join("DCViewFilterDetails", "DCViewFilterCriteria", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("DCViewFilterCriteria", "CriteriaColumnDetails", new String[]{"CRITERIA_COLUMN_ID"}, new String[]{"CRITERIA_COLUMN_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(byFilter("DCViewFilterDetails", filterId));
        query.addSortColumn(new SortColumn(Column.getColumn("CriteriaColumnDetails", "CRITERIA_ORDER"), true));
        DataObject dobj = DataAccess.get(query);
        JSONObject json = new JSONObject();
        JSONArray criteria = new JSONArray();
        Row filter = dobj.getRow("DCViewFilterDetails");
        // For an unknown filterId the result holds only "criteria": [] with no filterId or
        // filterName.
        if (filter != null) {
            json.put("filterId", filterId);
            json.put("filterName", filter.get("FILTER_NAME"));
            if (dobj.containsTable("CriteriaColumnDetails")) {
                for (Iterator it = dobj.getRows("CriteriaColumnDetails"); it.hasNext(); ) {
                    Row row = (Row) it.next();
                    // columnId is sent as a string so it matches the columnId strings of
                    // buildColumnListJson. A null SEARCH_VALUE_2 becomes "" so the page always
                    // finds the key.
                    criteria.put(new JSONObject().put("columnId", String.valueOf(row.get("COLUMN_ID"))).put("comparator", row.get("COMPARATOR"))
                            .put("value", row.get("SEARCH_VALUE")).put("searchValue2", row.get("SEARCH_VALUE_2") == null ? "" : row.get("SEARCH_VALUE_2")));
                }
            }
        }
        json.put("criteria", criteria);
        return json;
    }

    /** The user's saved filters of the view and page: {"filters": [{filterId, filterName}]}. */
    public JSONObject getSavedViewFilterList(Long viewId, Long pageId, Long userID) throws Exception {
        JSONArray filters = new JSONArray();
        // A null userID drops the owner condition in savedFiltersQuery and lists every user's
        // filters for the view and page.
        DataObject dobj = DataAccess.get(savedFiltersQuery(viewId, pageId, userID));
        for (Iterator it = dobj.getRows("DCViewFilterDetails"); it.hasNext(); ) {
            Row row = (Row) it.next();
            filters.put(new JSONObject().put("filterId", row.get("FILTER_ID")).put("filterName", row.get("FILTER_NAME")));
        }
        return new JSONObject().put("filters", filters);
    }

    /** Whether the user already has a filter of this name for the view and page. */
    public Boolean filterNameValidationCheck(String filterName, Long pageId, Long viewId, Long userID) throws Exception {
        SelectQuery query = savedFiltersQuery(viewId, pageId, userID);
        // The name condition is added with AND onto the view, page and owner criteria that
        // savedFiltersQuery already set. A true result means the name is taken.
        query.setCriteria(query.getCriteria().and(new Criteria(Column.getColumn("DCViewFilterDetails", "FILTER_NAME"), filterName, QueryConstants.EQUAL, false)));
        return !DataAccess.get(query).isEmpty();
    }

    /** The view's columns that can be filtered on: [{columnId, displayName, dataType, tableName, columnName}]. */
    public JSONArray buildColumnListJson(String viewId) throws Exception {
        JSONArray columns = new JSONArray();
        DataObject dobj = DataAccess.get(viewColumnsQuery(new Criteria(Column.getColumn("ViewToCRColumnsRel", "VIEW_ID"), Long.valueOf(viewId), QueryConstants.EQUAL)));
        for (Iterator it = dobj.getRows("CRColumns"); it.hasNext(); ) {
            Row row = (Row) it.next();
            // DISPLAY_NAME holds an i18n key, resolved here with I18N.getMsg. Columns come in
            // DISPLAY_ORDER from viewColumnsQuery.
            columns.put(new JSONObject().put("columnId", String.valueOf(row.get("COLUMN_ID")))
                    .put("displayName", I18N.getMsg(String.valueOf(row.get("DISPLAY_NAME")))).put("dataType", row.get("DATA_TYPE"))
                    .put("tableName", row.get("TABLE_NAME")).put("columnName", row.get("COLUMN_NAME")));
        }
        return columns;
    }

    /** The column ids of the view whose column alias is the place holder and whose display status is the given one. */
    public ArrayList getColumnIdsForPlaceHolder(String viewId, String placeHolder, int displayStatus) throws Exception {
        ArrayList ids = new ArrayList();
        // All three conditions must hold. Ids are returned as strings, in the same form as the
        // columnId values elsewhere in this class.
        Criteria crit = new Criteria(Column.getColumn("ViewToCRColumnsRel", "VIEW_ID"), Long.valueOf(viewId), QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("CRColumns", "COLUMN_NAME_ALIAS"), placeHolder, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("CRColumns", "DISPLAY_STATUS"), displayStatus, QueryConstants.EQUAL));
        for (Iterator it = DataAccess.get(viewColumnsQuery(crit)).getRows("CRColumns"); it.hasNext(); ) {
            ids.add(String.valueOf(((Row) it.next()).get("COLUMN_ID")));
        }
        return ids;
    }

    /** The comparators offered for each data type. */
    public JSONObject ViewFilterComparatorJSON() throws Exception {
        JSONObject json = new JSONObject();
        // Keys are the data type names the page compares against. INTEGER and BIGINT share the
        // NUMBER list, and DATE covers dates only.
        json.put("CHAR", new JSONArray(TEXT));
        json.put("INTEGER", new JSONArray(NUMBER));
        json.put("BIGINT", new JSONArray(NUMBER));
        json.put("DATE", new JSONArray(DATE));
        json.put("BOOLEAN", new JSONArray(BOOL));
        return json;
    }

    /** The display text of each comparator. */
    public JSONObject ViewFilterComparatorJSONi18N() throws Exception {
        JSONObject json = new JSONObject();
        // Names found in several lists, such as equal, empty and not_empty, are put again under
        // the same key, so each comparator ends up with one text from
        // "dc.common.viewfilter.comparator." plus its name.
        for (String[] list : new String[][]{TEXT, NUMBER, DATE, BOOL}) {
            for (String c : list) {
                json.put(c, I18N.getMsg("dc.common.viewfilter.comparator." + c));
            }
        }
        return json;
    }

    /** The fixed values a comparator chooses from (a boolean column's "is"). */
    public JSONObject viewFilterCompValueJSON() throws Exception {
        // Only "is" has fixed choices, the strings "true" and "false" that getDCViewFilterCriteria
        // turns into a Boolean.
        return new JSONObject().put("is", new JSONArray(new String[]{"true", "false"}));
    }

    public JSONObject viewFilterCompValueI18NJSON() throws Exception {
        // The keys match the values of viewFilterCompValueJSON so the page can look up each
        // choice's display text.
        return new JSONObject().put("true", I18N.getMsg("dc.common.TRUE")).put("false", I18N.getMsg("dc.common.FALSE"));
    }

    /**
     * The criteria of one condition on table.column: comparator one of equal (comma separated values
     * match any), not_equal, like, not_like, starts_with, ends_with, greater_than, less_than, before,
     * after, between (value and searchValue2), empty, not_empty, is. Values are converted to the data type.
     */
    public Criteria getDCViewFilterCriteria(String dataType, String tableName, String columnName, String comparator, String value, String searchValue2) {
        Column col = Column.getColumn(tableName, columnName);
        // A null comparator throws NullPointerException here. An unknown one falls to default and
        // gives null, which callers must check before using the criteria.
        switch (comparator.toLowerCase()) {
            case "equal":
                // For example, INTEGER "1, 2,3" becomes [1, 2, 3] and an IN criteria, while "5"
                // becomes a single EQUAL 5. A null value gives [null], which compares equal to
                // null.
                Object[] values = convertAll(dataType, value);
                return values.length == 1 ? new Criteria(col, values[0], QueryConstants.EQUAL, false) : new Criteria(col, values, QueryConstants.IN, false);
            case "not_equal":
                Object[] others = convertAll(dataType, value);
                return others.length == 1 ? new Criteria(col, others[0], QueryConstants.NOT_EQUAL, false) : new Criteria(col, others, QueryConstants.NOT_IN, false);
            case "like":
            // "contains" is accepted as a synonym of like although no comparator list offers it.
            case "contains":
                // Text comparisons pass the raw value, not converted, with the same false flag
                // used by equal and not_equal.
                return new Criteria(col, value, QueryConstants.CONTAINS, false);
            case "not_like":
                return new Criteria(col, value, QueryConstants.NOT_CONTAINS, false);
            case "starts_with":
                return new Criteria(col, value, QueryConstants.STARTS_WITH, false);
            case "ends_with":
                return new Criteria(col, value, QueryConstants.ENDS_WITH, false);
            case "greater_than":
            case "after":
                // after shares greater_than's code. A DATE value is converted to Long, so it must
                // be a number string; otherwise NumberFormatException leaves this method.
                return new Criteria(col, convert(dataType, value), QueryConstants.GREATER_THAN);
            case "less_than":
            case "before":
                return new Criteria(col, convert(dataType, value), QueryConstants.LESS_THAN);
            case "between":
                // Both bounds go through convert; a null searchValue2 gives a null upper bound.
                return new Criteria(col, new Object[]{convert(dataType, value), convert(dataType, searchValue2)}, QueryConstants.BETWEEN);
            case "empty":
                // empty and not_empty compare with null and ignore value.
                return new Criteria(col, null, QueryConstants.EQUAL);
            case "not_empty":
                return new Criteria(col, null, QueryConstants.NOT_EQUAL);
            case "is":
                // Boolean.valueOf gives true only for "true" in any case; any other value, null
                // included, gives false.
                return new Criteria(col, Boolean.valueOf(value), QueryConstants.EQUAL);
            default:
                LOGGER.log(Level.WARNING, "Unknown comparator {0}", comparator);
                return null;
        }
    }

    /**
     * The SQL condition of a filter condition on the column given by its id (from CRColumns), naming
     * its table alias and column quoted, as the custom report's query names them.
     */
    public StringBuilder getCriteriaString(JSONObject criteriaDetails, String columnId) throws Exception {
        // Looks up the column by its id. An unknown id gives an empty builder, so callers can test
        // its length before joining it into a query.
        DataObject dobj = DataAccess.get("CRColumns", new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), Long.valueOf(columnId), QueryConstants.EQUAL));
        Row col = dobj.getRow("CRColumns");
        StringBuilder sb = new StringBuilder();
        if (col != null) {
            // The alias and column name are wrapped in double quotes, and the whole condition in
            // parentheses so it can be joined with AND or OR without changing precedence.
            sb.append('(').append(constructNativeCriteria("\"" + col.get("TABLE_NAME_ALIAS") + "\"", "\"" + col.get("COLUMN_NAME") + "\"",
                    (String) col.get("DATA_TYPE"), criteriaDetails)).append(')');
        }
        return sb;
    }

    /** The condition as native SQL on tableAlias.columnAlias; text values are quoted with their quotes doubled. */
    public String constructNativeCriteria(String tableAlias, String columnAlias, String dataType, JSONObject criteriaDetails) throws Exception {
        String col = tableAlias + "." + columnAlias;
        String comparator = criteriaDetails.getString("comparator").toLowerCase();
        String value = criteriaDetails.optString("value", "");
        // Any type name containing CHAR, or a missing type, counts as text, and literal then
        // always quotes. Otherwise numbers and booleans are written bare.
        boolean text = dataType == null || dataType.toUpperCase().contains("CHAR");
        switch (comparator) {
            case "equal":
            case "not_equal":
                StringBuilder in = new StringBuilder();
                // Each comma-separated value is trimmed. For example, text "a, b" gives IN ('a',
                // 'b'). An empty value gives IN (''), because "".split(",") yields one empty
                // string.
                for (String v : value.split(",")) {
                    in.append(in.length() == 0 ? "" : ", ").append(literal(v.trim(), text));
                }
                return col + (comparator.equals("equal") ? " IN (" : " NOT IN (") + in + ")";
            case "like":
            case "contains":
                // Matching is case-insensitive, lowering both sides. For example, value "Ab" gives
                // LOWER("T"."NAME") LIKE '%ab%'.
                return "LOWER(" + col + ") LIKE " + literal("%" + value.toLowerCase() + "%", true);
            case "not_like":
                return "LOWER(" + col + ") NOT LIKE " + literal("%" + value.toLowerCase() + "%", true);
            case "starts_with":
                return "LOWER(" + col + ") LIKE " + literal(value.toLowerCase() + "%", true);
            case "ends_with":
                return "LOWER(" + col + ") LIKE " + literal("%" + value.toLowerCase(), true);
            case "greater_than":
            case "after":
                return col + " > " + literal(value, text);
            case "less_than":
            case "before":
                return col + " < " + literal(value, text);
            case "between":
                // A missing searchValue2 gives an empty upper bound: '' for text, and also '' for
                // numbers, because literal quotes what it cannot parse.
                return col + " BETWEEN " + literal(value, text) + " AND " + literal(criteriaDetails.optString("searchValue2", ""), text);
            case "empty":
                return col + " IS NULL";
            case "not_empty":
                return col + " IS NOT NULL";
            default:
                // Covers "is" and any unknown comparator. For example, a BOOLEAN column with
                // "true" gives col = true.
                return col + " = " + literal(value, text);
        }
    }

    /**
     * For non-text values, a string that parses as a Long is written unquoted and normalised
     * ("007" becomes 7), and true or false become lowercase keywords. Everything else, including
     * numbers too large for a Long, is quoted with inner quotes doubled, so O'Neil becomes
     * 'O''Neil'.
     */
    private static String literal(String value, boolean text) {
        if (!text) {
            try {
                return String.valueOf(Long.parseLong(value));
            } catch (NumberFormatException ex) {
                if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                    return value.toLowerCase();
                }
            }
        }
        return "'" + value.replace("'", "''") + "'";
    }

    private static Object[] convertAll(String dataType, String value) {
        // A null value still yields one null entry, so callers always get at least one element.
        String[] parts = value == null ? new String[]{null} : value.split(",");
        Object[] values = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = convert(dataType, parts[i] == null ? null : parts[i].trim());
        }
        return values;
    }

    private static Object convert(String dataType, String value) {
        // A null value or type returns the value unchanged as a String.
        if (value == null || dataType == null) {
            return value;
        }
        switch (dataType.toUpperCase()) {
            case "INTEGER":
                return Integer.valueOf(value);
            case "BIGINT":
            // DATE and DATETIME values are read as Long numbers. A non-numeric string throws
            // NumberFormatException to the caller, since nothing here catches it.
            case "DATE":
            case "DATETIME":
                return Long.valueOf(value);
            case "BOOLEAN":
                return Boolean.valueOf(value);
            // Types not listed, such as CHAR, keep the string.
            default:
                return value;
        }
    }

    private static SelectQuery savedFiltersQuery(Long viewId, Long pageId, Long userID) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("DCViewFilterDetails"));
        // The inner join leaves out any filter without a mapping row. The returned query is
        // changed further by filterNameValidationCheck.
        query.addJoin(new Join("DCViewFilterDetails", "DCViewFilterMapping", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        Criteria crit = new Criteria(Column.getColumn("DCViewFilterMapping", "VIEW_ID"), viewId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DCViewFilterMapping", "PAGE_ID"), pageId, QueryConstants.EQUAL));
        // With a null userID, filters of every login are matched.
        if (userID != null) {
            crit = crit.and(new Criteria(Column.getColumn("DCViewFilterDetails", "LOGIN_ID"), userID, QueryConstants.EQUAL));
        }
        query.setCriteria(crit);
        return query;
    }

    private static SelectQuery viewColumnsQuery(Criteria criteria) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ViewToCRColumnsRel"));
        // The inner join lets the criteria test both ViewToCRColumnsRel and CRColumns columns.
        // Results are sorted by DISPLAY_ORDER.
        query.addJoin(new Join("ViewToCRColumnsRel", "CRColumns", new String[]{"COLUMN_ID"}, new String[]{"COLUMN_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(criteria);
        query.addSortColumn(new SortColumn(Column.getColumn("CRColumns", "DISPLAY_ORDER"), true));
        return query;
    }

    /**
     * All four filter tables name their key FILTER_ID, so one helper serves them all.
     */
    private static Criteria byFilter(String table, Long filterId) {
        return new Criteria(Column.getColumn(table, "FILTER_ID"), filterId, QueryConstants.EQUAL);
    }
}
