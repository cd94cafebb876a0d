/*
 * Prepares the request state for the AD report pages behind a Struts dispatch action, then hands
 * control to a named forward. Most public methods read a numeric report id from the
 * "selectedTreeElem" parameter, look up its view name, trim that view, record a usage count, copy
 * report-specific filter parameters into request attributes, set up the view filter components and
 * forward to "reportList" or a related page. They share three setup calls,
 * setADUpdateOperationAndTime, setReportListParameters and setDateIntervals, but do not always
 * call them in the same order. The computer pages also build a per-OS count table through
 * getComputerGraphCount, and group report 303 runs its own grouped count query for the largest
 * membership. Two methods write plain text or JSON straight to the response and return null, so no
 * forward follows. Failures are logged and, in the forwarding methods, turned into a SyMException
 * that SYMClientUtil.handleException maps to a failure forward.
 */
package com.adventnet.sym.webclient.reports.action;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.activedir.ADDataProvider;
import com.adventnet.sym.server.activedir.util.ADReportsUtil;
import com.adventnet.sym.server.report.ReportsCriteriaUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.reports.SYMReportAction;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * DispatchAction calls the public method whose name matches the request parameter set in the
 * action mapping, so each entry point must keep the (ActionMapping, ActionForm,
 * HttpServletRequest, HttpServletResponse) signature and return an ActionForward. Renaming a
 * method changes the value clients must send to reach it.
 */
public class ADReportAction extends DispatchAction {
    
	
	
    /**
     * Both fields are set once at construction and only read afterwards, so the action keeps no
     * per-request state between the calls it serves.
     */
    String className = ADReportAction.class.getName();
    Logger out = Logger.getLogger(className);
    
    public ADReportAction() {
        super();
    }
    
    /**
     * Builds the user report page. Unlike computerList and groupList it does not check that
     * selectedTreeElem is present: a missing or non-numeric value makes parseInt throw, and the
     * generic catch turns that into error 1002 on the "configFailure" forward. A non-empty
     * "Filter" parameter sends the request to "userView" instead of "reportList".
     */
    public ActionForward userList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            //get the op time and op last update time for AD and populate the page parameters.
            SYMReportUtil.setADUpdateOperationAndTime(request);
            SYMReportUtil.setReportListParameters(request);
            
            String reportType = request.getParameter("selectedTreeElem");
            // Parsing happens before the usage count and view lookup, so a bad id stops the
            // request before anything is recorded.
            int reportConst = Integer.parseInt(reportType);

