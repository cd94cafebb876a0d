/*
 * Creates alert records and stores per-customer alert thresholds through the persistence layer,
 * reusing the logger and alert-settings helpers of the framework class it extends. addAlert builds
 * a DCAlert row and adds the optional computer and task relation rows to the same DataObject, so
 * one add call stores them all, then reads the stored ALERT_ID back. The disk space, licence
 * percentage and certificate day settings share one pattern: find the row by alert type and
 * customer (and technician for certificates), then insert it if absent or update it if present,
 * with the getters returning -1 when no row exists. Deployment counts, schedule removal and alert
 * deletion hand off to patch configuration and scheduler helpers. Most public methods catch their
 * own exceptions and report failure through null, -1 or a plain return instead of throwing.
 */
package com.adventnet.sym.server.alerts;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONObject;

public class AlertsUtil extends com.me.devicemanagement.framework.server.alerts.AlertsUtil {
    /**
     * Passed as the source class name to every SyMLogger call in this class.
     */
    private String className = AlertsUtil.class.getName();

    /**
     * Built lazily by getInstance and shared by every later caller.
     */
    private static AlertsUtil alertsUtil = null;

    public AlertsUtil() {
        super();
    }

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static AlertsUtil getInstance() {
        if (alertsUtil == null) {
            alertsUtil = new AlertsUtil();
        }
        return alertsUtil;
    }

    /**
     * Returns the persisted ALERT_ID, or null when alertType or alertRemarks is null or when any
     * step throws. resourceID and taskID are optional, and a null one simply adds no relation row.
     */
    public Long addAlert(Long alertType, String alertRemarks, Long resourceID, Long taskID) {
        String methodName = "addAlert";
        Long alertID = null;
        SyMLogger.info(logger, className, methodName, "Going to add alert for alert type " + alertType);
        if ((alertType == null) || (alertRemarks == null)) {
            SyMLogger.warning(logger, className, methodName, "Alert Type or Alert Remarks is null.  Could not add alert.  Returning null");
            return null;
        }
        try {
            // getAlertRow comes from the parent class and supplies the DCAlert row whose ALERT_ID
            // the relation rows below reuse.
            Row alertRow = getAlertRow(alertType, alertRemarks);
            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
            dobj.addRow(alertRow);
            if (resourceID != null) {
                // The relation rows take the ALERT_ID value of the row before it is saved, so they
                // must be built after getAlertRow and added to the same DataObject that stores the
                // alert.
                Row alertsToComputerRelRow = getAlertsToComputerRelRow(alertRow.get("ALERT_ID"), resourceID);
                if (alertsToComputerRelRow != null) {
                    dobj.addRow(alertsToComputerRelRow);
                }
            }
            if (taskID != null) {
                Row alertsToTaskRelRow = getAlertsToTaskRel(alertRow.get("ALERT_ID"), taskID);
                if (alertsToTaskRelRow != null) {
                    dobj.addRow(alertsToTaskRelRow);
                }
            }
            // A single add call stores the alert and its relation rows together. The returned
            // DataObject is kept because the id is read back from it rather than from the row
            // built above.
            dobj = SyMUtil.getPersistence().add(dobj);
            alertRow = dobj.getRow("DCAlert");
            alertID = (Long) alertRow.get("ALERT_ID");
        } catch (DataAccessException ex) {
            SyMLogger.error(logger, className, methodName, "Exception occured while adding alerts for alert type " + alertType, ex);
        } catch (Exception ex) {
            SyMLogger.error(logger, className, methodName, "Exception occured while adding alerts for alert type " + alertType, ex);
        }
        return alertID;
    }

