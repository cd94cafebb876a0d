/*
 * Stores named schedules across linked database tables and runs their task classes when due.
 * createScheduler writes the task, class, schedule, calendar and Task_Input rows, and
 * CalendarData.next turns the calendar row into the NEXT_EXEC_TIME that drives everything else.
 * start() plans first runs for enabled schedules that lack one, then polls runDueSchedules on a
 * daemon timer thread. Each poll advances a due schedule's next time before handing its class to a
 * named pool. Asynchronous runs share those pools, and delayed ones wait on the same timer. All
 * SQL goes through query, first, update and insert, each on its own connection.
 */
package com.me.devicemanagement.framework.server.scheduler;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

/**
 * The framework's scheduler. Schedules are kept in the tables Schedule, Calendar (when it repeats),
 * Task_Input (enabled state and next run), Scheduled_Task, SchedulerClasses (name and task class),
 * ScheduledTaskDetails, SchedulerInputs (schedule specific inputs) and TaskDetails. A scheduler
 * thread looks for due schedules every few seconds and runs each one's class by name in a pool of
 * threads, with the schedule's inputs as properties; asynchronous runs go to the same pools.
 * The program's start calls {@link #start()}; {@link #stop()} ends the threads.
 */
public class SchedulerImpl implements SchedulerAPI {

    private static final Logger LOGGER = Logger.getLogger(SchedulerImpl.class.getName());
    /**
     * Values of Task_Input.ADMIN_STATUS: every enable or disable write and every state check
     * compares against these two, and the poll query picks only rows holding ENABLED.
     */
    private static final int ENABLED = 3;
    private static final int DISABLED = 4;
    /**
     * Seconds between polls; it also sets how late a skip-missed run may be before runDueSchedules
     * drops it: 2 * 10 * 1000 = 20000 ms.
     */
    private static final long POLL_SECONDS = 10;
    private static SchedulerImpl instance;
    /**
     * Single daemon thread that runs the polls and the delayed asynchronous runs; it is null until
     * start() and null again after stop().
     */
    private static ScheduledExecutorService timer;
    /**
     * One executor per pool name, created on first use by pool(); stop() shuts them down and
     * empties the map, so later runs get new pools.
     */
    private static final Map<String, ThreadPoolExecutor> POOLS = new ConcurrentHashMap<>();

    /**
     * Created lazily under the class lock, so concurrent first callers share one instance.
     */
    public static synchronized SchedulerImpl getInstance() {
        if (instance == null) {
            instance = new SchedulerImpl();
        }
        return instance;
    }

    /** Starts the scheduler thread that runs the due schedules. */
    public static synchronized void start() {
        // A second start() returns here, so there is never more than one poll loop.
        if (timer != null) {
            return;
        }
        // A daemon thread, so the scheduler never keeps the JVM alive on its own.
        timer = Executors.newScheduledThreadPool(1, r -> {
            Thread t = new Thread(r, "Scheduler");
            t.setDaemon(true);
            return t;
        });
        // Runs on the caller's thread before polling starts, so schedules with no next time get
        // one before the first poll looks at them.
        getInstance().planNewSchedules();
        // The first poll comes after 5 s, then each poll comes 10 s after the previous one ends; a
        // fixed delay means a slow poll is never overlapped by the next.
        timer.scheduleWithFixedDelay(() -> getInstance().runDueSchedules(), 5, POLL_SECONDS, TimeUnit.SECONDS);
        LOGGER.log(Level.INFO, "Scheduler started");
    }

    /** Stops the scheduler thread and the task pools. */
    public static synchronized void stop() {
        if (timer != null) {
            // shutdownNow interrupts a running poll and drops delayed asynchronous runs still
            // waiting on the timer.
            timer.shutdownNow();
            timer = null;
        }
        for (ThreadPoolExecutor pool : POOLS.values()) {
            // Interrupts running tasks and discards queued ones.
            pool.shutdownNow();
        }
        POOLS.clear();
        LOGGER.log(Level.INFO, "Scheduler stopped");
    }

    // ---------------------------------------------------------------- creating and removing

