package com.adventnet.sym.webclient.admin;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

public class AutoPatchSettingsAction extends DispatchAction {

	private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");
	private static Logger actionLogger = Logger.getLogger("PatchActionLogger");

	PatchConfigUtil patchConfigUtil = new PatchConfigUtil();

	DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();

	AlertsUtil alertUtil = new AlertsUtil();

	public ActionForward addTaskDetails(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
		try {
			logger.log(Level.INFO, "Entering addTaskDetails method ....");
			DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
			Long customerId = null;
			// The customer id is stored in the session form the first time through, so later steps
			// reuse the same value.
			if(multipleConfigForm.get("CUSTOMER_ID") == null) {
				customerId = MSPWebClientUtil.getCustomerID(request);
				multipleConfigForm.set("CUSTOMER_ID", customerId);
			} else {
				customerId = (Long) multipleConfigForm.get("CUSTOMER_ID");
			}
			Long timer = new Long(System.currentTimeMillis());
			String taskname = null;
			String description = null;
			String operationType = null;
			String email = null;
			int emailDuration = 0;
			Long taskId = null;
			Integer opeType = (Integer) multipleConfigForm.get("PATCH_PROCESS");
			operationType = opeType.toString();

			description = (String) multipleConfigForm.get("DESCRIPTION");
			email = (String) multipleConfigForm.get("EMAIL");
			emailDuration = (Integer) multipleConfigForm.get("EMAIL_DURATION");

			if (description.trim().equals("")) {
				description = "--";
			}

			// The time in milliseconds is appended so the scheduler task name stays unique even
			// when two tasks share the same label. The bare label is kept separately for the event
			// log.
			taskname = ((String) multipleConfigForm.get("LABEL")) + "__" + timer;
			String taskName = (String) multipleConfigForm.get("LABEL");

			//creating schedule from JSON object as a String 

			String workflowName = "AutoPatchScanTask";
			String jsonString = "";
			if (request.getParameter("scheduleJsonObj") != null) {
				jsonString = request.getParameter("scheduleJsonObj");
				jsonString = URLDecoder.decode(jsonString, "UTF-8");
				logger.log(Level.INFO, "jsonString is : " + jsonString);
			}
			// With no scheduleJsonObj parameter the string stays empty, and new JSONObject("")
			// throws. That exception is reported as error 1002.
			JSONObject schedulerJson = new JSONObject(jsonString);

			taskId = ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(schedulerJson, operationType, taskname, taskname, "PatchManagement", workflowName, "com.adventnet.sym.server.patch.task.PatchScanScheduleTask", description, email, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), MSPWebClientUtil.getCustomerID(request), null);
			if (email != null && !email.isEmpty()) {
				// Alert settings are added before the taskId is checked, so they are attempted
				// even when the scheduler returned no task.
				alertUtil.addOrUpdateAlertSettings(taskId, "apd-task-alert", emailDuration, 0, email);
				logger.log(Level.INFO, "[Notification] addTaskDetails : notification settings has been added with emailDuration " + emailDuration + " for parent Task " + taskId);
			}
			String selectedTab = "Admin";
			if ("PatchMgmt".equals(request.getParameter("selectedTab"))) {
				selectedTab = "PatchMgmt";
			}

			// A null or zero id means no schedule was created. The user is sent back to the task
			// list and none of the dependent rows are written.
			if (taskId == null || taskId == 0) {
				QuickLoadUtil.redirectURL("/patchSettings.do?actionToCall=showTaskList&selectedTab=" + selectedTab, request, response);
				return null;
			}

			Integer platFormID = (Integer) multipleConfigForm.get("PLATFORM_ID");
			populateAPDTasks(taskId, platFormID);
			String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			request.getLocale();
			SYMClientUtil.getCurrentlyLoggedInUserID(request);
			String i18n = "desktopcentral.webclient.admin.APDTask_added";
			Object remarksArgs = taskName;
			dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);

			Long templateId = (Long) multipleConfigForm.get("TEMPLATE_ID");

