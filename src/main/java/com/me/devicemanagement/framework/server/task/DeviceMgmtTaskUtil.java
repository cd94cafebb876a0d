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
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's tasks (TaskDetails) with their customer (TaskToCustomerRel), owner (TaskToUserRel),
 * and, for scheduled ones, their schedule (ScheduledTaskDetails, SchedulerClasses).
 */
public class DeviceMgmtTaskUtil {

    private static final Logger LOGGER = Logger.getLogger(DeviceMgmtTaskUtil.class.getName());
    private static DeviceMgmtTaskUtil util;

    public static synchronized DeviceMgmtTaskUtil getInstance() {
        if (util == null) {
            util = new DeviceMgmtTaskUtil();
        }
        return util;
    }

    /** The task name of an operation type the framework knows; "--" for the others. */
    public String getTaskName(int operationType) {
        return "--";
    }

    /**
     * Adds a task (TaskDetails: TASKNAME from the operation type, TYPE, OWNER from "userName",
     * STATUS, CREATIONTIME) and returns the data object holding its row with its new TASK_ID.
     */
    public DataObject createTaskDetailsDO(Properties props) throws Exception {
        int type = Integer.parseInt(String.valueOf(props.get("operationType")));
        Row row = new Row("TaskDetails");
        row.set("TASKNAME", props.get("taskName") != null ? props.get("taskName") : getTaskName(type));
        row.set("TYPE", type);
        row.set("OWNER", props.get("userName"));
        row.set("STATUS", props.get("STATUS") != null ? props.get("STATUS") : "SCHEDULED");
        row.set("CREATIONTIME", System.currentTimeMillis());
        DataObject dobj = DataAccess.constructDataObject();
        dobj.addRow(row);
        DataAccess.add(dobj);
        return dobj;
    }

    /** Links the task ("taskId") to each customer of "custIds". */
    public void createTaskToCustDO(Properties props) throws Exception {
        Object taskId = props.get("taskId");
        DataObject dobj = DataAccess.constructDataObject();
        for (Object customerId : (Collection) props.get("custIds")) {
            Row row = new Row("TaskToCustomerRel");
            row.set("TASK_ID", taskId);
            row.set("CUSTOMER_ID", customerId);
            dobj.addRow(row);
        }
        DataAccess.add(dobj);
    }

    public DataObject getTaskDetailsDO(Long taskID) throws Exception {
        return DataAccess.get("TaskDetails", taskCriteria("TaskDetails", taskID));
    }

