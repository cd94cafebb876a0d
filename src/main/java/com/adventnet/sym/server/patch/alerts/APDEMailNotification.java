/*
 * Builds the data for an automatic patch deployment task's e-mail alert and writes optional report
 * attachments for it. createEmailAlertDO clears the inherited attachment list and calls
 * getLatestDBData. That method loads the task's TaskDetails rows, then adds name/value rows to the
 * same DataObject through updatePatchReportDO: task name, times, subject data, deployment counts
 * and a footer. When an alert setting asks for them, it also calls generateAttachmentFile for
 * three view IDs. Each call renders one view to a PDF, CSV or XLSX file under the task's folder
 * and prepends its path to the comma-separated pdfFile list. generateXMLDataFile then writes the
 * whole DataObject as XML.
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
import java.io.IOException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Fills the inherited mailSubject and pdfFile fields that the e-mail alert framework reads after
 * createEmailAlertDO returns.
 */
public class APDEMailNotification extends DCEMailAlertData {

    private Logger apdlogger = Logger.
            getLogger("AutomaticPatchDeploymentLogger");

    /**
     * Shared across calls; generateAttachmentFile overwrites its folderName with the current
     * task's folder each time it runs.
     */
    DCEMailAlertMetaData mAlertMetaData = new DCEMailAlertMetaData();
    /**
     * Resets pdfFile before building, so attachment paths from an earlier call on this instance
     * are not carried into this mail. Any exception is printed, and the incoming DataObject is
     * returned unchanged.
     */
    @Override
    public DataObject createEmailAlertDO(JSONObject jsonObj,DataObject dataObject){

        try {
        	pdfFile="";
            dataObject =  getLatestDBData(jsonObj,dataObject);
        } catch(Exception exp) {
            exp.printStackTrace();
        }
        return dataObject;
    }

