/*
 * Renders header and cells for inventory scan-status table views. Each method first lets the
 * parent transformer render, then overwrites the "VALUE" rendered attribute. The isExport request
 * parameter switches every branch: when it is absent the output is HTML (checkboxes, links, status
 * icons), and when it is present the output is plain text or empty. renderCell reads the row's
 * resource and scan values, then chooses its output by the column's property name. Any exception
 * during a cell turns that cell into "--".
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import com.adventnet.sym.server.inventory.InvStatusConstants;

public class InventoryScanColumnTransformer extends NewViewRolecheckerTransformer {

	static String className = InventoryScanColumnTransformer.class.getName();
	static Logger out = Logger.getLogger(className);

	/**
	 * Replaces &, <, >, double and single quotes with entities and returns null for null; "R&D<1>"
	 * becomes "R&amp;D&lt;1&gt;". Used for the computer name and domain that go into HTML text and
	 * attributes.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;//No I18N
				case '<': sb.append("&lt;"); break;//No I18N
				case '>': sb.append("&gt;"); break;//No I18N
				case '"': sb.append("&quot;"); break;//No I18N
				case '\'': sb.append("&#39;"); break;//No I18N
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void renderHeader(TransformerContext tableContext) throws Exception
	{
		out.log(Level.FINE, "Entered into InventoryScanColumnTransformer.renderHeader()"); //No I18N
		// The parent renders first so the values set below replace its output.
		super.renderHeader(tableContext);

		ViewContext viewCtx = tableContext.getViewContext();
		HttpServletRequest request = viewCtx.getRequest(); 
		String isExport = request.getParameter("isExport"); //No I18N

		HashMap headerProperties = tableContext.getRenderedAttributes();
		String checkbox = tableContext.getDisplayName();

		// The header is matched by the localized display name, so it only gets the select-all box
		// when both use the same message key.
		if(checkbox.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))){//No I18N
			String checkAll = "";			
			// During export the header value is an empty string, so no checkbox markup reaches the
			// exported file.
			if(isExport==null)
			{				
				checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\""+I18N.getMsg("dc.wc.inv.common.SelectAll")+"\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked)\">";//No I18N									
			}
			headerProperties.put("VALUE",checkAll); //No I18N
		}
		out.log(Level.FINE, "Finished Executing InventoryScanColumnTransformer.renderHeader()"); //No I18N

	}

	@Override
	public void renderCell(TransformerContext tableContext){
		out.log(Level.FINE, "Entered into InventoryScanColumnTransformer.renderCell()"); //No I18N
		try
		{
			super.renderCell(tableContext);
			HttpServletRequest request = tableContext.getRequest();
			String isExport = request.getParameter("isExport");
			ViewContext vc = tableContext.getViewContext();		
			String viewID = vc.getUniqueId();
			HashMap columnProperties = tableContext.getRenderedAttributes();
			// Defaults used when a view does not supply a column. For InvSystemsWithProhSWDetails
			// only the resource id is read, so the other fields keep these values.
			long resourceID=0;
			Integer agentStatus=0;
			Integer scanStatus=0;
			String remarks = "";
			String domain="";
			String compName="";
			if(viewID.equalsIgnoreCase("InvSystemsWithProhSWDetails")){
				// The Long is unboxed into a long, so a null id throws and the cell is rendered as
				// "--" by the catch below.
				resourceID = (Long) tableContext.getAssociatedPropertyValue("ManagedComputer.RESOURCE_ID");
			} else {
				resourceID = (Long) tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
				agentStatus = (Integer) tableContext.getAssociatedPropertyValue("ManagedComputer.INSTALLATION_STATUS");
				scanStatus = (Integer) tableContext.getAssociatedPropertyValue("InvClientScanStatus.SCAN_STATUS");
				remarks = (String) tableContext.getAssociatedPropertyValue("InvClientScanStatus.REMARKS");
				domain = (String) tableContext.getAssociatedPropertyValue("Resource.DOMAIN_NETBIOS_NAME");
				compName = (String) tableContext.getAssociatedPropertyValue("Resource.NAME");
			}

			String displyColumn = tableContext.getDisplayName();
			out.log(Level.FINE, "Render Cell For Computer : "+resourceID+" and Column : "+displyColumn);
			String columnalais = tableContext.getPropertyName();
			if(columnalais.equals("InvClientScanStatus.REMARKS")){
				boolean isErr = false;
				Integer status = (Integer) tableContext.getAssociatedPropertyValue("InvClientScanStatus.SCAN_STATUS");
				if(status!=null){
					int installStatus = status.intValue();
					if(installStatus==0){//a failed scan is rendered as an error remark
						isErr = true;
					}
				}
				Object data = tableContext.getPropertyValue();
				if(isExport==null) {
					// The on-screen remarks come from the cell's own value and are rendered with a
					// KB link; the export branch below uses the REMARKS value read earlier
					// instead.
					SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, null,isErr);
				} else {
					String val = I18NUtil.transformRemarks(remarks,null);
					columnProperties.put("VALUE", val);//No I18N				
				}
			}

			if(columnalais.equals("Resource.NAME")) {
				String url = "";
				String goBackURL = "";
				// For InvComputersBySW the name links to the computer page through a route payload
				// whose urlParams is the resource id.
				if(viewID.equals("InvComputersBySW") && isExport == null) 
				{
					Object data = tableContext.getPropertyValue();
					JSONObject payload = new JSONObject();
					JSONObject link = new JSONObject();
					link.put("route", "dc.inventory.computers.computer");//No OI18N
					link.put("urlParams", resourceID);//No OI18N
					payload.put("link", link);//No OI18N
					SYMClientUtil.renderResourceActionEmber(tableContext, columnProperties, data, String.valueOf(resourceID), payload);
				}
				else
				{
					// && binds tighter than ||, so InvCompByProhbSWDetailView enters this branch
					// even during export; there it builds no link and returns, leaving the
					// parent's rendering.
					if(isExport == null && viewID.equals("InvCompByProhbSWView")|| viewID.equals("InvCompByProhbSWDetailView"))
					{
						goBackURL += "/inventoryTab.do?actionToCall=showInventoryHomePage#/dc/inventory/computers/"+resourceID+"/summary";
						if(isExport == null) {
							// The computer name from the row is escaped before it goes into the
							// link text.
							url =	"<a href=\""+goBackURL+"\">"+escapeHtml(compName)+"</a>"; 
							SYMClientUtil.renderResourceAction(tableContext, columnProperties, compName, String.valueOf(resourceID), url);
						}
						return;
					}
					if(isExport == null) {
						Object data = tableContext.getPropertyValue();
						String compDisplayName = (String) columnProperties.get("VALUE"); //No I18N
						String temp = "";
						// The trimmed value is preferred over VALUE as link text; both are
						// inserted as they are.
						String trimmedVal = (String) columnProperties.get("TRIMMED_VALUE"); //No I18N
						goBackURL += "/inventoryTab.do?actionToCall=showInventoryHomePage#/dc/inventory/computers/"+resourceID+"/summary";
						if(trimmedVal != null){	
							// In the summary search view the link also calls resetDefaultPage when
							// clicked.
							if(viewID.equalsIgnoreCase("InvComputersSummarySearch")){
								url =	temp+"<a onclick=\"javascript:resetDefaultPage()\" href=\""+goBackURL+"\">"+trimmedVal+"</a>";  //No I18N
							}else{
								url =	temp+"<a href=\""+goBackURL+"\">"+trimmedVal+"</a>";  //No I18N
							}
						}else{
							if(viewID.equalsIgnoreCase("InvComputersSummarySearch")){
								url =	temp+"<a onclick=\"javascript:resetDefaultPage()\" href=\""+goBackURL+"\">"+compDisplayName+"</a>";  //No I18N
							}else{
								url =	temp+"<a href=\""+goBackURL+"\">"+compDisplayName+"</a>";  //No I18N
							}
						}
						SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, String.valueOf(resourceID), url);
					}
				}
			}
			if(columnalais.equals("checkbox_column"))
			{
				if(isExport == null)
				{
					// The checkbox carries the resource id as its value and the escaped domain as
					// an attribute; export empties the cell.
					String rename = "<table><tr><td nowrap><input type=\"checkbox\" value=\""+resourceID+"\" name=\"object_list\" domain=\""+escapeHtml(domain)+"\" onclick=\"\"></td></tr></table>";//No I18N
					columnProperties.put("VALUE",rename);
				}
				else
					columnProperties.put("VALUE", "");
			}
			if(columnalais.equals("InvClientScanStatus.SCAN_STATUS"))
			{
				// The final else belongs to this null check because the inner chain ends in its
				// own else, so null and unmatched statuses both show "not scanned". Each known
				// status gets an icon and label on screen, or only its localized text on export.
				if(scanStatus!=null)
					if(scanStatus==InvStatusConstants.SCAN_FAILED)
					{
						if(isExport==null)
							remarks = "<img src=\"/images/failureicon.gif\" title="+I18N.getMsg("dc.common.SCANNING_FAILED")+" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" ><span class=\"bodytextbig\">"+I18N.getMsg("dc.db.config.status.failed")+"</span>";//No I18N
						else
							remarks = I18N.getMsg("dc.common.SCANNING_FAILED");//No I18N
					}
					else if(scanStatus==InvStatusConstants.SCAN_IN_PROGRESS)
					{
						if(isExport==null)
							remarks = "<img src=\"/images/s_progressbar.gif\" title="+I18N.getMsg("dc.common.SCANNING_IN_PROGRESS")+" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" ><span class=\"bodytextbig\">"+I18N.getMsg("dc.db.config.status.in_progress")+"</span>";//No I18N
						else
							remarks = I18N.getMsg("dc.common.SCANNING_IN_PROGRESS");//No I18N
					}
					else if(scanStatus==InvStatusConstants.SCAN_INITIATED)
					{
						if(isExport==null)
							remarks = "<img src=\"/images/legend_status_inprogress.gif\" title="+I18N.getMsg("dc.common.SCANNING_INITIATED")+" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" ><span class=\"bodytextbig\">"+I18N.getMsg("dc.db.config.status.initiated")+"</span>";//No I18N
						else
							remarks = I18N.getMsg("dc.common.SCANNING_INITIATED");//No I18N
					}
					else if(scanStatus==InvStatusConstants.SCAN_SUCCESS)
					{
						if(isExport==null)
							remarks = "<img src=\"/images/success.png\" title="+I18N.getMsg("dc.common.SCANNING_COMPLETED")+" width=\"13\" height=\"13\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" ><span class=\"bodytextbig\">"+I18N.getMsg("dc.common.SUCCESS")+"</span>";//No I18N
						else
							remarks = I18N.getMsg("dc.common.SCANNING_COMPLETED");//No I18N
					}					
					else
					{
						if(isExport==null)
							remarks = "<img src=\"/images/not-yet-deployed.png\" title="+I18N.getMsg("dc.common.NOT_SCANNED")+" width=\"13\" height=\"13\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" ><span class=\"bodytextbig\">"+I18N.getMsg("dc.common.NOT_DONE")+"</span>";//No I18N							
						else
							remarks = I18N.getMsg("dc.common.NOT_SCANNED");//No I18N
					}
				else
				{
					if(isExport==null)
						remarks = "<img src=\"/images/not-yet-deployed.png\" title="+I18N.getMsg("dc.common.NOT_SCANNED")+" width=\"13\" height=\"13\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" ><span class=\"bodytextbig\">"+I18N.getMsg("dc.common.NOT_DONE")+"</span>";//No I18N
					else
						remarks = I18N.getMsg("dc.common.NOT_SCANNED");//No I18N
				}
				// Whichever status branch ran, its remarks replace the cell value.
				columnProperties.put("VALUE",remarks);
			}
		}
		catch (Exception ex) 
		{
			out.log(Level.WARNING,"Inventory Management : Exception occured while rendering cell value for inventory scan view "); //NO I18N   
			ex.printStackTrace();
			// The attributes are fetched again because the earlier variable is out of scope here;
			// "--" stands in for any cell that failed to render.
			HashMap columnProperties = tableContext.getRenderedAttributes();
			columnProperties.put("VALUE","--");  //No I18N

		}
	}
}
