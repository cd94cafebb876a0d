/*
 * Maps the single MS Office form onto RegistryConfig rows under the ConfigData id. Each property
 * except VERSION has its "VERSION" token replaced by the selected version to find a config key id,
 * and each non-empty value becomes a row with REG_ACTION 1. getModifiedDO works out the stored
 * version from the key id range, deletes or updates the existing rows, and blanks the form fields
 * it has already handled. It then calls getDataObject, which adds rows only for the values still
 * left in the form. populateDynaForm swaps the version segment back to VERSION.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.struts.action.DynaActionForm;

public class OfficeFormBean extends DefaultFormBean
{
	private static Logger out = Logger.getLogger(OfficeFormBean.class.getName());

	public DynaActionForm initializeBean()
	{
		return this;
	}

	/**
	 * Only the first form is read. Null or empty values add no row. For example, property
	 * A_VERSION_B with version "XP" is looked up as A_XP_B.
	 */
	public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject)throws SyMException
	{
		DynaActionForm dynaForm = dynaActionForm[0];
		String version = (String)dynaForm.get("VERSION");
		try
		{
			Row configData = dataObject.getRow("ConfigData");
		 	Object configDataID = configData.get("CONFIG_DATA_ID");
			out.log(Level.FINEST,"Constructing config DO for configData with ID {0}",new Object[]{configDataID}); 
			DynaClass dynaClass = dynaForm.getDynaClass();
			DynaProperty[] dynaProperty = dynaClass.getDynaProperties();
			for(int i=0 ; i<dynaProperty.length ; i++)
			{
				// A row is created for every property, but it is added to the DataObject only when
				// the property has a value.
				Row reg = new Row("RegistryConfig");
				reg.set("CONFIG_DATA_ID",configDataID); 
				String property = dynaProperty[i].getName();
				if(!property.equals("VERSION"))
				{
					String value = (String)dynaForm.get(property);
					if(value != null)
					{
						if(!value.equals(""))
						{
							property = property.replaceFirst("VERSION",version);
							reg.set("CONFIG_KEY_ID",new Integer(SYMConfigUtil.getConfigKeyID(property)));
							reg.set("VALUE_DATA",value); 
							reg.set("REG_ACTION",new Integer(1)); 
							dataObject.addRow(reg);
							out.log(Level.FINEST,"RegistryConfig Row constructed for {0}...",new Object[]{property}); 
						}
					}
				}
			}
		}
		catch(DataAccessException ex)
		{
			out.log(Level.WARNING,"Caught exception while constructing DO for MS Office.",ex); 
			throw new SyMException(1001,ex);
		}

		out.log(Level.INFO,"Config DO constructed for MS Office...");
		return dataObject;
	}

	public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject)throws SyMException
	{
		boolean update = false;
		DynaActionForm dynaForm = dynaActionForm[0];
		Vector deleteRows = new Vector();
		String newVersion = (String)dynaForm.get("VERSION");
		String oldVersion = "2000";

		try
		{
			// The stored version is taken from the first RegistryConfig row's key id:
			// 101001–101019 means "2003", 101020–101038 means "XP", and anything else or no rows
			// means "2000". For example, key id 101025 gives "XP".
			if(dataObject.containsTable("RegistryConfig"))
			{
				Row row = dataObject.getRow("RegistryConfig");
				int configKeyID = ((Integer)row.get("CONFIG_KEY_ID")).intValue();
				if((configKeyID >= 101001) && (configKeyID <= 101019))
				{
					oldVersion = "2003";
				}
				if((configKeyID >= 101020) && (configKeyID <= 101038))
				{
					oldVersion = "XP";
				}
			}

			Iterator iterator = dataObject.getRows("RegistryConfig");
			while(iterator.hasNext())
			{
				Row row = (Row)iterator.next();
				// When the version has changed, every existing row is deleted and no form field is
				// blanked, so getDataObject re-adds all values under the new version's keys.
				if(!newVersion.equals(oldVersion))
				{
					out.log(Level.FINEST,"MS Office version changed...");
					deleteRows.add(row);
					continue;
				}

				Integer configKeyId = (Integer)row.get("CONFIG_KEY_ID");
				String propName = SYMConfigUtil.getConfigKeyName(configKeyId);
				// Replaces the segment between the first and second underscores with VERSION. For
				// "A_2003_B", startIndex is 2 and endIndex is 6, giving "A_VERSION_B".
				int startIndex = propName.indexOf("_")+1;
				int endIndex = propName.indexOf("_",startIndex);
				propName = propName.substring(0,startIndex) + "VERSION" + propName.substring(endIndex);

				String dynaValue = (String)dynaForm.get(propName);
				String doValue = (String)row.get("VALUE_DATA");

				if(dynaValue.equals(""))
				{
					deleteRows.add(row);
					out.log(Level.FINEST,"RegistryConfig Row deleted for {0}...",new Object[]{propName}); 
					continue;
				}

				if(!dynaValue.equals(doValue))
				{
					row.set("VALUE_DATA",dynaValue);
					dataObject.updateRow(row);
					update = true;
					out.log(Level.FINEST,"RegistryConfig Row modified for {0}...",new Object[]{propName}); 
					// Blanking a field that has already been stored or updated stops getDataObject
					// from adding a duplicate row for it.
					dynaForm.set(propName,"");
					continue;
				}
				if(dynaValue.equals(doValue))
				{
					dynaForm.set(propName,"");
				}
			}

			// Deletions are collected first and applied only after the iterator has finished
			// walking the rows.
			for(int i=0 ; i<deleteRows.size() ; i++)
			{
				dataObject.deleteRow((Row)deleteRows.elementAt(i));
				update = true;
			}
			DynaClass dynaClass = dynaForm.getDynaClass();
			DynaProperty[] dynaProperty = dynaClass.getDynaProperties();
			// This pass only sets the update flag for values still waiting to be added.
			// getDataObject adds the actual rows.
			for(int i=0 ; i<dynaProperty.length ; i++)
			{
				String property = dynaProperty[i].getName();
				if(!property.equals("VERSION"))
				{
					String value = (String)dynaForm.get(property);
					if(value != null)
					{
						if(!value.equals(""))
						{
							update = true;
							out.log(Level.FINEST,"RegistryConfig Row to be added for {0}...",new Object[]{property});
						}
					}
				}
			}
			dataObject = getDataObject(multipleConfigForm , dynaActionForm, dataObject);
		}
		catch(DataAccessException exp)
		{
			out.log(Level.WARNING,"Caught DataAccessException while modifying DO for MS Office.",exp); 
			throw new SyMException(1001,exp);
		}
		
		// Both branches return the same DataObject; the flag only chooses which message is logged.
		if(update)
		{
			out.log(Level.INFO,"MS Office Modified..."); 
			return dataObject;
		} 
		out.log(Level.INFO,"No modification in MS Office..."); 
		return dataObject;
	}

	/**
	 * The version is read from whichever key the Hashtable enumerates first, so every stored key
	 * is expected to carry the same version. With no stored keys it stays "2000".
	 */
	public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException
	{
		Hashtable beanProps = SYMConfigUtil.getRegistryConfigProps(dataObject);

		Enumeration e = beanProps.keys();
		String version = "2000";
		if(e.hasMoreElements())
		{
			String propName = (String)e.nextElement();
			int startIndex = propName.indexOf("_")+1;
			int endIndex = propName.indexOf("_",startIndex);
			version = propName.substring(startIndex,endIndex);
			out.log(Level.FINEST,"Populated MS Office version {0}...",new Object[]{version});
		}

		for(e = beanProps.keys();e.hasMoreElements(); )
		{
			String propName=(String)e.nextElement();
			String value = (String)beanProps.remove(propName);

			int startIndex = propName.indexOf("_")+1;
			int endIndex = propName.indexOf("_",startIndex);
			// Each stored key, for example "A_2003_B", is renamed to its form property,
			// "A_VERSION_B".
			propName = propName.substring(0,startIndex) + "VERSION" + propName.substring(endIndex);
			beanProps.put(propName,value);
		}
		beanProps.put("VERSION",version);

		DynaActionForm[] multiFormBean = new DynaActionForm[1];
		DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("MS_OFFICE");
		dynaForm = SYMConfigUtil.populateFormBean(beanProps, dynaForm);
		multiFormBean[0] = dynaForm;
		out.log(Level.INFO,"Populated MS Office FormBean...");
		return multiFormBean;
	}

	/**
	 * VERSION is set to empty while validateRegistryConfig runs and is restored afterwards.
	 */
	public Vector validateBean(DynaActionForm dynaForm)
	{
		String version = (String)dynaForm.get("VERSION");
		dynaForm.set("VERSION","");
		Vector errorCodes = SYMConfigUtil.validateRegistryConfig(dynaForm);
		dynaForm.set("VERSION",version);
		return errorCodes; 
	}
	
	/**
	 * MS Office uses a single form, so there is nothing to check for duplicates across forms.
	 */
	public boolean validateBean(DynaActionForm[] dynaActionForm)
	{
		return true;
	}
	
	public Properties getBeanProps(DynaActionForm dynaForm)
	{
		return null;
	}
}