    /**
     * Needs TaskID and AlertType in the JSON and the task's properties from TaskUtil; any failure
     * is caught and makes the return value null.
     */
    public DataObject getLatestDBData(JSONObject jsonObj, DataObject dataObject)
            throws Exception {
        try {
        	 Long taskID  = jsonObj.getLong("TaskID");
             apdlogger.log(Level.INFO, "***************  Start the APDEMailNotification for taskID : "+taskID+" *************** ");
             String alertType = jsonObj.getString("AlertType");
             PatchUtil patchUtil = PatchUtil.getInstance();

             SelectQuery taskQuery = new SelectQueryImpl(Table.getTable("TaskDetails"));
             taskQuery.addSelectColumn(Column.getColumn("TaskDetails",  "*"));
             Criteria taskCriteria = new Criteria(Column.getColumn("TaskDetails","TASK_ID"), taskID, QueryConstants.EQUAL);
             taskQuery.setCriteria(taskCriteria);
             // Replaces the caller's DataObject with the task's TaskDetails rows; every later
             // parameter row is added to this object.
             dataObject = SyMUtil.getPersistence().get(taskQuery);
          
             // Task property values are URL-decoded before use, so a stored name such as
             // "Weekly%20Patch" becomes "Weekly Patch".
             Properties mailProps = TaskUtil.getInstance().getTaskProperties(taskID);
             String taskName = (String) mailProps.get("TASKNAME");
             taskName = URLDecoder.decode(taskName, "UTF-8");
             Long start = Long.valueOf(URLDecoder.decode((mailProps.get("STARTTIME")).toString(), "UTF-8"));
             // The completion time is the moment this mail is built, not a value stored for the
             // task.
             Long completion = System.currentTimeMillis();
             String completionTime = new Date(completion).toString();
             Integer taskType = (Integer) mailProps.get("TYPE");
             taskType = Integer.valueOf(URLDecoder.decode(taskType.toString(), "UTF-8"));
             String opType = I18N.getMsg("dc.patch.apdtransformer.Downloadanddeploy_option");
             // The subject uses the plain decoded task name, because the name is wrapped in a link
             // only after this point; the presence of EXPIRED replaces the daily subject with the
             // expiry subject.
             String subject = I18N.getMsg("dc.patch.apd.daily_report_subject")+"-"+taskName;
             mailSubject = subject;
             if(jsonObj.has("EXPIRED"))
            	 mailSubject = I18N.getMsg("dc.patch.apd.expiry_subject")+"-"+taskName;
             
             String taskId=taskID.toString();
             
             // Turns the TASKNAME parameter into an HTML link to the task status page on this
             // server, so the mail body links to the task.
             if(taskId!=null){
            	 String baseURLStr = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
          	  String taskUrl = baseURLStr + "/autopatchSettings.do?actionToCall=viewTaskStatus&selectedTab=PatchMgmt&taskId="+taskID;
          	  taskName =  ("<a href="+taskUrl+" target=\"_blank\">"+taskName+"</a>");          
             }
             
             // Server start rows are added only when the caller supplied SERVER_START_TIME;
             // SERVER_START_UP_REMARKS must then also be present, or getString throws and the
             // whole result becomes null.
             if(jsonObj.has("SERVER_START_TIME")) {
             	updatePatchReportDO("SERVER_START_TIME", Utils.getTime(jsonObj.getLong("SERVER_START_TIME")),dataObject);
             	updatePatchReportDO("SERVER_START_UP_REMARKS", jsonObj.getString("SERVER_START_UP_REMARKS"),dataObject);
             }
             
             if(jsonObj.has("EXPIRED")) {
             	updatePatchReportDO("EXPIRED",jsonObj.getString("EXPIRED"), dataObject);
             }
             String startTime = Utils.getTime(start);
             updatePatchReportDO("TASKNAME",taskName, dataObject);
             updatePatchReportDO("STARTTIME",startTime, dataObject);
             updatePatchReportDO("COMPLETIONTIME",completionTime,  dataObject);
             updatePatchReportDO("OPRATION_TYPE",opType, dataObject);
             updatePatchReportDO("ALERT_TYPE",alertType, dataObject);
             StringBuffer buffer = new StringBuffer();
             PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            
             boolean attachment = false;
             int depAttachFormat=0;
             Integer deploymentSuccessCount = 0;
             Integer deploymentFailCount = 0;
             Integer deploymentYetToGetCount = 0;
             Integer deploymentInProgressCount = 0;
             Long deploymentSuccess = 0L;
             Long deploymentFailed = 0L;
             Long deploymentYetToGet = 0L;
             Long deploymentInProgress = 0L;
             Long deploymentDone = 0L;
             if (taskType != null) {
            		 // Deployment counts and attachments apply only to APDTask alerts that have an
            		 // AlertSettingsForAPD row for this task; otherwise none of the DEP_ rows are
            		 // added.
            		 if(alertType.equals("APDTask")) {
		            	Criteria depAttachCri = new Criteria(Column.getColumn("AlertSettingsForAPD", "TASK_ID"), taskID, QueryConstants.EQUAL);
		            	DataObject depAttachDO = SyMUtil.getPersistence().get("AlertSettingsForAPD", depAttachCri);
		            	if(!depAttachDO.isEmpty()) {
		            		Row r = depAttachDO.getRow("AlertSettingsForAPD");
		            		attachment= ((Boolean) r.get("NEED_DEPLOYMENT_ATTACHMENT")).booleanValue();
		            		depAttachFormat=(int) r.get("DEPLOY_STATUS_ATTACHMENT_FORMAT");
		            		 
		            		// Any count key missing from the JSON stays 0, so its row still shows
		            		// "0".
		            		if (jsonObj.has("depSuccess")) {
		            			deploymentSuccess = jsonObj.getLong("depSuccess");
		            		}
		            		if (jsonObj.has("depFailed")) {
		            			deploymentFailed = jsonObj.getLong("depFailed");
		            		}
		            		if (jsonObj.has("yetToDep")) {
		            			deploymentYetToGet = jsonObj.getLong("yetToDep");
		            		}
		            		if (jsonObj.has("depProgress")) {
		            			deploymentInProgress = jsonObj.getLong("depProgress");
		            		}
		            		if (jsonObj.has("deptotal")) {
		            			deploymentDone = jsonObj.getLong("deptotal");
		            		}
		            		
		            		// Count rows are written only when deptotal is positive. For example,
		            		// deptotal 10 and depSuccess 7 with no other keys give DEP_DONE "10",
		            		// DEP_SUCCESS "7" and "0" for failed, yet-to-apply and in-progress.
		            		if(deploymentDone > 0){
		            		
		            		updatePatchReportDO("DEP_DONE",deploymentDone.toString(), dataObject);
		            			updatePatchReportDO("DEP_SUCCESS",deploymentSuccess.toString(), dataObject);
			            		updatePatchReportDO("DEP_FAILED",deploymentFailed.toString(), dataObject);
			            		updatePatchReportDO("DEP_YET_TO_APPLY",deploymentYetToGet.toString(), dataObject);
			            		updatePatchReportDO("DEP_IN_PROGRESS",deploymentInProgress.toString(), dataObject);
			            		
			            		 // Deployment summary
			            		if(attachment){
	            					// Each call looks up one ViewParams VIEW_ID and adds one file
	            					// in the configured format to pdfFile; a failing view only
	            					// leaves out its own file.
	            					generateAttachmentFile(taskID, new Long(91004), depAttachFormat);
	                                generateAttachmentFile(taskID, new Long(91005), depAttachFormat);
	                                generateAttachmentFile(taskID, new Long(91006), depAttachFormat);
			            		}
		            		}
		            	}
            	}
             }
           
            updatePatchReportDO("TYPE",taskType.toString(), dataObject);
            String serverURL = ApiFactoryProvider.getUtilAccessAPI().getServerURL();
            String footerTag = "<span style=\"color:#999;font:13px arial;\">" + 
                    "This is an auto-generated mail from <a href='"+ serverURL + "'> "
                    		+ I18N.getMsg("dc.common.MANAGEENGINE_DESKTOP_CENTRAL") 
                    		+ "</a>.</span></br>";
            updatePatchReportDO("FOOTERTAG",footerTag, dataObject);
        } catch(Exception exp) {
            // Returning null makes generateXMLDataFile skip the XML file and makes
            // updatePatchReportDO calls on the result do nothing.
            dataObject = null;
            exp.printStackTrace();
        }
        apdlogger.log(Level.INFO, "*************** End the APDEMailNotification *****************"); 
        return dataObject;
    }

