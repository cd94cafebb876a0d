/*
 * Moves power-scheme settings between Struts DynaActionForm beans and persistence DataObject rows,
 * with one form per scheme entry. Reading builds new forms from either PwrMgmtConfig rows (with
 * their PwrMgmtAdvProps row) or PowerMgmtConfig rows. Writing adds a ConfigDataItem and a
 * PowerMgmtConfig row per form under the DataObject's first ConfigData row. Both directions rename
 * the timeout fields (for example HARD_DISK_OFF_AC to SPINDOWN_TIMEOUT_AC) and turn form booleans
 * into integer flags. Every form also carries the list and count of available scheme names, which
 * the create-scheme fields depend on.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.common.SYMClientUtil;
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
 * This class populates DynaBean with power management configuration values from the DataObject and
 * creates ConfigData and PowerMgmtConfig DO using the values in the DynaBean.
 *
 */
public class PowerMgmtFormBean extends DefaultFormBean {

	private static Logger out = Logger.getLogger(PowerMgmtFormBean.class.getName());
	/**
	 * Values of PWRMGMT_ACTION. Only CREATESCHEME (1) and MODIFYSCHEME (2) read or write the
	 * hibernate, hybrid sleep, icon, password, lid and button settings; DELETESCHEME (3) leaves
	 * them out.
	 */
	public static final int CREATESCHEME      = 1;
	public static final int DELETESCHEME      = 3;
	public static final int MODIFYSCHEME      = 2;

	/**
	 * Initialises the DynaBean for power configuration.
	 * @return DynaActionForm
	 */
	public DynaActionForm initializeBean() throws SyMException {
		DynaActionForm dynaForm = this;
		// The scheme names and their count are stored on this form so the page can list existing
		// schemes; populateDynaForm repeats the same two fields on each form it builds.
		String [] schemeNames = SYMClientUtil.getPowerSchemesList();
		Integer schemeNamesCount = schemeNames.length;
			dynaForm.set("SCHEME_NAME_ARRAY", schemeNames);
			dynaForm.set("SCHEME_NAME_COUNT", schemeNamesCount);
		out.log(Level.FINEST,"Power Management initialized...");
		return dynaForm;
	}

