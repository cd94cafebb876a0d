/*
 * Runs the bookkeeping that follows an Active Directory sync. For each domain, in map order, it
 * clamps deletion times to the sync start and rebuilds that domain's change-summary rows from
 * tracked add, modify and delete entries and current resource totals. It then clears the tracked
 * entries and moves the domain's tracking window forward with the sync result. After every domain
 * is done, it empties the AD report folder and, when report email is enabled in the scheduler
 * settings, sends the reports for those domains. A separate entry point passes domain names to
 * ADReportEmailHandler's unreachable-controller notification, again only when report email is
 * enabled.
 */
package com.adventnet.sym.server.activedir;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.ADReportEmailHandler;
import com.adventnet.sym.webclient.admin.ReportSettingsAction;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * This class will handle all the actions that are needed to  be performed after resources updation.
 */
public class ADPostUpdateActionsHandler {
	private Logger logger = SyMLogger.getADLogger();
	private String sourceClass = "ADPostUpdateActionsHandler";

	/*This method will populate the ADChangesSummary table.
	 * Input parameter: Map of domain and sync status and sync start time
	 */
	public void generateADChangesSummary(LinkedHashMap domainsWithStatus, Long startTime) {
		String sourceMethod = "generateADChangesSummary";
		SyMLogger.info(logger, sourceClass, sourceMethod, "Function is called");

		try {
			// Domains are taken in the map's insertion order; each value is that domain's sync
			// status.
			Iterator domains = domainsWithStatus.keySet().iterator();
			while (domains.hasNext()) {

				String domainName = (String)domains.next();
				Integer syncStatus = (Integer)domainsWithStatus.get(domainName);
				//Deletions found at or after the sync start time are set back to the sync start time.
				adjustDeletionFoundAtTime(domainName, startTime);
				//check for first time sync
				boolean isFirst = isAdchangeSummaryEmpty(domainName);
				// The first-sync check has to run before this call, because this call deletes the
				// domain's existing summary rows, and the check would then always find the table
				// empty. This call also has to run before the tracked entries are deleted, because
				// its counts are read from them.
				updateADChangesSummary(domainName, isFirst);
				//Tracked entries of the domain are cleaned up once the summary is updated.
				ADDataUpdator.getInstance().deleteADResourceTrackedEntries(domainName);
				// Helpers in this class log their own failures, so a failing step does not stop
				// the later steps or the remaining domains.
				updateADDomainTrackPeriod(domainName, startTime, syncStatus);
			}
			//generate email notification
			generateAndSendEmail(domainsWithStatus.keySet().iterator());

		} catch (Exception ex) {
			// Reached only by failures outside those helpers, such as a null map or an exception
			// from ADDataUpdator, which skips the remaining domains and the email.
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while generating AD Changes summary for domains: " + domainsWithStatus, ex); //No I18N
		}
	}

	/**
	 * Resets every deletion record of the domain stamped later than startTime to startTime. With a
	 * start of 1000, a record found at 1500 becomes 1000, while one at 900 is left unchanged.
	 */
	private void adjustDeletionFoundAtTime(String domainName,Long startTime) {
		String sourceMethod = "adjustDeletionFoundAtTime";
		try{
			UpdateQuery udquery = new UpdateQueryImpl("ADResourceDeleted"); //NO I18N
			Criteria domainCri = new Criteria(Column.getColumn("ADResourceDeleted", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL); //NO I18N
			Criteria timeCri = new Criteria(Column.getColumn("ADResourceDeleted", "DELETION_FOUND_AT"), startTime, QueryConstants.GREATER_THAN);//NO I18N
			Criteria adjustcri = domainCri.and(timeCri);
			udquery.setCriteria(adjustcri);
			udquery.setUpdateColumn("DELETION_FOUND_AT",startTime);//NO I18N
			SyMUtil.getPersistence().update(udquery);
		}
		catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating ADResourceDeleted table :  " + domainName, ex); //No I18N
		}
	}

