/*
 * Converts between the Struts dynamic form for file and folder configuration items and the
 * persistence rows that store them. getDataObject walks each per-item form in order. For each one
 * it adds a ConfigDataItem row, a DCFileFolderConfig row, source-detail rows, option rows and
 * credential rows to the shared DataObject. Uploaded files are stored under a per-customer folder,
 * and source rows are copied from an earlier item when editing, cloning or changing a package.
 * populateDynaForm does the reverse: it rebuilds one form per DCFileFolderConfig row and undoes
 * the path splitting, epoch-second times and stored credentials. The private helpers store uploads
 * and resolve paths under the server's dc-temp folder, refusing paths that resolve outside it.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.config.ConfigurationParams;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.common.DCActionsUtil;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 * This class handles the File Folder Configuration form. It has methods which
 * will populate the beans, unpopulate the database etc.
 */
public class FileFolderFormBean extends DefaultFormBean {

    /**
     * Used only as a prefix in every log message this class writes.
     */
    String className = FileFolderFormBean.class.getName(); // No I18N
    /**
     * Shared static logger, so messages from every instance of this bean go to the same
     * "ConfigLogger" channel.
     */
    private static Logger out = Logger.getLogger("ConfigLogger"); // No I18N

    /**
     * Returns the dynaForm with values after initialization. This will be
     * sending as the object to the JSP initially.
     */
    @Override
    public DynaActionForm initializeBean() {
        // Nothing is filled in here; the bean hands itself to the JSP as it stands.
        return (DynaActionForm) this;
    }

