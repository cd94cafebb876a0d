/*
 * Serves the web console's silent-update alert. It reports whether an alert should be shown and
 * which choices it offers, then carries out the admin's answer: restart, remind later, dismiss,
 * ignore the fix or approve it. Every request handler checks the admin role through SYMClientUtil
 * first and returns without acting for anyone else. Exceptions are logged and swallowed, so a
 * caller never sees a failure. Each call builds its own SilentUpdateHandler, so nothing is shared
 * between requests except the static logger fields. The approve-and-restart and approve-and-remind
 * handlers call approveFix first and chain to restartService or remindMeLater only when it returns
 * true.
 */
package com.me.dconpremise.webclient.silentupdate;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.onpremise.server.silentupdate.ondemand.SilentUpdateHandler;
import com.me.devicemanagement.onpremise.server.silentupdate.ondemand.SilentUpdateHelper;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.webclient.common.SYMClientUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.simple.JSONObject;

/**
 * As a Struts DispatchAction, each request runs the public four-argument method named by the
 * mapping's dispatch parameter. None of these methods writes to the response or returns a forward.
 */
public class DCSilentUpdateAction extends DispatchAction {

    /**
     * Every handler logs through this one logger, with sourceClass as the class tag on each
     * SyMLogger call.
     */
    private static Logger logger = Logger.getLogger("SilentUpdate");
    private static String sourceClass = "DCSilentUpdateAction";

