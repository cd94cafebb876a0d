/*
 * Renders the checkbox and download status columns of a dependency file table, and drops the
 * checkbox in exports. Export mode is signalled by the presence of any "isExport" request
 * parameter. The header shows a select-all checkbox only outside export and only for users in the
 * PatchMgmt_Write role. Each cell gets a checkbox keyed by FILE_ID. The status cell shows an icon
 * with a localized label, or just the label in an export. checkIfColumnRendererable hides the
 * checkbox column whenever exporting.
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

public class DownloadedDependencyFileColTransformer extends NewViewRolecheckerTransformer{
	
    /**
     * These static fields are shared by every instance.
     */
    static String     className   = DownloadedDependencyFileColTransformer.class.getName();
    static Logger     out         = Logger.getLogger(className);


    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception {
        out.log(Level.FINE,"Entered into DownloadedDependencyFileColTransformer.renderHeader()");
        
        super.renderHeader(tableContext);
        
        ViewContext viewCtx = tableContext.getViewContext();
        
        HttpServletRequest request      = viewCtx.getRequest();
        String isExport = request.getParameter("isExport");
        
        HashMap headerProperties = tableContext.getRenderedAttributes();
        
        String checkbox = tableContext.getDisplayName();
        
        // Columns are identified by comparing the display name with a localized message, so
        // matching depends on the resolved message text.
        if(checkbox.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))){
            String checkAll = "";
            if(isExport == null){
                if(request.isUserInRole("PatchMgmt_Write")) {
                    checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllFileObjects(this.checked)\">"; 
                }       
            }
            // VALUE is set to an empty string in exports or when the role is missing, which leaves
            // the header cell blank.
            headerProperties.put("VALUE",checkAll);
        }
        
        out.log(Level.FINE,"Finished Executing DownloadedDependencyFileColTransformer.renderHeader()");
    }
    
    public void renderCell(TransformerContext tableContext) 
    {
        out.log(Level.FINE,"Entered into DownloadedDependencyFileColTransformer.renderCell()");
        try{
            super.renderCell(tableContext);
            HttpServletRequest request      = tableContext.getRequest();
            
            String propertyName = tableContext.getPropertyName();
            Object data = tableContext.getPropertyValue();
            
            HashMap columnProperties = tableContext.getRenderedAttributes();
            
            String displyColumn = tableContext.getDisplayName();
            // If FILE_ID is null, toString throws here, and the catch block renders "--".
            String fileId = tableContext.getAssociatedPropertyValue("DeploymentFileDetails.FILE_ID").toString();
            String isExport = request.getParameter("isExport");
            
            // The per-row checkbox uses the same export and role conditions as the select-all
            // header.
            if(I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displyColumn) && isExport == null && request.isUserInRole("PatchMgmt_Write")){
                String checkbox = "<input type=\"checkbox\" id=\"" + fileId + "\" value=\"" + fileId + "\" name=\"selectcbox\" >";
                columnProperties.put("VALUE",checkbox);
            }
            else if(I18N.getMsg("dc.common.DOWNLOAD_STATUS").equals(displyColumn))
            {            
                // These defaults apply when the row has no status value yet.
                String key = "dc.patch.patchviews.Not_yetdownloaded";
                String imgName = "/images/yettodownload.png";

                if(data != null){
                    // The status value is itself a message key, and the icon comes from the row's
                    // status definition.
                    key = (String)data;
                    imgName = (String)tableContext.getAssociatedPropertyValue("ConfigStatusDefn.IMAGE_NAME");
                }
                
                String label = I18N.getMsg(key);
                String displayValue = label;
                if(isExport == null)
                {
                    displayValue = "<img src='"+ imgName +"'>&nbsp;&nbsp;"+ label;
                }
                columnProperties.put("VALUE",displayValue);
            }

        }catch(Exception ex){
            out.log(Level.WARNING,"Exception occured while rendering cell value for Downloaded Dependency File view ");
           	ex.printStackTrace();
            HashMap columnProperties = tableContext.getRenderedAttributes();            
            columnProperties.put("VALUE","--");
        }
    }
    
   @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception
    {
        ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request      = viewCtx.getRequest();        
        String displyColumn = tableContext.getDisplayName();
        String isExport = request.getParameter("isExport");
        
        // This comparison ignores case, while the render methods use exact equals.
        if(isExport != null && displyColumn.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN")))
        {
            return false;
        }
        return super.checkIfColumnRendererable(tableContext);
    } 
}
