/*
 * Reads and writes rows of METrackParams, a name-to-value table, through the persistence layer:
 * single lookups, prefix lookups, insert-or-update, and counters built on these. The writers are
 * synchronized on the class, so a counter's read, add and write-back run under one lock. Other
 * helpers count configurations by SQL, build an alert-count query for the caller to run, delegate
 * DataObject sizes to DBUtil, and format timestamps. Read failures are logged and turned into
 * empty results or zero, so callers cannot tell a failure from no data.
 */
package com.me.devicemanagement.onpremise.server.metrack;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Helpers of the usage trackers: named counters and values kept in METrackParams, counts of
 * configurations and configuration alerts, and small conversions.
 */
public class METrackerUtil
{
    private static final Logger LOGGER = Logger.getLogger("METrackLog");

    /** The parameter as properties (name to value); empty when it is not kept. */
    public static Properties getMETrackParams(String paramName)
    {
        // Stays empty for a missing row, a null value or a failed read. The value is stored under
        // paramName itself.
        Properties props = new Properties();
        try {
            DataObject dobj = SyMUtil.getPersistence().get("METrackParams", new Criteria(Column.getColumn("METrackParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL));
            if (!dobj.isEmpty()) {
                Object value = dobj.getFirstRow("METrackParams").get("PARAM_VALUE");
                if (value != null) {
                    props.setProperty(paramName, value.toString());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read tracking parameter " + paramName, e);
        }
        return props;
    }

    /** Puts the parameter's value into props, or defaultValue when it is not kept (and not null). */
    public static Properties getMETrackParam(Properties props, String paramName, String defaultValue)
    {
        // The default applies only when no value is kept. For example, with no row and default
        // "0", props gets name=0. With no row and a null default, props is returned unchanged.
        String value = getMETrackParams(paramName).getProperty(paramName, defaultValue);
        if (value != null) {
            props.setProperty(paramName, value);
        }
        return props;
    }

    /** All parameters whose name starts with the prefix, name to value. */
    public static JSONObject getMETrackParamsStartsWith(String prefix)
    {
        JSONObject params = new JSONObject();
        try {
            // The keys are full parameter names, not the part after the prefix. A row with a null
            // value ends up absent, because JSONObject.put with null removes the key.
            DataObject dobj = SyMUtil.getPersistence().get("METrackParams", new Criteria(Column.getColumn("METrackParams", "PARAM_NAME"), prefix, QueryConstants.STARTS_WITH));
            for (Iterator it = dobj.getRows("METrackParams"); it.hasNext();) {
                Row row = (Row) it.next();
                params.put((String) row.get("PARAM_NAME"), row.get("PARAM_VALUE"));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read tracking parameters " + prefix, e);
        }
        return params;
    }

    /**
     * Inserts a row when none has the name, otherwise updates only the first matching row. It
     * shares the class lock with the increment methods.
     */
    public static synchronized void addOrUpdateMETrackParams(String paramName, String paramValue)
    {
        try {
            Criteria crit = new Criteria(Column.getColumn("METrackParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL);
            DataObject dobj = SyMUtil.getPersistence().get("METrackParams", crit);
            if (dobj.isEmpty()) {
                Row row = new Row("METrackParams");
                row.set("PARAM_NAME", paramName);
                row.set("PARAM_VALUE", paramValue);
                dobj.addRow(row);
                SyMUtil.getPersistence().add(dobj);
            } else {
                Row row = dobj.getFirstRow("METrackParams");
                row.set("PARAM_VALUE", paramValue);
                dobj.updateRow(row);
                SyMUtil.getPersistence().update(dobj);
            }
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell whether the value was kept.
            LOGGER.log(Level.WARNING, "Cannot keep tracking parameter " + paramName, e);
        }
    }

    /** Adds one to the counter (a counter not kept, or not a number, starts from 0). */
    public static synchronized void incrementMETrackParams(String paramName)
    {
        // The nested call takes the same class lock again, which Java allows for the thread that
        // already holds it.
        incrementMETrackParams(paramName, 1);
    }

    /** Adds the given step to the counter (a counter not kept, or not a number, starts from 0). */
    public static synchronized void incrementMETrackParams(String paramName, int incrementBy)
    {
        // A null name is ignored, so nothing is stored under a null key.
        if (paramName == null) {
            return;
        }
        long count = 0;
        try {
            // The stored text is trimmed before parsing. For example, " 41 " becomes 41 and is
            // stored as "42" after one increment. A non-number such as "abc" restarts at 0, giving
            // "1". A negative step lowers the count.
            count = Long.parseLong(getMETrackParams(paramName).getProperty(paramName, "0").trim());
        } catch (NumberFormatException e) {
            count = 0;
        }
        // Reading and writing both happen under the class lock. Increments through these methods
        // in one JVM therefore cannot overwrite one another.
        addOrUpdateMETrackParams(paramName, String.valueOf(count + incrementBy));
    }

    /**
     * Only entries whose key and value are both strings are copied, and defaults of the Properties
     * are included.
     */
    public static JSONObject createJSONObject(Properties props)
    {
        JSONObject json = new JSONObject();
        for (String key : props.stringPropertyNames()) {
            json.put(key, props.getProperty(key));
        }
        return json;
    }

    /** Number of configurations of the kind (CONFIG_ID) made for computers (1) or users (2). */
    public static int getConfigCount(int configId, int configType)
    {
        // The ids are bound as parameters, so the SQL text never changes.
        String sql = "select count(*) from configdata where config_id = ? and config_type = ?";
        try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, configId);
            ps.setInt(2, configType);
            try (ResultSet rs = ps.executeQuery()) {
                // No row, or any failure, gives 0.
                return rs.next() ? rs.getInt(1) : 0;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot count configurations " + configId, e);
            return 0;
        }
    }

    /**
     * Query of alert configurations for computers (1) or users (2) on a platform: configuration
     * kind (CONFIG_ID) and how many there are of it.
     */
    public static SelectQuery getConfigAlertCount(int configType, int platformId)
    {
        // Because the joins are inner joins, an alert configuration counts only when its
        // ConfigData is linked to a collection. It counts once per linked collection on the
        // platform, so an alert linked to two such collections adds 2.
        SelectQuery query = new SelectQueryImpl(Table.getTable("AlertConfig"));
        query.addJoin(new Join("AlertConfig", "ConfigData", new String[] {"CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[] {"CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CfgDataToCollection", "Collection", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
        Column configId = Column.getColumn("ConfigData", "CONFIG_ID");
        query.addSelectColumn(configId);
        query.addSelectColumn(Column.getColumn("AlertConfig", "CONFIG_DATA_ID").count());
        query.setCriteria(new Criteria(Column.getColumn("ConfigData", "CONFIG_TYPE"), configType, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Collection", "PLATFORM_ID"), platformId, QueryConstants.EQUAL)));
        // Grouping by CONFIG_ID gives one row per configuration kind. Kinds with no alerts produce
        // no row.
        query.setGroupByClause(new GroupByClause(Arrays.asList(configId)));
        return query;
    }

    /**
     * A thin delegate, so DBUtil's exceptions pass straight to the caller.
     */
    public static int getDOSize(DataObject dobj, String tableName) throws Exception
    {
        return DBUtil.getDOSize(dobj, tableName);
    }

    public static int getDOSize(DataObject dobj, String tableName, Criteria criteria) throws Exception
    {
        return DBUtil.getDOSize(dobj, tableName, criteria);
    }

    /** The time as "yyyy-MM-dd HH:mm:ss"; null for no time. */
    public static String getDateFromTimestamp(Long time)
    {
        // A new SimpleDateFormat is made per call because the class is not thread-safe. The output
        // uses the JVM's default time zone.
        return time == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }
}
