/*
 * Keeps at most one repeating VACUUM ANALYZE job on a single daemon thread. Each call to
 * PostgresVacuumAnalyzeSetSchedule cancels the earlier job and stores the interval as a SyM
 * parameter. It then schedules a new job when the interval is positive. The first run comes one
 * full interval after scheduling, not at once.
 */
package com.me.devicemanagement.onpremise.server.dbtuning;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.sql.Connection;
import java.sql.Statement;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs VACUUM ANALYZE on the database every so many hours (SyM parameter
 * VACUUM_ANALYZE_FREQUENCY; 0 turns it off).
 */
public class PostgresVacuumAnalyzeSetScheduleUtil
{
    private static final Logger LOGGER = Logger.getLogger(PostgresVacuumAnalyzeSetScheduleUtil.class.getName());
    private static PostgresVacuumAnalyzeSetScheduleUtil instance;
    /**
     * A daemon thread does not keep the JVM alive. With one thread, two runs never overlap.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "VacuumAnalyze");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> schedule;

    public static synchronized PostgresVacuumAnalyzeSetScheduleUtil getInstance()
    {
        if (instance == null) {
            instance = new PostgresVacuumAnalyzeSetScheduleUtil();
        }
        return instance;
    }

    public synchronized void PostgresVacuumAnalyzeSetSchedule(int repeatHours)
    {
        if (schedule != null) {
            // cancel(false) lets a vacuum already running finish rather than interrupting it.
            schedule.cancel(false);
            schedule = null;
        }
        // Negative intervals are stored as 0, the same as off.
        SyMUtil.updateSyMParameter("VACUUM_ANALYZE_FREQUENCY", String.valueOf(Math.max(repeatHours, 0)));
        if (repeatHours > 0) {
            // A run longer than the period makes the next one start late, never alongside it.
            // vacuumAnalyze catches its own exceptions, so one failure does not stop the
            // fixed-rate schedule from running again.
            schedule = executor.scheduleAtFixedRate(PostgresVacuumAnalyzeSetScheduleUtil::vacuumAnalyze, repeatHours, repeatHours, TimeUnit.HOURS);
        }
        LOGGER.log(Level.INFO, "Vacuum analyze every {0} hours (0: off)", repeatHours);
    }

    private static void vacuumAnalyze()
    {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            // PostgreSQL refuses VACUUM inside a transaction block, so autocommit is forced on for
            // this connection.
            conn.setAutoCommit(true);
            st.execute("VACUUM ANALYZE");
            LOGGER.log(Level.INFO, "Vacuum analyze done");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Vacuum analyze failed", e);
        }
    }
}
