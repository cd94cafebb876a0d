/*
 * Builds the data behind an automatic patch deployment failure alert e-mail and the report files
 * attached to it. createEmailAlertDO clears the inherited pdfFile list, then getLatestDBData loads
 * the task's TaskDetails rows and appends name/value rows to the PatchReportDetails table through
 * updatePatchReportDO. For "APDTask" alerts that have an AlertSettingsForAPD row, failure counts
 * from the JSON become linked rows, and when attachments are enabled each failure kind calls
 * generateAttachmentFile. That method renders a view to PDF, CSV or XLSX in a per-task folder and
 * prepends the file path to pdfFile. generateXMLDataFile then writes the finished DataObject as
 * XML.
 */
package com.adventnet.sym.server.patch.alerts;

import com.adventnet.client.util.pdf.PDFUtil;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertData;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertMetaData;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.export.csv.TableCSVRenderer;
import com.me.devicemanagement.framework.webclient.export.xsl.ExportAsExcel;
import com.me.devicemanagement.framework.webclient.schedulereport.ScheduleReportUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.sql.Connection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Alert data for a failed automatic patch deployment task; mailSubject and pdfFile are not
 * declared here and come from the superclass, which reads them after these methods run.
 */
public class APDEMailNotificationForFailure extends DCEMailAlertData {

    /**
     * Looked up by name, so every lookup of this name in the JVM returns the same logger.
     */
    private Logger apdlogger = Logger.getLogger("AutomaticPatchDeploymentLogger");

    /**
     * Only folderName is ever set, in generateAttachmentFile, so it holds the folder of the most
     * recent attachment.
     */
    DCEMailAlertMetaData mAlertMetaData = new DCEMailAlertMetaData();

