package com.me.devicemanagement.framework.webclient.schedulereport;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.utils.FrameworkConfigurations;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

/**
 * Scheduled report tasks: their task rows (TaskDetails, ScheduleRepTask), the reports they send
 * (ScheduleRepToReportRel), how personal data in them is redacted, the owner's login, and how
 * long their history is kept.
 */
public class ScheduleReportUtil {

    private static final Logger LOGGER = Logger.getLogger(ScheduleReportUtil.class.getName());
    /**
     * Created lazily under the synchronized getInstance; the public constructor still lets other
     * instances be made.
     */
    private static ScheduleReportUtil instance;

    public ScheduleReportUtil() {
    }

    public static synchronized ScheduleReportUtil getInstance() {
        if (instance == null) {
            instance = new ScheduleReportUtil();
        }
        return instance;
    }

    /** The login name and domain of the user, or null when the user has no login. */
    public String[] getLoginName(Long userID) {
        try {
            DataObject dobj = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userID, QueryConstants.EQUAL));
            if (dobj.isEmpty()) {
                return null;
            }
            Row row = dobj.getFirstRow("AaaLogin");
            // Index 0 is the name, 1 the domain; only the first login row is used.
            return new String[]{(String) row.get("NAME"), (String) row.get("DOMAINNAME")};
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read login of user " + userID, e);
            return null;
        }
    }

    public Row getTaskDetailsProperties(Long taskID) {
        try {
            DataObject dobj = DataAccess.get("TaskDetails", new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL));
            // Null both when there is no task and when the read fails.
            return dobj.isEmpty() ? null : dobj.getFirstRow("TaskDetails");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read task " + taskID, e);
            return null;
        }
    }

    public DataObject getSchedulerReportTaskProperties(Long taskID) {
        try {
            return DataAccess.get("ScheduleRepTask", new Criteria(Column.getColumn("ScheduleRepTask", "TASK_ID"), taskID, QueryConstants.EQUAL));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read scheduled report task " + taskID, e);
            // Null on failure, but an empty object when the task has no row;
            // getRedactTypeFromTaskId tells them apart only by the catch below.
            return null;
        }
    }

    /** The task of the scheduled report entry (ScheduleRepToReportRel.SCHEDULE_REP_ID); null when none. */
    public static String getTaskIdFromScheduleId(String scheduleRepID) {
        try {
            DataObject dobj = DataAccess.get("ScheduleRepToReportRel",
                    new Criteria(Column.getColumn("ScheduleRepToReportRel", "SCHEDULE_REP_ID"), Long.valueOf(scheduleRepID), QueryConstants.EQUAL));
            // Only the first entry's task; String.valueOf turns an empty column into the text
            // "null".
            return dobj.isEmpty() ? null : String.valueOf(dobj.getFirstRow("ScheduleRepToReportRel").get("TASK_ID"));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read task of scheduled report " + scheduleRepID, e);
            return null;
        }
    }

    /** The redaction type the task's reports are exported with; null when the task is unknown. */
    public static String getRedactTypeFromTaskId(String taskID) {
        try {
            DataObject dobj = getInstance().getSchedulerReportTaskProperties(Long.valueOf(taskID));
            // A null from a failed read makes isEmpty throw, and the catch returns null; an empty
            // REDACT_TYPE becomes the text "null".
            return dobj.isEmpty() ? null : String.valueOf(dobj.getFirstRow("ScheduleRepTask").get("REDACT_TYPE"));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read redaction of task " + taskID, e);
            return null;
        }
    }

    public static boolean setRedactTypeForAllScheduleTasks(int redactType) {
        try {
            // No criteria, so every ScheduleRepTask row gets this redaction type.
            UpdateQuery update = new UpdateQueryImpl("ScheduleRepTask");
            update.setUpdateColumn("REDACT_TYPE", redactType);
            DataAccess.update(update);
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot set redaction of scheduled reports", e);
            return false;
        }
    }

    /** The task ids of a comma-separated list. */
    public List getList(String taskIDs) {
        List list = new ArrayList();
        // Blank entries are skipped: "1,,2, " gives [1, 2]. A non-number entry or a null list
        // throws.
        for (String id : taskIDs.split(",")) {
            if (!id.trim().isEmpty()) {
                list.add(Long.valueOf(id.trim()));
            }
        }
        return list;
    }

    /** Whether a scheduled report task that is still scheduled (not removed) already has the name. */
    public boolean isReportNameExist(String reportName) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ScheduleRepTask"));
            // Inner joins keep only tasks with a ScheduledTaskDetails row; a name used by any
            // other task does not count.
            query.addJoin(new Join("ScheduleRepTask", "TaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("TaskDetails", "ScheduledTaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("ScheduleRepTask", "*"));
            query.addSelectColumn(Column.getColumn("TaskDetails", "*"));
            query.setCriteria(new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), reportName, QueryConstants.EQUAL, false));
            return !DataAccess.get(query).isEmpty();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot check report name " + reportName, e);
            // False on failure too, so a name then reads as free.
            return false;
        }
    }

    /** The report category of a sub-category. */
    public Integer getScheduleReportId(String subCategoryID) {
        try {
            DataObject dobj = DataAccess.get("ReportSubCategory",
                    new Criteria(Column.getColumn("ReportSubCategory", "SUB_CATEGORY_ID"), Integer.valueOf(subCategoryID), QueryConstants.EQUAL));
            // Read as any Number, so an int or a long column both convert.
            return dobj.isEmpty() ? null : ((Number) dobj.getFirstRow("ReportSubCategory").get("CATEGORY_ID")).intValue();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read category of " + subCategoryID, e);
            return null;
        }
    }

    /** The report (view) ids that cannot be scheduled (configuration schedule_report.excluded_reports). */
    public ArrayList getReportList() {
        ArrayList list = new ArrayList();
        // Only a JSON array counts; anything else, or nothing, gives an empty list. optInt gives 0
        // for an entry that is not a number: [101, "x"] becomes [101, 0].
        Object excluded = FrameworkConfigurations.getSpecificPropertyIfExists("schedule_report", "excluded_reports", null);
        if (excluded instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) excluded).length(); i++) {
                list.add(((JSONArray) excluded).optInt(i));
            }
        }
        return list;
    }

    /**
     * Points scheduled reports of a re-created custom report from its old view id to the view now named
     * reportName; a new report (no old view id) has none.
     */
    public void replaceScheduleReportCustomReportViewID(String oldViewID, String reportName) {
        // Only a run of digits is an old view id; null, blank or other text means a new report and
        // nothing to repoint.
        if (oldViewID == null || !oldViewID.trim().matches("\\d+")) {
            return;
        }
        try {
            DataObject view = DataAccess.get("ViewConfiguration", new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), reportName, QueryConstants.EQUAL));
            // No view of that name: the entries keep their old id.
            if (view.isEmpty()) {
                return;
            }
            UpdateQuery update = new UpdateQueryImpl("ScheduleRepToReportRel");
            // Every entry with the old id is repointed, whatever its REPORT_TYPE.
            update.setUpdateColumn("REPORT_ID", view.getFirstRow("ViewConfiguration").get("VIEWNAME_NO"));
            update.setCriteria(new Criteria(Column.getColumn("ScheduleRepToReportRel", "REPORT_ID"), Long.valueOf(oldViewID), QueryConstants.EQUAL));
            DataAccess.update(update);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot repoint scheduled reports of " + reportName, e);
        }
    }

    /** Removes the given predefined reports from every scheduled report task. */
    public void deleteADAndUserLogonReportScheduledReports(Integer[] reportIDs) {
        try {
            // Widened to Long, the type the old id is compared with in
            // replaceScheduleReportCustomReportViewID; a null element throws into the catch.
            Long[] ids = new Long[reportIDs.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = reportIDs[i].longValue();
            }
            // Only entries with REPORT_TYPE 1 are deleted; the same ids with other types stay.
            DataAccess.delete(new Criteria(Column.getColumn("ScheduleRepToReportRel", "REPORT_ID"), ids, QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("ScheduleRepToReportRel", "REPORT_TYPE"), 1, QueryConstants.EQUAL)));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot remove scheduled reports", e);
        }
    }

    /** The kept-history settings: historyPeriod (days) and backupEnabled; empty when never set. */
    public static Properties getScheduleBackupDetails() {
        Properties props = new Properties();
        String days = SyMUtil.getSyMParameter("schedule_report_history_days");
        // The days decide whether anything is returned: a backup flag without days gives empty
        // properties.
        if (days != null) {
            props.setProperty("historyPeriod", days);
            String backup = SyMUtil.getSyMParameter("schedule_report_backup");
            props.setProperty("backupEnabled", backup == null ? "false" : backup);
        }
        return props;
    }

    public void saveScheduleHistory(String enableBackup, String historyDays) {
        try {
            // Two separate writes; when the second fails, the first stays stored.
            SyMUtil.updateSyMParameter("schedule_report_backup", enableBackup);
            SyMUtil.updateSyMParameter("schedule_report_history_days", historyDays);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot store the history settings", e);
        }
    }
}