    /** The task with its customer and owner rows. */
    public DataObject getTaskDetailsRelDO(Long taskID) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("TaskDetails"));
        query.addJoin(new Join("TaskDetails", "TaskToCustomerRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("TaskDetails", "TaskToUserRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(taskCriteria("TaskDetails", taskID));
        return DataAccess.get(query);
    }

    /** The task and schedule rows of the schedule with this name. */
    public DataObject getSchTaskDetailsDO(String scheduleName) throws Exception {
        return getSchTaskDetailsDO(new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_NAME"), scheduleName, QueryConstants.EQUAL));
    }

    /** The task and schedule rows of the schedule with this scheduler class id. */
    public DataObject getSchTaskDetailsDO(Long schedulerClassID) throws Exception {
        return getSchTaskDetailsDO(new Criteria(Column.getColumn("SchedulerClasses", "SCHEDULER_CLASS_ID"), schedulerClassID, QueryConstants.EQUAL));
    }

    private DataObject getSchTaskDetailsDO(Criteria criteria) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("TaskDetails"));
        query.addJoin(new Join("TaskDetails", "ScheduledTaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ScheduledTaskDetails", "SchedulerClasses", new String[]{"SCHEDULER_CLASS_ID"}, new String[]{"SCHEDULER_CLASS_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("TaskDetails", "TaskToCustomerRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(criteria);
        return DataAccess.get(query);
    }

    /** The columns of the task's TaskDetails row by name; empty when there is no such task. */
    public Properties getTaskProperties(Long taskID) throws Exception {
        Properties props = new Properties();
        Row row = getTaskDetailsDO(taskID).getRow("TaskDetails");
        if (row != null) {
            for (Object col : row.getColumns()) {
                Object value = row.get((String) col);
                if (value != null) {
                    props.put(col, value);
                }
            }
        }
        return props;
    }

    /** Sets the given TaskDetails columns (e.g. STATUS, STARTTIME, COMPLETIONTIME, REMARKS) of the task. */
    public void updateTaskDetails(Long taskID, Properties props) throws Exception {
        DataObject dobj = getTaskDetailsDO(taskID);
        Row row = dobj.getRow("TaskDetails");
        if (row == null) {
            LOGGER.log(Level.WARNING, "No task {0} to update", taskID);
            return;
        }
        for (Object col : row.getColumns()) {
            if (props.containsKey(col)) {
                row.set((String) col, props.get(col));
            }
        }
        dobj.updateRow(row);
        DataAccess.update(dobj);
    }

    public String getTaskNamefromTaskID(Long taskID) throws Exception {
        return (String) taskValue("TaskDetails", "TASKNAME", taskID);
    }

    public String getEmailId(Long taskID) throws Exception {
        return (String) taskValue("TaskDetails", "EMAIL", taskID);
    }

    public void addOrUpdateTaskEmailAddr(Long taskID, String email) throws Exception {
        Properties props = new Properties();
        props.put("EMAIL", email == null ? "" : email);
        updateTaskDetails(taskID, props);
    }

    public Long getCustomerIDFromTaskID(Long taskID) throws Exception {
        return (Long) taskValue("TaskToCustomerRel", "CUSTOMER_ID", taskID);
    }

    public Long getUserIDFromTaskID(Long taskID) throws Exception {
        return (Long) taskValue("TaskToUserRel", "USER_ID", taskID);
    }

    /** The id of the task with this name, or null. */
    public Long gettaskID(String taskName) throws Exception {
        Row row = DataAccess.get("TaskDetails", new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), taskName, QueryConstants.EQUAL))
                .getRow("TaskDetails");
        return row == null ? null : (Long) row.get("TASK_ID");
    }

    /** How many tasks of the operation type there are (of the owner, when given). */
    public Integer getTaskDetails(Integer operationType, String owner) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("TaskDetails", "TYPE"), operationType, QueryConstants.EQUAL);
        if (owner != null) {
            crit = crit.and(new Criteria(Column.getColumn("TaskDetails", "OWNER"), owner, QueryConstants.EQUAL));
        }
        int count = 0;
        for (Iterator it = DataAccess.get("TaskDetails", crit).getRows("TaskDetails"); it.hasNext(); it.next()) {
            count++;
        }
        return count;
    }

    /** The query of the task audit report: tasks, newest first, of the type the report asks for ("taskType"). */
    public SelectQuery getTaskReportSelectQuery(HashMap map) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("TaskDetails"));
        query.addJoin(new Join("TaskDetails", "TaskToCustomerRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("TaskDetails", "*"));
        Object type = map == null ? null : map.get("taskType");
        if (type != null && !type.toString().isEmpty() && !"all".equalsIgnoreCase(type.toString())) {
            query.setCriteria(new Criteria(Column.getColumn("TaskDetails", "TYPE"), Integer.valueOf(type.toString()), QueryConstants.EQUAL));
        }
        query.addSortColumn(new SortColumn(Column.getColumn("TaskDetails", "CREATIONTIME"), false));
        return query;
    }

    private static Criteria taskCriteria(String table, Long taskID) {
        return new Criteria(Column.getColumn(table, "TASK_ID"), taskID, QueryConstants.EQUAL);
    }

    private static Object taskValue(String table, String column, Long taskID) throws Exception {
        Row row = DataAccess.get(table, taskCriteria(table, taskID)).getRow(table);
        return row == null ? null : row.get(column);
    }
}