    public Long createScheduler(HashMap p) {
        // Builds one schedule from the map: the name and settings become rows in the task, class,
        // schedule, calendar and link tables, and the task ID is returned. An existing schedule of
        // the same name is replaced, and any exception is logged and gives null.
        String name = str(p.get("schedulerName"));
        try {
            long now = System.currentTimeMillis();
            String schType = str(p.get("schType"));
            String tzId = str(p.get("timezone"));
            // An unknown zone ID gives GMT, as TimeZone.getTimeZone does; no ID gives the JVM
            // default zone.
            TimeZone tz = tzId == null ? TimeZone.getDefault() : TimeZone.getTimeZone(tzId);
            int timeOfDay = 0;
            String time = str(p.get("time"));
            if (time != null) {
                // Turns "H:mm[:ss]" into seconds after midnight: "14:30:00" gives 14*3600 + 30*60
                // + 0 = 52200.
                String[] hms = time.split(":");
                timeOfDay = Integer.parseInt(hms[0].trim()) * 3600 + Integer.parseInt(hms[1].trim()) * 60
                        + (hms.length > 2 ? Integer.parseInt(hms[2].trim()) : 0);
            }
            Long startTime = toLong(p.get("startDate"));
            String date = str(p.get("date"));
            if (date != null) {
                // The date is read as midnight in the schedule's own zone and the time of day is
                // added, so the start is that wall-clock moment in that zone; it overrides any
                // startDate.
                SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy");
                f.setTimeZone(tz);
                startTime = f.parse(date).getTime() + timeOfDay * 1000L;
            }
            Long period = toLong(p.get("timePeriod"));
            String unit = str(p.get("unitOfTime"));
            // An Hourly schedule with no start begins one period from now: timePeriod 2 with
            // unitOfTime "minutes" gives now + 2 * 60000 ms.
            if ("Hourly".equalsIgnoreCase(schType) && startTime == null && period != null) {
                startTime = now + period * unitMillis(unit);
            }
            // Checked before anything is deleted, so a past one-time request leaves an existing
            // schedule of the same name as it was.
            if ("Once".equalsIgnoreCase(schType) && startTime != null && startTime < now) {
                LOGGER.log(Level.WARNING, "The time of the one-time schedule {0} is already past: not created", name);
                return null;
            }
            Long taskId = toLong(p.get("existingTaskId"));
            // Replacing a schedule of the same name keeps its task row, unless existingTaskId
            // names another, and deletes only the schedule rows, so the task ID and its customer
            // and user links survive.
            Long oldClassId = getSchedulerClassID(name);
            if (oldClassId != null) {
                Long oldTask = getTaskIDForSchedule(oldClassId);
                taskId = taskId != null ? taskId : oldTask;
                deleteSchedule(oldClassId, false);
            }
            String opType = str(p.get("operationType"));
            // A non-numeric operationType throws NumberFormatException here, which the catch below
            // logs before returning null.
            Integer type = opType == null ? null : Integer.valueOf(opType);
            if (taskId == null) {
                // A new task gets its TaskDetails row first, because its generated TASK_ID keys
                // the customer and user links.
                taskId = insert("INSERT INTO \"TaskDetails\" (\"TASKNAME\", \"TYPE\", \"STATUS\", \"OWNER\", \"EMAIL\", \"DESCRIPTION\", \"CREATIONTIME\") VALUES (?,?,?,?,?,?,?)",
                        "TASK_ID", str(p.get("taskName")), type, "SCHEDULED", str(p.get("owner")), str(p.get("email")),
                        str(p.get("description")), now);
                Long customerId = toLong(p.get("customerID"));
                if (customerId != null) {
                    update("INSERT INTO \"TaskToCustomerRel\" (\"TASK_ID\", \"CUSTOMER_ID\") VALUES (?,?)", taskId, customerId);
                }
                Long userId = toLong(p.get("userID"));
                // Without a userID the user is looked up by the owner's login name; if nothing
                // matches, the task gets no user link.
                if (userId == null && p.get("owner") != null) {
                    userId = toLong(first("SELECT \"USER_ID\" FROM \"AaaLogin\" WHERE \"NAME\"=?", str(p.get("owner"))));
                }
                if (userId != null) {
                    update("INSERT INTO \"TaskToUserRel\" (\"TASK_ID\", \"USER_ID\") VALUES (?,?)", taskId, userId);
                }
            } else {
                // A reused task keeps its owner, description and links; only its name, type,
                // status and email are rewritten.
                update("UPDATE \"TaskDetails\" SET \"TASKNAME\"=?, \"TYPE\"=?, \"STATUS\"=?, \"EMAIL\"=? WHERE \"TASK_ID\"=?",
                        str(p.get("taskName")), type, "SCHEDULED", str(p.get("email")), taskId);
            }
            // The generated SCHEDULER_CLASS_ID is the key that ScheduledTaskDetails and
            // SchedulerInputs use.
            Long classId = insert("INSERT INTO \"SchedulerClasses\" (\"SCHEDULER_NAME\", \"CLASS_NAME\", \"WORKFLOW_NAME\", \"WORKENGINE_ID\", \"OPERATION_TYPE\") VALUES (?,?,?,?,?)",
                    "SCHEDULER_CLASS_ID", name, str(p.get("className")), str(p.get("workflowName")),
                    str(p.get("workEngineId")), opType);
            Long scheduleId = insert("INSERT INTO \"Schedule\" (\"SCHEDULE_NAME\") VALUES (?)", "SCHEDULE_ID", name);

            // START_TIME stays null for Weekly and Monthly schedules coming from
            // createScheduleFromJson; loadCalendar reads that back as 0, meaning no start.
            update("INSERT INTO \"Calendar\" (\"SCHEDULE_ID\", \"REPEAT_FREQUENCY\", \"TIME_OF_DAY\", \"START_TIME\", \"END_TIME\", \"DAILY_INTERVAL\", \"DAYS_OF_WEEK\", \"MONTHS\", \"MONTHLY_PERFORM\", \"DAY_OF_MONTH\", \"DAY_OF_WEEK\", \"WEEK_NUMS\", \"TIME_PERIOD\", \"UNIT_OF_TIME\", \"TIMEZONE\") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    scheduleId, schType, timeOfDay, startTime, toLong(p.get("endDate")), str(p.get("dailyIntervalType")),
                    str(p.get("daysOfWeek")), str(p.get("months")), str(p.get("monthlyPerform")),
                    toInt(p.get("dayOfMonth")), toInt(p.get("dayOfWeek")), str(p.get("numOfWeek")), period, unit, tz.getID());
            // Accepts a Boolean or its text; when the key is absent the value is false.
            Object skip = p.get("skip_missed_schedule");
            boolean skipMissed = skip != null && Boolean.parseBoolean(skip.toString());
            // String.valueOf(null) is "null", which parses as false, so an absent key means
            // enabled.
            boolean disabled = Boolean.parseBoolean(String.valueOf(p.get("schedulerDisabled")));
            // Read back from the row just written, so the first run is worked out from the same
            // values the poll will use.
            CalendarData cal = loadCalendar(scheduleId);
            // A one-time schedule runs at its start, which has already been checked not to be
            // past; every other type asks the calendar for its first run from now, which is -1
            // when there is none.
            long next = "Once".equalsIgnoreCase(schType) && startTime != null ? startTime : cal.next(now);
            // A disabled schedule still gets a next time here, but the poll query ignores it while
            // ADMIN_STATUS is DISABLED.
            update("INSERT INTO \"Task_Input\" (\"SCHEDULE_ID\", \"ADMIN_STATUS\", \"NEXT_EXEC_TIME\", \"SKIP_MISSED\") VALUES (?,?,?,?)",
                    scheduleId, disabled ? DISABLED : ENABLED, next, skipMissed);
            update("INSERT INTO \"Scheduled_Task\" (\"SCHEDULE_ID\", \"TASK_ID\") VALUES (?,?)", scheduleId, taskId);
            update("INSERT INTO \"ScheduledTaskDetails\" (\"TASK_ID\", \"SCHEDULER_CLASS_ID\", \"SCHEDULE_ID\", \"REPEAT_FREQUENCY\") VALUES (?,?,?,?)",
                    taskId, classId, scheduleId, schType);
            LOGGER.log(Level.INFO, "Schedule {0} created for task {1}, next run at {2}", new Object[]{name, taskId, next});
            return taskId;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot create the schedule " + name, ex);
            return null;
        }
    }

    /**
     * Same as the overload below, with skipMissedSchedule set to false.
     */
    public Long createScheduleFromJson(JSONObject schedJson, String operationType, String taskName, String scheduleName,
            String workEngineId, String workflowName, String className, String description, String email,
            String owner, Long customerId, Long taskId) {
        return createScheduleFromJson(schedJson, operationType, taskName, scheduleName, workEngineId, workflowName,
                className, description, email, owner, customerId, taskId, Boolean.FALSE);
    }

