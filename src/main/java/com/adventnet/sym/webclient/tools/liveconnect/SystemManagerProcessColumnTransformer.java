/*
 * Renders the ACTION cell of a process list view after the parent transformer has rendered it. An
 * on-screen request gets a delete icon whose click calls killProcess with the row's process id,
 * name and user. An export gets an empty cell. Any failure is logged and the cell shows "--".
 */
package com.adventnet.sym.webclient.tools.liveconnect;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SystemManagerProcessColumnTransformer extends NewViewRolecheckerTransformer
{
    private Logger logger;
    
    public SystemManagerProcessColumnTransformer()
    {
        logger = Logger.getLogger("SystemManagerLogger");
    }
    
    @Override
    public void renderCell(TransformerContext tableContext) throws Exception
    {
        String value = null;
        HttpServletRequest request = tableContext.getRequest();
        String isExport = request.getParameter("isExport");
        try {
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object propertyValue = tableContext.getPropertyValue();
            String columnalias = tableContext.getPropertyName();
            ViewContext viewContext = tableContext.getViewContext();
            String viewName = viewContext.getUniqueId();
            if (columnalias.equals("ACTION")) {
                // Only a missing isExport or the exact value "false" counts as on-screen; "true",
                // "False" or any other value blanks the cell.
                if (isExport != null && !isExport.equals("false")) {
                    columnProperties.put("VALUE", "");
                }
                else {
                    // The cast unboxes an Integer, so a null or non-Integer id throws and the
                    // catch below writes "--".
                    int processId = (int)tableContext.getAssociatedPropertyValue("CurrentProcessesList.PROCESS_ID");
                    String processname = (String)tableContext.getAssociatedPropertyValue("CurrentProcessesList.PROCESS_NAME");
                    String username = (String)tableContext.getAssociatedPropertyValue("CurrentProcessesList.USER_NAME");
                    String title = I18N.getMsg("dc.sm.process.action", new Object[0]);
                    // Name and user are escaped because they sit inside single-quoted JavaScript
                    // strings within an HTML attribute; the id is an int and is concatenated as
                    // digits.
                    value = "<span align=\"center\"><img src=\"/images/delete.png\" title='" + title + "' style=\"cursor: pointer;\" onClick=\"javascript:killProcess('" + processId + "','" + encodeForJsAttribute(processname) + "','" + encodeForJsAttribute(username) + "')\"></span>";
                    columnProperties.put("VALUE", value);
                }
            }
        }
        catch (Exception ex) {
            this.logger.log(Level.WARNING, "Exception occured while rendering cell value show Process Action view.. . Exception:{0}", ex.getMessage());
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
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
