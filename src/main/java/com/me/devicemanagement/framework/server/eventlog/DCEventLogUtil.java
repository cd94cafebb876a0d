/*
 * Records server events as an EventLog row plus optional linked rows, all added in one data object
 * so they are stored together. The public addEvent overloads all lead to the eight-argument form,
 * which builds the rows through the row helpers below and returns the new id. addorUpdateEvent
 * rewrites an existing row or falls back to addEvent. Failures are logged and turn into a null id
 * or no change instead of an exception.
 */
package com.me.devicemanagement.framework.server.eventlog;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the server's event log: an EventLog row per event (event id, user, remarks key and its
 * arguments, time), with its time span (EventTimeDuration), the computer it concerns
 * (ResourceEventLogRel) and the customer (CustomerEventLog).
 */
public class DCEventLogUtil {

    private static final Logger LOGGER = Logger.getLogger(DCEventLogUtil.class.getName());
    private static DCEventLogUtil instance;

    public static synchronized DCEventLogUtil getInstance() {
        if (instance == null) {
            instance = new DCEventLogUtil();
        }
        return instance;
    }

    /**
     * Links the event to the current customer, found through CustomerInfoUtil; if that lookup
     * fails, the event gets no customer link.
     */
    public Long addEvent(int eventID, String userName, Map resMap, String remarks, Object remarksArgs, boolean updateTime) {
        return addEvent(eventID, userName, resMap, remarks, remarksArgs, updateTime, defaultCustomer());
    }

    /**
     * Passes no remarks arguments.
     */
    public Long addEvent(int eventID, String userName, Map resMap, String remarks, boolean updateTime, Long customerID) {
        return addEvent(eventID, userName, resMap, remarks, null, updateTime, customerID);
    }

    /**
     * A resMap that is not a Map is ignored, and a null customerID adds no customer link, since no
     * default customer is looked up here.
     */
    public Long addEvent(int eventID, String userName, Object resMap, String remarks, Object remarksArgs, boolean updateTime, Long customerID) {
        return addEvent(eventID, userName, resMap, remarks, remarksArgs, updateTime, customerID, null);
    }

    /**
     * Adds an event and returns its EVENT_LOG_ID, or null when it could not be written. resMap may
     * name the computer ("resourceID", "computerName", "domainName") and the viewer ("viewerIP",
     * "promptStatus"); with updateTime the event also records its time span. eventTime defaults to now.
     */
    public Long addEvent(int eventID, String userName, Object resInfo, String remarks, Object remarksArgs, boolean updateTime,
            Long customerID, Long eventTime) {
        Map resMap = resInfo instanceof Map ? (Map) resInfo : null;
        try {
            // A given eventTime replaces the current time the row helper put into EVENT_TIMESTAMP,
            // and it is also both the start and the end of the time span.
            long now = eventTime == null ? System.currentTimeMillis() : eventTime;
            DataObject dobj = DataAccess.constructDataObject();
            Row eventRow = getEventLogRow(eventID, userName, remarks, remarksArgs);
            eventRow.set("EVENT_TIMESTAMP", now);
            dobj.addRow(eventRow);
            // The id is taken from the unsaved row so that the span, computer and customer rows
            // point at the same event within this data object.
            Object eventLogId = eventRow.get("EVENT_LOG_ID");
            if (updateTime) {
                dobj.addRow(getEventTimeDurationRow(eventLogId, now, now,
                        resMap == null ? null : (String) resMap.get("viewerIP"), resMap == null ? null : (String) resMap.get("promptStatus")));
            }
            if (resMap != null && resMap.get("resourceID") != null) {
                // resourceID must be a Long; any other type fails the cast, and through the catch
                // the whole event is not written and null is returned.
                dobj.addRow(getResourceEventLogRelRow(eventLogId, (Long) resMap.get("resourceID"),
                        (String) resMap.get("computerName"), (String) resMap.get("domainName")));
            }
            if (customerID != null) {
                dobj.addRow(getCustomerEventLogRow(eventLogId, customerID));
            }
            DataAccess.add(dobj);
            // Read from the data object after DataAccess.add rather than reusing eventLogId, so
            // the caller gets the value the stored row holds.
            return (Long) dobj.getRow("EventLog").get("EVENT_LOG_ID");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot add event " + eventID + " (" + remarks + ")", ex);
            return null;
        }
    }

