package com.adventnet.sym.webclient.admin;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.patch.util.PatchAPIUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Struts dispatch action for automatic patch deployment (APD) settings.
 */
public class APDSettingsAction extends DispatchAction
{
    private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger"); //No I18N
    public final String alertName = "apd-alert";
    public final String dailyAlertName = "apd-daily-alert";
    AlertsUtil alertUtil = new AlertsUtil();
    DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
    PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
    PatchAPIUtil patchAPIUtil = new PatchAPIUtil();
    SchedulerUtil schUtil = new SchedulerUtil();
    String taskMsg = "";

	/**
	 * Fills the request with the attributes of the APD task list page and
	 * returns the forward for the selected tab.
	 */
	public ActionForward showAPDTaskList(ActionMapping mapping, ActionForm form,
                             HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        try
        {
        logger.log(Level.INFO, "Entering showTaskList....");
        request.setAttribute("selectedTreeElem", "apd");
        Long loginID = SYMClientUtil.getLoginId(request);
        request.setAttribute("viewName", "apdListTable");
        MessageProvider msgPro = MessageProvider.getInstance();
        String createOldTasks = PatchUtil.getInstance().getPatchDBParameter("CREATE_OLD_TASK");
        // The attribute is set only for an exact lowercase "true". Otherwise it is left absent
        // rather than set to false.
        if(createOldTasks !=null && createOldTasks.equals("true")){
            request.setAttribute("CREATE_OLD_TASK",true);
        }
        String updateDB = DBSyncHandler.getStaticCrawlerParam("db_update");

        request.setAttribute("db_update",updateDB);
        // The out-of-date vulnerability DB notice is hidden only when db_update is "true". A
        // missing or other value shows it again.
        if(updateDB !=null && updateDB.equals("true")){
            MessageProvider.getInstance().hideMessage("VUL_DB_NOT_UPTODATE_APD");
        } else {
            MessageProvider.getInstance().unhideMessage("VUL_DB_NOT_UPTODATE_APD");
        }
        ArrayList yetToMigrateTasks = patchConfigUtil.getMigrateTaskDetails();
        // The page flags when old tasks are still waiting to be migrated.
        if(yetToMigrateTasks.size() == 0){
            request.setAttribute("showMigrateMsg",false);
        }
        else{
            request.setAttribute("showMigrateMsg",true);
        }
        String detected_time = PatchUtil.getInstance().getPatchDBParameter("APD_BUILD_DETECTED_TIME");
        // Without a build detection time, none of the migration banner attributes are set.
        if(detected_time != null){
            DataObject dobj = patchConfigUtil.getOldTaskDetails();
            if(dobj.isEmpty()){
                request.setAttribute("showMsg",false);
                request.setAttribute("migrationStatusRendering",false);
            }
            else{
                int maxLimit = 0;
                if(CustomerInfoUtil.getInstance().isSAS()){
                	maxLimit = 60;
                }else{
                	int dbDateLimit = 0;
    	            int crawlerDateLimit =0;
    	            String dateLimit = PatchUtil.getInstance().getPatchDBParameter("MIGRATION_DATE_LIMIT");
    	            if(dateLimit != null){
    	                 // Integer.valueOf throws NumberFormatException on a non-numeric value.
    	                 // The outer catch then turns the whole page into a null forward.
    	                 dbDateLimit = Integer.valueOf(dateLimit);
    	            }
    	            String crawlerdateLimit = PatchUtil.getPatchCrawlerParameter("MIGRATION_DATE_LIMIT");
    	            if(crawlerdateLimit != null){
    	                crawlerDateLimit = Integer.valueOf(crawlerdateLimit);
    	            }
                    // The larger of the two configured limits wins. When only one is set, the
                    // other stays 0 and does not lower it.
                    maxLimit = (dbDateLimit > crawlerDateLimit) ? dbDateLimit : crawlerDateLimit;
                }

                // Days left for migrating old tasks, counted from the build detection time
                Date d = new Date();
                // The detection time is stored as epoch milliseconds in text form and must parse
                // as a long.
                Long detectedTimeLong = Long.valueOf(detected_time);
                Date detectedDate = new Date(detectedTimeLong);
                long difference = d.getTime() - detectedDate.getTime();
                long daysBetween = (difference / (1000*60*60*24));
                // The banner only shows while expiryDays is positive. On the last day, or when
                // maxLimit stays 0 because no limit is configured, it is hidden.
                long expiryDays = maxLimit - daysBetween;
                if(expiryDays > 0){
                    request.setAttribute("showMsg",true);
                    request.setAttribute("migrationStatusRendering",true);
                    request.setAttribute("dayLimit",expiryDays);
                }
                else{
                    request.setAttribute("showMsg",false);
                    request.setAttribute("migrationStatusRendering",false);
                }
            }
        }        
        boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);

        boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);

        boolean isadminorAllManageComp = DCCoreUserHandler.isUserManagingAllComputers(loginID);

