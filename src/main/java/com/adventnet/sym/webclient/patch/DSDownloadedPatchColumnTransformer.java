/*
 * Renders two columns of the branch-office patch download table: a download-status column with a
 * localized status text, led by an icon image when the page is not being exported, and a size
 * column that turns a byte count into readable text. Columns are told apart by comparing the
 * cell's display name with localized messages, so a change to those message texts changes which
 * branch runs. Any exception while rendering a cell leaves "--" as its value.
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
import com.adventnet.sym.server.status.StatusConstants;

public class DSDownloadedPatchColumnTransformer extends NewViewRolecheckerTransformer {
    static String className = DSDownloadedPatchColumnTransformer.class.getName();
    static Logger out = Logger.getLogger(className);

    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception {
        out.log(Level.FINE, "Entered into DSDownloadedPatchColumnTransformer.renderHeader()");
        // Header output comes from the superclass; this override adds only the FINE log entries
        // around it.
        super.renderHeader(tableContext);
        ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        String isExport = request.getParameter("isExport");
        HashMap headerProperties = tableContext.getRenderedAttributes();
        out.log(Level.FINE, "Finished Executing DSDownloadedPatchColumnTransformer.renderHeader()");
    }

    @Override
    public void renderCell(TransformerContext tableContext) {
        out.log(Level.FINE, "Entered into DSDownloadedPatchColumnTransformer.renderCell()");
        try {
            super.renderCell(tableContext);
            HttpServletRequest request = tableContext.getRequest();
            String columnName = tableContext.getPropertyName();
            Object columnValue = tableContext.getPropertyValue();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            String displayName = tableContext.getDisplayName();
            // A missing isExport parameter means the table is shown in the browser, so HTML markup
            // is added; on export only plain text is written.
            String isExport = request.getParameter("isExport");
            if(I18N.getMsg("dc.common.DOWNLOAD_STATUS").equals(displayName)){
            	Integer downloadStatus = (Integer)tableContext.getAssociatedPropertyValue("bds.STATUS_ID");
            	Integer affectedStatus = (Integer)tableContext.getAssociatedPropertyValue("bps.STATUS_ID");
            	String displayValue = null;
            	// A download record exists: the cell value is used as a message key, and the icon
            	// path comes from the associated image column.
            	if(downloadStatus!=null){
            		String key = (String) columnValue;
            		String imgName = (String) tableContext.getAssociatedPropertyValue("csd.IMAGE_NAME");
            		displayValue = I18N.getMsg(key);
            		if(isExport == null){
            			displayValue = "<img src='"+imgName+"'>&nbsp;&nbsp;"+displayValue;
            		}
            	}
            	else if(downloadStatus == null && affectedStatus != null && affectedStatus == StatusConstants.PATCH_MISSING){
            		String key = "dc.patch.patchviews.Not_yetdownloaded";
            		String imgName = "/images/yettodownload.png";
            		displayValue = I18N.getMsg(key);
            		if(isExport == null){
            			displayValue = "<img src='"+imgName+"'>&nbsp;&nbsp;"+displayValue;
            		}
            	}
            	columnProperties.put("VALUE", displayValue);
            }          
            else if(I18N.getMsg("dc.patch.xml.Size_(in_KB)").equals(displayName)){
            	// The value is a byte count held as a Long; a null value shows "--", otherwise
            	// PatchUtil turns it into display text, wrapped in a no-wrap span for browser
            	// output.
            	String patchSizeStr = "--";
            	if(columnValue!=null){
            		Long size =  (Long)columnValue;
            		patchSizeStr = PatchUtil.getInstance().byteCountToDisplaySize(size);
            		if(isExport == null){
            			patchSizeStr = "<span class='dontwrap'>"+patchSizeStr+"</span>";
            		}
            	}            	
            	columnProperties.put("VALUE", patchSizeStr);
            }

        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception occured while rendering cell value for dsDownloadStatusView");
            ex.printStackTrace();
            // The fallback replaces whatever the superclass or the partial rendering had already
            // put in VALUE.
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }
}
