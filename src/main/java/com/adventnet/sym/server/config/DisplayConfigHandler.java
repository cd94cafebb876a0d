/*
 * Saves display configuration collections through the parent ConfigHandler, then copies the
 * locally supplied files named in their DisplayConfig and ScreensaverSettings rows into a
 * per-collection directory. Each persist path runs the parent save first and then
 * saveUploadedFiles; the same work can also be split into the pre- and post-handling hooks. For a
 * modified collection, the stored configuration is read before the save and kept under
 * "oldconfigDOList". After the save, that list is used to delete files the new configuration no
 * longer points to. For each configuration, the two move methods copy its files, rewrite the
 * stored path to a collection-relative one, and return an old directory for saveUploadedFiles to
 * remove.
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

/**
 * Manages Persistence of Display Configuration Data
 */
public class DisplayConfigHandler extends ConfigHandler implements ConfigExtnOperations {

    /**
     * Single shared instance, created lazily by getInstance; the private constructor keeps callers
     * from making others.
     */
    private static DisplayConfigHandler cfgHandler = null;
    String className = DisplayConfigHandler.class.getName();
    private Logger logger = Logger.getLogger("ConfigLogger");
    private DCEventLogUtil dcEventLogutil = null;

    private DisplayConfigHandler() {
        dcEventLogutil = new DCEventLogUtil();
    }

    /**
     * Synchronized so that concurrent first calls cannot each create an instance and overwrite
     * cfgHandler.
     */
    public static synchronized DisplayConfigHandler getInstance() {
        if (cfgHandler == null) {
            cfgHandler = new DisplayConfigHandler();
        }
        return cfgHandler;
    }

    /**
     * Is Display Config check
     *
     * @param prop
     * @return
     */
    public boolean isDisplayConfig(Properties prop) {
        boolean returnType = false;
        // A missing key gives null, so the method returns false. A value that is not a Boolean
        // throws ClassCastException here.
        Boolean isSwConfig = (Boolean) prop.get("isDisplayConfig");
        if (isSwConfig != null) {
            returnType = isSwConfig;
        }
        return returnType;
    }

