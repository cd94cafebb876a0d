/*
 * Declares the scheduler's operations: creating, replacing and removing named schedules, enabling
 * or disabling them, reading their IDs, task, next run and calendar settings, keeping per-schedule
 * key/value inputs, filling the scheduler form, and handing one-off runs of a task class to thread
 * pools. A schedule is addressed either by name or by scheduler class ID. In SchedulerImpl each
 * name overload resolves the name to the class ID and delegates, so an unknown name behaves like a
 * null ID.
 */
package com.me.devicemanagement.framework.server.scheduler;

import com.adventnet.ds.query.Criteria;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

/**
 * The scheduler as the framework hands it out (ApiFactoryProvider.getSchedulerAPI()): schedules kept
 * in the database by name, each running a task class with its inputs, and one-off asynchronous runs.
 */
public interface SchedulerAPI {

    /**
     * Settings arrive as map keys such as schedulerName, schType, time, date and timePeriod;
     * SchedulerImpl returns the task ID, not the class ID, or null when nothing was created.
     */
    Long createScheduler(HashMap schedulerProps);

    Long createScheduleFromJson(JSONObject schedJson, String operationType, String taskName, String scheduleName,
            String workEngineId, String workflowName, String className, String description, String email,
            String owner, Long customerId, Long taskId);

    /**
     * skipMissedSchedule drops a run that is found too late instead of running it; the overload
     * above passes false.
     */
    Long createScheduleFromJson(JSONObject schedJson, String operationType, String taskName, String scheduleName,
            String workEngineId, String workflowName, String className, String description, String email,
            String owner, Long customerId, Long taskId, Boolean skipMissedSchedule);

    void updatePeriodicSchedule(HashMap props);

    void removeScheduler(String scheduleName);

    void removeScheduler(Long schedulerClassID);

    void setSchedulerState(boolean enable, String scheduleName);

    void setSchedulerState(boolean enable, Long schedulerClassID);

    boolean getSchedulerState(Long schedulerClassID);

    boolean isSchedulerDisabled(String scheduleName);

    boolean isScheduleCreated(String scheduleName);

    Long getSchedulerClassID(String scheduleName);

    Long getSchedulerClassIDForTask(Long taskID);

    Long getSchedulerClassIDFromInput(String key, String value);

    Long getTaskIDForSchedule(String scheduleName);

    Long getTaskIDForSchedule(Long schedulerClassID);

    String getScheduleNameForTask(Long taskID);

    /**
     * In SchedulerImpl -1 means no further run, and null means no such schedule.
     */
    Long getNextExecutionTimeForSchedule(String scheduleName);

    Long getNextExecutionTimeForTask(Long taskID);

    Long getPeriodicTimePeriod(Long taskID);

    Long getPeriodicEndTime(Long schedulerClassID);

    String getRepeatFrequency(String scheduleName);

    HashMap getScheduledValues(String scheduleName);

    /**
     * Fills the request attribute schedulerJson that the form reads; the overload above sets
     * emailReqInSched to true.
     */
    void setScheduledValuesInJson(String scheduleName, HttpServletRequest request, Boolean isOnceScheduleReq,
            Boolean removeScheduleReq, Boolean schedulerDisabled);

    void setScheduledValuesInJson(String scheduleName, HttpServletRequest request, Boolean isOnceScheduleReq,
            Boolean removeScheduleReq, Boolean schedulerDisabled, Boolean emailReqInSched);

    void addOrUpdateScheduleSpecificInput(Long schedulerClassID, String key, String value);

    String getScheduleSpecificInputValue(Long schedulerClassID, String key);

    Properties getScheduleSpecificInputs(Long schedulerClassID);

    List getSchedulesForCriteria(Criteria criteria);

    List getScheduleNamesForWorkflow(String workflowName);

    TimeZone getTimezone(String scheduleName);

    void updateTimezone(String scheduleName, TimeZone timezone);

    /**
     * taskInfoMap may carry schedulerTime (an absolute due time in ms), poolName and taskName;
     * when they are missing the run starts now in defaultPool.
     */
    void executeAsynchronously(String className, HashMap taskInfoMap, Properties taskProps);

    void executeAsynchronousWithDelay(String className, HashMap taskInfoMap, Properties taskProps);

    boolean isSchedulesWaiting(String poolName);
}
