/*
 * Builds the HTML or plain-text content of headers and cells for several software-package and
 * configuration table views, including the repository, template, creation-status and
 * associated-configuration views. Each render override lets the superclass render first and then
 * replaces the VALUE entry of the rendered-attributes map for the columns it recognises.
 * renderCell picks one branch by the column's property name, and sometimes also by the view's
 * unique id. Whether the isExport request parameter is present decides between markup with icons
 * and links, and plain localized text. Two query helpers load file rows from persistence for the
 * download-link and Mac-uninstall columns. Two encoders escape values before they go into HTML
 * text or single-quoted JavaScript literals.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.swpackage.task.PackageCreationTask;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;

/**
 * Has no mutable instance state apart from the logger, so every input comes from the
 * TransformerContext, its associated row values and the current request.
 */
public class MSIRepositoryColumnTransformer extends RolecheckerTransformer 
{
    /**
     * Used only by the catch block of renderCell, which logs at WARNING before falling back to
     * "--".
     */
    private Logger logger= Logger.getLogger("SWDeploymentLogger");
    /**
     * Codes stored in SWPackage.PACKAGE_TYPE. WINDOWS_INSTALLER_PACKAGE also decides whether the
     * package-path column shows ROOT_PATH for HTTP URL packages.
     */
    public static final int WINDOWS_INSTALLER_PACKAGE = 1;
    public static final int WINDOWS_INSTALLER_PATCH = 2;
    /**
     * Platform codes shared by the OS_PLATFORM, PLATFORM_ID and FLAVORID columns. UBUNTU and
     * DEBIAN are compared only in the flavor column and for extension 3.
     */
    public static final int WINDOWS = 1;
    public static final int MAC = 2;
    public static final int LINUX = 3;
    public static final int UBUNTU = 4;
    public static final int DEBIAN = 8;
    /**
     * Package-type codes that reuse platform values, such as MAC_PACKAGE and LINUX both being 3.
     * They belong to a different column, so the two sets must not be mixed.
     */
    public static final int MAC_PACKAGE = 3;
    public static final int UBUNTU_PACKAGE = 4;
    public static final int DEBIAN_PACKAGE = 8;
	/**
	 * Hides the AaaUser.USER_ID selection-checkbox column whenever isExport is present, even with
	 * the value "false". Every other column falls through to the superclass role check.
	 */
	protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception 
	{
		ViewContext viewCtx=tableContext.getViewContext();
		HttpServletRequest request=viewCtx.getRequest();
		String columnalais=tableContext.getPropertyName();
		String isExport = request.getParameter("isExport");
		if(columnalais.equals("AaaUser.USER_ID") && isExport != null){
			return false;
		}
		return super.checkIfColumnRendererable(tableContext);
	}

