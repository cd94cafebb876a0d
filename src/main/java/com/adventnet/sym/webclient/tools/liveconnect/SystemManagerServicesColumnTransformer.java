/*
 * Renders the ACTION cell of a services list view as an action-menu icon. Its click calls
 * performServiceAction with the row's service name, startup type and status, each escaped for a
 * JavaScript string. Export requests get an empty cell, and so do rows without a status. Failures
 * are only logged at INFO, so the cell keeps whatever was rendered before the failure, usually the
 * parent transformer's value.
 */
package com.adventnet.sym.webclient.tools.liveconnect;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SystemManagerServicesColumnTransformer extends NewViewRolecheckerTransformer
{
    private Logger logger;
    
    public SystemManagerServicesColumnTransformer()
    {
        this.logger = Logger.getLogger("SystemManagerLogger");
    }
    
    @Override
    public void renderCell(TransformerContext tableContext) throws Exception {
        HttpServletRequest request = tableContext.getRequest();
        String isExport = request.getParameter("isExport");
        try {
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object propertyValue = tableContext.getPropertyValue();
            String columnalias = tableContext.getPropertyName();
            if (columnalias.equals("ACTION")) {
                // Only a missing isExport or the exact value "false" gets the icon; any other
                // value blanks the cell.
                if (isExport != null && !isExport.equals("false")) {
                    columnProperties.put("VALUE", "");
                }
                else {
                    String serviceStatus = (String) tableContext.getAssociatedPropertyValue("CurrentServicesList.SERVICE_STATUS");
                    String Status = "";
                    // A null or non-Integer process id throws here, before the icon is built, so
                    // the catch leaves the cell as the parent rendered it.
                    final int ProcessId = (int) tableContext.getAssociatedPropertyValue("CurrentServicesList.PROCESS_ID");
                    final String ServiceName = (String) tableContext.getAssociatedPropertyValue("CurrentServicesList.SERVICE_NAME");
                    final String startUpType = (String) tableContext.getAssociatedPropertyValue("CurrentServicesList.START_UP_TYPE");
                    final String stopService = I18N.getMsg("dc.sm.service.stopService", new Object[0]);
                    final String startService = I18N.getMsg("dc.sm.service.startService", new Object[0]);
                    final String restartService = I18N.getMsg("dc.sm.service.restartService", new Object[0]);
                    final String title = I18N.getMsg("dc.sm.service.action", new Object[0]);
                    // The icon is built only when a status is present. A null status leaves Status
                    // as the empty string, and that empty string is still written as VALUE.
                    if (serviceStatus != null) {
                        Status = "<a onclick=\"javascript: performServiceAction('" + encodeForJsAttribute(ServiceName) + "','" + encodeForJsAttribute(startUpType) + "','" + encodeForJsAttribute(serviceStatus) + "')\"><img width=\"20\" title='" + title + "' vspace=\"0\" hspace=\"3\" height=\"16\" align=\"absmiddle\" src=\"/images/action_dropdown.png\" style=\"cursor: pointer;\"></a>";
                    }
                    columnProperties.put("VALUE", Status);
                }
            }
        }
        catch (Exception ex) {
            this.logger.log(Level.INFO, "Exception is occurred at SystemManagerServicesColumnTransformer::renderCell. Exception :{0}", ex);
        }
    }
    
    private static String encodeForJsAttribute(final Object input) {
        final String text = String.valueOf(input);
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ++i) {
            final char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            }
            else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
