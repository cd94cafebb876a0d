package com.me.devicemanagement.onpremise.server.task;

import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.util.NginxServerUtils;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

/**
 * Daily analysis of the Nginx access log (logs/access_logs): the day's log is set aside as
 * access_log_&lt;dd&gt;.log (and the error log as nginx_error_&lt;dd&gt;.log), its requests are counted
 * by address and by status into the server parameter ACCESS_LOG_SUMMARY, a CSV report is made
 * of it (logs/access_logs/reports), and old logs and reports are removed.
 */
public class AccessLogAnalysisUtil
{
    private static final Logger LOGGER = Logger.getLogger(AccessLogAnalysisUtil.class.getName());
    private static final Pattern LINE = Pattern.compile("^\\S+ \\S+ \\S+ \\[[^\\]]+\\] \"\\S+ (\\S+)[^\"]*\" (\\d{3}) .*");
    private static AccessLogAnalysisUtil instance;

    public static synchronized AccessLogAnalysisUtil getInstance()
    {
        if (instance == null) {
            instance = new AccessLogAnalysisUtil();
        }
        return instance;
    }

    private static File logDir()
    {
        return new File(SyMUtil.getInstallationDir(), "logs" + File.separator + "access_logs");
    }

    /** Sets the current logs aside under the day's names and has Nginx start new ones. */
    public void rotateNginxLog(String day) throws Exception
    {
        File dir = logDir();
        // The results of renameTo are not checked; a missing log is skipped quietly.
        new File(dir, "access.log").renameTo(new File(dir, "access_log_" + day + ".log"));
        new File(dir, "error.log").renameTo(new File(dir, "nginx_error_" + day + ".log"));
        // Reopen makes Nginx create fresh access.log and error.log files, so it must follow the
        // renames. Without it, a running Nginx keeps writing to the renamed files.
        if (NginxServerUtils.isNginxServerRunning()) {
            File home = new File(SyMUtil.getInstallationDir(), "nginx");
            WebServerUtil.executeCommand(new String[] {new File(home, "sbin" + File.separator + "nginx").getPath(), "-p", home.getPath(), "-s", "reopen"});
        }
    }

    /** Counts the log's requests by address (query left out) and by status. */
    public void populateDbWithData(String logFile) throws Exception
    {
        JSONObject byUri = new JSONObject();
        JSONObject byStatus = new JSONObject();
        try (BufferedReader reader = new BufferedReader(new FileReader(logFile))) {
            for (String line; (line = reader.readLine()) != null;) {
                Matcher m = LINE.matcher(line);
                if (m.matches()) {
                    // Drops the query so "/a?x=1" and "/a?x=2" both count as "/a".
                    String uri = m.group(1).replaceAll("\\?.*", "");
                    byUri.put(uri, byUri.optLong(uri, 0L) + 1);
                    byStatus.put(m.group(2), byStatus.optLong(m.group(2), 0L) + 1);
                }
            }
        }
        JSONObject summary = new JSONObject();
        summary.put("logFile", new File(logFile).getName());
        summary.put("time", System.currentTimeMillis());
        summary.put("byUri", byUri);
        summary.put("byStatus", byStatus);
        // Replaces the previous summary; generateReport reads only this latest one.
        SyMUtil.updateServerParameter("ACCESS_LOG_SUMMARY", summary.toString());
    }

    /** Writes the last summary as reports/access_report_&lt;time&gt;.csv (kind, key, count). */
    public void generateReport() throws Exception
    {
        String stored = SyMUtil.getServerParameter("ACCESS_LOG_SUMMARY");
        // Nothing is written until populateDbWithData has stored a summary.
        if (stored == null) {
            return;
        }
        JSONObject summary = new JSONObject(stored);
        StringBuilder csv = new StringBuilder("kind,key,count\n");
        for (String kind : new String[] {"byUri", "byStatus"}) {
            JSONObject counts = summary.getJSONObject(kind);
            for (String key : counts.keySet()) {
                // Keys are quoted with inner quotes doubled, e.g. a"b becomes "a""b".
                csv.append(kind).append(",\"").append(key.replace("\"", "\"\"")).append("\",").append(counts.getLong(key)).append('\n');
            }
        }
        File reports = new File(logDir(), "reports");
        reports.mkdirs();
        // The name comes from the summary's time, so reporting the same summary twice overwrites
        // one file.
        Files.write(new File(reports, "access_report_" + summary.getLong("time") + ".csv").toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps the newest reports only. */
    public void deleteOldReports(int keep)
    {
        // listFiles gives null when the reports folder is missing.
        File[] reports = new File(logDir(), "reports").listFiles((d, name) -> name.startsWith("access_report_"));
        if (reports == null || reports.length <= keep) {
            return;
        }
        // Newest by modification time first; everything from index keep onward is deleted, so keep
        // 0 removes all.
        Arrays.sort(reports, Comparator.comparingLong(File::lastModified).reversed());
        for (int i = keep; i < reports.length; i++) {
            reports[i].delete();
        }
    }

    /** Deletes the folder's files not named in keep (sub-folders stay). */
    public void cleanDirectory(String directory, List<String> keep)
    {
        // Only plain files are listed; a missing folder gives null and nothing is deleted.
        File[] files = new File(directory).listFiles(File::isFile);
        for (File file : files == null ? new File[0] : files) {
            // Names must match exactly, case included.
            if (!keep.contains(file.getName()) && !file.delete()) {
                LOGGER.log(Level.WARNING, "Cannot delete {0}", file);
            }
        }
    }
}
