/*
 * Registers a task and hands it to the scheduler to run asynchronously. executeNow reuses a given
 * taskId or creates a TaskDetails record to get one. It then links the task to customers, changes
 * operationType to an Integer, and schedules DCGeneralTaskExecutor with the same Properties
 * object. By then that object carries taskId, custIds and the converted operationType. The
 * returned id is -1 when no task record could be created.
 */
package com.adventnet.sym.server.taskengine;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCTaskExecutor {

    private Logger logger = Logger.getLogger(DCTaskExecutor.class.getName());

    public DCTaskExecutor() {
        logger.log(Level.INFO, "DCTaskExecutor constructor called");
    }

    public Long executeNow(Properties taskProp) throws Exception {
        logger.log(Level.INFO, "executeNow method called for DCTaskExecutor");
        long taskIDTemp = -1;
        // props is the caller's object, not a copy, so every put below also changes what is passed
        // to the scheduler.
        Properties props = taskProp;
        String userName = (String) taskProp.get("userName");
        if (props.get("taskId") != null) {
            taskIDTemp = ((Long) props.get("taskId"));
        } else {
            ArrayList patchesArrayFinal = (ArrayList) props.get("patches");
            if (patchesArrayFinal != null && patchesArrayFinal.size() > 0) {
                int counter = patchesArrayFinal.size();
                // For example, three patches give COUNTER 3. The key is not set when the list is
                // missing or empty.
                props.put("COUNTER", new Integer(counter));
            }
            DataObject taskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(props);
            if (!taskDetailsDO.isEmpty()) {
                taskIDTemp = (Long) taskDetailsDO.getFirstValue("TaskDetails", "TASK_ID");
            }
        }
        // -1 is stored when createTaskDetailsDO returns an empty DataObject.
        props.put("taskId", taskIDTemp);

        ArrayList custIds = new ArrayList();
        if (props.get("devices") != null) {
            ArrayList resIds = (ArrayList) props.get("devices");
            custIds = CustomerInfoUtil.getInstance().getCustIDsForResList(resIds);
        }
        // When no devices are given, or they map to no customers, the current customer is used if
        // there is one.
        if (custIds.isEmpty()) {
            Long custId = CustomerInfoUtil.getInstance().getCustomerId();
            if (custId != null) {
                custIds.add(custId);
            }
        }
        if (!custIds.isEmpty()) {
            props.put("custIds", custIds);
            TaskUtil.getInstance().createTaskToCustDO(props);
        }
        String tempString = "";
        Object opType = props.get("operationType");
        // "21" and 21 both become the int 21. Any other type, or a missing value, returns early
        // without scheduling, but the task record and customer links already exist.
        if (opType != null && opType instanceof String) {
            tempString = (String) props.get("operationType");
        } else if (opType != null && opType instanceof Integer) {
            tempString = (Integer) props.get("operationType") + "";
        } else {
            logger.log(Level.INFO, "Unable to execute the task. OperationType is null");
            return taskIDTemp;
        }
        // A non-numeric string throws NumberFormatException out of executeNow.
        int operationType = Integer.parseInt(tempString);
        props.put("operationType", operationType);

        Long taskId = (Long) props.get("taskId");
        TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);

        HashMap taskInfoMap = new HashMap();
        taskInfoMap.put("taskName", "TaskExecutor");
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
        // taskProp and props are the same object, so the scheduled task sees all the values added
        // above.
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.taskengine.DCGeneralTaskExecutor", taskInfoMap, taskProp);
        logger.log(Level.INFO, "executeNow task is finished for DCTaskExecutor");

        return taskIDTemp;

    }
}