    /**
     * Turns the scheduler form's JSON into createScheduler's map and returns its result; a missing
     * required key throws JSONException, which is logged and gives null.
     */
    public Long createScheduleFromJson(JSONObject json, String operationType, String taskName, String scheduleName,
            String workEngineId, String workflowName, String className, String description, String email,
            String owner, Long customerId, Long taskId, Boolean skipMissedSchedule) {
        try {
            HashMap p = new HashMap();
            p.put("workEngineId", workEngineId);
            p.put("operationType", operationType);
            p.put("workflowName", workflowName);
            p.put("schedulerName", scheduleName);
            p.put("taskName", taskName);
            p.put("className", className);
            p.put("description", description);
            p.put("email", email);
            p.put("owner", owner);
            p.put("customerID", customerId);
            // The callers hand the task of an earlier save (null for a new one); the task's user is the
            // owner's, which createScheduler looks up.
            p.put("existingTaskId", taskId);
            p.put("skip_missed_schedule", skipMissedSchedule);
            p.put("schedulerDisabled", json.optBoolean("schedulerDisabled", false));
            String schType = json.getString("scheduleType");
            p.put("schType", schType);
            if (schType.equals("Once") || schType.equals("Daily")) {
                // onceTime and dailyTime read "MM/dd/yyyy, HH:mm": the text is split on ", " into
                // a date and a time, and the time gets seconds appended, so "14:30" becomes
                // "14:30:00".
                String[] dateTime = json.getString(schType.equals("Once") ? "onceTime" : "dailyTime").split(", ");
                p.put("date", dateTime[0]);
                p.put("time", dateTime[1] + ":00");
                p.put("dailyIntervalType", json.optString("dailyIntervalType", "everyDay"));
            } else if (schType.equals("Weekly")) {
                // Weekly and Monthly forms give only a time, so no start is stored and the
                // calendar scan begins at now.
                p.put("time", json.getString("weeklyTime") + ":00");
                p.put("daysOfWeek", json.getString("daysOfWeek"));
            } else if (schType.equals("Monthly")) {
                p.put("time", json.getString("monthlyTime") + ":00");
                p.put("months", json.getString("monthsList"));
                String perform = json.getString("monthlyPerform");
                p.put("monthlyPerform", perform);
                // WeekDay means an nth weekday of the month, taken from monthlyWeekDay and
                // monthlyWeekNum; any other value means a day of the month taken from monthlyDay.
                if (perform.equals("WeekDay")) {
                    p.put("dayOfWeek", json.getString("monthlyWeekDay"));
                    p.put("numOfWeek", json.getString("monthlyWeekNum"));
                } else {
                    p.put("dayOfMonth", json.getString("monthlyDay"));
                }
            }
            // Any other scheduleType, Hourly included, adds no type-specific keys, so no
            // timePeriod reaches createScheduler from here.
            return createScheduler(p);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot create the schedule " + scheduleName + " from " + json, ex);
            return null;
        }
    }

    /**
     * Changes the period, unit or start of an existing schedule, each only when its key
     * (TIME_PERIOD, UNIT_OF_TIME or START_DATE) is present, then rewrites the next run whatever
     * the schedule's state.
     */
    public void updatePeriodicSchedule(HashMap props) {
        String name = str(props.get("SCHEDULE_NAME"));
        try {
            Long scheduleId = scheduleId(name);
            if (scheduleId == null) {
                LOGGER.log(Level.WARNING, "No schedule {0} to update", name);
                return;
            }
            if (props.get("TIME_PERIOD") != null) {
                update("UPDATE \"Calendar\" SET \"TIME_PERIOD\"=? WHERE \"SCHEDULE_ID\"=?", toLong(props.get("TIME_PERIOD")), scheduleId);
            }
            if (props.get("UNIT_OF_TIME") != null) {
                update("UPDATE \"Calendar\" SET \"UNIT_OF_TIME\"=? WHERE \"SCHEDULE_ID\"=?", str(props.get("UNIT_OF_TIME")), scheduleId);
            }
            if (props.get("START_DATE") != null) {
                update("UPDATE \"Calendar\" SET \"START_TIME\"=? WHERE \"SCHEDULE_ID\"=?", toLong(props.get("START_DATE")), scheduleId);
            }
            CalendarData cal = loadCalendar(scheduleId);
            long now = System.currentTimeMillis();
            // With a new start, the run exactly at the start is passed over. Counting from start +
            // 1, the periodic step gives start + one period: a start S still ahead with a 1-hour
            // period gives S + 3600000. Without START_DATE, the next run is the first at or after
            // now.
            long next = cal.next(props.get("START_DATE") == null ? now : Math.max(now, cal.start + 1));
            update("UPDATE \"Task_Input\" SET \"NEXT_EXEC_TIME\"=? WHERE \"SCHEDULE_ID\"=?", next, scheduleId);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot update the periodic schedule " + name, ex);
        }
    }

    /**
     * An unknown or null name gives a null class ID, which the overload below ignores.
     */
    public void removeScheduler(String scheduleName) {
        removeScheduler(getSchedulerClassID(scheduleName));
    }

    /**
     * Deletes the schedule together with its task rows; failures are logged, not thrown.
     */
    public void removeScheduler(Long schedulerClassID) {
        if (schedulerClassID != null) {
            try {
                deleteSchedule(schedulerClassID, true);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Cannot remove the schedule " + schedulerClassID, ex);
            }
        }
    }

    /** Removes a task with its schedule. */
    void removeScheduleForTask(Long taskId) throws Exception {
        Long classId = getSchedulerClassIDForTask(taskId);
        if (classId != null) {
            deleteSchedule(classId, true);
        }
    }

    /**
     * Reads the task and schedule IDs before deleting the link rows, because those rows are the
     * only path from the class ID to them. createScheduler passes withTask false when it replaces
     * a schedule, which keeps the task for reuse.
     */
    private void deleteSchedule(Long classId, boolean withTask) throws Exception {
        List<Object[]> rows = query("SELECT \"TASK_ID\", \"SCHEDULE_ID\" FROM \"ScheduledTaskDetails\" WHERE \"SCHEDULER_CLASS_ID\"=?", classId);
        update("DELETE FROM \"ScheduledTaskDetails\" WHERE \"SCHEDULER_CLASS_ID\"=?", classId);
        for (Object[] r : rows) {
            Object scheduleId = r[1];
            // Each schedule's dependent rows are deleted before its Schedule row.
            update("DELETE FROM \"Scheduled_Task\" WHERE \"SCHEDULE_ID\"=?", scheduleId);
            update("DELETE FROM \"Task_Input\" WHERE \"SCHEDULE_ID\"=?", scheduleId);
            update("DELETE FROM \"Calendar\" WHERE \"SCHEDULE_ID\"=?", scheduleId);
            update("DELETE FROM \"Schedule\" WHERE \"SCHEDULE_ID\"=?", scheduleId);
            if (withTask && r[0] != null) {
                update("DELETE FROM \"TaskToCustomerRel\" WHERE \"TASK_ID\"=?", r[0]);
                update("DELETE FROM \"TaskToUserRel\" WHERE \"TASK_ID\"=?", r[0]);
                update("DELETE FROM \"TaskDetails\" WHERE \"TASK_ID\"=?", r[0]);
            }
        }
        // The schedule inputs and the class row are deleted last; this also runs when no link rows
        // were found.
        update("DELETE FROM \"SchedulerInputs\" WHERE \"SCHEDULER_CLASS_ID\"=?", classId);
        update("DELETE FROM \"SchedulerClasses\" WHERE \"SCHEDULER_CLASS_ID\"=?", classId);
    }

    // ---------------------------------------------------------------- state

    public void setSchedulerState(boolean enable, String scheduleName) {
        setSchedulerState(enable, getSchedulerClassID(scheduleName));
    }

