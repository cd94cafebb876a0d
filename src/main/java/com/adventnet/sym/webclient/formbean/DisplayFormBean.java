/*
 * Turns a display-settings form into configuration rows in a DataObject and loads those rows back
 * into a form. getDataObject reads the first form and adds RegistryConfig rows for three
 * checkboxes, then for the two rename fields through createRegistryConfigDO, then at most one
 * DisplayConfig row and one ScreensaverSettings row. Wallpaper and screensaver uploads for one
 * call share a timestamped temp folder, and isFileInDir checks each file name before the file is
 * stored. populateDynaForm does the reverse mapping, and validateBean(DynaActionForm) rejects a
 * form in which none of the checked fields is set.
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
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

public class DisplayFormBean extends DefaultFormBean {

    private static Logger out = Logger.getLogger(DisplayFormBean.class.getName());

    @Override
    public DynaActionForm initializeBean() throws SyMException {
        // Returns the bean itself and sets no defaults, so the form holds whatever values it
        // already had.
        return this;
    }

    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        // Only the first form of the array is read; an empty array throws
        // ArrayIndexOutOfBoundsException.
        DynaActionForm dynaForm = dynaActionForm[0];
        long sysCurrentTime = System.currentTimeMillis();
        // Both the wallpaper upload and the screensaver upload of this call are stored in this
        // folder, for example "dispcfg-1700000000000" for a clock value of 1700000000000.
        String uploadedConfigFilesFolderName = "dispcfg-" + String.valueOf(sysCurrentTime);
        try {
            // The customer ID is used only to build the upload directory path in
            // getApplicationDir.
            Long customerID = (Long) multipleConfigForm.get("CUSTOMER_ID");
            // Every row added below is keyed to the CONFIG_DATA_ID of the first existing
            // ConfigData row.
            Row configData = dataObject.getFirstRow("ConfigData");
            Object configDataID = configData.get("CONFIG_DATA_ID");

            out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[]{configDataID});

            // The Boolean is unboxed in the if, so a null form value throws NullPointerException.
            // A row is added only when the box is checked; an unchecked box adds nothing, and
            // populateDynaForm relies on the row's presence.
            Boolean value = (Boolean) dynaForm.get("WINDOWS_WELCOME");
            if (value) {
                dataObject.addRow(getRegistryConfigRow(configDataID, 1, "0", SYMConfigUtil.getConfigKeyID("WINDOWS_WELCOME")));
                out.log(Level.FINEST, "RegistryConfig Row constructed for Windows Welcome.getConfigDetails..");
            }
            value = (Boolean) dynaForm.get("MOUSE_TIPS");
            if (value) {
                dataObject.addRow(getRegistryConfigRow(configDataID, 0, "0", SYMConfigUtil.getConfigKeyID("MOUSE_TIPS")));
                out.log(Level.FINEST, "RegistryConfig Row constructed for Mouse tips...");
            }
            value = (Boolean) dynaForm.get("MY_DOCUMENT_DESKTOP_ICON");
            if (value) {
                dataObject.addRow(getRegistryConfigRow(configDataID, 1, "4031775092", SYMConfigUtil.getConfigKeyID("MY_DOCUMENT_DESKTOP_ICON")));
                out.log(Level.FINEST, "RegistryConfig Row constructed for desktop icon...");
            }
            // The same DataObject comes back with the rename rows added; rename keys already
            // present in it are not added again.
            dataObject = createRegistryConfigDO(dataObject, dynaForm);
            //==========Display configuration row construcion starts here===============
            addDisplayConfigRowToDO(dataObject, dynaForm, configDataID, customerID, uploadedConfigFilesFolderName);
            //==========Screensaver configuration row construcion starts here===============
            addScreensaverConfigRowToDO(dataObject, dynaForm, configDataID, customerID, uploadedConfigFilesFolderName);
        } catch (DataAccessException ex) {
            // Only DataAccessException is wrapped, as SyMException code 1001; runtime exceptions
            // such as a failed cast propagate unchanged.
            out.log(Level.WARNING, "Caught exception while constructing DO for Display.", ex);
            throw new SyMException(1001, ex);
        }
        out.log(Level.INFO, "Config DO constructed for Display...");
        return dataObject;
    }

    @Override
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        // Returns the given DataObject unchanged and makes no modifications.
        out.log(Level.INFO, "Going to get modified dataObj................");
        return dataObject;
    }

    /**
     * Copies one ScreensaverSettings row into the form fields that addScreensaverConfigRowToDO
     * reads when the form is submitted again.
     */
    private void populateScreensaverValuesToForm(DynaActionForm dynaForm, Row screensaverRow) {
        int screensaverHttp = (Integer) screensaverRow.get("IS_HTTP_FETCH_REQUIRED");
        // The stored flag (0 or 1) becomes the location type. On save, 1 means reuse
        // SCREENSAVER_FILE_SELECTED and any value other than 1 or 2 means a share path, so a
        // reloaded form never asks for a new upload (type 2).
        dynaForm.set("SCREENSAVER_FILE_LOCATION_TYPE", screensaverRow.get("IS_HTTP_FETCH_REQUIRED"));
        String screensaverFileSelected = (String) screensaverRow.get("FILE_LOCATION");
        int screensaverChangeAction = (Integer) screensaverRow.get("CHANGE_SCREENSAVER");
        // A saved row with CHANGE_SCREENSAVER 0 but a non-empty location, such as "x.scr", is
        // shown as action 1. A null FILE_LOCATION throws NullPointerException on equals.
        if ((screensaverChangeAction == 0) && !(screensaverFileSelected.equals(""))) {
            screensaverChangeAction = 1;
        }

        dynaForm.set("SCREENSAVER_CHANGE_ACTION", screensaverChangeAction);
        // For server-hosted files, the display name is taken from the path under the client data
        // parent dir, while the stored relative path is kept so that a resubmit reuses it.
        if (screensaverHttp == 1) {
            String fileName = ApiFactory.getFileAccessAPI().getFileName(DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + screensaverRow.get("FILE_LOCATION"));
            dynaForm.set("SCREENSAVER_SELECTED_FILE_NAME", fileName);
            dynaForm.set("SCREENSAVER_FILE_SELECTED", screensaverRow.get("FILE_LOCATION"));
        } else {
            dynaForm.set("SCREENSAVER_SHARE_FILE", screensaverRow.get("FILE_LOCATION"));
        }
        dynaForm.set("SCREENSAVER_WAIT_TIME", screensaverRow.get("WAIT_TIME"));
        dynaForm.set("SHOW_LOGON_ON_RESUME", (Integer) screensaverRow.get("SHOW_LOGON_ON_RESUME"));
        dynaForm.set("PREVENT_SCREENSAVER_CHANGE", (Integer) screensaverRow.get("PREVENT_CHANGE"));
    }

    /**
     * Display counterpart of populateScreensaverValuesToForm; it maps one DisplayConfig row onto
     * the wallpaper and font fields.
     */
    private void populateDisplayValuesToForm(DynaActionForm dynaForm, Row displayRow) {
        int http = (Integer) displayRow.get("HTTP_URL_OPTION");
        String wallpaperFileSelected = (String) displayRow.get("FILESPEC");
        int wallpaperChangeAction = (Integer) displayRow.get("CHANGE_WALLPAPER");
        // Same rule as for the screensaver: action 0 with a non-empty FILESPEC is shown as 1.
        if ((wallpaperChangeAction == 0) && !(wallpaperFileSelected.equals(""))) {
            wallpaperChangeAction = 1;
        }
        if (http == 1) {
            // Type 1 here matches the "already selected file" branch of addDisplayConfigRowToDO,
            // so saving again copies WALLPAPER_FILE_SELECTED into FILESPEC.
            dynaForm.set("WALLPAPER_FILE_LOCATION_TYPE", 1);
            String fileName = ApiFactory.getFileAccessAPI().getFileName(DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + displayRow.get("FILESPEC"));
            dynaForm.set("WALLPAPER_SELECTED_FILE_NAME", fileName);
            dynaForm.set("WALLPAPER_FILE_SELECTED", displayRow.get("FILESPEC"));
        } else {
            dynaForm.set("WALLPAPER_FILE_LOCATION_TYPE", 0);
            dynaForm.set("WALLPAPER_SHARE_FILE", displayRow.get("FILESPEC"));
        }
        dynaForm.set("PREVENT_WALLPAPER_CHANGE", (Integer) displayRow.get("PREVENT_CHANGE"));
        dynaForm.set("WALLPAPER_POSITION", displayRow.get("WALLPAPER_POSITION"));
        dynaForm.set("WALLPAPER_CHANGE_ACTION", wallpaperChangeAction);
        dynaForm.set("FONT_DPI", displayRow.get("FONT_DPI"));
    }

    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
        // The result always has length one, matching the single form that getDataObject reads.
        DynaActionForm[] multiFormBean = new DynaActionForm[1];
        DynaActionForm dynaForm;
        try {
            Hashtable beanProps = SYMConfigUtil.getRegistryConfigProps(dataObject);
            dynaForm = SYMConfigUtil.getDynaActionForm("DISPLAY");
            Enumeration e = beanProps.keys();
            String propName;
            while (e.hasMoreElements()) {
                propName = (String) e.nextElement();
                // For the three checkbox keys, a returned property means a stored row exists, so
                // the box is shown checked whatever the stored value data is; every other property
                // is copied as it is.
                if (propName.equals("WINDOWS_WELCOME") || propName.equals("MOUSE_TIPS") || propName.equals("MY_DOCUMENT_DESKTOP_ICON")) {
                    dynaForm.set(propName, Boolean.TRUE);
                } else {
                    dynaForm.set(propName, beanProps.get(propName));
                }
            }
            // containsTable is tested first, and getRow can still return null, so both checks
            // guard the populate call.
            if (dataObject.containsTable("DisplayConfig")) {
                Row displayRow = dataObject.getRow("DisplayConfig");
                if (displayRow != null) {
                    populateDisplayValuesToForm(dynaForm, displayRow);
                }
            }
            if (dataObject.containsTable("ScreensaverSettings")) {
                Row screensaverRow = dataObject.getRow("ScreensaverSettings");
                if (screensaverRow != null) {
                    populateScreensaverValuesToForm(dynaForm, screensaverRow);
                }
            }
            multiFormBean[0] = dynaForm;
            out.log(Level.INFO, "Populated Display FormBean...");
        } catch (DataAccessException ex) {
            // On DataAccessException nothing is rethrown, and the returned array keeps a null
            // entry if the failure came before the assignment.
            out.log(Level.WARNING, "Caught exception while getting data from DisplayConfig...", ex);
        }
        return multiFormBean;
    }

    @Override
    public Vector validateBean(DynaActionForm dynaForm) {
        Vector errorCodes = new Vector();
        try {
            if (((Boolean) dynaForm.get("WINDOWS_WELCOME") == false)
                    && ((Boolean) dynaForm.get("MOUSE_TIPS") == false)
                    && ((Boolean) dynaForm.get("MY_DOCUMENT_DESKTOP_ICON") == false)
                    && ((String) dynaForm.get("RENAME_NETWORK_NEIGHBORHOOD")).equals("")
                    && ((String) dynaForm.get("RENAME_MY_COMPUTER")).equals("")
                    && ((String) dynaForm.get("WALLPAPER_FILE_SELECTED")).equals("")
                    && WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(dynaForm, null, "DISPLAY[0].WALLPAPER_LOCAL_FILE") == null) {
                out.log(Level.INFO, "Error in Display FormBean...");
                errorCodes.add(I18N.getMsg("dc.conf.error.conf_atleast_one_param_conf", new Object[0]));
                return errorCodes;
            }
            out.log(Level.INFO, "Valid Display FormBean...");
        } catch (Exception ex) {
            // Any exception, including a null String field that fails on equals, is logged and the
            // method returns null, the same value as for a valid form.
            out.log(Level.WARNING, "Exception in getting error codes", ex);
        }
        return null;
    }

    @Override
    public boolean validateBean(DynaActionForm[] dynaActionForm) {
        // The array variant does no checks and always reports success.
        return true;
    }

    /**
     * Builds an absolute directory path with a trailing separator, e.g. server.home "/opt/s",
     * customer 5, folder "dispcfg-123" gives "/opt/s/dc-temp/5/dispcfg-123/". If the property is
     * unset, the concatenation yields a path starting with "null".
     */
    private String getApplicationDir(Long customerID, String folderName) {
        try {
            String baseDir = System.getProperty("server.home");
            String swDir = baseDir + File.separator + "dc-temp" + File.separator + String.valueOf(customerID) + File.separator + folderName + File.separator;
            return swDir;
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while getFileFolderAbsaluteDir() .. ", ex);
            // The fallback path uses a different order (folder before customer ID) and no dc-temp
            // level.
            return System.getProperty("server.home") + File.separator + folderName + File.separator + String.valueOf(customerID) + File.separator;
        }
    }

    /**
     * Returns the absolute path of the stored file, or null if the name check fails or storing
     * fails. The trailing separator from getApplicationDir lets the file name be appended
     * directly.
     */
    private String getLocalFileURL(FormFile formFile, Long customerID, String folderName) {
        String returnURL = null;
        String relativeDir = getApplicationDir(customerID, folderName);
        String completePath = relativeDir;
        // The name check runs only when a file and a name exist; a name such as "../x.jpg" or
        // "sub/x.jpg" resolves outside the directory itself and is rejected before anything is
        // written.
        if (formFile != null && formFile.getFileName() != null && !isFileInDir(relativeDir, formFile.getFileName())) {
            out.log(Level.WARNING, "Uploaded file name does not resolve to a file inside the upload directory");
            return null;
        }
        if (new FileUploadUtil().storeFormFile(formFile, completePath)) {
            returnURL = relativeDir + formFile.getFileName();
        }
        return returnURL;
    }

    /**
     * Canonicalizes both paths, which resolves ".." and symbolic links, and returns true only when
     * the target's immediate parent is the base directory, so nested subfolders are refused as
     * well. Any IOException counts as false.
     */
    private static boolean isFileInDir(String dir, String fileName) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException ex) {
            return false;
        }
    }

    @Override
    public Properties getBeanProps(DynaActionForm dynaForm) {
        // Always returns null; this form supplies no bean properties.
        return null;
    }

    /**
     * Adds RegistryConfig rows for the non-null rename text fields of the form,
     * skipping those already present in the data object.
     */
    public static DataObject createRegistryConfigDO(DataObject dataObject, DynaActionForm dynaForm) throws SyMException {
        out.log(Level.INFO, "Start of createRegistryConfigDO");
        try {
            // getRow without criteria takes a ConfigData row from the object; its ID keys each
            // rename row.
            Row configData = dataObject.getRow("ConfigData");
            Object configDataID = configData.get("CONFIG_DATA_ID");
            out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[]{configDataID});
            DynaClass dynaClass = dynaForm.getDynaClass();
            DynaProperty[] dynaProperty = dynaClass.getDynaProperties();
            int dynaLength = dynaProperty.length;
            // Walks every declared form property, but only the two rename properties produce rows;
            // the Row built at the top of each pass is discarded for all others.
            for (int i = 0; i < dynaLength; i++) {
                Row reg = new Row("RegistryConfig");
                reg.set("CONFIG_DATA_ID", configDataID);
                String property = dynaProperty[i].getName();
                dynaProperty[i].getType().getName();
                if (property.equals("RENAME_MY_COMPUTER") || property.equals("RENAME_NETWORK_NEIGHBORHOOD")) {
                    String value = (String) dynaForm.get(property);
                    // Only null is skipped, so an empty rename string still adds a row with
                    // VALUE_DATA "" and REG_ACTION 1.
                    if (value != null) {
                        // CONFIG_KEY_ID is set before the lookup so that getRow matches on both
                        // CONFIG_DATA_ID and the key, which keeps one row per rename key.
                        reg.set("CONFIG_KEY_ID", Integer.valueOf(SYMConfigUtil.getConfigKeyID(property)));
                        Row regRow = dataObject.getRow("RegistryConfig", reg);
                        if (regRow == null) {
                            out.log(Level.INFO, "The dataobject not contains the row .");
                            reg.set("VALUE_DATA", value);
                            reg.set("REG_ACTION", Integer.valueOf(1));
                            dataObject.addRow(reg);
                            out.log(Level.FINEST, "RegistryConfig Row constructed for {0}...", new Object[]{property});
                        } else {
                            out.log(Level.INFO, "The dataobject already contains the row. So the row is not added.");
                        }
                    }
                }
            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while creating DO for Registry Config.", ex);
            throw new SyMException(1001, ex);

        }
        out.log(Level.INFO, "Config DO constructed for Registry Configuration...");
        out.log(Level.INFO, "Start of createRegistryConfigDO");
        return dataObject;
    }

    private void addScreensaverConfigRowToDO(DataObject dataObject, DynaActionForm dynaForm, Object configDataID, Long customerID, String folderName) throws DataAccessException {
        Integer changeScreensaver = (Integer) dynaForm.get("SCREENSAVER_CHANGE_ACTION");
        Integer screensaverWaitTime = (Integer) dynaForm.get("SCREENSAVER_WAIT_TIME");
        Integer showLogon = (Integer) dynaForm.get("SHOW_LOGON_ON_RESUME");
        Integer preventScreensaverChange = (Integer) dynaForm.get("PREVENT_SCREENSAVER_CHANGE");
        // A row is written only when some value differs from its default: change 0, wait 0,
        // show-logon 2, prevent 2. For example, all defaults add no row, while a wait time of 10
        // alone adds one.
        if (((changeScreensaver != null) && (changeScreensaver.intValue() != 0)) || ((screensaverWaitTime != null) && (screensaverWaitTime.intValue() != 0)) || ((showLogon != null) && (showLogon.intValue() != 2)) || ((preventScreensaverChange != null) && (preventScreensaverChange.intValue() != 2))) {
            Row screenSaverRow = new Row("ScreensaverSettings");
            screenSaverRow.set("CONFIG_DATA_ID", configDataID);
            // changeScreensaver is unboxed here, so when the row is built only because another
            // field differs, a null action throws NullPointerException.
            if (changeScreensaver.intValue() == 1) {
                Integer screensaverFileLocType = (Integer) dynaForm.get("SCREENSAVER_FILE_LOCATION_TYPE");
                // Location type 2 is a fresh upload, 1 is a previously stored server file, and
                // anything else is a network share. Both 1 and 2 set IS_HTTP_FETCH_REQUIRED to 1.
                if (screensaverFileLocType.intValue() == 2) {
                    String fileURL = "";
                    FormFile screenSaverFile = null;
                    try {
                        screenSaverFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(dynaForm, null, "DISPLAY[0].SCREENSAVER_LOCAL_FILE");
                    } catch (Exception ex) {
                        // A failed upload lookup is only logged; the null file then reaches
                        // getLocalFileURL and the temp-file delete.
                        Logger.getLogger(DisplayFormBean.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    String urlFromBean = getLocalFileURL(screenSaverFile, customerID, folderName);
                    if (urlFromBean != null) {
                        fileURL = urlFromBean;
                    }
                    // If the upload could not be stored, FILE_LOCATION becomes "" while the fetch
                    // flag is still set to 1.
                    screenSaverRow.set("FILE_LOCATION", fileURL);
                    screenSaverRow.set("IS_HTTP_FETCH_REQUIRED", 1);
                    // The request's temporary upload is removed after the copy attempt, whether or
                    // not storing succeeded.
                    DCActionsUtil.deleteTempFileIfExist(screenSaverFile);
                } else if (screensaverFileLocType.intValue() == 1) {
                    screenSaverRow.set("FILE_LOCATION", dynaForm.get("SCREENSAVER_FILE_SELECTED"));
                    screenSaverRow.set("IS_HTTP_FETCH_REQUIRED", 1);
                } else {
                    screenSaverRow.set("FILE_LOCATION", dynaForm.get("SCREENSAVER_SHARE_FILE"));
                    screenSaverRow.set("IS_HTTP_FETCH_REQUIRED", 0);
                }
            } else {
                // With no change requested the location is blanked and IS_HTTP_FETCH_REQUIRED is
                // left unset.
                screenSaverRow.set("FILE_LOCATION", "");
            }
            screenSaverRow.set("CHANGE_SCREENSAVER", changeScreensaver);
            screenSaverRow.set("WAIT_TIME", screensaverWaitTime);
            screenSaverRow.set("SHOW_LOGON_ON_RESUME", showLogon);
            screenSaverRow.set("PREVENT_CHANGE", preventScreensaverChange);
            dataObject.addRow(screenSaverRow);
        }
    }

    private void addDisplayConfigRowToDO(DataObject dataObject, DynaActionForm dynaForm, Object configDataID, Long customerID, String folderName) throws DataAccessException {
        // Unlike the screensaver path, these four values are unboxed without null checks, so any
        // null field throws NullPointerException.
        Integer changeWallpaper = (Integer) dynaForm.get("WALLPAPER_CHANGE_ACTION");
        Integer wallpaperPosition = (Integer) dynaForm.get("WALLPAPER_POSITION");
        Integer preventWallpaperChange = (Integer) dynaForm.get("PREVENT_WALLPAPER_CHANGE");
        Integer fontDPI = (Integer) dynaForm.get("FONT_DPI");
        // Defaults that skip the row are change 0, position 0, prevent 2 and DPI 0; a form with
        // only FONT_DPI 120 still produces a DisplayConfig row with an empty FILESPEC.
        if ((changeWallpaper.intValue() != 0) || (wallpaperPosition.intValue() != 0) || (preventWallpaperChange.intValue() != 2) || (fontDPI.intValue() != 0)) {
            Row displayConfigRow = new Row("DisplayConfig");
            displayConfigRow.set("CONFIG_DATA_ID", configDataID);
            if (changeWallpaper.intValue() == 1) {
                Integer fileLocationType = (Integer) dynaForm.get("WALLPAPER_FILE_LOCATION_TYPE");
                if (fileLocationType.intValue() == 2) {
                    // The HTTP option is set before the upload is attempted, so it stays 1 even
                    // when storing fails and FILESPEC is "".
                    displayConfigRow.set("HTTP_URL_OPTION", 1);
                    String fileURL = "";
                    FormFile wallpaperFile = null;
                    try {
                        wallpaperFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(dynaForm, null, "DISPLAY[0].WALLPAPER_LOCAL_FILE");
                    } catch (Exception ex) {
                        Logger.getLogger(DisplayFormBean.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    String urlFromBean = getLocalFileURL(wallpaperFile, customerID, folderName);
                    if (urlFromBean != null) {
                        fileURL = urlFromBean;
                    }
                    displayConfigRow.set("FILESPEC", fileURL);
                    DCActionsUtil.deleteTempFileIfExist(wallpaperFile);
                } else if (fileLocationType.intValue() == 1) {
                    displayConfigRow.set("FILESPEC", dynaForm.get("WALLPAPER_FILE_SELECTED"));
                    displayConfigRow.set("HTTP_URL_OPTION", 1);
                } else {
                    displayConfigRow.set("FILESPEC", dynaForm.get("WALLPAPER_SHARE_FILE"));
                    displayConfigRow.set("HTTP_URL_OPTION", 0);
                }
            } else {
                // HTTP_URL_OPTION is left unset when the wallpaper is not changed.
                displayConfigRow.set("FILESPEC", "");
            }
            displayConfigRow.set("CHANGE_WALLPAPER", changeWallpaper);
            displayConfigRow.set("WALLPAPER_POSITION", wallpaperPosition);
            displayConfigRow.set("PREVENT_CHANGE", preventWallpaperChange);
            displayConfigRow.set("FONT_DPI", fontDPI);
            dataObject.addRow(displayConfigRow);
        }
    }

    /**
     * Builds one RegistryConfig row from raw values; the caller looks up the key ID by name
     * through SYMConfigUtil, and the value string is stored as it is given.
     */
    private Row getRegistryConfigRow(Object configDataID, int regAction, String valueData, int configKeyId) {
        Row reg = new Row("RegistryConfig");
        reg.set("CONFIG_DATA_ID", configDataID);
        reg.set("CONFIG_KEY_ID", Integer.valueOf(configKeyId));
        reg.set("VALUE_DATA", valueData);
        reg.set("REG_ACTION", Integer.valueOf(regAction));
        return reg;
    }
}
