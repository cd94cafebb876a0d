/*
 * Receives status reports from the software database sync as Properties and turns them into
 * user-facing messages and stored results. For a "statusConstant" report, generateStatMsg maps the
 * numeric code to an i18n key. The key is localised (per user when a login ID is set) and
 * classified by CRSStatusConstants into a final status. The result is posted to the task's message
 * board when a task ID exists, and stored as crawler params for success or failure. A
 * "downloadPercentage" report only forwards a progress value. The module name steers both the
 * wording and which param set is written, and completed removes the task's listener from the
 * message board.
 */
package com.adventnet.sym.server.swpackage;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.crawler.CRSStatusConstants;
import com.adventnet.sym.server.crawler.CRSStatusListener;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.message.MessageBoard;
import com.adventnet.sym.server.message.MessageUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.util.Properties;

public class PackageCRSStatusListenerImp implements CRSStatusListener{
	
	/**
	 * Without a task ID nothing is posted to the message board, but final statuses are still
	 * stored.
	 */
	private Long taskID = null;
	/**
	 * Compared against "details", "packages" and "patchdetails". The default matches none of
	 * these, so a success is shown as plain text and only failures are stored.
	 */
	private String updateModule = "Unknown";
	private Long loginId = null;
	
	public PackageCRSStatusListenerImp(Long taskId){
		this.taskID = taskId;
	}
	
	public PackageCRSStatusListenerImp(){
		this.taskID = null;
	}
	
	public void setModuleName(String name){
		this.updateModule = name;
	}

	public void setLoginId(Long id){
		this.loginId = id;
	}

