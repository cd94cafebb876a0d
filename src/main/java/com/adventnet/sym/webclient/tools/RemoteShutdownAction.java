/*
 * Serves the remote shutdown pages and their AJAX calls as a Struts DispatchAction: it fills
 * request attributes for the immediate and scheduled views, runs an immediate power operation on
 * chosen computers, and saves, edits, clones, suspends, runs and deletes scheduled tasks. An
 * immediate run stores its target ids and operation label in static fields of RemoteShutdownUtil.
 * writeProps, getShutdownProgress and stopAction later read those fields to report success and
 * failure counts. For old target-based tasks with platform 0, editing copies the task's computers
 * into CmptsAddedForShutdownTask for the current user, and saveTask later moves those rows onto
 * the new task.
 */
package com.adventnet.sym.webclient.tools;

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
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.tools.RemoteShutdownTaskExecutor;
import com.adventnet.sym.server.tools.RemoteShutdownUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;
import com.adventnet.sym.server.OperationConstant;

/**
 * Each public method taking (mapping, form, request, response) is a dispatch target picked by the
 * request parameter configured for this action; methods returning null write their own response
 * body (XML or plain text) or leave it empty.
 */
public class RemoteShutdownAction extends DispatchAction {

    /**
     * All logging goes to the shared "RemoteShutdownLogger" logger, so remote shutdown activity
     * from every method lands in one log stream.
     */
    private static Logger out = Logger.getLogger("RemoteShutdownLogger");
    /**
     * Lazily created shared instance; getInstance builds it on the first call and returns the same
     * object afterwards.
     */
    public static RemoteShutdownAction rsAction = null;

    public static RemoteShutdownAction getInstance() {
        if (rsAction == null) {
            rsAction = new RemoteShutdownAction();
        }
        return rsAction;
    }

    /**
     * Returns every Resource row of RESOURCE_TYPE 5 that also has a ManagedDomain row, with all
     * columns of both tables. Any persistence failure is logged and rethrown as SyMException code
     * 1002, so callers handle a single exception type.
     */
    public DataObject getManagedDomainsDO(Criteria criteria) throws SyMException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ManagedDomain", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        Column resTypeCol = Column.getColumn("Resource", "RESOURCE_TYPE");
        // The type filter is always present; a caller's criteria is ANDed onto it, so it can only
        // narrow the result, and a null criteria returns all such domains.
        Criteria resTypeCri = new Criteria(resTypeCol, new Integer(5), QueryConstants.EQUAL);
        if (criteria != null) {
            resTypeCri = resTypeCri.and(criteria);
        }
        query.setCriteria(resTypeCri);
        query.addSelectColumn(new Column((String) null, "*"));
        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Caught exception while retrieving managed domain DO from DB: ", ex);
            // fillInStackTrace resets ex's own stack trace to this point and returns ex, so the
            // wrapped cause shows where it was rethrown rather than where the persistence layer
            // failed.
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }

/**
 * Entry page for the tool. It defaults to the immediate view and switches to the scheduled task
 * list only for shutdownType=scheduled outside RAP mode; each choice has a PMP forward variant.
 * Shared attributes come from setDefaultRequestAttributes, and any exception ends on the
 * configFailure forward through SYMClientUtil.handleException.
 */
