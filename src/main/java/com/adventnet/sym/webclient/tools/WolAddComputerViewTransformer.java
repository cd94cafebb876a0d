/*
 * Customizes the header and body cells of the Wake-on-LAN computer tables. Checkbox columns become
 * HTML checkboxes, the Action column becomes a Modify link or a dropdown menu, and name columns
 * are handed to SYMClientUtil. Each render method first lets RolecheckerTransformer fill the
 * rendered attribute map, then overwrites its VALUE entry for the columns it recognises. Columns
 * are matched by comparing the display name with localized I18N messages. In the
 * WakeUpNowResourceView table, the count and ID list held by SharedResourceContainer decide which
 * checkboxes are checked or disabled and whether Modify is greyed out, while an isExport request
 * parameter suppresses the interactive markup.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.tools.task.SharedResourceContainer;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class WolAddComputerViewTransformer extends RolecheckerTransformer {
    
    private static Logger out = Logger.getLogger("WakeonLanLogger");
    
    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception {

        // The superclass runs first so that getRenderedAttributes already holds its header
        // attributes before VALUE is replaced below.
        super.renderHeader(tableContext);
        HashMap headerProperties = tableContext.getRenderedAttributes();
        String uniqueId = tableContext.getViewContext().getUniqueId();
        ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        String displayName = tableContext.getDisplayName();
        String isExport = request.getParameter("isExport");
        // Only when the WOLAddComputers view is exported is the Action header blanked; isExport is
        // null-checked first because equalsIgnoreCase is called on it.
        if (isExport != null && uniqueId.equalsIgnoreCase("WOLAddComputers") && isExport.equalsIgnoreCase("true") && displayName.equals(I18N.getMsg("dc.common.ACTION", new Object[0]))) {
            headerProperties.put("VALUE", "");
        }
        String checkbox = tableContext.getDisplayName();
        // The checkbox column header becomes a select-all box that passes this view's unique ID to
        // the page's selectAllObjects function; unlike the Action header, this replacement also
        // happens during export.
        if (checkbox.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN", new Object[0]))) {
            String mickeyViewName = tableContext.getViewContext().getUniqueId();
            String checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\"onclick=\"javascript:selectAllObjects(this.checked, '" + mickeyViewName + "')\">";
            headerProperties.put("VALUE", checkAll);
        }
    }

    @Override
    public void renderCell (TransformerContext tableContext) {

        String viewName = tableContext.getViewContext().getUniqueId();
        try {
            // The superclass fills the rendered attributes first, and its LINK entry is then
            // dropped so that a link it set is not rendered for these cells.
            super.renderCell(tableContext);
            HttpServletRequest request = tableContext.getRequest();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            String displyColumn = tableContext.getDisplayName();
            String columnalias = tableContext.getPropertyName();
        
            columnProperties.remove("LINK");
            if (I18N.getMsg("dc.common.CHECKBOX_COLUMN", new Object[0]).equals(displyColumn)) {
                // Here VALUE still holds the superclass's value for the checkbox column, used as
                // the resource ID and checkbox value; the AD object ID forms the element ID, e.g.
                // 42 gives check_42.
                String resourceId = (String) columnProperties.get("VALUE");
                Long adObjId = (Long) tableContext.getAssociatedPropertyValue("ContainerADObjectRel.ADOBJECT_ID");
                String compName = (String) tableContext.getAssociatedPropertyValue("ContainerADObjectRel.NAME");
                String elemId = String.format("check_%d", adObjId);
                // Both strings go inside double-quoted attributes, so they are entity-escaped
                // first; the AD object ID is a Long and is inserted as is.
                String resourceIdAttr = escapeHtmlAttribute(resourceId);
                String compNameAttr = escapeHtmlAttribute(compName);
                String rename = "<input type=\"checkbox\" value=\"" + resourceIdAttr + "\" compname=\"" + compNameAttr + "\" id=\"" + elemId + "\" adobjectid=\"" + adObjId + "\" name=\"object_list\" onclick=\"removeParentCheck(!this.checked)\">";
                if(viewName.equals("WakeUpNowResourceView")){
                    // While any computer is in progress in the wake-up view, each row is locked: a
                    // resource ID found in SharedResourceContainer's ID list renders checked, any
                    // other renders disabled. The ID is decoded to a Long to match the list's
                    // elements; a null or non-numeric ID throws into the catch below, and the cell
                    // keeps the superclass's value.
                    if(SharedResourceContainer.noComputersInProgress() > 0){
                        Long resIdLong = Long.decode(resourceId);
                        List idList = SharedResourceContainer.getComputerIds();
                        if(idList != null && idList.contains(resIdLong)){
                            rename = "<input type=\"checkbox\" value=\"" + resourceIdAttr + "\" compname=\"" + compNameAttr + "\" id=\"" + elemId + "\" adobjectid=\"" + adObjId + "\" name=\"object_list\" onclick=\"removeParentCheck(!this.checked)\" checked=\"true\">";
                        } else {
                            rename = "<input type=\"checkbox\" value=\"" + resourceIdAttr + "\" compname=\"" + compNameAttr + "\" id=\"" + elemId + "\" adobjectid=\"" + adObjId + "\" name=\"object_list\" onclick=\"removeParentCheck(!this.checked)\" disabled=\"true\">";
                        }
                    }
                }
                columnProperties.put("VALUE", rename);
            }
            // The Action cell is built only outside export; an export gets an empty cell.
            if (I18N.getMsg("dc.common.ACTION", new Object[0]).equals(displyColumn)) {
                String isExport = request.getParameter("isExport");
                if (isExport == null) {    
                    String checkboxID = (String) columnProperties.get("VALUE");
                    String value = (String) tableContext.getAssociatedPropertyValue("Resource.NAME");
                    String modifyCompFunc = String.format("modifyComputerParamsByResId('%s', '%s')", escapeJsString(value), escapeJsString(checkboxID));
                    // Rows lacking a resource name or checkbox value fall back to the AD object ID
                    // and AD name and call modifyComputerParamsByADObjId instead; that ID then
                    // also names the menu element. A null AD object ID throws and is logged by the
                    // catch below.
                    if(checkboxID == null || value == null) {
                        Long adObjId = (Long) tableContext.getAssociatedPropertyValue("ContainerADObjectRel.ADOBJECT_ID");
                        checkboxID = adObjId.toString();
                        value = (String) tableContext.getAssociatedPropertyValue("ContainerADObjectRel.NAME");
                        modifyCompFunc = String.format("modifyComputerParamsByADObjId('%s', '%s')", escapeJsString(value), escapeJsString(checkboxID));
                    }
                    String menuHTML;
                    // RAP customers get only a Modify link that runs the modify function directly,
                    // with no dropdown.
                    if(CustomerInfoUtil.getInstance().isRAP()) {
                            menuHTML = "<a href=\"javascript:"+modifyCompFunc+"\">" + I18N.getMsg("dc.common.MODIFY",new Object[0]) + "</a>"; 
                    } else {
                        // The icon calls showActionMenu with the ID of the hidden div built next,
                        // wollistmen_ plus the checkbox ID, so each row's menu has its own
                        // element.
                        menuHTML =  "<a href='javascript:void(0);' onclick=\"showActionMenu('wollistmen_"+checkboxID+"')\"><img src='/images/action_dropdown.png' height='16' width='20' title='"+I18N.getMsg("dc.common.ACTIONS",new Object[0]) +"'></a>";   
                        menuHTML = menuHTML + "<div id='wollistmen_"+checkboxID+"' class='hide'>";
                        menuHTML = menuHTML + "<div class='actionDropdown'>";
                        menuHTML = menuHTML+"<ul>";
                        menuHTML = menuHTML+"<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";
                        // While computers are in progress in the wake-up view, Modify is plain
                        // disabled text without a handler; otherwise clicking it closes the dialog
                        // and runs the modify function.
                        if(viewName.equals("WakeUpNowResourceView") && 
                                SharedResourceContainer.noComputersInProgress() > 0){
                            menuHTML = menuHTML + "<li class='disabledText'>" + I18N.getMsg("dc.common.MODIFY",new Object[0]) + "</li>";
                        } else {
                            menuHTML = menuHTML + "<li onclick=\"closeDialog();"+modifyCompFunc+"\" >" + I18N.getMsg("dc.common.MODIFY",new Object[0]) + "</li>"; 
                        }
                        // For the WOLAddComputers view the assembled menu is discarded and the
                        // cell shows only a half-transparent dropdown icon with no handler; other
                        // views get the closing tags.
                        if(viewName.equals("WOLAddComputers")){
                            menuHTML = "<div><img style='opacity:0.5;' src='/images/action_dropdown.png' width='11' height='19'></div>";   
                        } else {
                        menuHTML = menuHTML+"</ul></div></div>";
                        }
                    }
                    columnProperties.put("VALUE", menuHTML);
                } else {
                    columnProperties.put("VALUE", "");
                }
            }
                
            if(I18N.getMsg("dc.common.MAC_ADDRESS", new Object[0]).equals(displyColumn)) {
                String macValue = (String) columnProperties.get("VALUE");
                if(macValue != null && !macValue.equals("") && !macValue.equals("--")) {
                    columnProperties.put("VALUE", macValue);
                }
            }
            // Name cells are matched by either localized name label or by the
            // ContainerADObjectRel.NAME property, and outside export they are rendered by
            // SYMClientUtil.renderResourceAction, with the trimmed text as display text when
            // present and the raw value cast to String otherwise.
            if( I18N.getMsg("dc.common.NAME",new Object[0]).equals(displyColumn) || I18N.getMsg("dc.common.COMP_NAME",new Object[0]).equals(displyColumn) || columnalias.equals("ContainerADObjectRel.NAME")) {
                String isExport = request.getParameter("isExport");
                if (isExport == null) {
                    Object data = tableContext.getPropertyValue();
                    Long resIdLong = (Long) tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
                    // Rows without a Resource ID pass null on, rather than the text null.
                    String resource_id = resIdLong == null ? null : resIdLong.toString();
                    String trimmedVal = (String) columnProperties.get("TRIMMED_VALUE");
                    if(trimmedVal != null) {
                        SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, resource_id, trimmedVal);
                    } else {
                        SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, resource_id, (String) data);
                    }
               
                }     
            }
            if(I18N.getMsg("dc.common.IP_ADDRESS", new Object[0]).equals(displyColumn)) {
                String ipValue = (String) columnProperties.get("VALUE");
                if(ipValue != null && !ipValue.equals("") && !ipValue.equals("--")) {
                    columnProperties.put("VALUE", ipValue);
                }     
            }   
            if(I18N.getMsg("dc.wol.waketask.broadcast", new Object[0]).equals(displyColumn)) {
                String subValue = (String) columnProperties.get("VALUE");
                if(subValue != null && !subValue.equals("") && !subValue.equals("--")) {
                    columnProperties.put("VALUE", subValue);
                }     
            } 
            if(I18N.getMsg("dc.common.SUBNET_MASK", new Object[0]).equals(displyColumn)) {
                String subValue = (String) columnProperties.get("VALUE");
                if(subValue != null && !subValue.equals("") && !subValue.equals("--")) {
                    columnProperties.put("VALUE", subValue);
                }     
            } 
        } catch(Exception e) {
            // A failure in any cell is logged with the view name and swallowed, so that cell keeps
            // whatever was set before the failure and the rest of the table still renders.
            out.log(Level.WARNING, "Wol Exception while generating view : " + viewName, e);
        }
    }

    /**
     * Replaces the five characters that are special in HTML attributes with entities, e.g. a"b&c
     * becomes a&quot;b&amp;c; null returns null, which string concatenation then prints as null.
     */
    private static String escapeHtmlAttribute(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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

    private static String escapeJsString(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
