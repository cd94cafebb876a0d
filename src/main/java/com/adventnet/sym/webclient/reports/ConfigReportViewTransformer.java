/*
 * Post-processes rendered table cells for the configuration report views after the parent
 * transformer has rendered them. For the configuration label column, five of the views get the
 * stored message key replaced by its localized text, prefixed with an icon image unless the
 * request is an export. For the two count columns, the cell's link is dropped when the value is
 * "--" or "0". Any exception is logged and the cell value becomes "--".
 */
package com.adventnet.sym.webclient.reports;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ConfigReportViewTransformer extends NewViewRolecheckerTransformer {
    static String className = ConfigReportViewTransformer.class.getName();
    static Logger out = Logger.getLogger(className);

    @Override
    public void renderCell(TransformerContext tableContext) {
        try {
            String viewName = tableContext.getViewContext().getUniqueId();
            HttpServletRequest request = tableContext.getRequest();
            // The parent renders first, so getRenderedAttributes already holds the VALUE and LINK
            // entries that this method then edits.
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            String isExport = request.getParameter("isExport");

            String displyColumn = tableContext.getPropertyName();
            if ("ConfigurationParams.LABEL".equals(displyColumn)) {
                String value = (String) columnProperties.get("VALUE");
                String rename = "--";
                // The two filter views are not listed here, so their label value is written back
                // unchanged.
                if ("ConfigReportTasks".equals(viewName)
                        || "ConfigComputerReportTasks".equals(viewName)
                        || "ConfigCompDetailTasks".equals(viewName)
                        || "ConfigUserDetailTasks".equals(viewName)
                        || "ConfigUserReportTasks".equals(viewName)) {
                    String configImage = (String) tableContext.getAssociatedPropertyValue("ConfigurationParams.SMALL_IMAGE_NAME");
                    rename = I18N.getMsg(value, new Object[0]);
                    // Any isExport parameter, whatever its value, yields plain localized text with
                    // no HTML image markup.
                    if (isExport == null) {
                        value = "<img src=\"" + configImage + "\" width=\"20\" height=\"20\" vspace=\"0\" align=\"absmiddle\">&nbsp;" + rename;
                    } else {
                        value = rename;
                    }
                }
                columnProperties.put("VALUE", value);
            }
            if ("ResToCfgSummary.TOTAL_CONFIG_COUNT".equals(displyColumn)||"ConfigTypeSummary.CONFIG_COUNT".equals(displyColumn)) {
                String value = (String) columnProperties.get("VALUE");
                // A null VALUE makes equals throw, and the catch then sets the cell to "--".
                if(value.equals("--") || value.equals("0")){
                    columnProperties.remove("LINK");
                }
                else{
                    columnProperties.put("VALUE", value);
                }
            }

        } catch (Exception ex) {
            out.log(Level.WARNING, "Schedule Shutdown : Exception occured while rendering cell value for schedule shutdown views ", ex);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }

    }
}
