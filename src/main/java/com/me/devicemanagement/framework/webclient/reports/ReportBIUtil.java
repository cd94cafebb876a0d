/*
 * Serves the BI export: which modules a user may export, and a paged query for one export table.
 * getModuleIDsForUser walks the user's logins and roles to module ids, and getModuleDetailsForUser
 * keeps those that have rows in ReportBIQuery and names them from DCModule.
 * getSelectQueryForModuleTable builds the table query from the database's own column metadata,
 * adds customer and change-time filters, a sort and a range, then passes it through each product
 * query transformer. getTransformedDataValue runs one value through each data transformer, and
 * transformers are created anew on every call.
 */
package com.me.devicemanagement.framework.webclient.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.ProductClassLoader;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reporting-tool (BI) export: the modules a user's roles cover (AaaLogin, UsersRoleMapping,
 * UMRoleModuleRelation, UMModule, DCModule) that have export tables (ReportBIQuery), and a page
 * of one table's rows for the user's customers, shaped by the products' transformers (product
 * class map keys REPORT_BI_SELECT_QUERY_TRANSFORMER and REPORT_BI_DATA_VALUE_TRANSFORMER).
 */
public class ReportBIUtil {

    private static final Logger LOGGER = Logger.getLogger(ReportBIUtil.class.getName());

