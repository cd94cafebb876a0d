/*
 * Post-processes the values that the inventory report tables render, after DefaultTransformer has
 * filled in each header and cell. Both methods take the rendered-attributes map from the
 * TransformerContext and overwrite its "VALUE" entry. The rule is picked by the request's toolID
 * and isExport parameters, the view's unique id, or the column's property or display name. Byte
 * counts become scaled numbers, computer names become links, blank user names become SYSTEM, and
 * three share-permission flags are merged into one text. Any exception while rendering a cell is
 * logged and the cell shows "--".
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.common.SYMClientUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

public class InvReportsColumnTransformer extends DefaultTransformer {
	
	static String className=InvReportsColumnTransformer.class.getName();
	
	static Logger out= Logger.getLogger(className);
	
	
	/**
     * Renders the column Header for specified TableContext
     *
     * @param tableContext is the TableContext
     *
     * @throws Exception The Exception
     */
	public void renderHeader(TransformerContext tableContext) throws Exception {
		// The parent fills headerProperties first; the branches below only replace its VALUE
		// entry.
		super.renderHeader(tableContext);	
		HttpServletRequest request = tableContext.getRequest();
		String isExport = request.getParameter("isExport");
        String viewId = request.getParameter("toolID");
        HashMap headerProperties = tableContext.getRenderedAttributes();			
        String displayName = tableContext.getDisplayName();
        // Help icons are added only for toolID 2201 when the page is not an export (isExport
        // absent or "false"), so exported headers keep plain text.
        if(viewId!=null &&Integer.parseInt(viewId) == 2201 && (isExport==null || isExport.equals("false"))) {
			if(displayName.equals(I18N.getMsg("dc.common.MAPPED_USER_NAME")) ){
				// The label and help text go into a single-quoted showHelp call inside a
				// double-quoted onclick attribute.
				displayName = displayName+"&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" alt=\"Help\" style=\"cursor: pointer;\" onclick=\"showHelp('&nbsp;"+I18N.getMsg("dc.common.MAPPED_USER_NAME")+"','"+I18N.getMsg("dc.common.MAPPED_USER_NAME_HELP")+"',this,true);\"/>";
				headerProperties.put("VALUE", displayName);	
			}
			if(displayName.equals(I18N.getMsg("dc.common.ACTIVE_USER")) ){
				displayName = displayName+"&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" alt=\"Help\" style=\"cursor: pointer;\" onclick=\"showHelp('&nbsp;"+I18N.getMsg("dc.common.ACTIVE_USER")+"','"+I18N.getMsg("dc.common.ACTIVE_USER_HELP")+"',this,true);\"/>";
				headerProperties.put("VALUE", displayName);	
			}	
        }
	}
	
	public void renderCell(TransformerContext tableContext) {	
		out.log(Level.FINE,"Inventory Management : renderCell in InvReportsColumnTransformer");
		try {
			// The parent renders first, so VALUE holds the column's string before the conversions
			// below read and replace it.
			super.renderCell(tableContext);
			HashMap columnProperties = tableContext.getRenderedAttributes();	
			HttpServletRequest request = tableContext.getRequest();
			Long technicianID = SYMClientUtil.getLoginId(request);
			String displyColumn = tableContext.getDisplayName();		
			String columnAlias = tableContext.getPropertyName();
			String viewName = tableContext.getViewContext().getUniqueId();
            String isExport = request.getParameter("isExport");
			
			// These four OS memory columns are divided by 1024 with long division, so 5000 becomes
			// 4 and the remainder is dropped. A null or non-numeric VALUE throws, and the catch
			// below shows "--".
			if (columnAlias.equals("InvComputerOSRel.VIRTUAL_MEMORY") || columnAlias.equals("InvComputerOSRel.FREE_VIRTUAL_MEMORY") || 
					columnAlias.equals("InvComputerOSRel.VISIBLE_MEMORY") ||columnAlias.equals("InvComputerOSRel.FREE_VISIBLE_MEMORY")) {				
				String totalMem_str = (String)columnProperties.get("VALUE");
				long totalMemory_B = new Long(totalMem_str);
				long totalMemory_MB = totalMemory_B/1024; 												
				columnProperties.put("VALUE",totalMemory_MB);
			}
			
			// RAM and the two disk columns matched by display name are divided by 1024*1024, e.g.
			// 3221225472 becomes 3072.
			if (columnAlias.equals("InvComputer.TOTAL_RAM_MEMORY") || "Total Disk Size (MB)".equals(displyColumn) || "Free Disk Space (MB)".equals(displyColumn) ) {
				String totalMem_str = (String)columnProperties.get("VALUE");
				long totalMemory_B = new Long(totalMem_str);
				long totalMemory_MB = totalMemory_B/(1024*1024); 												
				columnProperties.put("VALUE",totalMemory_MB);
			}
			
			// Divided by 1024^3 as a double and rounded to at most two decimals, e.g. 1000000000
			// gives 0.9313..., which formats as "0.93" and is stored back as the double 0.93.
			if (columnAlias.equals("InvComputer.TOTAL_SIZE_GB") || columnAlias.equals("InvComputer.FREE_SPACE_GB") || columnAlias.equals("InvMappedLogicalDisk.SIZE") || columnAlias.equals("InvMappedLogicalDisk.FREE_SPACE")) {
				String totalMem_str =(String)columnProperties.get("VALUE");
				double totalMemory_B = new Double(totalMem_str);
				double totalMemory_GB = totalMemory_B/(1024*1024*1024); 
				DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
				// Forcing '.' as the decimal separator keeps the formatted text readable by
				// Double.valueOf under locales that write a comma.
				otherSymbols.setDecimalSeparator('.');
				otherSymbols.setGroupingSeparator(',');
				DecimalFormat df = new DecimalFormat("#.##",otherSymbols);
				totalMemory_GB=Double.valueOf(df.format(totalMemory_GB));
				columnProperties.put("VALUE",totalMemory_GB);				
			}
			if (viewName.equalsIgnoreCase("InvLicToResMapping") && columnAlias.equalsIgnoreCase("Resource.NAME"))
			{
				String computerName=(String)columnProperties.get("VALUE");

				// The row's resource id builds the inventory details URL.
				Long resourceID = (Long)tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
                String detailsPageUrl = "/inventoryTab.do?actionToCall=showInventoryHomePage#/dc/inventory/computers/" + resourceID + "/summary";
				
				// On the page the name is HTML-encoded inside the anchor; exports keep the plain
				// name.
				if (isExport == null || isExport.equals("false")) {
					computerName = "<a href=\"" + detailsPageUrl + "\">" + DMIAMEncoder.encodeHTML(computerName) + "</a>";
				}
				columnProperties.put("VALUE", computerName);			
			}
			// In the two computer summary views the name becomes an Ember route link only when the
			// logged-in technician manages that computer; otherwise the parent's VALUE stays.
			if ( (viewName.equalsIgnoreCase("InvComputersSummary") || viewName.equalsIgnoreCase("InvAllComputersSummary") ) && columnAlias.equalsIgnoreCase("Resource.NAME") )
			{
				Object data = tableContext.getPropertyValue();
				if (isExport == null || isExport.equals("false")) {					
					String computerName=(String)columnProperties.get("VALUE");

					Long resourceID = (Long)tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
					boolean isManaging = DCCoreUserHandler.isUserManagingComputer(technicianID, resourceID);
					if(isManaging) {
						JSONObject payload = new JSONObject();
						JSONObject link = new JSONObject();
						link.put("route", "dc.inventory.computers.computer");
						link.put("urlParams", resourceID);
						payload.put("link", link);
						SYMClientUtil.renderResourceActionEmber(tableContext, columnProperties, data, String.valueOf(resourceID), payload);
					}
				}
			}
			// Null, empty, "-" and "--" user names are all shown as SYSTEM.
			if (columnAlias.equals("InvSystemUsers.NAME"))
			{
				String userName=(String)columnProperties.get("VALUE");
				if (userName == null || userName.equalsIgnoreCase("-") || userName.equalsIgnoreCase("") || userName.equalsIgnoreCase("--"))
					userName = "SYSTEM";
				columnProperties.put("VALUE", userName);			
			}
			// The READ cell shows the row's combined permissions: each of READ, WRITE and
			// FULL_CONTROL equal to "Allow" adds its label in that order. Allow/Deny/Allow gives
			// "Read, Full Control", and no Allow gives an empty cell.
			if(columnAlias.equals("InvSharePermissions.READ"))
			{
				String columnValue = "";
				
				String read=(String)columnProperties.get("VALUE");
				String write=(String)tableContext.getAssociatedPropertyValue("InvSharePermissions.WRITE");
				String fullControl=(String)tableContext.getAssociatedPropertyValue("InvSharePermissions.FULL_CONTROL");
				
				if(read!=null && read.equals("Allow"))
				{
					if(columnValue.equals(""))
					{
						columnValue+= "Read";
					}
					else
					{
						columnValue+= "," +"Read";
					}
				}
				if(write!=null && write.equals("Allow"))
				{
					if(columnValue.equals(""))
					{
						columnValue+= "Write";
					}

					else
					{
						columnValue+= ", "+"Write";
					}
				}
				if(fullControl!=null && fullControl.equals("Allow"))
				{
					if(columnValue.equals(""))
					{
						columnValue+= "Full Control";
					}
					else
					{
						columnValue+= ", " +"Full Control";
					}
				}				
				columnProperties.put("VALUE", columnValue);			
			}
		} catch (Exception ex) {
			//Log exception stack trace
			out.log(Level.WARNING,"Inventory Management : Exception while rendering cell values for Inventory Reports ", ex);
			
			//Replace the cell value with DataNotAvailble
			HashMap columnProperties = tableContext.getRenderedAttributes();
			// Any failure above, such as a bad number or a wrong cast, leaves this cell as "--"
			// instead of stopping the table.
			columnProperties.put("VALUE", "--");
		}
		out.log(Level.FINE,"Inventory Management : Finished executing renderCell in InvReportsColumnTransformer");
	}
}
