package com.adventnet.sym.server.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.ChecksumUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.message.MessageProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.struts.action.ActionMapping;
import org.json.JSONException;
import org.json.JSONObject;

public class SWPackageHandler implements SDConstants {
    private static Logger out = Logger.getLogger("SWDeploymentLogger");

    /**
     * Returns the package path, the root path and the transforms file for one package. A key is
     * left out when its value is empty or "--". Any failure is logged and yields empty or partial
     * properties instead of throwing.
     */
    public Properties msiPackageFiles(Long packageId) throws Exception{
		Properties returnProp = new Properties();
        try{
            Criteria customerCriteria = new Criteria(new Column("SWPackage", "PACKAGE_ID"),packageId, 0);
            DataObject data = createSWData(customerCriteria);

            if(!data.isEmpty()){
                String packagePath = (String)data.getFirstValue("SWPackage","PACKAGE_PATH"); 
				if(packagePath != null && !packagePath.equals("")){
					returnProp.put("PACKAGE_PATH",packagePath);
				}
                Integer packType = (Integer)data.getFirstValue("SWPackage","PACKAGE_TYPE");
                String rootColumn = "ROOT_PATH";
                // For package type 2 the package path is reported as ROOT_PATH in place of the
                // root path column.
                if(packType!=null && packType.equals(2)){
                    rootColumn = "PACKAGE_PATH";                
                }
                String rootPath = (String)data.getFirstValue("SWPackage",rootColumn);
                if(rootPath != null && !rootPath.equals("") && !rootPath.equals("--")){
					returnProp.put("ROOT_PATH",rootPath);
                }
                if(data.size("SWPackageTransforms")>0){
                    String transformFiles = (String)data.getFirstValue("SWPackageTransforms","TRANSFORMS_FILE");
                    if(transformFiles != null && !transformFiles.equals("") && !transformFiles.equals("--")){
                        returnProp.put("TRANSFORMS_FILE",transformFiles);
				    }
                }
            }         
        }
		catch(Exception e){ 
            out.log(Level.INFO, "Exception while getting file list getting copied...");
		}
		return returnProp;
	}   

    /**
     * Shorthand for a template package that belongs to all customers, with no source customer and
     * no action mapping.
     */
    public synchronized DataObject addPackageToRepository(Package swPackage, long userID, long packageID) throws Exception {
        return this.addPackageToRepository(swPackage, userID, -1L, true, packageID, null, null);
    }

    /**
     * Persists a new package, writes its XML descriptor, then regenerates metadata. When
     * customerID is -1 this is done for all customers; otherwise only for the given customer. The
     * method is synchronized so that concurrent additions do not interleave repository
     * regeneration.
     */
    public synchronized DataObject addPackageToRepository(Package swPackage, long userID, long customerID, boolean isTemplatePkg, long packageID, Long sourceCustId, ActionMapping mapping) throws Exception {
        out.log(Level.FINE,    "Package Properties :: {0} ", swPackage);
        DataObject swPackageDO = this.populateSWPackageDO(swPackage, userID,customerID, isTemplatePkg, sourceCustId, mapping);
        Row swPackageRow = swPackageDO.getRow("SWPackage");
        long swPackageID = (Long)swPackageRow.get("PACKAGE_ID");
        
        if(isTemplatePkg){
            //Relate the new package to the predefined package it was created from
            this.addPkgToPreDefPkgRel(swPackageID,packageID);            
        }

        DataObject versionDO = this.addOrUpdateSWPackageVersion(swPackageID);
        swPackageDO.append(versionDO);
        
        DataObject swPackageToPatchRelDO = this.getSWPackageToPatchRel(swPackageID);
        swPackageDO.append(swPackageToPatchRelDO);              
        
        // The clone count row and the software link row are removed only from the returned object
        // before the XML is written, so they are left out of the XML descriptor. This deleteRow
        // also assumes a PackageCloneCount row is present, which populateSWPackageDO always adds.
        Row pkgCloneCountRow = swPackageDO.getRow("PackageCloneCount");
        swPackageDO.deleteRow(pkgCloneCountRow);
        
        if(swPackageDO.containsTable("PackageToSoftwareRel")){
            Row pkgtoSoftwareRow = swPackageDO.getRow("PackageToSoftwareRel");
            swPackageDO.deleteRow(pkgtoSoftwareRow);
        }
        
        this.createXmlFile(swPackageDO,(String)swPackageDO.getFirstRow("SWPackagePath").get("PACKAGE_SOURCEFILE"), customerID);
    
        this.generateSWPackageData(customerID);
        if (customerID == -1){
             // The customer filter is lifted so that the data for every customer is updated. The
             // finally block restores it even if the update fails.
             CustomerInfoThreadLocal.setSkipCustomerFilter("true");
             try{
                 this.updateDataForAllCustomers();
             }catch(Exception e){
                 throw e;
             }finally{
                 CustomerInfoThreadLocal.setSkipCustomerFilter("false");
             }
                
        }else{
            DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("swpackage", "swpackage", "swpackage.xml", 100, customerID);
            DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
			MessageProvider.getInstance().hideMessage("PACK_NOT_ADDED",Long.valueOf(customerID)); 
        }
        return swPackageDO;
    }

