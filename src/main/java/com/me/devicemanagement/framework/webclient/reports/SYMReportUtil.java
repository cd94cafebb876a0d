/*
 * Reads the report catalogue from the persistence layer and turns stored keys into display text
 * through I18N, falling back to the key itself. getViewQuery builds a three-table inner join
 * (category, sub-category, view) that getViewList narrows to one category and then groups by
 * sub-category; the table-driven getViewList runs that once per category with a fresh query.
 * Report parameters are name/value rows in ReportParams, and the two writing methods are static
 * synchronized, so they lock the class and a counter bump is not interleaved with another write in
 * the same JVM. getCRViewList lists saved custom and query reports for the report pages.
 */
package com.me.devicemanagement.framework.webclient.reports;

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
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The report lists: report categories (ReportCategory), their sub-categories (ReportSubCategory)
 * and the views in them (ViewParams), and named report parameters and usage counters
 * (ReportParams). Products extend it with their report pages.
 */
public class SYMReportUtil {

    /**
     * Protected so product subclasses log through the same logger.
     */
    protected static Logger out = Logger.getLogger(SYMReportUtil.class.getName());

    /**
     * The view's parameters (TITLE, DESCRIPTION, ACTION_URL, ...) and the name of its report category
     * (REPORT_CATEGORY_NAME); empty when the view is unknown.
     */
    public static Hashtable getViewParams(Integer viewID) throws SyMException {
        // Columns holding null are left out because Hashtable rejects null values, so callers must
        // treat a missing key as unset.
        Hashtable params = new Hashtable();
        try {
            // VIEW_ID is matched exactly, and only the first matching row is used.
            DataObject dobj = DataAccess.get("ViewParams", new Criteria(Column.getColumn("ViewParams", "VIEW_ID"), viewID, QueryConstants.EQUAL));
            if (!dobj.isEmpty()) {
                Row row = dobj.getFirstRow("ViewParams");
                for (Object col : row.getColumns()) {
                    Object value = row.get((String) col);
                    if (value != null) {
                        // Only TITLE and DESCRIPTION are translated; every other column goes in as
                        // the stored object.
                        params.put(col, ("TITLE".equals(col) || "DESCRIPTION".equals(col)) ? translate((String) value) : value);
                    }
                }
                // A second query joins the view's sub-category to its category, only to find the
                // category name.
                SelectQuery query = new SelectQueryImpl(Table.getTable("ReportSubCategory"));
                query.addJoin(new Join("ReportSubCategory", "ReportCategory", new String[]{"CATEGORY_ID"}, new String[]{"CATEGORY_ID"}, Join.INNER_JOIN));
                query.addSelectColumn(Column.getColumn("ReportCategory", "*"));
                query.addSelectColumn(Column.getColumn("ReportSubCategory", "*"));
                query.setCriteria(new Criteria(Column.getColumn("ReportSubCategory", "SUB_CATEGORY_ID"), row.get("SUB_CATEGORY_ID"), QueryConstants.EQUAL));
                Row category = DataAccess.get(query).getFirstRow("ReportCategory");
                // REPORT_CATEGORY_NAME is added only when a category row with a non-null name
                // comes back.
                if (category != null && category.get("CATEGORY_NAME") != null) {
                    params.put("REPORT_CATEGORY_NAME", translate((String) category.get("CATEGORY_NAME")));
                }
            }
        } catch (Exception e) {
            // Any failure, including a non-string TITLE failing the cast, is logged and rethrown
            // as SyMException 1002, so callers never receive a half-filled table.
            out.log(Level.WARNING, "Cannot read parameters of view " + viewID, e);
            throw new SyMException(1002, "Cannot read parameters of view " + viewID, e);
        }
        return params;
    }

    /**
     * Boxes the primitive id and delegates to the Integer overload.
     */
    public static Hashtable getViewParams(int viewID) throws SyMException {
        return getViewParams(Integer.valueOf(viewID));
    }

    /**
     * Returns the key unchanged when the lookup throws, so a missing translation shows the raw key
     * instead of failing the page.
     */
    private static String translate(String key) {
        try {
            return I18N.getMsg(key);
        } catch (Exception e) {
            return key;
        }
    }

    private static Criteria paramCriteria(String name) {
        return new Criteria(Column.getColumn("ReportParams", "PARAM_NAME"), name, QueryConstants.EQUAL);
    }

    /** The report parameter's value; null when not set. */
    public static String getReportParamter(String name) {
        try {
            DataObject dobj = DataAccess.get("ReportParams", paramCriteria(name));
            // Both a missing row and a stored null PARAM_VALUE give null.
            return dobj.isEmpty() ? null : (String) dobj.getFirstRow("ReportParams").get("PARAM_VALUE");
        } catch (Exception e) {
            out.log(Level.WARNING, "Cannot read report parameter " + name, e);
            // A read failure also gives null, which callers cannot tell apart from an unset
            // parameter.
            return null;
        }
    }

