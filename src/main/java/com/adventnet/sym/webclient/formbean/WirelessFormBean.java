/*
 * Converts a Wi-Fi configuration between its form and its persisted rows, in both directions.
 * getDataObject always adds one WirelessConfig row for the first ConfigData row. Only when
 * WIRELESS_COUNT is non-zero and the action is ADD_PROFILE does it also add, per profile form, a
 * ConfigDataItem row, a WirelessSettingsConfig row and, for actions other than import or delete, a
 * WirelessConfigProps row with re-encrypted passwords. populateDynaForm reverses this, building
 * one WIRELESS form per WirelessSettingsConfig row and filling the shared form's action,
 * encryption type and priority. Profile form index i stands for priority slot i + 1 in both
 * directions.
 */
package com.adventnet.sym.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.config.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Encoder;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.action.DynaActionForm;

public class WirelessFormBean extends DefaultFormBean {

    private static Logger out;
    /**
     * These numbers are compared against both WIRELESS_ACTION on the shared form and
     * WIRELESS_SETTING_ACTION on each profile form.
     */
    private static final int ADD_PROFILE = 1;
    private static final int IMPORT_PROFILE = 2;
    private static final int MODIFY_PROFILE = 3;
    private static final int DELETE_PROFILE = 4;
    private static final int DELETE_ALL_PROFILES = 5;

    static {
        WirelessFormBean.out = Logger.getLogger(WirelessFormBean.class.getName());
    }

    @Override
    public DynaActionForm initializeBean() throws SyMException {
        DynaActionForm dynaForm = this;
        return dynaForm;
    }

