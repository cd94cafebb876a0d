/*
 * Static helpers over the patch management tables, read and written through the persistence layer.
 * Most lookups go through private helpers that read one table with a criteria and return distinct
 * column values, logging errors instead of throwing, so callers receive an empty list, null or 0
 * when a read fails. The name/value stores (PatchDBParams, PatchReportDetails, CrawlerParams,
 * PatchTuesdayParams) share one read helper and one upsert helper. Scan, affected-patch and health
 * queries work on AffectedPatchStatus, PatchClientScanStatus and PMResHealthStatus. A few methods
 * run raw SQL counts or hand work to scheduler tasks. Two pieces of static state, the
 * vulnerability remark map and the scan queue flag, are shared by every caller in the process.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.status.StatusConstants;
import com.me.devicemanagement.framework.server.mailmanager.EMailAddressHandler;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Patch management helpers: the patch parameter stores (database, report, crawler, Patch
 * Tuesday), affected/installed/declined patch lookups per resource, scan status, supported
 * patch types and languages, health, and the summary requests of technicians and offices.
 */
public class PatchUtil
{
    private static Logger logger = Logger.getLogger("PatchMgmtLogger");
    /**
     * Created lazily by getInstance. Every method of the class is static, so the instance itself
     * holds no state.
     */
    private static PatchUtil patchUtil = null;

    /** Patch status codes (AffectedPatchStatus/InstallPatchStatus STATUS_ID). */
    public static final int INSTALLED = 201, MISSING = 202;
    /** Scan status codes (PatchClientScanStatus SCAN_STATUS_ID). */
    public static final int SCAN_SUCCESS = com.adventnet.sym.server.status.StatusConstants.PATCH_SCAN_SUCCESS,
            SCAN_FAILED = com.adventnet.sym.server.status.StatusConstants.PATCH_SCAN_FAIL,
            SCAN_IN_PROGRESS = com.adventnet.sym.server.status.StatusConstants.PATCH_SCAN_INPROGRESS;
    /**
     * Kept only in memory for the process, so it is false again after a restart.
     */
    private static boolean scanQueueSuspended = false;
    /**
     * In-memory map from vulnerability database step to remark, kept in insertion order.
     * initiateVulDBRemarks replaces the map and updateVulDBRemarksToFail rewrites its values;
     * nothing here persists it.
     */
    private static LinkedHashMap vulDBRemarks = new LinkedHashMap();

    public static PatchUtil getInstance()
    {
        if (patchUtil == null) {
            patchUtil = new PatchUtil();
        }
        return patchUtil;
    }

    // ---- helpers -------------------------------------------------------------------------

    private static Criteria eq(String table, String col, Object value)
    {
        return new Criteria(Column.getColumn(table, col), value, QueryConstants.EQUAL);
    }

    private static Criteria in(String table, String col, Object values)
    {
        // The values are handed to an IN condition as given, either as an array or as a collection
        // of ids.
        return new Criteria(Column.getColumn(table, col), values, QueryConstants.IN);
    }

    private static Criteria and(Criteria a, Criteria b)
    {
        // An AND that tolerates null: a missing side is dropped, so and(x, null) is x and
        // and(null, null) is null. A query with a null criteria reads the whole table.
        return a == null ? b : (b == null ? a : a.and(b));
    }

    private static DataObject get(String table, Criteria criteria)
    {
        // A failed read is logged and turned into null. values checks for null; count and
        // allParams reach their catch blocks instead and return 0 or an empty result.
        try {
            return SyMUtil.getPersistence().get(table, criteria);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read " + table, ex);
            return null;
        }
    }

