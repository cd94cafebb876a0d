package com.adventnet.sym.webclient.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.swpackage.SDConstants;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.SWPrePostPackageHandler;
import com.adventnet.sym.server.swpackage.SWPredefPackageQry;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;

public class SWPackageAction extends DispatchAction implements SDConstants{
	Logger out = Logger.getLogger("SWDeploymentLogger");
	
	/**
	 * Method for getting the SWPackage details.
	 */
	public ActionForward populateBean(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		SWPackageHandler handler = SWPackageHandler.getInstance();
		Long customerID = MSPWebClientUtil.getCustomerID(request);
		// A customer ID of null or 0 counts as no customer added.
		if(customerID != null && !customerID.equals(0L)){
			request.setAttribute("customerAdded", "true");
		}
		else{
			request.setAttribute("customerAdded", "false");
		}
		String isSaveAs  = request.getParameter("isSaveAs");
    	if(isSaveAs != null && isSaveAs.equals("true")){
    		request.setAttribute("isSaveAs", "true");
    	}
		SWPackageUtil.getInstance().setSDSyncParameters(request);
		SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
		Long userId = SYMConfigUtil.getUserID(request);
		String showArrow = SyMUtil.getUserParameter(userId, "sd_show_config_arrow");
		// With no saved user preference, the config arrow defaults to shown.
		request.setAttribute("showConfigArrow", (showArrow == null) ? "true" : showArrow);
		addRequestParams(request);
		String isExe=request.getParameter("IS_EXE_PACKAGE");
		request.getSession().setAttribute("selectedTab","SWDeploy");
		request.setAttribute("selectedTreeElem","MsiInv");
		if(isExe!=null && isExe.equals("true")){
			request.setAttribute("IS_EXE_PACKAGE", isExe);
		}
		String sw_tab= request.getParameter("SW_TAB");
		if(sw_tab!=null && sw_tab.equals("true")) {
			request.setAttribute("SW_TAB", sw_tab);
		}
		String isFromPackList = request.getParameter("isFromPackList");
		if(isFromPackList!=null && !isFromPackList.equals("")){
			request.setAttribute("isFromPackList",isFromPackList);
		}
		request.getParameter("sharedpathlink");
		String searchPkgName=request.getParameter("searched_pkgName");
		String isPkgwithDoc= request.getParameter("isPkgwithDoc");
		if(isPkgwithDoc!=null && isPkgwithDoc.equals("true")){
			String pkgId=request.getParameter("pkgId");
			String urlLink=handler.getHowToUrlforPkgId(pkgId);
			request.setAttribute("urlLink",urlLink);
		}
		if(searchPkgName !=null && !searchPkgName.equals("")){
			request.setAttribute("searchPkgName",searchPkgName);
		}
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		boolean isSWAdminUser = request.isUserInRole("SWDeploy_Admin");
		// The all-customer package flag from the request is honoured only for MSP setups or users
		// without the SWDeploy_Admin role.
		if(isMSP || (!isSWAdminUser))
		{
			// Boolean.parseBoolean never returns null, so only the true check matters; a missing
			// or non-"true" parameter gives false and leaves the customer filter attributes
			// untouched.
			Boolean isSplPkg = Boolean.parseBoolean(request.getParameter("isAllCustomerPkg"));
			if(isSplPkg!=null && isSplPkg)
			{
				request.setAttribute("isAllCustomerPkg",true);
				request.setAttribute("customersegmentation","false");
			} 
		}

		MessageProvider msgPro = MessageProvider.getInstance();
		// The flag is cleared only around this lookup and set back to true afterwards, so this
		// message fetch runs with the auto-close count off while later callers see it on; an
		// exception from getPropertiesList would leave it false.
		msgPro.isAutoCloseCountFromBackEnd = false;
		Properties msgProperty = msgPro.getPropertiesList("SWD_ADDPKG_MSG", null, customerID, request);
		msgPro.isAutoCloseCountFromBackEnd = true;
    	request.setAttribute("messageProperties", msgProperty);
		// A non-empty isFromPackList ends the request here, before any package data is loaded, by
		// forwarding to the inventory listing with the software tab selected.
		if(isFromPackList!=null && !isFromPackList.equals(""))
			 return new ActionForward("/inventoryMSI.do?actionToCall=showInventory&SW_TAB=true");
		else
			if(isFromPackList!=null && !isFromPackList.equals(""))
				 return new ActionForward("/inventoryMSI.do?actionToCall=showInventory&SW_TAB=true");
		out.log(Level.FINE,"In populateBean function ActionForm \t:\t"+form);
		String packageID = null;
		request.setAttribute("action","addInventory");

		try{
			DynaActionForm dynaForm = (DynaActionForm)form;
			//Take the respective dyna form based on the Package Type
			DynaActionForm packageForm[] = new DynaActionForm[2];
			DynaActionForm swPackForm = SYMConfigUtil.getDynaActionForm(mapping,"SWPACKAGE"); 
			packageForm[0] = SYMConfigUtil.getDynaActionForm(mapping,"SWPACKAGE");
			packageForm[1] = SYMConfigUtil.getDynaActionForm(mapping,"SWPACKAGE");
			// Default package type is 1 (the MSI path in this code); IS_EXE_PACKAGE=true switches
			// it to 2, and an existing package overrides both with its stored type.
			dynaForm.set("PACKAGE_TYPE",1);

			// IS_EXE_PACKAGE explicitly sets the package type to be EXE
			if(isExe!=null && isExe.equals("true")){
				dynaForm.set("PACKAGE_TYPE",2);
			}
			//set the list of predefined pre/post configs
			SWPrePostPackageHandler.getInstance().getPrePostConfigurationList(request);
			// Both entries are fresh SWPACKAGE forms; only the one chosen by the stored package
			// type is filled, and the other stays empty.
			dynaForm.set("SWPACKAGE",packageForm);
			String pathNW = handler.getSharePathValue(customerID);
			if(pathNW != null && !pathNW.equals("")){
				request.setAttribute("sharePresent", "true");
			}else{
				request.setAttribute("sharePresent", "false");
			}
			
			packageID = request.getParameter("PACKAGE_ID");
			out.log(Level.FINE,"packageID is "+packageID);
			// A non-empty PACKAGE_ID switches the page into modify mode and fills the form from
			// the stored package; without it the page opens empty for adding.
			if(packageID != null && !packageID.equals("")){
				getFileFolderInShare(request);
				request.setAttribute("disablecustomerfilter","true");
				request.setAttribute("action","modifyInventory");
				request.setAttribute("PACKAGE_ID",packageID);
				// A PACKAGE_ID that is not a number throws here and is reported through the outer
				// catch as error 1002.
				Long productID = Long.valueOf(packageID);
				
				//querying details from all the required tables to form the bean
				Column column = Column.getColumn("SWPackage","PACKAGE_ID");
				Criteria criteria = new Criteria(column,productID, 0);
				Boolean setTrue=true;
				Boolean setFalse=false;
				try{
					DataObject savedDO = createSWDataObject(criteria);
					out.log(Level.FINE,"populateBean : Data Object\t:\t"+savedDO);

					// A package ID with no matching rows is reported as error 1004 rather than
					// showing an empty form.
					if(savedDO.isEmpty()){
						out.log(Level.WARNING,"No Such SWPackage data in DB...");
						return SYMClientUtil.handleException(new SyMException(1004,new Exception()),request,mapping,"configFailure");
					}else{
					dynaForm.set("PACKAGE_TYPE",savedDO.getFirstValue("SWPackage", "PACKAGE_TYPE"));
					int packType = (Integer)savedDO.getFirstValue("SWPackage","PACKAGE_TYPE");
					out.log(Level.FINE,"packType\t:\t"+packType);
					if(packType == 1){
						swPackForm = packageForm[0];
					}else{
						swPackForm = packageForm[1];
					}
					out.log(Level.FINE,"swPackForm\t:\t"+swPackForm);
					out.log(Level.FINE,"savedDO\t:\t"+savedDO);
					// Adding the row Package Name, Manufacturer, Vendor to the form
					String packageName=savedDO.getFirstValue("SWPackage", "PACKAGE_NAME").toString();
					String osPlatform = savedDO.getFirstValue("SWPackage", "OS_PLATFORM").toString();
					request.setAttribute("PACKAGE_NAME",packageName);
					request.setAttribute("PACKAGE_OS",osPlatform);
					boolean isAllcustPkg = (Boolean)savedDO.getFirstValue("SWPackage", "IS_FOR_ALL_CUSTOMERS");
					Long sourceCustId = -1L;
					// For save-as of a package that belongs to one customer, the source customer
					// is passed on so the copy can be tied to it; all-customer packages keep -1.
					if(isSaveAs != null && isSaveAs.equals("true") && !isAllcustPkg){
						sourceCustId = Long.valueOf(savedDO.getFirstValue("SWPkgToCustomerRel","CUSTOMER_ID").toString());
						request.setAttribute("sourceCustId", sourceCustId);
					}
					// Outside MSP the stored all-customer flag overrides any value set earlier
					// from the request.
					if(!isMSP) {
						request.setAttribute("isAllCustomerPkg",savedDO.getFirstValue("SWPackage", "IS_FOR_ALL_CUSTOMERS"));
							}
					swPackForm.set("PACKAGE_NAME",packageName);
					swPackForm.set("PACKAGE_MANUFACTURER",savedDO.getFirstValue("SWPackage", "PACKAGE_MANUFACTURER"));
					swPackForm.set("PACKAGE_VERSION",savedDO.getFirstValue("SWPackage", "PACKAGE_VERSION"));
					swPackForm.set("PACKAGE_LANGUAGE",savedDO.getFirstValue("SWPackage", "PACKAGE_LANGUAGE"));
					swPackForm.set("PACKAGE_DESCRIPTION",savedDO.getFirstValue("SWPackage", "PACKAGE_DESC"));
					// TIMEOUTVALUE is stored in milliseconds and shown in whole hours; integer
					// division drops any remainder, so 5400000 ms (1.5 h) is shown as 1.
					Long timeoutValueinHours = ((Long)savedDO.getFirstValue("SWPackage", "TIMEOUTVALUE"))/(3600000L);
					swPackForm.set("TIME_OUT",timeoutValueinHours.toString());
					swPackForm.set("ARCHITECTURE",savedDO.getFirstValue("SWPackage", "ARCHITECTURE").toString());
					swPackForm.set("PACKAGE_LICENSE_TYPE", (Integer)savedDO.getFirstValue("SWPkgLicenseDetails","PACKAGE_LICENSE_TYPE"));

					/** Adding the row compare install arguments, compare uninstall arguments incase of predefined packages.
					*/
					if(packType != 1 && !((Long)savedDO.getFirstValue("SWPackage", "SEARCH_ID")).equals(-1L)){
						DataObject dataObj = new SWPredefPackageQry().searchPredefinedSWPack((Long)savedDO.getFirstValue("SWPackage", "SEARCH_ID")); 
						request.setAttribute("pk_srh_id", (savedDO.getFirstValue("SWPackage", "SEARCH_ID")).toString());
						String path = pathNW;
						//override the shared path incase of loaded from internet
						if(((Integer)savedDO.getFirstValue("SWPackage", "HTTP_URL_OPTION")) == 1){
							path="";
						}else
						if(path == null || path.equals("")){
							path="[Enter shared path]";
						}
						// The shared path is put in before the arguments are read, so the
						// displayed command already uses this customer's share.
						if(dataObj.size("ISwitch") > 0){
							replaceSharedPath(dataObj, "ISwitch", path, customerID);
							swPackForm.set("COMPARE_INST_ARG",dataObj.getFirstValue("PMPatchLocation", "PATCHNAME")+" "+dataObj.getFirstValue("ISwitch", "VALUE"));
						}
						if(dataObj.size("PatchUninstallDetails") > 0){
							replaceSharedPath(dataObj, "PatchUninstallDetails", path, customerID);
							swPackForm.set("COMPARE_UNINST_ARG",dataObj.getFirstValue("PatchUninstallDetails", "PATH")+" "+dataObj.getFirstValue("PatchUninstallDetails", "SWITCH"));
						}
					}
					if(((Integer)savedDO.getFirstValue("SWPackage","REBOOT_OPTION")).intValue()==1){
						swPackForm.set("REBOOT_OPTION",setTrue);
					}else {
						swPackForm.set("REBOOT_OPTION",setFalse);
					}

					//padding common elements
					swPackForm.set("ROOT_PATH",savedDO.getFirstValue("SWPackage", "ROOT_PATH"));
					// For HTTP packages the stored PACKAGE_PATH is relative to the client data
					// directory, and only the file name is shown; for share-based packages the
					// path is shown as stored.
					if(((Integer) savedDO.getFirstValue("SWPackage", "HTTP_URL_OPTION")).intValue() ==  1){
						swPackForm.set("USE_HTTPURL", setTrue);
						String filePth = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + savedDO.getFirstValue("SWPackage","PACKAGE_PATH");
						swPackForm.set("PACKAGE_INSTALLER", ApiFactory.getFileAccessAPI().getFileName(filePth));
						Map fileList = getUploadedFileList(productID);
						Iterator iter = fileList.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry entry = (Map.Entry) iter.next();
							Integer type = (Integer) entry.getKey();
							// Only entries of type 0 from the uploaded file list are exposed to
							// the page.
							if (type.intValue() == 0) {
								request.setAttribute("UploadFileList", entry.getValue());
								request.setAttribute("UploadFileExist", true);
							}
						}
					}else{
						swPackForm.set("USE_HTTPURL", setFalse);
						swPackForm.set("PACKAGE_PATH",savedDO.getFirstValue("SWPackage", "PACKAGE_PATH"));
					}
					swPackForm.set("INSTALL_CMD",savedDO.getFirstValue("SWPackageInstall","INSTALL_CMD"));
					swPackForm.set("INSTALL_CMD_PARAMS",savedDO.getFirstValue("SWPackageInstall","INSTALL_CMD_PARAMS_EX"));

					JSONArray preInsConfigs = new JSONArray();
					SWPrePostPackageHandler prePosthandler = SWPrePostPackageHandler.getInstance();
					out.log(Level.INFO, "+++++++++++++++++++++++ Populating the Package : "+packageName+" ++++++++++++++++++");

					// If the package still has filter expression rows, each pre/post config is
					// rebuilt from those filters; otherwise it is read from the stored config
					// rows. The numbers 1 to 4 pick pre-install, post-install, pre-uninstall and
					// post-uninstall in the same order as the form fields below.
					if (savedDO.containsTable("SWPkgToFilterExpRel")) {
						out.log(Level.INFO, "This package is modifying first time after the pre/Post enhancement release.So construct ActionConfig from the filters.");
						preInsConfigs = prePosthandler.constructFilterJsonFromDO(1, savedDO);
					}
					else {
						out.log(Level.FINE,"Going to construct PRE_INSTALL_FILTERS from DO");
						preInsConfigs = prePosthandler.constructConfigJsonFromDO(1, savedDO);
					}
					swPackForm.set("PRE_INSTALL_CONFIGS",SWPackageUtil.getInstance().convertJSONArrayToString(preInsConfigs));
					out.log(Level.INFO,"modify pkg - PRE_INSTALL_CONFIGS:"+preInsConfigs);

					JSONArray postInsConfigs = new JSONArray();
					if (savedDO.containsTable("SWPkgToFilterExpRel")) {
						out.log(Level.INFO, "This package is modifying first time after the pre/Post enhancement release.So construct ActionConfig from the filters.");
						postInsConfigs = prePosthandler.constructFilterJsonFromDO(2, savedDO);
					}
					else {
						out.log(Level.FINE,"Going to construct PRE_INSTALL_FILTERS from DO");
						postInsConfigs = prePosthandler.constructConfigJsonFromDO(2, savedDO);
					}
					swPackForm.set("POST_INSTALL_CONFIGS",SWPackageUtil.getInstance().convertJSONArrayToString(postInsConfigs));
					out.log(Level.INFO,"modify pkg - POST_INSTALL_CONFIGS:"+postInsConfigs);
					swPackForm.set("UNINSTALL_CMD",savedDO.getFirstValue("SWPackageUninstall","UNINSTALL_CMD"));
					JSONArray preunInsConfigs = new JSONArray();
					if (savedDO.containsTable("SWPkgToFilterExpRel")) {
						out.log(Level.INFO, "This package is modifying first time after the pre/Post enhancement release.So construct ActionConfig from the filters.");
						preunInsConfigs = prePosthandler.constructFilterJsonFromDO(3, savedDO);
					}
					else {
						out.log(Level.FINE,"Going to construct PRE_INSTALL_FILTERS from DO");
						preunInsConfigs = prePosthandler.constructConfigJsonFromDO(3, savedDO);
					}
					swPackForm.set("PRE_UNINSTALL_CONFIGS",SWPackageUtil.getInstance().convertJSONArrayToString(preunInsConfigs));
					out.log(Level.INFO,"modify pkg - PRE_UNINSTALL_CONFIGS:"+preunInsConfigs);

					JSONArray postunInsConfigs = new JSONArray();
					if (savedDO.containsTable("SWPkgToFilterExpRel")) {
						out.log(Level.INFO, "This package is modifying first time after the pre/Post enhancement release.So construct ActionConfig from the filters.");
						postunInsConfigs = prePosthandler.constructFilterJsonFromDO(4, savedDO);
					}
					else {
						out.log(Level.FINE,"Going to construct PRE_INSTALL_FILTERS from DO");
						postunInsConfigs = prePosthandler.constructConfigJsonFromDO(4, savedDO);	
					}
					swPackForm.set("POST_UNINSTALL_CONFIGS",SWPackageUtil.getInstance().convertJSONArrayToString(postunInsConfigs));
					out.log(Level.INFO,"modify pkg - POST_UNINSTALL_CONFIGS:"+postunInsConfigs);

					// The transforms file applies only to type 1 packages.
					if(packType == 1){
						swPackForm.set("MST_PATH",savedDO.getFirstValue("SWPackageTransforms","TRANSFORMS_FILE"));
					}

					Row settingsRow = savedDO.getRow("SWPackageSettings");
					// Packages without a settings row keep the form defaults for logging,
					// add/remove and exit codes.
					if((savedDO.size("SWPackageSettings") > 0 ) && settingsRow != null){
						swPackForm.set("ENABLE_LOGGING",(Boolean)settingsRow.get("ENABLE_LOGGING"));
						swPackForm.set("DISABLE_ADDREMOVE",(Boolean)settingsRow.get("DISABLE_ADDREMOVE_UNINST"));
						swPackForm.set("INSTALL_MUL_EXIT_CODES",(String)settingsRow.get("INSTALL_MUL_EXIT_CODES"));
					}
					out.log(Level.FINE,"populateBean function End with form \t:\t"+swPackForm);
				}		
				}catch(DataAccessException e){
					out.log(Level.WARNING,"Exception while populating Software repository", e);
					return SYMClientUtil.handleException(new SyMException(1002,e),request,mapping,"configFailure");
				}		
			}

			// Column IDs for software name and version are passed to the page only when those
			// report columns exist.
			Row row = DBUtil.getRowFromDB("CRColumns", "DISPLAY_NAME", "dc.common.SOFTWARE_VERSION");
			if(row != null){
				request.setAttribute("sw_version_id", row.get("COLUMN_ID"));
			}
			row = DBUtil.getRowFromDB("CRColumns", "DISPLAY_NAME", "dc.common.SOFTWARE_NAME");
			if(row != null){
				request.setAttribute("sw_name_id", row.get("COLUMN_ID"));
			}
			request.setAttribute("treeDisabled",Boolean.TRUE);
			request.setAttribute("selectedTreeElem","MsiInv");
			request.setAttribute("serviceDetailsJSON",SYMConfigUtil.getServiceDetailsJSON());
			String swDepTab=request.getParameter("SW_TAB");


			String isNotInPopup = request.getParameter("isNotInPopup");
			String openConfigList = request.getParameter("showConfigList");
			request.setAttribute("showConfigList", openConfigList);
			// To check whether add pkg page has been opened from (Add/Details)window
			if(isNotInPopup!=null && !isNotInPopup.equals("")){
				request.setAttribute("isNotInPopup","false");
				return mapping.findForward("winPackagePopup");
			}

			// Opened from the software deployment tab
			else if(swDepTab!=null && !swDepTab.equals("")){
				request.getSession().setAttribute("selectedTab","SWDeploy");
				request.setAttribute("SW_TAB", swDepTab);
				return mapping.findForward("winPackagePopup");
			}

		}catch(Exception e){
			e.printStackTrace();
			out.log(Level.WARNING,"Exception while populating bean in SOftware repository", e);			
			return SYMClientUtil.handleException(new SyMException(1002,e),request,mapping,"configFailure");
		}	
		request.getSession().setAttribute("selectedTab","Admin");
		return mapping.findForward("populateBean");	
	}
	
}
