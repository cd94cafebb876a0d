/*
 * Customizes how the software metering rules table draws its header and body cells, overwriting
 * the VALUE entry of the context's rendered attributes after the parent transformer has filled it.
 * Both renderHeader and renderCell read the isExport and toolID request parameters the same way:
 * an absent isExport means interactive HTML, while a set one strips checkboxes, links and action
 * menus so exported files carry plain text. toolID picks the view number, defaulting to 2481, and
 * some help icons and placeholder text apply only to view 2480 or 2481. Columns are matched by
 * comparing their display name with localized message strings, so every check follows the current
 * locale.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvSoftwareMeteringViewTransformer extends RolecheckerTransformer{

	private static String className = InvSoftwareMeteringViewTransformer.class.getName();
	private static Logger logger = Logger.getLogger(className);    

	/**
	 * Runs the parent header rendering first, then replaces VALUE only for the columns matched
	 * below; headers that match nothing keep what the parent produced.
	 */
	@Override
	public void renderHeader(TransformerContext tableContext) throws Exception {
		super.renderHeader(tableContext);
		HttpServletRequest request = tableContext.getRequest();
		String isExport = request.getParameter("isExport");
		HashMap headerProperties = tableContext.getRenderedAttributes();
		String headerName = tableContext.getDisplayName();
		// 2481 is used when toolID is absent or empty; a non-numeric toolID makes parseInt throw,
		// and renderHeader passes that exception to its caller.
		int viewID =2481;
		String toolID =  request.getParameter("toolID");
		if(toolID !=null && !"".equals(toolID)) {
			viewID = Integer.parseInt(toolID);
		}
		// The checkbox header becomes a select-all box only when isExport is absent; any isExport
		// value, even "false", blanks it.
		if(headerName.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))){
			if(isExport == null) {
				String checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked)\">";
				headerProperties.put("VALUE",checkAll);
			} else {
				headerProperties.put("VALUE","");
			}
		}
		// The action header is blanked only when isExport is exactly "true".
		if(I18N.getMsg("dc.common.ACTION").equals(headerName) && "true".equals(isExport)) {
			headerProperties.put("VALUE","");
		}
		
		// Help icons are added only when isExport is absent; the localized title and description
		// are placed inside single quotes as arguments of the showHelpTip call.
		if(I18N.getMsg("dc.inv.views.common.Discovered_Count").equalsIgnoreCase(headerName) && isExport == null){
			headerName = headerName + "&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" alt=\"Help\" style=\"cursor: pointer;\" onclick=\"showHelpTip(discoveredCountHelp,"+"'"+I18N.getMsg("dc.inv.views.common.Discovered_Count")+"'"+",'"+I18N.getMsg("dc.inv.common.This_refers_to_the_number")+"');\"/>";
			headerProperties.put("VALUE", headerName);
		}
		// Usage count and usage duration help appear only for view 2480, while the user domain
		// help below appears only for 2481, which is also the default when no toolID is given.
		if(I18N.getMsg("dc.common.USAGE_COUNT").equalsIgnoreCase(headerName) && viewID == 2480 && isExport == null){
			headerName = headerName + "&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" alt=\"Help\" style=\"cursor: pointer;\" onclick=\"showHelpTip(usageCountHelp,"+"'"+I18N.getMsg("dc.common.USAGE_COUNT")+"'"+",'"+I18N.getMsg("dc.inv.common.Usage_Cnt_Desc")+"');\"/>";
			headerProperties.put("VALUE", headerName);
		}
		if(I18N.getMsg("dc.inv.views.common.Usage_Duration").equalsIgnoreCase(headerName) && viewID == 2480 && isExport == null){
			headerName = headerName + "&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" alt=\"Help\" style=\"cursor: pointer;\" onclick=\"showHelpTip(usageDurationHelp,"+"'"+I18N.getMsg("dc.inv.views.common.Usage_Duration")+"'"+",'"+I18N.getMsg("dc.inv.common.This_refers_to_information_about")+"');\"/>";
			headerProperties.put("VALUE", headerName);
		}
		if(I18N.getMsg("dc.common.USER_DOMAIN").equalsIgnoreCase(headerName) && viewID == 2481 && isExport == null){
			headerName = headerName + "&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" alt=\"Help\" style=\"cursor: pointer;\" onclick=\"showHelpTip(usageDurationHelp,"+"'"+I18N.getMsg("dc.common.USER_DOMAIN")+"'"+",'"+I18N.getMsg("dc.inv.common.USER_DOMAIN_HELP")+"');\"/>";
			headerProperties.put("VALUE", headerName);
		}
		
	}

	/**
	 * Every step runs inside one try block: any exception, such as a missing property value or a
	 * non-numeric toolID, is logged and the cell shows "--" instead of partial output.
	 */
	@Override
	public void renderCell(TransformerContext tableContext)
	{
		try {
			super.renderCell(tableContext);
			HttpServletRequest request = tableContext.getRequest();
			String isExport = request.getParameter("isExport");
			CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
			boolean isMSP = customerInfoUtil.isMSP();
			HashMap columnProperties = tableContext.getRenderedAttributes();
			int viewID =2481;
			String toolID =  request.getParameter("toolID");
			if(toolID !=null && !"".equals(toolID)) {
				viewID = Integer.parseInt(toolID);
			}
			String displayColumn = tableContext.getDisplayName();
			if(I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displayColumn)) {
				// Unlike the header, the row checkbox is still drawn when isExport is "false"; its
				// value is the APP_DEFINITION_ID, so checked boxes submit definition ids under the
				// name object_list.
				if(isExport ==null || "false".equals(isExport)) {
					Long appDefID = (Long) tableContext.getAssociatedPropertyValue("AppDefinitionDetails.APP_DEFINITION_ID");
					String rename = "<input type=\"checkbox\" value=\""+appDefID+"\" name=\"object_list\" onclick=\"\">";				
					columnProperties.put("VALUE", rename);
				} else {
					//When exporting to a file, checkbox should be removed
					columnProperties.put("VALUE", "");
				}
			}
			
			if(I18N.getMsg("dc.common.STATUS").equals(displayColumn)) {
				Object status = tableContext.getAssociatedPropertyValue("AppDefDetailsToCustomerRel.APP_DEFINITION_STATUS");
				String statusMsg = I18N.getMsg("dc.common.DISABLED");
				// status.equals(true) compares against Boolean.TRUE, so only a Boolean true
				// property shows Enabled and any other value shows Disabled.
				if(status.equals(true))
				{
					statusMsg = I18N.getMsg("dc.common.ENABLED");
				}
				columnProperties.put("VALUE", statusMsg);
			}
			
			if(I18N.getMsg("dc.common.ACTION").equals(displayColumn)) {
				if("true".equals(isExport)) {
					columnProperties.put("VALUE","");
				}  else {
					Long appDefID = (Long) tableContext.getAssociatedPropertyValue("AppDefinitionDetails.APP_DEFINITION_ID");
					String ruleName = (String)tableContext.getAssociatedPropertyValue("AppDefinitionDetails.DEFINITION_NAME");
					Object status = tableContext.getAssociatedPropertyValue("AppDefDetailsToCustomerRel.APP_DEFINITION_STATUS");
					// The icon link toggles a hidden div whose id ties it to this definition, e.g.
					// definition id 42 gives softmeter_42.
					String menuHTML = "<a href='javascript:void(0);' onclick=\"showActionMenu('softmeter_"+appDefID+"')\"><img src='/images/action_dropdown.png' height='16' width='20' title='" + I18N.getMsg("dc.common.ACTIONS") + "'></a>";
					menuHTML = menuHTML + "<div id='softmeter_" + appDefID + "' class='hide'>";
					menuHTML = menuHTML + "<div class='actionDropdown'>";
					menuHTML = menuHTML + "<ul>";
					menuHTML = menuHTML + "<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";
					
					// The menu offers the opposite of the current state, using the same status
					// test as the status column: enabled rules get Disable, all others Enable.
					if(status.equals(true)) {
						menuHTML = menuHTML + "<li onclick='closeDialog();javascript:modifyRule(\"dc.js.inv.swm.DISABLE_RULE\" ,"+appDefID+")'>"
								+ I18N.getMsg("dc.inv.common.Disable_Rule") + "</li>";
					} else  {
						menuHTML = menuHTML + "<li onclick='closeDialog();javascript:modifyRule(\"dc.js.inv.swm.ENABLE_RULE\" ,"+appDefID+")'>"+ I18N.getMsg("dc.inv.common.Enable_Rule")+ "</li>";
					}
					menuHTML = menuHTML + "<li onclick='closeDialog();editDefinition(\""+appDefID+"\")'>"+ I18N.getMsg("dc.inv.common.editrule") + "</li>";
					// The rule name goes through encodeForJsString because it sits inside a
					// double-quoted JavaScript string within the single-quoted onclick attribute.
					menuHTML = menuHTML + "<li onclick='closeDialog();confirmDeleteRule("+appDefID+","+"\""+encodeForJsString(ruleName)+"\""+")'>" + I18N.getMsg("dc.inv.common.Delete_Rule") + "</li>";
					menuHTML = menuHTML + "</ul></div></div>";
					columnProperties.put("VALUE", menuHTML);
				}
			}
			// Matched with contains rather than equals, so any column whose name includes the
			// usage duration text is converted. The value is read as seconds and shown as
			// zero-padded days, hours and minutes: 90061 gives hours 25, so days 1 and hours 1,
			// remainder 61, so minutes 1, shown as 01 days, 01 hours, 01 minutes.
			if(displayColumn.contains(I18N.getMsg("dc.inv.views.common.Usage_Duration"))){
				String colName = tableContext.getPropertyName();
				logger.log(Level.FINE, "Column Name = "+colName);
				String colValue = tableContext.getAssociatedPropertyValue(colName).toString();
				Long value = Long.valueOf(colValue);
				int hours = (int) (value/3600);
				int days = (hours/24);
				hours = hours%24;
				int remainder = (int) (value%3600);
				int minutes = (remainder/60);
				int seconds = (remainder%60);
				colValue = String.format("%02d",days)+ " "+I18N.getMsg("dc.common.DAYS")+", "+
						String.format("%02d",hours)+ " "+I18N.getMsg("desktopcentral.configurations.details.schedulerDetails.hours")+", "+String.format("%02d",minutes)+ " "+I18N.getMsg("dc.systools.taskwizardsum.minutes");
				columnProperties.put("VALUE", colValue);
			}
			// The discovered count becomes a link that calls showManSWDetails with the definition
			// id; any isExport value, including "false", leaves the plain count.
			if(I18N.getMsg("dc.inv.views.common.Discovered_Count").equals(displayColumn) && isExport == null) {	
				Long appDefID = (Long) tableContext.getAssociatedPropertyValue("InvSWMeteringRulesSummary.APP_DEFINITION_ID");
				String colName = "InvSWMeteringRulesSummary.SWM_DISCOVERED_COUNT";
				String value = tableContext.getAssociatedPropertyValue(colName).toString();
				String url = "javascript:showManSWDetails("+appDefID+");";
				value = "<a href=\""+url+"\">"+value+"</a>";
				columnProperties.put("VALUE", value);
			}
			// The name already set by the parent is HTML-encoded and wrapped in a link to that
			// computer's inventory summary; the id comes from ManagedComputer and falls back to
			// Resource when that is null.
			if(I18N.getMsg("dc.common.COMP_NAME").equals(displayColumn) && isExport == null) {
				String compDisplayName = (String) columnProperties.get("VALUE");
				Long resID = (Long) tableContext.getAssociatedPropertyValue("ManagedComputer.RESOURCE_ID");
				if(resID==null) {
					resID = (Long) tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
				}
				String url = "/inventoryTab.do?actionToCall=showInventoryHomePage#/dc/inventory/computers/"+resID+"/summary";
				compDisplayName = "<a href=\""+url+"\">"+DMIAMEncoder.encodeHTML(compDisplayName)+"</a>";
				columnProperties.put("VALUE", compDisplayName);
			}
			// Only view 2480 applies this; the test looks at the VALUE the parent renderer left
			// and treats "-1" the same as "--" and blank text.
			if(viewID == 2480){
				String compDisplayName = (String) columnProperties.get("VALUE");
				if(I18N.getMsg("dc.common.MODIFIED_BY").equals(displayColumn) || I18N.getMsg("dc.mdm.view.Added_Time").equals(displayColumn) || I18N.getMsg("dc.mdm.view.Added_Time").equals(displayColumn))
				{
					// Empty or unset values are shown as "not available"
					if(compDisplayName==null || compDisplayName.equalsIgnoreCase("--") || compDisplayName.trim().length()==0  || String.valueOf(-1).equalsIgnoreCase(compDisplayName)) {
						compDisplayName = I18N.getMsg("dc.conf.mod_list.not_avail");
						columnProperties.put("VALUE", compDisplayName);
					}
				}
			}
			
		} 
		catch (Exception ex) {
			logger.log(Level.WARNING,"Inventory Management : Exception occured while rendering cell value for inventory software metering view" ,ex);
			HashMap columnProperties = tableContext.getRenderedAttributes();
			// On failure the cell always ends up as "--", replacing whatever an earlier step had
			// written.
			columnProperties.put("VALUE", "--");
		}
		logger.log(Level.FINE,"Inventory Management : Finished Render Cell for software metering view");
		
	}

	private static String encodeForJsString(String value) {
		// String.valueOf turns a null name into the text null rather than throwing.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ' ') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
}