	private boolean isAdchangeSummaryEmpty(String domainName){

		// Defaults to true, so a failed lookup is treated as a first sync and the added count is
		// stored as 0.
		boolean isEmpty = true;
		try {
			Criteria criteria = new Criteria(Column.getColumn("ADChangeSummary", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false); //no I18N
			DataObject resultDO = SyMUtil.getPersistence().get("ADChangeSummary", criteria); //NO I18N
			if (resultDO.isEmpty()) {
				isEmpty = true;
			}
			else {
				isEmpty = false;
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO, "Exception occurred while checking ADChangeSummary empty : ", ex);
		}
		return isEmpty;

	}

	/**
	 * On a domain's first record, START_TIME and END_TIME are both the sync start. Later, the
	 * window runs from the previous END_TIME to this sync start: a stored end of 1000 and a new
	 * start of 2000 give START_TIME 1000 and END_TIME 2000.
	 */
	private void updateADDomainTrackPeriod(String domainName, Long startTime, Integer syncStatus) {
		String sourceMethod = "updateADDomainTrackPeriod";
		try {
			Row tpRow = new Row("ADDomainTrackPeriod");
			tpRow.set("DOMAIN_NETBIOS_NAME", domainName); //No I18N
			tpRow.set("START_TIME", startTime); //No I18N
			tpRow.set("END_TIME", startTime); //No I18N
			tpRow.set("LAST_SYNC_INVOKED_AT", startTime);
			// Only status 5003 is stored as failed and every other value as successful; a null
			// status fails here and is logged.
			if (syncStatus.intValue() == 5003) { //No I18N
				tpRow.set("LAST_SYNC_STATUS", "Failed"); //NO I18N
			} else {
				tpRow.set("LAST_SYNC_STATUS", "Successful"); //NO I18N
			}
			Criteria criteria = new Criteria(Column.getColumn("ADDomainTrackPeriod", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false); //NO I18N
			DataObject resultDO = SyMUtil.getPersistence().get("ADDomainTrackPeriod", criteria); //No I18N
			if(resultDO.isEmpty()) {
				resultDO.addRow(tpRow);
				resultDO = SyMUtil.getPersistence().add(resultDO);
			} else {
				Row oldRow = resultDO.getRow("ADDomainTrackPeriod"); //No I18N
				tpRow.set("START_TIME", oldRow.get("END_TIME")); //No I18N
				tpRow.set("END_TIME", startTime); //No I18N
				resultDO.updateRow(tpRow);
				resultDO = SyMUtil.getPersistence().update(resultDO);
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating ADDomainTrackPeriod for domain: " + domainName, ex); //No I18N
		}
	}

	/*This method will do insertion in DataBase of AD modification happened if any for domainName*/
	public void updateADChangesSummary(String domainName, boolean isEmpty) {
		// Replaces the domain's summary with one row for each of the four tracked resource types.
		// Each row holds the type label, the AD domain name, the number of resources that also
		// have an ADResource entry, and tracked-entry counts for operations 5101, 5102 and 5103 as
		// added, modified and deleted. When isEmpty is true the added count is stored as 0, while
		// modified and deleted are still counted. A count whose query fails is stored as -1.
		String sourceMethod = "updateADChangesSummary";
		SyMLogger.info(logger, sourceClass, sourceMethod, "updateADChangesSummary() invoked for domain: " + domainName);
		try {

			int[] resourceTypes = new int[]{1, 2, 6, 7}; // ResourceTypes which needs to be tracked.
			String[] resourceTypeLabels = new String[resourceTypes.length];//To get the resource String at run time.
			for(int s = 0, resTypeCnt = resourceTypes.length; s < resTypeCnt; s++) {
				// Labels are resolved once here, and the second loop reuses them for each row.
				resourceTypeLabels[s] = ResourceDataProvider.getResourceTypeName(resourceTypes[s]);
			}
			String adDomainName = SoMUtil.getInstance().getADDomainName(domainName);// AD domain name for the given NetBIOS domain name.
			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete old summary details for domain: " + domainName);
			Criteria dnbNameCri = new Criteria(Column.getColumn("ADChangeSummary","DOMAIN_NETBIOS_NAME"),domainName,QueryConstants.EQUAL,false);
			// Clears the domain's previous summary so that rows do not accumulate across syncs.
			DataAccess.delete(dnbNameCri);

			// All four rows share one timestamp.
			Long currTime = new Long(System.currentTimeMillis());
			DataObject summaryDO = SyMUtil.getPersistence().constructDataObject();
			for(int s = 0, resTypeCnt = resourceTypes.length; s < resTypeCnt; s++) {
				Row summaryRow = new Row("ADChangeSummary");
				summaryRow.set("DOMAIN_NETBIOS_NAME", domainName);
				summaryRow.set("RESOURCE_TYPE", resourceTypeLabels[s]);
				summaryRow.set("RES_TYPE", Integer.valueOf(resourceTypes[s]));
				summaryRow.set("AD_DOMAIN_NAME", adDomainName);
				summaryRow.set("TOTAL_COUNT", new Integer(getTotalRecourceCount(domainName, resourceTypes[s])));
				if (isEmpty) {
					summaryRow.set("ADDED_COUNT", new Integer(0));
				} else {
					summaryRow.set("ADDED_COUNT", new Integer(getSummaryCount(domainName, resourceTypes[s], 5101)));
				}
				summaryRow.set("MODIFIED_COUNT", new Integer(getSummaryCount(domainName, resourceTypes[s], 5102)));
				summaryRow.set("DELETED_COUNT", new Integer(getSummaryCount(domainName, resourceTypes[s], 5103)));
				summaryRow.set("GENERATED_AT", currTime);
				summaryDO.addRow(summaryRow);
			}
			// All four rows are added in a single call.
			summaryDO = SyMUtil.getPersistence().add(summaryDO);
			SyMLogger.info(logger, sourceClass, sourceMethod, "updateADChangesSummary() summary DO added: " + summaryDO);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while calculating changes summary for domain: " + domainName, ex);
		}
	}

	/*This method will give  total record count for given domain name and resource type*/
	private int getTotalRecourceCount(String dnbName, int resourceType) {
		String sourceMethod = "getTotalRecourceCount";
		// Stays -1 when the query fails or returns no row.
		int recordCount = -1;

		try
		{
			SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
			query.addJoin(new Join("Resource", "ADResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));//counts only resources that have an ADResource entry
			Criteria cri = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),dnbName,QueryConstants.EQUAL,false);
			Criteria resTypeCri = new Criteria(Column.getColumn("Resource","RESOURCE_TYPE"),new Integer(resourceType),QueryConstants.EQUAL);
			cri = cri.and(resTypeCri);
			query.setCriteria(cri);
			Column selCol = new Column("Resource", "RESOURCE_ID");
			// Counts RESOURCE_ID; the single result is read from column 1 as an Integer.
			selCol = selCol.count();
			query.addSelectColumn(selCol);
			RelationalAPI relapi = RelationalAPI.getInstance();

			Connection conn = null;
			try{
			   conn = relapi.getConnection();
			   DataSet ds = relapi.executeQuery(query, conn);
			   while(ds.next()){
				  Object value = ds.getValue(1);
				  if(value!=null){
					  recordCount=((Integer)value).intValue();
				  }
			   }
			   ds.close();
			}catch(Exception ex){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while executing query: " + query, ex);
			}finally{
				// The connection is always closed, and errors from closing are ignored.
				try{
					if(conn!=null ){
						conn.close();
					}
				}catch(Exception e){}
			}

		}
		catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while finding total record count for given domain name: " + dnbName + " resource type: " + resourceType, ex);
		}
		return recordCount;

	}

	/*This method will calculate ChangeSummary for given domain name, resource type and operation*/
	private int getSummaryCount(String dnbName, int resourceType, int operation) {

		String sourceMethod = "getSummaryCount";
		// Stays -1 when the query fails or returns no row.
		int recordCount = -1;
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("ADResourceTracked"));
			Criteria cri = new Criteria(Column.getColumn("ADResourceTracked","DOMAIN_NETBIOS_NAME"), dnbName, QueryConstants.EQUAL, false);
			Criteria resTypeCri = new Criteria(Column.getColumn("ADResourceTracked", "RESOURCE_TYPE"), new Integer(resourceType), QueryConstants.EQUAL);
			cri = cri.and(resTypeCri);
			// An operation of -1 drops the operation filter, so every tracked operation is
			// counted; this class itself passes only 5101, 5102 and 5103.
			if(operation != -1) {
				Criteria oprTypeCri = new Criteria(Column.getColumn("ADResourceTracked", "OPERATION_TYPE"), new Integer(operation), QueryConstants.EQUAL);
				cri = cri.and(oprTypeCri);
			}
			query.setCriteria(cri);
			// Counts NAME, and SQL COUNT skips entries whose name is null.
			Column selCol = new Column("ADResourceTracked", "NAME");
			selCol = selCol.count();
			query.addSelectColumn(selCol);
			RelationalAPI relapi = RelationalAPI.getInstance();

			Connection conn = null;
			try{
			   conn = relapi.getConnection();
			   DataSet ds = relapi.executeQuery(query, conn);
			   while(ds.next()){
				  Object value = ds.getValue(1);
				  if(value!=null){
					  recordCount=((Integer)value).intValue();
				  }
			   }
			   ds.close();
			}catch(Exception ex){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while executing query: " + query, ex);
			}finally{
				try{
					if(conn!=null ){
						conn.close();
					}
				}catch(Exception e){}
			}

		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while find record count for given domain name: " + dnbName + " resource type: " + resourceType + " operation: " + operation, ex);
		}
		return recordCount;
	}

