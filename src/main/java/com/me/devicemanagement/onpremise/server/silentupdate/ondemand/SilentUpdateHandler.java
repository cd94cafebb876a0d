package com.me.devicemanagement.onpremise.server.silentupdate.ondemand;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.ProductClassLoader;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.simple.JSONObject;

/**
 * The silent update tasks and what the administrator does with them. A task's TASK_STATUS is
 * 0 (new), 2 (applied, waiting for a restart), 3 (done) or 4 (ignored). Approved tasks
 * (IS_FIX_APPROVED, or all with auto-approve on: SyM parameter SILENT_UPDATE_AUTO_APPROVE) are
 * applied: those that need no restart (QPPM_TYPE 0) are done at once, the others at the next
 * start. A task not yet approved is shown to the administrator until dismissed, ignored or
 * put off (remind me later, by its ALERT_MSG_FREQUENCY in ms). Once a task's update is in place the
 * products' listeners are told, with the task id.
 */
public class SilentUpdateHandler
{
    /**
     * Logger name shared by all silent update logging.
     */
    private static final Logger LOGGER = Logger.getLogger("SilentUpdate");
    private static final String TABLE = "SilentUpdateDetailsExtn";
    public static final int NEW = 0;
    public static final int WAITING_RESTART = 2;
    public static final int DONE = 3;
    public static final int IGNORED = 4;

    private final SilentUpdateHelper helper = SilentUpdateHelper.getInstance();

    /**
     * Criteria on the task's TASK_STATUS; pass one of NEW, WAITING_RESTART, DONE or IGNORED.
     */
    private static Criteria status(int status)
    {
        return new Criteria(Column.getColumn(TABLE, "TASK_STATUS"), status, QueryConstants.EQUAL);
    }

    private static Criteria task(String taskId)
    {
        return new Criteria(Column.getColumn(TABLE, "TASK_ID"), taskId, QueryConstants.EQUAL);
    }

    /**
     * Any value other than "true" (case ignored), or no value, means off.
     */
    public boolean isAutoApproveEnabled()
    {
        return Boolean.parseBoolean(SyMUtil.getSyMParameter("SILENT_UPDATE_AUTO_APPROVE"));
    }

    public void enableAutoApprove() throws Exception
    {
        SyMUtil.updateSyMParameter("SILENT_UPDATE_AUTO_APPROVE", "true");
        // Runs processQPPMs now, so tasks already waiting are applied without waiting for the next
        // start.
        processQPPMs();
    }

    /**
     * True while any task is applied but still waits for a restart.
     */
    public boolean isRestartRequired() throws Exception
    {
        return !helper.getQPPMDetails(status(WAITING_RESTART), false).isEmpty();
    }

    /** At start: the tasks that waited for this restart are done. */
    public void startupHandling()
    {
        try {
            // Listeners are told before the status changes, so a failure between the two tells
            // them again at the next start rather than never.
            for (Iterator it = helper.getQPPMDetails(status(WAITING_RESTART), false).getRows(TABLE); it.hasNext();) {
                notifyProductListeners((String) ((Row) it.next()).get("TASK_ID"));
            }
            // Uses the same criteria as the loop, so every task that waited becomes DONE,
            // including one whose listener failed.
            helper.updateDBValue(TABLE, "TASK_STATUS", DONE, status(WAITING_RESTART));
            // Approvals made since the last run are applied here; those needing a restart wait for
            // the next start.
            processQPPMs();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Silent update start-up handling failed", e);
        }
    }

    /** Applies the approved new tasks (all new ones with auto-approve on). */
    public void processQPPMs() throws Exception
    {
        // With auto-approve off, only NEW rows already flagged IS_FIX_APPROVED are taken.
        Criteria approved = isAutoApproveEnabled() ? status(NEW) : status(NEW).and(new Criteria(Column.getColumn(TABLE, "IS_FIX_APPROVED"), Boolean.TRUE, QueryConstants.EQUAL));
        DataObject tasks = helper.getQPPMDetails(approved, false);
        for (Iterator it = tasks.getRows(TABLE); it.hasNext();) {
            Row row = (Row) it.next();
            String taskId = (String) row.get("TASK_ID");
            // Only a QPPM_TYPE of "0" (spaces trimmed) skips the restart; a missing value defaults
            // to "1", so a restart is needed.
            boolean restart = !"0".equals(helper.getTaskProps(taskId).getProperty("QPPM_TYPE", "1").trim());
            helper.updateDBValue(TABLE, "TASK_STATUS", restart ? WAITING_RESTART : DONE, task(taskId));
            // Marks auto-approved tasks as approved too.
            helper.updateDBValue(TABLE, "IS_FIX_APPROVED", Boolean.TRUE, task(taskId));
            LOGGER.log(Level.INFO, "Silent update task {0} applied{1}", new Object[] {taskId, restart ? ", restart pending" : ""});
            // Restart tasks are announced by startupHandling once the server has restarted.
            if (!restart) {
                notifyProductListeners(taskId);
            }
        }
    }

