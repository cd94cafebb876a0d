/*
 * Converts Defragmenter form beans into configuration rows and back. getDataObject adds one
 * SystemToolConfigData row per form, plus SystemToolConfigParams rows for its VOLUME and for each
 * option flag that is true, stored under a switch name such as /V. populateDynaForm reverses this:
 * it builds one form per SystemToolConfigData row and maps each switch name back to its flag.
 * validateBean(DynaActionForm[]) checks the first form's volume against the others before the
 * forms are saved.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.struts.action.DynaActionForm;

/**
 * <code>DefragmenterFormBean</code> acts as the formbean for Defragmenter in WebClient. 
 *
 */

public class DefragmenterFormBean extends DefaultFormBean{

	/**
	 * Fully qualified class name, used only to name the logger below.
	 */
	String className = DefragmenterFormBean.class.getName();

	Logger out = Logger.getLogger(className);

	public DynaActionForm initializeBean(){
		return this;
	}

	/**
	 * Appends rows to the passed DataObject and returns that same object; it expects a ConfigData
	 * row to be present already, whose CONFIG_DATA_ID links every new SystemToolConfigData row.
	 */
	public DataObject getDataObject(DynaActionForm multipleConfigForm,DynaActionForm [] dynaActionForm,DataObject dataObject)throws SyMException{
		try{
			Row configData = dataObject.getFirstRow("ConfigData");
			Object configDataID = configData.get("CONFIG_DATA_ID");
			out.log(Level.FINEST,"Constructing config DO for configData with ID {0}" , new Object[]{configDataID});

			for(int k = 0 ; k < dynaActionForm.length ; k++){
				Row sysToolCfgDataRow = new Row("SystemToolConfigData");
				sysToolCfgDataRow.set("CONFIG_DATA_ID", configDataID);
				// The form's array index becomes its DEFINED_ORDER, so the third form gets 2;
				// populateDynaForm reads forms back in the DataObject's row order.
				sysToolCfgDataRow.set("DEFINED_ORDER", new Integer(k));
				dataObject.addRow(sysToolCfgDataRow);

				DynaActionForm dynaForm = dynaActionForm[k];
				Row cfgParamsRow = new Row("SystemToolConfigParams");
				String volume = (String)dynaForm.get("VOLUME");
				// Each parameter row copies whatever SYSTOOL_DATA_ID the parent row holds after it
				// was added, which is how populateDynaForm later finds the parameters of each
				// volume.
				cfgParamsRow.set("SYSTOOL_DATA_ID", sysToolCfgDataRow.get("SYSTOOL_DATA_ID"));
				cfgParamsRow.set("PARAM_NAME","VOLUME");
				// VOLUME is written for every form, whatever its flags are.
				cfgParamsRow.set("PARAM_VALUE", volume);
				dataObject.addRow(cfgParamsRow);
				out.log(Level.FINEST,"SystemToolConfigParams Row constructed for VOLUME...");

				cfgParamsRow = new Row("SystemToolConfigParams");
				Boolean value = (Boolean)dynaForm.get("VERBOSE_MODE");
				// A flag is stored only when it is true, and its value is then always the text
				// "true"; a false flag leaves no row, which is why populateDynaForm resets all
				// flags to false before reading.
				if(value){
					cfgParamsRow.set("SYSTOOL_DATA_ID", sysToolCfgDataRow.get("SYSTOOL_DATA_ID"));
					cfgParamsRow.set("PARAM_NAME","/V");
					cfgParamsRow.set("PARAM_VALUE",value.toString());
					dataObject.addRow(cfgParamsRow);
					out.log(Level.FINEST,"SystemToolConfigParams Row constructed for VERBOSE_MODE...");
				
				}

				value = (Boolean)dynaForm.get("CHECK_DEFRAGMENT_LEVEL");
				if(value){
					cfgParamsRow = new Row("SystemToolConfigParams");
					cfgParamsRow.set("SYSTOOL_DATA_ID", sysToolCfgDataRow.get("SYSTOOL_DATA_ID"));
					cfgParamsRow.set("PARAM_NAME","/A");
					cfgParamsRow.set("PARAM_VALUE",value.toString());
					dataObject.addRow(cfgParamsRow);
					out.log(Level.FINEST,"SystemToolConfigParams Row constructed for CHECK_DEFRAGMENT_LEVEL...");
					
				}

				value = (Boolean)dynaForm.get("FORCE_DEFRAGMENTATION");
				if(value){
					cfgParamsRow = new Row("SystemToolConfigParams");
					cfgParamsRow.set("SYSTOOL_DATA_ID", sysToolCfgDataRow.get("SYSTOOL_DATA_ID"));
					cfgParamsRow.set("PARAM_NAME","/F");
					cfgParamsRow.set("PARAM_VALUE",value.toString());
					dataObject.addRow(cfgParamsRow);
					out.log(Level.FINEST,"SystemToolConfigParams Row constructed for FORCE_DEFRAGMENTATION...");

				}

				value = (Boolean)dynaForm.get("DEFRAG_ALL_VOLUMES");
				if(value){
					cfgParamsRow = new Row("SystemToolConfigParams");
					cfgParamsRow.set("SYSTOOL_DATA_ID", sysToolCfgDataRow.get("SYSTOOL_DATA_ID"));
					cfgParamsRow.set("PARAM_NAME","/C");
					cfgParamsRow.set("PARAM_VALUE",value.toString());
					dataObject.addRow(cfgParamsRow);
					out.log(Level.FINEST,"SystemToolConfigParams Row constructed for DEFRAG_ALL_VOLUMES...");

				}

				value = (Boolean)dynaForm.get("NORMAL_PRIORITY");
				if(value){
					cfgParamsRow = new Row("SystemToolConfigParams");
					cfgParamsRow.set("SYSTOOL_DATA_ID", sysToolCfgDataRow.get("SYSTOOL_DATA_ID"));
					cfgParamsRow.set("PARAM_NAME","/H");
					cfgParamsRow.set("PARAM_VALUE",value.toString());
					dataObject.addRow(cfgParamsRow);
					out.log(Level.FINEST,"SystemToolConfigParams Row constructed for NORMAL_PRIORITY...");

				}

				value = (Boolean)dynaForm.get("RUN_PARALLEL");
				if(value){
					cfgParamsRow = new Row("SystemToolConfigParams");
					cfgParamsRow.set("SYSTOOL_DATA_ID", sysToolCfgDataRow.get("SYSTOOL_DATA_ID"));
					cfgParamsRow.set("PARAM_NAME","/M");
					cfgParamsRow.set("PARAM_VALUE",value.toString());
					dataObject.addRow(cfgParamsRow);
					out.log(Level.FINEST,"SystemToolConfigParams Row constructed for RUN_PARALLEL...");

				}

				value = (Boolean)dynaForm.get("SPACE_CONSOLIDATION");
				if(value){
					cfgParamsRow = new Row("SystemToolConfigParams");
					cfgParamsRow.set("SYSTOOL_DATA_ID", sysToolCfgDataRow.get("SYSTOOL_DATA_ID"));
					cfgParamsRow.set("PARAM_NAME","/X");
					cfgParamsRow.set("PARAM_VALUE",value.toString());
					dataObject.addRow(cfgParamsRow);
					out.log(Level.FINEST,"SystemToolConfigParams Row constructed for SPACE_CONSOLIDATION...");

				}

			}
		}catch(DataAccessException ex){
			out.log(Level.WARNING,"Caught exception while constructing DO for DefragmenterFormBean." ,ex);
			throw new SyMException(1001 ,ex);
		}
		out.log(Level.INFO,"Config DO constructed for Defragmenter...");
		return dataObject;
	}

