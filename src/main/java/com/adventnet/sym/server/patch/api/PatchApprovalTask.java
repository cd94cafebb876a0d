/*
 * Runs as a scheduled task that approves or unapproves a set of patches for one customer, reading
 * the patch IDs, customer, approve flag and user from the task properties. Before changing
 * anything it suspends the patch scan queue and sets the decline_patch_inprogress parameter, and
 * the finally block resumes and resets both whatever happens. Any of the given patches that are
 * currently declined are first removed from the declined patches of the managed group, after which
 * the declined XML, two SQL templates and the patch summary are refreshed. It then either approves
 * the patches not yet approved and queues an asynchronous follow-up task, or unapproves the whole
 * list, and ends by regenerating the CPS XML.
 */
package com.adventnet.sym.server.patch.api;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.patch.data.PatchDeclineHandler;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.sql.SQLProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchApprovalTask implements SchedulerExecutionInterface {
    private Logger reportlogger = Logger.getLogger("PatchReportsLogger");
    private Logger actionLogger = Logger.getLogger("PatchActionLogger");
    private DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();

    private Logger logger = Logger.getLogger(this.getClass().getName());
    @Override
    public void executeTask(final Properties taskProps) {
        Boolean isApproveBool;
        Long userID;
        try
        {
            logger.log(Level.INFO,"############# Start of PatchApprovalTask #############");
            ArrayList<Long> patchList = new ArrayList<Long>();
            String userName = null;
            Long customerID = null;
            isApproveBool =  false;
            userID = null;
            boolean isManualPatchApproveEnable;
            if(taskProps.get("patchList") != null) {
                patchList =  (ArrayList)taskProps.get("patchList");
            }
            if(taskProps.get("customerID") != null) {
                customerID = (Long)taskProps.get("customerID");
            }
            if(taskProps.get("isApprove") != null) {
                isApproveBool = (Boolean)taskProps.get("isApprove");
            }
            // isApproveBool is only replaced by a non-null property value, so this unboxing cannot
            // throw.
            boolean isApprove =  isApproveBool;
            if(taskProps.get("userName") != null) {
                userName = (String)taskProps.get("userName");
            }
            if(taskProps.get("userID") != null) {
                userID = (Long)taskProps.get("userID");
            }
            // Joins the IDs with commas, e.g. [11, 12, 13] gives "11,12,13" and an empty list
            // gives an empty string; the result is used only by the unapprove log and event.
            int actualSize = patchList.size();
            StringBuilder patchIdListBuilder = new StringBuilder();
            for(int i=0;i<actualSize;i++)
            {
                if(( i < (actualSize-1))){
                    patchIdListBuilder.append(patchList.get(i)).append(",");
                }
                else{
                    patchIdListBuilder.append(patchList.get(i));
                }
            }

            String patchIdListStr = patchIdListBuilder.toString();
            // If any later step throws, the finally block still resumes the queue and resets the
            // flag.
            PatchUtil.getInstance().suspendPatchScanQueue();
            SyMUtil.updateSyMParameter("decline_patch_inprogress", "true");
            PatchDeclineHandler patchHandler = new PatchDeclineHandler();
            PatchReportHandler reportHandler = new PatchReportHandler();
            Long patchListLong[] = new Long[patchList.size()];
            // The array is sized to the list, so toArray fills it and returns that same array.
            patchListLong = patchList.toArray(patchListLong);
            // Only the given patches that are currently declined are looked up; a null result
            // skips the whole declined-cleanup block.
            List actualdeclinedPatchList =  patchHandler.getDeclinedPatchListInGivenPatches(customerID,patchListLong);
            if(actualdeclinedPatchList != null)
            {
                Long allComputerGroupId =  CustomGroupingHandler.getAllManagedGroupResourceId(customerID,1);
                patchHandler.removeFromDeclinedPatches((Long[]) actualdeclinedPatchList.toArray(new Long[actualdeclinedPatchList.size()]),customerID,allComputerGroupId);
                patchHandler.addOrUpDateDeclinedPatchGroup(allComputerGroupId,userID,"--");
                patchHandler.generateDeclinedPatchesXML(customerID);
                ArrayList declinedAffPatches = PatchUtil.getInstance().getDeclinedAffectedPatches(actualdeclinedPatchList, customerID);
                if(declinedAffPatches.size()>0){
                    // The clone goes to getDecAffectedResources and into PATCH_LIST, while the
                    // original is joined into the SQL list below.
                    ArrayList cloneddecaffectedPatches = (ArrayList) declinedAffPatches.clone();
                    ArrayList decaffectedResources = PatchUtil.getInstance().getDecAffectedResources(cloneddecaffectedPatches, customerID);
                    RelationalAPI relapi = RelationalAPI.getInstance();
                    StringBuilder deleteDeclinedPatchesBuilder = new StringBuilder();
                    int actualDeclinedSize = declinedAffPatches.size();
                    for(int i=0;i<actualDeclinedSize;i++){
                        if(( i < (actualDeclinedSize-1))) {
                            deleteDeclinedPatchesBuilder.append(declinedAffPatches.get(i).toString()).append(",");
                        }
                        else{
                            deleteDeclinedPatchesBuilder.append(declinedAffPatches.get(i).toString());
                        }
                    }
                    String deleteDeclinedPatches = deleteDeclinedPatchesBuilder.toString();
                    // Both SQL templates are filled from the same properties; template 6003 runs
                    // before 6002.
                    Properties variableProps = new Properties();
                    variableProps.setProperty("%PATCH_LIST%", deleteDeclinedPatches);
                    variableProps.setProperty("%CUSTOMER_ID%", String.valueOf(customerID));
                    String insertSQL = SQLProvider.getInstance().getSQLString(6003, variableProps);
                    relapi.execute(insertSQL);
                    String deleteSQL = SQLProvider.getInstance().getSQLString(6002, variableProps);
                    relapi.execute(deleteSQL);
                    Properties prop = new Properties();
                    prop.put("userName", userName);
                    prop.put("customerId", customerID);
                    // IS_PATCH_SUMMARY with the affected patches and resources makes
                    // updatePatchStatus regenerate the summary for just those entries.
                    prop.put("IS_PATCH_SUMMARY", "true");
                    prop.put("PATCH_LIST", cloneddecaffectedPatches);
                    prop.put("RESOURCE_LIST", decaffectedResources);
                    reportlogger.log(Level.INFO, "Generating patch summary after removing already declined patches during approve patches ");
                    reportHandler.updatePatchStatus(prop);
                }
            }
            if (isApprove) {
                // Only patches not yet approved are processed, so approving an already approved
                // list only logs a message.
                ArrayList unapprovedPatches =  patchHandler.getNotApprovedPatchListInGivenPatches(customerID,patchListLong);
                if(unapprovedPatches != null && unapprovedPatches.size()>0) {
                    // The same filtered IDs are unapproved and then approved with the requesting
                    // userID.
                    patchHandler.unApprovePatches((Long[]) unapprovedPatches.toArray(new Long[unapprovedPatches.size()]),customerID);
                    patchHandler.approvePatches((Long[]) unapprovedPatches.toArray(new Long[unapprovedPatches.size()]),customerID, userID);
                    String i18n = "dc.patch.approvePatch.approve_patch_success";
                    dcEventLogUtil.addEvent(EventConstant.PATCH_APPROVE, userName, null, i18n, unapprovedPatches, false,customerID);
                    actionLogger.log(Level.INFO,"Approve Patch List is ::" + unapprovedPatches+ "for customer ::"+customerID);
                    // Follow-up work is queued by class name to run asynchronously with
                    // OPERATION_TYPE 101 and the same patch IDs; schedulerTime is the moment of
                    // queuing.
                    String taskClassName = "com.adventnet.sym.server.patch.task.AsynPatchTask";
                    HashMap taskInfoMap = new HashMap();
                    taskInfoMap.put("schedulerTime", System.currentTimeMillis());

                    Properties taskProp = new Properties();
                    taskProp.put("customerID", customerID);
                    taskProp.put("OPERATION_TYPE", "101");
                    taskProp.put("patchesList", (Long[]) unapprovedPatches.toArray(new Long[unapprovedPatches.size()]));
                    taskProp.put("approvalSettings", false);
                    taskProp.put("type", 1);

                    ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProp);
                }
                else
                {
                    // Nothing is approved here, but the CPS XML below is still regenerated.
                    actionLogger.log(Level.INFO,"All Patches are already approved for customer ::"+customerID);
                }

            }else {
                actionLogger.log(Level.INFO, "Un Approve Patch List is ::" + patchIdListStr+ "for customer ::"+customerID);
                // Unlike the approve branch, unapproval is applied to the full given list without
                // filtering.
                patchHandler.unApprovePatches(patchListLong,customerID);
                String i18n = "dc.patch.approvePatch.unapprove_patch_success";
                dcEventLogUtil.addEvent(3102, userName, null, i18n, patchIdListStr, false,customerID);
                // The test group collection version is updated only when the PATCH_APPROVAL
                // general setting is enabled for the customer.
                isManualPatchApproveEnable = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerID, "PATCH_APPROVAL");
                if(isManualPatchApproveEnable)
                {
                    logger.log(Level.INFO,"Modifying test group collection version after unapproving patches using API");
                    new PatchConfigUtil().updateTestGroupCollnVersion(patchListLong,customerID);
                }
            }
            // Runs after either branch, but is skipped if an earlier step throws.
            PatchUtil.getInstance().generateCpsXml(customerID);
            logger.log(Level.INFO,"############# End of PatchApprovalTask #############");
        }
        catch(Exception e) {
            // Exceptions are only printed and not rethrown, so executeTask returns normally even
            // when a step fails.
            e.printStackTrace();
        }finally {
            SyMUtil.updateSyMParameter("decline_patch_inprogress", "false");
            PatchUtil.getInstance().resumePatchScanQueue();
        }
    }
}
