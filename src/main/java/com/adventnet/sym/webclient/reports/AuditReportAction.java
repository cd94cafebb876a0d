/*
 * Struts dispatch actions for audit and patch report pages. auditReport chooses an audit query,
 * table model name and forward from the auditType parameter, then builds a table navigator model
 * sorted on EVENT_TIMESTAMP. patchReport fills request and session attributes for the patch
 * report, switching between the applicable and supported variants and between the Reports and
 * Patch Management tabs. It sends the user to an update page while a database sync is running.
 * Each handler sets its request attributes before returning the forward that renders them.
 */
package com.adventnet.sym.webclient.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventLogUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.HashMap;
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
 * Audit report related operations will be handled in this class.
 */
public class AuditReportAction extends DispatchAction
{

    private String className = AuditReportAction.class.getName();
    private Logger logger = Logger.getLogger(className);

    /**
     * Fetchs the information required for displaying the audit logs and
     * return a forward string to the JSP that has to be displayed.
     */
    public ActionForward auditReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        // Stays null when an exception is caught, so the method then returns a null forward.
        ActionForward actionForward = null;
        DCEventLogUtil eventutil = null;
        EventLogUtil evutil = null;
        SelectQuery selectQuery = null;
        String forwardString = null;
        String modelName = null;
        try
        {
            String task = request.getParameter("taskID");
            String reportParam = request.getParameter("auditType");

            request.setAttribute("reportCategory", String.valueOf(3000));
            SYMReportUtil.setViewList(request);

            eventutil = new DCEventLogUtil();
            evutil = new EventLogUtil();
            Criteria crit = null;

            // For Resource audits, a non-empty taskID limits rows to that task and sets scheduler
            // to "true". Without it, crit stays null and scheduler is "false".
            if((reportParam != null) && (reportParam.equals("Resource")))
            {
                if((task != null) && (!task.equals("")))
                {
                    // A non-numeric taskID throws NumberFormatException, which the catch below
                    // turns into a null forward.
                    Long taskID = Long.parseLong(task);
                    request.setAttribute("taskID", taskID);
                    crit = new Criteria(Column.getColumn("ResourceToEventLog", "TASK_ID"), taskID, QueryConstants.EQUAL);
                    request.setAttribute("scheduler", "true");
                }
                else
                {
                    request.setAttribute("scheduler", "false");
                }
                selectQuery = evutil.getResourceAuditSQ(crit);
                request.setAttribute("selectedTreeElem", "resourceAuditReport"); //No I18N
                request.setAttribute("auditType", reportParam);
                forwardString = "resourceAuditPage";
                modelName = "ResourceAuditList";
            }
            else if((reportParam != null) && (reportParam.equals("patch")))
            {
                selectQuery = evutil.getPatchAuditSQ();
                request.setAttribute("selectedTreeElem", "patchAuditReport"); //No I18N
                request.setAttribute("auditType", reportParam);
                forwardString = "patchAuditPage";
                modelName = "PatchAuditList";

            }
            else if((reportParam != null) && (reportParam.equals("Collection")))
            {
                selectQuery = evutil.getCollectionAuditSQ();
                request.setAttribute("selectedTreeElem", "collectionAuditReport"); //No I18N
                request.setAttribute("auditType", reportParam);
                forwardString = "collectionAuditPage";
                modelName = "CollectionAuditList";

            }
            else
            {
                logger.log(Level.INFO, "Audit Type received is null. Hence the tableModel is not constructed");
                return mapping.findForward("auditPage");
            }

            SYMReportUtil.setADUpdateOperationAndTime(request);
            // Sorts on EVENT_TIMESTAMP and registers the model under modelName before forwarding
            // to forwardString.
            actionForward = SYMClientUtil.submitTableNavigatorModel(mapping, request, selectQuery, "EVENT_TIMESTAMP", modelName, forwardString);

        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "Exception occured while generating the audit reports due to : " + e.getMessage());
            e.printStackTrace();
        }

        return actionForward;
    }

    /**
     * Exceptions are logged and rethrown as SyMException with code 1001 instead of returning a
     * forward.
     */
    public ActionForward patchReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws SyMException
    {
        String forwardString = "patchReport";
        try
        {
            PatchUtil patchutil = PatchUtil.getInstance();
            String msPatches = request.getParameter("msPatches");
            // The defaults describe the applicable-patch report. msPatches="true" switches every
            // value to the supported-patch set, with reportType 1.
            String selectedTree = String.valueOf(71);
            String toolId = String.valueOf(71);
            String tableModelName = "patchReportList";
            String viewName = "VulnerablePatchReport";
            String patchTypeParam = "applicable";
            int reportType = 0;
            if(msPatches != null && msPatches.equals("true")){
                selectedTree = String.valueOf(72);
                toolId = String.valueOf(72);
                tableModelName = "patchMSReportList";
                forwardString = "mspatchReport";
                viewName = "SupportedPatchReport";
                patchTypeParam = "Supported";
                reportType = 1;
            }
            request.setAttribute("viewName",viewName);
            PatchUtil.getInstance().getPatchFilterData(request,reportType);
            request.setAttribute("patchTypeParam", patchTypeParam);
            // On the PatchMgmt tab, "_Patch" is appended to the forward, so "mspatchReport"
            // becomes "mspatchReport_Patch". The numeric tree id is also replaced by a name.
            if(request.getParameter("selectedTab") != null && request.getParameter("selectedTab").equals("PatchMgmt")){
                request.getSession().setAttribute("selectedTab", "PatchMgmt");
                PatchUtil patchUtil = PatchUtil.getInstance();
                Properties patchReportDetails=patchUtil.getPatchReportDetails();
                request.setAttribute("applicablePatchesCount", patchReportDetails);
                String afterReload = request.getParameter("afterReload");
                // recentUpdateStatus is computed only after a reload; otherwise it is "notDone".
                if(afterReload != null && afterReload.equalsIgnoreCase("true")){
                    String recentUpdateStatus=patchUtil.getrecentUpdateStatus(patchReportDetails);
                    request.setAttribute("recentUpdateStatus", recentUpdateStatus);
                }else{
                    request.setAttribute("recentUpdateStatus", "notDone");
                }
                forwardString = forwardString+"_Patch";
                if(selectedTree.equalsIgnoreCase("71"))
                    selectedTree = "patchReport";
                else
                    selectedTree = "MSpatchReport";
            } else {
                request.getSession().setAttribute("selectedTab","Reports");
            }
            request.setAttribute("selectedTreeElem", selectedTree);
            // While an SQL sync is running, the method returns early to an update page matching
            // the tab. The date, view and period attributes below are then never set.
            String syncInProgress = DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress");
            if(syncInProgress != null && syncInProgress.equalsIgnoreCase("true"))
            {
                patchutil.setupdateDBParamsinRequest(request);
                if(request.getParameter("selectedTab") != null && request.getParameter("selectedTab").equals("PatchMgmt")){
                    return mapping.findForward("updateDBNow");
                }else{
                    return mapping.findForward("updateDBNow_Reports");
                }
            }

            request.setAttribute("patchReportPeriod", request.getParameter("patchReportPeriod"));
            request.setAttribute("mspatches", msPatches);
            request.setAttribute("reportCategory", String.valueOf(3000));

            SYMReportUtil.setViewList(request);
            SYMReportUtil.setCRViewList(request);

            String startDate=request.getParameter("startDate");
            String endDate=request.getParameter("endDate");
            request.setAttribute("startDate",startDate);
            request.setAttribute("endDate",endDate);

            // Copies the request parameters back into request attributes, so the page can show the
            // current filter values.
            HashMap reportMap = SYMClientUtil.getParameterMap(request);
            request.setAttribute("toolID", toolId);
            SYMReportUtil.setADUpdateOperationAndTime(request);
            SYMClientUtil.setMapInRequest(reportMap, request);
            // Overwrites any applicablePatchesCount set in the PatchMgmt branch with a fresh
            // result from getPatchReportDetails.
            request.setAttribute("applicablePatchesCount", patchutil.getPatchReportDetails());
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "Exception occured while generating the patch reports due to : " + e.getMessage());
            e.printStackTrace();
            throw new SyMException(1001,e);
        }

        return mapping.findForward(forwardString);

    }

}
