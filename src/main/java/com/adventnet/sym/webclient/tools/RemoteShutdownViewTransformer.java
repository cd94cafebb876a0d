/*
 * Renders the header and cells of the remote shutdown tables: checkboxes, operation, mode, timeout
 * and status labels, per-task action menus, remarks, resource names and schedule columns. Both
 * render methods call the superclass first and then overwrite the "VALUE" entry of the rendered
 * attribute map. The choice depends on the view's unique id and on the column's display name or
 * property name. The column checks in renderCell are separate ifs rather than an else-chain, so
 * more than one block can write VALUE for the same cell and the last one wins.
 * getOperationDescription turns numeric operation codes into localized labels for both the
 * operation columns and the install-failure remark.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.me.devicemanagement.framework.webclient.common.DMWebClientCommonUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class RemoteShutdownViewTransformer extends RolecheckerTransformer {
	/**
	 * One static logger shared by every instance; renderCell uses it to report rendering failures.
	 */
	static Logger out = Logger.getLogger("RemoteShutdownLogger");

	@Override
	public void renderHeader(TransformerContext tableContext) throws Exception {
		// The superclass runs first so the rendered attribute map exists before VALUE is replaced
		// here.
		super.renderHeader(tableContext);
		HashMap headerProperties = tableContext.getRenderedAttributes();
		String checkbox = tableContext.getDisplayName();
		// The header is found by comparing its display name, ignoring case, with the localized
		// checkbox label, so the match follows the current locale's message text.
		if(checkbox.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN")))
		{
			// The view's unique id is put into the select-all handler so the script selects rows
			// only in this table.
			String mickeyViewName = tableContext.getViewContext().getUniqueId();
			String checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\"onclick=\"javascript:selectAllObjects(this.checked, '"+mickeyViewName+"')\">";
			headerProperties.put("VALUE",checkAll);
		}
	}
	
	@Override
	public void renderCell(TransformerContext tableContext) {
		
		try {
			// Any exception from here on, including a failed cast or number parse, is caught at
			// the end of the method and the cell shows "--".
			super.renderCell(tableContext);
			HttpServletRequest request = tableContext.getRequest();
			String viewName = tableContext.getViewContext().getUniqueId();
			HashMap columnProperties = tableContext.getRenderedAttributes();
			
			String displyColumn = tableContext.getDisplayName();
			String columnalias = tableContext.getPropertyName();
			// Checkbox cells are built differently for each of three views; a checkbox column in
			// any other view keeps the superclass value.
			if(displyColumn.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN")))
			{
				if("ResourceShutdownStatus".equals(viewName)) //No I18N
				{
					
					Long resourceID = (Long) tableContext.getAssociatedPropertyValue("ManagedComputer.RESOURCE_ID"); //No I18n
					Integer installStatus =(Integer) tableContext.getAssociatedPropertyValue("ManagedComputer.INSTALLATION_STATUS");
					Long adObjId = (Long) tableContext.getAssociatedPropertyValue("ContainerADObjectRel.ADOBJECT_ID");
					String elemId = String.format("check_%d", adObjId);
					// A missing installation status is written as -1, except under RAP, where the
					// installstatus attribute carries the text "null".
					if(installStatus == null && !CustomerInfoUtil.getInstance().isRAP()) {
						installStatus=-1;
					}
					String rename = "<input type=\"checkbox\" value=\""+resourceID+"\" installstatus=\""+installStatus+"\""+" id=\""+elemId+"\" adobjectid=\""+adObjId+"\" name=\"object_list\" onclick=\"javascript:checkIndividualCmptsSelected(this.checked)\">"; //No I18N
					columnProperties.put("VALUE", rename);					
				}
				else if ("ScheduledShutdownTasks".equals(viewName)) //No I18N
				{
					Long  checkboxID = (Long) tableContext.getAssociatedPropertyValue("TaskDetails.TASK_ID"); //No I18N
					String taskStatus= (String) tableContext.getAssociatedPropertyValue("TaskDetails.STATUS"); //No I18N
					
					String rename = "<input type=\"checkbox\" value=\""+checkboxID+"\" name=\"object_list\" onclick=\"\">";
					// A running task gets a disabled checkbox, so it cannot be picked for bulk
					// actions while it executes.
					if("RUNNING".equals(taskStatus)){
						rename = "<input disabled=\"true\" type=\"checkbox\" value=\""+checkboxID+"\" name=\"object_list\" onclick=\"\">";
					}
					columnProperties.put("VALUE", rename);
				}
				else if ("TempAddedCmptsInShutdown".equals(viewName)) {//No I18N
					Long  checkboxID = (Long) tableContext.getAssociatedPropertyValue("CmptsAddedForShutdownTask.COMPUTER_ID"); //No I18N
					String rename = "<input type=\"checkbox\" value=\""+checkboxID+"\" name=\"object_list\" onclick=\"\">";
					columnProperties.put("VALUE", rename);
				}
				
			}

			// Only the first alias is compared ignoring case; the other two must match exactly.
			if (columnalias.equalsIgnoreCase("ResourceShutdownStatus.LAST_OPERATION") || 
					columnalias.equals("RmtShtdwnTaskToResourceRel.LAST_OPERATION") ||
					columnalias.equals("RemoteShutdownTaskDetails.OPERATION")) { //No I18N
				String operation_str = (String) columnProperties.get("VALUE");
				// A missing value stays -1 and maps to "--". For example, "3" parses to 3 and
				// shows the restart label, while text that is not a number falls into the catch.
				int operationCode  = -1;
				if(operation_str != null){
					operationCode = Integer.parseInt(operation_str);
				}
				String value =getOperationDescription(operationCode);
				columnProperties.put("VALUE", value);
			}
			
			// Mode 2 shows the forced label and 1 the normal label; any other number, or no value,
			// shows "NA".
			if(columnalias.equalsIgnoreCase("RemoteShutdownTaskDetails.SHUTDOWN_MODE")){
				String value= "NA";
				String mode_str = (String) columnProperties.get("VALUE");
				if(mode_str != null) {
					int mode = Integer.parseInt(mode_str);
					if(mode == 2){
						value = I18N.getMsg("dc.rc.addoreditshut.forced");
					}else if(mode == 1){
						value = I18N.getMsg("dc.common.NORMAL");
					}
				}
				columnProperties.put("VALUE", value);
			}///No I18N
			
			if(columnalias.equals("RemoteShutdownTaskDetails.SHUTDOWN_TIMEOUT")){
				// A stored -1 means no timeout and shows "NA"; any other number is shown as it is,
				// so "30" stays "30".
				String value= "NA";
				String timeout_str = (String) columnProperties.get("VALUE");
				if(timeout_str != null) {
					int mode = Integer.parseInt(timeout_str);
					if(mode == -1){
						value = "NA";
					}else{
						value = mode+"";
					}
				}
				columnProperties.put("VALUE", value);
			}///No I18N
			
			if(columnalias.equals("RmtShtdwnTaskToResourceRel.STATUS") || columnalias.equals("ResourceShutdownStatus.STATUS") || 
					columnalias.equals("TaskDetails.STATUS")){ //No I18N
				// In the scheduled tasks view, status is a text value; the scheduled icon is the
				// default and stays for any value not matched below, null included.
				if("ScheduledShutdownTasks".equals(viewName)) //No I18N
				{
					String sch =  I18N.getMsg("dc.wol.waketask.scheduled");
					String value = "<img src=\"/images/scheduler_small.gif\" title=\""+I18N.getMsg("dc.wol.waketask.scheduled")+"\" align=\"absmiddle\" >&nbsp;"+sch; //No I18N
					
					String status_str = (String) columnProperties.get("VALUE");
					if("RUNNING".equals(status_str)) //No I18N
					{
						String inProgress =I18N.getMsg("dc.db.config.status.in_progress");
						value = "<img src=\"/images/s_progressbar.gif\" title=\""+I18N.getMsg("dc.common.status.in_progress")+"\" align=\"absmiddle\" >&nbsp;"+inProgress; //No I18N
					}
					else if("COMPLETED".equals(status_str)) //No I18N
					{
						String completed =  I18N.getMsg("dc.common.COMPLETED");
						value = "<img src=\"/images/success.png\" title=\""+I18N.getMsg("dc.common.COMPLETED")+"\" align=\"absmiddle\" >&nbsp;"+completed; //No I18N
					}
					else if("FAILED".equals(status_str)) //No I18N
					{
						String failed = I18N.getMsg("dc.db.config.status.failed");
						value = "<img src=\"/images/failureicon.gif\" title=\""+I18N.getMsg("dc.db.config.status.failed")+"\" align=\"absmiddle\" >&nbsp;"+failed; //No I18N
					}else if("SUSPENDED".equals(status_str)) //No I18N
					{
						String suspended = I18N.getMsg("dc.db.config.status.suspended");
						value = "<img src=\"/images/suspend.png\" title=\""+I18N.getMsg("dc.db.config.status.suspended")+"\" align=\"absmiddle\" >&nbsp;"+suspended; //No I18N
					}
					
					columnProperties.put("VALUE",value);
					
				}
				else{
					// In the other views, status is numeric: 1 shows in progress, 2, 4 or 5 show
					// success and 3 shows failed. Any other number, a missing value or "--" leaves
					// "--".
					String value = "--"; ///No I18N
					String status_str = (String) columnProperties.get("VALUE");
					if(status_str != null && !status_str.equals("--")){ ///No I18N
						int status = Integer.parseInt(status_str);
						if(status == 1){
							// In Progress
							String inProgress =I18N.getMsg("dc.db.config.status.in_progress");
							value = "<img src=\"/images/s_progressbar.gif\" title=\""+I18N.getMsg("dc.common.status.in_progress")+"\" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\"><span class=\"bodytextbig\">"+inProgress+"</span>"; //No I18N
						}else if(status == 2 || status == 4 || status==5){
							// Completed
							String success = I18N.getMsg("dc.common.SUCCESS");
							value = "<img src=\"/images/success.png\" title=\""+I18N.getMsg("dc.common.SUCCESS")+"\" width=\"13\" height=\"13\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\"><span class=\"bodytextbig\">"+success+"</span>"; //No I18N
						}else if(status == 3){
							// Failed
							String failed =  I18N.getMsg("dc.db.config.status.failed");
							value = "<img src=\"/images/failureicon.gif\" title=\""+I18N.getMsg("dc.db.config.status.failed")+"\" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\"><span class=\"bodytextbig\">"+failed+"</span>"; //No I18N
						}
					}
					columnProperties.put("VALUE",value);
				}

			}
			
			
			// These id columns become action controls; for scheduled tasks, value holds the task
			// id used by every menu handler.
			if(columnalias.equals("CmptsAddedForShutdownTask.COMPUTER_ID") || columnalias.equals("TaskDetails.TASK_ID")) //No I18N
			{
				String value = (String) columnProperties.get("VALUE");
				
				if("ScheduledShutdownTasks".equals(viewName))
				{
					String status = (String) tableContext.getAssociatedPropertyValue("TaskDetails.STATUS");
					Integer taskPlatformID = (Integer) tableContext.getAssociatedPropertyValue("RemoteShutdownTaskDetails.TASK_OS_PLATFORM");
					String menuList;
					// While a task runs, all four menu entries are shown as disabled text with no
					// click handlers.
					if("RUNNING".equals(status)){
						menuList = "<li class=\"disabledText\" >"+I18N.getMsg("dc.common.MODIFY")+ "</li>";
						menuList += "<li class=\"disabledText\">"+I18N.getMsg("dc.tools.remoteShutdown.db.status.Execute_Now")+ "</li>";
						menuList += "<li class=\"disabledText\">"+I18N.getMsg("dc.conf.confdet.sus")+"</li>";
						menuList += "<li class=\"disabledText\">"+I18N.getMsg("dc.common.DELETE")+"</li>";
					}else {
						menuList = "<li onclick=\"closeDialog();editTask(" + value + "," + taskPlatformID + ")\" >" + I18N.getMsg("dc.common.MODIFY") + "</li>";
						// A suspended task offers Resume instead of Execute Now and Suspend;
						// Modify and Delete appear in both cases.
						if (!status.equals("SUSPENDED")) {
							menuList += "<li onclick=\"closeDialog();confirmExecuteTaskNow(" + value + ")\" >" + I18N.getMsg("dc.tools.remoteShutdown.db.status.Execute_Now") + "</li>";
							menuList += "<li onclick=\"closeDialog();confirmTaskOperation(" + value + ",'suspend')\" >" + I18N.getMsg("dc.conf.confdet.sus") + "</li>";
						} else if (status.equals("SUSPENDED")) {
							menuList += "<li onclick=\"closeDialog();confirmTaskOperation(" + value + ",'resume')\" >" + I18N.getMsg("dc.conf.confdet.resume") + "</li>";
						}
						menuList +="<li onclick=\"closeDialog();confirmDeleteTask(" + value + ")\">" + I18N.getMsg("dc.common.DELETE") + "</li>";
					}
					// The anchor and the hidden div share the id schshutdownmwnu_<task id>, which
					// is how showActionMenu finds the right menu when several rows are on the
					// page.
					String menuHTML = "<a href='javascript:void(0);' onclick=\"showActionMenu('schshutdownmwnu_"+value+"')\"><img src='/images/action_dropdown.png' height='16' width='20' title='"+ I18N.getMsg("dc.common.ACTIONS") +"'></a>";
					menuHTML += "<div id='schshutdownmwnu_"+value+"' class='hide'>";
					menuHTML += "<div class='actionDropdown'>";
					menuHTML += "<ul>";
					menuHTML += "<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";
					menuHTML += menuList;
					menuHTML +="</ul></div></div>";
					columnProperties.put("VALUE",menuHTML);
				}else if("TempAddedCmptsInShutdown".equals(viewName))
				{
					// Rows in the temporary computer list get a dimmed delete icon with no click
					// handler.
					String rename = "<img src=\"images/delete.png\" style=\"opacity: 0.4;\" title=\""+I18N.getMsg("dc.common.Disabled")+"\">";		
					columnProperties.put("VALUE",rename);
				}
			}
			
			// A remarks cell shows either the shutdown remark or an agent install-failure message,
			// depending on which status is newer.
			if(columnalias.equals("ResourceShutdownStatus.REMARKS")) {
			
				String isExport = request.getParameter("isExport");
				
				String shutdownRemarks = (String) tableContext.getPropertyValue();
				Long shutdownStatusTime = (Long) tableContext.getAssociatedPropertyValue("ResourceShutdownStatus.STATUS_UPDATE_TIME");
				Integer lastOperation =  (Integer) tableContext.getAssociatedPropertyValue("ResourceShutdownStatus.LAST_OPERATION");
				
				Long mcStatusTime =(Long) tableContext.getAssociatedPropertyValue("ManagedComputer.STATUS_UPDATED_TIME"); //No I18N
				Integer mcInstallStatus = (Integer) tableContext.getAssociatedPropertyValue("ManagedComputer.INSTALLATION_STATUS");
				String mcRemarks = "--";
				boolean isShutdownRemarks;
				// With no computer status time, the shutdown remark is used. The install-failure
				// message is used only for install status 29 when the shutdown status time is
				// missing or older. For example, shutdown time 100 against computer time 200 with
				// status 29 gives the failure message.
				if(mcStatusTime == null) {
					isShutdownRemarks = true;
				}else if(mcInstallStatus == 29 && (shutdownStatusTime == null || shutdownStatusTime < mcStatusTime)) {
					isShutdownRemarks = false;
					int operationCode = lastOperation==null ? -1 : lastOperation;
					// The failure message embeds the operation label, so a missing last operation
					// becomes -1 and reads "--".
					mcRemarks = I18N.getMsg("dc.tools.shutdown.agent_install_failure", new Object[]{getOperationDescription(operationCode)});
				}else {
					isShutdownRemarks = true;
				}
				
				if(isShutdownRemarks) {
					
					// The stored remark is used as a message key; a null remark leaves the
					// superclass value in place.
					if(shutdownRemarks != null) {

						shutdownRemarks = I18N.getMsg(shutdownRemarks);
						columnProperties.put("VALUE",shutdownRemarks);
					}
					
				}else {
					
					// Exports get the plain message, while page views wrap it in red-text markup.
					if(isExport == null)
					{

						mcRemarks = "<font class='bodytextred'>"+mcRemarks+"</font>"; //No I18N
						columnProperties.put("VALUE", mcRemarks);
					}else {
						columnProperties.put("VALUE", mcRemarks);
					}					
				}
			}
			// Name columns become resource action links only on page views; exports keep the
			// superclass value.
			if(columnalias.equals("Resource.NAME") || columnalias.equals("ManagedComputer.FULL_NAME")
			|| columnalias.equals("ContainerADObjectRel.NAME")){ ///No I18N
			
				String isExport = request.getParameter("isExport"); ///No I18N
				if(isExport == null)
				{
					Object data = tableContext.getPropertyValue();
					String trimmedVal = (String)columnProperties.get("TRIMMED_VALUE"); ///No I18N
					Long resIdLong = (Long) tableContext.getAssociatedPropertyValue("ManagedComputer.RESOURCE_ID");
					String resourceId = resIdLong==null ? null : resIdLong.toString();
					// The trimmed display text is passed when the superclass set one; otherwise
					// the raw value is used, cast to String.
					if(trimmedVal != null) {
						SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, resourceId, trimmedVal);
					}else {
						SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, resourceId, (String)data);
					}
				}

			}//No I18N
			
			if(columnalias.equals("RmtShtdwnTaskToResourceRel.REMARKS")) {
				// The remark is read as a message key and localized; null leaves the cell
				// unchanged.
				String remarks =  (String) tableContext.getAssociatedPropertyValue("RmtShtdwnTaskToResourceRel.REMARKS");
				if(remarks != null) {
					remarks = I18N.getMsg(remarks);
					columnProperties.put("VALUE",remarks);
				}
			}
			
			if(columnalias.equals("ScheduledTaskDetails.REPEAT_FREQUENCY")) {
				String frequency = (String) tableContext.getAssociatedPropertyValue("ScheduledTaskDetails.REPEAT_FREQUENCY");
				// The stored repeat frequency is converted to its localized label by
				// SchedulerUtil.
				String repeatFreq_i18n = SchedulerUtil.getI18nValforRepeatFreq(frequency);
				columnProperties.put("VALUE",repeatFreq_i18n);
			}
			
			if(columnalias.equals("SCHEDULE_TIME")) {
				// The next execution time is computed from the whole context, not from this cell's
				// value.
				DMWebClientCommonUtil webClientUtil = new DMWebClientCommonUtil();
				String value= webClientUtil.getNextExecTime(tableContext);
				columnProperties.put("VALUE",value);
			}
		} catch (Exception ex) {
			out.log(Level.WARNING, "RemoteShutdownViewTransformer: Exception occured while rendering cell value for remote shutdown views", ex);
			// On failure, the whole cell is replaced with "--", even if an earlier block had
			// already set VALUE.
			HashMap columnProperties=tableContext.getRenderedAttributes();
			columnProperties.put("VALUE", "--");
		}
	}
	
	/**
	 * Codes 1 to 6 map to logoff, shutdown, restart, hibernate, stand by and lock labels; any
	 * other code, including the -1 used for missing values, returns "--".
	 */
	private String getOperationDescription(int operationCode) throws Exception{
			String opDesc = "--";//No I18N
			if (operationCode == 1) {
				opDesc = I18N.getMsg("dc.rs.remShutViewTrans.logoff");
			}else if (operationCode == 2) {
				opDesc = I18N.getMsg("dc.common.SHUTDOWN");
			}else if (operationCode == 3) {
				opDesc = I18N.getMsg("dc.common.RESTART");
			}else if (operationCode == 4) {
				opDesc = I18N.getMsg("dc.common.HIBERNATE");
			}else if (operationCode == 5) {
				opDesc = I18N.getMsg("dc.common.STAND_BY");
			}else if (operationCode == 6) {
				opDesc = I18N.getMsg("dc.rs.remShutViewTrans.lock");
			}
			return opDesc;
	}
}
