/*
 * Adds selection checkboxes, per-row action menus and category links to the inventory
 * software-category tables, on top of what RolecheckerTransformer renders. renderHeader and
 * renderCell both branch on the column's display name, compared with localized messages, and on
 * whether the request carries an isExport parameter. With any isExport value the interactive
 * columns are blanked. The toolID parameter picks which id a row checkbox carries, and the row's
 * SOFTWARE_COUNT decides whether a category name becomes a link. A cell that throws while
 * rendering is logged and shown as "--".
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvSWCategoryViewTransformer extends RolecheckerTransformer
{  
    
    static String className=InvSWCategoryViewTransformer.class.getName();    
    static Logger out= Logger.getLogger(className);
    
    public InvSWCategoryViewTransformer() {
    	
    }

    /**
     * Returns null for null; otherwise replaces &, <, >, " and ' with entities, so R&D <x> becomes
     * R&amp;D &lt;x&gt;, letting the text sit in element text or in single- or double-quoted
     * attributes without ending them.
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

	public void renderHeader(TransformerContext tableContext) throws Exception 
	{
		super.renderHeader(tableContext);
		
		tableContext.getViewContext();
		HttpServletRequest request = tableContext.getRequest();
        String isExport = request.getParameter("isExport");
        
		HashMap headerProperties = tableContext.getRenderedAttributes();
		String displayName = tableContext.getDisplayName();		
		
		if(displayName.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN")))
		{
			// Here any isExport value, even "false", counts as an export and blanks the header.
			if(isExport==null){
				// The select-all box passes its checked state to selectAllObjects, alongside the
				// per-row checkboxes named object_list.
				String checkAll="<input type=\"checkbox\" id=\"selectAll\" value=\""+ I18N.getMsg("dc.wc.inv.common.SelectAll") +"\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked)\">";
				headerProperties.put("VALUE",checkAll);
			}else{
				headerProperties.put("VALUE","");
			}
		}
		
		if(displayName.equals(I18N.getMsg("dc.common.ACTION")))
		{
			if(isExport==null){
				String checkAll= I18N.getMsg("dc.common.ACTION");
				headerProperties.put("VALUE",checkAll);
			}else{
				headerProperties.put("VALUE","");
			}
		}
	}

    public void renderCell(TransformerContext tableContext) 
    {
    	try 
    	{
    		super.renderCell(tableContext);
    		HttpServletRequest request = tableContext.getRequest();
        	String isExport = request.getParameter("isExport");
        	HashMap columnProperties = tableContext.getRenderedAttributes();
        	String displyColumn = tableContext.getDisplayName();
        	
        	// The row checkbox value depends on the view: toolID 2142 carries the software id and
        	// 2141 the category id. With toolID absent, viewID stays -1 and, like any other id,
        	// leaves the parent's value untouched.
        	if(I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displyColumn))
        	{
        		if(isExport==null){
        			String toolID = request.getParameter("toolID");
        			int viewID = -1;
					if(toolID!=null){
						viewID = Integer.parseInt(toolID);
					}
					
					if(viewID == 2142)		// View software in a category
					{
						Long sw_id = (Long)tableContext.getAssociatedPropertyValue("InvSW.SOFTWARE_ID");
						String rename = "<input type=\"checkbox\" value=\""+sw_id+"\" name=\"object_list\" onclick=\"\">";
						columnProperties.put("VALUE", rename);
					}
					else if(viewID == 2141)	// View softwares by category
					{
						Long categoryID = (Long)tableContext.getAssociatedPropertyValue("InvSWCategory.SW_CATEGORY_ID");
						String rename = "<input type=\"checkbox\" value=\""+categoryID+"\" name=\"object_list\" onclick=\"\">";
						columnProperties.put("VALUE", rename);
					}
        		}else{
        			columnProperties.put("VALUE","");
        		}
    		}
        	
    		if(I18N.getMsg("dc.common.ACTION").equals(displyColumn))
        	{
    			if(isExport==null){
    				String categoryName = (String)tableContext.getAssociatedPropertyValue("InvSWCategory.SW_CATEGORY_NAME");
    				Long categoryID = (Long)tableContext.getAssociatedPropertyValue("InvSWCategory.SW_CATEGORY_ID");
    				// The stored category name is used as a message key and localized before it
    				// goes into the titles.
    				categoryName = I18N.getMsg(categoryName);
    				
    				// The anchor and the hidden div share the id invSWCateg_<categoryID>, which is
    				// what showActionMenu is given.
    				String menuHTML = "<a href='javascript:void(0);' onclick=\"showActionMenu('invSWCateg_"+categoryID+"')\"><img src='/images/action_dropdown.png' height='16' width='20' title='"+ I18N.getMsg("dc.common.ACTIONS") +"'></a>";
    				menuHTML += "<div id='invSWCateg_"+categoryID+"' class='hide'>";
    				menuHTML += "<div class='actionDropdown'>";
    				menuHTML += "<ul>";
    				menuHTML += "<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";
    				// The category name is escaped because it sits inside a single-quoted title
    				// attribute.
    				menuHTML += "<li onclick=\"closeDialog();manageCategory("+categoryID+")\" title='"+ I18N.getMsg("dc.inv.cat.MOD_CAT",escapeHtml(categoryName)) +"'>"+ I18N.getMsg("dc.common.MODIFY") +"</li>";
    				menuHTML += "<li onclick=\"closeDialog();confirmDelete("+categoryID+")\" title='"+ I18N.getMsg("dc.inv.cat.DEL_CAT",escapeHtml(categoryName)) +"'>"+ I18N.getMsg("dc.common.DELETE") +"</li>";
    				menuHTML += "</ul></div></div>";
    				
    				columnProperties.put("VALUE",menuHTML);
    			}else{
    				columnProperties.put("VALUE","");
    			}
        	}
    		
    		if(I18N.getMsg("dc.inv.views.common.Software_Category").equals(displyColumn))
        	{
    			String category =(String) columnProperties.get("VALUE");
    			// The name passes through transformRemarks first; it is escaped only for the HTML
    			// page, so exports get the unescaped text.
    			String rename = I18NUtil.transformRemarks(category,null);
    			if(isExport==null){
    				rename = escapeHtml(rename);
    				Object obj = tableContext.getAssociatedPropertyValue("SOFTWARE_COUNT");
    				int count = 0;
    				if(obj!=null){
    					count =  (Integer)obj;
    				}
    				// Only categories with at least one software get a link to the
    				// software-in-category view (toolID 2142); a missing SOFTWARE_COUNT counts as
    				// 0.
    				if(count>0){
        				Long categoryId = (Long)tableContext.getAssociatedPropertyValue("InvSWCategory.SW_CATEGORY_ID");
        				rename = "<a href=\"/categorizeSoftware.do?actionToCall=showSwbyCategory&toolID=2142&categoryID="+categoryId+"\">"+rename+"</a>";
    				}
    			}
        		columnProperties.put("VALUE", rename);
        	}
    		
    		if(I18N.getMsg("dc.inv.views.common.Number_of_Software").equals(displyColumn))
    		{
    			Object obj = tableContext.getAssociatedPropertyValue("SOFTWARE_COUNT");
    			int count = 0;
				if(obj!=null){
					count =  (Integer)obj;
				}
    			String category =(String) columnProperties.get("VALUE");
    			// The cell shows SOFTWARE_COUNT as an Integer, 0 when the row has none, replacing
    			// whatever the parent rendered.
    			columnProperties.put("VALUE", count);
    		}
    	}
        catch (Exception ex) 
		{
			// Log exception stack trace
			out.log(
					Level.WARNING,
					"Inventory Management : Exception occured while rendering cell value for inventory software by category view ",
					ex);

			// Replace the cell value with DataNotAvailble
			HashMap columnProperties = tableContext.getRenderedAttributes();
			// Any failure above, such as a bad toolID number or a wrong cast, leaves this cell as
			// "--".
			columnProperties.put("VALUE", "--");
		}
	}
 }
