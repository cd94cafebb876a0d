/*
 * Fills the display value of three columns of the download-details table, matched by their
 * localized header names: remote office, download status and size. Each value is built as HTML
 * unless the request carries an isExport parameter, in which case plain text is used. Any error
 * while rendering a cell replaces its value with "--".
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ApdDSDownloadDetailsTransformer extends NewViewRolecheckerTransformer {
    private static Logger out = Logger.getLogger(ApdDSDownloadDetailsTransformer.class.getName());
    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception 
    {
        out.log(Level.FINE, "Entered into ApdDSDownloadDetailsTransformer.renderHeader()");
        super.renderHeader(tableContext);
        tableContext.getRenderedAttributes();
        out.log(Level.FINE, "Finished Executing ApdDSDownloadDetailsTransformer.renderHeader()");
    }
    /**
     * The parent renderer runs first, so any VALUE set below overrides its output; a column
     * matching none of the three names keeps the parent's value.
     */
    @Override
    public void renderCell(TransformerContext tableContext) 
    {
        out.log(Level.FINE, "Entered into ApdDSDownloadDetailsTransformer.renderCell()"); 
        try {
	        super.renderCell(tableContext);
	        Object data = tableContext.getPropertyValue();
	        HashMap columnProperties = tableContext.getRenderedAttributes();  
	        String displayColumn = tableContext.getDisplayName();
	        HttpServletRequest request =  tableContext.getRequest();
	        String isExport = request.getParameter("isExport");
	        if((I18N.getMsg("dc.common.REMOTE_OFFICE")).equals(displayColumn)){
                String affBranchOffice = (String)tableContext.getAssociatedPropertyValue("AffectedBranch.BRANCH_OFFICE_NAME");
                String downloadedBranchOffice = (String)tableContext.getAssociatedPropertyValue("DownloadedBranch.BRANCH_OFFICE_NAME");
                // The downloaded branch's name wins. The affected branch's name is used only when
                // that one is null or empty, and if both are empty VALUE stays as the parent set
                // it.
                if(downloadedBranchOffice == null || downloadedBranchOffice.equals("")){
                     if(affBranchOffice != null && !affBranchOffice.equals("")){
                         columnProperties.put("VALUE",affBranchOffice);
                     }
                } else{
                    columnProperties.put("VALUE",downloadedBranchOffice);
                }
            }   
	        
	        else if(((I18N.getMsg("dc.common.DOWNLOAD_STATUS")).equals(displayColumn))) {
	        	String key = "dc.patch.patchviews.Not_yetdownloaded";
	        	String imgName = "/images/yettodownload.png";
	        	// Null status data falls back to the not-yet-downloaded key and a fixed image.
	        	// Otherwise the data is itself a message key, and the image comes from
	        	// ConfigStatusDefn.IMAGE_NAME.
	        	if (data != null) {
	        		key = (String) data;
	        		imgName = (String) tableContext.getAssociatedPropertyValue("ConfigStatusDefn.IMAGE_NAME");
                }
	        	
	        	String label = I18N.getMsg(key);
	        	String displayValue = label;
	        	if (isExport == null) {
	        		displayValue = "<img src='"+imgName+"'>&nbsp;&nbsp;"+label;
	        	}
	        	columnProperties.put("VALUE", displayValue);
	        }
	        // This check is separate from the two branches above, so it runs for every cell. A
	        // null size shows "--"; otherwise PatchUtil formats the Long, wrapped in a dontwrap
	        // span outside exports.
	        if(displayColumn.equals(I18N.getMsg("dc.patch.xml.Size_(in_KB)"))) {
	        		if(data == null){
	            		columnProperties.put("VALUE", "--");
	        		}
	            	else{
	            		String displaySize =  PatchUtil.getInstance().byteCountToDisplaySize((Long)data);
	                	if(isExport == null) {
	                		displaySize = "<span class='dontwrap'>"+displaySize+"</span>";
	                	}
	                	columnProperties.put("VALUE", displaySize);
	            	}
	            }	
	        }catch (Exception ex) {
	        // The failure is logged and the cell shows "--" instead of a partly built value.
	        out.log(Level.WARNING,"Exception occured while rendering cell value for ApdDSDownloadDetailsTransformer view ");
	        ex.printStackTrace();
	        HashMap columnProperties = tableContext.getRenderedAttributes();
	        columnProperties.put("VALUE",  "--");
        }

    }
}