    /**
     * Enabling works out a fresh next run from now: a one-time schedule gets its start back only
     * when it is not past, and -1 otherwise. Disabling always stores -1, which the poll query
     * (NEXT_EXEC_TIME >= 0) skips.
     */
    public void setSchedulerState(boolean enable, Long schedulerClassID) {
        try {
            // A null or unknown class ID finds no schedule, and the call does nothing.
            Long scheduleId = scheduleIdOfClass(schedulerClassID);
            if (scheduleId == null) {
                return;
            }
            long next = -1;
            if (enable) {
                CalendarData cal = loadCalendar(scheduleId);
                next = "Once".equalsIgnoreCase(cal.frequency) ? (cal.start >= System.currentTimeMillis() ? cal.start : -1)
                        : cal.next(System.currentTimeMillis());
            }
            update("UPDATE \"Task_Input\" SET \"ADMIN_STATUS\"=?, \"NEXT_EXEC_TIME\"=? WHERE \"SCHEDULE_ID\"=?",
                    enable ? ENABLED : DISABLED, next, scheduleId);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot change the state of schedule " + schedulerClassID, ex);
        }
    }

    public boolean getSchedulerState(Long schedulerClassID) {
        Object status = first("SELECT t.\"ADMIN_STATUS\" FROM \"Task_Input\" t JOIN \"ScheduledTaskDetails\" s ON s.\"SCHEDULE_ID\"=t.\"SCHEDULE_ID\" WHERE s.\"SCHEDULER_CLASS_ID\"=?", schedulerClassID);
        // True only for a row holding ENABLED; when there is no row the result is false.
        return status != null && toInt(status) == ENABLED;
    }

    public boolean isSchedulerDisabled(String scheduleName) {
        Long classId = getSchedulerClassID(scheduleName);
        // An unknown name counts as disabled.
        return classId == null || !getSchedulerState(classId);
    }

    public boolean isScheduleCreated(String scheduleName) {
        return getSchedulerClassID(scheduleName) != null;
    }

    // ---------------------------------------------------------------- look-ups

    public Long getSchedulerClassID(String scheduleName) {
        // Each look-up below returns the first row's value. It returns null when there is no row,
        // or when the argument is null, because first() then skips the query.
        return toLong(first("SELECT \"SCHEDULER_CLASS_ID\" FROM \"SchedulerClasses\" WHERE \"SCHEDULER_NAME\"=?", scheduleName));
    }

    public Long getSchedulerClassIDForTask(Long taskID) {
        return toLong(first("SELECT \"SCHEDULER_CLASS_ID\" FROM \"ScheduledTaskDetails\" WHERE \"TASK_ID\"=?", taskID));
    }

    public Long getSchedulerClassIDFromInput(String key, String value) {
        return toLong(first("SELECT \"SCHEDULER_CLASS_ID\" FROM \"SchedulerInputs\" WHERE \"KEY\"=? AND \"VALUE\"=?", key, value));
    }

    public Long getTaskIDForSchedule(String scheduleName) {
        return getTaskIDForSchedule(getSchedulerClassID(scheduleName));
    }

    public Long getTaskIDForSchedule(Long schedulerClassID) {
        return toLong(first("SELECT \"TASK_ID\" FROM \"ScheduledTaskDetails\" WHERE \"SCHEDULER_CLASS_ID\"=?", schedulerClassID));
    }

    public String getScheduleNameForTask(Long taskID) {
        return (String) first("SELECT c.\"SCHEDULER_NAME\" FROM \"SchedulerClasses\" c JOIN \"ScheduledTaskDetails\" s ON s.\"SCHEDULER_CLASS_ID\"=c.\"SCHEDULER_CLASS_ID\" WHERE s.\"TASK_ID\"=?", taskID);
    }

    public Long getNextExecutionTimeForSchedule(String scheduleName) {
        // -1 here means no further run: the schedule is disabled, its one-time run has happened,
        // or it is past its end.
        return toLong(first("SELECT t.\"NEXT_EXEC_TIME\" FROM \"Task_Input\" t JOIN \"Schedule\" s ON s.\"SCHEDULE_ID\"=t.\"SCHEDULE_ID\" WHERE s.\"SCHEDULE_NAME\"=?", scheduleName));
    }

    public Long getNextExecutionTimeForTask(Long taskID) {
        return toLong(first("SELECT t.\"NEXT_EXEC_TIME\" FROM \"Task_Input\" t JOIN \"ScheduledTaskDetails\" s ON s.\"SCHEDULE_ID\"=t.\"SCHEDULE_ID\" WHERE s.\"TASK_ID\"=?", taskID));
    }

    public Long getPeriodicTimePeriod(Long taskID) {
        return toLong(first("SELECT c.\"TIME_PERIOD\" FROM \"Calendar\" c JOIN \"ScheduledTaskDetails\" s ON s.\"SCHEDULE_ID\"=c.\"SCHEDULE_ID\" WHERE s.\"TASK_ID\"=?", taskID));
    }

    public Long getPeriodicEndTime(Long schedulerClassID) {
        return toLong(first("SELECT c.\"END_TIME\" FROM \"Calendar\" c JOIN \"ScheduledTaskDetails\" s ON s.\"SCHEDULE_ID\"=c.\"SCHEDULE_ID\" WHERE s.\"SCHEDULER_CLASS_ID\"=?", schedulerClassID));
    }

    public String getRepeatFrequency(String scheduleName) {
        return (String) first("SELECT c.\"REPEAT_FREQUENCY\" FROM \"Calendar\" c JOIN \"Schedule\" s ON s.\"SCHEDULE_ID\"=c.\"SCHEDULE_ID\" WHERE s.\"SCHEDULE_NAME\"=?", scheduleName);
    }

    public TimeZone getTimezone(String scheduleName) {
        String id = (String) first("SELECT c.\"TIMEZONE\" FROM \"Calendar\" c JOIN \"Schedule\" s ON s.\"SCHEDULE_ID\"=c.\"SCHEDULE_ID\" WHERE s.\"SCHEDULE_NAME\"=?", scheduleName);
        // No row, or no stored zone, gives the JVM default zone.
        return id == null ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
    }