	/**
	 * The notification is sent only when the scheduler settings enable report email.
	 */
	public void generateADSyncFailureSummary(ArrayList<String> domainNames){
		Boolean isEmailEnabled = isEmailEnabledForADSync();
		if(isEmailEnabled) {
			ADReportEmailHandler adReportEmailHandler = new ADReportEmailHandler();
			adReportEmailHandler.sendEmailNotificationForDomainControllerNotReachable(domainNames);
		}
	}

	private void generateAndSendEmail(Iterator domainNames) {
		try{
			//deleting the old reports
			String ser_home = SyMUtil.getInstallationDir();
			// Reports live under the installation directory, and the folder is created if it is
			// missing.
			String dirname = ser_home+"/webapps/DesktopCentral/reports/ad-reports";
			File dir = new File(dirname);
			if(!dir.exists()){
				dir.mkdirs();
			}
			File[] files = dir.listFiles();
			// Old reports are cleared even when email is disabled; File.delete returns false for a
			// non-empty subfolder, which is left in place.
			for(int i=0,size=files.length;i<size;i++){
				logger.log(Level.INFO,"File is deleted"); //NO I18N
				files[i].delete();
			}
			//checking for email, if enabled then generate and send the reports
			Boolean isEnableEmail = isEmailEnabledForADSync();
			if(isEnableEmail){
				logger.log(Level.INFO,"Welcome to Email Sending"); //NO I18N
				ReportSettingsAction reportaction = new ReportSettingsAction();
				// The same iterator of domain names is passed on to the report mail.
				reportaction.sendEmailReports(domainNames);
			}
		}catch(Exception ee){
			// Failures are logged at INFO and never reach the caller.
			logger.log(Level.INFO,"Exception occurred while generating and sending AD sync reports mail "+ee); //NO I18N
		}
	}

