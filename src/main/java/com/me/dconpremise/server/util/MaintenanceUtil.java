/*
 * Keeps the maintenance window's settings in several places. The schedule lives in the scheduler
 * API under SCHEDULE_NAME, with EMAIL_SCHEDULE_NAME for the reminder. The task list is read from a
 * properties file merged with DEFAULT_TASKS, and durations, tracking data and per-user values sit
 * in server and user parameters. At window time shutDownServerStartMaintenanceTask launches a
 * separate JVM and exits this one, and startServer brings the server back through its start
 * script. The conflict checks query the database for other schedules on the window's weekday and
 * weeks and test each against a WINDOW_MINUTES window with overlaps, which also handles intervals
 * that cross midnight.
 */
package com.me.dconpremise.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

/**
 * The server's maintenance window: a monthly schedule (MaintenanceWorkSchedule, on a weekday of
 * chosen weeks, three hours long) at which the server stops itself and a separate process runs
 * the active maintenance tasks, an optional reminder mail two hours before, the task list
 * (conf/maintenance-tasks.properties: task name to class, enabled flag and whether it runs in
 * parallel), the banner shown before a window, the check of other schedules that fall into the
 * window, and the tracking data of past windows.
 */
public class MaintenanceUtil {

    private static Logger logger = Logger.getLogger(MaintenanceUtil.class.getName());

    public static String promoMsg = "MaintenancePromotionMessage";

    public static final String SCHEDULE_NAME = "MaintenanceWorkSchedule";
    public static final String EMAIL_SCHEDULE_NAME = "MaintenanceEmailWorkSchedule";
    /**
     * Length of the window in minutes; overlaps adds it to the start time.
     */
    private static final int WINDOW_MINUTES = 180;
    /**
     * Class that every schedule built by scheduleProps runs, for the window and for the reminder
     * alike.
     */
    private static final String TASK_CLASS = "com.me.dconpremise.server.task.MaintenanceWindowTask";
    /**
     * Columns: task name, class, enabled flag, parallel flag. Values from the file take
     * precedence; these fill only the keys the file lacks.
     */
    private static final String[][] DEFAULT_TASKS = {
        {"DatabaseMaintenanceTask", "com.me.dconpremise.standalone.maintenance.DatabaseMaintenanceTask", "false", "false"},
        {"FileCleanupTask", "com.me.dconpremise.server.task.FileCleanupTask", "true", "true"}};

    // ------------------------------------------------------------ schedule state

    public static boolean isMaintenanceScheduled() {
        return ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(SCHEDULE_NAME);
    }

    /** True when the maintenance schedule is enabled. */
    public static boolean maintenanceScheduleState() {
        // A schedule that was never created counts as off, whatever its disabled flag would say.
        return isMaintenanceScheduled() && !ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(SCHEDULE_NAME);
    }

    public static String getMaintenanceEmailAddress() {
        return SyMUtil.getEMailAddress("MaintenanceWindow");
    }

    // ------------------------------------------------------------ task list

    private static File tasksFile() {
        return new File(System.getProperty("server.home", "."), "conf" + File.separator + "maintenance-tasks.properties");
    }

