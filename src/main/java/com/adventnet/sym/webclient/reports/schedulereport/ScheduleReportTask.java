/*
 * Runs one scheduled report task. executeTask resolves the task id, loads the task and detail
 * rows, and switches the credentials to the task's owner. It then writes each linked report into a
 * per-task folder through writeReport and passes the written files to deliver. A report that
 * cannot be found is skipped, but any exception ends the whole run, which is logged rather than
 * rethrown. The writing steps share only the folder, the REPORT_FORMAT value and the logger.
 */
package com.adventnet.sym.webclient.reports.schedulereport;

import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.reports.DCReportsProductInvokerImpl;
import com.adventnet.sym.webclient.reports.action.TablePDFRendererExt;
import com.adventnet.sym.webclient.reports.query.QueryReportUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.export.csv.TableCSVRenderer;
import com.me.devicemanagement.framework.webclient.export.xsl.ExportAsExcel;
import com.me.devicemanagement.framework.webclient.reports.query.QueryReportAttrBean;
import com.me.devicemanagement.framework.webclient.reports.query.QueryReportHandler;
import com.me.devicemanagement.framework.webclient.schedulereport.ScheduleReportUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * The task that a scheduled report's schedule runs, and that executeTaskNow hands to the scheduler
 * (TASK_ID, or the scheduler's taskId): writes each report of the task (ScheduleRepToReportRel: type
 * 1 a predefined report's view (ViewParams), 2 a custom report's saved view (its VIEWID), 3 a query
 * report's SQL (its CRSAVEVIEW_ID)) in the task's REPORT_FORMAT (1 PDF, 2 spreadsheet, 3 CSV) into
 * the task's folder, and mails them to the task's EMAIL_ADDRESS with its SUBJECT and CONTENT, by
 * DELIVERY_FORMAT: 1 as attachments, 2 as one zip file, 3 as download links.
 */
public class ScheduleReportTask implements SchedulerExecutionInterface {

    /**
     * The same logger name is used by the other scheduled report classes, so their messages go to
     * one log.
     */
    private static Logger out = Logger.getLogger("ScheduleReportLogger");

    @Override
    public void executeTask(Properties taskProps) {
        // TASK_ID wins when both keys are present; "taskId" is the fallback key.
        Object id = taskProps.get("TASK_ID") != null ? taskProps.get("TASK_ID") : taskProps.get("taskId");
        try {
            // A missing id becomes the text "null", and the resulting NumberFormatException is
            // caught and logged at the end.
            Long taskId = Long.valueOf(String.valueOf(id));
            Row task = ScheduleReportUtil.getInstance().getSchedulerReportTaskProperties(taskId).getFirstRow("ScheduleRepTask");
            Row details = ScheduleReportUtil.getInstance().getTaskDetailsProperties(taskId);
            // Either row missing ends the run with a warning and writes no files.
            if (task == null || details == null) {
                out.log(Level.WARNING, "No scheduled report task {0}", taskId);
                return;
            }
            String taskName = (String) details.get("TASKNAME");
            // A missing REPORT_FORMAT counts as 1, which is PDF.
            int format = task.get("REPORT_FORMAT") == null ? 1 : ((Number) task.get("REPORT_FORMAT")).intValue();
            // This must come before any report is written, because the view renderers read the
            // current user's credentials.
            setOwner((String) details.get("OWNER"));
            // Each task writes to its own folder under the installation directory, named by its
            // id; rerunning the task overwrites files that have the same names.
            File folder = new File(SyMUtil.getInstallationDir(), "webapps" + File.separator + "DesktopCentral" + File.separator
                    + "ScheduledReports" + File.separator + taskId);
            // mkdirs does nothing when the folder already exists.
            folder.mkdirs();
            List<File> files = new ArrayList<File>();
            DataObject reports = DataAccess.get("ScheduleRepToReportRel", eq("ScheduleRepToReportRel", "TASK_ID", taskId));
            for (Iterator it = reports.getRows("ScheduleRepToReportRel"); it.hasNext();) {
                // A null return means the report was skipped (not found or not offered in this
                // edition); only the written files are delivered.
                File file = writeReport((Row) it.next(), format, folder, taskName);
                if (file != null) {
                    files.add(file);
                }
            }
            out.log(Level.INFO, "Scheduled report task {0} wrote {1}", new Object[]{taskId, files});
            deliver(taskId, task, files, folder, taskName);
        } catch (Exception ex) {
            // Any failure, including one thrown while writing a single report, stops the remaining
            // reports and the delivery; it is logged and not rethrown to the scheduler.
            out.log(Level.WARNING, "Scheduled report task " + id + " failed", ex);
        }
    }

    /** Renders the views as the task's owner, as the owner does on the page. */
    private static void setOwner(String loginName) throws Exception {
        // When the owner has no AaaLogin row, the credentials stay as they were.
        DataObject login = DataAccess.get("AaaLogin", eq("AaaLogin", "NAME", loginName));
        if (!login.isEmpty()) {
            Row row = login.getFirstRow("AaaLogin");
            ApiFactoryProvider.getAuthUtilAccessAPI().setUserCredential(loginName, "system", (String) row.get("DOMAINNAME"),
                    (Long) row.get("USER_ID"));
        }
    }

    /**
     * Builds an equality criterion on table.column; it is used for every lookup in this class.
     */
    private static Criteria eq(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL);
    }

    /** Writes one report of the task; null when it is not found or not offered in this edition. */
    private File writeReport(Row report, int format, File folder, String taskName) throws Exception {
        Long reportId = (Long) report.get("REPORT_ID");
        // A missing REPORT_TYPE counts as 1, a predefined report.
        int type = report.get("REPORT_TYPE") == null ? 1 : ((Number) report.get("REPORT_TYPE")).intValue();
        String viewName = null;
        String title = null;
        String query = null;
        if (type == 1) {
            // Only predefined reports are checked against the edition.
            if (!new DCReportsProductInvokerImpl().isValidViewForThisEdition(reportId.intValue())) {
                out.log(Level.INFO, "Report {0} is not offered in this edition", reportId);
                return null;
            }
            // VIEW_ID is compared as an int, so the long REPORT_ID is narrowed here.
            Row view = DataAccess.get("ViewParams", eq("ViewParams", "VIEW_ID", reportId.intValue())).getFirstRow("ViewParams");
            viewName = view == null ? null : (String) view.get("VIEW_NAME");
            // TITLE holds a message key, and I18N.getMsg resolves it to the display title.
            title = view == null ? null : I18N.getMsg((String) view.get("TITLE"));
        } else if (type == 2) {
            Row view = DataAccess.get("CRSaveViewDetails", eq("CRSaveViewDetails", "VIEWID", reportId)).getFirstRow("CRSaveViewDetails");
            viewName = view == null ? null : (String) view.get("CRVIEWNAME");
            title = view == null ? null : (String) view.get("DISPLAY_CRVIEWNAME");
        } else {
            // Every type other than 1 and 2 is looked up as a query report.
            Row view = DataAccess.get("CRSaveViewDetails", eq("CRSaveViewDetails", "CRSAVEVIEW_ID", reportId)).getFirstRow("CRSaveViewDetails");
            query = view == null ? null : (String) view.get("QR_QUERY");
            title = view == null ? null : (String) view.get("DISPLAY_CRVIEWNAME");
        }
        // A missing view row leaves both names null, so the report is skipped here.
        if (viewName == null && query == null) {
            out.log(Level.WARNING, "Report {0} of type {1} is not found", new Object[]{reportId, type});
            return null;
        }
        // A query report has no spreadsheet writer: it goes out as CSV then.
        String extension = format == 1 ? "pdf" : format == 2 && query == null ? "xlsx" : "csv";
        // Characters that are not allowed in file names (\ / : * ? " < > |) become "_": task
        // "Weekly" with title "A/B" in PDF gives "Weekly_A_B.pdf".
        File file = new File(folder, (taskName + "_" + title).replaceAll("[\\\\/:*?\"<>|]", "_") + "." + extension);
        // The stream is closed even when rendering fails; a partly written file is left in the
        // folder.
        try (OutputStream fos = new FileOutputStream(file)) {
            if (query != null) {
                // A saved query that does not start with "select" throws here, and that ends the
                // whole run.
                if (format == 1) {
                    new QueryReportUtil().writeReportAsPDF(query, fos);
                } else {
                    // Every format other than PDF, spreadsheet included, writes CSV for a query
                    // report.
                    new QueryReportHandler().getReportAsCSV(query, new QueryReportAttrBean(), fos);
                }
            } else {
                // The renderers take their export options from a request, so a synthetic request
                // carries them; an absent SCHEDULE_REP_ID is sent as the text "null".
                HttpReqWrapper request = new HttpReqWrapper("/");
                request.setParameter("isExport", "true");
                request.setParameter("isScheduledReport", "true");
                request.setParameter("scheduleID", String.valueOf(report.get("SCHEDULE_REP_ID")));
                request.setParameter("toolID", String.valueOf(reportId));
                request.setParameter("reportInitByScheduledReport", "true");
                if (format == 1) {
                    new TablePDFRendererExt().generatePDF(viewName, request, fos);
                } else if (format == 2) {
                    new ExportAsExcel().generateXLS(viewName, request, fos);
                } else {
                    new TableCSVRenderer().generateCSVInOutputStream(viewName, request, fos);
                }
            }
        }
        return file;
    }

    /** Mails the written reports; without a mail server or an address they stay in the task's folder. */
    private void deliver(Long taskId, Row task, List<File> files, File folder, String taskName) throws Exception {
        String to = (String) task.get("EMAIL_ADDRESS");
        // No files, a blank address or no mail server all end here with the files left in the
        // folder.
        if (files.isEmpty() || to == null || to.trim().isEmpty() || !ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured()) {
            out.log(Level.INFO, "Scheduled report task {0}: reports kept in {1}, not mailed", new Object[]{taskId, folder});
            return;
        }
        // A missing DELIVERY_FORMAT counts as 1, plain attachments.
        int delivery = task.get("DELIVERY_FORMAT") == null ? 1 : ((Number) task.get("DELIVERY_FORMAT")).intValue();
        String from = ApiFactoryProvider.getMailSettingAPI().getMailSenderDetails().get("mail.fromAddress");
        MailDetails mail = new MailDetails(from, to);
        mail.subject = (String) task.get("SUBJECT");
        // The mail body starts as the task's CONTENT, or empty when it has none; download links
        // are appended to it.
        StringBuilder body = new StringBuilder(task.get("CONTENT") == null ? "" : (String) task.get("CONTENT"));
        List<String> attachments = new ArrayList<String>();
        if (delivery == 2) {
            // The zip is named after the sanitized task name, and each entry is named after its
            // file; only the zip is attached.
            File zip = new File(folder, taskName.replaceAll("[\\\\/:*?\"<>|]", "_") + ".zip");
            try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
                for (File file : files) {
                    zos.putNextEntry(new ZipEntry(file.getName()));
                    try (InputStream in = new FileInputStream(file)) {
                        // Each file is copied into its entry, and closeEntry ends the entry before
                        // the next one starts.
                        in.transferTo(zos);
                    }
                    zos.closeEntry();
                }
            }
            attachments.add(zip.getPath());
        } else if (delivery == 3) {
            // Each file adds a line break and a download link to the body; nothing is attached in
            // this case.
            for (File file : files) {
                JSONObject details = new JSONObject().put("file_name", file.getPath()).put("task_id", taskId);
                body.append("<br/>").append(new DCReportsProductInvokerImpl().getDownloadUrlForFile(details));
            }
        } else {
            // Delivery 1, and any value other than 2 or 3, attaches each file by its path.
            for (File file : files) {
                attachments.add(file.getPath());
            }
        }
        mail.bodyContent = body.toString();
        // With no attachments (delivery 3) the mail's attachment field is null rather than an
        // empty array.
        mail.attachment = attachments.isEmpty() ? null : attachments.toArray(new String[0]);
        out.log(Level.INFO, "Scheduled report task {0} mailed: {1}", new Object[]{taskId, ApiFactoryProvider.getMailSettingAPI().sendMail(mail)});
    }
}
