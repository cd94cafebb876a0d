/*
 * Finds duplicate computer records in the Resource table, deletes all but chosen survivors,
 * adjusts the inactive flag, then deletes computers left inactive too long.
 * removeDuplicateComputer runs the steps in a fixed order. First come three duplicate passes; each
 * turns one of the public query builders into SQL, collects the RESOURCE_IDs it returns, logs
 * those rows, hands them to SoMHandler and then deletes them. Next, two flag passes compare each
 * type-1 Resource row against ManagedComputer, ADResource and DisServerDetails. Last, an age-based
 * purge removes rows flagged inactive past the cutoff.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.start.util.DateTime;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DuplicateCompHandler {

	/**
	 * Purge cutoff in days, used by deleteInactiveComp: 60 days becomes 60*24*60*60*1000L =
	 * 5,184,000,000 ms, with the L keeping the final product in long arithmetic.
	 */
	int maxInactiveDays = 60; // 60 days
	Logger dupComRemoveLogger = Logger.getLogger("DupCompRemoveLogger");
	private static DuplicateCompHandler dupComp = null;

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static DuplicateCompHandler getInstance() {
		if (dupComp == null) {
			dupComp = new DuplicateCompHandler();
		}
		return dupComp;
	}

	/**
	 * Duplicate passes run first so the flag updates and the purge only see the rows that remain.
	 * The purge runs last so it acts on flags just set. The first three passes log and swallow
	 * their own exceptions, so one failing pass does not stop the rest. An exception from
	 * markcomputeractive or markcomputerInactive escapes and skips every step after it.
	 */
	public void removeDuplicateComputer() throws Exception {
		deleteDupInManagedComp();
		deleteDupOnlyInResource();
		deleteDupInResAndManagedComp();
		markcomputeractive();
		markcomputerInactive();
		deleteInactiveComp();
	}

	/**
	 * Reads RESOURCE_IDs from the ManagedComputer duplicate query; column 1 is RESOURCE_ID. It
	 * loads those Resource rows, logs them, passes the IDs and rows to SoMHandler, then deletes
	 * them. The SoMHandler call comes before deleteComputer so it sees rows that still exist.
	 */
	private void deleteDupInManagedComp() {

		RelationalAPI relApi = null;
		Connection conn = null;
		DataSet ds = null;
		String swQuery = null;
		try {
			swQuery = getSOMManagedCompDulpicationViewQuerySQL();
			relApi = RelationalAPI.getInstance();
			conn = relApi.getConnection();
			ds = relApi.executeQuery(swQuery, conn);
			Long resId;
			List<Long> resIdList = new ArrayList<Long>();
			// Every ID is read into memory while the data set is open; connection and data set are
			// only closed in finally.
			while (ds.next()) {
				resId = ds.getLong(1);
				resIdList.add(resId);
			}
			Criteria resIdCriteria = new Criteria(new Column("Resource", "RESOURCE_ID"), resIdList.toArray(),
					QueryConstants.IN);
			DataObject resDataObj = SyMUtil.getPersistence().get("Resource", resIdCriteria);
			logDetails(resDataObj, "Duplicate computer in Managed Computer");
			SoMHandler.getInstance().checkAndChangeDuplicateFKReferenceForDS(resIdList, resDataObj);
			ResourceDataPopulator.deleteComputer(resIdList.toArray());
		} catch (Exception e) {
			dupComRemoveLogger.log(Level.SEVERE, " Exception in deleteDupInManagedComp ", e);
		} finally {
			// Connection is closed before the data set; a SQLException from either close is
			// logged, not thrown.
			try {
				if (conn != null) {
					conn.close();
				}
				if (ds != null) {
					ds.close();
				}

			} catch (SQLException e) {
				dupComRemoveLogger.log(Level.SEVERE, "Exception occured while closing result set", e);
			}
		}
	}

	/**
	 * Same sequence as deleteDupInManagedComp, driven by getSOMResDuplicationViewQuerySQL, so it
	 * targets duplicates that have no ManagedComputer row.
	 */
	private void deleteDupOnlyInResource() {

		RelationalAPI relApi = null;
		Connection conn = null;
		DataSet ds = null;
		String swQuery = null;
		try {
			swQuery = getSOMResDuplicationViewQuerySQL();
			relApi = RelationalAPI.getInstance();
			conn = relApi.getConnection();
			ds = relApi.executeQuery(swQuery, conn);
			Long resId;
			List<Long> resIdList = new ArrayList<Long>();
			while (ds.next()) {
				resId = ds.getLong(1);
				resIdList.add(resId);
			}
			Criteria resIdCriteria = new Criteria(new Column("Resource", "RESOURCE_ID"), resIdList.toArray(),
					QueryConstants.IN);
			DataObject resDataObj = SyMUtil.getPersistence().get("Resource", resIdCriteria);
			logDetails(resDataObj, "Duplicate computer in Resource Computer");
			SoMHandler.getInstance().checkAndChangeDuplicateFKReferenceForDS(resIdList, resDataObj);
			ResourceDataPopulator.deleteComputer(resIdList.toArray());
		} catch (Exception e) {
			dupComRemoveLogger.log(Level.SEVERE, " Exception in deleteDupInManagedComp ", e);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (ds != null) {
					ds.close();
				}

			} catch (SQLException e) {
				dupComRemoveLogger.log(Level.SEVERE, "Exception occured while closing result set", e);
			}
		}
	}

	/**
	 * Same sequence again, driven by getSOMResManagedCompDuplicationViewQuerySQL, which picks
	 * unmanaged rows whose name and customer match a duplicate group.
	 */
	private void deleteDupInResAndManagedComp() {

		RelationalAPI relApi = null;
		Connection conn = null;
		DataSet ds = null;
		String swQuery = null;
		try {
			swQuery = getSOMResManagedCompDuplicationViewQuerySQL();
			relApi = RelationalAPI.getInstance();
			conn = relApi.getConnection();
			ds = relApi.executeQuery(swQuery, conn);
			Long resId;
			List<Long> resIdList = new ArrayList<Long>();
			while (ds.next()) {
				resId = ds.getLong(1);
				resIdList.add(resId);
			}
			Criteria resIdCriteria = new Criteria(new Column("Resource", "RESOURCE_ID"), resIdList.toArray(),
					QueryConstants.IN);
			DataObject resDataObj = SyMUtil.getPersistence().get("Resource", resIdCriteria);
			logDetails(resDataObj, "Duplicate computer in Resource and Managedcomputer");
			SoMHandler.getInstance().checkAndChangeDuplicateFKReferenceForDS(resIdList, resDataObj);
			ResourceDataPopulator.deleteComputer(resIdList.toArray());
		} catch (Exception e) {
			dupComRemoveLogger.log(Level.SEVERE, " Exception in deleteDupInManagedComp ", e);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (ds != null) {
					ds.close();
				}

			} catch (SQLException e) {
				dupComRemoveLogger.log(Level.SEVERE, "Exception occured while closing result set", e);
			}
		}
	}

	/**
	 * LEFT JOINs leave the joined RESOURCE_ID null when a row is missing from that table. The
	 * criteria therefore pick type-1 rows flagged IS_INACTIVE true that appear in all three
	 * tables, and pass them to updateResourceIsActiveState with FALSE.
	 */
	private void markcomputeractive() throws DataAccessException {

		SelectQuery sQuery = new SelectQueryImpl(Table.getTable("Resource"));
		sQuery.addJoin((new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" },
				new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN)));
		sQuery.addJoin((new Join("Resource", "ADResource", new String[] { "RESOURCE_ID" },
				new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN)));
		sQuery.addJoin((new Join("Resource", "DisServerDetails", new String[] { "RESOURCE_ID" },
				new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN)));
		Criteria cResType = new Criteria(new Column("Resource", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL);
		Criteria cResActive = new Criteria(new Column("Resource", "IS_INACTIVE"), true, QueryConstants.EQUAL);
		Criteria cMang = new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), null, QueryConstants.NOT_EQUAL);
		Criteria cAdRes = new Criteria(new Column("ADResource", "RESOURCE_ID"), null, QueryConstants.NOT_EQUAL);
		Criteria cDisServerRes = new Criteria(new Column("DisServerDetails", "RESOURCE_ID"), null,
				QueryConstants.NOT_EQUAL);
		sQuery.setCriteria(cResType.and(cMang).and(cAdRes).and(cDisServerRes).and(cResActive));
		sQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
		DataObject resDataObj = SyMUtil.getPersistence().get(sQuery);
		if (resDataObj != null && !resDataObj.isEmpty()) {
			ResourceDataPopulator.updateResourceIsActiveState(resDataObj, Boolean.FALSE);
		}
	}

	/**
	 * Mirror of markcomputeractive: picks type-1 rows flagged IS_INACTIVE false that appear in
	 * none of the three tables, and passes them with TRUE. A row found in some but not all three
	 * tables matches neither query, so its flag is left unchanged.
	 */
	private void markcomputerInactive() throws DataAccessException {
		SelectQuery sQuery = new SelectQueryImpl(Table.getTable("Resource"));
		sQuery.addJoin((new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" },
				new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN)));
		sQuery.addJoin((new Join("Resource", "ADResource", new String[] { "RESOURCE_ID" },
				new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN)));
		sQuery.addJoin((new Join("Resource", "DisServerDetails", new String[] { "RESOURCE_ID" },
				new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN)));
		Criteria cResType = new Criteria(new Column("Resource", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL);
		Criteria cResActive = new Criteria(new Column("Resource", "IS_INACTIVE"), false, QueryConstants.EQUAL);
		Criteria cMang = new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), null, QueryConstants.EQUAL);
		Criteria cAdRes = new Criteria(new Column("ADResource", "RESOURCE_ID"), null, QueryConstants.EQUAL);
		Criteria cDisServerRes = new Criteria(new Column("DisServerDetails", "RESOURCE_ID"), null,
				QueryConstants.EQUAL);
		sQuery.setCriteria(cResType.and(cMang).and(cAdRes).and(cDisServerRes).and(cResActive));
		sQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
		DataObject resDataObj = SyMUtil.getPersistence().get(sQuery);
		if (resDataObj != null && !resDataObj.isEmpty()) {
			ResourceDataPopulator.updateResourceIsActiveState(resDataObj, Boolean.TRUE);
		}
	}

	/**
	 * Cutoff is date1 from the "today" range minus maxInactiveDays. For example, date1 =
	 * 10,000,000,000 gives a cutoff of 4,816,000,000. Type-1 rows flagged inactive with
	 * DB_UPDATED_TIME below that value are deleted.
	 */
	private void deleteInactiveComp() throws Exception {
		Hashtable ht = new Hashtable();
		ht = DateTime.determine_From_To_Times("today");
		Long deleteInv = (Long) ht.get("date1") - (maxInactiveDays * 24 * 60 * 60 * 1000L);
		Criteria cInactive = new Criteria(new Column("Resource", "IS_INACTIVE"), true, QueryConstants.EQUAL);
		Criteria cDbUpdate = new Criteria(new Column("Resource", "DB_UPDATED_TIME"), deleteInv, QueryConstants.LESS_THAN);
		Criteria cResType = new Criteria(new Column("Resource", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL);
		DataObject resDataObj = SyMUtil.getPersistence().get("Resource", cDbUpdate.and(cInactive).and(cResType));
		if (!resDataObj.isEmpty()) {
			Iterator item = resDataObj.getRows("Resource");
			List resList = new ArrayList<>();
			Row resRow;
			while (item.hasNext()) {
				resRow = (Row) item.next();
				resList.add((Long) resRow.get("RESOURCE_ID"));
			}
			ResourceDataPopulator.deleteComputer(resList.toArray());
			// Logging runs after the delete, but it reads the rows already loaded into resDataObj,
			// so it still has their names.
			logDetails(resDataObj, "Inactive Computer Deletion ");
		}
	}

	/**
	 * Writes a header line holding the message, then one tab-separated line per Resource row:
	 * RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME.
	 */
	private void logDetails(DataObject resDo, String message) throws DataAccessException {
		Iterator item = resDo.getRows("Resource");
		Row resRow;
		dupComRemoveLogger.log(Level.INFO, "--------------------" + "\t" + message + "\t" + "----------------------");
		while (item.hasNext()) {
			resRow = (Row) item.next();
			dupComRemoveLogger.log(Level.INFO,
					resRow.get("RESOURCE_ID") + "\t" + resRow.get("NAME") + "\t" + resRow.get("DOMAIN_NETBIOS_NAME"));
		}

	}

	/**
	 * Returns SQL text rather than running it. Any build error is logged and rethrown, so the
	 * calling pass fails into its own catch.
	 */
	public String getSOMManagedCompDulpicationViewQuerySQL() throws Exception {
		try {
			SelectQuery subQuery = new SelectQueryImpl(Table.getTable("Resource"));
			subQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
			subQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			subQuery.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
			// max_val is the newest LAST_CONTACT_TIME in each group. For a group with contact
			// times 100, 200 and none, max_val is 200: the 100 row and the uncontacted row are
			// selected, and the 200 row survives.
			Column maxValCol = Column.getColumn("AgentContact", "LAST_CONTACT_TIME").maximum();
			maxValCol.setColumnAlias("max_val");
			subQuery.addSelectColumn(maxValCol);
			subQuery.addJoin(new Join(Table.getTable("Resource"), Table.getTable("ManagedComputer"),
					new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			// LEFT JOIN keeps managed computers that have no AgentContact row in their group, with
			// a null contact time.
			subQuery.addJoin(new Join(Table.getTable("ManagedComputer"), Table.getTable("AgentContact"),
					new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
			List l = new ArrayList();
			l.add(Column.getColumn("Resource", "NAME"));
			l.add(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			l.add(Column.getColumn("Resource", "CUSTOMER_ID"));
			// HAVING count > 1 limits b to NAME, DOMAIN_NETBIOS_NAME, CUSTOMER_ID groups with more
			// than one joined row.
			GroupByClause groupByClause = new GroupByClause(l,
					new Criteria(new Column(null, "*").count(), new Integer(1), QueryConstants.GREATER_THAN));
			subQuery.setGroupByClause(groupByClause);
			DerivedTable dtab = new DerivedTable("b", subQuery);
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			selectQuery.addJoin(new Join(Table.getTable("Resource"), Table.getTable("ManagedComputer"),
					new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join(Table.getTable("ManagedComputer"), Table.getTable("AgentContact"),
					new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
			// Joining Resource back to b on all three key columns pairs each member row with its
			// group's max_val.
			selectQuery.addJoin(new Join(Table.getTable("Resource"), dtab,
					new String[] { "NAME", "DOMAIN_NETBIOS_NAME", "CUSTOMER_ID" },
					new String[] { "NAME", "DOMAIN_NETBIOS_NAME", "CUSTOMER_ID" }, Join.INNER_JOIN));
			// A row is kept for deletion when its last contact is older than the newest in its
			// group, or when it has no contact at all while another member of its group has. The
			// newest-contact row of each group survives. Rows that tie on that maximum are all
			// kept, as are all rows of a group where no member has ever reported.
			Criteria c1 = new Criteria(new Column("AgentContact", "LAST_CONTACT_TIME"),
					Column.getColumn("b", "max_val"), QueryConstants.LESS_THAN);
			Criteria c2 = new Criteria(new Column("AgentContact", "LAST_CONTACT_TIME"), null, QueryConstants.EQUAL)
					.and(new Criteria(Column.getColumn("b", "max_val"), null, QueryConstants.NOT_EQUAL));
			selectQuery.setCriteria(c1.or(c2));
			String sql = com.adventnet.db.api.RelationalAPI.getInstance().getSelectSQL(selectQuery);
			return sql;
		} catch (Exception e) {
			dupComRemoveLogger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
			throw e;
		}
	}

	/**
	 * Subquery b groups type-1 rows by NAME, DOMAIN_NETBIOS_NAME and CUSTOMER_ID, keeps groups of
	 * more than one, and records the highest RESOURCE_ID as max_res.
	 */
	public String getSOMResDuplicationViewQuerySQL() throws Exception {
		try {
			SelectQuery subQuery = new SelectQueryImpl(Table.getTable("Resource"));
			subQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
			subQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			subQuery.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
			Column maxResCol = Column.getColumn("Resource", "RESOURCE_ID").maximum();
			maxResCol.setColumnAlias("max_res");
			subQuery.addSelectColumn(maxResCol);
			subQuery.setCriteria(new Criteria(new Column("Resource", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL));
			List l = new ArrayList();
			l.add(Column.getColumn("Resource", "NAME"));
			l.add(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			l.add(Column.getColumn("Resource", "CUSTOMER_ID"));
			GroupByClause groupByClause = new GroupByClause(l,
					new Criteria(new Column(null, "*").count(), new Integer(1), QueryConstants.GREATER_THAN));
			subQuery.setGroupByClause(groupByClause);
			DerivedTable dtab = new DerivedTable("b", subQuery);
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			selectQuery.addJoin(new Join(Table.getTable("Resource"), Table.getTable("ManagedComputer"),
					new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
			// Join uses NAME and CUSTOMER_ID only. A row whose domain differs from the group's can
			// still match, if its ID is below max_res.
			Criteria joinCrit1 = new Criteria(Column.getColumn("Resource", "NAME"), Column.getColumn("b", "NAME"),
					QueryConstants.EQUAL);
			Criteria joinCrit2 = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),
					Column.getColumn("b", "CUSTOMER_ID"), QueryConstants.EQUAL);
			// max_res > RESOURCE_ID selects every group member except the one with the highest ID.
			// For IDs 5, 9 and 12 with none managed, max_res is 12: rows 5 and 9 are returned and
			// 12 survives. If 5 has a ManagedComputer row, c2 drops it and only 9 is returned.
			Criteria joinCrit3 = new Criteria(Column.getColumn("b", "max_res"),
					Column.getColumn("Resource", "RESOURCE_ID"), QueryConstants.GREATER_THAN);
			Criteria joinCrit = joinCrit1.and(joinCrit2).and(joinCrit3);
			selectQuery.addJoin(new Join(Table.getTable("Resource"), dtab, joinCrit, Join.INNER_JOIN));
			Criteria c1 = new Criteria(new Column("Resource", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL);
			Criteria c2 = new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), null, QueryConstants.EQUAL);
			selectQuery.setCriteria(c1.and(c2));
			String sql = com.adventnet.db.api.RelationalAPI.getInstance().getSelectSQL(selectQuery);
			return sql;
		} catch (Exception e) {
			dupComRemoveLogger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
			throw e;
		}
	}

	/**
	 * Unlike the other two builders, b carries no max column, so no member is spared: every
	 * unmanaged type-1 row matching a duplicate group is returned. With rows 5 (managed), 9 and 12
	 * sharing keys, 9 and 12 are returned. If all three are unmanaged, all three are returned.
	 */
	public String getSOMResManagedCompDuplicationViewQuerySQL() throws Exception {
		try {
			SelectQuery subQuery = new SelectQueryImpl(Table.getTable("Resource"));
			subQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
			subQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			subQuery.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
			List l = new ArrayList();
			l.add(Column.getColumn("Resource", "NAME"));
			l.add(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			l.add(Column.getColumn("Resource", "CUSTOMER_ID"));
			// RESOURCE_TYPE is in the grouping so the HAVING criteria can test it; each group
			// therefore holds type-1 rows only.
			l.add(Column.getColumn("Resource", "RESOURCE_TYPE"));
			Criteria subQueryCriteria = new Criteria(new Column(null, "*").count(), new Integer(1),
					QueryConstants.GREATER_THAN);
			subQueryCriteria = subQueryCriteria
					.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL));
			GroupByClause groupByClause = new GroupByClause(l, subQueryCriteria);
			subQuery.setGroupByClause(groupByClause);
			DerivedTable dtab = new DerivedTable("b", subQuery);
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			selectQuery.addJoin(new Join(Table.getTable("Resource"), Table.getTable("ManagedComputer"),
					new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
			// As in getSOMResDuplicationViewQuerySQL, the join ignores DOMAIN_NETBIOS_NAME, so
			// rows match on name and customer alone.
			selectQuery.addJoin(new Join(Table.getTable("Resource"), dtab, new String[] { "NAME", "CUSTOMER_ID" },
					new String[] { "NAME", "CUSTOMER_ID" }, Join.INNER_JOIN));
			Criteria c1 = new Criteria(new Column("Resource", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL);
			Criteria c2 = new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), null, QueryConstants.EQUAL);
			selectQuery.setCriteria(c1.and(c2));
			String selectSQL = com.adventnet.db.api.RelationalAPI.getInstance().getSelectSQL(selectQuery);
			return selectSQL;
		} catch (Exception e) {
			dupComRemoveLogger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
			throw e;
		}
	}
}
