/*
 * Converts a folder redirection form into rows of a configuration DataObject and back again.
 * getDataObject reads GLOBAL_ACTION from the first form and always adds a FolderRedirOptions row
 * when it is set. Action 2 then appends RegistryConfig rows holding reset values. Any other action
 * builds registry rows through SYMConfigUtil, and any action except 0 also adds one
 * FolderRedirExtn row per filled folder field. Both paths load folder constants for config ID 106
 * by joining ConfigurationConstants with FolderRedirConstants. populateDynaForm reverses the
 * process, filling one form from registry properties and, for action 1, from the stored exclude
 * values.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;

/**
 * FotmBean class to display folder redirection configuration
 *
 */
public class FolderRedirFormBean extends DefaultFormBean{

		private static Logger out = Logger.getLogger(FolderRedirFormBean.class.getName());
		
    public FolderRedirFormBean() {
    }

    public DynaActionForm initializeBean() {
    	
        return this;
    }
        
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {

    	// Only the first form in the array is read; a multi-form array adds nothing beyond index
    	// 0.
    	DynaActionForm   dynaForm = dynaActionForm[0];
    	
        try {

            // The dataObject must already hold a ConfigData row, because its ID is stamped on the
            // FolderRedirOptions row.
            Row cdRow = dataObject.getFirstRow("ConfigData");
            Object cdid = cdRow.get("CONFIG_DATA_ID");
            
            out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[]{cdid} );
            Integer gAction = (Integer)dynaForm.get("GLOBAL_ACTION"); 
            
            // When GLOBAL_ACTION is null no rows are added, and the dataObject is returned
            // unchanged after the INFO log below.
            if( gAction != null ) {
            	
            	// Creating a row for FolderRedirOptions that will be containing the ACTION selected
            	Row fldrRedirOptRow = new Row( "FolderRedirOptions" );
            	fldrRedirOptRow.set("CONFIG_DATA_ID", cdid );
            	fldrRedirOptRow.set("ACTION", gAction);
            	dataObject.addRow( fldrRedirOptRow );
            	
            	int redirAction = gAction.intValue();
            	
            	// Action 2 returns straight after the reset rows, so neither
            	// createRegistryConfigDO nor FolderRedirExtn rows run for a reset.
            	if(redirAction == 2 ) {
            		
            		// In case of "Reset" option all the registry values of folder redirection
            		// should be reset to its defaults
            		dataObject = resetRegistryValues( dynaForm, dataObject, cdid );
            		
            		return dataObject;
            	}
            	
            	// Registry Config row will be inserted
                dataObject = SYMConfigUtil.createRegistryConfigDO(dataObject, dynaActionForm[0]);
        
                // If custom configurations have been done for Folder Redirection additional rows
                // should be created in "FolderRedirExtn" table
                if( redirAction == 0 )
                	
                	return dataObject;
                    
                    // Custom configuration
                    // Adding a row for each redirected folder in the table "FolderRedirExtn"
                    cdid = dataObject.getFirstValue( "RegistryConfig", "CONFIG_DATA_ID");
                    // The cdid used from here on is re-read from the first RegistryConfig row that
                    // createRegistryConfigDO left in the dataObject, so each FolderRedirExtn row
                    // carries that row's CONFIG_DATA_ID.
                    List constList = getConfigConstantList( 106 );
                    // This flag is unboxed only when the TEMP_INTERNET_FILES field is filled, so
                    // the form must supply it in that case.
                    Boolean dontCopyTempFiles = (Boolean)dynaForm.get( "DONT_COPY_TEMP_INTERNET_FILES");

                    for(int i=0;i<constList.size();i++) {
                    	
                    	Hashtable hash = (Hashtable)constList.get(i);
                    	String constName = (String)hash.get("CONSTANT_NAME");
                    	String resetValue = (String)hash.get("RESET_VALUE");
                    	Integer constId = (Integer)hash.get("CONSTANT_ID");
	                    // The form is read by each constant's CONSTANT_NAME, so the form needs a
	                    // String property named after every constant returned for config 106.
	                    String value = (String)dynaForm.get(constName);
	                    String excValue = "";

	                    // A null or empty field means that folder is not redirected, and it gets
	                    // no FolderRedirExtn row.
	                    if( value != null && !( value.equals("")) ) {
	                    	
	                    	Row registryRow = new Row("FolderRedirExtn");
	                    	registryRow.set("CONFIG_DATA_ID", cdid);
	                    	registryRow.set("FOLDER_CONSTANT_ID", constId); 
	                    	registryRow.set("DESTINATION_FOLDER", value);

	                    	if( constName.equals("PERSONAL") ) {
	                    		
	                        	// For example, an exclude entry "Music, Videos" is stored as
	                        	// "Music,Videos"; only a comma followed by one space is collapsed.
	                        	excValue = (String)dynaForm.get(constName+"_EXCLUDE");
	                        	
	                        	// extra spaces are removed
	                        	excValue = excValue.replaceAll(", ",",");
	                    	}
	                    	 
	                    	else if( constName.equals("TEMP_INTERNET_FILES") && dontCopyTempFiles.booleanValue()) {
	                    		
	                    		// If "Don't copy temp files" has been selected, * is inserted as excluded 
	                    		// value in database table
	                    		excValue = "*";
	                    	}
	                    	
	                    	// Folders other than PERSONAL and a flagged TEMP_INTERNET_FILES store
	                    	// an empty string rather than null.
	                    	registryRow.set( "EXCLUDE_FOLDERS", excValue );
	                    	dataObject.addRow( registryRow );
	                    }
                    }
                    // Custom configuration returns here, so the INFO log further down is skipped
                    // on this path.
                    return dataObject;
            }
            
        } catch (DataAccessException ex) {
            // Only DataAccessException is wrapped, as SyMException code 1001; other runtime
            // exceptions propagate unchanged.
            out.log(Level.WARNING, "Caught exception while constructing DO for Folder Redirection.", ex);
            throw new SyMException(1001, ex);
        }
        // This log is reached only when GLOBAL_ACTION is null, because every non-null action
        // returns earlier.
        out.log(Level.INFO, "Config DO constructed for Folder Redirection...");
        
