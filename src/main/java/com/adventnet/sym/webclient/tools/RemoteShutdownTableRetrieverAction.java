/*
 * Supplies the row filters for the remote shutdown web views, plus static helpers that collect
 * task and user IDs by remote office and custom group scope. Before rendering, the scheduled-tasks
 * view gets its next execution time placed in the view context. setCriteria then picks criteria by
 * the view's unique ID, using request parameters and the logged-in user, and always passes the
 * query on to the parent class. Each static helper runs one persistence query joining FilterToTask
 * with a remote office or custom group mapping table and gathers TASK_ID or USER_ID values into
 * ArrayLists. setscopeDetails chains several helpers, and the helpers log and swallow their
 * exceptions, so callers get empty or partial results.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.client.view.web.ViewContext;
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
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.CustomGroupDetails;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.DMWebClientCommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extends the shared table retriever so that each view ID served by this action gets its own row
 * filter before the parent's criteria handling runs.
 */
public class RemoteShutdownTableRetrieverAction extends DCTableRetrieverAction {

    /**
     * Logger name shared by the instance and static methods: FINE entries trace the built queries
     * and WARNING entries carry swallowed exceptions.
     */
    static String className = "RemoteShutdownLogger";
    static Logger logger = Logger.getLogger(className);

    public String processPreRendering(ViewContext viewCtx,HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception {

        String viewID = viewCtx.getUniqueId();
        // The view ID is compared case-insensitively here, and only this one view gets the next
        // execution time added before the parent's pre-rendering runs.
        if(viewID.equalsIgnoreCase("ScheduledShutDownTasks")){
            DMWebClientCommonUtil webClientUtil = new DMWebClientCommonUtil();
            webClientUtil.setNextExecTimeinViewContext(viewCtx);
        }
        return super.processPreRendering(viewCtx,request,response,viewUrl);
    }

    /**
     * Builds a Criteria for the view named by the view context and sets it on the query. Optional
     * filters are combined with and(), so each request parameter that is present narrows the rows
     * further. Any exception, such as one from a non-numeric osName, is logged, and the method
     * still falls through to super.setCriteria, so the view renders with whatever was applied
     * before the failure.
     */
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx){

        HttpServletRequest request = viewCtx.getRequest();
        String viewName = viewCtx.getUniqueId();
        logger.log(Level.FINE,"Remote Shutdown : setCriteria for "+viewName);
        try{
            // Both fixed filters are built up front, but only the ResourceShutdownStatus view uses
            // them, and only when not in RAP mode.
            Criteria managedCompCrit =
                    new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
                            Integer.valueOf(61), QueryConstants.EQUAL);
            Criteria platFormCrit = new Criteria(Column.getColumn("Computer","OS_PLATFORM"),
                    new Integer(3),QueryConstants.NOT_EQUAL);
            // Each optional filter starts the chain when criteria is still null and is and()-ed on
            // otherwise; for example, domain=D and osName=2 yield DOMAIN_NETBIOS_NAME = D AND
            // OS_PLATFORM = 2.
            if("ResourceShutdownStatus".equals(viewName)){
                Criteria criteria = null;
                String domain = request.getParameter("domain");
                // An absent parameter and the value "all" both mean no domain filter. RAP mode
                // reads the domain from the Container table instead of Resource.
                if(domain != null && !domain.equals("all")){
                    if(!CustomerInfoUtil.getInstance().isRAP()){
                        criteria = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),
                                domain,QueryConstants.EQUAL,false);
                    }else{
                        criteria = new Criteria(Column.getColumn("Container","DOMAIN_NETBIOS_NAME"),
                                domain,QueryConstants.EQUAL,false);
                    }
                }
                String customGpStr = request.getParameter("customGroup");
                // Filtering by group needs the inner join to CustomGroupMemberRel, which also
                // drops resources that belong to no group. A non-numeric value throws in the Long
                // constructor before the join is added.
                if(customGpStr != null && !"all".equals(customGpStr)){
                    Long customGroupID = new Long(customGpStr);
                    selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel",
                            new String[]{"RESOURCE_ID"},new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
                    Criteria customGpCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel","GROUP_RESOURCE_ID"),
                            customGroupID,QueryConstants.EQUAL);
                    if(criteria == null){
                        criteria = customGpCriteria;
                    }
                    else{
                        criteria = criteria.and(customGpCriteria);
                    }
                }
                String osName = request.getParameter("osName");
                // An empty string is treated like a missing parameter; any other value must parse
                // as an int.
                if(osName!=null && !osName.equals("")){
                    Criteria osCrit = new Criteria(Column.getColumn("Computer","OS_PLATFORM"),
                            Integer.valueOf(Integer.parseInt(osName)),QueryConstants.EQUAL);
                    criteria = (criteria==null)?osCrit:criteria.and(osCrit);
                }

                String liveStatus = request.getParameter("liveStatus");
                if(liveStatus!=null && !liveStatus.equals("")){
                    Criteria liveCriteria = null;
                    // In RAP mode the value "3" is matched as a null STATUS rather than as a
                    // number, so liveStatus=3 lists resources with no recorded status. Other
                    // values, and every value outside RAP mode, are compared numerically.
                    if(CustomerInfoUtil.getInstance().isRAP()){
                        if(!liveStatus.equals("3")) {
                            liveCriteria = new Criteria(Column.getColumn("ResourceLiveStatus","STATUS"),
                                    Integer.valueOf(Integer.parseInt(liveStatus)), QueryConstants.EQUAL);
                        }else{
                            liveCriteria = new Criteria(Column.getColumn("ResourceLiveStatus","STATUS"),
                                    null, QueryConstants.EQUAL);
                        }
                    }else{
                        liveCriteria = new Criteria(Column.getColumn("ResourceLiveStatus","STATUS"),
                                Integer.valueOf(Integer.parseInt(liveStatus)), QueryConstants.EQUAL);
                    }
                    criteria = (criteria==null)?liveCriteria:criteria.and(liveCriteria);
                }
                // The ternaries leave criteria non-null here, so outside RAP mode this view is
                // always filtered on platform and managed status, even with no request parameters.
                if(!CustomerInfoUtil.getInstance().isRAP()){
                    criteria = (criteria != null)?criteria.and(platFormCrit):platFormCrit;
                    criteria = (criteria != null)?criteria.and(managedCompCrit):managedCompCrit;
                }

                // Criteria can still be null only in RAP mode with no filter parameters, and then
                // the query is left as it came.
                if(criteria != null){
                    selectQuery.setCriteria(criteria);
                }
            }else if("TempAddedCmptsInShutdown".equals(viewName)){
                // Restricts the list to computers that the current login added for a shutdown
                // task.
                Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
                Criteria crit = new Criteria(Column.getColumn("CmptsAddedForShutdownTask","LOGON_USER_ID"), userID, QueryConstants.EQUAL);
                selectQuery.setCriteria(crit);
            }else if("CmptsAddedInShutdownTask".equals(viewName)){
                // taskId is required: a missing or non-numeric value throws, and the catch logs
                // it, leaving the query without a task filter.
                String taskId_str = request.getParameter("taskId");
                Long taskId = new Long(taskId_str);
                Column taskCritCol = Column.getColumn("RmtShtdwnTaskToResourceRel", "TASK_ID");
                Criteria criteria = new Criteria(taskCritCol, taskId, QueryConstants.EQUAL);
                String status_str = request.getParameter("statusFilter");
                // statusFilter is optional and narrows the task's resources to one status value.
                if(status_str!=null){
                    int status = Integer.parseInt(status_str);
                    Column statusCritCol = Column.getColumn("RmtShtdwnTaskToResourceRel", "STATUS");
                    Criteria statusCrit = new Criteria(statusCritCol, new Integer(status), QueryConstants.EQUAL);
                    criteria = criteria.and(statusCrit);
                }
                selectQuery.setCriteria(criteria);
            }
            else if("ScheduledShutdownTasks".equals(viewName)){
                // The role is looked up by login ID while the filter uses the user ID; both come
                // from the auth API. A null user ID skips the filter, so every task is listed.
                Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                String userRole=DCCoreUserHandler.getRoleForUser(loginId);
                // Non-admin users only see the tasks they own
                if(userID!=null && !userRole.equalsIgnoreCase("Administrator") && !userRole.equalsIgnoreCase("ToolsAdmin")){
                    Criteria criteria = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), userID, QueryConstants.EQUAL);
                    selectQuery.setCriteria(criteria);
                }
                // Distinct is set for every user of this view, filtered or not, so identical
                // result rows collapse into one.
                selectQuery.setDistinct(true);
            }
            logger.log(Level.FINE, "Remote Shutdown : Select Query for view " + viewName + "is " + selectQuery);
        } catch (Exception ex){
            logger.log(Level.WARNING,
                            "Remote Shutdown : Exception Occured while setting criteria for remote shutdown ",
                            ex);
        }
        // Reached after every branch and after any caught exception, so the parent's criteria
        // handling always runs on the query.
        super.setCriteria(selectQuery, viewCtx);
    }


    /**
     * Returns the TASK_IDs of tasks owned by the given user whose filter has no remote office
     * mapping. The left joins keep tasks with no filter, or with a filter lacking a
     * FilterToRemoteOfficeMap row, and the FILTER_ID = null test keeps exactly those. On error the
     * list returned is empty or partial.
     */
    public static ArrayList getTaskIDsforDeletedRO(Long dcuserID){

        ArrayList alist = new ArrayList();
        try{
            SelectQuery query = new SelectQueryImpl(new Table("TaskToUserRel"));
            query.addJoin(new Join("TaskToUserRel","FilterToTask",new String[]{"TASK_ID"},new String[]{"TASK_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join("FilterToTask","FilterToRemoteOfficeMap",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.LEFT_JOIN));
            Column selCol = new Column("TaskToUserRel", "TASK_ID");
            query.addSelectColumn(selCol);
            Criteria criteria = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), dcuserID, QueryConstants.EQUAL);
            Criteria filterCrit = new Criteria(Column.getColumn("FilterToRemoteOfficeMap", "FILTER_ID"), null, QueryConstants.EQUAL);
            criteria = criteria.and(filterCrit);
            query.setCriteria(criteria);
            DataObject dobj  = SyMUtil.getPersistence().get(query);
            if(!dobj.isEmpty()){
                Iterator iter = dobj.getRows("TaskToUserRel");
                while(iter.hasNext()){
                    Row row = (Row)iter.next();
                    Long taskID = (Long)row.get("TASK_ID");
                    alist.add(taskID);
                }
            }
        }catch (Exception e){
            logger.log(Level.WARNING,"Exception occured while getting taskId for deleted RO...  ",e);
        }
        return alist;
    }

    /**
     * Works out task ID lists for a login from its scope mapping. Custom group scope computes
     * tasks outside the login's groups, tasks on remote office filters whose owner was deleted,
     * the user's tasks without a group filter, and the users with remote office mappings. Remote
     * office scope computes the mirror lists. When a login is mapped to both, the remote office
     * branch runs second and replaces every list the custom group branch built.
     */
    public static void setscopeDetails(Long loginID,Long userID,HttpServletRequest request){

        // The login IDs holding the All_Managed_Computer role are resolved to user IDs through
        // getUserIDforLogin.
        ArrayList adminLoginList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
        getUserIDforLogin(adminLoginList);
        boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
        boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
        ArrayList taskIDList = new ArrayList();
        ArrayList tasklist = new ArrayList();
        ArrayList roCGtaskList = new ArrayList();
        if(isTechMapWithCG){
            taskIDList = getExcludeTaskIDForCGScopeView(loginID);
            // getTaskIDForDeletedUser appends into taskIDList in place, so it must run after the
            // exclude list is assigned, or its additions would be lost when the variable is
            // reassigned.
            getTaskIDForDeletedUser("FilterToRemoteOfficeMap",taskIDList);
            tasklist = getTaskIDsforDeletedCG(userID);
            roCGtaskList = getScopeMappedUserIDs("UserRemoteOfficeMapping");
        }
        if(isTechMapWithRO){
            taskIDList = getTaskIDForROScopeView(loginID);
            getTaskIDForDeletedUser("FilterToCustomGroupMap",taskIDList);
            roCGtaskList = getScopeMappedUserIDs("UserCustomGroupMapping");
            tasklist = getTaskIDsforDeletedRO(userID);
        }
        // getAdminTaskID mutates tasklist in place, so it extends whichever branch's list was
        // built last, or the empty initial list when the login has neither mapping.
        getAdminTaskID(tasklist);
    }


    /**
     * Appends to taskList every task whose filters map to neither a remote office nor a custom
     * group. It first gathers the TASK_IDs of filters joined to FilterToRemoteOfficeMap, then
     * those joined to FilterToCustomGroupMap, into one list. It then reads the FilterToTask rows
     * whose TASK_ID is not in that list. Exclusion is by TASK_ID, so a task with one remote office
     * filter and one unmapped filter is left out entirely.
     */
    public static void getAdminTaskID(ArrayList taskList){

        ArrayList alist = new ArrayList();
        try{
            SelectQuery query = new SelectQueryImpl(new Table("FilterToTask"));
            query.addJoin(new Join("FilterToTask","FilterToRemoteOfficeMap",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            Column selCol = new Column("FilterToTask", "*");
            query.addSelectColumn(selCol);
            DataObject dobj  = SyMUtil.getPersistence().get(query);
            if(!dobj.isEmpty()){
                Iterator iter = dobj.getRows("FilterToTask");
                while(iter.hasNext()){
                    Row row = (Row)iter.next();
                    Long taskID = (Long)row.get("TASK_ID");
                    alist.add(taskID);
                }
            }
            query = new SelectQueryImpl(new Table("FilterToTask"));
            query.addJoin(new Join("FilterToTask","FilterToCustomGroupMap",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            Column selColumn = new Column("FilterToTask", "*");
            query.addSelectColumn(selColumn);
            dobj  = SyMUtil.getPersistence().get(query);
            if(!dobj.isEmpty()){
                Iterator iter = dobj.getRows("FilterToTask");
                while(iter.hasNext()){
                    Row row = (Row)iter.next();
                    Long taskID = (Long)row.get("TASK_ID");
                    alist.add(taskID);
                }
            }
            // Tasks not scoped to any remote office or custom group
            Criteria taskCrit = new Criteria(Column.getColumn("FilterToTask", "TASK_ID"), alist.toArray(), QueryConstants.NOT_IN);
            DataObject taskIDDO = SyMUtil.getPersistence().get("FilterToTask", taskCrit);
            if(!taskIDDO.isEmpty()){
                Iterator iter = taskIDDO.getRows("FilterToTask");
                while(iter.hasNext()){
                    Row row = (Row)iter.next();
                    Long taskID = (Long)row.get("TASK_ID");
                    taskList.add(taskID);
                }
            }
            logger.log(Level.INFO,"Admin created task ID list {0}",taskList);
        }catch (Exception e){
            logger.log(Level.WARNING,"Exception occured while getting taskId for deleted CG...  ",e);
        }
    }

    /**
     * Returns the USER_IDs of logins that have a row in the named mapping table, read from the
     * joined AaaLogin rows. For UserCustomGroupMapping, only mappings to computer or user type
     * custom groups count. Other table names get no criteria, so every mapped login is returned.
     * On error, only the exception message is logged, not the stack trace.
     */
    public static ArrayList getScopeMappedUserIDs(String mappingTableName){

        ArrayList arrList = new ArrayList();
        try{
            SelectQuery query = new SelectQueryImpl(new Table(mappingTableName));
            query.addJoin(new Join(mappingTableName,"AaaLogin",new String[]{"LOGIN_ID"},new String[]{"LOGIN_ID"},Join.INNER_JOIN));
            if(mappingTableName.equals("UserCustomGroupMapping")){
                query.addJoin(new Join("UserCustomGroupMapping","CustomGroup",new String[]{"GROUP_RESOURCE_ID"},
                        new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
                Criteria crit = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), new Integer[]{CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER,CustomGroupDetails.CUSTOM_GROUP_TYPE_USER}, QueryConstants.IN);
                query.setCriteria(crit);
            }
            query.addSelectColumn(new Column("AaaLogin", "*"));
            DataObject dobj  = com.adventnet.sym.server.util.SyMUtil.getPersistence().get(query);
            if(!dobj.isEmpty()){
                Iterator iter = dobj.getRows("AaaLogin");
                while(iter.hasNext()){
                    Row row = (Row)iter.next();
                    Long taskID = (Long)row.get("USER_ID");
                    arrList.add(taskID);
                }
            }
        }catch (Exception e){
            logger.log(Level.WARNING,"Exception occured while getting taskId for scope view ...  {0}",e.getMessage());
        }
        return arrList;
    }

    /**
     * Returns the task IDs reachable through remote office filters whose branch office is not
     * mapped to the given login. The subquery lists the login's BRANCH_OFFICE_IDs, the left join
     * attaches them to FilterToRemoteOfficeMap, and the null test keeps only the filter rows with
     * no match. For example, with a login mapped to office 5, a filter on office 7 yields its
     * tasks and a filter on office 5 does not; a task with filters on both is still returned
     * through the office 7 filter.
     */
    public static ArrayList getTaskIDForROScopeView(Long userID){

        ArrayList arrList = new ArrayList();
        try{
            SelectQuery subSQ = new SelectQueryImpl(Table.getTable("UserRemoteOfficeMapping"));
            subSQ.addSelectColumn(Column.getColumn("UserRemoteOfficeMapping","BRANCH_OFFICE_ID"));
            // The parameter is compared against LOGIN_ID, and setscopeDetails passes a login ID
            // here.
            Criteria userCrit = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), userID, QueryConstants.EQUAL);
            subSQ.setCriteria(userCrit);
            DerivedTable dtab = new DerivedTable("UserRemoteOfficeMapping", subSQ);
            SelectQuery query = new SelectQueryImpl(new Table("FilterToRemoteOfficeMap"));
            query.addJoin(new Join(Table.getTable("FilterToRemoteOfficeMap"),dtab,new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join("FilterToRemoteOfficeMap","FilterToTask",new String[]{"FILTER_ID"},
                    new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterToTask","TaskDetails",new String[]{"TASK_ID"},
                    new String[]{"TASK_ID"},Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("TaskDetails", "TASK_ID"));
            Criteria criteria = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID","BRANCH_OFFICE_ID"), null, QueryConstants.EQUAL);
            query.setCriteria(criteria);
            DataObject dobj  = com.adventnet.sym.server.util.SyMUtil.getPersistence().get(query);
            if(!dobj.isEmpty()){
                Iterator iter = dobj.getRows("TaskDetails");
                while(iter.hasNext()){
                    Row row = (Row)iter.next();
                    Long taskID = (Long)row.get("TASK_ID");
                    arrList.add(taskID);
                }
            }
        }catch (Exception e){
            logger.log(Level.WARNING,"Exception occured while getting taskId for scope view ...  ",e);
        }
        return arrList;
    }

    /**
     * Resolves login IDs to USER_IDs by loading every AaaLogin row and then filtering in memory
     * with an IN criteria on LOGIN_ID, so the cost grows with the total number of logins, not with
     * the size of the list. A null list throws inside the try, and an empty list is returned.
     */
    public static ArrayList getUserIDforLogin(ArrayList loginIDList){

        ArrayList arrList = new ArrayList();
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AaaLogin"));
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            DataObject dob = SyMUtil.getPersistence().get(selectQuery);
            Criteria criteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginIDList.toArray(), QueryConstants.IN);
            Iterator iter = dob.getRows("AaaLogin",criteria);

            while(iter.hasNext()){
                Row row = (Row)iter.next();
                Long userID = (Long)row.get("USER_ID");
                arrList.add(userID);
            }
        }catch (Exception e){
            logger.log(Level.WARNING,"Exception occured while getting taskId for scope view ...  ",e);
        }
        return  arrList;
    }

    /**
     * Custom group mirror of getTaskIDForROScopeView. It returns the tasks whose custom group
     * filters target a group not mapped to the login, found by left joining FilterToCustomGroupMap
     * to the login's GROUP_RESOURCE_IDs and keeping the rows where the derived column is null.
     */
    public static ArrayList getExcludeTaskIDForCGScopeView(Long userID){

        ArrayList arrList = new ArrayList();
        try{
            SelectQuery subSQ = new SelectQueryImpl(Table.getTable("UserCustomGroupMapping"));
            subSQ.addSelectColumn(Column.getColumn("UserCustomGroupMapping","GROUP_RESOURCE_ID"));
            Criteria userCrit = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), userID, QueryConstants.EQUAL);
            subSQ.setCriteria(userCrit);
            DerivedTable dtab = new DerivedTable("UserCustomGroupMapping", subSQ);
            SelectQuery query = new SelectQueryImpl(new Table("FilterToCustomGroupMap"));
            query.addJoin(new Join(Table.getTable("FilterToCustomGroupMap"),dtab,new String[]{"GROUP_RESOURCE_ID"},new String[]{"GROUP_RESOURCE_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join("FilterToCustomGroupMap","FilterToTask",new String[]{"FILTER_ID"},
                    new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("FilterToTask","TaskDetails",new String[]{"TASK_ID"},
                    new String[]{"TASK_ID"},Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("TaskDetails", "TASK_ID"));
            Criteria criteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID","GROUP_RESOURCE_ID"), null, QueryConstants.EQUAL);
            query.setCriteria(criteria);
            DataObject dobj  = SyMUtil.getPersistence().get(query);
            if(!dobj.isEmpty()){
                Iterator iter = dobj.getRows("TaskDetails");
                while(iter.hasNext()){
                    Row row = (Row)iter.next();
                    Long taskID = (Long)row.get("TASK_ID");
                    arrList.add(taskID);
                }
            }
        }catch (Exception e){
            logger.log(Level.WARNING,"Exception occured while getting taskId for scope view ...  ",e);
        }
        return arrList;
    }


    /**
     * Appends to the caller's list the TASK_IDs of tasks tied to filters in the named mapping
     * table whose owner in TaskToUserRel has no AaaLogin row. The left join to AaaLogin plus the
     * LOGIN_ID = null test pick out those missing owners. The table name serves as both the query
     * root and the join source, so that table must have a FILTER_ID column. On failure the list
     * keeps any IDs added before the error.
     */
    public static void getTaskIDForDeletedUser(String mappingTableName,ArrayList colectionIDList){

        try{
            SelectQuery query1 = new SelectQueryImpl(new Table(mappingTableName));
            query1.addJoin(new Join(mappingTableName,"FilterToTask",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.INNER_JOIN));
            query1.addJoin(new Join("FilterToTask","TaskToUserRel",new String[]{"TASK_ID"},new String[]{"TASK_ID"},Join.INNER_JOIN));
            query1.addJoin(new Join("TaskToUserRel","AaaLogin",new String[]{"USER_ID"},new String[]{"USER_ID"},Join.LEFT_JOIN));
            query1.addSelectColumn(new Column("TaskToUserRel","*"));
            Criteria deleUserCrit = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), null, QueryConstants.EQUAL);
            query1.setCriteria(deleUserCrit);
            DataObject dobj1  = com.adventnet.sym.server.util.SyMUtil.getPersistence().get(query1);
            if(!dobj1.isEmpty()){
                Iterator iter = dobj1.getRows("TaskToUserRel");
                while(iter.hasNext()){
                    Row row = (Row)iter.next();
                    Long taskID = (Long)row.get("TASK_ID");
                    colectionIDList.add(taskID);
                }
            }
        }catch (Exception ex){
            logger.log(Level.WARNING,"Exception occured while getting taskId for deleted Users ...  ",ex);
        }
    }

    /**
     * Custom group counterpart of getTaskIDsforDeletedRO. It returns the user's tasks that have no
     * filter, or a filter lacking a FilterToCustomGroupMap row, found through left joins and a
     * FILTER_ID = null test; on error the list is empty or partial.
     */
    public static ArrayList getTaskIDsforDeletedCG(Long dcuserID){

        ArrayList alist = new ArrayList();
        try{
            SelectQuery query = new SelectQueryImpl(new Table("TaskToUserRel"));
            query.addJoin(new Join("TaskToUserRel","FilterToTask",new String[]{"TASK_ID"},new String[]{"TASK_ID"},Join.LEFT_JOIN));
            query.addJoin(new Join("FilterToTask","FilterToCustomGroupMap",new String[]{"FILTER_ID"},new String[]{"FILTER_ID"},Join.LEFT_JOIN));
            Column selCol = new Column("TaskToUserRel", "TASK_ID");
            query.addSelectColumn(selCol);
            Criteria criteria = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), dcuserID, QueryConstants.EQUAL);
            Criteria filterCrit = new Criteria(Column.getColumn("FilterToCustomGroupMap", "FILTER_ID"), null, QueryConstants.EQUAL);
            criteria = criteria.and(filterCrit);
            query.setCriteria(criteria);
            DataObject dobj  = SyMUtil.getPersistence().get(query);
            if(!dobj.isEmpty()){
                Iterator iter = dobj.getRows("TaskToUserRel");
                while(iter.hasNext()){
                    Row row = (Row)iter.next();
                    Long taskID = (Long)row.get("TASK_ID");
                    alist.add(taskID);
                }
            }
        }catch (Exception e){
            logger.log(Level.WARNING,"Exception occured while getting taskId for deleted CG...  ",e);
        }
        return alist;
    }

}
