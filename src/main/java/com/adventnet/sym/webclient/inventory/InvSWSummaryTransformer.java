/*
 * Customizes how the inventory software tables are drawn by changing the rendered attributes map
 * that each TransformerContext carries. renderHeader adds a help icon to the installed-users-login
 * header. checkIfColumnRendererable hides action, uninstall-status, uninstall-remarks and checkbox
 * columns depending on the view's unique id, the osType and isExport request parameters and the
 * technician's roles. renderCell calls the parent renderer first, then replaces VALUE (or sets
 * PAYLOAD) for the cell by matching its property alias or localized display name. Every method
 * reads isExport, and when it is set the output is plain text instead of HTML links and icons.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import com.adventnet.sym.server.inventory.InvStatusConstants;

public class InvSWSummaryTransformer extends RolecheckerTransformer {
    static String className = InvSWSummaryTransformer.class.getName();
	/**
	 * Used only by renderCell's catch block to log rendering failures.
	 */
	static Logger out = Logger.getLogger(className);
	public void renderHeader(TransformerContext tableContext) throws Exception {
		// The parent fills the rendered attributes first, so the VALUE written below replaces the
		// parent's header text.
		super.renderHeader(tableContext);
		HttpServletRequest request = tableContext.getRequest();
		String isExport=request.getParameter("isExport");
		HashMap headerProperties = tableContext.getRenderedAttributes();
		String displayName = tableContext.getDisplayName();
		// The column is matched by the localized message text, so the check depends on the current
		// locale's bundle.
		if(displayName.equals(I18N.getMsg("dc.common.INSTALLED_USERS_LOGIN"))) {
			// The equals check here is case-sensitive, unlike the equalsIgnoreCase checks
			// elsewhere; VALUE is written whether or not the icon is appended.
			if(isExport == null || isExport.equals("false")) {
				displayName = displayName + "&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" alt=\"Help\" style=\"cursor: pointer;\" onclick=\"showUsageHelp(this,'usersLoginHelp','"+I18N.getMsg("dc.common.INSTALLED_USERS_LOGIN")+"');\"/>";
			}
			headerProperties.put("VALUE", displayName);
		}
	}
	// disable the column Renderable
	protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
		// Returns false to hide the current column and true to show it. Each rule applies only to
		// its own view id and column, and a column that matches no rule falls through to true.
		ViewContext vc = tableContext.getViewContext();
		HttpServletRequest request = vc.getRequest();
		String osType = request.getParameter("osType");
		String displayName = tableContext.getDisplayName();
		String viewName = vc.getUniqueId();
		String isExport = request.getParameter("isExport");
		final String columnalias = tableContext.getPropertyName();
		// Both role checks run for every column, even when the view matches none of the rules
		// below.
		Long technicianID=SYMClientUtil.getLoginId(request);
		boolean isInventoryWriteRole = DCCoreUserHandler.isUserInRole(technicianID, "Inventory_Write");
		boolean isToolsWriteRole = DCCoreUserHandler.isUserInRole(technicianID, "Tools_Write");
		// In InvSWDetails the Action column needs Inventory_Write, must not be an export and needs
		// a technician who manages all computers. For example, a fully privileged user with osType
		// "2" still gets false.
		if(viewName.equalsIgnoreCase("InvSWDetails"))
		{
			if(displayName.equals(I18N.getMsg("dc.common.ACTION"))){
				// Hiding Action column.
				if(!isInventoryWriteRole||(isExport!=null&&isExport.equalsIgnoreCase("true"))) {
					return false;
				}
				// osType is compared as a string, so a missing osType parameter never hides the
				// column.
				if (("2".equals(osType))||("3".equals(osType))) {
					return false;
				}
				if((!DCCoreUserHandler.isUserManagingAllComputers(technicianID))){
					return false;
				}
			}
			if(displayName.equals(I18N.getMsg("desktopcentral.common.Uninstall_Status")) || displayName.equals(I18N.getMsg("desktopcentral.common.Uninstall_Remarks")))
			 {
				if(("2".equals(osType))||("3".equals(osType))) {
					return false;
				}
			}
		}
		// The live details view checks Tools_Write instead of Inventory_Write and skips the
		// all-computers check.
		if(viewName.equalsIgnoreCase("InvSWDetailslive"))
		{
			if(displayName.equals(I18N.getMsg("dc.common.ACTION")))
			{
				// Hiding Action column.
				if(!isToolsWriteRole||(isExport!=null&&isExport.equalsIgnoreCase("true"))) {
					return false;
				}
				if (("2".equals(osType))||("3".equals(osType))) {
					return false;
				}
			}
			if(displayName.equals(I18N.getMsg("desktopcentral.common.Uninstall_Status")) || displayName.equals(I18N.getMsg("desktopcentral.common.Uninstall_Remarks")))
			 {
				if(("2".equals(osType))||("3".equals(osType))) {
					return false;
				}
			}
		}
		// In the summary and computers-by-software views, both the Action column and the row
		// checkbox column are hidden without Inventory_Write or during export.
		if((viewName.equalsIgnoreCase("InvSWSummary") || viewName.equalsIgnoreCase("InvComputersBySW")) && (displayName.equalsIgnoreCase(I18N.getMsg("dc.common.ACTION")) || columnalias.equalsIgnoreCase("checkbox")))
		{
			if(!isInventoryWriteRole || (isExport!=null && isExport.equalsIgnoreCase("true"))) {
				return false;
			}
		}
		return true;
	}
	// Renders the cell values and links of the inventory software views
	public void renderCell(TransformerContext tableContext) {
		// Any exception in the body, including null values hit by toString, failed casts or bad
		// number parsing, is caught below and turns the cell into "--".
		try {
			super.renderCell(tableContext);
			HttpServletRequest request=tableContext.getRequest();
			String isExport=request.getParameter("isExport");
			HashMap columnProperties = tableContext.getRenderedAttributes();
			String viewType=request.getParameter("reportCategory");
			viewType=IAMEncoder.encodeJavaScript(viewType);
			String selectedNodeFromSession=request.getParameter("selectedTreeElem");
			selectedNodeFromSession=IAMEncoder.encodeJavaScript(selectedNodeFromSession);
			String viewName=tableContext.getViewContext().getUniqueId();
			String softwareName = request.getParameter("domain");
			String displayColumn = tableContext.getDisplayName();
			// Both ids may be null when the view does not join those tables; they are only
			// concatenated into markup, so a null prints as "null".
			Long sw_id = (Long)tableContext.getAssociatedPropertyValue("InvSW.SOFTWARE_ID") ;
			Long resId = (Long)tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
			String columnAlias = tableContext.getPropertyName();
			int viewID =0;
			String toolID = request.getParameter("toolID");
			// A non-numeric toolID throws NumberFormatException, which the catch turns into "--"
			// for every cell of the row.
			if(toolID!= null)
			{
			    viewID =Integer.parseInt(toolID);
			}
			
			if(columnAlias.equals("ACTION")){
				
				// Unlike the header, any isExport value other than "false" counts as export here;
				// tool 2121 always gets an empty Action cell.
				if((isExport != null && !isExport.equals("false")) || viewID == 2121)
				{
					columnProperties.put("VALUE", "");
				}
				else
				{
					// toString throws if the row has no installed format or managed software id,
					// which sends the cell to the catch.
					String installedFormat = tableContext.getAssociatedPropertyValue("InvSW.INSTALLED_FORMAT").toString();
					String parentSWID = tableContext.getAssociatedPropertyValue("InvManagedSW.MANAGED_SW_ID").toString();
					String computerID = request.getParameter("RESOURCE_ID");
					Object componentID = tableContext.getAssociatedPropertyValue("InvSWInstalledToUserRel.SW_INSTALLED_ID");
					Object swFamily = tableContext.getAssociatedPropertyValue("InvSW.SW_FAMILY");
					Object swName  = (String) tableContext.getAssociatedPropertyValue("InvSW.SOFTWARE_NAME");
					// A RESOURCE_ID request parameter overrides the row's resource id; if neither
					// is present, the live view falls back to the resourceID parameter.
					if(computerID != null){
						resId = Long.parseLong(request.getParameter("RESOURCE_ID"));//RESOURCE_ID from the request takes precedence
					}
					if(resId == null && viewName.equals("InvSWDetailslive")){
						resId = Long.parseLong(request.getParameter("resourceID"));
					}

					// Default icon linking to the software summary details page; the branches
					// below may replace it.
					String url="/invSummaryReports.do?actionToCall=showSoftwareSummary&ACTION_SOURCE=InvSWSummary&toolID=4202&selectedTreeElem=software&view=details&swID="+sw_id+"&installedFormat=" + installedFormat;
					url="<a href=\""+url+"\" style='text-decoration:none'><img width=\"11\" title='Uninstall' vspace=\"0\" hspace=\"3\" height=\"13\" align=\"absmiddle\" src=\"/images/uninstall.png\" style=\"cursor: pointer;\"></a>";	
					// For tool 1905 or the live view, demo mode gets a restricted-mode link,
					// family 3 gets a disabled icon, and every other row calls uninstall. For
					// example, parentSWID 10, sw_id 20, no component, resId 30 and format MSI give
					// uninstall(10,20,0,30,"MSI").
					if(viewID == 1905 || viewName.equalsIgnoreCase("InvSWDetailslive"))
					{
						if(ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {				
						url="<a href='javascript:restrictedMode()' style='text-decoration:none'><img width=\"11\" title='Uninstall' vspace=\"0\" hspace=\"3\" height=\"13\" align=\"absmiddle\" src=\"/images/uninstall.png\" style=\"cursor: pointer;\"></a>";	
					}else if (swFamily!= null && swFamily.equals(3)){
						url="<img width=\"11\" title='Uninstallation not supported for metro apps' vspace=\"0\" hspace=\"3\" height=\"13\" align=\"absmiddle\" src=\"/images/uninstall_disabled.png\" style=\"cursor: pointer;\">";	
					}else{
						url="<a href='javascript:uninstall("+parentSWID+","+sw_id+","+(componentID==null ? 0:componentID)+","+resId+",\""+installedFormat+"\")' style='text-decoration:none'><img width=\"11\" title='Uninstall' vspace=\"0\" hspace=\"3\" height=\"13\" align=\"absmiddle\" src=\"/images/uninstall.png\" style=\"cursor: pointer;\"></a>";	
					}
					}else if(swFamily!= null && swFamily.equals(3)){
						url="<img width=\"11\" title='Uninstallation not supported for metro apps' vspace=\"0\" hspace=\"3\" height=\"13\" align=\"absmiddle\" src=\"/images/uninstall_disabled.png\" style=\"cursor: pointer;\">";	
					}
					// This check runs last, so it overrides every branch above; a null software
					// name throws and the cell becomes "--".
					if((((String) swName).toLowerCase()).contains("manageengine desktop central"))
					{
						url = "<img width=\"11\" title='"+IAMEncoder.encodeHTMLAttribute((String) swName)+" cannot be uninstalled' vspace=\"0\" hspace=\"3\" height=\"13\" align=\"absmiddle\" src=\"/images/uninstall_disabled.png\" style=\"cursor: pointer;\">";
					}
					columnProperties.put("VALUE", url);
				}
			}
			if(columnAlias.equalsIgnoreCase("InvSW.SW_FAMILY")){
				// Families 3, 1 and 2 map to localized labels; any other value keeps the parent's
				// rendered value.
				Integer swFamily = (Integer)tableContext.getAssociatedPropertyValue("InvSW.SW_FAMILY");
				if(swFamily.intValue() == 3){
					columnProperties.put("VALUE", I18N.getMsg("dc.inv.common.Metro_Apps"));

				}else if(swFamily.intValue() == 1) {
					columnProperties.put("VALUE", I18N.getMsg("dc.inv.common.Desktop_Apps"));

				}else if(swFamily.intValue() == 2) {
					columnProperties.put("VALUE", I18N.getMsg("dc.common.OPERATING_SYSTEM"));

				}
			}
			else if(" ".equals(displayColumn))
			{
				// This blank-titled column is filled only when isExport is absent, so even
				// isExport=false empties it. The summary view sends a JSON payload, and other
				// views build a compliance icon.
				JSONObject payload = new JSONObject();
				if(isExport==null){
					String complains="";
					String rename="";
					Object compStatusObj = tableContext.getAssociatedPropertyValue("InvSWLicenseUsage.COMPLIANT_STATUS");
					Object swFamily = tableContext.getAssociatedPropertyValue("InvSW.SW_FAMILY");
					if(viewName.equals("InvSWSummary")){
						int complianceStatus = -1;
						// A missing status becomes -1 in the payload; the cast unboxes an Integer
						// and throws for any other type.
						if(compStatusObj != null){
							complianceStatus = (int) compStatusObj;
						}
						payload.put("complianceStatus",complianceStatus);
						
						String comments = (String)tableContext.getAssociatedPropertyValue("InvSW.COMMENTS");
						// Null, empty and "--" comments are all sent as an empty string.
						if(comments == null || "".equals(comments) || "--".equals(comments)){
							comments = "";
						}
						payload.put("comments",comments);
						columnProperties.put("PAYLOAD", payload);
						
					}else
					{
						// String.valueOf turns a null family into "null", so such rows reach the
						// compliance branch.
						if(viewName.equals("InvMetroAppDetails") ||  String.valueOf(swFamily).equalsIgnoreCase("3")){
							columnProperties.put("VALUE", rename);
						}
						else
						{
							if(compStatusObj != null){
								int compliantStatus = (int) compStatusObj;
								// Status 1 shows over-licensed, 0 under-licensed, 2 in compliance;
								// any other value, or no value, shows not available.
								if( compliantStatus == 1 ){
									rename="<span id=\"complianceStatusSpan"+sw_id+"\" onmouseover=\"javascript:showCustomMessage('"+I18N.getMsg("dc.wc.inv.common.Compliance_Status__Over_Licensed")+"', this, 'dccustomalert')\" onmouseout=\"hideCustomMessage()\"><img src=\"/images/over-license.gif\" height=\"13\" width=\"13\" border=\"0\" style=\"display: inline;\"/></span>";
									columnProperties.put("VALUE", rename);
								}else if(compliantStatus == 0){
									rename="<span id=\"complianceStatusSpan"+sw_id+"\" onmouseover=\"javascript:showCustomMessage('"+I18N.getMsg("dc.wc.inv.common.Compliance_Status__Under_Licensed")+"', this, 'dccustomalert')\" onmouseout=\"hideCustomMessage()\"><img src=\"/images/under-license.gif\" height=\"13\" width=\"13\" border=\"0\" style=\"display: inline;\"/></span>";
									columnProperties.put("VALUE", rename);
								}else if(compliantStatus == 2){
									
									rename="<span id=\"complianceStatusSpan"+sw_id+"\" onmouseover=\"javascript:showCustomMessage('"+I18N.getMsg("dc.wc.inv.common.Compliance_Status__In_Compliance")+"', this, 'dccustomalert')\" onmouseout=\"hideCustomMessage()\"><img src=\"/images/license-comp.gif\" height=\"13\" width=\"13\" border=\"0\" style=\"display: inline;\"/></span>";
									columnProperties.put("VALUE", rename);
								}else{
									rename="<span id=\"complianceStatusSpan"+sw_id+"\" onmouseover=\"javascript:showCustomMessage('"+I18N.getMsg("dc.wc.inv.common.Compliance_Status__Not_Available")+"', this, 'dccustomalert')\" onmouseout=\"hideCustomMessage()\"><img src=\"/images/not-avail.gif\" align=\"absmiddle\" height=\"13\" width=\"13\" border=\"0\" style=\"display: inline;\"/></span>";
									columnProperties.put("VALUE", rename);
								}
							}else{
								rename="<span id=\"complianceStatusSpan"+sw_id+"\" onmouseover=\"javascript:showCustomMessage('"+I18N.getMsg("dc.wc.inv.common.Compliance_Status__Not_Available")+"', this, 'dccustomalert')\" onmouseout=\"hideCustomMessage()\"><img src=\"/images/not-avail.gif\" align=\"absmiddle\" height=\"13\" width=\"13\" border=\"0\" style=\"display: inline;\"/></span>";
								columnProperties.put("VALUE", rename);
							}
						}
						
					}
				}else{
					columnProperties.put("VALUE", "");
				}
			}
			else if(I18N.getMsg("dc.common.LICENSE_TYPE").equals(displayColumn)){
				// The three checks are separate ifs but test distinct values, so at most one
				// applies; any other type stays "--".
				int licenceType = (int) tableContext.getAssociatedPropertyValue("InvSW.SW_TYPE");
				String rename = "--";
				if(licenceType == 0){
					rename = I18N.getMsg("dc.common.UNIDENTIFIED");
				}if(licenceType == 1){
					rename = I18N.getMsg("dc.inv.sw.COMMERCIAL");
				}if(licenceType == 2){
					rename = I18N.getMsg("dc.common.NON_COMMERCIAL");
				}
				columnProperties.put("VALUE", rename);
			}else if(I18N.getMsg("dc.inv.common.ACCESS_TYPE").equals(displayColumn)){
				int accessType = (int) tableContext.getAssociatedPropertyValue("InvSW.IS_USAGE_PROHIBITED");
				// Values other than the allowed and prohibited constants keep the not-assigned
				// label.
				String rename = I18N.getMsg("dc.common.NOT_ASSIGNED");
				if(accessType == InvStatusConstants.ACCESS_TYPE_ALLOWED){
					rename = I18N.getMsg("dc.inv.sw.ALLOWED");
				}else if(accessType == InvStatusConstants.ACCESS_TYPE_PROHIBITED){
					rename = I18N.getMsg("dc.common.PROHIBITED");
				}
				columnProperties.put("VALUE", rename);
			}else if(columnAlias.equalsIgnoreCase("InvSWComplianceType.DESCRIPTION")){
				String complaince = (String) tableContext.getAssociatedPropertyValue("InvSWComplianceType.DESCRIPTION");
				if (complaince != null){
					// Stored descriptions are passed through transformRemarks for localization; a
					// null value is written as null.
					complaince = I18NUtil.transformRemarks(complaince, null);
				}
				columnProperties.put("VALUE", complaince);
			}else if(columnAlias.equalsIgnoreCase("InvSWUsageType.SW_USAGE_TYPE")){
				String usageType = (String) tableContext.getAssociatedPropertyValue("InvSWUsageType.SW_USAGE_TYPE");
				if (usageType != null){
					usageType = I18NUtil.transformRemarks(usageType, null);
				}
				columnProperties.put("VALUE", usageType);
			}else if(columnAlias.equalsIgnoreCase("InvSWCategory.SW_CATEGORY_NAME")){
				String category = (String) tableContext.getAssociatedPropertyValue("InvSWCategory.SW_CATEGORY_NAME");
				if (category != null){
					category = I18NUtil.transformRemarks(category, null);
				}else{
					category = I18N.getMsg("dc.common.NOT_ASSIGNED");
				}
				columnProperties.put("VALUE", category);
			}else if(columnAlias.equalsIgnoreCase("SW_COUNT")){
				Object tableValue = tableContext.getAssociatedPropertyValue("SW_COUNT");
				int installationCount =0;
				if(tableValue != null){
					// The count is parsed through its string form, so a non-numeric value throws
					// and the cell becomes "--".
					installationCount = Integer.parseInt(String.valueOf(tableValue));
				}
				String value = "";
				// For example, 5 becomes a link calling showUSSDetailedView(sw_id) with text 5,
				// while 0, or any count during export, stays plain text.
				if(installationCount > 0 && isExport == null){
					value = "<a href=\"#\" onclick=\"javascript:showUSSDetailedView("+sw_id+");\">"+installationCount+"</a>";
				}else{
					value = Integer.toString(installationCount);
				}
				columnProperties.put("VALUE", value);
			}
			else if(!viewName.equalsIgnoreCase("InvSWSummary") && (columnAlias.equalsIgnoreCase("InvSW.DISPLAY_NAME") || columnAlias.equalsIgnoreCase("InvSWProhibitedExcReq.SOFTWARE_NAME"))){
				// Name columns outside InvSWSummary link to the software page keyed by managed
				// software id. Only the prohibited-exception name column leaves installedFormat
				// empty.
				String swID = tableContext.getAssociatedPropertyValue("InvManagedSW.MANAGED_SW_ID").toString();
				String value = "";
				String installedFormat = "";
				if(columnAlias.equalsIgnoreCase("InvSWProhibitedExcReq.SOFTWARE_NAME")){
					value = tableContext.getAssociatedPropertyValue("InvSWProhibitedExcReq.SOFTWARE_NAME").toString();
				}else{
					value = tableContext.getAssociatedPropertyValue("InvSW.DISPLAY_NAME").toString();
					installedFormat = tableContext.getAssociatedPropertyValue("InvSW.INSTALLED_FORMAT").toString();
				}
				Object swFamily = tableContext.getAssociatedPropertyValue("InvSW.SW_FAMILY");

				// The name is HTML-encoded only when it is wrapped in markup; exports keep the raw
				// text.
				if(isExport==null){
					value = IAMEncoder.encodeHTML(value);
					String url="/inventoryTab.do?actionToCall=showInventoryHomePage#/dc/inventory/software/" + swID;
					// The search view also calls resetDefaultPage before navigating.
					if(viewName.equalsIgnoreCase("InvSWSummarySearch")){
						value="<a onclick=\"javascript:resetDefaultPage()\" href=\""+url+"\">"+value+"</a>";
					}
					else
					{
						value="<a href=\""+url+"\">"+value+"</a>";
					}
				}
				columnProperties.put("VALUE", value);
			}else if(columnAlias.equalsIgnoreCase("InvSWSummary.SW_COUNT")){
				// A missing count shows "0"; it links to the same software page unless exporting.
				String swID = tableContext.getAssociatedPropertyValue("InvManagedSW.MANAGED_SW_ID").toString();
				Object tableValue = tableContext.getAssociatedPropertyValue("InvSWSummary.SW_COUNT");
				String value = "0";
				if(tableValue != null){
					value = tableValue.toString();
				}
				if(isExport==null){
					String url="/inventoryTab.do?actionToCall=showInventoryHomePage#/dc/inventory/software/" + swID;
					value="<a href=\""+url+"\">"+value+"</a>";
				}
				columnProperties.put("VALUE", value);
			}else if(columnAlias.equalsIgnoreCase("InvTechSWSummary.SW_COUNT")){
				String swID = tableContext.getAssociatedPropertyValue("InvManagedSW.MANAGED_SW_ID").toString();
				Object tableValue = tableContext.getAssociatedPropertyValue("InvTechSWSummary.SW_COUNT");
				String value = "0";
				if(tableValue != null){
					value = tableValue.toString();
				}
				String installedFormat = tableContext.getAssociatedPropertyValue("InvSW.INSTALLED_FORMAT").toString();
				Object swFamily = tableContext.getAssociatedPropertyValue("InvSW.SW_FAMILY");
				// The technician count is linked only in the search and prohibited-software
				// configuration views; elsewhere it stays plain text.
				if(isExport==null && viewName!= null && (viewName.equalsIgnoreCase("InvSWSummarySearch") || viewName.equalsIgnoreCase("InvConfigProhbSWView")) ){
					String url="/inventoryTab.do?actionToCall=showInventoryHomePage#/dc/inventory/software/" + swID;
					if(viewName.equalsIgnoreCase("InvSWSummarySearch")){
						value="<a onclick=\"javascript:resetDefaultPage()\" href=\""+url+"\">"+value+"</a>";
					}else{
						value="<a href=\""+url+"\">"+value+"</a>";
					}
				}
				
				columnProperties.put("VALUE", value);
		    }else if(columnAlias.equalsIgnoreCase("checkbox")){
			// The checkbox cell gets an isDisabled payload. In the summary view family 3 rows are
			// disabled, in computers-by-software rows whose OS_PLATFORM is not 1 are disabled, and
			// other views leave it false.
			JSONObject val = new JSONObject();
			boolean status = false;
			if(viewName.equals("InvSWSummary")){
				// A null family or platform throws here, and the catch writes "--" instead of the
				// payload.
				Integer softwareFamily = (Integer)tableContext.getAssociatedPropertyValue("InvSW.SW_FAMILY");
				if(softwareFamily.equals(3)){
					status = true;
				}
			}else if(viewName.equals("InvComputersBySW")){
				Integer osPlatForm = (Integer)tableContext.getAssociatedPropertyValue("Computer.OS_PLATFORM");
				if(!osPlatForm.equals(1)){
					status = true;
				}
			}					
			val.put("isDisabled",status);
			columnProperties.put("PAYLOAD",val);
		    }
			
		} catch(Exception ex) {
			out.log( Level.WARNING,"Inventory Management : Exception occured while rendering cell value for inventory softwares view ",ex);
			// The attributes map is fetched again because the try block's variable is out of scope
			// here.
			HashMap columnProperties = tableContext.getRenderedAttributes();
			columnProperties.put("VALUE","--");	
		}	
	}
	
	/**
	 * Joins the newline-separated parts of message with <br /> and returns "" for null. For
	 * example, "a\nb" gives "a<br />b". Leading empty parts add no break because newMessage is
	 * still empty, and split drops trailing empty parts.
	 */
	private String getJSString(String message)
	{
		
		String newMessage="";
		
		if(message != null){
			String[] messageSplit=message.split("\n");
			int length=messageSplit.length;
			for (int i=0;i<length;i++){
				String msgPart=messageSplit[i];
				String realMsgPart=msgPart;
				int len=msgPart.length();
				// substring(0, len) takes the whole part, so each part is kept unchanged.
				if(i != length-1)
					realMsgPart=msgPart.substring(0,len);
				if("".equals(newMessage)){
					newMessage=realMsgPart;
				}
				else{
					newMessage=newMessage+"<br />"+realMsgPart;
				}
			}
			
		}
			return newMessage;
	}
}
