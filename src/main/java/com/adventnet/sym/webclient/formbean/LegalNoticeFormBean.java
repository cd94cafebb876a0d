/*
 * Maps the legal notice caption and text between a single-entry form and two RegistryConfig rows,
 * each keyed by a config key ID. A cleared notice is stored as REG_ACTION 0 with the marker "--"
 * as its value, and a normal notice as REG_ACTION 1 with the typed text. getDataObject builds the
 * rows for a new configuration, and getModifiedDO edits rows that are already loaded.
 * populateDynaForm turns "--" back into empty fields with the clear box ticked.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.i18n.I18N;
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

import org.apache.struts.action.DynaActionForm;

public class LegalNoticeFormBean extends DefaultFormBean {

    private static Logger out = Logger.getLogger(LegalNoticeFormBean.class.getName());

    @Override
    public DynaActionForm initializeBean() {
        // Returns the bean itself, which also acts as the form.
        return this;
    }

    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        try {
            // Only the first form is read, since the notice has a single entry.
            DynaActionForm dynaForm = dynaActionForm[0];

            // Both rows attach to the first ConfigData row, which must already be in dataObject.
            Row configData = dataObject.getFirstRow("ConfigData");
            Object configDataID = configData.get("CONFIG_DATA_ID");
            out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[]{configDataID});
            Boolean clearNotice = (Boolean) dynaForm.get("CLEAR_LEGAL_NOTICE");
            Row nonReg = new Row("RegistryConfig");
            nonReg.set("CONFIG_DATA_ID", configDataID);
            nonReg.set("CONFIG_KEY_ID", SYMConfigUtil.getConfigKeyID("LEGAL_NOTICE_CAPTION"));
            // Clearing overrides any typed caption; a null flag counts as not clearing.
            if (clearNotice != null && clearNotice.booleanValue()) {
                nonReg.set("REG_ACTION", 0);
                nonReg.set("VALUE_DATA", "--");
            } else {
                Object legal = dynaForm.get("LEGAL_NOTICE_CAPTION");
                // A null caption leaves VALUE_DATA unset, while REG_ACTION is still set to 1.
                if (legal != null)
                nonReg.set("VALUE_DATA", legal);
                nonReg.set("REG_ACTION", 1);
            }
            dataObject.addRow(nonReg);
            out.log(Level.INFO, "RegistryConfig Row constructed for LegalNotice...");

            // The notice body follows the same rule as the caption, under its own config key.
            nonReg = new Row("RegistryConfig");
            nonReg.set("CONFIG_DATA_ID", configDataID);
            nonReg.set("CONFIG_KEY_ID", SYMConfigUtil.getConfigKeyID("LEGAL_NOTICE_TEXT"));
            if (clearNotice != null && clearNotice.booleanValue()) {
                nonReg.set("REG_ACTION", 0);
                nonReg.set("VALUE_DATA", "--");
            } else{
                nonReg.set("REG_ACTION", 1);
                Object legal = dynaForm.get("LEGAL_NOTICE_TEXT");
                if (legal != null)
                nonReg.set("VALUE_DATA", legal);
            }
            dataObject.addRow(nonReg);
            out.log(Level.INFO, "RegistryConfig Row constructed for LegalNotice...");

            out.log(Level.INFO, "Config DO constructed for LegalNotice");
            return dataObject;
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while constructing DO for Legal Notice.", ex);
            throw new SyMException(1001, ex);
        }
    }

    @Override
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        DynaActionForm dynaForm = dynaActionForm[0];
        try {
            // Rows to drop are gathered here and deleted only after the loop over the rows has
            // finished.
            Vector deleteRows = new Vector();
            boolean update = false;
            Boolean clearNotice = (Boolean) dynaForm.get("CLEAR_LEGAL_NOTICE");
            Iterator iterator = dataObject.getRows("RegistryConfig");
            while (iterator.hasNext()) {
                Row registryConfig = (Row) iterator.next();
                // Each row's key ID is mapped back to its config key name, which is then used as
                // the form field name to fetch the new value.
                Integer configKeyID = (Integer) registryConfig.get("CONFIG_KEY_ID");
                String configKeyName = SYMConfigUtil.getConfigKeyName(configKeyID);
                String value = (String) dynaForm.get(configKeyName);
                // When clearing, each row not already "--" becomes "--" with REG_ACTION 0. A null
                // flag skips both branches and changes nothing.
                if (clearNotice != null && clearNotice.booleanValue()) {
                    if (!((String) registryConfig.get("VALUE_DATA")).equals("--")) {
                        registryConfig.set("VALUE_DATA", "--");
                        registryConfig.set("REG_ACTION", 0);
                        dataObject.updateRow(registryConfig);
                        update = true;
                        out.log(Level.FINEST, "RegistryConfig Row modified for " + configKeyName + "...");
                        dynaForm.set(configKeyName, "");
                    }
                } else if (clearNotice != null && !clearNotice.booleanValue()) {
                    // When not clearing, an empty field deletes its row, a changed value updates
                    // it with REG_ACTION 1, and an equal value is left alone. For example, a
                    // stored caption "Notice" with "Warning" typed gives one update.
                    if (value.equals("")) {
                        deleteRows.add(registryConfig);
                        update = true;
                        out.log(Level.INFO, "RegistryConfig Row deleted for ...", configKeyName);
                    } else if (!((String) registryConfig.get("VALUE_DATA")).equals(value)) {
                        registryConfig.set("VALUE_DATA", value);
                        registryConfig.set("REG_ACTION", 1);
                        dataObject.updateRow(registryConfig);
                        update = true;
                        out.log(Level.INFO, "RegistryConfig Row modified for {0}...", configKeyName);
                    }
                    // Once a row is processed, its form field is emptied.
                    dynaForm.set(configKeyName,"");
                }
            }
            for (int i = 0; i < deleteRows.size(); i++) {
                dataObject.deleteRow((Row) deleteRows.elementAt(i));
            }
            // Both paths return the same dataObject; update only chooses the log message.
            if (update) {
                out.log(Level.INFO, "Legal Notice Modified...");
                return dataObject;
            }
            out.log(Level.INFO, "No modification in Legal Notice...");
            return dataObject;
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "Caught DataAccessException while modifying DO for Legal Notice.", exp);
            throw new SyMException(1001, exp);
        }
    }

    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
        // Each registry property name is used directly as a form field name.
        Hashtable beanProps = SYMConfigUtil.getRegistryConfigProps(dataObject);
        DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("LEGAL_NOTICE");
        boolean clearNotice = false;
        Enumeration e = beanProps.keys();
        while (e.hasMoreElements()) {
            String propName = (String) e.nextElement();
            String propValue = (String) beanProps.get(propName);
            // The "--" marker from a cleared notice appears as an empty field and ticks
            // CLEAR_LEGAL_NOTICE; a single such value is enough to tick it.
            if (propValue.equals("--")) {
                dynaForm.set(propName, "");
                clearNotice = true;
            } else {
                dynaForm.set(propName, propValue);
            }
        }
        dynaForm.set("CLEAR_LEGAL_NOTICE", clearNotice);
        DynaActionForm[] multiFormBean = new DynaActionForm[1];
        multiFormBean[0] = dynaForm;
        out.log(Level.INFO, "Populated LegalNotice FormBean...");
        return multiFormBean;
    }

    @Override
    public Vector validateBean(DynaActionForm dynaForm) {
        Vector errorCodes = new Vector();
        try {
            Boolean clearNotice = (Boolean) dynaForm.get("CLEAR_LEGAL_NOTICE");
            // Reports an error only when caption and text are both empty and clearing is not
            // chosen. Returns null when the form is valid or when reading it throws.
            if (((String) dynaForm.get("LEGAL_NOTICE_CAPTION")).equals("") && ((String) dynaForm.get("LEGAL_NOTICE_TEXT")).equals("") && (clearNotice == null || clearNotice.booleanValue() == false)) {
                out.log(Level.INFO, "Error in LegalNoticeFormBean...");
                errorCodes.add(I18N.getMsg("dc.conf.error.conf_atleast_one_param_conf", new Object[0]));
                return errorCodes;
            }
            out.log(Level.INFO, "Valid LegalNoticeFormBean...");
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception in getting error codes", ex);
        }
        return null;
    }

    @Override
    public boolean validateBean(DynaActionForm[] dynaActionForm) {
        // Every array is accepted, as there is no rule across entries.
        return true;
    }

    @Override
    public Properties getBeanProps(DynaActionForm dynaForm) {
        // This bean produces no properties, so callers receive null.
        return null;
    }
}
