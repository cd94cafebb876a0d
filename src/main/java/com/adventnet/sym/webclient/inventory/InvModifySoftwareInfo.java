/*
 * Serves the prohibited-software screens of inventory management as a Struts dispatch action, with
 * one public method per request action. Most methods read their inputs from request parameters and
 * then do one of two things: fill request attributes and return a named forward for a view, or
 * write a short plain reply straight to the response and return null so no view is rendered. The
 * customer ID and the technician login ID are fetched afresh on each call, so the class keeps no
 * per-user state in fields. Shared state lives elsewhere: the cache entries "InvAllowedSWChecker"
 * and "globallyExcludedList", and the servlet-context attribute "invNavigationPath". Methods that
 * change prohibited lists, exclusions or settings generally update stores through the Inv*
 * utilities, add an event log entry, regenerate XML through InvProhibitedSWReqUtil or
 * InvAutoUninstallSWUtils, and queue follow-up work through InvUtil.executeAsAsynTask, keyed by an
 * "operationType" property.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvAlertsHandler;
import com.adventnet.sym.server.inventory.InvAutoUninstallSWUtils;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvProhibitedSWReqUtil;
import com.adventnet.sym.server.inventory.InvSWLicenseHandler;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.server.inventory.InvSummaryGenerator;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.inventory.InvStatusConstants;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.sdp.SdpProhibitSWPost;
import com.adventnet.sym.server.tools.RemoteShutdownUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dispatch target for the modifySoftwareInfo action; the breadcrumb URLs built in
 * setNavigationProps select a method here through the actionToCall parameter, e.g.
 * actionToCall=manageProhibitedSW.
 */
public class InvModifySoftwareInfo extends DispatchAction{
    
    /**
     * Class name kept only so the logger below can be created from it.
     */
    static String className = InvModifySoftwareInfo.class.getName();
    /**
     * One static logger shared by every request thread that runs through this action.
     */
    static Logger logger = Logger.getLogger(className);
    
    /**
     * Builds the main prohibited-software page: tab selection, alert flags, admin flag, scan and
     * scheduler status, messages and breadcrumbs. It bails out early to the migration status page
     * when the inventory database migration has not finished.
     */
    public ActionForward manageProhibitedSW(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        logger.log(Level.INFO, "Inventory Management : Request for Managing Prohibited Software");
        // The selected tab is stored in the session as well as in the request, so later pages in
        // the same session still highlight the Inventory tab.
        request.getSession().setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTreeElem", "prohibitateSW");
        request.setAttribute("showTopExportLink", "false");
        // Custom report count for the logged-in user, read by the page header.
        request.setAttribute("CR_COUNT", SYMReportUtil.getCRCount(request));
        Long technicianID = SYMClientUtil.getLoginId(request);
        // Whether the software licence alert is enabled for this technician, using the
        // per-technician alert key ENABLE_SW_LICENSE_ALERT.
        request.setAttribute("showSWLicensealert",InvDBUtil.getInstance().getAlertStatus(technicianID, "ENABLE_SW_LICENSE_ALERT"));
        // Records a click for trial-usage tracking under the InventoryMgmt / Prohibit_SW_Configure
        // pair; the other actions below use their own pair.
        ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("InventoryMgmt", "Prohibit_SW_Configure");
        boolean dbMigrationCompleted=false;
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        boolean isSDPIntegrationMode = SolutionUtil.getInstance().getSDPIntegrationMode(); 
        boolean sdpProhibitEnabled = SolutionUtil.getInstance().isProhibitIntegrationMode();
        // String flag ("true"/"false") telling whether posted prohibit requests are still pending;
        // it is copied through below as a normalised attribute.
        String showPendingMsgAlert = SdpProhibitSWPost.getInstance().showWarningbox();
        String userRole = DCCoreUserHandler.getRoleForUser(technicianID);
        // The configure hint is shown only when integration with prohibit is not fully on and the
        // user is an Administrator. For example, integration mode on but prohibit mode off, with
        // role "administrator", gives "true"; both modes on gives "false" whatever the role.
        if(isSDPIntegrationMode && sdpProhibitEnabled){
        	request.setAttribute("showSDPConfigureMsgAlert", "false");
        }else if ((userRole!=null) && userRole.equalsIgnoreCase("Administrator")) {
        	request.setAttribute("showSDPConfigureMsgAlert", "true");
        }else{
        	request.setAttribute("showSDPConfigureMsgAlert", "false");
        }
        // Normalises the flag so the page always gets exactly "true" or "false"; any value other
        // than "true" (ignoring case) becomes "false".
        if(showPendingMsgAlert.equalsIgnoreCase("true")){
        	request.setAttribute("showPendingMsgAlert", "true");
        }else{
        	request.setAttribute("showPendingMsgAlert", "false");
        }
        // Role comparison ignores case, and a null role counts as non-admin.
        if ((userRole!=null) && userRole.equalsIgnoreCase("Administrator")) {
            request.setAttribute("isAdmin", "true");
        } else {
            request.setAttribute("isAdmin", "false");
        }
        // Migration and alert checks share one try block. If the migration check throws,
        // dbMigrationCompleted is never set as an attribute and the page continues to render
        // normally instead of forwarding to the status page.
        try{
            dbMigrationCompleted= InvDBUtil.getInstance().isDBMigrationCompleted();
            request.setAttribute("dbMigrationCompleted", dbMigrationCompleted);
            // Until migration completes, the rest of this method (scan status, messages,
            // breadcrumbs) is skipped and the user sees the migration status page.
            if(!dbMigrationCompleted){
                return mapping.findForward("invDBMigrationStatus");
            }
            boolean showAlert = InvProhibitedSWReqUtil.showAutoUninstallAlert(customerID);
            logger.log(Level.INFO,"showAlert : "+showAlert);
            // The attribute is set only when the alert applies; the view must treat a missing
            // attribute as "no alert".
            if(showAlert){
                request.setAttribute("showAutoUninstallAlert", "true");
            }
        }catch(Exception ex){
            logger.log(Level.SEVERE, "Inventory Management : Exception while getting db migration status",ex);
        }
        // Checked for the whole customer, not per technician.
        boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
        request.setAttribute("invScanDone", invScanDone);
        try
        {
            // The inventory scan scheduler status is looked up by its scheduler name; a failure is
            // only logged, so the attribute may be absent.
            boolean scheduleDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("InvScanTaskScheduler");
            request.setAttribute("isSchedulerDisabled", scheduleDisabled);
        }catch(Exception ex) {             
            logger.log(Level.WARNING,"Inventory Management : Exception occured while getting inventory schedule status",ex);             
        }
        MessageProvider msgPro = MessageProvider.getInstance();
        // The singleton's isAutoCloseCountFromBackEnd field is switched off just for this
        // getPropertiesList call and set back to true right after. Any code that calls
        // getPropertiesList between these two lines sees the switched-off value.
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("INV_COMMON_MSG", null, customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties", msgProperty);
        // 2181 is the view ID and also the toolID used in the second breadcrumb's URL built by
        // setNavigationProps.
        setNavigationProps(2181, request);
        // Boolean.valueOf yields true only for "true" in any case; a missing parameter gives
        // false, so fromDPO is set only on an explicit true.
        Boolean fromDPO = Boolean.valueOf(request.getParameter("fromDPO"));
        if(fromDPO){
        	request.setAttribute("fromDPO", "true");
        }
        return mapping.findForward("manageProhibitedSW");
    }
    
    /**
     * Trims the column layout of the configure view before forwarding; no request data is read.
     */
    public ActionForward configureProhibitedSW(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        logger.log(Level.INFO, "Inventory Management : Request for Configuring Prohibited Software");
        ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvConfigProhbSWView");        
        return mapping.findForward("configProhibitedSW");
    }
    /**
     * Loads the stored auto-uninstall settings for the customer into request attributes for the
     * settings form.
     */
    public ActionForward configureUninstallSW(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        logger.log(Level.INFO, "Inventory Management : Request for Auto Uninstall Settings");
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Hashtable params = InvDBUtil.getInstance().getProhibitedSWParameters(customerID);
        ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("InventoryMgmt", "Prohibit_Auto_Unins_Policy");
        // With no stored parameters, none of the five attributes are set and the form falls back
        // to its own defaults. Two keys are renamed on the way out: ENABLE_NATIVE_ALERT becomes
        // ENABLE_NATIVE_ALERT_BEFORE_UNINSTALL and DAYS_TO_WAIT becomes
        // DAYS_TO_WAIT_BEFORE_UNINSTALLING; saveAutoUninstallProps writes the short names.
        if( params != null){
            request.setAttribute("ENABLE_SW_UNINSTALLATION", params.get("ENABLE_SW_UNINSTALLATION"));
            request.setAttribute("SW_UNINSTALL_COUNT", params.get("SW_UNINSTALL_COUNT"));
            request.setAttribute("ENABLE_NATIVE_ALERT_BEFORE_UNINSTALL", params.get("ENABLE_NATIVE_ALERT"));
            request.setAttribute("UNINSTALL_ALERT_MESSAGE", params.get("UNINSTALL_ALERT_MESSAGE"));
            request.setAttribute("DAYS_TO_WAIT_BEFORE_UNINSTALLING", params.get("DAYS_TO_WAIT"));
        }
        return mapping.findForward("uninstallSWSettings");
    }
    /**
     * Opens the filter dialog for one software, with the filters already added for it and the
     * domains this technician may pick from.
     */
    public ActionForward addFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        String swID = request.getParameter("swID");
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Long softwareID = null;
        Long technicianID = SYMClientUtil.getLoginId(request);
        // An empty or missing swID leaves softwareID null, and null is then passed to
        // getFilterListForSW. A non-numeric value throws NumberFormatException out of this method.
        if(swID != null && !"".equals(swID)){
            softwareID = new Long(swID);
        }
        List addedFiltersList = InvAutoUninstallSWUtils.getInstance().getFilterListForSW(softwareID, customerID);
        List domainList = InvProhibitedSWReqUtil.getInstance().getExclusionDomainList(technicianID);
        request.setAttribute("domainList", domainList);
        request.setAttribute("swID", softwareID);
        request.setAttribute("addedFiltersList", addedFiltersList);
        // "exclusion" tells the shared addUninstallSWFilter view that this is a per-software
        // filter. addGlobalExclusions reuses the same view with "globalExclusion".
        request.setAttribute("prohFilterType", "exclusion");
        logger.log(Level.INFO, "Inventory Management : Request for Adding filter for software : "+softwareID);
        return mapping.findForward("addUninstallSWFilter");
    }