    /**
     * Works the same as the five-argument overload, except that remarksArgs is handed to
     * getAlertRow together with the remarks text.
     */
    public Long addAlert(Long alertType, String alertRemarks, Object remarksArgs, Long resourceID, Long taskID) {
        String methodName = "addAlert";
        Long alertID = null;
        SyMLogger.info(logger, className, methodName, "Going to add alert for alert type " + alertType);
        if ((alertType == null) || (alertRemarks == null)) {
            SyMLogger.warning(logger, className, methodName, "Alert Type or Alert Remarks is null.  Could not add alert.  Returning null");
            return null;
        }
        try {
            Row alertRow = getAlertRow(alertType, alertRemarks, remarksArgs);
            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
            dobj.addRow(alertRow);
            if (resourceID != null) {
                Row alertsToComputerRelRow = getAlertsToComputerRelRow(alertRow.get("ALERT_ID"), resourceID);
                if (alertsToComputerRelRow != null) {
                    dobj.addRow(alertsToComputerRelRow);
                }
            }
            if (taskID != null) {
                Row alertsToTaskRelRow = getAlertsToTaskRel(alertRow.get("ALERT_ID"), taskID);
                if (alertsToTaskRelRow != null) {
                    dobj.addRow(alertsToTaskRelRow);
                }
            }
            dobj = SyMUtil.getPersistence().add(dobj);
            alertRow = dobj.getRow("DCAlert");
            alertID = (Long) alertRow.get("ALERT_ID");
        } catch (DataAccessException ex) {
            SyMLogger.error(logger, className, methodName, "Exception occured while adding alerts for alert type " + alertType, ex);
        } catch (Exception ex) {
            SyMLogger.error(logger, className, methodName, "Exception occured while adding alerts for alert type " + alertType, ex);
        }
        return alertID;
    }

    /**
     * Returns null only when alertID or resourceID is null. Otherwise it always returns a row, and
     * COMPUTER_NAME and DOMAIN_NAME are set only when a Resource row exists for the id.
     */
    private Row getAlertsToComputerRelRow(Object alertID, Long resourceID) throws DataAccessException, Exception {
        String methodName = "getAlertsToComputerRelRow";
        if ((alertID == null) || (resourceID == null)) {
            SyMLogger.warning(logger, className, methodName, "AlertID or ResourceID is null.  Cant create AlertsToComputerRelRow. Returning null");
            SyMLogger.info(logger, className, methodName, "AlertID : " + alertID);
            SyMLogger.info(logger, className, methodName, "resourceID : " + resourceID);
            return null;
        }
        // A resource id with no Resource row gives null props, and the relation row is still
        // created without the name columns.
        Properties compProps = getComputerProps(resourceID);
        Row alertsToComputerRelRow = new Row("DCAlertsToComputerRel");
        alertsToComputerRelRow.set("ALERT_ID", alertID);
        alertsToComputerRelRow.set("RESOURCE_ID", resourceID);
        if (compProps != null) {
            alertsToComputerRelRow.set("COMPUTER_NAME", compProps.getProperty("COMPUTER_NAME"));
            alertsToComputerRelRow.set("DOMAIN_NAME", compProps.getProperty("DOMAIN_NAME"));
        }
        return alertsToComputerRelRow;
    }

    /**
     * Returns null when either id is null, which makes addAlert skip the task link and still store
     * the alert.
     */
    private Row getAlertsToTaskRel(Object alertID, Long taskID) throws Exception {
        String methodName = "getAlertsToTaskRel";
        if ((alertID == null) || (taskID == null)) {
            SyMLogger.warning(logger, className, methodName, "AlertID or taskID is null.  Cant create AlertsToTaskRelRow. Returning null");
            SyMLogger.info(logger, className, methodName, "AlertID : " + alertID);
            SyMLogger.info(logger, className, methodName, "taskID : " + taskID);
            return null;
        }
        Row alertsToTaskRelRow = new Row("DCAlertsToTaskRel");
        alertsToTaskRelRow.set("ALERT_ID", alertID);
        alertsToTaskRelRow.set("TASK_ID", taskID);
        return alertsToTaskRelRow;
    }

    /**
     * Returns null when no Resource row matches. Otherwise the result holds the resource's NAME
     * under COMPUTER_NAME and its DOMAIN_NETBIOS_NAME under DOMAIN_NAME.
     */
    private Properties getComputerProps(Long resourceID) throws DataAccessException, Exception {
        Properties props = null;
        Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
        DataObject dobj = SyMUtil.getPersistence().get("Resource", criteria);
        if ((!dobj.isEmpty()) && (dobj.containsTable("Resource"))) {
            Row resRow = dobj.getRow("Resource");
            props = new Properties();
            props.put("COMPUTER_NAME", (String) resRow.get("NAME"));
            props.put("DOMAIN_NAME", (String) resRow.get("DOMAIN_NETBIOS_NAME"));
        }
        return props;
    }