	/**
	 * A missing "type" property causes a NullPointerException, and a non-numeric status constant
	 * causes a NumberFormatException. Both are caught below and only printed.
	 */
	public void executionStatus(Properties prop){
		try {
			String type = prop.getProperty("type");
			if(type.equals("statusConstant")){
				String statConstStr = prop.getProperty("statusConstant");
				int msgCon = Integer.parseInt(statConstStr);
				Object[] remarksMessage = generateStatMsg(msgCon);
				String remarksVal = (String)remarksMessage[0];
				Object remarksArgs = remarksMessage[1];
				// The text is first built with transformRemarks, then replaced by a per-user
				// lookup when a login ID is set. For codes 20, 30 and 50 the key is "--", which
				// the last branch uses to send nothing.
				String message = I18NUtil.transformRemarks(remarksVal, remarksArgs.toString());
				if(loginId !=  null){
					message = I18NUtil.getMsg(loginId, remarksVal, remarksArgs.toString());
				}
				String finalStat = CRSStatusConstants.statusType(msgCon);
				if(this.taskID != null){
					// Code 0 marks the start. It refreshes the window and title areas, then shows
					// a bold heading: "updating application details" for the details and
					// patchdetails modules, and "updating application arguments" otherwise.
					if(msgCon == 0){
						sendToMessageBoard(this.taskID,"Refresh","Windows","");
						sendToMessageBoard(this.taskID, "Refresh", "Title", "");
						String msg = "<b>"+I18N.getMsg("dc.sd.crssync.updating_application_arguments", new Object[0])+"</b><div class='topline' style='line-height: 3px;width:250;'>&nbsp</div>";
						if(loginId !=  null){
							msg = "<b>"+I18NUtil.getMsg(loginId, "dc.sd.crssync.updating_application_arguments")+"</b><div class='topline' style='line-height: 3px;width:250;'>&nbsp</div>";
						}
						if (updateModule.equals("details") || updateModule.equals("patchdetails")) {
							msg = "<b>"+I18N.getMsg("dc.sd.crssync.updating_application_details", new Object[0])+"</b><div class='topline' style='line-height: 3px;width:250;'>&nbsp</div>";
							if(loginId !=  null){
								msg = "<b>"+I18NUtil.getMsg(loginId, "dc.sd.crssync.updating_application_details")+"</b><div class='topline' style='line-height: 3px;width:250;'>&nbsp</div>";
							}
						}
						sendToMessageBoard(this.taskID, "hide", "Title", msg);
					}else if(finalStat.equals("success") && (updateModule.equals("packages") || updateModule.equals("patchdetails"))){
						sendMsg("<b style='color:green;'>"+message+"</b>");
					}else if(finalStat.equals("failed")) { //Failure message appended with read kb 
						String linkStr = getFailedHelpLink(msgCon);
						// The event ID is UPDATE_CRS_SW_DB, or 106 for patchdetails. The event is
						// logged before the red message is sent, and the help link is added in
						// brackets only when it is non-empty.
						int eventId=EventConstant.UPDATE_CRS_SW_DB;
						if(updateModule.equals("patchdetails"))
						{
							eventId=106;
						}
						//adding the failed status to the event log
						DCEventLogUtil.getInstance().addEvent(eventId,"DC-SYSTEM-USER",null,remarksVal,remarksArgs,false);
						if(linkStr != null && !linkStr.equals("")){
							sendMsg("<b style='color:red;'>"+message+"</b> [ "+linkStr+ " ]");
						}else{
							sendMsg("<b style='color:red;'>"+message+"</b>");
						}
					}else if(!message.equals("--")) {
						sendMsg(message);
					}
					// Codes 40 and 45 reset progress to 0 after their message has been handled.
					if(msgCon == 40 || msgCon == 45) {
						sendProgMsg("0");
					}
				}
				/**
				 * Update the crawler params with the final status
				 */
				if(updateModule.equals("patchdetails")){
					if (finalStat.equals("success") || finalStat.equals("failed")) {
						updatePatchStatus(finalStat, message, msgCon);
					}
				}else{
				if ((finalStat.equals("success") && updateModule.equals("packages")) || finalStat.equals("failed")) {
					updateStatus(finalStat, message, msgCon);
				}
				}
			}
			// A type cannot equal both strings, so at most one of the two blocks runs for a given
			// report.
			if(type.equals("downloadPercentage")){
				if(this.taskID != null){
					String statConstStr = prop.getProperty("downloadPercentage");
					sendProgMsg(statConstStr);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only codes 2000 and 2050 yield a help link, built from the "trackingcode" property and a
	 * localised "read KB" label. Every other code, including 2010 through 2040, returns "". An
	 * exception while building is printed, and whatever value was set so far is returned.
	 */
	public String getFailedHelpLink(int msgCon){
		String link = "";
		String trackingCode = ProductUrlLoader.getInstance().getGeneralProperites().getProperty("trackingcode");
		try {
			switch(msgCon){
				case 2000:
					link = "<a target='_blank' href='http://www.vendor.example/kb/software_installation_version_incompatibility_error.html?"+trackingCode+"'>"+I18N.getMsg("dc.common.READ_KB", new Object[0])+"</a>";  
					if(loginId !=  null){
						link = "<a target='_blank' href='http://www.vendor.example/kb/software_installation_version_incompatibility_error.html?"+trackingCode+"'>"+I18NUtil.getMsg(loginId, "dc.common.READ_KB")+"</a>"; 
					}
				break;
				case 2010:
					link = "";
				break;
				case 2020:
					link = "";
				break;
				case 2030:
					link = "";
				break;
				case 2040:
					link = "";
				break;
				case 2050:
					link = "<a target='_blank' href='http://www.vendor.example/kb/software_installation_failure_to_connect.html?"+trackingCode+"'>"+I18N.getMsg("dc.common.READ_KB", new Object[0])+"</a>"; 
					if(loginId !=  null){
						link = "<a target='_blank' href='http://www.vendor.example/kb/software_installation_failure_to_connect.html?"+trackingCode+"'>"+I18NUtil.getMsg(loginId, "dc.common.READ_KB")+"</a>"; 
					}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return link;
	}
	
	/**
	 * Returns a two-element array of message and argument. For code 0 the message is
	 * already-translated text, with the module name as its argument. Other known codes give an
	 * i18n key with an empty argument, and unknown codes give "dc.sd.STATUS_UNKNOWN". For example,
	 * 2040 and 2050 share the connection-failed key, and 2010 and 2020 share the
	 * corrupted-database key.
	 */
	private Object[] generateStatMsg(int statusVal) throws Exception {
		String message = "dc.sd.STATUS_UNKNOWN";
		String messageArgs = ""; 
		switch(statusVal) {
			case 0 :
				message = I18N.getMsg("dc.sd.crssync.processing_software", new Object[0]);
				messageArgs = this.updateModule; 
				break;
			case 10 : 
				message = "dc.sd.crssync.checking_updates";
				break;
			case 20 :
				message = "--";
				messageArgs = "NO_I18N";
				break;
			case 30 :
				message = "--";
				messageArgs = "NO_I18N";
				break;
			case 40 :
				message = "dc.sd.crssync.syncing_app_details";
				break;
			case 45 :
				message = "dc.sd.DOWNLOADING_PATCH_SQL";
				break;
			case 50 : 
				message = "--";
				messageArgs = "NO_I18N";
				break;
			case 55 :
				message = "dc.sd.UPDATING_SECURITY_UPDATES";
				break;
			case 56 :
				message = "dc.sd.UPDATING_NON_SECURITY_UPDATES";
				break;
			case 57 :
				message = "dc.sd.UPDATING_DEFN_UPDATES";
				break;
			case 58 :
				message = "dc.sd.UPDATING_THIRD_PARTY_UPDATES";
				break;
			case 1010 :
				message = "dc.sd.crssync.no_sync_required";
				break;
			case 1100 :
				message = "dc.sd.crssync.sync_successful";
				break;
			case 2000 :
				message = "dc.sd.crssync.version_incompatibility_error";
				break;
			case 2010 :
			case 2020 :
				message = "dc.sd.crssync.local_db_corrupted";
				break;
			case 2030 :
				message = "dc.sd.crssync.sync_failed";
				break;
			case 2040 :
			case 2050 :
				message = "dc.sd.crssync.CRS_CONN_FAILED";
				break;
		}
		return new Object[]{message,messageArgs};
	}
	
	/**
	 * Posts text to the "Windows" area with progress-bar status "hide"; sendProgMsg below posts a
	 * percentage to "inprogress" the same way.
	 */
	private void sendMsg(String msg){
		sendToMessageBoard(taskID,"hide","Windows",msg);
	}
	private void sendProgMsg(String msg){
		sendToMessageBoard(taskID,"hide","inprogress",msg);
	}
		
	/**
	 * A new MessageUtil and a new Properties are built on each call, with the task type always
	 * "UpdateDB".
	 */
	private void sendToMessageBoard(Long taskId, String pBarStatus, String type, String remarks){
		MessageUtil messageutil = new MessageUtil();
		Properties prop = new Properties();
		prop.put("taskType","UpdateDB");
		prop.put("pBarStatus",pBarStatus);
		prop.put("type", type);
		prop.put("message",remarks);
		messageutil.sendToMessageBoard(taskId,prop);
	}
	/**
	 * Writes three crawler params in order: status, message, and the code as text, for example
	 * "failed", the message and "2030".
	 */
	private void updateStatus(String finalStat,String msg,int msgCon) {
		DBSyncHandler.updateCrawlerParam("packageUpdateStat",finalStat);
		DBSyncHandler.updateCrawlerParam("packageStatMsg",msg);
		DBSyncHandler.updateCrawlerParam("msgConstant",""+msgCon);
		
	}
	
	private void updatePatchStatus(String finalStat,String msg,int msgCon) {
		DBSyncHandler.updateCrawlerParam("patchDBUpdateStat",finalStat);
		DBSyncHandler.updateCrawlerParam("patchDBStatMsg",msg);
		DBSyncHandler.updateCrawlerParam("patchDBMsgConstant",""+msgCon);
		
	}
	
	/**
	 * With no task ID there is no listener registered under a task, so nothing is removed.
	 */
	public void completed() {
		if(this.taskID != null)
		{
			MessageBoard.getInstance().removeListener(this.taskID);
		}
	}
	
}