    /**
     * Opens the same filter dialog as addFilter, but for exclusions that apply to every software;
     * the software ID is fixed at "0".
     */
    public ActionForward addGlobalExclusions(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Long technicianID = SYMClientUtil.getLoginId(request);
        List addedFiltersList = InvProhibitedSWReqUtil.getGlobalExclusionList(customerID);
        // Sorting is skipped for a null or empty list, so the view may receive null.
        if(addedFiltersList != null && addedFiltersList.size() >0){
            addedFiltersList = InvDBUtil.getInstance().sortExcludedDomainList(addedFiltersList);
        }
        List domainList = InvProhibitedSWReqUtil.getInstance().getExclusionDomainList(technicianID);
        request.setAttribute("domainList", domainList);
        request.setAttribute("addedFiltersList", addedFiltersList);
        // Software ID "0" stands for global exclusions, matching saveExcludedValues, which treats
        // swID "0" with mode globalExc as the global case.
        request.setAttribute("swID", "0");
        request.setAttribute("prohFilterType", "globalExclusion");
        return mapping.findForward("addUninstallSWFilter");
    }

    /**
     * Shows the details of one exclusion request, identified by software and resource. Both
     * parameters are required: a missing or non-numeric value throws NumberFormatException, which
     * is not caught here.
     */
    public ActionForward processProhibitedReq(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        String swID = request.getParameter("softwareID");
        Long softwareID = new Long(swID);
        String resID= request.getParameter("resID");
        // The boxed Long is unboxed into a primitive long for getProhReqDetails.
        long resourceId = new Long(resID);
        Hashtable ht = InvProhibitedSWReqUtil.getProhReqDetails(softwareID,resourceId);
        request.setAttribute("reqDetails", ht);
        return mapping.findForward("processProhibitedSWReq");
    }
    /**
     * Prepares the alert-mail configuration page: whether a mail server exists, the mail wizard
     * form kept in the session, the stored alert mail details and the MSP flag.
     */
    public ActionForward prohibitedSWConfigAlerts(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        // Defaults to "true" and turns "false" only when the configured check succeeds. An
        // exception therefore leaves the page reporting an unconfigured server.
        String mailServerNotConfigured = "true";
        boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("InventoryMgmt", "Prohibit_Alerts_Configure");
        try{
            if(ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured()){
                mailServerNotConfigured = "false";
            }
            // The Struts form must be a DynaActionForm; showMailConfig returns a form filled with
            // mail settings, and the session copy lets the mail wizard page read it later.
            DynaActionForm wizardForm = (DynaActionForm)form;
            wizardForm = DCApiFactoryProvider.getDCUtilAccessAPI().showMailConfig(wizardForm,mapping);
            request.getSession().setAttribute("wizardForm",wizardForm);

                    }catch(SyMException ex){
				logger.log(Level.WARNING,
						"Problem while geeting smtp server details from Database",
						ex);
            
        }catch(Exception ex){
               logger.log(Level.WARNING,"Problem while geeting smtp server details from Database",ex); 
        }
                    // Runs after the try block, so alert details load even when the mail server
                    // lookup failed.
                    HashMap map = InvProhibitedSWReqUtil.getAlertMailDetails(customerID);
        request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", mailServerNotConfigured);
        request.setAttribute("ALERT_DETAILS", map);
        request.setAttribute("isMSP", isMsp);
        return mapping.findForward("prohibitedSWConfigAlerts");
    }
    /**
     * Sends a test alert mail using the admin fields from the form and writes "true" or "false" as
     * the whole reply. Returning null means no view is rendered.
     */
    public ActionForward sendTestMail(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    	
        logger.log(Level.INFO, "Inventory Management : checking for uninstall supported or not");
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
       	try {
       	    String adminId = request.getParameter("adminMailID");
           	String adminSub = request.getParameter("adminSub");
           	String adminMsg = request.getParameter("adminMsg");
            String adminEnabled = request.getParameter("adminEnabled");
            String adminSender = request.getParameter("adminSenderId");
            // The same admin parameters are saved for real by addProhibitedSWAlertDetails; this
            // call only tests them.
            boolean mailSent = InvProhibitedSWReqUtil.sendTestMail(customerID,adminId, adminSub, adminMsg, adminEnabled, adminSender);
            response.getWriter().write(String.valueOf(mailSent));
        }catch (Exception exp) {
            logger.log(Level.WARNING,"Inventory Management : Exception occured while sending test mail" ,exp);
        }
        return null;
    }
    /**
     * Fills the custom-group and managed-computer lists for one domain chosen in the exclusion
     * dialog, together with their counts.
     */
    public ActionForward getCustomGroups(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        String domain = request.getParameter("domain");
     	int groupsCount =0;
     	int compCount =0;
        try {
            // "selectDomain" is the dropdown placeholder. For it, or for a missing value, both
            // counts stay 0 and neither list attribute is set.
            if(domain != null && !"selectDomain".equals(domain)){
                Long domainID = new Long(domain);
                String domainName = ResourceDataProvider.getResourceName(domainID);
                Long loginID = SYMClientUtil.getLoginId(request);
            	// Only custom groups mapped to the logged-in user in this domain are listed; the
            	// boolean argument is passed as false.
            	List customGroupsList = DCCoreUserHandler.getUserMappingCG(loginID,false,domainName);
                List cgList = new ArrayList();
                 if(customGroupsList != null && !customGroupsList.isEmpty()){
                     customGroupsList = InvDBUtil.getInstance().sortCustomGroupList(customGroupsList);
                     Iterator cgIterator = customGroupsList.iterator();
                     while(cgIterator.hasNext()){
                         HashMap cgProps = (HashMap) cgIterator.next();
                         String cgID = (String) cgProps.get("CUSTOM_GP_ID");
                         String cgName = (String) cgProps.get("CUSTOM_GP_NAME");
                         Hashtable cgHash = new Hashtable();
                         // Each group ID is prefixed with its domain ID, so domain 5 and group
                         // "12" give "5_12". saveExcludedValues later splits these selections on
                         // "_" to rebuild the domain-to-groups map.
                         cgHash.put("CGID", domainID + "_"+cgID);
                         cgHash.put("CGNAME", cgName);
                         cgList.add(cgHash);
                     }
                     // The group count is set only when groups exist; an empty domain keeps 0.
                     groupsCount = cgList.size();
                 }
                 List managedComputersList = InvUtil.getManagedComputers(domainName, customerID, loginID);
                 // The computer count is always taken, even when the domain has no custom groups.
                 compCount = managedComputersList.size();
                 request.setAttribute("customGroupsList",cgList);
                 request.setAttribute("computersList",managedComputersList);
            }
            request.setAttribute("groupsCount", groupsCount);
            request.setAttribute("compCount", compCount);
        } catch (Exception ex) {
            logger.log(Level.WARNING,"Exception while getting custom groups list for the domain : "+domain ,ex);
        }
        return mapping.findForward("customGroupsList");
    }

