package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Checks and changes behind the patch API: automatic patch deployment (APD) tasks found by name,
 * suspended, resumed, deleted or given another policy or expiry, deployment policies, and the
 * validation of the values an API call gives.
 */
public class PatchAPIUtil
{
    private static Criteria eq(String table, String col, Object value)
    {
        return new Criteria(Column.getColumn(table, col), value, QueryConstants.EQUAL);
    }

    /**
     * Returns the column of the first matching row, or null when no row matches. A null column
     * value also gives null.
     */
    private static Object first(String table, Criteria c, String col) throws Exception
    {
        DataObject dobj = SyMUtil.getPersistence().get(table, c);
        return dobj.isEmpty() ? null : dobj.getFirstValue(table, col);
    }

    /**
     * Sets one APDTasks column of the task. It returns false when the task has no row, and the two
     * callers below do not look at the result.
     */
    private static boolean setTask(Long taskId, String col, Object value) throws Exception
    {
        DataObject dobj = DataAccess.get("APDTasks", eq("APDTasks", "TASK_ID", taskId));
        if (dobj.isEmpty()) {
            return false;
        }
        Row row = dobj.getFirstRow("APDTasks");
        row.set(col, value);
        dobj.updateRow(row);
        DataAccess.update(dobj);
        return true;
    }

    public Long getTaskIdFromTaskName(String taskName) throws Exception
    {
        // Null when no task has the name. When several do, the id comes from the first row read.
        return (Long) first("TaskDetails", eq("TaskDetails", "TASKNAME", taskName), "TASK_ID");
    }

    public boolean isAPDTaskPresent(Long taskId) throws Exception
    {
        // A null id counts as absent without a query.
        return taskId != null && first("APDTasks", eq("APDTasks", "TASK_ID", taskId), "TASK_ID") != null;
    }

    /** A technician who did not create the task and does not manage all computers may not change it. */
    public boolean isRestrictedUser(Long loginId, Long taskId, HttpServletRequest request) throws Exception
    {
        Object owner = first("TaskDetails", eq("TaskDetails", "TASK_ID", taskId), "OWNER");
        String loginName = (String) first("AaaLogin", eq("AaaLogin", "LOGIN_ID", loginId), "NAME");
        // An unknown task or login leaves owner or name null, and the login then counts as not the
        // owner. The request is not read.
        return !(owner != null && owner.equals(loginName)) && !InvDBUtil.isUserManagingAllComputers(loginId);
    }

    /**
     * Marks the task SUSPENDED (TaskDetails.STATUS, as the task pages and alerts read it) and
     * suspends its collection (status 5, which the multi-task suspend and resume read).
     */
    public boolean suspendAPDTask(Long taskId) throws Exception
    {
        if (!isAPDTaskPresent(taskId)) {
            return false;
        }
        Long collectionId = new PatchConfigUtil().getCollectionIdFromTask(taskId);
        // Status 5 is the suspended collection status. The check keeps an already suspended
        // collection from being suspended twice. A task without a collection only has its status
        // changed.
        if (collectionId != null && CollectionUtil.getCollectionStatus(collectionId) != 5) {
            ConfigHandler.getInstance().suspendCollection(collectionId);
        }
        return setTaskStatus(taskId, "SUSPENDED");
    }

    /** Marks the task RUNNING again and resumes its suspended collection. */
    public boolean resumeAPDTask(Long taskId) throws Exception
    {
        if (!isAPDTaskPresent(taskId)) {
            return false;
        }
        Long collectionId = new PatchConfigUtil().getCollectionIdFromTask(taskId);
        // Only a collection in status 5 is resumed. Any other collection is left as it is while
        // the task is still marked RUNNING.
        if (collectionId != null && CollectionUtil.getCollectionStatus(collectionId) == 5) {
            ConfigHandler.getInstance().resumeCollection(collectionId);
        }
        return setTaskStatus(taskId, "RUNNING");
    }

    private boolean setTaskStatus(Long taskId, String status) throws Exception
    {
        // Callers reach this only after isAPDTaskPresent, which checks APDTasks, not TaskDetails.
        // MODIFIEDTIME is stamped on every status change.
        DataObject dobj = DataAccess.get("TaskDetails", eq("TaskDetails", "TASK_ID", taskId));
        Row row = dobj.getFirstRow("TaskDetails");
        row.set("STATUS", status);
        row.set("MODIFIEDTIME", System.currentTimeMillis());
        dobj.updateRow(row);
        DataAccess.update(dobj);
        return true;
    }

    public boolean deleteAPDTask(Long taskId) throws Exception
    {
        if (!isAPDTaskPresent(taskId)) {
            return false;
        }
        // The APDTasks row is removed before TaskDetails, in two separate delete calls.
        DataAccess.delete(eq("APDTasks", "TASK_ID", taskId));
        DataAccess.delete(eq("TaskDetails", "TASK_ID", taskId));
        return true;
    }

