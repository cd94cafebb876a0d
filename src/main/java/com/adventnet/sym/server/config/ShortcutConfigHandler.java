/*
 * Saves shortcut configuration collections through the parent ConfigHandler, then moves each
 * shortcut's icon file into the collection's own directory. The persist methods let the superclass
 * write to the database, then pass the returned properties to saveUploadedFiles, which hands each
 * configuration data object to moveIconFilesFromTemp. That method copies the icon named by each
 * ShortcutPropsConfig row to collnDir/scConfigID/fileName and rewrites ICON_NAME in both the
 * database and the in-memory data object. When a collection is modified, the existing
 * configurations are read under "oldconfigDOList" before the parent write runs, and source
 * directories emptied by a move are deleted at the end.
 */
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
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
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used as a lazily created singleton obtained through getInstance; the constructor is private.
 */
public class ShortcutConfigHandler extends ConfigHandler implements ConfigExtnOperations {

    private static ShortcutConfigHandler cfgHandler = null;
    String className = ShortcutConfigHandler.class.getName();
    private Logger logger = Logger.getLogger("ConfigLogger");
    private DCEventLogUtil dcEventLogutil = null;

    private ShortcutConfigHandler() {
        dcEventLogutil = new DCEventLogUtil();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ShortcutConfigHandler getInstance() {
        if (cfgHandler == null) {
            cfgHandler = new ShortcutConfigHandler();
        }
        return cfgHandler;
    }

    /**
     * A missing key gives false; a value that is not a Boolean throws ClassCastException.
     */
    public boolean isShortcutConfig(final Properties prop) {
        boolean returnType = false;
        Boolean isShortcutConfig = (Boolean) prop.get("isShortcutConfig");
        if (isShortcutConfig != null) {
            returnType = isShortcutConfig;
        }
        return returnType;
    }

    /**
     * With doPrePostHandling false this is a plain parent persist, with no snapshot of old
     * configurations and no icon moves. Any failure is logged and rethrown as SyMException code
     * 1002.
     */
    public Properties persistModifiedCollection(final Properties collectionProps, boolean doPrePostHandling) throws SyMException {
        try {
            if (doPrePostHandling) {
                Long collectionID = (Long) collectionProps.get("collectionId");
                // The previous configurations are read before the parent write, so they hold the
                // stored state from before this change; a null result leaves "oldconfigDOList"
                // unset.
                List configDOs = ConfigUtil.getConfigurations(collectionID);
                if (configDOs != null) {
                    collectionProps.put("oldconfigDOList", configDOs);
                }
            }
            Properties properties = super.persistModifiedCollection(collectionProps);
            if (doPrePostHandling) {
                saveUploadedFiles(properties);
            }
            return properties;
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    /**
     * Same as the two-argument form with handling always on: snapshot, parent persist, then icon
     * relocation on the returned properties.
     */
    @Override
    public Properties persistModifiedCollection(final Properties collectionProps) throws SyMException {
        try {
            Long collectionID = (Long) collectionProps.get("collectionId");
            List configDOs = ConfigUtil.getConfigurations(collectionID);
            if (configDOs != null) {
                collectionProps.put("oldconfigDOList", configDOs);
            }
            Properties properties = super.persistModifiedCollection(collectionProps);
            saveUploadedFiles(properties);
            return properties;
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    /**
     * New collections get no old-configuration snapshot; doPostHandling only decides whether icons
     * are moved after the parent persist.
     */
    public Properties persistCollection(final Properties collectionProps, boolean doPostHandling) throws SyMException {
        try {
            Properties properties = super.persistCollection(collectionProps);
            if (doPostHandling) {
                saveUploadedFiles(properties);
            }
            return properties;
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    @Override
    public Properties persistCollection(final Properties collectionProps) throws SyMException {
        try {
            Properties properties = super.persistCollection(collectionProps);
            saveUploadedFiles(properties);
            return properties;
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    /**
     * Reads configDOList, collectionId, collectionDO and an optional sourceCustId from the
     * persisted properties. Every exception inside is logged and swallowed, so callers never see
     * icon-move failures despite the throws clause.
     */
    public void saveUploadedFiles(final Properties collectionProps) throws DataAccessException, SyMException, Exception {
        try {
            List configDO = (List) collectionProps.get("configDOList");
            String collectionId = String.valueOf(collectionProps.get("collectionId"));
            DataObject collectionDO = (DataObject) collectionProps.get("collectionDO");
            String customerId = null;
            // The customer ID comes from the first CollnToCustomerRel row; when that table is
            // absent it stays null and the non-customer directories are used.
            if (collectionDO.containsTable("CollnToCustomerRel")) {
                customerId = String.valueOf(collectionDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID"));
            }
            Long sourcefileCustId = null;
            if (collectionProps.get("sourceCustId") != null) {
                sourcefileCustId = (Long) collectionProps.get("sourceCustId");
            }
            for (int i = 0; i < configDO.size(); i++) {
                DataObject singleConfigDO = (DataObject) configDO.get(i);
                ArrayList oldIconDirList = moveIconFilesFromTemp(singleConfigDO, collectionId, customerId, sourcefileCustId);
                for (Object arrayObj : oldIconDirList) {
                    String oldIconDir = (String) arrayObj;
                    // Skips null or empty entries and deletes only paths that still exist as
                    // directories.
                    if (oldIconDir != null && !oldIconDir.equals("")) {
                        File file = new File(oldIconDir);
                        if (file.isDirectory()) {
                            ApiFactory.getFileAccessAPI().deleteDirectory(oldIconDir);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, " ShortcutConfigHandler : Exception while retrieving uploaded configuration files from temporary location.", ex);
        }
    }

    /**
     * Returns the parent directories of deleted source files. A failure is logged and the list
     * built so far is returned, so rows handled before the failure keep their copied files and
     * updated ICON_NAME.
     */
    private ArrayList moveIconFilesFromTemp(final DataObject singleConfigDO, final String collectionId, final String customerId, Long sourceFileCustId) throws Exception {
        logger.log(Level.INFO, "move icon files from temp");
        ArrayList<String> oldDirList = new ArrayList<>();
        try {
            DataObject iconDO = null;
            final Iterator iterator = singleConfigDO.getRows("ShortcutPropsConfig");
            while (iterator.hasNext()) {
                Row scPropsConfigRow = (Row) iterator.next();
                Long scConfigID = (Long) scPropsConfigRow.get("SC_CONFIG_ID");
                String iconFileLocation = (String) scPropsConfigRow.get("ICON_NAME");
                // "" and "--" mean no icon, so the row is skipped. A null ICON_NAME throws here
                // and ends the loop through the outer catch.
                if (!iconFileLocation.equals("") && !iconFileLocation.equals("--")) {
                    String fileName = ApiFactory.getFileAccessAPI().getFileName(iconFileLocation);
                    String collnDir = DCMetaDataUtil.getInstance().getCollnDirFullPath(Long.valueOf(collectionId));
                    if (customerId != null) {
                        collnDir = DCMetaDataUtil.getInstance().getCollnDirFullPath(Long.valueOf(customerId), Long.valueOf(collectionId));
                    }
                    // Example: collectionId 42, scConfigID 7 and fileName a.ico give destnFile
                    // collnDir/7/a.ico and the stored relative iconName 42/7/a.ico.
                    String destnFile = collnDir + File.separator + scConfigID + File.separator + fileName;
                    String iconName = collectionId + File.separator + scConfigID + File.separator + fileName;
                    boolean copyStatus = false;
                    // A path starting with ".." is treated as an upload location. Because of the
                    // short-circuit, the copy is tried only when isInUploadFolder returns true;
                    // after a successful copy the source is deleted and its folder is queued for
                    // removal.
                    if (iconFileLocation.startsWith("..")) {// NO i18n
                        copyStatus = isInUploadFolder(iconFileLocation) && ApiFactory.getFileAccessAPI().copyFile(iconFileLocation, destnFile);
                        if (copyStatus) {
                            ApiFactory.getFileAccessAPI().deleteFile(iconFileLocation);
                            oldDirList.add(new File(iconFileLocation).getParent());
                        }
                    } else {
                        // Other paths are resolved against a collections directory under the
                        // client data dir. Later checks override earlier ones: default, then
                        // customerId, then sourceFileCustId, and -1 falls back to the default.
                        // Example: customerId 5 with sourceCustId -1 resolves against the default
                        // dir.
                        String collectionsDir = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "collections";// NO i18n
                        if (customerId != null) {
                            collectionsDir = DCMetaDataUtil.getInstance().getClientDataDir(Long.valueOf(customerId)) + File.separator + "collections";// NO i18n
                        }
                        if (sourceFileCustId != null) {
                            collectionsDir = DCMetaDataUtil.getInstance().getClientDataDir(sourceFileCustId) + File.separator + "collections";// NO i18n
                        }
                        // The Long is unboxed here, so this compares values, not references.
                        if (sourceFileCustId != null && sourceFileCustId == -1L) {
                            collectionsDir = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "collections";// NO i18n
                        }
                        String fullSrcPath = collectionsDir + File.separator + iconFileLocation;
                        // When source and destination are the same file, nothing is copied,
                        // copyStatus stays false and the row is not updated.
                        if (!destnFile.equals(fullSrcPath)) {
                            copyStatus = ApiFactory.getFileAccessAPI().copyFile(fullSrcPath, destnFile);
                            // The source is deleted only when the icon lived under this
                            // collection's folder, for example "42/..."; icons taken from other
                            // collections are copied and left in place.
                            if (copyStatus && iconFileLocation.startsWith((collectionId + File.separator))) {
                                ApiFactory.getFileAccessAPI().deleteFile(fullSrcPath);
                                oldDirList.add(new File(fullSrcPath).getParent());
                            }
                        }
                    }
                    // Re-reads the row by SC_CONFIG_ID and sets the new relative ICON_NAME on it.
                    // The change goes into both the fetched object, which is persisted, and the
                    // caller's singleConfigDO, so the in-memory configuration matches the
                    // database.
                    if (copyStatus) {
                        SelectQuery query = new SelectQueryImpl(new Table("ShortcutPropsConfig"));
                        query.setCriteria(new Criteria(Column.getColumn("ShortcutPropsConfig", "SC_CONFIG_ID"), scConfigID, QueryConstants.EQUAL));
                        query.addSelectColumn(new Column(null, "*"));
                        iconDO = null;
                        try {
                            iconDO = SyMUtil.getPersistence().get(query);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, className + " Exception while fetching DO to update new ICON File Location : " + e);
                        }
                        Row dispRow = iconDO.getRow("ShortcutPropsConfig");
                        dispRow.set("ICON_NAME", iconName);
                        iconDO.updateRow(dispRow);
                        singleConfigDO.updateRow(dispRow);
                        SyMUtil.getPersistence().update(iconDO);
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, className + " Exception occured in moveIconFilesFromTemp : " + e);
        }
        return oldDirList;
    }

    /**
     * Runs icon relocation for a collection the parent has already saved; errors are logged and
     * the properties come back unchanged.
     */
    @Override
    public Properties persistCollectionPostHandling(final Properties collectionProps) {
        try {
            saveUploadedFiles(collectionProps);
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured in PersistCollectionPostHandling: " + collectionProps, ex);
            ex.printStackTrace();
        }
        return collectionProps;
    }

    /**
     * Must run before a modification is written, so that "oldconfigDOList" holds the
     * configurations as they were before the change.
     */
    @Override
    public Properties persistModifiedCollectionPreHandling(final Properties collectionProps) {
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
     * Moves icons after a modified collection is saved; failures are only logged.
     */
    @Override
    public Properties persistModifiedCollectionPostHandling(final Properties collectionProps) {
        try {
            saveUploadedFiles(collectionProps);
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            ex.printStackTrace();
        }
        return collectionProps;
    }

    /**
     * Deletion post-handling is not supported and throws on every call.
     */
    @Override
    public void deleteCollectionPostHandling(final Long collectionId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Rejects every file name that starts with a dot.
     */
    class FileFilter implements FilenameFilter {

        @Override
        public boolean accept(final File dir, String name) {
            return !name.startsWith("."); // NO i18n
        }
    }

}
