/*
 * Serves the patch-management web pages and their AJAX calls as a Struts DispatchAction, which
 * calls the public method named by a request parameter set in the mapping. Page methods read
 * counts, settings and crawler flags from shared singletons such as PatchUtil, DBSyncHandler and
 * MessageProvider, store them as request, session or servlet-context attributes, and return a
 * named forward. Other methods redirect, or write the response themselves and return null.
 * excludePatches and approvePatch change decline and approval state; both suspend the patch scan
 * queue and set decline_patch_inprogress to true, then restore both in a finally block.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.i18n.I18N;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.persistence.xml.Do2XmlConverterException;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.patch.data.PatchDeclineHandler;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.epm.ScanXmlGenerator;
import com.adventnet.sym.server.patch.filter.PatchFilterUtil;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.patch.util.PatchCacheUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchGraphUtil;
import com.adventnet.sym.server.patch.util.PatchHandler;
import com.adventnet.sym.server.patch.util.PatchHomeUtil;
import com.adventnet.sym.server.patch.util.PatchStoreCleanupXmlGenerator;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SecurityUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.home.DCCoreHomePageAction;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.sql.SQLProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.server.util.UrlReplacementUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.GettingStartedUtil;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

public class PatchDetailsAction extends DispatchAction {

    /**
     * Fully qualified class name, used only to name the main logger on the next line.
     */
    private String className = PatchDetailsAction.class.getName();
    private Logger logger = Logger.getLogger(className);
    /**
     * Logger looked up by a fixed name rather than by this class; it receives the summary and
     * report regeneration messages from page loads and from the decline and approve flows.
     */
    private Logger reportlogger = Logger.getLogger("PatchReportsLogger");
    /**
     * Logger for user-driven patch actions: declined, approved and unapproved patch lists per
     * customer, and closing the patch tuesday message.
     */
    private Logger actionLogger=Logger.getLogger("PatchActionLogger");
    /**
     * Starts as null; excludePatches and approvePatch assign DCEventLogUtil.getInstance() to it on
     * every call before calling addEvent, and no other method reads it.
     */
    private DCEventLogUtil dcEventLogUtil=null;
    /**
     * Builds the customer patch summary page. It sets tab, view and navigation attributes,
     * refreshes the logged-in technician's summary when the managed computer count is small, shows
     * or hides the proxy, SoM and customer banners, loads the PATCH_SUMMARY_MSG messages and
     * forwards to patchSummary.
     */
    public ActionForward patchSummaryPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        MessageProvider msgPro = MessageProvider.getInstance();
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        Long loginID = SYMClientUtil.getLoginId(request);
        // selectedTab goes both into the session, where it lasts beyond this request, and onto the
        // request for the page being rendered now.
        request.getSession().setAttribute("selectedTab", "PatchMgmt");
        request.setAttribute("selectedTab", "PatchMgmt");
        request.setAttribute("viewName", "CustomerPatchSummary");
        request.setAttribute("SHOW_TREE_NAVIGATION", "false");
        PatchUtil patchUtil = PatchUtil.getInstance();
        // Passed to the page as the raw string from the crawler parameter store, not converted to
        // a boolean.
        String dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");
        request.setAttribute("dbupdate_inprogress", dbupdate_inprogress);
        request.setAttribute("patchscancount", patchUtil.getSummaryGenrateMessageStatus(loginID, customerID));
        request.setAttribute("patchReportLastGeneratedOn", patchUtil.getLastSummaryGenrateTIme(loginID, customerID));
        request.setAttribute("isTechSummaryReq", patchUtil.isTechSummaryRequired(loginID, customerID));
        // device_scan is read here and used twice: it goes into the servlet context and it decides
        // the getting-started panel further down.
        String scanDevice = SyMUtil.getSyMParameter("device_scan");
        ServletContext context = request.getSession().getServletContext();
        // The servlet context is shared by every session of the web application, so DEVICE_SCAN
        // holds the value from the most recent page load.
        context.setAttribute("DEVICE_SCAN", scanDevice);
        request.setAttribute("summarypage", "true");
        CustomerInfoUtil custMgr =  CustomerInfoUtil.getInstance();
        boolean isMsp = custMgr.isMSP();
        int managedcount = 0;
        // If the count lookup throws SyMException, managedcount stays 0 and both summary branches
        // below are skipped.
        try {    
        	managedcount = SoMUtil.getInstance().getManagedComputersCount(null);

        } catch (SyMException e) {
        	reportlogger.log(Level.SEVERE, "PatchDetailsAction.patchSummaryPage: Exception while getting managedCount", e);

        }
        // Tiered summary refresh on page load. With 1 to 24 managed computers a full technician
        // summary is regenerated when at least one computer has scanned successfully since the
        // last REPORT_GENERATED_ON time. With 25 to 999 checkAndUpdateTechReports is called with
        // 12. With 0, or with 1000 or more, nothing is recomputed. For example, 10 computers take
        // the first branch and 300 take the second.
        if(managedcount > 0 && managedcount < 25){
        	reportlogger.log(Level.INFO, "Patch Management HomePage(MSP page) clicked: Calculating the tech summary as the managed computer count is:"+managedcount);
        	PatchSummaryUtil summUtil = PatchSummaryUtil.getInstance();
        	Long summaryTime = summUtil.getLastSummaryGenrateTime(loginID, customerID, "REPORT_GENERATED_ON");
        	int scanCount = PatchSummaryUtil.getSuccessfullyScannedComputersCount(customerID, loginID, summaryTime);
        	if(scanCount > 0){
            	reportlogger.log(Level.INFO, "Patch Management HomePage(MSP page) clicked: Calculating the tech summary as the scanned computer count is:"+scanCount);
                // These properties tell PatchReportHandler.updatePatchStatus which customer and
                // technician to summarise. IS_TECH_SUMMARY picks the technician summary; other
                // methods here pass IS_RES_SUMMARY, IS_PATCH_SUMMARY or IS_FULL_SUMMARY instead.
                Properties prop = new Properties(); 
                prop.put("customerId", customerID); 
                prop.put("TECH_ID", loginID);
                prop.put("IS_TECH_SUMMARY", "true");
                PatchReportHandler prh = new PatchReportHandler();
                prh.updatePatchStatus(prop);	         		
        	}
        }
        else if(managedcount > 0 && managedcount < 1000){              	
            PatchSummaryUtil summUtil = PatchSummaryUtil.getInstance();
            summUtil.checkAndUpdateTechReports(loginID, customerID, 12);           	            	
        }
        // Despite its name, applicablePatchesCount holds the whole patch report details
        // Properties, and the other pages use it the same way.
        request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());

        String proxyDefined = SyMUtil.getSyMParameter("proxy_defined"); //No I18N
        request.setAttribute("PROXY_DEFINED", proxyDefined);
        // Each banner is hidden first and unhidden only when its condition holds, so a banner
        // shown on an earlier request goes away once its condition clears. A null proxy_defined
        // leaves PROXY_NOT_CONFIGURED hidden; any other value that is not true, ignoring case,
        // shows it.
        msgPro.hideMessage("PROXY_NOT_CONFIGURED"); //NO I18N
        if (proxyDefined != null && !proxyDefined.equalsIgnoreCase("true")) { //NO I18N
            msgPro.unhideMessage("PROXY_NOT_CONFIGURED"); //NO I18N
        }

        // SOM_NOT_DEFINED is shown only while SoMUtil reports that SoM is not defined.
        msgPro.hideMessage("SOM_NOT_DEFINED"); //NO I18N
        if (!SoMUtil.getInstance().isSoMDefined()) { 
            msgPro.unhideMessage("SOM_NOT_DEFINED"); //NO I18N
        }
        msgPro.hideMessage("CUSTOMER_NOT_ADDED"); //NO I18N
        CustomerInfoUtil custUtil = CustomerInfoUtil.getInstance();
        // Only an MSP install with zero customers shows CUSTOMER_NOT_ADDED; a non-MSP install
        // stops at isMSP and keeps it hidden.
        if (custUtil.isMSP() && custUtil.getCustomers().length == 0) {
            msgPro.unhideMessage("CUSTOMER_NOT_ADDED"); //NO I18N
        }
        try {
            boolean close = false;
            // The getting-started panel loads only when device_scan is the exact string false and
            // the user has not closed PATCH_GETTING_STARTED_CLOSE. A null device_scan makes equals
            // throw; the catch below swallows it, and the panel stays off.
            close = GettingStartedUtil.isGettingStartedClosed(request, "PATCH_GETTING_STARTED_CLOSE");
            if (scanDevice.equals("false") && !close) {

                request.setAttribute("loadGettingStarted", true);

                // Replaces the String false set at the top of the method with a Boolean false.
                request.setAttribute("SHOW_TREE_NAVIGATION", false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isAutoCloseCountFromBackEnd is a public field on the MessageProvider instance. It is set
        // to false only around the getPropertiesList call that collects PATCH_SUMMARY_MSG, then
        // set back to true, and the other page methods that load banners use the same pattern.
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("PATCH_SUMMARY_MSG", null, customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties", msgProperty);
        return mapping.findForward("patchSummary");
    }

    /**
     * AJAX endpoint. It parses errorCodeKB as an int, reads KB_URL from the ErrorCodeToKBUrl row
     * with that ERROR_CODE, passes it through UrlReplacementUtil, and writes the result as the
     * plain response body. It returns null because the response is already written.
     */
    public ActionForward getReadKBURL(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws Exception {
        logger.log(Level.INFO, "get Read KB"); //NO I18N
        String url = "";
        // Any failure, including a missing or non-numeric errorCodeKB that makes parseInt throw
        // NumberFormatException, is caught and only printed, so the client gets an empty body.
        try {
            int error_code = Integer.parseInt(request.getParameter("errorCodeKB")); //NO I18N
            String kbURL = (String) DBUtil.getValueFromDB("ErrorCodeToKBUrl", "ERROR_CODE", error_code, "KB_URL"); //NO I18N
            // When the lookup gives null, url stays the empty string and an empty body is written.
            if (kbURL != null) {
                url = UrlReplacementUtil.replaceUrlAndAppendTrackCode(kbURL);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        response.getWriter().write(url);
        logger.log(Level.INFO, "get read KB ended"); //NO I18N
        return null;
    }

    /**
     * Builds the patch management home page. It refreshes technician summaries, shows or hides
     * several banners, gathers database-update scheduler and report details, dashboard counters,
     * security feeds, dashboard cards and the roadmap, then forwards to patchHomePagePMP or
     * patchHomePage. Most sections have their own try/catch so a failure still lets later sections
     * run; the security-feed loop is outside any try.
     */
    public ActionForward displayHomePage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String sourceMethod ="displayHomePage";

        PatchUtil patchUtil = null;
        SchedulerUtil scheduleUtil = null;
        MessageProvider msgPro = MessageProvider.getInstance();
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        Long loginID = SYMClientUtil.getLoginId(request);
        CustomerInfoUtil custMgr =  CustomerInfoUtil.getInstance();
        boolean isMsp = custMgr.isMSP();
        int managedcount = 0;
        try {    
        	managedcount = SoMUtil.getInstance().getManagedComputersCount(null);

        } catch (SyMException e) {
        	reportlogger.log(Level.SEVERE, "PatchDetailsAction.displayHomePage: Exception while getting managedCount", e);

        }
        // Same tiers as patchSummaryPage. 1 to 24 managed computers regenerate the technician
        // summary when any computer scanned since the last summary; 25 to 999 only call
        // checkAndUpdateTechReports with 12.
        if(managedcount > 0 && managedcount < 25){
        	reportlogger.log(Level.INFO, "Patch Management HomePage clicked: Calculating the tech summary as the managed computer count is:"+managedcount);
        	PatchSummaryUtil summUtil = PatchSummaryUtil.getInstance();
        	Long summaryTime = summUtil.getLastSummaryGenrateTime(loginID, customerID, "REPORT_GENERATED_ON");
        	int scanCount = PatchSummaryUtil.getSuccessfullyScannedComputersCount(customerID, loginID, summaryTime);
        	if(scanCount > 0){
            	reportlogger.log(Level.INFO, "Patch Management HomePage clicked: Calculating the tech summary as the scanned computer count is:"+scanCount);
                Properties prop = new Properties(); 
                prop.put("customerId", customerID); 
                prop.put("TECH_ID", loginID);
                prop.put("IS_TECH_SUMMARY", "true");
                PatchReportHandler prh = new PatchReportHandler();
                prh.updatePatchStatus(prop);	         		
        	}
        }
        else if(managedcount > 0 && managedcount < 1000){   
        	reportlogger.log(Level.INFO, "Patch Management HomePage clicked: Calculating the system counts alone as the managed computer count is:"+managedcount);
            PatchSummaryUtil summUtil = PatchSummaryUtil.getInstance();
            summUtil.checkAndUpdateTechReports(loginID, customerID, 12);           	            	
        }
        try {
            // This flag is read through getCrawlerParam, while most other flags here use
            // getStaticCrawlerParam. Only the exact string true shows PATCH_NEW_LINUX_SUPPORT and
            // puts isLinuxEnabled on the request; any other value hides the banner.
            String newFeatureHomepageMsg = DBSyncHandler.getCrawlerParam("NewFeaturePatchHomepageMsg"); //NO I18N
            if(newFeatureHomepageMsg!=null && newFeatureHomepageMsg.equals("true"))
            {
            	String isLinuxEnabled = new AgentSettingsUtil().getLinuxSettingsfromCache(customerID);
            	request.setAttribute("isLinuxEnabled", isLinuxEnabled);//NO I18N
                msgPro.unhideMessage("PATCH_NEW_LINUX_SUPPORT");
            }
            else
                msgPro.hideMessage("PATCH_NEW_LINUX_SUPPORT");

            // The request returned by setDomainValFailedAttributes is assigned back to request
            // before patch_domain_validation is read, so the check sees whatever the helper
            // stored.
            request = SYMClientUtil.setDomainValFailedAttributes(request, "patch");
            String patch_domain_validation = (String)request.getAttribute("patch_domain_validation");    
            // Only the string false, ignoring case, shows PATCH_DOMAIN_VAL_FAILED; a missing
            // attribute or any other value hides it.
            if(patch_domain_validation != null && patch_domain_validation.equalsIgnoreCase("false")){
            	msgPro.unhideMessage("PATCH_DOMAIN_VAL_FAILED");
            }else{
            	msgPro.hideMessage("PATCH_DOMAIN_VAL_FAILED");
            }

            patchUtil = PatchUtil.getInstance(); 

            scheduleUtil = new SchedulerUtil();


            ServletContext context = request.getSession().getServletContext();
            request.getSession().setAttribute("selectedTab", "PatchMgmt");

            // Clearing selectedTreeElem in the session resets any tree selection left by another
            // page.
            request.getSession().setAttribute("selectedTreeElem", "");



            // Demo mode is sent to the page as the string true or false.
            String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
            request.setAttribute("isDemoMode", isDemoMode);
            // The Boolean from the cache is turned into the strings true or false for
            // showNotSupportedMsg.
            Boolean showNotSupportedMsg = PatchCacheUtil.getInstance().show2000OSNotsupportedMsg();
            if(showNotSupportedMsg){
                request.setAttribute("showNotSupportedMsg", "true");
            }else{
                request.setAttribute("showNotSupportedMsg", "false");
            }
      String scanDevice = SyMUtil.getSyMParameter("device_scan");
      boolean close = false;
      // In PMP mode the HOME_GETTING_STARTED_CLOSE key decides whether the panel is closed, and
      // HTTPS alerts are checked with true when the user has not closed
      // HTTP_NO_REVERT_ALERT_MESSAGE_HOME. Otherwise an MSP install treats the panel as closed,
      // and any other install checks PATCH_GETTING_STARTED_CLOSE.
      if(CustomerInfoUtil.isPMP()){
    	  close = 	GettingStartedUtil.isGettingStartedClosed(request,"HOME_GETTING_STARTED_CLOSE");
    	  SecurityUtil.checkAndShowHTTPSAlerts(!SoMUtil.getInstance().isUserClosedMessage("HTTP_NO_REVERT_ALERT_MESSAGE_HOME", "DC_HOMEPAGE_MSG"));
      } else {
    	  close= isMsp ? true : //No I18N
          		GettingStartedUtil.isGettingStartedClosed(request,"PATCH_GETTING_STARTED_CLOSE");
      }
      // The panel shows only when device_scan is the string false and the close flag chosen above
      // is false. A non-PMP MSP install therefore never gets it from this method.
      if (scanDevice.equals("false") && !close) {

          request.setAttribute("loadGettingStarted", true);

          request.setAttribute("SHOW_TREE_NAVIGATION", false);

      }
            String proxyDefined = SyMUtil.getSyMParameter("proxy_defined"); //No I18N
            String dbUpdated = DBSyncHandler.getStaticCrawlerParam("db_update"); //NO I18N
            String dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress"); //NO I18N
            // Scheduler timing Properties for AutoUpdateDBScheduler, sent to the page unchanged as
            // dbupdateSchedulerDetails.
            Properties dbupdateProperties = scheduleUtil.executionTime("AutoUpdateDBScheduler");

            boolean isAutoUpdateDBSchedulerDisable = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("AutoUpdateDBScheduler"); //No I18N

            // Fetched once and reused for recentUpdateStatus, patchReportDetails and
            // applicablePatchesCount, so all three come from the same snapshot.
            Properties patchReportDetails = patchUtil.getPatchReportDetails();


            String afterReload = request.getParameter("afterReload"); //NO I18N
            // Only a request with afterReload=true works out the recent update status from the
            // report details; every other request gets the fixed value notDone.
            if (afterReload != null && afterReload.equalsIgnoreCase("true")) {
                String recentUpdateStatus = patchUtil.getrecentUpdateStatus(patchReportDetails);
                request.setAttribute("recentUpdateStatus", recentUpdateStatus); //NO I18N
            } else {

                request.setAttribute("recentUpdateStatus", "notDone"); //No I18N
            }
            request.setAttribute("dbupdateSchedulerDetails", dbupdateProperties); //NO I18N
            // DB_UPDATE and DEVICE_SCAN go into the servlet context shared by all sessions; the
            // other values go onto this request only.
            context.setAttribute("DB_UPDATE", dbUpdated); //NO I18N
            context.setAttribute("DEVICE_SCAN", scanDevice);
            request.setAttribute("PROXY_DEFINED", proxyDefined);
            request.setAttribute("patchReportDetails", patchReportDetails); //NO I18N
            request.setAttribute("applicablePatchesCount", patchReportDetails);
            request.setAttribute("dbupdate_inprogress", dbupdate_inprogress); // NO I18N
            request.setAttribute("isTechSummaryReq", patchUtil.isTechSummaryRequired(loginID, customerID));
            request.setAttribute("isAutoUpdateDBSchedulerDisable", isAutoUpdateDBSchedulerDisable); //No I18N



            // The APD count is computed here for APDCount and computed again later for dashDetails
            // under apdTasks.
            int count = PatchHomeUtil.getInstance().getAPDCount(request);
            request.setAttribute("APDCount", count);
            Properties taskProps = null;
            CustomerInfoUtil.isPMP();
            taskProps = PatchUtil.getInstance().getAPDTaskDetails(request);

            
            // Boolean.valueOf gives false for a missing isMigratedSetup, so only a migrated setup
            // can show COPY_OLD_SERVER_PATCHES. There it is hidden when storedir starts with .. or
            // already exists on disk, and shown otherwise. For example, storedir ../Patches hides
            // it without checking the file system.
            Boolean isMigratedSetup = Boolean.valueOf(SyMUtil.getServerParameter("isMigratedSetup")); 
            if(isMigratedSetup){
                String patchStore = SyMUtil.getSyMParameter("storedir");
                if(patchStore.startsWith("..") || new File(patchStore).exists()){
                    MessageProvider.getInstance().hideMessage("COPY_OLD_SERVER_PATCHES");
                }
                else{
                    MessageProvider.getInstance().unhideMessage("COPY_OLD_SERVER_PATCHES");
                }
            }
            else{
                MessageProvider.getInstance().hideMessage("COPY_OLD_SERVER_PATCHES");
            }
            
            String patchDBUpdateStat = DBSyncHandler.getCrawlerParam("patchDBUpdateStat");
            String patchDBStatMsg = DBSyncHandler.getCrawlerParam("patchDBStatMsg");
            String patchDBMsgConstant = DBSyncHandler.getCrawlerParam("patchDBMsgConstant");
            // All three crawler values must be present. Only a failed status with the message
            // constant 2000 unhides PROB_SYNC_PATCH_DB and passes the status message and the
            // UnHide link flag to the page. Any other mix, including a failure with another
            // constant, hides the banner.
            if(patchDBUpdateStat!=null && patchDBMsgConstant!=null && patchDBStatMsg!=null && patchDBUpdateStat.equals("failed") && patchDBMsgConstant.equals("2000")){
               request.setAttribute("showBuildIncompatableLink","UnHide");
               msgPro.unhideMessage("PROB_SYNC_PATCH_DB");
               request.setAttribute("patchDBStatMsg", patchDBStatMsg);
            }else{
               msgPro.hideMessage("PROB_SYNC_PATCH_DB");
            }
            // Counts a Patch_Home_page click for trial users; in PMP mode the same call runs again
            // further down, so such a load adds two.
            ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("PatchMgmt","Patch_Home_page");

            // PATCH_HOMEPAGE_MSG banners are collected with the back-end auto-close count turned
            // off, then the shared flag is set back to true.
            msgPro.isAutoCloseCountFromBackEnd = false;
            Properties msgProperty = msgPro.getPropertiesList("PATCH_HOMEPAGE_MSG", null, customerID, request);
            msgPro.isAutoCloseCountFromBackEnd = true;
            request.setAttribute("messageProperties", msgProperty);

        } catch (Exception excep) {
            excep.printStackTrace();
        }

        // Dashboard counters go into one map. If a getter throws, the keys already added stay, the
        // rest are missing, and the partial map is still stored after the catch.
        Map dashDetails = new HashMap();
        try
        {
            dashDetails.put("deploymentFailed", PatchHomeUtil.getInstance().getDeploymentFailedCount()); //NO I18N
            dashDetails.put("rebootPending", PatchHomeUtil.getInstance().getRebootPendingComputersCount()); //NO I18N
            dashDetails.put("unapprovedMissingPatches", PatchHomeUtil.getInstance().getUnapprovedMissingCount()); //NO I18N
            Boolean isDirectDownloadEnabled = PatchUtil.getInstance().isDSDirectDownloadEnabled(); //NO I18N
            request.setAttribute("isDirectDownloadEnabled", isDirectDownloadEnabled);
            // downloadFailedMissing is added only when direct download is disabled, so the key is
            // absent when it is enabled.
            if(!isDirectDownloadEnabled){
                dashDetails.put("downloadFailedMissing", PatchHomeUtil.getInstance().getDownloadFailedMissingPatches()); //NO I18N
            }
            dashDetails.put("apdTasks", PatchHomeUtil.getInstance().getAPDCount(request)); //NO I18N
        }
        catch(Exception exp)
        {
            logger.log(Level.SEVERE, "Exception while loading dashbord data", exp);
        }
        request.setAttribute("dashDetails", dashDetails);
        request.setAttribute("showDragIcon", "true"); //NO I18N

        //Security Updates starts
        List<HashMap> feeds = PatchUtil.getInstance().getSecurityFeedsFromCache();
        // For each feed map, showtime is formatted from time, and isNew is true when
        // timeDiffInHours between updatedTime and the current millisecond clock is below 24; an
        // update 30 hours old gives false. A feed whose time or updatedTime is missing or not
        // numeric makes parseLong throw, and no catch surrounds this loop.
        for(HashMap<String,String> feed : feeds){
            feed.put("showtime", Utils.getTime(Long.parseLong(feed.get("time"))));
            long updatedTime = Long.parseLong(feed.get("updatedTime"));
            feed.put("isNew", String.valueOf( (PatchUtil.getInstance().timeDiffInHours(updatedTime, System.currentTimeMillis())) < 24 ));
        }
        request.setAttribute("feeds", feeds);
        //Security Updates ends
        //Dashboard starts
            try{
                // The patch-home dashboard id is looked up by name and its cards loaded as an
                // insertion-ordered LinkedHashMap for homepageComponent. A failure only logs and
                // leaves dashBoardId and homepageComponent unset.
                Long dashBoardId = PatchGraphUtil.getInstance().getDashBoardId("patch-home");
                LinkedHashMap dashBoardDetails = PatchGraphUtil.getInstance().getDashBoardContent(dashBoardId);
                request.setAttribute("dashBoardId", dashBoardId);
                request.setAttribute("homepageComponent", dashBoardDetails);
            }catch(Exception ex){
                logger.log(Level.SEVERE, "Exception while fetching dashboard details in patch home page. ",ex);
            }
        //Dashboard ends
            //Roadmap starts
            try{
                // Only DataAccessException is caught here; any other exception from getRoadMap
                // leaves the method.
                Map roadmap = PatchUtil.getInstance().getRoadMap("home");
                request.setAttribute("roadmap", roadmap);
            }catch(DataAccessException dae){
                logger.log(Level.WARNING, "Exception while fetching roadmap details in patch home page. ",dae);
            }
            // subtree false and selectedMainTree dashboard set the left navigation state for the
            // home page.
            request.setAttribute("subtree", false); //Sub leftnav
            request.setAttribute("selectedMainTree", "dashboard");
        // In PMP mode selectedTab on the request becomes Home and the core home-page messages from
        // DCCoreHomePageAction are added.
        if(CustomerInfoUtil.isPMP()){
           request.setAttribute("selectedTab", "Home");
           ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("PatchMgmt","Patch_Home_page");
           new DCCoreHomePageAction().setHomePageMessages(request);
        }
        try{
    		// preview_changes_shown is set when the current user has any value for that user
    		// parameter, even false, and has not closed the getting-started item of the same name.
    		// Errors only log a warning.
    		Long exp = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(); 
    		String show_changes = SyMUtil.getUserParameter(exp, "preview_changes_shown"); //No I18N
    		Boolean preview_changes = GettingStartedUtil.isGettingStartedClosed(request,"preview_changes_shown"); //No I18N
    			if (show_changes!=null&&!preview_changes)
    			request.setAttribute("preview_changes_shown",true); //No I18N
    	}catch (Exception e){
    		logger.log(Level.WARNING,"Exception in  isGettingStartedClosed  : " ,e);//No I18N
    	}
        // The forward depends only on PMP mode, not on whether the earlier sections succeeded.
        return mapping.findForward(CustomerInfoUtil.isPMP() ? "patchHomePagePMP" : "patchHomePage");//No I18N
    }

    /**
     * Redirect-only handlers like this one return null so Struts does not forward after the
     * redirect. Here the allPatches action opens on the applicablePatch view.
     */
    public ActionForward applicablePatches(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            QuickLoadUtil.redirectURL("/patchinfopatchdetails.do?actionToCall=allPatches&selectedTreeElem=allPatches&viewType=applicablePatch", request, response); //NO I18N
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return null;
    }
    /**
     * Builds the latest and supported patches page. It sets missing, installed and applicable
     * counts, latest and supported catalog counts, the approval and closed-network flags, banners,
     * the last bulletin date and, for users with several customers, the customer lists used by the
     * decline and manual approval dialogs. While a SQL sync runs it sends the user to the
     * update-DB page instead.
     */
    public ActionForward suppPatches(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            PatchUtil patchutil = PatchUtil.getInstance();
            int missingCount = 0;
            int installedCount = 0;
            int applicableCount = 0;
            Long loginID = SYMClientUtil.getLoginId(request);
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            // The count map holds Integer values under missingCount, installedCount and
            // applicableCount; a null or empty map leaves all three at 0.
            HashMap patchCountHash = PatchUtil.getInstance().getPatchCountHash(loginID, customerID);
            if (patchCountHash != null && !patchCountHash.isEmpty()) {
                missingCount = (Integer) patchCountHash.get("missingCount"); //NO I18N
                installedCount = (Integer) patchCountHash.get("installedCount"); //NO I18N
                applicableCount = (Integer) patchCountHash.get("applicableCount"); //NO I18N
            }
            request.setAttribute("missingCount", missingCount); //NO I18N
            request.setAttribute("installedCount", installedCount); //NO I18N
            request.setAttribute("applicableCount", applicableCount); //NO I18N
            request.getSession().setAttribute("selectedTab",CustomerInfoUtil.isPMP()? "PatchMgmt_Patch": "PatchMgmt");
            String selectedTree = request.getParameter("selectedTreeElem"); //NO I18N
            request.setAttribute("selectedMainTree", "patches"); //NO I18N
            // Falls back to latestPatches when selectedTreeElem is missing or empty.
            request.setAttribute("selectedTreeElem", selectedTree != null && !selectedTree.equals("") ? selectedTree : "latestPatches"); //NO I18N
            request.setAttribute("applicablePatchesCount", patchutil.getPatchReportDetails());

            String syncInProgress = DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress"); //NO I18N
            int latestCount = 0;
            int supportedCount = 0;
            // NEW_PATCHES_COUNT and ALL_PATCHES_COUNT are stored as strings. The literal NA leaves
            // a count at 0; any other value is parsed, so a missing or non-numeric value throws
            // NumberFormatException into the outer catch. Example: NEW_PATCHES_COUNT 42 with
            // ALL_PATCHES_COUNT NA gives latestCount 42 and supportedCount 0.
            HashMap countHash = PatchUtil.getInstance().getSuppPatchCountHash();
            if (countHash != null && !countHash.isEmpty()) {
                if (!"NA".equals((String) countHash.get("NEW_PATCHES_COUNT"))) {
                    latestCount = Integer.valueOf((String) countHash.get("NEW_PATCHES_COUNT")); //NO I18N
                }
                if (!"NA".equals((String) countHash.get("ALL_PATCHES_COUNT"))) {
                    supportedCount = Integer.valueOf((String) countHash.get("ALL_PATCHES_COUNT")); //NO I18N
                }
            }
            request.setAttribute("latestCount", latestCount);
            request.setAttribute("supportedCount", supportedCount);
            // While sql_sync_inprogress is true, the page is replaced by the update-DB view, PMP
            // or tab variant, after setupdateDBParamsinRequest fills its attributes. The approval
            // flag, banners and customer lists below are then never computed.
            if (syncInProgress != null && syncInProgress.equalsIgnoreCase("true")) {
                request.setAttribute("applicablePatchesCount", patchutil.getPatchReportDetails());
                patchutil.setupdateDBParamsinRequest(request);
                if (CustomerInfoUtil.isPMP()){
                    return mapping.findForward("updateDBNowPatch");
                }else{
                    return mapping.findForward("updateDBNowPatchTab");
                }
            }
            Long customerId=MSPWebClientUtil.getCustomerID(request);
            // The PATCH_APPROVAL general setting for the customer decides whether the manual
            // approval controls appear, and is passed as the string true or false.
            boolean isManualPatchApproveEnabled = patchutil.isgeneralPatchSettingsEnabled(customerId,
                                                                                    "PATCH_APPROVAL");
            if (isManualPatchApproveEnabled) {
                request.setAttribute("isManualPatchApproveEnabled", "true");
            } else {
                request.setAttribute("isManualPatchApproveEnabled", "false");
            }
            // proxyType is read straight from the DownloadManager instance. Only the value 3 sets
            // is_closed_network; any other value leaves the attribute unset.
            int proxyType = DownloadManager.getInstance().proxyType;
            if(proxyType == 3){
                request.setAttribute("is_closed_network", "true");
            }
            // The Latest tab is the default when no viewType is given.
            String viewType = request.getParameter("viewType");
            if(viewType!= null){
              request.setAttribute("viewType", viewType);
            }
            else{
              request.setAttribute("viewType", "Latest");
            }
        MessageProvider msgPro = MessageProvider.getInstance();
        // SUPP_PATCH_PAGE_MSG banners are loaded with the back-end auto-close count turned off,
        // then the flag is set back to true.
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("SUPP_PATCH_PAGE_MSG", null, customerId, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties", msgProperty);

        // A null last bulletin date is shown as the literal Not Available; otherwise it is
        // formatted with Utils.getEventDate.
        Long lastBulletinDate = EPMPatchUtil.getInstance().getLastBulletinDate();
        if(lastBulletinDate == null){
            request.setAttribute("lastBulletinDate", "Not Available");//No I18N
        }else{
            request.setAttribute("lastBulletinDate",Utils.getEventDate(lastBulletinDate));//No I18N
        }

        ModifyMCColumnTrimUtils.getInstance().globalViewTrim("LatestPatchesView");
        ModifyMCColumnTrimUtils.getInstance().globalViewTrim("SupportedPatchesView");

        //For Partially declined patches
            Long userID=ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            // customerList is set only when the user has more than one customer, and
            // manualApproveCustList only when it also has more than one entry. With a single
            // customer neither attribute exists, and the page has to cope without them.
            List customerList=CustomerInfoUtil.getInstance().getCustomersForUser(userID);
            int custList=customerList.size();
            if(custList > 1){
            request.setAttribute("customerList", customerList);//No I18N
            //Customer List for manual approval
            List manualApproveCustList = patchutil.getManualApproveCustomers(customerList);
            if(manualApproveCustList.size() > 1){
            request.setAttribute("manualApproveCustList", manualApproveCustList);//No I18N
            }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        // Also reached after an exception, since the catch only prints; the page then renders with
        // whatever attributes were set before the failure.
        return mapping.findForward(CustomerInfoUtil.isPMP()?"suppPatches_PMP":"suppPatches");
    }

    /**
     * Builds the all-patches page with its missing, installed and applicable tabs. It copies the
     * view, resource, status, criteria and date-category filters from the request, supplies patch
     * and catalog counts, approval and closed-network flags, banners and customer lists, and sends
     * the user to the update-DB view during a SQL sync. The roadmap is loaded in a separate try
     * after the main block.
     */
    public ActionForward allPatches(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            PatchUtil patchutil = PatchUtil.getInstance();
            request.getSession().setAttribute("selectedTab", CustomerInfoUtil.isPMP()? "PatchMgmt_Patch": "PatchMgmt");
            request.setAttribute("selectedTreeElem", "allPatches"); //NO I18N
            request.setAttribute("selectedMainTree", "patches"); //NO I18N
            request.setAttribute("applicablePatchesCount", patchutil.getPatchReportDetails());
            request.setAttribute("selectPatchAction","PATCH_INSTALL"); // NO I18N
            String syncInProgress = DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress"); //NO I18N
            String dbUpdateInProgress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress"); //NO I18N
            request.setAttribute("dbupdate_inprogress", dbUpdateInProgress);

            Long loginID = SYMClientUtil.getLoginId(request);
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            CustomerInfoUtil custMgr =  CustomerInfoUtil.getInstance();
            boolean isMsp = custMgr.isMSP();
            int managedcount = 0;
            try {    
            	managedcount = SoMUtil.getInstance().getManagedComputersCount(null);

            } catch (SyMException e) {
            	reportlogger.log(Level.SEVERE, "PatchDetailsAction.allPatches: Exception while getting managedCount", e);

            }
            // Only the smallest tier, 1 to 24 managed computers, regenerates the technician
            // summary here; unlike the home page there is no checkAndUpdateTechReports branch for
            // larger counts.
            if(managedcount > 0 && managedcount < 25){
            	reportlogger.log(Level.INFO, "Patch Management all Patches tab clicked: Calculating the tech summary as the managed computer count is:"+managedcount);
            	PatchSummaryUtil summUtil = PatchSummaryUtil.getInstance();
            	Long summaryTime = summUtil.getLastSummaryGenrateTime(loginID, customerID, "REPORT_GENERATED_ON");
            	int scanCount = PatchSummaryUtil.getSuccessfullyScannedComputersCount(customerID, loginID, summaryTime);
            	if(scanCount > 0){
                	reportlogger.log(Level.INFO, "Patch Management allPatches clicked: Calculating the tech summary as the scanned computer count is:"+scanCount);
                    Properties prop = new Properties(); 
                    prop.put("customerId", customerID); 
                    prop.put("TECH_ID", loginID);
                    prop.put("IS_TECH_SUMMARY", "true");
                    PatchReportHandler prh = new PatchReportHandler();
                    prh.updatePatchStatus(prop);	         		
            	}
            }
            // missingPatch is the default tab when no viewType is given.
            String viewType = request.getParameter("viewType");
            if(viewType!= null){
              request.setAttribute("viewType", viewType);
            }
            else{
              request.setAttribute("viewType", "missingPatch");
            }
            // selectedResourceId, selectedStatus and critJSON are copied as received, with an
            // explicit null attribute when missing; innerViewAction is the method that decodes and
            // rewrites critJSON.
            String resId = request.getParameter("selectedResourceId"); //NO I18N
            if(resId != null){
                request.setAttribute("selectedResourceId", resId);
            }
            else
            {
                request.setAttribute("selectedResourceId", null);
            }
           String selectedStatus = request.getParameter("selectedStatus");//NOI18N
           if(selectedStatus!= null){
                request.setAttribute("selectedStatus", selectedStatus);
           }else{
                request.setAttribute("selectedStatus", null);
           }
           String critJSON = request.getParameter("critJSON");//NOI18N
           if(critJSON!= null){
                request.setAttribute("critJSON", critJSON);
           }else{
                request.setAttribute("critJSON", null);
           }
           // Both date categories are copied even when null.
           request.setAttribute("releaseDateCategory", request.getParameter("releaseDateCategory"));
           request.setAttribute("approvedTimeCategory", request.getParameter("approvedTimeCategory"));
            int missingCount = 0;
            int installedCount = 0;
            int applicableCount = 0;
            // Same count map and zero defaults as suppPatches; a null or empty map gives 0 for all
            // three tab counts.
            HashMap countHash = PatchUtil.getInstance().getPatchCountHash(loginID, customerID);
            if (countHash != null && !countHash.isEmpty()) {
                missingCount = (Integer) countHash.get("missingCount"); //NO I18N
                installedCount = (Integer) countHash.get("installedCount"); //NO I18N
                applicableCount = (Integer) countHash.get("applicableCount"); //NO I18N
            }
            request.setAttribute("missingCount", missingCount); //NO I18N
            request.setAttribute("installedCount", installedCount); //NO I18N
            request.setAttribute("applicableCount", applicableCount); //NO I18N
            int latestCount = 0;
            int supportedCount = 0;
            HashMap patchCountHash = PatchUtil.getInstance().getSuppPatchCountHash();
            if (patchCountHash != null && !patchCountHash.isEmpty()) {
                if (!"NA".equals((String) patchCountHash.get("NEW_PATCHES_COUNT"))) {
                    latestCount = Integer.valueOf((String) patchCountHash.get("NEW_PATCHES_COUNT")); //NO I18N
                }
                if (!"NA".equals((String) patchCountHash.get("ALL_PATCHES_COUNT"))) {
                    supportedCount = Integer.valueOf((String) patchCountHash.get("ALL_PATCHES_COUNT")); //NO I18N
                }
            }
            request.setAttribute("latestCount", latestCount);
            request.setAttribute("supportedCount", supportedCount);
            // The sync check comes after the counts, so the update-DB view still receives the
            // patch and catalog counts set above.
            if (syncInProgress != null && syncInProgress.equalsIgnoreCase("true")) {
                PatchUtil patchUtil = PatchUtil.getInstance();
                request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
                patchUtil.setupdateDBParamsinRequest(request);
                if (CustomerInfoUtil.isPMP()){
                    return mapping.findForward("updateDBNowPatch");
                }else{
                    return mapping.findForward("updateDBNowPatchTab");
                }
            }
            int proxyType = DownloadManager.getInstance().proxyType;
            if(proxyType == 3){
                request.setAttribute("is_closed_network", "true");
            }

        MessageProvider msgPro = MessageProvider.getInstance();
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("ALL_PATCH_PAGE_MSG", null, customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties", msgProperty);
        // The manual approval flag is read only after the sync check, so it is never set when the
        // update-DB view is returned.
        boolean isManualPatchApproveEnabled = patchutil.isgeneralPatchSettingsEnabled(customerID, 
                                                                                    "PATCH_APPROVAL");
            if (isManualPatchApproveEnabled) {
                request.setAttribute("isManualPatchApproveEnabled", "true");
            } else {
                request.setAttribute("isManualPatchApproveEnabled", "false");
            }
            // Counts an All_Patch_Page click for trial users.
            ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("PatchMgmt","All_Patch_Page");
            request.setAttribute("isTechSummaryReq", patchutil.isTechSummaryRequired(loginID, customerID));
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("patchAuditDetailView");
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("applicablePatchFilterView");
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("missingPatchFilterView");
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("installedPatchFilterView");
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("applicableSystemFilterView");
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("missingSystemFilterView");
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("installedSystemFilterView");
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("detailedApplicableView");
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("detailedApplicableFilterView");
            //For Partially declined patches
            Long userID=ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            // As in suppPatches, the customer list and manual-approval customer list are put on
            // the request only when each has more than one entry.
            List customerList=CustomerInfoUtil.getInstance().getCustomersForUser(userID);
            int custList=customerList.size();
            if(custList > 1){
            request.setAttribute("customerList", customerList);//No I18N
            //Customer List for manual approval
            List manualApproveCustList = patchutil.getManualApproveCustomers(customerList);
            if(manualApproveCustList.size() > 1){
            request.setAttribute("manualApproveCustList", manualApproveCustList);//No I18N
            }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        // The patch-section roadmap is fetched even if the main block failed; only
        // DataAccessException is caught, so other exceptions leave the method.
        try {
            Map roadmap = PatchUtil.getInstance().getRoadMap("patch");
            request.setAttribute("roadmap", roadmap);
        }catch(DataAccessException dae){
            logger.log(Level.WARNING, "Exception while fetching roadmap details in patch home page. ",dae);
        }
        return mapping.findForward(CustomerInfoUtil.isPMP()?"allPatches_PMP" : "allPatches");
    }
    /**
     * Builds the critical vulnerabilities page from the patch counts, catalog counts and
     * PatchUtil's critical vulnerability map. There is no try/catch, so an exception from any
     * lookup goes to Struts. A running SQL sync sends the user to the update-DB view before the
     * vulnerability map is read.
     */
    public ActionForward criticalVulPatches(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        request.getSession().setAttribute("selectedTab", CustomerInfoUtil.isPMP()? "PatchMgmt_Patch": "PatchMgmt");
        Long loginID = SYMClientUtil.getLoginId(request);
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        int missingCount = 0;
        int installedCount = 0;
        int applicableCount = 0;
        // Missing, installed and applicable counts fall back to 0 when the count map is null or
        // empty.
        HashMap countHash = PatchUtil.getInstance().getPatchCountHash(loginID, customerID);
        if (countHash != null && !countHash.isEmpty()) {
            missingCount = (Integer) countHash.get("missingCount"); //NO I18N
            installedCount = (Integer) countHash.get("installedCount"); //NO I18N
            applicableCount = (Integer) countHash.get("applicableCount"); //NO I18N
        }
        request.setAttribute("missingCount", missingCount); //NO I18N
        request.setAttribute("installedCount", installedCount); //NO I18N
        request.setAttribute("applicableCount", applicableCount); //NO I18N
        // The two sync flags have different jobs: sql_sync_inprogress decides the early diversion,
        // and dbupdate_inprogress is only passed to the page.
        String syncInProgress = DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress"); //NO I18N
        String dbUpdateInProgress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress"); //NO I18N
        request.setAttribute("dbupdate_inprogress", dbUpdateInProgress);
        PatchUtil patchUtil = PatchUtil.getInstance();
        request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails()); 
        request.setAttribute("selectedMainTree", "patches"); //NO I18N                       
        HashMap patchCountHash = PatchUtil.getInstance().getSuppPatchCountHash();
        int latestCount = 0;
        int supportedCount = 0;
        if (patchCountHash != null && !patchCountHash.isEmpty()) {
            if (!"NA".equals((String) patchCountHash.get("NEW_PATCHES_COUNT"))) {
                latestCount = Integer.valueOf((String) patchCountHash.get("NEW_PATCHES_COUNT")); //NO I18N
            }
            if (!"NA".equals((String) patchCountHash.get("ALL_PATCHES_COUNT"))) {
                supportedCount = Integer.valueOf((String) patchCountHash.get("ALL_PATCHES_COUNT")); //NO I18N
            }
        }
        request.setAttribute("latestCount", latestCount);
        request.setAttribute("supportedCount", supportedCount);
        request.setAttribute("selectedTreeElem", "criticalVulPatches"); //NO I18N  
        // On diversion, setupdateDBParamsinRequest fills the update-DB attributes;
        // applicablePatchesCount is already set a few lines above.
        if (syncInProgress != null && syncInProgress.equalsIgnoreCase("true")) {
            patchUtil.setupdateDBParamsinRequest(request);
            if (CustomerInfoUtil.isPMP()){
                return mapping.findForward("updateDBNowPatch");
            }else{
                return mapping.findForward("updateDBNowPatchTab");
            }
        }
        int proxyType = DownloadManager.getInstance().proxyType;
        if(proxyType == 3){
            request.setAttribute("is_closed_network", "true");
        }
        // The whole map goes to the page as criticalVulList.
        HashMap vulnerabilitiesMap = PatchUtil.getInstance().getCriticalVulnerabilities();
        request.setAttribute("criticalVulList", vulnerabilitiesMap);

        String fwdName = "criticalVulPatches";
        if(CustomerInfoUtil.isPMP()){
             fwdName = "criticalVulPatches_PMP";
        }
        return mapping.findForward(fwdName);
    }

    /**
     * Maps the selectedParentTab and selectedSubTab pair to a list view name and report id for the
     * all-patches tabs, rewrites any critJSON filter for that report, starts the filter components
     * on the request and forwards to the forward named after the sub tab.
     */
    public ActionForward innerViewAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){

        String returnValue="";
        try {
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            int proxyType = DownloadManager.getInstance().proxyType;
            if(proxyType == 3){
                request.setAttribute("is_closed_network", "true");
            }
            boolean isManualPatchApproveEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerID, 
	                                                                "PATCH_APPROVAL");
        if (isManualPatchApproveEnabled) {
            request.setAttribute("isManualPatchApproveEnabled", "true");
        } else {
            request.setAttribute("isManualPatchApproveEnabled", "false");
        }

        request.setAttribute("isDirectDownloadEnabled", PatchUtil.getInstance().isDSDirectDownloadEnabled());

	    // Defaults are missing patches in patch view. The mapping below runs only when both tab
	    // parameters are present; when either is missing these defaults stay.
	    String viewName="missingPatchFilterView";
	    String reportID="17251";
            String pageID = "1205";
            String selectedSubTab = "patchView";
            String selectedParentTab = "missingPatch";

            // Tab table: missingPatch gives 17251, 17254 or 17258 and installedPatch gives 17252,
            // 17255 or 17259 for patchView, computerView or detailedView. applicablePatch gives
            // 17253, 17256 or 17257, its detailed view being patchAuditDetailView.
            // detailedApplicablePatch or managedDetailedPatch with detailedView gives
            // detailedApplicableFilterView and 17262. Example: installedPatch with computerView
            // gives installedSystemFilterView and 17255. Any other pair keeps the default view and
            // report but still stores the given tab names.
            if(request.getParameter("selectedParentTab")!= null && request.getParameter("selectedSubTab") != null) {
                selectedParentTab = request.getParameter("selectedParentTab");
                selectedSubTab = request.getParameter("selectedSubTab");
                if(request.getParameter("selectedParentTab").toString().equals("missingPatch") ){ //NO I18N
                   if(request.getParameter("selectedSubTab").toString().equals("patchView") ){ //NO I18N
                        viewName="missingPatchFilterView";
                        reportID="17251";
                    }else if(request.getParameter("selectedSubTab").toString().equals("computerView") ){ //NO I18N
                        viewName="missingSystemFilterView";
                        reportID ="17254";
                    }
                    else if(request.getParameter("selectedSubTab").toString().equals("detailedView") ){ //NO I18N
                        viewName="missingDetailView";
                        reportID ="17258";
                    }
                }else if (request.getParameter("selectedParentTab").toString().equals("installedPatch") ){ //NO I18N
                    if(request.getParameter("selectedSubTab").toString().equals("patchView") ){ //NO I18N
                        viewName="installedPatchFilterView";
                        reportID ="17252";
                    }else if(request.getParameter("selectedSubTab").toString().equals("computerView") ){ //NO I18N
                        viewName="installedSystemFilterView";
                        reportID = "17255";
                    }
                    else if(request.getParameter("selectedSubTab").toString().equals("detailedView") ){ //NO I18N
                        viewName="installedDetailView";
                        reportID ="17259";
                    }
                }else if(request.getParameter("selectedParentTab").toString().equals("applicablePatch") ){ //NO I18N
                    if(request.getParameter("selectedSubTab").toString().equals("patchView") ){ //NO I18N
                        viewName="applicablePatchFilterView";
                        reportID ="17253";
                    }else if(request.getParameter("selectedSubTab").toString().equals("computerView") ){ //NO I18N
                        viewName="applicableSystemFilterView";
                        reportID ="17256";
                    }
                    else if(request.getParameter("selectedSubTab").toString().equals("detailedView") ){ //NO I18N
                        viewName="patchAuditDetailView";
                        reportID ="17257";
                    }
                }else if((request.getParameter("selectedParentTab").toString().equals("detailedApplicablePatch") || request.getParameter("selectedParentTab").toString().equals("managedDetailedPatch")) && request.getParameter("selectedSubTab").toString().equals("detailedView") ){ //No I18N
                  viewName="detailedApplicableFilterView";
                  reportID ="17262";
                }
            }

            // The forward name follows the sub tab compared ignoring case, while the table above
            // compares exactly; PatchView therefore forwards to patchView with the default view.
            // An unknown sub tab leaves returnValue empty, so findForward gets an empty name.
            if(selectedSubTab.equalsIgnoreCase("patchView")){
                returnValue= "patchView";
            }
            else if(selectedSubTab.equalsIgnoreCase("computerView")){
                returnValue= "computerView";
            }
            else if(selectedSubTab.equalsIgnoreCase("detailedView")){
                returnValue= "detailedView";
            }

            // critJSON is URL-decoded as UTF-8, parsed, and its criteria array passed to
            // changeColumndIDForDetailedView with the chosen report id. The result is wrapped in a
            // new JSONObject holding only criteria, so other keys of the incoming JSON are not
            // passed on; the attribute is a JSONObject, not a string.
            if(request.getParameter("critJSON")!=null) //No I18N
            {
                String criteriaJSONString = request.getParameter("critJSON"); //No I18N
                if(criteriaJSONString != null)
                {
                    criteriaJSONString = URLDecoder.decode(criteriaJSONString,"UTF-8");
                    JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
                    JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria"); //No I18N
                    JSONArray newCriteriaArray = PatchFilterUtil.getInstance().changeColumndIDForDetailedView(Long.valueOf(reportID), criteriaArray);
                    JSONObject newCriteriaJSON = new JSONObject();
                    newCriteriaJSON.put("criteria", newCriteriaArray); //No I18N
                    request.setAttribute("critJSON", newCriteriaJSON); //No I18N
                }
            }
	    request.setAttribute("selectedSubTab",selectedSubTab);
            request.setAttribute("selectedParentTab", selectedParentTab); //No I18N
	    request.setAttribute("reportId", reportID);
	    request.setAttribute("viewName", viewName);
            request.setAttribute("pageId", pageID);
            // Called last, once reportId, viewName and pageId are all on the request.
            DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
	// After an exception returnValue keeps the value it had when the exception happened; before
	// the sub-tab block that is the empty string.
	return mapping.findForward(returnValue);

    }


    /**
     * Chooses the systems list for the all-systems tabs. vul gives 15011, healthy gives 15010, and
     * managed gives applicableSystemFilterView with 17261 on page 1205. Any other or missing tab
     * keeps the highly vulnerable view 15012 on page 1203. It always forwards to allSysFilter,
     * even after an exception.
     */
    public ActionForward allSystemsInnerViewAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){

    String returnValue="allSysFilter";
        try {
            String viewName = "systemPMHealthViewTable_HighVul";
            String reportID = "15012";
            String pageID = "1203";

            if(request.getParameter("selectedParentTab") != null) {
                String selectedParentTab = request.getParameter("selectedParentTab").toString();
                if(selectedParentTab.equals("vul") ){ //NO I18N
                    viewName="systemPMHealthViewTable_Vul";
                    reportID= "15011";
                } else if(selectedParentTab.equals("healthy") ){ // NO I18N
                    viewName = "systemPMHealthViewTable_Healthy";
                    reportID ="15010";
                }
                else if(selectedParentTab.equals("managed") ){ // NO I18N
                    viewName = "applicableSystemFilterView";
                    reportID ="17261";
                    pageID = "1205";
                }
            }
            request.setAttribute("reportId", reportID);
            request.setAttribute("viewName", viewName);
            request.setAttribute("pageId", pageID);
            DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
        } catch (Exception ee) {
            ee.printStackTrace();
        }    
        return mapping.findForward(returnValue);
    }
    /**
     * Sets the direct-download and manual-approval flags, then chooses LatestPatchesView with
     * 17054, or SupportedPatchesView with 17055 when selectedParentTab is supported, both on page
     * 1207; it always forwards to suppPatchesFilter.
     */
    public ActionForward suppPatchesInnerViewAction (ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){

    String returnValue="suppPatchesFilter";
        try {
	            Long customerId=MSPWebClientUtil.getCustomerID(request);
            request.setAttribute("isDirectDownloadEnabled", PatchUtil.getInstance().isDSDirectDownloadEnabled());
                PatchUtil patchutil = PatchUtil.getInstance();
            boolean isManualPatchApproveEnabled = patchutil.isgeneralPatchSettingsEnabled(customerId,
                                                                                    "PATCH_APPROVAL");
            if (isManualPatchApproveEnabled) {
                request.setAttribute("isManualPatchApproveEnabled", "true");
            } else {
                request.setAttribute("isManualPatchApproveEnabled", "false");
            }
        	String viewName="LatestPatchesView";
        	String reportID="17054";
                        String pageID = "1207";

        	if(request.getParameter("selectedParentTab")!= null) {
                String selectedParentTab = request.getParameter("selectedParentTab").toString();
                if(selectedParentTab.equals("supported") ){ //NO I18N
                    viewName="SupportedPatchesView";
           	    reportID= "17055";
                }
                }
        	request.setAttribute("reportId", reportID);
        	request.setAttribute("viewName", viewName);
                request.setAttribute("pageId", pageID);
                DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
      return mapping.findForward(returnValue);
    }

    /**
     * Builds the all-systems page. It refreshes system counts for 1 to 999 managed computers,
     * redirects users without PatchMgmt_Read to the vulnerability report, then sets
     * health-category counts, view type, OS filters, update status and approval flags. During a
     * SQL sync it sends the user to the systems update-DB view.
     */
    public ActionForward allSystems(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try {
            PatchUtil patchutil = PatchUtil.getInstance();
            Long loginID = SYMClientUtil.getLoginId(request);
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            CustomerInfoUtil custMgr =  CustomerInfoUtil.getInstance();
            boolean isMsp = custMgr.isMSP();
            int managedcount = 0;
            try {    
            	managedcount = SoMUtil.getInstance().getManagedComputersCount(null);

            } catch (SyMException e) {
            	reportlogger.log(Level.SEVERE, "PatchDetailsAction.allSystems: Exception while getting managedCount", e);

            }
            // Only checkAndUpdateTechReports runs here, for any count from 1 to 999; there is no
            // full technician summary branch.
            if(managedcount > 0 && managedcount < 1000){
            	reportlogger.log(Level.INFO, "Patch Management all systems tab clicked: Calculating the system counts alone as the managed computer count is:"+managedcount);
                PatchSummaryUtil summUtil = PatchSummaryUtil.getInstance();
                summUtil.checkAndUpdateTechReports(loginID, customerID, 12);
            }
            String viewType = request.getParameter("viewType");//NO I18N

            // Users without the PatchMgmt_Read role are redirected to vulReport, with viewType
            // passed on as health: viewType=vul gives
            // /vulReport.do?actionToCall=vulReport&health=vul. Returning null stops all further
            // work.
            if (!request.isUserInRole("PatchMgmt_Read")) {//NO I18N
                String forwardUrl = "/vulReport.do?actionToCall=vulReport";//NO I18N
                if (viewType != null) {
                    forwardUrl = forwardUrl + "&health=" + viewType;//NO I18N
                }
                QuickLoadUtil.redirectURL(forwardUrl, request, response);
                return null;
            }
            request.getSession().setAttribute("selectedTab", CustomerInfoUtil.isPMP()? "PatchMgmt_Computer": "PatchMgmt");
            request.setAttribute("selectedTreeElem", "allSystems"); //NO I18N
            request.setAttribute("selectedMainTree", "systems"); //NO I18N  
            // Read once and used for applicablePatchesCount and for the recent update status
            // below.
            Properties patchReportDetails = patchutil.getPatchReportDetails();
            request.setAttribute("applicablePatchesCount", patchReportDetails);
        MessageProvider msgPro = MessageProvider.getInstance();
        msgPro.isAutoCloseCountFromBackEnd = false;
        // ALL_MANAGE_SYS_PAGE_MSG banners are loaded with the back-end auto-close count turned
        // off, then the flag is set back to true.
        Properties msgProperty = msgPro.getPropertiesList("ALL_MANAGE_SYS_PAGE_MSG", null, customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties", msgProperty);
        String scanDevice = SyMUtil.getSyMParameter("device_scan");
        ServletContext context = request.getSession().getServletContext();
        context.setAttribute("DEVICE_SCAN", scanDevice);//No I18N
            int allSysCount = 0;
            int highlyVulCount = 0;
            int vulCount = 0;
            int healthyCount = 0;
            // Same per-login, per-customer count map as the patch pages, read here through the
            // allSysCount, highlyVulCount, vulCount and healthyCount keys; a null or empty map
            // leaves all four at 0.
            HashMap countHash = PatchUtil.getInstance().getPatchCountHash(loginID, customerID);
            if (countHash != null && !countHash.isEmpty()) {
                allSysCount = (Integer) countHash.get("allSysCount"); //NO I18N
                highlyVulCount = (Integer) countHash.get("highlyVulCount"); //NO I18N
                vulCount = (Integer) countHash.get("vulCount"); //NO I18N
                healthyCount = (Integer) countHash.get("healthyCount"); //NO I18N
            }
            request.setAttribute("allSysCount", allSysCount); //NO I18N
            request.setAttribute("highlyVulCount", highlyVulCount); //NO I18N
            request.setAttribute("vulCount", vulCount); //NO I18N
            request.setAttribute("healthyCount", healthyCount); //NO I18N
            // highlyVul is the default view when viewType is missing.
            if(viewType!= null){
              request.setAttribute("viewType", viewType);
            }
            else{
              request.setAttribute("viewType", "highlyVul");
            }
            // osCategory and win10Version are copied as received, null included.
            request.setAttribute("osCategory",request.getParameter("osCategory"));
            request.setAttribute("win10Version",request.getParameter("win10Version"));

            String syncInProgress = DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress"); //NO I18N

            // During a SQL sync the systems variants updateDBNowSystems or updateDBNowSystemsTab
            // are returned, so the update status and approval flags below are never set.
            if (syncInProgress != null && syncInProgress.equalsIgnoreCase("true")) {
                PatchUtil patchUtil = PatchUtil.getInstance();
                request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
                patchUtil.setupdateDBParamsinRequest(request);
                if (CustomerInfoUtil.isPMP()){
                    return mapping.findForward("updateDBNowSystems");
                }else{
                    return mapping.findForward("updateDBNowSystemsTab");
                }
            }
            String dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress"); //NO I18N
           request.setAttribute("dbupdate_inprogress", dbupdate_inprogress);

           // Only afterReload=true computes the recent update status; otherwise the page gets
           // notDone.
           String afterReload = request.getParameter("afterReload"); //NO I18N
           if (afterReload != null && afterReload.equalsIgnoreCase("true")) {
            String recentUpdateStatus = patchutil.getrecentUpdateStatus(patchReportDetails);
            request.setAttribute("recentUpdateStatus", recentUpdateStatus); //NO I18N
            } else {
            request.setAttribute("recentUpdateStatus", "notDone"); //No I18N
            }
            // The same PATCH_APPROVAL setting the patch pages use, passed here under the attribute
            // name patchApproval.
            boolean isPatchApprovalEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerID,
	                                                                "PATCH_APPROVAL");
            if (isPatchApprovalEnabled) {
                request.setAttribute("patchApproval", "true");
            } else {
                request.setAttribute("patchApproval", "false");
            }
            request.setAttribute("isTechSummaryReq", patchutil.isTechSummaryRequired(loginID, customerID));
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("systemPMHealthViewTable");
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("systemPMViewTable");
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("systemPMHealthViewTable_Healthy");
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("systemPMHealthViewTable_Vul");
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("systemPMHealthViewTable_HighVul");

        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return mapping.findForward(CustomerInfoUtil.isPMP()?"allSystems_PMP":"allSystems");
    }

    /**
     * Redirect-only: opens allPatches on the missingPatch view and returns null so Struts does not
     * forward.
     */
    public ActionForward missingPatches(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try {
            QuickLoadUtil.redirectURL("/patchinfopatchdetails.do?actionToCall=allPatches&selectedTreeElem=allPatches&viewType=missingPatch", request, response);//No I18N
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return null;
    }

    /**
     * Redirect-only: opens allPatches on the installedPatch view.
     */
    public ActionForward installedPatches(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try {
            QuickLoadUtil.redirectURL("/patchinfopatchdetails.do?actionToCall=allPatches&selectedTreeElem=allPatches&viewType=installedPatch", request, response);//No I18N
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return null;
    }




    /**
     * Redirect-only: opens suppPatches on the Latest view with selectedTreeElem suppPatches.
     */
    public ActionForward latestPatches(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
            try {
                QuickLoadUtil.redirectURL("/patchinfopatchdetails.do?actionToCall=suppPatches&selectedTreeElem=suppPatches&viewType=Latest", request, response);//No I18N
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            return null;
        }

    /**
     * Passes no viewType, so suppPatches falls back to Latest; selectedTreeElem is latestPatches.
     */
    public ActionForward supportedPatches(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try {
            QuickLoadUtil.redirectURL("/patchinfopatchdetails.do?actionToCall=suppPatches&selectedTreeElem=latestPatches", request, response);//No I18N
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the patch information page for PATCHID. It groups dependent service packs and
     * affected service packs by product, and turns each row of the patch details model into a
     * hashpatch map of names, links, download status, size and dates. Only SyMException is
     * rethrown, wrapped with code 1001; other exceptions are printed and patchInfo is still
     * returned.
     */
    public ActionForward patchDetailsDO(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws SyMException {
        try {
            String patchId = request.getParameter("PATCHID"); //No I18N
            // A missing or non-numeric PATCHID throws NumberFormatException, which the generic
            // catch swallows, so patchInfo renders with no patch data.
            long patchID = Long.parseLong(patchId);
            request.setAttribute("PatchID", patchID);
            TableNavigatorModel patchDetailsDO = EPMDataProvider.getInstance().getPatchDetailsDO(patchID);
            TableNavigatorModel depspinfo = EPMDataProvider.getInstance().getDependentSPDO(patchID);
            List servicePack = new ArrayList();
            List affectedProducts = new ArrayList();

            if (depspinfo != null) {
                // Dependency rows come in as product name, service pack name and short name; short
                // names are collected per product from column 0, duplicates kept.
                int depsplen = depspinfo.getRowCount();
                if (depsplen > 0) {
                    HashMap hm = new HashMap();
                    for (int m = 0; m < depsplen; m++) { // Grouping the Dependent Service Packs for each Product(Fetched from the Table Model) in a single HashMap.
                        String prd_name = (String) depspinfo.getValueAt(m, 0);
                        String sp_name = (String) depspinfo.getValueAt(m, 1);
                        String shortname = (String) depspinfo.getValueAt(m, 2);
                        if (!hm.containsKey(prd_name)) {
                            Vector v = new Vector();
                            v.add(shortname);
                            hm.put(prd_name, v);
                        } else {
                            Vector v = (Vector) hm.get(prd_name);
                            v.add(shortname);
                            hm.put(prd_name, v);
                        }
                    }
                    
                    // Each product's Vector is printed with toString, which gives [a, b], and the
                    // outer brackets are cut off: [SP1, SP2] becomes SP1, SP2. An empty Vector
                    // prints [], which has length 2 and becomes the empty string.
                    Iterator dep_it = hm.entrySet().iterator();
                    String dep_product_name, dep_sp_names;
                    while (dep_it.hasNext()) {
                        Map.Entry entry = (Map.Entry) dep_it.next();
                        dep_product_name = (String) entry.getKey();

                        Vector v = (Vector) entry.getValue();
                        dep_sp_names = v.toString();
                        if(dep_sp_names.length() > 1) {
                           dep_sp_names = dep_sp_names.substring(1, dep_sp_names.length() - 1);
                        }
                        Hashtable h = new Hashtable();
                        h.put("productName", dep_product_name); //No I18N
                        h.put("spName", dep_sp_names); //No I18N
                        servicePack.add(h);
                    }
                    // dependentSP is set only when the dependency model has at least one row.
                    request.setAttribute("dependentSP", servicePack);
                }
            }
            Boolean isDirectDownloadEnabled = PatchUtil.getInstance().isDSDirectDownloadEnabled();
            // The page receives the Boolean as its string form, true or false.
            request.setAttribute("isDirectDownloadEnabled", isDirectDownloadEnabled.toString());
            HashMap productNames = new HashMap();
            String languages = null;
            if (patchDetailsDO != null) {
                String product_name;
                // Columns read per row: 0 patch id, 2 severity, 5 name, 7 product, 9 service pack,
                // 10 reboot, 11 KB id, 12 bulletin id, 15 path, 17 CVE, 18 bugtraq, 19 download
                // status, 20 size, 21 superseded bulletin, 22 type, 23 bulletin location, 24
                // description, 25 release date, 26 support date.
                for (int i = 0; i < patchDetailsDO.getRowCount(); i++) { // Grouping the Service Packs for each Product(Fetched from the Table Model) in a single HashMap.
                    product_name = (String) patchDetailsDO.getValueAt(i, 7);
                    // Unlike the dependency grouping above, service pack names here are added only
                    // when not already in the product's Vector.
                    if (productNames.get(product_name) == null) {
                        Vector spnames = new Vector();
                        spnames.add((String) patchDetailsDO.getValueAt(i, 9));
                        productNames.put(product_name, spnames);
                    } else {
                        Vector spnames = (Vector) productNames.get(product_name);
                        if (!spnames.contains((String) patchDetailsDO.getValueAt(i, 9))) {
                            spnames.add((String) patchDetailsDO.getValueAt(i, 9));
                        }
                        productNames.put(product_name, spnames);
                    }
                    Hashtable hashpatch = new Hashtable();
                    hashpatch.put("PatchID", patchDetailsDO.getValueAt(i, 0));
                    hashpatch.put("PatchName", patchDetailsDO.getValueAt(i, 5));
                    hashpatch.put("Reboot", patchDetailsDO.getValueAt(i, 10));
                    hashpatch.put("severity", patchDetailsDO.getValueAt(i, 2));
                    String kbId = (String) patchDetailsDO.getValueAt(i, 11);
                    hashpatch.put("MSKnowledgebase", kbId);
                    Object bug = patchDetailsDO.getValueAt(i, 18);
                    Object cve = patchDetailsDO.getValueAt(i, 17);
                    Object status = patchDetailsDO.getValueAt(i, 19);
                    Object size = patchDetailsDO.getValueAt(i, 20);
                    // bugtraqid, cveid, supercededBulletin and type are added only when their
                    // columns are non-null, so the page must expect these keys to be missing.
                    if (bug != null) {
                        hashpatch.put("bugtraqid", bug);
                    }
                    if (cve != null) {
                        hashpatch.put("cveid", cve);
                    }
                    // Download status text: a null status gives the not-yet-downloaded message;
                    // PATCH_DLOAD_AVAILABLE or PATCH_DLOAD_SUCCESS gives the downloaded message;
                    // every other status value gives the download-failed message.
                    if (status != null) {
                        int intstatus = ((Integer) status).intValue();
                        if (intstatus != StatusConstants.PATCH_DLOAD_AVAILABLE && intstatus != StatusConstants.PATCH_DLOAD_SUCCESS) {
                            hashpatch.put("downloadstatus", I18N.getMsg("dc.patch.download.Download_Failed",new Object[]{ }));
                        } else {
                            hashpatch.put("downloadstatus", I18N.getMsg("dc.patch.patchviews.Downloaded",new Object[]{ }));
                        }
                    } else {
                        hashpatch.put("downloadstatus", I18N.getMsg("dc.patch.patchviews.Not_yetdownloaded",new Object[]{ }));
                    }
                    if (patchDetailsDO.getValueAt(i, 21) != null) {
                        hashpatch.put("supercededBulletin", patchDetailsDO.getValueAt(i, 21));
                    }
                    // patchType stays 0 when column 22 is null, and that 0 then steers both link
                    // choices below.
                    Integer patchType = 0;
                    if (patchDetailsDO.getValueAt(i, 22) != null) {
                        patchType = (Integer) patchDetailsDO.getValueAt(i, 22);
                        hashpatch.put("type", patchType);
                    }
                    String bulletinId = (String) patchDetailsDO.getValueAt(i, 12);
                    hashpatch.put("BulletinID", bulletinId);

                    // Bulletin link order: a stored location in column 23 wins. Otherwise patch
                    // type 0 with a patch id of at most 90001 gets a bulletin-page URL built from
                    // the bulletin id, and everything else gets a knowledge-base URL built from
                    // the KB id. Example: type 0 with id 50000 and no location gives the bulletin
                    // URL; id 100000 gives the KB URL.
                    String bulletinLink = null;
                    if (patchDetailsDO.getValueAt(i, 23) != null) {
                        bulletinLink = (String) patchDetailsDO.getValueAt(i, 23);
                    }
                    else if((patchType.intValue() == 0) && (patchID <= 90001))
                    {
                        bulletinLink = "http://technet.microsoft.com/en-us/security/bulletin/" + bulletinId;
                    }
                    else
                    {
                        bulletinLink = "http://support.microsoft.com/default.aspx?kbid=" + kbId;
                    }
                    
                    // Type 0 always gets a KB link built from kbId; every other type reuses the
                    // bulletin link, so for them both links are the same.
                    String kbLink = null;
                    if (patchType.intValue() == 0) {
                        kbLink = "http://support.microsoft.com/default.aspx?kbid=" + kbId;
                    }
                    else {
                        kbLink = bulletinLink;
                    }

                    if (kbLink != null) {
                        hashpatch.put("KBLink", kbLink);
                    }

                    if (bulletinLink != null) {
                        hashpatch.put("BulletinLink", bulletinLink);
                    }

                    // Size is divided by 1024 as a Float, a 0 is added to the text, and anything
                    // longer than four characters is cut to two decimals without rounding.
                    // Examples: 2048 gives 2.0 then 2.00, kept; 1000 gives 0.9765625 then
                    // 0.97656250 then 0.97; 512000 gives 500.00. The size must print as a number
                    // or new Float throws.
                    if (size != null) {
                        Float patchsize = (new Float(size.toString())) / 1024;
                        String patchSize = patchsize.toString();
                        patchSize = patchSize + "0";
                        if (patchSize.indexOf(".") != -1 && patchSize.length() > 4)//No I18N
                        {
                            patchSize = patchSize.substring(0, patchSize.indexOf(".") + 3);
                        }
                        hashpatch.put("patchSize", patchSize);
                    }
                    // Languages are looked up with the requested patchID on every row, not the
                    // row's own id from column 0, so every row gets the same string.
                    languages = EPMPatchUtil.getInstance().getLanguagesSupported(patchID);
                    hashpatch.put("Language", languages);

                    // path and patchinfo are overwritten on every row, so with several rows the
                    // page sees the last row. hashpatch is put on the request before its
                    // description and dates are added; this works because the attribute holds the
                    // same map object.
                    request.setAttribute("path", patchDetailsDO.getValueAt(i, 15));
                    request.setAttribute("patchinfo", hashpatch); //No I18N
                    String patchDescription = "--";//No I18N
                    if(patchDetailsDO.getValueAt(i, 24) != null)
                    {
                        patchDescription = (String)patchDetailsDO.getValueAt(i, 24);
                    }
                    hashpatch.put("patchDescription",patchDescription);

                    // Release and support dates are long values shown as MMM dd, yyyy; a null
                    // column shows --.
                    String releaseDate = "--";
                    if(patchDetailsDO.getValueAt(i, 25) != null)
                    {
                    long relDate = (Long)patchDetailsDO.getValueAt(i, 25);
                    releaseDate = DateTimeUtil.longdateToString(relDate,"MMM dd, yyyy");
                    }
                    hashpatch.put("releaseDate",releaseDate);//No I18N

                    String supportdate = "--";
                    if (patchDetailsDO.getValueAt(i, 26) != null) {
                        long relDate = (Long) patchDetailsDO.getValueAt(i, 26);
                        supportdate = DateTimeUtil.longdateToString(relDate, "MMM dd, yyyy");
                    }
                    hashpatch.put("supportdate", supportdate); //No I18N

                }
            }
            // Affected products use the same bracket stripping on the deduplicated service pack
            // list; products come out in HashMap iteration order, which is not defined.
            Iterator it = productNames.entrySet().iterator();
            String product_name, sp_names;
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                product_name = (String) entry.getKey();
                Vector sp_names1 = (Vector) entry.getValue();
                sp_names = sp_names1.toString();
                if(sp_names.length() > 1)
                {
                   sp_names = sp_names.substring(1, sp_names.length() - 1);
                }
                Hashtable h = new Hashtable();
                h.put("product", product_name);
                h.put("spName", sp_names);
                affectedProducts.add(h);
            }
            request.setAttribute("affectedProducts", affectedProducts);
        } catch (SyMException dae) {
            // The SyMException is logged, printed and rethrown wrapped in a new SyMException with
            // code 1001, so the caller, not this page, handles it.
            logger.log(Level.WARNING, "Caught exception while creating DO for Registry Config.", dae);
            dae.printStackTrace();
            throw new SyMException(1001, dae);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapping.findForward("patchInfo");
    }
    /**
     * Builds the bulletin page for BULLETINID and PATCHID. It groups the bulletin's patches by
     * product and short name, adds that list to the detail map from getBulletInDetailsHash, picks
     * the bulletin link and forwards to bulletinInfo. Every exception is logged and swallowed, so
     * a bad PATCHID still renders bulletinInfo without bulletinDetails.
     */
    public ActionForward bulletinDetailsDO(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws SyMException {
        try {

            String bulletinId = request.getParameter("BULLETINID");//NO I18N
            String patchid = request.getParameter("PATCHID");
            long patchID = Long.parseLong(patchid);


            // Each row is patch name, product name and short name; a model with no rows leaves
            // servicelist empty.
            TableNavigatorModel patchinfo = EPMDataProvider.getInstance().getPatchesforBulletin(bulletinId);
            int len = patchinfo.getRowCount();
            Vector v;
            List servicelist = new ArrayList();
            if (len > 0) {
                // hm maps each patch name to its distinct products, and hm1 maps
                // patchName#productName to that pair's short names, duplicates kept. Rows (P1,
                // Office, SP1), (P1, Office, SP2) and (P1, Word, SP1) give hm {P1=[Office, Word]}
                // and hm1 {P1#Office=[SP1, SP2], P1#Word=[SP1]}.
                HashMap hm = new HashMap();
                HashMap hm1 = new HashMap();
                for (int m = 0; m < len; m++) {
                    String patchname = (String) patchinfo.getValueAt(m, 0);
                    String productname = (String) patchinfo.getValueAt(m, 1);
                    String shortname = (String) patchinfo.getValueAt(m, 2);
                    String key1 = patchname + "#" + productname;

                    if (!hm.containsKey(patchname)) {
                        v = new Vector();
                        v.add(productname);
                        hm.put(patchname, v);

                        Vector v1 = new Vector();
                        v1.add(shortname);
                        hm1.put(key1, v1);

                    } else {
                        v = (Vector) hm.get(patchname);
                        if (!v.contains(productname)) {
                            v.add(productname);
                        }
                        hm.put(patchname, v);
                        if (hm1.containsKey(key1)) {
                            Vector v1 = (Vector) hm1.get(key1);
                            v1.add(shortname);
                            hm1.put(key1, v1);
                        } else {
                            Vector v1 = new Vector();
                            v1.add(shortname);
                            hm1.put(key1, v1);
                        }
                    }
                }

                // One entry per patch, each holding patchName and a productList. Patches come out
                // in HashMap order.
                Iterator patch_it = hm.entrySet().iterator();
                int patch_idx = 0;
                while (patch_it.hasNext()) {
                    patch_idx++;
                    Map.Entry entry = (Map.Entry) patch_it.next();
                    String patchname = (String) entry.getKey();
                    Vector v1 = (Vector) entry.getValue();
                    String productnames = v1.toString();
                    if(productnames.length() > 1) {
                       productnames = productnames.substring(1, productnames.length() - 1);
                    }
                    Hashtable h = new Hashtable();
                    String t1;
                    String t2;
                    h.put("patchName", patchname);//No I18N

                    List productList = new ArrayList();
                    // Each product's spName is the hm1 Vector printed with toString, brackets
                    // kept, for example [SP1, SP2]; patchDetailsDO strips those brackets.
                    for (int i = 0; i < v1.size(); i++) {
                        Hashtable product = new Hashtable();
                        product.put("productName", v1.get(i));//NO I18N
                        t1 = (String) v1.get(i);
                        String key = patchname + "#" + t1;
                        t2 = hm1.get(key).toString();
                        product.put("spName", t2);//NO I18N
                        productList.add(product);
                    }
                    h.put("productList", productList);//NO I18N

                    servicelist.add(h);

                }
            }
            // The map from getBulletInDetailsHash must hold an Integer patchType; when there is no
            // locationPath, a null patchType throws on intValue, and the catch then drops
            // bulletinDetails.
            HashMap bulletinDet = EPMDataProvider.getInstance().getBulletInDetailsHash(bulletinId,patchID);
            bulletinDet.put("bulletinPatches",servicelist); //No I18N
            String kbId = (String)bulletinDet.get("kbId");
            Integer patchType = (Integer)bulletinDet.get("patchType");
            String bulletinLink = null;
            Object locationPath = bulletinDet.get("locationPath");
            // Same link order as patchDetailsDO: the stored locationPath, then a bulletin-page URL
            // for type 0 with id at most 90001, otherwise a KB URL from kbId.
            if(locationPath != null)
            {
                bulletinLink = locationPath.toString();
            }
            else if((patchType.intValue() == 0) && (patchID <= 90001))
            {
                bulletinLink = "http://technet.microsoft.com/en-us/security/bulletin/" + bulletinId;
            }
            else
            {
               bulletinLink = "http://support.microsoft.com/default.aspx?kbid=" + kbId;
            }

             if (bulletinLink != null)
            {
                bulletinDet.put("BulletinLink", bulletinLink);
            }

            request.setAttribute("bulletinDetails",bulletinDet);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while creating DO for Bulletin Details.", ex);
        }
        return mapping.findForward("bulletinInfo");
    }

    /**
     * Builds the affected-systems list for one patch. It picks the list view from the
     * declinePatch, Missing and Failed flags, chooses the forward from the calling context (patch
     * tree, apd or autoPatch task, Admin tab or reports module), and loads the user's domain,
     * remote office and custom group filter lists. Any exception is logged and passed to
     * SYMClientUtil.handleException with code 1001 and the configFailure forward.
     */
    public ActionForward getAffectedSystemDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws SyMException {
        PatchUtil patchUtil = null;
        String forwardString = null;
        try
        {
            Long loginID = SYMClientUtil.getLoginId(request);
            String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
            request.setAttribute("isDemoMode", isDemoMode);
            patchUtil = PatchUtil.getInstance();
            String installed = request.getParameter("Installed");
            String missing = request.getParameter("Missing");
            String unscanned = request.getParameter("unscanned");
            String failed = request.getParameter("Failed"); //NO I18N
            String search = request.getParameter("search");
            request.setAttribute("search", search); //NO I18N
            String declinePatch = request.getParameter("declinePatch");
            String patchId = request.getParameter("PATCHID");
            // A missing or non-numeric PATCHID throws here and ends in the configFailure handling
            // below.
            long patchID = Long.parseLong(patchId);
            Column collectionColumn = null;
            request.setAttribute("patchName", EPMPatchUtil.getInstance().getPatchName(patchID)); //NO I18N
            request.setAttribute("patchDescription", EPMPatchUtil.getInstance().getPatchDescription(patchID)); //NO I18N
            request.setAttribute("isUninstallSupport", EPMPatchUtil.getInstance().isUninstallSupport(patchID)); //NO I18N
            request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
            SchedulerUtil scheduleUtil = new SchedulerUtil();
            Properties prop = scheduleUtil.executionTime("AutoPatchScheduler");
            request.setAttribute("schedulerDetails", prop);
            request.setAttribute("PatchID", patchID);
            String viewName = "AffectedSystemsView";
            // The view starts as DeclineAffectedSystemsView when declinePatch is true, otherwise
            // AffectedSystemsView; the Missing and Failed flags below can still change it to
            // FailedSystemsView, so they win over declinePatch.
            if (declinePatch != null && declinePatch.equals("true")) { //No I18N
                viewName = "DeclineAffectedSystemsView";
                request.setAttribute("declinePatch", declinePatch);
                request.setAttribute("status", "DeclinePatch");
            }
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("AffectedSystemsView");
            String dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress"); //NO I18N
            request.setAttribute("dbupdate_inprogress", dbupdate_inprogress);
            // The customer id comes from CustomerInfoUtil here, not from
            // MSPWebClientUtil.getCustomerID(request) as in the page methods.
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            request.setAttribute("isTechSummaryReq", patchUtil.isTechSummaryRequired(loginID, customerID));
            // The patch-tree path is used unless reportsModule is present or selectedTreeElem is
            // 71. On it, apd and autoPatch both copy taskId and tabSelection and pick
            // affectedSystemsAdmin for selectedTab Admin, affectedSystemsPmpAPD in PMP mode, or
            // else affectedSystems. Any other tree element gives affectedSystemsPMP in PMP mode,
            // or keeps affectedSystems with session tab PatchMgmt.
            if (request.getParameter("reportsModule") == null && (request.getParameter("selectedTreeElem") == null || !request.getParameter("selectedTreeElem").equals("71") )){
                forwardString = "affectedSystems";
                if("apd".equals(request.getParameter("selectedTreeElem")))
                {
                    request.setAttribute("taskId", request.getParameter("taskId")); //NO I18N
                    request.setAttribute("tabSelection", request.getParameter("tabSelection")); //NO I18N
                    if("Admin".equals(request.getParameter("selectedTab")))
                    {
                        forwardString = "affectedSystemsAdmin";
                    }
                    else if(CustomerInfoUtil.isPMP())
                    {
                      forwardString = "affectedSystemsPmpAPD";
                    }
                    // The session tab is set from the raw selectedTab parameter; when it is
                    // missing, setAttribute with null removes the session attribute, as the
                    // servlet API specifies.
                    request.getSession().setAttribute("selectedTab", request.getParameter("selectedTab")); //NO I18N
                }else if("autoPatch".equals(request.getParameter("selectedTreeElem"))){
                    request.setAttribute("taskId", request.getParameter("taskId")); //NO I18N
                    request.setAttribute("tabSelection", request.getParameter("tabSelection")); //NO I18N
                    if("Admin".equals(request.getParameter("selectedTab")))
                    {
                        forwardString = "affectedSystemsAdmin";
                    }
                    else if(CustomerInfoUtil.isPMP()){
                      forwardString = "affectedSystemsPmpAPD";
                    }
                    request.getSession().setAttribute("selectedTab", request.getParameter("selectedTab")); //NO I18N
                }
                else if(CustomerInfoUtil.isPMP()){
                    forwardString = "affectedSystemsPMP"; //NO I18N
                    request.setAttribute("selectedTab", "PatchMgmt_Computer"); //No I18N
                }
                else{
                    request.getSession().setAttribute("selectedTab", "PatchMgmt"); //NO I18N
                }
                request.setAttribute("selectedTreeElem", request.getParameter("selectedTreeElem")); //NO I18N
                request.setAttribute("selectedMainTree","systems"); //No I18N
            }else{
                // Reports path: forwards to affectedSystemsReport with tree element 71 and report
                // category 3000, unless selectedTab is PatchMgmt, which sends it back to
                // affectedSystems with tree element patchReport. SYMReportUtil.setViewList runs in
                // both cases.
                forwardString = "affectedSystemsReport";
                request.getSession().setAttribute("selectedTab", "Reports"); //NO I18N
                request.setAttribute("selectedTreeElem", String.valueOf(71)); //NO I18N
                request.setAttribute("reportsModule", "true"); //NO I18N
                request.setAttribute("reportCategory", String.valueOf(3000)); //NO I18N
                if(request.getParameter("selectedTab")!= null && request.getParameter("selectedTab").equals("PatchMgmt")){
                           forwardString = "affectedSystems";
                           request.setAttribute("selectedTreeElem", "patchReport"); //NO I18N
                           request.getSession().setAttribute("selectedTab", "PatchMgmt"); //NO I18N
                       }
                SYMReportUtil.setViewList(request);
            }
            // The flags are checked in the order Installed, Missing, Failed, so when several are
            // true the last one sets status and overwrites DeclinePatch too. Missing and Failed
            // both pick FailedSystemsView, and only Failed trims that view's columns.
            if (installed != null && installed.equals("true")) {
                request.setAttribute("Installed", installed);
                request.setAttribute("status", "Available");
            }
            if (missing != null && missing.equals("true")) {
                request.setAttribute("Missing", missing);
                request.setAttribute("status", "Missing");
                viewName = "FailedSystemsView";
            }
            if (failed != null && failed.equals("true")) {
                request.setAttribute("Failed", failed);
                request.setAttribute("status", "Failed");
                viewName = "FailedSystemsView";
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("FailedSystemsView");
            }
            if (unscanned != null && unscanned.equals("true")) {
              request.setAttribute("unscanned", unscanned); //NO I18N
            }
            request.setAttribute("viewName", viewName);
            String domain,branchId;
            // Filter order: it starts as domain. A branchId other than -1 switches to branch and
            // replaces the filterVal taken from domain. Any customGroup parameter, even all,
            // switches to customGroup. Example: domain CORP with branchId 5 gives filterVal 5 and
            // selectedFilter branch.
            String selectedFilter = "domain";  //No I18N
            domain = request.getParameter("domain");//No I18N
            if(domain != null && !"all".equals(domain)){
                request.setAttribute("filterVal", domain);
            }
            branchId = request.getParameter("branchId");//No I18N
            if(branchId != null && ! ("-1".equals(branchId))){
                request.setAttribute("filterVal", branchId);
                request.setAttribute("branchId",branchId);
                selectedFilter = "branch";//No I18N
            }
            // Null lists from DCCoreUserHandler become empty lists, so the size attributes read 0
            // instead of failing.
            List allDomainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
            allDomainList = allDomainList == null ? new ArrayList () : allDomainList;
            request.setAttribute("domainList",allDomainList);//No I18N
            request.setAttribute("domainListSize",allDomainList.size());//No I18N
            if(domain!= null) {
                request.setAttribute("domain",domain);//No I18N
            }
            else{
                request.setAttribute("domain", "all");//No I18N
            }

            List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginID);
            remoteOfficeList = remoteOfficeList == null ? new ArrayList () : remoteOfficeList;
                            request.setAttribute("remoteOfficeList",remoteOfficeList);//No I18N
                            request.setAttribute("remoteOfficeListSize",remoteOfficeList.size());//No I18N

            List customGpList = DCCoreUserHandler.getUserMappingCG(loginID);
            customGpList = customGpList == null ? new ArrayList () : customGpList;
            request.setAttribute("customGpList",customGpList);//No I18N
            request.setAttribute("customGpListSize",customGpList.size());//No I18N
            String customGroup = request.getParameter("customGroup");
            if(customGroup != null) {
                request.setAttribute("customGroup",customGroup);//No I18N
                selectedFilter = "customGroup"; //No I18N
            }
            else{
                request.setAttribute("customGroup", "all");//No I18N
            }
            request.setAttribute("selectedFilter",selectedFilter);//No I18N
            // A new PatchDeploymentAction is created only to call setLastScanTime with this
            // request.
            PatchDeploymentAction deploy_action = new PatchDeploymentAction();
            deploy_action.setLastScanTime(request);
      }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while getting affectedsystemcount for a patchID", ex);
            return SYMClientUtil.handleException(new SyMException(1001, ex), request, mapping, "configFailure");
        }
        // forwardString is assigned on every path of the reports check, so a successful run always
        // forwards to a named page.
        return mapping.findForward(forwardString);
    }

    /**
     * AJAX endpoint: writes the service packs of productId as XML and returns null because the
     * response is already written; a missing or empty productId writes nothing at all.
     */
    public ActionForward getServicePack(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws SyMException {
        String productId = request.getParameter("productId"); //NO I18N
        request.setAttribute("productId", productId);
        addServicePack(response, productId);
        return null;
    }

    /**
     * Converts the DataObject from getServicePacksDO into XML under the ServicePack element in
     * memory, then prints it with content type text/xml. A non-numeric productId throws
     * NumberFormatException, which none of the three catches handles, so it reaches the caller.
     */
    private void addServicePack(HttpServletResponse response, String productId) {
        ByteArrayOutputStream outNode = null;
        try {
            if (productId != null && !productId.equals("")) { //No I18N
                DataObject servicePack = EPMDataProvider.getInstance().getServicePacksDO(Integer.valueOf(Integer.parseInt(productId)));
                outNode = new ByteArrayOutputStream();
                Do2XmlConverter.transform(servicePack, outNode, "ServicePack");
                response.setContentType("text/xml"); //No I18N
                PrintWriter out = response.getWriter();
                out.print(outNode.toString());
            }

        } catch (DataAccessException exp) {
            logger.log(Level.WARNING, "Caught DataAccessException while getting service pack details.", exp);
            exp.printStackTrace();
        } catch (Do2XmlConverterException exp) {
            logger.log(Level.WARNING, "Caught Do2XmlConverterException while getting service pack details.", exp);
            exp.printStackTrace();
        } catch (IOException exp) {
            logger.log(Level.WARNING, "Caught IOException while getting service pack details.", exp);
            exp.printStackTrace();
        } finally {
            try {
                if (outNode != null) {
                    outNode.close();
                }
            } catch (IOException e) {
                logger.log(Level.WARNING, "Exception has occured while closing the streams in createXMLObject", e);//No I18N
            }
        }
    }

    /**
     * AJAX endpoint that regenerates patch summaries. For the current customer, or for every
     * customer in the database when no current customer is set, it requests a technician summary
     * when isTechSummaryRequired holds and a resource summary otherwise. It then writes updated,
     * failed or Caught exception as plain text.
     */
    public ActionForward startReportUpdation(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String responseMsg = "failed";
        logger.log(Level.INFO, "Going to update patch report..."); //No I18N
        try {
            PatchReportHandler reportHandler = new PatchReportHandler();
            String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(); 
            Long custArray[]=null;
            Long customerID=CustomerInfoUtil.getInstance().getCustomerId();   
            // A null current customer id means all customers are processed; three ids from
            // getCustomerIdsFromDB give three updatePatchStatus calls.
            if(customerID == null){
               custArray = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();   
            }else{
              custArray = new Long[] {customerID};
            }
            for(int i =0; i< custArray.length; i++){
            Properties prop = new Properties();
            prop.put("userName", userName);
            prop.put("customerId", custArray[i]);
            prop.put("TECH_ID", SYMClientUtil.getLoginId(request));
            boolean isTechSummaryReq = PatchUtil.getInstance().isTechSummaryRequired(SYMClientUtil.getLoginId(request), custArray[i]);
             if(isTechSummaryReq){
                  prop.put("IS_TECH_SUMMARY", "true");
             } else{
                  prop.put("IS_RES_SUMMARY", "true");
             }
            reportHandler.updatePatchStatus(prop);
            // responseMsg becomes updated after the first successful customer; with an empty
            // customer array it stays failed.
            responseMsg = "updated";
            }
        } catch (Exception exp) {
            // The finally block still runs before return null takes effect, so Caught exception is
            // written to the client.
            responseMsg = "Caught exception";
            logger.log(Level.WARNING, "Caught exception while updating patch report.......", exp);
            return null;
        } finally {
            // Writing in finally makes both the success and failure paths send exactly one line.
            PrintWriter output = response.getWriter();
            output.println(responseMsg);
        }


        return null;
    }
     /**
      * Sets the PatchMgmtSupportLink parameter to Hide and answers Success; the request is not
      * read.
      */
     public ActionForward closeLink(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        logger.log(Level.INFO, "closeLink function called"); //NO I18N
        String messagedata = "Success"; //No I18N
        SyMUtil.updateSyMParameter("PatchMgmtSupportLink", "Hide"); //NO I18N
        response.getWriter().write(messagedata);
        logger.log(Level.INFO, "closeLink function ended"); //NO I18N
        return null;
    }

    /**
     * Regenerates patch resource XMLs and then patch scan XMLs, each for the arguments 1 and 2. It
     * answers Success even when generation throws, because the exception is only printed.
     */
    public ActionForward generateFailedXMLs(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        logger.log(Level.INFO, "generateFailedXMLs function called"); //NO I18N
        String messagedata = "Success"; //No I18N
        try{
        logger.log(Level.INFO, "*******************Started Generating Patch Resources,windows applications XMLs*****************************"); //NO I18N
        ScanXmlGenerator.generatePatchResources(Integer.valueOf(1));
        ScanXmlGenerator.generatePatchResources(Integer.valueOf(2));
        logger.log(Level.INFO, "*******************Started Generating Patch Scan Data XMLs*****************************"); //NO I18N
        ScanXmlGenerator.generatePatchScanXMLs(1);
        ScanXmlGenerator.generatePatchScanXMLs(2);
        logger.log(Level.INFO, "*******************Completed Generating Patch Scan Data XMLs*****************************"); //NO I18N
    }catch(Exception ee){
    ee.printStackTrace();
    }
        response.getWriter().write(messagedata);
        logger.log(Level.INFO, "generateFailedXMLs function ended"); //NO I18N
        return null;
    }
    /**
     * Declines the patches in excludedPatchList for each customer in selectedCustomerList within
     * the custom group groupResourceId. Per customer it records the decline, queues an
     * AsynPatchTask, regenerates the declined-patch XML, runs SQL templates over the affected
     * patches and resources, logs an event and regenerates a patch summary. It writes no response
     * body and returns null.
     */
    public ActionForward excludePatches(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            PatchReportHandler reportHandler = new PatchReportHandler();
            // Suspended before any work and resumed in finally, so the scan queue stays paused for
            // the whole decline even if it fails partway.
            PatchUtil.getInstance().suspendPatchScanQueue(); //No I18N
            SyMUtil.updateSyMParameter("decline_patch_inprogress", "true"); //No I18N   
            RelationalAPI relapi = RelationalAPI.getInstance();
            PatchDeclineHandler patchHandler = new PatchDeclineHandler();
            Long customerId=null;
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();  
            dcEventLogUtil=DCEventLogUtil.getInstance();
            
            
            String selectedCustomerList = request.getParameter("selectedCustomerList");
            // Without selectedCustomerList only the current customer is processed; a null current
            // customer id makes toString throw, and only the finally block runs.
            if(selectedCustomerList == null || selectedCustomerList.equals("")){
                selectedCustomerList = CustomerInfoUtil.getInstance().getCustomerId().toString();
            }
            // description is URL-encoded and decoded as UTF-8, giving the same text back; without
            // the parameter the description is --.
            String desc = "--";
            if(request.getParameter("description") != null){
                    desc = URLEncoder.encode(request.getParameter("description"),"UTF-8"); //No I18N
                    desc = URLDecoder.decode(desc,"UTF-8"); //No I18N
            }
            String[] customers = selectedCustomerList.split(",");
            int customerLen=customers.length;
            
            // groupResourceId is required; a missing value makes Long.valueOf throw
            // NumberFormatException before any customer is touched.
            String customGroupId = request.getParameter("groupResourceId");//NO i18N
            int groupCategory = CustomGroupingHandler.getCustomGroupCategory(Long.valueOf(customGroupId));

        for(int c=0; c<customerLen; c++){

                customerId=Long.parseLong(customers[c]);
                List actualdeclinedPatchList = patchHandler.getDeclinedPatchList(customerId);
                
                // Category 10 replaces the group id with the customer's all-managed group resource
                // id from getAllManagedGroupResourceId with 1, so each customer in a
                // multi-customer run uses its own group. Any other category adds the patches
                // already declined for the custom group to the customer's list, or uses them as
                // the list when it is null.
                if(groupCategory == 10){                                                                                
                    customGroupId = CustomGroupingHandler.getAllManagedGroupResourceId(customerId, 1)+"";
                }
                else{
                    List actualdeclinedPatchesForCG = patchHandler.getDeclinedPatchesForCG(Long.valueOf(customGroupId));
                    if(actualdeclinedPatchList != null){
                        actualdeclinedPatchList.addAll(actualdeclinedPatchesForCG);
                    }
                    else{
                        actualdeclinedPatchList = actualdeclinedPatchesForCG;
                    }
                }
                // excludedPatchList entries are id_language pairs, and only the first
                // excludedPatchCount entries are read. Language suffixes are dropped and ids
                // deduplicated, and ids already declined are skipped. 101_1,101_2,205_1 with count
                // 3 and 205 already declined gives [101].
                String newlyDecPatches = request.getParameter("excludedPatchList");
                int newlyDecPatchesCount = Integer.parseInt(request.getParameter("excludedPatchCount"));
                String[] newdecPatches = newlyDecPatches.split(",");
                ArrayList newPatchList  = new ArrayList();
                // newlyDecPatches is cleared here and filled again later with the comma list of
                // affected patches.
                newlyDecPatches = "";
                for(int i=0;i<newlyDecPatchesCount;i++){
                    String [] splitPatchWithlang = newdecPatches[i].split("_");
                    Long actualPatch = Long.parseLong(splitPatchWithlang[0]);
                    if(!newPatchList.contains(actualPatch) && (actualdeclinedPatchList == null || !actualdeclinedPatchList.contains(actualPatch))){
                        newPatchList.add(actualPatch);
                    }
                }
               
                int actualSize = newPatchList.size();
                // A customer with no new patches is skipped entirely and the loop moves to the
                // next one.
                if(actualSize > 0){
                Long[] newPatch = (Long[]) newPatchList.toArray(new Long[newPatchList.size()]);
                String i18n = "dc.patch.declinepatch.declined_patch_success";
                
                    // The decline group row for this group, user and description is added or
                    // updated before the patches are attached to it.
                    patchHandler.addOrUpDateDeclinedPatchGroup(Long.valueOf(customGroupId), userID, desc);
                
                patchHandler.addToDeclinedPatches(newPatch, customerId, userID, Long.valueOf(customGroupId));
                                                      
                // AsynPatchTask runs with OPERATION_TYPE 101 and type 3 here; approvePatch uses
                // the same operation type with type 1 for approval and type 2 for unapproval.
                String taskClassName =  "com.adventnet.sym.server.patch.task.AsynPatchTask"; //NO I18N
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("schedulerTime", System.currentTimeMillis()); //NO I18N
                Properties taskProps = new Properties();
                taskProps.put("customerID", customerId); //NO I18N
                taskProps.put("OPERATION_TYPE", "101");//NO I18N
                ArrayList approvedNewPatches = newPatchList;
                // Outside category 10 only the new patches returned by
                // getApprovedPatchListOnlyPatches go to the task; category 10 sends all of them.
                if(groupCategory != 10){
                    approvedNewPatches = new PatchConfigUtil().getApprovedPatchListOnlyPatches(customerId,newPatch);          
                }
                taskProps.put("patchesList", (Long[]) approvedNewPatches.toArray(new Long[approvedNewPatches.size()]));//NO I18N
                taskProps.put("approvalSettings", false);//NO I18N
                taskProps.put("type", 3);//NO I18N
                taskProps.put("loginId", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
                // Category 10 also clears partial declines of these patches for the group and adds
                // them to the customer-wide declined list.
                if(groupCategory == 10){ 
                    PatchDeclineHandler.removePartiallyDeclinedPatches(customerId, Long.valueOf(customGroupId), newPatch);
                    patchHandler.addToDeclinedPatchList(newPatch, customerId, userID);
                }

               // With manual approval on, the newly declined patches are taken out of the test
               // group.
               boolean isManualPatchApproveEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId,
                   "PATCH_APPROVAL");
                if(isManualPatchApproveEnabled){
                    new PatchConfigUtil().removeDeclinedPatchesFromTestGroup(newPatch,customerId);
                }
                if(groupCategory == 10){ 
                    PatchUtil.getInstance().generateCpsXml(customerId);
                }
                // The declined-patch XML is rebuilt for every category, while the CPS XML above is
                // rebuilt only for category 10.
                patchHandler.generateDeclinedPatchesXML(customerId);
                // Category 2 skips the affected patch and resource work, the event log and the
                // summary below; every other category runs it, passing the custom group id to the
                // lookups unless the category is 10.
                if(groupCategory != 2)
                {
                    ArrayList affectedPatchesToDecline = new ArrayList();
                    if(groupCategory == 10){                                                                                
                        affectedPatchesToDecline = PatchUtil.getInstance().getAffectedPatches(newPatchList,new Long[]{customerId},null);
                    }
                    else{
                        affectedPatchesToDecline = PatchUtil.getInstance().getAffectedPatches(newPatchList,new Long[]{customerId},null, Long.valueOf(customGroupId));
                    }
                    int affectedPatchSize = affectedPatchesToDecline.size();

                    // getAffectedResources gets a shallow clone, and that same clone is later sent
                    // as PATCH_LIST; the original list builds the comma string.
                    if(affectedPatchSize > 0){
                    ArrayList clonedaffectedPatches = (ArrayList)affectedPatchesToDecline.clone();
                    ArrayList affectedResources = null;
                    if(groupCategory == 10){  
                        affectedResources = PatchUtil.getInstance().getAffectedResources(clonedaffectedPatches,customerId);
                    }
                    else{
                        affectedResources = PatchUtil.getInstance().getAffectedResources(clonedaffectedPatches,customerId, Long.valueOf(customGroupId));
                    }
                  // Joins the affected patch ids with commas, so [101, 205] becomes 101,205 for
                  // %PATCH_LIST%.
                  StringBuilder newlyDecPatchesBuilder = new StringBuilder(newlyDecPatches); 
                    for(int i=0;i<affectedPatchSize;i++){
                           newlyDecPatchesBuilder.append(affectedPatchesToDecline.get(i));
                            if (i < affectedPatchSize -1){
                             newlyDecPatchesBuilder.append(",");
                            }
                        }
                    newlyDecPatches = newlyDecPatchesBuilder.toString();
               actionLogger.log(Level.INFO, "Declined patch list is ::" + newlyDecPatches + " for customer ::" + customerId);//No I18N

              Properties variableProps=new Properties();
              variableProps.setProperty("%PATCH_LIST%",newlyDecPatches);//No I18N
              variableProps.setProperty("%CUSTOMER_ID%", String.valueOf(customerId));//No I18N
              // Category 10 runs templates 6004 then 6001 once for the customer; other categories
              // run 6014 then 6015 for each chunk of resource ids. The insert template always runs
              // before the delete.
              if(groupCategory == 10)
              {
                  String insertSQL=SQLProvider.getInstance().getSQLString(6004,variableProps);
                  relapi.execute(insertSQL);
                  String deleteSQL = SQLProvider.getInstance().getSQLString(6001,variableProps);
                  relapi.execute(deleteSQL);
              }
              else
              {     
                // A clone of affectedResources is used up from the front, so the original stays
                // whole for RESOURCE_LIST. 600 resources give chunks of 250, 250 and 100. An empty
                // list still enters the do-while once, builds an empty string and skips the SQL.
                ArrayList resourceList = (ArrayList)affectedResources.clone();          
                // resources are moved in chunks of at most 250 per query
                do{
                    int size = resourceList.size();
                    logger.log(Level.INFO, "The CG resource list size for remaining : "+size);
                    if(size > 250){
                        size=250;
                    }
                    logger.log(Level.INFO, "The cg resource list size for sub query : "+size);                    
                    StringBuilder resourceStrBuilder = new StringBuilder();
                    for(int i=0;i<size;i++){
                        Long resourceID =(Long)resourceList.get(0);
                        resourceList.remove(0);
                       
                        if(i != 0){
                              resourceStrBuilder.append(",");
                        }
                        resourceStrBuilder.append(resourceID);                                 
                    }
                    String resourceStr = resourceStrBuilder.toString();
                    // %RESOURCE_ID% is overwritten for each chunk, so each pair of templates sees
                    // only that chunk's ids.
                    if(!resourceStr.equalsIgnoreCase("")){
                    variableProps.setProperty("%RESOURCE_ID%",resourceStr);//No I18N
                    String insertSQL=SQLProvider.getInstance().getSQLString(6014,variableProps);
                    relapi.execute(insertSQL);
                    String deleteSQL = SQLProvider.getInstance().getSQLString(6015,variableProps);
                    relapi.execute(deleteSQL);
                    logger.log(Level.INFO, "Moved Declined patches from affectedpatchstatus to declinedaffectedpatchstatus");
                    }
                }while(resourceList.size() > 0);
              }
                // The event records the comma list of affected patches, not the requested ids,
                // with the decline success message key.
                dcEventLogUtil.addEvent(EventConstant.PATCH_DECLINE, userName, null, i18n,newlyDecPatches, false, customerId);
                MessageProvider.getInstance().hideMessage("EXCLUDE_PATCH_NOT_CONFIGURED"); 
                Properties prop = new Properties();
                prop.put("userName", userName);
                prop.put("customerId", customerId);
                // A patch summary is regenerated for the customer, limited to the cloned affected
                // patches and the affected resources.
                prop.put("IS_PATCH_SUMMARY", "true");
                prop.put("PATCH_LIST", clonedaffectedPatches);
                prop.put("RESOURCE_LIST", affectedResources); 
                reportlogger.log(Level.INFO, "Generating patch summary after declining patches from missing patches page");
                reportHandler.updatePatchStatus(prop);                         
                    }
                }
              }

            }

        } catch (Exception ee) {
            // Errors are only printed, and no response is written on any path.
            ee.printStackTrace();
        } finally{
            SyMUtil.updateSyMParameter("decline_patch_inprogress", "false"); //No I18N
            PatchUtil.getInstance().resumePatchScanQueue();          
        }
        return null;
    }
    /**
     * Approves (isApprove=true) or unapproves the patches in excludedPatchList for each customer
     * in selectedCustomerList. Requested patches that are declined for the customer's all-managed
     * group are first taken out of the declines, with SQL templates 6003 and 6002 and a patch
     * summary. Then only not-yet-approved patches are approved, or all requested ones unapproved,
     * and an AsynPatchTask is queued. A full summary may follow, and the CPS XML is rebuilt.
     */
    public ActionForward approvePatch(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            PatchReportHandler reportHandler = new PatchReportHandler();
            String patches = request.getParameter("excludedPatchList");
            String isApprove = request.getParameter("isApprove");
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();  
            dcEventLogUtil=DCEventLogUtil.getInstance();
            int patchesCount = Integer.parseInt(request.getParameter("excludedPatchCount"));
        
            PatchDeclineHandler patchHandler = new PatchDeclineHandler();
            String[] patchesList = patches.split(",");
            ArrayList newPatchList  = new ArrayList();
            // Same parsing as excludePatches but without the declined filter: 101_1,101_2,205_1
            // with count 3 gives [101, 205]. That list also becomes the patches string 101,205
            // used in the unapprove log and event.
            for(int i=0;i<patchesCount;i++){
                String [] splitPatchWithlang = patchesList[i].split("_");
                Long actualPatch = Long.parseLong(splitPatchWithlang[0]);
                if(!newPatchList.contains(actualPatch)){
                    newPatchList.add(actualPatch);                                                    
                }
            }
            int actualSize = newPatchList.size();            
            Long[] appPatches = new Long[actualSize];
            StringBuilder patchesBuilder = new StringBuilder();
            for(int i=0;i<actualSize;i++){
                appPatches[i] = (Long)newPatchList.get(i);
                patchesBuilder.append(newPatchList.get(i));
                if (i < actualSize - 1) {
                    patchesBuilder.append(",");
                }
            }
            patches = patchesBuilder.toString();
            
            Long customerId=null;
            
            String selectedCustomerList = request.getParameter("selectedCustomerList");
            if(selectedCustomerList == null || selectedCustomerList.equals("")){
                selectedCustomerList = CustomerInfoUtil.getInstance().getCustomerId().toString();
            }
            String[] customers = selectedCustomerList.split(",");
            int customerLen=customers.length;
            // The queue is suspended only after the input is parsed, but the finally block resumes
            // it and clears the flag even if parsing failed first.
            PatchUtil.getInstance().suspendPatchScanQueue(); //No I18N
            SyMUtil.updateSyMParameter("decline_patch_inprogress", "true"); //No I18N  
        for(int c=0; c<customerLen; c++){

                customerId=Long.parseLong(customers[c]);
                // The health flag is read from the first AdvSysHealthSettings row only when manual
                // approval is on and the health settings DataObject is not empty; otherwise it
                // stays false.
                Boolean isOnlyApprovedPatchConsideredForHealth = Boolean.FALSE;
                Boolean summaryGenerated = false;
                boolean isManualPatchApproveEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId,
                   "PATCH_APPROVAL");
                if(isManualPatchApproveEnabled){ 
                    DataObject healthSettingsDO  = PatchUtil.getInstance().getHealthAdvDO(customerId);
                        if(!healthSettingsDO.isEmpty()){
                            Row healthRow = healthSettingsDO.getFirstRow("AdvSysHealthSettings");
                            isOnlyApprovedPatchConsideredForHealth = (Boolean)healthRow.get("IS_INCL_ONLY_APPROVED_PATCH");
                        }
                }
                // Affected resources for the requested patches are gathered before any change, and
                // the declined-patch branch below may add to this same list.
                ArrayList affectedResources = PatchUtil.getInstance().getAffectedResources(newPatchList,customerId);

                //Removing the declined patches from the Patch List.
                List actualdeclinedPatchList = patchHandler.getDeclinedPatchListInGivenPatches(customerId, appPatches);
                
                // Declined patches found among the request are removed from the declines of the
                // customer's all-managed group, the group row is refreshed with description --,
                // and the declined XML is rebuilt.
                if(actualdeclinedPatchList != null){
                Long allComputerGroupId = CustomGroupingHandler.getAllManagedGroupResourceId(customerId, 1);              
                patchHandler.removeFromDeclinedPatches( (Long[])actualdeclinedPatchList.toArray(new Long[actualdeclinedPatchList.size()]), customerId,allComputerGroupId);
                patchHandler.addOrUpDateDeclinedPatchGroup(allComputerGroupId,userID,"--");
                patchHandler.generateDeclinedPatchesXML(customerId);
                ArrayList declinedAffPatches = PatchUtil.getInstance().getDeclinedAffectedPatches(actualdeclinedPatchList,customerId);
                if(declinedAffPatches.size() > 0){
                ArrayList cloneddecaffectedPatches = (ArrayList)declinedAffPatches.clone();
                ArrayList decaffectedResources = PatchUtil.getInstance().getDecAffectedResources(cloneddecaffectedPatches,customerId);
                RelationalAPI relapi  = RelationalAPI.getInstance();

                            // Joins the declined affected patch ids with commas, so [7, 9] becomes
                            // 7,9 for %PATCH_LIST%.
                            int actualDeclinedSize = declinedAffPatches.size();
                            StringBuilder deleteDeclinedPatchesBuilder = new StringBuilder();
                            for(int i=0; i<actualDeclinedSize; i++)
                            {
                                 if( i< actualDeclinedSize-1)
                                 {
                                     deleteDeclinedPatchesBuilder.append(declinedAffPatches.get(i).toString()).append(",");
                                 }
                                 else
                                 {
                                     deleteDeclinedPatchesBuilder.append(declinedAffPatches.get(i).toString());
                                 }
                            }
                            String deleteDeclinedPatches = deleteDeclinedPatchesBuilder.toString();


                Properties variableProps=new Properties();
                variableProps.setProperty("%PATCH_LIST%",deleteDeclinedPatches);//No I18N
                variableProps.setProperty("%CUSTOMER_ID%", String.valueOf(customerId));//No I18N
                // Template 6003 runs before 6002, insert before delete, like the 6004 and 6001
                // pair in excludePatches.
                String insertSQL=SQLProvider.getInstance().getSQLString(6003,variableProps);
                relapi.execute(insertSQL);
                String deleteSQL = SQLProvider.getInstance().getSQLString(6002,variableProps);
                relapi.execute(deleteSQL);


                MessageProvider.getInstance().hideMessage("EXCLUDE_PATCH_NOT_CONFIGURED"); 
                Properties prop = new Properties();
                prop.put("userName", userName);
                prop.put("customerId", customerId);
                prop.put("IS_PATCH_SUMMARY", "true");
                prop.put("PATCH_LIST", cloneddecaffectedPatches); 
                // Resources touched by the formerly declined patches are merged into
                // affectedResources without duplicates and sent as RESOURCE_LIST; setting
                // summaryGenerated then skips the full summary at the end for this customer.
                for(int i=0;i<decaffectedResources.size();i++){
                    if(!affectedResources.contains(decaffectedResources.get(i))){
                    affectedResources.add(decaffectedResources.get(i));
                    }
                }
                prop.put("RESOURCE_LIST", affectedResources);
                reportlogger.log(Level.INFO, "Generating patch summary after removing already declined patches during approve patches ");
                reportHandler.updatePatchStatus(prop); 
                summaryGenerated = true;
                    }
                }


                // Approval path: only requested patches that are not yet approved are unapproved
                // and then approved for the user. An event is logged and an AsynPatchTask of type
                // 1 is queued. When none remain, only a log line is written.
                if(isApprove!= null && isApprove.equals("true")){

                    //Only the patches that are not yet approved get approved.

                    ArrayList unapprovedPatches = patchHandler.getNotApprovedPatchListInGivenPatches(customerId, appPatches);
                    if(unapprovedPatches != null && unapprovedPatches.size() > 0)
                    {
                        patchHandler.unApprovePatches( (Long[])unapprovedPatches.toArray(new Long[unapprovedPatches.size()]),customerId);
                        patchHandler.approvePatches( (Long[])unapprovedPatches.toArray(new Long[unapprovedPatches.size()]), customerId, userID);
                        String i18n = "dc.patch.approvePatch.approve_patch_success";
                        dcEventLogUtil.addEvent(EventConstant.PATCH_APPROVE, userName, null, i18n,unapprovedPatches, false, customerId);
                        actionLogger.log(Level.INFO, "Approve Patch List is ::" + unapprovedPatches + "for customer ::"+ customerId);//No I18N

                        String taskClassName =  "com.adventnet.sym.server.patch.task.AsynPatchTask"; //NO I18N
                        HashMap taskInfoMap = new HashMap();
                        taskInfoMap.put("schedulerTime", System.currentTimeMillis()); //NO I18N
                        Properties taskProps = new Properties();
                        taskProps.put("customerID", customerId); //NO I18N
                        taskProps.put("OPERATION_TYPE", "101");//NO I18N
                        taskProps.put("patchesList", (Long[]) unapprovedPatches.toArray(new Long[unapprovedPatches.size()]));//NO I18N
                        taskProps.put("approvalSettings", false);//NO I18N
                        taskProps.put("type", 1);//NO I18N
                        taskProps.put("loginId", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()); 
                        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
                    }
                    else
                    {
                        actionLogger.log(Level.INFO, "All Patches are already approved for customer ::"+customerId);
                    }
                }else{
                    // Unapproval path: every requested patch is unapproved and an event with the
                    // raw id 3102 is logged. Under manual approval the test group collection
                    // version is updated. An AsynPatchTask of type 2 is queued with all requested
                    // ids.
                    actionLogger.log(Level.INFO, "Un Approve Patch List is ::" + patches + "for customer ::"+ customerId);//No I18N
                    patchHandler.unApprovePatches(appPatches,customerId);
                    String i18n = "dc.patch.approvePatch.unapprove_patch_success";
                    dcEventLogUtil.addEvent(3102, userName, null, i18n,patches, false, customerId);
                    if(isManualPatchApproveEnabled){
                        logger.log(Level.INFO, "Modifying test group collection version after unapproving patches");
                        new PatchConfigUtil().updateTestGroupCollnVersion(appPatches,customerId);
                    }
                    String taskClassName =  "com.adventnet.sym.server.patch.task.AsynPatchTask"; //NO I18N
                    HashMap taskInfoMap = new HashMap();
                    taskInfoMap.put("schedulerTime", System.currentTimeMillis()); //NO I18N
                    Properties taskProps = new Properties();
                    taskProps.put("customerID", customerId); //NO I18N
                    taskProps.put("OPERATION_TYPE", "101");//NO I18N
                    taskProps.put("patchesList", appPatches);
                    taskProps.put("approvalSettings", false);//NO I18N
                    taskProps.put("type", 2);//NO I18N
                    taskProps.put("loginId", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
                    ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
                }
                // A full summary over affectedResources runs only when no patch summary ran above
                // for this customer and health counts only approved patches.
                if(!summaryGenerated && isOnlyApprovedPatchConsideredForHealth){
                    Properties prop = new Properties();
                    prop.put("userName", userName);
                    prop.put("customerId", customerId);
                    prop.put("IS_FULL_SUMMARY", "true");
                    prop.put("RESOURCE_LIST", affectedResources);
                    reportlogger.log(Level.INFO, "Generating patch summary after again as only approved patches considered for health ");
                    reportHandler.updatePatchStatus(prop); 
                }
                // The CPS XML is rebuilt at the end of every customer iteration, whichever path
                // ran.
                PatchUtil.getInstance().generateCpsXml(customerId);
            }
        }catch (Exception ee) {
            ee.printStackTrace();
        }
            finally{
            SyMUtil.updateSyMParameter("decline_patch_inprogress", "false"); //No I18N
            PatchUtil.getInstance().resumePatchScanQueue();          
 	}
        return null;
    }

    /**
     * Starts a vulnerability database update task unless one is already running. Outside PMP mode,
     * while an update is in progress, it shows the sync-progress page. Otherwise it redirects: PMP
     * users go to the page named by from, and others go to the scan update details.
     */
    public ActionForward updateDBNow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
      String forwardPage="patchHomePage";
        try {
            Long taskID = null;
            String userName = request.getUserPrincipal().getName();
            PatchUtil patchUtil=PatchUtil.getInstance();
            String dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress"); //NO I18N
            // A missing or false dbupdate_inprogress starts a new task. createTaskDetailsDO stores
            // a TaskDetails row, and its TASK_ID is added to the same properties, with
            // operationType 5, given to DCTaskExecutor.executeNow.
            if(dbupdate_inprogress == null || dbupdate_inprogress.equalsIgnoreCase("false")){
                Properties properties = new Properties();
                properties.put("operationType", 5);
                properties.put("userName", userName);

                DataObject taskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(properties);
                Row taskRow = taskDetailsDO.getRow("TaskDetails");
                taskID = (Long) taskRow.get("TASK_ID");
                properties.put("taskId", taskID);

                DCTaskExecutor taskScheduler = new DCTaskExecutor();
                taskScheduler.executeNow(properties);
                request.setAttribute("actionToCall", "updateDBNow");
                // The one-second pause comes before the flag is read again below; if it is still
                // not true by then, the redirect branch runs instead of the sync page.
                Thread.sleep(1000);
            }

            dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress"); //NO I18N
            String fromPage = request.getParameter("from"); //No I18N
            // The sync page is used only outside PMP mode; PMP installs always redirect even while
            // the update runs.
            if (dbupdate_inprogress != null && dbupdate_inprogress.equalsIgnoreCase("true") && !CustomerInfoUtil.isPMP()) {
                request.setAttribute("selectedTab", "PatchMgmt");
                request.setAttribute("selectedMainTree","syncnow");
                request.setAttribute("subtree", false); //Sub leftnav
                patchUtil.setupdateDBParamsinRequest(request);
                forwardPage= "updateDBNowSync";
                request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
            }
            else {
              if(CustomerInfoUtil.isPMP()){
                   if(fromPage==null) fromPage="";  //No I18N
                   // from values: patch and any other value go to allPatches with tab=patchHome,
                   // systems goes to allSystems, and deployment goes to the configuration list
                   // sorted by MODIFIED_TIME descending.
                   switch (fromPage) {
                       case "patch":
                           QuickLoadUtil.redirectURL("/patchinfopatchdetails.do?actionToCall=allPatches&selectedTreeElem=allPatches&tab=patchHome", request, response);  //No I18N
                           break;
                       case "systems":
                           QuickLoadUtil.redirectURL("/patchinfopatchdetails.do?actionToCall=allSystems&selectedTreeElem=allSystems", request, response);  //No I18N
                           break;
                       case "deployment":
                           QuickLoadUtil.redirectURL("/configList.do?selectedOption=All&ascending=false&columnName=MODIFIED_TIME&PATCH_TAB=true", request, response);  //No I18N
                           break;
                       default:
                           QuickLoadUtil.redirectURL("/patchinfopatchdetails.do?actionToCall=allPatches&selectedTreeElem=allPatches&tab=patchHome", request, response);   //No I18N
                           break;
                   }
                }else{
                  QuickLoadUtil.redirectURL("/scan.do?actionToCall=showUpdateDetails", request, response);
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only on the sync-page path or after an exception, when forwardPage is still
        // patchHomePage.
        return mapping.findForward(forwardPage);
    }


    /**
     * Software-deployment variant of updateDBNow. It starts the update task the same way, sets the
     * sync attributes when an update is running, then always redirects to the MSI template page
     * and returns null.
     */
    public ActionForward updateDBNowSW(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
      String forwardPage="patchHomePage";
        try {
            Long taskID = null;
            String userName = request.getUserPrincipal().getName();
            PatchUtil patchUtil=PatchUtil.getInstance();
            String dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress"); //NO I18N
            if(dbupdate_inprogress == null || dbupdate_inprogress.equalsIgnoreCase("false")){
                Properties properties = new Properties();
                properties.put("operationType", 5);
                properties.put("userName", userName);

                DataObject taskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(properties);
                Row taskRow = taskDetailsDO.getRow("TaskDetails");
                taskID = (Long) taskRow.get("TASK_ID");
                properties.put("taskId", taskID);

                DCTaskExecutor taskScheduler = new DCTaskExecutor();
                taskScheduler.executeNow(properties);
                // actionToCall is set to this method's own name, unlike updateDBNow.
                request.setAttribute("actionToCall", "updateDBNowSW");
                Thread.sleep(1000);
            }

            dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress"); //NO I18N
            if (dbupdate_inprogress != null && dbupdate_inprogress.equalsIgnoreCase("true")) {
                request.setAttribute("selectedTab", "SWDeploy");
                patchUtil.setupdateDBParamsinRequest(request);
                forwardPage= "updateDBNowSW";
            }
            request.setAttribute("applicablePatchesCount",  patchUtil.getPatchReportDetails());
            QuickLoadUtil.redirectURL("/inventoryMSI.do?actionToCall=showTemplate&SW_TAB=true", request, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns the ordered vulnerability DB remarks map into PROCESS and STATUS rows for the dbinfo
     * page after translating each key with getI18NedKey. The entry whose translated key is Sync
     * Status, ignoring case, goes to sync_status instead of the list. Rows keep the LinkedHashMap
     * order.
     */
    public ActionForward getupdateDBRemarks(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            PatchUtil patchUtil = PatchUtil.getInstance();
            LinkedHashMap updateHash = PatchUtil.getVulDBRemarksHash();
       Iterator iter=updateHash.entrySet().iterator();
       List vulDBRemarks=new ArrayList();
       while(iter.hasNext()){
           Map.Entry entry=(Map.Entry)iter.next();
           String key = (String)entry.getKey();
           String value=(String)entry.getValue();
           key=PatchUtil.getInstance().getI18NedKey(key);
           Hashtable updateData=new Hashtable();
           if(!key.equalsIgnoreCase("Sync Status")){
             updateData.put("PROCESS",key); //NO I18N
           updateData.put("STATUS",value); //NO I18N
           vulDBRemarks.add(updateData);
           }else{
             request.setAttribute("sync_status",value); //NO I18N
    }
       }
        request.setAttribute("vulDBRemarks",vulDBRemarks); //NO I18N
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return actionmapping.findForward("dbinfo");
    }

   /**
    * Shows the customers associated to the MSP user. for approve/decline patches
    */
    public ActionForward showCustomersView(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        // opType chooses the dialog texts and which customers are offered; selectedPatchList and
        // the current customer are passed through for the dialog to send back.
        try{
            String opType = request.getParameter("opType");//No I18N
            String selectedPatchList = request.getParameter("selectedPatchList");//NO I18N
            String includedCount = request.getParameter("includedCount");//NO I18N
            if(includedCount != null && !includedCount.equalsIgnoreCase("")){
              request.setAttribute("includedCount",includedCount);//No I18N
            }
            String confirmStr = request.getParameter("confirmStr");//NO I18N
            if(confirmStr != null && !confirmStr.equalsIgnoreCase("")){
              request.setAttribute("confirmStr",confirmStr);//No I18N
            }
            // Decline texts are the default; opType approve, unapprove, patch and app replace
            // them, and patch and app also clear the note. opType is required: a missing value
            // makes equalsIgnoreCase throw, and the handler returns configFailure with code 1002.
            String  note = I18N.getMsg("dc.patch.declinepatch.select_for_decline",new Object[]{ });
            String  titleDesc = I18N.getMsg("dc.patch.declinepatch.choose_customer_for_decline",new Object[]{ });
            String  alertCustMsg = I18N.getMsg("dc.patch.declinepatch.choose_cust_for_decline",new Object[]{ });
            if(opType.equalsIgnoreCase("approve")) {
            note = I18N.getMsg("dc.patch.approve.select_for_approve",new Object[]{ });
            titleDesc = I18N.getMsg("dc.patch.approve.choose_customer_for_approve",new Object[]{ });
            alertCustMsg = I18N.getMsg("dc.patch.declinepatch.choose_cust_for_approve",new Object[]{ });
            }else if(opType.equalsIgnoreCase("unapprove")) {
            note = I18N.getMsg("dc.patch.approve.select_for_unapprove",new Object[]{ });
            titleDesc = I18N.getMsg("dc.patch.approve.choose_customer_for_unapprove",new Object[]{ });
            alertCustMsg = I18N.getMsg("dc.patch.declinepatch.choose_cust_for_unapprove",new Object[]{ });
           }else if(opType.equalsIgnoreCase("patch")){
                note = "";
                titleDesc = I18N.getMsg("dc.patch.declinepatch.choose_customer_for_include_patch",new Object[]{ });
                alertCustMsg = I18N.getMsg("dc.patch.declinepatch.choose_cust_for_include_patch",new Object[]{ });
           }else if(opType.equalsIgnoreCase("app")){
                note = "";
                titleDesc = I18N.getMsg("dc.patch.declinepatch.choose_customer_for_include_app",new Object[]{ });
                alertCustMsg = I18N.getMsg("dc.patch.declinepatch.choose_cust_for_include_app",new Object[]{ });
          }
            request.setAttribute("opType",opType);            //No I18N
            request.setAttribute("noteText",note);         //No I18N
            request.setAttribute("titleDesc",titleDesc);          //NO I18N
            request.setAttribute("alertCustMsg",alertCustMsg);        //NO I18N

           Long userID=ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
           PatchUtil.getInstance().getPatchReportParameter("NEW_PATCHES_COUNT"); //NO I18N
           List customerList=CustomerInfoUtil.getInstance().getCustomersForUser(userID);
           // For approve and unapprove only customers whose CUSTOMER_ID is in
           // getManualApprovalCustomerList are offered, so user customers 1, 2 and 3 with manual
           // approval on 2 give [2]. Any other operation lists every customer of the user.
           if(opType.equalsIgnoreCase("approve") || opType.equalsIgnoreCase("unapprove")){
               List approveCustList = new ArrayList();
               ArrayList manualApproveCust  = PatchUtil.getInstance().getManualApprovalCustomerList();
               for(int i = 0; i<customerList.size();i++){
               HashMap custData =(HashMap)customerList.get(i);
               Long cus=(Long)custData.get("CUSTOMER_ID"); //NO I18N
               if(manualApproveCust.contains(cus)){
               approveCustList.add(custData);
               }
               }
           request.setAttribute("customerList", approveCustList);//No I18N
          }else{
           request.setAttribute("customerList", customerList);//No I18N
          }
          request.setAttribute("selectedPatchList", selectedPatchList);//No I18N
          Long customerID = MSPWebClientUtil.getCustomerID(request);
          request.setAttribute("currentCustomer", customerID);//No I18N
        } catch (Exception e) {
            logger.log(Level.WARNING, "Problem while geeting smtp server details from Database", e);//No I18N
            return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure"); //NO I18N
        }
        return mapping.findForward("customerList"); //NO I18N
    }

    /**
     * Prepares the custom group chooser used when declining. It sets the decline texts, the user's
     * customers when there is more than one, and the current customer's all-managed group id under
     * the fixed name All Computers Group, then forwards to customGroupList, or to configFailure
     * with code 1002 on failure.
     */
    public ActionForward showCustomGroupSelectionView(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            // The thread-local skip-customer-filter value is set to false only when nothing is set
            // yet; an existing value is left as it is.
            String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
            if (skipCustomerFilter == null) {
                CustomerInfoThreadLocal.setSkipCustomerFilter("false");
            }

           String selectedPatchList = request.getParameter("selectedPatchList");//NO I18N
           String includedCount = request.getParameter("includedCount");//NO I18N
           if(includedCount != null && !includedCount.equalsIgnoreCase("")){
           request.setAttribute("includedCount",includedCount);//No I18N
          }
          String confirmStr = request.getParameter("confirmStr");//NO I18N
          if(confirmStr != null && !confirmStr.equalsIgnoreCase("")){
          request.setAttribute("confirmStr",confirmStr);//No I18N
          }
          String  titleDesc = I18N.getMsg("dc.patch.decline.select_group_desc",new Object[]{});
          String  alertCustMsg = I18N.getMsg("dc.patch.declinepatch.choose_cust_for_decline",new Object[]{ });
          request.setAttribute("titleDesc",titleDesc);          //NO I18N
          request.setAttribute("alertCustMsg",alertCustMsg);        //NO I18N

           Long userID=ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
           List customerList=CustomerInfoUtil.getInstance().getCustomersForUser(userID);
           int custList=customerList.size();
           if(custList > 1){
           request.setAttribute("customerList", customerList);//No I18N
           }
          request.setAttribute("selectedPatchList", selectedPatchList);//No I18N  
          Long customerID = MSPWebClientUtil.getCustomerID(request); 
          // getAllManagedGroupResourceId is called with 1, as in excludePatches and approvePatch.
          Long allComputerGroupId = CustomGroupingHandler.getAllManagedGroupResourceId(customerID, 1);
          request.setAttribute("allComputerGroupId", allComputerGroupId);//No I18N
          request.setAttribute("allComputerGroupName", "All Computers Group");//No I18N
          request.setAttribute("currentCustomer", customerID);//No I18N
          String customerName = CustomerInfoUtil.getInstance().getCustomerName(customerID); 
          request.setAttribute("currentCustomerName", customerName);//No I18N
        } catch (Exception e) {
            logger.log(Level.WARNING, "Problem while geeting smtp server details from Database", e);//No I18N
            return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping, "configFailure"); //NO I18N
        }
        
        return mapping.findForward("customGroupList"); //NO I18N
    }

    /**
     * Counts filter use on the all-patches and all-systems views and always answers with an empty
     * body. It answers failure when viewType is missing or an error occurs; suppPatches is
     * accepted without counting.
     */
    public ActionForward getTabCounts(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String viewType = request.getParameter("viewType");//NO I18N
            String tabCounts = "";//NO I18N
            if(viewType!= null){
                if(viewType.equalsIgnoreCase("allPatches")){
                    METrackParamManager.incrementMETrackParams("AllPatchesFilterAppliedCount");
                }else if(viewType.equalsIgnoreCase("suppPatches")){
                    
                }else if(viewType.equalsIgnoreCase("allSystems")){
                    METrackParamManager.incrementMETrackParams("AllSystemFilterAppliedCount");
                }
		response.getWriter().write(tabCounts);
            }
            else{
		response.getWriter().write("failure");//No I18N
            }
        } catch (Exception ee) {
            response.getWriter().write("failure");//No I18N
            ee.printStackTrace();
        }
        return null;
    }


    /**
     * Writes the paramName and paramValue pair to the crawler parameters only when both are
     * present; errors are only logged and nothing is written back to the client.
     */
    public ActionForward updateCrawlerParams(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
      try{
          String paramName = request.getParameter("paramName"); //No I18N
          String paramValue = request.getParameter("paramValue");//No I18N
          if(paramName !=   null && paramValue != null){
            DBSyncHandler.updateCrawlerParam(paramName, paramValue);
          }
      }
      catch(Exception ex){
          logger.log(Level.WARNING, "Caught Exception while updating crawler param values ", ex);
      }
      return null;
    }

   /**
    * For a non-empty dloadStatus, in order: stores DirectDownloadEnabled, regenerates the DS
    * server info for direct download, regenerates the product XML with 0L, caches the flag and
    * regenerates the patch store cleanup XML. Boolean.valueOf makes only true, ignoring case,
    * cache as true.
    */
   public ActionForward updateDSDirectDownloadStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
       try{
           String dloadStatus = request.getParameter("dloadStatus");//NO I18N
           if(dloadStatus!=null && !dloadStatus.equals( "" ))
           {
	       PatchUtil patchUtil = PatchUtil.getInstance();
	       patchUtil.setPatchDBParam("DirectDownloadEnabled",dloadStatus);
	       patchUtil.regenDSServerINFOForDirDload(dloadStatus); 		
	       PatchHandler patchhandler = PatchHandler.getInstance();	       
	       patchhandler.generateProductXML(0L);
               ApiFactoryProvider.getCacheAccessAPI().putCache("DirectDownloadEnabled",Boolean.valueOf(dloadStatus), 1);

               PatchStoreCleanupXmlGenerator pcXmlGen = new PatchStoreCleanupXmlGenerator(); 
               pcXmlGen.generateXML();
           }
       }
        catch(Exception ex){
          logger.log(Level.WARNING, "Caught Exception while updating DS Download Status values ", ex);     
        }
        return null;
       
   }

   /**
    * Sets IS_PATCH_TUE_MSG_CLOSED to true so the patch tuesday message counts as closed; no
    * response is written.
    */
   public ActionForward closePatchTuesdayMsg(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
       actionLogger.log(Level.INFO, "User closed the patch tuesday message ");
       PatchUtil.getInstance().updateTuesdayParameter("IS_PATCH_TUE_MSG_CLOSED", "true");
       return null;
   }

   /**
    * Builds the download-details view for a patch: the branch offices with DS that the technician
    * can see, optionally narrowed to the test group's branches, and the translated languages
    * downloaded for the patch. It forwards to dsDownloadDetails even after a failure.
    */
   public ActionForward getDSDownloadDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws SyMException{
        try{
		String patchIDStr = request.getParameter("PATCHID");//NO I18N		
		Long patchID = Long.parseLong(patchIDStr);
                request.setAttribute("dsPatchID",patchID); //No I18N
		String patchDesc = EPMPatchUtil.getInstance().getPatchDescription(patchID);
		request.setAttribute("patchDesc",patchDesc); //No I18N 

                String isTestGroup = request.getParameter("isTestGroup"); //No I18N
                request.setAttribute("isTestGroup", Boolean.valueOf(isTestGroup));//No I18N
		Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();		
		List branchNameList = null;		
		// Technicians mapped to a custom group use the custom-group branch lookup; all others use
		// the general one. A null result becomes an empty list.
		if(DCCoreUserHandler.isUserMappedWithCustomGroup(loginID))
		{
			branchNameList= DCCoreUserHandler.getBranchOfficesWithDSForCGTech(loginID);
		}
		else
		{
			branchNameList = DCCoreUserHandler.getBranchOfficesWithDSForTech(loginID);
		}
          branchNameList = branchNameList == null ? new ArrayList () : branchNameList;
		
        // For a test group, the branches for collID are deduplicated through a HashSet, losing
        // order, and branchNameList keeps only entries whose REMOTE_OFF_ID is among them. An empty
        // test-group list empties branchNameList, and an empty branchNameList stays empty.
        // Branches 1, 2 and 3 with test group [2, 2] leave only branch 2.
        if("true".equalsIgnoreCase(isTestGroup)){// no i18n
                Long collectionID = Long.parseLong(request.getParameter("collID")); //no i18n
                List tgBranchList = new PatchConfigUtil().getBranchListForTestGroup(collectionID);
                Set temp = new HashSet(tgBranchList);
                tgBranchList.clear();
                tgBranchList.addAll(temp);
                request.setAttribute("tgBranchList",tgBranchList); //no i18n
                if(branchNameList.isEmpty() ||tgBranchList.isEmpty())
                {
                    if(tgBranchList.isEmpty())
                        branchNameList= new ArrayList();
                }
                else {
                  // The index moves on only when an entry is kept, because removing at i shifts
                  // the next entry into position i.
                  for(int i=0;i<branchNameList.size();){
                      Hashtable tempHash = (Hashtable)branchNameList.get(i);
                      if(!tgBranchList.contains(tempHash.get("REMOTE_OFF_ID"))){
                          branchNameList.remove(i);
                      }
                      else
                          i++;
                  }
                }
        }
                request.setAttribute("branchNameList",branchNameList);//No I18N                
		
		// Downloaded languages are looked up for the patch across the final branch list, then
		// resolved to OS language entries whose languageName is translated in place.
		List langList = PatchUtil.getInstance().getDownloadedLanguagesForPatch(patchID,branchNameList);		
		List languageList = EPMDataProvider.getInstance().getOSLanguagesList(langList.toArray());
		for(int i=0;i<languageList.size();i++)
        {
                Hashtable details = (Hashtable)languageList.get(i);
                String lang = (String)details.get("languageName"); //NO I18N
                lang = I18N.getMsg(lang,new Object[]{});
                details.put("languageName", lang); //NO I18N
        }		
		// languages and languagesCount are set only for a non-empty list, so the page must handle
		// both being missing.
		if(languageList!= null && languageList.size()!= 0)
		{
			request.setAttribute("languages", languageList); //NO I18N
            request.setAttribute("languagesCount",languageList.size());//No I18N
		}
		
	}
	catch(Exception ex){
		  logger.log(Level.WARNING, "Caught exception while fetching DS Download Details", ex);           
	}
   return mapping.findForward("dsDownloadDetails");
   }

   /**
    * Reorders dashboard cards after a drag and drop. dragDiv and dropDiv hold prefix:id values,
    * and the part after the first colon is parsed, so card:12 gives 12. The ids, summaryList,
    * login, customer and dashBoardId go to updateCardDisplayOrder, and missing inputs raise
    * SyMException 1002, which the catch logs.
    */
   public ActionForward updateDashboardCardsOrder(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
       try{
           Long loginId  = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
           String dragDivision = request.getParameter("dragDiv"); //No I18N
	   String dropDivision = request.getParameter("dropDiv"); //No I18N
	   String summaryList = request.getParameter("summaryList"); //No I18N
                   // dashBoardId is parsed before the null check, so a missing value fails with
                   // NumberFormatException rather than the SyMException below; either way the
                   // catch only logs it.
                   Long dashBoardId = Long.parseLong(request.getParameter("dashBoardId"));  //NO I18N 
           if(loginId==null || dragDivision==null || dropDivision==null)
               throw new SyMException(1002, "Any of given input is null", (Throwable) null); //No I18N
	   Long dragID = Long.parseLong(dragDivision.split(":")[1]); //No I18N
	   Long dropID = Long.parseLong(dropDivision.split(":")[1]); //No I18N
           Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
                   PatchGraphUtil.getInstance().updateCardDisplayOrder(dragID, dropID, summaryList, loginId, customerID, dashBoardId);
       }catch(Exception ex){
          logger.log(Level.WARNING, "Caught Exception while updating DashboardCardsOrder ", ex);
       }
       return null;
   }
}
