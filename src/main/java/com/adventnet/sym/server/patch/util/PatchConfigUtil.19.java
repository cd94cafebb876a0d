package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.filter.PatchFilterUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatchConfigUtil {

	private Logger logger = Logger.getLogger("PatchManagementLogger");

	/**
	 * Counts managed computers in each health status after applying the filter entries in
	 * critJsonArr. Each entry needs "columnId" and "logicalOperator", and its column details must
	 * provide "dataType", "tableName" and "columnName".
	 */
	public HashMap<String, Long> updateHealthGraphByFilters(JSONArray critJsonArr) throws Exception {
		HashMap<String, Long> healthGraphData = new HashMap<String, Long>();

		int hsysValue = 0, vsysValue = 0, hvsValue = 0, hnvValue = 0;

		Connection conn = null;
		DataSet dataSet = null;
		try {
			Column c1 = new Column("Resource", "RESOURCE_ID");
			Column c2 = new Column("PMResHealthStatus", "HEALTH_STATUS");

			Criteria mainCriteria = null;

			Table t1 = new Table("ManagedComputer");
			SelectQuery query1 = new SelectQueryImpl(t1);

			Criteria mainJoinCriteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("Resource", "RESOURCE_ID"), 0);
			Join mainJoin = new Join("ManagedComputer", "Resource", mainJoinCriteria, 1);
			query1.addJoin(mainJoin);
			Criteria joinCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), Column.getColumn("PMResHealthStatus", "RESOURCE_ID"), 0);
			Join join1 = new Join("Resource", "PMResHealthStatus", joinCriteria, 1);
			query1.addJoin(join1);

			// If the logged in user is not admin, the UserResourceMapping table has to be joined
			Long user = DCCoreUserHandler.getLoginId("PatchMgmt");
			// Users outside the All_Managed_Computer role see only resources mapped to their
			// login, so UserResourceMapping is joined on both the login and the resource id.
			if (!DCCoreUserHandler.isUserInRole(user, "All_Managed_Computer")) {
				Criteria joinc1 = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), user, 0);
				Criteria joinc3 = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), Column.getColumn("UserResourceMapping", "RESOURCE_ID"), 0);
				joinc1 = joinc1.and(joinc3);
				Join join2 = new Join("Resource", "UserResourceMapping", joinc1, 2);
				query1.addJoin(join2);
			}

			query1.addJoin(new Join("Resource", "Computer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1));
			query1.addJoin(new Join("Computer", "OSFamily", new String[] { "OSFAMILY_ID" }, new String[] { "OSFAMILY_ID" }, 1));

			Criteria managedSysCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), 0);
			managedSysCriteria = PatchUtil.getInstance().setLinuxCriteria(managedSysCriteria);

			// Adding filter criteria values to health graph data
			mainCriteria = managedSysCriteria;
			for (int i = 0; i < critJsonArr.length(); i++) {
				JSONObject criteriaDetails = critJsonArr.getJSONObject(i);
				JSONObject columnDetails = new JSONObject();
				String columnID = criteriaDetails.getString("columnId");

				// The test compares references, so only a null or the shared empty literal skips
				// the lookup. When the lookup is skipped, columnDetails stays empty and the
				// getString calls just below throw, and the catch further down swallows that.
				if (columnID != null && columnID != "") {
					columnDetails = PatchFilterUtil.getInstance().getColumnDetails(columnID);
				}
				// The return value is discarded; the call only makes a missing "dataType" key
				// throw before any join is added.
				columnDetails.getString("dataType");
				String tableName = columnDetails.getString("tableName");
				String columnName = columnDetails.getString("columnName");
				String logicalOperator = (String) criteriaDetails.get("logicalOperator");
				Criteria c = null;
				boolean addJoin = true;
				Iterator it = query1.getJoins().iterator();
				// A filter whose table is already joined, matched by alias and ignoring case, only
				// adds its criteria, so the same table is never joined twice in one query.
				while (it.hasNext()) {
					Join join = (Join) it.next();
					String table = join.getReferencedTableAlias();
					if (table.equalsIgnoreCase(tableName)) {
						c = addCriteria(criteriaDetails);
						addJoin = false;
						break;
					}
				}
				// A filter whose table is neither already joined nor listed below leaves c null,
				// and that null is then combined into the criteria as it stands.
				if (addJoin) {
					if (columnName.equalsIgnoreCase("OS_PLATFORM_ID") && tableName.equalsIgnoreCase("OSPlatformType")) {
						Join join3 = new Join("Computer", "OSPlatformType", new String[] { "OS_PLATFORM" }, new String[] { "OS_PLATFORM_ID" }, 1);
						query1.addJoin(join3);
						c = addCriteria(criteriaDetails);
					}
					else if (columnName.equalsIgnoreCase("DOMAIN_NETBIOS_NAME") && tableName.equalsIgnoreCase("Resource")) {
						Join join4 = new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2);
						query1.addJoin(join4);
						c = addCriteria(criteriaDetails);
					}
					else if (columnName.equalsIgnoreCase("BRANCH_OFFICE_NAME") && tableName.equalsIgnoreCase("BranchOfficeDetails")) {
						Join join5 = new Join("ManagedComputer", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1);
						query1.addJoin(join5);
						Join join4 = new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, 1);
						query1.addJoin(join4);
						c = addCriteria(criteriaDetails);
					}

					else if (columnName.equalsIgnoreCase("OS_NAME") && tableName.equalsIgnoreCase("PatchMgmtOSInfo")) {
						Join join6 = new Join("ManagedComputer", "PatchMgmtOSInfo", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1);
						query1.addJoin(join6);
						c = addCriteria(criteriaDetails);
					}
					else if (columnName.equalsIgnoreCase("STATUS") && tableName.equalsIgnoreCase("ResourceLiveStatus")) {
						Join join7 = new Join("ManagedComputer", "ResourceLiveStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1);
						query1.addJoin(join7);
						c = addCriteria(criteriaDetails);
					}
					else if (columnName.equalsIgnoreCase("LANGUAGEID") && tableName.equalsIgnoreCase("OSLanguage")) {
						Join join8 = new Join("Resource", "PatchMgmtOSInfo", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1);
						Join join9 = new Join("PatchMgmtOSInfo", "OSLanguage", new String[] { "LANGUAGEID" }, new String[] { "LANGUAGEID" }, 1);
						query1.addJoin(join8);
						query1.addJoin(join9);
						c = addCriteria(criteriaDetails);
					}
					else if (columnName.equalsIgnoreCase("SERVICE_PACK") && tableName.equalsIgnoreCase("PatchMgmtOSInfo")) {
						Join join10 = new Join("ManagedComputer", "PatchMgmtOSInfo", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1);
						query1.addJoin(join10);
						c = addCriteria(criteriaDetails);
					}
					else if ((columnName.equalsIgnoreCase("DEPLOY_STATUS_ID") && tableName.equalsIgnoreCase("ResourceDeploymentStatus")) || (columnName.equalsIgnoreCase("LAST_PATCHED_TIME") && tableName.equalsIgnoreCase("ResourceDeploymentStatus"))) {
						Join join11 = new Join("Resource", "ResourceDeploymentStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1);
						query1.addJoin(join11);
						c = addCriteria(criteriaDetails);
					}
					else if ((columnName.equalsIgnoreCase("LAST_BOOTUP_TIME") && tableName.equalsIgnoreCase("AgentContact")) || (columnName.equalsIgnoreCase("LAST_CONTACT_TIME") && tableName.equalsIgnoreCase("AgentContact"))) {
						Join join12 = new Join("ManagedComputer", "AgentContact", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1);
						query1.addJoin(join12);
						c = addCriteria(criteriaDetails);
					}
					else if (columnName.equalsIgnoreCase("LAST_SCAN_TIME") && tableName.equalsIgnoreCase("PatchClientScanStatus")) {
						Join join13 = new Join("Resource", "PatchClientScanStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1);
						query1.addJoin(join13);
						c = addCriteria(criteriaDetails);
					}
					else if (columnName.equalsIgnoreCase("REBOOT_REQ_STATUS") && tableName.equalsIgnoreCase("ResourceToRebootDetails")) {
						Join join14 = new Join("Resource", "ResourceToRebootDetails", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1);
						query1.addJoin(join14);
						c = addCriteria(criteriaDetails);
					}
					else if (columnName.equalsIgnoreCase("NAME") && tableName.equalsIgnoreCase("CustomResource")) {
						Join join15 = new Join("Resource", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "MEMBER_RESOURCE_ID" }, 1);
						query1.addJoin(join15);
						// Resource is joined a second time under the alias CustomResource so that
						// the group's own row, reached through GROUP_RESOURCE_ID, can be filtered
						// by NAME apart from the member row.
						Join join16 = new Join("CustomGroupMemberRel", "Resource", new String[] { "GROUP_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, "CustomGroupMemberRel", "CustomResource", 1);
						query1.addJoin(join16);
						c = addCriteria(criteriaDetails);
					}
				}
				// Every filter entry, the first included, is attached to the managed and platform
				// criteria with its own operator. An "or" on any entry therefore widens the match
				// beyond the managed-status restriction, because the base criteria no longer binds
				// every row.
				if (logicalOperator.trim().equalsIgnoreCase("and")) {
					mainCriteria = mainCriteria.and(c);
				}
				else {
					// Any operator text other than "and", after trimming and ignoring case, is
					// treated as "or", and that includes a misspelling.
					mainCriteria = mainCriteria.or(c);
				}
			}
			query1.setCriteria(mainCriteria);

			query1.addSelectColumn(c2);
			query1.addSelectColumn(c1.count());

			List groupList = new ArrayList();
			groupList.add(new Column("PMResHealthStatus", "HEALTH_STATUS"));
			GroupByClause gr = new GroupByClause(groupList);
			query1.setGroupByClause(gr);

			conn = RelationalAPI.getInstance().getConnection();
			dataSet = RelationalAPI.getInstance().executeQuery(query1, conn);
			// Rows come grouped by health status. Statuses 1, 2 and 3 each appear at most once and
			// are assigned directly, while null and 0 can come as two separate groups and so are
			// added together.
			while (dataSet.next()) {
				Integer val = (Integer) dataSet.getValue(1);
				if (val == null || val == 0) {

					// A missing or zero health status counts as health not available
					hnvValue += (Integer) dataSet.getValue(2);
				}
				else if (val == 3) {
					hvsValue = (Integer) dataSet.getValue(2);
				}
				else if (val == 2) {
					vsysValue = (Integer) dataSet.getValue(2);
				}
				else if (val == 1) {
					hsysValue = (Integer) dataSet.getValue(2);
				}

			}
		}
		catch (Exception e) {
			logger.log(Level.INFO, "EXCEPTION:::::::::::::" + e);
			e.printStackTrace();
		}
		finally {
			try {
				if (dataSet != null) {
					dataSet.close();
				}

				if (conn != null) {
					conn.close();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
		// All four keys are always present, and each defaults to 0 when its status has no rows or
		// the query fails.
		healthGraphData.put("health_not_available", (long) hnvValue);
		healthGraphData.put("healthy_systems", (long) hsysValue);
		healthGraphData.put("vulnerable_systems", (long) vsysValue);
		healthGraphData.put("highly_vulnerable_systems", (long) hvsValue);

		return healthGraphData;

	}

	/**
	 * Counts managed computers in each scan status for the current customer, with the filters in
	 * critJsonArr. If critJsonArr is empty, no filter criteria is added and only the managed,
	 * platform, user and customer restrictions apply.
	 */
	public HashMap<String, Long> updateScanSystemGraphByFilters(JSONArray critJsonArr) throws Exception {
		HashMap<String, Long> scanSystemGraphData = new HashMap<String, Long>();

		long scan_success = 0;
		long scan_failed = 0;
		long scan_notDone = 0;
		long scan_inprogress = 0;
		long totalCount = 0;

		SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
		Join join1 = new Join("ManagedComputer", "Computer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2);
		// The scan status join uses type 1 rather than the inner type 2 used for Computer and
		// Resource, so that computers with no scan status row still count and arrive with a null
		// SCAN_STATUS_ID.
		Join join2 = new Join("ManagedComputer", "PatchClientScanStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1);
		Join join3 = new Join("Computer", "OSFamily", new String[] { "OSFAMILY_ID" }, new String[] { "OSFAMILY_ID" }, 1);
		Join custJoin = new Join("Computer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2);
		query.addJoin(join1);
		query.addJoin(join2);
		query.addJoin(join3);
		query.addJoin(custJoin);
		Criteria managedStatusCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(61), 0);
		Criteria crit = PatchUtil.getInstance().setLinuxCriteria(managedStatusCrit);

		// Administrators see all computers; other users only see computers mapped to their login
		// through UserResourceMapping.
		Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID(); // if its admin all computers has to be shown
		boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
		if (!isAdmin) { // If its not admin only his computers has to be shown
			Join urmJoin = new Join("ManagedComputer", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2);
			query.addJoin(urmJoin);
			Criteria urmCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, 0);
			crit = crit.and(urmCriteria);
		}
		// This restricts results to the current customer's resources through the Resource table
		// joined above.
		long customerId = CustomerInfoUtil.getInstance().getCustomerId();
		Criteria custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), Long.valueOf(customerId), 0);
		crit = crit.and(custCriteria);

		Criteria filterCrit = null;
		for (int i = 0; i < critJsonArr.length(); i++) {
			JSONObject criteriaDetails = critJsonArr.getJSONObject(i);
			JSONObject columnDetails = new JSONObject();
			String columnID = criteriaDetails.getString("columnId");

			if (columnID != null && columnID != "") {
				columnDetails = PatchFilterUtil.getInstance().getColumnDetails(columnID);
			}
			columnDetails.getString("dataType");
			String tableName = columnDetails.getString("tableName");
			String columnName = columnDetails.getString("columnName");
			String logicalOperator = (String) criteriaDetails.get("logicalOperator");
			Criteria c = null;
			boolean addJoin = true;
			Iterator it = query.getJoins().iterator();
			while (it.hasNext()) {
				Join join = (Join) it.next();
				String table = join.getReferencedTableAlias();
				if (table.equalsIgnoreCase(tableName)) {

					String scanCode = criteriaDetails.getString("value");
					c = addCriteria(criteriaDetails);

					// Systems without any scan status also match the not-scanned-yet filter
					if (scanCode != null && scanCode.contains(String.valueOf(229))) {
						c = c.or(new Criteria(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"), null, 0));
					}

					addJoin = false;
					break;
				}
			}
			if (addJoin) {
				if (columnName.equalsIgnoreCase("BRANCH_OFFICE_NAME") && tableName.equalsIgnoreCase("BranchOfficeDetails")) {
					Join join4 = new Join("ManagedComputer", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2);
					query.addJoin(join4);
					Join join4_1 = new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, 2);
					query.addJoin(join4_1);
					c = addCriteria(criteriaDetails);
				}
				else if (columnName.equalsIgnoreCase("DOMAIN_NETBIOS_NAME") && tableName.equalsIgnoreCase("Resource")) {
					Join join5 = new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2);
					query.addJoin(join5);
					c = addCriteria(criteriaDetails);
				}
				else if (columnName.equalsIgnoreCase("GROUP_RESOURCE_ID") && tableName.equalsIgnoreCase("CustomGroupMemberRel")) {
					Join join6 = new Join("Resource", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "MEMBER_RESOURCE_ID" }, 1);
					query.addJoin(join6);
					c = addCriteria(criteriaDetails);
				}
				else if (columnName.equalsIgnoreCase("HEALTH_STATUS") && tableName.equalsIgnoreCase("PMResHealthStatus")) {
					Join join7 = new Join("ManagedComputer", "PMResHealthStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1);
					query.addJoin(join7);
					c = addCriteria(criteriaDetails);
				}
				else if (columnName.equalsIgnoreCase("STATUS") && tableName.equalsIgnoreCase("ResourceLiveStatus")) {
					Join join8 = new Join("ManagedComputer", "ResourceLiveStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2);
					query.addJoin(join8);
					c = addCriteria(criteriaDetails);
				}
				else if (columnName.equalsIgnoreCase("OS_PLATFORM_ID") && tableName.equalsIgnoreCase("OSPlatformType")) {
					Join join9 = new Join("Computer", "OSPlatformType", new String[] { "OS_PLATFORM" }, new String[] { "OS_PLATFORM_ID" }, 2);
					query.addJoin(join9);
					c = addCriteria(criteriaDetails);
				}
				else if ((columnName.equalsIgnoreCase("OS_NAME") && tableName.equalsIgnoreCase("PatchMgmtOSInfo")) || (columnName.equalsIgnoreCase("SERVICE_PACK") && tableName.equalsIgnoreCase("PatchMgmtOSInfo"))) {
					Join join10 = new Join("ManagedComputer", "PatchMgmtOSInfo", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2);
					query.addJoin(join10);
					c = addCriteria(criteriaDetails);
				}
				else if ((columnName.equalsIgnoreCase("LAST_BOOTUP_TIME") && tableName.equalsIgnoreCase("AgentContact")) || (columnName.equalsIgnoreCase("LAST_CONTACT_TIME") && tableName.equalsIgnoreCase("AgentContact"))) {
					Join join11 = new Join("ManagedComputer", "AgentContact", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2);
					query.addJoin(join11);
					c = addCriteria(criteriaDetails);
				}
			}
			// The first filter seeds filterCrit and its logicalOperator is ignored; each later
			// entry joins onto everything built so far, so with entries A, B, C the result is ((A
			// op2 B) op3 C) and not grouped by precedence.
			if (filterCrit == null) {
				filterCrit = c;
			}
			else if (logicalOperator.trim().equalsIgnoreCase("and")) {
				filterCrit = filterCrit.and(c);
			}
			else {
				filterCrit = filterCrit.or(c);
			}

		}
		// When there are no filters, filterCrit stays null and the base criteria is used as it is.
		if (filterCrit != null) {
			crit = crit.and(filterCrit);
		}

		query.setCriteria(crit);
		query.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID").count()); //registered system
		query.addSelectColumn(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"));
		query.addGroupByColumn(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"));

		Connection conn = null;
		DataSet ds = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(query, conn);
			// The first column holds the count and the second holds the scan status, matching the
			// order in which the select columns were added above.
			while (ds != null && ds.next()) {
				int count = (Integer) ds.getValue(1);
				Integer scanStatus = (Integer) ds.getValue(2);

				// A missing scan status counts as not scanned yet
				if (scanStatus == null) {
					scanStatus = 229;
				}

				if (scanStatus.intValue() == 228) {
					scan_success = count;
				}
				else if (scanStatus.intValue() == 226) {
					scan_failed = count;
				}
				else if (scanStatus.intValue() == 227) {
					scan_inprogress = count;
				}
				else {
					// Any status other than 228, 226 or 227, including a null status mapped to
					// 229, is summed here rather than assigned, because several such rows can
					// arrive from the grouped result.
					scan_notDone = scan_notDone + count;
				}
			}
		}
		catch (Exception e) {
		}
		finally {
			if (ds != null) {
				ds.close();
			}
			if (conn != null) {
				conn.close();
			}
		}

		// TOTAL is the sum of the four buckets, so it equals the number of computers that matched.
		// For example, 5 succeeded, 2 failed, 1 in progress and 3 not scanned give a TOTAL of 11.
		totalCount = scan_failed + scan_inprogress + scan_success + scan_notDone;
		scanSystemGraphData.put("scan_success", scan_success);
		scanSystemGraphData.put("scan_inprogress", scan_inprogress);
		scanSystemGraphData.put("scan_failed", scan_failed);
		scanSystemGraphData.put("not_scanned", scan_notDone);
		scanSystemGraphData.put("TOTAL", totalCount);

		return scanSystemGraphData;
	}
}
