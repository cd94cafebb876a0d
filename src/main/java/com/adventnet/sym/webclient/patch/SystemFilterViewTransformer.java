/*
 * Customizes how a patch-management computer list table is rendered. When the request has no
 * isExport parameter, header and body cells become HTML: checkboxes, help icons, links, OS icons
 * and formatted times; exports mostly keep plain values. Each render method first lets the parent
 * role-checking transformer render, then picks a branch by comparing the column's display name
 * with localized messages, and stores its result under the "VALUE" key of the rendered attributes
 * map. checkIfColumnRendererable decides whether the checkbox column is shown at all, using
 * isExport and the session's selectedTab attribute.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SystemFilterViewTransformer extends NewViewRolecheckerTransformer {
	static String className = SystemFilterViewTransformer.class.getName();
	static Logger out = Logger.getLogger(className);

	public void renderHeader(TransformerContext tableContext) throws Exception {
        out.log(Level.FINE, "Entered into SystemFilterViewTransformer.renderHeader()"); // No I18N
		super.renderHeader(tableContext);
		ViewContext viewCtx = tableContext.getViewContext();
		HttpServletRequest request = viewCtx.getRequest();
		String isExport = request.getParameter("isExport"); // NO I18N
		HashMap headerProperties = tableContext.getRenderedAttributes();
		String displayName = tableContext.getDisplayName();
		// Columns are matched against the localized text from I18N.getMsg, so matching depends on
		// the current locale's messages rather than on fixed keys.
		if (displayName.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))) {
			String checkbox = "";
			// Only a missing isExport parameter means an interactive page here, so any value, even
			// "false", is treated as an export and leaves the header empty.
			if (isExport == null) {
				if (request.isUserInRole("PatchMgmt_Write")) {
					checkbox = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllSystems(this.checked)\">";
				}
			}
			headerProperties.put("VALUE", checkbox);
		} else if(displayName.equals(I18N.getMsg("dc.common.OWNER"))) {
			if(isExport == null) {
				String helpmsg = I18N.getMsg("desktopcentral.som.show_help_owner_field_msg");
				// The help message goes into the title attribute as it is, and the header text is
				// followed by a 16x16 help image; the ids ownerConf and locationConf tell the two
				// help icons apart.
				displayName = "<div title=\""+helpmsg+"\" >"+displayName+"&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"ownerConf\" alt=\"Help\" style=\"cursor: pointer;\" />";
			}
			headerProperties.put("VALUE",displayName);
		}
		else if(displayName.equals(I18N.getMsg("dc.common.LOCATION"))) {
			if(isExport == null) {
				String helpmsg = I18N.getMsg("desktopcentral.som.show_help_location_field_msg");
				displayName = "<div title=\""+helpmsg+"\" >"+displayName+"&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"locationConf\" alt=\"Help\" style=\"cursor: pointer;\" />";
			}
			headerProperties.put("VALUE",displayName);
		}
		out.log(Level.FINE, "Finished Executing SystemFilterViewTransformer.renderHeader()"); // No I18N
    }

    /**
     *This method is used to render cell values of a view
     *
     * @param tableContext TransformerContext object
     */
    public void renderCell(TransformerContext tableContext) {
    	// Every branch below runs inside one try block, so any exception, such as a cast failure
    	// on the cell data, ends in the catch, which sets the cell to "--" instead of failing the
    	// whole view.
    	out.log(Level.FINE, "Entered into SystemFilterViewTransformer.renderCell()"); // No I18N
    	try {
    		super.renderCell(tableContext);
			String value = null;
			ViewContext viewCtx = tableContext.getViewContext();
			HttpServletRequest request = viewCtx.getRequest();
			Object data = tableContext.getPropertyValue();
			HashMap columnProperties = tableContext.getRenderedAttributes();
			String displyColumn = tableContext.getDisplayName();
			String resourceId = null;
			// The resource ID is read from the r.RESOURCE_ID alias first and from
			// Resource.RESOURCE_ID otherwise; if neither is present it stays null and is
			// concatenated into checkbox values and links as the text "null".
			if(tableContext.getAssociatedPropertyValue("r.RESOURCE_ID") != null) {//NO I18N
				resourceId = tableContext.getAssociatedPropertyValue("r.RESOURCE_ID").toString();
			}
			else if(tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID") != null) {//NO I18N
				resourceId = tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID").toString();
			}
			String isExport = request.getParameter("isExport");	//No I18N

			/*************************************************************************************************
			 *Manipulating the column -'Checkbox'
			 *************************************************************************************************/
			if ((I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displyColumn)) && (isExport == null) && request.isUserInRole("PatchMgmt_Write")) {
				// Each row gets a checkbox named system_list whose value is that row's resource
				// ID; when this branch's conditions fail, later branches don't match the checkbox
				// name either, so the parent's rendering is kept.
				String checkvalue = resourceId;
				value = "<input type=\"checkbox\" value=\""+checkvalue+"\" name=\"system_list\" onclick=\"\">";
				columnProperties.put("VALUE",value);
			/*************************************************************************************************
			 *Manipulating the column - Computer Name
			 *************************************************************************************************/
			} else if (I18N.getMsg("dc.common.COMP_NAME").equals(displyColumn)) {
				value = (String) data;
				if (isExport == null) {
					data = value;
					String renderValue = value;
					// The link target depends on CustomerInfoUtil.isPMP(): scanNetwork when it
					// returns true, systemVulnerability otherwise, and the row's resource ID is
					// appended as a parameter.
					String selectedTreeElem = (CustomerInfoUtil.isPMP())?"scanNetwork":"systemVulnerability"; //No I18N
					String url = "/vulReport.do?actionToCall=showPatches&fromVulSystems=true&selectedTreeElem="+selectedTreeElem+"&resourceId="+resourceId; //NO I18N
					// A TRIMMED_VALUE set by earlier rendering is preferred as the link text;
					// either text is HTML-escaped before it is wrapped in the anchor.
					String trimmedVal = (String)columnProperties.get("TRIMMED_VALUE"); //NO I18N
					if(trimmedVal != null){
						renderValue = "<a href=\""+url+"\">"+escapeHtml(trimmedVal)+"</a>";	//No I18N
					}
					else{
						renderValue = "<a href=\""+url+"\">"+escapeHtml(value)+"</a>";
					}
					value = renderValue;
					// Passes the raw name in data and the finished link in value to
					// SYMClientUtil.renderResourceAction, then returns without writing VALUE here;
					// exports skip this and keep the parent's value.
					SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, resourceId, value);
					return;
				}
			/*************************************************************************************************
			 *Manipulating the column - Missing Patches
			 *************************************************************************************************/
			} else if (I18N.getMsg("dc.common.MISSING_PATCHES").equals(displyColumn)) {
				// Null data becomes "0" even on export. On a page, a nonzero count becomes a link
				// that calls applySystemFilter with the resource ID and the keyword 'missing'; for
				// example, data 3 gives a red "3" link, while "0" stays plain text.
				if (data != null) {
					value = data.toString();
					if (isExport == null) {
						if(!value.equals("0")) {
	                        value = "<a href=\"javascript:applySystemFilter('"+resourceId+"', 'missing');\"><span class=\"bodytextred\">"+value+"</span></a>";
	                    }
					}
				}else{
					value = "0";
				}
				columnProperties.put("VALUE", value);
			/*************************************************************************************************
			 *Manipulating the column - Failed Patches
			 *************************************************************************************************/
			} else if (I18N.getMsg("dc.patch.xml.Failed_Patches").equals(displyColumn)) {
				// Same rule as the missing-patches column, but with the 'failed' keyword and the
				// bodyboldred style.
				if (data != null) {
					value = data.toString();
					if (isExport == null) {
						if(!value.equals("0")) {
							value ="<a href=\"javascript:applySystemFilter('"+resourceId+"', 'failed');\"><span class=\"bodyboldred\">"+value+"</span></a>";
						}
					}
				}else{
					value = "0";
				}
				columnProperties.put("VALUE", value);
			/*************************************************************************************************
			 *Manipulating the column - Successfully Installed Patches
			 *************************************************************************************************/
			} else if (I18N.getMsg("dc.common.INSTALLED_PATCHES").equals(displyColumn)) {
				// Same rule again, with the 'installed' keyword and no styling span.
				if (data != null) {
					value = data.toString();
					if (isExport == null) {
						if(!value.equals("0")) {
							value ="<a href=\"javascript:applySystemFilter('"+resourceId+"', 'installed');\">"+value+"</a>";
						}
					}
				}else{
					value = "0";
				}
				columnProperties.put("VALUE", value);
			/*************************************************************************************************
			 * Manipulating the columns - Last Scan, Last Successful Scan,
			 * Last Bootup Time and Last Contact Time
			 *************************************************************************************************/
			} else if (I18N.getMsg("dc.common.LAST_SCAN").equals(displyColumn) || I18N.getMsg("dc.common.LAST_SUCCESSFUL_SCAN").equals(displyColumn) || I18N.getMsg("dc.common.LAST_BOOTUP_TIME").equals(displyColumn)
					||  I18N.getMsg("dc.common.LAST_CONTACT_TIME").equals(displyColumn)) {
				// "--" stays for null data and for timestamps of -1 or 0; the data must be a Long,
				// otherwise the cast throws and the catch also yields "--".
				value = "--";
				if (data != null) {
					Long contactTime = (Long) data;
					if ((contactTime.longValue() != -1l) &&(contactTime.longValue() != 0l)) {
						String isExport1 = request.getParameter("isExport");
						// Unlike the other branches, this one checks the parameter's value: "true"
						// in any case selects Utils.getTime, and any other value, including
						// "false", or a missing parameter uses Utils.getEventTime.
						if ((isExport1 != null) && (isExport1.equalsIgnoreCase("true"))) {
							value = Utils.getTime(contactTime);
						} else {
							value = Utils.getEventTime(contactTime);
						}
					}
				}
				columnProperties.put("VALUE", value);
			/*************************************************************************************************
			 *Manipulating the column - Operating system Type
			 *************************************************************************************************/
			} else if(I18N.getMsg("dc.som.allSoMComputers.os_platform").equals(displyColumn) && isExport == null) {
				// Only for pages: on export this branch is skipped and the parent's value stays.
				// Values other than Mac or Linux (case-insensitive) get the Windows icon; null
				// data throws and ends as "--".
				value = data.toString();
				String imgName = "/images/windows.png";
				if(value.equalsIgnoreCase("Mac")){
					imgName = "/images/mac_icon.png";
				}
				else if(value.equalsIgnoreCase("Linux")){
					imgName = "images/linux_icon.png";
				}
				value = "<img src='"+imgName+"'>&nbsp;"+escapeHtml(value);
				columnProperties.put("VALUE", value);
			}/*******************************************************************************************
			 * Manipulating the column - Language
			 *******************************************************************************************/
			else if (I18N.getMsg("dc.common.LANGUAGE").equals(displyColumn)) {
				// The cell data is used as a message key, so the cell shows its localized text on
				// both pages and exports.
				value = I18N.getMsg((String) data);
				columnProperties.put("VALUE", value);
			}
    	} catch (Exception ex) {
    		out.log(Level.WARNING,	"Exception occured while rendering cell value for SystemFilterViewTransformer view "); // No I18N
    		ex.printStackTrace();
    		HashMap columnProperties = tableContext.getRenderedAttributes(); // No I18N
    		columnProperties.put("VALUE", "--"); // No I18N
    	}
    }

	/**
	 * Escapes the five HTML-significant characters; for example a<b becomes a&lt;b. A null input
	 * returns null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// The builder is sized to the input length and grows only when one of the five characters
		// is expanded.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break; //No I18N
				case '>': sb.append("&gt;"); break; //No I18N
				case '&': sb.append("&amp;"); break; //No I18N
				case '"': sb.append("&quot;"); break; //No I18N
				case '\'': sb.append("&#39;"); break; //No I18N
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Columns other than the checkbox column always use the parent's decision. The checkbox column
	 * uses it only on non-export requests whose session selectedTab is PatchMgmt or
	 * PatchMgmt_Patch (case-insensitive); otherwise it is hidden, so any request with isExport set
	 * returns false for it.
	 */
	protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception
	{
		ViewContext viewCtx=tableContext.getViewContext();
		HttpServletRequest request=viewCtx.getRequest();
		String displyColumn =tableContext.getDisplayName();
		String isExport = request.getParameter("isExport");//No I18N
		String selectedTab="";
		if(request.getSession()!=null){
			 // A missing attribute gives null, which matches neither tab name, so the checkbox
			 // column is hidden.
			 selectedTab=(String)request.getSession().getAttribute("selectedTab");
		}
		if(((isExport==null)&&("PatchMgmt".equalsIgnoreCase(selectedTab)||"PatchMgmt_Patch".equalsIgnoreCase(selectedTab)))||
				!displyColumn.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))){
			return(super.checkIfColumnRendererable(tableContext));
		}else{
			return false;
		}
	}
}
