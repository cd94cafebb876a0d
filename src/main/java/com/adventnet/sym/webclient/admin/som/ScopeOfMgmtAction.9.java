package com.adventnet.sym.webclient.admin.som;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.admin.task.RetryAgentInstallTaskUtil;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.simple.JSONObject;

/**
 * Struts dispatch action for scope-of-management screens; each public handler writes its own
 * response body and returns null, except showSoMSettings, which forwards to the "somSettings"
 * view.
 */
public class ScopeOfMgmtAction extends DispatchAction
{

    String className = ScopeOfMgmtAction.class.getName();
    Logger out = Logger.getLogger(className);

    private Logger somLogger = Logger.getLogger("SoMLogger");

    DCEventLogUtil eventUtil = null;

    public ActionForward deleteOu(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        // A missing or non-numeric "ouId" throws here, outside the try, so it reaches the
        // dispatcher instead of the SoM log.
        Long ouId = Long.parseLong(request.getParameter("ouId"));
        Criteria criteria = new Criteria(new Column("SoMADSelectedOu", "SOM_AD_OU_ID"), ouId, 0);
        try
        {
            DataObject DO = SyMUtil.getPersistence().get("SoMADSelectedOu", criteria);
            // If no row matches the id, getRow yields nothing to delete; the catch below then logs
            // it and the client gets an empty body instead of a count.
            Row row = DO.getRow("SoMADSelectedOu");
            DO.deleteRow(row);
            SyMUtil.getPersistence().update(DO);

            PrintWriter out = response.getWriter();
            // The count is taken after the update, so the client receives the number of OUs still
            // selected, e.g. 3 selected before the call returns "2".
            int selectedOuCount = DBUtil.getRecordCount("SoMADSelectedOu", "SOM_AD_OU_ID", null);
            out.print(selectedOuCount);
        }
        catch (Exception e)
        {
            somLogger.log(Level.SEVERE, "Exception while removing ou for id " + ouId, e);
        }
        return null;
    }

