package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/*
 * Builds per-technician and per-domain/branch inventory summary counts (audit, software and
 * compliance figures) and writes them into the summary tables.
 */
public class InvSummaryGenerator {

	private static Logger logger = Logger.getLogger("InvSummaryGenerationLog");
	private static String sourceClass = "InvSummaryGenerator";//NO I18N

	private void generateCompleteDomainSummaryCounts(Long technicianID) throws Exception {
		final String sourceMethod = "generateCompleteDomainSummaryCounts";
		try{
			// Existing rows for this technician are deleted first, so domains that are no longer
			// mapped leave no stale summary or OS rows behind.
			Criteria criteria = new Criteria(Column.getColumn("InvTechDomainSummary","TECH_ID"),new Long(technicianID.longValue()),QueryConstants.EQUAL);
			DataAccess.delete("InvTechDomainSummary", criteria);

			criteria = new Criteria(Column.getColumn("InvTechDomainOSSummary", "TECH_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL);
			DataAccess.delete("InvTechDomainOSSummary", criteria);

			List domainIDs = DCCoreUserHandler.getUserMappingDomainName(technicianID);
			if(domainIDs == null || domainIDs.isEmpty()){
				SyMLogger.info(logger, sourceClass, sourceMethod, "No domains mapped for the technician..");
			}else{
				// Each entry is a Properties holding RESOURCE_ID, CUSTOMER_ID and
				// DOMAIN_NETBIOS_NAME. Domain mode passes the domain name and a null branch id to
				// each generator.
				for(int i = 0; i < domainIDs.size(); i++){
					Properties somProps = (Properties) domainIDs.get(i);
					Long resourceID = (Long) somProps.get("RESOURCE_ID");
					Long customerID = (Long) somProps.get("CUSTOMER_ID");
					Hashtable summaryInfoHash = new Hashtable();
					summaryInfoHash.put("RESOURCE_ID", resourceID);

					String domainName = (String) somProps.get("DOMAIN_NETBIOS_NAME");
					// Each generator takes the hash and returns it with its own counts added. The
					// three calls feed one summary row.
					summaryInfoHash = generateAuditSummaryForTechnician(summaryInfoHash, domainName, null, customerID, technicianID);
					summaryInfoHash = generateSWSummaryForTechnician(summaryInfoHash, domainName, null, customerID, technicianID);
					summaryInfoHash = generateSWByComplianceForTechnician(summaryInfoHash, domainName, null, customerID, technicianID);

					Hashtable primaryTableHash = new Hashtable();
					primaryTableHash.put("RESOURCE_ID", resourceID);
					primaryTableHash.put("TECH_ID", technicianID);
					// The primary hash holds the key columns for both the summary table and the OS
					// summary table, here RESOURCE_ID plus TECH_ID.
					populateSummaryTable(summaryInfoHash, "InvTechDomainSummary", primaryTableHash);

					generateOSSummary(domainName, null, customerID, technicianID, "InvTechDomainOSSummary", primaryTableHash);
				}
			}
		}catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while generating complete summary..", ex);
			throw ex;
		}
	}

	private void generateCompleteBranchSummaryCounts(Long technicianID) throws Exception {
		final String sourceMethod = "generateCompleteBranchSummaryCounts";
		try{
			// This is the same delete-then-rebuild pattern as the domain summary, but keyed by
			// branch office.
			Criteria criteria = new Criteria(Column.getColumn("InvTechBranchSummary","TECH_ID"),new Long(technicianID.longValue()),QueryConstants.EQUAL);
			DataAccess.delete("InvTechBranchSummary", criteria);

			criteria = new Criteria(Column.getColumn("InvTechBranchOSSummary", "TECH_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL);
			DataAccess.delete("InvTechBranchOSSummary", criteria);

			List branchOfficeIDs = DCCoreUserHandler.getUserMappingRO(technicianID);
			if(branchOfficeIDs == null || branchOfficeIDs.isEmpty()){
				SyMLogger.info(logger, sourceClass, sourceMethod, "No branch office is mapped to the technician..");
			}else{
				for(int i = 0; i < branchOfficeIDs.size(); i++){
					Hashtable branchOfficeHash = (Hashtable)branchOfficeIDs.get(i);
					Long branchOfficeID = (Long)branchOfficeHash.get("REMOTE_OFF_ID");
					Long customerID = (Long)branchOfficeHash.get("CUSTOMER_ID");
					Hashtable summaryInfoHash = new Hashtable();
					summaryInfoHash.put("BRANCH_OFFICE_ID", branchOfficeID);

					// Branch mode passes a null domain name and the REMOTE_OFF_ID, the reverse of
					// the domain path.
					summaryInfoHash = generateAuditSummaryForTechnician(summaryInfoHash, null, branchOfficeID, customerID, technicianID);
					summaryInfoHash = generateSWSummaryForTechnician(summaryInfoHash, null, branchOfficeID, customerID, technicianID);
					summaryInfoHash = generateSWByComplianceForTechnician(summaryInfoHash, null, branchOfficeID, customerID, technicianID);

					Hashtable primaryTableHash = new Hashtable();
					primaryTableHash.put("BRANCH_OFFICE_ID", branchOfficeID);
					primaryTableHash.put("TECH_ID", technicianID);
					populateSummaryTable(summaryInfoHash, "InvTechBranchSummary", primaryTableHash);

					generateOSSummary(null, branchOfficeID, customerID, technicianID, "InvTechBranchOSSummary", primaryTableHash);
				}
			}
		}catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while generating complete summary..", ex);
			throw ex;
		}
	}

	/**
	 * Returns a row for the given key with every count set to 0. An existing row is updated in
	 * place; if the DataObject is empty, a new row is added. Callers then add counts on top of
	 * these zeros.
	 */
	private DataObject resetSummaryCount(final DataObject dataObject, final String tableName, final String primaryColumnName, final Long primaryColumnID, final Long technicianID) throws Exception{
		final String sourceMethod = "resetSummaryCount";
		try {
			boolean isNewRow = false;
			Row row = null;
			if(dataObject.isEmpty()) {
				row = new Row(tableName);
				row.set(primaryColumnName, primaryColumnID);
				row.set("TECH_ID", technicianID);
				isNewRow = true;
			} else {
				// Only the first row is reset. The DataObject is expected to hold at most one row
				// for this key.
				row = dataObject.getFirstRow(tableName);
			}
			row.set("MANAGED_COMPUTER", 0);
			row.set("SCAN_SUCCESS_COUNT", 0);
			row.set("SCAN_FAILED_COUNT", 0);
			row.set("NOT_SCANNED_COUNT", 0);
			row.set("TOTAL_SW", 0);
			row.set("COMMERCIAL_SW", 0);
			row.set("NON_COMMERCIAL_SW", 0);
			row.set("PROHIBITED_SW", 0);
			row.set("UNDER_LICENSED", 0);
			row.set("OVER_LICENSED", 0);
			row.set("IN_COMPLIANCE", 0);
			row.set("LIC_EXPIRED", 0);
			row.set("TOTAL_SW_INSTALLATIONS", 0);
			if(isNewRow) {
				dataObject.addRow(row);
			} else {
				dataObject.updateRow(row);
			}
			return dataObject;
		} catch (final DataAccessException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while resetting summary count..", ex);
			throw ex;
		} catch (final Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while resetting summary count..", ex);
			throw ex;
		}
	}

	/**
	 * Adds one zeroed InvTechCompleteSummary row per customer id. The tableName argument is not
	 * used. A duplicate id yields two rows with the same key. A null element throws
	 * NullPointerException when it is unboxed to long.
	 */
	private DataObject initializeInvTechCompleteSummaryRows(final DataObject dataObject,final String tableName, final List<Long> customerIDS, final Long technicianID) throws DataAccessException{
		for(final long customerID : ((List<Long>)customerIDS)){
			final Row row = new Row("InvTechCompleteSummary");
			row.set("CUSTOMER_ID", customerID);
			row.set("TECH_ID", technicianID);
			row.set("MANAGED_COMPUTER", 0);
			row.set("SCAN_SUCCESS_COUNT", 0);
			row.set("SCAN_FAILED_COUNT", 0);
			row.set("NOT_SCANNED_COUNT", 0);
			row.set("TOTAL_SW", 0);
			row.set("COMMERCIAL_SW", 0);
			row.set("NON_COMMERCIAL_SW", 0);
			row.set("PROHIBITED_SW", 0);
			row.set("UNDER_LICENSED", 0);
			row.set("OVER_LICENSED", 0);
			row.set("IN_COMPLIANCE", 0);
			row.set("LIC_EXPIRED", 0);
			row.set("TOTAL_SW_INSTALLATIONS", 0);
			dataObject.addRow(row);
		}
		return dataObject;
	}

	/**
	 * Fills the scan-status counts and MANAGED_COMPUTER on the technician's summary row from a
	 * grouped count query. It modifies and returns the same DataObject.
	 */
	private DataObject generateAuditCountsForTechnician(final DataObject dataObject, final Long technicianID, final Long customerID) throws Exception {

		final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		final String sourceMethod = "generateAuditCountsForTechnician";
		Connection conn = null;
		DataSet ds = null;
		try {
			Row summaryCountRow;
			if(isMSP) {
				// In MSP mode each customer has its own summary row, matched by CUSTOMER_ID.
				// Otherwise the single first row holds every count.
				summaryCountRow = dataObject.getRow("InvTechCompleteSummary", new Criteria(Column.getColumn("InvTechCompleteSummary", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			} else {
				summaryCountRow = dataObject.getFirstRow("InvTechCompleteSummary");
			}
			final SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			query.addJoin(new Join("Resource", "InvClientScanStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1));
			Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
			Column groupByColumn3;
			if (isMSP) {
				// In MSP mode the technician is reached through the customer-to-login mapping, and
				// results are limited to the one customer passed in. Otherwise the per-resource
				// user mapping is used.
				query.addJoin(new Join("Resource", "LoginUserCustomerMapping", new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, 2));
				query.addJoin(new Join("LoginUserCustomerMapping", "AaaLogin", new String[] { "DC_USER_ID" }, new String[] { "USER_ID" }, 2));
				// Comparison operator 0 is used here in the same place the other criteria use
				// QueryConstants.EQUAL.
				criteria = criteria.and(new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), new Long(technicianID.longValue()), 0));
				criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), new Long(customerID.longValue()), 0));
				groupByColumn3 = new Column("AaaLogin", "LOGIN_ID");
			} else {
				query.addJoin(new Join("Resource", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
				criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), new Long(technicianID.longValue()), 0));
				groupByColumn3 = new Column("UserResourceMapping", "LOGIN_ID");
			}
			query.setCriteria(criteria);

			// The distinct count means a computer matched by several joined rows, such as several
			// login mappings, is counted once per group.
			final Column selectCol = new Column("ManagedComputer", "RESOURCE_ID").distinct().count();
			final Column groupByColumn1 = new Column("Resource", "CUSTOMER_ID");
			final Column groupByColumn2 = new Column("InvClientScanStatus", "SCAN_STATUS");
			List<Column> list = new ArrayList<Column>();
			list.add(groupByColumn1);
			list.add(groupByColumn2);
			list.add(groupByColumn3);
			query.addSelectColumn(groupByColumn1);
			query.addSelectColumn(groupByColumn2);
			query.addSelectColumn(groupByColumn3);
			query.addSelectColumn(selectCol);
			GroupByClause groupByClause = new GroupByClause(list);
			query.setGroupByClause(groupByClause);

			final RelationalAPI relationalAPI = RelationalAPI.getInstance();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Query to get audit summary count : " + relationalAPI.getSelectSQL(query));
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(query, conn);
			while(ds.next()){
				// Result columns in select order: 1 customer, 2 scan status, 3 login id, 4 count.
				// A null scan status comes from the outer join and means the computer has no
				// scan-status row. It maps to -1, which is treated as not scanned.
				int scanStatus = ds.getValue(2) != null ? ((Integer) ds.getValue(2)) : -1;
				// When the status is null, the count in column 4 is not used. The count for status
				// -1 is fetched through getAuditSummaryCount instead.
				Integer count = ds.getValue(2) != null ? ((Integer) ds.getValue(4)).intValue() : InvSummaryGenerator.getInstance().getAuditSummaryCount(null, null, scanStatus, customerID, technicianID);

				// Statuses other than -1, 0 and 2 do not set their own counter. They are still
				// added to MANAGED_COMPUTER below.
				switch (scanStatus) {
				case -1 : // Not Scanned
					summaryCountRow.set("NOT_SCANNED_COUNT", count);
					break;
				case 0: // Scan Failed
					summaryCountRow.set("SCAN_FAILED_COUNT", count);
					break;
				case 2: // Scan Success
					summaryCountRow.set("SCAN_SUCCESS_COUNT", count);
					break;
				}

				// MANAGED_COMPUTER builds up over the result rows. For example, success 5, failed
				// 2 and not scanned 3 gives 10. This relies on the row starting at 0, as set by
				// resetSummaryCount or initializeInvTechCompleteSummaryRows. When the value is
				// null, the total is not updated at all.
				Integer managedComputer = (Integer)summaryCountRow.get("MANAGED_COMPUTER");
				if(managedComputer != null){
					summaryCountRow.set("MANAGED_COMPUTER", (count + managedComputer));
				}

				dataObject.updateRow(summaryCountRow);
			}
		} catch (final DataAccessException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while generating audit summary count for technicians..", ex);
			throw ex;
		} catch (final QueryConstructionException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "QueryConstructionException occurred while generating audit summary count for technicians..", ex);
			throw ex;
		} catch (final SQLException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "SQLException occurred while generating audit summary count for technicians..", ex);
			throw ex;
		} catch (final Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while generating audit summary count for technicians..", ex);
			throw ex;
		} finally{
			try {
				if (conn != null) {
					conn.close();
				}
				if (ds != null) {
					ds.close();
				}
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", e);
			}
		}
		return dataObject;
	}

	/**
	 * Fills COMMERCIAL_SW, NON_COMMERCIAL_SW, TOTAL_SW and PROHIBITED_SW on the first
	 * InvTechCompleteSummary row, using the per-resource user mapping only.
	 */
	private DataObject generateSWCountForTechnician(final DataObject dataObject, final Long technicianID) throws Exception {
		final String sourceMethod = "generateSWCountForTechnician";
		Connection conn = null;
		DataSet ds = null;
		try {
			Row summaryCountRow = dataObject.getFirstRow("InvTechCompleteSummary");
			final SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			query.addJoin(new Join("Resource", "InvSWInstalled", new String[] { "RESOURCE_ID" }, new String[] { "COMPUTER_ID" }, 2));
			query.addJoin(new Join("Resource", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			query.addJoin(new Join("InvSWInstalled", "InvSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, 2));
			query.addJoin(new Join("InvSW", "InvManagedSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, 2));
			Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
			criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL));
			// Only computers whose MANAGED_STATUS equals 61 are counted.
			criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL));
			query.setCriteria(criteria);

			 Column selectCol = new Column("InvManagedSW", "MANAGED_SW_ID").distinct().count();
			 Column groupByColumn1 = new Column("Resource", "CUSTOMER_ID");
			 Column groupByColumn2 = new Column("InvSW", "SW_TYPE");
			 Column groupByColumn3 = new Column("UserResourceMapping", "LOGIN_ID");
			List<Column> list = new ArrayList<Column>();
			list.add(groupByColumn1);
			list.add(groupByColumn2);
			list.add(groupByColumn3);
			GroupByClause groupByClause = new GroupByClause(list);
			query.setGroupByClause(groupByClause);
			query.addSelectColumn(groupByColumn1);
			query.addSelectColumn(groupByColumn2);
			query.addSelectColumn(groupByColumn3);
			query.addSelectColumn(selectCol);

			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Query to get software count by sw type : " + relationalAPI.getSelectSQL(query));
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(query, conn);
			while(ds.next()){
				// Result columns: 1 customer, 2 SW_TYPE, 3 login id, 4 distinct managed-software
				// count. Only type 1 (commercial) and type 2 (non-commercial) have their own
				// counter. Every type adds to TOTAL_SW.
				int swType = (Integer) ds.getValue(2);
				Integer count = (Integer) ds.getValue(4);

				switch(swType){
				case 1:
					summaryCountRow.set("COMMERCIAL_SW", count);
					break;
				case 2:
					summaryCountRow.set("NON_COMMERCIAL_SW", count);
					break;
				default:
					break;
				}

				// TOTAL_SW builds up over the rows and starts from the reset value of 0. For
				// example, 7 commercial and 4 non-commercial gives 11.
				Integer totalSW = (Integer)summaryCountRow.get("TOTAL_SW");
				if(totalSW != null){
					summaryCountRow.set("TOTAL_SW", (count + totalSW ));
				}

				// This reuses the same query object. It adds the usage-prohibited filter and drops
				// SW_TYPE from the select list and the grouping. As a result the count moves from
				// column 4 to column 3.
				criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), Integer.valueOf(2), QueryConstants.EQUAL));
				query.setCriteria(criteria);
				query.removeSelectColumn(groupByColumn2);
				list = new ArrayList<Column>();
				list.add(groupByColumn1);
				list.add(groupByColumn3);
				groupByClause = new GroupByClause(list);
				query.setGroupByClause(groupByClause);

				relationalAPI = RelationalAPI.getInstance();
				SyMLogger.info(logger, sourceClass, sourceMethod, "Query to get software count by access type : " + relationalAPI.getSelectSQL(query));
				// A second connection is opened and closed for each outer row. The outer dataset
				// stays open on conn while this runs.
				Connection connection = relationalAPI.getConnection();
				DataSet ds1 = relationalAPI.executeQuery(query, connection);
				try {
					while(ds1.next()){
						summaryCountRow.set("PROHIBITED_SW", (Integer)ds1.getValue(3));
					}
				} catch (Exception e) {
					SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", e);
				} finally{
					try {
						if (connection != null) {
							connection.close();
						}
						if (ds1 != null) {
							ds1.close();
						}
					} catch (Exception e) {
						SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", e);
					}
				}
				dataObject.updateRow(summaryCountRow);
			}
		} catch (final DataAccessException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while getting software summary for technician..", ex);
			throw ex;
		} catch (final QueryConstructionException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "QueryConstructionException occurred while getting software summary for technician..", ex);
			throw ex;
		} catch (final SQLException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "SQLException occurred while getting software summary for technician..", ex);
			throw ex;
		} catch (final Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while getting software summary for technician..", ex);
			throw ex;
		} finally{
			try {
				if (conn != null) {
					conn.close();
				}
				if (ds != null) {
					ds.close();
				}
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", e);
			}
		}
		return dataObject;
	}

}
