/*
 * Persists registry-import configurations of a collection, then moves each locally uploaded
 * registry file into that collection's own folder on the server. The steps run in a fixed order,
 * either inside the persist methods or through the separate pre- and post-handling hooks. First
 * the stored configurations are read into "oldconfigDOList", before the parent persists the new
 * ones. Afterwards saveUploadedFiles pairs each new configuration with the old one at the same
 * list index. Moved files get FILE_LOCATION rewritten to a collection-relative path in both the
 * passed DataObject and the database, and leftover files and folders of the old configuration are
 * deleted.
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
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomRegistryConfigHandler extends ConfigHandler implements ConfigExtnOperations {

    /**
     * Shared instance, created lazily by the synchronized getInstance.
     */
    private static CustomRegistryConfigHandler cfgHandler = null;
    String className = CustomRegistryConfigHandler.class.getName();
    private Logger logger = Logger.getLogger("ConfigLogger");
    private DCEventLogUtil dcEventLogutil = null;

    /**
     * Private, so instances come only from getInstance; the event-log helper is created once with
     * the instance.
     */
    private CustomRegistryConfigHandler() {
        this.dcEventLogutil = new DCEventLogUtil();
    }

    public static synchronized CustomRegistryConfigHandler getInstance() {
        if (CustomRegistryConfigHandler.cfgHandler == null) {
            CustomRegistryConfigHandler.cfgHandler = new CustomRegistryConfigHandler();
        }
        return CustomRegistryConfigHandler.cfgHandler;
    }

    /**
     * Reads the isCustomRegistryConfig flag from the properties; a missing entry counts as false.
     */
    public boolean isCustomRegistryConfig(Properties prop) {
        boolean returnType = false;
        Boolean isCustomRegConfig = (Boolean) prop.get("isCustomRegistryConfig");
        if (isCustomRegConfig != null) {
            returnType = isCustomRegConfig;
        }
        return returnType;
    }

    /**
     * With doPrePostHandling false this only delegates to the parent persist, so neither the
     * old-configuration snapshot nor the file relocation happens here. Any failure is logged and
     * rethrown as a SyMException with code 1002.
     */
    public Properties persistModifiedCollection(Properties collectionProps, boolean doPrePostHandling) throws SyMException {
        try {
            if (doPrePostHandling) {
                // The snapshot must be taken before super.persistModifiedCollection, because
                // afterwards the database already holds the new configurations and the old file
                // locations needed for cleanup are gone.
                Long collectionID = (Long) collectionProps.get("collectionId");
                List configDOs = ConfigUtil.getConfigurations(collectionID);
                if (configDOs != null) {
                    collectionProps.put("oldconfigDOList", configDOs);
                }
            }
            collectionProps = super.persistModifiedCollection(collectionProps);
            if (doPrePostHandling) {
                this.saveUploadedFiles(collectionProps);
            }
            return collectionProps;
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }

    }

    /**
     * Same as the two-argument form with pre- and post-handling always on.
     */
    @Override
    public Properties persistModifiedCollection(Properties collectionProps) throws SyMException {
        try {
            Long collectionID = (Long) collectionProps.get("collectionId");
            List configDOs = ConfigUtil.getConfigurations(collectionID);
            if (configDOs != null) {
                collectionProps.put("oldconfigDOList", configDOs);
            }
            collectionProps = super.persistModifiedCollection(collectionProps);
            this.saveUploadedFiles(collectionProps);
            return collectionProps;
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }

    }

    /**
     * A new collection has no earlier configurations to snapshot, so only the file relocation is
     * optional here; failures become SyMException code 1002.
     */
    public Properties persistCollection(Properties collectionProps, boolean doPostHandling) throws SyMException {
        try {
            collectionProps = super.persistCollection(collectionProps);
            if (doPostHandling) {
                this.saveUploadedFiles(collectionProps);
            }
            return collectionProps;
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    /**
     * Always relocates uploaded files after the parent persist.
     */
    @Override
    public Properties persistCollection(Properties collectionProps) throws SyMException {
        try {
            collectionProps = super.persistCollection(collectionProps);
            this.saveUploadedFiles(collectionProps);
            return collectionProps;
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    /**
     * Walks "configDOList" by index and hands each configuration, with the old configuration at
     * the same index when there is one, to moveRegFilesFromTemp. Each directory it returns is
     * relative, so it is prefixed with the source parent folder and then deleted. Every exception,
     * including one from a missing collectionDO or configDOList, is caught and logged here, so no
     * exception leaves this method.
     */
    public void saveUploadedFiles(Properties collectionProps) throws DataAccessException, SyMException, Exception {
        try {
            List configDO = (List) collectionProps.get("configDOList");
            List oldConfigDOList = (List) collectionProps.get("oldconfigDOList");

            String collectionId = String.valueOf(collectionProps.get("collectionId"));
            DataObject collectionDO = (DataObject) collectionProps.get("collectionDO");
            String customerId = null;

            // Without a customer relation customerId stays null and getSrcParentDir falls back to
            // the common collections folder.
            if (collectionDO.containsTable("CollnToCustomerRel")) {
                customerId = String.valueOf(collectionDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID"));
            }

            Long sourceFileCustId = null;
            // sourceCustId, when present, names the customer folder files are read from and takes
            // precedence over customerId in getSrcParentDir.
            if (collectionProps.get("sourceCustId") != null) {
                sourceFileCustId = (Long) collectionProps.get("sourceCustId");
            }

            String srcParentDir = getSrcParentDir(customerId, sourceFileCustId);

            for (int i = 0; i < configDO.size(); i++) {
                DataObject singleFilterDO = (DataObject) configDO.get(i);
                // subList(i, i + 1) yields a one-element list; it is null when the old list is
                // missing or shorter, and then no old files are deleted for this configuration.
                List pairedOldConfigDOList = (oldConfigDOList != null && i < oldConfigDOList.size()) ? oldConfigDOList.subList(i, i + 1) : null;
                ArrayList oldRegFilesList = moveRegFilesFromTemp(singleFilterDO, collectionId, customerId, sourceFileCustId, pairedOldConfigDOList);
                for (Object arrayObj : oldRegFilesList) {
                    String oldRegFilesDir = (String) arrayObj;
                    // Null or empty entries are skipped so the bare source parent folder is never
                    // passed to deleteDirectory.
                    if (oldRegFilesDir != null && !oldRegFilesDir.equals("")) {
                        oldRegFilesDir = srcParentDir + File.separator + oldRegFilesDir;
                        ApiFactory.getFileAccessAPI().deleteDirectory(oldRegFilesDir);
                    }
                }

            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "CustomRegistryConfigHandler : Exception while retrieving uploaded configuration files from temporary location.", ex);
        }
    }

    /**
     * Later checks override earlier ones: common folder, then the customer's folder, then the
     * source customer's folder, and back to the common folder when the source id is -1. Example:
     * customerId "5" with sourceFileCustId 7 gives clientData/7/collections, while
     * sourceFileCustId -1 gives clientData/collections whatever customerId is.
     */
    private String getSrcParentDir(String customerId, Long sourceFileCustId) {
        String srcParentDir = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "collections";

        if (customerId != null) {
            srcParentDir = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + customerId + File.separator + "collections";
        }
        if (sourceFileCustId != null) {
            srcParentDir = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + sourceFileCustId + File.separator + "collections";
        }

        // a source customer id of -1 points back to the common collections folder
        if (sourceFileCustId != null && sourceFileCustId == -1) {
            srcParentDir = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "collections";
        }

        return srcParentDir;
    }

    /**
     * For a local file (HTTP_URL_OPTION 1) not yet stored under
     * collectionId/configDataId/itemId/fileName, copies it there and rewrites FILE_LOCATION to
     * that relative path. Files of the paired old configuration that are not among this call's
     * destinations are then deleted along with their folders. Returns the parents of relocated
     * files whose old location began with "..", for the caller to remove.
     */
    private ArrayList moveRegFilesFromTemp(DataObject singleFilterDO, String collectionId, String customerId, Long sourceFileCustId, List oldConfigDOList) throws Exception {
        ArrayList newRegFilesGenerated = new ArrayList();
        String configDataId = String.valueOf(singleFilterDO.getRow("ConfigData").get("CONFIG_DATA_ID"));
        Iterator dataItemRows = singleFilterDO.getRows("ConfigDataItem");
        ArrayList oldDirList = new ArrayList();
        while(dataItemRows.hasNext()) {
            Row dataItemRow = (Row) dataItemRows.next();
            Object dataItemId = dataItemRow.get("CONFIG_DATA_ITEM_ID");
            Column dataItemIdColumn = new Column("RegConfigImportFile", "CONFIG_DATA_ITEM_ID");
            Criteria dataItemIdCriteria = new Criteria(dataItemIdColumn, dataItemId, QueryConstants.EQUAL);

            // Only the first import-file row per data item is handled; items without one are
            // skipped.
            Iterator regRows = singleFilterDO.getRows("RegConfigImportFile", dataItemIdCriteria);
            if(regRows.hasNext()){
            
            Row regRow = (Row) regRows.next();
            int isLocalFile = (Integer) regRow.get("HTTP_URL_OPTION");
            String regFileLocation = (String) regRow.get("FILE_LOCATION");
            String fileName = regFileLocation;
            fileName = ApiFactory.getFileAccessAPI().getFileName(fileName);
            String configDataItemId = String.valueOf(regRow.get("CONFIG_DATA_ITEM_ID"));
            // Example: collection 10, config data 20, item 30 and file a.reg give 10/20/30/a.reg,
            // joined with the platform separator.
            String relativeDir = collectionId + File.separator + configDataId + File.separator + configDataItemId + File.separator + fileName;

            // A location that already contains this relative path was moved on an earlier save, so
            // re-saving does not copy it again.
            if (isLocalFile == 1 && regFileLocation.indexOf(relativeDir) == -1) {
                String desCollnDir = DCMetaDataUtil.getInstance().getCollnDirFullPath(Long.valueOf(collectionId));
                if (customerId != null) {
                    desCollnDir = DCMetaDataUtil.getInstance().getCollnDirFullPath(Long.valueOf(customerId), Long.valueOf(collectionId));
                }
                // The destination starts from the parent of the collection folder because
                // relativeDir itself begins with the collection id.
                String desparentDir = new File(desCollnDir).getParent();
                int noOfFilesCopied = 0;
                String desFileName = desparentDir + File.separator + relativeDir;
                newRegFilesGenerated.add(desFileName);

                boolean status = false;
                // A path outside the server home is resolved against the source collections
                // folder. That is the common or customer folder when metadata has no path for the
                // collection, otherwise webapps/DesktopCentral plus the parent of the metadata
                // path. Paths under the server home are copied as given.
                if (!regFileLocation.startsWith(((ApiFactoryProvider.getUtilAccessAPI().getServerHome())))) {
                    String existingLocation = "";
                    String srcCollnDir = ConfigHandler.getInstance().getcollectionPathfromMeta(Long.valueOf(collectionId));
                    if (srcCollnDir == null) {
                        String srcParentDir = getSrcParentDir(customerId, sourceFileCustId);
                        existingLocation = srcParentDir + File.separator + regFileLocation;
                    } else {
                        String srcParentDir = new File(srcCollnDir).getParent();
                        existingLocation = ".." + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + srcParentDir + File.separator + regFileLocation;
                    }
                    // The case-insensitive check avoids copying a file onto itself; status then
                    // stays false and the row is not rewritten.
                    if (!existingLocation.equalsIgnoreCase(desFileName)) {
                        status = ApiFactory.getFileAccessAPI().copyFile(existingLocation, desFileName);
                    }
                } else {
                    status = ApiFactory.getFileAccessAPI().copyFile(regFileLocation, desFileName);
                }
                if (status) {
                    noOfFilesCopied++;
                }

                // noOfFilesCopied is at most 1, so this runs only when the single copy succeeded.
                if (noOfFilesCopied > 0) {
                    // Only ".."-relative locations are queued; the caller prefixes them with the
                    // source parent folder before deleting.
                    if(regFileLocation.startsWith("..")) {
                    oldDirList.add(new File(regFileLocation).getParent());
                    }
                    regRow.set("FILE_LOCATION", relativeDir);
                    Object configDataItemID = regRow.get("CONFIG_DATA_ITEM_ID");
                    // The parent persist has already written the rows, so besides the in-memory
                    // DataObject the same row is reloaded by data item id and updated in the
                    // database.
                    singleFilterDO.updateRow(regRow);
                    Criteria criteria1 = new Criteria(Column.getColumn("RegConfigImportFile", "CONFIG_DATA_ITEM_ID"), configDataItemID, QueryConstants.EQUAL);
                    DataObject d = SyMUtil.getPersistence().get("RegConfigImportFile", criteria1);
                    Row customRegRow = d.getRow("RegConfigImportFile");
                    customRegRow.set("FILE_LOCATION", relativeDir);
                    d.updateRow(customRegRow);
                    SyMUtil.getPersistence().update(d);
                }
            }
            
        }
        }
        // Only the first old configuration is examined; saveUploadedFiles passes at most one.
        if (oldConfigDOList != null && oldConfigDOList.size() > 0) {
            DataObject singleConfigDO1 = (DataObject) oldConfigDOList.get(0);
            Iterator regOldRows = singleConfigDO1.getRows("RegConfigImportFile");

            while (regOldRows.hasNext()) {
                Row regOldRow = (Row) regOldRows.next();
                int isOldLocalFile = (Integer) regOldRow.get("HTTP_URL_OPTION");
                if (isOldLocalFile == 1) {
                    String regOldFileLocation = (String) regOldRow.get("FILE_LOCATION");
                    String srcCollnDir = ConfigHandler.getInstance().getcollectionPathfromMeta(Long.valueOf(collectionId));
                    if (srcCollnDir != null) {
                        String srcParentDir = new File(srcCollnDir).getParent();
                        // Old locations are resolved under the client-data parent plus the
                        // collection path's parent. Any that equals a new destination from this
                        // call is kept, and the rest are deleted with their containing folder.
                        String existingLocation = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + srcParentDir + File.separator + regOldFileLocation;
                        if (!newRegFilesGenerated.contains(existingLocation)) {
                            ApiFactory.getFileAccessAPI().deleteFile(existingLocation);
                            String parentFolder = new File(existingLocation).getParent();
                            ApiFactory.getFileAccessAPI().deleteDirectory(parentFolder);
                        }
                    }
                }
            }
        }

        return oldDirList;
    }

    /**
     * Post hook for a new collection: relocates uploaded files, logs any error and returns the
     * same properties.
     */
    @Override
    public Properties persistCollectionPostHandling(Properties collectionProps) {
        try {
            this.saveUploadedFiles(collectionProps);
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured in PersistCollectionPostHandling: " + collectionProps, ex);
            ex.printStackTrace();
        }
        return collectionProps;
    }

    /**
     * Pre hook for an edit: stores the current configurations as "oldconfigDOList" so the post
     * hook can clean up their files, and so must run before the parent persist. Errors are logged,
     * not thrown.
     */
    @Override
    public Properties persistModifiedCollectionPreHandling(Properties collectionProps) {
        try {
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
     * Post hook for an edit; without "oldconfigDOList" from the pre hook, no old files are
     * deleted.
     */
    @Override
    public Properties persistModifiedCollectionPostHandling(Properties collectionProps) {
        try {
            this.saveUploadedFiles(collectionProps);
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured in PersistModifiedCollectionPostHandling: " + collectionProps, ex);
            ex.printStackTrace();
        }

        return collectionProps;
    }

    @Override
    public void deleteCollectionPostHandling(Long collectionId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Filename filter that rejects names starting with a dot.
     */
    class FileFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            return !name.startsWith(".");
        }
    }
}
