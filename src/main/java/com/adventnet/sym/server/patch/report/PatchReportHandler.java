/*
 * Rebuilds the patch summary tables: per-resource installed, missing and total patch counts in
 * PMResourcePatchCount, per-resource counts of missing patches by severity in
 * PMResPatchSeverityCount, a health level per resource in PMResHealthStatus, and key/value report
 * details in PatchReportDetails. updatePatchStatus is the main entry point. It reads mode flags
 * from a Properties object, works out which resources and patches are in scope, and stores the
 * resource scope back into that same object under "resourceList". It then runs the count, severity
 * and health passes before asking CustomerPatchReportHandler for customer or technician summaries.
 * The severity pass must follow the count pass, because it zeroes resources whose stored missing
 * counts are 0, and it ends by recomputing health. The mutable customerId field limits most
 * queries to one customer when it is set and isMSP is on; callers set and clear it around those
 * passes.
 */
package com.adventnet.sym.server.patch.report;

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
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.data.PatchDeclineHandler;
import com.adventnet.sym.server.patch.epm.EPMConstants;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.status.StatusConstants;

public class PatchReportHandler
{
	/**
	 * Selector values that are only compared with each other, in updatePMPatchCountByCriteria and
	 * getPMPatchCriteria, to pick the column alias, the status filter and the MS or TP type
	 * filter; the numbers themselves are not written anywhere.
	 */
	private int total_ms_patches=16;
	private int missing_ms_patches=17;
	private int installed_ms_patches=18;
	private int total_tp_patches=19;
	private int missing_tp_patches=20;
	private int installed_tp_patches=21;
	
	/**
	 * Batch size for updatePMResourcePatchCount: a resource list of 600 is processed as 250, 250
	 * and 100 IDs, so each IN criteria carries at most 250 values.
	 */
	private int iterateSize = 250;

	/**
	 * Report details gathered across calls on this instance and persisted by
	 * updatePatchReportDetails. The object is not cleared between runs, so keys set in an earlier
	 * run, such as the patch counts set only on full or DB-sync runs, are written again on later
	 * runs.
	 */
	private Properties reportProperty = null;
	private DCEventLogUtil dcEventLogUtil = null;
	
	private Logger logger = Logger.getLogger("PatchReportsLogger");
	/**
	 * Static lock, so updatePatchStatus runs one call at a time across all instances of this
	 * class, not just per instance as the synchronized modifier gives; patchScanSummaryGen does
	 * not take it.
	 */
	private static final Integer SUMMARY_GEN_LOCK = Integer.valueOf(1);
	PatchDeclineHandler patchHandler = null;
	PatchUtil patchutil = null;
	/**
	 * Customer scope shared by the count, severity and health methods: when non-null and isMSP is
	 * set, their queries join Resource and filter on CUSTOMER_ID; when null they cover every
	 * customer. calculateHealth dereferences it, which is why updatePMResPatchSeverityCount fills
	 * it before computing health.
	 */
	Long customerId = null;
	/**
	 * Read once when the handler is built, so an existing instance keeps the MSP mode it saw at
	 * construction.
	 */
	Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
	
	/**
	 * Builds the helpers the summary methods use; each new instance starts with empty report
	 * properties.
	 */
	public PatchReportHandler()
	{
		reportProperty = new Properties();
		dcEventLogUtil = DCEventLogUtil.getInstance();
		patchHandler = new PatchDeclineHandler();
		patchutil = PatchUtil.getInstance();
	}

