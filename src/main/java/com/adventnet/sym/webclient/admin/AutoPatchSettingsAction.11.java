package com.adventnet.sym.webclient.admin;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.filter.TargetHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;

public class AutoPatchSettingsAction extends DispatchAction {

    private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");

    /**
     * Fill the MultipleConfigForm with the retry settings related to the task.
     *
     * @param multipleConfigForm The MultipleConfigForm which is used to store the form data
     * @param taskID The task ID for which the retry is settings will be updated.
     * @param platFormID The platform type of the current wizard.
     */
    private DynaActionForm updateRetrySettingsInForm(DynaActionForm multipleConfigForm, Long taskID, Integer platFormID) {
        try {
            // Loads the task's retry settings through the TaskToAPDRetrySettings mapping. Any
            // failure is only printed, and the form is returned as it was passed in, without
            // defaults.
            DataObject retryDO = getDO(taskID, "RETRY_SETTINGS_ID", "TASK_ID", "APDRetrySettings", "TaskToAPDRetrySettings");
            Row r2 = retryDO.getRow("APDRetrySettings");
            if (r2 != null) {
                multipleConfigForm.set("ENABLE_RETRY", r2.get("ENABLE_RETRY"));
                multipleConfigForm.set("NO_OF_RETRIES", r2.get("NO_OF_RETRIES"));
                multipleConfigForm.set("REFRESH_MIN_RETRY", r2.get("REFRESH_MIN_RETRY"));
                multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY", r2.get("LOGON_STARTUP_MIN_RETRY"));
                // Both per-trigger enable flags copy ENABLE_RETRY, so the refresh and
                // logon/startup switches always match the master retry switch when loaded from a
                // saved row.
                multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", r2.get("ENABLE_RETRY"));
                multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", r2.get("ENABLE_RETRY"));
            } else {
                // No saved retry row for the task, so the form gets defaults: retry enabled
                // (except for platform 2), 2 retries, and 1 as the minimum for refresh and for
                // logon/startup.
                Boolean enableRetry = true;
                // retry is disabled by default for platform type 2
                if (platFormID.intValue() == 2) {
                    enableRetry = false;
                }
                Integer noOfRetries = new Integer(2);
                Integer minRefreshRetry = new Integer(1);
                Integer minLogonStartupRetry = new Integer(1);
                multipleConfigForm.set("ENABLE_RETRY", enableRetry);
                multipleConfigForm.set("NO_OF_RETRIES", noOfRetries);
                multipleConfigForm.set("REFRESH_MIN_RETRY", minRefreshRetry);
                multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY", minLogonStartupRetry);
                // The per-trigger enable flags follow the same default as ENABLE_RETRY.
                multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", enableRetry);
                multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", enableRetry);
            }
        } catch (Exception ee) {
            ee.printStackTrace();//No I18N
        }
        return multipleConfigForm;
    }

    /**
     * Used for refreshing the Deploy and Scan target.
     *
     * @param actionmapping The ActionMapping used to select this instance
     * @param actionform The optional ActionForm bean for this request (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @return Method returns null. No forwarding is needed.
     */
    public ActionForward refreshAPDTargets(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
        try {
            Long deployCollId = null, scanCollId = null;
            // A missing or non-numeric taskId throws here; the exception is logged and null is
            // still returned, so the caller gets no error response.
            Long taskId = new Long(request.getParameter("taskId"));
            logger.log(Level.WARNING, "Going to re-populate the targets for tadk ID = {0}", taskId);
            deployCollId = new PatchConfigUtil().getDeployCollIdFromTaskId(taskId);
            scanCollId = new PatchConfigUtil().getScanCollIdFromTaskId(taskId);

            // A collection ID may be null when the task has no deploy or scan collection; only the
            // IDs that are present get their targets refreshed.
            if (deployCollId != null) {
                TargetHandler.getInstance().refreshTargets(deployCollId);
            }
            if (scanCollId != null) {
                TargetHandler.getInstance().refreshTargets(scanCollId);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while refreshing APD targets... ", ex);
        }
        return null;
    }

    /**
     * Check whether the Targets Update is in progress or not.
     *
     * @param actionmapping The ActionMapping used to select this instance
     * @param actionform The optional ActionForm bean for this request (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @return Method returns null. No forwarding is needed.
     */
    public ActionForward isAPDTargetRefreshInProgress(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Starts as "1" (keep polling); it becomes "0" only when a scan collection exists and
        // neither collection reports an update in progress.
        String responseMessage = "1";
        try {
            logger.log(Level.WARNING, "Exception occoured in isAPDTargetRefreshInProgress");
            Long deployCollId = null, scanCollId = null;
            boolean isRefreshInProgress = false;
            Long taskId = new Long(request.getParameter("taskId"));

            deployCollId = new PatchConfigUtil().getDeployCollIdFromTaskId(taskId);
            scanCollId = new PatchConfigUtil().getScanCollIdFromTaskId(taskId);

            if (deployCollId != null) {
                isRefreshInProgress = TargetHandler.isTargetsUpdateInProgress(deployCollId);
            }
            // Only the deploy result is checked first; the scan collection is polled only when
            // deploy is not refreshing, so the reply stays "1" if either collection is still
            // updating.
            if (isRefreshInProgress) {
                //If the method returns true, then return a simple string containing 1. Becuase, not matter if target update is in progress in scan or 
                //deploy collection, we have to give a hint to the JSP to keep on polling the refresh status...
            } else {
                // When the deploy collection is idle and the task has no scan collection,
                // responseMessage is never set to "0" and the reply stays "1", so the client keeps
                // polling.
                if (scanCollId != null) {
                    if (TargetHandler.isTargetsUpdateInProgress(scanCollId)) {
                        //If the method returns true, then return a simple string containing 1. Becuase, not matter if target update is in progress in scan or 
                        //deploy collection, we have to give a hint to the JSP to keep on polling the refresh status...
                    } else {
                        responseMessage = "0";
                    }
                }
            }
            // The "0"/"1" body is written straight to the response, and null is returned so no
            // forward happens. If an exception is thrown before this point, nothing is written and
            // the client gets an empty body.
            PrintWriter output = response.getWriter();
            output.println(responseMessage);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occoured in isAPDTargetRefreshInProgress", ex);
        }
        return null;
    }
    
    /**
     * This method is used to retrieve the value of the parameter from the request. If null, then
     * it sends the default value which is passed as a parameter.
     * 
     * @param request The HTTP request containing the values submitted by the user
     * @param parameterName The name of the parameter whose value is to be retrieved.
     * @param defaultValue The default value of the parameter.
     * @return String - value of the parameter 
     */
    private String getParameter(HttpServletRequest request, String parameterName, String defaultValue) {
        String value = request.getParameter(parameterName);

        // Returns the default only when the parameter is absent. An empty string is passed through
        // as it is.
        return (value == null) ? defaultValue : value;
    }

}
