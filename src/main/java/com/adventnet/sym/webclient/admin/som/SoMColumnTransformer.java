/*
 * Customises how SoM computer and branch tables decide which columns to show and render their
 * headers and cells. Each override calls the parent first, then replaces the "VALUE" entry of the
 * rendered attributes for specific column aliases, leaving other columns as the parent made them.
 * The "isExport" request parameter is checked throughout: when it is present, HTML controls such
 * as checkboxes, help icons and tooltips are left out. Cell rendering turns any exception into a
 * "--" value, and encodeForJavaScript escapes tooltip text before it is placed in an inline
 * script.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SoMColumnTransformer extends RolecheckerTransformer {
	
	private Logger logger = Logger.getLogger(SoMColumnTransformer.class.getName());
	
	@Override
	protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
		// The parent's decision is the starting point, but for the two aliases below it is
		// replaced entirely, not combined. Customer names show only in MSP mode, and branch office
		// names are hidden in RAP mode.
		boolean isColumnRendrable = super.checkIfColumnRendererable(tableContext);
		String columnalias = tableContext.getPropertyName();
		if(columnalias.equalsIgnoreCase("CustomerInfo.Customer_Name")){
			isColumnRendrable = CustomerInfoUtil.getInstance().isMSP();			
		}
		if(columnalias.equalsIgnoreCase("BranchOfficeDetails.BRANCH_OFFICE_NAME")){
			isColumnRendrable = !CustomerInfoUtil.getInstance().isRAP();			
		}
		return isColumnRendrable;
	}
	
	/**
	 * This method is to handle table headers which need special rendering.
	 * @param tableContext	DCTransformer Context
	 */
	@Override
	public void renderHeader(TransformerContext tableContext) throws Exception{
		
		// The parent call fills the rendered attributes first; the code below only overwrites
		// "VALUE" for the checkbox, owner and location columns.
		super.renderHeader(tableContext);
	    HashMap headerProperties = tableContext.getRenderedAttributes();
	    DataObject columnConfig = tableContext.getColumnConfiguration();
	    String columnName = tableContext.getPropertyName();
	    String displayName = tableContext.getDisplayName();
	    HttpServletRequest request = tableContext.getRequest();
	    String viewName = tableContext.getViewContext().getUniqueId();
	    // A null value means an on-screen render; any value, even an empty one, is treated as an
	    // export and gets plain text.
	    String isExport = request.getParameter("isExport");
	    if (columnName.equals("Resource.RESOURCE_ID")) {
            String checkAll = "";            
            // The select-all checkbox is left out for exports and for the
            // somManagedComputersSearch view; "VALUE" is then set to an empty string, which blanks
            // the header.
            if (isExport == null && !viewName.equalsIgnoreCase("somManagedComputersSearch")) {
            	checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" " +
                        "name=\"selectcheckbox\" onclick=\"javascript:selectAllObjectsList(this.form,this.checked)\">";	
            	
            }
            headerProperties.put("VALUE", checkAll);
        }
	    if(columnName.equals("ManagedComputerExtn.OWNER")){
	    	if(isExport == null){
	    		// The help icon is appended to the localised display name, so the header shows the
	    		// name followed by a clickable tip.
	    		displayName+= "&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"ownerConf\" alt=\"Help\" style=\"cursor: pointer;\""
	    		+ " onclick=\"showHelpTip('ownerConf','desktopcentral.som.show_help_owner_field_title','desktopcentral.som.show_help_owner_field_msg');\"/>";            	
	    	}
	    	headerProperties.put("VALUE", displayName);	    	
		}
	    else if(columnName.equals("ManagedComputerExtn.LOCATION")){
	    	if(isExport == null){
	    		displayName+= "&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"locationConf\" alt=\"Help\" style=\"cursor: pointer;\""
	    		+ " onclick=\"showHelpTip('locationConf','desktopcentral.som.show_help_location_field_title','desktopcentral.som.show_help_location_field_msg');\"/>";            	
	    	}
	    	headerProperties.put("VALUE", displayName);
	    }
    }

	
	/**
	 * This method is to handle rendering of cells in table whcih need special
	 * rendering
	 * @param tableContext	DCTransformer Context
	 */
    
	@Override
	public void renderCell(TransformerContext tableContext) {
	  try {
		  // The parent renders the cell first; each branch below then replaces or keeps its
		  // "VALUE".
		  super.renderCell(tableContext);
		  HashMap columnProperties = tableContext.getRenderedAttributes();
		  Object data = tableContext.getPropertyValue();
		  String columnalais = tableContext.getPropertyName();
		  String viewName = tableContext.getViewContext().getUniqueId();
		  HttpServletRequest request = tableContext.getRequest();
		  // HttpServletRequest.getSession() creates a session if none exists; its return value is
		  // not used.
		  request.getSession();
		  String isExport = request.getParameter("isExport");          
		  if (columnalais.equals("Resource.RESOURCE_ID")) {
			  String resid = "";             	
		      if (isExport == null && !viewName.equalsIgnoreCase("somManagedComputersSearch")) {
		          // The value is unboxed from Long, so a missing id throws and the catch block
		          // renders "--".
		          long resource_id = (Long) tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
		          // A row checkbox is rendered only when the cell value is non-null; otherwise
		          // "VALUE" is the empty string.
		          if (data != null) {
		              resid = "<input type=\"checkbox\" data-ccvalue=\"" + resource_id + "\" value=\""+resource_id+"\" name=\"object_list\" onclick=\"javascript:selectObject(this.form,this.checked)\">";
		          }	 
		      }
		      columnProperties.put("VALUE", resid);                     
          }   
          else if (columnalais.equals("Resource.NAME")) {
              if (isExport == null) {
                  String resourceId = tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID").toString();
                  // The trimmed text from the parent render is preferred for display; whichever
                  // text is used is HTML-encoded before the resource action link is built.
                  String trimmedVal = (String)columnProperties.get("TRIMMED_VALUE");
                  if (trimmedVal != null) {
                      SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, resourceId, DMIAMEncoder.encodeHTML(trimmedVal));
                  } else {
                      SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, resourceId, DMIAMEncoder.encodeHTML((String)data));
                  }
              }
          }
          else if (columnalais.equalsIgnoreCase("ConfigStatusDefn.LABEL")) {
              String status = (String) tableContext.getAssociatedPropertyValue("ConfigStatusDefn.LABEL");
              if (status != null) {
                  // The stored label is treated as a message key and translated; a null label is
                  // stored as a null "VALUE".
                  status = I18NUtil.transformRemarks(status, null);
              }
              columnProperties.put("VALUE", status);
          }
          else if(columnalais.equalsIgnoreCase("ManagedComputerToErrCode.ERROR_CODE")) {
              Integer errorCode = (Integer) tableContext.getAssociatedPropertyValue("ManagedComputerToErrCode.ERROR_CODE");
              if (errorCode == null) {
                  // A missing error code shows the localised "unknown" text instead of looking up
                  // install remarks.
                  columnProperties.put("VALUE", I18NUtil.transformRemarks("dc.common.UNKNOWN", null));
              } else {
                  columnProperties.put("VALUE", I18NUtil.transformArgumentRemarks(SoMUtil.getInstance().getAgentInstallRemarksForCodeFromDB(errorCode)));
              }
          }
          else if(columnalais.equalsIgnoreCase("ManagedComputer.AGENT_VERSION")){
          	// toString on a null agent version throws, so the cell falls back to "--".
          	String agentVersion = tableContext.getAssociatedPropertyValue("ManagedComputer.AGENT_VERSION").toString();
          	Properties dcServerInfoProps = SyMUtil.getDCServerInfo();
          	String macAgentVersion = null;
          	String windowsAgentVersion = null;
          	String linuxAgentVersion = null;
              if(dcServerInfoProps != null){
            	  // String.valueOf turns a missing property into the text "null". When the
            	  // properties themselves are null, all three versions stay null and
            	  // equalsIgnoreCase never matches.
            	  macAgentVersion =  String.valueOf(dcServerInfoProps.get("MAC_AGENT_VERSION"));
            	  windowsAgentVersion =  String.valueOf(dcServerInfoProps.get("AGENT_VERSION"));
            	  linuxAgentVersion = String.valueOf(dcServerInfoProps.get("LINUX_AGENT_VERSION"));
          	}
              // A version equal to the current Mac, Windows or Linux agent version gets a
              // localised "latest version" suffix; any other version keeps the parent's rendering.
              if(agentVersion.equalsIgnoreCase(macAgentVersion) || agentVersion.equalsIgnoreCase(windowsAgentVersion) || agentVersion.equalsIgnoreCase(linuxAgentVersion)){
            	 columnProperties.put("VALUE",agentVersion + " (" + I18NUtil.transformRemarks("dc.mdm.groups.Latest_Version", null)  + ")");
              }
          }
          else if (columnalais.equals("AgentContact.LOGGED_ON_USERS")) {
              //Long values are truncated in the cell; the full value is shown in the tooltip
              data = ((data == null) ? "--" : data);
              if (isExport == null) {
                  // Text longer than 15 characters is cut. For example, a 20-character user list
                  // shows its first 15 characters followed by "...", while a 15-character one is
                  // shown whole.
                  String displayData = (String.valueOf(data).length()>15) ?String.valueOf(data).substring(0, 15) + "..." : String.valueOf(data);
                  // The full value is HTML-encoded inside the tooltip message, and the whole
                  // message is then JavaScript-escaped, because it sits inside a single-quoted
                  // string in the overlib call.
                  String tooltip = I18N.getMsg("dc.admin.som.current_logon_user",new Object[]{DMIAMEncoder.encodeHTML(String.valueOf(data))});
                  data = "<span onmouseover=\"return overlib('" + encodeForJavaScript(tooltip) + "', WIDTH , '150',FGCOLOR, '#faf8de' , "
                   + "BGCOLOR, '#d9ca66');\" "
                   + "onmouseout=\"return nd();\">"+DMIAMEncoder.encodeHTML(displayData)+"</span>";
              }
              columnProperties.put("VALUE", data);
          }
      }catch(Exception ex){
    	  // Any failure in the branches above leaves the cell showing "--" rather than the
    	  // parent's value.
    	  logger.log(Level.WARNING, "Exception occured while rendering cell value in SoMColumnTransformer ",ex);
    	  HashMap columnProperties = tableContext.getRenderedAttributes();
    	  columnProperties.put("VALUE","--");
          }
    }

	private static String encodeForJavaScript(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (Character.isLetterOrDigit(c) || c == ' ') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
