/*
 * Supplies the inventory dashboard's chart data to the graph framework by overriding three hooks
 * of GraphDataProducer: chart titles and axis labels, a map of named counts, and an ordered list
 * of GraphEntry bars or slices. Each hook picks its case by a case-insensitive match on the graph
 * name. getChartProps and getGraphColumnsWithValues pass names they don't know to the superclass,
 * while getGraphValues returns an empty map for them. Filter parameters arrive as strings: "all"
 * means no filter, and any other branch or group value is parsed as a numeric ID. The customer ID
 * and the logged-in technician ID are read on every call and passed into the queries, so counts
 * cover only computers that technician may see.
 */
package com.adventnet.sym.webclient.graphs.data;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.activedir.ADDataProvider;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvFileScanUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.dpo.DPODashboardUtil;
import com.adventnet.sym.webclient.inventory.InvReportsUtil;
import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import com.me.devicemanagement.framework.webclient.graphs.data.GraphDataProducer;
import com.me.devicemanagement.framework.webclient.graphs.util.GraphUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds no instance state; customer and login IDs are fetched on each call rather than kept
 * between calls.
 */
public class InvGraphDataProducerImpl extends GraphDataProducer {

	@Override
	public HashMap<String, String> getChartProps(String name, HashMap parameterMap) throws Exception {
		HashMap<String, String> chartProps = null;
		if (name.equalsIgnoreCase("computer_by_manufacturer")) {
			chartProps = new HashMap<String, String>();
			chartProps.put("title", I18N.getMsg("dc.inv.rep.COMPUTERS_BY_MANU", new Object[0]));
			chartProps.put("xaxislabel", I18N.getMsg("dc.wc.inv.common.Computer_Manufacturer", new Object[0]));
			chartProps.put("yaxislabel", I18N.getMsg("dc.common.NO._OF_COMPUTERS", new Object[0]));
		} else if (name.equalsIgnoreCase("computer_by_age")) {
			chartProps = new HashMap<String, String>();
			chartProps.put("title", I18N.getMsg("dc.inv.rep.COMPUTERS_BY_AGE", new Object[0]));
			chartProps.put("xaxislabel", I18N.getMsg("dc.common.YEAR_OF_INSTALLATION", new Object[0]));
			chartProps.put("yaxislabel", I18N.getMsg("dc.common.NO._OF_COMPUTERS", new Object[0]));
		} else if (name.equalsIgnoreCase("computer_by_os")) {
			chartProps = new HashMap<String, String>();
			chartProps.put("title", I18N.getMsg("dc.inv.rep.COMPUTERS_BY_OS", new Object[0]));
			chartProps.put("xaxislabel", I18N.getMsg("dc.common.OPERATING_SYSTEM", new Object[0]));
			chartProps.put("yaxislabel", I18N.getMsg("dc.common.NO._OF_COMPUTERS", new Object[0]));
		} else {
			// Returns at once, so the superclass result is passed through untouched rather than
			// stored in the local map.
			return super.getChartProps(name, parameterMap);
		}
		return chartProps;
	}