    /**
     * Inserts or updates the disk-space threshold for one (alertType, customerId) pair, so
     * repeated calls keep that pair at a single row. Errors are logged and not thrown, so the
     * caller cannot tell whether the save took place.
     */
    public void updateDiskSpaceAlert(long customerId, Long alertType, int percent) {
        String methodName = "updateDiskSpaceAlert";
        try {
            Criteria criAlertType = new Criteria(Column.getColumn("InvDiskSpaceAlertPercent", "ALERT_TYPE_ID"), alertType, QueryConstants.EQUAL);
            Criteria criCustomer = new Criteria(Column.getColumn("InvDiskSpaceAlertPercent", "CUSTOMER_ID"), Long.valueOf(customerId), QueryConstants.EQUAL);

            Criteria cri = criAlertType.and(criCustomer);
            DataObject dObj = SyMUtil.getPersistence().get("InvDiskSpaceAlertPercent", cri);
            // No row for this pair means a new row is inserted. Otherwise the row already fetched
            // is changed and saved with update.
            if (dObj.isEmpty()) {
                Row row = new Row("InvDiskSpaceAlertPercent");
                row.set("CUSTOMER_ID", Long.valueOf(customerId));
                row.set("ALERT_TYPE_ID", alertType);
                row.set("DISK_SPACE_ALERT_PERCENT", Integer.valueOf(percent));
                dObj.addRow(row);
                SyMUtil.getPersistence().add(dObj);
            } else {
                // getRow returns the first InvDiskSpaceAlertPercent row in the result, so only
                // that row receives the new percent.
                Row row = dObj.getRow("InvDiskSpaceAlertPercent");
                row.set("CUSTOMER_ID", Long.valueOf(customerId));
                row.set("ALERT_TYPE_ID", alertType);
                row.set("DISK_SPACE_ALERT_PERCENT", Integer.valueOf(percent));
                dObj.updateRow(row);
                SyMUtil.getPersistence().update(dObj);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, className, methodName, "Exception occured while updating diskSpaceAlert", ex);
        }
    }

    /**
     * Delegates to InvUtil and returns null when the lookup throws.
     */
    public Hashtable getComputerDiskInfo(long resourceId) {
        String methodName = "getComputerDiskInfo";
        Hashtable diskHash = null;
        try {
            diskHash = InvUtil.getInstance().getDiskInfo(resourceId);
        } catch (Exception ex) {
            SyMLogger.error(logger, className, methodName, "Exception occured at AlertsUtil-getComputerDiskInfo  ", ex);
        }
        return diskHash;
    }

    /**
     * Returns -1 both when no threshold row exists and when the query fails, so -1 means "unknown"
     * to callers.
     */
    public int getDiskSpaceAlertPercent(long customerId, Long alertType) {
        String methodName = "getDiskSpaceAlertPercent";
        int alertPercent = -1;
        try {
            Criteria criAlertType = new Criteria(Column.getColumn("InvDiskSpaceAlertPercent", "ALERT_TYPE_ID"), alertType, QueryConstants.EQUAL);
            Criteria criCustomer = new Criteria(Column.getColumn("InvDiskSpaceAlertPercent", "CUSTOMER_ID"), Long.valueOf(customerId), QueryConstants.EQUAL);
            Criteria cri = criAlertType.and(criCustomer);
            DataObject dObj = SyMUtil.getPersistence().get("InvDiskSpaceAlertPercent", cri);
            if (!dObj.isEmpty()) {
                alertPercent = ((Integer) dObj.getRow("InvDiskSpaceAlertPercent").get("DISK_SPACE_ALERT_PERCENT")).intValue();
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, className, methodName, "Exception occured at AlertsUtil-getDiskSpaceAlertPercent  ", ex);
        }
        return alertPercent;
    }

