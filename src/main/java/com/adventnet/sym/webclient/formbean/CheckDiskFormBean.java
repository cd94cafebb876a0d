/*
 * Converts between Struts dynamic forms, one per disk volume, and the SystemToolConfigData and
 * SystemToolConfigParams rows of a DataObject, in both directions. getDataObject writes one data
 * row per form under the existing ConfigData row, then a VOLUME parameter row and one row for each
 * flag that is set, named by its command-line switch. populateDynaForm reverses this: it builds
 * one form per data row, resets the four flags to false and sets true those whose switch row
 * exists. validateBean on the array compares each later form's volume with the first form's, and
 * the other overrides pass input through or return null.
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

public class CheckDiskFormBean extends DefaultFormBean {

    private static Logger out = Logger.getLogger(CheckDiskFormBean.class.getName());

    public CheckDiskFormBean() {
    }

    /**
     * The bean itself serves as the form, so callers fill and read this same instance.
     */
    @Override
    public DynaActionForm initializeBean() {
        DynaActionForm dynaForm = this;
        return dynaForm;
    }

    /**
     * Requires dataObject to already hold a ConfigData row, whose CONFIG_DATA_ID becomes the
     * parent key of every row added here; the same DataObject is returned with the new rows
     * appended.
     */
    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        Row configData = null;
        Row cfgParamsRow = null;
        Row sysToolCfgDataRow = null;
        try {
            configData = dataObject.getFirstRow("ConfigData");
            Object configDataID = configData.get("CONFIG_DATA_ID");
            out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", configDataID);
            // One data row per form, with DEFINED_ORDER set to the form's array index; for
            // example, the third volume form is stored with DEFINED_ORDER 2.
            for (int k = 0; k < dynaActionForm.length; k++) {
                sysToolCfgDataRow = new Row("SystemToolConfigData");
                sysToolCfgDataRow.set("CONFIG_DATA_ID", configDataID);
                sysToolCfgDataRow.set("DEFINED_ORDER", k);
                dataObject.addRow(sysToolCfgDataRow);
                DynaActionForm dynaForm = dynaActionForm[k];
                cfgParamsRow = new Row("SystemToolConfigParams");
                String volume = (String) dynaForm.get("VOLUME");
                // SYSTOOL_DATA_ID is read from the data row after that row has been added to the
                // DataObject, which ties each parameter row to its volume entry.
                cfgParamsRow.set("SYSTOOL_DATA_ID", sysToolCfgDataRow.get("SYSTOOL_DATA_ID"));
                cfgParamsRow.set("PARAM_NAME", "VOLUME");
                cfgParamsRow.set("PARAM_VALUE", volume);
                dataObject.addRow(cfgParamsRow);
                out.log(Level.FINEST, "SystemToolConfigParams Row constructed for VOLUME...");
                cfgParamsRow = new Row("SystemToolConfigParams");
                Boolean value = (Boolean) dynaForm.get("VERBOSE_MODE");
                // A flag is stored only when true, as a row named by its switch with PARAM_VALUE
                // "true". A false flag leaves no row, which populateDynaForm reads back as false.
                // The row created just above is used only on this branch, and the later flags each
                // create their own.
                if (value == true) {
                    cfgParamsRow.set("SYSTOOL_DATA_ID", sysToolCfgDataRow.get("SYSTOOL_DATA_ID"));
                    cfgParamsRow.set("PARAM_NAME", "/V");
                    cfgParamsRow.set("PARAM_VALUE", value.toString());
                    dataObject.addRow(cfgParamsRow);
                    out.log(Level.FINEST, "SystemToolConfigParams Row constructed for VERBOSE_MODE...");
                }
                value = (Boolean) dynaForm.get("FIX_ERROR_ON_DISK");
                if (value == true) {
                    cfgParamsRow = new Row("SystemToolConfigParams");
                    cfgParamsRow.set("SYSTOOL_DATA_ID", sysToolCfgDataRow.get("SYSTOOL_DATA_ID"));
                    cfgParamsRow.set("PARAM_NAME", "/F");
                    cfgParamsRow.set("PARAM_VALUE", value.toString());
                    dataObject.addRow(cfgParamsRow);
                    out.log(Level.FINEST, "SystemToolConfigParams Row constructed for FIX_ERROR_ON_DISK...");
                }
                value = (Boolean) dynaForm.get("RECOVER_READABLE_INFO");
                if (value == true) {
                    cfgParamsRow = new Row("SystemToolConfigParams");
                    cfgParamsRow.set("SYSTOOL_DATA_ID", sysToolCfgDataRow.get("SYSTOOL_DATA_ID"));
                    cfgParamsRow.set("PARAM_NAME", "/R");
                    cfgParamsRow.set("PARAM_VALUE", value.toString());
                    dataObject.addRow(cfgParamsRow);
                    out.log(Level.FINEST, "SystemToolConfigParams Row constructed for FORCE_DEFRAGMENTATION...");
                }
                value = (Boolean) dynaForm.get("QUICK_CHECK");
                if (value == true) {
                    cfgParamsRow = new Row("SystemToolConfigParams");
                    cfgParamsRow.set("SYSTOOL_DATA_ID", sysToolCfgDataRow.get("SYSTOOL_DATA_ID"));
                    // Both switches share one PARAM_NAME, "/I/C", for the single QUICK_CHECK flag,
                    // and populateDynaForm matches that exact string.
                    cfgParamsRow.set("PARAM_NAME", "/I/C");
                    cfgParamsRow.set("PARAM_VALUE", value.toString());
                    dataObject.addRow(cfgParamsRow);
                    out.log(Level.FINEST, "SystemToolConfigParams Row constructed for FORCE_DEFRAGMENTATION...");
                }
            }//End of construction of Configuration Parameters
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while constructing DO for CheckDiskFormBean.", ex);
            // Rows already added before the failure are not removed by this method; the cause is
            // wrapped with code 1001.
            throw new SyMException(1001, ex);
        }
        out.log(Level.INFO, "Config DO constructed for Defragmenter...");
        return dataObject;
    }

    /**
     * Returns the DataObject unchanged and does not read the forms.
     */
    @Override
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        return dataObject;
    }

    /**
     * Rebuilds one form per SystemToolConfigData row in the DataObject's iteration order. Every
     * such row is taken, with no filter on CONFIG_DATA_ID, and DEFINED_ORDER is not used to sort.
     */
    @Override
    public DynaActionForm[] populateDynaForm(DataObject dataObject, DynaActionForm multipleConfigForm) throws SyMException {
        DynaActionForm[] multiFormBean = null;
        DynaClass dynaClass = this.getDynaClass();
        String formName = dynaClass.getName();
        String tableName = "SystemToolConfigData";
        Iterator iterator = null;
        int size = 0;
        try {
            iterator = dataObject.getRows(tableName);
            size = dataObject.size(tableName);
            DynaActionForm dynaForm = null;
            if (multiFormBean == null) {
                multiFormBean = new DynaActionForm[size];
            }
            // size now serves as the write index into the array, advancing once per data row.
            size = 0;
            while (iterator.hasNext()) {
                // The array was just created, and each slot is read before it is written, so this
                // is always null and a fresh form is built from the bean's DynaClass name.
                dynaForm = multiFormBean[size];
                if (dynaForm == null) {
                    dynaForm = SYMConfigUtil.getDynaActionForm(formName);
                }
                // Defaults to false because getDataObject stores only the flags that were true.
                dynaForm.set("VERBOSE_MODE", false);
                dynaForm.set("FIX_ERROR_ON_DISK", false);
                dynaForm.set("RECOVER_READABLE_INFO", false);
                dynaForm.set("QUICK_CHECK", false);
                Iterator it = null;
                Row row = (Row) iterator.next();
                Long sysToolDataID = (Long) row.get("SYSTOOL_DATA_ID");
                // Selects only the parameter rows that belong to the current data row.
                Criteria criteria = new Criteria(Column.getColumn("SystemToolConfigParams", "SYSTOOL_DATA_ID"), sysToolDataID, QueryConstants.EQUAL);
                it = dataObject.getRows("SystemToolConfigParams", criteria);
                while (it.hasNext()) {
                    Row sysToolRow = (Row) it.next();
                    String paramName = (String) sysToolRow.get("PARAM_NAME");
                    String paramValue = (String) sysToolRow.get("PARAM_VALUE");
                    // VOLUME is copied as a string, and the switch mapping below is skipped for
                    // it.
                    if (paramName.equals("VOLUME")) {
                        dynaForm.set(paramName, paramValue);
                        continue;
                    }
                    // Map the stored command-line switch back to its form property
                    String formProperty = "";
                    if (paramName.equals("/V")) {
                        formProperty = "VERBOSE_MODE";
                    } else if (paramName.equals("/F")) {
                        formProperty = "FIX_ERROR_ON_DISK";
                    } else if (paramName.equals("/R")) {
                        formProperty = "RECOVER_READABLE_INFO";
                    } else if (paramName.equals("/I/C")) {
                        formProperty = "QUICK_CHECK";
                    }
                    dynaForm.set(formProperty, true);
                }
                multiFormBean[size] = dynaForm;
                size++;
            }
            out.log(Level.FINEST, "Properties constructed from the table, {0}", tableName);
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "Caught DataAccessException while populating DO for Check Disk FormBean.", exp);
            throw new SyMException(1001, exp);
        }
        out.log(Level.INFO, "Populated Check Disk FormBean...");
        return multiFormBean;
    }

    @Override
    public Vector validateBean(DynaActionForm dynaForm) {
        out.log(Level.INFO, "Valid Check Disk FormBean...");
        return null;
    }

    /**
     * Returns false when any later form's VOLUME equals the first form's. Only index 0 is
     * compared, so volumes C:, D:, C: give false while D:, C:, C: give true.
     */
    @Override
    public boolean validateBean(DynaActionForm[] dynaActionForm) {
        String propertyName = "VOLUME";
        String drive = (String) dynaActionForm[0].get(propertyName);
        for (int i = 1; i < dynaActionForm.length; i++) {
            String param = (String) dynaActionForm[i].get(propertyName);
            if (drive.equals(param)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Properties getBeanProps(DynaActionForm dynaForm) {
        return null;
    }
}
