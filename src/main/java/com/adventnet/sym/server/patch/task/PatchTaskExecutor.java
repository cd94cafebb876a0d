/*
 * Runs one patch-management task described by a Properties map, choosing by an operationType code
 * between scanning devices, downloading patches, building and deploying patch configurations, and
 * queuing a vulnerability database update. executeNow reads and writes the caller's map, marks the
 * task RUNNING, runs the chosen path through the other methods, then marks it COMPLETED and may
 * mail an alert. downloadPatches and scanDevice hand each patch or device to an asynchronous task
 * whose DCTaskListener counts completions into the shared task_complete field. downloadPatches
 * then polls that field, so an instance must not run two such calls at once. A static lock
 * serialises automatic deployments across instances.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.crawler.CRSStatusListener;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.groupevent.GroupEventNotifier;
import com.adventnet.sym.server.groupevent.GroupEventNotifierConstants;
import com.adventnet.sym.server.groupevent.GroupEventProperties;
import com.adventnet.sym.server.message.MessageUtil;
import com.adventnet.sym.server.patch.data.PatchConfigHandler;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.RedHatPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.swpackage.PackageCRSStatusListenerImp;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertsHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.DCTaskListener;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * Built around one task's properties. executeNow is the entry point; the other public methods also
 * accept their own property maps and can be called directly.
 */
public class PatchTaskExecutor {
	/**
	 * Several steps write the same message to more than one of these named loggers, so the
	 * automatic-deployment log can be read on its own.
	 */
	private Logger logger = Logger.getLogger("PatchManagementLogger");
	private Logger apdlogger = Logger.getLogger("AutomaticPatchDeploymentLogger");
	private Logger reportlogger = Logger.getLogger("PatchReportsLogger");
	private Logger actionLogger = Logger.getLogger("PatchActionLogger");
	private Logger configActionLog = Logger.getLogger("ConfigActionLogger");

	private DCEventLogUtil eventutil = null;
	private PatchUtil patchutil = null;
	private EPMPatchUtil epmPatchUtil = null;
	private MessageUtil messageutil = null;
	/**
	 * Holds the caller's map itself, not a copy. executeNow writes customerId, COUNTER, taskId and
	 * patches into it, so the caller sees those changes.
	 */
	private Properties taskProps = null;
	/**
	 * Completion flag for the current downloadPatches or scanDevice call. Each call resets it to
	 * false. Listener callbacks set it to true once every queued item has reported back, and the
	 * direct-download and empty-list branches set it to true themselves.
	 */
	private boolean task_complete = false;
	private SchedulerUtil schUtil = null;
	private AlertsUtil alertUtil = null;
	/**
	 * Static, so one lock object is shared by every instance. Only the automatic deploy path of
	 * executeNow synchronises on it; operations 6 and 7 call deployConfig without it.
	 */
	private static final Integer DEPLOY_COLLECTION_LOCK = new Integer(1);

	/**
	 * Keeps the properties by reference and takes the shared event-log, patch and EPM helpers. It
	 * creates its own message, scheduler and alert helpers, so they are not shared between
	 * instances.
	 */
	public PatchTaskExecutor(Properties props) {
		taskProps = props;
		eventutil = DCEventLogUtil.getInstance();
		patchutil = PatchUtil.getInstance();
		epmPatchUtil = EPMPatchUtil.getInstance();
		messageutil = new MessageUtil();
		schUtil = new SchedulerUtil();
		alertUtil = new AlertsUtil();
		logger.log(Level.FINE, "PatchTaskExecutor constructor called with properties : " + props);
		apdlogger.log(Level.FINE, "PatchTaskExecutor constructor called with properties : " + props);
	}