    /** name.class, name.enabled, name.parallel of each task; the default tasks when the file is missing. */
    private static synchronized Properties taskConf() {
        Properties conf = new Properties();
        File file = tasksFile();
        try {
            // A missing file is not an error: the defaults alone are returned, as they also are
            // when the file cannot be read.
            if (file.exists()) {
                conf.load(new java.io.StringReader(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read " + file, ex);
        }
        // putIfAbsent keeps any value loaded from the file, so a file entry
        // FileCleanupTask.enabled=false turns that default task off.
        for (String[] task : DEFAULT_TASKS) {
            conf.putIfAbsent(task[0] + ".class", task[1]);
            conf.putIfAbsent(task[0] + ".enabled", task[2]);
            conf.putIfAbsent(task[0] + ".parallel", task[3]);
        }
        return conf;
    }

    /**
     * Every key ending in .class names a task; the sort makes the order, and so the numbering in
     * activeMaintenanceTaskProperties, alphabetical and stable.
     */
    private static List<String> taskNames(Properties conf) {
        List<String> names = new ArrayList<String>();
        for (String key : conf.stringPropertyNames()) {
            if (key.endsWith(".class")) {
                names.add(key.substring(0, key.length() - ".class".length()));
            }
        }
        java.util.Collections.sort(names);
        return names;
    }

    /** Sets whether the named maintenance task runs in the window. */
    public static synchronized void setEnableFlagToXML(String taskName, String enabled) {
        Properties conf = taskConf();
        // Unknown names are refused, so no .enabled key is written without a matching .class key.
        if (conf.getProperty(taskName + ".class") == null) {
            logger.log(Level.WARNING, "No maintenance task {0}", taskName);
            return;
        }
        // Only "true" in any letter case becomes true; any other text, including null, is stored
        // as false.
        conf.setProperty(taskName + ".enabled", String.valueOf(Boolean.parseBoolean(enabled)));
        // The whole merged configuration is written back, so after the first change the default
        // tasks are spelled out in the file too.
        try (OutputStream out = new FileOutputStream(tasksFile())) {
            conf.store(out, "maintenance window tasks");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Cannot store " + tasksFile(), ex);
        }
    }

    public static ArrayList activeTasks() {
        Properties conf = taskConf();
        ArrayList names = new ArrayList();
        for (String name : taskNames(conf)) {
            // A task with no enabled key, or any value other than true, is inactive.
            if (Boolean.parseBoolean(conf.getProperty(name + ".enabled"))) {
                names.add(name);
            }
        }
        return names;
    }

    /** The active tasks numbered from 1: name, classPath and parallel of each. */
    public static HashMap<Integer, Properties> activeMaintenanceTaskProperties() {
        Properties conf = taskConf();
        HashMap<Integer, Properties> tasks = new HashMap<Integer, Properties>();
        for (Object o : activeTasks()) {
            String name = (String) o;
            Properties task = new Properties();
            task.setProperty("name", name);
            task.setProperty("classPath", conf.getProperty(name + ".class"));
            task.setProperty("parallel", conf.getProperty(name + ".parallel", "false"));
            // Keys run 1, 2, 3 in the alphabetical order of the active task names; a task without
            // a parallel key is marked false.
            tasks.put(tasks.size() + 1, task);
        }
        return tasks;
    }

    /** Whether an active task runs in parallel with the others; noted as server parameter MaintenanceMultiThreaded. */
    public static boolean isMultiThreadedTaskRequired() {
        boolean required = false;
        for (Properties task : activeMaintenanceTaskProperties().values()) {
            // Example with the default tasks and no file: only FileCleanupTask is active and its
            // parallel flag is true, so the result is true.
            required |= Boolean.parseBoolean(task.getProperty("parallel"));
        }
        // The parameter is rewritten on every call, also when the result is false.
        SyMUtil.updateServerParameter("MaintenanceMultiThreaded", String.valueOf(required));
        return required;
    }

    // ------------------------------------------------------------ schedules

    private static HashMap scheduleProps(String scheduleName, String taskName, Properties taskprops) {
        HashMap p = new HashMap();
        p.put("schedulerName", scheduleName);
        p.put("taskName", taskName);
        p.put("className", TASK_CLASS);
        p.put("workEngineId", "DesktopCentral");
        p.put("workflowName", taskName);
        p.put("schType", "Monthly");
        p.put("monthlyPerform", "WeekDay");
        // Month numbers 0 to 11 select every month.
        p.put("months", "0,1,2,3,4,5,6,7,8,9,10,11");
        // String.valueOf turns a missing time or day into the text "null" rather than throwing.
        p.put("time", String.valueOf(taskprops.get("time")));
        p.put("dayOfWeek", String.valueOf(taskprops.get("day")));
        // Strips brackets, quotes and whitespace, so a JSON array text ["1", "3"] or a list [1, 3]
        // becomes "1,3".
        p.put("numOfWeek", String.valueOf(taskprops.get("weeksOfMaintenance")).replaceAll("[\\[\\]\"\\s]", ""));
        p.put("skip_missed_schedule", true);
        return p;
    }

    /** Schedules the window from time (HH:mm:ss), day (day of the week, 1 Sunday) and weeksOfMaintenance ("1,3"). */
    public static void createMaintenanceTask(Properties taskprops) {
        ApiFactoryProvider.getSchedulerAPI().createScheduler(scheduleProps(SCHEDULE_NAME, "MaintenanceWorkTask", taskprops));
    }

    /** Schedules the reminder mail; the time given is already the reminder's. */
    public static void createMaintenanceEmailTask(Properties taskprops) {
        ApiFactoryProvider.getSchedulerAPI().createScheduler(scheduleProps(EMAIL_SCHEDULE_NAME, "MaintenanceEmailWorkTask", taskprops));
    }

    public static Date addOrSubDate(Date date, int minutes) {
        // A negative count moves the date back: addOrSubDate(d, -120) is two hours before d.
        return new Date(date.getTime() + TimeUnit.MINUTES.toMillis(minutes));
    }

    public static String intArrToString(int[] values) {
        StringBuilder sb = new StringBuilder();
        // A null array gives an empty string; {1, 3} gives "1,3".
        for (int i = 0; values != null && i < values.length; i++) {
            sb.append(i == 0 ? "" : ",").append(values[i]);
        }
        return sb.toString();
    }

    /** Name of a day of the week (1 Sunday to 7 Saturday). */
    public static String intToDate(int day) {
        // getWeekdays of the default locale leaves index 0 empty and numbers 1 Sunday to 7
        // Saturday as Calendar does, so numbers outside 1 to 7 come back as their digits.
        String[] names = new DateFormatSymbols().getWeekdays();
        return day >= 1 && day < names.length ? names[day] : String.valueOf(day);
    }

    /** "1,3" as "First, Third" (5 is the last week). */
    public static String weeksForUI(String weeks) {
        String[] ordinals = {"", "First", "Second", "Third", "Fourth", "Last"};
        StringBuilder sb = new StringBuilder();
        for (String w : weeks.split(",")) {
            // A part that is not a number throws NumberFormatException; numbers outside 1 to 5 are
            // shown as given, so "1,5,7" becomes "First, Last, 7".
            int n = Integer.parseInt(w.trim());
            sb.append(sb.length() == 0 ? "" : ", ").append(n >= 1 && n <= 5 ? ordinals[n] : w.trim());
        }
        return sb.toString();
    }

    /** Duration of the last window as HH:mm:ss; null when none ran. */
    public static String timeTakenForLastMaintenance() {
        String duration = SyMUtil.getServerParameter("LastMaintenanceDuration");
        if (duration == null || duration.isEmpty()) {
            return null;
        }
        // The parameter holds milliseconds. Example: 5025000 gives 01:23:45; hours are not
        // wrapped, so 26 hours shows as 26.
        long ms = Long.parseLong(duration.trim());
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(ms), TimeUnit.MILLISECONDS.toMinutes(ms) % 60, TimeUnit.MILLISECONDS.toSeconds(ms) % 60);
    }

    // ------------------------------------------------------------ users and tracking

    public static long getMaintenancePromotionParameter(Long userID, String key) {
        try {
            String value = SyMUtil.getUserParameter(userID, key);
            // A missing or empty value reads as 0, and so does any error, which is logged.
            return value == null || value.isEmpty() ? 0L : Long.parseLong(value.trim());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read " + key + " of user " + userID, ex);
            return 0L;
        }
    }

    public static void updateMaintenancePromotionMappingParameter(Long userID, long time, String key) {
        try {
            SyMUtil.updateUserParameter(userID, key, String.valueOf(time));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot store " + key + " of user " + userID, ex);
        }
    }

    /** Adds key=value to the maintenance tracking data (server parameter MaintenanceTrackingData), under subKey when given. */
    public static synchronized void addMeTrackingDataToJson(String key, String value, String subKey) {
        try {
            String stored = SyMUtil.getServerParameter("MaintenanceTrackingData");
            // Read, change and write back as one JSON text; synchronized keeps two callers in this
            // JVM from losing each other's key.
            org.json.JSONObject data = stored == null || stored.isEmpty() ? new org.json.JSONObject() : new org.json.JSONObject(stored);
            if (subKey == null) {
                data.put(key, value);
            } else {
                // With a subKey the pair goes into a nested object, created when absent, so the
                // keys already under that subKey are kept.
                org.json.JSONObject sub = data.optJSONObject(subKey);
                data.put(subKey, (sub == null ? new org.json.JSONObject() : sub).put(key, value));
            }
            SyMUtil.updateServerParameter("MaintenanceTrackingData", data.toString());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot store maintenance tracking data " + key, ex);
        }
    }

    // ------------------------------------------------------------ mail and banner

    /** Mails the reminder (the message of the i18n key, with the next window's start) to the maintenance address. */
    public static void sendMaintenanceEmail(String i18nKey) {
        String email = getMaintenanceEmailAddress();
        if (email == null || email.isEmpty()) {
            logger.info("No maintenance mail address; reminder not sent");
            return;
        }
        try {
            // The message names the next start of the window itself, not of the reminder schedule,
            // and "--" when the scheduler knows none.
            Long next = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(SCHEDULE_NAME);
            Properties mail = new Properties();
            mail.setProperty("EMAIL", email);
            mail.setProperty("SUBJECT", I18N.getMsg("desktopcentral.admin.mw.mail.subject", new Object[0]));
            mail.setProperty("Message", I18N.getMsg(i18nKey, new Object[]{next == null ? "--" : new Date(next).toString()}));
            SyMUtil.sendMail(mail);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Cannot send the maintenance reminder", ex);
        }
    }

    /**
     * The banner before a window: isAlertMsgRequired when an enabled window starts within a day,
     * removeCloseOption within the last two hours, with the message and start time.
     */
    public static JSONObject showWarningMessage(Long userID) {
        JSONObject op = new JSONObject();
        op.put("isAlertMsgRequired", false);
        op.put("removeCloseOption", false);
        if (!maintenanceScheduleState()) {
            return op;
        }
        Long next = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(SCHEDULE_NAME);
        // A missing next time becomes -1, which fails the test below and leaves both flags false.
        long left = next == null ? -1 : next - System.currentTimeMillis();
        // Example: 90 minutes before the start both flags are true; 5 hours before only
        // isAlertMsgRequired; a start more than a day away, or already past, shows nothing.
        if (left > 0 && left <= TimeUnit.DAYS.toMillis(1)) {
            op.put("isAlertMsgRequired", true);
            op.put("removeCloseOption", left <= TimeUnit.HOURS.toMillis(2));
            op.put("maintenanceStartTime", next);
            try {
                // If the text cannot be read the banner still goes out, without a message.
                op.put("message", I18N.getMsg("desktopcentral.admin.mw.banner.message", new Object[]{new Date(next).toString()}));
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Cannot read the banner text", ex);
            }
        }
        return op;
    }

    public static String generateOtherTaskErrMsg(int maintDay, String startTime, String weeks, String endTime, String taskName) {
        try {
            return I18N.getMsg("desktopcentral.admin.mw.conflictMessage", new Object[]{taskName, weeksForUI(weeks), intToDate(maintDay), startTime, endTime});
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the conflict text", ex);
            // Fallback text when the i18n message cannot be read, with the same values in plain
            // order.
            return taskName + " conflicts with the maintenance window (" + weeksForUI(weeks) + " " + intToDate(maintDay) + ", " + startTime + " - " + endTime + ")";
        }
    }

    // ------------------------------------------------------------ stop, run, start

    private static String javaCommand() {
        // Uses the running JVM's own java binary, so the maintenance process runs on the same
        // Java.
        return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    }

    /** Starts the maintenance window process, then stops this server so that it can work. */
    public static void shutDownServerStartMaintenanceTask() throws Exception {
        String home = System.getProperty("server.home", ".");
        // The child gets the same class path and server home as this server, with
        // MaintenanceWindow as its main class.
        ProcessBuilder pb = new ProcessBuilder(javaCommand(), "-Dserver.home=" + home, "-cp", System.getProperty("java.class.path"),
                "com.me.dconpremise.standalone.maintenance.MaintenanceWindow");
        File log = new File(home, "logs" + File.separator + "maintenance.log");
        log.getParentFile().mkdirs();
        // Output and errors of the child go to one log, appended to across windows.
        pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log));
        // The child is not waited for; it runs on after this JVM exits.
        pb.start();
        // The start time is stored before exiting, while the server's parameters can still be
        // written.
        addMeTrackingDataToJson("LastStartTime", String.valueOf(System.currentTimeMillis()), null);
        logger.info("Maintenance process started; the server stops now");
        // Exiting on a new thread lets this method return to its caller before System.exit runs
        // the shutdown hooks and stops the JVM.
        new Thread(() -> System.exit(0), "MaintenanceShutdown").start();
    }

