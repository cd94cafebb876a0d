/*
 * Runs a scheduled inventory summary job. It loads the task's details by the scheduler id and
 * skips the run if the task is already COMPLETED. Otherwise it builds either a complete customer
 * summary or a summary for one technician, holding the lock it shares with InvDataPopulator. It
 * then generates alerts and marks the task row COMPLETED. generateAlerts finds the newest matching
 * task and reads the stored scheduled audit id, then asks isAuditCompleted whether to raise alerts
 * now or create another summary task. isAuditCompleted looks at unscanned computers and at queued
 * inventory data for them. executeTask logs any failure instead of rethrowing it, so a failed run
 * leaves the task row unchanged.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.queue.RedisQueueUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

/**
 * Keeps no per-run state in its fields; progress is kept in the TaskDetails row and in inventory
 * parameters.
 */
public class InvSummaryGenerationTask implements SchedulerExecutionInterface  {

    private Logger logger = Logger.getLogger("InventoryLog");
    private String sourceClass = "InvSummaryGenerationTask";
   
    /**
     * This method gets invoked during the schedule
     */
    @Override
    public void executeTask(Properties taskProps) {
        String sourceMethod = "executeTask";
        Long scheduledTaskID = null;
        Long technicianID = null;
        Long customerID = null;
        DataObject taskDetailsDO = null;
        try {
            SyMLogger.info(logger, sourceClass, sourceMethod, "********************Inventory Scheduled Summary Generation Starts********************");
            // The scheduler passes the id as a String under schedulerClassID; a missing or
            // non-numeric value throws, ends in the generic catch, and nothing is generated.
            scheduledTaskID = Long.valueOf((String)taskProps.get("schedulerClassID")).longValue();
            TaskUtil taskUtil = TaskUtil.getInstance();
            taskDetailsDO = taskUtil.getSchTaskDetailsDO(scheduledTaskID);
            // If the task details are absent, the run only logs its start and end lines.
            if (taskDetailsDO.containsTable("TaskDetails")) {
                Row taskDetailsRow = taskDetailsDO.getRow("TaskDetails");
                if (taskDetailsRow != null) {
                	String status = (String)taskDetailsRow.get("STATUS");
                	// A task already marked COMPLETED is not processed again, so a repeated firing
                	// does not rebuild the summary or resend alerts.
                	if(status!=null && status.compareTo("COMPLETED")==0){
                		SyMLogger.info(logger, sourceClass, sourceMethod, "Inventory Task : "+taskDetailsRow.get("TASK_ID")+" is already completed. " +
                				"So, skipping summary generation.");
                	}else{
                		// The technician and customer come from the task's relation rows; they set
                		// the summary scope here and the task lookup in generateAlerts.
                		technicianID = (Long)taskDetailsDO.getRow("TaskToUserRel").get("USER_ID");
                		customerID = (Long)taskDetailsDO.getRow("TaskToCustomerRel").get("CUSTOMER_ID");
                		boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
                		Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                		// Summary generation runs under InvDataPopulator.POPULATION_SUMMARY_LOCK,
                		// so it cannot overlap other code that takes the same lock.
                		synchronized(InvDataPopulator.POPULATION_SUMMARY_LOCK){
                			// Technicians managing all computers, and any MSP setup, get the
                			// complete customer summary; every other technician gets
                			// generateTechnicianSummary for their own id.
                			if( isAdmin || isMSP ){
                				InvSummaryGenerator.getInstance().generateCompleteSummaryAndCounts(customerID);
                				// The generation time is stored as the global parameter and copied
                				// to all admins; each call reads the clock separately, so the two
                				// values can differ by a few milliseconds.
                				InvDBUtil.getInstance().updateInvParameter("FULL_SUMMARY_GEN_TIME", System.currentTimeMillis()+"");
                				InvDBUtil.getInstance().copyParamsToAllAdmins("FULL_SUMMARY_GEN_TIME",System.currentTimeMillis()+"");
                				// Only in MSP mode is this customer/technician pair flagged
                				// COMPLETE_SUMMARY_UPTODATE.
                				if( CustomerInfoUtil.getInstance().isMSP() ){
                					InvDBUtil.getInstance().addInvCustTechnicianParameter(customerID, technicianID, "COMPLETE_SUMMARY_UPTODATE", "true");
                				}
                			}
                			else{
                				InvSummaryGenerator.getInstance().generateTechnicianSummary(technicianID, customerID); // Generating Technician summary
                				InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "FULL_SUMMARY_GEN_TIME",System.currentTimeMillis()+"");
                			}
                		}
                		// Alerts run after the lock is released and before the task is marked
                		// complete; if they throw, the row keeps its old status and the
                		// SCHEDULED_TASK_ID parameter stays.
                		generateAlerts(customerID,technicianID,isAdmin);
                		Long completionTime = new Long(System.currentTimeMillis());
                		taskDetailsRow.set("COMPLETIONTIME", completionTime);
                		taskDetailsRow.set("STATUS", "COMPLETED");
                		taskDetailsRow.set("REMARKS", "Inventory Summary for complete network has been generated");
                		// The change is first applied to the DataObject and then written through
                		// persistence; the row set calls alone change only the in-memory copy.
                		taskDetailsDO.updateRow(taskDetailsRow);
                		SyMUtil.getPersistence().update(taskDetailsDO);
                		SyMLogger.info(logger, sourceClass, sourceMethod, "Scheduled task is completed.");
                		SyMLogger.info(logger, sourceClass, sourceMethod, "Deleteing SCHEDULED_TASK_ID from InvParams");
                		// The per-customer key is built from the customer id, e.g. customer 5
                		// gives SCHEDULED_TASK_ID_5, and it is removed only after the row update
                		// succeeded.
                		InvDBUtil.getInstance().deleteInvParameter("SCHEDULED_TASK_ID_"+customerID);            		 
                	}
                }
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "********************Inventory Scheduled Summary Generation Ends********************");
        }
        catch (DataAccessException ex) {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Data Access Exception while executing summary generation task "+ex);
        }
        catch (Exception exp) {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while executing summary generation task "+exp);
        }
    }
    
    /**
	 * This method generates alerts once the inventory summary is completed.
	 * It rechecks whether the entire inventory data is populated.
	 * @param customerID
	 * @param technicianID
	 * @throws Exception
	 */
    private void generateAlerts (Long customerID,Long technicianID, boolean isAdmin) throws Exception{
    	 Criteria criteria = new Criteria(Column.getColumn("ManagedComputer","INSTALLATION_STATUS"), new Integer(22), QueryConstants.EQUAL);
         SoMUtil.getInstance().getSoMComputerResourceIDs(criteria);
         // Reads TaskDetails joined to its schedule, customer and user relations; an inner join
         // drops tasks that lack any of the three.
         SelectQuery query = new SelectQueryImpl(Table.getTable("TaskDetails")); 
	     query.addJoin(new Join("TaskDetails" ,"ScheduledTaskDetails" ,new String[]{"TASK_ID"},new String[]{"TASK_ID"},Join.INNER_JOIN));
	     query.addJoin(new Join("TaskDetails" ,"TaskToCustomerRel" ,new String[]{"TASK_ID"},new String[]{"TASK_ID"},Join.INNER_JOIN));
	     query.addJoin(new Join("TaskDetails" ,"TaskToUserRel" ,new String[]{"TASK_ID"},new String[]{"TASK_ID"},Join.INNER_JOIN));
	     // Restricted to TYPE 98 for this exact customer and technician.
	     Criteria typeCrit  = new Criteria(Column.getColumn("TaskDetails","TYPE"), Integer.valueOf(98), QueryConstants.EQUAL);
	     typeCrit = typeCrit.and(new Criteria(Column.getColumn("TaskToCustomerRel", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL));
	     typeCrit = typeCrit.and(new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), technicianID,QueryConstants.EQUAL));
	     query.setCriteria(typeCrit);
	     query.addSelectColumn(Column.getColumn((String)null, "*"));
	     // The descending sort makes getFirstValue below return the highest TASK_ID, e.g. matches
	     // 40 and 57 give 57.
	     query.addSortColumn(new SortColumn("TaskDetails", "TASK_ID",false));
	     DataObject dobj = SyMUtil.getPersistence().get(query);
	     if( dobj.containsTable("TaskDetails")){	     
			 Long taskID = (Long)dobj.getFirstValue("TaskDetails", "TASK_ID");	    	
	    	 if( taskID != null ){
	    		 boolean isFirstScan = false;
	    		 // A failure while checking for a first scan is logged and counted as not first,
	    		 // so alert handling still goes on.
	    		 try{
	    			 InvUtil utilobj = new InvUtil();
	    			 isFirstScan = utilobj.isFirstInventoryScan();
	    		 }
	    		 catch(Exception ex){
	    			 SyMLogger.error(logger, sourceClass, "generateAlerts", "Exception while checking whether this inventory scan is first scan.\n",ex);
	    		 }
	    		 // On the first inventory scan no alerts are generated and the audit parameter is
	    		 // left in place.
	    		 if( !isFirstScan ){
	    			 InvAlertsHandler alertsObj = new InvAlertsHandler();
	    			 // The audit id is stored per technician under a customer-suffixed key; null
	    			 // means alerts for that audit were already produced.
	    			 String auditID = InvDBUtil.getInstance().getInvParameter(technicianID, "SCHEDULED_AUDIT_ID_"+customerID);
	    			 if(auditID != null){
	    				 SyMLogger.info(logger, sourceClass, "generateAlerts", "Audit ID in InvParams : "+auditID);
	    				 // A non-numeric stored value makes parseLong throw, and the exception
	    				 // propagates to executeTask.
	    				 boolean isCompleted = isAuditCompleted(Long.parseLong(auditID));
	    				 if(isCompleted){
	    					 // Deleting the audit parameter after generation makes the next run
	    					 // find null and skip, so the same alerts are not raised twice.
	    					 alertsObj.generateInventoryAlerts(taskID,new Long(auditID),null,null,technicianID, customerID, true, null);
	    					 InvDBUtil.getInstance().deleteInvTechnicianParameter("SCHEDULED_AUDIT_ID_"+customerID, technicianID);
	    					 
	    					 //After generation, we delete scheduled_audit_id from another few technicians as well.
	    					 if(isAdmin){
	    						 InvDBUtil.getInstance().deleteInvParamsForAllAdmins("SCHEDULED_AUDIT_ID_"+customerID);
	    					 }
	    					 SyMLogger.info(logger, sourceClass, "generateAlerts", "Successfully generated inventory alerts");
	    				 }
	    				 else{
	    					 // While the audit is still pending, a new summary task is created for
	    					 // the customer so that alerts are checked again on a later run.
	    					 if(customerID != null){
	    						 InvDBUtil.getInstance().createSummaryGenTask(customerID);
	    					 }
	    					 else{
	    						 SyMLogger.info(logger, sourceClass, "generateAlerts", "Not scheduling the task since customer id is null");
	    					 }
	    				 }
	    			 }
	    			 else{
	    				 SyMLogger.info(logger, sourceClass, "generateAlerts", "Audit ID in InvParams is null. Alerts are already generated for Scheduled scan.");
	    			 }
	    		 }
	    	 }
	    	 else{
	    		 SyMLogger.info(logger, sourceClass, "generateAlerts", "failed to generate inventory alerts.  Task id obtained is null");
	    	 }
	     }
	    else{
    		 SyMLogger.info(logger, sourceClass, "generateAlerts", "failed to generate inventory alerts.  Task id obtained is null");
    	 }
    }
    
    
    /**
	 * This method checks weather the upload of all computers is completed for a particular audit_id.
	 * Returns true if scanning is completed else false.
	 * @param auditID
	 * @return
	 * @throws Exception
	 */
    public boolean isAuditCompleted(Long auditID) throws Exception{
		String sourceMethod = "isAuditCompleted";
		try{
			SyMLogger.info(logger, sourceClass, sourceMethod, "Checking whether all computers are scanned for AUDIT_ID : " + auditID);
			String table = "InvAuditToComputerRel";
			// Looks for computers in this audit that are still at SCAN_NOT_DONE; if there are
			// none, the audit is complete.
			Criteria crit1 = new Criteria(Column.getColumn(table, "AUDIT_ID"), auditID, QueryConstants.EQUAL);
			Criteria crit2 = new Criteria(Column.getColumn(table, "SCAN_STATUS"), new Integer (InvStatusConstants.SCAN_NOT_DONE), QueryConstants.EQUAL);
			crit1 = crit1.and(crit2);
			DataObject dobj = DataAccess.get(table, crit1);
			if(dobj.isEmpty()){
				SyMLogger.info(logger, sourceClass, sourceMethod,
						"Scanning is completed for AUDIT_ID : " + auditID);
				return true;
			}
			// Computers still marked as not scanned: check whether their inventory data
			// for this audit is still waiting in the queue.
			ArrayList resourceIDs = new ArrayList<>();
			Iterator iterator = dobj.getRows("InvAuditToComputerRel");
			while(iterator.hasNext()){
				Row row = (Row)iterator.next();
				resourceIDs.add(row.get("RESOURCE_ID"));
			}
			if (!resourceIDs.isEmpty()) {
				// The enableRedis parameter picks where queued inventory data is looked up: the
				// Redis queue or the DCQueueInvInfoExtn table.
				boolean isRedis = Boolean.parseBoolean(com.me.devicemanagement.framework.server.util.SyMUtil.getSyMParameter("enableRedis"));
				if (isRedis) {
					// Any queued entry for these computers that still carries this audit id means
					// data is pending, so false is returned; entries for other audits are ignored.
					// For audit 12 with queued entries for audits 11 and 12, the result is false.
					// Each AUDIT_ID is read as a String, and a missing one throws to the caller.
					ArrayList<JSONObject> qData = RedisQueueUtil.getRedisDataForMultipleRID("inv-data", "DCQueueInvInfo", "DCQueueInvInfoExtn", resourceIDs);
					if (qData != null && !qData.isEmpty()) {
						for (JSONObject qDatas : qData) {
							Long auditIDFromQdata = Long.valueOf((String) qDatas.get("AUDIT_ID"));
							if (auditIDFromQdata.equals(auditID)) {
								return false;
							}
						}
					}
					// With no matching queue entry, the unscanned computers are treated as
					// finished for this audit.
					SyMLogger.info(logger, sourceClass, sourceMethod,
							"Scanning is completed for AUDIT_ID so returning true : " + auditID + "\tfor given resource ids" + resourceIDs);
					return true;
				}
				else{
					Criteria criteria = new Criteria(new Column("DCQueueInvInfoExtn", "RESOURCE_ID"), resourceIDs.toArray(), QueryConstants.IN);
					criteria = criteria.and(new Criteria(new Column("DCQueueInvInfoExtn", "AUDIT_ID"), auditID, QueryConstants.EQUAL));
					SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DCQueueInvInfoExtn"));
					// Range(0, 1) fetches at most one row, because only whether a match exists
					// matters.
					selectQuery.setRange(new Range(0, 1));
					selectQuery.addSelectColumn(new Column(null, "*"));
					selectQuery.setCriteria(criteria);
					SortColumn sortColumn = new SortColumn("DCQueueInvInfoExtn", "RESOURCE_ID", true);
					selectQuery.addSortColumn(sortColumn);
					DataObject dataObject = DataAccess.get(selectQuery);
					if (dataObject == null || dataObject.isEmpty()) {
						SyMLogger.info(logger, sourceClass, sourceMethod,
								"Scanning is completed for AUDIT_ID so returning true : " + auditID + "\tfor given resource ids" + resourceIDs);
						return true;
					}
				}
			}
			// Reached when a queued database row for the audit exists, or when no RESOURCE_ID was
			// collected.
			SyMLogger.info(logger, sourceClass, sourceMethod, "Scanning is NOT completed for AUDIT_ID : " + auditID);
			return false;
		}catch(Exception ex){
			throw ex;
		}
	}
    /**
     * Returns the CUSTOMER_ID linked to a task. A missing row, a null value or a lookup failure
     * gives null instead of an exception.
     */
    private Long getCustomerID(Object taskID){
    	try {
    		Criteria criteria = new Criteria(new Column("TaskToCustomerRel","TASK_ID"),taskID,QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("TaskToCustomerRel", criteria);
			if(dataObject == null || dataObject.isEmpty())
				return null;
                        Row taskCusRow = dataObject.getRow("TaskToCustomerRel");
            if(taskCusRow == null){
                return null;
            }
			Object customerID = taskCusRow.get("CUSTOMER_ID");
			if(customerID == null)
				return null;
			return (Long) customerID;
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, "generateAlerts", "Exception while checking whether this inventory scan is first scan.\n",ex);
			return null;
		}
	}
}
