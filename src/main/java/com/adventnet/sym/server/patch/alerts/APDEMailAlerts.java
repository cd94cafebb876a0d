/*
 * Builds the data behind an automatic patch deployment e-mail alert. getLatestDBData reads
 * URL-encoded mail properties for a child task and loads the TaskDetails rows of the task. It then
 * appends PatchReportDetails name/value rows to that DataObject: the task name or link, times,
 * operation label, and scan, download, draft or deploy counts. While doing so it exports report
 * views to PDF files under the installation directory through generatePDFFile, which prepends each
 * path to the inherited pdfFile field as a comma-separated list. createEmailAlertDO clears pdfFile
 * before each run. generateXMLDataFile writes the finished DataObject to XML, and a null
 * DataObject from any failure means no XML is written.
 */
package com.adventnet.sym.server.patch.alerts;

import com.adventnet.client.util.pdf.PDFUtil;
import com.adventnet.client.view.web.HttpReqWrapper;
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
import com.adventnet.sym.server.status.StatusUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertData;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertMetaData;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.schedulereport.ScheduleReportUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Alert data for one automatic patch deployment task; mAlertMetaData is shared by all PDF exports
 * of an instance, and its folderName is rewritten on every generatePDFFile call.
 */
public class APDEMailAlerts extends DCEMailAlertData{
    private Logger apdlogger = Logger.getLogger("AutomaticPatchDeploymentLogger");
    /**
     * Only folderName is set on this object in the code here, once per PDF export.
     */
    DCEMailAlertMetaData mAlertMetaData =new  DCEMailAlertMetaData();
    String[] attachFile = null;
    @Override
    public DataObject createEmailAlertDO(JSONObject jsonObj,DataObject dataObject){
        try {
            // Cleared first because generatePDFFile prepends to pdfFile, so paths from an earlier
            // alert on the same instance would otherwise stay in the list.
            pdfFile = "";
            dataObject = getLatestDBData(jsonObj,dataObject);
        }catch(Exception exp){
            exp.printStackTrace();
        }
        return dataObject;
    }
    /**
     * Needs TaskID, ChildTaskID, AlertType and OperationType in jsonObj, and a missing key throws
     * inside the try so null is returned. DEPLOY_START_TIME, SERVER_START_TIME with
     * SERVER_START_UP_REMARKS, and DEPLOY_REMARKS for deploy alerts are read only when present or
     * needed.
     */
    public DataObject getLatestDBData(JSONObject jsonObj, DataObject dataObject) {
        try {
        	// Holds the status filters for the "failed only" PDF copies; a key is put here only
        	// when the matching failure count is above zero.
        	JSONObject pdfFilters=new JSONObject();
            Long taskID = jsonObj.getLong("TaskID");
        	apdlogger.log(Level.INFO, "***************  Start the APDEMailAlerts for taskID : " + taskID +" *************** ");
            Long childTaskID = jsonObj.getLong("ChildTaskID");
            String alertType = jsonObj.getString("AlertType");
            PatchUtil patchUtil = PatchUtil.getInstance();
            int chdopType = jsonObj.getInt("OperationType");
            // Property values are URL-encoded, so each one read below is decoded as UTF-8 before
            // use; a missing key makes URLDecoder.decode throw, and the whole build returns null.
            Properties mailProps = patchUtil.getMailContentProperties(childTaskID, chdopType);
            SelectQuery taskQuery = new SelectQueryImpl(Table.getTable("TaskDetails"));
            taskQuery.addSelectColumn(Column.getColumn("TaskDetails", "*"));
            Criteria taskCriteria = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
            taskQuery.setCriteria(taskCriteria);
            // The fresh TaskDetails rows for the task replace the passed-in DataObject, and every
            // report row below is added to this one.
            dataObject = SyMUtil.getPersistence().get(taskQuery);
            String  taskName = (String) mailProps.get("TASKNAME");
            taskName = URLDecoder.decode(taskName, "UTF-8");
            Long start = Long.valueOf(URLDecoder.decode(mailProps.get("STARTTIME").toString(), "UTF-8"));
            // Completion time is the moment the alert is built, formatted with Date.toString
            // rather than with Utils.getTime like the start time.
            Long completion = System.currentTimeMillis();
            String completionTime = new Date(completion).toString();
            // TYPE must be stored as an Integer; any other type throws ClassCastException, which
            // ends in a null result.
            Integer taskType = (Integer) mailProps.get("TYPE");
            taskType = Integer.valueOf(URLDecoder.decode(taskType.toString(), "UTF-8"));
            String status = (String) mailProps.get("STATUS");
            status = URLDecoder.decode(status, "UTF-8");
            
            // Maps the task type to a label key: 4 scan, 15 AV scan, 8 scan and download, 9 scan,
            // download and draft, 10 and 16 scan, download and deploy; any other value leaves the
            // label empty.
            int operationType = taskType;
            String opType = "";
            if (operationType == 4){
            	opType = I18N.getMsg("dc.common.SCAN");
            }
            else if (operationType == 15)
            {
            	opType = I18N.getMsg("dc.patch.apdtransformer.AV_Scan");
            }
            else if (operationType == 8)
            {
            	opType = I18N.getMsg("dc.patch.apdtransformer.Scan_anddownload");
            }
            else if (operationType == 9)
            {
            	opType = I18N.getMsg("dc.patch.apdtransformer.Scan_downloadanddraft");
            }
            else if (operationType == 10 || operationType == 16)
            {
            	opType = I18N.getMsg("dc.patch.apdtransformer.Scan_downloadanddeploy");
            }
            
            // mailSubject is an inherited field, set here from the decoded SUBJECT property.
            mailSubject = (String) mailProps.get("SUBJECT");
            mailSubject = URLDecoder.decode(mailSubject, "UTF-8");
            String serverName = ApiFactoryProvider.getUtilAccessAPI().getServerName();
            int serverPort = ApiFactoryProvider.getUtilAccessAPI().getWebServerPort();
            // Default remark for draft and deploy rows after a server start; it is replaced by the
            // download-failed message when a download PDF with failures is made.
            String serStartUpRemarks = I18N.getMsg("dc.common.NOT_AVAILABLE");
            String taskId = null;
            // Only tasks with APD_TASK_ID get a clickable task name, and the id is also stored as
            // its own report row.
            if(mailProps.containsKey("APD_TASK_ID")){
            	taskId = URLDecoder.decode((String)mailProps.get("APD_TASK_ID"), "UTF-8");
            	updatePatchReportDO("APD_TASK_ID",taskId,dataObject);
            }
            if(taskId!=null){
            	// Scheduled runs carry a suffix after the last "__", which is cut off, e.g.
            	// "Weekly__3" becomes "Weekly" and "A__B__C" becomes "A__B".
            	if(status.equals("SCHEDULED")){
            		int position = taskName.lastIndexOf("__");
            		if(position!=-1){
            			taskName =taskName.substring(0, position);
            		}
            	}
            	String baseURLStr = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
            	String taskUrl = baseURLStr+"/patchSettings.do?actionToCall=viewTaskStatus&selectedTab=PatchMgmt&taskId="+taskId;
            	// The task name is HTML-escaped before it goes inside the anchor, so characters
            	// such as < or & in it show as text in the mail.
            	taskName = "<a href="+taskUrl+" target=\"_blank\">"+escapeHtml(taskName)+"</a>";
            }else{
            	taskName = escapeHtml(taskName);
            }
           // A deploy start time in the request overrides STARTTIME from the properties; decoding
           // the digits of a Long leaves them unchanged.
           if(jsonObj.has("DEPLOY_START_TIME")){
            	start = jsonObj.getLong("DEPLOY_START_TIME");
            	start = Long.valueOf(URLDecoder.decode((start.toString()), "UTF-8"));
            }
            // A server start record adds its time and remarks and forces the status to COMPLETED
            // whatever the properties said.
            if(jsonObj.has("SERVER_START_TIME")){
            	updatePatchReportDO("SERVER_START_TIME", Utils.getTime(jsonObj.getLong("SERVER_START_TIME")),dataObject);
            	updatePatchReportDO("SERVER_START_UP_REMARKS", jsonObj.getString("SERVER_START_UP_REMARKS"),dataObject);
            	status ="COMPLETED";
            }
            String startTime =Utils.getTime(start);
            // Each call appends one more PatchReportDetails row, so the rows follow the order of
            // these calls.
            updatePatchReportDO("TASKNAME", taskName,dataObject);
            updatePatchReportDO("STARTTIME", startTime,dataObject);
            updatePatchReportDO("COMPLETIONTIME", completionTime,dataObject);
            updatePatchReportDO("OPRATION_TYPE", opType,dataObject);
            updatePatchReportDO("ALERT_TYPE", alertType,dataObject);
            StringBuffer buffer = new StringBuffer();
            PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            if (taskType != null) {
                // The scan branch is taken only for APDTask alerts of types 4, 8, 9, 10, 15 or 16;
                // every other case goes to the deploy branch below.
                if (((operationType == 10)||(operationType == 16)||(operationType == 9) || (operationType == 8) || (operationType == 4)||(operationType == 15)) && (alertType.equals("APDTask"))) {
                    String scanRemarks = (String) mailProps.get("SCAN_REMARKS");
                    scanRemarks = URLDecoder.decode(scanRemarks, "UTF-8");
                    buffer.append("<br>").append(I18N.getMsg("desktopcentral.config.common.addMore.Operation")).append(": <b>").append(I18N.getMsg("dc.common.SCAN")).append(" </b>").append("<br>");
                    // SCAN_REMARKS holds "success,failed,notDone", e.g. "5,2,1"; fewer than three
                    // fields or a non-number throws, and the alert data becomes null.
                    String[] scanCounts = scanRemarks.split(",");
                    Integer scansuccess = Integer.parseInt(scanCounts[0]);
                    Integer scanfailed = Integer.parseInt(scanCounts[1]);
                    Integer scannotDone = Integer.parseInt(scanCounts[2]);
                    // Not-applicable machines are the target resources of the most recent scan
                    // collection with status 8, and stay 0 when the task has no collection row.
                    Integer scannotAppl = 0; 
                    DataObject apdCollDO = patchConfigUtil.getRecentCollDO(taskID);
                    Long collectionId = null;
                    if (!apdCollDO.isEmpty()) {
                            Row taskCollRow = apdCollDO.getRow("APDScanCollHistory");
                            collectionId = (Long) taskCollRow.get("SCAN_COLL_ID");
                    }
                    if (collectionId != null) {
                            List resourceList = StatusUtil.getTargetResourcesForColln(collectionId, 8);
                            scannotAppl = resourceList.size();
                    }
                    // With remarks "5,2,1" and 3 not-applicable machines the total is 11.
                    Integer scanDone = scansuccess+scanfailed+scannotDone+scannotAppl;
                    // PDFs are made only when at least one machine was counted; view 35101 always,
                    // and view 35105 for scan-only types 4 and 15.
                    if(scanDone!=0){
                        generatePDFFile(taskID,new Long(35101),null);
                        if (operationType == 4 || operationType ==15) {
                            generatePDFFile(taskID,new Long(35105),null);
                            // A second 35105 export filtered on scan status "7" lists only the
                            // failed machines; it gets its own file name from the failed prefix in
                            // generatePDFFile.
                            if(scanfailed >0){
                            	pdfFilters.put("scanFailedStatus", "7");
                            	generatePDFFile(taskID,new Long(35105),pdfFilters);
                            }
                        }
                    }
                    
                    updatePatchReportDO("SCAN_REMARKS", scanRemarks,dataObject);
                    updatePatchReportDO("SCAN_DONE", scanDone.toString(),dataObject);
                    updatePatchReportDO("SCAN_SUCCESS", scansuccess.toString(),dataObject);
                    updatePatchReportDO("SCAN_FAILED", scanfailed.toString(),dataObject);
                    updatePatchReportDO("SCAN_NOT_DONE", scannotDone.toString(),dataObject);
                    updatePatchReportDO("SCAN_NOT_APPLICABLE", scannotAppl.toString(),dataObject);
                    apdlogger.log(Level.INFO, "APD Alert scan details has been ready for taskID : " + taskID +" with scan remark :  "+ scanRemarks);
                    // Download counts are added only for types that download, 8, 9, 10 and 16.
                    if ((operationType == 8)||(operationType == 10)||(operationType == 9) ||(operationType == 16)) {
                        String patchRemarks = (String)mailProps.get("PATCH_REMARKS"); 
                        patchRemarks = URLDecoder.decode(patchRemarks, "UTF-8");
                        buffer.append("<br>").append(I18N.getMsg("desktopcentral.config.common.addMore.Operation")).append(": <b>").append(I18N.getMsg("dc.patch.apd.download")).append(" </b>").append("<br>");
                        // PATCH_REMARKS holds "success,available,failed"; patches still at status
                        // 224 in the most recent history are added to failed, so "4,1,2" with 3
                        // waiting gives failed 5 and total 10.
                        String[] dloadCounts = patchRemarks.split(",");
                        Integer dloadsuccess = Integer.parseInt(dloadCounts[0]);
                        Integer dloadavailable = Integer.parseInt(dloadCounts[1]);
                        Integer dloadfailed = Integer.parseInt(dloadCounts[2]);
                        Long hisId=patchConfigUtil.getRecentHistoryId(taskID);
                        Integer   yet_to_dload = patchConfigUtil.getPatchCountForHistory(hisId,224);
                        dloadfailed = dloadfailed + yet_to_dload;
                        Integer dloadDone = dloadsuccess + dloadavailable + dloadfailed;
                        updatePatchReportDO("DLOAD_DONE", dloadDone.toString(),dataObject);
                        updatePatchReportDO("DLOAD_SUCCESS", dloadsuccess.toString(),dataObject);
                        updatePatchReportDO("DLOAD_AVAILABLE", dloadavailable.toString(),dataObject);
                        updatePatchReportDO("DLOAD_FAILED", dloadfailed.toString(),dataObject);
                        // When direct download is enabled the download PDFs are skipped, but the
                        // counts are still stored.
                        updatePatchReportDO("DS_DOWNLOAD", String.valueOf(PatchUtil.getInstance().isDSDirectDownloadEnabled()),dataObject);
                        if (dloadDone != 0 && !PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                            generatePDFFile(taskID,new Long(30021),null);
                            // The waiting patches count here too, so a failed-only download PDF
                            // with status "223" is made even when the remarks themselves report no
                            // failures.
                            if(dloadfailed > 0){
                            	pdfFilters.put("downloadFailedStatus", "223");
                            	generatePDFFile(taskID,new Long(30021),pdfFilters);
                            	serStartUpRemarks =  I18N.getMsg("dc.patch.util.dloadfailedremarks");
                        }
                    } 
                        if(patchRemarks!=null){
                        	updatePatchReportDO("PATCH_REMARKS", patchRemarks,dataObject);
                        }
                        apdlogger.log(Level.INFO, "APD Alert download details has been ready for taskID : " + taskID +" with download remark :  "+ patchRemarks);
                        // Draft remarks: none are stored when nothing was downloaded, the server
                        // start remark is used after a server start, and the DRAFT_REMARKS
                        // property is used otherwise.
                        if (operationType == 9) {
                            String draftReamrks = (String) mailProps.get("DRAFT_REMARKS");
                            draftReamrks = URLDecoder.decode(draftReamrks, "UTF-8");
                            if (dloadDone == 0) {
                                buffer.append("<li style=\"padding-bottom:5px\">" + I18N.getMsg("dc.patch.apd.no_draft") + "</li>");
                            }else if(jsonObj.has("SERVER_START_TIME")){
                                updatePatchReportDO("DRAFT_REMARKS", serStartUpRemarks,dataObject);
                            }else {
                            	updatePatchReportDO("DRAFT_REMARKS", draftReamrks,dataObject);
                            }
                        }
                        // Deploy remarks follow the same three cases as draft remarks for types 10
                        // and 16.
                        if ((operationType == 10)||(operationType == 16)) {
                            String deployRemarks = (String) mailProps.get("DEPLOY_REMARKS");
                            deployRemarks = URLDecoder.decode(deployRemarks, "UTF-8");
                            buffer.append("<br>").append(I18N.getMsg("desktopcentral.config.common.addMore.Operation")).append(": <b>").append(I18N.getMsg("dc.common.DEPLOYMENT")).append(" </b>").append("<br>");
                            buffer.append("<ul style=\"list-style-type:none;\">");
                            if (dloadDone == 0) {
                                buffer.append("<li style=\"padding-bottom:5px\">" + I18N.getMsg("dc.patch.apd.no_patches_to_deploy") + "</li>");
                            }else if(jsonObj.has("SERVER_START_TIME")){
                                updatePatchReportDO("DEPLOY_REMARKS", serStartUpRemarks,dataObject);
                            }else {
                            	updatePatchReportDO("DEPLOY_REMARKS", deployRemarks,dataObject);
                            }
                        }
                    }
                } else {
                    // Deployment alerts carry their own deploy counts in the request JSON
                    if (alertType.equals("DeployAlert") && operationType == 10 || operationType == 16 || operationType == 6 || operationType == 9) {
                        String deployRemarks = jsonObj.getString("DEPLOY_REMARKS");
                        deployRemarks = URLDecoder.decode(deployRemarks, "UTF-8");
                        buffer.append("<br>").append(I18N.getMsg("desktopcentral.config.common.addMore.Operation")).append(": <b>").append(I18N.getMsg("dc.common.DEPLOYMENT")).append(" </b>").append("<br>");
                        buffer.append("<ul style=\"list-style-type:none;\">");
                        // DEPLOY_REMARKS holds six counts: success, failed, in progress, not done,
                        // retry in progress, in progress with failures; "3,1,0,2,0,0" gives a
                        // total of 6.
                        String[] deployCounts = deployRemarks.split(",");
                        Integer success = Integer.parseInt(deployCounts[0]);
                        Integer failed = Integer.parseInt(deployCounts[1]);
                        Integer in_progress = Integer.parseInt(deployCounts[2]);
                        Integer not_done = Integer.parseInt(deployCounts[3]);
                        Integer retry_in_progress = Integer.parseInt(deployCounts[4]);
                        Integer in_progress_with_failures = Integer.parseInt(deployCounts[5]);
                        Integer deployDone = success+failed+in_progress+not_done+retry_in_progress+in_progress_with_failures;
                        updatePatchReportDO("DEPLOY_DONE", deployDone.toString(),dataObject);
                        updatePatchReportDO("DEPLOY_SUCCESS", success.toString(),dataObject);
                        updatePatchReportDO("DEPLOY_FAILED", failed.toString(),dataObject);
                        updatePatchReportDO("DEPLOY_IN_PROGRESS", in_progress.toString(),dataObject);
                        updatePatchReportDO("YET_TO_DEPLOY", not_done.toString(),dataObject);
                        updatePatchReportDO("RETRY_IN_PROGRESS", retry_in_progress.toString(),dataObject);
                        updatePatchReportDO("IN_PROGRESS_WITH_FAILURES", in_progress_with_failures.toString(),dataObject);
                        // Views 35102 and 35103 are exported for any deployment, and view 35106
                        // filtered on install status "206" only when some failed.
                        if (deployDone != 0) {
                            generatePDFFile(taskID,new Long(35102),null);
                            generatePDFFile(taskID,new Long(35103),null);
                            if(failed > 0){
                          	  pdfFilters.put("deployFailedStatus", "206");
                          	  generatePDFFile(taskID,new Long(35106),pdfFilters);
                            }
                        }else{
                      	  // With nothing deployed the method returns null at once, so no footer is
                      	  // added and the closing log line is not written.
                      	  dataObject=null;
              			apdlogger.log(Level.INFO, "No deploy details is available for taskID : " + taskID +" with deploy remark :  "+ deployRemarks);
              			return dataObject;
                        }
                  	updatePatchReportDO("DEPLOY_REMARKS", deployRemarks,dataObject);
                  	apdlogger.log(Level.INFO, "APD Alert deploy details has been ready for taskID : " + taskID +" with deploy remark :  "+ deployRemarks);
                    }
                }
                // TYPE and STATUS rows are added only inside the taskType check, for both
                // branches.
                updatePatchReportDO("TYPE", taskType.toString(),dataObject);
                updatePatchReportDO("STATUS", status,dataObject);
                if (serverName != null) {
                	updatePatchReportDO("SERVER_NAME", serverName,dataObject);
                    updatePatchReportDO("SERVER_PORT", Integer.toString(serverPort),dataObject);
                }
            } 
            // The footer row is added on every path that reaches here without an exception.
            String serverURL = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
            String footerTag = "<span style=\"color:#999;font:13px arial;\">This is an auto-generated mail from <a href='"+serverURL+"'> "+I18N.getMsg("dc.common.MANAGEENGINE_DESKTOP_CENTRAL")+"</a>.</span></br>";
            updatePatchReportDO("FOOTERTAG", footerTag,dataObject);
        } catch (Exception exp) {
            // Any failure nulls the result, so updatePatchReportDO calls become no-ops and
            // generateXMLDataFile writes nothing.
            dataObject = null;
            exp.printStackTrace();
        }
        apdlogger.log(Level.INFO, "*************** End the APDEMailAlerts *****************");
        return dataObject;
    }
    @Override
    public boolean generateXMLDataFile(String fileName, DataObject dataObject) {
    	boolean generated =  false;
        try {
            if (dataObject != null) {
            	Do2XmlConverter.transform(dataObject, fileName, true);
            	generated =  true;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return generated;
    }
    /**
     * Escapes the five HTML-special characters. For example, a&"b becomes a&amp;&quot;b. Null
     * input stays null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    /**
     * Appends a new PatchReportDetails row for each call without checking for an existing name, so
     * the same name passed twice gives two rows; a null DataObject is ignored and an addRow
     * failure is only printed.
     */
    public void updatePatchReportDO(String  param, String  value,DataObject dataObject){
    	try{
    		if(dataObject!=null){
    			Row symParamRow = new Row("PatchReportDetails");
    			symParamRow.set("PARAM_NAME", param);
    			symParamRow.set("PARAM_VALUE", value);
    			dataObject.addRow(symParamRow);
    		}
    	}catch(Exception exp){
    		exp.printStackTrace();
    	}
    }
    /**
     * Exports one report view as a PDF for the task and prepends its path to pdfFile. It looks up
     * the task name and the view's name, title and id, builds a request wrapper with the theme,
     * history and status filters, and renders through PDFUtil. Any failure is printed and returns
     * false.
     */
    public boolean generatePDFFile(Long taskID,Long viewID,JSONObject filters) {
    	boolean generated = false;
    	FileOutputStream fos = null;
    	String scanFailedStatus=null;
		String downloadFailedStatus=null;
		String deployFailedStatus=null;
    	try{
            SelectQuery queryTask = new SelectQueryImpl(Table.getTable("TaskDetails"));
            Column clmTaskId = Column.getColumn("TaskDetails", "TASK_ID");
            queryTask.addSelectColumn(Column.getColumn("TaskDetails", "TASK_ID"));
            queryTask.addSelectColumn(Column.getColumn("TaskDetails", "TASKNAME"));
            Criteria crtTask = new Criteria(clmTaskId, taskID, QueryConstants.EQUAL);
            queryTask.setCriteria(crtTask);
            DataObject  dataObjectTask =SyMUtil.getPersistence().get(queryTask);
            // The last matching row wins; with no row taskName stays "".
            Iterator iterTask = dataObjectTask.getRows("TaskDetails");
            String taskName="";
            while (iterTask.hasNext()) {
                Row tableRows = (Row) iterTask.next();
                taskName = (String)tableRows.get("TASKNAME");
            }
            // Only the text before the first underscore is kept for the file name and request,
            // e.g. "Weekly_APD_2" gives "Weekly".
            taskName=taskName.split("_")[0];
            SelectQuery queryView = new SelectQueryImpl(Table.getTable("ViewParams"));
    	    Column c1=Column.getColumn("ViewParams", "TITLE");
        	Column c2=Column.getColumn("ViewParams", "VIEW_NAME");
        	Column c3=Column.getColumn("ViewParams", "VIEW_ID");
            queryView.addSelectColumn(c1);
            queryView.addSelectColumn(c2);
            queryView.addSelectColumn(c3);
            Criteria cri1 = new Criteria(c3, viewID, QueryConstants.EQUAL);
            queryView.setCriteria(cri1);
            DataObject  dataObject =SyMUtil.getPersistence().get(queryView);
    	    Iterator iter = dataObject.getRows("ViewParams");
    	    String viname="";
    	    String title="";
    	    // With no ViewParams row for the id, the view name stays "" and the tool id becomes
    	    // "0".
    	    Object viewid =0;
            while (iter.hasNext()) {
                Row tableRows = (Row) iter.next();
                viname = (String)tableRows.get("VIEW_NAME");
                title = (String)tableRows.get("TITLE");
                viewid =tableRows.get("VIEW_ID");
            }
            // View 30021 always takes the download summary title key instead of its stored title.
            if(viewID.intValue() == 30021){
            	title = "dc.patch.apd.graph.PATCH_DOWNLOAD_SUMMARY";
            }
            title = I18N.getMsg(title);
            // The relative folder, one per task, is joined to the installation directory;
            // FileOutputStream below needs that folder to exist, or it throws and false is
            // returned.
            mAlertMetaData.folderName="webapps/DesktopCentral/patchmgmt/APDTask/"+taskID.toString()+"/";
			String destinationFolder = SyMUtil.getInstallationDir() + File.separator + mAlertMetaData.folderName;
    	    String toolid =viewid.toString();
    	    PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
    	    // historyId is turned into a string below, so a task without a history id throws and
    	    // no PDF is made.
    	    Long historyId=patchConfigUtil.getRecentHistoryId(taskID);
    	    Long user_id = patchConfigUtil.getUserIdForTask(taskID);
    	    // Each status filter is taken only when its key is present, others stay null; the
    	    // failed message is put before the title so the filtered file does not overwrite the
    	    // full one.
    	    if(filters!=null){
        		scanFailedStatus = filters.has("scanFailedStatus") ? filters.getString("scanFailedStatus") : scanFailedStatus;
        		downloadFailedStatus = filters.has("downloadFailedStatus") ? filters.getString("downloadFailedStatus") : downloadFailedStatus;
        		deployFailedStatus = filters.has("deployFailedStatus") ? filters.getString("deployFailedStatus") : deployFailedStatus;
        		title = I18N.getMsg("dc.db.config.status.failed")+"_"+title;
        	}
        	HttpReqWrapper  requestWrapper=new HttpReqWrapper("/"+System.getProperty("contextDIR"));
        	// The report runs under the task owner's login when one is found, using their THEME or
        	// the global theme when it is null; with login details but no account settings, no
        	// theme parameter is set.
        	if(user_id!=null){
    	    	String[] loginDetails =ScheduleReportUtil.getInstance().getLoginName(user_id);
    			if(loginDetails!=null){
    				ApiFactoryProvider.getAuthUtilAccessAPI().setUserCredential(loginDetails[0], "system", loginDetails[1],user_id);
    				Row userSettings =	SyMUtil.getUserAccountSettings(user_id);
    				if(userSettings!=null){
    					String theme=(String)userSettings.get("THEME");
    					if(theme!=null){
    						requestWrapper.setParameter("scheduleReportTheme", theme);
    					}else{
    						requestWrapper.setParameter("scheduleReportTheme", SyMUtil.getInstance().getTheme());
    					}
    				}
    			}else{
    				requestWrapper.setParameter("scheduleReportTheme", SyMUtil.getInstance().getTheme());
    			}
    	    }else{
    			requestWrapper.setParameter("scheduleReportTheme", SyMUtil.getInstance().getTheme());
    		}
            // The view id is passed as both toolID and selectedTreeElem; null status filters are
            // passed as they are.
            requestWrapper.setParameter("toolID", toolid );
            requestWrapper.setParameter("taskId", taskID.toString());
            requestWrapper.setParameter("taskName", taskName);
            requestWrapper.setParameter("domainName", "");
            requestWrapper.setParameter("exportType", "pdf");
            requestWrapper.setParameter("selectedTreeElem", toolid);
            requestWrapper.setParameter("accessType", "2");
            requestWrapper.setParameter("isExport", "true");
            requestWrapper.setParameter("selectedskin", "sdp-blue");
            requestWrapper.setParameter("historyId", historyId.toString());
            requestWrapper.setParameter("scanStatusId", scanFailedStatus);
            requestWrapper.setParameter("downloadStatusId", downloadFailedStatus);
            requestWrapper.setParameter("installStatus", deployFailedStatus);
            requestWrapper.setParameter("selectedTab", "PatchMgmt");
    	    // The file name is taskName_title.pdf in the task folder, so exporting the same view
    	    // and title again overwrites the earlier file.
    	    String pdfFileName = destinationFolder+taskName+"_"+title+".pdf";
    	    File pf = new File(pdfFileName);
    	    fos = new FileOutputStream(pf);
    	    PDFUtil.generatePDF(viname, requestWrapper, fos);
    	    // Newest path goes first: exporting a.pdf then b.pdf leaves pdfFile as "b.pdf,a.pdf".
    	    if(!pdfFile.equals("")){
    	    	pdfFile = pdfFileName+","+pdfFile;
    	    }else{
    	    	pdfFile = pdfFileName;
    	    }
    	    generated = true;
    	}catch(Exception exp){
    		exp.printStackTrace();
    	}finally{
    		try{
    			if(fos!=null){
    				fos.close();
    				generated = true;
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	return generated;
    }
}
