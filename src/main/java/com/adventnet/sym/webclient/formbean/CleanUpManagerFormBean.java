/*
 * Converts a single Struts dynamic form of cleanup options to and from SystemToolConfigData and
 * SystemToolConfigParams rows. getDataObject writes one data row, then a parameter row for each
 * non-null form property and a SEQUENCE_INDEX row holding a random value from pickNumberInRange.
 * populateDynaForm reads these back: the SS_ properties as strings, SEQUENCE_INDEX dropped, and
 * every other parameter parsed as a Boolean. validateBean on one form requires at least one listed
 * cleanup flag to be true, while the array check always passes.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.struts.action.DynaActionForm;

public class CleanUpManagerFormBean extends DefaultFormBean {

    private static Logger out = Logger.getLogger(CleanUpManagerFormBean.class.getName());

    public CleanUpManagerFormBean() {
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
     * Only dynaActionForm[0] is read; any further forms in the array are ignored.
     */
    @Override
    public DataObject getDataObject(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        Row configData = null;
        Row cfgParamsRow = null;
        Row sysToolCfgDataRow = null;
        DynaClass dynaClass = null;
        DynaProperty[] dynaProperty = null;
        String property = null;
        Object value = null;
        DynaActionForm dynaForm = dynaActionForm[0];
        try {
            configData = dataObject.getFirstRow("ConfigData");
            Object configDataID = configData.get("CONFIG_DATA_ID");
            out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", configDataID);
            dynaClass = dynaForm.getDynaClass();
            // Every property declared by the form's DynaClass becomes a parameter row if its value
            // is non-null, named by the property and valued by toString(); for example, Boolean
            // true is stored as "true" and SS_RECYCLE_BIN keeps its string.
            dynaProperty = dynaClass.getDynaProperties();
            sysToolCfgDataRow = new Row("SystemToolConfigData");
            sysToolCfgDataRow.set("CONFIG_DATA_ID", configDataID);
            // The single entry always gets DEFINED_ORDER 0.
            sysToolCfgDataRow.set("DEFINED_ORDER", 0);
            dataObject.addRow(sysToolCfgDataRow);
            for (int i = 0; i < dynaProperty.length; i++) {
                property = dynaProperty[i].getName();
                value = dynaForm.get(property);
                if (value != null) {
                    cfgParamsRow = new Row("SystemToolConfigParams");
                    // Links the parameter to the data row added above, reading SYSTOOL_DATA_ID
                    // after that row is in the DataObject.
                    cfgParamsRow.set("SYSTOOL_DATA_ID", sysToolCfgDataRow.get("SYSTOOL_DATA_ID"));
                    cfgParamsRow.set("PARAM_NAME", property);
                    cfgParamsRow.set("PARAM_VALUE", value.toString());
                    dataObject.addRow(cfgParamsRow);
                    out.log(Level.FINEST, "SysToolConfigParams Row constructed for " + property + "...");
                }
            }
            // Each save appends SEQUENCE_INDEX with a fresh random value, so saving the same form
            // twice gives different values; populateDynaForm never copies it back to the form.
            cfgParamsRow = new Row("SystemToolConfigParams");
            cfgParamsRow.set("SYSTOOL_DATA_ID", sysToolCfgDataRow.get("SYSTOOL_DATA_ID"));
            cfgParamsRow.set("PARAM_NAME", "SEQUENCE_INDEX");
            int randomInt = pickNumberInRange(4444, 5555);
            cfgParamsRow.set("PARAM_VALUE", String.valueOf(randomInt));
            dataObject.addRow(cfgParamsRow);
            out.log(Level.FINEST, "SysToolConfigParams Row constructed for SEQUENCE_INDEX...");
        } catch (DataAccessException ex) {
            out.log(Level.WARNING, "Caught exception while constructing DO for CleanUpManagerFormBean.", ex);
            throw new SyMException(1001, ex);
        }
        out.log(Level.INFO, "Config DO constructed for CleanUpManager...");
        return dataObject;
    }
    
    /**
     * Scales a SecureRandom double in [0, 1) across the inclusive range. For 4444 to 5555 the
     * range is 1112, fraction falls in 0 to 1111, and the result is 4444 to 5555.
     */
    private int pickNumberInRange(int aLowerLimit, int aUpperLimit) {
        // Bad limits are only logged and the calculation still runs; for equal limits, range is 1
        // and the lower limit is returned.
        if (aLowerLimit >= aUpperLimit) {
            out.log(Level.WARNING, "lower limit is greater than upper limit");
        }
        SecureRandom generator = new SecureRandom();
        // Long arithmetic keeps the width from overflowing int when the limits are far apart.
        long range = (long) aUpperLimit - (long) aLowerLimit + 1;
        long fraction = (long) (range * generator.nextDouble());
        int randomNumber = (int) (fraction + aLowerLimit);
        return randomNumber;
    }

    /**
     * Returns the DataObject unchanged and does not read the forms.
     */
    @Override
    public DataObject getModifiedDO(DynaActionForm multipleConfigForm, DynaActionForm[] dynaActionForm, DataObject dataObject) throws SyMException {
        return dataObject;
    }

    /**
     * Rebuilds one form per SystemToolConfigData row in iteration order, with no filter on
     * CONFIG_DATA_ID.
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
            // size now serves as the write index into the array.
            size = 0;
            while (iterator.hasNext()) {
                // The array is new and each slot is read before it is written, so a fresh form is
                // always created here.
                dynaForm = multiFormBean[size];
                if (dynaForm == null) {
                    dynaForm = SYMConfigUtil.getDynaActionForm(formName);
                }
                Iterator it = null;
                Row row = (Row) iterator.next();
                Long sysToolDataID = (Long) row.get("SYSTOOL_DATA_ID");
                Criteria criteria = new Criteria(Column.getColumn("SystemToolConfigParams", "SYSTOOL_DATA_ID"), sysToolDataID, QueryConstants.EQUAL);
                it = dataObject.getRows("SystemToolConfigParams", criteria);
                while (it.hasNext()) {
                    Row sysToolRow = (Row) it.next();
                    String paramName = (String) sysToolRow.get("PARAM_NAME");
                    String paramValue = (String) sysToolRow.get("PARAM_VALUE");
                    // Non-boolean parameters keep their string value; SEQUENCE_INDEX is not a form property
                    if (paramName.equals("SEQUENCE_INDEX") || paramName.equals("SS_TEMPORARY_FILES")
                            || paramName.equals("SS_DOWNLOAD_FILES") || paramName.equals("SS_RECYCLE_BIN")
                            || paramName.equals("SS_SCHEDULER_FREQUENCY")) {
                        // SEQUENCE_INDEX still reaches the continue, which keeps it from being
                        // parsed as a Boolean below.
                        if (!paramName.equals("SEQUENCE_INDEX")) {
                            dynaForm.set(paramName, paramValue);
                        }
                        continue;
                    }
                    // Boolean.valueOf gives true only for "true", ignoring case, and false for any
                    // other text. Flags are not reset first, so a property with no stored row
                    // keeps the value of the freshly created form.
                    dynaForm.set(paramName, Boolean.valueOf(paramValue));
                }
                multiFormBean[size] = dynaForm;
                size++;
            }
            out.log(Level.FINEST, "Properties constructed from the table, {0}", tableName);
        } catch (DataAccessException exp) {
            out.log(Level.WARNING, "Caught DataAccessException while populating DO for Clean up manager FormBean.", exp);
            throw new SyMException(1001, exp);
        }
        out.log(Level.INFO, "Populated Clean up manager FormBean...");
        return multiFormBean;
    }

    /**
     * Each listed property is cast to Boolean and unboxed, so every one must hold a non-null
     * Boolean. The SS_ string properties are not part of this check.
     */
    @Override
    public Vector validateBean(DynaActionForm dynaForm) {
        Vector errorCodes = new Vector();
        if (!(((Boolean) dynaForm.get("ACTIVE_SETUP_TEMP_FOLDERS")) || ((Boolean) dynaForm.get("COMPRESS_OLD_FILES"))
                || ((Boolean) dynaForm.get("CONTENT_INDEXER_CLEANER")) || ((Boolean) dynaForm.get("DOWNLOADED_PROGRAM_FILES"))
                || ((Boolean) dynaForm.get("INTERNET_CACHE_FILES")) || ((Boolean) dynaForm.get("MEMORY_DUMP_FILES"))
                || ((Boolean) dynaForm.get("OFFICE_SETUP_FILES")) || ((Boolean) dynaForm.get("OFFLINE_FILES"))
                || ((Boolean) dynaForm.get("OFFLINE_PAGES_FILES")) || ((Boolean) dynaForm.get("OLD_CHKDSK_FILES"))
                || ((Boolean) dynaForm.get("RECYCLE_BIN")) || ((Boolean) dynaForm.get("REMOTE_DESKTOP_CACHE_FILES"))
                || ((Boolean) dynaForm.get("SETUP_LOG_FILES")) || ((Boolean) dynaForm.get("SYSTEM_RESTORE"))
                || ((Boolean) dynaForm.get("TEMPORARY_FILES")) || ((Boolean) dynaForm.get("TEMPORARY_OFFLINE_FILES"))
                || ((Boolean) dynaForm.get("UNINSTALL_BACKUP_IMAGE")) || ((Boolean) dynaForm.get("WEBCLIENT_WEBPUBLISHER_CACHE"))
                || ((Boolean) dynaForm.get("SERVICE_PACK_CLEANUP")) || ((Boolean) dynaForm.get("UPDATE_CLEANUP"))
                || ((Boolean) dynaForm.get("UPGRADE_DISCARDED_FILES")) || ((Boolean) dynaForm.get("BRANCHCACHE"))
                || ((Boolean) dynaForm.get("DEVICE_DRIVER_PACKAGE")) || ((Boolean) dynaForm.get("PREVIOUS_INSTALLATIONS"))
                || ((Boolean) dynaForm.get("TEMPORARY_SETUP_FILES")) || ((Boolean) dynaForm.get("SYSTEM_ERROR_MEMORY_DUMP_FILES"))
                || ((Boolean) dynaForm.get("SYSTEM_ERROR_MINIDUMP_FILES")) || ((Boolean) dynaForm.get("THUMBNAIL_CACHE"))
                || ((Boolean) dynaForm.get("TEMPORARY_SYNC_FILES")) || ((Boolean) dynaForm.get("USER_FILE_VERSION"))
                || ((Boolean) dynaForm.get("WINDOWS_DEFENDER")) || ((Boolean) dynaForm.get("WINDOWS_ERROR_REPORTING_ARCHIVE_FILES"))
                || ((Boolean) dynaForm.get("WINDOWS_ERROR_REPORTING_QUEUE_FILES")) || ((Boolean) dynaForm.get("WINDOWS_ERROR_REPORTING_SYSTEM_ARCHIVE_FILES"))
                || ((Boolean) dynaForm.get("WINDOWS_ERROR_REPORTING_SYSTEM_QUEUE_FILES")) || ((Boolean) dynaForm.get("WINDOWS_ESD_INSTALLATION_FILES"))
                || ((Boolean) dynaForm.get("WINDOWS_UPGRADE_LOG_FILES")) || ((Boolean) dynaForm.get("STORAGE_SENSE_ENABLED")))) {
            try {
                out.log(Level.INFO, "Error in Clean Up Manager FormBean...");
                // The error list holds a single localized message stating that at least one
                // parameter must be configured.
                errorCodes.add(I18N.getMsg("dc.conf.error.conf_atleast_one_param", new Object[0]));
                return errorCodes;
            } catch (Exception ex) {
                out.log(Level.WARNING, "Exception in getting error codes", ex);
            }
        }
        out.log(Level.INFO, "Valid Clean Up Manager FormBean...");
        // A null result means no errors were found.
        return null;
    }

    /**
     * Always returns true; no cross-form checks are made for this tool.
     */
    @Override
    public boolean validateBean(DynaActionForm[] dynaActionForm) {
        return true;
    }

    @Override
    public Properties getBeanProps(DynaActionForm dynaForm) {
        return null;
    }
}
