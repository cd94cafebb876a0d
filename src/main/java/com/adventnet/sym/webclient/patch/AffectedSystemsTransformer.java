/*
 * Renders the cells of the affected-systems patch table and decides which of its columns are
 * shown. renderHeader and renderCell each let the parent render first and then overwrite only the
 * VALUE entry of the rendered attributes. Computer rows become a selection checkbox holding the
 * resource id, an escaped name linked to the vulnerability report, formatted contact or install
 * times, deploy-status messages and localized language names. checkIfColumnRendererable hides the
 * checkbox or installation-time column based on the isExport, status, taskId, isUninstallSupport
 * and selectedTab request parameters and the view id. Any isExport parameter switches the output
 * away from HTML controls.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AffectedSystemsTransformer extends NewViewRolecheckerTransformer {
    private static String className = AffectedSystemsTransformer.class.getName();
    private static Logger out = Logger.getLogger(className);

    /**
     * Renders the "select all" checkbox in the checkbox column header, unless exporting.
     * @param tableContext - transformer context
     */
    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception {
        out.log(Level.FINE, "Entered into AffectedSystemsTransformer.renderHeader()");
        super.renderHeader(tableContext);
        ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        String isExport = request.getParameter("isExport");

        HashMap headerProperties = tableContext.getRenderedAttributes();
        String checkbox = tableContext.getDisplayName();
        // The column is found by comparing its display name with the localized message, so the
        // match depends on the current locale's text for the checkbox key.
        if (checkbox.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))) {
            String checkAll = "";
            // Any isExport value, even "false", counts as an export here, and the header VALUE is
            // then an empty string.
            if (isExport == null) {
                checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" " +
                        "onclick=\"javascript:selectAllObjects(this.checked)\">";
            }
            headerProperties.put("VALUE", checkAll);
        }
        out.log(Level.FINE, "Finished Executing AffectedSystemsTransformer.renderHeader()");
    }

    /**
     * Picks a branch by display name for the checkbox, computer-name and deploy-status columns,
     * and by property name for the time and language columns; a column that matches no branch
     * keeps the parent's value.
     */
    @Override
    public void renderCell(TransformerContext tableContext) {

        out.log(Level.FINE, "Entered into AffectedSystemsTransformer.renderCell()");
        try {
            super.renderCell(tableContext);
            HttpServletRequest request = tableContext.getRequest();
            String columnalais = tableContext.getPropertyName();
            Object data = tableContext.getPropertyValue();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            String displyColumn = tableContext.getDisplayName();
            String viewName = tableContext.getViewContext().getUniqueId();
            // If the row has no resource id, toString throws and the catch block renders the cell
            // as "--".
            String resourceId = tableContext.getAssociatedPropertyValue("ManagedComputer.RESOURCE_ID").toString();
            String isExport = request.getParameter("isExport");

            if (I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displyColumn) && isExport == null) {
                String checkvalue = resourceId;
                // Each checkbox posts its resource id under the shared name object_list, which the
                // header's selectAll control toggles.
                String rename = "<input type=\"checkbox\" value=\"" + checkvalue + "\" name=\"object_list\" onclick=\"\">";
                columnProperties.put("VALUE", rename);
            } else if (I18N.getMsg("dc.common.COMP_NAME").equals(displyColumn) && isExport == null) {
                // The name is escaped before it is wrapped in the anchor, so markup characters in
                // a computer name show as text.
                String rename = escapeHtml((String) data);
                String selectedTreeElem =  CustomerInfoUtil.isPMP() ? "scanNetwork" : "systemVulnerability";
                rename = "<a href=\"/vulReport.do?actionToCall=showPatches&fromVulSystems=true&selectedTreeElem=" + selectedTreeElem + "&resourceId=" + resourceId + "\">" + rename + "</a>";
                // Only DeclineAffectedSystemsView hands the prebuilt link to
                // SYMClientUtil.renderResourceAction; every other view shows the link itself.
                if (viewName.equals("DeclineAffectedSystemsView")) {
                    SYMClientUtil.renderResourceAction(
                            tableContext, columnProperties, data, resourceId, rename);
                } else {
                    columnProperties.put("VALUE", rename);
                }
            } else if ("AgentContact.LAST_CONTACT_TIME".equals(columnalais) || "AgentContact.LAST_CONTACT_TIME".equals(columnalais)
                    || "InstallPatchStatus.INSTALLED_TIME".equals(columnalais)) {
                if (data instanceof Timestamp) {
                    // Unlike the checkbox branches, only an isExport of "true" (any case) selects
                    // Utils.getTime; "false" or a missing value uses the event-time format.
                    if (isExport != null && isExport.equalsIgnoreCase("true")) {
                        columnProperties.put("VALUE", Utils.getTime(Long.valueOf(((Timestamp) data).getTime())));
                    } else {
                        columnProperties.put("VALUE", Utils.getEventTime((Timestamp) data));
                    }
                } else if (data == null || ((Long) data).longValue() == 0) {
                    columnProperties.put("VALUE", "---");
                } else {
                    String time = "--";
                    if (isExport != null && isExport.equalsIgnoreCase("true")) {
                        time = Utils.getTime((Long) data);
                    } else {
                        time = Utils.getEventTime((Long) data);
                    }
                    out.log(Level.FINE, "propsValue: " + data);
                    out.log(Level.FINE, "time value : " + time);
                    columnProperties.put("VALUE", time);
                }
            } else if (I18N.getMsg("dc.common.DEPLOY_STATUS").equals(displyColumn)) {
                if (data != null) {
                    int depStatusId = (Integer) data;
                    String value = "--";
                    if (depStatusId == 207) {
                        value = I18N.getMsg("dc.rep.vulTransformer.reboot_required");
                    } else if (depStatusId == 206) {
                        value = I18N.getMsg("dc.rep.vulTransformer.dep_failed");
                    }
                    columnProperties.put("VALUE", value);
                } else {
                    columnProperties.put("VALUE", "--");
                }
            } else if ("OSLanguage.I18N".equalsIgnoreCase(columnalais)) {
                // The cell value is used as a message key, so the column shows that key's
                // localized text.
                columnProperties.put("VALUE", I18N.getMsg((String) data));
            }
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception occured while rendering cell value for AffectedSystemsTransformer view ");
            ex.printStackTrace();
            // Any failure in a cell leaves that cell as "--" instead of stopping the table.
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }

    /**
     * Escapes the five HTML-significant characters; null passes through as null. Example: a<b&"c"
     * becomes a&lt;b&amp;&quot;c&quot;.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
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

    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        String displyColumn = tableContext.getDisplayName();
        String isExport = request.getParameter("isExport");
        String viewName = viewCtx.getUniqueId();
        // During export the checkbox column is always dropped, compared case-insensitively.
        if (isExport != null && displyColumn.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))) {
            return false;
        }
        if (I18N.getMsg("dc.common.INSTALLATION_TIME").equals(displyColumn)) {
            String status = request.getParameter("status");
            // The installation-time column is hidden when no status is given or the status is
            // "Missing", since those rows have no install time to show.
            if (status == null || status.equalsIgnoreCase("Missing")) {
                return false;
            }
        } else if (I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displyColumn) && isExport == null && !"RebootPendingSystemsView".equals(viewName)) {
            String isUninstallSupport = request.getParameter("isUninstallSupport");
            String taskId = request.getParameter("taskId");
            String status = request.getParameter("status");
            if (taskId != null && "Missing".equalsIgnoreCase(status)) {
                return false;
            }
            if (taskId == null && !"Missing".equalsIgnoreCase(status) && isUninstallSupport != null && isUninstallSupport.equals("false")) {
                return false;
            }
        }
        String selectedTab = request.getParameter("selectedTab");
        // In RebootPendingSystemsView the checkbox column stays only when selectedTab is PatchMgmt
        // or PatchMgmt_Computer.
        if ("RebootPendingSystemsView".equals(viewName) && !"PatchMgmt".equals(selectedTab) && !"PatchMgmt_Computer".equals(selectedTab) && I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displyColumn)) {
            return false;
        }
        return super.checkIfColumnRendererable(tableContext);
    }
}
