/*
 * Struts dispatch actions that prepare the inventory report pages. Each public report handler
 * reads the selectedTreeElem and toolID parameters and records whether an inventory scan has run
 * for the current customer. It then fills request attributes for breadcrumb navigation, filters
 * and messages, and returns a named forward. The toolID picks the view name through getViewName
 * and, in several handlers, extra filter data or a different forward. The private helpers add
 * domain, branch office and custom group lists scoped to the logged-in technician, and
 * setReportsNavigationProps builds the breadcrumb list and help link. The get...List handlers
 * return filtered name lists and use a per-technician cached counter, fnCallChk, to flag responses
 * whose counter no longer matches the cached one.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvCertificateUtils;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvFileScanUtil;
import com.adventnet.sym.server.inventory.InvSWLicenseHandler;
import com.adventnet.sym.server.inventory.InvSWMeteringUtil;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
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
import org.apache.struts.actions.DispatchAction;

/**
 * Each public method takes the standard Struts action arguments, so DispatchAction can route a
 * request to it by method name; none of them reads the form argument.
 */
public class InvReportsAction extends DispatchAction{
	
	/**
	 * The logger is named after the fully qualified class name, so log settings for this package
	 * apply to it.
	 */
	static String className = InvReportsAction.class.getName();
    static Logger logger = Logger.getLogger(className);
    
    /**
     * Forwards to invHWReports
     *
     */
    public ActionForward showHWReports(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    	
    	logger.log(Level.INFO, "Inventory Management : Request for Hardware Reports");
    	
    	// selectedTab goes on both the request and the session, so the session copy is still there
    	// on later requests while the request copy serves this render.
    	request.setAttribute("selectedTab","Reports");
        request.getSession().setAttribute("selectedTab","Reports");
        
        // The customer comes from CustomerInfoUtil, not from the request; it scopes the scan check
        // and the message lookup below.
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        
        String selectedTreeElem = request.getParameter("selectedTreeElem");
        logger.log(Level.INFO, "Inventory Management : Inventory Hardware Report ID is "+selectedTreeElem);
        
        // A missing selectedTreeElem leaves reportID at 0. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException, which nothing here catches, so the handler
        // exits with it.
        int reportID = 0;
        if(selectedTreeElem != null)
			reportID = Integer.parseInt(selectedTreeElem);
		
		// toolID defaults to 0 the same way; 0 matches no case in getViewName, which then returns
		// null.
		int toolID = 0;
		String toolIDStr = request.getParameter("toolID");
        if(toolIDStr != null)
			toolID = Integer.parseInt(toolIDStr);
        
        // invScanDone gates the filter and view setup below; before a completed scan the page gets
        // only navigation, scheduler state and messages.
        boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
        request.setAttribute("invScanDone",invScanDone);
        
        // A failure reading the scheduler state is logged and skipped, so the page still renders
        // with isSchedulerDisabled unset.
        try{
        	boolean scheduleDisabled =  ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(
    				"InvScanTaskScheduler");
        	request.setAttribute("isSchedulerDisabled",scheduleDisabled);
        }catch(Exception ex){
        	logger.log(Level.WARNING, "Inventory Management : Exception occured while getting inventory schedule status", ex);
        }
        
        // Navigation is set before the scan check, so breadcrumbs and the help link exist even
        // when no scan has run.
        setReportsNavigationProps(reportID,toolID,"HARDWARE_REPORTS", request);
        
        if(invScanDone){
        	// Every hardware toolID gets domain, branch and custom group filters here; toolID 1115
        	// also gets the sorted computer types.
        	setHWReportsFilterData(toolID, request);
        	request.setAttribute("viewName",getViewName(toolID));
        	
        	String viewname = getViewName(toolID);
        	// The trimmed view is the same one named in viewName; for toolID 1110 that is
        	// InvComputersByOS.
        	ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewname);
        }
        
        MessageProvider msgPro = MessageProvider.getInstance();
        // isAutoCloseCountFromBackEnd is a field on the shared MessageProvider instance. It is
        // cleared only for this lookup and set back to true right after, so other callers see
        // true. If getPropertiesList throws, the flag stays false.
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("INV_COMMON_MSG", null , customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties",msgProperty);
        // The int toolID is stored as an Integer attribute for the page.
        request.setAttribute("toolID",toolID);
        return mapping.findForward("invHWReports");
    }
    
