/*
 * Adjusts each table cell in inventory system detail views after the default rendering has filled
 * the cell's attributes. Driver problem codes become a localized working or not-working label.
 * Driver remarks become an error-code text and, outside export, get a KB link payload. Raw values
 * true, false, Degraded and OK become localized labels, and locked-out users are wrapped in a red
 * span except in export and in the InvSystemUsersDetails view. Any exception replaces the cell
 * value with "--".
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.common.ErrorCodeHandler;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class InventorySystemDetailsTransformer extends DefaultTransformer {

    static String className = InventorySystemDetailsTransformer.class.getName();
    static Logger out = Logger.getLogger(className);
    /**
     * Resolved once at class load and shared by every render.
     */
    static final String DRIVER_KB_URL = ErrorCodeHandler.getInstance().getKBURL(14010L);

    public void renderCell(TransformerContext tableContext) {
        out.log(Level.FINE, "Entered into InventorySystemDetailsTransformer.renderCell()");
        try {
            // Runs first so the rendered attributes read below are already filled in.
            super.renderCell(tableContext);
            HttpServletRequest request = tableContext.getRequest();
            // Any value of isExport, even empty, counts as export and suppresses the HTML span and
            // the link payload.
            String isExport = request.getParameter("isExport");
            HashMap columnProperties = tableContext.getRenderedAttributes();
            String displyColumn = tableContext.getDisplayName();
            String columnalais = tableContext.getPropertyName();
            String viewName = tableContext.getViewContext().getUniqueId();
            String renderedVal = "";
            out.log(Level.FINE, "Render Cell For Column : " + displyColumn);
            // The value is captured before the column-specific rewrites below, so the later
            // true/false checks test the raw value and not the replacement text.
            String val = (String) columnProperties.get("VALUE");
            if (columnalais.equalsIgnoreCase("InvDeviceDriver.PROBLEM_CODE")) {
                String status = I18N.getMsg("dc.inv.driver.WORKING");
                String fullVal = (String) columnProperties.get("VALUE");
                // Any code other than "0" counts as not working; "10" gives NOT_WORKING and "0"
                // keeps WORKING.
                if (!fullVal.equalsIgnoreCase("0")) {
                    status = I18N.getMsg("dc.inv.driver.NOT_WORKING");
                }
                columnProperties.put("VALUE", status);
            } else if (columnalais.equalsIgnoreCase("InvDeviceDriver.REMARKS")) {
                String remarks = I18N.getMsg("dc.inv.driver.DEVICE_WORKING_PROPERLY");
                String fullVal = (String) columnProperties.get("VALUE");
                if(!fullVal.equalsIgnoreCase("0")) {
                    // The nonzero code is passed with the message key to build the remarks text.
                    remarks = I18NUtil.transformRemarks("dc.inv.driver.ERROR_CODE", fullVal);
                }
                // A payload is attached only for nonzero codes outside export, so exported rows
                // carry no link.
                if(isExport == null && !fullVal.equalsIgnoreCase("0")) {
                    String kbURL = DRIVER_KB_URL;
                    
                    // Prepare payload carrying the KB link
                    JSONObject payload = new JSONObject();
                    JSONObject link = new JSONObject();
                    link.put("url", kbURL);
                    payload.put("link", link);
                    columnProperties.put("PAYLOAD",payload);
                }
                columnProperties.put("VALUE", remarks);
            }
            // This check applies to every column. A missing VALUE throws here, and the catch then
            // shows "--".
            if (val.equalsIgnoreCase("true")) {
                columnProperties.put("VALUE",
                                     I18N.getMsg("dc.common.YES"));
                // For the lockout column, the generic Yes label is replaced by the Locked label.
                if (columnalais.equalsIgnoreCase("InvSystemUsers.IS_LOCKOUT")) {
                    columnProperties.put("VALUE",
                                         I18N.getMsg("dc.inventory.status.db.Locked"));
                    String trimmedVal = (String) columnProperties.get("TRIMMED_VALUE");
                    // fullVal now holds the Locked label that was just set, not the raw "true".
                    String fullVal = (String) columnProperties.get("VALUE");
                    // TRIMMED_VALUE takes precedence when present. In export the value is stored
                    // unchanged, without the span.
                    if (trimmedVal != null && !"InvSystemUsersDetails".equals(viewName)) {
                        if (isExport == null) {
                            trimmedVal =
                                "<span class=\"bodytextred\" >" + trimmedVal + "</span>";
                        }
                        columnProperties.put("TRIMMED_VALUE", trimmedVal);
                    } else if (fullVal != null && !"InvSystemUsersDetails".equals(viewName)) {
                        if (isExport == null) {
                            fullVal = "<span class=\"bodytextred\" >" + fullVal + "</span>";
                        }
                        columnProperties.put("VALUE", fullVal);
                    }
                }
            } else if (val.equalsIgnoreCase("false")) {
                columnProperties.put("VALUE",
                                     I18N.getMsg("dc.common.NO"));
            } else if (val.equalsIgnoreCase("Degraded")) {
                columnProperties.put("VALUE",
                                     I18N.getMsg("dc.common.DISABLED"));
            } else if (val.equalsIgnoreCase("OK")) {
                columnProperties.put("VALUE",
                                     I18N.getMsg("dc.wc.inv.common.Active"));
            }
        } catch (Exception ex) {
            out.log(Level.WARNING,
                    "Inventory Management : Exception occured while rendering cell value for inventory system details view ");
            ex.printStackTrace();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            // Only VALUE is reset here, so a PAYLOAD attached before the failure stays on the
            // cell.
            columnProperties.put("VALUE", "--");
        }
    }
}
