/*
 * Rebuilds the patch summary tables for one or more customers, or for one technician within a
 * customer, from the live affected-patch data. Each entry point runs the same three steps in
 * order: per-patch affected-system counts (CustAffSystemCount or TechAffSystemCount), per-patch
 * status rows (CustAffPatchStatus or TechAffPatchStatus, rebuilt with generated SQL), then one
 * report row per customer or technician (CustomerPatchReports or TechnicianPatchReports). The
 * report step reads the status rows written by the second step, so the order cannot change.
 * Customer results are then copied to technician tables, either per customer-mapped technician or
 * for the default customer. Static lock objects serialize the steps across instances, and most
 * failures are caught and printed rather than passed to the caller.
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
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.util.BOSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * Instances keep per-call state in the customers field and their own BOSummaryUtil, while every
 * lock object is static, so two handlers still serialize on the same locks.
 */
public class CustomerPatchReportHandler {
	private static final int TOTAL_SYSTEM = 1;
	private static final int SCANNED_SYSTEM = 2;
	private static final int MISSING_SYSTEM = 3;
	private static final int INSTALLED_SYSTEM = 4;
	private static final int FAILED_SYSTEM = 5;
	private static final int FAILED = 206;

	private Properties reportProperty = null;

	/**
	 * Each lock is made with new Integer, so it is a distinct object rather than a shared boxed
	 * cache value that unrelated code could also lock. Locks nest in this order:
	 * TECH_SUMMARY_LOCK, CUST_PATCH_SUMMARY_LOCK, CUST_SUMMARY_LOCK, then MANAGED_COMP_COUNT_LOCK,
	 * HEALTH_CALC_LOCK and PATCH_COUNT_LOCK inside updatePatchReports; any new path taking several
	 * of them should keep this order.
	 */
	private static final Integer CUST_SUMMARY_LOCK = new Integer(1);
	private static final Integer TECH_SUMMARY_LOCK = new Integer(2);
	private static final Integer CUST_PATCH_SUMMARY_LOCK = new Integer(3);
	private static final Integer HEALTH_CALC_LOCK = new Integer(4);
	private static final Integer MANAGED_COMP_COUNT_LOCK = new Integer(5);
	private static final Integer PATCH_COUNT_LOCK = new Integer(6);

	private Logger logger = Logger.getLogger("PatchReportsLogger");
	private static String sourceClass = "CustomerPatchReportHandler";

	/**
	 * Customer ids of the current run, set by generateCustomersSummary, generateTechSummary and
	 * populateCustomerWisePatchSummary. getCustomerCriteria, removeOldData(String) and
	 * updateCustomerPatchReports read it, so it must be set before any of them is called.
	 */
	Long[] customers = null;
	/**
	 * Receives the customer or technician ids and patch ids after each summary run;
	 * updateBOPatchSummary later asks the same instance to act on what it collected.
	 */
	private BOSummaryUtil boSummaryUtil= new BOSummaryUtil();

	public CustomerPatchReportHandler() {
		this.reportProperty = new Properties();
	}

	/**
	 * Updates the patch summary for the given customer and its technicians
	 *
	 * @param customerId -
	 *            customer id
	 * @param patchArray - array of patch
	 */
	public void generateCustomerWisePatchSummary(Long customerId, Long[] patchArray){
		try{
			synchronized (CUST_PATCH_SUMMARY_LOCK) {
				// The single id is wrapped so the multi-customer path can be reused;
				// CUST_SUMMARY_LOCK is taken inside while this lock is held.
				Long[] customerList = new Long[]{customerId};
				generateCustomersSummary(customerList,patchArray);
			}
		}catch(Exception ee){
			// Failures are only printed, so callers cannot tell a failed refresh from a successful
			// one.
			ee.printStackTrace();
		}
	}

