/*
 * Filters the automatic patch task list view by customer, platform and the viewing user's scope,
 * and puts scope data on the request for the page. setCriteria reads request parameters and builds
 * one Criteria by ANDing conditions onto a customer match. It applies that Criteria to the view's
 * query, then calls the parent's setCriteria. For the scope view it uses the static lookup helpers
 * below, which query the task, filter, login and mapping tables and return or append Long IDs for
 * NOT IN conditions. The helpers catch and log their own exceptions and keep the IDs gathered so
 * far, so a failed lookup gives a shorter exclusion list instead of an error.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.components.table.web.DCRestrictTaskRetriverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.configurations.views.ViewConfigTableRetrieverAction;
import com.me.devicemanagement.framework.webclient.common.DMWebClientCommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import com.adventnet.sym.server.admin.CustomGroupDetails;

public class  AutoPatchTRAction extends DCRestrictTaskRetriverAction{
	private static Logger logger = Logger.getLogger(AutoPatchTRAction.class.getName());
	@Override
	public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception {
		// The view id is compared ignoring case, so only the autoPatchTable view gets the next
		// execution time put into its context. Every view still goes through the parent's
		// pre-rendering.
		String viewID = viewCtx.getUniqueId();
		if(viewID.equalsIgnoreCase("autoPatchTable")){
			DMWebClientCommonUtil webClientUtil =  new DMWebClientCommonUtil();
			webClientUtil.setNextExecTimeinViewContext(viewCtx);
			
		}
		return super.processPreRendering(viewCtx, request, response, viewUrl);
	}
       
	
	/**
	 * Builds the view's filter in this order: customer, optional platform, then conditions from
	 * the viewType and userView request parameters. With viewType global, only the myview choice
	 * narrows the list. With viewType scope, tasks of all-computer administrators and tasks
	 * outside the user's custom groups or remote offices are excluded. A missing or other viewType
	 * adds nothing beyond customer and platform.
	 */
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		logger.log(Level.INFO, "Entered into AutoPatchTRAction.setCriteria()");
		
		HttpServletRequest request = viewCtx.getRequest();
		// Tells the catch block whether the query already holds the built criteria. It is set only
		// after selectQuery.setCriteria succeeds, so a later failure in the request attribute code
		// keeps the real filter.
		boolean criteriaSet = false;
		try{
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			// Every path starts from this customer match. Later conditions are ANDed onto it and
			// the result is assigned back to custCrit each time.
			Criteria custCrit = new Criteria(Column.getColumn("TaskToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
			String platFormID=request.getParameter("platFormID");
			// A missing or empty value, or "-1", means all platforms, so no platform filter is
			// added. Any other value must parse as an Integer; if it doesn't, the
			// NumberFormatException goes to the catch below, which sets a criteria that matches
			// no task.
			if(platFormID != null && !(platFormID.equals("")) && !platFormID.equals("-1")){
				Criteria crit = new Criteria(Column.getColumn("APDTasks", "PLATFORM_ID"), new Integer(platFormID), QueryConstants.EQUAL);
				custCrit = custCrit.and(crit);
			}
			String viewType = request.getParameter("viewType");
			String viewname = request.getParameter("userView");
			Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
			Long userID = SYMConfigUtil.getUserID(request);
			// Stores the requested userView as the user's APD_VIEW setting on every call, whatever
			// the viewType.
			DCCoreUserHandler.updateUserSettings(userID,"APD_VIEW", viewname);

				if(viewType != null && !(viewType.equals(""))){
					if(viewType.equals("global")){
						// Only the myview choice with a known user limits the list to tasks that
						// user created; any other userView shows all of the customer's tasks.
						if("myview".equals(viewname) && userID!=null ){
							Criteria crit = new Criteria(Column.getColumn("CreatedUser", "USER_ID"), userID, QueryConstants.EQUAL);
							custCrit = custCrit.and(crit);
						}
					}
					else if(viewType.equals("scope")){
						setscopeDetails(loginID, userID, request);
						boolean isAllManagedCompUser = DCCoreUserHandler.isUserManagingAllComputers(loginID);
						boolean isTechMapWithCG  = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);						
						boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
						ArrayList taskIDList = new ArrayList();
						ArrayList tasklist =  new ArrayList();
						ArrayList rotaskList = new ArrayList();
						String userName="";
						// Logins holding the All_Managed_Computer role are turned into user IDs so
						// that tasks owned by those users can be removed from the scope view.
						ArrayList adminLoginList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
						ArrayList adminUserList = getUserIDforLogin(adminLoginList);
						Criteria adminAllMCCriteria = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), adminUserList.toArray(), QueryConstants.NOT_IN);
						ArrayList adminTaskIDList = new ArrayList();
						// getAdminTaskID appends tasks whose filters map to neither a remote
						// office nor a custom group, and these are excluded as well.
						getAdminTaskID(adminTaskIDList);																
						Criteria adminTaskIDCCriteria = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"),adminTaskIDList.toArray(), QueryConstants.NOT_IN);
						
				// For a custom group technician this drops four sets: tasks of filters on groups
				// not mapped to this login, tasks under remote office filters whose owner has no
				// login, this user's tasks whose filter has no custom group mapping, and tasks
				// owned by remote office technicians.
				if(isTechMapWithCG){
					taskIDList = getExcludeTaskIDForCGScopeView(loginID);
					getTaskIDForDeletedUser("FilterToRemoteOfficeMap",taskIDList);
					tasklist = getTaskIDsforDeletedCG(userID);							
					rotaskList = getScopeMappedUserIDs("UserRemoteOfficeMapping");
					Criteria excludeRemoteOfficeCfg = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), rotaskList.toArray(), QueryConstants.NOT_IN);
					Criteria delCG = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), tasklist.toArray(), QueryConstants.NOT_IN);
					Criteria excludeOutOfScopTasklist = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskIDList.toArray(), QueryConstants.NOT_IN);					
					custCrit = custCrit.and(adminAllMCCriteria.and(adminTaskIDCCriteria).and(excludeRemoteOfficeCfg).and(delCG)
							.and(excludeOutOfScopTasklist));
									
				}					
				
				// Mirrors the custom group case with the tables swapped. For a login mapped to
				// both, the lists are rebuilt here, but both sets of conditions end up ANDed onto
				// custCrit.
				if(isTechMapWithRO){
					taskIDList = getTaskIDForROScopeView(loginID);
					getTaskIDForDeletedUser("FilterToCustomGroupMap",taskIDList);
					rotaskList = getScopeMappedUserIDs("UserCustomGroupMapping");
					tasklist = getTaskIDsforDeletedRO(userID);
					Criteria excludeRemoteOfficeCfg = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), rotaskList.toArray(), QueryConstants.NOT_IN);
					Criteria delCG = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), tasklist.toArray(), QueryConstants.NOT_IN);
					Criteria excludeOutOfScopTasklist = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskIDList.toArray(), QueryConstants.NOT_IN);
					custCrit = custCrit.and(adminAllMCCriteria.and(adminTaskIDCCriteria).and(excludeRemoteOfficeCfg).and(delCG).and(excludeOutOfScopTasklist));
					
				}
				// A login with no custom group, no remote office and no all-computers role sees
				// nothing. One that manages all computers and has no mapping gets no scope
				// exclusions at all.
				if(!isTechMapWithCG && !isTechMapWithRO &&  !isAllManagedCompUser){
					Criteria criteria = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), -1, QueryConstants.EQUAL);
					custCrit = custCrit.and(criteria);
				}
				// The myview condition is added after the scope conditions, so it can only shrink
				// the scoped list.
				if("myview".equals(viewname) && userID!=null ){
					Criteria crit = new Criteria(Column.getColumn("CreatedUser", "USER_ID"), userID, QueryConstants.EQUAL);
					custCrit = custCrit.and(crit);
				}
			}
			}
			
			selectQuery.setCriteria(custCrit);
			criteriaSet = true;
			selectQuery.setDistinct(true);
			String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			logger.log(Level.WARNING,"Query  testing  : "+sQuery);
			
