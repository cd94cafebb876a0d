/*
 * Turns positive count cells of the branch-office patch summary table into HTML links. After the
 * parent renders a cell, the column's property name chooses the target. The four system-count
 * columns link to the patch details system list with a view type and the branch id. The three
 * patch-count columns link to the branch patch report with a status, the encoded branch name and
 * the branch id. Cells during export, null or non-positive values, and unlisted columns keep what
 * the parent rendered.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ROSummaryTransformer extends NewViewRolecheckerTransformer {

    private static String class_name = ROSummaryTransformer.class.getName();
    private static Logger out = Logger.getLogger(class_name);

    @Override
    public void renderCell(TransformerContext tableContext) {
        out.log(Level.FINE, "Entered into ROSummaryTransformer.renderCell()");
        try {
            // The parent renders first, so the VALUE set below overrides its output in the same
            // attribute map.
            super.renderCell(tableContext);
            HttpServletRequest request = tableContext.getRequest();
            String columnalais = tableContext.getPropertyName();
            Object data = tableContext.getPropertyValue();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            // Any isExport parameter, even an empty one, skips linking, so exported data keeps
            // plain numbers.
            final String isExport = request.getParameter("isExport");
            if (isExport == null) {
                if (data != null) {
                    // The cell value is cast to Integer; any other type throws ClassCastException,
                    // which is caught below, and the parent rendering is kept.
                    int count = (Integer) data;
                    if (count > 0) {
                        String link = "";
                        // The branch id comes from the row's associated column and is concatenated
                        // as is, so a null id would appear as the text null in the URL.
                        final Long branchId = (Long) tableContext.getAssociatedPropertyValue("BOPatchReports.BRANCH_OFFICE_ID"); //NO I18N
                        final String branchName = (String) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_NAME"); //NO I18N
                        // the branch name goes into a link URL, so it is encoded
                        final String encodedBranchName = branchName != null ? URLEncoder.encode(branchName, "UTF-8") : null; //NO I18N
                        if ("BOPatchReports.TOTAL_SYSTEMS".equals(columnalais)) {

                            // System-count links open in a new window through target _blank, and
                            // only viewType differs between these four columns: managed,
                            // highlyVul, vul or healthy.
                            link = "<a href=\"/patchinfopatchdetails.do?actionToCall=allSystems&selectedTreeElem=allSystems&viewType=managed&branchId=" + branchId + "\" target=\"_blank\">" + count + "</a>";

                        } else if ("BOPatchReports.HIGHLY_VULNERABLE_COUNT".equals(columnalais)) {

                            link = "<a href=\"/patchinfopatchdetails.do?actionToCall=allSystems&selectedTreeElem=allSystems&viewType=highlyVul&branchId=" + branchId + "\" target=\"_blank\">" + count + "</a>";

                        } else if ("BOPatchReports.MODERATE_VULNERABLE_COUNT".equals(columnalais)) {

                            link = "<a href=\"/patchinfopatchdetails.do?actionToCall=allSystems&selectedTreeElem=allSystems&viewType=vul&branchId=" + branchId + "\" target=\"_blank\">" + count + "</a>";

                        } else if ("BOPatchReports.HEALTHY_COUNT".equals(columnalais)) {

                            link = "<a href=\"/patchinfopatchdetails.do?actionToCall=allSystems&selectedTreeElem=allSystems&viewType=healthy&branchId=" + branchId + "\" target=\"_blank\">" + count + "</a>";

                        } else if ("BOPatchReports.APPLICABLE_PATCHES".equals(columnalais)) {
                            // Patch-count links open in the same window, and a name such as North
                            // Office is sent as North+Office.
                            link = "<a href=\"/patchReport.do?actionToCall=roPatchReport&status=applicable&branchName=" + encodedBranchName + "&branchId=" + branchId + "\">" + count + "</a>";
                        } else if ("BOPatchReports.MISSING_PATCHES".equals(columnalais)) {
                            link = "<a href=\"/patchReport.do?actionToCall=roPatchReport&status=missing&branchName=" + encodedBranchName + "&branchId=" + branchId + "\">" + count + "</a>";
                        } else if ("BOPatchReports.INSTALLED_PATCHES".equals(columnalais)) {
                            link = "<a href=\"/patchReport.do?actionToCall=roPatchReport&status=installed&branchName=" + encodedBranchName + "&branchId=" + branchId + "\">" + count + "</a>";
                        }

                        // The link stays empty for a column not listed above, so its VALUE is left
                        // as the parent set it.
                        if (!link.equals("")) {
                            columnProperties.put("VALUE", link);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Failures are only logged, and the cell keeps the parent's rendering.
            out.log(Level.SEVERE, "Exception in ROSummaryTransformer", ex); //NO I18N
        }

    }
}