    @Override
    public DataObject getDataObject(final DynaActionForm multipleConfigForm, final DynaActionForm[] dynaActionForm, final DataObject dataObject) throws SyMException {
        try {
            final Row configData = dataObject.getFirstRow("ConfigData");
            final Object configDataID = configData.get("CONFIG_DATA_ID");
            out.log(Level.FINEST, "Constructing config DO for configData with ID {0}", new Object[]{configDataID});
            // The (int) casts unbox, so a null APPLY_ALWAYS, WIRELESS_PRIORITY or WIRELESS_COUNT
            // throws NullPointerException and ends in the SyMException below.
            final int apply_always = (int) multipleConfigForm.get("APPLY_ALWAYS");
            final Integer wirelessAction = (Integer) multipleConfigForm.get("WIRELESS_ACTION");
            final int priority = (int) multipleConfigForm.get("WIRELESS_PRIORITY");
            // This is the encryption type already stored for the configuration; unmodified
            // passwords are re-encrypted below only when it is not 8.
            final Integer oldEncType = (Integer) multipleConfigForm.get("WIFI_ENC_TYPE");
            final Row wirelessRow = new Row("WirelessConfig");
            wirelessRow.set("CONFIG_DATA_ID", configDataID);
            wirelessRow.set("WIFI_ACTION", wirelessAction);
            wirelessRow.set("ENC_TYPE", oldEncType);
            // The row is added before the early returns, so a submission with no profiles or a
            // non-add action still stores the action and encryption type.
            dataObject.addRow(wirelessRow);
            final int wifi_count = (int) multipleConfigForm.get("WIRELESS_COUNT");
            if (wifi_count == 0) {
                return dataObject;
            }
            // wirelessAction is unboxed here; for any value other than ADD_PROFILE, only the
            // WirelessConfig row is kept.
            if (wirelessAction != ADD_PROFILE) {
                return dataObject;
            }
            boolean deleteAllDefined = false;
            String profile_password = null;
            String certificate_password = null;
            // The first pass looks for a delete-all entry anywhere in the list. The second pass
            // can then drop single deletions whether they come before or after it.
            for (int i = 0; i < dynaActionForm.length; ++i) {
                final DynaActionForm dynaForm = dynaActionForm[i];
                final int wifi_act = (int) dynaForm.get("WIRELESS_SETTING_ACTION");
                if (wifi_act == DELETE_ALL_PROFILES) {
                    deleteAllDefined = true;
                    break;
                }
            }
            for (int i = 0; i < dynaActionForm.length; ++i) {
                final DynaActionForm dynaForm = dynaActionForm[i];
                final int wifi_act = (int) dynaForm.get("WIRELESS_SETTING_ACTION");
                // Single profile deletions are skipped when all profiles are deleted anyway
                if (wifi_act != DELETE_PROFILE || !deleteAllDefined) {
                    // EXECUTION_ORDER is the form index i, not a count of rows written, so skipped
                    // deletions leave gaps. With forms [DELETE_PROFILE, DELETE_ALL_PROFILES], only
                    // the delete-all entry is written, and it gets order 1.
                    final Row dataItemRow = new Row("ConfigDataItem");
                    dataItemRow.set("CONFIG_DATA_ID", configDataID);
                    dataItemRow.set("EXECUTION_ORDER", i);
                    dataObject.addRow(dataItemRow);
                    final Row wifiRow = new Row("WirelessSettingsConfig");
                    dynaForm.get("PROFILE_IMPORT_FILENAME").toString();
                    final String profile_file_path = dynaForm.get("PROFILE_IMPORT_FILEPATH").toString();
                    final int action = (int) dynaForm.get("WIRELESS_SETTING_ACTION");
                    // Both child rows take the CONFIG_DATA_ITEM_ID held by dataItemRow at this
                    // point. populateDynaForm later uses that value to match a settings row to its
                    // props row.
                    wifiRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                    // A delete-all entry stores no profile name; populateDynaForm likewise skips
                    // the name for it.
                    if (action != DELETE_ALL_PROFILES) {
                        wifiRow.set("WIFI_PROFILE_NAME", dynaForm.get("WIFI_PROFILE_NAME"));
                    }
                    wifiRow.set("WIRELESS_SETTING_ACTION", dynaForm.get("WIRELESS_SETTING_ACTION"));
                    final boolean overwrite = (boolean) dynaForm.get("OVERWRITE");
                    // An APPLY_ALWAYS value of 2 forces OVERWRITE to 1 on every profile; otherwise
                    // the profile's own checkbox decides.
                    if (apply_always == 2 || overwrite) {
                        wifiRow.set("OVERWRITE", 1);
                    } else {
                        wifiRow.set("OVERWRITE", 0);
                    }
                    // WIRELESS_PRIORITY is a 1-based position: with priority 2, only the form at
                    // index 1 gets PRIORITY 1, and the other rows leave PRIORITY unset.
                    if (priority == i + 1) {
                        wifiRow.set("PRIORITY", 1);
                    }
                    final Row wifiPropsRow = new Row("WirelessConfigProps");
                    // Imported profiles store only the file path and get no props row, and both
                    // delete actions get neither.
                    if (action == IMPORT_PROFILE) {
                        wifiRow.set("PROFILE_XML_FILE_PATH", profile_file_path);
                    } else if (action != DELETE_PROFILE && action != DELETE_ALL_PROFILES) {
                        wifiPropsRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                        wifiPropsRow.set("SECURITY_TYPE", dynaForm.get("SECURITY_TYPE"));
                        wifiPropsRow.set("ENCRYPTION_TYPE", dynaForm.get("ENCRYPTION_TYPE"));
                        wifiPropsRow.set("SECURITY_CERTIFICATE_FILE", dynaForm.get("SECURITY_CERTIFICATE_FILEPATH"));
                        wifiPropsRow.set("AUTO_CONNECT", dynaForm.get("AUTO_CONNECT"));
                        wifiPropsRow.set("CONNECT_HIDDEN", dynaForm.get("CONNECT_HIDDEN"));
                        // These variables are declared outside the loop, but each entry that
                        // reaches this branch overwrites both before using them.
                        profile_password = (String) dynaForm.get("PROFILE_PASSWORD");
                        certificate_password = (String) dynaForm.get("CERTIFICATE_PASSWORD");
                        final boolean profile_pwd_modified = (boolean) dynaForm.get("IS_PROFILE_PASSWORD_MODIFIED");
                        final boolean certificate_pwd_modified = (boolean) dynaForm.get("IS_CERTIFICATE_PASSWORD_MODIFIED");
                        // A password marked modified is passed to encrypt as it stands. An
                        // unmodified one is decoded with Encoder.convertFromBase and re-encrypted
                        // only when oldEncType is not 8 and the value is non-empty; otherwise it
                        // is stored unchanged.
                        if (profile_pwd_modified) {
                            profile_password = ApiFactoryProvider.getCryptoAPI().encrypt(profile_password, 8);
                        } else if (oldEncType != 8 && !profile_password.isEmpty()) {
                            String dec_profile_password = Encoder.convertFromBase(profile_password);
                            profile_password = ApiFactoryProvider.getCryptoAPI().encrypt(dec_profile_password, 8);
                        }
                        if (certificate_pwd_modified) {
                            certificate_password = ApiFactoryProvider.getCryptoAPI().encrypt(certificate_password, 8);
                        } else if (oldEncType != 8 && !certificate_password.isEmpty()) {
                            final String dec_certificate_password = Encoder.convertFromBase(certificate_password);
                            certificate_password = ApiFactoryProvider.getCryptoAPI().encrypt(dec_certificate_password, 8);
                        }
                        wifiPropsRow.set("PROFILE_PASSWORD", profile_password);
                        wifiPropsRow.set("CERTIFICATE_PASSWORD", certificate_password);
                        // The props row is added only in this branch, while the settings row below
                        // is added for every entry kept by the skip check.
                        dataObject.addRow(wifiPropsRow);
                    }
                    dataObject.addRow(wifiRow);
                }
            }
            return dataObject;
        } catch (Exception exp) {
            out.log(Level.WARNING, "Caught exception while constructing DO for Wifi Configuration.", exp);
            // Every failure is logged and rethrown as SyMException 1001, such as a failed cast or
            // a null form value being unboxed.
            throw new SyMException(1001, exp);
        }
    }

