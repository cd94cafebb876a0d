package com.adventnet.sym.webclient.swpackage;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.swpackage.MSIProperties;
import com.adventnet.sym.server.swpackage.PackageScripts;
import com.adventnet.sym.server.swpackage.SDConstants;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.adventnet.sym.server.swpackage.SoftwareArguments;
import com.adventnet.sym.server.swpackage.UploadedFile;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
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
import org.apache.struts.upload.FormFile;
import org.json.JSONArray;
import org.json.JSONException;

public class SWPackageAction extends DispatchAction implements SDConstants{

	Logger out = Logger.getLogger("SWDeploymentLogger");
	

	private com.adventnet.sym.server.swpackage.Package getPackageObject(DynaActionForm swpackForm) throws Exception {
		com.adventnet.sym.server.swpackage.Package swPackage = 
			new com.adventnet.sym.server.swpackage.Package();
		SoftwareArguments swArguments = swPackage.getArguments();

		//basic properties
		swPackage.setName((String)swpackForm.get("PACKAGE_NAME"));
		swPackage.setManufacturer((String)swpackForm.get("PACKAGE_MANUFACTURER"));
		swPackage.setVersion((String)swpackForm.get("PACKAGE_VERSION"));
		swPackage.setLanguage((String)swpackForm.get("PACKAGE_LANGUAGE"));
		swPackage.setDescription((String)swpackForm.get("PACKAGE_DESCRIPTION"));
		swPackage.setSearchID((Long)swpackForm.get("PACKAGE_SEARCH_ID"));
		swPackage.setPlatform((Integer)swpackForm.get("OS_PLATFORM"));
		swPackage.setLicenseType((Integer)swpackForm.get("PACKAGE_LICENSE_TYPE"));
		swPackage.setInstallExitcode((String)swpackForm.get("INSTALL_MUL_EXIT_CODES"));
		swPackage.setArchitecture(Integer.parseInt(swpackForm.get("ARCHITECTURE").toString()));
		swPackage.setTimeout(Integer.parseInt(swpackForm.get("TIME_OUT").toString()) * 60 * 60 * 1000);//hours to milliseconds
		
		//software arguments
		boolean isHTTPUpload = (Boolean)swpackForm.get("USE_HTTPURL");
		swArguments.setIsHTTPUpload(isHTTPUpload);
		swArguments.setSourceURL((String)swpackForm.get("WEB_DIR"));
		swArguments.setInstallCommand(((String)swpackForm.get("INSTALL_CMD")).trim());
		swArguments.setInstallCommandParams(((String)swpackForm.get("INSTALL_CMD_PARAMS")).trim());
		//a blank uninstall command is stored as empty
		String tempUnInstCmd = swpackForm.get("UNINSTALL_CMD").toString();
		String unInstallCommand = tempUnInstCmd.matches("^\\s*$") ? "" : tempUnInstCmd ;
		swArguments.setUninstallCommand(unInstallCommand.trim());
		
		//package scripts
		PackageScripts pkgScripts = swPackage.getScripts();
		pkgScripts.setPreInstallScript(	getScriptObject("PRE_INSTALL", swpackForm));
		pkgScripts.setPostInstallScript(getScriptObject("POST_INSTALL", swpackForm));
		pkgScripts.setPreUninstallScript(getScriptObject("PRE_UNINSTALL", swpackForm));
		pkgScripts.setPostUninstallScript(getScriptObject("POST_UNINSTALL", swpackForm));
		
		//msi properties
		MSIProperties msiProperties = swPackage.getMsiProperties();
		msiProperties.setEnableLogging((Boolean) swpackForm.get("ENABLE_LOGGING"));
		msiProperties.setDisableUninstall((Boolean) swpackForm.get("DISABLE_ADDREMOVE"));
		msiProperties.setMstPath((String) swpackForm.get("MST_PATH"));
		
		//============================== Package Filter js starts ==================================//
		//Pre-Install Filter
		String preInstallFilters = (String)swpackForm.get("PRE_INSTALL_FILTERS");
		if(!preInstallFilters.trim().equals("")){
			out.log(Level.INFO, "PRE_INSTALL_FILTERS :: " + preInstallFilters);//No I18N
			swPackage.setPreInstallFilters( new JSONArray(preInstallFilters));
		}
		
		//Post-Install Filter
		String postInstallFilters = (String)swpackForm.get("POST_INSTALL_FILTERS");
		if(!postInstallFilters.trim().equals("")){
			out.log(Level.INFO, "POST_INSTALL_FILTERS :: " + postInstallFilters);//No I18N
			swPackage.setPostInstallFilters(new JSONArray(postInstallFilters));
		}
		
		//Pre-UnInstall Filter
		String preUnInstallFilters = (String)swpackForm.get("PRE_UNINSTALL_FILTERS");
		if(!preUnInstallFilters.trim().equals("")){
			out.log(Level.INFO, "PRE_UNINSTALL_FILTERS :: " + preUnInstallFilters);//No I18N
			swPackage.setPreUnInstallFilters(new JSONArray(preUnInstallFilters));
		}
		
		//Post-UnInstall Filter
		String postUnInstallFilters = (String)swpackForm.get("POST_UNINSTALL_FILTERS");
		if(!postUnInstallFilters.trim().equals("")){
			out.log(Level.INFO, "POST_UNINSTALL_FILTERS :: " + postUnInstallFilters);//No I18N
			swPackage.setPostUnInstallFilters(new JSONArray(postUnInstallFilters));
		}
		//============================== Package Filter ends ===============================//
		
		//============================== Package Config js starts==================================//
		
		//Pre-Install Config
		String preInstallConfigs = (String)swpackForm.get("PRE_INSTALL_CONFIGS");
		if(!preInstallConfigs.trim().equals("")){
			out.log(Level.INFO, "PRE_INSTALL_CONFIGS :: " + preInstallConfigs);//No I18N
			swPackage.setPreInstallConfigs(new JSONArray(preInstallConfigs));
		}
		
		//Post-Install Config
		String postInstallConfigs = (String)swpackForm.get("POST_INSTALL_CONFIGS");
		if(!postInstallConfigs.trim().equals("")){
			out.log(Level.INFO, "POST_INSTALL_CONFIGS :: " + postInstallConfigs);//No I18N
			swPackage.setPostInstallConfigs(new JSONArray(postInstallConfigs));
		}
		
		//Pre-UnInstall Config
		String preUnInstallConfigs = (String)swpackForm.get("PRE_UNINSTALL_CONFIGS");
		if(!preUnInstallConfigs.trim().equals("")){
			out.log(Level.INFO, "PRE_UNINSTALL_CONFIGS :: " + preUnInstallConfigs);//No I18N
			swPackage.setPreUnInstallConfigs(new JSONArray(preUnInstallConfigs));
		}
		
		//Post-UnInstall Config
		String postUnInstallConfigs = (String)swpackForm.get("POST_UNINSTALL_CONFIGS");
		if(!postUnInstallConfigs.trim().equals("")){
			out.log(Level.INFO, "POST_UNINSTALL_CONFIGS :: " + postUnInstallConfigs);//No I18N
			swPackage.setPostUnInstallConfigs(new JSONArray(postUnInstallConfigs));
		}
		
		//============================== Package Config ends==================================//
		
		return swPackage;
	}
	
