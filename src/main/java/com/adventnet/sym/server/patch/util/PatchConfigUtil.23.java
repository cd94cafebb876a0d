package com.adventnet.sym.server.patch.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Logger;
import org.json.JSONObject;

public class PatchConfigUtil {

  private Logger logger = Logger.getLogger("PatchManagementLogger");
  
  
  /**
   * Builds the display details for an automated patch deployment task: template, status, target
   * counts, update types, applications, approval age, expiry and email alerts. Any exception is
   * printed and the map is returned with whatever was filled in before it, so callers can get a
   * partial map.
   */
  public Hashtable getAPDTaskDetails(Long taskID) {
      Hashtable taskDetails = new Hashtable();
      try {
          DataObject dcdo;
          Long templateId = new Long(-1);
          DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
          long collectionId = getCollectionIdFromTask(taskID);
          DataObject collectionToTemplateDO = DeploymentTemplateHandler.getCollectionToTemplateDO(collectionId);         
          // With no template mapping, the template id stays -1 and the window details are looked
          // up for -1.
          if (!collectionToTemplateDO.isEmpty()) {
              Row r = collectionToTemplateDO.getRow("CollnToDeployTemplate");
              templateId = ((Long)r.get("TEMPLATE_ID"));
              taskDetails = tempHandler.getTemplateDetailsHash(templateId);
          }
          taskDetails.put("TEMPLATE_ID",templateId);
          taskDetails.put("WINDOW_DETAILS", tempHandler.getTemplateWindowDetails(templateId));
          int collectionStatus = CollectionUtil.getCollectionStatus(collectionId);
          String currState = "--";
          taskDetails.put("Status",collectionStatus);
          // Only collection states 75 and 5 show their label from ConfigStatusDefn; every other
          // state is shown as active.
          if (collectionStatus == 75 || collectionStatus == 5) {
              Column resCol = Column.getColumn("ConfigStatusDefn", "STATUS_ID");
              Criteria cri = new Criteria(resCol, collectionStatus, QueryConstants.EQUAL);
              DataObject resDO = SyMUtil.getPersistence().get("ConfigStatusDefn", cri);
              // If no label row exists, the status stays "--".
              if (!resDO.isEmpty()) {
                  currState = (String) resDO.getFirstValue("ConfigStatusDefn", "LABEL");
                  currState = I18N.getMsg(currState);
              }
          } else {
              currState = I18N.getMsg("dc.common.Active");
          }
          taskDetails.put("TaskStatus", currState);
          DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);
          Row taskRow = taskDO.getRow("TaskDetails");
          String tname = (String) taskRow.get("TASKNAME");
          String description = (String) taskRow.get("DESCRIPTION");
          int operationType = (Integer) taskRow.get("TYPE");
          taskDetails.put("taskName",tname);
          taskDetails.put("Description",description);
          taskDetails.put("operationType",operationType);
          Integer opType = (Integer)taskRow.get("TYPE");
          boolean needupdatesData = true;
          String depOption = I18N.getMsg("dc.patch.apdtransformer.Downloadanddeploy_option") ;
          String msUpdatesandSeverities = I18N.getMsg("desktopcentral.common.not_applicable");
          String tpSeverities = I18N.getMsg("desktopcentral.common.not_applicable");
          String msApplications = I18N.getMsg("desktopcentral.common.not_applicable");
          String tpApplications = I18N.getMsg("desktopcentral.common.not_applicable");         
          String avApplications = null;
          int msAppType = 0;
          int tpAppType = 0;
          Hashtable statusCountHash = CollectionUtil.getTargetResourcesCountWithStatusFromSummaryTable(collectionId);
          LinkedHashMap targetCount = new LinkedHashMap();
          // These casts unbox straight from the hash, so a missing key throws a
          // NullPointerException that the outer catch swallows, leaving the details gathered up to
          // this point.
          int success = (Integer) statusCountHash.get(CollectionUtil.SUCCEEDED_TARGETS_COUNT);
          // The "failed" bucket is filled from the retry-in-progress count, not a plain failed
          // count.
          int failed = (Integer) statusCountHash.get(CollectionUtil.RETRY_INPROGRESS_TARGETS_COUNT);
          int total = (Integer) statusCountHash.get(CollectionUtil.TOTAL_TARGETS_COUNT);
          int inprogress = (Integer) statusCountHash.get(CollectionUtil.INPROGRESS_TARGETS_COUNT);
          int yetToApply = (Integer) statusCountHash.get(CollectionUtil.YET_TO_APPLY_TARGETS_COUNT);
          // The summary counts yet-to-apply targets including those in progress, so in-progress
          // ones are subtracted to avoid counting a machine twice; for example 10 yet-to-apply
          // with 3 in progress reports 7.
          yetToApply = yetToApply - inprogress;
          String currentStatus1 = "";
          if (total != 0) {
              targetCount.put(I18N.getMsg("dc.admin.patch.apd.fully_patched_machine"), success);
              targetCount.put(I18N.getMsg("dc.admin.patch.apd.not_fully_patched_machine_fail"), failed);
              targetCount.put(I18N.getMsg("dc.admin.patch.apd.not_patching_process_machine"), inprogress);
              targetCount.put(I18N.getMsg("dc.admin.patch.apd.not_fully_patched_machine"), yetToApply);
              currentStatus1 = targetCount.toString();
          } else {
              currentStatus1 = I18N.getMsg("dc.systools.execStat.notargetsavail");
          }
          int platFormID = getTaskPlatForm(taskID);
          taskDetails.put("platFormID", platFormID);
          taskDetails.put("opType", opType);
          taskDetails.put("DeploymentStatus", currentStatus1);
          taskDetails.put("depOption", depOption);
          Long creationTime = (Long) taskRow.get("CREATIONTIME");
          taskDetails.put("creationTime", Utils.getEventTime(creationTime));
          Long modifiedTime = (Long) taskRow.get("MODIFIEDTIME");
          // A modified time of 0 means the task was never edited, so the creation time is shown
          // instead; a null here would throw on unboxing.
          if (modifiedTime != 0) {
              taskDetails.put("modifiedTime", Utils.getEventTime(modifiedTime));
          } else {
              taskDetails.put("modifiedTime", Utils.getEventTime(creationTime));
          }
          SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskToUserRel"));
          Join j = new Join("TaskToUserRel", "AaaUser", new String[] {"LAST_MODIFIED_BY" }, new String[] {"USER_ID" }, 2);
          sq.addJoin(j);
          sq.setCriteria(new Criteria(Column.getColumn("TaskToUserRel", "TASK_ID"), taskID, QueryConstants.EQUAL));
          sq.addSelectColumn(Column.getColumn("TaskToUserRel", "TASK_ID"));
          sq.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
          sq.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME"));
          DataObject dobj = SyMUtil.getPersistence().get(sq);
          // When the join returns a row with an empty first name, modifiedBy is left unset instead
          // of "--".
          if (!dobj.isEmpty()) {
              Row r = (dobj.getFirstRow("AaaUser"));
              String lastModifiedBy = (String) r.get("FIRST_NAME");
              if (lastModifiedBy != null && !lastModifiedBy.equals("")) {
                  taskDetails.put("modifiedBy", lastModifiedBy);
              }
          } else {
              taskDetails.put("modifiedBy", "--");
          }
          Integer[] patchType = PatchUtil.getInstance().getPatchTypeList(taskID);
          if (patchType != null) {
              for (int i = 0; i < patchType.length; i++) {
                  String severityStr = "";
                  int updateId = patchType[i];
                  String updateStr = "";
                  Boolean isMsUpdate = Boolean.TRUE;
                  // Type 0 is the only one whose severities are always listed; type 1 lists them
                  // only when the platform id is 1.
                  if (updateId == 0) {
                      updateStr = I18N.getMsg("dc.common.SECURITY") ;
                      Integer[] severity = PatchUtil.getInstance().getSeverityList(taskID, 0);
                      severityStr = getSeverityString(severity);
                      updateStr = updateStr +" (" +severityStr + ") ";
                  } else if (updateId == 1) {
                      if (platFormID == 1) {
                          updateStr = I18N.getMsg("dc.patch.configutil.Non_Security") ;
                          Integer[] severity = PatchUtil.getInstance().getSeverityList(taskID, 1);
                          severityStr = getSeverityString(severity);
                          updateStr = updateStr +" (" +severityStr + ") ";
                      } else {
                          updateStr = I18N.getMsg("dc.patch.configutil.Non_Security") ;
                      }
                  } else if (updateId == 2) {
                      // Type 2 goes to the third-party list instead of the Microsoft one, and its
                      // text is only the severity string.
                      Integer[] severity = PatchUtil.getInstance().getSeverityList(taskID, 2);
                      updateStr = getSeverityString(severity);
                      isMsUpdate = Boolean.FALSE;
                  } else if (updateId == 4) {
                      // Type 4 sets its own key and leaves updateStr empty, so it is added to
                      // neither list.
                      avApplications = I18N.getMsg("dc.admin.patch.Definition_Updates");
                      taskDetails.put("avApplications", avApplications);
                  } else if (updateId == 5) {
                      updateStr = I18N.getMsg("dc.common.SERVICE_PACK");
                  } else if (updateId == 6) {
                      updateStr = I18N.getMsg("dc.admin.patch.Feature_Packs"); //Feature Pack        
                  } else if (updateId == 7) {
                      updateStr = I18N.getMsg("dc.admin.patch.Rollups"); //Roll-up Patches
                  } else if (updateId == 10) {
                      updateStr = I18N.getMsg("dc.admin.patch.Optional_Updates"); //Optional updates
                  } else if (updateId == 11) {
                      updateStr = I18N.getMsg("dc.admin.patch.Preview_Rollups");
                  }
                  // Ids not handled above leave updateStr empty and are skipped.
                  if (!updateStr.equals("")) {
                      if (isMsUpdate) {
                          // The not-applicable message doubles as the "nothing added yet" marker,
                          // so the first entry replaces it and later ones are appended after a
                          // comma; for example Security then Service Pack gives "Security (…) ,
                          // Service Pack".
                          if (msUpdatesandSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable"))) {
                              msUpdatesandSeverities = updateStr;
                          } else {
                              msUpdatesandSeverities = msUpdatesandSeverities+", "+updateStr;
                          }
                      } else {
                          // Same marker rule as the Microsoft list, applied to third-party
                          // severities.
                          if (tpSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable"))) {
                              tpSeverities = updateStr;
                          } else {
                              tpSeverities = tpSeverities+", "+updateStr;
                          }
                      }
                  }
              }
          }
          // Application filters are read only when at least one Microsoft update type was listed;
          // otherwise msApplications keeps the not-applicable message.
          if (!msUpdatesandSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable"))) {
              DataObject applicationDO = getAPDApplicationDO(taskID, 0);
              // No filter row means every application is covered, shown as "All".
              if (!applicationDO.isEmpty()) {
                  Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                  msAppType = (Integer) appTypeRow.get("FILTER_TYPE");
                  // A filter type of 0 keeps msApplications at not-applicable even though filter
                  // rows exist; any other value lists the selected product names.
                  if (msAppType != 0) {
                      String selectedMSAppNames = "";
                      Iterator it = applicationDO.getRows("APDTaskToApplications");
                      while (it.hasNext()) {
                          Row r = (Row) it.next();
                          Integer proID = (Integer) r.get("PRODUCT_ID");
                          String proName = EPMPatchUtil.getInstance().getProductName(proID);
                          // Products with no name are left out, so the list can end up empty if
                          // none resolve.
                          if ((proName != null) && (!proName.equalsIgnoreCase(""))) {
                              if (selectedMSAppNames.equalsIgnoreCase("")) {
                                  selectedMSAppNames = proName;
                              } else {
                                  selectedMSAppNames = selectedMSAppNames + ", " + proName;
                              }
                          }
                      }
                      msApplications = selectedMSAppNames;
                  }
              } else {
                  msApplications = I18N.getMsg("dc.common.ALL");
              }
          }
          // Same handling as the Microsoft applications, using application type 1.
          if (!tpSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable"))) {
              DataObject applicationDO = getAPDApplicationDO(taskID, 1);
              if (!applicationDO.isEmpty()) {
                  Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                  tpAppType = (Integer) appTypeRow.get("FILTER_TYPE");
                  if (tpAppType != 0) {
                      String selectedTPAppNames = "";
                      Iterator it = applicationDO.getRows("APDTaskToApplications");
                      while (it.hasNext()) {
                          Row r = (Row) it.next();
                          Integer proID = (Integer) r.get("PRODUCT_ID");
                          String proName = EPMPatchUtil.getInstance().getProductName(proID);
                          if ((proName != null) && (!proName.equalsIgnoreCase(""))) {
                              if (selectedTPAppNames.equalsIgnoreCase("")) {
                                  selectedTPAppNames = proName;
                              } else {
                                  selectedTPAppNames = selectedTPAppNames + ", " + proName;
                              }
                          }
                      }
                      tpApplications = selectedTPAppNames;
                  }
              } else {
                  tpApplications = I18N.getMsg("dc.common.ALL");
              }
          }
          taskDetails.put("msUpdatesandSeverities", msUpdatesandSeverities);
          taskDetails.put("tpSeverities", tpSeverities);
          String msApplicationsShown = msApplications;
          // Lists over 140 characters keep the full text under its own key and show only the first
          // 120; shorter lists set only the shown key.
          if (msApplications.length()>140) {
              taskDetails.put("msApplications", msApplications);
              msApplicationsShown = msApplications.substring(0, 120);
          }
          taskDetails.put("msApplicationsShown", msApplicationsShown);
          String tpApplicationsShown = tpApplications;
          // Same 140/120 cut as the Microsoft list.
          if (tpApplications.length()>140) {
              taskDetails.put("tpApplications", tpApplications);
              tpApplicationsShown = tpApplications.substring(0, 120);
          }
          taskDetails.put("tpApplicationsShown", tpApplicationsShown);
          taskDetails.put("msAppType", msAppType);
          taskDetails.put("tpAppType", tpAppType);         
          Criteria crit = new Criteria(Column.getColumn("APDTaskToDays", "TASK_ID"), taskID, QueryConstants.EQUAL);
          dcdo = SyMUtil.getPersistence().get("APDTaskToDays", crit);
          // Only the first day row is used; -1 marks that no approval-age limit was set, and
          // DATE_TYPE is then left out.
          if(!dcdo.isEmpty()){
               Row r = (Row) dcdo.getRows("APDTaskToDays").next();
               Integer days = (Integer) r.get("DAYS");
               Integer dateType = (Integer) r.get("DATE_TYPE");
               taskDetails.put("PATCHES_APPROVED_BEFORE", days);
               taskDetails.put("DATE_TYPE", dateType);
          }
          else{
              taskDetails.put("PATCHES_APPROVED_BEFORE", -1);
          }
          
          Hashtable expiryHash = getAPDExpirySettings(taskID);
          taskDetails.put("EXPIRY_ENABLE", expiryHash.get("EXPIRY_ENABLE"));
          taskDetails.put("EXPIRY_PERIOD", expiryHash.get("EXPIRY_PERIOD"));
          DataObject alertsDo = getTaskNotifyDo(taskID);
          Long failureNotifyTaskId = null;
          Long reportNotifyTaskId = null;
          String email = "";
          int reportTime = 3;
          int emailDuration = 3;
          boolean emailEnabled = false;
          boolean failedNotifyEnable = false;
          boolean reportNotify = false;
          // Notification defaults apply when there is no alert row: both flags false and periods
          // of 3 hours.
          if(!alertsDo.isEmpty()){
              Row rr = alertsDo.getRow("AlertSettingsForAPD");   
              email = (String) rr.get("EMAIL_ADDR");
              failedNotifyEnable = (Boolean) rr.get("FAILED_NOTIFY_ENABLE");
              if (failedNotifyEnable) {
                  failureNotifyTaskId = (Long) rr.get("FAILURE_NOTIFY_TASK_ID");
              }
              reportNotify = (Boolean) rr.get("REPORT_NOTIFY_ENABLE");
              if (reportNotify) {
                  reportNotifyTaskId = (Long) rr.get("REPORT_NOTIFY_TASK_ID");
              }
          }
          String nextMailNotifyForFailure = "0";
          String nextMailNotifyForDailyReport = "0";
          // These keys are added only when failure notification is enabled; a missing task id
          // leaves the next run as "0".
          if (failedNotifyEnable) {
              if (failureNotifyTaskId!=null) {
                  Long periodicTimePeriod = ApiFactoryProvider.getSchedulerAPI().getPeriodicTimePeriod(failureNotifyTaskId);
                  if(periodicTimePeriod!=null){
                      // The scheduler period is in seconds, so dividing by 3600 gives whole hours;
                      // for example 10800 becomes 3.
                      emailDuration = periodicTimePeriod.intValue()/3600;
                  }
                  Long schedulerClassId = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(failureNotifyTaskId);
                  if (schedulerClassId!=null) {
                      // "-1" is the value shown if the next-run lookup below throws before it is
                      // replaced.
                      nextMailNotifyForFailure = "-1";
                      Long notifyTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassId);
                      long nextExecutionTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(notifyTaskId);
                      nextMailNotifyForFailure = Utils.getTime(nextExecutionTime);
                  } else {
                      // "-1" marks a notification task that has no scheduler class.
                      nextMailNotifyForFailure = "-1";
                  }
              } 
              taskDetails.put("email", email);            
              taskDetails.put("failedNotify", true);
              taskDetails.put("emailduration", emailDuration);
              taskDetails.put("nextMailNotifyForFailure", nextMailNotifyForFailure);
          }
          // The report keys follow the same rules as the failure keys, and email is written again
          // so it is present if only this is enabled.
          if (reportNotify) {
              if (reportNotifyTaskId!=null) {
                  Long periodicTimePeriod = ApiFactoryProvider.getSchedulerAPI().getPeriodicTimePeriod(reportNotifyTaskId);
                  if(periodicTimePeriod!=null){
                      reportTime = periodicTimePeriod.intValue()/3600;
                  }
                  Long schedulerClassId = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(reportNotifyTaskId);
                  if (schedulerClassId!=null) {
                      nextMailNotifyForDailyReport = "-1";
                      Long notifyTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassId);
                      long nextExecutionTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(notifyTaskId);
                      nextMailNotifyForDailyReport = Utils.getTime(nextExecutionTime);
                  } else {
                      nextMailNotifyForDailyReport = "-1";
                  }
              } 
              taskDetails.put("email", email);            
              taskDetails.put("reportNotify", true);
              taskDetails.put("reportTime", reportTime);
              taskDetails.put("nextMailNotifyForDailyReport", nextMailNotifyForDailyReport);
          }
     
      }
      catch (Exception ee) {
          ee.printStackTrace();
      }
      return taskDetails;  
  }
  
  /**
   * Returns the status summary counts for the task's collection as JSON, keyed by the lower-cased
   * column names.
   */
  public JSONObject getSystemCountJsonForTask(Long taskId) {
      JSONObject ob = new JSONObject();
      try {
          long collectionId = getCollectionIdFromTask(taskId);
          SelectQuery selquery = new SelectQueryImpl(Table.getTable("CollectionStatusSummary"));
          Criteria crit = new Criteria(Column.getColumn("CollectionStatusSummary",
                  "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
          selquery.setCriteria(crit);       
          selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary",
                  "COLLECTION_ID"));
          selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary",
                  "TOTAL_TARGET_COUNT"));
          selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary",
                  "YET_TO_APPLY_COUNT"));
          selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary",
                  "SUCCESS_COUNT"));
          selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary",
                  "FAILED_COUNT"));
          selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary",
                  "NOT_APPLICABLE_COUNT"));
          selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary",
                  "INPROGRESS_COUNT"));
          selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary",
                  "RETRY_INPROGRESS_COUNT"));
          selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary",
                  "INPROGRESS_FAILED_COUNT"));   
          DataObject deploydo = SyMUtil.getPersistence().get(selquery);
          if(!deploydo.isEmpty()){
              Iterator itr = deploydo.getRows("CollectionStatusSummary");
              // Only the first summary row is used.
              if (itr.hasNext()) {
                  Row count = (Row) itr.next();
                  if (count != null) {
                      ob = count.getAsJSON();
                  }
              }
          }
          // When no summary row exists, every count key is set to 0 so callers can read all keys
          // without checking. A failure while filling these leaves the object as it was, which may
          // be empty.
          if(ob.length()==0){
              ob.put("SUCCESS_COUNT".toLowerCase(), 0);
              ob.put("FAILED_COUNT".toLowerCase(), 0);
              ob.put("INPROGRESS_COUNT".toLowerCase(), 0);
              ob.put("NOT_APPLICABLE_COUNT".toLowerCase(), 0);
              ob.put("RETRY_INPROGRESS_COUNT".toLowerCase(), 0);
              ob.put("TOTAL_TARGET_COUNT".toLowerCase(), 0);
              ob.put("YET_TO_APPLY_COUNT".toLowerCase(), 0);
              ob.put("INPROGRESS_FAILED_COUNT".toLowerCase(), 0);
          }
          
      }
      catch(Exception e){
          e.printStackTrace();
          logger.warning(e.getMessage());
      }
      
      return ob;
      
  }


}
