/*
 * Runs the follow-up work after a computer's inventory data has been stored, for both differential
 * and full scans. Both entry points read the scan details from a Properties map. They raise alerts
 * once per audit ID through getNotificationTaskID and the generateAlerts overloads. They then
 * refresh the managed-software relation and the software and hardware summaries for the computer's
 * branch office and domain, and flag the complete summary as stale. The full-scan path also builds
 * the home-page summary when no complete summary rows exist, and any failure in either entry point
 * is logged and rethrown wrapped in a SyMException with code 1001.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class InvPostPopulationHandler {

	/**
	 * Source tag passed as the class name to every SyMLogger call in this class; all methods write
	 * to the shared InventoryLog logger.
	 */
	private static String sourceClass = "InvPostPoulationHandler";

	private static Logger logger = Logger.getLogger("InventoryLog");

	/**
	 * Generates alerts for each audit and updates the software and hardware
	 * summaries after a differential scan.
	 * 
	 * @param props population details of the scanned computer
	 * @throws Exception
	 */
	public void doPostPopulationHandlingDiffScan(Properties props)
			throws Exception {

		String sourceMethod = "doPostPopulationHandlingDiffScan";

		try {
			// Keys strComputer, strDomain, resID and custID must be present. A missing one makes
			// toString or Long.valueOf throw, and the catch turns that into a SyMException before
			// any alert or summary work runs.
			String strComputer = props.get("strComputer").toString();
			String strDomain = props.get("strDomain").toString();
			Long resID = Long.valueOf(props.get("resID").toString());
			// auditID must hold an ArrayList of Long values, and each element drives one pass of
			// the alert loop below. An empty list skips alerts but still updates the summaries.
			ArrayList auditIDs = (ArrayList) props.get("auditID");
			Long custID = Long.valueOf(props.get("custID").toString());
			
			for(int i=0;i<auditIDs.size();i++)
			{
			Long auditID =  (Long) auditIDs.get(i);
			// Only non-scheduled scans stamp FULL_SUMMARY_GEN_TIME, stored as the current epoch
			// milliseconds in string form.
			if (!InvDataPopulator.isScheduledScan(auditID)) {
				InvDBUtil.getInstance().updateInvParameter(
						"FULL_SUMMARY_GEN_TIME",
						System.currentTimeMillis() + "");
			}
			// The task is looked up on every pass. A null result, which getNotificationTaskID
			// returns after any failure, only skips alerts for this audit, and the loop carries
			// on.
			Long taskID = this.getNotificationTaskID();			
			SyMLogger.warning(logger, sourceClass, sourceMethod,
					"Notify task_id  : " + taskID);
			if (taskID != null) {
				SyMLogger.warning(logger, sourceClass, sourceMethod,
						"Notify Alerts done!!");
				this.generateAlerts(taskID, auditID, strComputer, resID,
						InvDataPopulator.getTechniciansForComputer(resID, custID), custID,
						props.getProperty("loggedOnUser").toString());
			} else {
				SyMLogger
						.warning(
								logger,
								sourceClass,
								sourceMethod,
								"Notify task_id returned is null. Alerts NOT generated!!");
			}			
		
			}

			// The summary steps run once per call, after every audit has been handled, and take
			// their input from the swAuditList and hwAuditList entries of props.
			InvSWDataPopulator.populateCompToManagedSWRel(strComputer, resID);

			Properties domainprop = SoMHandler.getInstance().getDomainInfo(
					strDomain);
			Long BranchOfficeID = InvDataPopulator.getInstance()
					.getBranchOfficeID(strComputer, strDomain, resID);

			InvSWUtils.getInstance().updateSWSummaryForDiffScan(
					(List) props.get("swAuditList"), BranchOfficeID,
					domainprop, custID);
			new InvHWSummaryUtil().updateHWSummary((List) props
					.get("hwAuditList"), BranchOfficeID, domainprop);

			// Runs last, so this resource's complete summary is flagged stale after the software
			// and hardware summaries have been updated.
			InvDBUtil.getInstance().markCompleteSummaryAsNotUpToDate(resID, custID);
		} catch (Exception exp) {
			SyMLogger.warning(logger, sourceClass, sourceMethod,
					"Exception while doing post population handling diff : "
							+ exp);
			throw new SyMException(1001, exp);
		}
	}

	/**
	 * Generates alerts for each audit and updates the software and hardware
	 * summaries after a full scan.
	 * 
	 * @param props population details of the scanned computer
	 * @throws Exception
	 */
	public void doPostPopulationHandlingFullScan(Properties props)
			throws Exception {

		String sourceMethod = "doPostPopulationHandlingFullScan";

		try {
			String strComputer = props.get("strComputer").toString();
			String strDomain = props.get("strDomain").toString();
			Long resID = Long.valueOf(props.get("resID").toString());
			ArrayList auditIDs = (ArrayList) props.get("auditID");
			Long custID = Long.valueOf(props.get("custID").toString());
			for(int i=0;i<auditIDs.size();i++)
			{
			Long auditID =  (Long) auditIDs.get(i);
			if (!InvDataPopulator.isScheduledScan(auditID)) {
				InvDBUtil.getInstance().updateInvParameter(
						"FULL_SUMMARY_GEN_TIME",
						System.currentTimeMillis() + "");
			}

			
			Long taskID = this.getNotificationTaskID();			
			SyMLogger.warning(logger, sourceClass, sourceMethod,
					"Notify task_id  : " + taskID);
			if (taskID != null) {
				SyMLogger.warning(logger, sourceClass, sourceMethod,
						"Notify Alerts done!!");
				this.generateAlerts(taskID, auditID, strComputer, resID,
						InvDataPopulator.getTechniciansForComputer(resID, custID), custID,
						props.get("loggedOnUser").toString());
			} else {
				SyMLogger
						.warning(
								logger,
								sourceClass,
								sourceMethod,
								"Notify task_id returned is null. Alerts NOT generated!!");
			}
			}

			Properties domainprop = SoMHandler.getInstance().getDomainInfo(
					strDomain);

			Long BranchOfficeID = InvDataPopulator.getBranchOfficeID(
					strComputer, strDomain, resID);

			InvSWDataPopulator.populateCompToManagedSWRel(strComputer, resID);

			// Uses the full-scan software summary update, where the differential path calls
			// updateSWSummaryForDiffScan with the same arguments.
			InvSWUtils.getInstance().updateSWSummaryForFullScan(
					(List) props.get("swAuditList"), BranchOfficeID,
					domainprop, custID);

			new InvHWSummaryUtil().updateHWSummary((List) props
					.get("hwAuditList"), BranchOfficeID, domainprop);
			InvDBUtil.getInstance().markCompleteSummaryAsNotUpToDate(resID, custID);
			// Extra step of the full scan: the home-page summary is generated only if the complete
			// summary table is empty.
			this.checkAndGenerateHomePageSummary();
		} catch (Exception exp) {
			SyMLogger.warning(logger, sourceClass, sourceMethod,
					"Exception while doing post population handling full : "
							+ exp);
			throw new SyMException(1001, exp);
		}
	}

	private void checkAndGenerateHomePageSummary() throws DataAccessException {
		// A null Criteria fetches every row of InvCompleteSummary, so the check is for the table
		// holding no rows at all.
		DataObject dataObject = DataAccess.get("InvCompleteSummary", (Criteria) null);
		if (dataObject.isEmpty()) {
			InvSummaryGenerator.getInstance().generateScheduleSummaryForHomePage();
		}
	}

	/**
	 * Generates the inventory alerts of a scan for one technician.
	 * 
	 * @param taskID
	 * @param auditID
	 * @param strComputer
	 * @param resID
	 * @throws Exception
	 */
	public void generateAlerts(Long taskID, Long auditID, String strComputer,
			Long resID, Long technicianID,Long custID, String loggedonuser) throws Exception {
		String sourceMethod = "generateAlerts";
		try {
			boolean isFirstScan = false;

			InvUtil utilobj = new InvUtil();

			// With a computer name, alerts are raised at once. With a null name, they are raised
			// only when isFirstInventoryScan reports false. Both branches pass false for the same
			// fixed flag.
			if (strComputer != null) {
				InvAlertsHandler alertsObj = new InvAlertsHandler();
				alertsObj.generateInventoryAlerts(taskID, auditID, strComputer, resID, technicianID, custID, false,loggedonuser);

				SyMLogger.info(logger,sourceClass,sourceMethod,"Successfully generated inventory alerts");
			}
			else{
				// Alerts are skipped for the very first inventory scan
				if (!utilobj.isFirstInventoryScan()) {
					SyMLogger.info(logger, sourceClass, sourceMethod, "TASK_ID : "+taskID+" & AUDIT_ID : "+auditID);
					SyMLogger.info(logger, sourceClass, sourceMethod, "Generating Inventory alerts");
					InvAlertsHandler alertsObj = new InvAlertsHandler();								
					alertsObj.generateInventoryAlerts(taskID, auditID, strComputer, resID, technicianID, custID, false,loggedonuser);
					SyMLogger.info(logger, sourceClass, sourceMethod, "Successfully generated inventory alerts");
				}
			}
		} catch (Exception exp) {
			SyMLogger.error(logger,sourceClass,sourceMethod,"Error occured.",exp);
			// The exception is logged and rethrown unchanged, so callers see its original type.
			throw exp;
		}

	}
	
	public void generateAlerts(Long taskID, Long auditID, String strComputer,
			Long resID, ArrayList<Long> technicianIDs,Long custID, String loggedonuser) throws Exception {
		String sourceMethod = "generateAlerts";
		try{
			// Technicians are processed in list order. The first failure aborts the rest, and an
			// empty list generates nothing.
			for(int i=0;i<technicianIDs.size();i++){
				Long technicianID = technicianIDs.get(i);
				this.generateAlerts(taskID, auditID, strComputer, resID, technicianID,custID,loggedonuser);			
			}
		} catch (Exception exp) {
			SyMLogger.error(logger,sourceClass,sourceMethod,"Error occured.",exp);
			throw exp;
		}		
	}
	
	  public Long getNotificationTaskID()
	  {
	    String sourceMethod = "getNotificationTaskID";
	    try
	    {
	      Column col = Column.getColumn("TaskDetails", "TASKNAME");
	      Criteria criteria = new Criteria(col, "inventory_notify_scan", QueryConstants.EQUAL);
	      
	      SelectQuery query = new SelectQueryImpl(Table.getTable("TaskDetails"));
	      query.addSelectColumn(Column.getColumn(null, "*"));
	      query.setCriteria(criteria);
	      
	      DataObject dobj = DataAccess.get(query);
	      Row scanTaskRow = null;

	      if ((dobj == null) || (dobj.isEmpty())) {
	        scanTaskRow = null;
	      }
	      else if ((scanTaskRow = dobj.getRow("TaskDetails", criteria)) != null) {
	        return (Long)scanTaskRow.get("TASK_ID");
	      }
	      // No notification task exists yet, so one is created
	      scanTaskRow = new Row("TaskDetails");
	      // A TaskDetails row of TYPE 99 is created already COMPLETED under the fixed name, so
	      // later lookups, including the next audit's pass in the same scan, find it instead of
	      // adding another.
	      scanTaskRow.set("TYPE", new Integer(99));
	      scanTaskRow.set("CREATIONTIME", Long.valueOf(System.currentTimeMillis()));
	      scanTaskRow.set("STATUS", "COMPLETED");
	      scanTaskRow.set("TASKNAME", "inventory_notify_scan");
	      scanTaskRow.set("DESCRIPTION", "Inventory Scan Task is initiated add / remove pgms notification");
	      
	      dobj = SyMUtil.getPersistence().constructDataObject();
	      dobj.addRow(scanTaskRow);
	      DataAccess.add(dobj);

	      // TASK_ID is never set above, so the value returned is whatever the row holds after
	      // DataAccess.add has stored it.
	      return (Long)scanTaskRow.get("TASK_ID");
	    }
	    catch (Exception ex) {
	      // Any failure in lookup or creation is logged and becomes a null return, which both
	      // post-population paths treat as no task and skip alerts.
	      SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving Inventory population status : ", ex);
	    }
	    
	    return null;
	  }

}
