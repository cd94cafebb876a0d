/*
 * Re-runs distribution server installation for a list of resource ids, then mails which of them
 * still failed. retryDSInstall looks up the DisServerDetails rows for the ids, sets
 * retryDevicesCount to the row count and starts one DSInstallManager per row. Each manager gets
 * the shared Properties, which also carry this object. completionStatus lowers the count, and
 * sendMailForDS acts only once it reaches zero, comparing DSRetryResource ids against ids whose
 * DS_STATUS is 22.
 */
package com.adventnet.sym.server.agent.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.distributionserver.DSInstallManager;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertsHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.CollectionUtils;
import org.json.JSONObject;
import org.json.simple.JSONArray;

public class RetryDSInstallation {

    private int operType = -1;
    /**
     * Public and unsynchronized: retryDSInstall sets it and completionStatus lowers it.
     */
    public int retryDevicesCount;
    private static Logger logger = Logger.getLogger("AgentInstallerLogger");

    public void retryDSInstall(Properties props) {

        ArrayList deviceArray = (ArrayList) props.get("devices");
        // This runs before the try block, so a missing operationType fails unboxing with a
        // NullPointerException that reaches the caller; a non-Long entry in devices throws
        // ClassCastException in the loop below the same way.
        operType = (Integer) props.get("operationType");
        if (deviceArray != null && deviceArray.size() > 0) {
            long[] resIdsAsArray = new long[deviceArray.size()];

            for (int i = 0; i < resIdsAsArray.length; i++) {
                resIdsAsArray[i] = (Long) deviceArray.get(i);
            }

            try {
                // comparator 8: resource id is one of the given ids
                DataObject disserverdetailsDO = SyMUtil.getPersistence().get("DisServerDetails", new Criteria(new Column("DisServerDetails", "RESOURCE_ID"), resIdsAsArray, QueryConstants.IN));

                if (disserverdetailsDO != null && !(disserverdetailsDO.isEmpty())) {

                    // One installation is asked for each DisServerDetails row found, and each is
                    // counted down through completionStatus before the mail can go out.
                    retryDevicesCount = disserverdetailsDO.size("DisServerDetails");
                    // The same Properties object goes to every DSInstallManager built below, so
                    // each can reach this instance under retrydsinstallation.
                    props.put("retrydsinstallation", this);
                    Iterator iterator = disserverdetailsDO.getRows("DisServerDetails");

                    while (iterator.hasNext()) {
                        Row disServerDetails = (Row) iterator.next();

                        Long branchId = (Long) disServerDetails.get("BRANCH_OFFICE_ID");
                        Long resourceId = (Long) disServerDetails.get("RESOURCE_ID");
                        // branchId and RESOURCE_ID are overwritten on each pass, so after the loop
                        // the Properties hold the last row's values.
                        props.put("branchId", branchId);
                        props.put("RESOURCE_ID", resourceId);

                        DSInstallManager dsMgr = new DSInstallManager(props);
                        dsMgr.startDSInstallation();
                    }
                }
            } catch (Exception e) {
                // Only the exception's string form is logged, and retryDevicesCount keeps whatever
                // value it had reached.
                logger.log(Level.SEVERE, "Error in RetryDSInstallation" + e);
            }
        } else {
            logger.log(Level.INFO, "The computer list for processing Distribution Server installation is empty");
        }

    }

    public void completionStatus() {
        // Each call lowers the count by one with no lower bound, so extra calls take it below
        // zero.
        retryDevicesCount--;
    }

    /**
     * Despite its name, this returns the installations still outstanding, not those completed.
     */
    public int noOfBranchesCompleted() {
        return retryDevicesCount;
    }

    public void sendMailForDS(Properties props) {
        try {
            int noOfBranchesCompleted = noOfBranchesCompleted();
            // Only exactly zero counts as done: after 3 rows are started and completionStatus is
            // called three times, the count is 0 and the summary runs; at 1, or below zero,
            // nothing happens.
            Boolean isAllBranchesCompleted = noOfBranchesCompleted == 0 ? true : false;

            if (isAllBranchesCompleted) {
                // Null criteria reads every DSRetryResource row; their RESOURCE_ID values are the
                // machines that failed before the retry.
                DataObject agentFailedDO = SyMUtil.getPersistence().get("DSRetryResource", (Criteria) null);
                List installationFailedMachinesBeforeRetry = DBUtil.getColumnValuesAsList(agentFailedDO.getRows("DSRetryResource"), "RESOURCE_ID");

                ArrayList installCritList = new ArrayList();
                installCritList.add(22);
                List totalInstalledMachines = new ArrayList();
                totalInstalledMachines = SoMUtil.getInstance().getDSServerResourceIDs(new Criteria(new Column("DisServerDetails", "DS_STATUS"), installCritList.toArray(), QueryConstants.IN));
                // Example: ids {1,2,3} before the retry and status-22 ids {2,5} give new failures
                // {1,3}, so FAILED is 2 and SUCCESS is 3 - 2 = 1.
                Collection newInstallationFailedMachines = CollectionUtils.subtract(installationFailedMachinesBeforeRetry, totalInstalledMachines);

                Integer noOfInstalledFailedMachines = newInstallationFailedMachines.size();
                Integer noofInstallSuccessMachines = installationFailedMachinesBeforeRetry.size() - noOfInstalledFailedMachines;

                if (newInstallationFailedMachines != null && !newInstallationFailedMachines.isEmpty()) {
                    // Mail goes out only when failures remain and DSInstallManager.isMailToBeSent
                    // is set; with no failures only the log line is written.
                    if (DSInstallManager.isMailToBeSent) {
                        logger.log(Level.INFO, "Sending Retry Distribution server Summary via Mail.");
                        JSONObject obj = new JSONObject();
                        obj.put("resIds", JSONArray.toJSONString((List) newInstallationFailedMachines));
                        obj.put("Email", new AgentUtil().getRetryAgentConfigDO().getRow("RetryAgentConfig").get("ALERT_EMAIL_ID"));
                        obj.put("Subject", "Desktop Central Distribution Server Installation Status");
                        obj.put("TaskID", props.get("taskId"));
                        obj.put("FAILED", noOfInstalledFailedMachines.toString());
                        obj.put("SUCCESS", noofInstallSuccessMachines.toString());
                        DCEMailAlertsHandler.getInstance().sendEMailAlerts("retry-ds-alert", "DSRetry", obj);
                    }
                } else {
                    logger.log(Level.INFO, "Resource ID obtained is empty. So will not send mail." + newInstallationFailedMachines);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in RetryDSInstallation" + e);
        }
    }

}