    /**
     * A null expiry is written as null.
     */
    public void changeExpirySettingsForAPDTask(long taskId, Long expiryTime) throws Exception
    {
        setTask(taskId, "EXPIRY_TIME", expiryTime);
    }

    public void changeDeploymentPolicyForAPDTask(Long taskId, Long templateId) throws Exception
    {
        setTask(taskId, "TEMPLATE_ID", templateId);
    }

    public void deleteDeploymentPolicy(Long templateId) throws Exception
    {
        // A template still in use is left in place without any signal to the caller.
        if (!DeploymentTemplateHandler.getInstance().isTemplateInUse(templateId)) {
            DataAccess.delete(eq("DeploymentTemplates", "TEMPLATE_ID", templateId));
        }
    }

    /**
     * loginId does not narrow the lookup. With duplicate names, the first row's id is returned.
     */
    public Long getTemplateIdFromTempName(String templateName, Long loginId) throws Exception
    {
        return (Long) first("DeploymentTemplates", eq("DeploymentTemplates", "TEMPLATE_NAME", templateName), "TEMPLATE_ID");
    }

    /** The comma separated applications (ids or names) that are known products, as product ids. */
    public String checkValidApplications(String applications, int type, int platformId) throws Exception
    {
        List<String> valid = new ArrayList<String>();
        // A null list gives an empty result. Blank entries, as in "1,,2", are skipped.
        for (String app : applications == null ? new String[0] : applications.split(",")) {
            String a = app.trim();
            if (a.isEmpty()) {
                continue;
            }
            // All-digit entries are looked up as product ids and anything else by name. type and
            // platformId do not narrow the lookup, and a digit string too long for a long throws
            // NumberFormatException.
            Criteria c = a.matches("\\d+") ? eq("Product", "PRODUCTID", Long.valueOf(a)) : new Criteria(Column.getColumn("Product", "NAME"), a, QueryConstants.EQUAL, false);
            Object id = first("Product", c, "PRODUCTID");
            // Each product appears once, in order of first appearance. "7,7" or an id given both
            // by number and by name yields "7".
            if (id != null && !valid.contains(String.valueOf(id))) {
                valid.add(String.valueOf(id));
            }
        }
        return String.join(",", valid);
    }

    public boolean isValidEmail(String email)
    {
        return email != null && email.matches("[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    /** True when the name holds no special characters. */
    public boolean validateSpecialChar(String value)
    {
        // Allows letters and digits of any script, space, '_', '.', '-', '(' and ')'. Null and the
        // empty string fail.
        return value != null && value.matches("[\\p{L}\\p{N} _.\\-()]+");
    }

    /** True when every target (computer, group, office or domain name) is a known resource. */
    public boolean isValidateTarget(String targetType, String[] targets, Long loginId) throws Exception
    {
        // Null or an empty target list is invalid.
        if (targets == null || targets.length == 0) {
            return false;
        }
        for (String t : targets) {
            // Names are trimmed and matched against Resource NAME only; targetType and loginId do
            // not narrow the match. A single unknown name fails the whole list.
            if (first("Resource", new Criteria(Column.getColumn("Resource", "NAME"), t.trim(), QueryConstants.EQUAL, false), "RESOURCE_ID") == null) {
                return false;
            }
        }
        return true;
    }

    /** 1 PDF, 2 CSV, 3 XLSX; 0 for anything else. */
    public int validateAttachmentFormat(String format)
    {
        String f = format == null ? "" : format.trim().toLowerCase();
        // Case and surrounding spaces are ignored, and "xls" maps to 3 like "xlsx".
        return "pdf".equals(f) ? 1 : "csv".equals(f) ? 2 : ("xlsx".equals(f) || "xls".equals(f)) ? 3 : 0;
    }

    /** The interval (in days, 1 to 30) the details give under the key; 0 when missing or out of range. */
    public int validateIntervalDurationValue(JSONObject details, String key)
    {
        // optInt gives 0 when the key is missing or not a number. 0 and 31 both return 0.
        int value = details.optInt(key, 0);
        return value >= 1 && value <= 30 ? value : 0;
    }

    /** True for a date (MM/dd/yyyy) that has not passed. */
    public boolean validateExpiryDate(String date)
    {
        try {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            // Non-lenient parsing rejects a month of 13 or a day of 32 instead of rolling it into
            // the next month.
            format.setLenient(false);
            // The parsed date is midnight at its start. Adding 24 hours keeps the current day
            // valid until it ends. Null or unparseable text returns false.
            return format.parse(date).getTime() + 24L * 3600 * 1000 > System.currentTimeMillis();
        } catch (Exception ex) {
            return false;
        }
    }
}
