/*
 * Renders the cells and headers of the patch download-status tables. Each column is identified by
 * comparing its display name with localized message text. The result, either HTML or plain text,
 * is written under the VALUE key of the rendered-attribute map after the superclass has rendered.
 * The request parameter isExport switches links, images and wrappers off for export. The view's
 * unique id decides which associated property names are read. checkIfColumnRendererable hides the
 * ACTION column on export, when upload is disabled, or in testGroupPatchView unless the request's
 * downloadStatus is 223.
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

/**
 * Header and cell rendering both call the superclass first, then overwrite VALUE for the columns
 * recognised here; other columns keep what the superclass produced.
 */
public class PatchConfigDownloadStatusColTransformer extends NewViewRolecheckerTransformer{

	private static Logger out = Logger.getLogger("PatchConfigDownloadStatusColTransformer");
	
	public PatchConfigDownloadStatusColTransformer() {
		super();
	}
	
	@Override
	public void renderHeader(TransformerContext tableContext) throws Exception {
		out.log(Level.FINE,"Entered into PatchTargetDetailsColTransformer.renderHeader()");
		super.renderHeader(tableContext);
		HashMap headerProperties = tableContext.getRenderedAttributes();
	        //Patch selection checkbox renaming
	        String dcPatchName  = tableContext.getDisplayName();
	        // Matching compares against localized text, so it follows the current locale's
	        // message, not a fixed key.
	        if(dcPatchName.equals(I18N.getMsg("dc.patch.xml.checkbox")))
	        {
	            String checkbox = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:SelectAllPatches(this.checked)\">";    
	            headerProperties.put("VALUE",checkbox);
	
	        }
	        else if(dcPatchName.equals(I18N.getMsg("dc.patch.xml.depCheckbox")))
	        {     
	            String checkbox = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:SelectAllDepPatches(this.checked)\">";   
	            headerProperties.put("VALUE",checkbox);
	            
	        }
	        else if(dcPatchName.equals(I18N.getMsg("dc.patch.xml.depFileCheckbox")))
	        {	
	            String checkbox = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:SelectAllFileObjects(this.checked)\">";   
	            headerProperties.put("VALUE",checkbox);
	            
	        }
		out.log(Level.FINE,"Finished Executing PatchTargetDetailsColTransformer.renderHeader()");
	}
	    @Override
	public void renderCell(TransformerContext ctx){
		    out.log(Level.FINE,"Entered into PatchConfigDownloadStatusColTransformer.renderCell()");
		try {
			super.renderCell(ctx);
			String viewName = ctx.getViewContext().getUniqueId();
			Object data = ctx.getPropertyValue();
			HashMap columnProperties = ctx.getRenderedAttributes();
			String displyColumn = ctx.getDisplayName();
			HttpServletRequest request = ctx.getRequest();
            // Any value of isExport, even an empty one, counts as export. Only when the parameter
            // is absent are links, images and spans produced.
            String isExport=request.getParameter("isExport");

			if (I18N.getMsg("dc.patch.xml.checkbox").equals(displyColumn)) {
			    String patchIDStr = "";
			    if(ctx.getAssociatedPropertyValue("PMPatchLocation.PATCHID")!=null){
			    	patchIDStr = ctx.getAssociatedPropertyValue("PMPatchLocation.PATCHID").toString();
			    }else if(ctx.getAssociatedPropertyValue("Patch.PATCHID")!=null){
			        patchIDStr = ctx.getAssociatedPropertyValue("Patch.PATCHID").toString();
			    }
			    // PackageInfo.PACKAGE_ID takes precedence over both patch IDs. For example,
			    // package 42 with patch 7 gives id checkBox42 and value 42. If none of the three
			    // is present, parsing the empty string throws and the cell becomes "--".
			    Long patchID = new Long(0);
			    if(ctx.getAssociatedPropertyValue("PackageInfo.PACKAGE_ID")!=null){
			        patchID = Long.parseLong(ctx.getAssociatedPropertyValue("PackageInfo.PACKAGE_ID").toString());
			    }
    		    else{
    		        patchID = Long.parseLong(patchIDStr);
    		    }
			    String checkbox = "<input type=\"checkbox\" id=\"checkBox"+patchID+"\" value=\""+patchID+"\" name=\"selectcbox0\" >";
			    columnProperties.put("VALUE", checkbox);
			}
			else if(I18N.getMsg("dc.patch.xml.depCheckbox").equals(displyColumn)){
				// The dependency view exposes unqualified column names, so each property name
				// depends on viewName.
				String depPatchIDStr;
				if(viewName.equals("depPatchConfigDloadStatusView")){
					depPatchIDStr = ctx.getAssociatedPropertyValue("DEPENDENCYPATCHID").toString();
				}else{
					depPatchIDStr = ctx.getAssociatedPropertyValue("PatchDeployDependency.DEPENDENCYPATCHID").toString();
				}
			    Long depPatchID = Long.parseLong(depPatchIDStr);
				String patchIDStr;
				if(viewName.equals("depPatchConfigDloadStatusView")){
					patchIDStr = ctx.getAssociatedPropertyValue("PATCH_ID").toString();
				}else{
					patchIDStr = ctx.getAssociatedPropertyValue("InstallPatchConfig.PATCH_ID").toString();
				}
			    Long patchID = Long.parseLong(patchIDStr);
			    // The box's id carries the parent patch and its value the dependency. For example,
			    // patch 5 depending on patch 9 gives id 5 and value 9.
			    String checkbox = "<input type=\"checkbox\" id=\""+patchID+"\" value=\""+depPatchID+"\" name=\"selectcbox1\" >";
			    columnProperties.put("VALUE", checkbox);
			}
            else if(I18N.getMsg("dc.patch.xml.depFileCheckbox").equals(displyColumn)){
            	// File rows use FILE_ID for both id and value.
            	String depFileIDStr = ctx.getAssociatedPropertyValue("DeploymentFileDetails.FILE_ID").toString();
                Long depFileID = Long.parseLong(depFileIDStr);                    
                String checkbox = "<input type=\"checkbox\" id=\""+depFileID+"\" value=\""+depFileID+"\" name=\"selectcbox2\" >";
                columnProperties.put("VALUE", checkbox);
			}
			
			// A second if-chain starts here, so these columns are checked even after a checkbox
			// branch ran.
			if(I18N.getMsg("dc.common.PATCH_NAME").equals(displyColumn)){
				String patchIDStr = "";
			    if(ctx.getAssociatedPropertyValue("PMPatchLocation.PATCHID")!=null){
			    	patchIDStr = ctx.getAssociatedPropertyValue("PMPatchLocation.PATCHID").toString();
			    }else if(ctx.getAssociatedPropertyValue("Patch.PATCHID")!=null){
			        patchIDStr = ctx.getAssociatedPropertyValue("Patch.PATCHID").toString();
    		    }
			    // Unlike the checkbox column, there is no package fallback, so a row with neither
			    // patch ID fails to parse and shows "--".
			    Long patchID = Long.parseLong(patchIDStr);
				String patchName = (String)data;
				// A null data value falls back to the name column of the view in use.
				if(patchName==null){
					if(viewName.equals("depPatchConfigDloadStatusView")){
						patchName = ctx.getAssociatedPropertyValue("PATCHNAME").toString();
					}else{
						patchName = ctx.getAssociatedPropertyValue("PMPatchLocation.PATCHNAME").toString();
					}
				}
			    String url = "patchinfopatchdetails.do?actionToCall=patchDetailsDO&patchDetails=true&PATCHID="+patchID;
				String title = "PatchDetails";
				String rename = ("<a href=\"javascript:openWindow('" + url + "' , '" + title + "');\">" + patchName + "</a>");	
				// Export writes the bare name instead of the link.
				if(isExport == null){
					columnProperties.put("VALUE", rename);
				}else{
					columnProperties.put("VALUE", patchName);
				}
			}
			else if(I18N.getMsg("dc.patch.xml.Dependent_Patch_Name").equals(displyColumn)){
				String patchName = (String)data;  
				// "--" is written only when the name is still null after the fallback.
				String rename = "--";
				if(patchName==null){
                    patchName = ctx.getAssociatedPropertyValue("PMPatchLocation.PATCHNAME").toString();           
                } 
				if(patchName !=null){
				    String patchIDStr = "";
				    // SPDeployDependency's ID wins when present; otherwise the choice depends on
				    // the view, as in the checkbox branch.
				    if(ctx.getAssociatedPropertyValue("SPDeployDependency.DEPENDENCYPATCHID")!=null){
				    	patchIDStr = ctx.getAssociatedPropertyValue("SPDeployDependency.DEPENDENCYPATCHID").toString();
				    }else if(viewName.equals("depPatchConfigDloadStatusView")){
						patchIDStr = ctx.getAssociatedPropertyValue("DEPENDENCYPATCHID").toString();
					}else{
						patchIDStr = ctx.getAssociatedPropertyValue("PatchDeployDependency.DEPENDENCYPATCHID").toString();
					}
				    Long patchID = Long.parseLong(patchIDStr);
					String url = "patchinfopatchdetails.do?actionToCall=patchDetailsDO&patchDetails=true&PATCHID="+patchID;
				    String title = "PatchDetails";
					rename = ("<a href=\"javascript:openWindow('" + url + "' , '" + title + "');\">" + patchName + "</a>");
				}
				if(isExport == null){
					columnProperties.put("VALUE", rename);
				}else{
					columnProperties.put("VALUE", patchName);
				}
		    }

		    else if(I18N.getMsg("dc.common.REBOOT").equals(displyColumn)){
                // Codes "0", "2" and "3" each have their own message. Any other value, such as
                // "1", reads as not required. A null value throws and yields "--".
                String noReboot = data.toString();
                if (noReboot.equals("0")) {
                    noReboot = I18N.getMsg("dc.patch.patchinfo.MayRequire");
                }
                else if(noReboot.equals("2")) {
                    noReboot = I18N.getMsg("dc.patch.patchinfo.Required");
                }
                else if(noReboot.equals("3")) {
                    noReboot = I18N.getMsg("dc.patch.patchinfo.autoReboot");
                }
                else {
                     noReboot = I18N.getMsg("dc.patch.patchinfo.NotRequired");
                }
                columnProperties.put("VALUE", noReboot);

			}else if(I18N.getMsg("dc.common.LANGUAGE").equals(displyColumn)){   
			    // Here the cell value is itself a message key, and it is localized for display.
			    columnProperties.put("VALUE",I18N.getMsg((String)data));
			}else if(I18N.getMsg("dc.common.DOWNLOAD_STATUS").equals(displyColumn) && !viewName.equals("depFileConfigDloadStatusView")){   
                    String key="dc.patch.patchviews.Not_yetdownloaded";
                    String imgName= "/images/yettodownload.png";
                    // Defaulting to 0 keeps the override below from firing when either status
                    // column is missing.
                    Integer statusId=0;
                    Integer collectionStatus=0;
                    if(ctx.getAssociatedPropertyValue("CollectionStatus.STATUS")!=null){
                        collectionStatus = (Integer)ctx.getAssociatedPropertyValue("CollectionStatus.STATUS");
                    }
                    if(ctx.getAssociatedPropertyValue("PatchStoreLocation.STATUS_ID")!=null){
                        statusId = (Integer)ctx.getAssociatedPropertyValue("PatchStoreLocation.STATUS_ID");
                    }
                    if(data!=null){
                        key=(String)data;
                        imgName=(String)ctx.getAssociatedPropertyValue("ConfigStatusDefn.IMAGE_NAME");
                    }
                    // collection status 13 with store status 223 is shown as not yet downloaded
                    if(data!=null && collectionStatus == 13 &&  statusId == 223){
                        key="dc.patch.patchviews.Not_yetdownloaded";
                        imgName="/images/yettodownload.png";
                    }
                    String label=I18N.getMsg(key);
                    String displayValue=label;
                    if(isExport==null){
                        displayValue="<img src='"+imgName+"'>&nbsp;&nbsp;"+label;
                    }
                    columnProperties.put("VALUE",displayValue);
			}else if(I18N.getMsg("dc.common.DOWNLOAD_STATUS").equals(displyColumn) && viewName.equals("depFileConfigDloadStatusView")){ 
			    String key="dc.patch.patchviews.Not_yetdownloaded";
                String imgName= "/images/yettodownload.png";
                if(data!=null){
                    key=(String)data;
                    imgName=(String)ctx.getAssociatedPropertyValue("ConfigStatusDefn.IMAGE_NAME");
                    
                }
                String label=I18N.getMsg(key);
                String displayValue=label;
                if(isExport==null){
                    displayValue="<img src='"+imgName+"'>&nbsp;&nbsp;"+label;
                }
                columnProperties.put("VALUE",displayValue);
         }else if(I18N.getMsg("dc.patch.xml.Size_(in_KB)").equals(displyColumn)){
				if(data == null){
					columnProperties.put("VALUE", "--");
				}else{
					 // data is cast to Long and formatted by PatchUtil into a readable size.
					 // Outside export the result is wrapped in a dontwrap span.
					 String displySize = PatchUtil.getInstance().byteCountToDisplaySize((Long)data);
					 if(isExport==null){
					     displySize="<span class='dontwrap'>"+displySize+"</span>";
					 }
					 columnProperties.put("VALUE",displySize);
				}
			}else if (I18N.getMsg("dc.common.ACTION").equals(displyColumn)) {
                // Each view exposes the patch ID under a different property name; unmatched views
                // use PMPatchLocation.PATCHID. Only the dependency view is compared ignoring case.
                Long patchId;
				if (viewName.equals("testGroupPatchView")) {
                    patchId = (Long)ctx.getAssociatedPropertyValue("p.PATCHID");
				} else if (viewName.equals("APDDownloadDetailsTable") || viewName.equals("CollectionDownloadFailedPatchesView")) {
                    patchId = (Long)ctx.getAssociatedPropertyValue("PATCHID");
                } else if (viewName.equals("downloadDetailsTable")) {
                    patchId = (Long)ctx.getAssociatedPropertyValue("PatchDownloadHistory.PATCH_ID");
                } else if(viewName.equalsIgnoreCase("depPatchConfigDloadStatusView")){
                    patchId = (Long)ctx.getAssociatedPropertyValue("DEPENDENCYPATCHID");
                } else { 
                    patchId = (Long)ctx.getAssociatedPropertyValue("PMPatchLocation.PATCHID");
                }
				
				String uploadMsg = I18N.getMsg("dc.common.upload");
				String uploaDialogTitle = I18N.getMsg("dc.patch.common.upload_patch");
				// A missing language ID throws here, before the role check, so the cell becomes
				// "--".
				String languageid = ctx.getAssociatedPropertyValue("OSLanguage.LANGUAGEID").toString();
				String uploadUrl = "/uploadPatch.do?actionToCall=uploadInfo"+ "&PATCHID=" + patchId + "&LANGUAGEID=" + languageid;
				
				String uploadButton = "--";
				// Without the PatchMgmt_Write role the cell stays "--".
				if(request.isUserInRole("PatchMgmt_Write")) {      				
					Object uploadStatus = ctx.getAssociatedPropertyValue((viewName.equalsIgnoreCase("depPatchConfigDloadStatusView")?"STATUS_ID":"PatchStoreLocation.STATUS_ID"));
					
					// A status of 221 also suppresses the button. Any other status, or a missing
					// one, shows it, and the button opens the upload dialog for this patch and
					// language.
					if(uploadStatus != null && Integer.parseInt(uploadStatus.toString()) == 221) {
						uploadButton = "--";
					} else {
						uploadButton = "<input name=\"Upload\" type=\"button\" value=\""+uploadMsg+"\" class=\"buttonBlue\" style=\"background-image:url(/images/upload_patch.png);background-position:5px center;background-repeat:no-repeat;\" "
								+"onClick=\"javascript:showURLInDialog('"+uploadUrl
								+"' , 'position=abmiddle,modal=yes,width=550,scrollbars=yes,title="+uploaDialogTitle
								+"')\"/>";
					}
					
				}
				
				columnProperties.put("VALUE", uploadButton);
				
        	} 
			
		} catch (Exception ex) {
			out.log(Level.WARNING,"Exception occured while rendering cell value for PatchConfigDownloadStatusColTransformer view ");
			ex.printStackTrace();
			// The attribute map is fetched again because the earlier local is out of scope.
			// Overwriting VALUE discards anything partly rendered.
			HashMap columnProperties = ctx.getRenderedAttributes();
            columnProperties.put("VALUE", "--");					
		}
	}
	
	
	@Override
	protected boolean checkIfColumnRendererable(TransformerContext ctx) throws Exception {
		HttpServletRequest request = ctx.getViewContext().getRequest();
		String viewName = ctx.getViewContext().getUniqueId();
        String displayColumn = ctx.getDisplayName();
        String isExport=request.getParameter("isExport");
        boolean isUploadEnabled = PatchUtil.getInstance().isUploadEnabled();
        // ACTION is hidden when exporting or when PatchUtil reports that upload is disabled.
        if((isExport!=null && displayColumn.equalsIgnoreCase(I18N.getMsg("dc.common.ACTION")))||(!isUploadEnabled&&displayColumn.equalsIgnoreCase(I18N.getMsg("dc.common.ACTION")))){
        	return false;
        }
        if("testGroupPatchView".equalsIgnoreCase(viewName) && displayColumn.equalsIgnoreCase(I18N.getMsg("dc.common.ACTION"))){
        	String status = request.getParameter("downloadStatus");
			// In testGroupPatchView, ACTION stays only when downloadStatus parses to 223. A
			// missing value hides it, and a non-numeric value throws out of this method.
			if(status==null || (status!=null && Integer.parseInt(status)!=223))
				return false;
        }
		return super.checkIfColumnRendererable(ctx);
	}

}
