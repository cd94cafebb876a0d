/*
 * Adds HTML to the USB summary report table: a help-tip link in the EventCount header, a
 * drill-down link in EventCount cells, and an inventory-page link in computer-name cells. Each
 * method first lets the superclass render the header or cell, then replaces its VALUE attribute.
 * An "isExport" request parameter turns the markup off, so exported output keeps plain values. A
 * cell that fails to render shows "--".
 */
package com.adventnet.sym.webclient.usb;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class USBReportTransformer extends RolecheckerTransformer {
    
    private static Logger logger = Logger.getLogger("USBReportLogger");    
    
    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception {
        super.renderHeader(tableContext);
        String uniqueId = tableContext.getViewContext().getUniqueId();
        ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        String isExport = request.getParameter("isExport"); //No I18N
        
		// The header link is added only for the summary view and only when the table is not being
		// exported.
		if(isExport==null && uniqueId.equalsIgnoreCase("USBReportSummaryView")) //No I18N
        {
            HashMap headerProperties = tableContext.getRenderedAttributes();
            String columnalais = tableContext.getPropertyName();
            String displayName = tableContext.getDisplayName();
            
			if(columnalais.equals("EventCount")) { //No I18N
                displayName+="<a id=\"usbEventHelpCard\" onClick=\"showHelpTip('usbEventHelpCard','dc.usbview.event.help.title','dc.usbview.event.help.content');return false;\" ><img src=\"/images/help_small.gif\" align=\"texttop\" border=\"0\" height=\"15\" width=\"15\"></a>";//No I18N
                headerProperties.put("VALUE",displayName);  //No I18N
            }
            
        }
        logger.log(Level.FINE,"Finished Executing usb summary report .renderHeader()");//No I18N
    }
    
    
    @Override
    public void renderCell(TransformerContext tableContext) {
        try{
            super.renderCell(tableContext);
            HttpServletRequest request = tableContext.getRequest();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            
            Object data = tableContext.getPropertyValue();
            String columnalais = tableContext.getPropertyName();
            String isExport = request.getParameter("isExport"); //No I18N
			if(columnalais.equals("EventCount")) { //No I18N
                String functionToCall = null; 
				// The computer name is embedded in an onclick script, so it is escaped first.
				String compName = tableContext.getAssociatedPropertyValue("compname").toString(); //No I18N
                Long eventCount = Long.valueOf(tableContext.getAssociatedPropertyValue("EventCount").toString()); //No I18N
				// A zero count gets no link, because there are no events to drill into.
				if(eventCount != 0) { //No I18N
					functionToCall = "\"goToDetailView('"+escapeForScriptString(compName)+"');return false;\""; //No I18N
                }
                String columnValue = "";
                // Export output and zero counts fall back to the superclass-rendered value.
                if(functionToCall!=null && isExport==null){
                    columnValue = "<span class=\"bodytext\"><a href=\"\" onclick="+functionToCall+"/>"+eventCount+"</a></span>"; //No I18N
                }else{
                    columnValue = data.toString();
                }
                columnProperties.put("VALUE",columnValue);  //No I18N
            }
            if(columnalais.equals("compname")) //No I18N
            {
                String compDisplayName =(String) columnProperties.get("VALUE");
                // Throws if the row carries no Long resource ID; the catch below then shows "--".
                Long resourceID = ((Long) tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID")).longValue();
                String url = "/inventoryTab.do?actionToCall=showInventoryHomePage#/dc/inventory/computers/"+resourceID+"/summary";
                if(isExport==null){
                    compDisplayName="<a href=\""+url+"\">"+compDisplayName+"</a>"; //No I18N
                }
                columnProperties.put("VALUE", compDisplayName);
            }
        }catch(Exception ex){
            logger.log(Level.WARNING,"Exception occured while rendering cell value for usb summary report columns ",ex);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            // Any rendering error shows "--" in place of a partial value.
            columnProperties.put("VALUE",  "--");
        }
    }
    
    private static String escapeForScriptString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c)); //No I18N
            }
        }
        return sb.toString();
    }
    
}
