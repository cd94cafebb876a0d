/*
 * Serves the patch-management REST API. Each public method takes an APIRequest, reads its
 * parameter map and servlet request, and returns a JSONObject or JSONArray describing the outcome.
 * Scans, downloads, approvals and declines are handed to TaskScheduler or the scheduler API to run
 * asynchronously, so those replies only report that the work started. installPatches and the APD
 * task methods instead fill Struts form beans and request or session attributes that the
 * configuration layer consumes. On failure most methods put error_code, error and
 * error_description into the reply and also record the code and message in the APIUtil singleton;
 * the customer is looked up from CustomerInfoUtil on every call.
 */
package com.adventnet.sym.server.patch.api;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.report.CustomerPatchReportHandler;
import com.adventnet.sym.server.patch.task.TaskScheduler;
import com.adventnet.sym.server.patch.util.PatchAPIUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.admin.APDSettingsAction;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.PatchConfigurationAPIDataCollector;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.APIUtil;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.ModuleConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields hold only loggers, the two alert schedule names and helper objects. Request data
 * stays in local variables, so no method keeps per-call state on the instance. Failure details go
 * both into each reply and into the APIUtil singleton through setErrorCode and setErrorMessage, so
 * a caller can read the last error from either place.
 */
public class PatchAPIDataCollector {

    private String className = PatchAPIDataCollector.class.getName();
    /**
     * Class-named logger used by checkForError, setErrorDetails and createTargetDataJSON, and for
     * the notification and collection-request messages that the APD task methods write.
     */
    private Logger logger = Logger.getLogger(className);
    private Logger reportlogger = Logger.getLogger("PatchReportsLogger");
    /**
     * Receives deployment traces from installPatches, such as patch and resource lists,
     * auto-populated patches and failures, plus the audit lines written when APD tasks are created
     * or modified.
     */
    private Logger actionLogger = Logger.getLogger("PatchActionLogger");

    private static Logger out = Logger.getLogger("ConfigLogger");
    private static Logger configActionlog = Logger.getLogger("ConfigActionLogger");
    private static Logger apdlogger = Logger.getLogger("AutomaticPatchDeploymentLogger");
    private static Logger patchactionLogger = Logger.getLogger("PatchActionLogger");
    /**
     * Alert name passed to SchedulerUtil.addNotificationScheduler for an APD task's failure
     * notification. createAPDTask and modifyAPDTask both use it, and the schedule id it returns is
     * stored as the failure-notify task id in the report settings.
     */
    public final String alertName = "apd-alert";
    /**
     * Alert name for the daily report notification schedule of an APD task. It is paired with the
     * report interval, and the resulting schedule id is stored as the report-notify task id.
     */
    public final String dailyAlertName = "apd-daily-alert";

    AlertsUtil alertUtil = new AlertsUtil();
    /**
     * Singleton event logger. createAPDTask and modifyAPDTask record the task-added and
     * task-modified events through it, with the task name as the remark argument and the current
     * customer id.
     */
    DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();

