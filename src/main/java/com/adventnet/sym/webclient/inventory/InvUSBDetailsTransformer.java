/*
 * Post-processes two columns of a USB device event table after the parent renders each cell. A
 * duration in seconds becomes readable days, hours and minutes text, and the computer name becomes
 * a link to that computer's inventory summary page unless the request is an export. Any exception
 * is logged and the cell keeps whatever value it already had.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Formats USB event durations and links computer names to their inventory page.
 */
public class InvUSBDetailsTransformer extends NewViewRolecheckerTransformer {

    static Logger logger = Logger.getLogger("USBReportLogger");

    public InvUSBDetailsTransformer() {
    }

    @Override
    public void renderCell(TransformerContext tableContext) {
        try {
            // The parent renders first, so the VALUE entries written below replace its output.
            super.renderCell(tableContext);
            HttpServletRequest request = tableContext.getRequest();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            String columnalais = tableContext.getPropertyName();
            tableContext.getViewContext().getUniqueId();
            // The mere presence of isExport, whatever its value, suppresses the HTML link.
            String isExport = request.getParameter("isExport");

                if(columnalais.equals("InvUSBDeviceEvents.TIME_DURATION")) {
                    
                    Object rawTimeDuration = (Long)tableContext.getAssociatedPropertyValue("InvUSBDeviceEvents.TIME_DURATION");
                    // Take 93784 seconds: 26 hours gives 1 day and 2 hours; the remainder of 184
                    // seconds gives 3 minutes and 4 seconds. The result is "01 days, 02 hrs,
                    // 03mins", since seconds are shown only when days is 0. A null duration throws
                    // here and is caught below.
                    int hours = (int)((Long)rawTimeDuration / 3600);
                    int days = hours/24;
                    hours = hours%24;
                    int remainder = (int)((Long)rawTimeDuration % 3600);
                    int minutes = remainder / 60;
                    int seconds = remainder % 60;
                    String colValuestr = "";
                    if(days > 0)
                    {
                        colValuestr = String.format("%02d",days)+" days, "+String.format("%02d",hours)+" hrs, "+String.format("%02d",minutes)+"mins";
                    }
                    else
                    {
                        colValuestr = String.format("%02d",hours)+" hrs, "+String.format("%02d",minutes)+" mins, "+String.format("%02d",seconds)+" secs";
                    }
                    columnProperties.put("VALUE", colValuestr);
                }
                
                if(columnalais.equals("Resource.NAME")) {
                    Object rawValue = columnProperties.get("VALUE");
                    String compDisplayName = (String)rawValue;
                    // The link uses the row's resource id rather than the displayed name.
                    Long resourceID = ((Long)tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID")).longValue();
                    String url = "/inventoryTab.do?actionToCall=showInventoryHomePage#/dc/inventory/computers/"+resourceID+"/summary";
                    if (isExport == null) {
                        // The name is HTML-escaped before being embedded in the anchor. Exports
                        // keep the raw name.
                        compDisplayName="<a href=\""+url+"\">"+escapeHtml(compDisplayName)+"</a>";
                    }
                  columnProperties.put("VALUE", compDisplayName);
                }
            }catch(Exception ex) {
                logger.log(Level.WARNING,"InvUSBDetailsTransformer -> Exception :  ", ex);
            }
    }

    /**
     * Replaces the five HTML-special characters with entities and copies everything else. Null
     * passes through unchanged.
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
}