            ADReportsUtil.setDateIntervals(request);
            // The view name comes from the numeric id, is trimmed at once and is later exposed as
            // the "viewName" attribute.
            String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
            request.setAttribute("HelpLink", ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/reports/active_directory_user_report.html");
            //For damming Mc specific column of transileo
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
            
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            // The usage count is keyed by the raw parameter string, not the parsed int, together
            // with the customer id resolved from the request.
            SYMReportUtil.increementReportUsageCount(reportType, customerID);
            
            // The logged-in user's date format is passed to the page so dates can be shown in that
            // user's chosen pattern.
            String userPersonalisedDateFormat = DMUserHandler.getUserDateFormat();
            request.setAttribute("userDateFormat", userPersonalisedDateFormat);
            
            // For these date-range reports PERIOD is always copied, even when null. The start and
            // end dates are copied only when startDate is non-empty, and endDate is then copied as
            // it is, possibly null.
            if (reportConst == 112 || reportConst == 113 || reportConst == 108 || reportConst == 120) {
                String configType = request.getParameter("PERIOD");
                request.setAttribute("PERIOD", configType);
                
                String startDate = request.getParameter("startDate");
                if (startDate != null && !startDate.equals("")) {
                    String endDate = request.getParameter("endDate");
                    request.setAttribute("startDate", startDate);
                    request.setAttribute("endDate", endDate);
                }
            }
            
            // Reports 107, 116, 101 and 102 each copy one extra filter parameter to a same-named
            // attribute without checking it, so a missing parameter becomes a null attribute.
            if (reportConst == 107) {
                String userType = request.getParameter("userType");
                request.setAttribute("userType", userType);
            }
            
            if (reportConst == 108) {
                // The password age limit is fetched with a null argument and stored as a boxed
                // long for report 108 only.
                long maxPwdAge = ReportsCriteriaUtil.getInstance().getMaxPwdAge(null);
                request.setAttribute("maxPwdAge", maxPwdAge);
                
                // domainName is copied only when the parameter exists; an empty string still
                // passes this test.
                if (request.getParameter("domainName") != null) {
                    request.setAttribute("domainName", request.getParameter("domainName"));
                }
            }
            
            if (reportConst == 116) {
                String dialInType = request.getParameter("dialInType");
                request.setAttribute("dialInType", dialInType);
            }
            
            if (reportConst == 101 || reportConst == 102) {
                String inActive = request.getParameter("inActive");
                request.setAttribute("inActive", inActive);
            }
            
            // Filter is read here but only used at the end to choose the forward, after all
            // attributes are in place.
            String filter = request.getParameter("Filter");
            request.setAttribute("reportId", String.valueOf(reportConst));
            request.setAttribute("viewName", viewName);
            // Every list page in this action reports the same page id, 1601, whatever the report.
            request.setAttribute("pageId", String.valueOf(1601));
            
            // Runs after reportId, viewName and pageId are set, so those attributes are already on
            // the request when the filter components are initialised.
            DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
            
            // Example: Filter="x" returns the "userView" forward. Filter absent or "" returns
            // "reportList".
            if (filter != null && !filter.equals("")) {
                return mapping.findForward("userView");
            }
            
            return mapping.findForward("reportList");
        } catch (Exception exp) {
            // Any exception, including a NumberFormatException from parseInt, is logged and
            // wrapped as SyMException 1002 before the failure forward is chosen.
            out.log(Level.WARNING, "Exception while getting user list...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Builds the computer report page. The graph counts are always prepared, but the
     * report-specific block runs only when selectedTreeElem is non-empty. Without an id the page
     * is forwarded to "reportList" with no reportId, viewName or filter components, and no usage
     * count is recorded.
     */
    public ActionForward computerList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            //get the op time and op last update time for AD and populate the page parameters.
            SYMReportUtil.setADUpdateOperationAndTime(request);
            SYMReportUtil.setReportListParameters(request);
            
            String reportType = request.getParameter("selectedTreeElem");
            request.setAttribute("HelpLink", ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/reports/active_directory_computer_report.html");

            ADReportsUtil.setDateIntervals(request);
            //getting the Domain Details for graph
            getComputerGraphCount(request);
            if (reportType != null && !reportType.equals("")) {
              int reportConst = Integer.parseInt(reportType);
              String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
              //For damming Mc specific column of transileo
              ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
              
              Long customerID = MSPWebClientUtil.getCustomerID(request);
              SYMReportUtil.increementReportUsageCount(reportType, customerID);
              
              // Report 210 gets the distinct OS names and service packs as drop-down lists, each
              // with "All" inserted at index 0 so it appears first.
              if (reportConst == 210) {
                  List list = ReportsCriteriaUtil.getInstance().getDistinctList("OS_NAME");
                  list.add(0, "All");
                  request.setAttribute("osNameList", list);
                  System.out.println("osNameList :" + list);
                  
                  list = ReportsCriteriaUtil.getInstance().getDistinctList("SERVICE_PACK");
                  list.add(0, "All");
                  request.setAttribute("servicePackList", list);
                  System.out.println("servicePackList :" + list);
                  
                  String osName = request.getParameter("OS_NAME");
                  String servicePack = request.getParameter("SERVICE_PACK");
                  // The chosen OS and service pack are echoed back only when non-empty, so the
                  // page can keep its default selection otherwise.
                  if (osName != null && !osName.equals("")) {
                      request.setAttribute("OS_NAME", osName);
                  }
                  
                  if (servicePack != null && !servicePack.equals("")) {
                      request.setAttribute("SERVICE_PACK", servicePack);
                  }
              } else if (reportConst == 212 || reportConst == 211 || reportConst == 215) {
                  String configType = request.getParameter("PERIOD");
                  request.setAttribute("PERIOD", configType);
                  
                  String startDate = request.getParameter("startDate");
                  if (startDate != null && !startDate.equals("")) {
                      String endDate = request.getParameter("endDate");
                      request.setAttribute("startDate", startDate);
                      request.setAttribute("endDate", endDate);
                  }
              }else if (reportConst == 216 ) {
            	  String ouname = request.getParameter("ouName");
            	  if(ouname == null || ouname.equals("")){
            		  ouname = I18N.getMsg("dc.rep.viewparams.all_ous", new Object[0]);
            	  }
            	  request.setAttribute("ouName", ouname);
              }
              
              // These three attributes and the filter setup sit inside the id check, so the no-id
              // path forwards without them.
              request.setAttribute("reportId", String.valueOf(reportConst));
              request.setAttribute("viewName", viewName);
              request.setAttribute("pageId", String.valueOf(1601));
              DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
            	
            }
            return mapping.findForward("reportList");
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while getting computer list...", exp);
            return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while getting user list...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }
    
    /**
     * Shows only the computer OS graph. It runs the shared setup and getComputerGraphCount and
     * forwards to "computerReportGraph", without reading a report id or recording usage.
     */
    public ActionForward getComputerReportGraph(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            //get the op time and op last update time for AD and populate the page parameters.
            SYMReportUtil.setADUpdateOperationAndTime(request);
            SYMReportUtil.setReportListParameters(request);
            //getting the Domain Details for graph
            getComputerGraphCount(request);
            
            return mapping.findForward("computerReportGraph");
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while getting container list...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }
    
    /**
     * Fills the "OSCount" Hashtable for the OS chart. It counts all computers in the domain, then
     * fetches the counts for Win2000, WinXP, WinVista, ServerOs and Windows7 in turn, subtracting
     * each from a running total. UnKnown is the sum of the "--" and "-" counts, and Other is what
     * remains after UnKnown is also subtracted. Example: a total of 100 with 5, 30, 10, 20 and 25
     * in the named buckets leaves 10; UnKnown of 3 gives Other of 7. A SyMException is only
     * logged, so attributes set before it stay and OSCount is left unset.
     */
    private void getComputerGraphCount(HttpServletRequest request) {
        try {
            // A null or empty domainName is not stored as an attribute but is still passed as is
            // to every count call below.
            String domainName = request.getParameter("domainName");
            if (domainName != null && !domainName.equals("")) {
                request.setAttribute("domainName", domainName);
            }
            // The chart type defaults to "verticalBar3D" when missing or empty, so the "chartType"
            // attribute is always set.
            String chartType = request.getParameter("chartType");
            if (chartType == null || chartType.equals("")) {
                chartType = "verticalBar3D";
            }
            // OS_TYPE is only echoed as the "osType" attribute; none of the counts below use it.
            String osType = request.getParameter("OS_TYPE");
            if (osType != null && !osType.equals("")) {
                request.setAttribute("osType", osType);
            }
            request.setAttribute("chartType", chartType);
            // Keys are the chart's series names and values are boxed Integers; the table is
            // attached to the request only after every count has been fetched.
            Hashtable hash = new Hashtable();
            //getting all OS count
       	    int totalCount = ADDataProvider.getComputerCount(domainName, null);
      	    // The untouched total is kept here, because totalCount itself is decremented bucket by
      	    // bucket below.
      	    int allOSCount = totalCount;
            
            /** putting values to graph **/
         	request.setAttribute("showGraph","true");
            // With no computers at all the chart is hidden, but the zero-filled OSCount table is
            // still built and set.
            if (totalCount == 0) {
            	request.setAttribute("showGraph","false");
            }
            // The remaining buckets each make one more count call with a fixed OS name filter;
            // UnKnown makes two calls and adds their results.
            hash.put("AllOS", new Integer(allOSCount));
            /**********************************************/
            //getting counts for windows 2000 professional
            int count = ADDataProvider.getComputerCount(domainName, "Windows 2000 Professional");
            
            /** putting values to graph **/
            hash.put("Win2000", new Integer(count));
            /***********************************************/
            totalCount -= count;
            
            //getting counts for XP
            count = ADDataProvider.getComputerCount(domainName , "XP");
            /** putting values to graph **/
            hash.put("WinXP", new Integer(count));
            /***********************************************/
            totalCount -= count;
            
            //getting counts for Vista
            count = ADDataProvider.getComputerCount(domainName , "Vista");
            /** putting values to graph **/
            hash.put("WinVista", new Integer(count));
            /***********************************************/
            totalCount -= count;
            
            //getting counts for Server
            count = ADDataProvider.getComputerCount(domainName , "Server");
            /** putting values to graph **/
            hash.put("ServerOs", new Integer(count));
            /***********************************************/
            totalCount -= count;
            
            //getting counts for Windows 7
            count = ADDataProvider.getComputerCount(domainName , "Windows 7");
            /** putting values to graph **/
            hash.put("Windows7", new Integer(count));
            /***********************************************/
            totalCount -= count;
            
            //getting counts for Unknown
            count = ADDataProvider.getComputerCount(domainName , "--") + ADDataProvider.getComputerCount(domainName , "-");
            /** putting values to graph **/
            hash.put("UnKnown", new Integer(count));
            /***********************************************/
            
            //getting counts for Others
            int unknownOSCount = totalCount - count;
            /** putting values to graph **/
            hash.put("Other", new Integer(unknownOSCount));
            /***********************************************/            
            
            request.setAttribute("OSCount", hash);
            
        } catch (SyMException exp) {
            // Only SyMException is caught here; any other runtime exception goes up to the calling
            // action's own catch.
            out.log(Level.WARNING, "SyMException while getting computer count for graph...", exp);
        }

    }
    
    /**
     * Builds the OU (container) report page. It requires a numeric selectedTreeElem and also
     * echoes RESOURCE_ID, which may be null, back to the page. Here the view trim and usage count
     * come before the shared setup calls.
     */
    public ActionForward containerList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
        	
            String reportType = request.getParameter("selectedTreeElem");
            request.setAttribute("HelpLink", ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/reports/active_directory_organization_unit_report.html");
            // A missing or non-numeric id throws here and ends in the generic catch with error
            // 1002.
            int reportConst = Integer.parseInt(reportType);
            String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
            //For damming Mc specific column of transileo
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
            
            String resid = request.getParameter("RESOURCE_ID");
            request.setAttribute("RESOURCE_ID",resid);
            //get the op time and op last update time for AD and populate the page parameters.
            SYMReportUtil.setADUpdateOperationAndTime(request);
            Long customerID = MSPWebClientUtil.getCustomerID(request);
			// The usage count runs before setDateIntervals and setReportListParameters, so it is
			// recorded even if those calls later fail.
			SYMReportUtil.increementReportUsageCount(reportType, customerID);
            ADReportsUtil.setDateIntervals(request);
            SYMReportUtil.setReportListParameters(request);
            
            // Reports 603 and 604 take the same PERIOD and optional start and end date parameters
            // as the other date-range reports.
            if(reportConst == 603 || reportConst == 604){
                String configType = request.getParameter("PERIOD");
                request.setAttribute("PERIOD",configType);
                
                String startDate = request.getParameter("startDate");               
                if(startDate !=null && !startDate.equals("")){
                  String endDate = request.getParameter("endDate");
                  request.setAttribute("startDate",startDate);
                  request.setAttribute("endDate",endDate);                      
                    
                } 
             }
            
            // The usual trio of attributes is set just before the filter components are
            // initialised.
            request.setAttribute("reportId", String.valueOf(reportConst));
            request.setAttribute("viewName", viewName);
            request.setAttribute("pageId", String.valueOf(1601));
            DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
            return mapping.findForward("reportList");
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while getting container list...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Builds the group report page. Like computerList, it accepts a missing or empty report id and
     * then forwards to "reportList" without report attributes or a usage count.
     */
    public ActionForward groupList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            //get the op time and op last update time for AD and populate the page parameters.
            SYMReportUtil.setADUpdateOperationAndTime(request);
            SYMReportUtil.setReportListParameters(request);
            
            String reportType = request.getParameter("selectedTreeElem");
            
            request.setAttribute("HelpLink", ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/reports/active_directory_group_report.html");
            
            ADReportsUtil.setDateIntervals(request);
            if (reportType != null && !reportType.equals("")) {
              int reportConst = Integer.parseInt(reportType);
              String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
              //For damming Mc specific column of transileo
              ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
              
              Long customerID = MSPWebClientUtil.getCustomerID(request);
              SYMReportUtil.increementReportUsageCount(reportType, customerID);
              
              // Report 303 filters groups by member count: the requested count and comparison are
              // echoed back, along with the largest group size from the database as an upper bound
              // for the page.
              if (reportConst == 303) {
                  String memberCount = request.getParameter("memberCount");
                  request.setAttribute("memberCount", memberCount);
                  
                  String memberRel = request.getParameter("memberRel");
                  request.setAttribute("memberRel", memberRel);
                  // A failure in getMaxGroupMemberCount throws SyMException, which the generic
                  // catch below wraps again as 1002.
                  request.setAttribute("MaxGroupMemberCount", getMaxGroupMemberCount());
              }else if(reportConst == 307){
            	  String ouname = request.getParameter("ouName");
            	  if(ouname == null || ouname.equals("")){
            		  ouname = I18N.getMsg("dc.rep.viewparams.all_ous", new Object[0]);
            	  }
            	  request.setAttribute("ouName", ouname);
              }else if(reportConst == 308 || reportConst == 309 ){
            	 String configType = request.getParameter("PERIOD");
  	             request.setAttribute("PERIOD",configType);
  	               
  	             String startDate = request.getParameter("startDate");               
  	             if(startDate !=null && !startDate.equals("")){
  	               String endDate = request.getParameter("endDate");
  	               request.setAttribute("startDate",startDate);
  	               request.setAttribute("endDate",endDate);                      
  	             } 
              }

              
              request.setAttribute("reportId", String.valueOf(reportConst));
              request.setAttribute("viewName", viewName);
              request.setAttribute("pageId", String.valueOf(1601));
              
           	  // Runs only when a report id was given, after the report attributes are set.
           	  DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
           	
            }
            return mapping.findForward("reportList");
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while getting group list...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }
    
    /**
     * Builds the gpco report page. Failures here go to the "reportFailure" forward rather than
     * "configFailure".
     */
    public ActionForward gpcoList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String reportType = request.getParameter("selectedTreeElem");
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            // The usage count is recorded with the raw parameter before parseInt, so it runs even
            // when the id later turns out not to be numeric.
            SYMReportUtil.increementReportUsageCount(reportType, customerID);
            int reportConst = Integer.parseInt(reportType);
            String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
            //For damming Mc specific column of transileo
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
            SYMReportUtil.increementReportUsageCount(reportType, customerID);
            
            //get the op time and op last update time for AD and populate the page parameters.
            SYMReportUtil.setADUpdateOperationAndTime(request);
            // The shared setup calls come after the view trim, the reverse of userList's order.
            ADReportsUtil.setDateIntervals(request);
            SYMReportUtil.setReportListParameters(request);
            request.setAttribute("HelpLink", ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/reports/active_directory_domain_report.html");
            request.setAttribute("reportId", String.valueOf(reportConst));
            request.setAttribute("viewName", viewName);
            request.setAttribute("pageId", String.valueOf(1601));
            
            DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
            
            return mapping.findForward("reportList");
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while getting gpco list...", exp);
            return SYMClientUtil.handleException(exp, request, mapping, "reportFailure");
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while getting gpco list...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "reportFailure");
        }
    }
    
    /**
     * Builds the printer report page with the standard steps and no report-specific parameters;
     * the help link points at the domain report help page.
     */
    public ActionForward printerList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String reportType = request.getParameter("selectedTreeElem");
            request.setAttribute("HelpLink", ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/reports/active_directory_domain_report.html");
            int reportConst = Integer.parseInt(reportType);
            String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            SYMReportUtil.increementReportUsageCount(reportType, customerID);
            ADReportsUtil.setDateIntervals(request);
           //For damming Mc specific column of transileo
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
            // setReportListParameters runs before setADUpdateOperationAndTime here, so the update
            // time is set last.
            SYMReportUtil.setReportListParameters(request);
            
            //get the op time and op last update time for AD and populate the page parameters.
            SYMReportUtil.setADUpdateOperationAndTime(request);
            
            request.setAttribute("reportId", String.valueOf(reportConst));
            request.setAttribute("viewName", viewName);
            request.setAttribute("pageId", String.valueOf(1601));
            
            DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
            
            return mapping.findForward("reportList");
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while getting printer list...", exp);
            return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while getting printer list...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping,"configFailure");
        }
    }
    
    /**
     * Builds the srv report page with only the three shared setup calls. It reads no report id,
     * sets no reportId or viewName, records no usage and does not initialise filter components.
     */
    public ActionForward srvList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            SYMReportUtil.setReportListParameters(request);
            ADReportsUtil.setDateIntervals(request);
            //get the op time and op last update time for AD and populate the page parameters.
            SYMReportUtil.setADUpdateOperationAndTime(request);
            
            return mapping.findForward("reportList");
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while getting srv list...", exp);
            return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while getting srv list...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping,"configFailure");
        }
    }
    
    /**
     * Returns the member count that comes first when ADGroupMemberRel rows are grouped by
     * GROUP_RESOURCE_ID, counted and sorted on that count. Example: one group with 3 member rows
     * and another with 7 give counts 7 and 3, and the first non-null value read is returned. An
     * empty table gives no rows, and the method returns 0.
     */
    private int getMaxGroupMemberCount() throws SyMException {
        try {
        	int count = 0;
        	String baseTblName = "ADGroupMemberRel";
            Table baseTable = Table.getTable(baseTblName);
            SelectQuery sq = new SelectQueryImpl(baseTable);
            
            // Grouping by the group id turns each group into one row whose count is its number of
            // member rows.
            List list = new ArrayList();
            Column groupByCol = Column.getColumn("ADGroupMemberRel", "GROUP_RESOURCE_ID");
            list.add(groupByCol);
            GroupByClause groupBy = new GroupByClause(list);
            sq.setGroupByClause(groupBy);
            
            // A separate Column instance is aliased and turned into a count, and it is used both
            // as the only select column and as the sort key.
            Column countCol = new Column("ADGroupMemberRel", "GROUP_RESOURCE_ID");
            countCol.setColumnAlias("GroupMemberCount");
            countCol = countCol.count();
            sq.addSelectColumn(countCol);
            
            // The sort uses the count column with the flag false; the loop below keeps the first
            // non-null count it reads, so the result follows this sort order.
            sq.addSortColumn(new SortColumn(countCol,false));
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            try {
                conn = relapi.getConnection();
                // The connection is opened inside the inner try so the finally block can close it
                // on every path, including query errors.
                DataSet ds = relapi.executeQuery(sq, conn);
                while (ds.next()) {
                    // Index 1 is the first select column; the group id is used only for grouping,
                    // so this is the count.
                    Object value = ds.getValue(1);
                    if (value != null) {
                        count = ((Integer) value).intValue();
                        // The dataset is closed as soon as a value is found, and the loop stops
                        // after the first non-null count.
                        ds.close();
                        break;
                    }
                }
            } catch (QueryConstructionException ex) {
                out.log(Level.SEVERE, "Caught exception while getting maximum member count ", ex);
                throw new SyMException(1001, "Exception occured while getting maximum member count", ex);
            } catch (SQLException ex) {
                out.log(Level.SEVERE, "Caught exception while getting maximum member count ", ex);
                throw new SyMException(1001, "Exception occured while getting maximum member count", ex);
            } finally {
                // Closing in finally releases the connection whether the query succeeded or threw;
                // a failure to close is also reported as 1001.
                try {
                    if (conn != null) {
                        conn.close();
                        conn = null;
                    }
                } catch (SQLException ex) {
                    throw new SyMException(1001, "Exception occured while getting maximum member count", ex);
                }
            }
            // Stays 0 when the query returns no rows or only null counts.
            return count;
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception in getMaxGroupMemberCount...", ex);
            throw new SyMException(1002, ex);
        }
    }
    
    /**
     * Builds the GPO report page, with the shared setup run first and then the standard report
     * attributes.
     */
    public ActionForward gpoList(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            //get the op time and op last update time for AD and populate the page parameters.
            SYMReportUtil.setADUpdateOperationAndTime(request);
            SYMReportUtil.setReportListParameters(request);
            ADReportsUtil.setDateIntervals(request);
            String reportType = request.getParameter("selectedTreeElem");
            request.setAttribute("HelpLink", ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/reports/active_directory_gpo_reports.html");
            int reportConst = Integer.parseInt(reportType);
            String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            SYMReportUtil.increementReportUsageCount(reportType, customerID);
            //For damming Mc specific column of transileo
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
            
            // These five GPO reports are the ones that take the PERIOD and optional date-range
            // parameters; other GPO ids skip them.
            if (reportConst == 709 || reportConst == 710 || reportConst == 714 || reportConst == 715 || reportConst == 716) {                
                String configType = request.getParameter("PERIOD");
                request.setAttribute("PERIOD", configType);
                
                String startDate = request.getParameter("startDate");
                if (startDate != null && !startDate.equals("")) {
                    String endDate = request.getParameter("endDate");
                    request.setAttribute("startDate", startDate);
                    request.setAttribute("endDate", endDate);
                }
            }
            
            request.setAttribute("reportId", String.valueOf(reportConst));
            request.setAttribute("viewName", viewName);
            request.setAttribute("pageId", String.valueOf(1601));
            
            DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
            
            return mapping.findForward("reportList");
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while getting gpo list...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }

    /**
     * Builds the built-in container report page. Besides the standard report attributes it loads
     * the container details for the report and domain and derives a second table from them.
     * Failures go to "reportFailure".
     */
    public ActionForward buildInContainerList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            //get the op time and op last update time for AD and populate the page parameters.
            SYMReportUtil.setADUpdateOperationAndTime(request);
            SYMReportUtil.setReportListParameters(request);
            
            String reportType = request.getParameter("selectedTreeElem");
            request.setAttribute("HelpLink", ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/reports/active_directory_domain_report.html");
            int reportConst = Integer.parseInt(reportType);
            String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            SYMReportUtil.increementReportUsageCount(reportType, customerID);
           //For damming Mc specific column of transileo
            ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
            String domainName = request.getParameter("domainName");
            // domainName is copied even when null and is passed as is to the details lookup.
            request.setAttribute("domainName",domainName);
            Hashtable hash = SYMReportUtil.getContainerDetailsHash(reportConst, domainName);
            request.setAttribute("resourceDetails", hash);
            // The details table is converted with the fixed argument 18 into the parameter table
            // the page reads as "reportDetails".
            Hashtable paramHash = SYMReportAction.getDetailsProp(18, hash);
            request.setAttribute("reportDetails", paramHash);
            request.setAttribute("reportId", String.valueOf(reportConst));
            request.setAttribute("viewName", viewName);
            request.setAttribute("pageId", String.valueOf(1601));
            DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
            
            return mapping.findForward("reportList");
        } catch (SyMException exp) {
            out.log(Level.WARNING, "SyMException while getting build In Container list...", exp);
            return SYMClientUtil.handleException(exp, request, mapping, "reportFailure");
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception while getting build In Container list...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping,"reportFailure");
        }
    }

  /**
   * Builds the domain report page with the standard steps only. The view trim and usage count come
   * before the shared setup calls.
   */
  public ActionForward domainList(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) {
      try {
          String reportType = request.getParameter("selectedTreeElem");
          request.setAttribute("HelpLink", ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/reports/active_directory_domain_report.html");
          int reportConst = Integer.parseInt(reportType);
          String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
          //For damming Mc specific column of transileo
          ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
          Long customerID = MSPWebClientUtil.getCustomerID(request);
          SYMReportUtil.increementReportUsageCount(reportType, customerID);
          
          SYMReportUtil.setReportListParameters(request);
          //get the op time and op last update time for AD and populate the page parameters.
          SYMReportUtil.setADUpdateOperationAndTime(request);
          
          request.setAttribute("reportId", String.valueOf(reportConst));
          request.setAttribute("viewName", viewName);
          request.setAttribute("pageId", String.valueOf(1601));
          
          DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
          
          return mapping.findForward("reportList");
      } catch (SyMException exp) {
          out.log(Level.WARNING, "SyMException while getting domain list...", exp);
          return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
      } catch (Exception exp) {
          out.log(Level.WARNING, "Exception while getting domain list...", exp);
          return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping,"configFailure");
      }
  }

  /**
   * Builds the site report page; it follows the same steps as domainList except that the usage
   * count comes before the view trim.
   */
  public ActionForward siteList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
      try {
          String reportType = request.getParameter("selectedTreeElem"); 
          request.setAttribute("HelpLink", ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/reports/active_directory_domain_report.html");
          int reportConst = Integer.parseInt(reportType);
          String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
          Long customerID = MSPWebClientUtil.getCustomerID(request);
          SYMReportUtil.increementReportUsageCount(reportType, customerID);
          //For damming Mc specific column of transileo
          ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
          SYMReportUtil.setReportListParameters(request);
          //get the op time and op last update time for AD and populate the page parameters.
          SYMReportUtil.setADUpdateOperationAndTime(request);
          
          request.setAttribute("reportId", String.valueOf(reportConst));
          request.setAttribute("viewName", viewName);
          request.setAttribute("pageId", String.valueOf(1601));
          DCViewFilterUtil.getInstance().initialiseFilterComponents(request);
          return mapping.findForward("reportList");
      } catch (SyMException exp) {
          out.log(Level.WARNING, "SyMException while getting site list...", exp);
          return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
      } catch (Exception exp) {
          out.log(Level.WARNING, "Exception while getting site list...", exp);
          return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping,"configFailure");
      }
  }
  
  /**
   * Loads the general details of a built-in container. It uses the same details lookup as
   * buildInContainerList but forwards to "containerGeneralDetails" without reportId, viewName,
   * pageId or filter components.
   */
  public ActionForward getContainerGeneralDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
      try {
          //get the op time and op last update time for AD and populate the page parameters.
          SYMReportUtil.setADUpdateOperationAndTime(request);
          SYMReportUtil.setReportListParameters(request);
          String reportType = request.getParameter("selectedTreeElem");
          int reportConst = Integer.parseInt(reportType);
          String viewName = ModifyMCColumnTrimUtils.getInstance().getViewName(reportConst);
          //For damming Mc specific column of transileo
          ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
          Long customerID = MSPWebClientUtil.getCustomerID(request);
          // Usage is recorded here too, so opening the general details counts as a use of the
          // report id.
          SYMReportUtil.increementReportUsageCount(reportType, customerID);
          String domainName = request.getParameter("domainName");
          request.setAttribute("domainName",domainName);
          Hashtable hash = SYMReportUtil.getContainerDetailsHash(reportConst, domainName);
          request.setAttribute("resourceDetails", hash);
          Hashtable paramHash = SYMReportAction.getDetailsProp(18, hash);
          request.setAttribute("reportDetails", paramHash);
          
          return mapping.findForward("containerGeneralDetails");
      } catch (Exception exp) {
          out.log(Level.WARNING, "Exception while getting builtin container general details...", exp);
          return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping,"configFailure");
      }   
  }
  
    /**
     * Answers an AJAX-style check with plain text: "true" when no row joins Resource to
     * ADUpdateStatus for this domain name with RESOURCE_TYPE 111 and UPDATE_STATUS 5005, "false"
     * when such a row exists. It returns null so Struts performs no forward after the body is
     * written.
     */
    public ActionForward getDomainStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String domainName = request.getParameter("domainName");
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            request.setAttribute("domainName", domainName);
            // The inner join keeps only resources that have an update status row, matched on
            // RESOURCE_ID.
            query.addJoin(new Join("Resource", "ADUpdateStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            Column resTypeCol = Column.getColumn("ADUpdateStatus", "RESOURCE_TYPE");
            Column resName = Column.getColumn("Resource", "NAME");
            Criteria criteria = new Criteria(resTypeCol, Integer.valueOf(111), QueryConstants.EQUAL);
            Criteria criteria1 = new Criteria(resName, domainName, QueryConstants.EQUAL);
            Column col = Column.getColumn("ADUpdateStatus", "UPDATE_STATUS");
            Criteria crit = new Criteria(col, Integer.valueOf(5005), QueryConstants.EQUAL);
            // All three conditions are combined with AND, so a row must match the type, the status
            // and the exact domain name.
            criteria = criteria.and(crit).and(criteria1);
            query.setCriteria(criteria);
            // A column with a null table and the name "*" selects every column of the joined
            // tables.
            query.addSelectColumn(new Column(null, "*"));

            // This local PrintWriter shadows the logger field inside the try block only; in the
            // catch below, out again refers to the Logger field.
            PrintWriter out = response.getWriter();
            DataObject domainDO = SyMUtil.getPersistence().get(query);
            // An empty result means no matching status row, which the caller receives as "true".
            if (domainDO.isEmpty()) {
                out.print("true");
            } else {
                out.print("false");
            }
        } catch (Exception exp) {
            // On failure nothing is written, so the caller gets an empty body, not "true" or
            // "false".
            out.log(Level.WARNING, "Exception while getting site list...", exp);
        }
        return null;
    }
    
	/**
	 * Returns the category 2 report list as JSON, optionally with a RECORD_COUNT on each entry.
	 * Counts are added only when the user lacks the "All_Managed_Computer" role, the ViewSummary
	 * table has at least one row and IsADCountQueryDisabled is null or "false" in any case. Users
	 * with that role get the list without counts. The response body is a one-element JSON array
	 * wrapping the category map.
	 */
	public ActionForward getADComputerReportRecordCount(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try {
			// The map goes from a category key to a json-simple JSONArray of JSONObject entries,
			// each holding at least a VIEW_ID.
			LinkedHashMap linkedHashMap = SYMReportUtil.getReportDetailsByCategory(2);
			Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			boolean isUserManageAllComputer = DMUserHandler.isUserInRole(loginID, "All_Managed_Computer");
			if (!isUserManageAllComputer) {
				// No criteria are passed, so the count is taken over the whole ViewSummary table.
				int recordCount = DBUtil.getRecordCount("ViewSummary", "VIEW_ID", (Criteria) null);
				if (recordCount > 0) {
					String isCountQueryDisabled = SYMReportUtil.getReportParamter("IsADCountQueryDisabled");
					// The check ignores case, so "FALSE" also enables counting, while any other
					// value, such as "true", turns it off.
					if (isCountQueryDisabled == null || isCountQueryDisabled.equalsIgnoreCase("false")) {
						// The entries are changed in place, so the counts end up inside the same
						// map that is serialised below.
						for (Object key : linkedHashMap.keySet()) {
							JSONArray list = (JSONArray) linkedHashMap.get(key);
							for (int i = 0; i < list.size(); i++) {
								JSONObject hashtable = (JSONObject) list.get(i);
								Object viewID = hashtable.get("VIEW_ID");
								// One count query runs per view, with a new ADReportsUtil instance
								// each time, so the cost grows with the number of reports in the
								// category.
								int recourdCount = new ADReportsUtil().getRecordCount(viewID);
								// The count is stored as an Integer under RECORD_COUNT in the
								// entry, next to its VIEW_ID.
								hashtable.put("RECORD_COUNT", recourdCount);
							}
						}
					}
				}
			}
			// The json-simple map is passed to the org.json JSONObject constructor, so the output
			// is serialised by org.json rather than json-simple.
			org.json.JSONObject orderJSON = new org.json.JSONObject(linkedHashMap);
			// Wrapping the single object in an array gives the shape [ { category: [...] } ] that
			// the client reads.
			org.json.JSONArray jsonArray = new org.json.JSONArray(
					Arrays.asList(new org.json.JSONObject[] { orderJSON }));
			// The content type is added as a raw header before the writer is fetched, so it is in
			// place before the body is written.
			response.addHeader("Content-Type", "application/json");
			response.getWriter().println(jsonArray);
		} catch (Exception e) {
			// Errors are only logged; the client may then get an empty or partly written body with
			// no error status.
			out.log(Level.SEVERE, "Exception occurred ...", e);
		}
		// Returning null tells Struts the response is complete and no forward is needed.
		return null;
	}
}