	/***
	* Updates patch scan summary information to db from resource patch mapping details
	*/
	public void patchScanSummaryGen(Properties prop)
	{
		// Full summary in fixed order. The count pass runs with the customerId field as it stands,
		// then the severity pass runs with the customer from prop, and the field is cleared right
		// after. The summary update, success event and report details follow only if no exception
		// occurred earlier.
		boolean flagSet = false;
		try
		{
			// Set first and reset in the finally block, so the in-progress parameter returns to
			// false even when a pass throws.
			SyMUtil.updateSyMParameter("patch_report_inprogress","true");
			String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
			// The thread-local filter is switched to "true" only when it was exactly "false", and
			// flagSet records that so the finally block restores only what this method changed; a
			// null or other value is left alone.
			if(skipCustomerFilter != null && skipCustomerFilter.equals("false"))
			{
				CustomerInfoThreadLocal.setSkipCustomerFilter("true");
				flagSet = true;
			}
			logger.log(Level.INFO,"Patch Summary Generation Started");
			logger.log(Level.INFO,"Patch Summary Generation Started Time"+String.valueOf(System.currentTimeMillis()));
			SyMUtil.updateSyMParameter("patch_summary_start_time",String.valueOf(System.currentTimeMillis()));
			updatePMResourcePatchCount(prop);
			logger.log(Level.INFO,"Updated PMResourcePatchCount Table");
			String userName = (String) prop.get("userName");
			Long customerId = null;
			
			if(prop.get("customerId") != null)
			{
				customerId = (Long) prop.get("customerId");
			}
			// The severity pass reads the customer from the field rather than a parameter, so the
			// field is set just around that call and cleared right after it.
			this.customerId = customerId;
			updatePMResPatchSeverityCount(prop);
			this.customerId = null;
			logger.log(Level.INFO,"Updated PMResPatchSeverityCount Table");
			CustomerPatchReportHandler prh = new CustomerPatchReportHandler();
			// Called only after both table passes have finished.
			prh.updateBOPatchSummary();
			String i18n = "desktopcentral.server.patch.report.summary_generation_success";
			dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, userName,null, i18n,null,false,customerId);
			logger.log(Level.INFO,"Patch Summary Generation is completed successfully");
			// REPORT_GENERATED_ON holds milliseconds since the epoch, and the whole accumulated
			// reportProperty is persisted, not only this key.
			reportProperty.setProperty("REPORT_GENERATED_ON",String.valueOf(System.currentTimeMillis()));
			updatePatchReportDetails(reportProperty);
			logger.log(Level.INFO,"Patch Summary Details :"+reportProperty);
		}
		catch(Exception e)
		{
			// Failures are logged and swallowed; the caller gets no signal other than the log and
			// the missing success event.
			logger.log(Level.SEVERE,"Exception when generating patch scan summary",e);
		}
		finally
		{
			SyMUtil.updateSyMParameter("patch_report_inprogress","false");
			if(flagSet)
			{
				CustomerInfoThreadLocal.setSkipCustomerFilter("false");
			}
		}
		logger.log(Level.INFO,"Patch Summary Generation Ended Time"+String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Entry point for scoped summary runs, driven by flags in prop compared with "true".
	 * IS_RES_SUMMARY or IS_TECH_SUMMARY, IS_PATCH_SUMMARY, IS_DB_SYNC_SUMMARY and
	 * IS_HEALTH_SUMMARY are tested in that order, and only the first match picks the scope branch.
	 * IS_FULL_SUMMARY and IS_ONLY_RESOURCE_SUMMARY change later steps. The method holds both the
	 * instance monitor and the static lock, mutates prop, and swallows all exceptions.
	 */
	public synchronized void updatePatchStatus(Properties prop){	
		try{	
			synchronized(SUMMARY_GEN_LOCK){
				Long[] patchesList=null;
				Long[] resourcesList=null;
			SyMUtil.updateSyMParameter("patch_report_inprogress","true");
			String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
			boolean flagSet = false;
			try{
			if(skipCustomerFilter != null && skipCustomerFilter.equals("false"))
			{
				CustomerInfoThreadLocal.setSkipCustomerFilter("true");
				flagSet = true;
			}
			// Flags are compared with equals("true"), so a Boolean TRUE stored in prop does not
			// count as set.
			Object isOnlyResSummary = prop.get("IS_ONLY_RESOURCE_SUMMARY");
			logger.log(Level.INFO,"Patch Summary Generation Started");
			logger.log(Level.INFO,"Patch Summary Generation Started Time"+String.valueOf(System.currentTimeMillis()));
			SyMUtil.updateSyMParameter("patch_summary_start_time",String.valueOf(System.currentTimeMillis()));
			CustomerPatchReportHandler prh = new CustomerPatchReportHandler();
			Object isFullSummary = prop.get("IS_FULL_SUMMARY");
			Object isResLevelUpdate = prop.get("IS_RES_SUMMARY");
			Object isPatchSummary = prop.get("IS_PATCH_SUMMARY");
			Object isTechSummary = prop.get("IS_TECH_SUMMARY");
			Object isDBSyncSummary= prop.get("IS_DB_SYNC_SUMMARY");
			Object isHealthSummary= prop.get("IS_HEALTH_SUMMARY");
	
			// Captured before any work; on full runs it is later stored as the last tech summary
			// task time.
			Long currentSummaryTime = System.currentTimeMillis();
			Long techID = null;
			// Stays true unless a branch finds no resources in scope or the health branch runs;
			// when false, the count, severity and health passes below are skipped entirely.
			Boolean isResSummaryReq = true;
			// For only-resource runs the customer comes from prop when present; otherwise the
			// field keeps whatever value it already held.
			if(isOnlyResSummary != null && isOnlyResSummary.equals("true")){
				if(prop.containsKey("customerId")){
					this.customerId = (Long)prop.get("customerId");
				}
			}
			// Resource and technician runs always end up with a customer: the one in prop, else
			// the one from CustomerInfoUtil.
			if((isResLevelUpdate != null && isResLevelUpdate.equals("true")) || (isTechSummary != null && isTechSummary.equals("true"))){
				
				if(prop.get("customerId") != null){
					this.customerId = (Long)prop.get("customerId");
				}else{
					this.customerId = CustomerInfoUtil.getInstance().getCustomerId();
				}
				Object techId = prop.get("TECH_ID");
				// A non-empty TECH_ID is parsed as a long. An empty string matches neither this
				// branch nor the null branch, so no resource list is added to prop here.
				if(techId != null && !techId.equals("")){
					techID = Long.parseLong(techId.toString());
					resourcesList = patchutil.getSuccessfullyScannedResources(this.customerId,techID,true);
					if(resourcesList != null && resourcesList.length > 0){
						// "resourceList" is the key the count, severity and reboot methods read,
						// so putting the array into prop is how the scope reaches them; with no
						// scanned resources the resource passes are skipped.
						prop.put("resourceList",resourcesList);
					}else{
						isResSummaryReq = false ;
					}
					if(isResLevelUpdate != null && isResLevelUpdate.equals("true")){
						// for patch summary generation
						Long[] resListForpatches = patchutil.getSuccessfullyScannedResources(this.customerId,techID,false);
						if(resListForpatches != null && resListForpatches.length > 0){
							// For a resource-level update, the patch scope is the affected patches
							// plus the declined affected patches of resources fetched with the
							// other flag value; overlaps between the two lists are not removed.
							ArrayList resourcesPatches = patchutil.getAffectedPatchesForResources(new ArrayList(Arrays.asList(resListForpatches)));
							ArrayList resourcesdecPatches = patchutil.getDeclinedAffPatchesForResources(new ArrayList(Arrays.asList(resListForpatches)));
							if(resourcesdecPatches.size() > 0){
								resourcesPatches.addAll(resourcesdecPatches);
							}
							patchesList = (Long[])resourcesPatches.toArray(new Long[resourcesPatches.size()]);
						}
					}
				}else if(techId == null ){
					// Without a technician, all successfully scanned resources are merged into the
					// caller's RESOURCE_LIST in place, without duplicates; for example,
					// RESOURCE_LIST [5, 7] and scanned [7, 9] give [5, 7, 9]. A missing
					// RESOURCE_LIST is replaced by a new list of the scanned IDs.
					Long[] resListForpatches = patchutil.getSuccessfullyScannedResources(this.customerId,null,false);
					ArrayList resourceList = (ArrayList)prop.get("RESOURCE_LIST");
					if(resourceList != null){
						for(int i=0;i<resListForpatches.length; i++){
							if( !resourceList.contains(resListForpatches[i]) ){
								resourceList.add(resListForpatches[i]);
							}
						}
					}else{
						resourceList = new ArrayList();
						for(int i=0;i<resListForpatches.length; i++){
							resourceList.add(resListForpatches[i]);
						}
					}
					if(resourceList.size() > 0){
						resourcesList = (Long[])resourceList.toArray(new Long[resourceList.size()]);
						prop.put("resourceList",resourcesList);
						// Patches come from the scanned resources only, not from extra IDs that
						// arrived in RESOURCE_LIST.
						ArrayList resourcesPatches = patchutil.getAffectedPatchesForResources(new ArrayList(Arrays.asList(resListForpatches)));
						ArrayList resourcesdecPatches = patchutil.getDeclinedAffPatchesForResources(new ArrayList(Arrays.asList(resListForpatches)));
						if(resourcesdecPatches.size() > 0){
							resourcesPatches.addAll(resourcesdecPatches);
						}
						patchesList = (Long[])resourcesPatches.toArray(new Long[resourcesPatches.size()]);
					}else{
						isResSummaryReq = false;
					}
				}
			}else if(isPatchSummary != null && isPatchSummary.equals("true")){
				// Patch runs need both PATCH_LIST and RESOURCE_LIST in prop, and both lists are
				// extended in place.
				ArrayList patches = (ArrayList)prop.get("PATCH_LIST");
				if(prop.get("customerId") != null){
					this.customerId = (Long)prop.get("customerId");
				}else{
					this.customerId = CustomerInfoUtil.getInstance().getCustomerId();
				}
				ArrayList affectedResources = (ArrayList)prop.get("RESOURCE_LIST");
				// Resources whose summary has not been generated are pulled into the scope along
				// with their affected patches. A clone goes to the lookup, so the list iterated
				// below is a separate object from the one passed.
				ArrayList summaryNotgeneratedres = patchutil.getSummaryNotGeneratedResources(this.customerId);
				if(summaryNotgeneratedres.size() > 0){
					ArrayList cloneresList = (ArrayList )summaryNotgeneratedres.clone();
					ArrayList resourcesPatches = patchutil.getAffectedPatchesForResources(cloneresList);
					for(int i=0;i<summaryNotgeneratedres.size(); i++){
						Long resId = (Long )summaryNotgeneratedres.get(i);
						if(!affectedResources.contains(resId)){
							affectedResources.add(resId);
						}
					}
					for(int j=0;j<resourcesPatches.size(); j++){
						Long patchId = (Long )resourcesPatches.get(j);
						if(!patches.contains(patchId)){
							patches.add(patchId);
						}
					}
				}
				if(affectedResources.size() > 0){
					resourcesList = (Long[])affectedResources.toArray(new Long[affectedResources.size()]);
					prop.put("resourceList",resourcesList);
				}else{
					isResSummaryReq = false;
				}
				// patchesList is set even when empty, and a non-null list is what selects the
				// patch-scoped customer summary on the MSP path.
				patchesList = (Long[])patches.toArray(new Long[patches.size()]);
				
			}else if(isDBSyncSummary != null && isDBSyncSummary.equals("true")){
				// A missing LAST_SYNC_TIME becomes "-1" before parsing; a non-numeric value throws
				// and ends the run in the inner catch. DB-sync runs leave isResSummaryReq true.
				Object lastSyncTimeString = prop.get("LAST_SYNC_TIME");
				if(lastSyncTimeString == null){
					lastSyncTimeString = "-1";
				}
				if(lastSyncTimeString != null){
					Long lastSyncTime = Long.valueOf(String.valueOf(lastSyncTimeString));
					if(lastSyncTime != null){
						PatchSummaryUtil.getInstance().generateSummaryAfterDBSync(lastSyncTime);
					}
				}
			}else if(isHealthSummary !=null && isHealthSummary.equals("true")){
				// Health runs skip the resource passes and hand the work to PatchSummaryUtil for
				// CUST_ID.
				isResSummaryReq = false;
				Long customerID = (Long)prop.get("CUST_ID");
				PatchSummaryUtil.getInstance().generateSummaryAfterHealthSettings(customerID);
			}
			// Counts are written before severities because the severity pass zeroes resources
			// whose stored MISSING_MS_PATCHES and MISSING_TP_PATCHES are both 0.
			if(isResSummaryReq){
				updatePMResourcePatchCount(prop);
				// Reboot-detail rows are created only on only-resource runs, for the same resource
				// list.
				if("true".equals(isOnlyResSummary)) {
					insertRebootReqStatus(prop);
				}
				logger.log(Level.INFO,"Updated PMResourcePatchCount Table");
				// With no customer set, the severity pass runs once per customer in the database,
				// with the field set to each ID in turn, and the field is cleared afterwards; the
				// same resourceList in prop is used on every pass.
				if(this.customerId != null){
					updatePMResPatchSeverityCount(prop);
				}else{ // for all customers
					Long[] custArray = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
					for(int i=0;i<custArray.length;i++){
						this.customerId = custArray[i];
						updatePMResPatchSeverityCount(prop);
					}
					this.customerId = null;
				}
				logger.log(Level.INFO,"Updated PMResPatchSeverityCount Table");
				// Full runs compare scan data for every resource (null list, TRUE); other runs do
				// so only for the resources in scope, and skip it when there are none.
				if(isFullSummary != null && isFullSummary.equals("true")){
					patchutil.updateClientScanWithNoScanDiff(null,Boolean.TRUE);
				}else{
					if(resourcesList != null && resourcesList.length > 0 ){
						patchutil.updateClientScanWithNoScanDiff(resourcesList,Boolean.FALSE);
					}
				}
				
			}else{
				logger.log(Level.INFO,"Resource Summary Generation not required for techID ::"+techID+" and custid :: "+this.customerId);
			}
			// Customer or technician summaries are built unless this is an only-resource or
			// DB-sync run. A missing flag counts as false here, but any value other than "false",
			// including "true", skips this step.
			if((isOnlyResSummary == null || isOnlyResSummary.equals("false")) && (isDBSyncSummary == null || isDBSyncSummary.equals("false"))){
				
				logger.log(Level.INFO,"Customer or tech Patch Summary Generation Started");
			// Under MSP, full runs summarise every customer, tech runs summarise only the current
			// customer without a patch list, and other runs do so only when a patch list was
			// built.
			if(isMSP){			
				if(isFullSummary != null && isFullSummary.equals("true")){
					// for all customers, if it is full summary request
					Long[] custArray = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
					prh.generateCustomersSummary(custArray,null);
				}else if(isTechSummary != null && isTechSummary.equals("true")){
					prh.generateCustomersSummary( new Long[]{this.customerId},null);
				}else if (patchesList != null){
					prh.generateCustomersSummary( new Long[]{this.customerId}, patchesList);
				}else{
					logger.log(Level.INFO,"Customer or tech Patch Summary Not Required for techID ::"+techID+" and custid :: "+this.customerId);
				}
			}else{
				// Outside MSP the customer always comes from CustomerInfoUtil, overriding anything
				// set above.
				this.customerId = CustomerInfoUtil.getInstance().getCustomerId();
				
				// Resources in scope that were scanned successfully but lack a
				// PMResourcePatchCount row; the list is empty when nothing is in scope.
				ArrayList noMissPatchesResList = getNoMissingPatchesMachines(resourcesList);
				// When resources appear that were scanned successfully but have no
				// PMResourcePatchCount row yet, this path is taken too, and those resources are
				// first given a count row, and the severity and health (HEALTH_STATUS 1) rows they
				// lack (the severity count above already wrote both for the computers in scope).
				if( (isFullSummary != null && isFullSummary.equals("true")) || ((isPatchSummary != null && isPatchSummary.equals("true")) || (!noMissPatchesResList.isEmpty()))){
					// Technicians with PatchMgmt_Read, plus those with Report_Read not already
					// present; for example, [1, 2] and [2, 3] give [1, 2, 3].
					ArrayList techArray = DCCoreUserHandler.getLoginIDsForAAARoleName("PatchMgmt_Read");
					ArrayList reportTechArray = DCCoreUserHandler.getLoginIDsForAAARoleName("Report_Read");
					if(reportTechArray.size() > 0){
						for(int rt =0 ; rt<reportTechArray.size() ; rt++){
							Long reportReadTechId = (Long)reportTechArray.get(rt);
							if(!techArray.contains(reportReadTechId)){
								techArray.add(reportReadTechId);
							}	
						}
					}
					if(!noMissPatchesResList.isEmpty()){
						Properties noMissProp = new Properties();
						Long[] newResList = new Long[noMissPatchesResList.size()];
						DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
						for(int i=0;i<noMissPatchesResList.size();i++){
							Long resID = (Long)noMissPatchesResList.get(i);
							
							// Added without a lookup, since getNoMissingPatchesMachines returns
							// only resources that lack this row; all new rows go in with the
							// single add after the loop.
							Row row1  = new Row("PMResourcePatchCount");
						   	row1.set("RESOURCE_ID",resID);
							dataObject.addRow(row1);
							
							Row row2  = new Row("PMResPatchSeverityCount");
							row2.set("RESOURCE_ID",resID);
							if(SyMUtil.getPersistence().get("PMResPatchSeverityCount",row2).isEmpty()){
								dataObject.addRow(row2);
							}
							
							Row row3  = new Row("PMResHealthStatus");
							row3.set("RESOURCE_ID",resID);
							if(SyMUtil.getPersistence().get("PMResHealthStatus",row3).isEmpty()){
								row3.set("HEALTH_STATUS",new Integer(1));
								dataObject.addRow(row3);
							}
						}
						SyMUtil.getPersistence().add(dataObject);
					}
					int techsSize = techArray.size();
					if(techsSize > 0){
						// Technicians with a limited computer scope each get their own summary. If
						// even one technician is outside that set, a single customer-wide summary
						// covers the rest. For example, 5 technicians with 2 limited give two
						// technician summaries and one customer summary.
						ArrayList limitedScopeTechs = PatchUtil.getInstance().getLimitedCompsManagedTechs(techArray);
						int limitedTechSize = limitedScopeTechs.size();
						if(limitedTechSize >  0){
							for(int j=0; j < limitedTechSize; j++){
								techID = (Long)limitedScopeTechs.get(j);
								prh.generateTechSummary(techID, this.customerId, patchesList);
							}
						}
						if(techsSize > limitedTechSize){
							prh.generateCustomerWisePatchSummary(this.customerId,  patchesList);
						}
					}else{
						logger.log(Level.INFO,"No Patch MgmtRelated Techs available");
					}
				}else if(isHealthSummary == null || isHealthSummary.equals("") || isHealthSummary.equals("false")){
					
					// Other non-health runs summarise for the single technician: a user in the
					// All_Managed_Computer role gets the customer-wide summary, anyone else a
					// technician summary. techID is null here when no TECH_ID was given.
					boolean isAdmin = DCCoreUserHandler.isUserInRole(techID, "All_Managed_Computer");
					if(!isAdmin){
						prh.generateTechSummary(techID, this.customerId, patchesList);
					}else{
						prh.generateCustomerWisePatchSummary(this.customerId,patchesList);
					}
				}
			}
			// Pending summary requests are cleared: all of them after a full run, those of the
			// customer after an MSP tech run, and otherwise those of the single technician or, if
			// that technician is an admin, of every admin.
			if(isFullSummary != null && isFullSummary.equals("true")){
				patchutil.deleteSummaryReqTechs(null,null);
				PatchSummaryUtil.getInstance().setLastTechSummaryTaskTime(String.valueOf(currentSummaryTime));
			}else if(isTechSummary != null && isTechSummary.equals("true")){
				if(isMSP){
					patchutil.deleteSummaryReqTechs(this.customerId,null);
				}else{
					Long[] techIds = null;
					boolean isAdmin = DCCoreUserHandler.isUserInRole(techID, "All_Managed_Computer");
					if(isAdmin){
						ArrayList adminArray = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
						techIds = (Long[])adminArray.toArray(new Long[adminArray.size()]);
					}else{
						techIds = new Long[]{techID};
					}
					patchutil.deleteSummaryReqTechs(this.customerId,techIds);
				}
				
			}
			// Reached only when the customer or technician summary step above ran.
			prh.updateBOPatchSummary();
			}
			// Full and DB-sync runs also refresh deployment status and record the new and all
			// patch counts; PARTIAL_PATCHES is always written as "0".
			if((isFullSummary != null && isFullSummary.equals("true")) || (isDBSyncSummary != null && isDBSyncSummary.equals("true"))){
				patchutil.updateResDepStatus();
				logger.log(Level.INFO,"Resource Deployment Status Updated");
				reportProperty.setProperty("NEW_PATCHES_COUNT",EPMPatchUtil.getInstance().getNewPatchesCount());
				reportProperty.setProperty("ALL_PATCHES_COUNT",EPMPatchUtil.getInstance().getAllPatchesCount());
				reportProperty.setProperty("PARTIAL_PATCHES","0");
			}
			String userName = (String) prop.get("userName");
			Long customerId = null;
				
			if(prop.get("customerId") != null)
			{
				customerId = (Long) prop.get("customerId");
			}
			logger.log(Level.INFO,"Patch Summary Generation is completed successfully");
			reportProperty.setProperty("REPORT_GENERATED_ON",String.valueOf(System.currentTimeMillis()));
			updatePatchReportDetails(reportProperty);
			logger.log(Level.INFO,"Patch Summary Details :"+reportProperty);
			}
			catch(Exception e)
			{
				logger.log(Level.INFO,"Exception while calculate patch summary  "+e.getMessage());
			}
			finally
			{
				// Runs on every exit from the inner try: it resets the in-progress flag, restores
				// the thread-local filter only if this call changed it, and removes two caches.
				SyMUtil.updateSyMParameter("patch_report_inprogress","false");
				if(flagSet)
				{
					CustomerInfoThreadLocal.setSkipCustomerFilter("false");
				}
				String cacheName = "RESOURCE_MS_SW_PRODUCTIDS";
				ApiFactory.getCacheAccessAPI().removeCache(cacheName,2);
				cacheName = "SHOW_2000_OS_MSG";
				ApiFactory.getCacheAccessAPI().removeCache(cacheName,2);
			}
			logger.log(Level.INFO,"Patch Summary Generation Ended Time"+String.valueOf(System.currentTimeMillis()));
		}
	}catch(Exception ee){
		// Catches failures outside the inner try, such as the first in-progress update or the
		// cache removal in the finally block.
		ee.printStackTrace();
		}
	}


	/**
	 * Creates a ResourceToRebootDetails row holding only RESOURCE_ID for each resource in prop's
	 * "resourceList" that has none yet; existing rows are untouched. Each insert is its own add
	 * call, and an exception stops the remaining resources.
	 */
	private void insertRebootReqStatus(Properties prop) {
		try {
			if(prop.get("resourceList")!=null) {
				Long[] allResList = (Long[])prop.get("resourceList");
				if(allResList!=null && allResList.length>0) {
					for(Long resourceId : allResList) {
						Row rebootRow = new Row("ResourceToRebootDetails");
						rebootRow.set("RESOURCE_ID", resourceId);
						DataObject rebootDO = SyMUtil.getPersistence().get("ResourceToRebootDetails", rebootRow);
						if(rebootDO == null || rebootDO.isEmpty()) {
							rebootDO = SyMUtil.getPersistence().constructDataObject();
							rebootDO.addRow(rebootRow);
							SyMUtil.getPersistence().add(rebootDO);
						}
					}
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Saves patch report details to PatchReportDetails table
	 * @param prop -  patch report details
	 */
	public void updatePatchReportDetails(Properties prop)
	{
		// Upserts each property as a PARAM_NAME/PARAM_VALUE row. Every existing row is loaded into
		// one DataObject, and each key is then looked up with its own query: new keys are added,
		// existing ones updated, and a single update writes them all. Values must be Strings; any
		// other value fails the cast and aborts the whole write.
		Persistence persistence = null;
		try
		{
			persistence = SyMUtil.getPersistence();
			if(prop != null)
			{
				Enumeration enume = prop.keys();
				Row reportPropertyRow = null;
				DataObject dataObject = persistence.get("PatchReportDetails",(Criteria)null);
				while(enume.hasMoreElements())
				{
					String propertyKey = (String) enume.nextElement();
					String propertyValue = (String) prop.get(propertyKey);
					Column column = Column.getColumn("PatchReportDetails", "PARAM_NAME");
					Criteria criteria = new Criteria(column,propertyKey,QueryConstants.EQUAL);
					DataObject symParamDO = persistence.get("PatchReportDetails",criteria);
	
					if(symParamDO.isEmpty())
					{
						reportPropertyRow = new Row("PatchReportDetails");
						reportPropertyRow.set("PARAM_NAME",propertyKey);
						reportPropertyRow.set("PARAM_VALUE",propertyValue);
						dataObject.addRow(reportPropertyRow);
					}
	
					else
					{
						// The first matching row is the one reused and updated for that name.
						reportPropertyRow = symParamDO.getFirstRow("PatchReportDetails");
						reportPropertyRow.set("PARAM_NAME", propertyKey);
						reportPropertyRow.set("PARAM_VALUE",propertyValue);
						dataObject.updateRow(reportPropertyRow);
					}
				}
				persistence.update(dataObject);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.log(Level.INFO,"Patch Report Details Update is failed due to "+e.getMessage());
		}
	}

	/**
	 * Updates the per-resource patch counts in PMResourcePatchCount table
	 */
	public void updatePMResourcePatchCount(Properties prop)
	{
		// Recomputes the six count columns per resource. With a "resourceList" in prop, it works
		// in batches of iterateSize taken from the front of a copy of the list. Without one, a
		// single pass covers the whole scope: one customer when customerId is set and isMSP,
		// otherwise all. Each pass builds rows in memory from six grouped queries and writes them
		// against the stored rows.
		Persistence persistence= null;
		DataObject retrievedDataObject = null;
		DataObject agentInstalledDO = null;
		DataObject generatedDataObject = null;
		try{
		persistence = SyMUtil.getPersistence();
		Long[] allResList=null;
		List resourceList = new ArrayList();
		if(prop.get("resourceList") != null){
			allResList = (Long[])prop.get("resourceList");
			resourceList = new ArrayList( Arrays.asList( allResList ) ); 
		}
		Long[] resList = null;
		int size =0;
		// The do-while runs at least once, which makes the no-list case a single full pass with
		// resList still null.
		do{
		 size = resourceList.size();
		 logger.log(Level.INFO,"updatePMResourcePatchCount resource size: "+size);
		 if(size > iterateSize){
		 	size = iterateSize;
		 }
		 if(size>0)
		 {
		 	resList =new Long[size];
		 	for(int i=0;i<size;i++){
		 		// Removing from index 0 keeps the list order and puts each ID into exactly one
		 		// batch.
		 		Long resId = (Long)resourceList.get(0);
		 		resourceList.remove(0);
		 		resList[i] = resId;
		 	}
		 }
		
			generatedDataObject = SyMUtil.getPersistence().constructDataObject();
			// Each call adds or updates rows keyed by RESOURCE_ID and sets one column. After the
			// six calls, a resource has every count for which it had matching rows; counts with no
			// matching rows are left unset rather than set to 0.
			generatedDataObject = updatePMPatchCountByCriteria(generatedDataObject,total_ms_patches,resList);
			generatedDataObject = updatePMPatchCountByCriteria(generatedDataObject,missing_ms_patches,resList);
			generatedDataObject = updatePMPatchCountByCriteria(generatedDataObject,installed_ms_patches,resList);
			generatedDataObject = updatePMPatchCountByCriteria(generatedDataObject,total_tp_patches,resList);
			generatedDataObject = updatePMPatchCountByCriteria(generatedDataObject,missing_tp_patches,resList);
			generatedDataObject = updatePMPatchCountByCriteria(generatedDataObject,installed_tp_patches,resList);
			Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
			SelectQuery selQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			selQuery.addSelectColumn(Column.getColumn("ManagedComputer", "*"));
			
			if(customerId != null && isMSP)
			{
				Join resJoin = new Join("ManagedComputer", "Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
				selQuery.addJoin(resJoin);
				scopeCriteria = scopeCriteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL));			
			}
			selQuery.setCriteria(scopeCriteria);
			agentInstalledDO = persistence.get(selQuery);
			// On full passes, every in-scope managed computer without counted patches still gets a
			// row holding only RESOURCE_ID.
			if(resList == null){ // this will be handled in full update request/
				if(!agentInstalledDO.isEmpty()){
					Iterator iterator = agentInstalledDO.getRows("ManagedComputer",(Criteria)null);
					while(iterator.hasNext()){
						Row resourceRow = (Row)iterator.next();
						Row patchcountrow = new Row("PMResourcePatchCount");
						patchcountrow.set("RESOURCE_ID",resourceRow.get("RESOURCE_ID"));
						if(generatedDataObject.getRow("PMResourcePatchCount",patchcountrow) == null){
							generatedDataObject.addRow(patchcountrow);
						}
					}
				}
			}
			// Stored rows are read with the same scope as the generated ones: the batch IDs, else
			// the MSP customer, else the whole table.
			Criteria dbCrit = null;
			SelectQuery pmresQuery = new SelectQueryImpl(Table.getTable("PMResourcePatchCount"));
			pmresQuery.addSelectColumn(Column.getColumn("PMResourcePatchCount","*"));
			if(resList != null){
				dbCrit = new Criteria(Column.getColumn("PMResourcePatchCount", "RESOURCE_ID"), resList,QueryConstants.IN);
			}else if(customerId != null && isMSP){
				Join resJoin = new Join("PMResourcePatchCount", "Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
				pmresQuery.addJoin(resJoin);
				dbCrit =new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL);
			}
			pmresQuery.setCriteria(dbCrit);
			retrievedDataObject = persistence.get(pmresQuery);
			// When stored rows exist, the result of diffing them against the generated object is
			// written; otherwise the generated rows are written as they are.
			if((retrievedDataObject != null) && (!retrievedDataObject.isEmpty())){
				DataObject diffDO = retrievedDataObject.diff(generatedDataObject);
				persistence.update(diffDO);
			}else{
				persistence.update(generatedDataObject);
			}
		}while(resourceList.size() >0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.log(Level.INFO,"PMResourcePatchCount update is failed due to"+e.getMessage());
		}
	}

	/**
	 * Runs one grouped count of AffectedPatchStatus rows per resource for the selected column and
	 * merges the result into systemDataObject. The column alias doubles as the
	 * PMResourcePatchCount column name, because the merge reads the dataset's second column name
	 * to pick the column to set. On failure the object is returned as passed.
	 */
	private DataObject updatePMPatchCountByCriteria(DataObject systemDataObject,int criteria,Long[] resList)	
	{
		SelectQuery selectQuery = null;
		String columnAlias = null;
		// 200 means no status filter and is kept by the two total columns; installed columns
		// filter on STATUS_ID 201 and missing columns on 202.
		int patchStatus=200;
		Criteria joinCriteria = null;
		Criteria agentCriteria= null;
		Connection conn = null;
		DataSet ds = null;
		try{
		selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
		Join affectedJoin = new Join("ManagedComputer", "AffectedPatchStatus", 
				new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);
		selectQuery.addJoin(affectedJoin);

		agentCriteria = SoMUtil.getInstance().getScopeCriteria();
		if(criteria == installed_ms_patches ){
			columnAlias = "INSTALLED_MS_PATCHES";
			patchStatus =201;
		}else if(criteria == installed_tp_patches){
			columnAlias = "INSTALLED_TP_PATCHES";
			patchStatus = 201;
		}
		else if(criteria == missing_ms_patches ){
			columnAlias = "MISSING_MS_PATCHES";
			patchStatus = 202;
		}
		else if(criteria == missing_tp_patches){
			columnAlias = "MISSING_TP_PATCHES";
			patchStatus = 202;
		}
		else if(criteria == total_ms_patches){
			columnAlias = "TOTAL_MS_PATCHES";
		}else {
			columnAlias = "TOTAL_TP_PATCHES";
		}
		
		if(patchStatus !=200){
			joinCriteria = new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"),patchStatus,QueryConstants.EQUAL);
			agentCriteria = agentCriteria.and(joinCriteria);
		}

		// The inner joins and the filters on Patch and AffectedPatchStatus drop rows without an
		// affected patch, so computers with nothing affected produce no count row despite the left
		// join.
		Join patchJoin = new Join("AffectedPatchStatus","Patch", new String[]{"PATCH_ID"},new String[]{"PATCHID"}, Join.INNER_JOIN);
		selectQuery.addJoin(patchJoin);
		Join patchTypeJoin = new Join("Patch","PMPatchType", new String[]{"PATCHID"},new String[]{"PATCHID"}, Join.INNER_JOIN);
		selectQuery.addJoin(patchTypeJoin);

		//Filter out superceded patches and restrict by patch type
		Criteria patchIdCrit = getPMPatchCriteria(criteria);
        // If building the type filter failed, the count runs without the superseded and type
        // restrictions.
        if (patchIdCrit != null)
        {
        	agentCriteria = agentCriteria.and(patchIdCrit);
        }

        if(resList != null){
			agentCriteria = agentCriteria.and(new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), resList,QueryConstants.IN));
		}else if(customerId != null && isMSP){
			Join resJoin = new Join("ManagedComputer", "Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
			selectQuery.addJoin(resJoin);
			agentCriteria = agentCriteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL));			
		}
		selectQuery.setCriteria(agentCriteria);

		Column resourcecolumn = Column.getColumn("AffectedPatchStatus", "RESOURCE_ID");
		Column patchcount = new Column("AffectedPatchStatus","PATCH_ID",columnAlias);
		patchcount =patchcount.count();
		patchcount.setColumnAlias(columnAlias);
		selectQuery.addSelectColumn(resourcecolumn);
		selectQuery.addSelectColumn(patchcount);

		List list = new ArrayList();
		list.add(resourcecolumn);
		GroupByClause groupBy = new GroupByClause(list);

		selectQuery.setGroupByClause(groupBy);

		//Run query and parse results
		RelationalAPI relapiadd = RelationalAPI.getInstance();
		// Each call opens its own connection and closes it, with the dataset, in the finally
		// block.
		conn = relapiadd.getConnection();
		ds = relapiadd.executeQuery(selectQuery, conn);

		systemDataObject = updatePMResourcePatchCount(systemDataObject,ds);

		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally{
			try{
				if(ds != null){
					ds.close();
				}
				if(conn != null)
				{
					conn.close();  
				}
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
		}
		return systemDataObject;
	}

	/**
	 * Always requires a non-superseded patch (ISSUPERCEDED 0). MS columns then exclude, and TP
	 * columns include, PMPatchType TYPE values in EPMConstants.TP_UPDATE_ARRAY. Installed and
	 * missing columns also require a supported PMPatchType STATUS; the totals do not, so a TOTAL
	 * can count patches that neither INSTALLED nor MISSING counts. Returns null on failure.
	 */
	private Criteria getPMPatchCriteria(int criteria) throws Exception
	{
		try{
			Criteria supportedCrit = new Criteria(Column.getColumn("PMPatchType", "STATUS"), 
					PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN);
			//Don't include superceded patches
			Criteria sbidCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), Integer.valueOf(0), QueryConstants.EQUAL);
			Criteria patchTypeCrit=null;
			if(criteria == installed_ms_patches)
			{
				patchTypeCrit = sbidCrit.and(supportedCrit).and(Column.getColumn("PMPatchType", "TYPE"), EPMConstants.TP_UPDATE_ARRAY, QueryConstants.NOT_IN);
			}
			else if(criteria == installed_tp_patches)
			{
				patchTypeCrit = sbidCrit.and(supportedCrit).and(Column.getColumn("PMPatchType", "TYPE"), EPMConstants.TP_UPDATE_ARRAY, QueryConstants.IN);
			}
			else if(criteria == missing_ms_patches)
			{
				patchTypeCrit = sbidCrit.and(supportedCrit).and(Column.getColumn("PMPatchType", "TYPE"), EPMConstants.TP_UPDATE_ARRAY, QueryConstants.NOT_IN);
			}
			else if(criteria == missing_tp_patches)
			{
				patchTypeCrit = sbidCrit.and(supportedCrit).and(Column.getColumn("PMPatchType", "TYPE"), EPMConstants.TP_UPDATE_ARRAY, QueryConstants.IN);
			}
			else if(criteria == total_ms_patches)
			{
				patchTypeCrit = sbidCrit.and(Column.getColumn("PMPatchType", "TYPE"), EPMConstants.TP_UPDATE_ARRAY, QueryConstants.NOT_IN);
			}
			else
			{
				patchTypeCrit = sbidCrit.and(Column.getColumn("PMPatchType", "TYPE"), EPMConstants.TP_UPDATE_ARRAY, QueryConstants.IN);
			}
			return patchTypeCrit;

		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Merges a two-column dataset of resource ID and count into PMResourcePatchCount rows. The
	 * count goes into the column named after the dataset's second column; an unseen resource gets
	 * a new row and a known one is updated. For example, a MISSING_MS_PATCHES result of (101, 4)
	 * sets MISSING_MS_PATCHES to 4 on resource 101's row. Null resource IDs are skipped.
	 */
	private DataObject updatePMResourcePatchCount(DataObject systemDataObject, DataSet dataSet)
	{
		Row patchRow = null;
		Row resourceRow = null;
		Long resourceID = null;
		Integer patchCount = 0;
		try
		{
			if(systemDataObject == null)
			{
				systemDataObject = SyMUtil.getPersistence().constructDataObject();
			}

			if(dataSet != null)
			{
				String columnName = dataSet.getColumnName(2);

				while(dataSet.next())
				{
					resourceID = (Long)dataSet.getLong(1);
					patchCount = (Integer) dataSet.getInt(2);

					if(resourceID != null)
					{
						resourceRow = new Row("PMResourcePatchCount");
						resourceRow.set("RESOURCE_ID", resourceID);
						patchRow = systemDataObject.getRow("PMResourcePatchCount",resourceRow);

						if(patchRow == null)
						{
							patchRow = resourceRow;
							patchRow.set(columnName,patchCount);
							systemDataObject.addRow(patchRow);
						}
						else
						{
							patchRow.set(columnName,patchCount);
							systemDataObject.updateRow(patchRow);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return systemDataObject;
	}

	/**
	 * Updates Health status for a resource 
	 */
	
	public void updateResourceHealthStatus(Long custID,Long[] resList)
	{
		// Recomputes HEALTH_STATUS for every PMResPatchSeverityCount row in scope and upserts the
		// PMResHealthStatus rows, all written in one update at the end. It also overwrites the
		// customerId field with custID, and later calls on this instance see that value.
		Persistence persistence= null;
		Iterator resourcesDetails=null;
		Row patchCountRow=null;
		Row resourceHealth=null;
		DataObject resourceHealthStatus=null;
		DataObject resourceToPatch=null;
		Row statusRow=null;
		int criticalCount = 0,importantCount=0,moderateCount=0,lowCount=0,unratedCount=0;
		customerId = custID;
		try
		{
			persistence = SyMUtil.getPersistence();
			Criteria healthCrit = null;
			Criteria sevCrit = null;
			SelectQuery resSevcerityQuery = new SelectQueryImpl(Table.getTable("PMResPatchSeverityCount"));
			resSevcerityQuery.addSelectColumn(Column.getColumn("PMResPatchSeverityCount","*"));
			if(resList != null){
				healthCrit =  new Criteria(Column.getColumn("PMResHealthStatus", "RESOURCE_ID"),resList,QueryConstants.IN);
				sevCrit =  new Criteria(Column.getColumn("PMResPatchSeverityCount", "RESOURCE_ID"),resList,QueryConstants.IN);
			}else if(customerId != null && isMSP){
				Join resJoin = new Join("PMResPatchSeverityCount", "Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
				resSevcerityQuery.addJoin(resJoin);	
				sevCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL);
			}
			if(sevCrit != null){
				resSevcerityQuery.setCriteria(sevCrit);
			}
			// With no resource list, healthCrit stays null, so every PMResHealthStatus row is
			// loaded for the lookups even when the severity rows are limited to one customer.
			resourceHealthStatus = persistence.get("PMResHealthStatus",healthCrit);
			resourceToPatch = persistence.get(resSevcerityQuery);
			resourcesDetails = resourceToPatch.getRows("PMResPatchSeverityCount");

			while(resourcesDetails.hasNext()){
				resourceHealth = new Row("PMResHealthStatus");
				patchCountRow=(Row)resourcesDetails.next();
				resourceHealth.set("RESOURCE_ID",patchCountRow.get("RESOURCE_ID"));
				// The five counts are unboxed directly, so each severity row read here must hold
				// all five columns.
				criticalCount = ((Integer)patchCountRow.get("CRITICAL_COUNT")).intValue();
				importantCount = ((Integer)patchCountRow.get("IMPORTANT_COUNT")).intValue();
				moderateCount = ((Integer)patchCountRow.get("MODERATE_COUNT")).intValue();
				lowCount = ((Integer)patchCountRow.get("LOW_COUNT")).intValue();
				unratedCount = ((Integer)patchCountRow.get("UNRATED_COUNT")).intValue();
				
				statusRow = resourceHealthStatus.getRow("PMResHealthStatus",resourceHealth);
				// A resource gets a computed level only if it has an AffectedPatchStatus row, else
				// a ResourceToMSSoftware row, else a successful PatchClientScanStatus row, checked
				// in that order; otherwise its level stays 0.
				Criteria criteria = new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), patchCountRow.get("RESOURCE_ID"), QueryConstants.EQUAL);
				DataObject resourceObj = persistence.get("AffectedPatchStatus",criteria);
				int health = 0;
				if(resourceObj.isEmpty()){
					criteria =new Criteria(Column.getColumn("ResourceToMSSoftware", "RESOURCE_ID"), patchCountRow.get("RESOURCE_ID"), QueryConstants.EQUAL);
					resourceObj = persistence.get("ResourceToMSSoftware",criteria);
				}
				if(resourceObj.isEmpty()){
					criteria =new Criteria(Column.getColumn("PatchClientScanStatus", "RESOURCE_ID"), patchCountRow.get("RESOURCE_ID"), QueryConstants.EQUAL);
					criteria =criteria.and(new Criteria(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"), StatusConstants.PATCH_SCAN_SUCCESS, QueryConstants.EQUAL));
					resourceObj = persistence.get("PatchClientScanStatus",criteria);
				}
				if(!resourceObj.isEmpty()){
					health = calculateHealth(criticalCount,importantCount,moderateCount,lowCount);
				}
				
				// When no stored row exists, the new key Row becomes the stored row, with
				// HEALTH_STATUS set before it is added.
				if(statusRow == null){
					statusRow = resourceHealth;
					statusRow.set("HEALTH_STATUS",new Integer(health));
					resourceHealthStatus.addRow(statusRow);
				}
				else{
					statusRow.set("HEALTH_STATUS",new Integer(health));
					resourceHealthStatus.updateRow(statusRow);
				}
			}

			persistence.update(resourceHealthStatus);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps severity counts to level 3, 2 or 1 and needs customerId set. When both threshold rows
	 * exist for the customer, fetched with 3 and 2, level 3 applies if any count reaches its
	 * non-zero level-3 threshold, else level 2 for the level-2 thresholds, else 1; a threshold of
	 * 0 disables that check. For example, with level-3 thresholds critical 1 and important 2 and a
	 * level-2 moderate threshold of 3, counts (0, 1, 4, 0) give level 2.
	 */
	private int calculateHealth(int critCount,int impCount,int modCount,int lowCount) throws Exception
	{
		int health = 0;
		Persistence persistence = SyMUtil.getPersistence();
		DataObject highlyVulDo = persistence.constructDataObject();
		DataObject vulDO = persistence.constructDataObject();
		highlyVulDo = patchutil.getHealthDO(customerId.longValue(),3);
		vulDO= patchutil.getHealthDO(customerId.longValue(),2);
		int HighVulCritical = 1;
		int HighVulImportant = 1;
		int HighVulModerate = 0;
		int HighVulLow = 0;
		int VulCritical = 0;
		int VulImportant = 0;
		int VulModerate = 1;
		int VulLow = 1;
		if(!highlyVulDo.isEmpty()&& !vulDO.isEmpty()){
			Row vulRow= vulDO.getFirstRow("HealthToSeverityCount");
			Row highlyVulRow = highlyVulDo.getFirstRow("HealthToSeverityCount");
			
			HighVulCritical = (Integer)highlyVulRow.get("CRITICAL");
			HighVulImportant = (Integer)highlyVulRow.get("IMPORTANT");
			HighVulModerate = (Integer)highlyVulRow.get("MODERATE");
			HighVulLow = (Integer)highlyVulRow.get("LOW");

			VulCritical = (Integer)vulRow.get("CRITICAL");
			VulImportant = (Integer)vulRow.get("IMPORTANT");
			VulModerate = (Integer)vulRow.get("MODERATE");
			VulLow = (Integer)vulRow.get("LOW");

			if(((critCount >= HighVulCritical) && (HighVulCritical > 0)) || ((impCount >= HighVulImportant) && (HighVulImportant > 0)) || ((modCount >= HighVulModerate) && (HighVulModerate > 0)) || ((lowCount >= HighVulLow) && (HighVulLow > 0) )){
				health = 3;
			}else if(((critCount >= VulCritical) && (VulCritical > 0)) || ((impCount >= VulImportant) && (VulImportant > 0)) || ((modCount >= VulModerate) && (VulModerate > 0)) || ((lowCount >= VulLow) && (VulLow > 0))) {
				health = 2;
			}else{
				health = 1;
			}
		}else{
			// Without both threshold rows: any critical or important patch gives 3, otherwise any
			// moderate or low patch gives 2, otherwise 1; unrated counts never affect the level.
			if(critCount < 1 && impCount < 1){
				if(modCount < 1 && lowCount < 1){
					health = 1;
				}else{
					health = 2;
				}
			}
			else{
				health = 3;
			}
		}
		return health;
	}
	/**
	 * Updates details of resource ID, its entire patch severity count in PMResPatchSeverityCount table
	 */
	public void updatePMResPatchSeverityCount(Properties prop)
	{
		// Rebuilds PMResPatchSeverityCount by deleting the rows in scope and inserting fresh ones.
		// The scope is the resources in prop's "resourceList", else one customer when customerId
		// is set and isMSP, else every row. It must run after updatePMResourcePatchCount, whose
		// missing counts decide which resources are zeroed, and it ends by recomputing health.
		Persistence persistence= null;
		DataObject dataObject = null;
		DataObject agentInstalledDO = null;

		try
		{
			persistence = SyMUtil.getPersistence();
			Long[] allResList=null;
			List resourceList = new ArrayList();
			if(prop.get("resourceList") != null){
				allResList =(Long[]) prop.get("resourceList");
				resourceList = new ArrayList( Arrays.asList( allResList ) );
			}
			Long[] resList = null;
			int size = resourceList.size();
			logger.log(Level.INFO,"updatePMResPatchSeverityCount resource size: "+size);
			if(size > 0){
				resList = new Long[size];
				resList = (Long[])resourceList.toArray(resList);
			}
			if(resList != null ){
				Criteria deleteCriteria = new Criteria(Column.getColumn("PMResPatchSeverityCount", "RESOURCE_ID"), resList, QueryConstants.IN);
				DataAccess.delete("PMResPatchSeverityCount", deleteCriteria);
			}else if(customerId != null && isMSP){
				logger.log(Level.INFO,"updatePMResPatchSeverityCount Deleting PMRESPATCHSEVERITYCOUNT for whole customer");
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PMResPatchSeverityCount"));
				Join resJoin = new Join("PMResPatchSeverityCount", "Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
				selectQuery.addJoin(resJoin);	
				selectQuery.addSelectColumn(Column.getColumn("PMResPatchSeverityCount", "RESOURCE_ID"));
				selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
				selectQuery.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));			
				Criteria deleteCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL);
				selectQuery.setCriteria(deleteCriteria);
				DataObject resSeverityDO = persistence.get(selectQuery);
				Iterator resSeverityIt = resSeverityDO.getRows("PMResPatchSeverityCount");
				while(resSeverityIt.hasNext())
				{
					Row r1 =  (Row)resSeverityIt.next();
					DataAccess.delete(r1);
				}
				logger.log(Level.INFO,"updatePMResPatchSeverityCount Deleted PMRESPATCHSEVERITYCOUNT for whole customer");
			}else
			{
				// With no list and no customer scope, RESOURCE_ID != null matches, and so removes,
				// every row of the table.
				Criteria deleteCriteria = new Criteria(Column.getColumn("PMResPatchSeverityCount", "RESOURCE_ID"), null, QueryConstants.NOT_EQUAL);
				DataAccess.delete("PMResPatchSeverityCount", deleteCriteria);
			}

			dataObject = persistence.constructDataObject();
			// Severity IDs 4 down to 0 fill the critical, important, moderate, low and unrated
			// columns; a resource with no missing patches of a given severity gets no value for
			// that column from these calls.
			dataObject = updateResourcePatchSeverityCount(dataObject,4,"CRITICAL_COUNT",resList);
			dataObject = updateResourcePatchSeverityCount(dataObject,3,"IMPORTANT_COUNT",resList);
			dataObject = updateResourcePatchSeverityCount(dataObject,2,"MODERATE_COUNT",resList);
			dataObject = updateResourcePatchSeverityCount(dataObject,1,"LOW_COUNT",resList);
			dataObject = updateResourcePatchSeverityCount(dataObject,0,"UNRATED_COUNT",resList);
			
			SelectQuery manSelectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			manSelectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
			Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
			if(resList != null){
				Criteria resCriteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"),resList,QueryConstants.IN);
				scopeCriteria = scopeCriteria.and(resCriteria);
			}else if(customerId != null && isMSP){
				Join resJoin = new Join("ManagedComputer", "Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN);
				manSelectQuery.addJoin(resJoin);
				scopeCriteria = scopeCriteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL));			
			}
			manSelectQuery.setCriteria(scopeCriteria);
			agentInstalledDO = persistence.get(manSelectQuery);
			// Managed computers in scope with no counted severity still get a row holding only
			// RESOURCE_ID.
			if(!agentInstalledDO.isEmpty()){
				Iterator iterator = agentInstalledDO.getRows("ManagedComputer",(Criteria)null);
				while(iterator.hasNext()){
					Row resourceRow = (Row)iterator.next();
					Row patchcountrow = new Row("PMResPatchSeverityCount");
					patchcountrow.set("RESOURCE_ID",resourceRow.get("RESOURCE_ID"));
					if(dataObject.getRow("PMResPatchSeverityCount",patchcountrow) == null){
						dataObject.addRow(patchcountrow);
					}
				}
			}
			/** Updates severity counts as 0 for resources with no missing patches */
			SelectQuery pmResSelectQuery = new SelectQueryImpl(Table.getTable("PMResourcePatchCount"));
			// Only rows already in dataObject are zeroed, and the zeroes come from
			// PMResourcePatchCount as it is stored, which is why the count pass must run first.
			pmResSelectQuery.addSelectColumn(Column.getColumn("PMResourcePatchCount", "RESOURCE_ID"));
			Criteria criteria = new Criteria(Column.getColumn("PMResourcePatchCount", "MISSING_MS_PATCHES"), 0, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("PMResourcePatchCount", "MISSING_TP_PATCHES"), 0, QueryConstants.EQUAL));
			
			if(resList != null){
				criteria = criteria.and(new Criteria(Column.getColumn("PMResourcePatchCount", "RESOURCE_ID"),resList,QueryConstants.IN));
			}else if(customerId != null && isMSP){
				Join resJoin = new Join("PMResourcePatchCount", "Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN);
				pmResSelectQuery.addJoin(resJoin);
				criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL));			
			}
			pmResSelectQuery.setCriteria(criteria);
			DataObject tempObj = persistence.get(pmResSelectQuery);
			if(!tempObj.isEmpty()){
				Iterator iterator = tempObj.getRows("PMResourcePatchCount",(Criteria)null);
				while(iterator.hasNext()){
					Row resourceRow = (Row)iterator.next();
					Row patchcountrow = new Row("PMResPatchSeverityCount");
					patchcountrow.set("RESOURCE_ID",resourceRow.get("RESOURCE_ID"));
					if(dataObject.getRow("PMResPatchSeverityCount",patchcountrow) != null){
						patchcountrow.set("CRITICAL_COUNT",0);
						patchcountrow.set("IMPORTANT_COUNT",0);
						patchcountrow.set("MODERATE_COUNT",0);
						patchcountrow.set("LOW_COUNT",0);
						patchcountrow.set("UNRATED_COUNT",0);
						dataObject.updateRow(patchcountrow);
					}
				}
			}
			persistence.update(dataObject);
			// The field is filled from CustomerInfoUtil if empty, since calculateHealth needs a
			// customer, and it stays set afterwards.
			if(customerId == null){
				customerId = CustomerInfoUtil.getInstance().getCustomerId();
			}
			updateResourceHealthStatus(customerId,resList);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.log(Level.INFO,"PMResPatchSeverityCount update is failed due to  "+e.getMessage());
		}
	}


	/**
	 * Counts, per resource, missing patches (STATUS_ID PATCH_MISSING) of one severity that are not
	 * superseded, have a supported PMPatchType STATUS and have a TYPE other than 10. The counts
	 * are merged into dobj under columnAlias, and the customer's advanced health settings can
	 * narrow the set further.
	 */
	private DataObject updateResourcePatchSeverityCount(DataObject dobj, int severity, String columnAlias,Long[] resList)
	{
		Connection conn = null;
		DataSet ds = null;
		SelectQuery selquery = new SelectQueryImpl(Table.getTable("ManagedComputer"));

		Join affectedJoin = new Join("ManagedComputer", "AffectedPatchStatus", 
				new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);

		Column resIdCol = Column.getColumn("AffectedPatchStatus", "RESOURCE_ID");
		Column patchIdCol = Column.getColumn("AffectedPatchStatus", "PATCH_ID");

		selquery.addJoin(affectedJoin);
		selquery.addSelectColumn(resIdCol);
		Column patchCount = patchIdCol.count();
		patchCount.setColumnAlias(columnAlias);
		selquery.addSelectColumn(patchCount);

		Criteria managedStatusCrit = SoMUtil.getInstance().getScopeCriteria(); //For managed Status
		Criteria joinCriteria = new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), StatusConstants.PATCH_MISSING, QueryConstants.EQUAL);
		Criteria crit = managedStatusCrit.and(joinCriteria);
		if(resList != null){
			crit = crit.and(new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), resList, QueryConstants.IN));
		}else if(customerId != null && isMSP){
			Join resJoin = new Join("ManagedComputer", "Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN);
			selquery.addJoin(resJoin);
			crit = crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL));
		}
		try
		{

			// Joins for filtering superceded patches and applying health settings
			Join patchJoin = new Join("AffectedPatchStatus","Patch", new String[]{"PATCH_ID"},new String[]{"PATCHID"}, Join.INNER_JOIN);
			Join patchTypeJoin = new Join("Patch","PMPatchType", new String[]{"PATCHID"},new String[]{"PATCHID"}, Join.INNER_JOIN);
			selquery.addJoin(patchJoin);
			selquery.addJoin(patchTypeJoin);

			//Dont include superceded patches
			Criteria sbIdCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), Integer.valueOf(0), QueryConstants.EQUAL);

			Criteria supportedCrit = new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN);
			Criteria sevCrit = sbIdCrit.and(supportedCrit).and(Column.getColumn("Patch", "SEVERITYID"), severity, QueryConstants.EQUAL);
			// Settings are read only when a customer is set; without a settings row, all three
			// options stay off.
			DataObject advHealthDO = null;
			if(customerId != null){
				advHealthDO =patchutil.getHealthAdvDO(customerId);
			}
			Boolean isExcludeTP = false;
			Boolean isIncludeTP = false;
			Boolean isConsiderApprovePatch = false;
			if(advHealthDO!=null && !advHealthDO.isEmpty())
			{
				Row healthRow = advHealthDO.getRow("AdvSysHealthSettings");
				isExcludeTP = (Boolean)healthRow.get("IS_EXCLUDE_TP");
				isIncludeTP = (Boolean)healthRow.get("IS_INCLUDE_TP_CONFIGURED");
				isConsiderApprovePatch = (Boolean)healthRow.get("IS_INCL_ONLY_APPROVED_PATCH");
			}
			// Only-approved mode joins CustomerPatchStatus and keeps patches with STATUS_ID 211
			// for this customer; customerId is non-null here, since settings are only fetched with
			// one.
			if(isConsiderApprovePatch)
			{
				Join approveJoin = new Join("Patch", "CustomerPatchStatus", new String[]{"PATCHID"},new String[]{"PATCH_ID"},Join.INNER_JOIN);
				selquery.addJoin(approveJoin);
				sevCrit = sevCrit.and(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL);
				sevCrit = sevCrit.and(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), 211, QueryConstants.EQUAL);
			}
			// TYPE 2 patches are dropped unless the include option is on, the list is non-null and
			// their PATCHID is among the customer's included apps. For example, included IDs [40,
			// 41] keep TYPE 2 patches 40 and 41 and drop the rest.
			if(isExcludeTP){
				Criteria critt = new Criteria(Column.getColumn("PMPatchType", "TYPE"), Integer.valueOf(2), QueryConstants.NOT_EQUAL);
				if(isIncludeTP){
					Object[] TPList =patchutil.getPatchIDforIncludedApps(customerId);
					if(TPList != null){
						Criteria inclTP = new Criteria(Column.getColumn("PMPatchType", "TYPE"), Integer.valueOf(2), QueryConstants.EQUAL);
						inclTP = inclTP.and(Column.getColumn("PMPatchType", "PATCHID"), TPList, QueryConstants.IN);
						critt = critt.or(inclTP);
					}
				}
				sevCrit = sevCrit.and(critt);
			}
			Criteria optUpdates = new Criteria(Column.getColumn("PMPatchType", "TYPE"), Integer.valueOf(10), QueryConstants.NOT_EQUAL);
			crit = crit.and(optUpdates).and(sevCrit);
			selquery.setCriteria(crit);