    /**
     * Inserts a row when the name is absent and otherwise overwrites the first row's value;
     * failures are logged and swallowed, so the caller gets no signal.
     */
    public static synchronized void updateReportParameter(String name, String value) {
        try {
            DataObject dobj = DataAccess.get("ReportParams", paramCriteria(name));
            if (dobj.isEmpty()) {
                // The fetched DataObject is empty, so a fresh WritableDataObject carries the new
                // row to DataAccess.add instead of update.
                dobj = new WritableDataObject();
                Row row = new Row("ReportParams");
                row.set("PARAM_NAME", name);
                row.set("PARAM_VALUE", value);
                dobj.addRow(row);
                DataAccess.add(dobj);
            } else {
                Row row = dobj.getFirstRow("ReportParams");
                row.set("PARAM_VALUE", value);
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Cannot store report parameter " + name, e);
        }
    }

    /** Adds one to the counter kept in the report parameter. */
    public static synchronized void increementParameterValue(String name) {
        String value = getReportParamter(name);
        // A missing or non-digit value counts as 0, so "abc" becomes "1"; "007" parses to 7 and is
        // stored as "8".
        long count = value == null || !value.matches("\\d+") ? 0 : Long.parseLong(value);
        updateReportParameter(name, String.valueOf(count + 1));
    }

    /** The categories, sub-categories and views of the reports, narrowed by the criteria, in display order. */
    public static SelectQuery getViewQuery(Criteria criteria) {
        // The inner joins drop categories without sub-categories and sub-categories without views.
        SelectQuery query = new SelectQueryImpl(Table.getTable("ReportCategory"));
        query.addJoin(new Join("ReportCategory", "ReportSubCategory", new String[]{"CATEGORY_ID"}, new String[]{"CATEGORY_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ReportSubCategory", "ViewParams", new String[]{"SUB_CATEGORY_ID"}, new String[]{"SUB_CATEGORY_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ReportCategory", "*"));
        query.addSelectColumn(Column.getColumn("ReportSubCategory", "*"));
        query.addSelectColumn(Column.getColumn("ViewParams", "*"));
        // The criteria may be null; getViewList replaces them in any case with the category
        // filter.
        query.setCriteria(criteria);
        // Ascending by the sub-category's ORDER_OF_DISPLAY; the order of views within one
        // sub-category is not set here.
        query.addSortColumn(new SortColumn(Column.getColumn("ReportSubCategory", "ORDER_OF_DISPLAY"), true));
        return query;
    }

    /** The name the report list is kept under: views grouped by translated sub-category name. */
    public static String viewListWithSubCategoryName() {
        return "viewListWithSubCategory";
    }

    /**
     * The category's views grouped by sub-category (translated name to a list of each view's
     * parameters, TITLE translated), in display order.
     */
    public static LinkedHashMap getViewList(Integer categoryID, Criteria criteria, String listName, SelectQuery query) throws Exception {
        // The category filter is always applied and is ANDed with the caller's criteria; whatever
        // criteria the query held before are replaced.
        Criteria crit = new Criteria(Column.getColumn("ReportCategory", "CATEGORY_ID"), categoryID, QueryConstants.EQUAL);
        query.setCriteria(criteria == null ? crit : crit.and(criteria));
        DataObject dobj = DataAccess.get(query);
        // LinkedHashMap keeps sub-categories in the order they are read from the DataObject.
        LinkedHashMap list = new LinkedHashMap();
        for (Iterator subs = dobj.getRows("ReportSubCategory"); subs.hasNext();) {
            Row sub = (Row) subs.next();
            ArrayList views = new ArrayList();
            // Views are filtered in memory from the already-fetched DataObject, so no further
            // query is run per sub-category.
            for (Iterator it = dobj.getRows("ViewParams", new Criteria(Column.getColumn("ViewParams", "SUB_CATEGORY_ID"), sub.get("SUB_CATEGORY_ID"), QueryConstants.EQUAL)); it.hasNext();) {
                Row view = (Row) it.next();
                Hashtable params = new Hashtable();
                for (Object col : view.getColumns()) {
                    Object value = view.get((String) col);
                    if (value != null) {
                        params.put(col, "TITLE".equals(col) ? translate((String) value) : value);
                    }
                }
                views.add(params);
            }
            // Sub-categories with no views are skipped; two with the same translated name share
            // one key, and the later replaces the earlier.
            if (!views.isEmpty()) {
                list.put(translate((String) sub.get("SUB_CATEGORY_NAME")), views);
            }
        }
        return list;
    }

    /** For each category id of the table, its view list under the category's name. */
    public static Map<String, LinkedHashMap> getViewList(Hashtable categories, Criteria criteria, String listName) throws Exception {
        // Keys are category ids, read through toString, and values are the names; the result
        // follows Hashtable iteration order, not display order.
        Map<String, LinkedHashMap> lists = new LinkedHashMap<String, LinkedHashMap>();
        for (Object o : categories.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // Each category gets its own query from getViewQuery, so one category's criteria never
            // carry over to the next; a non-numeric key throws NumberFormatException.
            lists.put(String.valueOf(entry.getValue()), getViewList(Integer.valueOf(entry.getKey().toString()), criteria, listName, getViewQuery(null)));
        }
        return lists;
    }

    /** The ids of the table that are report categories. */
    public static HashSet<Integer> getReportCategoryList(Hashtable categories) throws Exception {
        HashSet<Integer> ids = new HashSet<Integer>();
        // Every key goes into one IN list; ids that have no ReportCategory row simply do not
        // appear in the result.
        Integer[] keys = new Integer[categories.size()];
        int i = 0;
        for (Object key : categories.keySet()) {
            keys[i++] = Integer.valueOf(key.toString());
        }
        DataObject dobj = DataAccess.get("ReportCategory", new Criteria(Column.getColumn("ReportCategory", "CATEGORY_ID"), keys, QueryConstants.IN));
        for (Iterator it = dobj.getRows("ReportCategory"); it.hasNext();) {
            // CATEGORY_ID is read as a Number and narrowed to int.
            ids.add(((Number) ((Row) it.next()).get("CATEGORY_ID")).intValue());
        }
        return ids;
    }

    public static LinkedHashMap getCRViewList() throws Exception {
        // The cast selects the Long overload; null lists the reports of all users.
        return getCRViewList((Long) null);
    }

    /**
     * The saved custom and query reports (of the user; all when userID is null; not a custom report
     * only run in a session), newest first, as
     * "CustomReport": a list of each report's name (CRVIEWNAME, VIEWNAME), shown name, ids (CRVIEW_ID,
     * VIEW_ID), QUERY
     * (a query report's SQL, empty for a custom report) and ACTIONURL (a query report's is its delete
     * link, a custom report's its edit link).
     */
    public static LinkedHashMap getCRViewList(Long userID) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("CRSaveViewDetails"));
        query.addSelectColumn(Column.getColumn("CRSaveViewDetails", "*"));
        // Rows with IS_SAVED false are excluded; the explicit null test is needed because an SQL
        // not-equal comparison never matches NULL, so unflagged rows would otherwise drop out.
        Criteria saved = new Criteria(Column.getColumn("CRSaveViewDetails", "IS_SAVED"), Boolean.FALSE, QueryConstants.NOT_EQUAL)
                .or(new Criteria(Column.getColumn("CRSaveViewDetails", "IS_SAVED"), null, QueryConstants.EQUAL));
        query.setCriteria(userID == null ? saved : saved.and(new Criteria(Column.getColumn("CRSaveViewDetails", "USER_ID"), userID, QueryConstants.EQUAL)));
        // Descending LAST_MODIFIED_TIME puts the newest report first.
        query.addSortColumn(new SortColumn(Column.getColumn("CRSaveViewDetails", "LAST_MODIFIED_TIME"), false));
        DataObject dobj = DataAccess.get(query);
        ArrayList reports = new ArrayList();
        for (Iterator it = dobj.getRows("CRSaveViewDetails"); it.hasNext();) {
            Row row = (Row) it.next();
            Hashtable report = new Hashtable();
            String name = (String) row.get("CRVIEWNAME");
            report.put("CRVIEWNAME", name);
            report.put("VIEWNAME", name);
            // An empty string stands in for a missing query, because a Hashtable cannot hold null;
            // this also marks a custom report.
            report.put("QUERY", row.get("QR_QUERY") != null ? row.get("QR_QUERY") : "");
            // The shown name falls back to CRVIEWNAME when no display name is stored.
            report.put("DISPLAYVIEWNAME", row.get("DISPLAY_CRVIEWNAME") != null ? row.get("DISPLAY_CRVIEWNAME") : name);
            report.put("CRVIEW_ID", row.get("CRSAVEVIEW_ID"));
            // VIEW_ID is added only when present, since a Hashtable rejects null values.
            if (row.get("VIEWID") != null) {
                report.put("VIEW_ID", row.get("VIEWID"));
            }
            // Whether QR_QUERY is set decides the kind: a query report gets the delete link and a
            // custom report the edit link, each with the stored name appended as it is.
            report.put("ACTIONURL", row.get("QR_QUERY") != null
                    ? "queryReport.do?actionToCall=deleteQueryReport&viewname=" + name
                    : "customReport.do?actionToCall=showCustomReport&operationType=editView&reportName=" + name);
            reports.add(report);
        }
        LinkedHashMap lists = new LinkedHashMap();
        // With no rows, the map is empty and has no "CustomReport" key, so callers should test for
        // the key.
        if (!reports.isEmpty()) {
            lists.put("CustomReport", reports);
        }
        return lists;
    }
}
