/*
 * Serves the query report screens through Struts: opening the query builder, loading a saved
 * report to edit or clone, running an ad hoc SQL query with or without saving it, paging through
 * results, exporting CSV or PDF, deleting a report and checking whether a name is free. The
 * handlers share one per-session QueryReportAttrBean under the session key "QRBean". The show,
 * edit and run handlers reset it. The run handlers then fill it with the query, page size, total
 * count and rows, and paging and CSV export read the stored query or name back from it later. A
 * query must therefore be run before paging works. Every handler except the name check first sends
 * non-admin users of an MSP install to "notAuthorized". Handlers that answer AJAX calls write to
 * the response themselves and return null, so Struts renders no forward.
 */
package com.adventnet.sym.webclient.reports.query;

import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.reports.CustomReportUtil;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.devicemanagement.framework.webclient.reports.query.QueryReportAttrBean;
import com.me.devicemanagement.framework.webclient.reports.query.QueryReportHandler;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * DispatchAction calls the public method named by the mapping's dispatch parameter; the delete
 * link built in getQueryReportDataandSave shows that parameter as actionToCall.
 */
public class QueryReportAction extends DispatchAction
{
    /**
     * One shared logger named "QueryExecutorLogger" rather than the class name; every SyMLogger
     * call below passes it along with the class and method names.
     */
    private static Logger logger = Logger.getLogger("QueryExecutorLogger");