    /**
     * Moves the schedule to another zone while keeping its wall-clock start: 09:00:00 in the old
     * zone becomes 09:00:00 in the new one, so the instant shifts by the difference between the
     * zones' offsets.
     */
    public void updateTimezone(String scheduleName, TimeZone timezone) {
        try {
            Long scheduleId = scheduleId(scheduleName);
            if (scheduleId == null) {
                return;
            }
            CalendarData cal = loadCalendar(scheduleId);
            // the wall-clock start date and time stay the same in the new zone
            Calendar old = Calendar.getInstance(cal.tz);
            old.setTimeInMillis(cal.start);
            Calendar moved = Calendar.getInstance(timezone);
            // clear() zeroes the milliseconds, which set() does not touch.
            moved.clear();
            moved.set(old.get(Calendar.YEAR), old.get(Calendar.MONTH), old.get(Calendar.DAY_OF_MONTH),
                    old.get(Calendar.HOUR_OF_DAY), old.get(Calendar.MINUTE), old.get(Calendar.SECOND));
            update("UPDATE \"Calendar\" SET \"TIMEZONE\"=?, \"START_TIME\"=? WHERE \"SCHEDULE_ID\"=?", timezone.getID(), moved.getTimeInMillis(), scheduleId);
            // Only an enabled schedule gets its next run recomputed; a disabled one keeps what it
            // had.
            if (getSchedulerState(getSchedulerClassID(scheduleName))) {
                update("UPDATE \"Task_Input\" SET \"NEXT_EXEC_TIME\"=? WHERE \"SCHEDULE_ID\"=?", loadCalendar(scheduleId).next(System.currentTimeMillis()), scheduleId);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot change the time zone of schedule " + scheduleName, ex);
        }
    }

    /**
     * Goes through the persistence layer's DataAccess rather than plain SQL, so that the Criteria
     * can be applied; an error is logged and the names collected so far are returned.
     */
    public List getSchedulesForCriteria(Criteria criteria) {
        List names = new ArrayList();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("SchedulerClasses"));
            query.addSelectColumn(Column.getColumn("SchedulerClasses", "*"));
            query.setCriteria(criteria);
            DataObject dobj = DataAccess.get(query);
            Iterator rows = dobj.getRows("SchedulerClasses");
            while (rows.hasNext()) {
                names.add(((Row) rows.next()).get("SCHEDULER_NAME"));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot read the schedules for " + criteria, ex);
        }
        return names;
    }

    public List getScheduleNamesForWorkflow(String workflowName) {
        List names = new ArrayList();
        // A failed query is logged inside query() and gives an empty list.
        for (Object[] r : query("SELECT \"SCHEDULER_NAME\" FROM \"SchedulerClasses\" WHERE \"WORKFLOW_NAME\"=?", workflowName)) {
            names.add(r[0]);
        }
        return names;
    }

    // ---------------------------------------------------------------- schedule inputs

    public void addOrUpdateScheduleSpecificInput(Long schedulerClassID, String key, String value) {
        // Updates first and inserts when no row changed; update() also returns 0 when it fails,
        // which likewise leads to the insert.
        if (update("UPDATE \"SchedulerInputs\" SET \"VALUE\"=? WHERE \"SCHEDULER_CLASS_ID\"=? AND \"KEY\"=?", value, schedulerClassID, key) == 0) {
            update("INSERT INTO \"SchedulerInputs\" (\"SCHEDULER_CLASS_ID\", \"KEY\", \"VALUE\") VALUES (?,?,?)", schedulerClassID, key, value);
        }
    }

    public String getScheduleSpecificInputValue(Long schedulerClassID, String key) {
        return (String) first("SELECT \"VALUE\" FROM \"SchedulerInputs\" WHERE \"SCHEDULER_CLASS_ID\"=? AND \"KEY\"=?", schedulerClassID, key);
    }

    public Properties getScheduleSpecificInputs(Long schedulerClassID) {
        Properties props = new Properties();
        for (Object[] r : query("SELECT \"KEY\", \"VALUE\" FROM \"SchedulerInputs\" WHERE \"SCHEDULER_CLASS_ID\"=?", schedulerClassID)) {
            // Properties cannot hold null values, so keys with a null VALUE are left out.
            if (r[1] != null) {
                props.put(r[0], r[1]);
            }
        }
        return props;
    }

    // ---------------------------------------------------------------- schedule values for the forms

    public HashMap getScheduledValues(String scheduleName) {
        // Unpacks the calendar row into the form's fields. An unknown name gives an empty map, and
        // a parse error stops the filling early, leaving the entries made so far.
        HashMap values = new HashMap();
        try {
            Long scheduleId = scheduleId(scheduleName);
            if (scheduleId == null) {
                return values;
            }
            CalendarData cal = loadCalendar(scheduleId);
            values.put("schedType", cal.frequency);
            // A timeOfDay of 52200 gives 14 hours, 30 minutes and 0 seconds.
            values.put("exeHours", cal.timeOfDay / 3600);
            values.put("exeMinutes", (cal.timeOfDay / 60) % 60);
            values.put("exeSeconds", cal.timeOfDay % 60);
            Calendar start = Calendar.getInstance(cal.tz);
            start.setTimeInMillis(cal.start);
            values.put("startDate", start.get(Calendar.DAY_OF_MONTH));
            // Calendar months count from 0; setScheduledValuesInJson adds 1 back.
            values.put("startMonth", start.get(Calendar.MONTH));
            values.put("startYear", start.get(Calendar.YEAR));
            values.put("dailyIntervalType", cal.dailyInterval);
            // Comma lists become int arrays; join() later turns them back into the same comma
            // text.
            values.put("daysOfWeek", ints(cal.daysOfWeek));
            values.put("months", ints(cal.months));
            values.put("monthlyPerform", cal.monthlyPerform);
            values.put("monthlyWeekDay", cal.dayOfWeek);
            values.put("monthlyWeekNum", ints(cal.weekNums));
            values.put("dates", cal.dayOfMonth);
            values.put("timePeriod", cal.period);
            values.put("unitOfTime", cal.unit);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot read the schedule " + scheduleName, ex);
        }
        return values;
    }

    public void setScheduledValuesInJson(String scheduleName, HttpServletRequest request, Boolean isOnceScheduleReq,
            Boolean removeScheduleReq, Boolean schedulerDisabled) {
        // Email is asked for by default.
        setScheduledValuesInJson(scheduleName, request, isOnceScheduleReq, removeScheduleReq, schedulerDisabled, Boolean.TRUE);
    }

    /** Puts the schedule, as the scheduler form reads it, in the request attribute "schedulerJson". */
    public void setScheduledValuesInJson(String scheduleName, HttpServletRequest request, Boolean isOnceScheduleReq,
            Boolean removeScheduleReq, Boolean schedulerDisabled, Boolean emailReqInSched) {
        try {
            JSONObject json = new JSONObject();
            json.put("isOnceScheduleReq", isOnceScheduleReq);
            json.put("removeScheduleReq", removeScheduleReq);
            json.put("schedulerDisabled", schedulerDisabled);
            json.put("emailReqInSched", emailReqInSched);
            // With no name, or with no calendar type, only the four flags are put.
            HashMap v = scheduleName == null ? new HashMap() : getScheduledValues(scheduleName);
            if (!v.isEmpty() && v.get("schedType") != null) {
                String type = (String) v.get("schedType");
                json.put("scheduleType", type);
                // Rebuilds the "MM/dd/yyyy, HH:mm" text that createScheduleFromJson splits: hours
                // 14 and minutes 30 give "14:30", and month index 2 gives "03" in the date;
                // seconds are not shown.
                String time = String.format("%02d:%02d", v.get("exeHours"), v.get("exeMinutes"));
                String date = String.format("%02d/%02d/%d", ((Integer) v.get("startMonth")) + 1, v.get("startDate"), v.get("startYear"));
                if (type.equals("Once")) {
                    json.put("onceTime", date + ", " + time);
                } else if (type.equals("Daily")) {
                    json.put("dailyTime", date + ", " + time);
                    json.put("dailyIntervalType", v.get("dailyIntervalType"));
                } else if (type.equals("Weekly")) {
                    json.put("weeklyTime", time);
                    json.put("daysOfWeek", join((int[]) v.get("daysOfWeek")));
                } else if (type.equals("Monthly")) {
                    json.put("monthlyTime", time);
                    json.put("monthsList", join((int[]) v.get("months")));
                    json.put("monthlyPerform", v.get("monthlyPerform"));
                    json.put("monthlyWeekDay", v.get("monthlyWeekDay"));
                    json.put("monthlyWeekNum", join((int[]) v.get("monthlyWeekNum")));
                    json.put("monthlyDay", v.get("dates"));
                }
                Long next = getNextExecutionTimeForSchedule(scheduleName);
                // Formatted in the JVM's default zone, not the schedule's; a missing or negative
                // next time shows "--".
                json.put("nextRunTime", next == null || next < 0 ? "--" : new SimpleDateFormat("MMM dd, yyyy hh:mm a").format(new Date(next)));
            }
            request.setAttribute("schedulerJson", json);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot read the schedule " + scheduleName + " for the form", ex);
        }
    }

