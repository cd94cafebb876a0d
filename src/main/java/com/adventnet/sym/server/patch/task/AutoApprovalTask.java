/*
 * Runs as a scheduled job that approves a test group collection's patches once they have deployed
 * successfully and have waited the set number of days, then emails a summary of approvals and
 * failures. executeTask marks the collection's TaskDetails row RUNNING and prunes the collection's
 * patch list. It groups the install results by patch and status to build the success and failure
 * lists, and, if the collection allows it, approves the successful patches and queues follow-up
 * work. It then marks the task COMPLETED and sends the test group alert only when patches were
 * approved or failed since the stored previous alert time. Task status, collection settings and
 * that alert time are all read from and written to the database.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.message.MessageUtil;
import com.adventnet.sym.server.patch.data.PatchDeclineHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.start.util.DateTime;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertsHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Scheduled task that auto-approves the patches of a test group collection
 * and sends the test group deployment alert.
 */
public class AutoApprovalTask implements SchedulerExecutionInterface  {

    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    private Logger reportlogger = Logger.getLogger("PatchReportsLogger");
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");

    /**
     * Helpers set up in the constructor; executeTask builds its own PatchDeclineHandler and
     * PatchReportHandler instances where it needs them.
     */
    DCEventLogUtil eventutil = null;
    MessageUtil messageutil = null;

    PatchUtil patchutil = null;

    /**
     * Instance state that executeTask does not read; it uses its own local taskID.
     */
    Long taskId = null;
    PatchReportHandler reportHandler = null;
    PatchDeclineHandler patchHandler = null;
    String remarks = "";
    Boolean isScan = false;

    /**
     * Set to "true" by executeTask only when the isScheduledMode property is Boolean true;
     * otherwise it keeps its earlier value, which starts as null.
     */
    String isSchModeStr = null;
    String isLocalDBUpdate = null;
    String isTuesdayScheduler = null;
    boolean isVulnerabilityDBChanged = false;
    /**
     * Set to true when executeTask's outer catch handles an exception; executeTask never clears
     * it.
     */
    boolean isExceptionCaught = false;

    /* variables for scheduler*/
    private static boolean isUpdateRunning = false;

    /**
     * Captured once when the instance is built, not on each executeTask call.
     */
    Long time1 = new Long(System.currentTimeMillis());
    String time = DateTime.longdateToString(time1,"yyyy-MM-dd HH:mm:ss");
    DBSyncHandler syncHandler = null;
    AlertsUtil alertUtil = new AlertsUtil();

    public AutoApprovalTask(){
        this.eventutil = DCEventLogUtil.getInstance();
        this.messageutil = new MessageUtil();
        this.patchutil = PatchUtil.getInstance();
        reportHandler = new PatchReportHandler();
        patchHandler = new PatchDeclineHandler();
        this.syncHandler = DBSyncHandler.getInstance();
    }

