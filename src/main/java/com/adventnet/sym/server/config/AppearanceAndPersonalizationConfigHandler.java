/*
 * Stores appearance and personalization configuration collections through the superclass, then
 * moves each uploaded local font file into the collection's own folder and updates its stored
 * path. Every persist method and post-handling hook ends in saveUploadedFiles, which calls
 * moveFontFilesFromTemp for each configuration DataObject. They share state only through
 * collectionProps keys: "collectionId", "collectionDO", "configDOList", "filterDOList" and
 * "oldconfigDOList". For modified collections, the old configurations must go under
 * "oldconfigDOList" before the database write, and files are moved only after it, so stale font
 * files can then be removed.
 */
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppearanceAndPersonalizationConfigHandler extends ConfigHandler implements ConfigExtnOperations {

    /**
     * Single shared instance, created on the first getInstance call; the private constructor keeps
     * other code from making more.
     */
    private static AppearanceAndPersonalizationConfigHandler cfgHandler = null;
    String className = AppearanceAndPersonalizationConfigHandler.class.getName();
    private Logger logger = Logger.getLogger("ConfigLogger");
    private DCEventLogUtil dcEventLogutil = null;

    private AppearanceAndPersonalizationConfigHandler() {
        dcEventLogutil = new DCEventLogUtil();
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot each create an
     * instance.
     */
    public synchronized static AppearanceAndPersonalizationConfigHandler getInstance() {
        if (cfgHandler == null) {
            cfgHandler = new AppearanceAndPersonalizationConfigHandler();
        }
        return cfgHandler;

    }

    /**
     * Returns false when the key is absent; a value that is present but not a Boolean throws
     * ClassCastException from the cast.
     */
    public boolean isAppearanceAndPersonalizationConfig(Properties prop) {
        boolean returnType = false;
        Boolean isAppAndPerConfig = (Boolean) prop.get("isAppearanceAndPersonalizationConfig");
        if (isAppAndPerConfig != null) {
            returnType = isAppAndPerConfig.booleanValue();
        }
        return returnType;
    }

    /**
     * With doPrePostHandling false this is only the superclass persist plus exception wrapping;
     * with true it does what the one-argument overload does.
     */
    public Properties persistModifiedCollection(Properties collectionProps, boolean doPrePostHandling) throws SyMException {
        try
        {
            if (doPrePostHandling) {
                Long collectionID = (Long)collectionProps.get("collectionId");
                // The old configurations are fetched before super.persistModifiedCollection runs,
                // so the list is taken ahead of the update; saveUploadedFiles later compares it
                // with the new font paths.
                List configDOs = ConfigUtil.getConfigurations(collectionID);
                collectionProps.put("oldconfigDOList", configDOs);
            }
            collectionProps = super.persistModifiedCollection(collectionProps);
            // Once everything is updated in DB, save the files
            if (doPrePostHandling) {
                saveUploadedFiles(collectionProps);
            }
            return collectionProps;
        } catch (Exception ex) {
            logger.log(Level.WARNING, className+" Exception occured while updating the collection in DB: "+collectionProps, ex);
            // Any failure is logged and rethrown as SyMException code 1002, with the caught
            // exception as cause. saveUploadedFiles catches its own errors, so file-copy failures
            // never reach this handler.
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    @Override
    public Properties persistModifiedCollection(Properties collectionProps) throws SyMException {
    
        try
        {
            Long collectionID = (Long)collectionProps.get("collectionId");
            // Same snapshot-before-persist step as the flagged overload; without it the old-file
            // cleanup in moveFontFilesFromTemp is skipped, because "oldconfigDOList" would be
            // null.
            List configDOs = ConfigUtil.getConfigurations(collectionID);
            collectionProps.put("oldconfigDOList", configDOs);
            collectionProps = super.persistModifiedCollection(collectionProps);
            //Once everything is updated in DB, save the files
            saveUploadedFiles(collectionProps);
        } catch (Exception ex) {
            logger.log(Level.WARNING, className+" Exception occured while updating the collection in DB: "+collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collectionProps;
    }
    /**
     * No old configurations are read here, so unless the caller put "oldconfigDOList" itself,
     * saveUploadedFiles only copies new fonts and deletes nothing old.
     */
    public Properties persistCollection(Properties collectionProps , boolean doPostHandling) throws SyMException {
        try
        {
            collectionProps = super.persistCollection(collectionProps);
            if (doPostHandling) {
                saveUploadedFiles(collectionProps);
            }
            return collectionProps;
        } catch (Exception ex) {
            logger.log(Level.WARNING, className+" Exception occured while updating the collection in DB: "+collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    @Override
    public Properties persistCollection(Properties collectionProps) throws SyMException {
        try
        {
            collectionProps = super.persistCollection(collectionProps);
            saveUploadedFiles(collectionProps);
            return collectionProps;
        } catch (Exception ex) {
           logger.log(Level.WARNING, className+" Exception occured while updating the collection in DB: "+collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    
	/**
	 * Needs "filterDOList", "configDOList" and "collectionDO" in collectionProps, and a
	 * "CollnToCustomerRel" row in the collection DataObject. Any exception, such as a
	 * NullPointerException when filterDOList is missing, is logged and swallowed, so callers get
	 * no error and the remaining configurations are not processed.
	 */
	public void saveUploadedFiles(Properties collectionProps) throws DataAccessException, SyMException, Exception{
        try {
            List filterDO = (List) collectionProps.get("filterDOList");
            //Get filter user/ domain names
            ArrayList filters = new ArrayList();
            for(int i =0; i < filterDO.size(); i++){
                DataObject singleFilterDO = (DataObject)filterDO.get(i);
                Iterator filterRows = singleFilterDO.getRows("Filter");
                while(filterRows.hasNext()){
                    Row filterRow = (Row) filterRows.next();
                    filters.add(filterRow.get("DOMAIN_NETBIOS_NAME"));//filter names
                }
            }
            // The HashSet drops duplicate domain/NetBIOS names collected from several filter
            // DataObjects.
            Set<String> uniqueFilters = new HashSet<String>(filters);
            List configDO = (List)collectionProps.get("configDOList");
            // "oldFilterDOList" is optional; when it is null, oldFilters simply stays empty.
            List oldFilterDO = (List) collectionProps.get("oldFilterDOList");
            ArrayList oldFilters = new ArrayList();
            if(oldFilterDO != null){
                for(int i =0; i < oldFilterDO.size(); i++){
                    DataObject singleFilterDO = (DataObject)oldFilterDO.get(i);
                    Iterator filterRows = singleFilterDO.getRows("Filter");
                    while(filterRows.hasNext()){
                        Row filterRow = (Row) filterRows.next();
                        oldFilters.add(filterRow.get("DOMAIN_NETBIOS_NAME"));//filter names
                    }
                }
            }

            String collectionId = String.valueOf(collectionProps.get("collectionId"));
            DataObject collectionDO = (DataObject) collectionProps.get("collectionDO");
            List oldConfigDOList = (List) collectionProps.get("oldconfigDOList");
            // If the relation row is missing, String.valueOf yields "null", and Long.valueOf later
            // fails with NumberFormatException when a local font has to be copied.
            String customerId = String.valueOf(collectionDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID"));

            // Each configuration DataObject is handled on its own; the temporary directories it
            // returns are deleted once its fonts have been moved.
            for(int i =0; i < configDO.size(); i++){
                DataObject singleFilterDO = (DataObject) configDO.get(i);
                //Copy font files from temporary directory to desired location
                ArrayList oldFontFilesDirList = moveFontFilesFromTemp(singleFilterDO, uniqueFilters, collectionId, customerId, oldConfigDOList);

                for (Object arrayObj : oldFontFilesDirList) {
                    String oldFontFilesDir = (String) arrayObj;
                    // Null or empty entries are skipped so that deleteDirectory is never called
                    // with a blank path.
                    if(oldFontFilesDir != null && !oldFontFilesDir.equals("")){
                        ApiFactory.getFileAccessAPI().deleteDirectory(oldFontFilesDir);
                    }
                }
            }
        } catch (Exception ex) {
          logger.log(Level.WARNING, "AppearanceAndPersonalizationConfigHandler: Exception while retrieving uploaded configuration files from temporary location.", ex);
        }
    }

     /**
      * For each ConfigDataItem, this copies its local font file to
      * collectionId/configDataId/itemId/fileName under the collections parent directory and
      * rewrites FILE_LOCATION both in the given DataObject and in the database. It then deletes
      * old local font files that are not among the new destinations. Returns the parent
      * directories of the source files that were copied.
      */
     private ArrayList moveFontFilesFromTemp(DataObject singleFilterDO, Set uniqueFilters, String collectionId, String customerId, List oldConfigDOList) throws Exception{
        ArrayList newFontFilesGenerated = new ArrayList();
        String configDataId = String.valueOf(singleFilterDO.getRow("ConfigData").get("CONFIG_DATA_ID"));
        Iterator dataItemRows = singleFilterDO.getRows("ConfigDataItem");
        ArrayList oldDirList = new ArrayList();
        while(dataItemRows.hasNext()){
           //For each row get config data item id and fill in the criteria
           Row dataItemRow = (Row) dataItemRows.next();
           Object dataItemId = dataItemRow.get("CONFIG_DATA_ITEM_ID");
           Column dataItemIdColumn = new Column("FontSettings","CONFIG_DATA_ITEM_ID");
           Criteria dataItemIdCriteria  = new Criteria(dataItemIdColumn ,dataItemId , QueryConstants.EQUAL);
           // Only the first FontSettings row matching this item's ID is used; items with no font
           // row are skipped.
           Iterator fontRows = singleFilterDO.getRows("FontSettings", dataItemIdCriteria);
           //For the font settings row, move the file from temp location to actual
           //Get Filename and generate actual path
           if(fontRows.hasNext()){
               Row fontRow = (Row) fontRows.next();
                    // Unboxing a null IS_HTTP_FETCH_REQUIRED throws NullPointerException, which
                    // ends the whole save in saveUploadedFiles.
                    int isLocalFile = (Integer) fontRow.get("IS_HTTP_FETCH_REQUIRED");
                    String fontFileLocation = (String) fontRow.get("FILE_LOCATION"); //New Location of the temp file
                    String fileName = fontFileLocation;
                    fileName = ApiFactory.getFileAccessAPI().getFileName(fileName); //file name of the temp file
                    String configDataItemId = String.valueOf(fontRow.get("CONFIG_DATA_ITEM_ID"));
                    // Example: collection 12, config data 34, item 56 and a temp file named a.ttf
                    // give "12/34/56/a.ttf" with the platform separator.
                    String relativeDir = collectionId + File.separator + configDataId + File.separator + configDataItemId + File.separator + fileName;
                    // Only local files (flag 1) are moved, and only when FILE_LOCATION does not
                    // already contain relativeDir. A second save, where FILE_LOCATION is already
                    // "12/34/56/a.ttf", therefore copies nothing.
                    if(isLocalFile == 1 && fontFileLocation.indexOf(relativeDir) == -1){
                        String desCollnDir = DCMetaDataUtil.getInstance().getCollnDirFullPath(Long.valueOf(customerId),Long.valueOf(collectionId));
                        String desparentDir = new File(desCollnDir).getParent();
                        int noOfFilesCopied = 0;
                        // The parent of the collection directory is used because relativeDir
                        // already begins with the collection ID, which rebuilds the collection
                        // folder under that parent.
                        String desFileName = desparentDir + File.separator + relativeDir;
                        // The destination is recorded before the copy is attempted, so the
                        // old-file cleanup below keeps a file at this path even if the copy fails.
                        newFontFilesGenerated.add(desFileName);
                        //Copying file from temp location or source path
                        boolean status = false;
                        // A location starting with ".." is treated as an upload path; any other
                        // location is taken to be relative to the collections parent directory.
                        if( !fontFileLocation.startsWith("..") ){
                            String srcCollnDir = ConfigHandler.getInstance().getcollectionPathfromMeta((Long.valueOf(collectionId)));
                            String srcParentDir;
                            // When metadata has no collection path, the parent falls back to the
                            // relative client data dir, then customerId, then "collections".
                            if(srcCollnDir == null){//things not moved to metadata
                                srcParentDir = DCMetaDataUtil.getInstance().getClientDataDirRelative() + File.separator + customerId + File.separator + "collections";
                            }
                            else{
                                srcParentDir = new File(srcCollnDir).getParent();
                            }
                            String existingLocation = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + srcParentDir + File.separator + fontFileLocation;
                            // The copy is skipped when source and destination name the same file,
                            // ignoring case; status then stays false.
                            if(existingLocation.equalsIgnoreCase(desFileName) == false){
                                //Not the same file
                                status = ApiFactory.getFileAccessAPI().copyFile(existingLocation,desFileName);
                            }
                        }
                        else{//from temp directory
                            // Short-circuit evaluation means copyFile runs only when
                            // isInUploadFolder accepts the location.
                            status = isInUploadFolder(fontFileLocation) && ApiFactory.getFileAccessAPI().copyFile(fontFileLocation,desFileName);
                        }
                        if(status) {
                                noOfFilesCopied++;
                        }
                        // The counter starts at zero for each row, so this branch runs exactly
                        // when this row's copy reported success.
                        if(noOfFilesCopied > 0){//Atleast one font file is saved
                            // The source's parent folder goes into the returned list, and
                            // saveUploadedFiles deletes that folder afterwards.
                            oldDirList.add(new File(fontFileLocation).getParent()); //to remove the temp directory created
                        //If any files are copied then set the file path to new location
                        //Update the font settings row with file path and persist
                        
                        fontRow.set("FILE_LOCATION", relativeDir);
                        Object configDataItemID = fontRow.get("CONFIG_DATA_ITEM_ID");
                        // The in-memory row is updated for callers that still hold this
                        // DataObject. The stored row is then read again by item ID and saved
                        // separately, so the database path changes too.
                        singleFilterDO.updateRow(fontRow);
						Criteria criteria1 = new Criteria(Column.getColumn("FontSettings", "CONFIG_DATA_ITEM_ID"), configDataItemID, QueryConstants.EQUAL);
						DataObject d =  SyMUtil.getPersistence().get("FontSettings", criteria1);
						// getRow returns the first FontSettings row; if the database has none for
						// this item, dispRow is null and the update throws.
						Row dispRow = d.getRow("FontSettings");
						dispRow.set("FILE_LOCATION", relativeDir);
						d.updateRow(dispRow);
						SyMUtil.getPersistence().update(d);
                    }
                    
                    }
           }
        }
        // Only the first DataObject in the old configuration list is checked for font rows to
        // clean up.
        if(oldConfigDOList != null && oldConfigDOList.size() > 0){
            DataObject singleConfigDO = (DataObject) oldConfigDOList.get(0);
            Iterator fontoldRows = singleConfigDO.getRows("FontSettings");
         
            while(fontoldRows.hasNext())
            {
                Row fontoldconfigrow = (Row) fontoldRows.next();
                int isOldLocalFile = (Integer) fontoldconfigrow.get("IS_HTTP_FETCH_REQUIRED");
                if(isOldLocalFile ==1)
                {
                    String fontOldFileLocation = (String) fontoldconfigrow.get("FILE_LOCATION");
                    String srcCollnDir = ConfigHandler.getInstance().getcollectionPathfromMeta((Long.valueOf(collectionId)));
                    // Without a collection path in metadata, no old file is deleted, because its
                    // absolute location cannot be built.
                    if(srcCollnDir != null){
                        String srcParentDir = new File(srcCollnDir).getParent();
                        String existingLocation = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + srcParentDir + File.separator + fontOldFileLocation;
                        // The comparison is an exact string match against the recorded
                        // destinations. A stored "12/34/56/a.ttf" resolving to the same full path
                        // as a new destination is kept; any other old local font is removed.
                        if(newFontFilesGenerated.contains(existingLocation) == false){
                            //old file not in new file path so delete it
                            ApiFactory.getFileAccessAPI().deleteFile(existingLocation);
                            String parentFolder = new File(existingLocation).getParent();
                            // The old file's containing folder is deleted as well, after the file
                            // itself.
                            ApiFactory.getFileAccessAPI().deleteDirectory(parentFolder);
                        }
                    }
                }
            }
        }
        return oldDirList;

    }
    @Override
    public Properties persistCollectionPostHandling(Properties collectionProps) {
        try {
            saveUploadedFiles(collectionProps);
        } catch (Exception ex) {
            logger.log(Level.WARNING,className+" Exception occured while updating the collection in DB: "+collectionProps,ex);
            ex.printStackTrace();
        }
        return collectionProps;
    }

    @Override
    public Properties persistModifiedCollectionPreHandling(Properties collectionProps) {
         try {
            Long collectionID = (Long)collectionProps.get("collectionId");
            List configDOs = ConfigUtil.getConfigurations(collectionID);
            collectionProps.put("oldconfigDOList", configDOs);

        } catch (Exception ex) {
            logger.log(Level.WARNING,className+" Exception occured while updating the collection in DB: "+collectionProps, ex);
            ex.printStackTrace();
        }
        return collectionProps;
    }

    @Override
    public Properties persistModifiedCollectionPostHandling(Properties collectionProps) {
        try {
            saveUploadedFiles(collectionProps);
        } catch (Exception ex) {
           logger.log(Level.WARNING,className+" Exception occured in PersistModifiedCollectionPostHandling: "+collectionProps,ex);
            ex.printStackTrace();
        }
        return collectionProps;
    }

    @Override
    public void deleteCollectionPostHandling(Long collectionId) {
         throw new UnsupportedOperationException("Not supported yet.");
    }
    /**
     * Rejects any file name beginning with ".", such as hidden files, and accepts every other
     * name.
     */
    class FileFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            return !name.startsWith(".");
        }
    }
}
