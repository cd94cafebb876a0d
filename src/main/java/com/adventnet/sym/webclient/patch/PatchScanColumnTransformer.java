/*
 * Renders the header and cell values of a scan table view, choosing the behaviour by comparing the
 * column's display name with localized labels. The request parameter isExport switches between
 * HTML output (links, icons, checkboxes, help tooltips) and plain values for export.
 * checkIfColumnRendererable removes the checkbox column from exports. Each render method calls the
 * superclass first and then overwrites the VALUE entry of the rendered attribute map. Text from
 * the data that goes into HTML passes through escapeHtml.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PatchScanColumnTransformer extends NewViewRolecheckerTransformer {
	
	static String className = PatchScanColumnTransformer.class.getName();
	static Logger out = Logger.getLogger(className);
	
	public PatchScanColumnTransformer() {
	}
	
	@Override
	public void renderHeader(TransformerContext tableContext) throws Exception {
		out.log(Level.FINE,"Entered into PatchScanColumnTransformer.renderHeader()");
		// The superclass renders first, so the branches below only replace VALUE and leave other
		// header attributes as set there.
		super.renderHeader(tableContext);
		ViewContext viewCtx = tableContext.getViewContext();
		HttpServletRequest request = viewCtx.getRequest();		
		String isExport = request.getParameter("isExport");		
		HashMap	headerProperties = tableContext.getRenderedAttributes();		
		// This variable holds the display name of whatever column is being rendered. It is
		// compared with I18N labels, so matching follows the current locale.
		String checkbox = tableContext.getDisplayName();
		
		if(checkbox.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))){
			String checkAll ="";
			// On export, the select-all checkbox header becomes an empty string.
			if(isExport == null){
				checkAll ="<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked)\">";							
			}
			headerProperties.put("VALUE",checkAll);
		}else if(checkbox.equals(I18N.getMsg("dc.common.OWNER"))){
			if(isExport == null){
				String title = I18N.getMsg("desktopcentral.som.show_help_owner_field_msg");
				// For the owner column, the label is wrapped in a div whose title attribute shows
				// a help text, followed by a help icon with id ownerConf. The location branch
				// below does the same with id locationConf.
				checkbox = "<div title=\""+title+"\" >"+checkbox+"&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"ownerConf\" alt=\"Help\" style=\"cursor: pointer;\" />";
			}
			headerProperties.put("VALUE",checkbox);
		}else if(checkbox.equals(I18N.getMsg("dc.common.LOCATION"))){
			if(isExport == null){
				String title = I18N.getMsg("desktopcentral.som.show_help_location_field_msg");
				checkbox = "<div title=\""+title+"\" >"+checkbox+"&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"locationConf\" alt=\"Help\" style=\"cursor: pointer;\" />";
			}
			headerProperties.put("VALUE",checkbox);
		}
		out.log(Level.FINE,"Finished Executing PatchScanColumnTransformer.renderHeader()");
	}
		
	@Override
	public void renderCell(TransformerContext tableContext) {
		 out.log(Level.FINE,"Entered into PatchScanColumnTransformer.renderCell()");
		 try{
		    // The superclass renders the cell first. Any exception from here to the end of the try
		    // block is caught, and the cell then falls back to "--".
		    super.renderCell(tableContext);
		    HttpServletRequest request = tableContext.getRequest();
		    Object data = tableContext.getPropertyValue();		    
		    String isExport = request.getParameter("isExport");
		    out.log(Level.FINE,"render type is web");
		    HashMap columnProperties = tableContext.getRenderedAttributes();
		    Long resourceID= null;
		    // The resource id stays null when the row has no Resource.RESOURCE_ID. In that case
		    // the link and checkbox built below contain the text null.
		    if(tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID")!= null){
		    	resourceID = (Long)tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
		    }
		    String displyColumn =  tableContext.getDisplayName();
		    
		    if((I18N.getMsg("dc.common.COMP_NAME")).equals(displyColumn)) 		    {
		        //Column Text is to be displayed as link only if it not exported
		        if(isExport == null){
		        	String compName = (String)columnProperties.get("VALUE");
		        	String domain = (String)tableContext.getAssociatedPropertyValue("Resource.DOMAIN_NETBIOS_NAME");
		        	String url="";
		        	String trimmedVal = (String)columnProperties.get("TRIMMED_VALUE");
		        	// TRIMMED_VALUE is preferred over VALUE as the link text when it is set. Both
		        	// are escaped, and both point to the same vulnerability report URL for this
		        	// resource.
		        	if(trimmedVal!=null){
		        		url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceID+ "&fromVulSystems=true&selectedTreeElem=scanNetwork";
		        		url = "<a href=\""+url+"\">"+escapeHtml(trimmedVal)+"</a>";
		        		
		        	}else{
		        		url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceID+ "&fromVulSystems=true&selectedTreeElem=scanNetwork";
		        		url = "<a href=\""+url+"\">"+escapeHtml(compName)+"</a>";
		        	}
		        	 // The prebuilt anchor and the resource id, as a string, are handed to
		        	 // renderResourceAction together with the raw cell data.
		        	 SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, String.valueOf(resourceID), url);
		          
		        }
		    }
		    //format date fields
		    else if((I18N.getMsg("dc.common.LAST_SCAN")).equals(displyColumn) || (I18N.getMsg("dc.common.LAST_CONTACT_TIME")).equals(displyColumn) || (I18N.getMsg("dc.common.LAST_SUCCESSFUL_SCAN")).equals(displyColumn) || (I18N.getMsg("dc.common.LAST_BOOTUP_TIME")).equals(displyColumn))
		    {
		        // The cell shows "--" when there is no data or the stored time is -1 or 0.
		        String rename = "--";
		        if(data != null)
		        {
		            Long date = (Long)data;
		            // -1 and 0 mean no time recorded
		            if(date.longValue() != -1 && date.longValue() != 0)
		            {
			            // Only isExport equal to "true", in any letter case, uses Utils.getTime.
			            // Any other value, including null or another non-null string, uses
			            // Utils.getEventTime.
			            if((isExport != null) && (isExport.equalsIgnoreCase("true")))
			            {
			                rename = Utils.getTime(date);
			            }
			            else
			            {
			                rename = Utils.getEventTime(date);			                
			            }
		        	}
		        }
		        columnProperties.put("VALUE",rename);
		    }
		    else if(((I18N.getMsg(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))).equals(displyColumn)) )
		    {
		    	if(isExport == null){
			            // Each row checkbox carries the resource id as its value under the name
			            // object_list.
			            String rename = "<input type=\"checkbox\" value=\""+resourceID+"\" name=\"object_list\" onclick=\"\">";
		                columnProperties.put("VALUE",rename);		                
		    	}else
		    	{
		    		columnProperties.put("VALUE","");
		    	}
		    }
		    //format message keys
		    else if((I18N.getMsg("dc.common.AGENT_STATUS")).equals(displyColumn))
		    {
		        String label = "--";
		        if(data != null)
		        {
		            String msgKey = (String)data;
		            // The cell data is a message key, and the cell shows its localized text. It
		            // shows "--" when the data is null.
		            label = I18N.getMsg(msgKey);
		        }
		        columnProperties.put("VALUE",label);
		    }
		    //format status column with icons
		    else if((I18N.getMsg("dc.patch.xml.Last_Scan_Status")).equals(displyColumn))
		    {
		        String msgKey = "dc.common.NOT_SCANNED";
		        String imgName = "images//not-yet-deployed.png.gif";
		        // When the data is null, the default key and image are assigned but VALUE is never
		        // written, so the superclass value remains.
		        if(data != null)
		        {
		            msgKey = (String)data;
		            // The icon comes from the row's PatchStatusDefn.IMAGE_NAME. An export gets
		            // only the localized label.
		            imgName = (String)tableContext.getAssociatedPropertyValue("PatchStatusDefn.IMAGE_NAME");
		            String label = I18N.getMsg(msgKey);
		            String displayValue = label;
		            if(isExport == null)
		            {
		            	displayValue = "<img src='"+imgName+"' class='vAlignTBot'>&nbsp;&nbsp;"+label;
		            }
		            columnProperties.put("VALUE",displayValue);
		        }
		    }
		    else if((I18N.getMsg("dc.som.allSoMComputers.os_platform")).equals(displyColumn) && isExport == null) {
		    		String value = data.toString();
			    	String imgName = "/images/windows.png";
			    	if(value.equalsIgnoreCase("Mac")) {
			    		imgName = "/images/mac_icon.png";
			    	}else if(value.equalsIgnoreCase("Linux")) {
			    		imgName = "images/linux_icon.png";
			    	}
			    	String displayValue = "<img src='"+imgName+"'>&nbsp;" + escapeHtml(value);
			        columnProperties.put("VALUE",displayValue);
		    }
		    else if((I18N.getMsg("dc.patch.xml.Health")).equals(displyColumn)) {
			        String value = "--";
			        if(data != null)
			        {
			        	// The data must be an Integer. 0 maps to not available, 1 to healthy, 2 to
			        	// vulnerable, and any other value, such as 3 or -1, to highly vulnerable.
			        	int status = (Integer)data;
			        	if(status == 0) {
							value = I18N.getMsg("dc.common.NOT_AVAILABLE");
						} else if(status == 1) {
							value = I18N.getMsg("dc.common.HEALTHY");
							
						} else if(status == 2) {
							value = I18N.getMsg("dc.common.VULNERABLE");
						
						} else {
							value = I18N.getMsg("dc.common.HIGHLY_VULNERABLE");
						}
			        }
			        columnProperties.put("VALUE",value);
		    	}
		    else if((I18N.getMsg("dc.common.LANGUAGE")).equals(displyColumn)) {
		    	// The language value is treated as a message key and replaced with its localized
		    	// text.
		    	columnProperties.put("VALUE",I18N.getMsg((String) data));
	    	}
		 }catch(Exception ex ){
		     out.log(Level.WARNING,"Exception occured while rendering cell value for patch scan view ");
		     ex.printStackTrace();
		     HashMap columnProperties = tableContext.getRenderedAttributes();
		     columnProperties.put("VALUE","--") ;
		 }
	}
	
	@Override
	protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
	    ViewContext viewCtx = tableContext.getViewContext();
	    HttpServletRequest request = viewCtx.getRequest();
	    String displyColumn =  tableContext.getDisplayName();
	    String isExport = request.getParameter("isExport");
	    //In case of exporting data, dont render the column in case of checkbox column
	    if(isExport!=null && displyColumn.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))){
	        return false;
	    }
	    // For every other case, the superclass's own check decides whether the column is rendered.
	    return super.checkIfColumnRendererable(tableContext);
	}

	/**
	 * Escapes the five HTML-significant characters; for example a<b&"c" becomes
	 * a&lt;b&amp;&quot;c&quot;. Null is returned as null.
	 */
	private static String escapeHtml(String text) {
	    if (text == null) {
	        return null;
	    }
	    // The builder starts at the input length and grows when entities longer than one character
	    // are appended.
	    StringBuilder sb = new StringBuilder(text.length());
	    for (int i = 0; i < text.length(); i++) {
	        char c = text.charAt(i);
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
	
}