    /**
     * Updates the remarks, user and time of the given event, or adds a new event when there is none
     * yet (eventLogID null or not found); returns the event's id.
     */
    public Long addorUpdateEvent(Long eventLogID, int eventID, String userName, Map resMap, String remarks, Object remarksArgs,
            boolean updateTime, Long customerID) {
        try {
            if (eventLogID != null) {
                // Only the EventLog row changes: its span, computer and customer rows stay as
                // first written. resMap, updateTime and customerID are used only when a new event
                // is added.
                DataObject dobj = DataAccess.get("EventLog", new Criteria(Column.getColumn("EventLog", "EVENT_LOG_ID"), eventLogID, QueryConstants.EQUAL));
                Row row = dobj.getRow("EventLog");
                if (row != null) {
                    row.set("EVENT_ID", eventID);
                    row.set("LOGON_USER_NAME", userName == null ? EventConstant.DC_SYSTEM_USER : userName);
                    row.set("EVENT_REMARKS", remarks);
                    row.set("EVENT_REMARKS_ARGS", remarksArgs == null ? null : remarksArgs.toString());
                    // The timestamp becomes the time of this update.
                    row.set("EVENT_TIMESTAMP", System.currentTimeMillis());
                    dobj.updateRow(row);
                    DataAccess.update(dobj);
                    return eventLogID;
                }
            }
        } catch (Exception ex) {
            // A failed update is logged and then also falls through to adding a new event, so the
            // returned id can differ from eventLogID.
            LOGGER.log(Level.SEVERE, "Cannot update event " + eventLogID, ex);
        }
        // Reached when eventLogID is null, its row is gone or the update failed; a null customerID
        // here adds no customer link.
        return addEvent(eventID, userName, resMap, remarks, remarksArgs, updateTime, customerID);
    }

    /** Links an existing event to a customer (the current one when none is given, as for events added without one). */
    public void addCustomerEventLog(Long eventLogID, Long customerID) {
        try {
            DataObject dobj = DataAccess.constructDataObject();
            // Errors are logged, not thrown, so the caller cannot tell whether the link was
            // written.
            dobj.addRow(getCustomerEventLogRow(eventLogID, customerID != null ? customerID : defaultCustomer()));
            DataAccess.add(dobj);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot link event " + eventLogID + " to customer " + customerID, ex);
        }
    }

    /** Adds an event with no computer, span or customer; returns its EVENT_LOG_ID. */
    public Long addEventLogEntry(int eventID, String userName, String remarks, Object remarksArgs) {
        return addEvent(eventID, userName, null, remarks, remarksArgs, false, null, null);
    }

    public Row getEventLogRow(int eventID, String userName, String remarks, Object remarksArgs) {
        Row row = new Row("EventLog");
        row.set("EVENT_ID", eventID);
        // A null user is recorded as DC_SYSTEM_USER; the remarks arguments are stored as their
        // toString text, and null stays null.
        row.set("LOGON_USER_NAME", userName == null ? EventConstant.DC_SYSTEM_USER : userName);
        row.set("EVENT_REMARKS", remarks);
        row.set("EVENT_REMARKS_ARGS", remarksArgs == null ? null : remarksArgs.toString());
        // Callers that know the event time overwrite this timestamp, as addEvent does.
        row.set("EVENT_TIMESTAMP", System.currentTimeMillis());
        return row;
    }

    public Row getEventTimeDurationRow(Object eventLogID, long startTime, long endTime, String viewerIP, String promptStatus) {
        Row row = new Row("EventTimeDuration");
        row.set("EVENT_LOG_ID", eventLogID);
        row.set("EVENT_START_TIME", startTime);
        row.set("EVENT_END_TIME", endTime);
        row.set("VIEWER_IP", viewerIP);
        row.set("PROMPT_STATUS", promptStatus);
        return row;
    }

    public Row getResourceEventLogRelRow(Object eventLogID, Long resourceID, String computerName, String domainName) {
        Row row = new Row("ResourceEventLogRel");
        row.set("EVENT_LOG_ID", eventLogID);
        row.set("RESOURCE_ID", resourceID);
        row.set("COMPUTER_NAME", computerName);
        row.set("DOMAIN_NAME", domainName);
        return row;
    }

    public Row getCustomerEventLogRow(Object eventLogID, Long customerID) {
        Row row = new Row("CustomerEventLog");
        row.set("EVENT_LOG_ID", eventLogID);
        row.set("CUSTOMER_ID", customerID);
        return row;
    }

    /**
     * Any exception from the lookup gives null, which callers treat as having no customer.
     */
    private static Long defaultCustomer() {
        try {
            return CustomerInfoUtil.getInstance().getCustomerId();
        } catch (Exception ex) {
            return null;
        }
    }
}
