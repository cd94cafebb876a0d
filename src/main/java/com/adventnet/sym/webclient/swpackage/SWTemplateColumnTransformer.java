/*
 * Renders columns of the software repository views, chiefly PackageCreationStatusView, formatting
 * the package size, the creation status and the auto-update setting. checkIfColumnRendererable
 * drops the user id column from exports before deferring to the parent. renderHeader adds a help
 * tooltip to the auto-update heading. renderCell overwrites the VALUE attribute after the parent
 * has rendered, and any exception there is logged and the cell falls back to "--".
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;

/**
 * SWTemplateColumnTransformer is to tranform the content in the tables(retrive) 
 * 
 */
public class SWTemplateColumnTransformer extends RolecheckerTransformer {

    private Logger logger = Logger.getLogger("SWDeploymentLogger");

    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        String columnalais = tableContext.getPropertyName();
        String isExport = request.getParameter("isExport");
        // Any isExport value, even "false", hides the user id column; otherwise the parent's check
        // decides.
        if (columnalais.equals("AaaUser.USER_ID")) {
            if (isExport != null) {
                return false;
            }
        }
        return super.checkIfColumnRendererable(tableContext);
    }
    
    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception {
        super.renderHeader(tableContext);
        ViewContext viewCtx = tableContext.getViewContext();
        HashMap headerProperties = tableContext.getRenderedAttributes();
        tableContext.getPropertyValue();
        String head = tableContext.getDisplayName();
        HttpServletRequest request = tableContext.getRequest();
        String viewName = viewCtx.getUniqueId();
        String isExport = request.getParameter("isExport");
        if (viewName.equals("PackageCreationStatusView") && head.equals(I18N.getMsg("dc.sd.package.auto_update"))) {
            // Here an isExport of "false" also counts as on screen, so the tooltip is added in
            // that case too.
            if(isExport==null || isExport.equals("false")){
            head=head+"&nbsp;<a style=\"text-decoration: none;\" class=\"tool-tip\" href=\"#\" ><img align=\"top\" src=\"/images/help_small.gif\"><span><p>"+I18N.getMsg("dc.sd.package.auto.enabled.helpcard")+"</p></span></a>";
            }
            // The plain heading is still written back when exporting, so VALUE is set whenever
            // this view and heading match.
            headerProperties.put("VALUE", head);
        }
    }

    @Override
    public void renderCell(TransformerContext tableContext) {
        try {
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object data = tableContext.getPropertyValue();
            String columnalais = tableContext.getPropertyName();
            String viewName = tableContext.getViewContext().getUniqueId();
            HttpServletRequest request = tableContext.getRequest();
            SYMClientUtil.getCurrentlyLoggedInUserID(request);
            String isExport = request.getParameter("isExport");
            if (viewName.equalsIgnoreCase("PackageCreationStatusView") && columnalais.equals("AutoUpdateEnabledSW.SOFTWARE_ID")) {
                Integer platformID = (Integer) tableContext.getAssociatedPropertyValue("PMPatchType.PLATFORM_ID");
                Long packId = (Long) tableContext.getAssociatedPropertyValue("PackageExtn.PATCHID");
                Long swId = (Long) tableContext.getAssociatedPropertyValue("Software.SOFTWARE_ID");
                // Auto-update is offered only for rows whose platform id is 1 and that have a
                // software id; all other rows show not available.
                if(platformID == 1 && swId != null){
                    boolean isEnabled = false;
                    // A non-null AutoUpdateEnabledSW id means auto-update is already on for this
                    // software.
                    if (data != null) {
                        isEnabled = true;
                    } 
                    // On screen and not yet enabled, a checkbox wrapped in a div keyed by the
                    // package id calls enableAutoUpdateSetting; otherwise the enabled message is
                    // shown with an icon.
                    if(isExport == null && isEnabled == false){
                    data = "<div id='"+packId+"'><input type='checkbox' id='enableAutoUpdate_"+packId+"' onclick='enableAutoUpdateSetting("+swId+","+packId+");'/>" + "<span id='autoSpan'>Update Automaticaly</span></div>";
                    }else{
                        String msgdata = I18N.getMsg("dc.inv.ENABLED_RULE");
                        data = "<img src='/images/succes.png' width=\"12\" vspace=\"0\" hspace=\"2\" >&nbsp;" + msgdata;
                    }
                }else{
                    data = I18N.getMsg("dc.wol.wolTrans.NOT_AVAILABLE");
                }
                columnProperties.put("VALUE", data);
            } else if (columnalais.equals("PackageExtn.PACKAGE_SIZE")) {
                if (data != null) {
                    Long dataSize = (Long)data;
                    // A size of zero shows "--". Otherwise commons-io turns bytes into a whole
                    // unit, so 1572864 becomes "1 MB".
                    if (dataSize == 0) {
                        columnProperties.put("VALUE", "--");
                    } else {
                        columnProperties.put("VALUE", FileUtils.byteCountToDisplaySize((Long) data));
                    }
                }
            }
            else if (columnalais.equals("PatchPkgCreationSummary.CREATION_STATUS")) {
                String status = "";
                Integer automated_status = (Integer) tableContext.getAssociatedPropertyValue("PackageExtn.AUTOMATED_STATUS");
                
                // Status mapping: null means yet to start. 0 means completed once a package name
                // exists, and yet to start otherwise. 1 shows a progress spinner. Any other value
                // is treated as failed and shows a knowledge-base link carrying the tracking code
                // from the product URL properties.
                if (data == null) {
                    status = I18N.getMsg("dc.common.status.yet_to_start");
                } else if (((Integer) data) == 0) {
                    if(tableContext.getAssociatedPropertyValue("SWPackage.PACKAGE_NAME")==null){
                    status = I18N.getMsg("dc.common.status.yet_to_start");
                }else{
                    status = I18N.getMsg("dc.common.COMPLETED");
                }
                }
                else if (((Integer) data) == 1) {
                    status = "<img src=\"/images/s_progressbar.gif\" width=\"16\" height=\"16\" hspace=\"2\" vspace=\"0\" align=\"left\" /> "
                            + I18N.getMsg("dc.db.config.status.in_progress");
                } else {
                    String kbLink = "http://www.docs.example/kb/software_installation_error_while_downloading_binaries.html?"+ProductUrlLoader.getInstance().getGeneralProperites().getProperty("trackingcode");
                    status = I18N.getMsg("dc.db.config.status.failed") + "&nbsp;&nbsp;<a href=\"" + kbLink + "\" style=\"color: rgb(0, 0, 204);\" target=\"_blank\" >"
                            + I18N.getMsg("dc.common.READ_KB") + "</a>";
                }
                
                // An automated status of 3 overrides the status worked out above with "--".
                if (automated_status == 3) {
                    status = "--"; 
                }
                columnProperties.put("VALUE", status);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while rendering cell value for software repository columns ", ex);
            // A failing cell therefore shows "--" rather than whatever the parent or earlier steps
            // left in VALUE.
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }
}
