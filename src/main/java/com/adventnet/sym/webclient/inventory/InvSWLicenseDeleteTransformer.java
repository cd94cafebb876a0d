/*
 * Renders the checkbox and action columns of a software license table. The checkbox header gets a
 * select-all box, and each row's checkbox carries the license details id as its value and the
 * software id as its element id. The action cell gets a delete icon whose click handler receives
 * both ids and the software name. When the request has an isExport parameter, both checkbox cells
 * are emptied, but the action cell is still built. Both render methods let the parent render first
 * and then replace the VALUE entry of the rendered attributes.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvSWLicenseDeleteTransformer extends RolecheckerTransformer {

    public static String className = InvSWLicenseDeleteTransformer.class.getName();
    public static Logger out = Logger.getLogger(className);

    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception {

        // The parent renders first, so the VALUE put below replaces whatever it stored for this
        // column.
        super.renderHeader(tableContext);
        HttpServletRequest request = tableContext.getRequest();

        String isExport = request.getParameter("isExport");

        HashMap headerProperties = tableContext.getRenderedAttributes();
        String displayName = tableContext.getDisplayName();
        // displayName must be non-null here because equals is called on it; renderCell compares
        // the other way round and tolerates a null name.
        if (displayName.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))) {
            // Any isExport value, even an empty string, counts as an export and blanks the header.
            if (isExport == null) {
                String checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked)\">";
                headerProperties.put("VALUE", checkAll);
            } else {
                headerProperties.put("VALUE", "");
            }
        }

    }

    @Override
    public void renderCell(TransformerContext tableContext) {

        try {
            super.renderCell(tableContext);
            HttpServletRequest request = tableContext.getRequest();

            String isExport = request.getParameter("isExport");

            HashMap columnProperties = tableContext.getRenderedAttributes();
            String displyColumn = tableContext.getDisplayName();
            // Both ids must be Long or null. A null id is concatenated into the markup as the text
            // "null", and a value of another type throws and ends in the "--" cell below.
            Long lic_details_id = (Long) tableContext.getAssociatedPropertyValue("InvSWLicenseDetails.LICENSE_DETAILS_ID");
            Long swID = (Long) tableContext.getAssociatedPropertyValue("InvSW.SOFTWARE_ID");
            if (I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displyColumn)) {
                if (isExport == null) {
                    String rename = "<input type=\"checkbox\" value=\"" + lic_details_id + "\" id=\"" + swID + "\"name=\"object_list\" onclick=\"javascript:uncheckSelectAll()\">";
                    columnProperties.put("VALUE", rename);
                } else {
                    columnProperties.put("VALUE", "");
                }
            }

            if (I18N.getMsg("dc.common.ACTION").equals(displyColumn)) {
                String swName = (String) tableContext.getAssociatedPropertyValue("InvSW.SOFTWARE_NAME");
                // The name is HTML-escaped for the title text and JavaScript-escaped for the
                // single-quoted handler argument; both ids go in unquoted as numbers.
                String rename = "<a href=\"#SoftwareHead\"><img src=\"images/delete.png\" style=\"cursor: pointer;\" title=\"" + I18N.getMsg("dc.inv.lic.DEL_LIC_INFO_FOR", new Object[]{escapeHtml(swName)}) + "\" onclick=\"javascript:confirmDeleteLicense(" + swID + ",'" + escapeJs(swName) + "'," + lic_details_id + ")\">";
                columnProperties.put("VALUE", rename);
            }
        } catch (Exception ex) {
            out.log(Level.WARNING, "Inventory Management : Exception occured while rendering cell value for inventory softwares view ", ex);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }

    /**
     * Returns null for null input, so a missing name passes through to the message formatting as
     * null. It replaces the five HTML-special characters, e.g. "A&B" becomes "A&amp;B".
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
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

    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