	/**
	 * Returns null when operationType is missing or is neither a String nor an Integer. Otherwise
	 * it returns the task id, taken from the map or created from it. The codes are: 4 scans,
	 * 8/9/10/16 run the automatic missing-patch flow, 3/6 download (6 then deploys), 5 updates the
	 * vulnerability database, and 7 deploys. Any other code returns right after the task is marked
	 * RUNNING. Exceptions thrown inside the try are logged and rethrown.
	 */
	public Long executeNow() throws Exception {
		Properties prop = taskProps;
		String userName = (String)prop.get("userName");
		int operationType = -1;
		Object opType = prop.get("operationType");
		String tempString = "";
		String i18n = null;
		Object remarksArgs = null;
		PatchConfigUtil patchConfig = new PatchConfigUtil();
		// The code may arrive as a numeric String or an Integer. A non-numeric String throws
		// NumberFormatException here, before the try block, so it is not logged by the catch
		// below.
		if (opType != null && opType instanceof String) {
			tempString = (String) prop.get("operationType");
			operationType = Integer.parseInt(tempString);
		} else if (opType != null && opType instanceof Integer) {
			operationType = (Integer) prop.get("operationType");
		} else {
			return null;
		}
		logger.log(Level.INFO, "PatchTaskExecutor constructor called with operationType : " + operationType);
		apdlogger.log(Level.INFO, "PatchTaskExecutor constructor called with operationType : " + operationType);
		Long taskId = (Long) prop.get("taskId");
		Long collectionID = (Long) prop.get("collectionID");
		// The customer is resolved from the supplied task id. customerId is written into the map
		// only when one is found, so a value the caller supplied is otherwise kept.
		Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
		Long techId = null, taskIDTemp = null;
		if (customerID != null) {
			prop.put("customerId", customerID);
		}
		techId = (Long) prop.get("techId");
		if (techId != null) {
			prop.put("techId", techId);
		}
		try {
			ArrayList deviceArray = (ArrayList) prop.get("devices");
			ArrayList patchesArrayFinal = (ArrayList) prop.get("patches");
			boolean isDepPatchAvailable = false;
			int counter = 0;
			// COUNTER starts as the device count. For download operations it is overwritten below
			// with the patch count.
			if (deviceArray != null && deviceArray.size() > 0) {
				counter = deviceArray.size();
				prop.put("COUNTER", counter);
			}
			if (patchesArrayFinal != null && patchesArrayFinal.size() > 0) {
				// For download operations with a collection, the collection's pre-install
				// dependency ids and post-install patch ids are appended to the list in place. The
				// map's "patches" entry therefore grows too, and downloadPatches queues them all.
				// Example: 2 selected patches, 1 dependency and 1 post-install patch give COUNTER
				// 4.
				if (operationType == 3 || operationType == 6) {
					if (collectionID != null) {
						DataObject depPatchDO = patchConfig.getDependencyPatchDO(collectionID);
						if (!depPatchDO.isEmpty()) {
							ArrayList dependentList = EPMPatchUtil.getInstance().getColumnValuesAsList(depPatchDO, "PatchDeployDependency", "DEPENDENCYPATCHID");
							patchesArrayFinal.addAll(dependentList);
						}
						DataObject postDepPatchDO = patchConfig.getPostDependencyPatchDO(collectionID);
						if(!postDepPatchDO.isEmpty()) {
							ArrayList dependentList = EPMPatchUtil.getInstance().getColumnValuesAsList(postDepPatchDO, "PostDependencyPatch", "POSTINSTALLPATCHID");
							patchesArrayFinal.addAll(dependentList);
						}
					}
					counter = patchesArrayFinal.size();
					prop.put("COUNTER", counter);
				}
			}
			// With no task id supplied, a TaskDetails row is created from the map and its TASK_ID
			// is used. Either way the id is written back under taskId, because downloadPatches and
			// scanDevice read it from there.
			if (prop.get("taskId") != null) {
				taskIDTemp = (Long) prop.get("taskId");
			} else {
				DataObject pmTaskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(prop);
				taskIDTemp = (Long) pmTaskDetailsDO.getFirstRow("TaskDetails").get("TASK_ID");
			}
			prop.put("taskId", taskIDTemp);
			Long tempLogTaskID = taskIDTemp;
			// RUNNING and the start time are recorded only when a TaskDetails row exists for the
			// id.
			Properties taskProperties = new Properties();
			taskProperties.put("STATUS", "RUNNING");
			taskProperties.put("STARTTIME", System.currentTimeMillis());
			DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(tempLogTaskID);
			if (!taskDO.isEmpty()) {
				TaskUtil.getInstance().updateTaskDetails(tempLogTaskID, taskProperties);
			}
			// scanDevice returns true once the scans are dispatched and the group notification is
			// registered, not when they finish. The success event therefore records dispatch only.
			if (operationType == 4) {
				if (scanDevice(prop)) {
					i18n = "desktopcentral.server.patch.task.scan_success";
					remarksArgs = null;
					eventutil.addEvent(EventConstant.RESOURCE_SCAN_INFO, userName, null, i18n, remarksArgs, false, customerID);
				} else {
					i18n = "desktopcentral.server.patch.task.inv_scan_error";
					eventutil.addEvent(EventConstant.RESOURCE_SCAN_INFO, userName, null, i18n, null, false, customerID);
				}
			} else if (operationType == 8 || operationType == 10 || operationType == 9 || operationType == 16) {
				boolean downloadedPatches = false;
				// historyId is the parent's most recent history entry and may be null. Several
				// steps below act only when it is present.
				Long parentTaskId = patchConfig.getParentTaskID(tempLogTaskID);
				Long historyId = patchConfig.getRecentHistoryId(parentTaskId);
				
				// For every earlier deploy collection recorded for the parent whose status is not
				// 5, the collection is left as it is and the parent's pending alert schedule is
				// removed. The schedule is found through its TASK_ID input, which is the input set
				// when the schedule is created further down. The lookup depends on the parent
				// task, not on the row, so each qualifying row looks up the same schedule.
				DataObject apdCollHistoryDO = patchConfig.getCollHistoryDo(parentTaskId);
				if(!apdCollHistoryDO.isEmpty()) {
					apdlogger.log(Level.INFO,"NOT suspending Old Deploy Collection Id.");
					Iterator it = apdCollHistoryDO.getRows("APDDeployCollHistory");
					while(it.hasNext()) {
						Row resRow = (Row) it.next();
						Long oldCollectionId = (Long) resRow.get("DEPLOY_COLL_ID");
						if(oldCollectionId != null) {
						int status = CollectionUtil.getCollectionStatus(oldCollectionId);
							if(status != 5) {
								DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
								apdlogger.log(Level.INFO,"NOT Suspended Old Deploy Collection Id"+oldCollectionId);
								actionLogger.log(Level.INFO,"NOT Suspended Old Deploy Collection Id"+oldCollectionId+ " for apd task Id ::"+parentTaskId);
								
								 Long schClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID", parentTaskId.toString());
									if (schClassID != null) {
										Long alertTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schClassID);
										if (alertTaskId != null) {
											SchedulerInfo.getInstance().removeScheduleForTask(alertTaskId);
											apdlogger.log(Level.INFO,"Removed the old alert Task ID :: " +alertTaskId);
											actionLogger.log(Level.INFO,"Removed the old alert Task ID :: " +alertTaskId+ " for apd task Id ::"+parentTaskId);
										}
									}
								
							}
						}
					}
					apdlogger.log(Level.INFO,"suspended Old Deploy Collection Id.");
				}
				
				// Clears this history's PatchDownloadHistory rows before the missing-patch list is
				// recomputed and downloaded again.
				Column col = new Column("PatchDownloadHistory", "TASK_HISTORY_ID");
				Criteria criteria = new Criteria(col, historyId, Criteria.EQUAL);
				DataAccess.delete(criteria);
				
				apdlogger.log(Level.INFO,"calculating missing patch list for customerID ::"+customerID);
				ArrayList missingPatchArrayList = (ArrayList) patchutil.getMissingPatchList(202, parentTaskId, customerID);
				List missingPatchList = missingPatchArrayList;
				// Keeps an untouched copy, because missingPatchList may later be replaced by the
				// successfully downloaded subset and must be restorable.
				List missingCopyList = (ArrayList) missingPatchArrayList.clone();
				apdlogger.log(Level.INFO,"Number of missing Patches ::"+missingPatchList.size());
				apdlogger.log(Level.INFO,"missing Patches ::"+missingPatchList);
				configActionLog.log(Level.INFO, "Configuration Details :: APD missing Patches Count :: "+missingPatchList.size());
				configActionLog.log(Level.INFO, "Configuration Details :: APD missing Patches List :: "+missingPatchList);
				if (missingPatchList.size() > 0) {
					actionLogger.log(Level.INFO,"downloading missing patches for apd task Id ::"+parentTaskId+ "where patches are ::"+missingPatchArrayList+" and count is ::"+missingPatchList.size());
					// The missing list replaces the map's patches and COUNTER, because
					// downloadPatches reads them from the same map.
					prop.put("patches", missingPatchList);
					prop.put("COUNTER", missingPatchList.size());
					if (downloadPatches(prop, 3)) {
						// Set missing patches as successfully downloaded
						apdlogger.log(Level.INFO, "Setting downloadedPatches to TRUE");
						downloadedPatches = true;
					} else {
						i18n = "desktopcentral.server.patch.task.patch_download_error";
						remarksArgs = missingPatchList;
						eventutil.addEvent(111, userName, null, i18n, remarksArgs, false, customerID);
					}

					// When continued deployment is off, the full original list goes into the
					// configuration and downloadedPatches keeps the download result. When it is on
					// and a history exists, only successfully downloaded patches are kept (unless
					// direct download is enabled) and the step counts as downloaded. Example:
					// missing [A,B,C] with only A and C downloaded gives [A,C]. If none
					// downloaded, the list falls back to [A,B,C] and the step counts as failed.
					if (operationType == 9 || operationType == 10 || operationType == 16) {
						apdlogger.log(Level.INFO, "Automatically downloaded missing patches.  Going to define configuration");
						boolean continuedeploy = patchConfig.getDeploymentContinueStatus(parentTaskId);
						if(!continuedeploy) {
							missingPatchList = missingCopyList;
						}
						else if(historyId != null) {
							apdlogger.log(Level.INFO, "Getting Successfully downloaded Missing Patch List ");
							if(!PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
								missingPatchList = patchConfig.getSuccessfullyDownloadedPatches(historyId);
							}
							apdlogger.log(Level.INFO, "Successfully downloaded Missing Patch List is ::"+missingPatchList);
							downloadedPatches = true;
							if(missingPatchList.size() == 0) {
								missingPatchList = missingCopyList;
								downloadedPatches = false;
								apdlogger.log(Level.INFO, "Successfully downloaded Missing Patch List empty so missingpatch list is actual list itself");
							}
						}
						apdlogger.log(Level.INFO, "missing Patches went for  deployment ::"+missingPatchList);
						prop.put("patches", missingPatchList);
						prop.put("COUNTER", missingPatchList.size());
						
						// Builds a collection from the chosen patches and links it to the history
						// so that the next run's cleanup above can find it. The result may be
						// null, which leads to the cannot_define_collection event below.
						collectionID = defineConfig(prop);
						actionLogger.log(Level.INFO,"Created New Deploy CollectionId ::"+collectionID+" for task "+parentTaskId);
						configActionLog.log(Level.INFO, "Configuration Details :: APD Deploy CollectionId  :: "+collectionID+" for task "+parentTaskId);
						if(historyId != null) {
							patchConfig.populateAPDDeployCollHistory(collectionID, historyId);
						}
						// Dependencies are read from the new collection and downloaded separately.
						// The map's patches entry is replaced by the combined pre- and
						// post-install list for that call.
						DataObject depPatchDO = null;
						depPatchDO = patchConfig.getDependencyPatchDO(collectionID);
						DataObject depPostPatchDO = null;
						depPostPatchDO = patchConfig.getPostDependencyPatchDO(collectionID);
						if(!depPatchDO.isEmpty() || !depPostPatchDO.isEmpty()) {
							ArrayList depPatchList = null;
							List<Long> prePostDepList = new ArrayList<>();
							if(!depPatchDO.isEmpty()) {
								depPatchList = EPMPatchUtil.getInstance().getColumnValuesAsList(depPatchDO, "PatchDeployDependency", "DEPENDENCYPATCHID");
								apdlogger.log(Level.INFO, "depPatchList is ::"+depPatchList);
								configActionLog.log(Level.INFO,"Configuration Details :: APD depPatchList  :: "+depPatchList);
								if(depPatchList != null) {
									prePostDepList.addAll(depPatchList);
								}
							}
							ArrayList postDepPatchList = null;
							if(!depPostPatchDO.isEmpty()){
								postDepPatchList = EPMPatchUtil.getInstance().getColumnValuesAsList(depPostPatchDO, "PostDependencyPatch", "POSTINSTALLPATCHID");
								apdlogger.log(Level.INFO, "postDepPatchList is ::"+postDepPatchList);
								configActionLog.log(Level.INFO, "Configuration Details :: APD postDepPatchList  :: "+postDepPatchList);
								if(postDepPatchList != null) {
									prePostDepList.addAll(postDepPatchList);
								}
							}
							apdlogger.log(Level.INFO,"pre and post dependency patch list is ::"+prePostDepList);
							if(prePostDepList != null && prePostDepList.size() > 0) {
								prop.put("patches", prePostDepList);
								prop.put("COUNTER", prePostDepList.size());
								if (downloadPatches(prop, 3)) {
									apdlogger.log(Level.INFO,"Downloaded dependency patches");
								}else {
									apdlogger.log(Level.INFO,"Downloading dependency patches failed");
									if(continuedeploy && downloadedPatches) {
										int size = prePostDepList.size();
										// The download-history and EPM lookups take Long arrays,
										// so the lists are copied into arrays of matching size.
										Long[] depPatches = new Long[size];
										for(int i =0; i<size;i++) {
											depPatches[i] = prePostDepList.get(i);
										}
										List failedList = patchConfig.getPatchDownloadFailedPatches(historyId, depPatches);
										apdlogger.log(Level.INFO,"Dependency Patches that got failed to Download::"+failedList);
										size = failedList.size();
										Long[] failedPatches = new Long[size];
										for(int i =0; i<size;i++) {
											failedPatches[i] = (Long)failedList.get(i);
										}
										List depFailedPatches = EPMPatchUtil.getInstance().getActualPatchesForDependencyPatches(failedPatches);
										List postDepFailedPatches = EPMPatchUtil.getInstance().getActualPatchesForPostDependencyPatches(failedPatches);
										List<Long> clnRemovePatches = new ArrayList(depFailedPatches);
										clnRemovePatches.addAll(postDepFailedPatches);
										if(clnRemovePatches != null && clnRemovePatches.size() > 0) {
											apdlogger.log(Level.INFO,"Patch List that is getting removed from created configuration ::"+clnRemovePatches);
											boolean iscollnPresent = patchConfig.removeDownloadFailedPatchesFromColln(collectionID,clnRemovePatches);
											if(!iscollnPresent) {
												downloadedPatches = false;
											}
										}
									}
									else {
										downloadedPatches = false;
									}
								}
							}
						}
						
						// The history outcome follows downloadedPatches after every adjustment
						// above, including the dependency step.
						if(historyId != null) {
							if(downloadedPatches) {
								patchConfig.updateHistoryPatchStatus(historyId, "Patches Downloaded", 218);
							}
							else {
								patchConfig.updateHistoryPatchStatus(historyId, "Downloading Failed", 217);
							}
						}
						// Deploy path for 10 and 16. The collection status is set to 2 and
						// deployConfig runs under the static lock with a fresh map. userId is read
						// before prop is replaced. From here on prop no longer refers to
						// taskProps, so the taskStatusProps entry added at completion goes into
						// this new map.
						if (collectionID != null && (operationType == 10 || operationType == 16)) {
							
							if (downloadedPatches) {
								apdlogger.log(Level.INFO, "Patch download success. Going to deploy configuration with collection id : " + collectionID);
								configActionLog.log(Level.INFO, "Configuration Details :: APD Patch download success. Going to deploy configuration with collection id :: " + collectionID);
								CollectionUtil.updateCollectionStatus(collectionID, 2);
								Long userId = (Long) prop.get("userId");
								prop = new Properties();
								prop.put("collectionId", collectionID);
								prop.put("isModified", Boolean.FALSE);
								prop.put("isPatchConfig", Boolean.TRUE);
								prop.put("userName", userName);
								

								actionLogger.log(Level.INFO,"Started deploying the configuration with collection Id::"+collectionID + "and with props ::" + prop );
								apdlogger.log(Level.INFO,"Started deploying the configuration with collection Id::"+collectionID + "and with props ::" + prop );
								configActionLog.log(Level.INFO, "Configuration Details :: APD Started deploying the configuration with collection Id :: "+collectionID + " and with props :: " + prop );
								boolean deployed;
								synchronized (DEPLOY_COLLECTION_LOCK) {
									deployed = deployConfig(prop);
								}
								// Success is logged only when the collection was deployed.
								if (deployed) {
									i18n = "desktopcentral.server.patch.task.config_deploy_success";
									remarksArgs = collectionID;
									Long eventLogID = eventutil.addEvent(EventConstant.CONFIG_DEPLOY_SUCCESS, userName, null, i18n, remarksArgs, false, customerID);
									eventutil.addEventToCollection(tempLogTaskID, collectionID, eventLogID);
									eventutil.addTaskToEventLog(tempLogTaskID, eventLogID);
								}
								// The alert period comes from the task's alert settings in hours.
								// A non-empty APD_ALERT_TIME parameter overrides it and switches
								// to minutes: "30" gives an alert every 30 minutes. A non-numeric
								// value throws here, after the deployment has already run, and
								// ends executeNow with that exception.
								int periodicTime = alertUtil.getAlertDurTime(parentTaskId, "apd-task-alert");
								String tempTimePeriod = SyMUtil.getSyMParameter("APD_ALERT_TIME");
								String units ="hours";
								if(tempTimePeriod!=null && !tempTimePeriod.equalsIgnoreCase("")){
									units = "minutes";
									periodicTime = Integer.parseInt(tempTimePeriod);
								}
								DataObject alertTaskDO = TaskUtil.getInstance().getTaskDetailsDO(parentTaskId);
								Row alertTaskRow = alertTaskDO.getRow("TaskDetails");
								String taskName = (String) alertTaskRow.get("TASKNAME");
								String alertTaskName = taskName;
								// The part of the task name after the last "__" is dropped before
								// naming the alert. Example: "Weekly__5" gives "Weekly_APDAlert"
								// and "Weekly_AlertScheduler". A name without "__" is used whole.
								int position = taskName.lastIndexOf("__");
								if (position != -1) {
									alertTaskName = taskName.substring(0, position);
								}
								String alertSchName = alertTaskName + "_APDAlert";
								String scheduleName = alertTaskName + "_AlertScheduler";

								Long reportedTime = System.currentTimeMillis();
								String alertEmail = alertUtil.getAlertEmailAddress("apd-task-alert", parentTaskId);
								// A recurring alert schedule is created only with a non-empty
								// address and a non-zero period. Its TASK_ID, LAST_ALERT_TIME and
								// ALERT_NAME inputs tie it to the parent task, and the cleanup at
								// the top of this flow looks it up by that TASK_ID.
								if (alertEmail != null && !alertEmail.isEmpty() && periodicTime != 0) {
								prop.put("email", alertEmail);
								HashMap schedulerProps = new HashMap();
								schedulerProps.put("workEngineId", "DesktopCentral");
								schedulerProps.put("operationType", String.valueOf(105));
								schedulerProps.put("workflowName", "ScheduledAlertTask");
								schedulerProps.put("schedulerName", scheduleName);
								schedulerProps.put("taskName", alertSchName);
								schedulerProps.put("className", "com.adventnet.sym.server.alerts.ScheduledAlertTask");
								schedulerProps.put("description", "Alert Schedule has been created and periodic time is " + periodicTime + ".");
								schedulerProps.put("schType", "Hourly");
								schedulerProps.put("timePeriod", String.valueOf(periodicTime));
								schedulerProps.put("unitOfTime", units);
								schedulerProps.put("email", alertEmail);
								schedulerProps.put("customerID", customerID);
								schedulerProps.put("owner", userName);
								schedulerProps.put("userID", userId);
								
								Long alertchildtaskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
								if (alertchildtaskId != null) {
									Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(alertchildtaskId);
									if (schedulerClassID != null) {
										ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(schedulerClassID, "TASK_ID", parentTaskId.toString());
										ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(schedulerClassID, "LAST_ALERT_TIME", reportedTime.toString());
										ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(schedulerClassID, "ALERT_NAME", "apd-task-alert");
									}
								}
								Timestamp startTime = new Timestamp(System.currentTimeMillis());
								apdlogger.log(Level.INFO,"Create new alert scheduler for task Id "+parentTaskId+"  at startTime "+startTime+", units "+units+" and  periodicTime "+periodicTime+" with operationType "+operationType+" and task_id "+alertchildtaskId+" for task "+alertTaskName+" customerId: "+customerID);
								actionLogger.log(Level.INFO,"Create new alert scheduler for task Id "+parentTaskId+"  at startTime "+startTime+", units "+units+" and  periodicTime "+periodicTime+" with operationType "+operationType+" and task_id "+alertchildtaskId+" for task "+alertTaskName+" customerId: "+customerID);
								}
							} else {
								// Download failed on the deploy path: the collection gets the
								// download-failed status, a deploy-failure event is logged, and no
								// deployment or alert schedule is made.
								apdlogger.log(Level.INFO, "Patch download failed. Could not deploy configuration. Updating the status as DOWNLOAD_FAILED for collection with collection id : " + collectionID);
								CollectionUtil.updateCollectionStatus(collectionID, 15);
								i18n = "desktopcentral.server.patch.task.config_deploy_failure";
								remarksArgs = null;
								Long eventLogID = eventutil.addEvent(EventConstant.CONFIG_DEPLOY_FAILURE, userName, null, i18n, remarksArgs, false, customerID);
								eventutil.addEventToCollection(tempLogTaskID, collectionID, eventLogID);
								eventutil.addTaskToEventLog(tempLogTaskID, eventLogID);
							}
						} else if (collectionID != null) {
							if (downloadedPatches) {
								apdlogger.log(Level.INFO, "Going to draft configuration with collection id : " + collectionID);
								//Update the collection status as draft, as the patch download is success.
								CollectionUtil.updateCollectionStatus(collectionID, 1);
								i18n = "desktopcentral.server.patch.task.autopatch_scheduler_success";
								remarksArgs = missingPatchList.toString();
								Long eventLogID = eventutil.addEvent(121, userName, null, i18n, remarksArgs, false, customerID);
								eventutil.addEventToCollection(tempLogTaskID, collectionID, eventLogID);
								eventutil.addTaskToEventLog(tempLogTaskID, eventLogID);
							} else {
								apdlogger.log(Level.INFO, "Patch download failed. Could not draft configuration. Updating the status as DOWNLOAD_FAILED for collection with collection id : " + collectionID);
								CollectionUtil.updateCollectionStatus(collectionID, 15);
								i18n = "desktopcentral.server.patch.task.config_deploy_failure";
								remarksArgs = null;
								Long eventLogID = eventutil.addEvent(EventConstant.CONFIG_DEPLOY_FAILURE, userName, null, i18n, remarksArgs, false, customerID);
								eventutil.addEventToCollection(tempLogTaskID, collectionID, eventLogID);
								eventutil.addTaskToEventLog(tempLogTaskID, eventLogID);
							}
						} else {
							i18n = "desktopcentral.server.patch.task.cannot_define_collection";
							remarksArgs = null;
							eventutil.addEvent(111, userName, null, i18n, remarksArgs, false, customerID);
						}
					} else if (operationType == 8 && historyId != null) {
						if (downloadedPatches) {
							patchConfig.updateHistoryPatchStatus(historyId, "Patches Downloaded", 218);
						} else {
							patchConfig.updateHistoryPatchStatus(historyId, "Downloading Failed", 217);
						}
					}
				} else {
					i18n = "desktopcentral.server.patch.task.no_missing_patches_found";
					String tname = TaskUtil.getInstance().getTaskNamefromTaskID(taskId);
					eventutil.addEvent(121, userName, null, i18n, tname, false, customerID);
					if (historyId != null) {
						int patchStatusId = patchConfig.getPatchStatus(historyId);
						if (patchStatusId != 241 && patchStatusId != 242 && patchStatusId != 243 && patchStatusId != 244) {
							patchConfig.updateHistoryPatchStatus(historyId, "No Missing Patches Found", 219);
						}
					}
				}
			} else if (operationType == 3 || operationType == 6) {
				if (downloadPatches(prop, 3)) {
					if (operationType == 6) {
						deployConfig(prop);
					}
				}
			} else if (operationType == 5) {
				updateVulnerabilityDataBase(prop);
			} else if (operationType == 7) {
				deployConfig(prop);
			} else {
				return taskIDTemp;
			}

			// Reached for each handled code except 5, whether or not the step succeeded. Empty or
			// null generated remarks are replaced by a default sentence.
			if (operationType != 5) {
				Properties taskStatusProps = new Properties();
				taskStatusProps.put("STATUS", "COMPLETED");
				taskStatusProps.put("COMPLETIONTIME", System.currentTimeMillis());

				String taskRemarks = patchutil.generateTaskRemarks(tempLogTaskID);
				if (taskRemarks == null || taskRemarks.equals("")) {
					taskRemarks = "Task is successfully completed";
				}

				taskStatusProps.put("REMARKS", taskRemarks);

				DataObject taskDetailsDO = TaskUtil.getInstance().getTaskDetailsDO(tempLogTaskID);
				if (!taskDetailsDO.isEmpty()) {
					TaskUtil.getInstance().updateTaskDetails(tempLogTaskID, taskStatusProps);
				}
				prop.put("taskStatusProps", taskStatusProps);
				// send mail with template
				PatchUtil patchUtil = PatchUtil.getInstance();
				Properties mailProps = patchUtil.getMailContentProperties(tempLogTaskID, operationType);

				// The alert mail is sent only when the parent task has an alert address
				// configured. The JSON carries both task ids, the operation code and the mail
				// content.
				Long parentTaskId = patchConfig.getParentTaskID(tempLogTaskID);
				String email = alertUtil.getAlertEmailAddress("apd-task-alert", parentTaskId);
				if (email != null && !email.isEmpty()) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("TaskID", parentTaskId);
					String module = "APDTask";
					jsonObj.put("AlertType", module);
					jsonObj.put("mailProps", mailProps);
					jsonObj.put("ChildTaskID", tempLogTaskID);
					jsonObj.put("OperationType", operationType);
					jsonObj.put("Email", email);
					DCEMailAlertsHandler.getInstance().sendEMailAlerts("apd-task-alert", module, jsonObj);
					logger.log(Level.INFO, "Successfully sent mail with mail properties : " + mailProps);
					apdlogger.log(Level.INFO, "Successfully sent mail with mail properties : " + mailProps);
				}
			}
		} catch (Exception ex) {
			logger.log(Level.INFO, "Unable to execute the task ", ex);
			throw ex;
		}
		return taskIDTemp;
	}

	/**
	 * Queues one ExternalPatchDownloadTask per patch in the map's patches list, blocks until all
	 * have reported back, then judges the outcome from the patch store. It also updates collection
	 * and download-history statuses, regenerates patch metadata and may queue a collection version
	 * update. It returns false when the store check fails or when the workflow throws.
	 */
	public boolean downloadPatches(Properties properties, int operationType) {
		Long collectionID = (Long) properties.get("collectionID");
		ArrayList patchesArray = (ArrayList) properties.get("patches");
		ArrayList missingPatchList = new ArrayList();
		Long dloadhistoryId = (Long)properties.get("dloadhistoryId");
		Long dloadtaskId = (Long)properties.get("dloadtaskId");
		
		// Two customer keys are read: customer_id, defaulting to 0, is passed to each download
		// task, while customerId further down is used for event logging.
		String isFromSW = "false";
		if(properties.get("isSWTab") != null) {
			isFromSW = properties.get("isSWTab").toString();
		}
		Long customer_id= Long.valueOf(0);
		
		if(properties.get("customer_id") != null) {
			customer_id = (Long)properties.get("customer_id");
		}
		ArrayList missingCopyList =null;
		// Snapshot of the requested ids, recorded in download history before any download starts.
		if(patchesArray != null) {
			missingCopyList = (ArrayList) patchesArray.clone();
		}
		Long taskID = (Long) properties.get("taskId");
		// History bookkeeping. A child task that has a history replaces the parent's old download
		// history with this snapshot and marks the parent "Download Initiated". Otherwise a
		// caller-supplied dloadhistoryId and dloadtaskId are updated the same way. Failures are
		// printed and the download still proceeds.
		if(taskID != null) {
			PatchConfigUtil patchConfig = new PatchConfigUtil();
			Long historyId = patchConfig.getHistoryIdFromChildTask(taskID);
			try {
				Properties execProp = new Properties();
				if(historyId != null) {
					execProp.put("LAST_RESULT", "Download Initiated");
					execProp.put("LAST_RESULT_ID", 236);
					execProp.put("REMARKS", "dc.patch.apd.download_initiated_remarks");
					Long parentTaskId = patchConfig.getParentTaskID(taskID);
					patchConfig.removeOldDownloadHistory(parentTaskId, historyId);
					patchConfig.addTOPatchDownloadHistory(historyId, missingCopyList);
					patchConfig.addOrUpdateTaskExecutionDetails(parentTaskId, execProp);
				}
				else if(dloadhistoryId != null) {
					execProp.put("LAST_RESULT", "Download Initiated");
					execProp.put("LAST_RESULT_ID", 236);
					execProp.put("REMARKS", "dc.patch.apd.download_initiated_remarks");
					patchConfig.addOrUpdateTaskExecutionDetails(dloadtaskId, execProp);
					patchConfig.addTOPatchDownloadHistory(dloadhistoryId, missingCopyList);
					
				}
			}
			catch(Exception ee) {
				ee.printStackTrace();
			}
		}
		Long customerID = (Long) properties.get("customerId");
		String userName = (String) properties.get("userName");
		String downloadAgain = (String) properties.get("downloadAgain");
		if (downloadAgain == null) {
			downloadAgain = "false";
		}
		// Reset before anything is queued, so a true left by an earlier call on this instance
		// cannot end the wait early.
		task_complete = false;
		boolean dloadPatches = true;
		Object remarksArgs = null;
		String i18n = null;
		try {
			long startTime = System.currentTimeMillis();
			// startTime is also passed later to generateProductXML.
			SyMUtil.updateSyMParameter("PACTH_DOWNLOAD_STARTTIME", String.valueOf(startTime));
			apdlogger.log(Level.WARNING, "downloadPatches() start time is  {0} and long value is : {1} ", new Object[] { new Timestamp(startTime), Long.valueOf(startTime/1000)});
			
			ArrayList failedPatches=null, failedFiles=null;
			String isBinaryUpdated = (String)properties.get("isBinaryUpdated");
			if (patchesArray != null && patchesArray.size() > 0) {
				// The collection shows status 13 while downloading. It is replaced after the wait
				// by 15 on failure, or by 14 on success when direct download is off.
				if(collectionID != null) {
					//Update the status to downloading patches..
					CollectionUtil.updateCollectionStatus(collectionID, 13);
				}
				final int size = patchesArray.size();
				if(size > 1) {
					patchutil.generateTaskRemarks(taskID);
				}
				DCTaskListener listener = new DCTaskListener() {
					// noOfPatches is captured from size when the listener is created; one
					// taskCompleted call is expected per patch.
					private int noOfPatches = size, counter = 0;
					private boolean taskStopped = false;

					// Synchronized, so completions arriving from concurrent download threads each
					// add one to the count.
					public synchronized void taskCompleted() {
						counter++;
						apdlogger.log(Level.FINE, "In downloadPatches, noOfPatches is :: " + noOfPatches + " and counter is :: " + counter);
						if (noOfPatches == counter) {
							apdlogger.log(Level.FINE, "In downloadPatches, task_complete is set to true");
							task_complete = true;
						} else {
							apdlogger.log(Level.FINE, "In downloadPatches, task_complete is false");
						}
					}

					public boolean getTaskStopped() {
						return taskStopped;
					}

					public void setTaskStopped(boolean stopped) {
						this.taskStopped = stopped;
					}
				};
				messageutil.sendToMessageBoard(taskID, "Total", String.valueOf(size));
				// With direct download enabled nothing is queued and the wait ends at once.
				// failedPatches and failedFiles stay null, so no collection version task is queued
				// at the end.
				if(PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
					logger.log(Level.INFO, "Skip ExternalPatchDownloadTask");
					task_complete = true;
				}
				else {
					// Patches already at status 223 and patches with failed files are collected
					// before any download is queued. They decide whether
					// UpdateCollectionVersionTask is queued at the end.
					failedPatches = new PatchConfigUtil().getDownloadPatchesByStatus(patchesArray, 223, isBinaryUpdated);
					failedFiles = new PatchConfigUtil().getFailedFilesFromPathces(patchesArray);
					
					for (int i = 0; i < size; i++) {
						Long patchId = (Long) patchesArray.get(i);
						logger.log(Level.INFO, "executing for Patch " + patchId);
						i18n = "desktopcentral.server.patch.task.patch_download_started";
						remarksArgs = epmPatchUtil.getPatchName(patchId);
						eventutil.addEventToPatch(taskID, patchId, EventConstant.PATCH_DOWNLOAD_INPROGRESS, i18n, remarksArgs, customerID);
						messageutil.sendToMessageBoard(taskID, "RequestSent", String.valueOf(i + 1));
						try {
							HashMap taskInfoMap = new HashMap();
							taskInfoMap.put("taskName", "ExternalPatchDownload");
							taskInfoMap.put("schedulerTime", System.currentTimeMillis());
							Integer isUpload = (Integer)properties.get("isUpload");
							// The pool is chosen in this order: upload flag, RedHat patch, Windows
							// 10 feature update, non-Windows platform, then by size. A Windows
							// patch larger than 1073741824 bytes (1 GiB) goes to largedwnPool.
							// Example: 1610612736 bytes is 1.5 and goes there, while exactly 1 GiB
							// is 1.0 and stays in downloadPool.
							int platForm = EPMDataProvider.getInstance().getPlatformType(patchId);
							if(isUpload != null) {
								taskInfoMap.put("poolName", "uploadPool");
							}
							else if(RedHatPatchUtil.getInstance().isRedHatPatchSelected(patchId)){
								taskInfoMap.put("poolName", "redhatDownloadPool");
							}
							else if(patchutil.isWindows10FeaturePackUpdate(patchId)) {
								taskInfoMap.put("poolName", "largedwnPool");
							}
							else if (platForm != PatchConstants.WINDOWS_PLATFORM) {
								taskInfoMap.put("poolName", "macDownloadPool");
							}
							else {
							taskInfoMap.put("poolName", "downloadPool");
							Long lSize = patchutil.getPatchSize(patchId);
							Double patchSize = (lSize.doubleValue());  
							patchSize = (patchSize/1073741824);
							if(patchSize > 1.0) {
								taskInfoMap.put("poolName", "largedwnPool");
							}
							}
							Properties userProps = new Properties();
							userProps.put("patchId", patchId);
							userProps.put("taskId", taskID);
							userProps.put("downloadAgain", downloadAgain);
							userProps.put("listener", listener);
							userProps.put("isSWTab", isFromSW);
							userProps.put("customer_id", customer_id);
							if (userName != null)
								userProps.put("userName", userName);
							ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.ExternalPatchDownloadTask", taskInfoMap, userProps);
							
						} catch (Exception ex) {
							logger.log(Level.INFO, "Error executing the task ", ex);
							// A patch whose task could not be scheduled is counted as complete, so
							// the wait below can still end.
							listener.taskCompleted();
						}
					}
				}
				// This runs after the Linux downloads are queued but before the wait below, so the
				// dependency task may start while patch downloads are still running. The array
				// cast requires every entry to be a Long.
				Long[] patchList = (Long[]) patchesArray.toArray(new Long[patchesArray.size()]);
				if(EPMDataProvider.getInstance().isLinuxPlatFormPatches(patchList)) {
				patchutil.downloadDependenciesForLinux(patchesArray);
				//After the linux platform patches download - Start to download dependencies
				HashMap taskInfoMap = new HashMap();
					taskInfoMap.put("taskName", "DependencyDownloadTask");
					taskInfoMap.put("schedulerTime", System.currentTimeMillis());
					Properties userProps = new Properties();
					logger.log(Level.INFO, "After Linux Patch Download - Starting Dependency Download Schedule");
					ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.DependencyDownloadTask", taskInfoMap, userProps);
				}
				
			} else {
				i18n = "desktopcentral.server.patch.task.download_patches_empty";
				remarksArgs = null;
				eventutil.addEvent(111, userName, null, i18n, remarksArgs, false, customerID);
				task_complete = true;
			}
			int generateCount = 0;
			// Blocks until task_complete is set, polling once per second; it is set either by the
			// listener after every queued download has reported back, or directly when direct
			// download is enabled or the list is empty. If none of these happens, for example
			// when a listener call never arrives, this loop does not end.
			do {
				Thread.sleep(1000);
				// Every 30 polls, about 30 seconds, the task remarks are refreshed with progress,
				// and the count starts again.
				if((++generateCount) >= 30) {
					patchutil.generateTaskRemarks(taskID, 3, false);
					generateCount = 0;
				}
			} while (!task_complete);
			apdlogger.log(Level.FINE, "In while where task_complete is ::" + task_complete);
			try {
				Properties remarkProps = new Properties();
				// Final remarks are built from the download results after the wait. A failure here
				// is printed and does not change the return value.
				String dloadRemarks = patchutil.generateTaskRemarks(taskID, 3, true);
				remarkProps.put("REMARKS", I18N.getMsg("dc.patch.util.downloadremarks1", new Object[] { dloadRemarks }));
				TaskUtil.getInstance().updateTaskDetails(taskID, remarkProps);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			try {
				boolean contDeploy = new PatchConfigUtil().isContDeploymentEnabled(collectionID);
				boolean isAllPatchFailed = new PatchConfigUtil().allPatchesDownloadFailedStatus(patchesArray);
				// The download counts as failed when the store does not report the patches as
				// present, unless continued deployment is on and some patch is in the store
				// (allPatchesDownloadFailedStatus answers false only when none is).
				if ( !epmPatchUtil.getPatchStatusInStore(patchesArray) 
						&& (!contDeploy || !isAllPatchFailed)) {
					// Only this check decides dloadPatches. The status updates and history work
					// below are inside the same try, and their exceptions are printed without
					// changing the result.
					apdlogger.log(Level.INFO, "updating CollectionStatus to failed");
					dloadPatches = false;
					if(collectionID != null) {
						apdlogger.log(Level.INFO, "updating CollectionStatus to failed for collectionID ::"+collectionID);
						//Update status as download failed
						CollectionUtil.updateCollectionStatus(collectionID, 15);
					}
				} else {
					apdlogger.log(Level.INFO, "updating CollectionStatus to success");
					if(collectionID != null) {
						apdlogger.log(Level.INFO, "updating CollectionStatus to success for collectionID ::"+collectionID);
						if (!PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
							CollectionUtil.updateCollectionStatus(collectionID, 14);
						}
					}
				}
				
				
				// For download-history runs, counts are read from the store-refreshed history. The
				// history, and its linked deploy collection, count as failed only when both the
				// failed-patch count and the count of patches with failed files are non-zero.
				// Example: 2 failed patches with 0 failed files is recorded as "Patches
				// Downloaded" and sets the collection to 1.
				if(dloadhistoryId != null) {
					PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
					EPMPatchUtil.getInstance().updateDownloadHistoryWithStoreData(dloadhistoryId, patchesArray);
					JSONObject patchJson = patchConfigUtil.getDloadPatchCountJsonForHistory(dloadhistoryId);
				     int success = patchJson.getInt("222");
				     int failure = patchJson.getInt("223");
				     int patchesWithFailedFiles = patchConfigUtil.getDloadFailedFileCountForHistory(dloadhistoryId);
				     int available = patchJson.getInt("221");
				     success = success + available;
				     Properties execProp = new Properties();
				     Integer opType = null;
				     DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(dloadtaskId);
				     Row taskRow = taskDO.getRow("TaskDetails");
				     opType = (Integer)taskRow.get("TYPE");
				     if(failure != 0 && patchesWithFailedFiles != 0) {
				    	 patchConfigUtil.updateHistoryPatchStatus(dloadhistoryId, "Downloading Failed", 217);
				     }
				     else {
				    	 patchConfigUtil.updateHistoryPatchStatus(dloadhistoryId, "Patches Downloaded", 218);
				     }
					// Execution details for dloadtaskId are rebuilt from the history using that
					// task's TYPE, so a TaskDetails row must exist for dloadtaskId.
					execProp = patchConfigUtil.getcurrentExecuDetails(dloadhistoryId, opType, execProp, Boolean.TRUE);
					logger.log(Level.INFO, "updating TaskExecutionDetails table with execProp  :: " + execProp);
					patchConfigUtil.addOrUpdateTaskExecutionDetails(dloadtaskId, execProp);
					Long deployCollId = patchConfigUtil.getDeployCollIdFromHistoryId(dloadhistoryId);
					if(deployCollId != null) {
						if(failure != 0 && patchesWithFailedFiles != 0) {
							CollectionUtil.updateCollectionStatus(deployCollId,15);
						}
						else {
							CollectionUtil.updateCollectionStatus(deployCollId,1);
						}
					}
				}
			
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			
			try {
				// Metadata is regenerated after every download. Only SyMException is caught here,
				// so any other exception reaches the outer catch and makes the method return
				// false.
				ArrayList collList = new PatchConfigUtil().getTestGroupCollnForPatches(patchesArray);
				if(collList != null && collList.size() > 0) {
					logger.log(Level.INFO, "Generating collection to patch XMLs");
					PatchUtil.getInstance().generateCollToPatchXML(collList);
					logger.log(Level.INFO, "Generated collection to patch XMLs");
				}
				
				// If DS Direct Download Settings enabled will not generate patch products zip
				if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
				    logger.log(Level.INFO, "Skip generation of patch products zip");
				} else {
				    PatchHandler patchhandler = PatchHandler.getInstance();
				    patchhandler.generateProductXML(startTime);

				    Properties pro = new Properties();
				    pro.setProperty("OPERATION_TYPE", String.valueOf(1));

				    PatchUtil.getInstance().executeAsAsynTask(pro);
				    //Generate global patch metadata
				    DCMetaDataUtil.getInstance().generateGlobalMetaData();
				}
			}
			catch(SyMException ex) {
				logger.log(Level.WARNING, "Caught exception while generating patchmeta data", ex);
			}
			// Queued when patches had failed before this run or had failed files. Null values are
			// replaced by empty strings because Properties rejects null values.
			if (((failedPatches!=null && failedPatches.size() > 0) || (failedFiles!=null && failedFiles.size() > 0))) {
				HashMap taskInfoMap = new HashMap();
				taskInfoMap.put("schedulerTime", System.currentTimeMillis());
				String taskClassName = "com.adventnet.sym.server.patch.task.UpdateCollectionVersionTask";
				Properties customProps = new Properties();
				customProps.put("failedPatches", failedPatches);
				customProps.put("isBinaryUpdated", isBinaryUpdated==null?"":isBinaryUpdated);
				customProps.put("failedFiles", failedFiles);
				customProps.put("collectionID", collectionID==null?"":collectionID);
				ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, customProps);
			}
		} catch (Exception e) {
			// Any other exception, including an interrupt during the wait, ends the workflow and
			// makes the result false.
			logger.log(Level.INFO, "Exception occured while executing the patch download workflow " + e.getMessage());
			e.printStackTrace();
			dloadPatches = false;
		}
		apdlogger.log(Level.INFO, "end of downloadPatches where dloadPatches is ::" + dloadPatches);
		// Set to false by the status check or when the download workflow throws.
		return dloadPatches;
	}

	/**
	 * Writes operationType 7 into the caller's map, then deploys the collection through
	 * PatchConfigHandler with code 7. Missing repository-window flags default to false. Returns
	 * true once deployCollection returns without throwing.
	 */
	public boolean deployConfig(Properties properties) throws SyMException {
		properties.put("operationType", 7);
		Long taskID = (Long) properties.get("taskId");
		Long collectionId = (Long) properties.get("collectionId");
		try {
			// Without isModified or a collection id an event is logged and false returned; any
			// later exception is printed and false is returned.
			if (properties.get("isModified") == null || collectionId == null) {
				String i18n = "desktopcentral.server.patch.task.deploy_config_failed";
				eventutil.addTaskToEventLog(taskID, 111, i18n, null);
				return false;
			}
			String userName = (String)properties.get("userName");
			List oldFilterDOList = (List)properties.get("oldFilterDOList");
			
			Boolean oldRWType = (Boolean)properties.get("OLD_REPWINDOW_TYPE");
			Boolean newRWType = (Boolean)properties.get("IS_REPWINDOW_ENABLED");
			
			if(oldRWType == null){
				oldRWType = Boolean.FALSE;
			}
			
			if(newRWType == null){
				newRWType = Boolean.FALSE;
			}
			
			PatchConfigHandler.getInstance().deployCollection(collectionId, 7, oldFilterDOList, userName, oldRWType, newRWType);
		} catch (Exception ee) {
			ee.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Dispatches one patch scan per device through the notification service, sharing a counting
	 * listener, then registers the devices for group notification with a timeout. It does not wait
	 * for the scans. It returns true once registration is reached, even if some dispatches failed,
	 * and false if an exception escapes the outer try.
	 */
	public boolean scanDevice(Properties properties) {
		try {
			int operationType = 1;
			Long taskID = (Long) properties.get("taskId");
			Boolean isAgentInstall = (Boolean) properties.get("isAgentInstall");
			Boolean isPatchScan = (Boolean) properties.get("isPatchScan");
			String userName = (String) properties.get("userName");
			Long customerId = (Long) properties.get("customerId");
			Long techId = (Long) properties.get("techId");
			Integer scanType = null;
			
			boolean waitForTimeout = true;
			if(properties.get("WAIT_SCAN_TIMEOUT") != null && "false".equalsIgnoreCase((String)properties.get("WAIT_SCAN_TIMEOUT"))){
				waitForTimeout = false;
			}
			if(properties.get("SCAN_TYPE") != null){
				// SCAN_TYPE must be a numeric String. Any other value throws and makes the method
				// return false.
				scanType = Integer.valueOf((String)properties.get("SCAN_TYPE"));
			}
			long actualTimer = -1L;
			// The timeout handed to the group notification properties below.
			int timeout = 1800000;
			String i18n = null;

			Object remarksArgs = null;
			task_complete = false;
			if (isAgentInstall == null) {
				isAgentInstall = Boolean.valueOf(false);
			}
			if (isPatchScan == null) {
				isPatchScan = Boolean.valueOf(false);
			}
			ArrayList deviceArray = (ArrayList) properties.get("devices");
			if (deviceArray != null && deviceArray.size() > 0) {
				int size = deviceArray.size();
				if(size > 1) {
					patchutil.generateTaskRemarks(taskID);
				}
				DCTaskListener listener = new DCTaskListener() {
					// Counts scan completions for this call and sets task_complete when every
					// device has reported.
					private int noOfDevices = size;
					private int counter = 0;
					private boolean taskStopped = false;

					public void taskCompleted() {
						counter++;
						if (noOfDevices == counter) {
							task_complete = true;
						}
					}

					public boolean getTaskStopped() {
						return taskStopped;
					}

					public void setTaskStopped(boolean stopped) {
						this.taskStopped = stopped;
					}
				};
				for (int i = 0; i < size; i++) {
					try {
						// When RemoteResourceUtil reports the patch scan status as true, the rows
						// still in progress are marked failed and no further devices are
						// dispatched. The status is set to FALSE after the loop.
						if (RemoteResourceUtil.getInstance().getPatchScanStatus()) {
							Criteria scanCrit = new Criteria(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"), Integer.valueOf(StatusConstants.PATCH_SCAN_INPROGRESS), QueryConstants.EQUAL);
							PatchUtil util = PatchUtil.getInstance();
							util.updateScanStatusToFail(scanCrit);
							
							task_complete = true;
							break;
						}
						Long deviceId = (Long) deviceArray.get(i);
						HashMap taskInfoMap = new HashMap();
						taskInfoMap.put("taskName", "ScanDevice");
						taskInfoMap.put("schedulerTime", System.currentTimeMillis());
						Properties userProps = new Properties();
						userProps.put("deviceId", deviceId);
						userProps.put("taskId", taskID);
						userProps.put("operationType", operationType);
						userProps.put("isAgentInstall", isAgentInstall);
						userProps.put("isPatchScan", isPatchScan);
						if(scanType != null){
							userProps.put("SCAN_TYPE", scanType);
						}
						userProps.put("listener", listener);
						if (userName != null)
							userProps.put("userName", userName);
						// A patch scan logs a per-device event and updates the message board;
						// other scans only write a log line.
						if (isPatchScan.booleanValue()) {
							i18n = "desktopcentral.server.patch.task.resource_scan_started";
							remarksArgs = patchutil.getDeviceName(deviceId);
							eventutil.addEventToResource(taskID, deviceId, EventConstant.RESOURCE_SCAN_INPROGRESS, i18n, remarksArgs, customerId);
							messageutil.sendToMessageBoard(taskID, "RequestSent", String.valueOf(i + 1));
						} else {
							logger.log(Level.INFO, "Started to scan resource " + deviceId + " for identifying the patch status.");
						}
						
						DCApiFactoryProvider.getNotificationServiceAPI().initiatePatchScan(deviceId,userProps,taskInfoMap);
						
					} catch (Exception ex) {
						// A failed dispatch is logged and the loop moves on to the next device.
						logger.log(Level.INFO, "Error executing the task ", ex);
					}
				}
			} else {
				// With no devices an event is logged. Execution still continues to the status
				// reset and the notification registration below.
				i18n = "desktopcentral.server.patch.task.devicelist_empty";
				eventutil.addEvent(EventConstant.RESOURCE_SCAN_INFO, userName, null, i18n, null, false, customerId);
				task_complete = true;
			}
			RemoteResourceUtil.getInstance().setPatchScanStatus(Boolean.FALSE);
			Column scanStatusCol = Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID");
			Criteria statusCriteria = new Criteria(scanStatusCol, Integer.valueOf(227), QueryConstants.EQUAL);
			
			// The custom properties carry the same values that onScanComplete takes as parameters.
			Properties cprop = new Properties();
			cprop.put("deviceArray", deviceArray);
			cprop.put("customerId", customerId);
			cprop.put("taskID", taskID);
			cprop.put("userName", userName);
			cprop.put("techId", techId);
			GroupEventProperties gEventProps = new GroupEventProperties();
			gEventProps.setCustomProperties(cprop);
			gEventProps.setTimeOut(timeout);
			GroupEventNotifier.getInstance().addGroupIdsForNotification(deviceArray, GroupEventNotifierConstants.PATCH_SCAN_ONDEMAND, gEventProps);
			
			return true;
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception occured while executing the inventory and scanning workflow " + e.getMessage());
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Reads the PatchClientScanStatus rows with status 227, the same status value scanDevice uses
	 * in its criteria.
	 */
	public DataObject getScanStatusDO() throws DataAccessException {
		Column scanStatusCol = Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID");
		Criteria statusCriteria = new Criteria(scanStatusCol, Integer.valueOf(227), QueryConstants.EQUAL);
		return SyMUtil.getPersistence().get("PatchClientScanStatus", statusCriteria);
	}

	/**
	 * Marks a timeout, status 226 with error code 5104, only for resources that are both in the
	 * DataObject and in deviceArray. Example: rows for 1, 2 and 3 with deviceArray [2,5] update
	 * only resource 2.
	 */
	public void onScanTimeout(DataObject resourceStatusDO, ArrayList deviceArray) throws DataAccessException {
		Iterator iterator = resourceStatusDO.get("PatchClientScanStatus", "RESOURCE_ID");
		while (iterator.hasNext()) {
			Long resourceId = (Long) iterator.next();
			if (deviceArray.contains(resourceId)) {
				patchutil.updateClientScanStatus(resourceId, 0, 226, "dc.patch.server.task.scanning_time_out");
				PatchUtil.updatePatchScanFailedErrorCode(resourceId, 5104);
			}
		}
	}
	
	/**
	 * Clears the type-1 pending operations for the devices when any of them is a WAN resource. It
	 * then builds the scan remarks text, and a failure while doing so is printed.
	 */
	public void onScanComplete(ArrayList deviceArray, Long taskID, String userName, Long customerId, Long techId ) throws Exception{
		WANHandler wanHandler = WANHandler.getInstance();
		if (wanHandler.containsWANResource(deviceArray)) {
			wanHandler.clearResourceOperations(1, deviceArray);
		}
		try {
			Properties remarkProps = new Properties();
			String scanRemarks = patchutil.generateTaskRemarks(taskID, 1, true);
			remarkProps.put("REMARKS", I18N.getMsg("dc.patch.util.scanremarks", new Object[] { scanRemarks }));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when CustomerInfoUtil.isSAS is set. Otherwise it hides earlier sync messages,
	 * suspends the patch scan queue, sets dbupdate_inprogress, shows the progress message and
	 * queues UpdateDBTask in syncPool without waiting. Nothing in this method resumes the queue or
	 * resets the flag, and an exception after the suspend is only logged.
	 */
	public void updateVulnerabilityDataBase(Properties properties) {
		if(CustomerInfoUtil.isSAS){
			logger.log(Level.INFO, "Sync is not applicable");
			return;
		}
		
		try {
			MessageProvider.getInstance().hideMessage("PATCH_DB_SYNC_DOWNLOAD_FAILED");
			MessageProvider.getInstance().hideMessage("PATCH_DB_SYNC_NOW");
			MessageProvider.getInstance().hideMessage("PATCH_DB_SQL_DUMB_FAILED");
			MessageProvider.getInstance().hideMessage("PATCH_DB_SQL_SYNC_FAILED");
			MessageProvider.getInstance().hideMessage("PATCH_DB_ZIP_SYNC_FAILED");
			MessageProvider.getInstance().hideMessage("VUL_DB_NOT_UPTODATE");
			patchutil.suspendPatchScanQueue();
			DBSyncHandler.updateStaticCrawlerParam("dbupdate_inprogress", "true");
			MessageProvider.getInstance().unhideMessage("VUL_DB_UPDATE_PROGRESS");
			Long taskID = (Long) properties.get("taskId");
			String userName = (String) properties.get("userName");
			HashMap taskInfoMap = new HashMap();
			taskInfoMap.put("taskName", "UpdateDB");
			taskInfoMap.put("schedulerTime", System.currentTimeMillis());
			taskInfoMap.put("poolName", "syncPool");

			Properties userProps = new Properties();
			if (userName != null)
				userProps.put("userName", userName);
			if(properties.get("isScheduled") != null) {
				userProps.put("isScheduledMode", properties.get("isScheduled"));
			}
			// Any non-null value is forwarded as "true". For example Boolean.FALSE still requests
			// a local update.
			if(properties.get("isLocalDBUpdate") != null )
			    userProps.put("isLocalDBUpdate", "true");
			if(properties.get("scheduleName") != null) {
				userProps.put("scheduleName",properties.get("scheduleName"));
			}
			// The listener is bound to this task id so that the update task can report progress
			// against it.
			CRSStatusListener msgListner = new PackageCRSStatusListenerImp(taskID);
			userProps.put("msgListner", msgListner);
			userProps.put("taskId", taskID);
			ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.UpdateDBTask", taskInfoMap, userProps);
			logger.log(Level.INFO, "executing for update db " + taskID);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception occured while executing the updateVulnerability workflow due to : " + e.getMessage(), e);
			
		}
	}

	/**
	 * Builds a collection from the map's patches and taskId and returns its id, which may be null.
	 */
	private Long defineConfig(Properties properties) {
		ArrayList patchList = (ArrayList) properties.get("patches");
		PatchConfigUtil patchConfig = new PatchConfigUtil();
		Long taskID = (Long) properties.get("taskId");
		Long collectionID = patchConfig.collectionForMissingPatches(patchList, taskID);
		return collectionID;
	}
}
