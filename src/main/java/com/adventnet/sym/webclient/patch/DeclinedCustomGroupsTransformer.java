/*
 * Renders cells of the declined custom groups table, picking the column by its localized display
 * name. The action column gets a dropdown with modify and delete entries for users holding both
 * roles, and a not-authorized message for everyone else. The group name becomes a link to the
 * group's details unless the request is an export, and the modified time is formatted. The base
 * renderCell runs first, so its value stays in place for every other column. Any exception
 * replaces the cell value with "--".
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DeclinedCustomGroupsTransformer extends NewViewRolecheckerTransformer {

    static String className = DeclinedCustomGroupsTransformer.class.getName();
    static Logger out = Logger.getLogger(className);

    @Override
    public void renderCell(TransformerContext tableContext) {

        out.log(Level.FINE, "Entered into DeclinedCustomGroupsTransformer.renderCell()");

        try {
            super.renderCell(tableContext);

            HttpServletRequest request = tableContext.getRequest();
            String dCPatchName = tableContext.getPropertyName();
            Object data = tableContext.getPropertyValue();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            String displyColumn = tableContext.getDisplayName();

            String isExport = request.getParameter("isExport");
            String selectedTab = request.getParameter("selectedTab");
            // the tab value ends up inside generated links and script handlers
            if (selectedTab != null) {
                // Encoding turns characters such as &, = and quotes into percent escapes, e.g.
                // "a&b" becomes "a%26b". A null tab is not encoded and is appended as the literal
                // text "null".
                selectedTab = URLEncoder.encode(selectedTab, "UTF-8");
            }
            String selectedMainTree = request.getParameter("tabSelection");
            // Columns are told apart by comparing the display name with the translated message, so
            // the same locale must be used for both.
            if (I18N.getMsg("dc.common.ACTION", new Object[0]).equals(displyColumn)) {
                if (request.isUserInRole("PatchMgmt_Admin") && request.isUserInRole("All_Managed_Computer")) {
                    // The cell value is cast to Long. Any other type throws and is caught below,
                    // leaving "--".
                    Long resourceId = (Long) data;
                    String showDeclinedPageUrl = "/declinePatch.do?actionToCall=showDeclinePage&groupResourceId=" + resourceId + "&selectedTab=" + selectedTab;
                    String removeDeclinedPageUrl = "/declinePatch.do?actionToCall=removeDeclinedGroup&groupResourceId=" + resourceId + "&selectedTab=" + selectedTab;
                    if (selectedMainTree != null && selectedMainTree.equals("settings")) {
                        showDeclinedPageUrl = showDeclinedPageUrl + "&tabSelection=settings";
                        removeDeclinedPageUrl = removeDeclinedPageUrl + "&tabSelection=settings";
                    }
                    // The icon and the hidden div share the id groupresid_<resourceId>, e.g.
                    // groupresid_42, which the onclick passes to showActionMenu.
                    String menuHTML = "<a href='javascript:void(0);' onclick=\"showActionMenu('groupresid_" + resourceId + "')\"><img src='/images/action_dropdown.png' height='16' width='20' title='" + I18N.getMsg("dc.common.ACTIONS", new Object[0]) + "'></a>";
                    menuHTML += "<div id='groupresid_" + resourceId + "' class='hide'>";

                    menuHTML += "<div class='actionDropdown'>";
                    menuHTML += "<ul>";
                    menuHTML += "<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";

                    menuHTML += "<li onclick=\"closeDialog();openURLQuickLoad('" + showDeclinedPageUrl + "')\" title='" + I18N.getMsg("dc.patch.declinePatch.decline_patch_for_group", new Object[0]) + "'>" + I18N.getMsg("dc.common.MODIFY", new Object[0]) + "</li>";

                    // Delete goes through confirmDeleteAction with the remove URL, while modify
                    // opens the decline page directly through openURLQuickLoad.
                    menuHTML += "<li onclick=\"closeDialog();confirmDeleteAction('" + removeDeclinedPageUrl + "')\" title='" + I18N.getMsg("dc.patch.declinePatch.remove_group", new Object[0]) + "'>" + I18N.getMsg("dc.common.DELETE", new Object[0]) + "</li>";

                    menuHTML += "</ul></div></div>";
                    columnProperties.put("VALUE", menuHTML);
                } else {
                    columnProperties.put("VALUE", I18N.getMsg("dc.common.not_authorized", new Object[0]));
                }

            } else if (I18N.getMsg("dc.common.GROUP_NAME", new Object[0]).equals(displyColumn)) {

                String groupName = (String) data;
                // Any isExport value, even "false", suppresses the link and leaves the group name
                // unencoded. Only the linked form passes it through IAMEncoder.encodeHTML.
                if (isExport == null) {
                    // The link uses the row's DeclinedPatchGroups.GROUP_RESOURCE_ID rather than
                    // the cell value, which here is the group name.
                    Long groupResourceId = (Long) tableContext.getAssociatedPropertyValue("DeclinedPatchGroups.GROUP_RESOURCE_ID");

                    String link = "declinePatch.do?actionToCall=viewDeclinedGroupDetails&groupResourceId=" + groupResourceId + "&selectedTab=" + selectedTab;
                    if (selectedMainTree != null && selectedMainTree.equals("settings")) {
                        link = link + "&tabSelection=settings";
                    }
                    groupName = "<a href=\"" + link + "\">"
                            + IAMEncoder.encodeHTML(groupName) + "</a>";
                }
                columnProperties.put("VALUE", groupName);

            } else if (I18N.getMsg("dc.common.MODIFIED_TIME", new Object[0]).equals(displyColumn)) {
                // A null time leaves the base value. Only isExport equal to "true", ignoring case,
                // uses getTime; any other value uses getEventTime.
                if (data != null) {
                    if (isExport != null && isExport.equalsIgnoreCase("true")) {
                        columnProperties.put("VALUE", Utils.getTime((Long) data));
                    } else {
                        columnProperties.put("VALUE", Utils.getEventTime((Long) data));
                    }
                }
            }
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception occured while rendering cell value for declined custom groups view ");
            ex.printStackTrace();
            // The fallback reuses the same attribute map, overwriting whatever value was set
            // before the failure.
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }
}