    /**
     * Prepares the empty query builder page. Any exception is logged, and the page is still
     * forwarded to.
     */
    public ActionForward showQueryReport(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            // The MSP gate that every handler but isQueryNameAvailable repeats; "setFooter" false
            // hides the footer on the refusal page.
            if (isMSP && !SYMClientUtil.isUserInAdminRole(request)) {
                request.setAttribute("setFooter", "false");
                return actionMapping.findForward("notAuthorized");
            }
            SyMLogger.info(logger, "QueryReportAction", "showQueryReport", "Entering into this method....");
            // Page attributes that place the view under the Reports tab and its tree entry; the
            // numbers are passed through as they are.
            request.setAttribute("reportCategory", 1000);
            request.setAttribute("selectedTreeElem", 1001);
            request.setAttribute("selectedTab", "Reports");
            request.setAttribute("reportName", request.getParameter("viewname"));
            // The page gets the active database name in lower case.
            final String activeDBName = DBUtil.getActiveDBName().toLowerCase();
            request.setAttribute("dbName", activeDBName);
            // Both view lists are put on the request for the page's report navigation.
            SYMReportUtil.setViewList(request);
            SYMReportUtil.setCRViewList(request);
            // No null fallback here: if the session holds no bean, reSetValues throws, the catch
            // logs it, and the page is still shown.
            final QueryReportAttrBean queryRepBean = (QueryReportAttrBean) WebclientAPIFactoryProvider.getSessionAPI().getSessionAttribute(request, "QRBean");
            queryRepBean.reSetValues();
            // Bumps the stored "QueryReportUsageCount" usage counter each time the builder is
            // opened.
            com.me.devicemanagement.framework.webclient.reports.SYMReportUtil.increementParameterValue("QueryReportUsageCount");
        }
        catch (final Exception e)
        {
            SyMLogger.error(logger, "QueryReportAction", "showQueryReport", "Error while showing query Report...", e);
        }
        return actionMapping.findForward("showQueryReportPage");
    }
    
    /**
     * Loads a saved report by view name into the session bean and runs its first page, for editing
     * or, with isClone=true, cloning. The page is forwarded to whether or not loading succeeds.
     */
    public ActionForward editQueryReport(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isMSP && !SYMClientUtil.isUserInAdminRole(request)) {
                request.setAttribute("setFooter", "false");
                return actionMapping.findForward("notAuthorized");
            }
            SYMReportUtil.setViewList(request);
            SYMReportUtil.setCRViewList(request);
            boolean isQueryNameWithRandomInt = false;
            // Any case of "true" counts, and this flag is passed on to setCRSaveViewDetailsInBean
            // when the bean is filled.
            if (request.getParameter("isClone") != null && request.getParameter("isClone").equalsIgnoreCase("true")) {
                isQueryNameWithRandomInt = true; 
            }
            request.setAttribute("disablecustomerfilter", "true");
            request.setAttribute("reportCategory", 1000);
            request.setAttribute("selectedTreeElem", 1001);
            request.setAttribute("selectedTab", "Reports");
            request.setAttribute("reportName", request.getParameter("viewname"));
            QueryReportAttrBean queryRepBean = (QueryReportAttrBean)WebclientAPIFactoryProvider.getSessionAPI().getSessionAttribute(request, "QRBean");
            // A new bean stands in when the session has none, so loading can still go ahead.
            if(queryRepBean == null)
            {
                queryRepBean = new QueryReportAttrBean();
            }
            queryRepBean.reSetValues();
            // The view name is parsed out of the raw query string and then URL-decoded as UTF-8,
            // so "viewname=My%20Report" gives "My Report". A request with no query string throws
            // here and ends in the catch.
            final String url=request.getQueryString();
            final String param[]= url.split("\\&");
            final String requestedVal="viewname";
            String viewname = SyMUtil.getParamvaluefromReq(param, requestedVal);
            viewname = URLDecoder.decode(viewname, "UTF-8");
            final String showType = request.getParameter("displaytype");
            final String operationType = request.getParameter("operationType");
            // The saved-view lookup uses the upper-cased name, e.g. "MY REPORT". If no row is
            // found, the cast on the next line throws and ends in the catch.
            viewname=viewname.toUpperCase();
            final Row crViewRow = SYMReportUtil.getCRDetailsFromViewName(viewname);
            final Long viewidlong = (Long)crViewRow.get("CRSAVEVIEW_ID");
            boolean isAdmin = SYMClientUtil.isUserInAdminRole(request);
            // Only an admin or the report's owner gets the report loaded; anyone else still
            // reaches the page, but with an empty bean.
            if (isAdmin || SYMReportUtil.customReportBelongsToUser(viewidlong, request)) {
                request.setAttribute("showType", showType);
                request.setAttribute("operationType", operationType);
                queryRepBean = QueryReportHandler.setCRSaveViewDetailsInBean(viewname, queryRepBean, isQueryNameWithRandomInt, null);
                final String query = queryRepBean.getQueryVal();
                // The saved rows-per-page value sizes the first fetch; "25" gives a Range starting
                // at 0 for 25 rows. A non-numeric value throws NumberFormatException, which is
                // caught.
                final int noOfRecords = Integer.parseInt(queryRepBean.getDataPerPageVal());
                final Range range = new Range(0, noOfRecords);
                // The data query gets modifyQuery and then ordering for the range. The count query
                // is built from the unmodified query and passes through modifyQuery separately.
                String modifiedQuery = QueryReportHandler.modifyQuery(query);
                modifiedQuery = QueryReportHandler.setOrderByInQuery(modifiedQuery, range);
                final String countQuery = QueryReportHandler.getCountQuery(query);
                final String modifiedCountQuery = QueryReportHandler.modifyQuery(countQuery);
                // The total is stored so the page and later navigation calls know how many rows
                // exist.
                final int totalCount = com.adventnet.sym.server.util.DBUtil.getRecordCount(modifiedCountQuery);
                queryRepBean.setTotalRecord(totalCount);
                // Loads the first page's rows into the bean that the page reads.
                QueryReportHandler.getTableModelData(modifiedQuery, true, queryRepBean);
                SyMLogger.info(logger, "QueryReportAction", "editQueryReport", "modifed query is " + modifiedQuery);
            }
        }
        catch (final Exception e)
        {
            SyMLogger.error(logger, "QueryReportAction", "editQueryReport", "Error while editing query Report...", e);
        }
        return actionMapping.findForward("showQueryReportPage");
    }
    
    /**
     * Runs the submitted SQL into the session bean, then creates or updates the saved report and
     * logs an event. Replies are plain text or nothing, and the method always returns null.
     */
    public ActionForward getQueryReportDataandSave(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
    {
        QueryReportAttrBean queryRepBean = null;
        SyMLogger.info(logger, "QueryReportAction", "getQueryReportDataandSave", "Entering into this method....");
        try
        {
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isMSP && !SYMClientUtil.isUserInAdminRole(request)) {
                request.setAttribute("setFooter", "false");
                return actionMapping.findForward("notAuthorized");
            }
            // A second, separate gate from QueryReportUtil; a refused user gets the text
            // "Unauthorized Usage".
            if (!QueryReportUtil.isUserAllowed(request))
            {
                response.getWriter().print("Unauthorized Usage");
                return null;
            }
            // The bean is reset and filled from the request before validation, so a rejected query
            // leaves its name and text in the bean together with the SQL error message.
            queryRepBean = (QueryReportAttrBean)WebclientAPIFactoryProvider.getSessionAPI().getSessionAttribute(request, "QRBean");
            queryRepBean.reSetValues();
            final String queryName = request.getParameter("queryname");
            queryRepBean.setQueryNameVal(queryName);
            final String query = request.getParameter("query");
            queryRepBean.setQueryVal(query);
            final String dataperPage = request.getParameter("dataperPage");
            queryRepBean.setDataPerPageVal(dataperPage);
            final String modifiedQuery = QueryReportHandler.modifyQuery(query);
            // The allow check runs on the modified form of the query, which is the form that gets
            // executed.
            if (!QueryReportHandler.isQueryAllowed(modifiedQuery))
            {
                response.getWriter().print("Query Not Allowed");
                queryRepBean.setSqlError(I18N.getMsg("dc.rep.customReport.given_query_wrong", new Object[0]));
                return null;
            }
            final String operationType = request.getParameter("operationType");
            // Prefix of the delete link stored with the report; with the append flag true the view
            // id goes after "viewID=", e.g. "...&viewID=" followed by the id.
            final String action_url = "queryReport.do?actionToCall=deleteQueryReport&viewID=";
            final long loginuserID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            final Boolean isViewIdAppendNeededInActionUrl = true;
            queryRepBean.setRunTypeVal("run");
            final String countQuery = QueryReportHandler.getCountQuery(query);
            final String modifiedCountQuery = QueryReportHandler.modifyQuery(countQuery);
            // Uses the framework DBUtil's record count, while the other handlers call the
            // com.adventnet.sym DBUtil.
            final int totalCount = DBUtil.getRecordCount(modifiedCountQuery);
            queryRepBean.setTotalRecord(totalCount);
            // Executes the query and fills the bean's row data for the current page.
            QueryReportHandler.getTableFormData(queryRepBean);
            final String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            final Long customerID = MSPWebClientUtil.getCustomerID(request);
            final String queryCreateI18N = "dc.reports.query_report_created";
            final String queryModifyI18N = "dc.reports.query_report_modified";
            // An existing report with this name is looked up to choose the audit event.
            final SelectQuery editQuery = QueryReportHandler.getBaseQueryForQueryReport(queryName);
            final DataObject dataObject = DataAccess.get(editQuery);
            // Logged as a modification only when operationType is "editReport" (any case) and a
            // report with this name exists; "editReport" with no match is logged as a creation. A
            // null operationType throws here and is caught.
            if (operationType.equalsIgnoreCase("editReport") && !dataObject.isEmpty()) {
                DCEventLogUtil.getInstance().addEvent(EventConstant.QUERY_REPORT_MODIFY, owner, null, queryModifyI18N, queryName, true, customerID);
            }
            else {
                DCEventLogUtil.getInstance().addEvent(EventConstant.QUERY_REPORT_CREATE, owner, null, queryCreateI18N, queryName, true, customerID);
            }
            // Persists the report; operationType decides between save and update inside the
            // handler.
            QueryReportHandler.saveOrUpdateQueryReport(operationType, queryRepBean, loginuserID, action_url, isViewIdAppendNeededInActionUrl);
            request.setAttribute("operationType", operationType);
        }
        catch (final Exception e)
        {
            SyMLogger.error(logger, "QueryReportAction", "editQueryReport", "Error while Saving and Retrieving  query data...", e);
        }
        return null;
    }
    
    /**
     * Runs the submitted SQL into the session bean without saving it or logging an event; the page
     * then reads the results from the bean.
     */
    public ActionForward getQueryReportData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
    {
        QueryReportAttrBean queryRepBean = null;
        try
        {
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isMSP && !SYMClientUtil.isUserInAdminRole(request)) {
                request.setAttribute("setFooter", "false");
                return actionMapping.findForward("notAuthorized");
            }
            if (!QueryReportUtil.isUserAllowed(request))
            {
                // Unlike the save path, this refusal is also logged as a warning.
                SyMLogger.warning(logger, "QueryReportAction", "getQueryReportData", "User Not Allowed");
                response.getWriter().print("User Not Allowed");
                return null;
            }
            queryRepBean = (QueryReportAttrBean)WebclientAPIFactoryProvider.getSessionAPI().getSessionAttribute(request, "QRBean");
            queryRepBean.reSetValues();
            final String queryName = request.getParameter("queryname");
            queryRepBean.setQueryNameVal(queryName);
            final String query = request.getParameter("query");
            queryRepBean.setQueryVal(query);
            final String dataperPage = request.getParameter("dataperPage");
            queryRepBean.setDataPerPageVal(dataperPage);
            final String modifiedQuery = QueryReportHandler.modifyQuery(query);
            if (!QueryReportHandler.isQueryAllowed(modifiedQuery))
            {
                response.getWriter().print("Query Not Allowed");
                queryRepBean.setSqlError(I18N.getMsg("dc.rep.customReport.given_query_wrong", new Object[0]));
                return null;
            }
            final String operationType = request.getParameter("operationType");
            queryRepBean.setRunTypeVal("run");
            // Same count-then-fetch order as the save path, so the bean holds the total before its
            // rows are loaded.
            final String countQuery = QueryReportHandler.getCountQuery(query);
            final String modifiedCountQuery = QueryReportHandler.modifyQuery(countQuery);
            final int totalCount = com.adventnet.sym.server.util.DBUtil.getRecordCount(modifiedCountQuery);
            queryRepBean.setTotalRecord(totalCount);
            QueryReportHandler.getTableFormData(queryRepBean);
            request.setAttribute("operationType", operationType);
        }
        catch (final Exception e)
        {
            SyMLogger.error(logger, "QueryReportAction", "editQueryReport", "Error while retrieving  query data...", e);
        }
        return null;
    }
    
    /**
     * Fetches the next or previous page of the query last run in this session. The query text
     * comes from the bean, not from the request.
     */
    public ActionForward getNavigationTableData(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
    {
        QueryReportAttrBean queryRepBean = null;
        try
        {
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isMSP && !SYMClientUtil.isUserInAdminRole(request)) {
                request.setAttribute("setFooter", "false");
                return actionMapping.findForward("notAuthorized");
            }
            queryRepBean = (QueryReportAttrBean)WebclientAPIFactoryProvider.getSessionAPI().getSessionAttribute(request, "QRBean");
            // Clearing the old rows first leaves only the newly fetched page in the bean's list.
            queryRepBean.getDataList().clear();
            final String nextOrPrevious = request.getParameter("nextOrPrevious");
            final String query = queryRepBean.getQueryVal();
            // The page size comes from the request each time; a missing or non-numeric value
            // throws NumberFormatException, which is caught.
            final int nextrange = Integer.parseInt(request.getParameter("dataperPage"));
            QueryReportHandler.getNavigationData(query, queryRepBean, nextOrPrevious, nextrange);
        }
        catch (final Exception e)
        {
            SyMLogger.error(logger, "QueryReportAction", "getNavigationTableData", "Error while navigating query data...", e);
        }
        return null;
    }
    
    /**
     * Streams the request's query as a CSV download, named after the report in the session bean. A
     * null or empty query writes nothing.
     */
    public ActionForward getCSVFile(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
    {
        String query = null;
        try
        {
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isMSP && !SYMClientUtil.isUserInAdminRole(request)) {
                request.setAttribute("setFooter", "false");
                return actionMapping.findForward("notAuthorized");
            }
            query = request.getParameter("query");
            if (query != null && query.length() > 0)
            {
                // Here the query is checked before the user, which is the reverse of the order
                // used by the run handlers.
                if (!QueryReportHandler.isQueryAllowed(QueryReportHandler.modifyQuery(query)))
                {
                    response.getWriter().print("Query Not Allowed");
                    return null;
                }
                if (!QueryReportUtil.isUserAllowed(request))
                {
                    response.getWriter().print("User Not Allowed");
                    return null;
                }
                final QueryReportAttrBean queryRepBean = (QueryReportAttrBean)WebclientAPIFactoryProvider.getSessionAPI().getSessionAttribute(request, "QRBean");
                queryRepBean.getDataList().clear();
                OutputStream outputStream = null;
                // With no report name in the bean the file is "CustomQueryReport.csv"; a name of
                // "Patches" gives "Patches.csv".
                String repName = queryRepBean.getQueryNameVal();
                if (repName == null || "".equals(repName))
                {
                    repName = "CustomQueryReport";
                }
                final String csvFileName = repName + ".csv";
                // The headers are set before the output stream is taken, because they must be in
                // place before any CSV bytes are written.
                response.setContentType("application/download");
                response.setHeader("Content-Disposition", "attachment; filename= \"" + csvFileName + "\"");
                outputStream = response.getOutputStream();
                final QueryReportHandler queryRepHandler = new QueryReportHandler();
                final int queryExportCode = queryRepHandler.getReportAsCSV(query, queryRepBean, outputStream);
                // The export event is logged only when getReportAsCSV returns 1106; any other code
                // streams the file without an event.
                if (queryExportCode == 1106)
                {
                    final String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                    final String msg = "dc.rep.customReport.queryrep_export";
                    final Long customerID = MSPWebClientUtil.getCustomerID(request);
                    DCEventLogUtil.getInstance().addEvent(EventConstant.QUERT_REPORT_POERATIONS, loginName, null, msg, null, false, customerID);
                }
            }
        }
        catch (final Exception e)
        {
            SyMLogger.error(logger, "QueryReportAction", "getNavigationTableData", "Error while generating CSV file ...", e);
        }
        return null;
    }
    
    /**
     * Same checks as the CSV export, but QueryReportUtil writes the PDF to the response itself and
     * nothing is read from the session bean.
     */
    public ActionForward getPDFFile(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
    {
        String query = null;
        try
        {
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isMSP && !SYMClientUtil.isUserInAdminRole(request)) {
                request.setAttribute("setFooter", "false");
                return actionMapping.findForward("notAuthorized");
            }
            query = request.getParameter("query");
            if (query != null && query.length() > 0)
            {
                if (!QueryReportHandler.isQueryAllowed(QueryReportHandler.modifyQuery(query)))
                {
                    response.getWriter().print("Query Not Allowed");
                    return null;
                }
                if (!QueryReportUtil.isUserAllowed(request))
                {
                    response.getWriter().print("User Not Allowed");
                    return null;
                }
                final QueryReportUtil queryReportUtil = new QueryReportUtil();
                queryReportUtil.getReportAsPDF(query, response, request);
                // The export event is logged once getReportAsPDF returns without throwing.
                final String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                final String msg = "dc.rep.customReport.queryrep_export";
                final Long customerID = MSPWebClientUtil.getCustomerID(request);
                DCEventLogUtil.getInstance().addEvent(EventConstant.QUERT_REPORT_POERATIONS, loginName, null, msg, null, false, customerID);
            }
        }
        catch (final Exception e)
        {
            SyMLogger.error(logger, "QueryReportAction", "getNavigationTableData", "Error while generating PDF file ...", e);
        }
        return null;
    }
    
    /**
     * Deletes a saved query report by view id, allowed for an admin or the report's owner. Errors
     * are printed and produce no response.
     */
    public ActionForward deleteQueryReport(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isMSP && !SYMClientUtil.isUserInAdminRole(request)) {
                request.setAttribute("setFooter", "false");
                return actionMapping.findForward("notAuthorized");
            }
            Long viewID = 0L;
            // A missing or non-numeric viewID throws NumberFormatException, which the catch turns
            // into an empty response.
            viewID = Long.parseLong(request.getParameter("viewID"));
            SyMLogger.info(logger, "QueryReportAction", "deleteQueryReport", "Going to delte query Report View ... ViewID is" + viewID);
            final String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            final Long customerID = MSPWebClientUtil.getCustomerID(request);
            final String queryReportDeleteI18N = "dc.reports.query_report_deleted";
            // The details are read before deleting so that the display name is still there for the
            // audit event.
            final Row viewDetailsRow = CustomReportUtil.getCRDetailsFromViewID(viewID);
            final boolean isAdmin = SYMClientUtil.isUserInAdminRole(request);
            if (isAdmin || SYMReportUtil.customReportBelongsToUser(viewID, request))
            {
                QueryReportHandler.deleteQueryReport(viewID);
                // Sets the "QUERY_REPORT_NOT_CREATED" message key as the query report view's empty
                // message.
                QueryReportHandler.setEmptyMessageInQueryReportView("QUERY_REPORT_NOT_CREATED");
                // With no details row the report is still deleted, but no delete event is logged.
                if (viewDetailsRow != null) {
                    final String queryName = (String)viewDetailsRow.get("DISPLAY_CRVIEWNAME");
                    DCEventLogUtil.getInstance().addEvent(EventConstant.QUERY_REPORT_DELETE, owner, null, queryReportDeleteI18N, queryName, true, customerID);
                }
                return null;
            }
            request.setAttribute("setFooter", "false");
            return actionMapping.findForward("notAuthorized");
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Replies with the bytes "available" or "notavailable" for the trimmed name. A missing name
     * throws before anything is written, so the reply is empty.
     */
    public ActionForward isQueryNameAvailable(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
        String queryNameStatus = "notavailable";
        try {
            String queryName = request.getParameter("queryName");
            final OutputStream outBuff = response.getOutputStream();
            queryName = queryName.trim();
            final boolean isQueryNameAvailable = QueryReportHandler.isQueryNameAvailableInQueryReport(queryName);
            if (isQueryNameAvailable) {
                queryNameStatus = "available";
            }
            // getBytes uses the platform default charset; both possible replies are plain ASCII.
            outBuff.write(queryNameStatus.getBytes());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
