/*
 * Converts between the OSX configuration forms and the persistence rows that store them, and saves
 * uploaded font and web clip files to disk. getDataObject builds one payload row per ConfigData
 * row, in the table each form names, and copies every column the form holds; it turns the message
 * expiry date into seconds. populateDynaForm reverses this, building one form per stored payload
 * row and formatting the seconds back into a date string. Uploads go through uploadFile, which
 * refuses any name that isServerExecutable flags and writes the rest under an osxfiles directory.
 * Both validation methods accept every input.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

public class MacFormBean extends DefaultFormBean implements FormBeanIfc {

    private static Logger logger = Logger.getLogger(MacFormBean.class.getName());
    
    @Override
    public DynaActionForm initializeBean() throws SyMException {
        return this;
    }

    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {

        try {

            // Forms are paired with ConfigData rows by position, so the n-th form supplies the
            // payload for the n-th row and the array needs at least as many entries as there are
            // rows.
            Iterator iterator = dataObject.getRows("ConfigData");
            // When SAVE_COLLNAS_TEMPLATE is true, font and icon uploads are skipped, but the file
            // name columns are still copied into the row.
            Boolean isUserDefTemplate = (Boolean) multipleConfigForm.get("SAVE_COLLNAS_TEMPLATE");
            int rowCount = 0;

            while (iterator.hasNext()) {

                DynaActionForm dynaForm = dynaActionForm[rowCount++];
                String tableName = (String) dynaForm.get("TABLE_NAME");
                if (tableName != null) {
                    Row configDataRow = (Row) iterator.next();
                    // The payload row's table comes from the form's TABLE_NAME, and that table's
                    // column list decides which form properties are copied.
                    Row payloadRow = new Row(tableName);
                    payloadRow.set("CONFIG_DATA_ID", configDataRow.get("CONFIG_DATA_ID"));
                    String columnName = null;
                    Object columnValue = null;
                    List columns = payloadRow.getColumns();
                    for (int j = 0; j < columns.size(); j++) {
                        columnName = (String) columns.get(j);
                        columnValue = dynaForm.get(columnName);
                        // Columns the form leaves null are skipped, so they keep the new row's
                        // default.
                        if (columnName != null && columnValue != null) {
                            if (columnName.equalsIgnoreCase("CONFIG_DATA_ID")) {
                                // already taken from the ConfigData row
                                columnName = columnName + "";
                            } else if (columnName.equalsIgnoreCase("FONT_FILE_NAME")) {
                                if (!isUserDefTemplate) {
                                    // rowCount has already been incremented, so the form at array
                                    // index 0 reads its upload from FONTS_OSX[1].FILE_UPLOAD.
                                    FormFile file = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(dynaForm, null, "FONTS_OSX[" + rowCount + "].FILE_UPLOAD");
                                    uploadFile(file, "fonts");
                                }
                                payloadRow.set(columnName, columnValue);
                            } else if (columnName.equalsIgnoreCase("ICON_FILE_NAME")) {
                                if (!isUserDefTemplate) {
                                    FormFile file = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(dynaForm, null, "WEBCLIPS_OSX[" + rowCount + "].FILE_UPLOAD");
                                    uploadFile(file, "webclips");
                                }
                                payloadRow.set(columnName, columnValue);
                            } else if (columnName.equalsIgnoreCase("MSG_EXEC_EXP_TIME")) {
                                Object value = dynaForm.get(columnName);
                                String expTime = (String) value;
                                Long dt = 0L;
                                // An empty or "0" expiry means no expiry, and the column is left
                                // unset instead of being written as zero.
                                if (expTime != null && !expTime.equals("0") && !expTime.equals("")) {
                                    // stored in seconds
                                    long dattim = DateTime.dateInLong(expTime, "dd MMM yyyy, HH:mm:ss");
                                    // Milliseconds become whole seconds: a value parsed as
                                    // 1,700,000,000,123 ms is stored as 1,700,000,000, and the
                                    // sub-second part is dropped.
                                    dattim = dattim / 1000L;
                                    dt = dattim;
                                    payloadRow.set(columnName, dt);
                                }
                            } else {
                                payloadRow.set(columnName, columnValue);
                            }
                        }
                    }
                    // The payload is added to the same DataObject that is returned, next to the
                    // ConfigData row it references through CONFIG_DATA_ID.
                    dataObject.addRow(payloadRow);
                }
            }

            return dataObject;

        } catch (Exception exp) {
            exp.printStackTrace();
            // Any failure, including a parse error on the expiry string, is rethrown as
            // SyMException code 1002 carrying the cause of the caught exception.
            throw new SyMException(1002, exp.getCause());
        }
    }

    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
        // Stays null, and is returned as null, when the DataObject is empty or the configuration
        // has no table name.
        DynaActionForm[] multiBean = null;
        try {
            if (!dataObject.isEmpty()) {
                // Only the first ConfigData row is used to find the configuration name, and that
                // name's form template supplies TABLE_NAME; all payload rows are then read from
                // that one table.
                Row configDataRow = dataObject.getRow("ConfigData");
                Integer configID = (Integer) configDataRow.get("CONFIG_ID");
                String configName = SYMConfigUtil.getConfigName(configID);
                DynaActionForm singleConfigForm = SYMConfigUtil.getDynaActionForm(configName);
                String tableName = (String) singleConfigForm.get("TABLE_NAME");
                if (tableName != null && !tableName.isEmpty()) {
                    int size = dataObject.size(tableName);
                    Iterator iterator = dataObject.getRows(tableName);
                    // Sized to the table's row count, and each slot is filled in iteration order
                    // with a new form for the same configuration.
                    multiBean = new DynaActionForm[size];
                    int rowCount = 0;
                    while(iterator.hasNext()){
                        DynaActionForm dynaForm = multiBean[rowCount];
                        if(dynaForm == null){
                           dynaForm = SYMConfigUtil.getDynaActionForm(configName);
                        }
                        String columnName = null;
                        Object columnValue = null;
                        Row payloadRow = (Row)iterator.next();
                        List columns = payloadRow.getColumns();
                        for(int i=0;i<columns.size();i++)
                        {
                            columnName = (String)columns.get(i);
                            columnValue = payloadRow.get(columnName);
                            if(columnName != null && columnValue != null){
                                if(columnName.equals("MSG_EXEC_EXP_TIME")) {
                                        // Stored seconds are multiplied by 1000 before formatting,
                                        // the inverse of getDataObject; a stored 0 is shown as
                                        // "0", which getDataObject reads back as no expiry.
                                        long datetime = (Long) payloadRow.get(columnName);
                                        String dateTime = Long.toString(0);
                                        if(datetime != 0L ){
                                            datetime = datetime*1000;
                                            dateTime = DateTime.longdateToString(datetime, "dd MMM yyyy, HH:mm:ss");
                                        }
                                        dynaForm.set(columnName,dateTime);
                                    }
                                    else{
                                        dynaForm.set(columnName,columnValue);
                                    }
                            }
                        }
                        multiBean[rowCount]=dynaForm;
                        rowCount++;
                    }
                }
            }
            return multiBean;
        } catch (Exception exp) {
            exp.printStackTrace();
            throw new SyMException(1002,exp.getCause());
        }    }

    @Override
    public Vector validateBean(DynaActionForm dynaForm) {
        Vector validationDetails = null;
        return validationDetails;
    }

    
    
    @Override
	public boolean validateBean(DynaActionForm[] dynaActionForms) {
		return true;
	}

    /**
     * Returns true only when the whole stream was copied; a null file, an empty or rejected name,
     * or an I/O error gives false.
     */
    private boolean uploadFile(FormFile file, String type) {
        if (file != null && !file.getFileName().equals("")) {
            int c = 0, br = 0;
            int BUF_LEN = 1024;
            byte[] bufr = new byte[BUF_LEN];
            FileOutputStream fos = null;
            InputStream stream = null;
            BufferedInputStream bis = null;
            String completeFilePath = null;
            boolean fileUploaded = false;
            // keep only the last path element so the upload stays inside the target directory
            String fileName = new File(file.getFileName()).getName();
            // The check runs on the stripped name, because that is the name written to disk.
            if (isServerExecutable(fileName)) {
                logger.log(Level.WARNING, "{0} - File type not allowed for osxconfig upload.", fileName);
                return false;
            }
            try {

                stream = file.getInputStream();
                // The path is relative to the working directory, giving
                // ../webapps/DesktopCentral/osxfiles/ followed by fonts or webclips.
                String filePath = ".." + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "osxfiles" + File.separator;
                File fontsPath = new File(filePath + "fonts");
                File webclipsPath = new File(filePath + "webclips");
                File directoryPath;
                // Any type other than "fonts" is written to the webclips directory.
                if (type.equals("fonts")) {
                    directoryPath = fontsPath;
                } else {
                    directoryPath = webclipsPath;
                }
                if (!directoryPath.exists()) {
                    directoryPath.mkdirs();
                }
                completeFilePath = directoryPath + File.separator + fileName;
                // An existing file with the same name is overwritten.
                fos = new FileOutputStream(completeFilePath);
                bis = new BufferedInputStream(stream, BUF_LEN);
                // Copies in 1024-byte chunks and writes only the c bytes each read returned, so a
                // short last chunk is not padded; br keeps the running total.
                while ((c = bis.read(bufr, 0, BUF_LEN)) != -1) {
                    fos.write(bufr, 0, c);
                    br += c;
                }
                fos.flush();
                fileUploaded = true;
                logger.log(Level.INFO, "{0} - File uploaded successfully.", fileName);
            } catch (Exception e) {
            	fileUploaded = false;
                logger.log(Level.WARNING, "Exception while uploading File of osxconfig", e);
            } finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // others close.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Exception closing FileOutputStream fos", e.getMessage());
                }
                try {
                    if (bis != null) {
                        bis.close();
                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Exception closing BufferedInputStream bis", e.getMessage());
                }
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Exception closing InputStream stream", e.getMessage());
                }
            }
            return fileUploaded;
        } else {
            return false;
        }
    }

    private static boolean isServerExecutable(String fileName) {
        // The name is lower-cased and trailing dots and whitespace are stripped before the check,
        // so "page.JSP. " becomes "page.jsp" and is rejected; a colon anywhere in the name also
        // rejects it.
        String name = fileName.toLowerCase(Locale.ENGLISH).replaceAll("[\\s.]+$", "");
        return name.contains(":") || name.endsWith(".jsp") || name.endsWith(".jspx") || name.endsWith(".jspf")
                || name.endsWith(".jsw") || name.endsWith(".jsv");
    }
}
