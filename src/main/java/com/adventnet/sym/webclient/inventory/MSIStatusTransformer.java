/*
 * Renders cells of the configuration status table by letting the default renderer run, then
 * replacing the VALUE attribute for four column aliases. The status label becomes a localized
 * message, prefixed by a 15x15 icon unless the request carries isExport. Operation codes become
 * English words based on the package type. Remarks go through SYMClientUtil with an error flag,
 * and the last retry column shows the localized retry status. Exceptions are printed and not
 * rethrown.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.SYMClientUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class MSIStatusTransformer extends DefaultTransformer {

    private Logger logger = Logger.getLogger(MSIStatusTransformer.class.getName());

    public MSIStatusTransformer() {
    }

    @Override
    public void renderCell(TransformerContext tableContext) {
        logger.log(Level.INFO, "Entering MSIStatusTransformer...");
        try {
            // Default rendering runs first, so the branches below only overwrite VALUE.
            super.renderCell(tableContext);
            
            HttpServletRequest srvRequest = tableContext.getRequest();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object data = tableContext.getPropertyValue();
            String columnalais = tableContext.getPropertyName();
            logger.log(Level.INFO, "Columnalais : " + columnalais);
            if (columnalais.equals("ConfigStatusDefn.LABEL")) {
                String label = (String) data;
                String imgName = (String) tableContext.getAssociatedPropertyValue("ConfigStatusDefn.IMAGE_NAME");
                // An empty or missing label and image fall back to the yet-to-apply message key
                // and icon.
                if (label == null || label.equals("")) {
                    label = "dc.db.config.status.yet_to_apply";
                }
                if (imgName == null || imgName.equals("")) {
                    imgName = "images/status_yettostart.gif";
                }
                String isExport = srvRequest.getParameter("isExport");
                String displayValue = I18N.getMsg(label, new Object[]{});
                // Any isExport value, even an empty one, yields plain text without the image tag.
                if (isExport == null) {
                    displayValue = "<img src='" + imgName + "' class='vAlignTBot' height='15' width='15'>&nbsp;&nbsp;" + I18N.getMsg(label, new Object[]{});
                }
                columnProperties.put("VALUE", displayValue);
            }
            else if (columnalais.equals("SWPackageConfig.OPERATION")) {
                // Unboxing assumes the operation is a non-null Integer; a null throws and ends up
                // in the catch, as does a null package type below.
                int operation = (Integer) data;
                Integer type = (Integer) tableContext.getAssociatedPropertyValue("SWPackageConfig.PACKAGE_TYPE");
                String displayValue = "--";
                // Package type 1 maps operations 1 to 4 to Install Completely, Assign, Publish and
                // Remove. Other types map only 1 and 5, to Install and Uninstall. Unmatched codes
                // show "--".
                if (type.equals(new Integer(1))) {

                    if (operation == 1) {
                        displayValue = "Install Completely";
                    } else if (operation == 2) {
                        displayValue = "Assign";
                    } else if (operation == 3) {
                        displayValue = "Publish";
                    } else if (operation == 4) {
                        displayValue = "Remove";
                    }

                } else {
                    if (operation == 1) {
                        displayValue = "Install";
                    } else if (operation == 5) {
                        displayValue = "Uninstall";
                    }
                }
               columnProperties.put("VALUE", displayValue);
            }else if (columnalais.equals("AppliedConfigHistory.REMARKS")) {
                logger.log(Level.INFO, "remarks AppliedConfigHistory.REMARKS:");
                String isExport = srvRequest.getParameter("isExport");
                // Export requests keep the default rendering of remarks.
                if (isExport == null) {
                    boolean isErr = false;
                    Integer status = (Integer) tableContext.getAssociatedPropertyValue("AppliedConfigHistory.STATUS");
                    logger.log(Level.INFO, "status :" + status);
                    if (status != null) {
                        int installStatus = status.intValue();
                        // 7 and 16 are the failure statuses
                        if ((installStatus == 7) || (installStatus == 16)) {
                            isErr = true;
                        }
                    }
                    logger.log(Level.INFO, "isErr :" + isErr);
                    // The error flag is true only for statuses 7 and 16; a null status leaves it
                    // false.
                    SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, null, isErr);
                }
            }
            else if (columnalais.equals("AppliedConfigHistory.LAST_RETRY_ATTEMPT") && (data) != null) {
                //transform the last retry status to user visible string
                String retryStatus = (String) tableContext.getAssociatedPropertyValue("AppliedConfigHistory.RETRY_STATUS");
                // The value shown is the localized RETRY_STATUS key, not the attempt value itself,
                // and only when the attempt is non-null.
                columnProperties.put("VALUE", I18N.getMsg(retryStatus, new Object[]{}));
            }

        } catch (Exception e) {
            // The exception is printed, and the cell keeps whatever was rendered before it was
            // thrown.
            System.out.println(e);
            e.printStackTrace();
        }
    }
}
