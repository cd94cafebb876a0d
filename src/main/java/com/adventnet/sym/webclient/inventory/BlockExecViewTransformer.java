/*
 * Renders a block-policy table. checkIfColumnRendererable hides the checkbox and Action columns
 * for exports, in demo mode, or for users without management rights. renderHeader puts a
 * select-all checkbox in the checkbox header for users with Inventory_Write. renderCell links
 * policy names, builds per-policy checkboxes and an action menu, and maps numeric block-method and
 * status codes to localized text. Any cell failure blanks the value. escapeHtml escapes the name
 * and URL placed into link markup.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.net.URLEncoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class BlockExecViewTransformer extends DefaultTransformer {

    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {

        ViewContext vc = tableContext.getViewContext();
        HttpServletRequest request = vc.getRequest();
        Long technicianID = SYMClientUtil.getLoginId(request);
        String columnalias=tableContext.getPropertyName();
        tableContext.getDisplayName();
        String isExport=request.getParameter("isExport");
        // This is true when the user both manages all computers and holds Inventory_Admin, or
        // holds CA_Write alone. renderCell repeats the same test for the cell checkboxes.
        boolean isUserManagingAllComp = (DCCoreUserHandler.isUserManagingAllComputers(technicianID) && DCCoreUserHandler.isUserInRole(
                technicianID, "Inventory_Admin"))
                || DCCoreUserHandler.isUserInRole(technicianID, "CA_Write");


        // Only an isExport equal to "true", ignoring case, counts as an export in this check,
        // while renderHeader and renderCell treat any non-null value as an export.
        if (((isExport != null && isExport.equalsIgnoreCase("true")) || (!isUserManagingAllComp || ApiFactoryProvider.getDemoUtilAPI()
                .isDemoMode()))
                && (columnalias.equalsIgnoreCase("checkbox_column1") || columnalias.equalsIgnoreCase("Action"))) {
            return false;
        } else {
            return super.checkIfColumnRendererable(tableContext);
        }
    }

    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception {
        super.renderHeader(tableContext);
        ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        String isExport=request.getParameter("isExport");
        HashMap headerProperties = tableContext.getRenderedAttributes();
        String displayName = tableContext.getDisplayName();

        // The header is matched by its localized display name, so it follows the current locale's
        // text for dc.common.CHECKBOX_COLUMN.
        if (displayName.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))) {
            String checkAll = "";
            Long technicianID = SYMClientUtil.getLoginId(request);

            // The header checkbox needs only Inventory_Write, which differs from the
            // admin/CA_Write test that governs the row checkboxes.
            if ((isExport == null && DCCoreUserHandler.isUserInRole(technicianID, "Inventory_Write"))) {

                checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\">";

            }
            // Users who fail the check still get VALUE replaced, with an empty header.
            headerProperties.put("VALUE", checkAll);

        }

    }

    @Override
    public void renderCell(TransformerContext tableContext) {

        try {

            super.renderCell(tableContext);
            HttpServletRequest request = tableContext.getRequest();
            String isExport = request.getParameter("isExport");
            Long technicianID = SYMClientUtil.getLoginId(request);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            String displayName = tableContext.getDisplayName();
            String columnAlias = tableContext.getPropertyName();

            if (columnAlias.equalsIgnoreCase("Resource.NAME")) {
                // This unboxes a Long, so a null policy id throws. The catch below then blanks the
                // cell.
                long policyID = (Long) tableContext.getAssociatedPropertyValue("PolicyDetails.POLICY_ID");

                if (isExport == null && DCCoreUserHandler.isUserInRole(technicianID, "Inventory_Read")) {
                    // The name comes from the VALUE that super.renderCell wrote. String.valueOf
                    // turns a missing value into the text "null".
                    String cgName = String.valueOf(columnProperties.get("VALUE"));
                    // The name is URL-encoded into the query string, and the whole URL is then
                    // HTML-escaped for the attribute. For example, "A&B" becomes cgName=A%26B in
                    // the href, and the link text shows A&amp;B.
                    String url = "/blockExec.do?actionToCall=showPolicyStatus&selectedTreeElem=blockExecutable&"
                            + "toolID=2200&policyID=" + policyID + "&cgName=" + URLEncoder.encode(cgName, "UTF-8");
                    cgName = "<a href='" + escapeHtml(url) + "'>" + escapeHtml(cgName) + "</a>";
                    columnProperties.put("VALUE", cgName);
                }
            }
           

            if (columnAlias.equalsIgnoreCase("checkbox_column1")) {
                long policyID = (Long) tableContext.getAssociatedPropertyValue("PolicyDetails.POLICY_ID");
                if (isExport == null && ( (DCCoreUserHandler.isUserManagingAllComputers(technicianID) && DCCoreUserHandler
                        .isUserInRole(technicianID, "Inventory_Admin"))
                        || DCCoreUserHandler.isUserInRole(technicianID, "CA_Write"))) {
                    // Each row checkbox carries its policy id as its value and the shared class
                    // policyCheckBox.
                    String rename = "<input type=\"checkbox\" value=\"" + policyID + "\" class='policyCheckBox'>";
                    columnProperties.put("VALUE", rename);
                } else {
                    columnProperties.put("VALUE", "");
                }
            }
            if (I18N.getMsg("dc.common.ACTION").equals(displayName)) {
                long policyID = (Long) tableContext.getAssociatedPropertyValue("PolicyDetails.POLICY_ID");

                // The action menu needs only the manage-all-computers check, with no role test.
                if (isExport == null && DCCoreUserHandler.isUserManagingAllComputers(technicianID)) {
                    // The id blockpolicymenu_<policyID> ties this anchor's onclick to the hidden
                    // div built next, so both must use the same id.
                    String menuHTML = "<a href='javascript:void(0);' onclick=\"showActionMenu('blockpolicymenu_" + policyID
                            + "')\">" + "<img src='/images/action_dropdown.png' " + "height='16' width='20' title='"
                            + I18N.getMsg("dc.common.ACTIONS")+ "'></a>";
                    menuHTML += ("<div id='blockpolicymenu_" + policyID + "'" + " class='hide'>");
                    menuHTML += "<div class='actionDropdown'>";
                    menuHTML += "<ul>";
                    menuHTML += "<div class='dropdown_pointer'><img src='/images/dropdown_point.png' " + "width='11' height='19'></div>";
                    menuHTML += "<li onclick=\"closeDialog();openURLQuickLoad('/blockExec.do?actionToCall=showEditBlockPolicy&"
                            + "selectedTreeElem=blockExecutable&toolID=2198&policyID=" + policyID + "');\" >"
                            + I18N.getMsg("dc.inv.EDIT_POLICY") + "</li>";
                    menuHTML += "<li onclick=\"closeDialog();showSinglePolicyCnfDialog(" + policyID + ");return false;\" >"
                            + I18N.getMsg("dc.conf.secu_pol.del_pol_tit") + "</li>";

                    menuHTML += "</ul></div></div>";
                    columnProperties.put("VALUE", menuHTML);

                } else {
                    columnProperties.put("VALUE", "");
                }
            }
            if (columnAlias.equalsIgnoreCase("ApplicationDetails.BLOCK_METHOD")) {
                // A VALUE of 1 shows the path label and any other number shows the hash label. A
                // non-numeric value throws and blanks the cell.
                int blockMethod = Integer.parseInt(columnProperties.get("VALUE").toString());
                if (blockMethod == 1) {
                    columnProperties.put("VALUE", I18N.getMsg("dc.common.PATH"));
                } else {
                    columnProperties.put("VALUE", I18N.getMsg("dc.inv.HASH"));
                }
            }

            if (columnAlias.equalsIgnoreCase("AppliedConfigHistory.STATUS")) {
                int status = Integer.parseInt(columnProperties.get("VALUE").toString());
                // Status 0 is succeeded and -1 is yet to apply. Any other value, such as 2 or -3,
                // shows as failed.
                if (status == 0) {
                    columnProperties.put("VALUE", I18N.getMsg("dc.db.config.status.succeeded"));
                } else if (status == -1) {
                    columnProperties.put("VALUE", I18N.getMsg("dc.db.config.status.yet_to_apply"));
                } else {
                    columnProperties.put("VALUE", I18N.getMsg("dc.db.config.status.failed"));
                }
            }

        } catch (Exception ex) {
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "");
        }
    }

    /**
     * Replaces &, <, >, double quote and single quote with entities and copies other characters
     * unchanged. For example, O'Neil <x> becomes O&#39;Neil &lt;x&gt;. A null argument throws
     * NullPointerException.
     */
    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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

}
