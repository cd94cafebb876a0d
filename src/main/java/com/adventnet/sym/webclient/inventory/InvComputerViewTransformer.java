/*
 * Customizes header and cell rendering for inventory computer tables on top of the role-checking
 * base transformer. Each render method lets the superclass render first, then replaces the "VALUE"
 * entry of the context's rendered-attribute map for particular columns. A non-null isExport
 * request parameter turns off interactive markup such as checkboxes, help icons and links, and the
 * Inventory_Write role gates the selection and edit controls. The summary views
 * InvComputersSummary and InvAllComputersSummary are handled on their own. In those views headers
 * keep the superclass output, and the icon column gets a resource id and a JSON payload instead of
 * HTML. Two private helpers escape computer names before they are placed into HTML and JavaScript
 * string literals.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class InvComputerViewTransformer extends RolecheckerTransformer {
	
	static String className = InvComputerViewTransformer.class.getName();
	static Logger logger = Logger.getLogger(className);
	
	@Override
	public void renderHeader(TransformerContext tableContext) throws Exception {
		logger.log(Level.FINE,"Entered into InvComputerViewTransformer.renderHeader()");
		
		// Runs first so the attribute map already holds the default header, which this method
		// replaces only for the checkbox, owner and location columns.
		super.renderHeader(tableContext);
		
		ViewContext viewCtx = tableContext.getViewContext();
		HttpServletRequest request = viewCtx.getRequest();
		String isExport = request.getParameter("isExport");
		
		HashMap headerProperties = tableContext.getRenderedAttributes();
		String columnDisplayName = tableContext.getDisplayName();
		
		String displayName = tableContext.getDisplayName();
		String propertyName = tableContext.getPropertyName();
		String viewName = viewCtx.getUniqueId();
		
		// In the two summary views every header stays as the superclass rendered it, and none of
		// the overrides below apply.
		if(!(viewName.equalsIgnoreCase("InvComputersSummary") || (viewName.equalsIgnoreCase("InvAllComputersSummary")) )){
			// The checkbox column is matched by its localized display name, so the match depends
			// on the text of dc.common.CHECKBOX_COLUMN in the current locale.
			if(columnDisplayName.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN")))
			{
				// The header stays empty during export or for users without Inventory_Write.
				// Otherwise it becomes a select-all box that calls selectAllObjects.
				String checkAll="";
				Long technicianID = SYMClientUtil.getLoginId(request);
				if(isExport == null && DCCoreUserHandler.isUserInRole(technicianID,"Inventory_Write")){
					checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked)\">";
				}
				headerProperties.put("VALUE",checkAll);
			}
			
			// The owner and location headers get an inline help icon whose onclick passes a
			// localized title and message to showInvHelp. On export only the plain display name is
			// written.
			if(propertyName.equals("ManagedComputerExtn.OWNER"))
			{
				if (isExport == null) {
					displayName = displayName + "&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\""
							+ " src=\"/images/help_small.gif\" id=\"ownerConf\""
							+ " alt=\"Help\" style=\"cursor: pointer;\" onclick=\"showInvHelp('&nbsp;&nbsp;"
							+ I18N.getMsg("desktopcentral.som.show_help_owner_field_title")
							+ "','"
							+ I18N.getMsg("desktopcentral.som.show_help_owner_field_msg") 
							+ "',this,true);\"/>";
				}
				headerProperties.put("VALUE",displayName);
			}
			else if (propertyName.equals("ManagedComputerExtn.LOCATION"))
			{
				if (isExport == null) {
					displayName = displayName + "&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\""
							+ " src=\"/images/help_small.gif\" id=\"locationConf\""
							+ " alt=\"Help\" style=\"cursor: pointer;\" onclick=\"showInvHelp('&nbsp;&nbsp;"
							+ I18N.getMsg("desktopcentral.som.show_help_location_field_title")
							+ "','"
							+ I18N.getMsg("desktopcentral.som.show_help_location_field_msg") 
							+ "',this,true);\"/>";
				}
				headerProperties.put("VALUE",displayName);
			}
			
		}
		logger.log(Level.FINE,"Finished Executing InvComputerViewTransformer.renderHeader()");
		
	}
	
	@Override
	public void renderCell(TransformerContext tableContext) {
		logger.log(Level.FINE,"Entered into InvComputerViewTransformer.renderCell()");
		try
		{
			// Runs first so the VALUE written by the superclass stays in place for any column not
			// matched below, and for the computer-name column during export.
			super.renderCell(tableContext);
			HttpServletRequest request = tableContext.getRequest();
			String isExport = request.getParameter("isExport");
			Long technicianID = SYMClientUtil.getLoginId(request);
					
				
			HashMap columnProperties = tableContext.getRenderedAttributes();
			
			// If RESOURCE_ID is null, unboxing to long throws, and the catch block below turns the
			// cell into an empty string.
			long resourceID = (Long)tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
			String compName = (String)tableContext.getAssociatedPropertyValue("Resource.NAME");
			String displayName = tableContext.getDisplayName();
			String columnAlias = tableContext.getPropertyName();
			ViewContext viewContext = tableContext.getViewContext();
			String viewName = viewContext.getUniqueId();
			//added toolID for the feed custom data for computers tool
			String toolID = request.getParameter("toolID");
			
			logger.log(Level.FINE,"Inventory Management : Render Cell For Computer : "+compName+" and Column : "+columnAlias);
			
			// A single-space display name marks the icon column. In the summary views, writers get
			// the numeric resource id plus PAYLOAD {"view":{"name":viewName}} instead of HTML.
			if((" ".equalsIgnoreCase(displayName)) && (viewName.equalsIgnoreCase("InvComputersSummary") ||(viewName.equalsIgnoreCase("InvAllComputersSummary")))){
				
				displayName = tableContext.getPropertyName();
				
				if(columnAlias.equalsIgnoreCase("icons_column1"))
				{
					if(isExport==null && DCCoreUserHandler.isUserInRole(technicianID,"Inventory_Write")){
						columnProperties.put("VALUE",resourceID);
						JSONObject payload = new JSONObject();
						JSONObject view = new JSONObject();
						view.put("name", viewName);
						payload.put("view", view);
						columnProperties.put("PAYLOAD",payload);
					}else{
						columnProperties.put("VALUE","");
					}
				}
			}
			else
			{
				// In other views the blank-named icon column gets an edit icon that calls
				// editComputerInfo with the resource id and view name. A mouseover tooltip is also
				// added.
				if(" ".equalsIgnoreCase(displayName))
				{
					if(columnAlias.equalsIgnoreCase("icons_column1"))
					{
						if(isExport==null && DCCoreUserHandler.isUserInRole(technicianID,"Inventory_Write")){
							// The computer name is HTML-escaped before it goes into the localized
							// message. The whole message is then JavaScript-escaped because it
							// sits inside a single-quoted argument of showCustomMessage.
							String html = "<span id=\"editInfoSpan"+resourceID+"\" onmouseover=\"javascript:showCustomMessage(\'"+escapeJsString(I18N.getMsg("dc.wc.inv.compDetails.ADDITIONAL_INFO",new Object[]{escapeHtml(compName)}))+"\', this, 'dccustomalert')\" onmouseout=\"hideCustomMessage()\"><img src=\"/images/edit_icon.gif\" width=\"18\" height=\"15\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" style=\"cursor: pointer;\" onclick=\"javascript:editComputerInfo("+resourceID+", '"+viewName+"')\"></span>";
							columnProperties.put("VALUE",html);
						}
						else{
							columnProperties.put("VALUE","");
						}
					}
				}
				else if(columnAlias.equalsIgnoreCase("checkbox"))
				{
					if(isExport==null && DCCoreUserHandler.isUserInRole(technicianID,"Inventory_Write")){
						columnProperties.put("VALUE",resourceID);
					}else{
						columnProperties.put("VALUE","");
					}
				}
				else if(columnAlias.equalsIgnoreCase("checkbox_column1"))
				{
					if(isExport==null && DCCoreUserHandler.isUserInRole(technicianID,"Inventory_Write")){
						String html = "<input type=\"checkbox\" value=\""+resourceID+"\" name=\"object_list\" onclick=\"javascript:selectDeselectGlobalCheck(this)\">";
						// A checkbox_column1 cell in a summary view reaches this branch when its
						// display name is not blank. It gets an extra data-ccvalue attribute
						// holding the same id.
						if(viewName.equalsIgnoreCase("InvComputersSummary") ||(viewName.equalsIgnoreCase("InvAllComputersSummary"))){
							html = "<input type=\"checkbox\" data-ccvalue=\""+resourceID+"\" value=\""+resourceID+"\" name=\"object_list\" onclick=\"javascript:selectDeselectGlobalCheck(this)\">";
						}
						columnProperties.put("VALUE",html);
					}else{
						columnProperties.put("VALUE","");
					}
				}
				else if(I18N.getMsg("dc.common.COMP_NAME").equalsIgnoreCase(displayName) || I18N.getMsg("dc.common.COMPUTER").equalsIgnoreCase(displayName))
				{
					Long resID = (Long)tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");						
					// For resID 42 the base URL is
					// /inventoryTab.do?actionToCall=showInventoryHomePage#/dc/inventory/computers/42/summary?.
					// The InvUserSpecificSW view appends Reports tree parameters, and a request
					// without toolID appends Admin tree parameters.
					String url = "/inventoryTab.do?actionToCall=showInventoryHomePage#/dc/inventory/computers/"+resID+"/summary?";
					if(viewName.equalsIgnoreCase("InvUserSpecificSW")){
						url+="&selectedTreeElem=1201&selectedTab=Reports&reportCategory=200";
						toolID = "";
					}
					else if(toolID == null){
						url+="&selectedTreeElem=Feed Custom Data for Computers&selectedTab=Admin&reportCategory=201";
					}
					// When isPMP() is true, the URL is replaced entirely with a vulReport link,
					// and any parameters appended above are dropped.
					if(CustomerInfoUtil.isPMP())
					{
						url="vulReport.do?actionToCall=showPatches&resourceId="+resID+"&fromVulSystems=true&selectedTreeElem=scanNetwork";
					}
					// During export VALUE is not overwritten here, so the superclass value is
					// kept.
					if(isExport == null)
					{
						if(viewName.equalsIgnoreCase("InvComputersCustomDataSearch"))
						{
							compName = "<a onclick=\"javascript:resetDefaultPage()\" href=\""+url+"\">"+escapeHtml(compName)+"</a>";
						}
						else
						{
							compName = "<a href=\""+url+"\">"+escapeHtml(compName)+"</a>";
						}
						columnProperties.put("VALUE", compName);
						
					}
					logger.log(Level.INFO,"Computer name : url constructed : "+compName);
				}
				else if(I18N.getMsg("dc.common.YEAR_OF_INSTALLATION").equals(displayName))
				{
					Integer yearOfInstall = (Integer)tableContext.getAssociatedPropertyValue("InvComputer.YEAR_OF_INSTALLATION");
					// A null or zero year renders as "Not Available".
					if(yearOfInstall != null && (yearOfInstall.compareTo(0)!=0)) 
					{
						columnProperties.put("VALUE", yearOfInstall);
					}
					else
					{
						columnProperties.put("VALUE", "Not Available");
					}
				}	
	
			}
		}
		catch(Exception ex)
		{
			// Any failure while rendering a cell is logged and blanks that cell instead of
			// propagating to the table renderer.
			logger.log(Level.WARNING,"Inventory Management : Exception occured while rendering cell value for inventory computers view ");
			ex.printStackTrace();
			HashMap columnProperties = tableContext.getRenderedAttributes();
			columnProperties.put("VALUE", "");
		}
			
	}
	
	/**
	 * Replaces the five characters <, >, &, " and ' with entities and copies everything else. For
	 * example, a&"b becomes a&amp;&quot;b. Null input returns null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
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
	
	private static String escapeJsString(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	/**
	 * During export the checkbox column, matched by localized name, and icons_column1, matched by
	 * alias, are dropped from the output entirely. All other columns are decided by the
	 * superclass.
	 */
	protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception{
		
		ViewContext viewCtx = tableContext.getViewContext();
		HttpServletRequest request = viewCtx.getRequest();
		String displyColumn = tableContext.getDisplayName();
		String isExport = request.getParameter("isExport");
		
		if((isExport !=null) &&  (displyColumn.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))))
		{
			return false;
		}

		
		
		String columnAlias = tableContext.getPropertyName();
		if((isExport !=null) &&  (columnAlias.equalsIgnoreCase("icons_column1")))
		{
			return false;
		}	
		return super.checkIfColumnRendererable(tableContext);
	}
}
