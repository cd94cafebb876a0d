/*
 * Turns raw cells of the software auto-update tables into HTML: selection checkboxes, delete and
 * action icons, and links that call client-side JavaScript functions. The "isExport" request
 * parameter is checked throughout. When it is present, cells keep plain values or localized text,
 * and the two control-only columns are hidden. Each render method calls its parent first and then
 * overwrites the "VALUE" attribute, so any column not matched below keeps the parent's rendering.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SWAutoUpdateTransformer extends RolecheckerTransformer {
	/**
	 * Shared by every instance; used only to report failures while rendering cells.
	 */
	private static Logger logger = Logger.getLogger("SWDistributionLogger");
	public static final int COMPUTER = 1;
	public static final int USER = 2;

	/**
	 * Hides the selection-checkbox column (AaaUser.USER_ID) and the delete-icon column
	 * (Software.SOFTWARE_ID) on export, because renderCell fills both only with controls; every
	 * other column is left to the parent's role check.
	 */
	protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception
	{
		ViewContext viewCtx = tableContext.getViewContext();
		HttpServletRequest request = viewCtx.getRequest();
		String columnalais = tableContext.getPropertyName();
		String isExport = request.getParameter("isExport");
		if( (columnalais.equals("AaaUser.USER_ID") || columnalais.equals("Software.SOFTWARE_ID")) && isExport != null){
			return false;
		}
		return super.checkIfColumnRendererable(tableContext);
	}
	
	/**
	 * Touches only the column whose display name equals the localized checkbox label. Its header
	 * is always overwritten: a select-all box for non-export users in SWDeploy_Write, otherwise an
	 * empty string, so export never shows the label.
	 */
	public void renderHeader(TransformerContext tableContext) throws Exception
	{
		super.renderHeader(tableContext);
		ViewContext viewContext = tableContext.getViewContext();
		HashMap headerProperties = tableContext.getRenderedAttributes();
		String head = tableContext.getDisplayName();
		HttpServletRequest request = tableContext.getRequest();
		String isExport = request.getParameter("isExport");
		if(head.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))){
				
				String checkAll="";
				if( (isExport == null) && (request.isUserInRole("SWDeploy_Write"))){
					checkAll = "<input type=\"checkbox\" id=\"selectAllSW\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllSWObjects(this.checked)\">";
				}
				headerProperties.put("VALUE",checkAll);
			}
	}
	/**
	 * Dispatches on the column alias, and the first matching branch wins. Any exception is logged
	 * and swallowed, so a failing cell keeps whatever the parent rendering put there.
	 */
	public void renderCell(TransformerContext tableContext)
	{
		try{
			super.renderCell(tableContext);
			HttpServletRequest request = tableContext.getRequest();
			HashMap columnProperties = tableContext.getRenderedAttributes();
			Object data = tableContext.getPropertyValue();
			String columnalais = tableContext.getPropertyName();
			String isExport = request.getParameter("isExport");
			String viewName = tableContext.getViewContext().getUniqueId();
			
			Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
			// Evaluated for every cell, though only the delete branch reads it.
			Boolean isAdmin = DMUserHandler.isUserInRole(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID(), "All_Managed_Computer");
			if(columnalais.equals("AaaUser.USER_ID"))
				{			
					// Despite the column alias, the checkbox value carries the row's software id,
					// which the client-side selection code receives.
					Long swId = (Long)tableContext.getAssociatedPropertyValue("Software.SOFTWARE_ID");
					if( (isExport == null) ){
		   				String radioButton = "<input type=\"checkbox\" value=\""+swId+"\" name=\"selectSoftware\" onclick=\"setSelectSWChkbox(this.checked)\">";
		   				columnProperties.put("VALUE",radioButton);
					}
				}
			else if ( (isExport == null && viewName.equalsIgnoreCase("SWPackageAutoUpdate")) && (columnalais.equals("Software.SOFTWARE_ID")) )
				{
					if(request.isUserInRole("SWDeploy_Admin") && isAdmin){
						Long softwareId = (Long)data;
						if(data != null){
							String action = "<a href=\"javascript:confirmSWDelete( '"+softwareId+"')\" ><img src=\"images/delete.png\" width=\"20\" alt=\"Remove Software\" title=\"Remove Software\" height=\"10\" hspace=\"3\" vspace=\"0\" border=\"0\" align=\"absmiddle\" ></a>";				
							columnProperties.put("VALUE",action);
						}
					}else{
						columnProperties.put("VALUE",I18N.getMsg("dc.common.not_authorized"));
					}
				}
			else if(columnalais.equals("Package_Count"))
			{
				if(data!=null)
				{
					Long softwareID=((Long) tableContext.getAssociatedPropertyValue("Software.SOFTWARE_ID")).longValue();
					String softwareName=(String) tableContext.getAssociatedPropertyValue("Software.SOFTWARE_NAME");
					String action = String.valueOf(data);
					if( (isExport == null) ){
						// HTML-encoded first and then JavaScript-encoded, because the name sits in
						// a JS string literal inside an href attribute.
						String encodedName = softwareName != null ? DMIAMEncoder.encodeJavaScript(DMIAMEncoder.encodeHTML(softwareName)) : null;
						 action = "<a href=\"javascript:showPackageDetails( '"+softwareID+"','"+encodedName+"')\" >"+data+"</a>";				
					}
					columnProperties.put("VALUE",action);	
				}
				else{
					// A null count means no packages: "0" on export, or "0" with a tooltip on
					// screen.
					String action = String.valueOf(0);
					if( (isExport == null) ){
						action = "<span title='No packages exist'>"+String.valueOf(0)+"</span>";				
					}
					columnProperties.put("VALUE",action);
				}
			}
			else if ( (viewName.equalsIgnoreCase("PackageDetailsView")) && (columnalais.equals("SWPackage.PACKAGE_NAME")) )
			{
				if(data!=null)
				{
					Long pkgID = ((Long) tableContext.getAssociatedPropertyValue("SWPackage.PACKAGE_ID")).longValue();
					String link=String.valueOf(data);
					if( (isExport == null) ){
						 // Only the on-screen link text is HTML-encoded; the export value is the
						 // raw name.
						 link = "<a href=\"javascript:showPackageSummary( '"+pkgID+"')\">"+DMIAMEncoder.encodeHTML(String.valueOf(data))+"</a>";
					}
					columnProperties.put("VALUE",link);
					
				}
			}
			else if(viewName.equalsIgnoreCase("PackageDetailsView") && columnalais.equals("SWPackage.PACKAGE_ID"))
			{
				if(data!=null)
				{
					long package_id = ((Long)data).longValue();
					Integer package_os = (Integer)tableContext.getAssociatedPropertyValue("SWPackage.OS_PLATFORM");
					// Going through toString accepts any numeric type for DC_USER_ID. A null or
					// non-numeric value throws, and the outer catch handles it.
					Long tempUserId = Long.valueOf(tableContext.getAssociatedPropertyValue("SWPackageToDCUserRel.DC_USER_ID").toString());
					Boolean isAllCustomer = (Boolean)tableContext.getAssociatedPropertyValue("SWPackage.IS_FOR_ALL_CUSTOMERS");
					String packageName = (String)tableContext.getAssociatedPropertyValue("SWPackage.PACKAGE_NAME");
					String encodedPackageName = packageName != null ? DMIAMEncoder.encodeJavaScript(DMIAMEncoder.encodeHTML(packageName)) : null;
					// Defaults of true and "" reach the client for packages not shared with all
					// customers or on non-MSP setups, so packageAction always gets all six
					// arguments.
					boolean isAdminUser=true;
					String isSameUser= "";
					/**
					 * Admin and same-user checks apply only to packages shared with all customers on an MSP setup.
					 */
					if(isAllCustomer && CustomerInfoUtil.getInstance().isMSP()){
						isAdminUser =SYMClientUtil.isUserInAdminRole(tableContext.getRequest());
						isSameUser="false";
						if(tempUserId.equals(userID)) 
						{
							isSameUser="true";
						}
					}
					String action = "<a href=\"javascript:packageAction('"+package_id+"','"+package_os+"','"+isAdminUser+"','"+isSameUser+"','"+encodedPackageName+"','"+isAllCustomer+"')\"  nowrap><img src=\"/images/action_dropdown.png\"  width=\"20\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" ></a>";
					columnProperties.put("VALUE",action);
				}
				
			}else if(columnalais.equals("AutoUpdateEnabledSW.CURRENT_STATUS")){
				String softwarename  = DMIAMEncoder.encodeJavaScript(DMIAMEncoder.encodeHTML((String)tableContext.getAssociatedPropertyValue("Software.SOFTWARE_NAME")));
				Long package_count  = 0L;
				if(tableContext.getAssociatedPropertyValue("Package_Count")!=null){
					package_count = (Long)tableContext.getAssociatedPropertyValue("Package_Count");
				}
				if(data!=null)
				{
					// Status -1 gives "--", 0 gives up-to-date, and 1 gives a link (or text) to
					// update. Any other code leaves an empty string.
					int statusType = ((Integer)data).intValue();
					String imgdata = "";
					if(statusType == -1){
						imgdata = "--";
					}
					else if(statusType == 0){
						imgdata = I18N.getMsg("dc.sd.package.autoupdate_uptodate");
					}else if(statusType == 1){
						if( (isExport == null) ){
							imgdata = "<a href=javascript:openTemplateSearch('"+softwarename+"') nowrap>"+I18N.getMsg("dc.sd.package.autoupdate_yettoupdate")+"</a>" ;	// NO I18N
						}else{
							imgdata = I18N.getMsg("dc.sd.package.autoupdate_yettoupdate") ;		
						}
					}
					// A zero package count overrides whatever the status gave. For example, status
					// 0 with count 0 renders "create package", not up-to-date.
					if(package_count==0){
						if( (isExport == null) ){
							imgdata = "<a href=javascript:openTemplateSearch('"+softwarename+"') nowrap>"+I18N.getMsg("dc.sd.templates.create_package")+"</a>" ;	// NO I18N
						}else{
							imgdata = I18N.getMsg("dc.sd.templates.create_package") ;		
						}
					}
					
					columnProperties.put("VALUE",imgdata);
				}
			}else if(columnalais.equals("AutoUpdateEnabledSW.REMARKS")){
				// A missing Package_Count counts as 0, which enables the rewrite below.
				Long package_count  = 0L;
				if(tableContext.getAssociatedPropertyValue("Package_Count")!=null){
					package_count = (Long)tableContext.getAssociatedPropertyValue("Package_Count");
				}
				if(data!=null)
				{	
					String remarks = (String)data;
					// Remarks are rewritten only on screen and only when no package exists. A
					// failed-creation remark gets a KB link appended; any other remark is replaced
					// by the enabled-but-package-deleted message.
					if((isExport == null) && (package_count==0)){					
						// The tracking code comes from the product's general URL properties and is
						// appended as the query string.
						String kbLink="http://www.vendor.example/kb/software_installation_error_while_downloading_binaries.html?"+ProductUrlLoader.getInstance().getGeneralProperites().getProperty("trackingcode");
						if(remarks.equalsIgnoreCase(I18N.getMsg("dc.sd.package.autoupdate_failed_creation"))){
							remarks = remarks+"&nbsp;&nbsp;<a href=\""+kbLink+"\" style=\"color: rgb(0, 0, 204);\" target=\"_blank\" >"+I18N.getMsg("dc.common.READ_KB")+"</a>" ;
						}else{
							remarks = I18N.getMsg("dc.sd.package.autoupdate_enabled_pkgDeleted");
						}
					}
					columnProperties.put("VALUE",remarks);
				}
			}
		}catch(Exception ex)
		{
			// Attributes set by the parent or by earlier steps stay in place after a failure.
			SWAutoUpdateTransformer.logger.log(Level.WARNING,"Exception occured while rendering cell value for Auto update transformer", ex);
		}
	}
}