	/**
	 * Refreshes customer-level tables for every id in customerList, with no technician id, so the
	 * Cust* tables are written. A null patchArray recounts every not-superseded supported patch
	 * affecting these customers; a non-null array limits only the affected-system-count step to
	 * those patches. An exception in any step skips every later step, including the technician
	 * copy.
	 */
	public void generateCustomersSummary(Long[] customerList,Long[] patchArray){
		try {
			synchronized (CUST_SUMMARY_LOCK) {
				customers = customerList;
				// Runs first: it fills CustAffSystemCount, which does not depend on the status
				// rows rebuilt next.
				updateAffectedSystemCount(null, customers,patchArray);
				SyMLogger.info(logger, sourceClass, "generateCustomersSummary",
						"Updated updateAffectedSystemCount(Tech/cust)  Table");
				// Must run before updatePatchReports, because updateAffectedPatchCount counts
				// installed, missing and unknown patches from the CustAffPatchStatus rows written
				// here.
				updateAffectedPatchStatus(null, customers);
				SyMLogger.info(logger, sourceClass,
						"generateCustomersSummary",
						"Updated AffectedPatchStatus(Tech/cust) Table");
				updatePatchReports(null, customers);
				SyMLogger.info(logger, sourceClass,
						"populateCustomerWisePatchSummary",
				"Updated CustomerPatchReports Table");

				// For an MSP each listed customer's summary is copied to the technicians mapped to
				// that customer. Otherwise the default customer's summary goes to every login
				// holding the All_Managed_Computer role, and the ids in customers are not used for
				// the copy.
				if (CustomerInfoUtil.getInstance().isMSP()) {
					updateSummaryForCustomerMappedTechnician(customers);
				} else {
					updateSummaryForAllComputersTechs();
				}
				// Runs last so the BO summary sees ids whose customer and technician tables are
				// already written.
				boSummaryUtil.addCustomersForBOSummary(customers, patchArray);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}	

	}
	/**
	 * Computes the technician tables directly for one technician in one customer, so no copy from
	 * customer data follows. A null techId falls back to the customer path, which takes two more
	 * locks while TECH_SUMMARY_LOCK is still held.
	 */
	public void generateTechSummary(Long techId, Long customerId, Long[] patchArray){
		try {
			synchronized (TECH_SUMMARY_LOCK) {
				if(techId==null){
					generateCustomerWisePatchSummary(customerId, patchArray);
					return;
				}

				SyMLogger.info(logger, sourceClass,
						"generateTechSummary",
						"for tech ::"+techId+" and customer ::"+customerId);
				// Overwrites the shared customers field with this single customer before the table
				// updates run.
				customers = new Long[]{customerId};
				Long[] techIds = new Long[]{techId};
				updateAffectedSystemCount(techIds, customers,patchArray);
				SyMLogger.info(logger, sourceClass, "generateTechSummary",
						"Updated updateAffectedSystemCount(Tech/cust)  Table");
				updateAffectedPatchStatus(techIds, customers);
				SyMLogger.info(logger, sourceClass,
						"generateTechSummary",
						"Updated AffectedPatchStatus(Tech/cust) Table");
				updatePatchReports(techIds, customers);
				SyMLogger.info(logger, sourceClass,
						"populateCustomerWisePatchSummary",
				"Updated CustomerPatchReports Table");
				boSummaryUtil.addTechForBOSummary(techId, patchArray);

			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	public void updateBOPatchSummary(){
		
		boSummaryUtil.updateBOPatchSummary();
		
	}
	
	/**
	 * Full recompute for one customer, optionally narrowed to one technician: patch ids are always
	 * null here, so every affected patch is counted. Unlike the generate methods it takes no class
	 * lock and does not feed the BO summary.
	 */
	public void populateCustomerWisePatchSummary(Long techId, Long customerID) {
		try {

			Long[] techID = null;
			if (techId == null) {
				techID = null;
			} else {
				techID = new Long[] { techId };
			}
			customers = new Long[] { customerID };
			updateAffectedSystemCount(techID, customers,null);
			SyMLogger.info(logger, sourceClass,
					"populateCustomerWisePatchSummary",
			"Updated updateAffectedSystemCount(Tech/cust)  Table");
			updateAffectedPatchStatus(techID, customers);
			SyMLogger.info(logger, sourceClass,
					"populateCustomerWisePatchSummary",
			"Updated AffectedPatchStatus(Tech/cust) Table");
			updatePatchReports(techID, customers);
			SyMLogger.info(logger, sourceClass,
					"populateCustomerWisePatchSummary",
			"Updated CustomerPatchReports Table");

			// The copy to technicians only makes sense after a customer-level run; a technician
			// run already wrote its own rows.
			if (techId == null) {
				if (CustomerInfoUtil.getInstance().isMSP()) {
					updateSummaryForCustomerMappedTechnician(customers);
				} else {
					updateSummaryForAllComputersTechs();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a CUSTOMER_ID IN filter for the named table from the customers field, so that field
	 * must be set first.
	 */
	private Criteria getCustomerCriteria(String tableName) {
		Criteria custCriteria = new Criteria(Column.getColumn(tableName,
				"CUSTOMER_ID"), customers, QueryConstants.IN);
		return custCriteria;
	}

	// Dataset columns: customer id, patch id, system count and, for technicians, login id
	private DataObject updateCustomerAffectedSystemCount(
			DataObject systemDataObject, DataSet dataSet, String tableName) {
		// Merges one count column from the dataset into systemDataObject, keyed by patch and
		// customer, plus technician for TechAffSystemCount. updateTechScannedSystem calls it once
		// each for SCANNED_SYSTEM, INSTALLED_SYSTEM and FAILED_SYSTEM, so one row collects all
		// three. For example, scanned row (5, 100, 3) adds PATCH_ID 100, CUSTOMER_ID 5,
		// SCANNED_SYSTEM 3, and installed row (5, 100, 2) then finds that row and sets
		// INSTALLED_SYSTEM 2. A patch with no row in any of the three datasets gets no row at all.
		Row patchRow = null;
		Row systemRow = null;
		Long patchID = null;
		Long custID = null;
		Long techID = null;

		Integer systemCount = 0;
		try {
			// A null object is replaced by a new empty one, so the first call of a sequence can
			// pass null.
			if (systemDataObject == null) {
				systemDataObject = SyMUtil.getPersistence()
				.constructDataObject();
			}
			if (dataSet != null) {
				// The third column's name is the alias set by the caller, and it is used as the
				// target column of the table row.
				String columnName = dataSet.getColumnName(3);
				while (dataSet.next()) {
					custID = dataSet.getLong(1);
					patchID = dataSet.getLong(2);
					systemCount = dataSet.getInt(3);
					// Rows with a null patch id are skipped; they have no key to store under.
					if (patchID != null) {
						if (tableName.equalsIgnoreCase("TechAffSystemCount")) {
						 // The technician query groups by login id as its fourth column, which
						 // becomes TECH_ID.
						 techID = dataSet.getLong(4);
						 patchRow = new Row("TechAffSystemCount");
						 patchRow.set("PATCH_ID", patchID);
						 patchRow.set("CUSTOMER_ID", custID);
						 patchRow.set("TECH_ID", techID);
						}

						if (tableName.equalsIgnoreCase("CustAffSystemCount")) {
							patchRow = new Row("CustAffSystemCount");
							patchRow.set("PATCH_ID", patchID);
							patchRow.set("CUSTOMER_ID", custID);
						}
						// patchRow acts as a template holding only the key columns; a match means
						// an earlier dataset already created this patch's row.
						systemRow = systemDataObject.getRow(tableName,
								patchRow);

						if (systemRow == null) {
							systemRow = patchRow;
							systemRow.set(columnName, systemCount);
							systemDataObject.addRow(systemRow);
						} else {
							systemRow.set(columnName, systemCount);
							systemDataObject.updateRow(systemRow);
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception ends the merge, and the object is returned with whatever rows were
			// merged before it.
			e.printStackTrace();
		}
		return systemDataObject;
	}

	/**
	 * Deletes every row of tableName whose CUSTOMER_ID is in customers, using EQUAL for a single
	 * id and IN for several. Errors are logged and not rethrown, so the caller goes on as if the
	 * delete worked.
	 */
	private void removeOldData(String tableName) {
		try {
			Criteria deleteCriteria;
			if(customers.length == 1){
				deleteCriteria= new Criteria(Column.getColumn(tableName, "CUSTOMER_ID"), customers[0], QueryConstants.EQUAL);	
			}
			else{
				deleteCriteria = new Criteria(Column.getColumn(tableName,
				"CUSTOMER_ID"), customers, QueryConstants.IN);		
			}
			SyMLogger.debug(logger, sourceClass, "removeOldData", "tableName : " + tableName);
			SyMLogger.debug(logger, sourceClass, "removeOldData", "deleteCriteria : " + deleteCriteria);
			DataAccess.delete(tableName, deleteCriteria);
		} catch (Exception e) {
			e.printStackTrace();
			SyMLogger.info(logger, sourceClass, "removeOldData",
					"Exception occurred in removeOldData => " + e.getMessage());
		}
	}
	/**
	 * Same delete with a criteria chosen by the caller; errors are logged and swallowed here as
	 * well.
	 */
	public void removeOldData(String tableName, Criteria deleteCriteria) {
		try {
			SyMLogger.debug(logger, sourceClass, "removeOldData", "tableName : " + tableName);
			SyMLogger.debug(logger, sourceClass, "removeOldData", "deleteCriteria : " + deleteCriteria);
			DataAccess.delete(tableName, deleteCriteria);
		} catch (Exception e) {
			e.printStackTrace();
			SyMLogger.info(logger, sourceClass, "removeOldData",
					"Exception occurred in removeOldData => " + e.getMessage());
		}
	}
	public void updateCustomerPatchReports() {
		try {
			Integer systemCount = 0;

			systemCount = SoMUtil.getInstance().getManagedComputersCount(null);

			if (systemCount.intValue() <= 0) {

				reportProperty.setProperty("SCANNED_SYSTEM_COUNT", "-1");
				reportProperty.setProperty("UNKNOWN_COUNT", systemCount + "");
				reportProperty.setProperty("MODERATE_VULNERABLE_COUNT", "0");
				reportProperty.setProperty("HIGHLY_VULNERABLE_COUNT", "0");
				reportProperty.setProperty("HEALTHY_COUNT", "0");
			} else {

				Long custid = null;
				for (int i = 0; i < customers.length; i++) {
					custid = customers[i];

					Criteria criteria1 = new Criteria(new Column(
							"CustomerPatchReports", "CUSTOMER_ID"), custid,
							QueryConstants.EQUAL);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			SyMLogger.info(logger, sourceClass, "updateCustomerPatchReports",
					"Patch Report Details Update is failed due to "
					+ e.getMessage());
		}
	}

	/**
	 * Builds the base query for a full recount: patches joined to AffectedPatchStatus, Resource
	 * and PMPatchType, limited to not-superseded patches of supported types on resources of the
	 * given customers. It sets no select columns; updateTechScannedSystem adds them and more
	 * joins. If building fails the exception is printed and the query returned may be null or
	 * partly built.
	 */
	private SelectQuery getNotSupercededAffectedSupportedPatchList(
			  Long[] customerId,Long[] techId) {
			  // Skip the customer filter while building the query and restore it afterwards
			  String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
			  boolean flagSet = false;
			  SelectQuery sq = null;
			try {
			  // The flag is changed only when it reads exactly false; a null or true value is left
			  // as is, and flagSet makes the finally block restore only a value this method
			  // changed.
			  if(skipCustomerFilter != null && skipCustomerFilter.equals("false")){
				  CustomerInfoThreadLocal.setSkipCustomerFilter("true");
				  flagSet = true;
			  }
			  
		sq = new SelectQueryImpl(Table.getTable("Patch"));
		Join j = new Join("Patch", "AffectedPatchStatus", new String[] {
		"PATCHID" }, new String[] { "PATCH_ID" }, Join.INNER_JOIN);
		sq.addJoin(j);
		j = new Join("AffectedPatchStatus", "Resource",
				new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				Join.INNER_JOIN);
		sq.addJoin(j);
		j = new Join("Patch", "PMPatchType", new String[] { "PATCHID" },
				new String[] { "PATCHID" }, Join.INNER_JOIN);
		sq.addJoin(j);
		Criteria c = new Criteria(new Column("Patch", "ISSUPERCEDED"), 0,
				QueryConstants.EQUAL);
		c = c.and(new Criteria(new Column("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN));
		c = c.and(new Criteria(new Column("Resource", "CUSTOMER_ID"), customerId, QueryConstants.IN));
		// For a technician the login filter is placed both in the UserResourceMapping join
		// condition and in the WHERE criteria, so only that technician's resources are counted.
		if (techId != null) {
			Criteria userCriteria = new Criteria(
					Column.getColumn("UserResourceMapping", "LOGIN_ID"),
					techId, QueryConstants.IN);
			Criteria joincriteria = (new Criteria(Column.getColumn("Resource",
					"RESOURCE_ID"), Column.getColumn("UserResourceMapping",
							"RESOURCE_ID"), QueryConstants.EQUAL)).and(userCriteria);
			Join userJoin = new Join("Resource", "UserResourceMapping",
					joincriteria, Join.INNER_JOIN);
			sq.addJoin(userJoin);
			c = c.and(userCriteria);
		}
		sq.setCriteria(c);
		// Distinct rows keep a patch-resource pair from being repeated through the joins.
		sq.setDistinct(true);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(flagSet)
				CustomerInfoThreadLocal.setSkipCustomerFilter("false");
		}
		return sq;
	}

	/**
	 * Builds the base query for a recount limited to some patches: the same joins as the full
	 * list, without customer or technician filters. updateTechScannedSystem adds the customer
	 * filter and, when UserResourceMapping is absent, the technician join. A null patchIds leaves
	 * every not-superseded supported patch in scope. Unlike the full-list query it does not toggle
	 * the thread-local customer filter.
	 */
	public SelectQuery getNotSuperceededAndSupportedPatchQuery(Long[] patchIds) throws Exception { 
	      Criteria crit = new Criteria(new Column("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL); 
	      crit = crit.and(new Criteria(new Column("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN)); 
	      SelectQuery selQuery = new SelectQueryImpl(Table.getTable("Patch")); 
	      Join pmpatchJoin = new Join("Patch", "PMPatchType", new String[] {"PATCHID"}, new String[] {"PATCHID"}, Join.INNER_JOIN); 
	      selQuery.addJoin(pmpatchJoin); 
	      // join with AffectedPatchStatus 
	      Join j = new Join("Patch", "AffectedPatchStatus", new String[] { "PATCHID" }, new String[] { "PATCH_ID" }, Join.INNER_JOIN); 
	      selQuery.addJoin(j); 
	      // join with Resource 
	      j = new Join("AffectedPatchStatus", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN); 
	      selQuery.addJoin(j); 
	      if(patchIds != null){ 
	         Criteria patchCrit = new Criteria(Column.getColumn("Patch", "PATCHID"),patchIds, QueryConstants.IN);
	         crit = crit.and(patchCrit); 
	      } 
	      selQuery.setCriteria(crit); 
	      selQuery.setDistinct(true); 
	      return selQuery;
	 } 
	
	/**
	 * Recomputes affected-system counts for customers, or for technicians when techId is non-null.
	 * Scanned, installed and failed counts come from updateTechScannedSystem; this method adds the
	 * total, not-scanned and missing columns, deletes the old rows for the same scope and writes
	 * the new set. The delete and the write are separate calls, so if the write fails the scope is
	 * left without rows until the next run.
	 */
	public void updateAffectedSystemCount(Long[] techId, Long[] custId, Long[] patchIds) {

		DataObject dataObject = null;
		HashMap detailsMap = new HashMap();
		try {
			String tableName = "CustAffSystemCount";
			if (techId != null) {
				tableName = "TechAffSystemCount";
			}
			Persistence persistence = SyMUtil.getPersistence();
			dataObject = persistence.constructDataObject();

			SelectQuery sq = null;
			// Null patchIds means a full recount with customer and technician filters built into
			// the query; otherwise only the listed patches are counted.
			if(patchIds == null){
			sq = getNotSupercededAffectedSupportedPatchList(
					custId, techId);
			}else{
				sq = getNotSuperceededAndSupportedPatchQuery(patchIds);
			}
			detailsMap.put("CUST_ID", custId);
			detailsMap.put("TECH_ID", techId);
			detailsMap.put("QUERY", sq);
			// updateTechScannedSystem adds joins and criteria to sq itself, so sq cannot be reused
			// for another count afterwards.
			dataObject = updateTechScannedSystem(dataObject,detailsMap);
			if(tableName.equalsIgnoreCase("TechAffSystemCount")){
				Iterator iterator = dataObject.getRows("TechAffSystemCount");
				// A patch's total is every managed computer of the technician in the customer
				HashMap techTotals = new HashMap();
				// One count query per technician: managed computers in scope mapped to that login
				// within the customer ids. The result is looked up by each row's TECH_ID below.
				for (int i = 0; i < techId.length; i++) {
					SelectQuery totalQuery = new SelectQueryImpl(Table.getTable("UserResourceMapping"));
					totalQuery.addJoin(new Join("UserResourceMapping", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
					totalQuery.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
					totalQuery.setCriteria(SoMUtil.getInstance().getScopeCriteria().and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techId[i], QueryConstants.EQUAL))
							.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), custId, QueryConstants.IN)));
					techTotals.put(techId[i], DBUtil.getRecordCount(totalQuery, "ManagedComputer", "RESOURCE_ID"));
				}
				// Example: total 10, scanned 7, installed 4 gives NOTSCANNED_SYSTEM 10 - 7 = 3 and
				// MISSING_SYSTEM 7 - 4 = 3. FAILED_SYSTEM is not subtracted from either value.
				while (iterator.hasNext()) {
					Integer missing = 0;
					Row affectedrow = (Row) iterator.next();
					Integer total = (Integer) techTotals.get(affectedrow.get("TECH_ID"));
					affectedrow.set("TOTAL_SYSTEM", total);

					Integer scanned = (Integer) affectedrow
					.get("SCANNED_SYSTEM");
					Integer installed = (Integer) affectedrow
					.get("INSTALLED_SYSTEM");

					affectedrow.set("NOTSCANNED_SYSTEM", total - scanned);
					missing = scanned - installed;
					affectedrow.set("MISSING_SYSTEM", missing);
					dataObject.updateRow(affectedrow);
				}
				 // The delete matches the rows being rewritten: the same customers and
				 // technicians, and only the listed patches when patchIds is given, so rows of
				 // other patches survive a partial recount.
				 Criteria deleteCriteria= new Criteria(Column.getColumn(tableName, "CUSTOMER_ID"), custId, QueryConstants.IN);
				 deleteCriteria= deleteCriteria.and(new Criteria(Column.getColumn(tableName, "TECH_ID"), techId, QueryConstants.IN));
				 if(patchIds!=null){
					 deleteCriteria= deleteCriteria.and(new Criteria(Column.getColumn(tableName, "PATCH_ID"), patchIds, QueryConstants.IN));	 
				 }

				removeOldData(tableName,deleteCriteria);
				persistence.update(dataObject);

			}else{
				Iterator iterator = dataObject.getRows("CustAffSystemCount");
				// A patch's total is every managed computer of its customer
				Map managedCounts = CustomerInfoUtil.getInstance().getManagedComputersCount();
				while (iterator.hasNext()) {
					Integer notscanned = 0;
					Integer missing = 0;
					Row affectedrow = (Row) iterator.next();
					Integer total = (Integer) managedCounts.getOrDefault(affectedrow.get("CUSTOMER_ID"), 0);
					affectedrow.set("TOTAL_SYSTEM", total);

					Integer scanned = (Integer) affectedrow
					.get("SCANNED_SYSTEM");
					Integer installed = (Integer) affectedrow
					.get("INSTALLED_SYSTEM");

					notscanned = total - scanned;

					affectedrow.set("NOTSCANNED_SYSTEM", notscanned);

					missing = scanned - installed;

					affectedrow.set("MISSING_SYSTEM", missing);
					dataObject.updateRow(affectedrow);

				}

				// Customer rows are deleted per customer and, for a partial recount, per listed
				// patch only.
				Criteria deleteCriteria= new Criteria(Column.getColumn(tableName, "CUSTOMER_ID"), custId, QueryConstants.IN);
				 if(patchIds!=null){
					 deleteCriteria= deleteCriteria.and(new Criteria(Column.getColumn(tableName, "PATCH_ID"), patchIds, QueryConstants.IN));	 
				 }

				removeOldData(tableName,deleteCriteria);
				persistence.update(dataObject);
			}

		} catch (DataAccessException ex) {
			SyMLogger.debug(logger, sourceClass,
					"updateCustomerAffectedSystemCount",
					"Exception in CustomerAffectedSystemCount : dataObject : {0} ",
					new Object[] { dataObject });
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			SyMLogger.info(logger, sourceClass,
					"updateCustomerAffectedSystemCount",
					"CustomerAffectedSystemCount Update is failed due to "
					+ e.getMessage());
		}
	}

	/**
	 * Runs the base query once for each column in columnList on one connection, changing the
	 * select list, grouping and criteria each time, and merges each result into systemDataObject.
	 * The query's original criteria are saved once and combined with fresh scope criteria on every
	 * pass, so filters from one pass do not carry into the next. Joining ManagedComputer means
	 * only managed computers are counted.
	 */
	private DataObject updateTechScannedSystem(DataObject systemDataObject,
			HashMap detailsMap) {
		logger.log(Level.FINEST,"updateTechScannedSystem");
		Criteria joinCriteria = null;
		int criteriaStatus = 200;
		// The order matters: FAILED_SYSTEM must come last, because its InstallPatchStatus inner
		// join stays on the shared query and would restrict any later count to computers with an
		// install status row. criteriaStatus also keeps its value between passes, and
		// SCANNED_SYSTEM relies on running first with the initial 200.
		String[] columnList = { "SCANNED_SYSTEM", "INSTALLED_SYSTEM",
			"FAILED_SYSTEM" };
		SelectQuery selectQuery = (SelectQuery) detailsMap.get("QUERY");
		String tableName = "CustAffSystemCount";
		Long[] techID = (Long[]) detailsMap.get("TECH_ID");
		Long[] custID = (Long[]) detailsMap.get("CUST_ID");
		Connection conn = null;
		DataSet ds = null;
		int count = 0;

		try {
			    RelationalAPI relapiadd = RelationalAPI.getInstance();
				conn = relapiadd.getConnection();
				Join affectedPatchStatusJoin = new Join("AffectedPatchStatus",
						"ManagedComputer", new String[] { "RESOURCE_ID" },
						new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
				selectQuery.addJoin(affectedPatchStatusJoin);
				Join computerJoin = new Join("Resource", "Computer",
						new String[] { "RESOURCE_ID" },
						new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
				selectQuery.addJoin(computerJoin);
				Join osFamilyJoin = new Join("Computer", "OSFamily", new String[] { "OSFAMILY_ID" },
                        new String[] { "OSFAMILY_ID" }, Join.LEFT_JOIN);


			    selectQuery.addJoin(osFamilyJoin);


			// Saved before the loop so each pass builds its WHERE from the same base criteria
			// instead of the previous pass's full criteria.
			Criteria crit = selectQuery.getCriteria();

			for (int i = 0; i < columnList.length; i++) {
				Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
				String columnAlias = columnList[i];
				// 200 adds no status filter, so SCANNED_SYSTEM counts every affected status row;
				// INSTALLED_SYSTEM filters on status 201 and FAILED_SYSTEM on 202 together with a
				// failed deploy status.
				if (columnAlias.equalsIgnoreCase("MISSING_SYSTEM")) {
					criteriaStatus = 202;
				} else if (columnAlias.equalsIgnoreCase("INSTALLED_SYSTEM")) {
					criteriaStatus = 201;
				} else if (columnAlias.equalsIgnoreCase("FAILED_SYSTEM")) {
					criteriaStatus = 202;
				}
				logger.log(Level.FINEST,columnAlias);
				if (columnAlias.equalsIgnoreCase("FAILED_SYSTEM")) {

					Criteria JoinCrit1 = new Criteria(Column.getColumn(
							"AffectedPatchStatus", "RESOURCE_ID"), Column
							.getColumn("InstallPatchStatus", "RESOURCE_ID"),
							QueryConstants.EQUAL);
					Criteria JoinCrit2 = new Criteria(Column.getColumn(
							"AffectedPatchStatus", "PATCH_ID"), Column
							.getColumn("InstallPatchStatus", "PATCH_ID"),
							QueryConstants.EQUAL);
					Join failedCountJoin = new Join("AffectedPatchStatus",
							"InstallPatchStatus", JoinCrit1.and(JoinCrit2),
							Join.INNER_JOIN);
					selectQuery.addJoin(failedCountJoin);

				}
				// The previous pass's select columns are removed, from the end of the list, before
				// this pass's columns are added.
				List cols = selectQuery.getSelectColumns();
				for (int j = cols.size() - 1; j >= 0; j--) {
					selectQuery.removeSelectColumn((Column) cols.get(j));
				}
				Column patchcolumn = Column.getColumn("Patch", "PATCHID");
				// The count is a distinct count of resources, so a computer matched through
				// several joined rows counts once per patch and customer.
				Column resourcecount = new Column("AffectedPatchStatus",
						"RESOURCE_ID", columnAlias);
				resourcecount = resourcecount.distinct();
				resourcecount = resourcecount.count();
				// The alias is applied again on the final counted column, because
				// updateCustomerAffectedSystemCount uses the dataset's third column name as the
				// table column.
				resourcecount.setColumnAlias(columnAlias);

				Column customerCol = new Column("Resource","CUSTOMER_ID");
				selectQuery.addSelectColumn(customerCol);
				selectQuery.addSelectColumn(patchcolumn);
				selectQuery.addSelectColumn(resourcecount);

				List list = new ArrayList();
				list.add(customerCol);
				list.add(patchcolumn);
				// For technicians the result is also grouped by login id, and the target table
				// changes to TechAffSystemCount.
				if (techID != null) {
					tableName = "TechAffSystemCount";
					Criteria userCriteria = new Criteria(
							Column
							.getColumn("UserResourceMapping", "LOGIN_ID"),
							techID, QueryConstants.IN);
					// The full-list query already joins UserResourceMapping with the login filter;
					// the patch-limited query does not, so the join is added here once. In both
					// forms the login filter sits in the join condition, so passes after the first
					// stay limited to the given technicians.
					if(!selectQuery.getTableList().contains(Table.getTable("UserResourceMapping"))){
						Criteria joincriteria = (new Criteria(Column
								.getColumn("Resource", "RESOURCE_ID"), Column
								.getColumn("UserResourceMapping",
										"RESOURCE_ID"), QueryConstants.EQUAL));
						joincriteria = joincriteria.and(userCriteria);
					
						Join userJoin = new Join("Resource",
								"UserResourceMapping", joincriteria, Join.INNER_JOIN);
						selectQuery.addJoin(userJoin);
					}
					Column grpByCol2 = new Column("UserResourceMapping",
					"LOGIN_ID");
					list.add(grpByCol2);
					if(count<1){
					scopeCriteria = scopeCriteria.and(userCriteria);
					count++;
					}
					selectQuery.addSelectColumn(grpByCol2);
				}

				GroupByClause grp = new GroupByClause(list);
				selectQuery.setGroupByClause(grp);
				if (criteriaStatus != 200) {
					joinCriteria = new Criteria(Column.getColumn(
							"AffectedPatchStatus", "STATUS_ID"), criteriaStatus,
							QueryConstants.EQUAL);
					scopeCriteria = scopeCriteria.and(joinCriteria);

				}
				if (columnAlias.equalsIgnoreCase("FAILED_SYSTEM")) {
					Criteria failedCrit = new Criteria(Column.getColumn(
							"InstallPatchStatus", "DEPLOY_STATUS_ID"),StatusConstants.PATCH_DEPLOY_FAIL, QueryConstants.EQUAL);
					scopeCriteria = scopeCriteria.and(failedCrit);
				}
				// The customer filter is applied on every pass, which is what limits the
				// patch-limited query to these customers.
				Criteria resCriteria = new Criteria(Column.getColumn("Resource",
				"CUSTOMER_ID"), custID, QueryConstants.IN);
				scopeCriteria = scopeCriteria.and(resCriteria);
				selectQuery.setCriteria(PatchUtil.getInstance().setLinuxCriteria(crit.and(scopeCriteria)));
				SyMLogger.debug(
						logger,
						sourceClass,
						"updateCustomerScannedSystem",
						"CustomerPatchReportHandler : updateTechScannedSystem : query : "
						+ relapiadd.getSelectSQL(selectQuery));
				ds  = relapiadd.executeQuery(selectQuery, conn);
				systemDataObject = updateCustomerAffectedSystemCount(systemDataObject, ds, tableName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
			if (ds != null) {
					ds.close();
				}
			if(conn!=null){

				conn.close();
			}}catch(Exception ee){
				ee.printStackTrace();
			}
		}
		return systemDataObject;
	}

	/**
	 * Rebuilds the patch status rows for the customers, or for the technicians within them: one
	 * delete statement, then three insert-into-select statements for Installed (201), Missing
	 * (202) and Partial (203). The SQL text comes from PatchDBUtil. If any statement fails the
	 * rest are skipped and only the message is logged, so the table may hold a partial set until
	 * the next run.
	 */
	public void updateAffectedPatchStatus(Long[] techId, Long[] custId) {
		try {
			RelationalAPI relapi = RelationalAPI.getInstance();
			if (techId != null) {
				String sqlString = PatchDBUtil.getInstance()
				.getPatchDeleteTechAffPatchStatusSummarySQL(custId,
						techId);
				SyMLogger.info(logger, sourceClass,
						"updateAffectedPatchStatus", "SQLString " + sqlString);
				relapi.execute(sqlString);
				sqlString = DBUtil
				.getInsertIntoSelectQuery(
						"TechAffPatchStatus",
						PatchDBUtil
						.getInstance()
						.getPatchInsertTechAffPatchStatusSQL(
								custId,
								techId,
								"Installed",
								201)
				);
				SyMLogger.info(logger, sourceClass,
						"updateAffectedPatchStatus", "SQLString " + sqlString);
				relapi.execute(sqlString);
				sqlString = DBUtil
				.getInsertIntoSelectQuery(
						"TechAffPatchStatus",
						PatchDBUtil
						.getInstance()
						.getPatchInsertTechAffPatchStatusSQL(
								custId,
								techId,
								"Missing",
								202));
				SyMLogger.info(logger, sourceClass,
						"updateAffectedPatchStatus", "SQLString " + sqlString);
				relapi.execute(sqlString);
				sqlString = DBUtil
				.getInsertIntoSelectQuery(
						"TechAffPatchStatus",
						PatchDBUtil
						.getInstance()
						.getPatchInsertTechAffPatchStatusSQL(
								custId,
								techId,
								"Partial",
								203));
				SyMLogger.info(logger, sourceClass,
						"updateAffectedPatchStatus", "SQLString " + sqlString);
				relapi.execute(sqlString);
			} else {
				String sqlString = PatchDBUtil.getInstance()
				.getPatchDeleteCustAffPatchStatusSummarySQL(custId);
				SyMLogger.info(logger, sourceClass,
						"updateAffectedPatchStatus", "SQLString " + sqlString);
				relapi.execute(sqlString);
				sqlString = DBUtil
				.getInsertIntoSelectQuery(
						"CustAffPatchStatus",
						PatchDBUtil
						.getInstance()
						.getPatchInsertCustAffPatchStatusSQL(
								custId,
								"Installed",
								201));

				SyMLogger.info(logger, sourceClass,
						"updateAffectedPatchStatus", "SQLString " + sqlString);
				relapi.execute(sqlString);
				sqlString = DBUtil
				.getInsertIntoSelectQuery(
						"CustAffPatchStatus",
						PatchDBUtil.getInstance()
						.getPatchInsertCustAffPatchStatusSQL(
								custId,
								"Missing",
								202));

				SyMLogger.info(logger, sourceClass,
						"updateAffectedPatchStatus", "SQLString " + sqlString);
				relapi.execute(sqlString);
				sqlString = DBUtil
				.getInsertIntoSelectQuery(
						"CustAffPatchStatus",
						PatchDBUtil
						.getInstance()
						.getPatchInsertCustAffPatchStatusSQL(
								custId,
								"Partial",
								203));

				SyMLogger.info(logger, sourceClass,
						"updateAffectedPatchStatus", "SQLString " + sqlString);
				relapi.execute(sqlString);

			}

		} catch (Exception e) {
			SyMLogger.info(logger, sourceClass, "updateAffectedPatchStatus",
					"AffectedPatchStatus Update is failed due to "
					+ e.getMessage());
		}
	}

	/**
	 * Loads every TechAffPatchStatus row for the given technicians and customers into a
	 * DataObject. A failure is logged at debug level and null is returned.
	 */
	private DataObject getTechAffPatchStatusDO(Long[] techId, Long[] custId) {
		DataObject dobj = null;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(new Table(
			"TechAffPatchStatus"));
			selectQuery.addSelectColumn(new Column(null, "*"));
			Criteria criteria = new Criteria(Column.getColumn(
					"TechAffPatchStatus", "TECH_ID"), techId,  QueryConstants.IN);
			criteria = criteria.and(new Criteria(Column.getColumn(
					"TechAffPatchStatus", "CUSTOMER_ID"), custId,  QueryConstants.IN));

			selectQuery.setCriteria(criteria);
			RelationalAPI relapi = RelationalAPI.getInstance();
			SyMLogger
			.debug(
					logger,
					sourceClass,
					"getTechAffPatchStatusDO",
					"CustomerPatchReportHandler : getTechAffPatchStatusDO : query : "
					+ relapi.getSelectSQL(selectQuery));
			dobj = SyMUtil.getPersistence().get(selectQuery);
		} catch (Exception e) {
			SyMLogger.debug(logger, sourceClass, "getTechAffPatchStatusDO",
					"Exception details :" + e);
		}
		return dobj;
	}

	/**
	 * Loads every CustAffPatchStatus row for the given customers; a failure is logged and null is
	 * returned.
	 */
	private DataObject getCustAffPatchStatusDO(Long[] custId) {
		DataObject dobj = null;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(new Table(
			"CustAffPatchStatus"));
			selectQuery.addSelectColumn(new Column(null, "*"));
			Criteria criteria = new Criteria(Column.getColumn(
					"CustAffPatchStatus", "CUSTOMER_ID"), custId,  QueryConstants.IN);
			selectQuery.setCriteria(criteria);
			RelationalAPI relapi = RelationalAPI.getInstance();
			SyMLogger
			.debug(
					logger,
					sourceClass,
					"getCustAffPatchStatusDO",
					"CustomerPatchReportHandler : getCustAffPatchStatusDO : query: "
					+ relapi.getSelectSQL(selectQuery));
			dobj = SyMUtil.getPersistence().get(selectQuery);
		} catch (Exception e) {
			SyMLogger.debug(logger, sourceClass, "getTechAffPatchStatusDO",
					"Exception details :" + e);
		}
		return dobj;
	}

	/**
	 * Builds the report rows in memory and writes them in one update. A skeleton row is added per
	 * technician or per customer, then four updaters fill columns by matching those rows with
	 * criteria. updateManagedComputersCount must run first: it deletes the stored rows for the
	 * scope and sets TOTAL_SYSTEMS, which updateScannedStatusCount reads. Failures are logged at
	 * debug level only.
	 */
	public void updatePatchReports(Long[] techId, Long[] custId) {
		try {
			DataObject patchReportDO = SyMUtil.getPersistence()
			.constructDataObject();
			HashMap detailsMap = new HashMap();
			Row patchRepRow = null;
			if (techId != null) {
				// Only the first customer id is used for technician rows, so technician callers
				// pass a single customer.
				Long defaultCustID = custId[0];
				detailsMap.put("TABLE_NAME", "TechnicianPatchReports");
				detailsMap.put("TECH_ID", techId);
				detailsMap.put("CUST_ID", custId);

				for (int i = 0; i < techId.length; i++) {
					patchRepRow = new Row("TechnicianPatchReports");
					patchRepRow.set("TECH_ID",techId[i]);
					patchRepRow.set("CUSTOMER_ID",defaultCustID);
					patchReportDO.addRow(patchRepRow);
				}
				updateManagedComputersCount(patchReportDO, detailsMap);
				updateScannedStatusCount(patchReportDO, detailsMap);
				updateResourceHealthCount(patchReportDO, detailsMap);
				updateAffectedPatchCount(patchReportDO, detailsMap);
			} else {
				detailsMap.put("TABLE_NAME", "CustomerPatchReports");
				detailsMap.put("CUST_ID", custId);

				for (int i = 0; i < custId.length; i++) {
					patchRepRow = new Row("CustomerPatchReports");
					patchRepRow.set("CUSTOMER_ID",custId[i]);
					patchReportDO.addRow(patchRepRow);
				}
				updateManagedComputersCount(patchReportDO, detailsMap);
				updateScannedStatusCount(patchReportDO, detailsMap);
				updateResourceHealthCount(patchReportDO, detailsMap);
				updateAffectedPatchCount(patchReportDO, detailsMap);
			}
			SyMLogger.info(logger, sourceClass,"CustomerPatchReportHandler","updatePatchReports : DO " + patchReportDO);
			SyMUtil.getPersistence().update(patchReportDO);
		} catch (Exception e) {
			SyMLogger
			.debug(
					logger,
					sourceClass,
					"CustomerPatchReportHandler",
					"CustomerPatchReportHandler : updatePatchReports Exception details :"
					+ e);
		}
	}

	/**
	 * Counts distinct managed computers in scope per customer, and per login for technicians, and
	 * stores each count as TOTAL_SYSTEMS on the matching skeleton row. It first deletes the stored
	 * report rows for the same scope, so the skeleton rows written later by updatePatchReports
	 * take their place. A customer or technician with no managed computers gets no TOTAL_SYSTEMS
	 * value from here.
	 */
	public void updateManagedComputersCount(DataObject patchReportDO,
			HashMap detailsMap) {
		synchronized (MANAGED_COMP_COUNT_LOCK) {
			String tableName = detailsMap.get("TABLE_NAME").toString();
			Long[] techID = (Long[]) detailsMap.get("TECH_ID");
			Long[] custID = (Long[]) detailsMap.get("CUST_ID");

			// Defaults to customer report rows; the technician branch below replaces it with
			// customer plus technician criteria.
			Criteria deleteCriteria = new Criteria(Column.getColumn("CustomerPatchReports", "CUSTOMER_ID"), custID, QueryConstants.IN);

			SelectQuery query = new SelectQueryImpl(Table
					.getTable("Resource"));
			Join resourceJoin = new Join("Resource", "ManagedComputer",new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(resourceJoin);

			Join computerJoin = new Join("Resource", "Computer",
					new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(computerJoin);

			Join osFamilyJoin = new Join("Computer", "OSFamily", new String[] { "OSFAMILY_ID" },
                    new String[] { "OSFAMILY_ID" }, Join.LEFT_JOIN);
			query.addJoin(osFamilyJoin);

			Criteria cri = SoMUtil.getInstance().getScopeCriteria();
			Criteria custCriteria = new Criteria(Column.getColumn(
					"Resource", "CUSTOMER_ID"), custID, QueryConstants.IN);
			cri = cri.and(custCriteria);
			Column selectCol = new Column("Resource", "RESOURCE_ID");
			selectCol = selectCol.distinct();
			selectCol = selectCol.count();

			Column grpByCol1 = new Column("Resource", "CUSTOMER_ID");

			List list = new ArrayList();
			list.add(grpByCol1);
			query.addSelectColumn(grpByCol1);
			query.addSelectColumn(selectCol);
			if (techID != null) {
				Join userJoin = new Join("ManagedComputer",
						"UserResourceMapping",new String[] { "RESOURCE_ID" },
						new String[] { "RESOURCE_ID" } , Join.INNER_JOIN);
				Criteria userCriteria = new Criteria(
						Column
						.getColumn("UserResourceMapping", "LOGIN_ID"),
						techID,  QueryConstants.IN);

				Column grpByCol3 = new Column("UserResourceMapping",
				"LOGIN_ID");

				list.add(grpByCol3);
				query.addJoin(userJoin);
				cri = cri.and(userCriteria).and(SoMUtil.getInstance().getScopeCriteria());
				query.addSelectColumn(grpByCol3);
				deleteCriteria = new Criteria(Column.getColumn("TechnicianPatchReports", "CUSTOMER_ID"), custID, QueryConstants.IN);
				 deleteCriteria= deleteCriteria.and(new Criteria(Column.getColumn("TechnicianPatchReports", "TECH_ID"), techID, QueryConstants.IN));

			}
			GroupByClause grp = new GroupByClause(list);
			query.setGroupByClause(grp);
			query.setCriteria(PatchUtil.getInstance().setLinuxCriteria(cri));

			// The delete runs before the count query, so a failed query still leaves the old rows
			// removed.
			removeOldData(tableName,deleteCriteria);
			Connection conn = null;
			DataSet ds = null;
			RelationalAPI relapi = RelationalAPI.getInstance();
			try {
				relapi.getSelectSQL(query);
				conn = relapi.getConnection();
				ds  = relapi.executeQuery(query, conn);
				SyMLogger
				.debug(logger,sourceClass,"updateManagedComputersCount","CustomerPatchReportHandler : updateManagedComputersCount : query  : "
						+ relapi.getSelectSQL(query));
				// Example: a result row (5, 40) sets TOTAL_SYSTEMS 40 on the row whose CUSTOMER_ID
				// is 5; for technicians the third column also picks TECH_ID.
				while (ds.next()) {
					HashMap arrgMap = new HashMap();
					HashMap colList = new HashMap();
					Long techid = null;
					String columnName = "TOTAL_SYSTEMS";
					Long custid = (Long) ds.getValue(1);
					Integer count = (Integer) ds.getValue(2);
					Criteria crit = new Criteria(Column.getColumn(
							"CustomerPatchReports", "CUSTOMER_ID"),custid, QueryConstants.EQUAL);
					if (tableName.equalsIgnoreCase("TechnicianPatchReports")) {
						techid = (Long) ds.getValue(3);
						columnName = "TOTAL_SYSTEMS";
						crit= new Criteria(Column.getColumn("TechnicianPatchReports", "CUSTOMER_ID"), custid, QueryConstants.EQUAL);
						crit= crit.and(new Criteria(Column.getColumn("TechnicianPatchReports", "TECH_ID"), techid, QueryConstants.EQUAL));
					}

					colList.put(columnName, count);
					arrgMap.put("COLUMN_LIST", colList);
					arrgMap.put("TABLE_NAME", tableName);
					arrgMap.put("CRITERIA", crit);
					updatePatchReportRow(patchReportDO, arrgMap);
				}
			} catch (Exception e) {
				SyMLogger.debug(logger,sourceClass,"updateManagedComputersCount","Exception Occurred in updatePatchReportsColumn : storing in dobj");
				e.printStackTrace();
			} finally {
				try {
					if (ds != null) {
						ds.close();
					}
					if (conn != null) {
						conn.close();
					}
				} catch (Exception e) {
					SyMLogger.info(logger, sourceClass,
							"updateManagedComputersCount",
							"Could not close the connection!!" + e);
				}

			}
		}
	}

	/**
	 * Groups managed computers in scope by customer, login for technicians, and scan status, then
	 * fills scan columns on the skeleton rows. Status 226 fills SCAN_FAILURE_COUNT and 228 fills
	 * SCAN_SUCCESS_COUNT; groups with any other status set nothing. It reads TOTAL_SYSTEMS from
	 * the row, so updateManagedComputersCount must run before it.
	 */
	public void updateScannedStatusCount(DataObject patchReportDO,
			HashMap detailsMap) {
		String tableName = detailsMap.get("TABLE_NAME").toString();
		Long[] techID = (Long[]) detailsMap.get("TECH_ID");
		Long[] custID = (Long[]) detailsMap.get("CUST_ID");
		Connection conn = null;
		DataSet ds = null;


		SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));

		Join resourceJoin1 = new Join("ManagedComputer", "PatchClientScanStatus", new String[] { "RESOURCE_ID" },
				new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
		Join resourceJoin2 = new Join("ManagedComputer", "Resource",
				new String[] { "RESOURCE_ID" },
				new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
		query.addJoin(resourceJoin1);
		query.addJoin(resourceJoin2);

		Join computerJoin = new Join("Resource", "Computer",
				new String[] { "RESOURCE_ID" },
				new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
		query.addJoin(computerJoin);

		Join osFamilyJoin = new Join("Computer", "OSFamily", new String[] { "OSFAMILY_ID" },
                new String[] { "OSFAMILY_ID" }, Join.LEFT_JOIN);
		query.addJoin(osFamilyJoin);

		Criteria cri = SoMUtil.getInstance().getScopeCriteria();
		Criteria custCriteria = new Criteria(
				Column.getColumn("Resource", "CUSTOMER_ID"), custID,  QueryConstants.IN);
		cri = cri.and(custCriteria);
		Column selectCol = new Column("ManagedComputer", "RESOURCE_ID");
		selectCol = selectCol.distinct();
		selectCol = selectCol.count();

		Column grpByCol1 = new Column("Resource", "CUSTOMER_ID");
		Column grpByCol2 = new Column("PatchClientScanStatus", "SCAN_STATUS_ID");

		List list = new ArrayList();
		list.add(grpByCol1);
		list.add(grpByCol2);
		query.addSelectColumn(grpByCol1);
		query.addSelectColumn(grpByCol2);
		query.addSelectColumn(selectCol);
		if (techID != null) {
			Join userJoin = new Join("ManagedComputer",
					"UserResourceMapping", new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" } , Join.INNER_JOIN);
			Criteria userCriteria = new Criteria(Column
					.getColumn("UserResourceMapping", "LOGIN_ID"),
					techID,  QueryConstants.IN);

			Column grpByCol3 = new Column("UserResourceMapping", "LOGIN_ID");

			list.add(grpByCol3);
			query.addJoin(userJoin);
			cri = cri.and(userCriteria);
			query.addSelectColumn(grpByCol3);
		}
		GroupByClause grp = new GroupByClause(list);
		query.setGroupByClause(grp);
		query.setCriteria(PatchUtil.getInstance().setLinuxCriteria(cri));

		RelationalAPI relapi = RelationalAPI.getInstance();
		try {
			conn = relapi.getConnection();
			ds  = relapi.executeQuery(query, conn);
			SyMLogger.debug(logger,sourceClass,"updateScannedStatusCount",
					"CustomerPatchReportHandler : updateScannedStatusCount : query : "
					+ relapi.getSelectSQL(query));
			while (ds.next()) {
				HashMap arrgMap = new HashMap();
				HashMap colList = new HashMap();
				Long techid = null;
				String columnName = null;
				String scanSysColumn = "SCANNED_SYSTEM_COUNT";
				String unscanSysColumn = "UNSCANNED_SYSTEM_COUNT";
				String totalSysColumn = "TOTAL_SYSTEMS";
				Long custid = (Long) ds.getValue(1);
				Integer scanStatus = (Integer) ds.getValue(2);
				Integer count = (Integer) ds.getValue(3);
				// Customer criteria by default; the technician branch replaces it with criteria on
				// both customer and technician ids.
				Criteria crit = new Criteria(Column.getColumn(
						"CustomerPatchReports", "CUSTOMER_ID"),custid, QueryConstants.EQUAL);
				columnName = (scanStatus == 226) ? "SCAN_FAILURE_COUNT"
						: null;
				columnName = (columnName == null)
				&& (scanStatus == 228) ? "SCAN_SUCCESS_COUNT"
						: columnName;
				if (tableName.equalsIgnoreCase("TechnicianPatchReports")) {
					columnName = null;
					scanSysColumn = "SCANNED_SYSTEM_COUNT";
					unscanSysColumn = "UNSCANNED_SYSTEM_COUNT";
					totalSysColumn = "TOTAL_SYSTEMS";
					techid = (Long) ds.getValue(4);
					columnName = "TOTAL_SYSTEMS";
					crit= new Criteria(Column.getColumn("TechnicianPatchReports", "CUSTOMER_ID"), custid, QueryConstants.EQUAL);
					crit= crit.and(new Criteria(Column.getColumn("TechnicianPatchReports", "TECH_ID"), techid, QueryConstants.EQUAL));

					columnName = (scanStatus == 226) ? "SCAN_FAILURE_COUNT"
							: null;
							columnName = (columnName == null)
							&& (scanStatus == 228) ? "SCAN_SUCCESS_COUNT"
									: columnName;
				}
				// SCANNED_SYSTEM_COUNT adds up across the 226 and 228 groups, and
				// UNSCANNED_SYSTEM_COUNT is recomputed from the running total each time. Example:
				// total 10, failure group 2 gives scanned 2 and unscanned 8, then success group 5
				// gives scanned 7 and unscanned 3. If either stored value is null, unboxing throws
				// and the catch below ends processing of the remaining groups.
				if (columnName != null) {

					colList.put(columnName, count);
					int scanSysCnt = count
					+ (Integer) getPatchReportRowValue(patchReportDO,
							tableName, scanSysColumn, crit);
					int totalSysCnt =((Integer) getPatchReportRowValue(patchReportDO, tableName, totalSysColumn, crit)) - scanSysCnt;
					colList.put(scanSysColumn,scanSysCnt);
					colList.put(unscanSysColumn,totalSysCnt);
				}
				arrgMap.put("COLUMN_LIST", colList);
				arrgMap.put("TABLE_NAME", tableName);
				arrgMap.put("CRITERIA", crit);
				updatePatchReportRow(patchReportDO, arrgMap);
			}
		} catch (Exception e) {
			SyMLogger.debug(logger,sourceClass,"updateScannedStatusCount",
			"Exception Occurred in updateScannedStatusCount : storing in dobj : ");
			e.printStackTrace();
		} finally {
			try {
				if (ds != null) {
					ds.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				SyMLogger.info(logger, sourceClass, "updateScannedStatusCount", "Could not close the connection!!" + e);
			}
		}
	}

	/**
	 * Groups managed computers in scope by customer, login for technicians, and PMResHealthStatus
	 * health status, and stores each count in the matching health column. Status 0 to 3 map to
	 * UNKNOWN_COUNT, HEALTHY_COUNT, MODERATE_VULNERABLE_COUNT and HIGHLY_VULNERABLE_COUNT. Any
	 * other status makes the map lookup null, the toString call throws, and the catch ends
	 * processing of the remaining groups.
	 */
	public void updateResourceHealthCount(DataObject patchReportDO,
			HashMap detailsMap) {
		synchronized (HEALTH_CALC_LOCK) {
			String tableName = detailsMap.get("TABLE_NAME").toString();
			Long[] techID = (Long[]) detailsMap.get("TECH_ID");
			Long[] custID = (Long[]) detailsMap.get("CUST_ID");
			Connection conn = null;
			DataSet ds = null;

			SelectQuery query = new SelectQueryImpl(Table
					.getTable("ManagedComputer"));
			Join resourceJoin1 = new Join("ManagedComputer", "PMResHealthStatus",new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			Join resourceJoin2 = new Join("ManagedComputer", "Resource",
					new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(resourceJoin1);
			query.addJoin(resourceJoin2);
			Join computerJoin = new Join("Resource", "Computer",
					new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(computerJoin);
			
			Join osFamilyJoin = new Join("Computer", "OSFamily", new String[] { "OSFAMILY_ID" },
	                new String[] { "OSFAMILY_ID" }, Join.LEFT_JOIN);
					query.addJoin(osFamilyJoin);

			Criteria cri = SoMUtil.getInstance().getScopeCriteria();
			Criteria custCriteria = new Criteria(Column.getColumn(
					"Resource", "CUSTOMER_ID"), custID,  QueryConstants.IN);
			cri = cri.and(custCriteria);
			Column selectCol = new Column("PMResHealthStatus", "RESOURCE_ID");
			selectCol = selectCol.distinct();
			selectCol = selectCol.count();

			Column grpByCol1 = new Column("Resource", "CUSTOMER_ID");
			Column grpByCol2 = new Column("PMResHealthStatus","HEALTH_STATUS");

			List list = new ArrayList();
			list.add(grpByCol1);
			list.add(grpByCol2);
			query.addSelectColumn(grpByCol1);
			query.addSelectColumn(grpByCol2);
			query.addSelectColumn(selectCol);
			if (techID != null) {
				Join userJoin = new Join("ManagedComputer",
						"UserResourceMapping",new String[] { "RESOURCE_ID" },
						new String[] { "RESOURCE_ID" } , Join.INNER_JOIN);
				Criteria userCriteria = new Criteria(Column.getColumn("UserResourceMapping",
						"LOGIN_ID"),techID,  QueryConstants.IN);

				Column grpByCol3 = new Column("UserResourceMapping","LOGIN_ID");

				list.add(grpByCol3);
				query.addJoin(userJoin);
				cri = cri.and(userCriteria);
				query.addSelectColumn(grpByCol3);
			}
			GroupByClause grp = new GroupByClause(list);
			query.setGroupByClause(grp);
			query.setCriteria(PatchUtil.getInstance().setLinuxCriteria(cri));

			RelationalAPI relapi = RelationalAPI.getInstance();
			try {
				conn = relapi.getConnection();
				ds = relapi.executeQuery(query, conn);
				SyMLogger.debug(logger,sourceClass,"updateResourceHealthCount",
						"CustomerPatchReportHandler : updateResourceHealthCount : query : "
						+ relapi.getSelectSQL(query));
				while (ds.next()) {
					HashMap arrgMap = new HashMap();
					HashMap colList = new HashMap();
					Long techid = null;
					String columnName = null;
					Long custid = (Long) ds.getValue(1);
					Integer healthStatus = (Integer) ds.getValue(2);
					Integer count = (Integer) ds.getValue(3);
					Criteria crit = new Criteria(Column.getColumn(
							"CustomerPatchReports", "CUSTOMER_ID"),custid, QueryConstants.EQUAL);
					HashMap columnList = new HashMap();
					columnList.put(0, "UNKNOWN_COUNT");
					columnList.put(1, "HEALTHY_COUNT");
					columnList.put(2, "MODERATE_VULNERABLE_COUNT");
					columnList.put(3, "HIGHLY_VULNERABLE_COUNT");
					if (tableName.equalsIgnoreCase("TechnicianPatchReports")) {
						techid = (Long) ds.getValue(4);
						crit= new Criteria(Column.getColumn("TechnicianPatchReports", "CUSTOMER_ID"), custid, QueryConstants.EQUAL);
						crit= crit.and(new Criteria(Column.getColumn("TechnicianPatchReports", "TECH_ID"), techid, QueryConstants.EQUAL));

						columnList.clear();
						columnList.put(0, "UNKNOWN_COUNT");
						columnList.put(1, "HEALTHY_COUNT");
						columnList.put(2, "MODERATE_VULNERABLE_COUNT");
						columnList.put(3, "HIGHLY_VULNERABLE_COUNT");
					}
					// Example: a result row (5, 2, 6) sets MODERATE_VULNERABLE_COUNT 6 on customer
					// 5's row.
					columnName = (columnList.get(healthStatus)).toString();
					if (columnName != null) {
						colList.put(columnName, count);
					}
					arrgMap.put("COLUMN_LIST", colList);
					arrgMap.put("TABLE_NAME", tableName);
					arrgMap.put("CRITERIA", crit);
					updatePatchReportRow(patchReportDO, arrgMap);
				}
			} catch (Exception e) {
				SyMLogger.debug(logger,sourceClass,"updateResourceHealthCount",
				"Exception Occurred in updateResourceHealthCount : storing in dobj : ");
				e.printStackTrace();
			} finally {
				try {
					if (ds != null) {
						ds.close();
					}
					if (conn != null) {
						conn.close();
					}
				} catch (Exception e) {
					SyMLogger.info(logger, sourceClass,
							"updateResourceHealthCount",
							"Could not close the connection!!" + e);
				}
			}
		}
	}

	/**
	 * Fills patch counts on each report row from the status rows rebuilt by
	 * updateAffectedPatchStatus, so it must run after that step. INSTALLED_PATCHES counts the
	 * installed status, MISSING_PATCHES counts missing plus partially installed, UNKNOWN_PATCHES
	 * counts status 204, and APPLICABLE_PATCHES is their sum. Example: 3 installed, 4 missing, 1
	 * partial and 0 unknown give MISSING_PATCHES 5 and APPLICABLE_PATCHES 8.
	 */
	public void updateAffectedPatchCount(DataObject patchReportDO,
			HashMap detailsMap) {
		try {
			synchronized (PATCH_COUNT_LOCK) {
				String tableName = detailsMap.get("TABLE_NAME").toString();
				Long[] techID = (Long[]) detailsMap.get("TECH_ID");
				Long[] custID = (Long[]) detailsMap.get("CUST_ID");

				HashMap arrgMap = new HashMap();
				HashMap colList = new HashMap();
				Criteria cri = null;
				Criteria reportCriteria = null;
				DataObject dataObject = null;
				Persistence persistence = SyMUtil.getPersistence();
				arrgMap.put("TABLE_NAME", tableName);
				// All three timestamps come from the stored patch_summary_start_time parameter, or
				// the current time when it is absent. A value that is not a number makes parseLong
				// throw, and the catch below skips every remaining row.
				String patch_summary_start_time= SyMUtil.getSyMParameter("patch_summary_start_time");
				if(patch_summary_start_time==null){
					patch_summary_start_time= System.currentTimeMillis()+"";
				}
				
				
				if (tableName.equalsIgnoreCase("TechnicianPatchReports")) {

					// Technician rows all belong to the first customer id, matching the skeleton
					// rows built by updatePatchReports.
					for (int i = 0; i < techID.length; i++) {
						int affectedPatches = 0;
						cri = new Criteria(Column.getColumn("TechAffPatchStatus", "CUSTOMER_ID"), custID[0],  QueryConstants.EQUAL);
						cri = cri.and(new Criteria(Column.getColumn("TechAffPatchStatus", "TECH_ID"), techID[i],  QueryConstants.EQUAL));
						dataObject = persistence.get("TechAffPatchStatus", cri);
						Criteria criteria = new Criteria(Column.getColumn("TechAffPatchStatus", "STATUS_ID"), StatusConstants.PATCH_INSTALLED,  QueryConstants.EQUAL);
						Iterator itr = dataObject.getRows("TechAffPatchStatus",criteria);
						Integer size = DBUtil.getIteratorSize(itr);

						colList.put("INSTALLED_PATCHES", size);
						affectedPatches = affectedPatches + size;

						criteria = new Criteria(Column.getColumn("TechAffPatchStatus", "STATUS_ID"), StatusConstants.PATCH_MISSING,  QueryConstants.EQUAL);
						criteria = criteria.or(new Criteria(Column.getColumn("TechAffPatchStatus", "STATUS_ID"),StatusConstants.PATCH_PARTIALLY_INSTALLED,  QueryConstants.EQUAL));
						itr = dataObject.getRows("TechAffPatchStatus",criteria);
						size = DBUtil.getIteratorSize(itr);
						colList.put("MISSING_PATCHES", size);
						affectedPatches = affectedPatches + size;

						criteria = new Criteria(Column.getColumn("TechAffPatchStatus", "STATUS_ID"), 204,  QueryConstants.EQUAL);
						itr = dataObject.getRows("TechAffPatchStatus",criteria);
						size = DBUtil.getIteratorSize(itr);
						colList.put("UNKNOWN_PATCHES", size);
						affectedPatches = affectedPatches + size;

						colList.put("APPLICABLE_PATCHES", affectedPatches);
						colList.put("REPORT_GENERATED_ON", Long.parseLong(patch_summary_start_time));
						colList.put("PATCH_SUMMARY_TIME", Long.parseLong(patch_summary_start_time));
						colList.put("SYSTEM_SUMMARY_TIME", Long.parseLong(patch_summary_start_time));
						reportCriteria = new Criteria(Column.getColumn("TechnicianPatchReports", "CUSTOMER_ID"), custID[0],  QueryConstants.EQUAL);
						reportCriteria = reportCriteria.and(new Criteria(Column.getColumn("TechnicianPatchReports", "TECH_ID"), techID[i],  QueryConstants.EQUAL));

						// colList and arrgMap are reused for each row, which works because every
						// key is written again on each pass before updatePatchReportRow copies the
						// values.
						arrgMap.put("COLUMN_LIST", colList);
						arrgMap.put("CRITERIA", reportCriteria);

						updatePatchReportRow(patchReportDO, arrgMap);

					}
				} else {

					for (int i = 0; i < custID.length; i++) {
						int affectedPatches = 0;
						cri = new Criteria(Column.getColumn("CustAffPatchStatus", "CUSTOMER_ID"), custID[i],  QueryConstants.EQUAL);
						dataObject = persistence.get("CustAffPatchStatus", cri);
						dataObject = persistence.get("CustAffPatchStatus", cri);
						Criteria criteria = new Criteria(Column.getColumn("CustAffPatchStatus", "STATUS_ID"),StatusConstants.PATCH_INSTALLED,  QueryConstants.EQUAL);
						Integer size = DBUtil.getDOSize(dataObject,"CustAffPatchStatus",criteria);
						colList.put("INSTALLED_PATCHES", size);
						affectedPatches = affectedPatches + size;

						criteria = new Criteria(Column.getColumn("CustAffPatchStatus", "STATUS_ID"), StatusConstants.PATCH_MISSING,  QueryConstants.EQUAL);
						criteria = criteria.or(new Criteria(Column.getColumn("CustAffPatchStatus", "STATUS_ID"),StatusConstants.PATCH_PARTIALLY_INSTALLED,  QueryConstants.EQUAL));
						size = DBUtil.getDOSize(dataObject,"CustAffPatchStatus",criteria);
						colList.put("MISSING_PATCHES", size);
						affectedPatches = affectedPatches + size;

						criteria = new Criteria(Column.getColumn("CustAffPatchStatus", "STATUS_ID"), 204,  QueryConstants.EQUAL);
						size = DBUtil.getDOSize(dataObject,"CustAffPatchStatus",criteria);
						colList.put("UNKNOWN_PATCHES", size);
						affectedPatches = affectedPatches + size;

						colList.put("APPLICABLE_PATCHES", affectedPatches);
						colList.put("REPORT_GENERATED_ON", Long.parseLong(patch_summary_start_time));
						colList.put("PATCH_SUMMARY_TIME", Long.parseLong(patch_summary_start_time));
						colList.put("SYSTEM_SUMMARY_TIME", Long.parseLong(patch_summary_start_time));
						reportCriteria = new Criteria(Column.getColumn("CustomerPatchReports", "CUSTOMER_ID"), custID[i],  QueryConstants.EQUAL);

						arrgMap.put("COLUMN_LIST", colList);
						arrgMap.put("CRITERIA", reportCriteria);
						updatePatchReportRow(patchReportDO, arrgMap);
					}
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
			SyMLogger.info(logger, sourceClass, "updateAffectedPatchCount",
					detailsMap.get("TABLE_NAME")
					+ "  Update is failed due to " + e.getMessage());
		}
	}

	/**
	 * Copies every entry of COLUMN_LIST onto the in-memory row that matches CRITERIA in
	 * TABLE_NAME. Rows are matched only in patchReportDO; nothing is read from the database here.
	 */
	private void updatePatchReportRow(DataObject patchReportDO, HashMap arrMap)
	throws Exception {
		Criteria cri = (Criteria) arrMap.get("CRITERIA");
		String tableName = (String) arrMap.get("TABLE_NAME");
		HashMap colList = (HashMap) arrMap.get("COLUMN_LIST");
		Iterator itrMap = colList.entrySet().iterator();
		while (itrMap.hasNext()) {
			Map.Entry colMap = (Map.Entry) itrMap.next();
			String colName = (String) colMap.getKey();
			Object colValue = colMap.getValue();
			Row res = patchReportDO.getRow(tableName, cri);
			if (res!=null){
				res.set(colName, colValue);
			}
			patchReportDO.updateRow(res);
		}
	}

	/**
	 * Reads one column from the in-memory row that matches the criteria; when no row matches, res
	 * is null and the get call throws.
	 */
	private Object getPatchReportRowValue(DataObject patchReportDO,
			String tableName, String columnName, Criteria criteria)
	throws Exception {
		Row res = patchReportDO.getRow(tableName, criteria);
		return res.get(columnName);

	}

	/**
	 * Wraps copyCustomerDataToTech with start, end and elapsed time logs. Any exception is logged
	 * at info level and not rethrown, so a loop over customers goes on to the next customer.
	 */
	public void copySummaryCustomerToTech(ArrayList techArray, Long customerID) {
		logger.finest("CustomerPatchReportHandler::copySummaryCustomerToTech");

			try {
				Long startTime = System.currentTimeMillis();
				SyMLogger.info(logger, sourceClass,
						"copySummaryCustomerToTech",
						"Copy To Admin Array: New flow: Starts here! "
						+ startTime);

				copyCustomerDataToTech(techArray, customerID);

				Long endTime = System.currentTimeMillis();
				SyMLogger.info(logger, sourceClass,
						"copySummaryCustomerToTech",
						"Copy To Admin Array: New flow: Ends here! " + endTime);

				SyMLogger.info(logger, sourceClass,
						"copySummaryCustomerToTech",
						"Copy To Admin Array: New flow: Time taken: "
						+ (endTime - startTime));
			} catch (Exception e) {
				SyMLogger.info(logger, sourceClass,
						"updateSummaryGlobalSummary",
						"Update is failed due to " + e.getMessage());
			}
	}

	
	private void copyCustDataToTech(ArrayList techArray, Long customerID)
	throws Exception {
		Persistence persistence = SyMUtil.getPersistence();
		try {
			DataObject descObj = persistence.constructDataObject();
			
			Criteria deleteCriteria = new Criteria(
					Column.getColumn("TechAffSystemCount",
					"TECH_ID"), techArray.toArray(),
					QueryConstants.IN);
			deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn(
					"TechAffSystemCount", "CUSTOMER_ID"), customerID,
					QueryConstants.EQUAL));
			removeOldData("TechAffSystemCount", deleteCriteria);	
			
			deleteCriteria = new Criteria(
					Column.getColumn("TechAffPatchStatus",
					"TECH_ID"), techArray.toArray(),
					QueryConstants.IN);
			deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn(
					"TechAffPatchStatus", "CUSTOMER_ID"), customerID,
					QueryConstants.EQUAL));
			removeOldData("TechAffPatchStatus", deleteCriteria);
			
			
			deleteCriteria = new Criteria(
					Column.getColumn("TechnicianPatchReports",
					"TECH_ID"), techArray.toArray(),
					QueryConstants.IN);
			deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn(
					"TechnicianPatchReports", "CUSTOMER_ID"), customerID,
					QueryConstants.EQUAL));
			removeOldData("TechnicianPatchReports", deleteCriteria);
			
			ArrayList patchTechList = PatchUtil.getInstance()
			.getPatchSummaryRequiredTechs(techArray);

			/*
			 * copy the values for technicianpatchreports table
			 */
			Criteria cri = new Criteria(Column.getColumn(
					"CustomerPatchReports", "CUSTOMER_ID"), customerID,
					QueryConstants.EQUAL);
			DataObject dataObject = persistence.get("CustomerPatchReports", cri);

			logger.finest("technicianpatchreports table update");
			Row sourceRow = dataObject.getFirstRow("CustomerPatchReports");

			ArrayList exList = new ArrayList();
			exList.add("PATCH_REPORT_ID");
			exList.add("CUSTOMER_ID");
			for (int i = 0; i < patchTechList.size(); i++) {
				Object loginId = patchTechList.get(i);

				Row descRow = new Row("TechnicianPatchReports");
				
				descRow.set("CUSTOMER_ID", customerID);
				descRow.set("TECH_ID", loginId);
				descRow = DBUtil.copyRow(sourceRow, descRow, exList);
				descObj.addRow(descRow);

			}

			if (!descObj.isEmpty()) {
				persistence.update(descObj);
				descObj = persistence.constructDataObject();
			}

			/*
			 * copy the values for techaffsystemcount table
			 */

			logger.finest("techaffsystemcount table update");
			cri = new Criteria(Column.getColumn("CustAffSystemCount",
					"CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
			dataObject = persistence.get("CustAffSystemCount", cri);
			Iterator sourceItr = dataObject.getRows("CustAffSystemCount");

			while (sourceItr.hasNext()) {
				sourceRow = (Row) sourceItr.next();

				for (int i = 0; i < patchTechList.size(); i++) {
					Object loginId = patchTechList.get(i);
					Row descRow = new Row("TechAffSystemCount");
					descRow.set("CUSTOMER_ID", customerID);
					descRow.set("TECH_ID", loginId);
					descRow = DBUtil.copyRow(sourceRow, descRow, exList);
					descObj.addRow(descRow);
				}

				if (!descObj.isEmpty()) {
					persistence.update(descObj);
					descObj = persistence.constructDataObject();
				}

			}
			
			/*
			 * copy the values for techaffpatchstatus table
			 */

			logger.finest("techaffpatchstatus table update");
			cri = new Criteria(Column.getColumn("CustAffPatchStatus",
					"CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
			dataObject = persistence.get("CustAffPatchStatus", cri);
			sourceItr = dataObject.getRows("CustAffPatchStatus");

			while (sourceItr.hasNext()) {
				sourceRow = (Row) sourceItr.next();

				for (int i = 0; i < patchTechList.size(); i++) {
					Object loginId = patchTechList.get(i);
					Row descRow = new Row("TechAffPatchStatus");
					descRow.set("CUSTOMER_ID", customerID);
					descRow.set("TECH_ID", loginId);
					descRow = DBUtil.copyRow(sourceRow, descRow, exList);
					descObj.addRow(descRow);
				}

				if (!descObj.isEmpty()) {
					persistence.update(descObj);
					descObj = persistence.constructDataObject();
				}

			} 
		} catch (Exception e) {
			SyMLogger.info(logger, sourceClass,
					"updateSummaryGlobalSummary",
					"Update is failed due to " + e.getMessage());
		}

	}

	/**
	 * Replaces the technician summary rows for one customer with copies of that customer's rows.
	 * Rows for every login in techArray are deleted first from TechAffSystemCount,
	 * TechAffPatchStatus and TechnicianPatchReports. Only the logins returned by
	 * getPatchSummaryRequiredTechs are then filled again, so the others are left with no rows for
	 * this customer.
	 */
	private void copyCustomerDataToTech(ArrayList techArray, Long customerID)
	throws Exception {
		logger.info("techArray: "+techArray);
		Criteria deleteCriteria = new Criteria(
				Column.getColumn("TechAffSystemCount",
				"TECH_ID"), techArray.toArray(),
				QueryConstants.IN);
		deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn(
				"TechAffSystemCount", "CUSTOMER_ID"), customerID,
				QueryConstants.EQUAL));
		removeOldData("TechAffSystemCount", deleteCriteria);	
		
		deleteCriteria = new Criteria(
				Column.getColumn("TechAffPatchStatus",
				"TECH_ID"), techArray.toArray(),
				QueryConstants.IN);
		deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn(
				"TechAffPatchStatus", "CUSTOMER_ID"), customerID,
				QueryConstants.EQUAL));
		removeOldData("TechAffPatchStatus", deleteCriteria);
		
		
		deleteCriteria = new Criteria(
				Column.getColumn("TechnicianPatchReports",
				"TECH_ID"), techArray.toArray(),
				QueryConstants.IN);
		deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn(
				"TechnicianPatchReports", "CUSTOMER_ID"), customerID,
				QueryConstants.EQUAL));
		removeOldData("TechnicianPatchReports", deleteCriteria);
		
		ArrayList patchTechList = PatchUtil.getInstance()
						.getPatchSummaryRequiredTechs(techArray);

		logger.info("patchTechList: "+patchTechList);
		/*
		 * copy the values for technicianpatchreports table
		 */
		Criteria cri = new Criteria(Column.getColumn("CustomerPatchReports",
				"CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
		DataObject dataObject = SyMUtil.getPersistence().get(
				"CustomerPatchReports", cri);

		logger.finest("technicianpatchreports table update");
		// Only the first CustomerPatchReports row of the customer is used as the source for every
		// technician's report row.
		Row sourceRow = dataObject.getFirstRow("CustomerPatchReports");
		DataObject descObj = SyMUtil.getPersistence().constructDataObject();

		// PATCH_REPORT_ID and CUSTOMER_ID are left out of the copy; CUSTOMER_ID is already set on
		// the new row, and the source's report id is not carried over.
		ArrayList exList = new ArrayList();
		exList.add("PATCH_REPORT_ID");
		exList.add("CUSTOMER_ID");
		
		for (int i = 0; i < patchTechList.size(); i++) {
			Object techID = patchTechList.get(i);

			Row descRow = new Row("TechnicianPatchReports");
			
			descRow.set("CUSTOMER_ID", customerID);
			descRow.set("TECH_ID", techID);
			descRow = DBUtil.copyRow(sourceRow, descRow, exList);
			descObj.addRow(descRow);
		}

		if (!descObj.isEmpty()) {
			SyMUtil.getPersistence().update(descObj);
		}

		/*
		 * copy the values for techaffsystemcount table
		 */

		logger.finest("techaffsystemcount table update");
		// System counts and patch statuses are copied inside the database with one
		// insert-into-select per technician, rather than row by row through a DataObject. The list
		// elements are cast to Long here, so the helper must return Long login ids.
		for (int i = 0; i < patchTechList.size(); i++) {
			Long loginId = (Long) patchTechList.get(i);
			String copyIntoTascSQL = PatchDBUtil.getInstance()
			.getTechAffSystemCountCopySQL(customerID, loginId);
			copyIntoTascSQL = DBUtil.getInsertIntoSelectQuery(
					"TechAffSystemCount", copyIntoTascSQL);
			RelationalAPI.getInstance().execute(copyIntoTascSQL);
		}
		
		/*
		 * copy the values for techaffpatchstatus table
		 */

		logger.finest("techaffpatchstatus table update");
		for (int i = 0; i < patchTechList.size(); i++) {
			Long loginId = (Long) patchTechList.get(i);
			String copyIntoTapsSQL = PatchDBUtil.getInstance()
			.getTechAffPatchStatusCopySQL(customerID, loginId);
			copyIntoTapsSQL = DBUtil.getInsertIntoSelectQuery(
					"TechAffPatchStatus", copyIntoTapsSQL);
			RelationalAPI.getInstance().execute(copyIntoTapsSQL);
		}
	}

	/**
	 * Non-MSP path: copies the default customer's summary to every login with the
	 * All_Managed_Computer role.
	 */
	public void updateSummaryForAllComputersTechs() {
		SyMLogger.info(logger, sourceClass, "Start",
				"Time" + System.currentTimeMillis());
		ArrayList adminArray = DCCoreUserHandler
		.getLoginIDsForAAARoleName("All_Managed_Computer");
		Long defaultCustID = CustomerInfoUtil.getInstance()
		.getDefaultCustomer();

		SyMLogger.info(logger, sourceClass,
				"copying cust summary for all admin ",
				"copying to AdminArray " + adminArray);
		copySummaryCustomerToTech(adminArray, defaultCustID);
		SyMLogger.info(logger, sourceClass, "End",
				"Time" + System.currentTimeMillis());

	}

	/**
	 * MSP path: for each customer, copies its summary to the users mapped to it. Copy failures are
	 * caught inside copySummaryCustomerToTech, so later customers still run; an exception from
	 * getUsersForCustomer ends the loop.
	 */
	public void updateSummaryForCustomerMappedTechnician(Long[] customerList) {
		try {
			int size = customerList.length;
			for (int custListIdx = 0; custListIdx < size; custListIdx++) {

				Long custId = customerList[custListIdx];
				ArrayList adminArray = CustomerInfoUtil.getInstance()
				.getUsersForCustomer(custId);

				SyMLogger.info(logger, sourceClass,
						"updateSummaryForCustomerMappedTechnician",
						"copy to AdminArray " + adminArray);
				copySummaryCustomerToTech(adminArray, custId);
			}
		} catch (Exception e) {
			SyMLogger.info(logger, sourceClass,
					"updateSummaryForCustomerMappedTechnician",
					" Exception " + e.getMessage());
		}
	}

	// Severity update
	public void updateSeverityPatchCount(Long[] techId, Long[] custId, Long lastUpdatedTime) {

		// Counts distinct non-installed patches per status and severity, and per technician when
		// techId is given, into TechSeverityPatchCnt or CustSeverityPatchCnt. Status 201 is
		// excluded in the query, and partially installed rows are merged into the missing status
		// before being stored. The old rows for the scope are deleted before the new object is
		// written at the end.
		Connection conn = null;
		DataObject dobj = null;
		DataSet affDO = null;
		HashMap detailsMap = new HashMap();
		try {
			dobj = SyMUtil.getPersistence().constructDataObject();
			if (techId != null) {
				SelectQuery selectQuery = new SelectQueryImpl(new Table(
				"TechAffPatchStatus"));
				Column selectCol = new Column("TechAffPatchStatus",
				"PATCH_ID");
				selectCol = selectCol.distinct();
				selectCol = selectCol.count();
				Column grpByCol1 = new Column("TechAffPatchStatus",
				"TECH_ID");
				Column grpByCol4 = new Column("TechAffPatchStatus",
						"CUSTOMER_ID");
				Column grpByCol2 = new Column("TechAffPatchStatus",
						"STATUS_ID");
				Column grpByCol3 = new Column("Patch", "SEVERITYID");
				List list = new ArrayList();
				list.add(grpByCol1);
				list.add(grpByCol4);
				list.add(grpByCol2);
				list.add(grpByCol3);
				GroupByClause grp = new GroupByClause(list);
				selectQuery.setGroupByClause(grp);
				selectQuery.addSelectColumn(grpByCol1);
				selectQuery.addSelectColumn(grpByCol4);
				selectQuery.addSelectColumn(grpByCol2);
				selectQuery.addSelectColumn(grpByCol3);
				selectQuery.addSelectColumn(selectCol);
				Criteria criteria = new Criteria(Column
						.getColumn("TechAffPatchStatus",
						"CUSTOMER_ID"), custId,  QueryConstants.IN);
				Criteria criteria1 = new Criteria(Column
						.getColumn("TechAffPatchStatus",
						"TECH_ID"), techId,  QueryConstants.IN);
				Criteria criteria2 = new Criteria(Column
						.getColumn("TechAffPatchStatus",
						"STATUS_ID"), 201,  QueryConstants.NOT_EQUAL);
				Join join = new Join("TechAffPatchStatus", "Patch",new String[] { "PATCH_ID" },
						new String[] { "PATCHID" }, Join.INNER_JOIN);
				selectQuery.addJoin(join);
				selectQuery.setCriteria(criteria
						.and(criteria1).and(criteria2));
				RelationalAPI relapi = RelationalAPI.getInstance();
				conn = relapi.getConnection();
				String queryy = relapi.getSelectSQL(selectQuery);
				SyMLogger.debug(logger,sourceClass,"getTechAffPatchStatusDO",
						"CustomerPatchReportHandler : getTechAffPatchStatusDO : query : "+queryy);
				affDO = RelationalAPI.getInstance().executeQuery(selectQuery, conn);


				if (affDO != null) {

					// Old technician severity rows for these technicians and customers are deleted
					// before any new row is built in memory.
					Criteria deleteCriteria= new Criteria(Column.getColumn("TechSeverityPatchCnt", "TECH_ID"), techId, QueryConstants.IN);
					deleteCriteria= deleteCriteria.and(new Criteria(Column.getColumn("TechSeverityPatchCnt", "CUSTOMER_ID"), custId, QueryConstants.IN));
					DataAccess.delete("TechSeverityPatchCnt", deleteCriteria);
					detailsMap.put("TABLE_NAME", "TechSeverityPatchCnt");
					while (affDO.next()) {

						Long techID = (Long) affDO.getValue(1);
						Long custID = (Long) affDO.getValue(2);
						Integer patchStatus = (Integer) affDO.getValue(3);
						Integer severity = (Integer) affDO.getValue(4);
						Integer count = (Integer) affDO.getValue(5);
						detailsMap.put("TECH_ID", techID);
						detailsMap.put("CUST_ID", custID);
						detailsMap.put("SEVERITY", severity);
						detailsMap.put("SEVERITYCOUNT", count);
						// Partially installed patches are counted as missing
						if (patchStatus == 203) {
							dobj = updateSeverityPatchDetails(dobj,
									202,
									detailsMap);
						} else {
							dobj = updateSeverityPatchDetails(dobj,
									patchStatus,
									detailsMap);
						}

						deleteCriteria= new Criteria(Column.getColumn("TechSeverityPatchCnt", "CUSTOMER_ID"), custID, QueryConstants.EQUAL);
						deleteCriteria= deleteCriteria.and(new Criteria(Column.getColumn("TechSeverityPatchCnt", "TECH_ID"), techId, QueryConstants.IN));
						removeOldData("TechSeverityPatchCnt",deleteCriteria);
					}
				}
			} else {

				SelectQuery selectQuery = new SelectQueryImpl(new Table(
				"CustAffPatchStatus"));
				Column selectCol = new Column("CustAffPatchStatus",
				"PATCH_ID");
				selectCol = selectCol.distinct();
				selectCol = selectCol.count();
				Column grpByCol1 = new Column("CustAffPatchStatus",
				"CUSTOMER_ID");

				Column grpByCol2 = new Column("CustAffPatchStatus",
						"STATUS_ID");
				Column grpByCol3 = new Column("Patch", "SEVERITYID");
				List list = new ArrayList();
				list.add(grpByCol1);
				list.add(grpByCol2);
				list.add(grpByCol3);
				GroupByClause grp = new GroupByClause(list);
				selectQuery.setGroupByClause(grp);
				selectQuery.addSelectColumn(grpByCol1);
				selectQuery.addSelectColumn(grpByCol2);
				selectQuery.addSelectColumn(grpByCol3);
				selectQuery.addSelectColumn(selectCol);
				Criteria criteria = new Criteria(Column
						.getColumn("CustAffPatchStatus",
						"CUSTOMER_ID"), custId,  QueryConstants.IN);

				Criteria criteria2 = new Criteria(Column
						.getColumn("CustAffPatchStatus",
						"STATUS_ID"), 201,  QueryConstants.NOT_EQUAL);
				Join join = new Join("CustAffPatchStatus", "Patch",new String[] { "PATCH_ID" },
						new String[] { "PATCHID" }, Join.INNER_JOIN);
				selectQuery.addJoin(join);
				selectQuery.setCriteria(criteria.and(criteria2));
				RelationalAPI relapi = RelationalAPI.getInstance();
				conn = relapi.getConnection();
				String queryy = relapi.getSelectSQL(selectQuery);
				SyMLogger
				.debug(logger,sourceClass,"getCustAffPatchStatusDOForSeverity",
						"CustomerPatchReportHandler : getCustAffPatchStatusDOForSeverity : query: "+queryy);
				affDO = RelationalAPI.getInstance().executeQuery(selectQuery, conn);

				if(affDO!=null){
					// Any table name other than TechSeverityPatchCnt makes
					// updateSeverityPatchDetails build CustSeverityPatchCnt rows, so this value
					// only selects the customer branch.
					detailsMap.put("TABLE_NAME", "CustAffPatchStatus");
					while (affDO.next()) {

						Long custID = (Long) affDO.getValue(1);
						Integer patchStatus = (Integer) affDO.getValue(2);
						Integer severity = (Integer) affDO.getValue(3);
						Integer count = (Integer) affDO.getValue(4);
						detailsMap.put("CUST_ID", custID);
						detailsMap.put("SEVERITY", severity);
						detailsMap.put("SEVERITYCOUNT", count);
						if (patchStatus == 203) {
							dobj = updateSeverityPatchDetails(dobj,
									202,
									detailsMap);
						} else {
							dobj = updateSeverityPatchDetails(dobj,
									patchStatus, 
									detailsMap);
						}

					}
					// Customer severity rows are deleted after the loop but before the write, so
					// the rows built in dobj replace them.
					Criteria deleteCriteria= new Criteria(Column.getColumn("CustSeverityPatchCnt", "CUSTOMER_ID"), custId, QueryConstants.IN);
					removeOldData("CustSeverityPatchCnt", deleteCriteria);
				}
			}

			// Nothing is written when no group was returned; otherwise dobj holds every built row
			// and is saved in one update.
			if(!dobj.isEmpty()){
				Row row = dobj.getFirstRow("TechSeverityPatchCnt");
				if (row != null) {
					row.set("LAST_UPDATED_TIME", lastUpdatedTime);
					dobj.updateRow(row);
				}
				SyMUtil.getPersistence().update(dobj);
			}
		} catch (DataAccessException ex) {
			SyMLogger.debug(logger,sourceClass,"updateSeverityPatchCount",
					"Error occured while populating CustSeverityPatchCnt table. dobj : {0} ", new Object[]{dobj});
			ex.printStackTrace();
		}catch (Exception e) {
			SyMLogger.debug(logger,sourceClass,"updateSeverityPatchCount",
					"Exception Occurred in updateSeverityPatchCount : storing in dobj  : {0} ", new Object[]{dobj});
			e.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (affDO != null) {
					affDO.close();
				}
			} catch (Exception e) {
				SyMLogger.debug(logger, sourceClass, "updateSeverityPatchCount", "Could not close the connection!!" + e);
			}
		}
	}

	/**
	 * Finds or creates the severity row for the customer, plus the technician for
	 * TechSeverityPatchCnt, and the status in dobj. It adds the group's count to TOTAL_COUNT and
	 * puts it in the column for the severity, 0 to 4 mapping to UNRATED_COUNT through
	 * CRITICAL_COUNT. A severity outside 0 to 4 makes the lookup null and toString throws, which
	 * reaches the caller's catch.
	 */
	private DataObject updateSeverityPatchDetails(DataObject dobj,
			Integer patchStatus, HashMap detailsMap) throws Exception {

		// Callers pass 203 in as 202, so here only 202 gets a STATUS_NAME from this map; any other
		// status, such as 204, gets a null STATUS_NAME.
		HashMap patchStatusMap = new HashMap();
		patchStatusMap.put(202, "Missing");
		patchStatusMap.put(203, "Partial");

		String tableName = detailsMap.get("TABLE_NAME").toString();
		Object severity = detailsMap.get("SEVERITY");
		Integer severityCount = (Integer) detailsMap.get("SEVERITYCOUNT");
		boolean newRow = false;

		Integer tempCount = 0;
		String columnName = null;
		Row res = null;
		HashMap columnList = new HashMap();

		if(tableName.equalsIgnoreCase("TechSeverityPatchCnt")){
			columnList.put(0,"UNRATED_COUNT");
			columnList.put(1,"LOW_COUNT");
			columnList.put(2,"MODERATE_COUNT");
			columnList.put(3,"IMPORTANT_COUNT");
			columnList.put(4,"CRITICAL_COUNT");
			Long custID = (Long) detailsMap.get("CUST_ID");
			Long techID = (Long) detailsMap.get("TECH_ID");

			Criteria crit1 = new Criteria(Column.getColumn("TechSeverityPatchCnt","CUSTOMER_ID"), custID, QueryConstants.EQUAL);
			crit1 = crit1.and(Column.getColumn("TechSeverityPatchCnt", "TECH_ID"), techID, QueryConstants.EQUAL);
			Criteria crit = crit1.and(Column.getColumn("TechSeverityPatchCnt","STATUS_ID"), patchStatus, QueryConstants.EQUAL);
			res = dobj.getRow("TechSeverityPatchCnt", crit);


			if (res == null) {
				Row row = new Row("TechSeverityPatchCnt");
				row.set("CUSTOMER_ID", custID);
				row.set("TECH_ID", techID);
				row.set("STATUS_ID", patchStatus);
				row.set("STATUS_NAME", (String) patchStatusMap.get(patchStatus));
				res = row;
				newRow = true;
			}
			Integer totalCount = (Integer) res.get("TOTAL_COUNT");
			res.set("TOTAL_COUNT", severityCount + totalCount);
			
		}else{

			columnList.put(0,"UNRATED_COUNT");
			columnList.put(1,"LOW_COUNT");
			columnList.put(2,"MODERATE_COUNT");
			columnList.put(3,"IMPORTANT_COUNT");
			columnList.put(4,"CRITICAL_COUNT");
			Long custID = (Long) detailsMap.get("CUST_ID");
			
			Criteria crit1 = new Criteria(Column.getColumn("CustSeverityPatchCnt","CUSTOMER_ID"), custID, QueryConstants.EQUAL);
			Criteria crit = crit1.and(Column.getColumn("CustSeverityPatchCnt","STATUS_ID"), patchStatus, QueryConstants.EQUAL);
			res = dobj.getRow("CustSeverityPatchCnt", crit);
			

			if (res == null) {
				Row row = new Row("CustSeverityPatchCnt");
				row.set("CUSTOMER_ID", custID);
				row.set("STATUS_ID", patchStatus);
				row.set("STATUS_NAME", (String) patchStatusMap.get(patchStatus));
				res = row;
				newRow = true;
			}
			Integer totalCount = (Integer) res.get("TOTAL_COUNT");
			res.set("TOTAL_COUNT", severityCount + totalCount);
			
		}

		columnName = (columnList.get(severity)).toString();
		// Status 202 adds to the existing severity count because missing and partial groups with
		// the same severity both arrive as 202. Example: missing critical 3, then partial critical
		// 2, gives CRITICAL_COUNT 5 and TOTAL_COUNT 5. Other statuses arrive once per severity, so
		// their value is simply set.
		if (patchStatus == 202) {
			tempCount = (Integer) res.get(columnName);
			res.set(columnName, severityCount + tempCount);
		} else {
			res.set(columnName, severityCount);
		}

		// A new row is added and an existing one updated; both stay in dobj until the caller
		// writes it.
		if(newRow){
			dobj.addRow(res);
		}else{
			dobj.updateRow(res);
		}
		return dobj;
	}


}
