package com.adventnet.sym.webclient.reports.schedulereport;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the scheduled reports: the scheduled report tasks, the scheduled directory
 * reports, the task form, the report ids in the form ("viewId" or "viewId_type"), whether a task
 * belongs to the current user, and a copy of each generated report file.
 */
public class DCScheduleReportUtil
{
    private static Logger logger = Logger.getLogger("ScheduleReportLogger");

    private static Criteria eq(String table, String col, Object value)
    {
        return new Criteria(Column.getColumn(table, col), value, QueryConstants.EQUAL);
    }

    public static DataObject getScheduleRepTaskDO() throws Exception
    {
        // A null criteria reads every row of the table.
        return SyMUtil.getPersistence().get("ScheduleRepTask", (Criteria) null);
    }

    public static DataObject getADScheduleTaskDO() throws Exception
    {
        return SyMUtil.getPersistence().get("ReportsToEmailDetails", (Criteria) null);
    }

    private static String[] parts(String report)
    {
        // Splits on runs of non-digits: "45_2" gives ["45", "2"] and "45" gives ["45"]. A leading
        // non-digit gives an empty first part: "x45" gives ["", "45"].
        return report.trim().split("[^0-9]+");
    }

    public long getviewID(String report)
    {
        // Throws NumberFormatException when the first part is empty, as in "x45".
        return Long.parseLong(parts(report)[0]);
    }

    /** The report type the id carries after the view id; 1 when none. */
    public long getType(String report)
    {
        String[] p = parts(report);
        // "45_2" gives 2 and "45" gives 1. "45_null" also gives 1, because split drops the
        // trailing empty part.
        return p.length > 1 ? Long.parseLong(p[1]) : 1L;
    }

    /** Whether the task was created by the logged in user. */
    public static boolean taskBelongsToUser(Long taskId) throws Exception
    {
        DataObject dobj = SyMUtil.getPersistence().get("TaskDetails", eq("TaskDetails", "TASK_ID", taskId));
        if (dobj.isEmpty()) {
            return false;
        }
        Object owner = dobj.getFirstValue("TaskDetails", "OWNER");
        // A null owner, or one differing even in letter case, counts as another user's task.
        return owner != null && owner.equals(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
    }

    /** Puts the task's details and reports in the request for the edit form. */
    public void getTaskDetailsAndPopulateForm(HttpServletRequest request, Long taskId) throws Exception
    {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ScheduleRepTask"));
        query.addJoin(new Join("ScheduleRepTask", "TaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
        // A left join, so a task without reports still fills the form.
        query.addJoin(new Join("ScheduleRepTask", "ScheduleRepToReportRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(eq("ScheduleRepTask", "TASK_ID", taskId));
        DataObject dobj = SyMUtil.getPersistence().get(query);
        if (dobj.isEmpty()) {
            return;
        }
        Row task = dobj.getFirstRow("ScheduleRepTask");
        // Each column of the task row becomes a request attribute named after the column.
        for (Object col : task.getColumns()) {
            request.setAttribute((String) col, task.get((String) col));
        }
        request.setAttribute("TASKNAME", dobj.getFirstValue("TaskDetails", "TASKNAME"));
        List<String> reports = new ArrayList<String>();
        for (Iterator it = dobj.getRows("ScheduleRepToReportRel"); it.hasNext();) {
            Row r = (Row) it.next();
            // Written as "viewId_type", for example "45_2", the form getviewID and getType read
            // back. A null type gives "45_null", which reads back as type 1.
            reports.add(r.get("REPORT_ID") + "_" + r.get("REPORT_TYPE"));
        }
        request.setAttribute("reportList", reports);
        request.setAttribute("isedit", Boolean.TRUE);
        request.setAttribute("taskID", taskId);
    }

    /** Default values of the form of a new scheduled report. */
    public static void initialiseNewScheduleReport(HttpServletRequest request)
    {
        request.setAttribute("isedit", Boolean.FALSE);
        request.setAttribute("reportList", new ArrayList<String>());
        request.setAttribute("ATTACHMENT_LIMIT", 10);
        request.setAttribute("DELIVERY_FLAG", Boolean.TRUE);
    }

    /** Keeps a copy of the generated report in the report backup folder under server home. */
    public void scheduleBackup(String filePath)
    {
        try {
            // Without the server.home property, the current directory is used.
            String home = System.getProperty("server.home", ".");
            File source = new File(filePath).isAbsolute() ? new File(filePath) : new File(home, filePath);
            File dir = new File(home, "ScheduledReportsBackup");
            dir.mkdirs();
            // A copy with the same file name replaces the earlier one. A failure is only logged,
            // so the caller is not told.
            Files.copy(source.toPath(), new File(dir, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot back up report " + filePath, ex);
        }
    }
}