			// A TEMPLATE_ID of -1 means no deploy template was chosen, so no link row is added.
			// The value is unboxed, so a null id throws.
			if (templateId != -1) {
				DataObject taskToTemplateDO = SyMUtil.getPersistence().constructDataObject();
				Row taskToTemplateRow = new Row("APDTaskToDeployTemplate");
				taskToTemplateRow.set("TASK_ID", taskId);
				taskToTemplateRow.set("TEMPLATE_ID", templateId);
				taskToTemplateDO.addRow(taskToTemplateRow);
				SyMUtil.getPersistence().add(taskToTemplateDO);
			}
			DataObject apdWindowDO = SyMUtil.getPersistence().constructDataObject();
			String windowStartTime = (String) multipleConfigForm.get("WINDOW_START_TIME");
			String windowStopTime = (String) multipleConfigForm.get("WINDOW_STOP_TIME");
			Row apdWindowRow = new Row("APDTaskToDeployWindow");
			apdWindowRow.set("TASK_ID", taskId);
			apdWindowRow.set("WINDOW_START_TIME", windowStartTime);
			apdWindowRow.set("WINDOW_END_TIME", windowStopTime);
			apdWindowDO.addRow(apdWindowRow);
			SyMUtil.getPersistence().add(apdWindowDO);

			Integer rebootValue = (Integer) multipleConfigForm.get("REBOOT_REQUIRED");
			Integer excludeServer = (Integer) multipleConfigForm.get("EXCLUDE_SERVER");
			Integer rebootTimeOut = (Integer) multipleConfigForm.get("REBOOT_TIME");
			String rebootMessage = (String) multipleConfigForm.get("REBOOT_MESSAGE");

			DataObject dcrebootDO = SyMUtil.getPersistence().constructDataObject();
			Row dcrebootPolicy = new Row("DCRebootPolicy");
			dcrebootPolicy.set("REBOOT", rebootValue);
			dcrebootPolicy.set("EXCLUDE_SERVER", excludeServer);
			dcrebootPolicy.set("REBOOTTIME", new Integer(rebootTimeOut));
			dcrebootPolicy.set("MESSAGE", rebootMessage);
			dcrebootDO.addRow(dcrebootPolicy);

			// The persistence add fills in the generated REBOOT_POLICY_ID on the row, and the link
			// row below reads it back. The two rows must be added in this order. The deployment
			// and retry settings follow the same pattern.
			dcrebootDO = SyMUtil.getPersistence().add(dcrebootDO);
			Long reboot_id = (Long) dcrebootPolicy.get("REBOOT_POLICY_ID");
			DataObject dcrebootToTaskDO = SyMUtil.getPersistence().constructDataObject();
			Row dcrebootToTaskPolicy = new Row("DCRebootPolicyToTask");
			dcrebootToTaskPolicy.set("REBOOT_POLICY_ID", reboot_id);
			dcrebootToTaskPolicy.set("TASK_ID", taskId);
			dcrebootToTaskDO.addRow(dcrebootToTaskPolicy);
			SyMUtil.getPersistence().add(dcrebootToTaskDO);

            //Adding target filter data
            List filterDOList = SYMConfigUtil.addTargetData(multipleConfigForm, request);       
            //saving filter data
            saveFilterData(taskId, filterDOList);

			Integer installOpt = (Integer) multipleConfigForm.get("EXECUTION_OPTION");
			Integer deployProgress = (Integer) multipleConfigForm.get("SHOW_PROGRESS");
			Integer contDeploy = (Integer) multipleConfigForm.get("CONTINUE_DEPLOYMENT");
			Integer skipCollection = (Integer) multipleConfigForm.get("SKIP_COLLECTION");
			Long skipTillTime = -1L;
			// A skip time is stored only when SKIP_COLL_TIME is "1". It is kept in seconds, as the
			// date value divided by 1000. Otherwise it stays -1.
			if (skipCollection == 1) {
				String skipCollTime = (String) multipleConfigForm.get("SKIP_COLL_TIME");
				if (skipCollTime != null && skipCollTime.equals("1")) {
					String datetime = ((String) multipleConfigForm.get("SKIP_SCHEDULE_DATE")) + " " + ((String) multipleConfigForm.get("SKIP_SCHEDULE_TIME"));
					long dattim = DateTime.dateInLong(datetime, "yyyy-MM-dd HH:mm:ss");
					skipTillTime = dattim / 1000;
				}
			}