    /**
     * Starts the server again after a window as bin/start.sh (beside the server home) does: the same
     * JVM flags, folder and server home.
     */
    public static void startServer() throws Exception {
        String home = System.getProperty("server.home", ".");
        // resolveSibling puts bin beside the server home: home /opt/app/server gives
        // /opt/app/bin/start.sh. Normalizing first removes a trailing "." so that the sibling is
        // taken from the real folder, as with the default home ".".
        Path start = new File(home).getAbsoluteFile().toPath().normalize().resolveSibling("bin").resolve("start.sh");
        ProcessBuilder pb = new ProcessBuilder("bash", start.toString());
        File log = new File(home, "logs" + File.separator + "server-restart.log");
        log.getParentFile().mkdirs();
        pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log));
        // The script is started and not waited for.
        pb.start();
    }

    // ------------------------------------------------------------ conflicts

    private static int minutes(String time) {
        // Reads "HH:mm" or "HH:mm:ss" as minutes after midnight and ignores the seconds:
        // "14:30:00" gives 870, and a bare hour "7" gives 420.
        String[] hm = time.trim().split(":");
        return Integer.parseInt(hm[0].trim()) * 60 + (hm.length > 1 ? Integer.parseInt(hm[1].trim()) : 0);
    }

    /** Whether [from, to) minutes of a day overlaps the window starting at startAtTime. */
    private static boolean overlaps(int from, int to, String startAtTime) {
        int start = minutes(startAtTime);
        int end = start + WINDOW_MINUTES;
        // An end before the start means the interval runs past midnight, so the end moves into the
        // next day; an equal end is treated as a one-minute interval.
        if (to <= from) {
            to = to < from ? to + 1440 : from + 1;
        }
        // The first test compares both intervals on the same day; the other two catch overlaps
        // across midnight. Example: a window at 23:00 gives start 1380 and end 1560; a task at
        // 00:30 (30 to 31) fails the first test, but 30 + 1440 = 1470 is below 1560, so it
        // overlaps.
        return from < end && to > start || from + 1440 < end || to - 1440 > start;
    }

    private static boolean listContains(String list, String value) {
        // Spaces are removed from the list and the value is trimmed, so "2, 4" contains "4";
        // either side null gives false.
        return list != null && value != null && Arrays.asList(list.replace(" ", "").split(",")).contains(value.trim());
    }

    private static List<Object[]> query(String sql, Object... params) throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        // The connection and statement are closed once the rows are copied, so callers get plain
        // arrays that outlive the result set.
        try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters count from 1.
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** Scheduled tasks of the given task table that run inside the window: task ID to task name. */
    private static Map<String, String> scheduledTasksInWindow(String taskTable, String startAtTime, String dayOfWeek, String weeks) {
        Map<String, String> found = new LinkedHashMap<String, String>();
        try {
            // Joins each task of the given table to its name and to the calendar of its schedule;
            // the positions r[0] to r[8] below follow this select list.
            String sql = "SELECT t.\"TASK_ID\", d.\"TASKNAME\", c.\"REPEAT_FREQUENCY\", c.\"TIME_OF_DAY\", c.\"DAYS_OF_WEEK\", c.\"MONTHLY_PERFORM\", c.\"DAY_OF_WEEK\", c.\"WEEK_NUMS\", c.\"DAILY_INTERVAL\""
                    + " FROM \"" + taskTable + "\" t JOIN \"TaskDetails\" d ON d.\"TASK_ID\" = t.\"TASK_ID\""
                    + " JOIN \"ScheduledTaskDetails\" s ON s.\"TASK_ID\" = t.\"TASK_ID\" JOIN \"Calendar\" c ON c.\"SCHEDULE_ID\" = s.\"SCHEDULE_ID\"";
            for (Object[] r : query(sql)) {
                String freq = String.valueOf(r[2]);
                // TIME_OF_DAY is read as seconds after midnight and divided down to minutes.
                int at = Integer.parseInt(String.valueOf(r[3]).trim()) / 60;
                boolean onDay;
                if ("Daily".equalsIgnoreCase(freq)) {
                    // A daily schedule runs on the window's day unless its interval is weekDays
                    // and the window falls on Sunday (1) or Saturday (7).
                    onDay = !"weekDays".equalsIgnoreCase(String.valueOf(r[8])) || !("1".equals(dayOfWeek) || "7".equals(dayOfWeek));
                } else if ("Weekly".equalsIgnoreCase(freq)) {
                    onDay = listContains((String) r[4], dayOfWeek);
                } else if ("Monthly".equalsIgnoreCase(freq) && "WeekDay".equals(r[5])) {
                    // A monthly weekday schedule must fall on the same weekday and share at least
                    // one week number with the window: weeks "1,3" and WEEK_NUMS "3" match.
                    onDay = dayOfWeek.equals(String.valueOf(r[6]).trim());
                    boolean sameWeek = false;
                    for (String w : String.valueOf(r[7]).split(",")) {
                        sameWeek |= listContains(weeks, w);
                    }
                    onDay &= sameWeek;
                } else {
                    // Any other frequency is never reported.
                    onDay = false;
                }
                // A scheduled task is a point in time, tested as a one-minute interval at its
                // start.
                if (onDay && overlaps(at, at + 1, startAtTime)) {
                    found.put(String.valueOf(r[0]), String.valueOf(r[1]));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot check the " + taskTable + " schedules against the window", ex);
        }
        return found;
    }

    /** Automatic patch deployment tasks whose deployment window falls into the maintenance window. */
    public static Map<String, String> getCurrentlyActiveAPDTasks(String startAtTime, String dayOfWeek, String weeks) {
        Map<String, String> found = new LinkedHashMap<String, String>();
        try {
            String sql = "SELECT a.\"TASK_ID\", d.\"TASKNAME\", w.\"WINDOW_START_TIME\", w.\"WINDOW_END_TIME\", w.\"WINDOW_DAY_OF_WEEK\", w.\"WINDOW_WEEK_OF_MONTH\""
                    + " FROM \"APDTasks\" a JOIN \"TaskDetails\" d ON d.\"TASK_ID\" = a.\"TASK_ID\" JOIN \"DepTemplateToExecWindow\" w ON w.\"TEMPLATE_ID\" = a.\"TEMPLATE_ID\"";
            for (Object[] r : query(sql)) {
                // A deployment window with no day list counts for every day, and one with no week
                // list for every week.
                boolean day = r[4] == null || listContains((String) r[4], dayOfWeek);
                boolean week = r[5] == null || String.valueOf(r[5]).trim().isEmpty();
                for (String w : String.valueOf(r[5]).split(",")) {
                    week |= listContains(weeks, w);
                }
                // Deployment windows that lack a start or an end time are skipped.
                if (day && week && r[2] != null && r[3] != null && overlaps(minutes((String) r[2]), minutes((String) r[3]), startAtTime)) {
                    found.put(String.valueOf(r[0]), String.valueOf(r[1]));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot check the deployment tasks against the window", ex);
        }
        return found;
    }

    /** Replication policies whose replication window falls into the maintenance window. */
    public static Map<String, String> getCurrentlyActiveReplicationTasks(String startAtTime, String dayOfWeek) {
        Map<String, String> found = new LinkedHashMap<String, String>();
        try {
            for (Object[] r : query("SELECT \"POLICY_ID\", \"POLICY_NAME\", \"REP_WINDOW_START_TIME\", \"REP_WINDOW_END_TIME\", \"REP_DAYS_OF_WEEK\" FROM \"ReplicationPolicyDetails\"")) {
                // Replication windows carry no week numbers, so only the day and the time range
                // are compared; a policy without a day list never matches.
                if (listContains((String) r[4], dayOfWeek) && r[2] != null && r[3] != null
                        && overlaps(minutes((String) r[2]), minutes((String) r[3]), startAtTime)) {
                    found.put(String.valueOf(r[0]), String.valueOf(r[1]));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot check the replication policies against the window", ex);
        }
        return found;
    }

    public static Map<String, String> getCurrentlyActiveScheduledReports(String startAtTime, String dayOfWeek, String weeks) {
        // This method and the next share the same calendar check and differ only in the task
        // table.
        return scheduledTasksInWindow("ScheduleRepTask", startAtTime, dayOfWeek, weeks);
    }

    public static Map<String, String> getCurrentlyActiveRemoteShutdownTasks(String startAtTime, String dayOfWeek, String weeks) {
        return scheduledTasksInWindow("RemoteShutdownTaskDetails", startAtTime, dayOfWeek, weeks);
    }
}
