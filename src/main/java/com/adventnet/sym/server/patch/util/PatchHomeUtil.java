/*
 * Computes the counts for a patch management summary: failed deployments, computers waiting for a
 * reboot, missing patches in two states, and automated deployment tasks. Four of the methods
 * follow one pattern. Each builds a select query with joins and criteria scoped to the current
 * customer, runs it on a connection from RelationalAPI, logs the generated SQL, and reads back a
 * single COUNT value. Those methods return 0 when query construction or SQL execution fails, and
 * they always close their connection. The task counts either load matching task rows through the
 * persistence layer and size them, or delegate to PatchAPIDataCollector. The only state shared
 * between calls is the loggers and a lazily created instance.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.patch.api.PatchAPIDataCollector;
import com.adventnet.sym.server.patch.epm.EPMCriteriaProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

public class PatchHomeUtil
{
	/**
	 * Receives the SEVERE messages written when a count query fails.
	 */
	private static Logger logger = Logger.getLogger("PatchManagementLogger");
	private static Logger queueLogger = Logger.getLogger("PatchQueueLogger");
	private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
	/**
	 * Receives the SQL text of each count query, at INFO, after the query has run.
	 */
	private static Logger queryLogger = Logger.getLogger("QueryExecutorLogger");
	/**
	 * Created on the first call to getInstance and returned on every later call.
	 */
	private static PatchHomeUtil patchhomeutil=null; 
	private static String sourceClass = "PatchHomeUtil";
	public static PatchHomeUtil getInstance(){
		if(patchhomeutil==null) {
			patchhomeutil = new PatchHomeUtil();
			
		}
		return patchhomeutil;
	}
	
	/**
	 * Counts managed computers of the current customer whose deployment status is failed. The
	 * count is further limited to computers mapped to the PatchMgmt login unless that login has
	 * the All_Managed_Computer role.
	 */
	public int getDeploymentFailedCount(){
		Integer count = 0;
		RelationalAPI relApi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		try {
			// When no login id is found, allManagedComputers stays false, so the user mapping
			// filter below is still applied, using a null login id.
			Long loginID = DMUserHandler.getLoginId("PatchMgmt");
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			boolean allManagedComputers = false;
			if(loginID!=null){
			    allManagedComputers = DMUserHandler.isUserInRole(loginID, "All_Managed_Computer");
			}
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ResourceDeploymentStatus"));
			// Inner joins drop any status row whose resource has no ManagedComputer row or no
			// Resource row, so those rows are never counted.
			Join managedJoin = new Join("ResourceDeploymentStatus","ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
			selectQuery.addJoin(managedJoin);
			selectQuery.addJoin(new Join("ResourceDeploymentStatus","Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			// 61: managed status of a computer
			Criteria criteria = new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), Integer.valueOf(SoMUtil.MANAGED), QueryConstants.EQUAL);
			// 206: deployment failed status
			Criteria deploymentFailed = new Criteria(Column.getColumn("ResourceDeploymentStatus","DEPLOY_STATUS_ID"), Integer.valueOf(StatusConstants.PATCH_DEPLOY_FAIL), QueryConstants.EQUAL);
			criteria = criteria.and(deploymentFailed);
			criteria = criteria.and(new Criteria(Column.getColumn("Resource","CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
			// A login without the role sees only computers linked to it through
			// UserResourceMapping.
			if(!allManagedComputers){
				Join userJoin = new Join("ManagedComputer","UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
				selectQuery.addJoin(userJoin);
				Criteria logidCri = new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"), loginID, QueryConstants.EQUAL);
				criteria = criteria.and(logidCri);
			}
			selectQuery.setCriteria(criteria);
			// Selecting only COUNT(RESOURCE_ID) makes the result a single row, so the loop below
			// runs once and keeps that value.
			selectQuery.addSelectColumn(Column.getColumn("ResourceDeploymentStatus","RESOURCE_ID").count());
			conn = relApi.getConnection();
			ds = relApi.executeQuery(selectQuery,conn);
			queryLogger.log(Level.INFO,RelationalAPI.getInstance().getSelectSQL(selectQuery));
			while(ds.next()){
				Object value = ds.getValue(1);
				// A null value leaves count at 0.
				if(value!=null){
					count = ((Integer)value).intValue();
				}
			}
			ds.close();
		} catch (QueryConstructionException ex) {
			logger.log(Level.SEVERE, "Caught exception while retrieving getDeploymentFailedCount patch count: "+ex);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "Caught exception while retrieving getDeploymentFailedCount patch count: "+ex);
		} finally {
			try {
				if(conn!=null){
					conn.close();
				}
			} catch (Exception ex) {
			}
		}
		// Returns 0 if a QueryConstructionException or SQLException was caught before the value
		// was read.
		return count;
	}

	/**
	 * Counts managed computers of the current customer whose REBOOT_REQ_STATUS is true. The login
	 * scoping is the same as in getDeploymentFailedCount.
	 */
	public int getRebootPendingComputersCount(){
		Integer count = 0;
		RelationalAPI relApi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		try {
			Long loginID = DMUserHandler.getLoginId("PatchMgmt");
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			boolean allManagedComputers = false;
			if(loginID!=null){
			    allManagedComputers = DMUserHandler.isUserInRole(loginID, "All_Managed_Computer");
			}
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ResourceToRebootDetails"));
			Join managedJoin = new Join("ResourceToRebootDetails","ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
			selectQuery.addJoin(managedJoin);
			selectQuery.addJoin(new Join("ResourceToRebootDetails","Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			// 61: managed status of a computer
			Criteria criteria = new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), Integer.valueOf(SoMUtil.MANAGED), QueryConstants.EQUAL);
			// Matches only rows flagged true; rows with false or null are left out.
			Criteria rebootPending = new Criteria(Column.getColumn("ResourceToRebootDetails","REBOOT_REQ_STATUS"), true, QueryConstants.EQUAL);
			criteria = criteria.and(rebootPending);
			if(!allManagedComputers){
				Join userJoin = new Join("ManagedComputer","UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
				selectQuery.addJoin(userJoin);
				Criteria logidCri = new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"), loginID, QueryConstants.EQUAL);
				criteria = criteria.and(logidCri);
			}
			// Added after the optional user filter; because every condition is joined with AND,
			// this order does not change the result.
			criteria = criteria.and(new Criteria(Column.getColumn("Resource","CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(Column.getColumn("ResourceToRebootDetails","RESOURCE_ID").count());
			conn = relApi.getConnection();
			ds = relApi.executeQuery(selectQuery,conn);
			queryLogger.log(Level.INFO,RelationalAPI.getInstance().getSelectSQL(selectQuery));
			while(ds.next()){
				Object value = ds.getValue(1);
				if(value!=null){
					count = ((Integer)value).intValue();
				}
			}
			ds.close();
		} catch (QueryConstructionException ex) {
			logger.log(Level.SEVERE, "Caught exception while retrieving getRebootPendingComputersCount patch count: "+ex);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "Caught exception while retrieving getRebootPendingComputersCount patch count: "+ex);
		} finally {
			try {
				if(conn!=null){
					conn.close();
				}
			} catch (Exception ex) {
			}
		}
		return count;
	}

	/**
	 * Counts missing patches for the PatchMgmt login and the current customer. These are patches
	 * whose TechAffPatchStatus is not installed, that have no CustomerPatchStatus status, and that
	 * are not superseded.
	 */
	public int getUnapprovedMissingCount(){
		Integer count = 0;
		RelationalAPI relApi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		try {
			Long loginID = DMUserHandler.getLoginId("PatchMgmt");
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("TechAffPatchStatus"));
			// A left join keeps patches that have no CustomerPatchStatus row; their STATUS_ID
			// comes back null, which is what nullStatusCrit selects.
			Join customerPatch = new Join("TechAffPatchStatus","CustomerPatchStatus",new String[]{"CUSTOMER_ID","PATCH_ID"}, new String[]{"CUSTOMER_ID","PATCH_ID"}, Join.LEFT_JOIN);
			// Both the Patch join and the PMPatchType join are inner joins, so a patch missing
			// from either table is not counted.
			Join patchJoin = new Join("TechAffPatchStatus","Patch", new String[]{"PATCH_ID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
			Join pmpatchJoin = new Join("TechAffPatchStatus","PMPatchType", new String[]{"PATCH_ID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
			Criteria criteria = new Criteria(Column.getColumn("TechAffPatchStatus", "STATUS_ID"), StatusConstants.PATCH_INSTALLED, QueryConstants.NOT_EQUAL);
			Criteria nullStatusCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID") ,null, QueryConstants.EQUAL);
			// Filters TECH_ID by the login id. Unlike the computer counts, there is no role check
			// here.
			Criteria techCriteria = new Criteria(Column.getColumn("TechAffPatchStatus", "TECH_ID") ,loginID, QueryConstants.EQUAL);
			Criteria superCedeCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED") ,0, QueryConstants.EQUAL);
			Criteria customerCrit = new Criteria(Column.getColumn("TechAffPatchStatus", "CUSTOMER_ID") ,customerId, QueryConstants.EQUAL);
			criteria = criteria.and(nullStatusCrit);
			criteria = criteria.and(techCriteria);
			criteria = criteria.and(superCedeCrit);
			criteria = criteria.and(customerCrit);
			// The criteria returned by EPMCriteriaProvider replaces the one built above and is
			// what the query uses.
			criteria = EPMCriteriaProvider.getInstance().setPatchDBCriteriaForPatch(criteria);
			selectQuery.setCriteria(criteria);
			selectQuery.addJoin(patchJoin);
			selectQuery.addJoin(pmpatchJoin);
			selectQuery.addJoin(customerPatch);
			// Distinct is requested together with a COUNT of PATCH_ID as the only select column.
			selectQuery.setDistinct(true);
			selectQuery.addSelectColumn(Column.getColumn("TechAffPatchStatus","PATCH_ID").count());
			conn = relApi.getConnection();
			ds = relApi.executeQuery(selectQuery,conn);
			queryLogger.log(Level.INFO,RelationalAPI.getInstance().getSelectSQL(selectQuery));
			while(ds.next()){
				Object value = ds.getValue(1);
				if(value!=null){
					count = ((Integer)value).intValue();
				}
			}
			ds.close();
		} catch (QueryConstructionException ex) {
			logger.log(Level.SEVERE, "Caught exception while retrieving getUnapprovedMissingCount patch count: "+ex);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "Caught exception while retrieving getUnapprovedMissingCount patch count: "+ex);
		} finally {
			try {
				if(conn!=null){
					conn.close();
				}
			} catch (Exception ex) {
			}
		}
		return count;
	}
	
	/**
	 * Counts not installed, non-superseded patches for the PatchMgmt login and the current
	 * customer whose PatchStoreLocation status is 223. Because distinct is not set, a patch that
	 * matches several PatchStoreLocation rows is counted once per matching row.
	 */
	public int getDownloadFailedMissingPatches(){
		Integer count = 0;
		RelationalAPI relApi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		try {
			Long loginID = DMUserHandler.getLoginId("PatchMgmt");
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("TechAffPatchStatus"));
			// The inner join means a patch with no PatchStoreLocation row never reaches the status
			// filter and is not counted.
			Join patchStoreJoin = new Join("TechAffPatchStatus","PatchStoreLocation", new String[]{"PATCH_ID"}, new String[]{"PATCHID"},Join.INNER_JOIN);
			Join patchJoin = new Join("TechAffPatchStatus","Patch", new String[]{"PATCH_ID"}, new String[]{"PATCHID"},Join.INNER_JOIN);
			Criteria criteria = new Criteria(Column.getColumn("TechAffPatchStatus","STATUS_ID"), StatusConstants.PATCH_INSTALLED, QueryConstants.NOT_EQUAL);
			Criteria superCedeCrit = new Criteria(Column.getColumn("Patch","ISSUPERCEDED"), 0, QueryConstants.EQUAL);
			Criteria downloadFailCrit = new Criteria(Column.getColumn("PatchStoreLocation","STATUS_ID"), 223, QueryConstants.EQUAL);
			Criteria techCriteria = new Criteria(Column.getColumn("TechAffPatchStatus","TECH_ID"), loginID, QueryConstants.EQUAL);
			Criteria customerCrit = new Criteria(Column.getColumn("TechAffPatchStatus","CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
			criteria = criteria.and(downloadFailCrit);
			criteria = criteria.and(superCedeCrit);
			criteria = criteria.and(techCriteria);
			criteria = criteria.and(customerCrit);
			selectQuery.addJoin(patchJoin);
			selectQuery.addJoin(patchStoreJoin);
			selectQuery.addSelectColumn(Column.getColumn("TechAffPatchStatus","PATCH_ID").count());
			selectQuery.setCriteria(criteria);
			conn = relApi.getConnection();
			ds = relApi.executeQuery(selectQuery,conn);
			queryLogger.log(Level.INFO,RelationalAPI.getInstance().getSelectSQL(selectQuery));
			while(ds.next()){
				Object value = ds.getValue(1);
				if(value!=null){
					count = ((Integer)value).intValue();
				}
			}
			ds.close();
		} catch (QueryConstructionException ex) {
			logger.log(Level.SEVERE, "Caught exception while retrieving getDownloadFailedMissingPatches patch count: "+ex);
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, "Caught exception while retrieving getDownloadFailedMissingPatches patch count: "+ex);
		} finally {
			try {
				if(conn!=null){
					conn.close();
				}
			} catch (Exception ex) {
			}
		}
		return count;
	}
	
	/**
	 * Counts the APDTasks rows that belong to the current customer, read through the persistence
	 * layer rather than with a COUNT query. Any exception, including one caused by a null request,
	 * is printed and the method returns 0, because count is only set after the rows are loaded.
	 */
	public int getAPDCount(HttpServletRequest request){
		int count=0;
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("APDTasks"));
			Join join1 = new Join("APDTasks", "TaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"},Join.INNER_JOIN);
			Join join2 = new Join("TaskDetails", "TaskToCustomerRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"},Join.INNER_JOIN);
			query.addJoin(join1);
			query.addJoin(join2);
			Column col = new Column("APDTasks","*");
			query.addSelectColumn(col);
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			Criteria criteria = new Criteria(Column.getColumn("TaskToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
			// Tasks are restricted to the current user only when the caller lacks Common_Write and
			// has RESTRICT_USER_TASKS; a user with Common_Write sees every task of the customer.
			if(!request.isUserInRole("Common_Write") && request.isUserInRole("RESTRICT_USER_TASKS")){
				// The inner join is added even when no user id is found. In that case, only tasks
				// that have some TaskToUserRel row are counted, for any user.
				Join join3 = new Join("TaskDetails", "TaskToUserRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"},Join.INNER_JOIN);
				query.addJoin(join3);
				Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
				if (userID != null) {
				criteria = criteria.and(new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"),userID,QueryConstants.EQUAL));
				}
    			}
			query.setCriteria(criteria);
			DataObject apdDO = SyMUtil.getPersistence().get(query);
			// Counts the APDTasks rows loaded into the DataObject. A size of -1 is turned into 0
			// below.
			count = apdDO.size("APDTasks");
			if(count==-1){
				count=0;
			}
			
	}
	catch(Exception ex){
		ex.printStackTrace();
	}
		return count;
	}

	/**
	 * Delegates to PatchAPIDataCollector's getAPDCount and unboxes the Integer it returns into the
	 * int result.
	 */
	public int getAPDTaskCounts() {
		Integer count= new PatchAPIDataCollector().getAPDCount();
		
		return count;
	}
}
