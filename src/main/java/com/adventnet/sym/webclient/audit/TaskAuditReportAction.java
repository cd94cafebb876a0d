/*
 * Serves three report pages from one Struts dispatch action: a filtered task list, the audit
 * events recorded for one task, and the resource audit events. Each handler follows the same path.
 * A utility builds a SelectQuery from the request parameters, and the handler sets the request and
 * session attributes the report page reads. It then passes the query to
 * SYMClientUtil.submitTableNavigatorModel, whose forward it returns. auditReport first calls
 * setTaskOperation, which puts the list of event modules for the task's type on the request. In
 * every handler, any exception is logged, wrapped in SyMException code 1001, and routed to the
 * "configFailure" forward.
 */
package com.adventnet.sym.webclient.audit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.EventLogUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Action class to show Detailed Task Report
 */
public class TaskAuditReportAction extends DispatchAction {

    /**
     * The fully qualified class name, used only as the logger name.
     */
    private String className = TaskAuditReportAction.class.getName();
    private Logger logger = Logger.getLogger(className);
    SchedulerUtil scheduleUtil = new SchedulerUtil();

    /**
     * Shows the list of Tasks with the necessary details
     *
     * @param mapping <code>ActionMapping</code>
     * @param form <code>ActionForm</code>
     * @param request <code>HttpServletRequest</code>
     * @param response <code>HttpServletResponse</code>
     * @return <code>ActionForward</code>
     */
    public ActionForward taskReport(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        // These two attributes are set before the try block, so they are already on the request
        // when an exception sends the user to the failure forward.
        request.setAttribute("toolID", String.valueOf(77));
        request.setAttribute("reportCategory", String.valueOf(3000));
        ActionForward actionForward = null;
        EventLogUtil eventutil = null;
        SelectQuery selectQuery = null;
        String forwardString = null;
        String modelName = null;
        Criteria crit = null;
        TaskUtil taskutil = null;
        try {
            // The parameter map is built once, used by TaskUtil to build the filtered task query,
            // and then given to setMapInRequest.
            HashMap map = SYMClientUtil.getParameterMap(request);
            taskutil = new TaskUtil();
            selectQuery = taskutil.getTaskReportSelectQuery(map);
            SYMClientUtil.setMapInRequest(map, request);
            forwardString = "taskReportPage";
            modelName = "taskList";
            request.setAttribute("selectedTreeElem", String.valueOf(77));
            SYMReportUtil.setViewList(request);
            // The task count comes from the same TaskUtil instance that built the query.
            request.setAttribute("taskCount", taskutil.getTaskCount());
            String operationTypeGraph = request.getParameter("operationGraph");
            String statusGraph = request.getParameter("statusGraph");
            // The chart defaults apply only when both chart parameters are missing. If only
            // operationGraph is given, statusGraph stays null and is stored as null.
            if (operationTypeGraph == null && statusGraph == null) {
                operationTypeGraph = "operationGraphBar";
                statusGraph = "statusGraphPie";
            }
            request.setAttribute("operationGraph", operationTypeGraph);
            request.setAttribute("statusGraph", statusGraph);
            // This session attribute persists across requests and marks the Reports tab as the
            // selected one.
            request.getSession().setAttribute("selectedTab", "Reports");
            // TASK_ID is passed as the column argument for the task list model, together with the
            // model name and the page forward chosen above.
            actionForward = SYMClientUtil.submitTableNavigatorModel(mapping, request, selectQuery, "TASK_ID", modelName, forwardString);
            // Called only after the table model has been submitted, and its result is ignored; the
            // forward is returned unchanged.
            SYMReportUtil.setADUpdateOperationAndTime(request);
            return actionForward;
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "Exception occured while generating the audit reports due to : " + e.getMessage());
            return SYMClientUtil.handleException(new SyMException(1001, e), request, mapping, "configFailure");
        }
    }

    /**
     * Shows the list of events that have occurred as part of the Task
     *
     * @param mapping <code>ActionMapping</code>
     * @param form <code>ActionForm</code>
     * @param request <code>HttpServletRequest</code>
     * @param response <code>HttpServletResponse</code>
     * @return <code>ActionForward</code>
     */
    public ActionForward auditReport(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        ActionForward actionForward = null;
        EventLogUtil eventutil = null;
        SelectQuery selectQuery = null;
        String forwardString = null;
        String modelName = null;
        Long taskID = null;
        Criteria crit = null;

        try {
            // taskID stays null unless the parameter is present and non-empty. A non-numeric value
            // makes Long.parseLong throw, which leads to the failure forward.
            String task = request.getParameter("taskID");
            String reportParam = request.getParameter("auditType");
            eventutil = new EventLogUtil();
            if (task != null && !task.equals("")) {
                taskID = Long.parseLong(task);
                // The event module lookup runs only when a task ID was parsed, so eventName is
                // absent from the request for calls without a task.
                setTaskOperation(taskID, request);
                request.setAttribute("taskID", taskID);
            }
            // auditType chooses which link table's TASK_ID column filters the events. "resource",
            // "patch" and "collection" select their own tables, and any other value, including a
            // missing one, falls back to TaskToEventLog. The parsed taskID, possibly null, is used
            // as the compared value.
            if (reportParam != null && reportParam.equals("resource")) {
                crit = new Criteria(new Column("ResourceToEventLog", "TASK_ID"), taskID, QueryConstants.EQUAL);
            } else if (reportParam != null && reportParam.equals("patch")) {
                crit = new Criteria(new Column("PatchToEventLog", "TASK_ID"), taskID, QueryConstants.EQUAL);
            } else if (reportParam != null && reportParam.equals("collection")) {
                crit = new Criteria(new Column("CollectionToEventLog", "TASK_ID"), taskID, QueryConstants.EQUAL);
            } else {
                crit = new Criteria(new Column("TaskToEventLog", "TASK_ID"), taskID, QueryConstants.EQUAL);
            }
            // EventLogUtil turns the criterion into the detail query for the task's events.
            selectQuery = eventutil.getTaskAuditDetailSQ(crit);
            request.setAttribute("selectedTreeElem", String.valueOf(77));
            request.setAttribute("reportCategory", String.valueOf(3000));
            SYMReportUtil.setViewList(request);
            request.getSession().setAttribute("selectedTab", "Reports");
            // The eventModule parameter is echoed back to the page as given, unvalidated.
            request.setAttribute("eventModule", request.getParameter("eventModule"));
            forwardString = "taskAuditDetailPage";
            modelName = "TaskAuditDetailList";
            // The raw auditType is returned to the page so it can keep the selected report type,
            // including null.
            request.setAttribute("auditType", reportParam);
            // EVENT_TIMESTAMP is passed as the column argument for the event detail model.
            actionForward = SYMClientUtil.submitTableNavigatorModel(mapping, request, selectQuery, "EVENT_TIMESTAMP", modelName, forwardString);
            SYMReportUtil.setADUpdateOperationAndTime(request);
            return actionForward;
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "Exception occured while generating the audit reports due to : " + e.getMessage());
            return SYMClientUtil.handleException(new SyMException(1001, e), request, mapping, "configFailure");
        }
    }

    /**
     * Shows the resource audit events, limited to the given task when a task ID is passed.
     *
     * @param mapping <code>ActionMapping</code>
     * @param form <code>ActionForm</code>
     * @param request <code>HttpServletRequest</code>
     * @param response <code>HttpServletResponse</code>
     * @return <code>ActionForward</code>
     */
    public ActionForward lastScanReport(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        ActionForward actionForward = null;
        EventLogUtil eventutil = null;
        SelectQuery selectQuery = null;
        String forwardString = null;
        String modelName = null;
        Long taskID = null;
        Criteria crit = null;

        try {
            String task = request.getParameter("taskID");
            eventutil = new EventLogUtil();
            // The same non-empty check appears twice. The first copy parses and stores the ID, and
            // the second decides whether a filter is built.
            if (task != null && !task.equals("")) {
                taskID = Long.parseLong(task);
                request.setAttribute("taskID", taskID);
            }
            if (task != null && !task.equals("")) {
                // With a task ID, the events are limited to that task through ResourceToEventLog,
                // and scheduler is set to "true". Without one, crit stays null, getResourceAuditSQ
                // receives null, and scheduler is "false".
                crit = new Criteria(new Column("ResourceToEventLog", "TASK_ID"), taskID, QueryConstants.EQUAL);
                request.setAttribute("scheduler", "true");
            } else {
                request.setAttribute("scheduler", "false");
            }
            selectQuery = eventutil.getResourceAuditSQ(crit);
            // Unlike the other two handlers, this one sets selectedTreeElem and reportCategory to
            // named strings rather than numeric IDs.
            request.setAttribute("selectedTreeElem", "lastScanReport");
            request.setAttribute("reportCategory", "patchReport");
            request.getSession().setAttribute("selectedTab", "Reports");
            forwardString = "resourceAuditPage";
            modelName = "ResourceAuditList";
            actionForward = SYMClientUtil.submitTableNavigatorModel(mapping, request, selectQuery, "EVENT_TIMESTAMP", modelName, forwardString);
            SYMReportUtil.setADUpdateOperationAndTime(request);
            return actionForward;
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "Exception occured while generating the audit reports due to : " + e.getMessage());
            return SYMClientUtil.handleException(new SyMException(1001, e), request, mapping, "configFailure");
        }
    }

    /**
     * Sets the list of event modules matching the task's operation type to the request.
     *
     * @param taskID <code>Long</code>
     * @param request <code>HttpServletRequest</code>
     */
    private void setTaskOperation(Long taskID, HttpServletRequest request) {
        try {
            List eventModule = new ArrayList();
            // Loads the TaskDetails row for the task and reads its TYPE column as an Integer.
            Criteria criteria = new Criteria(new Column("TaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskDetails"));
            selectQuery.addSelectColumn(new Column("TaskDetails", "*"));
            selectQuery.setCriteria(criteria);
            DataObject operation = SyMUtil.getPersistence().get(selectQuery);
            Integer operationType = (Integer) operation.getValue("TaskDetails", "TYPE", criteria);
            // The comparisons unbox operationType, so a null TYPE throws a NullPointerException,
            // which the catch below absorbs. In that case no eventName attribute is set.
            if (operationType == 1
                    || operationType == 2
                    || operationType == 4
                    || operationType == 15) {
                // Mapping from type to modules: types 1, 2, 4 and 15 give SCAN; 3 gives
                // PATCH_DOWNLOAD; 6 gives PATCH_DOWNLOAD and CONFIG_DEPLOY; 8 gives SCAN and
                // PATCH_DOWNLOAD; 9, 10 and 16 give all three. For example, type 6 yields
                // [PATCH_DOWNLOAD, CONFIG_DEPLOY].
                eventModule.add("SCAN");
            } else if (operationType == 3) {
                eventModule.add("PATCH_DOWNLOAD");
            } else if (operationType == 6) {
                eventModule.add("PATCH_DOWNLOAD");
                eventModule.add("CONFIG_DEPLOY");
            } else if (operationType == 8) {
                eventModule.add("SCAN");
                eventModule.add("PATCH_DOWNLOAD");
            } else if (operationType == 10 || operationType == 16) {
                eventModule.add("SCAN");
                eventModule.add("PATCH_DOWNLOAD");
                eventModule.add("CONFIG_DEPLOY");
            } else if (operationType == 9) {
                eventModule.add("SCAN");
                eventModule.add("PATCH_DOWNLOAD");
                eventModule.add("CONFIG_DEPLOY");
            }
            // Any type not listed above still reaches this line, with an empty list.
            request.setAttribute("eventName", eventModule);
        } catch (Exception e) {
            // The error is only logged, so auditReport continues and renders without the eventName
            // list.
            logger.log(Level.SEVERE, "Exception while generating eventModule list for sorting  : " + e.getMessage());
        }
    }
}
