/*
 * Converts font forms into ConfigDataItem and FontSettings row pairs and back again.
 * initializeBean loads the available font names and their count into this form. getDataObject
 * walks every form, builds a file path from the folder and file names, and passes it to
 * populateFontFiles, which adds one item row and one settings row per non-blank path.
 * populateDynaForm builds one FONT form per FontSettings row and rebuilds FOLDER_NAME from the
 * first CfgDataToCollection row's collection and config data IDs.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.config.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;

/**
 * FormBean Class to display Font Actions
 *
 */
public class FontFormBean extends DefaultFormBean{

    private static Logger logger = Logger.getLogger(FontFormBean.class.getName());
	
    public FontFormBean() {
    }

    public DynaActionForm initializeBean() throws SyMException{
    	
    	// The bean fills itself and returns itself, so the count always equals the array length.
    	DynaActionForm dynaForm = this;
    	String fontNames[] = SYMClientUtil.getFontNameList();
    	Integer fontNamesCount = Integer.valueOf(fontNames.length);
    	dynaForm.set("FONT_NAME_ARRAY",fontNames);
    	dynaForm.set("FONT_NAME_COUNT",fontNamesCount);
        
        return dynaForm;    
    }
        
    /**
     * Builds one font entry per form. Any exception is logged and rethrown as a SyMException.
     */
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException{
        
        logger.log(Level.INFO,"Creating DO from Form for Font");
        DynaActionForm dynaForm = null;
        try{
            Row cdRow = dataObject.getFirstRow("ConfigData");
            // Every ConfigDataItem row created below is tied to this first ConfigData row's ID.
            Object cdid = cdRow.get("CONFIG_DATA_ID");
            logger.log(Level.FINEST,"Constructing config DO for configData with ID {0}",new Object[]{cdid});
	            
	        for( int i = 0; i<dynaActionForm.length ; i++ ) {			
                dynaForm = dynaActionForm[i];
                String fontFileName = (String)dynaForm.get("FONT_FILE_NAME");
				String fontFolderName = (String)dynaForm.get("FOLDER_NAME");
				// OPERATION_TYPE is unboxed, so a null value raises an exception that becomes
				// SyMException 1001.
				int operation = (Integer)dynaForm.get("OPERATION_TYPE");			
				String fontFile;			
				// For example, with operation 1, folder "5" and file "a.ttf", the path is "5" +
				// File.separator + "a.ttf"; any other operation, or an empty folder, uses the file
				// name alone.
				if((operation == 1) && (!fontFolderName.equals(""))){
					fontFile = fontFolderName+File.separator+fontFileName;
				}
				else{
					fontFile = fontFileName;
				}
                // The HTTP-fetch flag is always passed as 1 from here.
                populateFontFiles(fontFile, dataObject, dynaForm, cdid, 1, operation); 				
			}
			
		} catch(Exception e) {
            logger.log(Level.WARNING, "Caught exception while creating DO from Form for Font.", e);
            throw new SyMException(1001, e);
        }

        return dataObject;
    }

    /**
     * Returns the configdata item row which will contain all the font file details
     * 
     * @param configDataID
     * 
     * @return ConfigData Row
     */
    private Row getFontDataItemRow(Object configDataID) {
	
    	// Every font item gets EXECUTION_ORDER 0, so items carry no relative order.
    	Row fontDataItemRow = new Row("ConfigDataItem");
    	fontDataItemRow.set("CONFIG_DATA_ID", configDataID);
    	fontDataItemRow.set("EXECUTION_ORDER", Integer.valueOf(0));
    	
    	return fontDataItemRow;
	}
    
    /**
     * Populates different rows in tables that contains necessary details about each font file 
     * 
     * @param fontFile
     * @param dataObject
     * @param dynaForm
     * @param cid
     * @param httpReq
     * 
     */
    private void populateFontFiles(String fontFile, DataObject dataObject, DynaActionForm dynaForm, Object cid, 
			int httpReq, int operation) throws DataAccessException {

    	// A blank or whitespace-only path adds no rows; otherwise the path is stored trimmed.
    	if( !fontFile.trim().equalsIgnoreCase("") ) {//checking font file name available

    		logger.log(Level.INFO,"Font operation type"+operation);
    		Object cdataItemId = null;

			//creating ConfigDataItem row 
    		Row fontDataItemRow = getFontDataItemRow(cid);
    		dataObject.addRow(fontDataItemRow);

			//getting CONFIG_DATA_ITEM_ID for FontSettings table
    		cdataItemId = fontDataItemRow.get("CONFIG_DATA_ITEM_ID");

			//creating FontSettings row
    		Row fontRow = new Row("FontSettings");
    		fontRow.set("CONFIG_DATA_ITEM_ID",cdataItemId);
    		fontRow.set("IS_HTTP_FETCH_REQUIRED",Integer.valueOf(httpReq));
    		fontRow.set("FILE_LOCATION",fontFile.trim());
    		fontRow.set("OPERATION",Integer.valueOf(operation));
    		dataObject.addRow(fontRow);
    	}
	}

    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException{
        
        DynaActionForm[] multiFormBean = null;

        try {			
			Row cnfToColRow;
			String collectionId;
			String configId;

        	// Without a FontSettings table, no forms are built and null is returned.
        	if(dataObject.containsTable("FontSettings")) {//check the data object for fontSettings table it should contain 

            	int size = dataObject.size("FontSettings");				
            	multiFormBean = new DynaActionForm[size];
            	// size is reused as the write index into the array just sized from the row count.
            	size = 0;
				// A CfgDataToCollection row must be present whenever FontSettings rows exist; its
				// IDs are shared by every form built here.
				cnfToColRow = dataObject.getFirstRow("CfgDataToCollection");
				collectionId = cnfToColRow.get("COLLECTION_ID").toString();
				configId = cnfToColRow.get("CONFIG_DATA_ID").toString();
            	Iterator iter = dataObject.getRows("FontSettings");				
            	while(iter.hasNext()){

            		DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("FONT");
					Row fontRow = (Row)iter.next();
					String fontName = (String)fontRow.get("FILE_LOCATION");//getting file
					int operation = (Integer)fontRow.get("OPERATION");//getting operation
					dynaForm.set("FONT_FILE_NAME", fontName);
					dynaForm.set("OPERATION_TYPE", operation);
					// FOLDER_NAME is collectionId + File.separator + configId for every form,
					// whatever its operation.
					dynaForm.set("FOLDER_NAME",collectionId+File.separator+configId);
					multiFormBean[size++] = dynaForm;
            	}
        	}
        	return multiFormBean;
        	
        } catch (Exception exp) {
            // Any exception, not only DataAccessException, is logged and wrapped as SyMException
            // code 1001.
            logger.log(Level.WARNING, "Caught DataAccessException while populating DO for Font Configuration.", exp);
            throw new SyMException(1001, exp);
        }
    }
    
    public Vector validateBean(DynaActionForm dynaForm) {

    	Vector validationDetails = null;

    	// A null result reports no validation errors for a single form.
    	return validationDetails;
    }

    public boolean validateBean(DynaActionForm[] dynaForm){
		// Array validation performs no checks and returns true.
		return true;
    }
    
}
