/*
 * Runs as a scheduled task. A single query over pg_stat_activity pairs each waiting session with
 * every session blocking it, and the rows become a text report. The report is written and the
 * notification parameter set to true only when the query returns at least one row.
 * CleanDbLockFiles undoes both: it sets the parameter to false and deletes the files
 * getReportFiles lists, so the two classes share this directory and the dblock_ prefix.
 */
package com.me.devicemanagement.onpremise.webclient.dblock;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Looks for database sessions waiting on a lock another session holds; when there are, writes
 * a report (waiting and blocking statements) to logs/dblock and turns on the home page note
 * (SyM parameter DBLOCK_NOTIFICATION).
 */
public class DbLockDetectTask implements SchedulerExecutionInterface
{
    private static final Logger LOGGER = Logger.getLogger(DbLockDetectTask.class.getName());
    /**
     * Set to "true" here and back to "false" by CleanDbLockFiles.
     */
    public static final String NOTIFICATION_PARAM = "DBLOCK_NOTIFICATION";
    /**
     * The self-join uses pg_blocking_pids(w.pid), so a session blocked by two others gives two
     * rows. waiting_for is an interval the database computes from the waiting query's start time.
     */
    private static final String LOCK_QUERY = "select w.pid as waiting_pid, w.query as waiting_query, b.pid as blocking_pid, b.query as blocking_query, now() - w.query_start as waiting_for"
            + " from pg_stat_activity w join pg_stat_activity b on b.pid = any(pg_blocking_pids(w.pid))";

    public static File getReportDir()
    {
        return new File(SyMUtil.getInstallationDir(), "logs" + File.separator + "dblock");
    }

    public static File[] getReportFiles()
    {
        // Only names starting with dblock_ are listed, matching what executeTask writes. listFiles
        // gives null when the directory does not exist yet; that becomes an empty array so callers
        // can loop without a check.
        File[] files = getReportDir().listFiles((dir, name) -> name.startsWith("dblock_"));
        return files == null ? new File[0] : files;
    }

    @Override
    public void executeTask(java.util.Properties taskProps)
    {
        StringBuilder report = new StringBuilder();
        // The three resources close in reverse order when the block ends. Any failure, including
        // getting the connection, is logged and ends the run without writing a file or changing
        // the parameter.
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(LOCK_QUERY)) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    // Each column becomes one "label: value" line, e.g. "waiting_pid: 4711", and
                    // each row ends with a blank line.
                    report.append(meta.getColumnLabel(i)).append(": ").append(rs.getString(i)).append('\n');
                }
                report.append('\n');
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Database lock check failed", e);
            return;
        }
        // An empty report means no session waits on a lock, so nothing is written and the
        // parameter is left unchanged.
        if (report.length() == 0) {
            return;
        }
        try {
            getReportDir().mkdirs();
            // The name carries the current time in milliseconds, so each run that finds locks adds
            // a new file. The parameter is set only after the write succeeds.
            Files.write(new File(getReportDir(), "dblock_" + System.currentTimeMillis() + ".txt").toPath(), report.toString().getBytes(StandardCharsets.UTF_8));
            SyMUtil.updateSyMParameter(NOTIFICATION_PARAM, "true");
            LOGGER.log(Level.WARNING, "Database locks found:\n{0}", report);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot write the database lock report", e);
        }
    }
}
