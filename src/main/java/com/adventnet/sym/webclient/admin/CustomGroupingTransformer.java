/*
 * Turns raw custom group rows into display text and HTML for the list view, and blanks the Action
 * column when the view is exported. renderCell first lets the superclass render a cell, then
 * overwrites its VALUE according to the property name. Group type and category codes become
 * localised labels, and times are formatted through Utils. The resource-id column becomes a
 * per-row action menu. Member counts for computer groups are read from the MemberCount table that
 * CustomGroupingTableRetriverAction places on the request.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.server.util.Utils;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.admin.CustomGroupDetails;

public class CustomGroupingTransformer extends RolecheckerTransformer {
    private Logger logger = Logger.getLogger(CustomGroupingTransformer.class.getName());

    /**
     * The header is blanked whenever the isExport parameter is present, even if it is empty.
     * renderCell treats an empty value as not exporting, so the two methods can disagree when
     * isExport is empty.
     */
    public void renderHeader(TransformerContext tableContext) throws Exception {
        logger.log(Level.FINE, "Entering CustomeGroupingTransformer renderHeader().....");
        super.renderHeader(tableContext);
        ViewContext viewCtx = tableContext.getViewContext();
        viewCtx.getRenderType();
        HttpServletRequest request = viewCtx.getRequest();
        String isExport = request.getParameter("isExport");

        HashMap headerProperties = tableContext.getRenderedAttributes();
        String head = tableContext.getDisplayName();

        if (head.equals("Action")) {
            if (isExport != null) {
                headerProperties.put("VALUE", "");
            }
        }
    }

    /**
     * Each property-name test below is independent and changes only the VALUE attribute the
     * superclass has already filled. Any exception is logged, and the remaining steps for that
     * cell are skipped.
     */
    public void renderCell(TransformerContext tableContext) {
        logger.log(Level.FINE, "Entering CustomeGroupingTransformer...");
        try {
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object data = tableContext.getPropertyValue();
            String columnalais = tableContext.getPropertyName();
            logger.log(Level.FINE, "Columnalais : " + columnalais);
            HttpServletRequest srvRequest = tableContext.getRequest();
            String isExportString = srvRequest.getParameter("isExport");
            // This flag is true for any non-empty value, but the time and member-count branches
            // test for "true" (case-insensitive). For example, isExport=csv hides the action menu
            // yet still uses event-time formatting and the not-applicable member label.
            boolean isExport = false;
            if ((isExportString != null) && (!isExportString.equals(""))) {
                isExport = true;
            }

            // For category 2 rows the domain cell shows the localised "not applicable" text
            // instead of a domain name.
            if (columnalais.equals("Resource.DOMAIN_NETBIOS_NAME")) {
                Integer groupCtgy = (Integer) tableContext.getAssociatedPropertyValue("CustomGroup.GROUP_CATEGORY");
                if (groupCtgy.intValue() == 2) {
                    columnProperties.put("VALUE", I18N.getMsg("desktopcentral.common.not_applicable", new Object[0]));
                }
            }

            // Type values other than computer or user keep the value the superclass rendered.
            if (columnalais.equals("CustomGroup.GROUP_TYPE")) {
                int type = ((Integer) data).intValue();
                if (type == CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER) {
                    columnProperties.put("VALUE", I18N.getMsg("dc.common.COMPUTERS", new Object[0]));
                } else if (type == CustomGroupDetails.CUSTOM_GROUP_TYPE_USER) {
                    columnProperties.put("VALUE", I18N.getMsg("dc.common.USERS", new Object[0]));
                }
            }

            // Categories 1, 2 and 5 map to the static, dynamic and unique label keys; any other
            // category keeps the superclass value.
            if (columnalais.equals("CustomGroup.GROUP_CATEGORY")) {
                int category = ((Integer) data).intValue();
                if (category == 1) {
                    columnProperties.put("VALUE", I18N.getMsg("dc.admin.cg.group_static", new Object[0]));
                } else if (category == 2) {
                    columnProperties.put("VALUE", I18N.getMsg("dc.admin.cg.group_dynamic", new Object[0]));
                } else if (category == 5) {
                    columnProperties.put("VALUE", I18N.getMsg("dc.admin.cg.group_unique", new Object[0]));
                }
            }

            // A time of zero or less shows "--". A positive value uses Utils.getTime when isExport
            // is "true" and Utils.getEventTime otherwise.
            if (columnalais.equals("Resource.DB_ADDED_TIME")) {
                Long val = (Long) data;
                if (val <= 0L){
                    columnProperties.put("VALUE", "--");
                } else if(data != null) {
                    if ((data instanceof Timestamp)) {
                        logger.log(Level.FINE, "time stamp value comes.......");
                        if ((isExportString != null) && (isExportString.equalsIgnoreCase("true"))) {
                            columnProperties.put("VALUE", Utils.getTime(Long.valueOf(((Timestamp) data).getTime())));
                        } else {
                            columnProperties.put("VALUE", Utils.getEventTime((Timestamp) data));
                        }
                    } else if((Long) data <= 0L) {
                        columnProperties.put("VALUE", "---");
                    } else {
                        String time = "";
                        if ((isExportString != null) && (isExportString.equalsIgnoreCase("true"))) {
                            time = Utils.getTime((Long) data);
                        } else {
                            time = Utils.getEventTime((Long) data);
                        }
                        logger.log(Level.FINE, "propsValue: " + data);
                        logger.log(Level.FINE, "time value : " + time);
                        columnProperties.put("VALUE", time);
                    }
                }
            }

            // The update time follows the same rules as the added time above.
            if (columnalais.equals("Resource.DB_UPDATED_TIME")) {
                Long val = (Long) data;
                if (val <= 0L){
                    columnProperties.put("VALUE", "--");
                } else if(data != null) {
                    if ((data instanceof Timestamp)) {
                        logger.log(Level.FINE, "time stamp value comes.......");
                        if ((isExportString != null) && (isExportString.equalsIgnoreCase("true"))) {
                            columnProperties.put("VALUE", Utils.getTime(Long.valueOf(((Timestamp) data).getTime())));
                        } else {
                            columnProperties.put("VALUE", Utils.getEventTime((Timestamp) data));
                        }
                    } else if((Long) data <= 0L) {
                        columnProperties.put("VALUE", "---");
                    } else {
                        String time = "--";
                        if ((isExportString != null) && (isExportString.equalsIgnoreCase("true"))) {
                            time = Utils.getTime((Long) data);
                        } else {
                            time = Utils.getEventTime((Long) data);
                        }
                        logger.log(Level.FINE, "propsValue: " + data);
                        logger.log(Level.FINE, "time value : " + time);
                        columnProperties.put("VALUE", time);
                    }
                }
            }

            // Category 2 rows outside a "true" export show a "not applicable" label with an
            // overlib hover tooltip. During a "true" export these rows take the count path like
            // any other row.
            if (columnalais.equals("MEMBER_COUNT")) {
                Integer groupCtgy = (Integer) tableContext.getAssociatedPropertyValue("CustomGroup.GROUP_CATEGORY");
                Integer groupType = (Integer) tableContext.getAssociatedPropertyValue("CustomGroup.GROUP_TYPE");
                if ((groupCtgy.intValue() == 2) && (isExportString == null || !isExportString.equalsIgnoreCase("true"))) {
                    columnProperties.put("VALUE", "<label onmouseover=\"return overlib('" + I18N.getMsg("dc.admin.cg.dynamic_count_not_applicable", new Object[0]) + "' , WIDTH , '150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" " +
                        			"onmouseout=\"return nd();\">" + I18N.getMsg("desktopcentral.common.not_applicable", new Object[0]) + "</label>"); 
                } else {
                    // A null member value is shown as "0".
                    if (data == null) {
                        columnProperties.put("VALUE", "0");
                    } else {
                        // For computer groups the count is looked up in the MemberCount table by
                        // CustomGroup.RESOURCE_ID; a missing id gives 0. User groups keep the
                        // superclass value.
                        if (groupType == CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER) {
                            Long customGroupId = (Long) tableContext.getAssociatedPropertyValue("CustomGroup.RESOURCE_ID");
                            Hashtable<Long,Integer> memberCountList = (Hashtable<Long,Integer>)srvRequest.getAttribute("MemberCount");

                            Object value = memberCountList.get(customGroupId);
                            int memberCount = value == null ? 0 : Integer.valueOf(value.toString());
                            columnProperties.put("VALUE", memberCount);
                        }
                    }
                }
            }
           
            // The group name is HTML-encoded before it is written into the cell, because it is raw
            // row text.
            if(columnalais.equals("Resource.NAME")) {
            	String groupName = (String) tableContext.getAssociatedPropertyValue("Resource.NAME");
            	groupName = DMIAMEncoder.encodeHTML(groupName);
            	columnProperties.put("VALUE", groupName);
            }

            // Outside export the cell becomes a dropdown. The anchor's showActionMenu call and the
            // hidden div share the id cgviewmenu_<resourceId>, so each row opens its own menu. On
            // export the cell is emptied.
            if (columnalais.equals("CustomGroup.RESOURCE_ID")) {
                String groupName = (String) tableContext.getAssociatedPropertyValue("Resource.NAME");
                if (!isExport) {
                    Long resourceId = (Long) data;
                    String domName = (String) tableContext.getAssociatedPropertyValue("Resource.DOMAIN_NETBIOS_NAME");
                    Long createdTime = (Long) tableContext.getAssociatedPropertyValue("Resource.DB_ADDED_TIME");
                    Long modifiedTime = (Long) tableContext.getAssociatedPropertyValue("Resource.DB_UPDATED_TIME");
                    int memberCount = 0;
                    Object objMemberCount = tableContext.getAssociatedPropertyValue("MEMBER_COUNT");
                    if(objMemberCount!=null){
                        memberCount = (Integer) objMemberCount ;
                    }

                    String menuHTML = "<a href='javascript:void(0);' onclick=\"showActionMenu('cgviewmenu_" + resourceId + "')\">"
                                + "<img src='/images/action_dropdown.png' height='16' width='20' title='"+I18N.getMsg("dc.common.ACTIONS", new Object[0])+"'></a>";
                    menuHTML += "<div id='cgviewmenu_" + resourceId + "' class='hide'>";
                    menuHTML += "<div class='actionDropDown'>";
                    menuHTML += "<ul>";
                    menuHTML += "<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";

                    // The domain name is escaped so it can sit inside a single-quoted JavaScript
                    // string that is itself inside a double-quoted HTML attribute.
                    menuHTML += "<li onclick=\"editCustomGroup('" + resourceId + "','" + escapeJavaScriptString(domName) + "');closeDialog();\">"+I18N.getMsg("dc.common.MODIFY", new Object[0])+"</li>";

                    // The delete entry is added only when IS_EDITABLE is true. The group name is
                    // URL-encoded as UTF-8 because it travels in the query string of the delete
                    // request.
                    Boolean edit = (Boolean) tableContext.getAssociatedPropertyValue("CustomGroup.IS_EDITABLE");
                    if (edit) {
                    	String groupNameEncoded = URLEncoder.encode(groupName,"UTF-8");
                        menuHTML += "<li onclick=\"closeDialog();confirmAction('/customGroup.do?actionToCall=deleteGroup&resourceId="
                        			+ resourceId + "&groupName="+groupNameEncoded+"' , '" + resourceId + "')\">"+I18N.getMsg("dc.common.DELETE", new Object[0])+"</li>";
                    }
                    menuHTML += "</ul></div></div>";
                    columnProperties.put("VALUE", menuHTML);
                } else {
                    columnProperties.put("VALUE", "");
                }
            }

            // An empty description is shown as "--", while a null description keeps the superclass
            // value.
            if ((columnalais.equals("CustomGroupExtn.GROUP_DESCRIPTION")) && 
            			(data != null) && (data.toString().equalsIgnoreCase(""))) 
            	columnProperties.put("VALUE", "--");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occoured in renderCell", e);
        }
    }

    private static String escapeJavaScriptString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
