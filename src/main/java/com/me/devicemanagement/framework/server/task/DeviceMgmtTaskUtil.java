package com.me.devicemanagement.framework.server.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's tasks (TaskDetails) with their customer (TaskToCustomerRel), owner (TaskToUserRel),
 * and, for scheduled ones, their schedule (ScheduledTaskDetails, SchedulerClasses).
 */
public class DeviceMgmtTaskUtil {

    private static final Logger LOGGER = Logger.getLogger(DeviceMgmtTaskUtil.class.getName());
    /**
     * Lazily created under the synchronized getInstance, so one instance serves the process.
     */
    private static DeviceMgmtTaskUtil util;

    public static synchronized DeviceMgmtTaskUtil getInstance() {
        if (util == null) {
            util = new DeviceMgmtTaskUtil();
        }
        return util;
    }

    /** The task name of an operation type the framework knows; "--" for the others. */
    public String getTaskName(int operationType) {
        // No operation type is mapped here, so every type gets "--".
        return "--";
    }

    /**
     * Adds a task (TaskDetails: TASKNAME from the operation type, TYPE, OWNER from "userName",
     * STATUS, CREATIONTIME) and returns the data object holding its row with its new TASK_ID.
     */
    public DataObject createTaskDetailsDO(Properties props) {
        try {
            // A missing operationType becomes the text "null" and fails to parse; the catch then
            // returns null.
            int type = Integer.parseInt(String.valueOf(props.get("operationType")));
            Row row = new Row("TaskDetails");
            // A given taskName wins over the name from the operation type.
            row.set("TASKNAME", props.get("taskName") != null ? props.get("taskName") : getTaskName(type));
            row.set("TYPE", type);
            row.set("OWNER", props.get("userName"));
            // STATUS defaults to "SCHEDULED".
            row.set("STATUS", props.get("STATUS") != null ? props.get("STATUS") : "SCHEDULED");
            row.set("CREATIONTIME", System.currentTimeMillis());
            DataObject dobj = DataAccess.constructDataObject();
            dobj.addRow(row);
            // Callers read the new TASK_ID from the returned data object after this add.
            DataAccess.add(dobj);
            return dobj;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("DeviceMgmtTaskUtil").log(java.util.logging.Level.SEVERE, "createTaskDetailsDO failed", ex);
            return null;
        }
    }

    /** Links the task ("taskId") to each customer of "custIds" that it is not linked to yet. */
    public void createTaskToCustDO(Properties props) {
        try {
            Object taskId = props.get("taskId");
            DataObject dobj = DataAccess.constructDataObject();
            // taskId must be a Long. Customers already linked are skipped, so calling again with
            // the same ids adds nothing.
            List linked = DBUtil.getDistinctLongColumnValue("TaskToCustomerRel", "CUSTOMER_ID", taskCriteria("TaskToCustomerRel", (Long) taskId));
            for (Object customerId : (Collection) props.get("custIds")) {
                if (linked.contains(customerId)) {
                    continue;
                }
                Row row = new Row("TaskToCustomerRel");
                row.set("TASK_ID", taskId);
                row.set("CUSTOMER_ID", customerId);
                dobj.addRow(row);
            }
            // One add for all new links; when every customer was already linked, the data object
            // is empty.
            DataAccess.add(dobj);
        } catch (Exception ex) {
            // Failures are only logged, so the caller cannot tell whether the links were made.
            java.util.logging.Logger.getLogger("DeviceMgmtTaskUtil").log(java.util.logging.Level.SEVERE, "createTaskToCustDO failed", ex);
                }
    }

    /**
     * Null on failure. With no such task, the data object holds no TaskDetails row.
     */
    public DataObject getTaskDetailsDO(Long taskID) {
        try {
            return DataAccess.get("TaskDetails", taskCriteria("TaskDetails", taskID));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("DeviceMgmtTaskUtil").log(java.util.logging.Level.SEVERE, "getTaskDetailsDO failed", ex);
            return null;
        }
    }

