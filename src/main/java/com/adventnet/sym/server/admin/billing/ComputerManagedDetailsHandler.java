/*
 * Keeps the ComputerManagedDetails table, a history of managed periods per resource in which an
 * UNINSTALLED_TIME of -1 marks a period that is still open, and reads it back for billing.
 * generateBillingHistoryJson is the entry point for lifecycle events. It dispatches to private
 * handlers that open a period (add), close open periods with the current time (delete) or rename
 * the branch office on the open period (move). It handles a duplicate by closing the old
 * resource's open period and then re-pointing the old ID's still-open rows to the new ID.
 * updateBillingHistoryTable backfills open periods from current branch membership, and two query
 * methods count or list the resources billed for a time window. Each method catches and logs
 * exceptions from its database work instead of rethrowing them.
 */
package com.adventnet.sym.server.admin.billing;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ComputerManagedDetailsHandler {

	private static Logger logger = Logger.getLogger(ComputerManagedDetailsHandler.class.getName());

	/**
	 * Action keys the listener passes to generateBillingHistoryJson; each selects one case of its
	 * switch, and any other string matches no case and does nothing.
	 */
	public static final String ADD = "add";
	static final String DUPLICATE = "duplicate";
	public static final String DELETE = "delete";
	public static final String MOVE = "move";
	public static final Object LOCK = new Object();

	/**
	 * Counts the distinct resources of one customer that were uninstalled inside the window or are
	 * still open (UNINSTALLED_TIME -1). The install time is not checked, so an open row counts
	 * even if it began after endTime. Returns 0 when the query fails.
	 */
	public Long getNoOfUnitsConsumedBetweenMillis(Long customerID,Long startTime,Long endTime){
		long  noOfUnits = 0l;
		try
		{
			logger.log(Level.INFO, "Start of ComputerManagedDetailsHandler - getNoOfUnitsConsumedBetweenMillis...");

			Object object[] = {startTime.toString(),endTime.toString()};

			SelectQuery query = new SelectQueryImpl(Table.getTable("ComputerManagedDetails"));
			Join join = new Join("ComputerManagedDetails","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
			query.addJoin(join);
			Criteria criteria = new Criteria(Column.getColumn("ComputerManagedDetails","UNINSTALLED_TIME"), object, QueryConstants.BETWEEN);
			// The or is chained before the and, so the customer filter applies both to rows closed
			// in the window and to still-open rows.
			criteria = criteria.or(new Criteria(Column.getColumn("ComputerManagedDetails","UNINSTALLED_TIME"), -1, QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn("Resource","CUSTOMER_ID"), customerID , QueryConstants.EQUAL));
			query.setCriteria(criteria);
			// Selecting a distinct count of RESOURCE_ID makes a resource with several matching
			// rows count once.
			query.addSelectColumn(new Column("ComputerManagedDetails", "RESOURCE_ID").distinct().count());
			noOfUnits = DBUtil.getRecordCount(query);
		}
		catch (Exception e) {
			logger.log(Level.WARNING,"ComputerManagedDetailsHandler - getNoOfUnitsConsumedBetweenMillis : ",e);
		}
		return noOfUnits;
	}
	/**
	 * Returns one ComputerManagedDetails ID per resource whose managed period overlaps the service
	 * window, or an empty list if nothing matches or the query fails.
	 */
	public ArrayList<Long> computerManagedDetailsList(Long customerId, Long serviceStartDate, Long serviceEndDate) {
		ArrayList<Long> list = new ArrayList<>();
		try {
			logger.log(Level.INFO, "Start of ComputerManagedDetailsHandler - computerManagedDetailsList...");

			final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ComputerManagedDetails"));
			selectQuery.addSelectColumn(Column.getColumn("ComputerManagedDetails", "ID"));
			selectQuery.addSelectColumn(Column.getColumn("ComputerManagedDetails", "UNINSTALLED_TIME"));
			selectQuery.addSelectColumn(Column.getColumn("ComputerManagedDetails", "RESOURCE_ID"));
			Criteria installCriteria = new Criteria(Column.getColumn("ComputerManagedDetails", "INSTALLED_TIME"),serviceEndDate, QueryConstants.LESS_EQUAL);
			installCriteria = installCriteria.and(new Criteria(Column.getColumn("ComputerManagedDetails", "UNINSTALLED_TIME"),-1, QueryConstants.EQUAL));
			Criteria uninstallCriteria = new Criteria(Column.getColumn("ComputerManagedDetails", "UNINSTALLED_TIME"),new Long[] {serviceStartDate,serviceEndDate}, QueryConstants.BETWEEN);
			Criteria criteria = new Criteria(Column.getColumn("ComputerManagedDetails", "UNINSTALLED_TIME"),serviceStartDate, QueryConstants.GREATER_EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("ComputerManagedDetails", "INSTALLED_TIME"),serviceEndDate, QueryConstants.LESS_EQUAL));
			// A row matches if it was uninstalled inside the window, or is still open and was
			// installed by the end, or was installed by the end and uninstalled on or after the
			// start; the last case also covers periods that span the whole window.
			selectQuery.setCriteria(uninstallCriteria.or(installCriteria).or(criteria));

			// Sorting by RESOURCE_ID puts all rows of one resource next to each other, which the
			// single-pass grouping below depends on; without it a resource could be listed more
			// than once.
			final SortColumn sortColumn=new SortColumn(Column.getColumn("ComputerManagedDetails", "RESOURCE_ID"),false);
			selectQuery.addSortColumn(sortColumn);
			final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			if (dataObject != null && !dataObject.isEmpty()) {
				final Iterator iterator = dataObject.getRows("ComputerManagedDetails");
				// Walks the rows keeping the best row of the current resource; when the resource
				// changes, the kept ID is added and a new group starts.
				if(iterator.hasNext()) {
					Row row = (Row)iterator.next();
					Long resourceID = (Long) row.get("RESOURCE_ID");
					Long tempTime = (Long) row.get("UNINSTALLED_TIME");
					Long uniqueId = (Long) row.get("ID");
					while(iterator.hasNext()) {
						row = (Row)iterator.next();
						if(resourceID.equals((Long)row.get("RESOURCE_ID"))) {
							Long dbTime = (Long) row.get("UNINSTALLED_TIME");
							// Once an open row (-1) is kept it is never replaced; otherwise a
							// later uninstall time or an open row wins. Example: resource 5 has
							// rows uninstalled at 100, 300 and -1 in that order, so 100 is
							// replaced by 300, then by -1, and the open row's ID is returned.
							if(tempTime != -1 && (tempTime < dbTime || dbTime == -1)) {
								tempTime = dbTime;
								uniqueId = (Long) row.get("ID");
							}
						}
						else {
							list.add(uniqueId);
							resourceID = (Long) row.get("RESOURCE_ID");
							tempTime = (Long) row.get("UNINSTALLED_TIME");
							uniqueId = (Long) row.get("ID");
						}
					}
					// Adds the last group's ID, which the loop never adds because it only adds
					// when the resource changes.
					list.add(uniqueId);
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING,"ComputerManagedDetailsHandler - ComputerManagedDetails : ",e);
		}
		return list;
	}

	/**
	 * Package-private entry point used by the listener. Failures are logged in the handlers or
	 * here, so callers cannot tell whether the table changed.
	 */
	void generateBillingHistoryJson(String action, Properties properties) {
		JSONObject billingHistory = new JSONObject();
		ApiFactoryProvider.getFileAccessAPI();
		try {
			logger.log(Level.INFO, "Start of ComputerManagedDetailsHandler - generateBillingHistoryJson...");
			String filePath = (System.getProperty("server.home") + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "dc-queue" + File.separator + "billingHistory.json");
			JSONObject finalJson = new JSONObject();

			JSONObject temp = new JSONObject();
			switch (action) {
			case ADD:
				String remoteOfficeName = properties.getProperty("REMOTE_OFFICE_NAME");
				Long resourceId = (Long) properties.get("RESOURCE_ID");
				// A new period starts at the current time, whereas the backfill uses the agent
				// install time.
				addComputerHandling(resourceId, remoteOfficeName, System.currentTimeMillis());
				break;
			case DUPLICATE:
				resourceId = (Long) properties.get("RESOURCE_ID");
				Long oldResourceId = (Long) properties.get("OLD_RESOURCE_ID");
				duplicateComputerHandling(oldResourceId, resourceId);
				break;
			// RESOURCE_ID must hold an Object[], and a single Long fails the cast. Converting it
			// into a Long[] throws ArrayStoreException if any element is not a Long.
			case DELETE:
				Object object = properties.get("RESOURCE_ID");
				Object[] resourceIDs = (Object[]) object;
				Long[] resourceList = Arrays.asList(resourceIDs).toArray(new Long[resourceIDs.length]);
				resourceList = Arrays.asList(resourceIDs).toArray(new Long[0]);
				deleteComputerHandling(resourceList);
				break;
			case MOVE:
				remoteOfficeName = properties.getProperty("REMOTE_OFFICE_NAME");
				resourceId = (Long) properties.get("RESOURCE_ID");
				moveComputerHandling(resourceId, remoteOfficeName);
				break;
			}

		} catch (Exception e) {
			logger.log(Level.WARNING, "ComputerManagedDetailsHandler - generateBillingHistoryJson : ", e);
		}
	}

	/**
	 * Backfills open periods for every managed computer that belongs to a branch office, starting
	 * each at its AGENT_INSTALLED_ON time. Because addComputerHandling skips resources that
	 * already have an open row, a repeat run adds nothing for them.
	 */
	void updateBillingHistoryTable() {
		try {
			logger.log(Level.INFO, "Start of generateBillingHistoryJson - updateBillingHistoryTable...");
			final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
			// Inner joins drop resources missing from ManagedComputer or BranchOfficeDetails, so
			// only computers present in all three tables are backfilled.
			final Join branchResJoin = new Join("BranchMemberResourceRel", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			selectQuery.addJoin(branchResJoin);
			final Join branchOfficeJoin = new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN);
			selectQuery.addJoin(branchOfficeJoin);

			selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"));

			selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "AGENT_INSTALLED_ON"));

			selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));

			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			Iterator dataItr = dataObject.getRows("BranchMemberResourceRel");
			while (dataItr.hasNext()) {
				Row branchMemberResourceRelRow = (Row) dataItr.next();
				Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), branchMemberResourceRelRow.get("RESOURCE_ID"), QueryConstants.EQUAL);
				// The DataObject holds the joined rows per table, so the matching ManagedComputer
				// and BranchOfficeDetails rows are looked up again by key in memory.
				Row managedComputerRow = dataObject.getRow("ManagedComputer", criteria);
				criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchMemberResourceRelRow.get("BRANCH_OFFICE_ID"), QueryConstants.EQUAL);
				Row branchOfficeDetailsRow = dataObject.getRow("BranchOfficeDetails", criteria);
				addComputerHandling((Long) managedComputerRow.get("RESOURCE_ID"), (String) branchOfficeDetailsRow.get("BRANCH_OFFICE_NAME"), (Long) managedComputerRow.get("AGENT_INSTALLED_ON"));
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "ComputerManagedDetailsHandler - updateBillingHistoryTable : ", e);
		}
	}

	/**
	 * Opens a period only when the resource has no open row, so this path keeps at most one open
	 * period per resource and a repeated add changes nothing.
	 */
	private void addComputerHandling(Long resourceID, String branchOfficeName, Long agentInstalledTime){
		try {
			logger.log(Level.INFO, "Start of ComputerManagedDetailsHandler - addComputerHandling...");
			Criteria criteria = new Criteria(Column.getColumn("ComputerManagedDetails", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("ComputerManagedDetails","UNINSTALLED_TIME") ,-1, QueryConstants.EQUAL));
			DataObject dataObject = SyMUtil.getPersistence().get("ComputerManagedDetails", criteria);
			if(dataObject!=null && dataObject.isEmpty()){
				Row row = new Row("ComputerManagedDetails");
				row.set("RESOURCE_ID", resourceID);
				row.set("INSTALLED_TIME", agentInstalledTime);
				row.set("BRANCH_OFFICE_NAME", branchOfficeName);
				dataObject.addRow(row);
				// The fetched DataObject is empty, so adding the new row to it and persisting
				// inserts just that row.
				SyMUtil.getPersistence().add(dataObject);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "ComputerManagedDetailsHandler - addComputerHandling : ", e);
		}
	}

	private void duplicateComputerHandling(Long oldResourceID, Long newResourceID) {
		try {
			logger.log(Level.INFO, "Start of ComputerManagedDetailsHandler - duplicateComputerHandling...");
			Criteria criteria = new Criteria(Column.getColumn("ComputerManagedDetails", "RESOURCE_ID"),oldResourceID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("ComputerManagedDetails", "UNINSTALLED_TIME"), -1,QueryConstants.EQUAL));
			// Runs before the update, so the update's criteria are checked against the table as
			// deleteComputerHandling left it.
			deleteComputerHandling(new Long[] { oldResourceID });
			UpdateQuery updateQuery = new UpdateQueryImpl("ComputerManagedDetails");
			updateQuery.setCriteria(criteria);
			updateQuery.setUpdateColumn("RESOURCE_ID", newResourceID);
			SyMUtil.getPersistence().update(updateQuery);
		} catch (Exception e) {
			logger.log(Level.WARNING, "ComputerManagedDetailsHandler - duplicateComputerHandling : ", e);
		}
	}

	/**
	 * Renames the branch office only on the open period, so closed periods keep the name they had.
	 */
	private void moveComputerHandling(Long resourceID, String branchOfficeName) {
		try {
			logger.log(Level.INFO, "Start of ComputerManagedDetailsHandler - moveComputerHandling...");
			Criteria criteria = new Criteria(Column.getColumn("ComputerManagedDetails", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("ComputerManagedDetails", "UNINSTALLED_TIME"), -1, QueryConstants.EQUAL));
			UpdateQuery updateQuery = new UpdateQueryImpl("ComputerManagedDetails");
			updateQuery.setCriteria(criteria);
			updateQuery.setUpdateColumn("BRANCH_OFFICE_NAME", branchOfficeName);
			SyMUtil.getPersistence().update(updateQuery);
		} catch (Exception e) {
			logger.log(Level.WARNING, "ComputerManagedDetailsHandler - moveComputerHandling : ", e);
		}
	}

	/**
	 * Closes the open period of each listed resource with the current time. Rows already closed
	 * are not matched, so a repeated delete keeps the first uninstall time, and an ID with no open
	 * row changes nothing.
	 */
	private void deleteComputerHandling(Long[] resourceList) {
		try {
			logger.log(Level.INFO, "Start of ComputerManagedDetailsHandler - deleteComputerHandling...");
			Criteria criteria = new Criteria(Column.getColumn("ComputerManagedDetails", "RESOURCE_ID"), resourceList, QueryConstants.IN);
			criteria = criteria.and(new Criteria(Column.getColumn("ComputerManagedDetails","UNINSTALLED_TIME") ,-1, QueryConstants.EQUAL));
			UpdateQuery updateQuery = new UpdateQueryImpl("ComputerManagedDetails");
			updateQuery.setCriteria(criteria);
			updateQuery.setUpdateColumn("UNINSTALLED_TIME", System.currentTimeMillis());
			SyMUtil.getPersistence().update(updateQuery);
		} catch (Exception e) {
			logger.log(Level.WARNING, "ComputerManagedDetailsHandler - deleteComputerHandling : ", e);
		}
	}
}