			DataObject deployDO = SyMUtil.getPersistence().constructDataObject();
			Row deploymentSettings = new Row("DeploymentSettings");
			deploymentSettings.set("INSTALL_OPTION", installOpt);
			deploymentSettings.set("DEPLOYMENT_PROGRESS", deployProgress);
			deploymentSettings.set("CONTINUE_DEPLOYMENT", contDeploy);
			deploymentSettings.set("SKIP_COLLECTION", skipCollection);
			deploymentSettings.set("SKIP_TILL_TIME", skipTillTime);
			deployDO.addRow(deploymentSettings);

			deployDO = SyMUtil.getPersistence().add(deployDO);
			Long dep_id = (Long) deploymentSettings.get("DEPLOYMENT_SETTINGS_ID");
			DataObject deployToTaskDO = SyMUtil.getPersistence().constructDataObject();
			Row deployToTaskPolicy = new Row("DeploySettingsToTask");
			deployToTaskPolicy.set("DEPLOYMENT_SETTINGS_ID", dep_id);
			deployToTaskPolicy.set("TASK_ID", taskId);
			deployToTaskDO.addRow(deployToTaskPolicy);
			SyMUtil.getPersistence().add(deployToTaskDO);

			Integer noOfRetries = (Integer) multipleConfigForm.get("NO_OF_RETRIES");
			Boolean enableRetry = (Boolean) multipleConfigForm.get("ENABLE_RETRY");
			Integer minRefreshRetry = (Integer) multipleConfigForm.get("REFRESH_MIN_RETRY");
			Integer minLogonStartupRetry = (Integer) multipleConfigForm.get("LOGON_STARTUP_MIN_RETRY");

			DataObject retryDO = SyMUtil.getPersistence().constructDataObject();
			Row retryRow = new Row("APDRetrySettings");
			retryRow.set("ENABLE_RETRY", enableRetry);
			retryRow.set("NO_OF_RETRIES", noOfRetries);
			retryRow.set("REFRESH_MIN_RETRY", minRefreshRetry);
			retryRow.set("LOGON_STARTUP_MIN_RETRY", minLogonStartupRetry);
			retryDO.addRow(retryRow);

			retryDO = SyMUtil.getPersistence().add(retryDO);
			Long retry_id = (Long) retryRow.get("RETRY_SETTINGS_ID");
			DataObject taskToRetryDO = SyMUtil.getPersistence().constructDataObject();
			Row taskToRetryRow = new Row("TaskToAPDRetrySettings");
			taskToRetryRow.set("RETRY_SETTINGS_ID", retry_id);
			taskToRetryRow.set("TASK_ID", taskId);
			taskToRetryDO.addRow(taskToRetryRow);
			SyMUtil.getPersistence().add(taskToRetryDO);

			Properties execProp = new Properties();
			Long nextScheduledTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(taskId);
			Properties taskprop = new Properties();
			// The scheduler gives -1 or null when no run is pending, and this is shown as "--"
			// with a start time of -1.
			if (nextScheduledTime != null && nextScheduledTime != -1) {
				taskprop.setProperty("nextScheduledTime", Utils.getEventTime(nextScheduledTime));
				taskprop.put("scheduleStartTime", nextScheduledTime);
			} else {
				taskprop.setProperty("nextScheduledTime", "--");
				taskprop.put("scheduleStartTime", new Long(-1));
			}
			Long next = (Long) taskprop.get("scheduleStartTime");
			execProp.put("NEXT_RUN_TIME", next);
			execProp.put("LAST_RESULT", "Scheduled");
			execProp.put("LAST_RESULT_ID", 234);
			execProp.put("REMARKS", "dc.patch.apd.task_created");
			patchConfigUtil.addOrUpdateTaskExecutionDetails(taskId, execProp);

			populateTaskToUpdates(taskId, multipleConfigForm);
			populateTaskToApplications(taskId, multipleConfigForm);

			Integer days = (Integer) multipleConfigForm.get("PATCHES_APPROVED_BEFORE");

			Integer type = (Integer) multipleConfigForm.get("DATE_TYPE");
			// Approval-age filtering is saved only when both the day count and the date type are
			// present.
			if (days != null && type != null) {
				populateTaskToDays(taskId, days, type);
			}
			request.getSession().setAttribute("taskID", taskId);
			// The form is removed only after a full success. On an exception it stays in the
			// session so the form can be submitted again.
			request.getSession().removeAttribute("MULTIPLE_CONFIG");
			MessageProvider.getInstance().hideMessage("APD_NOT_CONFIGURED");