    // ---------------------------------------------------------------- running

    public void executeAsynchronously(String className, HashMap taskInfoMap, Properties taskProps) {
        // Queues one run of the class. schedulerTime is an absolute due time in ms, and absent or
        // 0 means now; poolName picks the pool, defaultPool when absent; taskName appears only in
        // logs.
        if (className == null) {
            throw new IllegalArgumentException("No task class given");
        }
        Long due = toLong(taskInfoMap == null ? null : taskInfoMap.get("schedulerTime"));
        String pool = taskInfoMap == null ? null : str(taskInfoMap.get("poolName"));
        String taskName = taskInfoMap == null ? null : str(taskInfoMap.get("taskName"));
        // A null taskProps becomes an empty Properties, so the task always gets a non-null
        // argument.
        submit(new TaskInfo(className, taskName, pool == null ? "defaultPool" : pool,
                due == null ? 0 : due, taskProps == null ? new Properties() : taskProps));
    }

    public void executeAsynchronousWithDelay(String className, HashMap taskInfoMap, Properties taskProps) {
        // Behaves the same as executeAsynchronously; any delay comes from schedulerTime.
        executeAsynchronously(className, taskInfoMap, taskProps);
    }

    public boolean isSchedulesWaiting(String poolName) {
        ThreadPoolExecutor pool = POOLS.get(poolName);
        // defaultPool hands work straight to threads through a SynchronousQueue, whose isEmpty()
        // is always true, so for that pool this returns false every time; a pool name not yet used
        // also gives false.
        return pool != null && !pool.getQueue().isEmpty();
    }

    private void submit(TaskInfo info) {
        // A future due time waits on the timer, which only hands the run to its pool when the
        // delay ends; a past or zero due time goes to the pool at once.
        long delay = info.dueTime - System.currentTimeMillis();
        if (delay > 0) {
            // start() makes sure the timer exists, which also starts the poll loop if it was not
            // running.
            start();
            timer.schedule(() -> pool(info.poolName).execute(() -> run(info)), delay, TimeUnit.MILLISECONDS);
        } else {
            pool(info.poolName).execute(() -> run(info));
        }
    }

    /** The pool of the name: four threads; the pool of runs that name none grows, so a long wait in it holds up no other run. */
    private static ThreadPoolExecutor pool(String name) {
        boolean grows = "defaultPool".equals(name);
        return POOLS.computeIfAbsent(name, n -> new ThreadPoolExecutor(4, grows ? Integer.MAX_VALUE : 4, 60, TimeUnit.SECONDS,
                grows ? new SynchronousQueue<>() : new LinkedBlockingQueue<>(), r -> {
            Thread t = new Thread(r, n);
            t.setDaemon(true);
            return t;
        }));
    }

    /**
     * Creates the class through its no-argument constructor and calls executeTask with the run's
     * properties; a class that does not implement SchedulerExecutionInterface fails the cast.
     * Every Throwable is logged here, so no failure reaches or ends the pool thread.
     */
    private static void run(TaskInfo info) {
        try {
            LOGGER.log(Level.FINE, "Running {0} ({1})", new Object[]{info.className, info.taskName});
            Object task = Class.forName(info.className).getDeclaredConstructor().newInstance();
            ((SchedulerExecutionInterface) task).executeTask(info.props);
        } catch (Throwable ex) {
            LOGGER.log(Level.SEVERE, "Task " + info.className + " (" + info.taskName + ") failed", ex);
        }
    }

    /** Works out the first run of the enabled schedules that have none yet: those the install creates. */
    void planNewSchedules() {
        long now = System.currentTimeMillis();
        // Picks only rows whose NEXT_EXEC_TIME is NULL. A stored -1 is a planned "no run" and is
        // left alone, and a -1 written here keeps the row from being picked again.
        for (Object[] r : query("SELECT \"SCHEDULE_ID\" FROM \"Task_Input\" WHERE \"NEXT_EXEC_TIME\" IS NULL AND \"ADMIN_STATUS\"=?", ENABLED)) {
            Long scheduleId = toLong(r[0]);
            update("UPDATE \"Task_Input\" SET \"NEXT_EXEC_TIME\"=? WHERE \"SCHEDULE_ID\"=?", loadCalendar(scheduleId).next(now), scheduleId);
        }
    }

