/*
 * Converts an appearance-and-personalization configuration between a Struts dynamic form and a
 * persistence DataObject, in both directions. When saving, getDataObject reads the first submitted
 * form and adds rows to the given DataObject: a DisplayResolutionSettings row if any resolution
 * value is nonzero, one ConfigDataItem plus FontSettings pair per colon-separated font path, and a
 * DisplayConfig row if the DPI is nonzero. Font uploads are first written under a temp folder
 * keyed by customer ID, slot index and the current time in milliseconds. When loading,
 * populateDynaForm reverses this: it joins stored FontSettings locations with colons into the form
 * and refills 15 empty upload slots.
 */
package com.adventnet.sym.webclient.formbean;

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
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Form bean for the appearance-and-personalization configuration; only the first entry of the form
 * array is read or produced.
 */
public class AppearanceAndPersonalizationFormBean extends DefaultFormBean {
    static String className = AppearanceAndPersonalizationFormBean.class.getName();

    static Logger out = Logger.getLogger("serverout");

    public AppearanceAndPersonalizationFormBean() {
    }

    /**
     * Fills FONT_LOCAL_FILES with 15 fresh FileForm forms, one per upload slot.
     * storeLocalFontFiles walks this array by its length, so the count caps how many local fonts
     * one submission can carry.
     */
    public org.apache.struts.action.DynaActionForm initializeBean() throws SyMException {
        DynaActionForm dynaForm = this;
        DynaActionForm[] fontLocalFiles = new DynaActionForm[15];

        for (int i = 0; i < 15; i++) {
            fontLocalFiles[i] = SYMConfigUtil.getDynaActionForm("FileForm");
        }

        dynaForm.set("FONT_LOCAL_FILES", fontLocalFiles);
        return dynaForm;
    }

