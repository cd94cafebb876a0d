package com.adventnet.sym.webclient.formbean;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.filter.FilterHandler;
import com.adventnet.sym.server.swpackage.SWPrePostPackageHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ActionConfigFormBean extends DefaultFormBean. This formBean handles all actually requests for EUC apps . 
 * Euc Apps like Kill Process Action, Uninstall Sw Action, Prepostpackage Action and Filter based Action uses ActionConfigFormBean to handle the request.
 * 
 *
 */
public class ActionConfigFormBean extends DefaultFormBean{
	private static Logger out = Logger.getLogger(ActionConfigFormBean.class.getName());
	public ActionConfigFormBean() {
	}
	
	/**
	 * Method used to set the Error Bean of this class by means of DynaActionForm or Properties
	 * @return DynaActionForm, need not return 
	 */
	public DynaActionForm initializeBean() throws SyMException {
		return this;
	}
	
	/**
	 * Method used to populate the DataObject
	 * @param multipleConfigForm DynaActionForm 
	 * @param dynaActionForm DynaActionForm[]
	 * @param dataObject DataObject
	 * @return DataObject 
	 */
	public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm,DataObject dataObject) throws SyMException {
		try { 
			int count = 0;
			Iterator configDataObj = dataObject.getRows("ConfigData");
			Long currentTime = System.currentTimeMillis();
			while (configDataObj.hasNext()) {
				Row row = (Row) configDataObj.next();
				// Forms are matched to ConfigData rows by position in iteration order, so the
				// array needs at least as many forms as there are rows. Otherwise the index error
				// is wrapped in the RuntimeException below.
				DynaActionForm dynaForm = dynaActionForm[count];
				
				Object configDataID = row.get("CONFIG_DATA_ID");
				out.log(Level.FINEST,"Constructing config DO for configData with ID {0}",new Object[]{configDataID});

				/* ActionConfig Table */
				Row actionConfigRow = new Row("ActionConfig");
				actionConfigRow.set("CONFIG_DATA_ID", configDataID);

				Integer actionType = (Integer) dynaForm.get("ACTION_TYPE");
				actionConfigRow.set("ACTION_TYPE", actionType);

				String filterStr = (String) dynaForm.get("PREPOST_CHECKS_FILTERS");
				// The JSON is parsed for every action type, so text that is not a JSON object
				// aborts the whole build even for types that never read it.
				JSONObject filterObj = new JSONObject(filterStr);

				//Adding ActionConfigRow
				dataObject.addRow(actionConfigRow);
				
				// actionType 0: filter based checks, 1: uninstall software, 2: kill process
				if (actionType.intValue() == 0) {
					Row actionConfigFilterRelRow = new Row("ActionConfigToFilterRel");
					actionConfigFilterRelRow.set("CONFIG_DATA_ID", configDataID);
					// Filter errors are logged and swallowed inside this call, so the relation row
					// is still added with FILTER_ID possibly unset.
					appendFilterDOForActionConfig(filterObj,actionConfigFilterRelRow,dataObject);
					Integer filterAction = (Integer) dynaForm.get("ACTION_TO_PERFORM");
					actionConfigFilterRelRow.set("ACTION_TO_PERFORM", filterAction);
					dataObject.addRow(actionConfigFilterRelRow);
				}
				else if(actionType.intValue() == 1){
					constructUninstallSWDetails(configDataID,filterObj,dataObject);
				}
				else if(actionType.intValue() == 2){
					Row killProcessConfigRow = new Row("KillProcessAction");
					killProcessConfigRow.set("CONFIG_DATA_ID", configDataID);
					String processName = filterObj.getString("process_name");
					killProcessConfigRow.set("PROCESS_NAME", processName);
					int processAction = filterObj.getInt("killprocess_action");
					killProcessConfigRow.set("PROCESS_ACTION", processAction);
					dataObject.addRow(killProcessConfigRow);
				}
				count++;
			}
			SyMLogger.debug(out, "ActionConfigFormBean", "getDataObject", "actionConfig Row constructed..."+dataObject);
			
		}catch (Exception ex) {
			out.log(Level.WARNING, "Caught exception while constructing DO for ActionConfig", ex);
			if (ex instanceof SyMException) {
				throw (SyMException) ex;
			}
			throw new RuntimeException("Exception while constructing DO for ActionConfig", ex);
		}
		return dataObject;
	}
	
	/**
	 * Adds one UninstallSoftwareAction row per entry, all under the same CONFIG_DATA_ID. An empty
	 * array adds nothing. A missing key throws after earlier entries were already added.
	 */
	private DataObject constructUninstallSWDetails(Object configDataId,JSONObject actionObj,DataObject dobj) throws Exception{
		JSONArray unInsArray = actionObj.getJSONArray("uninstalldetails");
		for(int i=0;i<unInsArray.length();i++){
			JSONObject uninsDetails = unInsArray.getJSONObject(i);
			String swname = uninsDetails.getString("sw_name");
			String swver = uninsDetails.getString("sw_version");
			String uninsStr = uninsDetails.getString("un_ins_string");
			String silentSwitch = uninsDetails.getString("silent_switch");
			dobj.addRow(constructSWPackageUninstallString(configDataId,swname,swver,uninsStr,silentSwitch));
		}
		
		return dobj;
	}
	
	private Row constructSWPackageUninstallString(Object configDataId,String swName,String swVer,String uninstallString,String silentSwitch){
		Row uninstallConfigRow = new Row("UninstallSoftwareAction");
		uninstallConfigRow.set("CONFIG_DATA_ID", configDataId);
		uninstallConfigRow.set("SW_NAME", swName);
		uninstallConfigRow.set("SW_VERSION",swVer);
		uninstallConfigRow.set("UNINSTALL_STRING",uninstallString);
		uninstallConfigRow.set("SILENT_SWITCH",silentSwitch);
		return uninstallConfigRow;
	}
	
	/**
	 * Builds the filter rows from the JSON, appends them to dobj and copies the first Filter row's
	 * FILTER_ID onto the relation row.
	 */
	private void appendFilterDOForActionConfig(JSONObject actionObj, Row actionConfigFilterRelRow, DataObject dobj){
		DataObject filterDobj = null;
		try {
			DataObject filterDO = FilterHandler.getInstance().constructFilterDOWithDefaultValues(7);
			filterDobj = SWPrePostPackageHandler.getInstance().constructFilters(filterDO, filterDO.getFirstRow("Filter"), actionObj);
			// A null or empty result leaves FILTER_ID unset without any error.
			if (filterDobj != null && !filterDobj.isEmpty()) {
				dobj.append(filterDobj);
				Row filterRow = filterDobj.getRow("Filter");
				actionConfigFilterRelRow.set("FILTER_ID", filterRow.get("FILTER_ID"));

			}
		} catch (Exception e) {
			// Exceptions are only logged here, never rethrown to getDataObject.
			out.log(Level.WARNING, "Exception while updating check sum rows :: ", e);
		}
	}
	
	/**
	 * Method used to Update the DataObject and It is called only in case of MODIFY mode.
	 * @param multipleConfigForm DynaActionForm 
	 * @param dynaActionForm DynaActionForm[]
	 * @param dataObject DataObject
	 * @return DataObject 
	 */
	public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm,DataObject dataObject) throws SyMException {
		return dataObject;
	}

	/**
	 * Method used to Validate the dynaForm.
	 * @param dynaForm DynaActionForm
	 * @return Vector
	 */
	public Vector validateBean(DynaActionForm dynaForm ) {
		return null;
	}
	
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
