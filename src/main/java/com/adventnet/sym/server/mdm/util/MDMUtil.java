package com.adventnet.sym.server.mdm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The mobile-device module's general helpers on top of the framework's {@link SyMUtil}: the
 * parameters, persistence and date helpers are the framework's; this adds the module's own.
 */
public class MDMUtil extends SyMUtil {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static MDMUtil mdmUtil;
    private Properties mdmApplicationProperties;

    public static synchronized MDMUtil getInstance() {
        if (mdmUtil == null) {
            mdmUtil = new MDMUtil();
        }
        return mdmUtil;
    }

    public static boolean isStringValid(String value) {
        // "--" counts as no value, as blank strings do.
        return value != null && !value.trim().isEmpty() && !"--".equals(value.trim());
    }

    /** False for the old Internet Explorer versions (before 8) whose XMLHttpRequest the console cannot use. */
    public static boolean checkIECompatibleForAjax(String userAgent) {
        if (userAgent == null) {
            // A missing user agent counts as compatible.
            return true;
        }
        return !(userAgent.contains("MSIE 5") || userAgent.contains("MSIE 6") || userAgent.contains("MSIE 7"));
    }

    /** Runs the query on the given connection; one JSON object per row, keyed by column label (null values left out). */
    public static org.json.simple.JSONArray executeSelectQuery(Connection connection, SelectQuery query) throws Exception {
        org.json.simple.JSONArray rows = new org.json.simple.JSONArray();
        // The data set is closed when done. The connection belongs to the caller and stays open.
        try (DataSet ds = RelationalAPI.getInstance().executeQuery(query, connection)) {
            ResultSetMetaData meta = ds.getResultSet().getMetaData();
            while (ds.next()) {
                org.json.simple.JSONObject row = new org.json.simple.JSONObject();
                // JDBC columns are numbered from 1. Labels are used, so column aliases become the
                // keys.
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    Object value = ds.getValue(i);
                    if (value != null) {
                        row.put(meta.getColumnLabel(i), value);
                    }
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** MAX(table.column) as a select column under the given alias and SQL type. */
    public static Column getMaxOfColumn(String tableName, String columnName, String alias, int type) {
        Column column = Column.getColumn(tableName, columnName).maximum();
        column.setColumnAlias(alias);
        column.setType(type);
        return column;
    }

    /** Fills the product URL place holders (%product_url%, %view%) that view texts carry. */
    public static String replaceProductUrlLoaderValuesinText(String text, String viewName) {
        if (text == null) {
            return null;
        }
        String productUrl = getProductProperty("productUrl");
        // A missing productUrl or view name is filled in as an empty string. Every occurrence is
        // replaced.
        return text.replace("%product_url%", productUrl == null ? "" : productUrl).replace("%view%", viewName == null ? "" : viewName);
    }

    /** Parses a comma separated list of member ids. */
    public Long[] decodeMDMMemberIds(String memberIds) {
        List<Long> ids = new ArrayList<>();
        // Blank entries are skipped, e.g. "1,,2, " gives [1, 2]. A non-numeric entry throws
        // NumberFormatException, and a null string throws NullPointerException.
        for (String id : memberIds.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Long.valueOf(id.trim()));
            }
        }
        return ids.toArray(new Long[0]);
    }

    /** URL-encodes as JavaScript's encodeURIComponent does (spaces as %20, ! ' ( ) ~ kept). */
    public String encodeURIComponentEquivalent(String value) throws Exception {
        // URLEncoder encodes in form style. These replacements turn its output into
        // encodeURIComponent's, e.g. "a b!" gives "a%20b!". A literal plus is already %2B, so only
        // spaces are touched by the first replace.
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("%21", "!").replace("%27", "'")
                .replace("%28", "(").replace("%29", ")").replace("%7E", "~");
    }

    /** Deletes the folder and its files when the server stops. */
    public void forceDeleteonExitFolder(String path) {
        File folder = new File(path);
        // The folder is registered before its contents. The JVM deletes in reverse order of
        // registration, so the files go first and the folder is empty when its turn comes.
        folder.deleteOnExit();
        // Null for a path that is not a folder or cannot be read.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    forceDeleteonExitFolder(file.getPath());
                } else {
                    file.deleteOnExit();
                }
            }
        }
    }

    /** Days until the APNs certificate expires; 0 or less when it has expired or none is uploaded. */
    public long getAPNSExpiryPendingDays() {
        try {
            Object expiry = DBUtil.getFirstValueFromDBWithOutCriteria("APNSCertificateDetails", "EXPIRY_DATE");
            if (expiry == null) {
                return 0;
            }
            // Integer division rounds toward zero. For example, 36 hours left gives 1, and 12
            // hours past expiry gives 0, not -1.
            return (((Number) expiry).longValue() - System.currentTimeMillis()) / DAY_MILLIS;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the APNs certificate expiry", ex);
            return 0;
        }
    }

    /** The logged-on technician: UserName, UserID, LoginID. */
    public HashMap getCurrentlyLoggenOnUserInfo() {
        HashMap info = new HashMap();
        try {
            // If a read fails, the keys already read stay and the rest are missing.
            info.put("UserName", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            info.put("UserID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
            info.put("LoginID", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the logged-on user", ex);
        }
        return info;
    }

    /** conf/mdm/mdmApplication.properties under the server home, read once. */
    public synchronized Properties getMDMApplicationProperties() {
        // Read once for the life of this instance, so edits to the file need a restart. A missing
        // or unreadable file leaves the properties empty from then on.
        if (mdmApplicationProperties == null) {
            mdmApplicationProperties = new Properties();
            // Without server.home, the path is relative to the working folder.
            File file = new File(System.getProperty("server.home", "."), "conf" + File.separator + "mdm" + File.separator + "mdmApplication.properties");
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    mdmApplicationProperties.load(in);
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Cannot read " + file, ex);
                }
            }
        }
        return mdmApplicationProperties;
    }

    /** The address and port devices reach the server on: the NAT settings when made, else the server's own. */
    public JSONObject getServerProps() {
        JSONObject json = new JSONObject();
        Properties nat = ApiFactoryProvider.getServerSettingsAPI().getNATConfigurationProperties();
        Properties server = getDCServerInfo();
        if (nat != null && isStringValid(nat.getProperty("NAT_ADDRESS"))) {
            json.put("SERVER_IP", nat.getProperty("NAT_ADDRESS"));
            // A missing NAT port becomes the string "null".
            json.put("SERVER_PORT", String.valueOf(nat.get("NAT_HTTPS_PORT")));
        } else {
            // Order: the FQDN, else the machine name, else localhost.
            String name = server.getProperty("SERVER_FQDN", server.getProperty("SERVER_MAC_NAME", "localhost"));
            json.put("SERVER_IP", name);
            // getSSLPort is called even when HTTPS_PORT is set, because it is evaluated as an
            // argument.
            json.put("SERVER_PORT", String.valueOf(server.getOrDefault("HTTPS_PORT", getSSLPort())));
        }
        return json;
    }

    /** iOS 11 payloads are offered unless the SyM parameter disableiOS11Features is true. */
    public Boolean isiOS11FeaturesEnabled() {
        // Any value but "true" (case ignored), null included, keeps the features on.
        return !Boolean.parseBoolean(getSyMParameter("disableiOS11Features"));
    }

    /**
     * On a move to the free edition, keeps only the devices of the given enrollment requests
     * managed; every other managed device waits for a licence (status 7). True when it was written.
     */
    public boolean updateFreeEditionDetails(String enrollmentRequestIDs) {
        try {
            List<Long> keep = new ArrayList<>();
            if (enrollmentRequestIDs != null) {
                for (String id : enrollmentRequestIDs.split(",")) {
                    if (!id.trim().isEmpty()) {
                        keep.add(Long.valueOf(id.trim()));
                    }
                }
            }
            UpdateQuery query = new UpdateQueryImpl("ManagedDevice");
            // Only devices now in status 2 are moved to 7.
            Criteria criteria = new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), 2, QueryConstants.EQUAL);
            // With no ids, or ids that map to no device, every status 2 device goes to 7.
            if (!keep.isEmpty()) {
                List keptDevices = DBUtil.getDistinctColumnValue("EnrollmentRequestToDevice", "MANAGED_DEVICE_ID",
                        new Criteria(Column.getColumn("EnrollmentRequestToDevice", "ENROLLMENT_REQUEST_ID"), keep.toArray(), QueryConstants.IN));
                if (!keptDevices.isEmpty()) {
                    criteria = criteria.and(new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), keptDevices.toArray(), QueryConstants.NOT_IN));
                }
            }
            query.setCriteria(criteria);
            query.setUpdateColumn("MANAGED_STATUS", 7);
            getPersistence().update(query);
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot update the devices for the free edition", ex);
            return false;
        }
    }

    /** The row of the table the criteria select, with the given values set; added (with the values) when there is none. */
    public static void addOrUpdateRow(String tableName, Criteria criteria, java.util.Map<String, Object> values) throws Exception {
        com.adventnet.persistence.DataObject dobj = getPersistence().get(tableName, criteria);
        // When the criteria select several rows, only the first is changed.
        com.adventnet.persistence.Row row = dobj.isEmpty() ? null : dobj.getFirstRow(tableName);
        boolean isNew = row == null;
        if (isNew) {
            row = new com.adventnet.persistence.Row(tableName);
        }
        for (java.util.Map.Entry<String, Object> entry : values.entrySet()) {
            // A new row gets only these values, so the criteria's columns must be among them for
            // the row to be found again.
            row.set(entry.getKey(), entry.getValue());
        }
        if (isNew) {
            dobj.addRow(row);
        } else {
            dobj.updateRow(row);
        }
        getPersistence().update(dobj);
    }

    /** The column of the first row the criteria select, or null. */
    public static Object getFirstValue(String tableName, Criteria criteria, String column) throws Exception {
        com.adventnet.persistence.DataObject dobj = getPersistence().get(tableName, criteria);
        return dobj.isEmpty() ? null : dobj.getFirstRow(tableName).get(column);
    }

    /** Equality (or IN, for an array) criteria on a column. */
    public static Criteria eq(String tableName, String column, Object value) {
        // Only an Object[] switches to IN. A List or a primitive array is compared with EQUAL.
        return new Criteria(Column.getColumn(tableName, column), value, value instanceof Object[] ? QueryConstants.IN : QueryConstants.EQUAL);
    }
}
