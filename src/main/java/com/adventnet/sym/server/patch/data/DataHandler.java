/*
 * Stores one device's patch scan results, received as a DataObject plus Properties, into the patch
 * tables, then refreshes download-request and collection data and recomputes install status.
 * processScanData clears this resource's rows in the edition, software and affected/declined patch
 * tables, re-adds the incoming rows, and updates or inserts its OS row. When the OS has changed,
 * it also records a branch-to-OS relation and regenerates branch metadata. Next it calls
 * populateTestGroupData and PatchConfigUtil. getDataObjectForTables pulls selected tables out of
 * the incoming object, and deleteAvScanData narrows the patch-status deletion when the scan mode
 * is 2.
 */
package com.adventnet.sym.server.patch.data;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataHandler {
	private static Logger logger = Logger.getLogger("PatchManagementLogger");
	private static class LockObject{}
	private static LockObject lockObj = new LockObject();

	/**
	 * Returns true once every step has run. It returns false only for a DataAccessException, which
	 * is also logged as a scan-failure event. Other runtime exceptions are not caught here and
	 * reach the caller.
	 */
	public boolean processScanData(DataObject dataObject, Properties prop) {
		Long taskId = null;
		String resourceName = null;
		Persistence persistence = null;
		// Defaults to 1 when SCAN_MODE is absent. Long.decode also accepts forms such as "0x2",
		// which gives 2.
		Long scanMode = 1L;
		PatchDeclineHandler patchDeclineHandler = new PatchDeclineHandler();
		try{
			persistence  = SyMUtil.getPersistence();
			Long agentId				= (Long) prop.get("RESOURCE_ID");
			taskId						= (Long) prop.get("taskId");
			resourceName				= (String) prop.get("DEVICENAME");
			String scanModeStr			= (String) prop.get("SCAN_MODE");
			String osChange             = null;
			if(prop.get("OS_CHANGED") != null){
				osChange          = (String)prop.get("OS_CHANGED");
			}
			String osProductId        = null;
			if(prop.get("OS_PRODUCT_ID") != null){
				osProductId          = (String)prop.get("OS_PRODUCT_ID");
			}
			boolean isRebootScan = Boolean.FALSE;
			// Only the exact string "false" takes the direct-add paths below, which keep each
			// incoming row's own RESOURCE_ID. Any other value rebuilds the rows with agentId.
			String isresNull = (String)prop.get("isresNull");
			if(scanModeStr != null){
				scanMode				= Long.decode(scanModeStr);
			}

			logger.log(Level.INFO, "ProcessScanData : Processing the scan data for resource : "+resourceName);
			// The match is case-insensitive, so "reboot" or "REBOOT" also mark a reboot scan. The
			// flag is passed later to updateInstallPatchStatusAfterScan.
			if(prop.get("scanType") != null && prop.get("scanType").toString().equalsIgnoreCase("Reboot")) {
				isRebootScan = Boolean.TRUE;
			}
			
			// The block runs if any one of these tables is present. Once inside, the per-resource
			// deletes below run for every table. A payload holding only PatchMgmtOSInfo therefore
			// still clears this resource's edition, software and patch-status rows.
			if(dataObject.containsTable("PatchMgmtOSInfo") || dataObject.containsTable("ResourceToMSSoftware") 
					|| dataObject.containsTable("AffectedPatchStatus") || dataObject.containsTable("ResourceOfficeEditionType")
					|| dataObject.containsTable("DeclinedAffPatchStatus") || dataObject.containsTable("DepPackageDetails") ) {
					  
				// Edition rows are replaced, not merged: delete everything for the resource, then
				// insert the incoming rows with RESOURCE_ID forced to agentId. Only PRODUCTID and
				// OEDITIONID are copied over.
				Criteria editionCrt = new Criteria(Column.getColumn("ResourceOfficeEditionType", "RESOURCE_ID"), agentId, QueryConstants.EQUAL);
				DataAccess.delete("ResourceOfficeEditionType", editionCrt );
				Iterator editionItr = dataObject.getRows("ResourceOfficeEditionType");
				DataObject editionDO = SyMUtil.getPersistence().constructDataObject();
				while(editionItr.hasNext()){
					Row editionRow = (Row)editionItr.next();
					Row resEditionRow = new Row("ResourceOfficeEditionType");
					resEditionRow.set("RESOURCE_ID", agentId);
					resEditionRow.set("PRODUCTID" , editionRow.get("PRODUCTID"));
					resEditionRow.set("OEDITIONID" , editionRow.get("OEDITIONID"));
					editionDO.addRow(resEditionRow);
				}
				// The insert is skipped when the payload carried no edition rows, which leaves the
				// resource with none after the delete.
				if( !editionDO.isEmpty() ){
					SyMUtil.getPersistence().add(editionDO);
				}
				// Each incoming OS row is applied in turn. An existing row is updated only with
				// non-null fields, so a null OS_NAME keeps the stored name. With no stored row, a
				// new row is inserted with all three fields, nulls included.
				Iterator computerIterator = dataObject.getRows("PatchMgmtOSInfo");
				while(computerIterator.hasNext()){
					Row computerDetailRow = (Row)computerIterator.next();
					Column critcol 							= Column.getColumn("PatchMgmtOSInfo", "RESOURCE_ID");
					Criteria resourcecriteria 				= new Criteria(critcol, agentId, QueryConstants.EQUAL);
					// The query is repeated inside the loop, so a row inserted by an earlier
					// iteration is found and updated by a later one instead of being inserted
					// twice.
					DataObject updateInventoryDO 			= persistence.get("PatchMgmtOSInfo",resourcecriteria); 
					if(! updateInventoryDO.isEmpty()){
						Row computerRow = updateInventoryDO.getFirstRow("PatchMgmtOSInfo");
						
						if(computerDetailRow.get("OS_NAME") != null){
							computerRow.set("OS_NAME", computerDetailRow.get("OS_NAME"));
						}
						if(computerDetailRow.get("SERVICE_PACK") != null){
							computerRow.set("SERVICE_PACK", computerDetailRow.get("SERVICE_PACK"));
						}
						if(computerDetailRow.get("LANGUAGEID") != null){
							computerRow.set("LANGUAGEID", computerDetailRow.get("LANGUAGEID"));
						}						
						updateInventoryDO.updateRow(computerRow);
						persistence.update(updateInventoryDO);
					}
					else
					{
					    updateInventoryDO = SyMUtil.getPersistence().constructDataObject();
					    Row patchMgmtRow = new Row("PatchMgmtOSInfo");
                        patchMgmtRow.set("RESOURCE_ID",agentId);
                        patchMgmtRow.set("OS_NAME", computerDetailRow.get("OS_NAME"));
                        patchMgmtRow.set("SERVICE_PACK", computerDetailRow.get("SERVICE_PACK"));
                        patchMgmtRow.set("LANGUAGEID", computerDetailRow.get("LANGUAGEID"));
                        updateInventoryDO.addRow(patchMgmtRow);
                        SyMUtil.getPersistence().add(updateInventoryDO);
					}
				}
				
				// Software rows follow the same delete-then-insert replacement as the edition
				// rows.
				Criteria crt =new Criteria(Column.getColumn("ResourceToMSSoftware", "RESOURCE_ID"), agentId, 
						QueryConstants.EQUAL);
				DataAccess.delete("ResourceToMSSoftware", crt);
				
				List tableNames= new ArrayList();
				tableNames.add("ResourceToMSSoftware");
				
				DataObject resToMsDO = getDataObjectForTables(dataObject, tableNames);
				if(isresNull.equals("false"))
				{
					logger.log(Level.FINE, "isresNull is false so directly adding in ResourceToMSSoftware DB");
					persistence.add(resToMsDO);
				}
				else
				{
					logger.log(Level.FINE, "isresNull is true so updating DO with resID ::"+agentId+" and then updating ResourceToMSSoftware in DB");
					Iterator nullIterator = resToMsDO.getRows("ResourceToMSSoftware");					
				
					// The rebuilt rows carry only RESOURCE_ID, PRODUCTID and SERVICEPACKID. Any
					// other column in the incoming rows is dropped.
					DataObject updateResMsDO = SyMUtil.getPersistence().constructDataObject();
				while(nullIterator.hasNext())
					{
					 	Row nullMSRow = (Row)nullIterator.next();
					 	Row updateResMsRow = new Row("ResourceToMSSoftware");					
					 	updateResMsRow.set("RESOURCE_ID", agentId);
					 	updateResMsRow.set("PRODUCTID", nullMSRow.get("PRODUCTID"));
					 	updateResMsRow.set("SERVICEPACKID", nullMSRow.get("SERVICEPACKID"));					
						updateResMsDO.addRow(updateResMsRow);
					}
				
					if (updateResMsDO != null && ! updateResMsDO.isEmpty())
					{
						SyMUtil.getPersistence().add(updateResMsDO);
					}
				}
			
			
				// This one start time feeds both the patch-status log and the total log at the
				// end, so those times include the deletes below.
				Long startTime = System.currentTimeMillis();
				// In mode 2 only rows whose patch has PMPatchType TYPE 4 are removed, and other
				// status rows for the resource survive. In any other mode every affected and
				// declined row for the resource is deleted before re-adding.
				if(scanMode == 2){
					deleteAvScanData("AffectedPatchStatus", agentId);
					deleteAvScanData("DeclinedAffPatchStatus", agentId);					
				}
				else{
					crt =new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), agentId, 
							QueryConstants.EQUAL);
					DataAccess.delete("AffectedPatchStatus", crt);
					
					crt =new Criteria(Column.getColumn("DeclinedAffPatchStatus", "RESOURCE_ID"), agentId, 
							QueryConstants.EQUAL);
					DataAccess.delete("DeclinedAffPatchStatus", crt);
				}					
				tableNames = new ArrayList();
				tableNames.add("AffectedPatchStatus");
				
				// getDataObjectForTables stamps UPDATED_TIME on AffectedPatchStatus rows, so
				// direct-added rows also get a fresh time.
				DataObject affectedPatchDO = getDataObjectForTables(dataObject, tableNames);
				if(isresNull.equals("false"))
				{
					logger.log(Level.FINE, "isresNull is false so directly adding affectedpatchstatus in DB");
					if(! affectedPatchDO.isEmpty())
					{
						persistence.add(affectedPatchDO);					
					}
				}
				else
				{
					logger.log(Level.FINE, "isresNull is true so updating DO with resID ::"+agentId+" and then updating affectedpatchstatus in DB");
					Iterator nullIterator = affectedPatchDO.getRows("AffectedPatchStatus");					
				
					DataObject updateaffectedDO = SyMUtil.getPersistence().constructDataObject();
					// One timestamp is taken for the whole batch, so every rebuilt row gets the
					// same UPDATED_TIME.
					Long currentTime = System.currentTimeMillis();
					while(nullIterator.hasNext())
					{
					 	Row nullMSRow = (Row)nullIterator.next();
					 	Row affectedRow = new Row("AffectedPatchStatus");
						affectedRow.set("RESOURCE_ID",agentId);
						affectedRow.set("PATCH_ID", nullMSRow.get("PATCH_ID"));
						affectedRow.set("STATUS_ID", nullMSRow.get("STATUS_ID"));
						affectedRow.set("REMARKS", nullMSRow.get("REMARKS"));
						affectedRow.set("UPDATED_TIME", currentTime);
						updateaffectedDO.addRow(affectedRow);
					}
					if(! updateaffectedDO.isEmpty())
					{
						SyMUtil.getPersistence().add(updateaffectedDO);					
						// This elapsed time is logged only on the rebuild path, and only when at
						// least one row was added.
						Long endTime = System.currentTimeMillis();
						long timeTaken = endTime - startTime;
						logger.log(Level.INFO, "Total time taken for updating patch scan status : "+timeTaken);
					}
				}

				tableNames = new ArrayList();
				tableNames.add("DeclinedAffPatchStatus");
	
				DataObject decAffectedPatchDO = getDataObjectForTables(dataObject, tableNames);
				if(isresNull.equals("false"))
				{
					logger.log(Level.FINE, "isresNull is false so directly adding declinedaffpatchstatus in DB");
					if(!decAffectedPatchDO.isEmpty())
					{
						persistence.add(decAffectedPatchDO);
					}
				}
				else 
				{
					logger.log(Level.FINE, "isresNull is true so updating DO with resID ::"+agentId+" and then updating declinedaffpatchstatus in DB");
					// Unlike affected rows, declined rows are rebuilt without an UPDATED_TIME.
					// They copy PATCH_ID, STATUS_ID and REMARKS.
					Iterator nullIterator = decAffectedPatchDO.getRows("DeclinedAffPatchStatus");											
				
					DataObject updatedecAffectedDO = SyMUtil.getPersistence().constructDataObject();
					while(nullIterator.hasNext())
					{
					 	Row nullMSRow = (Row)nullIterator.next();					 	
					 	Row decAffectedRow = new Row("DeclinedAffPatchStatus");
						decAffectedRow.set("RESOURCE_ID",agentId);
						decAffectedRow.set("PATCH_ID", nullMSRow.get("PATCH_ID"));
						decAffectedRow.set("STATUS_ID", nullMSRow.get("STATUS_ID"));
						decAffectedRow.set("REMARKS", nullMSRow.get("REMARKS"));
						updatedecAffectedDO.addRow(decAffectedRow);
					}
					if(! updatedecAffectedDO.isEmpty())
					{
						SyMUtil.getPersistence().add(updatedecAffectedDO);
					}
				}
				
				// Branch work needs OS_CHANGED equal to "true" in any letter case and a non-null
				// OS_PRODUCT_ID. Otherwise it is skipped.
				if("true".equalsIgnoreCase(osChange) && osProductId != null){
					SelectQuery query     	= new SelectQueryImpl(Table.getTable("BranchMemberResourceRel")); 
					Criteria crit = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), agentId, QueryConstants.EQUAL);
					List colList = new ArrayList();
					Column col = Column.getColumn("BranchMemberResourceRel", "*");
					colList.add(col);
					query.addSelectColumns(colList);
					query.setCriteria(crit);
					// The resource's branch membership is looked up. If it belongs to any branch,
					// only the first returned row's BRANCH_OFFICE_ID is used.
					DataObject branchMemDO = SyMUtil.getPersistence().get(query);
					if(!branchMemDO.isEmpty()){
						Row branchMemberRow = branchMemDO.getFirstRow("BranchMemberResourceRel");
						Row branchToOsRow = new Row("BranchToOsRel");
						branchToOsRow.set("BRANCH_OFFICE_ID", branchMemberRow.get("BRANCH_OFFICE_ID"));
						branchToOsRow.set("PRODUCT_ID", osProductId);
						DataObject branchOsDO = SyMUtil.getPersistence().get("BranchToOsRel",branchToOsRow);
						Long customerId	= (Long) prop.get("customerId");
						// Failures while adding the relation or generating metadata are logged and
						// swallowed here, so they do not make the scan result false.
						try{
							if(branchOsDO.isEmpty()){
								DCMetaDataUtil dcMetaDataUtil = new DCMetaDataUtil();
								branchOsDO.addRow(branchToOsRow);	
								SyMUtil.getPersistence().add(branchOsDO);
								// The order matters: the branch-os XML is generated first, then
								// registered in the customer's repository, then master metadata is
								// rebuilt. For customerId 5 on a '/' file system the directory is
								// "client-data/5/ds-data".
								dcMetaDataUtil.generateBranchToOsRelXML(customerId);
								String domainsDir = "client-data"+File.separator+customerId+File.separator+"ds-data";	
								dcMetaDataUtil.addOrUpdateMasterRepository("branch-os", domainsDir, "branch-os.xml", 100, customerId);	
								dcMetaDataUtil.generateMasterMetaData(customerId);
							}
						}
						catch(Exception e){
							logger.log(Level.SEVERE, "Exception occurred while generating branch-os.xml: "+e);
							e.printStackTrace();
						}
					}
				}
				
				Long endTime = System.currentTimeMillis();
				long timeTaken = endTime - startTime;
				logger.log(Level.INFO, "Total time taken to split and populate APS & DPS tables: "+timeTaken);
			}
			else {
				logger.log(Level.INFO, "ProcessScanData : Scan Data is Empty");
			}
			        	
        	// Runs independently of the block above, so download and collection data are processed
        	// even when the scan tables are absent.
        	if(dataObject.containsTable("PatchDownloadRequest") || dataObject.containsTable("CollectionToPatch")) {
        		logger.log(Level.INFO, "ProcessScanData : Going to populate Test Group data");
        		Long startTime = System.currentTimeMillis();
        		populateTestGroupData(dataObject);
        		Long endTime = System.currentTimeMillis();
        		long timeTaken = endTime - startTime;
        		logger.log(Level.INFO, "Total time taken to split and populate Test Group tables: "+timeTaken);
        	}
        	else {
        		logger.log(Level.INFO, "ProcessScanData : Test Group Data is Empty");
        	}
        	
        	// With no RESOURCE_ID there is nothing to recompute, and the method still returns
        	// true.
        	if(agentId != null) {
        		PatchConfigUtil configUtil = new PatchConfigUtil();
        		logger.log(Level.INFO, "ProcessScanData : Going to update InstallPatchStatus & ResourceDeploymentStatus");
        		configUtil.updateInstallPatchStatusAfterScan(agentId, isRebootScan, Boolean.TRUE);
        		configUtil.addOrUpdateResDeployStatus(agentId);
        		logger.log(Level.INFO, "ProcessScanData : Updated InstallPatchStatus & ResourceDeploymentStatus");
        	}			
			return true;
		}catch(DataAccessException daex){
			String userName = (String) prop.get("userName");
			Long customerId 	= null;
			// The customer for the failure event comes from the task when taskId is present.
			// Otherwise it comes from the customerId property, which may be null.
			if(taskId != null){
				customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
			} 
			else {
				customerId = prop.get("customerId") == null ? null :(Long) prop.get("customerId");
			}
			DCEventLogUtil.getInstance().addEvent(EventConstant.RESOURCE_SCAN_FAILURE, userName, null, daex.getMessage(), "NO_I18N", false, customerId);
			logger.log(Level.SEVERE, "The patch detail not updated ", daex);
			return false;	
		}
	}



	/**
	 * Builds a new DataObject holding every row of those tables in the source whose names appear
	 * in tableNames. An empty list or unmatched names give an empty object. A name listed twice
	 * still copies that table's rows only once, because the inner loop just sets a flag.
	 */
	private DataObject getDataObjectForTables(DataObject dataObject, List tableNames) throws DataAccessException {
		DataObject subDataObject = SyMUtil.getPersistence().constructDataObject();
		List dataTableNames = dataObject.getTableNames();
		for(int i=0;i<dataTableNames.size();i++) {
			boolean cont = false;
			for(int j=0;j<tableNames.size();j++) {
				if(dataTableNames.get(i).equals(tableNames.get(j))) {
					cont=true;
				}
			}
			if(cont) {
				Iterator iterate = dataObject.getRows((String)dataTableNames.get(i));
				// One timestamp per table, so all AffectedPatchStatus rows collected here share
				// the same UPDATED_TIME.
				Long currentTime = System.currentTimeMillis();
				while(iterate.hasNext()){
					Row row = (Row)iterate.next();
					if("AffectedPatchStatus".equals(dataTableNames.get(i))) {
						row.set("UPDATED_TIME", currentTime);
					}
					subDataObject.addRow(row);
				}
			}
		}
		return subDataObject;
	}



	/**
	 * Deletes this resource's rows in tableName whose PATCH_ID joins to a PMPatchType row with
	 * TYPE 4. Any exception is logged at INFO and swallowed, so processScanData goes on to add the
	 * new rows.
	 */
	private void deleteAvScanData(String tableName, Long agentId) {
		try{
			SelectQuery sq = new SelectQueryImpl(Table.getTable(tableName));
			// The inner join keeps only status rows that have a PMPatchType entry. Rows without
			// one are never fetched, so they are never deleted here.
			Join join1 = new Join(tableName, "PMPatchType",new String[]{"PATCH_ID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
			sq.addJoin(join1);
			sq.addSelectColumn(Column.getColumn(tableName,"*"));
			sq.addSelectColumn(Column.getColumn("PMPatchType","PATCHID"));

			Criteria crt1 = new Criteria(Column.getColumn(tableName, "RESOURCE_ID"), agentId, QueryConstants.EQUAL);
			Criteria crt2 = new Criteria(Column.getColumn("PMPatchType", "TYPE"), Integer.valueOf(4), QueryConstants.EQUAL);
			Criteria crt = crt1.and(crt2);
			sq.setCriteria(crt);

			Persistence perAPI = SyMUtil.getPersistence();
			DataObject doToDelete = perAPI.get(sq);
			if(!doToDelete.isEmpty()){
				// A null criteria marks every fetched row of tableName for deletion. The update
				// call then writes those deletions to the database.
				doToDelete.deleteRows(tableName, (Criteria) null);
				perAPI.update(doToDelete);
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO, "Exception while delete AV Scan Data: ", ex);
		}
	}
	
	
	
	
	/**
	 * Finds this resource's rows in tableName and asks EPMDataProvider which of their PATCH_IDs
	 * belong to the wanted type, then deletes the rows with those IDs. Exceptions are logged at
	 * INFO and swallowed.
	 */
	private void deleteAvScanDataForSaS(String tableName, Long agentId) {
		try{
			SelectQuery sq = new SelectQueryImpl(Table.getTable(tableName));
			sq.addSelectColumn(Column.getColumn(tableName,"*"));

			Criteria criteria = new Criteria(Column.getColumn(tableName, "RESOURCE_ID"), agentId, QueryConstants.EQUAL);
			sq.setCriteria(criteria);
			Long[] patchIds = null;
			DataObject dataObject = SyMUtil.getPersistence().get(sq);
			if(!dataObject.isEmpty()){
				int i =0;
				Iterator itr = dataObject.getRows(tableName);
				// The array is sized to the row count, so index i stays within bounds while the
				// iterator walks the same rows.
				patchIds = new Long[dataObject.size(tableName)];
				while(itr.hasNext()){
					Row row = (Row)itr.next();
					patchIds[i] = (Long)row.get("PATCH_ID");
					i++;
				}
			}
	
			Long[] patchTypeIds = EPMDataProvider.getInstance().getPatchIdsForType(patchIds);
			Criteria patchIdCrit = new Criteria(Column.getColumn(tableName, "PATCH_ID"), patchTypeIds, QueryConstants.IN);
			// When the resource has no rows, nothing is deleted or written.
			if(!dataObject.isEmpty()){
				dataObject.deleteRows(tableName, patchIdCrit);
				SyMUtil.getPersistence().update(dataObject);
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO, "Exception while delete AV Scan Data: ", ex);
		}
	}



	/**
	 * Two independent sections follow: download requests, then collection-to-patch rows. One outer
	 * catch covers both, so an exception in the first section skips the second, and only a warning
	 * without the exception is logged.
	 */
	private void populateTestGroupData(DataObject dataObject) {
		try{
			boolean hasPDR = false;
		// Download requests are recorded only when direct download is disabled.
		if(!PatchUtil.getInstance().isDSDirectDownloadEnabled() && dataObject.containsTable("PatchDownloadRequest")) {
			logger.log(Level.INFO, "populating patch download request");
			hasPDR = true;
			List patchLists = EPMPatchUtil.getInstance().getColumnValuesAsList(dataObject, "PatchDownloadRequest", "PATCHID");
			Long[] patchList = (Long[])patchLists.toArray(new Long[patchLists.size()]);
			SelectQuery sq = new SelectQueryImpl(Table.getTable("PatchDownloadRequest"));			
			sq.setCriteria(new Criteria(Column.getColumn("PatchDownloadRequest", "PATCHID"), patchList, QueryConstants.IN));
			sq.addSelectColumn(Column.getColumn("PatchDownloadRequest", "*"));
			// Existing requests for all incoming patch IDs are fetched in one query, then matched
			// per row in memory below.
			DataObject existingData = SyMUtil.getPersistence().get(sq);
			DataObject patchDownloadReqDO = SyMUtil.getPersistence().constructDataObject();
			Iterator newData = dataObject.getRows("PatchDownloadRequest");
			ArrayList downloadList = new ArrayList();
			while(newData.hasNext()){
				Row newRow = (Row)newData.next();
				Long patchId = (Long)newRow.get("PATCHID");
				Criteria crit = new Criteria(Column.getColumn("PatchDownloadRequest", "PATCHID"), patchId, QueryConstants.EQUAL);
				Row existingRow = existingData.getRow("PatchDownloadRequest", crit);
				// Only patch IDs with no stored request are inserted. Those same IDs are collected
				// into downloadList for the download task.
				if(existingRow == null) {
					Row newPdrRow = new Row("PatchDownloadRequest");
					newPdrRow.set("PATCHID", newRow.get("PATCHID"));
					patchDownloadReqDO.addRow(newPdrRow);
					downloadList.add(newRow.get("PATCHID"));
				}
			}
			if(!patchDownloadReqDO.isEmpty()) {
				SyMUtil.getPersistence().add(patchDownloadReqDO);
				String downloadInProgress = PatchUtil.getInstance().getPatchDBParameter("patch_download_inprogress");
				// The asynchronous PatchDownloadTask is started only when the
				// "patch_download_inprogress" parameter is unset or "false" in any letter case.
				// Otherwise the new requests are stored without starting a task.
				if((downloadList.size() > 0) && (downloadInProgress == null || downloadInProgress.equalsIgnoreCase("false"))){
					String taskClassName = "com.adventnet.sym.server.patch.task.PatchDownloadTask";
					Properties taskProps = new Properties();
					taskProps.put("patchList", downloadList);
					HashMap taskInfoMap = new HashMap();
					taskInfoMap.put("schedulerTime", System.currentTimeMillis());
					ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
				}
			}
			
			logger.log(Level.INFO, "populated patch download request");
		}
		if(dataObject.containsTable("CollectionToPatch")) {
			logger.log(Level.INFO, "populating collection to patch data");
			List tableNames = new ArrayList();
			tableNames.add("CollectionToPatch");
			DataObject pdhDO = getDataObjectForTables(dataObject, tableNames);
			if(!pdhDO.isEmpty()){
			ArrayList collList = EPMPatchUtil.getInstance().getColumnValuesAsList(pdhDO, "CollectionToPatch", "COLLECTION_ID");
			for(int i=0 ; i<collList.size() ; i++){
				Long collID = (Long)collList.get(i);                           
				logger.log(Level.INFO,"populating collection to patch data for collection:{0}",collID);
				Iterator collRows = pdhDO.getRows("CollectionToPatch", new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collID, QueryConstants.EQUAL));
				ArrayList patchList = new ArrayList();
				while(collRows.hasNext()) {
					Row r = (Row)collRows.next();
					patchList.add((Long)r.get("PATCHID"));
				}
				// Patches already linked to this collection are removed, so only new pairs are
				// inserted. For example, incoming {10, 11, 12} with stored {11} inserts 10 and 12.
				if( patchList != null && patchList.size() > 0){
				List newPatchList = new ArrayList();
				newPatchList.addAll(patchList);
				Criteria crit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collID, QueryConstants.EQUAL);
				DataObject existingDO = SyMUtil.getPersistence().get("CollectionToPatch", crit);
				if(!existingDO.isEmpty()) {
					List existingPatchList = EPMPatchUtil.getInstance().getColumnValuesAsList(existingDO, "CollectionToPatch", "PATCHID");
					if(existingPatchList != null && existingPatchList.size()>0) {
						newPatchList.removeAll(existingPatchList);
					}
				}
				logger.log(Level.INFO,"populating collection to patch data for new patches {0}",newPatchList);
				DataObject newDataDO = SyMUtil.getPersistence().constructDataObject();
				Long addedTime = System.currentTimeMillis();
				for(int j=0; j<newPatchList.size(); j++) {
					Long patchID = (Long)newPatchList.get(j);
					Row newRow = new Row("CollectionToPatch");
					newRow.set("COLLECTION_ID", collID);
					newRow.set("PATCHID", patchID);
					// ADDED_TIME is stored as whole seconds since the epoch, cast to int. For
					// example, 1700000000123 ms becomes 1700000000.
					newRow.set("ADDED_TIME", (int)(addedTime / 1000));
					newDataDO.addRow(newRow);
				}
				SyMUtil.getPersistence().add(newDataDO);
					if(newPatchList.size() > 0){
						ArrayList collIDList = new ArrayList();
						collIDList.add(collID);												
					}
				}				
			}
				// XML is regenerated for every collection in the incoming data, whether or not any
				// new pairs were inserted.
				PatchUtil.getInstance().generateCollToPatchXML(collList);	
			}
			logger.log(Level.INFO, "populated collection to patch data");
		}
		}
		catch(Exception e){
			logger.log(Level.WARNING, "error while populating test group data");
		}
	}
}