    /** Runs each enabled schedule whose next run is due, and works out its following run. */
    void runDueSchedules() {
        long now = System.currentTimeMillis();
        // Picks enabled schedules that are due by now; NEXT_EXEC_TIME >= 0 excludes the -1 of
        // disabled, finished or ended schedules. Columns by index: 0 schedule, 1 planned time, 2
        // skip flag, 3 task, 4 class, 5 name, 6 class name, 7 operation type, 8 workflow name.
        List<Object[]> due = query("SELECT t.\"SCHEDULE_ID\", t.\"NEXT_EXEC_TIME\", t.\"SKIP_MISSED\", d.\"TASK_ID\", d.\"SCHEDULER_CLASS_ID\", c.\"SCHEDULER_NAME\", c.\"CLASS_NAME\", c.\"OPERATION_TYPE\", c.\"WORKFLOW_NAME\""
                + " FROM \"Task_Input\" t JOIN \"ScheduledTaskDetails\" d ON d.\"SCHEDULE_ID\"=t.\"SCHEDULE_ID\" JOIN \"SchedulerClasses\" c ON c.\"SCHEDULER_CLASS_ID\"=d.\"SCHEDULER_CLASS_ID\""
                + " WHERE t.\"ADMIN_STATUS\"=? AND t.\"NEXT_EXEC_TIME\">=0 AND t.\"NEXT_EXEC_TIME\"<=?", ENABLED, now);
        for (Object[] r : due) {
            try {
                Long scheduleId = toLong(r[0]);
                long planned = toLong(r[1]);
                CalendarData cal = loadCalendar(scheduleId);
                // The next run is written before the task is queued, so a slow or failing task
                // never makes the next poll run the same slot again. Counting from now + 1000
                // keeps a slot that falls exactly on now from coming back: hourly from S, polled
                // at S + 3600000, gives S + 7200000. A one-time schedule gets -1 and runs once.
                long next = "Once".equalsIgnoreCase(cal.frequency) ? -1 : cal.next(now + 1000);
                update("UPDATE \"Task_Input\" SET \"NEXT_EXEC_TIME\"=? WHERE \"SCHEDULE_ID\"=?", next, scheduleId);
                // With SKIP_MISSED set, a run found more than 20000 ms late is dropped, and its
                // next run is already stored. Without the flag, a late schedule runs once, not
                // once per missed slot, because the next run is counted from now.
                if (r[2] != null && Boolean.parseBoolean(r[2].toString()) && now - planned > 2 * POLL_SECONDS * 1000) {
                    LOGGER.log(Level.INFO, "Missed run of schedule {0} skipped", r[5]);
                    continue;
                }
                Long taskId = toLong(r[3]);
                Long classId = toLong(r[4]);
                // The task sees the schedule's inputs plus these keys. taskId, operationType,
                // customerID and userID are put as Long or Integer, and Properties.getProperty
                // returns null for non-String values, so tasks must read them with get().
                Properties props = getScheduleSpecificInputs(classId);
                props.put("schedulerClassID", String.valueOf(classId));
                props.put("scheduleName", r[5]);
                props.put("taskId", taskId);
                // taskName is the workflow name when there is one, and the schedule name
                // otherwise.
                props.put("taskName", r[8] == null ? r[5] : r[8]);
                if (r[7] != null) {
                    props.put("operationType", toInt(r[7]));
                }
                Object customer = first("SELECT \"CUSTOMER_ID\" FROM \"TaskToCustomerRel\" WHERE \"TASK_ID\"=?", taskId);
                if (customer != null) {
                    props.put("customerID", toLong(customer));
                }
                Object user = first("SELECT \"USER_ID\" FROM \"TaskToUserRel\" WHERE \"TASK_ID\"=?", taskId);
                if (user != null) {
                    props.put("userID", toLong(user));
                }
                // STARTTIME records when the run was handed off, not when the task begins.
                update("UPDATE \"TaskDetails\" SET \"STARTTIME\"=? WHERE \"TASK_ID\"=?", now, taskId);
                // Copied into effectively final locals for the lambda below.
                String className = (String) r[6];
                String scheduleName = (String) r[5];
                pool("schedulerPool").execute(() -> run(new TaskInfo(className, scheduleName, "schedulerPool", planned, props)));
            } catch (Exception ex) {
                // A failure in one schedule is logged, and the loop goes on with the rest.
                LOGGER.log(Level.SEVERE, "Cannot run schedule " + r[5], ex);
            }
        }
    }

    // ---------------------------------------------------------------- calendar

    /** The repeat settings of one schedule and the calculation of its next run. */
    private static final class CalendarData {
        /**
         * Stored as Once, Hourly, Daily, Weekly or Monthly and compared ignoring case.
         */
        String frequency;
        /**
         * Seconds after midnight in tz.
         */
        int timeOfDay;
        /**
         * Start in ms: 0 when none is stored, -1 when the calendar row is missing.
         */
        long start;
        /**
         * Last allowed run in ms; 0 means no end.
         */
        long end;
        String dailyInterval;
        /**
         * daysOfWeek, months and weekNums are comma lists of Calendar numbers: Sunday 1 to
         * Saturday 7, January 0 to December 11, and weeks 1 to 5, where 5 means the last.
         */
        String daysOfWeek;
        String months;
        String monthlyPerform;
        Integer dayOfMonth;
        Integer dayOfWeek;
        String weekNums;
        /**
         * Counts units of unit, as unitMillis converts them.
         */
        Long period;
        String unit;
        TimeZone tz;

        /** The first run at or after the given time, or -1 when there is none. */
        long next(long from) {
            long t = -1;
            if ("Once".equalsIgnoreCase(frequency)) {
                t = start >= from ? start : -1;
            } else if ("Hourly".equalsIgnoreCase(frequency) || period != null && !isCalendarType()) {
                long step = period == null ? 0 : period * unitMillis(unit);
                if (step <= 0) {
                    return -1;
                }
                // Rounds up to the first step at or after from: start S, step 3600000 and from S +
                // 5400000 give S + 2 * 3600000 = S + 7200000.
                t = start >= from ? start : start + ((from - start + step - 1) / step) * step;
            } else {
                Calendar c = Calendar.getInstance(tz);
                // Scanning begins at from's day, or at the day before start when start lies
                // further ahead. This skips days long before the schedule while still testing the
                // start day itself; a start of 0 means scanning begins at from.
                c.setTimeInMillis(Math.max(from, start > 0 ? start - 86400000L : from));
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                // Each candidate is that day's midnight in tz plus timeOfDay.
                c.add(Calendar.SECOND, timeOfDay);
                // Walks day by day for at most 800 candidates, about 2.2 years; no match gives -1,
                // as with a Weekly schedule that has no days.
                for (int i = 0; i < 800; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
                    long ct = c.getTimeInMillis();
                    if (ct >= from && ct >= start && matches(c)) {
                        t = ct;
                        break;
                    }
                }
            }
            // A run past a set end becomes -1.
            return end > 0 && t > end ? -1 : t;
        }

        /**
         * These three use the day scan; any other frequency with a period steps instead.
         */
        private boolean isCalendarType() {
            return "Daily".equalsIgnoreCase(frequency) || "Weekly".equalsIgnoreCase(frequency) || "Monthly".equalsIgnoreCase(frequency);
        }