    /**
     * Forwards to inventoryGraphs
     *
     */
    public ActionForward getgraphDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
	    // The whole body sits in one try. A bad number in toolID, branch or customGroup is logged,
	    // and the graph page is still forwarded with whatever attributes were set before the
	    // failure.
	    try {
	    
	    	String toolIDStr = request.getParameter("toolID");
	        long toolID=0;
	        if(toolIDStr !=  null) {
	        	// toolID is declared long but parsed with Integer.parseInt, so a value outside int
	        	// range throws NumberFormatException into the catch below.
	        	toolID = Integer.parseInt(toolIDStr);
			}
	        
	        logger.log(Level.INFO, "Inventory Management : Action for getting graph details for report category : "+toolID);
			
			// Because toolID is a long here, the attribute is a Long, not the Integer that the
			// other handlers store.
			request.setAttribute("toolID",toolID);
			
	        // The map starts empty. A toolID other than 1110, 1111, 1112 or 1114 leaves it empty,
	        // with a blank title and a blank x-axis label.
	        LinkedHashMap graphData = new LinkedHashMap();
	        String graphTitle="";
	        String xaxislabel="";
	        // Only the y-axis label is fixed, since every chart counts computers.
	        String yaxislabel=I18N.getMsg("dc.common.NO._OF_COMPUTERS");
	        String domain = request.getParameter("domain");
	        String branch = request.getParameter("branch");
	        String group = request.getParameter("customGroup");
	        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
	        // technicianID is passed only to the OS and memory queries; the manufacturer and age
	        // queries take just the three filters.
	        Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
	        Long branchID = null;
	        Long customGroupID = null;
	        
	        // The value all means no filter, so it becomes null before the query. Example:
	        // domain=all, branch=5 and customGroup=all give a null domain, branchID 5 and a null
	        // customGroupID.
	        if("all".equals(domain)){
	        	domain = null;
	        }
	        
	        if("all".equals(branch)){
	        	branch = null;
	        }
	        
	        if("all".equals(group)){
	        	group = null;
	        }
	        if(branch != null){
	        	// new Long(String) throws NumberFormatException for any other non-numeric value,
	        	// and the outer catch handles it.
	        	branchID = new Long(branch);
	        }
	        if(group != null){
	        	customGroupID = new Long(group);
	        }
	        
	        // Each supported toolID picks a count query plus its title and x-axis label. The same
	        // codes map to report views in getViewName, for example 1110 to InvComputersByOS.
	        if(toolID==1110) {
	        	graphData = InvDBUtil.getInstance().getComputerCountByOS(branchID, domain, customGroupID, customerID, technicianID);
	        	graphTitle=I18N.getMsg("dc.wc.inv.common.Computers_ByOperatingSystem");
	        	xaxislabel=I18N.getMsg("dc.common.OPERATING_SYSTEM");
	        } else if(toolID==1111) {
	        	graphData = InvDBUtil.getInstance().getComputerCountByManufacturer(branchID, domain, customGroupID);
	        	graphTitle=I18N.getMsg("dc.inv.rep.COMPUTERS_BY_MANU");
	        	xaxislabel=I18N.getMsg("dc.wc.inv.common.Computer_Manufacturer");
	        } else if(toolID==1114) {
	        	graphData = InvDBUtil.getInstance().getComputerCountByAge(branchID, domain, customGroupID);
	        	graphTitle=I18N.getMsg("dc.inv.rep.COMPUTERS_BY_AGE");
	        	xaxislabel=I18N.getMsg("dc.common.YEAR_OF_INSTALLATION");
	        } else if(toolID==1112) {
	        	graphData = InvDBUtil.getInstance().getComputerCountByMemory(branchID, domain, customGroupID, technicianID);
	        	graphTitle=I18N.getMsg("dc.inv.rep.COMPUTERS_BY_MEM");
	        	xaxislabel=I18N.getMsg("dc.wc.inv.common.Memory_Range");
	        }
	        
			request.setAttribute("graphData", graphData);
			// Every chart is sent with the horizontalBar3D type, whatever the toolID.
			request.setAttribute("chartType","horizontalBar3D");
			request.setAttribute("graphTitle",graphTitle);
			request.setAttribute("xaxislabel",xaxislabel);
			request.setAttribute("yaxislabel",yaxislabel);
			
			logger.log(Level.INFO, "Inventory Management : Action for getting graph details has been finished");
	    } catch(Exception ex){
	    	logger.log(Level.WARNING, "Inventory Management : Exception occured while getting graph details", ex);
	    }
	    // The forward comes after the catch, so the graph page is shown even when a query failed.
	    return mapping.findForward("inventoryGraphs");
	}
    
    /**
     * Forwards to invSecurityInfo
     *
     */
    public ActionForward showSecurityInfoReports(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

    	logger.log(Level.INFO, "Inventory Reports: Request for Security Information Reports");
    	
    	// Unlike the hardware, software, license and system handlers, this one sets selectedTab on
    	// the request only, not in the session.
    	request.setAttribute("selectedTab","Reports");
        
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        
        String selectedTreeElem = request.getParameter("selectedTreeElem");
        logger.log(Level.INFO, "Inventory Management : Inventory Software Report ID is "+selectedTreeElem);
        
        // Same defaults as elsewhere: missing parameters leave 0, and non-numeric ones throw out
        // of the method, which declares throws Exception.
        int reportID = 0;
        if(selectedTreeElem != null)
			reportID = Integer.parseInt(selectedTreeElem);
		
		int toolID = 0;
		String toolIDStr = request.getParameter("toolID");
        if(toolIDStr != null)
			toolID = Integer.parseInt(toolIDStr);
        
        logger.log(Level.INFO, "Inventory Management : Inventory Software Report - View with toolID "+ toolID);
        
        // No scheduler status is read here, so isSchedulerDisabled is never set for this page.
        boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
        request.setAttribute("invScanDone",invScanDone);
        
        // SECURITY_INFO_REPORTS matches no help-link case in setReportsNavigationProps, so the
        // generic inventory reports help page is used unless toolID is 1907.
        setReportsNavigationProps(reportID,toolID,"SECURITY_INFO_REPORTS", request);
        
        request.setAttribute("toolID",toolID);
        
        MessageProvider msgPro = MessageProvider.getInstance();
        // Same clear-and-restore of the auto-close flag as in showHWReports.
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("INV_COMMON_MSG", null , customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties",msgProperty);
        
        if(invScanDone){
	        // Security reports always get both the custom group and the domain and branch filters,
	        // with no per-toolID extras.
	        setCustomGroupFilter(request);
	        setDomainAndBranchFilter(request);
	        String viewName=getViewName(toolID);
	        request.setAttribute("viewName",viewName);
	        
	        ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
        }
        
        return mapping.findForward("invSecurityInfo");
    }
    
    /**
     * Forwards to invCertificateReports
     *
     */
    public ActionForward showCertificateReports(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

    	logger.log(Level.INFO, "Inventory Reports: Request for Certificate Reports");
    	
    	request.setAttribute("selectedTab","Reports");
        
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        
        String selectedTreeElem = request.getParameter("selectedTreeElem");
        // The tree element is logged raw, before any parsing.
        logger.log(Level.INFO, "Inventory Management : Inventory Certificate Report ID is "+selectedTreeElem);
        
        int reportID = 0;
        if(selectedTreeElem != null)
			reportID = Integer.parseInt(selectedTreeElem);
		
		int toolID = 0;
		String toolIDStr = request.getParameter("toolID");
        if(toolIDStr != null)
			toolID = Integer.parseInt(toolIDStr);
        
        logger.log(Level.INFO, "Inventory Management : Inventory Certificate Report - View with toolID "+ toolID);
        
        // The scan flag is checked for the same customer whose messages are loaded below.
        boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
        
        request.setAttribute("invScanDone",invScanDone);
        
        // CERTIFICATE_REPORTS also falls through to the generic help link.
        setReportsNavigationProps(reportID,toolID,"CERTIFICATE_REPORTS", request);
        
        request.setAttribute("toolID",toolID);
        
        MessageProvider msgPro = MessageProvider.getInstance();
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("INV_COMMON_MSG", null , customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties",msgProperty);
        
        if(invScanDone){
	        // Filters and view are set only after a completed scan; certificate toolIDs 30006 to
	        // 30010 map to certificate views in getViewName.
	        setCustomGroupFilter(request);
	        setDomainAndBranchFilter(request);
	        String viewName=getViewName(toolID);
	        request.setAttribute("viewName",viewName);
	        
	        ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
        }
        
        return mapping.findForward("invCertificateReports");
    }
    
    /**
     * Forwards to invFileTypeReport
     *
     */
    public ActionForward showFileTypeReports(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
    	logger.log(Level.INFO, "Inventory Reports: Request for File Type Reports");
    	
    	request.setAttribute("selectedTab","Reports");
        
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        
        String selectedTreeElem = request.getParameter("selectedTreeElem");
        logger.log(Level.INFO, "Inventory Management : Inventory Software Report ID is "+selectedTreeElem);
        
        boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
        // Both scheduler names carry the customer ID as a suffix, so each customer has its own
        // file-scan schedule; customer 3 gives InvFileScanTaskScheduler_3. These calls are outside
        // any try, so a scheduler failure exits the handler.
        boolean isCreated = ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("InvFileScanTaskScheduler_"+customerID);
        boolean isDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("InvFileScanTaskScheduler_"+customerID);
        
        // isDisabled is read in both cases, but isFileScanDisabled is exposed only when the
        // schedule exists.
        request.setAttribute("isFileScanCreated",isCreated);
        MessageProvider msgPro = MessageProvider.getInstance();
        if(isCreated)
        {
        	request.setAttribute("isFileScanDisabled",isDisabled);
        }
        
        // The two messages follow four cases. Created and disabled shows FILE_SCAN_NOT_ENABLED and
        // hides FILE_SCAN_NOT_CONFIG. Created and enabled hides both. Not created after a
        // completed scan shows FILE_SCAN_NOT_CONFIG only. Not created before any scan hides both.
        // These calls come before the message group is fetched below.
        if (isCreated)
        {
        	msgPro.hideMessage("FILE_SCAN_NOT_CONFIG");
            if(isDisabled)
            {
            	msgPro.unhideMessage("FILE_SCAN_NOT_ENABLED");
            }
            else
            {
            	msgPro.hideMessage("FILE_SCAN_NOT_ENABLED");
            }
        }
        else if (!isCreated && invScanDone)
        {
        	msgPro.unhideMessage("FILE_SCAN_NOT_CONFIG");
        	msgPro.hideMessage("FILE_SCAN_NOT_ENABLED");
        }
        else{msgPro.hideMessage("FILE_SCAN_NOT_CONFIG");
        msgPro.hideMessage("FILE_SCAN_NOT_ENABLED");
        }
        
        // The tree element and toolID are parsed only after the scheduler and message work, so a
        // bad number fails after those messages were changed.
        int reportID = 0;
        if(selectedTreeElem != null)
			reportID = Integer.parseInt(selectedTreeElem);
		
		int toolID = 0;
		String toolIDStr = request.getParameter("toolID");
        if(toolIDStr != null)
			toolID = Integer.parseInt(toolIDStr);
        
        logger.log(Level.INFO, "Inventory Management : Inventory Software Report - View with toolID "+ toolID);
        request.setAttribute("invScanDone",invScanDone);
        
        msgPro.isAutoCloseCountFromBackEnd = false;
        // This page reads the INV_FILE_REP message group, not INV_COMMON_MSG, inside the same
        // clear-and-restore of the auto-close flag.
        Properties msgProperty = msgPro.getPropertiesList("INV_FILE_REP", null, customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties",msgProperty);
        
        // FILE_TYPE_REPORTS has no help-link case of its own, so the generic inventory reports
        // help page applies.
        setReportsNavigationProps(reportID,toolID,"FILE_TYPE_REPORTS", request);
        
        request.setAttribute("toolID",toolID);
        
        if(invScanDone){
	        setCustomGroupFilter(request);
	        setDomainAndBranchFilter(request);
	        String viewName=getViewName(toolID);
	        request.setAttribute("viewName",viewName);
	        
	        // Both lists start empty, so a toolID other than 6103 or 6104 sends empty drive and
	        // rule lists.
	        List drivetype = new ArrayList();
	        List rulesList = new ArrayList();
	        
	        // For 6103, drives come from InvComputerFileScanSummary.LOGICAL_DRIVE and rules from
	        // InvFileScanRules.RULE_NAME. For 6104, drives come from
	        // InvComputerFileTypesSummary.LOGICAL_DRIVE and extensions from
	        // InvFileTypes.FILE_EXTENSION. getViewName maps these two toolIDs to
	        // InvFileScanSummary and InvFileTypesSummary.
	        if(toolID == 6103)
	        {
	        	drivetype = InvFileScanUtil.getDrivesList("InvComputerFileScanSummary","LOGICAL_DRIVE");
	        	rulesList = InvFileScanUtil.getRulesExtensionList("InvFileScanRules","RULE_NAME");
	        }
	        else if(toolID == 6104)
	        {
	        	drivetype= InvFileScanUtil.getDrivesList("InvComputerFileTypesSummary","LOGICAL_DRIVE");
	        	rulesList = InvFileScanUtil.getRulesExtensionList("InvFileTypes","FILE_EXTENSION");
	        }
	        
	        request.setAttribute("rulesList",rulesList);
	        request.setAttribute("drives",drivetype);
	        ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
        }
        return mapping.findForward("invFileTypeReport");
    }
    
    /**
     * Forwards to invUserAccountReport
     *
     */
    public ActionForward showSystemUserReports(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

    	logger.log(Level.INFO, "Inventory Management : Request for User Access Control Reports");
    	
    	request.setAttribute("selectedTab","Reports");
        
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        
        String selectedTreeElem = request.getParameter("selectedTreeElem");
        logger.log(Level.INFO, "Inventory Management : Inventory User Access Control Report ID is "+selectedTreeElem);
        
        int reportID = 0;
        if(selectedTreeElem != null)
			reportID = Integer.parseInt(selectedTreeElem);
		
		int toolID = 0;
		String toolIDStr = request.getParameter("toolID");
        if(toolIDStr != null)
			toolID = Integer.parseInt(toolIDStr);
        
        // The scan flag is exposed to the page, but this handler gates nothing on it.
        boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
        request.setAttribute("invScanDone",invScanDone);
        
        // Same logged-and-skipped scheduler lookup as in showHWReports.
        try{
        	boolean scheduleDisabled =  ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(
    				"InvScanTaskScheduler");
        	request.setAttribute("isSchedulerDisabled",scheduleDisabled);
        }catch(Exception ex){
        	logger.log(Level.WARNING, "Inventory Management : Exception occured while getting inventory schedule status", ex);
        }
        
        request.setAttribute("toolID",toolID);
        MessageProvider msgPro = MessageProvider.getInstance();
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("INV_COMMON_MSG", null , customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties",msgProperty);
        // UAC_REPORTS has no help-link case, so the generic help page is used.
        setReportsNavigationProps(reportID,toolID,"UAC_REPORTS", request);
        // viewName is set whether or not a scan has run, with no filters and no column trim;
        // toolIDs 6200 to 6205 map to the user account views.
        String viewName=getViewName(toolID);
        request.setAttribute("viewName",viewName);
        
        return mapping.findForward("invUserAccountReport");
    }
    
    /**
     * Forwards to invSWReports
     *
     */
    public ActionForward showSWReports(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

    	logger.log(Level.INFO, "Inventory Management : Request for Software Reports");
    	
    	request.setAttribute("selectedTab","Reports");
        request.getSession().setAttribute("selectedTab","Reports");
        
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        // technicianID is used only for the software detail lookup under toolID 4202.
        Long technicianID =  ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        String selectedTreeElem = request.getParameter("selectedTreeElem");
        // This is the default forward; toolIDs 1201 and 1202 replace it below.
        String forwardTo="invSWReports";
        logger.log(Level.INFO, "Inventory Management : Inventory Software Report ID is "+selectedTreeElem);
        int reportID = 0;
        if(selectedTreeElem != null)
			reportID = Integer.parseInt(selectedTreeElem);
		
		int toolID = 0;
		String toolIDStr = request.getParameter("toolID");
        if(toolIDStr != null)
			toolID = Integer.parseInt(toolIDStr);
        
        logger.log(Level.INFO, "Inventory Management : Inventory Software Report - View with toolID "+ toolID);
        
        boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
        request.setAttribute("invScanDone",invScanDone);
        
        try{
        	boolean scheduleDisabled =  ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(
    				"InvScanTaskScheduler");
        	request.setAttribute("isSchedulerDisabled",scheduleDisabled);
        }catch(Exception ex){
        	logger.log(Level.WARNING, "Inventory Management : Exception occured while getting inventory schedule status", ex);
        }
        
        // SOFTWARE_REPORTS selects the software help link. The exception is toolID 1907, because
        // the system-details check comes first in setReportsNavigationProps.
        setReportsNavigationProps(reportID,toolID,"SOFTWARE_REPORTS", request);
        
        request.setAttribute("toolID",toolID);
        
        if(invScanDone){
        	
        	// Adds domain and branch filters for every toolID and, depending on toolID, the
        	// manufacturer list, the CD-key software list or custom groups.
        	setSWReportsFilterData(toolID, request);
	        	
	        String viewName=getViewName(toolID);
	        request.setAttribute("viewName",viewName);
	        
	        ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
	        // toolID 4202 shows computers for one software item, named by the swID parameter; a
	        // missing swID stays null and is still passed to the lookups below.
	        if(toolID==4202){
	        	Long swID = null;
	        	String swIDStr = request.getParameter("swID");
	            if(swIDStr != null)
	            	swID = new Long(swIDStr);
	            request.setAttribute("swID",swID);
	            // domain and branch are copied back as raw request values, without the all-to-null
	            // mapping used in getgraphDetails.
	            request.setAttribute("domain",request.getParameter("domain"));
	            request.setAttribute("branch",request.getParameter("branch"));
	            String view = request.getParameter("view");
	            setCustomGroupFilter(request);
	        	// Any view value other than null or summary becomes details and shows
	        	// InvComputersBySW with the member software list. Null or summary shows
	        	// InvComputersByGroupedSW and sets view to computers. Example: view=foo gives
	        	// details, and no view parameter gives computers. Either branch overrides the
	        	// viewName set above and trims the chosen view.
	        	if(view!=null && !"summary".equals(view)){
	        		view="details";
	        		request.setAttribute("viewName","InvComputersBySW");
	        		ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvComputersBySW");
		        	List memberSWList = InvSWUtils.getInstance().getMemberSWDetails(swID);
		        	request.setAttribute("memberSWList",memberSWList);
	        	} else{
	        		request.setAttribute("viewName","InvComputersByGroupedSW");
	        		ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvComputersByGroupedSW");
	        		view="computers";
	        	}
	        	request.setAttribute("view",view);
	        	try {
					InvSWLicenseHandler swLicenseHandler = new InvSWLicenseHandler();
					// lic is passed to getSWLicenseDetails as 0L together with swID.
					Long lic = 0L;
					HashMap swDetailHash = swLicenseHandler.getSWLicenseDetails(swID,lic);
					// The detail table is built from the license lookup result plus the swID and
					// technician.
					Hashtable swDetails = InvSWUtils.getInstance().getSoftwareDetailHash(swDetailHash, swID, technicianID);
					request.setAttribute("swDetails", swDetails);
					// Only the first entry of LICENSE_DETAILS is shown; an absent or empty list,
					// or a null first entry, leaves licDetails unset.
					List licDetailsList = (List)swDetailHash.get("LICENSE_DETAILS");
					if(licDetailsList!=null && !licDetailsList.isEmpty()){
						Object licDetailsHashObj = licDetailsList.get(0);
						if(licDetailsHashObj != null){
							HashMap licDetailsHash = (HashMap)licDetailsHashObj;
							Hashtable licDetails = InvSWUtils.getInstance().getLicenseDetailHash(licDetailsHash);
							request.setAttribute("licDetails", licDetails);
						}
					}
				} catch (SyMException ex) {
					logger.log(Level.WARNING, "Inventory Management : Exception occured while getting software details", ex);
				}
	        }
	        
	        // For toolID 1133 the details parameter must be exactly true to switch to the
	        // InvProhibitedSWDetail view. Anything else, including a missing value, sets details
	        // to false and keeps the InvProhbSoftware view.
	        if(toolID==1133){
	        	String details = request.getParameter("details");
	        	if(details!=null && "true".equals(details)){
	        		request.setAttribute("viewName","InvProhibitedSWDetail");
	        		ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvProhibitedSWDetail");
	        		request.setAttribute("details","true");
	        	}else {
	        		request.setAttribute("details","false");
	        	}
	        	
	        }
	        
	        // toolIDs 1201 and 1202 forward to the separate userSpecificSWRep page with both
	        // filter sets and the available software categories; categoryCount is that list's
	        // size. The switch happens only after a completed scan, so before a scan these IDs
	        // stay on invSWReports.
	        if(toolID==1202 || toolID==1201){
	        	logger.log(Level.INFO, "Request for user specific software..");
	        	setDomainAndBranchFilter(request);
		        setCustomGroupFilter(request);
		        List swCategoryList = InvSWUtils.getInstance().getAvailableSWCategories();
		        int categoryCount = swCategoryList.size();
		        request.setAttribute("categoryCount",categoryCount);
		        request.setAttribute("swCategoryList",swCategoryList);
		        forwardTo="userSpecificSWRep";
	        }
	        
        }
        
        // Messages and architecture data are added for every toolID, whether or not a scan has
        // run.
        MessageProvider msgPro = MessageProvider.getInstance();
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("INV_COMMON_MSG", null , customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties",msgProperty);
        InvUtil.getInstance().setArchitecturesData(request);
        logger.log(Level.INFO, "Inventory Management : Request forwarded to : "+forwardTo);
        return mapping.findForward(forwardTo);
    }
    
    /**
     * Forwards to invLicenseReports
     *
     */
    public ActionForward showLicenseReports(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    	
    	logger.log(Level.INFO, "Inventory Management : Request for License Reports");
    	
    	request.setAttribute("selectedTab","Reports");
        request.getSession().setAttribute("selectedTab","Reports");
        
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        
        String selectedTreeElem = request.getParameter("selectedTreeElem");
        logger.log(Level.INFO, "Inventory Management : Inventory License Report ID is "+selectedTreeElem);
        
        int reportID = 0;
        if(selectedTreeElem != null)
			reportID = Integer.parseInt(selectedTreeElem);
		
		int toolID = 0;
		String toolIDStr = request.getParameter("toolID");
        if(toolIDStr != null)
			toolID = Integer.parseInt(toolIDStr);
        
        logger.log(Level.INFO, "Inventory Management : Inventory License Report - View with toolID "+ toolID);
        
        boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
        
        request.setAttribute("invScanDone",invScanDone);
        
        // Same logged-and-skipped scheduler lookup as the other report handlers.
        try{
        	boolean scheduleDisabled =  ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(
    				"InvScanTaskScheduler");
        	request.setAttribute("isSchedulerDisabled",scheduleDisabled);
        }catch(Exception ex){
        	logger.log(Level.WARNING, "Inventory Management : Exception occured while getting inventory schedule status", ex);
        }
        
        // LICENSE_REPORTS picks the compliance help page. For toolIDs 1144 and 1136 the same call
        // also copies the expired parameter.
        setReportsNavigationProps(reportID,toolID,"LICENSE_REPORTS", request);
        
        request.setAttribute("toolID",toolID);
        
        // License pages get no filter data; only the view name is set and trimmed.
        if(invScanDone){
        	request.setAttribute("viewName",getViewName(toolID));
        	String viewname = getViewName(toolID);
        	ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewname);
        }
        
        MessageProvider msgPro = MessageProvider.getInstance();
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("INV_COMMON_MSG", null , customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties",msgProperty);
        return mapping.findForward("invLicenseReports");
    }
    
    /**
     * Forwards to invSystemReports
     *
     */
    public ActionForward showSystemDetailsReports(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    	
    	logger.log(Level.INFO, "Inventory Management : Request for System User Reports");
    	
    	request.setAttribute("selectedTab","Reports");
        request.getSession().setAttribute("selectedTab","Reports");
        
        // groupName is fixed to Administrator for this page, whatever the request carries.
        request.setAttribute("groupName","Administrator");
        
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        
        String selectedTreeElem = request.getParameter("selectedTreeElem");
        logger.log(Level.INFO, "Inventory Management : Inventory System Report ID is "+selectedTreeElem);
        
        int reportID = 0;
        if(selectedTreeElem != null)
			reportID = Integer.parseInt(selectedTreeElem);
		
		int toolID = 0;
		String toolIDStr = request.getParameter("toolID");
        if(toolIDStr != null)
			toolID = Integer.parseInt(toolIDStr);
        
        logger.log(Level.INFO, "Inventory Management : Inventory System Report - View with toolID "+ toolID);
        
        boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
        request.setAttribute("invScanDone",invScanDone);
        
        try{
        	boolean scheduleDisabled =  ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(
    				"InvScanTaskScheduler");
        	request.setAttribute("isSchedulerDisabled",scheduleDisabled);
        }catch(Exception ex){
        	logger.log(Level.WARNING, "Inventory Management : Exception occured while getting inventory schedule status", ex);
        }
        
        // SYSTEM_REPORTS picks the system-details help page for every toolID.
        setReportsNavigationProps(reportID,toolID,"SYSTEM_REPORTS", request);
        
        request.setAttribute("toolID",toolID);
        
        if(invScanDone){
	        // setSystemReportsFilterData adds the domain, branch and custom group filters for
	        // every toolID.
	        setSystemReportsFilterData(toolID, request);
	        String viewName=getViewName(toolID);
	        request.setAttribute("viewName",viewName);
	        
	        ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
        }
        MessageProvider msgPro = MessageProvider.getInstance();
        msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("INV_COMMON_MSG", null , customerID, request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties",msgProperty);
        return mapping.findForward("invSystemReports");
    }
    
    /**
     * Forwards to allSWList
     * for Software Filter
     *
     */
    public ActionForward getSWNameList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        
        // The login ID is read from the request here, while the report handlers use the auth API;
        // it keys the per-technician call counter.
        Long technicianID = SYMClientUtil.getLoginId(request);
        // fnCallChk is required; a missing or non-numeric value makes parseInt throw before
        // anything is stored.
        int fnCallChk = Integer.parseInt(request.getParameter("fnCallChk"));
        HashMap checkerTemp = new HashMap();
        checkerTemp.put(technicianID,fnCallChk);
        // The one-entry map from technician to fnCallChk is stored through InvReportsUtil under
        // InvReportsSWChecker, the same key read back below; the sibling handlers call putCache
        // directly.
        InvReportsUtil.getInstance().putChecker("InvReportsSWChecker", checkerTemp);
        request.getSession().setAttribute("selectedTab","Reports");
        
        String filterChar=request.getParameter("filterBy");
        // rangeIndex falls back to -1 when absent; a value that is present but non-numeric throws.
        int rangeIndex = request.getParameter("rangeIndex")!=null?Integer.parseInt(request.getParameter("rangeIndex")):-1;
        
        logger.log(Level.INFO, "Inventory Management : Request for getting available softwares starting with letter : "+filterChar);
        List swList = InvSWUtils.getInstance().getAllSWName(filterChar, rangeIndex);
        
        // A null list leaves softwareList and softwareCount unset.
        if(swList != null){
        	request.setAttribute("softwareList",swList);
        	request.setAttribute("softwareCount",swList.size());
        }
        
        // The cached map is read back after the query, so another call from the same technician
        // may have replaced it in the meantime.
        HashMap swChecker =  (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("InvReportsSWChecker", 2);
            
        // A missing cache entry becomes an empty map. Its lookup yields null and fails the
        // comparison below, so this handler sets doNotSet. getGroupNameList and getRuleNameList
        // skip the check when the entry is missing.
        if(swChecker == null){
            swChecker = new HashMap();
        }

        // The values are compared with ==, so the check passes when the cached map still holds the
        // Integer object this request stored. Example: this call stores 5, then a second call
        // stores 6. The lookup now returns 6, the check fails, and doNotSet is set to 1.
        if(checkerTemp.get(technicianID) == swChecker.get(technicianID))
        {
            logger.log(Level.INFO, "Inventory Management : response for letter : "+filterChar+" fncallchk: "+fnCallChk);
        }
        else
        {
            logger.log(Level.INFO, "Inventory Management : response else for letter : "+filterChar+ " fncallchk "+fnCallChk);
            request.setAttribute("doNotSet", 1);
        }
        
        return mapping.findForward("allSWList");
    }
    
    /**
     * Forwards to allCertIssuerList
     * for Certificate Issuer By Company Filter
     *
     */
    public ActionForward getCertIssuerList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        
        Long technicianID = SYMClientUtil.getLoginId(request);
        int fnCallChk = Integer.parseInt(request.getParameter("fnCallChk"));
        HashMap checkerTemp = new HashMap();
        checkerTemp.put(technicianID,fnCallChk);
        // Stored with putCache under InvReportsCertChecker, with the same key and the same second
        // argument 2 used by the getCache call below.
        ApiFactoryProvider.getCacheAccessAPI().putCache("InvReportsCertChecker", checkerTemp,2);
        // selectedTab goes on the request only here, not into the session as in getSWNameList.
        request.setAttribute("selectedTab","Reports");
		
		String filterChar=request.getParameter("filterBy");
		int rangeIndex = request.getParameter("rangeIndex")!=null?Integer.parseInt(request.getParameter("rangeIndex")):-1;
        
        logger.log(Level.INFO, "Inventory Management : Request for getting available cert issuer starting with letter : "+filterChar);
        // A null filterChar is passed on unchanged; rangeIndex is -1 when absent.
        List certList = InvCertificateUtils.getInstance().getCertificateIssuedBy(filterChar, rangeIndex);
        
        if(certList != null){
        	request.setAttribute("certList",certList);
        	request.setAttribute("certCount",certList.size());
        }
        
        HashMap certChecker =  (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("InvReportsCertChecker", 2);
        
        // A missing entry is handled as in getSWNameList: an empty map, a failed check, and
        // doNotSet set.
        if(certChecker == null){
        	certChecker = new HashMap();
        }
        
        // Same reference comparison as in getSWNameList: a mismatch means the cached map no longer
        // holds the value stored by this call.
        if(checkerTemp.get(technicianID) == certChecker.get(technicianID))
        {
        	logger.log(Level.INFO, "Inventory Management : response for letter : "+filterChar+" fncallchk: "+fnCallChk);
        }
        else
        {
        	logger.log(Level.INFO, "Inventory Management : response else for letter : "+filterChar+ " fncallchk "+fnCallChk);
            request.setAttribute("doNotSet", 1);
        }
        
        return mapping.findForward("allCertIssuerList");
    }
    
    /**
     * Forwards to allGroupList
     * for Group Filter
     *
     */
    public ActionForward getGroupNameList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
	    
	    Long technicianID = SYMClientUtil.getLoginId(request);
	    int fnCallChk = Integer.parseInt(request.getParameter("fnCallChk"));
	    HashMap checkerTemp = new HashMap();
	    checkerTemp.put(technicianID,fnCallChk);
	    // The group list uses its own key, InvReportsChecker, so its counter never collides with
	    // the software, certificate or metering counters.
	    ApiFactoryProvider.getCacheAccessAPI().putCache("InvReportsChecker", checkerTemp,2);
	    request.getSession().setAttribute("selectedTab","Reports");
	    
	    String filterChar=request.getParameter("filterBy");
	    logger.log(Level.INFO, "Inventory Management : Request for getting available Groups starting with letter : "+filterChar);
	    int rangeIndex = request.getParameter("rangeIndex")!=null?Integer.parseInt(request.getParameter("rangeIndex")):-1;
	    // A new InvUtil is created for this call instead of going through getInstance as elsewhere
	    // in this class.
	    InvUtil invutil = new InvUtil();
	    List grpList = invutil.getGroupNameList(filterChar, rangeIndex);
	    
	    if(grpList != null){
	        request.setAttribute("groupList",grpList);
	        request.setAttribute("groupCount",grpList.size());
	    }
	    
	    HashMap checker =  (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("InvReportsChecker", 2);
	    
	    // If the cache entry is missing, no comparison is made and doNotSet stays unset.
	    if(checker != null){
	    	if(checkerTemp.get(technicianID) == checker.get(technicianID))
	        {
	            logger.log(Level.INFO, "Inventory Management : response for letter : "+filterChar+" fncallchk: "+fnCallChk);
	        }
	        else
	        {
	            logger.log(Level.INFO, "Inventory Management : response else for letter : "+filterChar+ " fncallchk "+fnCallChk);
	            request.setAttribute("doNotSet", 1);
	        }
	    }
	    
	    return mapping.findForward("allGroupList");
    }
	
    /**
     * Same counter scheme as the other list handlers, keyed by InvMeteringReportsChecker, but it
     * returns metering rule names.
     */
    public ActionForward getRuleNameList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        Long technicianID = SYMClientUtil.getLoginId(request);
        int fnCallChk = Integer.parseInt(request.getParameter("fnCallChk"));
        HashMap checkerTemp = new HashMap();
        checkerTemp.put(technicianID, fnCallChk);
        ApiFactoryProvider.getCacheAccessAPI().putCache("InvMeteringReportsChecker", checkerTemp, 2);
        request.setAttribute("selectedTab", "Reports");

        String filterChar = request.getParameter("filterBy");
        logger.log(Level.INFO, "Inventory Management : Request for getting available rules starting with letter : "+filterChar);
        int rangeIndex = request.getParameter("rangeIndex")!=null?Integer.parseInt(request.getParameter("rangeIndex")):-1;
        // The customer is read from the request through MSPWebClientUtil and passed to the rule
        // query; the other list handlers pass no customer.
        Long customerID = MSPWebClientUtil.getCustomerID(request);
        List ruleList = new InvUtil().getRuleNameList(filterChar, rangeIndex, customerID);

        if (ruleList != null) {
            request.setAttribute("ruleList", ruleList);
            request.setAttribute("ruleCount", ruleList.size());
        }
        HashMap checker =  (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("InvMeteringReportsChecker", 2);

        // As in getGroupNameList, a missing cache entry skips the check and leaves doNotSet unset.
        if (checker != null) {
            if (checkerTemp.get(technicianID) == checker.get(technicianID)) {
                logger.log(Level.INFO, "Inventory Management : response for letter : "+filterChar+" fncallchk: "+fnCallChk);
            } else {
                logger.log(Level.INFO, "Inventory Management : response else for letter : "+filterChar+ " fncallchk "+fnCallChk);
                request.setAttribute("doNotSet", 1);
            }
        }
        return mapping.findForward("allRuleList");
    }
    
    // This method checks the toolID and returns the corresponding viewName
    private String getViewName(int toolID) {
        
        // The equality chain maps each known toolID to a view name; any other value falls through
        // to null. Example: 6103 returns InvFileScanSummary and 30010 returns InvComputersByCert.
        if(toolID==1110){
            return new String("InvComputersByOS");
        } else if(toolID==1111){
            return new String("InvComputersByMan");
        } else if(toolID==1112){
            return new String("InvComputersByMemory");
        } else if(toolID==1113){
            return new String("InvCompByDiskUsage");
        } else if(toolID==1114){
	        return new String("InvComputersByAge");
	    } else if(toolID==1115){
	        return new String("InvComputersByType");
	    } else if(toolID==1119){
	        return new String("InvMappedLogDiskReport");
	    } else if(toolID==1138){
	        return new String("InvComputersBySoftware");
	    } else if(toolID==1131){
	        return new String("InvSoftware");
	    } else if(toolID==1133){
	        return new String("InvProhbSoftware");
	    } else if(toolID==4202){
	        // 4202 gives the software detail view; showSWReports may replace it with
	        // InvComputersByGroupedSW depending on its view parameter.
	        return new String("InvComputersBySW");
	    } else if(toolID==1132){
	        return new String("InvRecentSW");
	    } else if(toolID==1134){
	        return new String("InvSWUsage");
	    } else if(toolID==2480){
        // 2480 is also the ID for which showMeteringReports switches its forward to
        // showSWUsageSummary.
        return new String("InvSWMRulesSummary");
         } else if(toolID==1135){
	        return new String("InvLicByComplianceTemp");
	    }  else if(toolID==1144){
	        return new String("InvLicToRenewTemp");
	    }  else if(toolID==1137){
	        return new String("InvSWDetailWithCDKey");
	    } else if(toolID==1150){
	        return new String("InvSystemGrpUser");
	    } else if(toolID==1118){
	        return new String("InvCompByDiskUsageDetails");
	    } else if(toolID==1907){
	        return new String("InvServiceDetail");
	    } else if(toolID==2301){
	        return new String("SoonToExpireWarranty");
	    } else if(toolID==2302){
	        return new String("ExpiredWarranty");
	    } else if(toolID==2303){
	        return new String("InvUnIdentifiedWarranty");
	    } else if(toolID==1202){
	        return new String("InvUserSpecificSW");
	    } else if(toolID==1201){
	        return new String("InvUserSpecificSWSummary");
	    } else if(toolID==1909){
	        return new String("InvSharesDetailsReport");
	    } else if(toolID==1136){
	        return new String("InvLicToRenewTempSummary");
	    } else if(toolID==2304){
	        return new String("SoMUnManagedComputers");
	    } else if(toolID==6100){
	        return new String("InvAntiVirusReport");
	    } else if(toolID==6101){
	        return new String("InvBitlockerReport");
	    } else if(toolID==6102){
	        return new String("InvFirewallReport");
	    } else if(toolID==6103){
	        return new String("InvFileScanSummary");
	    } else if(toolID==6104){
	        return new String("InvFileTypesSummary");
	    } else if(toolID==6200){
	        return new String("ADLocalUserAccountComputers");
	    } else if(toolID==6201){
	        return new String("DisabledUserAccountByComputers");
	    } else if(toolID==6202){
	        return new String("NoPWDAccountByComputers");
	    } else if(toolID==6203){
	        return new String("GuestUserAccountByComputers");
	    } else if(toolID==6204){
	        return new String("AdminUserAccountByComputers");
	    } else if(toolID==6205){
	        return new String("PWDChangeableByComputers");
		} else if(toolID==11091){
	        return new String("InvComputersWithMeteredReport");
	    } else if(toolID==11092) {
	        return new String("InvUserWithMeteredReport");
	    } else if(toolID==30002){
	        return new String("InvTPMReport");
	    } else if(toolID==30004) {
	        return new String("InvMacFileVaultReport");
	    }  else if(toolID==30006) {
	        return new String("InvExpiredCertReport");
	    }  else if(toolID==30007) {
	        return new String("InvExpiringCertReport");
	    }  else if(toolID==30008) {
	        return new String("InvSmallKeyCertReport");
	    }  else if(toolID==30009) {
	        return new String("InvWeakAlgCertReport");
	    } else if(toolID==30010){
	        return new String("InvComputersByCert");
	    }
		
		// Reached for any toolID without a mapping, for example 0 when the toolID parameter is
		// absent.
		return null;
    }
    
    // This method is for setting domain and branch data
    private void setDomainAndBranchFilter(HttpServletRequest request){
	    // Domain And Branch Office Filter Code
        try{
        	
		    // The technician comes from the auth API; the domain name mapping and the branch
		    // office list are both scoped to it.
		    Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
		    request.setAttribute("SOMObject",DCCoreUserHandler.getUserMappingDomainName(technicianID));
		    // localBranchId is looked up by the fixed name Local Office.
		    request.setAttribute("localBranchId", WANHandler.getInstance().getBranchID("Local Office"));
		    List branchNameList=DCCoreUserHandler.getUserMappingRO(technicianID);
		    // containsBranches is set as the string true or false; a null or empty list gives
		    // false and no branchNameList.
		    if((branchNameList != null) && (branchNameList.size()>0)){
		    	branchNameList = InvDBUtil.getInstance().sortBranchOfficeList(branchNameList);
		        request.setAttribute("containsBranches", "true");
		        request.setAttribute("branchNameList",branchNameList);
		    }
		    else{
		        request.setAttribute("containsBranches", "false");
		    }
		 }catch(DataAccessException ex){
		 	logger.log(Level.WARNING, "Inventory Management : DataAccessException while getting branch id for local office", ex);
		 } catch(Exception ex){
		 	logger.log(Level.WARNING, "Inventory Management : Exception while getting branch id for local office", ex);
 		 }
    }
    
    // This method is for setting custom group data
    private void setCustomGroupFilter(HttpServletRequest request){
	    // Custom Group Filter Code
	    try {
		    Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
		    List customGpList = DCCoreUserHandler.getUserMappingCG(technicianID);
		    // Only a non-empty list sets containsCG and the list, stored under the attribute name
		    // costomGroupList. An empty or null list sets neither, unlike the branch filter, which
		    // writes false.
		    if((customGpList != null) && (customGpList.size()>0)){
		    	customGpList = InvDBUtil.getInstance().sortCustomGroupList(customGpList);
		        request.setAttribute("containsCG", "true");
		        request.setAttribute("costomGroupList",customGpList);
		    }
	    } catch(Exception ex) {
	    	// A failure is logged and the caller carries on without custom group data.
	    	logger.log(Level.WARNING, "Inventory Management : Exception : ", ex);
	    }
    }
    
    /**
     * Every hardware toolID gets the domain, branch and custom group filters; 1115 also gets the
     * sorted computer types, which stay unset when getComputerTypes returns null.
     */
    private void setHWReportsFilterData(int toolID, HttpServletRequest request){
        
        // Domain And Branch Office Filter Code
        setDomainAndBranchFilter(request);
        
        // Custom Group Filter Code
        setCustomGroupFilter(request);
        
        if(toolID==1115) {
            List computerTypes = InvDBUtil.getInstance().getComputerTypes();
            if(computerTypes != null){
            	computerTypes = InvDBUtil.getInstance().sortComputerTypesList(computerTypes);
            	request.setAttribute("computerTypes",computerTypes);
            }
        }
    }
    
    /**
     * Sets the same two filters for every toolID; the toolID is not consulted.
     */
    private void setSystemReportsFilterData(int toolID, HttpServletRequest request){
        
        // Domain And Branch Office Filter Code
        setDomainAndBranchFilter(request);
        
        // Custom Group Filter Code
        setCustomGroupFilter(request);
    }
    
    /**
     * The domain and branch filters apply to every software toolID, but the custom group filter
     * only to 1137, 1134, 1138, 1907 and 1132, so 1131 and any other toolID get none here.
     */
    private void setSWReportsFilterData(int toolID, HttpServletRequest request){
        
        // Domain And Branch Office Filter Code
        setDomainAndBranchFilter(request);
        
        if(toolID==1131) {
            List manufacturers = InvDBUtil.getInstance().getSWManufacturers();
            if(manufacturers != null){
            	manufacturers = InvDBUtil.getInstance().sortManufacturerList(manufacturers);
            	request.setAttribute("swManufacturers",manufacturers);
            }
        } else if(toolID==1137) {
        	setCustomGroupFilter(request);
        	List listOfSW = InvSWUtils.getInstance().getSWHavingCDKey();
        	// swList stays unset when no CD-key software list is returned.
        	if(listOfSW!=null)
        		request.setAttribute("swList",listOfSW);
        }else if(toolID == 1134 || toolID==1138 || toolID==1907 || toolID==1132){
	        setCustomGroupFilter(request);
        }
    }
    
    /**
     * The breadcrumb holds a root entry, then a title entry when
     * SYMReportUtil.getViewParams(toolID) is not empty, and for toolID 4202 a third entry linking
     * back to the software detail page.
     */
    private void setReportsNavigationProps(int reportID,int toolID, String reportType, HttpServletRequest request){
    	// reportCategory and selectedTreeElem are copied raw from the request before the try, so
    	// they are set even if the rest fails.
    	request.setAttribute("reportCategory",request.getParameter("reportCategory"));
		request.setAttribute("selectedTreeElem",request.getParameter("selectedTreeElem"));
		
        try{
            Vector navigationPath = new Vector();
            Properties prop = new Properties();
            
            prop.setProperty("pathName",I18N.getMsg("dc.common.INVENTORY_REPORTS"));
            prop.setProperty("pathURL","/reportTab.do?actionToCall=showReportTab&showInvReport=true");
            prop.setProperty("pathParameter","");
            // The root entry always points at the inventory reports tab, with an empty parameter
            // string.
            navigationPath.add(prop);
            
            // The generic help page is the default, and the if-chain below replaces it by
            // reportType. Example: SOFTWARE_REPORTS with toolID 1907 hits the system-details case
            // first, while HARDWARE_REPORTS with 1907 stays on the hardware page.
            String helpLink = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/viewing_inventory_reports.html";
            
            if("HARDWARE_REPORTS".equals(reportType)) {
            	helpLink = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/viewing_hardware_inventory_reports.html";
            } else if("SYSTEM_REPORTS".equals(reportType) || (toolID == 1907 )){
            	helpLink = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/viewing_system_details_reports.html";
            } else if ("SOFTWARE_REPORTS".equals(reportType)){
            	helpLink = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/viewing_software_inventory_reports.html";
            } else if ("LICENSE_REPORTS".equals(reportType)){
            	helpLink = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/viewing_software_compliance_reports.html";
            } else if ("WARRANTY_REPORTS".equals(reportType)){
            	helpLink = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/viewing_system_warranty_reports.html";
            } else if ("METERING_REPORTS".equals(reportType)) {
            	helpLink = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/viewing_software_inventory_reports.html";
            } else if ("SOM_REPORTS".equals(reportType)){
            	helpLink = ProductUrlLoader.getInstance().getValue("dcUrl")+"/help/inventory/viewing_system_som_reports.html";
            }
            
            // reportCategory is always 200 in the breadcrumb parameters, whatever the request
            // carried. Example: reportID 12 gives &reportCategory=200&selectedTreeElem=12.
            String params = "&reportCategory="+200+"&selectedTreeElem="+reportID;
            Hashtable titleparams = SYMReportUtil.getViewParams(toolID);
            if (!titleparams.isEmpty()) {
                prop = new Properties();
                // Properties rejects null values, so a TITLE, DESCRIPTION or ACTION_URL missing
                // from titleparams throws NullPointerException. The generic catch then logs it,
                // and neither invNavigationPath nor viewProps is set.
                prop.setProperty("pathName", (String)titleparams.get("TITLE"));
                prop.setProperty("description", (String)titleparams.get("DESCRIPTION"));
                prop.setProperty("title", (String)titleparams.get("TITLE"));
                prop.setProperty("pathURL", (String)titleparams.get("ACTION_URL"));
                prop.setProperty("pathParameter", params);
                prop.setProperty("helpLink",helpLink);
                navigationPath.add(prop);
            }
            
            // report details
            if(toolID== 4202){
            	// The inner link always targets showSWReports with toolID 4202. The swID and
            	// childSWIDs request values travel in pathParameter as swID and childSWIds, and a
            	// missing value appears as the text null.
            	String pathURLInner = "/invReports.do?actionToCall=showSWReports&toolID=4202&selectedTreeElem="+reportID+"&reportCategory="+200;
            	String pathParams = "&swID="+request.getParameter("swID")+"&childSWIds="+request.getParameter("childSWIDs");
            	titleparams = SYMReportUtil.getViewParams(toolID);
            	prop = new Properties();
            	prop.setProperty("pathName", (String)titleparams.get("TITLE"));
            	prop.setProperty("description", (String)titleparams.get("DESCRIPTION"));
            	prop.setProperty("title", (String)titleparams.get("TITLE"));
            	prop.setProperty("pathURL", pathURLInner);
            	prop.setProperty("helpLink",helpLink);
            	prop.setProperty("pathParameter", pathParams);
            	navigationPath.add(prop);
            }
            
            if(toolID== 1144 || toolID==1136){
            	// For toolIDs 1144 and 1136 the expired parameter is passed through to the page.
            	request.setAttribute("expired",request.getParameter("expired"));
            }
            
            SYMReportUtil.setReportListParameters(request);
            
            // The breadcrumb list goes into the servlet context, which every request shares, so
            // the report page built last sets the shared value; viewProps goes into this request
            // only.
            getServlet().getServletContext().setAttribute("invNavigationPath",navigationPath);
            request.setAttribute("viewProps",titleparams);
        } catch (SyMException ex){
            logger.log(Level.WARNING, "Inventory Management : SyMException while setting navigation path for inventory summary reports", ex);
        } catch (Exception ex){
            logger.log(Level.WARNING, "Inventory Management : Exception while setting navigation path for inventory summary reports", ex);
        }
    }
    
    /**
     * For the warranty page this sets the scheduler flag and WARRANTY_REPORTS navigation. After a
     * scan it adds the view and both filter sets, plus a count for the unidentified-warranty view.
     */
    public ActionForward showWarrantyReports(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
	    
	    logger.log(Level.INFO, "Inventory Management : Request for Warranty Reports");
	    request.setAttribute("selectedTab","Reports");
	    
	    request.setAttribute("selectedTab","Reports");
	    // technicianID comes from the auth API and scopes the warranty counts together with the
	    // customer.
	    Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
	    Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
	    String selectedTreeElem = request.getParameter("selectedTreeElem");
	    logger.log(Level.INFO, "Inventory Management : Inventory Warranty rep : "+selectedTreeElem);
	    int reportID = 0;
	    if(selectedTreeElem != null)
	        reportID = Integer.parseInt(selectedTreeElem);
	    
	    int toolID = 0;
	    String toolIDStr = request.getParameter("toolID");
	    if(toolIDStr != null)
	        toolID = Integer.parseInt(toolIDStr);
	    
	    logger.log(Level.INFO, "Inventory Management : Inventory Warranty Report - View with toolID "+ toolID);
	    
	    boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
	    request.setAttribute("invScanDone",invScanDone);
	    try{
	        	boolean scheduleDisabled =  ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(
				"InvScanTaskScheduler");
	        	request.setAttribute("isSchedulerDisabled",scheduleDisabled);
	        }catch(Exception ex){
	        	logger.log(Level.WARNING, "Inventory Management : Exception occured while getting inventory schedule status", ex);
	        }
	    
	    // WARRANTY_REPORTS selects the system warranty help page.
	    setReportsNavigationProps(reportID,toolID,"WARRANTY_REPORTS", request);
	    request.setAttribute("toolID",toolID);
	    if(invScanDone){
	        
	        int count = 0;
	        String viewName = getViewName(toolID);
	        request.setAttribute("viewName",viewName);
	        // Only the InvUnIdentifiedWarranty view, toolID 2303, gets a count. The UNIDENTIFIED
	        // entry is cast to Integer, so it must hold one; other toolIDs set no count attribute.
	        if(viewName.equals("InvUnIdentifiedWarranty")) {
	        	Hashtable dates = InvDBUtil.getInstance().getWarrantyCounts(customerID,technicianID);
	        	count = (Integer)dates.get("UNIDENTIFIED");
	            request.setAttribute("count",count);
	        }
	        // Filters are added after the count lookup but before the column trim, and only once a
	        // scan has run.
	        setDomainAndBranchFilter(request);
	        setCustomGroupFilter(request);
	        ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
	    }
	    MessageProvider msgPro = MessageProvider.getInstance();
	    msgPro.isAutoCloseCountFromBackEnd = false;
	    Properties msgProperty = msgPro.getPropertiesList("INV_COMMON_MSG", null , customerID, request);
	    msgPro.isAutoCloseCountFromBackEnd = true;
	    request.setAttribute("messageProperties",msgProperty);
	    // All warranty toolIDs share the showWarrantyDetails forward.
	    return mapping.findForward("showWarrantyDetails");
	}
    
    public ActionForward showMeteringReports(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
    	logger.log(Level.INFO, "Inventory Management : Request for MEtering Reports");
    	request.setAttribute("selectedTab","Reports");
	    
	    request.setAttribute("selectedTab","Reports");

	    Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
	    String selectedTreeElem = request.getParameter("selectedTreeElem");
	    logger.log(Level.INFO, "Inventory Management : Inventory Metering reports : "+selectedTreeElem);
	    int reportID = 0;
	    if(selectedTreeElem != null)
	        reportID = Integer.parseInt(selectedTreeElem);
	    
	    int toolID = 0;
	    String toolIDStr = request.getParameter("toolID");
	    if(toolIDStr != null)
	        toolID = Integer.parseInt(toolIDStr);
	    
	    logger.log(Level.INFO, "Inventory Management : Inventory Metering Report - View with toolID "+ toolID);
	    
	    boolean invScanDone = InvDBUtil.getInstance().isInventoryScanDone(customerID);
	    request.setAttribute("invScanDone",invScanDone);
	    
	    // METERING_REPORTS uses the software inventory help page.
	    setReportsNavigationProps(reportID,toolID,"METERING_REPORTS", request);
	    request.setAttribute("toolID",toolID);
	    if(invScanDone){
	        
	        String viewName = getViewName(toolID);
	        request.setAttribute("viewName",viewName);
	        setDomainAndBranchFilter(request);
	        setCustomGroupFilter(request);
	        ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
	    }
	    // This is the default forward; 2480 and 2481 replace it in separate checks, so at most one
	    // of them applies.
	    String forwardTo = "softwareMeteringReport";
	    
	    if(toolID == 2480) {
	        logger.log(Level.INFO, "Inside show application metering rules summary");
	        forwardTo ="showSWUsageSummary";
	    }

	    if(toolID==2481){
	        logger.log(Level.INFO, "Request for displaying rules details and computer wise rules detection");
	        // appDefID is required for 2481. Long.valueOf throws NumberFormatException when it is
	        // absent or non-numeric, and that exits the method. This branch runs whether or not a
	        // scan has run.
	        Long appDefID = Long.valueOf(request.getParameter("appDefID"));
	        Hashtable rulesDetails = InvSWMeteringUtil.getInstance().getRulesDetails(appDefID,"report");
	        request.setAttribute("appDefID",appDefID);
	        request.setAttribute("rulesDetails",rulesDetails);
	        // DEFINITION_NAME is copied out of rulesDetails into its own attribute.
	        request.setAttribute("defnName",rulesDetails.get("DEFINITION_NAME"));
	        // The custom group filter is set here even before a scan, when it is the only filter
	        // on the page.
	        setCustomGroupFilter(request);
	        forwardTo="showSWMGroupDetails";
	    }
        
	    
	    MessageProvider msgPro = MessageProvider.getInstance();
	    msgPro.isAutoCloseCountFromBackEnd = false;
	    Properties msgProperty = msgPro.getPropertiesList("INV_COMMON_MSG", null , customerID, request);
	    msgPro.isAutoCloseCountFromBackEnd = true;
	    request.setAttribute("messageProperties",msgProperty);
	    return mapping.findForward(forwardTo);
    }
    
    /**
     * Forwards to showSoMDetails
     */
    public ActionForward showSoMReports(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
	     // Everything is in one try, so a parse or lookup failure is logged and showSoMDetails is
	     // still forwarded. There is no scan check: the view and filters are set on every request.
	     try {
	    	logger.log(Level.INFO, "Inventory Management : Request for SoM Reports");
	        request.setAttribute("selectedTab","Reports");
	        String selectedTreeElem = request.getParameter("selectedTreeElem");
	        logger.log(Level.INFO, "Inventory Management : Inventory SoM rep : "+selectedTreeElem);
	        int reportID = 0;
	        if(selectedTreeElem != null)
	            reportID = Integer.parseInt(selectedTreeElem);
	        
	        int toolID = 0;
	        String toolIDStr = request.getParameter("toolID");
	        if(toolIDStr != null)
	            toolID = Integer.parseInt(toolIDStr);
	        
	        // setFilterValues stands in for the domain and branch helper here and also passes
	        // non-empty domain and branch parameters through.
	        setFilterValues(request);
	        // SOM_REPORTS selects the SoM help page.
	        setReportsNavigationProps(reportID,toolID,"SOM_REPORTS", request);
	        request.setAttribute("toolID",toolID);
	        // toolID 2304 gives SoMUnManagedComputers.
	        String viewName = getViewName(toolID);
	        request.setAttribute("viewName",viewName);
	        ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
	     } catch(Exception ex){
	    	 logger.log(Level.WARNING, "Inventory Management : Exception occurred in showSoMReports...", ex);
	     }
	     return mapping.findForward("showSoMDetails");
    }

    /**
     * Same branch list logic as setDomainAndBranchFilter, with three differences. It passes the
     * domain and branch parameters through, takes the technician from the request via
     * SYMClientUtil, and stores getUserMappingDomain instead of getUserMappingDomainName under
     * SOMObject.
     */
    private void setFilterValues(HttpServletRequest request) {
        try {                                  
             String domain = request.getParameter("domain");
             // An empty string is treated like a missing value and leaves the attribute unset.
             if(domain != null && !domain.equals("")){
                 request.setAttribute("domain", domain);
             }
                      
             String branch = request.getParameter("branch");
             if(branch != null && !branch.equals("")){
                 request.setAttribute("branch", branch);
             }
             
             Long technicianID = SYMClientUtil.getLoginId(request);
             request.setAttribute("SOMObject",DCCoreUserHandler.getUserMappingDomain(technicianID));
             request.setAttribute("localBranchId", WANHandler.getInstance().getBranchID("Local Office"));
             List branchNameList=DCCoreUserHandler.getUserMappingRO(technicianID);
             // As in setDomainAndBranchFilter, containsBranches is the string true only for a
             // non-empty list, which is then sorted.
             if((branchNameList != null) && (branchNameList.size()>0)){
             	branchNameList = InvDBUtil.getInstance().sortBranchOfficeList(branchNameList);
                 request.setAttribute("containsBranches", "true");
                 request.setAttribute("branchNameList",branchNameList);
             }
             else{
                 request.setAttribute("containsBranches", "false");        
             }                  
        }catch(DataAccessException ex){
        	// The exception is appended to the message as text, so no stack trace is logged,
        	// unlike the other helpers.
        	logger.log(Level.WARNING, "Inventory Management : DataAccessException while getting local branch office id : "+ex);
        }catch (Exception ex){
        	logger.log(Level.WARNING, "Inventory Management : Exception while getting local branch office id : "+ex);
        }
    }
}
