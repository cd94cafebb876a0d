/*
 * Turns certificate install and delete entries from a multi-entry web form into database rows, and
 * back again. getDataObject walks the submitted entries in order. For each entry it adds a
 * ConfigDataItem row tied to the first ConfigData row, and an InstallCertificateConfig row tied to
 * that item. Uploaded files are first copied to a per-customer temporary folder, and install
 * passwords are brought to encryption type 8. populateDynaForm reverses this by building one form
 * per stored certificate row, keeping the stored password as OLD_PASSWORD so a later save can tell
 * whether it changed. validateBean checks each entry's name and store, and getBeanProps flattens
 * an entry into string properties.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.webclient.common.DCActionsUtil;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 * FormBean to install certificates of any certificate name and it's extension.
 */
public class InstallCertificateFormBean extends DefaultFormBean {

    private static Logger out = Logger.getLogger(InstallCertificateFormBean.class.getName());

    /**
     * ACTION codes read from each entry. validateBean treats every value other than INSTALL the
     * same way as a delete.
     */
    private static final int INSTALL = 1, DELETE = 2;
    /**
     * OPERATION code for a delete. With this value the submitted certificate name is kept; with
     * any other value an empty name is saved and validation only needs the store.
     */
    private static final int DEL_CERT_FROM_STORE = 1;
    
