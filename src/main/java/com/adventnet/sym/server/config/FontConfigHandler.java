/*
 * Stores font configuration collections through the inherited ConfigHandler persistence, then
 * moves each font file marked for adding (OPERATION 1) into the collection's folder on the server.
 * For an edit, the configurations stored before the update are kept in the properties under
 * "oldconfigDOList", so that afterwards old font files that were not produced again can be
 * deleted. saveUploadedFiles drives the file work: for each configuration it calls
 * moveFontFilesFromTemp, which copies the file, rewrites FILE_LOCATION to the bare name and
 * returns temporary files that saveUploadedFiles then deletes. One shared instance is handed out
 * by getInstance.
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is used to handle the font configuration.
 */
public class FontConfigHandler extends ConfigHandler implements ConfigExtnOperations {
    /**
     * cfgHandler is single instance of this class
     */
    private static FontConfigHandler cfgHandler = null;

    /**
     * Fully qualified name of this class, used as log prefix
     */
    String className = FontConfigHandler.class.getName();

    private Logger logger = Logger.getLogger("ConfigLogger");
    private DCEventLogUtil dcEventLogutil = null;

    private FontConfigHandler() {
        // The event log helper is created here once, because getInstance builds only a single
        // instance.
        dcEventLogutil = new DCEventLogUtil();
    }

    /* This method ensures only single instance of this class */

    public static synchronized FontConfigHandler getInstance() {
        // Lazy creation under the class lock, so concurrent first callers still receive the same
        // instance.
        if (cfgHandler == null) {
            cfgHandler = new FontConfigHandler();
        }
        return cfgHandler;
    }

    public boolean isFontConfig(Properties prop) {
        boolean returnType = false;
        // A missing "isFontConfig" entry yields false; a value of a type other than Boolean makes
        // this cast throw ClassCastException.
        Boolean isAppAndPerConfig = (Boolean) prop.get("isFontConfig");
        if (isAppAndPerConfig != null) {
            returnType = isAppAndPerConfig.booleanValue();
        }
        return returnType;
    }


