/*
 * Formats the column headers and cells of the patch download tables in the web client. It picks a
 * behaviour by comparing each column's display name with localized message strings, not by
 * property name. For every header and cell, the role-checking parent renders first, and this class
 * then overwrites the VALUE entry of the rendered attribute map. When the request carries an
 * isExport parameter, cells stay plain text with no links, images or checkboxes. Otherwise HTML is
 * built, and patch names, bulletin ids and superseded values pass through escapeHtml.
 * checkIfColumnRendererable decides which columns appear at all.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DownloadedPatchColumnTransformer extends NewViewRolecheckerTransformer 
{
	static String className = DownloadedPatchColumnTransformer.class.getName();
	/**
	 * Shared by all instances; entry and exit messages are logged at FINE, so they show only when
	 * that level is enabled.
	 */
	static Logger out= Logger.getLogger(className);
	
	public DownloadedPatchColumnTransformer() 
	{
	}
	public void renderHeader(TransformerContext tableContext)throws Exception
	{
		out.log(Level.FINE,"Entered into DownloadedPatchColumnTransformer.renderHeader()");
		super.renderHeader(tableContext);
		
		ViewContext viewCtx = tableContext.getViewContext();
		HttpServletRequest request = viewCtx.getRequest();
		// Any non-null value, even empty or false, counts as an export here.
		String isExport = request.getParameter("isExport");
			//adding select all checkbox for patch view
			HashMap headerProperties = tableContext.getRenderedAttributes();
			String checkbox=tableContext.getDisplayName();
			
			// Matching is on the localized display name, so a column whose label equals the
			// checkbox message is treated as the checkbox column.
			if (checkbox.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))) {
				
				String checkAll="";
				// The select-all box is offered only on screen to users with PatchMgmt_Write;
				// exports and other users get an empty header value in place of the parent's
				// label.
				if(isExport==null && request.isUserInRole("PatchMgmt_Write")) {
					checkAll="<input type=\"checkbox\" id=\"selectAll\" "+
							"value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked)\">";}
				headerProperties.put("VALUE",checkAll);
			}
      // Changing Download status column name when DS direct download integrated.
			
			if(viewCtx.getUniqueId().equals("patchDownloadViewTable") && (PatchUtil.getInstance().isDSDirectDownloadEnabled()) && (tableContext.getDisplayName().equals(I18N.getMsg("dc.common.DOWNLOAD_STATUS")))){
				// The DS-specific label replaces the download status header only on
				// patchDownloadViewTable with DS direct download on; other views keep the parent's
				// header.
				headerProperties.put("VALUE",I18N.getMsg("dc.common.DS_DOWNLOAD_STATUS"));
			}
			
		out.log(Level.FINE,"Finished Executing DownloadedPatchColumnTransformer.renderHeader()");
	}
	
	/**
	 * Any exception in the body, such as a missing associated property or a wrong cast, is caught,
	 * and the cell shows -- so the rest of the table still renders.
	 */
	public void renderCell(TransformerContext tableContext)  {
		out.log(Level.FINE,"Entered into DownloadedPatchColumnTransformer.renderCell()");
			try{
				super.renderCell(tableContext);
				HttpServletRequest request = tableContext.getRequest()  ;
				tableContext.getPropertyName();
				Object data = tableContext.getPropertyValue();
				HashMap columnProperties = tableContext.getRenderedAttributes() ;
				String displyColumn = tableContext.getDisplayName();
				String viewName = tableContext.getViewContext().getUniqueId();
				String patchid = null;
				// Each view stores the patch id under a different column, so the lookup key
				// follows the view's unique id, and any other view uses
				// PatchStoreLocation.PATCHID. The id feeds the checkbox value and the detail links
				// below.
				if(viewName.equals("patchUploadViewTable")) {
					patchid=tableContext.getAssociatedPropertyValue("Patch.PATCHID").toString();}
				else if(viewName.equals("patchDSDownloadViewTable")) {
					patchid=tableContext.getAssociatedPropertyValue("TechBODownloadSummary.PATCH_ID").toString();}
				else {
					patchid=tableContext.getAssociatedPropertyValue("PatchStoreLocation.PATCHID").toString();}
				
				// Read from a request attribute; it is consulted only for the remote office
				// column.
				Boolean isDirectDownloadEnabled=(Boolean)request.getAttribute("isDirectDownloadEnabled");
				
				String isExport = request.getParameter("isExport")	;
			
				if(I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displyColumn) && isExport == null && request.isUserInRole("PatchMgmt_Write"))
				{
					String languageid=tableContext.getAssociatedPropertyValue("OSLanguage.LANGUAGEID").toString();
					// Joins patch and language ids with an underscore, e.g. patch 101 and language
					// 2 give 101_2, so the same patch in two languages is selected separately.
					String checkvalue=patchid+"_"+languageid;
					String supercededPatch = null;
					String rename = "<input type=\"checkbox\" value=\""+checkvalue+"\" name=\"object_list\" onclick=\"\">";
					if(tableContext.getAssociatedPropertyValue("Patch.SUPERCEDEDBY") != null){
						supercededPatch = tableContext.getAssociatedPropertyValue("Patch.SUPERCEDEDBY").toString();
					}
					// A patch counts as not superseded when SUPERCEDEDBY is null, empty or NA, and
					// only then is its checkbox enabled; otherwise the box is disabled and wrapped
					// with a tooltip message.
					if(supercededPatch == null || supercededPatch.equals("") || supercededPatch.equals("NA")){
						rename = "<input type=\"checkbox\" value=\""+checkvalue+"\" name=\"object_list\" onclick=\"\">";
						columnProperties.put("VALUE",rename);
					}
					else{
						rename=" <a style='ext-decoration: none;' class='tool-tip' href=\"#\" ><input type=\"checkbox\" value=\""+checkvalue+"\" name=\"object_list\" onclick=\"\" disabled=\"true\"> <span><p>"+
						I18N.getMsg("dc.patch.supportedpatches.superceded_patch")+"</p></span></a>";
						columnProperties.put("VALUE",rename);
					}
					columnProperties.put("VALUE",rename);
				}
			
				else if(I18N.getMsg("dc.common.PATCHID").equals(displyColumn)) {
					String value=data.toString();	
					if(isExport == null) {
						// The raw property value goes both into the query string and into the
						// visible link text.
						String url = "patchinfopatchdetails.do?actionToCall=patchDetailsDO&patchDetails=true&PATCHID="+value;
						String title = I18N.getMsg("dc.patch.allpatchtr.PatchDetails");
						String rename = "<a href=\"javascript:openWindow('"+url+"' , '"+title+"');\">"+value+"</a>";
						columnProperties.put("VALUE",rename);
					}
				}
				
				else if(I18N.getMsg("dc.patch.common.BULLETIN_ID").equals(displyColumn) && isExport == null)
				{
					String value=data.toString();
					// The bulletin id is URL-encoded as UTF-8 for the query string and
					// HTML-escaped for the link text.
					String url = "patchinfopatchdetails.do?actionToCall=bulletinDetailsDO&BULLETINID="+URLEncoder.encode(value, "UTF-8")+"&PATCHID="+patchid;
					String title = I18N.getMsg("dc.patch.allpatchtr.BulletinDetails");
					String rename = "<a href=\"javascript:openWindow('"+url+"' , '"+title+"');\">"+escapeHtml(value)+"</a>";
					columnProperties.put("VALUE",rename);
				}
				else if(I18N.getMsg("dc.common.PATCH_NAME").equals(displyColumn))
				{
					if(isExport == null){
						// The cast assumes a String property; any other type ends in the catch
						// block and the cell shows --.
						String patchName=(String)data;
						String url = "patchinfopatchdetails.do?actionToCall=patchDetailsDO&patchDetails=true&PATCHID="+patchid;
						String title = I18N.getMsg("dc.patch.allpatchtr.PatchDetails");
						String rename = "<a href=\"javascript:openWindow('"+url+"' , '"+title+"');\">"+escapeHtml(patchName)+"</a>";
						columnProperties.put("VALUE",rename);
					}
				}
				else if(I18N.getMsg("dc.common.LANGUAGE").equals(displyColumn)){
					// The stored language value is itself a message key, resolved here to its
					// localized name.
					columnProperties.put("VALUE",I18N.getMsg((String)data));
				}
				else if(I18N.getMsg("dc.patch.xml.Size_(in_KB)").equals(displyColumn))
				{
					Long size=(Long)data;
					// The size arrives as a Long and is formatted by byteCountToDisplaySize; the
					// dontwrap span is added only on screen.
					String displySize = PatchUtil.getInstance().byteCountToDisplaySize(size);
					String valueStr = displySize;
					if(isExport == null){
						valueStr = "<span class='dontwrap'>"+displySize+"</span>";
					}
					columnProperties.put("VALUE",valueStr);
				}
				else if(I18N.getMsg("dc.common.DOWNLOAD_STATUS").equals(displyColumn)) {
					// These defaults cover a patch with no status row. When data exists, it
					// becomes the message key and the image comes from the status definition.
					String key = "dc.patch.patchviews.Not_yetdownloaded";
					String imgName = "/images/yettodownload.png";
				    if(data != null){
					      key = (String)data;
					      imgName = (String)tableContext.getAssociatedPropertyValue("PatchStoreStatusDefn.IMAGE_NAME");
				    }
				    String label = I18N.getMsg(key);
				    String displayValue = label;
				    if(isExport == null){
					    displayValue = "<img src='"+imgName+"'>&nbsp;&nbsp;"+label;
				    }
				    columnProperties.put("VALUE",displayValue);
				}
				else if(I18N.getMsg("dc.common.DEPLOY_STATUS").equals(displyColumn)) {
					String statusDet="";
					if(data!=null) {
						int status = (Integer)data;
						// Codes up to 3 read as in progress and higher ones as completed, e.g. 3
						// is in progress and 4 completed; null means not yet deployed.
						if(status<=3) {
							statusDet=I18N.getMsg("dc.db.config.status.in_progress");
						}
						else {
							statusDet=I18N.getMsg("dc.common.COMPLETED");
						}
					}
					else {
						statusDet = I18N.getMsg("dc.patch.dloadpatchtr.Not_YetDeployed");
					}
					columnProperties.put("VALUE",statusDet);
				}
				else if(I18N.getMsg("dc.common.APPROVE_STATUS").equals(displyColumn)) {
					// Same pattern as download status: unapproved key and icon by default, else
					// the stored key and the image from ConfigStatusDefn.
					String key = "desktopcentral.patch.not_approved";
					String imgName = "/images/unapproved_icon.gif";
				    if(data != null){
					      key = (String)data;
					      imgName = (String)tableContext.getAssociatedPropertyValue("ConfigStatusDefn.IMAGE_NAME");
				    }
				    String label = I18N.getMsg(key);
				    String displayValue = label;
				    if(isExport == null){
					    displayValue = "<img src='"+imgName+"'>&nbsp;&nbsp;"+label;
				    }
				    columnProperties.put("VALUE",displayValue);
				}
				else if(I18N.getMsg("dc.patch.xml.Superceded_By").equals(displyColumn)){
					if(data != null){
						if(isExport == null){
							// Escaped only for on-screen HTML; exports keep the raw object, and a
							// missing value shows NA.
							columnProperties.put("VALUE",escapeHtml(String.valueOf(data)));
						}
						else{
							columnProperties.put("VALUE",data);
						}
					}
					else{
						columnProperties.put("VALUE","NA");	
					}
				}
				else if(I18N.getMsg("dc.common.REMOTE_OFFICE").equals(displyColumn) && isDirectDownloadEnabled){
					// Filled only when the request flags direct download as enabled.
					String branchOfficeName = (String) tableContext.getAssociatedPropertyValue("BRANCH_OFFICE_NAME");
					columnProperties.put("VALUE",branchOfficeName);
				}
			}
			catch(Exception ex){
				out.log(Level.WARNING,"Exception occured while rendering cell value for downloadedpatchscan view ");
				ex.printStackTrace();
				// Fetched again because the map from the try block is out of scope here.
				HashMap columnProperties = tableContext.getRenderedAttributes() ;
				columnProperties.put("VALUE","--");		
			}		
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, e.g. a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;; null input returns null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	protected boolean checkIfColumnRendererable(TransformerContext tc) throws Exception {
		ViewContext viewCtx = tc.getViewContext();
		HttpServletRequest request = viewCtx.getRequest();
		String displyColumn = tc.getDisplayName();
		String isExport = request.getParameter("isExport");
		// On any export the checkbox column is dropped, compared case-insensitively with the
		// localized label.
		if(isExport!=null && displyColumn.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))){
			return false;
		}
		if(displyColumn.equals(I18N.getMsg("dc.common.REMOTE_OFFICE"))){
			// The remote office column is rendered only for exports whose isExport is exactly true
			// while DS direct download is enabled. Every other column defers to the parent's role
			// check.
			if(isExport!=null && isExport.equals("true") && PatchUtil.getInstance().isDSDirectDownloadEnabled()){
				return true;
			}else{
				return false;
			}
		}else{
			return super.checkIfColumnRendererable(tc);
		}
	}
}