			logger.log(Level.INFO, "Leaving addTaskDetails method ....");
			actionLogger.log(Level.INFO, "Added apd Task with " + " task id ::" + taskId + " and name ::" + taskname + " and with operationType as::" + operationType + " from ip :: " + request.getRemoteHost() + " by :: " + ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
			QuickLoadUtil.redirectURL("/patchSettings.do?actionToCall=showTaskList&selectedTab=" + selectedTab, request, response);
			return null;

		} catch (SyMException exp) {
			logger.log(Level.WARNING, "SyMException while adding automatic Patch deployment details... ", exp);
			return SYMClientUtil.handleException(exp, request, actionmapping, "configFailure");
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception while adding automatic Patch deployment details... ", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
		}

	}
    
    /**
     * Links each filter to the task when taskID is not null, then saves it. Each list entry is an
     * Object[] whose first element is the filter DataObject. Any failure is printed and the
     * filters saved before it are returned, so the caller is not told about the failure.
     */
    public List saveFilterData(Long taskID, List filterDOList) throws DataAccessException
    {
        List finalFilterList = new ArrayList();
        DataObject filterDO = null;
        try
        {
            logger.log(Level.INFO, "saving filter data");
            for(int i = 0; i < filterDOList.size(); i ++)
            {
                Object[] filterObj = (Object [])filterDOList.get(i);
                filterDO = (DataObject)filterObj[0];
                if(taskID != null)
                {
                    Row filterRow = filterDO.getFirstRow("Filter");
                    Row filterRelRow = new Row("FilterToTask");
                    filterRelRow.set("FILTER_ID",filterRow.get("FILTER_ID"));
                    filterRelRow.set("TASK_ID",taskID);
                    filterDO.addRow(filterRelRow);
                }
                logger.log(Level.FINEST, "Going to add the filter object into DB: " + filterDO);
                filterDO = SyMUtil.getPersistence().add(filterDO);
                finalFilterList.add(filterDO);
            }
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
        return finalFilterList;
    }
    
    
	public ActionForward validateTaskName(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String taskName = request.getParameter("taskName");

			String taskId = request.getParameter("taskId");
			// isTaskNameAvailable returning true here leads to the "name available" text, and
			// false leads to "Success_1". The page tells the two cases apart by these strings. A
			// missing taskId throws and nothing is written.
			boolean istemplateAvailable = patchConfigUtil.isTaskNameAvailable(taskName, new Long(taskId), true);

			if (istemplateAvailable) {
				response.getWriter().write(I18N.getMsg("desktopcentral.admin.scheduleTaskSettings.taskNameAvailable", new Object[0]));
			} else {
				response.getWriter().write("Success_" + 1);
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}

		return null;
	}
	/**
	 * Validates the apd deployment window and template deployment window
	 * @param actionmapping
	 * @param actionform
	 * @param request
	 * @param response
	 * @throws Exception
	 * @return  null
	 */
	public ActionForward validateDeploymentTime(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			
			boolean dateUpdated = false;
			String templateId =  request.getParameter("templateId");
			//Appending zero seconds to the start time
			String apdStartTime =  request.getParameter("startTime");
			// startTime must have the form "<date>, <HH:mm>" with a comma and a space as
			// separator. Any other form throws here, and the outer catch then returns null with no
			// reply written.
			String time[] = apdStartTime.split(", ");
			apdStartTime = time[1] + ":00";
			String startDate = time[0];
			
			String scheduleType =  request.getParameter("scheduleType");
			String templateStartTime,templateEndTime;
			if(templateId!=null){
				// templateId must parse as a long. If it is not a number, the catch ends the
				// request with an empty reply.
				Hashtable templateDetails = DeploymentTemplateHandler.getInstance().getTemplateDetailsHash(Long.parseLong(templateId));
				templateStartTime = (String) templateDetails.get("WIN_START_TIME");
				templateEndTime = (String) templateDetails.get("WIN_STOP_TIME");
				String templateDays  = (String) templateDetails.get("WINDOW_DAYS");
				String templateWeeks = (String) templateDetails.get("WINDOW_WEEKS");
				// With a template, the check runs only when the template allows all seven days and
				// all weeks and its window is not the full day 00:00:00 to 23:59:59. Any other
				// template returns early with no reply. The day and week strings must match
				// exactly, including their different separators.
				if(!templateDays.equals("Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday") || ( templateStartTime.equals("00:00:00") && templateEndTime.equals("23:59:59") ) ){
					return null;
				} else if(!templateWeeks.equals("First,Second,Third,Fourth,Last" )) {
					return null;
				}
			} else {
			   templateStartTime = (String) request.getParameter("windowStartTime");
			   templateEndTime   = (String) request.getParameter("windowStopTime");
				// A window from 00:00:00 to 23:59:59 covers the whole day and can never cut a run
				// short, so nothing is written.
				if(templateStartTime.equals("00:00:00") && templateEndTime.equals("23:59:59")){
					return null;
				}
			}
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			// Only Daily and Once schedules are checked. Other types return with an empty reply. A
			// null scheduleType throws and ends up in the catch.
			if(scheduleType.equals("Daily") || scheduleType.equals("Once")){
				Date date1 = format.parse(startDate+" "+templateStartTime);
				Date date2 = format.parse(startDate+" "+templateEndTime);
				Date date3 = format.parse(startDate+" "+apdStartTime);
				// A window that ends earlier on the clock than it starts, such as 22:00 to 02:00,
				// crosses midnight, so its end is moved one day forward. The flag stops the later
				// step from moving the end a second time.
				if(date1.getTime() > date2.getTime()) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(date2);
					cal.add(Calendar.DATE,+1);
					long diffTiming = cal.getTimeInMillis();
					date2 = new Date(diffTiming);
					dateUpdated = true;
					
				}
				// The run starts after the window has closed that day, so the window counted is
				// the next day's. The start always moves forward one day, and the end moves only
				// if it was not already moved for a midnight crossing.
				if(date3.getTime() > date2.getTime()) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(date1);
					cal.add(Calendar.DATE,+1);
					long diffTiming = cal.getTimeInMillis();
					date1 = new Date(diffTiming);
					if(!dateUpdated){
						cal.setTime(date2);
						cal.add(Calendar.DATE,+1);
						diffTiming = cal.getTimeInMillis();
						date2 = new Date(diffTiming);
					}
				}
				// Hours between window start and end, taken modulo 24, so a window of exactly 24
				// hours or more than a day gives 0 and no warning is written. Example: window
				// 22:00 to 02:00 becomes 4 hours once the end is moved to the next day.
				long difference = date2.getTime() - date1.getTime();
				int diffHours = (int)((difference/(1000*60*60)) % 24); 
				
				if(diffHours > 0 ) {
					Calendar cal = Calendar.getInstance();
					cal.getTimeInMillis();
					cal.setTime(date3);
					// date4 is the run start plus two hours. The warning compares this against the
					// window end to find a run that leaves less than two hours to deploy.
					cal.add(Calendar.HOUR,2);
					long diffTiming = cal.getTimeInMillis();
					Date date4 = new Date(diffTiming);
					long deploymentDiffTiming = date2.getTime() - date4.getTime();
					long deploymentDiffHours =  (int)((deploymentDiffTiming/(1000*60*60)) % 24);
					long deploymentStartDiffTiming = date2.getTime() - date3.getTime();
					long deploymentStartDiffHours =  (int)((deploymentStartDiffTiming/(1000*60*60)) % 24);
					// The first message passes full date and time values. The second passes only
					// the times from Utils.getTime, and both use the same message key.
					if(deploymentDiffHours > 0 && deploymentDiffHours < 2 ){
						String message = I18N.getMsg("dc.patch.apd.deployment_time_low_message", new Object[] {format.format(date4),format.format(date2)});
						response.getWriter().write(message);
					} else if(deploymentStartDiffHours >=  0 && deploymentStartDiffHours < 3 ) {
						String apdStartTime1 = Utils.getTime(date4.getTime());
						String deploymentWindowCloseTime = Utils.getTime(date2.getTime());
						String message = I18N.getMsg("dc.patch.apd.deployment_time_low_message", new Object[] {apdStartTime1,deploymentWindowCloseTime});
						response.getWriter().write(message);
					} else {
						// This exact reply tells the page that no warning is needed, so the
						// spelling must match what the caller checks for.
						response.getWriter().write("NotRequert");
					}
				} else {
					response.getWriter().write("NotRequert");
				}
			}
			return null;
		} catch (Exception ee) {
			ee.printStackTrace();
			return null;
		}

	}


}