			List list = new ArrayList();
			list.add(resIdCol);
			GroupByClause groupBy = new GroupByClause(list);

			selquery.setGroupByClause(groupBy);

			//Run query and parse results
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			ds = relapi.executeQuery(selquery, conn);
			// A failure anywhere in this try leaves dobj as passed, so that severity column stays
			// unset for this pass.
			dobj = updatePatchSeverityCount(dobj, ds,"PMResPatchSeverityCount","RESOURCE_ID");

		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally{
			try{
				if(ds != null)
				{
					ds.close();
				}
				if(conn != null)
				{
					conn.close();  
				}
			}
			catch(Exception ee){
				ee.printStackTrace();
			}
		}
		return dobj;
	}	

	/**
	 * Generic form of the dataset merge: column 1 holds the key and column 2 the count. tableName
	 * and colName choose the row type and key column, and the value column is named after the
	 * dataset's second column.
	 */
	private DataObject updatePatchSeverityCount(DataObject systemDataObject, DataSet dataSet,String tableName,String colName)
	{
		Row patchRow = null;
		Row resourceRow = null;
		Long resourceID = null;
		Integer patchCount = 0;

		try
		{
			if(systemDataObject == null)
			{
				systemDataObject = SyMUtil.getPersistence().constructDataObject();
			}

			if(dataSet != null)
			{
				String columnName = dataSet.getColumnName(2);

				while(dataSet.next())
				{
					resourceID = (Long)dataSet.getLong(1);
					patchCount = (Integer) dataSet.getInt(2);
					if(resourceID != null)
					{
						resourceRow = new Row(tableName);
						resourceRow.set(colName, resourceID);
						patchRow = systemDataObject.getRow(tableName,resourceRow);
						if(patchRow == null)
						{
							patchRow = resourceRow;
							patchRow.set(columnName,patchCount);
							systemDataObject.addRow(patchRow);
						}
						else
						{
							patchRow.set(columnName,patchCount);
							systemDataObject.updateRow(patchRow);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return systemDataObject;
	}

	/**
	 * Updates TOTAL_SYSTEMS and UNSCANNED_SYSTEM_COUNT in TechnicianPatchReports
	 * for the technicians managing all computers of each customer
	 */
	
	public void updateAdminManagedCompCount()
	{
		// For each customer (all created customers under MSP, otherwise the default one) that has
		// a CustomerPatchReports row, this sets TOTAL_SYSTEMS to the managed computer count and
		// UNSCANNED_SYSTEM_COUNT to that count minus SCANNED_SYSTEM_COUNT. For example, 120
		// managed and 95 scanned give 25 unscanned. Under MSP the rows of all the customer's users
		// are updated, otherwise those of users with the All_Managed_Computer role.
		try
		{
			Persistence persistence = SyMUtil.getPersistence();
			Integer scanCount = 0,systemCount = 0;
			ArrayList customerIds = new ArrayList();
			if(isMSP){
				List custList  = CustomerInfoUtil.getInstance().getCreatedCustomerInfoList();
				Iterator itr = custList.iterator();
				while(itr.hasNext()){
					HashMap p = (HashMap)itr.next();
					customerIds.add(p.get("CUSTOMER_ID"));
				}
			}else{
				customerIds.add(CustomerInfoUtil.getInstance().getDefaultCustomer());
			}
			int custSize = customerIds.size();
			if(custSize>0){
				for(int i=0;i<custSize;i++){
					Long custId = (Long )customerIds.get(i);
					Criteria cri = new Criteria(Column.getColumn("CustomerPatchReports", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
					DataObject dataObject = persistence.get("CustomerPatchReports", cri);
					if(!dataObject.isEmpty())
						{
							Row sourceRow = dataObject.getFirstRow("CustomerPatchReports");
							if(sourceRow != null)
							{
								// The value is parsed from its string form, so a null
								// SCANNED_SYSTEM_COUNT fails the parse and ends the whole method
								// in the catch, skipping the remaining customers.
								scanCount =  Integer.parseInt(sourceRow.get("SCANNED_SYSTEM_COUNT")+"");
								ArrayList techIds;
								if(isMSP ){
									 techIds= CustomerInfoUtil.getInstance().getUsersForCustomer(custId);
								}else{
									 techIds= DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
								}
								systemCount =  getManagedComputersCount(custId);
								Criteria adminCriteria = new Criteria(new Column("TechnicianPatchReports", "TECH_ID"), techIds.toArray(), QueryConstants.IN);
								adminCriteria  =adminCriteria.and(new Criteria(new Column("TechnicianPatchReports", "CUSTOMER_ID"), custId, QueryConstants.EQUAL));
								UpdateQuery updateQuery = new UpdateQueryImpl("TechnicianPatchReports");
								updateQuery.setUpdateColumn("TOTAL_SYSTEMS",systemCount);
								updateQuery.setUpdateColumn("UNSCANNED_SYSTEM_COUNT",(systemCount.intValue() - scanCount.intValue()));
								updateQuery.setCriteria(adminCriteria);
								SyMUtil.getPersistence().update(updateQuery);
							}
						}
				}
			}
		}
		catch(Exception e)
		{
			logger.log(Level.INFO,"updateAdminManagedCompCount update is failed due to  "+e.getMessage());
		}
	}
	/**
	* Counts the managed computers of the customer, filtered by the Linux criteria of PatchUtil.
	* @return recordCount
	*/
	public int getManagedComputersCount(Long customerId)
	{
		// One COUNT over managed computers joined to Computer and OSFamily, scoped by SoMUtil and
		// by the customer when one is given, so a null customerId counts across all customers.
		// Returns 0 if the query fails or yields no value.
		int recordCount = 0;
		String baseTblName = "Resource";
		Table baseTable = Table.getTable(baseTblName);
	   	SelectQuery query = new SelectQueryImpl(baseTable);
	   	query.addJoin(new Join(baseTblName,"ManagedComputer",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
	   	
	   	Join computerJoin = new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN);
		query.addJoin(computerJoin);
		
		Join osFamilyJoin = new Join("Computer", "OSFamily", new String[]{"OSFAMILY_ID"}, new String[] {"OSFAMILY_ID"}, Join.LEFT_JOIN);
		query.addJoin(osFamilyJoin);
	   	
	   	Criteria managedStatusCrit = SoMUtil.getInstance().getScopeCriteria(); //For managed Status 
	   	if(customerId != null)
	   	{
	   		Column resNameCol = Column.getColumn("Resource", "CUSTOMER_ID");
			Criteria customerCrit = new Criteria(resNameCol, customerId, QueryConstants.EQUAL);
			managedStatusCrit = managedStatusCrit.and(customerCrit);
	   	}

		query.setCriteria(PatchUtil.getInstance().setLinuxCriteria(managedStatusCrit));
	   	
	   		Column selCol = new Column("Resource", "RESOURCE_ID");
			selCol = selCol.count();
			query.addSelectColumn(selCol);
	   	
	   	RelationalAPI relapi = RelationalAPI.getInstance();
	   	Connection conn = null;
	   	try 
	   	{
	   		conn = relapi.getConnection();
	   		DataSet ds  = relapi.executeQuery(query, conn);
			while( ds.next() )
			{ 
				Object value = ds.getValue( 1 );
				if(value != null){
					recordCount = ((Integer)value).intValue();
				}
			}
			ds.close();
			} 
	   		catch(Exception ex) 
	   		{
				ex.printStackTrace();
			}
	   		finally {
	   			try {
					if (conn != null) {
						conn.close();
					}
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
	   		return recordCount;
		}
		
		/**
		 * Returns the resources from resList whose LAST_SUCCESSFUL_SCAN is not -1 and that have no
		 * PMResourcePatchCount row. They are found by left-joining that table and keeping rows
		 * where its RESOURCE_ID is null. Null or empty input and failures give an empty list
		 * rather than null.
		 */
		private ArrayList getNoMissingPatchesMachines(Long[] resList)
		{
			ArrayList resourceList = new ArrayList();
	
			try
			{
				if(resList != null && resList.length > 0)
				{
					SelectQuery selectQuery = new SelectQueryImpl(new Table("PatchClientScanStatus"));
		
					Join join = new Join("PatchClientScanStatus","PMResourcePatchCount", new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);
					selectQuery.addJoin(join);
		
					Criteria criteria = new Criteria(Column.getColumn("PatchClientScanStatus", "RESOURCE_ID"), resList, QueryConstants.IN);
					Criteria criteria1 = new Criteria(Column.getColumn("PatchClientScanStatus", "LAST_SUCCESSFUL_SCAN"), new Long(-1L) ,QueryConstants.NOT_EQUAL);
					Criteria criteria2 = new Criteria(Column.getColumn("PMResourcePatchCount", "RESOURCE_ID"), null, QueryConstants.EQUAL);
					selectQuery.addSelectColumn(Column.getColumn("PatchClientScanStatus", "RESOURCE_ID"));
					selectQuery.setCriteria(criteria.and(criteria1).and(criteria2));
					DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
					Iterator itr = dataObject.getRows("PatchClientScanStatus");
					while(itr.hasNext())
					{
						Row row = (Row)itr.next();
						Long resId = (Long)row.get("RESOURCE_ID");
						resourceList.add(resId);
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return resourceList;
		}
}