	/**
	 * Adds configuration data to DataObject. This can be used for both single configuration and multiple configuration.
	 * @param multipleConfigForm
	 * @param dynaActionForm
	 * @param dataObject
	 * @return dataObject
	 */
	@SuppressWarnings("null")
	public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
		// Each form becomes its own ConfigDataItem, and its index k is the EXECUTION_ORDER, so
		// forms {A, B} give items with orders 0 and 1 in array order.
		for (int k = 0; k < dynaActionForm.length; k++) {
			DynaActionForm dynaForm = dynaActionForm[k];
			try {
				// Every item hangs off the first ConfigData row, so the DataObject must already
				// hold one before this is called.
				Row configData = dataObject.getFirstRow("ConfigData");
				Object configDataID = configData.get("CONFIG_DATA_ID");
				Row dataItemRow = new Row("ConfigDataItem");
				dataItemRow.set("CONFIG_DATA_ID", configDataID);
				dataItemRow.set("EXECUTION_ORDER", k);
				dataObject.addRow(dataItemRow);

				Row powerRow = new Row("PowerMgmtConfig");
				// The item ID is read back after the ConfigDataItem row was added, linking this
				// PowerMgmtConfig row to that item.
				powerRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
		
				powerRow.set("NAME_OF_SCHEME",dynaForm.get("NAME_OF_SCHEME"));
				// PWRMGMT_ACTION must hold an Integer and OVERWRITE a Boolean; a missing value
				// would fail on unboxing.
				int action=(Integer)dynaForm.get("PWRMGMT_ACTION");
				// OVERWRITE is stored as 1 for true and 0 for false, which is how populateDynaForm
				// reads it back.
				boolean overwrite = ((Boolean)dynaForm.get("OVERWRITE")).booleanValue();
					if(overwrite){
						powerRow.set("OVERWRITE",1);
					} else {
						powerRow.set("OVERWRITE",0);
					}
				powerRow.set("PWRMGMT_ACTION", dynaForm.get("PWRMGMT_ACTION"));
				powerRow.set("ACTIVE_PWR_SCHEME", dynaForm.get("ACTIVE_PWR_SCHEME"));
				powerRow.set("DIM_DISPLAY_AC", dynaForm.get("DIM_DISPLAY_AC"));
				powerRow.set("DIM_DISPLAY_DC", dynaForm.get("DIM_DISPLAY_DC"));
				// The form and table use different names for the same settings: HARD_DISK_OFF,
				// MONITOR_OFF, STAND_BY and HIBERNATE_AC/DC map to the SPINDOWN, VIDEO, IDLE and
				// DOZE_S4 timeout columns.
				powerRow.set("SPINDOWN_TIMEOUT_AC", dynaForm.get("HARD_DISK_OFF_AC"));
				powerRow.set("SPINDOWN_TIMEOUT_DC", dynaForm.get("HARD_DISK_OFF_DC"));
				powerRow.set("VIDEO_TIMEOUT_AC", dynaForm.get("MONITOR_OFF_AC"));
				powerRow.set("VIDEO_TIMEOUT_DC", dynaForm.get("MONITOR_OFF_DC"));
				powerRow.set("IDLE_TIMEOUT_AC", dynaForm.get("STAND_BY_AC"));
				powerRow.set("IDLE_TIMEOUT_DC", dynaForm.get("STAND_BY_DC"));
				powerRow.set("DOZE_S4_TIMEOUT_AC", dynaForm.get("HIBERNATE_AC"));
				powerRow.set("DOZE_S4_TIMEOUT_DC", dynaForm.get("HIBERNATE_DC"));
				if(action==PowerMgmtFormBean.CREATESCHEME || action==PowerMgmtFormBean.MODIFYSCHEME) {
					powerRow.set("HIBERNATE",dynaForm.get("HIBERNATE"));
					// Hybrid sleep is stored as 1 for on and 2 for off, unlike the 1/0 flags
					// around it; populateDynaForm treats only 1 as on.
					boolean hybrid_sleep = ((Boolean)dynaForm.get("HYBRID_SLEEP")).booleanValue();
					if(hybrid_sleep) {
						powerRow.set("HYBRID_SLEEP",1);
					} else {
						powerRow.set("HYBRID_SLEEP",2);
					}
					boolean showicon = ((Boolean)dynaForm.get("SHOW_ICON")).booleanValue();
					if (showicon) {
						powerRow.set("SHOW_ICON",1);
					} else {
						powerRow.set("SHOW_ICON",0);
					}
					boolean promptpasswd = ((Boolean)dynaForm.get("PROMPT_PASSWORD")).booleanValue();
					if (promptpasswd) {
						powerRow.set("PROMPT_PASSWD",1);
					} else {
						powerRow.set("PROMPT_PASSWD",0);
					}
				// The lid, power button and sleep button columns are still inside the
				// create/modify branch, so a delete action stores none of them.
				powerRow.set("LID_CLOSE_AC", dynaForm.get("LID_CLOSE_AC"));
				powerRow.set("LID_CLOSE_DC", dynaForm.get("LID_CLOSE_DC"));
				powerRow.set("POWER_BUTTON_AC", dynaForm.get("POWER_BUTTON_AC"));
				powerRow.set("POWER_BUTTON_DC", dynaForm.get("POWER_BUTTON_DC"));
				powerRow.set("SLEEP_BUTTON_AC", dynaForm.get("SLEEP_BUTTON_AC"));
				powerRow.set("SLEEP_BUTTON_DC", dynaForm.get("SLEEP_BUTTON_DC"));
			}
			// The PowerMgmtConfig row is added once per form whatever the action, so the
			// DataObject ends with one ConfigDataItem and one PowerMgmtConfig row per form.
			dataObject.addRow(powerRow);
			} catch (DataAccessException e) {
				out.log(Level.WARNING, "Caught exception while constructing DO for Power management Configuration.", e);
				// Any persistence failure aborts the whole loop as a SyMException with code 1001,
				// leaving the rows already added for earlier forms in the DataObject.
				throw new SyMException(1001, e);
			}			
		}
		out.log(Level.INFO, "Config DO constructed Power management Configuration...");
		return dataObject;
	}
	
	/**
	 * Returns the DataObject unchanged.
	 * @param multipleConfigForm
	 * @param dynaActionForm
	 * @param dataObject
	 * @return dataObject
	 */
	public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) {
		return dataObject;
	}

	/**
	 * Populates the DynaActionForm(DynaBean) with the specified DataObject.
	 * 
	 * @param dataObject
	 * @param multipleConfigForm
	 * @return dynaActionForm
	 */
	public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
		// Remains null when the DataObject has neither PwrMgmtConfig nor PowerMgmtConfig, so
		// callers get null rather than an empty array.
		DynaActionForm[] multiFormBean = null;
		DynaClass dynaClass = this.getDynaClass();
		String formName = dynaClass.getName();
		int action=-1;
		String [] schemeNames = SYMClientUtil.getPowerSchemesList();
		Integer schemeNamesCount = schemeNames.length;
			try {
				// The two tables are mutually exclusive here; when both exist, only the
				// PwrMgmtConfig rows are read.
				boolean newConfig = dataObject.containsTable("PowerMgmtConfig");
				boolean oldConfig = dataObject.containsTable("PwrMgmtConfig");
				if (oldConfig) {
					int size = dataObject.size("PwrMgmtConfig");
					// A negative size is clamped to zero so the array allocation cannot throw.
					if (size < 0) {
						size = 0;
					}
					// The array is sized to the row count, and size is then reused as the write
					// index, so n rows fill slots 0 to n-1.
					multiFormBean = new DynaActionForm[size];
					size = 0;
					Iterator iterator = dataObject.getRows("PwrMgmtConfig");
					while (iterator.hasNext()) {
						DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(formName);
						Row row = (Row) iterator.next();
						Object pwrmgmtConfigID = row.get("PWRMGMT_CONFIG_ID");
						dynaForm.set("PWRMGMT_ACTION",row.get("PWRMGMT_ACTION"));
						action = ((Integer)row.get("PWRMGMT_ACTION")).intValue();
						
						dynaForm.set("NAME_OF_SCHEME",row.get("NAME_OF_SCHEME"));
						if (action==PowerMgmtFormBean.CREATESCHEME || action==PowerMgmtFormBean.MODIFYSCHEME) {
							
							// Here OVERWRITE is only set when the stored value is 1; for any other
							// value the form keeps whatever OVERWRITE it already had.
							int overwrite=((Integer)row.get("OVERWRITE")).intValue();
							if(overwrite == 1){
								Boolean over=Boolean.TRUE;
								dynaForm.set("OVERWRITE",over);
							}
							dynaForm.set("ACTIVE_PWR_SCHEME", row.get("ACTIVE_PWR_SCHEME"));
							dynaForm.set("HARD_DISK_OFF_AC", row.get("SPINDOWN_TIMEOUT_AC"));
							dynaForm.set("HARD_DISK_OFF_DC", row.get("SPINDOWN_TIMEOUT_DC"));
							dynaForm.set("MONITOR_OFF_AC", row.get("VIDEO_TIMEOUT_AC"));
							dynaForm.set("MONITOR_OFF_DC", row.get("VIDEO_TIMEOUT_DC"));
							dynaForm.set("STAND_BY_AC", row.get("IDLE_TIMEOUT_AC"));
							dynaForm.set("STAND_BY_DC", row.get("IDLE_TIMEOUT_DC"));
							dynaForm.set("HIBERNATE_AC", row.get("DOZE_S4_TIMEOUT_AC"));
							dynaForm.set("HIBERNATE_DC", row.get("DOZE_S4_TIMEOUT_DC"));
							
							// The advanced settings live in a separate PwrMgmtAdvProps row found
							// by this config's PWRMGMT_CONFIG_ID; without that table the
							// hibernate, icon, password, lid and button fields stay unset.
							if (dataObject.containsTable("PwrMgmtAdvProps")) {
								row = new Row("PwrMgmtAdvProps");
								row.set("PWRMGMT_CONFIG_ID", pwrmgmtConfigID);
								row = dataObject.getFirstRow("PwrMgmtAdvProps", row);
								dynaForm.set("HIBERNATE", row.get("HIBERNATE"));
								int showicon = ((Integer)row.get("SHOW_ICON")).intValue();
								if (showicon == 1) {
									Boolean over=Boolean.TRUE;
									dynaForm.set("SHOW_ICON",over);
								}
								int promptpasswd = ((Integer)row.get("PROMPT_PASSWD")).intValue();
								if (promptpasswd == 1) {
									Boolean over=Boolean.TRUE;
									dynaForm.set("PROMPT_PASSWORD",over);
								}
							// This row stores one LID_CLOSE and one POWER_BUTTON value, so the
							// same value is copied into both the AC and DC form fields.
							dynaForm.set("LID_CLOSE_AC", row.get("LID_CLOSE"));
							dynaForm.set("LID_CLOSE_DC", row.get("LID_CLOSE"));
							dynaForm.set("POWER_BUTTON_AC", row.get("POWER_BUTTON"));
							dynaForm.set("POWER_BUTTON_DC", row.get("POWER_BUTTON"));
							// A stored sleep button value of 2 is shown as 1, so 0 stays 0 and 2
							// becomes 1 in both AC and DC fields.
							int sleepValue=((Integer)row.get("SLEEP_BUTTON")).intValue();
							if(sleepValue==2)
								sleepValue=1;
							dynaForm.set("SLEEP_BUTTON_AC", sleepValue);
							dynaForm.set("SLEEP_BUTTON_DC", sleepValue);
							}
						}
						dynaForm.set("SCHEME_NAME_ARRAY",schemeNames);
						dynaForm.set("SCHEME_NAME_COUNT",schemeNamesCount);
						// Forms are placed in the order the iterator returns the rows.
						multiFormBean[size] = dynaForm;
						size++;
					}
				}
			else if(newConfig) {
				int size = dataObject.size("PowerMgmtConfig");
				if (size < 0) {
					size = 0;
				}
				multiFormBean = new DynaActionForm[size];
				size = 0;
				Iterator iterator = dataObject.getRows("PowerMgmtConfig");
				while (iterator.hasNext()) {
					DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(formName);
					Row powerRow = (Row) iterator.next();
					dynaForm.set("PWRMGMT_ACTION",powerRow.get("PWRMGMT_ACTION"));
					action = ((Integer)powerRow.get("PWRMGMT_ACTION")).intValue();
					
					dynaForm.set("NAME_OF_SCHEME",powerRow.get("NAME_OF_SCHEME"));
					if (action==PowerMgmtFormBean.CREATESCHEME || action==PowerMgmtFormBean.MODIFYSCHEME) {
						
						// Unlike the PwrMgmtConfig branch, every flag here is set both ways, so 1
						// gives true and any other value gives false.
						int overwrite=((Integer)powerRow.get("OVERWRITE")).intValue();
						if(overwrite == 1){
							dynaForm.set("OVERWRITE",true);
						} else {
							dynaForm.set("OVERWRITE",false);
						}
						dynaForm.set("ACTIVE_PWR_SCHEME", powerRow.get("ACTIVE_PWR_SCHEME"));
						dynaForm.set("DIM_DISPLAY_AC",powerRow.get("DIM_DISPLAY_AC"));
						dynaForm.set("DIM_DISPLAY_DC",powerRow.get("DIM_DISPLAY_DC"));
						dynaForm.set("HARD_DISK_OFF_AC", powerRow.get("SPINDOWN_TIMEOUT_AC"));
						dynaForm.set("HARD_DISK_OFF_DC", powerRow.get("SPINDOWN_TIMEOUT_DC"));
						dynaForm.set("MONITOR_OFF_AC", powerRow.get("VIDEO_TIMEOUT_AC"));
						dynaForm.set("MONITOR_OFF_DC", powerRow.get("VIDEO_TIMEOUT_DC"));
						dynaForm.set("STAND_BY_AC", powerRow.get("IDLE_TIMEOUT_AC"));
						dynaForm.set("STAND_BY_DC", powerRow.get("IDLE_TIMEOUT_DC"));
						dynaForm.set("HIBERNATE_AC", powerRow.get("DOZE_S4_TIMEOUT_AC"));
						dynaForm.set("HIBERNATE_DC", powerRow.get("DOZE_S4_TIMEOUT_DC"));
							dynaForm.set("HIBERNATE", powerRow.get("HIBERNATE"));
							// Only 1 counts as hybrid sleep on, matching the 1/2 encoding written
							// by getDataObject.
							if(((Integer)(powerRow.get("HYBRID_SLEEP"))).intValue()==1)
								dynaForm.set("HYBRID_SLEEP", true);
							else
								dynaForm.set("HYBRID_SLEEP",false);
							int showicon = ((Integer)powerRow.get("SHOW_ICON")).intValue();
							if (showicon == 1) {
								dynaForm.set("SHOW_ICON",true);
							} else {
								dynaForm.set("SHOW_ICON",false);
							}
							int promptpasswd = ((Integer)powerRow.get("PROMPT_PASSWD")).intValue();
							if (promptpasswd == 1) {
								dynaForm.set("PROMPT_PASSWORD",true);
							} else {
								dynaForm.set("PROMPT_PASSWORD",false);
							}
						dynaForm.set("LID_CLOSE_AC", powerRow.get("LID_CLOSE_AC"));
						dynaForm.set("LID_CLOSE_DC", powerRow.get("LID_CLOSE_DC"));
						dynaForm.set("POWER_BUTTON_AC", powerRow.get("POWER_BUTTON_AC"));
						dynaForm.set("POWER_BUTTON_DC", powerRow.get("POWER_BUTTON_DC"));
						dynaForm.set("SLEEP_BUTTON_AC", powerRow.get("SLEEP_BUTTON_AC"));
						dynaForm.set("SLEEP_BUTTON_DC", powerRow.get("SLEEP_BUTTON_DC"));
					}
					// Scheme names are set for every action, including deletes, so each returned
					// form can list the available schemes.
					dynaForm.set("SCHEME_NAME_ARRAY",schemeNames);
					dynaForm.set("SCHEME_NAME_COUNT",schemeNamesCount);
					multiFormBean[size] = dynaForm;
					size++;
				}
				}
			} catch (DataAccessException ex) {
				out.log(Level.WARNING, "Caught DataAccessException while populating DO for Power Management Configuration.", ex);
				throw new SyMException(1001, ex);
			}
		return multiFormBean;
	}

	/**
	 * Validates the DynaActionForm.
	 * @param dynaForm
	 * @return Vector
	 */
	public Vector validateBean(DynaActionForm dynaForm) {
		// Returns a vector with one localized message when the scheme name is empty and null
		// otherwise; callers must treat null as valid.
		Vector errorCodes = new Vector();
		try {
			String nameScheme=(String)dynaForm.get("NAME_OF_SCHEME");
			// Only the empty string is rejected; a name of spaces passes.
			if(nameScheme.equals("")){
				out.log(Level.INFO,"Error in Power Management FormBean...");
				errorCodes.add(I18N.getMsg("dc.conf.error.scheme_name_not_empty",new Object[0]));
				return errorCodes;
			}
			out.log(Level.INFO, "Valid Power Management FormBean...");
		} catch(Exception ex) {
			out.log(Level.WARNING, "Exception in getting error codes", ex);
		}
		return null;
	}

	/**
	 * Validates the Multiconfig DynaActionForm.
	 * @param dynaActionForm
	 * @return boolean
	 */
	public boolean validateBean(DynaActionForm[] dynaActionForm) {
		// Returns false when any later form repeats both the scheme name and the action of the
		// first form; forms after the first are not compared with each other.
		String propertyName="NAME_OF_SCHEME";
		String propertyNameOperation = "PWRMGMT_ACTION";
		// Reading index 0 requires at least one form; the name must be non-null since equals is
		// called on it.
		String first_propertyName = (String) dynaActionForm[0].get(propertyName);
		int first_OperationpropertyName = (Integer)dynaActionForm[0].get(propertyNameOperation);
		for (int i = 1; i < dynaActionForm.length; i++) {
			String restof_propertyName = (String) dynaActionForm[i].get(propertyName);
			int restof_OperationpropertyName = (Integer)dynaActionForm[i].get(propertyNameOperation);
			// For example ("A",1), ("B",1), ("A",1) returns false at the third form, while
			// ("A",1), ("A",2) returns true because the actions differ.
			if (first_propertyName.equals(restof_propertyName) && first_OperationpropertyName == restof_OperationpropertyName) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Gets beans propertyies.
	 * @param dynaForm
	 * @return Properties
	 */
	public Properties getBeanProps(DynaActionForm dynaForm) {
		// Every listed form value must be non-null, since toString is called on each; booleans
		// become "true" or "false" and integers their decimal text.
		Properties props = new Properties();
		props.put("PWRMGMT_ACTION", dynaForm.get("PWRMGMT_ACTION").toString());
		props.put("NAME_OF_SCHEME",(String)dynaForm.get("NAME_OF_SCHEME"));
		props.put("OVERWRITE",dynaForm.get("OVERWRITE").toString());
		props.put("ACTIVE_PWR_SCHEME",dynaForm.get("ACTIVE_PWR_SCHEME").toString());
		props.put("HIBERNATE",dynaForm.get("HIBERNATE").toString());
		props.put("HYBRID_SLEEP",dynaForm.get("HYBRID_SLEEP").toString());
		props.put("SHOW_ICON",dynaForm.get("SHOW_ICON").toString());
		props.put("PROMPT_PASSWORD",dynaForm.get("PROMPT_PASSWORD").toString());
		// Properties keeps one value per key, so this second OVERWRITE put stores the same text
		// again.
		props.put("OVERWRITE",dynaForm.get("OVERWRITE").toString());
		props.put("DIM_DISPLAY_AC",dynaForm.get("DIM_DISPLAY_AC").toString());
		props.put("DIM_DISPLAY_DC",dynaForm.get("DIM_DISPLAY_DC").toString());
		props.put("MONITOR_OFF_AC",dynaForm.get("MONITOR_OFF_AC").toString());
		props.put("MONITOR_OFF_DC",dynaForm.get("MONITOR_OFF_DC").toString());
		props.put("HARD_DISK_OFF_AC",dynaForm.get("HARD_DISK_OFF_AC").toString());
		props.put("HARD_DISK_OFF_DC",dynaForm.get("HARD_DISK_OFF_DC").toString());
		props.put("STAND_BY_AC",dynaForm.get("STAND_BY_AC").toString());
		props.put("STAND_BY_DC",dynaForm.get("STAND_BY_DC").toString());
		props.put("HIBERNATE_AC",dynaForm.get("HIBERNATE_AC").toString());
		props.put("HIBERNATE_DC",dynaForm.get("HIBERNATE_DC").toString());
		props.put("LID_CLOSE_AC",dynaForm.get("LID_CLOSE_AC").toString());
		props.put("LID_CLOSE_DC",dynaForm.get("LID_CLOSE_DC").toString());
		props.put("POWER_BUTTON_AC",dynaForm.get("POWER_BUTTON_AC").toString());
		props.put("POWER_BUTTON_DC",dynaForm.get("POWER_BUTTON_DC").toString());
		props.put("SLEEP_BUTTON_AC",dynaForm.get("SLEEP_BUTTON_AC").toString());
		props.put("SLEEP_BUTTON_DC",dynaForm.get("SLEEP_BUTTON_DC").toString());
		return props;
	}

}
