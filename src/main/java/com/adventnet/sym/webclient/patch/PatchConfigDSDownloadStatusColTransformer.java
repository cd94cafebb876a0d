/*
 * Renders cells of patch download-status tables, choosing behaviour by comparing the column's
 * display name with localized message texts. After the parent renderer runs, renderCell overwrites
 * values for the remote office, patch name, download status, size and remarks columns. Those
 * columns get HTML links, images or spans unless the request has an isExport parameter, in which
 * case plain text is written. Remarks go through setColumnValue, which localizes them with their
 * arguments and fills the trimmed, tooltip and actual value attributes. An exception during
 * rendering sets "--" as the cell value.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

public class PatchConfigDSDownloadStatusColTransformer extends NewViewRolecheckerTransformer {
	private static Logger out = Logger.getLogger("PatchConfigDSDownloadStatusColTransformer"); //NO I18N

	/**
	 * Renders the column header using the default behaviour.
	 * 
	 */
	@Override
	public void renderHeader(TransformerContext tableContext) throws Exception {
		out.log(Level.FINE,"Entered into PatchConfigDSDownloadStatusColTransformer.renderHeader()"); //NO I18N
		super.renderHeader(tableContext);
		HashMap columnProperties = tableContext.getRenderedAttributes();
		out.log(Level.FINE,"Finished Executing PatchConfigDSDownloadStatusColTransformer.renderHeader()"); //NO I18N
	}

	/**
	 * Renders the remote office, patch name, download status, size and remarks cells.
	 */

	@Override
	public void renderCell(TransformerContext tableContext) {

		out.log(Level.FINE,"Entered into PatchConfigDSDownloadStatusColTransformer.renderCell()"); //NO I18N
		try
		{
			// The parent renders first, so the writes below override what it put into the
			// attributes map.
			super.renderCell(tableContext);
			Object data = tableContext.getPropertyValue();
			String viewName = tableContext.getViewContext().getUniqueId();
			HashMap columnProperties = tableContext.getRenderedAttributes();
			String displyColumn = tableContext.getDisplayName();
			HttpServletRequest request = tableContext.getRequest();
			String isExport = request.getParameter("isExport");
			// Columns are matched by their localized message text, so matching follows the current
			// locale's wording.
			if(I18N.getMsg("dc.common.REMOTE_OFFICE", new Object[0]).equals(displyColumn)) {          
				String downloadedBranchOffice = (String) tableContext.getAssociatedPropertyValue("DownloadedBranch.BRANCH_OFFICE_NAME");
				if(downloadedBranchOffice != null && !downloadedBranchOffice.equals("")) {
					columnProperties.put("VALUE", downloadedBranchOffice);
				}
			}

			// The else-if chain starts here, so remote office is checked on its own. A null
			// PatchDetails.PATCHID throws on toString, and the cell then shows "--".
			if(I18N.getMsg("dc.common.PATCH_NAME", new Object[0]).equals(displyColumn)) {

				String patchIDStr = (tableContext.getAssociatedPropertyValue("PatchDetails.PATCHID")).toString();
				Long patchID = Long.parseLong(patchIDStr);
				String patchName = (String) data;
				String url = "patchinfopatchdetails.do?actionToCall=patchDetailsDO&patchDetails=true&PATCHID="+patchID; //NO I18N
				String title = "PatchDetails"; //NO I18N
				String rename =   "<a href=\"javascript:openWindow('"+url+"' , '"+title+"');\">" +patchName+"</a>";
							
                               
				// Any isExport value, even an empty one, gives the plain patch name.
				if(isExport == null) {
				columnProperties.put("VALUE", rename);
                         	}
                            	else {
					columnProperties.put("VALUE", patchName);
				}
			}

			else if (I18N.getMsg("dc.common.DOWNLOAD_STATUS", new Object[0]).equals(displyColumn)) {
				// With no status value, the not-yet-downloaded key and image are used. Otherwise
				// the value itself serves as the message key, and the image comes from
				// ConfigStatusDefn.IMAGE_NAME.
				String key = "dc.patch.patchviews.Not_yetdownloaded"; //NO I18N
				String imgName = "/images/yettodownload.png"; //NO I18N
				if(data != null) {
					key = (String) data; 
					imgName = (String) tableContext.getAssociatedPropertyValue("ConfigStatusDefn.IMAGE_NAME");
				}
				
				String label = I18N.getMsg(key, new Object[0]);
				String displayValue = label;
			
				if(isExport == null) {
					displayValue = "<img src='" + imgName + "'>&nbsp;&nbsp;" + label; // NO I18N
				}
				
				columnProperties.put("VALUE", displayValue);
			}

			else if (I18N.getMsg("dc.patch.xml.Size_(in_KB)", new Object[0]).equals(displyColumn)) {
				if(data == null) {
					columnProperties.put("VALUE","--"); //NO I18N
				}
				else {
					// The value is cast to Long, so a value of another type throws and the cell
					// shows "--".
					String displaySize = PatchUtil.getInstance().byteCountToDisplaySize((Long)data);
					if(isExport == null) {
						displaySize = "<span class='dontwrap'>" + displaySize +"</span>"; //NO I18N
					}
				columnProperties.put("VALUE", displaySize);
				}
			}

			else if(I18N.getMsg("dc.common.REMARKS", new Object[0]).equals(displyColumn)) {
				Integer downloadStatusId=null;
				String argsColumn = null;
				// Status and remark arguments come from BODownloadStatus for
				// depFileConfigDSDloadStatusView and from BOFileDownloadStatus for every other
				// view.
				if(viewName.equalsIgnoreCase("depFileConfigDSDloadStatusView")) {
					downloadStatusId= (Integer )tableContext.getAssociatedPropertyValue("BODownloadStatus.STATUS_ID");
					argsColumn= "BODownloadStatus.REMARKS_ARGS";
				}
				else {
					downloadStatusId= (Integer) tableContext.getAssociatedPropertyValue("BOFileDownloadStatus.STATUS_ID");
					argsColumn= "BOFileDownloadStatus.REMARKS_ARGS";
				}

				String remarks  =  (String) data;
				boolean isErr=false;
				// Without a status row, the stored remark is replaced by the yet-to-download key.
				if(downloadStatusId == null) {
					remarks = "desktopcentral.patch.common.yetToDownload"; //NO I18N
				}
				if(isExport == null) {
					columnProperties =setColumnValue(tableContext,remarks,argsColumn);

					if((downloadStatusId != null) && (downloadStatusId.intValue() == StatusConstants.PATCH_DLOAD_FAIL)) {
						isErr = true;
					}
					//Render the remarks with the how-to URL when one is available, otherwise with the KB link
					String kbURL = String.valueOf(tableContext.getAssociatedPropertyValue("UploadPatchList.HOWTOURL")); //NO I18N
					// String.valueOf turns a null URL into the text "null", which is why that text
					// is checked.
					if((kbURL == null) || kbURL.equals("null") || kbURL.equals("")) { //NO I18N
						SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, remarks,isErr);
					}
					else{
						PatchUtil.getInstance();
						PatchUtil.renderRemarksWithHowToURL(tableContext, columnProperties, remarks,true);
					}
				}else{
					// On export, only ACTUAL_VALUE receives the localized remark, and VALUE keeps
					// what the parent rendered.
					if ( (remarks != null) && !remarks.equals("")){
						String remarksArgs = (String)tableContext.getAssociatedPropertyValue(argsColumn);
						remarks = I18NUtil.transformRemarks(remarks, remarksArgs);
						columnProperties.put("ACTUAL_VALUE", remarks); //NO I18N
					}
				}
			}
		}
		catch(Exception ex)
		{
			out.log(Level.WARNING, "Exception occured while rendering cell value for PatchConfigDSDownloadStatusColTransformer view "); //NO I18N
			ex.printStackTrace();
			HashMap columnProperties = tableContext.getRenderedAttributes();
			columnProperties.put("VALUE","--"); //NO I18N
		}
	}

	/**
	 * Localizes the remark with its arguments. With a TRIM_LENGTH in the column config,
	 * TRIMMED_VALUE gets the text cut to that length plus "..." (a 25-character remark at length
	 * 10 becomes its first 10 characters and "..."), and VALUE is emptied. Without TRIM_LENGTH,
	 * the full text goes to VALUE and TOOLTIP_VALUE. ACTUAL_VALUE always receives the full text.
	 */
	public HashMap setColumnValue(TransformerContext tableContext,String data,String argsColumn){
		HashMap columnProperties = tableContext.getRenderedAttributes();
		Row configRow = tableContext.getColumnConfigRow();

		String arguments= (String) tableContext.getAssociatedPropertyValue(argsColumn);
		String trimdata="";
		if(configRow.get("TRIM_LENGTH") != null){ //NO I18N
			int colTrimlength = (Integer)configRow.get("TRIM_LENGTH");//NO I18N

			data=I18NUtil.transformRemarks(data,arguments);
			if(data!=null && data.length()>colTrimlength){
				trimdata=data.substring(0,colTrimlength)+"...";
				columnProperties.put("TRIMMED_VALUE", trimdata);
			}else{
				columnProperties.put("TRIMMED_VALUE", data);
			}
			columnProperties.put("VALUE","");
		}else{
			data=I18NUtil.transformRemarks(data,arguments);
			columnProperties.put("VALUE",data );
			columnProperties.put("TOOLTIP_VALUE", data);
			columnProperties.put("TRIMMED_VALUE", ""); //NO I18N
		}
		columnProperties.put("ACTUAL_VALUE", data); //NO I18N
		columnProperties.put("MESSAGE_DISPLAYER", "customShowMessage"); //NO I18N
		return columnProperties;
	}
}