    @Override
    public void executeTask(Properties taskProps) {

    	logger.log(Level.INFO, "*********************Executing AutoApprovalTask***************************");

    	String userName = null ;
        Long customerId = null;
        Boolean isAutoApprove = false;

    	try {

    		if(taskProps.get("isScheduledMode")!=null){
    		    if((Boolean)taskProps.get("isScheduledMode")) {
    		        this.isSchModeStr = "true";
    		    }
    		}
    		if(taskProps.get("userName")!=null) {
    			userName = (String)taskProps.get("userName");
    		} else {
    			// Without a userName property the run is recorded under the system user name.
    			userName="DC-SYSTEM-USER";
    		}


            TaskUtil taskUtil = TaskUtil.getInstance();
            // schedulerClassID must be a numeric string; a missing or non-numeric value throws
            // here and the outer catch ends the run.
            Long schedulerClassID = Long.valueOf((String)taskProps.get("schedulerClassID")).longValue();
            DataObject taskDetailsDO = taskUtil.getSchTaskDetailsDO(schedulerClassID);
            Row taskDetailsRow = taskDetailsDO.getRow("TaskDetails");
            Long taskID = null;

            PatchConfigUtil patchCOnfigUtil = new PatchConfigUtil();

            // With no TaskDetails row, taskID stays null, so no status is written, no collection
            // is found and the approval step is skipped.
            if(taskDetailsRow != null) {
                taskID =(Long) taskDetailsRow.get("TASK_ID");
            }

            Long lastApprovedTime = null;

            if(taskID!= null) {
                Row theRow = new Row("TaskDetails");
                theRow.set("TASK_ID", taskID);
                DataObject pmTaskDetailsDO = SyMUtil.getPersistence().get("TaskDetails",theRow);
                Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("TaskDetails");
                // Reads the previous run's completion time before this run overwrites it at the
                // end; -1 stands for "never completed" and is checked before logging failures and
                // sent in the alert.
                lastApprovedTime = (Long) pmTaskDetailsRow.get("COMPLETIONTIME");
                if(lastApprovedTime == null){
                	lastApprovedTime = -1L;
                }
                String status="RUNNING";
                Long startTime = new Long(System.currentTimeMillis());
                pmTaskDetailsRow.set("STATUS", status);
                pmTaskDetailsRow.set("STARTTIME", startTime);
                pmTaskDetailsRow.set("REMARKS", "");
                pmTaskDetailsRow.set("OWNER", userName);
                pmTaskDetailsDO.updateRow(pmTaskDetailsRow);
                SyMUtil.getPersistence().update(pmTaskDetailsDO);
            }

            Long collID = null;
            if(taskID!= null) {
                collID = patchCOnfigUtil.getCollectionIdFromScheduleTask(taskID);
            }

            ArrayList patchList = null;
            ArrayList failedPatchList = null;

           if(collID != null){
                // customerId is always null at this point, so the customer is always looked up
                // from the collection.
                if(customerId == null){
            	customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collID);
                }

            	// Joins the collection to its config task and its patches so one query yields both
            	// the task ID and every patch ID in the collection.
            	SelectQuery taskQuery = new SelectQueryImpl(Table.getTable("Collection"));
            	taskQuery.addJoin(new Join("Collection","CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
                    taskQuery.addJoin(new Join("CfgDataToCollection", "ConfigDataToTask", new String[] {"CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            	taskQuery.addJoin(new Join("Collection","CollectionToPatch",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
            	taskQuery.setCriteria(new Criteria(Column.getColumn("Collection","COLLECTION_ID"),collID,QueryConstants.EQUAL));
            	taskQuery.addSelectColumn(Column.getColumn("ConfigDataToTask", "CONFIG_DATA_ID"));
            	taskQuery.addSelectColumn(Column.getColumn("ConfigDataToTask", "TASK_ID"));
            	taskQuery.addSelectColumn(Column.getColumn("CollectionToPatch","COLLECTION_ID"));
            	taskQuery.addSelectColumn(Column.getColumn("CollectionToPatch","PATCHID"));
            	DataObject dobj = SyMUtil.getPersistence().get(taskQuery);


            	if(!dobj.isEmpty()) {
            		// Only the first ConfigDataToTask row is used, so a collection linked to
            		// several tasks is checked against the first one returned.
            		Row taskRow = (Row) dobj.getRows("ConfigDataToTask").next();
            		if(taskRow!=null) {
            			Long cfgTaskId = (Long) taskRow.get("TASK_ID");

            			ArrayList cfgPatchList = EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "CollectionToPatch", "PATCHID");

                    if(cfgPatchList.size() > 0){
                        // Patches returned here are removed from cfgPatchList; the remaining
                        // patches are passed to getUnApprovedLatestPatches, and any it returns are
                        // deleted from this collection's CollectionToPatch rows. Pruning runs only
                        // when this list is non-empty.
                        List actualCfgPatchList = PatchUtil.getInstance().getUnApprovedPatchListForTask(cfgPatchList.toArray(), cfgTaskId, customerId);

                        if(actualCfgPatchList.size() > 0){
                          cfgPatchList.removeAll(actualCfgPatchList);
                    	  PatchDeclineHandler pdh = new PatchDeclineHandler();
                    	  Long[] patchListLong = pdh.getUnApprovedLatestPatches(customerId,cfgPatchList);
                    	  if(patchListLong != null){
                              logger.log(Level.INFO,"Deleting patches as they don't fall under given criteria for collection "+collID+" :"+Arrays.toString(patchListLong));
                              Criteria delCrit = new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID"),collID,QueryConstants.EQUAL);
                            delCrit = delCrit.and(new Criteria(Column.getColumn("CollectionToPatch","PATCHID"),patchListLong,QueryConstants.IN));
                             SyMUtil.getPersistence().delete(delCrit);
                    	  }
                      }
            		}
        }
            		}


            	// The value is unboxed into an int, so the collection must have an APPROVE_AFTER
            	// setting or the outer catch ends the run.
            	int approveAfterDays = (Integer) DBUtil.getValueFromDB("CollectionToApprovalSettings","COLLECTION_ID",collID,"APPROVE_AFTER");
            	SelectQuery sq = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
            	// The customer filter sits in the join condition, so only collection rows owned by
            	// that customer match; with no customer ID the join matches on collection alone.
            	Criteria collToCustJoinCrit = new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID"),Column.getColumn("CollnToCustomerRel","COLLECTION_ID"),QueryConstants.EQUAL);
            	if(customerId!=null){
            		collToCustJoinCrit = collToCustJoinCrit.and(new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL));	
            	}
            	Join collToCustJoin = new Join("CollectionToPatch", "CollnToCustomerRel", collToCustJoinCrit, Join.INNER_JOIN);
            	sq.addJoin(collToCustJoin);
            	
            	Join techaffJoin = new Join("CollectionToPatch", "CustAffPatchStatus", new String[] {"PATCHID"}, new String[] {"PATCH_ID"}, Join.INNER_JOIN);
            	sq.addJoin(techaffJoin);

            	Join collToResJoin = new Join("CollectionToPatch", "CollnToResources", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"},Join.INNER_JOIN);
                sq.addJoin(collToResJoin);

                Criteria ipsJoinCrit = new Criteria(Column.getColumn("CollectionToPatch","PATCHID"),Column.getColumn("InstallPatchStatus","PATCH_ID"),QueryConstants.EQUAL);
                 ipsJoinCrit = ipsJoinCrit.and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"),Column.getColumn("InstallPatchStatus","RESOURCE_ID"),QueryConstants.EQUAL));
                 // Left join pairs each collection resource with its install status for each
                 // patch; rows without a status carry a null DEPLOY_STATUS_ID and are dropped by
                 // the status filter below.
                 Join ipsJoin = new Join("CollnToResources","InstallPatchStatus",ipsJoinCrit, Join.LEFT_JOIN);
                 sq.addJoin(ipsJoin);

                 sq.addSelectColumn(Column.getColumn("InstallPatchStatus","PATCH_ID"));
                 sq.addSelectColumn(Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID"));

                 // RES_COUNT counts resources per patch and status group; it is selected but the
                 // loop below reads only the patch and status.
                 Column resCount = Column.getColumn("InstallPatchStatus","RESOURCE_ID", "RES_COUNT").count();
                 sq.addSelectColumn(resCount);

                 List groupByCols = new ArrayList();
                 groupByCols.add(Column.getColumn("InstallPatchStatus","PATCH_ID"));
                 groupByCols.add(Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID"));

                 // 206 marks a failed deployment, 209 a successful one
                 int[] status = {206,209};
                 Criteria deployCrit = new Criteria(Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID"),status,QueryConstants.IN);
                 deployCrit = deployCrit.and(
                		 new Criteria(resCount,1,QueryConstants.GREATER_EQUAL));
                 // The grouping criteria act as a HAVING filter: only groups with a success or
                 // failure status and at least one resource are returned, one row per patch and
                 // status.
                 GroupByClause gbc = new GroupByClause(groupByCols,deployCrit);

                 sq.setGroupByClause(gbc);


                 Criteria collCrit = new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID"), collID,QueryConstants.EQUAL);
                 // Days become milliseconds as a long; for example APPROVE_AFTER 3 gives 3 ×
                 // 86,400,000 = 259,200,000 ms, so only installs updated more than three days
                 // before now are counted.
                 Long diffValue = approveAfterDays * new Long(24 * 60 * 60 * 1000);
                  Long lastInstallTime = SyMUtil.getCurrentTimeInMillis()-diffValue;
                  Criteria timeCrit = new Criteria(Column.getColumn("InstallPatchStatus","UPDATED_TIME"),lastInstallTime,QueryConstants.LESS_THAN);
                  sq.setCriteria(collCrit.and(timeCrit));
                  String query = RelationalAPI.getInstance().getSelectSQL(sq);
                  logger.log(Level.INFO,"Auto approval query: "+query);

                  // The success and failure lists are built whether or not this is set; it only
                  // controls whether approval happens, and its value is also sent in the alert.
                  isAutoApprove = (Boolean) DBUtil.getValueFromDB("CollectionToApprovalSettings","COLLECTION_ID",collID,"IS_AUTOMATIC");
                  Connection conn = null;
                  DataSet ds=null;
                  patchList = new ArrayList();
                  failedPatchList = new ArrayList();
                  // Failures in this block are printed and swallowed, so the task is still marked
                  // COMPLETED and the alert step still runs; the finally block closes the data set
                  // before the connection.
                  try{
                	  conn = RelationalAPI.getInstance().getConnection();
                	  ds = RelationalAPI.getInstance().executeQuery(sq, conn);

                	  while(ds.next()){
                		  Long patchID = (Long)ds.getValue("PATCH_ID");
                		  Integer deployStatusId  = ds.getInt("DEPLOY_STATUS_ID");

                		  // A patch is added on a success row only if no failure row for it has
                		  // been seen, and removed again if a failure row for it shows up later,
                		  // so the row order does not decide the outcome. Either way, every
                		  // patch with a failed resource still lands in failedPatchList.
                		  if(deployStatusId == 209 && !failedPatchList.contains(patchID)){
                			  patchList.add(patchID);
                		  }
                		  if(deployStatusId == 206){
                			  if(patchList.contains(patchID)){
                				  patchList.remove(patchID);
                			  }
                			  if(!failedPatchList.contains(patchID)){
                				  failedPatchList.add(patchID);
                			  }
                		  }
                	  }

                	  if(patchList.size() > 0 &&  isAutoApprove){
                		  logger.log(Level.INFO,"patches to be approved: "+patchList);
                          PatchDeclineHandler pdh = new PatchDeclineHandler();
                          // The patches actually approved are those returned here, which can
                          // differ from patchList; the action log below records patchList.
                          Long[] patchListLong = pdh.getUnApprovedLatestPatches(customerId,patchList);
                    	  Long userId = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                    	  // Approval is always made as the system user, whatever user started the
                    	  // run.
                    	  pdh.approvePatches(patchListLong, customerId, userId);
                        Boolean isOnlyApprovedPatchConsideredForHealth = Boolean.FALSE;
                        DataObject healthSettingsDO = PatchUtil.getInstance().getHealthAdvDO(customerId);
                        // The health summary is rebuilt only when the customer has a health
                        // settings row and it limits health to approved patches; otherwise the
                        // flag stays false.
                        if(!healthSettingsDO.isEmpty()){
                            Row healthRow =  healthSettingsDO.getFirstRow("AdvSysHealthSettings");
                            isOnlyApprovedPatchConsideredForHealth = (Boolean)healthRow.get("IS_INCL_ONLY_APPROVED_PATCH");
                        }
                        logger.log(Level.INFO,"Generating summary after patch approval in health summary");
                        logger.log(Level.INFO,"isOnlyApprovedPatchConsideredForHealth: "+isOnlyApprovedPatchConsideredForHealth);
                        if(isOnlyApprovedPatchConsideredForHealth){
                            Properties prop = new Properties();
                            prop.put("userName", userName);
                            prop.put("customerId", customerId);
                            prop.put("IS_PATCH_SUMMARY","true");
                            // The report update receives the approved patches and the resources
                            // those patches affect, with the patch summary flag set.
                            List patchesList = new ArrayList(Arrays.asList(patchListLong));
                            prop.put("PATCH_LIST", patchesList);
                            ArrayList resList = PatchUtil.getInstance().getAffectedResources(patchesList, customerId);
                            prop.put("RESOURCE_LIST", resList);
                            PatchReportHandler prh = new PatchReportHandler();
                            prh.updatePatchStatus(prop);
                        }
                        PatchUtil.getInstance().generateCpsXml(customerId);

                        String taskClassName = "com.adventnet.sym.server.patch.task.AsynPatchTask";
                        HashMap taskInfoMap = new HashMap();
                             taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                          Properties taskProp = new Properties();
                          taskProp.put("customerID", customerId);
                          taskProp.put("OPERATION_TYPE","101");
                          taskProp.put("patchesList", patchListLong);
                          taskProp.put("approvalSettings",false);
                          taskProp.put("type",1);
                          // Hands the approved patch array to AsynPatchTask to run asynchronously
                          // with the given operation properties, so this run does not wait for
                          // that work.
                          ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName,taskInfoMap, taskProp);

                        actionLogger.log(Level.INFO,"Patches approved: "+patchList);
                        logger.log(Level.INFO,"Patch approval successful!");
                        actionLogger.log(Level.INFO,"Auto Approval For Test Group- CollectionID: "+collID+", customerID:"+customerId);
                	  }
                	  // Failed patches are logged only when an earlier run has completed, that is,
                	  // when lastApprovedTime is not -1.
                	  if(failedPatchList.size()>0 && lastApprovedTime != -1){
                		  logger.log(Level.INFO,"recently failed patches: "+failedPatchList);
                	  }
                  }
                  catch(Exception e)
                  {
                	e.printStackTrace();
                  }
                  finally{
                	if(ds!=null){
                		ds.close();
                	}
                	if(conn!=null){
                		conn.close();
                	}

                  }

           }

            // Re-reads the TaskDetails row so the COMPLETED status is written against current
            // data; this runs even when the approval step failed inside its own catch.
            if(taskID!= null) {
                Row theRow = new Row("TaskDetails");
                theRow.set("TASK_ID", taskID);
                DataObject pmTaskDetailsDO = SyMUtil.getPersistence().get("TaskDetails",theRow);
                Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("TaskDetails");
                String taskStatus="COMPLETED";
                Long endTime = new Long(System.currentTimeMillis());
                pmTaskDetailsRow.set("STATUS", taskStatus);
                pmTaskDetailsRow.set("COMPLETIONTIME", endTime);
                pmTaskDetailsRow.set("REMARKS", "");
                pmTaskDetailsRow.set("OWNER", userName);
                pmTaskDetailsDO.updateRow(pmTaskDetailsRow);
                SyMUtil.getPersistence().update(pmTaskDetailsDO);
            }


            Long lastExeTime = new Long(0l);
            // With no stored value the window starts at 0, so the first run considers every
            // approval and failure ever recorded for the test group.
            String lastExeTimeStr = ApiFactoryProvider.getSchedulerAPI().getScheduleSpecificInputValue(schedulerClassID,"PREVIOUS_TEST_GROUP_EXE_TIME");
            if(lastExeTimeStr != null){
            	lastExeTime = Long.parseLong(lastExeTimeStr);
            }

            Boolean approvedStatus = PatchUtil.getInstance().anyPatchesRecentlyApprovedForTG(collID, customerId, lastExeTime);
            Boolean failedStatus = PatchUtil.getInstance().anyPatchesRecentlyFailedForTG(collID, customerId, lastExeTime);

            // The alert needs a recent approval or failure since the stored time, plus a
            // configured email address, plus a non-empty list from this run.
            if(!approvedStatus && !failedStatus){
            	logger.log(Level.INFO,"No patches are approved/ deployment failed after time : : "+lastExeTime);
            }
            else{
            	// Alert settings are keyed by the collection ID used as ALERT_PARAM_ID.
            	String email = (String)DBUtil.getValueFromDB("AlertSettings","ALERT_PARAM_ID",collID, "EMAIL_ADDR");
            	if(email!=null && !email.isEmpty() && ((patchList != null && patchList.size()>0) || (failedPatchList!=null && failedPatchList.size()>0))){
            		JSONObject jsonObj = new JSONObject();
            		jsonObj.put("collectionID", collID);
            		jsonObj.put("Email", email);
            		// Both lists are sent as arrays together with the previous completion time, so
            		// the mail can tell apart what this run approved and what failed.
            		jsonObj.put("approvedList", patchList.toArray());
            		jsonObj.put("deployFailedList", failedPatchList.toArray());
            		jsonObj.put("lastApprovedTime", lastApprovedTime);
            		jsonObj.put("autoApprove", isAutoApprove);
            		DCEMailAlertsHandler.getInstance().sendEMailAlerts("testgroup-deploy-alert", "TestGroup", jsonObj);

            		Long currentTime = new Long(System.currentTimeMillis());

            		// The window start advances only after an alert is sent, so a run that sends
            		// nothing leaves it in place and the next run checks from the same point.
            		ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(schedulerClassID,"PREVIOUS_TEST_GROUP_EXE_TIME",currentTime.toString());
            	}
                
            }

           } catch (Exception ex) {
        	   // Records the failure on the instance; the exception is printed and logged but not
        	   // rethrown to the scheduler.
        	   this.isExceptionCaught = true;
        	   ex.printStackTrace();
               AutoApprovalTask.logger.log(Level.WARNING, "Caught exception from AutoApprovalTask:", ex);

           }


    }

    /**
     * Does nothing, so a running approval cannot be interrupted through this call.
     */
    public void stopTask() throws Exception {
    }

}