	@Override
	public HashMap<String, Long> getGraphValues(String graphName, HashMap parameterMap) {
		HashMap<String, Long> data = new HashMap<String, Long>();
		try {
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			Long technicianID = DCCoreUserHandler.getLoginId();
			if (graphName.equalsIgnoreCase("computer_by_os")) {
				String domainName = (String) parameterMap.get("domain");
				String branch = (String) parameterMap.get("branch");
				String group = (String) parameterMap.get("group");
				Long branchID = null;
				Long customGroupID = null;
				
				// "all" comes from the filter drop-downs and is turned into null so the count
				// methods apply no condition for that filter.
				if (domainName != null && "all".equals(domainName)) {
					domainName = null;
				}
				if (branch != null && "all".equals(branch)) {
					branch = null;
				}
				if (group != null && "all".equals(group)) {
					group = null;
				}
				// A non-numeric branch or group throws NumberFormatException, which the outer
				// catch swallows, leaving the map empty.
				if (branch != null) {
					branchID = new Long(branch);
				}				
				if (group != null) {
					customGroupID = new Long(group);
				}
				// Without a custom group the plain OS count is used; with one, the group-aware
				// variant is called, which takes branch before domain.
				if (customGroupID == null) {
					data = InvDBUtil.getInstance().getComputerByOSCount(domainName, branchID, customerID, technicianID);
				} else {
					data = InvDBUtil.getInstance().getComputerCountByOSGraph(branchID, domainName, customGroupID, customerID, technicianID);
				}				
			} else if (graphName.equalsIgnoreCase("computer_audit_summary")) {
				// Technicians managing all computers, and MSP setups, read the customer-wide
				// summary; everyone else reads the per-technician summary, filtered by both login
				// and customer.
				boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
				Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
				
				Row invSummaryRow = null;
				if (!isAdmin && !isMSP) {
					Criteria criteria = new Criteria(Column.getColumn("InvTechCompleteSummary", "TECH_ID"), technicianID, QueryConstants.EQUAL);
					criteria = criteria.and(new Criteria(Column.getColumn("InvTechCompleteSummary","CUSTOMER_ID"),customerID,QueryConstants.EQUAL));
					
					DataObject invSummaryDO = SyMUtil.getPersistence().get("InvTechCompleteSummary", criteria);
					invSummaryRow = invSummaryDO.getRow("InvTechCompleteSummary");
				} else {
					Criteria criteria = new Criteria(Column.getColumn("InvCompleteSummary","CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
					
					DataObject invSummaryDO = SyMUtil.getPersistence().get("InvCompleteSummary", criteria);
					invSummaryRow = invSummaryDO.getRow("InvCompleteSummary");
				}
				// When no summary row comes back the three scan keys are simply left out of the
				// map.
				if (invSummaryRow != null) {
					// The columns are read as Integer and widened to long; a null value would
					// throw on unboxing and be swallowed by the catch below.
					long scanSuccess = (Integer) invSummaryRow.get("SCAN_SUCCESS_COUNT");
					long scanFailed = (Integer) invSummaryRow.get("SCAN_FAILED_COUNT");
					long notScanned = (Integer) invSummaryRow.get("NOT_SCANNED_COUNT");
					data.put("scan_success", scanSuccess);
					data.put("scan_failed", scanFailed);
					data.put("not_scanned", notScanned);
				}
			} else if (graphName.equalsIgnoreCase("computer_by_memory")) {
				// This chart reads its branch from the "branchID" parameter, while the other
				// filtered charts here read "branch".
				String branch = (String) parameterMap.get("branchID");
				String domain = (String) parameterMap.get("domain");
				String group = (String) parameterMap.get("group");
				Long branchID = null;
				Long customGroupID = null;
				// "all".equals(...) is null-safe, so a missing parameter just stays null without a
				// separate check.
				if ("all".equals(domain)) {
					domain = null;
				}
				if ("all".equals(branch)) {
					branch = null;
				}
				if ("all".equals(group)) {
					group = null;
				}
				if (branch != null) {
					branchID = new Long(branch);
				}
				if (group != null) {
					customGroupID = new Long(group);
				}
				InvDBUtil invDBUtil = InvDBUtil.getInstance();
				// Five separate count queries, one per bucket code 1 to 5, each paired in order
				// with one of the range keys put below.
				long le2gb_Count = invDBUtil.getComputerCountByMemory(1, branchID, domain, customGroupID, technicianID);
				long gt2gb_le8gb_Count = invDBUtil.getComputerCountByMemory(2, branchID, domain, customGroupID, technicianID);
				long gt8gb_le16gb_Count = invDBUtil.getComputerCountByMemory(3, branchID, domain, customGroupID, technicianID);
				long gt16gb_le32gb_Count = invDBUtil.getComputerCountByMemory(4, branchID, domain, customGroupID, technicianID);
				long gt32gb_Count = invDBUtil.getComputerCountByMemory(5, branchID, domain, customGroupID, technicianID);
				
				// TOTAL is the sum of the five buckets, e.g. 10 + 40 + 30 + 15 + 5 gives 100.
				long total = le2gb_Count + gt2gb_le8gb_Count + gt8gb_le16gb_Count + gt16gb_le32gb_Count + gt32gb_Count;
				
				data.put("less_than_2_gb", le2gb_Count);
				data.put("2_gb_to_8_gb", gt2gb_le8gb_Count);
				data.put("8_gb_to_16_gb", gt8gb_le16gb_Count);
				data.put("16_gb_to_32_gb", gt16gb_le32gb_Count);
				data.put("greater_than_32_gb",gt32gb_Count);
				data.put("TOTAL",total);
				
			} else if (graphName.equalsIgnoreCase("ad_computer_report")) {
				String domainName = null;
				if (parameterMap != null) {
					domainName = (String) parameterMap.get("domainName");
				}
				// The call with no OS filter gives the overall count, stored as TOTAL; totalCount
				// is then reduced by each named OS count in turn.
				long totalCount = ADDataProvider.getComputerCount(domainName, null);
				long allOSCount = totalCount;
				data.put("TOTAL",allOSCount);
				
				long count = ADDataProvider.getComputerCount(domainName, "Windows 2000 Professional");
				data.put("windows_2000_pro",count);
				totalCount -= count;
				
				count = ADDataProvider.getComputerCount(domainName, "XP");
				data.put("windows_xp",count);
				totalCount -= count;
				
				count = ADDataProvider.getComputerCount(domainName, "Vista");
				data.put("windows_vista",count);
				totalCount -= count;
				
				count = ADDataProvider.getComputerCount(domainName, "Server");
				data.put("server",count);
				totalCount -= count;
				
				count = ADDataProvider.getComputerCount(domainName, "Windows 7");
				data.put("windows_7",count);
				totalCount -= count;
				
				count = ADDataProvider.getComputerCount(domainName, "Windows 8");
				data.put("windows_8",count);
				totalCount -= count;				
				
				count = ADDataProvider.getComputerCount(domainName, "Windows 10");
				data.put("windows_10",count);
				totalCount -= count;
				
				count = ADDataProvider.getComputerCount(domainName, "CentOS");
				data.put("CentOS",count);
				totalCount -= count;
				
				count = ADDataProvider.getComputerCount(domainName, "Ubuntu");
				data.put("Ubuntu",count);
				totalCount -= count;
				
				count = ADDataProvider.getComputerCount(domainName, "Fedora");
				data.put("Fedora",count);
				totalCount -= count;
				
				count = ADDataProvider.getComputerCount(domainName, "Mac OS X");
				data.put("Mac_OS_X",count);
				totalCount -= count;
								
				// The two placeholder OS strings are counted together as unknown; whatever remains
				// after that is reported as other, e.g. TOTAL 100, named OS counts summing to 85
				// and unknown 5 leave other at 10.
				count = ADDataProvider.getComputerCount(domainName, "--") + ADDataProvider.getComputerCount(domainName, "-");
				data.put("unknown",count);
				long unknownOSCount = totalCount - count;
				
				data.put("other",unknownOSCount);
			} else if (graphName.equalsIgnoreCase("computer_disk_usage")) { 
				// Going through toString accepts the resource ID as either a string or a number; a
				// missing key throws and is swallowed, returning an empty map.
				Long resourceID = Long.parseLong(parameterMap.get("resourceID").toString());
				Hashtable diskInfo= InvReportsUtil.getInstance().getDiskInfo(resourceID);
				// The disk figures are cast as Integer before widening, so this relies on
				// getDiskInfo storing them as Integer.
				long usedSpace = (Integer)diskInfo.get("usedSpace");
				long freeSpace = (Integer)diskInfo.get("freeSpace");
				long totalSpace = (Integer)diskInfo.get("totalSize");
				data.put("used_space",usedSpace);
				data.put("free_space",freeSpace);
				data.put("TOTAL",totalSpace);
			} else if (graphName.equalsIgnoreCase("antivirus_status_details")) { 
				// The dashboard's map replaces the local one wholesale.
				data = DPODashboardUtil.getAntivirusStatus();
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	@Override
	public LinkedList<GraphEntry> getGraphColumnsWithValues(String graphName, HashMap parameterMap) throws Exception {
		LinkedList<GraphEntry> graphEntries = new LinkedList<GraphEntry>();
		Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
		Long technicianID = DCCoreUserHandler.getLoginId();
		// The three inventory charts share the same branch, domain and group filters, parsed once
		// here before dispatching.
		if (graphName.equalsIgnoreCase("computer_by_manufacturer") || 
				graphName.equalsIgnoreCase("computer_by_age") || 
				graphName.equalsIgnoreCase("computer_by_os")) {
			String branch = (String) parameterMap.get("branch");
			String domain = (String) parameterMap.get("domain");
			String group = (String) parameterMap.get("group");
			Long branchID = null;
			Long customGroupID = null;
			if ("all".equals(domain)) {
				domain = null;
			}
			if ("all".equals(branch)) {
				branch = null;
			}
			if ("all".equals(group)) {
				group = null;
			}
			if (branch != null) {
				branchID = new Long(branch);
			}
			if (group != null) {
				customGroupID = new Long(group);
			}
			if (graphName.equalsIgnoreCase("computer_by_manufacturer")) {
				graphEntries = getComputerCountByManufacturer(branchID, domain, customGroupID, technicianID, customerID);
			} else if (graphName.equalsIgnoreCase("computer_by_age")) {
				graphEntries = getComputerByAge(branchID, domain, customGroupID, technicianID, customerID);
			} else if (graphName.equalsIgnoreCase("computer_by_os")) {
				// This helper takes customerID before technicianID, the reverse of the two helpers
				// above.
				graphEntries = getComputerByOSCount(branchID, domain, customGroupID, customerID, technicianID);
			}
		} else if (graphName.equalsIgnoreCase("computer_file_type_info")) {
			// File type breakdown is per computer and per logical drive rather than by filter.
			Long resourceID = Long.parseLong(parameterMap.get("resourceID").toString());
			String logicalDrive = (String) parameterMap.get("logicalDrive");
			graphEntries = InvFileScanUtil.getInstance().getComputerFileTypeInfoGraphEntries(resourceID, logicalDrive);
		} else {
			graphEntries = super.getGraphColumnsWithValues(graphName, parameterMap);
		}

		return graphEntries;
	}

	/**
	 * Counts computers per BIOS installation year with one grouped query, sorted by year
	 * ascending, and turns each row into a chart entry. The inner joins down to InvBios mean
	 * computers with no BIOS record are not counted.
	 */
	public LinkedList<GraphEntry> getComputerByAge(Long branchID, String domain, Long customGroupID, Long technicianID, Long customerID) {
		LinkedList<GraphEntry> compByAge = new LinkedList<GraphEntry>();
		SelectQuery query = null;
		Connection con = null;
		DataSet ds = null;
		boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
		try {
			query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Resource", "InvComputer", new String[] { "RESOURCE_ID" }, new String[] { "COMPUTER_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("InvComputer", "InvComponent", new String[] { "COMPUTER_ID" }, new String[] { "COMPUTER_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("InvComponent", "InvBios", new String[] { "COMPONENT_ID" }, new String[] { "COMPONENT_ID" }, Join.INNER_JOIN));
			// The user mapping join is added only for technicians limited to some computers, and
			// must go with the LOGIN_ID criterion added below or the filter would name a table
			// absent from the query.
			if (technicianID != null && !isAdmin) {
				query.addJoin(new Join("Resource", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			}
			if (branchID != null) {
				// Branch and group are left joins, but the equality criteria added later on their
				// columns keep only computers that do belong to the chosen branch or group.
				query.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
			}
			if (customGroupID != null) {
				query.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "MEMBER_RESOURCE_ID" }, Join.LEFT_JOIN));
			}
			Column year = Column.getColumn("InvBios", "YEAR_OF_INSTALLATION");
			// Counting COMPUTER_ID within each year group yields the per-year number shown as the
			// bar value.
			Column compCount = new Column("InvComputer", "COMPUTER_ID").count();
			query.addSelectColumn(year);
			query.addSelectColumn(compCount);
			query.setCriteria(SoMUtil.getInstance().getScopeCriteria());
			List groupColList = new ArrayList();
			groupColList.add(year);
			GroupByClause groupByClause = new GroupByClause(groupColList);
			query.setGroupByClause(groupByClause);
			query.addSortColumn(new SortColumn(year, true));

			// The scope criteria is the base condition, and the customer, login, domain, branch
			// and group conditions are ANDed onto it before it becomes the query's criteria.
			Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
			
			criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			if (technicianID != null && !isAdmin) {
				criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, QueryConstants.EQUAL));
			}
			if (domain != null) {
				Criteria domainCrit = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domain, QueryConstants.EQUAL);
				criteria = criteria.and(domainCrit);
			}
			if (branchID != null) {
				Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), branchID, QueryConstants.EQUAL);
				criteria = criteria.and(branchCrit);
			}
			if (customGroupID != null) {
				Criteria groupCrit = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
				criteria = criteria.and(groupCrit);
			}

			query.setCriteria(criteria);
			RelationalAPI relapi = RelationalAPI.getInstance();
			con = relapi.getConnection();
			ds = relapi.executeQuery(query, con);
			String yearOfinstln = null;
			long count = 0L;
			long total = 0L;
			int index = 0;
			GraphEntry gEntry = null;
			GraphUtil util = GraphUtil.getInstance();
			// Column 1 is the year and column 2 the count, matching the order of addSelectColumn
			// above.
			while (ds.next()) {
				yearOfinstln = ds.getValue(1).toString();
				count = (Integer) ds.getValue(2);
				total = total + count;
				gEntry = new GraphEntry();
				gEntry.setName(yearOfinstln);
				gEntry.setLabel(yearOfinstln);
				gEntry.setValue(count);
				// Clicking a bar calls the page's graphFilter with report id '1114' and the
				// escaped year, which must not break out of the quoted script string.
				gEntry.setActionLink("javascript:graphFilter('1114','" + escapeJsString(yearOfinstln) + "');");
				// Colors follow row position, so the first year gets color 0, the next color 1,
				// and so on.
				gEntry.setColor(util.getColorFromColorMap(index++));
				compByAge.add(gEntry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// The data set and connection are closed in separate try blocks so a failure closing
			// one still lets the other close.
			try {
				if (ds != null) {
					ds.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return compByAge;
	}

	/**
	 * Counts computers per manufacturer name using the same join, scope and filter pattern as
	 * getComputerByAge, but with no sort column, so bars come in the order the database returns
	 * them.
	 */
	public LinkedList<GraphEntry> getComputerCountByManufacturer(Long branchID, String domain, Long customGroupID, Long technicianID, Long customerID) {
		LinkedList<GraphEntry> compManCountHash = new LinkedList<GraphEntry>();
		SelectQuery query = null;
		Connection con = null;
		boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
		try {
			query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Resource", "InvComputer", new String[] { "RESOURCE_ID" }, new String[] { "COMPUTER_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("InvComputer", "InvManufacturer", new String[] { "MANUFACTURER_ID" }, new String[] { "MANUFACTURER_ID" }, Join.INNER_JOIN));
			if (technicianID != null && !isAdmin) {
				query.addJoin(new Join("Resource", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			}
			if (branchID != null) {
				query.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
			}
			if (customGroupID != null) {
				query.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "MEMBER_RESOURCE_ID" }, Join.LEFT_JOIN));
			}
			
			Column manufacturer = Column.getColumn("InvManufacturer", "MANUFACTURER_NAME");
			Column compCount = new Column("InvComputer", "COMPUTER_ID").count();
			Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
			criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			if (technicianID != null && !isAdmin) {
				criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, QueryConstants.EQUAL));
			}
			query.addSelectColumn(manufacturer);
			query.addSelectColumn(compCount);
			List groupColList = new ArrayList();
			groupColList.add(manufacturer);
			GroupByClause groupByClause = new GroupByClause(groupColList);
			query.setGroupByClause(groupByClause);
			if (domain != null) {
				Criteria domainCrit = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domain, QueryConstants.EQUAL);
				criteria = criteria.and(domainCrit);
			}			
			if (customGroupID != null) {
				Criteria groupCrit = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
				criteria = criteria.and(groupCrit);
			}
			if (branchID != null) {
				Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), branchID, QueryConstants.EQUAL);
				criteria = criteria.and(branchCrit);
			}
			query.setCriteria(criteria);
			SyMUtil.getPersistence().get(query);
			RelationalAPI relapi = RelationalAPI.getInstance();
			con = relapi.getConnection();
			// Column 1 is the manufacturer name and column 2 its computer count.
			DataSet ds = relapi.executeQuery(query, con);
			String manufact = null;
			long count = 0L;
			long total = 0L;
			GraphEntry gEntry;
			int index = 0;
			GraphUtil util = GraphUtil.getInstance();
			while (ds.next()) {
				manufact = (String) ds.getValue(1);
				count = (Integer) ds.getValue(2);
				total = total + count;
				gEntry = new GraphEntry();
				gEntry.setName(manufact);
				gEntry.setLabel(manufact);
				gEntry.setValue(count);
				gEntry.setColor(util.getColorFromColorMap(index++));
				// Clicking a bar filters report '1111' by the escaped manufacturer name.
				gEntry.setActionLink("javascript:graphFilter('1111','" + escapeJsString(manufact) + "');");
				compManCountHash.add(gEntry);
			}
			ds.close();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		finally {
			try {
				con.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return compManCountHash;
	}

	/**
	 * Turns the same OS count maps used by getGraphValues into chart entries, choosing the
	 * group-aware count when a custom group is given. Entry order follows the map's key iteration.
	 */
	public LinkedList<GraphEntry> getComputerByOSCount(Long branchID, String domain, Long customGroupID, Long customerID, Long technicianID) {
		LinkedList<GraphEntry> computerByOSEntries = new LinkedList<GraphEntry>();
		GraphEntry gEntry = null;
		// Only users with inventory read or report read roles get a click-through link on each
		// slice.
		boolean isInvUser = DCCoreUserHandler.isUserInRole(technicianID, "Inventory_Read");
		if (!isInvUser) {
			isInvUser = DCCoreUserHandler.isUserInRole(technicianID, "Report_Read");
		}
		try {
			HashMap graphData = null;
			if (customGroupID == null) {
				graphData = InvDBUtil.getInstance().getComputerByOSCount(domain, branchID, customerID, technicianID);
			} else {
				graphData = InvDBUtil.getInstance().getComputerCountByOSGraph(branchID, domain, customGroupID, customerID, technicianID);
			}
			
			String osName = null;
			int osCount = 0;
			int summaryCnt = 0;
			int index = 0;
			GraphUtil util = GraphUtil.getInstance();
			
			ArrayList<String> osList = new ArrayList<String>(graphData.keySet());
			for (int i=0; i<osList.size(); i++) {
				osName = osList.get(i);
				// Parsing through toString accepts the map's counts whether they are stored as
				// Integer or Long.
				osCount = Integer.valueOf(graphData.get(osName).toString());
				// Zero counts and the aggregate "total" key, matched in any case, are left out so
				// only real OS slices are drawn.
				if (osCount > 0 && !osName.equalsIgnoreCase("total")) {
					summaryCnt += osCount;
					gEntry = new GraphEntry();
					gEntry.setName(osName);
					gEntry.setLabel(osName);
					gEntry.setValue(Long.valueOf(String.valueOf(osCount)));
					gEntry.setColor(util.getColorFromColorMap(index++));
					if (isInvUser) {
						// The link opens the hardware report filtered by the OS name.
						gEntry.setActionLink("/invReports.do?actionToCall=showHWReports&toolID=1110&selectedTreeElem=1110&reportCategory=200&osName=" + osName);
					}
					computerByOSEntries.add(gEntry);
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return computerByOSEntries;
	}

	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == '-' || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
