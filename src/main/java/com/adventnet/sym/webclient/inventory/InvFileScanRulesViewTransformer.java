/*
 * Customises how a file scan rules table renders, both on the page and in exports, using the
 * request's isExport parameter. Each override first lets the parent render and then overwrites the
 * VALUE attribute. The checkbox, action, path and status columns are found by comparing the
 * display name with localized I18N messages, so matching depends on the current locale's text.
 * Interactive rendering writes HTML markup and export rendering writes plain text or empty
 * strings. Any failure in a cell leaves "--".
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;


public class InvFileScanRulesViewTransformer extends RolecheckerTransformer{
	private static String className = InvFileScanRulesViewTransformer.class.getName();
	private static Logger logger = Logger.getLogger(className);
	
	/**
	 * The header VALUE is replaced after the parent renders. For the checkbox column, a missing
	 * isExport gives a select-all box wired to selectAllObjects, and any value at all, even
	 * "false", blanks it. The action header is blanked only when isExport is exactly "true".
	 */
	@Override
	public void renderHeader(TransformerContext tableContext) throws Exception {
		super.renderHeader(tableContext);

		HttpServletRequest request  = tableContext.getRequest();
		HashMap headerProperties = tableContext.getRenderedAttributes();
		String headerName           = tableContext.getDisplayName();
		String isExport = request.getParameter("isExport"); 
		if(headerName.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))){
			if(isExport==null){
				String checkAll="<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked)\">";
				headerProperties.put("VALUE", checkAll);
			}else{
				headerProperties.put("VALUE", "");
			}
		}
		if(I18N.getMsg("dc.common.ACTION").equals(headerName) && "true".equals(isExport)){
			headerProperties.put("VALUE", "");
		}
	}
	
	@Override
	public void renderCell(TransformerContext tableContext) {
			try {
				super.renderCell(tableContext);
				  HttpServletRequest request = tableContext.getRequest();
		          String isExport = request.getParameter("isExport");
		          HashMap columnProperties = tableContext.getRenderedAttributes();
		          String 	FileExtensionList = "";
	        	  String displayColumn = tableContext.getDisplayName();
	        	  // The cell test differs from the header test. A checkbox appears when isExport
	        	  // is absent or "false", and any other value blanks it, so isExport="yes" gives
	        	  // an empty cell. Each box carries the row's RULE_ID as its value under the name
	        	  // object_list.
	        	  if(I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displayColumn)) {
	                  if (isExport != null && !"false".equals(isExport)) {
	                	columnProperties.put("VALUE", "");
	                  }
	                  else {
	                	Long RuleID = (Long)tableContext.getAssociatedPropertyValue("InvFileScanRules.RULE_ID");
	                	String checkboxHtml = "<input type=\"checkbox\" value=\"" + RuleID + "\" name=\"object_list\" onclick=\"\">";
	                      columnProperties.put("VALUE", checkboxHtml);
	                  }
	        	  }
	        	  // Whatever is stored, this column always shows the localized "all paths" text.
	        	  // Like the status column, it is matched case-insensitively, while the checkbox
	        	  // and action columns need an exact match.
	        	  if(I18N.getMsg("dc.inv.PATH_TO_SCAN").equalsIgnoreCase(displayColumn)){
		        	 columnProperties.put("VALUE", I18N.getMsg("dc.inv.ALL_PATHS"));
		          }
	        	  // On export the status is plain localized Enabled/Disabled text. Otherwise it is
	        	  // a span with a success or error icon whose id embeds the rule ID, e.g.
	        	  // rulestatusspan_12. Casting to boolean unboxes, so a null IS_RULE_ENABLED
	        	  // throws and the cell falls back to "--".
	        	  if(I18N.getMsg("dc.inv.RULE_STATUS").equalsIgnoreCase(displayColumn)) {
	        		 if("true".equals(isExport)) {
		        		 boolean Rulestatus =  (boolean)tableContext.getAssociatedPropertyValue("InvFileScanRules.IS_RULE_ENABLED");
		        		 String statusText =   "";
		                 if (Rulestatus) {
		                	 statusText = I18N.getMsg("dc.inv.ENABLED_RULE");
		                 } else {
		                	 statusText = I18N.getMsg("dc.inv.DISABLED_RULE");
		                 }
		                columnProperties.put("VALUE", statusText);
	        		 }
	        		 else {
	        		  	  boolean Rulestatus =  (boolean)tableContext.getAssociatedPropertyValue("InvFileScanRules.IS_RULE_ENABLED");
	        		  	  String statusHtml = "";
	        		  	  Long RuleID = (Long)tableContext.getAssociatedPropertyValue("InvFileScanRules.RULE_ID");
		                  if (Rulestatus) {
		                	  statusHtml = "<span id=\"rulestatusspan_"+RuleID+"\" title=\"Enabled\"><img src=\"/images/call_action_success.png\" height=\"15\" width=\"15\" border=\"0\" style=\"display: inline;  margin-bottom: -2px;\"/>  "+I18N.getMsg("dc.inv.ENABLED_RULE")+"</span>";
		                  } else {
		                	  statusHtml = "<span id=\"rulestatusspan_"+RuleID+"\" title=\"Disabled\"><img src=\"/images/call_error.png\" height=\"15\" width=\"15\" border=\"0\" style=\"display: inline; margin-bottom: -2px;\"/>  "+I18N.getMsg("dc.inv.DISABLED_RULE")+"</span>";
		                  }
		                 columnProperties.put("VALUE", statusHtml);
	        		 }
	        	  }
	        	  // On export the action cell is empty. Otherwise it holds a dropdown icon that
	        	  // calls showActionMenu with "FileScanRules_<id>", followed by a hidden div of
	        	  // the same id that contains the menu items.
	        	  if(I18N.getMsg("dc.common.ACTION").equals(displayColumn)){
	        		  if("true".equals(isExport)){
	        			  columnProperties.put("VALUE", "");
	        		  }else{
	        			  Long RuleID = (Long)tableContext.getAssociatedPropertyValue("InvFileScanRules.RULE_ID");
	        			  String ruleName = (String)tableContext.getAssociatedPropertyValue("InvFileScanRules.RULE_NAME");  
	        			  // Base64 output uses only letters, digits, '+', '/' and '=', so quotes
	        			  // or markup in the rule name cannot end up in the onclick attribute.
	        			  // getBytes uses the platform default charset.
	        			  ruleName = java.util.Base64.getEncoder().encodeToString(ruleName.getBytes());
	        			  // status stays an Object and is compared with equals(true). Only
	        			  // Boolean.TRUE offers Disable; anything else offers Enable. A null
	        			  // status throws, and the cell shows "--".
	        			  Object status = tableContext.getAssociatedPropertyValue("InvFileScanRules.IS_RULE_ENABLED");
	        			  String menuHTML = "<a href='javascript:void(0);' onclick=\"showActionMenu('"+"FileScanRules_"+RuleID+"')\"><img src='/images/action_dropdown.png' height='16' width='20' title='"+I18N.getMsg("dc.common.ACTIONS")+"'></a>";
	        			menuHTML += "<div id='"+"FileScanRules_"+RuleID+"' class='hide'>"; 
	        			menuHTML += "<div class='actionDropdown'>"; 
	        			menuHTML+="<ul>";
	        			menuHTML +="<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";
	        			
	        			//Modify Disable option according to status
	        			if(status.equals(true)){
	        				menuHTML += "<li onclick='closeDialog();javascript:confirmmodify(\"dc.js.inv.swm.DISABLE_RULE\" ,"+RuleID+",\""+ruleName+"\")'>"+I18N.getMsg("dc.inv.common.Disable_Rule")+"</li>";
	        			}else{
	        				menuHTML += "<li onclick='closeDialog();javascript:confirmmodify(\"dc.js.inv.swm.ENABLE_RULE\" ,"+RuleID+",\""+ruleName+"\")'>"+I18N.getMsg("dc.inv.common.Enable_Rule")+"</li>";	
	        			}
	        			
	        			// Edit passes the ID as a quoted string. Enable, disable and delete pass
	        			// it unquoted, together with a message key and the encoded name, to
	        			// confirmmodify.
	        			menuHTML += "<li onclick='closeDialog();editDefinition(\""+RuleID+"\")'>"+I18N.getMsg("dc.inv.common.editrule")+"</li>";
	        			menuHTML += "<li onclick='closeDialog();javascript:confirmmodify(\"dc.js.inv.swm.DELETE_RULE\" ,"+RuleID+",\""+ruleName+"\")'>"+I18N.getMsg("dc.inv.common.Delete_Rule")+"</li>";
	    
	        			
	        			menuHTML+="</ul></div></div>";
	        			columnProperties.put("VALUE", menuHTML);
	        		  }
	        	  }
			} catch (Exception ex) {
				// Missing row values and failed casts end here, and the cell still renders with
				// "--".
				logger.log(Level.WARNING,"Inventory Management : Exception occured while rendering cell value for inventory File scan rules view",ex);
				HashMap columnProperties = tableContext.getRenderedAttributes();
                columnProperties.put("VALUE", "--");
			}
		
		
	}

}