    /**
     * Queues an immediate patch scan and reports only that it started, not its result. With a
     * non-empty "resourceids" array, the ids are run through getDeviceList against
     * ManagedComputer.RESOURCE_ID, so only devices that query returns are scanned. With no array
     * or an empty one, every device whose Resource.CUSTOMER_ID equals the current customer is
     * scanned. Any exception inside the try, including a non-numeric id, becomes error 3009 in
     * both the reply and APIUtil.
     */
    public JSONObject scanAll(APIRequest apiRequest) throws Exception {
        JSONObject scanSummary = new JSONObject();
        // The cast sits outside the try, so a "resourceids" value that is not a JSONArray throws
        // ClassCastException to the caller instead of producing the 3009 reply.
        JSONArray resIds = (JSONArray) apiRequest.getParameterList().get("resourceids");
        try {
            ArrayList<Long> resourceList = new ArrayList<Long>();
            if (resIds != null) {
                resourceList = convertAsLongList(resIds);
            }
            // An empty array gives an empty list, so [] is treated like no list at all and the
            // scan widens to the whole customer. For example, resourceids [] scans every device of
            // the current customer rather than none.
            if (resourceList != null && !resourceList.isEmpty()) {
                Criteria custCri = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"),
                        resourceList.toArray(new Long[resourceList.size()]), QueryConstants.IN);
                // The scheduled list is what getDeviceList returns for the IN criteria, not the
                // raw input. Ids that the query does not match are left out of the scan without
                // any error being reported.
                resourceList = PatchUtil.getInstance().getDeviceList(custCri);
            } else {
                Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                Criteria custCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                resourceList = PatchUtil.getInstance().getDeviceList(custCri);
            }

            // The servlet request is passed to TaskScheduler together with the device list. The
            // call returns once the scan is scheduled, after which the success status is written.
            new TaskScheduler().scheduleSystemScanNow(resourceList, apiRequest.getHttpServletRequest());
            scanSummary.put("status", "Scan initiated successfully");
        } catch (Exception exp) {
            // The stack trace is printed and nothing else is logged; the caller sees the failure
            // only through the 3009 reply keys and the APIUtil error code and message.
            exp.printStackTrace();
            scanSummary.put("error_code", "3009");
            scanSummary.put("error", "Patch Scan Failed");
            scanSummary.put("error_description", "Patch Scan Failed");
            APIUtil.getInstance().setErrorCode("3009".toString());
            APIUtil.getInstance().setErrorMessage("Patch Scan Failed");
        }
        return scanSummary;
    }

    /**
     * Behaves exactly like scanAll: the same "resourceids" parameter decides between a device list
     * and a customer-wide scan, and the same reply and 3009 error are returned.
     */
    public JSONObject scanComputers(APIRequest apiRequest) throws Exception {
        JSONObject scanSummary = scanAll(apiRequest);
        return scanSummary;
    }

    /**
     * Schedules an immediate download of the patches in "patchids" and replies as soon as
     * scheduling returns. A missing list and any conversion or scheduling failure both give error
     * 3004, differing only in error_description, and each path sets the APIUtil code and message
     * as well.
     */
    public JSONObject downloadPatches(APIRequest apiRequest) throws Exception {
        JSONObject patchDownloadSummary = new JSONObject();
        // Read outside the try, so a value that is not a JSONArray throws ClassCastException to
        // the caller rather than becoming a 3004 reply.
        JSONArray patchIdList = (JSONArray) apiRequest.getParameterList().get("patchids");
        try {
            // A missing "patchids" parameter stops here with "No Patches Specified" before
            // anything is scheduled.
            if (patchIdList == null || patchIdList.toString().equals("")) {
                patchDownloadSummary.put("error_code", "3004");
                patchDownloadSummary.put("error", "Download Failed");
                patchDownloadSummary.put("error_description", "No Patches Specified");
                APIUtil.getInstance().setErrorCode("3004".toString());
                APIUtil.getInstance().setErrorMessage("Download Failed");
                return patchDownloadSummary;
            } else {
                // Each element is read with getLong, so an id that is neither a number nor a
                // numeric string throws JSONException and lands in the catch below as "Patch
                // Download Failed".
                ArrayList<Long> patchList = convertAsLongList(patchIdList);
                // The converted ids go to scheduleDownloadNow together with the literal "false", a
                // null argument and the servlet request. The reply reports initiation only.
                new TaskScheduler().scheduleDownloadNow(patchList, "false", null, apiRequest.getHttpServletRequest());
                patchDownloadSummary.put("status", "Download initiated successfully");
                return patchDownloadSummary;
            }
        } catch (Exception e) {
            
            e.printStackTrace();
            patchDownloadSummary.put("error_code", "3004");
            patchDownloadSummary.put("error", "Download Failed");
            patchDownloadSummary.put("error_description", "Patch Download Failed");
            APIUtil.getInstance().setErrorCode("3004".toString());
            APIUtil.getInstance().setErrorMessage("Download Failed");
            return patchDownloadSummary;
        }
    }

    /**
     * Serves both approval and unapproval: an "operation" parameter equal to "approvepatch"
     * selects approve, and any other value selects unapprove, which is how unapprovePatches reuses
     * it. When the current customer has the PATCH_APPROVAL general setting off, it answers error
     * 3005. Otherwise it queues PatchApprovalTask on the patchPool pool with the patch ids,
     * customer, user and direction, and replies "Initiated Successfully" without waiting for the
     * task.
     */
    public JSONObject approvePatches(APIRequest apiRequest) throws Exception {
        Boolean isApproveBool = false;
        // "operation" is read before the try, so a missing parameter throws NullPointerException
        // to the caller instead of producing a 3005 reply.
        if(apiRequest.getParameterList().get("operation").toString().equals("approvepatch")) {
            isApproveBool = true;
        }
        // The direction is fixed here. It travels to the task under "isApprove", and the same flag
        // chooses the approval or unapproval wording of the report error text below.
        Boolean isApprove = isApproveBool;
        JSONObject patchApprovalSummary = new JSONObject();
        try {
            // The customer id is turned into a String and parsed back, which yields the same Long.
            // A null customer id throws here and is reported as "Patch Approval Failed".
            String selectedCustomer = CustomerInfoUtil.getInstance().getCustomerId().toString();
            Long customerID = Long.parseLong(selectedCustomer);
            // getApprovalSettings maps this same setting to "manual" when true and to "automatic"
            // when false. So the API accepts approve and unapprove calls only for customers whose
            // approval is manual.
            boolean isManualPatchApproveEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerID, "PATCH_APPROVAL");
            if (!isManualPatchApproveEnabled) {
                patchApprovalSummary.put("error_code", "3005");
                patchApprovalSummary.put("error", "Approve Failed");
                patchApprovalSummary.put("error_description", "Manual patch approval not enabled for the customer");
                APIUtil.getInstance().setErrorCode("3005".toString());
                APIUtil.getInstance().setErrorMessage("Approve Failed");
                return patchApprovalSummary;
            }
            
			// Patch ids are checked only after the approval setting, so a customer with automatic
			// approval gets the setting error even when no ids are given.
			JSONArray patchIdList = (JSONArray) apiRequest.getParameterList().get("patchids");
            if (patchIdList == null || patchIdList.toString().equals("")) {
                patchApprovalSummary.put("error_code", "3005");
                patchApprovalSummary.put("error", "Approve Failed");
                patchApprovalSummary.put("error_description", "No Patches Specified");
                APIUtil.getInstance().setErrorCode("3005");
                APIUtil.getInstance().setErrorMessage("Approve Failed"); 
                return patchApprovalSummary;
            } else {
                ArrayList<Long> patchLists = convertAsLongList(patchIdList);
                // A separate ArrayList is built from the converted ids, so the list handed to the
                // asynchronous task is its own object.
                ArrayList<Long> patchList = new ArrayList(patchLists);
                
                patchApprovalSummary.put("status", "Initiated Successfully");
                // "userid" must be a Long and "username" a String in the parameter map. Any other
                // type throws ClassCastException, which becomes the 3005 "Patch Approval Failed"
                // reply.
                Long userID = (Long) apiRequest.getParameterList().get("userid");
                String userName = (String) apiRequest.getParameterList().get("username");
                // taskInfoMap names the task, gives the current time as its scheduler time and
                // places it in the patchPool pool, so the work starts right away and off the
                // request thread.
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", "PatchApprovalTask");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                taskInfoMap.put("poolName", "patchPool");
                // These properties are the task's arguments: the copied patch list, the numeric
                // customer id, the user id and name, and the approve-or-unapprove flag.
                Properties taskProp = new Properties();
                taskProp.put("patchList", patchList);
                taskProp.put("customerID", customerID);
                taskProp.put("userID", userID);
                taskProp.put("userName", userName);
                taskProp.put("isApprove", isApprove);
                taskProp.put("userId", userID);
                taskProp.put("isApprove", isApprove);
                // The task class is named by its fully qualified name and runs asynchronously, so
                // the reply cannot say which patches were approved. Per-patch outcomes are built
                // separately by getPatchApprovalSummary from CustomerPatchStatus.
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.api.PatchApprovalTask", taskInfoMap, taskProp);
                if (patchApprovalSummary == null) {
                    patchApprovalSummary.put("error_code", "3008");
                    patchApprovalSummary.put("error", "Error Generating Report");
                    if (isApprove) {
                        patchApprovalSummary.put("error_description", "Unable to generate patch approval report");
                    } else {
                        patchApprovalSummary.put("error_description", "Unable to generate patch unapproval report");
                    }
                    APIUtil.getInstance().setErrorCode("3008".toString());
                    APIUtil.getInstance().setErrorMessage("Error Generating Report");
                }
                return patchApprovalSummary;
            }
            
        } catch (Exception e) {
            // Any failure inside the try, such as a bad id, a failed setting lookup or a
            // scheduling error, gives error 3005 "Patch Approval Failed" in both the reply and
            // APIUtil.
            e.printStackTrace();
            patchApprovalSummary.put("error_code", "3005");
            patchApprovalSummary.put("error", "Approve Failed");
            patchApprovalSummary.put("error_description", "Patch Approval Failed");
            APIUtil.getInstance().setErrorCode("3005".toString());
            APIUtil.getInstance().setErrorMessage("Approve Failed");
            return patchApprovalSummary;
        }
    }

    /**
     * Builds a per-patch result array from the CustomerPatchStatus rows whose PATCH_ID is in
     * patchList. For an approval, STATUS_ID 211 yields success, 223 yields error 3005, and any
     * other status yields no entry. For an unapproval, every found row yields error 3006. When no
     * row matches at all, approval marks every requested id as error 3005 and unapproval marks
     * every id as success. Returns null on a DataAccessException or JSONException, so callers must
     * check for null.
     */
    public JSONArray getPatchApprovalSummary(ArrayList<Long> patchList, Boolean isApprove) {
        JSONArray patchApprovalSummary = new JSONArray();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomerPatchStatus"));
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            // patchList must be non-null; its elements become the IN values of the query.
            Criteria c = new Criteria(new Column("CustomerPatchStatus", "PATCH_ID"), (patchList.toArray()), QueryConstants.IN);
            selectQuery.setCriteria(c);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            // Entries follow the DataObject's row order, not the order of patchList. While other
            // rows exist, a requested id without a row gets no entry at all.
            if (!dataObject.isEmpty()) {
                if (isApprove) {
                    Iterator status = dataObject.getRows("CustomerPatchStatus");
                    Row r = null;
                    while (status.hasNext()) {
                        r = (Row) status.next();
                        Long patchId = (Long) r.get("PATCH_ID");
                        int approvalStatus = (Integer) r.get("STATUS_ID");
                        // Example: rows (101, 211) and (102, 223) give [{patch_id 101, success},
                        // {patch_id 102, error, 3005}]. APIUtil is then left holding error 3005
                        // because one row failed.
                        if (approvalStatus == 211) {
                            JSONObject temp = new JSONObject();
                            temp.put("patch_id", patchId);
                            temp.put("status", "success");
                            patchApprovalSummary.put(temp);
                        } else if (approvalStatus == 223) {
                            JSONObject temp = new JSONObject();
                            temp.put("patch_id", patchId);
                            temp.put("status", "error");
                            temp.put("error_code", "3005");
                            temp.put("error_description", "Approve Failed");
                            patchApprovalSummary.put(temp);
                            APIUtil.getInstance().setErrorCode("3005".toString());
                            APIUtil.getInstance().setErrorMessage("Approve Failed");
                        }

                    }
                } else {
                    // On unapproval, every row still present for a requested patch counts as a
                    // failure with code 3006, whatever its STATUS_ID.
                    Iterator status = dataObject.getRows("CustomerPatchStatus");
                    Row r = null;
                    while (status.hasNext()) {
                        r = (Row) status.next();
                        Long patchId = (Long) r.get("PATCH_ID");
                        JSONObject temp = new JSONObject();
                        temp.put("patch_id", patchId);
                        temp.put("status", "error");
                        temp.put("error_code", "3006");
                        temp.put("error_description", "Unapprove Failed");
                        patchApprovalSummary.put(temp);
                        APIUtil.getInstance().setErrorCode("3006".toString());
                        APIUtil.getInstance().setErrorMessage("Unapprove Failed");
                    }
                }
            } else {
                // An empty result reads as failure for approval and as success for unapproval. For
                // example, unapproving [7, 8] with no rows gives two success entries and leaves
                // APIUtil untouched.
                if (isApprove) {
                    for (int i = 0; i < patchList.size(); i++) {
                        JSONObject temp = new JSONObject();
                        temp.put("patch_id", patchList.get(i));
                        temp.put("status", "error");
                        temp.put("error_code", "3005");
                        temp.put("error_description", "Approve Failed");
                        patchApprovalSummary.put(temp);
                        APIUtil.getInstance().setErrorCode("3005".toString());
                        APIUtil.getInstance().setErrorMessage("Approve Failed");
                    }

                } else {
                    for (int i = 0; i < patchList.size(); i++) {
                        JSONObject temp = new JSONObject();
                        temp.put("patch_id", patchList.get(i));
                        temp.put("status", "success");
                        patchApprovalSummary.put(temp);
                    }
                }

            }
            return patchApprovalSummary;
        } catch (DataAccessException ex) {
            // Both catch blocks log at SEVERE with no message and return null instead of a partial
            // array.
            Logger.getLogger(PatchAPIDataCollector.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (JSONException ex) {
            Logger.getLogger(PatchAPIDataCollector.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Queues PatchDeclineTask on the patchPool pool with the requested ids and the calling user,
     * and replies "Initiated Successfully" without waiting. Unlike approvePatches, it consults no
     * customer setting. Only a missing "patchids" list gives error 3007 "No Patches Specified",
     * and any exception gives 3007 "Patch Decline Failed!".
     */
    public JSONObject declinePatches(APIRequest apiRequest) throws Exception {
        JSONObject patchDeclineSummary = new JSONObject();
        try {
        	JSONArray patchIdList = (JSONArray) apiRequest.getParameterList().get("patchids");
            // Only null is rejected here. An empty array goes on to queue a task with an empty
            // patch list.
            if (patchIdList == null) {
                patchDeclineSummary.put("error_code", "3007");
                patchDeclineSummary.put("error", "Decline Failed");
                patchDeclineSummary.put("error_description", "No Patches Specified");
                APIUtil.getInstance().setErrorCode("3007".toString());
                APIUtil.getInstance().setErrorMessage("Decline Failed");
                return patchDeclineSummary;
            } else {
            	ArrayList<Long> patchLists = convertAsLongList(patchIdList);
               // The task receives its own ArrayList copy of the converted ids.
               ArrayList<Long> patchList = new ArrayList(patchLists);

                patchDeclineSummary.put("status", "Initiated Successfully");
                Long userID = (Long) apiRequest.getParameterList().get("userid");
                String userName = (String) apiRequest.getParameterList().get("username");
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", "PatchDeclineTask");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                taskInfoMap.put("poolName", "patchPool");
                Properties taskProp = new Properties();
                taskProp.put("patchList", patchList);
                // The original JSONArray travels too, under "patchIDList", alongside the Long list
                // under "patchList".
                taskProp.put("patchIDList", patchIdList);
                taskProp.put("userID", userID);
                taskProp.put("userName", userName);
                // Scheduling is asynchronous. The reply carries only the initiation status, and
                // the decline outcome is not reported back through this method.
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.api.PatchDeclineTask", taskInfoMap, taskProp);
                if (patchDeclineSummary == null) {
                    patchDeclineSummary = new JSONObject();
                    patchDeclineSummary.put("error_code", "3008");
                    patchDeclineSummary.put("error", "Error Generating Report");
                    patchDeclineSummary.put("error_description", "Unable to generate decline report!");
                    APIUtil.getInstance().setErrorCode("3008".toString());
                    APIUtil.getInstance().setErrorMessage("Error Generating Report");
                }
                return patchDeclineSummary;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            if (patchDeclineSummary == null) {
                patchDeclineSummary = new JSONObject();
            }
            // Every failure inside the try, including a non-numeric id or a scheduling error, ends
            // here as 3007 in both the reply and APIUtil.
            patchDeclineSummary.put("error_code", "3007");
            patchDeclineSummary.put("error", "Decline Failed");
            patchDeclineSummary.put("error_description", "Patch Decline Failed!");
            APIUtil.getInstance().setErrorCode("3007".toString());
            APIUtil.getInstance().setErrorMessage("Decline Failed");
            return patchDeclineSummary;
        }
    }

    /**
     * Builds per-patch decline results. Each DeclinedPatches row for a requested id is a success,
     * each requested id with no row is error 3007 "Decline Failed", and each id in
     * invalidPatchList is error 3007 "No Such Patch!". patchList is changed in place because found
     * ids are removed from it. Example: patchList [5, 6, 7] with rows for 5 and 7 and
     * invalidPatchList [9] gives 5 and 7 as success, then 6 as failed, then 9 as no such patch.
     * Returns null on a DataAccessException or JSONException.
     */
    private JSONArray getPatchDeclineSummary(ArrayList patchList, ArrayList invalidPatchList) {
        JSONArray patchDeclineSummary = new JSONArray();
        Long patchListLong[] = new Long[patchList.size()];
        // toArray into a Long[] requires every element to be a Long. Any other element type throws
        // ArrayStoreException, which is not caught here.
        patchListLong = (Long[]) patchList.toArray(patchListLong);
        ArrayList<Long> declineListInDB = new ArrayList<Long>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeclinedPatches"));
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            Criteria c = new Criteria(new Column("DeclinedPatches", "PATCH_ID"), patchListLong, QueryConstants.IN);
            selectQuery.setCriteria(c);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                Iterator status = dataObject.getRows("DeclinedPatches");
                Row r = null;
                while (status.hasNext()) {
                    r = (Row) status.next();
                    Long patchId = (Long) r.get("PATCH_ID");
                    JSONObject temp = new JSONObject();
                    temp.put("patch_id", patchId);
                    temp.put("status", "success");
                    patchDeclineSummary.put(temp);
                    // Ids found in the table are collected so they can be removed from patchList
                    // afterwards, leaving only the ids that were not declined.
                    declineListInDB.add(patchId);
                }
            }
            // When every requested id has a row, the sizes match and patchList is left untouched.
            // Otherwise removeAll strips the found ids from the caller's own list.
            if (declineListInDB.size() != patchList.size()) {
                patchList.removeAll(declineListInDB);
                if (!patchList.isEmpty()) {
                    for (int i = 0; i < patchList.size(); i++) {
                        Long patchId = (Long) patchList.get(i);
                        JSONObject temp = new JSONObject();
                        temp.put("patch_id", patchId);
                        temp.put("status", "error");
                        temp.put("error_code", "3007");
                        temp.put("error_description", "Decline Failed");
                        // APIUtil is set once per failed id, so it ends up holding code 3007
                        // whenever at least one id was not declined.
                        APIUtil.getInstance().setErrorCode("3007");
                        APIUtil.getInstance().setErrorMessage("Decline Failed");
                        patchDeclineSummary.put(temp);
                    }
                }
            }
            // invalidPatchList must be non-null. Its entries are appended after the database
            // results, so failures for unknown ids come last in the array.
            if (!invalidPatchList.isEmpty()) {
                for (int i = 0; i < invalidPatchList.size(); i++) {
                    Long patchId = (Long) invalidPatchList.get(i);
                    JSONObject temp = new JSONObject();
                    temp.put("patch_id", patchId);
                    temp.put("status", "error");
                    temp.put("error_code", "3007");
                    temp.put("error_description", "No Such Patch!");
                    APIUtil.getInstance().setErrorCode("3007".toString());
                    APIUtil.getInstance().setErrorMessage("Decline Failed");
                    patchDeclineSummary.put(temp);
                }
            }
            return patchDeclineSummary;
        } catch (DataAccessException ex) {
            Logger.getLogger(PatchAPIDataCollector.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (JSONException ex) {
            Logger.getLogger(PatchAPIDataCollector.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Delegates to approvePatches, whose direction comes from the "operation" parameter. So this
     * unapproves only when that value is not "approvepatch", and its reply and error codes are
     * those of approvePatches.
     */
    public JSONObject unapprovePatches(APIRequest apiRequest) throws Exception {
        JSONObject patchUnapprovalSummary = approvePatches(apiRequest);
        return patchUnapprovalSummary;
    }

    /**
     * Prepares a patch install or uninstall and hands it to
     * PatchConfigurationAPIDataCollector.initSingleConfig, whose result becomes the reply. Given
     * only patches, the targets are the resources those patches map to; given only resources, the
     * patches are those resources' missing patches; given both, both are used as supplied. Results
     * reach the configuration layer through request attributes and the session counts
     * ResourceCount and PatchCount. Rejections and exceptions use error 3010, except an uninstall
     * without patches, which uses 3014.
     */
    public JSONObject installPatches(APIRequest apiRequest) throws Exception {
        JSONObject patchInstallSummary = new JSONObject();
        JSONArray patchIdList = (JSONArray) apiRequest.getParameterList().get("patchids");
        // Both arrays are read before the try, so a value of the wrong type throws
        // ClassCastException to the caller instead of producing a 3010 reply.
        JSONArray resIdList = (JSONArray) apiRequest.getParameterList().get("resourceids");
        try {
            Boolean isOnlyApproved = false;
            // "isOnlyApproved" is optional and must be a Boolean when present. When it is absent,
            // every requested patch is kept.
            if (apiRequest.getParameterList().get("isOnlyApproved") != null) {
                isOnlyApproved = (Boolean) apiRequest.getParameterList().get("isOnlyApproved");
            }
            // With isOnlyApproved, patchIdList is replaced by those requested ids that
            // getApprovedPatchListOnlyPatches reports as approved for "CustomerId". Example: ids
            // [1, 2, 3] with only 2 approved leave patchIdList [2]. If none are approved, the list
            // is set to null, which produces error 3010 "No Patches have been approved" below.
            if (isOnlyApproved) {
                Long customerId = (Long) apiRequest.getParameterList().get("CustomerId");
                if (patchIdList != null) {
                    ArrayList patchesList = convertAsLongList(patchIdList);
                    Long[] patchesArray = (Long[]) patchesList.toArray(new Long[patchesList.size()]);
                    ArrayList approvedPatches = new PatchConfigUtil().getApprovedPatchListOnlyPatches(customerId, patchesArray);
                    patchIdList = new JSONArray();
                    if (approvedPatches.size() == 0) {
                        patchIdList = null;
                    } else {
                        for (int i = 0; i < approvedPatches.size(); i++) {
                            patchIdList.put(approvedPatches.get(i));
                        }
                    }
                }
            }
            // Both lists start empty so that the size and isEmpty checks further down work even
            // when a parameter was absent.
            List patchList = new ArrayList();
            List resList = new ArrayList();
            if (patchIdList != null) {
                patchList = convertAsLongList(patchIdList);
            }
            if (resIdList != null) {
                resList = convertAsLongList(resIdList);
            }
            // Patches filtered away to nothing fail here even when resources were given, so
            // isOnlyApproved never falls back to deploying the resources' missing patches.
            if (patchIdList == null && isOnlyApproved) {
                patchInstallSummary.put("error_code", "3010");
                patchInstallSummary.put("error", "Patch Installation Failed");
                patchInstallSummary.put("error_description", "No Patches have been approved");
                APIUtil.getInstance().setErrorCode("3010".toString());
                APIUtil.getInstance().setErrorMessage("Patch Installation Failed");
                return patchInstallSummary;
            }
            // With neither list there is nothing to derive the other from, so the request is
            // rejected.
            if (patchIdList == null && resIdList == null) {
                patchInstallSummary.put("error_code", "3010");
                patchInstallSummary.put("error", "Patch Installation Failed");
                patchInstallSummary.put("error_description", "No Patches and Resources Specified");
                APIUtil.getInstance().setErrorCode("3010".toString());
                APIUtil.getInstance().setErrorMessage("Patch Installation Failed");
                return patchInstallSummary;
            }
            String patchOperation = "PATCH_INSTALL";
            String configName = "PATCH_INSTALL";
            // equals is called on the raw parameter, so a missing "operation" throws
            // NullPointerException, which the catch below reports as a 3010 failure. Any value
            // other than "uninstallpatch" means install.
            if (apiRequest.getParameterList().get("operation").equals("uninstallpatch")) {
                patchOperation = "PATCH_UNINSTALL";
                configName = "PATCH_UNINSTALL";
                // An uninstall cannot derive patches from resources, so it needs explicit patch
                // ids and fails with 3014 without them.
                if (patchIdList == null) {
                    patchInstallSummary.put("error_code", "3014");
                    patchInstallSummary.put("error", "Patch Uninstallation Failed");
                    patchInstallSummary.put("error_description", "No Patches Specified");
                    APIUtil.getInstance().setErrorCode("3014".toString());
                    APIUtil.getInstance().setErrorMessage("Patch Uninstallation Failed");
                    return patchInstallSummary;
                }
                actionLogger.log(Level.INFO, "Uninstall Patch Deployment initiated for patches :: " + patchIdList);
            }
            // The attribute takes the operation as it stands here. The Mac and Linux names chosen
            // below change only the local patchOperation and configName.
            apiRequest.getHttpServletRequest().setAttribute("patchOperation", patchOperation);
            // platFormID stays 1 unless the patch or resource platform below turns out to be Mac
            // (2) or Linux (3). It is passed to initSingleConfig together with configName.
            int platFormID = 1;
            int patchesCount = 0;
            int systemsCount = 0;
            if (!(patchIdList == null || patchIdList.toString().equals(""))) {

                // isSamePlatform returns true at once for a single patch. For several patches it
                // requires the same platform and the same patch type, since one configuration is
                // built for all of them.
                if (!isSamePlatform(patchList, "PATCH")) {
                    patchInstallSummary.put("error_code", "3010");
                    patchInstallSummary.put("error", "Patch Installation Failed");
                    patchInstallSummary.put("error_description", "Specified Patches are not of the same platform/type");
                    APIUtil.getInstance().setErrorCode("3010".toString());
                    APIUtil.getInstance().setErrorMessage("Patch Installation Failed");
                    return patchInstallSummary;
                }

                actionLogger.log(Level.INFO, "Deployment initiated for patches :: " + patchIdList);

                // The first patch stands for all of them, which the isSamePlatform check above
                // makes valid.
                Long oneOfthePatchId = (Long) patchList.get(0);
                int platForm = EPMDataProvider.getInstance().getPlatformType(oneOfthePatchId);
                // For a Mac or Linux patch this selects the platform's config. A PATCH_UNINSTALL
                // operation and config are kept, so the uninstall branch below still matches.
                if (platForm == PatchConstants.MAC_PLATFORM) {
                    configName = configName.equals("PATCH_UNINSTALL") ? configName : "MAC_PATCH_INSTALL";
                    platFormID = 2;
                    patchOperation = patchOperation.equals("PATCH_UNINSTALL") ? patchOperation : "MAC_PATCH_INSTALL";
                } else if (platForm == PatchConstants.LINUX_PLATFORM) {
                    configName = configName.equals("PATCH_UNINSTALL") ? configName : "LINUX_PATCH_INSTALL";
                    platFormID = 3;
                    patchOperation = patchOperation.equals("PATCH_UNINSTALL") ? patchOperation : "LINUX_PATCH_INSTALL";
                }
                 // With patches but no resources, the targets are looked up from the patches for
                 // the current customer and "loginid". The clone gives the PatchUtil calls their
                 // own list, so patchList itself is not passed to them.
                 if (resIdList == null || resIdList.toString().equals("")) {
                     List copyPatchList = (ArrayList) ((ArrayList) patchList).clone();
                    Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
                    Long loginId = (Long) apiRequest.getParameterList().get("loginid");
                    // Uninstalling declined patches uses the resources those patches are installed
                    // on. Any other uninstall asks getResourceForPatches with status 201, while an
                    // install asks it with status 202.
                    if(patchOperation.equals("PATCH_UNINSTALL")){
                        int count = copyPatchList.size();
                        // With an empty patch array the count is 0, no lookup runs and resList
                        // stays empty.
                        if(count != 0){
                            Long[] patches = new Long[count];
                            for(int i=0;i<count;i++){
                                Long patchID = ((Long)(copyPatchList.get(i)));
                                patches[i]= patchID;
                            }
                            if(PatchUtil.getInstance().isDeclinedPatches(patches, customerID)){
                                resList  = PatchUtil.getInstance().getInstalledResourceForDeclinePatches(copyPatchList, customerID);
                            }else{
                                resList = PatchUtil.getInstance().getResourceForPatches(copyPatchList, customerID, 201, loginId);
                            }
                        } 
                    }else{
                       resList = PatchUtil.getInstance().getResourceForPatches(copyPatchList, customerID, 202, loginId);
                    }
                    // Builds a comma-separated id string without a leading separator: resList [11,
                    // 12, 13] gives "11,12,13".
                    String resourceString = null;
                    systemsCount = resList.size();
                    for (int i = 0; i < systemsCount; i++) {
                        if (resourceString == null) {
                            resourceString = resList.get(i).toString();
                        } else {
                            resourceString = resourceString + "," + resList.get(i).toString();
                        }
                    }
                    // includeValue and isDeclineView are set only when at least one target was
                    // found. With none, neither attribute is set.
                    if (!(resourceString == null || resourceString.equalsIgnoreCase(""))) {
                        apiRequest.getHttpServletRequest().setAttribute("includeValue", resourceString);
                        apiRequest.getHttpServletRequest().setAttribute("isDeclineView", "true");
                    }
                }

            }

            // With explicit resources, the first resource's OS platform decides an install's config name.
            // Unlike the patch branch, patchOperation is not changed here. If patches were also
            // given, this overrides the platform chosen from them.
            if (!(resIdList == null || resIdList.toString().equals(""))) {

                // resList here is still the converted "resourceids" array, because the patch
                // branch above replaces it only when no resources were given.
                if (!isSamePlatform(resList, "RESOURCE")) {
                    patchInstallSummary.put("error_code", "3010");
                    patchInstallSummary.put("error", "Patch Installation Failed");
                    patchInstallSummary.put("error_description", "Specified resources are not of the same platform");
                    APIUtil.getInstance().setErrorCode("3010".toString());
                    APIUtil.getInstance().setErrorMessage("Patch Installation Failed");
                    return patchInstallSummary;
                }
                systemsCount = resList.size();
                Long oneOftheResourceId = (Long) resList.get(0);
                int osPlatformType = PatchUtil.getInstance().getPlatFormIdForResource(oneOftheResourceId);
                if (osPlatformType == PatchConstants.MAC_PLATFORM) {
                    configName = configName.equals("PATCH_UNINSTALL") ? configName : "MAC_PATCH_INSTALL";
                    platFormID = 2;
                } else if (osPlatformType == PatchConstants.LINUX_PLATFORM) {
                    configName = configName.equals("PATCH_UNINSTALL") ? configName : "LINUX_PATCH_INSTALL";
                    platFormID = 3;
                }
                actionLogger.log(Level.INFO, "Deployment initiated for resources :: " + resList);

                // The same comma join as in the patch branch writes the resource ids to
                // includeValue, for example [4, 9] giving "4,9", and sets isDeclineView alongside
                // it.
                String resourceString = null;
                systemsCount = resList.size();
                for (int i = 0; i < systemsCount; i++) {
                    if (resourceString == null) {
                        resourceString = resList.get(i).toString();
                    } else {
                        resourceString = resourceString + "," + resList.get(i).toString();
                    }
                }
                if (!(resourceString == null || resourceString.equalsIgnoreCase(""))) {
                    apiRequest.getHttpServletRequest().setAttribute("includeValue", resourceString);
                    apiRequest.getHttpServletRequest().setAttribute("isDeclineView", "true");
                }
            }
            // Auto-population applies only when resources came without patches. Any non-empty
            // patch array keeps the patches exactly as given.
            String isDeployPatch = "false";
            if ((patchIdList == null || patchIdList.toString().equals("")) && (resIdList != null && !resIdList.toString().equals(""))) {

                isDeployPatch = "true";

            }

            if (isDeployPatch.equals("true")) {
                // getMissingPatchForResource is called with PatchUtil.MISSING, a null customer id,
                // and a copy of resList, so the target list itself is not passed in.
                Long customerID = null;
                List resListTemp = new ArrayList();
                resListTemp.addAll(resList);
                // patchList now holds the resources' missing patches. These, not any input, become
                // patchStr, ExportPatchData and PatchCount.
                patchList = PatchUtil.getInstance().getMissingPatchForResource(resListTemp, PatchUtil.MISSING, null, customerID);
                actionLogger.log(Level.INFO, "Actual Auto Populate Patches :: " + patchList);
            }

            // For a non-empty patch list, the request gets patchStr and, as ExportPatchData, a
            // DataObject of the PATCHID, PATCHNAME, NOREBOOT and BULLETINID rows for those
            // patches. Otherwise ExportPatchData is set to null.
            if (patchList.size() > 0) {
                DataObject cddo = SyMUtil.getPersistence().constructDataObject();
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Patch"));
                Criteria criteria = null;
                // The separator here is ", ", unlike the "," used in includeValue: patches [7, 8]
                // give patchStr "7, 8".
                StringBuilder patchStrBuilder = new StringBuilder();
                for (int i = 0; i < patchList.size(); i++) {
                    patchStrBuilder.append(patchList.get(i));
                    if (i < patchList.size() - 1) {
                        patchStrBuilder.append(", ");
                    }
                }
                String patchStr = patchStrBuilder.toString();
                apiRequest.getHttpServletRequest().setAttribute("patchStr", patchStr);
                patchesCount = patchList.size();
                // The ids are copied into a Long[] for the IN criteria. Each element must be a
                // Long, or the cast throws and the request fails with 3010.
                Long[] patches = new Long[patchesCount];
                for (int i = 0; i < patchesCount; i++) {
                    Long patch = (Long) patchList.get(i);
                    patches[i] = patch;
                }
                Column column = Column.getColumn("Patch", "PATCHID");
                criteria = new Criteria(column, patches, QueryConstants.IN);
                selectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
                selectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHNAME"));
                selectQuery.addSelectColumn(Column.getColumn("Patch", "NOREBOOT"));
                selectQuery.addSelectColumn(Column.getColumn("Patch", "BULLETINID"));
                selectQuery.setCriteria(criteria);
                cddo = SyMUtil.getPersistence().get(selectQuery);

                apiRequest.getHttpServletRequest().setAttribute("ExportPatchData", cddo);

            } else {
                apiRequest.getHttpServletRequest().setAttribute("ExportPatchData", null);
            }
            // Only both lists being empty rejects the request. The description names the patch
            // side when patch ids were given, and the resource side when only resources were
            // given.
            if (patchList.isEmpty() && resList.isEmpty()) {
                patchInstallSummary.put("error_code", "3010");
                patchInstallSummary.put("error", "Patch Installation Failed");
                if (!(patchIdList == null || patchIdList.toString().equals(""))) {
                    patchInstallSummary.put("error_description", "Patch(es) already installed in all resources.");
                } else if (!(resIdList == null || resIdList.toString().equals(""))) {
                    patchInstallSummary.put("error_description", "Specified Resources do not have any missing patches");
                }
                APIUtil.getInstance().setErrorCode("3010".toString());
                APIUtil.getInstance().setErrorMessage("Patch Installation Failed");
                return patchInstallSummary;
            }
            actionLogger.log(Level.INFO, "Deployment Initiated successfully");
            // The counts are stored on the session, so they outlive this request, while the target
            // list and flags are request attributes.
            apiRequest.getHttpServletRequest().getSession().setAttribute("ResourceCount", resList.size());
            apiRequest.getHttpServletRequest().getSession().setAttribute("PatchCount", patchList.size());
            apiRequest.getHttpServletRequest().setAttribute("setTargetValues", "true");
            apiRequest.getHttpServletRequest().setAttribute("resIdList", resList);
            // The reply is whatever initSingleConfig returns for the chosen config name and
            // platform, with config type "Computer"; errors it reports pass straight to the
            // caller.
            patchInstallSummary = new PatchConfigurationAPIDataCollector().initSingleConfig(apiRequest, configName, platFormID, "Computer", true, false);

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception, including a ClassCastException on a parameter or a failed lookup, is
            // logged to actionLogger at SEVERE and reported as 3010.
            actionLogger.log(Level.SEVERE, "crash", ex);
            patchInstallSummary.put("error_code", "3010");
            patchInstallSummary.put("error", "Patch Installation Failed");
            patchInstallSummary.put("error_description", "Patch Installation Failed");
            APIUtil.getInstance().setErrorCode("3010".toString());
            APIUtil.getInstance().setErrorMessage("Patch Installation Failed");
        }
        return patchInstallSummary;
    }

    /**
     * Tokenizes str on delim and keeps each id only once, in order of first appearance. Example:
     * "101_en,102,101_fr" with "," gives [101, 102]. A token whose leading part is not a number
     * throws NumberFormatException to the caller.
     */
    private ArrayList convertAsLongList(String str, String delim) {
        StringTokenizer stt = new StringTokenizer(str, delim);
        ArrayList list = new ArrayList();
        while (stt.hasMoreTokens()) {
            String temp = stt.nextToken();
            // tokens may carry a language suffix after '_'; only the numeric id is kept
            String splitPatchWithlang[] = temp.split("_");
            Long actualPatch = Long.parseLong(splitPatchWithlang[0]);
            if (!list.contains(actualPatch)) {
                list.add(actualPatch);
            }
        }
        return list;

    }

    /**
     * Returns true at once for a single id. For "PATCH", both isPatchesFromSamePlatForm and
     * isPatchesFromSamePatchType must hold; for "RESOURCE", isResourcesFromSamePlatform must hold;
     * any other listType returns true without checks. The list must hold only Longs, or the
     * toArray call throws ArrayStoreException.
     */
    private boolean isSamePlatform(List valList, String listType) {
        Long[] valListLong = (Long[]) valList.toArray(new Long[valList.size()]);
        // An empty list has length 0, not 1, so it still goes to the helper checks for its type.
        if (valListLong.length == 1) {
            return true;
        }
        if (listType.equals("PATCH")) {
            if (EPMDataProvider.getInstance().isPatchesFromSamePlatForm(valListLong)) {
                if (EPMDataProvider.getInstance().isPatchesFromSamePatchType(valListLong)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else if (listType.equals("RESOURCE")) {
            if (PatchUtil.getInstance().isResourcesFromSamePlatform(valListLong)) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts a vulnerability database update unless one is already running, or a patch report or
     * patch decline is in progress. Each busy flag found adds its own message key and blocks the
     * start. When nothing is busy and the crawler flag is absent or "false", it creates a task
     * row, runs it at once, waits three seconds and re-reads the flag. If the update is then
     * running, the reply carries its sync type, start time and initiator. Any exception gives
     * error 3013.
     */
    public JSONObject updateDB(APIRequest apiRequest) throws Exception {
        JSONObject dbUpdateSummary = new JSONObject();
        try {
            // status becomes 1 when any of the three flags reads "true", in any letter case. All
            // three flags are checked, so the reply lists every reason that applies.
            int status = -1;
            String dbUpdateStatus = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");
            if ((dbUpdateStatus != null) && dbUpdateStatus.equalsIgnoreCase("true")) {
                dbUpdateSummary.put("db_status", "DB Update Already Running");
                status = 1;
            }
            String patchreportstatus = com.adventnet.sym.server.util.SyMUtil.getSyMParameter("patch_report_inprogress");
            if ((patchreportstatus != null) && patchreportstatus.equalsIgnoreCase("true")) {
                dbUpdateSummary.put("report_generation_status", "Patch Report Generation in progress");
                status = 1;
            }
            String declinepatchstatus = com.adventnet.sym.server.util.SyMUtil.getSyMParameter("decline_patch_inprogress");
            if ((declinepatchstatus != null) && declinepatchstatus.equalsIgnoreCase("true")) {
                dbUpdateSummary.put("patch_decline_status", "Patch Decline in progress");
                status = 1;
            }

            if (status != 1) {
                Long taskID = null;
                String userName = (String) apiRequest.getParameterList().get("username");
                if ((dbUpdateStatus == null) || (dbUpdateStatus.equalsIgnoreCase("false"))) {
                    Properties properties = new Properties();
                    properties.put("operationType", new Integer(5));
                    properties.put("userName", userName);
                    // createTaskDetailsDO turns operation type 5 and the user name into a
                    // TaskDetails row. Its TASK_ID is put back into the same Properties before
                    // executeNow, so the executor runs with the id of the row just created.
                    DataObject taskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(properties);
                    Row taskRow = taskDetailsDO.getRow("TaskDetails");
                    taskID = (Long) taskRow.get("TASK_ID");
                    properties.put("taskId", taskID);
                    DCTaskExecutor taskScheduler = new DCTaskExecutor();
                    taskScheduler.executeNow(properties);
                    // The pause gives the started task time to set the in-progress flag. The
                    // re-read below adds sync details only if the flag already reads "true" by
                    // then.
                    Thread.sleep(3000);
                }
                dbUpdateStatus = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");
                if ((dbUpdateStatus != null) && dbUpdateStatus.equalsIgnoreCase("true")) {
                    String recent_db_sync_type = com.adventnet.sym.server.util.SyMUtil.getSyMParameter("recent_db_sync_type");
                    String recent_db_sync_start_time = com.adventnet.sym.server.util.SyMUtil.getSyMParameter("recent_db_sync_start_time");
                    String recent_db_sync_done_by = com.adventnet.sym.server.util.SyMUtil.getSyMParameter("recent_db_sync_done_by");
                    // recent_db_sync_type holds an i18n key, translated with no arguments. The
                    // start time must parse as a long; otherwise the NumberFormatException becomes
                    // error 3013 even though the update was started.
                    dbUpdateSummary.put("sync_type", I18N.getMsg(recent_db_sync_type, new Object[0]));
                    dbUpdateSummary.put("sync_time", Long.parseLong(recent_db_sync_start_time));
                    dbUpdateSummary.put("sync_initiated_by", recent_db_sync_done_by);
                }
            }
        } catch (Exception e) {
            
            e.printStackTrace();
            dbUpdateSummary.put("error_code", "3013");
            dbUpdateSummary.put("error", "DB Update Failed");
            dbUpdateSummary.put("error_description", "DB Update Failed");
            APIUtil.getInstance().setErrorCode("3013".toString());
            APIUtil.getInstance().setErrorMessage("DB Update Failed");
        }
        return dbUpdateSummary;
    }

    /**
     * Reports the vulnerability database update state. While the crawler flag reads "true", the
     * reply is "In Progress" plus one entry per remark from getVulDBRemarksHash, each key passed
     * through getI18NedKey. Otherwise it gives the last update time parsed with "MMM dd,yyyy hh:mm
     * a", the last status, whether AutoUpdateDBScheduler is disabled and, if it is not, the next
     * run time. Exceptions are only printed, so the reply may be partial or empty.
     */
    public JSONObject getDBUpdateStatus(APIRequest apiRequest) {
        JSONObject dbSummary = new JSONObject();
        try {
            String dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");
            if ((dbupdate_inprogress != null) && (dbupdate_inprogress.equalsIgnoreCase("true"))) {
                dbSummary.put("db_update_status","In Progress");
				LinkedHashMap updateHash = PatchUtil.getVulDBRemarksHash();
                Iterator it = updateHash.entrySet().iterator();
                PatchUtil patchUtil = PatchUtil.getInstance();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key =  (String) entry.getKey();
                    String value = (String) entry.getValue();
					// Keys are translated before use, so two remarks whose translations match
					// write to one key and the later one wins.
					key = patchUtil.getI18NedKey(key);
                    dbSummary.put(key , value);
                }
            } else {
                Properties patchReportDetails = PatchUtil.getInstance().getPatchReportDetails();
                boolean isAutoUpdateDBSchedulerDisable = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("AutoUpdateDBScheduler");
                Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule("AutoUpdateDBScheduler");
                String dateFormat = "MMM dd,yyyy hh:mm a";
                // The stored time is a formatted string converted to a long with the same pattern
                // that getPatchSummary uses. An exception here leaves the reply with only the keys
                // added so far.
                Long date = DateTimeUtil.dateInLong((String) patchReportDetails.get("LATEST_DB_UPDATED_TIME"), dateFormat);
                dbSummary.put("last_db_update_time", date);
                dbSummary.put("last_db_update_status", patchReportDetails.get("LAST_UPDATE_STATUS"));
                dbSummary.put("is_auto_db_update_disabled", isAutoUpdateDBSchedulerDisable);
                // next_db_update_scheduled_time appears only when the scheduler is enabled, and a
                // null or -1 next run time is reported as 0.
                if (!isAutoUpdateDBSchedulerDisable) {
                    date = 0L;
                    if (nextExecTime != null && nextExecTime != -1L){
                        date = nextExecTime;
                    }
                    dbSummary.put("next_db_update_scheduled_time",date);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbSummary;
    }

    /**
     * Assembles the dashboard summary from report properties in six sections: patch, system,
     * vulnerability database, scan, APD and missing-patch severity. Each count is parsed from its
     * string property and becomes JSONObject.NULL when absent. The sections are added to the reply
     * only at the end, so any exception, such as a non-numeric count, leaves the returned object
     * empty rather than partly filled.
     */
    public JSONObject getPatchSummary(APIRequest apiRequest) {
        JSONObject patchSummary = new JSONObject();
        JSONObject systemSummary = new JSONObject();
        JSONObject dbSummary = new JSONObject();
        JSONObject scanSummary = new JSONObject();
        JSONObject apdSummary = new JSONObject();
        JSONObject missingPatchSeveritySummary = new JSONObject();
        JSONObject summary = new JSONObject();
        try {
            Properties patchReportDetails = PatchUtil.getInstance().getPatchReportDetails(apiRequest.getHttpServletRequest());
            // getAPDCount returns 0 on any failure, so the APD section always carries a number.
            int count = getAPDCount();
            String dbupdate_inprogress = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");
            boolean isAutoUpdateDBSchedulerDisable = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("AutoUpdateDBScheduler");
            String dateFormat = "MMM dd,yyyy hh:mm a";
            // Each count follows the same pattern: a missing property gives JSONObject.NULL, and a
            // present one must parse as an int or the whole summary is lost. For example,
            // APPLICABLE_PATCHES "42" gives 42.
            patchSummary.put("applicable_patches", patchReportDetails.getProperty("APPLICABLE_PATCHES") == null ? JSONObject.NULL : Integer.parseInt(patchReportDetails.getProperty("APPLICABLE_PATCHES")));
            patchSummary.put("missing_patches", patchReportDetails.getProperty("MISSING_PATCHES") == null ? JSONObject.NULL : Integer.parseInt(patchReportDetails.getProperty("MISSING_PATCHES")));
            patchSummary.put("installed_patches", patchReportDetails.getProperty("INSTALLED_PATCHES") == null ? JSONObject.NULL :Integer.parseInt(patchReportDetails.getProperty("INSTALLED_PATCHES")));
            patchSummary.put("new_patches", patchReportDetails.getProperty("NEW_PATCHES_COUNT") == null ? JSONObject.NULL : Integer.parseInt(patchReportDetails.getProperty("NEW_PATCHES_COUNT")));
            // Each generation-time key is first set to JSONObject.NULL and replaced only when
            // REPORT_GENERATED_ON exists. The same report time is parsed for the patch, system and
            // scan sections.
            Long date = -1L;
            patchSummary.put("patch_summary_report_generation_time",JSONObject.NULL);
            if (patchReportDetails.getProperty("REPORT_GENERATED_ON") != null) {
                date = DateTimeUtil.dateInLong(patchReportDetails.getProperty("REPORT_GENERATED_ON"), dateFormat);
                patchSummary.put("patch_summary_report_generation_time", date);
            }
            systemSummary.put("total_systems", patchReportDetails.getProperty("TOTAL_SYSTEMS") == null ? JSONObject.NULL : Integer.parseInt((String) patchReportDetails.get("TOTAL_SYSTEMS")));
            systemSummary.put("highly_vulnerable_systems", patchReportDetails.getProperty("HIGHLY_VULNERABLE_COUNT") == null ? JSONObject.NULL : Integer.parseInt((String) patchReportDetails.get("HIGHLY_VULNERABLE_COUNT")));
            systemSummary.put("moderately_vulnerable_systems", patchReportDetails.getProperty("MODERATE_VULNERABLE_COUNT") == null ? JSONObject.NULL : Integer.parseInt((String) patchReportDetails.get("MODERATE_VULNERABLE_COUNT")));
            systemSummary.put("healthy_systems", patchReportDetails.getProperty("HEALTHY_COUNT") == null ? JSONObject.NULL : Integer.parseInt((String) patchReportDetails.get("HEALTHY_COUNT")));
            systemSummary.put("health_unknown_systems", patchReportDetails.getProperty("UNKNOWN_COUNT") == null ? JSONObject.NULL : Integer.parseInt((String) patchReportDetails.get("UNKNOWN_COUNT")));
            date = -1L;
            systemSummary.put("system_summary_report_generation_time",JSONObject.NULL);
            if (patchReportDetails.getProperty("REPORT_GENERATED_ON") != null) {
                date = DateTimeUtil.dateInLong(patchReportDetails.getProperty("REPORT_GENERATED_ON"), dateFormat);
                systemSummary.put("system_summary_report_generation_time", date);
            }
            // The in-progress flag is reported as its raw string, such as "true", not as a
            // boolean.
            dbSummary.put("db_update_in_progress", dbupdate_inprogress == null ? JSONObject.NULL : dbupdate_inprogress);
            date = -1L;
            dbSummary.put("last_db_update_time", JSONObject.NULL);
            if (patchReportDetails.getProperty("LATEST_DB_UPDATED_TIME") != null) {
                date = DateTimeUtil.dateInLong((String) patchReportDetails.get("LATEST_DB_UPDATED_TIME"), dateFormat);
                dbSummary.put("last_db_update_time", date);
            }
            dbSummary.put("last_db_update_status", patchReportDetails.get("LAST_UPDATE_STATUS") == null ? JSONObject.NULL : patchReportDetails.get("LAST_UPDATE_STATUS"));
            dbSummary.put("is_auto_db_update_disabled", isAutoUpdateDBSchedulerDisable);
            // The next run time appears only when AutoUpdateDBScheduler is enabled. It is 0 when
            // the scheduler returns null or -1, the same rule getDBUpdateStatus applies.
            if (!isAutoUpdateDBSchedulerDisable) {
                date = -1L;
                dbSummary.put("next_db_update_scheduled_time",JSONObject.NULL);
                Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule("AutoUpdateDBScheduler");
                if (nextExecTime != null && nextExecTime != -1L){
                    date= nextExecTime;
                }
                else{
                    date = 0L;
                }
                dbSummary.put("next_db_update_scheduled_time",date);
            }
            scanSummary.put("scanned_systems",  patchReportDetails.get("SCANNED_SYSTEM_COUNT") == null ? JSONObject.NULL : Integer.parseInt((String) patchReportDetails.get("SCANNED_SYSTEM_COUNT")));
            scanSummary.put("scan_success_count", patchReportDetails.get("SCAN_SUCCESS_COUNT") == null ? JSONObject.NULL : Integer.parseInt((String) patchReportDetails.get("SCAN_SUCCESS_COUNT")));
            scanSummary.put("scan_failure_count", patchReportDetails.get("SCAN_FAILURE_COUNT") == null ? JSONObject.NULL : Integer.parseInt((String) patchReportDetails.get("SCAN_FAILURE_COUNT")));
            scanSummary.put("unscanned_system_count", patchReportDetails.get("UNSCANNED_SYSTEM_COUNT") == null ? JSONObject.NULL : Integer.parseInt((String) patchReportDetails.get("UNSCANNED_SYSTEM_COUNT")));
            date = -1L;
            scanSummary.put("scan_summary_report_generation_time",JSONObject.NULL);
            if (patchReportDetails.get("REPORT_GENERATED_ON") != null) {
                date = DateTimeUtil.dateInLong((String) patchReportDetails.get("REPORT_GENERATED_ON"), dateFormat);
                scanSummary.put("scan_summary_report_generation_time", date);                
            }
            // Only the task count is filled in; the next, last, last-executed and next-task fields
            // are always JSONObject.NULL.
            apdSummary.put("number_of_apd_tasks", count);
            apdSummary.put("next_task_scheduled_time", JSONObject.NULL);
            apdSummary.put("last_task_scheduled_time", JSONObject.NULL);
            apdSummary.put("last_executed_task", JSONObject.NULL);
            apdSummary.put("next_task", JSONObject.NULL);
            // getSeverityCount may first regenerate the technician's severity counts. It returns
            // empty Properties when no "Missing" row exists, which turns every severity count into
            // JSONObject.NULL; a null result throws here and empties the summary.
            Properties missingPatchSeverityCount = getSeverityCount(apiRequest, "Missing");
            missingPatchSeveritySummary.put("unrated_count", missingPatchSeverityCount.get("UNRATED_COUNT") == null ? JSONObject.NULL : Integer.parseInt((String) missingPatchSeverityCount.get("UNRATED_COUNT")));
            missingPatchSeveritySummary.put("low_count", missingPatchSeverityCount.get("LOW_COUNT") == null ? JSONObject.NULL : Integer.parseInt((String) missingPatchSeverityCount.get("LOW_COUNT")));
            missingPatchSeveritySummary.put("important_count", missingPatchSeverityCount.get("IMPORTANT_COUNT") == null ? JSONObject.NULL : Integer.parseInt((String) missingPatchSeverityCount.get("IMPORTANT_COUNT")));
            missingPatchSeveritySummary.put("moderate_count", missingPatchSeverityCount.get("MODERATE_COUNT") == null ? JSONObject.NULL : Integer.parseInt((String) missingPatchSeverityCount.get("MODERATE_COUNT")));
            missingPatchSeveritySummary.put("critical_count",missingPatchSeverityCount.get("CRITICAL_COUNT") == null ? JSONObject.NULL : Integer.parseInt((String) missingPatchSeverityCount.get("CRITICAL_COUNT")));
            missingPatchSeveritySummary.put("total_count", missingPatchSeverityCount.get("TOTAL_COUNT") == null ? JSONObject.NULL : Integer.parseInt((String) missingPatchSeverityCount.get("TOTAL_COUNT")));
            summary.put("patch_summary", patchSummary);
            summary.put("system_summary", systemSummary);
            summary.put("vulnerability_db_summary", dbSummary);
            summary.put("patch_scan_summary", scanSummary);
            summary.put("apd_summary", apdSummary);
            summary.put("missing_patch_severity_summary", missingPatchSeveritySummary);
        } catch (Exception e) {
            // The exception is only printed. Since the sections join the reply only at the end,
            // the caller gets an empty object.
            e.printStackTrace();
        }
        return summary;
    }

    /**
     * Counts the APD tasks visible to the current customer: APDTasks inner-joined to TaskDetails,
     * with a left join to TaskToCustomerRel so that tasks whose CUSTOMER_ID matches or is null
     * both count. Returns 0 on any exception and when the count reads -1. The connection is closed
     * in the finally block whatever happens.
     */
    public int getAPDCount() {
        int count = 0;
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        try {
            SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("APDTasks"));
            Join join1 = new Join("APDTasks", "TaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN);
            Join join2 = new Join("TaskDetails", "TaskToCustomerRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN);
            query.addJoin(join1);
            query.addJoin(join2);
            Column col = new Column(null, "*").count();
            query.addSelectColumn(col);
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            Criteria criteria = new Criteria(Column.getColumn("TaskToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            // Matching null as well keeps tasks without a customer mapping row in the count, since
            // the left join gives them a null CUSTOMER_ID.
            Criteria nullcrit = new Criteria(Column.getColumn("TaskToCustomerRel", "CUSTOMER_ID"), null, QueryConstants.EQUAL);
            query.setCriteria(criteria.or(nullcrit));
            conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(query, conn);
            // The loop keeps the last row read. A COUNT(*) query without grouping gives one row,
            // so that value is the total.
            while (ds.next()) {
                count = ds.getInt(1);
            }
            ds.close();
            if (count == -1) {
                count = 0;
            }
        } catch (Exception ex) {
            // The exception is only printed and count keeps its starting 0, so a caller cannot
            // tell a failure from a customer with no tasks.
            ex.printStackTrace();
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Returns the current user's customers plus an extra entry named "All Computers Group" whose
     * CUSTOMER_ID holds the id from getAllManagedGroupResourceId. When the list, including that
     * entry, has one element or fewer, an empty array is returned. Otherwise the whole list goes
     * in as a single element, giving an array that contains one array of maps. Exceptions are
     * printed and an empty array is returned.
     */
    public JSONArray getCGList(APIRequest apiRequest) {
        JSONArray jsonArray = new JSONArray();
        try {
            Long userID = (Long) apiRequest.getParameterList().get("userid");
            List customerList = CustomerInfoUtil.getInstance().getCustomersForUser(userID);
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            Long allComputerGroupId = CustomGroupingHandler.getAllManagedGroupResourceId(customerID, 1);
            HashMap allManagedCompGrp = new HashMap();
            allManagedCompGrp.put("CUSTOMER_ID", allComputerGroupId);
            allManagedCompGrp.put("CUSTOMER_NAME", "All Computers Group");
            // The extra entry is added to the list that getCustomersForUser returned before the
            // size check, so a user with no customers ends with size 1 and gets an empty array.
            customerList.add(allManagedCompGrp);

            if (customerList.size() <= 1) {
                return jsonArray;
            } else {
                // put with a List adds it as one nested element. For example, two customers plus
                // the extra entry give [[c1, c2, all]].
                jsonArray.put(customerList);
                return jsonArray;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return jsonArray;
        }
    }

    /**
     * Reports whether a reply holds an error: either a JSONObject with any error_code value, or a
     * JSONArray whose first element has one. Only the first array element is checked, so [ok,
     * error] counts as no error. An empty array or a non-object first element throws inside, is
     * logged and yields false, as does any other object type.
     */
    private boolean checkForError(Object returnedObject) {
        try {
            if ((returnedObject instanceof JSONObject) && ((JSONObject) returnedObject).opt("error_code") != null) {
                return true;
            } else if ((returnedObject instanceof JSONArray)) {
                JSONObject jsonObject = ((JSONArray) returnedObject).getJSONObject(0);
                if (jsonObject.opt("error_code") == null) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while checking for error in the message response ", e);
            return false;
        }
    }

    /**
     * Builds a two-key error reply with only error_code and error_description. Unlike the inline
     * error replies, it adds no "error" key and does not touch APIUtil. The APD create and modify
     * methods return it for their validation failures.
     */
    public JSONObject setErrorDetails(String errorCode, String errorMessage) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error_code", errorCode);
            jsonObject.put("error_description", errorMessage);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while setting error details in message response ", e);
        }
        return jsonObject;
    }

    /**
     * Reads every element with getLong, keeping order and duplicates, unlike the String overload.
     * A numeric string such as "5" is accepted as 5, while any other non-number throws
     * JSONException. Every caller in this class invokes it inside a try and reports that exception
     * under its own error code.
     */
    private ArrayList<Long> convertAsLongList(JSONArray jarr) throws JSONException{
    	 ArrayList<Long> larr = new ArrayList<Long>();
    	
    	for (int i = 0; i < jarr.length(); i++) {
    		larr.add(jarr.getLong(i));
		}
    	return larr;
    }

    /**
     * Reads the current customer's health thresholds. Health type 3 fills "highly_vulnerable" and
     * type 2 fills "vulnerable", each from the first HealthToSeverityCount row's CRITICAL,
     * IMPORTANT, MODERATE and LOW columns, with fixed counts when no row exists.
     * "advanced_settings" comes from AdvSysHealthSettings, or is false for both flags when that is
     * absent. Exceptions are printed and whatever was built so far is returned.
     */
    public JSONObject getHealthSettings(APIRequest apiRequest) {
        JSONObject healthArr = new JSONObject();
        try {
            int healthType = 3;
            Long custID = CustomerInfoUtil.getInstance().getCustomerId();
            DataObject healthSettingsDO = PatchUtil.getInstance().getHealthDO(custID, healthType);
            if (healthSettingsDO != null && !healthSettingsDO.isEmpty()) {
                Row healthRow = healthSettingsDO.getFirstRow("HealthToSeverityCount");
                JSONObject tempobj = new JSONObject();
                tempobj.put("critical", (Integer) healthRow.get("CRITICAL"));
                tempobj.put("important", (Integer) healthRow.get("IMPORTANT"));
                tempobj.put("moderate", (Integer) healthRow.get("MODERATE"));
                tempobj.put("low", (Integer) healthRow.get("LOW"));
                healthArr.put("highly_vulnerable", tempobj);
            } else {
                // Counts used when no highly-vulnerable row exists: critical 1, important 1,
                // moderate 0, low 0.
                JSONObject tempobj = new JSONObject();
                tempobj.put("critical", 1);
                tempobj.put("important", 1);
                tempobj.put("moderate", 0);
                tempobj.put("low", 0);
                healthArr.put("highly_vulnerable", tempobj);
            }
            healthType = 2;
            healthSettingsDO = PatchUtil.getInstance().getHealthDO(custID, healthType);
            if (healthSettingsDO != null && !healthSettingsDO.isEmpty()) {
                Row healthRow = healthSettingsDO.getFirstRow("HealthToSeverityCount");
                JSONObject tempobj = new JSONObject();
                tempobj.put("critical", (Integer) healthRow.get("CRITICAL"));
                tempobj.put("important", (Integer) healthRow.get("IMPORTANT"));
                tempobj.put("moderate", (Integer) healthRow.get("MODERATE"));
                tempobj.put("low", (Integer) healthRow.get("LOW"));
                healthArr.put("vulnerable", tempobj);
            } else {
                // Counts used when no vulnerable row exists: critical 0, important 0, moderate 1,
                // low 1.
                JSONObject tempobj = new JSONObject();
                tempobj.put("critical", 0);
                tempobj.put("important", 0);
                tempobj.put("moderate", 1);
                tempobj.put("low", 1);
                healthArr.put("vulnerable", tempobj);
            }
            healthSettingsDO = PatchUtil.getInstance().getHealthAdvDO(custID);
            String TPList = "", TPNameList = "";
            if (healthSettingsDO != null && !healthSettingsDO.isEmpty()) {
                Row healthRow = healthSettingsDO.getFirstRow("AdvSysHealthSettings");
                JSONObject tempObj = new JSONObject();
                tempObj.put("exclude_tp_apps", (Boolean) healthRow.get("IS_EXCLUDE_TP"));
                tempObj.put("consider_only_approved", (Boolean) healthRow.get("IS_INCL_ONLY_APPROVED_PATCH"));
                // The Boolean is unboxed, so a null IS_INCLUDE_TP_CONFIGURED throws
                // NullPointerException and the reply loses "advanced_settings".
                if ((Boolean) healthRow.get("IS_INCLUDE_TP_CONFIGURED")) {
                    DataObject TPListDO = PatchUtil.getInstance().getInclTPAppDO(custID);
                    ArrayList<Long> TPLists = new ArrayList();
                    Iterator it = TPListDO.getRows("IncludedTPAppForHealthCalc");
                    // Application ids are joined with a trailing comma, which the substring below
                    // removes: ids 4 and 9 give "4,9," and then "4,9".
                    StringBuilder tpListBuilder = new StringBuilder();
                    while (it.hasNext()) {
                        Row patchTypeRow = (Row) it.next();
                        tpListBuilder.append(patchTypeRow.get("APPLICATION_ID") + ",");
                        TPLists.add((Long) patchTypeRow.get("APPLICATION_ID"));
                    }
                    TPList = tpListBuilder.toString();
                    // Only a non-empty list sets tp_exclude_app_exceptions. The names from
                    // getTPNameList lose their last character, the same trim that is applied to
                    // the id string.
                    if (TPLists.size() > 0) {
                        TPNameList = PatchUtil.getInstance().getTPNameList(TPLists.toArray());
                        TPList = TPList.substring(0, TPList.length() - 1);
                        TPNameList = TPNameList.substring(0, TPNameList.length() - 1);
                        tempObj.put("tp_exclude_app_exceptions", TPNameList);
                    }
                }
                healthArr.put("advanced_settings", tempObj);
            } else {
                JSONObject tempObj = new JSONObject();
                tempObj.put("exclude_tp_apps", false);
                tempObj.put("consider_only_approved", false);
                healthArr.put("advanced_settings", tempObj);
            }
        } catch (Exception e) {
            // The exception is only printed, and the keys added before the failure are returned.
            e.printStackTrace();
        }
        return healthArr;
    }

    /**
     * Reports "manual" when the customer's PATCH_APPROVAL setting is on and "automatic" when it is
     * off; approvePatches refuses to run under "automatic". An exception leaves the object empty.
     */
    public JSONObject getApprovalSettings(APIRequest apiRequest) {
        JSONObject approvalSettings = new JSONObject();
        try {
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            boolean isManualPatchApprovalEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
            if (isManualPatchApprovalEnabled) {
                approvalSettings.put("patch_approval", "manual");
            } else {
                approvalSettings.put("patch_approval", "automatic");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return approvalSettings;
    }

    /**
     * Returns the severity counts of the TechSeverityPatchCnt row for the caller's "loginid" and
     * the given status name, as string properties UNRATED_COUNT through TOTAL_COUNT. The counts
     * may be regenerated first. No matching row gives empty Properties; an exception before the
     * Properties is created, such as a non-Long "loginid", returns null.
     */
    public Properties getSeverityCount(APIRequest apiRequest, String status) {
        Criteria crit = null;
        Properties properties = null;
        Persistence persistence = null;
        HashMap requestParams = apiRequest.getParameterList();
        try {
            Long techId = (Long) requestParams.get("loginid");
            // The technician's counts are made from the last summary when they are older, as the severity graph makes them
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            // A non-null time is passed on with one-element arrays holding only this technician
            // and this customer, so only their counts are refreshed before the row is read.
            Long summaryTime = PatchSummaryUtil.getInstance().isSeverityCntSummaryGenRequired(techId, customerId);
            if (summaryTime != null) {
                new CustomerPatchReportHandler().updateSeverityPatchCount(new Long[] {techId}, new Long[] {customerId}, summaryTime);
            }
            crit = new Criteria(Column.getColumn("TechSeverityPatchCnt", "STATUS_NAME"), status, QueryConstants.EQUAL);
            Criteria techIdCrit = new Criteria(Column.getColumn("TechSeverityPatchCnt", "TECH_ID"), techId, QueryConstants.EQUAL);
            crit = crit.and(techIdCrit);

            properties = new Properties();
            persistence = SyMUtil.getPersistence();
            DataObject reportDetailsDO = persistence.get("TechSeverityPatchCnt", crit);
            if (reportDetailsDO.isEmpty()) {
                return properties;
            }
            // If several rows match, each overwrites the same keys, so the last row read wins.
            Iterator iterator = reportDetailsDO.getRows("TechSeverityPatchCnt");
            while (iterator.hasNext()) {
                Row reportRow = (Row) iterator.next();
                // A null column value throws NullPointerException on toString, and the catch
                // returns the properties filled so far.
                properties.setProperty("UNRATED_COUNT", reportRow.get("UNRATED_COUNT").toString());
                properties.setProperty("LOW_COUNT", reportRow.get("LOW_COUNT").toString());
                properties.setProperty("IMPORTANT_COUNT", reportRow.get("IMPORTANT_COUNT").toString());
                properties.setProperty("MODERATE_COUNT", reportRow.get("MODERATE_COUNT").toString());
                properties.setProperty("CRITICAL_COUNT", reportRow.get("CRITICAL_COUNT").toString());
                properties.setProperty("TOTAL_COUNT", reportRow.get("TOTAL_COUNT").toString());
            }
            return properties;
        } catch (Exception e) {
            e.printStackTrace();
            return properties;
        }
    }

    /**
     * Suspends the APD task named by "taskname". The checks run in this order: refuse when isMSP()
     * is true (7001), resolve the id and refuse an unknown task (7001), refuse a restricted caller
     * (7005), then suspend, where a false result gives 7002. Every error is written to the reply
     * and to APIUtil, and an exception gives 7002.
     */
    public JSONObject suspendAPDTask(APIRequest apiRequest) throws JSONException {
        JSONObject suspendStatus = new JSONObject();
        try {
            if (!CustomerInfoUtil.getInstance().isMSP()) {
                HashMap requestParams = apiRequest.getParameterList();
                String taskName = (String) requestParams.get("taskname");
                // The task id comes from the name. isAPDTaskPresent then chooses between the
                // not-found error and the access check, so a name that maps to no APD task never
                // reaches the suspend call.
                Long taskId = new PatchAPIUtil().getTaskIdFromTaskName(taskName);
                boolean isTaskPresent = new PatchAPIUtil().isAPDTaskPresent(taskId);
                if (isTaskPresent) {
                    Long loginId = (Long) requestParams.get("loginid");
                    HttpServletRequest request = apiRequest.getHttpServletRequest();
                    // isRestrictedUser receives the login id, task id and servlet request, so
                    // access is decided per task and only after the task is known to exist.
                    boolean isRestrictedUser = new PatchAPIUtil().isRestrictedUser(loginId, taskId, request);
                    if (isRestrictedUser) {
                        suspendStatus.put("error_code", "7005");
                        suspendStatus.put("error", "User doesn't have access privileges to perform this operation");
                        suspendStatus.put("error_description", "User doesn't have access privileges to perform this operation");
                        APIUtil.getInstance().setErrorCode("7005".toString());
                        APIUtil.getInstance().setErrorMessage("User doesn't have access privileges to perform this operation");
                    } else {
                        // PatchAPIUtil.suspendAPDTask reports success as a boolean; false gives
                        // error 7002 for a caller already known to have access.
                        boolean taskSuspendStatus = new PatchAPIUtil().suspendAPDTask(taskId);
                        if (taskSuspendStatus) {
                            suspendStatus.put("status", "task has been suspended successfully");
                        } else {
                            suspendStatus.put("error_code", "7002");
                            suspendStatus.put("error", "Problem has occurred while suspending the task");
                            suspendStatus.put("error_description", "Problem has occurred while suspending the task");
                            APIUtil.getInstance().setErrorCode("7002".toString());
                            APIUtil.getInstance().setErrorMessage("Problem has occurred while suspending the task");
                        }
                    }
                } else {
                    suspendStatus.put("error_code", "7001");
                    suspendStatus.put("error", "Provided task name is invalid. No such task is present");
                    suspendStatus.put("error_description", "Provided task name is invalid. No such task is present");
                    APIUtil.getInstance().setErrorCode("7001".toString());
                    APIUtil.getInstance().setErrorMessage("Provided task name is invalid. No such task is present");
                }
            } else {
                suspendStatus.put("error_code", "7001");
                suspendStatus.put("error", "Mobile App / API is currently not supported for Desktop Central MSP");
                suspendStatus.put("error_description", "Mobile App / API is currently not supported for Desktop Central MSP");
                APIUtil.getInstance().setErrorCode("7001".toString());
                APIUtil.getInstance().setErrorMessage("Mobile App / API is currently not supported for Desktop Central MSP");
            }
        } catch (Exception e) {
            suspendStatus.put("error_code", "7002");
            suspendStatus.put("error", "Problem has occurred while suspending the task");
            suspendStatus.put("error_description", "Problem has occurred while suspending the task");
            APIUtil.getInstance().setErrorCode("7002".toString());
            APIUtil.getInstance().setErrorMessage("Problem has occurred while suspending the task");
            e.printStackTrace();
            return suspendStatus;
        }
        return suspendStatus;
    }

    /**
     * Follows the same order as suspendAPDTask but resumes instead: isMSP() and an unknown task
     * give 7001, a restricted caller gives 7005, and a false result or an exception gives 7003.
     */
    public JSONObject resumeAPDTask(APIRequest apiRequest) throws JSONException {
        JSONObject resumeStatus = new JSONObject();
        try {
            if (!CustomerInfoUtil.getInstance().isMSP()) {
                HashMap requestParams = apiRequest.getParameterList();
                String taskName = (String) requestParams.get("taskname");
                Long taskId = new PatchAPIUtil().getTaskIdFromTaskName(taskName);
                boolean isTaskPresent = new PatchAPIUtil().isAPDTaskPresent(taskId);
                if (isTaskPresent) {
                    Long loginId = (Long) requestParams.get("loginid");
                    HttpServletRequest request = apiRequest.getHttpServletRequest();
                    boolean isRestrictedUser = new PatchAPIUtil().isRestrictedUser(loginId, taskId, request);
                    if (isRestrictedUser) {
                        resumeStatus.put("error_code", "7005");
                        resumeStatus.put("error", "User doesn't have access privileges to perform this operation");
                        resumeStatus.put("error_description", "User doesn't have access privileges to perform this operation");
                        APIUtil.getInstance().setErrorCode("7005".toString());
                        APIUtil.getInstance().setErrorMessage("User doesn't have access privileges to perform this operation");
                    } else {
                        // A false result from PatchAPIUtil.resumeAPDTask gives 7003 in both the
                        // reply and APIUtil.
                        boolean taskResumedStatus = new PatchAPIUtil().resumeAPDTask(taskId);
                        if (taskResumedStatus) {
                            resumeStatus.put("status", "task has been resumed successfully");
                        } else {
                            resumeStatus.put("error_code", "7003");
                            resumeStatus.put("error", "Problem has  occurred while resuming the task");
                            resumeStatus.put("error_description", "Problem has  occurred while resuming the task");
                            APIUtil.getInstance().setErrorCode("7003".toString());
                            APIUtil.getInstance().setErrorMessage("Problem has  occurred while resuming the task");
                        }
                    }
                } else {
                    resumeStatus.put("error_code", "7001");
                    resumeStatus.put("error", "Provided task name is invalid. No such task is present");
                    resumeStatus.put("error_description", "Provided task name is invalid. No such task is present");
                    APIUtil.getInstance().setErrorCode("7001".toString());
                    APIUtil.getInstance().setErrorMessage("Provided task name is invalid. No such task is present");
                }
            } else {
                resumeStatus.put("error_code", "7001");
                resumeStatus.put("error", "Mobile App / API is currently not supported for Desktop Central MSP");
                resumeStatus.put("error_description", "Mobile App / API is currently not supported for Desktop Central MSP");
                APIUtil.getInstance().setErrorCode("7001".toString());
                APIUtil.getInstance().setErrorMessage("Mobile App / API is currently not supported for Desktop Central MSP");
            }
        } catch (Exception e) {
            resumeStatus.put("error_code", "7003");
            resumeStatus.put("error", "Problem has  occurred while resuming the task");
            resumeStatus.put("error_description", "Problem has  occurred while resuming the task");
            APIUtil.getInstance().setErrorCode("7003".toString());
            APIUtil.getInstance().setErrorMessage("Problem has  occurred while resuming the task");
            e.printStackTrace();
        }
        return resumeStatus;
    }

    /**
     * Follows the same order as suspendAPDTask but deletes instead: isMSP() and an unknown task
     * give 7001, a restricted caller gives 7005, and a false result or an exception gives 7004.
     */
    public JSONObject deleteAPDTask(APIRequest apiRequest) throws JSONException {
        JSONObject deleteStatus = new JSONObject();
        try {
            if (!CustomerInfoUtil.getInstance().isMSP()) {
                HashMap requestParams = apiRequest.getParameterList();
                String taskName = (String) requestParams.get("taskname");
                Long taskId = new PatchAPIUtil().getTaskIdFromTaskName(taskName);
                boolean isTaskPresent = new PatchAPIUtil().isAPDTaskPresent(taskId);
                if (isTaskPresent) {
                    Long loginId = (Long) requestParams.get("loginid");
                    HttpServletRequest request = apiRequest.getHttpServletRequest();
                    boolean isRestrictedUser = new PatchAPIUtil().isRestrictedUser(loginId, taskId, request);
                    if (isRestrictedUser) {
                        deleteStatus.put("error_code", "7005");
                        deleteStatus.put("error", "User doesn't have access privileges to perform this operation");
                        deleteStatus.put("error_description", "User doesn't have access privileges to perform this operation");
                        APIUtil.getInstance().setErrorCode("7005".toString());
                        APIUtil.getInstance().setErrorMessage("User doesn't have access privileges to perform this operation");
                    } else {
                        // A false result from PatchAPIUtil.deleteAPDTask gives 7004; a successful
                        // delete replies with a plain status message.
                        boolean taskDeletedStatus = new PatchAPIUtil().deleteAPDTask(taskId);
                        if (taskDeletedStatus) {
                            deleteStatus.put("status", "task has been deleted successfully");
                        } else {
                            deleteStatus.put("error_code", "7004");
                            deleteStatus.put("error", "Problem has occurred while deleting the task");
                            deleteStatus.put("error_description", "Problem has occurred while deleting the task");
                            APIUtil.getInstance().setErrorCode("7004".toString());
                            APIUtil.getInstance().setErrorMessage("Problem has occurred while deleting the task");
                        }
                    }
                } else {
                    deleteStatus.put("error_code", "7001");
                    deleteStatus.put("error", "Provided task name is invalid. No such task is present");
                    deleteStatus.put("error_description", "Provided taskName is ivalid. No such task present");
                    APIUtil.getInstance().setErrorCode("7001".toString());
                    APIUtil.getInstance().setErrorMessage("Provided task name is invalid. No such task is present");
                }
            } else {
                deleteStatus.put("error_code", "7001");
                deleteStatus.put("error", "Mobile App / API is currently not supported for Desktop Central MSP");
                deleteStatus.put("error_description", "Mobile App / API is currently not supported for Desktop Central MSP");
                APIUtil.getInstance().setErrorCode("7001".toString());
                APIUtil.getInstance().setErrorMessage("Mobile App / API is currently not supported for Desktop Central MSP");
            }
        } catch (Exception e) {
            deleteStatus.put("error_code", "7004");
            deleteStatus.put("error", "Problem has occurred while deleting the task");
            deleteStatus.put("error_description", "Problem has occurred while deleting the task");
            APIUtil.getInstance().setErrorCode("7004".toString());
            APIUtil.getInstance().setErrorMessage("Problem has occurred while deleting the task");
            e.printStackTrace();
        }
        return deleteStatus;
    }

    /**
     * Creates an APD task from the "settings" JSON. Validation runs first and returns a 6004 or
     * 5001 reply from setErrorDetails at the first problem, so a rejected request writes nothing.
     * It then inserts TaskDetails and, keyed by the generated TASK_ID, the update, application,
     * day, alert, user, customer, deployment and reboot rows. Finally it builds the configuration
     * collection through ConfigRequestHandler, links the collection, template and patches, and
     * logs an event. Any exception gives 6004.
     */
    public JSONObject createAPDTask(APIRequest apiRequest) throws JSONException {
        JSONObject status = new JSONObject();
        try {
            PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            if (!CustomerInfoUtil.getInstance().isMSP()) {
                JSONObject details = (JSONObject) apiRequest.getParameterList().get("settings");
                HashMap requestParams = apiRequest.getParameterList();
                Long loginId = (Long) requestParams.get("loginid");
                HttpServletRequest request = apiRequest.getHttpServletRequest();
                // Creation needs the PatchMgmt_Write role for the login id. A missing role answers
                // 7005 in both the reply and APIUtil.
                if (!DMUserHandler.isUserInRole(loginId, "PatchMgmt_Write")) {
                    status.put("error_code", "7005");
                    status.put("error", "User doesn't have access privileges to perform this operation");
                    status.put("error_description", "User doesn't have access privileges to perform this operation");
                    APIUtil.getInstance().setErrorCode("7005".toString());
                    APIUtil.getInstance().setErrorMessage("User doesn't have access privileges to perform this operation");
                    return status;
                }
                // An absent or empty settings object is rejected before any field is read.
                if (details == null || details.length() <= 0) {
                    return setErrorDetails("6004", "No such information is provided for creating/modifying task");
                }
                String taskName = "";
                String description = "";
                if (!details.has("taskName")) {
                    return setErrorDetails("6004", I18N.getMsg("dc.wol.addWolTask.task_empty", new Object[0]));
                } else {
                    taskName = details.getString("taskName");
                    // Name checks run in order: empty, over 80 characters, forbidden characters,
                    // then already taken. Creation passes -1L as the task id to
                    // isTaskNameAvailable, whereas modifyAPDTask passes the task's own id.
                    if (taskName.equals("")) {
                        return setErrorDetails("6004", I18N.getMsg("dc.wol.addWolTask.task_empty", new Object[0]));
                    } else if (taskName.length() > 80) {
                        return setErrorDetails("6004", I18N.getMsg("desktopcentral.admin.scheduleTaskSettings.taskLengthAlert", new Object[0]));
                    } else if (new PatchAPIUtil().validateSpecialChar(taskName)) {
                        return setErrorDetails("6004", I18N.getMsg("dc.common.TASK_NAME", new Object[0]) + I18N.getMsg("dc.conf.ffconfig.not_contain_char", new Object[0]) + "? < > * \\ ?  | : / / ");
                    } else if (patchConfigUtil.isTaskNameAvailable(taskName, -1L, false)) {
                        return setErrorDetails("6004", I18N.getMsg("desktopcentral.admin.scheduleTaskSettings.taskNameAvailable", new Object[0]));
                    }
                }

                if (details.has("description")) {
                    description = details.getString("description");
                    // Descriptions longer than 250 characters are rejected; a blank one is stored
                    // later as "--".
                    if (description.length() > 250) {
                        return setErrorDetails("6004", I18N.getMsg("dc.som.som_list.description_exceed", new Object[0]));
                    }
                }
                // Platform is required: without a "platform" key the method ends with "Specify
                // Platform". The 1 assigned here is replaced by the mapped value.
                int platFormId = 1; //default windows
                if (details.has("platform")) {
                    ArrayList platFormList = new ArrayList();
                    platFormList.add("Windows");
                    platFormList.add("Mac");
                    platFormList.add("Linux");
                    if (!platFormList.contains(details.getString("platform"))) {
                        return setErrorDetails("6004", "Specify Valid Platform (Windows/Mac/Linux)");
                    } else {
                        // "Windows" maps to 1, "Mac" to 2 and "Linux" to 3; any other string was
                        // rejected just above.
                        platFormId = (details.getString("platform")).equals("Windows") ? 1 : ((details.getString("platform")).equals("Mac") ? 2 : 3);
                        if (platFormId == PatchConstants.WINDOWS_PLATFORM) {
                            // Only the presence of a key counts here, so a Windows request with
                            // "rollups": false still passes. Mac accepts three of the update keys
                            // and Linux two.
                            if (!(details.has("security_update") || details.has("non_security_update") || details.has("thirdparty_update")
                                    || details.has("definition_update") || details.has("featurepack_update") || details.has("servicepack_update")
                                    || details.has("rollups") || details.has("optional_updates"))) {
                                return setErrorDetails("6004", "Specify at least one update");
                            }
                        } else if (platFormId == PatchConstants.MAC_PLATFORM) {
                            if (!(details.has("security_update") || details.has("non_security_update") || details.has("thirdparty_update"))) {
                                return setErrorDetails("6004", "Specify at least one update");
                            }
                        } else if (platFormId == PatchConstants.LINUX_PLATFORM) {
                            if (!(details.has("security_update") || details.has("thirdparty_update"))) {
                                return setErrorDetails("6004", "Specify at least one update");
                            }
                        }
                        // Defaults when the request omits filters: OS applications use filter type
                        // 0 and third-party applications type 1, each with an empty application
                        // list.
                        int osAppFilterType = 0;
                        int osAppType = 0;
                        int tpAppType = 0;
                        int tpAppFilterType = 1;
                        String osApplications = "";
                        String tpApplications = "";
                        if (details.has("include_os_app_type")) {
                            String osAppFilterTypeStr = details.getString("include_os_app_type");
                            // "Patch All Applications" maps to 0, "Patch Specific Applications" to
                            // 1, "Patch All Applications Except" to 2, and anything else to -1,
                            // which is rejected below.
                            osAppFilterType = osAppFilterTypeStr.equals("Patch All Applications") ? 0
                                    : (osAppFilterTypeStr.equals("Patch Specific Applications") ? 1 : (osAppFilterTypeStr.equals("Patch All Applications Except") ? 2 : -1));
                            if (osAppFilterType == 0 || osAppFilterType == 1 || osAppFilterType == 2) {
                                if (details.has("os_applications")) {
                                    osApplications = details.getString("os_applications");
                                    if (osApplications.equals("")) {
                                        return setErrorDetails("6004", "Provided OS Applications list is empty");
                                    }
                                }
                                // The list, empty when "os_applications" was omitted, goes through
                                // checkValidApplications with 0 for OS applications. An empty
                                // result is accepted only for filter type 0.
                                osApplications = new PatchAPIUtil().checkValidApplications(osApplications, 0, platFormId);
                                if (osApplications.equals("") && osAppFilterType != 0) {
                                    return setErrorDetails("6004", "Provided OS Applications list is invalid ");
                                }
                            } else {
                                return setErrorDetails("6004", "Application type you have specified is invalid");
                            }
                        }
                        if (details.has("include_tp_app_type")) {
                            String tpAppFilterTypeStr = details.getString("include_tp_app_type");
                            tpAppFilterType = tpAppFilterTypeStr.equals("Patch All Applications") ? 0
                                    : (tpAppFilterTypeStr.equals("Patch Specific Applications") ? 1 : (tpAppFilterTypeStr.equals("Patch All Applications Except") ? 2 : -1));
                            if (tpAppFilterType == 0 || tpAppFilterType == 1 || tpAppFilterType == 2) {
                                if (details.has("tp_applications")) {
                                    tpApplications = details.getString("tp_applications");
                                    if (tpApplications.equals("")) {
                                        return setErrorDetails("6004", "Provided TP Applications list is empty");
                                    }
                                }
                                // Third-party lists are checked the same way, with 1; an empty
                                // result fails for filter types 1 and 2.
                                tpApplications = new PatchAPIUtil().checkValidApplications(tpApplications, 1, platFormId);
                                if (tpApplications.equals("") && tpAppFilterType != 0) {
                                    return setErrorDetails("6004", "Provided TP Applications list is invalid");
                                }
                            } else {
                                return setErrorDetails("6004", "Application type you have specified is invalid");
                            }
                        }
                        int days = 0;

                        int date_type = 0;
                        // Days must be an integer from 0 to 1000. The released-time key wins when
                        // both keys are given and leaves DATE_TYPE 0, while the approved-time key
                        // sets DATE_TYPE 1. A non-integer value throws inside getInt and gets the
                        // same 5001 error.
                        if (details.has("delay_deployment_by_released_time")) {
                            try {
                                days = details.getInt("delay_deployment_by_released_time");
                                if (days < 0 || days > 1000) {
                                    return setErrorDetails("5001", "Specify delay deployment interval between 0 and 1000");
                                }
                            } catch (Exception e) {
                                return setErrorDetails("5001", "Specify delay deployment interval between 0 and 1000");
                            }
                        } else if (details.has("delay_deployment_by_approved_time")) {
                            date_type = 1;
                            try {
                                days = details.getInt("delay_deployment_by_approved_time");
                                if (days < 0 || days > 1000) {
                                    return setErrorDetails("5001", "Specify delay deployment interval between 0 and 1000");
                                }
                            } catch (Exception e) {
                                return setErrorDetails("5001", "Specify delay deployment interval between 0 and 1000");
                            }
                        }
                        String templateName = "";
                        Long templateId = null;
                        // A template name is required and must resolve through
                        // getTemplateIdFromTempName for this login id; a null id rejects the
                        // request.
                        if (details.has("templateName")) {
                            templateName = details.getString("templateName");
                            templateId = new PatchAPIUtil().getTemplateIdFromTempName(templateName, loginId);
                            if (templateId == null) {
                                return setErrorDetails("6004", "Specify Valid Deployment template");
                            }
                        } else {
                            return setErrorDetails("6004", "Specify Deployment template");
                        }
                        Long criteriaId = -1L;
                        boolean expiryEnabled = false;
                        String expiryTimeStr = "";
                        // Expiry is optional, but when the key is present it must be non-empty and
                        // pass validateExpiryDate. Only then is expiry enabled.
                        if (details.has("EXPIRY_TIME")) {
                            expiryTimeStr = details.getString("EXPIRY_TIME");
                            if (expiryTimeStr.equals("")) {
                                return setErrorDetails("6004", "Expiry Time is invalid.it should be MM/DD/YYYY, HH:mm and Configure the Expiry Time, after 3 hours from the Current Time");
                            } else if (!new PatchAPIUtil().validateExpiryDate(expiryTimeStr)) {
                                return setErrorDetails("6004", "Expiry Time is invalid.it should be MM/DD/YYYY, HH:mm and Configure the Expiry Time, after 3 hours from the Current Time");
                            } else {
                                expiryEnabled = true;
                            }
                        }
                        boolean failedNotifyEnable = false;
                        boolean reportNotifyEnable = false;
                        boolean failureAttachment = false;
                        boolean scanAttachment = false;
                        boolean downloadAttachment = false;
                        boolean deploymentAttachment = false;
                        int failedNotifyDuration = 1;
                        int attachmentFormatForFailure = 1;
                        int attachmentFormatForReport = 1;
                        int reportTime = 1;
                        String email = "";
                        // A duration and attachment format are read only when their notification
                        // is enabled and its duration key is present; otherwise the defaults of 1
                        // stay. The validators return 0 for a bad value, which rejects the
                        // request.
                        if (details.has("failure_notify_enable")) {
                            failedNotifyEnable = details.getBoolean("failure_notify_enable");
                            if (failedNotifyEnable && details.has("failure_notify_duration")) {
                                failedNotifyDuration = new PatchAPIUtil().validateIntervalDurationValue(details, "failure_notify_duration");
                                if (failedNotifyDuration == 0) {
                                    return setErrorDetails("6004", "Failure Notification interval value should be between 1 to 24");
                                }
                                if (details.has("NeedFailureAttachment")) {
                                    failureAttachment = details.getBoolean("NeedFailureAttachment");
                                    if (failureAttachment) {
                                        String attachmentFormatForFailureStr = details.getString("attachmentFormatForFailure");
                                        attachmentFormatForFailure = new PatchAPIUtil().validateAttachmentFormat(attachmentFormatForFailureStr);
                                        if (attachmentFormatForFailure == 0) {
                                            return setErrorDetails("6004", "Failure attachment format should be pdf/csv/xls");
                                        }
                                    }
                                }
                            }
                        }
                        if (details.has("report_notify_enable")) {
                            reportNotifyEnable = details.getBoolean("report_notify_enable");
                            if (reportNotifyEnable && details.has("report_notify_duration")) {
                                reportTime = new PatchAPIUtil().validateIntervalDurationValue(details, "report_notify_duration");
                                if (reportTime == 0) {
                                    return setErrorDetails("6004", "Daily Report Notification interval value should be between 1 to 24");
                                }
                                if (details.has("NeedReportAttachment")) {
                                    deploymentAttachment = details.getBoolean("NeedReportAttachment");
                                    if (deploymentAttachment) {
                                        String attachmentFormatForReportStr = details.getString("attachmentFormatForReport");
                                        attachmentFormatForReport = new PatchAPIUtil().validateAttachmentFormat(attachmentFormatForReportStr);
                                        if (attachmentFormatForReport == 0) {
                                            return setErrorDetails("6004", "Report attachment format should be pdf/csv/xls");
                                        }
                                    }
                                }
                            }
                        }
                        // An email address is required only when at least one notification is
                        // enabled; otherwise the task is stored with an empty email.
                        if (failedNotifyEnable || reportNotifyEnable) {
                            if (!details.has("email")) {
                                return setErrorDetails("6004", "Specify a valid email address for notification");
                            }
                            email = details.getString("email");
                            if (!new PatchAPIUtil().isValidEmail(email)) {
                                return setErrorDetails("6004", "Specify a valid email address for notification");
                            }
                        }
                        String targetValueString = "";
                        List<String> targetValueList = new ArrayList();
                        String targetTypeVal = "";
                        // The target list is turned into a string and split on commas, so "A,B"
                        // becomes ["A", "B"]. Every value must be within the caller's scope for
                        // the given target type.
                        if (details.has("target_type") && details.has("target_list")) {
                            targetValueString = String.valueOf(details.get("target_list"));
                            String[] targetValueStringArray = targetValueString.split(",");
                            targetValueList = Arrays.asList(targetValueStringArray);
                            targetTypeVal = details.getString("target_type");
                            if (!new PatchAPIUtil().isValidateTarget(targetTypeVal, targetValueStringArray, loginId)) {
                                return setErrorDetails("6004", "Provide valid targets which are in your scope ");
                            }
                        } else if (details.has("target_type") && !details.has("target_list")) {
                            // Targets are mandatory: a missing list, a missing type or both all
                            // end the request.
                            return setErrorDetails("6004", "Specify Targets");
                        } else if (!details.has("target_type") && details.has("target_list")) {
                            return setErrorDetails("6004", "Specify Target Type");
                        } else {
                            return setErrorDetails("6004", "Specify Target Type");
                        }

                        // The target JSON, the migrate flag and the login id are placed on the
                        // request before constructConfigProps receives it.
                        JSONObject targetDataJSON = createTargetDataJSON(targetTypeVal, targetValueList);
                        request.setAttribute("ismigrateTask", true);
                        request.setAttribute("targetData", targetDataJSON);
                        request.setAttribute("LOGINID", loginId);

                        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                        ModuleConfig moduleConfig = (ModuleConfig) request.getAttribute("org.apache.struts.action.MODULE");
                        request.setAttribute("moduleConfig", moduleConfig);
                        // The MULTIPLE_CONFIG form bean from the Struts module config carries
                        // every setting chosen below. It is also put on the session before the
                        // config properties are built.
                        DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(moduleConfig, "MULTIPLE_CONFIG");
                        multipleConfigForm.set("CUSTOMER_ID", customerId);
                        if (description.trim().equals("")) {
                            description = "--";
                        }
                        multipleConfigForm.set("LABEL",taskName);
                        multipleConfigForm.set("DESCRIPTION",description);
                        String currentConfig = "";
                        // Operation type 18 is written to TaskDetails.TYPE, and its text form
                        // appears only in the audit log line.
                        Integer opeType = 18;
                        String operationType = opeType.toString();
                        String selectedTab = "PatchMgmt";
                        if (platFormId == PatchConstants.WINDOWS_PLATFORM) {
                            currentConfig = "AUTO_PATCH_DEPLOY";
                        } else if (platFormId == PatchConstants.MAC_PLATFORM) {
                            currentConfig = "AUTO_MAC_PATCH_DEPLOY";
                        } else if (platFormId == PatchConstants.LINUX_PLATFORM) {
                            currentConfig = "AUTO_LINUX_PATCH_DEPLOY";
                        }

                        // The single-configuration slot holds one freshly initialised bean for the
                        // platform's config, with its count set to 0.
                        DynaActionForm[] singleConfigForm = new DynaActionForm[1];
                        singleConfigForm[0] = (SYMConfigUtil.getDynaActionForm(moduleConfig, currentConfig));
                        FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
                        singleConfigForm[0] = formClass.initializeBean();
                        multipleConfigForm.set(currentConfig + "_COUNT", 0);
                        multipleConfigForm.set(currentConfig,singleConfigForm);

                        String owner = DCCoreUserHandler.getUserName(loginId);
                        Long userID = DMUserHandler.getUserIdForLoginId(loginId);
                        // The TaskDetails row is added first because every later row is keyed by
                        // its TASK_ID, which is read back from the row after the add.
                        DataObject taskDetailsDO = SyMUtil.getPersistence().constructDataObject();
                        Row taskDetailsRow = new Row("TaskDetails");
                        taskDetailsRow.set("TASKNAME", taskName);
                        taskDetailsRow.set("TYPE", opeType);
                        String userName = new PatchConfigUtil().getUserNameForUserId(userID);
                        taskDetailsRow.set("OWNER", owner);
                        Long time = System.currentTimeMillis();
                        taskDetailsRow.set("CREATIONTIME", time);
                        taskDetailsRow.set("DESCRIPTION", description);
                        taskDetailsRow.set("MODIFIEDTIME", time);
                        taskDetailsRow.set("STARTTIME", time);
                        taskDetailsRow.set("EMAIL", email);
                        taskDetailsRow.set("STATUS", "RUNNING");
                        taskDetailsDO.addRow(taskDetailsRow);
                        SyMUtil.getPersistence().add(taskDetailsDO);
                        Long taskId = (Long) taskDetailsRow.get("TASK_ID");

                        // Update flags start false and are set only from supplied keys.
                        // "non_security_update" drives both CRITICAL_UPDATE and UPDATES, Linux
                        // forces both to false, and the five Windows-only kinds stay false on
                        // other platforms.
                        multipleConfigForm.set("SECURITY_UPDATE",false);
                        if (details.has("security_update")) {
                            multipleConfigForm.set("SECURITY_UPDATE",details.getBoolean("security_update"));
                        }
                        if (platFormId != PatchConstants.LINUX_PLATFORM) {
                            boolean criticalUpdate = false;
                            boolean updates = false;
                            if (details.has("non_security_update")) {
                                criticalUpdate = details.getBoolean("non_security_update");
                                updates = details.getBoolean("non_security_update");
                            }
                            multipleConfigForm.set("CRITICAL_UPDATE",criticalUpdate);
                            multipleConfigForm.set("UPDATES",updates);

                        } else {
                            multipleConfigForm.set("CRITICAL_UPDATE",false);
                            multipleConfigForm.set("UPDATES",false);

                        }
                        boolean thirdpartyUpdate = false;
                        if (details.has("thirdparty_update")) {
                            thirdpartyUpdate = details.getBoolean("thirdparty_update");
                        }
                        multipleConfigForm.set("THIRD_PARTY_UPDATE",thirdpartyUpdate);
                        multipleConfigForm.set("DEFINITION_UPDATES",false);
                        multipleConfigForm.set("SERVICE_PACKS",false);
                        multipleConfigForm.set("FEATURE_PACKS",false);
                        multipleConfigForm.set("ROLLUPS",false);
                        multipleConfigForm.set("OPTIONAL_UPDATES",false);
                        if (platFormId == PatchConstants.WINDOWS_PLATFORM) {
                            if (details.has("definition_update")) {
                                multipleConfigForm.set("DEFINITION_UPDATES", details.getBoolean("definition_update"));
                            }
                            if (details.has("servicepack_update")) {
                                multipleConfigForm.set("SERVICE_PACKS", details.getBoolean("servicepack_update"));
                            }
                            if (details.has("featurepack_update")) {
                                multipleConfigForm.set("FEATURE_PACKS", details.getBoolean("featurepack_update"));
                            }
                            if (details.has("rollups")) {
                                multipleConfigForm.set("ROLLUPS", details.getBoolean("rollups"));
                            }
                            if (details.has("optional_updates")) {
                                multipleConfigForm.set("OPTIONAL_UPDATES", details.getBoolean("optional_updates"));
                            }
                        }
                        multipleConfigForm.set("includeMsAppType", osAppFilterType);
                        multipleConfigForm.set("includeTPAppType", tpAppFilterType);
                        multipleConfigForm.set("selectedMSApplications",osApplications);
                        multipleConfigForm.set("selectedTPApplications",tpApplications);
                        multipleConfigForm.set("DATE_TYPE",date_type);
                        multipleConfigForm.set("PATCHES_APPROVED_BEFORE",days);
                        multipleConfigForm.set("TEMPLATE_ID",templateId);
                        multipleConfigForm.set("EXPIRY_DATE",expiryTimeStr);
                        multipleConfigForm.set("TASK_EXPIRY_ENABLED",expiryEnabled);
                        multipleConfigForm.set("NEED_SCAN_ATTACHMENT",false);
                        multipleConfigForm.set("NEED_ATTACHMENT_FOR_FAILURE",failureAttachment);
                        multipleConfigForm.set("NEED_DOWNLOAD_ATTACHMENT",false);
                        multipleConfigForm.set("NEED_DEPLOYMENT_ATTACHMENT",deploymentAttachment);
                        multipleConfigForm.set("ENABLE_REPORT_NOTIFY",reportNotifyEnable);
                        multipleConfigForm.set("ENABLE_FAILED_NOTIFY",failedNotifyEnable);
                        multipleConfigForm.set("REPORT_TIME",reportTime);
                        multipleConfigForm.set("EMAIL_DURATION",failedNotifyDuration);
                        multipleConfigForm.set("ATTACHMENT_FORMAT_FOR_FAILURE",attachmentFormatForFailure);
                        multipleConfigForm.set("ATTACHMENT_FORMAT_FOR_REPORT",attachmentFormatForReport);
                        multipleConfigForm.set("EMAIL",email);

                        APDSettingsAction apdaction = new APDSettingsAction();
                        // These populate calls need the task id, so they must follow the
                        // TaskDetails insert. They read the update, application and day values
                        // just placed in the form.
                        apdaction.populateTaskToUpdates(taskId, multipleConfigForm);
                        apdaction.populateTaskToApplications(taskId,multipleConfigForm);
                        apdaction.populateTaskToDays(taskId, days, date_type);

                        multipleConfigForm.set("CURRENT_CONFIG",currentConfig);
                        multipleConfigForm.set("CONFIG_TYPE","Computer");
                        multipleConfigForm.set("IS_CONFIG_COLLECTION",false);
                        multipleConfigForm.set("ENABLE_RETRY",true);
                        ActionMapping mapping = null;
                        // A null action mapping is set on SYMConfigUtil before the config id and
                        // properties are worked out.
                        SYMConfigUtil.setActionMapping(mapping);
                        // The config id of the platform's config decides IS_REPWINDOW_ENABLED
                        // through ConfigUtil.getRWApplicableStatus.
                        int configID = SYMConfigUtil.getConfigID(currentConfig);
                        boolean isRWapplicable = ConfigUtil.getRWApplicableStatus(configID);
                        request.setAttribute("state", "Deploy");
                        multipleConfigForm.set("IS_REPWINDOW_ENABLED", isRWapplicable);
                        // The form goes on the session under MULTIPLE_CONFIG before
                        // constructConfigProps builds the properties. Creation passes false here,
                        // where modifyAPDTask passes true.
                        request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
                        Properties configProps = ConfigurationUtil.getInstance().constructConfigProps(request, multipleConfigForm, false);
                        configProps.setProperty("CONFIG_TYPE", (String) multipleConfigForm.get("CONFIG_TYPE"));
                        ConfigRequestHandler crh = new ConfigRequestHandler();
                        Long failureNotifyTaskId = null;
                        Long reportNotifyTaskId = null;

                        // Each enabled notification gets its own schedule, under alertName or
                        // dailyAlertName, with its interval, the email, the task's customer and
                        // the user. The user name falls back to "DC-SYSTEM-USER" when the user id
                        // has none, and addorUpdateReportSettings saves both schedule ids.
                        if (failedNotifyEnable) {
                            userName = patchConfigUtil.getUserNameForUserId(userID);
                            if (userName == null) {
                                userName = "DC-SYSTEM-USER";
                            }
                            Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
                            failureNotifyTaskId = SchedulerUtil.getInstance().addNotificationScheduler(alertName, taskId, failedNotifyDuration, 1, email, customerID, userID, userName);
                            logger.log(Level.INFO, "[Notification] addTaskDetails : notification settings has been added with emailDuration " + failedNotifyDuration + " for parent Task " + taskId);
                        }
                        if (reportNotifyEnable) {
                            userName = patchConfigUtil.getUserNameForUserId(userID);
                            if (userName == null) {
                                userName = "DC-SYSTEM-USER";
                            }
                            Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
                            reportNotifyTaskId = SchedulerUtil.getInstance().addNotificationScheduler(dailyAlertName, taskId, reportTime, 1, email, customerID, userID, userName);
                            logger.log(Level.INFO, "[Notification] addTaskDetails : notification settings has been added with emailDuration " + reportTime + " for parent Task " + taskId);
                        }

                        if (reportNotifyEnable || failedNotifyEnable) {
                            patchConfigUtil.addorUpdateReportSettings(taskId, failedNotifyEnable, reportNotifyEnable, failureAttachment, scanAttachment, downloadAttachment, deploymentAttachment, email,
                                    attachmentFormatForFailure, attachmentFormatForReport, failureNotifyTaskId, reportNotifyTaskId);
                        }

                        // The APD task row records the task under its numeric platform, 1, 2 or 3,
                        // as mapped from the "platform" string.
                        apdaction.populateAPDTasks(taskId,platFormId);

                        DataObject tasktouserDO = SyMUtil.getPersistence().constructDataObject();
                        Row userRow = new Row("TaskToUserRel");
                        userRow.set("TASK_ID", taskId);
                        userRow.set("USER_ID", userID);
                        userRow.set("LAST_MODIFIED_BY", userID);
                        tasktouserDO.addRow(userRow);
                        // The creating user is stored as both USER_ID and LAST_MODIFIED_BY;
                        // modifyAPDTask later changes only LAST_MODIFIED_BY.
                        SyMUtil.getPersistence().add(tasktouserDO);

                        DataObject tasktoCustomerDO = SyMUtil.getPersistence().constructDataObject();
                        Row taskCustRow = new Row("TaskToCustomerRel");
                        taskCustRow.set("TASK_ID",taskId);
                        taskCustRow.set("CUSTOMER_ID",customerId);
                        tasktoCustomerDO.addRow(taskCustRow);
                        // Ties the task to the current customer, which is the mapping getAPDCount
                        // filters on.
                        SyMUtil.getPersistence().add(tasktoCustomerDO);

                        // The execution, progress, continue and skip-collection options come from
                        // the initialised form's defaults, not from the request.
                        Integer installOpt = (Integer) multipleConfigForm.get("EXECUTION_OPTION");
                        Integer deployProgress = (Integer) multipleConfigForm.get("SHOW_PROGRESS");
                        Integer contDeploy = (Integer) multipleConfigForm.get("CONTINUE_DEPLOYMENT");
                        Integer skipCollection = (Integer) multipleConfigForm.get("SKIP_COLLECTION");
                        Long skipTillTime = -1L;
                        // With skipping enabled and SKIP_COLL_TIME "1", the schedule date and time
                        // are joined, parsed with "yyyy-MM-dd HH:mm:ss", and divided by 1000; for
                        // example, 1700000000000 becomes 1700000000. Otherwise SKIP_TILL_TIME
                        // stays -1.
                        if (skipCollection == 1) {
                            String skipCollTime = (String) multipleConfigForm.get("SKIP_COLL_TIME");
                            if ((skipCollTime != null) && skipCollTime.equals("1")) {
                                String datetime = (String) multipleConfigForm.get("SKIP_SCHEDULE_DATE") + " " + (String) multipleConfigForm.get("SKIP_SCHEDULE_TIME");

                                long dattim = DateTime.dateInLong(datetime, "yyyy-MM-dd HH:mm:ss");
                                skipTillTime = dattim / 1000;
                            }

                        }

                        DataObject deployDO = SyMUtil.getPersistence().constructDataObject();
                        Row deploymentSettings = new Row("DeploymentSettings");
                        deploymentSettings.set("INSTALL_OPTION", installOpt);
                        deploymentSettings.set("DEPLOYMENT_PROGRESS", deployProgress);
                        deploymentSettings.set("CONTINUE_DEPLOYMENT", contDeploy);
                        deploymentSettings.set("SKIP_COLLECTION", skipCollection);
                        deploymentSettings.set("SKIP_TILL_TIME", skipTillTime);
                        deployDO.addRow(deploymentSettings);
                        // The generated DEPLOYMENT_SETTINGS_ID is read back from the row after the
                        // add and linked to the task through DeploySettingsToTask.
                        deployDO = SyMUtil.getPersistence().add(deployDO);
                        Long dep_id = (Long) deploymentSettings.get("DEPLOYMENT_SETTINGS_ID");

                        DataObject deployToTaskDO = SyMUtil.getPersistence().constructDataObject();
                        Row deployToTaskPolicy = new Row("DeploySettingsToTask");
                        deployToTaskPolicy.set("DEPLOYMENT_SETTINGS_ID", dep_id);
                        deployToTaskPolicy.set("TASK_ID", taskId);
                        deployToTaskDO.addRow(deployToTaskPolicy);
                        SyMUtil.getPersistence().add(deployToTaskDO);

                        // Reboot settings also come from form defaults. REBOOTTIME must be
                        // non-null because it is unboxed into a new Integer.
                        Integer rebootValue = (Integer) multipleConfigForm.get("REBOOT_REQUIRED");
                        Integer excludeServer = (Integer) multipleConfigForm.get("EXCLUDE_SERVER");
                        Integer rebootTimeOut = (Integer) multipleConfigForm.get("REBOOT_TIME");
                        String rebootMessage = ((String) multipleConfigForm.get("REBOOT_MESSAGE"));
                        DataObject dcrebootDO = SyMUtil.getPersistence().constructDataObject();
                        Row dcrebootPolicy = new Row("DCRebootPolicy");
                        dcrebootPolicy.set("REBOOT", rebootValue);
                        dcrebootPolicy.set("EXCLUDE_SERVER", excludeServer);
                        dcrebootPolicy.set("REBOOTTIME", new Integer(rebootTimeOut));
                        dcrebootPolicy.set("MESSAGE", rebootMessage);
                        dcrebootDO.addRow(dcrebootPolicy);
                        dcrebootDO = SyMUtil.getPersistence().add(dcrebootDO);
                        Long reboot_id = (Long) dcrebootPolicy.get("REBOOT_POLICY_ID");

                        DataObject dcrebootToTaskDO = SyMUtil.getPersistence().constructDataObject();
                        Row dcrebootToTaskPolicy = new Row("DCRebootPolicyToTask");
                        dcrebootToTaskPolicy.set("REBOOT_POLICY_ID", reboot_id);
                        dcrebootToTaskPolicy.set("TASK_ID", taskId);
                        dcrebootToTaskDO.addRow(dcrebootToTaskPolicy);
                        SyMUtil.getPersistence().add(dcrebootToTaskDO);

                        Properties collProps = null;
                        // handleRequest(1) builds the collection, and the collectionId it returns
                        // keys the TaskToCollection and template rows.
                        collProps = crh.handleRequest(1, configProps);
                        Long collectionId = (Long) collProps.get("collectionId");

                        DataObject tasktoCollectionDO = SyMUtil.getPersistence().constructDataObject();
                        Row tasktoCollectionRow = new Row("TaskToCollection");
                        tasktoCollectionRow.set("TASK_ID", taskId);
                        tasktoCollectionRow.set("COLLECTION_ID", collectionId);
                        tasktoCollectionDO.addRow(tasktoCollectionRow);
                        SyMUtil.getPersistence().add(tasktoCollectionDO);

                        // The template id is read back from the form. A value of -1 means no
                        // template link; any other value gets a CollnToDeployTemplate row joining
                        // the collection and the template.
                        templateId = (Long) multipleConfigForm.get("TEMPLATE_ID");
                        if (templateId != -1L) {
                            DataObject collnToTemplateDO = SyMUtil.getPersistence().constructDataObject();
                            Row collnToTemplateRow = new Row("CollnToDeployTemplate");
                            collnToTemplateRow.set("COLLECTION_ID", collectionId);
                            collnToTemplateRow.set("TEMPLATE_ID", templateId);
                            collnToTemplateDO.addRow(collnToTemplateRow);
                            SyMUtil.getPersistence().add(collnToTemplateDO);
                        }
                        actionLogger.log(Level.INFO, "Patch List has been populated");
                        // actionToPerform 2 sends the properties to handleRequest(5); any other
                        // value calls handleRequest(1) again.
                        Integer actionToPerform = (Integer) configProps.get("actionToPerform");
                        if (actionToPerform == 2) {
                            collProps = crh.handleRequest(5, configProps);
                        } else {
                            collProps = crh.handleRequest(1, configProps);
                        }
                        // The collection's patch rows are filled only after the collection, the
                        // task and their links exist.
                        new PatchConfigUtil().populateCollectionToPatch(collectionId, taskId, customerId, userID);
                        String i18n = "desktopcentral.webclient.admin.APDTask_added";
                        Object remarksArgs = taskName;
                        // The event is logged under the task owner and the current customer, with
                        // the task name as its argument.
                        dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, i18n, remarksArgs, false, customerId);
                        actionLogger.log(Level.INFO, "Added apd Task with  task id ::" + taskId + " and name ::" + taskName + " and with operationType as::" + operationType + " from ip :: " + request.getRemoteHost() + " by :: " + DCCoreUserHandler.getUserName(loginId));
                        status.put("status", taskName + "  task created successfully");
                        return status;
                    }
                } else {
                    return setErrorDetails("6004", "Specify Platform");
                }
            } else {
                status.put("error_code", "7001");
                status.put("error", "Mobile App / API is currently not supported for Desktop Central MSP");
                status.put("error_description", "apd task creation is currently not supported for Desktop Central MSP");
                APIUtil.getInstance().setErrorCode("7001".toString());
                APIUtil.getInstance().setErrorMessage("Mobile App / API is currently not supported for Desktop Central MSP");
                return status;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return setErrorDetails("6004", "Problem occurred while creating task");
        }
    }

    /**
     * Updates the existing APD task named by "taskname". It loads the stored settings into the
     * MULTIPLE_CONFIG form, overlays the fields present in "settings" and re-validates. It then
     * updates the stored rows, rebuilds the update, application and day rows, adjusts notification
     * schedules and reruns the configuration handler on the task's collection. The platform cannot
     * change. Absent fields keep their stored values, except delay days, notifications and email,
     * which reset to their defaults.
     */
    public JSONObject modifyAPDTask(APIRequest apiRequest) throws Exception {
        JSONObject status = new JSONObject();
        try {
            HashMap requestParams = apiRequest.getParameterList();
            JSONObject details = (JSONObject) apiRequest.getParameterList().get("settings");
            String taskName = (String) apiRequest.getParameterList().get("taskname");
            Long taskId = new PatchAPIUtil().getTaskIdFromTaskName(taskName);
            // Task existence is checked before the isMSP() test, so an unknown name gets 7001 "No
            // such task" even where creation would be refused because isMSP() is true.
            boolean isTaskPresent = new PatchAPIUtil().isAPDTaskPresent(taskId);
            if (isTaskPresent) {
                PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
                if (!CustomerInfoUtil.getInstance().isMSP()) {
                    Long loginId = (Long) requestParams.get("loginid");
                    HttpServletRequest request = apiRequest.getHttpServletRequest();
                    boolean isRestrictedUser = new PatchAPIUtil().isRestrictedUser(loginId, taskId, request);
                    if (isRestrictedUser) {
                        status.put("error_code", "7005");
                        status.put("error", "User doesn't have access privileges to perform this operation");
                        status.put("error_description", "User doesn't have access privileges to perform this operation");
                        APIUtil.getInstance().setErrorCode("7005".toString());
                        APIUtil.getInstance().setErrorMessage("User doesn't have access privileges to perform this operation");
                        return status;
                    }
                    if (details == null || details.length() <= 0) {
                        return setErrorDetails("6004", "No such information is provided for creating/modifying task");
                    }
                    // The stored name and description are the defaults. A supplied "taskName" or
                    // "description" replaces them after the same checks createAPDTask applies.
                    DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskId);
                    Row taskRow = taskDO.getRow("TaskDetails");
                    taskName = (String) taskRow.get("TASKNAME");
                    String description = (String) taskRow.get("DESCRIPTION");

                    if (details.has("taskName")) {
                        taskName = details.getString("taskName");
                        if (taskName.equals("")) {
                            return setErrorDetails("6004", I18N.getMsg("dc.wol.addWolTask.task_empty", new Object[0]));
                        } else if (taskName.length() > 80) {
                            return setErrorDetails("6004", I18N.getMsg("desktopcentral.admin.scheduleTaskSettings.taskLengthAlert", new Object[0]));
                        } else if (new PatchAPIUtil().validateSpecialChar(taskName)) {
                            return setErrorDetails("6004", I18N.getMsg("dc.common.TASK_NAME", new Object[0]) + "\t" + I18N.getMsg("dc.conf.ffconfig.not_contain_char", new Object[0]) + "? < > * \\ ? | : / / ");
                        } else if (patchConfigUtil.isTaskNameAvailable(taskName, taskId, false)) {
                            // The task's own id is passed here, where createAPDTask passes -1L.
                            return setErrorDetails("6004", I18N.getMsg("desktopcentral.admin.scheduleTaskSettings.taskNameAvailable", new Object[0]));
                        }
                    }

                    if (details.has("description")) {
                        description = details.getString("description");
                        if (description.length() > 250) {
                            return setErrorDetails("6004", I18N.getMsg("dc.som.som_list.description_exceed", new Object[0]));
                        }
                    }
                    // The platform is read from the stored task; a "platform" key in settings is
                    // not consulted.
                    int platFormId = patchConfigUtil.getTaskPlatForm(taskId);

                    ModuleConfig moduleConfig = (ModuleConfig) request.getAttribute("org.apache.struts.action.MODULE");
                    request.setAttribute("moduleConfig", moduleConfig);
                    DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(moduleConfig, "MULTIPLE_CONFIG");
                    APDSettingsAction apdaction = new APDSettingsAction();
                    long collectionId = patchConfigUtil.getCollectionIdFromTask(taskId);
                    // targetData starts as the collection's current targets and is set again after
                    // the form is initialised. A supplied target_list replaces it further down.
                    request.setAttribute("targetData", TargetGenerationUtil.getTargetData(collectionId, "FilterToCollection", "COLLECTION_ID", loginId));
                    request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginId, "Computer", platFormId));
                    Long taskTechId = DCUserAuditUtil.getInstance().getOwnerLoginIDForTask(taskId);
                    request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginId, "Computer", taskTechId, platFormId));
                    request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());
                    Integer type = (Integer) taskRow.get("TYPE");
                    multipleConfigForm.set("APD_PATCH_PROCESS",type);
                    multipleConfigForm.set("PLATFORM_ID",platFormId);

                    // description already holds the one supplied in "details" when present,
                    // otherwise the stored one.
                    multipleConfigForm.set("DESCRIPTION",description);
                    String configName = "";
                    String title = I18N.getMsg("dc.admin.patch.apd.automate_windows_task", new Object[0]);
                    if (platFormId == PatchConstants.MAC_PLATFORM) {
                        title = I18N.getMsg("dc.admin.patch.apd.automate_mac_task", new Object[0]);
                    } else if (platFormId == PatchConstants.LINUX_PLATFORM) {
                        title = I18N.getMsg("dc.admin.patch.apd.automate_linux_task", new Object[0]);
                    }
                    if (platFormId == PatchConstants.WINDOWS_PLATFORM) {
                        configName = "AUTO_PATCH_DEPLOY";
                    } else if (platFormId == PatchConstants.MAC_PLATFORM) {
                        configName = "AUTO_MAC_PATCH_DEPLOY";
                    } else if (platFormId == PatchConstants.LINUX_PLATFORM) {
                        configName = "AUTO_LINUX_PATCH_DEPLOY";
                    }
                    request.setAttribute("configName", configName);

                    PatchConfigUtil.getFilters(taskId);
                    boolean isAdminUserOrTechAllMC = SYMClientUtil.isUserInRole(request, "All_Managed_Computer");
                    request.setAttribute("isAdminUserOrTechAllMC", isAdminUserOrTechAllMC);
                    boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginId);
                    if (isTechMapWithCG) {
                        multipleConfigForm.set("isTechMappedWithCG",Boolean.TRUE);
                    }
                    List roList = DCCoreUserHandler.getUserMappingRO(loginId);
                    if (roList != null) {
                        multipleConfigForm.set("isTechMappedWithRO",Boolean.TRUE);
                    }
                    Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
                    // Deployment, expiry, update, approval-date, application and alert settings
                    // are loaded from storage into the form in this order, so every stored value
                    // is present before the request overlays it.
                    multipleConfigForm = apdaction.updateDeploymentSettingsInForm(multipleConfigForm, request, taskId, customerId, platFormId);
                    request = apdaction.initialiseFormWithExpirySettings(taskId, request);
                    boolean expiryEnabled = false;
                    String expiryTimeStr = "";
                    Hashtable expiryHash = (Hashtable) request.getAttribute("expiryHash");
                    // The stored expiry flag and period are the defaults for the EXPIRY_TIME
                    // handling below. The cast unboxes, so a missing EXPIRY_ENABLE throws.
                    expiryEnabled = (boolean) expiryHash.get("EXPIRY_ENABLE");
                    expiryTimeStr = (String) expiryHash.get("EXPIRY_PERIOD");
                    multipleConfigForm = apdaction.initialiseFormWithUpdates(taskId, multipleConfigForm);
                    multipleConfigForm = apdaction.initialiseFormWithApprovalDate(taskId, multipleConfigForm);
                    multipleConfigForm = apdaction.initialiseFormWithApplications(taskId, multipleConfigForm);
                    multipleConfigForm = apdaction.updateAlertSettingsInForm(taskId, multipleConfigForm);
                    request.setAttribute("targetData", TargetGenerationUtil.getTargetData(collectionId, "FilterToCollection", "COLLECTION_ID", loginId));
                    String configType= "Computer";
                    multipleConfigForm.set("CONFIG_TYPE",configType);
                    multipleConfigForm.set("IS_SINGLE_CONFIG",Boolean.TRUE);
                    multipleConfigForm.set("TASK_ID",taskId);

                    int osAppFilterType = 0;
                    int osAppType = 0;
                    int tpAppType = 0;
                    int tpAppFilterType = 1;
                    String osApplications = "";
                    String tpApplications = "";
                    // Application filters are written to the form only when supplied, so omitted
                    // filters keep the values initialiseFormWithApplications loaded.
                    if (details.has("include_os_app_type")) {
                        String osAppFilterTypeStr = details.getString("include_os_app_type");
                        osAppFilterType = osAppFilterTypeStr.equals("Patch All Applications") ? 0
                                : (osAppFilterTypeStr.equals("Patch Specific Applications") ? 1 : (osAppFilterTypeStr.equals("Patch All Applications Except") ? 2 : -1));
                        if (osAppFilterType == 0 || osAppFilterType == 1 || osAppFilterType == 2) {
                            if (details.has("os_applications")) {
                                osApplications = details.getString("os_applications");
                                if (osApplications.equals("")) {
                                    return setErrorDetails("6004", "Provided OS Applications list is empty");
                                }
                            }
                            osApplications = new PatchAPIUtil().checkValidApplications(osApplications, 0, platFormId);
                            if (osApplications.equals("") && osAppFilterType != 0) {
                                return setErrorDetails("6004", "Provided OS Applications list is invalid ");
                            }
                            multipleConfigForm.set("includeMsAppType", osAppFilterType);
                            multipleConfigForm.set("selectedMSApplications", osApplications);
                        } else {
                            return setErrorDetails("6004", "Application type you have specified is invalid");
                        }
                    }
                    if (details.has("include_tp_app_type")) {
                        String tpAppFilterTypeStr = details.getString("include_tp_app_type");
                        tpAppFilterType = tpAppFilterTypeStr.equals("Patch All Applications") ? 0
                                : (tpAppFilterTypeStr.equals("Patch Specific Applications") ? 1 : (tpAppFilterTypeStr.equals("Patch All Applications Except") ? 2 : -1));
                        if (tpAppFilterType == 0 || tpAppFilterType == 1 || tpAppFilterType == 2) {
                            if (details.has("tp_applications")) {
                                tpApplications = details.getString("tp_applications");
                                if (tpApplications.equals("")) {
                                    return setErrorDetails("6004", "Provided TP Applications list is empty");
                                }
                            }
                            tpApplications = new PatchAPIUtil().checkValidApplications(tpApplications, 1, platFormId);
                            if (tpApplications.equals("") && tpAppFilterType != 0) {
                                return setErrorDetails("6004", "Provided TP Applications list is invalid");
                            }
                            multipleConfigForm.set("includeTPAppType", tpAppFilterType);
                            multipleConfigForm.set("selectedTPApplications", tpApplications);
                        } else {
                            return setErrorDetails("6004", "Application type you have specified is invalid");
                        }
                    }
                    // days and date_type start at 0 and are always written to the form below, so a
                    // request without a delay key resets the delay to 0 days by released time.
                    Integer days = 0;

                    Integer date_type = 0;
                    if (details.has("delay_deployment_by_released_time")) {
                        try {
                            days = details.getInt("delay_deployment_by_released_time");
                            if (days < 0 || days > 1000) { //No I18N
                                return setErrorDetails("5001", "Specify delay deployment interval between 0 and 1000");
                            }
                        } catch (Exception e) {
                            return setErrorDetails("5001", "Specify delay deployment interval between 0 and 1000");
                        }
                    } else if (details.has("delay_deployment_by_approved_time")) {
                        date_type = 1;
                        try {
                            days = details.getInt("delay_deployment_by_approved_time");
                            if (days < 0 || days > 1000) { //No I18N
                                return setErrorDetails("5001", "Specify delay deployment interval between 0 and 1000");
                            }
                        } catch (Exception e) {
                            return setErrorDetails("5001", "Specify delay deployment interval between 0 and 1000");
                        }
                    }
                    String templateName = "";
                    Long templateId = null;
                    // The template is optional here. Without it, templateId stays null, the form
                    // gets null and the stored template link is left as it is.
                    if (details.has("templateName")) {
                        templateName = details.getString("templateName");
                        templateId = new PatchAPIUtil().getTemplateIdFromTempName(templateName, loginId);
                        if (templateId == null) {
                            return setErrorDetails("6004", "Specify Valid Deployment template");
                        }
                    }
                    // An empty EXPIRY_TIME turns expiry off here, whereas createAPDTask rejects
                    // it; a non-empty value must pass validateExpiryDate.
                    if (details.has("EXPIRY_TIME")) {
                        expiryTimeStr = details.getString("EXPIRY_TIME");
                        if (expiryTimeStr.equals("")) {
                            expiryEnabled = false;
                        } else {
                            if (!new PatchAPIUtil().validateExpiryDate(expiryTimeStr)) {
                                return setErrorDetails("6004", "Expiry Time is invalid.it should be MM/DD/YYYY, HH:mm and Configure the Expiry Time, after 3 hours from the Current Time");
                            }
                            expiryEnabled = true;
                        }
                    }
                    // Notification settings are not loaded from storage, so anything not supplied
                    // is false. A request without "failure_notify_enable" and
                    // "report_notify_enable" therefore removes both schedules and the
                    // AlertSettingsForAPD row.
                    boolean failedNotifyEnable = false;
                    boolean reportNotifyEnable = false;
                    boolean failureAttachment = false;
                    boolean scanAttachment = false;
                    boolean downloadAttachment = false;
                    boolean deploymentAttachment = false;
                    int failedNotifyDuration = 1;
                    int attachmentFormatForFailure = 1;
                    int attachmentFormatForReport = 1;
                    int reportTime = 1;
                    String email = "";

                    if (details.has("failure_notify_enable")) {
                        failedNotifyEnable = details.getBoolean("failure_notify_enable");
                        if (failedNotifyEnable && details.has("failure_notify_duration")) {
                            failedNotifyDuration = new PatchAPIUtil().validateIntervalDurationValue(details, "failure_notify_duration");
                            if (failedNotifyDuration == 0) {
                                return setErrorDetails("6004", "Failure Notification interval value should be between 1 to 24");
                            }
                            if (details.has("NeedFailureAttachment")) {
                                failureAttachment = details.getBoolean("NeedFailureAttachment");
                                if (failureAttachment) {
                                    String attachmentFormatForFailureStr = details.getString("attachmentFormatForFailure");
                                    attachmentFormatForFailure = new PatchAPIUtil().validateAttachmentFormat(attachmentFormatForFailureStr);
                                    if (attachmentFormatForFailure == 0) {
                                        return setErrorDetails("6004", "Failure attachment format should be pdf/csv/xls");
                                    }
                                }
                            }
                        }
                    }
                    if (details.has("report_notify_enable")) {
                        reportNotifyEnable = details.getBoolean("report_notify_enable");
                        if (reportNotifyEnable && details.has("report_notify_duration")) {
                            reportTime = new PatchAPIUtil().validateIntervalDurationValue(details, "report_notify_duration");
                            if (reportTime == 0) {
                                return setErrorDetails("6004", "Daily Report Notification interval value should be between 1 to 24");
                            }
                            if (details.has("NeedReportAttachment")) {
                                deploymentAttachment = details.getBoolean("NeedReportAttachment");
                                if (deploymentAttachment) {
                                    String attachmentFormatForReportStr = details.getString("attachmentFormatForReport");
                                    attachmentFormatForReport = new PatchAPIUtil().validateAttachmentFormat(attachmentFormatForReportStr);
                                    if (attachmentFormatForReport == 0) {
                                        return setErrorDetails("6004", "Report attachment format should be pdf/csv/xls");
                                    }
                                }
                            }
                        }
                    }
                    if (failedNotifyEnable || reportNotifyEnable) {
                        if (!details.has("email")) {
                            return setErrorDetails("6004", "Specify a valid email address for notification");
                        }
                        email = details.getString("email");
                        if (!new PatchAPIUtil().isValidEmail(email)) {
                            return setErrorDetails("6004", "Specify a valid email address for notification");
                        }
                    }

                    String targetValueString = "";
                    List<String> targetValueList = new ArrayList();
                    String targetTypeVal = "";
                    // A target list requires "target_type". getString throws when that key is
                    // missing, and the request ends as 6004 "Problem occurred while modifying
                    // task"; a type without a list is refused explicitly.
                    if (details.has("target_list")) {
                        targetValueString = String.valueOf(details.get("target_list"));
                        String[] targetValueStringArray = targetValueString.split(",");
                        targetValueList = Arrays.asList(targetValueStringArray);
                        targetTypeVal = details.getString("target_type");
                        if (!new PatchAPIUtil().isValidateTarget(targetTypeVal, targetValueStringArray, loginId)) {
                            return setErrorDetails("6004", "Provide valid targets which are in your scope ");
                        }
                        JSONObject targetDataJSON = createTargetDataJSON(targetTypeVal, targetValueList);
                        request.setAttribute("targetData", targetDataJSON);
                        request.setAttribute("LOGINID", loginId);
                    } else if (details.has("target_type") && !details.has("target_list")) {
                        return setErrorDetails("6004", "Specify Targets");
                    }

                    request.setAttribute("ismigrateTask", true);
                    multipleConfigForm.set("CUSTOMER_ID",customerId);
                    if (description.trim().equals("")) {
                        description = "--";
                    }
                    multipleConfigForm.set("LABEL",taskName);
                    multipleConfigForm.set("DESCRIPTION",description);
                    String currentConfig = "";
                    Integer opeType = 18;
                    String operationType = opeType.toString();
                    String selectedTab = "PatchMgmt";
                    if (platFormId == PatchConstants.WINDOWS_PLATFORM) {
                        currentConfig = "AUTO_PATCH_DEPLOY";
                    } else if (platFormId == PatchConstants.MAC_PLATFORM) {
                        currentConfig = "AUTO_MAC_PATCH_DEPLOY";
                    } else if (platFormId == PatchConstants.LINUX_PLATFORM) {
                        currentConfig = "AUTO_LINUX_PATCH_DEPLOY";
                    }

                    if (details.has("security_update")) {
                        multipleConfigForm.set("SECURITY_UPDATE",details.getBoolean("security_update"));
                    }
                    if (platFormId != PatchConstants.LINUX_PLATFORM) {
                        if (details.has("non_security_update")) {
                            boolean criticalUpdate = details.getBoolean("non_security_update");
                            boolean updates = details.getBoolean("non_security_update");
                            multipleConfigForm.set("CRITICAL_UPDATE",criticalUpdate);
                            multipleConfigForm.set("UPDATES",updates);
                        }
                    }
                    if (details.has("thirdparty_update")) {
                        boolean thirdpartyUpdate = details.getBoolean("thirdparty_update");
                        multipleConfigForm.set("THIRD_PARTY_UPDATE",thirdpartyUpdate);
                    }
                    if (platFormId == PatchConstants.WINDOWS_PLATFORM) {
                        if (details.has("definition_update")) {
                            multipleConfigForm.set("DEFINITION_UPDATES", details.getBoolean("definition_update"));
                        }
                        if (details.has("servicepack_update")) {
                            multipleConfigForm.set("SERVICE_PACKS", details.getBoolean("servicepack_update"));
                        }
                        if (details.has("featurepack_update")) {
                            multipleConfigForm.set("FEATURE_PACKS", details.getBoolean("featurepack_update"));
                        }
                        if (details.has("rollups")) {
                            multipleConfigForm.set("ROLLUPS", details.getBoolean("rollups"));
                        }
                        if (details.has("optional_updates")) {
                            multipleConfigForm.set("OPTIONAL_UPDATES", details.getBoolean("optional_updates"));
                        }
                    }
                    // The at-least-one-update rule runs on the merged form, so stored flags count.
                    // For example, a Mac task with stored SECURITY_UPDATE true passes even if the
                    // request sets "thirdparty_update": false. Failures here use 5001, not the
                    // 6004 that createAPDTask uses.
                    boolean secUpd = (boolean) multipleConfigForm.get("SECURITY_UPDATE");
                    boolean cUpd = (boolean) multipleConfigForm.get("CRITICAL_UPDATE");
                    boolean upd = (boolean) multipleConfigForm.get("UPDATES");
                    boolean tpUpd = (boolean) multipleConfigForm.get("THIRD_PARTY_UPDATE");
                    boolean defUpd = (boolean) multipleConfigForm.get("DEFINITION_UPDATES");
                    boolean spUpd = (boolean) multipleConfigForm.get("SERVICE_PACKS");
                    boolean fpUpd = (boolean) multipleConfigForm.get("FEATURE_PACKS");
                    boolean rollups = (boolean) multipleConfigForm.get("ROLLUPS");
                    boolean optionalUpd = (boolean) multipleConfigForm.get("OPTIONAL_UPDATES");

                    if (platFormId == PatchConstants.WINDOWS_PLATFORM) {
                        if (!(secUpd || cUpd || upd || tpUpd
                                || defUpd || spUpd || fpUpd
                                || rollups || optionalUpd)) {
                            return setErrorDetails("5001", "Specify at least one update");
                        }
                    } else if (platFormId == PatchConstants.MAC_PLATFORM) {
                        if (!(secUpd || cUpd || upd || tpUpd)) {
                            return setErrorDetails("5001", "Specify at least one update");
                        }
                    } else if (platFormId == PatchConstants.LINUX_PLATFORM) {
                        if (!(secUpd || tpUpd)) {
                            return setErrorDetails("5001", "Specify at least one update");
                        }
                    }

                    multipleConfigForm.set("DATE_TYPE",date_type);
                    multipleConfigForm.set("PATCHES_APPROVED_BEFORE",days);
                    multipleConfigForm.set("TEMPLATE_ID",templateId);
                    multipleConfigForm.set("EXPIRY_DATE",expiryTimeStr);
                    multipleConfigForm.set("TASK_EXPIRY_ENABLED",expiryEnabled);
                    multipleConfigForm.set("NEED_SCAN_ATTACHMENT",false);
                    multipleConfigForm.set("NEED_ATTACHMENT_FOR_FAILURE",failureAttachment);
                    multipleConfigForm.set("NEED_DOWNLOAD_ATTACHMENT",false);
                    multipleConfigForm.set("NEED_DEPLOYMENT_ATTACHMENT",deploymentAttachment);
                    multipleConfigForm.set("ENABLE_REPORT_NOTIFY",reportNotifyEnable);
                    multipleConfigForm.set("ENABLE_FAILED_NOTIFY",failedNotifyEnable);
                    multipleConfigForm.set("REPORT_TIME",reportTime);
                    multipleConfigForm.set("EMAIL_DURATION",failedNotifyDuration);
                    multipleConfigForm.set("ATTACHMENT_FORMAT_FOR_FAILURE",attachmentFormatForFailure);
                    multipleConfigForm.set("ATTACHMENT_FORMAT_FOR_REPORT",attachmentFormatForReport);
                    multipleConfigForm.set("EMAIL",email);
                    PatchConfigUtil.getFilters(taskId);

                    // The task's existing filters are deleted before constructConfigProps builds
                    // new properties from the form and the request.
                    apdaction.deleteFiltersForTask(taskId);

                    ActionMapping actionMapping = null;
                    SYMConfigUtil.setActionMapping(actionMapping);
                    // CURRENT_CONFIG takes configName, which was chosen from the same platform
                    // values as currentConfig.
                    multipleConfigForm.set("CURRENT_CONFIG",configName);
                    multipleConfigForm.set("CONFIG_TYPE","Computer");
                    multipleConfigForm.set("IS_CONFIG_COLLECTION",false);
                    multipleConfigForm.set("ENABLE_RETRY",true);
                    int configID = SYMConfigUtil.getConfigID(configName);
                    boolean isRWapplicable = ConfigUtil.getRWApplicableStatus(configID);
                    request.setAttribute("state", "Deploy");

                    DynaActionForm[] singleConfigForm = new DynaActionForm[1];
                    singleConfigForm[0] = (SYMConfigUtil.getDynaActionForm(moduleConfig, currentConfig));
                    FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
                    singleConfigForm[0] = formClass.initializeBean();
                    multipleConfigForm.set(currentConfig + "_COUNT", 0);
                    multipleConfigForm.set(currentConfig,singleConfigForm);

                    multipleConfigForm.set("IS_REPWINDOW_ENABLED", isRWapplicable);
                    request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
                    // true is passed here, where createAPDTask passes false. The properties then
                    // get the current config list, the existing collection id,
                    // VALIDATION_LOGIC_CHANGED as targetChanged, and the current time.
                    Properties modifyconfigProps = ConfigurationUtil.getInstance().constructConfigProps(request, multipleConfigForm, true);
                    List configDOList = (List) modifyconfigProps.get("configDOList");

                    modifyconfigProps.setProperty("CONFIG_TYPE", (String) multipleConfigForm.get("CONFIG_TYPE"));
                    Vector currentConfig1 = new Vector();
                    currentConfig1.add(configName);
                    modifyconfigProps.put("currentConfigList", currentConfig1);
                    modifyconfigProps.put("collectionId", collectionId);
                    boolean targetChanged = (boolean) multipleConfigForm.get("VALIDATION_LOGIC_CHANGED");
                    Long time = System.currentTimeMillis();
                    modifyconfigProps.put("targetChanged", targetChanged);
                    modifyconfigProps.put("time", time);
                    ConfigRequestHandler crh = new ConfigRequestHandler();
                    Integer actionToPerform = (Integer) modifyconfigProps.get("actionToPerform");

                    // TaskDetails gets the new name, description and email, a new modified time
                    // and type 18. The empty email set when notifications are off is stored as
                    // well.
                    Criteria crit = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL);
                    DataObject dataObject = SyMUtil.getPersistence().get("TaskDetails", crit);
                    if (!dataObject.isEmpty()) {
                        Row r = dataObject.getRow("TaskDetails");
                        r.set("TASKNAME", taskName);
                        time = System.currentTimeMillis();
                        r.set("MODIFIEDTIME", time);
                        r.set("TYPE", opeType);
                        r.set("EMAIL", email);
                        r.set("DESCRIPTION", description);
                        dataObject.updateRow(r);
                        SyMUtil.getPersistence().update(dataObject);
                    }

                    // When a row exists, its LAST_MODIFIED_BY becomes the caller's user id; update
                    // runs whether or not a row was found.
                    crit = new Criteria(Column.getColumn("TaskToUserRel", "TASK_ID"), taskId, QueryConstants.EQUAL);
                    DataObject tasktouserDO = SyMUtil.getPersistence().get("TaskToUserRel", crit);
                    Long userId = DMUserHandler.getUserIdForLoginId(loginId);
                    if (!tasktouserDO.isEmpty()) {
                        Row userRow = tasktouserDO.getRow("TaskToUserRel");
                        userRow.set("LAST_MODIFIED_BY", userId);
                        tasktouserDO.updateRow(userRow);
                    }
                    SyMUtil.getPersistence().update(tasktouserDO);

                    crit = new Criteria(Column.getColumn("TaskToCustomerRel", "TASK_ID"), taskId, QueryConstants.EQUAL);
                    DataObject tasktocustomerDO = SyMUtil.getPersistence().get("TaskToCustomerRel", crit);
                    if (!tasktocustomerDO.isEmpty()) {
                        Row custRow = tasktocustomerDO.getRow("TaskToCustomerRel");
                        custRow.set("CUSTOMER_ID",customerId);
                        tasktocustomerDO.updateRow(custRow);
                    }
                    SyMUtil.getPersistence().update(tasktocustomerDO);

                    templateId = (Long) multipleConfigForm.get("TEMPLATE_ID");
                    new DeploymentTemplateHandler();
                    DataObject collnToTemplateDO = DeploymentTemplateHandler.getCollectionToTemplateDO(collectionId);
                    // With a template id, an existing CollnToDeployTemplate row is updated or a
                    // new one is added. With none, or with -1, the link stays untouched.
                    if (templateId != null && templateId != -1L) {
                        if (collnToTemplateDO.isEmpty()) {
                            collnToTemplateDO = SyMUtil.getPersistence().constructDataObject();
                            Row deployTemplateRow = new Row("CollnToDeployTemplate");
                            deployTemplateRow.set("TEMPLATE_ID", templateId);
                            deployTemplateRow.set("COLLECTION_ID", (Long)collectionId);
                            collnToTemplateDO.addRow(deployTemplateRow);
                            SyMUtil.getPersistence().add(collnToTemplateDO);
                        } else {
                            Row deployTemplateRow = collnToTemplateDO.getRow("CollnToDeployTemplate");
                            deployTemplateRow.set("TEMPLATE_ID", templateId);
                            collnToTemplateDO.updateRow(deployTemplateRow);
                            SyMUtil.getPersistence().update(collnToTemplateDO);
                        }
                    }
                    Integer rebootValue = (Integer) multipleConfigForm.get("REBOOT_REQUIRED");
                    Integer rebootTimeOut = (Integer) multipleConfigForm.get("REBOOT_TIME");
                    String rebootMessage = ((String) multipleConfigForm.get("REBOOT_MESSAGE"));
                    Integer excludeServer = (Integer) multipleConfigForm.get("EXCLUDE_SERVER");
                    // getDO locates the reboot policy through DCRebootPolicyToTask, and the row is
                    // then fetched by its id and updated with the form values. The task must
                    // therefore already have a reboot policy.
                    DataObject dcreboot = apdaction.getDO(taskId, "REBOOT_POLICY_ID", "TASK_ID", "DCRebootPolicy", "DCRebootPolicyToTask");
                    Row r = dcreboot.getRow("DCRebootPolicy");
                    Long rebootID = (Long) r.get("REBOOT_POLICY_ID");
                    crit = new Criteria(Column.getColumn("DCRebootPolicy", "REBOOT_POLICY_ID"), rebootID, QueryConstants.EQUAL);
                    DataObject dcrebootDO = SyMUtil.getPersistence().get("DCRebootPolicy", crit);
                    Row dcrebootPolicy = dcrebootDO.getRow("DCRebootPolicy");
                    dcrebootPolicy.set("REBOOT", rebootValue);
                    dcrebootPolicy.set("EXCLUDE_SERVER", excludeServer);
                    dcrebootPolicy.set("REBOOTTIME", new Integer(rebootTimeOut));
                    dcrebootPolicy.set("MESSAGE", rebootMessage);
                    dcrebootDO.updateRow(dcrebootPolicy);
                    SyMUtil.getPersistence().update(dcrebootDO);

                    Integer installOpt = (Integer) multipleConfigForm.get("EXECUTION_OPTION");
                    Integer deployProgress = (Integer) multipleConfigForm.get("SHOW_PROGRESS");
                    Integer contDeploy = (Integer) multipleConfigForm.get("CONTINUE_DEPLOYMENT");
                    Integer skipCollection = (Integer) multipleConfigForm.get("SKIP_COLLECTION");
                    Long skipTillTime = -1L;
                    // Uses the same conversion as createAPDTask: a scheduled skip becomes seconds,
                    // otherwise the value is -1.
                    if (skipCollection == 1) {
                        String skipCollTime = (String) multipleConfigForm.get("SKIP_COLL_TIME");
                        if ((skipCollTime != null) && skipCollTime.equals("1")) {
                            String datetime = (String) multipleConfigForm.get("SKIP_SCHEDULE_DATE") + " " + (String) multipleConfigForm.get("SKIP_SCHEDULE_TIME");
                            long dattim = DateTime.dateInLong(datetime, "yyyy-MM-dd HH:mm:ss");
                            skipTillTime = dattim / 1000;
                        }

                    }
                    DataObject deploydo = apdaction.getDO(taskId, "DEPLOYMENT_SETTINGS_ID", "TASK_ID", "DeploymentSettings", "DeploySettingsToTask");
                    Row r1 = deploydo.getRow("DeploymentSettings");
                    Long deploymentID = (Long) r1.get("DEPLOYMENT_SETTINGS_ID");
                    Criteria crit1 = new Criteria(Column.getColumn("DeploymentSettings", "DEPLOYMENT_SETTINGS_ID"), deploymentID, QueryConstants.EQUAL);
                    DataObject deploymentDO = SyMUtil.getPersistence().get("DeploymentSettings", crit1);
                    Row deployPolicy = deploymentDO.getRow("DeploymentSettings");
                    deployPolicy.set("INSTALL_OPTION", installOpt);
                    deployPolicy.set("DEPLOYMENT_PROGRESS", deployProgress);
                    deployPolicy.set("CONTINUE_DEPLOYMENT", contDeploy);
                    deployPolicy.set("SKIP_COLLECTION", skipCollection);
                    deployPolicy.set("SKIP_TILL_TIME", skipTillTime);
                    deploymentDO.updateRow(deployPolicy);
                    SyMUtil.getPersistence().update(deploymentDO);

                    // The update, severity, application and day rows are deleted before being
                    // rebuilt from the form, so old entries cannot remain alongside the new ones.
                    apdaction.deleteTaskToUpdate(taskId);
                    apdaction.deleteTaskToSeverity(taskId);
                    apdaction.deleteTaskToApplications(taskId);
                    apdaction.deleteTaskToDays(taskId);
                    apdaction.populateTaskToUpdates(taskId, multipleConfigForm);
                    apdaction.populateTaskToApplications(taskId, multipleConfigForm);
                    days = (Integer) multipleConfigForm.get("PATCHES_APPROVED_BEFORE");
                    Integer dateType = (Integer) multipleConfigForm.get("DATE_TYPE");
                    // Day rows are rebuilt only when both values are present in the form.
                    if (days != null && dateType != null) {
                        apdaction.populateTaskToDays(taskId, days, dateType);
                    }
                    Long failureNotifyTaskId = null;
                    Long reportNotifyTaskId = null;

                    // An enabled notification stores the email on the task and adds a schedule. A
                    // disabled one removes the schedule whose id AlertSettingsForAPD holds for it,
                    // if there is one.
                    if (failedNotifyEnable) {
                        TaskUtil.getInstance().addOrUpdateTaskEmailAddr(taskId, email);
                        Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
                        String userName = patchConfigUtil.getUserNameForUserId(userId);
                        if (userName == null) {
                            userName = "DC-SYSTEM-USER";
                        }
                        failureNotifyTaskId = SchedulerUtil.getInstance().addNotificationScheduler(alertName, taskId, failedNotifyDuration, 1, email, customerID, userId, userName);
                        logger.log(Level.INFO, "[Notification] addModifiedTaskDetails : Successfully modified the notification time to " + failedNotifyDuration + " for parent Task is  " + taskId);
                        actionLogger.log(Level.INFO, "[Notification] addModifiedTaskDetails : Successfully  modified the notification time to " + failedNotifyDuration + " for parent Task is  " + taskId);
                    } else {
                        DataObject dobj = patchConfigUtil.getTaskNotifyDo(taskId);
                        if (!dobj.isEmpty()) {
                            failureNotifyTaskId = (Long) dobj.getRow("AlertSettingsForAPD").get("FAILURE_NOTIFY_TASK_ID");
                            if (failureNotifyTaskId != null) {
                                SchedulerInfo.getInstance().removeScheduleForTask(failureNotifyTaskId);
                            }
                        }
                    }
                    if (reportNotifyEnable) {
                        String userName = patchConfigUtil.getUserNameForUserId(userId);
                        if (userName == null) {
                            userName = "DC-SYSTEM-USER";
                        }
                        Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
                        reportNotifyTaskId = SchedulerUtil.getInstance().addNotificationScheduler(dailyAlertName, taskId, reportTime, 1, email, customerID, userId, userName);
                    } else {
                        DataObject dobj = patchConfigUtil.getTaskNotifyDo(taskId);
                        if (!dobj.isEmpty()) {
                            reportNotifyTaskId = (Long) dobj.getRow("AlertSettingsForAPD").get("REPORT_NOTIFY_TASK_ID");
                            if (reportNotifyTaskId != null) {
                                SchedulerInfo.getInstance().removeScheduleForTask(reportNotifyTaskId);
                            }
                        }
                    }

                    // With both notifications off, the alert settings row is deleted. Otherwise
                    // the attachment choices are read back from the form and saved with both
                    // schedule ids.
                    if (!reportNotifyEnable && !failedNotifyEnable) {
                        Criteria deletecrit = new Criteria(Column.getColumn("AlertSettingsForAPD", "TASK_ID"), taskId, QueryConstants.EQUAL);
                        DataAccess.delete(deletecrit);
                    } else {
                        failureAttachment = (Boolean) multipleConfigForm.get("NEED_ATTACHMENT_FOR_FAILURE");
                        scanAttachment = (Boolean) multipleConfigForm.get("NEED_SCAN_ATTACHMENT");
                        downloadAttachment = (Boolean) multipleConfigForm.get("NEED_DOWNLOAD_ATTACHMENT");
                        deploymentAttachment = (Boolean) multipleConfigForm.get("NEED_DEPLOYMENT_ATTACHMENT");
                        attachmentFormatForFailure = (Integer) multipleConfigForm.get("ATTACHMENT_FORMAT_FOR_FAILURE");
                        attachmentFormatForReport = (Integer) multipleConfigForm.get("ATTACHMENT_FORMAT_FOR_REPORT");
                        patchConfigUtil.addorUpdateReportSettings(taskId, failedNotifyEnable, reportNotifyEnable, failureAttachment, scanAttachment, downloadAttachment, deploymentAttachment,
                                email, attachmentFormatForFailure, attachmentFormatForReport, failureNotifyTaskId, reportNotifyTaskId);
                    }
                    Properties collProps = null;
                    // actionToPerform 2 uses handleRequest(4) and any other value
                    // handleRequest(3), both on the task's existing collection.
                    if (actionToPerform == 2) {
                        collProps = crh.handleRequest(4, modifyconfigProps);
                        logger.log(Level.INFO, "Finished handle request for PERSIST_AND_DEPLOY_MODIFIED_COLLECTION with collectionID :" + collectionId);

                    } else {
                        collProps = crh.handleRequest(3, modifyconfigProps);
                    }

                    // The collection's CollectionToPatch rows are cleared so that
                    // populateCollectionToPatch rebuilds them from the updated settings.
                    Criteria deletePatchDataCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
                    SyMUtil.getPersistence().delete(deletePatchDataCrit);
                    patchConfigUtil.populateCollectionToPatch(collectionId, taskId, customerId, loginId);

                    String owner = DMUserHandler.getUserName(loginId);
                    Long userID = DMUserHandler.getUserIdForLoginId(loginId);
                    new PatchConfigUtil().populateCollectionToPatch(collectionId, taskId, customerId, userID);
                    String i18n = "desktopcentral.webclient.admin.APDTask_modified";
                    Object remarksArgs = taskName;
                    // The owner name comes from DMUserHandler, and the event records the
                    // modification under the task's customer with the task name as its argument.
                    dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, null, i18n, remarksArgs, false, customerId);
                    actionLogger.log(Level.INFO, "Modified apd Task with  task id ::" + taskId + " and name ::" + taskName + " and with operationType as::" + operationType + " from ip :: " + request.getRemoteHost() + " by :: " + DCCoreUserHandler.getUserName(loginId));
                    status.put("status", taskName + "  task modified successfully");
                    return status;
                } else {
                    status.put("error_code", "7001");
                    status.put("error", "Mobile App / API is currently not supported for Desktop Central MSP");
                    status.put("error_description", "apd task creation is currently not supported for Desktop Central MSP");
                    APIUtil.getInstance().setErrorCode("7001".toString());
                    APIUtil.getInstance().setErrorMessage("Mobile App / API is currently not supported for Desktop Central MSP");
                    return status;
                }
            } else {
                return setErrorDetails("7001", "Provided task name is invalid. No such task is present");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return setErrorDetails("6004", "Problem occurred while modifying task");
        }
    }

    /**
     * Builds the target structure {"allTargets":[{"singleTargetComponent":[{"singleTargetRow":
     * row}]}]}. DOMAIN passes the names straight to a domain row with type 4. REMOTE_OFFICE
     * resolves names to id-and-name tables for a row of type 2, and CUSTOM_GROUP resolves names to
     * resource ids for a row of type 3. Any other type leaves the row as an empty object, while a
     * null type or a lookup exception is logged and gives an empty object.
     */
    private JSONObject createTargetDataJSON(String targetTypeVal, List targetValueList) {
        JSONObject targetData = new JSONObject();
        try {
            JSONObject mainTargetRow = new JSONObject();
            switch (targetTypeVal) {
                case "DOMAIN":
                    mainTargetRow = TargetGenerationUtil.getInstance().createDomainTargetRow(Boolean.TRUE, 4, targetValueList);
                    break;
                case "REMOTE_OFFICE":
                    List<Hashtable> targetValueListHash = getROTargetsList(targetValueList);
                    mainTargetRow = TargetGenerationUtil.getInstance().createROTargetRow(Boolean.TRUE, 2, targetValueListHash);
                    break;
                case "CUSTOM_GROUP":
                    List<Hashtable> targetValueListHashCG = getCGTargetsList(targetValueList);
                    mainTargetRow = TargetGenerationUtil.createCGTargetRow(Boolean.TRUE, 3, targetValueListHashCG);
                    break;
            }
            JSONArray allTargets = new JSONArray();
            JSONArray singleFilterComponent = new JSONArray();
            JSONObject mainTargetRowObject = new JSONObject();
            mainTargetRowObject.put("singleTargetRow", mainTargetRow);
            singleFilterComponent.put(mainTargetRowObject);
            JSONObject singleTargetCompObject = new JSONObject();
            singleTargetCompObject.put("singleTargetComponent", singleFilterComponent);
            allTargets.put(singleTargetCompObject);
            targetData.put("allTargets", allTargets);

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception on setTargetDataJSON - {0}", ex);
        }
        return targetData;
    }

    /**
     * Looks up the BranchOfficeDetails rows whose BRANCH_OFFICE_NAME is in the list and returns
     * one table per row, holding REMOTE_OFF_ID and REMOTE_OFF_NAME. Names with no row are dropped
     * without notice, and an empty result gives an empty list.
     */
    public List getROTargetsList(List targetValueList) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), targetValueList.toArray(), QueryConstants.IN);
        DataObject dobj = SyMUtil.getPersistence().get("BranchOfficeDetails", criteria);
        List roList = new ArrayList();
        if (dobj != null && !dobj.isEmpty()) {
            Iterator iter = dobj.getRows("BranchOfficeDetails");
            while (iter.hasNext()) {
                Hashtable roDetails = new Hashtable();
                Row roRow = (Row) iter.next();
                roDetails.put("REMOTE_OFF_ID", roRow.get("BRANCH_OFFICE_ID"));
                roDetails.put("REMOTE_OFF_NAME", roRow.get("BRANCH_OFFICE_NAME"));
                roList.add(roDetails);
            }
        }

        return roList;
    }

    /**
     * Returns the RESOURCE_ID Longs of the Resource rows whose NAME is in the list and whose
     * RESOURCE_TYPE is 101. Unmatched names are dropped, and the returned list holds ids, not
     * tables.
     */
    public List getCGTargetsList(List targetValueList) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("Resource", "NAME"), targetValueList.toArray(), QueryConstants.IN);
        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), Integer.valueOf(101), QueryConstants.EQUAL));
        DataObject dobj = SyMUtil.getPersistence().get("Resource", criteria);
        List roList = new ArrayList();
        if (dobj != null && !dobj.isEmpty()) {
            Iterator iter = dobj.getRows("Resource");
            while (iter.hasNext()) {
                Hashtable roDetails = new Hashtable();
                Row roRow = (Row) iter.next();
                Long resourceId = (Long) roRow.get("RESOURCE_ID");
                roList.add(resourceId);
            }
        }

        return roList;

    }

}