    /**
     * This method is used to create set of rows depending upon number of App
     * configured.
     *
     * @param multipleConfigForm the multipleConfigForm bean for Config
     * @param dynaActionForm the array of dynaActionForm you want to convert
     * @param dataObject dataobject to be filled with rows corrosponding to
     * dynaForm
     */
    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        // The customer ID from CustomerInfoUtil decides where uploaded files are stored through
        // storeUploadeFiles. Path checks on client-supplied zip paths use the form's own
        // CUSTOMER_ID instead.
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        // One pass per configuration item, and the loop index k doubles as the item's execution
        // order. Any exception thrown inside the pass is rethrown as SyMException, which stops the
        // loop. Rows added for earlier items stay in dataObject.
        for (int k = 0; k < dynaActionForm.length; k++) {
            DynaActionForm dynaForm = dynaActionForm[k];
            try {
                //get the Configuration Type to Add/Delete the Configuration

                long oldConfigDataItemId = ((Long) dynaForm.get("CONFIG_DATA_ITEM_ID")).longValue();
                // Every item hangs off the single ConfigData row that the caller already placed in
                // dataObject, so that row must exist before this method runs.
                Row configData = dataObject.getRow("ConfigData");
                Object configDataID = configData.get("CONFIG_DATA_ID");
                //Add Row to ConfigDataItem to get Config Data Item Id
                Row configDataItemRow = new Row("ConfigDataItem");
                // The item's position in the submitted array becomes its execution order, so the
                // third form gets 2.
                configDataItemRow.set("EXECUTION_ORDER", k);
                configDataItemRow.set("CONFIG_DATA_ID", configDataID);

                // IS_SDPREPOST_CONFIG marks a change to an existing package configuration. It must
                // be a non-null Boolean because it is unboxed below.
                Boolean isSDPrePostConfig = (Boolean) dynaForm.get("IS_SDPREPOST_CONFIG");
                Boolean isPkgModify = false;
                // configDataItemId keeps the original item ID even after oldConfigDataItemId is
                // reset below. The package-change branches later use it to copy source rows from
                // the original item.
                long configDataItemId = oldConfigDataItemId;
                // When an existing item is edited as a package change, the old ID is dropped so a
                // new item row is built. isPkgModify records that the old item's files must still
                // be carried over.
                if (oldConfigDataItemId != -1 && isSDPrePostConfig) {
                    oldConfigDataItemId = -1;
                    isPkgModify = true;
                }

                // The ID is set on the row only when an existing item is updated. Every child row
                // below copies CONFIG_DATA_ITEM_ID from configDataItemRow, so all of them share
                // whatever value this row ends up holding.
                if (oldConfigDataItemId != -1) {
                    configDataItemRow.set("CONFIG_DATA_ITEM_ID", oldConfigDataItemId);
                }
                out.log(Level.INFO, "{0} Constructing config DO for configData with ID {1}", new Object[]{className, configDataID});

                Row actionRow = new Row("DCFileFolderConfig"); // No I18N
                // The action row links to the item through the same CONFIG_DATA_ITEM_ID value as
                // the item row.
                actionRow.set("CONFIG_DATA_ITEM_ID", configDataItemRow.get("CONFIG_DATA_ITEM_ID")); //No I18N

                //ACTION
                int action = (Integer) dynaForm.get("ACTION");
                actionRow.set("ACTION", action); // No I18N

                //Action Extension
                int actionExtn = (Integer) dynaForm.get("ACTION_EXTN");
                // The form's ACTION_EXTN field is stored in the OPERATION column. populateDynaForm
                // reads it back from OPERATION.
                actionRow.set("OPERATION", actionExtn);

                // The item row and the action row are added before any source, option or
                // credential rows for this item.
                dataObject.addRow(configDataItemRow);
                dataObject.addRow(actionRow);

                String srcFile = (String) dynaForm.get("SRC_FILE");
                String srcFolder = (String) dynaForm.get("SRC_FOLDER");
                String destFile = (String) dynaForm.get("DEST_FILE");
                String destFolder = (String) dynaForm.get("DEST_FOLDER");
                out.log(Level.INFO, className + " Source File : " + srcFile);
                out.log(Level.INFO, className + " Source Folder : " + srcFolder);
                out.log(Level.INFO, className + " Destination File : " + destFile);
                out.log(Level.INFO, className + " Desination Folder : " + destFolder);

                out.log(Level.INFO, className + " Action : " + action);
                out.log(Level.INFO, className + " Operation : " + actionExtn);
                // The submitted SOURCE_TYPE is only logged. The stored value is decided by the
                // code below, which sets 1 by default.
                int source_type1 = (Integer) dynaForm.get("SOURCE_TYPE"); // No I18N
                out.log(Level.INFO, className + " source_type : " + source_type1);
                actionRow.set("SOURCE_TYPE", 1);
                // For action 1, extensions 12 and 13 store source type 2 and take their sources
                // from uploads or stored files. Every other extension keeps source type 1 and
                // takes its sources from paths typed into the form.
                if (action == 1) {
                    int source_type = 1;
                    if (actionExtn == 12 || actionExtn == 13) {
                        source_type = 2;
                    }
                    out.log(Level.INFO, className + " source_type : " + source_type);
                    actionRow.set("SOURCE_TYPE", source_type);
                    if (source_type == 1) {
                        Row actionSrcFileRow = new Row("DCFFConfigSrcDetails"); //No I18N
                        actionSrcFileRow.set("CONFIG_DATA_ITEM_ID", configDataItemRow.get("CONFIG_DATA_ITEM_ID"));
                        if (actionExtn == 1) {
                            actionSrcFileRow.set("SRC_FILE", srcFile);
                            actionRow.set("DEST_FILE", destFile);
                        } else if (actionExtn == 2) {
                            actionSrcFileRow.set("SRC_FILE", srcFile);
                            if (srcFile != null && srcFile.trim().length() > 0) {
                                destFile = destFolder.concat(srcFile.substring(srcFile.lastIndexOf("\\"), srcFile.length()));// No I18N
                            }
                            actionRow.set("DEST_FILE", destFile);
                            actionRow.set("DEST_FOLDER", destFolder);
                        } else if (actionExtn == 3) {
                            if (srcFile != null && srcFile.trim().length() > 0) {

                                srcFolder = srcFile.substring(0, srcFile.lastIndexOf("\\"));// No I18N
                                srcFile = srcFile.substring(srcFile.lastIndexOf("*") + 1, srcFile.length());
                            }
                            actionSrcFileRow.set("SRC_FOLDER", srcFolder);
                            actionSrcFileRow.set("SRC_FILE", srcFile);
                            actionRow.set("DEST_FOLDER", destFolder);
                        } else if (actionExtn == 4) {
                            actionSrcFileRow.set("SRC_FOLDER", srcFolder);
                            actionRow.set("DEST_FOLDER", destFolder);
                        }
                        dataObject.addRow(actionSrcFileRow);
                    } else {
                        // Extension 13 takes its source in one of several ways, tried in order.
                        // First a freshly uploaded file. Then, for a package change, a
                        // client-supplied zip path or the original item's rows. Then, when
                        // editing, the rows of the existing item. Last, for a clone, the rows of
                        // the source item.
                        if (actionExtn == 13) {

                            FormFile formFile = null;
                            Boolean isUserDefTemplate = (Boolean) multipleConfigForm.get("SAVE_COLLNAS_TEMPLATE");
                            // When the submission is saved as a user-defined template,
                            // SAVE_COLLNAS_TEMPLATE is true and no upload is read, so formFile
                            // stays null. A failed lookup is only logged and has the same effect.
                            if (!isUserDefTemplate) {
                                try {
                                    formFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(dynaForm, null, "FILE_FOLDER[0].FOLDER_ZIP_NAME");// No I18N
                                } catch (Exception ex) {
                                    Logger.getLogger(FileFolderFormBean.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                            // An empty name means nothing was uploaded, and the code falls through
                            // to the reuse branches below.
                            String fileName = "";
                            if (formFile != null) {
                                fileName = formFile.getFileName();
                            }
                            // Whole seconds since the epoch keep the storage folder name distinct
                            // from folders created in earlier seconds.
                            long sysCurrentTime = (System.currentTimeMillis() / 1000);
                            if (fileName != null && fileName.trim().length() > 0) {
                                // The file is copied into a folder named "ffconfig-<seconds>". The
                                // returned full path is recorded in HTTP_FILE_PATH, and the
                                // temporary upload is then deleted.
                                String desnFilePath = storeUploadeFiles(customerId, "ffconfig-" + String.valueOf(sysCurrentTime), fileName, formFile, k);

                                Row actionSrcFileRow = new Row("DCFFConfigSrcDetails"); // No I18N
                                actionSrcFileRow.set("CONFIG_DATA_ITEM_ID", configDataItemRow.get("CONFIG_DATA_ITEM_ID"));// No I18N
                                actionSrcFileRow.set("SRC_FILE", fileName);
                                actionSrcFileRow.set("HTTP_FILE_PATH", desnFilePath);
                                dataObject.addRow(actionSrcFileRow);
                                DCActionsUtil.deleteTempFileIfExist(formFile);
                            } else if (isSDPrePostConfig) {
                                String fileZipPath = (String) dynaForm.get("FOLDER_ZIP_FILE_PATH");// No I18N
                                String fileZipName = (String) dynaForm.get("FOLDER_ZIP_FILE_NAME");// No I18N
                                // An empty zip path means the package change kept its old zip. The
                                // old rows are copied from the original item, selected by
                                // configDataItemId, into rows for the new item ID.
                                if (fileZipPath.trim().isEmpty()) {
                                    Criteria criteria = new Criteria(Column.getColumn("DCFFConfigSrcDetails", "CONFIG_DATA_ITEM_ID"), configDataItemId, QueryConstants.EQUAL);
                                    dataObject = ConfigurationUtil.getInstance().getDCFFConfigRowListFromDBCloneConfig(dataObject, criteria, configDataItemRow.get("CONFIG_DATA_ITEM_ID"));
                                } else {
                                    // The zip path is absolute and must lie in the customer's dc-config temp folder.
                                    if (!new File(fileZipPath).getCanonicalPath().startsWith(new File(getAbsPath("dc-config", (Long) multipleConfigForm.get("CUSTOMER_ID"))).getCanonicalPath() + File.separator)) {
                                        throw new SyMException(1001, "Invalid file path : " + fileZipPath, null);
                                    }
                                    Row actionSrcFileRow = new Row("DCFFConfigSrcDetails"); // No I18N
                                    actionSrcFileRow.set("CONFIG_DATA_ITEM_ID", configDataItemRow.get("CONFIG_DATA_ITEM_ID"));// No I18N
                                    actionSrcFileRow.set("SRC_FILE", fileZipName);
                                    actionSrcFileRow.set("HTTP_FILE_PATH", fileZipPath);
                                    dataObject.addRow(actionSrcFileRow);
                                }
                            } else if (oldConfigDataItemId != -1) {
                                Criteria criteria = new Criteria(Column.getColumn("DCFFConfigSrcDetails", "CONFIG_DATA_ITEM_ID"), oldConfigDataItemId, QueryConstants.EQUAL);
                                dataObject = ConfigurationUtil.getInstance().getDCFFConfigRowListFromDB(dataObject, criteria, configDataItemRow.get("CONFIG_DATA_ITEM_ID"));
                            } else {
                                // For a clone, OLD_CONFIG_DATA_ITEM_ID names the item being
                                // copied, and -1 means there is none. Its rows are copied under
                                // the new item's ID.
                                Long cloneConfigdataItemID = (Long) dynaForm.get("OLD_CONFIG_DATA_ITEM_ID");
                                Boolean isClone = (Boolean) dynaForm.get("IS_CLONE_CONFIG");
                                if (!cloneConfigdataItemID.equals((long) (-1)) && isClone) {
                                    Criteria criteria = new Criteria(Column.getColumn("DCFFConfigSrcDetails", "CONFIG_DATA_ITEM_ID"), cloneConfigdataItemID, QueryConstants.EQUAL);
                                    dataObject = ConfigurationUtil.getInstance().getDCFFConfigRowListFromDBCloneConfig(dataObject, criteria, configDataItemRow.get("CONFIG_DATA_ITEM_ID"));
                                }
                            }

                        } else {
                            // Extension 12 accepts several uploads, one nested form per entry in
                            // UPLOAD_LIST. A null list simply skips the upload step.
                            DynaActionForm[] dynaForm1 = (DynaActionForm[]) dynaForm.get("UPLOAD_LIST");

                            if (dynaForm1 != null) {
                                // A single timestamp is taken for the whole list. The list index
                                // k1 in each folder name, "ffconfig-<k1>-<seconds>", keeps the
                                // files in separate folders.
                                long sysCurrentTime = (System.currentTimeMillis() / 1000);

                                for (int k1 = 0; k1 < dynaForm1.length; k1++) {
                                    FormFile fileUploaded = null;
                                    Boolean isUserDefTemplate = (Boolean) multipleConfigForm.get("SAVE_COLLNAS_TEMPLATE");
                                    if (!isUserDefTemplate) {
                                        try {
                                            // The field name carries the list index, so entry 2 is
                                            // read from
                                            // "FILE_FOLDER[0].UPLOAD_LIST[2].FILE_UPLOAD".
                                            fileUploaded = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(dynaForm1[k1], null, "FILE_FOLDER[0].UPLOAD_LIST[" + k1 + "].FILE_UPLOAD");// No I18N
                                        } catch (Exception ex) {
                                            Logger.getLogger(FileFolderFormBean.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                    if (fileUploaded != null) {
                                        String fileName = fileUploaded.getFileName();
                                        if (fileName != null) {
                                            String desnFilePath = storeUploadeFiles(customerId, "ffconfig-" + k1 + "-" + String.valueOf(sysCurrentTime), fileUploaded.getFileName(), fileUploaded,k);
                                            Row actionSrcFileRow = new Row("DCFFConfigSrcDetails");// No I18N
                                            actionSrcFileRow.set("CONFIG_DATA_ITEM_ID", configDataItemRow.get("CONFIG_DATA_ITEM_ID"));// No I18N
                                            actionSrcFileRow.set("SRC_FILE", fileName);
                                            actionSrcFileRow.set("HTTP_FILE_PATH", desnFilePath);
                                            dataObject.addRow(actionSrcFileRow);
                                            DCActionsUtil.deleteTempFileIfExist(fileUploaded);
                                        }
                                    }
                                }
                            }
                            // For a package change, extra files already placed on the server
                            // arrive as a colon-separated path list in FOLDER_ZIP_FILE_PATH.
                            // populateFiles adds one source row per path.
                            if (isSDPrePostConfig) {
                                String uploadedFilePath = (String) dynaForm.get("FOLDER_ZIP_FILE_PATH");//No I18N
                                Long customerID = (Long) multipleConfigForm.get("CUSTOMER_ID");
                                if (!uploadedFilePath.isEmpty()) {
                                    populateFiles(uploadedFilePath, dataObject, configDataItemRow, customerID);
                                }
                            }
                            /*Populate de existing files and remove the older files from the file system*/
                            String removedFile = (String) dynaForm.get("REMOVE_FILES");// No I18N
                            String[] removedFilesArry = removedFile.split(";");   // No I18N
                            ArrayList removedFilsIDList = new ArrayList();
                            for (int x = 0; x < removedFilesArry.length; x++) {
                                if (!removedFilesArry[x].equals("")) {
                                    Long fileID = Long.valueOf(removedFilesArry[x]);
                                    removedFilsIDList.add(fileID);
                                }
                            }

                            // For a clone, the source item's rows are copied, leaving out any file
                            // the user removed.
                            Long cloneConfigdataItemID = (Long) dynaForm.get("OLD_CONFIG_DATA_ITEM_ID");
                            Boolean isClone = (Boolean) dynaForm.get("IS_CLONE_CONFIG");
                            if (!cloneConfigdataItemID.equals((long) (-1)) && isClone) {
                                Criteria criteria = new Criteria(Column.getColumn("DCFFConfigSrcDetails", "CONFIG_DATA_ITEM_ID"), cloneConfigdataItemID, QueryConstants.EQUAL);
                                if (removedFilsIDList.size() > 0) {
                                    Criteria criteria2 = new Criteria(Column.getColumn("DCFFConfigSrcDetails", "FILE_ID"), removedFilsIDList.toArray(), QueryConstants.NOT_IN);
                                    criteria = criteria.and(criteria2);
                                }
                                dataObject = ConfigurationUtil.getInstance().getDCFFConfigRowListFromDBCloneConfig(dataObject, criteria, configDataItemRow.get("CONFIG_DATA_ITEM_ID"));
                            }
                            // When editing, the existing rows are reloaded under two filters. The
                            // operation must equal FFCPNFIG_HTTP_OPERATION_FILES, and any removed
                            // FILE_IDs are left out, so removed files are not written back.
                            if (oldConfigDataItemId != -1) {
                                Criteria criteria = new Criteria(Column.getColumn("DCFFConfigSrcDetails", "CONFIG_DATA_ITEM_ID"), oldConfigDataItemId, QueryConstants.EQUAL);
                                criteria = criteria.and(new Criteria(Column.getColumn("DCFileFolderConfig", "OPERATION"), ConfigurationParams.FFCPNFIG_HTTP_OPERATION_FILES, QueryConstants.EQUAL));
                                if (removedFilsIDList.size() > 0) {
                                    Criteria criteria2 = new Criteria(Column.getColumn("DCFFConfigSrcDetails", "FILE_ID"), removedFilsIDList.toArray(), QueryConstants.NOT_IN);
                                    criteria = criteria.and(criteria2);
                                }
                                dataObject = ConfigurationUtil.getInstance().getDCFFConfigRowListFromDB(dataObject, criteria, configDataItemRow.get("CONFIG_DATA_ITEM_ID"));
                                // Stored files are deleted only for a real edit, not a clone. This
                                // matters because a clone's removed files still belong to the item
                                // it was copied from.
                                if (!isClone && removedFilsIDList.size() > 0) {
                                    /*Now remove the files which has been removed in the latest config edit*/
                                    ConfigurationUtil.getInstance().removeUnusedFiles(oldConfigDataItemId, removedFilsIDList);
                                }
                            }
                            // For a package change, the original item's surviving rows are copied
                            // into the newly built item.
                            if (isSDPrePostConfig && isPkgModify) {
                                Criteria criteria = new Criteria(Column.getColumn("DCFFConfigSrcDetails", "CONFIG_DATA_ITEM_ID"), configDataItemId, QueryConstants.EQUAL);
                                if (removedFilsIDList.size() > 0) {
                                    Criteria criteria2 = new Criteria(Column.getColumn("DCFFConfigSrcDetails", "FILE_ID"), removedFilsIDList.toArray(), QueryConstants.NOT_IN);
                                    criteria = criteria.and(criteria2);
                                }
                                dataObject = ConfigurationUtil.getInstance().getDCFFConfigRowListFromDBCloneConfig(dataObject, criteria, configDataItemRow.get("CONFIG_DATA_ITEM_ID"));
                            }
                        }
                        // Both upload extensions keep the destination folder on the action row.
                        // They never store a destination file.
                        actionRow.set("DEST_FOLDER", destFolder); // No I18N

                    }
                }
                // Action 2 stores either a file, for extension 5, or a folder, for extension 6.
                // Extension 6 puts the folder paths in the SRC_FILE and DEST_FILE columns, and
                // populateDynaForm maps them back to the folder fields.
                if (action == 2) {
                    Row actionSrcFileRow = new Row("DCFFConfigSrcDetails");// No I18N
                    actionSrcFileRow.set("CONFIG_DATA_ITEM_ID", configDataItemRow.get("CONFIG_DATA_ITEM_ID"));// No I18N
                    if (actionExtn == 5) {
                        actionSrcFileRow.set("SRC_FILE", srcFile);
                        actionRow.set("DEST_FILE", destFile);
                    } else if (actionExtn == 6) {
                        actionSrcFileRow.set("SRC_FILE", srcFolder);
                        actionRow.set("DEST_FILE", destFolder);
                    }
                    dataObject.addRow(actionSrcFileRow);
                }
                // Action 3 stores source paths only. Extension 9 splits a pattern the same way as
                // extension 3.
                if (action == 3) {
                    Row actionSrcFileRow = new Row("DCFFConfigSrcDetails");// No I18N
                    actionSrcFileRow.set("CONFIG_DATA_ITEM_ID", configDataItemRow.get("CONFIG_DATA_ITEM_ID"));// No I18N
                    if (actionExtn == 7) {
                        actionSrcFileRow.set("SRC_FILE", srcFile);

                    } else if (actionExtn == 8) {
                        actionSrcFileRow.set("SRC_FOLDER", srcFolder);
                    } else if (actionExtn == 9) {
                        if (srcFile != null && srcFile.trim().length() > 0) {

                            srcFolder = srcFile.substring(0, srcFile.lastIndexOf("\\"));// No I18N
                            srcFile = srcFile.substring(srcFile.lastIndexOf("*") + 1, srcFile.length());
                        }
                        actionSrcFileRow.set("SRC_FOLDER", srcFolder);
                        actionSrcFileRow.set("SRC_FILE", srcFile);
                    }
                    dataObject.addRow(actionSrcFileRow);
                }
                // Action 4 follows the same layout as action 2. Extension 11 stores the folders in
                // the file columns.
                if (action == 4) {
                    Row actionSrcFileRow = new Row("DCFFConfigSrcDetails"); // No I18N
                    actionSrcFileRow.set("CONFIG_DATA_ITEM_ID", configDataItemRow.get("CONFIG_DATA_ITEM_ID"));// No I18N
                    if (actionExtn == 10) {
                        actionSrcFileRow.set("SRC_FILE", srcFile);
                        actionRow.set("DEST_FILE", destFile);

                    } else if (actionExtn == 11) {
                        actionSrcFileRow.set("SRC_FILE", srcFolder);
                        actionRow.set("DEST_FILE", destFolder);
                    }
                    dataObject.addRow(actionSrcFileRow);
                }

                // The option columns hold integer flags, so checked boxes are written as 1. Except
                // for CREATE_DIR, an unchecked box leaves its column unset rather than writing 0.
                Integer setTrue = Integer.valueOf("1");
                Integer setFalse = Integer.valueOf("0");

                Row optionRow = new Row("DCFileFolderConfigExtn"); // No I18N
                // Option rows are written only for actions 1, 3 and 4. Action 2 items get no
                // DCFileFolderConfigExtn row.
                if (action == 1 || action == 3 || action == 4) {
                    optionRow.set("CONFIG_DATA_ITEM_ID", configDataItemRow.get("CONFIG_DATA_ITEM_ID"));// No I18N
                    // Only action 1 carries the overwrite flag.
                    if (action == 1) {
                        Boolean bOverWrite = (Boolean) dynaForm.get("OVERWRITE_EXISTING");
                        if (bOverWrite) {
                            out.log(Level.INFO, className + " FILEFOLDERFORMBEAN : getDataObject  -> overwrite");
                            optionRow.set("OVERWRITE_EXISTING", setTrue);
                        }
                    }

                    Boolean bSubFolders = (Boolean) dynaForm.get("INCLUDE_SUBFOLDERS");
                    if (bSubFolders) {
                        out.log(Level.INFO, className + " FILEFOLDERFORMBEAN : getDataObject  -> include");
                        optionRow.set("INC_SUB_FOLDERS", setTrue);
                    }

                    Boolean bReadOnly = (Boolean) dynaForm.get("INCLUDE_READONLY");
                    if (bReadOnly) {
                        out.log(Level.INFO, className + " FILEFOLDERFORMBEAN : getDataObject  -> readonly");
                        optionRow.set("OVERWRITE_READ_ONLY", setTrue);
                    }

                    Boolean bError = (Boolean) dynaForm.get("CONTINUE_ONERROR");
                    if (bError) {
                        out.log(Level.INFO, className + " FILEFOLDERFORMBEAN : getDataObject  -> continueonerror");
                        optionRow.set("CONTINUE_ON_ERROR", setTrue);
                    }

                    Boolean bHidden = (Boolean) dynaForm.get("INCLUDE_HIDDEN");
                    if (bHidden) {
                        out.log(Level.INFO, className + " FILEFOLDERFORMBEAN : getDataObject  -> hidden");
                        optionRow.set("INC_HIDDEN", setTrue);
                    }

                    Boolean bSystem = (Boolean) dynaForm.get("INCLUDE_SYSTEM");
                    if (bSystem) {
                        out.log(Level.INFO, className + " FILEFOLDERFORMBEAN : getDataObject  -> system");
                        optionRow.set("INC_SYSTEM", setTrue);
                    }

                    // CREATE_DIR is the only flag that is always written, as 1 or 0.
                    Boolean bCreateDir = (Boolean) dynaForm.get("CREATE_DIR");
                    if (bCreateDir) {
                        out.log(Level.INFO, className + " FILEFOLDERFORMBEAN : getDataObject  -> createDesination");
                        optionRow.set("CREATE_DIR", setTrue);
                    } else {
                        out.log(Level.INFO, className + " FILEFOLDERFORMBEAN : getDataObject  -> createDesination");
                        optionRow.set("CREATE_DIR", setFalse);
                    }

                    //Advance options     
                    int timeOption = (Integer) dynaForm.get("TIME_OPTION");
                    optionRow.set("CHANGE_TIME_CRI_TYPE", (Integer) dynaForm.get("TIME_OPTION"));
                    if (timeOption != 0) {
                        String stdate = (String) dynaForm.get("TIME_CHANGE");
                        // Dates arrive as yyyy-MM-dd. Midnight is appended before parsing, and the
                        // result is divided by 1000, so stored values are epoch seconds. For
                        // example, 86,400,000 ms is stored as 86,400.
                        if (!stdate.equals("")) {
                            String datetime = stdate + " 00:00:00";
                            long dattim = DateTime.dateInLong(datetime, "yyyy-MM-dd hh:mm:ss");
                            out.log(Level.INFO, className + " \nFrom time---------------->" + dattim);
                            dattim = dattim / 1000;
                            Long dt = dattim;
                            if (timeOption != 4) {
                                optionRow.set("FILE_CHANGED_TIME", dt);
                            } else {
                                optionRow.set("FILE_CHANGED_START_TIME", dt);
                            }
                        }
                        // The end date is read only for option 4, and an empty end date leaves
                        // FILE_CHANGED_END_TIME unset.
                        if (timeOption == 4) {
                            String stdate1 = (String) dynaForm.get("CHANGED_BTW_TIME");
                            if (!stdate1.equals("")) {
                                String datetime = stdate1 + " 00:00:00";
                                out.log(Level.INFO, "{0} \nTO time---------------->{1}", new Object[]{className, datetime});
                                long dattim = DateTime.dateInLong(datetime, "yyyy-MM-dd hh:mm:ss");
                                dattim = dattim / 1000;
                                Long dt = dattim;
                                optionRow.set("FILE_CHANGED_END_TIME", dt);

                            }
                        }
                    } //No I18N
                    else {
                        optionRow.set("CHANGE_TIME_CRI_TYPE", Integer.valueOf("0"));
                    }
                    // Creation-time filters follow the same 0, single-date and option-4 range
                    // rules as the change-time filter above.
                    int createOption = (Integer) dynaForm.get("CREATE_OPTION_TYPE");
                    optionRow.set("CREATE_TIME_CRI_TYPE", (Integer) dynaForm.get("CREATE_OPTION_TYPE"));
                    if (createOption != 0) {
                        String stdate = (String) dynaForm.get("FILE_CREATE_TIME");
                        if (!stdate.equals("")) {
                            String datetime = stdate + " 00:00:00";
                            long dattim = DateTime.dateInLong(datetime, "yyyy-MM-dd hh:mm:ss");
                            out.log(Level.INFO, className + " \nFrom time---------------->" + dattim);
                            dattim = dattim / 1000;
                            Long dt = dattim;
                            if (createOption != 4) {
                                optionRow.set("FILE_CREATED_TIME", dt);
                            } else {
                                optionRow.set("FILE_CREATED_START_TIME", dt);
                            }
                        }
                        if (createOption == 4) {
                            String stdate1 = (String) dynaForm.get("FILE_CREATE_END_TIME");
                            if (!stdate1.equals("")) {
                                String datetime = stdate1 + " 00:00:00";
                                out.log(Level.INFO, "{0} \nTO time---------------->{1}", new Object[]{className, datetime});
                                long dattim = DateTime.dateInLong(datetime, "yyyy-MM-dd hh:mm:ss");
                                dattim = dattim / 1000;
                                Long dt = dattim;
                                optionRow.set("FILE_CREATED_END_TIME", dt);

                            }
                        }
                    } else {
                        optionRow.set("CREATE_TIME_CRI_TYPE", Integer.valueOf("0"));
                    }
                    // Access-time filters follow the same rules. The form has no separate start
                    // field, so FILE_ACCESS_TIME supplies the start date for option 4.
                    int accessOption = (Integer) dynaForm.get("ACCESS_OPTION_TYPE");
                    optionRow.set("ACCESS_TIME_CRI_TYPE", Integer.valueOf(accessOption));
                    if (accessOption != 0) {
                        String stdate = (String) dynaForm.get("FILE_ACCESS_TIME");
                        if (!stdate.equals("")) {
                            String datetime = stdate + " 00:00:00";
                            long dattim = DateTime.dateInLong(datetime, "yyyy-MM-dd hh:mm:ss");
                            out.log(Level.INFO, className + " \nFrom time---------------->" + dattim);
                            dattim = dattim / 1000;
                            Long dt = dattim;
                            if (accessOption != 4) {
                                optionRow.set("FILE_ACCESS_TIME", dt);
                            } else {
                                optionRow.set("FILE_ACCESS_START_TIME", dt);
                            }
                        }
                        if (accessOption == 4) {
                            String stdate1 = (String) dynaForm.get("FILE_ACCESS_END_TIME");
                            if (!stdate1.equals("")) {
                                String datetime = stdate1 + " 00:00:00";
                                out.log(Level.INFO, "{0} \nTO time---------------->{1}", new Object[]{className, datetime});
                                long dattim = DateTime.dateInLong(datetime, "yyyy-MM-dd hh:mm:ss");
                                dattim = dattim / 1000;
                                Long dt = dattim;
                                optionRow.set("FILE_ACCESS_END_TIME", dt);

                            }
                        }
                    } //No I18N
                    else {
                        optionRow.set("ACCESS_TIME_CRI_TYPE", Integer.valueOf("0"));
                    }
                    dataObject.addRow(optionRow);
                }
                // Credentials are handled only for extensions 1 to 4. A CREDENTIAL_ID other than
                // -1 links a saved credential. Otherwise a typed user name, if not empty or "--",
                // is stored with its own password.
                if (actionExtn == 1 || actionExtn == 2 || actionExtn == 3 || actionExtn == 4) {
                    Row credRow = new Row("ConfigDataItemCred"); // user name credential

                    // The form field must hold a Long, because a Long -1 is compared with equals.
                    if (!((Long) dynaForm.get("CREDENTIAL_ID")).equals((long) -1)) {
                        Long credential_id = (Long) dynaForm.get("CREDENTIAL_ID");
                        Row credMappingRow = new Row("ConfigDataItemCredMapping"); // credential mapping
                        credMappingRow.set("CONFIG_DATA_ITEM_ID", actionRow.get("CONFIG_DATA_ITEM_ID"));
                        credMappingRow.set("CREDENTIAL_ID", credential_id);
                        dataObject.addRow(credMappingRow);
                    } else {

                        if (!((String) dynaForm.get("USER_NAME")).equals("") && !((String) dynaForm.get("USER_NAME")).equals("--")) {
                            credRow.set("CONFIG_DATA_ITEM_ID", actionRow.get("CONFIG_DATA_ITEM_ID"));// No I18N
                            credRow.set("USER_NAME", (String) dynaForm.get("USER_NAME"));// No I18N
                            // New credential rows always record encryption type 8, whatever type
                            // the old stored password used.
                            credRow.set("ENC_TYPE", 8);
                            String password = (String) dynaForm.get("PASSWORD");
                            String oldPassword = (String) dynaForm.get("TEMPORARY_VALUE");
                            Integer oldEncType = (Integer) dynaForm.get("FF_ENC_TYPE");
                            Boolean isPasswordModified = (Boolean) dynaForm.get("ISPASSWORDMODIFIED");
                            // When the password was left unchanged, the form carries only the
                            // stored value in TEMPORARY_VALUE. It is turned back into plain text:
                            // a type-8 value goes through the crypto API, any other type through
                            // Encoder.convertFromBase. The result is then encrypted again as type
                            // 8.
                            if (!isPasswordModified) {
                                try {
                                    if (oldEncType != 8) {
                                        password = Encoder.convertFromBase(oldPassword);
                                    } else {
                                        password = ApiFactoryProvider.getCryptoAPI().decrypt(oldPassword, Integer.valueOf(8));
                                    }
                                } catch (Exception e) {
                                    out.log(Level.WARNING, "Exception while decrypting the password :", e);
                                    throw new SyMException(1001, "Exception while decrypting the password", e);
                                }
                            }
                            // A blank or "--" password writes no PASSWORD column. An encryption
                            // failure is only logged, so the credential row is still added,
                            // without a password.
                            if (!password.equals("") && !password.equals("--")) {
                                try {
                                    String cryptPassword = ApiFactoryProvider.getCryptoAPI().encrypt(password, Integer.valueOf(8));
                                    credRow.set("PASSWORD", cryptPassword);
                                } catch (Exception e) {
                                    out.log(Level.WARNING, className + "Exception while encrypting the password :", e);
                                }
                            }
                            dataObject.addRow(credRow);
                        }

                    }
                }
            } catch (Exception ex) {
                out.log(Level.WARNING, className + "GetDataObject exception DO " + dataObject, ex);
                out.log(Level.WARNING, className + "Caught exception while constructing DO for File Folder Configuration.", ex);   // No I18N
                // Every failure for an item, including a SyMException raised above, is wrapped
                // into a new SyMException with code 1001.
                throw new SyMException(1001, ex);

            }
        }
        out.log(Level.INFO, className + " Config DO constructed FileFolder Configuration...");   // No I18N
        return dataObject;
    }

    /**
     * This method returns the given dataobject unchanged.
     *
     * @param multipleConfigForm the multipleConfigForm bean for Config
     * @param dynaActionForm the dynaActionForm array in which the values of
     * JSP are stored
     * @param dataObject the dataobject containing rows with old values
     * @return DataObject the same dataobject that was passed in
     */
    @Override
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) {
        // Always returns the caller's DataObject untouched, so every change has to go through
        // getDataObject.
        return dataObject;
    }

    /**
     * This method is used to update the Struts dyna form bean from the
     * dataobject. The dyna form bean will be then used by the app to fill up
     * the screen. The dataobject which is passed to this method will be
     * consisting of filled rows corrosponding to the UI
     *
     * @param dataObject the dataobject containing data along with the object
     * @param multipleConfigForm the multipleConfigForm bean for Config
     *
     * @return DynaActionForm[] dynaForm with the filled data from DB
     */
    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
        DynaActionForm[] multiFormBean = null;
        DynaClass dynaClass = this.getDynaClass();
        String formName = dynaClass.getName();
        try {
            // One form is produced per DCFileFolderConfig row, in iterator order. A negative count
            // is clamped to 0 so the array can still be created. size is then reused as the fill
            // index.
            int size = dataObject.size("DCFileFolderConfig"); // No I18N

            if (size < 0) {
                size = 0;
            }

            multiFormBean = new DynaActionForm[size];
            size = 0;
            Iterator iterator = dataObject.getRows("DCFileFolderConfig");  // No I18N 
            while (iterator.hasNext()) {
                DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(formName);
                Row row = (Row) iterator.next();
                Object fileFolderConfigID = row.get("CONFIG_DATA_ITEM_ID");
                dynaForm.set("ACTION", row.get("ACTION")); // No I18N
                int action = (Integer) row.get("ACTION"); // No I18N
                dynaForm.set("CONFIG_DATA_ITEM_ID", row.get("CONFIG_DATA_ITEM_ID")); // No I18N
                dynaForm.set("ACTION_EXTN", row.get("OPERATION")); // No I18N	
                dynaForm.set("SOURCE_TYPE", row.get("SOURCE_TYPE"));
                int actionExtn = (Integer) row.get("OPERATION"); // No I18N
                // All items share one DataObject, so each item's source rows are picked out by its
                // CONFIG_DATA_ITEM_ID.
                Criteria criteria1 = new Criteria(Column.getColumn("DCFFConfigSrcDetails", "CONFIG_DATA_ITEM_ID"), row.get("CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL);// No I18N
                ArrayList dcFileFolderConfigSrcDetailsList = ConfigurationUtil.getInstance().getDCFFConfigRowList(dataObject, criteria1);
                out.log(Level.INFO, className + "dcFileFolderConfigSrcDetailsList ........ " + dcFileFolderConfigSrcDetailsList + " criteria1 " + criteria1);

                String destFile = (String) row.get("DEST_FILE");
                String destFolder = (String) row.get("DEST_FOLDER");
                // Extension 12 does not copy paths into the form. It sends the stored file list as
                // HTTP_FILE_LIST, sets HTTP_FILE_LIST_EXIST when that list is non-empty, and adds
                // an upload list with one blank FileForm per stored source row.
                if (actionExtn == 12) {
                    int fileLength = dcFileFolderConfigSrcDetailsList.size();
                    DynaActionForm[] uploadListForm = new DynaActionForm[fileLength];
                    ArrayList uploadFileSet = new ArrayList();
                    for (int i = 0; i < fileLength; i++) {
                        HashMap values = new HashMap();
                        uploadListForm[i] = SYMConfigUtil.getDynaActionForm("FileForm");
                        Row dcFileFolderConfigSrcDetailsRow = (Row) dcFileFolderConfigSrcDetailsList.get(i);
                        String relFilePath = (String) dcFileFolderConfigSrcDetailsRow.get("HTTP_FILE_PATH");
                        String s = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + relFilePath;

                    }
                    Criteria criteria11 = new Criteria(Column.getColumn("DCFFConfigSrcDetails", "CONFIG_DATA_ITEM_ID"), row.get("CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL);
                    ArrayList dcFFConfigSrcList = ConfigurationUtil.getInstance().getDCFFConfigsrcList(dataObject, criteria11);
                    dynaForm.set("HTTP_FILE_LIST", dcFFConfigSrcList);
                    if (dcFFConfigSrcList.size() > 0) {
                        dynaForm.set("HTTP_FILE_LIST_EXIST", true);
                    }
                    dynaForm.set("UPLOAD_LIST", uploadListForm);
                    dynaForm.set("DEST_FOLDER", destFolder);
                } else if (dcFileFolderConfigSrcDetailsList != null && dcFileFolderConfigSrcDetailsList.size() > 0) {
                    Row dcFileFolderConfigSrcDetailsRow = (Row) dcFileFolderConfigSrcDetailsList.get(0);
                    String srcFile = (String) dcFileFolderConfigSrcDetailsRow.get("SRC_FILE");
                    String srcFolder = (String) dcFileFolderConfigSrcDetailsRow.get("SRC_FOLDER");
                    out.log(Level.INFO, "{0} \nSource File---------------->{1}", new Object[]{className, srcFile});
                    out.log(Level.INFO, "{0} \nSource Folder---------------->{1}", new Object[]{className, srcFolder});
                    out.log(Level.INFO, "{0} \nDestination File---------------->{1}", new Object[]{className, destFile});
                    out.log(Level.INFO, "{0} \nDesination Folder---------------->{1}", new Object[]{className, destFolder});
                    if (actionExtn == 1 || actionExtn == 10) {
                        dynaForm.set("SRC_FILE", srcFile); // No I18N
                        dynaForm.set("DEST_FILE", destFile); // No I18N
                    } else if (actionExtn == 2) {
                        dynaForm.set("SRC_FILE", srcFile); // No I18N
                        if (destFile != null && destFile.trim().length() > 0) {
                            destFile = destFile.substring(0, destFile.lastIndexOf("\\"));// No I18N
                        }
                        dynaForm.set("DEST_FOLDER", destFile);

                    } else if (actionExtn == 3) {
                        srcFile = srcFolder.concat("\\*").concat(srcFile);// No I18N
                        dynaForm.set("SRC_FILE", srcFile); // No I18N
                        dynaForm.set("DEST_FOLDER", destFolder);

                    } else if (actionExtn == 4) {
                        dynaForm.set("SRC_FOLDER", srcFolder); // No I18N
                        dynaForm.set("DEST_FOLDER", destFolder);

                    } else if (actionExtn == 5) {
                        dynaForm.set("SRC_FILE", srcFile); // No I18N
                        dynaForm.set("DEST_FILE", destFile); // No I18N
                    } else if (actionExtn == 6 || actionExtn == 11) {
                        dynaForm.set("SRC_FOLDER", srcFile); // No I18N
                        dynaForm.set("DEST_FOLDER", destFile);

                    } else if (actionExtn == 7) {
                        dynaForm.set("SRC_FILE", srcFile); // No I18N
                    } else if (actionExtn == 8) {

                        dynaForm.set("SRC_FOLDER", srcFolder); // No I18N
                    } else if (actionExtn == 9) {
                        srcFile = srcFolder.concat("\\*").concat(srcFile);// No I18N
                        dynaForm.set("SRC_FILE", srcFile);
                    } else if (actionExtn == 13) {
                        out.log(Level.INFO, className + " DCFFCONFIGSRCDETAILS.SRC_FILE .............." + srcFile);
                        dynaForm.set("SRC_FILE", srcFile);
                        dynaForm.set("FOLDER_ZIP_FILE_NAME", srcFile);
                        dynaForm.set("DEST_FOLDER", destFolder);

                    }
                }

                //Advance Options
                if (dataObject.containsTable("DCFileFolderConfigExtn")) {
                    Criteria criteria = new Criteria(Column.getColumn("DCFileFolderConfigExtn", "CONFIG_DATA_ITEM_ID"), fileFolderConfigID, QueryConstants.EQUAL);// No I18N
                    Boolean setTrue = Boolean.valueOf("true");
                    Boolean setFalse = Boolean.valueOf("false");

                    row = dataObject.getRow("DCFileFolderConfigExtn", criteria); // No I18N
                    if (action == 1 || action == 3 || action == 4) {
                        if (action == 1) {
                            // Only the 0 case is written for these flags. The other flags below
                            // set only their 1 case, except CREATE_DIR, which is always written.
                            // Any unhandled value leaves the form's existing value in place.
                            if (((Integer) row.get("OVERWRITE_EXISTING")) == 0) {
                                out.log(Level.INFO, className + " FILEFOLDERFORMBEAN : populateDynaForm  -> overwrite");
                                dynaForm.set("OVERWRITE_EXISTING", setFalse); // No I18N                     
                            }
                        }
                        if (((Integer) row.get("INC_SUB_FOLDERS")) == 1) {
                            out.log(Level.INFO, className + " FILEFOLDERFORMBEAN : populateDynaForm  -> recursive");
                            dynaForm.set("INCLUDE_SUBFOLDERS", setTrue); // No I18N                        
                        }

                        if (((Integer) row.get("OVERWRITE_READ_ONLY")) == 1) {
                            out.log(Level.INFO, className + " FILEFOLDERFORMBEAN : populateDynaForm  -> readonly");
                            dynaForm.set("INCLUDE_READONLY", setTrue); // No I18N                   

                        }
                        if (((Integer) row.get("CONTINUE_ON_ERROR")) == 1) {
                            out.log(Level.INFO, className + " FILEFOLDERFORMBEAN : populateDynaForm  -> continue if error occured");
                            dynaForm.set("CONTINUE_ONERROR", setTrue); // No I18N                       
                        }

                        if (((Integer) row.get("INC_HIDDEN")) == 0) {
                            out.log(Level.INFO, className + " FILEFOLDERFORMBEAN : populateDynaForm  -> include hidden files");
                            dynaForm.set("INCLUDE_HIDDEN", setFalse); // No I18N                      
                        }
                        if (((Integer) row.get("INC_SYSTEM")) == 0) {
                            out.log(Level.INFO, className + " FILEFOLDERFORMBEAN : populateDynaForm  -> include system files");
                            dynaForm.set("INCLUDE_SYSTEM", setFalse); // No I18N                     
                        }
                        if (((Integer) row.get("CREATE_DIR")) == 1) {
                            out.log(Level.INFO, className + " FILEFOLDERFORMBEAN : populateDynaForm  -> create desination directory");
                            dynaForm.set("CREATE_DIR", setTrue); // No I18N                      
                        } else {
                            out.log(Level.INFO, className + " FILEFOLDERFORMBEAN : populateDynaForm  -> Doesn't create desination directory");
                            dynaForm.set("CREATE_DIR", setFalse); // No I18N                      
                        }
                        int timeOption = (Integer) row.get("CHANGE_TIME_CRI_TYPE");
                        dynaForm.set("TIME_OPTION", row.get("CHANGE_TIME_CRI_TYPE")); // No I18N
                        // Stored seconds are multiplied by 1000, formatted, and cut at the first
                        // space. Only the yyyy-MM-dd part reaches the form, which is the format
                        // getDataObject parses on save.
                        if (((timeOption == 1) || (timeOption == 2) || (timeOption == 3)) && row.get("FILE_CHANGED_TIME") != null) {
                            long datetime = (Long) row.get("FILE_CHANGED_TIME");
                            datetime = datetime * 1000; // No I18N
                            String date_time = DateTime.longdateToString(datetime, "yyyy-MM-dd hh:mm:ss");
                            String[] result = date_time.split(" ");
                            dynaForm.set("TIME_CHANGE", result[0]); // No I18N
                            out.log(Level.INFO, "{0} \nFrom Time---------------->{1}", new Object[]{className, result[0]});
                        } else if (timeOption == 4) {
                            Long dateStarttime = (Long) row.get("FILE_CHANGED_START_TIME");
                            if (dateStarttime != null) {
                                dateStarttime = dateStarttime * 1000; // No I18N
                                String date_time = DateTime.longdateToString(dateStarttime, "yyyy-MM-dd hh:mm:ss");
                                String[] result = date_time.split(" ");
                                dynaForm.set("TIME_CHANGE", result[0]); // No I18N
                            }
                            if (row.get("FILE_CHANGED_END_TIME") != null) {
                                long dateEndtime = (Long) row.get("FILE_CHANGED_END_TIME");
                                dateEndtime = dateEndtime * 1000; // No I18N
                                String date_time1 = DateTime.longdateToString(dateEndtime, "yyyy-MM-dd hh:mm:ss");
                                String[] result1 = date_time1.split(" ");
                                dynaForm.set("CHANGED_BTW_TIME", result1[0]); // No I18N
                            }
                        }
                        // Creation times are restored with the same seconds-to-date rule and
                        // option-4 split as change times.
                        int creatOption = (Integer) row.get("CREATE_TIME_CRI_TYPE");
                        dynaForm.set("CREATE_OPTION_TYPE", row.get("CREATE_TIME_CRI_TYPE")); // No I18N
                        if (((creatOption == 1) || (creatOption == 2) || (creatOption == 3)) && row.get("FILE_CREATED_TIME") != null) {
                            long datetime = (Long) row.get("FILE_CREATED_TIME");
                            datetime = datetime * 1000; // No I18N
                            String date_time = DateTime.longdateToString(datetime, "yyyy-MM-dd hh:mm:ss");
                            String[] result = date_time.split(" ");
                            dynaForm.set("FILE_CREATE_TIME", result[0]); // No I18N
                        } else if (creatOption == 4) {
                            Long dateStarttime = (Long) row.get("FILE_CREATED_START_TIME");
                            if (dateStarttime != null) {
                                dateStarttime = dateStarttime * 1000; // No I18N
                                String date_time = DateTime.longdateToString(dateStarttime, "yyyy-MM-dd hh:mm:ss");
                                String[] result = date_time.split(" ");
                                dynaForm.set("FILE_CREATE_TIME", result[0]); // No I18N
                            }
                            if (row.get("FILE_CREATED_END_TIME") != null) {
                                long dateEndtime = (Long) row.get("FILE_CREATED_END_TIME");
                                dateEndtime = dateEndtime * 1000; // No I18N
                                String date_time1 = DateTime.longdateToString(dateEndtime, "yyyy-MM-dd hh:mm:ss");
                                String[] result1 = date_time1.split(" ");
                                dynaForm.set("FILE_CREATE_END_TIME", result1[0]); // No I18N
                            }
                        }
                        // Access times follow the same rule. For option 4, the start date goes
                        // back into FILE_ACCESS_TIME.
                        int accessOption = (Integer) row.get("ACCESS_TIME_CRI_TYPE");
                        dynaForm.set("ACCESS_OPTION_TYPE", row.get("ACCESS_TIME_CRI_TYPE")); // No I18N
                        if (((accessOption == 1) || (accessOption == 2) || (accessOption == 3)) && row.get("FILE_ACCESS_TIME") != null) {
                            long datetime = (Long) row.get("FILE_ACCESS_TIME");
                            datetime = datetime * 1000; // No I18N
                            String date_time = DateTime.longdateToString(datetime, "yyyy-MM-dd hh:mm:ss");
                            String[] result = date_time.split(" ");
                            dynaForm.set("FILE_ACCESS_TIME", result[0]); // No I18N
                        } else if (accessOption == 4) {
                            Long dateStarttime = (Long) row.get("FILE_ACCESS_START_TIME");
                            if (dateStarttime != null) {
                                dateStarttime = dateStarttime * 1000; // No I18N
                                String date_time = DateTime.longdateToString(dateStarttime, "yyyy-MM-dd hh:mm:ss");
                                String[] result = date_time.split(" ");
                                dynaForm.set("FILE_ACCESS_TIME", result[0]); // No I18N
                            }
                            if (row.get("FILE_ACCESS_END_TIME") != null) {
                                long dateEndtime = (Long) row.get("FILE_ACCESS_END_TIME");
                                dateEndtime = dateEndtime * 1000; // No I18N
                                String date_time1 = DateTime.longdateToString(dateEndtime, "yyyy-MM-dd hh:mm:ss");
                                String[] result1 = date_time1.split(" ");
                                dynaForm.set("FILE_ACCESS_END_TIME", result1[0]); // No I18N
                                out.log(Level.INFO, "{0} \nTO Time---------------->{1}", new Object[]{className, result1[0]});
                            }

                        }
                    }
                }
                if (dataObject.containsTable("ConfigDataItemCred")) {
                    Criteria criteria = new Criteria(Column.getColumn("ConfigDataItemCred", "CONFIG_DATA_ITEM_ID"), fileFolderConfigID, QueryConstants.EQUAL);// No I18N
                    row = dataObject.getRow("ConfigDataItemCred", criteria); // No I18N
                    // Typed credentials are restored only for action 1. The password is never
                    // decrypted here. The stored value and its type go into TEMPORARY_VALUE and
                    // FF_ENC_TYPE, which getDataObject reuses when the user does not change the
                    // password.
                    if (action == 1 && row != null) {
                        dynaForm.set("USER_NAME", row.get("USER_NAME")); // No I18N     
                        String cryptPassword = (String) row.get("PASSWORD");
                        Boolean isPasswordAvail = false;
                        if (!cryptPassword.equals("") && !cryptPassword.equals("--")) {
                            try {
                                // The decoded result is discarded. The call only acts as a check,
                                // and a value it cannot decode fails the whole load.
                                Encoder.convertFromBase(cryptPassword);
                                isPasswordAvail = true;
                                dynaForm.set("TEMPORARY_VALUE", cryptPassword);
                                dynaForm.set("ISPASSWORDAVAIL", isPasswordAvail);
                                dynaForm.set("FF_ENC_TYPE", row.get("ENC_TYPE"));

                            } catch (Exception e) {
                                out.log(Level.WARNING, className + "Exception while decrypting the password :", e);
                                throw new SyMException(1001, "Exception while decrypting the password", e);
                            }
                        }

                    }
                }
                // A linked saved credential switches the form to credential mode and fills in the
                // credential's display name.
                if (dataObject.containsTable("ConfigDataItemCredMapping")) {
                    Criteria criteria = new Criteria(Column.getColumn("ConfigDataItemCredMapping", "CONFIG_DATA_ITEM_ID"), fileFolderConfigID, QueryConstants.EQUAL);// No I18N
                    row = dataObject.getRow("ConfigDataItemCredMapping", criteria); // No I18N
                    if (row != null) {
                        dynaForm.set("USE_CREDENTIALS", 1); // No I18N     
                        Long credential_id = (Long) row.get("CREDENTIAL_ID");
                        dynaForm.set("CREDENTIAL_ID", credential_id); // No I18N     
                        dynaForm.set("CREDENTIAL_NAME", SYMConfigUtil.getCredentialDisplayValue(credential_id));

                    }

                }
                multiFormBean[size] = dynaForm;
                size++;

            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, className + "Caught DataAccessException while populating DO for File Folder Configuration.", ex);   // No I18N
            throw new SyMException(1001, ex);

        } catch (Exception e) {
            out.log(Level.WARNING, className + " PopulateBean Caught exception DO :  " + dataObject, e); // No I18N
            out.log(Level.WARNING, className + "Caught Exception while populating DO for File Folder Configuration.", e);
            throw new SyMException(1001, e);
        }
        return multiFormBean;
    }

    /**
     * This method is used to validate the values of the struts bean for a
     * particular Configuration.
     *
     * @param dynaForm the form bean container for a particular Configuration
     * @return Vector consisting of error messages corrosponding to the error,
     * or null if the bean is valid.
     */
    @Override
    public Vector validateBean(DynaActionForm dynaForm) {
        //check whether the source file and folder are both empty
        Vector errorCodes = new Vector();
        // Only source type 1 requires a path, and it needs at least one of the source folder or
        // file. All other cases, and any exception while reading, return null, which means valid.
        try {
            int source_type = (Integer) dynaForm.get("SOURCE_TYPE");
            if (source_type == 1 && ((String) dynaForm.get("SRC_FOLDER")).equals("") && ((String) dynaForm.get("SRC_FILE")).equals("")) {
                out.log(Level.INFO, className + " Error in File Folder FormBean...");   // No I18N
                errorCodes.add(I18N.getMsg("dc.conf.error.app_name_not_empty"));
                return errorCodes;
            }
            out.log(Level.INFO, className + " Valid File Folder FormBean...");   // No I18N

        } catch (Exception ex) {

            out.log(Level.WARNING, "Exception in getting error codes", ex);  // No I18N
        }
        return null;

    }

    /**
     * This method is used to validate the DynaClass Object. It will be used to
     * validate each dynaclass object associated with each Configuration.
     *
     * @param dynaActionForm the dynaActionform you want to validate
     * @return boolean value
     */
    @Override
    public boolean validateBean(DynaActionForm[] dynaActionForm) {
        // Always reports the array as valid; each form is checked only by the single-form
        // overload.
        return true;
    }

    /**
     * This method is used to convert DynaForm values to properties.
     *
     * @return Properties with all values filled up.
     */
    @Override
    public Properties getBeanProps(DynaActionForm dynaForm) {
        // Every field is copied as a string. Properties rejects null values, so each field read
        // here must hold a non-null value in the form.
        Properties props = new Properties();
        
        out.log(Level.FINEST, "getBeanProps : ACTION : " + (Integer) dynaForm.get("ACTION")); // No I18N
        out.log(Level.FINEST, "getBeanProps : ACTION_EXTN : " + (Integer) dynaForm.get("ACTION_EXTN")); //No I18N
        out.log(Level.FINEST, "getBeanProps : SOURCE_TYPE : " + (Integer) dynaForm.get("SOURCE_TYPE")); //No I18N
        out.log(Level.FINEST, "getBeanProps : SRC_FOLDER : " + (String) dynaForm.get("SRC_FOLDER"));  //No I18N
        out.log(Level.FINEST, "getBeanProps : SRC_FILE : " + (String) dynaForm.get("SRC_FILE")); //No I18N
        out.log(Level.FINEST, "getBeanProps : DEST_FOLDER : " + (String) dynaForm.get("DEST_FOLDER")); //No I18N
        out.log(Level.FINEST, "getBeanProps : DEST_FILE : " + (String) dynaForm.get("DEST_FILE")); //No I18N
        out.log(Level.FINEST, "getBeanProps : OVERWRITE_EXISTING : " + (Boolean) dynaForm.get("OVERWRITE_EXISTING")); //No I18N
        out.log(Level.FINEST, "getBeanProps : INCLUDE_SUBFOLDERS : " + (Boolean) dynaForm.get("INCLUDE_SUBFOLDERS")); //No I18N
        out.log(Level.FINEST, "getBeanProps : CONTINUE_ONERROR : " + (Boolean) dynaForm.get("CONTINUE_ONERROR")); //No I18N
        out.log(Level.FINEST, "getBeanProps : INCLUDE_READONLY : " + (Boolean) dynaForm.get("INCLUDE_READONLY")); //No I18N
        out.log(Level.FINEST, "getBeanProps : INCLUDE_HIDDEN : " + (Boolean) dynaForm.get("INCLUDE_HIDDEN")); //No I18N
        out.log(Level.FINEST, "getBeanProps : INCLUDE_SYSTEM : " + (Boolean) dynaForm.get("INCLUDE_SYSTEM")); //No I18N
        out.log(Level.FINEST, "getBeanProps : CREATE_DIR : " + (Boolean) dynaForm.get("CREATE_DIR")); //No I18N
        out.log(Level.FINEST, "getBeanProps : TIME_OPTION : " + (Integer) dynaForm.get("TIME_OPTION")); //No I18N
        out.log(Level.FINEST, "getBeanProps : TIME_CHANGE : " + (String) dynaForm.get("TIME_CHANGE")); //No I18N
        out.log(Level.FINEST, "getBeanProps : CHANGED_BTW_TIME : " + (String) dynaForm.get("CHANGED_BTW_TIME")); //No I18N
        out.log(Level.FINEST, "getBeanProps : CREATE_OPTION_TYPE : " + (Integer) dynaForm.get("CREATE_OPTION_TYPE")); //No I18N
        out.log(Level.FINEST, "getBeanProps : FILE_CHANGED_TIME  : " + (String) dynaForm.get("FILE_CREATE_TIME")); //No I18N
        out.log(Level.FINEST, "getBeanProps : FILE_CHANGED_START_TIME : " + (String) dynaForm.get("FILE_CREATE_START_TIME")); //No I18N
        out.log(Level.FINEST, "getBeanProps : FILE_CHANGED_END_TIME : " + (String) dynaForm.get("FILE_CREATE_END_TIME")); //No I18N
        out.log(Level.FINEST, "getBeanProps : USER_NAME : " + (String) dynaForm.get("USER_NAME")); //No I18N
      	
        props.put("ACTION", (dynaForm.get("ACTION").toString())); // No I18N
        props.put("ACTION_EXTN", (dynaForm.get("ACTION_EXTN").toString()));// No I18N
        props.put("SOURCE_TYPE", dynaForm.get("SOURCE_TYPE").toString());
        props.put("SRC_FOLDER", (String) dynaForm.get("SRC_FOLDER")); // No I18N
        props.put("SRC_FILE", (String) dynaForm.get("SRC_FILE")); // No I18N
        // The zip name is taken from SRC_FILE, matching populateDynaForm, which writes the same
        // name to both fields.
        props.put("FOLDER_ZIP_FILE_NAME", (String) dynaForm.get("SRC_FILE")); // No I18N
        props.put("DEST_FOLDER", (String) dynaForm.get("DEST_FOLDER")); // No I18N
        props.put("DEST_FILE", (String) dynaForm.get("DEST_FILE")); // No I18N
        props.put("OVERWRITE_EXISTING", (dynaForm.get("OVERWRITE_EXISTING").toString())); // No I18N
        props.put("INCLUDE_SUBFOLDERS", (dynaForm.get("INCLUDE_SUBFOLDERS").toString())); // No I18N
        props.put("CONTINUE_ONERROR", (dynaForm.get("CONTINUE_ONERROR").toString())); // No I18N
        props.put("INCLUDE_READONLY", (dynaForm.get("INCLUDE_READONLY").toString())); // No I18N
        props.put("INCLUDE_HIDDEN", (dynaForm.get("INCLUDE_HIDDEN").toString())); // No I18N
        props.put("INCLUDE_SYSTEM", (dynaForm.get("INCLUDE_SYSTEM").toString())); // No I18N
        props.put("CREATE_DIR", (dynaForm.get("CREATE_DIR").toString())); // No I18N
        props.put("TIME_OPTION", (dynaForm.get("TIME_OPTION").toString())); // No I18N
        props.put("TIME_CHANGE", (String) dynaForm.get("TIME_CHANGE")); // No I18N
        props.put("CHANGED_BTW_TIME", (String) dynaForm.get("CHANGED_BTW_TIME")); // No I18N
        props.put("CREATE_OPTION_TYPE", (dynaForm.get("CREATE_OPTION_TYPE").toString())); // No I18N
        props.put("FILE_CREATE_TIME", (String) dynaForm.get("FILE_CREATE_TIME")); // No I18N
        props.put("FILE_CREATE_START_TIME", (String) dynaForm.get("FILE_CREATE_START_TIME")); // No I18N
        props.put("FILE_CREATE_END_TIME", (String) dynaForm.get("FILE_CREATE_END_TIME")); // No I18N
        props.put("ACCESS_OPTION_TYPE", (dynaForm.get("ACCESS_OPTION_TYPE").toString())); // No I18N
        props.put("FILE_ACCESS_TIME", (String) dynaForm.get("FILE_ACCESS_TIME")); // No I18N
        props.put("FILE_ACCESS_END_TIME", (String) dynaForm.get("FILE_ACCESS_END_TIME")); // No I18N
        props.put("USER_NAME", (String) dynaForm.get("USER_NAME")); // No I18N
        props.put("PASSWORD", (String) dynaForm.get("PASSWORD")); // No I18N
        props.put("CONFORM_PASSWORD", (String) dynaForm.get("CONFORM_PASSWORD")); // No I18N
        props.put("ISPASSWORDAVAIL", (dynaForm.get("ISPASSWORDAVAIL").toString())); // No I18N
        props.put("ISPASSWORDMODIFIED", (dynaForm.get("ISPASSWORDMODIFIED").toString())); // No I18N
        props.put("TEMPORARY_VALUE", (dynaForm.get("TEMPORARY_VALUE").toString())); // No I18N
        props.put("CREDENTIAL_ID", (dynaForm.get("CREDENTIAL_ID").toString())); // No I18N
        props.put("CREDENTIAL_NAME", dynaForm.get("CREDENTIAL_NAME").toString());// No I18N
        props.put("USE_CREDENTIALS", dynaForm.get("USE_CREDENTIALS").toString());// No I18N
        props.put("FF_ENC_TYPE", dynaForm.get("FF_ENC_TYPE").toString());// No I18N

        return props;
    }

    /**
     * The upload is copied into the folder that ConfigurationUtil returns for the customer and the
     * unique name. The method returns that folder, a separator and the original file name, for
     * example "<folder>" joined with "b.zip". A failed copy, or any other error, becomes a
     * SyMException naming the file.
     */
    private String storeUploadeFiles(Long customerId, String uniqueName, String fileName, FormFile formFile, int uniqueID) throws SyMException {
        try {

            String desnFile = "";

            /*Copy the Source File to Client Data Directory*/
            String directory = ConfigurationUtil.getInstance().getFileFolderAbsaluteDir(customerId, uniqueName);
            boolean status = new FileUploadUtil().storeFormFile(formFile, directory);
            if (status != true) {
                throw new SyMException(1001, "Source File not copy properly", null);
            } else {
                desnFile = directory + File.separator + fileName;
                out.log(Level.INFO, "{0} The File {1} stored successfully...", new Object[]{className, fileName});
            }

            return desnFile;
        } catch (Exception ex) {
            out.log(Level.WARNING, className + "Exception while storing the licence file under license directory ", ex);
            throw new SyMException(1001, "Error while copying file : " + fileName, ex);
        }

    }

    /**
     * FOLDER_ZIP_FILE_PATH holds paths relative to the customer's temp folder, separated by
     * colons. For example, "dc-config\a.zip:dc-config\b.zip" adds two source rows. Blank entries
     * are skipped, and any entry that resolves outside the temp folder makes getAbsPath throw.
     */
    private void populateFiles(String filePath, DataObject dataObject, Row configDataItemRow, Long customerID) throws Exception {
        String[] regFiles = filePath.split(":");
        int noOfRegFiles = regFiles.length;

        for (int i = 0; i < noOfRegFiles; i++) {
            if (!regFiles[i].trim().equalsIgnoreCase("")) {
                String path = regFiles[i].trim();
                // Only the last path element is kept as the displayed source name, while
                // HTTP_FILE_PATH gets the full resolved path.
                String fileName = new File(path).getName();
                String absFilePath = getAbsPath(path, customerID);

                //Add a source row for the file
                Row actionSrcFileRow = new Row("DCFFConfigSrcDetails"); // No I18N
                actionSrcFileRow.set("CONFIG_DATA_ITEM_ID", configDataItemRow.get("CONFIG_DATA_ITEM_ID"));// No I18N
                actionSrcFileRow.set("SRC_FILE", fileName);
                actionSrcFileRow.set("HTTP_FILE_PATH", absFilePath);
                dataObject.addRow(actionSrcFileRow);
            }
        }
    }

    /**
     * Joins a relative path onto the server's dc-temp folder, plus a per-customer subfolder when
     * customerId is non-null. The path is returned only if it still lies inside that folder after
     * canonical resolution. For customer 5, "dc-config\a.zip" resolves to
     * "<home>\dc-temp\5\dc-config\a.zip".
     */
    private String getAbsPath(String filePath, Long customerId) throws Exception {
        String tmpDirPath = "";
        // The base comes from the server.home system property, made canonical through the file
        // access API.
        String baseDir = ApiFactory.getFileAccessAPI().getCanonicalPath(System.getProperty("server.home"));
        String tempDir = baseDir + File.separator + "dc-temp";
        if (customerId != null) {
            tempDir = tempDir + File.separator + String.valueOf(customerId);
        }
        tmpDirPath = tempDir + File.separator + filePath;
        String canonicalTempDir = new File(tempDir).getCanonicalPath();
        String canonicalFilePath = new File(tmpDirPath).getCanonicalPath();
        // The comparison uses canonical forms, so ".." segments are resolved first. Customer 5
        // asking for "..\6\x.zip" lands in the folder for customer 6 and is refused. Adding the
        // separator also rejects the temp folder itself.
        if (!canonicalFilePath.startsWith(canonicalTempDir + File.separator)) {
            throw new SyMException(1001, "Invalid file path : " + filePath, null);
        }
        // The joined path is returned as built, not its canonical form.
        return tmpDirPath;
    }
}
