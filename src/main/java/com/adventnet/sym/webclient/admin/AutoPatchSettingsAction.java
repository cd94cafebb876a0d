package com.adventnet.sym.webclient.admin;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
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
 * Struts dispatch action for the automatic patch deployment settings; fields are shared by all
 * requests handled by this instance.
 */
public class AutoPatchSettingsAction extends DispatchAction {

    private static Logger logger = Logger
            .getLogger("AutomaticPatchDeploymentLogger");
    private static Logger actionLogger = Logger
            .getLogger("PatchActionLogger");
    public final String alertName = "apd-task-alert";
    PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
    DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
    AlertsUtil alertUtil = new AlertsUtil();
    SchedulerUtil schUtil=new SchedulerUtil();
   
    public ActionForward showTaskList(ActionMapping am, ActionForm af, HttpServletRequest request, HttpServletResponse response) throws Exception {
        logger.log(Level.INFO, "Entering showTaskList....");
        request.setAttribute("selectedTreeElem", "apd");
        // selectedTab is appended as received, so a missing parameter puts the text "null" into
        // the URL.
        String url = "/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab=" + request.getParameter("selectedTab");
        QuickLoadUtil.redirectURL(url, request, response); 
        request.getSession().setAttribute("currentRefreshTime", System.currentTimeMillis());
        String chromeUrl = ProductUrlLoader.getInstance().getValue("dcUrl");
        request.setAttribute("HELPURL", chromeUrl + "/help/patch_management/patch_management_configurations.html?" + ProductUrlLoader.getInstance().getValue("trackingcode") + "&did=" + ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2) + "#Configure_Patch_Scan_Mode_and_Scan_Interval");
        String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
        request.setAttribute("PROXY_DEFINED", proxyDefined);
        String isSyncInProgress = DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress");
        // While a database sync is in progress the task list is not built; the user is sent to the
        // update-DB page instead, and every later attribute in this method is left unset for that
        // request.
        if (isSyncInProgress != null && isSyncInProgress.equalsIgnoreCase("true")){
            PatchUtil patchUtil = PatchUtil.getInstance();
            request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
            patchUtil.setupdateDBParamsinRequest(request);
            // The sync page has two forwards, chosen by selectedTab exactly as the normal page is
            // chosen below, so the patch tab and the admin tab each keep their own layout.
            if("PatchMgmt".equals(request.getParameter("selectedTab"))) {
                return am.findForward("updateDBNow"); 
            }else{
                return am.findForward("updateDBNow_admin");
            }
        }
	    Long customerId = MSPWebClientUtil.getCustomerID(request);
        AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
        request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerId));
        request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerId));
        // The OS platform details are loaded only when Mac or Linux agents are enabled; a
        // Windows-only setup skips the lookup. Both cache values are compared as the string
        // "true".
        if(agentSettingsUtil.getMacSettingsfromCache(customerId).equals("true") || agentSettingsUtil.getLinuxSettingsfromCache(customerId).equals("true")){
        PatchConfigUtil.getOsPlatFormDetails(request);
        }      
        MessageProvider msgPro = MessageProvider.getInstance();  
	// The flag is turned off only around this one properties lookup and restored right after, so
	// the list page reads its messages with it false while every other caller sees it true; an
	// exception from getPropertiesList skips the restore and leaves it false.
	msgPro.isAutoCloseCountFromBackEnd = false;	
        Properties msgProperty = msgPro.getPropertiesList("APD_LIST_PAGE", null, customerId, request);
	msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties", msgProperty);
        request.setAttribute("isDirectDownloadEnabled",PatchUtil.getInstance().isDSDirectDownloadEnabled());	
        logger.log(Level.INFO, "Leaving showTaskList....");
	Long loginID = SYMClientUtil.getLoginId(request);
        boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
        boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
        boolean isadminorAllManageComp = DCCoreUserHandler.isUserManagingAllComputers(loginID);
        boolean isStrictMode = DCCoreUserHandler.isUserInRole(loginID, "RESTRICT_USER_TASKS");
        // Restrict mode holds only when the request role RESTRICT_USER_TASKS is present without
        // Common_Write; strict mode is taken from the stored user role alone.
        boolean isRestrictMode = !request.isUserInRole("Common_Write") && request.isUserInRole("RESTRICT_USER_TASKS");
        request.setAttribute("isRestrictMode",isRestrictMode);
        request.setAttribute("isStrictMode",isStrictMode);    
        request.setAttribute("isTechMapWithRO", isTechMapWithRO);
        request.setAttribute("isTechMapWithCG", isTechMapWithCG);
        request.setAttribute("isadminorAllManageComp", isadminorAllManageComp);  
	Long userID = SYMConfigUtil.getUserID(request);	   
        String userView = this.patchConfigUtil.getAPDViewforUser(userID);	
        // A viewType request parameter overrides the user's saved view for this request only; the
        // saved setting is not changed here.
        if(request.getParameter("viewType") != null){
            userView = request.getParameter("viewType");
        }        
        request.setAttribute("userView", userView);      
        // The tab is stored in the session so later requests can tell which tab was opened; any
        // value other than PatchMgmt, including none, counts as Admin.
        if("PatchMgmt".equals(request.getParameter("selectedTab"))) {
                    request.getSession().setAttribute("selectedTab", "PatchMgmt");
                    PatchUtil patchUtil = PatchUtil.getInstance();
                    request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
                return CustomerInfoUtil.isPMP() ? am.findForward("viewCollectionPagePMP") : am.findForward("viewCollectionPage1");
        }else{
                    request.getSession().setAttribute("selectedTab", "Admin");
	        return am.findForward("viewCollectionPage");
        }	     
    }   

}
