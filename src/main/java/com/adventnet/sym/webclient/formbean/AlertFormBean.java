/*
 * Turns one alert settings form into an AlertConfig row and back again. getDataObject adds a new
 * AlertConfig row linked to the first ConfigData row, getModifiedDO compares the stored row with
 * the form field by field and updates it only when something differs, and populateDynaForm fills a
 * fresh ALERTS form from stored properties. The purge setting is written as one of the strings
 * Never, Prompt or Always and maps to the two form booleans PURGE_ON_TEMP and PROMPT_USER.
 * validateBean rejects a form where all three alerts are off at once.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;

/**
 * AlertFormBean extends DefaultFormBean. This formBean handles all actually requests for Alerts . 
 * Alerts uses AlertFormBean to handle the request.
 * 
 *
 */
public class AlertFormBean extends DefaultFormBean {
	
	private static Logger out = Logger.getLogger(AlertFormBean.class.getName());
	
	public AlertFormBean() {
	}
	
	/**
	 * Method used to set the Error Bean of this class by means of DynaActionForm or Properties
	 * @return DynaActionForm, need not return 
	 */
	public DynaActionForm initializeBean() { 
		return this;
	}
	
	/**
	 * Method used to populate the DataObject
	 * @param multipleConfigForm DynaActionForm 
	 * @param dynaActionForm DynaActionForm[]
	 * @param dataObject DataObject
	 * @return DataObject 
	 */
	public DataObject getDataObject(DynaActionForm multipleConfigForm, 
			DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException
	{
		// Only the first form in the array is read; any further forms are ignored.
		DynaActionForm dynaForm = dynaActionForm[0];
		try {
			
			// The new AlertConfig row takes its CONFIG_DATA_ID from the first ConfigData row
			// already present in the DataObject.
			Row configData = dataObject.getFirstRow("ConfigData");
			Object configDataID = configData.get("CONFIG_DATA_ID");
			out.log(Level.FINEST,"Constructing config DO for configData with ID {0}",new Object[]{configDataID});
			
			Row nonReg = new Row("AlertConfig");
			nonReg.set("CONFIG_DATA_ID", configDataID);
			nonReg.set("WARN_PSWD_EXPIRE_DAYS", (Integer) dynaForm.get("WARN_PSWD_EXPIRE_DAYS"));
			nonReg.set("WARN_ON_DRIVE_SPACE", (Integer) dynaForm.get("WARN_ON_DRIVE_SPACE"));
			
			// The cast unboxes, so a null PURGE_ON_TEMP would throw NullPointerException. When
			// purge is on, PROMPT_USER picks the mode: true stores Prompt and false stores Always.
			// When purge is off, Never is stored and PURGE_FILE_TYPE and PURGE_FILE_SIZE are left
			// unset.
			boolean purgeOnTemp = (Boolean) dynaForm.get("PURGE_ON_TEMP");
			if (purgeOnTemp) {
				nonReg.set("PURGE_FILE_TYPE", (String) dynaForm.get("PURGE_FILE_TYPE"));
				nonReg.set("PURGE_FILE_SIZE", (Integer) dynaForm.get("PURGE_FILE_SIZE"));
				boolean prompType = (Boolean) dynaForm.get("PROMPT_USER");
				if (prompType)
					nonReg.set("PURGE_ON_TEMP", "Prompt");
				else
					nonReg.set("PURGE_ON_TEMP", "Always");
			} else
				nonReg.set("PURGE_ON_TEMP", "Never");
			
			dataObject.addRow(nonReg);
			
			out.log(Level.INFO, "AlertConfig Row constructed for Alerts Config...");
			out.log(Level.INFO, "Config DO constructed for Alerts Config");

		} catch (DataAccessException ex) {
			out.log(Level.WARNING, "Caught exception while constructing DO for Alert Config.", ex);
			// Only DataAccessException is wrapped, as SyMException code 1001; runtime exceptions
			// such as a failed cast pass through unwrapped.
			throw new SyMException(1001, ex);
		}
		return dataObject;
	}
	
	/**
	 * Method used to Update the DataObject and It is called only in case of MODIFY mode.
	 * @param multipleConfigForm DynaActionForm 
	 * @param dynaActionForm DynaActionForm[]
	 * @param dataObject DataObject
	 * @return DataObject 
	 */
	public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException{
		
		DynaActionForm dynaForm = dynaActionForm[0];
		try {
			// Set by any changed field, so that updateRow is called only when the stored row
			// really differs from the form.
			boolean update = false;
			Row alertRow = dataObject.getFirstRow("AlertConfig");
			
			// Integer.equals compares values, not references; a null stored value would throw
			// here.
			if(!((Integer)alertRow.get("WARN_PSWD_EXPIRE_DAYS"))
					.equals(dynaForm.get("WARN_PSWD_EXPIRE_DAYS"))) {
				
				out.log(Level.FINEST, "WARN_PSWD_EXPIRE_DAYS Modified...");
				alertRow.set("WARN_PSWD_EXPIRE_DAYS", dynaForm.get("WARN_PSWD_EXPIRE_DAYS"));
				update = true;
			}
			
			if(!((Integer)alertRow.get("WARN_ON_DRIVE_SPACE"))
					.equals((Integer)dynaForm.get("WARN_ON_DRIVE_SPACE"))) {
				
				out.log(Level.FINEST, "WARN_ON_DRIVE_SPACE Modified...");
				alertRow.set("WARN_ON_DRIVE_SPACE", dynaForm.get("WARN_ON_DRIVE_SPACE"));
				update = true;
			}
			
			boolean purgeOnTemp = (Boolean) dynaForm.get("PURGE_ON_TEMP");
			boolean promptType = (Boolean) dynaForm.get("PROMPT_USER");
			String promptDB = (String) alertRow.get("PURGE_ON_TEMP");
			
			// The stored mode chooses one of three branches. When it is Never, only turning purge
			// on changes anything: the mode becomes Prompt or Always, and the file type and size
			// are copied from the form.
			if(promptDB.equals("Never")) {
				
				if(purgeOnTemp) {
					
					out.log(Level.FINEST, "PURGE_ON_TEMP Modified...");
					if(promptType) 
						alertRow.set("PURGE_ON_TEMP", "Prompt");
					
					else if(!promptType)
						alertRow.set("PURGE_ON_TEMP", "Always");
					
					alertRow.set("PURGE_FILE_TYPE", (String) dynaForm.get("PURGE_FILE_TYPE"));
					alertRow.set("PURGE_FILE_SIZE", (Integer) dynaForm.get("PURGE_FILE_SIZE"));
					
					out.log(Level.FINEST, "PURGE_ON_TEMP Modified...");
					update = true;
				}
			} 
			else if(!purgeOnTemp) {

				// The stored mode is Prompt or Always and the form turns purge off. The mode is
				// reset to Never and the file type to "*.*", while PURGE_FILE_SIZE keeps its old
				// value.
				out.log(Level.FINEST, "PURGE_ON_TEMP , PURGE_FILE_TYPE Modified...");
				alertRow.set("PURGE_ON_TEMP", "Never");
				alertRow.set("PURGE_FILE_TYPE", "*.*");
				update = true;
			}
			else if(purgeOnTemp) {
				
				// Purge stays on, so each field is compared on its own. For example, stored Prompt
				// with PROMPT_USER false gives Always, which differs, so the mode is rewritten and
				// update is set.
				String prompt = null;
				if(promptType) 
					 prompt = "Prompt";
				else 
					 prompt = "Always";
				
				if(!prompt.equals(promptDB)) {
					out.log(Level.FINEST, "PURGE_ON_TEMP Modified...");
					alertRow.set("PURGE_ON_TEMP", prompt);
					update = true;
				}
				
				if(!((String)alertRow.get("PURGE_FILE_TYPE"))
						.equals((String)dynaForm.get("PURGE_FILE_TYPE"))) {
					
					out.log(Level.FINEST, "PURGE_FILE_TYPE Modified...");
					alertRow.set("PURGE_FILE_TYPE", (String)dynaForm.get("PURGE_FILE_TYPE"));
					update = true;
				}
				
				if(!((Integer)alertRow.get("PURGE_FILE_SIZE"))
						.equals((Integer)dynaForm.get("PURGE_FILE_SIZE"))) {
					
					out.log(Level.FINEST, "PURGE_FILE_SIZE Modified...");
					alertRow.set("PURGE_FILE_SIZE", (Integer)dynaForm.get("PURGE_FILE_SIZE"));
					update = true;
				}
			}
			
			// updateRow records the change in the DataObject only when at least one comparison
			// above found a difference.
			if(update) {
				out.log(Level.INFO, "AlertConfig Modified...");
				dataObject.updateRow(alertRow);
				
			} else {
				out.log(Level.INFO, "No modification in AlertConfig...");
			}
						
		} catch (DataAccessException exp) {
			out.log(Level.WARNING,"Caught DataAccessException while modifying DO for Alert Config.", exp);
			throw new SyMException(1001, exp);
		}
		return dataObject;
	}

	/**
	 * Used internally by populateMultiFormBeanWithConfig to set the configuration properties in DynaActionForm
	 * @param dataObject DataObject got to populate the properties
	 * @param multipleConfigForm DynaActionForm
	 * @return Array of DynaActionForm populated with the properties
	 */
	public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException
	{	
		// Stored values come from SYMConfigUtil as a Hashtable, and the form is a new instance
		// built from the ALERTS definition.
		Hashtable beanProps =  SYMConfigUtil.getNonRegistryConfigProps(dataObject);
		DynaActionForm dynaForm =  SYMConfigUtil.getDynaActionForm("ALERTS");
		dynaForm.set("WARN_PSWD_EXPIRE_DAYS", (Integer)beanProps.get("WARN_PSWD_EXPIRE_DAYS"));
		dynaForm.set("WARN_ON_DRIVE_SPACE", (Integer) beanProps.get("WARN_ON_DRIVE_SPACE"));
		dynaForm.set("PURGE_FILE_TYPE", (String) beanProps.get("PURGE_FILE_TYPE"));
		dynaForm.set("PURGE_FILE_SIZE", (Integer) beanProps.get("PURGE_FILE_SIZE"));
		// Reverses the string mapping. Never sets PURGE_ON_TEMP false and leaves PROMPT_USER
		// untouched. Any other value sets PURGE_ON_TEMP true; Prompt and Always then set
		// PROMPT_USER true or false, and any other string leaves PROMPT_USER at the form's
		// default.
		String purgeOnTemp = (String)beanProps.get("PURGE_ON_TEMP");
		
		if(purgeOnTemp.equals("Never"))
			dynaForm.set("PURGE_ON_TEMP",Boolean.FALSE);
		else {
			dynaForm.set("PURGE_ON_TEMP",Boolean.TRUE);
			if(purgeOnTemp.equals("Prompt"))
				dynaForm.set("PROMPT_USER", Boolean.TRUE);
			else if(purgeOnTemp.equals("Always"))
				dynaForm.set("PROMPT_USER", Boolean.FALSE);
		}
		
		// Returns a one-element array, matching the single form that getDataObject and
		// getModifiedDO read.
		DynaActionForm multiFormBean[] =new DynaActionForm[1];
		multiFormBean[0] =dynaForm;
		out.log(Level.INFO,"Populated Alerts FormBean...");
		return multiFormBean;
	}

	/**
	 * Method used to Validate the dynaForm.
	 * @param dynaForm DynaActionForm
	 * @return Vector
	 */
	public Vector validateBean(DynaActionForm dynaForm )
	{
		Vector errorCodes = new Vector();
		// Fails only when all three alerts are off together: both numeric values are 0 and purge
		// is false. For example, days 0, drive space 5 and purge off passes. Any failure adds all
		// three messages at once.
		if(Integer.valueOf((Integer) dynaForm.get("WARN_PSWD_EXPIRE_DAYS")) == 0 && 
				Integer.valueOf((Integer) dynaForm.get("WARN_ON_DRIVE_SPACE")) == 0 && !(Boolean) dynaForm.get("PURGE_ON_TEMP")) {
			
			try {
				out.log(Level.INFO, "Error in AlertFormBean...");
				errorCodes.add(I18N.getMsg("dc.conf.error.dys_to_form_empty", new Object[0]));
				errorCodes.add(I18N.getMsg("dc.conf.error.space_to_warn_not_empty", new Object[0]));
				errorCodes.add(I18N.getMsg("dc.conf.error.purge_file_not_empty", new Object[0]));
				
				return errorCodes;
			} catch(Exception ex) {
				out.log(Level.WARNING, "Exception in getting error codes", ex);
			}
		}
		// A null return means the form is valid.
		out.log(Level.INFO, "Valid AlertFormBean...");
		return null;
	}
	/**
	 * The array overload applies no checks and always accepts.
	 */
	public boolean validateBean(DynaActionForm[] dynaActionForm ) {
		return true;
	}
	
	/**
	 * Method used to fetch the properties of Bean.
	 * @param dynaForm DynaActionForm
	 * @return Properties
	 */
	public Properties getBeanProps(DynaActionForm dynaForm) {
		return null;
	}

}
