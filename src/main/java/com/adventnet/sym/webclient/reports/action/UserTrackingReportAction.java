/*
 * Prepares the request attributes for the user logon tracking report pages and forwards to the
 * "logonTrackingReport" view. It has three Struts dispatch handlers. Each one parses the numeric
 * "selectedTreeElem" parameter, trims the columns of the view mapped to that report constant,
 * increments the report's usage count for the current customer, and flags whether logon reporting
 * is enabled for that customer. The two history handlers also pass the time-range parameters
 * through to the page. When "memberType" is supplied, they load details for "RESOURCE_ID" and
 * store a navigation path in the session. Any failure is logged and routed to "configFailure",
 * with non-SyMException errors wrapped under code 1002.
 */
package com.adventnet.sym.webclient.reports.action;

import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.userlogon.UserLogonUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Hashtable;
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
 * DispatchAction calls one of the public methods below by name, taking the name from the request
 * parameter configured in the Struts action mapping.
 */
public class UserTrackingReportAction extends DispatchAction {
	
	String className=UserTrackingReportAction.class.getName();
	
	Logger out = Logger.getLogger(className);
	
	
	/**
	 * Shows the report list, never a single-resource detail: memberType is fixed at 0 and the list
	 * parameters are set unconditionally.
	 */
	public ActionForward userTrackingList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		try {
			
            SYMReportUtil.setADUpdateOperationAndTime(request);
			
			String reportType = request.getParameter("selectedTreeElem");
			
			request.setAttribute("HelpLink",ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/user_logon_tracking/user_logon_tracking_reports.html");
			
			// A missing or non-numeric "selectedTreeElem" throws NumberFormatException here, which
			// falls to the generic catch and is reported as SyMException 1002.
			int reportConst = Integer.parseInt(reportType);
			
			String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
			
			// The view name is resolved from the same report constant, so a different tree element
			// trims a different view before the page renders.
			ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
			
			Long customerID    =  MSPWebClientUtil.getCustomerID(request);
			
			// Usage is counted per report id string and per customer, so each handled request adds
			// one to the count.
			SYMReportUtil.increementReportUsageCount(reportType,customerID);
			
			request.setAttribute("memberType", new Integer(0)); 
			
    		UserLogonUtil userlogonutil = UserLogonUtil.getInstance();
    		boolean logonEnabled = userlogonutil.isUserLogonEnabled(customerID); 
     		// The boolean is autoboxed, so the page reads a Boolean attribute.
     		request.setAttribute("USER_LOGON_REPORT_ENABLED", logonEnabled);
     		
            SYMReportUtil.setReportListParameters(request);
            
			return mapping.findForward("logonTrackingReport");
		}	catch (SyMException exp) {
			out.log(Level.WARNING,"SyMException while getting user tracking list...", exp);
			return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
		}
		catch (Exception exp) {
			out.log(Level.WARNING,"Exception while getting user tracking list...", exp);
			return SYMClientUtil.handleException(new SyMException(1002,exp), request, mapping, "configFailure");
		} 
		
	}
	
