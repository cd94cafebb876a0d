/*
 * Retries distribution-server and agent installs for resources whose retry window has not expired.
 * executeTask builds one shared Properties object for the system user, operation 17, RUNNING
 * status and the task id, and records a retry event. It then calls installAgentOrDS first for type
 * 2 ids and then for type 1 ids. Because the same object is passed both times, keys written in the
 * first call, such as custIds, devices, is_source_retry, STATUS and COMPLETIONTIME, are still
 * present during the second. Each call resolves or creates the task id, links the task to
 * customers, and hands the devices to AgentDistributor or RetryDSInstallation. Its finally block
 * then marks completion, records an event and updates the task details.
 */
package com.adventnet.sym.server.agent.task;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.agent.AgentDistributor;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RetryAgentInstallTask extends AbstractSoMListenerImpl implements SchedulerExecutionInterface {

  private static Logger logger = Logger.getLogger("AgentInstallerLogger");
  private static TaskUtil taskUtil = TaskUtil.getInstance();
  private AgentUtil agentUtil = new AgentUtil();
  private Long taskIDTemp = new Long(-1);

  @Override
  public void executeTask(Properties taskProps) {
    logger.log(Level.INFO, "%%%%%%%%%%%%%%%%%Executing Retry Agent Install Task @" + SyMUtil.getDate(System.currentTimeMillis()) + "%%%%%%%%%%%%%%%%%");

    int operationType = 17;
    Properties props = new Properties();
    props.put("userName", "DC-SYSTEM-USER");
    props.put("operationType", operationType);
    try {
      // If the user id lookup fails, userID is simply absent from props and the retry still
      // proceeds.
      props.put("userID", DCCoreUserHandler.getUserID("DC-SYSTEM-USER"));
    } catch (SyMException ex) {
      logger.log(Level.SEVERE, "Exception in getting the dc system user id.", ex);
    }
    // This may be null when no task of this name exists; installAgentOrDS creates one in that
    // case.
    taskIDTemp = taskUtil.gettaskID((taskUtil.getTaskName(operationType)));
    props.put("STATUS", "RUNNING");
    props.put("taskId", taskIDTemp);
    // A RUNNING event is recorded before any resource ids are fetched.
    agentUtil.addRetryAgentEvent(props);

    ArrayList resIdsForAgent = new ArrayList();
    ArrayList resIdsForDis = new ArrayList();

    resIdsForDis.addAll(agentUtil.getAgentRetryNotExpiredResourceIDs(2));
    installAgentOrDS(resIdsForDis, props, 2 /* source */);

    resIdsForAgent.addAll(agentUtil.getAgentRetryNotExpiredResourceIDs(1));
    installAgentOrDS(resIdsForAgent, props, 1 /* agent */);

  }

  public void installAgentOrDS(ArrayList resIds, Properties props, int is_Agent) {
    try {

      // 1 selects AgentDistributor; any other value, including 2, selects RetryDSInstallation.
      Boolean is_Agent_Status = is_Agent == 1 ? true : false;
      int operationType = 17;

      // Looked up again on every call, so the first call's task id can differ from the one
      // executeTask stored.
      taskIDTemp = taskUtil.gettaskID((taskUtil.getTaskName(operationType)));
      if (taskIDTemp == null) {
        Properties properties = new Properties();
        properties.put("userName", "DC-SYSTEM-USER");
        properties.put("operationType", operationType);
        // When no task exists yet, a TaskDetails entry is created for the system user and
        // operation 17; if the returned object is empty, taskIDTemp stays null.
        DataObject taskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(properties);
        if (!taskDetailsDO.isEmpty()) {
          taskIDTemp = (Long) taskDetailsDO.getFirstValue("TaskDetails", "TASK_ID");
        }
        properties.put("taskId", taskIDTemp);
        agentUtil.addRetryAgentEvent(properties);
      }

      props.put("taskId", taskIDTemp);

      List custIds = new ArrayList();
      Long customerId = CustomerInfoUtil.getInstance().getCustomerId();

      logger.log(Level.INFO, "Agent Retry, Installation failed/yet to install machine Resource ID " + resIds);

      // Returning here still runs finally, so an empty batch is marked COMPLETED and its task
      // details are updated.
      if (resIds.isEmpty()) {
        logger.log(Level.INFO, "In RetryAgentInstall Task, No installation failed machines obtained for customer id" + customerId);
        return;
      }

      if ((resIds != null) && (!resIds.isEmpty())) {
        // Customers are derived from the resources; if none are found, the current customer id is
        // used as the only entry.
        custIds = CustomerInfoUtil.getInstance().getCustIDsForResList(resIds);
      }

      if ((custIds.isEmpty()) && (customerId != null)) {
        custIds.add(customerId);
      }

      if (!custIds.isEmpty()) {
        props.put("custIds", custIds);
        TaskUtil.getInstance().createTaskToCustDO(props);
      }

      // Set for both the agent and the distribution-server path.
      props.put("is_source_retry", true);

      if (!resIds.isEmpty()) {
        // When this batch is empty, devices keeps any list stored by the earlier call on the same
        // props.
        props.put("devices", resIds);

        if (is_Agent_Status) {
          AgentDistributor agDist = new AgentDistributor(props);
          agDist.distributeAgents();
        } else {
          RetryDSInstallation retryDSInstallation = new RetryDSInstallation();
          retryDSInstallation.retryDSInstall(props);
        }
      }
    }

    catch (Exception ex) {
      logger.log(Level.SEVERE, "Exception in Retry Agent install task.", ex);
    } finally {
      // Completion is recorded on every path, including exceptions and early return.
      props.put("STATUS", "COMPLETED");
      props.put("COMPLETIONTIME", System.currentTimeMillis());
      logger.log(Level.INFO, "%%%%%%%%%%%%%%%%%Retry Agent Install Task Completed @" + SyMUtil.getDate(System.currentTimeMillis()) + "%%%%%%%%%%%%%%%%%");
      agentUtil.addRetryAgentEvent(props);
      try {
        taskUtil.updateTaskDetails(taskIDTemp, props);
      } catch (Exception ex) {
        // A failure to update task details is logged at INFO and not rethrown.
        logger.log(Level.INFO, "Exception in updating the task details finally.", ex);
      }
    }
  }

}
