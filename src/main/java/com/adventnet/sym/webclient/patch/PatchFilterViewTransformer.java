/*
 * Renders the headers and cells of patch list tables. For each column, the context supplies the
 * display name, the row values and the request. The display name is compared against localized
 * message texts to choose the HTML or plain text written into the rendered attributes under VALUE.
 * An isExport request parameter switches most columns to plain output, and the PatchMgmt_Write
 * role gates the selection checkboxes. checkIfColumnRendererable hides columns based on request
 * parameters and the DS direct-download setting, and the DS download column builds a three-segment
 * progress bar through getDSDownloadStatus.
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

/**
 * Each render method first calls the role-checking superclass and then overwrites VALUE only for
 * the columns it recognizes, so any other column keeps whatever the superclass produced.
 */
public class PatchFilterViewTransformer extends NewViewRolecheckerTransformer
{
	static String className = PatchFilterViewTransformer.class.getName();
	static Logger out = Logger.getLogger(className);
	/**
	 * When not exporting and the user holds PatchMgmt_Write, the checkbox column header becomes a
	 * select-all checkbox; otherwise that header's VALUE is set to an empty string.
	 */
	public void renderHeader(TransformerContext tableContext)
	throws Exception 
	{
		out.log(Level.FINE,"Entered into PatchFilterViewTransformer.renderHeader()");
		super.renderHeader(tableContext);
		ViewContext viewCtx = tableContext.getViewContext();
		HttpServletRequest request = viewCtx.getRequest();
		String isExport = request.getParameter("isExport");
		HashMap headerProperties = tableContext.getRenderedAttributes();
		String displayName = tableContext.getDisplayName();
		String viewName = viewCtx.getUniqueId();
		// Columns are matched on the localized message text rather than a fixed key, so the
		// comparison follows whatever text the current locale returns.
		if(displayName.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))){
			String checkAll = "";
			// The two conditions differ only on whether viewName is patchTargetDetailsView, so at
			// most one assignment runs; that view names the input patch_list, the same name the
			// row checkboxes use.
			if(isExport==null && request.isUserInRole("PatchMgmt_Write") && !viewName.equals("patchTargetDetailsView")){
				checkAll="<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllPatches(this.checked)\">";				
			}
			if(isExport==null && request.isUserInRole("PatchMgmt_Write") && viewName.equals("patchTargetDetailsView")){
				checkAll="<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"patch_list\" onclick=\"javascript:selectAllPatches(this.checked)\">";				
			}
			headerProperties.put("VALUE", checkAll);	
		}
		out.log(Level.FINE,"Finished Executing PatchFilterViewTransformer.renderHeader()");
	}
	
	/**
	 * Calls the superclass, resolves the row's patch id, then runs at most one branch chosen by
	 * the column's localized display name. Any exception, including a failed cast or number parse,
	 * is logged and turns the cell into "--" instead of stopping the table.
	 */
	public void renderCell(TransformerContext tableContext) {
	
	out.log(Level.FINE,"Entered into PatchFilterViewTransformer.renderCell()");
	try
	{
		ViewContext viewCtx = tableContext.getViewContext();
		String viewName= viewCtx.getUniqueId();
		// Runs before the branches below so their VALUE entries replace what the superclass
		// rendered.
		super.renderCell(tableContext);
		HttpServletRequest request = tableContext.getRequest();
		Object data = tableContext.getPropertyValue();
		HashMap columnProperties = tableContext.getRenderedAttributes();
		String displyColumn = tableContext.getDisplayName();
		String isExport = request.getParameter("isExport");
		String patchid = null;
		// Views query the patch under different aliases, so the id comes from the first non-null
		// of these four; if none is present it stays null.
		if(tableContext.getAssociatedPropertyValue("taps.PATCH_ID")!=null){
			patchid = tableContext.getAssociatedPropertyValue("taps.PATCH_ID").toString();
		}else if(tableContext.getAssociatedPropertyValue("p.PATCHID")!=null){
			patchid = tableContext.getAssociatedPropertyValue("p.PATCHID").toString();
		}else if(tableContext.getAssociatedPropertyValue("ctp.PATCHID")!=null){
			patchid = tableContext.getAssociatedPropertyValue("ctp.PATCHID").toString();
		} else if (tableContext.getAssociatedPropertyValue("InstallPatchConfig.PATCH_ID")!=null){
			patchid = tableContext.getAssociatedPropertyValue("InstallPatchConfig.PATCH_ID").toString();
		}
		
		// Row checkboxes appear only in the checkbox column, only outside export and only for
		// users with PatchMgmt_Write.
		if(I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displyColumn) && isExport==null && request.isUserInRole("PatchMgmt_Write"))
		{	
			String checkvalue= patchid;
			String checkboxHtml = "<input type=\"checkbox\" value=\""+checkvalue+"\" name=\"patch_list\" onclick=\"\">";			
			String supercededPatch = null;
			// The superseding patch is read from either alias, p first, then Patch.
			if(tableContext.getAssociatedPropertyValue("p.SUPERCEDEDBY") != null){
				supercededPatch = tableContext.getAssociatedPropertyValue("p.SUPERCEDEDBY").toString();
			}
			else  if(tableContext.getAssociatedPropertyValue("Patch.SUPERCEDEDBY") != null){
				supercededPatch = tableContext.getAssociatedPropertyValue("Patch.SUPERCEDEDBY").toString();
			}
			// A patch with a superseding value other than empty or "NA" gets a disabled checkbox
			// inside a tool-tip anchor showing the superseded message; installedPatchFilterView
			// always keeps the plain enabled checkbox.
			if((supercededPatch != null) && (!supercededPatch.equals("")) && (!supercededPatch.equals("NA")) && !viewName.equals("installedPatchFilterView")){
				checkboxHtml = " <a style='text-decoration: none;' class='tool-tip' href=\"#\" >";
				checkboxHtml +="<input type=\"checkbox\" value=\""+checkvalue+"\" name=\"patch_list\" onclick=\"\" disabled=\"true\"> ";
				checkboxHtml +="<span><p>"+I18N.getMsg("dc.patch.supportedpatches.superceded_patch")+"</p></span></a>";
				columnProperties.put("VALUE", checkboxHtml);
				
			}
			else{
			     checkboxHtml = "<input type=\"checkbox\" value=\""+checkvalue+"\" name=\"patch_list\" onclick=\"\">";
			     columnProperties.put("VALUE", checkboxHtml);
			}			   
			columnProperties.put("VALUE", checkboxHtml);	
		}
		else if(I18N.getMsg("dc.common.PATCH_ID").equals(displyColumn) && isExport==null)
		{	
			String value = data.toString();				
			String url = "patchinfopatchdetails.do?actionToCall=patchDetailsDO"+"&patchDetails=true"+"&PATCHID="+patchid;
			String title = I18N.getMsg("dc.patch.allpatchtr.PatchDetails");
			// The severity's s.NAME, lowercased, names the icon file, e.g. a NAME of "High" gives
			// /images/high.gif; s.I18N holds a message key that is resolved for the tool-tip text.
			String imageName = (String) tableContext.getAssociatedPropertyValue("s.NAME");
			imageName = imageName.toLowerCase();	
			imageName = "<img src=\"/images/"+imageName+".gif\"  width=\"10\" height=\"10\" hspace=\"0\" vspace=\"0\" style=\"padding-bottom:8px\" >"; 
			String severityValue = (String) tableContext.getAssociatedPropertyValue("s.I18N");
			severityValue = I18N.getMsg(severityValue);  
			imageName="<a style='text-decoration: none;' class='tool-tip' href=\"#\" >"+imageName+"<span><p>"+severityValue+"</p></span></a>";
			// Only the visible id text goes through escapeHtml; clicking calls the page's
			// openWindow with the details URL and the localized title.
			String patchIdHtml = imageName + "&nbsp;<a href=\"javascript:openWindow('"+url+"' , '"+title+"');\">"+escapeHtml(value)+"</a>";	
			columnProperties.put("VALUE", patchIdHtml);	
		}
		else if(I18N.getMsg("dc.patch.common.BULLETIN_ID").equals(displyColumn) && isExport==null)
		{
			String value = data.toString();
			// The bulletin id is URL-encoded for the query string, e.g. "MS 10" becomes MS+10, and
			// is HTML-escaped separately for the link text.
			String url = "patchinfopatchdetails.do?actionToCall=bulletinDetailsDO&BULLETINID="+URLEncoder.encode(value, "UTF-8")+"&PATCHID="+patchid;
			String title = I18N.getMsg("dc.patch.allpatchtr.BulletinDetails");
			String bulletinIdHtml = "<a href=\"javascript:openWindow('"+url+"' , '"+title+"');\">"+escapeHtml(value)+"</a>";	
			columnProperties.put("VALUE", bulletinIdHtml);	
		}
		else if(I18N.getMsg("dc.common.PATCH_NAME").equals(displyColumn) && isExport==null)
		{
			// The cell value must be a String here; a different type fails the cast and the catch
			// shows "--".
			String patchName =(String)data;
			patchName = "<a href=\"javascript:openWindow('patchinfopatchdetails.do?actionToCall=patchDetailsDO&PATCHID="+patchid+"&patchDetails=true','PatchDetails')\">"+escapeHtml(patchName)+"</a>";
			Integer downloadStatus = null;
			if(tableContext.getAssociatedPropertyValue("psl.STATUS_ID")!=null){
				downloadStatus = (Integer) tableContext.getAssociatedPropertyValue("psl.STATUS_ID");
			}	
			String downImage = "";
			// Only a psl.STATUS_ID of exactly 221 appends the downloaded icon; when the status is
			// absent, downImage stays empty.
			if (downloadStatus != null && downloadStatus == 221) {
				downImage = "<img src=\"/images/downloaded.gif\" title="+I18N.getMsg("dc.patch.allpatchtr.patchdloaded")+" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >";
			}
			patchName += downImage;
			columnProperties.put("VALUE", patchName);	
		}
		else if(I18N.getMsg("dc.common.SEVERITY").equals(displyColumn))
		{
			String severityValue = (String) tableContext.getAssociatedPropertyValue("s.I18N");
			severityValue = I18N.getMsg(severityValue);
			String value = severityValue;	
			String imageName = (String) tableContext.getAssociatedPropertyValue("s.NAME");
			imageName = imageName.toLowerCase();
			// Export gets just the localized severity text, while the page also gets the icon
			// named from s.NAME in front of it.
			if(isExport==null){
			value = "<img src=\"/images/"+imageName+".gif\"  width=\"10\" height=\"10\" hspace=\"3\" vspace=\"0\" >"+ severityValue; 
			}
			columnProperties.put("VALUE", value);		
		}
		else if(I18N.getMsg("dc.common.REBOOT").equals(displyColumn))
		{
			// Codes map to messages as 2 to Required, 3 to autoReboot and 0 to MayRequire; any
			// other value, such as 1, keeps NotRequired.
			int value =(Integer)data;
			String rebootText = I18N.getMsg("dc.patch.patchinfo.NotRequired");
			if(value == 2){
				rebootText = I18N.getMsg("dc.patch.patchinfo.Required");
			}else if(value == 3){
				rebootText = I18N.getMsg("dc.patch.patchinfo.autoReboot");
			}else if(value == 0){
				rebootText = I18N.getMsg("dc.patch.patchinfo.MayRequire");
			}
			columnProperties.put("VALUE", rebootText);	
		}
		else if(I18N.getMsg("dc.common.APPROVE_STATUS").equals(displyColumn))
		{
			// With null data, the cell shows the not-approved message and the unapproved icon.
			// Otherwise the data itself is the message key, and the icon comes from the csd alias,
			// then ApproveStatusDefn, and falls back to the unapproved icon if neither is present.
			String key = "desktopcentral.patch.not_approved";
			String imgName = "/images/unapproved_icon.gif";
			if (data != null) {
				key = (String) data;
				if (tableContext.getAssociatedPropertyValue(
						"csd.IMAGE_NAME") != null) {
					imgName = (String) tableContext
							.getAssociatedPropertyValue("csd.IMAGE_NAME");
				} else if (tableContext.getAssociatedPropertyValue(
						"ApproveStatusDefn.IMAGE_NAME") != null) {
					imgName = (String) tableContext
							.getAssociatedPropertyValue("ApproveStatusDefn.IMAGE_NAME");
				}
			}
			String label = I18N.getMsg(key);
			String displayValue = label;
			if(isExport==null){
				displayValue= "<img src='" + imgName + "'  align='absmiddle'>&nbsp;&nbsp;"+ label;
			}
			columnProperties.put("VALUE", displayValue);
		}
		else if(I18N.getMsg("dc.common.MISSING_SYSTEMS").equals(displyColumn))
		{
			// A null count shows "0". A non-zero count becomes a link that calls applyPatchFilter
			// with the patch id and 'missing'. The text must parse as an int; otherwise the catch
			// shows "--".
			String value = "0";
			if(data!=null)
			{
				value = data.toString();
			}	
			if(Integer.parseInt(value)!=0 && isExport==null)
			{
				value = "<a href=\"javascript:applyPatchFilter('"+patchid+"', 'missing');\">"+value+"</a>";		
			}
			columnProperties.put("VALUE", value);
		}	
		else if(I18N.getMsg("dc.common.INSTALLED_SYSTEMS").equals(displyColumn))
		{
			// Same pattern as the missing column, with the filter type 'installed'.
			String value = "0";
			if(data!=null)
			{
				value = data.toString();
			}	
			if(Integer.parseInt(value)!=0 && isExport==null)
			{
				value = "<a href=\"javascript:applyPatchFilter('"+patchid+"', 'installed');\">"+value+"</a>";					
			}
			columnProperties.put("VALUE", value);	
		}
		else if(I18N.getMsg("dc.common.FAILED_SYSTEMS").equals(displyColumn))
		{
			// Same pattern again with 'failed', and a non-zero count is also wrapped in the
			// bodyboldred span.
			String value = "0";
			if(data!=null)
			{
				value = data.toString();
			}	
			if(Integer.parseInt(value)!=0 && isExport==null)
			{
				value = "<a href=\"javascript:applyPatchFilter('"+patchid+"', 'failed');\">"+"<span class=\"bodyboldred\">"+value+"</span>"+ "</a>";					
			}
			columnProperties.put("VALUE", value);	
		}
		else if(I18N.getMsg("dc.mdm.device_mgmt.platform").equals(displyColumn) && isExport == null){
			String value = data.toString();	
			String imgName="/images/windows.png";
			if(value.equalsIgnoreCase("Mac")){
				imgName="/images/mac_icon.png";
			} else if(value.equalsIgnoreCase("Linux")){
			 	imgName="/images/linux_icon.png";
			}
			String displayValue = "<img src='" + imgName + "'>&nbsp;"+escapeHtml(value);
			columnProperties.put("VALUE", displayValue);	
		}
		else if(I18N.getMsg("dc.common.DOWNLOAD_STATUS").equals(displyColumn))
		{
			// Defaults to the not-yet-downloaded label and icon. When data is non-null and
			// psl.STATUS_ID is 221, the cell switches to the Downloaded label and the
			// psdn.IMAGE_NAME icon.
			String key = "dc.patch.patchviews.Not_yetdownloaded";
			String imgName = "/images/yettodownload.png";
			if (data != null) {	
				Integer statusId = (Integer)tableContext.getAssociatedPropertyValue("psl.STATUS_ID");
				if(statusId==221){
				key ="dc.patch.patchviews.Downloaded";
				imgName=(String) tableContext.getAssociatedPropertyValue("psdn.IMAGE_NAME");
				}
			}
			String label = I18N.getMsg(key);
			String displayValue=label;
			if(isExport==null){
				displayValue = "<img src='" + imgName + "'>&nbsp;&nbsp;"+ label;
			}
			columnProperties.put("VALUE", displayValue);
		}
		else if(I18N.getMsg("dc.common.DS_DOWNLOAD_STATUS").equals(displyColumn))
		{
			// Each missing count becomes 0 so the zero checks and int parsing below always have a
			// value.
			Object successCount = tableContext.getAssociatedPropertyValue("RO_SUCCESS_COUNT");
			successCount = successCount != null ? successCount : 0 ;
			Object failureCount = tableContext.getAssociatedPropertyValue("RO_FAILURE_COUNT");
			failureCount = failureCount != null ? failureCount : 0 ;
			Object yetToDownloadCount = tableContext.getAssociatedPropertyValue("RO_YETTODOWNLOAD_COUNT");
			yetToDownloadCount = yetToDownloadCount != null ? yetToDownloadCount : 0 ;
			
			String contentToDisplay = null;
			// Export writes failed, yet-to-download and success counts as text, e.g. failure 1,
			// yet 0, success 5 gives "<failed>: 1, <yet>: 0, <success>: 5". All three at zero
			// leaves contentToDisplay null.
			if(isExport != null){
				if(!(String.valueOf(successCount).equals("0") && String.valueOf(failureCount).equals("0") && String.valueOf(yetToDownloadCount).equals("0"))){
					contentToDisplay = I18N.getMsg("dc.db.config.status.failed")+": "+failureCount.toString()+", ";
					contentToDisplay = contentToDisplay + I18N.getMsg("dc.patch.apd.graph.YET_TO_DOWNLOAD")+": "+yetToDownloadCount.toString()+", ";
					contentToDisplay = contentToDisplay + I18N.getMsg("dc.common.SUCCESS")+": "+successCount.toString();
				}
			}else{
				String dsPatchID = patchid;
				String collectionID = null;
				// These views carry the patch under another alias, so dsPatchID is re-read from it
				// instead of using the resolved patchid.
				if(viewName.equals("SupportedPatchesView") || viewName.equals("LatestPatchesView")){
					dsPatchID = tableContext.getAssociatedPropertyValue("Patch.PATCHID").toString();
				}else if(viewName.equals("patchDSDownloadViewTable")){
					dsPatchID = tableContext.getAssociatedPropertyValue("TechBODownloadSummary.PATCH_ID").toString();
				}else if(viewName.equals("testGroupUnapprovedPatchView")){
					dsPatchID = tableContext.getAssociatedPropertyValue("p.PATCHID").toString();
					// The collection id comes URL-encoded from the collId parameter; if that is
					// absent, it comes from the collId request attribute, which must then be a
					// Long.
					collectionID=request.getParameter("collId") != null ? URLEncoder.encode(request.getParameter("collId"), "UTF-8") : null;
					if(collectionID == null){
						collectionID = ((Long) request.getAttribute("collId")).toString();
					}
				}
				Boolean isTestGroup = Boolean.FALSE ;
				// The flag is set only when the testGroup attribute is exactly the String "true".
				if (request.getAttribute("testGroup") != null && "true".equals((String)request.getAttribute("testGroup"))) {
					isTestGroup = Boolean.TRUE;
				}
				// Counts are parsed through toString, so Integer or Long values both work as long
				// as they fit in an int.
				contentToDisplay = getDSDownloadStatus(dsPatchID,Integer.parseInt(successCount.toString()),Integer.parseInt(failureCount.toString()),Integer.parseInt(yetToDownloadCount.toString()),isTestGroup,collectionID);
			}
			// A null or empty result leaves the superclass's VALUE in place, which is what happens
			// when all counts are zero.
			if(contentToDisplay!=null && !contentToDisplay.equals("")){
				columnProperties.put("VALUE", contentToDisplay);
			}
		} else if (I18N.getMsg("dc.common.UNINSTALL_STATUS").equals(displyColumn)) {
			// Any non-null value counts as supported; only null shows NOT_SUPPORTED.
			if (data != null) {
				columnProperties.put("VALUE", I18N.getMsg("dc.common.SUPPORTED"));
			} else {
				columnProperties.put("VALUE", I18N.getMsg("dc.common.NOT_SUPPORTED"));
			}
		}
	}
	catch (Exception ex) {
		out.log(Level.WARNING,"Exception occured while rendering cell value for all patches view ");
		ex.printStackTrace();
		// Overwrites whatever a branch may already have put, so a failed cell always shows "--".
		HashMap columnProperties = tableContext.getRenderedAttributes();
		columnProperties.put("VALUE", "--");
	}
  }// End of the renderCell
	
	/**
	 * Checked in order, this returns false to hide the checkbox and remarks columns when
	 * patchStatus is Available, installation time when it is Missing, approve status whenever a
	 * taskId parameter exists, and the checkbox column on export. Of the two download-status
	 * columns only one survives: DS when direct download is enabled, the plain one when it is not.
	 * All other columns are decided by the superclass.
	 */
	@Override
	protected boolean checkIfColumnRendererable(TransformerContext tableContext)
	throws Exception
	{	
		ViewContext viewCtx = tableContext.getViewContext();
		HttpServletRequest request = viewCtx.getRequest();
		String patchStatus = request.getParameter("patchStatus");
		String taskId = request.getParameter("taskId");
		String displyColumn = tableContext.getDisplayName();
		if(patchStatus!=null && patchStatus.equals("Available") && (I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displyColumn) || I18N.getMsg("dc.common.REMARKS").equals(displyColumn))){
			return false;
		}
		if(patchStatus!=null && patchStatus.equals("Missing") && I18N.getMsg("dc.common.INSTALLATION_TIME").equals(displyColumn)){
			return false;
		}
		if(taskId!=null && I18N.getMsg("dc.common.APPROVE_STATUS").equals(displyColumn)){
			return false;
		}
		String isExport = request.getParameter("isExport");
		if(isExport!=null && (displyColumn.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN")))){
			return false;
		}
		if(I18N.getMsg("dc.common.DS_DOWNLOAD_STATUS").equals(displyColumn) && !PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
			return false;
		}
		if(I18N.getMsg("dc.common.DOWNLOAD_STATUS").equals(displyColumn) && PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
			return false;
		}
			
		return super.checkIfColumnRendererable(tableContext);
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, e.g. a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;. Null comes back as null, and every other character is copied unchanged.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns null when all three counts are zero. Otherwise it returns a link around two rows:
	 * count labels, then colored bars with tool-tips, each in failed, yet-to-download, success
	 * order. Clicking the link opens the DS download details dialog.
	 */
	private  String getDSDownloadStatus(String patchID,int successCount,int failureCount,int yetToDownloadCount,Boolean isTestGroup,String collectionID) throws Exception{
		StringBuffer dsDownloadStatus = null;
		
		if(successCount==0 && failureCount==0 && yetToDownloadCount==0){
			return null;
		}
		//Calculate percentage
		Double total = new Double(successCount+failureCount+yetToDownloadCount);
		// Because total is a Double, the division is floating point. Each share is rounded on its
		// own, so the shares may not sum to 100: counts of 1, 1 and 1 give 33% each, 99% in all.
		long successPercent = Math.round((successCount/total)*100);
		long failurePercent = Math.round((failureCount/total)*100);
		long yetToDownloadPercent = Math.round((yetToDownloadCount/total)*100);
		
		//Preparing Progressbar
		dsDownloadStatus = new StringBuffer("<div class=\"main_div\">");
		
		dsDownloadStatus = dsDownloadStatus.append("<div class=\"count_div\" style=\"width:"+failurePercent+"%\">");
		// A zero count still gets its div, with width 0% and no number, which keeps the three
		// columns in fixed positions.
		if(failureCount>0){
			dsDownloadStatus.append(failureCount);
		}
		dsDownloadStatus.append("</div>");
		dsDownloadStatus = dsDownloadStatus.append("<div class=\"count_div\" style=\"width:"+yetToDownloadPercent+"%\">");
		if(yetToDownloadCount>0){
			dsDownloadStatus.append(yetToDownloadCount);
		}
		
		dsDownloadStatus.append("</div>");
		
		dsDownloadStatus = dsDownloadStatus.append("<div class=\"count_div\" style=\"width:"+successPercent+"%\">");
		if(successCount>0){
			dsDownloadStatus.append(successCount);
		}
		dsDownloadStatus.append("</div>");

		dsDownloadStatus.append("</br>");
		String toolTipStart = "onmouseover=\"return showToolTipMessage('";
		String toolTipEnd = "')\" onmouseout=\"return nd();\"";
		dsDownloadStatus.append("<div class=\"failure_red\" style=\"width:"+failurePercent+"%\" "+toolTipStart+I18N.getMsg("dc.db.config.status.failed")+toolTipEnd+"></div>"); 
		dsDownloadStatus.append("<div class=\"yettostart_grey\" style=\"width:"+ yetToDownloadPercent+"%\" "+toolTipStart+I18N.getMsg("dc.patch.apd.graph.YET_TO_DOWNLOAD")+toolTipEnd+"></div>");
		dsDownloadStatus.append("<div class=\"success_green\" style=\"width:"+successPercent+"%\" "+toolTipStart+I18N.getMsg("dc.common.SUCCESS")+toolTipEnd+"></div>");
		
		dsDownloadStatus.append("</div>");
		// collectionID is null outside the test group view, and string concatenation then writes
		// the text null into collID.
		String url = "/patchinfopatchdetails.do?actionToCall=getDSDownloadDetails&PATCHID="+patchID+"&isTestGroup="+isTestGroup+"&collID="+collectionID;
		String title = I18N.getMsg("dc.common.DS_DOWNLOAD_STATUS");
		// The dialog is opened modal at 900 by 200 through the page's showURLInDialog, titled with
		// the localized column name.
		String javascriptFunc = "showURLInDialog('"+url+"','position=absmiddle,modal=yes,height=200,width=900,scrollbars=no,title="+title+"');";		
		String displayStr = "<a href=\"javascript:"+javascriptFunc+"\">"+ dsDownloadStatus.toString()+"</a>";
		return  displayStr; 
		
	}
	
}