    /**
     * Persist Display Configuration Data
     *
     * @param collectionProps
     * @param doPrePostHandling
     * @return Properties
     */
    public Properties persistModifiedCollection(Properties collectionProps,boolean doPrePostHandling) throws SyMException{
        try {
            // With doPrePostHandling false, this behaves as a plain parent save. No old
            // configuration is captured and no files are moved.
            if(doPrePostHandling){
                // The key must hold a Long or null; any other type fails the cast and is wrapped
                // as SyMException 1002 below.
                Long collectionID = (Long) collectionProps.get("collectionId");
                // Read before the parent save, so the list reflects the configuration as stored
                // before this update. saveUploadedFiles compares against it to find files that
                // were removed.
                List configDOs = ConfigUtil.getConfigurations(collectionID);
                if (configDOs != null) {
                    collectionProps.put("oldconfigDOList", configDOs);
                }
            }
            // The parent may return a different Properties object, so the result replaces the
            // local reference before it is passed to saveUploadedFiles.
            collectionProps = super.persistModifiedCollection(collectionProps);
            if(doPrePostHandling)
                saveUploadedFiles(collectionProps);
        } catch (Exception ex) {
                logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
                // Every failure, including a ClassCastException from the casts above, reaches the
                // caller as SyMException code 1002 with the original exception attached.
                throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collectionProps;
    }

    /**
     * Same sequence as the overload above with doPrePostHandling fixed to true: capture the old
     * configuration, save, then move the uploaded files.
     */
    @Override
   public Properties persistModifiedCollection(Properties collectionProps) throws SyMException{
        try {
                Long collectionID = (Long) collectionProps.get("collectionId");

        List configDOs = ConfigUtil.getConfigurations(collectionID);

        if (configDOs != null) {
            collectionProps.put("oldconfigDOList", configDOs);
        }
        collectionProps =  super.persistModifiedCollection(collectionProps);
            saveUploadedFiles(collectionProps);
        } catch (Exception ex) {
                logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
                throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collectionProps;
    }


    /**
     * Used for new collections, so no old configuration is fetched; doPostHandling only decides
     * whether the files are moved after the save.
     */
    public Properties persistCollection(Properties collectionProps,boolean doPostHandling) throws SyMException {
        try {
                collectionProps = super.persistCollection(collectionProps);
                if(doPostHandling)
                    saveUploadedFiles(collectionProps);
        } catch (Exception ex) {
                logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
                throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collectionProps;
    }

    /**
     * Always moves the uploaded files after the parent save, and wraps any failure as SyMException
     * 1002.
     */
    @Override
    public Properties persistCollection(Properties collectionProps) throws SyMException{
        try {
                collectionProps = super.persistCollection(collectionProps);
                saveUploadedFiles(collectionProps);
        } catch (Exception ex) {
                logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
                throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collectionProps;
    }

    /**
     * To upload the Wallpaper files and Screensaver settings files 
     * @param collectionProps
     * @throws com.adventnet.persistence.DataAccessException
     * @throws com.me.devicemanagement.framework.server.exception.SyMException
     */
    public void saveUploadedFiles(Properties collectionProps) throws DataAccessException, SyMException,Exception {
        // Any exception in this block, such as a missing "filterDOList", "configDOList" or
        // "collectionDO" entry, is logged and not rethrown. A persist that called this method
        // therefore still returns normally when the file moves fail.
        try {
            // Each DataObject in the list may hold several Filter rows; every DOMAIN_NETBIOS_NAME
            // value is gathered into one flat list.
            List filterDO = (List) collectionProps.get("filterDOList");
            ArrayList filters = new ArrayList();
            for (int i = 0; i < filterDO.size(); i++) {
                DataObject singleFilterDO = (DataObject) filterDO.get(i);
                Iterator filterRows = singleFilterDO.getRows("Filter");
                while (filterRows.hasNext()) {
                    Row filterRow = (Row) filterRows.next();
                    filters.add(filterRow.get("DOMAIN_NETBIOS_NAME"));
                }
            }
                // The HashSet drops repeated names, so a domain listed in two filters appears
                // once.
                Set<String> uniqueFilters = new HashSet<String>(filters);

            List configDO = (List) collectionProps.get("configDOList");
            List oldConfigDOList =  (List) collectionProps.get("oldconfigDOList");
            // String.valueOf turns a missing id into the text "null", which then fails in
            // Long.valueOf inside the move methods.
            String collectionId = String.valueOf(collectionProps.get("collectionId"));
            DataObject collectionDO = (DataObject) collectionProps.get("collectionDO");
            // The customer id is read from the first CollnToCustomerRel row of the collection DO.
            // The move methods use it to build the destination and fallback source paths.
            String customerId = String.valueOf(collectionDO.getFirstValue("CollnToCustomerRel","CUSTOMER_ID"));
            // Wallpaper files are handled before screensaver files for each configuration DO. Both
            // moves finish before either returned directory is deleted.
            for (int i = 0; i < configDO.size(); i++) {
                DataObject singleConfigDO = (DataObject) configDO.get(i);
                String oldWallpaperDir = moveWallpaperFilesFromTemp(singleConfigDO,uniqueFilters,collectionId,customerId,oldConfigDOList);
                String oldScreensaverDir = moveScreensaverFilesFromTemp(singleConfigDO,uniqueFilters,collectionId,customerId,oldConfigDOList);
                // An empty string means no file was copied for that kind, so no directory is
                // deleted.
                if((oldWallpaperDir != null)&&(!oldWallpaperDir.equals("")))
                    ApiFactory.getFileAccessAPI().deleteDirectory(oldWallpaperDir);
                if((oldScreensaverDir != null)&&(!oldScreensaverDir.equals("")))
                    ApiFactory.getFileAccessAPI().deleteDirectory(oldScreensaverDir);
            }
        } catch (Exception ex) {
            // The message covers every failure in this method, not only failures reading the
            // temporary location.
            logger.log(Level.WARNING, " DisplayConfigHandler : Exception while retrieving uploaded configuration files from temporary location.", ex);
        }
    }

    /**
     * Move the wallpaper files images from temp location
     * @param singleConfigDO
     * @param uniqueFilters
     * @return
     */
    private String moveWallpaperFilesFromTemp(DataObject singleConfigDO,Set uniqueFilters,String collectionId,String customerId,List oldConfigDOList) throws Exception{
            // Holds each destination path computed in this call. The cleanup loop below uses it to
            // decide which old files to delete.
            ArrayList newWallpaperFilesGenerated = new ArrayList();
            Iterator displayRows = singleConfigDO.getRows("DisplayConfig");
            // Stays empty unless at least one file is copied. When several rows copy files, the
            // parent directory of the last copied source is returned.
            String oldDir="";
            while(displayRows.hasNext()){
                Row dispconfigrow = (Row) displayRows.next();
                // A value of 1 marks a file stored locally; other values are skipped. A null
                // column fails the unboxing with NullPointerException.
                int isLocalFile = (Integer)dispconfigrow.get("HTTP_URL_OPTION");
                String displayFileLocation = (String) dispconfigrow.get("FILESPEC");
                String fileName = ApiFactory.getFileAccessAPI().getFileName(displayFileLocation);
                String configDataIdString = String.valueOf(dispconfigrow.get("CONFIG_DATA_ID"));
                // For example, collectionId 101, CONFIG_DATA_ID 7 and file name bg.jpg give
                // 101/7/bg.jpg on a system that uses "/" as the separator.
                String relativeDir = collectionId+ File.separator+configDataIdString+File.separator+fileName;//No I18N
                if(isLocalFile == 1){
                    String desCollnDir = DCMetaDataUtil.getInstance().getCollnDirFullPath(Long.valueOf(customerId), Long.valueOf(collectionId));
                    // The destination root is the parent of the collection directory. The relative
                    // path already starts with the collection id, so with a collection directory
                    // of /x/collections/101 the file lands at /x/collections/101/7/bg.jpg.
                    String desparentDir = new File(desCollnDir).getParent();

                    int noOfFilesCopied = 0;
                    {
                        String desFileName = desparentDir+File.separator+relativeDir;
                        // Added before the copy is tried, so the cleanup loop treats this
                        // destination as current even if the copy fails.
                        newWallpaperFilesGenerated.add(desFileName); //to delete any temporary files generated in previous actions
                        boolean status = false;
						// The three branches read the source from different places. A path
						// starting with "client-data" sits under the client-data parent directory.
						// Any other path not starting with ".." is taken as relative to the
						// collection's parent directory. A path starting with ".." is used as
						// given.
						if(displayFileLocation.startsWith("client-data")){   //No I18N
                        	String oldFileLocation = DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+displayFileLocation;
                            status = ApiFactory.getFileAccessAPI().copyFile(oldFileLocation, desFileName);
						}else if(!displayFileLocation.startsWith("..")){
            				// If the metadata holds no path for this collection, the source parent
            				// falls back to the relative client-data directory plus
            				// customerId/collections.
            				String srcCollnDir = ConfigHandler.getInstance().getcollectionPathfromMeta(Long.valueOf(collectionId));
            				String srcParentDir = "";
            				if(srcCollnDir == null){
                				srcParentDir = DCMetaDataUtil.getInstance().getClientDataDirRelative() + File.separator
				                + customerId + File.separator + "collections";//No I18N
            				} else {
                	    		srcParentDir = (new File(srcCollnDir)).getParent();
            				}
            				String existingLocation = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator
							                    	+ srcParentDir + File.separator + displayFileLocation;
                            // When source and destination match, ignoring case, nothing is copied
                            // and status stays false. The stored path then stays unchanged and no
                            // old directory is reported.
                            if(!existingLocation.equalsIgnoreCase(desFileName))
                            {
                            	status = ApiFactory.getFileAccessAPI().copyFile(existingLocation, desFileName);
                            }
						} else {
							// The && short-circuits: copyFile runs only when isInUploadFolder
							// returns true for the location.
							status = isInUploadFolder(displayFileLocation) && ApiFactory.getFileAccessAPI().copyFile(displayFileLocation, desFileName);
						}
                        if(status){
                            noOfFilesCopied++;
                        }
                    }

                    // Runs once for each row whose copy succeeded; rows that failed to copy keep
                    // their original FILESPEC.
                    if(noOfFilesCopied >0){
                        // The parent of the source path as stored in the row, before it is
                        // rewritten. For a path such as ../tmp/up1/bg.jpg this gives ../tmp/up1,
                        // which saveUploadedFiles then deletes.
                        oldDir = (new File(displayFileLocation)).getParent();
                            //adjust the path of the file in the collection in database
                            dispconfigrow.set("FILESPEC",relativeDir);
                            Object configDataID = dispconfigrow.get("CONFIG_DATA_ID");
                            // The in-memory row is updated so later use of this DO in the
                            // collection properties sees the new relative path.
                            singleConfigDO.updateRow(dispconfigrow);
                            Criteria criteria1 = new Criteria(Column.getColumn("DisplayConfig", "CONFIG_DATA_ID"),configDataID,QueryConstants.EQUAL);//No I18N
                            // The stored row is fetched again by CONFIG_DATA_ID and updated
                            // directly. The change is written to the database here, separately
                            // from the DO held in the properties; only the first matching row is
                            // changed.
                            DataObject d = SyMUtil.getPersistence().get("DisplayConfig", criteria1);//No I18N
                            Row dispRow = d.getRow("DisplayConfig");
                            dispRow.set("FILESPEC",relativeDir);
                            d.updateRow(dispRow);
                            SyMUtil.getPersistence().update(d);
                    }
                }
            }
            //Delete the removed files from the client-data folder
            if(oldConfigDOList!= null && oldConfigDOList.size() > 0){
                // Only the first DO of the old configuration list is examined.
                DataObject singleConfigDO1 = (DataObject) oldConfigDOList.get(0);
                Iterator displayoldRows = singleConfigDO1.getRows("DisplayConfig");
                while(displayoldRows.hasNext()){
                    Row dispoldconfigrow = (Row) displayoldRows.next();
                    int isOldLocalFile =(Integer)dispoldconfigrow.get("HTTP_URL_OPTION");
                    if(isOldLocalFile == 1){
                        String displayOldFileLocation = (String) dispoldconfigrow.get("FILESPEC");
                        String srcCollnDir = ConfigHandler.getInstance().getcollectionPathfromMeta(Long.valueOf(collectionId));
                        String srcParentDir = (new File(srcCollnDir)).getParent();
                        String existingLocation = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + srcParentDir + File.separator + displayOldFileLocation;
                        // An old file is deleted only if at least one local file was handled in
                        // this call and its resolved path is not one of the new destinations. If
                        // every old path matches a new destination, nothing is removed.
                        if(!newWallpaperFilesGenerated.contains(existingLocation) && newWallpaperFilesGenerated.size() > 0){
                            ApiFactory.getFileAccessAPI().deleteFile(existingLocation);
                        }
                    }
                }
            }
        // The caller treats an empty string as nothing to delete.
        return oldDir;
    }

    /**
     * Mirrors the wallpaper move for ScreensaverSettings rows: IS_HTTP_FETCH_REQUIRED equal to 1
     * marks a local file, and FILE_LOCATION holds the path that is copied and then rewritten to
     * collectionId/CONFIG_DATA_ID/fileName. It follows the same three source branches, updates
     * both the in-memory and stored rows, and cleans up with the first old configuration DO.
     * Returns the parent of the last copied source location, or an empty string when nothing was
     * copied.
     */
    private String moveScreensaverFilesFromTemp(DataObject singleFilterDO,Set uniqueFilters,String collectionId,String customerId,List oldConfigDOList) throws Exception{
            ArrayList newScrsvrFilesGenerated = new ArrayList();
            Iterator displayRows = singleFilterDO.getRows("ScreensaverSettings");
            String oldDir="";
            while(displayRows.hasNext()){
                Row filterRow = (Row) displayRows.next();
                // Value 1 selects the local-file handling below. A null column fails the unboxing.
                int isLocalFile = (Integer)filterRow.get("IS_HTTP_FETCH_REQUIRED");
                String screensaverFileLocation = (String) filterRow.get("FILE_LOCATION");
                String fileName = ApiFactory.getFileAccessAPI().getFileName(screensaverFileLocation);
                String configDataIdString = String.valueOf(filterRow.get("CONFIG_DATA_ID"));
                String relativeDir = collectionId+ File.separator + configDataIdString + File.separator + fileName;//No I18N
                if(isLocalFile == 1){
                    String desCollnDir = DCMetaDataUtil.getInstance().getCollnDirFullPath(Long.valueOf(customerId), Long.valueOf(collectionId));
                    String desparentDir = new File(desCollnDir).getParent();

                    int noOfFilesCopied = 0;
                    {
                        String desFileName = desparentDir+File.separator+relativeDir;
                        newScrsvrFilesGenerated.add(desFileName); //to delete any temporary files generated in previous actions
                        boolean status = false;
                        // For the "client-data" prefix, the source is resolved under the
                        // client-data parent directory, the same as for wallpapers.
                        if(screensaverFileLocation.startsWith("client-data")){   //No I18N
                        	String oldFileLocation = DCMetaDataUtil.getInstance().getClientDataParentDir() +File.separator+screensaverFileLocation;
                            status = ApiFactory.getFileAccessAPI().copyFile(oldFileLocation, desFileName);
                        }else if(!screensaverFileLocation.startsWith("..")){
            				String srcCollnDir = ConfigHandler.getInstance().getcollectionPathfromMeta(Long.valueOf(collectionId));
            				String srcParentDir ="";
            				if(srcCollnDir == null){
                        		srcParentDir = DCMetaDataUtil.getInstance().getClientDataDirRelative() + File.separator
                        				+ customerId + File.separator + "collections";//No I18N
            				} else {
                    			srcParentDir = (new File(srcCollnDir)).getParent();
            				}
                    		String existingLocation = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator
							                        + srcParentDir + File.separator + screensaverFileLocation;
                            if(!existingLocation.equalsIgnoreCase(desFileName))
                            {
                            	status = ApiFactory.getFileAccessAPI().copyFile(existingLocation, desFileName);
                            }
                    	} else {
                            // A path starting with ".." is copied only when isInUploadFolder
                            // accepts it; otherwise status stays false and the row is left
                            // unchanged.
                            status = isInUploadFolder(screensaverFileLocation) && ApiFactory.getFileAccessAPI().copyFile(screensaverFileLocation, desFileName);
						}
                        
                        if(status){
                            noOfFilesCopied++;
                        }
                    }

                    // Only rows with a successful copy get the relative FILE_LOCATION, both in
                    // this DO and in the database row with the same CONFIG_DATA_ID.
                    if(noOfFilesCopied >0){
                        oldDir = (new File(screensaverFileLocation)).getParent();
                            //adjust the path of the file in the collection in database
                            filterRow.set("FILE_LOCATION",relativeDir);
                            Object configDataID = filterRow.get("CONFIG_DATA_ID");
                            singleFilterDO.updateRow(filterRow);
                            Criteria criteria1 = new Criteria(Column.getColumn("ScreensaverSettings", "CONFIG_DATA_ID"),configDataID,QueryConstants.EQUAL);//No I18N
                            DataObject d = SyMUtil.getPersistence().get("ScreensaverSettings", criteria1);//No I18N
                            Row screensaverRow = d.getRow("ScreensaverSettings");
                            screensaverRow.set("FILE_LOCATION",relativeDir);
                            d.updateRow(screensaverRow);
                            SyMUtil.getPersistence().update(d);

                    }
                }
            }

            //Delete the removed  files from the client-data folder
            if(oldConfigDOList!= null && oldConfigDOList.size() > 0){
                // Cleanup reads only the first old configuration DO, as in the wallpaper case.
                DataObject singleConfigDO1 = (DataObject) oldConfigDOList.get(0);
                Iterator scrnSaveroldRows = singleConfigDO1.getRows("ScreensaverSettings");
                while(scrnSaveroldRows.hasNext()){
                    Row scrnSaveroldconfigrow = (Row) scrnSaveroldRows.next();
                    int isOldLocalFile =(Integer)scrnSaveroldconfigrow.get("IS_HTTP_FETCH_REQUIRED");
                    if(isOldLocalFile == 1){
                        String screensaverOldFileLocation = (String) scrnSaveroldconfigrow.get("FILE_LOCATION");
                        String srcCollnDir = ConfigHandler.getInstance().getcollectionPathfromMeta(Long.valueOf(collectionId));
                        String srcParentDir = (new File(srcCollnDir)).getParent();
                        String existingLocation = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + srcParentDir + File.separator + screensaverOldFileLocation;
                        // Deletion needs a non-empty list of new destinations, so a configuration
                        // without local screensaver files removes no old screensaver files.
                        if(!newScrsvrFilesGenerated.contains(existingLocation) && newScrsvrFilesGenerated.size() > 0){
                            ApiFactory.getFileAccessAPI().deleteFile(existingLocation);
                        }
                    }
                }
            }
        return oldDir;
    }

    /**
     * Must run before the parent save so the stored configuration is captured before it is
     * overwritten. On failure the error is logged and the properties are returned without
     * "oldconfigDOList", so later cleanup deletes nothing.
     */
    @Override
    public Properties persistModifiedCollectionPreHandling(Properties collectionProps) {

        try {
            //fetching old config
            Long collectionID = (Long) collectionProps.get("collectionId");
            List configDOs = ConfigUtil.getConfigurations(collectionID);
            if (configDOs != null) {
                collectionProps.put("oldconfigDOList", configDOs);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured in PersistModifiedCollectionPreHandling: " + collectionProps, ex);
            ex.printStackTrace();
        }
        return collectionProps;
    }

    /**
     * Second half of the pre/post pair: moves the files once the modified collection has been
     * saved, using the "oldconfigDOList" entry set by the pre-handling hook.
     */
    @Override
    public Properties persistModifiedCollectionPostHandling(Properties collectionProps) {
        try{
             saveUploadedFiles(collectionProps);
        }catch(Exception ex)
        {
             logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            ex.printStackTrace();
        }
        return collectionProps;
    }

    /**
     * For new collections. Failures are logged, and the properties are returned as received.
     */
    @Override
    public Properties persistCollectionPostHandling(Properties collectionProps) {
        try{
             saveUploadedFiles(collectionProps);
        }
        catch(Exception ex)
        {
            logger.log(Level.WARNING, className + " Exception occured in PersistCollectionPostHandling: " + collectionProps, ex);
            ex.printStackTrace();
        }
        return collectionProps;
    }

    /**
     * Always throws UnsupportedOperationException, so callers must not route collection deletion
     * through this handler.
     */
    @Override
    public void deleteCollectionPostHandling(Long collectionId) {
        throw new UnsupportedOperationException("Not supported yet."); //NO I18N
    }

    /**
     * Accepts every name that does not begin with a dot, so hidden files such as .tmp are filtered
     * out of directory listings that use it.
     */
    class FileFilter implements FilenameFilter {

        public boolean accept(File dir, String name) {
            return (!name.startsWith("."));
        }
    }
}