    /**
     * When doPrePostHandling is true, the configurations stored for the collection are read and
     * kept under "oldconfigDOList", which moveFontFilesFromTemp needs to find old font files to
     * delete; after the inherited update, saveUploadedFiles moves the new files. Any failure is
     * logged and rethrown as SyMException with code 1002.
     */
    public Properties persistModifiedCollection(Properties collectionProps, boolean doPrePostHandling) throws SyMException {
        try {
            //pre processing starts here
            if (doPrePostHandling) {
                // Read before the inherited update runs, so the list holds the configurations as
                // they were before this change.
                Long collectionID = (Long) collectionProps.get("collectionId");
                List configDOs = ConfigUtil.getConfigurations(collectionID);
                collectionProps.put("oldconfigDOList", configDOs);
            }
            //pre processing ends here
            collectionProps = super.persistModifiedCollection(collectionProps);
            //post processing starts here
            if (doPrePostHandling) {
                saveUploadedFiles(collectionProps);
            }
            //post processing ends here
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collectionProps;
    }

    /**
     * Returns the properties unchanged without persisting anything; the flagged overload calls the
     * superclass implementation directly instead.
     */
    @Override
    public Properties persistModifiedCollection(Properties collectionProps) throws SyMException {
        return collectionProps;
    }

    /**
     * Unlike the modify overload there is no pre step, so "oldconfigDOList" is not set here and
     * the move step deletes no old font files unless the caller put that list in.
     */
    public Properties persistCollection(Properties collectionProps, boolean doPostHandling) throws SyMException {
        try {
            collectionProps = super.persistCollection(collectionProps);
            //post processing starts here
            if (doPostHandling) {
                saveUploadedFiles(collectionProps);
            }
            //post processing ends here
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collectionProps;
    }

    /**
     * Returns the properties unchanged; the flagged overload performs the actual insert.
     */
    @Override
    public Properties persistCollection(Properties collectionProps) throws SyMException {
        return collectionProps;
    }

    /**
     * Expects "filterDOList", "configDOList", "collectionDO" and "collectionId" in the properties,
     * and optionally "oldFilterDOList" and "oldconfigDOList". Every exception inside, including
     * one from a missing list, is caught and logged here, so callers never see a failure despite
     * the throws clause.
     */
    public void saveUploadedFiles(Properties collectionProps) throws DataAccessException, SyMException, Exception {
        try {
            ArrayList filters;
            DataObject singleFilterDO;
            Iterator filterRows;
            List configDO;
            List oldFilterDO;
            Row filterRow;
            Set<String> uniqueFilters;

            //STEP 1 : Get all filters configured

            List filterDO = (List) collectionProps.get("filterDOList");
            // Gathers the DOMAIN_NETBIOS_NAME of every Filter row across all filter data objects;
            // the set built afterwards drops duplicates.
            filters = new ArrayList();
            for (int i = 0; i < filterDO.size(); i++) {
                singleFilterDO = (DataObject) filterDO.get(i);
                filterRows = singleFilterDO.getRows("Filter");
                while (filterRows.hasNext()) {
                    filterRow = (Row) filterRows.next();
                    filters.add(filterRow.get("DOMAIN_NETBIOS_NAME"));
                }
            }
            uniqueFilters = new HashSet<String>(filters);

            //STEP 2 : Collect old filters and move font file(s) from temporary location

            configDO = (List) collectionProps.get("configDOList");
            oldFilterDO = (List) collectionProps.get("oldFilterDOList");
            filters = new ArrayList();
            // A missing old filter list is allowed and simply leaves the collected list empty.
            if (oldFilterDO != null) {
                for (int i = 0; i < oldFilterDO.size(); i++) {
                    singleFilterDO = (DataObject) oldFilterDO.get(i);
                    filterRows = singleFilterDO.getRows("Filter");
                    while (filterRows.hasNext()) {
                        filterRow = (Row) filterRows.next();
                        filters.add(filterRow.get("DOMAIN_NETBIOS_NAME"));
                    }
                }
            }
            String collectionId = String.valueOf(collectionProps.get("collectionId"));
            DataObject collectionDO = (DataObject) collectionProps.get("collectionDO");

            List oldConfigDOList = (List) collectionProps.get("oldconfigDOList");
            // The customer id comes from the first CollnToCustomerRel row of the collection data
            // object and is used to build both the temporary and the destination paths.
            String customerId = String.valueOf(collectionDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID"));

            for (int i = 0; i < configDO.size(); i++) {
                singleFilterDO = (DataObject) configDO.get(i);
                // Each configuration data object is handled separately; the returned list holds
                // temporary upload files whose content has already been copied into place.
                ArrayList oldFontFilesList = moveFontFilesFromTemp(singleFilterDO, uniqueFilters, collectionId, customerId, oldConfigDOList);
                for (Object arrayObj : oldFontFilesList) {
                    File oldFontFile = (File) arrayObj;
                    File oldFontFileFolder = oldFontFile.getParentFile();
                    // Deletes the temporary file, then removes its parent folder only when nothing
                    // else remains in it.
                    if (oldFontFile != null && !oldFontFile.equals("")) {
                        oldFontFile.delete();
                        if (oldFontFileFolder.isDirectory() && oldFontFileFolder.list().length == 0) {
                            oldFontFileFolder.delete();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "FontConfigHandler: Exception while retrieving uploaded configuration files from temporary location.", ex);
        }
    }

    /**
     * For each ConfigDataItem row, looks up the FontSettings row with the same CONFIG_DATA_ITEM_ID
     * and processes it only when OPERATION is 1. Returns temporary files for the caller to delete,
     * while newFontFilesGenerated records destination paths so the clean-up of old files at the
     * end leaves them alone.
     */
    private ArrayList moveFontFilesFromTemp(DataObject singleFilterDO, Set uniqueFilters, String collectionId, String customerId, List oldConfigDOList) throws Exception {
        DataObject dataObject;
        Row fontRow, dataItemRow, fontoldconfigrow, fontfileRow;
        Iterator fontRows, dataItemRows, fontoldRows;
        int isAddFont;
        int isOldAddFontFile;
        ArrayList newFontFilesGenerated = new ArrayList();
        String configDataId = String.valueOf(singleFilterDO.getRow("ConfigData").get("CONFIG_DATA_ID"));
        dataItemRows = singleFilterDO.getRows("ConfigDataItem");
        ArrayList oldFileList = new ArrayList();
        while (dataItemRows.hasNext()) {
            dataItemRow = (Row) dataItemRows.next();
            Object dataItemId = dataItemRow.get("CONFIG_DATA_ITEM_ID");
            Column dataItemIdColumn = new Column("FontSettings", "CONFIG_DATA_ITEM_ID");
            Criteria dataItemIdCriteria = new Criteria(dataItemIdColumn, dataItemId, QueryConstants.EQUAL);
            fontRows = singleFilterDO.getRows("FontSettings", dataItemIdCriteria);
            if (fontRows.hasNext()) {
                fontRow = (Row) fontRows.next();
                isAddFont = (Integer) fontRow.get("OPERATION");
                String fontFileLocation = (String) fontRow.get("FILE_LOCATION");
                String fontName = ApiFactory.getFileAccessAPI().getFileName(fontFileLocation);
                String CONFIGDATAITEMID = String.valueOf(fontRow.get("CONFIG_DATA_ITEM_ID"));
                // The destination is relative to the parent of the collection folder: collection
                // 42, config data 7 and the name "arial.ttf" returned by getFileName give
                // 42/7/arial.ttf under that parent.
                String relativeDir = collectionId + File.separator + configDataId + File.separator + fontName;
                if (isAddFont == 1) {

                    String desCollnDir = DCMetaDataUtil.getInstance().getCollnDirFullPath(Long.valueOf(customerId), Long.valueOf(collectionId));
                    String desparentDir = new File(desCollnDir).getParent();
                    int noOfFilesCopied = 0;
                    boolean status;
                    String desFileName = desparentDir + File.separator + relativeDir;
                    newFontFilesGenerated.add(desFileName);
                    status = false;
                    // The first source tried is server.home/dc-temp/<customerId>/dc-config plus
                    // FILE_LOCATION, accepted only when the resolved path stays inside that folder
                    // and is a regular file.
                    String fontTempDir = java.lang.System.getProperty("server.home") + File.separator + "dc-temp" + File.separator + String.valueOf(customerId) + File.separator + "dc-config";
                    String fontLocationString = fontTempDir + File.separator + fontFileLocation;
                    File fontLocation = new File(fontLocationString);
                    status = isInsideDir(fontTempDir, fontLocationString) && fontLocation.isFile();
                    if (status) {
                        status = ApiFactory.getFileAccessAPI().copyFile(fontLocationString, desFileName);
                    } else {
                        // Otherwise FILE_LOCATION is taken relative to the collection parent; the
                        // copy is skipped when that path equals the destination ignoring case,
                        // since it would copy the file onto itself.
                        String existingLocation = desparentDir + File.separator + fontFileLocation;
                        if (!existingLocation.equalsIgnoreCase(desFileName) && isInsideDir(desparentDir, existingLocation)) {
                            status = ApiFactory.getFileAccessAPI().copyFile(existingLocation, desFileName);
                        }
                    }
                    if (status) {
                        noOfFilesCopied++;
                    }
                    // noOfFilesCopied is at most 1 here; after a successful copy the matching file
                    // under java.io.tmpdir is queued for deletion by the caller, but only if it
                    // resolves inside that directory.
                    if (noOfFilesCopied > 0) {
                        String tmpDir = java.lang.System.getProperty("java.io.tmpdir");
                        String oldTempFile = tmpDir + File.separator + fontFileLocation;
                        if (isInsideDir(tmpDir, oldTempFile)) {
                            oldFileList.add(new File(oldTempFile));
                        }
                    }
                    // FILE_LOCATION is reduced to the bare font name both in the in-memory data
                    // object and in the stored row, so the old-file clean-up of a later edit finds
                    // it under collectionId/configDataId.
                    fontRow.set("FILE_LOCATION", fontName);
                    singleFilterDO.updateRow(fontRow);
                    Object configDataItemID = fontRow.get("CONFIG_DATA_ITEM_ID");
                    Criteria criteria1 = new Criteria(Column.getColumn("FontSettings", "CONFIG_DATA_ITEM_ID"), configDataItemID, QueryConstants.EQUAL);
                    dataObject = SyMUtil.getPersistence().get("FontSettings", criteria1);
                    fontfileRow = dataObject.getRow("FontSettings");
                    fontfileRow.set("FILE_LOCATION", fontName);
                    dataObject.updateRow(fontfileRow);
                    SyMUtil.getPersistence().update(dataObject);
                }
            }
        }
        // Only the first old configuration data object is inspected. Each old added font under
        // collectionId/configDataId is deleted unless that exact path was just produced: an old
        // arial.ttf survives when arial.ttf was added again, while an old times.ttf is removed.
        if (oldConfigDOList != null && oldConfigDOList.size() > 0) {
            DataObject singleConfigDO1 = (DataObject) oldConfigDOList.get(0);
            fontoldRows = singleConfigDO1.getRows("FontSettings");
            while (fontoldRows.hasNext()) {
                fontoldconfigrow = (Row) fontoldRows.next();
                isOldAddFontFile = (Integer) fontoldconfigrow.get("OPERATION");
                if (isOldAddFontFile == 1) {
                    String fontOldFile = (String) fontoldconfigrow.get("FILE_LOCATION");
                    String srcCollnDir = DCMetaDataUtil.getInstance().getCollnDirFullPath(Long.valueOf(customerId), Long.valueOf(collectionId));
                    // The clean-up is skipped when no collection folder path is returned.
                    if (srcCollnDir != null) {
                        String srcParentDir = new File(srcCollnDir).getParent();
                        String oldFontDir = srcParentDir + File.separator + collectionId + File.separator + configDataId;
                        String existingLocation = oldFontDir + File.separator + fontOldFile;
                        if (!newFontFilesGenerated.contains(existingLocation) && isInsideDir(oldFontDir, existingLocation)) {
                            ApiFactory.getFileAccessAPI().deleteFile(existingLocation);
                        }
                    }
                }
            }
        }
        return oldFileList;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * The separator is appended to the base so that /data/fonts2/x is not accepted as inside
     * /data/fonts; the base folder itself also does not count as inside.
     */
    private boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Post hook for a new collection: moves uploaded files; errors are only logged and the
     * properties are returned as given.
     */
    @Override
    public Properties persistCollectionPostHandling(Properties collectionProps) {
        try {
            saveUploadedFiles(collectionProps);
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            ex.printStackTrace();
        }
        return collectionProps;
    }

    /**
     * Pre hook for an edit: records the configurations stored before the update under
     * "oldconfigDOList" so the post hook can delete replaced font files.
     */
    @Override
    public Properties persistModifiedCollectionPreHandling(Properties collectionProps) {
        try {
            Long collectionID = (Long) collectionProps.get("collectionId");
            List configDOs = ConfigUtil.getConfigurations(collectionID);
            collectionProps.put("oldconfigDOList", configDOs);
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            ex.printStackTrace();
        }
        return collectionProps;
    }

    /**
     * Post hook for an edit; old font files are cleaned up only if the pre hook has set
     * "oldconfigDOList".
     */
    @Override
    public Properties persistModifiedCollectionPostHandling(Properties collectionProps) {
        try {
            saveUploadedFiles(collectionProps);
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured in PersistModifiedCollectionPostHandling: " + collectionProps, ex);
            ex.printStackTrace();
        }
        return collectionProps;
    }

    /**
     * Deleting a collection triggers no font clean-up here; calling this hook always throws
     * UnsupportedOperationException.
     */
    @Override
    public void deleteCollectionPostHandling(Long collectionId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Accepts any file name that does not start with a dot, so hidden entries such as ".cache" are
     * rejected.
     */
    class FileFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            return (!(name.startsWith(".")));
        }
    }


}
