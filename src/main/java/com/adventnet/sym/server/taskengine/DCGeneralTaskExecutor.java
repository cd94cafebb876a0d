/*
 * Runs a scheduled task by picking a handler from its operation type and then recording the
 * outcome in TaskDetails. Agent installation, distribution server installation and every other
 * type (patch tasks) go to separate executors, each built from the same task properties. On
 * success, any taskStatusProps found are written as the task's status. On failure, a FAILED status
 * with completion time and remarks is written and a mail is sent. Scan tasks instead have their
 * TaskDetails row deleted in both cases.
 */
package com.adventnet.sym.server.taskengine;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.agent.AgentDistributor;
import com.adventnet.sym.server.distributionserver.DSInstallManager;
import com.adventnet.sym.server.patch.task.PatchTaskExecutor;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCGeneralTaskExecutor implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger(DCGeneralTaskExecutor.class.getName());

    @Override
    public void executeTask(Properties taskProps) {
        // DCTaskExecutor.executeNow stores taskId as a Long and changes operationType to an
        // Integer before scheduling, which these casts rely on.
        Long taskId = (Long) taskProps.get("taskId");
        Integer operationType = (Integer) taskProps.get("operationType");
        String userName = (String) taskProps.get("userName");

        Properties taskStatusProps = null;
        TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);

        try {
            if (operationType == 11 || operationType == 12) { // AGENT INSTALLATION
                AgentDistributor agDist = new AgentDistributor(taskProps);
                agDist.distributeAgents();
            } else if (operationType == 21 || operationType == 22) { // DS installation
                DSInstallManager dsMgr = new DSInstallManager(taskProps);
                dsMgr.startDSInstallation();
            } else {
                // Any operation type other than 11, 12, 21 and 22 is treated as a patch task.
                PatchTaskExecutor pte = new PatchTaskExecutor(taskProps);
                pte.executeNow();
            }
            // This is read only after the handler returns, so a value placed in taskProps during
            // execution is seen. When it is absent, TaskDetails is left untouched.
            taskStatusProps = (Properties) taskProps.get("taskStatusProps");
            if (taskStatusProps != null) {
                if (PatchUtil.getInstance().isScanTask(taskId)) {
                    Criteria crit = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL);
                    DataAccess.delete("TaskDetails", crit);
                } else {
                    TaskUtil.getInstance().updateTaskDetails(taskId, taskStatusProps);
                }
            }
        } catch (Exception ex) {
            Properties taskFailed = new Properties();
            taskFailed.put("STATUS", "FAILED");
            taskFailed.put("COMPLETIONTIME", new Long(System.currentTimeMillis()));
            // Falls back to toString when the message is null, so REMARKS always has a value.
            taskFailed.put("REMARKS", ex.getMessage() != null ? ex.getMessage() : ex.toString());
            // The separate try keeps an error while recording the failure from hiding the original
            // error, which is logged afterwards.
            try {
                if (PatchUtil.getInstance().isScanTask(taskId)) {
                    Criteria crit = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL);
                    DataAccess.delete("TaskDetails", crit);
                } else {
                    TaskUtil.getInstance().updateTaskDetails(taskId, taskFailed);
                    SyMUtil.getInstance().sendMail(TaskUtil.getInstance().getTaskProperties(taskId));
                }
            } catch (Exception ex2) {
                logger.log(Level.INFO, "Caught exception while logging task error details ", ex2);
            }

            logger.log(Level.INFO, "Unable to execute the task ", ex);
        }
    }

}
