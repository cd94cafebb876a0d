/*
 * Converts between a list of shortcut sub-forms and ShortcutConfig rows for one ConfigData record;
 * operation 1 adds a ShortcutPropsConfig row of target details. getDataObject walks the submitted
 * forms in order and stores an uploaded icon through getLocalFileURL and getApplicationDir.
 * populateDynaForm rebuilds one form per stored ShortcutConfig row. getModifiedDO returns the data
 * object as given. validateBean checks the mandatory fields of a single form, and getBeanProps
 * flattens a form into string properties.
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
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

public class ShortcutFormBean extends DefaultFormBean{
	String className = ShortcutFormBean.class.getName();
    Logger out = Logger.getLogger(className);
    @Override
    public DynaActionForm initializeBean(){
        return this;
    }
    
    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException{
        // The outer catch rethrows the SyMException thrown below and wraps any other failure
        // in a SyMException, so the caller never receives a partially filled data object.
        try{
            // Sub-forms are processed in array order. The index k also builds the name of the
            // uploaded icon field, "SHORTCUT[k].ICON_FILE", and the name of the icon folder.
            for(int k=0;k<dynaActionForm.length;k++){
                DynaActionForm dynaForm = dynaActionForm[k];
                try{ 
                
                    // Every shortcut row is keyed by the same ConfigData record.
                    Row configData = dataObject.getFirstRow("ConfigData");
                    Object configDataID = configData.get("CONFIG_DATA_ID");
                    out.log( Level.FINEST,"Constructing config DO for configData with ID {0}", new Object[]{configDataID});

                    Row nonReg = new Row("ShortcutConfig");

                    nonReg.set("CONFIG_DATA_ID",configDataID);
                    nonReg.set("SC_NAME",dynaForm.get("SC_NAME"));
                	// SC_LOCATION is read through toString and parsed, so it must hold a decimal
                	// integer; only location 27 also stores CUSTOM_LOCATION_PATH.
                	String location=dynaForm.get("SC_LOCATION").toString();
                    nonReg.set("SC_LOCATION",Integer.parseInt(location));
                	if(location.equals("27")){
                		nonReg.set("CUSTOM_LOCATION_PATH", dynaForm.get("CUSTOM_LOCATION_PATH"));
                	}
                    nonReg.set("SC_OPERATION",dynaForm.get("SC_OPERATION"));
                    nonReg.set("SC_TYPE",dynaForm.get("SC_TYPE"));
                    dataObject.addRow(nonReg);
                    out.log( Level.FINEST,"ShortcutConfig Row constructed...");

                    // Only operation 1 gets a ShortcutPropsConfig row with target, arguments,
                    // icon, key and window options; other operations store only the ShortcutConfig
                    // row.
                    int operation = (Integer)dynaForm.get("SC_OPERATION");

                    if(operation == 1) {
                        Row shortCutRow = new Row("ShortcutPropsConfig");
                        // SC_CONFIG_ID is read from the ShortcutConfig row after addRow, and that
                        // value links the details row to its shortcut.
                        shortCutRow.set("SC_CONFIG_ID",nonReg.get("SC_CONFIG_ID"));
                        shortCutRow.set("SC_TARGET",dynaForm.get("SC_TARGET"));
                        shortCutRow.set("SC_TARGET_ARGS",dynaForm.get("SC_TARGET_ARGS"));
                        shortCutRow.set("START_IN_FOLDER",dynaForm.get("START_IN_FOLDER"));
                        shortCutRow.set("SC_COMMENT",dynaForm.get("SC_COMMENT"));
                        String fileURL = "";
                        
                        String icon_file = (String)dynaForm.get("ICON_NAME");
                        // An empty ICON_NAME stores an empty icon. When the collection is being
                        // saved as a template, the existing ICON_FILE_PATH is kept. Otherwise a
                        // newly uploaded file is stored and its path is saved, falling back to
                        // ICON_FILE_PATH when nothing was uploaded.
                        if(icon_file.equals("")) {
                            shortCutRow.set("ICON_NAME",fileURL);
                        }
                        else{
                            Boolean isUserDefTemplate=(Boolean) multipleConfigForm.get("SAVE_COLLNAS_TEMPLATE");
                            if(isUserDefTemplate){
                                shortCutRow.set("ICON_NAME",dynaForm.get("ICON_FILE_PATH"));
                            }else{
                                FormFile iconFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(dynaForm,null, "SHORTCUT"+"["+k+"]"+".ICON_FILE");
                                if(iconFile != null && !iconFile.getFileName().equals("")) {
                                    Long customerID = (Long)multipleConfigForm.get("CUSTOMER_ID");
                                    long sysCurrentTime = System.currentTimeMillis();
                                    // For k 1, customer 5 and time 1000, the folder is
                                    // "shortcutcfg-1-1000", and getApplicationDir places it at
                                    // <server.home>/dc-temp/5/shortcutcfg-1-1000/.
                                    String folderName="shortcutcfg"+"-"+k+"-"+String.valueOf(sysCurrentTime);
                                    String urlFromBean = getLocalFileURL(iconFile, customerID,folderName);
                                    // If storing fails, getLocalFileURL returns null and ICON_NAME
                                    // is saved as the empty string.
                                    if(urlFromBean != null) {
                                        fileURL=urlFromBean;
                                    }
                                    shortCutRow.set("ICON_NAME",fileURL);
                                    DCActionsUtil.deleteTempFileIfExist(iconFile);
                                }
                                else {
                                    shortCutRow.set("ICON_NAME",dynaForm.get("ICON_FILE_PATH"));
                                }
                            }
                        }

                        shortCutRow.set("SC_KEY",dynaForm.get("SC_KEY"));
                        shortCutRow.set("RUN_WINDOW",dynaForm.get("RUN_WINDOW"));

                        shortCutRow.set("OVERWRITE",dynaForm.get("OVERWRITE"));
                        shortCutRow.set("RUN_AS_ADMIN",dynaForm.get("RUN_AS_ADMIN"));

                        dataObject.addRow(shortCutRow);
                        out.log( Level.FINEST,"ShortcutPropsConfig Row constructed...");
                    }
                }catch(DataAccessException e){
                    out.log( Level.WARNING,"Caught exception while constructing DO for Shortcut Configuration.",e);
                    throw new SyMException(1001,e);
                }
            }
            out.log( Level.INFO,"Config DO constructed for Shortcut Configuration...");
        }catch(SyMException e){
            throw e;
        }catch(Exception e){
            e.printStackTrace();
            throw new SyMException(1001,e);
        }
        return dataObject;
    }
    
    @Override
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject){
        return dataObject;
    }
    
    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException{
        DynaActionForm[] multiFormBean = null;
        // Each rebuilt form uses the same form definition name as this bean.
        DynaClass dynaClass = getDynaClass();
        String formName = dynaClass.getName();
        try{
            
            //Dividing to sub configuration
            int size = dataObject.size("ShortcutConfig");
            // A negative count is clamped to zero, giving an empty array.
            if(size < 0){
                size = 0;
            }
            multiFormBean = new DynaActionForm[size];
            Iterator iterator;
            Row row;

            // size is reused as the write index, one array slot per ShortcutConfig row in
            // iteration order.
            size = 0;
            
            iterator = dataObject.getRows("ShortcutConfig");
            while(iterator.hasNext()) {
                    
                DynaActionForm dynaForm= SYMConfigUtil.getDynaActionForm(formName);
                
                row =(Row) iterator.next();

                Object scConfigID = row.get("SC_CONFIG_ID");
                dynaForm.set("SC_NAME",row.get("SC_NAME"));
                
                String location=row.get("SC_LOCATION").toString();
                dynaForm.set("SC_LOCATION",Integer.parseInt(location));
                // CUSTOM_LOCATION_PATH is read only for location 27, matching how getDataObject
                // stored it; its toString requires a non-null value there.
                if(location.equals("27")){
                    dynaForm.set("CUSTOM_LOCATION_PATH", row.get("CUSTOM_LOCATION_PATH").toString());
                }
                dynaForm.set("SC_OPERATION",row.get("SC_OPERATION"));
                dynaForm.set("SC_TYPE",row.get("SC_TYPE"));
                out.log(Level.FINEST,"Properties constructed from the ShortcutConfig");
                int operation = (Integer)row.get("SC_OPERATION");
                if(operation == 1) {
                    // The details row is found by looking up a key row holding the shortcut's
                    // SC_CONFIG_ID, so it must exist for every operation-1 shortcut.
                    row =new Row("ShortcutPropsConfig");
                    row.set("SC_CONFIG_ID",scConfigID);
                    row = dataObject.getRow("ShortcutPropsConfig",row);
                    dynaForm.set("SC_TARGET",row.get("SC_TARGET"));
                    dynaForm.set("SC_TARGET_ARGS",row.get("SC_TARGET_ARGS"));
                    dynaForm.set("START_IN_FOLDER",row.get("START_IN_FOLDER"));
                    dynaForm.set("SC_COMMENT",row.get("SC_COMMENT"));
                    // ICON_FILE_PATH keeps the stored path, which getDataObject reuses on the next
                    // save. ICON_NAME shows only the file name, resolved under the client data
                    // parent directory. An empty path leaves both fields empty.
                    String filepath=(String)row.get("ICON_NAME");
                    dynaForm.set("ICON_FILE_PATH",filepath);
                    if(filepath.equals("")){
                        dynaForm.set("ICON_NAME",filepath);
                    }
                    else{
                        
                		String fileName =   ApiFactory.getFileAccessAPI().getFileName(DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + filepath);
                		dynaForm.set("ICON_NAME",fileName);
                    }
                           
                    dynaForm.set("SC_KEY",row.get("SC_KEY"));
                    dynaForm.set("RUN_WINDOW",row.get("RUN_WINDOW"));
                    dynaForm.set("OVERWRITE",row.get("OVERWRITE"));
                    dynaForm.set("RUN_AS_ADMIN",row.get("RUN_AS_ADMIN"));
                    out.log( Level.FINEST,"Properties constructed from the ShortcutPropsConfig");
                }
                multiFormBean[size]=dynaForm;
                size++;
            }
        }catch(DataAccessException ex){
            
            out.log( Level.WARNING,"Caught DataAccessException while populating DO for Shortcut Configuration.",ex);
            throw new SyMException(1001,ex);
        }
        return multiFormBean;
    }
    
    @Override
    public Vector validateBean(DynaActionForm dynaForm){
        Vector errorCodes = new Vector();
        try{
            // Operation 1 requires both SC_NAME and SC_TARGET; other operations require only
            // SC_NAME. Null means valid, and it is also returned when reading a field throws,
            // since the exception is only logged.
            int operation = (Integer)dynaForm.get("SC_OPERATION");
            if(operation == 1) {
                if( ((String)dynaForm.get("SC_NAME")).equals("") || ((String)dynaForm.get("SC_TARGET")).equals("") ){
                    out.log( Level.INFO,"Error in ShortCut FormBean...");
                    errorCodes.add(I18N.getMsg("dc.conf.error.shortcuttar_are_man"));
                    return errorCodes;
                }
            }
            else {
                if(((String)dynaForm.get("SC_NAME")).equals("")) {
                    out.log( Level.INFO,"Error in ShortCut FormBean...");
                    errorCodes.add(I18N.getMsg("dc.conf.error.shortcut_name_mand"));
                    return errorCodes;
                }
            }
            out.log( Level.INFO,"Valid Shortcut FormBean...");
        }catch(Exception ex){
            out.log( Level.WARNING,"Exception in getting error codes",ex);
        }
        return null;
    }
    
    @Override
    public boolean validateBean(DynaActionForm[] dynaActionForm){
        return true;
    }
    
    @Override
    public Properties getBeanProps(DynaActionForm dynaForm){
        
        Properties props = new Properties();
        
        // These log arguments are built at every log level, so a field of an unexpected type
        // throws a ClassCastException here, before any property is set.
        out.log( Level.FINEST,"getBeanProps : SC_OPERATION : "+ (Integer)dynaForm.get("SC_OPERATION"));
        out.log( Level.FINEST,"getBeanProps : SC_TYPE : "+ (Integer)dynaForm.get("SC_TYPE"));
        out.log( Level.FINEST,"getBeanProps : OVERWRITE : "+ (Boolean)dynaForm.get("OVERWRITE"));
        out.log( Level.FINEST,"getBeanProps : SC_NAME : "+ (String)dynaForm.get("SC_NAME"));
        out.log( Level.FINEST,"getBeanProps : SC_LOCATION : "+ (Integer)dynaForm.get("SC_LOCATION"));
        out.log( Level.FINEST,"getBeanProps : SC_TARGET : "+ (String)dynaForm.get("SC_TARGET"));
        out.log( Level.FINEST,"getBeanProps : SC_TARGET_ARGS : "+ (String)dynaForm.get("SC_TARGET_ARGS"));
        out.log( Level.FINEST,"getBeanProps : START_IN_FOLDER : "+ (String)dynaForm.get("START_IN_FOLDER"));
        out.log( Level.FINEST,"getBeanProps : SC_COMMENT : "+ (String)dynaForm.get("SC_COMMENT"));
        out.log( Level.FINEST,"getBeanProps : ICON_NAME : "+ (String)dynaForm.get("ICON_NAME"));
        out.log( Level.FINEST,"getBeanProps : SC_KEY : "+ (String)dynaForm.get("SC_KEY"));
        out.log( Level.FINEST,"getBeanProps : RUN_WINDOW : "+ (Integer)dynaForm.get("RUN_WINDOW"));

        // Any null field aborts the rest of the puts, except CUSTOM_LOCATION_PATH, which is
        // skipped when null. The properties collected so far are still returned.
        try{
            // Shortcut Properties
            props.put( "SC_OPERATION", dynaForm.get("SC_OPERATION").toString());
            props.put( "SC_TYPE", dynaForm.get("SC_TYPE").toString());
            props.put( "OVERWRITE", dynaForm.get("OVERWRITE").toString());
            props.put( "SC_NAME", (String)dynaForm.get("SC_NAME"));
            props.put( "SC_LOCATION", dynaForm.get("SC_LOCATION").toString());
            Object customLocationPath = dynaForm.get("CUSTOM_LOCATION_PATH");
            if(customLocationPath != null){
                props.put( "CUSTOM_LOCATION_PATH", customLocationPath.toString());
            }
            props.put( "SC_TARGET", (String)dynaForm.get("SC_TARGET"));
            props.put( "SC_TARGET_ARGS", (String)dynaForm.get("SC_TARGET_ARGS"));
            props.put( "START_IN_FOLDER", (String)dynaForm.get("START_IN_FOLDER"));
            props.put( "SC_COMMENT", (String)dynaForm.get("SC_COMMENT"));
            // ICON_NAME is put as the form's own object without toString, unlike the other
            // non-String fields.
            props.put( "ICON_NAME", dynaForm.get("ICON_NAME"));
            props.put( "SC_KEY", (String)dynaForm.get("SC_KEY"));
            props.put( "RUN_WINDOW", dynaForm.get("RUN_WINDOW").toString());
            props.put( "RUN_AS_ADMIN", dynaForm.get("RUN_AS_ADMIN").toString());
            props.put( "ICON_FILE_PATH", dynaForm.get("ICON_FILE_PATH").toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return props;
    }
    /**
     * Stores the uploaded file in the folder from getApplicationDir. Returns that directory
     * followed by the file name, for example <server.home>/dc-temp/5/shortcutcfg-0-1000/icon.ico,
     * or null when storeFormFile reports failure.
     */
    private String getLocalFileURL(FormFile formFile,Long customerID,String folderName) {
        
        String returnURL = null;
        
        String relativeDir = getApplicationDir(customerID,folderName);
        String completePath = relativeDir;
        
        FileUploadUtil fileUploadUtil = new FileUploadUtil();
        if(fileUploadUtil.storeFormFile(formFile, completePath)) {
            returnURL = relativeDir+formFile.getFileName();
        }
        return returnURL;
    }
    /**
     * Builds <server.home>/dc-temp/<customerID>/<folderName>/ with a trailing separator, so a file
     * name can be appended directly. The fallback, with folder and customer in the other order and
     * no dc-temp, is reached only if building the first path throws.
     */
    private String getApplicationDir(Long customerID,String folderName){
        
        try{
            String baseDir = System.getProperty("server.home");
            String swDir=baseDir + File.separator + "dc-temp" +File.separator+ String.valueOf(customerID)+File.separator+folderName+File.separator;
            return swDir;
        } catch (Exception ex) {
            out.log( Level.WARNING,"Exception while getFileFolderAbsaluteDir() .. ",ex);
        }
        return System.getProperty("server.home")+File.separator+folderName+File.separator+String.valueOf(customerID)+File.separator;
        
    }
    
}
