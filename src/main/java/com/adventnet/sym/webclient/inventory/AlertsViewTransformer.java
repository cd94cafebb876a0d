/*
 * Renders cells of an alerts table by letting the default renderer fill each cell's attribute map
 * first and then overwriting entries for particular columns. The level column is turned into a
 * severity icon unless the request is an export. The alert type and module name columns are
 * localized through I18N keys. Remarks are expanded with their stored arguments and cut to a
 * configured length. An exception while rendering a cell leaves "--" as its value.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AlertsViewTransformer extends DefaultTransformer
{
    static String className = AlertsViewTransformer.class.getName();
    static Logger out = Logger.getLogger(className);

    @Override
	public void renderHeader(TransformerContext tableContext) throws Exception
    {
    	super.renderHeader(tableContext);
        }

    public void renderCell(TransformerContext tableContext) {
        out.log(Level.FINE,"Entered into AlertsViewTransformer.renderCell()");
        try {
        	HttpServletRequest request = tableContext.getRequest();
        	// Any non-null isExport value, even "false", counts as an export here and skips the
        	// icon branch below.
        	String isExport = request.getParameter("isExport");
            // This must run before the branches below, because it fills the rendered attributes
            // map that they overwrite.
            super.renderCell(tableContext);        
            HashMap columnProperties=tableContext.getRenderedAttributes();
            
            String alert_level = (String)tableContext.getAssociatedPropertyValue("DCAlertType.ALERT_LEVEL");
            String displyColumn = tableContext.getDisplayName();
            String columnAlias = tableContext.getPropertyName();
            
            // The level column is matched by its localized display name, not its alias, so the
            // match depends on the current locale's text for dc.common.LEVEL.
            if(I18N.getMsg("dc.common.LEVEL").equals(displyColumn) && isExport == null) {
            	// A null or unrecognized level still replaces the default VALUE, with an empty
            	// string.
            	String rename = "";
            	if("CRITICAL".equals(alert_level)) {
            		rename= "<img src=\"/images/failureicon.gif\" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >&nbsp;";
            	} else if("INFORMATION".equals(alert_level)) {
            		rename = "<img src=\"/images/info.gif\" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >&nbsp;";
            	} else if("WARNING".equals(alert_level)) {
            		rename = "<img src=\"/images/alerts_small.png\" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"center\" >&nbsp;";
            	}
            	columnProperties.put("VALUE", rename);
            }
            if(columnAlias.equalsIgnoreCase("DCAlertType.ALERT_TYPE" )){
                String alert_type_key = (String)tableContext.getAssociatedPropertyValue("DCAlertType.ALERT_TYPE");
                if(alert_type_key!=null){
                    alert_type_key=I18N.getMsg(alert_type_key);
                }
                // When the stored key is null, VALUE is set to null rather than left as the
                // default renderer wrote it.
                columnProperties.put("VALUE",alert_type_key);
            }
            
            if(columnAlias.equalsIgnoreCase("DCAlert.ALERT_REMARKS" ))
            {
                String alertRemarks = (String)tableContext.getAssociatedPropertyValue("DCAlert.ALERT_REMARKS");
                String alertRemarksArgs = (String)tableContext.getAssociatedPropertyValue("DCAlert.ALERT_REMARKS_ARGS");
                alertRemarks=I18NUtil.transformRemarks(alertRemarks, alertRemarksArgs);
                Object trimLengthValue = tableContext.getColumnConfigRow().getOriginalValue("TRIM_LENGTH");
                // For example, with TRIM_LENGTH 10 and a 25-character remark, TRIMMED_VALUE gets
                // the first 10 characters plus "...", VALUE becomes empty and ACTUAL_VALUE keeps
                // all 25. A non-numeric TRIM_LENGTH throws here and the cell falls to "--".
                int trimLength = trimLengthValue != null ? Integer.parseInt(trimLengthValue.toString()) : -1;
                // Only trim remarks that are longer than the configured length
                if( trimLengthValue != null && alertRemarks.length() > trimLength)
                {
                    columnProperties.put("TRIMMED_VALUE", alertRemarks.substring(0,trimLength).concat("..."));
                    columnProperties.put("VALUE","");
                    columnProperties.put("ACTUAL_VALUE",alertRemarks);
                }
                else {
                    columnProperties.put("VALUE", alertRemarks);
                    columnProperties.put("ACTUAL_VALUE",alertRemarks);
                }
                    
            }
            if(columnAlias.equalsIgnoreCase("DCModule.MODULE_NAME")){
                String module_name = (String)tableContext.getAssociatedPropertyValue("DCModule.MODULE_NAME");
                if(module_name!=null){
                module_name=I18N.getMsg(module_name);
                }
                // Only TRIMMED_VALUE is cleared here, and VALUE gets the localized module name, or
                // null when the name is null.
                columnProperties.put("TRIMMED_VALUE","");
                columnProperties.put("VALUE",module_name);
           
            }
        }
        catch(Exception ex)
        {
            out.log(Level.WARNING,"Exception occured while rendering cell value for inventory alerts view ",ex);
           // The map is fetched again because the one from the try block is out of scope. VALUE is
           // overwritten while other entries set before the failure stay.
           HashMap columnProperties=tableContext.getRenderedAttributes();
           columnProperties.put("VALUE","--");
        }
        out.log(Level.FINE,"Finished executing AlertsViewTransformer.renderCell()");
    }

}
