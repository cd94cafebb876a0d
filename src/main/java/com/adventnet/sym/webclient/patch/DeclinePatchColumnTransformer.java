/*
 * Renders the declined-patch table's selection checkboxes and its installed-systems count. The
 * header gets a select-all checkbox and each row a checkbox carrying the row's id, but only for a
 * browser view by a PatchMgmt_Admin user or when isApdTask is true. Otherwise the header cell is
 * empty and the row cell keeps the superclass rendering. Rows may describe a patch, product or
 * family, and the same id drives both the checkbox and the installed-systems filter link. A
 * rendering failure sets the cell to "--".
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DeclinePatchColumnTransformer extends NewViewRolecheckerTransformer {

    static String className = AllPatchColumnTransformer.class.getName();
    static Logger out = Logger.getLogger(className);

    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception {
        out.log(Level.FINE, "Entered into DeclinePatchColumnTransformer.renderHeader()");
        super.renderHeader(tableContext);
        ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        String isExport = request.getParameter("isExport");
        String isAPDTask = request.getParameter("isApdTask");
        HashMap headerProperties = tableContext.getRenderedAttributes();
        String displayName = tableContext.getDisplayName();
        if (displayName.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))) {
            String checkAll = "";
            // renderCell uses the same rule, so the header and the rows show checkboxes together;
            // an APD task shows them even during export.
            if ((isExport == null && request.isUserInRole("PatchMgmt_Admin")) || (isAPDTask != null && isAPDTask.equalsIgnoreCase("true"))) {//No I18N
                checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked)\">";
            }
            headerProperties.put("VALUE", checkAll);
        }
        out.log(Level.FINE, "Finished Executing DeclinePatchColumnTransformer.renderHeader()");
    }

    @Override
    public void renderCell(TransformerContext tableContext) {
        out.log(Level.FINE, "Entered into DeclinePatchColumnTransformer.renderCell()");
        try {
            super.renderCell(tableContext);
            HttpServletRequest request = tableContext.getRequest();
            String columnname = tableContext.getPropertyName();
            Object data = tableContext.getPropertyValue();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            String displyColumn = tableContext.getDisplayName();
            String isExport = request.getParameter("isExport");
            String isAPDTask = request.getParameter("isApdTask");
            String patchid = null;
            String name = null;
            // The id is taken in the order patch, product, family: a patch row uses its id as the
            // name, while product and family rows use their NAME column; a row with none of these
            // leaves both null.
            if (tableContext.getAssociatedPropertyValue("Patch.PATCHID") != null) {
                patchid = tableContext.getAssociatedPropertyValue("Patch.PATCHID").toString();
                name = patchid;
            } else if (tableContext.getAssociatedPropertyValue("Product.PRODUCTID") != null) {
                patchid = tableContext.getAssociatedPropertyValue("Product.PRODUCTID").toString();
                name = tableContext.getAssociatedPropertyValue("Product.NAME").toString();
            } else if (tableContext.getAssociatedPropertyValue("Family.FAMILYID") != null) {
                patchid = tableContext.getAssociatedPropertyValue("Family.FAMILYID").toString();
                name = tableContext.getAssociatedPropertyValue("Family.NAME").toString();
            }

            if (I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displyColumn)
                    && ((isExport == null && request.isUserInRole("PatchMgmt_Admin")) || (isAPDTask != null && isAPDTask.equalsIgnoreCase("true")))) {//No I18N
                String checkvalue = patchid;
                // The id fills both the id and value attributes and the name becomes the title;
                // selectItems receives all of these along with the checked state.
                String rename = "<input type=\"checkbox\" id=\"" + checkvalue + "\" value=\"" + checkvalue + "\" name=\"object_list\" title=\"" + name + "\" onclick=\"javascript:selectItems(this.checked,this.value,this.title)\">";
                columnProperties.put("VALUE", rename);
            } else if (I18N.getMsg("dc.common.INSTALLED_SYSTEMS").equals(displyColumn)) {
                // A null count renders as 0, and a non-zero count in the browser becomes a link
                // that calls applyPatchFilter with the row id and 'installed', e.g. 3 becomes a
                // link labelled 3; a non-numeric value makes parseInt throw, and the cell then
                // shows "--".
                String value = "0";
                if (data != null) {
                    value = data.toString();
                }
                if (Integer.parseInt(value) != 0 && isExport == null) {
                    value = "<a href=\"javascript:applyPatchFilter('" + patchid + "', 'installed');\">" + value + "</a>";
                }
                columnProperties.put("VALUE", value);
            }

        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception occured while rendering cell value for all patches view ");
            ex.printStackTrace();
            // This fallback overwrites any VALUE already written for the cell.
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }
}