	/**
	 * Later matching blocks overwrite earlier ones. For example, the checkbox header in
	 * AutomatedPackagesView is first set to call checkAllSW and is then replaced by the
	 * checkAllTemplates version.
	 */
	public void renderHeader(TransformerContext tableContext) 
			throws Exception 
	{
		super.renderHeader(tableContext);
		ViewContext viewCtx=tableContext.getViewContext();
		HashMap headerProperties=tableContext.getRenderedAttributes();
		String head=tableContext.getDisplayName();
		HttpServletRequest request=tableContext.getRequest();
		String viewName = viewCtx.getUniqueId();
		String isExport = request.getParameter("isExport");
		// Headers are matched by their localized display name, so a match depends on the I18N text
		// that the current locale returns for each key.
		if(head.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN")))
		{
			String radioButton="<input type=\"checkbox\" id=\"selectHead\" onclick=\"checkAllSW(this.checked)\">";
			headerProperties.put("VALUE", radioButton);
		}
		if(viewCtx.getUniqueId().equals("AutomatedPackagesView") && head.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))){
			String radioButton="<input type=\"checkbox\" id=\"selectHead\" onclick=\"checkAllTemplates(this.checked)\">";
			headerProperties.put("VALUE", radioButton);
		}
		if(viewCtx.getUniqueId().equals("UpgradeAutomatedPackagesView") && head.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))){
			String radioButton="<input type=\"checkbox\" id=\"selectHead\" onclick=\"checkAllUpgradeTemplates(this.checked)\">";
			headerProperties.put("VALUE", radioButton);
		}
		// On screen, nine non-breaking spaces widen the license header, presumably to leave room
		// for the inline edit icon that renderCell adds. Exports get the bare name.
		if(viewCtx.getUniqueId().equals("MSIRepositoryView") && (head.equals(I18N.getMsg("dc.common.LICENSE_TYPE")))){
			if(isExport == null){
				head = head+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
			}
			headerProperties.put("VALUE", head);
		}

		if(viewName.equals("MSIRepositoryView") && (head.equals(I18N.getMsg("dc.sd.package.autoupdate_status")))){
			// Unlike the other export checks, this one also treats isExport "false" as on-screen,
			// so the help tooltip is added in that case.
			if(isExport == null || isExport.equals("false")){
				head = head+"&nbsp;<a style=\"text-decoration: none;\" class=\"tool-tip\" href=\"#\" ><img align=\"top\" src=\"/images/help_small.gif\"><span><p>"+I18N.getMsg("dc.sd.package.auto.enabled.helpcard")+"</p></span></a>";
			}
			headerProperties.put("VALUE", head);
		}

		// Replaces the generic checkbox header set above. It stays empty on export, or when the
		// user holds none of the three write roles, so no select-all control appears.
		if(viewName.equals("AssociatedConfigurationView") && head.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN")))
		{
			String checkAll = "";
			if(isExport == null && (request.isUserInRole("Configurations_Write") || request.isUserInRole("PatchMgmt_Write") || request.isUserInRole("SWDeploy_Write"))){
				checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked)\">";
			}
			headerProperties.put("VALUE", checkAll);
		}

	}
	/**
	 * Renders one cell. After the superclass call, one if-else chain on the property name runs,
	 * and only the first matching branch takes effect. This matters for
	 * AutoUpdateEnabledSW.SOFTWARE_ID, which has three view-specific branches. A separate
	 * AssociatedConfigurationView block then runs independently. Any exception, such as a null
	 * associated value being unboxed or a failed cast, is logged and the cell becomes "--".
	 */
	public void renderCell(TransformerContext tableContext) {
		try
		{
			super.renderCell(tableContext);
			HashMap columnProperties= tableContext.getRenderedAttributes();
			Object data=tableContext.getPropertyValue();
			String columnalais=tableContext.getPropertyName();
			String viewName = tableContext.getViewContext().getUniqueId();
			HttpServletRequest request=tableContext.getRequest();
			// The user id is read for every cell but compared only in the package-action branch,
			// against the package owner's id.
			Long userID=SYMClientUtil.getCurrentlyLoggedInUserID(request);
			String isExport = request.getParameter("isExport");
			// The checkbox value joins the package id and the OS code with a colon, so package 42
			// on Windows yields "42:1". Exports never reach here because checkIfColumnRendererable
			// drops this column.
			if (columnalais.equals("AaaUser.USER_ID")) {
				Long packId = (Long)tableContext.getAssociatedPropertyValue("SWPackage.PACKAGE_ID");
				Integer package_os = (Integer)tableContext.getAssociatedPropertyValue("SWPackage.OS_PLATFORM");
				String radioButton="<input type=\"checkbox\" value=\""+packId+":"+package_os+"\" name=\"selectPackage\" onclick=\"setSelectHead(this.checked)\">";
				columnProperties.put("VALUE", radioButton);

			} else if (isExport == null && columnalais.equals("SWPackage.PACKAGE_ID")) {
				if(data != null){
					long package_id=(Long)data;
					Integer package_os=(Integer)tableContext.getAssociatedPropertyValue("SWPackage.OS_PLATFORM");
					// The owner id is read through toString and parsed, so a missing
					// SWPackageToDCUserRel.DC_USER_ID throws, and the catch renders "--".
					Long tempUserId = Long.valueOf(tableContext.getAssociatedPropertyValue("SWPackageToDCUserRel.DC_USER_ID").toString());
					Boolean isAllCustomer = (Boolean)tableContext.getAssociatedPropertyValue("SWPackage.IS_FOR_ALL_CUSTOMERS");
					String packageName = (String)tableContext.getAssociatedPropertyValue("SWPackage.PACKAGE_NAME");
					boolean isCreatedFromTemplate = (Boolean)tableContext.getAssociatedPropertyValue("SWPackage.IS_CREATED_FROM_TEMPLATE");
					boolean isAdminUser = true;
					String isSameUser = "";
					// The admin and same-user checks run only for MSP setups with all-customer
					// packages. Otherwise isAdminUser stays true and isSameUser stays empty, which
					// reaches packageAction as ''.
					if(isAllCustomer && CustomerInfoUtil.getInstance().isMSP()){
						isAdminUser = SYMClientUtil.isUserInAdminRole(tableContext.getRequest());
						isSameUser = "false";//No I18N
						if(tempUserId.equals(userID)){
							isSameUser = "true";//No I18N
						}
					}
					boolean isSuperAdminUser = SYMClientUtil.isUserInAdminRole(request);
					// Only the package name passes through encodeJsString, because it is free text
					// placed inside a single-quoted JavaScript argument. The id, OS code and
					// booleans are concatenated as they are.
					String action = "<a href=\"javascript:packageAction('"+package_id+"','"+package_os+"','"+isAdminUser+"','"+isSameUser+"','"+encodeJsString(packageName)+"','"+isAllCustomer+"','"+isSuperAdminUser+"')\"  nowrap><img src=\"/images/action_dropdown.png\"  width=\"20\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" ></a>";
					columnProperties.put("VALUE", action);
				}
			} else if (columnalais.equals("SWPackage.OS_PLATFORM") || columnalais.equals("PMPatchType.PLATFORM_ID")) {
				if(data != null){
					int type=(Integer)data;
					String imgName = "/images/windows.png";
					if (type == WINDOWS) {
						data = I18N.getMsg("dc.common.WINDOWS");
					} else if (type == MAC) {
						data = I18N.getMsg("dc.common.MAC");
						imgName = "/images/mac_icon.png";
					} else if (type == LINUX) {
						data = I18N.getMsg("dc.common.LINUX");
						imgName = "/images/linux_icon.png";
					}
					String displayValue = (String)data;
					// On screen, the name is prefixed with the platform icon. Exports keep only
					// the localized name.
					if(isExport == null){
						displayValue = "<img src='"+imgName+"'>&nbsp;"+data;
					}
					columnProperties.put("VALUE", displayValue);
				}
			} else if(viewName.equalsIgnoreCase("MSIRepositoryView") && columnalais.equals("AutoUpdateEnabledSW.SOFTWARE_ID")){
				//AutoUpdateEnabledSW.SOFTWARE_ID value represents whether the software update is enabled or not
				Integer package_os = (Integer)tableContext.getAssociatedPropertyValue("SWPackage.OS_PLATFORM");
				Boolean isCreatedFromTemplate = (Boolean)tableContext.getAssociatedPropertyValue("SWPackage.IS_CREATED_FROM_TEMPLATE");
				String displayValue = "<a target=\"_blank\" href=\"/swPkgSettings.do?actionToCall=showAutoUpdateSettingsPage&SW_TAB=true\">&nbsp"+I18N.getMsg("dc.sd.package.autoupdate_not_enabled")+"</a>";
				// package_os and isCreatedFromTemplate are unboxed here, so a null in either
				// throws and the cell falls back to "--".
				if((package_os.intValue() == WINDOWS && !isCreatedFromTemplate) || package_os.intValue()==MAC || package_os.intValue()==LINUX){
					displayValue = I18N.getMsg("dc.wol.wolTrans.NOT_AVAILABLE");
				}
				if(data != null){
					String imgName = "/images/succes.png";
					displayValue = I18N.getMsg("dc.inv.ENABLED_RULE");
					if(isExport == null){
						displayValue = "<img src='"+imgName+"' width=\"12\" vspace=\"0\" hspace=\"2\" >&nbsp;"+displayValue;
					}
				}
				columnProperties.put("VALUE", displayValue);
			} else if(columnalais.equals("PatchToFlavor.FLAVORID")){
				if(data != null){
					int type = (Integer)data;
					String imgName = "/images/windows.png";
					if (type == WINDOWS) {
						data = I18N.getMsg("dc.common.WINDOWS");
					} else if (type == MAC) {
						data = I18N.getMsg("dc.common.MAC");
						imgName = "/images/mac_icon.png";
					} else if (type == LINUX) {
						data = I18N.getMsg("dc.common.LINUX");
						imgName = "/images/linux_icon.png";
					} else if (type == UBUNTU) {
						data = I18N.getMsg("dc.common.UBUNTU");
						imgName = "/images/ubuntu_icon.png";
					} else if (type == DEBIAN) {
						data = I18N.getMsg("dc.common.DEBIAN");
						imgName = "/images/debian_icon.png";
					}
					String displayValue = (String)data;
					if(isExport == null){
						displayValue = "<img src='"+imgName+"'>&nbsp;"+data;
					}
					columnProperties.put("VALUE", displayValue);
				}
			}else if (columnalais.equals("SWPackage.PACKAGE_TYPE")) {
				if(data != null){
					int type=(Integer)data;
					if (type == WINDOWS_INSTALLER_PACKAGE) {
						data = I18N.getMsg("dc.common.MSI_MSP");
					} else if (type == WINDOWS_INSTALLER_PATCH) {
						data = I18N.getMsg("dc.sd.common.msiexec_exe");
					} else if (type == MAC_PACKAGE) {
						data = I18N.getMsg("dc.common.Mac_Package");
					} else if (type == UBUNTU_PACKAGE) {
						data = I18N.getMsg("dc.common.Ubuntu_Package");
					} else if (type == DEBIAN_PACKAGE) {
						data = I18N.getMsg("dc.common.Debian_Package");
					}
					columnProperties.put("VALUE", data);
				}
			} else if (columnalais.equals("SWPkgLicenseDetails.PACKAGE_LICENSE_TYPE")) {
				Long packId=(Long)tableContext.getAssociatedPropertyValue("SWPackage.PACKAGE_ID");
				String defaultSelected = "";
				String commercialSelected = "";
				String nonCommercialSelected = "";
				if(data != null){
					int type=(Integer)data;
					if (type == 2) {
						data = I18N.getMsg("dc.common.NON_HYPHEN_COMMERCIAL");
						nonCommercialSelected = "selected";
					} else if (type == 1) {
						data = I18N.getMsg("dc.inv.sw.COMMERCIAL");
						commercialSelected = "selected";
					} else {
						data = I18N.getMsg("dc.common.UNKNOWN");
						defaultSelected = "selected";
					}
					if(isExport == null){
						// Element ids carry the package id as a suffix, as in LIC_SELECT_42, so
						// the hover and change handlers find only this row's label, edit icon and
						// hidden select.
						data = "<div id='LIC_OUTER_SPAN_"+packId+"' onmouseover='showEditOption(\""+packId+"\")' onmouseout='hideEditOption(\""+packId+"\")'><span id='LIC_INNER_SPAN_"+packId+"' class='bodytext'> "+data+"</span>&nbsp;&nbsp;<img id=\"LIC_EDITIMG_"+packId+"\" onclick=\"showPkgDropDownOptions('"+packId+"')\" class=\"hide\" src=\"/images/modify.png\" border=\"0\" width=\"12\" height=\"12\" align=\"absmiddle\" ></div>";
						data = data+"<select id='LIC_SELECT_"+packId+"' onchange='changeDropDownValue(\""+packId+"\")' class='hide' >"+
						" </option> <option value='1' "+commercialSelected+">"+I18N.getMsg("dc.inv.sw.COMMERCIAL")+"</option>"+
						" <option value='2' "+nonCommercialSelected+">"+I18N.getMsg("dc.common.NON_COMMERCIAL")+"</option> </select>"; 
					}
					columnProperties.put("VALUE", data);
				}
			}  else if(viewName.equalsIgnoreCase("PackageCreationStatusView") && columnalais.equals("AutoUpdateEnabledSW.SOFTWARE_ID") ){
				Integer platformID=(Integer)tableContext.getAssociatedPropertyValue("PMPatchType.PLATFORM_ID");
				Long packId =  (Long)tableContext.getAssociatedPropertyValue("PackageExtn.PATCHID");
				Long swId = (Long)tableContext.getAssociatedPropertyValue("Software.SOFTWARE_ID");
				if(platformID == WINDOWS && swId!=null){
					boolean isEnabled = false;
					int value = 0;
					if(data!=null){
						isEnabled = true;
						value = 1;
					}
					// A checkbox to enable auto-update is offered only on screen and only while
					// auto-update is off. On export, a disabled row is written as not enabled.
					if(isExport == null && !isEnabled){
						data = "<div id='"+packId+"'>"
										+ "<input type='checkbox' value='0' id='enableAutoUpdate_"+packId+"' onclick='enableAutoUpdateSetting("+swId+","+packId+");'/><span id='autoSpan'>Update Automaticaly</span>"
										+ "</div>";
					}else if(isEnabled){
						String msgdata = I18N.getMsg("dc.inv.ENABLED_RULE");
						data = "<img src='/images/succes.png' width=\"12\" vspace=\"0\" hspace=\"2\" >&nbsp;"+msgdata;
					}else{
						data = I18N.getMsg("dc.sd.package.autoupdate_not_enabled");
					}
				}else{
					data = I18N.getMsg("dc.wol.wolTrans.NOT_AVAILABLE");
				}
				columnProperties.put("VALUE", data);
			}else if(viewName.equalsIgnoreCase("PackagesStatusView") && columnalais.equals("AutoUpdateEnabledSW.SOFTWARE_ID") ){
				Integer platformID=(Integer)tableContext.getAssociatedPropertyValue("PMPatchType.PLATFORM_ID");
				Long packId =  (Long)tableContext.getAssociatedPropertyValue("PackageExtn.PATCHID");
				Long swId = (Long)tableContext.getAssociatedPropertyValue("Software.SOFTWARE_ID");
				String displayValue = I18N.getMsg("dc.sd.package.autoupdate_not_enabled");
				if(platformID!=WINDOWS){
					displayValue = I18N.getMsg("dc.wol.wolTrans.NOT_AVAILABLE");
				}else if(data!=null){
					String msgdata = I18N.getMsg("dc.inv.ENABLED_RULE");
					displayValue = "<img src='/images/succes.png' width=\"12\" vspace=\"0\" hspace=\"2\" >&nbsp;"+msgdata;
				}
				columnProperties.put("VALUE", displayValue);
			}
			else if(columnalais.equals("SWPackage.PACKAGE_PATH")){
				Boolean trimColumn = (Boolean) tableContext.getRequest().getAttribute("trimColumn");
				// A missing attribute means no trimming.
				trimColumn = trimColumn == null ? false : trimColumn;

				String fileFolderPath = (String)data;
				Integer type=(Integer)tableContext.getAssociatedPropertyValue("SWPackage.PACKAGE_TYPE");
				Integer isUrlOption = (Integer)tableContext.getAssociatedPropertyValue("SWPackage.HTTP_URL_OPTION");
				// HTTP URL packages of the Windows installer type show ROOT_PATH and return at
				// once. This skips MESSAGE_DISPLAYER and the AssociatedConfigurationView block. A
				// null HTTP_URL_OPTION or PACKAGE_TYPE throws here and ends in "--".
				if(isUrlOption.equals(1) && type.equals(WINDOWS_INSTALLER_PACKAGE)){
					String folderName = (String)tableContext.getAssociatedPropertyValue("SWPackage.ROOT_PATH");

					// Values longer than 24 characters are split. TRIMMED_VALUE keeps the first 23
					// characters plus "...", so a 30-character name displays as 26 characters.
					// ACTUAL_VALUE holds the full encoded text with each backslash doubled, so
					// C:\pkg becomes C:\\pkg.
					if(trimColumn && (folderName.length() > 24)) {
						columnProperties.put("VALUE", "");
						columnProperties.put("ACTUAL_VALUE", encodeHtml(folderName).replace("\\", "\\\\"));
						columnProperties.put("TRIMMED_VALUE", encodeHtml(folderName.substring(0, 23))+"...");
					} else {
						columnProperties.put("VALUE", isExport == null ? encodeHtml(folderName) : folderName);
						columnProperties.put("TRIMMED_VALUE", "");
						columnProperties.put("ACTUAL_VALUE", "");
					}
					return;
				}
				// Falls back from the package path to the install parameters and then to the
				// uninstall command. If all three are null and trimming is on, length() throws and
				// the cell shows "--". Without trimming, VALUE becomes null on screen.
				if(fileFolderPath == null || fileFolderPath.equals("")){
					fileFolderPath = (String)tableContext.getAssociatedPropertyValue("SWPackageInstall.INSTALL_CMD_PARAMS");
				}
				if(fileFolderPath == null || fileFolderPath.equals("")){
					fileFolderPath = (String)tableContext.getAssociatedPropertyValue("SWPackageUninstall.UNINSTALL_CMD");
				}
				// Set only on the non-URL path and before the trim decision, so both display modes
				// carry the same message-displayer name.
				columnProperties.put("MESSAGE_DISPLAYER", "customShowMessage");
				if(trimColumn && (fileFolderPath.length() > 24)) {
					columnProperties.put("VALUE", "");
					columnProperties.put("TRIMMED_VALUE", encodeHtml(fileFolderPath.substring(0, 23))+"...");
					columnProperties.put("ACTUAL_VALUE", encodeHtml(fileFolderPath).replace("\\", "\\\\"));
				} else {
					columnProperties.put("VALUE", isExport == null ? encodeHtml(fileFolderPath) : fileFolderPath);
					columnProperties.put("TRIMMED_VALUE", "");
					columnProperties.put("ACTUAL_VALUE", "");
				}
			}else if(columnalais.equals("PackageExtn.PATCHID")){
				long preDefinedPackID=(Long)data;
				String columnValue = "";
				ViewContext viewCtx = tableContext.getViewContext();
				if(viewCtx.getUniqueId().equals("ApplicationDetailsView")){
					Integer automated_status=(Integer)tableContext.getAssociatedPropertyValue("PackageExtn.AUTOMATED_STATUS");
					// Status 3 shows only the how-to document link. Every other status lists
					// downloadable files. A null status throws on unboxing.
					if(automated_status != 3){
						columnValue = "<span class=\"bodytext\">";
						StringBuilder columnValueBuilder = new StringBuilder(columnValue);
						// The returned DataObject holds rows of both joined tables. They are read
						// table by table: all patch-location links first, then dependency-file
						// links, each followed by <br>.
						DataObject dataObj = getExecutableLocation(preDefinedPackID);
						Iterator iter= dataObj.getRows("PMPatchLocation");
						while(iter.hasNext()){
							Row row = (Row) iter.next();
							String executableName = (String)row.get("PATCHNAME");
							String downloadURL = (String)row.get("PATH");
							columnValueBuilder.append("<a href=\"").append(downloadURL)
									.append("\" onClick=\"window.open('").append(downloadURL)
									.append("');return false;\">").append(executableName).append("</a><br>");
						}
						Iterator depFileiter = dataObj.getRows("DeploymentFileDetails");
						while(depFileiter.hasNext()){
							Row depFileRow = (Row) depFileiter.next();
							String depFile = (String)depFileRow.get("FILE_NAME");
							String depFileUrl = (String)depFileRow.get("DOWNLOAD_URL");
							columnValueBuilder.append("<a href=\"").append(depFileUrl)
									.append("\" onClick=\"window.open('").append(depFileUrl)
									.append("');return false;\">").append(depFile).append("</a><br>");
						}
						columnValueBuilder.append("</span>");
						columnValue = columnValueBuilder.toString();	
					}
					else{
						String doc_url = (String) tableContext.getAssociatedPropertyValue("PatchHowToLink.HOWTO_URL");
						columnValue = "<span class=\"bodytext\"><a href=\""+doc_url+"\" target=\"_blank\" />"+I18N.getMsg("dc.sd.templates.view.how_to_doc")+"</a></span>";
					}
				}
				else{
					Integer automated_status=(Integer)tableContext.getAssociatedPropertyValue("PackageExtn.AUTOMATED_STATUS");
					// The checkbox is enabled only while no package exists for the template and
					// the status is not 3. The checkbox name differs in
					// UpgradeAutomatedPackagesView, so the two views' forms collect separate
					// selections.
					if((tableContext.getAssociatedPropertyValue("SWPackage.PACKAGE_NAME")==null) && (automated_status != 3)){
						if(viewName.equalsIgnoreCase("UpgradeAutomatedPackagesView")){
							columnValue = "<input type=\"checkbox\" value=\""+preDefinedPackID+"\" name=\"upgradeCheckPackage\" onclick=\"\">";
						} else {
							columnValue = "<input type=\"checkbox\" value=\""+preDefinedPackID+"\" name=\"checkPackage\" onclick=\"\">";
						}
					}
					else{
						columnValue = "<input type=\"checkbox\" disabled>";
					}
				}
				columnProperties.put("VALUE", columnValue);
			}else if(columnalais.equals("PackageExtn.PACKAGE_SIZE")){
				// Null sizes leave the superclass value. Zero shows "--". Otherwise Commons IO
				// rounds down to whole units, so 1,572,864 bytes displays as "1 MB".
				if(data != null){
					Long dataSize = (Long)data;
					if(dataSize == 0){
						columnProperties.put("VALUE", "--");
					}else{
						columnProperties.put("VALUE", FileUtils.byteCountToDisplaySize((Long)data));
					}
				}
			}else if(columnalais.equals("Collection.COLLECTION_ID")){
				String colval = "";
				// Without the SWDeploy_Write role, or on export, the cell is an empty string.
				if(isExport == null && request.isUserInRole("SWDeploy_Write")){
					// The id comes from the associated row value rather than data, while data only
					// decides whether a checkbox is drawn at all.
					long collection_id=(Long)tableContext.getAssociatedPropertyValue("Collection.COLLECTION_ID");
					Boolean isAdmin = request.isUserInRole("All_Managed_Computer");
					Long user_ID=(Long)tableContext.getAssociatedPropertyValue("AaaUser.USER_ID");
					if(data!=null){
						ArrayList adminUserList =(ArrayList) request.getAttribute("adminUserList");
						ArrayList excludeROCGUserID =  (ArrayList) request.getAttribute("excludeROCGUserID");
						ArrayList excludecollID =  (ArrayList) request.getAttribute("excludecollID");
						// Users without All_Managed_Computer get a disabled box if any of the
						// three request-attribute lists is missing, or if it contains this user or
						// collection. These lists must be set on the request before rendering, or
						// such users can never select a row.
						if(!isAdmin && (adminUserList == null || adminUserList.contains(user_ID) || excludeROCGUserID == null || excludeROCGUserID.contains(user_ID) 
								|| excludecollID == null || excludecollID.contains(collection_id) )   )
						{
							colval = "<input type=\"checkbox\" disabled=\"true\" name=\"object_list_disable\" >";
						}
						else	
						{
							colval = "<input type=\"checkbox\" value=\""+collection_id+"\" name=\"object_list\" onclick=\"javascript:selectObject(this.checked)\">";
						}
					}
				}
				columnProperties.put("VALUE", colval);
			}else if (columnalais.equals("PatchPkgCreationSummary.CREATION_STATUS")) {
				String status="";
				Integer automated_status=(Integer)tableContext.getAssociatedPropertyValue("PackageExtn.AUTOMATED_STATUS");
				if(data==null){
					status = I18N.getMsg("dc.common.status.yet_to_start");
				}else if((Integer)data==0){
					if(tableContext.getAssociatedPropertyValue("SWPackage.PACKAGE_NAME")==null){
						status = I18N.getMsg("dc.common.status.yet_to_start");
					}else{
						status = I18N.getMsg("dc.common.COMPLETED");
					}
				}else if((Integer)data==1){
					status = "<img src=\"/images/s_progressbar.gif\" width=\"16\" height=\"16\" hspace=\"2\" vspace=\"0\" align=\"left\" /> "+I18N.getMsg("dc.db.config.status.in_progress");
				}else{
					// The tracking code from the product's general properties is appended as the
					// link's query string.
					String kbLink = "http://www.product-vendor.example/products/desktop-central/software_installation_error_while_downloading_binaries.html?"+ProductUrlLoader.getInstance().getGeneralProperites().getProperty("trackingcode");				
					status = I18N.getMsg("dc.db.config.status.failed")+"&nbsp;&nbsp;<a href=\""+kbLink+"\" style=\"color: rgb(0, 0, 204);\" target=\"_blank\" >"+I18N.getMsg("dc.common.READ_KB")+"</a>";
				}
				if(automated_status == 3){
					status = "--";
				}
				columnProperties.put("VALUE", status);
			}else if (columnalais.equals("PatchUninstallDetails.SWITCH")) {
				Integer platform=(Integer)tableContext.getAssociatedPropertyValue("PMPatchType.PLATFORM_ID");
				// platform is unboxed in the comparison, so a null platform throws and the cell
				// becomes "--".
				if(platform==MAC){
					long preDefinedPackID=(Long)tableContext.getAssociatedPropertyValue("PackageExtn.PATCHID");
					DataObject dataObj = getMacUninstallFilesList(preDefinedPackID);
					Iterator iter= dataObj.getRows("PatchUninstallDetails");
					String columnValue = "<span class=\"bodytext\">";
					StringBuilder columnValueBuilder = new StringBuilder(columnValue);
					while(iter.hasNext()){
						Row row = (Row) iter.next();
						String uninstallFilePath = (String)row.get("PATH");
						columnValueBuilder.append(encodeHtml(uninstallFilePath)).append("<br>");
					}
					columnValueBuilder.append("</span>");
					columnValue = columnValueBuilder.toString();
					String uninstallString = columnValue;
					columnProperties.put("VALUE", uninstallString);
				}else{
					if(data != null){
						String unisntallWindowsStr = data.toString();
						// An empty switch becomes "--". A non-empty one is encoded only on screen,
						// so exports keep the raw text.
						if(unisntallWindowsStr.equals("")){
							unisntallWindowsStr = "--";
						} else if(isExport == null){
							unisntallWindowsStr = encodeHtml(unisntallWindowsStr);
						}
						columnProperties.put("VALUE",unisntallWindowsStr);
					}
				}
			}else if (columnalais.equals("PackageExtn.AUTOMATED_STATUS")) {
				String status="";
				Integer automated_status=(Integer)tableContext.getAssociatedPropertyValue("PackageExtn.AUTOMATED_STATUS");
				if(automated_status == 3){
					status = I18N.getMsg("dc.common.MANUAL");
				}else{
					status = I18N.getMsg("dc.common.AUTOMATIC");
				}
				columnProperties.put("VALUE", status);
			}
			else if( (viewName.equalsIgnoreCase("AutomatedPackagesView") || viewName.equalsIgnoreCase("UpgradeAutomatedPackagesView"))  
					&& columnalais.equals("SWPackage.PACKAGE_NAME") ){
				String actionString = "";
				String functionToCall = null;
				String doc_url = null;
				if(data==null){
					if(tableContext.getRequest().isUserInRole("SWDeploy_Write")){
						actionString = I18N.getMsg("dc.sd.templates.create_package");
						// PackageCreationTask reports process-wide state, so only one package can
						// be created at a time. While it is busy, the link opens an alert instead.
						// The message depends on whether the running creation is this template,
						// compared case-insensitively as strings.
						if(!PackageCreationTask.isInProgress()){
							functionToCall = "\"createSinglePackage("+tableContext.getAssociatedPropertyValue("PackageExtn.PATCHID")+");return false;\"";
						}
						else{
							String creatingPackage = PackageCreationTask.getPackageID();
							String thisPackage = tableContext.getAssociatedPropertyValue("PackageExtn.PATCHID").toString();
							String message = "";
							if(creatingPackage.equalsIgnoreCase(thisPackage)){
								message = I18N.getMsg("dc.sd.templates.package_creation_already_in_progress");
							}
							else{
								PackageCreationTask.getPackageName();
								message = I18N.getMsg("dc.sd.templates.package_creation_message1");
							}
							String alertHeading =  I18N.getMsg("dc.common.ALERT");
							functionToCall = "\"showAlertLayerModal('"+message+"');return false;\"";

						}
						Integer automated_status=(Integer)tableContext.getAssociatedPropertyValue("PackageExtn.AUTOMATED_STATUS");
						// Status 3 replaces any create action with a learn-more link. Clearing
						// functionToCall makes the code below emit actionString without wrapping
						// it in another anchor.
						if(automated_status == 3){
							functionToCall = null;
							doc_url = (String) tableContext.getAssociatedPropertyValue("PatchHowToLink.HOWTO_URL");
							actionString = "<span class=\"bodytext\"><a href=\""+doc_url+"\" target=\"_blank\" />"+I18N.getMsg("dc.common.LEARN_MORE")+"</a></span>";
						}
					}else{
						// Users without write permission get plain text and no link.
						actionString = I18N.getMsg("dc.common.not_authorized");
					}
				}else{
					actionString = I18N.getMsg("dc.sd.templates.go_to_package");
					// The existing package name goes through encodeJsString because goToPackage
					// takes it as a single-quoted literal.
					functionToCall = "\"goToPackage('"+encodeJsString(data)+"');return false;\"";
				}
				String columnValue = "";
				if(functionToCall != null){
					// functionToCall already includes its own double quotes and "return false",
					// which keeps the empty href from reloading the page.
					columnValue = "<span class=\"bodytext\"><a href=\"\" onclick="+functionToCall+">"+actionString+"</a></span>";
				}else{
					columnValue = actionString;
				}
				columnProperties.put("VALUE", columnValue);
			}
			else if(columnalais.equals("PackageExtn.EXTENSION")){
				String packageType = "Unknown";
				if(((Integer)data).intValue() == 0){
					packageType = I18N.getMsg("dc.sd.common.msiexec_exe");
				}
				else if(((Integer)data).intValue() == 1){
					packageType = I18N.getMsg("dc.common.MSI");
				}
				else if(((Integer)data).intValue() == 2){
					packageType = I18N.getMsg("dc.common.Mac_Package");
				}else if(((Integer)data).intValue() == 3){
					Integer flavorId=(Integer)tableContext.getAssociatedPropertyValue("PatchToFlavor.FLAVORID");
					if(flavorId== UBUNTU){
						packageType = I18N.getMsg("dc.common.Ubuntu_Package");
					}else{
						packageType = I18N.getMsg("dc.common.Debian_Package");
					}
				}
				columnProperties.put("VALUE", packageType);
			}	
			else if(columnalais.equals("Patch.PATCHNAME")){
				columnProperties.put("VALUE",
						"<span class=\"bodytext\"><a href=\""+
						tableContext.getAssociatedPropertyValue("AppLocation.DOWNLOAD_URL")+"\" onClick=\"window.open('"+
						tableContext.getAssociatedPropertyValue("PMPatchLocation.PATH")+"');return false;\">" +
						data+"</a></span>");
			}
			else if(columnalais.equals("ISwitch.VALUE")){
				if(data != null){
					// For non-MSI packages, the executable file name is prefixed with a space, so
					// "setup.exe" and "/S" render as "setup.exe /S". MSI packages show "--". A
					// null extension throws on unboxing.
					boolean isMSI = ((Integer)tableContext.getAssociatedPropertyValue("PackageExtn.EXTENSION")) == 1;
					if(!isMSI){
						Object executableName = null;
						String executableFile = (String)tableContext.getAssociatedPropertyValue("PatchExecutableFile.EXECUTABLEFILENAME");
						data=executableFile+" "+data;
						if(isExport == null){
							data = encodeHtml(data.toString());
						}
					} 
					else{
						data = "--";
					}
					columnProperties.put("VALUE", data);
				}
			}
			else if(columnalais.equals("PackageExtn.SOFTWARE_TYPE")){
				// Uses the same 1 and 2 mapping as the license column, but without the inline
				// editor, and never adds markup for the screen.
				if(data != null){
					int type = (Integer)data;
					if ( type == 2) {
						data = I18N.getMsg("dc.common.NON_HYPHEN_COMMERCIAL");
					} else if (type == 1) {
						data = I18N.getMsg("dc.inv.sw.COMMERCIAL");
					} else {
						data = I18N.getMsg("dc.common.UNKNOWN");
					}
					columnProperties.put("VALUE", data);
				}
			}
			// Runs after the chain whatever branch matched. Its column names appear in no branch
			// above, so it only fills cells that the chain left untouched.
			if(viewName.equalsIgnoreCase("AssociatedConfigurationView")){
				if(columnalais.equals("Collection.COLLECTION_TYPE")){
					if(data != null){
						String type = "";
						int configType = ((Integer)data).intValue();
						// On screen, codes 1 and 2 get a computer or user icon and any other code
						// stays empty. On export, 1 is computer and every other code is user.
						if(isExport==null){
							if(configType==1){
								type = "<img src=\"/images/browser_computer.png\" width=\"16\" height=\"16\" align=\"absmiddle\" alt=\"Computer Configuration\" title=\""+I18N.getMsg("dc.image.getstart.compconfig")+"\">";
							}else if(configType==2){
								type = "<img src=\"/images/browser_user.png\" width=\"16\" height=\"16\" align=\"absmiddle\" alt=\"User Configuration\" title=\""+I18N.getMsg("dc.image.getstart.userconfig")+"\">";
							}
						}else{
							if(configType == 1){
								type = I18N.getMsg("dc.common.COMPUTER");
							}else{
								type = I18N.getMsg("dc.common.USER");
							}
						}
						columnProperties.put("VALUE", type);
					}
				}
				else if(columnalais.equals("StatusLabel")){
					String statusStr = "";
					String reportModule = request.getParameter("reportModule");
					if(reportModule == null){
						reportModule = "";
					}
					if(isExport==null){
						String statusImage = (String)tableContext.getAssociatedPropertyValue("StatusImage");
						if(data != null){
							// data holds a message key, which is translated here. The image path
							// comes from the row's StatusImage value.
							data = I18N.getMsg(data.toString());
							statusStr = "<img src=\""+statusImage+"\" width=\"13\" height=\"13\" align=\"absmiddle\">&nbsp;";
							statusStr = statusStr+data;
						}
					}else{
						// On export, a null status throws in toString, and the catch renders "--".
						statusStr = statusStr+I18N.getMsg(data.toString());	
					}
					columnProperties.put("VALUE", statusStr);
				}
			}
		}catch (Exception ex) {
			logger.log(Level.WARNING,"Exception occured while rendering cell value for software repository columns ",ex);
			HashMap columnProperties= tableContext.getRenderedAttributes();
			columnProperties.put("VALUE", "--");
		}
	}

	/**
	 * Loads the patch's file locations for the given patch id, limited to LANGUAGEID 0 or 1. Left
	 * joins add any dependency files through PatchToDepFiles. The result holds rows of both
	 * tables, and renderCell reads each table separately.
	 */
	private DataObject getExecutableLocation(long packID) throws Exception 
	{
		SelectQuery selectQuery= new SelectQueryImpl(new Table("PMPatchLocation")); 
		// Both joins are left joins, so a patch without dependency files still returns its
		// location rows.
		Join depRelJoin = new Join("PMPatchLocation", "PatchToDepFiles", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.LEFT_JOIN);
		Join depJoin = new Join("PatchToDepFiles", "DeploymentFileDetails", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, Join.LEFT_JOIN);

		selectQuery.addJoin(depRelJoin);
		selectQuery.addJoin(depJoin);

		Column appLocationColumn = new Column("PMPatchLocation", "*");
		Column depFileColumn = new Column("DeploymentFileDetails", "*");
		// PatchToDepFiles.PATCHID is selected as well, presumably so the persistence layer can
		// relate dependency-file rows back to the patch.
		Column depFileRelColumn = new Column("PatchToDepFiles", "PATCHID");

		ArrayList colList = new ArrayList();
		colList.add(appLocationColumn);
		colList.add(depFileColumn);
		colList.add(depFileRelColumn);
		
		selectQuery.addSelectColumns(colList);
		Criteria packCriteria = new Criteria(Column.getColumn("PMPatchLocation","PATCHID"),packID,QueryConstants.EQUAL);
		Criteria langCriteria= new Criteria(Column.getColumn("PMPatchLocation","LANGUAGEID"), new Integer[] { 0, 1 }, QueryConstants.IN);
		selectQuery.setCriteria(packCriteria.and(langCriteria));
		DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
		
		return dataObject;
	}	
	/**
	 * Escapes the five HTML-special characters so the value is safe in text and in quoted
	 * attributes. For example, a<b"c becomes a&lt;b&quot;c. Null is returned unchanged.
	 */
	private static String encodeHtml(String value)
	{
		if(value == null){
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for(char c : value.toCharArray()){
			switch(c){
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

	private static String encodeJsString(Object value)
	{
		String str = String.valueOf(value);
		StringBuilder sb = new StringBuilder(str.length());
		for(char c : str.toCharArray()){
			if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' '){
				sb.append(c);
			} else {
				// The four lowercase hex digits cover any char value. A character outside the
				// Basic Multilingual Plane arrives as two surrogate chars and yields two escapes.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Loads all columns of UninstallPatchRel for one patch id, left-joined to
	 * PatchUninstallDetails on UNINSTALL_TYPE_ID. The PatchUninstallDetails rows supply the Mac
	 * uninstall paths listed by renderCell.
	 */
	private DataObject getMacUninstallFilesList(long packID) throws Exception 
	{
		SelectQuery sq=new SelectQueryImpl(new Table("UninstallPatchRel"));
		// The null table name with "*" selects the columns of every table in the query, including
		// the joined one.
		sq.addSelectColumn(Column.getColumn(null,"*"));
		Join uninstallJoin = new Join("UninstallPatchRel","PatchUninstallDetails",new String[]{"UNINSTALL_TYPE_ID"},new String[]{"UNINSTALL_TYPE_ID"},Join.LEFT_JOIN);
		sq.addJoin(uninstallJoin);
		Criteria criteria = new Criteria(Column.getColumn("UninstallPatchRel","PATCHID"),packID,QueryConstants.EQUAL);
		sq.setCriteria(criteria);
		DataObject dataobject = SyMUtil.getPersistence().get(sq);
		return dataobject;
	}
}