    /**{@inheritDoc}*/
    @Override
    public DynaActionForm initializeBean() throws SyMException {
        // Returns the bean itself, so this instance also serves as the form.
        return this;
    }

    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        try {
            // The loop index k becomes each item's EXECUTION_ORDER and also selects the matching
            // indexed upload field, so the order of the array is the order that is saved.
            for (int k = 0; k < dynaActionForm.length; k++) {
                DynaActionForm dynaForm = dynaActionForm[k];
                // A failure for one entry is logged inside this block, and the loop carries on
                // with the next entry.
                try {

                    // Every entry hangs off the same first ConfigData row, which the caller must
                    // already have placed in dataObject.
                    Row configData = dataObject.getFirstRow("ConfigData");
                    Object configDataID = configData.get("CONFIG_DATA_ID");

                    Row dataItemRow = new Row("ConfigDataItem");
                    dataItemRow.set("CONFIG_DATA_ID", configDataID);
                    dataItemRow.set("EXECUTION_ORDER", k);
                    dataObject.addRow(dataItemRow);

                    String certificate_name = dynaForm.get("CERTIFICATE_NAME").toString();
                    String password = dynaForm.get("CERTIFICATE_PASSWORD").toString();
                    int action = ((Integer) dynaForm.get("ACTION")).intValue();

                    Row certRow = new Row("InstallCertificateConfig");
                    // The item's ID is read back from the row just added, so the certificate row
                    // points at its own ConfigDataItem.
                    certRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));

                    // Files and passwords are resolved only when installing with a non-empty name.
                    // For a delete, the password stays as submitted.
                    if (!certificate_name.isEmpty() && action == INSTALL) {
                        Boolean isUserDefTemplate = ((Boolean) multipleConfigForm.get("SAVE_COLLNAS_TEMPLATE")).booleanValue();
                        // When saving as a user template, the previously stored relative path is
                        // reused after the folder check in getCertificateFilePath, rather than
                        // reading an upload.
                        if (isUserDefTemplate) {
                            certRow.set("CERTIFICATE_NAME", getCertificateFilePath(dynaForm));
                        } else {
                            // Upload fields are indexed per entry; for example, the third entry
                            // reads INSTALL_CERTIFICATE[2].CERTIFICATE_FILE.
                            FormFile certificateFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(dynaForm,null, "INSTALL_CERTIFICATE["+k+"].CERTIFICATE_FILE");
                            // If no file was chosen in this submit, the entry keeps its earlier
                            // stored path.
                            if (certificateFile != null && !certificateFile.getFileName().equals("")) {
                                Long customerID = (Long) multipleConfigForm.get("CUSTOMER_ID");
                                long sysCurrentTime = System.currentTimeMillis();

                                // The index plus the current millis keeps folders for separate
                                // entries and separate saves apart, e.g.
                                // installCertificate-0-<millis>.
                                String folderName = "installCertificate-" + k + "-" + String.valueOf(sysCurrentTime);
                                String urlFromBean = getLocalFileURL(certificateFile, customerID, folderName);
                                // A null result, from a rejected file name or a failed store,
                                // leaves CERTIFICATE_NAME unset on the row.
                                if (urlFromBean != null) {
                                    certRow.set("CERTIFICATE_NAME", urlFromBean);
                                }
                                // The upload's temporary copy is removed whether or not storing
                                // succeeded.
                                DCActionsUtil.deleteTempFileIfExist(certificateFile);
                            } else {
                                certRow.set("CERTIFICATE_NAME", getCertificateFilePath(dynaForm));
                            }
                        }
                        Boolean isPasswordModified = (Boolean) dynaForm.get("IS_PASSWORD_MODIFIED");
                        // An unchanged password is taken from OLD_PASSWORD, which holds the stored
                        // value already encrypted with ENC_TYPE.
                        if (!isPasswordModified) {
                            password = dynaForm.get("OLD_PASSWORD").toString();
                        }
                        if (!password.isEmpty()) {
                            Integer encType = (Integer) dynaForm.get("ENC_TYPE");
                            // The result is always type 8. A new plain-text password is encrypted
                            // directly. An old one under another type, say 3, is decrypted with 3
                            // and re-encrypted with 8. An old type 8 value is kept as is, and an
                            // empty password stays empty.
                            if (isPasswordModified) {
                                password = ApiFactoryProvider.getCryptoAPI().encrypt(password, 8);
                            } else if (encType != 8) {
                                password = ApiFactoryProvider.getCryptoAPI().decrypt(password, encType);
                                password = ApiFactoryProvider.getCryptoAPI().encrypt(password, 8);
                            }
                        }
                    }

                    int operation = ((Integer) dynaForm.get("OPERATION")).intValue();
                    // For a delete, the saved name depends on OPERATION: with DEL_CERT_FROM_STORE
                    // the submitted name is kept, otherwise an empty string is stored.
                    if (action == DELETE) {
                        if (operation == DEL_CERT_FROM_STORE) {
                            certRow.set("CERTIFICATE_NAME", certificate_name);
                        } else {
                            certRow.set("CERTIFICATE_NAME", "");
                        }
                    }
                    String serial_no = dynaForm.get("SERIAL_NUMBER").toString();
                    if (serial_no.isEmpty()) {
                        serial_no = "";
                    }
                    certRow.set("CERTIFICATE_PASSWORD", password);
                    // ENC_TYPE is written as 8 for every row; the install branch above brings
                    // passwords to that type, and populateDynaForm later reads it back.
                    certRow.set("ENC_TYPE", 8);
                    certRow.set("CERTIFICATE_STORE", dynaForm.get("CERTIFICATE_STORE").toString());
                    certRow.set("OPERATION", operation);
                    certRow.set("ACTION", action);
                    certRow.set("SERIAL_NUMBER", serial_no);
                    int keyExportable = ((Integer) dynaForm.get("KEY_EXPORTABLE")).intValue();
                    certRow.set("KEY_EXPORTABLE", keyExportable);

                    dataObject.addRow(certRow);
                    out.log(Level.FINEST, "InstallCertificateConfig Row constructed...");
                } catch (Exception ex) {
                    out.log(Level.WARNING, "Caught exception while constructing DO for Windows Install Certificate...", ex);
                }
            }
        }catch(Exception e) {
              e.printStackTrace();
          }
        return dataObject;
    }

    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
        DynaActionForm[] multiFormBean = null;
        DynaClass dynaClass = getDynaClass();
        String formName = dynaClass.getName();
        try {
            // The row count sizes the result array; a negative count is treated as zero.
            int size = dataObject.size("InstallCertificateConfig");
            if (size < 0) {
                size = 0;
            }
            multiFormBean = new DynaActionForm[size];
            // size is reused as the write index while the array is filled.
            size = 0;
            Iterator iterator = dataObject.getRows("InstallCertificateConfig");
            while (iterator.hasNext()) {
                DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(formName);
                Row row = (Row) iterator.next();
                Long icConfigID = (Long) row.get("IC_CONFIG_ID");
                String certName = (String) row.get("CERTIFICATE_NAME");
                // The stored relative path is kept in CERTIFICATE_FILE_PATH so a later save can
                // reuse it. CERTIFICATE_NAME shows only the file name, resolved under the client
                // data folder.
                dynaForm.set("CERTIFICATE_FILE_PATH", certName);
                if (certName != null && !certName.isEmpty()) {
                    certName = ApiFactory.getFileAccessAPI().getFileName(DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + certName);
                }
                dynaForm.set("CERTIFICATE_NAME", certName);
                dynaForm.set("CERTIFICATE_STORE", row.get("CERTIFICATE_STORE"));
                String password = (String) row.get("CERTIFICATE_PASSWORD");
                // IS_PASSWORD_MODIFIED is set to false only when a password is stored. The
                // encrypted value goes into OLD_PASSWORD for getDataObject to reuse.
                if (!password.isEmpty()) {
                    dynaForm.set("IS_PASSWORD_MODIFIED", false);
                } 
                dynaForm.set("ENC_TYPE", (Integer) row.get("ENC_TYPE"));
                dynaForm.set("OLD_PASSWORD", password);
                dynaForm.set("ACTION", row.get("ACTION"));
                dynaForm.set("OPERATION", row.get("OPERATION"));
                dynaForm.set("SERIAL_NUMBER", row.get("SERIAL_NUMBER"));
                dynaForm.set("KEY_EXPORTABLE", row.get("KEY_EXPORTABLE"));
                multiFormBean[size] = dynaForm;
                size++;
            }
            out.log(Level.INFO, "Populated Windows Install Certficate FormBean...");
            return multiFormBean;
        } catch (Exception ex) {
            out.log(Level.WARNING, "Caught Exception while populating DO for Install certificate Configuration.", ex);
            throw new SyMException(1001, ex);
        }
    }

    @Override
    public Vector validateBean(DynaActionForm dynaForm) {
        // Returns null when the entry is valid or when reading it throws. Otherwise it returns a
        // vector holding one localised message for the first missing field.
        Vector errorCodes = new Vector();
        try {
            int action = Integer.parseInt(dynaForm.get("ACTION").toString());
            int operation = Integer.parseInt(dynaForm.get("OPERATION").toString());
            String certName = ((String) dynaForm.get("CERTIFICATE_NAME"));
            String certStore = ((String) dynaForm.get("CERTIFICATE_STORE"));
            // Install and delete-from-store need both name and store, checked in that order. Any
            // other delete needs only the store.
            if (action == INSTALL) {
                if (certName == null || certName.equals("")) {
                    out.log(Level.INFO, "Error in Windows Install Certificate FormBean... CERTIFICATE NAME is empty");
                    errorCodes.add(I18N.getMsg("dc.conf.error.certificate_name_not_empty", new Object[0]));
                    return errorCodes;
                } else if (certStore == null || certStore.equals("")) {
                    out.log(Level.INFO, "Error in Windows Install Certificate FormBean... CERTIFICATE STORE is empty");
                    errorCodes.add(I18N.getMsg("dc.conf.error.certificate_store_not_empty", new Object[0]));
                    return errorCodes;
                }
            } else {
                if (operation == DEL_CERT_FROM_STORE) {
                    if (certName == null || certName.equals("")) {
                        out.log(Level.INFO, "Error in Windows Install Certificate FormBean... CERTIFICATE NAME is empty");
                        errorCodes.add(I18N.getMsg("dc.conf.error.certificate_name_not_empty", new Object[0]));
                        return errorCodes;
                    } else if (certStore == null || certStore.equals("")) {
                        out.log(Level.INFO, "Error in Windows Install Certificate FormBean... CERTIFICATE STORE is empty");
                        errorCodes.add(I18N.getMsg("dc.conf.error.certificate_store_not_empty", new Object[0]));
                        return errorCodes;
                    }
                } else {
                    if (certStore == null || certStore.equals("")) {
                        out.log(Level.INFO, "Error in Windows Install Certificate FormBean... CERTIFICATE STORE is empty");
                        errorCodes.add(I18N.getMsg("dc.conf.error.certificate_store_not_empty", new Object[0]));
                        return errorCodes;
                    }
                }
            }
            out.log(Level.INFO, "Valid Windows Install Certificate FormBean...");
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception in getting error codes", ex);
        }
        return null;
    }

    /**{@inheritDoc}*/
    @Override
    public boolean validateBean(DynaActionForm[] dynaActionForm) {
        // There is no check across entries, so every set of entries is accepted.
        return true;
    }

    /**{@inheritDoc}*/
    @Override
    public Properties getBeanProps(DynaActionForm dynaForm) {
        // Every field is converted to a string. If one read fails, the error is printed and the
        // properties gathered so far are returned.
        Properties props = new Properties();
        out.log(Level.FINEST, "getBeanProps : CERTIFICATE_NAME : " + dynaForm.get("CERTIFICATE_NAME"));
        out.log(Level.FINEST, "getBeanProps : CERTIFICATE_STORE : " + dynaForm.get("CERTIFICATE_STORE").toString());
        out.log(Level.FINEST, "getBeanProps : ACTION : " + ((Integer) dynaForm.get("ACTION")));
        out.log(Level.FINEST, "getBeanProps : OPERATION : " + ((Integer) dynaForm.get("OPERATION")));
        out.log(Level.FINEST, "getBeanProps : CERTIFICATE_FILE_PATH : " + dynaForm.get("CERTIFICATE_FILE_PATH"));
        try {
            props.put("CERTIFICATE_NAME", dynaForm.get("CERTIFICATE_NAME").toString());
            String password = dynaForm.get("CERTIFICATE_PASSWORD").toString();
            props.put("CERTIFICATE_PASSWORD", password);
            props.put("CERTIFICATE_STORE", dynaForm.get("CERTIFICATE_STORE").toString());
            props.put("ACTION", dynaForm.get("ACTION").toString());
            props.put("OPERATION", dynaForm.get("OPERATION").toString());
            props.put("CERTIFICATE_FILE_PATH", dynaForm.get("CERTIFICATE_FILE_PATH").toString());
            props.put("SERIAL_NUMBER", dynaForm.get("SERIAL_NUMBER").toString());
            props.put("IS_PASSWORD_MODIFIED", dynaForm.get("IS_PASSWORD_MODIFIED").toString());
            props.put("KEY_EXPORTABLE", dynaForm.get("KEY_EXPORTABLE").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return props;
    }

    /**
     * Copies the upload into the folder from getApplicationDir. Returns that folder path plus the
     * file name, or null when the name is rejected or storing fails.
     */
    private String getLocalFileURL(FormFile formFile, Long customerID, String folderName) {
        //storing in the temporary folder and returning the location

        String returnURL = null;
        String fileName = formFile.getFileName();
        // Rejects a name that carries any directory part (it then differs from its own last path
        // element), as well as the names "." and "..", so the file lands directly in the target
        // folder.
        if (fileName == null || !fileName.equals(new File(fileName).getName()) || fileName.equals("..") || fileName.equals(".")) {
            out.log(Level.WARNING, "Invalid certificate file name: {0}", fileName);
            return null;
        }
        String relativeDir = getApplicationDir(customerID, folderName);
        String completePath = relativeDir;
        // storeFormFile reports success as a boolean, and a path is returned only on success.
        if (new FileUploadUtil().storeFormFile(formFile, completePath)) {
            //On success, return the path of the stored file
            returnURL = relativeDir + formFile.getFileName();
        }
        return returnURL;
    }

    /**
     * Returns the form's CERTIFICATE_FILE_PATH unchanged, after checking that a non-empty path
     * resolves inside the client data folder. A path such as ../x that climbs out throws
     * IllegalArgumentException; getDataObject logs it and skips that entry.
     */
    private Object getCertificateFilePath(DynaActionForm dynaForm) throws Exception {
        Object filePath = dynaForm.get("CERTIFICATE_FILE_PATH");
        if (filePath != null && !filePath.toString().isEmpty()) {
            String baseDir = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator;
            // Both paths are made canonical first, so ".." segments are resolved before the prefix
            // comparison.
            File base = new File(baseDir).getCanonicalFile();
            File target = new File(baseDir + filePath.toString()).getCanonicalFile();
            if (!target.toPath().startsWith(base.toPath())) {
                throw new IllegalArgumentException("Certificate file path is outside the client data folder: " + filePath);
            }
        }
        return filePath;
    }

    /**
     * Returns the temporary folder location for the uploaded certificate
     *
     * @param customerID
     * @param folderName
     * @return String
     */
    private String getApplicationDir(Long customerID, String folderName) {
        try {
            // Example: with server.home /srv and customer 5, the result is
            // /srv/dc-temp/5/<folderName>/. It ends in a separator so a file name can be appended
            // directly.
            String baseDir = System.getProperty("server.home");
            String swDir = baseDir + File.separator + "dc-temp" + File.separator + String.valueOf(customerID) + File.separator + folderName + File.separator; // No I18N
            return swDir;
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while getFileFolderAbsaluteDir() .. ", ex);
            return System.getProperty("server.home") + File.separator + folderName + File.separator + String.valueOf(customerID) + File.separator; // No I18N
        }
    }
}