	/**
	 * 
	 * @param form actionform with the list of packages, type of package to construct
	 * @param request the HttpServletRequest
	 * @param customerID customerID
	 * @return Package
	 * @throws Exception
	 */
	private com.adventnet.sym.server.swpackage.Package getAddPackageObject(ActionForm form, HttpServletRequest request,
																			long customerID)	throws Exception {
		//get the form corresponding to the package type
		DynaActionForm dynaForm = (DynaActionForm) form;
		DynaActionForm packageForm[] = (DynaActionForm[])dynaForm.get("SWPACKAGE");
		int packageType = (Integer)dynaForm.get("PACKAGE_TYPE");
		
		SWPackageUtil util = SWPackageUtil.getInstance();
		
		DynaActionForm swpackForm = packageForm[packageType-1];
		com.adventnet.sym.server.swpackage.Package swPackage = getPackageObject(swpackForm);
		
		//set the other properties
		swPackage.setType(packageType);

		long currentTime = Long.valueOf(SyMUtil.getCurrentTime());
		swPackage.setCreatedTime(currentTime);
		swPackage.setModifiedTime(currentTime);

		SoftwareArguments 	swArguments 		= swPackage.getArguments();
		
		String packagePath = "";		//this is the absolute path at the client and for http upload
		String rootPath = "";
		//set the upload list
		if (swArguments.isHTTPUpload()) {
			String swuploadsDir = "";
			String isSaveAs = request.getParameter("isSaveAs");
			if (isSaveAs != null && isSaveAs.equalsIgnoreCase("true")&&!CustomerInfoUtil.getInstance().isMSP() && customerID == -1) {//For On-Premise cloned package need to be shown to real(default)-customer. 
					customerID = 1;
					swuploadsDir = util.getSWUploadDirRelative(customerID, swPackage.getName());
			}
			else{
				String isAllCust = request.getParameter("isAllCustomerPkg");
				if (isAllCust != null && isAllCust.equalsIgnoreCase("true")) {
					swuploadsDir = util.getSWUploadDirRelative(-1, swPackage.getName());
				}
				else{
					swuploadsDir = util.getSWUploadDirRelative(customerID, swPackage.getName());
				}
			}
			String contextPath = util.getContextPath();
			rootPath = contextPath + File.separator + swuploadsDir;
			packagePath = (swPackage.getType() == 1) ? (String)swpackForm.get("PACKAGE_INSTALLER"):rootPath; 

			ArrayList<UploadedFile> uploadedList = 
				getUploadedFileList(request,(DynaActionForm[])swpackForm.get("UPLOAD_LIST"),contextPath,swuploadsDir,packageType-1);


			/***
			 * Add the file list from the cloned package
			 */
			String fileIds = (String)swpackForm.get("REMOVE_FILES");
			ArrayList removedFiles = new ArrayList();
			if(!fileIds.isEmpty())
			{
				removedFiles = util.getRemovedFileList(fileIds);
			}
			if (isSaveAs != null && isSaveAs.equalsIgnoreCase("true")) {
				long PACKAGE_ID = Long.parseLong(request.getParameter("PACKAGE_ID").toString());
				SWPackageHandler handler = SWPackageHandler.getInstance();
				String destLocation = handler.getDownloadDestination(customerID,swPackage.getName());
				if(!ApiFactory.getFileAccessAPI().isFileExists(destLocation))
				{
					ApiFactory.getFileAccessAPI().createDirectory(destLocation);
				}
				DataObject swPkgSourceDO = handler.getSWPackageResourceURL(PACKAGE_ID);
				Iterator iter = swPkgSourceDO.getRows("SWPackageSourceURL");
				String baseDir = util.getSWRepositoryBaseDir();
				String srcPkgName = util.getPackageName(PACKAGE_ID);
				String srcPkgSwUploadsDir = util.getSWUploadDirRelative(util.getCustomerIdOfPackage(PACKAGE_ID), srcPkgName);
				while(iter.hasNext()){
					Row row = (Row)iter.next();
					String fileUrl = row.get("URL").toString();
					Row checkSumRow = swPkgSourceDO.getRow("ChecksumValues");
					String checkSum = checkSumRow.get("CHECKSUM_VAL").toString();
					String fileName = ApiFactory.getFileAccessAPI().getFileName(fileUrl);
					String destnFile = rootPath+ File.separator +fileName;
					destnFile = destnFile.replace("\\", "/");
					if(!removedFiles.contains(fileName)){
						UploadedFile uploadedFile = new UploadedFile(destnFile, checkSum);

						uploadedList.add(uploadedFile);
						
						//copy the file from the source package's upload directory
						fileUrl = fileUrl.replace("/", "\\");
						String fullSrcPath = baseDir + File.separator + srcPkgSwUploadsDir+File.separator+fileName;
						destnFile = destLocation + File.separator+fileName;
						ApiFactory.getFileAccessAPI().copyFile(fullSrcPath, destnFile);
					}
				}
			}	
			swArguments.setUploadList(uploadedList);

			if(packageType==3)
			{	try
				{
					//for adding Uninstall Script file
					FormFile fileUploaded = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(swpackForm, request,"SWPACKAGE["+(packageType-1)+"].UPLOAD_UNINSTALL_LIST");
					if(fileUploaded!= null && !fileUploaded.getFileName().equals("")) {
					UploadedFile file = getUploadedFile(fileUploaded, contextPath, swuploadsDir);
					out.log(Level.INFO, "Uploaded file {0}", file);
					ArrayList<UploadedFile> uninstalluploadedList = new ArrayList<UploadedFile>();
					uninstalluploadedList.add(file);
					swArguments.setUninstallUploadList(uninstalluploadedList);
				}
				//for adding other Uninstall files
				String[] uploadFileList = (String[])swpackForm.get("UNINSTALL_FILE_LIST");
				swArguments.setUninstallFileList(uploadFileList);
				}
				catch (Exception e)
				{
					out.log(Level.SEVERE, "Exception occurred : "+ e);
				}
			}
		}
		else {
			//basic info for packages loaded from a path
			rootPath = (String)swpackForm.get("ROOT_PATH");
			packagePath = (String)swpackForm.get("PACKAGE_PATH");
			if(swPackage.getType()!=1)
			{
				rootPath = packagePath;
			}
			else
			{
				packagePath = (String)swpackForm.get("PACKAGE_PATH");
			}
		}
		
		swArguments.setPath(packagePath != null ? packagePath.trim() : packagePath);
		swArguments.setRootPath(rootPath != null ? rootPath.trim() : rootPath);
		return swPackage;
	}
	
