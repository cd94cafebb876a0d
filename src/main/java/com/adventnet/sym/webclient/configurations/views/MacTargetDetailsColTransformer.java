/*
 * Formats table cells by column display name after the parent transformer has rendered them. The
 * status column shows a localized label, with an image tag in front unless the request carries an
 * isExport parameter. Executed and applied time columns show a formatted time, and an operation
 * code becomes add, remove or remove-all text. Header rendering only logs around the parent call.
 * Any exception while rendering a cell sets the cell value to "--".
 */
package com.adventnet.sym.webclient.configurations.views;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class MacTargetDetailsColTransformer extends NewViewRolecheckerTransformer{
    private static Logger out=Logger.getLogger("MacTargetDetailsColTransformer");
    
    /** Creates a new instance of MacTargetDetailsColTransformer */
    public MacTargetDetailsColTransformer() {
    }
    
    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception{
        out.log(Level.FINE,"Entered into MacTargetDetailsColTransformer.renderHeader()");
        super.renderHeader(tableContext);
        out.log(Level.FINE,"Finished Executing MacTargetDetailsColTransformer.renderHeader()");
    }
    
    @Override
    public void renderCell(TransformerContext tableContext) {
        out.log(Level.FINE, "Entered into MacTargetDetailsColTransformer.renderCell()");
        try{
            // The parent runs first, so the VALUE entries set below overwrite whatever it put in
            // the rendered attributes.
            super.renderCell(tableContext);
            Object data                         = tableContext.getPropertyValue();
            HashMap columnProperties            = tableContext.getRenderedAttributes();
           
            
            String displayColumn                = tableContext.getDisplayName();
            ViewContext viewCtx = tableContext.getViewContext();
		HttpServletRequest request=viewCtx.getRequest();
		// Any isExport value, even an empty one, suppresses the HTML image markup.
		String isExport=request.getParameter("isExport");

            // Columns are matched by their localized display name, so a column is recognised only
            // when its name equals the message text in the current locale.
            if(I18N.getMsg("dc.common.STATUS").equals(displayColumn)){
            String image = (String) tableContext.getAssociatedPropertyValue("ConfigStatusDefn.IMAGE_NAME");
            String label = (String) data;
            // A missing image or label falls back to the yet-to-start image and the yet-to-apply
            // message key.
            if(image == null){
                image = "images/status_yettostart.gif";
            }
            if(label == null){
                label = "dc.db.config.status.yet_to_apply";
            }
            
            // The label is treated as a message key either way, whether it came from the data or
            // from the default.
            label = I18N.getMsg(label);
            String statusvalue=label;
            // Example: image "x.gif" and label "Done" give an img tag with src "/x.gif" and title
            // "Done", followed by " Done".
            if(isExport == null) {
                statusvalue = "<img src=\"/"+ image +"\"  align=\"absmiddle\" title=\"" + label + "\"> " + label;
            }
            columnProperties.put("VALUE",statusvalue);
            }
            if(I18N.getMsg("dc.common.EXECUTED_AT").equals(displayColumn)|| I18N.getMsg("dc.patch.xml.Applied_At").equals(displayColumn))
            {
                Object timeStr = data;
                if(timeStr == null)
                    columnProperties.put("VALUE", "--");
                else{
                // A non-Long value throws ClassCastException here, and the catch then shows "--".
                long time = (Long) timeStr;
                String formattedDate = SYMClientUtil.getTimeString(time);
                columnProperties.put("VALUE", formattedDate);
                }
            }
            if(I18N.getMsg("dc.conf.osx.oper").equals(displayColumn))
            {
                if(data !=null){
                    Integer operation = (Integer)data;
                    String operationText;
                    // Code 1 gives add and 2 gives remove; any other value, such as 3 or 0, shows
                    // remove-all.
                    if(operation.intValue() == 1){
                        operationText = I18N.getMsg("dc.common.add");
                    }else if(operation.intValue() == 2){
                        operationText = I18N.getMsg("dc.common.REMOVE");
                    }else{
                        operationText = I18N.getMsg("dc.conf.osx.remove_all");
                    }
                    columnProperties.put("VALUE", operationText);
                }else{
                    columnProperties.put("VALUE", "--");
                }
            }
        }catch(Exception ex){
            out.log(Level.WARNING,"Exception occured while rendering cell value for MacTargetDetailsColTransformer view ");
            ex.printStackTrace();
            HashMap columnProperties            = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }
}