    /**
     * Builds and persists every row of a new package: the main row, its install, uninstall,
     * settings and transforms details, source URLs or repository link, pre/post configurations,
     * clone count, user link and customer link.
     */
    private DataObject populateSWPackageDO(Package swPackage, long userID, long customerID, boolean isTemplatePkg, Long sourceCustID, ActionMapping mapping) throws Exception,DataAccessException {
      DataObject packageObject = null;
        int INSTALL_TYPE =0;
        int UNINSTALL_TYPE = 1;
        int DEPENDENCY_TYPE = 2;
            packageObject = SyMUtil.getPersistence().constructDataObject();
            // A customer id of -1 means the package is shared by all customers. In that case no
            // SWPkgToCustomerRel row is written.
            boolean isForAllCustomers = customerID==-1L?true:false;
            boolean isHTTPUpload=swPackage.getArguments().isHTTPUpload();
            
            Row swPackageRow = new Row("SWPackage");
            this.setSWPackageRow(swPackageRow, swPackage, isForAllCustomers, isTemplatePkg);

            packageObject.addRow(swPackageRow);
           
            //Relate the package to its associated software, if any
            
            if(swPackage.getSoftwareId().longValue() != -1L){
                Row softwareRow = new Row("PackageToSoftwareRel");                
                this.setSWPkgSoftwareRow(softwareRow,swPackage);
                softwareRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
                packageObject.addRow(softwareRow);
            }
            
            Row swPkgLicenseRow = new Row("SWPkgLicenseDetails");
        
            this.setSWPkgLicenseRow(swPkgLicenseRow, swPackage);
            
            swPkgLicenseRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
            packageObject.addRow(swPkgLicenseRow);

            Row installRow = new Row("SWPackageInstall");
            this.setSWInstallRow(installRow, swPackage);
            installRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
            packageObject.addRow(installRow);

            Row uninstallRow = new Row("SWPackageUninstall");
            this.setSWUninstallRow(uninstallRow, swPackage);
            uninstallRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
            packageObject.addRow(uninstallRow);

            MSIProperties msiProperties = swPackage.getMsiProperties();

            Row msiSettingsRow = new Row("SWPackageSettings");
            this.setMSISettingsRow(msiSettingsRow, msiProperties,swPackage);
            msiSettingsRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
            packageObject.addRow(msiSettingsRow);

            Row transformsRow = new Row("SWPackageTransforms");
            this.setMSITransformsRow(transformsRow, msiProperties);
            transformsRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
            packageObject.addRow(transformsRow);
            
            DataObject checkSumRelDO = SyMUtil.getPersistence().constructDataObject();
            DataObject checkSumDO = SyMUtil.getPersistence().constructDataObject();
			int platform = swPackage.getPlatform();

            if(isHTTPUpload){
                SWPackageUtil util = SWPackageUtil.getInstance();
                SoftwareArguments arguments = swPackage.getArguments();
                ArrayList<UploadedFile> uploadList = arguments.getUploadList();                
                ArrayList<UploadedFile> depUploadList= arguments.getUploadDebList();
                ArrayList<UploadedFile> uninstalluploadList= arguments.getUninstallUploadList();
                Properties serverProperties = this.getServerProperties();
                
                String baseDir = "";
                String contextPath = "";
				if(platform == 3){
					baseDir = SyMUtil.getSyMParameter("storedir");
					contextPath = "store";
				}else{
					baseDir = util.getSWRepositoryBaseDir();
					contextPath = util.getContextPath();
				}
                DataObject checkSumValuesDO =null;  
                
                //Uploaded files by install type; dependency files are stored as install files
                Map packageUrlMap = new HashMap();
                packageUrlMap.put( INSTALL_TYPE, uploadList);
                packageUrlMap.put( DEPENDENCY_TYPE, depUploadList);
                packageUrlMap.put( UNINSTALL_TYPE, uninstalluploadList);
                // Re-putting DEPENDENCY_TYPE replaces the value from two lines up, so the map
                // still holds three entries: install, uninstall and dependency.
                packageUrlMap.put( DEPENDENCY_TYPE, depUploadList);
                Iterator iter = packageUrlMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Integer install_type = (Integer) entry.getKey();
                    ArrayList<UploadedFile> installList = (ArrayList) entry.getValue(); 
                    
                    if(installList!=null){
                        for(int i=0; i<installList.size();i++){                            
                            UploadedFile file = installList.get(i);                            
                            String filePath = file.getURL();
                            Row sourceURLRow = new Row("SWPackageSourceURL");
                            sourceURLRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
                            sourceURLRow.set("HOST", serverProperties.getProperty("serverName"));
                            sourceURLRow.set("PORT", serverProperties.getProperty("serverPort"));
                            sourceURLRow.set("PROTOCOL", serverProperties.getProperty("protocol"));
                            sourceURLRow.set("URL", filePath);
                            // Dependency uploads are stored with type 0, the same as install
                            // files, so only 0 and 1 ever reach PACKAGE_INSTALL_TYPE from this
                            // loop.
                            if (install_type==DEPENDENCY_TYPE)
                                install_type=INSTALL_TYPE;
                           
                            sourceURLRow.set("PACKAGE_INSTALL_TYPE", install_type);
                            packageObject.addRow(sourceURLRow);
                            
                            String fullPath ="";
							// For platform 3 the uploaded URL is the checksum path itself, with
							// '/' turned into '\'. For other platforms the context path is
							// stripped and the rest is joined under the repository base directory.
							if(platform == 3){
								 fullPath = filePath.replace('/', '\\');
							}else{
								 // replaceFirst takes contextPath as a regular expression, so any
								 // regex metacharacters in it are not matched literally.
								 fullPath = baseDir+File.separator+filePath.replace('/','\\').replaceFirst(contextPath, "");
							}
							
                            checkSumValuesDO = ChecksumUtil.getInstance().addOrUpdateCheckSumValues(null, filePath.replace('/','\\'), fullPath);
                            
                            checkSumDO.append(checkSumValuesDO);
                            
                            // The source row's SWPACKAGE_SOURCE_ID is read before anything is
                            // persisted. The checksum relations in checkSumRelDO are only stored
                            // after packageObject has been added.
                            DataObject relDO = this.addCheckSumRelation(checkSumValuesDO.getRow("ChecksumValues", (Criteria)null).get("CHECKSUM_ID"), sourceURLRow.get("SWPACKAGE_SOURCE_ID"));
                            
                            checkSumRelDO.append(relDO);
                        }
                    } 
                }

    	        // Uninstall file rows are written only for package types 3, 4 and 8, and only on
    	        // the HTTP upload path.
    	        if(swPackage.getType() == 3 ||swPackage.getType() == 4 ||  swPackage.getType() == 8 ){
                    String [] uninstallFileList = arguments.getUninstallFileList();
                    if(uninstallFileList !=null && uninstallFileList.length != 0) {
                        // A single entry holding comma-separated paths is split into one
                        // SWUninstallFiles row per path. Otherwise each array entry becomes its
                        // own row. Empty paths are skipped in both branches.
                        String files[] = uninstallFileList[0].split(",");
                        if(files.length>1){
                            for (int i=0; i<files.length; i++ ) {
                                String uninstallFilePath = files[i];
                                if(!uninstallFilePath.equals("")) {
                                    Row swuninstallfilesRow = new Row("SWUninstallFiles");
                                    swuninstallfilesRow.set("PACKAGE_ID",swPackageRow.get("PACKAGE_ID"));
                                    swuninstallfilesRow.set("UNINSTALL_FILE_PATH", uninstallFilePath);
                                    packageObject.addRow(swuninstallfilesRow);
                                }
                            }
                        }else {
                            for (int i=0; i<uninstallFileList.length; i++ ) {
                                String uninstallFilePath = uninstallFileList[i];
                                if(!uninstallFilePath.equals("")) {
                                    Row swuninstallfilesRow = new Row("SWUninstallFiles");
                                    swuninstallfilesRow.set("PACKAGE_ID",swPackageRow.get("PACKAGE_ID"));
                                    swuninstallfilesRow.set("UNINSTALL_FILE_PATH", uninstallFilePath);
                                    packageObject.addRow(swuninstallfilesRow);
                                }
                            }
                        }
    	            }
    	        }
            }else{
	            // A package that is not uploaded over HTTP is tied to the customer's share
	            // repository. Nothing is linked if no repository row exists.
	            DataObject sharePathObject = this.getSharePathDataObject(customerID);	
	            if(sharePathObject != null && !sharePathObject.isEmpty()){
	                Long repositoryId= (Long)sharePathObject.getFirstValue("SWPackageRepository", "SWREPOSITORY_ID");
	                Row repositoryRelRow = new Row("SWPkgToRepositoryRel");
	                repositoryRelRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
		            repositoryRelRow.set("SWREPOSITORY_ID", repositoryId);
		            packageObject.addRow(repositoryRelRow); 
	            }
            }