    /**
     * Starts the live-status task at once, then moves the start date of the "syncLiveStatus"
     * periodic schedule to now so the next periodic run is counted from this manual sync.
     */
    public ActionForward syncLiveStatusNow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        try
        {
            HashMap taskInfoMap = new HashMap();
            String taskName = "LiveStatusUpdateTask";

            taskInfoMap.put("taskName", taskName);
            String className = "com.adventnet.sym.server.admin.task.LiveStatusUpdateTask";
            // The scheduler time is the moment of the request in epoch milliseconds.
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            Properties prop = new Properties();
            somLogger.log(Level.INFO, "Task info which is passed to Scheduler.executeAsynchronously(): " + taskInfoMap);
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(className, taskInfoMap, prop);


            SyMUtil.getPersistence();
            String scheduleName = "syncLiveStatus";
            Timestamp time = new Timestamp(System.currentTimeMillis());
            HashMap props = new HashMap();
            props.put("SCHEDULE_NAME", scheduleName);
            props.put("START_DATE", time);
            // This runs even if the asynchronous task is still going; progress is reported
            // separately through isSyncNowInProgress.
            ApiFactoryProvider.getSchedulerAPI().updatePeriodicSchedule(props);


        }
        catch (Exception ex)
        {
            somLogger.log(Level.SEVERE, "Exception in syncLiveStatusNow ", ex);
        }
        return null;
    }

    /**
     * Gives every managed computer that has no live-status row a status-3 row, all stamped with
     * one update time.
     */
    public void syncManagedComputerLiveExt()
    {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        // Join type 1 is an outer join here, paired with the STATUS-is-null criteria below, so
        // only computers lacking a ResourceLiveStatus row are selected.
        query.addJoin(new Join("ManagedComputer", "ResourceLiveStatus", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
        Criteria criteria = new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), null, 0);
        query.setCriteria(criteria);
        
        Column Col1 = new Column("ManagedComputer", "RESOURCE_ID");
        Column Col2 = new Column("ResourceLiveStatus", "STATUS");
        ArrayList selColList = new ArrayList();
        selColList.add(Col1);
        selColList.add(Col2);
        query.addSelectColumns(selColList);
        
        try
        {
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            
            try
            {
                conn=relapi.getConnection(); 
                DataSet ds = relapi.executeQuery(query, conn);
                Persistence pers = (Persistence) SyMUtil.getPersistence();
                DataObject liveResDO = new WritableDataObject();
                Object resID;
                // One timestamp is shared by every inserted row, so the whole batch carries the
                // same update time.
                Long updateTime = System.currentTimeMillis();
                while (ds.next())
                {
                    resID = ds.getValue("RESOURCE_ID");
                    Row lsRow = new Row("ResourceLiveStatus");
                    lsRow.set("RESOURCE_ID", resID);
                    lsRow.set("STATUS", new Integer(3));
                    lsRow.set("STATUS_UPDATE_TIME", updateTime);
                    liveResDO.addRow(lsRow);
                }
                // The data set is closed before the insert so the query cursor is released before
                // the add runs.
                ds.close();
                // All rows go in with a single add; an empty result adds nothing.
                pers.add(liveResDO);  
            }
            catch(Exception ex)
            {
                somLogger.log(Level.SEVERE, "Exception in syncManagedComputerLiveExt", ex);
            }
            finally
            {
                // The connection is closed on every path; an exception from close itself is caught
                // by the outer handler.
                if(null!=conn)
                {
                    conn.close();
                }
            }
        }
        catch(Exception ex)
        {
            somLogger.log(Level.SEVERE, "Exception in syncManagedComputerLiveExt", ex);
        }
    }

    /**
     * Replies with "flag;time", where the flag is "1" only when the cache holds Boolean true for
     * IS_LIVESYNC_IN_PROGRESS, e.g. "0;Mar 05,2024 02:10:33 PM".
     */
    public ActionForward isSyncNowInProgress(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws java.lang.Exception
    {
        String responseMessage = "0";
        try
        {
            Boolean inProgressStatus = (Boolean) CacheManager.getCacheRepository().getFromCache(
                    "IS_LIVESYNC_IN_PROGRESS");
            // A missing cache entry or a cache failure both count as not in progress.
            if (inProgressStatus != null && inProgressStatus)
            {
                responseMessage = "1";
            }
        }
        catch (Exception ex)
        {
            somLogger.log(Level.WARNING, "Exception occoured in isSyncNowInProgress", ex);
        }
        // The time sent back is the server's current time when the request is answered, not a
        // stored sync time.
        Date lastSyncTime = new Date(System.currentTimeMillis());
        SimpleDateFormat formater = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a");
        responseMessage += ";" + formater.format(lastSyncTime);

        try
        {
            PrintWriter output = response.getWriter();
            output.println(responseMessage);
        }
        catch (Exception e)
        {
            somLogger.log(Level.WARNING, "Exception occoured while creating response in isSyncNowInProgress", e);
        }

        return null;

    }

    /**
     * Returns {"addInProgress": true|false} for the current user; when there is no cache map or no
     * entry for the user, the answer is false.
     */
    public ActionForward getAddComputerState(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws java.lang.Exception
    {
        JSONObject jsonObj = new JSONObject();
        // Cache type 2 is the second argument of the cache lookup and must match wherever
        // "userVsAddState" is populated.
        Map<Long,Boolean> userVsAddedState = (HashMap)ApiFactoryProvider.getCacheAccessAPI().getCache("userVsAddState",2);
        if(userVsAddedState==null){
            userVsAddedState=new HashMap<Long,Boolean>();
        }
        Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
        boolean addInProgress=false;
        if(userVsAddedState.get(userID)!=null){
            addInProgress=userVsAddedState.get(userID);
        }
        jsonObj.put("addInProgress", addInProgress);
        response.addHeader("Content-Type", "application/json");
        response.getWriter().println(jsonObj.toString());
        return null;
    }

    /**
     * Fills request attributes for the SoM settings page, covering navigation, MST status, Mac and
     * Linux settings, branches, mail notice, messages and retry-agent configuration.
     */
    public ActionForward showSoMSettings(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws java.lang.Exception
    {
    		request.setAttribute("selectedTreeElem", "SoMSettings");
        setSelectTabParam(request);
        request.setAttribute("setInnerTab", "somSettings");
        // The default customer is used for the message lookup; customerID, read from the request,
        // drives the Mac and Linux flags.
        Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
        request.setAttribute("defaultCustomerId", customerId);
        String mstCreationStatus = (String) WANHandler.getInstance().getAgentMSTParameter("mst_creation_success");
        request.setAttribute("mstModifiedSuccess", mstCreationStatus);
        String mst_creation_inprogress = (String) WANHandler.getInstance().getAgentMSTParameter("mst_creation_inprogress");
        request.setAttribute("mst_creation_inprogress", mst_creation_inprogress);
        AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));
        request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerID));
        BranchOfficeConf branchOfficeConf = new BranchOfficeConf();
        branchOfficeConf.getAllBranches(request);
        if(ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured())
        {
            request.setAttribute("MAIL_SERVER_CONFIGURED_STATUS","true");
            MessageProvider.getInstance().hideMessage("MAIL_SERVER_NOT_CONFIGURED");
        }
        else
        {
            request.setAttribute("MAIL_SERVER_CONFIGURED_STATUS","false");
            MessageProvider.getInstance().unhideMessage("MAIL_SERVER_NOT_CONFIGURED");
        }   
        MessageProvider msgPro = MessageProvider.getInstance();
        // Auto-close counting is switched off only while this page's messages are built and then
        // restored. If getPropertiesList throws, the flag stays false.
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("SOM_SETTINGS_MSG", null, customerId, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties", msgProperty);
        DataObject retryAgentDO = null;

        AgentUtil agentUtil = new AgentUtil();
        retryAgentDO = agentUtil.getRetryAgentConfigDO();

        // getRow is called before the emptiness check, so an empty DO must still return a null row
        // here.
        Row retryAgentRow = retryAgentDO.getRow("RetryAgentConfig");

        if (!retryAgentDO.isEmpty() && retryAgentRow != null) {
            request.setAttribute("RETRY_ENABLED", true);
            request.setAttribute("AGENT_EXPIRY_DAY", (Integer)retryAgentRow.get("DAYS_TO_EXPIRE_AGENT"));
            request.setAttribute("RETRY_INTERVAL", (Integer)retryAgentRow.get("INTERVAL_DELAY"));

        // NEXT_SCHEDULE is set only when the next run is in the future; a past or missing time
        // leaves it unset.
        Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule("Retry_Agent_Install_Schedule");
        if(nextExecTime != null && nextExecTime > System.currentTimeMillis()){
            request.setAttribute("NEXT_SCHEDULE", SyMUtil.getDate(nextExecTime));
        }
            request.setAttribute("EMAIL_ADDR", (String) retryAgentRow.get("ALERT_EMAIL_ID"));
        }
    
        return actionmapping.findForward("somSettings");
    }

    /**
     * Sets the selected tab and tree navigation attributes based on the user's roles.
     *
     */
    private void setSelectTabParam(HttpServletRequest request)
    {
        try
        {
            // Users who have only SOM_Write, without Common_Write or CA_Write, land on Home with
            // tree navigation disabled; everyone else lands on Admin.
            boolean isAdmin = (ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("Common_Write"));
            boolean isSomWrite = (ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("SOM_Write"));
            boolean isCustomerAdmin = (ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("CA_Write"));
            if (!isAdmin && !isCustomerAdmin && (isSomWrite))
            {
                request.setAttribute("selectedTab", "Home");
                request.setAttribute("disableTreeNavigation", true);
            } 
            else
            {
                request.setAttribute("selectedTab", "Admin");
            }  
            //For PMP   
            if(CustomerInfoUtil.getInstance().isPMPProduct()) {
                request.setAttribute("disableTreeNavigation" , false);
                request.setAttribute("tab" , "computer");
                request.setAttribute("selectedTab", "Home");
            }  
            //RAP module
            if(CustomerInfoUtil.getInstance().isRAP())
            {
                boolean isToolsWrite = (ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("Tools_Write"));
                boolean isRdsAdmin = (ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("Tool_RDS_Admin"));
                if (isToolsWrite || isRdsAdmin) {
                    request.setAttribute("selectedTab", "Admin");
                    request.setAttribute("disableTreeNavigation", false);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * With enableRetry false, it removes the retry task and configuration. Otherwise it schedules
     * retries every intervalDelay, records the settings and logs event 217.
     */
    public ActionForward retryAgentInstall(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
        Logger logger = Logger.getLogger("AgentInstallerLogger");
        AgentUtil agentUtil = new AgentUtil();
        Long taskIDTemp = new Long(-1);
        eventUtil = DCEventLogUtil.getInstance();
        Boolean isScheduleCreated =ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("Retry_Agent_Install_Schedule");

        boolean enableRetry = Boolean.parseBoolean(request.getParameter("enableRetry"));
        JSONObject responseJSON = new JSONObject();
        String userName = "";
        try {
            userName = SYMClientUtil.getCurrentlyLoggedInUserName(request);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getting the username",e);
        }
        // A missing or non-"true" parameter counts as disabling. This path builds a status JSON
        // but never writes it, so the response body is empty.
        if (!enableRetry) {

            try {
                MessageProvider.getInstance().unhideMessage("RETRY_AGENT_NOT_CONFIGURED");
                RetryAgentInstallTaskUtil.getInstance().deleteRetryAgentTask();
                // A null criteria deletes every RetryAgentConfig row.
                DataAccess.delete("RetryAgentConfig", (Criteria) null);
                responseJSON.put("STATUS", "SUCCESS");
                eventUtil.addEvent(217, userName, null, "dc.som.som.settings.disable.event", false, CustomerInfoUtil.getInstance().getCustomerId());
            } catch (Exception ex) {
                responseJSON.put("STATUS", "FAILED");
                logger.log(Level.SEVERE, "Exception in deleting the rows from schedule table.",ex);
            }

            return null;
        }

        // These parses run outside any try, so a missing or non-numeric value throws to the
        // dispatcher before anything is scheduled.
        Integer intervalDelay = Integer.parseInt(request.getParameter("intervalDelay"));
        int agentExpiryDays = Integer.parseInt(request.getParameter("agentExpiryDays"));
        String emailIds = request.getParameter("emailId");

        try {
            HashMap retryAgentInstallProps = RetryAgentInstallTaskUtil.getInstance().constructDefaultTaskProps();
            // The scheduler expects the period as a string, e.g. intervalDelay 6 becomes "6".
            retryAgentInstallProps.put("timePeriod" , intervalDelay+"");
            ApiFactoryProvider.getSchedulerAPI().createScheduler(retryAgentInstallProps);
            agentUtil.populateAgentRetryExtn(1);

            MessageProvider.getInstance().hideMessage("RETRY_AGENT_NOT_CONFIGURED");

            // A task-details record for operation type 17 is created only when none exists yet.
            // When one exists, STATUS is never set and the JSON returned is {}.
            if (TaskUtil.getInstance().getTaskDetails(Integer.valueOf(17),null).intValue() == 0) {
                Properties props = new Properties();
                props.put("userName", "DC-SYSTEM-USER");
                props.put("operationType", 17);
                props.put("STATUS", "CREATION");
                DataObject taskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(props);
                // If creation returns an empty DO, the task id stays -1 when passed on with the
                // event.
                if(!taskDetailsDO.isEmpty()) {
                    taskIDTemp = (Long) taskDetailsDO.getFirstValue("TaskDetails", "TASK_ID");
                }
                props.put("taskId", taskIDTemp);
                agentUtil.addRetryAgentEvent(props);

                responseJSON.put("STATUS", "SUCCESS");
            }
        }catch (DataAccessException ex) {
            responseJSON.put("STATUS", "FAILED");
            logger.log(Level.SEVERE, "Data access exception in scheduling the retry",ex);
        }catch (Exception ex) {
            responseJSON.put("STATUS", "FAILED");
            logger.log(Level.SEVERE, "Exception in scheduling the retry.",ex);
        }

        // The configuration is saved even when scheduling failed above, so the stored settings and
        // the schedule can disagree.
        Properties retryAgentProps = new Properties();

        retryAgentProps.put("intervalDelay", intervalDelay);
        retryAgentProps.put("agentExpiryDays", agentExpiryDays);
        // A missing emailId is stored as an empty string.
        retryAgentProps.put("emailId", (emailIds==null?"":emailIds));

        agentUtil.addOrUpdateRetryAgentConfigDO(retryAgentProps);

        response.setContentType("application/json");
        // Event arguments are joined with "@@@", e.g. interval 6 and expiry 30 give "6@@@30".
        String eventMsgArgs = intervalDelay.toString() + "@@@" + Integer.toString(agentExpiryDays);
        eventUtil.addEvent(217,userName, null, "dc.som.som.settings.save.event", eventMsgArgs, false, CustomerInfoUtil.getInstance().getCustomerId());
        response.getWriter().write(responseJSON.toString());
        return null;
    }
    
    /**
     * Returns the ids from resourceList whose Computer row matches listType. For "windows" that
     * means OS_PLATFORM compared to 3 with operator 1; for any other value it means OS_PLATFORM
     * equal to 2 or 3.
     */
    public List getWindowsresourceList(List resourceList, String listType) throws DataAccessException, QueryConstructionException {
        List windowsResourceList = new ArrayList();
        Object[] resList = resourceList.toArray();
        SelectQuery query = new SelectQueryImpl(Table.getTable("Computer"));
        query.addSelectColumn(Column.getColumn(null, "*"));   
        Criteria criteria1 = null;
        // Operator 8 is an IN match against every id in the list.
        Criteria criteria = new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resList, 8);
        if(listType.equals("windows")) {
            criteria1 = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),Integer.valueOf(3), 1);
        }
        else {
            criteria1 = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),Integer.valueOf(2), 0);
            criteria1 = criteria1.or(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),Integer.valueOf(3), 0));
        }
        criteria = criteria.and(criteria1);
        query.setCriteria(criteria);
        DataObject compDO = SyMUtil.getPersistence().get(query);
        for (Iterator it = compDO.getRows("Computer"); it.hasNext();) {
            Row compRow = (Row)it.next();
            windowsResourceList.add(compRow.get("RESOURCE_ID"));
        }
        return windowsResourceList;
    }
    
    /**
     * Assigns each listed SoM AD computer to the given branch, updating an existing relation or
     * creating one, then saves everything in one update.
     */
    public ActionForward markAdSoMComputerToRemoteOffice(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, Exception {
        String addComputer = request.getParameter("addComp");
        String targetRemoteOffId = request.getParameter("branchId");
        Long branchID = null;
        try {
            // With no branchId, the relation rows are written with a null BRANCH_OFFICE_ID.
            if (targetRemoteOffId != null) {
                branchID = Long.parseLong(targetRemoteOffId);
            }
            if (addComputer != null && !addComputer.equals("")) {
                String[] addComp = addComputer.split(",");
                // The reported count is the number of ids sent, not the number of rows found or
                // changed, so unknown ids still count toward it.
                int selectedCompCount = addComp.length;
                if (selectedCompCount > 0) {
                    SelectQuery somADCompQuery = new SelectQueryImpl(Table.getTable("SomAdCompAdded"));
                    somADCompQuery.addSelectColumn(new Column(null, "*"));
                    somADCompQuery.addJoin(new Join("SomAdCompAdded", "BranchSoMADCompRel", new String[]{"SOM_AD_COMP_ID"}, new String[]{"SOM_AD_COMP_ID"}, 1));
                    Criteria criteria = new Criteria(Column.getColumn("SomAdCompAdded", "SOM_AD_COMP_ID"), addComp, 8);
                    somADCompQuery.setCriteria(criteria);
                    DataObject dataObject = SyMUtil.getPersistence().get(somADCompQuery);

                    for (Iterator it = dataObject.getRows("SomAdCompAdded"); it.hasNext();) {
                        Row somAdCompRow = (Row) it.next();
                        // The join is outer, so a computer with no relation row yields null here
                        // and gets a new relation row.
                        Row branchSoMAdRelRow = dataObject.getRow("BranchSoMADCompRel", somAdCompRow);
                        if (branchSoMAdRelRow == null) {
                            branchSoMAdRelRow = new Row("BranchSoMADCompRel");
                            branchSoMAdRelRow.set("BRANCH_OFFICE_ID", branchID);
                            branchSoMAdRelRow.set("SOM_AD_COMP_ID", somAdCompRow.get("SOM_AD_COMP_ID"));
                            dataObject.addRow(branchSoMAdRelRow);
                        } else {
                            branchSoMAdRelRow.set("BRANCH_OFFICE_ID", branchID);
                            dataObject.updateRow(branchSoMAdRelRow);
                        }
                    }
                    SyMUtil.getPersistence().update(dataObject);
                    // Replies use the "true:::" or "false:::" prefix followed by a localized
                    // message, which the client splits on.
                    response.getWriter().write("true:::" + I18N.getMsg("desktopcentral.admin.som.move_to.remote_office.comp_status", new Object[]{selectedCompCount}));
                }
            }
        } catch (Exception ex) {
            somLogger.log(Level.INFO, "Exception in marking ad som computer to remote office " + targetRemoteOffId, ex);
            response.getWriter().write("false:::" + I18N.getMsg("desktopcentral.admin.som.move_to.remote_office.all_failed_status", new Object[0]));
        }
        return null;
    }
}
