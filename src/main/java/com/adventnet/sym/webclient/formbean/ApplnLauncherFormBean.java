/*
 * Turns Application Launcher form entries into AppLauncherConfig rows, rebuilds forms from those
 * rows, and validates entries. getDataObject adds one row per submitted entry under the existing
 * ConfigData row, and stores an uploaded file under the customer's applications directory before
 * recording its path. populateDynaForm builds one form per stored row. Location type 0 keeps a
 * free-text FILESPEC, type 1 names a file already in the applications directory, and type 2 is an
 * upload; types 1 and 2 are both saved with HTTP_URL_OPTION 1, so a reloaded upload comes back as
 * type 1.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.webclient.common.DCActionsUtil;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.File;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

public class ApplnLauncherFormBean extends DefaultFormBean {

    private static Logger out = Logger.getLogger(ApplnLauncherFormBean.class.getName());

    @Override
    public DynaActionForm initializeBean() {
        // The bean serves as its own form, so no separate form object is created.
        DynaActionForm dynaForm = this;
        return dynaForm;
    }

    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        // Read once from the outer form; every entry's file path is placed under this customer's
        // directory.
        Long customerID = (Long) multipleConfigForm.get("CUSTOMER_ID");
        // One generator is shared by the whole loop to make each entry's application name.
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < dynaActionForm.length; i++) {
            out.log(Level.INFO, "Iteration i : " + i);
            DynaActionForm dynaForm = dynaActionForm[i];
            out.log(Level.INFO, "FILE_LOCATION_TYPE :" + (Integer) dynaForm.get("FILE_LOCATION_TYPE"));
            out.log(Level.INFO, "FILE_SELECTED :" + dynaForm.get("FILE_SELECTED"));
            out.log(Level.INFO, "ARGUMENTS :" + dynaForm.get("ARGUMENTS"));
            out.log(Level.INFO, "FILESPEC :" + dynaForm.get("FILESPEC"));
            try {
                // Each entry is tied to the first ConfigData row, so the data object must already
                // hold one before this is called.
                Row configData = dataObject.getFirstRow("ConfigData");
                out.log(Level.INFO, "Row configData : " + configData);
                Object configDataID = configData.get("CONFIG_DATA_ID");
                out.log(Level.INFO, "Object configDataID : " + configDataID);

                out.log(Level.INFO, "Constructing config DO for configData with ID {0}", configDataID);
                Row nonReg = new Row("AppLauncherConfig");
                nonReg.set("CONFIG_DATA_ID", configDataID);
                // The name is random, not taken from the form, and nextInt can be negative, so a
                // name such as "Appln-1234" is possible.
                String applnName = "Appln" + random.nextInt();
                nonReg.set("APPLICATION_NAME", applnName);
                out.log(Level.INFO, "nonReg : " + nonReg);
                // Unboxing in the comparisons below throws NullPointerException if the type is
                // missing, and the generic catch turns that into SyMException 1001.
                Integer fileLocationType = (Integer) dynaForm.get("FILE_LOCATION_TYPE");
                out.log(Level.INFO, "fileLocationType : " + fileLocationType);
                if (fileLocationType == 2) {
                    out.log(Level.INFO, "fileLocationType is 2!!! ");
                    nonReg.set("HTTP_URL_OPTION", 1);
                    FormFile localFile = (FormFile) dynaForm.get("LOCAL_FILE");
                    // The upload may not have been bound to the form property. In that case it is
                    // fetched by its indexed request name, which points at this entry (slot 0 is the
                    // form being edited, so listed entries start at slot 1).
                    if (localFile == null) {
                        // Worked example: with APPLICATION_LAUNCHER_COUNT 0 the name is
                        // APPLICATION_LAUNCHER[0].LOCAL_FILE; otherwise entry i = 1 is read from
                        // APPLICATION_LAUNCHER[2].LOCAL_FILE.
                        int slot = (Integer) multipleConfigForm.get("APPLICATION_LAUNCHER_COUNT") == 0 ? 0 : i + 1;
                        localFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(dynaForm, null, "APPLICATION_LAUNCHER[" + slot + "].LOCAL_FILE");
                    }
                    // Null when the upload could not be stored, in which case FILESPEC is set to
                    // null.
                    String fileURL = getLocalFileURL(localFile, customerID);
                    out.log(Level.INFO, "fileURL : " + fileURL);
                    // The temporary upload is removed only after getLocalFileURL has copied it,
                    // whether or not that copy succeeded.
                    DCActionsUtil.deleteTempFileIfExist(localFile);
                    nonReg.set("FILESPEC", fileURL);
                } else if (fileLocationType == 1) {
                    out.log(Level.INFO, "fileLocationType is 1!!! ");
                    // Stored relative to the client data parent directory, as the client directory
                    // plus "applications" plus the name; requirePlainFileName rejects names with
                    // separators, "." or "..", so the name stays a single element inside
                    // applications.
                    nonReg.set("FILESPEC", getApplicationDir(customerID) + requirePlainFileName((String) dynaForm.get("FILE_SELECTED")));
                    nonReg.set("HTTP_URL_OPTION", 1);
                } else {
                    // Any other type, including 0, keeps the typed text as is and marks the row as
                    // not being a stored file.
                    nonReg.set("FILESPEC", dynaForm.get("FILESPEC"));
                    nonReg.set("HTTP_URL_OPTION", 0);
                }
                nonReg.set("ARGUMENTS", dynaForm.get("ARGUMENTS"));
                out.log(Level.INFO, "nonReg : " + nonReg);
                // The row is added to the caller's data object, which is also the return value.
                dataObject.addRow(nonReg);
                out.log(Level.INFO, "dataObject : " + dataObject);
                out.log(Level.INFO, "AppLauncherConfig Row constructed...");
            } catch (DataAccessException ex) {
                out.log(Level.WARNING, "Caught exception while constructing DO for Application Launcher.", ex);
                // Any failure stops the loop, and rows already added for earlier entries stay in
                // dataObject.
                throw new SyMException(1001, ex);
            } catch (Exception ex) {
                out.log(Level.WARNING, "Caught exception while constructing DO for Application Launcher.", ex);
                throw new SyMException(1001, ex);
            }
        }
        out.log(Level.INFO, "Config DO constructed for Application Launcher");
        return dataObject;
    }

    @Override
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) {
        // Edits need no extra rows, so the data object is returned unchanged.
        return dataObject;
    }

    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
        String formName = "APPLICATION_LAUNCHER";
        Iterator iterator = null;
        try {
            // A read failure is wrapped as SyMException 1001 before any form is built.
            iterator = dataObject.getRows("AppLauncherConfig");
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "Caught exception while populating Form for Application Launcher.", exp);
            throw new SyMException(1001, exp);
        }
        int size = dataObject.size("AppLauncherConfig");
        out.log(Level.INFO, "AppLauncherConfig size is {0}", size);
        // Clamped so a negative count gives an empty array instead of a
        // NegativeArraySizeException.
        if (size < 0) {
            size = 0;
        }
        DynaActionForm[] multiFormBean = new DynaActionForm[size];
        int count = 0;
        DynaActionForm dynaForm;
        while (iterator.hasNext()) {
            dynaForm = SYMConfigUtil.getDynaActionForm(formName);
            Row row = (Row) iterator.next();
            out.log(Level.INFO, "Row value : " + row);
            // Unboxing throws if a row has no HTTP_URL_OPTION.
            int http = (Integer) row.get("HTTP_URL_OPTION");
            out.log(Level.INFO, "http value : " + http);
            if (http == 1) {
                dynaForm.set("FILE_LOCATION_TYPE", 1);
                // FILESPEC is stored relative, so it is prefixed with the parent directory to
                // resolve it, and only the bare file name goes back into FILE_SELECTED.
                String fileName = ApiFactory.getFileAccessAPI().getFileName(DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + row.get("FILESPEC"));
                out.log(Level.INFO, "fileName : " + fileName);
                dynaForm.set("FILE_SELECTED", fileName);
            } else {
                dynaForm.set("FILE_LOCATION_TYPE", 0);
                dynaForm.set("FILESPEC", row.get("FILESPEC"));
            }
            dynaForm.set("ARGUMENTS", row.get("ARGUMENTS"));
            // The array was sized from the row count, so count stays within its bounds as long as
            // the iterator yields that many rows.
            multiFormBean[count] = dynaForm;
            out.log(Level.INFO, "Populated ApplnLauncherFormBean count {0}", count);
            count++;
        }
        out.log(Level.INFO, "Populated ApplnLauncherFormBean...");
        return multiFormBean;
    }

    @Override
    public Vector validateBean(DynaActionForm dynaForm) {
        // A null return means valid; otherwise the Vector holds a single localized message.
        Vector errorCodes = new Vector();
        Integer fileLocationType = (Integer) dynaForm.get("FILE_LOCATION_TYPE");
        out.log(Level.INFO, "fileLocationType :" + fileLocationType);
        // Type 1 needs a chosen file; type 2 uploads are not checked here.
        if (fileLocationType == 1 && ((String) dynaForm.get("FILE_SELECTED")).equals("")) {
            try {
                out.log(Level.INFO, "Error in ApplnLauncherFormBean...");
                errorCodes.add(I18N.getMsg("dc.conf.error.appln_not_empty"));
                return errorCodes;
            } catch (Exception ex) {
                // If the message lookup fails the error is only logged and checking continues,
                // which can end in a null (valid) result.
                Logger.getLogger(ApplnLauncherFormBean.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Type 0 needs non-empty free text.
        if (fileLocationType == 0 && ((String) dynaForm.get("FILESPEC")).equals("")) {
            try {
                out.log(Level.INFO, "Error in ApplnLauncherFormBean...");
                errorCodes.add(I18N.getMsg("dc.conf.error.appln_not_empty"));
                return errorCodes;
            } catch (Exception ex) {
                Logger.getLogger(ApplnLauncherFormBean.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        out.log(Level.INFO, "Valid ApplnLauncherFormBean...");
        return null;
    }

    @Override
    public boolean validateBean(DynaActionForm[] dynaActionForm) {
        // The form name is only logged.
        DynaClass dynaClass = this.getDynaClass();
        String formName = dynaClass.getName();
        out.log(Level.INFO, "formName :" + formName);
        // Entry 0 is the one being edited and is compared against the listed entries from index 1
        // onward.
        Integer fileLocationType = (Integer) dynaActionForm[0].get("FILE_LOCATION_TYPE");
        out.log(Level.INFO, "fileLocationType :" + fileLocationType);

        String propertyName = "";
        // The property compared depends on the type: 0 uses FILESPEC, 1 uses FILE_SELECTED, and
        // any other value uses LOCAL_FILE.
        if (fileLocationType == 0) {
            propertyName = "FILESPEC";
        } else if (fileLocationType == 1) {
            propertyName = "FILE_SELECTED";
        } else {
            propertyName = "LOCAL_FILE";
        }
        out.log(Level.INFO, "propertyName :" + propertyName);
        if (fileLocationType != 0 && fileLocationType != 1) {
            FormFile drive = null;
            try {
                // The upload is fetched by its indexed request name on this bean, not from
                // dynaActionForm[0].
                drive = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(this, null, "APPLICATION_LAUNCHER[0]." + propertyName);
            } catch (Exception ex) {
                out.log(Level.SEVERE, null, ex);
            }
            out.log(Level.INFO, "drive :" + drive.getFileName());
            for (int i = 1; i < dynaActionForm.length; i++) {
                Object driveLetter = dynaActionForm[i].get("LOCAL_FILE");
                out.log(Level.INFO, "driveLetter :" + driveLetter);
                Integer addedType = (Integer) dynaActionForm[i].get("FILE_LOCATION_TYPE");
                out.log(Level.INFO, "addedType :" + addedType);
                // Only entries of the same type are compared, so a type 1 "a.exe" does not clash
                // with a type 0 FILESPEC "a.exe".
                if (fileLocationType.equals(addedType)) {
                    if (drive.equals(driveLetter)) {
                        out.log(Level.INFO, "returning false !!!");
                        return false;
                    }
                }
            }
        } else {
            // Value of entry 0 for the chosen property, compared with equals against each listed
            // entry.
            Object drive = dynaActionForm[0].get(propertyName);
            out.log(Level.INFO, "drive :" + drive);
            for (int i = 1; i < dynaActionForm.length; i++) {
                Object driveLetter = dynaActionForm[i].get(propertyName);
                out.log(Level.INFO, "driveLetter :" + driveLetter);
                Integer addedType = (Integer) dynaActionForm[i].get("FILE_LOCATION_TYPE");
                out.log(Level.INFO, "addedType :" + addedType);
                if (fileLocationType.equals(addedType)) {
                    if (drive.equals(driveLetter)) {
                        out.log(Level.INFO, "returning false !!!");
                        return false;
                    }
                }
            }
        }
        out.log(Level.INFO, "returning true !!!");
        return true;
    }

    private static String requirePlainFileName(String fileName) {
        // A null name passes through unchanged; any name containing "/" or "\", or exactly "." or
        // "..", is rejected.
        if (fileName != null && (fileName.contains("/") || fileName.contains("\\") || fileName.equals("..") || fileName.equals("."))) {
            throw new IllegalArgumentException("Invalid file name: " + fileName);
        }
        return fileName;
    }

    private String getApplicationDir(Long customerID) {
        // Ends with a separator so a file name can be appended directly, giving the client
        // directory, then "applications", then the name.
        String swDir = DCMetaDataUtil.getInstance().getClientDataDirRelative(customerID) + File.separator + "applications" + File.separator;
        return swDir;
    }

    private String getLocalFileURL(FormFile formFile, Long customerID) {
        String returnURL = null;
        String parentDir = DCMetaDataUtil.getInstance().getClientDataParentDir();
        String relativeDir = getApplicationDir(customerID);
        // Absolute target directory used for storing; the returned value uses only the relative
        // part.
        String completePath = parentDir + File.separator + relativeDir;
        // Checked before anything is written; the IllegalArgumentException reaches getDataObject,
        // which wraps it as SyMException 1001.
        requirePlainFileName(formFile.getFileName());
        if (new FileUploadUtil().storeFormFile(formFile, completePath)) {
            // Relative path such as the applications directory plus "setup.exe"; null if storing
            // failed.
            returnURL = relativeDir + formFile.getFileName();
        }
        return returnURL;
    }

    @Override
    public Properties getBeanProps(DynaActionForm dynaForm) {
        // Properties is a Hashtable, so a null value for any of these fields makes put throw
        // NullPointerException.
        Properties props = new Properties();
        out.log(Level.FINEST, "getBeanProps : FILE_LOCATION_TYPE : " + (Integer) dynaForm.get("FILE_LOCATION_TYPE"));
        out.log(Level.FINEST, "getBeanProps : FILE_SELECTED : " + (String) dynaForm.get("FILE_SELECTED"));
        out.log(Level.FINEST, "getBeanProps : FILESPEC : " + (String) dynaForm.get("FILESPEC"));
        out.log(Level.FINEST, "getBeanProps : ARGUMENTS : " + (String) dynaForm.get("ARGUMENTS"));
        out.log(Level.FINEST, "getBeanProps : LOCAL_FILE_NAME : " + (String) dynaForm.get("LOCAL_FILE_NAME"));
        props.put("FILE_LOCATION_TYPE", (Integer) dynaForm.get("FILE_LOCATION_TYPE"));
        props.put("FILE_SELECTED", (String) dynaForm.get("FILE_SELECTED"));
        props.put("FILESPEC", (String) dynaForm.get("FILESPEC"));
        props.put("ARGUMENTS", (String) dynaForm.get("ARGUMENTS"));
        props.put("LOCAL_FILE_NAME", (String) dynaForm.get("LOCAL_FILE_NAME"));
        return props;
    }
}
