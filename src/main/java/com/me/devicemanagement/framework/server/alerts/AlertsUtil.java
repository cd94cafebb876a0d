/*
 * Keeps the alert settings of each object under a key of parameter id and alert name, records
 * raised alerts, lists alert types by module and stores each technician's mail choice per alert
 * type. Every settings read, write and delete builds its filter through settingCriteria, so all of
 * them match the same two-column key. Most public methods catch their own exceptions, log them and
 * return a fallback value (null, -1, 0 or an empty list) instead of throwing, so callers must
 * check what they get back. Plug-in class names are read from a properties file once per instance
 * and kept in a field.
 */
package com.me.devicemanagement.framework.server.alerts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The framework's alerts: the settings of scheduled alerts per object (AlertSettings: ALERT_PARAM_ID,
 * ALERT_NAME, PERIODIC_TIME, ENABLED_DAYS, EMAIL_ADDR), raised alerts (DCAlert), alert types
 * (DCAlertType: ALERT_TYPE_ID, ALERT_TYPE, ALERT_LEVEL, MODULE_ID) and which technicians get mails
 * of which types (CustomerTechAlertTypeRel). The plug-in class of each scheduled alert is named in
 * conf/alertplugins.properties under server.home.
 */
public class AlertsUtil {

    private static final Logger LOGGER = Logger.getLogger(AlertsUtil.class.getName());
    protected Logger logger = LOGGER;
    /**
     * Plug-in class names by alert name; null until the first getAlertPluginClass call loads them,
     * then kept for the life of this instance.
     */
    private Properties plugins;

    /**
     * Returns the settings rows that match both paramID and alertName, or null when the query
     * fails; the callers below then end in their own catch blocks and return their fallbacks.
     */
    public static DataObject getAlertSettingDO(String alertName, Long paramID) {
        try {
            return DataAccess.get("AlertSettings", settingCriteria(paramID, alertName));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("AlertsUtil").log(java.util.logging.Level.SEVERE, "getAlertSettingDO failed", ex);
            return null;
        }
    }

