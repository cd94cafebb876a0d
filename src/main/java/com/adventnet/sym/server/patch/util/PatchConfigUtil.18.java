package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.logging.Logger;

public class PatchConfigUtil {
	private Logger logger = Logger.getLogger("PatchManagementLogger");

	/**
	 * Builds per-scan-status computer counts for the current customer and login. Each filter is
	 * applied only when it is non-null and not "all"; the health filter uses "-1" as its skip
	 * value instead. Numeric filters go through Integer.parseInt or new Long, so a non-numeric
	 * value throws before any query runs.
	 */
	public HashMap<String, Long> updateScanSystemGraphByFilters(String domainFilter, String scanFilter, String branchFilter,
			String healthFilter, String cgFilter, String platformFilter, String liveStatusFilter) throws Exception
	{
		HashMap<String, Long> scanSystemGraphData = new HashMap<String, Long>();
		long scan_success = 0, scan_failed = 0, scan_notDone = 0, scan_inprogress = 0;
		long totalCount = 0;
		Long techID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
		Long custID = CustomerInfoUtil.getInstance().getCustomerId();				
		SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        Join join1 = new Join("ManagedComputer", "Computer", new String[] {
                "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
        Join join2 = new Join("ManagedComputer", "PatchClientScanStatus", new String[] {
                "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
        Join join3 = new Join("Computer", "OSFamily", new String[] {
                "OSFAMILY_ID" }, new String[] { "OSFAMILY_ID" }, Join.LEFT_JOIN);
        
        // The Resource join carries the customer condition inside its join criteria, limiting
        // every count to the current customer.
        Criteria joinCriteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("Resource",
                    "RESOURCE_ID"), QueryConstants.EQUAL);
        Criteria custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), custID, QueryConstants.EQUAL);
        Join resJoin = new Join("ManagedComputer", "Resource", joinCriteria.and(custCriteria), Join.INNER_JOIN);
        query.addJoin(resJoin);
        
        query.addJoin(join1);
        query.addJoin(join2);
        query.addJoin(join3);

        Criteria managedStatusCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(61),
                QueryConstants.EQUAL);
        Criteria crit = PatchUtil.getInstance().setLinuxCriteria(managedStatusCrit);
        // Logins without the All_Managed_Computer role see only computers mapped to them through
        // UserResourceMapping; the inner join drops every other computer.
        if (!DCCoreUserHandler.isUserInRole(techID, "All_Managed_Computer")) { 
            Criteria userJoinCrit = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn(
                    "UserResourceMapping", "RESOURCE_ID"), QueryConstants.EQUAL);
            userJoinCrit = userJoinCrit.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techID,
                    QueryConstants.EQUAL));
            Join userJoin = new Join("ManagedComputer", "UserResourceMapping", userJoinCrit, Join.INNER_JOIN);
            query.addJoin(userJoin);
        }
		
		if ((branchFilter != null) && (!branchFilter.equals("all"))) {
			int branchId = Integer.parseInt(branchFilter);
			Join join4 = new Join("ManagedComputer", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(join4);
			Criteria branchCriteria = new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL);
			crit = crit.and(branchCriteria);
		}
		
		if ((domainFilter != null) && (!domainFilter.equals("all"))) {
			// The domain arrives URL-encoded and is decoded before comparison. The trailing false
			// argument on the criteria below is passed to the query layer as given.
			domainFilter = URLDecoder.decode(domainFilter, "UTF-8");
			Criteria domainCriteria = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"), domainFilter, QueryConstants.EQUAL, false);
			crit = crit.and(domainCriteria);
		}
		
		if ((platformFilter != null) && (!platformFilter.equals("all"))) {
			int platformId = Integer.parseInt(platformFilter);
			Criteria platformCriteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformId, QueryConstants.EQUAL);
			crit = crit.and(platformCriteria);
		}
		
		if ((cgFilter != null) && (!cgFilter.equals("all"))) {
			Long customGroupID = new Long(cgFilter);
			Join join6 = new Join("ManagedComputer", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "MEMBER_RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(join6);
			Criteria customGpCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel","GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
			crit = crit.and(customGpCriteria);
		}
		
		if ((scanFilter != null) && (!scanFilter.equals("all"))) { 
			int scanStatusId = Integer.parseInt(scanFilter);
			Criteria scanStatusCriteria = new Criteria(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"), scanStatusId, QueryConstants.EQUAL);
			crit = crit.and(scanStatusCriteria);
		}
		
		// The PMResHealthStatus join is inner, so it drops computers without a health row even
		// when the value matches none of the four names and no health criteria is added.
		if ((healthFilter != null) && (!healthFilter.equals("-1"))) { 
			Join join7 = new Join("ManagedComputer", "PMResHealthStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(join7);
			Criteria healthy = null;
			if (healthFilter != null && healthFilter.equals("healthy"))
				healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), Integer.valueOf(1), QueryConstants.EQUAL);
			else if (healthFilter != null && healthFilter.equals("vul"))
				healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), Integer.valueOf(2), QueryConstants.EQUAL);
			else if (healthFilter != null && healthFilter.equals("highlyVul"))
				healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), Integer.valueOf(3), QueryConstants.EQUAL);
			else if (healthFilter != null && healthFilter.equals("unknown")) {
				healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), Integer.valueOf(0), QueryConstants.EQUAL);
			}

			if (healthy != null) {
				crit = crit.and(healthy);
			}
		}
		if ((liveStatusFilter != null) && (!liveStatusFilter.equals("all"))) {
			Long liveStatusId = new Long(liveStatusFilter);
			Join join8 = new Join("ManagedComputer", "ResourceLiveStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(join8);
			Criteria liveStatusCriteria = new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), liveStatusId, QueryConstants.EQUAL);
			crit = crit.and(liveStatusCriteria);
		}
		// Criteria is set only after every optional filter has been ANDed onto it, so it must stay
		// below the filter blocks.
		query.setCriteria(crit);
		query.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID").count());
		query.addSelectColumn(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"));
		query.addGroupByColumn(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"));
		
		Connection conn = null;
        DataSet ds = null;
        try {
        	conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(query, conn);
			while ((ds != null) && (ds.next())) {
				// Each row is one group from the GROUP BY on SCAN_STATUS_ID, so count is the
				// number of computers in that status group.
				int count = ((Integer) ds.getValue(1)).intValue();
				Integer scanStatus = (Integer) ds.getValue(2);
				// Computers without a scan status row count as not scanned
				if(scanStatus == null){
					// The LEFT_JOIN to PatchClientScanStatus means computers without a scan row
					// arrive grouped under a null status; 229 sends them into the not scanned
					// branch below.
					scanStatus = 229;
				}
				
				if (scanStatus.intValue() == 228) {
					scan_success = count;
				} else if (scanStatus.intValue() == 226) {
					scan_failed = count;
				} else if (scanStatus.intValue() == 227) {
					scan_inprogress = count;
				} else {
					// Adds rather than assigns, because the null group and any status other than
					// 228, 226 or 227 all fold into not scanned. For example, a null group of 3
					// and a status 225 group of 2 give not_scanned 5.
					scan_notDone = scan_notDone + count;
				}
			}
		} catch (Exception e) {

		} finally {
			if (ds != null) {
				ds.close();
			}
			if (conn != null) {
				conn.close();
			}
		}

        // TOTAL is the sum of the four buckets and so equals the number of computers matched by
        // the filters and scope.
        totalCount = scan_failed + scan_inprogress + scan_success + scan_notDone;
		scanSystemGraphData.put("scan_success", scan_success);
		scanSystemGraphData.put("scan_inprogress", scan_inprogress);
		scanSystemGraphData.put("scan_failed", scan_failed);
		scanSystemGraphData.put("not_scanned", scan_notDone);
		scanSystemGraphData.put("TOTAL", totalCount);
		
		return scanSystemGraphData;
	}
	
	/**
	 * Returns true when no APDTasks row on platform 1 with task type 8, 9, 10 or 18 links to
	 * update 4. Any exception also yields true, so failure reads the same as no such task.
	 */
	public boolean isAPDTaskToUpdatesNotContainsDef() {
		Persistence persistence = SyMUtil.getPersistence();
		boolean isInstalledForAD;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(
					Table.getTable("APDTasks"));
			Join Join1 = new Join("APDTasks", "TaskDetails",
					new String[] { "TASK_ID" }, new String[] { "TASK_ID" },
					Join.INNER_JOIN);
			Join Join2 = new Join("APDTasks", "APDTaskToUpdates",
					new String[] { "TASK_ID" }, new String[] { "TASK_ID" },
					Join.INNER_JOIN);

			selectQuery.addJoin(Join1);
			selectQuery.addJoin(Join2);

			Criteria pfCrit = new Criteria(Column.getColumn("APDTasks",
					"PLATFORM_ID"), Integer.valueOf(1), QueryConstants.EQUAL);
			Criteria opTypeCrit = new Criteria(Column.getColumn("TaskDetails",
					"TYPE"),
					new Integer[] { Integer.valueOf(8), Integer.valueOf(9),
							Integer.valueOf(10), Integer.valueOf(18) },
					QueryConstants.IN);

			Criteria defUpdateCrit = new Criteria(Column.getColumn(
					"APDTaskToUpdates", "UPDATE_ID"), Integer.valueOf(4),
					QueryConstants.EQUAL);
			selectQuery
					.setCriteria(pfCrit.and(opTypeCrit).and(defUpdateCrit));

			Column apdTaskColumns = Column.getColumn("APDTasks", "*");
			selectQuery.addSelectColumn(apdTaskColumns);
			DataObject taskDO = persistence.get(selectQuery);
			isInstalledForAD = taskDO.isEmpty();
		} catch (Exception e) {
			e.printStackTrace();
			isInstalledForAD = true;
		}
		return isInstalledForAD;
	}

	/**
	 * AV_APPLICATIONS is read as a comma-separated list of integer product ids. Each item goes
	 * through Integer.parseInt without trimming, so spaces or a non-number throw
	 * NumberFormatException here.
	 */
	public boolean isAVInstalled() throws Exception
	{
		String sourceClass = PatchConfigUtil.class.getSimpleName();
		String sourceMethod = "isAVInstalled";
		String avApplications = PatchUtil.getInstance().getPatchCrawlerParameter("AV_APPLICATIONS");
		if(avApplications == null){
			return false;
		}
		String avAppArray[] = avApplications.split(",");
		int avProdIds[] = new int[avAppArray.length];
		for(int i = 0; i < avProdIds.length; i++){
			avProdIds[i] = Integer.parseInt(avAppArray[i]);
		}
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ResourceToMSSoftware"));
		Criteria crit = new Criteria(Column.getColumn("ResourceToMSSoftware", "PRODUCTID"),avProdIds,QueryConstants.IN);
		selectQuery.setCriteria(crit);
		Column productIdCol = Column.getColumn("ResourceToMSSoftware", "PRODUCTID");
		productIdCol = productIdCol.distinct();
		// Counts distinct matching product ids across all resources. The query returns one
		// aggregate row; a null value leaves recordCount at zero.
		productIdCol = productIdCol.count();
		selectQuery.addSelectColumn(productIdCol);

		Connection conn = null;
		DataSet ds = null;
		int recordCount = 0;
		RelationalAPI relapi = RelationalAPI.getInstance();

		try {
			conn = relapi.getConnection();
			ds = relapi.executeQuery(selectQuery, conn);
			while (ds.next()) {
				Object value = ds.getValue(1);
				if (value != null) {
					recordCount = (Integer) value;
				}
			}
		} catch (Exception exp) {
			SyMLogger.error(this.logger, sourceClass, sourceMethod, "Caught exception while executing query for av application count : ", exp);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (ds != null) {
					ds.close();
				}
			} catch (SQLException ex3) {
				throw new SyMException(1001, "Exception occured while getting av application count", ex3);
			}
		}
		return (recordCount > 0);
	}

	/**
	 * Joins the product names of the AV_APPLICATIONS ids with ", " in list order. It returns an
	 * empty string when the parameter is absent.
	 */
	public String supportedAVList() throws Exception{
		String avApp = "";
		String avApplications = PatchUtil.getInstance().getPatchCrawlerParameter("AV_APPLICATIONS");
		if(avApplications != null){
			String avAppArray[] = avApplications.split(",");
			for(int i = 0; i < avAppArray.length; i++){
				String productIdStr = avAppArray[i];
				Integer productId = Integer.parseInt(productIdStr);
				// The query has no criteria, so each id reloads every Product id and name; the
				// lookup for productId happens in getProductNameFromDO.
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Product"));
				Column idColumns = Column.getColumn("Product", "PRODUCTID");
				Column nameColumns = Column.getColumn("Product", "NAME");
				selectQuery.addSelectColumn(idColumns);
				selectQuery.addSelectColumn(nameColumns);
				DataObject productDo = SyMUtil.getPersistence().get(selectQuery);
				String productName = EPMPatchUtil.getInstance().getProductNameFromDO(productDo, productId);
				if(avApp.equals("")){
					avApp = productName;
				} else{
					avApp = avApp + ", " + productName;
				}
			}
		}
		return avApp;
	}

}