    private static List values(String table, Criteria criteria, String col)
    {
        List list = new ArrayList();
        DataObject dobj = get(table, criteria);
        try {
            if (dobj != null) {
                // Collects the column's values in row order, skipping nulls and values already
                // taken. Values are compared with equals, so Integer 1 and Long 1 stay separate.
                for (Iterator it = dobj.getRows(table); it.hasNext();) {
                    Object v = ((Row) it.next()).get(col);
                    if (v != null && !list.contains(v)) {
                        list.add(v);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read " + table, ex);
        }
        return list;
    }

    private static Object first(String table, Criteria criteria, String col)
    {
        // The first distinct non-null value. When several rows match, the result follows the order
        // in which the persistence layer returned them.
        List list = values(table, criteria, col);
        return list.isEmpty() ? null : list.get(0);
    }

    private static int count(String table, Criteria criteria)
    {
        DataObject dobj = get(table, criteria);
        int n = 0;
        try {
            // Counts by walking the rows in memory, so the whole matching set is loaded first. A
            // failed read gives null, ends in the catch and yields 0.
            for (Iterator it = dobj.getRows(table); it.hasNext(); it.next()) {
                n++;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot count " + table, ex);
        }
        return n;
    }

    private static void delete(Criteria criteria)
    {
        try {
            // Errors are only logged, so a caller cannot tell whether any rows were removed.
            DataAccess.delete(criteria);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot delete", ex);
        }
    }

    private static String getParam(String table, String name)
    {
        // Parameter tables are name/value rows keyed by PARAM_NAME. A missing name gives null, and
        // any stored value comes back as text.
        Object v = first(table, eq(table, "PARAM_NAME", name), "PARAM_VALUE");
        return v == null ? null : v.toString();
    }

    private static void setParam(String table, String name, String value)
    {
        try {
            // Reading the existing row first makes a second call for the same name update that row
            // rather than add a duplicate. The one update call then stores either the added row or
            // the changed one.
            DataObject dobj = DataAccess.get(table, eq(table, "PARAM_NAME", name));
            Row row = dobj.isEmpty() ? new Row(table) : dobj.getFirstRow(table);
            row.set("PARAM_NAME", name);
            row.set("PARAM_VALUE", value);
            if (dobj.isEmpty()) {
                dobj.addRow(row);
            } else {
                dobj.updateRow(row);
            }
            DataAccess.update(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot update " + table + " " + name, ex);
        }
    }

    private static Properties allParams(String table)
    {
        Properties props = new Properties();
        // Reads every row of the table. Rows with a null value are skipped because Properties
        // cannot hold null.
        DataObject dobj = get(table, null);
        try {
            for (Iterator it = dobj.getRows(table); it.hasNext();) {
                Row row = (Row) it.next();
                if (row.get("PARAM_VALUE") != null) {
                    props.setProperty((String) row.get("PARAM_NAME"), row.get("PARAM_VALUE").toString());
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read " + table, ex);
        }
        return props;
    }

    private static ArrayList list(Object[] a)
    {
        // Copied into an ArrayList because Arrays.asList alone returns a fixed-size list that
        // callers could not add to. A null array gives an empty list.
        return a == null ? new ArrayList() : new ArrayList(Arrays.asList(a));
    }

    // ---- parameter stores ----------------------------------------------------------------

    public static String getPatchDBParameter(String name)
    {
        return getParam("PatchDBParams", name);
    }

    public static void setPatchDBParam(String name, String value)
    {
        setParam("PatchDBParams", name, value);
    }

    public static void deletePatchDBDetailsParam(String name)
    {
        delete(eq("PatchDBParams", "PARAM_NAME", name));
    }

    /** Every parameter of the patch database parameter store. */
    public static Properties getPatchDBParams()
    {
        return allParams("PatchDBParams");
    }

    /** The patch database settings (PatchDBSettings rows). */
    public static DataObject getPatchDBSettings()
    {
        return get("PatchDBSettings", null);
    }

    public static Properties getPatchReportDetails()
    {
        return allParams("PatchReportDetails");
    }

    /** The patch report parameters with the current customer's patch summary (CustomerPatchReports), or for a user without the All_Managed_Computer role (scoped to some computers) that user's (TechnicianPatchReports), as PatchSummaryUtil.checkAndUpdateTechReports writes them, as text; its times as MMM dd,yyyy hh:mm a. */
    public static Properties getPatchReportDetails(HttpServletRequest request)
    {
        Properties props = getPatchReportDetails();
        Long customerId = com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().getCustomerId();
        boolean allComputers = SYMClientUtil.isUserInRole(request, "All_Managed_Computer");
        // Users with the All_Managed_Computer role read the customer-wide summary. Everyone else
        // reads their own technician row, filtered by TECH_ID as well as CUSTOMER_ID.
        String table = allComputers ? "CustomerPatchReports" : "TechnicianPatchReports";
        Criteria criteria = eq(table, "CUSTOMER_ID", customerId);
        DataObject dobj = get(table, allComputers ? criteria : criteria.and(eq(table, "TECH_ID", SYMClientUtil.getLoginId(request))));
        try {
            for (Iterator it = dobj.getRows(table); it.hasNext();) {
                Row row = (Row) it.next();
                for (String col : row.getColumns()) {
                    // Summary columns overwrite report parameters of the same name. Time columns
                    // and REPORT_GENERATED_ON are left out, so those keys keep the values from the
                    // parameter store, which are formatted next.
                    if (row.get(col) != null && !col.endsWith("_TIME") && !col.equals("REPORT_GENERATED_ON")) {
                        props.setProperty(col, row.get(col).toString());
                    }
                }
            }
            for (String time : new String[] {"REPORT_GENERATED_ON", "LATEST_DB_UPDATED_TIME"}) {
                if (props.getProperty(time) != null) {
                    // Stored times are epoch milliseconds. Text that is not a number throws
                    // NumberFormatException, which is caught below and leaves that key and any
                    // later one unformatted.
                    props.setProperty(time, DateTimeUtil.longdateToString(Long.parseLong(props.getProperty(time)), "MMM dd,yyyy hh:mm a"));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the patch summary of customer " + customerId, ex);
        }
        return props;
    }

    public static String getPatchReportParameter(String name)
    {
        return getParam("PatchReportDetails", name);
    }

    public static void updatePatchReportParameter(String name, String value)
    {
        setParam("PatchReportDetails", name, value);
    }

    public static void deletePatchReportParam(String name)
    {
        delete(eq("PatchReportDetails", "PARAM_NAME", name));
    }

    public static String getCrawlerParam(String name)
    {
        return getParam("CrawlerParams", name);
    }

    public static String getCrawlerParameter(String name)
    {
        return getParam("CrawlerParams", name);
    }

    public static String getPatchCrawlerParameter(String name)
    {
        String value = getParam("StaticCrawlerParams", name);
        // StaticCrawlerParams takes precedence: the editable CrawlerParams table is read only when
        // the name is missing from the static table.
        return value == null ? getParam("CrawlerParams", name) : value;
    }

    public static void updateCrawlerParam(String name, String value)
    {
        setParam("CrawlerParams", name, value);
    }

    public static String getTuesdayParameter(String name)
    {
        return getParam("PatchTuesdayParams", name);
    }

    public static void updateTuesdayParameter(String name, String value)
    {
        setParam("PatchTuesdayParams", name, value);
    }

    /** Stores the next Patch Tuesday (second Tuesday of the month) and the road map dates. */
    public static void updateTuesdayParamsAndRoadmaps()
    {
        // Starts at day 1 of the current month and steps one day at a time, counting Tuesdays. The
        // calendar keeps the current time of day throughout.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        long now = cal.getTimeInMillis();
        cal.set(java.util.Calendar.DAY_OF_MONTH, 1);
        int tuesdays = 0;
        while (true) {
            if (cal.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.TUESDAY && ++tuesdays == 2) {
                // The second Tuesday is kept when it is not earlier than now. On that Tuesday
                // itself the time of day equals now, so today is chosen.
                if (cal.getTimeInMillis() >= now) {
                    break;
                }
                // The second Tuesday has passed, so the walk restarts on the 1st of the next month
                // with the count reset. For example, if today is the 20th and the second Tuesday
                // was the 9th, the walk stops at next month's second Tuesday.
                cal.set(java.util.Calendar.DAY_OF_MONTH, 1);
                cal.add(java.util.Calendar.MONTH, 1);
                tuesdays = 0;
                continue;
            }
            cal.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        // Stored as epoch milliseconds under PATCH_TUESDAY.
        updateTuesdayParameter("PATCH_TUESDAY", String.valueOf(cal.getTimeInMillis()));
    }

    /** Road map of a product: release name to date, from the Patch Tuesday parameters. */
    public static Map getRoadMap(String product) throws DataAccessException
    {
        Map map = new LinkedHashMap();
        Properties props = allParams("PatchTuesdayParams");
        for (String key : props.stringPropertyNames()) {
            // Keys are matched by a case-sensitive prefix, and a null product takes every
            // parameter. The map follows the order of stringPropertyNames, which is not sorted.
            if (product == null || key.startsWith(product)) {
                map.put(key, props.getProperty(key));
            }
        }
        return map;
    }

    public static long getOfflineMetaModifiedTime(String name)
    {
        // Stored under OFFLINE_META_<name>; -1 means the name was never stored. Text that is not a
        // number throws NumberFormatException to the caller.
        String v = getPatchDBParameter("OFFLINE_META_" + name);
        return v == null ? -1L : Long.parseLong(v);
    }

    public static void addOrUpdateOfflineMetaDetails(Properties props)
    {
        for (String key : props.stringPropertyNames()) {
            // Each property becomes its own parameter with the OFFLINE_META_ prefix, which is the
            // name getOfflineMetaModifiedTime reads back.
            setPatchDBParam("OFFLINE_META_" + key, props.getProperty(key));
        }
    }

    public static String getMinDeployWindowSize()
    {
        String v = getPatchDBParameter("MIN_DEPLOY_WINDOW_SIZE");
        return v == null ? "2" : v;
    }

    public static int getProductCodeConstant()
    {
        String v = getPatchDBParameter("PRODUCT_CODE");
        // An unset code gives 1; text that is not a number throws NumberFormatException.
        return v == null ? 1 : Integer.parseInt(v);
    }

    public static boolean isDSDirectDownloadEnabled()
    {
        // Boolean.parseBoolean enables only on "true" in any letter case, so an unset parameter
        // (null) gives false. The same rule holds for the other flags read this way below.
        return Boolean.parseBoolean(getPatchDBParameter("DirectDownloadEnabled"));
    }

    public static Boolean isPatchProductsZipFileReq()
    {
        // The default is the opposite of the flags above: only an explicit "false" (any case)
        // turns it off, so an unset parameter means the zip is required.
        return !"false".equalsIgnoreCase(getPatchDBParameter("PATCH_PRODUCTS_ZIP_REQUIRED"));
    }

    public static boolean isLinuxPatchDBSettingsEnabled()
    {
        return Boolean.parseBoolean(getPatchDBParameter("LINUX_PATCH_DB_ENABLED"));
    }

    public static boolean isLinuxAgentEnabled()
    {
        // Needs both an installed agent target count above 0 and at least one Computer row on
        // OS_PLATFORM 3, the platform value setLinuxCriteria also treats as Linux.
        return SoMUtil.getInstance().getSOMTargetStatusCount(SoMUtil.INSTALLED, null, null, null, null, null, null, null) > 0
                && count("Computer", eq("Computer", "OS_PLATFORM", 3)) > 0;
    }

    public static boolean isRollupEnabled()
    {
        return Boolean.parseBoolean(getPatchDBParameter("ROLLUP_ENABLED"));
    }

    public static boolean isUploadEnabled()
    {
        return Boolean.parseBoolean(getPatchDBParameter("UPLOAD_ENABLED"));
    }

    public static Properties getProxyConfiguration()
    {
        Properties props = new Properties();
        DataObject dobj = get("ProxyConfiguration", null);
        try {
            // Only the first row is read. Null columns are left out because Properties rejects
            // null. Values keep their column types, so getProperty returns null for any value that
            // is not a String; use get instead.
            if (dobj != null && !dobj.isEmpty()) {
                Row row = dobj.getFirstRow("ProxyConfiguration");
                for (Object col : row.getColumns()) {
                    if (row.get((String) col) != null) {
                        props.put(col, row.get((String) col));
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read proxy configuration", ex);
        }
        return props;
    }

    /** The proxy settings to reach the URL: the given ones with the proxy configuration of the server. */
    public static Properties getProxyConfiguration(String url, Properties proxyProps)
    {
        // The server settings come first and the caller's entries overwrite any keys they share.
        // "url" is set last, so it always wins.
        Properties props = getProxyConfiguration();
        if (proxyProps != null) {
            props.putAll(proxyProps);
        }
        props.put("url", url);
        return props;
    }

    public static Properties getPatchStoreConfiguration()
    {
        Properties props = new Properties();
        String store = getPatchDBParameter("PATCH_STORE_LOCATION");
        // When no location is stored, the store falls back to <server.home>/Store, or ./Store when
        // the system property is absent.
        props.setProperty("PATCH_STORE_LOCATION", store != null ? store : System.getProperty("server.home", ".") + File.separator + "Store");
        return props;
    }

    /**
     * The store clean-up settings as the settings page reads them: the columns of the settings row,
     * as text, MAX_SPACE_LIMIT -1 while no limit was saved, and the notification address
     * (EMAIL_ADDR, "--" when none) kept for PatchStoreCleanup.
     */
    public static Properties getPatchCleanupSettings()
    {
        Properties props = new Properties();
        DataObject dobj = get("PatchStoreCleanupSettings", null);
        try {
            // Without a settings row the result is empty, including no MAX_SPACE_LIMIT and no
            // EMAIL_ADDR.
            if (dobj != null && !dobj.isEmpty()) {
                Row row = dobj.getFirstRow("PatchStoreCleanupSettings");
                for (Object col : row.getColumns()) {
                    if (row.get((String) col) != null) {
                        // Every value is turned into text here, unlike getProxyConfiguration, so
                        // getProperty works for all keys.
                        props.put(col, String.valueOf(row.get((String) col)));
                    }
                }
                // putIfAbsent keeps a saved limit and fills in -1 only when that column was null
                // and so was skipped above.
                props.putIfAbsent("MAX_SPACE_LIMIT", "-1");
                String email = EMailAddressHandler.getInstance().getEMailAddress("PatchStoreCleanup");
                props.setProperty("EMAIL_ADDR", email == null || email.isEmpty() ? "--" : email);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read cleanup settings", ex);
        }
        return props;
    }

    public static boolean isgeneralPatchSettingsEnabled(Long customerId, String setting)
    {
        Object v = first("GeneralPatchSettings", and(eq("GeneralPatchSettings", "CUSTOMER_ID", customerId), eq("GeneralPatchSettings", "SETTING_NAME", setting)), "IS_ENABLED");
        // IS_ENABLED may come back as a Boolean or as text. Both true and "true" count; anything
        // else, including no row, gives false.
        return Boolean.TRUE.equals(v) || "true".equals(String.valueOf(v));
    }

    public static void addOrUpdategenralPatchSettings(Long customerId, String setting, boolean enabled)
    {
        try {
            // Upsert keyed by customer and setting name, so each customer holds at most one row
            // per setting written through here.
            Criteria c = eq("GeneralPatchSettings", "CUSTOMER_ID", customerId).and(eq("GeneralPatchSettings", "SETTING_NAME", setting));
            DataObject dobj = DataAccess.get("GeneralPatchSettings", c);
            Row row = dobj.isEmpty() ? new Row("GeneralPatchSettings") : dobj.getFirstRow("GeneralPatchSettings");
            row.set("CUSTOMER_ID", customerId);
            row.set("SETTING_NAME", setting);
            row.set("IS_ENABLED", enabled);
            if (dobj.isEmpty()) {
                dobj.addRow(row);
            } else {
                dobj.updateRow(row);
            }
            DataAccess.update(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot update patch settings", ex);
        }
    }

    public static List getManualApproveCustomers(List customerIds)
    {
        List list = new ArrayList();
        for (Object id : customerIds) {
            // Keeps the input order. The entries must be Long, or the cast throws
            // ClassCastException to the caller.
            if (isgeneralPatchSettingsEnabled((Long) id, "PATCH_APPROVAL")) {
                list.add(id);
            }
        }
        return list;
    }

    public static ArrayList getManualApprovalCustomerList()
    {
        // Reads the enabled PATCH_APPROVAL rows in one query, instead of one lookup per customer
        // as getManualApproveCustomers does.
        return new ArrayList(values("GeneralPatchSettings", eq("GeneralPatchSettings", "SETTING_NAME", "PATCH_APPROVAL").and(eq("GeneralPatchSettings", "IS_ENABLED", true)), "CUSTOMER_ID"));
    }

    public static void setupdateDBParamsinRequest(HttpServletRequest request)
    {
        Properties props = getPatchReportDetails();
        // A parameter that was never stored gives null, and setting a request attribute to null
        // removes it under the servlet API.
        request.setAttribute("LAST_UPDATE_STATUS", props.getProperty("LAST_UPDATE_STATUS"));
        request.setAttribute("LATEST_DB_UPDATED_TIME", props.getProperty("LATEST_DB_UPDATED_TIME"));
        request.setAttribute("LAST_UPDATE_REPORT", props.getProperty("LAST_UPDATE_REPORT"));
    }

    public static String getrecentUpdateStatus(Properties props)
    {
        String status = props.getProperty("LAST_UPDATE_STATUS");
        return status == null ? "--" : status;
    }

    public static void checkToShowSyncNowMsg(HttpServletRequest request)
    {
        String last = getPatchReportParameter("LATEST_DB_UPDATED_TIME");
        // The sync prompt shows when no sync was ever recorded or the last one is more than 24
        // hours (86,400,000 ms) old. A sync 25 hours ago gives true.
        request.setAttribute("showSyncNow", last == null || System.currentTimeMillis() - Long.parseLong(last) > 24L * 3600 * 1000);
    }

    public static boolean checkToShowSyncNowMsg()
    {
        String last = getPatchReportParameter("LATEST_DB_UPDATED_TIME");
        // Same rule as the request variant, for callers that have no request.
        return last == null || System.currentTimeMillis() - Long.parseLong(last) > 24L * 3600 * 1000;
    }

    // ---- vulnerability DB remarks --------------------------------------------------------

    public static void addOrUpdateVulDBRemarksHash(String key, String value)
    {
        vulDBRemarks.put(key, value);
    }

    public static LinkedHashMap getVulDBRemarksHash()
    {
        return vulDBRemarks;
    }

    public static void initiateVulDBRemarks()
    {
        // Replaces the map instead of clearing it, so a map handed out earlier by
        // getVulDBRemarksHash keeps its old entries.
        vulDBRemarks = new LinkedHashMap();
    }

    public static void updateVulDBRemarksToFail()
    {
        // Changing the values of existing keys while iterating the key set is allowed; no key is
        // added, so no ConcurrentModificationException arises.
        for (Object key : vulDBRemarks.keySet()) {
            vulDBRemarks.put(key, "failed");
        }
    }

    // ---- patch types, languages, severities ---------------------------------------------

    /** PMPatchType STATUS values of the supported patches. */
    public static Integer[] SupportedPatchTypes()
    {
        // A new array on every call, so a caller may change it without affecting other callers.
        return new Integer[]{0, 6};
    }

    public static String SupportedPatchTypesStr()
    {
        StringBuilder sb = new StringBuilder();
        for (Integer type : SupportedPatchTypes()) {
            // A comma goes only between items, so {0, 6} gives "0,6".
            sb.append(sb.length() == 0 ? "" : ",").append(type);
        }
        return sb.toString();
    }

    public static Integer[] getPatchTypeList(Long customerId)
    {
        // TYPE values of the PMPatchType rows whose STATUS is 0 or 6.
        List types = values("PMPatchType", in("PMPatchType", "STATUS", SupportedPatchTypes()), "TYPE");
        // Works only while TYPE reads back as Integer; a value of another Number type makes
        // toArray throw ArrayStoreException.
        return (Integer[]) types.toArray(new Integer[0]);
    }

    public static Integer[] getSeverityList(Long customerId, int platform)
    {
        return (Integer[]) values("PMSeverity", null, "SEVERITYID").toArray(new Integer[0]);
    }

    public static Properties getSeverityCount(String platform)
    {
        Properties props = new Properties();
        for (Object sev : values("PMSeverity", null, "SEVERITYID")) {
            // One count query per severity, each loading the matching Patch rows. Keys are the
            // severity ids as text and values are Integers, so read them with get.
            props.put(String.valueOf(sev), count("Patch", eq("Patch", "SEVERITYID", sev)));
        }
        return props;
    }

    public static void deleteSeverityCount()
    {
        deletePatchReportParam("SEVERITY_COUNT");
    }

    public static void deletePlatformCount()
    {
        deletePatchReportParam("PLATFORM_COUNT");
    }

    public static void deleteTypeCount()
    {
        deletePatchReportParam("TYPE_COUNT");
    }

    public static Integer[] getServerApplicationsList()
    {
        return (Integer[]) values("PatchServerApplications", null, "PRODUCTID").toArray(new Integer[0]);
    }

    public static int getPatchDefaultLanguageId()
    {
        String v = getPatchDBParameter("DEFAULT_LANGUAGE_ID");
        // With no stored value the default language is 1.
        return v == null ? 1 : Integer.parseInt(v);
    }

    public static ArrayList getLanguagesInNetwork()
    {
        return new ArrayList(values("PatchMgmtOSInfo", null, "LANGUAGEID"));
    }

    /** The ids of the languages of patches: those of the network's computers when inNetwork is "true", else every known language. */
    public static List getLanguagesList(String inNetwork)
    {
        // Only "true" in any letter case restricts the result to languages seen in
        // PatchMgmtOSInfo. null or any other text lists every OSLanguage id.
        return "true".equalsIgnoreCase(inNetwork) ? getLanguagesInNetwork() : values("OSLanguage", null, "LANGUAGEID");
    }

    public static List getDownloadedLanguagesForPatch(Long patchId, List languages)
    {
        // Languages with a store row in the available status, optionally narrowed to the given
        // list. retainAll uses equals, so both lists must hold the same number type; Integer 1
        // does not equal Long 1.
        List list = values("PatchStoreLocation", eq("PatchStoreLocation", "PATCHID", patchId).and(eq("PatchStoreLocation", "STATUS_ID", StatusConstants.PATCH_DLOAD_AVAILABLE)), "LANGUAGEID");
        if (languages != null) {
            list.retainAll(languages);
        }
        return list;
    }

    public static Integer getOSLangIdFromDeviceId(Long resourceId)
    {
        Object v = first("PatchMgmtOSInfo", eq("PatchMgmtOSInfo", "RESOURCE_ID", resourceId), "LANGUAGEID");
        // A computer without an OS info row falls back to the default patch language.
        return v == null ? getPatchDefaultLanguageId() : ((Number) v).intValue();
    }

    public static String getI18NedKey(String key)
    {
        try {
            // A missing key or a failed lookup returns the key itself, so callers always receive
            // text.
            return com.adventnet.i18n.I18N.getMsg(key, new Object[0]);
        } catch (Exception ex) {
            return key;
        }
    }

    // ---- patches and resources -----------------------------------------------------------

    private static ArrayList affected(Criteria criteria, String col)
    {
        // Distinct values of one AffectedPatchStatus column, as a new modifiable list.
        return new ArrayList(values("AffectedPatchStatus", criteria, col));
    }

    /** The patches of the computers' scan rows, missing or installed. */
    public static ArrayList getAffectedPatchesForResources(List resourceIds)
    {
        return affected(in("AffectedPatchStatus", "RESOURCE_ID", resourceIds.toArray()), "PATCH_ID");
    }

    /** The table's rows of the patches on the customers' computers, or on the group's members when a group is given. */
    private static Criteria onComputers(String table, List patchIds, Long[] customerIds, Long groupId)
    {
        // The computer ids are resolved first in one query. With no group they are every Resource
        // id of the customers, and with a group they are its member ids.
        Object[] computers = (groupId == null ? values("Resource", in("Resource", "CUSTOMER_ID", customerIds), "RESOURCE_ID")
                : values("CustomGroupMemberRel", eq("CustomGroupMemberRel", "GROUP_RESOURCE_ID", groupId), "MEMBER_RESOURCE_ID")).toArray();
        // Those ids are embedded as an IN list in the returned criteria, so later narrowing works
        // on a fixed set of computers.
        return in(table, "PATCH_ID", patchIds.toArray()).and(in(table, "RESOURCE_ID", computers));
    }

    public static ArrayList getAffectedPatches(List patchIds, Long[] customerIds, Criteria criteria)
    {
        return getAffectedPatches(patchIds, customerIds, criteria, null);
    }

    /** Of the patches, those missing on the customers' computers (on the group's members when a group is given). */
    public static ArrayList getAffectedPatches(List patchIds, Long[] customerIds, Criteria criteria, Long groupId)
    {
        // The caller's extra criteria is added only when it is not null.
        Criteria c = and(onComputers("AffectedPatchStatus", patchIds, customerIds, groupId), criteria);
        return affected(c.and(eq("AffectedPatchStatus", "STATUS_ID", MISSING)), "PATCH_ID");
    }

    public static Object[] getAffectedPatchObject(Long resourceId, int status, Long customerId, String platform)
    {
        // Patch ids of the computer's rows in the given status, for example MISSING (202) or
        // INSTALLED (201).
        return affected(eq("AffectedPatchStatus", "RESOURCE_ID", resourceId).and(eq("AffectedPatchStatus", "STATUS_ID", status)), "PATCH_ID").toArray();
    }

    public static ArrayList getAffectedResources(List patchIds, Long customerId)
    {
        return getAffectedResources(patchIds, customerId, null);
    }

    /** The customer's computers (the group's members when a group is given) missing any of the patches. */
    public static ArrayList getAffectedResources(List patchIds, Long customerId, Long groupId)
    {
        Criteria c = onComputers("AffectedPatchStatus", patchIds, new Long[] {customerId}, groupId);
        // Resource ids rather than patch ids. A computer missing two of the patches appears once.
        return affected(c.and(eq("AffectedPatchStatus", "STATUS_ID", MISSING)), "RESOURCE_ID");
    }

    private static Criteria declined(Long customerId)
    {
        // A null customer means no customer filter, because and() then drops the condition.
        return customerId == null ? null : eq("PatchDeclineDetails", "CUSTOMER_ID", customerId);
    }

    public static ArrayList getDeclinedAffPatchesForResources(ArrayList resourceIds)
    {
        ArrayList list = getAffectedPatchesForResources(resourceIds);
        // Keeps the patches of the computers that appear in PatchDeclineDetails for any customer.
        list.retainAll(values("PatchDeclineDetails", null, "PATCH_ID"));
        return list;
    }

    /** The column of the rows that declining moved to DeclinedAffPatchStatus for the patches on the customer's (the group's) computers. */
    private static ArrayList declinedAffected(List patchIds, Long customerId, Long groupId, String col)
    {
        // Reads DeclinedAffPatchStatus through the same computer selection as the affected
        // queries, returning the requested column.
        return new ArrayList(values("DeclinedAffPatchStatus", onComputers("DeclinedAffPatchStatus", patchIds, new Long[] {customerId}, groupId), col));
    }

    public static ArrayList getDeclinedAffectedPatches(List patchIds, Long customerId)
    {
        return getDeclinedAffectedPatches(patchIds, customerId, null);
    }

    public static ArrayList getDeclinedAffectedPatches(List patchIds, Long customerId, Long groupId)
    {
        return declinedAffected(patchIds, customerId, groupId, "PATCH_ID");
    }

    public static ArrayList getDecAffectedResources(List patchIds, Long customerId)
    {
        return getDecAffectedResources(patchIds, customerId, null);
    }

    public static ArrayList getDecAffectedResources(List patchIds, Long customerId, Long groupId)
    {
        return declinedAffected(patchIds, customerId, groupId, "RESOURCE_ID");
    }

    public static boolean isDeclinedPatches(Long[] patchIds, Long customerId)
    {
        // With a null customer, a decline by any customer counts.
        return count("PatchDeclineDetails", and(in("PatchDeclineDetails", "PATCH_ID", patchIds), declined(customerId))) > 0;
    }

    public static boolean hasEntryInDeclineTable(String table, Long customerId) throws DataAccessException
    {
        // Unlike the logging helpers, a failed read throws DataAccessException to the caller.
        return DataAccess.get(table, eq(table, "CUSTOMER_ID", customerId)).size(table) > 0;
    }

    public static List getInstalledResourceForDeclinePatches(List patchIds, Long customerId)
    {
        // Resource ids of the computers where any of these patches has an installed row.
        return affected(in("AffectedPatchStatus", "PATCH_ID", patchIds.toArray()).and(eq("AffectedPatchStatus", "STATUS_ID", INSTALLED)), "RESOURCE_ID");
    }

    public static List getMissingPatchForResource(List resourceIds, int status, Long taskId, Long customerId)
    {
        return affected(in("AffectedPatchStatus", "RESOURCE_ID", resourceIds.toArray()).and(eq("AffectedPatchStatus", "STATUS_ID", status)), "PATCH_ID");
    }

    /** The patches in this status on the computers of the task's last run (its scan collection). */
    public static List getMissingPatchList(int status, Long taskId, Long customerId)
    {
        // The task's scan collection comes from PatchConfigUtil. When that collection has no
        // computers, the result is empty and no second query runs.
        List resourceIds = values("CollnToResources", eq("CollnToResources", "COLLECTION_ID", new PatchConfigUtil().getScanCollIdFromTaskId(taskId)), "RESOURCE_ID");
        return resourceIds.isEmpty() ? new ArrayList() : getMissingPatchForResource(resourceIds, status, taskId, customerId);
    }

    public static ArrayList getMissingPatchesForTG(List resourceIds, Long testGroupId, Long customerId)
    {
        // Always uses the missing status; the test group id is passed where the task id goes.
        return new ArrayList(getMissingPatchForResource(resourceIds, MISSING, testGroupId, customerId));
    }

    public static List getResourceForPatches(List patchIds, Long customerId, int status, Long loginId)
    {
        return affected(in("AffectedPatchStatus", "PATCH_ID", patchIds.toArray()).and(eq("AffectedPatchStatus", "STATUS_ID", status)), "RESOURCE_ID");
    }

    public static List getPatchListForJsonCrit(List patchIds, JSONArray filters, Long customerId)
    {
        return patchIds;
    }

    public static List getResourceListForJsonCrit(List resourceIds, JSONArray filters, Long customerId)
    {
        return resourceIds;
    }

    public static ArrayList getMissingUploadPatch(ArrayList patchIds)
    {
        ArrayList list = new ArrayList(patchIds);
        // Patch ids with no PatchStoreLocation row at all, in any status or language. removeAll
        // uses equals, so the ids must have the stored number type.
        list.removeAll(values("PatchStoreLocation", in("PatchStoreLocation", "PATCHID", patchIds.toArray()), "PATCHID"));
        return list;
    }

    public static void addUploadedPatch(Long patchId, int languageId)
    {
        try {
            // Inserts without looking for an existing row; any error is only logged.
            Row row = new Row("PatchUploadDetails");
            row.set("PATCHID", patchId);
            row.set("LANGUAGEID", languageId);
            DataObject dobj = DataAccess.constructDataObject();
            dobj.addRow(row);
            DataAccess.add(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot add uploaded patch", ex);
        }
    }

    public static void deleteUploadedPatch(long patchId, int languageId)
    {
        delete(eq("PatchUploadDetails", "PATCHID", patchId).and(eq("PatchUploadDetails", "LANGUAGEID", languageId)));
    }

    public static void deleteUploadedPatch(String fileName)
    {
        // Removes the file only. File.delete reports failure through its return value, which is
        // not checked here, and the PatchUploadDetails row is removed by the other overload.
        new File(fileName).delete();
    }

    public static ArrayList getApprSupersededPatches()
    {
        return new ArrayList(values("Patch", eq("Patch", "ISSUPERCEDED", true), "PATCHID"));
    }

    public static String isSupercededPatchesExist(Long patchId)
    {
        // The SUPERCEDEDBY value as text; null when the patch is not found or has none.
        Object by = first("Patch", eq("Patch", "PATCHID", patchId), "SUPERCEDEDBY");
        return by == null ? null : by.toString();
    }

    public static void removeSupersededPatches(Long[] patchIds)
    {
        // Removes the patches from every collection's patch list.
        delete(in("CollectionToPatch", "PATCHID", patchIds));
    }

    public static ArrayList getOldDependencyPatches(ArrayList patchIds, Criteria criteria)
    {
        return new ArrayList(values("PatchToDepFiles", and(in("PatchToDepFiles", "PATCHID", patchIds.toArray()), criteria), "PATCHID"));
    }

    public static Long[] getPatchListForPackage(Long packageId)
    {
        // The cast needs PATCHID to read back as Long, or toArray throws ArrayStoreException.
        return (Long[]) values("PackageToPatch", eq("PackageToPatch", "PACKAGE_ID", packageId), "PATCHID").toArray(new Long[0]);
    }

    public static Object[] getPatchIdsForColln(Long collectionId)
    {
        return values("CollectionToPatch", eq("CollectionToPatch", "COLLECTION_ID", collectionId), "PATCHID").toArray();
    }

    public static boolean getPatchDownloadStatusForColln(Long collectionId)
    {
        Object[] ids = getPatchIdsForColln(collectionId);
        // A collection without patches counts as downloaded.
        if (ids.length == 0) {
            return true;
        }
        // Distinct PATCHIDs are counted, so several available languages of one patch count once.
        // The result is true when every patch of the collection has at least one available store
        // row.
        return values("PatchStoreLocation", in("PatchStoreLocation", "PATCHID", ids).and(eq("PatchStoreLocation", "STATUS_ID", StatusConstants.PATCH_DLOAD_AVAILABLE)), "PATCHID").size() >= ids.length;
    }

    /** Download status rows (PackageDownloadStatus) of the package. */
    public static DataObject getExistingDloadStatus(Long packageId)
    {
        return get("PackageDownloadStatus", eq("PackageDownloadStatus", "PACKAGE_ID", packageId));
    }

    /** A collection that deploys patches: patches listed for it, or a configuration of it that installs patches (InstallPatchConfig). */
    public static boolean isPatchConfig(Long collectionId)
    {
        // The collection's own patch list is checked first; only when it is empty are its
        // configuration data ids looked up.
        if (getPatchIdsForColln(collectionId).length > 0) {
            return true;
        }
        List configDataIds = values("CfgDataToCollection", eq("CfgDataToCollection", "COLLECTION_ID", collectionId), "CONFIG_DATA_ID");
        return !configDataIds.isEmpty() && count("InstallPatchConfig", in("InstallPatchConfig", "CONFIG_DATA_ID", configDataIds.toArray())) > 0;
    }

    public static boolean isSPConfig(Long collectionId)
    {
        List configDataIds = values("CfgDataToCollection", eq("CfgDataToCollection", "COLLECTION_ID", collectionId), "CONFIG_DATA_ID");
        // Same two-step lookup as isPatchConfig, but against InstallSPConfig.
        return !configDataIds.isEmpty() && count("InstallSPConfig", in("InstallSPConfig", "CONFIG_DATA_ID", configDataIds.toArray())) > 0;
    }

    public static HashSet<Long> getCustForPatch(Long patchId)
    {
        return new HashSet<Long>(values("CustomerPatchStatus", eq("CustomerPatchStatus", "PATCH_ID", patchId), "CUSTOMER_ID"));
    }

    public static HashSet<Long> getCustForPackage(Long packageId)
    {
        HashSet<Long> set = new HashSet<Long>();
        // The union over the package's patches, so a customer linked to several of them appears
        // once.
        for (Long patchId : getPatchListForPackage(packageId)) {
            set.addAll(getCustForPatch(patchId));
        }
        return set;
    }

    public static List getCustomerIDListForResources(Long[] resourceIds)
    {
        return values("Resource", in("Resource", "RESOURCE_ID", resourceIds), "CUSTOMER_ID");
    }

    private static int customerCount(Long customerId, Long patchId, int status)
    {
        // A null customer counts every computer. Otherwise the customer's resource ids are
        // resolved first and used as an IN list.
        Criteria ofCustomer = customerId == null ? null
                : in("AffectedPatchStatus", "RESOURCE_ID", values("Resource", eq("Resource", "CUSTOMER_ID", customerId), "RESOURCE_ID").toArray());
        return count("AffectedPatchStatus", and(eq("AffectedPatchStatus", "PATCH_ID", patchId).and(eq("AffectedPatchStatus", "STATUS_ID", status)), ofCustomer));
    }

    public static int getCustomerInstalledSystemCount(Long patchId, Long customerId, Long loginId)
    {
        return customerCount(customerId, patchId, INSTALLED);
    }

    public static Integer getCustomerMissingSystemCount(Long patchId, Long customerId, Long loginId)
    {
        return customerCount(customerId, patchId, MISSING);
    }

    public static int getCustDeclinedInstSysCount(Long patchId, Long customerId, Long loginId)
    {
        // Zero unless the patch is declined for the customer; in that case it is the installed
        // count.
        return isDeclinedPatches(new Long[]{patchId}, customerId) ? customerCount(customerId, patchId, INSTALLED) : 0;
    }

    /**
     * Counts of the customer's managed computers that the technician may see (all of them for a
     * user with the All_Managed_Computer role): allSysCount and, by health (PMResHealthStatus),
     * healthyCount, vulCount and highlyVulCount; and of the patches on them: missingCount,
     * installedCount and applicableCount (missing or installed).
     */
    public static HashMap getPatchCountHash(Long loginId, Long customerId)
    {
        HashMap map = new HashMap();
        // Base query: the customer's computers whose ManagedComputer row has MANAGED_STATUS 61,
        // the status getScanResult also reads as managed.
        StringBuilder systems = new StringBuilder("SELECT r.\"RESOURCE_ID\" FROM \"Resource\" r"
                + " INNER JOIN \"ManagedComputer\" mc ON mc.\"RESOURCE_ID\" = r.\"RESOURCE_ID\" AND mc.\"MANAGED_STATUS\" = 61");
        List params = new ArrayList();
        // Users without the All_Managed_Computer role see only the computers mapped to them in
        // UserResourceMapping. With no login id, no mapping join is added.
        if (loginId != null && !com.me.devicemanagement.framework.server.authentication.DMUserHandler.isUserInRole(loginId, "All_Managed_Computer")) {
            systems.append(" INNER JOIN \"UserResourceMapping\" urm ON urm.\"RESOURCE_ID\" = r.\"RESOURCE_ID\" AND urm.\"LOGIN_ID\" = ?");
            // Parameters are collected in the order their placeholders appear. Both count queries
            // embed the same text, so they bind with the same list.
            params.add(loginId);
        }
        if (customerId != null) {
            systems.append(" WHERE r.\"CUSTOMER_ID\" = ?");
            params.add(customerId);
        }
        // The LEFT JOIN keeps computers without a health row in COUNT(*) but in none of the status
        // counts. For example, 10 computers with 6 healthy, 2 vulnerable, 1 highly vulnerable and
        // 1 without a row give 10, 6, 2 and 1.
        String health = "SELECT COUNT(*), COUNT(CASE WHEN h.\"HEALTH_STATUS\" = " + PatchConstants.HEALTHY + " THEN 1 END),"
                + " COUNT(CASE WHEN h.\"HEALTH_STATUS\" = " + PatchConstants.VULNERABLE + " THEN 1 END),"
                + " COUNT(CASE WHEN h.\"HEALTH_STATUS\" = " + PatchConstants.HIGHLY_VULNERABLE + " THEN 1 END)"
                + " FROM (" + systems + ") s LEFT JOIN \"PMResHealthStatus\" h ON h.\"RESOURCE_ID\" = s.\"RESOURCE_ID\"";
        // DISTINCT counts patches, not rows. A patch missing on five computers counts once, and a
        // patch missing on one computer but installed on another counts in both missing and
        // installed, yet once in applicable.
        String patches = "SELECT COUNT(DISTINCT CASE WHEN a.\"STATUS_ID\" = " + MISSING + " THEN a.\"PATCH_ID\" END),"
                + " COUNT(DISTINCT CASE WHEN a.\"STATUS_ID\" = " + INSTALLED + " THEN a.\"PATCH_ID\" END),"
                + " COUNT(DISTINCT a.\"PATCH_ID\") FROM (" + systems + ") s INNER JOIN \"AffectedPatchStatus\" a"
                + " ON a.\"RESOURCE_ID\" = s.\"RESOURCE_ID\" AND a.\"STATUS_ID\" IN (" + MISSING + ", " + INSTALLED + ")";
        // On failure, keys put before the error stay in the map and the rest are absent.
        try (java.sql.Connection conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection()) {
            int[] counts = countRow(conn, health, params);
            map.put("allSysCount", counts[0]);
            map.put("healthyCount", counts[1]);
            map.put("vulCount", counts[2]);
            map.put("highlyVulCount", counts[3]);
            counts = countRow(conn, patches, params);
            map.put("missingCount", counts[0]);
            map.put("installedCount", counts[1]);
            map.put("applicableCount", counts[2]);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot count the patches and systems of customer " + customerId, ex);
        }
        return map;
    }

    private static int[] countRow(java.sql.Connection conn, String sql, List params) throws java.sql.SQLException
    {
        try (java.sql.PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                // An aggregate query without GROUP BY always returns exactly one row, so the
                // result of next() is not checked.
                rs.next();
                int[] counts = new int[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < counts.length; i++) {
                    counts[i] = rs.getInt(i + 1);
                }
                return counts;
            }
        }
    }

    /** The latest and all supported patch counts of the last database sync (patch report parameters), "NA" when none was stored. */
    public static HashMap getSuppPatchCountHash()
    {
        HashMap map = new HashMap();
        for (String key : new String[]{"NEW_PATCHES_COUNT", "ALL_PATCHES_COUNT"}) {
            String value = getPatchReportParameter(key);
            map.put(key, value == null ? "NA" : value);
        }
        return map;
    }

    public static HashMap getCriticalVulnerabilities()
    {
        HashMap map = new HashMap();
        // Patches with SEVERITYID 4, each mapped to its PATCHNAME by one more query per patch.
        for (Object id : values("Patch", eq("Patch", "SEVERITYID", 4), "PATCHID")) {
            map.put(id, first("Patch", eq("Patch", "PATCHID", id), "PATCHNAME"));
        }
        return map;
    }

    /** The ids, comma separated, of the critical vulnerability's patches (those of getCriticalVulnerabilities named so). */
    public static String getPatchesCSVForCriticalVul(String vulnerabilityName)
    {
        StringBuilder sb = new StringBuilder();
        for (Object entry : getCriticalVulnerabilities().entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            // Keeps the patch ids whose name equals the given text exactly, in HashMap order.
            if (e.getValue() != null && e.getValue().equals(vulnerabilityName)) {
                sb.append(sb.length() == 0 ? "" : ",").append(e.getKey());
            }
        }
        return sb.toString();
    }

    public static HashMap getPatchDetailsFromPatchAndLanguageId(Long patchId, Long languageId)
    {
        HashMap map = new HashMap();
        DataObject dobj = get("PMPatchLocation", eq("PMPatchLocation", "PATCHID", patchId).and(eq("PMPatchLocation", "LANGUAGEID", languageId)));
        try {
            if (dobj != null && !dobj.isEmpty()) {
                Row row = dobj.getFirstRow("PMPatchLocation");
                // Only the first matching row is read; null columns are left out of the map.
                for (Object col : row.getColumns()) {
                    if (row.get((String) col) != null) {
                        map.put(col, row.get((String) col));
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read patch location", ex);
        }
        return map;
    }

    public static Long getPatchSize(Long patchId)
    {
        Object v = first("PatchDetails", eq("PatchDetails", "PATCHID", patchId), "SIZE");
        // A missing size gives 0. The value is read as trimmed text, so " 1024 " gives 1024, while
        // text that is not a number throws NumberFormatException.
        return v == null ? 0L : Long.valueOf(String.valueOf(v).trim());
    }

    /** The patch scan XML as a DataObject; a malformed document throws the parser's SAXParseException. */
    public static DataObject getPatchDataObject(String strXML, String sourceClass) throws Exception
    {
        try {
            return com.adventnet.persistence.xml.Xml2DoConverter.transform(new org.xml.sax.InputSource(new java.io.StringReader(strXML)));
        } catch (Exception ex) {
            logger.log(Level.WARNING, sourceClass + " : cannot convert the patch scan XML", ex);
            throw ex;
        }
    }

    public static ArrayList getTestGroupPatches(Long testGroupId)
    {
        return new ArrayList(values("TestGroupPatches", eq("TestGroupPatches", "TEST_GROUP_ID", testGroupId), "PATCH_ID"));
    }

    public static Boolean anyPatchesRecentlyApprovedForTG(Long testGroupId, Long fromTime, Long toTime)
    {
        return !getTestGroupPatches(testGroupId).isEmpty();
    }

    public static Boolean anyPatchesRecentlyFailedForTG(Long testGroupId, Long fromTime, Long toTime)
    {
        return count("InstallPatchStatus", in("InstallPatchStatus", "PATCH_ID", getTestGroupPatches(testGroupId).toArray()).and(eq("InstallPatchStatus", "DEPLOY_STATUS_ID", 3))) > 0;
    }

    public static Integer getPatchApproveStatus(Long patchId, Long customerId)
    {
        Object v = first("CustomerPatchStatus", eq("CustomerPatchStatus", "PATCH_ID", patchId).and(eq("CustomerPatchStatus", "CUSTOMER_ID", customerId)), "STATUS_ID");
        return v == null ? null : ((Number) v).intValue();
    }

    public static List getUnApprovedPatchListForTask(Object[] patchIds, Long customerId, Long taskId)
    {
        List list = new ArrayList(Arrays.asList(patchIds));
        // Patch ids with no CustomerPatchStatus row for the customer, whatever status such a row
        // holds. The input order is kept.
        list.removeAll(values("CustomerPatchStatus", in("CustomerPatchStatus", "PATCH_ID", patchIds).and(eq("CustomerPatchStatus", "CUSTOMER_ID", customerId)), "PATCH_ID"));
        return list;
    }

    public static List getAPDPatchesForTask(long taskId, Object[] patchIds, String platform)
    {
        return list(patchIds);
    }

    public static Properties getAPDTaskDetails(HttpServletRequest request)
    {
        Properties props = new Properties();
        // Only the parameters present in the request are copied, because Properties cannot hold
        // null.
        for (String name : new String[]{"taskId", "taskName", "platform"}) {
            if (request.getParameter(name) != null) {
                props.setProperty(name, request.getParameter(name));
            }
        }
        return props;
    }

    public static Object[] getPatchIDforIncludedApps(Long templateId)
    {
        return values("IncludedTPApps", eq("IncludedTPApps", "TEMPLATE_ID", templateId), "PATCHID").toArray();
    }

    public static DataObject getInclTPAppDO(Long templateId)
    {
        return get("IncludedTPApps", eq("IncludedTPApps", "TEMPLATE_ID", templateId));
    }

    public static void deleteInclTPApp(Long templateId)
    {
        delete(eq("IncludedTPApps", "TEMPLATE_ID", templateId));
    }

    public static void updateIncludedTPApp(Long templateId, String[] apps)
    {
        // Replaces rather than merges: the old rows are removed first. Each app must be a numeric
        // patch id; a non-number stops the insert with NumberFormatException, which is only
        // logged, after the old rows are already gone.
        deleteInclTPApp(templateId);
        try {
            DataObject dobj = DataAccess.constructDataObject();
            for (String app : apps) {
                Row row = new Row("IncludedTPApps");
                row.set("TEMPLATE_ID", templateId);
                row.set("PATCHID", Long.valueOf(app));
                dobj.addRow(row);
            }
            DataAccess.add(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot update included apps", ex);
        }
    }

    public static String getTPNameList(Object[] productIds)
    {
        StringBuilder sb = new StringBuilder();
        // Names are joined with ", " in row order, and a duplicate name appears once.
        for (Object name : values("Product", in("Product", "PRODUCTID", productIds), "NAME")) {
            sb.append(sb.length() == 0 ? "" : ", ").append(name);
        }
        return sb.toString();
    }

    public static List getProductSummaryList(Long customerId, int platform, Long loginId, String filter)
    {
        return values("PatchApplicableDetails", null, "PRODUCTID");
    }

    public static Hashtable getOSPatches(Long resourceId, Long customerId, String platform)
    {
        Hashtable table = new Hashtable();
        // List.of rejects null, so a null resource id throws NullPointerException.
        table.put("MISSING", getMissingPatchForResource(List.of(resourceId), MISSING, null, customerId));
        table.put("INSTALLED", getMissingPatchForResource(List.of(resourceId), INSTALLED, null, customerId));
        return table;
    }

    // ---- resources, platforms ------------------------------------------------------------

    public static ArrayList getDeviceList(Criteria criteria)
    {
        // Narrowed by SoMUtil's current scope criteria, plus the caller's criteria when one is
        // given.
        return new ArrayList(values("ManagedComputer", and(SoMUtil.getInstance().getScopeCriteria(), criteria), "RESOURCE_ID"));
    }

    public static String getDeviceName(Long resourceId)
    {
        return SoMUtil.getComputerName(resourceId);
    }

    /** The computer's resource columns, with DEVICENAME (its name) and MACHINE_NAME (its managed full name) as the patch tasks read them. */
    public static Properties getDeviceInfo(Long resourceId)
    {
        Properties props = new Properties();
        props.putAll(SoMUtil.getInstance().getResourceHashMap(resourceId));
        if (props.get("NAME") != null) {
            props.put("DEVICENAME", props.get("NAME"));
        }
        Object fullName = props.get("FULL_NAME");
        if (fullName != null) {
            props.put("MACHINE_NAME", fullName);
        }
        return props;
    }

    public static Hashtable getOSDetails(long resourceId)
    {
        Hashtable table = new Hashtable();
        table.putAll(SoMUtil.getInstance().getResourceHashMap(resourceId));
        return table;
    }

    public static int getPlatFormIdForResource(Long resourceId)
    {
        Object v = first("Computer", eq("Computer", "RESOURCE_ID", resourceId), "OS_PLATFORM");
        // A computer without a Computer row gives platform 1.
        return v == null ? 1 : ((Number) v).intValue();
    }

    public static Long getOSFlavorID(long resourceId)
    {
        Object v = first("PatchMgmtOSInfo", eq("PatchMgmtOSInfo", "RESOURCE_ID", resourceId), "OS_ID");
        return v == null ? null : ((Number) v).longValue();
    }

    public static boolean isResourcesFromSamePlatform(Long[] resourceIds)
    {
        // True when the computers share at most one distinct OS_PLATFORM; an empty or unknown set
        // also gives true.
        return values("Computer", in("Computer", "RESOURCE_ID", resourceIds), "OS_PLATFORM").size() <= 1;
    }

    public static boolean isLinuxComputers(Long[] resourceIds)
    {
        return count("Computer", in("Computer", "RESOURCE_ID", resourceIds).and(eq("Computer", "OS_PLATFORM", 3))) > 0;
    }

    /**
     * Narrows a query that joins Computer and OSFamily to the computers patches are managed on:
     * Windows and Mac ones, and Linux ones of the supported flavours.
     */
    public static Criteria setLinuxCriteria(Criteria criteria)
    {
        // Platforms 1 and 2 pass whole; platform 3 passes only when OSFLAVOR_ID is in
        // PatchConstants.LINUX_FLAVORS.
        Criteria linux = eq("Computer", "OS_PLATFORM", 3).and(in("OSFamily", "OSFLAVOR_ID", PatchConstants.LINUX_FLAVORS));
        // The caller's criteria, when present, is ANDed with this whole OR, so it narrows every
        // platform alike.
        return and(criteria, in("Computer", "OS_PLATFORM", new Integer[]{1, 2}).or(linux));
    }

    public static boolean isWin2000OSAvailableInNetwork()
    {
        // A LIKE with '*' wildcards, matching any OS name that contains "2000".
        return count("Computer", new Criteria(Column.getColumn("Computer", "OS_NAME"), "*2000*", QueryConstants.LIKE)) > 0;
    }

    public static boolean isWindows10FeaturePackUpdate(Long patchId)
    {
        Object name = first("Patch", eq("Patch", "PATCHID", patchId), "PATCHNAME");
        // Case-insensitive substring test, so "Feature update to Windows 10, version 1909" gives
        // true.
        return name != null && name.toString().toLowerCase().contains("feature update");
    }

    public static void updateOsPlatformDetails(HttpServletRequest request)
    {
        SoMUtil.getInstance().updateOsPlatformDetails(request);
    }

    public static List getMSPCustomersMappedToTechnician(Long loginId)
    {
        return values("CustomerUserMapping", eq("CustomerUserMapping", "LOGIN_ID", loginId), "CUSTOMER_ID");
    }

    public static ArrayList getLimitedCompsManagedTechs(ArrayList loginIds)
    {
        return new ArrayList(values("UserResourceMapping", in("UserResourceMapping", "LOGIN_ID", loginIds.toArray()), "LOGIN_ID"));
    }

    // ---- scan status ---------------------------------------------------------------------

    private static Object scan(Long resourceId, String col)
    {
        // One column of the computer's PatchClientScanStatus row; null when no scan was recorded.
        return first("PatchClientScanStatus", eq("PatchClientScanStatus", "RESOURCE_ID", resourceId), col);
    }

    public static Integer patchScanStatusForResource(Long resourceId)
    {
        Object v = scan(resourceId, "SCAN_STATUS_ID");
        return v == null ? null : ((Number) v).intValue();
    }

    public static Long getLastScanTime(Long resourceId)
    {
        // The value is cast straight to Long, so the column must hold a Long.
        return (Long) scan(resourceId, "LAST_SCAN_TIME");
    }

    public static Long getLastSuccessfulScanTime(Long resourceId)
    {
        return (Long) scan(resourceId, "LAST_SUCCESSFUL_SCAN");
    }

    /** The time of the computer's patch install, -1 when none is known. */
    public static Long getLastSuccessfullyPatchedTime(Long resourceId)
    {
        Object time = first("InstallPatchStatus", eq("InstallPatchStatus", "RESOURCE_ID", resourceId), "UPDATED_TIME");
        // The UPDATED_TIME of the first install row read, or -1 when the computer has none.
        return time == null ? -1L : (Long) time;
    }

    public static Long getLastRunTime(Long taskId)
    {
        return (Long) first("TaskDetails", eq("TaskDetails", "TASK_ID", taskId), "LAST_RUN_TIME");
    }

    public static String getScanRemarks(long resourceId)
    {
        Object v = scan(resourceId, "REMARKS");
        return v == null ? null : v.toString();
    }

    public static String getResourceScanRemarks(Long resourceId)
    {
        return getScanRemarks(resourceId);
    }

    public static boolean isScanDataPresent(long resourceId)
    {
        return count("AffectedPatchStatus", eq("AffectedPatchStatus", "RESOURCE_ID", resourceId)) > 0;
    }

    public static boolean isScanInProgress()
    {
        return count("PatchClientScanStatus", eq("PatchClientScanStatus", "SCAN_STATUS_ID", SCAN_IN_PROGRESS)) > 0;
    }

    public static boolean isScanTask(Long taskId)
    {
        Object type = first("TaskDetails", eq("TaskDetails", "TASK_ID", taskId), "TYPE");
        // Operation types 4 (scan only) and 15 (antivirus scan only) are the scan tasks.
        return type != null && (((Number) type).intValue() == 4 || ((Number) type).intValue() == 15);
    }

    public static Long[] getSuccessfullyScannedResources(Long customerId, Long loginId, boolean managedOnly)
    {
        return (Long[]) values("PatchClientScanStatus", eq("PatchClientScanStatus", "SCAN_STATUS_ID", SCAN_SUCCESS), "RESOURCE_ID").toArray(new Long[0]);
    }

    public static DataObject getSucessFulScanDiffDO(Long resourceId, Long from, Long to, Boolean diff)
    {
        return get("PatchClientScanStatus", eq("PatchClientScanStatus", "RESOURCE_ID", resourceId).and(eq("PatchClientScanStatus", "SCAN_STATUS_ID", SCAN_SUCCESS)));
    }

    /**
     * The patch scan counts of the computers (all managed computers when null): SUCCESS_COUNT,
     * FAILURE_COUNT, INPROGRESS_COUNT, and NOTDONE_COUNT for those with no scan yet.
     */
    public static Hashtable getScanResult(List resourceIds, Long loginId)
    {
        // A null list means every computer with MANAGED_STATUS 61. An empty list skips the queries
        // and gives all zeros.
        List ids = resourceIds != null ? resourceIds : values("ManagedComputer", eq("ManagedComputer", "MANAGED_STATUS", 61), "RESOURCE_ID");
        int success = 0, failed = 0, inProgress = 0;
        if (!ids.isEmpty()) {
            Criteria ofIds = in("PatchClientScanStatus", "RESOURCE_ID", ids.toArray());
            success = count("PatchClientScanStatus", ofIds.and(eq("PatchClientScanStatus", "SCAN_STATUS_ID", SCAN_SUCCESS)));
            failed = count("PatchClientScanStatus", ofIds.and(eq("PatchClientScanStatus", "SCAN_STATUS_ID", SCAN_FAILED)));
            inProgress = count("PatchClientScanStatus", ofIds.and(eq("PatchClientScanStatus", "SCAN_STATUS_ID", SCAN_IN_PROGRESS)));
        }
        Hashtable table = new Hashtable();
        table.put("SUCCESS_COUNT", success);
        table.put("FAILURE_COUNT", failed);
        table.put("INPROGRESS_COUNT", inProgress);
        // NOTDONE is what remains: 10 computers with 6 succeeded, 2 failed and 1 in progress give
        // 1. Computers whose scan row holds another status also count here.
        table.put("NOTDONE_COUNT", ids.size() - success - failed - inProgress);
        return table;
    }

    /** The scan state of the computer: scanStatus 0 failed, 1 scanning, 2 done; scanStatusId 226, 227, 228 as the statuses name them. */
    public static void updateClientScanStatus(Long resourceId, int scanStatus, int scanStatusId, String remarks)
    {
        updateClientScanStatus(resourceId, scanStatus, scanStatusId, remarks, null, -1, null);
    }

    public static void updateClientScanStatus(Long resourceId, int scanStatus, int scanStatusId, String remarks, String remarkArgs)
    {
        updateClientScanStatus(resourceId, scanStatus, scanStatusId, remarks, remarkArgs, -1, null);
    }

    /**
     * An errorCode of -1 and a null scanTime mean "not given".
     */
    public static void updateClientScanStatus(Long resourceId, int scanStatus, int scanStatusId, String remarks, String remarkArgs, int errorCode, Long scanTime)
    {
        try {
            DataObject dobj = DataAccess.get("PatchClientScanStatus", eq("PatchClientScanStatus", "RESOURCE_ID", resourceId));
            // Upsert of the single scan row per computer.
            Row row = dobj.isEmpty() ? new Row("PatchClientScanStatus") : dobj.getFirstRow("PatchClientScanStatus");
            row.set("RESOURCE_ID", resourceId);
            row.set("SCAN_STATUS", scanStatus);
            row.set("SCAN_STATUS_ID", scanStatusId);
            // ERROR_CODE is overwritten only when a code is given, so an earlier code survives a
            // call with -1.
            if (errorCode != -1) {
                row.set("ERROR_CODE", errorCode);
            }
            // Remarks and their arguments are always replaced, with null included.
            row.set("REMARKS", remarks);
            row.set("REMARKS_ARGS", remarkArgs);
            // When the agent's time is given it is used and also saved in LAST_SCAN_TIME_AGENT;
            // otherwise the server clock is used and LAST_SCAN_TIME_AGENT keeps its old value.
            row.set("LAST_SCAN_TIME", scanTime == null ? System.currentTimeMillis() : scanTime);
            if (scanTime != null) {
                row.set("LAST_SCAN_TIME_AGENT", scanTime);
            }
            // LAST_SUCCESSFUL_SCAN moves only on the success status, so a failed scan leaves the
            // last good time for getLastSuccessfulScanTime.
            if (scanStatusId == SCAN_SUCCESS) {
                row.set("LAST_SUCCESSFUL_SCAN", scanTime == null ? System.currentTimeMillis() : scanTime);
            }
            if (dobj.isEmpty()) {
                dobj.addRow(row);
            } else {
                dobj.updateRow(row);
            }
            DataAccess.update(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot update scan status of " + resourceId, ex);
        }
    }

    /** The error code of the computer's failed scan; its status and remarks stay as they were written. */
    public static void updatePatchScanFailedErrorCode(Long resourceId, int errorCode)
    {
        try {
            DataObject dobj = DataAccess.get("PatchClientScanStatus", eq("PatchClientScanStatus", "RESOURCE_ID", resourceId));
            // With no row nothing changes; this method never creates a scan row.
            if (!dobj.isEmpty()) {
                Row row = dobj.getFirstRow("PatchClientScanStatus");
                row.set("ERROR_CODE", errorCode);
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot update scan error of " + resourceId, ex);
        }
    }

    public static void updatePatchScanComplete(Long resourceId)
    {
        updateClientScanStatus(resourceId, 2, SCAN_SUCCESS, "dc.patch.scan.success");
    }

    public static void updateScanStatusToFail(Criteria criteria)
    {
        // Every computer whose scan is still in progress, narrowed by the criteria when one is
        // given, is marked failed one by one.
        for (Object id : values("PatchClientScanStatus", and(eq("PatchClientScanStatus", "SCAN_STATUS_ID", SCAN_IN_PROGRESS), criteria), "RESOURCE_ID")) {
            updateClientScanStatus((Long) id, 0, SCAN_FAILED, "dc.patch.scan.failed");
        }
    }

    public static void updateClientScanWithNoScanDiff(Long[] resourceIds, Boolean fullScan)
    {
        // Null means every computer that has a scan row. Each is set to success, with the remark
        // key chosen by fullScan.
        for (Object id : resourceIds == null ? values("PatchClientScanStatus", null, "RESOURCE_ID").toArray() : resourceIds) {
            updateClientScanStatus((Long) id, 2, SCAN_SUCCESS, Boolean.TRUE.equals(fullScan) ? "dc.patch.scan.full" : "dc.patch.scan.nodiff");
        }
    }

    public static void deletePatchScanError(Long resourceId)
    {
        delete(eq("PatchScanErrorDetails", "RESOURCE_ID", resourceId));
    }

    public static int getErrorCodefromerrorMsg(String message)
    {
        // Takes the first integer in the message, with an optional minus: "Error -2147 at step 3"
        // gives -2147, and no digits give -1. A number beyond the int range throws
        // NumberFormatException.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("-?\\d+").matcher(message == null ? "" : message);
        return m.find() ? Integer.parseInt(m.group()) : -1;
    }

    public static void suspendPatchScanQueue()
    {
        scanQueueSuspended = true;
    }

    public static void resumePatchScanQueue()
    {
        scanQueueSuspended = false;
    }

    /**
     * Stores what a patch agent reports of its computer where no inventory scan runs (Patch Manager
     * Plus): the operating system on its Computer row, the computer and system type on its InvComputer row.
     */
    public static void populateInvScanData(Hashtable data)
    {
        // RESOURCE_ID may arrive as any type, so its text form is parsed. A missing key gives the
        // text "null" and throws NumberFormatException.
        Long resourceId = Long.valueOf(String.valueOf(data.get("RESOURCE_ID")));
        // Called with the table, the key criteria, and then column names paired with their values.
        com.adventnet.sym.server.patch.epm.EPMPatchUtil.upsert("Computer", eq("Computer", "RESOURCE_ID", resourceId), "RESOURCE_ID", resourceId,
                "OS_NAME", data.get("OS_NAME"), "OS_VERSION", data.get("OS_VERSION"), "SERVICE_PACK", data.get("SERVICE_PACK"));
        com.adventnet.sym.server.patch.epm.EPMPatchUtil.upsert("InvComputer", eq("InvComputer", "COMPUTER_ID", resourceId), "COMPUTER_ID", resourceId,
                "COMPUTER_TYPE", data.get("COMPUTER_TYPE"), "SYSTEM_TYPE", data.get("SYSTEM_TYPE"));
    }

    public static boolean isRebootPending(Long resourceId)
    {
        // Only a Boolean TRUE counts; a missing row gives false.
        return Boolean.TRUE.equals(first("PMResHealthStatus", eq("PMResHealthStatus", "RESOURCE_ID", resourceId), "REBOOT_PENDING"));
    }

    // ---- health --------------------------------------------------------------------------

    public static String getResourceHealthStatus(Long resourceId)
    {
        Object v = first("PMResHealthStatus", eq("PMResHealthStatus", "RESOURCE_ID", resourceId), "HEALTH_STATUS");
        return v == null ? null : v.toString();
    }

    public static DataObject getHealthDO(Long customerId, int healthType)
    {
        return get("HealthToSeverityCount", eq("HealthToSeverityCount", "CUSTOMER_ID", customerId).and(eq("HealthToSeverityCount", "HEALTH_TYPE", healthType)));
    }

    public static DataObject getHealthAdvDO(Long customerId)
    {
        return get("PMHealthAdvSettings", eq("PMHealthAdvSettings", "CUSTOMER_ID", customerId));
    }

    public static Boolean getIsHealthOnlyForApprovePatch(Long customerId)
    {
        return isgeneralPatchSettingsEnabled(customerId, "HEALTH_ONLY_APPROVED");
    }

    public static void updateAdvancedHealthSettings(Long customerId, Properties props)
    {
        for (String key : props.stringPropertyNames()) {
            // Each property becomes a general setting of the customer, its text parsed with
            // Boolean.parseBoolean.
            addOrUpdategenralPatchSettings(customerId, key, Boolean.parseBoolean(props.getProperty(key)));
        }
    }

    public static void updateHealthToSeverity(Long customerId, int healthType, Properties props)
    {
        try {
            DataObject dobj = getHealthDO(customerId, healthType);
            // Upsert keyed by customer and health type.
            Row row = dobj.isEmpty() ? new Row("HealthToSeverityCount") : dobj.getFirstRow("HealthToSeverityCount");
            row.set("CUSTOMER_ID", customerId);
            row.set("HEALTH_TYPE", healthType);
            for (String key : props.stringPropertyNames()) {
                // Each property names a column and carries an integer, so X=2 sets column X to 2.
                // Text that is not a number stops the update, and the error is only logged.
                row.set(key, Integer.valueOf(props.getProperty(key)));
            }
            if (dobj.isEmpty()) {
                dobj.addRow(row);
            } else {
                dobj.updateRow(row);
            }
            DataAccess.update(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot update health policy", ex);
        }
    }

    public static DataObject getMacSettingsDO(Long customerId)
    {
        return get("MacPatchSettings", eq("MacPatchSettings", "CUSTOMER_ID", customerId));
    }

    public static DataObject getLinuxDepDO(Integer platform)
    {
        return get("LinuxDependencyFiles", eq("LinuxDependencyFiles", "PLATFORM_ID", platform));
    }

    /** Office products, whose edition checks are added to the scan data. */
    public static DataObject getOfficeSoftwareChecks()
    {
        return get("Product", new Criteria(Column.getColumn("Product", "NAME"), "*Office*", QueryConstants.LIKE));
    }

    // ---- summary requests ----------------------------------------------------------------

    private static void addRequests(String table, String col, List ids)
    {
        try {
            // Each id is checked only against the values stored before this call, in memory
            // against every stored value of the column.
            List present = values(table, null, col);
            DataObject dobj = DataAccess.constructDataObject();
            for (Object id : ids) {
                if (!present.contains(id)) {
                    Row row = new Row(table);
                    row.set(col, id);
                    dobj.addRow(row);
                }
            }
            DataAccess.add(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot add summary requests", ex);
        }
    }

    public static void addToSummaryReqTechs(ArrayList loginIds)
    {
        addRequests("PatchSummaryReqTechs", "TECH_ID", loginIds);
    }

    public static void addToSummaryReqTechs(ArrayList loginIds, Long customerId)
    {
        addRequests("PatchSummaryReqTechs", "TECH_ID", loginIds);
    }

    public static void addToSummaryReqBO(ArrayList branchIds)
    {
        addRequests("PatchSummaryReqBO", "BRANCH_OFFICE_ID", branchIds);
    }

    public static void deleteSummaryReqTechs(Long customerId, Long[] loginIds)
    {
        // Null ids use a not-equal-null criteria on TECH_ID instead of an id list.
        delete(loginIds == null ? new Criteria(Column.getColumn("PatchSummaryReqTechs", "TECH_ID"), null, QueryConstants.NOT_EQUAL)
                : in("PatchSummaryReqTechs", "TECH_ID", loginIds));
    }

    /** The logins among these that patch summaries are kept for: those with the patch management role. */
    public static ArrayList getPatchSummaryRequiredTechs(ArrayList loginIds)
    {
        ArrayList list = new ArrayList();
        if (loginIds != null) {
            for (Object loginId : loginIds) {
                // The role is checked per login, and each entry must be a Long for the cast.
                if (com.me.devicemanagement.framework.server.authentication.DMUserHandler.isUserInRole((Long) loginId, "PatchMgmt_Read")) {
                    list.add(loginId);
                }
            }
        }
        return list;
    }

    public static boolean isTechSummaryRequired(Long loginId, Long customerId)
    {
        return values("PatchSummaryReqTechs", eq("PatchSummaryReqTechs", "TECH_ID", loginId), "TECH_ID").size() > 0;
    }

    public static boolean isPatchSummaryGenerationRequired(Long customerId)
    {
        return !values("PatchSummaryReqTechs", null, "TECH_ID").isEmpty();
    }

    public static ArrayList getSummaryNotGeneratedResources(Long customerId)
    {
        ArrayList list = getDeviceList(null);
        // Devices in scope that have no AffectedPatchStatus row at all.
        list.removeAll(values("AffectedPatchStatus", null, "RESOURCE_ID"));
        return list;
    }

    public static Long getLastSummaryGenrateTIme(Long customerId, Long loginId)
    {
        String v = getPatchReportParameter("REPORT_GENERATED_ON");
        return v == null ? null : Long.valueOf(v);
    }

    public static String getSummaryGenrateMessageStatus(Long customerId, Long loginId)
    {
        // "inprogress" while a request row for the technician is still present.
        return isTechSummaryRequired(loginId, customerId) ? "inprogress" : "completed";
    }

    public static HashMap getPatchFilterData(HttpServletRequest request, int platform)
    {
        HashMap map = new HashMap();
        map.put("severities", getSeverityList(null, platform));
        map.put("patchTypes", getPatchTypeList(null));
        return map;
    }

    // ---- mail, remarks, misc -------------------------------------------------------------

    public static Properties getMailContentProperties(Long taskId, int type)
    {
        Properties props = getPatchReportDetails();
        props.put("TASK_ID", String.valueOf(taskId));
        props.put("TYPE", String.valueOf(type));
        return props;
    }

    public static String generateTaskRemarks(Long taskId)
    {
        return generateTaskRemarks(taskId, 0, false);
    }

    public static String generateTaskRemarks(Long taskId, int status, boolean failed)
    {
        // Remark key, task id and status are joined with "@@@": task 42 failed with status 3 gives
        // "dc.patch.task.failed@@@42@@@3".
        return (failed ? "dc.patch.task.failed" : "dc.patch.task.completed") + "@@@" + taskId + "@@@" + status;
    }

    /** The JSON text of a queued item (diff scan data, DS download and URL status) as its object. */
    public static JSONObject convertPatchStringToJSONObject(String patches)
    {
        // null gives an empty object; malformed text throws JSONException.
        return patches == null ? new JSONObject() : new JSONObject(patches);
    }

    /** The XML without control characters (below 32, and 127). */
    public static String removeNonPrintableChar(String strXML, String sourceClass)
    {
        logger.log(Level.INFO, "{0} : removing non-printable characters from XML of size {1}", new Object[]{sourceClass, strXML == null ? 0 : strXML.length()});
        // Removes characters 0 to 31, which include tab, newline and carriage return, and 127.
        // Characters above 127 are kept.
        return strXML == null ? null : strXML.replaceAll("[\\x00-\\x1F\\x7F]", "");
    }

    public static String byteCountToDisplaySize(Long size)
    {
        // null is treated as 0 bytes. FileUtils rounds down to whole units, so 1,500,000 bytes
        // gives "1 MB".
        return org.apache.commons.io.FileUtils.byteCountToDisplaySize(size == null ? 0L : size);
    }

    public static Long timeDiffInHours(long from, long to)
    {
        // Absolute difference in whole hours, rounded down: 5,400,000 ms (1.5 hours) gives 1.
        return Math.abs(to - from) / (3600L * 1000);
    }

    public static String getDefaultCheckSumType()
    {
        String v = getPatchDBParameter("CHECKSUM_TYPE");
        return v == null ? "SHA-256" : v;
    }

    /** Checksum of a file in the given digest type (MD5, SHA-1, SHA-256...), in hex. */
    public static String getCheckSumByType(String fileName, String type)
    {
        try (java.io.InputStream in = new java.io.FileInputStream(fileName)) {
            // A null type uses the stored default, SHA-256 when unset. An unknown algorithm throws
            // NoSuchAlgorithmException, which is caught and turned into null.
            MessageDigest md = MessageDigest.getInstance(type == null ? getDefaultCheckSumType() : type);
            byte[] buf = new byte[8192];
            // Reads 8 KB at a time until read returns -1 at the end of the file.
            for (int n; (n = in.read(buf)) > 0;) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Two lower-case hex digits per byte, so SHA-256 gives 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot compute checksum of " + fileName, ex);
            return null;
        }
    }

    public static Long getMaxOfValue(SelectQuery query, String table, String column, Criteria criteria)
    {
        Long max = null;
        // Changes the caller's query: its criteria becomes the AND of the old one and the given
        // one, so reusing the query keeps adding conditions.
        query.setCriteria(and(query.getCriteria(), criteria));
        try {
            DataObject dobj = SyMUtil.getPersistence().get(query);
            for (Iterator it = dobj.getRows(table); it.hasNext();) {
                Object v = ((Row) it.next()).get(column);
                // Values that are null or not numbers are skipped; with no numeric row the result
                // is null.
                if (v instanceof Number && (max == null || ((Number) v).longValue() > max)) {
                    max = ((Number) v).longValue();
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read max of " + column, ex);
        }
        return max;
    }

    public static void deleteAllTablesInModule(String module)
    {
        logger.log(Level.INFO, "Clearing tables of module " + module);
        // Clears each table listed for the module, one delete per table; a failed delete is logged
        // and the next table is still cleared.
        for (Object table : values("ModuleTables", eq("ModuleTables", "MODULE_NAME", module), "TABLE_NAME")) {
            delete(new Criteria(Column.getColumn((String) table, "*"), null, QueryConstants.NOT_EQUAL));
        }
    }

    public static void depCritBasedStoreCleanup(Criteria criteria)
    {
        // and(criteria, null) returns the criteria unchanged, so this deletes exactly what the
        // caller's criteria matches.
        delete(and(criteria, null));
    }

    /** Hands the patch work of the properties (their OPERATION_TYPE) to AsynPatchTask, which runs it off the caller's thread. */
    public static void executeAsAsynTask(Properties props)
    {
        HashMap taskInfoMap = new HashMap();
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
        com.me.devicemanagement.framework.server.factory.ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.AsynPatchTask", taskInfoMap, props);
    }

    /** Dependency files already in the store. */
    public static DataObject getDloadedDepFiles()
    {
        return get("FileStoreLocation", eq("FileStoreLocation", "STATUS_ID", StatusConstants.PATCH_DLOAD_AVAILABLE));
    }

    public static void deleteDependenciesForPackID(Long[] packageIds)
    {
        delete(in("PatchToDepFiles", "PATCHID", packageIds));
    }

    /** Marks the dependency packages to be downloaded again (225) and starts the dependency download task, which downloads them. */
    public static void downloadDependenciesForPackID(Long[] packageIds)
    {
        try {
            com.adventnet.ds.query.UpdateQuery query = new com.adventnet.ds.query.UpdateQueryImpl("PackageDownloadStatus");
            query.setCriteria(in("PackageDownloadStatus", "PACKAGE_ID", packageIds));
            // Marking and starting the task are independent: the task below is started even when
            // this update fails.
            query.setUpdateColumn("STATUS_ID", PatchConstants.PATCH_DOWNLOAD_REDOWNLOAD);
            DataAccess.update(query);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot mark dependencies " + Arrays.toString(packageIds) + " for download", ex);
        }
        HashMap taskInfoMap = new HashMap();
        taskInfoMap.put("taskName", "DependencyDownloadTask");
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
        // The task is given an empty Properties and started asynchronously, so the caller does not
        // wait for the downloads.
        com.me.devicemanagement.framework.server.factory.ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.DependencyDownloadTask", taskInfoMap, new Properties());
    }

    public static void downloadDependenciesForLinux(ArrayList patchIds)
    {
        downloadDependenciesForLinux(patchIds, false);
    }

    public static void downloadDependenciesForLinux(ArrayList patchIds, boolean downloadAgain)
    {
        logger.log(Level.INFO, "Linux dependencies of " + patchIds + " queued for download" + (downloadAgain ? " again" : ""));
        // Only records the request: the list's text, such as "[101, 102]", goes to
        // LINUX_DEPENDENCY_DOWNLOAD_REQUEST and replaces the previous request. downloadAgain
        // appears only in the log line.
        setPatchDBParam("LINUX_DEPENDENCY_DOWNLOAD_REQUEST", String.valueOf(patchIds));
    }

    /**
     * Records the patch downloads a distribution server reports for its office:
     * {patchId: {languageId: {status, errorCode}}} into BODownloadStatus, stamped for the next download summary.
     */
    public static void processDSDownloadJSON(Long dsId, JSONObject json)
    {
        // JSONObject.getNames returns null for an empty object, so an empty report throws
        // NullPointerException here.
        for (String patchId : JSONObject.getNames(json)) {
            JSONObject languages = json.getJSONObject(patchId);
            for (String languageId : JSONObject.getNames(languages)) {
                JSONObject status = languages.getJSONObject(languageId);
                // The key is office, patch and language. Keys arrive as text and are parsed to
                // Long and Integer, so a key that is not a number throws NumberFormatException.
                Criteria key = eq("BODownloadStatus", "BRANCH_OFFICE_ID", dsId).and(eq("BODownloadStatus", "PATCHID", Long.valueOf(patchId)))
                        .and(eq("BODownloadStatus", "LANGUAGEID", Integer.valueOf(languageId)));
                // The status is required, because getInt throws when it is absent; the error code
                // defaults to 0 through optInt.
                com.adventnet.sym.server.patch.epm.EPMPatchUtil.upsert("BODownloadStatus", key, "BRANCH_OFFICE_ID", dsId, "PATCHID", Long.valueOf(patchId),
                        "LANGUAGEID", Integer.valueOf(languageId), "STATUS_ID", status.getInt(com.adventnet.sym.webclient.statusupdate.DSDownloadStatusUpdateServlet.STATUS),
                        "ERROR_CODE", status.optInt(com.adventnet.sym.webclient.statusupdate.DSDownloadStatusUpdateServlet.ERROR_CODE), "STATUS_DB_TIME", System.currentTimeMillis());
            }
        }
    }

    /** Records the dependency file downloads a distribution server reports for its office: {fileId: {status, errorCode}} into BOFileDownloadStatus. */
    public static void processDSDepFileDownloadJSON(Long dsId, JSONObject json)
    {
        for (String fileId : JSONObject.getNames(json)) {
            JSONObject status = json.getJSONObject(fileId);
            Criteria key = eq("BOFileDownloadStatus", "BRANCH_OFFICE_ID", dsId).and(eq("BOFileDownloadStatus", "FILE_ID", Long.valueOf(fileId)));
            // The same status rules as processDSDownloadJSON, keyed by office and file id; no time
            // stamp is written for files.
            com.adventnet.sym.server.patch.epm.EPMPatchUtil.upsert("BOFileDownloadStatus", key, "BRANCH_OFFICE_ID", dsId, "FILE_ID", Long.valueOf(fileId),
                    "STATUS_ID", status.getInt(com.adventnet.sym.webclient.statusupdate.DSDownloadStatusUpdateServlet.STATUS),
                    "ERROR_CODE", status.optInt(com.adventnet.sym.webclient.statusupdate.DSDownloadStatusUpdateServlet.ERROR_CODE));
        }
    }

    public static void regenDSServerINFOForDirDload(String enabled)
    {
        setPatchDBParam("DirectDownloadEnabled", enabled);
    }

    /** Works out again the deployment status of each computer in ResourceDeploymentStatus from its patch installs. */
    public static void updateResDepStatus()
    {
        PatchConfigUtil configUtil = new PatchConfigUtil();
        // One recalculation per computer that already has a row; computers without a row are not
        // added here.
        for (Object resourceId : values("ResourceDeploymentStatus", null, "RESOURCE_ID")) {
            configUtil.addOrUpdateResDeployStatus((Long) resourceId);
        }
    }

    public static void updateDiffScanSettingsXML()
    {
        // Records only the time of the change, under DIFF_SCAN_SETTINGS_UPDATED.
        setPatchDBParam("DIFF_SCAN_SETTINGS_UPDATED", String.valueOf(System.currentTimeMillis()));
    }

    public static void generateCpsXml(Long collectionId)
    {
        setPatchDBParam("CPS_XML_" + collectionId, String.valueOf(System.currentTimeMillis()));
    }

    public static void generateCpsXmlInAsyncThread(Long collectionId)
    {
        // Starts a new thread on every call; the caller is not told when it finishes or whether it
        // failed.
        new Thread(() -> generateCpsXml(collectionId), "CpsXmlGenerator").start();
    }

    public static void generateCollToPatchXML(Long collectionId)
    {
        // Stores the patch ids as Arrays.toString text, for example "[5, 7]".
        setPatchDBParam("COLL_TO_PATCH_XML_" + collectionId, Arrays.toString(getPatchIdsForColln(collectionId)));
    }

    public static void generateCollToPatchXML(ArrayList collectionIds)
    {
        for (Object id : collectionIds) {
            generateCollToPatchXML((Long) id);
        }
    }

    public static void generateCollnPatchVersionXML(Long collectionId)
    {
        setPatchDBParam("COLL_PATCH_VERSION_" + collectionId, String.valueOf(System.currentTimeMillis()));
    }

    public static void deleteCollnPatchVersionXML(Long collectionId)
    {
        deletePatchDBDetailsParam("COLL_PATCH_VERSION_" + collectionId);
    }

    public static void deletedPatchesXMLGenerator(Integer platform, int type)
    {
        // The key carries platform and type, so platform 1 with type 2 gives
        // DELETED_PATCHES_XML_1_2.
        setPatchDBParam("DELETED_PATCHES_XML_" + platform + "_" + type, String.valueOf(System.currentTimeMillis()));
    }

    public static void generateAppsCountPostDBSync(String platform)
    {
        // Counts by loading every Product row.
        updatePatchReportParameter("APPLICATIONS_COUNT", String.valueOf(count("Product", null)));
    }

    public static void generatePatchesCountPostDBSync(String platform)
    {
        updatePatchReportParameter("PATCH_COUNT", String.valueOf(count("Patch", null)));
    }

    public static void generateServerAppsXMLPostDBSync()
    {
        setPatchDBParam("SERVER_APPS", Arrays.toString(getServerApplicationsList()));
    }

    public static void generateCustomerMetaPostDBSync()
    {
        setPatchDBParam("CUSTOMER_META_GENERATED", String.valueOf(System.currentTimeMillis()));
    }

    public static ArrayList isInstallErrorMsgReq(Long resourceId, Long patchId)
    {
        ArrayList list = new ArrayList();
        // One map per install row, holding its deploy status and remarks; empty when the patch has
        // no install row on the computer.
        DataObject dobj = get("InstallPatchStatus", eq("InstallPatchStatus", "RESOURCE_ID", resourceId).and(eq("InstallPatchStatus", "PATCH_ID", patchId)));
        try {
            for (Iterator it = dobj.getRows("InstallPatchStatus"); it.hasNext();) {
                Row row = (Row) it.next();
                HashMap map = new HashMap();
                map.put("DEPLOY_STATUS_ID", row.get("DEPLOY_STATUS_ID"));
                map.put("REMARKS", row.get("REMARKS"));
                list.add(map);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read install status", ex);
        }
        return list;
    }

    public static List getSecurityFeeds()
    {
        return values("SecurityFeeds", null, "FEED_ID");
    }

    public static List<HashMap> getSecurityFeedsFromCache()
    {
        List<HashMap> list = new ArrayList<HashMap>();
        for (Object id : getSecurityFeeds()) {
            HashMap map = new HashMap();
            map.put("FEED_ID", id);
            list.add(map);
        }
        return list;
    }

    public static Long[] getLongArrayFromDO(DataObject dobj, String table, String col)
    {
        List<Long> list = new ArrayList<Long>();
        try {
            for (Iterator it = dobj.getRows(table); it.hasNext();) {
                // Any Number column is widened to Long, and nulls are skipped.
                Object v = ((Row) it.next()).get(col);
                if (v != null) {
                    list.add(((Number) v).longValue());
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read " + table, ex);
        }
        return list.toArray(new Long[0]);
    }

    /**
     * Stores the patch scan data of a computer: its affected patch rows replace the old ones, and
     * the patches it no longer reports are recorded as deleted, as the differential scan records them.
     * Returns the computer's resource id (-1 when the data names none).
     */
    public static long populatePatchDetails(DataObject patchDataDO) throws Exception
    {
        // The resource id comes from the first affected patch row or, when the data has none, from
        // the RESOURCE_ID agent parameter.
        Object id = patchDataDO.getFirstValue("AffectedPatchStatus", "RESOURCE_ID");
        Row param = patchDataDO.getRow("AgentParams", eq("AgentParams", "PARAM_NAME", "RESOURCE_ID"));
        if (id == null && param != null) {
            id = param.get("PARAM_VALUE");
        }
        if (id == null) {
            return -1L;
        }
        long resourceId = Long.parseLong(String.valueOf(id));
        List dropped = new ArrayList();
        // Compares the stored patch ids with the new report. A stored patch absent from the report
        // is dropped, so stored {1, 2, 3} and reported {2, 3, 4} give dropped ["1"].
        for (Object patchId : values("AffectedPatchStatus", eq("AffectedPatchStatus", "RESOURCE_ID", resourceId), "PATCH_ID")) {
            if (patchDataDO.getRow("AffectedPatchStatus", eq("AffectedPatchStatus", "PATCH_ID", patchId)) == null) {
                dropped.add(String.valueOf(patchId));
            }
        }
        if (!dropped.isEmpty()) {
            // Called before the delete below, while the old rows still exist.
            PatchSummaryUtil.getInstance().addOrUpdateDeletedAffPatchStatus(resourceId, dropped);
        }
        // Full replace: all old rows of the computer are deleted, then every reported row is added
        // with one shared UPDATED_TIME.
        DataAccess.delete(eq("AffectedPatchStatus", "RESOURCE_ID", resourceId));
        DataObject dobj = DataAccess.constructDataObject();
        Long now = System.currentTimeMillis();
        for (Iterator it = patchDataDO.getRows("AffectedPatchStatus"); it.hasNext();) {
            Row row = (Row) it.next();
            // The rows of the incoming DataObject are reused and stamped in place.
            row.set("UPDATED_TIME", now);
            dobj.addRow(row);
        }
        DataAccess.add(dobj);
        // The agent's time of this full scan, which its next differential scan names (the caller marks the scan complete)
        Row scan = patchDataDO.getRow("AgentParams", eq("AgentParams", "PARAM_NAME", "currScanTime"));
        // The value is parsed from its text; a non-number throws to the caller after the affected
        // rows have already been replaced.
        if (scan != null) {
            com.adventnet.sym.server.patch.epm.EPMPatchUtil.upsert("PatchClientScanStatus", eq("PatchClientScanStatus", "RESOURCE_ID", resourceId),
                    "RESOURCE_ID", resourceId, "LAST_SCAN_TIME_AGENT", Long.valueOf(String.valueOf(scan.get("PARAM_VALUE"))));
        }
        return resourceId;
    }

    /** Records the dependency packages the agent reports (type 37: download requested). */
    public static void updateDepPackageDetails(DataObject dataObject, int type) throws Exception
    {
        // Null or empty input does nothing.
        if (dataObject == null || dataObject.isEmpty()) {
            return;
        }
        DataObject dobj = DataAccess.constructDataObject();
        for (Iterator it = dataObject.getRows("PackageDownloadStatus"); it.hasNext();) {
            Row row = (Row) it.next();
            // Each package's old status rows are deleted one by one before the new rows are added
            // in one call, and the deletions stay if the add fails.
            DataAccess.delete(eq("PackageDownloadStatus", "PACKAGE_ID", row.get("PACKAGE_ID")));
            dobj.addRow(row);
        }
        DataAccess.add(dobj);
        logger.log(Level.FINE, "Dependency package details of type {0} updated", type);
    }

    /** Renders the remark like SYMClientUtil.renderRemarksWithKB, followed by the row's "how to" link. */
    public static void renderRemarksWithHowToURL(com.adventnet.client.components.web.TransformerContext tableContext, HashMap columnProperties, Object data, boolean isErr)
    {
        com.me.devicemanagement.framework.webclient.common.SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, null, isErr, Boolean.FALSE);
        Object url = tableContext.getAssociatedPropertyValue("UploadPatchList.HOWTOURL");
        // The link is added only when HOWTOURL holds real text; null, the string "null" and "" are
        // skipped.
        if (url != null && !"null".equals(String.valueOf(url)) && !String.valueOf(url).isEmpty()) {
            // Appended after the VALUE that renderRemarksWithKB produced, opening in a new window
            // with the translated "how to" label.
            columnProperties.put("VALUE", columnProperties.get("VALUE") + "&nbsp;<a href=\"" + url + "\" target=\"_blank\" class=\"bluetxt\">" + getI18NedKey("dc.common.HOW_TO") + "</a>");
        }
    }
}