// userType tells the page which scope applies: allComputer for role holders, cgUser for custom
// group technicians, and roUser for everyone else, including a user with neither mapping.
boolean isAllManagedCompTech = DCCoreUserHandler.isUserInRole(loginID,"All_Managed_Computer");
				
				if(isAllManagedCompTech)
				{
				   request.setAttribute("userType","allComputer");
				}
				else{  
					
					// The page gets the same admin, custom group and remote office user lists that
					// the scope filter uses, computed through ViewConfigTableRetrieverAction
					// rather than through this class's helpers.
					ArrayList adminLoginArray = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer"); 
                    ViewConfigTableRetrieverAction viewconf = new ViewConfigTableRetrieverAction();
					ArrayList adminUserList = viewconf.getUserIDforLogin(adminLoginArray);
			    	request.setAttribute("adminUserList",adminUserList); 			    	
			    	
					ArrayList cgUserArray = viewconf.getScopeMappedUserIDs("UserCustomGroupMapping");				
					request.setAttribute("cgUserArray",cgUserArray);
					ArrayList roUserArray = viewconf.getScopeMappedUserIDs("UserRemoteOfficeMapping");					
					request.setAttribute("roUserArray",roUserArray);
					boolean iscgUser = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
					if(iscgUser)
					{
						request.setAttribute("userType","cgUser");
						// The published exclusion list combines out-of-scope group tasks, what the
						// deleted-user lookup puts into that same list, and this user's tasks with
						// no group mapping. addAll keeps any duplicates.
						ArrayList taskList =new PatchConfigUtil().gettaskIDsforDeletedCG(userID);
						ArrayList excludedTaskForCG = new PatchConfigUtil().getExcludeTaskIDForCGScopeView(loginID);
						new PatchConfigUtil().getTaskIdForDeletedUser("FilterToRemoteOfficeMap",excludedTaskForCG);
						excludedTaskForCG.addAll(taskList);
						request.setAttribute("excludedTaskForCG",excludedTaskForCG); 
					}
					else{
					   request.setAttribute("userType","roUser");
					   ArrayList excludedtaskForRO = new  PatchConfigUtil().getExcludedTaskIDForROScopeView(loginID);
					   new PatchConfigUtil().getTaskIdForDeletedUser("FilterToCustomGroupMap",excludedtaskForRO);
					   ArrayList taskList = new PatchConfigUtil().getTaskIDsforDeletedRO(userID); 
					   excludedtaskForRO.addAll(taskList);
					   request.setAttribute("excludedtaskForRO",excludedtaskForRO);
					}
				}				


		} catch (Exception ex) {
			// Any failure above is logged. If the criteria were not yet applied, the query is
			// limited to TASK_ID = -1 so no task is listed, and it falls through to the parent.
			logger.log(Level.WARNING, "Exception Occured while setting criteria ",ex);
			if(!criteriaSet){
				selectQuery.setCriteria(new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), -1, QueryConstants.EQUAL));
			}
		}
		// Runs on both the success path and the failure path, after this class's criteria are in
		// place.
		super.setCriteria(selectQuery, viewCtx);
		logger.log(Level.INFO, "Finished AutoPatchTRAction.setCriteria()");
	}
