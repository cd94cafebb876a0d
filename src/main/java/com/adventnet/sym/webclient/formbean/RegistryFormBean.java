package com.adventnet.sym.webclient.formbean;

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

import org.apache.struts.action.DynaActionForm;

/**
 * This class populates DynaBean with RegistryConfig values from the DataObject and
 * creates the registry configuration DO using the values in the DynaBean.
 *
 */
public class RegistryFormBean extends DefaultFormBean {

	private static Logger out = Logger.getLogger(RegistryFormBean.class.getName());

	/**
	 * Initialises the DynaBean for Registry configuration.
	 * @return DynaActionForm
	 */
	public DynaActionForm initializeBean() {
		return this;
	}

	/**
	 * Adds configuration data to DataObject. This can be used for both single configuration and multiple configuration.
	 * @param multipleConfigForm
	 * @param dynaActionForm
	 * @param dataObject
	 * @return dataObject
	 */
	public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
		// Only the first form is used; any other forms in the array are ignored.
		return SYMConfigUtil.createRegistryConfigDO(dataObject, dynaActionForm[0]);
	}

	/**
	 * Adds modified configuration data to DataObject. This can be used for both single configuration and multiple configuration.
	 * @param multipleConfigForm
	 * @param dynaActionForm
	 * @param dataObject
	 * @return dataObject
	 */
	public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
		return SYMConfigUtil.createModifiedRegistryDO(dataObject, dynaActionForm[0]);
	}

	/**
	 * Populates the DynaActionForm(DynaBean) with the specified DataObject.
	 * 
	 * @param dataObject
	 * @param multipleConfigForm
	 * @return dynaActionForm
	 */
	public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
		Iterator iterator = null;
		try {
			// A read failure is logged and rethrown as SyMException 1001.
			iterator = dataObject.getRows("RegistryConfig");
		} catch (DataAccessException exp) {
			out.log(Level.WARNING, "Caught exception while creating Registry Config properties.", exp);
			throw new SyMException(1001, exp);
		}
		DynaActionForm dynaForm = this;

		// Each row fills the form property named by its config key; if two rows have the same key,
		// the later row's value wins.
		while (iterator.hasNext()) {
			Row row = (Row) iterator.next();
			Integer configKeyID = (Integer) row.get("CONFIG_KEY_ID");
			String configKeyName = SYMConfigUtil.getConfigKeyName(configKeyID);
			dynaForm.set(configKeyName, row.get("VALUE_DATA"));
			out.log(Level.FINEST, "Populating the Registry Config parameter {0}...", new Object[]{configKeyName});
		}
		// The result always holds exactly one form, this bean itself, even when there are no rows.
		DynaActionForm[] multiFormBean = new DynaActionForm[1];
		multiFormBean[0] = dynaForm;
		return multiFormBean;
	}

	/**
	 * Validates the DynaActionForm.
	 * @param dynaForm
	 * @return Vector
	 */
	public Vector validateBean(DynaActionForm dynaForm) {
		return SYMConfigUtil.validateRegistryConfig(dynaForm);
	}

	/**
	 * Validates the Multiconfig DynaActionForm.
	 * @param dynaActionForm
	 * @return boolean
	 */
	public boolean validateBean(DynaActionForm[] dynaActionForm) {
		// The multi-form check always passes.
		return true;
	}

	/**
	 * Gets beans propertyies.
	 * @param dynaForm
	 * @return Properties
	 */
	public Properties getBeanProps(DynaActionForm dynaForm) {
		// No properties are given for this configuration; callers receive null.
		return null;
	}
}
