/*
 * Converts between a Struts custom script form and the persistence rows that store that
 * configuration. getDataObject takes the ConfigData row already in the DataObject and adds a
 * CustomScriptConfig row. Depending on SCRIPT_OPERATION, it also adds a ScriptFileConfig or
 * ScriptCommandConfig row, a credential mapping row and ScriptConfigDependencyFiles rows. Newly
 * uploaded dependency files are first written to disk by saveDependencyFiles, and paths the form
 * already holds are checked by isStoredDependencyPath. populateDynaForm reverses this into a fresh
 * form: it decrypts values stored with ENC_TYPE 8, turns stored seconds back into a date string
 * and shows "None" as "--".
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.common.DCActionsUtil;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;
import com.adventnet.sym.server.config.ConfigConstants;

public class CustomScriptFormBean extends DefaultFormBean {
       private static Logger out = Logger.getLogger(CustomScriptFormBean.class.getName());

        @Override
        public DynaActionForm initializeBean() throws SyMException {
                return this;
        }

    /**
     * Needs a DataObject that already holds a ConfigData row; only the first form in the array is
     * read. Rows are added to the DataObject passed in, and that same object is returned.
     */
    @Override
    public DataObject getDataObject(final DynaActionForm multipleConfigForm, final DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        DynaActionForm dynaForm = dynaActionForm[0];

        try {
            Row configData = dataObject.getFirstRow("ConfigData");
            Object configDataID = configData.get("CONFIG_DATA_ID");
            Object configID = configData.get("CONFIG_ID");

            out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[]{configDataID});

            Row configRow = new Row("CustomScriptConfig");
            configRow.set("CONFIG_DATA_ID", configDataID);
            // The cast unboxes the value, so SCRIPT_OPERATION must be set on the form; this
            // operation value picks which detail rows are built below.
            int operation = (Integer) dynaForm.get("SCRIPT_OPERATION");
            Object invocation = dynaForm.get("INVOCATION_SCHEDULE");
            // A null or empty schedule is stored as "None", and populateDynaForm shows that value
            // as "--".
            if (invocation == null || ((String) invocation).length() == 0) {
                invocation = "None";
            }
            configRow.set("INVOCATION_SCHEDULE", invocation);
            configRow.set("SCRIPT_OPERATION", dynaForm.get("SCRIPT_OPERATION"));
            configRow.set("SCRIPT_EXEC_TYPE", dynaForm.get("SCRIPT_EXEC_TYPE"));
            configRow.set("SCRIPT_EXEC_COUNT", dynaForm.get("SCRIPT_EXEC_COUNT"));
            // "0" or an empty string leaves the column unset. Otherwise the date is parsed to
            // milliseconds and stored in seconds: for example, a parsed 1,700,000,000,000 ms is
            // stored as 1,700,000,000. populateDynaForm multiplies it back by 1000.
            Object value = dynaForm.get("SCRIPT_EXEC_EXP_TIME");
            String expTime = (String) value;
            if ((expTime != null) && !expTime.equals("0") && !expTime.equals("")) {
                long dattim = DateTime.dateInLong(expTime, "dd MMM yyyy, HH:mm:ss");
                dattim /= 1000;
                configRow.set("SCRIPT_EXEC_EXP_TIME", dattim);
            }
                        
            // Operation 1 stores a SCRIPT_ID, which populateDynaForm looks up in ScriptRepo to get
            // the script name.
            if (operation == 1) {
                Row fileConfigRow = new Row("ScriptFileConfig");
                fileConfigRow.set("CONFIG_DATA_ID", configRow.get("CONFIG_DATA_ID"));
                fileConfigRow.set("SCRIPT_ID", dynaForm.get("SCRIPT_ID"));
                String script_arg = dynaForm.get("SCRIPT_ARGS").toString();
                int encType = 0;
                // ENC_TYPE records whether SCRIPT_ARGS holds ciphertext (8) or plain text (0).
                // populateDynaForm decrypts only when it reads 8, so the two columns must be set
                // together.
                if (!script_arg.isEmpty() && configID == Integer.valueOf(ConfigConstants.CUSTOM_SCRIPT)) {
                    script_arg = ApiFactoryProvider.getCryptoAPI().encrypt(script_arg, Integer.valueOf(8));
                    encType = 8;
                }
                fileConfigRow.set("SCRIPT_ARGS", script_arg);
                // EXIT_CODE is written as 0 here, so the accepted exit codes travel only in
                // SCRIPT_MUL_EXIT_CODE.
                fileConfigRow.set("EXIT_CODE", 0);
                fileConfigRow.set("SCRIPT_MUL_EXIT_CODE", dynaForm.get("SCRIPT_MUL_EXIT_CODE"));
                fileConfigRow.set("ENC_TYPE", encType);
                dataObject.addRow(fileConfigRow);
            } else if (operation == 4) {
                Row cmdConfigRow = new Row("ScriptCommandConfig");
                cmdConfigRow.set("CONFIG_DATA_ID", configRow.get("CONFIG_DATA_ID"));
                String cmdLine = dynaForm.get("COMMAND_LINE").toString();
                int encType = 0;
                // Same scheme as the script-file branch: ENC_TYPE 8 marks an encrypted
                // COMMAND_LINE and 0 a plain one.
                if (!cmdLine.isEmpty() && configID == Integer.valueOf(ConfigConstants.CUSTOM_SCRIPT)) {
                    cmdLine = ApiFactoryProvider.getCryptoAPI().encrypt(cmdLine, Integer.valueOf(8));
                    encType = 8;
                }
                cmdConfigRow.set("COMMAND_LINE", cmdLine);
                cmdConfigRow.set("EXIT_CODE", 0);
                cmdConfigRow.set("SCRIPT_MUL_EXIT_CODE", dynaForm.get("SCRIPT_MUL_EXIT_CODE"));
                cmdConfigRow.set("ENC_TYPE", encType);
                dataObject.addRow(cmdConfigRow);
            }

            // Run-as, logging, UI and dependency-file settings are written only for operations 1
            // and 4; other operations get just the base CustomScriptConfig row.
            if (operation == 1 || operation == 4) {
                int runas_option = (Integer) dynaForm.get("USE_CREDENTIALS"); 
                configRow.set("USE_CREDENTIALS", runas_option);
                // Run-as option 3 is the only one that adds a ConfigDataCredMapping row, and
                // populateDynaForm reads CREDENTIAL_ID back from it under the same condition.
                if (runas_option == 3) {
                    Long credential_id = (Long)dynaForm.get("CREDENTIAL_ID");
                    Row credRow = new Row ("ConfigDataCredMapping");
                    credRow.set("CONFIG_DATA_ID", configRow.get("CONFIG_DATA_ID"));
                    credRow.set("CREDENTIAL_ID",credential_id);
                    dataObject.addRow(credRow);
                }
                // The form's booleans are stored as 1 and 0; populateDynaForm treats only 1 as
                // true.
                if((Boolean) dynaForm.get("ENABLE_LOGGING")) {
                    configRow.set("ENABLE_LOGGING", 1);
                } else {
                    configRow.set("ENABLE_LOGGING", 0);
                }
                if((Boolean) dynaForm.get("SHOW_SCRIPT_UI")) {
                    configRow.set("SHOW_SCRIPT_UI", 1);
                } else {
                    configRow.set("SHOW_SCRIPT_UI", 0);
                }

                // These are paths that were saved before and sent back by the form. Each non-empty
                // one must pass isStoredDependencyPath, otherwise the whole save fails. Null or
                // empty entries are skipped.
                String[] filePaths = (String[]) dynaForm.get("FILE_PATHS");
                
                if(filePaths!=null){
                    for (int i = 0; i < filePaths.length; i++) {
                        if(filePaths[i] != null && !filePaths[i].equals("")){
                            if (!isStoredDependencyPath(filePaths[i])) {
                                throw new SyMException(1001, "Invalid dependency file path", null);
                            }
                            Row depFileRow = new Row("ScriptConfigDependencyFiles");
                            depFileRow.set("CONFIG_DATA_ID",configDataID);
                            depFileRow.set("FILE_URL",filePaths[i]);
                            dataObject.addRow(depFileRow);
                        }
                    }
                }
                
                // New uploads are written to disk only after every existing path has passed the
                // check, so a rejected path throws before any file is stored.
                String[] filePathsList = saveDependencyFiles(dynaForm);
                for (int i = 0; i < filePathsList.length; i++) {
                        
                            Row depFileRow = new Row("ScriptConfigDependencyFiles");
                            depFileRow.set("CONFIG_DATA_ID",configDataID);
                            depFileRow.set("FILE_URL",filePathsList[i]);
                            dataObject.addRow(depFileRow);
                                               
                }
            }
         
            // The CustomScriptConfig row is added last. If an exception is thrown above, child
            // rows added so far remain in the DataObject, but this row does not.
            dataObject.addRow(configRow);
            out.log(Level.FINEST, "ScriptConfig Row constructed...");
        }
        catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while constructing DO for Custom Script.", (Throwable)ex);
            throw new SyMException(1001, (Throwable)ex);
        }
        out.log(Level.INFO, "Config DO constructed for Custom Script...");
        return dataObject;
    }

    /**
     * Returns the DataObject with no rows changed.
     */
    @Override
    public DataObject getModifiedDO(final DynaActionForm multipleConfigForm, final DynaActionForm[] dynaActionForm, final DataObject dataObject) throws SyMException {
        return dataObject;
    }

    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
        String beanName = this.getDynaClass().getName();
        DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(beanName);
        try {
            if(dataObject.containsTable("CustomScriptConfig")) {
                int configId = (int) dataObject.getFirstValue("ConfigData", "CONFIG_ID");
                Row configRow = dataObject.getFirstRow("CustomScriptConfig");
                int operation = (int) configRow.get("SCRIPT_OPERATION");
                dynaForm.set("SCRIPT_OPERATION", operation);
                if (operation == 1) {
                    if (dataObject.containsTable("ScriptFileConfig")) {
                        Row fileConfigRow = dataObject.getFirstRow("ScriptFileConfig");
                        long scriptID = (long) fileConfigRow.get("SCRIPT_ID");
                        // ENC_TYPE is parsed through toString, so any numeric column type compares
                        // against 8 here.
                        long encTypeFileConfig = Long.parseLong(fileConfigRow.get("ENC_TYPE").toString());
                        dynaForm.set("SCRIPT_ID", scriptID);
                        String scriptArg = fileConfigRow.get("SCRIPT_ARGS").toString();
                                           
                        if (!scriptArg.isEmpty() && configId == ConfigConstants.CUSTOM_SCRIPT && encTypeFileConfig == 8) {
                            scriptArg = ApiFactoryProvider.getCryptoAPI().decrypt(scriptArg, (Integer) fileConfigRow.get("ENC_TYPE"));
                        }
                        
                        dynaForm.set("SCRIPT_ARGS", scriptArg);
                        // A non-zero EXIT_CODE takes precedence and is shown as text in
                        // SCRIPT_MUL_EXIT_CODE; for example, EXIT_CODE 2 becomes "2". The form's
                        // EXIT_CODE is then reset to 0, which matches what getDataObject writes.
                        int exitCode = (int) fileConfigRow.get("EXIT_CODE");
                        if (exitCode != 0) {
                            dynaForm.set("SCRIPT_MUL_EXIT_CODE", Integer.toString(exitCode));
                        } else {
                            dynaForm.set("SCRIPT_MUL_EXIT_CODE", fileConfigRow.get("SCRIPT_MUL_EXIT_CODE"));
                        }                  
                        dynaForm.set("EXIT_CODE", 0);
                        // SCRIPT_ID values 0 and -1 skip the repository lookup. If no ScriptRepo
                        // row is found, SCRIPT_NAME is left unset.
                        if (scriptID != 0 && scriptID != -1) {
                            Row repoRow = DBUtil.getRowFromDB("ScriptRepo", "SCRIPT_ID",scriptID);
                            if(repoRow!=null){
                            dynaForm.set("SCRIPT_NAME",repoRow.get("SCRIPT_NAME") );
                            }
                        }
                    }
                } else if (operation == 4) {
                    if (dataObject.containsTable("ScriptCommandConfig")) {
                        Row cmdConfigRow = dataObject.getFirstRow("ScriptCommandConfig");
                        String cmdLine = cmdConfigRow.get("COMMAND_LINE").toString();
                        long encTypeCmdConfig = Long.parseLong(cmdConfigRow.get("ENC_TYPE").toString());
                        
                        if (!cmdLine.isEmpty() && configId == ConfigConstants.CUSTOM_SCRIPT && encTypeCmdConfig == 8) {
                            cmdLine = ApiFactoryProvider.getCryptoAPI().decrypt(cmdLine, (Integer) cmdConfigRow.get("ENC_TYPE"));
                        }
                        dynaForm.set("COMMAND_LINE", cmdLine);
                        
                        int exitCode = (int) cmdConfigRow.get("EXIT_CODE");
                        if (exitCode != 0) {
                            dynaForm.set("SCRIPT_MUL_EXIT_CODE", Integer.toString(exitCode));
                        } else {
                            dynaForm.set("SCRIPT_MUL_EXIT_CODE", cmdConfigRow.get("SCRIPT_MUL_EXIT_CODE"));
                        }
                        dynaForm.set("EXIT_CODE", 0);
                    }
                }
                if (operation == 1 || operation == 4) {
                    int runas_option = (int) configRow.get("USE_CREDENTIALS");
                    dynaForm.set("USE_CREDENTIALS", runas_option);
                    if (runas_option == 3) {
                        // The credential is taken from the first mapping row, and its display name
                        // is resolved for the form.
                        Long credential_id = (Long)dataObject.getFirstValue("ConfigDataCredMapping","CREDENTIAL_ID");
                        dynaForm.set("CREDENTIAL_ID",credential_id);
                        dynaForm.set("CREDENTIAL_NAME",SYMConfigUtil.getCredentialDisplayValue(credential_id));
                    }
                    if((int) configRow.get("ENABLE_LOGGING") == 1) {
                        dynaForm.set("ENABLE_LOGGING", true);
                    } else {
                        dynaForm.set("ENABLE_LOGGING", false);
                    }
                    if((int) configRow.get("SHOW_SCRIPT_UI") == 1) {
                        dynaForm.set("SHOW_SCRIPT_UI", true);
                    } else {
                        dynaForm.set("SHOW_SCRIPT_UI", false);
                    }
                   if(dataObject.containsTable("ScriptConfigDependencyFiles"))
                   {
                    // Both arrays are sized by the table's row count and filled in iteration
                    // order. Each name is the last path element, so a stored "deps/run.bat" gives
                    // the name "run.bat" and the full path "deps/run.bat".
                    Iterator iter = dataObject.getRows("ScriptConfigDependencyFiles");
                        int size = dataObject.size("ScriptConfigDependencyFiles");
                        int count = 0;
                        String fileNamesArray[]=new String[size];
                        String filePathsArray[]=new String[size];
                        while(iter.hasNext()) {
                            Row depFileRow = (Row) iter.next();
                            String filePath = (String) depFileRow.get("FILE_URL");
                            File file = new File(filePath);
                            String fileName = file.getName();
                            fileNamesArray[count]=fileName;
                            filePathsArray[count]=filePath;
                            count++;  
                        }
                        dynaForm.set("FILE_NAMES",fileNamesArray);
                        dynaForm.set("FILE_PATHS",filePathsArray);
                    }
                    dynaForm.set("INVOCATION_SCHEDULE", configRow.get("INVOCATION_SCHEDULE"));
                    Object invocation = dynaForm.get("INVOCATION_SCHEDULE");
                    // Reverses the "None" placeholder written by getDataObject so the form shows
                    // "--".
                    if(invocation.equals("None")){
                        dynaForm.set("INVOCATION_SCHEDULE", "--");
                    }  
                    dynaForm.set("SCRIPT_EXEC_TYPE", configRow.get("SCRIPT_EXEC_TYPE"));
                    dynaForm.set("SCRIPT_EXEC_COUNT", configRow.get("SCRIPT_EXEC_COUNT"));
                    // Seconds are turned back into milliseconds before formatting. A stored 0
                    // becomes "0", which getDataObject treats as having no expiry.
                    long datetime = (long)configRow.get("SCRIPT_EXEC_EXP_TIME");
                    String dateTime = "0";
                    if(datetime != 0){
                        datetime = datetime*(long)1000;
                        dateTime = DateTime.longdateToString(datetime, "dd MMM yyyy, HH:mm:ss");
                    }                
                    dynaForm.set("SCRIPT_EXEC_EXP_TIME", dateTime);
                }
            }
        } catch (Exception ex) {
            out.log(Level.WARNING, "Caught exception while constructing DO for Custom Script.", (Throwable)ex);
            throw new SyMException(1001, (Throwable)ex);
        }
        DynaActionForm[] multiFormBean = new DynaActionForm[1];
        multiFormBean[0] = dynaForm;
        out.log(Level.INFO, "Populated Custom Script FormBean...");
        return multiFormBean;
    }

    /**
     * Returns null.
     */
    @Override
    public Vector validateBean(DynaActionForm dynaForm) {
        return null;
    }

    /**
     * Always returns true, so no form array is rejected here.
     */
    @Override
    public boolean validateBean(final DynaActionForm[] dynaActionForm) {
        return true;
    }

    @Override
    public Properties getBeanProps(DynaActionForm dynaForm) {
        return null;
    }
     /**
      * Stores each uploaded dependency file in its own folder and returns the stored paths in
      * upload order; the result is an empty array when nothing was uploaded. Slots whose upload
      * lookup fails are logged and skipped, as are slots with no file name. A rejected name or a
      * failed store throws at once, and files already stored for earlier slots stay on disk.
      */
     private String[] saveDependencyFiles(DynaActionForm dynaForm) throws SyMException{
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        ArrayList<String> filesList = new ArrayList<>(); 
        String formName = dynaForm.getDynaClass().getName();
        DynaActionForm[] fileForm = (DynaActionForm[]) dynaForm.get("DEPENDENCY_FILES");
        for(int i=0;i<fileForm.length;i++)
        {
            FormFile file = null;
            try {
                // Each slot is addressed by its indexed property name; for example, slot 2 of form
                // "F" is looked up as "F[0].DEPENDENCY_FILES[2].FILE_UPLOAD".
                file = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(fileForm[i], null, formName+"[0].DEPENDENCY_FILES["+i+"].FILE_UPLOAD");
            } catch (Exception ex) {
                Logger.getLogger(CustomScriptFormBean.class.getName()).log(Level.SEVERE, null, ex);
            }
           
            if (file != null && file.getFileName() != null && !file.getFileName().equals("")) {
                String filename = file.getFileName();
                // The folder name includes the current time in milliseconds, so each file gets a
                // separate folder.
                String directory = ConfigurationUtil.getInstance().getFileFolderAbsaluteDir(customerID, "scriptcfg-"+String.valueOf(System.currentTimeMillis()));
                // The name is checked before anything is written, so a name that resolves outside
                // the new folder stores nothing.
                if (!isFileInDirectory(directory, filename)) {
                    throw new SyMException(1001, "Invalid dependency file name", null);
                }
                
                // Short pause so the next file gets a folder with a different timestamp
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException ex) {
                    out.log(Level.WARNING, "Exception while saving files", ex);
                }
                
                boolean status = new FileUploadUtil().storeFormFile(file, directory);
                if (!status) {
                    throw new SyMException(1001, "Dependency files not uplaoded properly", null);
                }
                // The returned path is the folder string with the file name appended directly.
                String desnFile = directory + filename;
                filesList.add(desnFile);
                // The temporary upload copy is removed only after the store has succeeded.
                DCActionsUtil.deleteTempFileIfExist(file);
            }
            
        }

        Object[] objectArray = filesList.toArray();
        // Copies the list's Object[] into a String[] of the same length.
        String[] filenames = Arrays.copyOf(objectArray, objectArray.length, String[].class);
        
        return filenames;
     }

     /**
      * Returns true only when the file's canonical parent is exactly the canonical folder. So
      * "a.txt" passes, while "sub/a.txt" and "../a.txt" fail. A path that cannot be resolved also
      * fails.
      */
     private static boolean isFileInDirectory(String directory, String fileName) {
        try {
            File base = new File(directory).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException ex) {
            out.log(Level.WARNING, "Unable to resolve dependency file path", ex);
            return false;
        }
     }

     /**
      * Returns true only when filePath, read as CustomScriptConfigHandler reads a stored FILE_URL
      * (a path outside the temp and client data folders is taken as relative to the latter), lies
      * inside the customer's temp folder or client data folder.
      */
     private static boolean isStoredDependencyPath(String filePath) {
        try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            String tempDir = DCMetaDataUtil.getInstance().getDCTempDirectory(customerID);
            String parentDir = DCMetaDataUtil.getInstance().getClientDataParentDir();
            // This is a substring test, not a prefix test. A path mentioning neither folder is
            // treated as relative to the client data parent folder.
            if (!filePath.contains(tempDir) && !filePath.contains(parentDir)) {
                filePath = parentDir + File.separator + filePath;
            }
            // Canonical resolution removes ".." steps before the check, and Path.startsWith
            // compares whole name elements rather than characters.
            Path path = new File(filePath).getCanonicalFile().toPath();
            return path.startsWith(new File(tempDir).getCanonicalFile().toPath())
                    || path.startsWith(new File(DCMetaDataUtil.getInstance().getClientDataDir(customerID)).getCanonicalFile().toPath());
        } catch (Exception ex) {
            out.log(Level.WARNING, "Unable to resolve dependency file path", ex);
            return false;
        }
     }
}