/**
 * Returns the USER_ID of each login that has a row in the given mapping table. It returns an empty
 * list when nothing matches. On an exception it logs only the message and returns what was read.
 */
public static ArrayList getScopeMappedUserIDs(String mappingTableName) {
		ArrayList arrList = new ArrayList();
		try {

			SelectQuery query = new SelectQueryImpl(new Table(mappingTableName));
			// The inner join keeps only logins that have at least one mapping row.
			query.addJoin(new Join(mappingTableName, "AaaLogin", new String[] {"LOGIN_ID"}, new String[] {"LOGIN_ID"}, Join.INNER_JOIN));
			if(mappingTableName.equals("UserCustomGroupMapping")){
					query.addJoin(new Join("UserCustomGroupMapping", "CustomGroup", new String[] {"GROUP_RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
				// For custom group mappings, only groups of the computer or user type count.
				Criteria crit = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"),new Integer[]{CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER,CustomGroupDetails.CUSTOM_GROUP_TYPE_USER} ,QueryConstants.IN); 
				query.setCriteria(crit);
			}
			query.addSelectColumn(new Column("AaaLogin", "*"));
			DataObject dobj = SyMUtil.getPersistence().get(query);

			if (!dobj.isEmpty()) {
				Iterator iter = dobj.getRows("AaaLogin");

				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					Long taskID = (Long) row.get("USER_ID");
					arrList.add(taskID);

				}
			}

		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while getting taskId for scope view ...  ", e.getMessage());

		}

		return arrList;
	}

	/**
	 * Returns task IDs of remote office filters that reach an office the given login is not mapped
	 * to; callers pass a login ID. Example: the login is mapped to office A, F1 is on A, F2 is on
	 * B, and F3 is on A and B. The left join gives F1-A matched, F2-B unmatched, F3-A matched and
	 * F3-B unmatched, so the tasks of F2 and F3 are returned and only F1's tasks stay in scope.
	 */
	public static ArrayList getTaskIDForROScopeView(Long userID) {
		ArrayList arrList = new ArrayList();
		try {

			SelectQuery subSQ =  new SelectQueryImpl(Table.getTable("UserRemoteOfficeMapping"));
			subSQ.addSelectColumn(Column.getColumn("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID"));
			Criteria userCrit = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), userID, QueryConstants.EQUAL);
			subSQ.setCriteria(userCrit);
			// The derived table is named after the mapping table so the outer criteria can refer
			// to its BRANCH_OFFICE_ID column.
			DerivedTable dtab = new DerivedTable("UserRemoteOfficeMapping", subSQ);

			SelectQuery query = new SelectQueryImpl(new Table("FilterToRemoteOfficeMap"));
			// The left join keeps every filter-office row even when the login lacks that office,
			// and the null test below selects exactly those rows.
			query.addJoin(new Join(Table.getTable("FilterToRemoteOfficeMap"), dtab, new String[] {"BRANCH_OFFICE_ID"}, new String[] {"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN));

			query.addJoin(new Join("FilterToRemoteOfficeMap", "FilterToTask", new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("FilterToTask", "TaskDetails", new String[] {"TASK_ID"}, new String[] {"TASK_ID"}, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("TaskDetails", "TASK_ID"));

			// Remote office filters that are not mapped to this user's branch offices
			Criteria criteria = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID","BRANCH_OFFICE_ID") ,  null, QueryConstants.EQUAL);		
			query.setCriteria(criteria);

			DataObject dobj = SyMUtil.getPersistence().get(query);

			if (!dobj.isEmpty()) {
				Iterator iter = dobj.getRows("TaskDetails");

				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					Long taskID = (Long) row.get("TASK_ID");
					arrList.add(taskID);
				}
			}

		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while getting taskId for scope view ...  ", e);

		}

		return arrList;
	}

	/**
	 * Maps login IDs to user IDs. It loads every AaaLogin row, then keeps those whose LOGIN_ID is
	 * in the list using the DataObject's in-memory criteria filter, so the database query is the
	 * same whatever the list holds. An exception returns the user IDs collected so far.
	 */
	public static ArrayList getUserIDforLogin(ArrayList loginIDList) {
		ArrayList arrList =  new ArrayList();
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AaaLogin"));
			selectQuery.addSelectColumn(Column.getColumn(null, "*"));
			DataObject dob = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(selectQuery);
			
			Criteria criteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginIDList.toArray(), QueryConstants.IN);
			Iterator iter = dob.getRows("AaaLogin", criteria);
				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					Long userID = (Long) row.get("USER_ID");
					arrList.add(userID);
				}
		}
		catch(Exception e){
			logger.log(Level.WARNING,"Exception occured while getting taskId for scope view ...  ",e);
		}
		return arrList;
	}

	
	/**
	 * Custom group counterpart of getTaskIDForROScopeView. A filter mapped to any group outside
	 * this login's groups has its tasks returned, even if it also maps to one of them.
	 */
	public static ArrayList getExcludeTaskIDForCGScopeView(Long userID) {
		ArrayList arrList = new ArrayList();
		try {

			SelectQuery subSQ =  new SelectQueryImpl(Table.getTable("UserCustomGroupMapping"));
			subSQ.addSelectColumn(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID"));
			Criteria userCrit = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), userID, QueryConstants.EQUAL);
			subSQ.setCriteria(userCrit);
			DerivedTable dtab = new DerivedTable("UserCustomGroupMapping", subSQ);

			SelectQuery query = new SelectQueryImpl(new Table("FilterToCustomGroupMap"));
			query.addJoin(new Join(Table.getTable("FilterToCustomGroupMap"), dtab, new String[] {"GROUP_RESOURCE_ID"}, new String[] {"GROUP_RESOURCE_ID"}, Join.LEFT_JOIN));

			query.addJoin(new Join("FilterToCustomGroupMap", "FilterToTask", new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("FilterToTask", "TaskDetails", new String[] {"TASK_ID"}, new String[] {"TASK_ID"}, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("TaskDetails", "TASK_ID"));

			// Custom group filters that are not mapped to this user's custom groups
			Criteria criteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID", "GROUP_RESOURCE_ID") ,  null, QueryConstants.EQUAL);		
			query.setCriteria(criteria);

			DataObject dobj = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(query);

			if (!dobj.isEmpty()) {
				Iterator iter = dobj.getRows("TaskDetails");

				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					Long taskID = (Long) row.get("TASK_ID");
					arrList.add(taskID);
				}
			}

		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while getting taskId for scope view ...  ", e);

		}

		return arrList;
	}
	
	// Adds the tasks whose owning user no longer has a login
		public static void getTaskIDForDeletedUser(String mappingTableName , ArrayList colectionIDList) {
		
		// Appends to the caller's list instead of returning one. Tasks are taken from filters in
		// the given mapping table whose TaskToUserRel user has no AaaLogin row. On an exception
		// the list keeps whatever was appended before it.
		try {			
		
			SelectQuery query1 = new SelectQueryImpl(new Table(mappingTableName));
			query1.addJoin(new Join(mappingTableName, "FilterToTask", new String[] {"FILTER_ID"}, new String[] {"FILTER_ID"}, Join.INNER_JOIN));
			query1.addJoin(new Join("FilterToTask", "TaskToUserRel", new String[] {"TASK_ID"}, new String[] {"TASK_ID"}, Join.INNER_JOIN));
			// A left join, so a task whose user has no login row survives with a null LOGIN_ID,
			// which the criteria below select.
			query1.addJoin(new Join("TaskToUserRel", "AaaLogin", new String[] {"USER_ID"}, new String[] {"USER_ID"}, Join.LEFT_JOIN));
			query1.addSelectColumn(new Column("TaskToUserRel", "*"));
			Criteria deleUserCrit = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), null, QueryConstants.EQUAL);
			query1.setCriteria(deleUserCrit);

			DataObject dobj1 = SyMUtil.getPersistence().get(query1);

			if (!dobj1.isEmpty()) {
				Iterator iter = dobj1.getRows("TaskToUserRel");

				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					Long taskID = (Long) row.get("TASK_ID");
					colectionIDList.add(taskID);
				}
			}

		}
		catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occured while getting taskId for deleted Users ...  ", ex);

		}
	}


	// Tasks of the given user whose filter has no custom group mapping
	public static ArrayList getTaskIDsforDeletedCG(Long dcuserID)
	{
		// Both joins are left joins. A task of this user with no FilterToTask row therefore also
		// has a null FilterToCustomGroupMap.FILTER_ID and is returned, as is a task whose filter
		// has no group mapping.
		ArrayList alist = new ArrayList();
		try {
			SelectQuery query = new SelectQueryImpl(new Table("TaskToUserRel"));
			query.addJoin(new Join("TaskToUserRel", "FilterToTask", new String[] {"TASK_ID"}, new String[] {"TASK_ID"}, Join.LEFT_JOIN));
			query.addJoin(new Join("FilterToTask", "FilterToCustomGroupMap", new String[] { "FILTER_ID"}, new String[] { "FILTER_ID"},Join.LEFT_JOIN));
			Column selCol = new Column("TaskToUserRel", "TASK_ID");
			query.addSelectColumn(selCol);
			Criteria criteria = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), dcuserID,QueryConstants.EQUAL);
			Criteria filterCrit = new Criteria(Column.getColumn("FilterToCustomGroupMap", "FILTER_ID"), null, QueryConstants.EQUAL);			
			criteria = criteria.and(filterCrit);
			query.setCriteria(criteria);
			DataObject dobj = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(query);
			if (!dobj.isEmpty()) {
				Iterator iter = dobj.getRows("TaskToUserRel");
				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					Long taskID = (Long) row.get("TASK_ID");
					alist.add(taskID);
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING,"Exception occured while getting taskId for deleted CG...  ", e);
		}
		return alist;
	}
	 
	// Tasks of the given user whose filter has no remote office mapping
	public static ArrayList getTaskIDsforDeletedRO(Long dcuserID)
	{
		// As in the custom group version, this user's tasks with no filter at all are included
		// along with those whose filter has no remote office mapping.
		ArrayList alist = new ArrayList();
		try {
			SelectQuery query = new SelectQueryImpl(new Table("TaskToUserRel"));
			query.addJoin(new Join("TaskToUserRel", "FilterToTask", new String[] {"TASK_ID"}, new String[] {"TASK_ID"}, Join.LEFT_JOIN));
			query.addJoin(new Join("FilterToTask", "FilterToRemoteOfficeMap", new String[] { "FILTER_ID"}, new String[] { "FILTER_ID"},Join.LEFT_JOIN));
			Column selCol = new Column("TaskToUserRel", "TASK_ID");
			query.addSelectColumn(selCol);
			Criteria criteria = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), dcuserID,QueryConstants.EQUAL);
			Criteria filterCrit = new Criteria(Column.getColumn("FilterToRemoteOfficeMap", "FILTER_ID"), null, QueryConstants.EQUAL);			
			criteria = criteria.and(filterCrit);
			query.setCriteria(criteria);
			DataObject dobj = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(query);
			if (!dobj.isEmpty()) {
				Iterator iter = dobj.getRows("TaskToUserRel");
				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					Long taskID = (Long) row.get("TASK_ID");
					alist.add(taskID);
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING,"Exception occured while getting taskId for deleted RO...  ", e);
		}
		return alist;
	}
	
	
	public static void setscopeDetails(Long loginID, Long userID, HttpServletRequest request){
ArrayList adminLoginList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
getUserIDforLogin(adminLoginList);
boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
ArrayList taskIDList = new ArrayList();
ArrayList tasklist = new ArrayList();
ArrayList roCGtaskList = new ArrayList();
if(isTechMapWithCG){
	taskIDList = getExcludeTaskIDForCGScopeView(loginID);
	getTaskIDForDeletedUser("FilterToRemoteOfficeMap",taskIDList);  
	tasklist = getTaskIDsforDeletedCG(userID);
	roCGtaskList = getScopeMappedUserIDs("UserRemoteOfficeMapping");
	
}
// For a login mapped to both, these remote office results replace the custom group lists assigned
// above.
if(isTechMapWithRO){
	 taskIDList =getTaskIDForROScopeView(loginID);
	 getTaskIDForDeletedUser("FilterToCustomGroupMap",taskIDList);
	 roCGtaskList = getScopeMappedUserIDs("UserCustomGroupMapping");
	 tasklist = getTaskIDsforDeletedRO(userID);
}
// getAdminTaskID appends to tasklist, which by now holds the deleted-group or deleted-office
// tasks.
getAdminTaskID(tasklist);	 

		 		
	}
	