	/**
	 * Returns the IS_REPORT_EMAIL_ENABLE flag of the first ADSchedulersettings row, or false when
	 * no row exists or the read fails.
	 */
	private Boolean isEmailEnabledForADSync(){
		Boolean isEnableEmail = false;
		try{
			SelectQuery emailquery = new SelectQueryImpl(Table.getTable("ADSchedulersettings"));
			Column col = Column.getColumn("ADSchedulersettings","SCHEDULER_PARAM_ID");
			Column col1 = Column.getColumn("ADSchedulersettings","IS_SCHEDULER_ENABLE");
			Column col2 = Column.getColumn("ADSchedulersettings","IS_REPORT_EMAIL_ENABLE");
			ArrayList emailcolList = new ArrayList();
			emailcolList.add(col);
			emailcolList.add(col1);
			emailcolList.add(col2);
			emailquery.addSelectColumns(emailcolList);
			DataObject dataObject = DataAccess.get(emailquery);

			if (dataObject != null){
				Row row = dataObject.getRow("ADSchedulersettings");
				if (row != null){
					isEnableEmail = (Boolean)row.get("IS_REPORT_EMAIL_ENABLE");
				}
			}
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception occured while getting isEmailEnabled for AD sync..",e); //No I18N
		}
		return isEnableEmail;
	}

}
