/*
 * Serves the Wake On LAN tool pages and AJAX calls as a Struts DispatchAction, where each public
 * method taking a mapping, form, request and response handles one dispatched action. Page actions
 * fill request and session attributes and forward to a named view, whose name usually depends on
 * CustomerInfoUtil.isPMP(); AJAX actions write a plain-text or XML reply to the response writer
 * and return null. Scheduled tasks are read from and written to TaskDetails, ScheduledTaskDetails,
 * WakeOnConfiguration and WakeOnTaskResourceRel, per-computer addresses live in WakeOnResource,
 * and the immediate wake-up list lives in WakeOnNowResource. The session attribute
 * selectedResourceIds carries the computers picked while building a schedule, shared by
 * showAddSchedule, addAndShowTemporaryList, removeTempComputers and getOuComputersFmResId.
 * saveSchedule stores task names with an underscore and a millisecond timestamp appended, and the
 * view methods strip that suffix with the regex _\d+$.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.AgentStatusUpdator;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.ldap.ADTreeHandler;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.tools.RemoteShutdownUtil;
import com.adventnet.sym.server.tools.RemoteWakeOnLan;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.tools.WakeOnLANUtil;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.tools.WolTaskExecutor;
import com.adventnet.sym.server.tools.task.SharedResourceContainer;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles Wake On LAN configuration
 */
public class WolToolAction extends DispatchAction {

    /**
     * Logger named "WakeonLanLogger", used for the entry, exit and failure messages written by the
     * methods below.
     */
    private static Logger out = Logger.getLogger("WakeonLanLogger");
    /**
     * Holder for the object handed out by getInstance; it stays null until the first getInstance
     * call creates it.
     */
    public static WolToolAction wolToolAction = null;
    /**
     * Executor whose state createXMLObject reports in the IPfromDNS element of its XML reply.
     */
    ExecutorService execSvc = null;

    /**
     * Returns the shared instance, creating it on the first call; later calls return that same
     * object as long as wolToolAction is not reassigned.
     */
    public static WolToolAction getInstance() {
        if (wolToolAction == null) {
            wolToolAction = new WolToolAction();
        }
        return wolToolAction;
    }