    /** The task with its customer and owner rows. */
    public DataObject getTaskDetailsRelDO(Long taskID) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("TaskDetails"));
            // Left joins keep a task that has no customer or owner row.
            query.addJoin(new Join("TaskDetails", "TaskToCustomerRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("TaskDetails", "TaskToUserRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN));
            // A null table with "*" selects the columns of every joined table.
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(taskCriteria("TaskDetails", taskID));
            return DataAccess.get(query);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("DeviceMgmtTaskUtil").log(java.util.logging.Level.SEVERE, "getTaskDetailsRelDO failed", ex);
            return null;
        }
    }

    /** The task and schedule rows of the schedule with this name. */
    public DataObject getSchTaskDetailsDO(String scheduleName) {
        try {
            return getSchTaskDetailsDO(new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), scheduleName, QueryConstants.EQUAL));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("DeviceMgmtTaskUtil").log(java.util.logging.Level.SEVERE, "getSchTaskDetailsDO failed", ex);
            return null;
        }
    }

    /** The task and schedule rows of the schedule with this scheduler class id. */
    public DataObject getSchTaskDetailsDO(Long schedulerClassID) {
        try {
            return getSchTaskDetailsDO(new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_CLASS_ID"), schedulerClassID, QueryConstants.EQUAL));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("DeviceMgmtTaskUtil").log(java.util.logging.Level.SEVERE, "getSchTaskDetailsDO failed", ex);
            return null;
        }
    }

    private DataObject getSchTaskDetailsDO(Criteria criteria) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("TaskDetails"));
        // Inner joins return only tasks that have a schedule and scheduler class. The customer
        // join stays left.
        query.addJoin(new Join("TaskDetails", "ScheduledTaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ScheduledTaskDetails", "SchedulerClasses", new String[]{"SCHEDULER_CLASS_ID"}, new String[]{"SCHEDULER_CLASS_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("TaskDetails", "TaskToCustomerRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(criteria);
        return DataAccess.get(query);
    }

    /** The columns of the task's TaskDetails row by name; empty when there is no such task. */
    public Properties getTaskProperties(Long taskID) {
        try {
            Properties props = new Properties();
            // A failed read returns null here, and the resulting exception is caught below, giving
            // empty properties.
            Row row = getTaskDetailsDO(taskID).getRow("TaskDetails");
            if (row != null) {
                for (Object col : row.getColumns()) {
                    Object value = row.get((String) col);
                    // Properties cannot hold null values, so null columns are left out.
                    if (value != null) {
                        props.put(col, value);
                    }
                }
            }
            return props;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("DeviceMgmtTaskUtil").log(java.util.logging.Level.SEVERE, "getTaskProperties failed", ex);
            return new Properties();
        }
    }

    /** Sets the given TaskDetails columns (e.g. STATUS, STARTTIME, COMPLETIONTIME, REMARKS) of the task. */
    public void updateTaskDetails(Long taskID, Properties props) {
        try {
            DataObject dobj = getTaskDetailsDO(taskID);
            Row row = dobj.getRow("TaskDetails");
            if (row == null) {
                LOGGER.log(Level.WARNING, "No task {0} to update", taskID);
                return;
            }
            // Only TaskDetails columns are taken from props; other keys are ignored. A column
            // cannot be set to null this way.
            for (Object col : row.getColumns()) {
                if (props.containsKey(col)) {
                    row.set((String) col, props.get(col));
                }
            }
            dobj.updateRow(row);
            DataAccess.update(dobj);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("DeviceMgmtTaskUtil").log(java.util.logging.Level.SEVERE, "updateTaskDetails failed", ex);
                }
    }

    public String getTaskNamefromTaskID(Long taskID) {
        try {
            return (String) taskValue("TaskDetails", "TASKNAME", taskID);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("DeviceMgmtTaskUtil").log(java.util.logging.Level.SEVERE, "getTaskNamefromTaskID failed", ex);
            return null;
        }
    }

    public String getEmailId(Long taskID) {
        try {
            return (String) taskValue("TaskDetails", "EMAIL", taskID);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("DeviceMgmtTaskUtil").log(java.util.logging.Level.SEVERE, "getEmailId failed", ex);
            return null;
        }
    }

    public void addOrUpdateTaskEmailAddr(Long taskID, String email) {
        try {
            Properties props = new Properties();
            // Null is stored as "" because Properties rejects null values.
            props.put("EMAIL", email == null ? "" : email);
            updateTaskDetails(taskID, props);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("DeviceMgmtTaskUtil").log(java.util.logging.Level.SEVERE, "addOrUpdateTaskEmailAddr failed", ex);
                }
    }

    public Long getCustomerIDFromTaskID(Long taskID) {
        try {
            // With several customers linked, only the first row's CUSTOMER_ID is returned.
            return (Long) taskValue("TaskToCustomerRel", "CUSTOMER_ID", taskID);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("DeviceMgmtTaskUtil").log(java.util.logging.Level.SEVERE, "getCustomerIDFromTaskID failed", ex);
            return null;
        }
    }

    public Long getUserIDFromTaskID(Long taskID) {
        try {
            return (Long) taskValue("TaskToUserRel", "USER_ID", taskID);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("DeviceMgmtTaskUtil").log(java.util.logging.Level.SEVERE, "getUserIDFromTaskID failed", ex);
            return null;
        }
    }

    /** The id of the task with this name, or null. */
    public Long gettaskID(String taskName) {
        try {
            // When several tasks share the name, the id of the first row found is returned.
            Row row = DataAccess.get("TaskDetails", new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), taskName, QueryConstants.EQUAL))
                    .getRow("TaskDetails");
            return row == null ? null : (Long) row.get("TASK_ID");
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("DeviceMgmtTaskUtil").log(java.util.logging.Level.SEVERE, "gettaskID failed", ex);
            return null;
        }
    }

    /** How many tasks of the operation type there are (of the owner, when given). */
    public Integer getTaskDetails(Integer operationType, String owner) {
        try {
            Criteria crit = new Criteria(Column.getColumn("TaskDetails", "TYPE"), operationType, QueryConstants.EQUAL);
            if (owner != null) {
                crit = crit.and(new Criteria(Column.getColumn("TaskDetails", "OWNER"), owner, QueryConstants.EQUAL));
            }
            int count = 0;
            // Counts by fetching every matching row. Gives 0 when none match and null on failure.
            for (Iterator it = DataAccess.get("TaskDetails", crit).getRows("TaskDetails"); it.hasNext(); it.next()) {
                count++;
            }
            return count;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("DeviceMgmtTaskUtil").log(java.util.logging.Level.SEVERE, "getTaskDetails failed", ex);
            return null;
        }
    }

    /** The query of the task audit report: tasks, newest first, of the type the report asks for ("taskType"). */
    public SelectQuery getTaskReportSelectQuery(HashMap map) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("TaskDetails"));
        // The left join yields a row per customer link, and one for a task without any.
        query.addJoin(new Join("TaskDetails", "TaskToCustomerRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("TaskDetails", "*"));
        Object type = map == null ? null : map.get("taskType");
        // An absent or empty type, or "all" in any case, means no filter. Other values must be
        // integer text, or NumberFormatException reaches the caller.
        if (type != null && !type.toString().isEmpty() && !"all".equalsIgnoreCase(type.toString())) {
            query.setCriteria(new Criteria(Column.getColumn("TaskDetails", "TYPE"), Integer.valueOf(type.toString()), QueryConstants.EQUAL));
        }
        // false sorts descending, so the newest CREATIONTIME comes first.
        query.addSortColumn(new SortColumn(Column.getColumn("TaskDetails", "CREATIONTIME"), false));
        return query;
    }

    private static Criteria taskCriteria(String table, Long taskID) {
        return new Criteria(Column.getColumn(table, "TASK_ID"), taskID, QueryConstants.EQUAL);
    }

    private static Object taskValue(String table, String column, Long taskID) throws Exception {
        Row row = DataAccess.get(table, taskCriteria(table, taskID)).getRow(table);
        // Null when the table has no row for the task.
        return row == null ? null : row.get(column);
    }
}
