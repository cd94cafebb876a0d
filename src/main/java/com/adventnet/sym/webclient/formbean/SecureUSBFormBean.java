/*
 * Converts the Secure USB configuration form into SecureUSBConfig rows and back. Each device in
 * deviceList is also a form property: the value "0" puts it in the disable list, "1" in the enable
 * list, and anything else in the no-change list. getDataObject joins those lists into
 * comma-separated device names on the row. populateDynaForm reads them back, shows localized names
 * through getI18NList and resets each device property through populateForm. initializeBean gives a
 * fresh form with every device at "2", which getDataObject files under no change.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.USBConfigUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;

public class SecureUSBFormBean extends DefaultFormBean 
{
	private static Logger out = Logger.getLogger(SecureUSBFormBean.class.getName());
	/**
	 * Device names serve as form property names and as the tokens in stored lists, so renaming one
	 * stops rows already saved from being read back; getI18NList keeps its own matching
	 * name-to-message map.
	 */
	String[] deviceList = new String[]{"Mouse","DiskDrive","Image","Printer","Bluetooth","FloppyDisk","CDROM","Modem","WPD","Apple"};
	String[] deviceList_I18N = new String[]{"dc.conf.usconfig.mouse","dc.conf.usconfig.disk","dc.conf.usconfig.image","dc.conf.usconfig.printer","dc.conf.usconfig.bluetooth","dc.conf.usconfig.floppy","dc.inv.hw.CDROM","dc.common.MODEM","dc.conf.usconfig.WPD","dc.common.APPLE_DEVICE_DRIVER"};
	
	/**
	 * Returns the SECURE_USB form with every device preset; if the lookup throws, the exception is
	 * logged and this bean itself is returned without any presets.
	 */
	public DynaActionForm initializeBean() 
	{
		DynaActionForm dynaForm;
		String formName = "SECURE_USB";
		try
		{
			dynaForm = SYMConfigUtil.getDynaActionForm(formName);
		}
		catch(Exception exp)
		{
			out.log(Level.INFO,"Caught exception while getting Form for SecureUSB.",exp);
			return this;
		}
		
		int devCount = deviceList.length;
		for(int j = 0 ; j < devCount ; j++)
		{
			String dev = deviceList[j];
			// "2" is neither "0" nor "1", so a device left untouched lands in the no-change list
			// when the form is saved.
			dynaForm.set(dev,"2");
		}
		
		DynaActionForm[] multiFormBean = new DynaActionForm[1];
		multiFormBean[0] = dynaForm;
		
		return multiFormBean[0];
	}

	/**
	 * Adds one SecureUSBConfig row per form, each tied to the CONFIG_DATA_ID of the first
	 * ConfigData row, which must already exist. Any failure, including a null TYPE_OF_CONFIG, is
	 * logged and rethrown as SyMException 1001, and rows added for earlier forms stay in
	 * dataObject.
	 */
	public DataObject getDataObject(final DynaActionForm multipleConfigForm,final DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException 
	{
		int i=0;
		while(i<dynaActionForm.length)
		{
			DynaActionForm dynaForm = dynaActionForm[i];
			try 
			{
				Row configData = dataObject.getFirstRow("ConfigData");
				Object configDataID = configData.get("CONFIG_DATA_ID");
				out.log(Level.FINEST,"Constructing config DO for configData with ID {0}", new Object[]{configDataID});
				Row nonReg = new Row("SecureUSBConfig");
				nonReg.set("CONFIG_DATA_ID",configDataID);
				String disableList ="";
				String enableList = "";
				String noChangeList = "";
				Integer typeofConfig = (Integer)dynaForm.get("TYPE_OF_CONFIG");
				nonReg.set("TYPE_OF_CONFIG",typeofConfig);
				
				// Only type 1 records per-device choices; every other type stores three empty
				// lists.
				if(typeofConfig.intValue() == 1)
				{
					out.log(Level.INFO,"dynaForm  ::: "+dynaForm);
					int devCount = deviceList.length;
					for(int j = 0 ; j < devCount ; j++)
					{
						String dev = deviceList[j];
						String value = (String)dynaForm.get(dev);
						
						if(value != null && value.equals("0"))
						{
							out.log(Level.INFO,"[SampleUser] : "+dev+"  is Checked");
							
							// The separator goes before every name after the first. With Mouse and
							// Printer both "0", disableList becomes "Mouse" and then
							// "Mouse,Printer". The length check acts as a non-empty test because
							// every device name is longer than one character.
							if(disableList.length() > 1)
							{
								disableList += ",";
							}
							disableList += dev;
						}
						else if(value != null && value.equals("1"))
						{
							if(enableList.length() > 1)
							{
								enableList += ",";
							}
							enableList += dev;
							out.log(Level.INFO,"[SampleUser] :  "+dev+"  is Un Checked");
						}
						else
						{
							if(noChangeList.length() > 1)
							{
								noChangeList += ",";
							}
							out.log(Level.INFO,"[SampleUser] :  "+dev+"  is NO CHANGE");
							noChangeList += dev;
						}
					}
					
				}
				else
				{
					disableList = "";
					enableList = "";
					noChangeList = "";
				}
				
				nonReg.set("DISABLE_LIST",disableList);
				nonReg.set("ENABLE_LIST",enableList);
				nonReg.set("NOCHANGE_LIST",noChangeList);
				dynaForm.set("DISABLE_LIST",disableList);
				dynaForm.set("ENABLE_LIST",enableList);
				dynaForm.set("NOCHANGE_LIST",noChangeList);
				
				String logoffAction = (String)dynaForm.get("LOGOFF_ACTION");
				nonReg.set("LOGOFF_ACTION",logoffAction);

				dataObject.addRow(nonReg);
				out.log(Level.FINEST,"SecureUSBConfig Row constructed...");
				i++;
			}
			catch(DataAccessException ex)
			{
				out.log(Level.WARNING,"Caught exception while constructing DO for SecureUSB.", ex);
				throw new SyMException(1001,ex);
			}
			catch(Exception ex)
			{
				out.log(Level.WARNING,"Caught exception while constructing DO for SecureUSB.", ex);
				throw new SyMException(1001,ex);
			}
		}
		out.log(Level.INFO,"Config DO constructed for Secure USB");
		return dataObject;
	}
	
	public DataObject getModifiedDO(final DynaActionForm multipleConfigForm, final DynaActionForm[] dynaActionForm , DataObject dataObject)
	{
		return dataObject;
	}
	/**
	 * Builds one form per SecureUSBConfig row after checkAndEnableAllDeviceTypes has adjusted
	 * dataObject. The array is sized from the row count, clamped at zero, and filled in iteration
	 * order. A DataAccessException while reading rows becomes SyMException 1001.
	 */
	public DynaActionForm[] populateDynaForm(DataObject dataObject,final DynaActionForm multipleConfigForm) throws SyMException 
	{
		dataObject = USBConfigUtil.getInstance().checkAndEnableAllDeviceTypes(dataObject);
		String formName = "SECURE_USB";
		Iterator iterator = null;
		try
		{
			iterator = dataObject.getRows("SecureUSBConfig");
		}
		catch (DataAccessException exp) {
			out.log(Level.WARNING,"Caught exception while populating Form for SecureUSB.",exp);
			throw new SyMException(1001,exp);
		}
		
		int size = dataObject.size("SecureUSBConfig");
		out.log(Level.FINEST,"SecureUSBConfig size is {0}",new Object[]{size});
		if(size < 0)
		{
			size = 0;
		}
		DynaActionForm[] multiFormBean = new DynaActionForm[size];
		size = 0;
		
		while (iterator.hasNext()) {
			DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(formName);
			Row row = (Row)iterator.next();
			Integer typeofConfig = (Integer)row.get("TYPE_OF_CONFIG");
			String logOffAction = (String)row.get("LOGOFF_ACTION");
			String enableList;
			String disableList;
			String noChangeList;
			
			// Type 2 shows empty lists whatever the row holds; other types use the stored lists.
			if(typeofConfig.intValue() == 2)  
			{
				enableList = "";
				disableList = "";
				noChangeList = "";
			}
			else
			{
				enableList = (String)row.get("ENABLE_LIST");				
				disableList = (String)row.get("DISABLE_LIST");				
				noChangeList = (String)row.get("NOCHANGE_LIST");				
			}
			
			// The list properties get localized display text, while populateForm below needs the
			// raw device names, so both versions of each list are used.
			String enableList_I18N = getI18NList(enableList);
			String disableList_I18N = getI18NList(disableList);
			String noChangeList_I18N = getI18NList(noChangeList);
			dynaForm.set("ENABLE_LIST",enableList_I18N);
			dynaForm.set("DISABLE_LIST",disableList_I18N);
			dynaForm.set("NOCHANGE_LIST",noChangeList_I18N);
		
			dynaForm.set("TYPE_OF_CONFIG",typeofConfig);
			dynaForm.set("LOGOFF_ACTION", logOffAction);
			
			// Order matters: a device named in more than one list keeps the value from the last
			// call, so no change wins over disable, and disable wins over enable.
			populateForm(dynaForm, enableList, "1");
			populateForm(dynaForm, disableList, "0");
			populateForm(dynaForm, noChangeList, "2");
			multiFormBean[size] = dynaForm;
			out.log(Level.FINEST,"Populated SecureUSBFormBean count {0}",new Object[]{size});
			size++;
		}
		out.log(Level.INFO,"Populated SecureUSBFormBean...");
		return multiFormBean;
	}
	
	/**
	 * Sets each device in the comma-separated list to value. The loop starts with an empty
	 * placeholder that the length check skips, then takes one token per pass, and it skips tokens
	 * of one character or fewer. For "Mouse,CDROM" with "0", Mouse and CDROM become "0"; an empty
	 * list sets nothing.
	 */
	void populateForm(final DynaActionForm dynaForm, String list, String value)
	{
		StringTokenizer strTok = new StringTokenizer(list, ",");
		String device = "";
		while(device != null)
		{   
			if(device.length() > 1)
			{
				dynaForm.set(device, value);
			}
			if (strTok.hasMoreTokens())
			{
				device = strTok.nextToken();
			}
			else
			{
				device = null;
			}
		}
	}

	public Vector validateBean(final DynaActionForm dynaForm) 
	{
		out.log(Level.FINEST,"Valid SecureUSBFormBean...");
		return null;
	}
	/**
	 * Maps each name in a comma-separated device list to its localized text, keeping the order and
	 * joining with commas. An empty list returns "", and any exception, such as from a null list,
	 * is logged and also yields "".
	 */
	private String getI18NList(String list){
		String localisedList = "";
		try{
			if(!list.equals("")){
				HashMap I18Nhash = new HashMap();
				I18Nhash.put("Mouse", I18N.getMsg("dc.conf.usconfig.mouse"));
				I18Nhash.put("DiskDrive",I18N.getMsg("dc.conf.usconfig.disk"));
				I18Nhash.put("Image",I18N.getMsg("dc.conf.usconfig.image"));
				I18Nhash.put("Printer",I18N.getMsg("dc.conf.usconfig.printer"));
				I18Nhash.put("Bluetooth",I18N.getMsg("dc.conf.usconfig.bluetooth"));
				I18Nhash.put("FloppyDisk",I18N.getMsg("dc.conf.usconfig.floppy"));
				I18Nhash.put("CDROM",I18N.getMsg("dc.inv.hw.CDROM"));
				I18Nhash.put("Modem",I18N.getMsg("dc.common.MODEM"));
				I18Nhash.put("WPD",I18N.getMsg("dc.conf.usconfig.WPD"));
				I18Nhash.put("Apple",I18N.getMsg("dc.common.APPLE_DEVICE_DRIVER"));
				String[] listArray = list.split(",");
				StringBuilder localisedListBuilder = new StringBuilder();
				for(int i = 0; i < listArray.length; i++){
					String value = (String)I18Nhash.get(listArray[i]);
					localisedListBuilder.append(value);
					localisedListBuilder.append(",");
				}		
				localisedList = localisedListBuilder.toString();
				localisedList = localisedList.substring(0, localisedList.length()-1); //to remove the "," in the end.

			}
		}
		catch(Exception ex){
			out.log(Level.WARNING,"Exception while getting I18N values list",ex);
		}

		return localisedList;
	}
	/**
	 * Returns false when any later form has the same FILE_NAME as the first one; later forms are
	 * compared only with the first, not with each other.
	 */
	public boolean validateBean(final DynaActionForm[] dynaActionForm) 
	{
		String propertyName = "FILE_NAME";
		Object drive = dynaActionForm[0].get(propertyName);
		
		for (int i=1 ; i<dynaActionForm.length ; i++) 
		{
			Object driveLetter = dynaActionForm[i].get(propertyName);
			if(drive.equals(driveLetter))
			{
				return false;
			}
		}
		return true;
	}
	public Properties getBeanProps(DynaActionForm dynaForm)
	{
		return null;
	}
}
