package com.adventnet.sym.webclient.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.config.TargetBasedConfigHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.swpackage.SDConstants;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.adventnet.sym.server.swpackage.ScriptObject;
import com.adventnet.sym.server.swpackage.SoftwareArguments;
import com.adventnet.sym.server.swpackage.UploadedFile;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Struts dispatch action that saves edits to an existing software package and then regenerates the
 * package data, the XML files and the published collections that depend on it.
 */
public class SWPackageAction extends DispatchAction implements SDConstants {
	
    Logger out = Logger.getLogger("SWDeploymentLogger");
	/**
	 * Hands the status message to the next page through the session and redirects with client-side
	 * script. SW_TAB is HTML-encoded before it goes into the script URL.
	 */
	private void constructResponseString(HttpServletRequest request,
			HttpServletResponse response) throws IOException, JSONException {
		
		String forwardToURL = "/inventoryMSI.do?actionToCall=showInventory";
		
		JSONObject statusMsg = new JSONObject();
		
		Object statusMsgObj = request.getAttribute("statusMsg");
		if(statusMsgObj != null)
		{
			statusMsg.put("statusMsgObj", statusMsgObj);
		}
		Object packageName = request.getAttribute("packageName");
		if(packageName != null)
		{
			statusMsg.put("packageName", packageName);
		}
		
		String swDepTab = request.getParameter("SW_TAB");
		if(swDepTab != null && !swDepTab.equals("")){
			forwardToURL += "&SW_TAB="+ DMIAMEncoder.encodeHTML(swDepTab)+ "&SelectedTreeElem=PACKAGES";
		}
		request.getSession().setAttribute("statusMsg", statusMsg.toString());
		String responseString = "<script>location.href='" + forwardToURL + "'</script>";
		response.getWriter().print(responseString);
	}

	String getPackageName(ActionForm form) {
		DynaActionForm dynaForm = (DynaActionForm) form;
		DynaActionForm [] packageForm = (DynaActionForm [])dynaForm.get("SWPACKAGE");
		int packageType = (Integer) dynaForm.get("PACKAGE_TYPE");
		DynaActionForm swpackForm = packageForm[packageType-1];
		String packageName = (String) swpackForm.get("PACKAGE_NAME");
		return packageName;
	}

	private ScriptObject getScriptObject(String tag, DynaActionForm form) {
		ScriptObject script = new ScriptObject();
		Boolean enabled = (Boolean)form.get("ENABLE_"+tag+"_CMD");
		script.setEnabled(enabled);
		script.setCommand(((String)form.get(tag+"_CMD")).trim());
		script.setParams((String)form.get(tag+"_CMD_PARAMS"));
		script.setExitCode((Integer)form.get(tag+"_SUCCESS_EC"));
		Boolean ignoreExitCode =(Boolean)form.get(tag+"_IGNORE_EC");
		script.setIgnoreExitCode(ignoreExitCode);
		return script;
	}
	
