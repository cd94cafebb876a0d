/*
 * Converts custom registry settings between rows in a persistence DataObject and Struts
 * DynaActionForm beans, in both directions. getDataObject walks the submitted entry forms and,
 * based on CUSTOM_REGISTRY_TYPE, either adds key-level or value-level rows with optional
 * credential mappings, or stores uploaded or listed registry files and adds one import-file row
 * per file. populateDynaForm reads those same tables back, giving one form per key or value row,
 * or one form holding every import file. File lists pass between forms, rows and helpers as one
 * string joined by "$$$". Every form built here gets its own array of 15 "FileForm" beans for
 * local uploads.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.webclient.common.DCActionsUtil;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 * This class populates/constructs the ActionForm bean & DO for the Key-SubKey
 * level custom registry entries and imported registry files. Each key-subkey
 * level entry is represented as a row in DataObject
 * or as a DynaActionForm in an array.
 */
public class CustomRegistryFormBean extends  DefaultFormBean {
	
    private static Logger out =  Logger.getLogger(CustomRegistryFormBean.class.getName());
    
    /**
     * Fills this bean's REG_LOCAL_FILES with 15 new "FileForm" beans and returns this same
     * instance, not a copy. It uses the same slot layout that initRegLocalFiles gives to each form
     * built in populateDynaForm.
     */
    public DynaActionForm initializeBean() throws SyMException {
    	DynaActionForm regLocalFiles[]=new DynaActionForm[15];
		for(int	i=0;i<15;i++) {
    		regLocalFiles[i]=SYMConfigUtil.getDynaActionForm("FileForm");
		}
    	DynaActionForm dynaForm = this;
    	dynaForm.set("REG_LOCAL_FILES",regLocalFiles);
    	return dynaForm;
    }
       