            // The package mode depends on the rows already gathered in packageObject, so it has to
            // be computed after the source URL, uninstall file and repository rows are added.
            Integer packageMode = getPackageMode(packageObject,swPackage);
            swPackageRow.set("PACKAGE_MODE",packageMode);
            packageObject.updateRow(swPackageRow);

            out.log(Level.INFO, "collectionDO creation for pre post activities starts..");
            DataObject collectionDO = SWPrePostPackageHandler.getInstance().createConfigurations(mapping,userID,swPackageRow,swPackage,false,isForAllCustomers, sourceCustID);           
            packageObject.append(collectionDO);
            out.log(Level.INFO, "collectionDO creation process ended..");

            Row clonePackageCountRow = new Row("PackageCloneCount");
            clonePackageCountRow.set("PACKAGE_ID",swPackageRow.get("PACKAGE_ID"));
            packageObject.addRow(clonePackageCountRow);

            Row userRelRow = new Row("SWPackageToDCUserRel");
            userRelRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
            userRelRow.set("DC_USER_ID", Long.valueOf(userID));
            userRelRow.set("LAST_MODIFIED_USER_ID", Long.valueOf(userID));
            packageObject.addRow(userRelRow);
            
            if(!isForAllCustomers){
                Row cusRelRow = new Row("SWPkgToCustomerRel");
                cusRelRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
                cusRelRow.set( "CUSTOMER_ID", Long.valueOf(customerID));
                packageObject.addRow(cusRelRow);
            }   
           