        boolean isStrictMode = DCCoreUserHandler.isUserInRole(loginID,"RESTRICT_USER_TASKS");
        // Restrict mode is on only for a RESTRICT_USER_TASKS user who lacks Common_Write. Strict
        // mode checks the role through the user handler, not the servlet request.
        boolean isRestrictMode = !request.isUserInRole("Common_Write") && request.isUserInRole("RESTRICT_USER_TASKS");
        request.setAttribute("isRestrictMode", isRestrictMode);
        request.setAttribute("isStrictMode", isStrictMode);
        
        request.setAttribute("isTechMapWithRO",isTechMapWithRO);
        request.setAttribute("isTechMapWithCG",isTechMapWithCG);
        request.setAttribute("isadminorAllManageComp",isadminorAllManageComp);

        boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
        request.setAttribute("isDemoMode",isDemoMode);

        Long userID = SYMConfigUtil.getUserID(request);
        String apdView = patchConfigUtil.getAPDViewforUser(userID);
        request.setAttribute("userView", apdView);

        // While the SQL sync runs, the page goes to the update-database view instead of the task
        // list. The tab, message and platform attributes below are never set on this path.
        String syncInProgress = DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress");
        if(syncInProgress !=null && syncInProgress.equalsIgnoreCase("true")){
            PatchUtil patchUtil = PatchUtil.getInstance();
            request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
            patchUtil.setupdateDBParamsinRequest(request);
            if("PatchMgmt".equals(request.getParameter("selectedTab")))   //No i18n
            {
                request.getSession().setAttribute("selectedTab", "PatchMgmt");      //No i18n
                request.setAttribute("selectedMainTree","deployment");      //No i18n
                return CustomerInfoUtil.isPMP.booleanValue() ? mapping.findForward("updateDBNowDeploymentPMPTab") : mapping.findForward("updateDBNowDeploymentTab");
            }
            return mapping.findForward("updateDBNow_admin");
        }

        // A message left in the session by an earlier action is shown once and then removed, so a
        // reload does not repeat it.
        Object msg = request.getSession().getAttribute("Msg");
        if (msg != null) {
            taskMsg = (String) msg;
            request.getSession().removeAttribute("Msg");
        }
        // taskMsg is an instance field, and this action object can serve many requests at once. It
        // is reset to null after use so a value does not carry into the next call, and the view
        // always gets a non-null string.
        if (taskMsg != null) {
            request.setAttribute("taskMsg", taskMsg);
        } else {
            request.setAttribute("taskMsg", "");
        }
        taskMsg = null;

        Long customerID = MSPWebClientUtil.getCustomerID(request);
        // The flag is switched off only around this one properties lookup and set back right
        // after. If getPropertiesList throws, the flag is left false on the shared MessageProvider
        // instance.
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("APD_LIST_PAGE", null, customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties", msgProperty);
        AgentSettingsUtil  agentSettingsUtil = new AgentSettingsUtil();
        request.setAttribute("isMacEnabled",agentSettingsUtil.getMacSettingsfromCache(customerID));
        request.setAttribute("isLinuxEnabled",agentSettingsUtil.getLinuxSettingsfromCache(customerID));
        // OS platform details are loaded only when Mac or Linux agents are enabled for the
        // customer. Both cache values are compared as the string "true".
        if(agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true") || agentSettingsUtil.getLinuxSettingsfromCache(customerID).equals("true")) {
            PatchConfigUtil.getOsPlatFormDetails(request);
        }
        // The PatchMgmt tab gets a forward for its own product edition and the applicable patch
        // count. The Integration tab gets cached computer and ticket data. Any other value falls
        // back to the Admin task list.
        if("PatchMgmt".equals(request.getParameter("selectedTab")))   //No i18n
        {
            request.getSession().setAttribute("selectedTab", "PatchMgmt");      //No i18n
            com.adventnet.sym.server.patch.util.PatchUtil patchAdminUtil = PatchUtil.getInstance();
            request.setAttribute("applicablePatchesCount", patchAdminUtil.getPatchReportDetails());
            request.setAttribute("selectedMainTree","deployment");      //No i18n
            return mapping.findForward( CustomerInfoUtil.isPMP() ? "viewTaskListPagePMP" : "viewTaskListPage1");
        }
        if (request.getParameter("selectedTab") != null && "Integration".equals(request.getParameter("selectedTab"))) {
            logger.log(Level.INFO, "Comp Cache :" + ApiFactoryProvider.getCacheAccessAPI().getCache("computerDetails", 2));
            request.setAttribute("computerDetails", ApiFactoryProvider.getCacheAccessAPI().getCache("computerDetails", 2));
            request.setAttribute("ticketId", ApiFactoryProvider.getCacheAccessAPI().getCache("ticketId", 2));
            request.setAttribute("selectedTab", "Integration");
            return mapping.findForward("integApdTaskList");
        }
        request.getSession().setAttribute("selectedTab", "Admin");          //No i18n
        return mapping.findForward("viewTaskListPage");
        }
        catch(Exception e)
        {
        e.printStackTrace();
        }
        return null;
    }

}
