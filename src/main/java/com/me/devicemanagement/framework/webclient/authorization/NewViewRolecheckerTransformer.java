package com.me.devicemanagement.framework.webclient.authorization;

import com.adventnet.client.components.web.TransformerContext;

/**
 * The role-checking transformer of the newer views: besides the role check, a column the view
 * marks as not exported (column.&lt;alias&gt;.export=false) is left out of CSV and spreadsheet
 * exports (render types 5 and 6) and of exports asked with the isExport parameter.
 */
public class NewViewRolecheckerTransformer extends RolecheckerTransformer {

    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        if (!super.checkIfColumnRendererable(tableContext)) {
            return false;
        }
        int renderType = tableContext.getViewContext().getRenderType();
        boolean isExport = renderType == 5 || renderType == 6 || tableContext.getRequest().getParameter("isExport") != null;
        return !isExport || !"false".equalsIgnoreCase(tableContext.getViewContext().getModel().get("column." + tableContext.getPropertyName() + ".export"));
    }
}
