/*
 * Runs one download for the single patch ID passed in the task properties and posts progress and
 * the final remarks to the message board for the task ID. The store configuration is fetched,
 * extended with the downloadAgain flag and given to a PatchDownloadHelper. Its
 * externalDownloadOfPatch is called with extra arguments when the request came from the software
 * tab. The listener taken from the properties is signalled in the finally block and again from
 * stopTask, so the caller is told the task ended whether it succeeded or failed.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.message.MessageUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchDownloadHelper;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.scheduler.DCTaskListener;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * For Asynchronous Download of each Patch
 *
 */
public class ExternalPatchDownloadTask implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger("PatchManagementLogger");
    PatchUtil patchutil = null;
    EPMPatchUtil empPatchUtil = null;
    MessageUtil messageutil = null;
    /**
     * taskId and listener are set by executeTask and read by stopTask. stopTask does nothing if it
     * runs before executeTask has stored a listener.
     */
    Long taskId = null;
    DCTaskListener listener = null;

    public ExternalPatchDownloadTask() {
        patchutil = PatchUtil.getInstance();
        empPatchUtil = EPMPatchUtil.getInstance();
        messageutil = new MessageUtil();
    }

    @Override
    public void executeTask(Properties taskProps) {
        try {
            // The thread name lookup only feeds the log line.
            long threadID = Thread.currentThread().getId();
            ThreadInfo threadInfo = ManagementFactory.getThreadMXBean().getThreadInfo(threadID);
            logger.log(Level.INFO, "ExternalPatchDownloadTask : Thread Starts : " + threadInfo.getThreadName());
            PatchDownloadHelper downloadHelper = null;
            listener = (DCTaskListener) taskProps.get("listener");
            Long patchId = (Long) taskProps.get("patchId");
            taskId = (Long) taskProps.get("taskId");
            logger.log(Level.INFO, "Executing External Patch Download Task for patch:" + patchId);
            String downloadAgain = (String) taskProps.get("downloadAgain");
            String patchName = empPatchUtil.getPatchName(patchId);
            String userName = (String) taskProps.get("userName");
            boolean isFromSW = false;
            // isSWTab must be the String "true". Any other value, including Boolean.TRUE, leaves
            // isFromSW false.
            if (taskProps.get("isSWTab") != null && taskProps.get("isSWTab").equals("true")) {
                isFromSW = true;
            }
            Long customer_id = null;
            if (taskProps.get("customer_id") != null) {
                customer_id = (Long) taskProps.get("customer_id");
            }
            Long userId = null;
            // Without a userName, userId stays null and is passed as is to I18NUtil.getMsg and to
            // the download call.
            if (userName != null) {
                userId = DCCoreUserHandler.getUserID(userName);
            }
            messageutil.sendToMessageBoard(taskId, "Message", I18NUtil.getMsg(userId, "dc.patch.dloadwindow.Downloading_patch_patchName_Please_wait", patchName));
            Properties storeConfProp = patchutil.getPatchStoreConfiguration();
            // Properties rejects null values, so a missing downloadAgain entry throws here and
            // ends the task in the catch block before any download starts.
            storeConfProp.put("downloadAgain", downloadAgain);
            downloadHelper = new PatchDownloadHelper(storeConfProp);
            String remarks = "";
            // Only the software-tab path passes isFromSW and customer_id, and customer_id may
            // still be null here.
            if (isFromSW) {
                Properties prop = downloadHelper.externalDownloadOfPatch(patchId, taskId, userId, isFromSW, customer_id);
                remarks = (String) prop.get("remarks");
            } else {
                Properties prop = downloadHelper.externalDownloadOfPatch(patchId, taskId, userId);
                remarks = (String) prop.get("remarks");
            }
            // The final status line is the patch name, a localized status label and the remarks
            // the helper returned.
            messageutil.sendToMessageBoard(taskId, "Message", patchName + I18NUtil.getMsg(userId, "dc.patch.dloadwindow.Patch_status") + " : " + remarks);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception in ExternalPatchDownloadTask: ", ex);
            ex.printStackTrace();
        } finally {
            if (listener != null) {
                listener.taskCompleted();
            }
        }
    }

    public void stopTask() {
        if (listener != null) {
            listener.taskCompleted();
        }
    }
}