    @Override
    public DynaActionForm[] populateDynaForm(final DataObject dataObject, final DynaActionForm multipleConfigForm) throws SyMException {
        // This stays null, and null is returned, when the DataObject has no WirelessSettingsConfig
        // table.
        DynaActionForm[] multiFormBean = null;
        try {
            dataObject.getFirstRow("ConfigData");
            int priority = 0;
            Long dataItemID = null;
            if (dataObject.containsTable("WirelessConfig")) {
                final Row wirelessRow = dataObject.getFirstRow("WirelessConfig");
                multipleConfigForm.set("WIRELESS_ACTION", wirelessRow.get("WIFI_ACTION"));
                multipleConfigForm.set("WIFI_ENC_TYPE", wirelessRow.get("ENC_TYPE"));
            }
            if (dataObject.containsTable("WirelessSettingsConfig")) {
                int size = dataObject.size("WirelessSettingsConfig");
                multiFormBean = new DynaActionForm[size];
                // size is reused as the write index into the array, whose length was taken from
                // the row count.
                size = 0;
                Iterator iter = dataObject.getRows("WirelessSettingsConfig");
                while (iter.hasNext()) {
                    final DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm("WIRELESS");
                    final Row wifiRow = (Row) iter.next();
                    final int action = (int) wifiRow.get("WIRELESS_SETTING_ACTION");
                    dynaForm.set("WIRELESS_SETTING_ACTION", action);
                    if (action != DELETE_ALL_PROFILES) {
                        dynaForm.set("WIFI_PROFILE_NAME", wifiRow.get("WIFI_PROFILE_NAME"));
                    }
                    // OVERWRITE is stored as 1 or 0 and turned back into the form's boolean; any
                    // value other than 1 reads as false.
                    final Integer overwrite = (int) wifiRow.get("OVERWRITE");
                    if (overwrite == 1) {
                        dynaForm.set("OVERWRITE", true);
                    } else {
                        dynaForm.set("OVERWRITE", false);
                    }
                    // This reverses the priority mapping: a flagged row at iteration position 2
                    // yields WIRELESS_PRIORITY 3. If several rows are flagged, the last one wins,
                    // and a null PRIORITY throws NullPointerException when unboxed.
                    if ((int) wifiRow.get("PRIORITY") == 1) {
                        priority = size + 1;
                    }
                    dataItemID = (Long) wifiRow.get("CONFIG_DATA_ITEM_ID");
                    // The props row is looked up by the settings row's item id. For imported or
                    // deleted profiles there is none, which the null check below allows.
                    final Row wifiPropsRow = dataObject.getRow("WirelessConfigProps", new Criteria(new Column("WirelessConfigProps", "CONFIG_DATA_ITEM_ID"), dataItemID, QueryConstants.EQUAL));
                    if (action == IMPORT_PROFILE) {
                        final String filepath = (String) wifiRow.get("PROFILE_XML_FILE_PATH");
                        // The File object only splits the stored path to get the file name shown
                        // in the form; nothing is read from disk.
                        final File file = new File(filepath);
                        dynaForm.set("PROFILE_IMPORT_FILEPATH", filepath);
                        dynaForm.set("PROFILE_IMPORT_FILENAME", file.getName());
                    } else if (action != DELETE_PROFILE && action != DELETE_ALL_PROFILES && wifiPropsRow != null) {
                        dynaForm.set("SECURITY_TYPE", wifiPropsRow.get("SECURITY_TYPE"));
                        dynaForm.set("ENCRYPTION_TYPE", wifiPropsRow.get("ENCRYPTION_TYPE"));
                        final String filepath = (String) wifiPropsRow.get("SECURITY_CERTIFICATE_FILE");
                        final File file = new File(filepath);
                        dynaForm.set("SECURITY_CERTIFICATE_FILENAME", file.getName());
                        dynaForm.set("SECURITY_CERTIFICATE_FILEPATH", filepath);
                        dynaForm.set("AUTO_CONNECT", wifiPropsRow.get("AUTO_CONNECT"));
                        dynaForm.set("CONNECT_HIDDEN", wifiPropsRow.get("CONNECT_HIDDEN"));
                        dynaForm.set("PROFILE_PASSWORD", wifiPropsRow.get("PROFILE_PASSWORD"));
                        dynaForm.set("CERTIFICATE_PASSWORD", wifiPropsRow.get("CERTIFICATE_PASSWORD"));
                    }
                    multiFormBean[size++] = dynaForm;
                }
                // When no row is flagged, WIRELESS_PRIORITY keeps whatever value the shared form
                // already had.
                if (priority != 0) {
                    multipleConfigForm.set("WIRELESS_PRIORITY", priority);
                }
            }
            return multiFormBean;
        } catch (Exception exp) {
            out.log(Level.WARNING, "Caught DataAccessException while populating DO for Wifi Configuration.", exp);
            throw new SyMException(1001, exp);
        }
    }

    @Override
    public Vector validateBean(final DynaActionForm dynaForm) {
        final Vector errorCodes = new Vector();
        try {
            final String profile_name = (String) dynaForm.get("WIFI_PROFILE_NAME");
            // A name of "--" is rejected the same way as a null or empty name, with a localized
            // message added to the list.
            if (profile_name == null || profile_name.equals("--") || profile_name.equals("")) {
                final String str = I18N.getMsg("dc.conf.wifi.empty_add_modify_prof", new Object[0]);
                errorCodes.add(str);
            }
        } catch (Exception ex) {
            // Errors are logged and swallowed, so the caller receives whatever messages were
            // collected before the failure.
            WirelessFormBean.out.log(Level.WARNING, "WirelessFormBean : Exception in getting error codes", ex);
        }
        return errorCodes;
    }

    @Override
    public boolean validateBean(DynaActionForm[] dynaActionForm) {
        // Any array is accepted here, including a null or empty one.
        return true;
    }

    @Override
    public Properties getBeanProps(final DynaActionForm dynaForm) {
        // The returned Properties is always empty; no form values are exposed.
        final Properties props = new Properties();
        return props;
    }
}