    /**
     * Empties pdfFile first so attachment paths from an earlier alert on the same instance are not
     * carried over. The result is whatever getLatestDBData returns, which is null when building
     * the data failed.
     */
    @Override
    public DataObject createEmailAlertDO(JSONObject jsonObj, DataObject dataObject) {
        try {
            this.pdfFile = "";
            dataObject = getLatestDBData(jsonObj, dataObject);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return dataObject;
    }
    /**
     * Discards the incoming DataObject and uses a fresh TaskDetails query result as the container
     * for the report rows. Any exception, such as a missing TaskID or AlertType key, makes it
     * return null, which generateXMLDataFile then treats as nothing to write.
     */
    public DataObject getLatestDBData(JSONObject jsonObj, DataObject dataObject) throws Exception {
        try {
            JSONObject pdfFilters = new JSONObject();
            Long taskID = jsonObj.getLong("TaskID");
            apdlogger.log(Level.INFO, "***************  Start the APDEMailFailureNotification for taskID : " + taskID + " *************** ");
            String alertType = jsonObj.getString("AlertType");
            PatchUtil.getInstance();
            // Task properties are stored URL-encoded, so TASKNAME, STARTTIME and TYPE are each
            // decoded before use.
            Properties mailProps = TaskUtil.getInstance().getTaskProperties(taskID);
            SelectQuery taskQuery = new SelectQueryImpl(Table.getTable("TaskDetails"));
            taskQuery.addSelectColumn(Column.getColumn("TaskDetails", "*"));
            Criteria taskCriteria = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
            taskQuery.setCriteria(taskCriteria);
            dataObject = SyMUtil.getPersistence().get(taskQuery);
            String taskName = (String) mailProps.get("TASKNAME");
            taskName = URLDecoder.decode(taskName, "UTF-8");
            Long start = Long.valueOf(URLDecoder.decode(mailProps.get("STARTTIME").toString(), "UTF-8"));
            // Completion time is when this alert is built, not a stored task value, and it is
            // formatted with Date.toString, while the start time goes through Utils.getTime.
            Long completion = System.currentTimeMillis();
            String completionTime = (new Date(completion)).toString();
            Integer taskType = (Integer) mailProps.get("TYPE");
            taskType = Integer.valueOf(URLDecoder.decode(taskType.toString(), "UTF-8"));
            String opType = I18N.getMsg("dc.patch.apdtransformer.Downloadanddeploy_option", new Object[0]);
            // Built from the plain decoded task name, before the name is turned into an HTML link
            // below.
            this.mailSubject = I18N.getMsg("dc.patch.apd.failure_alert_subject", new Object[0]) + "-" + taskName;
            String taskId = taskID.toString();
            if (taskId != null) {
                String baseURLStr = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
                String taskUrl = baseURLStr + "/autopatchSettings.do?actionToCall=viewTaskStatus&selectedTab=PatchMgmt&taskId=" + taskId;
                // The name is escaped before it goes inside the anchor, so the TASKNAME row holds
                // HTML; for example "A&B" becomes link text "A&amp;B".
                taskName = "<a href=" + taskUrl + " target=\"_blank\">" + escapeHtml(taskName) + "</a>";
            }
            // Server start rows are added only when the JSON carries a start time; the remarks key
            // is then required, since getString throws when it is missing.
            if (jsonObj.has("SERVER_START_TIME")) {
                updatePatchReportDO("SERVER_START_TIME", Utils.getTime(Long.valueOf(jsonObj.getLong("SERVER_START_TIME"))), dataObject);
                updatePatchReportDO("SERVER_START_UP_REMARKS", jsonObj.getString("SERVER_START_UP_REMARKS"), dataObject);
            }
            // Stays 0 when the key is absent; it is passed as the time filter for the download and
            // deployment attachments.
            long lastMailTriggeredTime = 0l;
            if(jsonObj.has("LAST_MAIL_TRIGGERED_TIME")){
                Long lastMailTriggeredTimeLong = jsonObj.getLong("LAST_MAIL_TRIGGERED_TIME");
                if(lastMailTriggeredTimeLong != null){
                    lastMailTriggeredTime = lastMailTriggeredTimeLong;
                }
            }
            String startTime = Utils.getTime(start);
            updatePatchReportDO("TASKNAME", taskName, dataObject);
            updatePatchReportDO("STARTTIME", startTime, dataObject);
            updatePatchReportDO("COMPLETIONTIME", completionTime, dataObject);
            updatePatchReportDO("OPRATION_TYPE", opType, dataObject);
            updatePatchReportDO("ALERT_TYPE", alertType, dataObject);
            StringBuffer attachement = new StringBuffer();
            boolean isAttachmentNeeded = false;
            int reportFormat = 1;
            // Failure counts and attachments are handled only for "APDTask" alerts whose task has
            // an AlertSettingsForAPD row; other alerts get only the common rows.
            if((taskType != null) && (alertType.equals("APDTask"))) {
                Criteria summaryCriteria = new Criteria(Column.getColumn("AlertSettingsForAPD", "TASK_ID"), taskID, QueryConstants.EQUAL);
                DataObject summaryDo = SyMUtil.getPersistence().get("AlertSettingsForAPD", summaryCriteria);
                if(!summaryDo.isEmpty()){
                    Row r = summaryDo.getRow("AlertSettingsForAPD");
                    // A null in either column fails on unboxing, which sends the method to its
                    // catch and a null result.
                    isAttachmentNeeded = (Boolean) r.get("NEED_ATTACHMENT_FOR_FAILURE");
                    reportFormat = ((Integer) r.get("ATTACHMENT_FORMAT"));

                    boolean isDownloadFailed = false;
                    Integer dloadfailed = 0;
                    // Each count defaults to 0 and each flag to false. The attachment depends on
                    // the count being above zero and attachments being enabled, while the linked
                    // row depends only on the flag.
                    if(jsonObj.has("downloadFailed")){
                        dloadfailed = jsonObj.getInt("downloadFailed");
                    }
                    if(jsonObj.has("isDownloadFailed")){
                        isDownloadFailed = jsonObj.getBoolean("isDownloadFailed");
                    }
                    if(dloadfailed > 0 && isAttachmentNeeded){
                        // These entries go into the shared pdfFilters object and are read back by
                        // generateAttachmentFile as request parameters.
                        pdfFilters.put("downloadFailedStatus", "223");
                        pdfFilters.put("downloadTime", lastMailTriggeredTime);
                        // The view ID depends on whether direct download is enabled. Both views
                        // get the same fixed title key in generateAttachmentFile.
                        if(PatchUtil.getInstance().isDSDirectDownloadEnabled()){
                            generateAttachmentFile(taskID, new Long(91010L), reportFormat, pdfFilters);
                        } else {
                            generateAttachmentFile(taskID, new Long(91003L), reportFormat, pdfFilters);
                        }
                    }
                    if(isDownloadFailed){
                        String baseURLStr = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
                        String taskUrl = baseURLStr + "/autopatchSettings.do?actionToCall=viewTaskStatus&selectedTab=PatchMgmt&taskId="+taskID+"&tabSelection=download";
                        // The count becomes link text pointing at the task's download tab; for
                        // example 3 failures gives an anchor whose text is 3.
                        String dloadfailedRemarks = "<a href=" + taskUrl + " target=\"_blank\">" + dloadfailed + "</a>";
                        updatePatchReportDO("DLOAD_FAILED", dloadfailedRemarks, dataObject);
                        updatePatchReportDO("isDownloadFailed", String.valueOf(isDownloadFailed), dataObject);
                    }
                    boolean isFileDownloadFailed = false;
                    Integer fileDloadfailed = 0;
                    if(jsonObj.has("fileDownloadFailed")){
                        fileDloadfailed = jsonObj.getInt("fileDownloadFailed");
                    }
                    if(jsonObj.has("isFileDownloadFailed")){
                        isFileDownloadFailed = jsonObj.getBoolean("isFileDownloadFailed");
                    }
                    if(fileDloadfailed > 0 && isAttachmentNeeded){
                        // Uses the same pdfFilters, so the download filters are still present here
                        // whenever the download attachment step added them.
                        generateAttachmentFile(taskID, new Long(91008L), reportFormat, pdfFilters);
                    }
                    if(isFileDownloadFailed){
                        String baseURLStr = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
                        String taskUrl = baseURLStr + "/autopatchSettings.do?actionToCall=viewTaskStatus&selectedTab=PatchMgmt&taskId="+taskID+"&tabSelection=filedetails";
                        String fileDloadfailedRemarks = "<a href=" + taskUrl + " target=\"_blank\">" + fileDloadfailed + "</a>";
                        updatePatchReportDO("FILE_DLOAD_FAILED", fileDloadfailedRemarks, dataObject);
                        updatePatchReportDO("isFailDownloadFailed", String.valueOf(isFileDownloadFailed), dataObject);
                    }
                    apdlogger.log(Level.INFO, "APD Alert download details has been ready for taskID : " + taskID);

                    boolean isDeploymentFailed = false;
                    Integer failed = 0;
                    if(jsonObj.has("deploymentFailed")){
                        failed = jsonObj.getInt("deploymentFailed");
                    }
                    if(jsonObj.has("isDeploymentFailed")){
                        isDeploymentFailed = jsonObj.getBoolean("isDeploymentFailed");
                    }
                    if(failed > 0 && isAttachmentNeeded){
                        // Added to the same object, so when both download and deployment failures
                        // exist, the deployment export request carries both sets of filters.
                        pdfFilters.put("deployFailedStatus", "206");
                        pdfFilters.put("installAfterTime", lastMailTriggeredTime);
                        generateAttachmentFile(taskID, new Long(91006L), reportFormat, pdfFilters);
                    }
                    if(isDeploymentFailed){
                        String baseURLStr = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
                        String taskUrl = baseURLStr + "/autopatchSettings.do?actionToCall=viewTaskStatus&selectedTab=PatchMgmt&taskId="+taskID+"&tabSelection=patchdetails";
                        String dloadfailedRemarks = "<a href=" + taskUrl + " target=\"_blank\">" + failed + "</a>";
                        updatePatchReportDO("DEP_FAILED", dloadfailedRemarks, dataObject);
                        updatePatchReportDO("isDeploymentFailed", String.valueOf(isDeploymentFailed), dataObject);
                    }
                }
            }
            updatePatchReportDO("TYPE", taskType.toString(), dataObject);
            String serverURL = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
            // Footer HTML linking to the server URL, with the localized product name as the link
            // text.
            String footerTag = "<span style=\"color:#999;font:13px arial;\">This is an auto-generated mail from <a href='" + serverURL + "'> " + I18N.getMsg("dc.common.MANAGEENGINE_DESKTOP_CENTRAL", new Object[0]) + "</a>.</span></br>";
            updatePatchReportDO("FOOTERTAG", footerTag, dataObject);
        } catch (Exception exp) {
            // A failure drops the partly filled DataObject instead of returning it.
            dataObject = null;
            exp.printStackTrace();
        }
        apdlogger.log(Level.INFO, "*************** End the APDEMailFailureNotification *****************");
        return dataObject;
    }
    /**
     * Replaces the five HTML-special characters with entities in a single pass and copies all
     * other characters unchanged; null stays null. For example, Patch "Q1" <x> becomes Patch
     * &quot;Q1&quot; &lt;x&gt;.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    /**
     * Writes only a non-null DataObject and returns true only when the transform completes without
     * an exception.
     */
    @Override
    public boolean generateXMLDataFile(String fileName, DataObject dataObject){
        boolean generated = false;
        try {
            if(dataObject!=null){
                Do2XmlConverter.transform(dataObject, fileName, true);
                generated = true;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return generated;
    }
    /**
     * Each call adds a new row without checking for an existing param, so a name set twice
     * produces two rows. A null DataObject makes the call do nothing, and errors are printed and
     * swallowed.
     */
    public void updatePatchReportDO(String param, String value, DataObject dataObject) {
        try {
            if (dataObject != null) {
                Row symParamRow  = new Row("PatchReportDetails");
                symParamRow.set("PARAM_NAME", param);
                symParamRow.set("PARAM_VALUE", value);
                dataObject.addRow(symParamRow);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    /**
     * Looks up the task name and the view's name, title and ID. It then builds a simulated request
     * carrying the theme, filters and export type, renders the view into a file, and records the
     * file path in pdfFile.
     */
    public boolean generateAttachmentFile(Long taskID, Long viewID, int reportFormat, JSONObject filters) {
        boolean generated = false;
        FileOutputStream fos = null;
        String downloadFailedStatus  = null;
        String deployFailedStatus    = null;
        String installAfterTime      = null;
        String downloadTime          = null;
        try {
            SelectQuery queryTask = new SelectQueryImpl(Table.getTable("TaskDetails"));
            Column clmTaskId = Column.getColumn("TaskDetails", "TASK_ID");
            queryTask.addSelectColumn(Column.getColumn("TaskDetails", "TASK_ID"));
            queryTask.addSelectColumn(Column.getColumn("TaskDetails", "TASKNAME"));
            Criteria crtTask = new Criteria(clmTaskId, taskID, QueryConstants.EQUAL);
            queryTask.setCriteria(crtTask);
            DataObject dataObjectTask = SyMUtil.getPersistence().get(queryTask);
            // If several rows match, the last one wins; with none, the name stays empty and the
            // file name starts with "_".
            Iterator iterTask = dataObjectTask.getRows("TaskDetails");
            String taskName = "";
            while (iterTask.hasNext()) {
                Row tableRows = (Row) iterTask.next();
                taskName = (String) tableRows.get("TASKNAME");
            }
            SelectQuery queryView = new SelectQueryImpl(Table.getTable("ViewParams"));
            Column c1 = Column.getColumn("ViewParams", "TITLE");
            Column c2 = Column.getColumn("ViewParams", "VIEW_NAME");
            Column c3 = Column.getColumn("ViewParams", "VIEW_ID");
            queryView.addSelectColumn(c1);
            queryView.addSelectColumn(c2);
            queryView.addSelectColumn(c3);
            Criteria cri1 = new Criteria(c3, viewID, QueryConstants.EQUAL);
            queryView.setCriteria(cri1);
            DataObject dataObject = SyMUtil.getPersistence().get(queryView);
            Iterator iter = dataObject.getRows("ViewParams");
            String viname = "";
            String title = "";
            Object viewid = 0;
            // With no matching view row, the view name and title stay empty and toolID becomes
            // "0".
            while (iter.hasNext()) {
                Row tableRows = (Row) iter.next();
                viname = (String) tableRows.get("VIEW_NAME");
                title = (String) tableRows.get("TITLE");
                viewid = tableRows.get("VIEW_ID");
            }

            // For the two download-failure views, the stored title is replaced by a fixed message
            // key. Either way the title is used as an I18N key on the next line.
            if(viewID.intValue() == 91003 || viewID.intValue() == 91010)
            	{
            	title = "dc.patch.apd.download_failed_patches_report";
            	}
            title = I18N.getMsg(title, new Object[0]);
            // Attachments are kept per task: for task 42, they go under the installation directory
            // in the patchmgmt/APDTask/42/ folder of the web app.
            mAlertMetaData.folderName = "webapps/DesktopCentral/patchmgmt/APDTask/" + taskID.toString() + "/";
            String destinationFolder = SyMUtil.getInstallationDir() + File.separator + mAlertMetaData.folderName;
            String toolid = viewid.toString();
            PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            Long user_id = patchConfigUtil.getUserIdForTask(taskID);
            // Keys missing from filters leave the matching request parameter null, and a null
            // filters object leaves all four null.
            if(filters != null){
                downloadFailedStatus = filters.has("downloadFailedStatus") ? filters.getString("downloadFailedStatus") : downloadFailedStatus;
                deployFailedStatus   = filters.has("deployFailedStatus")   ? filters.getString("deployFailedStatus")   : deployFailedStatus;
                installAfterTime     = filters.has("installAfterTime")     ? filters.getString("installAfterTime")     : installAfterTime;
                downloadTime         = filters.has("downloadTime")         ? filters.getString("downloadTime")         : downloadTime;
            }
            // A simulated request rooted at the contextDIR system property, so the view renderers
            // can run outside a real HTTP request.
            HttpReqWrapper requestWrapper = new HttpReqWrapper("/" + System.getProperty("contextDIR"));
            // The task user's THEME is used when the user, their login details and their settings
            // all exist; otherwise the default theme is used. When the settings row is null, no
            // theme parameter is set.
            if (user_id != null) {
                ScheduleReportUtil schutil = ScheduleReportUtil.getInstance();
                String[] loginDetails = schutil.getLoginName(user_id);
                if (loginDetails != null) {
                    // The task user's login details are set as the current credentials before the
                    // view is rendered later in this call.
                    ApiFactoryProvider.getAuthUtilAccessAPI().setUserCredential(loginDetails[0], "system", loginDetails[1], user_id);
                    Row userSettings = SyMUtil.getUserAccountSettings(user_id);
                    if (userSettings != null) {
                        String theme = (String) userSettings.get("THEME");
                        if (theme != null) {
                            requestWrapper.setParameter("scheduleReportTheme", theme);
                        } else {
                            requestWrapper.setParameter("scheduleReportTheme", SyMUtil.getInstance().getTheme());
                        }
                    }
                } else {
                    requestWrapper.setParameter("scheduleReportTheme", SyMUtil.getInstance().getTheme());
                }
            } else {
                requestWrapper.setParameter("scheduleReportTheme", SyMUtil.getInstance().getTheme());
            }
            requestWrapper.setParameter("toolID", toolid);
            requestWrapper.setParameter("taskId", taskID.toString());
            requestWrapper.setParameter("taskName", taskName);
            requestWrapper.setParameter("domainName", "");
            String formatName = "";
            // Format 1 gives pdf and 2 gives csv; any other value, for example 3, gives xlsx.
            if (reportFormat == 1) {
                formatName = "pdf";
            } else if (reportFormat == 2) {
                formatName = "csv";
            } else {
                formatName = "xlsx";
            }
            requestWrapper.setParameter("exportType", formatName);
            requestWrapper.setParameter("selectedTreeElem", toolid);
            requestWrapper.setParameter("accessType", "2");
            requestWrapper.setParameter("isExport", "true");
            requestWrapper.setParameter("selectedskin", "sdp-blue");
            requestWrapper.setParameter("selectedTab", "PatchMgmt");
            requestWrapper.setParameter("toolID", toolid);
            requestWrapper.setParameter("reportInitByScheduledReport", "true");
            requestWrapper.setParameter("ADReportsEmail", "ADReportsEmailEnabled");
            requestWrapper.setParameter("downloadStatusId", downloadFailedStatus);
            requestWrapper.setParameter("installStatus", deployFailedStatus);
            requestWrapper.setParameter("downloadTime", downloadTime);
            requestWrapper.setParameter("installAfterTime", installAfterTime);
            // The path is the task folder, the task name, "_", the localized title and the
            // extension. A second export of the same task, view and format overwrites the earlier
            // file, because FileOutputStream truncates it.
            String pdfFileName = destinationFolder + taskName + "_" + title + "." + formatName;
            File pf = new File(pdfFileName);
            // Creates the task folder the first time an attachment is written for that task.
            if (!pf.getParentFile().exists()) {
                pf.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(pf);

            // PDF is written straight by PDFUtil. CSV and XLSX first build a ViewContext with a
            // render type and a database connection in its transient state, using the key
            // "CONNECTION_OBJ" for CSV and "CONNECTION" for XLSX.
            if (reportFormat == 1) {
                PDFUtil.generatePDF(viname, requestWrapper, fos);
            } else if (reportFormat == 2) {
                Connection con = null;
                try {
                    ViewContext viewCtx = ViewContext.getViewContext(viname, requestWrapper);
                    viewCtx.setRenderType(5);
                    con = RelationalAPI.getInstance().getConnection();
                    viewCtx.setTransientState("CONNECTION_OBJ", con);
                    TableCSVRenderer csvformat = new TableCSVRenderer();
                    csvformat.generateCSVInOutputStream(viname, requestWrapper, fos);
                } catch (Exception ex) {
                    // The error is logged and not rethrown, so the file path is still recorded in
                    // pdfFile below.
                    apdlogger.log(Level.WARNING, "Schedule Report :Exception while creating csv file", ex);
                } finally {
                    try {
                        if (con != null) {
                            con.close();
                        }
                    } catch (Exception exc) {
                        apdlogger.log(Level.WARNING, "Exception while closing the connection for CSV file", exc);
                    }
                }
            } else {
	        Connection con = null;
	        try{
		        ViewContext viewCtx = ViewContext.getViewContext(viname, requestWrapper);
	            viewCtx.setRenderType(6);
	            con = RelationalAPI.getInstance().getConnection();
                    viewCtx.setTransientState("CONNECTION", con);
                    ExportAsExcel exportAsExcel = new ExportAsExcel();
	            exportAsExcel.generateXLS(viname, requestWrapper, fos);
                }catch(Exception ex){
	        	// The XLSX export error is logged and not rethrown, so processing continues to
	        	// record the path.
	        	apdlogger.log(Level.WARNING,"Schedule Report :Exception while creating xls file", ex);
		}finally{
		// This close is not wrapped in its own try, so a failure here reaches the outer catch.
		if(con != null) {
		    con.close();
		   }
		}
	    }
            // Newest path first, comma-separated; for example, after a.pdf and then b.pdf, pdfFile
            // is "b.pdf,a.pdf".
            if (!this.pdfFile.equals("")) {
                this.pdfFile = pdfFileName + "," + this.pdfFile;
            } else {
                this.pdfFile = pdfFileName;
            }
            generated = true;
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            // The stream is closed whether or not the export succeeded; a close error is only
            // printed.
            try {
                if (fos != null) {
                    fos.close();
                    generated = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return generated;
    }
}
