/*
 * Reshapes the cells and headers of the script repository table into display HTML, working on the
 * map returned by getRenderedAttributes after the superclass has rendered. Long descriptions are
 * cut to a trimmed preview with the full text kept alongside. Script names become JavaScript
 * links, platform codes become an icon plus a localized label, and user names and exit codes are
 * HTML-encoded. The script id column becomes a per-row action menu. When the isExport request
 * parameter is "true", the name and id cells keep plain values, and any exception while rendering
 * a cell turns its VALUE into "--".
 */
package com.adventnet.sym.webclient.configurations.views;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.HashMap;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

public class ScriptRepositaryTransformer extends NewViewRolecheckerTransformer {

    private static String encodeForJavaScriptString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() * 6);
        for (char c : value.toCharArray()) {
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c)); // No I18N
            }
        }
        return sb.toString();
    }

    /**
     * The superclass renders first so that the blank written here replaces its header text for the
     * SCRIPT_ID column during export.
     */
    public void renderHeader(TransformerContext tableContext) throws Exception {
        super.renderHeader(tableContext);
        
        ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        String isExport = request.getParameter("isExport");
        HashMap headerProperties = tableContext.getRenderedAttributes();
        String displayName = tableContext.getPropertyName();
		
        if ("true".equals(isExport) && "ScriptRepo.SCRIPT_ID".equals(displayName)) {
        	headerProperties.put("VALUE", "");
        }
    }
    
    /**
     * The superclass fills the rendered-attributes map first, and each matching column branch then
     * overwrites entries in that map; a cell whose name matches no branch keeps the superclass
     * output unchanged.
     */
    public void renderCell(TransformerContext tableContext) {
        try {
            tableContext.getViewContext().getUniqueId();
            HttpServletRequest request = tableContext.getRequest();

            String isExport = request.getParameter("isExport");
            // Read before super.renderCell so that the description branch works on the raw column
            // value rather than the rendered one.
            Object data = tableContext.getPropertyValue();
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            String displyColumn = tableContext.getPropertyName();

            // The cast needs a String; a null description throws here, and the catch block then
            // shows "--" in that cell.
            if ("ScriptRepo.DESCRIPTION".equals(displyColumn) && isExport == null) {
                int trim_len = 40;
                String value = (String) (data);
                // Normalising CRLF first makes a line break count as one character toward the
                // 40-character limit.
                value = value.replaceAll("\r\n", "\n");   // No I18N
                
                // A 55-character description yields its first 40 characters plus "..." as
                // TRIMMED_VALUE and the full text as ACTUAL_VALUE; a description of 40 characters
                // or fewer goes straight to VALUE.
                if(value.length() > trim_len) {
                    String trimVal = value.substring(0, trim_len);
                    trimVal = trimVal.replaceAll("[\"]", "&#34;");     // No I18N
                    trimVal = trimVal.replaceAll("[<]", "&#60;");      // No I18N
                    columnProperties.put("TRIMMED_VALUE", trimVal+"...");      // No I18N
                    
                    value = value.replaceAll("[\"]", "&#34;");     // No I18N
                    value = value.replaceAll("[<]", "&#38#60;");      // No I18N
                    columnProperties.put("ACTUAL_VALUE", IAMEncoder.encodeHTML(value));     // No I18N
                }
                else {
                    value = value.replaceAll("[<]", "&#60;");      // No I18N
                    columnProperties.put("VALUE", IAMEncoder.encodeHTML(value));        // No I18N
                }
            }

            if ("ScriptRepo.SCRIPT_NAME".equals(displyColumn)) {
                // Uses the VALUE the superclass already rendered, not the raw data read above.
                String scriptName = (String) columnProperties.get("VALUE"); // No I18N
                Long scriptId = (Long)tableContext.getAssociatedPropertyValue("ScriptRepo.SCRIPT_ID"); // No I18N
                String rename = scriptName;
                if (isExport == null) {                   	
                    String displayName = (scriptName == null) ? null : IAMEncoder.encodeHTML(scriptName);
                    // The name is escaped for JavaScript inside the scriptDetails call and
                    // HTML-encoded for the visible link text, because each context breaks on
                    // different characters.
                    rename = "<a href=\"javascript:scriptDetails(" + scriptId + " , '" + encodeForJavaScriptString(scriptName) + "');\">" + displayName + "</a>";  // No I18N
                }
                columnProperties.put("VALUE", rename);  // No I18N
            }
        
            if ("ScriptRepo.OS_PLATFORM".equals(displyColumn)) {
                // Unboxing to int means a null platform throws, and the cell falls back to "--".
                int os_platform = (Integer) tableContext.getAssociatedPropertyValue("ScriptRepo.OS_PLATFORM");  // No I18N
                // Any code other than 1, 2 or 3 leaves the cell showing "-".
                String displayValue = "-";
                String winImg = "/images/windows.png";// No I18N
                String macImg = "/images/mac_icon.png";// No I18N
                String linuxImg = "/images/linux_icon.png";// No I18N

                if (os_platform == 1) {
                    displayValue = "<img src='" + winImg + "' align='absmiddle'>&nbsp;" + I18N.getMsg("dc.common.WINDOWS", new Object[0]); // No I18N
                }
                else if (os_platform == 2) {
                    displayValue = "<img src='" + macImg + "'" + ">&nbsp;" + I18N.getMsg("dc.common.MAC", new Object[0]); // No I18N
                }
                else if (os_platform == 3) {
                    displayValue = "<img src='" + linuxImg + "'" + ">&nbsp;" + I18N.getMsg("dc.common.LINUX", new Object[0]); // No I18N
                }

                columnProperties.put("VALUE", displayValue);  // No I18N
            }
            if ("AaaUserModified.FIRST_NAME".equals(displyColumn)) {
                // Calling toString on a null associated value throws, which turns this cell into
                // "--"; the same holds for the exit code and creator branches below.
                String modifiedUser = tableContext.getAssociatedPropertyValue("AaaUserModified.FIRST_NAME").toString();  // No I18N
                columnProperties.put("VALUE", IAMEncoder.encodeHTML(modifiedUser));        // No I18N
            }
            if ("ScriptRepo.SCRIPT_MUL_EXIT_CODE".equals(displyColumn)) {
            	String exitCode = tableContext.getAssociatedPropertyValue("ScriptRepo.SCRIPT_MUL_EXIT_CODE").toString();  // No I18N
            	columnProperties.put("VALUE", IAMEncoder.encodeHTML(exitCode));        // No I18N
            }
            if ("AaaUserCreated.FIRST_NAME".equals(displyColumn)) {
            	String createdbyUser = tableContext.getAssociatedPropertyValue("AaaUserCreated.FIRST_NAME").toString();  // No I18N
            	columnProperties.put("VALUE", IAMEncoder.encodeHTML(createdbyUser));        // No I18N
            }
            if ("ScriptRepo.SCRIPT_ID".equals(displyColumn) && isExport == null) {
            	if ("true".equals(isExport)) {
            		columnProperties.put("VALUE", "");        // No I18N
            	}else {
            		// The id string rendered by the superclass is used both in the database
            		// lookups and in the element ids and JavaScript calls of the menu.
            		String scriptId = (String)columnProperties.get("VALUE");
                    // The template link is looked up in two places, the relation table and
                    // ScriptRepo's own column; the share entry further down depends on both
                    // results.
                    Long scriptTemplateId = (Long) DBUtil.getMaxOfValue("ScriptRepoToTemplateRel", "SCRIPT_TEMPLATE_ID", new Criteria(new Column("ScriptRepoToTemplateRel", "SCRIPT_ID"), scriptId, QueryConstants.EQUAL));
                    Long oldScriptTemplateId = (Long) DBUtil.getMaxOfValue("ScriptRepo", "SCRIPT_TEMPLATE_ID", new Criteria(new Column("ScriptRepo", "SCRIPT_ID"), scriptId, QueryConstants.EQUAL));
                    Integer scriptType = (Integer) tableContext.getAssociatedPropertyValue("ScriptRepo.OS_PLATFORM");  // No I18N
                    Long createdUserID = (Long) tableContext.getAssociatedPropertyValue("DCUsersScriptRepoMapping.CREATED_USER_ID");
                    Long loginID = SYMClientUtil.getLoginId(request);
                    Long userID = DMUserHandler.getUserID(loginID);
                    boolean isConfigAdmin = request.isUserInRole("Config_Admin");
                    int platformID = 1;
                    String configName = "CUSTOM_SCRIPT";
                    // Platform 2 maps to the macOS configuration and 3 to the Linux one; 1, null
                    // or any other value keeps platform 1 with CUSTOM_SCRIPT.
                    if (scriptType!=null && scriptType==2) {
                        platformID = 2;
                        configName = "CUSTOMSCRIPT_OSX";
                    }
                    else if (scriptType!=null && scriptType==3) {
                        platformID = 3;
                        configName = "CUSTOMSCRIPT_LINUX";
                    }
                    // The link ends in "configType=" and is completed below with "User" or
                    // "Computer".
                    String createLink = "/configAction.do?actionToCall=initSingleConfig&configName="+configName+"&ascending=false&platFormID="+platformID+"&configType=";
                    // The id menudiv_<scriptId> ties this toggle to the hidden menu div opened
                    // next, so each row's menu opens independently.
                    String menuHTML = "<a href='javascript:void(0);' onclick=\"showActionMenu('menudiv_"+scriptId+"')\"><img src='/images/action_dropdown.png' height='16' width='20' title='"+I18N.getMsg("dc.common.ACTIONS", new Object[0])+"'></a>";
                    menuHTML = menuHTML + "<div id='menudiv_"+scriptId+"' class='hide'>";
                 	menuHTML = menuHTML + "<div class='actionDropdown'>";
                     menuHTML = menuHTML + "<ul>";
     	            menuHTML = menuHTML + "<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";
                     menuHTML = menuHTML + "<li onclick='closeDialog();changeInventory(\"modify\","+scriptId+")'>"+I18N.getMsg("dc.common.MODIFY", new Object[0])+"</li>";
                     menuHTML = menuHTML + "<li onclick='closeDialog();changeInventory(\"delete\","+scriptId+")'>"+I18N.getMsg("dc.common.DELETE", new Object[0])+"</li>";
                     // The add-user-configuration entry is left out for platform 3.
                     if (platformID != 3) {
                         menuHTML = menuHTML + "<li onclick=\"closeDialog();openURLQuickLoad('"+createLink+"User&scriptID="+scriptId+"');\">"+I18N.getMsg("dc.conf.confsearch.add_user_conf", new Object[0])+"</li>";
                     }
                     menuHTML = menuHTML + "<li onclick=\"closeDialog();openURLQuickLoad('"+createLink+"Computer&scriptID="+scriptId+"');\">"+I18N.getMsg("dc.conf.confsearch.add_comp_conf", new Object[0])+"</li>";
                     // Sharing is offered only when neither lookup links the script to a template,
                     // the script has no SharedScripts row yet, and the user is Config_Admin or
                     // its creator; Objects.equals also compares null ids without throwing.
                     if (scriptTemplateId == null && oldScriptTemplateId <= 0L) {
                         DataObject shareDO = DBUtil.getDataObjectFromDB("SharedScripts", "SCRIPT_ID", scriptId);
                         if (shareDO == null || shareDO.isEmpty()) {
                             if (isConfigAdmin || Objects.equals(createdUserID, userID)) {
                                 menuHTML = menuHTML + "<li style=\"border-bottom:1px dotted #ccc; margin:0px\"></li>";
                                 menuHTML = menuHTML + "<li onclick='closeDialog();shareScript("+scriptId+")'>"+I18N.getMsg("dc.admin.ScriptRep.share_script", new Object[0])+"</li>";
                             }
                         }
                     }
                     menuHTML = menuHTML + "</ul></div></div>";
                     columnProperties.put("VALUE", menuHTML);        // No I18N
            	}
            }
        }
        catch (Exception e) {
            // Any failure is confined to this cell, which shows "--", so the rest of the table
            // still renders.
            e.printStackTrace();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE","--");  // No I18N
        }
    }
}
