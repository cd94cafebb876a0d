package com.adventnet.sym.webclient.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.swpackage.SDConstants;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.UploadedFile;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.ChecksumUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.apache.struts.upload.FormFile;
import org.json.JSONException;
import org.json.JSONObject;

public class SWPackageAction extends DispatchAction implements SDConstants {

    Logger out = Logger.getLogger("SWDeploymentLogger");
	
	/*
	 * deletes the left over Uploaded Files from db and disk
	 */
	private void removeFiles(String fileIDs,int type) throws Exception
	{
        // An empty id string means there is nothing to remove, and it skips every query. A null
        // value is not guarded and fails on the equals call.
        if (!fileIDs.equals("")) {                        
		String fileIDList[] = fileIDs.split(";");
            out.log(Level.INFO,"\tRemove file IDs\t: {0}",fileIDs);
            // Operator 8 matches any id in the list and operator 0 is equality. The rows are read
            // with the install-type filter, but the delete below uses only this id criteria, so
            // rows of another install type with the same ids are removed from the table too.
            Criteria criteria = new Criteria(Column.getColumn("SWPackageSourceURL", "SWPACKAGE_SOURCE_ID"), fileIDList, 8);
            Criteria type_crit = criteria.and(new Criteria(Column.getColumn("SWPackageSourceURL", "PACKAGE_INSTALL_TYPE"), Integer.valueOf(type), 0));
            DataObject swPackageURLDO = SyMUtil.getPersistence().get("SWPackageSourceURL", type_crit);
            if (!swPackageURLDO.isEmpty()) {
                Iterator iter = swPackageURLDO.getRows("SWPackageSourceURL");
                SWPackageUtil util = SWPackageUtil.getInstance();
                String contextPath = util.getContextPath();
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    String relPath = (String)row.get("URL");
                    // Stored URLs begin with the web context path. Removing its first occurrence
                    // and switching to the platform separator turns the URL back into a path under
                    // the repository base directory.
                    relPath = relPath.replaceFirst(contextPath, "");
                    relPath = relPath.replace('/', File.separatorChar);
                    String completePath = util.getSWRepositoryBaseDir() + File.separator + relPath;
                    ApiFactory.getFileAccessAPI().deleteFile(completePath);
                    out.log(Level.INFO,"{0} removed.", completePath.replace("\\", "\\\\"));
                }
                // Checksum rows are keyed by the source ids in this data object, so they are
                // cleared here, before the source rows themselves are deleted.
                deleteChecksumRow(swPackageURLDO);
            }
            SyMUtil.getPersistence().delete(criteria);
        }
	}
	
	/**
	 * Get the Root path of the specified package from the DB
	 *
	 * @return String - the root path
	 * @param packageID - the ID of the package
	 */
	public String getRootPathFromDB(long packageID){
		String rootPath = "";
		try {
			Criteria crit = new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"), Long.valueOf(packageID), 0);
			// If no row matches, the getFirstRow or toString call throws. The catch then returns
			// "", so callers have to treat an empty string as not found.
			rootPath = SyMUtil.getPersistence().get("SWPackage", crit).getFirstRow("SWPackage").get("ROOT_PATH").toString();
		} catch (final Exception e) {
			out.log(Level.WARNING, "Exception in getting rootPath for SWPACKAGE_ID :: " + packageID, e);
		}
		return rootPath;
	}
	
	/*
	 * Delete the Software Package
	 */
	public ActionForward deleteInventory(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response)throws IOException, JSONException{
		Long packageID= null;
		SWPackageUtil util = SWPackageUtil.getInstance();
		SWPackageHandler handler = SWPackageHandler.getInstance();
		String packID = "";
        Properties requestAttributes = util.getRequestAttributes(request);
		Long customerID = (Long)requestAttributes.get("CUSTOMER_ID");
		Long userID = (Long)requestAttributes.get("USER_ID");
		try{
			out.log(Level.INFO,"-------------------------- In Delete Inventory -------------------------------");
		    packID = request.getParameter("PACKAGE_ID");
			// A missing PACKAGE_ID still ends in the redirect below. The user gets no status
			// message, and only an error event is recorded.
			if (packID == null )
			{
				out.log(Level.WARNING, "Package packID is NULL");
				util.addSWEventEntry("dc.sd.swpackage.delete_package_error",  603, requestAttributes);
			}
			else{
				// The package name is taken from the delete call itself, so it is available for
				// the event and the message even though the package row is gone.
				String packageName = handler.deletePackage(packID, customerID, userID);
				long packageId = Long.parseLong(packID);
				// Collections tied to the package that are in the trash are deleted one by one
				// after the package, so no orphan configurations are left behind.
				DataObject trashedDO = handler.isHasTrashedConfigDO(packageId);
				if(!trashedDO.isEmpty()){
					Iterator iter = trashedDO.getRows("Collection");
		                	while(iter.hasNext()) {
			                   Row collnRow = (Row)iter.next();
			                   long collectionId = (Long)collnRow.get("COLLECTION_ID");
            				   ConfigHandler.getInstance().deleteCollection(collectionId);
			                }
				}
				util.addSWEventEntry("dc.sd.swpackage.package_deleted",  new Object [] {packageName},602, requestAttributes);
				request.setAttribute("statusMsg",
						I18N.getMsg("dc.sd.swpackage.package_deleted", new Object [] {packageName}));
				out.log(Level.INFO,"-------------------------------- Deleted ------------------------------------");
				util.updatePackageTracker();
			}
		}
		catch(Exception ex){
			// packageID is never assigned, so this message always prints null. The offending id is
			// only in the request parameter.
			out.log(Level.WARNING, "Exception while deleting Package with id "+ packageID +" :", ex);
			util.addSWEventEntry("dc.sd.swpackage.delete_package_error", 603, requestAttributes);
			return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
		}
		constructResponseMsgString(request, response);
		return null;
	}

	public ActionForward deleteMulPackages(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response)throws IOException, JSONException{
		Long packageID= null;
		SWPackageUtil util = SWPackageUtil.getInstance();
		SWPackageHandler handler = SWPackageHandler.getInstance();
        Properties requestAttributes = util.getRequestAttributes(request);
		Long customerID = (Long)requestAttributes.get("CUSTOMER_ID");
		Long userID = (Long)requestAttributes.get("USER_ID");
        String packageId = request.getParameter("packageIdsToDelete");
        String pkgIdToRetain=request.getParameter("pkgIdToRetain");
	try{
            out.log(Level.INFO," In Delete Multiple Packages");
            if (packageId == null )
            {
                out.log(Level.WARNING, "Package packID is NULL");
                util.addSWEventEntry("dc.sd.swpackage.delete_package_error",  603, requestAttributes);
            }
            else{
            	String packgeName="";
                // The ids are comma separated and each one is parsed as a long. Any id that is not
                // numeric throws, and that sends the whole request to the failure forward, even if
                // earlier ids in the list were already deleted.
                String[] packageIdArray=packageId.split(",");
                    for(int pkgId=0;pkgId<packageIdArray.length;pkgId++)
                    {
						Long packID=Long.parseLong(packageIdArray[pkgId]);
						// The name is read before the delete call, because the package row will
						// not exist afterwards.
						packgeName += "," + util.getPackageName(packID);
                        handler.deletePackage(packID.toString(), customerID, userID);
                        long deletedPkgId=Long.parseLong(packID.toString());
                        DataObject trashedDO = handler.isHasTrashedConfigDO(deletedPkgId);
                       if(!trashedDO.isEmpty()){
				   Iterator iter = trashedDO.getRows("Collection");
					 while(iter.hasNext()) {
					   Row collnRow = (Row)iter.next();
					   long collectionId = (Long)collnRow.get("COLLECTION_ID");
					   ConfigHandler.getInstance().deleteCollection(collectionId);
					}
				}
					}
				// Drops the leading comma that the loop puts before every name, so "a,b" comes out
				// of ",a,b". This is reached only after at least one id has been processed,
				// because split on a non-null string always yields at least one element.
				packgeName = packgeName.substring(1);
                out.log(Level.INFO,"Multiple Packages Deleted");
                int pkgToretainCount=0;
                if(pkgIdToRetain != null && !pkgIdToRetain.equals("")){
                String[] pkgIdToRetainArray=pkgIdToRetain.split(",");
                 pkgToretainCount = pkgIdToRetainArray.length;
                }
                // The total counts the deleted ids plus the retained ids. For example, 3 deleted
                // and 2 retained gives the message the values 3 and 5.
                int totalPkgToDel=packageIdArray.length+pkgToretainCount;
                util.addSWEventEntry("dc.sd.swpackage.package_deleted",  new Object[] {packgeName}, 602,requestAttributes);
                request.setAttribute("statusMsg",
                       I18N.getMsg("dc.sd.swpackage.package_deleted", new Object [] {packageIdArray.length}));
                out.log(Level.INFO,"-------------------------------- Deleted ------------------------------------");
                // This replaces the statusMsg attribute set just above, so only the
                // pkg_del_success text reaches the response.
                request.setAttribute("statusMsg", I18N.getMsg("dc.sd.swpackage.pkg_del_success", new Object [] {packageIdArray.length,totalPkgToDel}));
                util.updatePackageTracker();
            }
        }
        catch(Exception ex){
            out.log(Level.WARNING, "Exception while deleting Package with id "+ packageID +" :", ex);
            util.addSWEventEntry("dc.sd.swpackage.delete_package_error", 603, requestAttributes);
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        constructResponseMsgString(request, response);
        return null;
    }

	
	/**
	 * The status message is passed through the session as JSON because the client is redirected
	 * rather than forwarded, and request attributes do not survive a redirect. When no message was
	 * set, an empty JSON object is stored.
	 */
	private void constructResponseMsgString(HttpServletRequest req, HttpServletResponse response) throws IOException, JSONException {
		String forwardToURL = "/inventoryMSI.do?actionToCall=showInventory";
		JSONObject statusMsgJson = new JSONObject();
		Object statusMsgObj = req.getAttribute("statusMsg");
		if(statusMsgObj != null) {
			statusMsgJson.put("statusMsgObj", statusMsgObj);
		}
		String swDepTab = req.getParameter("SW_TAB");
		if(swDepTab != null && !swDepTab.equals("")) {
			// SW_TAB is appended to the redirect URL without encoding.
			forwardToURL += "&SW_TAB="+swDepTab+"&SelectedTreeElem=PACKAGES"; //NO I18N
		}
		String statusMsg = statusMsgJson.toString();
		req.getSession().setAttribute("statusMsg", statusMsg); //NO I18N
        QuickLoadUtil.redirectURL(forwardToURL, req, response);
	}
	
	
	/**
	 * Hides the software deployment guide link by updating the SyM parameter.
	 *
	 */
    public ActionForward closeLink(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        out.log(Level.INFO,"closeLink function called");
        String message = "Success";
        SyMUtil.updateSyMParameter("SoftwareDeploymentGuideLink", "Hide");
        response.getWriter().write(message);
        return null;
    }

	
	private DataObject createSWDataObject(Criteria swPakCriteria) throws DataAccessException {
        return SWPackageHandler.getInstance().createSWData(swPakCriteria);
    }
	
    public ArrayList getFilesInClientDatDir(String dirPath) throws Exception {
		out.log(Level.INFO,"going to get files from directory "+dirPath);
		String clientDataParentDir = DCMetaDataUtil.getInstance().getClientDataParentDir();
		String finalDir = clientDataParentDir + File.separator + dirPath;
		return ApiFactory.getFileAccessAPI().getAllFilesList(finalDir, dirPath,null);	
	}


    /**
     * This returns a map with key 0 for install files, meaning types 0 and 2, and key 1 for every
     * other type. If the query fails, the map stays empty and neither key is present.
     */
    private Map getUploadedFileList(Long packId) {
        Map fileList = new HashMap();
        ArrayList installfileList=new ArrayList();
        ArrayList uninstallfileList=new ArrayList();
        try {
            Criteria criteria = new Criteria(Column.getColumn("SWPackageSourceURL","PACKAGE_ID"),packId,0);
            DataObject datObj = SyMUtil.getPersistence().get("SWPackageSourceURL",criteria);
            Iterator iter=datObj.getRows("SWPackageSourceURL",criteria);
            while(iter.hasNext()){
                Row row=(Row)iter.next();
                String relativFilePath=(String) row.get("URL");
                Long fileId=(Long)row.get("SWPACKAGE_SOURCE_ID");
                Integer install_type=(Integer)row.get("PACKAGE_INSTALL_TYPE");
                HashMap fileHash=new HashMap();
                relativFilePath = relativFilePath.replace('/',File.separatorChar);
                // These paths are resolved under the client data parent directory, while
                // removeFiles resolves them under the repository base directory.
                String completePath = DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+relativFilePath;
                String fileName=ApiFactory.getFileAccessAPI().getFileName(completePath);
                fileHash.put("fileName",fileName);
                fileHash.put("fileId",fileId);
		// install_type is unboxed here, so a null PACKAGE_INSTALL_TYPE throws and lands in the
		// catch.
		if(install_type==0 || install_type==2) {
		installfileList.add(fileHash);
                }
		else {
		uninstallfileList.add(fileHash);
		}

		}
	     fileList.put(0,installfileList);
	     fileList.put(1,uninstallfileList);

	    } catch (Exception e) {
            out.log(Level.WARNING,"Exception occurred getting uploaded file list",e);
        }
        return fileList;
    }

	 private ArrayList getUploadedFilePathList(Long packId) {
        ArrayList fileList =new ArrayList();
        try {
            Criteria criteria = new Criteria(Column.getColumn("SWUninstallFiles","PACKAGE_ID"),packId,0);
            DataObject datObj = SyMUtil.getPersistence().get("SWUninstallFiles",criteria);
            Iterator iter=datObj.getRows("SWUninstallFiles",criteria);
            while(iter.hasNext()){
                Row row=(Row)iter.next();
                String relativFilePath=(String) row.get("UNINSTALL_FILE_PATH");
                Long fileId=(Long)row.get("UNINSTALL_FILE_ID");
                HashMap fileHash=new HashMap();
                
                // The path is encoded for JavaScript because it is written into page script.
                fileHash.put("uninstallFilePath",IAMEncoder.encodeJavaScript(relativFilePath));
                fileHash.put("fileId",fileId);
                
		fileList.add(fileHash);
		}

	    } catch (Exception e) {
            out.log(Level.WARNING,"Exception occurred getting uploaded file list",e);
        }
        return fileList;
    }
	
	private void deleteChecksumRow(DataObject swpacksrcurlDO) {
	    
	    try{
	        out.log(Level.FINE, "deleteChecksumRow:: SWPackageSourceURL DO => "+swpacksrcurlDO);
	        // A null criteria iterates every SWPackageSourceURL row held in the data object.
	        Iterator iter = swpacksrcurlDO.getRows("SWPackageSourceURL",(Criteria) null);
	        while(iter.hasNext()){
	            Row row = (Row)iter.next();
	            Long swpackageId = (Long)row.get("SWPACKAGE_SOURCE_ID");
	            Criteria criteria1 = new Criteria(Column.getColumn("CSToSWPackageSourceURL","SWPACKAGE_SOURCE_ID"),swpackageId,0);
	            DataObject dataobject1 = SyMUtil.getPersistence().get("CSToSWPackageSourceURL",criteria1);
	            if(!dataobject1.isEmpty()){
	                // Only the first mapping row is used. Each source id is assumed to map to at
	                // most one checksum.
	                Row row1 = dataobject1.getRow("CSToSWPackageSourceURL",(Criteria) null);
	                Long checksum_id = (Long)row1.get("CHECKSUM_ID");
	                Criteria criteria2 = new Criteria(Column.getColumn("ChecksumValues","CHECKSUM_ID"),checksum_id,0);
	                DataObject dataobject2 = SyMUtil.getPersistence().get("ChecksumValues",criteria2);
	                dataobject2.deleteRows("ChecksumValues",criteria2);
	                SyMUtil.getPersistence().update(dataobject2);
	            }
	            else{
	                out.log(Level.WARNING, "deleteChecksumRow:: CSToSWPackageSourceURL DO empty....");
	            }
	        }
	    }catch(Exception ex)
	    {
	        out.log(Level.WARNING, "Got exception in deleteChecksumRow() =>", ex);
	    }
	    
	}
	
	/**
	 * For each source URL, this computes a checksum of the file on disk and persists a
	 * CSToSWPackageSourceURL link to it right away. The combined checksum data object is returned
	 * for the caller to use. On any failure it returns what has been collected so far, or null if
	 * the failure happens before the data object is built.
	 */
	private DataObject getSWPackageCheckSum(DataObject swpacksrcurlDO) {
	    DataObject csDataobj = null;
	    try{
	        Iterator iter = swpacksrcurlDO.getRows("SWPackageSourceURL",(Criteria) null);
	        csDataobj = SyMUtil.getPersistence().constructDataObject();
	        SWPackageUtil util = SWPackageUtil.getInstance();
	        String baseDir = util.getSWRepositoryBaseDir();
	        String contextPath = util.getContextPath();
	        while(iter.hasNext()){
	            Row swpacksrcurlrow = (Row)iter.next();
	            String downloadURL=(String)swpacksrcurlrow.get("URL");
	            // This always converts to backslashes, unlike removeFiles, which uses
	            // File.separatorChar.
	            String fullPath = baseDir+File.separator+(downloadURL.replace('/','\\').replaceFirst(contextPath,""));
	            DataObject dataobj =  ChecksumUtil.getInstance().addOrUpdateCheckSumValues(null, downloadURL, fullPath);
	            out.log(Level.FINE, "CHECKSUMVALUE DO return from addOrUpdateCheckSumValues() =>"+dataobj);
	            csDataobj.append(dataobj);
	            Row csRow1 = dataobj.getRow("ChecksumValues",(Criteria) null);
	            DataObject mapTbledataobj = SyMUtil.getPersistence().constructDataObject();
	            Row csMapRow = new Row("CSToSWPackageSourceURL");
	            csMapRow.set("SWPACKAGE_SOURCE_ID",(Long)swpacksrcurlrow.get("SWPACKAGE_SOURCE_ID"));
	            csMapRow.set("CHECKSUM_ID",(Long)csRow1.get("CHECKSUM_ID"));
	            mapTbledataobj.addRow(csMapRow);
	            SyMUtil.getPersistence().add(mapTbledataobj);
	        }
	    }catch(Exception ex)
	    {
	        out.log(Level.SEVERE,"Got Exception in getSWPackageCheckSum().... ", ex);
	    }
	    return csDataobj;
	}
	
    public ActionForward addFileForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        try {
            DynaActionForm dynaForm = (DynaActionForm) form;
            out.log(Level.FINE,"Form obtained : "+dynaForm.toString());
            String packtype = request.getParameter("type");
            String arrayLength = request.getParameter("arrayLength");
            DynaActionForm[] packageForm = (DynaActionForm[])dynaForm.get("SWPACKAGE");
            // Integer.decode also accepts hex and octal forms such as "0x1". pk must be a valid
            // index into SWPACKAGE.
            int pk = Integer.decode(packtype).intValue();
            int al = Integer.decode(arrayLength).intValue();
            //Add new DynaActionForm
            DynaActionForm[] uploadForm = new DynaActionForm[al];
            for (int i=0; i<al; i++){
                uploadForm[i] = SYMConfigUtil.getDynaActionForm(mapping,"FileForm");
            }
            packageForm[pk].set("UPLOAD_LIST", uploadForm);
            dynaForm.set("SWPACKAGE", packageForm);
            PrintWriter outBuff = response.getWriter();
            outBuff.print("added");
            out.log(Level.INFO,"Added new file element to form");
            out.log(Level.FINE,"Changed form : "+dynaForm.toString());
        } catch (Exception e) {
            out.log(
                Level.WARNING,
                "Exception occurred while adding new file element in sw form.............",e);
        }
        return null;
    }
	
	public ActionForward addMacFileForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        try {
            DynaActionForm dynaForm = (DynaActionForm) form;
            out.log(Level.FINE,"Form obtained : "+dynaForm.toString());
            String packtype = request.getParameter("type");
            String install_arrayLength = request.getParameter("install_arrayLength");
            DynaActionForm[] packageForm = (DynaActionForm[])dynaForm.get("SWPACKAGE");
            int pk = Integer.decode(packtype).intValue();
			int al = Integer.decode(install_arrayLength).intValue();

            //Add new DynaActionForm
            DynaActionForm[] install_uploadForm = new DynaActionForm[al];
            for (int i=0; i<al; i++){
                install_uploadForm[i] = SYMConfigUtil.getDynaActionForm(mapping,"FileForm");
            }
            packageForm[pk].set("UPLOAD_LIST", install_uploadForm);
            dynaForm.set("SWPACKAGE", packageForm);
            PrintWriter outBuff = response.getWriter();
            outBuff.print("added");
            out.log(Level.INFO,"Added new file element to form");
            out.log(Level.FINE,"Changed form : "+dynaForm.toString());
        } catch (Exception e) {
            out.log(
                Level.WARNING,
                "Exception occurred while adding new file element in sw form.............",e);
        }
        return null;
    }
	
    private String getApplicationDir() {
        String swDir = (DCMetaDataUtil.getInstance().getClientDataDirRelative()) + File.separator + "swuploads" + File.separator;
        return swDir;
    }

    private String getApplicationDir(Long customerID){
        String swDir = (DCMetaDataUtil.getInstance().getClientDataDirRelative(customerID)) + File.separator + "swuploads" + File.separator;
        return swDir;
    }


    /**
     * This returns null when the form file could not be stored. Otherwise it returns the URL with
     * forward slashes, along with the MD5 of the stored copy.
     */
    private UploadedFile getUploadedFile(FormFile formFile, String contextPath, String swuploadsDir) throws Exception
    {
		String returnURL = null;
		UploadedFile file = null;
		String parentDir = SWPackageUtil.getInstance().getSWRepositoryBaseDir();
		String completePath = parentDir + File.separator + swuploadsDir;
		if(new FileUploadUtil().storeFormFile(formFile, completePath)) {
			// This uses the platform separator so it matches the local path. It is converted to
			// forward slashes next so it can be used as a URL.
			returnURL = contextPath + File.separator + swuploadsDir + File.separator + formFile.getFileName();
			String filePath = returnURL.replace(File.separatorChar, '/');
			String localPath = completePath+File.separator+formFile.getFileName();
			String checkSum = ChecksumProvider.getInstance().GetMD5HashFromFile(localPath);
			file = new UploadedFile(filePath, checkSum);
		}
		return file;
    }
}
