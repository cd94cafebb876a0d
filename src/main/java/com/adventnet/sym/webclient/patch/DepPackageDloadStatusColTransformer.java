/*
 * Renders the header and cells of a package table that shows download status. The checkbox column
 * header becomes a select-all box that calls SelectAllDepPatches. Each row's checkbox carries the
 * package id. The status cell shows a translated label, with its image outside exports, and the
 * size cell shows a formatted byte count. The base transformer renders first, so only these
 * columns are overwritten.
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

public class DepPackageDloadStatusColTransformer extends NewViewRolecheckerTransformer{
	
	/**
	 * The logger is set once, in the static block below, under a fixed name rather than the class
	 * name.
	 */
	private static Logger out ;
 	static{
 		out = Logger.getLogger("depPackageDloadStatusColTransformer");
 	}
	public void renderHeader(TransformerContext tableContext) throws Exception {

		out.log(Level.FINE, "Entered into depPackageDloadStatusColTransformer.renderHeader()");
		// Unlike renderCell, renderHeader catches nothing, so an exception from the base call or
		// from I18N reaches the caller.
		super.renderHeader(tableContext);
        HashMap headerProperties = tableContext.getRenderedAttributes();

		String dcPatchName = tableContext.getDisplayName();

		if (dcPatchName.equals(I18N.getMsg("dc.patch.xml.checkbox",new Object[0]))) {
			// The select-all box is named selectdepcheckbox, while row boxes are named
			// selectDepPac.
			String checkbox = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectdepcheckbox\" onclick=\"javascript:SelectAllDepPatches(this.checked)\">";
			headerProperties.put("VALUE", checkbox);
		}

		out.log(Level.FINE, "Finished Executing PatchTargetDetailsColTransformer.renderHeader()");
         
	}
	
	public void renderCell(TransformerContext tableContext) {

		out.log(Level.FINE, "Entered into PatchConfigDownloadStatusColTransformer.renderCell()");
		try {
			super.renderCell(tableContext);
            Object data = tableContext.getPropertyValue();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            String displyColumn = tableContext.getDisplayName();
            
            HttpServletRequest request = tableContext.getRequest();
            String isExport = request.getParameter("isExport");
            if (I18N.getMsg("dc.patch.xml.checkbox",new Object[0]).equals(displyColumn)) {
                	// Without a package id the checkbox gets value 0 and id checkBox0.
                	Long  patchID = 0l;
                	 if(tableContext.getAssociatedPropertyValue("PackageInfo.PACKAGE_ID") != null)
                         {
                	 
                     // The id is parsed from toString(), so a Long or a numeric string works. A
                     // non-numeric value throws NumberFormatException and the cell becomes "--".
                     patchID = Long.parseLong(tableContext.getAssociatedPropertyValue("PackageInfo.PACKAGE_ID").toString());
                     
                	 }
                	 String checkbox = "<input type=\"checkbox\" id=\"checkBox"+patchID+"\" value=\""+patchID+"\" name=\"selectDepPac\" >";
                     columnProperties.put("VALUE", checkbox);
            	 }else if (I18N.getMsg("dc.common.DOWNLOAD_STATUS",new Object[0]).equals(displyColumn)) {
            		// LABEL holds an I18N key that is translated here, and the image path is used
            		// as-is in the img tag.
            		String key = (String) tableContext.getAssociatedPropertyValue("ConfigStatusDefn.LABEL");
            		String imgName = (String) tableContext.getAssociatedPropertyValue("ConfigStatusDefn.IMAGE_NAME");
            		String label = I18N.getMsg(key,new Object[0]);
            		String displayValue = label;
            		if(isExport == null){
            			displayValue= "<img src='"+imgName+"'>&nbsp;&nbsp;"+label;
            		}
                    columnProperties.put("VALUE", displayValue);
            	 }
            	 else if(I18N.getMsg("dc.patch.xml.Size_(in_KB)",new Object[0]).equals(displyColumn)) {
                    // A null size shows "0.0". Otherwise PatchUtil formats the Long byte count,
                    // wrapped in a dontwrap span only outside exports.
                    if(data == null){
                        columnProperties.put("VALUE", "0.0");
                    }else{
                        String displySize=PatchUtil.getInstance().byteCountToDisplaySize((Long) data);
                        if(isExport == null){
                            displySize="<span class='dontwrap'>"+displySize+"</span>";
                        }
                        columnProperties.put("VALUE",displySize);
                    }
            	 }
           } catch (Exception ex) {
            // On any failure the cell shows "--" instead of a partial value.
            out.log(Level.WARNING,
                    "Exception occured while rendering cell value for PatchConfigDownloadStatusColTransformer view ");
            ex.printStackTrace();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }
	
}
