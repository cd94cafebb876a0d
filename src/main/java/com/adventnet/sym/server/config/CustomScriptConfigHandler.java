/*
 * Persists custom-script configurations and moves each script's dependency files into that
 * configuration's collection folder on the server. After the parent persist, or in the
 * post-handling hooks, saveUploadedFiles copies each referenced file into place. It then stores
 * each path trimmed to start at client-data, removes folder files that no row references, and
 * saves the configuration. Edits and deletes also clear the collection's script logs through
 * ScriptLogUtil.
 */
package com.adventnet.sym.server.config;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomScriptConfigHandler extends ConfigHandler implements ConfigExtnOperations {

    private String className = CustomScriptConfigHandler.class.getName();
    private Logger logger = Logger.getLogger(className);
    /**
     * Shared instance, created lazily; getInstance is synchronized so only one is built.
     */
    private static CustomScriptConfigHandler cfgHandler = null;

    public static synchronized CustomScriptConfigHandler getInstance() {
        if (cfgHandler == null) {
            cfgHandler = new CustomScriptConfigHandler();
        }
        return cfgHandler;
    }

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
     * Script logs are cleared only after the new configuration and its files are saved; any
     * failure is logged and rethrown as SyMException code 1002.
     */
    @Override
    public Properties persistModifiedCollection(Properties collectionProps) throws SyMException {
        try {
            collectionProps = super.persistModifiedCollection(collectionProps);
            this.saveUploadedFiles(collectionProps);
            Long collectionId = (Long) collectionProps.get("collectionId");
            ScriptLogUtil.clearLogs(collectionId);
            return collectionProps;
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }

    }

    /**
     * An explicit containsCustomScriptConfig entry takes precedence. Otherwise the stored
     * collection is checked for configuration type 121, and the result is false when neither the
     * flag nor a collection id is present.
     */
    public boolean containsCustomScriptConfig(Properties collectionProps) throws SyMException {
        boolean containsCustomScriptConfig = false;
        try {
            if (collectionProps.get("containsCustomScriptConfig") != null) {
                containsCustomScriptConfig = (Boolean) collectionProps.get("containsCustomScriptConfig");
            } else {
                Long collectionID = (Long) collectionProps.get("collectionId");
                if (collectionID != null) {
                    containsCustomScriptConfig = ConfigUtil.isCollectionContainsConfig(collectionID, 121);
                }
            }
            return containsCustomScriptConfig;
        } catch (SyMException ex) {
            throw ex;
        }
    }

    /**
     * A failure in the parent delete propagates unchanged and skips log clearing; only a failure
     * while clearing logs is wrapped as SyMException code 1002.
     */
    @Override
    public Properties deleteCollection(Long collectionId) throws SyMException {
        Properties collectionProps = super.deleteCollection(collectionId);
        try {
            ScriptLogUtil.clearLogs(collectionId);
            return collectionProps;
        } catch (Exception ex) {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }

    }

    /**
     * For each configuration with dependency-file rows, copies every file into the configuration's
     * server folder and rewrites FILE_URL. It then trims the stored URLs and queues folder files
     * that no row references. Queued files are deleted only after all configurations are processed
     * and persisted. Any exception is logged at SEVERE and not rethrown.
     */
    private void saveUploadedFiles(Properties collProps) {
        try {
            List configDOList = (List) collProps.get("configDOList");
            Long collectionID = (Long) collProps.get("collectionId");
            String serverFolder = " ";
            ArrayList<String> tobeDeletedlist = new ArrayList<String>();
            DataObject collectionDO = (DataObject) collProps.get("collectionDO");
            String customerId = null;
            Long customerID = null;

            // With a customer relation, both the temp folder and the destination folder become
            // customer-specific.
            if (collectionDO.containsTable("CollnToCustomerRel")) {
                customerId = String.valueOf(collectionDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID"));
                customerID = Long.valueOf(customerId);
            }

            for (int i = 0; i < configDOList.size(); i++) {
                DataObject configDO = (DataObject) configDOList.get(i);
                Row configRow = configDO.getRow("ConfigData");
                Long configDataID = (Long) configRow.get("CONFIG_DATA_ID");
                if (configDO.containsTable("ScriptConfigDependencyFiles")) {
                    String tempDir = DCMetaDataUtil.getInstance().getDCTempDirectory();
                    serverFolder = ConfigurationUtil.getInstance().getConfigDataCollectionDirectory(collectionID, configDataID);
                    if (customerID != null) {
                        tempDir = DCMetaDataUtil.getInstance().getDCTempDirectory(customerID);
                        serverFolder = ConfigurationUtil.getInstance().getConfigDataCollectionDirectory(customerID, collectionID, configDataID);
                    }
                    String clientDataParentDir = DCMetaDataUtil.getInstance().getClientDataParentDir();
                    Iterator iter = configDO.getRows("ScriptConfigDependencyFiles");
                    while (iter.hasNext()) {
                        Row depFileRow = (Row) iter.next();
                        String sourceFilePath = (String) depFileRow.get("FILE_URL");
                        // A path mentioning neither the temp folder nor the client-data parent is
                        // treated as relative, such as the client-data form written by
                        // trimClientData, and is made absolute under the client-data parent.
                        if (!sourceFilePath.contains(tempDir) && !sourceFilePath.contains(clientDataParentDir)) {
                            sourceFilePath = clientDataParentDir + File.separator + sourceFilePath;
                        }
                        File file = new File(sourceFilePath);
                        String filename = file.getName();
                        // The file name is appended to serverFolder directly, with no separator
                        // added here.
                        String destFilePath = serverFolder + filename;
                        // A file already at its destination is neither checked nor copied.
                        if (!destFilePath.equals(sourceFilePath)) {
                            boolean isFileExists = ApiFactory.getFileAccessAPI().isFileExists(sourceFilePath);
                            if (isFileExists) {
                                boolean isFileCopied = ApiFactory.getFileAccessAPI().copyFile(sourceFilePath, destFilePath);
                                if (isFileCopied) {
                                    depFileRow.set("FILE_URL", destFilePath);
                                    configDO.updateRow(depFileRow);
                                }
                                // Only sources from the temp folder are removed after copying, and
                                // their temp folder too once it is empty; files copied from
                                // elsewhere stay in place.
                                if (isFileCopied && sourceFilePath.contains(tempDir)) {
                                    ApiFactory.getFileAccessAPI().deleteFile(sourceFilePath);
                                    File srcFolderInTemp = new File(file.getParent());
                                    if (srcFolderInTemp.list().length == 0) {
                                        ApiFactory.getFileAccessAPI().deleteDirectory(file.getParent());
                                    }
                                }
                            }
                        }
                    }
                    // Second pass: full URLs go into urlList for the cleanup below, while rows
                    // store the client-data-relative form.
                    Iterator itera = configDO.getRows("ScriptConfigDependencyFiles");
                    ArrayList<String> urlList = new ArrayList<String>();
                    while (itera.hasNext()) {
                        Row depFileRow = (Row) itera.next();
                        String filePath = (String) depFileRow.get("FILE_URL");
                        urlList.add(filePath);
                        depFileRow.set("FILE_URL", trimClientData(filePath));
                        configDO.updateRow(depFileRow);
                    }
                    File folder = new File(serverFolder);
                    if (folder.exists() && folder.isDirectory()) {
                        String filenames[] = folder.list();
                        if (filenames != null) {
                            for (String filename : filenames) {
                                boolean fileNeeded = false;
                                // Matching is by file name only and ignores case, so a folder file
                                // whose name matches any referenced file is kept.
                                for (String filepath : urlList) {
                                    File file = new File(filepath);
                                    if (filename.equalsIgnoreCase(file.getName())) {
                                        fileNeeded = true;
                                        break;
                                    }
                                }
                                if (!fileNeeded) {
                                    tobeDeletedlist.add(serverFolder + File.separator + filename);
                                }
                            }
                        }
                    }
                    // Persists the rewritten FILE_URL values for this configuration before any
                    // queued file is deleted.
                    SyMUtil.getPersistence().update(configDO);
                }
            }
            for (int i = 0; i < tobeDeletedlist.size(); i++) {
                String filetobeDeleted = tobeDeletedlist.get(i);
                ApiFactory.getFileAccessAPI().deleteFile(filetobeDeleted);
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while creating wireless XMLs", ex);
        }
    }

    /**
     * Cuts everything before the first "client-data": /srv/app/client-data/5/a.ps1 becomes
     * client-data/5/a.ps1, and paths without it are returned as is.
     */
    private String trimClientData(String fullPath) {
        if (fullPath.contains("client-data")) {
            fullPath = fullPath.substring(fullPath.indexOf("client-data"));
        }
        return fullPath;
    }

    /**
     * Post hook for a new collection; errors are logged and the same properties are returned.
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

    @Override
    public Properties persistModifiedCollectionPreHandling(Properties collectionProps) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Post hook for an edit: saves files, then clears the collection's script logs; a failure is
     * logged, not thrown.
     */
    @Override
    public Properties persistModifiedCollectionPostHandling(Properties collectionProps) {
        try {
            this.saveUploadedFiles(collectionProps);
            Long collectionId = (Long) collectionProps.get("collectionId");
            ScriptLogUtil.clearLogs(collectionId);
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            ex.printStackTrace();
        }

        return collectionProps;
    }

    /**
     * Clears script logs after a delete; failures are only logged.
     */
    @Override
    public void deleteCollectionPostHandling(Long collectionId) {
        try {
            ScriptLogUtil.clearLogs(collectionId);
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionId, ex);
            ex.printStackTrace();
        }
    }
}