    /**
     * Prepares the immediate wake-up page: records a trial click, copies any in-progress counters
     * from RemoteWakeOnLan, builds the domain and custom group lists for the current login, and
     * adds notification-service alerts before forwarding to wakeUpNow or wakeUpNowPMP.
     */
    public ActionForward showWakeUpNow(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {

        ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("Tools", "WOLHomePage");
        request.setAttribute("isPMTools", "true");
        Long loginID = SYMClientUtil.getLoginId(request);
        request.setAttribute("wakeupNow", "true");
        // The selected tab is kept in the session rather than the request, so later pages in the
        // same session keep PatchMgmt or Tools highlighted.
        request.getSession().setAttribute("selectedTab", CustomerInfoUtil.isPMP() ? "PatchMgmt" : "Tools");
        request.setAttribute("selectedTreeElem", "WAKE_ON_LAN");
        HashMap wolCountHash = RemoteWakeOnLan.getInstance().checkWakeUpNowisInProgress(request);
        // A non-empty map is expected to hold all four count keys, because each value is cast
        // straight to int; with an empty or null map none of the progress attributes is set and
        // the page shows no running job.
        if((wolCountHash != null) && (!wolCountHash.isEmpty())) {
            int count = (int) wolCountHash.get("INPROGRESS_COUNT");
            int sucessCount = (int) wolCountHash.get("SUCCESS_COUNT");
            int totalCount = (int) wolCountHash.get("TOTAL_COUNT");
            int failedCount = (int) wolCountHash.get("FAILED_COUNT");
            request.setAttribute("isInProgress", "true");
            request.setAttribute("count", count);
            request.setAttribute("successCount", sucessCount);
            request.setAttribute("totalCount", totalCount);
            request.setAttribute("failedCount", failedCount);
        }
        String domainsAdded ="false";
        List domainsList;
        // Outside RAP the list is the domains mapped to the login; in RAP mode it is built from
        // every managed-domain resource and sorted by DOMAIN_NETBIOS_NAME.
        if(!CustomerInfoUtil.getInstance().isRAP()){
           domainsList  = DCCoreUserHandler.getUserMappingDomainName(loginID);
        }
        else{
            List managedDomains = new ArrayList();
            // A null criteria makes getManagedDomainsDO apply only its own resource-type filter,
            // so all managed domains are returned.
            Criteria hasMCCri =null;
            DataObject resultDO = getManagedDomainsDO(hasMCCri);
            managedDomains = SoMADUtil.getInstance().constructManagedDomainsFromDO(resultDO);
            domainsList = managedDomains;
            if(domainsList!=null && !domainsList.isEmpty()){
                // The comparator expects each entry to be a Properties holding a String
                // DOMAIN_NETBIOS_NAME; entries sort by plain String order, so "ALPHA" comes before
                // "beta" because upper case sorts first.
                Collections.sort(domainsList,new Comparator<Properties>(){
                public int compare(Properties p1, Properties p2){
                    return ((String)p1.get("DOMAIN_NETBIOS_NAME")).compareTo((String)p2.get("DOMAIN_NETBIOS_NAME"));
                    }
                });
            }
        }
        // Null is turned into an empty list so the size attributes and the view never receive
        // null; domainsAdded becomes "true" only when at least one domain exists.
        domainsList = domainsList==null ? new ArrayList() : domainsList;
        if (domainsList.size() > 0) {
            domainsAdded = "true";
        }
        out.log(Level.INFO, "domainsAdded : {0}", domainsAdded);
        request.setAttribute("domainsAdded", domainsAdded);
        request.setAttribute("domainsList", domainsList);
        request.setAttribute("domainsListSize", domainsList.size());

        // The same null-to-empty rule is applied to the custom groups mapped to the login, so
        // customGpListSize is 0 rather than missing.
        List costomGroupList =  DCCoreUserHandler.getUserMappingCG(loginID);
        costomGroupList = costomGroupList==null ? new ArrayList() : costomGroupList;
        request.setAttribute("costomGroupList", costomGroupList);
        request.setAttribute("customGpListSize", costomGroupList.size());

        // Alert precedence: an explicit NS alert message wins and also exposes the NS port;
        // otherwise, when the NS component is installed but disabled, a fixed disabled-message key
        // and a report-problem link are set; with neither, no alert attribute is set.
        boolean nsEnabled =DCApiFactoryProvider.getNotificationServiceAPI().isNSEnabled();
        boolean nsCompEnabled = DCApiFactoryProvider.getNotificationServiceAPI().isNSComponentEnabled(); //To check whether NS componentn is installed
        String nsMessageAlert = DCApiFactoryProvider.getNotificationServiceAPI().getNSMessageAlerts();
        if(nsMessageAlert!=null) {
          request.setAttribute("NS_MESSAGE_ALERT", nsMessageAlert);
          request.setAttribute("NS_PORT_NUMBER", Integer.toString(DCApiFactoryProvider.getNotificationServiceAPI().getNSPort()));
        }
        else if(nsCompEnabled && !nsEnabled)
        {
          request.setAttribute("NS_MESSAGE_ALERT", "SHOW_NS_DISABLED_MSG");
          request.setAttribute("reportProblem", "&nbsp;<a target=\"_blank\" style=\"color: rgb(0, 0, 204);\" href=\"/supportPage.do?actionToCall=supportFile&selectedTreeElem=supportFileLayout\">" + I18N.getMsg("dc.home.alerts.report_the_problem") + "</a>");
        }
        // The wake-up condition banner shows when the SHOW_WAKEUP_COND parameter is absent or
        // exactly "true"; closeWakeUpCondAlert stores "false" to hide it.
        if(SyMUtil.getSyMParameter("SHOW_WAKEUP_COND") == null || SyMUtil.getSyMParameter("SHOW_WAKEUP_COND").equals("true")) {
        request.setAttribute("SHOW_WAKEUP_COND", "true");
        }
        return actionmapping.findForward(CustomerInfoUtil.isPMP() ? "wakeUpNowPMP" : "wakeUpNow");
    }

    /**
     * Shows either the overall task table or, with operation=showComputers and a taskId, the
     * computers of one task together with its schedule and WakeOnConfiguration details; in RAP
     * mode it hands off to showWakeUpNow. Any exception is logged and the task list view is still
     * returned, so attributes set before the failure stay on the request.
     */
    public ActionForward showTaskList(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {

        if (CustomerInfoUtil.getInstance().isRAP()) {
            return showWakeUpNow(actionmapping, actionform, request, response);
        }
        try{
            out.log(Level.INFO, "Entering showTaskList....");

            String taskId = request.getParameter("taskId");
            String operation = request.getParameter("operation");
            String showDelayMessage = request.getParameter("showDelayMessage");
            // Defaults showDelayMessage to "false"; it becomes "true" only when the request
            // carries showDelayMessage=true and the task lookup reaches that step.
            request.setAttribute("showDelayMessage","false");
            request.setAttribute("isPMTools", "true");
            if(SyMUtil.getSyMParameter("SHOW_WAKEUP_COND") == null || SyMUtil.getSyMParameter("SHOW_WAKEUP_COND").equals("true")) {
            request.setAttribute("SHOW_WAKEUP_COND", "true");
            }
            if (operation!=null && operation.equals("showComputers")){
                if (taskId != null){

                    /* Notify old Target based task  */
                    Boolean isOldTargetBasedTask  = ToolsWebClientUtil.identifyOldTargetBasedTask(Long.valueOf(taskId));
                    // Old target-based tasks only get a log line and the NOTIFY_OLD_TARGET_MESSAGE
                    // flag; other tasks get their summary and target details filled in by
                    // ToolsWebClientUtil.
                    if(isOldTargetBasedTask) {
                        out.log(Level.INFO, "Old Target based task - {0}", new Object[] {taskId});
                    } else {
                        /* Add target details in session */
                        ToolsWebClientUtil.setTaskSummaryDetails("WOL",Long.valueOf(taskId), request);
                        ToolsWebClientUtil.setTargetDetails(request);
                    }
                    request.setAttribute("NOTIFY_OLD_TARGET_MESSAGE",String.valueOf(isOldTargetBasedTask));

                    out.log(Level.INFO, "Request for table \"computersInWol\" with taskId " + taskId + "....");
                    request.setAttribute("disablecustomerfilter","true");
                    request.setAttribute("tableName","computersInWol");
                    Persistence per = (Persistence) BeanUtil.lookup("Persistence");
                    // Long.decode also reads hex (0x or #) and a leading 0 as octal, so "010" is
                    // task 8; a non-numeric taskId throws and ends in the catch below.
                    Criteria c = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), Long.decode(taskId), QueryConstants.EQUAL);
                    DataObject DO = per.get("TaskDetails", c);
                    Row r1 = DO.getFirstRow("TaskDetails");
                    String completeTaskName1 = (String)r1.get("TASKNAME");
                    // Strips the suffix saveSchedule appended: "Nightly_123456" becomes "Nightly",
                    // while a name with no trailing underscore-and-digits is kept whole.
                    String name1[] = completeTaskName1.split("_\\d+$");
                    request.setAttribute("wolTaskName",name1[0]);
                    if(showDelayMessage != null && showDelayMessage.equals("true")) {
                      request.setAttribute("showDelayMessage","true");
                    }

                    Table table = new Table("TaskDetails");
                    SelectQuery query = new SelectQueryImpl(table);
                    query.addSelectColumn(Column.getColumn(null,"*"));
                    Column.getColumn("WakeOnTaskResourceRel", "TASK_ID", "count");
                    // Both joins are inner joins, so the query returns a row only when the task
                    // has a WakeOnConfiguration row and a ScheduledTaskDetails row, and
                    // WAKE_ON_TYPE must also equal 2.
                    Join join2 = new Join("TaskDetails", "WakeOnConfiguration", new String[]{"TASK_ID"}, new String[] {"TASK_ID"}, Join.INNER_JOIN);
                    Join join3=new Join("TaskDetails", "ScheduledTaskDetails", new String[]{"TASK_ID"}, new String[] {"TASK_ID"}, Join.INNER_JOIN);
                    query.addJoin(join2);
                    query.addJoin(join3);
                    Long taskIdLong = Long.decode(taskId);
                    Criteria criteria = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskIdLong, QueryConstants.EQUAL);
                    criteria=criteria.and(new Criteria(Column.getColumn("WakeOnConfiguration","WAKE_ON_TYPE"),2,QueryConstants.EQUAL));
                    query.setCriteria(criteria);
                    DataObject dataOb = SyMUtil.getPersistence().get(query);
                    if(dataOb != null){
                        Row r = dataOb.getFirstRow("TaskDetails");
                        String completeTaskName = (String)r.get("TASKNAME");
                        String name[] = completeTaskName.split("_\\d+$");
                        request.setAttribute("wolTaskName",name[0]);
                        if(showDelayMessage != null && showDelayMessage.equals("true")) {
                         request.setAttribute("showDelayMessage","true");
                        }
                        Long creationTime = ((Long)r.get("CREATIONTIME"));
                        Row taskDetailRow = dataOb.getFirstRow("TaskDetails");
                        Long scheduleTime = (Long)taskDetailRow.get("STARTTIME");
                        String nextRunTimeString = "--";
                        // The next run text stays "--" when the scheduler returns null or -1; any
                        // other value is formatted by Utils.getEventTime.
                        Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(((Long)taskDetailRow.get("TASK_ID")));
                        if (nextExecTime != null && nextExecTime != -1) {
                            nextRunTimeString = Utils.getEventTime(nextExecTime);
                        }
                        Row scheduleTaskDetailRow = dataOb.getRow("ScheduledTaskDetails");
                        String repeatFrequency = (String) scheduleTaskDetailRow.get("REPEAT_FREQUENCY");

                        String scheduleTimeString = Utils.getEventTime(scheduleTime);
                        String creationTimeString = Utils.getEventTime(creationTime);
                        Row configuration = dataOb.getRow("WakeOnConfiguration");
                        // CAST_TYPE 2 selects the Broadcast label and its translation; any other
                        // value is labelled Unicast.
                        Integer castInt = (Integer)configuration.get("CAST_TYPE");
                        Integer port = (Integer)configuration.get("PORT");
                        Integer threadCount = (Integer)configuration.get("THREAD_COUNT");
                        String castType = "Unicast";
                        String castType_i18n = I18N.getMsg("dc.tool.wol.wolaction.unicast");
                        if(castInt.equals(new Integer(2))){
                            castType = "Broadcast";
                            castType_i18n = I18N.getMsg("dc.tool.wol.wolaction.broadcast");
                        }
                        // Both the raw REPEAT_FREQUENCY and its translated label are exposed, so
                        // the view can compare the raw value and display the label.
                        String repeatFreq_i18n = SchedulerUtil.getI18nValforRepeatFreq(repeatFrequency);
                        request.setAttribute("threadCount", threadCount);
                        request.setAttribute("castType", castType);
                        request.setAttribute("castType_i18n", castType_i18n);
                        request.setAttribute("port", port);
                        request.setAttribute("repeatFrequency", repeatFrequency);
                        request.setAttribute("repeatFreq_i18n", repeatFreq_i18n);
                        request.setAttribute("scheduleTime", scheduleTimeString);
                        request.setAttribute("creationTime", creationTimeString);
                        request.setAttribute("nextRunTime", nextRunTimeString);
                    }
                }
            }else{
                // Without operation=showComputers the view renders the overall wolTaskTable
                // listing every task.
                request.setAttribute("tableName","wolTaskTable");
            }
            boolean nsEnabled =DCApiFactoryProvider.getNotificationServiceAPI().isNSEnabled();
            boolean nsCompEnabled = DCApiFactoryProvider.getNotificationServiceAPI().isNSComponentEnabled(); //To check whether NS componentn is installed
            String nsMessageAlert = DCApiFactoryProvider.getNotificationServiceAPI().getNSMessageAlerts();
            if(nsMessageAlert!=null) {
              request.setAttribute("NS_MESSAGE_ALERT", nsMessageAlert);
              request.setAttribute("NS_PORT_NUMBER", Integer.toString(DCApiFactoryProvider.getNotificationServiceAPI().getNSPort()));
            }
            else if(nsCompEnabled && !nsEnabled)
            {
              request.setAttribute("NS_MESSAGE_ALERT", "SHOW_NS_DISABLED_MSG");
              request.setAttribute("reportProblem", "&nbsp;<a target=\"_blank\" style=\"color: rgb(0, 0, 204);\" href=\"/supportPage.do?actionToCall=supportFile&selectedTreeElem=supportFileLayout\">" + I18N.getMsg("dc.home.alerts.report_the_problem") + "</a>");
            }
            // Demo mode is passed as the String "true" or "false" rather than a Boolean.
            String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
            request.setAttribute("isDemoMode", isDemoMode);

            //Setting the info of the tabs
            request.getSession().setAttribute("selectedTab", CustomerInfoUtil.isPMP() ? "PatchMgmt" : "Tools");
            request.setAttribute("selectedTreeElem","WAKE_ON_LAN");
            // Marks when this page was rendered; checkPageRefresh compares
            // WakeOnTaskResourceRel.STATUS_UPDATE_TIME against this value to decide whether the
            // list should reload.
            request.getSession().setAttribute("currentRefreshTime",System.currentTimeMillis());
            out.log(Level.INFO, "Leaving showTaskList....");
        }catch(Exception e){
            // The exception is logged and printed, and the method falls through to the normal
            // forward, so a partly filled page is shown instead of an error page.
            out.log(Level.WARNING, "Execption in showTaskList..." + e);
            e.printStackTrace();
        }
        return actionmapping.findForward(CustomerInfoUtil.isPMP() ? "taskListPMP" : "taskList");
    }

    /**
     * Prepares the add or edit schedule form. A purely numeric taskId loads that task's name,
     * target computers, WakeOnConfiguration values and schedule; any other taskId, including none,
     * gives a blank form with port 7. The form is stored in the session as wakeOnLanForm, and
     * exceptions are logged while the form view is still returned.
     */
    public ActionForward showAddSchedule(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try{
            request.setAttribute("selectedTreeElem","WAKE_ON_LAN");
            out.log(Level.INFO, "Entering showAddSchedule....");
            String taskName = "";
            DynaActionForm dynaForm = (DynaActionForm) actionform;
            ArrayList selectedResourceIds = new ArrayList();
            String taskId = request.getParameter("taskId");
            HashMap toolsTarget = new HashMap();
            // Fixed target settings handed to the view as TOOLS_TARGET for the target picker:
            // platform "1", a single configuration, of type Computer.
            toolsTarget.put("PLATFORM_ID","1");
            toolsTarget.put("IS_SINGLE_CONFIG", Boolean.TRUE);
            toolsTarget.put("CONFIG_TYPE", "Computer");
            request.setAttribute("NOTIFY_OLD_TARGET_MESSAGE", "false");
            WebclientAPIFactoryProvider.getSessionAPI().removeSessionAttribute(request, "MULTIPLE_CONFIG");
            // The ^\d+$ check sends null, empty and non-numeric ids to the add branch, so
            // Long.decode below only sees digit strings.
            if(taskId != null && taskId.matches("^\\d+$")){
                String resList = "";
                out.log(Level.INFO, "Request to modify the existing task with TaskId = {0}", taskId);
                Long taskID = Long.decode(taskId);

                //Disabling customer filter for this action
                request.setAttribute("disablecustomerfilter","true");

                Criteria scheduleCriteria = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
                DataObject DO = DataAccess.get("TaskDetails", scheduleCriteria);
                Row scheduledTaskRow = DO.getFirstRow("TaskDetails");
                String scheduleName = (String) scheduledTaskRow.get("TASKNAME");
                // "Nightly_123456" gives the editable name "Nightly"; the full stored name is kept
                // in scheduleName for loading the schedule.
                taskName = scheduleName.split("_\\d+$")[0];

                /* Notify old Target based task  */
                Boolean isOldTargetBasedTask  = ToolsWebClientUtil.identifyOldTargetBasedTask(Long.valueOf(taskId));
                if(isOldTargetBasedTask) {
                    out.log(Level.INFO, "Old Task Found = {0}", taskId);
                    // The old-task message puts the stripped name in double quotes and passes an
                    // empty second argument to the message key.
                    String taskNameQuoted =  "\"" + taskName + "\"";
                    String message = I18N.getMsg("dc.tools.remoteShutdown.DefineTargetDesc",taskNameQuoted, "");
                    request.setAttribute("OLD_TASK_MESSAGE",message);
                } else {
                    ToolsWebClientUtil.setTaskSummaryDetails("WOL",Long.valueOf(taskId), request);
                    ToolsWebClientUtil.setTargetDetails(request);
                }
                request.setAttribute("NOTIFY_OLD_TARGET_MESSAGE",String.valueOf(isOldTargetBasedTask));

                Criteria getResourceCr = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "TASK_ID"), taskID, QueryConstants.EQUAL);
                DO = DataAccess.get("WakeOnTaskResourceRel", getResourceCr);
                // Builds a semicolon-terminated string for the resourceIds attribute, e.g. ids 11
                // and 12 give "11;12;", and the matching Long list that later becomes
                // selectedResourceIds in the session.
                Iterator it = DO.getRows("WakeOnTaskResourceRel", getResourceCr);
                while(it.hasNext()){
                    Row r = (Row) it.next();
                    resList = resList + r.get("RESOURCE_ID") + ";";
                    selectedResourceIds.add((Long)r.get("RESOURCE_ID"));
                }
                request.setAttribute("resourceIds", resList);
                // HIDDENID keeps the id of the task being edited; saveSchedule reads it to remove
                // that task's old schedule before creating the new one.
                dynaForm.set("HIDDENNAME", taskName);
                dynaForm.set("HIDDENID", taskId);

                scheduleCriteria = new Criteria(Column.getColumn("WakeOnConfiguration", "TASK_ID"), taskID, QueryConstants.EQUAL);
                DO = DataAccess.get("WakeOnConfiguration", scheduleCriteria);
                Row ConfigurationRow = DO.getFirstRow("WakeOnConfiguration");
                // Configuration integers become Strings because the form fields hold Strings; a
                // null column value would throw here and end in the catch.
                dynaForm.set("THREAD_COUNT", ((Integer)ConfigurationRow.get("THREAD_COUNT")).toString());
                dynaForm.set("TIME_INTERVAL", ((Integer)ConfigurationRow.get("TIME_INTERVAL")).toString());
                dynaForm.set("PORT", ((Integer)ConfigurationRow.get("PORT")).toString());
                request.setAttribute("CAST_TYPE", ((Integer)ConfigurationRow.get("CAST_TYPE")).toString());
                request.setAttribute("RESOLVE_IP", ((Integer)ConfigurationRow.get("RESOLVE_IP")).toString());
                // The scheduler API fills the schedule widget from the stored full task name; the
                // add branch passes null and a different last flag.
                ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson(scheduleName,request, Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(false));

            }else{
                out.log(Level.INFO, "Request to add new task with TaskId = {0}", taskId);
                /* Add target details in session */
                ToolsWebClientUtil.setTargetDetails(request);

                dynaForm.set("HIDDENNAME", "");
                dynaForm.set("HIDDENID", "");
                // New tasks default the port field to 7.
                dynaForm.set("PORT","7");
                ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson(null,request, Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(true));
            }
            dynaForm.set("TASKNAME", taskName);
            // A non-empty list replaces selectedResourceIds in the session; otherwise the
            // attribute is removed, so a new task does not inherit computers from an earlier edit.
            if(selectedResourceIds!=null && !selectedResourceIds.isEmpty()){
                request.getSession().setAttribute("selectedResourceIds",selectedResourceIds);
            }else{
                request.getSession().removeAttribute("selectedResourceIds");
            }
            // Dropping resolvedList makes getResolvedIPs answer "Completed;Completed" until a new
            // list is stored.
            request.getSession().removeAttribute("resolvedList");
            request.getSession().setAttribute("selectedTab", CustomerInfoUtil.isPMP() ? "PatchMgmt" : "Tools");
            request.setAttribute("selectedTreeElem","WAKE_ON_LAN");
            // The form is kept in the session so later steps of the same wizard can read it back.
            request.getSession().setAttribute("wakeOnLanForm", dynaForm);
            request.setAttribute("TOOLS_TARGET",toolsTarget);
        }catch(Exception e){
            out.log(Level.WARNING, "Exception occoured in showAddSchedule....", e);
        }
        out.log(Level.INFO, "Leaving showAddSchedule....");
        return actionmapping.findForward(CustomerInfoUtil.isPMP() ? "wolPMP" : "wol");
    }

    /**
     * Prepares the form to copy an existing task: same configuration and schedule as the source, a
     * name ending in _New, and isCloneTask set. Unlike showAddSchedule it does not load the task's
     * computers and puts the form on the request instead of the session. HIDDENID keeps the source
     * id, which saveSchedule reads together with isDeleteOldTask to decide whether the source
     * schedule is removed.
     */
    public ActionForward cloneWOLOldTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try{
            out.log(Level.INFO, "Entering cloneWOLOldTask....");

            String selectedTab = (String)WebclientAPIFactoryProvider.getSessionAPI().getSessionAttribute(request, "selectedTab");
            // The literal string "null" is treated like a missing tab, and only then is Tools set
            // as the selected tab.
            if (selectedTab == null || selectedTab.equalsIgnoreCase("null")) {
                WebclientAPIFactoryProvider.getSessionAPI().addToSession(request, "selectedTab", "Tools");
            }
            request.setAttribute("selectedTreeElem","WAKE_ON_LAN");
            String taskName = "";
            DynaActionForm dynaForm = (DynaActionForm) actionform;
            String taskId = request.getParameter("taskId");
            HashMap toolsTarget = new HashMap();
            toolsTarget.put("PLATFORM_ID","1");
            toolsTarget.put("IS_SINGLE_CONFIG", Boolean.TRUE);
            toolsTarget.put("CONFIG_TYPE", "Computer");
            request.setAttribute("NOTIFY_OLD_TARGET_MESSAGE", "false");

            // Non-numeric or missing ids skip all loading, leaving an empty TASKNAME and no clone
            // flag.
            if(taskId != null && taskId.matches("^\\d+$")){
                out.log(Level.INFO, "Request to clone the existing task with TaskId = {0}", taskId);
                Long taskID = Long.decode(taskId);

                //Disabling customer filter for this action
                request.setAttribute("disablecustomerfilter","true");

                Criteria scheduleCriteria = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
                DataObject DO = DataAccess.get("TaskDetails", scheduleCriteria);
                Row scheduledTaskRow = DO.getFirstRow("TaskDetails");
                String scheduleName = (String) scheduledTaskRow.get("TASKNAME");
                request.setAttribute("isCloneTask", "true");
                String oldTaskName = request.getParameter("oldTaskName");
                request.setAttribute("oldTaskName", oldTaskName);
                // "Nightly_123456" becomes "Nightly_New" as the proposed name of the copy.
                taskName = scheduleName.split("_\\d+$")[0]+"_New";
                dynaForm.set("HIDDENNAME", taskName);
                dynaForm.set("HIDDENID", taskId);

                scheduleCriteria = new Criteria(Column.getColumn("WakeOnConfiguration", "TASK_ID"), taskID, QueryConstants.EQUAL);
                DO = DataAccess.get("WakeOnConfiguration", scheduleCriteria);
                Row ConfigurationRow = DO.getFirstRow("WakeOnConfiguration");
                dynaForm.set("THREAD_COUNT", ((Integer)ConfigurationRow.get("THREAD_COUNT")).toString());
                dynaForm.set("TIME_INTERVAL", ((Integer)ConfigurationRow.get("TIME_INTERVAL")).toString());
                dynaForm.set("PORT", ((Integer)ConfigurationRow.get("PORT")).toString());
                request.setAttribute("CAST_TYPE", ((Integer)ConfigurationRow.get("CAST_TYPE")).toString());
                request.setAttribute("RESOLVE_IP", ((Integer)ConfigurationRow.get("RESOLVE_IP")).toString());
                // The source task's full stored name is used, so the copy starts with the same
                // schedule values as the source.
                ApiFactoryProvider.getSchedulerAPI().setScheduledValuesInJson(scheduleName,request, Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(false));
                /* Add target details in session */
                ToolsWebClientUtil.setTargetDetails(request);
            }

            dynaForm.set("TASKNAME", taskName);

            // Unlike showAddSchedule, the form is only on the request here, so it is not available
            // to later requests from the session.
            request.setAttribute("wakeOnLanForm", dynaForm);
            request.setAttribute("TOOLS_TARGET", toolsTarget);
        }catch(Exception e){
            out.log(Level.WARNING, "Exception occoured in cloneWOLOldTask....", e);
        }
        out.log(Level.INFO, "Leaving cloneWOLOldTask....");
        return actionmapping.findForward(CustomerInfoUtil.isPMP() ? "wolPMP" : "wol");
    }

    /**
     * Returns the DOMAIN_ID stored in WakeOnDomains for a domain name, inserting a row first when
     * none matches. After an insert the id is read back from the same data object passed to
     * update. Any failure is logged and null is returned.
     */
    private Long addOrUpdateDomName(String domName){
        Long domId = null;
        try{
            Criteria cr = new Criteria(Column.getColumn("WakeOnDomains", "DOMAIN_NAME"), domName, QueryConstants.EQUAL);
            DataObject domainDo = SyMUtil.getPersistence().get("WakeOnDomains", cr);
            // A size below 1 means no row exists yet for this name, so exactly one row is added;
            // an existing name is reused rather than duplicated.
            if(domainDo.size("WakeOnDomains") < 1){
                Row r = new Row("WakeOnDomains");
                r.set("DOMAIN_NAME", domName);
                domainDo.addRow(r);
                SyMUtil.getPersistence().update(domainDo);
            }
            Row r = domainDo.getRow("WakeOnDomains", cr);
            domId = (Long)r.get("DOMAIN_ID");
        }catch(Exception e){
                out.log(Level.WARNING, "Exception occoured in addOrUpdateDomName....",e);
        }
        return domId;
    }
    /**
     * Creates or updates the WakeOnResource row for one computer. Only non-empty MAC, IP and
     * subnet arguments overwrite stored values, but BROADCAST_ADDRESS is set every time from the
     * ipAddress and subnetAddress arguments as passed. A newly created row also adds the computer
     * to the wake-up-now list and records it under the "Local Office" WAN branch.
     */
    private void updateWolTable(Long resourceId,String macAddress,String ipAddress,String subnetAddress) throws Exception{
        Criteria resourceCriteria = new Criteria(new Column("WakeOnResource", "RESOURCE_ID"),resourceId,QueryConstants.EQUAL);
        DataObject updateData = SyMUtil.getPersistence().get("WakeOnResource",resourceCriteria);
        Row resourceRow  = null;
        boolean isAddRow = false;
        // An empty result means the computer has no row yet, so a new one keyed by resourceId is
        // built and later inserted with add rather than update.
        if(updateData.isEmpty()){
            resourceRow = new Row("WakeOnResource");
            resourceRow.set("RESOURCE_ID",resourceId);
            isAddRow = true;
        }else{
            resourceRow = updateData.getRow("WakeOnResource");
        }
        if (macAddress != null && !macAddress.equals("")){
            resourceRow.set("MAC_ADDRESS",macAddress);
        }
        if (ipAddress != null && !ipAddress.equals("")){
            resourceRow.set("IP_ADDRESS",ipAddress);
        }
        if (subnetAddress != null && !subnetAddress.equals("")){
            resourceRow.set("SUBNET_ADDRESS",subnetAddress);
        }
        // Computed from the arguments rather than the stored row, so a call that changes only the
        // MAC address still replaces BROADCAST_ADDRESS with whatever WakeOnLANUtil returns for the
        // given IP and subnet.
        String bcAddr = WakeOnLANUtil.getInstance().calculateBroadcastAddress(ipAddress, subnetAddress);
        resourceRow.set("BROADCAST_ADDRESS",bcAddr);
        if (isAddRow){
            updateData.addRow(resourceRow);
            // The insert comes before the wake-up-now and branch updates, so those two calls only
            // run once the WakeOnResource row has been written.
            SyMUtil.getPersistence().add(updateData);
            WakeOnLANUtil.getInstance().addWakeOnNowResource(resourceId);
            Long branchOfficeId = WANHandler.getInstance().getBranchID("Local Office");
            AgentStatusUpdator.getInstance().updateWANBranchMemberResourceRelInfo(branchOfficeId, resourceId);

        }else{
            updateData.updateRow(resourceRow);
            SyMUtil.getPersistence().update(updateData);
        }
    }

    /**
     * AJAX action that sets a computer's MAC, IP and subnet. The computer comes from adObjectId,
     * which first adds the AD container object as a managed computer, or else from the resourceId
     * parameter. The reply is an empty string on success or a localized failure message.
     */
    public ActionForward modifyComputerAddress(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String message ="";
        out.log(Level.INFO, "Going to modify computer addresses...");
        String macAddress = request.getParameter("macElement");
        String ipAddress = request.getParameter("ipElement");
        String subnetAddress = request.getParameter("subElement");
        String resourceIdString = null;
        try {
            String adObjectIdStr = request.getParameter("adObjectId");
            // An adObjectId takes precedence over resourceId; a DataAccessException while
            // resolving it is logged and leaves resourceIdString null, so no update happens and
            // the reply is empty.
            if (adObjectIdStr != null) {
                Long adObjectId = Long.valueOf(adObjectIdStr);
                ADTreeHandler adTree = new ADTreeHandler();
                Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                DataObject containerDetailsDO = adTree.getADContainerObjectDO(customerId, adObjectId);
                if (containerDetailsDO != null && !containerDetailsDO.isEmpty()) {
                    Row containerObjRow = containerDetailsDO.getRow("ContainerADObjectRel");
                    String compName = (containerObjRow != null) ? (String) containerObjRow.get("NAME") : null;
                    Row containerRow = containerDetailsDO.getRow("Container");
                    String domainName = (containerRow != null) ? (String) containerRow.get("DOMAIN_NETBIOS_NAME") : null;
                    resourceIdString = ToolsCommonUtil.getInstance().addContainerResourceToManagedComputer(compName, domainName, customerId);
                }
            } else {
                resourceIdString = request.getParameter("resourceId");
            }
        } catch (DataAccessException ex) {
            Logger.getLogger(WolToolAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        String addressDetails = resourceIdString+":"+macAddress+":"+ipAddress+":"+subnetAddress;
        out.log(Level.INFO, "Going to modify computer addresses : "+addressDetails);

        try{
                // A null or empty id skips the update without setting any message, so the client
                // receives an empty reply.
                if(resourceIdString != null && !resourceIdString.equals("")) {
                    Long resourceId = Long.decode(resourceIdString);

                    try{
                        updateWolTable(resourceId,macAddress,ipAddress,subnetAddress);
                    }catch(Exception e){
                        out.log(Level.WARNING, "Exception while updating computer address details ->" + addressDetails, e);
                        message = I18N.getMsg("dc.tool.wol.wolaction.fail_to_update");
                        }
                }
        }catch(Exception ex){
            out.log(Level.WARNING, "Exception in modifyComputerAddress ->" + addressDetails, ex);
            message =  I18N.getMsg("dc.tool.wol.wolaction.fail_to_update");
        }
        try{
                PrintWriter outBuff = response.getWriter();
                outBuff.print(message);
        }catch(IOException e){
                out.log(Level.WARNING, "Exception while writing response...", e);
        }
        return null;
    }

    /**
     * Adds the computers chosen by addType and the ';'-separated addList to the session list
     * selectedResourceIds, skipping ids already present, refreshes their WakeOnResource data, and
     * replies with the whole list as "id;id;...". When addList is absent the list is still
     * extended but nothing is written to the response.
     */
    public ActionForward addAndShowTemporaryList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
        out.log(Level.INFO, "Entering addAndShowTemporaryList...");
        String addType = request.getParameter("addType");
        String computerDomainList = request.getParameter("addList");
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        // The session list is created and stored on first use, then changed in place, so the
        // session sees the added ids even before it is set again below.
        ArrayList selectedResourceIdList = (ArrayList)request.getSession().getAttribute("selectedResourceIds");
        if(selectedResourceIdList == null){
            selectedResourceIdList = new ArrayList();
            request.getSession().setAttribute("selectedResourceIds",selectedResourceIdList);
        }
        ArrayList listOfComputersToAdd = (ArrayList) RemoteShutdownUtil.getInstance().getComputersToBeAdded(addType, computerDomainList, customerID);
        Iterator iterator = listOfComputersToAdd.iterator();
        while(iterator.hasNext()) {
            Hashtable resDetailHash = (Hashtable) iterator.next();
            Long resourceID = (Long) resDetailHash.get("RESOURCE_ID");
            // The contains check keeps the list free of duplicates, e.g. adding 7 to [3, 7] leaves
            // [3, 7].
            if ((resourceID != null) && (!selectedResourceIdList.contains(resourceID))) {
                selectedResourceIdList.add(resourceID);
            }
        }
        if(computerDomainList != null) {
            String computerAndDomain[] = computerDomainList.split(";");
            int noComputers = computerAndDomain.length;
            Hashtable computerDomHash = new Hashtable();
            WakeOnLanDataUpdator.updateWolResource(computerDomHash, selectedResourceIdList, customerID);
            // The whole accumulated list is written to the response, not just the ids added by
            // this call.
            String persistedComputerList = updateComputerListInResponse(selectedResourceIdList, response);
            request.getSession().setAttribute("selectedResourceIds", selectedResourceIdList);
            out.log(Level.INFO, "Computers added : "+persistedComputerList);
        }
        return null;
    }

    /**
     * Removes the ';'-separated resourceIds from the session list and replies with what remains.
     * Ids are matched as Long values through indexOf, so each entry removes one occurrence and ids
     * not in the list are ignored. A non-numeric id makes Long.parseLong throw out of the action.
     */
    public ActionForward removeTempComputers(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
        String resourceIds = request.getParameter("resourceIds");
        ArrayList selectedResourceIdList = (ArrayList)request.getSession().getAttribute("selectedResourceIds");
        // Removal runs only when both the parameter and a non-empty session list are present;
        // otherwise the current list is written back unchanged.
        if(resourceIds != null && !resourceIds.equals("") && selectedResourceIdList!= null && selectedResourceIdList.size()>0) {
            String resourceArray[] = resourceIds.split(";");
            for (int i = 0; i < resourceArray.length; i++) {
                Long resId = Long.parseLong(resourceArray[i]);
                int index = selectedResourceIdList.indexOf(resId);
                if(index != -1) {
                    selectedResourceIdList.remove(index);
                }
            }
        }
        String persistedComputerList = updateComputerListInResponse(selectedResourceIdList, response);
        request.getSession().setAttribute("selectedResourceIds", selectedResourceIdList);
        out.log(Level.INFO, "Computer list : "+persistedComputerList);
        return null;
    }

    /*
     * remove unreachable or failed/success wol now computers
     */
    public ActionForward removeWakeUpNowComputers(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
        // The reply is "true" once the delete runs and "false" when anything throws, including a
        // missing resourceIds parameter.
        String message = "false";
        out.log(Level.INFO, "In removeWakeUpNowComputers...");
        try {
            String resourceIds = request.getParameter("resourceIds");
            // The split pieces go into the IN criteria as Strings, e.g. "5;9" gives the values "5"
            // and "9".
            Object[] objectArray = resourceIds.split(";");
            // Only WakeOnNowResource rows are deleted, which takes those computers off the
            // immediate wake-up list and leaves their addresses in WakeOnResource.
            Criteria deleteCrt = new Criteria(new Column("WakeOnNowResource", "RESOURCE_ID"),objectArray,QueryConstants.IN);
            SyMUtil.getPersistence().delete(deleteCrt);
            message = "true";
        }
        catch(Exception e) {
            out.log(Level.WARNING, "Exception in removeWakeUpNowComputers - "+e);
        }
        try {
            PrintWriter outBuff = response.getWriter();
            outBuff.print(message);
        }
        catch(Exception ex) {
            out.log(Level.WARNING, "Exception while writing back the response in output - "+ex);
        }
        return null;
    }

    /**
     * Joins the ids with ';' and no trailing separator, e.g. [3, 8, 15] gives "3;8;15" and an
     * empty list gives "", writes that to the response and returns it for logging.
     */
    private String updateComputerListInResponse(ArrayList selectedResourceIdList, HttpServletResponse response) throws Exception{
        String persistedComputerList ="";
        Iterator iter = selectedResourceIdList.iterator();
        while(iter.hasNext()) {
            Long thisElement = (Long)iter.next();
            persistedComputerList = persistedComputerList.equals("") ? persistedComputerList + thisElement : persistedComputerList + ";" + thisElement ;
        }
        PrintWriter outBuff = response.getWriter();
        outBuff.print(persistedComputerList);
        return persistedComputerList;
    }

    /**
     * Replaces the session list with the ';'-separated resourceIds, optionally writes one subnet
     * value to the WakeOnResource rows listed in setSubnetToResource, and replies with XML
     * describing each computer. An empty or absent resourceIds stores an empty session list and
     * sends no body. Exceptions are logged and printed, and null is returned.
     */
    public ActionForward getOuComputersFmResId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
        RelationalAPI.getInstance();
        try{
            out.log(Level.INFO, "Entering getOuComputersFmResId...");
            String resourceIds = request.getParameter("resourceIds");
            String setSubnetToResources = request.getParameter("setSubnetToResource");
            String subnetValue = request.getParameter("subnetValue");
            if(resourceIds != null && !resourceIds.equals("")) {

                String[] resourceListString = resourceIds.split(";");
                int leng = resourceListString.length;
                Long[] resourceList = new Long[leng];
                ArrayList selectedResourceIds = new ArrayList();
                for (int i = 0; i < leng; i++) {
                    resourceList[i] = Long.decode(resourceListString[i]);
                    selectedResourceIds.add(resourceList[i]);
                }
                // The subnet is written only when both setSubnetToResource and subnetValue are
                // non-empty; the two id lists are independent, so subnet targets need not be in
                // resourceIds.
                if(setSubnetToResources != null && subnetValue != null && !setSubnetToResources.equals("") && !subnetValue.equals("")) {
                    out.log(Level.INFO,"Setting subnet value "+ subnetValue +" to Resources "+setSubnetToResources +"...");
                    String[] temp = setSubnetToResources.split(";");
                    Long[] resList = new Long[temp.length];
                    for (int i = 0; i < temp.length; i++) {
                        resList[i] = Long.decode(temp[i]);
                    }
                    // Only rows that already exist in WakeOnResource are changed; listed ids
                    // without a row are skipped rather than created.
                    Criteria cr = new Criteria(Column.getColumn("WakeOnResource", "RESOURCE_ID"), resList,QueryConstants.IN);
                    Persistence pers = (Persistence) BeanUtil.lookup("Persistence");
                    DataObject dataObj = pers.get("WakeOnResource", cr);
                    out.log(Level.INFO,"do  "+dataObj.toString());
                    Iterator it = dataObj.getRows("WakeOnResource");
                    while(it.hasNext()) {
                        Row tempRow = (Row)it.next();
                        // Only SUBNET_ADDRESS changes here; BROADCAST_ADDRESS, which the XML
                        // reports as subnetAddr, keeps its stored value.
                        tempRow.set("SUBNET_ADDRESS",subnetValue);
                        dataObj.updateRow(tempRow);
                    }
                    pers.update(dataObj);
                }
                ByteArrayOutputStream outNode = null;
                response.setContentType("text/xml");
                // createXMLObject runs before the list is stored, so any id it appends to
                // selectedResourceIds is stored in the session too.
                outNode = (ByteArrayOutputStream) createXMLObject(selectedResourceIds);
                request.getSession().setAttribute("selectedResourceIds",selectedResourceIds);
                PrintWriter outBuff = response.getWriter();
                outBuff.print(outNode.toString() );
            }else {
                request.getSession().setAttribute("selectedResourceIds", new ArrayList());
            }
            out.log(Level.INFO, "Leaving getOuComputersFmResId...");
        }
        catch(Exception e){
            out.log(Level.WARNING, "Exception occoured while processing..." + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a computerlist element with one computer element per id that has both a Resource row
     * and a WakeOnResource row, plus a trailing IPfromDNS element, and serializes it into a byte
     * stream. Ids lacking either row produce no element. Returns null when any step throws.
     */
    private OutputStream createXMLObject(ArrayList selectedResourceIdList){
        out.log(Level.INFO, "Entring createXMLObject...");
        ByteArrayOutputStream outNode = null;
        try{
            // Validation is switched on for the builder, but the document is created empty in code
            // rather than parsed, so nothing is checked against a DTD.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();
            Element computerlist = document.createElement("computerlist");
            document.appendChild(computerlist);
            Persistence per = SyMUtil.getPersistence();
            int len = selectedResourceIdList.size();
            Long[] resIds = new Long[len];
            // Copies the ids into a Long array for the IN criteria; an entry that is not a Long
            // would throw ClassCastException and make the method return null.
            for(int i=0; i<len; i++){
                resIds[i] = (Long)selectedResourceIdList.get(i);
            }
            Criteria cri = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resIds, QueryConstants.IN);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
            // With this inner join, Resource rows without a WakeOnResource row are not returned,
            // so the "--" defaults below only remain when the joined row cannot be found in the
            // data object.
            Join wolresourcejoin = new Join("Resource", "WakeOnResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(wolresourcejoin);
            selectQuery.addSelectColumn(Column.getColumn("Resource", "*"));
            selectQuery.addSelectColumn(Column.getColumn("WakeOnResource", "*"));
            selectQuery.setCriteria(cri);
            DataObject dataObj = per.get(selectQuery);
            Iterator rowItr = dataObj.getRows("Resource");
            while(rowItr.hasNext()){
                Row r = (Row)rowItr.next();
                Long resId = (Long)r.get("RESOURCE_ID");
                Element computer = document.createElement("computer");
                String name = (String)r.get("NAME");
                String ipAdd = "--";
                String macAdd = "--";
                String subAdd = "--";
                Criteria criterias = new Criteria(Column.getColumn("WakeOnResource", "RESOURCE_ID"), resId, QueryConstants.EQUAL);
                Row wakeonrow = dataObj.getRow("WakeOnResource", criterias);
                if(wakeonrow != null){
                    ipAdd = (String)wakeonrow.get("IP_ADDRESS");
                    macAdd = (String)wakeonrow.get("MAC_ADDRESS");
                    // The subnetAddr attribute carries BROADCAST_ADDRESS, not SUBNET_ADDRESS.
                    subAdd = (String)wakeonrow.get("BROADCAST_ADDRESS");
                }
                computer.setAttribute("resourceId", resId.toString());
                computer.setAttribute("macAddr", macAdd);
                computer.setAttribute("ipAddr", ipAdd);
                computer.setAttribute("subnetAddr", subAdd);
                computer.setAttribute("name", name);
                computerlist.appendChild(computer);
                // Adds any returned id that the caller's list lacks, changing the caller's list in
                // place.
                if(!selectedResourceIdList.contains(resId)){
                    selectedResourceIdList.add(resId);
                }
            }
            Element IPfromDNS = document.createElement("IPfromDNS");
            // gettingResolved is "notRunning" only when execSvc is non-null and terminated; a null
            // executor or one still running is reported as "resolving".
            if(execSvc!=null && execSvc.isTerminated()) {
                IPfromDNS.setAttribute("gettingResolved", "notRunning");
            }
            else {
                IPfromDNS.setAttribute("gettingResolved", "resolving");
            }
            computerlist.appendChild(IPfromDNS);
            // Only the computerlist element is passed to the transformer, and no output properties
            // are set, so the defaults of the platform transformer decide the XML declaration and
            // indentation.
            DOMSource source = new DOMSource(computerlist);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            outNode = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(outNode);
            transformer.transform(source, result);
        }catch(Exception e){
                out.log(Level.WARNING, "Exception occoured while creating xml.........", e);
        }
        return outNode;
    }

    /**
     * Creates a scheduled Wake On LAN task from the form inside one user transaction. When
     * HIDDENID holds an existing id, that task's schedule is removed first unless isDeleteOldTask
     * is present and not "true", as when cloning. A new schedule is then created from the
     * scheduleJsonObj JSON, its target computers and WakeOnConfiguration are stored, and the
     * transaction commits; on failure it rolls back and returns to the form view with a message.
     */
    public ActionForward saveSchedule(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
         out.log(Level.INFO, "Entering saveSchedule....");
        String msg = "scheduled";
        // The task list view is the default target; each failure path below switches to the form
        // view.
        String forwardPage = CustomerInfoUtil.isPMP() ? "taskListPMP" : "taskList";
        request.setAttribute("tableName","wolTaskTable");
       HashMap taskSettingsHash = null;
       String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
       String actualTaskName = null;
       taskSettingsHash = new HashMap();
        try{
            request.getSession().setAttribute("selectedTab",CustomerInfoUtil.isPMP() ? "PatchMgmt" : "Tools");
            request.setAttribute("selectedTreeElem","WAKE_ON_LAN");
            Long techloginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            Long taskId = null;
            DynaActionForm dynaForm = (DynaActionForm) actionform;
            String taskName = (String) dynaForm.get("TASKNAME");
            String resourceList = (String) dynaForm.get("RESOURCE_ID");
            String threadCount = (String) dynaForm.get("THREAD_COUNT");
            String timeInterval = (String) dynaForm.get("TIME_INTERVAL");
            String castType = "multicast";
            String port = (String) dynaForm.get("PORT");
            String resolveIP = request.getParameter("RESOLVE_IP");
            out.log(Level.INFO,"castType : {0}Port :{1}", new Object[]{castType, port});

            taskSettingsHash.put("TASKNAME", taskName);
            taskSettingsHash.put("RESOURCE_ID",resourceList);
            // Integer.valueOf throws NumberFormatException for empty or non-numeric THREAD_COUNT,
            // TIME_INTERVAL or PORT before the transaction begins, and the outer catch reports
            // "Error occoured while saving data".
            taskSettingsHash.put("THREAD_COUNT",Integer.valueOf(threadCount));
            taskSettingsHash.put("TIME_INTERVAL", Integer.valueOf(timeInterval));
            taskSettingsHash.put("RESOLVE_IP", resolveIP);
            taskSettingsHash.put("PORT", Integer.valueOf(port));

            // The transaction begins before the old schedule is removed and is committed only
            // after the new task's relation and configuration rows are written.
            SyMUtil.getUserTransaction().begin();

            String tskId = (String) dynaForm.get("HIDDENID");
            taskSettingsHash.put("HIDDENID", tskId);
            // isDeleteOldTask absent or empty removes the old schedule, as in a plain edit; "true"
            // removes it as well; any other value, such as "false" when cloning, keeps it and msg
            // stays "scheduled".
            if (tskId != null && tskId.matches("\\d+")) {
                String isDeleteOldTask = request.getParameter("isDeleteOldTask");
                if (isDeleteOldTask != null && !isDeleteOldTask.equals("")){
                    if(isDeleteOldTask.equals("true")){
                        Long tId = Long.decode(tskId);
                        SchedulerInfo.getInstance().removeScheduleForTask(tId);
                        msg = "updated";
                    } else{
                        out.log(Level.INFO, "Cloning the task and Don't delete is taskID : {0}", tskId);
                    }
                } else {
                    Long tId = Long.decode(tskId);
                    SchedulerInfo.getInstance().removeScheduleForTask(tId);
                    msg = "updated";
                    out.log(Level.INFO, "Removed the scheduler for taskID : {0}", tskId);
                }
            }
            String operationType = String.valueOf(101);
            Long time = System.currentTimeMillis();
            if (taskName == null || taskName.equals("")) {
                taskName = "WakeOnLan";
            }
            actualTaskName = taskName;
            // Appends the current milliseconds, e.g. "Nightly" becomes "Nightly_1234567", so each
            // schedule gets a new stored name that the views strip with _\d+$; an empty name falls
            // back to "WakeOnLan".
            taskName = taskName + "_" + time;
            String jsonString = "";
            // Without scheduleJsonObj the empty string reaches new JSONObject, which throws a
            // JSONException that the outer catch handles.
            if(request.getParameter("scheduleJsonObj") != null) {
                jsonString = request.getParameter("scheduleJsonObj");
                jsonString = URLDecoder.decode(jsonString, "UTF-8");
                out.log(Level.INFO, "jsonString is : {0}", jsonString);
            }
            JSONObject schedulerJson = new JSONObject(jsonString);
            out.log(Level.INFO,"Details submitted : {0}", ((DynaActionForm) actionform).toString());
            try {
                // The returned task id keys every relation and configuration row written below.
                taskId = ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(schedulerJson, operationType, taskName, taskName, "PatchManagement", "DCWakeOnLan", "com.adventnet.sym.server.tools.task.WakeOnLanTask", null,null, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), CustomerInfoUtil.getInstance().getCustomerId(), null);

            // oldWakeOnLANTask selects the older storage: one WakeOnTaskResourceRel row per
            // ';'-separated RESOURCE_ID plus the configuration details; otherwise target data
            // comes from the request and ToolsWebClientUtil writes the relation and configuration
            // rows.
            if (request.getParameter("oldWakeOnLANTask") != null) {
                out.log(Level.INFO, "Saving Old Task  : {0}", request.getParameter("oldWakeOnLANTask"));
                String resourceIds[] = resourceList.split(";");
                Persistence persistence = SyMUtil.getPersistence();
                DataObject wakeOnTaskResourceRelDO = persistence.constructDataObject();
                Row r = new Row("WakeOnTaskResourceRel");
                for (String resourceId : resourceIds) {
                    r = new Row("WakeOnTaskResourceRel");
                    r.set("TASK_ID", taskId);
                    r.set("RESOURCE_ID", Long.decode(resourceId));
                    wakeOnTaskResourceRelDO.addRow(r);
                }
                // All relation rows are added in one call, e.g. "4;9" inserts two rows for the new
                // task.
                persistence.add(wakeOnTaskResourceRelDO);
                taskSettingsHash.put("TASK_ID", taskId);
                ToolsWebClientUtil.addWakeOnConfigurationDetails(taskSettingsHash);
            } else {
                taskSettingsHash.put("TASK_ID", taskId);
                ToolsWebClientUtil.addTargetData(taskId, request);
                ToolsWebClientUtil.addWakeOnLANTaskToRelDetails(taskId, techloginId, customerID, taskSettingsHash);
            }
            // A null id is checked after the relation rows have been attempted; the TaskDetails
            // row with the timestamped name is deleted and a bare Exception sends control to the
            // rollback below.
            if (taskId == null) {
                Criteria crt = new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), taskName, QueryConstants.EQUAL);
                DataAccess.delete("TaskDetails", crt);
                throw (new Exception());
            }
            SyMUtil.getUserTransaction().commit();
            request.setAttribute("infoMessage", "Wake On Lan " + msg  + " successfully");
            }
            catch(Exception e) {
                // Scheduler and storage failures are reported as an expired schedule time and
                // return the user to the form view; the "Wake On Lan cannot be ..." message reuses
                // msg, e.g. "updated".
                SyMUtil.getUserTransaction().rollback();
                    out.log(Level.WARNING, "Exception occoured in saveSchedule, can be caused if schedule time is already expired.......", e);
                    request.setAttribute("infoMessage", "Wake On Lan cannot be " + msg  + " [Scheduled time already expired in server]");
                    forwardPage = CustomerInfoUtil.isPMP() ? "wolPMP" : "wol";
            }
            //after task creation write the info about the addition of new task
            String statusMessage = "dc.rs.wolAction.taskaddSuccess" ;
            // Runs after the inner try whether it committed or rolled back; the remarks join the
            // plain name and user with "@@@", e.g. "Nightly@@@admin".
            Object remarksArgs = actualTaskName+"@@@"+userName;
            DCEventLogUtil.getInstance().addEvent(EventConstant.WOL_TASK_CREATION_SUCCESS, userName, null, statusMessage, remarksArgs, true);

        }catch(Exception e){
            // Failures outside the inner try, such as form parsing or schedule removal, roll back
            // and return to the form with a generic message.
            SyMUtil.getUserTransaction().rollback();
            out.log(Level.WARNING, "Exception occoured in saveSchedule, can be caused if schedule time is already expired.......", e);
            request.setAttribute("infoMessage", "Error occoured while saving data");
            forwardPage = CustomerInfoUtil.isPMP() ? "wolPMP" : "wol";
        }
        out.log(Level.INFO, "Leaving saveSchedule....");
        return actionmapping.findForward(forwardPage);
    }

    /**
     * AJAX action storing the IP, MAC and submitted subnet value for one computer, replying
     * "updationSuccess" or "updationFailed". Unlike updateWolTable it writes the subnetAddr
     * parameter straight into BROADCAST_ADDRESS, stores null or empty parameters as given, and
     * does not touch the wake-up-now list or a branch.
     */
    public ActionForward saveTCPIPChange(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
        out.log(Level.INFO, "Entring saveTCPIPChange.....");
        response.setContentType("text/html");
        // The writer is obtained before the try so the failure reply can still be written from the
        // catch.
        PrintWriter output = response.getWriter();

        try{

            String macAddr = request.getParameter("macAddr");
            String ipAddr = request.getParameter("ipAddr");
            String subnetAddr = request.getParameter("subnetAddr");
            String resourceId = request.getParameter("resourceId");
            out.log(Level.INFO, "Request parameters - resourceId : " + resourceId  + " ipAddr : " + ipAddr  +
                    " macAddr : "+ macAddr  + " subnetAddr : " + subnetAddr );
            // A missing or non-numeric resourceId makes Long.decode throw, and the client receives
            // "updationFailed".
            Criteria c = new Criteria(Column.getColumn("WakeOnResource", "RESOURCE_ID"), Long.decode(resourceId), QueryConstants.EQUAL);
            DataObject d = DataAccess.get("WakeOnResource", c);
            // Existence is checked with one read, and the row is then read again through the
            // Persistence bean for the update.
            if(d.size("WakeOnResource") > 0){
                out.log(Level.INFO,"Modifying existing row in WakeOnResource");
                Persistence per = (Persistence) BeanUtil.lookup("Persistence");
                Criteria cr = new Criteria(Column.getColumn("WakeOnResource", "RESOURCE_ID"), Long.decode(resourceId), QueryConstants.EQUAL);
                DataObject DO = per.get("WakeOnResource", cr);
                Row r = DO.getFirstRow("WakeOnResource");
                r.set("IP_ADDRESS", ipAddr);
                r.set("MAC_ADDRESS", macAddr);
                r.set("BROADCAST_ADDRESS", subnetAddr);
                DO.updateRow(r);
                per.update(DO);
            }else{
                out.log(Level.INFO,"Adding new row to WakeOnResource");
                Row r = new Row("WakeOnResource");
                r.set("RESOURCE_ID",Long.decode(resourceId));
                r.set("IP_ADDRESS",ipAddr);
                r.set("MAC_ADDRESS",macAddr);
                r.set("BROADCAST_ADDRESS",subnetAddr);
                DataObject DO = new WritableDataObject();
                DO.addRow(r);
                DataAccess.add(DO);
            }
            output.println("updationSuccess");
        }catch(Exception e){
            out.log(Level.WARNING, "Exception occoured in saveTCPIPChange", e);
            output.println("updationFailed");
        }
        out.log(Level.INFO, "Leaving saveTCPIPChange.....");
        return null;
    }

    /**
     * AJAX delete for deleteType "resource" or "task", replying "deletionSuccess" or
     * "deletionFailed". A resource is looked up by its first WakeOnTaskResourceRel row; if that
     * task has fewer than two computers the whole schedule is removed, otherwise only that
     * computer's row for that task goes. A task id removes the schedule and logs a deletion event.
     */
    public ActionForward deleteAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
        out.log(Level.INFO, "Entering deleteAction.....");
        response.setContentType("text/html");
        PrintWriter output = response.getWriter();
        String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        String completeTaskName = "";
        String[] taskName;
        String replay;
        try{
            String deleteType = request.getParameter("deleteType");
            String id = request.getParameter("id");
            if(deleteType != null && deleteType.equals("resource")){
                Long resourceId = Long.decode(id);
                out.log(Level.INFO, "Requested id : "+resourceId);
                Criteria c = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
                DataObject d = DataAccess.get("WakeOnTaskResourceRel", c);
                // Uses the first relation row found for the resource, so when the computer belongs
                // to several tasks only one of those tasks is affected.
                Row wolResourceRow = d.getFirstRow("WakeOnTaskResourceRel");
                Long taskId = (Long)wolResourceRow.get("TASK_ID");
                Criteria c1 = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "TASK_ID"), taskId, QueryConstants.EQUAL);
                DataObject d1 = DataAccess.get("WakeOnTaskResourceRel", c1);
                // A task with one computer gives size 1, which is below 2, so its whole schedule
                // is removed rather than leaving a task with no computers.
                if(d1.size("WakeOnTaskResourceRel") < 2){
                    out.log(Level.INFO, "Removing task : "+taskId+" rows left = "+d1.size("WakeOnTaskResourceRel"));
                    if(SchedulerInfo.getInstance().removeScheduleForTask(taskId)){
                        replay = "deletionSuccess";
                    }else{
                        replay = "deletionFailed";
                    }
                }else{
                        // c.and(c1) narrows the deletion to the single row pairing this resource
                        // with this task.
                        d.deleteRows("WakeOnTaskResourceRel",c.and(c1));
                        DataAccess.update(d);
                        replay = "deletionSuccess";
                }
            }else if(deleteType != null && deleteType.equals("task")){
                Long taskId = Long.decode(id);
                completeTaskName = TaskUtil.getInstance().getTaskNamefromTaskID(taskId);
                // The suffix is stripped so the event log shows the name the user typed, e.g.
                // "Nightly" for "Nightly_123456".
                taskName = completeTaskName.split("_\\d+$");
                if(SchedulerInfo.getInstance().removeScheduleForTask(taskId)){
                    replay = "deletionSuccess";
                    String statusMessage = "dc.rs.wolAction.taskDelSuccess" ;
                    Object remarksArgs = taskName[0]+"@@@"+userName;
                    out.log(Level.INFO, "Task deleted successfully - "+taskName[0]);
                    DCEventLogUtil.getInstance().addEvent(EventConstant.WOL_TASK_DELETION_SUCCESS, userName, null, statusMessage, remarksArgs, true);
                }else{
                        replay = "deletionFailed";
                }
            }else{
                out.log(Level.INFO, "Request does not contain valid deleteType...");
                replay = "deletionFailed";
            }
        }catch(Exception e){
            out.log(Level.WARNING, "Exception occoured in deleteAction", e);
            replay = "deletionFailed";
        }
        out.log(Level.INFO, "Leaving deleteAction.....");
        // The reply is written after the log line whichever branch ran; every branch and the catch
        // assign replay first.
        output.println(replay);
        return null;
    }

    /**
     * Suspends or resumes the scheduled WOL task
     * @param mapping
     * @param actionform
     * @param request
     * @param response
     * @return
     */
    public ActionForward wolTaskAction(ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response){
        out.log(Level.INFO," Entering WolToolAction : wolTaskAction() method");
        try{
            String taskIDStr       = request.getParameter("taskID");
            String taskOperation   = request.getParameter("taskOperation");
            Properties taskProp    = new Properties();
            if(taskIDStr != null)
            {
               // The scheduler class id found for the task is what gets enabled or disabled; the
               // task's STATUS is updated separately below.
               Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(Long.valueOf(taskIDStr));
               if(taskOperation!=null && taskOperation.equalsIgnoreCase("suspend")){
                   ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE.booleanValue(), schedulerClassID);
                   taskProp.put("STATUS", "SUSPENDED");
                   out.log(Level.INFO," WOL Task Suspended - "+taskIDStr);
               }else  if(taskOperation!=null && taskOperation.equalsIgnoreCase("resume"))
               {
                   ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE.booleanValue(), schedulerClassID);
                   taskProp.put("STATUS", "SCHEDULED");
                   out.log(Level.INFO," WOL Task Resumed - "+taskIDStr);
               }
               // modifiedTime is stored even when taskOperation is neither suspend nor resume, in
               // which case STATUS is left unchanged.
               Long time = System.currentTimeMillis();
                taskProp.put("modifiedTime", time);
               TaskUtil.getInstance().updateTaskDetails(Long.valueOf(taskIDStr), taskProp);
            } else {
                out.log(Level.INFO," Unable to perform either suspend or resume operation of task as taskID is null");
            }
            out.log(Level.INFO," Exiting WolToolAction : wolTaskAction() method");
            return null;
        }catch(Exception exp) {
           out.log(Level.WARNING,"Caught exception while loading shutdown intro page {0}", exp);
           // Failures go through SYMClientUtil.handleException to the configFailure forward, with
           // the exception wrapped in a SyMException with code 1002.
           return SYMClientUtil.handleException(new SyMException(1002, exp),request, mapping,"configFailure");
        }
    }
    /**
     * Polled by the task pages: replies "refreshRequired" when any WakeOnTaskResourceRel row,
     * optionally limited to taskId, has a STATUS_UPDATE_TIME later than the session's
     * currentRefreshTime, else "noUpdationRequired". A missing session time is set to now, so the
     * first poll only sees later changes.
     */
    public ActionForward checkPageRefresh(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
        String responseMsg = "noUpdationRequired";
        try{
            out.log(Level.FINE, "checking page refresh.................");
            Long compareTime = (Long)request.getSession().getAttribute("currentRefreshTime");
            String taskIdString = request.getParameter("taskId");
            if(compareTime == null){
                compareTime = new Long(System.currentTimeMillis());
                request.getSession().setAttribute("currentRefreshTime",compareTime);
            }
            // GREATER_THAN is strict, so a row updated at exactly the stored time does not trigger
            // a refresh.
            Criteria c = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "STATUS_UPDATE_TIME"),compareTime,QueryConstants.GREATER_THAN);
            if(taskIdString != null){
                Long taskId = Long.decode(taskIdString);
                Criteria c1 = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "TASK_ID"), taskId, QueryConstants.EQUAL);
                c = c.and(c1);
            }
            DataObject DO = DataAccess.get("WakeOnTaskResourceRel",c);
            if(DO.size("WakeOnTaskResourceRel") > 0){
                // The session time moves to the STATUS_UPDATE_TIME of one matching row, not
                // necessarily the latest; with rows at 100 and 200 and a stored 50 it may become
                // 100, and the next poll then reports the 200 row again.
                request.getSession().setAttribute("currentRefreshTime",(Long)DO.getRow("WakeOnTaskResourceRel").get("STATUS_UPDATE_TIME"));
                responseMsg = "refreshRequired";
            }else{
                responseMsg = "noUpdationRequired";
            }
        }catch(Exception e){
            // On failure responseMsg keeps its initial value, so the client is told no refresh is
            // needed.
            out.log(Level.WARNING, "Exception occoured while checking page refresh required or not...",e);
        }
        PrintWriter output = response.getWriter();
        output.println(responseMsg);
        return null;
    }
    /**
     * Drains the session's resolvedList and replies with its entries joined by ',', e.g. entries
     * "a" and "b" give "a,b". A missing list gives "Completed;Completed" and an empty one
     * "Processing;Processing".
     */
    public ActionForward getResolvedIPs(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
        ArrayList resolvedList = (ArrayList)request.getSession().getAttribute("resolvedList");
        String responseMsg = "";
        String resIDandIP = ""; 
        if (resolvedList == null){
            responseMsg = "Completed;Completed";
        } else if (resolvedList.isEmpty()){
            responseMsg = "Processing;Processing";
        } else{
            while (!resolvedList.isEmpty()) {
                // Each removal holds the list's monitor, while the isEmpty check in the loop
                // condition runs outside it.
                synchronized (resolvedList) {
                    resIDandIP = (String)resolvedList.remove(0);
                }
                if (responseMsg.equals("")) {
                    responseMsg = resIDandIP;
                } else {
                    responseMsg = responseMsg + "," + resIDandIP;
                }
            }
        }
        PrintWriter output = response.getWriter();
        output.println(responseMsg);
        return null;
    }

  /**
   * Selects all columns of Resource rows with RESOURCE_TYPE 5 joined to ManagedDomain, ANDed with
   * the optional extra criteria; any failure is logged and rethrown as a SyMException with code
   * 1002.
   */
  public DataObject getManagedDomainsDO(Criteria criteria) throws SyMException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ManagedDomain", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));        
        Column resTypeCol = Column.getColumn("Resource", "RESOURCE_TYPE");
        Criteria resTypeCri = new Criteria(resTypeCol, new Integer(5), QueryConstants.EQUAL);        
        if(criteria != null) {
            resTypeCri = resTypeCri.and(criteria);
        }
        query.setCriteria(resTypeCri); 
        query.addSelectColumn(new Column((String) null, "*"));
        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
            return resultDO;
        } catch(Exception e) {
            out.log(Level.SEVERE, "Caught exception while retrieving managed domain DO from DB: ", e);
            throw new SyMException(1002, e.getMessage(), e.fillInStackTrace());
        }
    }

    /**
     * Resolves the requested computers like addAndShowTemporaryList but without the session list:
     * keeps the ids InvDBUtil returns for "windows", refreshes their WakeOnResource data, inserts
     * or resets them in WakeOnNowResource, and replies with the ids joined by ';'. Ids are not
     * de-duplicated here. With no addList nothing is stored and no body is written.
     */
    public ActionForward addToWakeUpNow(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
        out.log(Level.INFO, "Entering addAndShowTemporaryList...");
        String addType = request.getParameter("addType");
        String computerDomainList = request.getParameter("addList");
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        ArrayList selectedResourceIdList = new ArrayList();
        ArrayList listOfComputersToAdd = (ArrayList) RemoteShutdownUtil.getInstance().getComputersToBeAdded(addType, computerDomainList, customerID);
        Iterator iterator = listOfComputersToAdd.iterator();
        while(iterator.hasNext()) {
            Hashtable resDetailHash = (Hashtable) iterator.next();
            Long resourceID = (Long) resDetailHash.get("RESOURCE_ID");
            if (resourceID != null) {
                selectedResourceIdList.add(resourceID);
            }
        }
        if (computerDomainList != null) {
            // The filtered list from InvDBUtil replaces the collected one, so only the ids it
            // returns are stored and sent back.
            selectedResourceIdList = InvDBUtil.getInstance().getWindowsresourceList(selectedResourceIdList, "windows");
            Hashtable computerDomHash = new Hashtable();
            WakeOnLanDataUpdator.updateWolResource(computerDomHash, selectedResourceIdList, customerID);
            // Runs before the reply is written, so the ids in the reply are already on the
            // wake-up-now list.
            updateResourceInWakeUpNow(selectedResourceIdList);
            String persistedComputerList = updateComputerListInResponse(selectedResourceIdList, response);
            out.log(Level.INFO, "Computers added : "+persistedComputerList);
        }
        return null;
    }

    /**
     * Public entry to the insert-or-reset behaviour of updateResourceInWakeUpNow, with no extra
     * criteria and new rows allowed.
     */
    public void updateResInWakeUpNow(List selectedResourceIdList) {
        updateResourceInWakeUpNow(selectedResourceIdList);
    }

    private void updateResourceInWakeUpNow(List selectedResourceIdList) {
        updateResourceInWakeUpNow(selectedResourceIdList, (Criteria)null, false);
    }

    /**
     * Resets the WakeOnNowResource rows of the given ids: existing rows get WOL_STATUS 1, empty
     * REMARKS and USED_OR_NOT 0, plus STATUS_UPDATE_TIME -1 unless updateOnly. Ids with no loaded
     * row are inserted as new rows, or skipped when updateOnly. The optional criteria narrows
     * which existing rows are loaded and reset. Failures are logged and not rethrown.
     */
    private void updateResourceInWakeUpNow(List selectedResourceIdList, Criteria criteria, boolean updateOnly) {
        try {
            out.log(Level.INFO, "Resources in wake up now table : "+selectedResourceIdList);
            Object[] resource_ids = selectedResourceIdList.toArray();
            Criteria crt = new Criteria(new Column("WakeOnNowResource", "RESOURCE_ID"),resource_ids,QueryConstants.IN);
            if(criteria != null) {
                crt = crt.and(criteria);
            }
            // Rows excluded by the extra criteria look missing below, so with updateOnly they are
            // skipped, while without it they would be added as new rows.
            DataObject data = SyMUtil.getPersistence().get("WakeOnNowResource", crt);
            for(Object resourceId : selectedResourceIdList) {
                Criteria idCriteria = new Criteria(new Column("WakeOnNowResource","RESOURCE_ID"),resourceId,QueryConstants.EQUAL);
                Row row = data.getRow("WakeOnNowResource", idCriteria);
                if (row != null) {
                    row.set("WOL_STATUS",new Integer(1));
                    row.set("REMARKS","");
                    if(!updateOnly) {
                        row.set("STATUS_UPDATE_TIME",new Long(-1));
                    }
                    row.set("USED_OR_NOT",new Integer(0));
                    data.updateRow(row);
                } else {
                    if(updateOnly) {
                        continue;
                    }
                    Row newRow = new Row("WakeOnNowResource");
                    newRow.set("RESOURCE_ID",resourceId);
                    data.addRow(newRow);
                }
            }
            // One update call writes all changed and new rows together after the loop.
            SyMUtil.getPersistence().update(data);
        }
        catch(Exception e){
            out.log(Level.WARNING, "Exceptin in adding resource to wake up now table...",e);
        }
    }

    /**
     * Parses the ';'-separated resourceIds into Longs, starts the wake-up through
     * executeWakeUpOperation with the caller's login and admin flag, then counts the run as a
     * quick action when actionFrom is "WOL" and logs an on-demand event. A missing resourceIds or
     * a non-numeric id throws out of the action before anything runs.
     */
    public ActionForward executeWakeUpNow(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
        boolean isQuickAction = false;
        out.log(Level.INFO, "Inside executeWakeUpNow...");
        String resourceIdString = request.getParameter("resourceIds");
        String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        String[] resourceIds = resourceIdString.split(";");
        int noIds = resourceIds.length;
        int count=0;
        Long[] resourceIdsLong = new Long[noIds];
        for(String rsIdStr : resourceIds) {
            resourceIdsLong[count] = Long.decode(rsIdStr);
            count++;
        }
        Long loginID = SYMClientUtil.getLoginId(request);
        // The admin flag travels to WolTaskExecutor in the parameter map.
        boolean isAdmin = SYMClientUtil.isUserInAdminRole(request);
        executeWakeUpOperation(resourceIdsLong, loginID, isAdmin);
        String actionForm = request.getParameter("actionFrom");
        if (actionForm != null && actionForm.equalsIgnoreCase("WOL")) {
            isQuickAction = true;
        }
        Properties meTrackProps = new Properties();
        meTrackProps.put("meTrackClassName" , "com.adventnet.sym.server.medc.MEDCTrackerToolsImpl");
        meTrackProps.put("meTrackParamName" , "WolOnDemandCount");
        meTrackProps.put("isQuickAction" , isQuickAction);
        METrackParamManager.incrementMETrackParams(meTrackProps);
        String statusMessage = "dc.rs.wolAction.onDemandSuccess" ;
        // count equals the number of ids parsed, e.g. "4;9;12" gives remarks "3@@@" followed by
        // the user name.
        Object remarksArgs = count+"@@@"+userName;
        DCEventLogUtil.getInstance().addEvent(EventConstant.WOL_ONDEMAND_OPERATION, userName, null, statusMessage, remarksArgs, true);
        return null;
    }

    /**
     * Sets WOL_STATUS 1 on the existing WakeOnNowResource rows for the ids, then hands a parameter
     * map marked isExecuteNow to WolTaskExecutor. Ids without a row are not added here;
     * addToWakeUpNow inserts them beforehand.
     */
    public void executeWakeUpOperation(Long[] resourceIdsLong, Long loginID, boolean isAdmin) throws Exception {
        HashMap hm = new HashMap();
        hm.put("isExecuteNow","true");
        hm.put("resourceIds", resourceIdsLong);
        hm.put("loginId", loginID);
        hm.put("isAdminUser", isAdmin);
        hm.put("customerID",CustomerInfoUtil.getInstance().getCustomerId());
        Criteria crt = new Criteria(new Column("WakeOnNowResource", "RESOURCE_ID"),resourceIdsLong,QueryConstants.IN);
        DataObject data = SyMUtil.getPersistence().get("WakeOnNowResource", crt);
        // data.set writes the value into that column for every WakeOnNowResource row held in the
        // data object, i.e. every row matched by the IN criteria.
        data.set("WakeOnNowResource", "WOL_STATUS",new Integer(1));
        SyMUtil.getPersistence().update(data);
        WolTaskExecutor.executeTaskNow(hm);
    }

    /**
     * Replies "first;success;total;failed" counts over WakeOnNowResource, e.g. "2;5;9;1",
     * restricted for non-admin logins to computers mapped to them in UserResourceMapping; "0" is
     * sent when the query fails.
     */
    public ActionForward isExecuteNowInProgress(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
        String responseMessage = "0";
        try {
            Long loginID = SYMClientUtil.getLoginId(request);
            SelectQuery query = new SelectQueryImpl(new Table("WakeOnNowResource"));
            query.addSelectColumn(new Column("WakeOnNowResource", "*"));
            if(loginID != null && !SYMClientUtil.isUserInAdminRole(request)) {
                Join join2 = new Join("WakeOnNowResource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN);
                query.addJoin(join2);
                query.setCriteria(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),loginID,QueryConstants.EQUAL));
            }
            DataObject dobj = SyMUtil.getPersistence().get(query);
            // WOL_STATUS values are grouped as listed: 5, 2, 8 and 9 into the first count, 7 and 4
            // into successes, 3, 6 and 10 into failures; rows with any other value, such as 1,
            // count only toward the total.
            Criteria criteria = new Criteria(Column.getColumn("WakeOnNowResource", "WOL_STATUS"),new Integer[]{5,2,8,9},QueryConstants.IN);
            int status = DBUtil.getDOSize(dobj, "WakeOnNowResource",criteria);
            criteria = new Criteria(Column.getColumn("WakeOnNowResource", "WOL_STATUS"),new Integer[]{7,4},QueryConstants.IN);
            int sucessCount = DBUtil.getDOSize(dobj, "WakeOnNowResource",criteria);
            criteria = new Criteria(Column.getColumn("WakeOnNowResource", "WOL_STATUS"),new Integer[]{3,6,10},QueryConstants.IN);
            int failCount = DBUtil.getDOSize(dobj, "WakeOnNowResource",criteria);
            int totalCount = DBUtil.getDOSize(dobj, "WakeOnNowResource");
            // Order of the reply is first, success, total, failed, so the client must read the
            // total third and the failures last.
            responseMessage = ""+ status +";"+sucessCount+";"+totalCount+";"+failCount;
        }
        catch(Exception ex) {
            out.log(Level.WARNING,"Exception occoured in isExecuteNowInProgress",ex);
        }
        try {
            PrintWriter output = response.getWriter();
            output.println(responseMessage);
        }
        catch(Exception e){
            out.log(Level.WARNING, "Exception occoured while creating response in isExecuteNowInProgress",e);
        }
        return null;
    }

    /**
     * Clears the wake-up flag for the current login through RemoteWakeOnLan, then waits three
     * seconds before returning with no response body; failures are logged.
     */
    public ActionForward stopWakeUpNow(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
        try{
            Long loginId = SYMClientUtil.getLoginId(request);
            RemoteWakeOnLan wolObj = new RemoteWakeOnLan(loginId);
            wolObj.updateWolFlag(loginId, false);
            Thread.sleep(3000);
        }
        catch(Exception e){
            out.log(Level.WARNING, "Exception while stoping wol now...",e);
        }
        return null;
    }

    /**
     * For the computer ids held by SharedResourceContainer, resets only those WakeOnNowResource
     * rows whose WOL_STATUS is 5, 2, 8 or 9, using updateOnly so no rows are inserted and
     * STATUS_UPDATE_TIME is kept. A null id list does nothing.
     */
    private void updateIncompleteStatus() {
        try {
            List idList = SharedResourceContainer.getComputerIds();
            if(idList != null) {
                Integer status[] = new Integer[]{5,2,8,9};
                Criteria crt = new Criteria(new Column("WakeOnNowResource", "WOL_STATUS"),status,QueryConstants.IN);
                updateResourceInWakeUpNow(idList,crt,true);
            }
        }
        catch(Exception e){
            out.log(Level.WARNING, "Exception in updateIncompleteStatus...",e);
        }
    }

    /**
     * Passes the raw settings parameters to WolCommonUtil.getWolSettings, which fills settingsMap;
     * each entry becomes a request attribute of the same name before forwarding to
     * wakeUpNowSettings. A DataAccessException returns null, so no view is rendered.
     */
    public ActionForward showWakepNowSettings(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
        try {
            Map<String, Object> settingsMap = new HashMap<String, Object>();
            String saveSettingsFlag = request.getParameter("saveSetting");
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            Long loginId = SYMClientUtil.getLoginId(request);
            String waitTime = request.getParameter("WAITTIME");
            String magicPort = request.getParameter("PORT");
            String enableWolAutoSettings = request.getParameter("WOLSETTINGS");
            String actionToPerform = request.getParameter("actionCall");
            WolCommonUtil.getInstance().getWolSettings(saveSettingsFlag, customerId, loginId, waitTime, magicPort, enableWolAutoSettings, actionToPerform, settingsMap, request);
            for (String settingsKey : settingsMap.keySet()) {
                request.setAttribute(settingsKey, settingsMap.get(settingsKey));
            }
        } catch (DataAccessException ex) {
            out.log(Level.SEVERE, "Exception in showWakepNowSettings entries...", ex);
            return null;
        }
        return actionMapping.findForward("wakeUpNowSettings");
    }
    
    /**
     * Saves the port, wait time and auto-settings flag through WolCommonUtil and writes the
     * returned Properties as XML under "saveProps", returning null; a DataAccessException goes to
     * the saveSettingsFailure forward.
     */
    public ActionForward saveWolSettings(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
        try {
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            Long loginId = SYMClientUtil.getLoginId(request);
            String waitTime = request.getParameter("WAITTIME");
            String magicPort = request.getParameter("PORT");
            String enableWolAutoSettings = request.getParameter("WOLSETTINGS");
            // The argument order here is port then wait time, the reverse of the getWolSettings
            // call above.
            Properties saveProps = WolCommonUtil.getInstance().saveWolSettings(customerId, loginId, magicPort, waitTime, enableWolAutoSettings);
            SYMClientUtil.createXMLObject("saveProps", saveProps, response);
	    return null;
        } catch (DataAccessException ex) {
             out.log(Level.SEVERE, "Exception while saving wol settings...", ex);
             return SYMClientUtil.handleException(new SyMException(1002, ex), request, actionMapping, "saveSettingsFailure");
        }
    }
    
    /**
     * Sets BROADCAST_ADDRESS, not SUBNET_ADDRESS, to subnetAdd on every WakeOnResource row in the
     * ';'-separated resourceId list with one bulk update query. An empty or absent subnetAdd does
     * nothing, and errors such as a missing resourceId are logged.
     */
    public ActionForward updateSubnetEntries(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
        try {
           out.log(Level.INFO, "Updating the subnet entries...");
           String subnet = request.getParameter("subnetAdd");
           String resIds = request.getParameter("resourceId");
           if(subnet!=null && !subnet.equals("")) {
                Object[] idArray = resIds.split(";");
                Criteria crt = new Criteria(new Column("WakeOnResource", "RESOURCE_ID"),idArray,QueryConstants.IN);
                UpdateQuery updateQuery = new UpdateQueryImpl("WakeOnResource");
                updateQuery.setCriteria(crt);
                updateQuery.setUpdateColumn("BROADCAST_ADDRESS",subnet);
                SyMUtil.getPersistence().update(updateQuery);
            }
        }
        catch(Exception e) {
            out.log(Level.WARNING, "Exception in updating subnet entries...",e);
        }
        return null;
    }
    /**
     * Stores SHOW_WAKEUP_COND as "false", which showWakeUpNow and showTaskList read on later
     * requests to hide the wake-up condition banner, then replies "success".
     */
    public ActionForward closeWakeUpCondAlert(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
        SyMUtil.updateSyMParameter("SHOW_WAKEUP_COND", "false");
        response.getWriter().print("success");
        return null;
    }

}