    /* (non-Javadoc)
     * @see com.adventnet.sym.webclient.formbean.DefaultFormBean#getDataObject(org.apache.struts.action.DynaActionForm, org.apache.struts.action.DynaActionForm[], com.adventnet.persistence.DataObject)
     */
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        // CUSTOM_REGISTRY_TYPE picks the branch for every entry. A value of 2 means imported
        // registry files, and any other value means key or value entries.
        Integer customRegType =(Integer) multipleConfigForm.get("CUSTOM_REGISTRY_TYPE");
        Long customerID= (Long) multipleConfigForm.get("CUSTOMER_ID");
        // Every pass reads the first ConfigData row, so all entries hang under one configuration,
        // and the DataObject must already hold that row.
        for (int i = 0; i < dynaActionForm.length; i++) {
            DynaActionForm dynaForm = dynaActionForm[i];
            try {
                Row configData = dataObject.getFirstRow("ConfigData");
                Object configDataID = configData.get("CONFIG_DATA_ID");
                out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[] { configDataID });
                if (customRegType.intValue() == 2) {
                	// The folder name is the clock value in milliseconds; for example, 1234 gives
                	// folder "1234". It is computed inside the loop, so each entry form gets its
                	// own folder unless two passes fall in the same millisecond.
                	long sysCurrentTime =System.currentTimeMillis();
                	String uploadedConfigFilesFolderName= String.valueOf(sysCurrentTime);
                	populateRegFilesToDO(dataObject, dynaForm, configDataID,customerID,uploadedConfigFilesFolderName);
                }         
                else {
                	// An entry whose REG_ACTION is null adds no row at all.
                	Integer regAction =(Integer) dynaForm.get("REG_ACTION");
                	if(regAction !=null){
                		int value =regAction.intValue();
                		// Actions 1 and 3 are key level, the rest are value level
                		if(value != 1 && value != 3){
	                        // Value-level entry: every action other than 1 and 3 produces one
	                        // RegCustomValueConfig row.
	                        Row nonReg = new Row("RegCustomValueConfig");
	                        nonReg.set("CONFIG_DATA_ID", configDataID);
	                        nonReg.set("HEADER_KEY", dynaForm.get("HEADER_KEY"));
	                        nonReg.set("SUB_KEY", dynaForm.get("SUB_KEY"));
	                        nonReg.set("REG_ACTION", new Integer(value));
	                        // An empty or null value name is stored as the placeholder "--".
	                        // populateDynaForm turns "--" back into an empty string.
	                        String valueName = (String) dynaForm.get("KEY_NAME");
	                        if (valueName == null || valueName.equals("")) {
	                        	valueName = "--";
	                        }
	                        nonReg.set("KEY_NAME", valueName);
	                        // Only action 2 carries a data type and data. Other value-level
	                        // actions store "--" as data and 0 as type.
	                        if (value == 2){ 
	                 		int dataType=(Integer) dynaForm.get("DATA_TYPE");
			                nonReg.set("DATA_TYPE",new Integer( dataType) );
			                String valueData = (String) dynaForm.get("VALUE_DATA");
			                if (valueData == null || valueData.equals("")) {
			                	valueData = "--";
			                }
			                String multiValueData = (String) dynaForm.get("MULTI_VALUE_DATA");
		                    // For data type 7, VALUE_DATA is replaced by the escaped
		                    // MULTI_VALUE_DATA and the single-value text is dropped.
		                    // populateDynaForm reverses this with removeEscapeRegMultiSZ.
		                    if(dataType==7){
		                    	valueData=SYMClientUtil.escapeRegMultiSZ(multiValueData);
		                    }
	                        nonReg.set("VALUE_DATA", valueData);
	                    	} else {
	                    		nonReg.set("VALUE_DATA", "--");
	                    		nonReg.set("DATA_TYPE", 0);
	                    	}
	                        // The credential mapping below copies REG_CUSTOM_VALUE_ID from this
	                        // row, so it reads that value only after the row has been added.
	                        dataObject.addRow(nonReg);
	                        //credential
	                    	if((Long)dynaForm.get("CREDENTIAL_ID")!=-1){
	                        	Long credential_id=(Long)dynaForm.get("CREDENTIAL_ID");
	
	                    		Row keyRow= new Row("CustomValueCredMapping");
	                    		keyRow.set("REG_CUSTOM_VALUE_ID",nonReg.get("REG_CUSTOM_VALUE_ID"));
	                        	keyRow.set("CREDENTIAL_ID",credential_id);
	                        	dataObject.addRow(keyRow);
	                        }
	                        out.log(Level.FINEST, "RegCustCREDENTIAL_IDomValueConfig Row constructed...");
             		}else{
                 	
                 		 // Key-level actions 1 and 3 record only the key path and the action, with
                 		 // no value name, type or data.
                 		 Row nonReg = new Row("RegCustomKeyConfig");
                         nonReg.set("CONFIG_DATA_ID", configDataID);
                         nonReg.set("HEADER_KEY", dynaForm.get("HEADER_KEY"));
                         nonReg.set("SUB_KEY", dynaForm.get("SUB_KEY"));
                         nonReg.set("REG_ACTION", new Integer(value));
                         dataObject.addRow(nonReg);
                    	
                   //credential
                    	if((Long)dynaForm.get("CREDENTIAL_ID")!=-1){
                        	Long credential_id=(Long)dynaForm.get("CREDENTIAL_ID");

                    		Row valueRow= new Row("CustomKeyCredMapping");
                    		valueRow.set("REG_CUSTOM_KEY_ID",nonReg.get("REG_CUSTOM_KEY_ID"));
                    		valueRow.set("CREDENTIAL_ID",credential_id);
                        	dataObject.addRow(valueRow);
                        }

                        out.log(Level.FINEST, "RegCustomKeyConfig Row constructed...");
             		}
                	}
                }
            }
            catch (DataAccessException ex) {
                out.log(Level.WARNING, "Caught exception while constructing DO for Custom Registry.", ex);
                // The first DataAccessException stops the loop and is rethrown as SyMException
                // code 1001. Rows already added for earlier entries stay in the passed DataObject.
                throw new SyMException(1001, ex);
            
        }
        }
        out.log(Level.INFO, "Config DO constructed for Custom Registry");
        return dataObject;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.adventnet.sym.webclient.formbean.DefaultFormBean#getModifiedDO(org.apache.struts.action.DynaActionForm, org.apache.struts.action.DynaActionForm[], com.adventnet.persistence.DataObject)
     */
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) {
        // Returns the given DataObject unchanged; the entry forms are not applied to it.
        return dataObject;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.adventnet.sym.webclient.formbean.DefaultFormBean#populateDynaForm(com.adventnet.persistence.DataObject, org.apache.struts.action.DynaActionForm)
     */
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
        DynaActionForm[] multiFormBean = null;
        String formName = "CUSTOM_REGISTRY";
        try {
            Iterator iterator;
            out.log(Level.FINEST, "populateDynaForm dataObject is {0} multipleConfigForm is {1}", new Object[] {
            		dataObject, multipleConfigForm });
            // The form count adds up the key rows and value rows. If an import-file table is
            // present, the type becomes 2 and the count becomes 1. For example, 2 key rows and 3
            // value rows give 5 forms, while any RegConfigImportFile table gives 1.
            int size = 0;
            if(dataObject.containsTable("RegCustomKeyConfig")){
	             multipleConfigForm.set("CUSTOM_REGISTRY_TYPE", 1);
	            size=dataObject.size("RegCustomKeyConfig");
            }
            if(dataObject.containsTable("RegCustomValueConfig")){
            	 multipleConfigForm.set("CUSTOM_REGISTRY_TYPE", 1);
            	size=dataObject.size("RegCustomValueConfig")+size;
            }
            if(dataObject.containsTable("RegConfigImportFile")){
	            multipleConfigForm.set("CUSTOM_REGISTRY_TYPE", 2);
	            size=1;
            }
            out.log(Level.FINEST, "CustomRegistry size is {0}", new Object[] { size });
            // The array length is fixed here. size is then reset to 0 and reused as the next index
            // to write.
            multiFormBean = new DynaActionForm[size];
            size=0;
            // Key rows are placed first, then value rows. With 2 key and 3 value rows, keys land
            // at indexes 0–1 and values at 2–4.
            iterator = dataObject.getRows("RegCustomKeyConfig");
            while (iterator.hasNext()) {
                DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(formName);
                Row row = (Row) iterator.next();
                Object keyId = row.get("REG_CUSTOM_KEY_ID");
                dynaForm.set("HEADER_KEY", row.get("HEADER_KEY"));
                dynaForm.set("SUB_KEY", row.get("SUB_KEY"));
                dynaForm.set("REG_ACTION", row.get("REG_ACTION"));
                dynaForm.set("REG_LOCAL_FILES", initRegLocalFiles());
                // A single mapping row is read for this key. When none matches, CREDENTIAL_ID and
                // CREDENTIAL_NAME are left unset on the form.
                Criteria criteria = new Criteria(Column.getColumn("CustomKeyCredMapping", "REG_CUSTOM_KEY_ID"), keyId, QueryConstants.EQUAL);
	        	row = dataObject.getRow("CustomKeyCredMapping", criteria);
	        	if(row !=null){
	        		Long credential_id=(Long)row.get("CREDENTIAL_ID");
	        		dynaForm.set("CREDENTIAL_ID", credential_id);
	        		dynaForm.set("CREDENTIAL_NAME", SYMConfigUtil.getCredentialDisplayValue(credential_id));
	        	}
	        	

                multiFormBean[size] = dynaForm;
                out.log(Level.FINEST, "Populated CustomRegistry count {0}", new Object[] { size });
                size++;
            }
            iterator = dataObject.getRows("RegCustomValueConfig");
            while (iterator.hasNext()) {
                DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(formName);
                Row row = (Row) iterator.next();
                Object valueId = row.get("REG_CUSTOM_VALUE_ID");
                dynaForm.set("HEADER_KEY", row.get("HEADER_KEY"));
                dynaForm.set("SUB_KEY", row.get("SUB_KEY"));
                dynaForm.set("REG_ACTION", row.get("REG_ACTION"));
                String valueName = (String) row.get("KEY_NAME");
                // The "--" placeholder written by getDataObject becomes an empty string. A null
                // name stays null.
                if (valueName != null && valueName.equals("--")) {
                    valueName = "";
                }
                String valueData = (String) row.get("VALUE_DATA");
                // A stored "--" or a null value both show as an empty string.
                if (valueData != null && valueData.equals("--")){ 
                	valueData = "";
                }else if(valueData==null){
                	valueData = "";
                }
                
             
               dynaForm.set("KEY_NAME", valueName);
               // DATA_TYPE is unboxed to int, so every value row must have it set.
               int dataType=(Integer)row.get("DATA_TYPE");
                // For type 7, MULTI_VALUE_DATA gets the unescaped text, while VALUE_DATA below
                // keeps the stored escaped form.
                if(dataType == 7){
            	   dynaForm.set("MULTI_VALUE_DATA",SYMClientUtil.removeEscapeRegMultiSZ(valueData));
               }
                dynaForm.set("DATA_TYPE",new Integer(dataType));
                dynaForm.set("REG_LOCAL_FILES", initRegLocalFiles());
                dynaForm.set("VALUE_DATA", valueData);
                
                // Same single-row credential lookup as for keys, keyed by REG_CUSTOM_VALUE_ID in
                // CustomValueCredMapping.
                Criteria criteria = new Criteria(Column.getColumn("CustomValueCredMapping", "REG_CUSTOM_VALUE_ID"), valueId, QueryConstants.EQUAL);
    	        	row = dataObject.getRow("CustomValueCredMapping", criteria);
    	        	if(row !=null){
    	        		Long credential_id=(Long)row.get("CREDENTIAL_ID");
    	        		dynaForm.set("CREDENTIAL_ID", credential_id);
    	        		dynaForm.set("CREDENTIAL_NAME", SYMConfigUtil.getCredentialDisplayValue(credential_id));
    	        	}

    	        	
                multiFormBean[size] = dynaForm;
                out.log(Level.FINEST, "Populated CustomRegistry count {0}", new Object[] { size });
                size++;
               
            }
            
            // All import-file rows collapse into one form. An empty table leaves the array slot
            // unfilled.
            if(dataObject.containsTable("RegConfigImportFile")){
	            String regFileNames = "";
	            if(dataObject.size("RegConfigImportFile") >0){
	                DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(formName);	               
	                iterator =dataObject.getRows("RegConfigImportFile");
	                // The location option is read from the first row only. populateRegFiles writes
	                // the same HTTP_URL_OPTION to every file row of one save, so the rows agree.
	                int httpRequired=(Integer)dataObject.getFirstRow("RegConfigImportFile").get("HTTP_URL_OPTION");
	                dynaForm.set("REG_FILE_LOCATION_TYPE", httpRequired);
	                regFileNames =getRegFilesListFromDO(iterator,httpRequired);
	                // Option 1 fills the selected-file field and its display-name list. Any other
	                // option puts the joined paths into REG_SHARE_FILES.
	                if (httpRequired == 1) {
	                    dynaForm.set("REG_FILES_SELECTED", regFileNames);               
		                dynaForm.set("REG_SELECTED_FILES_LIST", getRegFilesNameList(regFileNames));
	                } else {
	                	dynaForm.set("REG_SHARE_FILES", regFileNames);
	                }
	                 //credential
	                if(dataObject.containsTable("RegistryConfigCredMapping")){
	                	// Only the first credential id in RegistryConfigCredMapping is used,
	                	// because the mapping is stored once per configuration, not per file.
	                	Long credential_id=(Long)dataObject.getFirstValue("RegistryConfigCredMapping", "CREDENTIAL_ID");
	                	 dynaForm.set("CREDENTIAL_ID", credential_id);
	                	 dynaForm.set("CREDENTIAL_NAME", SYMConfigUtil.getCredentialDisplayValue(credential_id));
	                }
	                
	                multiFormBean[size] = dynaForm;
	                size=dataObject.size("RegConfigImportFile");
	                // Setting this after storing the form in the array still reaches the array,
	                // since both refer to the same form object.
	                dynaForm.set("REG_LOCAL_FILES", initRegLocalFiles());
	            }            
            }
        }
        catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while populating Form for Custom Registry.", ex);
            throw new SyMException(1001, ex);
        } catch (Exception e) {
        	 // Any other exception is also wrapped as code 1001, without being logged here.
        	 throw new SyMException(1001, e);
		}
        out.log(Level.INFO, "Populated CustomRegistry...");
        return multiFormBean;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.adventnet.sym.webclient.formbean.DefaultFormBean#validateBean(org.apache.struts.action.DynaActionForm)
     */
    public Vector validateBean(DynaActionForm dynaForm) {
        // No per-bean checks are made; a null result is returned instead of a list of errors.
        return null;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.adventnet.sym.webclient.formbean.DefaultFormBean#validateBean(org.apache.struts.action.DynaActionForm[])
     */
    public boolean validateBean(DynaActionForm dynaActionForm[]) {
        // The array check always passes.
        return true;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.adventnet.sym.webclient.formbean.DefaultFormBean#getBeanProps(org.apache.struts.action.DynaActionForm)
     */
    public Properties getBeanProps(DynaActionForm dynaForm) {
        Properties props = new Properties();
        out.log(Level.FINEST, "getBeanProps : REG_ACTION : " + (Integer) dynaForm.get("REG_ACTION"));
        out.log(Level.FINEST, "getBeanProps : HEADER_KEY : " + (String) dynaForm.get("HEADER_KEY"));
        out.log(Level.FINEST, "getBeanProps : SUB_KEY : " + (String) dynaForm.get("SUB_KEY"));
        out.log(Level.FINEST, "getBeanProps : DATA_TYPE : " + (Integer) dynaForm.get("DATA_TYPE"));
        out.log(Level.FINEST, "getBeanProps : KEY_NAME : " + (String) dynaForm.get("KEY_NAME"));
        out.log(Level.FINEST, "getBeanProps : VALUE_DATA : " + (String) dynaForm.get("VALUE_DATA"));
        out.log(Level.FINEST, "getBeanProps : MULTI_VALUE_DATA : " + (String) dynaForm.get("MULTI_VALUE_DATA"));
        out.log(Level.FINEST, "getBeanProps : CREDENTIAL_NAME : " + (String) dynaForm.get("CREDENTIAL_NAME"));
        
        // REG_ACTION, HEADER_KEY and SUB_KEY are put unconditionally. Properties does not accept
        // null values, so these three fields must be set on the form.
        props.put("REG_ACTION", dynaForm.get("REG_ACTION").toString());
        props.put("HEADER_KEY", (String) dynaForm.get("HEADER_KEY"));
        props.put("SUB_KEY", (String) dynaForm.get("SUB_KEY"));
        
        // Optional fields are copied only when non-null, and numbers are stored as their string
        // forms.
        if(dynaForm.get("DATA_TYPE")!=null){
            props.put("DATA_TYPE", dynaForm.get("DATA_TYPE").toString());
        }
        if (dynaForm.get("KEY_NAME") != null) {
            props.put("KEY_NAME", (String) dynaForm.get("KEY_NAME"));
        }
        if (dynaForm.get("VALUE_DATA") != null) {
            props.put("VALUE_DATA", (String) dynaForm.get("VALUE_DATA"));
        }
        if (dynaForm.get("MULTI_VALUE_DATA") != null) {
            props.put("MULTI_VALUE_DATA", (String) dynaForm.get("MULTI_VALUE_DATA"));
        }
        if(dynaForm.get("CREDENTIAL_ID")!=null){
        	
	    		props.put("CREDENTIAL_ID", dynaForm.get("CREDENTIAL_ID").toString());
	    	}
        
        	
        return props;
    }
    /**
     * Builds a ConfigDataItem row with execution order 0 for the given configuration. Each
     * imported file gets its own item row from here.
     */
    private Row getRegDataItemRow(Object configDataID){
    	Row regDataItemRow = new Row("ConfigDataItem");
        regDataItemRow.set("CONFIG_DATA_ID", configDataID);
        regDataItemRow.set("EXECUTION_ORDER", new Integer(0));
        return regDataItemRow;
    }
    
    /**
     * Splits the joined list on the literal "$$$"; the dollars are escaped because "$" is a regex
     * anchor. Blank parts are skipped. For example, "a.reg$$$ $$$b.reg" gives two item rows and
     * two file rows, with locations "a.reg" and "b.reg". regFileNames must be non-null.
     */
    private void populateRegFiles(String regFileNames,  DataObject dataObject, DynaActionForm dynaForm, 
    		Object configDataID,Long customerID,int httpReq) throws DataAccessException {
    	String delimiterRegex = "\\$\\$\\$";
       	 String regFiles[] =regFileNames.split(delimiterRegex);
    	int noOfRegFiles =regFiles.length;
    	
    	for (int i = 0; i < noOfRegFiles; i++) {
    		if (regFiles[i].trim().equalsIgnoreCase(""))
           		continue;
    		
    		Object regDataItemId=null;
    		Row regDataItemRow =getRegDataItemRow( configDataID);
    		// The item row is added before its CONFIG_DATA_ITEM_ID is read and copied into the
    		// file row that refers to it.
    		dataObject.addRow(regDataItemRow);
    		regDataItemId =regDataItemRow.get("CONFIG_DATA_ITEM_ID");       		
    		
    		Row regRow =new Row("RegConfigImportFile");
    		regRow.set("CONFIG_DATA_ITEM_ID", regDataItemId);
    		regRow.set("HTTP_URL_OPTION", new Integer(httpReq));
    		regRow.set("FILE_LOCATION", regFiles[i].trim());
    		dataObject.addRow(regRow);       		
    	}
    }
    
    /**
     * Chooses the file source from REG_FILE_LOCATION_TYPE, which must be non-null. Type 2 stores
     * uploads and records them with option 1. Type 0 records REG_SHARE_FILES with option 0. Types
     * 1 and 3 record REG_FILES_SELECTED with option 1. Any other type adds no file rows, but the
     * credential mapping below is still added.
     */
    private void populateRegFilesToDO(DataObject dataObject, DynaActionForm dynaForm,
            Object configDataID, Long customerID,String folderName) throws DataAccessException {
    	Integer fileLocationType = (Integer) dynaForm.get("REG_FILE_LOCATION_TYPE");
    	
        //If the File is from local system. 
        if (fileLocationType.intValue() == 2) {
            DynaActionForm regLocalFiles[]=(DynaActionForm[]) dynaForm.get("REG_LOCAL_FILES");
            if(regLocalFiles != null){
            	String regFileNames= storeLocalRegFiles(regLocalFiles,customerID,folderName); 
            	populateRegFiles(regFileNames,  dataObject,  dynaForm, 
                		 configDataID, customerID, 1);
            }
        }
        //If File is from Local Server - File Share
        else if (fileLocationType.intValue() == 0) {
        	String regFileNames =null;
        	regFileNames =(String) dynaForm.get("REG_SHARE_FILES");
        	
        	populateRegFiles(regFileNames,  dataObject,  dynaForm, 
            		 configDataID, customerID, 0);
        }
        //If the File is from Local Server.
        else if (fileLocationType.intValue() == 1 || fileLocationType.intValue() == 3) {
        	String regFileNames =null;
        	regFileNames =(String) dynaForm.get("REG_FILES_SELECTED");
        	
        	populateRegFiles(regFileNames,  dataObject,  dynaForm, 
            		 configDataID, customerID, 1);
        }
    	
    	
	    //credential
		if((Long)dynaForm.get("CREDENTIAL_ID")!=-1){
	    	Long credential_id=(Long)dynaForm.get("CREDENTIAL_ID");
	
			Row valueRow= new Row("RegistryConfigCredMapping");
	    	valueRow.set("CONFIG_DATA_ID",configDataID);
	    	valueRow.set("CREDENTIAL_ID",credential_id);
	    	dataObject.addRow(valueRow);
	    }
    }
   
 
    
    /**
     * Reads each upload slot k by the request name
     * "CUSTOM_REGISTRY[0].REG_LOCAL_FILES[k].FILE_UPLOAD", always under entry index 0. A failing
     * slot is logged and skipped. Each file goes into its own folder "regCfg-k-" plus folderName,
     * so same-named files in different slots do not collide. Stored paths are joined with "$$$";
     * uploads in slots 0 and 2 give "path0$$$path2".
     */
    private  String storeLocalRegFiles(DynaActionForm[] regLocalFiles,Long customerID,String folderName){
    	int noOfRegFiles =regLocalFiles.length;
    	String regFileNames ="";
    	for(int k = 0; k < noOfRegFiles; k++) {		
    		DynaActionForm fileDynaForm = regLocalFiles[k];
    		FormFile fileUploaded = null;
    		try {
    			  fileUploaded = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(fileDynaForm, null, "CUSTOM_REGISTRY[0].REG_LOCAL_FILES["+k+"].FILE_UPLOAD");
			} catch (Exception ex) {
				out.log(Level.SEVERE,"Exception while getting uploaded Registry Files",ex);	
			}
    	
    		if (fileUploaded != null) { 
    			String localRegFileName = fileUploaded.getFileName();
    			if (!localRegFileName.equals("")) {
    				String filePath = "";
    				filePath = getLocalFileURL(fileUploaded,customerID,"regCfg-"+k+"-"+folderName);
    				if (filePath != null && !filePath.equalsIgnoreCase("")) {
                    if (regFileNames.equals(""))
                        regFileNames = filePath;               
                    else
                        regFileNames = regFileNames + "$$$" +filePath;
    				} 
    				//Do the DCTempFile delete if exist.. 
    				DCActionsUtil.deleteTempFileIfExist(fileUploaded);
    			}
    		} 
    	}
    	return regFileNames;
    }
   
    /**
     * Returns the stored file's full path, which is the folder plus the separator plus the
     * upload's name. It returns null when the name does not resolve directly inside the folder, or
     * when storing fails.
     */
    private String getLocalFileURL(FormFile formFile, Long customerID, String folderName) {    	
    	String returnURL = null;
    	
    	String relativeDir = getApplicationDir(customerID,folderName);
    	
    	String completePath = relativeDir;
    	// The name is checked before anything is written, so a rejected name never reaches
    	// storeFormFile.
    	if (!isFileInsideDir(relativeDir, formFile.getFileName())) {
    		out.log(Level.WARNING, "Uploaded registry file name does not resolve inside the upload folder: {0}", new Object[] { formFile.getFileName() });
    		return returnURL;
    	}
    	if(new FileUploadUtil().storeFormFile(formFile,completePath)) {
    		returnURL = relativeDir + File.separator + formFile.getFileName();
    	} 
    	return returnURL;
    }    
    
    /**
     * Compares canonical forms and returns true only when the file's canonical parent is exactly
     * the canonical base folder. For example, "a.reg" passes, while "../a.reg" and "sub/a.reg" do
     * not. A null name or an IOException gives false.
     */
    private boolean isFileInsideDir(String dir, String fileName) {
    	if (fileName == null) {
    		return false;
    	}
    	try {
    		File base = new File(dir).getCanonicalFile();
    		File target = new File(base, fileName).getCanonicalFile();
    		return base.equals(target.getParentFile());
    	} catch (IOException ex) {
    		out.log(Level.WARNING, "Exception while resolving uploaded file path", ex);
    		return false;
    	}
    }
    
    /**
     * Builds the path server home / dc-temp / customer id / folder. For example, customer 5 with
     * folder "regCfg-0-1234" gives ".../dc-temp/5/regCfg-0-1234".
     */
    private String getApplicationDir(Long customerID, String folderName) {
		try {
			String baseDir = ApiFactoryProvider.getUtilAccessAPI().getServerHome();
			  String swDir = baseDir +   File.separator+ "dc-temp" +  File.separator+ String.valueOf(customerID) + File.separator+folderName;
			  return swDir;
		} catch (Exception ex) {
			out.log(Level.WARNING, "Exception while getFileFolderAbsaluteDir() .. ", ex);
		}
		// The fallback uses the server.home system property and a different order, folder before
		// customer id, with a trailing separator.
		return System.getProperty("server.home")+ File.separator + folderName + File.separator+String.valueOf(customerID)+File.separator;
	}
    
    
    /**
     * Joins each row's FILE_LOCATION with "$$$" in iterator order. No rows give an empty string.
     */
    private String getRegFilesListFromDO(Iterator  iterator, int httpRequired) {
    	String regFileNames ="";
    	
		while (iterator.hasNext()) {
		    Row row = (Row) iterator.next();
                    if (regFileNames.equals(""))
                        regFileNames = (String) row.get("FILE_LOCATION");
                    else
                        regFileNames = regFileNames + "$$$" +(String) row.get("FILE_LOCATION");
		}
		return regFileNames;
    }

    /**
     * For each "$$$" part, prefixes the client data parent folder and asks the file-access API for
     * the bare file name. The names are rejoined with "$$$" in the same order, so they line up
     * with REG_FILES_SELECTED.
     */
    private String getRegFilesNameList(String fileLocationList) {
    	String delimiterRegex = "\\$\\$\\$";
       	 String regFiles[] =fileLocationList.split(delimiterRegex);
    	int noOfRegFiles =regFiles.length;
    	String fileLocation ="";
       	for(int i=0;i<noOfRegFiles;i++){
    	if(fileLocation.equals(""))
    		fileLocation =fileLocation + ApiFactory.getFileAccessAPI().getFileName(DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+regFiles[i]);
    	else
    		fileLocation =fileLocation +"$$$"+ApiFactory.getFileAccessAPI().getFileName(DCMetaDataUtil.getInstance().getClientDataParentDir()+File.separator+regFiles[i]);
    	}
		return fileLocation;
    }

    /**
     * Each call builds a new array of 15 "FileForm" beans, so no two populated forms share upload
     * slots.
     */
    private DynaActionForm[] initRegLocalFiles() throws SyMException{
		DynaActionForm regLocalFiles[]=new DynaActionForm[15];
		for(int	i=0;i<15;i++) {
    		regLocalFiles[i]=SYMConfigUtil.getDynaActionForm("FileForm");
		}
		return regLocalFiles;
    }

}