            // The first add stores every row collected so far and returns the stored object. The
            // later steps work on this returned object, so the ids read from it are the ones that
            // were stored.
            packageObject = SyMUtil.getPersistence().add(packageObject);
            out.log(Level.INFO, "Table Rows related to Package are stored to DB..");
            
            SyMUtil.getPersistence().add(checkSumRelDO);
            
            // The XML path depends on the stored PACKAGE_ID, so SWPackagePath is only added after
            // the first add and is saved by the update that follows.
            long packageID = (Long)swPackageRow.get("PACKAGE_ID");
            Row packagePathRow = new Row("SWPackagePath");
            packagePathRow.set("PACKAGE_ID", Long.valueOf(packageID));
            
            String xmlFileName = getRelativeXMLPath(packageID, customerID);
            packagePathRow.set("PACKAGE_SOURCEFILE" , xmlFileName);
            
            packageObject.addRow(packagePathRow);
          
           SyMUtil.getPersistence().update(packageObject);
            // Checksum rows are appended after the update, so they are returned to the caller but
            // are not saved again by this update.
            packageObject.append(checkSumDO);
        
        return packageObject;
    }

   public JSONObject constructScriptFilter(String scriptName, String arguments, Boolean isExitCodeEnabled, String exitCode) throws JSONException{
        JSONObject scriptFilter = new JSONObject();
        scriptFilter.put("filter_type", "script_filter");
        scriptFilter.put("script_name", scriptName);
        scriptFilter.put("script_arguments", arguments);
        scriptFilter.put("enabled_exit_code", isExitCodeEnabled);
        scriptFilter.put("exit_code", exitCode);
        return scriptFilter;
   }

    
    /**
     * Applies the modified package's settings to the existing package data object and persists it.
     */
    
     public void modifySWDataObject(DataObject  existingDO , Package modifiedPackage) throws Exception {
        Row swPackageRow= existingDO.getRow("SWPackage");
        Boolean isForAllCustomers=(Boolean)existingDO.getRow("SWPackage").get("IS_FOR_ALL_CUSTOMERS");
        Boolean templatePackage = (Boolean)existingDO.getRow("SWPackage").get("IS_CREATED_FROM_TEMPLATE");
        
        if(modifiedPackage.getArguments().isHTTPUpload()){
            ArrayList<UploadedFile> uploadList = modifiedPackage.getArguments().getUploadList();
            int install_type=0;
            if (uploadList!=null && !uploadList.isEmpty()){
                Properties serverProperties = this.getServerProperties();
                for(int i=0; i<uploadList.size();i++){
                    UploadedFile file = uploadList.get(i);
                    String filePath = file.getURL();
                    Row sourceURLRow = new Row("SWPackageSourceURL");
                    sourceURLRow.set("PACKAGE_ID", existingDO.getRow("SWPackage").get("PACKAGE_ID"));
                    sourceURLRow.set("HOST", serverProperties.getProperty("serverName"));
                    sourceURLRow.set("PORT", serverProperties.getProperty("serverPort"));
                    sourceURLRow.set("PROTOCOL", serverProperties.getProperty("protocol"));
                    sourceURLRow.set("URL", filePath);
                    sourceURLRow.set("PACKAGE_INSTALL_TYPE", Integer.valueOf(install_type));
                    existingDO.addRow(sourceURLRow);
                }
            }
            ArrayList<UploadedFile> uploadUninstallList = modifiedPackage.getArguments().getUninstallUploadList();
            int uninstall_type=1;
            if (uploadUninstallList!=null && !uploadUninstallList.isEmpty()){
                Properties serverProperties = this.getServerProperties();
                for(int i=0; i<uploadUninstallList.size();i++){
                    UploadedFile file = uploadUninstallList.get(i);
                    String filePath = file.getURL();
                    Row sourceURLRow = new Row("SWPackageSourceURL");
                    sourceURLRow.set("PACKAGE_ID", existingDO.getRow("SWPackage").get("PACKAGE_ID"));
                    sourceURLRow.set("HOST", serverProperties.getProperty("serverName"));
                    sourceURLRow.set("PORT", serverProperties.getProperty("serverPort"));
                    sourceURLRow.set("PROTOCOL", serverProperties.getProperty("protocol"));
                    sourceURLRow.set("URL", filePath);
                    sourceURLRow.set("PACKAGE_INSTALL_TYPE", Integer.valueOf(uninstall_type));
                    existingDO.addRow(sourceURLRow);
                }
            }
            // For type 3 the old uninstall file list is replaced as a whole. This step assumes the
            // uninstall file array has at least one entry.
            if(modifiedPackage.getType() == 3){
                Criteria crit = null;
                existingDO.deleteRows("SWUninstallFiles", crit);
                String [] uninstallFileList = modifiedPackage.getArguments().getUninstallFileList();
                String files[] = uninstallFileList[0].split(",");
                for (int i=0; i<files.length; i++ ) {
                    String uninstallFilePath = files[i];
                    if(!uninstallFilePath.equals("")) {
                        Row swuninstallfilesRow = new Row("SWUninstallFiles");
                        swuninstallfilesRow.set("PACKAGE_ID",swPackageRow.get("PACKAGE_ID"));
                        swuninstallfilesRow.set("UNINSTALL_FILE_PATH", uninstallFilePath);
                        existingDO.addRow(swuninstallfilesRow);
                    }
            	}
            }
        }else{
            
            // The repository link follows the customer in the current thread context, not a
            // customer stored on the package.
            long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            DataObject sharePathObject = this.getSharePathDataObject(customerID); 
            if(sharePathObject != null && !sharePathObject.isEmpty()){
                Long repositoryId= (Long)sharePathObject.getFirstValue("SWPackageRepository", "SWREPOSITORY_ID");
                // Any existing repository link is repointed to the current share. A new link is
                // created only if the package has none.
                Row repositoryRelRow =existingDO.getRow("SWPkgToRepositoryRel"); 
                if(repositoryRelRow != null){
		   repositoryRelRow.set("SWREPOSITORY_ID", repositoryId);
		   existingDO.updateRow(repositoryRelRow);
                
                }else{
		   repositoryRelRow = new Row("SWPkgToRepositoryRel");
                   repositoryRelRow.set("PACKAGE_ID", swPackageRow.get("PACKAGE_ID"));
		   repositoryRelRow.set("SWREPOSITORY_ID", repositoryId);
		   existingDO.addRow(repositoryRelRow); 
		 }
             
            }
        }
        // The all-customers flag and the template flag are read from the stored row, so a
        // modification never changes them.
        this.setSWPackageRow(swPackageRow, modifiedPackage, isForAllCustomers,templatePackage);
        existingDO.updateRow( swPackageRow);
      
        Row swInstallRow= existingDO.getRow("SWPackageInstall");
        this.setSWInstallRow(swInstallRow, modifiedPackage);
        existingDO.updateRow( swInstallRow);
        
        Row userRelRow = existingDO.getRow("SWPackageToDCUserRel");
        userRelRow.set("LAST_MODIFIED_USER_ID", modifiedPackage.getModifiedBy());
        existingDO.updateRow(userRelRow);
        
        Row swUninstallRow= existingDO.getRow("SWPackageUninstall");
        this.setSWUninstallRow(swUninstallRow, modifiedPackage);
        existingDO.updateRow(swUninstallRow);
        
        MSIProperties msiProperties =modifiedPackage.getMsiProperties();
        Row pkgSettingsRow=existingDO.getRow("SWPackageSettings");
        this.setMSISettingsRow(pkgSettingsRow, msiProperties,modifiedPackage);
        existingDO.updateRow(pkgSettingsRow);
        
        Row transformsRow=existingDO.getRow("SWPackageTransforms");
        this.setMSITransformsRow(transformsRow, msiProperties);
        existingDO.updateRow( transformsRow);
        
        Row swpkgLicRow= existingDO.getRow("SWPkgLicenseDetails");
        this.setSWPkgLicenseRow(swpkgLicRow, modifiedPackage);
        existingDO.updateRow( swpkgLicRow);

        // The mode is recomputed after all rows are changed, because it depends on the updated
        // data object.
        Integer packageMode = getPackageMode(existingDO,modifiedPackage);
        swPackageRow.set("PACKAGE_MODE", packageMode);
        existingDO.updateRow(swPackageRow);

        SyMUtil.getPersistence().update(existingDO);
    }
}