	/**
	 * Builds the edited package from the submitted form and brings the stored DataObject in line
	 * with it. The form holds one SWPACKAGE sub-form per package type, indexed by PACKAGE_TYPE -
	 * 1. Files and repository rows are touched here before the caller persists anything, so a
	 * later failure can leave the disk renamed or deleted while the database rows stay unchanged.
	 */
	private com.adventnet.sym.server.swpackage.Package getModifiedPackageObject(HttpServletRequest request, ActionForm form, DataObject existingDO, Long customerID, Long userID) throws Exception {
		SWPackageUtil util = SWPackageUtil.getInstance();
		DynaActionForm dynaForm = (DynaActionForm) form;
		DynaActionForm [] packageForm = (DynaActionForm [])dynaForm.get("SWPACKAGE");
		int packageType = (Integer) dynaForm.get("PACKAGE_TYPE");
		DynaActionForm swpackForm = packageForm[packageType-1];
		com.adventnet.sym.server.swpackage.Package modifiedPackage = getPackageObject(swpackForm);
		modifiedPackage.setType(packageType);
		Row existingSWPkgRow = existingDO.getRow("SWPackage");
		modifiedPackage.setCreatedTime((Long)existingSWPkgRow.get("CREATION_TIME"));
		modifiedPackage.setModifiedTime(SyMUtil.getCurrentTime());
		modifiedPackage.setModifiedBy(userID);
		
		String existingRootPath = (String) existingSWPkgRow.get("ROOT_PATH");
		String modifiedRootPath = (String) swpackForm.get("ROOT_PATH");
		String modifiedPackagePath = (String) swpackForm.get("PACKAGE_PATH");
		boolean isForAllCustomers = (Boolean) existingSWPkgRow.get("IS_FOR_ALL_CUSTOMERS");
		String existingName = (String) existingSWPkgRow.get("PACKAGE_NAME");
		
		SoftwareArguments swArguments = modifiedPackage.getArguments();
		boolean isExistingHTTP = ((Integer)existingSWPkgRow.get("HTTP_URL_OPTION")).intValue() == 1;
		// True only when the upload mode flips between HTTP upload and network share. A plain
		// rename keeps this false and takes the folder-rename branch further down.
		boolean pathChanged = swArguments.isHTTPUpload() != isExistingHTTP;
		
		if(swArguments.isHTTPUpload()) {
			int install_type=0;
			int unInstall_type=1;
			//1. to remove the files which this user has selected to delete.
			removeFiles((String)swpackForm.get("REMOVE_FILES"),install_type);
			
			// Only package type 3 carries a separate uninstall file set, so the uninstall removals
			// are limited to it.
			if(packageType==3)
			{
				removeFiles((String)swpackForm.get("UNINSTALL_REMOVE_FILE"),unInstall_type);
				removeFilePath((String)swpackForm.get("UNINSTALL_REMOVE_FILE_PATH"));	
			}
			
			//3. removing the SWPkgToRepositoryRel entry for the selected application.
			if(pathChanged) {
				// path is changed from Network Share to HTTP Upload so removing SWPkgToRepositoryRel row.
				out.log(Level.INFO, "Path type is changed from Network share to HTTP Upload");
				Row repositoryRow = existingDO.getRow("SWPkgToRepositoryRel");
				if(repositoryRow != null) {
					//row exists and to be removed from DO
					existingDO.deleteRow(repositoryRow);
				}
			} else {
				// path is not changed, check if the name is changed or not.
				Criteria crit = new Criteria(Column.getColumn("SWPackageSourceURL","PACKAGE_ID"), existingSWPkgRow.get("PACKAGE_ID"),0);
				DataObject pkgSourceDO = SyMUtil.getPersistence().get("SWPackageSourceURL", crit);
				// The URL rows are merged into existingDO even when the name is unchanged, so they
				// still get persisted with the package.
				if(!modifiedPackage.getName().equals(existingName)) {
					// name is changed from existing one. local folder and the url has to be changed
					out.log(Level.INFO, "Package Name is changed from {0} to {1} ", new Object[]{existingName,modifiedPackage.getName()});
					// modify name in the local folder
					String existingFolder = util.getSWRepositoryBaseDir() + File.separator + existingRootPath.replaceFirst(util.getContextPath(),"");
					// If the old folder is already missing, nothing is renamed and the stored URLs
					// keep the old path.
					if(ApiFactory.getFileAccessAPI().isFileExists(existingFolder)) {
						String modifiedFolder = new File(existingFolder).getParent() + File.separator + modifiedPackage.getName();
						boolean renamed = ApiFactory.getFileAccessAPI().renameFolder(existingFolder, modifiedFolder);
						out.log(Level.INFO, "Renaming {0} to {1} ; Status :: {2}", new Object[]{existingFolder.replace("\\","\\\\"),modifiedFolder.replace("\\","\\\\"),renamed});
						if(!renamed) {
							// The method aborts before any URL is rewritten, so the URLs never
							// point at a folder that was not renamed.
							throw new Exception("Cannot rename " + existingFolder + " to " + modifiedFolder);	//No I18N
						}
						
						// Both the old and new root paths use '/' here so the replacement matches
						// the form the stored URLs use. For example, a root path of ctx\dir\Old
						// becomes ctx/dir/Old.
						String rootPathURL = existingRootPath.replace(File.separatorChar, '/');
						modifiedRootPath = util.getContextPath() + File.separator + (isForAllCustomers == true ? util.getSWUploadDirRelative(modifiedPackage.getName()) : util.getSWUploadDirRelative(customerID.longValue(), modifiedPackage.getName()));
						String modifiedRootPathURL = modifiedRootPath.replace(File.separatorChar, '/');
						// modify name in the package source url table to regenerate the url again
						Iterator urlIter = pkgSourceDO.getRows("SWPackageSourceURL");
						while(urlIter.hasNext()) {
							Row urlRow = (Row) urlIter.next();
							String url = (String)urlRow.get("URL");
							// This is a plain substring replace: every occurrence of the old root
							// path inside the URL is swapped for the new one.
							urlRow.set("URL", url.replace(rootPathURL, modifiedRootPathURL));
							pkgSourceDO.updateRow(urlRow);
						}
					}
				}
				existingDO.merge(pkgSourceDO);
				
			}
			
			// get the root path and the upload required.
			String swuploadDir = isForAllCustomers == true ? util.getSWUploadDirRelative(modifiedPackage.getName()) : util.getSWUploadDirRelative(customerID.longValue(), modifiedPackage.getName());
			modifiedRootPath = util.getContextPath() + File.separator + swuploadDir;
			// Type 1 points at the chosen installer file, and every other type points at the
			// upload folder itself.
			modifiedPackagePath =  modifiedPackage.getType() == 1 ? (String) swpackForm.get("PACKAGE_INSTALLER") : modifiedRootPath;
			
			// 2. upload new files chosen by this user.
			ArrayList<UploadedFile> uploadedList = getUploadedFileList(request, (DynaActionForm [])swpackForm.get("UPLOAD_LIST"), util.getContextPath(), swuploadDir, packageType-1);
			swArguments.setUploadList(uploadedList);
			
            if(packageType==3)
            {
             try{
                // A new uninstall file is picked up only when a file name was actually submitted.
                // Any failure in this block is logged and swallowed, so the save carries on
                // without the uninstall upload.
                FormFile fileUploaded = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form,request,"SWPACKAGE["+(packageType-1)+"].UPLOAD_UNINSTALL_LIST");
                if(!fileUploaded.getFileName().equals("")) { // only when a new uninstall file is uploaded
                     UploadedFile file = getUploadedFile(fileUploaded, util.getContextPath(), swuploadDir);
                     out.log(Level.INFO, "Uploaded file {0}", file);
                     // a single file is kept in a list
                     ArrayList <UploadedFile> uninstalluploadedList =new ArrayList();
                     uninstalluploadedList.add(file);
                     swArguments.setUninstallUploadList(uninstalluploadedList);
                }
                String [] uploadFileList = (String []) swpackForm.get("UNINSTALL_FILE_LIST");
                swArguments.setUninstallFileList(uploadFileList);
             }catch(Exception e){
                     out.log(Level.SEVERE, "Exception occurred : "+e);
             }	
            }
			// The stored checksum is dropped on the HTTP path, because the uploaded files may have
			// changed.
			deleteChecksumRow(existingDO);
		} else {
			if(pathChanged) { // path changed from HTTP upload to Network Share so delete the files from server location
				// and also remove the SWPackageSourceURL table entry
				out.log(Level.INFO, "Path type is changed from HTTP Upload to Network Share");
				// Automated packages sit in the customer-independent upload directory, which is
				// why the folder to delete is resolved differently for them.
				boolean isAutomated = SWPackageHandler.getInstance().isAutomated((Long)existingSWPkgRow.get("PACKAGE_ID"));
				String swuploadDir = isAutomated ? util.getSWUploadDirRelative(existingName) : util.getSWUploadDirRelative(customerID.longValue(), existingName);
				String folderPath = util.getSWRepositoryBaseDir() + File.separator + swuploadDir;
				// The delete result is only logged. A failed delete does not stop the switch to
				// network share.
				boolean deleted = ApiFactory.getFileAccessAPI().deleteDirectory(folderPath);
				out.log(Level.INFO, "{0} path is deleted ? {1} ", new Object[]{folderPath.replace("\\","\\\\"),deleted});
				Criteria crit = new Criteria(Column.getColumn("SWPackageSourceURL","PACKAGE_ID"), existingSWPkgRow.get("PACKAGE_ID"),0);	
				SyMUtil.getPersistence().delete(crit);
				// For automated packages, the patch link, the per-location download status and the
				// creation summary are also purged. The code assumes a SWPackageToPatchRel row
				// exists; if it does not, pkgRow is null and the save fails.
				if(isAutomated){
					Criteria pkgCrit = new Criteria(Column.getColumn("SWPackageToPatchRel", "PACKAGE_ID"), existingSWPkgRow.get("PACKAGE_ID"), 0);
					DataObject pkgStatusDO = SyMUtil.getPersistence().get("SWPackageToPatchRel", pkgCrit);
					Row pkgRow = pkgStatusDO.getRow("SWPackageToPatchRel");
					Long pre_def_pkgId = (Long)pkgRow.get("PATCHID");
					SyMUtil.getPersistence().delete(pkgCrit);
						   DataObject applicationDO= SWPackageHandler.getInstance().getAppLocationDO(pre_def_pkgId+"");
				      Iterator iter=applicationDO.get("PMPatchLocation", "PMLOCATIONID");
				      ArrayList  appLocationList =new ArrayList();
				      while(iter.hasNext())
				      {
				      appLocationList.add(iter.next());
				      }
				      Criteria pkgAppCrit = new Criteria(Column.getColumn("PkgAppDownloadStatus", "APP_LOCATION_ID"), appLocationList.toArray(), 8);
					   DataAccess.delete(pkgAppCrit);
					   
				      Criteria pkgSummaryCrit = new Criteria(Column.getColumn("PatchPkgCreationSummary", "PATCHID"), pre_def_pkgId, 0);
					   SyMUtil.getPersistence().delete(pkgSummaryCrit);
				}	   
			}  
			// now the modified path is directly given by the user, so get the path from the user.
			if(modifiedPackage.getType() != 1) {
				modifiedRootPath = modifiedPackagePath;
			} else {
				modifiedPackagePath = (String)swpackForm.get("PACKAGE_PATH");
			}
			out.log(Level.INFO, "Modified Package Path {0}",modifiedPackagePath);
		}
		// Null paths are passed through unchanged, and non-null paths are trimmed.
		swArguments.setPath(modifiedPackagePath != null ? modifiedPackagePath.trim() : modifiedPackagePath);
		swArguments.setRootPath(modifiedRootPath != null ? modifiedRootPath.trim() : modifiedRootPath);
		return modifiedPackage;
	}
	
	/**
	 * Handles the modify request. All child rows (filters, uninstall details, pre/post config,
	 * kill-process and uninstall actions, version) are cleared first and then rebuilt from the
	 * form, so stale entries from the old definition do not survive. Any exception turns into an
	 * event-log entry and the configFailure forward.
	 */
	public ActionForward modifyInventory(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException,
			JSONException {
           SWPackageUtil util = SWPackageUtil.getInstance();
           Properties requestAttributes = util.getRequestAttributes(request);
		try {
			out.log(Level.INFO, "****************************** In Modify Package *******************************");
			SWPackageHandler handler = SWPackageHandler.getInstance();
			String Pack_Id = request.getParameter("PACKAGE_ID");
			// A missing or empty PACKAGE_ID leaves the id at 0, which matches no package row.
			Long packageID = 0L;
			if(Pack_Id != null && !Pack_Id.isEmpty()) {
				packageID = Long.parseLong(Pack_Id);
			}
			Long customerID = (Long)requestAttributes.get("CUSTOMER_ID");
			Long userID = (Long)requestAttributes.get("USER_ID");
			String showArrow = request.getParameter("showConfigArrow");
			updateConfigArrowSettings(userID,showArrow);
			Column packageIDColumn = Column.getColumn("SWPackage", "PACKAGE_ID");
			Criteria criteria = new Criteria(packageIDColumn, packageID,0);
			
			DataObject existingDO = createSWDataObject(criteria);
			
			existingDO.deleteRows("SWPkgToFilterExpRel",(Criteria) null);
			existingDO.deleteRows("SWUninstallDetails",(Criteria) null);
			existingDO.deleteRows("Filter",(Criteria) null);
			existingDO.deleteRows("FilterExpression",(Criteria) null);
			existingDO.deleteRows("FilterComponentExpr",(Criteria) null);
			existingDO.deleteRows("FilterComponentParams",(Criteria) null);
			existingDO.deleteRows("SWPkgPrePostConfigRel", (Criteria) null);
			existingDO.deleteRows("KillProcessAction", (Criteria) null);
			existingDO.deleteRows("UninstallSoftwareAction", (Criteria) null);
			// The SWPackageVersion row is matched on PACKAGE_ID alone. addOrUpdateSWPackageVersion
			// adds it back further down.
			Row versionRowToBeDeleted = new Row("SWPackageVersion");
			versionRowToBeDeleted.set("PACKAGE_ID", packageID);
			
			existingDO.deleteRow(versionRowToBeDeleted);
			com.adventnet.sym.server.swpackage.Package modifiedPackage = getModifiedPackageObject(request, form, existingDO, customerID, userID);
			
			printPackageProperties(modifiedPackage,"MODIFY");
			
			out.log(Level.INFO, "\tPackage ID\t : {0}",packageID);
			out.log(Level.INFO, "\tCustomer ID\t : {0}",customerID);
			
			boolean isForAllCustomers = (Boolean) existingDO.getRow("SWPackage").get("IS_FOR_ALL_CUSTOMERS");
			handler.modifySWDataObject(existingDO, modifiedPackage);						
			handler.modifySWPrePostDataObject(mapping, userID, customerID, existingDO, modifiedPackage, isForAllCustomers);
			
			DataObject csDataObj = getSWPackageCheckSum(existingDO);
			if(!csDataObj.isEmpty()) {
				existingDO.append(csDataObj);
			}
			
		    DataObject versionDO = handler.addOrUpdateSWPackageVersion(packageID);
		    existingDO.append(versionDO);
			
			out.log(Level.INFO, "\tAll customers ?\t : {0} ",isForAllCustomers);
			
			// Shared packages are written with the customer filter switched off. The finally block
			// switches it back on so the thread-local does not leak into later requests on the
			// same thread.
			if(isForAllCustomers == true) {
				CustomerInfoThreadLocal.setSkipCustomerFilter("true");
				try {
					//customer id is set as -1, as there is nothing like site level object for swpackage
					handler.createXmlFile(existingDO, (String)existingDO.getFirstRow("SWPackagePath").get("PACKAGE_SOURCEFILE"), null);
					handler.updateDataForAllCustomers();
					// -1 is used as the customer id for data shared by all customers.
					handler.generateSWPackageData(-1L);
				} catch (Exception e) {
					throw e;
				} finally {
					CustomerInfoThreadLocal.setSkipCustomerFilter("false");
				}
			} else {
				handler.generateSWPackageData(customerID);
				DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("swpackage", "swpackage", "swpackage.xml",
						100, customerID);
				DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
				handler.createXmlFile(existingDO, (String)existingDO.getFirstRow("SWPackagePath").get("PACKAGE_SOURCEFILE"), customerID);
			}
			int platform = modifiedPackage.getPlatform();
			String remarksArgs = util.getPlatformInStr(platform)+ "@@@"+ getPackageName(form);
			String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			DCEventLogUtil.getInstance().addEvent(602, loginName, null,"dc.sd.swpackage.modify_package", remarksArgs, true);
			request.setAttribute("statusMsg",I18N.getMsg("dc.sd.swpackage.modify_package", new Object[]{util.getPlatformInStr(platform),getPackageName(form)}));
			out.log(Level.INFO, "********************************** Modified **************************************");
			SWPublishPkgHandler publishhandler = SWPublishPkgHandler.getInstance();
			Properties swprop =util.getSWPacakgeProperty(packageID);
			
			Integer osPlatform=(Integer)swprop.get("OS_PLATFORM");
			// Auto-publish is checked only for OS platform values 1 and 2. swprop must contain
			// OS_PLATFORM, or the unboxing throws.
			if(osPlatform.intValue()==1 || osPlatform.intValue()==2)
			{
			Integer packLic=publishhandler.getPackageLicenseType(packageID);
			SYMConfigUtil.setActionMapping(mapping);
			publishhandler.checkAutoSettingsAndPublish(packageID,packLic,requestAttributes,request);
			}
			DataObject pkgPublishedDO = publishhandler.isPackagePublished(packageID, true);
			boolean isPackagePublished = !(pkgPublishedDO.isEmpty());
			// Every collection that uses an already published package gets a version bump and a
			// fresh XML, so deployed targets pick up the change.
			if(isPackagePublished){
				ArrayList affectedCollnList=publishhandler.getAssociatedCollectionIdsList(packageID);
				if(affectedCollnList!=null){
					for(int i=0;i<affectedCollnList.size();i++){
						 Long collectionId = (Long)affectedCollnList.get(i);
						 if(collectionId!=null){
						    TargetBasedConfigHandler.getInstance().updateTargetCollnVersionsAndGenerateXml(collectionId);
					     }
					}
				}
			}					
		}catch(Exception e) {
			out.log(Level.WARNING, "Exception in modifying swpackage  :", e);
			
			util.addSWEventEntry("dc.sd.swpackage.modify_package_error", new Object[]{getPackageName(form)},603, requestAttributes);
			return SYMClientUtil.handleException(new SyMException(1002,e),request,mapping,"configFailure");
		}
		constructResponseString(request,response);
		return null;
	}
	
	/**
	 * Takes a ';'-separated list of SWUninstallFiles ids. An empty string does nothing, and a null
	 * value throws.
	 */
	public void removeFilePath(String filePathIDs) throws Exception{
		if(!filePathIDs.equals("")) {
			String [] filePathIDList = filePathIDs.split(";");
			out.log(Level.INFO, "\tRemove file Path IDs\t: {0}",filePathIDs);
			Criteria criteria = new Criteria(Column.getColumn("SWUninstallFiles", "UNINSTALL_FILE_ID"), filePathIDList,8);
			DataObject swPackageFilesDO = SyMUtil.getPersistence().get("SWUninstallFiles", criteria);
			if(!swPackageFilesDO.isEmpty()) {
				SyMUtil.getPersistence().delete(criteria);
			}
		}
	}
	
}
