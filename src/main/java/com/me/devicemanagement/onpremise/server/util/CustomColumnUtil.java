package com.me.devicemanagement.onpremise.server.util;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Which tables take custom columns, read from conf/customcolumn.json: for each table its
 * "displayKey", "subModuleName" (custom report sub-modules), "columnTransformer",
 * "columnCategory", "categoryOrder" and "views" (view name to the alias of the table's key
 * column in that view); "piiColumns" lists the "Table.COLUMN" names that hold personal data.
 */
public class CustomColumnUtil
{
    private static final Logger LOGGER = Logger.getLogger(CustomColumnUtil.class.getName());
    private static final String PII_PARAM = "CUSTOM_COLUMN_PII";

    /** The whole configuration; an empty object when the file is missing or unreadable. */
    public static JSONObject getCustomColumnJSON()
    {
        // The file is read on every call, so edits are seen without a restart.
        File file = new File(SyMUtil.getInstallationDir(), "conf" + File.separator + "customcolumn.json");
        if (file.isFile()) {
            try (Reader reader = new FileReader(file)) {
                // A top-level value that isn't an object fails the cast, is logged, and gives the
                // empty object.
                return (JSONObject) new JSONParser().parse(reader);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Cannot read " + file, e);
            }
        }
        return new JSONObject();
    }

    /** The tables that take custom columns, with their details. */
    public static JSONObject getCustomColumnDetails()
    {
        JSONObject details = getCustomColumnJSON();
        // Removed so piiColumns is not taken for a table; each call reads a fresh object, so the
        // stored configuration is unchanged.
        details.remove("piiColumns");
        return details;
    }

    public static JSONObject getTableDetailsFromCustomColumnJSON(String tableName)
    {
        Object details = getCustomColumnDetails().get(tableName);
        // A missing table, or one whose entry isn't an object, gives an empty object.
        return details instanceof JSONObject ? (JSONObject) details : new JSONObject();
    }

    private static JSONObject getViews(String tableName)
    {
        Object views = getTableDetailsFromCustomColumnJSON(tableName).get("views");
        return views instanceof JSONObject ? (JSONObject) views : new JSONObject();
    }

    public static JSONArray getAssociatedViewsForBaseEntity(String tableName)
    {
        JSONArray names = new JSONArray();
        names.addAll(getViews(tableName).keySet());
        return names;
    }

    /** The table whose custom columns the view shows; null when it shows none. */
    public static String getBaseEntityWithViewName(String viewName)
    {
        for (Iterator it = getCustomColumnDetails().entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            // If several tables list the view, the one met first in the map's order wins; that
            // order isn't fixed.
            if (entry.getValue() instanceof JSONObject && getViews((String) entry.getKey()).containsKey(viewName)) {
                return (String) entry.getKey();
            }
        }
        return null;
    }

    public static boolean isCustomColumnEnabledForView(String viewName)
    {
        return getBaseEntityWithViewName(viewName) != null;
    }

    /** Alias of the table's key column in the view. */
    public static String getColumnNameAlias(String baseEntity, String viewName)
    {
        // Null when the table doesn't list the view.
        return (String) getViews(baseEntity).get(viewName);
    }

    private static JSONArray getPIIColumns()
    {
        JSONArray pii = new JSONArray();
        Object configured = getCustomColumnJSON().get("piiColumns");
        if (configured instanceof JSONArray) {
            pii.addAll((JSONArray) configured);
        }
        // Columns come from both the file and the parameter; duplicates don't affect the contains
        // checks.
        String marked = SyMUtil.getSyMParameter(PII_PARAM);
        if (marked != null && !marked.isEmpty()) {
            for (String column : marked.split(",")) {
                pii.add(column);
            }
        }
        return pii;
    }

    /** Whether the column ("Table.COLUMN") holds personal data. */
    public static Boolean checkForPII(String tableAndColumn, Object customerId)
    {
        return getPIIColumns().contains(tableAndColumn);
    }

    /** Whether a custom column of this name, in any table, holds personal data. */
    public static boolean isPIICustomColumn(String columnName)
    {
        for (Object column : getPIIColumns()) {
            // The leading "." keeps "NAME" from matching "Table.FULLNAME".
            if (String.valueOf(column).endsWith("." + columnName)) {
                return true;
            }
        }
        return false;
    }

    /** Marks or unmarks a custom column ("Table.COLUMN") as holding personal data. */
    public static synchronized void setPIICustomColumn(String tableAndColumn, boolean isPII)
    {
        // Synchronized read-modify-write of the parameter. Only the parameter changes, so columns
        // listed in the file stay personal data.
        String marked = SyMUtil.getSyMParameter(PII_PARAM);
        java.util.LinkedHashSet<String> columns = new java.util.LinkedHashSet<String>();
        if (marked != null && !marked.isEmpty()) {
            // The LinkedHashSet keeps the stored order and drops duplicates.
            columns.addAll(java.util.Arrays.asList(marked.split(",")));
        }
        if (isPII) {
            columns.add(tableAndColumn);
        } else {
            columns.remove(tableAndColumn);
        }
        // Unmarking the last column stores an empty string, which getPIIColumns skips.
        SyMUtil.updateSyMParameter(PII_PARAM, String.join(",", columns));
    }
}