public ActionForward showShutdownIntro(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) 
{
        String userName = "";
        try {

            // Counts a visit to the remote shutdown home page for trial users before any page data
            // is built.
            ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("Tools", "RemoteShutdownHomePage");
            out.log(Level.INFO, "Entered RemoteShutdownAction : showShutdownIntro()");
            //To tab highlight 
            request.setAttribute("selectedTab", ((CustomerInfoUtil.isPMP())?"PatchMgmt":"Tools"));
            userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            // Fills the tab, Mac and domain attributes; that helper logs and swallows its own
            // failures, so a domain lookup error still lets the page render with whatever
            // attributes were set before it.
            setDefaultRequestAttributes(request);
            String fwdString = (CustomerInfoUtil.isPMP()) ? "immediateShutdownPMP" : "immediateShutdown";
            String shutdownType = request.getParameter("shutdownType");
            // Stored in the session, not the request, so "Computer" stays selected for later
            // requests in the same session.
            request.getSession().setAttribute("selectedConfigType", "Computer");
            // Only the exact value "scheduled" selects the scheduled view; null or any other
            // value, and any RAP installation, falls through to the immediate view.
            if (shutdownType != null && "scheduled".equals(shutdownType) && !CustomerInfoUtil.getInstance().isRAP()) {
                fwdString = (CustomerInfoUtil.isPMP()) ? "scheduledShutdownPMP" : "scheduledShutdown";

                request.setAttribute("scheduledShutdownTabStyle", "tabonBig");
                request.setAttribute("immediateShutdownTabStyle", "taboffBig");

                // The login id is exposed to the scheduled task list view alongside the tab
                // styles.
                Long userLoginID    = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                request.setAttribute("userLoginID", userLoginID);
                String taskName = request.getParameter("taskName");
                String reqString = request.getQueryString();

                out.log(Level.FINE, "taskName : "+taskName);

                // A non-empty taskName means the page was reached right after saving a task, so a
                // success banner is prepared.
                if (taskName != null && !"".equals(taskName)) {

                    // The value is taken from the raw query string split on '&' rather than from
                    // getParameter, and then URL-decoded as UTF-8, so "Night%20Off" becomes "Night
                    // Off" in the banner.
                    String[] paramsArr = reqString.split("&");

                    String requestedVal = "taskName";
                    String taskNameI18n = SchedulerUtil.getParamvaluefromReq(paramsArr, requestedVal);
                    taskNameI18n = URLDecoder.decode(taskNameI18n, "UTF-8");
                    String successMessage = I18N.getMsg("dc.rs.rsAction.taskaddSuccess", new Object[]{taskNameI18n, userName});
                    
                    String action = request.getParameter("action");
    
                    out.log(Level.FINE, "action : "+action);
                    // "modify" switches the banner to the update wording; any other action value,
                    // including null, keeps the add wording.
                    if (action != null && "modify".equals(action)) {
                        successMessage = I18N.getMsg("dc.rs.rsAction.taskUpdateSuccess", new Object[]{taskNameI18n, userName});
                    }
                    out.log(Level.INFO, "actionSuccessMsg : "+successMessage);
                    request.setAttribute("actionSuccessMsg", successMessage);
                }

                // Scheduled view only: the string "true" is set when at least one scheduled remote
                // shutdown task is RUNNING.
                String inProgress = isTaskInProgress();
                request.setAttribute("inProgress", inProgress);
                out.log(Level.INFO, "Request for Scheduled Shutdown - Scheduled Tasks");
                boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
                request.setAttribute("isDemoMode", isDemoMode);

                // Names the list view rendered in the scheduled tab; the same name is used for
                // column trimming below.
                request.setAttribute( "viewName", "ScheduledShutdownTasks");

            } else {

                request.setAttribute("immediateShutdownTabStyle", "tabonBig");
                request.setAttribute("scheduledShutdownTabStyle", "taboffBig");

                // Immediate view: sets the in-progress banner of the last run and the custom
                // groups the user can target; a DataAccessException from it goes to the outer
                // catch.
                setAttributesForImmediateShutdown(request);
                out.log(Level.INFO, "Request for Immediate Shutdown");
            }

            // The notification service alert and its port are added only when an alert text
            // exists; the port is passed as a string.
            String nsMessageAlert = DCApiFactoryProvider.getNotificationServiceAPI().getNSMessageAlerts();
            if(nsMessageAlert!=null){
                request.setAttribute("NS_MESSAGE_ALERT", nsMessageAlert);
                request.setAttribute("NS_PORT_NUMBER", Integer.toString(DCApiFactoryProvider.getNotificationServiceAPI().getNSPort()));
            }
            

            // Trimming of the scheduled task view runs on both branches, and its resulting status
            // is always exposed as isColumnsTrimmed.
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("ScheduledShutdownTasks");
            request.setAttribute("isColumnsTrimmed",ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("ScheduledShutdownTasks"));

            out.log(Level.INFO, "Exiting RemoteShutdownAction : showShutdownIntro() & forwarded to {0}", fwdString);
            return mapping.findForward(fwdString);

        } catch (Exception exp) {
            out.log(Level.WARNING, "Caught exception while loading shutdown intro page ", exp);
            // Any failure is wrapped as SyMException 1002 and handed to the shared handler, which
            // decides the page shown with the configFailure forward.
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Sets attributes shared by several pages: tab and tree selection, the Mac flag, and the
     * domain list with its size. Outside RAP the list is the domains mapped to the login; in RAP
     * mode it is every managed domain, sorted by NetBIOS name. Exceptions are only logged.
     */
    private void setDefaultRequestAttributes(HttpServletRequest request) {
        String domainsAdded = "false";
        try {
            request.setAttribute("selectedTab", ((CustomerInfoUtil.isPMP())?"PatchMgmt":"Tools"));
            request.setAttribute("selectedTreeElem","remoteShutdown");
            request.setAttribute("isPMTools", "true");
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            // The cached Mac setting is compared as the string "true"; only then are OS platform
            // details added to the request.
            request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
            if (agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true")) {
                InvDBUtil.updateOsPlatformDetails(request);
            }
            Long loginID        =	ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            List domainsList = null;
            if (!CustomerInfoUtil.getInstance().isRAP()) {
                domainsList = DCCoreUserHandler.getUserMappingDomainName(loginID);
            } else {
                List managedDomains = new ArrayList();
                // A null criteria makes getManagedDomainsDO return all managed domains of the
                // filtered resource type.
                Criteria hasMCCri = null;
                DataObject resultDO = getManagedDomainsDO(hasMCCri);
                managedDomains = SoMADUtil.getInstance().constructManagedDomainsFromDO(resultDO);
                domainsList = managedDomains;
                if (domainsList != null && !domainsList.isEmpty()) {
                    // Sorting assumes every entry carries a String DOMAIN_NETBIOS_NAME; the
                    // comparator casts and calls compareTo directly, so entries sort in natural
                    // String order, e.g. "ALPHA" before "beta".
                    Collections.sort(domainsList, new Comparator<Properties>() {
                                public int compare(Properties p1, Properties p2) {
                                    return ((String) p1.get("DOMAIN_NETBIOS_NAME")).compareTo((String) p2.get("DOMAIN_NETBIOS_NAME"));
                                }
                            });
                }
            }

            // A null list becomes empty so domainsAdded, domainsList and domainsListSize are
            // always set together; domainsAdded is "true" only when at least one domain exists.
            domainsList = (domainsList == null) ? new ArrayList() : domainsList;

            if (domainsList.size() > 0) {
                domainsAdded = "true";
            }

            request.setAttribute("domainsAdded", domainsAdded);

            request.setAttribute("domainsList", domainsList);
            request.setAttribute("domainsListSize", domainsList.size());
            }catch(Exception ex)
            {
                out.log(Level.WARNING, "Caught exception while setDefaultRequestAttributes ", ex);
            }
    }

    /**
     * Prefills the immediate-shutdown settings dialog with the last values saved by
     * executeShutdown in SyM parameters, falling back to a timeout of "30" and empty message and
     * title on first use; operation and operationStr are echoed back from the request.
     */
    public ActionForward showImmediateShutdownSettings(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        out.log(Level.INFO, " Entered RemoteShutdownAction : showImmediateShutdownSettings()");

        String timeOut          = com.adventnet.sym.server.util.SyMUtil.getSyMParameter("shutdownTimeOut");
        String message          = com.adventnet.sym.server.util.SyMUtil.getSyMParameter("shutdownMessage");
        String shutdownMsgTitle = com.adventnet.sym.server.util.SyMUtil.getSyMParameter("shutdownMessageTitle");

        if (timeOut == null)            timeOut = "30";
        if (message == null)            message = "";
        if (shutdownMsgTitle == null)   shutdownMsgTitle = "";

        out.log(Level.INFO, "Remote Shutdown : shutdownTimeOut : "+timeOut);
        out.log(Level.INFO, "Remote Shutdown : shutdownMessage : "+message);

        request.setAttribute("timeOut", timeOut);
        request.setAttribute("message", message);
        request.setAttribute("shutdownMsgTitle", shutdownMsgTitle);
        request.setAttribute("operationStr", request.getParameter("operationStr"));
        request.setAttribute("operation", request.getParameter("operation"));

        out.log(Level.INFO, "Exiting RemoteShutdownAction : showImmediateShutdownSettings()");
        return mapping.findForward("immediateShutdownSettings");
    }

    /**
     * Maps an English operation label, compared case-insensitively, to its localized text, e.g.
     * "restart" to the dc.common.RESTART message. An unknown label, or a failing lookup, returns
     * the input key unchanged. A null key throws inside the try, is logged, and null is returned.
     */
    private String getI18nValue(String key) {

        String i18nValue = key;

        try {

            if (key.equalsIgnoreCase("Log Off")) {

                i18nValue = I18N.getMsg("dc.rc.shutdown.logoffstr");

            } else if (key.equalsIgnoreCase("Lock Computers")) {

                i18nValue = I18N.getMsg("dc.rc.addoreditshut.lockComps");

            } else if (key.equalsIgnoreCase("Shutdown")) {

                i18nValue = I18N.getMsg("dc.common.SHUTDOWN");

            } else if (key.equalsIgnoreCase("Restart")) {

                i18nValue = I18N.getMsg("dc.common.RESTART");

            } else if (key.equalsIgnoreCase("Hibernate")) {

                i18nValue = I18N.getMsg("dc.common.HIBERNATE");

            } else if (key.equalsIgnoreCase("Standby")) {

                i18nValue = I18N.getMsg("dc.conf.pwrconfig.standby");
            }
        } catch (Exception ex) {
            out.log(Level.INFO, "Exception in getting i18n Values", ex);
        }
        return i18nValue;
    }

    /**
     * Prepares the immediate view. When the most recent shutdown task row is RUNNING, it sets
     * inProgress "true" plus a localized banner naming the last operation; otherwise inProgress
     * stays "false". It also exposes the user's custom groups, replacing a null list with an empty
     * one.
     */
    private void setAttributesForImmediateShutdown(HttpServletRequest request) throws DataAccessException {

        out.log(Level.INFO, "Entering RemoteShutdownAction : setAttributesForImmediateShutdown() method");

        String inProgress = "false";
        DataObject dobj = RemoteShutdownUtil.getInstance().getLastShutdownTaskDetails();
        // Both the table and its row are checked, because the last task lookup can return null, a
        // DataObject without TaskDetails, or no row.
        if (dobj != null && dobj.containsTable("TaskDetails")) {
            Row row     = dobj.getRow("TaskDetails");
            if(row != null){
                String status   = (String) row.get("STATUS");
                if ("RUNNING".equals(status)) {
                    try {
                        inProgress = "true";
                        // RemoteShutdownUtil.lastOperation is the static label stored by
                        // executeShutdown, so the banner names the operation most recently started
                        // through this action.
                        String operationStr_i18n = getI18nValue(RemoteShutdownUtil.lastOperation);
                        request.setAttribute("inProgMsg", I18N.getMsg("dc.rs.action_in_progress", new Object[]{operationStr_i18n}));
                        request.setAttribute("operationStr", RemoteShutdownUtil.lastOperation);
                    } catch (Exception ex) {
                        out.log(Level.WARNING, "Exception ", ex);
                    }
                }
            }
        }

        request.setAttribute("inProgress", inProgress);

        // The login id is read from the request here, whereas the other page methods ask the auth
        // API.
        Long loginID = SYMClientUtil.getLoginId(request);
        List costomGroupList = DCCoreUserHandler.getUserMappingCG(loginID);
        costomGroupList = (costomGroupList == null) ? new ArrayList() : costomGroupList;

        request.setAttribute("costomGroupList", costomGroupList);
        request.setAttribute("customGpListSize", costomGroupList.size());

        out.log(Level.INFO, " Exiting RemoteShutdownAction : setAttributesForImmediateShutdown() method");
    }

    /**
     * Opens the edit form prefilled from an existing task as a copy: setCloneTaskDetails appends
     * "_New" to the name and sets isCloneTask. platformID defaults to "1" and goes into
     * TOOLS_TARGET as given. Without a taskID only the TOOLS_TARGET map is set.
     */
    public ActionForward cloneOldTask(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        out.log(Level.INFO, " Entering RemoteShutdownAction : cloneOldTask() method");
        try {

            out.log(Level.INFO, "Request for clone the old task");

            request.setAttribute("selectedTab", ((CustomerInfoUtil.isPMP())?"PatchMgmt":"Tools"));
            request.setAttribute("selectedTreeElem", "remoteShutdown");
            request.setAttribute("scheduledShutdownTabStyle", "tabonBig");
            request.setAttribute("immediateShutdownTabStyle", "taboffBig");
            HashMap toolsTarget = new HashMap();
            String taskIDStr = request.getParameter("taskID");
            String taskPlatform = request.getParameter("platformID");
            String oldTaskName = request.getParameter("oldTaskName");
            if(taskPlatform == null){
                taskPlatform = "1";
            }
            String scheduleName = null;
            if (taskIDStr != null && !"".equals(taskIDStr)) {

                // A non-numeric taskID throws NumberFormatException here and ends on the
                // configFailure forward.
                Long taskID = new Long(taskIDStr);
                out.log(Level.INFO, "task ID is {0}.  Request for edit task",taskID);
                scheduleName = ApiFactoryProvider.getSchedulerAPI().getScheduleNameForTask(taskID);
                setCloneTaskDetails(request, taskID);
                ToolsWebClientUtil.setTargetDetails(request);
                toolsTarget.put("PLATFORM_ID", taskPlatform);
                // When the task has a schedule, its stored values are loaded into the request;
                // otherwise null is passed with the last flag true instead of false.
                if(scheduleName != null){
                    ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson(scheduleName, request, Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(false));
                }else{
                    ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson(null, request, Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(true));
                }
            }
            toolsTarget.put("IS_SINGLE_CONFIG", Boolean.TRUE);
            // OLD_TASK_NAME is copied straight from the request and may be null when the parameter
            // is absent.
            toolsTarget.put("OLD_TASK_NAME", oldTaskName);
            toolsTarget.put("CONFIG_TYPE", "Computer");
            request.setAttribute("TOOLS_TARGET", toolsTarget);

            out.log(Level.INFO, " Exiting RemoteShutdownAction : cloneOldTask() method");

            return mapping.findForward("editTask");

        } catch (Exception exp) {
            out.log(Level.WARNING, "Caught exception while cloneOldTask {0}",exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Opens the add or edit form. An existing task reads its platform id from storage. Old
     * target-based tasks with platform 0 copy their computers into the per-user temporary table
     * and show a notice. Other tasks load their stored detail hash and target details. A new task
     * uses the platformID parameter, default "1".
     */
    public ActionForward editTask(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        out.log(Level.INFO, " Entering RemoteShutdownAction : editTask() method");
        try {

            out.log(Level.INFO, "Request for add/edit Shutdown task");
            HashMap toolsTarget = new HashMap();
            request.setAttribute("selectedTab", ((CustomerInfoUtil.isPMP())?"PatchMgmt":"Tools"));
            request.setAttribute("selectedTreeElem", "remoteShutdown");
            request.setAttribute("scheduledShutdownTabStyle", "tabonBig");
            request.setAttribute("immediateShutdownTabStyle", "taboffBig");
            
            String taskIDStr = request.getParameter("taskID");
            String taskPlatform = request.getParameter("platformID");
            taskPlatform = taskPlatform == null ? "1" : taskPlatform;
            // Removing MULTIPLE_CONFIG from the session keeps a multi-config selection from an
            // earlier page from affecting this single-config form.
            WebclientAPIFactoryProvider.getSessionAPI().removeSessionAttribute(request, "MULTIPLE_CONFIG");
            String scheduleName = null;
            if (taskIDStr != null && !"".equals(taskIDStr)) {

                Long taskID = new Long(taskIDStr);
                out.log(Level.INFO, "task ID is {0}.  Request for edit task",taskID);
                scheduleName = ApiFactoryProvider.getSchedulerAPI().getScheduleNameForTask(taskID);

                // The stored platform is read from the task itself, so an edited task keeps its
                // platform whatever platformID the request carries.
                Integer taskPlarformID = RemoteShutdownUtil.getInstance().identifyTaskPlatformType(Long.valueOf(taskIDStr));
                Boolean isOldTargetBasedTask = ToolsWebClientUtil.identifyOldTargetBasedTask(Long.valueOf(taskIDStr));

                // Both values are unboxed here; a null from either helper throws
                // NullPointerException and lands in the catch below.
                if (isOldTargetBasedTask && taskPlarformID == 0) {
                    ToolsWebClientUtil.notifyOldTaskModificationMessage(request);
                    getTaskDetailsAndPopulateForm(request, taskID);

                } else {
                    Hashtable taskDetailHash = RemoteShutdownUtil.getInstance().getScheduledTaskDetails(taskID);
                    request.setAttribute("taskDetailHash", taskDetailHash);
                    ToolsWebClientUtil.setTargetDetails(request);
                }
                // The stored platform id is passed as a string, e.g. 0 becomes "0", which is the
                // value saveTask later checks as taskPlatformID.
                toolsTarget.put("PLATFORM_ID", taskPlarformID.toString());
            } else {

                out.log(Level.INFO, "Request for add task");

                toolsTarget.put("PLATFORM_ID", taskPlatform);
                ToolsWebClientUtil.setTargetDetails(request);

            }
            // Existing tasks with a schedule load its values; new tasks and tasks without a
            // schedule pass null with the last flag set to true.
            if(scheduleName != null){
                ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson(scheduleName, request, Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(false));
            }else{
                ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson(null, request, Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(true));
            }
            out.log(Level.INFO, " Exiting RemoteShutdownAction : editTask() method");
            toolsTarget.put("IS_SINGLE_CONFIG", Boolean.TRUE);
            toolsTarget.put("CONFIG_TYPE", "Computer");
            request.setAttribute("TOOLS_TARGET", toolsTarget);
            return mapping.findForward((CustomerInfoUtil.isPMP()) ? "editTaskPMP" : "editTask");

        } catch (Exception exp) {
            out.log(Level.WARNING, "Caught exception while loading shutdown intro page "+exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

        /**
         * AJAX handler that suspends or resumes a scheduled task. It disables or enables the
         * task's scheduler class, records the SUSPENDED or SCHEDULED status with the current time,
         * and returns null so no page is forwarded. A missing taskID only logs.
         */
        public ActionForward shutdownTaskAction(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        out.log(Level.INFO, " Entering RemoteShutdownAction : shutdownTaskAction() method");
        try {
            String taskIDStr	= request.getParameter("taskID");
            String taskOperation = request.getParameter("taskOperation");
            Properties taskProp = new Properties();

            if(taskIDStr != null){
                Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(Long.valueOf(taskIDStr));
                // Operation names match case-insensitively; any other value changes neither the
                // scheduler nor the status, yet modifiedTime is still updated below.
                if (taskOperation != null && taskOperation.equalsIgnoreCase("suspend")) {

                    ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE.booleanValue(), schedulerClassID);
                    taskProp.put("STATUS", "SUSPENDED");
                    out.log(Level.INFO, " Shutdown Task Suspended - "+taskIDStr);
                }else
                if (taskOperation != null && taskOperation.equalsIgnoreCase("resume")) {

                    ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE.booleanValue(), schedulerClassID);
                    taskProp.put("STATUS", "SCHEDULED");
                    out.log(Level.INFO, " Shutdown Task Resumed - "+taskIDStr);
                }

                Long time = System.currentTimeMillis();
                taskProp.put("modifiedTime", time);

                // The properties hold only the keys set above; with an unrecognised operation that
                // is just modifiedTime.
                TaskUtil.getInstance().updateTaskDetails(Long.valueOf(taskIDStr), taskProp);

            }else{
                out.log(Level.INFO, " Unable to perform either suspend or resume operation of task as taskID is null");
            }

            out.log(Level.INFO, " Exiting RemoteShutdownAction : shutdownTaskAction() method");
            return null;

        } catch (Exception exp) {
            out.log(Level.WARNING, "Caught exception while loading shutdown intro page {0}",exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }

    }

    /**
     * Loads the stored details of a task for cloning and renames it with a "_New" suffix, e.g.
     * "Nightly" becomes "Nightly_New"; a missing name becomes "null_New" through string
     * concatenation.
     */
    private void setCloneTaskDetails(HttpServletRequest request, Long taskID){
        out.log(Level.INFO, "Request to Clone the old task task - {0}", taskID);
        Hashtable taskDetailHash = RemoteShutdownUtil.getInstance().getScheduledTaskDetails(taskID);
        taskDetailHash.put("TASKNAME", taskDetailHash.get("TASKNAME")+"_New");
        request.setAttribute("isCloneTask", "true");
        request.setAttribute("taskDetailHash", taskDetailHash);
    }

    /**
     * Sets the display hash from getTaskDetailHash and its OPERATION, which there holds the
     * operation text rather than the numeric code. Any exception is logged at INFO and swallowed,
     * leaving both attributes unset.
     */
    private void getTaskDetailsNew(HttpServletRequest request, Long taskID) {
        out.log(Level.INFO, "Entering getTaskDetailsAndPopulateForm method for the TaskID - {0}", taskID);
        try {
            Hashtable taskDetailHash = getTaskDetailHash(taskID);
            request.setAttribute("operationSelected",(String) taskDetailHash.get("OPERATION"));
            request.setAttribute("taskDetailHash", taskDetailHash);
            out.log(Level.INFO, "Successfully obtained the task details for the task {0}", taskDetailHash);
            out.log(Level.INFO, "Exiting RemoteShutdownAction : getTaskDetailsAndPopulateForm method for the TaskID - {0}", taskID);
        } catch (Exception ex) {
            out.log(Level.INFO, "Exception while fetching getTaskDetailsNew - {0}", ex);
        }
    }
    
    /**
     * Used for old target-based tasks. It clears this user's rows in CmptsAddedForShutdownTask,
     * then copies every computer linked to the task within the current scope into it. It marks
     * which platforms are present and stores the detail hash with the old-target message. saveTask
     * reads these temporary rows back for the same user.
     */
    private void getTaskDetailsAndPopulateForm(HttpServletRequest request, Long taskID) throws DataAccessException, SyMException, SQLException, QueryConstructionException {
        out.log(Level.INFO, "Entering getTaskDetailsAndPopulateForm method for the TaskID - {0}", taskID);
        Connection conn = null;
        DataSet ds = null;
        try {
            Hashtable taskDetailHash = RemoteShutdownUtil.getInstance().getScheduledTaskDetails(taskID);
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            Criteria crit = new Criteria(Column.getColumn("CmptsAddedForShutdownTask", "LOGON_USER_ID"), userID, QueryConstants.EQUAL);
            // Deleting first keeps rows from an earlier, unsaved edit by the same user from mixing
            // into this task's list.
            DataAccess.delete("CmptsAddedForShutdownTask", crit);
            out.log(Level.INFO, "Temperory table has been cleared!!");

            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            query.addJoin(new Join("Resource", "RmtShtdwnTaskToResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel", "TASK_ID"), taskID, QueryConstants.EQUAL);
            // The scope criteria is ANDed on, so only computers visible in the current scope are
            // copied.
            query.setCriteria(criteria.and(SoMUtil.getInstance().getScopeCriteria()));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("ManagedComputer", "FULL_NAME"));
            query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
            query.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM"));
            query.addSelectColumn(Column.getColumn("RmtShtdwnTaskToResourceRel", "STATUS"));
            query.addSelectColumn(Column.getColumn("RmtShtdwnTaskToResourceRel", "CUSTOM_GROUP_ID"));
            out.log(Level.FINE, "Query to get computers in task : {0}", query);
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            DataObject tempDobj;
            try {
                // The data set is closed in the inner finally and the connection in the outer
                // finally, so both are released even when a row fails.
                ds = relapi.executeQuery(query, conn);
                out.log(Level.FINE, "data set obtained to get computers in task : {0}", ds);
                tempDobj = com.adventnet.sym.server.util.SyMUtil.getPersistence().constructDataObject();
                while (ds.next()) {
                    Row tempRow = new Row("CmptsAddedForShutdownTask");
                    tempRow.set("LOGON_USER_ID", userID);
                    tempRow.set("RESOURCE_ID", ds.getValue("RESOURCE_ID"));
                    tempRow.set("COMPUTER_NAME", ds.getValue("FULL_NAME"));
                    tempRow.set("DOMAIN_NAME", ds.getValue("DOMAIN_NETBIOS_NAME"));
                    tempRow.set("STATUS", ds.getValue("STATUS"));
                    tempRow.set("CUSTOMER_ID", ds.getValue("CUSTOMER_ID"));
                    tempRow.set("CUSTOM_GROUP_ID", ds.getValue("CUSTOM_GROUP_ID"));
                    // OS_PLATFORM is unboxed, so each joined Computer row must carry a value.
                    Integer osPlatform = (Integer)ds.getValue("OS_PLATFORM");
                    // Value 2 sets MAC_AVAILABLE and 1 sets WIN_AVAILABLE; any other value sets
                    // neither, and across rows both keys can end up set, which setOldTargetMessage
                    // turns into BOTH_AVAILABLE.
                    if(osPlatform.intValue() == 2){
                        taskDetailHash.put("MAC_AVAILABLE", "TRUE");
                    } else if (osPlatform.intValue() == 1) {
                        taskDetailHash.put("WIN_AVAILABLE", "TRUE");
                    }
                    tempDobj.addRow(tempRow);
                }
            } finally {
                if (ds != null) {
                    ds.close();
                }
            }
            // Runs after all rows are scanned so the platform keys reflect every computer of the
            // task.
            setOldTargetMessage(taskDetailHash, request);
            out.log(Level.FINE, "Constructed temp data object : {0}", tempDobj);
            // Persists the rows built above in one call; with no matching computers the DataObject
            // is empty and only the earlier delete takes effect.
            com.adventnet.sym.server.util.SyMUtil.getPersistence().update(tempDobj);
            out.log(Level.INFO, "Successfully added the computers in task {0} to temp table", taskID);
            request.setAttribute("taskDetailHash", taskDetailHash);
            out.log(Level.INFO, "Successfully obtained the task details for the task {0}", taskDetailHash);
        } catch (DataAccessException dataAccessEx) {
            // Each catch rethrows the same exception type built from the message alone, so callers
            // get the type and text but not the original stack.
            throw new DataAccessException(dataAccessEx.getMessage());
        } catch (SQLException sqlEx) {
            throw new SQLException(sqlEx.getMessage());
        } catch (QueryConstructionException queryEx) {
            throw new QueryConstructionException(queryEx.getMessage());
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                out.log(Level.INFO, "Exception in closing the connection {0}", e);
            }
        }
        out.log(Level.INFO, "Exiting RemoteShutdownAction : getTaskDetailsAndPopulateForm method for the TaskID - {0}",
                taskID);
    }

    /**
     * Adds BOTH_AVAILABLE when both platform keys exist and stores OLD_TASK_MESSAGE, formatted
     * with the task name in double quotes and an empty second argument; e.g. TASKNAME Nightly
     * gives the argument "\"Nightly\"". Failures are logged and leave the hash without the
     * message.
     */
    private void setOldTargetMessage(Hashtable taskDetailsHash, HttpServletRequest request) {
        try{
            String platform = I18N.getMsg("dc.common.WINDOWS");
            if(taskDetailsHash.containsKey("MAC_AVAILABLE") && taskDetailsHash.containsKey("WIN_AVAILABLE")){
                platform = I18N.getMsg("dc.common.WINDOWS")+" or "+I18N.getMsg("mdm.os.mac");
                taskDetailsHash.put("BOTH_AVAILABLE", "TRUE");
            } else if(taskDetailsHash.containsKey("MAC_AVAILABLE")){
                platform = I18N.getMsg("mdm.os.mac");
            } else if(taskDetailsHash.containsKey("WIN_AVAILABLE")){
                platform = I18N.getMsg("dc.common.WINDOWS");
            }
            String taskName = (String) taskDetailsHash.get("TASKNAME");
            taskName = "\""+taskName+"\"";
            String message = I18N.getMsg("dc.tools.remoteShutdown.DefineTargetDesc", new Object[]{taskName,""}); 
            taskDetailsHash.put("OLD_TASK_MESSAGE", message);
        } catch(Exception ex){
            out.log(Level.SEVERE, "Exception : setOldTargetMessage - {0}", ex);
        }
    }

    /**
     * Shows one task read from the taskId parameter, spelled with a lower-case d unlike taskID
     * elsewhere. Old target-based tasks with platform 0 fill the temporary computer table and the
     * display hash. Other tasks get the display hash plus target and summary details with
     * NOTIFY_OLD_TARGET_MESSAGE "false".
     */
    public ActionForward showTaskDetails(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        out.log(Level.INFO, "Entering RemoteShutdownAction :  showTaskDetails() method");
        try {
            request.setAttribute("selectedTab", ((CustomerInfoUtil.isPMP())?"PatchMgmt":"Tools"));
            request.setAttribute("selectedTreeElem","remoteShutdown");
            request.setAttribute("isPMTools", "true");

            out.log(Level.INFO, "Request for scheduled shutdown task details");

            request.setAttribute("scheduledShutdownTabStyle", "tabonBig");
            request.setAttribute("immediateShutdownTabStyle", "taboffBig");
            
            // A missing or non-numeric taskId throws NumberFormatException and goes to the
            // configFailure forward.
            Long taskID = new Long(request.getParameter("taskId"));
            Integer taskPlarformID = RemoteShutdownUtil.getInstance().identifyTaskPlatformType(taskID);
            Boolean isOldTargetBasedTask = ToolsWebClientUtil.identifyOldTargetBasedTask(taskID);

            if (isOldTargetBasedTask && taskPlarformID == 0) {
                    ToolsWebClientUtil.notifyOldTaskModificationMessage(request);
                    getTaskDetailsAndPopulateForm(request, taskID);
                    // The display hash replaces the raw hash that getTaskDetailsAndPopulateForm
                    // just set as taskDetailHash, while the temporary table rows it wrote stay in
                    // place.
                    Hashtable taskDetailHash = getTaskDetailHash(taskID);
                    out.log(Level.INFO, "taskDetailHash : {0}", taskDetailHash);
                    request.setAttribute("operationSelected",(String) taskDetailHash.get("OPERATION"));
                    request.setAttribute("taskDetailHash", taskDetailHash);
            } else {

                getTaskDetailsNew(request, taskID);
                ToolsWebClientUtil.setTargetDetails(request);
                ToolsWebClientUtil.setTaskSummaryDetails("SHUTDOWN", taskID, request);
                request.setAttribute("NOTIFY_OLD_TARGET_MESSAGE", "false");
            }

            out.log(Level.INFO, "Exiting RemoteShutdownAction :  showTaskDetails() method");
            return mapping.findForward((CustomerInfoUtil.isPMP()) ? "taskDetailsPMP" : "taskDetails");

        } catch (Exception exp) {
            out.log(Level.WARNING, "Caught exception while loading shutdown intro page "+exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Turns the stored task details into display strings. Mode, timeout, message, title, skip and
     * postpone are read only for operation codes 2 and 3; other codes keep "-NA-" and the
     * localized false text. It adds the completion time, the next run time and the repeat
     * frequency with its localized text.
     */
    private Hashtable getTaskDetailHash(Long taskID) throws DataAccessException, Exception {
        out.log(Level.INFO," Entering RemoteShutdownAction : getTaskDetailHash() method");

        // Builds a display hash with the columns shown in the Scheduled Shutdown list.

        Hashtable detailHash = RemoteShutdownUtil.getInstance().getScheduledTaskDetails(taskID);
        out.log(Level.FINE, "detailHash : "+detailHash);

        String taskName             = (String) detailHash.get("TASKNAME");

        // OPERATION must be a non-null Integer; the code is turned into both the stored operation
        // string and a name used only in the log.
        int operationCode           = ((Integer) detailHash.get("OPERATION")).intValue();
        String operation            = RemoteShutdownUtil.getInstance().getOperationInStr(operationCode);
        String operationInStr       = RemoteShutdownUtil.getInstance().getOperationName(operationCode);

        out.log(Level.FINE," Task Id - {0}. Operation Name - {1}", new Object[]{taskID,operationInStr});

        String mode                 = "-NA-";
        String timeOut              = "-NA-";
        String message              = "-NA-";
        String messageTitle         = "-NA-";
        String skipEnabled          = I18N.getMsg("dc.conf.folred_det.false");
        String postPoneEnabled      = I18N.getMsg("dc.conf.folred_det.false");

        if(operationCode == 2 || operationCode == 3){

            // For codes 2 and 3 the stored SHUTDOWN_MODE, SHUTDOWN_TIMEOUT, SKIP_ENABLED and
            // POSTPONE_ENABLED must all be present, since each is cast and unboxed.
            mode                = RemoteShutdownUtil.getInstance().getModeInStr(((Integer) detailHash.get("SHUTDOWN_MODE")).intValue());
            timeOut             = ((Integer) detailHash.get("SHUTDOWN_TIMEOUT")).toString();
            message             = (String) detailHash.get("SHUTDOWN_MESSAGE");
            messageTitle        = (String) detailHash.get("SHUTDOWN_MESSAGE_TITLE");

            Boolean skipModeEnabled = (Boolean) detailHash.get("SKIP_ENABLED");
            if(skipModeEnabled.booleanValue()){
                skipEnabled         = I18N.getMsg("dc.conf.folred_det.true");
            }
            Boolean postPoneEnabledBool = (Boolean) detailHash.get("POSTPONE_ENABLED");
            if(postPoneEnabledBool.booleanValue()){
                postPoneEnabled         = I18N.getMsg("dc.conf.folred_det.true");
            }
        }

        String trimmedMessage   = message;

        // Messages over 20 characters keep their first 19 plus "..."; e.g. a 25-character message
        // becomes 22 characters, while one of exactly 20 is kept whole.
        if (trimmedMessage.length() > 20) {
            trimmedMessage = trimmedMessage.substring(0, 19)+"...";
        }

        String owner                = (String) detailHash.get("OWNER");

        Long completionTime         = (Long) detailHash.get("COMPLETIONTIME");
        String completionTimeStr    = "--";

        // A completion time of 0 or less means the task has not completed and shows "--".
        if (completionTime.longValue() > 0) {
            completionTimeStr   = Utils.getEventTime(completionTime.longValue());
        }

        String nextSchedTime        = "--";
        
        // The repeat frequency comes from ScheduledTaskDetails by task id, not from the detail
        // hash.
        SelectQuery query = new SelectQueryImpl(Table.getTable("ScheduledTaskDetails"));
        query.addSelectColumn(Column.getColumn(null, "*"));
        Criteria criteria = new Criteria(Column.getColumn("ScheduledTaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
        query.setCriteria(criteria);
        DataObject dobj = com.adventnet.sym.server.util.SyMUtil.getPersistence().get(query);

        String repeatFrequency      = (String)dobj.getFirstValue("ScheduledTaskDetails", "REPEAT_FREQUENCY");
        String repeatFreq_i18n      = SchedulerUtil.getI18nValforRepeatFreq(repeatFrequency);
        Long nextExecTime           = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(taskID);

        // Both null and -1 from the scheduler mean there is no next run and show "--".
        if ((nextExecTime == null) || (nextExecTime.longValue() == -1)) {
            nextSchedTime           = "--";
        } else {
            nextSchedTime           = Utils.getEventTime(nextExecTime.longValue());
        }

        // Hashtable rejects null values, so every value put below, such as OWNER, TASKNAME and
        // MESSAGE, must be non-null or put throws NullPointerException to the caller.
        Hashtable taskDetailHash    = new Hashtable();

        taskDetailHash.put("TASK_ID", taskID);
        taskDetailHash.put("TASKNAME", taskName);
        taskDetailHash.put("OPERATION", operation);
        taskDetailHash.put("MODE", mode);
        taskDetailHash.put("TIMEOUT", timeOut);
        taskDetailHash.put("MESSAGE", message);
        taskDetailHash.put("MESSAGE_TITLE", messageTitle);
        taskDetailHash.put("SKIP_ENABLED", skipEnabled);
        taskDetailHash.put("POSTPONE_ENABLED", postPoneEnabled);
        taskDetailHash.put("TRIM_MSG", trimmedMessage);
        taskDetailHash.put("COMPLETION_TIME", completionTimeStr);
        taskDetailHash.put("NEXT_SCHEDULED", nextSchedTime);
        taskDetailHash.put("REPEAT_FREQ", repeatFrequency);
        taskDetailHash.put("REPEAT_FREQ_I18N", repeatFreq_i18n);
        taskDetailHash.put("OWNER", owner);

        out.log(Level.INFO," taskDetailHash - "+taskDetailHash);
        out.log(Level.INFO," Exiting RemoteShutdownAction : getTaskDetailHash() method");

        return taskDetailHash;
    }

    /**
     * Runs an operation now on chosen computers. It parses the settings, resolves targets from the
     * computers list or from all computers, optionally filtered by domain or custom group, and
     * records the shared static state. It saves the last-used settings, starts the executor, and
     * writes the first progress XML. Failures are logged as events and it always returns null.
     */
    public ActionForward executeShutdown(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {  
        out.log(Level.INFO, "Entering RemoteShutdownAction :  executeShutdown() method for Shutdown Now");

        Object remarksArgs = null;
        String taskName = null;
        String operationInStr = null;
        boolean isQuickAction = false;
        try {
            String operationStr = request.getParameter("operation");
            String postPoneEnabled = request.getParameter("postPoneEnabled");
            // The login name for the task owner comes from the request principal, while the event
            // log below uses the auth API login name.
            String userName = request.getUserPrincipal().getName();
            if (operationStr != null && !"".equals(operationStr)) {

                // A non-numeric operation throws NumberFormatException and ends in the failure
                // event with no remarks arguments, since remarksArgs is set only after this point.
                Integer operation = Integer.parseInt(operationStr);

                String operationName = RemoteShutdownUtil.getInstance().getOperationInStr(operation);
                operationInStr = RemoteShutdownUtil.getInstance().getOperationName(operation);

                // ##-- Mode defaults to SHUTDOWN unless the request specifies one --##
                taskName = "Shutdown Now";
                // Remarks for the failure event, e.g. "Restart@@@Shutdown Now" when the operation
                // string is Restart.
                remarksArgs = operationName + "@@@" +taskName;

                // Mode starts at 1 and timeout at -1; each is replaced only when the request
                // supplies a value.
                Integer mode                = new Integer(1);
                Integer timeOut             = new Integer(-1);

                String message              = request.getParameter("message");
                String modeStr              = request.getParameter("mode");
                String timeOutStr           = request.getParameter("timeOut");
                String skipEnabled          = request.getParameter("skipEnabled");

                String messageTitle         = request.getParameter("messageTitle");

                Boolean skipModeEnabled     = Boolean.FALSE;
                Boolean postPoneEnabledVal  = Boolean.FALSE;

                // Skip and postpone are honoured only for operation codes 2 and 3; for any other
                // code they stay false whatever the request sends.
                if(operation == 2 || operation == 3){

                    if (skipEnabled != null && "true".equals(skipEnabled)) {
                        skipModeEnabled             = Boolean.TRUE;
                    }

                    if (postPoneEnabled != null && postPoneEnabled.equals("true")) {
                        postPoneEnabledVal          = Boolean.TRUE;
                    }
                }

                if (modeStr != null) {
                    mode                = Integer.parseInt(modeStr);
                }

                // Without a timeout the executor receives -1, but "30" is what gets stored as the
                // last-used timeout, matching the dialog default in showImmediateShutdownSettings.
                if (timeOutStr != null && !"".equals(timeOutStr)) {
                    timeOut             = Integer.parseInt(timeOutStr);
                } else {
                    timeOutStr          = "30";
                }

                List clients        = new ArrayList();
                String shutdownAll  = request.getParameter("shutdownAll");

                if (shutdownAll != null && "true".equals(shutdownAll)) {

                    String clientsStr       = "";

                    String domain           = request.getParameter("domain");
                    String customGpStr      = request.getParameter("customGroup");

                    out.log(Level.INFO, "Shutdown action for all computers added for domain : "+domain+" and custom group : "+customGpStr);

                    SelectQuery sq          = new SelectQueryImpl(Table.getTable("Resource"));
                    sq.addJoin(new Join("Resource", "ResourceShutdownStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

                    Criteria criteria       = null;

                    // Domain wins over custom group; with both null or "all", no criteria is set
                    // and every resource that has a ResourceShutdownStatus row is targeted.
                    if (domain != null && !"all".equals(domain)) {

                        criteria            = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domain, QueryConstants.EQUAL);
                    } else if (customGpStr != null && !"all".equals(customGpStr)) {

                        Long customGroupID  = new Long(customGpStr);
                        // Custom group members join on MEMBER_RESOURCE_ID, so only resources in
                        // the group with a shutdown status row are kept.
                        sq.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "MEMBER_RESOURCE_ID" }, Join.INNER_JOIN));
                        criteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
                    }

                    if (criteria != null) {
                        sq.setCriteria(criteria);
                    }

                    sq.addSelectColumn(Column.getColumn(null, "*"));

                    DataObject dobject = com.adventnet.sym.server.util.SyMUtil.getPersistence().get(sq);
                    Iterator iterator  = dobject.getRows("ResourceShutdownStatus");

                    Row row;
                    while (iterator.hasNext()) {
                        row             = (Row) iterator.next();

                        if (row != null) {

                            Long resourceId = (Long) row.get("RESOURCE_ID");
                            clientsStr          += resourceId + ",";
                            clients.add(resourceId);
                        }
                    }

                    // The string ends with a comma, e.g. "101,102,", which getList parses to [101,
                    // 102] because String.split drops trailing empty strings; with no rows it
                    // stays "", which getResultMsg treats as no targets.
                    RemoteShutdownUtil.computers = clientsStr;

                } else {

                    String selectedComp             = request.getParameter("computers");
                    // The raw computers parameter becomes the shared target list that later
                    // progress polls count against.
                    RemoteShutdownUtil.computers    = selectedComp;
                    out.log(Level.INFO, "Shutdown action for selected computers : "+selectedComp);
                    clients         = getList(selectedComp);
                }

                // The operation label, not the numeric code, is kept for later localized messages
                // in writeProps and stopAction.
                RemoteShutdownUtil.lastOperation = request.getParameter("operationStr");

                String actionFrom   = request.getParameter("actionFrom");
                // Quick-action origin is passed only to the usage tracker.
                if(actionFrom!=null && actionFrom.equalsIgnoreCase("quickAction")){
                    isQuickAction=true;
                }

                out.log(Level.INFO, "Shutdown Operation : {0}", operation);
                out.log(Level.INFO, " Shutdown Operation name :{0}", operationInStr);
                out.log(Level.INFO, "Shutdown Mode : {0}", mode);
                out.log(Level.INFO, "Shutdown Timeout : {0}", timeOut);
                out.log(Level.INFO, "Shutdown Message : {0}", message);
                out.log(Level.INFO, "Shutdown Skip Enabled : {0}", skipEnabled);
                out.log(Level.INFO, "Postpone Enabled : {0}", postPoneEnabled);
                out.log(Level.INFO, "Clients for Shutdown Operation : {0}", clients);

                //Updating SyMParameter to keep last shutdown details.
                com.adventnet.sym.server.util.SyMUtil.updateSyMParameter("shutdownTimeOut", timeOutStr);
                com.adventnet.sym.server.util.SyMUtil.updateSyMParameter("shutdownMessage", message);
                com.adventnet.sym.server.util.SyMUtil.updateSyMParameter("shutdownMessageTitle", messageTitle);

                // Usage tracking counts this operation code, flagged by whether it came from a
                // quick action.
                Properties meTrackProps = new Properties();
                meTrackProps.put("meTrackClassName", "com.adventnet.sym.server.medc.MEDCTrackerToolsImpl");
                meTrackProps.put("meTrackParamName", operation);
                meTrackProps.put("isQuickAction", isQuickAction);
                METrackParamManager.incrementMETrackParams(meTrackProps);

                Long loginID                = SYMClientUtil.getLoginId(request);
                boolean isAdmin             = SYMClientUtil.isUserInAdminRole(request);

                List<Long> resourceList = new ArrayList<Long>(clients.size());
                  for(Object current : clients) {
                          resourceList.add((Long)current);
                  }

                // onDemand is always true here; scheduled runs go through executeShutdownTask
                // instead.
                executeRemoteDesktopOperation(clients, operation.intValue(), mode.intValue(), timeOut.intValue(), message, messageTitle, skipModeEnabled, true, loginID, isAdmin, postPoneEnabledVal.booleanValue(), userName);

                out.log(Level.INFO, "Writing Properties details for the resuest");

                // writeProps waits a second, writes the progress XML to the response and returns
                // null while the task is still RUNNING, otherwise the completion message used in
                // the event below.
                String statusMessage    = writeProps(response, request);
                DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_RUNTIME_OPERATION, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, statusMessage, null, true);

            } else {
                out.log(Level.INFO, "Shutdown task is not initiated");
            }

            out.log(Level.INFO, "Exiting RemoteShutdownAction : executeShutdown() method for Shutdown Now");
            return null;

        } catch (Exception exp) {
            out.log(Level.WARNING, "Caught exception while shutdown settings page "+exp);
            try {
                DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_OPERATION_FAILED, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, "dc.rs.rsAction.operExecFailed", remarksArgs, true);
            } catch (Exception exp1) {
                out.log(Level.WARNING, "Exception while Event Logging details : {0}", exp1);
            }
            return null;
        }
    }

    /**
     * Packs the run settings into one Hashtable keyed as RemoteShutdownTaskExecutor reads them and
     * starts the run immediately. Hashtable rejects null values, so message, messageTitle, loginID
     * and userName must be non-null or put throws before anything runs.
     */
    public void executeRemoteDesktopOperation(List<Long> clients, int operation, int mode, int timeOut, 
                String message, String messageTitle, boolean skipModeEnabled, boolean onDemand, 
                Long loginID, boolean isAdmin, boolean postPoneEnabled, String userName) throws Exception {

        Hashtable shutdownHash = new Hashtable();

        shutdownHash.put("CLIENTS", clients);
        shutdownHash.put("OPERATION", operation);
        shutdownHash.put("MODE", mode);
        shutdownHash.put("TIMEOUT", timeOut);
        shutdownHash.put("MESSAGE", message);
        shutdownHash.put("MESSAGE_TITLE", messageTitle);
        shutdownHash.put("SKIP_ENABLED", skipModeEnabled);
        shutdownHash.put("ONDEMAND", onDemand);
        shutdownHash.put("LOGIN_ID", loginID);
        shutdownHash.put("OWNER", userName);

        shutdownHash.put("IS_ADMIN_USER", isAdmin);
        shutdownHash.put("POSTPONE_ENABLED", postPoneEnabled);

        out.log(Level.INFO,"Going to call Remote Shutdown Task for clients : {0}", clients);
        // Clears the stop flag set by stopAction so a stop requested for an earlier run does not
        // halt this one; it must precede executeTaskNow.
        RemoteResourceUtil.stopShutdownAction = false;
        RemoteShutdownTaskExecutor.executeTaskNow(shutdownHash);

        out.log(Level.INFO, "Remote Shutdown Task for clients : {0} has been initiated", clients);
    }

    /**
     * Writes the progress XML and returns the completion message. It waits one second, then checks
     * whether the last shutdown task is RUNNING. If it is not, it counts results for the stored
     * targets, builds the localized summary, logs it as an event and clears the stored targets.
     * Any failure is rethrown as SyMException 1002.
     */
    private String writeProps(HttpServletResponse response, HttpServletRequest request) throws SyMException {

        out.log(Level.INFO, "Entering RemoteShutdownAction : writeProps() method");
        String msg=null,oprMsg=null;
        HashMap successFailMap = new HashMap();
        Object  remarksArgs = null;
        try {
            String userName     = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            Thread.sleep(1000);

            Properties props = new Properties();
            String inProgress= "false";
            DataObject dobj = RemoteShutdownUtil.getInstance().getLastShutdownTaskDetails();
            if (dobj != null && dobj.containsTable("TaskDetails")) {

                Row row     = dobj.getRow("TaskDetails");
                if(row != null){
                    String status   = (String) row.get("STATUS");
                    if ("RUNNING".equals(status)) {
                        inProgress  = "true";
                    }
                }
            }

            if ("false".equals(inProgress)) {
                // getResultMsg puts counts only when RemoteShutdownUtil.computers is non-empty;
                // with an empty list both gets return null and the unboxing throws, which ends in
                // the SyMException below.
                successFailMap = getResultMsg();
                int sucCount= ((Integer)successFailMap.get("SUCCESS_COUNT")).intValue();
                int failCount= ((Integer)successFailMap.get("FAILURE_COUNT")).intValue();
                String operationStr_i18n = getI18nValue(RemoteShutdownUtil.lastOperation);

                // Example: user admin, Restart, statuses 2, 2 and 3 give sucCount 2 and failCount
                // 1, so the failure variant is chosen with remarks "admin@@@Restart@@@2@@@1".
                remarksArgs = userName +"@@@"+operationStr_i18n+"@@@"+sucCount;
                msg = "dc.rs.remoteShutAction.successMsg";//No I18N

                oprMsg = I18N.getMsg(msg, new Object[]{userName,operationStr_i18n,sucCount});
                if(failCount>0){
                    msg = "dc.rs.remoteShutAction.succfailureMsg"; //No I18N
                    oprMsg=I18N.getMsg(msg,new Object[]{userName,operationStr_i18n,sucCount,failCount});
                    remarksArgs = userName +"@@@"+operationStr_i18n+"@@@"+sucCount+"@@@"+failCount;
                }
                props.put("completedMsg",oprMsg);
                // Clearing the targets after reporting means the XML's computers value is empty
                // once a run is finished.
                RemoteShutdownUtil.computers = "";
            }

            props.put("inProgress", inProgress);
            props.put("computers", RemoteShutdownUtil.computers);

            out.log(Level.FINE, "Written Properties Content - {0}", props);
            //Event Log Details
            if (msg != null) {
                DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_RUNTIME_OPERATION,userName,null,msg,remarksArgs,true);
            }
            SYMClientUtil.createXMLObject("remoteShutdownParams", props, response);

        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while writeInstallProps...", exp);
            throw new SyMException(1002, exp);
        }

        out.log(Level.INFO, "Exiting RemoteShutdownAction : writeProps() method");
        return oprMsg;
    }

    /**
     * Counts, for each resource id in RemoteShutdownUtil.computers, status 2 as success and 3 as
     * failure; other statuses count as neither. The map is empty when the list is "", and a
     * failure midway is logged and returns an empty map, since counts are stored only after the
     * loop.
     */
    private HashMap getResultMsg() {

        String msg = "";
        HashMap successFailMap = new HashMap();
        try {
            int successCount	= 0;
            int failureCount	= 0;

            String selectedComp = RemoteShutdownUtil.computers;

            if (!"".equals(selectedComp)) {

                List clients = getList(selectedComp);

                for (int i = 0; i < clients.size(); i++) {

                    Long resourceId = (Long) clients.get(i);

                    int status      = RemoteShutdownUtil.getInstance().getShutdownStatus(resourceId);

                    if (status == 2) successCount++;
                    else if (status == 3) failureCount++;
                }

                successFailMap.put("SUCCESS_COUNT",successCount);
                successFailMap.put("FAILURE_COUNT",failureCount);
            }
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while getMsg...", exp);
        }

        return successFailMap;
    }

    /**
     * Polling endpoint for the immediate run: waits three seconds, then writes the same progress
     * XML as executeShutdown. Errors are only logged, so the response may be empty.
     */
    public ActionForward getShutdownProgress(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            Thread.sleep(3000);
            writeProps(response, request);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception occured while retrieving scan Progress ", exp);
        }
        return null;
    }
    
    /**
     * Stops the current immediate run. It sets the shared stop flag, marks the last shutdown task
     * finished and writes a completion XML with inProgress "false" and the counts so far. Unlike
     * writeProps it leaves RemoteShutdownUtil.computers set and logs no event.
     */
    public ActionForward stopAction(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response){
        out.log(Level.INFO, "Entering RemoteShutdownAction : stopAction()");
        try {
        String userName     = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        out.log(Level.INFO, "Request to stop current remote shutdown action");
        // Set before the task is marked finished so a run already in progress sees the stop
        // request.
        RemoteResourceUtil.stopShutdownAction = true;
        DataObject dobj = RemoteShutdownUtil.getInstance().getLastShutdownTaskDetails();
            if (dobj != null && dobj.containsTable("TaskDetails")) {
                Row row     = dobj.getRow("TaskDetails");
                if(row != null){
                    Long taskId   = (Long) row.get("TASK_ID");
                    ToolsCommonUtil.getInstance().updateTaskToFinished(taskId);
                }
            }
            // Counts come from the stored targets; an empty target list leaves the map without
            // counts, the unboxing throws and only a warning is logged.
            HashMap successFailMap = getResultMsg();
            int sucCount= ((Integer)successFailMap.get("SUCCESS_COUNT")).intValue();
            int failCount= ((Integer)successFailMap.get("FAILURE_COUNT")).intValue();
            String operationStr_i18n = getI18nValue(RemoteShutdownUtil.lastOperation);
            
            String oprMsg=I18N.getMsg("dc.rs.remoteShutAction.successMsg",new Object[]{userName,operationStr_i18n,sucCount});
            if(failCount>0){
                oprMsg=I18N.getMsg("dc.rs.remoteShutAction.succfailureMsg",new Object[]{userName,operationStr_i18n,sucCount,failCount});
            }
            
            Properties props = new Properties();
            props.put("completedMsg",oprMsg);
            props.put("inProgress", "false");
            SYMClientUtil.createXMLObject("remoteShutdownParams", props, response);
            
            out.log(Level.INFO, "Entering RemoteShutdownAction : stopAction()");

        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception occured while retrieving scan Progress ", exp);
        }
        return null;
    }

	/**
	 * Runs a saved task now from the TASK_ID parameter. It marks the task RUNNING, executes it
	 * from its stored details and writes the task progress XML. Any failure logs a
	 * failed-operation event and returns null, and a missing TASK_ID does nothing.
	 */
	public ActionForward executeShutdownTask(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {

		out.log(Level.INFO,"Entering RemoteShutdownAction : executeShutdownTask() method");

		Object remarksArgs = null;
		try {

			String taskIDStr = request.getParameter("TASK_ID");
                        
			if(taskIDStr != null) {

                                Long taskID = new Long(taskIDStr);
                                // RUNNING is set before execution so writeTaskProps and
                                // isTaskInProgress report the task as in progress at once.
                                ToolsCommonUtil.getInstance().updateTaskStatus(taskID, "RUNNING");

				Hashtable shutdownHash = new Hashtable();
				shutdownHash.put("ONDEMAND", new Boolean(false));

				shutdownHash.put("TASK_ID", taskID);
				Hashtable taskDetailHash = RemoteShutdownUtil.getInstance().getScheduledTaskDetails(taskID);
                                
                                RemoteShutdownUtil.getInstance().executeShutdownTaskNow(taskDetailHash);
                                writeTaskProps( response, request);

			}
			out.log(Level.INFO, "Exiting RemoteShutdownAction :  executeShutdownTask() method");

			return null;
		} catch (Exception exp) {

			out.log(Level.WARNING,"Caught exception while shutdown settings page "+exp);

			try{
				DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_OPERATION_FAILED, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, "dc.rs.rsAction.operExecFailed", remarksArgs, true);
			}catch(Exception e){
				out.log(Level.WARNING,"Exception on Event Logging details - {0}",e);
			}

			return null;
		}
	}

        /**
         * Waits one second, then writes XML whose only key, inProgress, is "true" when any
         * scheduled remote shutdown task is RUNNING. It uses the same query as isTaskInProgress,
         * and failures are rethrown as SyMException 1002.
         */
        private void writeTaskProps(HttpServletResponse response, HttpServletRequest request) throws SyMException {

		out.log(Level.INFO,"Entering RemoteShutdownAction : writeTaskProps() method");

		try {
			Thread.sleep(1000);

			Properties props = new Properties();
			String inProgress= "false";

			Criteria typeCrit   = new Criteria(Column.getColumn("TaskDetails", "TYPE"), new Integer(OperationConstant.SCHEDULED_REMOTE_SHUTDOWN), QueryConstants.EQUAL);
			Criteria statusCrit = new Criteria(Column.getColumn("TaskDetails", "STATUS"), new String("RUNNING"), QueryConstants.EQUAL);
			Criteria criteria   = typeCrit.and(statusCrit);

			// A get with no matching rows returns an empty DataObject, so isEmpty decides the
			// flag.
			DataObject dobj     = com.adventnet.sym.server.util.SyMUtil.getPersistence().get("TaskDetails", criteria);

			if (!dobj.isEmpty()) {
				inProgress = "true";
			}

			props.put("inProgress", inProgress);
			SYMClientUtil.createXMLObject("remoteShutdownParams", props, response);

		} catch (Exception exp) {
			out.log(Level.WARNING,"Exception while writeInstallProps...", exp);
			throw new SyMException(1002,exp);
		}

		out.log(Level.INFO,"Exiting RemoteShutdownAction : writeTaskProps() method");
	}

	/**
	 * Polling endpoint for scheduled runs: waits three seconds, then writes the task progress XML;
	 * errors are only logged.
	 */
	public ActionForward getTaskProgress(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try {
			Thread.sleep(3000);
			out.log(Level.FINE,"Get Task in Progress status.");
			writeTaskProps(response, request);
		} catch (Exception exp) {
			out.log(Level.WARNING,"Exception occured while retrieving scan Progress ", exp);
		}
		return null;
	}
	/**
	 * Returns "true" or "false" as a string for the scheduled view, based on whether any scheduled
	 * remote shutdown task is RUNNING.
	 */
	private String isTaskInProgress() throws DataAccessException {

		out.log(Level.INFO,"Entering RemoteShutdownAction : isTaskInProgress() method");

		String inProgress= "false";

		Criteria typeCrit   = new Criteria(Column.getColumn("TaskDetails", "TYPE"), new Integer(OperationConstant.SCHEDULED_REMOTE_SHUTDOWN), QueryConstants.EQUAL);
		Criteria statusCrit = new Criteria(Column.getColumn("TaskDetails", "STATUS"), new String("RUNNING"), QueryConstants.EQUAL);
		Criteria criteria   = typeCrit.and(statusCrit);

		DataObject dobj     = com.adventnet.sym.server.util.SyMUtil.getPersistence().get("TaskDetails", criteria);

		if (!dobj.isEmpty()) {
			inProgress = "true";
		}

		out.log(Level.INFO,"Exiting RemoteShutdownAction : isTaskInProgress() method");

		return inProgress;
	}

   /**
    * Parses a comma-separated id list into Longs, e.g. "5,7," gives [5, 7] because split drops the
    * trailing empty piece. An empty string splits to one empty piece and throws
    * NumberFormatException, as do spaces such as "5, 7"; null throws NullPointerException.
    */
   private List getList(String parameter) {

        String[]    strArray    = parameter.split(",");
        int         count       = strArray.length;
        List list = new ArrayList();

        for (int i = 0; i < count; i++) {
        
            Long id = new Long(strArray[i]);
            list.add(id);
        }

        return list;
    }

   /**
    * Saves a new or edited scheduled task within one user transaction and always answers with XML
    * holding success "true" or "false". Editing removes the old schedule unless isDeleteOldTask is
    * "false" and creates a new schedule and task id. For platform "0" the task receives the user's
    * temporary computers and, when requested, the old custom groups.
    */
   public ActionForward saveTask(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        out.log(Level.INFO, "Entering RemoteShutdownAction : saveTask()");
        String taskName = "";
        Boolean newTask = true;
        List cgListTCG = new ArrayList();
        Properties props = new Properties();
        // 0 marks a new task; it is set to the old id only when an existing task is edited, and
        // addOldCGTask runs only when it is non-zero.
        Long oldTaskId = 0L;
        try {
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            DataObject remoteShutdownTaskDO = com.adventnet.sym.server.util.SyMUtil.getPersistence().constructDataObject();
            String isDeleteOldTask = request.getParameter("isDeleteOldTask");
            // The transaction starts before the parameters are parsed, so a bad number here is
            // caught and rolled back like any later failure.
            com.adventnet.sym.server.util.SyMUtil.getUserTransaction().begin();
            Long taskId = null;

            taskName                    = request.getParameter("taskName");

            int operation               = Integer.parseInt(request.getParameter("operation"));

            int mode                    = Integer.parseInt(request.getParameter("mode"));
            int timeOut                 = Integer.parseInt(request.getParameter("timeOut"));
            
            String message              = request.getParameter("message");
            String messageTitle         = request.getParameter("messageTitle");
            String postPoneEnabled      = request.getParameter("postPoneEnabled");

            String reflectChanges       = request.getParameter("reflectChanges");
            String skipEnabled          = request.getParameter("skipEnabled");
                        
            String taskPlatformID       = request.getParameter("taskPlatformID");

            Boolean reflectGroupChanges = Boolean.FALSE;
            if (reflectChanges != null && "true".equals(reflectChanges)) {
                reflectGroupChanges     = Boolean.TRUE;
            }

            Boolean skipModeEnabled     = Boolean.FALSE;
            if (skipEnabled != null && "true".equals(skipEnabled)) {
                // Skip mode is kept only for operation codes 2 and 3, as in executeShutdown.
                if(operation == 2 || operation == 3){
                    skipModeEnabled         = Boolean.TRUE;
                }
            }
                
            String taskIdStr            = request.getParameter("taskID");
                
            // An empty id and "-1" both mean a new task.
            if (taskIdStr != null && !"".equals(taskIdStr) && !"-1".equals(taskIdStr)) {
                    taskId=new Long(taskIdStr);
            }
                

            if (taskId != null) {
                oldTaskId=taskId;
                    //modify task
                    out.log(Level.INFO, "Getting the customGroupIds from taskId to be modified : {0}", taskId);
                    newTask = false;
                       // taskPlatformID must be present; its string value "0" marks the old
                       // target-based path, which needs the custom groups of the old task.
                       if(taskPlatformID.equals("0")){
                            Criteria newCrit = new Criteria(new Column("TaskToCustomGroupRel", "TASK_ID"), taskId, QueryConstants.EQUAL);
                            cgListTCG = DBUtil.getColumnValuesAsList(DataAccess.get("TaskToCustomGroupRel", newCrit).getRows("TaskToCustomGroupRel"), "GROUP_RESOURCE_ID");
                       }
                        // Only the literal "false" keeps the old schedule; null or any other value
                        // removes it before the new one is created.
                        if (isDeleteOldTask != null && isDeleteOldTask.equals("false")) {
                            out.log(Level.INFO, "Dont remove the old task : {0}", taskIdStr);
                        } else {
                            SchedulerInfo.getInstance().removeScheduleForTask(taskId);
                            out.log(Level.INFO, "Successfully removed schedule for task : {0}", taskIdStr);
                        }
                    }

            String operationType = String.valueOf(103);
            String workEngineId = "DesktopCentral";
            String workflowName = "DCRemoteShutdown";
            // The current time in milliseconds keeps schedule names distinct across saves, e.g.
            // "remoteShutdown_" followed by the save time.
            String scheduleName = "remoteShutdown_"+System.currentTimeMillis();
            String jsonString = "";
            if(request.getParameter("scheduleJsonObj") != null){
                jsonString = request.getParameter("scheduleJsonObj");
                jsonString = URLDecoder.decode(jsonString,"UTF-8");
                out.log(Level.INFO, "jsonString is : {0}", jsonString);
            }
            // Without scheduleJsonObj the text is "", which the org.json JSONObject constructor
            // rejects, so the save rolls back and answers success "false".
            JSONObject schedulerJson = new JSONObject(jsonString);
            taskId = ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(schedulerJson, operationType, taskName, scheduleName, workEngineId, workflowName,"com.adventnet.sym.server.tools.task.ScheduledRemoteShutdownTask", null, null, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), CustomerInfoUtil.getInstance().getCustomerId(), null, true);
            if (taskPlatformID.equals("0")) {
                // Old groups are copied only when the old task had groups, an old task existed and
                // reflectChanges was "true"; the rows go into the same DataObject as the details
                // row.
                if (!cgListTCG.isEmpty() && oldTaskId != 0L && reflectGroupChanges) {
                addOldCGTask(remoteShutdownTaskDO, taskId, cgListTCG);
                }
                // Moves this user's temporary computer rows, filled when the task was opened for
                // editing, onto the new task id.
                updateOldTaskComputersDetails(remoteShutdownTaskDO, userID, taskId);
            }
            
            if (taskId!=null) {

                Row remoteShutdownTaskDetailsRow    = new Row("RemoteShutdownTaskDetails");

                remoteShutdownTaskDetailsRow.set("TASK_ID", taskId);
                remoteShutdownTaskDetailsRow.set("OPERATION", new Integer(operation));
                remoteShutdownTaskDetailsRow.set("SHUTDOWN_MODE", new Integer(mode));
                remoteShutdownTaskDetailsRow.set("SHUTDOWN_TIMEOUT", new Integer(timeOut));
                remoteShutdownTaskDetailsRow.set("SHUTDOWN_MESSAGE", message);
                remoteShutdownTaskDetailsRow.set("REFLECT_GROUP_CHANGES", reflectGroupChanges);
                remoteShutdownTaskDetailsRow.set("SKIP_ENABLED", skipModeEnabled);

                // The postpone value is stored as the raw request string, while skip is stored as
                // the Boolean computed above.
                remoteShutdownTaskDetailsRow.set("POSTPONE_ENABLED", postPoneEnabled);
                remoteShutdownTaskDetailsRow.set("SHUTDOWN_MESSAGE_TITLE", messageTitle);
                remoteShutdownTaskDetailsRow.set("TASK_OS_PLATFORM", Integer.valueOf(taskPlatformID));
                remoteShutdownTaskDO.addRow(remoteShutdownTaskDetailsRow);

                out.log(Level.FINEST, "userID : {0}", userID);

                if(!taskPlatformID.equals("0")){
                    ToolsWebClientUtil.addTargetData(taskId,request);
                }

                // One add persists the details row together with any group and computer relation
                // rows gathered earlier in this DataObject.
                com.adventnet.sym.server.util.SyMUtil.getPersistence().add(remoteShutdownTaskDO);

                String operationName = RemoteShutdownUtil.getInstance().getOperationName(operation);

                out.log(Level.INFO, "Created remote shutdown task {0} for operation {1} successfully!!!",new Object[]{taskName,operationName});

                props.setProperty("success", "true");

            } else {
                out.log(Level.INFO, "Unable to add or update remote shutdown task.");
                props.setProperty("success", "false");
            }

            com.adventnet.sym.server.util.SyMUtil.getUserTransaction().commit();
            // For platforms other than "0" the extra task details are written only after commit,
            // outside the rolled-back scope.
            if(!taskPlatformID.equals("0")){
                ToolsWebClientUtil.addRemoteShutdownTaskDetails(taskId, loginID, customerID, Integer.valueOf(taskPlatformID));
            }
            out.log(Level.INFO, "Commited Transaction Successfully..!!");
            Object remarksArgs = taskName+"@@@"+userName;
            // The event wording follows newTask, which became false when a taskID was supplied.
            String eventRemarks = newTask ? "dc.rs.rsAction.taskaddSuccess" : "dc.rs.rsAction.taskUpdateSuccess";
            DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_TASK_CREATION_SUCCESS, userName, null, eventRemarks, remarksArgs, true);

        } catch (Exception exp) {
            out.log(Level.WARNING, "Caught exception while saving remote shutdown task {0}", exp);
            props.setProperty("success", "false");

            try{
                // Rollback undoes the schedule creation and rows written in this transaction; a
                // rollback failure is only logged.
                com.adventnet.sym.server.util.SyMUtil.getUserTransaction().rollback();
                out.log(Level.INFO, "Successfully Rollback'd the last DB transaction");
            }catch(Exception ex1){
                out.log(Level.WARNING, "Exception during Rollback Operation {0}", ex1);
            }

            try{
                DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_TASK_CREATION_FAIL, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, "dc.rs.rsAction.taskaddFailed", taskName, true);
            }catch(Exception ex){
                out.log(Level.WARNING, "Exception during Logging Event Details {0}", ex);
            }
        }
        out.log(Level.INFO, "Exiting RemoteShutdownAction : saveTask()");
        // Runs on both outcomes, so the client always receives remoteShutdownParams with a success
        // property.
        SYMClientUtil.createXMLObject("remoteShutdownParams", props, response);
        return null;
    }

        
        private void cloneOldTaskDetails(){
            
        }
        
        /**
         * Resolves each temporary row of this user to a current computer resource id by name,
         * domain and customer. It adds a RmtShtdwnTaskToResourceRel row for the new task carrying
         * the saved group and status, skipping names that no longer resolve. It then deletes the
         * temporary rows. The relation rows are persisted later by saveTask's add call.
         */
        private void updateOldTaskComputersDetails(DataObject remoteShutdownTaskDO, Long userID, Long taskId){
               try {
                    Criteria crit = new Criteria(Column.getColumn("CmptsAddedForShutdownTask", "LOGON_USER_ID"), userID, QueryConstants.EQUAL);
                    DataObject dataObject = com.adventnet.sym.server.util.SyMUtil.getPersistence().get("CmptsAddedForShutdownTask", crit);
                    Iterator iterator = dataObject.getRows("CmptsAddedForShutdownTask");
                    while (iterator.hasNext()) {
                        Row tempRow = (Row) iterator.next();
                        String computerName = (String) tempRow.get("COMPUTER_NAME");
                        String domainName = (String) tempRow.get("DOMAIN_NAME");
                        Long taskCustomerID = (Long) tempRow.get("CUSTOMER_ID");
                        Long resourceId = SoMUtil.getInstance().getComputerResourceId(computerName, domainName, taskCustomerID);
                        out.log(Level.INFO, "Resource ID : {0}", resourceId);
                        if (resourceId != null) {
                            Row taskToRelRow = new Row("RmtShtdwnTaskToResourceRel");
                            taskToRelRow.set("TASK_ID", taskId);
                            taskToRelRow.set("RESOURCE_ID", resourceId);
                            taskToRelRow.set("CUSTOM_GROUP_ID", tempRow.get("CUSTOM_GROUP_ID"));
                            taskToRelRow.set("STATUS", tempRow.get("STATUS"));
                            remoteShutdownTaskDO.addRow(taskToRelRow);
                        }
                    }
                    // The temporary rows are deleted only after all of them are read; an exception
                    // earlier in the loop skips the delete and leaves them for the next edit,
                    // which clears them first.
                    DataAccess.delete("CmptsAddedForShutdownTask", crit);
                 } catch (Exception ex) {
                     Logger.getLogger(RemoteShutdownAction.class.getName()).log(Level.SEVERE, null, ex);
                 }

        }
        
        /**
         * Adds one TaskToCustomGroupRel row per group id, all pointing at the new task id, to the
         * caller's DataObject; nothing is written to the database here.
         */
        private void addOldCGTask(DataObject remoteShutdownTaskDO, Long taskId, List cgListTCG){
            try {
                Iterator<Long> cgListIt = cgListTCG.iterator();
                while (cgListIt.hasNext()) {
                    Row taskTCGRow = new Row("TaskToCustomGroupRel");
                    taskTCGRow.set("TASK_ID", taskId);
                    taskTCGRow.set("GROUP_RESOURCE_ID", cgListIt.next());
                    remoteShutdownTaskDO.addRow(taskTCGRow);
                }
            } catch (Exception ex) {
                Logger.getLogger(RemoteShutdownAction.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        private void modifyExisitingShutdownTask(HttpServletRequest request, Long taskID){
            
         }
        
   /**
    * Deletes the tasks listed in tasksToRemove as comma-separated ids, passing the user name and
    * whether the request is in the Tools_Admin role. An empty or missing list does nothing, and a
    * failure logs a deletion-failed event whose remarks argument is null.
    */
   public ActionForward removeShutdownTask(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {

        String taskName = null;
        Boolean isAdminRole = Boolean.FALSE;
        out.log(Level.INFO, "Entering RemoteShutdownAction : removeShutdownTask()");
        try {
            String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();

            String tasksToRemove = request.getParameter("tasksToRemove");

            // Role membership is checked on the servlet request itself, not through the auth API
            // used for the user name.
            if (request.isUserInRole("Tools_Admin")) {
                isAdminRole = Boolean.TRUE;

            }
            if (tasksToRemove != null && !"".equals(tasksToRemove)) {
                List removeList  = getList(tasksToRemove);
                RemoteShutdownUtil.getInstance().deleteShutdownTasks(removeList, userName, isAdminRole);

            }

            out.log(Level.INFO, "Exiting RemoteShutdownAction : removeShutdownTask()");

            return null;

        } catch (Exception exp) {
            out.log(Level.WARNING, "Caught exception while deleting computers from shutdown task {0}", exp);
            try{
                DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_TASK_DELETION_FAIL, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, "dc.rs.rsAction.taskDelFailed", taskName, true);
            }catch(Exception exp1){
                out.log(Level.WARNING, "Exception occured on adding Event Log details : {0}",exp1);
            }

            return null;
        }
    }
  /**
   * AJAX check of a task name against the task id in taskId. When isTaskNameAvailable returns true
   * it writes the localized taskNameAvailable message; otherwise it writes "Success_1". A missing
   * or non-numeric taskId throws NumberFormatException, which is printed and leaves the response
   * empty.
   */
  public ActionForward validateTaskName(ActionMapping actionmapping,ActionForm actionform,HttpServletRequest request,HttpServletResponse response) throws Exception
    {
      try
      {
        String taskName = request.getParameter("taskName");
        String taskId = request.getParameter("taskId");
        
        boolean istaskAvailable = RemoteShutdownUtil.getInstance().isTaskNameAvailable(taskName,new Long(taskId));
        if(istaskAvailable){
        response.getWriter().write(I18N.getMsg("desktopcentral.admin.scheduleTaskSettings.taskNameAvailable"));
        }else{
            response.getWriter().write("Success_1");
        }
        }catch(Exception ee)
            {
             ee.printStackTrace();
            }  
       return null;
    }

}