    /**
     * One lookup decides between add and update, so this method does not create a second row with
     * the same key; the key columns are written only on a new row because an existing row already
     * holds them.
     */
    public void addOrUpdateAlertSettings(Long paramID, String alertName, int periodicTime, Integer enabledDays, String email) {
        try {
            DataObject dobj = getAlertSettingDO(alertName, paramID);
            Row row = dobj.getRow("AlertSettings");
            boolean isNew = row == null;
            if (isNew) {
                row = new Row("AlertSettings");
                row.set("ALERT_PARAM_ID", paramID);
                row.set("ALERT_NAME", alertName);
            }
            row.set("PERIODIC_TIME", periodicTime);
            // enabledDays may be null, which stores null in ENABLED_DAYS.
            row.set("ENABLED_DAYS", enabledDays);
            row.set("EMAIL_ADDR", email);
            // A new row must go through add and a found row through update, since the same data
            // object carries either one.
            if (isNew) {
                dobj.addRow(row);
                DataAccess.add(dobj);
            } else {
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("AlertsUtil").log(java.util.logging.Level.SEVERE, "addOrUpdateAlertSettings failed", ex);
                }
    }

    /**
     * Deletes straight by the key filter, without reading the rows first.
     */
    public void removeAlertSettings(Long paramID, String alertName) {
        try {
            DataAccess.delete(settingCriteria(paramID, alertName));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("AlertsUtil").log(java.util.logging.Level.SEVERE, "removeAlertSettings failed", ex);
                }
    }

    /**
     * Gives null both when no settings row exists and when the lookup fails.
     */
    public String getAlertEmailAddress(String alertName, Long paramID) {
        try {
            Row row = getAlertSettingDO(alertName, paramID).getRow("AlertSettings");
            return row == null ? null : (String) row.get("EMAIL_ADDR");
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("AlertsUtil").log(java.util.logging.Level.SEVERE, "getAlertEmailAddress failed", ex);
            return null;
        }
    }

    /** How often (PERIODIC_TIME) the alert is sent; -1 when it is not set. */
    public int getAlertDurTime(Long paramID, String alertName) {
        try {
            Row row = getAlertSettingDO(alertName, paramID).getRow("AlertSettings");
            // The value is read through Number, so any numeric column type works; for example
            // PERIODIC_TIME 30 gives 30, and a null column or a missing row gives -1.
            return row == null || row.get("PERIODIC_TIME") == null ? -1 : ((Number) row.get("PERIODIC_TIME")).intValue();
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("AlertsUtil").log(java.util.logging.Level.SEVERE, "getAlertDurTime failed", ex);
            return -1;
        }
    }

    /** For how many days the alert mails are sent (ENABLED_DAYS); 0 when it is not set. */
    public int getAlertEmailEnabledDays(String alertName, Long paramID) {
        try {
            Row row = getAlertSettingDO(alertName, paramID).getRow("AlertSettings");
            // A missing row or a null column gives 0, while a caught exception gives -1, so a
            // caller can tell a missing setting from a failed read.
            return row == null || row.get("ENABLED_DAYS") == null ? 0 : ((Number) row.get("ENABLED_DAYS")).intValue();
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("AlertsUtil").log(java.util.logging.Level.SEVERE, "getAlertEmailEnabledDays failed", ex);
            return -1;
        }
    }

    /** The DCAlertHandler class that handles the scheduled alert. */
    public String getAlertPluginClass(String alertName) {
        try {
            // Locking on this instance makes concurrent first calls load the file only once; the
            // map is filled in a local variable and assigned only when complete.
            synchronized (this) {
                if (plugins == null) {
                    Properties p = new Properties();
                    // The folder comes from the server.home system property, falling back to the
                    // working directory.
                    File f = new File(System.getProperty("server.home", "."), "conf" + File.separator + "alertplugins.properties");
                    // A missing file leaves an empty map, so every alert name resolves to null
                    // until a new AlertsUtil is created.
                    if (f.exists()) {
                        try (InputStream in = new FileInputStream(f)) {
                            p.load(in);
                        }
                    }
                    plugins = p;
                }
            }
            return plugins.getProperty(alertName);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("AlertsUtil").log(java.util.logging.Level.SEVERE, "getAlertPluginClass failed", ex);
            return null;
        }
    }

    /** Raises an alert of the type with its remarks (an i18n key); returns its ALERT_ID. */
    public Long addAlert(Long alertType, String alertRemarks) {
        try {
            // The (Object) cast selects the three-argument overload, passing no remarks arguments.
            return addAlert(alertType, alertRemarks, (Object) null);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("AlertsUtil").log(java.util.logging.Level.SEVERE, "addAlert failed", ex);
            return null;
        }
    }

    /** Raises an alert of the type with its remarks and their arguments; returns its ALERT_ID. */
    public Long addAlert(Long alertType, String alertRemarks, Object remarksArgs) {
        try {
            DataObject dobj = DataAccess.constructDataObject();
            dobj.addRow(getAlertRow(alertType, alertRemarks, remarksArgs));
            DataAccess.add(dobj);
            // The new id is read back from the row held in the same data object after the add.
            return (Long) dobj.getRow("DCAlert").get("ALERT_ID");
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("AlertsUtil").log(java.util.logging.Level.SEVERE, "addAlert failed", ex);
            return null;
        }
    }

    /** The subject and description of the alert type's mail ("subject", "description"). */
    public Properties getCustomerKeyDescription(Long customerID, Long alertType) {
        Properties props = new Properties();
        try {
            // Keys are built from the type id: type 12 gives dc.alert.mail.subject.12 and
            // dc.alert.mail.desc.12. If the first lookup throws, neither entry is set; if only the
            // second throws, the result holds just "subject".
            props.setProperty("subject", com.adventnet.i18n.I18N.getMsg("dc.alert.mail.subject." + alertType));
            props.setProperty("description", com.adventnet.i18n.I18N.getMsg("dc.alert.mail.desc." + alertType));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("AlertsUtil").log(java.util.logging.Level.WARNING, "No mail texts for alert " + alertType, ex);
        }
        return props;
    }

    /** As getCustomerKeyDescription(customer, type); the technician's mails use the same texts. */
    public Properties getCustomerKeyDescription(Long customerID, Long alertType, Long technicianID) {
        return getCustomerKeyDescription(customerID, alertType);
    }

    /** A new DCAlert row of the type with its remarks, raised now. */
    public Row getAlertRow(Long alertType, String alertRemarks) {
        return getAlertRow(alertType, alertRemarks, null);
    }

    public Row getAlertRow(Long alertType, String alertRemarks, Object remarksArgs) {
        Row row = new Row("DCAlert");
        row.set("ALERT_TYPE_ID", alertType);
        row.set("ALERT_REMARKS", alertRemarks);
        // Arguments are stored as their toString text; null stays null.
        row.set("ALERT_REMARKS_ARGS", remarksArgs == null ? null : remarksArgs.toString());
        // The raise time is the server clock in milliseconds since the epoch.
        row.set("ALERT_TIMESTAMP", System.currentTimeMillis());
        return row;
    }

    /** The alert types of the modules. */
    public DataObject getAlertTypeDO(List<Integer> moduleIDs) {
        try {
            // Matches types whose MODULE_ID is in the list; a null list throws inside the try, so
            // the method returns null.
            return DataAccess.get("DCAlertType", new Criteria(Column.getColumn("DCAlertType", "MODULE_ID"), moduleIDs.toArray(), QueryConstants.IN));
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("AlertsUtil").log(java.util.logging.Level.SEVERE, "getAlertTypeDO failed", ex);
            return null;
        }
    }

    /** The alert types of the modules as properties (ALERT_TYPE_ID, ALERT_TYPE, ALERT_LEVEL, MODULE_ID). */
    public List getAlertTypes(List<Integer> moduleIDs) {
        try {
            List list = new ArrayList();
            // When getAlertTypeDO has returned null, the loop throws and the catch returns an
            // empty list.
            for (Iterator it = getAlertTypeDO(moduleIDs).getRows("DCAlertType"); it.hasNext(); ) {
                Row row = (Row) it.next();
                Properties props = new Properties();
                for (String col : row.getColumns()) {
                    // Properties is a Hashtable, which rejects null values, so null columns are
                    // skipped; a row whose ALERT_LEVEL is null yields properties without that key.
                    if (row.get(col) != null) {
                        props.put(col, row.get(col));
                    }
                }
                list.add(props);
            }
            return list;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("AlertsUtil").log(java.util.logging.Level.SEVERE, "getAlertTypes failed", ex);
            return new java.util.ArrayList();
        }
    }

    /** The modules (MODULE_ID) that have alert types, among the given ones. */
    public List getModules(List<Integer> moduleIDs) {
        try {
            List modules = new ArrayList();
            for (Iterator it = getAlertTypeDO(moduleIDs).getRows("DCAlertType"); it.hasNext(); ) {
                Object module = ((Row) it.next()).get("MODULE_ID");
                // Keeps modules in first-seen order without repeats: rows with modules 3, 3, 5
                // give [3, 5].
                if (!modules.contains(module)) {
                    modules.add(module);
                }
            }
            return modules;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("AlertsUtil").log(java.util.logging.Level.SEVERE, "getModules failed", ex);
            return new java.util.ArrayList();
        }
    }

    /**
     * Sets whether each technician of the customer gets mails of the alert type: existing rows are
     * updated at once; rows for new technicians are added to the given data object, which the caller adds.
     */
    public DataObject addorUpdateCustomerTechnicianAlertTypeRel(Long customerID, ArrayList techIDs, Long alertType, Boolean emailAlert,
            DataObject dobj) {
        try {
            // One query per technician by customer, technician and alert type.
            for (Object techID : techIDs) {
                Criteria crit = new Criteria(Column.getColumn("CustomerTechAlertTypeRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("CustomerTechAlertTypeRel", "TECH_ID"), techID, QueryConstants.EQUAL))
                        .and(new Criteria(Column.getColumn("CustomerTechAlertTypeRel", "ALERT_TYPE_ID"), alertType, QueryConstants.EQUAL));
                DataObject existing = DataAccess.get("CustomerTechAlertTypeRel", crit);
                Row row = existing.getRow("CustomerTechAlertTypeRel");
                if (row != null) {
                    row.set("EMAIL_ALERT", emailAlert);
                    existing.updateRow(row);
                    // A found row is written at once, so when a later technician throws, the
                    // updates already made stay stored while the method returns null.
                    DataAccess.update(existing);
                } else {
                    row = new Row("CustomerTechAlertTypeRel");
                    row.set("CUSTOMER_ID", customerID);
                    row.set("TECH_ID", techID);
                    row.set("ALERT_TYPE_ID", alertType);
                    row.set("EMAIL_ALERT", emailAlert);
                    // A new row only joins the caller's data object; nothing is stored for it
                    // until the caller adds that object.
                    dobj.addRow(row);
                }
            }
            return dobj;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("AlertsUtil").log(java.util.logging.Level.SEVERE, "addorUpdateCustomerTechnicianAlertTypeRel failed", ex);
            return null;
        }
    }

    /**
     * ALERT_PARAM_ID equals paramID and ALERT_NAME equals alertName; all settings methods share
     * this filter.
     */
    private static Criteria settingCriteria(Long paramID, String alertName) {
        return new Criteria(Column.getColumn("AlertSettings", "ALERT_PARAM_ID"), paramID, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("AlertSettings", "ALERT_NAME"), alertName, QueryConstants.EQUAL));
    }
}
