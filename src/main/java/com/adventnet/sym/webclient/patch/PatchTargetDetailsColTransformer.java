/*
 * Renders the cells of a patch target details table, choosing the format by comparing each
 * column's display name with localized labels, so columns are matched by their translated header
 * text. After the parent renderer runs, each branch overwrites the "VALUE" entry of the rendered
 * attributes. When the request has no isExport parameter, the patch name and status cells get link
 * and image markup; for export they stay plain text. In SAS mode, patch names come from the
 * "patchNameIdMap" request attribute that PatchTargetDetailsViewController.getVariableValue stores
 * while it builds the query, so that step must happen first for the same request. Any exception
 * turns the cell into "--".
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.adventnet.sym.server.status.StatusConstants;

public class PatchTargetDetailsColTransformer extends NewViewRolecheckerTransformer
{

        private static Logger out = Logger.getLogger("PatchTargetDetailsColTransformer");

        public void renderHeader(TransformerContext tableContext) throws Exception
	{
		out.log(Level.FINE,"Entered into PatchTargetDetailsColTransformer.renderHeader()");
		super.renderHeader(tableContext);
		out.log(Level.FINE,"Finished Executing PatchTargetDetailsColTransformer.renderHeader()");
	}

        
        public void renderCell(TransformerContext tableContext)
	{	
		out.log(Level.FINE,"Entered into PatchTargetDetailsColTransformer.renderCell()");
		try
		{		
                    // The parent renderer runs first. The branches below only replace the VALUE it
                    // leaves in the rendered attributes, so a column that matches no branch keeps
                    // the parent's output.
                    super.renderCell(tableContext);
                    Object data = tableContext.getPropertyValue();
                    HashMap columnProperties = tableContext.getRenderedAttributes();
                    String displyColumn =  tableContext.getDisplayName();
                    ViewContext viewCtx =  tableContext.getViewContext();
                    HttpServletRequest request = viewCtx.getRequest();
                    // Any value of isExport, even an empty one, counts as export. HTML markup is
                    // produced only when the parameter is absent.
                    String isExport = request.getParameter("isExport");

                    // The match uses the translated header, so if a label's translation changes,
                    // that column falls through to the parent's output.
                    if(I18N.getMsg("dc.common.PATCH_NAME").equals(displyColumn))
                    {
                        // A missing associated patch ID makes toString throw, and the catch block
                        // then shows "--".
                        String patchIDStr = (tableContext.getAssociatedPropertyValue("InstallPatchConfig.PATCH_ID")).toString();
                        Long patchID = Long.parseLong(patchIDStr);
                        String patchName = (String)data;
                        if(CustomerInfoUtil.isSAS){
                            // The map is keyed by Long patch ID, so the lookup uses the parsed
                            // Long. A patch absent from the map gives a null name, and a missing
                            // attribute makes this line throw, which the catch turns into "--".
                            HashMap patchNameIdMap = (HashMap) tableContext.getRequest().getAttribute("patchNameIdMap");
                            patchName =(String) patchNameIdMap.get(patchID);
                        }
                        String rename = patchName;
                        if(isExport == null){
                        // Example: patch 105 links to
                        // patchinfopatchdetails.do?actionToCall=patchDetailsDO&patchDetails=true&PATCHID=105,
                        // which openWindow opens under the localized title.
                        String url = "patchinfopatchdetails.do?actionToCall=patchDetailsDO&patchDetails=true&PATCHID="+patchID;
                        String title = I18N.getMsg("dc.patch.allpatchtr.PatchDetails");
                        // Patch name is HTML-escaped; the title goes into the markup as it is.
                        rename="<a href=\"javascript:openWindow('"+url+"' , '" + title + "');\">"+DMIAMEncoder.encodeHTML(patchName)+"</a>";
                        }
			columnProperties.put("VALUE",rename);
                   }
                    
                    else if(I18N.getMsg("dc.common.STATUS").equals(displyColumn))
                    {
                        String image = (String)tableContext.getAssociatedPropertyValue("ConfigStatusDefn.IMAGE_NAME");
                        String label = (String)data;
                    
                      
                        // Rows without a status image or label fall back to the yet-to-start icon
                        // and the "yet to apply" key.
                        if(image == null)
                        {
                            image = "images/status_yettostart.gif";
                        }
                        if(label == null)
                        {
                            label = "dc.db.config.status.yet_to_apply";
                        }
                        // The label is an i18n key and is translated here, so the column data must
                        // hold a key rather than display text.
                        label = I18N.getMsg(label);
                        String statusvalue =label;

                        if(isExport == null){
                            // The image path is made absolute with a leading "/", for example
                            // "images/status_yettostart.gif" becomes
                            // "/images/status_yettostart.gif". The translated label is used both
                            // as the tooltip and as the text after the icon.
                            statusvalue="<img src=\"/"+image+"\"  align=\"absmiddle\" title=\""+label+"\"> "+label;
                        }

                        columnProperties.put("VALUE",statusvalue);
                    }
                    
                    else if(I18N.getMsg("dc.common.RETRY_STATUS").equals(displyColumn))
                    {
                        String retry_status = (String)data;
                        // A null retry status leaves the parent's value in place. Otherwise the
                        // value is treated as an i18n key and translated.
                        if(retry_status != null)
                        {
                            String Statusvalue = I18N.getMsg(retry_status);
                            columnProperties.put("VALUE", Statusvalue);
                        }
                    }
                   
                    

                    else if(I18N.getMsg("dc.common.EXECUTED_AT").equals(displyColumn) || I18N.getMsg("dc.patch.xml.Applied_At").equals(displyColumn))
                    {
                        Object timeStr = data;
                        if(timeStr == null){
                            columnProperties.put("VALUE", "--");
                        }
                        else{
                            // The data must be a Long. Any other type throws here and the catch
                            // shows "--".
                            long time = (Long)timeStr;
                            String formattedDate = SYMClientUtil.getTimeString(time);
                            columnProperties.put("VALUE",formattedDate);
                        }
                    }
                    
                  else if(I18N.getMsg("dc.common.CURRENT_STATUS").equals(displyColumn)){
                        // Status IDs other than installed or missing, and a null status, all show
                        // "not applicable".
                        String status = "dc.db.config.status.not_applicable";
                        if(data != null){
                            int statusId = (Integer)data;
                            if(statusId == StatusConstants.PATCH_INSTALLED){
                                status = "dc.common.INSTALLED";
                            }
                            else if(statusId == StatusConstants.PATCH_MISSING){
                                status = "dc.common.MISSING";
                            }
                        }
                        columnProperties.put("VALUE", I18N.getMsg(status));
                    }

                }
		catch(Exception ex)
		{
			// Logs the failure and sets "--" so that one bad cell still renders instead of
			// breaking the table.
			out.log(Level.WARNING, "Exception occured while rendering cell value for PatchTargetDetailsColTransformer view ");
			ex.printStackTrace();
			HashMap columnProperties = tableContext.getRenderedAttributes();
			columnProperties.put("VALUE","--");
		}			
	}
}