    /**
     * Writes the domain and custom-group tree as JSON text and returns null. Shape:
     * {"id":0,"item":[{"id":"DOMAIN_3","text":"D1","item":[{"id":"3_7","text":"G1"}]}]}, where 3
     * is the domain RESOURCE_ID and 7 the group objectGUID.
     */
    public ActionForward getrootElements(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            List domainList = CustomGroupingHandler.getAllDomainList();
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("id",0);
            JSONArray jsonArray = new JSONArray();
            Iterator iterator = domainList.iterator();
            while(iterator.hasNext()){
                Properties domainProps = (Properties) iterator.next();
                Long domainID = (Long) domainProps.get("RESOURCE_ID");
                String domainName = (String) domainProps.get("NAME");
                List customGroupsList = CustomGroupingHandler.getGroupsInList(domainName,"Computer");
                // Domains with no computer groups are left out of the tree entirely, so no domain
                // node is ever written without children.
                if(customGroupsList != null && !customGroupsList.isEmpty()){
                    JSONObject innerJsonObj = new JSONObject();
                    innerJsonObj.put("id", "DOMAIN_"+domainID);
                    innerJsonObj.put("text", domainName);
                    JSONArray cgJasonArray = new JSONArray();
                    Iterator cgIterator = customGroupsList.iterator();
                    while(cgIterator.hasNext()){
                        Properties cgProps = (Properties) cgIterator.next();
                        Long cgID = (Long) cgProps.get("objectGUID");
                        String cgName = (String) cgProps.get("name");
                        JSONObject cgJasonObj = new JSONObject();
                        // Uses the same "domainID_groupID" form as getCustomGroups, so selections
                        // from either source can be parsed the same way.
                        cgJasonObj.put("id", domainID+"_"+cgID);
                        cgJasonObj.put("text", cgName);
                        cgJasonArray.put(cgJasonObj);
                    }
                    innerJsonObj.put("item", cgJasonArray);
                    jsonArray.put(innerJsonObj);
                }
            }
            jsonObj.put("item", jsonArray);
            sendTextResponseThroughAjax(response, jsonObj.toString());
        } catch (Exception ex) {
            logger.log(Level.INFO,"Exception while getting UI for add exception", ex);
        }
        return null;
    }
    
    /**
     * Prepares the prohibited-software request list: branch and domain filter data, architectures,
     * and the trimmed column layout of InvProhibitedSWReqDetail.
     */
    public ActionForward manageProhSWReq(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        setCommonFilterData(request);
        InvUtil.getInstance().setArchitecturesData(request);
        logger.log(Level.INFO, "Inventory Management : Request to process the prohibited software requests");
        ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvProhibitedSWReqDetail");        
        return mapping.findForward("manageProhibitedSWReq");
    }
    
    /**
     * Writes one text/plain body followed by a line separator (println). The writer is closed here
     * and again in finally; the second close is caught and logged if it throws.
     */
    private void sendTextResponseThroughAjax(HttpServletResponse response, String resultText ){
	PrintWriter writer = null;
	try
	{
	    response.setContentType("text/plain");
	    writer = response.getWriter();
	    writer.println(resultText);
	    writer.close();
	}catch(Exception e){
	    logger.log(Level.WARNING," sendTextResponseThroughAjax() : Exception : ", e);
	    writer.println("false");
	}finally{
            try{
                if(writer!= null){
                    writer.close();
                }
            }catch(Exception e){
                logger.log(Level.WARNING," sendTextResponseThroughAjax() : Exception : ", e);
            }
	}
    }

    /**
     * Shows the computers that have one prohibited software, along with its licence details,
     * exclusion filters and managed domains, and then adds a third breadcrumb pointing back to
     * this page.
     */
    public ActionForward showComputersByprohibitedSW(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        request.getSession().setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTreeElem", "prohibitateSW");
        // Hard-wired to true: this page is reached from an already scanned inventory, so the scan
        // check of manageProhibitedSW is not repeated.
        request.setAttribute("invScanDone", true);
        request.setAttribute("disablecustomerfilter", "true");
        Long technicianID = SYMClientUtil.getLoginId(request);
        request.setAttribute("SOMObject", DCCoreUserHandler.getUserMappingDomainName(technicianID));
        String swIDStr = request.getParameter("swID");
        Long swID = null;
        logger.log(Level.INFO,"Inventory Management : Action to show computers by prohibited software in configure prohibited software, SOFTWARE_ID : " + swIDStr);
        try {
            // A missing swID leaves swID null, and null is passed to the licence and filter
            // lookups that follow.
            if(swIDStr != null){
                swID = new Long(swIDStr);
            }
            InvSWLicenseHandler swLicenseHandler = new InvSWLicenseHandler();
            // Licence ID 0 is passed to getSWLicenseDetails.
            Long lic = 0L;
            HashMap swDetailHash = swLicenseHandler.getSWLicenseDetails(swID, lic);
            Hashtable swDetails = InvSWUtils.getInstance().getSoftwareDetailHash(swDetailHash, swID,technicianID);
            request.setAttribute("swDetails", swDetails);
            List licDetailsList = (List) swDetailHash.get("LICENSE_DETAILS");
            // Only the first licence entry is shown; any further entries in LICENSE_DETAILS are
            // ignored.
            if (licDetailsList != null && !licDetailsList.isEmpty()) {
                Object licDetailsHashObj = licDetailsList.get(0);
                if (licDetailsHashObj != null) {
                    HashMap licDetailsHash = (HashMap) licDetailsHashObj;
                    Hashtable licDetails = InvSWUtils.getInstance().getLicenseDetailHash(licDetailsHash);
                    request.setAttribute("licDetails", licDetails);
                }
            }
            String details = request.getParameter("details");
            // Stores the raw parameter string, not the parsed Long, so the view and the breadcrumb
            // see exactly what was requested.
            request.setAttribute("swID", request.getParameter("swID"));
            // "details=true" switches to the detail view; any other value, or no value, uses the
            // summary view.
            if("true".equals(details)){
                request.setAttribute("viewName", "InvCompByProhbSWDetailView");
                request.setAttribute("details", "true");
            }else{
                request.setAttribute("viewName", "InvCompByProhbSWView");
                request.setAttribute("details", "false");
            }
            List domainsList = new ArrayList();
            domainsList = RemoteShutdownUtil.getInstance().getManagedDomains();
            request.setAttribute("domainsList", domainsList);
            List filterDetailList = InvAutoUninstallSWUtils.getInstance().getFilterDetailsForSW(swID,customerID);
            // When no filter list is returned, both filterDetailList and totalFilters stay unset.
            if(filterDetailList != null){
                request.setAttribute("filterDetailList", filterDetailList);
                request.setAttribute("totalFilters", filterDetailList.size());
            }
            InvUtil.getInstance().setArchitecturesData(request);
        }catch(Exception exp) {
            logger.log(Level.WARNING,"Inventory Management : Exception occured while saving auto uninstall props " , exp);
        }
        // Runs even when the try block failed, so the breadcrumb path is always refreshed. View
        // 2182 adds the inner entry that links back to this page using the swID parameter.
        setNavigationProps(2182, request);       
        return mapping.findForward("compByProhbSW");
    }
    
    /**
     * Replaces the exclusion filters of one software, or the global ones when mode is globalExc,
     * with the selection sent in selectedItems. The existing filters are deleted first, so the
     * request must carry the full selection and not only the changes. Nothing is forwarded; the
     * method always returns null.
     */
    public ActionForward saveExcludedValues(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        try{
            String swID = request.getParameter("swID"); 
            String domainName = "";
            String filterType = request.getParameter("mode");
            Long resID=0L;
            List childSWIDs = new ArrayList();
            // A missing, empty or "0" swID is valid only for global exclusions. Any other mode
            // stops here and nothing is deleted.
            if(swID == null || "".equals(swID) || swID.equalsIgnoreCase("0")){
                logger.log(Level.INFO,"Software ID is null.  Could not proceed.");
                if(!"globalExc".equalsIgnoreCase(filterType))
                	return null;
                // Normalises every "no software" form to "0" so that the rest of the method can
                // test for the global case with softwareID == 0.
                swID = "0";
            }
            Long softwareID = new Long(swID);
            if (!swID.equalsIgnoreCase("0"))
                childSWIDs = InvSWUtils.getInstance().getChildSWIDs(softwareID);
            logger.log(Level.INFO,"Deleting all filters for software id : "+softwareID );
            String selectedItems = request.getParameter("selectedItems");
            String oldVal = request.getParameter("oldVals");
            // Deletes all filters of this mode for the software before anything is re-added.
            // Because this happens inside the try, a later parsing error still leaves the old
            // filters removed.
            InvProhibitedSWReqUtil.deleteFilters(filterType,softwareID, customerID);
            // An empty selection means "remove everything": log the event, clear the related
            // prohibit rows and XML, queue the follow-up task and return.
            if(selectedItems == null || "".equals(selectedItems)){
                if(softwareID == 0){
                	String remarksArgs = "All Globally excluded domains and computers are removed." ;
                	InvUtil.addEventLog(EventConstant.PROHIBIT_GLOBAL_EXCLUSION_REMOVED, customerID, remarksArgs, remarksArgs);
                }else{
                	// The display name of the software is read only to build the event log text; a
                	// software ID with no InvSW row makes getRow return nothing to read, and the
                	// outer catch logs the error.
                	String softwareName = String.valueOf(DataAccess.get("InvSW", 
                			new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), 
                					softwareID, QueryConstants.EQUAL)).getRow("InvSW").get("DISPLAY_NAME"));
                	String remarksArgs = "All excluded domains and computers are removed for the software ."+softwareName;
                	InvUtil.addEventLog(EventConstant.PROHIBIT_EXCLUSION_REMOVED, customerID, remarksArgs, remarksArgs);
                }
                logger.log(Level.INFO,"Selected items are null.. Filters deleted already.. Going to generate XML for removed filters");
                // Deletes the InvSWProhibited rows of all child software IDs in IN batches of at
                // most 200. For example, 450 IDs are deleted as 200, then 200, then the remaining
                // 50 after the loop.
                if (!swID.equalsIgnoreCase("0")){
                	List lisSWID=childSWIDs;
                while(lisSWID.size() > 200) {
                	List subList = lisSWID.subList(0,200);
                	SyMUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("InvSWProhibited", "SOFTWARE_ID"),subList.toArray(),QueryConstants.IN));
                	// subList gives a view of the same list, so each pass shrinks the window
                	// without copying the IDs.
                	lisSWID = lisSWID.subList(200,lisSWID.size());
                }
                if(lisSWID.size() > 0)
                SyMUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("InvSWProhibited", "SOFTWARE_ID"),lisSWID.toArray(),QueryConstants.IN));
               // Regenerates the exclusion filter XML for each child now that its exclusions are
               // gone; the true argument is passed for every child.
               for (Object childSWID : childSWIDs) {
            	   InvAutoUninstallSWUtils.getInstance().generateExclusionFilterXML((Long) childSWID, true, customerID);
        	   }
                }
			   // Passes null as the new filter data, so the stored global exclusion state is
			   // updated to reflect the removal for this mode and software.
			   InvProhibitedSWReqUtil.getInstance().updateGlobalExclusionFilters(customerID, filterType, softwareID, null);
			   InvUtil invUtil = new InvUtil();
               Properties props = new Properties();
               // Queues operationType 6101 for the customer; saveAutoUninstallProps and
               // updateProhibitedSw queue the same task after their own changes.
               props.put("operationType", 6101);
               props.put("customerID", customerID);
               invUtil.executeAsAsynTask(props);
                // For global exclusions the cached list is replaced with an empty one, so readers
                // of "globallyExcludedList" stop seeing removed computers right away.
                if ("globalExc".equalsIgnoreCase(filterType)) {
                        ArrayList globallyExcludedList = new ArrayList();
                        ApiFactoryProvider.getCacheAccessAPI().putCache("globallyExcludedList", globallyExcludedList, 2);
                }
                
                return null;
            }
            logger.log(Level.INFO,"Selected items are not null. "+selectedItems);
            Hashtable filterDetailHash = new Hashtable();
            // Each item is "first_second": normally a domain ID and a group or computer ID, but in
            // approval mode a domain name and a resource ID. An item without "_" throws at index
            // 1, and the outer catch logs the error.
            String[] selectedItemsArr = selectedItems.split(",");
            int noOfSystems = selectedItemsArr.length;
            for(int i=0; i< noOfSystems; i++){
               String[] domainAndGroup = selectedItemsArr[i].split("_");
               if(domainAndGroup[0] != null && domainAndGroup[1] != null){
            	   Long domainID = (long) 0;
            	   // In approval mode the domain name and resource ID are kept in fields outside
            	   // the loop, so after several items only the last item's values reach
            	   // populateExclusionsAsXML.
            	   if ("approval".equalsIgnoreCase(filterType)) {
            		   domainName = domainAndGroup[0];
            		   resID = Long.parseLong(domainAndGroup[1]);
            		   domainID = InvDBUtil.getInstance().getDomainID(domainAndGroup[0]);
            	   } else {
            		   // Outside approval mode the first part must be a numeric domain ID, as
            		   // built by getCustomGroups and getrootElements.
            		   domainID =  new Long(domainAndGroup[0]);
            	   }
                   Long groupID = new Long(domainAndGroup[1]);
                   String groupIDs = "" + groupID;
                   // Groups are collected per domain as comma-joined text. For example,
                   // "3_7,3_9,4_2" gives {3:"7,9", 4:"2"}.
                   if(filterDetailHash.containsKey(domainID)){
                       groupIDs = (String) filterDetailHash.get(domainID);
                       groupIDs = groupIDs + ","+groupID;
                   }
                   filterDetailHash.put(domainID, groupIDs);
               }
            }
            // The logged count is the number of selected items, not the number of distinct
            // domains.
            if(softwareID == 0){
                String remarksArgs = "Globally excluded resources list is updated with "+selectedItemsArr.length;
                InvUtil.addEventLog(EventConstant.PROHIBIT_GLOBAL_EXCLUSION_ADDED, customerID, remarksArgs, remarksArgs);
            }
            else{
            	// The software name for the event text is read from SOFTWARE_NAME of the InvSW
            	// row.
            	DataObject dataObject = DataAccess.get("InvSW", new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"),softwareID,QueryConstants.EQUAL));
				Row softwareRow = dataObject.getRow("InvSW");
				String remarksArgs = "Excluded resources list for the software "+softwareRow.get("SOFTWARE_NAME").toString()+" is updated with "+selectedItemsArr.length; 
                InvUtil.addEventLog(EventConstant.PROHIBIT_EXCLUSION_ADDED, customerID, remarksArgs, remarksArgs);
            	
            }
            logger.log(Level.INFO,"going to process for exclusion type : "+filterType);
            // Saves the new per-domain filters for this software and mode before any XML is
            // produced from them.
            InvAutoUninstallSWUtils.getInstance().addFilterForSW(softwareID, filterDetailHash,filterType,customerID);
            // Approval and global-exclusion changes regenerate XML right away for this request.
            // Other modes hand the parent and its child IDs to the queued task 6102 instead.
            if("approval".equalsIgnoreCase(filterType) || "globalExc".equalsIgnoreCase(filterType))
        	   InvProhibitedSWReqUtil.populateExclusionsAsXML(softwareID, domainName, resID, filterType, customerID, false);
            else {
            	InvUtil invUtil = new InvUtil();
            	Properties props = new Properties();
            	props.put("operationType", 6102);
            	props.put("customerID", customerID);
            	props.put("parentSWID", softwareID);
            	props.put("childSWIDs", childSWIDs);
            	props.put("isAsync", true);
            	invUtil.executeAsAsynTask(props);	
            }
            // Rebuilds the cached globally excluded computers from the database after every
            // non-empty save, whatever the mode, so the cache reflects the new filters.
            ArrayList globallyExcludedList = new ArrayList();
    	    globallyExcludedList = InvDBUtil.getInstance().getGloballyExcludedComputers();
    	    ApiFactoryProvider.getCacheAccessAPI().putCache("globallyExcludedList", globallyExcludedList, 2);
        }catch(Exception ex){
            logger.log(Level.WARNING,"Exception while saving filter details", ex);
        }
        return null;
    }
    
    /**
     * Returns one filter's details (ID, domain NetBIOS name, computers and custom groups) as XML
     * through SYMClientUtil.createXMLObject, using the response. An unknown filter writes nothing.
     */
    public ActionForward modifyExcludeValues(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        String filter = request.getParameter("filterID");
        Long filterID = null;
        // A missing filterID leaves null, which is passed to getFilterDetails.
        if(filter != null && !"".equals(filter)){
            filterID = new Long(filter);
        }
        logger.log(Level.INFO,"Inventory Management : Request for modifying exclude values for filter id : "+filterID);
        Hashtable filterDetailHash = InvAutoUninstallSWUtils.getInstance().getFilterDetails(filterID, customerID);
        if (filterDetailHash != null) {
            Properties props = new Properties();
            props.put("FILTER_ID", filterDetailHash.get("FILTER_ID"));
            props.put("DOMAIN_NETBIOS_NAME", filterDetailHash.get("DOMAIN_NETBIOS_NAME"));
            props.put("COMPUTERS", filterDetailHash.get("COMPUTERS"));
            props.put("CUSTOM_GROUPS", filterDetailHash.get("CUSTOM_GROUPS"));
            SYMClientUtil.createXMLObject("filterDetails", props, response);
        }       
        return null;
    }
    
    /**
     * Deletes one filter if filterID is given, then always reloads the remaining filters of the
     * software and re-renders the exclusion list. A call without filterID therefore just refreshes
     * the list.
     */
    public ActionForward deleteFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        String filter = request.getParameter("filterID");
        String swID = request.getParameter("swID");
        Long filterID = null;
        Long softwareID = null;
        if(swID != null && !"".equals(swID)){
            softwareID = new Long(swID);
        }
        if(filter != null && !"".equals(filter)){
            filterID = new Long(filter);
            logger.log(Level.INFO,"Inventory Management : Request for deleting filter : "+filterID);
            InvAutoUninstallSWUtils.getInstance().deleteFilter(filterID,customerID);
        }
        List filterDetailList = InvAutoUninstallSWUtils.getInstance().getFilterDetailsForSW(softwareID,customerID);
        if(filterDetailList != null){
            request.setAttribute("filterDetailList", filterDetailList);
            request.setAttribute("totalFilters", filterDetailList.size());
        }
        return mapping.findForward("excludeItemsPage");
    }

    /**
     * Opens the add-prohibited-software dialog with the first page of allowed software for this
     * technician.
     */
    public ActionForward addProhibitedSW(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        logger.log(Level.INFO,"Inventory Management : Request for Adding Prohibited Software");
        ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("InventoryMgmt", "Prohibit_SW_Add");
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Long technicianID = SYMClientUtil.getLoginId(request);
        // A single -1 entry is passed as the exclusion array, where getAllowedSWList passes the
        // IDs parsed from the user's current selection.
        long[] excludeSW = {-1};
        ArrayList availableOS = InvDBUtil.getInstance().getAvailableOSTypes(customerID);
        // Empty filter text and range index 1 give the initial listing; the number of OS types
        // available for the customer is passed as well.
        List allowedSWList = InvSWUtils.getInstance().getAllAllowedSoftware("", excludeSW,availableOS.size(),technicianID,1);
        if(allowedSWList != null){
            request.setAttribute("allowedSWList", allowedSWList);
            request.setAttribute("allowedSWCount", allowedSWList.size());
        }
        // The OS alert is shown only when "Mac" is among the customer's available OS types.
        if(availableOS.contains("Mac")){
            request.setAttribute("showOSAlert", "true");
        }
        return mapping.findForward("addProhibitedSW");
    }
    
    /**
     * Returns allowed software filtered by letter, excluding already selected IDs. It tags each
     * call with a client-sent counter, so the view can drop replies that a newer call from the
     * same technician has overtaken.
     */
    public ActionForward getAllowedSWList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
    	Long technicianID = SYMClientUtil.getLoginId(request);
        // fnCallChk is required: a missing or non-numeric value throws NumberFormatException
        // before anything else runs.
        int fnCallChk = Integer.parseInt(request.getParameter("fnCallChk"));
    	HashMap checkerTemp=new HashMap();
    	checkerTemp.put(technicianID,fnCallChk);
    	// Stores technicianID → counter under "InvAllowedSWChecker" before the slow query, so a
    	// newer call by the same technician overwrites it while this call is still running.
    	InvReportsUtil.getInstance().putChecker("InvAllowedSWChecker", checkerTemp);
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        String filterChar = request.getParameter("filterBy");
        String selectedSWList = request.getParameter("selectedSWList");
        logger.log(Level.INFO,"Inventory Management : Request for getting available softwares starting with letter : "+filterChar +" excludeing software : "+selectedSWList);
        long[] excludeSW = getSWArray(selectedSWList);
        ArrayList availableOS = InvDBUtil.getInstance().getAvailableOSTypes(customerID);
        // Without rangeIndex, -1 is passed to getAllowedSoftware.
        int rangeIndex = ((request.getParameter("rangeIndex")!= null)? Integer.parseInt(request.getParameter("rangeIndex")) : -1);
        List allowedSWList = InvSWUtils.getInstance().getAllAllowedSoftware(filterChar, excludeSW,availableOS.size(),technicianID,rangeIndex);
        if(allowedSWList != null){
            request.setAttribute("allowedSWList", allowedSWList);
            request.setAttribute("allowedSWCount", allowedSWList.size());
        }
        if(availableOS.contains("Mac")){
            request.setAttribute("showOSAlert", "true");
        }
         
       // The checker map is read back from the cache after the query; if there is no cache entry,
       // the reply is treated as current.
       HashMap checker= (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("InvAllowedSWChecker",2);
        if(checker!=null)
        {
        	// Tests whether the entry now cached for this technician is still the object this
        	// request put there (compared with ==). If it is not, doNotSet=1 tells the view not to
        	// apply this stale list.
        	if(checkerTemp.get(technicianID)==checker.get(technicianID))
        	{
                logger.log(Level.INFO,"Inventory Management : response for letter : "+filterChar +" fncallchk " +fnCallChk);

        
        	}
            else
            {
                logger.log(Level.INFO,"Inventory Management : response else for letter : "+filterChar +" fncallchk " +fnCallChk);
            	  request.setAttribute("doNotSet", 1);
        		
        	}
        }
        
        
        return mapping.findForward("allowedSWList");
        
    }
    
    /**
     * Writes "true" if at least one of the comma-separated software IDs supports uninstall,
     * otherwise "false".
     */
    public ActionForward checkUninstallSupported(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
        logger.log(Level.INFO,"Inventory Management : checking for uninstall supported or not");
        try {
            String selectedSW = request.getParameter("selectedSW");
            boolean isUninstallSupported =false; 
            // The loop stops at the first supported ID. A null parameter writes "false"; a
            // non-numeric ID throws, is logged, and nothing is written.
            if(selectedSW != null){
                String[] swIDArray = selectedSW.split(",");
                int noOfSystems = swIDArray.length;
                for(int i=0; i< noOfSystems; i++){
                    Long softwareID = new Long(swIDArray[i]);
                    if(InvSWUtils.getInstance().isUninstallSupported(softwareID)){
                        isUninstallSupported=true;
                        break;
                    }
                }
            }
            response.getWriter().write(String.valueOf(isUninstallSupported));
        }catch (Exception exp) {
            logger.log(Level.WARNING,"Inventory Management : Exception occured while checking for WAN resources " , exp);
        }
        return null;
    }
    
    /**
     * Moves software between allowed and prohibited in one request. It expands both lists to child
     * IDs, marks the summaries of affected technicians as stale, logs events, regenerates XML and
     * queues three tasks. The reply body is the auto-uninstall alert flag.
     */
    public ActionForward updateProhibitedSw(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        logger.log(Level.INFO,"Inventory Management : Request for updating Prohibited Software");
        String swToAllow = request.getParameter("allowedSWList");
        String swToProhibit = request.getParameter("prohibitedSWList");
        logger.log(Level.FINE,"Inventory Management : List of software to be moved to allowed : " + swToAllow);
        logger.log(Level.FINE,"Inventory Management : List of software to be moved to prohibited : " + swToProhibit);
        // getSWList returns null for a missing or empty parameter, so either branch below is
        // skipped when its list was not sent.
        List listOfSWToAllow = getSWList(swToAllow);
        List listOfSWToProhibit = getSWList(swToProhibit);
        List allSWList = new ArrayList();
        if(listOfSWToAllow != null){
            InvSWUtils.getInstance().removeSoftwareFromProhibited(listOfSWToAllow,customerID);
            ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("InventoryMgmt", "Prohibit_SW_Remove");
            // Each list is added as one element, so allSWList holds at most two lists: the allowed
            // one first, then the prohibited one.
            allSWList.add(listOfSWToAllow);
            logger.log(Level.FINE,"Inventory Management : Access Type changed to allowed for : " + listOfSWToAllow);
            InvAlertsHandler invAlertHis = new InvAlertsHandler();
            // Refreshes the prohibited-software alert details so that software just allowed stops
            // counting toward alerts.
            invAlertHis.refreshProhibitedSWAlertDetails();
            List<Long> techIds = InvDBUtil.getInstance().getTechniciansMappedToSoftware(listOfSWToAllow);
            // The global summary flag is cleared for all technicians; those mapped to the changed
            // software are also marked individually.
            InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "false");
            if(techIds!=null && techIds.size()>0){
                InvDBUtil.getInstance().updateCompleteSummaryForTechnicians(techIds, customerID, "false");
            }
            // The logged count comes from the raw parameter, not from the expanded child list. For
            // example, "4,9" logs 2 even if those IDs expand to more child IDs.
            String remarksArgs = Arrays.asList(swToAllow.split(",")).size()+" softwares are added to allowed state." ;
            InvUtil.addEventLog(EventConstant.PROHIBIT_SOFTWARE_REMOVED, customerID, remarksArgs, remarksArgs);
        }
        if(listOfSWToProhibit != null){
            allSWList.add(listOfSWToProhibit);
            // Access type 2 is passed for prohibiting.
            InvSWUtils.getInstance().changeSWAccessType(listOfSWToProhibit, 2);
            logger.log(Level.FINE,"Inventory Management : Access Type changed to prohibited for : " + listOfSWToProhibit);
            // Hides the CONFIGURE_PROHIBITED_SOFTWARE prompt for the customer once something has
            // been prohibited.
            MessageProvider.getInstance().hideMessage("CONFIGURE_PROHIBITED_SOFTWARE",customerID);
            List<Long> techIds = InvDBUtil.getInstance().getTechniciansMappedToSoftware(listOfSWToProhibit);
            InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "false");
            if(techIds!=null && techIds.size()>0){
                InvDBUtil.getInstance().updateCompleteSummaryForTechnicians(techIds, customerID, "false");
            }
            String remarksArgs = Arrays.asList(swToProhibit.split(",")).size()+" softwares are added to prohibited state." ;
            InvUtil.addEventLog(EventConstant.PROHIBIT_SOFTWARE_ADDED, customerID, remarksArgs, remarksArgs);
        }
        try{
            // The same Properties object is reused for three queued tasks: first with only
            // customerID, then with operationType 6101, then with 1907 and allSWList added. Only
            // SyMException and IOException are caught here; other exceptions leave the method.
            InvProhibitedSWReqUtil.populateXML(customerID);
            InvUtil invUtil = new InvUtil();
            Properties props = new Properties();
            props.put("customerID", customerID);
            invUtil.executeAsAsynTask(props);
            logger.log(Level.FINE,"Inventory Management : Going to generate XML for auto Uninstallation!!");
            props.put("operationType",6101);
            invUtil.executeAsAsynTask(props);
            // The reply is written after the first two tasks are queued and before the summary
            // task, so a failure while queuing the last task does not stop the reply.
            response.getWriter().write(String.valueOf(InvProhibitedSWReqUtil.showAutoUninstallAlert(customerID)));
            logger.log(Level.FINE,"Inventory Management : update prohibited software summary table!!");
            // The old operation type is removed before the new one is put; put alone would also
            // replace the value.
            props.remove("operationType");
            props.put("operationType",1907);
            props.put("allSWList", allSWList);
            invUtil.executeAsAsynTask(props);
        } catch (SyMException ex) {
            logger.log(Level.SEVERE,"Exception while adding task",ex);
        } catch (IOException ex) {
            logger.log(Level.SEVERE,"IO Exception while adding task",ex);
        }
        return null;
    }
    
    /**
     * Sets the chosen software and their child IDs to the given type (1 or another value), then
     * marks the summaries of affected technicians as stale. Returns null with no reply body.
     */
    public ActionForward assignSWType(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
    	List listOfSW= new ArrayList();
    try {
        logger.log(Level.INFO,"Inventory Management : Request for updating Software type");
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        String selectedSW = request.getParameter("selectedSW");
        String swType = request.getParameter("swType");
        logger.log(Level.INFO,"Inventory Management : going to change the type to "+ swType+" for the following software : " + selectedSW);
        Hashtable filterDetailHash = new Hashtable();
        // swType is also passed to the child-ID lookup, so the expansion depends on the requested
        // type.
        listOfSW = getSWList(selectedSW,swType);
        // Nothing changes when the list is empty or null, or when swType is missing.
        if((listOfSW != null) && (!listOfSW.isEmpty()) && swType != null ) {
            int type = Integer.parseInt(swType);
        	// Type 1 is labelled "Commercial" in the event text; any other number is labelled
        	// "Non-Commercial".
        	String softwareType = (type == 1 ? "Commercial" : "Non-Commercial");
            InvSWUtils.getInstance().changeSWType(listOfSW,type,true);
            String remarksArgs = listOfSW.size()+" sotwares are moved to "+softwareType;
            InvUtil.addEventLog(EventConstant.SOFTWARE_TYPE_UPDATED, customerID, remarksArgs, remarksArgs);
            logger.log(Level.INFO,"Inventory Management : Type changed to "+ type + " for software : "+ listOfSW);
            // The summary update has its own try, so its failure is logged as SEVERE without
            // hiding the type change already made.
            try {
                List<Long> techIds = InvDBUtil.getInstance().getTechniciansMappedToSoftware(listOfSW);
                InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "false");
                if(techIds!=null && techIds.size()>0){
                    InvDBUtil.getInstance().updateCompleteSummaryForTechnicians(techIds, customerID, "false");
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception while adding task", ex);
            }
        }
    }catch (Exception e) {
        logger.log(Level.WARNING,"Inventory Management : Exception occured while assigning software type" ,e);
    }
    return null;
  }
    /**
     * Loads the name and comments of one software into the comment editor. The editor is forwarded
     * to even when the ID is missing or the lookup fails.
     */
    public ActionForward editComments(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        String id = request.getParameter("swId");
        logger.log(Level.INFO,"Inventory Management : Request to edit software comments for software : " + id);
        try {
            if(id != null) {
                Long swID = new Long(id);
                Hashtable swHash = InvSWUtils.getInstance().getComments(swID);
		if(swHash != null) {			
            request.setAttribute("swName", (swHash.get("SOFTWARE_NAME")));
			request.setAttribute("comments", swHash.get("COMMENTS"));
		}
                // swId is set whenever the ID parses, even if getComments returned null and the
                // name and comments are absent.
                request.setAttribute("swId", swID);
            }
            else {
                logger.log(Level.INFO,"Inventory Management : software id is null for the request editComments");
            }
        }catch (Exception exp) {
            logger.log(Level.WARNING,"Inventory Management : Exception occured while processing edit software comments request" ,exp);
        }
        return mapping.findForward("editComment");
    }
    
     /**
      * Saves the comments text for one software. An empty or missing ID only logs; the comments
      * may be null and are passed on as they are.
      */
     public ActionForward updateComments(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        String id = request.getParameter("swId");
        logger.log(Level.INFO,"Inventory Management : Action to Update comments for software " + id);
        try{
            if(id != null && !"".equals(id)) {
                Long swID = new Long(id);
                String comments = request.getParameter("comments");
                InvSWUtils.getInstance().updateSwComments(swID, comments);
            }
            else {
                logger.log(Level.INFO,"Inventory Management : software id is null for the request updateComments");
            }
        }catch (Exception exp) {
                logger.log(Level.WARNING,"Inventory Management : Exception occured while adding comments for software " ,exp);
         }
        return null;
    }
    
    /**
     * Expands comma-separated software IDs to their child IDs without filtering by type.
     */
    private List getSWList(String commaSeparatedValues) {
        return getSWList(commaSeparatedValues, null);
    }
    /**
     * Returns null for a null or empty input. Otherwise it returns the child IDs gathered in
     * batches of at most 200 input IDs; 450 IDs give lookups of 200, 200 and 50. A non-numeric
     * swType makes it return null. A failure during a lookup returns only the IDs gathered so far.
     */
    private List getSWList(String commaSeparatedValues, String swType) {
        List listOfValues = null;
         try {
             Integer type = null; 
             if(swType != null) {
               type = Integer.parseInt(swType);  
            }
            if(commaSeparatedValues != null && !"".equals(commaSeparatedValues)){
                // The IDs are passed on as the strings produced by split; they are not parsed
                // here.
                List listOfSW = Arrays.asList(commaSeparatedValues.split(","));
                listOfValues = new ArrayList();
                // Reassigning listOfSW to a subList narrows the same backing list on each pass
                // until at most 200 IDs remain for the final call below.
                while(listOfSW.size() > 200) {
                	listOfValues.addAll(InvSWUtils.getInstance().getChildSWIDs(listOfSW.subList(0, 200),type));
                	listOfSW = listOfSW.subList(200, listOfSW.size());
                }
                    listOfValues.addAll(InvSWUtils.getInstance().getChildSWIDs(listOfSW,type));    
                    
            }
        }catch(Exception ex) {
            logger.log(Level.SEVERE,"Inventory Management : Exception occured while getting software list",ex);
        }
        return listOfValues;
    }
    
    /**
     * Parses comma-separated IDs into a long array. A null or empty input returns {0}. If an entry
     * fails to parse, the entries after it stay 0: "5,x,7" gives [5,0,0].
     */
    private long[] getSWArray(String commaSeparatedValues) {
        long[] swArray = {0};
        try {
            if(commaSeparatedValues != null && !"".equals(commaSeparatedValues)){
                String[] valuesArray = commaSeparatedValues.split(",");
                int noOfValues = valuesArray.length;
                swArray = new long[noOfValues];
                for(int i=0; i<noOfValues; i++){
                    Long value = new Long(valuesArray[i]);
                    swArray[i] = value;
                }
            }
        }catch(Exception ex) {
            logger.log(Level.SEVERE,"Inventory Management : Exception occured while getting software list",ex);
        }
        logger.log(Level.FINE,"Inventory Management : exclude sw List is : " +swArray);
        return swArray;
    }
    
    /**
     * Builds the breadcrumb path for the prohibited-software pages and stores it in the servlet
     * context as "invNavigationPath", shared by every user. The view's title parameters are put on
     * the request as viewProps.
     */
    private void setNavigationProps(int view,HttpServletRequest request){        
        try{
            // Each breadcrumb is a Properties entry with pathName, pathURL and pathParameter;
            // inner entries also carry title, description and helpLink.
            Vector navigationPath = new Vector();
            Properties prop = new Properties();
            prop.setProperty("pathName", I18N.getMsg("dc.common.INVENTORY", new Object[0]));
            prop.setProperty("pathURL", "/inventoryTab.do?actionToCall=showInventoryHomePage");        
            prop.setProperty("pathParameter", "");
            navigationPath.add(prop);        
            String helpLink  = "";      
            // The help link is built from the configured dcUrl, a fixed help path, the configured
            // tracking code and the DID string held in the cache.
            helpLink  = ProductUrlLoader.getInstance().getValue("dcUrl")+ "/help/inventory/configure_prohibited_software.html"+ "?" +ProductUrlLoader.getInstance().getValue("trackingcode")+"&did=" +ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING");
            String pathParameter ="";
            String pathURL = "";
            String pathName = ""; 
            pathURL = "/modifySoftwareInfo.do?actionToCall=manageProhibitedSW&toolID=2181";
            pathName = I18N.getMsg("dc.inv.psw.CONFIG_PSW",new Object[0]);
            prop = new Properties();  
            // The view ID (2181 or 2182 from the callers) selects the TITLE and DESCRIPTION used
            // for the page entries.
            Hashtable titleparams = SYMReportUtil.getViewParams(view);
            prop.setProperty("pathName", pathName);
            prop.setProperty("description", (String)titleparams.get("DESCRIPTION"));
            prop.setProperty("title", pathName);
            prop.setProperty("pathURL", pathURL);                    
            prop.setProperty("helpLink", helpLink);            
            String firstIndex = request.getParameter("index");
            String pageNumber = request.getParameter("page");
            String pageLength = request.getParameter("length");
            // Paging is carried over only when index, page and length are all present. For
            // example, index=0, page=2 and length=25 give "&index=0&page=2&length=25".
            if(firstIndex!=null && pageNumber!=null && pageLength!=null){              
                pathParameter+="&index="+firstIndex+"&page="+pageNumber+"&length="+pageLength;
            }                 
             prop.setProperty("pathParameter", pathParameter);
             navigationPath.add(prop);
             // For the computers-by-software page, a third entry links back to it using the
             // request's swID, so the path reads Inventory > configure > software.
             if (view == 2182) {
                 String swID = request.getParameter("swID");
                 String pathURLInner = "/modifySoftwareInfo.do?actionToCall=showComputersByprohibitedSW&ACTION_SOURCE=InvConfigProhbSWView&&swID="+swID+"&toolID=2182";
                prop = new Properties();
                prop.setProperty("pathName", (String)titleparams.get("TITLE"));
                prop.setProperty("description", (String)titleparams.get("DESCRIPTION"));
                prop.setProperty("title", (String)titleparams.get("TITLE"));
		prop.setProperty("pathURL", pathURLInner);
		prop.setProperty("helpLink", helpLink);
		prop.setProperty("pathParameter", "");
		navigationPath.add(prop);
             }
                
             // Stored application-wide, so the last request to run this method sets the path that
             // every reader of the attribute sees.
             getServlet().getServletContext().setAttribute("invNavigationPath", navigationPath);                           
             request.setAttribute("viewProps", titleparams);              
            
        }catch(SyMException ex){
            logger.log(Level.WARNING,"Inventory Management : Exception while setting navigation path for configure prihibited software",ex);            
        }catch(Exception ex){
            logger.log(Level.WARNING,"Inventory Management : Exception while setting navigation path for configure prohibited software",ex);             
        }
    }
    
        /**
         * Saves the five auto-uninstall settings as raw request strings, queues task 6101 for the
         * customer and logs whether auto-uninstall is enabled. Returns null with no reply body.
         */
        public ActionForward saveAutoUninstallProps(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        logger.log(Level.FINE,"Inventory Management : Action to save software auto uninstall configuration");
        String enableUninstallation = request.getParameter("enable");
        String noOfSW = request.getParameter("noOfSW");
        String enableAlert = request.getParameter("enableAlert");
        String alertMessage = request.getParameter("alertMessage");
        String daysToWait = request.getParameter("daysToWait");
        logger.log(Level.FINE,"Inventory Management : enableUninstallation : " + enableUninstallation);
        logger.log(Level.FINE,"Inventory Management : noOfSW : " + noOfSW);
        try {
            // Hashtable rejects null values, so if any of the five parameters is missing, put
            // throws, the catch logs it, and nothing is saved or queued.
            Hashtable params = new Hashtable();
            params.put("ENABLE_SW_UNINSTALLATION", enableUninstallation);
            params.put("SW_UNINSTALL_COUNT", noOfSW);
            params.put("ENABLE_NATIVE_ALERT", enableAlert);
            params.put("UNINSTALL_ALERT_MESSAGE", alertMessage);
            params.put("DAYS_TO_WAIT", daysToWait);
            InvDBUtil.getInstance().updateProhibitedSWParameter(params);
            InvUtil invUtil = new InvUtil();
            Properties props = new Properties();
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            props.put("operationType",6101);
            props.put("customerID", customerID);
            invUtil.executeAsAsynTask(props);
            String remarksArgs="";
            // Only a value of "true" (any case) counts as enabled; any other value is logged as
            // disabled.
            if(enableUninstallation != null && Boolean.valueOf(enableUninstallation)){
            	remarksArgs="Auto-uninstall status enabled";
            }else{
            	remarksArgs="Auto-uninstall status disabled.";
            }
            InvUtil.addEventLog(EventConstant.PROHIBIT_AUTO_UNINSTALL_STATUS, customerID, remarksArgs, remarksArgs);
        }catch (Exception exp) {
            logger.log(Level.WARNING,"Inventory Management : Exception occured while saving auto uninstall props " , exp);
        }
        return null;
    }
        
        /**
         * Approves or rejects one user's request to keep a prohibited software, identified by
         * resource and software. The reply body is "modify", and the prohibited summary is
         * refreshed afterwards.
         */
        public ActionForward modifyAccess(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
            logger.log(Level.FINE,"Inventory Management : Action to modify access permission for prohibited software");
            try {
                Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
                request.getSession().setAttribute("selectedTab", "Inventory");
                request.setAttribute("selectedTab", "Inventory");
                request.setAttribute("selectedTreeElem", "prohibitateSW");
                String adminMsg = request.getParameter("adminMsg");
                // resID and swID are required; a missing value throws inside the try and is only
                // logged, so nothing is written to the reply.
                Long resID= Long.parseLong(request.getParameter("resID"));
                Long swID = Long.parseLong(request.getParameter("swID"));
                Hashtable criteriaMap = new Hashtable();
                criteriaMap.put("RESOURCE_ID",resID);
                criteriaMap.put("SOFTWARE_ID",swID);
                String access = request.getParameter("access");
                Hashtable valueMap = new Hashtable();
                // adminMsg and access go into a Hashtable, so a missing value for either throws
                // before the database is updated.
                valueMap.put("APPROVAL_STATUS", access);
                valueMap.put("ADMIN_MESSAGE", adminMsg);
                valueMap.put("LAST_MODIFIED_TIME",System.currentTimeMillis());
                // Only "rejected" (any case) maps to REJECTED; every other access value is
                // recorded as APPROVED.
                if ("rejected".equalsIgnoreCase(access)) {
                    valueMap.put("PSW_APPROVAL_STATUS", InvStatusConstants.REJECTED);
                } else {
                    valueMap.put("PSW_APPROVAL_STATUS", InvStatusConstants.APPROVED);
                }
                // Updates the InvSWProhibitedExcReq row matching both RESOURCE_ID and SOFTWARE_ID.
                InvDBUtil.getInstance().updateDBEntry("InvSWProhibitedExcReq", valueMap, criteriaMap);
		// On rejection, the filter relation for this resource (FC_PARAM_VALUE equal to resID) is
		// removed from the software, and the rejected-request XML and filter XML are regenerated
		// so the resource is no longer excluded.
		if ("rejected".equalsIgnoreCase(access)) {
                    Criteria criteria = new Criteria(Column.getColumn("FilterComponentParams", "FC_PARAM_VALUE"),resID,QueryConstants.EQUAL);
                    InvAutoUninstallSWUtils.getInstance().deleterFilterToInvSWRel(customerID, swID, criteria,true);
                    InvProhibitedSWReqUtil.populateRejectedReqAsXML(resID, swID, customerID, false);
                    InvProhibitedSWReqUtil.getInstance().checkAndCreateFilterXMLForRejectedReq(customerID, swID);
		}
                response.getWriter().write(String.valueOf("modify"));
                //Code below is to update the Prohibited SW summary table
                DataObject dobj=InvProhibitedSWReqUtil.getInstance().updateProhibitedSWSummary(resID);
                // Writes the summary changes only when updateProhibitedSWSummary produced rows.
                if(!dobj.isEmpty()){
                    DataAccess.update(dobj); 
                }
                }catch (Exception exp) {
                    logger.log(Level.WARNING,"Inventory Management : Exception occured while modifying access permission for prohibited software " , exp);
                }
                return null;
        }
        /**
         * Lists the custom groups stored in the database, with their count, for the group picker.
         */
        public ActionForward showCustomGroups(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
            try {
                logger.log(Level.FINE,"Inventory Management : Entering showCustomGroups ");
                    List domainList = CustomGroupingHandler.getGroupNameListFromDB();
                    request.setAttribute("domain", domainList);
                    request.setAttribute("domainCnt",domainList.size());
                   
                }catch (Exception exp) {
                logger.log(Level.WARNING,"Inventory Management : Exception occured while fetching custom groups available " , exp);
            }
            return mapping.findForward("showCustomGroupOptions");
        }
        /**
         * Saves the admin and user alert mail settings (recipient, subject, message, enabled flag
         * and sender) from the form. Any missing parameter makes Hashtable.put throw, so the
         * settings are saved only when all ten are sent.
         */
        public ActionForward addProhibitedSWAlertDetails(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
            
            try {
                logger.log(Level.FINE,"Inventory Management : Entering addProhibitedSWAlertDetails ");
                Hashtable hash=new Hashtable();
                Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
                hash.put("adminId", request.getParameter("adminMailID"));
                hash.put("adminSub",request.getParameter("adminSub"));
                hash.put("adminMsg",request.getParameter("adminMsg"));
                hash.put("userId", request.getParameter("userMailID"));
                hash.put("userSub",request.getParameter("userSub"));
                hash.put("userMsg",request.getParameter("userMsg"));
                hash.put("adminEnabled",request.getParameter("adminEnabled"));
                hash.put("userEnabled",request.getParameter("userEnabled"));
                hash.put("adminSenderId",request.getParameter("adminSenderId"));
                hash.put("userSenderId",request.getParameter("userSenderId"));
                InvProhibitedSWReqUtil.addOrUpdateAlertDetails(hash,customerID);
                
             }catch (Exception exp) {
                logger.log(Level.WARNING,"Inventory Management : Exception occured while fetching custom groups available " , exp);
            }
                        
            return null;
        }
        /**
         * Opens the audit tab with filter data, trimmed columns and architectures. Returns null,
         * rendering nothing, if any step throws.
         */
        public ActionForward showAuditTab(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
            
            try {
                setCommonFilterData(request);                
                logger.log(Level.FINE,"Inventory Management : Entering showAuditTab");
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvProhibitedSWAuditDetail");
                InvUtil.getInstance().setArchitecturesData(request);
                return mapping.findForward("showProhAuditTab");
             }catch (Exception exp) {
                logger.log(Level.WARNING,"Inventory Management : Exception occured while redirecting to audit tab " , exp);
             }            
            return null;
        }
        
        /**
         * Opens the summary of computers with prohibited software. Returns null if setting up the
         * page throws.
         */
        public ActionForward showCompWiseSummary(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
            
            try {
                setCommonFilterData(request);
                logger.log(Level.FINE,"Inventory Management : Entering showCompWiseSummary");
                InvUtil.getInstance().setArchitecturesData(request);
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvSystemsWithProhSWDetails");
                return mapping.findForward("showCompWiseSummary");
             }catch (Exception exp) {
                logger.log(Level.WARNING,"Inventory Management : Exception occured while redirecting to systems with prohibited tab " , exp);
             }            
            return null;
        }
        /**
         * Opens the prohibited software of one computer. It reuses the showCompWiseSummary forward
         * and sets showPage so the view switches to the per-computer layout.
         */
        public ActionForward showComputerDetails(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
            
            try {
                logger.log(Level.FINE,"Inventory Management : Entering showComputerDetails");
                // resName is looked up only when resID is present, but resourceID is set from the
                // raw parameter either way and may be null.
                if(request.getParameter("resID") != null){
                    Long resID= Long.parseLong(request.getParameter("resID"));
                    String resName=ResourceDataProvider.getResourceName(resID);
                    request.setAttribute("resName", resName);
                }
                request.setAttribute("resourceID",request.getParameter("resID"));
                request.setAttribute("showPage", "showComputerDetails");
                InvUtil.getInstance().setArchitecturesData(request); 
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvProhSWForCompDetail");
                return mapping.findForward("showCompWiseSummary");
             }catch (Exception exp) {
                logger.log(Level.WARNING,"Inventory Management : Exception occured while redirecting to systems with prohibited tab " , exp);
             }            
            return null;
        }
        /**
         * Lists the managed computers with their count; returns null if the lookup throws.
         */
        public ActionForward getManagedResources(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
            
            try {
                logger.log(Level.FINE,"Inventory Management : Entering getManagedResources");
                Hashtable map = InvProhibitedSWReqUtil.getManagedComputers();
                request.setAttribute("resMap",map);
                request.setAttribute("count",map.size());
                return mapping.findForward("showManagedResources");
             }catch (Exception exp) {
                logger.log(Level.WARNING,"Inventory Management : Exception occured while getting managed resources " , exp);
             }            
            return null;
        }
        /**
         * Regenerates the prohibited-software counts. Returns null, so no view reads the filter
         * attributes set afterwards.
         */
        public ActionForward updateCountSummary(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
            
            try {
                logger.log(Level.FINE,"Inventory Management : Entering updateCountSummary");
                InvSummaryGenerator.getInstance().generateProhibitedSWCounts();
                setCommonFilterData(request);
            }catch (Exception exp) {
               logger.log(Level.WARNING,"Inventory Management : Exception occured while redirecting to systems with prohibited tab " , exp);
            }            
           return null;
       }
        /**
         * Sets the filter attributes shared by several views: the technician's mapped domain, the
         * "Local Office" branch ID, and the sorted branch list with a "true"/"false"
         * containsBranches flag. Errors are logged and the remaining attributes may be missing.
         */
        private void setCommonFilterData(HttpServletRequest request){
            try {                
                Long technicianID = SYMClientUtil.getLoginId(request); 
                LinkedHashMap domainList = new LinkedHashMap();
                request.setAttribute("SOMObject", DCCoreUserHandler.getUserMappingDomainName(technicianID));
                Long localID = WANHandler.getInstance().getBranchID("Local Office");
                request.setAttribute("localBranchId", localID);
                List branchNameList = DCCoreUserHandler.getUserMappingRO(technicianID); 
                // An empty or null branch list sets only containsBranches="false"; branchNameList
                // is not set.
                if(branchNameList != null && branchNameList.size() > 0 ){
					branchNameList = InvDBUtil.getInstance().sortBranchOfficeList(branchNameList);
                    request.setAttribute("containsBranches", "true");
                    request.setAttribute("branchNameList", branchNameList);
                } else {
                    request.setAttribute("containsBranches", "false");
                }                
            }catch (DataAccessException ex) {
                logger.log(Level.WARNING,"Inventory Management : DataAccessException while getting branch id for local office", ex);             
            }catch (Exception ex) {
                logger.log(Level.WARNING,"Inventory Management : Exception while getting branch id for local office",ex);
            }
        }
    /**
     * Shows the silent uninstall switches of one software component. Missing softwareID or
     * parentID throws, is logged, and null is returned.
     */
    public ActionForward showSilentSwitchUI(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            Long softwareID = Long.valueOf(request.getParameter("softwareID"));
            Long parentID = Long.valueOf(request.getParameter("parentID"));
            String componentID =request.getParameter("componentID");
            Hashtable switches = InvDBUtil.getInstance().getSilentSwitches(softwareID,parentID, componentID);
            request.setAttribute("switches", switches);
            return mapping.findForward("showSilentSwitchUI");
         }catch (Exception exp) {
            logger.log(Level.WARNING,"Inventory Management : Exception occured while redirecting to systems with prohibited tab " , exp);
         }            
        return null;
    }
    
    /**
     * Saves the silent switch for one software in the given mode, then regenerates the
     * prohibited-software XML so the new switch is included.
     */
    public ActionForward saveSilentSwitches(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            String silentSwitch = request.getParameter("silentSwitch");
            Long softwareID = Long.valueOf(request.getParameter("softwareID"));
            // mode must be numeric; a missing value throws before anything is saved.
            int mode = Integer.valueOf(request.getParameter("mode"));
            InvDBUtil.getInstance().populateInvSWSwitches(silentSwitch,softwareID,mode);
            InvProhibitedSWReqUtil.populateXML(customerID);
            return mapping.findForward(null);
         }catch (Exception exp) {
            logger.log(Level.WARNING,"Inventory Management : Exception occured while saving silent switches..", exp);
         }            
        return null;
    }
    
    /**
     * Opens the uninstall status page with the shared branch and domain filter data.
     */
    public ActionForward uninstallSWStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId(); //no need
            setCommonFilterData(request);
            return mapping.findForward("uninstallSWStatus");
         }catch (Exception exp) {
            logger.log(Level.WARNING,"Inventory Management : Exception occurred while saving silent switches..", exp);
         }            
        return null;
    }

    /**
     * Only "true" (any case) enables auto-assign; a missing or other value disables it, and false
     * is passed as the second argument.
     */
    public ActionForward updateAutoAssignCSWSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            String autoAssign = request.getParameter("isEnabled");
            InvSWUtils.getInstance().updateAutoAssignSettings(Boolean.valueOf(autoAssign), false);
         }catch (Exception exp) {
            logger.log(Level.WARNING,"Inventory Management : Exception occurred while updating CSW auto assign settings..", exp);
         }            
        return null;
    }
    
}