    /**
     * Inner joins: a user with no login, role or module mapping yields an empty set. Ids come from
     * UMModule.DC_MODULE_ID, null ids are skipped, and each is converted to long so set lookups
     * with Long ids match.
     */
    private static Set<Long> getModuleIDsForUser(Long userID) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AaaLogin"));
        query.addJoin(new Join("AaaLogin", "UsersRoleMapping", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("UsersRoleMapping", "UMRoleModuleRelation", new String[]{"UM_ROLE_ID"}, new String[]{"UM_ROLE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("UMRoleModuleRelation", "UMModule", new String[]{"UM_MODULE_ID"}, new String[]{"UM_MODULE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("AaaLogin", "*"));
        query.addSelectColumn(Column.getColumn("UsersRoleMapping", "*"));
        query.addSelectColumn(Column.getColumn("UMRoleModuleRelation", "*"));
        query.addSelectColumn(Column.getColumn("UMModule", "*"));
        query.setCriteria(new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userID, QueryConstants.EQUAL));
        Set<Long> ids = new HashSet<Long>();
        DataObject dobj = DataAccess.get(query);
        for (Iterator it = dobj.getRows("UMModule"); it.hasNext();) {
            Object id = ((Row) it.next()).get("DC_MODULE_ID");
            if (id != null) {
                ids.add(((Number) id).longValue());
            }
        }
        return ids;
    }

    /** The modules ({moduleID, moduleName}) the user may export tables of. */
    public static JSONArray getModuleDetailsForUser(Long userID) {
        JSONArray modules = new JSONArray();
        try {
            Set<Long> ids = getModuleIDsForUser(userID);
            // Returns before the IN query, which would otherwise be built over an empty array.
            if (ids.isEmpty()) {
                return modules;
            }
            DataObject tables = DataAccess.get("ReportBIQuery", new Criteria(Column.getColumn("ReportBIQuery", "MODULE_ID"), ids.toArray(new Long[0]), QueryConstants.IN));
            Set<Long> withTables = new HashSet<Long>();
            for (Iterator it = tables.getRows("ReportBIQuery"); it.hasNext();) {
                // Keeps only modules with at least one export table; a module with several tables
                // appears once.
                withTables.add((Long) ((Row) it.next()).get("MODULE_ID"));
            }
            if (withTables.isEmpty()) {
                return modules;
            }
            DataObject dobj = DataAccess.get("DCModule", new Criteria(Column.getColumn("DCModule", "MODULE_ID"), withTables.toArray(new Long[0]), QueryConstants.IN));
            for (Iterator it = dobj.getRows("DCModule"); it.hasNext();) {
                Row row = (Row) it.next();
                // Each entry is {moduleID, moduleName}, taken from the DCModule row.
                modules.put(new JSONObject().put("moduleID", row.get("MODULE_ID")).put("moduleName", row.get("MODULE_NAME")));
            }
        } catch (Exception e) {
            // Because modules is declared outside the try, an error returns whatever entries were
            // added before it.
            LOGGER.log(Level.WARNING, "Cannot read report modules of user " + userID, e);
        }
        return modules;
    }

    public static Boolean moduleApplicableForUser(Long moduleID, Long userID) {
        try {
            // Returns false for a null module and when the lookup fails.
            return moduleID != null && getModuleIDsForUser(userID).contains(moduleID);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot check module " + moduleID + " for user " + userID, e);
            return false;
        }
    }

    /** The export tables of the module. */
    public static DataObject getTableDetailsForModule(Long moduleID, String apiVersion) throws Exception {
        return DataAccess.get("ReportBIQuery", new Criteria(Column.getColumn("ReportBIQuery", "MODULE_ID"), moduleID, QueryConstants.EQUAL));
    }

    public static DataObject getReportBITableDetails(String tableName, Criteria criteria) throws Exception {
        return DataAccess.get(tableName, criteria);
    }

    public static DataObject getColumnDetailsForCriteria(Criteria criteria) throws Exception {
        return DataAccess.get("CRColumns", criteria);
    }

    /**
     * A page (offset, rowCount) of the export table's rows: every column of the table (alias and
     * data type from the database), only the user's customers' rows unless admin, rows changed
     * after modifiedTime where the table records a change time; null for an unknown table.
     */
    public static SelectQuery getSelectQueryForModuleTable(Long tableID, Boolean isUserAdmin, Long[] customerIDs, Long userID, Long modifiedTime,
            int offset, String apiVersion, int rowCount) throws Exception {
        // An unknown table id gives null rather than an exception.
        DataObject dobj = DataAccess.get("ReportBIQuery", new Criteria(Column.getColumn("ReportBIQuery", "TABLE_ID"), tableID, QueryConstants.EQUAL));
        if (dobj.isEmpty()) {
            return null;
        }
        Row tableRow = dobj.getFirstRow("ReportBIQuery");
        String tableName = (String) tableRow.get("TABLE_NAME");
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        List<String> columns = new ArrayList<String>();
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            DatabaseMetaData meta = conn.getMetaData();
            // Selects every column the database reports for the table, each aliased by its own
            // name and tagged with the upper-cased type name; columns keeps them in report order
            // for the filters and sort below.
            try (ResultSet rs = meta.getColumns(null, null, tableName, null)) {
                while (rs.next()) {
                    String name = rs.getString("COLUMN_NAME");
                    Column column = Column.getColumn(tableName, name, name);
                    column.setDataType(rs.getString("TYPE_NAME").toUpperCase());
                    query.addSelectColumn(column);
                    columns.add(name);
                }
            }
        }
        // When the metadata lists no column, the result is null, as for an unknown table.
        if (columns.isEmpty()) {
            return null;
        }
        Criteria crit = null;
        // The customer filter applies only to non-admins (null counts as non-admin), only when the
        // table has CUSTOMER_ID, and only when ids were given; otherwise every customer's rows are
        // included.
        if (!Boolean.TRUE.equals(isUserAdmin) && columns.contains("CUSTOMER_ID") && customerIDs != null) {
            crit = new Criteria(Column.getColumn(tableName, "CUSTOMER_ID"), customerIDs, QueryConstants.IN);
        }
        // The first of these columns present in the table is the only one filtered. Example: a
        // table with UPDATED_TIME and MODIFIED_TIME and modifiedTime 1000 gets UPDATED_TIME >
        // 1000. A null or non-positive modifiedTime adds no time filter.
        for (String timeColumn : new String[]{"LAST_MODIFIED_TIME", "UPDATED_TIME", "MODIFIED_TIME", "DB_UPDATED_TIME"}) {
            if (modifiedTime != null && modifiedTime > 0 && columns.contains(timeColumn)) {
                Criteria timeCrit = new Criteria(Column.getColumn(tableName, timeColumn), modifiedTime, QueryConstants.GREATER_THAN);
                crit = crit == null ? timeCrit : crit.and(timeCrit);
                break;
            }
        }
        query.setCriteria(crit);
        // Sorting by the first reported column gives the pages a fixed order, so successive
        // offsets do not repeat or skip rows.
        query.addSortColumn(new SortColumn(Column.getColumn(tableName, columns.get(0)), true));
        // Distinct only when SET_DISTINCT holds Boolean true.
        query.setDistinct(Boolean.TRUE.equals(tableRow.get("SET_DISTINCT")));
        // offset and rowCount are passed directly to the query range.
        query.setRange(new Range(offset, rowCount));
        // Query transformers run in load order, and each may replace the query the previous one
        // returned; objects of other types are ignored.
        for (Object transformer : transformers("REPORT_BI_SELECT_QUERY_TRANSFORMER")) {
            if (transformer instanceof ReportBISelectQueryTransformer) {
                query = ((ReportBISelectQueryTransformer) transformer).transformSelectQuery(tableName, query);
            }
        }
        return query;
    }

    /** The value as the products' data transformers give it for the column. */
    public static Object getTransformedDataValue(Long tableID, String columnName, Object dataValue) {
        Object value = dataValue;
        // Each data transformer gets the previous transformer's output; with none configured, the
        // value is returned unchanged.
        for (Object transformer : transformers("REPORT_BI_DATA_VALUE_TRANSFORMER")) {
            if (transformer instanceof ReportBIDataValueTransformer) {
                value = ((ReportBIDataValueTransformer) transformer).transformValue(columnName, value);
            }
        }
        return value;
    }

    /**
     * Builds new instances on every call. A null class list gives an empty list, and classes that
     * fail to load are logged and skipped.
     */
    private static List<Object> transformers(String key) {
        List<Object> list = new ArrayList<Object>();
        String[] classes = ProductClassLoader.getMultiImplProductClass(key);
        if (classes != null) {
            for (String name : classes) {
                try {
                    list.add(Class.forName(name).getDeclaredConstructor().newInstance());
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Cannot create transformer " + name, e);
                }
            }
        }
        return list;
    }
}
