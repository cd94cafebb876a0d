/*
 * Struts request handlers for the inventory section of the web client. Each public handler either
 * fills request attributes and forwards to a named view, or changes a setting and writes a short
 * text reply itself. The page handlers share the same steps: mark the Inventory tab, check scan
 * and summary state through InvDBUtil, build breadcrumbs with setNavigationProps, load filter
 * lists with setFilterData when a scan has run, and load banner messages from the MessageProvider
 * singleton. Two pieces of state outlive a request: the hide and unhide flags on that singleton,
 * and the breadcrumb vector stored on the servlet context.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvSWLicenseHandler;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.inventory.InvWarrantyScanUtil;
import com.adventnet.sym.server.patch.util.PatchCacheUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.GettingStartedUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * DispatchAction runs the public method whose name arrives in the dispatch parameter; the URLs
 * built here pass it as actionToCall. Every handler reads its inputs from request parameters and
 * hands results to the view only through request, session or servlet-context attributes.
 */
public class InventorySummaryActions extends DispatchAction {

    static String className = InventorySummaryActions.class.getName();
    /**
     * Used by every handler in this class; uninstall outcomes go to the separate
     * InvUninstallLogger as well.
     */
    static Logger logger = Logger.getLogger(className);

    /**
     * Prepares the customer-level inventory summary view with tree navigation turned off. The
     * getting-started flag is set only when no inventory scan has run for the customer and the
     * user has not closed that panel.
     */
    public ActionForward inventorySummaryPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // The session copy of selectedTab lasts beyond this request, while the request copy serves
        // the view being forwarded to now.
        request.getSession().setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTab", "Inventory");
        request.setAttribute("viewName", "CustomerInventorySummary");
        request.setAttribute("SHOW_TREE_NAVIGATION", "false");
        final Long technicianID = SYMClientUtil.getLoginId(request);
        final Long userID = SYMConfigUtil.getUserID(request);
        boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        // Whether the summary is current depends on the caller's scope: an admin who manages all
        // computers, a technician, and in MSP mode the current customer.
        request.setAttribute("isSummaryUpToDate", InvDBUtil.getInstance().isInvSummaryUpToDate(isAdmin, technicianID, isMSP, customerID));
        boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
        try {
            // If reading the closed flag throws, only a stack trace is printed and the page is
            // still built, just without loadGettingStarted.
            final boolean close = GettingStartedUtil.isGettingStartedClosed(request, "INV_GETTING_STARTED_CLOSE");
            if (!invScanDone && !close) {
                request.setAttribute("loadGettingStarted", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MessageProvider msgPro = MessageProvider.getInstance();
        // MessageProvider is a singleton whose hidden or visible state lasts between requests, so
        // each message is hidden first and shown again only when its condition holds now; without
        // the reset a banner would stay up after its cause is gone.
        msgPro.hideMessage("CUSTOMER_NOT_ADDED");
        final CustomerInfoUtil custInfoUtil = CustomerInfoUtil.getInstance();
        if (custInfoUtil.isMSP()) {
            // Only in MSP mode with an empty customer array, for example zero customers, does the
            // missing-customer banner show.
            if (custInfoUtil.getCustomers().length == 0) {
               msgPro.unhideMessage("CUSTOMER_NOT_ADDED");
            }
        }

        msgPro.hideMessage("SOM_NOT_DEFINED");
        if( !SoMUtil.getInstance().isSoMDefined() ) {
            msgPro.unhideMessage("SOM_NOT_DEFINED");
        }

        // The auto-close flag is switched off only for the duration of getPropertiesList and then
        // set back to true, because the same singleton serves other pages; every handler here uses
        // this same bracket.
        msgPro.isAutoCloseCountFromBackEnd = false;
        final Properties msgProperty = msgPro.getPropertiesList("INV_COMMON_MSG", null, customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties", msgProperty);
        request.setAttribute("invScanDone", invScanDone);
        request.setAttribute("summarypage", "true");
        return mapping.findForward("inventorySummary");
    }

    /**
     * Builds the inventory home dashboard. It may first send the user to getting-started or to the
     * migration status page, then gathers counts, graphs and alert banners, and may schedule a
     * software-to-OS mapping task.
     */
    public ActionForward showInventoryHomePage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        logger.log(Level.INFO, "Inventory Management : Request for Inventory Home Page");
        final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        logger.log(Level.INFO,"Entered into InventoryAction.showInventoryTab().. Going to check for invMessageBoxSettings");
		// Message box settings for the customer are applied before any banner below is hidden or
		// shown.
		InvUtil.invMessageBoxSettings(customerID);
        final Long technicianID = SYMClientUtil.getLoginId(request);
        final Long userId = SYMConfigUtil.getUserID(request);
        final MessageProvider msgPro = MessageProvider.getInstance();
    	try {
    		boolean isGettingStartedClosed = GettingStartedUtil.isGettingStartedClosed(request, "INV_GETTING_STARTED_CLOSE");
			boolean isInvScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
    		// If the getting-started panel is still open and no scan has run, the handler returns
    		// a forward to the getting-started page at once and none of the attributes below are
    		// set.
    		if(!isGettingStartedClosed && !isInvScanDone) {
    			return new ActionForward("/configUtilAction.do?actionToCall=showGettingStarted&selectedTab=Inventory");
    		}
            final String blockExeHomepageMsg = InvDBUtil.getInstance().getInvParameter(technicianID, "blockExeHomepageMsg");
			// A missing parameter counts the same as "true", so the message is shown by default
			// until the technician's value is stored as something else.
			if(blockExeHomepageMsg == null || blockExeHomepageMsg.equals("true")){
				request.setAttribute("blockExeHomepageMsg", "true");
			}
            request.getSession().setAttribute("selectedTab", "Inventory");
            request.setAttribute("selectedTab", "Inventory");
            // Edition alert flag is a global inventory parameter, not per technician;
            // updateEditionTypeParam writes the same key.
            request.setAttribute("showEditionAlert",InvDBUtil.getInstance().getInvParameter("SHOW_EDITION_TYPE_ALERT"));
    		request.setAttribute("showHPAlert",InvDBUtil.getInstance().getHPAlertStatus(technicianID));
    		request.setAttribute("showExpiredWarAlert",InvDBUtil.getInstance().getAlertStatus(technicianID, "WARRANTY_EXPIRED_ALERT"));
    		request.setAttribute("showProhibitedSWAlert",InvDBUtil.getInstance().getAlertStatus(technicianID, "PROHIBITED_SOFTWARE_ALERT"));
    		request.setAttribute("showUnderLicAlert",InvDBUtil.getInstance().getAlertStatus(technicianID, "UNDER_LICENSE_ALERT"));
    		request.setAttribute("showExpiredLicAlert",InvDBUtil.getInstance().getAlertStatus(technicianID, "EXPIRED_LICENSE_ALERT"));
    		// CR_COUNT is passed through to the view unchanged.
    		request.setAttribute("CR_COUNT", SYMReportUtil.getCRCount(request));
    		// The helper's returned request replaces the local reference; the attribute read next
    		// is then checked so that only the string "false", in any case, shows the
    		// domain-validation banner, while null or anything else hides it.
    		request = SYMClientUtil.setDomainValFailedAttributes(request, "inv");
    		String inv_domain_validation = (String) request.getAttribute("inv_domain_validation");
    		if((inv_domain_validation != null) && inv_domain_validation.equalsIgnoreCase("false")) {
    			msgPro.unhideMessage("INV_DOMAIN_VAL_FAILED");
    		}else{
    			msgPro.hideMessage("INV_DOMAIN_VAL_FAILED");
    		}
    		// The same HP alert status already stored as showHPAlert is read again here to drive
    		// the banner; only a non-null "true", ignoring case, shows it.
    		String showHpAlert = InvDBUtil.getInstance().getHPAlertStatus(technicianID);
    		if((showHpAlert != null) && showHpAlert.equalsIgnoreCase("true")) {
    			msgPro.unhideMessage("HP_ALERT_MSG");
    		}else{
    			msgPro.hideMessage("HP_ALERT_MSG");
    		}
            // The returned Boolean is unboxed, and the view gets it as the string "true" or
            // "false".
            final Boolean showNotSupportedMsg = PatchCacheUtil.getInstance().show2000OSNotsupportedMsg();
            if(showNotSupportedMsg){
            	request.setAttribute("showNotSupportedMsg","true");
            } else {
            	request.setAttribute("showNotSupportedMsg","false");
            }
            final boolean isDBMigrationCompleted = InvDBUtil.getInstance().isDBMigrationCompleted();
            request.setAttribute("dbMigrationCompleted", isDBMigrationCompleted);
            // When migration is not finished, the user goes to the migration status page and the
            // dashboard is not built.
            if(!isDBMigrationCompleted) {
                return mapping.findForward("invDBMigrationStatus");
            }
    	}
    	catch(final Exception ex) {
    	    logger.log(Level.SEVERE, "Inventory Management : Exception while getting db migration status", ex);
    	}

        // Scan state is read again because the earlier value was local to the try block above.
        boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
        request.setAttribute("invScanDone", invScanDone);
        try {
            boolean close = false;
            final boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
            final boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
            // For non-MSP users, a close parameter with any value, even an empty one, stores true
            // for the user; without it the stored value is parsed, so only "true" in any case
            // gives true. In MSP mode the panel always counts as closed.
            if (!isMsp) {
                final String closeStr = request.getParameter("close");
                if (closeStr != null) {
                    close = true;
                    SyMUtil.updateUserParameter(userId, "INV_GETTING_STARTED_CLOSE", String.valueOf(close));
                }
                else {
                    final String closeDB = SyMUtil.getUserParameter(userId, "INV_GETTING_STARTED_CLOSE");
                    if (closeDB != null) {
                        close = new Boolean(closeDB);
                    }
                }
            }
            else {
                close = true;
            }
            Properties scanProperties = null;
            // scanProperties stays null when the inventory scan scheduler is disabled, so the view
            // gets no next-run details in that case.
            final boolean disabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("InvScanTaskScheduler");
            if (!disabled) {
                scanProperties = SchedulerUtil.getInstance().executionTime("InvScanTaskScheduler");
            }
            request.setAttribute("scanProperties", scanProperties);
            request.setAttribute("isSchedulerDisabled", new Boolean(disabled));
            request.setAttribute("lastScanInfo", InvDBUtil.getInstance().getLastScanTime());
            // Asks for at most 5 recently installed software entries in the customer and
            // technician scope; the list size goes to the view as well.
            final List recentSW = InvDBUtil.getInstance().getRecentlyInstalledSoftware(customerID, technicianID, 5);
            final int recentSWEntries = recentSW.size();
            request.setAttribute("recentSW", recentSW);
            request.setAttribute("recentSWEntries", recentSWEntries);
            request.setAttribute("compByOSGraphData", InvDBUtil.getInstance().getOSSummaryCount(customerID, technicianID));
            request.setAttribute("auditSummaryGraphData", InvDBUtil.getInstance().getComputerAuditSummary(technicianID, customerID));
            // swSummary is read below under the keys PROHIBITED_SW, UNDER_LICENSED and LIC_EXPIRED
            // as Integer counts; the view gets the whole map as swSumary, the key spelled as it
            // stands.
            final HashMap swSummary = InvDBUtil.getInstance().getSWSummaryCount(technicianID, customerID);
            request.setAttribute("swSumary", swSummary);
            String showProhibitedSwAlert = InvDBUtil.getInstance().getAlertStatus(technicianID, "PROHIBITED_SOFTWARE_ALERT");
            // Each software banner needs both a positive count and the technician's alert set to
            // "true" ignoring case. For example, 3 prohibited titles with the alert "TRUE" show
            // the banner, while 3 titles with a null alert, or 0 titles with "true", hide it.
            if(((Integer)swSummary.get("PROHIBITED_SW")) > 0 && showProhibitedSwAlert != null && showProhibitedSwAlert.equalsIgnoreCase("true")) {
            	msgPro.unhideMessage("PROHIBITED_SW"); 
    		}else{
    			msgPro.hideMessage("PROHIBITED_SW");
    		}
            String showUnderLicAlert = InvDBUtil.getInstance().getAlertStatus(technicianID, "UNDER_LICENSE_ALERT");
            if(((Integer)swSummary.get("UNDER_LICENSED")) > 0 && showUnderLicAlert != null && showUnderLicAlert.equalsIgnoreCase("true")) {
            	msgPro.unhideMessage("UNDER_LICENSED_SW");
    		}else{
    			msgPro.hideMessage("UNDER_LICENSED_SW");
    		}
            String showExpiredLicAlert = InvDBUtil.getInstance().getAlertStatus(technicianID, "EXPIRED_LICENSE_ALERT");
            if(((Integer)swSummary.get("LIC_EXPIRED")) > 0 && showExpiredLicAlert != null && showExpiredLicAlert.equalsIgnoreCase("true")) {
            	msgPro.unhideMessage("LICENSE_EXPIRED");
    		}else{
    			msgPro.hideMessage("LICENSE_EXPIRED");
    		}
            // Count of licenses about to expire, asked for with the argument 30; any positive
            // count shows the banner, with no per-technician alert switch involved.
            int licenseExpiryCount = InvDBUtil.getInstance().getLicenseAboutToExpireCount(30);
            request.setAttribute("licenseExpireCount", licenseExpiryCount);
            if(licenseExpiryCount > 0){
            	msgPro.unhideMessage("LICENSE_ABT_TO_EXPIRE");
            }else{
            	msgPro.hideMessage("LICENSE_ABT_TO_EXPIRE");
            }
           boolean isMSP =   CustomerInfoUtil.getInstance().isMSP();
            request.setAttribute("isSummaryUpToDate", InvDBUtil.getInstance().isInvSummaryUpToDate(isAdmin, technicianID,isMSP, customerID));
            request.setAttribute("isSummaryInProgress", InvDBUtil.getInstance().isSummaryGenerationInProgress(isAdmin, technicianID));
            // Elapsed milliseconds for loading warranty counts are logged at INFO.
            Long start = System.currentTimeMillis();
            request.setAttribute("warrantyDetails", InvDBUtil.getInstance().getWarrantyCounts(customerID, technicianID));
            logger.log(Level.INFO, "=========> " + (System.currentTimeMillis() - start));
            // Expired-warranty count in the caller's scope, with null as the second argument; it
            // drives both the shown count and, when the technician's warranty alert is "true", the
            // banner.
            final int size = InvWarrantyScanUtil.getInstance().checkForExpiredWarranty(customerID, null, technicianID, isAdmin);
            String warrantyExpAlert = InvDBUtil.getInstance().getAlertStatus(technicianID, "WARRANTY_EXPIRED_ALERT");
            request.setAttribute("expiredWarrantyCnt", size);
            if(size > 0 && warrantyExpAlert != null && warrantyExpAlert.equalsIgnoreCase("true")) {
            	msgPro.unhideMessage("WARRANTY_EXPIRED");
            }else{
            	msgPro.hideMessage("WARRANTY_EXPIRED");
            }
           // The add-computers banner shows only while SoM is not defined.
           if( SoMUtil.getInstance().isSoMDefined() ) {
                msgPro.hideMessage("ADD_COMPUTERS_EVALUATION_CG");
            } else {
                msgPro.unhideMessage("ADD_COMPUTERS_EVALUATION_CG");
            }
            msgPro.isAutoCloseCountFromBackEnd = false;
            final Properties msgProperty = msgPro.getPropertiesList("INV_HOMEPAGE_MSG", null, customerID, request);
            msgPro.isAutoCloseCountFromBackEnd = true;
            request.setAttribute("messageProperties", msgProperty);
            logger.log(Level.INFO,"Inventory Management : Action for Inventory Home Page Request has been finished");
            // Submits the InvSWOSPlatformMapper task when the software-to-OS relation table has no
            // rows but the software table does. The check runs on each home page load, so a task
            // is submitted on every visit until the relation table holds rows.
            if (InvDBUtil.getInstance().checkIfTableEmpty("InvSWToOSRel", null, Column.getColumn("InvSWToOSRel", "SOFTWARE_ID")) && !InvDBUtil.getInstance().checkIfTableEmpty("InvSW", null, Column.getColumn("InvSW", "SOFTWARE_ID"))) {
                logger.log(Level.INFO,"Inventory Management : Action for mapping SW to OS has been initiated..");
                final String taskClassName = "com.adventnet.sym.server.inventory.task.InvSWOSPlatformMapper";
                final Properties taskProps = new Properties();
                final HashMap taskInfoMap = new HashMap();
                // The task info carries the submit time in epoch milliseconds under schedulerTime;
                // taskProps is passed empty.
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
            }
            return mapping.findForward("inventoryHomePage");
        }
        catch (final Exception exp) {
            logger.log(Level.SEVERE, "Inventory MAnagement : Exception while showing inventory home page... ",exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Computers summary for view 2102, which setNavigationProps ties to the computers breadcrumb.
     * The migration check can send the user to the status page; view data and filters are loaded
     * only after a scan has run.
     */
    public ActionForward showComputersSummary(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    	logger.log(Level.INFO, "Inventory Management : Request for Computers Summary");
        request.getSession().setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTreeElem", "computers");
        request.setAttribute("toolID", 2102);
        // The osName parameter is passed to the view as value, unchanged and possibly null.
        request.setAttribute("value", request.getParameter("osName"));
        String isAllComputers = request.getParameter("isAllComputers");
        request.setAttribute("CR_COUNT", SYMReportUtil.getCRCount(request));
        // A missing or blank value becomes "false"; for example "  " gives "false" and "true"
        // stays "true".
        isAllComputers = ((isAllComputers != null) && !isAllComputers.trim().isEmpty()) ? isAllComputers : "false";
        request.setAttribute("isAllComputers", isAllComputers);
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Long technicianID  = SYMClientUtil.getLoginId(request);
        final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        final boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
        try {
            final boolean isDBMigrationCompleted = InvDBUtil.getInstance().isDBMigrationCompleted();
            request.setAttribute("dbMigrationCompleted", isDBMigrationCompleted);
            if(!isDBMigrationCompleted) {
                return mapping.findForward("invDBMigrationStatus");
            }
        }
        catch(final Exception ex) {
            logger.log(Level.SEVERE, "Inventory Management : Exception while getting db migration status", ex);
        }
        boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
        request.setAttribute("invScanDone", invScanDone);
        // Breadcrumbs are built even when no scan has run, so the empty-state page still shows the
        // navigation path.
        setNavigationProps(2102, request);

        try {
        	// Failing to read the scheduler state only leaves isSchedulerDisabled unset; the page
        	// still renders.
        	boolean scheduleDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("InvScanTaskScheduler");
            request.setAttribute("isSchedulerDisabled", scheduleDisabled);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management : Exception occured while getting inventory schedule status", ex);
        }
        if (invScanDone) {
            setFilterData(2102, request);
            setMickeyClientViewNavig(request);
            request.setAttribute("viewName", "InvComputersSummary");
            request.setAttribute("allCompsViewName", "InvAllComputersSummary");
            // Records the column trim status for the view and then applies the global trim to it.
            request.setAttribute("isColumnsTrimmed", ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("InvComputersSummary"));
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvComputersSummary");
            request.setAttribute("isSummaryUpToDate",InvDBUtil.getInstance().isInvSummaryUpToDate(isAdmin, technicianID, isMSP, customerID));
            request.setAttribute("isSummaryInProgress",InvDBUtil.getInstance().isSummaryGenerationInProgress(isAdmin, technicianID));
        }
        // reportId and pageId are set before initialiseFilterComponents gets the same request, so
        // they are in place when it runs; this happens whether or not a scan has run.
        request.setAttribute("reportId", "2102");
        request.setAttribute("pageId", "1405");
        DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
        MessageProvider msgPro = MessageProvider.getInstance();
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("INV_COMMON_MSG", null, customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties", msgProperty);
        logger.log(Level.INFO,"Inventory Management : Action for Computers Summary Request has been finished");
        return mapping.findForward("computersSummary");
    }
    
    /**
     * Hardware pages: the summary list for toolID 2111 or no toolID, and the computers holding one
     * hardware item for toolID 4111. Any other toolID leaves out view-specific data but still
     * loads the common messages and forwards.
     */
    public ActionForward showHardwareSummary(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    	logger.log(Level.INFO, "Inventory Management : Request for Hardware Summary");
        request.getSession().setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTreeElem", "hardware");
        request.setAttribute("CR_COUNT", SYMReportUtil.getCRCount(request));
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
        request.setAttribute("invScanDone", invScanDone);
        Long technicianID  = SYMClientUtil.getLoginId(request);
        boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);

        try {
            boolean scheduleDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("InvScanTaskScheduler");
            request.setAttribute("isSchedulerDisabled", scheduleDisabled);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management : Exception occured while getting inventory schedule status", ex);
        }

        // A non-numeric toolID makes Integer.parseInt throw NumberFormatException, which is not
        // caught in this handler.
        String toolIDStr = request.getParameter("toolID");
        Integer toolID = null;
        if (toolIDStr != null) {
            toolID = Integer.parseInt(toolIDStr);
        }
        // Stored even when null, unlike showSoftwareSummary, which sets toolID only when the
        // parameter is present.
        request.setAttribute("toolID", toolID);
        
        // A missing toolID falls into the hardware summary branch; for example toolID=9999 matches
        // neither branch.
        if (toolID == null || toolID.intValue() == 2111) {
            setNavigationProps(2111, request);
            if (invScanDone) {
                setFilterData(2111, request);
                setMickeyClientViewNavig(request);
                request.setAttribute("viewName", "InvHWSummary");
                request.setAttribute("isColumnsTrimmed", ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("InvHWSummary"));
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvHWSummary");
                boolean isMSP =   CustomerInfoUtil.getInstance().isMSP();
                request.setAttribute("isSummaryUpToDate", InvDBUtil.getInstance().isInvSummaryUpToDate(isAdmin, technicianID,isMSP, customerID));
                request.setAttribute("isSummaryInProgress", InvDBUtil.getInstance().isSummaryGenerationInProgress(isAdmin, technicianID));
            }
        }
        else if (toolID == 4111) {
            // The per-hardware view turns off the customer filter in the page.
            request.setAttribute("disablecustomerfilter", "true");
            setNavigationProps(4111, request);
            if (invScanDone) {
                setFilterData(4111, request);
                InvUtil invUtil = InvUtil.getInstance();
                // hwID is passed to the lookup as the raw parameter string, possibly null, and
                // also echoed to the view.
                String hwID = request.getParameter("hwID");
                Hashtable hwDetails = invUtil.getHardwareDetails(hwID, technicianID);
                request.setAttribute("hwDetails", hwDetails);
                request.setAttribute("hwID", hwID);
                request.setAttribute("viewName", "InvComputersByHW");
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvComputersByHW");
                request.setAttribute("isColumnsTrimmed", ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("InvComputersByHW"));
            }
        }
        MessageProvider msgPro = MessageProvider.getInstance();
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("INV_COMMON_MSG", null, customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties", msgProperty);
        logger.log(Level.INFO,"Inventory Management : Action for Hardware Summary Request has been finished");
        return mapping.findForward("hardwareSummary");
    }
    
    /**
     * Software pages: the summary for toolID 2121 or no toolID, and the computers holding one
     * software item for toolID 4202. The second can show a summary or a detailed view and fills in
     * software and license details.
     */
    public ActionForward showSoftwareSummary(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    	logger.log(Level.INFO, "Inventory Management : Request for Software Summary");
        request.getSession().setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTab", "Inventory");
        request.setAttribute("selectedTreeElem", "software");
        // reset is read as a request attribute, not a parameter, so only code that ran earlier in
        // the same request can turn on the refresh view.
        if(((request.getAttribute("reset")) != null) && request.getAttribute("reset").equals("true") ){
            request.setAttribute("displayRefreshView", true); 
        }
        else{
            request.setAttribute("displayRefreshView", false);
        }
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
        request.setAttribute("invScanDone", invScanDone);
        request.setAttribute("filterMode", request.getParameter("filterMode"));
        Long technicianID  = SYMClientUtil.getLoginId(request);
        boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
        MessageProvider msgProvider = MessageProvider.getInstance();
        // The three software alert switches are passed to the view as stored, before the toolID is
        // checked.
        request.setAttribute("showProhibitedSWAlert",InvDBUtil.getInstance().getAlertStatus(technicianID, "PROHIBITED_SOFTWARE_ALERT"));
		request.setAttribute("showUnderLicAlert",InvDBUtil.getInstance().getAlertStatus(technicianID, "UNDER_LICENSE_ALERT"));
		request.setAttribute("showExpiredLicAlert",InvDBUtil.getInstance().getAlertStatus(technicianID, "EXPIRED_LICENSE_ALERT"));
		request.setAttribute("CR_COUNT", SYMReportUtil.getCRCount(request));
        try {
        	boolean scheduleDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("InvScanTaskScheduler");
            request.setAttribute("isSchedulerDisabled", scheduleDisabled);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management : Exception occured while getting inventory schedule status", ex);
        }
        // toolID is stored as an attribute only when the parameter exists; a non-numeric value
        // throws NumberFormatException out of the handler.
        String toolIDStr = request.getParameter("toolID");
        Integer toolID = null;
        if (toolIDStr != null) {
            toolID = Integer.parseInt(toolIDStr);
            request.setAttribute("toolID", toolID);
        }
        if (toolID == null || toolID == 2121) {
            setNavigationProps(2121, request);
            if (invScanDone) {
                // type is copied only when present, so a missing parameter leaves any earlier
                // attribute as it is.
                if (request.getParameter("type") != null) {
                    request.setAttribute("type", request.getParameter("type"));
                }
                // Auto-assign state lets the view offer autoAssignNow.
                request.setAttribute("autoAssignCSW", InvSWUtils.getInstance().isAutoAssignEnabled());
                setFilterData(2121, request);
                setMickeyClientViewNavig(request);
                request.setAttribute("swSumary", InvDBUtil.getInstance().getSWSummaryCount(technicianID, customerID));
                request.setAttribute("viewName", "InvSWSummary");
                request.setAttribute("reportId", "2121");
                request.setAttribute("pageId", "1403");
                logger.log(Level.INFO, "Inventory Management : Advanced Save as Filter");
                DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
                boolean isMSP =   CustomerInfoUtil.getInstance().isMSP();
                request.setAttribute("isSummaryUpToDate", InvDBUtil.getInstance().isInvSummaryUpToDate(isAdmin, technicianID,isMSP, customerID));
                request.setAttribute("isSummaryInProgress", InvDBUtil.getInstance().isSummaryGenerationInProgress(isAdmin, technicianID));
                request.setAttribute("isColumnsTrimmed", ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("InvSWSummary"));
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvSWSummary");
                msgProvider.isAutoCloseCountFromBackEnd = false;
                Properties msgProperty = msgProvider.getPropertiesList("INV_SW_MSG", null, customerID, request);
                msgProvider.isAutoCloseCountFromBackEnd = true;
                request.setAttribute("messageProperties", msgProperty);
            }
        }
        else if (toolID == 4202) {
            request.setAttribute("disablecustomerfilter", "true");
            String isSWM = request.getParameter("isSWM");
            if(isSWM != null){
            	toolID = 2191;
            }
            setNavigationProps(toolID, request);
            if(invScanDone){
            	Long swID = null;
                String swIDStr = request.getParameter("swID");
            	if (swIDStr != null) {
                    // swID stays null when the parameter is missing; a non-numeric value throws
                    // NumberFormatException, which is not caught.
                    swID = new Long(swIDStr);
                }
                setFilterData(4202, request);
                InvUtil.getInstance().setArchitecturesData(request);
                request.setAttribute("swID", swID);
                request.setAttribute("domain", request.getParameter("domain"));
                request.setAttribute("branch", request.getParameter("branch"));
                String view = request.getParameter("view");
                // A missing view or "summary" selects the grouped view and reports view as
                // "computers"; any other value, for example "foo", selects the detailed view and
                // reports "details".
                if(view == null ||  "summary".equals(view)){
                    request.setAttribute("viewName", "InvComputersByGroupedSW");
                    request.setAttribute("isColumnsTrimmed", ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("InvComputersByGroupedSW"));
                    ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvComputersByGroupedSW");
                    view = "computers";
                }
                else{
                	view = "details";
                    request.setAttribute("viewName", "InvComputersBySW");
                    request.setAttribute("isColumnsTrimmed", ModifyMCColumnTrimUtils.getInstance().getViewColumnTrimStatus("InvComputersBySW"));
                    ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvComputersBySW");
                    // The detailed view also lists member software of swID and marks all child IDs
                    // as selected.
                    List memberSWList = InvSWUtils.getInstance().getMemberSWDetails(swID);
                    request.setAttribute("childSWIDs", "all");
                    request.setAttribute("memberSWList", memberSWList);
                    request.setAttribute("installedFormat", request.getParameter("installedFormat"));
                    request.setAttribute("swfamily", request.getParameter("swfamily"));
                }
                request.setAttribute("view", view);
                try {
                    InvSWLicenseHandler swLicenseHandler = new InvSWLicenseHandler();
                    // 0L is passed as the second argument of the license lookup.
                    Long licDEtails = 0L;
                    HashMap swDetailHash = swLicenseHandler.getSWLicenseDetails(swID, licDEtails);
                    Hashtable swDetails = InvSWUtils.getInstance().getSoftwareDetailHash(swDetailHash, swID, technicianID);
                    request.setAttribute("swDetails", swDetails);
                    // Only the first entry of LICENSE_DETAILS feeds licDetails; a missing or empty
                    // list, or a null first entry, leaves licDetails unset.
                    List licDetailsList = (List) swDetailHash.get("LICENSE_DETAILS");
                    if (licDetailsList != null && ! licDetailsList.isEmpty()) {
                        Object licDetailsHashObj = licDetailsList.get(0);
                        if (licDetailsHashObj != null) {
                            HashMap licDetailsHash = (HashMap) licDetailsHashObj;
                            Hashtable licDetails = InvSWUtils.getInstance().getLicenseDetailHash(licDetailsHash);
                            request.setAttribute("licDetails", licDetails);
                        }
                    }
                } catch(SyMException ex) {
                    logger.log(Level.WARNING, "Inventory Management : Exception occured while getting software details", ex);
                }
            }
        }           
        
        MessageProvider msgPro = MessageProvider.getInstance();
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("INV_COMMON_MSG", null, customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties", msgProperty);
        logger.log(Level.INFO,"Inventory Management : Action for Software Summary Request has been finished");
        // The forward name softwareSUmmary, in this exact case, must match the mapping
        // configuration.
        return mapping.findForward("softwareSUmmary");
    }
    
    /**
     * Feeds the computers-by-OS chart. "all" for domain, branch or customGroup is handled the same
     * as a missing parameter, and numeric branch and group values are turned into IDs.
     */
    public ActionForward getCompByOSGraph(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        logger.log(Level.INFO, "Inventory Management : Action for getting computers by os graph details");
        request.setAttribute("toolID", request.getParameter("toolID"));
        request.setAttribute("chartType", "horizontalBar3D");
        request.setAttribute("graphTitle", "Computers By Operating System");
        request.setAttribute("xaxislabel", "Operating System");
        request.setAttribute("yaxislabel", "No. of Computers");
        String domainName = request.getParameter("domain");
        String branch = request.getParameter("branch");
        String group = request.getParameter("customGroup");
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Long technicianID  = SYMClientUtil.getLoginId(request);
        Long branchID = null;
        Long customGroupID = null;
        // Worked example: domain=all, branch=12, customGroup missing gives domainName null,
        // branchID 12 and customGroupID null.
        if(domainName != null && "all".equals(domainName)){
        	domainName = null;
		}
		if(branch != null && "all".equals(branch)){
			branch = null;
		}
		if(group != null && "all".equals(group)){
			group = null;
		}
        // A branch or group that is neither "all" nor numeric makes new Long throw
        // NumberFormatException, which is not caught.
        if (branch != null) {
            branchID = new Long(branch);
        }
        if (group != null) {
            customGroupID = new Long(group);
        }
		request.setAttribute("graphData", InvDBUtil.getInstance().getComputerCountByOS(branchID, domainName, customGroupID, customerID, technicianID));
        logger.log(Level.INFO,"Inventory Management : Action for getting computers by os graph details has been finished");
        return mapping.findForward("inventoryGraphs");
    }
    
    /**
     * Starts an asynchronous task with operationType 1908 only when auto-assign is enabled;
     * otherwise it does nothing. Returning null means Struts forwards nowhere and the response is
     * left as it is.
     */
    public ActionForward autoAssignNow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            if (InvSWUtils.getInstance().isAutoAssignEnabled()) {
                InvUtil invUtil = new InvUtil();
                Properties props = new Properties();
                // The operation type goes in as an Integer object through put, not as a String
                // through setProperty.
                props.put("operationType", 1908);
                invUtil.executeAsAsynTask(props);
            }
        } catch (SyMException e) {
            logger.log(Level.SEVERE, "Inventory Management : Exception occurred while auto assigning : ", e);
        }
        return null;
    }
    
    /**
     * Fills the software-details view. A missing or empty swID forwards with no details. A
     * non-numeric swID throws at the Long conversion, which sits before the try block.
     */
    public ActionForward showSoftwareDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {        
        String swID = request.getParameter("swID");
        if (swID != null && !"".equals(swID)) {
            Long softwareID = new Long(swID);
            try {
                Long technicianID = SYMClientUtil.getLoginId(request);
                InvSWLicenseHandler swLicenseHandler = new InvSWLicenseHandler();
                Long licDetail = 0L;
                HashMap swDetailHash = swLicenseHandler.getSWLicenseDetails(softwareID, licDetail);
                Hashtable swDetails = InvSWUtils.getInstance().getSoftwareDetailHash(swDetailHash, softwareID, technicianID);
                request.setAttribute("swDetails", swDetails);
                // As in the 4202 branch of showSoftwareSummary, only the first license entry is
                // shown, and only when it exists and is not null.
                List licDetailsList = (List) swDetailHash.get("LICENSE_DETAILS");
                if (licDetailsList != null && ! licDetailsList.isEmpty()) {
                    Object licDetailsHashObj = licDetailsList.get(0);
                    if (licDetailsHashObj != null) {
                        HashMap licDetailsHash = (HashMap) licDetailsHashObj;
                        Hashtable licDetails = InvSWUtils.getInstance().getLicenseDetailHash(licDetailsHash);
                        request.setAttribute("licDetails", licDetails);
                    }
                }
            } catch (SyMException ex) {
                logger.log(Level.SEVERE, "Inventory Management : SyMException  getting license details for software ID : "+softwareID, ex);
            }
            catch (Exception ex) {
                logger.log(Level.SEVERE, "Inventory Management : Exception  getting software details for software ID : "+softwareID, ex);
            }
        }
        return mapping.findForward("invSoftwareDetails");
    }
    
    /**
     * Stores the show parameter, possibly null, as the global SHOW_EDITION_TYPE_ALERT value that
     * the home page passes on as showEditionAlert. It returns null and writes no body.
     */
    public ActionForward updateEditionTypeParam(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String alertMode = request.getParameter("show");
            InvDBUtil.getInstance().updateInvParameter("SHOW_EDITION_TYPE_ALERT", alertMode);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Inventory Management : Exception while updating edition type param : ", ex);
        }
        return null;
    }

    /**
     * Stores a per-technician alert switch, with the alertType parameter as the key and
     * enableAlert as the value, both taken as given. Returns null with no body; failures are only
     * logged.
     */
    public ActionForward updateHPAlertBox(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            Long technicianID = SYMClientUtil.getLoginId(request);
            String enableAlert = request.getParameter("enableAlert");
            String alertType = request.getParameter("alertType");
            InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, alertType, enableAlert);
            logger.log(Level.INFO, "Inventory Management : Successfully update table with value : " + technicianID + "," + alertType + "," + enableAlert);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Inventory Management : Exception while updating enable alert type param : ", ex);
        }
        return null;
    }   
    
    /**
     * Loads the domain and branch filters the calling technician may use. containsBranches is
     * "true" only when the branch list has at least one entry, which is then sorted.
     */
    private void setCommonFilterData(HttpServletRequest request) {
        try {
            Long technicianID  = SYMClientUtil.getLoginId(request);
            LinkedHashMap SOMObject = new LinkedHashMap();
            request.setAttribute("SOMObject", DCCoreUserHandler.getUserMappingDomainName(technicianID));
            // The branch ID looked up under the name "Local Office" is passed to the view as
            // localBranchId.
            request.setAttribute("localBranchId", WANHandler.getInstance().getBranchID("Local Office"));
            List branchNameList = DCCoreUserHandler.getUserMappingRO(technicianID);
            if (branchNameList != null && branchNameList.size() > 0) {
            	branchNameList =  InvDBUtil.getInstance().sortBranchOfficeList(branchNameList);
                request.setAttribute("containsBranches", "true");
                request.setAttribute("branchNameList", branchNameList);  
            }  else { 
                request.setAttribute("containsBranches","false");
            }
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Inventory Management : DataAccessException while getting branch id for local office", ex);
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management : Exception while getting branch id for local office", ex);
        }        
    }
    
    /**
     * Adds view-specific filter lists after the common ones. 2111 gets hardware types and sorted
     * manufacturers, 2121 gets software categories with their count, and 4111, 4202 and 2102 get
     * the technician's custom groups.
     */
    private void setFilterData(int view, HttpServletRequest request) {
        try {
            Long technicianID  = SYMClientUtil.getLoginId(request); 
            setCommonFilterData(request);
            if (view== 2111) {
                List hwTypesList = InvDBUtil.getInstance().getHardwareTypes();
                if (hwTypesList != null) {
                    request.setAttribute("hwTypesList", hwTypesList);
                }
                List hwManufacturers = InvDBUtil.getInstance().getHWManufacturers(technicianID);
                if (hwManufacturers != null) {
                	hwManufacturers =  InvDBUtil.getInstance().sortManufacturerList(hwManufacturers);
                    request.setAttribute("hwManufacturers", hwManufacturers);
                }
            }
            else if (view ==2121) {
                List swCategoryList = InvSWUtils.getInstance().getAvailableSWCategories();
                int categoryCount = swCategoryList.size();
                request.setAttribute("categoryCount", categoryCount);
                request.setAttribute("swCategoryList", swCategoryList); 
            }
            else if(view == 4111 || view == 4202 || view == 2102){
                List customGpList =  DCCoreUserHandler.getUserMappingCG(technicianID);
                // containsCG and the list, stored under the key costomGroupList as spelled, are
                // set only when at least one group exists; otherwise neither attribute is set.
                if (customGpList != null && customGpList.size() > 0) {
                     customGpList =  InvDBUtil.getInstance().sortCustomGroupList(customGpList);
                    request.setAttribute("containsCG", "true");
                    request.setAttribute("costomGroupList", customGpList);      
                } 
            }
            
        }  catch(Exception e) {
            logger.log(Level.WARNING, "Inventory Management : Exception : ", e);
        }
    }
    
    /**
     * Builds the breadcrumb list: a root Inventory entry, an entry for the section, and for the
     * detail views 4111 and 4202 a third entry titled from the view parameters. Each entry is a
     * Properties with pathName, pathURL, pathParameter and link data.
     */
    private void setNavigationProps(int view, HttpServletRequest request) {
        try { 
            Vector navigationPath = new Vector();             
            Properties prop = new Properties();
            prop.setProperty("pathName", I18N.getMsg("dc.common.INVENTORY", new Object[0]));
            prop.setProperty("pathURL", "/inventoryTab.do?actionToCall=showInventoryHomePage");
            prop.setProperty("pathParameter", "");
            navigationPath.add(prop);
            // General help page, used when the view matches none of the cases below; pathName and
            // pathURL then stay empty.
            String helpLink = ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/index.html";
            String pathParameter = "";
            String pathURL = "";
            String pathName = "";            
            if (view == 2102) {
                helpLink = ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/inventory/viewing_inventory_of_computers.html";
                pathURL = "/invSummaryReports.do?actionToCall=showComputersSummary&toolID="+view;
                pathName = I18N.getMsg("dc.common.COMPUTERS", new Object[0]);
            }
            else if (view ==2111 || view == 4111) {
                helpLink = ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/inventory/viewing_hardware_inventory_details.html";
                pathURL = "/invSummaryReports.do?actionToCall=showHardwareSummary&toolID=2111";
                pathName = I18N.getMsg("dc.common.HARDWARES", new Object[0]);
            }
            else if (view == 2121 || view == 4202) {
                helpLink = ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/inventory/viewing_software_inventory_details.html";
                pathURL = "/invSummaryReports.do?actionToCall=showSoftwareSummary&toolID=2121";
                pathName = I18N.getMsg("dc.common.SOFTWARE", new Object[0]);
            } else if (view == 2191) {
                helpLink = ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/inventory/viewing_software_inventory_details.html";
	    		pathURL = "/invSWMetering.do?actionToCall=swMetering&toolID=2191&selectedTreeElem=softwareMetering";
	    		pathName =  I18N.getMsg("dc.common.SOFTWARE_METERING", new Object[0]);
	    		view = 4202;
	    	}

            prop = new Properties();
            // Looked up after any remapping, so a call with 2191 reads the parameters of 4202.
            Hashtable titleparams = SYMReportUtil.getViewParams(view);
            prop.setProperty("pathName", pathName);
            prop.setProperty("description", (String)titleparams.get("DESCRIPTION"));
            prop.setProperty("title", pathName);
            prop.setProperty("pathURL", pathURL);
            prop.setProperty("helpLink", helpLink);
            String firstIndex = request.getParameter("index");
            String pageNumber = request.getParameter("page");
            String pageLength = request.getParameter("length");
            // Paging is appended only when index, page and length are all present; for example
            // index=0, page=2, length=25 gives "&index=0&page=2&length=25", and if any one is
            // missing the parameter stays empty.
            if (firstIndex != null && pageNumber != null && pageLength != null) {
                pathParameter = pathParameter + "&index=" + firstIndex + "&page="+ pageNumber + "&length=" + pageLength;
            } 
            prop.setProperty("pathParameter", pathParameter);
            navigationPath.add(prop);
            // The detail crumb points back to the handler with the current view as toolID, for
            // example showSoftwareSummary&toolID=4202.
            if(view == 4111 || view == 4202){
                String pathURLInner = "";
                if(view == 4111) {
                    pathURLInner = "/invSummaryReports.do?actionToCall=showHardwareSummary&toolID=" + view;
                } else {
        		pathURLInner = "/invSummaryReports.do?actionToCall=showSoftwareSummary&toolID=" + view;
        	}
                prop = new Properties();
                prop.setProperty("pathName", (String)titleparams.get("TITLE"));
                prop.setProperty("description", (String)titleparams.get("DESCRIPTION"));
                prop.setProperty("title", (String)titleparams.get("TITLE"));
                prop.setProperty("pathURL", pathURLInner);
                prop.setProperty("helpLink", helpLink);
                prop.setProperty("pathParameter", "");
                navigationPath.add(prop);
            }
            // The path is stored on the servlet context, not the session, so it is shared by all
            // users and the last request to set it wins; the view parameters go on the request.
            getServlet().getServletContext().setAttribute("invNavigationPath",navigationPath);
            request.setAttribute("viewProps", titleparams);
        }
        catch (SyMException ex) {
            logger.log(Level.WARNING, "Inventory Management : Exception while setting navigation path for inventory summary reports", ex);
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management : Exception while setting navigation path for inventory summary reports", ex);
        }
    }
    
    /**
     * Copies the paging parameters to the view only when all three are present; otherwise none of
     * them is set.
     */
    public void setMickeyClientViewNavig(HttpServletRequest request) {
        String firstIndex = request.getParameter("index");
        String pageNumber = request.getParameter("page");
        String pageLength = request.getParameter("length");
        if (firstIndex != null && pageNumber != null && pageLength != null) {
            request.setAttribute("firstIndex", firstIndex);
            request.setAttribute("pageNumber", pageNumber);
            request.setAttribute("pageLength", pageLength);
        }
    }
    
    /**
     * Updates the software-change notification settings from parameters, each with a default when
     * missing, and rebuilds the notification XML for the customer IDs returned. A null result
     * skips the rebuild.
     */
    public ActionForward softwareNotification(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            // Defaults apply only when a parameter is absent, for example a missing maxCount
            // becomes "5".
            String maxCount = getParameter(request,"maxCount","5");
            String timeLimit = getParameter(request,"timeLimit","3600");
            String enableNotification = getParameter(request,"enableNotification","1");
            String allCustomer = getParameter(request,"allCustomer","false");
            String customerName = getParameter(request,"customerName",null);
            Long[] customerIDs = InvSWUtils.getInstance().updateSWNotification(maxCount,timeLimit,enableNotification,allCustomer,customerName);
          
            if(customerIDs != null)
            {
            	// The instance result is discarded; populateSWNotificationXML is called
            	// statically.
            	InvSWUtils.getInstance();
				InvSWUtils.populateSWNotificationXML(customerIDs);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Inventory Management : Exception while updating enable alert type param : ", ex);
        }
        return mapping.findForward(null);
    }

    /**
     * Saves differential-scan settings, writing "Updated" only after updateInvSettings returns. On
     * failure nothing is written and the caller gets an empty reply.
     */
    public ActionForward modifyDiffScan(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    	try {
    		String enableDiff = getParameter(request,"enableDiff","1");
    		// A missing enableOneTimeFullScan is stored as "0" here, while modifyAgentLogging
    		// leaves that setting untouched when the parameter is missing.
    		String enableOneTimeDiff = getParameter(request,"enableOneTimeFullScan","0");
    		String swNotificationWaitTime = getParameter(request,"swNotificationWaitTime","5");
    		Map<String, String> settings = new HashMap<String, String>();
    		settings.put("ENABLE_DIFF_SCAN", enableDiff);
			settings.put("ENABLE_ONE_TIME_FULL_SCAN", enableOneTimeDiff);
			settings.put("SW_NOTIFICATION_WAIT_TIME", swNotificationWaitTime);
			InvDBUtil.getInstance().updateInvSettings(settings);
			response.getWriter().write("Updated");
		} catch (Exception ex) {
            logger.log(Level.SEVERE, "Inventory Management : Exception while updating enable diff notification param : ", ex);
        }
        return null;
	}

    /**
     * Saves agent debug-logging settings. The one-time full scan setting is included only when
     * that parameter is sent, so a call without it keeps the stored value.
     */
    public ActionForward modifyAgentLogging(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    	try {
    		String debugLogging = getParameter(request,"debugLogging","0");
    		String oneTimeDebugLogging = getParameter(request,"oneTimeDebugLogging","0");
    		Map<String, String> settings = new HashMap<String, String>();
    		settings.put("DEBUG_LOGGING", debugLogging);
			settings.put("ONE_TIME_DEBUG_LOGGING", oneTimeDebugLogging);
			String enableOneTimeDiff = request.getParameter("enableOneTimeFullScan");
			if(enableOneTimeDiff != null){
				settings.put("ENABLE_ONE_TIME_FULL_SCAN", enableOneTimeDiff);
			}
			InvDBUtil.getInstance().updateInvSettings(settings);
			response.getWriter().write("Updated");
		} catch (Exception ex) {
            logger.log(Level.SEVERE, "Inventory Management : Exception while updating enable diff notification param : ", ex);
        }
        return null;
	}

    /**
     * Starts an uninstall of one software item on the selected computers after narrowing them to
     * Windows machines. It writes a localized success or failure message straight to the response.
     */
    public ActionForward uninstallSoftware(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    	String softwareID = request.getParameter("softwareID");
    	String selectedComputers = request.getParameter("selectedComputers");
    	// String.valueOf turns a missing componentID into the string "null" rather than null.
    	String componentID = String.valueOf(request.getParameter("componentID"));
		// The list is filtered before the names are looked up, so the logged computer names match
		// the targets actually sent.
		selectedComputers = InvDBUtil.getInstance().filterWindowsList(selectedComputers);
		String computerNames = InvDBUtil.getInstance().getComputerNamesForIDS(selectedComputers);
		String softwareName = "";
		try{
			// Show the software name in the logs 
			softwareName = InvDBUtil.getInstance().getSoftwareName(Long.parseLong(softwareID));
			InvDBUtil.uninstallSoftware(softwareID, selectedComputers, componentID);
			response.getWriter().write(I18N.getMsg("dc.inv.uninstall.initiated.successfully", new Object[0]));
			
			String remarksArgs = "Uninstall initiated for the software " + softwareName + "for the targets " + computerNames;
            // The event log entry uses the same text for both remark arguments, under the customer
            // ID taken from the request.
            InvUtil.addEventLog(EventConstant.SOFTWARE_UNINSTALL_INITIATED, MSPWebClientUtil.getCustomerID(request),remarksArgs, remarksArgs);
            Logger.getLogger("InvUninstallLogger").info("Uninstall initiated for the software :  " + softwareName + " and for clients : " + computerNames);
		}
    	catch(Exception ex) {
        	logger.log(Level.SEVERE, "Inventory Management : Exception while uninstalling software from computers : ", ex);
        	// Writing the failure reply can throw too; in that case the original exception is
        	// logged again.
        	try {
				response.getWriter().write(I18N.getMsg("dc.inv.uninstall.failed", new Object[0]));
				Logger.getLogger("InvUninstallLogger").info("Uninstall failed for the software :  " + softwareName + " and for clients : " + computerNames);
				}
			catch(Exception e) {
				logger.log(Level.SEVERE, "Inventory Management : Exception while uninstalling software from computers : ", ex);
				}
        	
        }
    	return mapping.findForward(null);
    }
	
	/**
	 * Returns the default only when the parameter is absent; a present but empty value, for
	 * example maxCount="", is returned as "".
	 */
	private String getParameter(HttpServletRequest request,String parameterName,
			String defaultValue) {
		String value =request.getParameter(parameterName);
		return value == null ? defaultValue :value;
	}
    
}