    @Override
    public boolean generateXMLDataFile(String fileName,DataObject dataObject) {
        boolean generated = false;
        try {
            if(dataObject != null) {
                Do2XmlConverter.transform(dataObject, fileName, true);
                generated = true;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return generated;
    }

    /**
     * Adds one PatchReportDetails row per call, so calling twice with the same param name yields
     * two rows rather than replacing one. A null DataObject is ignored, and errors are printed,
     * not thrown.
     */
    public void updatePatchReportDO(String param,String value, DataObject dataObject) {
        try {
            if(dataObject != null) {
                Row symParamRow = new Row("PatchReportDetails");
                symParamRow.set("PARAM_NAME", param);
                symParamRow.set("PARAM_VALUE", value);
                dataObject.addRow(symParamRow);
            }
        } catch(Exception exp) {
            exp.printStackTrace();
        }
    }
    
    /**
     * Renders the view with the given VIEW_ID for the task, as seen by the task's user, into a
     * file named from the view title and task name. reportFormat 1 gives PDF, 2 gives CSV, and any
     * other value, such as 0 or 3, gives XLSX.
     */
    public boolean generateAttachmentFile(Long taskID,Long viewID, int reportFormat) {// No I18N
        boolean generated = false;
        FileOutputStream fos = null;
        try {
	               SelectQuery queryTask = new SelectQueryImpl(Table.getTable("TaskDetails"));
				   Column clmTaskId  = Column.getColumn("TaskDetails","TASK_ID");
				   queryTask.addSelectColumn(Column.getColumn("TaskDetails", "TASK_ID"));
				   queryTask.addSelectColumn(Column.getColumn("TaskDetails", "TASKNAME"));
				   Criteria crtTask = new Criteria(clmTaskId, taskID, QueryConstants.EQUAL);
				   queryTask.setCriteria(crtTask);
				   DataObject dataObjectTask = SyMUtil.getPersistence().get(queryTask); 
				   Iterator iterTask = dataObjectTask.getRows("TaskDetails");
				   String taskName ="";
				   // If several rows match, the last one wins; no match leaves the task name
				   // empty.
				   while (iterTask.hasNext()) {
					   Row tableRows = (Row) iterTask.next();
					   taskName = (String) tableRows.get("TASKNAME");
				   }

	            SelectQuery queryView = new SelectQueryImpl(Table.getTable("ViewParams"));
	            Column c1 = Column.getColumn("ViewParams", "TITLE"); // No I18N
	            Column c2 = Column.getColumn("ViewParams", "VIEW_NAME"); // No I18N
	            Column c3 = Column.getColumn("ViewParams", "VIEW_ID"); // No I18N
	            queryView.addSelectColumn(c1);
	            queryView.addSelectColumn(c2);
	            queryView.addSelectColumn(c3);
	            Criteria cri1 = new Criteria(c3, viewID, QueryConstants.EQUAL);
	            queryView.setCriteria(cri1);
	            DataObject dataObject = SyMUtil.getPersistence().get(queryView);
	            Iterator iter         = dataObject.getRows("ViewParams");
				String viname         = "";
				String title          = "";
				Object viewid         = 0;
				// With no matching ViewParams row, the view name and title stay empty and toolid
				// becomes "0".
				while (iter.hasNext()) {
				    Row tableRows = (Row) iter.next();
				    viname = (String)tableRows.get("VIEW_NAME");
				    title = (String) tableRows.get("TITLE");
				    viewid = tableRows.get("VIEW_ID");
				}

				// Download failed reports share one title key
				if(viewID==91003 || viewID==91010){
					title ="dc.patch.apd.download_failed_patches_report";
				}
				title = I18N.getMsg(title); //No I18N
				
				// Stored on the shared metadata object as a path relative to the installation
				// directory, one folder per task ID.
				mAlertMetaData.folderName= "webapps/DesktopCentral/patchmgmt/APDTask/"+taskID.toString()+"/";
		        
		       
				String destinationFolder = SyMUtil.getInstallationDir() +File.separator+ mAlertMetaData.folderName;
		        
				String toolid = viewid.toString();
		    	PatchConfigUtil patchConfigUtil = new PatchConfigUtil(); // No I18N
				Long user_id = patchConfigUtil.getUserIdForTask(taskID);
				HttpReqWrapper requestWrapper = new HttpReqWrapper("/"+System.getProperty("contextDIR"));
				// The theme comes from the task user's THEME setting, falling back to the server
				// theme. When login details exist but the user has no account settings row, no
				// theme parameter is set at all.
				if (user_id != null) { 
					String[] loginDetails = ScheduleReportUtil.getInstance().getLoginName(user_id); 
					if(loginDetails!=null){ 
						// Sets the task user's credentials before the view is rendered for the
						// export.
						ApiFactoryProvider.getAuthUtilAccessAPI().setUserCredential(loginDetails[0], "system", loginDetails[1], user_id); // No I18N
						Row userSettings = SyMUtil.getUserAccountSettings(user_id);
					    if (userSettings != null) {
							String theme = (String)userSettings.get("THEME");
							if(theme != null) {
								requestWrapper.setParameter("scheduleReportTheme",theme);
							} else {
								requestWrapper.setParameter("scheduleReportTheme",SyMUtil.getInstance().getTheme());
							}
						}
				    } else
						requestWrapper.setParameter("scheduleReportTheme",SyMUtil.getInstance().getTheme()); // No I18N
				} else {
					requestWrapper.setParameter("scheduleReportTheme",SyMUtil.getInstance().getTheme()); // No I18N
				}
				// The request wrapper stands in for a web request, so the view renderers read
				// toolID, export type and task details from these parameters.
				requestWrapper.setParameter("toolID",toolid); // No I18N
				requestWrapper.setParameter("taskId",taskID.toString()); // No I18N
				requestWrapper.setParameter("taskName",taskName); // No I18N
				requestWrapper.setParameter("domainName",""); // No I18N

				String formatName = ""; // No I18N   
				if(reportFormat == 1)
				{
					formatName = "pdf"; // No I18N
				}
				else if(reportFormat == 2)
				{
					formatName = "csv"; // No I18N
				}
				else
				{
					formatName = "xlsx"; // No I18N
				}
				requestWrapper.setParameter("exportType",formatName); // No I18N
				requestWrapper.setParameter("selectedTreeElem", toolid); // No I18N
				requestWrapper.setParameter("accessType", "2"); // No I18N
				requestWrapper.setParameter("isExport", "true"); // No I18N
				requestWrapper.setParameter("selectedskin", "sdp-blue"); // No I18N
				requestWrapper.setParameter("selectedTab", "PatchMgmt"); // No I18N
		        requestWrapper.setParameter("toolID",toolid); // No I18N
		        requestWrapper.setParameter("reportInitByScheduledReport","true");// NO I18N
		        requestWrapper.setParameter("ADReportsEmail", "ADReportsEmailEnabled"); //No I18N
		        
		        // For example, title "Report" and task name "Nightly" with format csv give
		        // <install>/webapps/DesktopCentral/patchmgmt/APDTask/<taskId>/Report_Nightly.csv.
		        String pdfFileName =  destinationFolder +title+"_"+taskName+"."+formatName;
		        File pf = new File(pdfFileName);
		        // The canonical path must stay inside the task folder. A task name containing
		        // "../" segments that resolves elsewhere throws here, before any file is opened,
		        // so the method returns false.
		        String baseFolderPath = new File(destinationFolder).getCanonicalPath() + File.separator;
		        if (!pf.getCanonicalPath().startsWith(baseFolderPath)) {
		            throw new IOException("Report file path is outside the report folder: " + pdfFileName); // No I18N
		        }
		           if (!pf.getParentFile().exists())     	   
		            {
		                 pf.getParentFile().mkdirs();
		            } 
		            
		            fos = new FileOutputStream(pf);
		           
		            if (reportFormat == 1) {
		          	  PDFUtil.generatePDF(viname, requestWrapper,fos);
		          	}
		            else if(reportFormat == 2){
		              Connection con = null;
		              try 
		              {
		                
		                // CSV and XLSX rendering need a database connection placed in the view
		                // context under different state keys; each connection is closed in its
		                // finally block.
		                ViewContext viewCtx = ViewContext.getViewContext(viname, requestWrapper);
		                viewCtx.setRenderType(5);
		                con = RelationalAPI.getInstance().getConnection();
		                viewCtx.setTransientState("CONNECTION_OBJ", con);
		                TableCSVRenderer csvformat = new TableCSVRenderer();
		                // CSV failures are logged and not rethrown, so the file may be left empty
		                // yet still be added to pdfFile.
		                csvformat.generateCSVInOutputStream(viname,requestWrapper,fos);
		              }
		              catch (Exception ex)
		              {
		                apdlogger.log(Level.WARNING, "Schedule Report :Exception while creating csv file", ex);
		              } finally {
		            	  try{
		                      if (con != null) {
		                    	  con.close();
		                    	  }
		                      }catch(Exception exc){
		                    	  apdlogger.log(Level.WARNING, "Exception while closing the connection for CSV file", exc);
		                      }
		              }
		              
		            }
		            else
		            {	            	
		            	Connection con = null;
		              try
		              {
		                ViewContext viewCtx = ViewContext.getViewContext(viname, requestWrapper);
		                viewCtx.setRenderType(6);
		                con = RelationalAPI.getInstance().getConnection();
		                viewCtx.setTransientState("CONNECTION", con);
		                ExportAsExcel exportAsExcel = new ExportAsExcel();
		                exportAsExcel.generateXLS(viname,requestWrapper,fos);
		              }
		              catch (Exception ex)
		              {
		                apdlogger.log(Level.WARNING, "Schedule Report :Exception while creating xls file", ex);
		              }
		              finally
		              {
		                if (con != null) {
		                  con.close();
		                }
		              }
		            }
		            
		            // New paths go first. After view 91004 and then 91005, pdfFile holds the 91005
		            // path, a comma, then the 91004 path.
		            if (!pdfFile.equals(""))
		            	pdfFile=pdfFileName+","+pdfFile;
		                 else
		                     pdfFile=pdfFileName;
					generated=true;
			        } catch(Exception exp) {
			            exp.printStackTrace();
			        } finally {
			            // Closing an opened stream also sets generated to true, so the result is
			            // true whenever the output file was opened, even if a later step threw.
			            try {
			                if(fos != null) {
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
