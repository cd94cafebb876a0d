/*
 * Customizes how the deployment template tables render their headers and cells. Both methods call
 * the parent renderer first and then put their own "VALUE" into the rendered-attribute map,
 * overriding the parent's value for that key. renderHeader keys on property names. renderCell
 * picks its branch by comparing the column's display name with localized messages, so columns are
 * told apart by their translated titles. In the "templatesListView" view, renderCell first reads
 * the row's owner, alive flag and default-template relation, and the name and action columns use
 * these to decide which icons, links and menus to emit. Any exception is printed and skips the
 * rest of the method.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;

import java.net.URLEncoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class DeploymentTemplateTransformer extends
		NewViewRolecheckerTransformer {

	public void renderHeader(TransformerContext tableContext) {
		try {
			HashMap headerProperties = tableContext.getRenderedAttributes();
			String columnName = tableContext.getDisplayName();
			String columnalais= tableContext.getPropertyName();
			HttpServletRequest request = tableContext.getRequest();
			// Runs after the attribute map is fetched but before any put, so the VALUE entries set
			// below take precedence over the parent's value for the same key.
			super.renderHeader(tableContext);
			if(columnalais.equals("DeploymentTemplates.TEMPLATE_NAME")){
				// Puts an empty 24px inline block before the title, close to the 25px icon slot
				// that renderCell places before each template name.
				String columnHeader = "<span style='display:inline-block;width:24px'></span>"+columnName ;
				headerProperties.put("VALUE", columnHeader);
			}
			if(columnalais.equals("Collection.COLLECTION_NAME")){
				// A missing ConfigType counts as 0. A non-numeric one throws, which the catch
				// prints, leaving the header as the parent rendered it.
				String configType = request.getParameter("ConfigType");
				int configTypeId =0;
				if(configType != null){
					configTypeId =  Integer.valueOf(configType);
				}
				// Any ConfigType other than 0, 1 or 2 leaves this empty; for example, ConfigType=5
				// puts an empty header.
				String columnHeader= "";
				if(configTypeId == 0){
					columnHeader =  I18N.getMsg("dc.conf.mod_list.conf_name");
				}
				if(configTypeId == 1){
					columnHeader =  I18N.getMsg("dc.common.deploy_templ.apd_task_name");
				}
				if(configTypeId == 2){
					columnHeader =  I18N.getMsg("dc.conf.mod_list.testgroup_name");
				}
				headerProperties.put("VALUE", columnHeader);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	

	public void renderCell(TransformerContext tableContext)
	{
		try {
			super.renderCell(tableContext);
			HashMap columnProperties = tableContext.getRenderedAttributes();
			Object data = tableContext.getPropertyValue();
			String displyColumn = tableContext.getPropertyName();
			HttpServletRequest request = tableContext.getRequest();
			String columnName = tableContext.getDisplayName();
			String selectedTab="";
			Long userID=null;
			Long tempUserId=null;
			Long defaultTemplateId=null;
			Boolean istemplateAlive=false;
			// Only this view loads the per-row data. In any other view istemplateAlive stays
			// false, so the name column gets an empty icon slot and the action column shows the
			// deleted text.
			if(tableContext.getViewContext().getUniqueId().equals("templatesListView")){
				
				selectedTab=request.getParameter("selectedTab");
				if(selectedTab != null){
					// Encoded because it is appended as a query parameter to the set-default,
					// modify and delete URLs built below.
					selectedTab=URLEncoder.encode(selectedTab, "UTF-8");
				}
				userID=(Long)request.getAttribute("CurrentUser");
				// The template owner's id, read through toString so any numeric type converts; the
				// action column compares it with CurrentUser.
				tempUserId=new Long(tableContext.getAssociatedPropertyValue("UserToDeployTemplateRel.DC_USER_ID").toString());
				istemplateAlive=(Boolean)tableContext.getAssociatedPropertyValue("UserToDeployTemplateRel.IS_TEMPLATE_ALIVE");
				// Stays null unless the row has a default-template relation. A non-null value
				// makes the name column show the default icon instead of the set-as-default link.
				if(tableContext.getAssociatedPropertyValue("UserToDefaultDeployTemplateRel.TEMPLATE_ID") != null){
					defaultTemplateId=new Long(tableContext.getAssociatedPropertyValue("UserToDefaultDeployTemplateRel.TEMPLATE_ID").toString());
				}
				
			}
			// Name column: the HTML-encoded name becomes a link that opens the details window,
			// preceded by a 25px slot holding the default icon, a hidden set-as-default link, or
			// nothing.
			if (I18N.getMsg("dc.common.Policy_NAME").equals(columnName)) {
				String tempName = (String) data;
				Long tempId=new Long(tableContext.getAssociatedPropertyValue("DeploymentTemplates.TEMPLATE_ID").toString());
				String url="deploymentTemplate.do?actionToCall=showdeployTemplateDetails&tempId="+tempId;
				String templateNameAction = "<a href=\"javascript:openWindow('"+url+"', '"+I18N.getMsg("dc.patch.deploytemplist.dep_temp_details")+"');\">" +IAMEncoder.encodeHTML( tempName ) + "</a>";
				String DEFAULT="default";
				String SET_AS_DEFAULT="set as default";
				String NO_PERM="nothing";
				String defaultTempAction=NO_PERM;
				// The slot needs a PatchMgmt_Write or SWDeploy_Write role and a live template. For
				// example, a writer on a live row with no default relation gets the set-as-default
				// link, while a user with neither role gets an empty slot.
				if((request.isUserInRole("PatchMgmt_Write") ||request.isUserInRole("SWDeploy_Write")) && istemplateAlive ){
					if(defaultTemplateId != null ){
						defaultTempAction=DEFAULT;
					}else{
						defaultTempAction=SET_AS_DEFAULT;
					}
				}
				// The same tempId forms the id "set"+tempId of the hidden span below, tying these
				// hover handlers to this row's link.
				String action="<span onmouseover=\"showorHideDefaultLink("+tempId+",true)\" onmouseout=\"showorHideDefaultLink("+tempId+",false)\">";
					action +="<div style='display:inline-block;width:25px;padding-left:3px'>";
					if(defaultTempAction.equals(DEFAULT)){
						action += "<img src=\"images/default_icon.png\" width=\"13\"  title=\""+I18N.getMsg("dc.common.deploy_templ.default_policy")+"\" height=\"13\" hspace=\"3\" vspace=\"0\" border=\"0\" align=\"absmiddle\" >";
					}
					else if (defaultTempAction.equals(SET_AS_DEFAULT)){
						action += "<span id=\"set"+tempId+"\" style=\"visibility:hidden\"><a href=\"#\" onclick=\"setDefaultAction('/deploymentTemplate.do?actionToCall=changeDefaultTemplate&tempId="+tempId+"&setAsDefault=true&selectedTab="+selectedTab+"')\"><img src=\"images/set_as_default.png\" width=\"13\"  title=\""+I18N.getMsg("dc.patch.deploytemplist.set_def_policy")+"\" height=\"13\" hspace=\"3\" vspace=\"0\" border=\"0\" align=\"absmiddle\" ></a></span>";
					}
					else {
						action+= "";
					} action += "</div>";
					action+= templateNameAction;
				action += "</span>";
				columnProperties.put("VALUE", action);
			}
			// Action column: the cell data is the template id. A Settings_Admin may act on any
			// live template. A PatchMgmt_Write or SWDeploy_Write user may act only on live
			// templates whose owner id equals CurrentUser. A template that is not alive shows the
			// deleted text whatever the roles.
			if (I18N.getMsg("dc.common.ACTION").equals(columnName)) {
				String ALLOW_ACTIONS="allow actions";
				String DELETED="deleted";
				String NO_PERM="no permission";
				String defaultAction=NO_PERM;
				Long tempId = (Long) data;
				if(istemplateAlive){
					if (request.isUserInRole("Settings_Admin") || (tempUserId.longValue() == userID.longValue() && (request.isUserInRole("PatchMgmt_Write") || request.isUserInRole("SWDeploy_Write")))) {
						defaultAction=ALLOW_ACTIONS;
					}else{
						defaultAction=NO_PERM;
					}
				}else {
					defaultAction=DELETED;
				}
				String action = "";
				if(defaultAction.equals(ALLOW_ACTIONS)){
					String menuHTML = "<a href='javascript:void(0);' onclick=\"showActionMenu('deptempla_"+tempId+"')\"><img src='/images/action_dropdown.png' height='16' width='20' title='"+I18N.getMsg("dc.common.ACTIONS")+"'></a>";
					// The id deptempla_<tempId> matches the argument passed to showActionMenu
					// above, so each row's toggle targets its own hidden menu.
					menuHTML += "<div id='deptempla_"+tempId+"' class='hide'>";
					menuHTML += "<div class='actionDropdown'>";
					menuHTML += "<ul>";
					menuHTML += "<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";
					menuHTML += "<li onclick=\"closeDialog();modifyAndDeleteConfirm('modify',"+tempId+",'/deploymentTemplate.do?actionToCall=showDeployTemplateSettings&tempId="+tempId+"&selectedTab="+selectedTab+"')\"'>"+I18N.getMsg("dc.common.MODIFY")+"</li>";
					menuHTML += "<li onclick=\"closeDialog();modifyAndDeleteConfirm('delete',"+tempId+",'/deploymentTemplate.do?actionToCall=deleteTemplateDetails&tempId="+tempId+"&selectedTab="+selectedTab+"')\">"+I18N.getMsg("dc.common.DELETE")+"</li>";
					menuHTML +="</ul></div></div>";
					action=menuHTML;
				}
				else if(defaultAction.equals(DELETED)){
					action=I18N.getMsg("desktopcentral.webclient.tools.deleted");
				}
				else {
					action=I18N.getMsg("dc.common.not_authorized");
				} columnProperties.put("VALUE", action);
			}
			// Week column: the data is a comma-separated week list. Exactly "1,2,3,4,5" shows the
			// all-weeks text, so a reordered list takes the other path. With WEEK_TYPE 1 the list
			// goes to SchedulerUtil.
			if (I18N.getMsg("dc.common.deploy_templ.deploy_week_schedule").equals(columnName)) {
				String windowWeeks= (String)data;
				String windowWeeksString = "";
				int weekType= (Integer)tableContext.getAssociatedPropertyValue("DeploymentTemplates.WEEK_TYPE");
				if(windowWeeks.equals("1,2,3,4,5")){
					windowWeeksString = I18N.getMsg("desktopcentral.patch.common.all_weeks");
				}
				else{ 
					if(weekType==1)
						windowWeeksString=SchedulerUtil.getInstance().getWeeksString(windowWeeks);
					 else 
					{ 
			        // Otherwise each number from 1 to 5 maps to its own message; for example,
			        // "2,4" becomes the firstPT text, a comma, then the thirdPT text. Numbers
			        // outside 1 to 5 give an empty text, and a non-numeric entry throws before
			        // VALUE is put.
			        String weekArray[] = windowWeeks.split(",");
					for( int index=0;index<weekArray.length; index++) { 
					String weekText = ""; int weekNum =
					Integer.parseInt(weekArray[index]); if(weekNum==1) weekText =
					I18N.getMsg("dc.common.ptWeek"); else
					if(weekNum==2) weekText = I18N.getMsg("dc.common.firstPT");
					else if(weekNum==3) weekText = I18N.getMsg("dc.common.secondPT");
					else if(weekNum==4) weekText = I18N.getMsg("dc.common.thirdPT");
					else if(weekNum==5) weekText = I18N.getMsg("dc.common.fourthPT");
					// The first text is assigned and each later one is appended after ", ".
					if(index==0) windowWeeksString = weekText; else
					windowWeeksString+= ", "+ weekText; }
					 } 
				} 
				columnProperties.put("VALUE", windowWeeksString);
			}
			// Exactly "1,2,3,4,5,6,7" shows the all-days text. Any other list, including a
			// reordered one, is converted by SchedulerInfo.getDaysString.
			if (I18N.getMsg("dc.common.deploy_templ.deploy_schedule").equals(columnName)) {
				String windowDays= (String)data;
				String windowDaysString = "";
				if(windowDays.equals("1,2,3,4,5,6,7")){
					windowDaysString= I18N.getMsg("dc.common.scheduler.all_days");
				}
				else{
					windowDaysString = SchedulerInfo.getInstance().getDaysString(windowDays);
				} columnProperties.put("VALUE", windowDaysString);
			}
			if (I18N.getMsg("dc.common.deploy_templ.deploy_window").equals(columnName)) {
				String windowStartTime= (String)data;
				String windowEndTime= (String)tableContext.getAssociatedPropertyValue("DepTemplateToExecWindow.WINDOW_END_TIME");
				// Joins the start and end times with a tab on each side of "to"; for example,
				// "09:00" and "17:00" give "09:00\tto\t17:00".
				String window_time = windowStartTime+"\tto\t"+windowEndTime;
				columnProperties.put("VALUE", window_time);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		
	}
}