	private void printPackageProperties(com.adventnet.sym.server.swpackage.Package swPackage, String action){
		out.log(Level.INFO, "\tPackage Name\t : {0}", swPackage.getName());
		int packageType = swPackage.getType();
		String packValue = "EXE";
		if(packageType == 1) {
			packValue = "MSI";
		}else if(packageType == 3) {
			packValue = "MAC";
		}else if(packageType == 4) {
			packValue = "UBUNTU";
		}else if(packageType == 8) {
			packValue = "DEBIAN";
		}
		out.log(Level.INFO, "\tPackage Type\t : {0}", packValue);
		Logger logger = Logger.getLogger("PackageDetailsLogger");//No I18N
		logger.log(Level.INFO,"ACTION IS {0} {1} ", new Object[]{action,swPackage}); //No I18N
	}	
	
	private ArrayList<UploadedFile> getUploadedFileList(HttpServletRequest request, DynaActionForm fileDynaForms[], 
														String contextPath, String swuploadDir, int packageType){
		ArrayList<UploadedFile> uploadedList = new ArrayList<UploadedFile>();

		for(int i=0; i < fileDynaForms.length; i++){
			try
			{
				FormFile fileUploaded = 
					WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(fileDynaForms[i], request, "SWPACKAGE["+packageType+"].UPLOAD_LIST["+i+"].FILE_UPLOAD");
				UploadedFile file = getUploadedFile(fileUploaded, contextPath, swuploadDir);
				out.log(Level.INFO, "Uploaded file {0}", file);
				uploadedList.add(file);
			}
			catch (Exception ex)
			{
				Logger.getLogger(SWPackageAction.class.getName()).log(Level.SEVERE, "Exception while getting uploaded files list", ex);
			}
		}
		return uploadedList;
	}
	
	
	/**
	 * Called to add package to repo from the package browser
	 * @param mapping the actionMapping
	 * @param form the actionForm that has the Software Package group
	 * @param request the HttpRequest
	 * @param response the HttpResponse
	 * @return null after writing the response, or the failure forward on error
	 * @throws java.io.IOException
	 * @throws org.json.JSONException 
	 */
	public ActionForward addInventory(	ActionMapping mapping,ActionForm form,
			HttpServletRequest request,HttpServletResponse response) throws IOException, JSONException
	{
		
		SWPackageUtil util = SWPackageUtil.getInstance();
		Properties requestAttributes = util.getRequestAttributes(request);
		Long customerID = (Long)requestAttributes.get("CUSTOMER_ID");
		Long userID = (Long)requestAttributes.get("USER_ID");
		try{
			
			out.log(Level.INFO, "++++++++++++++++++++++++++++++ In Add Package ++++++++++++++++++++++++++++++++");
			com.adventnet.sym.server.swpackage.Package swPackage = 
					getAddPackageObject(form, request,customerID);
			String sourceCustId = request.getParameter("sourceCustomerID");
			String isSaveAs = request.getParameter("isSaveAs");
			Long sourceCustomerId = null;
			if (isSaveAs != null && isSaveAs.equalsIgnoreCase("true")) {
				sourceCustomerId = -1L;
				if(sourceCustId != null && !sourceCustId.equals("")){
					sourceCustomerId = Long.valueOf(sourceCustId);
				}
			}
			//Software Config Param
			String showArrow = request.getParameter("showConfigArrow");
			updateConfigArrowSettings(userID,showArrow);
			
			
			printPackageProperties(swPackage, "ADD");
		
			out.log(Level.INFO, "Adding package to repository..");
			
			if(isSaveAs != null && isSaveAs.equalsIgnoreCase("true") && !CustomerInfoUtil.getInstance().isMSP() && customerID == -1) {
				//outside MSP, a cloned package goes to the default customer 1
				customerID = 1L;
			}
			DataObject packageDO = 
				SWPackageHandler.getInstance().addPackageToRepository(swPackage, userID, customerID, false, 1l, sourceCustomerId, mapping);
			
			//Added for activity Events
			if(isSaveAs != null && isSaveAs.equalsIgnoreCase("true")){
				long OldPackageId = Long.parseLong(request.getParameter("PACKAGE_ID").toString());
				String oldPackageName = util.getPackageName(OldPackageId);
				SWPackageHandler.getInstance().addClonePackageCount(OldPackageId);
				String remarksArgs = oldPackageName + "@@@" + swPackage.getName();
				DCEventLogUtil.getInstance().addEvent(602, (String) requestAttributes.get("LOGIN_NAME"), null,
						"dc.sd.swpackage.new_package_cloned", remarksArgs, true); //No I18N
				request.setAttribute("statusMsg", I18N.getMsg("dc.sd.swpackage.new_package_cloned",new Object[] {oldPackageName,swPackage.getName()}));
			}else
			{
				int platform = swPackage.getPlatform();
				String remarksArgs = util.getPlatformInStr(platform) + "@@@" + swPackage.getName();
				DCEventLogUtil.getInstance().addEvent(602, (String) requestAttributes.get("LOGIN_NAME"), null,
						"dc.sd.swpackage.new_manual_package_added", remarksArgs, true); //No I18N
				request.setAttribute("statusMsg", I18N.getMsg("dc.sd.swpackage.new_package_added",new Object[] {swPackage.getName()}));
			}
			request.setAttribute("packageName", swPackage.getName());
			if (!packageDO.isEmpty()) {
				Row swPackageRow = packageDO.getRow("SWPackage");
				Long packId = (Long) swPackageRow.get("PACKAGE_ID");
				Integer osPlatform = (Integer) swPackageRow.get("OS_PLATFORM");
				if ((osPlatform == 1 || osPlatform == 2)
						&& !SWPublishPkgHandler.getInstance().isAppxPkg(packId)) {

					Row swPkgLicRow = packageDO.getRow("SWPkgLicenseDetails");
					Integer packLic = (Integer) swPkgLicRow.get("PACKAGE_LICENSE_TYPE");
					SYMConfigUtil.setActionMapping(mapping);
					SWPublishPkgHandler.getInstance().checkAutoSettingsAndPublish(packId, packLic, requestAttributes, request);
				}
			}
			out.log(Level.INFO, "++++++++++++++++++++++++++++++++++  Added  ++++++++++++++++++++++++++++++++++++++");
			/**
			 * This is to updates the modified time into <table> PackageTracker in order to avoid unnecessary queries fired for fetching
			 * the software package details frequently.
			 * This needs to be invoked so that the details gets modified in both screen and the data stored in db are same.
			 */
			util.updatePackageTracker();

		}
		catch(DataAccessException swe){
			out.log(Level.WARNING, "Exception while adding software package", swe);
			util.addSWEventEntry("dc.sd.swpackage.add_package_error", new Object[] {getPackageName(form)}, 603, requestAttributes);//No I18N
			return SYMClientUtil.handleException(new SyMException(1002, swe), request, mapping, "configFailure");//No I18N
		}
 		catch(Exception sle){
			out.log(Level.WARNING, "Exception while adding software package", sle);
			util.addSWEventEntry("dc.sd.swpackage.add_package_error", new Object[] {getPackageName(form)}, 603, requestAttributes);//No I18N
			return SYMClientUtil.handleException(new SyMException(1002, sle), request, mapping, "configFailure");//No I18N
		}

		constructResponseString(request, response);
		return null;
	}
	
	/**
	 * This method determines if we are in popup window or not.
	 * @param request the HttpServletRequest
	 * @return true when isNotInPopup is given and is not "true"
	 */
	private boolean isInPopupWindow(HttpServletRequest request) {
		
		String isNotInPopup = request.getParameter("isNotInPopup");
		if(isNotInPopup == null || isNotInPopup.equals("") || isNotInPopup.equalsIgnoreCase("true")){
			return false;
		}
		
		return true;
	}

}