	/**
	 * Current history report (isOldReport "false"). It repeats the list handler's preamble, then
	 * chooses between a per-resource detail view and the plain list, depending on "memberType".
	 */
	public ActionForward commonUserHistoryList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		try {
			
		out.log(Level.INFO,"Inside CommonUserHistoryList method");

		String reportType = request.getParameter("selectedTreeElem");
		
		request.setAttribute("HelpLink",ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/user_logon_tracking/user_logon_tracking_reports.html");
		
		int reportConst = Integer.parseInt(reportType);
		
		String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
		
		Long customerID    =  MSPWebClientUtil.getCustomerID(request);
		
		SYMReportUtil.increementReportUsageCount(reportType,customerID);
		
		ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName); 
		
		UserLogonUtil userlogonutil = UserLogonUtil.getInstance();
    	boolean logonEnabled = userlogonutil.isUserLogonEnabled(customerID); 
    		
		request.setAttribute("USER_LOGON_REPORT_ENABLED", logonEnabled);
		
        // Parsed a second time from the same string, so it always equals reportConst; it seeds the
        // navigation path lookup.
        int selectedTreeElem = Integer.parseInt(reportType);
        SYMReportUtil.setADUpdateOperationAndTime(request);
            
        String memberType = request.getParameter("memberType");
        // The time-range parameters are echoed back as attributes so the page can rebuild its
        // filter; each one is null when the request omits it.
        request.setAttribute("startTime",request.getParameter("startTime"));
        request.setAttribute("endTime",request.getParameter("endTime"));
        request.setAttribute("startDate",request.getParameter("startDate"));
        request.setAttribute("endDate",request.getParameter("endDate"));
        request.setAttribute("type",request.getParameter("type"));
        request.setAttribute("PERIOD",request.getParameter("PERIOD"));
        request.setAttribute("isOldReport", "false");
        // A non-empty memberType selects the detail view for one resource; null or "" falls
        // through to the list view with memberType 0.
        if((memberType != null) && (!memberType.equals("")))
        {
        	Hashtable hash=new Hashtable();
        	// RESOURCE_ID must be numeric when memberType is given; a missing or malformed value
        	// throws NumberFormatException and ends in the 1002 failure path.
        	Long resourceID=new Long(request.getParameter("RESOURCE_ID"));
        	int memberValue=Integer.parseInt(memberType);
        	Vector navigationPath = new Vector();
        	// memberType picks a report-parameter constant and a details kind: 2 gives 9120 and
        	// 11, 1 gives 9130 and 12, 3 gives 9140 and 15. Any other number sets no report
        	// parameters and leaves the details Hashtable empty.
        	if(memberValue==2)
        	{
        		SYMReportUtil.setReportParameters(request,new Integer(9120));
        		hash=SYMReportUtil.getDetailsAsHash(resourceID,11);
        	}
        	else if(memberValue==1)
        	{
        		SYMReportUtil.setReportParameters(request,new Integer(9130));
        		hash=SYMReportUtil.getDetailsAsHash(resourceID,12);
        	}
        	else if(memberValue==3)
        	{
        		SYMReportUtil.setReportParameters(request,new Integer(9140));
        		hash=SYMReportUtil.getDetailsAsHash(resourceID,15);
        	}
        	out.log(Level.INFO,"The hash of the details object is : " + hash.toString());
        	// Fills navigationPath from root 179 and the selected tree element; the resource name
        	// is appended below as its last entry.
        	SYMReportUtil.getNavigationPath(new Integer(179),new Integer(selectedTreeElem),navigationPath);
			String name = ResourceDataProvider.getResourceName(resourceID);
			// Hashtable.put and Properties.setProperty both reject null, so an unresolved name is
			// replaced with "--" before it is stored in either.
			if(name==null){
				out.log(Level.INFO, "AD update not done, cannot get domain controller details. Depends on some ad table");
				name = "--";
			}
        	hash.put("NAME",name);
       		request.setAttribute("resourceDetails",hash);
        	request.setAttribute("memberType",new Integer(memberValue));
        	Properties prop = new Properties();
        	prop.setProperty("pathName", name);
        	navigationPath.add(prop);
        	request.setAttribute("RESOURCE_ID",resourceID);
        	// The path is kept in the session, so it outlives this request until a later detail
        	// request replaces it.
        	request.getSession().setAttribute("navigationPath",navigationPath);
        }
        else
        {
        	request.setAttribute("memberType",new Integer(0));
        	SYMReportUtil.setReportListParameters(request);
        }
        return mapping.findForward("logonTrackingReport");
	}
	catch(SyMException exp)
	{
		out.log(Level.WARNING,"SyMException while getting user history list...",exp);
		return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
	}
	catch(Exception exp)
	{
		out.log(Level.WARNING,"Exception while getting user history list...",exp);
		return SYMClientUtil.handleException(new SyMException(1002,exp), request, mapping, "configFailure");
	}
	}
    
    /**
     * Older history report: same flow as commonUserHistoryList, but with isOldReport "true",
     * report constants 912/913/914, navigation root 79, and a HelpLink without the dcUrl prefix.
     */
    public ActionForward userHistoryList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    	try {
    		
    	out.log(Level.INFO,"Inside UserHistoryList method");

    	String reportType = request.getParameter("selectedTreeElem");
 
    	request.setAttribute("HelpLink","/help/user_logon_tracking/user_logon_tracking_reports.html");
    	
    	int reportConst = Integer.parseInt(reportType);
    	
    	String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
    	
    	ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName); 
    	
    	Long customerID    =  MSPWebClientUtil.getCustomerID(request);
    	
    	SYMReportUtil.increementReportUsageCount(reportType,customerID);
    	
    	UserLogonUtil userlogonutil = UserLogonUtil.getInstance();
    	boolean logonEnabled = userlogonutil.isUserLogonEnabled(customerID); 
    		
    	request.setAttribute("USER_LOGON_REPORT_ENABLED", logonEnabled);
    	
        int selectedTreeElem = Integer.parseInt(reportType);
        SYMReportUtil.setADUpdateOperationAndTime(request);
            
        String memberType = request.getParameter("memberType");
        request.setAttribute("startTime",request.getParameter("startTime"));
        request.setAttribute("endTime",request.getParameter("endTime"));
        request.setAttribute("startDate",request.getParameter("startDate"));
        request.setAttribute("endDate",request.getParameter("endDate"));
        request.setAttribute("type",request.getParameter("type"));
        request.setAttribute("PERIOD",request.getParameter("PERIOD"));
        request.setAttribute("isOldReport", "true");
        if((memberType != null) && (!memberType.equals("")))
        {
            	Hashtable hash=new Hashtable();
            	Long resourceID=new Long(request.getParameter("RESOURCE_ID"));
            	int memberValue=Integer.parseInt(memberType);
            	Vector navigationPath = new Vector();
            	// Same memberType mapping as the current report, with the older constants: 2 gives
            	// 912 and 11, 1 gives 913 and 12, 3 gives 914 and 15.
            	if(memberValue==2)
            	{
            		SYMReportUtil.setReportParameters(request,new Integer(912));
            		hash=SYMReportUtil.getDetailsAsHash(resourceID,11);
            	}
            	else if(memberValue==1)
            	{
            		SYMReportUtil.setReportParameters(request,new Integer(913));
            		hash=SYMReportUtil.getDetailsAsHash(resourceID,12);
            	}
            	else if(memberValue==3)
            	{
            		SYMReportUtil.setReportParameters(request,new Integer(914));
            		hash=SYMReportUtil.getDetailsAsHash(resourceID,15);
            	}
            	out.log(Level.INFO,"The hash of the details object is : " + hash.toString());
            	// Root 79 is this handler's counterpart to the 179 used by the current history
            	// report.
            	SYMReportUtil.getNavigationPath(new Integer(79),new Integer(selectedTreeElem),navigationPath);
    			String name = ResourceDataProvider.getResourceName(resourceID);
    			if(name==null){
    				out.log(Level.INFO, "AD update not done, cannot get domain controller details. Depends on some ad table");
    				name = "--";
    			}
            		hash.put("NAME",name);
            		request.setAttribute("resourceDetails",hash);
            		request.setAttribute("memberType",new Integer(memberValue));
            		Properties prop = new Properties();
            		prop.setProperty("pathName", name);
            		navigationPath.add(prop);
            		request.setAttribute("RESOURCE_ID",resourceID);
            		request.getSession().setAttribute("navigationPath",navigationPath);
            }
            else
            {
            		request.setAttribute("memberType",new Integer(0));
            		SYMReportUtil.setReportListParameters(request);
            }
            return mapping.findForward("logonTrackingReport");
        }
        catch(SyMException exp)
 	   {
 		   out.log(Level.WARNING,"SyMException while getting user history list...",exp);
 			return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
 	   }
        catch(Exception exp)
 	   {
 		   out.log(Level.WARNING,"Exception while getting user history list...",exp);
 			return SYMClientUtil.handleException(new SyMException(1002,exp), request, mapping, "configFailure");
 	   }
      }
}