        /**
         * Daily checks the interval and Weekly checks the day list; every other frequency reaching
         * here is treated as Monthly.
         */
        private boolean matches(Calendar c) {
            int dow = c.get(Calendar.DAY_OF_WEEK);
            if ("Daily".equalsIgnoreCase(frequency)) {
                // weekDays means Monday to Friday.
                if ("weekDays".equals(dailyInterval)) {
                    return dow != Calendar.SATURDAY && dow != Calendar.SUNDAY;
                }
                if ("alternativeDays".equals(dailyInterval)) {
                    // alternativeDays fires on even day counts from start: a candidate 2 days
                    // after start gives 2 and matches, while 1 day after gives 1 and does not.
                    // floorMod keeps the parity right for counts below zero.
                    return Math.floorMod((c.getTimeInMillis() - start) / 86400000L, 2) == 0;
                }
                return true;
            }
            if ("Weekly".equalsIgnoreCase(frequency)) {
                return contains(daysOfWeek, dow);
            }
            // No month list means every month.
            if (months != null && !contains(months, c.get(Calendar.MONTH))) {
                return false;
            }
            if ("WeekDay".equals(monthlyPerform)) {
                if (dayOfWeek == null || dow != dayOfWeek) {
                    return false;
                }
                // Gives the nth occurrence of the weekday: day 15 gives 14 / 7 + 1 = 3. The last
                // occurrence is the one with fewer than 7 days left, so in a 31-day month day 25
                // counts as both the 4th and the last (week 5).
                int nth = (c.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1;
                boolean last = c.get(Calendar.DAY_OF_MONTH) + 7 > c.getActualMaximum(Calendar.DAY_OF_MONTH);
                return contains(weekNums, nth) || last && contains(weekNums, 5);
            }
            // The day is clamped to the month's length: dayOfMonth 31 fires on the 30th in a
            // 30-day month, and no value means the 1st.
            int day = dayOfMonth == null ? 1 : Math.min(dayOfMonth, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            return c.get(Calendar.DAY_OF_MONTH) == day;
        }
    }

    /**
     * A missing calendar row gives a Once with start -1, for which next() returns -1 for any from
     * of 0 or later, so such a schedule never runs.
     */
    private CalendarData loadCalendar(Long scheduleId) {
        List<Object[]> rows = query("SELECT \"REPEAT_FREQUENCY\", \"TIME_OF_DAY\", \"START_TIME\", \"END_TIME\", \"DAILY_INTERVAL\", \"DAYS_OF_WEEK\", \"MONTHS\", \"MONTHLY_PERFORM\", \"DAY_OF_MONTH\", \"DAY_OF_WEEK\", \"WEEK_NUMS\", \"TIME_PERIOD\", \"UNIT_OF_TIME\", \"TIMEZONE\" FROM \"Calendar\" WHERE \"SCHEDULE_ID\"=?", scheduleId);
        CalendarData c = new CalendarData();
        if (rows.isEmpty()) {
            c.frequency = "Once";
            c.start = -1;
            c.tz = TimeZone.getDefault();
            return c;
        }
        Object[] r = rows.get(0);
        c.frequency = (String) r[0];
        // Null numbers become 0, which next() reads as midnight, no start and no end.
        c.timeOfDay = r[1] == null ? 0 : toInt(r[1]);
        c.start = r[2] == null ? 0 : toLong(r[2]);
        c.end = r[3] == null ? 0 : toLong(r[3]);
        c.dailyInterval = (String) r[4];
        c.daysOfWeek = (String) r[5];
        c.months = (String) r[6];
        c.monthlyPerform = (String) r[7];
        c.dayOfMonth = toInt(r[8]);
        c.dayOfWeek = toInt(r[9]);
        c.weekNums = (String) r[10];
        c.period = toLong(r[11]);
        // unit is kept as text; unitMillis maps it to milliseconds.
        c.unit = r[12] == null ? null : r[12].toString();
        c.tz = r[13] == null ? TimeZone.getDefault() : TimeZone.getTimeZone((String) r[13]);
        return c;
    }

    /**
     * Matching ignores case: "seconds", "minutes" and "days" are recognised, while null and any
     * other text, "hours" included, mean one hour.
     */
    private static long unitMillis(String unit) {
        if (unit == null) {
            return 3600000L;
        }
        switch (unit.toLowerCase()) {
            case "seconds":
                return 1000L;
            case "minutes":
                return 60000L;
            case "days":
                return 86400000L;
            default:
                return 3600000L;
        }
    }

    /**
     * Blank entries are skipped, a non-numeric entry throws NumberFormatException, and a null list
     * contains nothing.
     */
    private static boolean contains(String list, int value) {
        if (list != null) {
            for (String s : list.split(",")) {
                if (!s.trim().isEmpty() && Integer.parseInt(s.trim()) == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null or blank text gives an empty array, but an empty entry between commas throws
     * NumberFormatException here.
     */
    private static int[] ints(String list) {
        if (list == null || list.trim().isEmpty()) {
            return new int[0];
        }
        String[] parts = list.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i].trim());
        }
        return values;
    }

    /**
     * [2, 4, 6] gives "2,4,6", and an empty array gives an empty string.
     */
    private static String join(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int v : values) {
            sb.append(sb.length() == 0 ? "" : ",").append(v);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- database

    private Long scheduleId(String scheduleName) {
        // Reads the schedule ID by name from the Schedule table, whereas getSchedulerClassID reads
        // SchedulerClasses.
        return toLong(first("SELECT \"SCHEDULE_ID\" FROM \"Schedule\" WHERE \"SCHEDULE_NAME\"=?", scheduleName));
    }

    private Long scheduleIdOfClass(Long schedulerClassID) {
        return toLong(first("SELECT \"SCHEDULE_ID\" FROM \"ScheduledTaskDetails\" WHERE \"SCHEDULER_CLASS_ID\"=?", schedulerClassID));
    }

    /**
     * Each call opens its own connection and closes it together with the statement and result set.
     * Any error is logged and the rows read so far are returned, so callers cannot tell a failed
     * query from an empty one.
     */
    private static List<Object[]> query(String sql, Object... args) {
        List<Object[]> rows = new ArrayList<>();
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = prepare(con, sql, null, args);
             ResultSet rs = ps.executeQuery()) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Scheduler query failed: " + sql, ex);
        }
        return rows;
    }

    private static Object first(String sql, Object... args) {
        // A null argument gives null without querying, since "= NULL" would never match in SQL
        // anyway.
        for (Object arg : args) {
            if (arg == null) {
                return null;
            }
        }
        List<Object[]> rows = query(sql, args);
        // Only the first column of the first row is returned.
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    /**
     * Returns the affected row count, or 0 after a logged failure.
     */
    private static int update(String sql, Object... args) {
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = prepare(con, sql, null, args)) {
            return ps.executeUpdate();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Scheduler update failed: " + sql, ex);
            return 0;
        }
    }

    /**
     * Unlike query and update it throws on failure; it returns the generated value of keyColumn.
     */
    private static Long insert(String sql, String keyColumn, Object... args) throws Exception {
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = prepare(con, sql, keyColumn, args)) {
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    private static PreparedStatement prepare(Connection con, String sql, String keyColumn, Object... args) throws Exception {
        // Naming keyColumn makes getGeneratedKeys return that column.
        PreparedStatement ps = keyColumn == null ? con.prepareStatement(sql) : con.prepareStatement(sql, new String[]{keyColumn});
        for (int i = 0; i < args.length; i++) {
            // Arguments bind by position starting at 1, and setObject picks the SQL type.
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }

    private static Integer toInt(Object o) {
        // Goes through toLong, so it accepts the same inputs; intValue keeps the low 32 bits, so
        // 4294967297 becomes 1.
        Long l = toLong(o);
        return l == null ? null : l.intValue();
    }

    private static Long toLong(Object o) {
        if (o == null) {
            return null;
        }
        // Accepts Numbers, Dates (as ms) and trimmed text: " 42 " gives 42, blank text gives null,
        // and other text throws NumberFormatException.
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o instanceof Date) {
            return ((Date) o).getTime();
        }
        String s = o.toString().trim();
        return s.isEmpty() ? null : Long.valueOf(s);
    }
}