    /**
     * Restarts the server only when the handler reports that a restart is needed. If the user is
     * not an admin, or no restart is needed, it only writes a log line.
     */
    public void restartService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!SYMClientUtil.isUserInAdminRole(request)) {
                SyMLogger.info(logger, sourceClass, "restartService", "Permission denied to change settings.");
                return;
            } else {
                SyMLogger.info(logger, sourceClass, "restartService", "DCSilentUpdateAction.restartService() action method called...!");
                SilentUpdateHandler silentUpdate = new SilentUpdateHandler();
                if (silentUpdate.isRestartRequired()) {
                    SyMLogger.info(logger, sourceClass, "restartService", "Going to restart the service.");
                    // Reached only by an admin, and only after isRestartRequired returned true.
                    SyMUtil.triggerServerRestart();
                } else {
                    SyMLogger.info(logger, sourceClass, "restartService", "Restart not required for silent update, So skipped this request.");
                }
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "restartService", "Exception occurred while restarting service : ", e);
        }
    }

    /**
     * This method lacks the mapping and form parameters, so dispatch cannot reach it and callers
     * must invoke it directly. It returns null for a non-admin or on any exception. When no task
     * needs an alert, it returns only isAlertMsgRequired=false. Otherwise it returns the full
     * alert description built from the task's columns.
     */
    public JSONObject silentUpdateAlertMsgDetails(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!SYMClientUtil.isUserInAdminRole(request)) {
                SyMLogger.info(logger, sourceClass, "silentUpdateAlertMsgDetails", "Permission denied to change settings.");
                return null;
            } else {
                SyMLogger.info(logger, sourceClass, "silentUpdateAlertMsgDetails", "DCSilentUpdateAction.silentUpdateAlertMsgDetails() action method called...!");
                SilentUpdateHandler silentUpdate = new SilentUpdateHandler();
                JSONObject outputJson = new JSONObject();
                // This default is all the client gets when no task needs an alert. It is
                // overwritten to true only after every field below has been filled in.
                outputJson.put("isAlertMsgRequired", false);
                JSONObject taskDetail = silentUpdate.getAlertMsgRequiredQPPMDetail();
                if (taskDetail != null) {
                    // Calling toString on a missing ALERT_MSG_CONTENT throws a
                    // NullPointerException, and the catch block then turns the whole call into
                    // null.
                    outputJson.put("alertMsgContent", taskDetail.get("ALERT_MSG_CONTENT").toString());
                    // String.valueOf turns a missing value into "null", which parses as false. So
                    // a task without HIDE_REMINDME_LATER still offers remind-me-later.
                    boolean hideRemindmeLater = Boolean.parseBoolean(String.valueOf(taskDetail.get("HIDE_REMINDME_LATER")));
                    if (hideRemindmeLater) {
                        outputJson.put("isReminderMeApplicable", false);
                    } else {
                        // The conversion below truncates to whole minutes: 3600000 ms gives 60 and
                        // 90000 ms gives 1. A missing or non-numeric frequency throws and makes
                        // the method return null.
                        outputJson.put("isReminderMeApplicable", true);
                        // frequency is stored in milliseconds, the client expects minutes
                        outputJson.put("remindMEFrequency", TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(taskDetail.get("ALERT_MSG_FREQUENCY").toString())));
                    }
                    // Like HIDE_REMINDME_LATER, a missing SHOW_DISMISS or SHOW_IGNORE_THIS_FIX
                    // reads as false, so that button is hidden.
                    outputJson.put("isDismissApplicable", Boolean.parseBoolean(String.valueOf(taskDetail.get("SHOW_DISMISS"))));
                    outputJson.put("isIgnoreThisFixApplicable", Boolean.parseBoolean(String.valueOf(taskDetail.get("SHOW_IGNORE_THIS_FIX"))));
                    // QPPM_ID is returned so the client can later send it as qppmUniqueId to
                    // updateIsAlertMsgShownTrack. TASK_ID goes back as the taskId parameter of the
                    // action handlers.
                    outputJson.put("qppmUniqueId", taskDetail.get("QPPM_ID").toString());
                    outputJson.put("taskId", taskDetail.get("TASK_ID").toString());
                    // Unlike the flags above, this value has no String.valueOf guard, so a missing
                    // IS_FIX_APPROVED throws and the caller gets null.
                    outputJson.put("isFixApproved", Boolean.parseBoolean(taskDetail.get("IS_FIX_APPROVED").toString()));
                    int qppmType = Integer.parseInt(taskDetail.get("QPPM_TYPE").toString());
                    // Any type other than 0 marks a restart as needed: 0 gives false, while 1 or 2
                    // gives true. A non-numeric type throws NumberFormatException, which is caught
                    // and gives null.
                    outputJson.put("isRestartRequired", qppmType != 0);
                    outputJson.put("isMSP", CustomerInfoUtil.getInstance().isMSP());
                    outputJson.put("isAlertMsgRequired", true);
                    outputJson.put("isSilentUpdateMessage", true);
                    return outputJson;
                }
                // This log line runs only on the no-alert path, because the alert path has already
                // returned.
                SyMLogger.info(logger, sourceClass, "silentUpdateAlertMsgDetails", "Alert message property : " + outputJson);
                return outputJson;
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "silentUpdateAlertMsgDetails", "Exception occurred : ", e);
            return null;
        }
    }

    /**
     * Hands the raw taskId parameter to the handler without checking it. If the parameter is
     * absent, the value passed is null.
     */
    public void remindMeLater(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!SYMClientUtil.isUserInAdminRole(request)) {
                SyMLogger.info(logger, sourceClass, "remindMeLater", "Permission denied to change settings.");
                return;
            } else {
                SyMLogger.info(logger, sourceClass, "remindMeLater", "DCSilentUpdateAction.remindMeLater() action method called...!");
                String taskId = request.getParameter("taskId");
                SyMLogger.info(logger, sourceClass, "remindMeLater", "Remindme latter request taskId : " + taskId);
                SilentUpdateHandler silentUpdate = new SilentUpdateHandler();
                silentUpdate.remindMeLater(taskId);
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "remindMeLater", "Exception occurred : ", e);
        }
    }

    /**
     * Same shape as remindMeLater, but it asks the handler to dismiss the task named by the taskId
     * parameter.
     */
    public void dismiss(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!SYMClientUtil.isUserInAdminRole(request)) {
                SyMLogger.info(logger, sourceClass, "dismiss", "Permission denied to change settings.");
                return;
            } else {
                SyMLogger.info(logger, sourceClass, "dismiss", "DCSilentUpdateAction.dismiss() action method called...!");
                String taskId = request.getParameter("taskId");
                SyMLogger.info(logger, sourceClass, "dismiss", "Dismiss request taskId : " + taskId);
                SilentUpdateHandler silentUpdate = new SilentUpdateHandler();
                silentUpdate.dismiss(taskId);
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "dismiss", "Exception occurred : ", e);
        }
    }

    /**
     * Same shape as dismiss, but it asks the handler to ignore the fix for the given taskId.
     */
    public void ignoreThisFix(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!SYMClientUtil.isUserInAdminRole(request)) {
                SyMLogger.info(logger, sourceClass, "ignoreThisFix", "Permission denied to change settings.");
                return;
            } else {
                SyMLogger.info(logger, sourceClass, "ignoreThisFix", "DCSilentUpdateAction.ignoreThisFix() action method called...!");
                String taskId = request.getParameter("taskId");
                SyMLogger.info(logger, sourceClass, "ignoreThisFix", "Ignore this fix request taskId : " + taskId);
                SilentUpdateHandler silentUpdate = new SilentUpdateHandler();
                silentUpdate.ignoreThisFix(taskId);
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "ignoreThisFix", "Exception occurred : ", e);
        }
    }

    /**
     * Approves the fix and then tries to restart. restartService checks the admin role and
     * isRestartRequired again, so approval alone never forces a restart.
     */
    public void approveAndRestartService(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!SYMClientUtil.isUserInAdminRole(request)) {
                SyMLogger.info(logger, sourceClass, "approveAndRestartService", "Permission denied to change settings.");
                return;
            } else {
                SyMLogger.info(logger, sourceClass, "approveAndRestartService", "DCSilentUpdateAction.approveAndRestartService() action method called...!");
                String taskId = request.getParameter("taskId");
                SyMLogger.info(logger, sourceClass, "approveAndRestartService", "Approve restart request taskId : " + taskId);
                // An absent isAutoApproveChecked gives parseBoolean(null), which is false, so
                // approveFix takes the single-task approval path.
                if (approveFix(taskId, Boolean.parseBoolean(request.getParameter("isAutoApproveChecked")))) {
                    restartService(actionMapping, actionForm, request, response);
                }
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "approveAndRestartService", "Exception occurred while restarting service : ", e);
        }
    }

    /**
     * Approves the fix and then records remind-me-later for the same taskId. The reminder is
     * skipped when approveFix returns false.
     */
    public void approveAndRemindMeLatter(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!SYMClientUtil.isUserInAdminRole(request)) {
                SyMLogger.info(logger, sourceClass, "approveAndRemindMeLatter", "Permission denied to change settings.");
                return;
            } else {
                SyMLogger.info(logger, sourceClass, "approveAndRemindMeLatter", "DCSilentUpdateAction.approveAndRemindMeLatter() action method called...!");
                String taskId = request.getParameter("taskId");
                SyMLogger.info(logger, sourceClass, "approveAndRemindMeLatter", "Approve remindme latter request taskId : " + taskId);
                // remindMeLater reads taskId from the same request, so both steps act on one task.
                if (approveFix(taskId, Boolean.parseBoolean(request.getParameter("isAutoApproveChecked")))) {
                    remindMeLater(actionMapping, actionForm, request, response);
                }
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "approveAndRemindMeLatter", "Exception occurred : ", e);
        }
    }

    /**
     * Approves without chaining any follow-up. The boolean from approveFix is dropped, because
     * approveFix has already logged its own failure.
     */
    public void approveWithoutRestartQPPM(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!SYMClientUtil.isUserInAdminRole(request)) {
                SyMLogger.info(logger, sourceClass, "approveWithoutRestartQPPM", "Permission denied to change settings.");
                return;
            } else {
                SyMLogger.info(logger, sourceClass, "approveWithoutRestartQPPM", "DCSilentUpdateAction.approveWithoutRestartQPPM() action method called...!");
                String taskId = request.getParameter("taskId");
                SyMLogger.info(logger, sourceClass, "approveWithoutRestartQPPM", "Approve without restart request taskId : " + taskId);
                approveFix(taskId, Boolean.parseBoolean(request.getParameter("isAutoApproveChecked")));
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "approveWithoutRestartQPPM", "Exception occurred : ", e);
        }
    }

    /**
     * With auto-approve checked, it only enables auto-approve on the handler. Otherwise it sets
     * IS_FIX_APPROVED to TRUE in SilentUpdateDetailsExtn for rows whose TASK_ID equals taskId,
     * then runs processQPPMs. It returns true unless a step throws, in which case it logs and
     * returns false. It performs no admin check of its own and relies on its callers for that.
     */
    public boolean approveFix(String taskId, boolean isAutoApproveEnabled) {
        try {
            SilentUpdateHandler silentUpdate = new SilentUpdateHandler();
            if (isAutoApproveEnabled) {
                silentUpdate.enableAutoApprove();
                SyMLogger.info(logger, sourceClass, "approveFix", "Auto approve has been enabled !!!");
            } else {
                SyMLogger.info(logger, sourceClass, "approveFix", "Auto approve has been not enabled !!!");
                // The flag is written before processQPPMs runs, so processing starts only after
                // this task's approval has been stored.
                SilentUpdateHelper.getInstance().updateDBValue("SilentUpdateDetailsExtn", "IS_FIX_APPROVED", Boolean.TRUE, new Criteria(Column.getColumn("SilentUpdateDetailsExtn", "TASK_ID"), taskId, QueryConstants.EQUAL));
                silentUpdate.processQPPMs();
            }
            // Both paths reach here, so true means the chosen path finished without an exception.
            return true;
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "approveFix", "Exception occurred : ", e);
            return false;
        }
    }

    /**
     * Records when the alert for a QPPM was first shown. The property key is "AlertMsgShownTrack."
     * plus the id, so id Q1 gives "AlertMsgShownTrack.Q1". An absent parameter gives
     * "AlertMsgShownTrack.null".
     */
    public void updateIsAlertMsgShownTrack(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!SYMClientUtil.isUserInAdminRole(request)) {
                SyMLogger.info(logger, sourceClass, "updateIsAlertMsgShownTrack", "Permission denied to change settings.");
                return;
            } else {
                SyMLogger.info(logger, sourceClass, "updateIsAlertMsgShownTrack", "DCSilentUpdateAction.updateIsAlertMsgShownTrack() action method called...!");
                String qppmUniqueId = request.getParameter("qppmUniqueId");
                SyMLogger.info(logger, sourceClass, "updateIsAlertMsgShownTrack", "UpdateIsAlertMsgShownTrack qppmUniqueId : " + qppmUniqueId);
                String trackKey = "AlertMsgShownTrack." + qppmUniqueId;
                // A null here means no time has been stored yet under this key for this customer.
                // Any stored value, even an old one, blocks the write below.
                String value = SilentUpdateHelper.getInstance().customerSpecificProps(trackKey);
                // record only the first time the alert was shown
                if (value == null) {
                    // Stores the time as Date.toString text in the server's default time zone, not
                    // as epoch milliseconds.
                    SilentUpdateHelper.getInstance().updateCustomerConfigProps(trackKey, new Date().toString());
                    SyMLogger.info(logger, sourceClass, "updateIsAlertMsgShownTrack", "Is alert msg shown track has been added : " + qppmUniqueId);
                }
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "updateIsAlertMsgShownTrack", "Exception occurred : ", e);
        }
    }
}
