/*
 * Builds the request attributes and database rows behind remote shutdown and wake-on-LAN tasks,
 * using the framework's target (filter) model to turn a saved target definition into concrete
 * computer resource IDs. Web-facing methods read parameters from the servlet request and put JSON
 * or maps back on it as attributes for the page, while the persistence helpers write one row per
 * resource into RmtShtdwnTaskToResourceRel or WakeOnTaskResourceRel. A task's target JSON is
 * loaded from FilterToTask and turned into filter DataObjects. Each filter is resolved to a list
 * of resource IDs, which is then either stored or counted by status. A task that has rows in those
 * relation tables but no FilterToTask entry can be converted by rebuilding target JSON from its
 * stored resource IDs and its owner's login. Most methods catch and log their own exceptions, so
 * callers get empty or default results; addTargetData is the only one that declares and passes
 * exceptions on.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.filter.PersistFilter;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.filter.TargetsUpdateUtilNew;
import com.adventnet.sym.server.tools.RemoteShutdownUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.sym.server.OperationConstant;

public class ToolsWebClientUtil {

    /**
     * One logger serves every method here. Its messages use java.util.logging's {0}-style
     * placeholders, filled from the single argument or the Object array passed with each call.
     */
    private static java.util.logging.Logger out = java.util.logging.Logger.getLogger("ToolsLogger");
    static final String PM_TOOLS = "Preventive Maintenance Tools";

    /**
     * Prepares the target-selection page. It loads an existing task's saved target JSON, or an
     * empty object when there is no task yet. It then narrows the available target types and
     * predefined values to the ones the tools accept and stores everything as request attributes.
     * Any exception, including a non-numeric platformID, is logged and ends the method, so
     * attributes set before the failure stay on the request while the later ones are missing.
     */
    public static void setTargetDetails(HttpServletRequest request) {
        try {
            out.log(Level.INFO, "Set target details to create task");
            Long loginID = SYMClientUtil.getLoginId(request);
            // Either spelling of the task ID parameter is accepted, and "taskID" takes precedence
            // when both are present.
            String taskIDStr = request.getParameter("taskID") == null ? request.getParameter("taskId") : request.getParameter("taskID");
            // Without a platformID parameter the platform defaults to 1. The string is parsed with
            // Integer.valueOf in both framework calls below.
            String platFormID = request.getParameter("platformID") == null ? "1" : request.getParameter("platformID");

            JSONObject targetData = null;
            // With no task ID nothing has been saved yet, so the page gets an empty JSON object as
            // targetData.
            if (taskIDStr != null) {
                targetData = TargetGenerationUtil.getTargetData(Long.valueOf(taskIDStr), "FilterToTask", "TASK_ID", true);
            } else {
                targetData = new JSONObject();
            }

            JSONArray toolsTargetsListJSON = new JSONArray();
            JSONObject targetTypes = TargetGenerationUtil.getTargetTypesList(loginID, "Computer", Integer.valueOf(platFormID));
            JSONArray jsonArray = targetTypes.getJSONArray("targetsList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject newJson = (JSONObject) jsonArray.get(i);
                String targetID = (String) newJson.get("targetID");
                // Only entries whose targetID string is one of these eight values are kept. The
                // comparison is on strings, so a targetID that is not a String fails the cast
                // above and ends the method through the catch.
                if (targetID.equals("18") || targetID.equals("12") || targetID.equals("11") || targetID.equals("2") || targetID.equals("8") || targetID.equals("4") || targetID.equals("15") || targetID.equals("3")) {
                    toolsTargetsListJSON.put(newJson);
                }
            }
            // Replacing only the targetsList array keeps every other field of targetTypes as the
            // framework returned it.
            targetTypes.put("targetsList", toolsTargetsListJSON);
            request.setAttribute("targetTypes", targetTypes);

            // The predefined values come from a separate framework call that takes the same login
            // and platform as the target types above.
            JSONObject targetValues = TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", Integer.valueOf(platFormID));
            JSONArray predefinedTargetValues = new JSONArray();
            JSONArray predefinedTargetValJSON = targetValues.getJSONArray("predefinedTargetValues");
            for (int i = 0; i < predefinedTargetValJSON.length(); i++) {
                JSONObject newJson = (JSONObject) predefinedTargetValJSON.get(i);
                Object targetID = newJson.get("targetID");
                // The code accepts targetID as either an Integer or a Long, unboxing each kind and
                // keeping only entries equal to 12. Any other type fails the Long cast and ends
                // the method through the catch.
                if (targetID instanceof Integer) {
                    Integer targetIDInt = (Integer) newJson.get("targetID");
                    if (targetIDInt == 12) {
                        predefinedTargetValues.put(newJson);
                    }
                } else {
                    Long targetIDL = (Long) newJson.get("targetID");
                    if (targetIDL == 12) {
                        predefinedTargetValues.put(newJson);
                    }
                }
            }
            targetValues.put("predefinedTargetValues", predefinedTargetValues);
            request.setAttribute("targetValues", targetValues);
            request.setAttribute("targetData", targetData);
            request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());
        } catch (Exception ex) {
            Logger.getLogger(RemoteShutdownAction.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Attaches the target definition submitted with a task to the task with the given ID. The JSON
     * is looked up first in the wolTargetData parameter, then in the targetData parameter, and
     * then in a targetData request attribute. It is URL-decoded as UTF-8 (so "%7B%7D" becomes
     * "{}"), parsed, and turned into filter DataObjects for the requesting login. Unlike the other
     * methods here, errors from decoding, JSON parsing and persistence propagate to the caller.
     */
    public static void addTargetData(Long taskId, HttpServletRequest request) throws SyMException, Exception {
        List filterDOList = null;
        String targetString = request.getParameter("wolTargetData");
        if (targetString == null) {
            targetString = request.getParameter("wolTargetData");
        }
        if (targetString == null) {
            targetString = request.getParameter("targetData");
            if (targetString == null) {
                targetString = (String) request.getAttribute("targetData");
            }
        }
        Long loginID = SYMClientUtil.getLoginId(request);

        // A null or empty string leaves filterDOList null, so nothing is written and only the "No
        // Filter/Target found" message is logged.
        if (targetString != null && !targetString.equals("")) {
            targetString = URLDecoder.decode(targetString, "UTF-8");
            JSONObject targets = new JSONObject(targetString);
            out.log(Level.INFO, "Target data for collection is {0}", targetString);
            filterDOList = PersistFilter.getInstance().getNewTargetDOList(targets, loginID, "Computer");
        }

        // The whole filter list is handed to updateFilterToTask in one call together with the task
        // ID.
        if (filterDOList != null) {
            ToolsCommonUtil.getInstance().updateFilterToTask(taskId, filterDOList);
            out.log(Level.INFO, "Filter created and Target Data Added...");
        } else {
            out.log(Level.INFO, "No Filter/Target found");
        }
    }

    /**
     * Stores a new wake-on-LAN task. The filters saved for the task in FilterToTask are resolved
     * to computer resource IDs, and each filter's IDs are written as WakeOnTaskResourceRel rows.
     * Then the task's WakeOnConfiguration row is added from taskSettingsHash. Rows are only
     * produced for filters already saved in FilterToTask, so the targets must be attached before
     * this is called. The configuration row is written even when taskID is null, because that step
     * sits outside the taskID check; the settings map supplies its own TASK_ID.
     */
    public static void addWakeOnLANTaskToRelDetails(Long taskID, Long loginID, Long customerID, HashMap taskSettingsHash) {
        try {
            String resolveIP = null;
            List targetList = new ArrayList();
            JSONObject targetData = null;
            if (taskID != null) {
                targetData = TargetGenerationUtil.getTargetData(taskID, "FilterToTask", "TASK_ID", true);
                List filterDOList = PersistFilter.getInstance().getNewTargetDOList(targetData, loginID, "Computer");
                for (int i = 0; i < filterDOList.size(); i++) {
                    // Each element of the filter list is an Object array whose first slot holds
                    // the filter DataObject; the other slots are not read here.
                    Object[] filterObj = (Object[]) filterDOList.get(i);
                    DataObject newFilterDO = (DataObject) filterObj[0];
                    // The platform is fixed to 1 here, both in the lookup and in the platform
                    // narrowing below, while the shutdown path takes it as a parameter.
                    targetList = TargetsUpdateUtilNew.getTargetResourceIdList(newFilterDO, 1, customerID, 1);
                    targetList = ToolsCommonUtil.getInstance().getTargetResourceListForPlatForm(targetList, 1);
                    // Rows are written once per filter, so a computer matched by two filters is
                    // passed twice. The list variable is reassigned on each pass, so the log line
                    // after the loop shows only the last filter's IDs.
                    addComputersToWolTaskResRel(targetList, taskID);
                }
                out.log(java.util.logging.Level.INFO, " targetList values for the task - {0}", targetList);
            }
            // An exception while resolving targets jumps to the catch and skips this call, so in
            // that case no configuration row is added.
            addWakeOnConfigurationDetails(taskSettingsHash);
        } catch (Exception ex) {
            out.log(java.util.logging.Level.INFO, "Exception in addRemoteShutdownTaskDetails() - {0}", ex);
        }
    }

    /**
     * Writes one WakeOnConfiguration row from a settings map keyed by column name. TASK_ID,
     * THREAD_COUNT, TIME_INTERVAL and PORT are copied as given, while ENABE_SCHEDULE,
     * WAKE_ON_TYPE, CAST_TYPE and PING_REQUEST_BEFORE always get the fixed values below. A missing
     * key passes null for that column. Persistence errors are logged at INFO and swallowed.
     */
    public static void addWakeOnConfigurationDetails(HashMap wolTaskDetailsHash) {
        try {
            DataObject wakeOnConfigDO = SyMUtil.getPersistence().constructDataObject();
            Row wakeOnConfigRow = new Row("WakeOnConfiguration");
            wakeOnConfigRow.set("TASK_ID", wolTaskDetailsHash.get("TASK_ID"));
            wakeOnConfigRow.set("ENABE_SCHEDULE", true);
            wakeOnConfigRow.set("THREAD_COUNT", wolTaskDetailsHash.get("THREAD_COUNT"));
            wakeOnConfigRow.set("TIME_INTERVAL", wolTaskDetailsHash.get("TIME_INTERVAL"));
            wakeOnConfigRow.set("PORT", wolTaskDetailsHash.get("PORT"));
            wakeOnConfigRow.set("WAKE_ON_TYPE", 2);
            wakeOnConfigRow.set("CAST_TYPE", 2);
            String resolveIP = (String) wolTaskDetailsHash.get("RESOLVE_IP");
            // Only the exact string "resolveIP" selects 2; null, any other string or a different
            // letter case gives 1. A non-String value under RESOLVE_IP throws ClassCastException,
            // and then no row is written.
            if (resolveIP != null && resolveIP.equals("resolveIP")) {
                wakeOnConfigRow.set("RESOLVE_IP", Integer.valueOf(2));
            } else {
                wakeOnConfigRow.set("RESOLVE_IP", Integer.valueOf(1));
            }
            wakeOnConfigRow.set("PING_REQUEST_BEFORE", 1); 
            wakeOnConfigDO.addRow(wakeOnConfigRow);
            SyMUtil.getPersistence().add(wakeOnConfigDO);
        } catch (Exception ex) {
            out.log(java.util.logging.Level.INFO, "Exception in addWakeOnConfigurationDetails() - {0}", ex);
        }
    }

    /**
     * Builds one WakeOnTaskResourceRel row for each non-null resource ID and saves them all with a
     * single add. A non-Long element throws ClassCastException inside the loop, so that aborts the
     * whole batch before anything is written. Only TASK_ID and RESOURCE_ID are set here. An empty
     * list still reaches add, with a DataObject that holds no rows.
     */
    public static void addComputersToWolTaskResRel(List targetList, Long taskID) {
        try {
            DataObject wakeOnTaskResRelDO = SyMUtil.getPersistence().constructDataObject();
            Iterator iterator = targetList.iterator();
            while (iterator.hasNext()) {
                Long resourceId = (Long) iterator.next();
                out.log(java.util.logging.Level.INFO, "Resource ID : {0}", resourceId);
                // A null ID is logged and then skipped without a row.
                if (resourceId != null) {
                    Row taskToRelRow = new Row("WakeOnTaskResourceRel");
                    taskToRelRow.set("TASK_ID", taskID);
                    taskToRelRow.set("RESOURCE_ID", resourceId);
                    wakeOnTaskResRelDO.addRow(taskToRelRow);
                }
            }
            SyMUtil.getPersistence().add(wakeOnTaskResRelDO);
        } catch (Exception ex) {
            out.log(java.util.logging.Level.INFO, "Exception in addComputersToWolTaskResRel() - {0}", ex);
        }
    }

    /**
     * Puts a TARGET_SUMMARY map on the request, holding per-status computer counts for a task plus
     * TOTAL_TARGETS. The saved targets are read using the taskId request parameter, while the
     * platform lookup and the status counts use the taskId argument, so the summary is only
     * consistent when both name the same task. For each filter the resource IDs are resolved for
     * the task's platform and restricted to managed computers. They are then counted with one
     * query per status. Without a taskId parameter nothing is set on the request.
     */
    public static void setTaskSummaryDetails(String taskType, Long taskId, HttpServletRequest request) {
        try {
            out.log(Level.INFO, "Set default target details to create task");
            String taskIDStr = request.getParameter("taskId");
            Long loginID = SYMClientUtil.getLoginId(request);
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            JSONObject targetData = null;
            HashMap targetSummaryMap = new HashMap();
            // The total is kept as a Long and stored under TOTAL_TARGETS as a Long, while the
            // status counts are stored as Integer values.
            Long totalTargetCount = 0l;
            if (taskIDStr != null) {
                targetData = TargetGenerationUtil.getTargetData(Long.valueOf(taskIDStr), "FilterToTask", "TASK_ID", true);
                // The platform comes from the task itself rather than from the request. It is used
                // both to resolve the targets and to narrow them.
                Integer taskPlatform = RemoteShutdownUtil.getInstance().identifyTaskPlatformType(taskId);
                List filterDOList = PersistFilter.getInstance().getNewTargetDOList(targetData, loginID, "Computer");
                for (int i = 0; i < filterDOList.size(); i++) {
                    Object[] filterObj = (Object[]) filterDOList.get(i);
                    DataObject newFilterDO = (DataObject) filterObj[0];
                    List targetList = TargetsUpdateUtilNew.getTargetResourceIdList(newFilterDO, 1, customerID, taskPlatform);
                    targetList = ToolsCommonUtil.getInstance().getTargetResourceListForPlatForm(targetList, taskPlatform);
                    targetList = TargetsUpdateUtilNew.filterResourceIdsWithManagedComputers(targetList);
                    // Totals add up across filters, so a computer matched by two filters is
                    // counted twice in TOTAL_TARGETS.
                    totalTargetCount = totalTargetCount + targetList.size();
                    String statusString = "";
                    int countVal = 0;
                    if (taskType.equals("WOL")) {
                        // The ten wake-on-LAN statuses all map to distinct keys, so the
                        // containsKey branch only merges counts from earlier filters, never from
                        // other statuses.
                        int[] statusIDs = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
                        for (int status : statusIDs) {
                            countVal = getStatusWiseCountsWOL(status, taskId, targetList);
                            statusString = getWOLStatusString(status);
                            if (targetSummaryMap.containsKey(statusString)) {
                                // The stored value is an Integer that the cast unboxes, so the new
                                // count is added to what earlier statuses or filters put under the
                                // same key.
                                int existCount = (int) targetSummaryMap.get(statusString);
                                countVal = existCount + countVal;
                            }
                            targetSummaryMap.put(statusString, countVal);
                        }
                        out.log(java.util.logging.Level.INFO, " targetSummaryMap - {0}", targetSummaryMap.toString());
                    } else {
                        // Several shutdown statuses share the "SUCCESS" key, and the merge below
                        // sums them. For example, counts of 3 for status 2, 1 for status 7 and 0
                        // for statuses 8, 9 and 10 leave SUCCESS at 4. The order of this array
                        // does not change the totals.
                        int[] statusIDs = {2, 3, 4, 5, 6, 0, 7, 8, 9, 10};
                        for (int status : statusIDs) {
                            countVal = getStatusWiseCounts(status, taskId, targetList);
                            statusString = getShutdownStatusString(status);
                            if (targetSummaryMap.containsKey(statusString)) {
                                int existCount = (int) targetSummaryMap.get(statusString);
                                countVal = existCount + countVal;
                            }
                            targetSummaryMap.put(statusString, countVal);
                        }
                    }
                }
                // TOTAL_TARGETS is written after the loop, so with no filters the map holds only
                // TOTAL_TARGETS = 0 and is still put on the request.
                targetSummaryMap.put("TOTAL_TARGETS", totalTargetCount);
                request.setAttribute("TARGET_SUMMARY", targetSummaryMap);
            }
        } catch (Exception ex) {
            Logger.getLogger(ToolsWebClientUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Maps a wake-on-LAN status code from 1 to 10 to its summary key. Any other code returns the
     * initial empty string, which then becomes a map key of its own.
     */
    private static String getWOLStatusString(int status) {
        String statusString = "";
        switch (status) {
            case 1:
                statusString = "SCHEDULED";
                break;
            case 2:
                statusString = "PROGRESS_2";
                break;
            case 3:
                statusString = "FAILED_3";
                break;
            case 4:
                statusString = "SUCCESS_4";
                break;
            case 5:
                statusString = "PROGRESS_5";
                break;
            case 6:
                statusString = "FAILED_6";
                break;
            case 7:
                statusString = "SUCCESS_7";
                break;
            case 8:
                statusString = "PROGRESS_8";
                break;
            case 9:
                statusString = "PROGRESS_9";
                break;
            case 10:
                statusString = "FAILED_10";
                break;
        }
        return statusString;
    }

    /**
     * Maps a remote shutdown status code to its summary key. Codes 2 and 7 through 10 all collapse
     * into "SUCCESS". Code 0 is "SCHEDULED", the value addComputersToShutTaskResRel writes for new
     * rows. Code 1, negative codes and codes above 10 return the initial empty string.
     */
    private static String getShutdownStatusString(int status) {
        String statusString = "";
        switch (status) {
            case 0:
                statusString = "SCHEDULED";
                break;
            case 2:
            case 7:
            case 8:
            case 9:
            case 10:
                statusString = "SUCCESS";
                break;
            case 3:
                statusString = "FAILED";
                break;
            case 4:
                statusString = "ABORTED";
                break;
            case 5:
                statusString = "POSTPONED";
                break;
            case 6:
                statusString = "SKIPPED";
                break;
        }
        return statusString;
    }

    /**
     * Counts the RmtShtdwnTaskToResourceRel rows for this task whose RESOURCE_ID is in targetList
     * and whose STATUS equals status, by handing the query to ToolsCommonUtil.getTotalCount. Any
     * failure is logged as a warning and yields 0, so the caller cannot tell a query error from a
     * real zero.
     */
    public static int getStatusWiseCounts(int status, Long taskID, List targetList) {
        int count = 0;
        try {
            // The resource IDs are copied into an array for the IN criterion; targetList itself is
            // left unchanged.
            Object[] targetResources = targetList.toArray();
            SelectQuery query = new SelectQueryImpl(Table.getTable("RmtShtdwnTaskToResourceRel"));
            Criteria criteria = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel", "TASK_ID"), taskID, QueryConstants.EQUAL);
            Criteria resCrit = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel", "RESOURCE_ID"), targetResources, QueryConstants.IN);
            Criteria statusCrit = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel", "STATUS"), status, QueryConstants.EQUAL);
            // The three conditions are joined with AND, so a row must match the task, the resource
            // set and the status at once.
            criteria = criteria.and(resCrit);
            criteria = criteria.and(statusCrit);
            query.addSelectColumn(Column.getColumn("RmtShtdwnTaskToResourceRel", "RESOURCE_ID"));
            query.setCriteria(criteria);
            out.log(java.util.logging.Level.FINE, "Query to get computers in task : {0}", query);
            count = ToolsCommonUtil.getInstance().getTotalCount(query);
            out.log(java.util.logging.Level.INFO, "Status - {0}: count - {1}", new Object[]{status, count});
            out.log(java.util.logging.Level.INFO, "Successfully added the computers in task {0} to temp table", taskID);
        } catch (Exception ex) {
            out.log(java.util.logging.Level.WARNING, "Exception in getStatusWiseCounts - {0}", ex);
        }
        return count;
    }

    /**
     * Counts the same way as getStatusWiseCounts, but against WakeOnTaskResourceRel and its
     * WOL_STATUS column, with codes as labelled in getWOLStatusString. Errors likewise return 0.
     */
    public static int getStatusWiseCountsWOL(int status, Long taskID, List targetList) {
        int count = 0;
        try {
            Object[] targetResources = targetList.toArray();
            SelectQuery query = new SelectQueryImpl(Table.getTable("WakeOnTaskResourceRel"));
            Criteria criteria = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "TASK_ID"), taskID, QueryConstants.EQUAL);
            Criteria resCrit = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "RESOURCE_ID"), targetResources, QueryConstants.IN);
            Criteria statusCrit = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "WOL_STATUS"), status, QueryConstants.EQUAL);
            criteria = criteria.and(resCrit);
            criteria = criteria.and(statusCrit);
            query.addSelectColumn(Column.getColumn("WakeOnTaskResourceRel", "RESOURCE_ID"));
            query.setCriteria(criteria);
            out.log(java.util.logging.Level.FINE, "Query to get computers in task : {0}", query);
            count = ToolsCommonUtil.getInstance().getTotalCount(query);
            out.log(java.util.logging.Level.INFO, "Status - {0}: count - {1}", new Object[]{status, count});
            out.log(java.util.logging.Level.INFO, "Successfully added the computers in task {0} to temp table", taskID);
        } catch (Exception ex) {
            out.log(java.util.logging.Level.WARNING, "Exception in getStatusWiseCounts - {0}", ex);
        }
        return count;
    }

    /**
     * Stores a new remote shutdown task's targets. Each filter saved for the task in FilterToTask
     * is resolved to resource IDs for the given platform and limited to managed computers. Those
     * IDs are then written as RmtShtdwnTaskToResourceRel rows. A null taskID does nothing. An
     * exception during resolution stops the remaining filters, but rows already written for
     * earlier filters stay.
     */
    public static void addRemoteShutdownTaskDetails(Long taskID, Long loginID, Long customerID, Integer platform) {
        try {
            List targetList = new ArrayList();
            JSONObject targetData = null;
            if (taskID != null) {
                targetData = TargetGenerationUtil.getTargetData(taskID, "FilterToTask", "TASK_ID", true);
                List filterDOList = PersistFilter.getInstance().getNewTargetDOList(targetData, loginID, "Computer");
                for (int i = 0; i < filterDOList.size(); i++) {
                    Object[] filterObj = (Object[]) filterDOList.get(i);
                    DataObject newFilterDO = (DataObject) filterObj[0];
                    targetList = TargetsUpdateUtilNew.getTargetResourceIdList(newFilterDO, 1, customerID, platform);
                    targetList = ToolsCommonUtil.getInstance().getTargetResourceListForPlatForm(targetList, platform);
                    targetList = TargetsUpdateUtilNew.filterResourceIdsWithManagedComputers(targetList);
                    // Each filter writes its own batch, so IDs shared between filters are offered
                    // a second time for the same task. If that insert fails, the helper logs it
                    // and the loop moves on to the next filter.
                    addComputersToShutTaskResRel(targetList, taskID);
                }
                out.log(java.util.logging.Level.INFO, " targetList values for the task - {0}", targetList);
            }
        } catch (Exception ex) {
            out.log(java.util.logging.Level.INFO, "Exception in addRemoteShutdownTaskDetails() - {0}", ex);
        }
    }

    /**
     * New rows start with STATUS 0, which getShutdownStatusString reports as "SCHEDULED", and with
     * CUSTOM_GROUP_ID 0. All rows go into one DataObject and one add, so a non-Long element in the
     * list means none are stored.
     */
    private static void addComputersToShutTaskResRel(List targetList, Long taskID) {
        try {
            DataObject remoteShutdownTasktoRelDO = SyMUtil.getPersistence().constructDataObject();
            Iterator iterator = targetList.iterator();
            while (iterator.hasNext()) {
                Long resourceId = (Long) iterator.next();
                out.log(java.util.logging.Level.INFO, "Resource ID : {0}", resourceId);
                if (resourceId != null) {
                    Row taskToRelRow = new Row("RmtShtdwnTaskToResourceRel");
                    taskToRelRow.set("TASK_ID", taskID);
                    taskToRelRow.set("RESOURCE_ID", resourceId);
                    taskToRelRow.set("CUSTOM_GROUP_ID", Long.valueOf(0l));
                    taskToRelRow.set("STATUS", Integer.valueOf(0));
                    remoteShutdownTasktoRelDO.addRow(taskToRelRow);
                }
            }
            SyMUtil.getPersistence().add(remoteShutdownTasktoRelDO);
        } catch (Exception ex) {
            out.log(java.util.logging.Level.INFO, "Exception in addComputersToShutTaskResRel() - {0}", ex);
        }
    }

    /**
     * Reports whether a task still lacks a target definition. It returns false only when a
     * FilterToTask row with this TASK_ID is found. The result starts as true, so a lookup
     * exception also reports true.
     */
    public static Boolean identifyOldTargetBasedTask(Long taskID) {
        Boolean isOldTargetBasedTask = true;
        try {
            Criteria criteria = new Criteria(Column.getColumn("FilterToTask", "TASK_ID"), taskID, QueryConstants.EQUAL);
            DataObject newFilterDO = SyMUtil.getPersistence().get("FilterToTask", criteria);
            if (newFilterDO != null && !newFilterDO.isEmpty()) {
                Row taskRow = newFilterDO.getRow("FilterToTask");
                if (taskRow != null) {
                    isOldTargetBasedTask = false;
                }
            }
            out.log(java.util.logging.Level.INFO, " Task ID is Old Target based task - {0}", isOldTargetBasedTask);
        } catch (Exception ex) {
            out.log(java.util.logging.Level.INFO, "Exception in addRemoteShutdownTaskDetails() - {0}", ex);
        }
        return isOldTargetBasedTask;
    }

    /**
     * Converts a task that has per-resource rows but no target definition. It collects the task's
     * resource IDs and rebuilds target JSON from them under the task owner's login. It then turns
     * that JSON into filters and links them through updateFilterToTask. A toolType of "SHUTDOWN"
     * reads RmtShtdwnTaskToResourceRel; any other value is treated as wake-on-LAN and reads
     * WakeOnTaskResourceRel. A null toolType or any other failure is logged as a warning, and the
     * method returns normally.
     */
    public static void updateOldTargetTaskToNewTargetTask(Long taskID, String toolType) {
        out.log(java.util.logging.Level.INFO, "=========================================================================");
        out.log(java.util.logging.Level.INFO, "ToolsWebClientUtil::updateOldTargetTaskToNewTargetTask -- Started");
        List resourceList = new ArrayList();
        JSONObject targetData = new JSONObject();
        try {
            if (toolType.equals("SHUTDOWN")) {
                resourceList = getShutdownResourceIDsForTaskID(taskID);
            } else {
                // operationType stays 0 when no TaskDetails row is found. A row with a null TYPE
                // passes null on, and the WOL lookup treats null as having no status filter.
                Integer operationType = 0;
                DataObject taskDetailsDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);
                if (taskDetailsDO != null && !taskDetailsDO.isEmpty()) {
                    Row wolTaskRow = taskDetailsDO.getFirstRow("TaskDetails");
                    operationType = (Integer) wolTaskRow.get("TYPE");
                }
                resourceList = getWOLResourceIDsForTaskID(taskID, operationType);
            }
            Long loginID = getTaskOwner(taskID);
            // Conversion needs both an owner login and at least one resource. Without them only
            // the values are logged, so an unknown owner or a task with no rows is left unchanged.
            if (loginID != null && !resourceList.isEmpty()) {
                // The rebuilt JSON goes through the same getNewTargetDOList call that
                // addTargetData uses for targets submitted from the page.
                targetData = TargetGenerationUtil.getInstance().generateTargetJsonFromResIDList("Computer", resourceList, loginID);

                List filterDOList = PersistFilter.getInstance().getNewTargetDOList(targetData, loginID, "Computer");
                if (filterDOList != null) {
                    ToolsCommonUtil.getInstance().updateFilterToTask(taskID, filterDOList);
                    out.log(java.util.logging.Level.INFO, "Created Filter to Task details for TaskID - {0}", taskID);
                }
            } else {
                out.log(java.util.logging.Level.INFO, "Could not update the target details for the LoginID - {0}, Task ID - {1}, Resources List - {2}", new Object[]{loginID, taskID, resourceList.toString()});
            }
        } catch (Exception ex) {
            out.log(java.util.logging.Level.WARNING, "Exception in updateOldTargetTaskToNewTargetTask - {0}", ex);
        }
        out.log(java.util.logging.Level.INFO, "ToolsWebClientUtil::updateOldTargetTaskToNewTargetTask -- Completed");
        out.log(java.util.logging.Level.INFO, "=========================================================================");

    }

    /**
     * Returns every RESOURCE_ID stored for the task in RmtShtdwnTaskToResourceRel, in the order
     * the rows are read, with no status filter. On an exception it returns the list built so far,
     * which may be empty or partial.
     */
    public static List getShutdownResourceIDsForTaskID(Long taskID) {
        List resourceIDList = new ArrayList();
        SelectQuery selectQuery;
        Criteria crit;
        DataObject rmtShtTasktoResDO;
        Row clientsRow;
        Long resourceID;
        Iterator iterator;
        try {
            selectQuery = new SelectQueryImpl(Table.getTable("RmtShtdwnTaskToResourceRel"));
            selectQuery.addSelectColumn(Column.getColumn("RmtShtdwnTaskToResourceRel", "RESOURCE_ID"));
            crit = new Criteria(Column.getColumn("RmtShtdwnTaskToResourceRel", "TASK_ID"), taskID, QueryConstants.EQUAL);
            selectQuery.setCriteria(crit);
            rmtShtTasktoResDO = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(selectQuery);
            iterator = rmtShtTasktoResDO.getRows("RmtShtdwnTaskToResourceRel");
            while (iterator.hasNext()) {
                clientsRow = (Row) iterator.next();
                resourceID = (Long) clientsRow.get("RESOURCE_ID");
                resourceIDList.add(resourceID);
            }
            out.log(java.util.logging.Level.INFO, "RemoteShutdown Resources List for Task ID {0} is {1}", new Object[]{taskID, resourceIDList.toString()});
            return resourceIDList;
        } catch (Exception ex) {
            out.log(java.util.logging.Level.SEVERE, "Exception occured while getting getResourceIDsForTaskID : {0}", ex);
            return resourceIDList;
        }
    }

    /**
     * Reads the OWNER user name from TaskDetails for the task and converts it to a login ID with
     * DCCoreUserHandler. With no matching row the result stays null; when several rows match, the
     * last one read wins. On an exception it returns whatever was found so far, possibly null.
     */
    private static Long getTaskOwner(Long taskID) {
        Long loginID = null;
        try {
            SelectQuery selectQuery;
            Criteria crit;
            DataObject dataObjectDO;
            Iterator iterator;
            Row clientsRow;
            String userName;
            selectQuery = new SelectQueryImpl(Table.getTable("TaskDetails"));
            selectQuery.addSelectColumn(Column.getColumn("TaskDetails", "TASK_ID"));
            selectQuery.addSelectColumn(Column.getColumn("TaskDetails", "OWNER"));
            crit = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
            selectQuery.setCriteria(crit);
            dataObjectDO = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(selectQuery);

            iterator = dataObjectDO.getRows("TaskDetails");
            while (iterator.hasNext()) {
                clientsRow = (Row) iterator.next();
                userName = (String) clientsRow.get("OWNER");
                loginID = DCCoreUserHandler.getLoginIdForUser(userName);
                out.log(java.util.logging.Level.INFO, "Task Owner for Task ID {0} is {1} and LoginID {2}", new Object[]{taskID, userName, loginID});
            }
            return loginID;
        } catch (Exception ex) {
            out.log(java.util.logging.Level.SEVERE, "Exception occured while getting getTaskOwner : {0}", ex);
            return loginID;
        }
    }

    /**
     * Returns the resource IDs stored for the task in WakeOnTaskResourceRel. When operationType
     * equals OperationConstant.CONFIG_RES_WOL_INTEG, only rows with WOL_STATUS 1 are returned, the
     * code getWOLStatusString labels "SCHEDULED". A null operationType or any other value returns
     * all rows for the task. Errors return the list built so far.
     */
    public static List getWOLResourceIDsForTaskID(Long taskID, Integer operationType) {
        List resourceIDList = new ArrayList();
        SelectQuery selectQuery;
        Criteria crit;
        DataObject wolTaskResDO;
        Row clientsRow;
        Long resourceID;
        Iterator iterator;
        try {
            selectQuery = new SelectQueryImpl(Table.getTable("WakeOnTaskResourceRel"));
            selectQuery.addSelectColumn(Column.getColumn("WakeOnTaskResourceRel", "RESOURCE_ID"));
            crit = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "TASK_ID"), taskID, QueryConstants.EQUAL);
            // The null check comes first, so a null operationType simply skips the status filter.
            if (operationType != null && operationType == OperationConstant.CONFIG_RES_WOL_INTEG) {
                crit = crit.and(new Criteria(Column.getColumn("WakeOnTaskResourceRel", "WOL_STATUS"), 1, QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(crit);
            wolTaskResDO = SyMUtil.getPersistence().get(selectQuery);
            iterator = wolTaskResDO.getRows("WakeOnTaskResourceRel");
            while (iterator.hasNext()) {
                clientsRow = (Row) iterator.next();
                resourceID = (Long) clientsRow.get("RESOURCE_ID");
                resourceIDList.add(resourceID);
            }
            out.log(java.util.logging.Level.INFO, "WOL Resources List for Task ID {0} is {1}", new Object[]{taskID, resourceIDList.toString()});
            return resourceIDList;
        } catch (Exception ex) {
            out.log(java.util.logging.Level.SEVERE, "Exception occured while getting getResourceIDsForTaskID : {0}", ex);
            return resourceIDList;
        }
    }

    /**
     * Stores the flag as the String "true" rather than as a Boolean.
     */
    public static void notifyOldTaskModificationMessage(HttpServletRequest request) {
        request.setAttribute("NOTIFY_OLD_TARGET_MESSAGE", "true");
    }

}
