/*
 * Renders a localized remark into a table cell by writing it to the VALUE entry of
 * columnProperties, either as plain text or as markup passed through the shared remarks renderer
 * and then product URL substitution keyed by the view's unique id.
 */
package com.me.mdm.webclient.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.mdm.webclient.i18n.MDMI18N;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransformerUtil {

    public static Logger logger = Logger.getLogger(TransformerUtil.class.getName());

    public static void renderRemarks(TransformerContext tableContext, HashMap columnProperties, String keyWithargs, boolean isError, boolean isPlainText) throws Exception {
        // The lookup runs outside the try, so a failure here reaches the caller instead of being
        // logged.
        String value = MDMI18N.getMsg(keyWithargs, isPlainText);                
        try {
            ViewContext vc = tableContext.getViewContext();
            String viewname = vc.getUniqueId();
            if(!isPlainText){
                // The renderer writes its output to VALUE in columnProperties, which is read back
                // on the next line; inside this branch !isPlainText is always true, so the flag
                // passed reduces to isError.
                SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, value, null, !isPlainText && isError);
                value = (String)columnProperties.get("VALUE");
                value = MDMUtil.replaceProductUrlLoaderValuesinText(value, viewname);
            }
        } catch (final Exception ex) {
            logger.log(Level.SEVERE, "Exception occured in renderRemarks", ex);
        }
        // Runs even after a caught failure, so VALUE holds the last value assigned: the raw
        // message if rendering threw first, otherwise the rendered or substituted text.
        columnProperties.put("VALUE", value);
    }
}