    /**
     * Uses the same insert-or-update steps as updateDiskSpaceAlert, applied to InvLicPercent and
     * its LIC_PERCENTAGE column.
     */
    public void updateLicPercent(long customerId, Long alertType, int percent) {
        String methodName = "updateLicPercent";
        try {
            Criteria criAlertType = new Criteria(Column.getColumn("InvLicPercent", "ALERT_TYPE_ID"), alertType, QueryConstants.EQUAL);
            Criteria criCustomer = new Criteria(Column.getColumn("InvLicPercent", "CUSTOMER_ID"), Long.valueOf(customerId), QueryConstants.EQUAL);
            Criteria cri = criAlertType.and(criCustomer);
            DataObject dObj = SyMUtil.getPersistence().get("InvLicPercent", cri);
            if (dObj.isEmpty()) {
                Row row = new Row("InvLicPercent");
                row.set("CUSTOMER_ID", Long.valueOf(customerId));
                row.set("ALERT_TYPE_ID", alertType);
                row.set("LIC_PERCENTAGE", Integer.valueOf(percent));
                dObj.addRow(row);
                SyMUtil.getPersistence().add(dObj);
            } else {
                Row row = dObj.getRow("InvLicPercent");
                row.set("CUSTOMER_ID", Long.valueOf(customerId));
                row.set("ALERT_TYPE_ID", alertType);
                row.set("LIC_PERCENTAGE", Integer.valueOf(percent));
                dObj.updateRow(row);
                SyMUtil.getPersistence().update(dObj);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, className, methodName, "Exception occured at AlertsUtil-updateLicPercent  ", ex);
        }
    }

    /**
     * Returns the stored LIC_PERCENTAGE for the pair, or -1 when no row exists or the read fails.
     */
    public int getLicPercent(long customerId, Long alertType) {
        String methodName = "getLicPercent";
        int alertpercent = -1;
        try {
            Criteria criAlertType = new Criteria(Column.getColumn("InvLicPercent", "ALERT_TYPE_ID"), alertType, QueryConstants.EQUAL);
            Criteria criCustomer = new Criteria(Column.getColumn("InvLicPercent", "CUSTOMER_ID"), Long.valueOf(customerId), QueryConstants.EQUAL);
            Criteria cri = criAlertType.and(criCustomer);
            DataObject dObj = SyMUtil.getPersistence().get("InvLicPercent", cri);
            if (!dObj.isEmpty()) {
                alertpercent = ((Integer) dObj.getRow("InvLicPercent").get("LIC_PERCENTAGE")).intValue();
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, className, methodName, "Exception occured at AlertsUtil-updateLicPercent  ", ex);
        }
        return alertpercent;
    }

