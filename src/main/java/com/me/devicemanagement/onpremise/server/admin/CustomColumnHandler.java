/*
 * Keeps a table's physical custom columns and their description rows in step. Lookups turn a table
 * name into its TableDetails ID through getTableID, then select its dynamic ColumnDetails rows
 * through columnsOf. Schema changes pass table and column names through checkedTable and
 * checkedColumn before joining them into ALTER TABLE text that execute runs. Adding, modifying and
 * deleting are synchronized on the class; each changes the schema and the description rows in a
 * set order, updates the PII flag and tells the listeners. Values are typed by
 * setValuesInExtnTableRow from the column's stored type and written to the chosen resources in one
 * batch.
 */
package com.me.devicemanagement.onpremise.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.onpremise.server.util.CustomColumnUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.upload.FormFile;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Custom columns: columns users add to the tables that take them (see {@link CustomColumnUtil}).
 * Each is a real column of the table (CUSTOM_COL_&lt;n&gt;), described in ColumnDetails (display
 * name, type, size, default; IS_DYNAMIC) and ColumnDetailsExtn (the type the user chose, e.g.
 * File). User data types are rows of CustomDataType, with their base type, size, default and
 * allowed values kept as SyM parameter CUSTOM_DATATYPE_&lt;name&gt;. Listeners hear of each change.
 */
public class CustomColumnHandler
{
    private static final Logger LOGGER = Logger.getLogger(CustomColumnHandler.class.getName());
    /**
     * Copy-on-write, so a listener added during a notification does not disturb the running
     * iteration; a listener added twice is called twice.
     */
    private static final List<CustomColumnListener> LISTENERS = new CopyOnWriteArrayList<CustomColumnListener>();

    public static void addCustomColumnListener(CustomColumnListener listener)
    {
        LISTENERS.add(listener);
    }

    /** Values of one column of a table (e.g. the names of the user data types). */
    public static JSONArray getDataTypes(String tableName, String columnName) throws Exception
    {
        JSONArray values = new JSONArray();
        // A null criteria reads every row of the table, and one value is added per row, duplicates
        // included.
        DataObject dobj = SyMUtil.getPersistence().get(tableName, (Criteria) null);
        for (Iterator it = dobj.getRows(tableName); it.hasNext();) {
            values.add(((Row) it.next()).get(columnName));
        }
        return values;
    }

    public static boolean isDataTypeAvailable(String dataTypeName) throws Exception
    {
        return !DataAccess.get("CustomDataType", new Criteria(Column.getColumn("CustomDataType", "DATATYPE"), dataTypeName, QueryConstants.EQUAL, false)).isEmpty();
    }

    public static void addCustomDataType(JSONObject dataType) throws Exception
    {
        String name = (String) dataType.get("dataTypeName");
        // The name is checked before anything is written, so an existing type is left untouched.
        if (isDataTypeAvailable(name)) {
            throw new Exception("Data type exists: " + name);
        }
        DataObject dobj = DataAccess.constructDataObject();
        Row row = new Row("CustomDataType");
        row.set("DATATYPE", name);
        dobj.addRow(row);
        DataAccess.add(dobj);
        JSONObject details = new JSONObject();
        details.put("baseType", dataType.get("baseType"));
        details.put("size", dataType.get("dataTypeSize"));
        details.put("defaultValue", dataType.get("dataTypeDefaultValue"));
        JSONArray allowed = new JSONArray();
        // dataTypeAllowedValue must be a String array. Each value is trimmed, so " Red " is stored
        // as "Red", and an empty array stores an empty list.
        for (String value : (String[]) dataType.get("dataTypeAllowedValue")) {
            allowed.add(value.trim());
        }
        details.put("allowedValues", allowed);
        // Stored as JSON text under a key built from the type name; for example, the type Color
        // gives CUSTOM_DATATYPE_Color.
        SyMUtil.updateSyMParameter("CUSTOM_DATATYPE_" + name, details.toString());
    }

