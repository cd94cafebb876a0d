package com.me.devicemanagement.framework.webclient.authorization;

import com.adventnet.client.components.web.TransformerContext;

/**
 * The role-checking transformer of the newer views, which knows the view it renders: besides the role check, a column the view
 * marks as not exported (column.&lt;alias&gt;.export=false) is left out of CSV and spreadsheet
 * exports (render types 5 and 6) and of exports asked with the isExport parameter.
 */
public class NewViewRolecheckerTransformer extends RolecheckerTransformer {

    /** The name of the view being rendered. */
    protected String viewName;

    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception {
        // viewName is refreshed on every call before delegating, so code run by the parent sees
        // the view now being rendered.
        viewName = tableContext.getViewContext().getUniqueId();
        super.renderHeader(tableContext);
    }

    @Override
    public void renderCell(TransformerContext tableContext) throws Exception {
        viewName = tableContext.getViewContext().getUniqueId();
        super.renderCell(tableContext);
    }

    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        viewName = tableContext.getViewContext().getUniqueId();
        if (!super.checkIfColumnRendererable(tableContext)) {
            return false;
        }
        int renderType = tableContext.getViewContext().getRenderType();
        // An isExport parameter with any value counts as an export.
        boolean isExport = renderType == 5 || renderType == 6 || tableContext.getRequest().getParameter("isExport") != null;
        // The role check comes first. After it, a column is hidden only on export, and only when
        // its export setting is "false" in any case.
        return !isExport || !"false".equalsIgnoreCase(tableContext.getViewContext().getModel().get("column." + tableContext.getPropertyName() + ".export"));
    }
}
