/*
 * Renders the Action column of the software-groups table as a dropdown with modify and delete
 * entries for each group. The group id comes from the row's InvManagedSW.MANAGED_SW_ID and the
 * name from InvSW.SOFTWARE_NAME. Only isExport equal to "true" blanks the header and cells; any
 * other value, or none, keeps the menu. The name is escaped with escapeHtml before it is placed
 * into markup, and for the delete call it passes through escapeJs first. A cell that throws is
 * logged and shown as "--".
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvSWGroupsViewTransformer extends RolecheckerTransformer
{  
    
    static String className=InvSWGroupsViewTransformer.class.getName();    
    static Logger logger= Logger.getLogger(className);


    public InvSWGroupsViewTransformer() 
    {
    	
    }

	public void renderHeader(TransformerContext tableContext) throws Exception 
	{
		super.renderHeader(tableContext);		
		HttpServletRequest request = tableContext.getRequest();
        String isExport = request.getParameter("isExport");
		HashMap headerProperties = tableContext.getRenderedAttributes();
		String headerName = tableContext.getDisplayName();			
		if(I18N.getMsg("dc.common.ACTION").equals(headerName))
		{
			// Unlike a null check, only the exact string "true" counts as an export here.
			if("true".equals(isExport)){
				headerProperties.put("VALUE","");
			}
		}
	}

    public void renderCell(TransformerContext tableContext) 
    {
    	try 
    	{
    		super.renderCell(tableContext);
        	HashMap columnProperties = tableContext.getRenderedAttributes();
        	
        	String displyColumn = tableContext.getDisplayName();			
    		// The group id is read for every column, though only the Action cell uses it.
    		Long swGroupID = (Long)tableContext.getAssociatedPropertyValue("InvManagedSW.MANAGED_SW_ID");
    		HttpServletRequest request = tableContext.getRequest();
    	    String isExport = request.getParameter("isExport");
    		
			if(I18N.getMsg("dc.common.ACTION").equals(displyColumn))
			{
				if("true".equals(isExport)){
					columnProperties.put("VALUE","");
				}else{
					String swGroupName = (String)tableContext.getAssociatedPropertyValue("InvSW.SOFTWARE_NAME");
				
					// The anchor and the hidden div share the id invSWGroup_<id>, which is what
					// showActionMenu receives.
					String menuHTML = "<a href='javascript:void(0);' onclick=\"showActionMenu('invSWGroup_"+swGroupID+"')\"><img src='/images/action_dropdown.png' height='16' width='20' title='"+ I18N.getMsg("dc.common.ACTIONS") +"'></a>";
					menuHTML += "<div id='invSWGroup_"+swGroupID+"' class='hide'>";
					menuHTML += "<div class='actionDropdown'>";
					menuHTML += "<ul>";
					menuHTML += "<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";
					menuHTML += "<li onclick=\"closeDialog();addOrEditSWGroup("+swGroupID+")\" title='"+ I18N.getMsg("dc.inv.swGrp.EDIT_GRP",escapeHtml(swGroupName)) +"'>"+ I18N.getMsg("dc.common.MODIFY") +"</li>";
					// The name is JS-escaped and then HTML-escaped because it is a single-quoted
					// JS string inside a double-quoted onclick attribute. The browser decodes
					// entities before running the script, so O'Neil becomes O\'Neil, then
					// O\&#39;Neil in the page, and reaches confirmDeleteGroup as O'Neil.
					menuHTML += "<li onclick=\"closeDialog();confirmDeleteGroup("+swGroupID+",'"+escapeHtml(escapeJs(swGroupName))+"')\" title='"+ I18N.getMsg("dc.inv.lic.DEL_LIC_INFO_FOR",escapeHtml(swGroupName)) +"'>"+ I18N.getMsg("dc.common.DELETE") +"</li>";
					menuHTML += "</ul></div></div>";
					
					columnProperties.put("VALUE",menuHTML);
				}
	        }
    		
    	}
        catch (Exception ex) 
		{
			// Log exception stack trace
			logger.log(
					Level.WARNING,
					"Inventory Management : Exception occured while rendering cell value for inventory software groups view ",
					ex);

			// Replace the cell value with DataNotAvailble
			HashMap columnProperties = tableContext.getRenderedAttributes();
			columnProperties.put("VALUE", "--");
		}
		// This line runs after both a normal render and a caught failure.
		logger.log(Level.FINE, "Inventory Management : Finished Render Cell for license report views");
	}

    /**
     * Null stays null; &, <, >, " and ' become entities so the text cannot end an attribute or
     * open a tag.
     */
    private static String escapeHtml(String value)
    {
    	if (value == null) {
    		return null;
    	}
    	StringBuilder sb = new StringBuilder(value.length());
    	for (char c : value.toCharArray()) {
    		switch (c) {
    			case '&': sb.append("&amp;"); break;
    			case '<': sb.append("&lt;"); break;
    			case '>': sb.append("&gt;"); break;
    			case '"': sb.append("&quot;"); break;
    			case '\'': sb.append("&#39;"); break;
    			default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }

    private static String escapeJs(String value)
    {
    	if (value == null) {
    		return null;
    	}
    	StringBuilder sb = new StringBuilder(value.length());
    	for (char c : value.toCharArray()) {
    		switch (c) {
    			case '\\': sb.append("\\\\"); break;
    			case '\'': sb.append("\\'"); break;
    			case '"': sb.append("\\\""); break;
    			case '\n': sb.append("\\n"); break;
    			case '\r': sb.append("\\r"); break;
    			case '<': sb.append("\\u003c"); break;
    			case '>': sb.append("\\u003e"); break;
    			default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }
    
}
