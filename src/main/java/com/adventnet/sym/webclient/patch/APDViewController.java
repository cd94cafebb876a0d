/*
 * Fills the named placeholders of several patch view queries by reading request parameters and the
 * logged-in user's roles, and picks the branch by the view's unique id. getVariableValue starts
 * from the superclass value of each variable and either returns a fixed fragment (customer id,
 * task id, supported patch types, joins) or appends " and ..." conditions to it. For non-admin
 * users, the RBCA_JOIN value adds a join aliased urm and the SCRITERIA value filters on
 * urm.LOGIN_ID, so the two must be resolved for the same view to give valid SQL. For the list
 * tables it also puts scope data on the request as attributes for the page. getScopeMappedUserIDs
 * turns a mapping table's logins into a comma-separated USER_ID string.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.table.web.DCSqlRestrictTaskViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.admin.AutoPatchTRAction;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.views.ViewConfigTableRetrieverAction;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class APDViewController extends DCSqlRestrictTaskViewController
{
    private static String className=APDViewController.class.getName();
    private static Logger logger=Logger.getLogger(className);
    /**
     * One instance held by the controller and used for every request; it receives the scope
     * details after the list-table criteria are built.
     */
    ViewConfigTableRetrieverAction viewconf=new ViewConfigTableRetrieverAction();
    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception {
        String sQuery = "";
        try {
            sQuery = super.getSQLString(viewCtx);
            logger.log(Level.INFO,"apdlist - View Query  ---- "+sQuery);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sQuery;
    }
    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        String crit= "";
        try {
            crit= super.getVariableValue(viewCtx, variableName);
            String uniqueID =viewCtx.getUniqueId();
            HttpServletRequest request=viewCtx.getRequest();
            Long loginID=DCCoreUserHandler.getLoginId("PatchMgmt");
            boolean isAdmin=false;
            // taskId stays 0 when the parameter is absent; a non-numeric value throws before any
            // variable is handled, so the superclass value is returned.
            String taskID=request.getParameter("taskId");
            long taskId=0l;
            if(taskID!=null)
                taskId=Long.parseLong(taskID);

            // CUSTOMER_ID, SUPPORTED_PATCHES_CRIT and TASKIDHOLDER are answered the same way for
            // every view, before any unique-id check.
            if (variableName.equals("CUSTOMER_ID")) {
                Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
                if(customerID ==null){
                    //When run as DCTask we will get customer id from taskId
                    customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
                }
                // String.valueOf on a null Long gives the text "null" when neither lookup finds a
                // customer.
                return String.valueOf(customerID);
            }
            if(variableName.equals("SUPPORTED_PATCHES_CRIT")){
                return "("+PatchUtil.getInstance().SupportedPatchTypesStr()+")";
            }
            if (variableName.equals("TASKIDHOLDER")) {
                // With no taskId parameter this returns "0".
                return String.valueOf(taskId);
            }
            // isAdmin is true for users in the All_Managed_Computer role; only non-admins get the
            // urm join and the LOGIN_ID condition.
            if(uniqueID.equals("apdSystemView")){
                loginID=DCCoreUserHandler.getLoginId("PatchMgmt");
                isAdmin=DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
                if(variableName.equals("RBCA_JOIN")){
                    String userJoin="";
                    if(!isAdmin){
                        // The urm alias introduced here is what the SCRITERIA value below refers
                        // to in "urm.LOGIN_ID = ...".
                        userJoin=" inner join UserResourceMapping urm on mc.RESOURCE_ID = urm.RESOURCE_ID";
                    }
                    String customGroup=request.getParameter("customGroup");
               // The cgmr join is added whenever a specific group is chosen, e.g. customGroup=5
               // for a non-admin gives both the urm join and the cgmr join; "all" or a missing
               // parameter adds none.
               if(customGroup!=null){
                   if(!("all".equals(customGroup))){
                   userJoin+= " inner join CUSTOMGROUPMEMBERREL cgmr on res.RESOURCE_ID=cgmr.MEMBER_RESOURCE_ID";
                   }
               }
                    return userJoin;

                }
                else if(variableName.equals("SCRITERIA")){
                    // SCRITERIA does not return inside this branch; it falls through the later
                    // unique-id checks, none of which match, to the final return.
                    if(!isAdmin){
                        String userCrit= "urm.LOGIN_ID = "+loginID;
                        crit+=" and "+userCrit;

                    }
                    String domainName=request.getParameter("domain");
                    String branchOffice=request.getParameter("branchId");
                    String customGroup=request.getParameter("customGroup");
                    // Only one location filter is applied: domain wins over branch, and branch
                    // over custom group. For example domain=all, branchId=3 gives " and
                    // bmrr.BRANCH_OFFICE_ID = 3". Single quotes in the domain name are doubled
                    // before it is placed in the quoted literal.
                    if(domainName != null && !"all".equals(domainName)){
                        crit+=" and res.DOMAIN_NETBIOS_NAME = '"+domainName.replace("'", "''")+"'";
                    }
                    else if(branchOffice != null && !branchOffice.equals("")){
                        long branchId=Long.parseLong(branchOffice);
                        crit+=" and bmrr.BRANCH_OFFICE_ID = "+branchId;
                    }
                    else if(customGroup !=null && !"all".equals(customGroup)){
                        long customGRPID=Long.parseLong(customGroup);
                        crit+=" and cgmr.GROUP_RESOURCE_ID = "+customGRPID;
                    }

                    String deployStatus=request.getParameter("deployStatusId");
                    // "-1" means no status filter; a non-numeric value throws and the criteria
                    // built so far are returned.
                    if(deployStatus != null && !deployStatus.equals("-1")){
                        int deployStatusId=new Integer(deployStatus);
                        crit+=" and  ctr.STATUS = "+deployStatusId;
                    }

                    String liveStatus=request.getParameter("liveStatusFilter");

                    // Same "-1" convention as the deploy status, here on the live status of the
                    // computer.
                    if(liveStatus!=null && !liveStatus.equals("-1")){
                        int liveStatusId=new Integer(liveStatus);
                        crit+=" and  mcls.STATUS = "+liveStatusId;
                    }
                }
            }

            if(uniqueID.equals("apdPatchView")){

                loginID=DCCoreUserHandler.getLoginId("PatchMgmt");
                isAdmin=DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");

                // In this view the user restriction is a separate variable; its fragment starts
                // with "and" and ends with a space, so it is placed as is into the query.
                if(variableName.equals("RBCA_CRITERIA")){
                    String criteria="";
                    if(!isAdmin){
                   criteria="and urm.LOGIN_ID = "+loginID+" ";
                    }
                    return criteria;
                }
                else if(variableName.equals("RBCA_JOIN")){
                    String userJoin="";
                    if(!isAdmin){
                        // The alias urm here joins on aps.RESOURCE_ID and is required by the
                        // RBCA_CRITERIA fragment above.
                        userJoin="inner join UserResourceMapping urm on aps.RESOURCE_ID = urm.RESOURCE_ID";
                    }
                    return userJoin;
                }
                else if(variableName.equals("SCRITERIA")){
                 
                    // "-1" for severity or patch type means no filter; other values must parse as
                    // ints.
                    String severity=request.getParameter("severity");
                    if(severity!=null && !"-1".equals(severity) ){
                        int severityId=Integer.parseInt(severity);
                        crit+=" and p.SEVERITYID = "+severityId;
                    }
                    String patchType=request.getParameter("patchType");
                    if(patchType!=null  && !patchType.equals("-1") ){
                        int type=Integer.parseInt(patchType);
                        crit+=" and pt.TYPE = "+type;
                    }
                    String period=request.getParameter("PERIOD");
                    String startDateStr=request.getParameter("startDate");
                    String endDateStr=request.getParameter("endDate");
                    Hashtable startEndDates=null;
                    Long startDate,endDate;
                    // A PERIOD value other than "-1" takes precedence; only when it is missing or
                    // Utils returns no table are the explicit startDate and endDate parameters
                    // parsed.
                    if(period!=null && !period.equals("-1")){
                        startEndDates=Utils.getStartAndEndDates(period);
                    }
                    if(startEndDates!=null){
                        startDate=(Long)startEndDates.get("startDate");
                        endDate=(Long)startEndDates.get("endDate");
                    }
                    else{
                        startDate=Utils.getTime(startDateStr);
                        endDate=Utils.getTime(endDateStr);
                    }
                    // The date range is applied only when both ends resolve. For example,
                    // startDate=1000 and endDate=2000 adds "between 1000 and 2000"; the values are
                    // epoch numbers, taken as they come from Utils.
                    if(startDate!=null && endDate!=null)
                           crit+=" and pd.RELEASEDTIME between "+startDate+" and "+endDate;
                    return crit;
                }          
            }
            // The joins in this view use full table names (Resource, CUSTOMGROUPMEMBERREL) rather
            // than aliases, and the SCRITERIA conditions below refer to those same names.
            if(uniqueID.equals("apdDetailedView")){

                loginID=DCCoreUserHandler.getLoginId("PatchMgmt");
                isAdmin=DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");

                if(variableName.equals("RBCA_JOIN")){
                    String userJoin="";
                    if(!isAdmin){
                        userJoin=" inner join UserResourceMapping urm on Resource.RESOURCE_ID = urm.RESOURCE_ID";
                    }
                    String customGroup=request.getParameter("customGroup");
                    if(customGroup!=null){
                        if(!"all".equals(customGroup)){
                            userJoin+=" inner join CUSTOMGROUPMEMBERREL  on Resource.RESOURCE_ID=CUSTOMGROUPMEMBERREL.MEMBER_RESOURCE_ID";
                        }
                    }
                    return userJoin;
                }
                else if(variableName.equals("SCRITERIA")){
                    if(!isAdmin){
                        String userCrit="urm.LOGIN_ID = "+loginID;
                        crit+=" and "+userCrit;
                    }
                    String domainName=request.getParameter("domain");
                    String branchOffice=request.getParameter("branchId");
                    String customGroup=request.getParameter("customGroup");
                    // Same precedence as in the system view: domain, then branch, then custom
                    // group, with quotes in the domain doubled.
                    if(domainName != null && ! "all".equals(domainName)){
                        crit+=" and RESOURCE.DOMAIN_NETBIOS_NAME='"+domainName.replace("'", "''")+"'";
                    }
                    else if(branchOffice != null && !branchOffice.equals("")){
                        long branchId=Long.parseLong(branchOffice);
                        crit+=" and  BRANCHMEMBERRESOURCEREL.BRANCH_OFFICE_ID = "+branchId;
                    }
                    else if(customGroup != null && !"all".equals(customGroup)){
                        long customGRPID=Long.parseLong(customGroup);
                        crit+=" and CUSTOMGROUPMEMBERREL.GROUP_RESOURCE_ID = "+customGRPID;
                    }
                    String installStatus=request.getParameter("installStatus");
                    // "-1" means any install status or severity; other values are parsed as ints.
                    if(installStatus!=null && !installStatus.equals("-1") ){
                        int installStatusId=Integer.parseInt(installStatus);
                        crit+=" and INSTALLPATCHSTATUS.DEPLOY_STATUS_ID= "+installStatusId;
                    }
                    String severity=request.getParameter("severity");
                    if(severity!=null && !severity.equals("-1") ){
                        int severityId=Integer.parseInt(severity);
                        crit+=" and PATCH.SEVERITYID = "+severityId;
                    }
                   
                 String period=request.getParameter("PERIOD");
                    String startDateStr=request.getParameter("startDate");
                    String endDateStr=request.getParameter("endDate");
                    Hashtable startEndDates=null;
                    Long startDate,endDate;
                    // Date selection mirrors the patch view, but the range is applied to the
                    // install time rather than the release time.
                    if(period!=null && !period.equals("-1")){
                        startEndDates=Utils.getStartAndEndDates(period);
                    }
                    if(startEndDates!=null){
                        startDate=(Long)startEndDates.get("startDate");
                        endDate=(Long)startEndDates.get("endDate");
                    }
                    else{
                        startDate=Utils.getTime(startDateStr);
                        endDate=Utils.getTime(endDateStr);
                    }
                    if(startDate!=null && endDate!=null)
                           crit+=" and INSTALLPATCHSTATUS.INSTALLED_TIME between "+startDate+" and "+endDate;
                    return crit;
            }
        }
            // These three list tables share one SCRITERIA builder; only apdListTable saves the
            // chosen view name and only apdCompFilterTable adds a resource filter.
            if(uniqueID.equals("apdListTable") || uniqueID.equals("apdCompFilterTable") || uniqueID.equals("integApdListTable")){
                if(variableName.equals("SCRITERIA")){
                    Long userID=SYMClientUtil.getCurrentlyLoggedInUserID(request);
                    // crit is recomputed from the superclass, giving the same starting value as at
                    // the top of the method.
                    crit= super.getVariableValue(viewCtx, variableName);
                    String platform=request.getParameter("platform");
                    // platform must parse as an int unless it is "all" or missing.
                    if(platform!=null && ! "all".equals(platform)){
                        crit+=" and OSPLATFORMTYPE.OS_PLATFORM_ID = "+Integer.parseInt(platform);
                    }
                    String viewType=request.getParameter("viewType");
                    String viewname= request.getParameter("userView");
                    // The userView parameter is required here: when absent, this call throws and
                    // the catch returns the criteria built so far.
                    if(viewname.contains("view") && uniqueID.equals("apdListTable")){
                        // The view name is stored in user settings under APD_VIEW, only for
                        // apdListTable and only when the name contains "view".
                        DCCoreUserHandler.updateUserSettings(userID,"APD_VIEW",viewname);
                    }
                    // Nothing below runs when viewType is missing or empty, including the
                    // setscopeDetails calls.
                    if(viewType!=null && !viewType.equals("")){
                        if(viewType.equals("global")){
                            // In the global view only "myview" narrows the list, to tasks whose
                            // CREATEDUSER.USER_ID is the current user.
                            if(viewname.equals("myview") && userID != null){
                           crit+=" and CREATEDUSER.USER_ID="+userID;
                            }
                        }

                        else if (viewType.equals("scope")) {
                            boolean isTechMapWithCG = false;
                            boolean isTechMapWithRO = false;

                            AutoPatchTRAction.setscopeDetails(loginID, userID, request);
                            isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
                            isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
                            String userName = "";
                            // Admin logins are mapped to user IDs so tasks owned by admins can be
                            // excluded; getAdminTaskID fills the passed empty list.
                            ArrayList adminLoginList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
                            ArrayList<Long> adminUserList = AutoPatchTRAction.getUserIDforLogin(adminLoginList);
                            ArrayList<Long> adminTaskIDList = new ArrayList<Long>();
                            AutoPatchTRAction.getAdminTaskID(adminTaskIDList);
                            // The custom-group and remote-office blocks are independent ifs; a
                            // user mapped both ways gets both sets of exclusions appended.
                            if (isTechMapWithCG) {
                                ArrayList taskIDList = AutoPatchTRAction.getExcludeTaskIDForCGScopeView(loginID);
                                AutoPatchTRAction.getTaskIDForDeletedUser("FilterToRemoteOfficeMap",taskIDList);
                                ArrayList tasklist = AutoPatchTRAction.getTaskIDsforDeletedCG(userID);
                                // For a custom-group technician, tasks owned by the IDs returned
                                // for the remote-office mapping table are excluded; the
                                // remote-office block below does the reverse.
                                ArrayList rotaskList = AutoPatchTRAction.getScopeMappedUserIDs("UserRemoteOfficeMapping");
                                // ArrayList.toString gives "[1, 2, 3]" and the substring strips
                                // the brackets, leaving "1, 2, 3" for the NOT IN list. The size
                                // check keeps an empty list from producing "not in (  )".
                                if (adminUserList.size() != 0) {
                                    String adminUserListArray = adminUserList.toString();
                                    adminUserListArray = adminUserListArray.substring(1, adminUserListArray.length() - 1);
                                    crit = crit + " and TaskToUserRel.USER_ID not in ( " + adminUserListArray + " ) ";
                                }
                                if (adminTaskIDList.size() != 0) {
                                    String adminTaskIDListArray = adminTaskIDList.toString();
                                    adminTaskIDListArray = adminTaskIDListArray.substring(1, adminTaskIDListArray.length() - 1);
                                    crit = crit + " and TaskDetails.TASK_ID not in ( " + adminTaskIDListArray + " ) ";
                                }
                                if (rotaskList.size() != 0) {
                                    String rotaskListArray = rotaskList.toString();
                                    rotaskListArray = rotaskListArray.substring(1, rotaskListArray.length() - 1);
                                    crit = crit + " and TaskToUserRel.USER_ID not in ( " + rotaskListArray + " )";
                                }
                                if (tasklist.size() != 0) {
                                    String tasklistArray = tasklist.toString();
                                    tasklistArray = tasklistArray.substring(1, tasklistArray.length() - 1);
                                    crit = crit + " and TaskDetails.TASK_ID not in ( " + tasklistArray + ")";
                                }
              // Same bracket-stripping on the technician's own excluded task IDs.
              if(taskIDList.size()!=0)
              {
                  String taskIDListArray=taskIDList.toString();
                  taskIDListArray=taskIDListArray.substring(1,taskIDListArray.length()-1);
                  crit= crit+" and TaskDetails.TASK_ID not in ( "+taskIDListArray+" )";
              }
                            }
                            // Mirrors the custom-group block with the mapping tables swapped and
                            // the deleted remote-office tasks excluded.
                            if (isTechMapWithRO) {
                                ArrayList taskIDList = AutoPatchTRAction.getTaskIDForROScopeView(loginID);
                                AutoPatchTRAction.getTaskIDForDeletedUser("FilterToCustomGroupMap",taskIDList);
                                ArrayList rotaskList = AutoPatchTRAction.getScopeMappedUserIDs("UserCustomGroupMapping");
                                ArrayList tasklist=AutoPatchTRAction.getTaskIDsforDeletedRO(userID);
                                if (adminUserList.size() != 0) {
                                    String adminUserListArray = adminUserList.toString();
                                    adminUserListArray = adminUserListArray.substring(1, adminUserListArray.length() - 1);
                                    crit = crit + " and TaskToUserRel.USER_ID not in ( " + adminUserListArray + " ) ";
                                }
                                if (adminTaskIDList.size() != 0) {
                                    String adminTaskIDListArray = adminTaskIDList.toString();
                                    adminTaskIDListArray = adminTaskIDListArray.substring(1, adminTaskIDListArray.length() - 1);
                                    crit = crit + " and TaskDetails.TASK_ID not in ( " + adminTaskIDListArray + " ) ";
                                }
                                if (rotaskList.size() != 0) {
                                    String rotaskListArray = rotaskList.toString();
                                    rotaskListArray = rotaskListArray.substring(1, rotaskListArray.length() - 1);
                                    crit = crit + " and TaskToUserRel.USER_ID not in ( " + rotaskListArray + " )";
                                }
                                if (tasklist.size() != 0) {
                                    String tasklistArray = tasklist.toString();
                                    tasklistArray = tasklistArray.substring(1, tasklistArray.length() - 1);
                                    crit = crit + " and TaskDetails.TASK_ID not in ( " + tasklistArray + ")";
                                }
                                if(taskIDList.size()!=0)
                                {
                                    String taskIDListArray=taskIDList.toString();
                                    taskIDListArray=taskIDListArray.substring(1,taskIDListArray.length()-1);
                                    crit= crit+" and TaskDetails.TASK_ID not in ( "+taskIDListArray+" )";
                                }
                            }
                            // In the scope view, "myview" still narrows to tasks created by the
                            // current user, on top of the exclusions.
                            if (viewname.equals("myview") && userID != null) {
                                crit += " and CREATEDUSER.USER_ID=" + userID;
                            }
         
                     }
                    // Both helpers get the scope details once the criteria are built, for either
                    // viewType.
                    AutoPatchTRAction.setscopeDetails(loginID, userID, request);
                    this.viewconf.setscopeDetails(loginID, userID, request);
                    }

          // Runs for every SCRITERIA request on these tables and tells the page which kind of user
          // is viewing; a non-admin who is not mapped to a custom group is treated as a
          // remote-office user.
          boolean isAllManagedCompTech=DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
          if (isAllManagedCompTech) {
                            request.setAttribute("userType", "allComputer");
            }
         else {
                            ArrayList adminLoginArray = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
                            // This local instance shadows the viewconf field, so the lookups below
                            // run on a fresh object.
                            ViewConfigTableRetrieverAction viewconf = new ViewConfigTableRetrieverAction();
                            ArrayList adminUserList = viewconf.getUserIDforLogin(adminLoginArray);
                            request.setAttribute("adminUserList", adminUserList);
                            ArrayList cgUserArray = viewconf.getScopeMappedUserIDs("UserCustomGroupMapping");
                            request.setAttribute("cgUserArray", cgUserArray);
                            ArrayList roUserArray = viewconf.getScopeMappedUserIDs("UserRemoteOfficeMapping");
                            request.setAttribute("roUserArray", roUserArray);
                     boolean iscgUser = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);                     
                            if (iscgUser) {
                                request.setAttribute("userType", "cgUser");
                                ArrayList taskList= new PatchConfigUtil().gettaskIDsforDeletedCG(userID);
                                ArrayList excludedTaskForCG = new PatchConfigUtil().getExcludeTaskIDForCGScopeView(loginID);
                                new PatchConfigUtil().getTaskIdForDeletedUser("FilterToRemoteOfficeMap",excludedTaskForCG);
                                // The custom-group user's excluded list is the scope exclusions
                                // plus the tasks tied to deleted custom groups, stored as one
                                // request attribute.
                                excludedTaskForCG.addAll(taskList);
                                request.setAttribute("excludedTaskForCG", excludedTaskForCG);

                            } 
                             else {
                                request.setAttribute("userType", "roUser");
                                ArrayList excludedtaskForRO= new PatchConfigUtil().getExcludedTaskIDForROScopeView(loginID);
                              new PatchConfigUtil().getTaskIdForDeletedUser("FilterToCustomGroupMap",excludedtaskForRO);
                                ArrayList taskList= new PatchConfigUtil().getTaskIDsforDeletedRO(userID);
                                // The remote-office user's excluded list is built the same way
                                // from the remote-office lookups.
                                excludedtaskForRO.addAll(taskList);
                                request.setAttribute("excludedtaskForRO", excludedtaskForRO);
                            }
                       }
                if (uniqueID.equals("apdCompFilterTable")) {
                    String resourceId = request.getParameter("resourceId");
                    // Matches rows where either q6 or q7 has the resource, e.g. resourceId=42
                    // gives "(q6.RESOURCE_ID=42 OR q7.RESOURCE_ID=42)".
                    if(resourceId!=null && !resourceId.equals("")) {
                       long resId = Long.parseLong(resourceId);
                       crit+="and (q6.RESOURCE_ID="+resId+" OR q7.RESOURCE_ID="+resId+")" ;
                    }
                    }
                }
            }

            // The two download-detail views match the id case-insensitively while
            // APDDownloadDetailsTable matches exactly; the remote-office filter applies only to
            // the DS views and only when DS direct download is enabled.
            if(uniqueID.equals("APDDownloadDetailsTable") || uniqueID.equals("APDDSDownloadDetailsTable") || uniqueID.equalsIgnoreCase("DDDownloadDetailsListForMail")){
                String patchType = request.getParameter("patchType");
                String remoteOfficeID= request.getParameter("remoteOfficeID");
                 // Severity and patch type use "-1" for no filter, as in the other views.
                 if (variableName.equals("SCRITERIA")) {
                    String severity = request.getParameter("severity");
                    if (severity != null && !severity.equals("-1")) {
                        int severityId = Integer.parseInt(severity);
                        crit += " and PMSeverity.SEVERITYID= " + severityId;
                    }
                    if(patchType!= null && !patchType.equals("-1")){
                           int type = Integer.parseInt(patchType);
                           crit += " and PMPatchType.TYPE= " + type;
                    }
                    if((uniqueID.equalsIgnoreCase("DDDownloadDetailsListForMail") || uniqueID.equalsIgnoreCase("APDDSDownloadDetailsTable")) && PatchUtil.getInstance().isDSDirectDownloadEnabled()){
                         // An explicit remoteOfficeID narrows to that one office; otherwise the
                         // offices are derived from the task's target computers.
                         if(remoteOfficeID!= null && !remoteOfficeID.equals("-1")){
                              Long roID = Long.parseLong(remoteOfficeID);
                              crit+=" and BODownloadStatus.BRANCH_OFFICE_ID="+roID;
                         } else{
                             Boolean isAllManagedUser = DCCoreUserHandler.isUserManagingAllComputers(loginID);
                             // The query walks from the task to its collection, the collection's
                             // resources, their branch membership and the office details, and
                             // selects each office's ID and name.
                             SelectQuery sq= new SelectQueryImpl(Table.getTable("TaskToCollection"));
                             sq.addJoin(new Join("TaskToCollection","CollnToResources",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
                             sq.addJoin(new Join("CollnToResources","BranchMemberResourceRel",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
                             sq.addJoin(new Join("BranchMemberResourceRel","BranchOfficeDetails",new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.INNER_JOIN));
                             sq.addSelectColumn(Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_ID"));
                             sq.addSelectColumn(Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_NAME"));
                             // The taskId parameter is parsed again here. If it is missing, this
                             // throws and the catch below lists no office's rows.
                             Criteria roCrit=new Criteria(Column.getColumn("TaskToCollection","TASK_ID"), Long.valueOf(Long.parseLong(taskID)), QueryConstants.EQUAL);
                             // Users who do not manage all computers see only offices reached
                             // through their own mapping: custom-group users through their mapped
                             // resources, others through the offices tied to their login.
                             if (!isAllManagedUser) {
                                    if (DCCoreUserHandler.isUserMappedWithCustomGroup(loginID)) {
                                        ArrayList<Long> resourceList = DCCoreUserHandler.getMappingResources(loginID);
                                        Criteria resourceCrit = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"),resourceList.toArray(), QueryConstants.IN);
                                        roCrit = roCrit.and(resourceCrit);
                                    } else {
                                        sq.addJoin(new Join("BranchOfficeDetails", "UserRemoteOfficeMapping",new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
                                        roCrit = roCrit.and(new Criteria(Column.getColumn("UserRemoteOfficeMapping","LOGIN_ID"),loginID,QueryConstants.EQUAL));
                                    }
                             }
                            sq.setCriteria(roCrit);
                             DataObject dobj = SyMUtil.getPersistence().get(sq);
                             if(!dobj.isEmpty()){
                            // Office IDs are joined with commas, e.g. offices 3 and 7 give "3,7"
                            // and the condition "IN (3,7)", limited to offices whose
                            // HAS_MASTERAGENT is true.
                            Iterator iterator= dobj.getRows("BranchOfficeDetails");
                            StringBuilder remoteOfficeList=null;
                            while(iterator.hasNext()){
                                Row row = (Row)iterator.next();
                                if(remoteOfficeList == null){
                                    remoteOfficeList = new StringBuilder();
                                    remoteOfficeList.append(row.get("BRANCH_OFFICE_ID").toString());
                                }
                                else {
                                    remoteOfficeList.append(","+row.get("BRANCH_OFFICE_ID").toString());
                                }
                            }
                            if(remoteOfficeList!=null && !remoteOfficeList.equals("")){
                                crit+=" AND BODownloadStatus.BRANCH_OFFICE_ID IN ("+remoteOfficeList+")";
                                crit+= " and BranchOfficeDetails.HAS_MASTERAGENT=true";
                            }
                             }                            
                             else {
                                // When the task reaches no office the user may see, only rows with
                                // no branch office are kept.
                                crit+=" AND BODownloadStatus.BRANCH_OFFICE_ID IS NULL";
                            }
                            
                         }
                    }
                }
            }
        }
        catch (Exception e) {
            // crit may already hold some of the conditions appended before the failure, and it is
            // returned with them.
            e.printStackTrace();
            String viewId = viewCtx.getUniqueId();
            if (variableName.equals("SCRITERIA") && viewId != null && (viewId.equalsIgnoreCase("APDDSDownloadDetailsTable") || viewId.equalsIgnoreCase("DDDownloadDetailsListForMail"))) {
                crit+=" AND BODownloadStatus.BRANCH_OFFICE_ID IS NULL";
            }
        }
    return crit;
    }
     /**
      * Joins the given mapping table to AaaLogin on LOGIN_ID and joins each row's USER_ID with
      * commas, e.g. "4,9"; the local named taskID holds that USER_ID. With no rows it returns an
      * empty string, and on an exception it logs a warning and returns what was built so far.
      */
     public  String getScopeMappedUserIDs(String mappingTableName) {
        String arrList="";
        try
        {
             SelectQuery query = new SelectQueryImpl(new Table(mappingTableName));
            query.addJoin(new Join(mappingTableName, "AaaLogin", new String[] {"LOGIN_ID"}, new String[] {"LOGIN_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(new Column("AaaLogin", "*"));
            DataObject dobj = SyMUtil.getPersistence().get(query);
          if (!dobj.isEmpty()) {
                Iterator iter = dobj.getRows("AaaLogin");
                    while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    Long taskID=(Long)(row.get("USER_ID"));
                    if(arrList.equals(""))
                    {
                      arrList=""+taskID;
                    }
                    else
                    {
                      arrList+=","+taskID;
                    }    
                    }
                  }
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while getting taskId for scope view ... " + " ", e.getMessage());
        }        
        return arrList;
    }
}
