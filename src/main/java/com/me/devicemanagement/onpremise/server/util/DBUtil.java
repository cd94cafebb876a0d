package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.PersistenceInitializer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On-premise additions to the framework's database helpers: the database server this
 * installation runs on, and whether it answers.
 */
public class DBUtil extends com.me.devicemanagement.framework.server.util.DBUtil
{
    private static final Logger LOGGER = Logger.getLogger(DBUtil.class.getName());

    /**
     * db.name (the active database), db.url, db.user, db.product and db.version (from the
     * database itself); without the version when the database does not answer.
     */
    public static Map getDBServerProperties()
    {
        Map<String, String> props = new HashMap<String, String>();
        props.put("db.name", getActiveDBName());
        props.put("db.url", PersistenceInitializer.getConfigurationValue("db.url"));
        props.put("db.user", PersistenceInitializer.getConfigurationValue("db.user"));
        // The connection is closed on leaving the block. If it fails, db.product and db.version
        // stay out, but the three configured values are still returned.
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            DatabaseMetaData meta = conn.getMetaData();
            props.put("db.product", meta.getDatabaseProductName());
            props.put("db.version", meta.getDatabaseProductVersion());
        } catch (Exception e) {
            // Only logged, so callers still get the configured details when the database is down.
            LOGGER.log(Level.WARNING, "Cannot read the database details", e);
        }
        return props;
    }

    /** Whether the database answers a connection within five seconds. */
    public static boolean checkDBStatus()
    {
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            // The timeout is in seconds. A timeout of 0 would wait without limit, and a negative
            // one throws, which ends as false here.
            return conn.isValid(5);
        } catch (Exception e) {
            // Any failure to connect counts as not answering, so this never throws.
            LOGGER.log(Level.WARNING, "Database does not answer", e);
            return false;
        }
    }
}
