/*
 * Saves and deletes file/folder configuration collections and keeps their uploaded source files in
 * step with the database. The database work is done by the parent ConfigHandler. Each persist
 * method then calls saveUploadedFiles, which copies the uploaded files into a per-collection
 * repository folder, rewrites their stored paths, deletes temporary uploads and removes item
 * folders that no longer belong to the collection. The boolean overloads let a caller skip the
 * file step and run it later through the post-handling methods. The deploy variants persist first
 * and then call the parent's deployCollection, and the delete methods remove the collection's
 * repository directory.
 */
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.logger.SyMLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileFolderConfigHandler extends ConfigHandler implements ConfigExtnOperations {

    /**
     * Lazily created shared instance, returned by getInstance. The constructor is private, so
     * getInstance is the only way to obtain one.
     */
    private static FileFolderConfigHandler cfgHandler = null;
    String className = FileFolderConfigHandler.class.getName();
    private Logger logger = Logger.getLogger("ConfigLogger");
    private DCEventLogUtil dcEventLogutil = null;

    private FileFolderConfigHandler() {
        dcEventLogutil = new DCEventLogUtil();
    }

    /**
     * Returns the singleton FileFolderConfigHandler.
     */
    public static synchronized FileFolderConfigHandler getInstance() {
        // The method is synchronized, so concurrent first calls cannot both see null and build two
        // instances.
        if (cfgHandler == null) {
            cfgHandler = new FileFolderConfigHandler();
        }
        return cfgHandler;
    }

    /**
     * To identify whether a Config is a file/folder config or not
     */
    public boolean isFileFoderConfig(Properties prop) {
        boolean returnType = false;
        // If the key is missing, the result is false. A value that is not a Boolean, such as the
        // string "true", makes this cast throw ClassCastException.
        Boolean isSwConfig = (Boolean) prop.get("isFileFolderConfig");
        if (isSwConfig != null) {
            returnType = isSwConfig;
        }
        return returnType;
    }

    /**
     * Updates the modified collection Object in the database.
     *
     * @param     collectionProps Properties of the collection to be updated.
     * @return    Properties of the collection object.
     * @exception SyMException if any.
     */
    public Properties persistModifiedCollection(Properties collectionProps, boolean doPrePostHandling) throws SyMException {
        try {
            collectionProps = super.persistModifiedCollection(collectionProps);

            // When the flag is false, only the database update runs. The file step is then left to
            // the caller, for example through persistModifiedCollectionPostHandling.
            if (doPrePostHandling) {
                this.saveUploadedFiles(collectionProps);
            }
            
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            // Any failure is rethrown as SyMException code 1002, including one from the file step
            // after the parent has already written to the database. This method does not undo that
            // write.
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collectionProps;
    }

    
    /**
     * Updates the modified collection Object in the database.
     *
     * @param     collectionProps Properties of the collection to be updated.
     * @return    Properties of the collection object.
     * @exception SyMException if any.
     */
    @Override
    public Properties persistModifiedCollection(Properties collectionProps) throws SyMException {
        try {
            collectionProps = super.persistModifiedCollection(collectionProps);
            this.saveUploadedFiles(collectionProps);
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collectionProps;
    }

    /**
     * Creates the collection Object in the database.
     *
     * @param     collectionProps Properties of the collection to be added.
     * @return    Properties of the collection object.
     * @exception SyMException if any.
     */
    public Properties persistCollection(Properties collectionProps, boolean doPostHandling) throws SyMException {
        
        try {
            collectionProps = super.persistCollection(collectionProps);
            if (doPostHandling) {
                this.saveUploadedFiles(collectionProps);
            }
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collectionProps;

    }

    
    /**
     * Creates the collection Object in the database.
     *
     * @param     collectionProps Properties of the collection to be added.
     * @return    Properties of the collection object.
     * @exception SyMException if any.
     */
    @Override
    public Properties persistCollection(Properties collectionProps) throws SyMException {
        
        try {
            collectionProps = super.persistCollection(collectionProps);
            this.saveUploadedFiles(collectionProps);
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collectionProps;

    }

    

    /**
     * Creates and Deploys the collection Object in the database.
     *
     * @param     collectionProps Properties of the collection to be added.
     * @return    Properties of the collection object.
     * @exception SyMException if any.
     */
    @Override
    public Properties persistAndDeployCollection(Properties collectionProps) throws SyMException {
        // This calls this class's one-argument persistCollection, so uploaded files are moved into
        // the repository before deployment starts.
        collectionProps = persistCollection(collectionProps);	
        collectionProps = super.deployCollection(collectionProps);		
        return collectionProps;   
    }
	
	/**
	  * Modifies and Deploys the collection			
	  * @param collectionProps Properties of the collection to be modified.
	  * @return Properties of the collection object.
	  * @exception SyMException if any;
	  */
	 @Override
	 public Properties persistAndDeployModifiedCollection(Properties collectionProps) throws SyMException{
		// The flag is a string and is read further down the chain. It is "false" while the
		// modified collection is saved and set to "true" before deployCollection runs.
		collectionProps.put("generateMetaData","false");
		collectionProps = persistModifiedCollection(collectionProps);	
		collectionProps.put("generateMetaData","true");
		collectionProps = super.deployCollection(collectionProps);
		return collectionProps;
	 }
	
	/**
	 * To Delete the Collection 
	 * @param collectionId Long
	 * @return Properties 
	 * @throws SyMException if any
	 */
	@Override
	public Properties deleteCollection(Long collectionId) throws SyMException {
		// The parent delete runs first and its result is always returned. A failure while removing
		// the directory is only printed and does not reach the caller.
		Properties props = super.deleteCollection(collectionId);
		try {
			// The customer id comes from the current customer context, not from the collection
			// being deleted.
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			String desFileDir = ConfigurationUtil.getInstance().getFileFolderConfigRepAbsoluteDir(customerId, collectionId);
			ApiFactory.getFileAccessAPI().deleteDirectory(desFileDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return props;
	} 

    /**
     * Moves uploaded source files of file/folder configs into the config repository
     * and removes stale item folders left over from earlier uploads.
     */
    public void saveUploadedFiles(Properties collectionProps) throws DataAccessException, SyMException, Exception {
        String method_name = "saveUploadedFiles";
        SyMLogger.info(logger, className, method_name, "saveUploadedFiles() Starts");

        // collectionProps must hold configDOList, collectionId and collectionDO. A missing
        // collectionDO makes the containsTable call below throw NullPointerException.
        List configDOList = (List)collectionProps.get("configDOList");
        Long collectionID = (Long)collectionProps.get("collectionId");
        // actualFilelist gets one relative path, collectionId/configDataId/itemId/fileName, for
        // each copied file. validItemDirs gets configDataId/itemId for every item of every
        // matching config.
        ArrayList actualFilelist = new ArrayList();
        ArrayList validItemDirs = new ArrayList();
        
        DataObject collectionDO = (DataObject) collectionProps.get("collectionDO");
        String customerID = null;
        if (collectionDO.containsTable("CollnToCustomerRel")){
        	customerID = String.valueOf(collectionDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID"));
        }
        
        Long customerId = null;
        // This is the default temp directory. It is replaced by the customer's own temp directory
        // when the collection has a customer relation.
        String dctempPath = DCMetaDataUtil.getInstance().getDCTempDirectory();
        if (customerID != null){
        	 customerId = Long.valueOf(customerID);
        	 dctempPath = DCMetaDataUtil.getInstance().getDCTempDirectory(customerId);
        }
        
        for (int i = 0; i < configDOList.size(); i++) {
            DataObject configDO = (DataObject)configDOList.get(i);
            Row  configRow = configDO.getRow("ConfigData");
            // 130: file/folder config
            if ((Integer)configRow.get("CONFIG_ID") == ConfigConstants.FILE_FOLDER && (configDO.containsTable("DCFileFolderConfig")|| configDO.containsTable("DCFFConfigSrcDetails")) ){
                Long configDataId = (Long)configRow.get("CONFIG_DATA_ID");
                Iterator itemItr = configDO.getRows("ConfigDataItem");
                while (itemItr.hasNext()) {
                    Row configDataItemRow = (Row)itemItr.next();
                    Long configDataItemID = (Long)configDataItemRow.get("CONFIG_DATA_ITEM_ID");
                    // Every item is recorded here, whatever its action. This keeps the cleanup
                    // pass from deleting folders of items that copy no file on this save.
                    validItemDirs.add(configDataId + File.separator + configDataItemID);
                    Criteria configDataItemCriteria = new Criteria(Column.getColumn("DCFileFolderConfig","CONFIG_DATA_ITEM_ID"),configDataItemID,QueryConstants.EQUAL);
                    Row dcffConfigRow = configDO.getRow("DCFileFolderConfig",configDataItemCriteria);
                    // Both casts unbox, so a null ACTION or OPERATION, or a missing
                    // DCFileFolderConfig row for the item, throws NullPointerException.
                    int action = (Integer)dcffConfigRow.get("ACTION");
                    int operation = (Integer)dcffConfigRow.get("OPERATION");
                    // Only action 1 with operation 12 or 13 has its source rows processed. Items
                    // with any other combination keep their stored paths untouched.
                    if(action == 1 && (operation == 12 || operation == 13)){
                        SyMLogger.info(logger, className, method_name, "saveUploadedFiles() action:"+action+" operation:"+operation);
                        Iterator ffsrcIter = configDO.getRows("DCFFConfigSrcDetails", new Criteria(new Column("DCFFConfigSrcDetails","CONFIG_DATA_ITEM_ID"), configDataItemID, QueryConstants.EQUAL));
                        while (ffsrcIter.hasNext()) {
                            Row ffsrcRow = (Row)ffsrcIter.next();
                            String srcFilePath = (String)ffsrcRow.get("HTTP_FILE_PATH");
                            // The parent gets a trailing separator so it can be compared with the
                            // relative destination folder. For example, "up/1/a.txt" gives the
                            // folder "up/1" plus a separator, and the name "a.txt".
                            String srcFolderPath = new File(srcFilePath).getParent() + File.separator;
                            String fileName = new File(srcFilePath).getName();
                            String destnFolderPath = ConfigurationUtil.getInstance().getFileFolderConfigRepRelativeDir(collectionID, configDataId, configDataItemID);
                            if (customerId != null){
                            	 destnFolderPath = ConfigurationUtil.getInstance().getFileFolderConfigRepRelativeDir(customerId, collectionID, configDataId, configDataItemID);
                            }                            
                            SyMLogger.info(logger, className, method_name, "SourceFile:"+srcFilePath+" DestinationFolder:"+destnFolderPath);
                            // When the source folder already equals the destination folder,
                            // ignoring case, nothing is copied or rewritten. This is the case when
                            // a stored path points into the repository.
                            if(!srcFolderPath.equalsIgnoreCase(destnFolderPath)){
                            	String srcFileAbsPath;
                            	// A path containing the temp directory is used as it stands. Any
                            	// other path is taken as relative to the client data parent
                            	// directory.
                            	if (srcFilePath.contains(dctempPath) ){
                            		srcFileAbsPath = srcFilePath;
                            	}else{
                            		srcFileAbsPath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator+srcFilePath;
                            	}
                                String destnFolderStrc = collectionID + File.separator+ configDataId + File.separator+configDataItemID;
                                // This is the repository location without a customer. When a
                                // customer is known, the next step replaces it with the
                                // customer-specific absolute folder.
                                String destnFolderAbsPath = DCMetaDataUtil.getInstance().getClientDataRepocitoryDirAbsolute()+ File.separator+"cfg"+File.separator+"ffconfig"+File.separator+ destnFolderStrc+File.separator;
                                if (customerId != null){
                                	destnFolderAbsPath = ConfigurationUtil.getInstance().getFileFolderConfigRepAbsoluteDir(customerId, collectionID, configDataId, configDataItemID);
                                }
                                
                                // The destination folder is created first so the copy has a folder
                                // to write into.
                                if(!(ApiFactory.getFileAccessAPI()).isFileExists(destnFolderAbsPath)){
                                    ApiFactory.getFileAccessAPI().createDirectory(destnFolderAbsPath);
                                }
                                // The file is copied, not moved. The source is deleted further on,
                                // and only after a successful copy, after the database update and
                                // only for temp uploads.
                                boolean copyStatus = ApiFactory.getFileAccessAPI().copyFile(srcFileAbsPath,destnFolderAbsPath+File.separator+fileName);
                                SyMLogger.info(logger, className, method_name, "File copy status :"+copyStatus);
                                // On a failed copy the row keeps its old path and no entry is
                                // added for cleanup. The loop then goes on to the next source row.
                                if(copyStatus){
                                    String destnFilePath = destnFolderPath + fileName;
                                    // The regex "\\\\" matches a single backslash, so a stored
                                    // path such as "1\2\a.txt" becomes "1/2/a.txt".
                                    destnFilePath = destnFilePath.replaceAll("\\\\", "/");
                                    ffsrcRow.set("HTTP_FILE_PATH", destnFilePath);
                                    // This updates the in-memory DataObject so the caller's
                                    // collectionProps shows the new path. The UpdateQuery below
                                    // writes the same value to the database, matched by FILE_ID.
                                    configDO.updateRow(ffsrcRow);
                                    UpdateQuery ffsrcUQ =  new UpdateQueryImpl("DCFFConfigSrcDetails");
                                    ffsrcUQ.setCriteria(new Criteria(new Column("DCFFConfigSrcDetails","FILE_ID"),ffsrcRow.get("FILE_ID"),QueryConstants.EQUAL));
                                    ffsrcUQ.setUpdateColumn("HTTP_FILE_PATH", destnFilePath);                                    
                                    actualFilelist.add(destnFolderStrc + File.separator+fileName);                                 
                                    SyMUtil.getPersistence().update(ffsrcUQ);
                                      // Only uploads that sit in the temp directory are removed.
                                      // Once its file is gone, the temp folder is deleted as well
                                      // if it is now empty.
                                      if(srcFolderPath.contains(dctempPath)){
                                        boolean deleteStatus = ApiFactory.getFileAccessAPI().deleteFile(srcFileAbsPath);
                                        SyMLogger.info(logger, className, method_name, "DeleteFile:"+srcFileAbsPath+" Status:"+deleteStatus);
                                        File srcFolderInTemp = new File(srcFolderPath);
                                        if (srcFolderInTemp.list().length == 0){
                                            deleteStatus = ApiFactory.getFileAccessAPI().deleteDirectory(srcFolderPath);
                                            SyMLogger.info(logger, className, method_name, "DeleteDirectory:"+srcFolderPath+" Status:"+deleteStatus);
                                        }
                                      }                                
                                }     
                            }
                        }              
                    }
                }
            }
        }
        // Remove item folders under each config data folder other than those of its current items
        String actualFilesDir;
        // Each copied file's folder path is used to find the sibling item folders under its config
        // data folder. Any folder there that is not the folder of an item still in the config is
        // deleted; the item just saved is one of those items.
        for(Object arrayObj: actualFilelist){
            actualFilesDir = (String)arrayObj;
            
            // The entry is built as collectionID, separator, configDataId, separator, item id, so
            // index 1 is the config data id. Splitting on either a backslash or a forward slash
            // matches the separator of any platform.
            String[] pathStr = actualFilesDir.split("[\\\\/]");
            // For example, the entry "5/7/9/a.txt" splits into "5", "7", "9" and "a.txt", so
            // configDataId is 7.
            Long configDataId = Long.valueOf(pathStr[1]);
            DCMetaDataUtil metautil = DCMetaDataUtil.getInstance(); 
            // This folder is rebuilt for each copied file. Several files under the same config
            // data folder therefore scan and clean that folder once per file.
            String sourceDir = (metautil.getClientDataParentDir() + File.separator + "server-data" + File.separator
                    + "cfg" + File.separator + "ffconfig" + File.separator
                    + collectionID + File.separator + configDataId);
            if (customerId != null) {
                // With a customer, the customer's repository name takes the place of the
                // "server-data" segment.
                sourceDir = (metautil.getClientDataParentDir() + File.separator + metautil.getClientDataRepocitoryName(customerId) + File.separator
                        + "cfg" + File.separator
                        + "ffconfig" + File.separator
                        + collectionID + File.separator + configDataId);
            }          
            File[] files = new File(sourceDir).listFiles();
            // listFiles returns null when the folder does not exist or cannot be read, and the
            // cleanup for that entry is then skipped.
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        String folderName = file.getName();
                        // Keys in validItemDirs are built with File.separator too, so they match
                        // here. Only folders are removed; plain files at this level are left in
                        // place.
                        if (!validItemDirs.contains(configDataId + File.separator + folderName)) {
                            String deleteFile = file.getAbsolutePath();
                            ApiFactory.getFileAccessAPI().deleteDirectory(deleteFile);
                        }
                    }
                }
            }
        }
        SyMLogger.info(logger, className, method_name, "saveUploadedFiles() Ends");
    }
    
    
    @Override
    public Properties persistCollectionPostHandling(Properties collectionProps) {
        try {

            // Unlike the persist methods, the post-handling methods only log and print a failure.
            // They return collectionProps as it stands, possibly with some paths already
            // rewritten.
            this.saveUploadedFiles(collectionProps);
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, className + " Exception occured while uploading files: " + collectionProps, ex);
            ex.printStackTrace();
        }

        return collectionProps;
    }

    @Override
    public Properties persistModifiedCollectionPreHandling(Properties collectionProps) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Properties persistModifiedCollectionPostHandling(Properties collectionProps) {

        try {

            this.saveUploadedFiles(collectionProps);
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, className + " Exception occured while uploading files: " + collectionProps, ex);
            ex.printStackTrace();
        }

        return collectionProps;
    }

    @Override
    public void deleteCollectionPostHandling(Long collectionId) {
        try {

            // This does the same directory removal as deleteCollection but without calling the
            // parent delete, and it also uses the current customer context.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            String desFileDir = ConfigurationUtil.getInstance().getFileFolderConfigRepAbsoluteDir(customerId, collectionId);
            ApiFactory.getFileAccessAPI().deleteDirectory(desFileDir);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    class FileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // Rejects any name that begins with a dot: ".tmp" is refused and "a.tmp" is accepted.
            return !name.startsWith(".");
        }
    }
}
