/*
 * Renders the columns of the patch upload table: a select-all checkbox header, a per-row checkbox,
 * an upload-status cell with an icon, and an action cell holding an upload button. Columns are
 * matched by comparing their localised display name with I18N messages, so they follow the active
 * locale. Export mode is detected by the presence of the isExport request parameter, and
 * interactive controls appear only for users in the PatchMgmt_Write role.
 * checkIfColumnRendererable decides first which columns appear at all; hidden columns never reach
 * the render methods.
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

public class UploadPatchColumnTransformer extends NewViewRolecheckerTransformer {

	static String className = UploadPatchColumnTransformer.class.getName();
	static Logger out = Logger.getLogger(className);

	@Override
	public void renderHeader(TransformerContext tableContext) throws Exception {
		out.log(Level.FINE, "Entered into UploadPatchColumnTransformer.renderHeader()");
		// The base rendering runs first, and this method then overwrites VALUE only for the
		// checkbox column.
		super.renderHeader(tableContext);
		ViewContext viewCtx = tableContext.getViewContext();
		HttpServletRequest request = viewCtx.getRequest();
		String isExport = request.getParameter("isExport");
		HashMap headerProperties = tableContext.getRenderedAttributes();
		String displayName = tableContext.getDisplayName();
		if(displayName.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))){
			String checkAll = "";
			// On export, or without write access, the header cell is set to an empty string rather
			// than the select-all control.
			if(isExport == null && request.isUserInRole("PatchMgmt_Write")){
				checkAll = "<input type=\"checkbox\" id=\"selectAllUpload\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllUploadObjects(this.checked)\">";
			}
			headerProperties.put("VALUE", checkAll);
		}
		out.log(Level.FINE, "Finished Executing UploadPatchColumnTransformer.renderHeader()");
	}

	@Override
	public void renderCell(TransformerContext tableContext) throws Exception {
		try {
			super.renderCell(tableContext);
			HttpServletRequest request = tableContext.getRequest();
			tableContext.getPropertyName();
			Object data = tableContext.getPropertyValue();
			HashMap columnProperties = tableContext.getRenderedAttributes();
			String displayColumn = tableContext.getDisplayName();
			// A row without a PATCHID makes toString throw; the catch below renders that cell as
			// --.
			String patchid = tableContext.getAssociatedPropertyValue("Patch.PATCHID").toString();
			String isExport = request.getParameter("isExport");
			String viewName  = tableContext.getViewContext().getUniqueId();
			if ((I18N.getMsg("dc.common.CHECKBOX_COLUMN")).equals(displayColumn) && (isExport == null) && request.isUserInRole("PatchMgmt_Write")) {
				String languageId = tableContext.getAssociatedPropertyValue("OSLanguage.LANGUAGEID").toString();
				// Gives 1 when a store-location status exists for the row and 0 otherwise. For
				// example, patch 101, language 1, stored, gives the checkbox value 101_1_1.
				int uploadStatus = tableContext.getAssociatedPropertyValue("PatchStoreLocation.STATUS_ID") == null ? 0 : 1;
				String checkvalue = patchid + "_" + languageId + "_" + uploadStatus;
				String rename = "<input type=\"checkbox\" value=\""+ checkvalue +"\" name=\"upload_object_list\" onclick=\"\">";
				columnProperties.put("VALUE", rename);
			}

			else if((I18N.getMsg("dc.common.UPLOAD_STATUS")).equals(displayColumn))
			{
				// These defaults apply when the row has no store status, i.e. the cell value is
				// null.
				String key = "dc.patch.patchviews.Not_yetuploaded";
				String imgName="/images/yet-to-upload.png";
				if (data != null)
				{
					String uploadStatus   = tableContext.getAssociatedPropertyValue("PatchStoreLocation.STATUS_ID").toString();
					// When present, the cell value itself is used as the message key for the
					// label.
					key           = (String) data;
					// 221 is the uploaded status
					if (Integer.parseInt(uploadStatus) == StatusConstants.PATCH_DLOAD_AVAILABLE)
					{
						imgName="/images/uploaded.png";
					}
					else
					{
						// Any other store status takes its icon path from the joined
						// status-definition row.
						imgName   = (String) tableContext.getAssociatedPropertyValue("PatchStoreStatusDefn.IMAGE_NAME");
					}
				}
				String label= I18N.getMsg(key);
				String displayValue = label;
				// Export gets the plain label; the on-screen table prefixes the icon.
				if((isExport == null)){
					displayValue = "<img src='" + imgName + "'>&nbsp;&nbsp;" + label;
				}				
				columnProperties.put("VALUE", displayValue);
			}else if(((I18N.getMsg("dc.common.ACTION")).equals(displayColumn))){				
				String uploadMsg = I18N.getMsg("dc.common.upload");
				
				String languageid = tableContext.getAssociatedPropertyValue("OSLanguage.LANGUAGEID").toString();
				String language = I18N.getMsg(tableContext.getAssociatedPropertyValue("OSLanguage.I18N").toString());
				// The button passes patch and language as one string, e.g. 101_1, together with
				// the localised language name.
				String upload_value = patchid+"_"+languageid;
				String uploadButton = "--";
				if(request.isUserInRole("PatchMgmt_Write") )
				{
					Object uploadStatus =  tableContext.getAssociatedPropertyValue("PatchStoreLocation.STATUS_ID");
					// The Uploaded text replaces the button only in the two named views. In any
					// other view an uploaded patch still shows the upload button.
					if(uploadStatus !=null && Integer.parseInt(uploadStatus.toString()) == StatusConstants.PATCH_DLOAD_AVAILABLE &&  (viewName.equals("patchDownloadViewTable") || viewName.equals("patchUploadViewTable"))){
						uploadButton = I18N.getMsg("dc.patch.patchviews.Uploaded");
					}
					else{
						uploadButton = "<input name=\"Upload\" type=\"button\" value=\""+uploadMsg+"\" class=\"buttonBlue\" style=\"background-image:url(/images/upload_patch.png);background-position:5px center;background-repeat:no-repeat;\" " +
								"onClick=\"javascript:uploadPatch('"+upload_value+"','"+language+"')\"/>";
					}						
				}
				columnProperties.put("VALUE", uploadButton);
			}
		}catch(Exception ex){
			out.log(Level.WARNING, "Exception occured while rendering cell value for UploadPatch view ");
			ex.printStackTrace();
			// Any failure in rendering a cell leaves --, replacing whatever the base renderer
			// produced.
			HashMap columnProperties = tableContext.getRenderedAttributes();
			columnProperties.put("VALUE", "--");
		}
	}

	@Override
	protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
		HttpServletRequest request = tableContext.getViewContext().getRequest();
		String displayColumn = tableContext.getDisplayName();
		String isExport = request.getParameter("isExport");
		boolean isUploadEnabled = PatchUtil.getInstance().isUploadEnabled();
		// Checks run in order: on export the checkbox and action columns are dropped; otherwise
		// the action column is dropped when upload is disabled; all other cases defer to the
		// role-based base check.
		if((isExport != null) && (displayColumn.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN")) || displayColumn.equalsIgnoreCase(I18N.getMsg("dc.common.ACTION")))){
			return false;
		}else if(!isUploadEnabled && displayColumn.equalsIgnoreCase(I18N.getMsg("dc.common.ACTION"))){
			return false;
		}else{
			return super.checkIfColumnRendererable(tableContext);
		}
	}
}