    /**
     * Expects the DataObject to already hold a ConfigData row, whose CONFIG_DATA_ID is copied into
     * every row added here. The same DataObject is returned with rows appended. A
     * DataAccessException is logged and rethrown as SyMException code 1001.
     */
    public com.adventnet.persistence.DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm,
            DataObject dataObject) throws SyMException {
        out.log(Level.INFO, "Creating DO from Form for Appearance and Personalization");
        DynaActionForm dynaForm = dynaActionForm[0];
        long sysCurrentTime = System.currentTimeMillis();
        // One timestamp per save, for example 1700000000000, becomes the suffix of every upload
        // folder, such as appCfg-0-1700000000000, so each submission writes to its own folders.
        String uploadedConfigFilesFolderName = String.valueOf(sysCurrentTime);
        try {
            Long customerID = (Long) multipleConfigForm.get("CUSTOMER_ID");
            Row configData = dataObject.getFirstRow("ConfigData");
            Object configDataID = configData.get("CONFIG_DATA_ID");
            out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[] { configDataID });
            populateDisplayResolutionValuesToDO(dataObject, dynaForm, configDataID);
            Boolean isUserDefTemplate = (Boolean) multipleConfigForm.get("SAVE_COLLNAS_TEMPLATE");
            out.log(Level.INFO, "Creating DO from Form for Appearance and Personalization Font Files");
            populateFontFilesToDO(dataObject, dynaForm, configDataID, customerID, uploadedConfigFilesFolderName, isUserDefTemplate);
            // Unboxes the Integer, so a null FONT_DPI throws. A value of 0 means no DisplayConfig
            // row is written.
            int fontDPI = (Integer) dynaForm.get("FONT_DPI");
            if (fontDPI != 0) {
                populateFontDPIToDO(fontDPI, dataObject, configDataID);
            }
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while constructing DO for Display.", ex);
            throw new SyMException(1001, ex);
        }
        out.log(Level.INFO, "Config DO constructed for Display...");
        return dataObject;
    }

    /**
     * Logs and returns the DataObject unchanged.
     */
    public com.adventnet.persistence.DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm,
            DataObject dataObject) throws SyMException {
        out.log(Level.INFO, "Going to get modified dataObj................");
        return dataObject;
    }

    /**
     * Builds a new form of this bean's dyna class and fills it from whichever of the three tables
     * are present. On a DataAccessException it logs and still returns the one-element array, whose
     * entry stays null if the failure came before it was set.
     */
    public org.apache.struts.action.DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm)
            throws SyMException {
        DynaActionForm[] multiFormBean = new DynaActionForm[1];
        try {
            DynaClass dynaClass = getDynaClass();
            String formName = dynaClass.getName();
            DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(formName);
            if (dataObject.containsTable("DisplayResolutionSettings")) {
                Row displayResolutionRow = dataObject.getRow("DisplayResolutionSettings");
                if (displayResolutionRow != null) {
                    setDisplayResolutionValuesToForm(dynaForm, displayResolutionRow);
                }
            }
            if (dataObject.containsTable("FontSettings")) {
                String fontFIleNames = "";
                if (dataObject.size("FontSettings") > 0) {
                    Iterator iterator = dataObject.getRows("FontSettings");
                    // The location type is read from the first FontSettings row only and applied
                    // to the whole list. Type 1 fills the selected-files fields; any other value
                    // fills the share field. Because local uploads are saved with type 1, they
                    // come back as selected files.
                    int httpRequired = ((Integer) dataObject.getFirstRow("FontSettings").get("IS_HTTP_FETCH_REQUIRED")).intValue();
                    dynaForm.set("FONT_FILE_LOCATION_TYPE", httpRequired);
                    fontFIleNames = getFontFilesListFromDO(iterator, httpRequired);
                    if (httpRequired == 1) {
                        dynaForm.set("FONT_FILES_SELECTED", fontFIleNames);
                        // Holds the same entries as FONT_FILES_SELECTED, reduced by
                        // getFontFilesNameList to what the file access API reports as each file's
                        // name.
                        dynaForm.set("FONT_SELECTED_FILES_LIST", getFontFilesNameList(fontFIleNames));
                    } else {
                        dynaForm.set("FONT_SHARE_FILES", fontFIleNames);
                    }
                }

            }

            if (dataObject.containsTable("DisplayConfig")) {
                Row displayConfigRow = dataObject.getRow("DisplayConfig");
                if (displayConfigRow != null) {
                    dynaForm.set("FONT_DPI", (Integer) displayConfigRow.get("FONT_DPI"));
                }
            }

            // Upload slots are always fresh and empty, so files stored earlier are not shown here;
            // they appear only through the location fields above.
            dynaForm.set("FONT_LOCAL_FILES", initFontLocalFiles());
            multiFormBean[0] = dynaForm;
            out.log(Level.INFO, "Populated Display FormBean...");
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while getting data from DisplayConfig...", ex);
        }
        return multiFormBean;
    }

    /**
     * Splits the colon-joined locations, resolves each against the client data parent directory,
     * and asks the file access API for its name. The names are rejoined with colons in the same
     * order.
     */
    private String getFontFilesNameList(String fileLocationList) {
        String[] fontFiles = fileLocationList.split(":");
        int noOfFontFiles = fontFiles.length;
        String fileLocation = "";
        for (int i = 0; i < noOfFontFiles; i++) {
            // Adds a separator only before the second and later entries, so the result has no
            // leading colon.
            if (!(fileLocation.equalsIgnoreCase(""))) {
                fileLocation += ":";
            }

            fileLocation += ApiFactory.getFileAccessAPI().getFileName(
                    DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + fontFiles[i]);
        }
        return fileLocation;
    }

    private void setDisplayResolutionValuesToForm(DynaActionForm dynaForm, Row displayResolutionRow) {
        dynaForm.set("PRIMARY_DISPLAY_X", (Integer) displayResolutionRow.get("PRIMARY_DISPLAY_X"));
        dynaForm.set("PRIMARY_DISPLAY_Y", (Integer) displayResolutionRow.get("PRIMARY_DISPLAY_Y"));
        dynaForm.set("SECONDARY_DISPLAY_X", (Integer) displayResolutionRow.get("SECONDARY_DISPLAY_X"));
        dynaForm.set("SECONDARY_DISPLAY_Y", (Integer) displayResolutionRow.get("SECONDARY_DISPLAY_Y"));
    }

    /**
     * Joins FILE_LOCATION values in iterator order with colons. For example, rows "a.ttf" and
     * "b.ttf" give "a.ttf:b.ttf". The httpRequired argument does not affect the result.
     */
    private String getFontFilesListFromDO(Iterator iterator, int httpRequired) {
        String fontFIleNames = "";
        Row row;
        while (iterator.hasNext()) {
            row = (Row) iterator.next();
            if (fontFIleNames.equals("")) {
                fontFIleNames = (String) row.get("FILE_LOCATION");
            } else {
                fontFIleNames = fontFIleNames + ":" + (String) row.get("FILE_LOCATION");
            }
        }
        return fontFIleNames;
    }

    /**
     * Produces the same 15 empty FileForm slots as initializeBean, for forms rebuilt from the
     * DataObject.
     */
    private DynaActionForm[] initFontLocalFiles() throws SyMException {
        DynaActionForm[] fontLocalFiles = new DynaActionForm[15];
        for (int i = 0; i < 15; i++) {
            fontLocalFiles[i] = SYMConfigUtil.getDynaActionForm("FileForm");
        }
        return fontLocalFiles;
    }

    /**
     * Performs no checks and returns null.
     */
    public java.util.Vector validateBean(DynaActionForm dynaForm) {
        // TODO add validations
        return null;
    }

    /**
     * Returns true for any input, so this bean never rejects a submission.
     */
    public boolean validateBean(org.apache.struts.action.DynaActionForm[] dynaActionForm) {
        return true;
    }

    /**
     * Builds <server.home>/dc-temp/<customerID>/<folderName>/ with a trailing separator. For
     * example, server.home /opt/s, customer 5 and folder appCfg-0-1700000000000 give
     * /opt/s/dc-temp/5/appCfg-0-1700000000000/. The trailing separator lets callers append a file
     * name directly.
     */
    private String getApplicationDir(Long customerID, String folderName) {
        try {
            String baseDir = System.getProperty("server.home");
            String swDir = baseDir + File.separator + "dc-temp" + File.separator + String.valueOf(customerID) + File.separator + folderName
                    + File.separator;
            return swDir;
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while getFileFolderAbsaluteDir() .. ", ex);
            return System.getProperty("server.home") + File.separator + folderName + File.separator + String.valueOf(customerID)
                    + File.separator;
        }
    }

    /**
     * Returns null if the upload name does not resolve directly inside the target folder, or if
     * storing fails. Otherwise it returns the folder path plus the file name. The name check runs
     * before anything is written.
     */
    private String getLocalFileURL(FormFile formFile, Long customerID, String folderName) {
        String returnURL = null;
        String relativeDir = getApplicationDir(customerID, folderName);

        String completePath = relativeDir;
        if (!isFileInDir(relativeDir, formFile.getFileName())) {
            out.log(Level.WARNING, "Uploaded font file name does not resolve to a file in the upload folder, skipping it.");
            return returnURL;
        }
        FileUploadUtil uploadUtil = new FileUploadUtil();
        if (uploadUtil.storeFormFile(formFile, completePath)) {
            returnURL = relativeDir + formFile.getFileName();
        }
        return returnURL;
    }

    /**
     * Canonicalizes both paths and accepts the name only if the folder is the resolved file's
     * immediate parent. For example, "x.ttf" passes, while "../x.ttf" resolves outside and
     * "sub/x.ttf" has parent base/sub, so both fail. An empty name resolves to the folder itself,
     * whose parent is not the folder, so it fails too. A null name or an IOException during
     * resolution also gives false.
     */
    private boolean isFileInDir(String dir, String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException ex) {
            out.log(Level.WARNING, "Exception while resolving uploaded file path .. ", ex);
            return false;
        }
    }

    /**
     * Returns null; this bean exposes no properties.
     */
    public Properties getBeanProps(DynaActionForm dynaForm) {
        return null;
    }

    /**
     * For each slot index i, looks up the upload under the request key
     * APPEARANCE_AND_PERSONALIZATION[0].FONT_LOCAL_FILES[i].FILE_UPLOAD. A lookup exception is
     * logged and that slot is skipped. Stored paths are joined with colons, and slots that were
     * empty or failed add nothing.
     */
    private String storeLocalFontFiles(DynaActionForm[] fontLocalFiles, Long customerID, String folderName) {

        String fontFileNames = "";
        int noOfFontFiles = fontLocalFiles.length;
        for (int fontIndex = 0; fontIndex < noOfFontFiles; fontIndex++) {
            DynaActionForm fileDynaForm = fontLocalFiles[fontIndex];

            FormFile fileUploaded = null;
            try {
                fileUploaded = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(fileDynaForm, null,
                        "APPEARANCE_AND_PERSONALIZATION[0].FONT_LOCAL_FILES[" + fontIndex + "].FILE_UPLOAD");
            } catch (Exception ex) {
                out.log(Level.SEVERE, null, ex);
            }
            if (fileUploaded != null) {
                String localFontFileName = fileUploaded.getFileName();
                if (!(localFontFileName.equals(""))) {
                    String filePath = "";
                    // Each slot gets its own folder, appCfg-<index>-<timestamp>, so identically
                    // named files in two slots do not overwrite each other.
                    filePath = getLocalFileURL(fileUploaded, customerID, "appCfg-" + fontIndex + "-" + folderName);
                    if (filePath != null && !filePath.equalsIgnoreCase("")) {
                        if (fontFileNames == "") {
                            fontFileNames = filePath;
                        } else {
                            fontFileNames += ":" + filePath;
                        }
                    }
                    // Runs for every non-empty upload, whether or not storing succeeded, so the
                    // temp copy is cleaned up either way.
                    DCActionsUtil.deleteTempFileIfExist(fileUploaded);
                }
            }
        }
        return fontFileNames;
    }

    /**
     * Location type 2 stores uploaded files and records them with fetch flag 1. Type 0 takes the
     * share path string with flag 0, and type 1 takes the selected list with flag 1. Any other
     * type adds no font rows, as does a null FONT_LOCAL_FILES under type 2.
     */
    private void populateFontFilesToDO(DataObject dataObject, DynaActionForm dynaForm, Object configDataID, Long customerID,
            String folderName, Boolean isUserDefTemplate) throws DataAccessException {
        int fileLocationType;
        // Unboxing means a missing FONT_FILE_LOCATION_TYPE throws instead of falling through to no
        // branch.
        Integer fileLocationTypeObj = (Integer) dynaForm.get("FONT_FILE_LOCATION_TYPE");
        fileLocationType = fileLocationTypeObj.intValue();
        if (fileLocationType == 2) { // local
            String fontFileNames;
            DynaActionForm[] fontLocalFiles = (DynaActionForm[]) dynaForm.get("FONT_LOCAL_FILES");
            if (fontLocalFiles != null) {
                fontFileNames = storeLocalFontFiles(fontLocalFiles, customerID, folderName);
                populateFontFiles(fontFileNames, dataObject, dynaForm, configDataID, customerID, 1);
            }

        } else if (fileLocationType == 0) {
            String fontFileNames = null;
            fontFileNames = (String) dynaForm.get("FONT_SHARE_FILES");
            populateFontFiles(fontFileNames, dataObject, dynaForm, configDataID, customerID, 0);
        } else if (fileLocationType == 1) {
            String fontFileNames = null;
            fontFileNames = (String) dynaForm.get("FONT_FILES_SELECTED");
            populateFontFiles(fontFileNames, dataObject, dynaForm, configDataID, customerID, 1);
        }

    }

    /**
     * Adds a row only if at least one of the four values is nonzero. For example, primary
     * 1920x1080 with secondary 0x0 adds one row that stores the zeros as well; all four zero adds
     * nothing.
     */
    private void populateDisplayResolutionValuesToDO(DataObject dataObject, DynaActionForm dynaForm, Object configDataID)
            throws DataAccessException {
        int primaryX = ((Integer) dynaForm.get("PRIMARY_DISPLAY_X")).intValue();
        int primaryY = ((Integer) dynaForm.get("PRIMARY_DISPLAY_Y")).intValue();
        int secondaryX = ((Integer) dynaForm.get("SECONDARY_DISPLAY_X")).intValue();
        int secondaryY = ((Integer) dynaForm.get("SECONDARY_DISPLAY_Y")).intValue();
        if (primaryX != 0 || primaryY != 0 || secondaryX != 0 || secondaryY != 0) // pick only if any one of them have been selected
        {
            Row displayResolutionRow = new Row("DisplayResolutionSettings");
            displayResolutionRow.set("CONFIG_DATA_ID", configDataID);
            displayResolutionRow.set("PRIMARY_DISPLAY_X", Integer.valueOf(primaryX));
            displayResolutionRow.set("PRIMARY_DISPLAY_Y", Integer.valueOf(primaryY));
            displayResolutionRow.set("SECONDARY_DISPLAY_X", Integer.valueOf(secondaryX));
            displayResolutionRow.set("SECONDARY_DISPLAY_Y", Integer.valueOf(secondaryY));
            dataObject.addRow(displayResolutionRow);
        }
    }

    /**
     * FILESPEC is set to an empty string so the DisplayConfig row carries only the DPI.
     */
    private void populateFontDPIToDO(int fontDPI, DataObject dataObject, Object configDataID) throws DataAccessException {
        Row displayConfigRow = new Row("DisplayConfig");
        displayConfigRow.set("CONFIG_DATA_ID", configDataID);
        displayConfigRow.set("FONT_DPI", Integer.valueOf(fontDPI));
        displayConfigRow.set("FILESPEC", "");
        dataObject.addRow(displayConfigRow);
    }

    /**
     * Every font item gets EXECUTION_ORDER 0, so the items carry no ordering among themselves.
     */
    private Row getFontDataItemRow(Object configDataID) {
        Row fontDataItemRow = new Row("ConfigDataItem");
        fontDataItemRow.set("CONFIG_DATA_ID", configDataID);
        fontDataItemRow.set("EXECUTION_ORDER", Integer.valueOf(0));
        return fontDataItemRow;
    }

    /**
     * Splits on colons, trims each entry and skips blank ones, so " a.ttf::b.ttf " yields two font
     * items, "a.ttf" and "b.ttf". Each kept entry gets its own ConfigDataItem row and a
     * FontSettings row linked to it.
     */
    private void populateFontFiles(String fontFileNames, DataObject dataObject, DynaActionForm dynaForm, Object configDataID,
            Long customerID, int httpReq) throws com.adventnet.persistence.DataAccessException {

        String[] fontFiles = fontFileNames.split(":");
        int noOfFontFiles = fontFiles.length;

        for (int i = 0; i < noOfFontFiles; i++) {
            if (!fontFiles[i].trim().equalsIgnoreCase("")) {
                Object fontDataItemId = null;
                Row fontDataItemRow = getFontDataItemRow(configDataID);
                // The item row is added to the DataObject before its CONFIG_DATA_ITEM_ID is read.
                // The value read at that point is what links the FontSettings row to this item.
                dataObject.addRow(fontDataItemRow);
                fontDataItemId = fontDataItemRow.get("CONFIG_DATA_ITEM_ID");
                Row fontRow = new Row("FontSettings");
                fontRow.set("CONFIG_DATA_ITEM_ID", fontDataItemId);
                fontRow.set("IS_HTTP_FETCH_REQUIRED", Integer.valueOf(httpReq));
                fontRow.set("FILE_LOCATION", fontFiles[i].trim());
                dataObject.addRow(fontRow);
            }
        }
    }

}