	/**
	 * Returns the DataObject unchanged; the forms are not read here.
	 */
	public DataObject getModifiedDO(DynaActionForm multipleConfigForm,DynaActionForm [] dynaActionForm,DataObject dataObject) throws SyMException{
		return dataObject;
	}

	/**
	 * Returns one form per SystemToolConfigData row, or an empty array when there are none.
	 */
	public DynaActionForm [] populateDynaForm(DataObject dataObject,DynaActionForm multipleConfigForm) throws SyMException{
		DynaActionForm [] multiFormBean = null;
		DynaClass dynaClass = getDynaClass();
		String formName = dynaClass.getName();
		String tableName = "SystemToolConfigData";
		try{
			Iterator iterator = dataObject.getRows(tableName);
			// The row count sizes the array, and size is then reset to serve as the write index.
			int size = dataObject.size(tableName);
			if(multiFormBean == null)
				multiFormBean = new DynaActionForm[size];

			size = 0;
			while(iterator.hasNext()){
				DynaActionForm dynaForm = multiFormBean[size];
				// The array is freshly allocated and each slot is filled only after this check, so
				// this always takes a new form from SYMConfigUtil for the bean's form name.
				if(dynaForm == null)
					dynaForm = SYMConfigUtil.getDynaActionForm(formName);
				// Defaults every flag to false, since getDataObject writes no row for a false
				// flag.
				dynaForm.set("VERBOSE_MODE",Boolean.FALSE);
				dynaForm.set("CHECK_DEFRAGMENT_LEVEL",Boolean.FALSE);
				dynaForm.set("FORCE_DEFRAGMENTATION",Boolean.FALSE);
				dynaForm.set("DEFRAG_ALL_VOLUMES",Boolean.FALSE);
				dynaForm.set("NORMAL_PRIORITY",Boolean.FALSE);
				dynaForm.set("RUN_PARALLEL",Boolean.FALSE);
				dynaForm.set("SPACE_CONSOLIDATION",Boolean.FALSE);
				Row row = (Row)iterator.next();
				Long sysToolDataID = (Long)row.get("SYSTOOL_DATA_ID");
				// Selects only the parameter rows that belong to the current SystemToolConfigData
				// row.
				Criteria criteria = new Criteria(Column.getColumn("SystemToolConfigParams","SYSTOOL_DATA_ID"),sysToolDataID,QueryConstants.EQUAL);
				Iterator it = dataObject.getRows("SystemToolConfigParams",criteria);
				while(it.hasNext()){
					Row sysToolRow = (Row)it.next();
					String paramName = (String)sysToolRow.get("PARAM_NAME");
					String paramValue = (String)sysToolRow.get("PARAM_VALUE");
					// VOLUME holds a drive value and is copied as text; every other name is a
					// switch that maps to a Boolean form property.
					if(paramName.equals("VOLUME")){
						dynaForm.set(paramName,paramValue);
					}else{
						String formProperty = "";
						if(paramName.equals("/V"))
							formProperty = "VERBOSE_MODE";
						else if(paramName.equals("/A"))
							formProperty = "CHECK_DEFRAGMENT_LEVEL";
						else if(paramName.equals("/F"))
							formProperty = "FORCE_DEFRAGMENTATION";
						else if(paramName.equals("/C"))
							formProperty = "DEFRAG_ALL_VOLUMES";
						else if(paramName.equals("/H"))
							formProperty = "NORMAL_PRIORITY";
						else if(paramName.equals("/M"))
							formProperty = "RUN_PARALLEL";
						else if(paramName.equals("/X"))
							formProperty = "SPACE_CONSOLIDATION";

						// Stored values are the text "true", so Boolean.valueOf yields TRUE and
						// the flag is switched on.
						dynaForm.set(formProperty,Boolean.valueOf(paramValue));
					}
				}
				multiFormBean[size] = dynaForm;
				size++;
			}
			out.log(Level.FINEST,"Properties constructed from the table, {0}" , new Object[]{tableName});
		}catch(DataAccessException exp){
			out.log(Level.WARNING,"Caught DataAccessException while populating DO for Check Disk FormBean." ,exp);
			throw new SyMException(1001 ,exp);
		}
		out.log(Level.INFO,"Populated Check Disk FormBean...");
		return multiFormBean;
	}
	

	/**
	 * Declares no errors by returning null; the messages vector is never filled.
	 */
	public Vector validateBean(DynaActionForm dynaForm){
		Vector messages = new Vector();
		out.log(Level.INFO,"Valid Defragmenter FormBean...");
		return null;
	}
	
	/**
	 * Compares the first form's VOLUME with each later form and returns false on the first match.
	 * For example, volumes C:, D:, C: give false, while C:, D:, D: give true because forms after
	 * the first are not compared with each other.
	 */
	public boolean validateBean(DynaActionForm [] dynaActionForm){
		DynaClass dynaClass = getDynaClass();
		String formName = dynaClass.getName();
		String propertyName = "VOLUME";
		String drive = (String)dynaActionForm[0].get(propertyName);
		for(int i = 1 ; i < dynaActionForm.length ; i++){
			String driveLetter = (String)dynaActionForm[i].get(propertyName);
			if(drive.equals(driveLetter)){
				return false;
			}
		}
		return true;
	}

	/**
	 * No properties are supplied for this bean; it always returns null.
	 */
	public Properties getBeanProps(DynaActionForm dynaForm){
		return null;
	}
}