// Adds the tasks that are not linked to any remote office or custom group filter
public static void getAdminTaskID(ArrayList taskList)
{

// alist gathers every task ID linked to a remote office filter, then every one linked to a custom
// group filter. A task in both is added twice, which does not change the NOT IN test.
ArrayList alist = new ArrayList();
try{
	
SelectQuery query = new SelectQueryImpl(new Table("FilterToTask"));
query.addJoin(new Join("FilterToTask", "FilterToRemoteOfficeMap", new String[] { "FILTER_ID"},new String[] { "FILTER_ID"},Join.INNER_JOIN));
Column selCol = new Column("FilterToTask", "*");
query.addSelectColumn(selCol);
DataObject dobj = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(query);
if (!dobj.isEmpty()) {
  Iterator iter = dobj.getRows("FilterToTask");
  while (iter.hasNext()) {
      Row row = (Row) iter.next();
      Long taskID = (Long) row.get("TASK_ID");
      alist.add(taskID); 
      
  }

}

query = new SelectQueryImpl(new Table("FilterToTask"));
query.addJoin(new Join("FilterToTask", "FilterToCustomGroupMap", new String[] { "FILTER_ID"},
        new String[] { "FILTER_ID"},Join.INNER_JOIN));
Column selColumn = new Column("FilterToTask", "*");
query.addSelectColumn(selColumn);
dobj = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(query);
if (!dobj.isEmpty()) {
	  Iterator iter = dobj.getRows("FilterToTask");
	  while (iter.hasNext()) {
	      Row row = (Row) iter.next();
	      Long taskID = (Long) row.get("TASK_ID");
	      alist.add(taskID);
	      
	  }

}

Criteria taskCrit = new Criteria(Column.getColumn("FilterToTask", "TASK_ID"),alist.toArray(), QueryConstants.NOT_IN);

// Reads FilterToTask rows whose task is in neither set and appends their TASK_ID values to the
// caller's list. Example: task 1 is on an office filter, task 2 on a group filter, and task 3 on a
// filter with neither mapping; only task 3 is appended.
DataObject taskIDDO = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get("FilterToTask",taskCrit);
if (!taskIDDO.isEmpty()) {
	  Iterator iter = taskIDDO.getRows("FilterToTask");
	  while (iter.hasNext()) {
	      Row row = (Row) iter.next();
	      Long taskID = (Long) row.get("TASK_ID");      
      taskList.add(taskID);      
	  }
}

logger.log(Level.INFO,"Admin created task ID list",taskList);
	
}
catch(Exception e)
{
logger.log(Level.WARNING,"Exception occured while getting taskId for deleted CG...  ", e);            
}	
}
}
