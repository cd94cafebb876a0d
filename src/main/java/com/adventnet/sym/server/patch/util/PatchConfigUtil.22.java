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
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Builds deployment and patch status queries and summaries for collections, tasks and resources.
 */
public class PatchConfigUtil {
	/**
	 * Counts resources in the collection whose install status for one patch is in statusId.
	 * Non-admin callers see only resources mapped to their login.
	 */
	public int getInstalledSystemCountForPatch(long collectionId, long patchId, int[] statusId) throws Exception{
		int count = 0;
		final SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
        final Join apsJoin = new Join("CollectionToPatch", "AffectedPatchStatus", new String[] {"PATCHID"}, new String[] {"PATCH_ID"}, Join.INNER_JOIN);
        final Join ipsJoin = new Join("AffectedPatchStatus", "InstallPatchStatus",new String[]{"PATCH_ID", "RESOURCE_ID"}, new String[]{"PATCH_ID", "RESOURCE_ID"}, Join.INNER_JOIN);
        final Join ipsJoin1 = new Join("AffectedPatchStatus", "CollnToResources", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN);
        query.addJoin(apsJoin);
        query.addJoin(ipsJoin);
        query.addJoin(ipsJoin1);
		
	    Criteria collectionCriteria = new Criteria(Column.getColumn("CollnToResources","COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
        Criteria patchCriteria = new Criteria(Column.getColumn("CollectionToPatch","PATCHID"), patchId, QueryConstants.EQUAL);
        // statusId is used as an IN list, so several deploy statuses can be counted in one query.
        Criteria statusCriteria = new Criteria(Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID"), (int[])statusId,QueryConstants.IN);
        long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
        boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID,"All_Managed_Computer");
        // Left null for admins, so the and() below gets null instead of a login filter and the
        // count covers every resource in the collection.
        Criteria urmCriteria = null;
		if (!isAdmin) {
			// This join is added only for non-admins. The login criterion on UserResourceMapping
			// needs the table in the query.
			Join join1 = new Join("CollnToResources", "UserResourceMapping", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN);
	        query.addJoin(join1);		
			urmCriteria = new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"), loginID, QueryConstants.EQUAL);
		}
        query.setCriteria(collectionCriteria.and(patchCriteria).and(statusCriteria).and(urmCriteria));
        // The count is taken over AffectedPatchStatus.RESOURCE_ID, so the result is a number of
        // systems, not of status rows.
        count = DBUtil.getRecordCount(query, "AffectedPatchStatus", "RESOURCE_ID");
		return count;
	}
	
	/**
	 * Builds one Hashtable per patch in the task's collection with its bulletin, description,
	 * severity and the missing, installed and failed system counts. An empty list means no rows
	 * matched.
	 */
	public List getAPDPatchDeployDetails(Long taskId) throws Exception {
		List patchDeployDetailList = new ArrayList();
		final SelectQuery query = new SelectQueryImpl(Table.getTable("TaskToCollection"));
		query.addJoin(new Join("TaskToCollection", "CollectionToPatch", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("CollectionToPatch", "Patch", new String[] {"PATCHID"}, new String[] {"PATCHID"}, Join.INNER_JOIN));
		// Left join, yet the STATUS_ID criterion below keeps only patches that have a
		// CustomerPatchStatus row with status 211.
		query.addJoin(new Join("CollectionToPatch", "CustomerPatchStatus", new String[] {"PATCHID"}, new String[] {"PATCH_ID"}, Join.LEFT_JOIN));	
		query.addJoin(new Join("CollectionToPatch", "PatchDetails", new String[] {"PATCHID"}, new String[] {"PATCHID"}, Join.INNER_JOIN));	
		Criteria criteria = new Criteria(Column.getColumn("TaskToCollection","TASK_ID"), taskId, QueryConstants.EQUAL);
		criteria = criteria.and(Column.getColumn("CustomerPatchStatus","STATUS_ID"), Integer.valueOf(211), QueryConstants.EQUAL);
		query.setCriteria(criteria);
		query.addSelectColumn(Column.getColumn("CollectionToPatch","COLLECTION_ID"));
		query.addSelectColumn(Column.getColumn("CollectionToPatch","PATCHID"));
		query.addSelectColumn(Column.getColumn("Patch","PATCHID"));
		query.addSelectColumn(Column.getColumn("Patch","BULLETINID"));
		query.addSelectColumn(Column.getColumn("Patch","SEVERITYID"));
		query.addSelectColumn(Column.getColumn("PatchDetails","PATCHID"));
		query.addSelectColumn(Column.getColumn("PatchDetails","DESCRIPTION"));			
		DataObject dobj = SyMUtil.getPersistence().get(query);
		// "--" is the placeholder shown when no row fills a field.
		String patchId = "--", bulletinId = "--", severity = "--", description = "--";
		int missingSys = 0, failedSys = 0, installedSys = 0;
		// A single collection id is resolved for the task and used for every per-patch count.
		long collectionId = getCollectionIdFromTask(taskId);	
		if (!dobj.isEmpty()){
			// The three iterators are advanced together, so rows of CollectionToPatch,
			// PatchDetails and Patch are paired by position.
			Iterator itr = dobj.getRows("CollectionToPatch");
			Iterator itr1 = dobj.getRows("PatchDetails");
			Iterator itr2 = dobj.getRows("Patch");
			while(itr.hasNext()){
				Row r = (Row)itr.next();
				Row r1 = (Row)itr1.next();
				Row r2 = (Row)itr2.next();
				long patch = (Long)r.get("PATCHID");	
				patchId = patch + "";
				description = (String)r1.get("DESCRIPTION");
				bulletinId = (String)r2.get("BULLETINID");
				// Unboxed directly, so a null SEVERITYID throws a NullPointerException out of this
				// method.
				int severityId = (Integer)r2.get("SEVERITYID");
				severity = EPMPatchUtil.getInstance().getSeverityName(severityId);
				// Each patch costs three more count queries: missing (202), installed (209) and
				// failed (206).
				missingSys = getMissingSystemCountForPatch(collectionId, patch, 202);
				installedSys = getInstalledSystemCountForPatch(collectionId, patch, new int[] {209});
				failedSys = getInstalledSystemCountForPatch(collectionId, patch, new int[] {206});
				Hashtable patchDeployDetailHash = new Hashtable();
				patchDeployDetailHash.put("patchId", patchId);
				patchDeployDetailHash.put("bulletinId", bulletinId);
				patchDeployDetailHash.put("description", description);
				patchDeployDetailHash.put("severity", severity);
				// The counts are stored as Integer here, while getAPDDeployDetails stores its
				// counts as strings.
				patchDeployDetailHash.put("missingSys", missingSys);
				patchDeployDetailHash.put("failedSys", failedSys);
				patchDeployDetailHash.put("installedSys", installedSys);
				patchDeployDetailList.add(patchDeployDetailHash);
			}
		}
		return patchDeployDetailList;
	}
	
	/**
	 * Builds one Hashtable per managed computer in the task's collection with name, domain, branch
	 * office, per-resource patch counts and a localized deploy status. Any exception is printed
	 * and whatever was collected so far is returned.
	 */
	public List getAPDDeployDetails(Long taskId) throws Exception {
		List deployDetailList = new ArrayList();
		try{
			final SelectQuery query = new SelectQueryImpl(Table.getTable("TaskToCollection"));
			query.addJoin(new Join("TaskToCollection", "CollnToResources", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("CollnToResources", "Resource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
			// The inner join with ManagedComputer drops resources that are not managed computers.
			query.addJoin(new Join("Resource", "ManagedComputer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("CollnToResources", "COLLECTION_ID"));
			query.addSelectColumn(Column.getColumn("CollnToResources", "RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("CollnToResources", "STATUS"));
			query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("Resource", "NAME"));
			query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
			boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID,"All_Managed_Computer");
			Criteria urmCriteria = null;
			if (!isAdmin) {
				Join join1 = new Join("CollnToResources", "UserResourceMapping", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN);
		        query.addJoin(join1);		
				urmCriteria = new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"), loginID, QueryConstants.EQUAL);
			}
			Criteria criteria = new Criteria(Column.getColumn("TaskToCollection","TASK_ID"), taskId, QueryConstants.EQUAL);
			// The task filter is combined with the scope criteria from SoMUtil and, for
			// non-admins, the login filter.
			query.setCriteria(criteria.and(SoMUtil.getInstance().getScopeCriteria()).and(urmCriteria));
			String compName = "--", domainName = "--", branchOffice = "--", deployStatus = "--";
			DataObject dobj = SyMUtil.getPersistence().get(query);
			CustomerInfoUtil.getInstance().getCustomerId();
			long collectionId = getCollectionIdFromTask(taskId);	
			if (!dobj.isEmpty()){
				Iterator itr = dobj.getRows("CollnToResources");
				// CollnToResources and Resource rows are read in step, so the status row and the
				// resource row are paired by position.
				Iterator itr2 = dobj.getRows("Resource");
				while(itr.hasNext()){
					Hashtable deployDetailHash = new Hashtable();
					Row ctrRow = (Row)itr.next();
					Row resourceRow = (Row)itr2.next();
					long resourceId = (Long)resourceRow.get("RESOURCE_ID");
					compName = (String)resourceRow.get("NAME");
					domainName = (String)resourceRow.get("DOMAIN_NETBIOS_NAME");
					long branchOfficeId = WANHandler.getInstance().getBranchID(Long.valueOf(resourceId));
					branchOffice = BranchOfficeUtil.getBranchNameFromBranchId(branchOfficeId);
					int missingCount = getMissinPatchesCountForRes(resourceId, collectionId, 202);
					// Installed uses status 201 here, while the per-patch count in
					// getAPDPatchDeployDetails uses 209.
					int installedCount = getInstalledPatchesCountForRes(resourceId, collectionId, new int[] {201});
					int failedCount = getInstalledPatchesCountForRes(resourceId, collectionId, new int[] {206});
					// Only STATUS values 6, 16, 3 and 12 map to a message. Any other value leaves
					// deployStatus unchanged.
					int dstatus = (Integer)ctrRow.get("STATUS");
					if(dstatus == 6){
						deployStatus = I18N.getMsg("dc.admin.patch.apd.fully_patched_machine");
					} else if(dstatus == 16){
						deployStatus = I18N.getMsg("dc.admin.patch.apd.not_fully_patched_machine_fail");
					} else if(dstatus == 3){
						deployStatus = I18N.getMsg("dc.admin.patch.apd.not_patching_process_machine");
					} else if(dstatus == 12){
						deployStatus = I18N.getMsg("dc.admin.patch.apd.not_fully_patched_machine");
					}
					deployDetailHash.put("compName", compName);
					deployDetailHash.put("domainName", domainName);
					deployDetailHash.put("branchOffice", branchOffice);
					// The counts are stored as strings.
					deployDetailHash.put("missingCount", missingCount+"");
					deployDetailHash.put("installedCount", installedCount+"");
					deployDetailHash.put("failedCount", failedCount+"");
					deployDetailHash.put("deployStatus", deployStatus);
					deployDetailList.add(deployDetailHash);
				}
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}
		return deployDetailList;
	}
	
	/**
	 * Counts the patches in the collection that are not superseded and whose AffectedPatchStatus
	 * for this resource equals patchType. Errors are printed and 0 is returned, so a failure
	 * cannot be told apart from an empty result.
	 */
	public int getMissinPatchesCountForRes(long resourceId, long collectionId, int patchType){
		int count = 0;
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
			Join Join1 = new Join("CollectionToPatch", "AffectedPatchStatus", new String[] {"PATCHID"}, new String[] {"PATCH_ID"}, Join.INNER_JOIN);
			Join Join2 = new Join("CollectionToPatch", "Patch", new String[] {"PATCHID"}, new String[] {"PATCHID"}, Join.INNER_JOIN);
			Join Join3 = new Join("CollectionToPatch", "CustomerPatchStatus", new String[] {"PATCHID"}, new String[] {"PATCH_ID"}, Join.LEFT_JOIN);
			selectQuery.addJoin(Join1);
			selectQuery.addJoin(Join2);
			selectQuery.addJoin(Join3);
			Column collectionCriteriaColumn = Column.getColumn("CollectionToPatch","COLLECTION_ID");
	        Criteria collectionCriteria = new Criteria(collectionCriteriaColumn, collectionId, QueryConstants.EQUAL);
	        Column resourceCriteriaColumn = Column.getColumn("AffectedPatchStatus","RESOURCE_ID");
	        Criteria resourceCriteria = new Criteria(resourceCriteriaColumn, resourceId, QueryConstants.EQUAL);
	        Column patchTypeCriteriaColumn = Column.getColumn("AffectedPatchStatus","STATUS_ID");
	        Criteria patchTypeCriteria = new Criteria(patchTypeCriteriaColumn, patchType, QueryConstants.EQUAL);
	        Column supercededCriteriaColumn = Column.getColumn("Patch","ISSUPERCEDED");
	        Criteria supercededCriteria = new Criteria(supercededCriteriaColumn, (int)0,QueryConstants.EQUAL);
	        Column approvedCriteriaColumn = Column.getColumn("CustomerPatchStatus","STATUS_ID");
	        // Compares CustomerPatchStatus.STATUS_ID with itself rather than with a value.
	        Criteria approvedCriteria = new Criteria(approvedCriteriaColumn, approvedCriteriaColumn,QueryConstants.EQUAL);
	        selectQuery.setCriteria(collectionCriteria.and(resourceCriteria).and(patchTypeCriteria).and(supercededCriteria).and(approvedCriteria));
	        // The count is taken over AffectedPatchStatus.PATCH_ID, so the result is a number of
	        // patches for the resource.
	        count = DBUtil.getRecordCount(selectQuery, "AffectedPatchStatus", "PATCH_ID");
		}catch(Exception e){
			e.printStackTrace();
		}
		return count;
	}
	
	
	/**
	 * Like getMissinPatchesCountForRes, but it matches InstallPatchStatus.DEPLOY_STATUS_ID against
	 * a list of statuses. Errors are printed and 0 is returned.
	 */
	public int getInstalledPatchesCountForRes(long resourceId, long collectionId, int[] patchType){
		int count = 0;
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
			Join Join1 = new Join("CollectionToPatch", "AffectedPatchStatus", new String[] {"PATCHID"}, new String[] {"PATCH_ID"}, Join.INNER_JOIN);
			// The join on both PATCH_ID and RESOURCE_ID ties each install status to the same
			// resource's affected row.
			Join Join2 = new Join("AffectedPatchStatus", "InstallPatchStatus",new String[]{"PATCH_ID", "RESOURCE_ID"}, new String[]{"PATCH_ID", "RESOURCE_ID"}, Join.INNER_JOIN);
			Join Join3 = new Join("CollectionToPatch", "Patch", new String[] {"PATCHID"}, new String[] {"PATCHID"}, Join.INNER_JOIN);
			Join Join4 = new Join("CollectionToPatch", "CustomerPatchStatus", new String[] {"PATCHID"}, new String[] {"PATCH_ID"}, Join.LEFT_JOIN);
			selectQuery.addJoin(Join1);
			selectQuery.addJoin(Join2);
			selectQuery.addJoin(Join3);
			selectQuery.addJoin(Join4);
			Column collectionCriteriaColumn = Column.getColumn("CollectionToPatch","COLLECTION_ID");
	        Criteria collectionCriteria = new Criteria(collectionCriteriaColumn, collectionId, QueryConstants.EQUAL);
	        Column resourceCriteriaColumn = Column.getColumn("InstallPatchStatus","RESOURCE_ID");
	        Criteria resourceCriteria = new Criteria(resourceCriteriaColumn, resourceId, QueryConstants.EQUAL);
	        Column patchTypeCriteriaColumn = Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID");
	        Criteria patchTypeCriteria = new Criteria(patchTypeCriteriaColumn, (int[])patchType,QueryConstants.IN);
	        Column supercededCriteriaColumn = Column.getColumn("Patch","ISSUPERCEDED");
	        Criteria supercededCriteria = new Criteria(supercededCriteriaColumn, (int)0,QueryConstants.EQUAL);
	        Column approvedCriteriaColumn = Column.getColumn("CustomerPatchStatus","STATUS_ID");
	        Criteria approvedCriteria = new Criteria(approvedCriteriaColumn, approvedCriteriaColumn,QueryConstants.EQUAL);
	        selectQuery.setCriteria(collectionCriteria.and(resourceCriteria).and(patchTypeCriteria).and(supercededCriteria).and(approvedCriteria));
	        count = DBUtil.getRecordCount(selectQuery, "InstallPatchStatus", "PATCH_ID");
		}catch(Exception e){
			e.printStackTrace();
		}
		return count;		
	}
	
	/**
	 * Returns counts keyed by scan status id: 228, 226, 229 and 227. Every key is present, with 0
	 * when no resource matches.
	 */
	public Hashtable getScanStatusSummaryForGraph(long collectionId)throws Exception
	{
		Hashtable scanStatusSummary = new Hashtable();
		long success = 0;
		long failed = 0;
		long not_done = 0;
		long not_app = 0;
		
		SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToResources"));
		sq.addJoin(new Join("CollnToResources","Resource",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
		sq.addJoin(new Join("Resource","ManagedComputer",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
		Criteria urmCriteria = null;
        Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
        boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID,"All_Managed_Computer");
			if (!isAdmin) {
				Join join1 = new Join("CollnToResources", "UserResourceMapping", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN);
		        sq.addJoin(join1);		
				urmCriteria = new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"), loginID, QueryConstants.EQUAL);
			}
		
		Column collectionColumn = Column.getColumn("CollnToResources","COLLECTION_ID");
		// Only computers with MANAGED_STATUS 61 are counted.
		Criteria managedStatusCriteria = new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"),61,QueryConstants.EQUAL);		
		sq.setCriteria(new Criteria(collectionColumn, collectionId,QueryConstants.EQUAL).and( managedStatusCriteria ).and(urmCriteria));
		sq.addSelectColumn(Column.getColumn("CollnToResources", "*"));
		
		DataObject resourceObj = SyMUtil.getPersistence().get(sq);
		String lastSyncTime = PatchUtil.getInstance().getPatchReportParameter("LATEST_DB_UPDATED_TIME");
		// With no stored sync time the threshold stays 0, so no scan is treated as outdated.
		long lastUpdatedTime = 0;
		if(lastSyncTime != null){
			lastUpdatedTime = Long.parseLong(lastSyncTime);
		}
		
		if(!resourceObj.isEmpty())
		{
			Iterator resourceItr = resourceObj.getRows("CollnToResources");
			while(resourceItr.hasNext())
			{
				Row r = (Row)resourceItr.next();
				Long resourceId = (Long)r.get("RESOURCE_ID");
				long lastScanTime = PatchUtil.getInstance().getLastScanTime(resourceId);
				// A scan older than the last patch database update counts as not done, whatever
				// its stored status. For example, a scan at 1000 with an update at 2000 counts
				// under 229.
				if(lastScanTime < lastUpdatedTime){
					not_done++;
				}else{
					// Status ids outside the four handled values are counted nowhere, so the
					// totals can be smaller than the number of resources.
					int statusId = PatchUtil.getInstance().patchScanStatusForResource(resourceId);
					if(statusId == 228){ 	//SCAN SUCCESS
						success++;
					}else if (statusId == 226){ //SCAN FAIL
						failed++;
					}else if (statusId == 227){ //SCAN NOT APPLICABLE
						not_app++;
					}else if (statusId == 229){ //SCAN NOT DONE
						not_done++;
					}
				}
			}
		}
		scanStatusSummary.put(228, success);
		scanStatusSummary.put(226, failed);
		scanStatusSummary.put(229, not_done);
		scanStatusSummary.put(227, not_app);
		return scanStatusSummary;
		
	
	}
	/**
	 * Same summary as getScanStatusSummaryForGraph, but only for scans newer than lastAlertTime
	 * and with no per-login filter. Resources last scanned at or before lastAlertTime are skipped
	 * entirely.
	 */
	public Hashtable getScanStatusSummaryForAlert(long taskId, long lastAlertTime)throws Exception
	{
		long collectionId =getCollectionIdFromTask(taskId);
		Hashtable scanStatusSummary = new Hashtable();
		long success = 0;
		long failed = 0;
		long not_done = 0;
		long not_app = 0;
		
		SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToResources"));
		sq.addJoin(new Join("CollnToResources","Resource",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
		sq.addJoin(new Join("Resource","ManagedComputer",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
	
		Column collectionColumn = Column.getColumn("CollnToResources","COLLECTION_ID");
		Criteria managedStatusCriteria = new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"),61,QueryConstants.EQUAL);		
		sq.setCriteria(new Criteria(collectionColumn, collectionId,QueryConstants.EQUAL).and( managedStatusCriteria ));
		sq.addSelectColumn(Column.getColumn("CollnToResources", "*"));
		
		DataObject resourceObj = SyMUtil.getPersistence().get(sq);
		String lastSyncTime = PatchUtil.getInstance().getPatchReportParameter("LATEST_DB_UPDATED_TIME");
		long lastUpdatedTime = 0;
		if(lastSyncTime != null){
			lastUpdatedTime = Long.parseLong(lastSyncTime);
		}
		
		if(!resourceObj.isEmpty())
		{
			Iterator resourceItr = resourceObj.getRows("CollnToResources");
			while(resourceItr.hasNext())
			{
				Row r = (Row)resourceItr.next();
				Long resourceId = (Long)r.get("RESOURCE_ID");
				long lastScanTime = PatchUtil.getInstance().getLastScanTime(resourceId);
				// This is a strict comparison: a scan at exactly lastAlertTime is not counted
				// again.
				if(lastScanTime > lastAlertTime)
				{
					// A new scan that is still older than the last database update counts as not
					// done. For example, with lastAlertTime 500, a scan at 1000 and an update at
					// 2000, the resource counts under 229.
					if(lastScanTime < lastUpdatedTime){
						not_done++;
					}else{
						int statusId = PatchUtil.getInstance().patchScanStatusForResource(resourceId);
						if(statusId == 228){ 	//SCAN SUCCESS
							success++;
						}else if (statusId == 226){ //SCAN FAIL
							failed++;
						}else if (statusId == 227){ //SCAN NOT APPLICABLE
							not_app++;
						}else if (statusId == 229){ //SCAN NOT DONE
							not_done++;
						}
					}
				}
			}
		}
		scanStatusSummary.put(228, success);
		scanStatusSummary.put(226, failed);
		scanStatusSummary.put(229, not_done);
		scanStatusSummary.put(227, not_app);
		return scanStatusSummary;
	}
}