    private static Long getTableID(String tableName, boolean create) throws Exception
    {
        DataObject dobj = DataAccess.get("TableDetails", new Criteria(Column.getColumn("TableDetails", "TABLE_NAME"), tableName, QueryConstants.EQUAL, false));
        if (!dobj.isEmpty()) {
            return (Long) dobj.getFirstValue("TableDetails", "TABLE_ID");
        }
        // Read-only callers get null for an unknown table and treat it as having no custom
        // columns.
        if (!create) {
            return null;
        }
        Row row = new Row("TableDetails");
        row.set("TABLE_NAME", tableName);
        dobj.addRow(row);
        DataAccess.add(dobj);
        // The new row is added through the same data object, and its TABLE_ID is then read back
        // from that object.
        return (Long) dobj.getFirstValue("TableDetails", "TABLE_ID");
    }

    private static Criteria columnsOf(Long tableId)
    {
        // Only IS_DYNAMIC rows count, so other ColumnDetails rows of the same table are never
        // listed, renamed or dropped by this class.
        return new Criteria(Column.getColumn("ColumnDetails", "TABLE_ID"), tableId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("ColumnDetails", "IS_DYNAMIC"), Boolean.TRUE, QueryConstants.EQUAL));
    }

    /** The custom columns of the table. */
    public static List getColumnsOfTable(String tableName)
    {
        List<String> columns = new ArrayList<String>();
        try {
            Long tableId = getTableID(tableName, false);
            if (tableId != null) {
                for (Iterator it = DataAccess.get("ColumnDetails", columnsOf(tableId)).getRows("ColumnDetails"); it.hasNext();) {
                    columns.add((String) ((Row) it.next()).get("COLUMN_NAME"));
                }
            }
        } catch (Exception ex) {
            // The failure is logged and the names read so far are returned, so callers always get
            // a list.
            Logger.getLogger(CustomColumnHandler.class.getName()).log(Level.WARNING, "Cannot read the custom columns of " + tableName, ex);
        }
        return columns;
    }

    public static Long getColumnID(String tableName, String columnName) throws Exception
    {
        Long tableId = getTableID(tableName, false);
        if (tableId == null) {
            return null;
        }
        DataObject dobj = DataAccess.get("ColumnDetails", columnsOf(tableId).and(new Criteria(Column.getColumn("ColumnDetails", "COLUMN_NAME"), columnName, QueryConstants.EQUAL, false)));
        // Gives null both for an unknown table and for a name that is not one of its custom
        // columns.
        return dobj.isEmpty() ? null : (Long) dobj.getFirstValue("ColumnDetails", "COLUMN_ID");
    }

    /** Whether the table already has a custom column shown under this name. */
    public static boolean isDisplayNameAvailable(String tableName, String displayName) throws Exception
    {
        Long tableId = getTableID(tableName, false);
        // False for a table with no TableDetails row, since it cannot have custom columns yet.
        return tableId != null && !DataAccess.get("ColumnDetails", columnsOf(tableId).and(new Criteria(Column.getColumn("ColumnDetails", "DISPLAY_NAME"), displayName, QueryConstants.EQUAL, false))).isEmpty();
    }

    /** Only the tables of the configuration take custom columns; names are checked before DDL. */
    private static String checkedTable(String tableName)
    {
        // The name must be a configured key and also a plain identifier (a letter, then letters,
        // digits or underscores), so it can be quoted into DDL as it is.
        if (tableName == null || !CustomColumnUtil.getCustomColumnDetails().containsKey(tableName) || !tableName.matches("[A-Za-z][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("Table takes no custom columns: " + tableName);
        }
        return tableName;
    }

    private static String checkedColumn(String columnName)
    {
        // Only generated names pass, such as CUSTOM_COL_12; a shown name such as "Owner" is
        // rejected.
        if (columnName == null || !columnName.matches("CUSTOM_COL_[0-9]+")) {
            throw new IllegalArgumentException("Not a custom column: " + columnName);
        }
        return columnName;
    }

    private static String sqlType(String dataType, int maxSize)
    {
        // INTEGER, BOOLEAN and CHAR are taken as given, in upper case. Any other name is resolved
        // through DataTypeManager to its base type, which is how user data types reach SQL.
        String base = "INTEGER".equalsIgnoreCase(dataType) || "BOOLEAN".equalsIgnoreCase(dataType) || "CHAR".equalsIgnoreCase(dataType)
                ? dataType.toUpperCase() : com.adventnet.db.persistence.metadata.DataTypeManager.getDataType(dataType).getBaseType();
        // Both integer widths become BIGINT, so numeric values are written as Long.
        if ("INTEGER".equals(base) || "BIGINT".equals(base)) {
            return "BIGINT";
        }
        if ("BOOLEAN".equals(base)) {
            return "BOOLEAN";
        }
        // Every other base type becomes text of at least one character: CHAR with maxSize 0 gives
        // VARCHAR(1), and with 50 gives VARCHAR(50).
        return "VARCHAR(" + Math.max(1, maxSize) + ")";
    }

    private static void execute(String ddl) throws Exception
    {
        // Each statement gets its own connection, and both the statement and the connection are
        // closed even when the statement fails.
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            st.execute(ddl);
        }
    }

    private static void notify(String change, JSONObject column)
    {
        for (CustomColumnListener listener : LISTENERS) {
            // Each listener runs in its own try block, so one failing listener neither stops the
            // others nor undoes the change.
            try {
                if ("ADD".equals(change)) {
                    listener.customColumnAdded(column);
                } else if ("MODIFY".equals(change)) {
                    listener.customColumnModified(column);
                } else {
                    // Any change name other than ADD or MODIFY is reported as a deletion.
                    listener.customColumnDeleted(column);
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Custom column listener " + listener.getClass().getName() + " failed", e);
            }
        }
    }

    /**
     * Adds the column: tableName, columnName (shown name), dataType, maxSize, defaultText,
     * ExtendedDataTypeName and isPII of the details; actualColumnName is set on them.
     */
    public static synchronized void addCustomColumn(JSONObject details) throws Exception
    {
        String table = checkedTable((String) details.get("tableName"));
        String dataType = (String) details.get("dataType");
        int maxSize = ((Number) details.get("maxSize")).intValue();
        Long tableId = getTableID(table, true);
        int next = 1;
        // The new number is one above the highest in use, starting at 1. With CUSTOM_COL_1 and
        // CUSTOM_COL_4 present the next is CUSTOM_COL_5, so gaps left by deletions are not reused.
        for (Object existing : getColumnsOfTable(table)) {
            next = Math.max(next, Integer.parseInt(String.valueOf(existing).substring("CUSTOM_COL_".length())) + 1);
        }
        String column = "CUSTOM_COL_" + next;
        // The schema changes first; the description rows below are written only once the ALTER has
        // succeeded.
        execute("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + column + "\" " + sqlType(dataType, maxSize));
        DataObject dobj = DataAccess.constructDataObject();
        Row row = new Row("ColumnDetails");
        row.set("TABLE_ID", tableId);
        row.set("COLUMN_NAME", column);
        row.set("DISPLAY_NAME", details.get("columnName"));
        row.set("DATA_TYPE", dataType);
        row.set("MAX_SIZE", maxSize);
        row.set("DEFAULT_VALUE", details.get("defaultText"));
        row.set("IS_DYNAMIC", Boolean.TRUE);
        dobj.addRow(row);
        DataAccess.add(dobj);
        DataObject extn = DataAccess.constructDataObject();
        Row extnRow = new Row("ColumnDetailsExtn");
        // The ColumnDetailsExtn row points at the COLUMN_ID of the row just added, read back from
        // the same data object.
        extnRow.set("COLUMN_ID", dobj.getFirstValue("ColumnDetails", "COLUMN_ID"));
        extnRow.set("EXTENDED_DATA_TYPE_NAME", details.get("ExtendedDataTypeName"));
        extn.addRow(extnRow);
        DataAccess.add(extn);
        // isPII counts as set when it is Boolean true or any value whose text is exactly "true".
        if (Boolean.TRUE.equals(details.get("isPII")) || "true".equals(String.valueOf(details.get("isPII")))) {
            CustomColumnUtil.setPIICustomColumn(table + "." + column, true);
        }
        // The generated name is written back into the caller's details, and listeners receive that
        // same object.
        details.put("actualColumnName", column);
        notify("ADD", details);
    }

    /** Changes the shown name and size (tableName, actualColumnName, columnName, maxSize). */
    public static synchronized void modifyCustomColumn(JSONObject details) throws Exception
    {
        String table = checkedTable((String) details.get("tableName"));
        String column = checkedColumn((String) details.get("actualColumnName"));
        // Finds the row by the ID of the column's dynamic description; when no row matches, the
        // method throws before any change is made.
        DataObject dobj = DataAccess.get("ColumnDetails", new Criteria(Column.getColumn("ColumnDetails", "COLUMN_ID"), getColumnID(table, column), QueryConstants.EQUAL));
        if (dobj.isEmpty()) {
            throw new Exception("No custom column " + column + " in " + table);
        }
        Row row = dobj.getFirstRow("ColumnDetails");
        int maxSize = ((Number) details.get("maxSize")).intValue();
        // Only text columns are resized in the database. For number and flag columns the ALTER is
        // skipped and only MAX_SIZE in the description changes.
        if (sqlType((String) row.get("DATA_TYPE"), maxSize).startsWith("VARCHAR")) {
            execute("ALTER TABLE \"" + table + "\" ALTER COLUMN \"" + column + "\" TYPE " + sqlType((String) row.get("DATA_TYPE"), maxSize));
        }
        row.set("DISPLAY_NAME", details.get("columnName"));
        row.set("MAX_SIZE", maxSize);
        dobj.updateRow(row);
        DataAccess.update(dobj);
        // The PII flag changes only when isPII is present; a missing key keeps the current
        // setting.
        if (details.containsKey("isPII")) {
            CustomColumnUtil.setPIICustomColumn(table + "." + column, "true".equals(String.valueOf(details.get("isPII"))));
        }
        notify("MODIFY", details);
    }

    /** Drops the column (tableName, actualColumnName) and its description. */
    public static synchronized void deleteCustomColumn(JSONObject details) throws Exception
    {
        String table = checkedTable((String) details.get("tableName"));
        String column = checkedColumn((String) details.get("actualColumnName"));
        // The ID is read before anything is removed, while the description rows can still be
        // found.
        Long columnId = getColumnID(table, column);
        // Listeners hear of the deletion first, while the column, its data and its description
        // still exist.
        notify("DELETE", details);
        if (columnId != null) {
            // The ColumnDetailsExtn row, keyed by the same COLUMN_ID, is removed before the
            // ColumnDetails row.
            DataAccess.delete(new Criteria(Column.getColumn("ColumnDetailsExtn", "COLUMN_ID"), columnId, QueryConstants.EQUAL));
            DataAccess.delete(new Criteria(Column.getColumn("ColumnDetails", "COLUMN_ID"), columnId, QueryConstants.EQUAL));
        }
        // IF EXISTS lets the drop run even when the column is already gone. It runs even when no
        // description row was found.
        execute("ALTER TABLE \"" + table + "\" DROP COLUMN IF EXISTS \"" + column + "\"");
        // The PII flag is cleared on every delete, whether or not it was set.
        CustomColumnUtil.setPIICustomColumn(table + "." + column, false);
    }

    /** Sets each given custom column value on the row (numbers and flags by their column type). */
    public static Row setValuesInExtnTableRow(Row row, Hashtable values) throws Exception
    {
        String table = row.getTableName();
        // With no TableDetails row, every value is handled as text.
        Long tableId = getTableID(table, false);
        for (Object entry : values.entrySet()) {
            String column = (String) ((Map.Entry) entry).getKey();
            // Each value is first turned into trimmed text; an empty result clears the column to
            // null whatever its type.
            String value = String.valueOf(((Map.Entry) entry).getValue()).trim();
            Row details = tableId == null ? null : DataAccess.get("ColumnDetails", columnsOf(tableId).and(new Criteria(Column.getColumn("ColumnDetails", "COLUMN_NAME"), column, QueryConstants.EQUAL, false))).getFirstRow("ColumnDetails");
            // Size 1 only serves to classify the stored type; a column with no dynamic description
            // is treated as CHAR, that is, text.
            String type = details == null ? "CHAR" : sqlType((String) details.get("DATA_TYPE"), 1);
            if (value.isEmpty()) {
                row.set(column, null);
            } else if ("BIGINT".equals(type)) {
                // A non-numeric value throws NumberFormatException here and leaves the remaining
                // entries unset.
                row.set(column, Long.valueOf(value));
            } else if ("BOOLEAN".equals(type)) {
                // Boolean.valueOf gives true only for "true" in any case; any other text becomes
                // false.
                row.set(column, Boolean.valueOf(value));
            } else {
                row.set(column, value);
            }
        }
        return row;
    }

    private static String keyColumn(Connection conn, String table) throws Exception
    {
        // Takes the first primary-key column the metadata returns; a table without one makes this
        // throw.
        try (ResultSet rs = conn.getMetaData().getPrimaryKeys(null, null, table)) {
            if (rs.next()) {
                return rs.getString("COLUMN_NAME");
            }
        }
        throw new Exception("No key column in " + table);
    }

    /** Sets the value (customColumnValue) of the column (columnName) for the selectedResources. */
    public static void modifyCustomColumnValue(JSONObject details) throws Exception
    {
        String table = checkedTable((String) details.get("tableName"));
        String column = checkedColumn((String) details.get("columnName"));
        Hashtable<String, Object> value = new Hashtable<String, Object>();
        // A missing value becomes empty text, which the typing below turns into null, so the
        // column is cleared.
        value.put(column, details.get("customColumnValue") == null ? "" : details.get("customColumnValue"));
        // The value is typed once on a throwaway row, and the same object is used for every
        // resource.
        Object typed = setValuesInExtnTableRow(new Row(table), value).get(column);
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            String key = keyColumn(conn, table);
            // One upsert per resource: a new row gets only the key and this column, and an
            // existing row has only this column replaced.
            String sql = "INSERT INTO \"" + table + "\" (\"" + key + "\", \"" + column + "\") VALUES (?, ?) ON CONFLICT (\"" + key
                + "\") DO UPDATE SET \"" + column + "\" = EXCLUDED.\"" + column + "\"";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (String resource : (String[]) details.get("selectedResources")) {
                    // Each resource must be a numeric key; a bad entry throws before executeBatch,
                    // so no row is written.
                    ps.setLong(1, Long.parseLong(resource.trim()));
                    ps.setObject(2, typed);
                    ps.addBatch();
                }
                ps.executeBatch();
            }
        }
    }

    /** Stores the uploaded file in filePath and sets its name as the column value. */
    public static void modifyCustomColumnFile(JSONObject details, FormFile formFile) throws Exception
    {
        File dir = new File((String) details.get("filePath"));
        dir.mkdirs();
        File target = new File(dir, (String) details.get("customColumnValue"));
        // The file name must resolve to a path inside the directory; "../x.txt", or an absolute
        // name elsewhere, is refused before anything is written.
        if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IllegalArgumentException("File name not allowed: " + details.get("customColumnValue"));
        }
        try (InputStream in = formFile.getInputStream()) {
            // An existing file of the same name is overwritten.
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Only after the file is stored is its name written as the column value, so the details
        // also need tableName, columnName and selectedResources.
        modifyCustomColumnValue(details);
    }

    /** Sends the file (filePath, fileName) as a download. */
    public static void downloadFile(JSONObject details, HttpServletResponse response) throws Exception
    {
        File file = new File((String) details.get("filePath"));
        response.setContentType("application/octet-stream");
        // Double quotes are removed from the name so the header keeps a single quoted filename.
        response.setHeader("Content-Disposition", "attachment; filename=\"" + String.valueOf(details.get("fileName")).replace("\"", "") + "\"");
        // The length is read before sending; a missing file gives length 0, and the copy below
        // then throws.
        response.setContentLengthLong(file.length());
        try (OutputStream out = response.getOutputStream()) {
            Files.copy(file.toPath(), out);
        }
    }
}
