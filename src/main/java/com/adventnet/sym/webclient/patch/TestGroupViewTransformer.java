/*
 * Renders the header and cells of the test-group patch and system tables, and decides which of
 * their columns are shown. Every method lets the parent transformer run first and then overwrites
 * the "VALUE" entry of the rendered-attributes map for the columns it knows. Columns are mostly
 * matched by comparing the display name with localized text from I18N.getMsg, so matching follows
 * the current locale. On screen, non-zero count columns become JavaScript links built from the
 * collection, patch or resource and cgID values. When the request carries an "isExport" parameter,
 * plain text is written instead, and the checkbox column is dropped.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class TestGroupViewTransformer extends NewViewRolecheckerTransformer {

    static String className = TestGroupViewTransformer.class.getName();
    static Logger out = Logger.getLogger(className);

    /**
     * Adds a select-all checkbox to the checkbox column headers. The checkbox appears only on
     * screen and only for users in the PatchMgmt_Write role; otherwise the value is set to an
     * empty string, which replaces whatever the parent rendered.
     */
    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception {
        out.log(Level.FINE, "Entered into TestGroupViewTransformer.renderHeader()");
        super.renderHeader(tableContext);
        ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();

        // Any value of "isExport", even an empty one, counts as an export; only an absent
        // parameter means on-screen rendering.
        String isExport = request.getParameter("isExport");
        HashMap headerProperties = tableContext.getRenderedAttributes();
        String displayName = tableContext.getDisplayName();

        if (displayName.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))) {
            String check = "";
            if (isExport == null && request.isUserInRole("PatchMgmt_Write")) {
                check = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllPatches(this.checked)\">";
            }
            headerProperties.put("VALUE", check);
        }
        // This check runs on its own rather than as an else branch, so if both keys resolve to the
        // same text, the second put simply writes the same markup again.
        if (displayName.equals(I18N.getMsg("dc.patch.xml.checkbox"))) {
            String checkAll = "";
            if (isExport == null && request.isUserInRole("PatchMgmt_Write")) {
                checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllPatches(this.checked)\">";
            }
            headerProperties.put("VALUE", checkAll);
        }
        out.log(Level.FINE, "Finished Executing TestGroupViewTransformer.renderHeader()");
    }

    /**
     * Fills in cell values by column and view after the parent has rendered the cell. Every
     * exception is caught at the end, so a failure keeps whatever VALUE was set before it and
     * rendering goes on with the next cell.
     */
    @Override
    public void renderCell(TransformerContext tableContext) {

        out.log(Level.FINE, "Entered into TestGroupViewTransformer.renderCell()");
        try {
            ViewContext viewCtx = tableContext.getViewContext();
            String viewName = viewCtx.getUniqueId();
            super.renderCell(tableContext);
            HttpServletRequest request = tableContext.getRequest();

            String patchProperty = tableContext.getPropertyName();
            Object columnValue = tableContext.getPropertyValue();
            String columnalais = tableContext.getPropertyName();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            String displayName = tableContext.getDisplayName();

            String isExport = request.getParameter("isExport");
            String trAction = request.getParameter("tabSelection");
            String selectedTab = request.getParameter("selectedTab");
            String patchID = null;
            String resourceID = null;
            // Associated values are read by their query aliases. When a row has no such value, the
            // id stays null and is concatenated into the JavaScript call as the text null.
            if (tableContext.getAssociatedPropertyValue("p.PATCHID") != null) {
                patchID = tableContext.getAssociatedPropertyValue("p.PATCHID").toString();
            }
            if (tableContext.getAssociatedPropertyValue("r.RESOURCE_ID") != null) {
                resourceID = tableContext.getAssociatedPropertyValue("r.RESOURCE_ID").toString();
            }
            // Reads the collId and cgID request attributes and stores them back unchanged. The
            // cast throws ClassCastException if collId holds another type, and the catch below
            // handles it.
            Long collID = (Long) request.getAttribute("collId");
            request.setAttribute("collId", collID);
            request.setAttribute("cgID", request.getAttribute("cgID"));

            // This flag goes into the system-count links as a bare JavaScript boolean. It is true
            // only when the view id equals testGroupApprovedPatchView, ignoring case.
            String fromApproved = "false";

            if (viewName.equalsIgnoreCase("testGroupApprovedPatchView")) {
                fromApproved = "true";
            }

            // A null count is shown as 0, and zero stays plain text. A non-numeric value makes
            // parseInt throw, which the catch handles. Example: a value of 5 with collID 12,
            // patchID 300 and cgID 7 in the test-group view becomes a link to
            // javascript:loadMissingSystems(12,300,7,false).
            if (I18N.getMsg("dc.common.MISSING_SYSTEMS").equals(displayName)) {

                String value = "0";
                if (columnValue != null) {
                    value = columnValue.toString();
                }

                if (Integer.parseInt(value) != 0 && isExport == null) {
                    String cgID = (String) request.getAttribute("cgID");
                    String function = "javascript:loadMissingSystems(" + collID + "," + patchID + "," + cgID + "," + fromApproved + ")";
                    value = "<a href=\"" + function + "\">" + value + "</a>";
                }
                columnProperties.put("VALUE", value);
            } else if (I18N.getMsg("dc.common.INSTALLED_SYSTEMS").equals(displayName)) {

                String value = "0";
                if (columnValue != null) {
                    value = columnValue.toString();
                }

                if (Integer.parseInt(value) != 0 && isExport == null) {
                    String cgID = (String) request.getAttribute("cgID");
                    String function = "javascript:loadInstalledSystems(" + collID + "," + patchID + "," + cgID + "," + fromApproved + ")";
                    value = "<a href=\"" + function + "\">" + value + "</a>";
                }
                columnProperties.put("VALUE", value);
            } else if (I18N.getMsg("dc.common.FAILED_SYSTEMS").equals(displayName)) {

                String value = "0";
                if (columnValue != null) {
                    value = columnValue.toString();
                }

                if (Integer.parseInt(value) != 0 && isExport == null) {
                    String cgID = (String) request.getAttribute("cgID");
                    String function = "javascript:loadFailedSystems(" + collID + "," + patchID + "," + cgID + "," + fromApproved + ")";
                    value = "<a href=\"" + function + "\">" + value + "</a>";
                }
                columnProperties.put("VALUE", value);
            } else if (I18N.getMsg("dc.common.MISSING_PATCHES").equals(displayName)) {

                String value = "0";
                if (columnValue != null) {
                    value = columnValue.toString();
                }

                if (Integer.parseInt(value) != 0 && isExport == null) {
                    String cgID = (String) request.getAttribute("cgID");
                    String function = "javascript:loadMissingPatches(" + collID + "," + resourceID + "," + cgID + ")";
                    value = "<a href=\"" + function + "\">" + value + "</a>";
                }
                columnProperties.put("VALUE", value);
            } else if (I18N.getMsg("dc.common.INSTALLED_PATCHES").equals(displayName)) {

                String value = "0";
                if (columnValue != null) {
                    value = columnValue.toString();
                }

                if (Integer.parseInt(value) != 0 && isExport == null) {
                    String cgID = (String) request.getAttribute("cgID");
                    String function = "javascript:loadInstalledPatches(" + collID + "," + resourceID + "," + cgID + ")";
                    value = "<a href=\"" + function + "\">" + value + "</a>";
                }
                columnProperties.put("VALUE", value);
            } else if (I18N.getMsg("dc.patch.xml.Failed_Patches").equals(displayName)) {

                String value = "0";
                if (columnValue != null) {
                    value = columnValue.toString();
                }

                if (Integer.parseInt(value) != 0 && isExport == null) {
                    String cgID = (String) request.getAttribute("cgID");
                    String function = "javascript:loadFailedPatches(" + collID + "," + resourceID + "," + cgID + ")";
                    value = "<a href=\"" + function + "\">" + value + "</a>";
                }
                columnProperties.put("VALUE", value);
            } else if (I18N.getMsg("dc.common.DOWNLOAD_STATUS").equals(displayName)) {
                String key = "dc.patch.patchviews.Not_yetdownloaded";
                String imgName = "/images/yettodownload.png";
                if (columnValue != null) {
                    key = (String) columnValue;
                    imgName = (String) tableContext.getAssociatedPropertyValue("psdn.IMAGE_NAME");
                }
                String label = I18N.getMsg(key);
                String displayValue = label;
                if (isExport == null) {
                    displayValue = "<img src='" + imgName + "'>&nbsp;&nbsp;" + label;
                }
                columnProperties.put("VALUE", displayValue);
            }
            // This sits outside the else-if chain, so it is checked for every column. A status of
            // 0 reads as not superseded and any other value as superseded. A null value fails on
            // unboxing and is caught below.
            if (I18N.getMsg("desktopcentral.patch.storedPatches.SupersedeStatus").equals(displayName)) {
                int status = (Integer) columnValue;
                String value = "--";
                if (status == 0) {
                    value = I18N.getMsg("desktopcentral.patch.storedPatches.notsuperseded");
                } else {
                    value = I18N.getMsg("desktopcentral.patch.storedPatches.superseded");
                }
                columnProperties.put("VALUE", value);
            }
            // The per-row checkbox applies only to the two failed-deployment views and carries the
            // row's patch id, read through the unprefixed "PATCHID" alias. In an export, or
            // without the write role, the parent's value stays.
            if (I18N.getMsg("dc.patch.xml.checkbox").equals(displayName) && (viewName.equals("TGDepPatchFailedView") || viewName.equals("TGDDDepPatchFailedView"))) {
                String patchId = tableContext.getAssociatedPropertyValue("PATCHID").toString();
                if (isExport == null && request.isUserInRole("PatchMgmt_Write")) {
                    String checkvalue = patchId;
                    String rename = "<input type=\"checkbox\" value=\"" + checkvalue + "\" name=\"selectcheckbox\" onclick=\"\">";
                    columnProperties.put("VALUE", rename);
                }
            }
            // In the failed-deployment views this runs after the earlier download-status branch
            // and overwrites it. The image comes from ConfigStatusDefn.IMAGE_NAME, and the label
            // is looked up with getMsgFromPropFile.
            if (I18N.getMsg("dc.common.DOWNLOAD_STATUS").equals(displayName)
                    && (viewName.equals("TGDepPatchFailedView") || viewName.equals("TGDDDepPatchFailedView"))) {
                String key = "dc.patch.patchviews.Not_yetdownloaded";
                String imgName = "/images/yettodownload.png";
                if (columnValue != null) {
                    key = (String) columnValue;
                    imgName = (String) tableContext.getAssociatedPropertyValue("ConfigStatusDefn.IMAGE_NAME");
                }
                String label = I18N.getMsgFromPropFile(key);
                String displayValue = label;
                if (isExport == null) {
                    displayValue = "<img src='" + imgName + "'>&nbsp;&nbsp;" + label;
                }
                columnProperties.put("VALUE", displayValue);
            }
            // This column is matched by property name, not display name. A null size counts as 0
            // bytes, and the stored VALUE is the plain display-size text from PatchUtil.
            if (columnalais.equals("PATCH_SIZE") && (viewName.equals("TGDepPatchFailedView") || viewName.equals("TGDDDepPatchFailedView"))) {
                Long size = 0L;
                String valueStr;
                if (columnValue != null) {
                    size = (Long) columnValue;
                }
                String displySize = PatchUtil.getInstance().byteCountToDisplaySize(size);
                valueStr = displySize;
                if (isExport == null) {
                    valueStr = "<span class='dontwrap'>" + displySize + "</span>";
                }
                size = size / 1024;
                columnProperties.put("VALUE", displySize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning false hides the column. The checkbox column is hidden in exports. The
     * download-status column is hidden in the approved-patch view when direct download is enabled.
     * Every other case is left to the parent.
     */
    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        ViewContext viewCtx =  tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        String displyColumn = tableContext.getDisplayName();
        String isExport = request.getParameter("isExport");
        if(isExport!=null && (displyColumn.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN")))) {
            return false;
        } else if((displyColumn.equalsIgnoreCase(I18N.getMsg("dc.common.DOWNLOAD_STATUS"))) && 
        		  viewCtx.getUniqueId().equals("testGroupApprovedPatchView") &&
        		  PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
            return false;
        }
        return super.checkIfColumnRendererable(tableContext);
    }

}