        return dataObject;
    }
    
    /**
     * Returns select query used for Folder Redirection Configuration
     * 
     * @return Select query
     */
    private SelectQuery getConfigConstantQuery(int configID){

		//SelectQuery of ConfigurationConstants and FolderRedirConstants tables with a join
        String baseTableName = "ConfigurationConstants";
        // ConfigurationConstants is the base table, and rows are filtered on its CONFIG_ID.
        Table baseTable = Table.getTable(baseTableName);
        SelectQuery query = new SelectQueryImpl(baseTable);
        // The inner join drops constants that have no FolderRedirConstants row, so every returned
        // constant has a matching reset entry.
        query.addJoin(new Join(baseTableName, "FolderRedirConstants", new String[] {"CONSTANT_ID"}, new String[] {"CONSTANT_ID"}, Join.INNER_JOIN));
        query.setCriteria(new Criteria(Column.getColumn("ConfigurationConstants", "CONFIG_ID"), Integer.valueOf(configID), QueryConstants.EQUAL));
        // The wildcard column selects every column of both joined tables, so the returned
        // DataObject holds rows of each.
        query.addSelectColumn(Column.getColumn(null, "*"));
        
		return query;
	}
    
    /**
     * Returns the list containing the constant id and reset value for each Folder Redirection row
     * 
     * @param configID - Example 106 for Folder Redirection
     * 
     * @return List consisting of hashtable of each row
     */
    private List getConfigConstantList( int configID ) throws DataAccessException {
    	
    	// Each list entry is a Hashtable with CONSTANT_ID, CONSTANT_NAME and, when found,
    	// RESET_VALUE, in the order the persistence layer returns the rows.
    	List constList = new ArrayList();
    	SelectQuery query = getConfigConstantQuery( configID );
        DataObject constDO = SyMUtil.getPersistence().get(query);
        Iterator it = constDO.getRows("ConfigurationConstants");
        
        while(it.hasNext()) {
        	
        	Hashtable hash = new Hashtable();
        	Row configConstRow = (Row)it.next();
        	Integer constId = (Integer)configConstRow.get("CONSTANT_ID");
        	hash.put( "CONSTANT_ID", constId );
        	String constName = (String)configConstRow.get("CONSTANT_NAME");
        	hash.put( "CONSTANT_NAME", constName );
        	// The matching FolderRedirConstants row is looked up inside the already fetched
        	// DataObject, so no further query is made per constant.
        	Row fldrConstRow = constDO.getRow( "FolderRedirConstants", 
        			new Criteria(Column.getColumn("FolderRedirConstants", "CONSTANT_ID"), constId, QueryConstants.EQUAL));

        	// If no matching row exists, RESET_VALUE is left out of the Hashtable, and callers
        	// then read null for it.
        	if( fldrConstRow != null ) {

        		String resetValue = (String)fldrConstRow.get("RESET_VALUE");
        		hash.put( "RESET_VALUE", resetValue );
        	}
        	
        	constList.add(hash);
        }
        
        return constList;
    }

    /**
     * If "Reset" option of Folder Redirection is selected registry values should be reset to its defaults
     * modified dataobject is returned for saving.
     * 
     * @param dynaForm
     * @param dataobject
     */
    private DataObject resetRegistryValues( DynaActionForm dynaForm, DataObject dataObject, Object configDataID  ) throws DataAccessException {
    	
    	// Any exception is logged and swallowed, so the caller receives the dataObject with
    	// whatever reset rows were added before the failure.
    	try {
	    	List constList = getConfigConstantList( 106 );
	
	        for( int i=0;i<constList.size();i++) {
	        			
	        	Hashtable hash = (Hashtable)constList.get(i);
	        	String constName = (String)hash.get("CONSTANT_NAME");
	        	String resetValue = (String)hash.get("RESET_VALUE");
	    	            
	            Row regRow  = new Row("RegistryConfig");
	            regRow.set("CONFIG_DATA_ID", configDataID);
	            // The registry key is resolved from the constant name, so each constant yields one
	            // RegistryConfig row for its own key.
	            regRow.set("CONFIG_KEY_ID", Integer.valueOf(SYMConfigUtil.getConfigKeyID( constName ) ) );
	            regRow.set("VALUE_DATA", resetValue );
	            // Each reset row is written with REG_ACTION 1, paired with the constant's
	            // RESET_VALUE as data.
	            regRow.set("REG_ACTION", Integer.valueOf(1));
	            
	            dataObject.addRow(regRow);
	        }
    	}
    	catch (Exception ex) {
            out.log(Level.WARNING, "Exception in resetRegistryValues", ex);
        }
    	
    	return dataObject;
    }
    
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        // No change is made here; the dataObject is returned as received.
        return dataObject;
    }
        
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
    	
    	try {
    		
    		// Registry values are collected as property name to value, and copied into the form
    		// only for actions 0 and 1.
    		Hashtable beanProps = SYMConfigUtil.getRegistryConfigProps( dataObject );
    		DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("FOLDER_REDIRECTION");
    		int folderAction = 0;

    		// A missing FolderRedirOptions row leaves folderAction at 0, which is treated as the
    		// default configuration.
    		Row folderOptRow = dataObject.getRow("FolderRedirOptions");
    		
    		if( folderOptRow != null )
    			
    			folderAction = ((Integer)folderOptRow.get("ACTION")).intValue();    			
    		
    		dynaForm.set( "GLOBAL_ACTION", Integer.valueOf(folderAction));

        	// The properties added from the beanProps is shown for both Default and Custom configurations
    		// so that form is populated irrespective of action selected
    		if( folderAction==1 || folderAction==0 ) {
    			
        		// Every registry property is copied, so the FOLDER_REDIRECTION form must declare a
        		// property for each key in beanProps.
        		for (Enumeration e = beanProps.keys() ; e.hasMoreElements() ;) {

        			String propName = (String)e.nextElement();
        			dynaForm.set(propName,beanProps.get(propName));
        		}
    		}
    		
    		if( folderAction == 1 ){
    			
            	// The FolderRedirExtn lookup filters on a ConfigurationConstants column, so the
            	// dataObject must carry the CONSTANT_NAME data alongside those rows for a match.
            	Criteria crit = new Criteria(Column.getColumn("ConfigurationConstants", "CONSTANT_NAME"),"PERSONAL", QueryConstants.EQUAL );
            	Row fldrRow = dataObject.getRow("FolderRedirExtn",crit);
            	
            	if( fldrRow != null)
            		dynaForm.set("PERSONAL_EXCLUDE", (String)fldrRow.get("EXCLUDE_FOLDERS") );
            	
                crit = new Criteria(Column.getColumn("ConfigurationConstants", "CONSTANT_NAME"),"TEMP_INTERNET_FILES", QueryConstants.EQUAL );
            	fldrRow = dataObject.getRow("FolderRedirExtn",crit);
            	
            	if( fldrRow != null) {
            		
            		String excValue = (String)fldrRow.get("EXCLUDE_FOLDERS");
            		
            		// A stored "*" maps back to the checked "don't copy" box, mirroring how
            		// getDataObject writes it; any other value unchecks it.
            		if( excValue.equals("*") )
                		dynaForm.set("DONT_COPY_TEMP_INTERNET_FILES", true );
            		
            		else
            			dynaForm.set("DONT_COPY_TEMP_INTERNET_FILES", false );
            	}
    		}
    		
    		// Folder redirection always uses exactly one form.
    		DynaActionForm [] multiFormBean = new DynaActionForm[1];
    		multiFormBean[0] = dynaForm;
    		
        	out.log(Level.INFO, "Populated Folder Redirection FormBean...");
    		
    		return multiFormBean;
    	} catch(DataAccessException ex) {
    		
            out.log(Level.WARNING, "Exception while populating Folder Redirection Form", ex);
    		// The DataAccessException is wrapped as SyMException code 1001 with the same message.
    		throw new SyMException(1001, "Exception while populating Folder Redirection Form", ex);
    	}
    }    
    
    public Vector validateBean(DynaActionForm dynaForm) {
    	
        // GLOBAL_ACTION is unboxed only after the null check below.
        Integer action = (Integer)dynaForm.get("GLOBAL_ACTION");
        
	     if( action!=null ) {
	
	         int redirAction = action.intValue();   
	                 
	         // Registry validation runs only for actions 0 and 1; reset and null actions return
	         // null without any checks.
	         if( redirAction == 1 || redirAction == 0 )
	                 
	            return SYMConfigUtil.validateRegistryConfig(dynaForm);
	     }    
        
        // Reached only when the action is null or not 0/1.
        out.log(Level.INFO, "Valid Folder Redirection FormBean...");

        return null;
    }
    
    public boolean validateBean( DynaActionForm[] dynaActionForm ) {
        
        // Array validation performs no checks and returns true.
        return true;
    }
    
    public Properties getBeanProps(DynaActionForm dynaForm){
        // No bean properties are supplied.
        return null;
    }
}
