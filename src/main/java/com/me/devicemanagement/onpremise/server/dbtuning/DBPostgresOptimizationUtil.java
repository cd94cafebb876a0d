package com.me.devicemanagement.onpremise.server.dbtuning;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tuning of the PostgreSQL server for the memory it may use, and the space its tables and
 * indexes waste (bloat). The memory settings are derived from the memory given (shared_buffers a
 * quarter, effective_cache_size three quarters, maintenance_work_mem a sixteenth, capped at
 * 2 GB) and set with ALTER SYSTEM; they take effect when the database reloads or restarts.
 */
public class DBPostgresOptimizationUtil
{
    private static final Logger LOGGER = Logger.getLogger(DBPostgresOptimizationUtil.class.getName());
    private static final String[] SETTINGS = {"shared_buffers", "effective_cache_size", "maintenance_work_mem"};
    private static DBPostgresOptimizationUtil instance;

    public static synchronized DBPostgresOptimizationUtil getInstance()
    {
        if (instance == null) {
            instance = new DBPostgresOptimizationUtil();
        }
        return instance;
    }

    private static double queryNumber(String sql) throws Exception
    {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            // An empty result reads as 0.
            return rs.next() ? rs.getDouble(1) : 0d;
        }
    }

    /** MB the tables waste on dead rows (table size times its dead-row share). */
    public Float tableBloatCalculator()
    {
        try {
            // nullif turns tables with no counted rows into null, which sum skips; coalesce gives
            // 0 when nothing is left. Example: a 100 MB table with 25 dead rows out of 100 counts
            // as 25 MB.
            return (float) queryNumber("select coalesce(sum(pg_relation_size(relid) * n_dead_tup::float8 / nullif(n_live_tup + n_dead_tup, 0)), 0) / 1048576 from pg_stat_user_tables");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Table bloat not computed", e);
            return 0f;
        }
    }

    /** MB the indexes waste, estimated by their table's dead-row share. */
    public Float indexBloatCalculator()
    {
        try {
            // Each index is weighted by the dead-row share of its table.
            return (float) queryNumber("select coalesce(sum(pg_relation_size(i.indexrelid) * t.n_dead_tup::float8 / nullif(t.n_live_tup + t.n_dead_tup, 0)), 0) / 1048576"
                    + " from pg_stat_user_indexes i join pg_stat_user_tables t on t.relid = i.relid");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Index bloat not computed", e);
            return 0f;
        }
    }

    /**
     * currtMaxMemory (GB the settings are made for, from shared_buffers) and
     * currtMaxMemoryFile2DeciPt (the same with two decimals, as text).
     */
    public Map getComputedRAMDetails()
    {
        Map<String, Object> details = new HashMap<String, Object>();
        // On failure, 0 is reported.
        double gb = 0d;
        try {
            // shared_buffers is counted in blocks, so multiplying by block_size gives bytes, and
            // times 4 undoes the quarter set by updatedbPostgresServerProps. Example: 131072
            // blocks of 8192 bytes is 1 GB, so 4 GB is reported.
            gb = queryNumber("select setting::float8 * (select setting::float8 from pg_settings where name = 'block_size') * 4 / 1073741824 from pg_settings where name = 'shared_buffers'");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the database memory settings", e);
        }
        details.put("currtMaxMemory", gb);
        // Locale.ROOT keeps a dot as the decimal sign whatever the server's locale.
        details.put("currtMaxMemoryFile2DeciPt", String.format(Locale.ROOT, "%.2f", gb));
        return details;
    }

    /** Sets the memory settings for the database to use up to ramGB. */
    public void updatedbPostgresServerProps(float ramGB)
    {
        // Truncated to whole MB: 7.5 GB gives 7680.
        long mb = (long) (ramGB * 1024);
        // Same order as SETTINGS. For 7680 MB: 1920, 5760, 480. For 64 GB, a sixteenth would be
        // 4096, so the cap of 2048 applies.
        long[] values = {mb / 4, mb * 3 / 4, Math.min(mb / 16, 2048)};
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            for (int i = 0; i < SETTINGS.length; i++) {
                // Each value has a floor of 16 MB. An error part-way leaves the earlier settings
                // written and not reloaded.
                st.execute("ALTER SYSTEM SET " + SETTINGS[i] + " = '" + Math.max(values[i], 16) + "MB'");
            }
            // A reload applies only reloadable settings. shared_buffers still needs a restart.
            st.execute("SELECT pg_reload_conf()");
            LOGGER.log(Level.INFO, "Database memory settings made for {0} GB", ramGB);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot change the database memory settings", e);
        }
    }

    /** Takes the memory settings back to the database's own. */
    public void resetdbPostgresServerProps()
    {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            for (String setting : SETTINGS) {
                // RESET removes the ALTER SYSTEM entry, so postgresql.conf or the built-in default
                // applies again.
                st.execute("ALTER SYSTEM RESET " + setting);
            }
            st.execute("SELECT pg_reload_conf()");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot reset the database memory settings", e);
        }
    }
}
