/*
 * Rewrites three cells of the "showRegistryView" table after the parent renderer has filled them.
 * ACTION becomes an image whose onclick calls modifyRegistryKey with the value's type, name and
 * unique id. VALUE_NAME becomes a link calling viewKeyValueData, with shortened display text.
 * VALUE_DATA is shortened and HTML-escaped. During export (isExport present and not "false"),
 * ACTION and VALUE_NAME keep the parent's output, and VALUE_DATA is shortened but left unescaped.
 * Any exception replaces the cell value with "--".
 */
package com.adventnet.sym.webclient.tools.registry;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class RemRegistryColTransformer extends NewViewRolecheckerTransformer {

    private Logger logger
            = Logger.getLogger("RemRegLogger");

    @Override
    public void renderCell(TransformerContext tableContext) {
        HttpServletRequest request = tableContext.getRequest();
        String isExport = request.getParameter("isExport");
        try {
            // The parent renders first, so the put calls below overwrite its VALUE only for the
            // matched columns.
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            tableContext.getPropertyValue();
            String columnalias = tableContext.getPropertyName();
            ViewContext viewContext = tableContext.getViewContext();
            String viewName = viewContext.getUniqueId();
            if (viewName.equalsIgnoreCase("showRegistryView")) {
                if (columnalias.equalsIgnoreCase("ACTION")) {
                    if (isExport == null || isExport.equals("false")) {
                        Long resourceID = (Long) tableContext.getAssociatedPropertyValue("RemoteRegistryKeyValue.RESOURCE_ID");
                        Integer uniqueID = (Integer) tableContext.getAssociatedPropertyValue("RemoteRegistryKeyValue.UNIQUE_ID");
                        String valueName = (String) tableContext.getAssociatedPropertyValue("RemoteRegistryKeyValue.VALUE_NAME");
                        String valueType = (String) tableContext.getAssociatedPropertyValue("RemoteRegistryKeyValue.VALUE_TYPE");
                        if(valueName.contains("\\")){
                            // The regex matches one backslash, and the replacement puts in four.
                            // For example, a\b becomes a\\\\b, which the JavaScript string literal
                            // decodes to a\\b.
                            valueName = valueName.replaceAll("\\\\", "\\\\\\\\\\\\\\\\");
                        }
                        String modify = "Modify";
                        // Type and name pass through escapeJsString so that quotes in them cannot
                        // end the single-quoted argument or the double-quoted onclick attribute.
                        // uniqueID is an Integer and is appended as digits.
                        String modifyKey = "<span align=\"center\"><img valign='bottom' src='/images/action_dropdown.png' onclick=\"javascript:modifyRegistryKey('" + escapeJsString(valueType) + "', '" + escapeJsString(valueName) + "','" + uniqueID + "')\" title='" + modify + "' style=\"cursor: pointer;\"></span>";
                        columnProperties.put("VALUE", modifyKey);
                    }

                } else if (columnalias.equalsIgnoreCase("RemoteRegistryKeyValue.VALUE_NAME")) {
                    if (isExport == null || isExport.equals("false")) {
                        Long resourceID = (Long) tableContext.getAssociatedPropertyValue("RemoteRegistryKeyValue.RESOURCE_ID");
                        String valueNameData = (String) tableContext.getAssociatedPropertyValue("RemoteRegistryKeyValue.VALUE_NAME");
                        Integer uniqueID = (Integer) tableContext.getAssociatedPropertyValue("RemoteRegistryKeyValue.UNIQUE_ID");

                        String limitData = valueNameData;
                        // Names longer than 35 characters are cut to 30 plus "...". A 40-character
                        // name shows as 33 characters, and a 33-character name is shown whole.
                        if (valueNameData.length() > 35) {
                            limitData = valueNameData.substring(0, 30) + "...";
                        }
                        if(valueNameData.contains("\\")){
                            // Each backslash becomes two, which the JavaScript literal decodes
                            // back to one. limitData was copied before this step, so the displayed
                            // text keeps single backslashes.
                            valueNameData = valueNameData.replaceAll("\\\\", "\\\\\\\\");
                        }
                        String valueName = "&nbsp;&nbsp;<a class='blueTxt' href=\"javascript:void(0);\" onclick=\"javascript:viewKeyValueData('" + uniqueID + "','" + resourceID + "','" + escapeJsString(valueNameData) + "')\"><span align=\"center\">" + escapeHtml(limitData) + "</span></a>";
                        // The "(Default)" entry is shown as plain escaped text with no link.
                        if(valueNameData.equalsIgnoreCase("(Default)")){
                            valueName = escapeHtml(valueNameData);
                        }
                        columnProperties.put("VALUE", valueName);
                    }

                } else if (columnalias.equalsIgnoreCase("RemoteRegistryKeyValue.VALUE_DATA")) {
                    String valueNameData = (String) tableContext.getAssociatedPropertyValue("RemoteRegistryKeyValue.VALUE_DATA");
                    String limitData = valueNameData;
                    // A null VALUE_DATA throws here, and the catch shows "--".
                    if (valueNameData.length() > 35) {
                        limitData = valueNameData.substring(0, 30) + "...";
                    }
                    // Escaping applies only to page rendering; exported data keeps the raw
                    // characters.
                    if (isExport == null || isExport.equals("false")) {
                        limitData = escapeHtml(limitData);
                    }
                    columnProperties.put("VALUE", limitData);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while rendering cell value Remote Registry view.. . Exception:{0}", ex);
            // The fallback writes into the same attribute map, so the cell shows "--" rather than
            // partial output.
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }

    /**
     * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b". Null
     * input returns null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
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

    /**
     * Writes quotes, angle brackets and ampersands as \xNN escapes, and newlines and carriage
     * returns as \n and \r, so none of them appears raw in the output. Backslashes are left
     * unchanged. Null input returns null.
     */
    private static String escapeJsString(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\'': sb.append("\\x27"); break;
                case '"': sb.append("\\x22"); break;
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                case '&': sb.append("\\x26"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