    /** Tells the products' listeners (DM_SILENT_UPDATE_LISTENER_CLASS) that the task's update is in place. */
    private void notifyProductListeners(String taskId)
    {
        // A new listener object is made for every call, and a failing listener is logged without
        // stopping the others.
        for (String name : ProductClassLoader.getMultiImplProductClass("DM_SILENT_UPDATE_LISTENER_CLASS")) {
            try {
                ((SilentUpdateProductListener) Class.forName(name).getDeclaredConstructor().newInstance()).updateMasterMetadata(taskId);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Silent update listener " + name + " failed", e);
            }
        }
    }

    /** The first new, unapproved task the administrator is to be told about; null when none. */
    public JSONObject getAlertMsgRequiredQPPMDetail() throws Exception
    {
        // Sorted by TASK_ID, so the first eligible task in that order is returned.
        for (Iterator it = helper.getQPPMDetails(status(NEW), true).getRows(TABLE); it.hasNext();) {
            Row row = (Row) it.next();
            String taskId = (String) row.get("TASK_ID");
            // Approved tasks still NEW are left to processQPPMs. A dismissal, whatever its value,
            // hides the task for good.
            if (Boolean.TRUE.equals(row.get("IS_FIX_APPROVED")) || helper.customerSpecificProps("Dismissed." + taskId) != null) {
                continue;
            }
            String remindAt = helper.customerSpecificProps("RemindMeLater." + taskId);
            // The stored value is the time in ms set by remindMeLater; the task shows again once
            // it has passed.
            if (remindAt != null && Long.parseLong(remindAt) > System.currentTimeMillis()) {
                continue;
            }
            Properties props = helper.getTaskProps(taskId);
            JSONObject detail = new JSONObject();
            // The task's own properties are copied first, so the keys set below override them.
            for (String key : props.stringPropertyNames()) {
                detail.put(key, props.getProperty(key));
            }
            detail.put("TASK_ID", taskId);
            // Falls back to the row's QPPM_FIXES_ID; a null column gives the text "null".
            detail.put("QPPM_ID", props.getProperty("QPPM_ID", String.valueOf(row.get("QPPM_FIXES_ID"))));
            detail.put("IS_FIX_APPROVED", false);
            detail.put("QPPM_TYPE", props.getProperty("QPPM_TYPE", "1"));
            detail.put("ALERT_MSG_CONTENT", props.getProperty("ALERT_MSG_CONTENT", ""));
            // Default 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
            detail.put("ALERT_MSG_FREQUENCY", props.getProperty("ALERT_MSG_FREQUENCY", String.valueOf(24L * 60 * 60 * 1000)));
            return detail;
        }
        return null;
    }

    public void remindMeLater(String taskId) throws Exception
    {
        // E.g. with the one-day default, the reminder is set to now + 86,400,000. A non-numeric
        // frequency throws before anything is stored.
        long frequency = Long.parseLong(helper.getTaskProps(taskId).getProperty("ALERT_MSG_FREQUENCY", String.valueOf(24L * 60 * 60 * 1000)).trim());
        helper.updateCustomerConfigProps("RemindMeLater." + taskId, String.valueOf(System.currentTimeMillis() + frequency));
    }

    public void dismiss(String taskId) throws Exception
    {
        helper.updateCustomerConfigProps("Dismissed." + taskId, String.valueOf(System.currentTimeMillis()));
    }

    public void ignoreThisFix(String taskId) throws Exception
    {
        // An IGNORED task is no longer NEW, so it is neither applied nor shown again.
        helper.updateDBValue(TABLE, "TASK_STATUS", IGNORED, task(taskId));
    }
}
