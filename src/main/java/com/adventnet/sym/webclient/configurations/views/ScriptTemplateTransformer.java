/*
 * Rewrites the script template table's header and cells after the parent role-checking transformer
 * has filled in the rendered attributes, replacing VALUE (or, for long descriptions, TRIMMED_VALUE
 * and ACTUAL_VALUE) for specific column aliases. Both hooks read the isExport request parameter
 * and leave out checkboxes and HTML decoration when it is set. Cells are built as HTML strings
 * with images, links and inline JavaScript calls. Script names pass through encodeForJsString
 * before they are placed inside a JavaScript string literal.
 */
package com.adventnet.sym.webclient.configurations.views;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class ScriptTemplateTransformer extends NewViewRolecheckerTransformer  {

    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception {
        // The parent renders first, so the values written below replace its output rather than
        // being replaced by it.
        super.renderHeader(tableContext);
        ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        String isExport = request.getParameter("isExport");
            HashMap headerProperties = tableContext.getRenderedAttributes();
            String displayName = tableContext.getPropertyName();
	    // On export, the header of the qualified template ID column is cleared to an empty string.
	    if ( "true".equals(isExport) && "ScriptTemplate.SCRIPT_TEMPLATE_ID".equals(displayName) ) {
                headerProperties.put("VALUE","");
	    } 
	    // The unqualified SCRIPT_TEMPLATE_ID alias is the selection column. It gets the select-all
	    // checkbox, or an empty header on export, which still replaces the parent's text.
	    if("SCRIPT_TEMPLATE_ID".equals(displayName)) {
		String checkAll = "";
                if (!"true".equals(isExport)) {
                    checkAll = "<input type=\"checkbox\" id=\"selectAllTemplates\" name=\"selectcheckbox\" onclick=\"javascript:selectAllTemplates(this.checked)\">";
                }
                headerProperties.put("VALUE",checkAll);
	    }
	    
    }
    
    @Override
    public void renderCell(TransformerContext tableContext) {
        try {
            ViewContext viewCtx = tableContext.getViewContext();
            HttpServletRequest request = tableContext.getRequest();
            String isExport = request.getParameter("isExport");
                Object data = tableContext.getPropertyValue();
                // The raw property value is read before the parent renders; the blocks below then
                // overwrite the parent's rendered attributes for their column.
                super.renderCell(tableContext);
                HashMap columnProperties = tableContext.getRenderedAttributes();
                String view_name = viewName;
                String displayColumn = tableContext.getPropertyName();

		// Descriptions longer than 40 characters get a truncated preview plus the full text in
		// separate attributes, and shorter ones replace VALUE. For example, a 55-character
		// description yields TRIMMED_VALUE made of its first 40 characters followed by '...'.
		if ("ScriptTemplate.DESCRIPTION".equals(displayColumn) && isExport == null) {
				int trim_len = 40;
                                String value = (String) data;
                                // CRLF pairs become LF before the length check, so each line break
                                // counts as one character toward the 40-character limit.
                                value = value.replaceAll("\r\n","\n");
				if ( value.length() > trim_len ) {
                                     String trimVal = value.substring(0, trim_len); 
                                     // Double quotes and '<' in the preview are replaced with
                                     // numeric character references before the text is placed into
                                     // HTML.
                                     trimVal = trimVal.replaceAll("[\"]","&#34;");   
                                     trimVal = trimVal.replaceAll("[<]", "&#60;");
                                     columnProperties.put("TRIMMED_VALUE", trimVal + "...");
                                     value = value.replaceAll("[\"]","&#34;");   
                    			 value = value.replaceAll("[<]", "&#38#60;");
                                     columnProperties.put("ACTUAL_VALUE", value);
				} else {
		    		     // Short descriptions have only '<' replaced; double quotes are left as
		    		     // they are.
		    		     value = value.replaceAll("[<]", "&#60;");
		    		     columnProperties.put("VALUE", value);
				}
		}

		// This runs on export too. An empty argument string shows '--', while a null value keeps
		// the parent's rendering because equals is called on the literal.
		if ( "ScriptTemplate.SCRIPT_ARGS".equals(displayColumn) ) {
                                String value = (String) data;
				if ("".equals(value)) {
		    			columnProperties.put("VALUE", "--");
				}
		}

		if (  "ScriptTemplate.OS_PLATFORM".equals(displayColumn) && isExport == null ) {
                                // The platform code is unboxed directly, so a null value throws
                                // and the catch block shows '--'.
                                int os_platform = (Integer) tableContext.getAssociatedPropertyValue("ScriptTemplate.OS_PLATFORM");
				// Any code other than 1, 2 or 3 leaves this '-' placeholder.
				String displayValue = "-";
                                String winImg = "/images/windows.png";
                                String macImg = "/images/mac_icon.png";
                                String linuxImg = "/images/linux_icon.png";
                                // 1 = Windows, 2 = Mac, 3 = Linux
                                if (os_platform == 1) {
                                    displayValue = "<img src='"+winImg+"' align='absmiddle'>&nbsp;"+I18N.getMsg("dc.common.WINDOWS");
                                } else if (os_platform == 2) {
                                    displayValue = "<img src='"+macImg+"'>&nbsp;"+I18N.getMsg("dc.common.MAC");
                                } else if (os_platform == 3) {
                                    displayValue = "<img src='"+linuxImg+"'>&nbsp;"+I18N.getMsg("dc.common.LINUX");
                                }
		    		columnProperties.put("VALUE", displayValue);
		}
		
		if ( displayColumn.equals("ScriptTemplateCreationSummary.REMARKS") && isExport == null) {
			    Integer status = (Integer) tableContext.getAssociatedPropertyValue("ScriptTemplateCreationSummary.CREATION_STATUS");
			    String remarks = (String) tableContext.getAssociatedPropertyValue("ScriptTemplateCreationSummary.REMARKS");
                        if (remarks != null) {
                            // The stored remark is used as an I18N key and replaced by its
                            // localized text.
                            remarks = I18N.getMsg(remarks);
                        }
			    // A null or empty remark shows the yet-to-start message whatever the status is.
			    // Otherwise, status 2 prefixes a progress icon, status 4 replaces the remark with
			    // a failure message and a knowledge-base link, and any other status shows the
			    // localized remark alone.
			    if ( remarks != null && !remarks.equals("")) {
                    				// status is unboxed here, so a non-empty remark with a null
                    				// status throws and the cell becomes '--'.
                    				if ( status == 2 ) {
								remarks = "<img src=\"/images/s_progressbar.gif\" height=\"15\" width=\"15\" hspace=\"3\" align=\"absmiddle\">"+remarks;
                    				} else if ( status == 4 ) {
                        				// The link's query string is the tracking code read from
                        				// the general properties of ProductUrlLoader.
                        				String kbLink = "http://kb.vendor.example/products/software_installation_failure_to_connect.html?"+ProductUrlLoader.getInstance().getGeneralProperites().getProperty("trackingcode");
                        				remarks = I18N.getMsg("dc.db.config.status.failed")+"&nbsp;&nbsp;<a href=\""+kbLink+"\" style=\"color: rgb(0, 0, 204);\" target=\"_blank\" >"+I18N.getMsg("dc.common.READ_KB")+"</a>";
                    				}
			    }  else {
		    					remarks = I18N.getMsg("dc.common.status.yet_to_start");
			    }
			    columnProperties.put("VALUE",remarks);
		}
		// In this column, status 3 produces a link that switches to the repository tab. Any other
		// status, including null, produces a link that calls addScriptToRepository with the
		// template ID and the encoded script name.
		if ( displayColumn.equals("ScriptTemplate.SCRIPT_TEMPLATE_ID") && isExport == null) {
                    if ("true".equals(isExport)) {
                        columnProperties.put("VALUE", "");
                    } else {
		     	String display_value = "";
                        	Long script_template_id = (Long) tableContext.getAssociatedPropertyValue("ScriptTemplate.SCRIPT_TEMPLATE_ID");
			Integer status = (Integer) tableContext.getAssociatedPropertyValue("ScriptTemplateCreationSummary.CREATION_STATUS");
			String script_name = (String) tableContext.getAssociatedPropertyValue("ScriptTemplate.SCRIPT_NAME");
			String action_text = "--";
			if ( status != null && status == 3 ) {
				action_text = "&nbsp;<a href='javascript:void(0)' onclick='javascript:toggleScriptTab(\"repositoryTab\")' title='"+I18N.getMsg("dc.admin.ScriptRep.view_in_repo")+"'>"+I18N.getMsg("dc.admin.ScriptRep.view_in_repo")+"</a>"; 
			} else {
				// Encoding the name keeps quotes and other special characters from ending the
				// JavaScript string literal. A null name returns null and is concatenated as the
				// text null.
				String action_click = "addScriptToRepository(" + script_template_id + ", \"" + encodeForJsString(script_name) + "\" )";
		    		action_text = "&nbsp;<a href='javascript:void(0)' onclick='javascript:"+action_click+"' title='"+I18N.getMsg("dc.admin.ScriptRep.add_to_repo")+"'>"+I18N.getMsg("dc.admin.ScriptRep.add_to_repo")+"</a>"; 
			}
		    	display_value = action_text;
	             	columnProperties.put("VALUE", display_value);
			}
		}
		
		// Each row gets a checkbox whose id suffix and value are the template ID, and rows with
		// status 3 are rendered disabled.
		if ( displayColumn.equals("SCRIPT_TEMPLATE_ID") && isExport == null) {
                    if ("true".equals(isExport)) {
                        columnProperties.put("VALUE", "");
                    } else {
                        	Long script_template_id = (Long) tableContext.getAssociatedPropertyValue("ScriptTemplate.SCRIPT_TEMPLATE_ID");
			Integer status = (Integer) tableContext.getAssociatedPropertyValue("ScriptTemplateCreationSummary.CREATION_STATUS");
			String disabledText = "";
			if ( status != null && status == 3 ) {
				disabledText = "disabled=\"true\"";
			} 
		     	String display_value = "";
                        	display_value = "<input type=\"checkbox\" id=\"template_"+script_template_id+"\" name=\"scriptTemplateCHECKBOX\" value=\""+script_template_id+"\" onclick=\"javascript:selectTemplate(this.checked)\" "+disabledText+">";
	             	columnProperties.put("VALUE", display_value);
			}
		}
		
                // Known category names are matched ignoring case and replaced by localized labels,
                // and any other category is shown as stored. A null category throws and the cell
                // shows '--'.
                if( "ScriptTemplate.CATEGORY".equals(displayColumn) ) {
                    String category = (String) tableContext.getAssociatedPropertyValue("ScriptTemplate.CATEGORY");
                    String categI18N = category;
                    if(category.equalsIgnoreCase("Browser Settings")) {
                        categI18N = I18N.getMsg("dc.conf.browse.brws_sett");
                    }
                    else if (category.equalsIgnoreCase("Computer Management")) {
                        categI18N = I18N.getMsg("dc.admin.ScriptRep.comp_mgmt");
                    }
                    else if (category.equalsIgnoreCase("File Folder")) {
                        categI18N = I18N.getMsg("dc.admin.ScriptRep.file_folder");
                    }
                    else if(category.equalsIgnoreCase("Firewall Settings")) {
                         categI18N = I18N.getMsg("desktopcentral.admin.agentPostInstallSettings.Firewall_Settings");
                    }
                    else if (category.equalsIgnoreCase("Network Settings")) {
                        categI18N = I18N.getMsg("dc.admin.ScriptRep.nw_sett");
                    }
                    else if(category.equalsIgnoreCase("Others")) {
                        categI18N=I18N.getMsg("dc.common.OTHERS");
                     }
                    
                    columnProperties.put("VALUE", categI18N);
                }
		
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback writes '--' over whatever the parent or a partly run block left in
            // VALUE.
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE","--");
        }
    }

    private static String encodeForJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                // %04x gives lowercase hex padded to four digits. A character outside the BMP is
                // two chars, so it becomes two escapes, one per surrogate.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
    
}