    /**
     * Returns one map per licence-threshold row of the given alert type, with keys customerId,
     * customerName and alertpercent. The list is empty when no rows match and null if the query
     * fails before the list is created.
     */
    public ArrayList getCustomerList(int alertType) {
        String methodName = "getCustomerList";
        HashMap customerDetailsHash = null;
        ArrayList customerList = null;
        Connection conn = null;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvLicPercent"));
            // With an inner join, threshold rows whose CUSTOMER_ID has no CustomerInfo row are
            // left out of the result.
            Join cusJoin = new Join("InvLicPercent", "CustomerInfo", new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, Join.INNER_JOIN);
            query.addJoin(cusJoin);
            Column cusIDCol = new Column("InvLicPercent", "CUSTOMER_ID");
            Column percentCol = new Column("InvLicPercent", "LIC_PERCENTAGE");
            Column cusNameCol = new Column("CustomerInfo", "CUSTOMER_NAME");
            query.addSelectColumn(cusIDCol);
            query.addSelectColumn(cusNameCol);
            query.addSelectColumn(percentCol);
            Criteria criAlertType = new Criteria(Column.getColumn("InvLicPercent", "ALERT_TYPE_ID"), Integer.valueOf(alertType), QueryConstants.EQUAL);
            query.setCriteria(criAlertType);
            // The list is created only after the query is built. A failure during iteration still
            // returns the maps added up to that point.
            customerList = new ArrayList();
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                long customerId = ((Long) ds.getValue("CUSTOMER_ID")).longValue();
                int alertpercent = ((Integer) ds.getValue("LIC_PERCENTAGE")).intValue();
                String customerName = (String) ds.getValue("CUSTOMER_NAME");

                customerDetailsHash = new HashMap();
                customerDetailsHash.put("customerId", Long.valueOf(customerId));
                customerDetailsHash.put("customerName", customerName);
                customerDetailsHash.put("alertpercent", Integer.valueOf(alertpercent));
                customerList.add(customerDetailsHash);
            }
            ds.close();
        } catch (Exception ex) {
            SyMLogger.error(logger, className, methodName, "Exception occured at AlertsUtil-getCustomerList  ", ex);
        } finally {
            // The connection is closed in finally, so it is released whether the query succeeded
            // or failed.
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ex) {
                    SyMLogger.error(logger, className, methodName, "Exception while closing connection", ex);
                }
            }
        }
        return customerList;
    }

    /**
     * Resolves the scheduler task behind an alert and removes its schedule. TASK_ID is resolved
     * through the scheduler class, and COLLECTION_ID through the patch configuration. Any other
     * paramName, or a lookup that finds nothing, leaves the schedules unchanged.
     */
    public void removeFrequencyAlert(String paramName, Long paramValue) {
        String methodName = "removeFrequencyAlert";
        try {
            Long alertTaskId = null;
            if ("TASK_ID".equals(paramName)) {
                // paramValue is converted with toString here, so a null value throws and the catch
                // below logs it.
                Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput(paramName, paramValue.toString());
                if (schedulerClassID != null) {
                    alertTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
                }
            } else if ("COLLECTION_ID".equals(paramName)) {
                alertTaskId = new PatchConfigUtil().getScheduleTaskIdFromCollectionId(paramValue);
            }
            // A null task id means no schedule was found, and nothing is removed.
            if (alertTaskId != null) {
                SchedulerInfo.getInstance().removeScheduleForTask(alertTaskId);
            }
        } catch (Exception e) {
            SyMLogger.error(logger, className, methodName, "Exception while getting the variables for paramName " + paramName + " and paramValue " + paramValue, e);
        }
    }

    /**
     * Builds the alert summary for a deployment task from the patch status counts and the
     * collection's creation time. It returns null when any lookup or key read throws, because the
     * exception is only printed.
     */
    public JSONObject getDeployCountForTaskAlert(Long taskID) {
        JSONObject jsonObj = null;
        PatchConfigUtil configUtil = new PatchConfigUtil();
        try {
            JSONObject statusToResJson = configUtil.getDeployCountJsonForTask(taskID);
            // The count keys are read in lower case, for example "success_count". getInt returns
            // an int that is widened to long.
            long success = statusToResJson.getInt(("SUCCESS_COUNT").toLowerCase());
            long failed = statusToResJson.getInt(("FAILED_COUNT").toLowerCase());
            long not_done = statusToResJson.getInt(("YET_TO_APPLY_COUNT").toLowerCase());
            long not_app = statusToResJson.getInt(("NOT_APPLICABLE_COUNT").toLowerCase());
            long in_progress = statusToResJson.getInt(("INPROGRESS_COUNT").toLowerCase());
            long retry_in_progress = statusToResJson.getInt(("RETRY_INPROGRESS_COUNT").toLowerCase());
            long in_progress_with_failures = statusToResJson.getInt(("INPROGRESS_FAILED_COUNT").toLowerCase());
            long total = statusToResJson.getInt(("TOTAL_TARGET_COUNT").toLowerCase());

            long collectionTime = configUtil.getDeploymentCollCreatedTime(taskID);
            jsonObj = new JSONObject();
            jsonObj.put("APD_TASK_ID", taskID);
            jsonObj.put("DEPLOY_START_TIME", collectionTime);
            jsonObj.put("DEPLOY_SUCCESS", success);
            jsonObj.put("DEPLOY_FAILED", failed);
            jsonObj.put("DEPLOY_IN_PROGRESS", in_progress);
            // The yet-to-apply count includes tasks in progress, so those are subtracted. For
            // example, 10 yet to apply with 3 in progress gives YET_TO_DEPLOY = 7.
            jsonObj.put("YET_TO_DEPLOY", not_done - in_progress);
            jsonObj.put("RETRY_IN_PROGRESS", retry_in_progress);
            jsonObj.put("IN_PROGRESS_WITH_FAILURES", in_progress_with_failures);
            jsonObj.put("TOTAL", total);
            not_done = not_done - in_progress;
            // The remarks are comma-separated in a fixed order: success, failed, in progress, not
            // yet deployed, retry in progress, in progress with failures. For example
            // "5,1,3,7,0,0".
            String deplyRemarks = success + "," + failed + "," + in_progress + "," + not_done + "," + retry_in_progress + "," + in_progress_with_failures;
            jsonObj.put("DEPLOY_REMARKS", deplyRemarks);
            logger.log(Level.INFO, "Deployment remarks for this task  : " + taskID + " and remarks : " + deplyRemarks);
            jsonObj.put("ChildTaskID", taskID);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Maps an alert name to the parameter that identifies it. An unknown name returns null, and a
     * null alertName throws because equals is called on it.
     */
    public String getAlertParamNameforParamID(String alertName) {
        String paramName = null;
        if (alertName.equals("apd-task-alert")) {
            paramName = "TASK_ID";
        } else if (alertName.equals("config-alert")) {
            paramName = "COLLECTION_ID";
        } else if (alertName.equals("apd-alert")) {
            paramName = "TASK_ID";
        } else if (alertName.equals("apd-daily-alert")) {
            paramName = "APD_TASK_ID";
        }
        return paramName;
    }

    /**
     * Acts only when the alert-settings lookup, inherited from the parent class, returns at least
     * one AlertSettings row. The schedule is removed first and the settings second.
     */
    public void deleteAlert(String alertName, Long paramValue) {
        String methodName = "deleteAlert";
        try {
            DataObject configNotifyDO = getAlertSettingDO(alertName, paramValue);
            if ((configNotifyDO != null) && (configNotifyDO.size("AlertSettings") > 0)) {
                // For "apd-daily-alert" this yields APD_TASK_ID, which removeFrequencyAlert
                // matches neither branch for, so no schedule is removed but the settings still
                // are.
                String paramName = getAlertParamNameforParamID(alertName);
                removeFrequencyAlert(paramName, paramValue);
                removeAlertSettings(paramValue, alertName);
            }
        } catch (Exception e) {
            SyMLogger.error(logger, className, methodName, "Exception while getting the variables for alertName " + alertName + " and paramValue " + paramValue, e);
        }
    }

    /**
     * The row is keyed on alert type, customer and technician together. The method returns -1 when
     * no such row exists or when the read fails.
     */
    public int getCertificateAlertDays(Long customerId, Long technicianID, Long alertType) {
        String methodName = "getCertificateAlertDays";
        int certificateAlertDays = -1;
        try {
            Criteria criAlertType = new Criteria(Column.getColumn("InvCertificateAlert", "ALERT_TYPE_ID"), alertType, QueryConstants.EQUAL);
            Criteria criCustomer = new Criteria(Column.getColumn("InvCertificateAlert", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);

            Criteria criTech = new Criteria(Column.getColumn("InvCertificateAlert", "TECH_ID"), technicianID, QueryConstants.EQUAL);
            Criteria cri = criAlertType.and(criCustomer).and(criTech);
            DataObject dObj = SyMUtil.getPersistence().get("InvCertificateAlert", cri);
            if (!dObj.isEmpty()) {
                certificateAlertDays = ((Integer) dObj.getRow("InvCertificateAlert").get("CERTIFICATE_ALERT_DAYS")).intValue();
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, className, methodName, "Exception while fetching certificate alert days  ", ex);
        }
        return certificateAlertDays;
    }

    /**
     * Inserts or updates the certificate reminder days for one (alertType, customerId,
     * technicianID) combination. Failures are only logged.
     */
    public void updateCertificateAlert(Long customerId, Long technicianID, int certificateAlertDays, Long alertType) {
        String methodName = "updateCertificateAlert";
        try {
            Criteria criAlertType = new Criteria(Column.getColumn("InvCertificateAlert", "ALERT_TYPE_ID"), alertType, QueryConstants.EQUAL);
            Criteria criCustomer = new Criteria(Column.getColumn("InvCertificateAlert", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            Criteria criTech = new Criteria(Column.getColumn("InvCertificateAlert", "TECH_ID"), technicianID, QueryConstants.EQUAL);
            Criteria cri = criAlertType.and(criCustomer).and(criTech);
            DataObject dObj = SyMUtil.getPersistence().get("InvCertificateAlert", cri);
            if (dObj.isEmpty()) {
                Row row = new Row("InvCertificateAlert");
                row.set("CUSTOMER_ID", customerId);
                row.set("ALERT_TYPE_ID", alertType);
                row.set("TECH_ID", technicianID);
                row.set("CERTIFICATE_ALERT_DAYS", Integer.valueOf(certificateAlertDays));
                dObj.addRow(row);
                SyMUtil.getPersistence().add(dObj);
            } else {
                Row row = new Row("InvCertificateAlert");
                row.set("CUSTOMER_ID", customerId);
                row.set("ALERT_TYPE_ID", alertType);
                row.set("TECH_ID", technicianID);
                row.set("CERTIFICATE_ALERT_DAYS", Integer.valueOf(certificateAlertDays));
                dObj.updateRow(row);
                SyMUtil.getPersistence().update(dObj);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, className, methodName, "Exception occurred while updating certificate alerts", ex);
        }
    }
}
