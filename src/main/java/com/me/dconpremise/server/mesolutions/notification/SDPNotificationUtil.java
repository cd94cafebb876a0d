/*
 * Records collection status for help-desk notifications and schedules the recurring task that
 * sends them. A status update first checks that the collection has a callback URL row. It then
 * inserts or updates the collection's StatusNotificationInfo row and asks the notification task
 * utility to send statuses at once. Both query helpers fetch every column of one table filtered by
 * collection ID, and the row builder fills in the two columns. createNotificationTask registers a
 * 300-second schedule only when no schedule of that name exists.
 */
package com.me.dconpremise.server.mesolutions.notification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mesolutions.notification.NotificationTaskUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SDPNotificationUtil extends com.me.devicemanagement.onpremise.server.mesolutions.notification.SDPNotificationUtil {
    private static SDPNotificationUtil handler = null;
    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static String className = "SDPNotificationUtil | ";

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static SDPNotificationUtil getInstance() {
        if (handler == null) {
            handler = new SDPNotificationUtil();
        }
        return handler;
    }

    public static void updateNotificationStatusInDB(Long collectionID, int collectionStatus) throws SyMException {
        String sourceMethod = "addOrUpdateHelpDeskSettings";
        try {
            DataObject callBackDataObject = getSDPNotificationCallBackURLDO(collectionID);
            // Without a callback URL row for the collection, nothing is stored or sent, and the
            // method returns normally.
            if (callBackDataObject.isEmpty()) {
                logger.log(Level.INFO, className + " This collection not blongs to SDP " + collectionID);
                return;
            }
            DataObject dataObject = getSDPNotificationDO(collectionID);
            Row helpDeskNotificationRow = null;
            // With no status row yet, a new one is built and persisted with add. An existing row
            // goes through the update branch, so repeated calls overwrite it rather than insert
            // another.
            if (dataObject.isEmpty()) {

                helpDeskNotificationRow = new Row("StatusNotificationInfo");
                helpDeskNotificationRow = constructNotificationRow(helpDeskNotificationRow, collectionID, collectionStatus);
                dataObject.addRow(helpDeskNotificationRow);
                SyMUtil.getPersistence().add(dataObject);

                logger.log(Level.INFO, className + " Added Status updated in DB successfully  for ..: " + collectionID);
            } else {

                // Only the first matching row is changed; if more than one exists, the others keep
                // their old status.
                helpDeskNotificationRow = dataObject.getFirstRow("StatusNotificationInfo");
                helpDeskNotificationRow = constructNotificationRow(helpDeskNotificationRow, collectionID, collectionStatus);
                dataObject.updateRow(helpDeskNotificationRow);
                SyMUtil.getPersistence().update(dataObject);

                logger.log(Level.INFO, className + " Updated Status in DB successfully  for ..: " + collectionID);

            }
            // Sending runs after every successful store, whether it was an insert or an update.
            NotificationTaskUtil.sendCollectionStatusToSDP();
            logger.log(Level.INFO, className + " updated successfully collectionID : " + collectionID + " Status : " + collectionStatus);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, className + "Caught exception while add/update of StatusNotificationInfo. : " + collectionID);
            // Any failure, including one from the send step, is rethrown as SyMException with code
            // 1002 wrapping the cause. A database change made before the failure is not rolled
            // back here.
            throw new SyMException(1002, ex);
        }
    }

    /**
     * The caller tests the result with isEmpty to choose between insert and update.
     */
    private static DataObject getSDPNotificationDO(Long collectionID) throws Exception {
        SelectQueryImpl query = new SelectQueryImpl(new Table("StatusNotificationInfo"));
        query.addSelectColumn(new Column("StatusNotificationInfo", "*"));
        Criteria criteria = new Criteria(new Column("StatusNotificationInfo", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL, false);
        query.setCriteria(criteria);
        DataObject dataObject = SyMUtil.getPersistence().get(query);
        logger.log(Level.FINEST, className + "Add  getSDPNotificationDO.......: ");
        return dataObject;

    }

    /**
     * Same query shape as the status lookup, but on the callback URL table; its result decides
     * whether the status is recorded at all.
     */
    private static DataObject getSDPNotificationCallBackURLDO(Long collectionID) throws Exception {
        SelectQueryImpl query = new SelectQueryImpl(new Table("SDPCollectionToCallbackUrl"));
        query.addSelectColumn(new Column("SDPCollectionToCallbackUrl", "*"));
        Criteria criteria = new Criteria(new Column("SDPCollectionToCallbackUrl", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL, false);
        query.setCriteria(criteria);
        DataObject dataObject = SyMUtil.getPersistence().get(query);
        logger.log(Level.FINEST, className + "Add  getSDPNotificationDO.......: ");
        return dataObject;

    }

    /**
     * Mutates and returns the same row; a null argument leaves that column unchanged. The only
     * caller passes an int status, which autoboxes, so STATUS is always set from there.
     */
    private static Row constructNotificationRow(Row sdpNotificationRow, Long collectionId, Integer collectionStatus) throws Exception {
        logger.log(Level.FINEST, className + "Add  constructNotification Row.......: ");
        if (collectionId != null) {
            sdpNotificationRow.set("COLLECTION_ID", collectionId);
        }
        if (collectionStatus != null) {
            sdpNotificationRow.set("STATUS", collectionStatus);
        }
        return sdpNotificationRow;
    }

    public void createNotificationTask() {
        try {
            // Checking by schedule name first means repeated calls create no second schedule while
            // one exists.
            Boolean isCreated = ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("sdpnotificationschedule");
            if (!isCreated) {
                HashMap schedulerProps = new HashMap();
                schedulerProps.put("workflowName", "SDPNotificationTask");
                schedulerProps.put("operationType", String.valueOf(7002));
                schedulerProps.put("schedulerName", "sdpnotificationschedule");
                schedulerProps.put("taskName", "sdpnotificationschedule");
                schedulerProps.put("className", "com.adventnet.sym.server.mesolutions.notification.NotificationTask");
                schedulerProps.put("description", "scheduled to execute every 300 seconds");
                schedulerProps.put("schType", "Hourly");
                // timePeriod and unitOfTime together give a 300-second interval, matching the
                // description text, and skip_missed_schedule is passed as true.
                schedulerProps.put("timePeriod", "300");
                schedulerProps.put("unitOfTime", "seconds");
                schedulerProps.put("skip_missed_schedule", "true");
                ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            }
        } catch (Exception ex) {
            // Failures are logged and printed, not rethrown, so callers cannot tell whether the
            // schedule exists.
            logger.log(Level.WARNING, className + " Exception in creating Task...: " + ex);
            ex.printStackTrace();
        }
    }

}
