/*
 * Struts dispatch handlers that fill request attributes for the patch scan status page and the
 * patch database update details page, plus one handler that answers a status poll with XML.
 * scanDevice gathers system counts, message visibility, filter defaults, progress flags and scan
 * results, then forwards to a view chosen by whether the product is PMP. It stops early to
 * redirect users without the PatchMgmt_Read role, or to forward to an update view while a SQL sync
 * runs. getUpdateRunningStatus writes its flags straight to the response and returns null, so no
 * view is rendered. Several handlers read the same crawler and SyM parameters, and where a flag is
 * absent some of them substitute "false".
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.patch.util.LinuxPatchUtil;
import com.adventnet.sym.server.patch.util.PatchCacheUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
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

/**
 * DispatchAction picks the public handler method by the request parameter named in the action
 * mapping, so each public method with this signature is a separate entry point.
 */
public class ScanAction extends DispatchAction{

    private Logger logger = Logger.getLogger(ScanAction.class.getName());
    /**
     * Loads the scan status page for the systems view.
     */
    public ActionForward scanDevice(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws SyMException {

        ActionForward actionForward = null;
        Long customerID = null;
         // The four counts stay 0 when the count hash is null or empty, so the page still gets
         // numeric attributes.
         int allSysCount = 0;
        int highlyVulCount = 0;
        int vulCount = 0;
        int healthyCount =0;
        Long loginID = SYMClientUtil.getLoginId(request);
        customerID =MSPWebClientUtil.getCustomerID(request);
	HashMap countHash = PatchUtil.getInstance().getPatchCountHash(loginID, customerID);
	if(countHash !=null && !countHash.isEmpty()){
	    // Each key must map to an Integer; these lines sit outside the try block below, so any
	    // exception thrown here leaves the method instead of reaching the catch.
	    allSysCount = (Integer)countHash.get("allSysCount");
	    highlyVulCount = (Integer)countHash.get("highlyVulCount");
	    vulCount = (Integer)countHash.get("vulCount");
	    healthyCount = (Integer)countHash.get("healthyCount");

	}
	request.setAttribute("allSysCount",allSysCount);
	request.setAttribute("highlyVulCount",highlyVulCount);
	request.setAttribute("vulCount",vulCount);
	request.setAttribute("healthyCount",healthyCount);
	// The tab is stored in both the request and the session, so later requests in the same session
	// can read the selected tab.
	String selTab=CustomerInfoUtil.isPMP()?"PatchMgmt_Computer":"PatchMgmt";
        request.setAttribute("selectedMainTree","systems");
        request.setAttribute("selectedTab",selTab);
        request.getSession().setAttribute("selectedTab",selTab);
        request.setAttribute("selectedTreeElem","scanNetwork");
        request.setAttribute("toolID",String.valueOf(64));
        PatchUtil patchUtil = PatchUtil.getInstance();
        MessageProvider msgPro = MessageProvider.getInstance();
        // Each message is hidden first and only unhidden when its check passes, so a message shown
        // on an earlier load does not stay visible once its condition stops holding.
        msgPro.hideMessage("REDHAT_SUBSCRIPTION_SCAN_MSG");
        LinuxPatchUtil linuxPatchUtil = LinuxPatchUtil.getInstance();
        if(linuxPatchUtil.isRedhatMessageBoxRequired()){
            msgPro.unhideMessage("REDHAT_SUBSCRIPTION_SCAN_MSG");
        }
        msgPro.hideMessage("SUSE_PATCH_SCAN_MSG");
        if(linuxPatchUtil.isSuseMessageBoxRequired()){
            msgPro.unhideMessage("SUSE_PATCH_SCAN_MSG");
        }
        // The report, view and page identifiers are set before the filter components are
        // initialised on this request.
        request.setAttribute("reportId","10001");
        request.setAttribute("viewName","PatchScanStatus");
        request.setAttribute("pageId","1206");
        DCViewFilterUtil.getInstance().initialiseFilterComponents(request);

        try {

            // The Boolean is unboxed in the test, and the attribute is always written as the
            // string "true" or "false".
            Boolean showNotSupportedMsg =  PatchCacheUtil.getInstance().show2000OSNotsupportedMsg();
            if(showNotSupportedMsg){
                request.setAttribute("showNotSupportedMsg","true");
            }
            else{
                request.setAttribute("showNotSupportedMsg","false");
            }
            // This role check runs after the attributes above are set; users without
            // PatchMgmt_Read are sent to the vulnerability report with health=unknown, and
            // returning null tells Struts the response is already handled.
            if(!request.isUserInRole("PatchMgmt_Read")){
                QuickLoadUtil.redirectURL("/vulReport.do?actionToCall=vulReport&health=unknown", request, response);
                return null;
            }
            String nsMessageAlert = DCApiFactoryProvider.getNotificationServiceAPI().getNSMessageAlerts();
            // NS_MESSAGE is hidden unless an alert string exists; the port is only added alongside
            // a non-null alert.
            msgPro.hideMessage("NS_MESSAGE");
            if(nsMessageAlert != null)
            {
                msgPro.unhideMessage("NS_MESSAGE");
                request.setAttribute("NS_MESSAGE_ALERT",nsMessageAlert);
                request.setAttribute("NS_PORT_NUMBER", Integer.toString(DCApiFactoryProvider.getNotificationServiceAPI().getNSPort()));
            }

            MSPWebClientUtil.setFirstCustomerIdInCookie(request, response);
            //Message Display
            msgPro.isAutoCloseCountFromBackEnd=false;
            Properties msgProperty = msgPro.getPropertiesList("PATCH_SCAN_SYS_PAGE_MSG",null,customerID,request);
            msgPro.isAutoCloseCountFromBackEnd=true;
            request.setAttribute("messageProperties",msgProperty);

            String syncInProgress = DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress");
            // While a SQL sync is in progress the rest of the page setup is skipped, and the
            // update view is chosen by the same PMP test used for the final forward.
            if( (syncInProgress != null) && (syncInProgress.equalsIgnoreCase("true")) ) {

                request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
                patchUtil.setupdateDBParamsinRequest(request);
                if(CustomerInfoUtil.isPMP())
                    return (mapping.findForward("updateDBNowSystems"));
                else
                    return (mapping.findForward("updateDBNowSystemsTab"));
            }

            // The click is recorded only after the role check and the sync check have both passed.
            ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("PatchMgmt","Patch_Scan_Page");

            request.setAttribute("isTechSummaryReq",patchUtil.isTechSummaryRequired(loginID, customerID

            ));
            boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
            request.setAttribute("isDemoMode",String.valueOf(isDemoMode));
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("PatchScanStatus");

            // These report details feed the TOTAL_SYSTEMS check further down; a second fetch later
            // fills applicablePatchesCount.
            Properties scanDetails = patchUtil.getPatchReportDetails();

            String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
            String vuldbUpdate = DBSyncHandler.getStaticCrawlerParam("db_update");
            boolean vuldbstatus = false;
            String dbStatus = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");
            request.setAttribute("dbupdate_inprogress", dbStatus);
            // The test here is case-sensitive, so "TRUE" leaves vuldbstatus false, while the SQL
            // sync test above ignores case.
            if(dbStatus!=null && dbStatus.equals("true")) vuldbstatus = true;
            AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
            request.setAttribute("isMacEnabled",agentSettingsUtil.getMacSettingsfromCache(customerID));
            // The platform details are only added when the cached Mac setting equals the string
            // "true".
            if(agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true")){
                PatchUtil.getInstance();
                PatchUtil.updateOsPlatformDetails(request);
            }


            List allDomainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
            // A null domain list becomes an empty list, so domainListSize is 0 rather than the
            // page failing on size().
            allDomainList = (allDomainList == null)?  new ArrayList() :  allDomainList;
            request.setAttribute("domainList", allDomainList);
            request.setAttribute("domainListSize", allDomainList.size());
            String domain = request.getParameter("DOMAIN_FILTER");
            // Missing filters default to "all", and a missing health parameter defaults to "-1".
            if(domain != null){
                request.setAttribute("DOMAIN_FILTER", domain);
            }
            else{
                request.setAttribute("DOMAIN_FILTER", "all");
            }

            String scanFilter = request.getParameter("SCAN_FILTER");
            if(scanFilter !=  null ){
                request.setAttribute("SCAN_FILTER", scanFilter);
            }
            else
                request.setAttribute("SCAN_FILTER", "all");

            String health = request.getParameter("health");
            if(health !=  null ){
                request.setAttribute("health", health);
            }
            else
                request.setAttribute("health", "-1");

            String branchOffice=request.getParameter("BRANCH_FILTER");
            // branchId is only set for a non-empty BRANCH_FILTER; otherwise the attribute is left
            // absent.
            if(branchOffice != null && !branchOffice.equals("")){
                 request.setAttribute("branchId", branchOffice);
            }
            List remoteOffice = DCCoreUserHandler.getUserMappingRO(loginID);
            // The remote office and custom group lists get the same null-to-empty treatment as the
            // domain list, so their size attributes are always set.
            remoteOffice = (remoteOffice == null)?  new ArrayList() :  remoteOffice;
            request.setAttribute("remoteOfficeList", remoteOffice);
            request.setAttribute("remoteOfficeListSize", remoteOffice.size());
            List customGpList =DCCoreUserHandler.getUserMappingCG(loginID);
            customGpList = (customGpList == null)?  new ArrayList() :  customGpList;
            request.setAttribute("customGpList", customGpList);
            request.setAttribute("customGpListSize", customGpList.size());

            request.setAttribute("PROXY_DEFINED",proxyDefined);
            request.setAttribute("VUL_DB_UPDATE",vuldbUpdate);
            request.setAttribute("VUL_ISPROGRESS",vuldbstatus);
	    // Missing report and decline progress parameters are exposed as "false".
	    String patchreportstatus = SyMUtil.getSyMParameter("patch_report_inprogress");
            if(patchreportstatus != null) {
                request.setAttribute("REPORT_PROGRESS",patchreportstatus);
            } else {
                    request.setAttribute("REPORT_PROGRESS","false");
            }
	    String declinepatchstatus = SyMUtil.getSyMParameter("decline_patch_inprogress");
            if(declinepatchstatus != null) {
                request.setAttribute("PATCH_DECLINE_PROGRESS",declinepatchstatus);
            } else {
                    request.setAttribute("PATCH_DECLINE_PROGRESS","false");
            }
            request.setAttribute("scanDetails", scanDetails);
            Properties patchReportDetails= patchUtil.getPatchReportDetails();
            request.setAttribute("applicablePatchesCount", patchReportDetails);
            String afterReload = request.getParameter("afterReload");
           // recentUpdateStatus is computed only when the request comes back with
           // afterReload=true; every other load gets "notDone".
           if((afterReload != null) && (afterReload.equalsIgnoreCase("true")) ) {
                String recentUpdateStatus = patchUtil.getrecentUpdateStatus(patchReportDetails);
                request.setAttribute("recentUpdateStatus", recentUpdateStatus);
            } else {
                request.setAttribute("recentUpdateStatus", "notDone");
            }

            String totalSys =scanDetails.getProperty("TOTAL_SYSTEMS") ;
            boolean scanNetwork = true;
            // scanNetwork is true only when TOTAL_SYSTEMS parses as an int, for example "12" gives
            // true, while null or "" gives false because parseInt throws NumberFormatException for
            // both.
            try{
                Integer.parseInt(totalSys);
            }catch(NumberFormatException e ){
                scanNetwork = false;
            }
            request.setAttribute("scanNetwork", scanNetwork);

            // Without a chartPage parameter the bar chart view "scanDetailsBar" is used.
            String chartPage = request.getParameter("chartPage");
            if(chartPage == null) {
                chartPage = "scanDetailsBar";
            }
            request.setAttribute("chartPage", chartPage);
            // Last scan time comes from a fresh PatchDeploymentAction, and the scan progress
            // attributes are added to the same request.
            new PatchDeploymentAction().setLastScanTime(request);
            setScanProgressStatus(request);

            String patchDBUpdateStat = DBSyncHandler.getCrawlerParam("patchDBUpdateStat");
            String patchDBStatMsg = DBSyncHandler.getCrawlerParam("patchDBStatMsg");
            String patchDBMsgConstant = DBSyncHandler.getCrawlerParam("patchDBMsgConstant");
            // The build-incompatible link is shown only when all three parameters exist, the
            // update status is "failed" and the message constant equals "2000".
            if((patchDBUpdateStat!=null)&&(patchDBMsgConstant!=null)&&(patchDBStatMsg!=null)&&(patchDBUpdateStat.equals("failed"))&&(patchDBMsgConstant.equals("2000"))){
                request.setAttribute("showBuildIncompatableLink","UnHide");
                request.setAttribute("patchDBStatMsg",patchDBStatMsg);
            }


        } catch (Exception  e) {
           // Any exception inside the try is logged and swallowed, and the method still forwards
           // to the scan view with whatever attributes were set before it.
           logger.log(Level.INFO,"Problem while getting scan results from DB");
           e.printStackTrace();
        }
        // PMP installations get their own scan view; all others use the shared one.
        return mapping.findForward(CustomerInfoUtil.isPMP()?"scanNetwork_PMP":"scanNetwork");
    }

    /**
     * Answers a poll with an XML object named updateRunningDetails, so the page can check update
     * progress without a reload.
     */
    public ActionForward getUpdateRunningStatus (ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
        try {
            boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
                request.setAttribute("isDemoMode",String.valueOf(isDemoMode));
                Properties updateRunningProps = new Properties();

            String vuldbUpdate = DBSyncHandler.getStaticCrawlerParam("db_update");
            String status = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");
            // VUL_DB_UPDATE defaults to "true" when absent, whereas the three progress flags below
            // default to "false".
            if ( vuldbUpdate != null )
                updateRunningProps.put("VUL_DB_UPDATE", vuldbUpdate);
            else
                updateRunningProps.put("VUL_DB_UPDATE", "true");

            if ( status != null )
                updateRunningProps.put("UPDATE_PROGRESS", status);
            else
                    updateRunningProps.put("UPDATE_PROGRESS","false");

            String patchreportstatus = SyMUtil.getSyMParameter("patch_report_inprogress");
                if ( patchreportstatus != null )
                updateRunningProps.put("REPORT_PROGRESS", patchreportstatus);
            else
                updateRunningProps.put("REPORT_PROGRESS","false");
            String declinepatchstatus = SyMUtil.getSyMParameter("decline_patch_inprogress");
                if ( declinepatchstatus != null )
                updateRunningProps.put("PATCH_DECLINE_PROGRESS", declinepatchstatus);
            else
                updateRunningProps.put("PATCH_DECLINE_PROGRESS","false");

            // The XML is written to the response directly, so null is returned and no forward
            // takes place.
            SYMClientUtil.createXMLObject("updateRunningDetails", updateRunningProps, response);
                return null;
            } catch (Exception exp) {
                logger.log(Level.WARNING,"Exception while getting updating running status ...",exp);
                // Failures are wrapped in a SyMException with code 1002 and turned into a forward
                // by the shared exception handler.
                return (SYMClientUtil.handleException(new SyMException(1002,exp),request,mapping,"Scan_Update_Running_Status"));
               }
    }

    /**
     * Sets scanInProgress to "true" when the scan result reports any in-progress systems, for
     * example INPROGRESS_COUNT 3 gives "true" and 0 gives "false".
     */
    private void setScanProgressStatus(HttpServletRequest request){

        PatchUtil patchUtil = PatchUtil.getInstance();
        String inProgress = "false";
        Long loginId = SYMClientUtil.getLoginId(request);
        // The hash must be non-null and hold an Integer under INPROGRESS_COUNT, or the unboxing
        // below throws.
        Hashtable scanInfoHash = patchUtil.getScanResult(null, loginId);
        int inProgCount = ((Integer)scanInfoHash.get("INPROGRESS_COUNT")).intValue();
        if(inProgCount > 0){
            inProgress = "true";
        }
        request.setAttribute("scanInProgress", inProgress);
        request.setAttribute("scanInfoHash", scanInfoHash);
        // selectedDevices is read from a static field of InventoryAction rather than from this
        // request.
        request.setAttribute("selectedDevices",InventoryAction.selectedDevices);
    }

      /**
       * Builds the patch database update details page, or redirects while a SQL sync is running.
       */
      public ActionForward showUpdateDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
       try {
                String syncInProgress = DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress");
                // Execution stops after this redirect; returning null tells Struts the response is
                // already handled.
                if( (syncInProgress != null) && (syncInProgress.equalsIgnoreCase("true")) ) {
                    QuickLoadUtil.redirectURL("/patchinfopatchdetails.do?actionToCall=updateDBNow", request, response);
                    return null;
                }

                // The tab is fixed to "PatchMgmt" here and set only on the request, unlike
                // scanDevice, which also stores it in the session.
                request.setAttribute("selectedTab","PatchMgmt");
                request.setAttribute("selectedMainTree","syncnow");
                request.setAttribute("subtree",false);
                String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
                request.setAttribute("PROXY_DEFINED",proxyDefined);
                boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
                request.setAttribute("isDemoMode",String.valueOf(isDemoMode));
                PatchUtil patchUtil = PatchUtil.getInstance();
                Properties patchReportDetails= patchUtil.getPatchReportDetails();
                request.setAttribute("patchReportDetails", patchReportDetails);
                // The same Properties object is exposed under two attribute names.
                request.setAttribute("applicablePatchesCount", patchReportDetails);
                String dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");
                request.setAttribute("dbupdate_inprogress", dbupdate_inprogress);

                // Both the disabled flag and the execution time come from the scheduler named
                // "AutoUpdateDBScheduler".
                boolean autoUpdateDBSchedulerDisable = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("AutoUpdateDBScheduler");
                request.setAttribute("isAutoUpdateDBSchedulerDisable", autoUpdateDBSchedulerDisable);
                SchedulerUtil schedulerUpdate = new SchedulerUtil();
                Properties dbupdateProperties = schedulerUpdate.executionTime("AutoUpdateDBScheduler");
                request.setAttribute("dbupdateSchedulerDetails", dbupdateProperties);

                MessageProvider messageProvider =MessageProvider.getInstance();

                String patchDBUpdateStat = DBSyncHandler.getCrawlerParam("patchDBUpdateStat");
                String patchDBStatMsg = DBSyncHandler.getCrawlerParam("patchDBStatMsg");
                String patchDBMsgConstant = DBSyncHandler.getCrawlerParam("patchDBMsgConstant");
                // Same build-incompatible test as in scanDevice: all three parameters present,
                // status "failed", constant "2000".
                if((patchDBUpdateStat!=null)&&(patchDBMsgConstant!=null)&&(patchDBStatMsg!=null)&&(patchDBUpdateStat.equals("failed"))&&(patchDBMsgConstant.equals("2000"))){
                    request.setAttribute("showBuildIncompatableLink","UnHide");
                    request.setAttribute("patchDBStatMsg",patchDBStatMsg);
                }

        } catch (Exception ex) {
                 // Errors are printed and logged, and the method still forwards to
                 // showUpdateDetails with partial attributes.
                 ex.printStackTrace();
              logger.log(Level.INFO,"Problem while getting update details");
        }
        return mapping.findForward("showUpdateDetails");
    }
}
