/*
 * Manages service plans, their link to customers, and the billing rows and invoice schedules that
 * follow from that link. Plans live in ServicePlan and are soft-deleted through IS_ACTIVE. A
 * customer's plan, cycle, due days and mail address form a CustomerPlanMapping row, and each
 * billing period is a CustomerBillingDetails row whose END_DATE of -1 marks it as still running.
 * associateServicePlan is the main entry point: it finds or creates the mapping, then opens,
 * closes or re-points billing rows and creates either a recurring monthly invoice schedule or a
 * one-time updater schedule whose "billingId" input points at a future billing row. Many methods
 * catch and log exceptions and return -1, null, false or an empty result instead of throwing.
 */
package com.adventnet.sym.server.admin.billing;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.Counter;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.scheduler.SchedulerUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Holds no instance state beyond the static logger, so fresh instances can be created freely, as
 * updateCostForCurrentCustomers and endBillingProcess do when they build queries.
 */
public class ServicePlanManagementHandler {

    private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger(ServicePlanManagementHandler.class.getName());
    /**
     * Number of decimal places a plan's cost per device is stored with; addOrUpdateServicePlan
     * applies it before comparing the cost with the stored one and before saving.
     */
    public static final int SCALE = 2;
    /**
     * Passed to BigDecimal.setScale, where 0 is BigDecimal.ROUND_UP, which rounds away from zero.
     * With SCALE 2, 10.001 becomes 10.01 and 10.005 also becomes 10.01.
     */
    public static final int ROUNDING_MODE = 0;

    /**
     * this method deletes service plan
     *
     * @param servicePlanId
     * @return servicePlan name which is deleted
     * @throws Exception
     */
    public String deleteServicePlan(String servicePlanId) throws Exception {
        String planName = null;
        try {
            logger.log(Level.INFO, "Start of ServicePlanManagementHandler - deleteServicePlan...");

            // Only an active plan matches, so an unknown or already deactivated id changes nothing
            // and the method returns null.
            Criteria checkCriteria = new Criteria(new Column("ServicePlan", "PLAN_ID"), servicePlanId, 0);
            checkCriteria = checkCriteria.and(new Criteria(new Column("ServicePlan", "IS_ACTIVE"), true, 0));

            DataObject dataObject = SyMUtil.getPersistence().get("ServicePlan", checkCriteria);
            if (dataObject != null && !dataObject.isEmpty()) {
                Row row = dataObject.getRow("ServicePlan");
                // Soft delete: the row stays, so mappings and bills that point at this PLAN_ID
                // still join to it; it only drops out of the lookups that filter on IS_ACTIVE.
                row.set("IS_ACTIVE", false);
                dataObject.updateRow(row);
                SyMUtil.getPersistence().update(dataObject);
                // The name is read only after the update succeeds; any failure before this point
                // leaves planName null for the caller.
                planName = (String) row.get("NAME");
            }
        } catch (Exception exception) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - deleteServicePlan : ", exception);
        }
        return planName;
    }

    /**
     * method to associate/reassociate service plan to customer
     *
     * @param properties which i have got from frontend
     */
    public void associateServicePlan(Properties properties) throws Exception {
        // Parsed outside the try, so a missing property or a non-numeric value throws to the
        // caller here, while failures inside the try are logged and swallowed. An empty
        // oldBillingCycle means the customer had no plan before and is encoded as -1.
        int oldBillingCycle = properties.getProperty("oldBillingCycle").isEmpty() ? -1 : Integer.parseInt(properties.getProperty("oldBillingCycle"));
        String billingMailAddress = properties.getProperty("billingMailAddress");

        try {
            logger.log(Level.INFO, "Start of ServicePlanManagementHandler - associateServicePlan...");
            // All of these properties must be present and numeric; oldServicePlan and oldStartDate
            // are parsed even for a first association, so the form has to send them.
            int billCycle = Integer.parseInt(properties.getProperty("billingCycle"));
            Long customerId = Long.valueOf(properties.getProperty("customer"));
            Long servicePlanId = Long.valueOf(properties.getProperty("servicePlan"));
            Long oldServicePlanId = Long.valueOf(properties.getProperty("oldServicePlan"));
            Long startDate = Long.valueOf(properties.getProperty("startDate"));
            Long oldStartDate = Long.valueOf(properties.getProperty("oldStartDate"));
            int dueDays = Integer.parseInt(properties.getProperty("dueDays"));

            // These three flags compare the submitted values with the old ones. The branches below
            // test, in order: a new association, a changed start date, and then a cycle or plan
            // change.
            Boolean isChangeSchedule = oldBillingCycle != billCycle;
            Boolean isChangeStartDate = oldStartDate.compareTo(startDate) != 0;
            Boolean isPlanChange = oldServicePlanId.compareTo(servicePlanId) != 0;

            TimeZone timezone = CustomerInfoUtil.getInstance().getCustomerTimeZone(customerId);
            // Start of today in the customer's time zone, the same normalisation that bill start
            // dates get in addNewBillEntryByStartOfDay.
            Long todayInMillis = new BillingDateTimeUtils().getMillisAfterNdays(System.currentTimeMillis(), 0, DayBoundary.START, timezone);

            // This is exact equality, so startDate must already be the start of the day in the
            // customer's zone to count as today. Any other time, for example noon today, is
            // treated as a different date.
            boolean isStartDateToday = todayInMillis.equals(startDate);
            Long customerPlanId;

//            get customer plan id or add new entry
            if ((customerPlanId = getCustomerPlanMappingId(customerId, servicePlanId, billCycle, dueDays, billingMailAddress)).longValue() == -1L) {
                customerPlanId = addCustomerPlanMapping(customerId, servicePlanId, billCycle, dueDays, billingMailAddress);
            }

            // A new association dated in the future is recast here. The value -2 keeps the first
            // branch from matching, and isChangeStartDate forces the second, which takes the
            // updater path because the date is not today. Example: created on the 10th with a
            // start date of the 15th, it gets a one-time schedule and a billing row on the 15th.
            if (oldBillingCycle == -1 && !isStartDateToday) {
//                start date of a new association is not today
                oldBillingCycle = -2;
                isChangeStartDate = true;
            }

            // Here -1 means a new association that starts today: a bill is opened now and the
            // recurring invoice schedule is built from today.
            if (oldBillingCycle == -1) {
//                newly added plan
                addNewBillEntryByStartOfDay(customerPlanId, startDate, timezone);
                invoiceScheduling(customerId, startDate, billCycle);
            } else if (isChangeStartDate) {

                // A start date other than today is treated as a future date: the current bill
                // keeps running, and a one-time updater schedule takes over on the new date.
                if (isStartDateToday) {
//                    break the bill and start the new row
                    Long closedBillingId = closeExistingBillByEndOfPreviousDay(customerId, todayInMillis, todayInMillis, true);
                    if (closedBillingId != -1L) {
                        new InvoiceUtil().sendInvoiceToCustomer(customerId, new Long[]{closedBillingId}, billingMailAddress);
                    }
                    // The new bill starts today and the recurring schedule is rebuilt from today,
                    // so invoice days follow the new start date.
                    addNewBillEntryByStartOfDay(customerPlanId, todayInMillis, timezone);
                    invoiceScheduling(customerId, todayInMillis, billCycle);
                } else {
//                    do schedule update
                    invoiceSchedulingUpdater(customerId, startDate, customerPlanId);
                }
            } else {

                // When no old mapping id is sent, the new mapping id is used in its place, so
                // updateCustomerPlanID below receives the same object twice and returns at once.
                Long oldCustomerPlanId;
                if (properties.getProperty("oldCustomerPlanID").isEmpty()) {
                    oldCustomerPlanId = customerPlanId;
                } else {
                    oldCustomerPlanId = Long.valueOf(properties.getProperty("oldCustomerPlanID"));
                }

                // A cycle change first settles bills under the old mapping and reschedules. It
                // then re-points only the current open bill, because false is passed, to the new
                // mapping.
                if (isChangeSchedule) {
                    handleScheduleChange(customerId, oldCustomerPlanId, oldStartDate, oldBillingCycle, billCycle, billingMailAddress);
                    updateCustomerPlanID(oldCustomerPlanId, customerPlanId, false);
                } else if (isPlanChange || !oldCustomerPlanId.equals(customerPlanId)) {
                    updateCustomerPlanID(oldCustomerPlanId, customerPlanId, false);
                }
            }
            // Runs on each path that completes without an exception and overwrites the address on
            // all of the customer's mappings, including the one just matched or created.
            updateBillingMailAddressInCustomerPlanMap(customerId, billingMailAddress);
        } catch (Exception exception) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - associateServicePlan : ", exception);
        }
    }
    
//    0 - update billing mail address in all plan mappings of the customer
    private void updateBillingMailAddressInCustomerPlanMap(Long customerId, String newBillingMailAddress){
        // Rows are changed in memory and written with one update call. Only DataAccessException is
        // caught here; other exceptions reach associateServicePlan's catch.
        try {
            Criteria criteria = new Criteria(new Column("CustomerPlanMapping", "CUSTOMER_ID"), customerId, 0);
            DataObject dataObject = SyMUtil.getPersistence().get("CustomerPlanMapping", criteria);
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator rows = dataObject.getRows("CustomerPlanMapping");
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    row.set("BILLING_MAIL_ADDRESS", newBillingMailAddress);
                    dataObject.updateRow(row);
                }
                SyMUtil.getPersistence().update(dataObject);
            }
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "ServicePlanManagementHandler - updateBillingMailAddressInCustomerPlanMap : " + ex);
        }
    }

//    1 - add new data for customerplan mapping table
    private Long addCustomerPlanMapping(Long customerId, Long servicePlanId, int billCycle, int dueDays, String billingMailAddress) {
        // Stays -1 when the insert fails, and associateServicePlan then carries -1 forward as the
        // mapping id.
        Long customerPlanId = -1L;
        try {
            DataObject dataObject = new WritableDataObject();

            Row row = new Row("CustomerPlanMapping");
            row.set("CUSTOMER_ID", customerId);
            row.set("PLAN_ID", servicePlanId);
            row.set("BILLING_CYCLE", billCycle);
            row.set("DUE_DAYS", dueDays);
            row.set("BILLING_MAIL_ADDRESS", billingMailAddress);
            dataObject.addRow(row);
            SyMUtil.getPersistence().add(dataObject);
            // The generated key is read back from the same Row object after add; the code depends
            // on the persistence layer filling it in.
            customerPlanId = (Long) row.get("CUSTOMER_PLAN_ID");
        } catch (DataAccessException daex) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - addCustomerPlanMapping : ");
        }
        return customerPlanId;
    }

//    1.2 - get customer plan id
    private Long getCustomerPlanMappingId(Long customerId, Long servicePlanId, int billCycle, int dueDays, String billingMailAddress) {
        // -1 signals that no mapping matches, which associateServicePlan uses to decide to insert
        // one.
        Long customerPlanMapId = -1L;
        Criteria criteria = new Criteria(Column.getColumn("CustomerPlanMapping", "CUSTOMER_ID"), customerId, 0);
        criteria = criteria.and(new Criteria(Column.getColumn("CustomerPlanMapping", "PLAN_ID"), servicePlanId, 0));
        criteria = criteria.and(new Criteria(Column.getColumn("CustomerPlanMapping", "BILLING_CYCLE"), billCycle, 0));
        criteria = criteria.and(new Criteria(Column.getColumn("CustomerPlanMapping", "DUE_DAYS"), dueDays, 0));
        criteria = criteria.and(new Criteria(Column.getColumn("CustomerPlanMapping", "BILLING_MAIL_ADDRESS"), billingMailAddress, 0));
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("CustomerPlanMapping", criteria);
            if (dataObject != null && !dataObject.isEmpty()) {
                // If several mappings hold identical values, the first row returned is used.
                Row row = dataObject.getFirstRow("CustomerPlanMapping");
                customerPlanMapId = (Long) row.get("CUSTOMER_PLAN_ID");
            }
        } catch (DataAccessException daex) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - getCustomerPlanMappingId : ");
        }
        return customerPlanMapId;
    }

//    2- invoice scheduling for customer
    public void invoiceScheduling(Long customerID, Long startDate, int billCycle) throws Exception {
        // Builds the recurring invoice-generation schedule for one customer. Its scheduler and
        // task names carry the customer id, so a repeated call for the same customer goes to
        // createScheduler under the same name.
        try {
            logger.log(Level.INFO, "Start of ServicePlanManagementHandler - invoiceScheduling...");
            TimeZone timezone = CustomerInfoUtil.getInstance().getCustomerTimeZone(customerID);

            HashMap schedulerProps = new HashMap();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(timezone);
            calendar.setTimeInMillis(startDate);

            // Calendar.MONTH is zero-based, with January as 0, and the months list for the
            // scheduler is built from these raw values.
            int startMonth = calendar.get(Calendar.MONTH);
            int startDay = calendar.get(Calendar.DATE);
            String months = null;

            // Produces one entry per invoice in a year: 12 / billCycle entries, stepping billCycle
            // months and wrapping with % 12. Example: a March start (2) with billCycle 3 gives
            // "2,5,8,11", and billCycle 12 gives "2". A billCycle of 0 throws ArithmeticException,
            // which the catch logs, and no schedule is created.
            for (int count = 0; count < 12 / billCycle; count++) {
                int temp = startMonth % 12;
                if (months == null) {
                    months = "" + temp;
                } else {
                    months += "," + temp;
                }
                startMonth = startMonth + billCycle;
            }
            months = months.replace(",*$", "");

            schedulerProps.put("workEngineId", "DesktopCentral");
            schedulerProps.put("operationType", String.valueOf(9001));
            schedulerProps.put("workflowName", "BillingInvoiceGenerationTask");
            // endBillingProcess removes this schedule by rebuilding the same name from the
            // customer id.
            schedulerProps.put("schedulerName", "BillingInvoiceGenerationSchedule" + "_" + customerID);
            schedulerProps.put("taskName", "BillingInvoiceGenerationTask" + "_" + customerID);
            schedulerProps.put("userID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
            schedulerProps.put("className", "com.adventnet.sym.server.admin.billing.task.InvoiceGenerationTask");
            schedulerProps.put("skip_missed_schedule", false);
            schedulerProps.put("schType", "Monthly");
            schedulerProps.put("monthlyPerform", "Day");
            // The invoice runs at 00:15 in the customer's zone, on the same day of the month as
            // the start date, in each listed month.
            schedulerProps.put("dayOfMonth", String.valueOf(startDay));
            schedulerProps.put("time", "00:15:00");
            schedulerProps.put("months", months);
            schedulerProps.put("timezone", timezone.getID());

            ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);

        } catch (Exception exception) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - invoiceScheduling : customerId : " + customerID, exception);
        }
    }

    /**
     *
     * method to get future scheduler properties or updated properties
     *
     * @param schedulerClassId
     * @return JSONObject contain properties
     */
    public JSONObject getInvoiceSchedulingUpdatedProperties(Long schedulerClassId, TimeZone timezone) {
        JSONObject scheduledProperties = new JSONObject();
        try {
            // The updater schedule stores the id of its future billing row as the "billingId"
            // input. That row, its mapping and its plan are then loaded in one joined query.
            Criteria criteria = new Criteria(new Column("CustomerBillingDetails", "CUSTOMER_BILLING_ID"), ApiFactoryProvider.getSchedulerAPI().getScheduleSpecificInputValue(schedulerClassId, "billingId"), 0);

            SelectQuery selectQuery = getCustomerBillingQuery(criteria);
            selectQuery.addJoin(new Join("CustomerPlanMapping", "ServicePlan", new String[]{"PLAN_ID"}, new String[]{"PLAN_ID"}, Join.INNER_JOIN));

            selectQuery.addSelectColumn(Column.getColumn("ServicePlan", "PLAN_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ServicePlan", "NAME"));

            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);

            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator dataItr = dataObject.getRows("CustomerBillingDetails");
                // Only the first billing row is read; when there is none, the result stays an
                // empty JSONObject.
                if (dataItr.hasNext()) {
                    Row customerBillingDetailsRow = (Row) dataItr.next();
                    criteria = new Criteria(Column.getColumn("CustomerPlanMapping", "CUSTOMER_PLAN_ID"), customerBillingDetailsRow.get("CUSTOMER_PLAN_ID"), 0);

                    // Related rows are picked out of the joined DataObject by key, not by
                    // position, because the DataObject groups rows by table.
                    Row customerPlanMappingRow = dataObject.getRow("CustomerPlanMapping", criteria);

                    criteria = new Criteria(Column.getColumn("ServicePlan", "PLAN_ID"), customerPlanMappingRow.get("PLAN_ID"), 0);

                    Row servicePlanRow = dataObject.getRow("ServicePlan", criteria);

                    scheduledProperties.put("startDate", new BillingDateTimeUtils().getDateFromMillisecond((Long) customerBillingDetailsRow.get("START_DATE"), "MM/dd/YYYY", timezone));

                    int billCycle = Integer.parseInt(customerPlanMappingRow.get("BILLING_CYCLE").toString());

                    scheduledProperties.put("billingCycle", billCycle);
                    scheduledProperties.put("billingMailAddress", customerPlanMappingRow.get("BILLING_MAIL_ADDRESS"));
                    scheduledProperties.put("dueDays", customerPlanMappingRow.get("DUE_DAYS"));
                    scheduledProperties.put("servicePlanName", servicePlanRow.get("NAME"));
                }
            }
        } catch (DataAccessException daex) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - getInvoiceSchedulingUpdatedProperties : ", daex);
        } catch (Exception e) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - getInvoiceSchedulingUpdatedProperties :  I18N billCycle : ", e);
        }
        return scheduledProperties;
    }

//    3 - update invoice scheduling - update the existing one or create new one
    private void invoiceSchedulingUpdater(Long customerID, Long startDate, Long customerPlanId) {
        try {
            logger.log(Level.INFO, "Start of ServicePlanManagementHandler - invoiceSchedulingUpdater...");
            // One updater schedule exists per customer name; deleteScheduleUpdater and
            // getInvoiceScheduleUpdaterClassId rebuild this same name to find it.
            String schedulerName = "BillingInvoiceGenerationScheduleUpdater" + "_" + customerID;
            TimeZone timezone = CustomerInfoUtil.getInstance().getCustomerTimeZone(customerID);
            HashMap schedulerProps = new HashMap();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(timezone);
            calendar.setTimeInMillis(startDate);

            schedulerProps.put("workEngineId", "DesktopCentral");
            schedulerProps.put("operationType", String.valueOf(9022));
            schedulerProps.put("workflowName", "BillingInvoiceGenerationTaskUpdater");
            schedulerProps.put("schedulerName", schedulerName);
            schedulerProps.put("taskName", "BillingInvoiceGenerationTaskUpdater" + "_" + customerID);
            schedulerProps.put("userID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
            schedulerProps.put("className", "com.adventnet.sym.server.admin.billing.task.InvoiceGenerationTaskUpdater");
            schedulerProps.put("skip_missed_schedule", false);
            // A one-time run at midnight of the new start date, unlike the monthly 00:15 invoice
            // schedule.
            schedulerProps.put("schType", "Once");
            schedulerProps.put("time", "00:00:00");
            schedulerProps.put("date", new BillingDateTimeUtils().getDateFromMillisecond(startDate, "MM/dd/yyyy", timezone));
            schedulerProps.put("timezone", timezone.getID());

            SchedulerUtil schedulerUtil = new SchedulerUtil();
            // Null when no updater schedule exists or it has no pending run. A spent updater is
            // therefore treated as absent, and a fresh billing row is created.
            Long schedulerClassId = getInvoiceScheduleUpdaterClassId(customerID);
            Long billingId;

            if (schedulerClassId != null) {
//                update the billing row of the existing scheduler
                billingId = Long.valueOf(ApiFactoryProvider.getSchedulerAPI().getScheduleSpecificInputValue(schedulerClassId, "billingId"));

                Criteria criteria = new Criteria(Column.getColumn("CustomerBillingDetails", "CUSTOMER_BILLING_ID"), billingId, 0);

                DataObject dataObject = SyMUtil.getPersistence().get("CustomerBillingDetails", criteria);

                if (dataObject != null && !dataObject.isEmpty()) {
                    Row row = dataObject.getFirstRow("CustomerBillingDetails");
                    row.set("START_DATE", startDate);
                    row.set("CUSTOMER_PLAN_ID", customerPlanId);
                    dataObject.updateRow(row);
                    SyMUtil.getPersistence().update(dataObject);
                }

                // createScheduler is called again with the new properties so that the one-time run
                // moves to the new date.
                ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            } else {
                // With no pending updater, the future billing row is created first so that its id
                // can be attached to the new schedule.
                billingId = addNewBillEntryByStartOfDay(customerPlanId, startDate, timezone);
                ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);

                // The class id is looked up by name after creation, because the result of
                // createScheduler is not used.
                schedulerClassId = schedulerUtil.getSchedulerClassID(schedulerName);
            }

            // Links the schedule to its billing row in both branches;
            // getInvoiceSchedulingUpdatedProperties and deleteScheduleUpdater read this input
            // back.
            ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(schedulerClassId, "billingId", billingId.toString());

        } catch (Exception exception) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - invoiceSchedulingUpdater : customerId : " + customerID, exception);
        }
    }

//    4 - deleting invoice updater schedule and its billing details row
    public boolean deleteScheduleUpdater(Long customerId) {
        if (customerId == null) {
            return false;
        }
        boolean status = false;
        String schedulerName = "BillingInvoiceGenerationScheduleUpdater" + "_" + customerId;
        SchedulerUtil schedulerUtil = new SchedulerUtil();
        // Unlike getInvoiceScheduleUpdaterClassId, this lookup does not check for a pending run,
        // so the row of a spent updater is found and deleted as well.
        Long schedulerClassId = schedulerUtil.getSchedulerClassID(schedulerName);
        // Parsed outside the try, so a non-numeric stored value throws NumberFormatException to
        // the caller.
        Long billingId = Long.valueOf(ApiFactoryProvider.getSchedulerAPI().getScheduleSpecificInputValue(schedulerClassId, "billingId"));
        {
            Criteria criteria = new Criteria(Column.getColumn("CustomerBillingDetails", "CUSTOMER_BILLING_ID"), billingId, 0);
            try {
                DataObject dataObject = SyMUtil.getPersistence().get("CustomerBillingDetails", criteria);
                if (dataObject != null && !dataObject.isEmpty()) {
                    Row row = dataObject.getFirstRow("CustomerBillingDetails");
                    dataObject.deleteRow(row);
                    SyMUtil.getPersistence().update(dataObject);
                    // status reports only whether the billing row was deleted; the schedule is
                    // removed afterwards either way.
                    status = true;
                }

            } catch (DataAccessException daex) {
                logger.log(Level.WARNING, "BillingOtherAmountsHandler -  deleteOtherAmount - DataAccessException : ", daex);
            }
        }
        SchedulerInfo.getInstance().removeScheduleForTask(ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerName));
        return status;
    }

    /**
     * A move to a shorter cycle first catches up the bills that would already have ended under it,
     * then schedules from the first boundary after today. A move to a longer cycle only
     * reschedules from the old start date, so the open bill runs longer. Equal cycles do nothing.
     */
    private void handleScheduleChange(Long customerId, Long oldCustomerPlanId, Long oldStartDate, int oldBillingCycle, int newBillingCycle, String billingMailAddress) throws Exception {
//        generate the bills already due for the shorter cycle, then reschedule
        if (newBillingCycle < oldBillingCycle) {
            Long newStartDate = generateBillsAndBillingDetailsForHigherToLowerBillingCycleChange(customerId, oldCustomerPlanId, oldStartDate, newBillingCycle, billingMailAddress);
            invoiceScheduling(customerId, newStartDate, newBillingCycle);
        } else if (newBillingCycle > oldBillingCycle) {
//             reschedule it
            invoiceScheduling(customerId, oldStartDate, newBillingCycle);
        }
    }

    /**
     * Steps forward from oldStartDate in newBillingCycle-month increments. For each boundary
     * before the start of today, it closes the open bill at that boundary, mails its invoice and
     * opens the next bill under oldCustomerPlanId. Example: old start 1 Jan, new cycle 3, today 10
     * Aug: bills close at the 1 Apr and 1 Jul boundaries, new ones open on those dates, and 1 Oct
     * is returned.
     */
    private Long generateBillsAndBillingDetailsForHigherToLowerBillingCycleChange(Long customerId, Long oldCustomerPlanId, Long oldStartDate, int newBillingCycle, String billingMailAddress) {
        TimeZone timezone = CustomerInfoUtil.getInstance().getCustomerTimeZone(customerId);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(oldStartDate);
        // Setting the zone after the time keeps the same instant but recomputes the fields in the
        // customer's zone, so the month steps follow the customer's calendar.
        calendar.setTimeZone(timezone);
        calendar.add(Calendar.MONTH, newBillingCycle);

        Long currentTime = new BillingDateTimeUtils().getMillisAfterNdays(System.currentTimeMillis(), 0, DayBoundary.START, timezone);

        while (calendar.getTimeInMillis() < currentTime) {
            try {
                // The bill date is the start of today for each catch-up bill, not the boundary
                // itself, and false leaves IS_BREAKED untouched on these closes.
                Long updatedCustomerBillingID = closeExistingBillByEndOfPreviousDay(customerId, calendar.getTimeInMillis(), currentTime, false);
                new InvoiceUtil().sendInvoiceToCustomer(customerId, new Long[]{updatedCustomerBillingID}, billingMailAddress);
                // Uses the old mapping id; associateServicePlan then re-points the current bill to
                // the new mapping after this returns.
                addNewBillEntryByStartOfDay(oldCustomerPlanId, calendar.getTimeInMillis(), timezone);
                calendar.add(Calendar.MONTH, newBillingCycle);
            } catch (Exception ex) {
                logger.log(Level.WARNING, "ServicePlanManagementHandler - generateBillsAndBillingDetailsForHigherToLowerBillingCycleChange : ", ex);
            }
        }
        // The first boundary that is not before today, which becomes the start date of the new
        // recurring schedule.
        return calendar.getTimeInMillis();
    }

    /**
     * method to get service plan that is created by the user who has logged in
     *
     * @return treemap of service plan list
     * @throws Exception
     */
    public TreeMap getAllServicePlanForLoggedInUser() throws Exception {
        TreeMap servicePlanList = new TreeMap();
        try {
            logger.log(Level.FINE, "Start of ServicePlanManagementHandler - getAllServicePlanForLoggedInUser...");
            SelectQuery query = new SelectQueryImpl(Table.getTable("ServicePlan"));
            query.addSelectColumn(new Column("ServicePlan", "PLAN_ID"));
            query.addSelectColumn(new Column("ServicePlan", "NAME"));
            Criteria criteria = new Criteria(new Column("ServicePlan", "IS_ACTIVE"), true, 0);
            // A null list means no CREATED_BY filter, which getServicePlanUserIds returns for
            // admin-role users, so they see every active plan.
            ArrayList<Long> servicePlanUserIds = getServicePlanUserIds();
            if (servicePlanUserIds != null) {
                criteria = criteria.and(new Criteria(new Column("ServicePlan", "CREATED_BY"), servicePlanUserIds.toArray(), 8));
            }
            query.setCriteria(criteria);

            DataObject servicePlanListDO = SyMUtil.getPersistence().get(query);
            if (!servicePlanListDO.isEmpty()) {
                Iterator iterator = servicePlanListDO.getRows("ServicePlan");
                while (iterator.hasNext()) {
                    Row servicePlanListRow = (Row) iterator.next();
                    // TreeMap orders the entries by PLAN_ID; on failure the caller gets the map
                    // filled so far, possibly empty, and never null.
                    servicePlanList.put(servicePlanListRow.get("PLAN_ID"), servicePlanListRow.get("NAME"));
                }
            }
        } catch (Exception exception) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - getAllServicePlanForLoggedInUser : ", exception);
        }
        return servicePlanList;
    }

    /**
     * add or update service plan based on planId
     *
     * @param properties which I got from the frontend
     * @return servicePlanId which is created added or updated
     * @throws Exception
     */
    public Long addOrUpdateServicePlan(Properties properties) throws Exception {
        Long planId = -1L;
        try {
            logger.log(Level.INFO, "Start of ServicePlanManagementHandler - addOrUpdateServicePlan...");
            String planName = properties.getProperty("planName");
            // A planId that matches no active plan, such as -1, leads to the insert branch below.
            planId = Long.valueOf(properties.getProperty("planId"));
            String currency = properties.getProperty("currency");
            String description = properties.getProperty("description");
            BigDecimal costPerDevice = new BigDecimal(properties.getProperty("costPerDevice"));

            // Example: "12.345" becomes 12.35 and "12" becomes 12.00 under ROUND_UP at two places.
            costPerDevice = costPerDevice.setScale(SCALE, ROUNDING_MODE);
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            Long currentTime = System.currentTimeMillis();

            Criteria criteria = new Criteria(Column.getColumn("ServicePlan", "PLAN_ID"), planId, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("ServicePlan", "IS_ACTIVE"), true, 0));

            DataObject dataObject = SyMUtil.getPersistence().get("ServicePlan", criteria);

            // An empty result means insert; the id returned is the key generated for the new row.
            if (dataObject != null && dataObject.isEmpty()) {
                Row row = new Row("ServicePlan");
                row.set("CREATED_BY", userID);
                row.set("MODIFIED_BY", userID);
                row.set("COST_PER_UNIT", costPerDevice);
                row.set("NAME", planName);
                row.set("CURRENCY", currency);
                row.set("CREATED_TIME", currentTime);
                row.set("MODIFIED_TIME", currentTime);
                row.set("DESCRIPTION", description);
                dataObject.addRow(row);
                SyMUtil.getPersistence().add(dataObject);
                return (Long) row.get("PLAN_ID");
            } else {
                Row row = dataObject.getRow("ServicePlan");
                BigDecimal oldCost = (BigDecimal) row.get("COST_PER_UNIT");
                criteria = new Criteria(new Column("CustomerPlanMapping", "PLAN_ID"), planId, 0);
                // A price change on a plan that already has billing rows forks the plan, so closed
                // bills keep pointing at the old price. compareTo ignores scale, so 10.0 and 10.00
                // count as equal and take the plain update path.
                if (hasPlanAssociatedToCustomer(criteria) && oldCost.compareTo(costPerDevice) != 0) {
//                    create new row
                    properties.setProperty("planId", "-1");
                    // The recursive call takes the insert path and returns the new plan's id; this
                    // branch itself still returns the original planId at the end.
                    Long newPlanID = addOrUpdateServicePlan(properties);
//                    move the open bills of all customers to the new plan
                    updateCostForCurrentCustomers(newPlanID, planId);
//                    deactivate the original plan
                    deleteServicePlan(String.valueOf(planId));
                } else {
// update the details for existing plan
                    row.set("COST_PER_UNIT", costPerDevice);
                    row.set("NAME", planName);
                    row.set("CURRENCY", currency);
                    row.set("MODIFIED_TIME", currentTime);
                    row.set("MODIFIED_BY", userID);
                    row.set("DESCRIPTION", description);
                    dataObject.updateRow(row);
                    SyMUtil.getPersistence().update(dataObject);
                }
            }
        } catch (Exception exception) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - addOrUpdateServicePlan : ", exception);
        }
        return planId;
    }

    /**
     * For each mapping on the old plan that has an open bill, inserts a copy that carries the new
     * plan id. It then moves all of that mapping's open bills, current and future, to the copy.
     * Closed bills stay on the old mapping and so on the old price.
     */
    private void updateCostForCurrentCustomers(Long newPlanID, Long oldPlanID) throws Exception {
        try {
            logger.log(Level.INFO, "Start of ServicePlanManagementHandler updateCostForCurrentCustomers : ");
            Criteria criteria = new Criteria(new Column("CustomerPlanMapping", "PLAN_ID"), oldPlanID, 0);
            Criteria billingCriteria = new Criteria(new Column("CustomerBillingDetails", "END_DATE"), -1, 0);
            // The new handler instance is used only to build the join query; since the class holds
            // no state, this is the same as calling the method on this.
            SelectQuery selectQuery = new ServicePlanManagementHandler().getCustomerBillingQuery(criteria.and(billingCriteria));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("CustomerPlanMapping");
//                update plan id for current customer
                while (iterator.hasNext()) {
                    Row oldRow = (Row) iterator.next();
                    Long oldCustomerPlanID = (Long) oldRow.get("CUSTOMER_PLAN_ID");
                    DataObject planDataObject = new WritableDataObject();
                    Row row = new Row("CustomerPlanMapping");
                    row.set("CUSTOMER_ID", oldRow.get("CUSTOMER_ID"));
                    row.set("PLAN_ID", newPlanID);
                    row.set("BILLING_CYCLE", oldRow.get("BILLING_CYCLE"));
                    row.set("DUE_DAYS", oldRow.get("DUE_DAYS"));
                    row.set("BILLING_MAIL_ADDRESS", oldRow.get("BILLING_MAIL_ADDRESS"));
                    planDataObject.addRow(row);
                    SyMUtil.getPersistence().add(planDataObject);
                    Long newCustomerPlanID = (Long) row.get("CUSTOMER_PLAN_ID");
                    // true skips the START_DATE condition in updateCustomerPlanID, so bills dated
                    // in the future move as well.
                    updateCustomerPlanID(oldCustomerPlanID, newCustomerPlanID, true);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - updateCostForCurrentCustomers : ", e);
        }
    }

    /**
     * method to update customer plan mapping ID for existing entries in
     * CustomerBillingDetails table
     *
     * @param oldCustomerPlanID
     * @param newCustomerPlanID
     * @param isServicePlanModified If this is true then it will update current
     * (+ future billing cycles entries ) else it will update current billing
     * cycle row
     */
    public void updateCustomerPlanID(Long oldCustomerPlanID, Long newCustomerPlanID, boolean isServicePlanModified) throws Exception {
        try {
            // There is nothing to move when both arguments are the same object, as when
            // associateServicePlan falls back to the new mapping id.
            if (oldCustomerPlanID == newCustomerPlanID) {
                return;
            }
            logger.log(Level.FINE, "Start of ServicePlanManagementHandler - updateCustomerPlanID...");
            Criteria billingCriteria = new Criteria(Column.getColumn("CustomerBillingDetails", "CUSTOMER_PLAN_ID"), oldCustomerPlanID, 0);
            // Only open bills are moved; closed bills keep the mapping they were billed under.
            billingCriteria = billingCriteria.and(new Criteria(new Column("CustomerBillingDetails", "END_DATE"), -1, 0));
            if (!isServicePlanModified) {
                billingCriteria = billingCriteria.and(new Criteria(new Column("CustomerBillingDetails", "START_DATE"), System.currentTimeMillis(), 6));
            }
            DataObject dataObject = SyMUtil.getPersistence().get("CustomerBillingDetails", billingCriteria);
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("CustomerBillingDetails");
                while (iterator.hasNext()) {
                    Row billingRow = (Row) iterator.next();
                    billingRow.set("CUSTOMER_PLAN_ID", newCustomerPlanID);
                    dataObject.updateRow(billingRow);
                }
            }
            SyMUtil.getPersistence().update(dataObject);
        } catch (Exception e) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - updateCustomerPlanID : ", e);
        }

    }

    /**
     * checks whether the service plan exists or not
     *
     * @param servicePlanName
     * @return true if it is already exists else false
     * @throws Exception
     */
    public Boolean isServicePlanAlreadyExists(String servicePlanName) throws Exception {
        try {
            logger.log(Level.INFO, "Start of ServicePlanManagementHandler isServicePlanAlreadyExists...");
            DataObject servicePlanDO = null;
            // Names of deactivated plans are not counted, so a deleted plan's name can be used
            // again. A lookup failure also returns false.
            Criteria criteriaForName = new Criteria(new Column("ServicePlan", "NAME"), servicePlanName, 0);
            Criteria criteriaForActive = new Criteria(new Column("ServicePlan", "IS_ACTIVE"), true, 0);
            Criteria checkCriteria = criteriaForName.and(criteriaForActive);
            servicePlanDO = SyMUtil.getPersistence().get("ServicePlan", checkCriteria);
            if (servicePlanDO != null && !servicePlanDO.isEmpty()) {
                logger.log(Level.INFO, "ServicePlanManagementHandler isServicePlanAlreadyExists : Service plan name (" + servicePlanName + ")already exists");
                return true;
            }
        } catch (Exception exception) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler isServicePlanAlreadyExists : ", exception);
        }
        return false;
    }

    /**
     * method to mark bill as not paid and paid with selected bill id's
     *
     * @param billingIds an array of all the bill id which was checked
     * @param paidStatus status of the bill this param whether it is marking bill
     * as paid or markBillAsNotPaid, basedd on this value IS_PAID status will be
     * updaterd
     * @exception Exception
     */
    public void markBillStatus(Long[] billingIds, String paidStatus) throws Exception {
        // Any value other than exactly "markBillAsPaid" marks the bills unpaid; a null paidStatus
        // throws here, before the try.
        Boolean isPaid = paidStatus.equals("markBillAsPaid");
        try {
            logger.log(Level.INFO, "Start of ServicePlanManagementHandler - markBillStatus...");
            Criteria criteria = new Criteria(new Column("CustomerBillingDetails", "CUSTOMER_BILLING_ID"), billingIds, 8);
            criteria = criteria.and(new Criteria(new Column("CustomerBillingDetails", "END_DATE"), -1, 1));

            // One UpdateQuery sets IS_PAID on all matching rows without loading them; ids that
            // don't match the criteria are ignored.
            UpdateQuery updateQuery = new UpdateQueryImpl("CustomerBillingDetails");
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("IS_PAID", isPaid);
            SyMUtil.getPersistence().update(updateQuery);
        } catch (Exception exception) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - markBillStatus : ", exception);
        }
    }

    /**
     * method return list of customer name which is associated with service plan
     *
     * @param servicePlanId
     * @return arraylist of associated customer
     */
    public ArrayList getCustomersAssociatedWithServicePlanId(Long servicePlanId) {
        ArrayList<String> customersList = new ArrayList<>();

        SelectQuery query = new SelectQueryImpl(Table.getTable("CustomerInfo"));
        query.addSelectColumn(new Column("CustomerInfo", "CUSTOMER_NAME"));
        query.addSelectColumn(new Column("CustomerInfo", "CUSTOMER_ID"));
        query.addSelectColumn(new Column("CustomerPlanMapping", "CUSTOMER_ID"));
        query.addSelectColumn(new Column("CustomerPlanMapping", "PLAN_ID"));
        query.addSelectColumn(new Column("CustomerPlanMapping", "CUSTOMER_PLAN_ID"));
        query.addSelectColumn(new Column("ServicePlan", "PLAN_ID"));
        query.addSelectColumn(new Column("CustomerBillingDetails", "CUSTOMER_PLAN_ID"));

        // The inner joins keep only customers that have a billing row, and with the END_DATE -1
        // condition, customers whose bills on this plan are all closed are left out.
        query.addJoin(new Join("CustomerInfo", "CustomerPlanMapping", new String[]{"CUSTOMER_ID"},
                new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN));

        query.addJoin(new Join("CustomerPlanMapping", "ServicePlan", new String[]{"PLAN_ID"},
                new String[]{"PLAN_ID"}, Join.INNER_JOIN));

        query.addJoin(new Join("CustomerPlanMapping", "CustomerBillingDetails", new String[]{"CUSTOMER_PLAN_ID"},
                new String[]{"CUSTOMER_PLAN_ID"}, Join.INNER_JOIN));

        Criteria criteria = new Criteria(new Column("ServicePlan", "IS_ACTIVE"), true, 0);
        criteria = criteria.and(new Criteria(new Column("ServicePlan", "PLAN_ID"), servicePlanId, 0));
        criteria = criteria.and(new Criteria(new Column("CustomerBillingDetails", "END_DATE"), -1, 0));
        query.setCriteria(criteria);

        try {
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            // Names follow the DataObject's row order; on failure the caller gets the names added
            // so far.
            Iterator dataItr = dataObject.getRows("CustomerInfo");
            while (dataItr.hasNext()) {
                Row customerInfoRow = (Row) dataItr.next();
                customersList.add((String) customerInfoRow.get("CUSTOMER_NAME"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - getCustomersAssociatedWithServicePlanId : ", e);
        }
        return customersList;
    }

    /**
     * list of all associated service plan and its customer list
     *
     * @return properties which is two hashtable one is associated plan and its
     * customer and another one is planId and plan name
     */
    public Properties getAssociatedComputers() throws Exception {
        // associatedCustomers maps a plan id to a table from customer id to customer name;
        // planIdList maps a plan id to the plan name.
        Hashtable<Long, Hashtable<Long, String>> associatedCustomers = new Hashtable<>();
        Hashtable<Long, String> planIdList = new Hashtable<>();
        Properties properties = new Properties();
        List sortColumns = new ArrayList();
        Long planID = null;
        String planName = null;

        try {
            logger.log(Level.INFO, "Start of ServicePlanManagementHandler - getAssociatedComputers...");
            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomerBillingDetails"));
            query.addSelectColumn(new Column("CustomerBillingDetails", "CUSTOMER_PLAN_ID"));
            query.addSelectColumn(new Column("CustomerBillingDetails", "CUSTOMER_BILLING_ID"));
            query.addSelectColumn(new Column("ServicePlan", "PLAN_ID"));
            query.addSelectColumn(new Column("ServicePlan", "IS_ACTIVE"));
            query.addSelectColumn(new Column("ServicePlan", "NAME"));
            query.addSelectColumn(new Column("CustomerInfo", "CUSTOMER_ID"));
            query.addSelectColumn(new Column("CustomerInfo", "CUSTOMER_NAME"));
            query.addSelectColumn(new Column("CustomerPlanMapping", "CUSTOMER_PLAN_ID"));
            query.addSelectColumn(new Column("CustomerPlanMapping", "CUSTOMER_ID"));
            query.addSelectColumn(new Column("CustomerPlanMapping", "PLAN_ID"));

            query.addJoin(new Join("CustomerBillingDetails", "CustomerPlanMapping", new String[]{"CUSTOMER_PLAN_ID"}, new String[]{"CUSTOMER_PLAN_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CustomerPlanMapping", "CustomerInfo", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CustomerPlanMapping", "ServicePlan", new String[]{"PLAN_ID"}, new String[]{"PLAN_ID"}, Join.INNER_JOIN));

            Criteria criteria = new Criteria(new Column("ServicePlan", "IS_ACTIVE"), true, 0);
            ArrayList<Long> servicePlanUserIds = getServicePlanUserIds();
            if (servicePlanUserIds != null) {
                criteria = criteria.and(new Criteria(new Column("ServicePlan", "CREATED_BY"), servicePlanUserIds.toArray(), 8));
            }
            // Limited to the customers returned by CustomerInfoUtil.getCustomers and, for
            // non-admin users, to plans created by the ids from getServicePlanUserIds.
            criteria = criteria.and(new Criteria(new Column("CustomerPlanMapping", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomers(), 8));
            criteria = criteria.and(new Criteria(new Column("CustomerBillingDetails", "END_DATE"), -1, 0));
            query.setCriteria(criteria);

            // Sorting by PLAN_ID keeps each plan's rows together, which the grouping loop below
            // depends on.
            SortColumn sortColumn = new SortColumn(Column.getColumn("ServicePlan", "PLAN_ID"), true);
            sortColumns.add(sortColumn);
            query.addSortColumns(sortColumns);

            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Iterator dataItr = dataObject.getRows("CustomerBillingDetails");
            Hashtable<Long, String> customerList = new Hashtable<>();

            while (dataItr.hasNext()) {
                Row customerBillingDetailsRow = (Row) dataItr.next();
                criteria = new Criteria(Column.getColumn("CustomerPlanMapping", "CUSTOMER_PLAN_ID"), customerBillingDetailsRow.get("CUSTOMER_PLAN_ID"), 0);
                Row customerPlanMappingRow = dataObject.getRow("CustomerPlanMapping", criteria);

                criteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerPlanMappingRow.get("CUSTOMER_ID"), 0);
                Row customerInfoRow = dataObject.getRow("CustomerInfo", criteria);

                criteria = new Criteria(Column.getColumn("ServicePlan", "PLAN_ID"), customerPlanMappingRow.get("PLAN_ID"), 0);
                Row servicePlanRow = dataObject.getRow("ServicePlan", criteria);

                // The loop walks the rows in plan order and stores the current customer table when
                // the plan changes. Example: rows (p1,c1), (p1,c2), (p2,c3) give {p1:{c1,c2},
                // p2:{c3}}. A customer with several open bills on one plan appears once, because
                // the table is keyed by customer id.
                if (planID == null) {
                    planID = (Long) servicePlanRow.get("PLAN_ID");
                    planName = (String) servicePlanRow.get("NAME");
                } else if (!planID.equals(servicePlanRow.get("PLAN_ID"))) {
                    associatedCustomers.put(planID, customerList);
                    planID = (Long) servicePlanRow.get("PLAN_ID");
                    planName = (String) servicePlanRow.get("NAME");
                    customerList = new Hashtable<>();
                }

                customerList.put((Long) customerInfoRow.get("CUSTOMER_ID"), (String) customerInfoRow.get("CUSTOMER_NAME"));
                planIdList.put(planID, planName);
            }

            // The last group is never stored inside the loop, so it is stored here; with no rows,
            // both tables stay empty.
            if (planID != null) {
                associatedCustomers.put(planID, customerList);
            }
            properties.put("associatedCustomers", associatedCustomers);
            properties.put("planIdList", planIdList);

        } catch (Exception e) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - getAssociatedComputers : ", e);
        }
        return properties;
    }

    /**
     * method to get CustomerPlanMapping and CustomerBillingDetails details
     *
     * @param customerId
     * @return json objet which contain all customer details
     */
    public JSONObject fetchCustomerDetails(Long customerId) throws Exception {
        JSONObject customerDetails = new JSONObject();
        try {
            logger.log(Level.INFO, "Start of ServicePlanManagementHandler - fetchCustomerDetails...");
            SelectQuery query = new SelectQueryImpl(Table.getTable("CustomerBillingDetails"));
            query.addSelectColumn(new Column("ServicePlan", "PLAN_ID"));
            query.addSelectColumn(new Column("ServicePlan", "NAME"));
            query.addSelectColumn(new Column("CustomerBillingDetails", "CUSTOMER_PLAN_ID"));
            query.addSelectColumn(new Column("CustomerBillingDetails", "CUSTOMER_BILLING_ID"));
            query.addSelectColumn(new Column("CustomerBillingDetails", "START_DATE"));
            query.addSelectColumn(new Column("CustomerBillingDetails", "END_DATE"));
            query.addSelectColumn(new Column("CustomerPlanMapping", "*"));

            query.addJoin(new Join("CustomerBillingDetails", "CustomerPlanMapping", new String[]{"CUSTOMER_PLAN_ID"}, new String[]{"CUSTOMER_PLAN_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CustomerPlanMapping", "ServicePlan", new String[]{"PLAN_ID"}, new String[]{"PLAN_ID"}, Join.INNER_JOIN));

            // Only open bills of this customer whose START_DATE meets the condition against the
            // current time are read.
            Criteria criteria = new Criteria(Column.getColumn("CustomerPlanMapping", "CUSTOMER_ID"), customerId, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("CustomerBillingDetails", "END_DATE"), -1, 0));
            criteria = criteria.and(new Criteria(Column.getColumn("CustomerBillingDetails", "START_DATE"), System.currentTimeMillis(), 6));
            query.setCriteria(criteria);
            TimeZone timezone = CustomerInfoUtil.getInstance().getCustomerTimeZone(customerId);

            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Iterator dataItr = dataObject.getRows("CustomerBillingDetails");
            // Each row writes the same keys, so when several bills match, the values of the last
            // row win.
            while (dataItr.hasNext()) {
                Row customerBillingDetailsRow = (Row) dataItr.next();
                criteria = new Criteria(Column.getColumn("CustomerPlanMapping", "CUSTOMER_PLAN_ID"), customerBillingDetailsRow.get("CUSTOMER_PLAN_ID"), 0);
                Row customerPlanMappingRow = dataObject.getRow("CustomerPlanMapping", criteria);
                criteria = new Criteria(Column.getColumn("ServicePlan", "PLAN_ID"), customerPlanMappingRow.get("PLAN_ID"), 0);
                Row servicePlanRow = dataObject.getRow("ServicePlan", criteria);
                Long startDate = (Long) customerBillingDetailsRow.get("START_DATE");
                // The plan is returned as "id=name", for example "5=Basic".
                customerDetails.put("PLAN_ID", servicePlanRow.get("PLAN_ID") + "=" + servicePlanRow.get("NAME"));
                customerDetails.put("BILLING_CYCLE", customerPlanMappingRow.get("BILLING_CYCLE"));
                customerDetails.put("BILLING_MAIL_ADDRESS", customerPlanMappingRow.get("BILLING_MAIL_ADDRESS"));
                customerDetails.put("START_DATE", new BillingDateTimeUtils().getDateFromMillisecond(startDate, "MM/dd/YYYY", timezone));
                customerDetails.put("CUSTOMER_PLAN_ID", customerPlanMappingRow.get("CUSTOMER_PLAN_ID"));
                customerDetails.put("DUE_DAYS", customerPlanMappingRow.get("DUE_DAYS"));
            }

            if (timezone != null) {
                customerDetails.put("CUSTOMER_TIMEZONE", timezone.getID());
                // Shifts the server clock to the customer's wall time using raw offsets only, so
                // daylight saving is ignored. Example: with the server at UTC+5:30 (19,800,000 ms)
                // and the customer at UTC-5 (-18,000,000 ms), the value is now minus 37,800,000
                // ms.
                customerDetails.put("CUSTOMER_MILLI_SECONDS", System.currentTimeMillis() + (-1 * TimeZone.getDefault().getRawOffset()) + timezone.getRawOffset());
            } else {
                customerDetails.put("CUSTOMER_TIMEZONE", "");
            }

            // futureScheduler is added only while a one-time updater still has a pending run.
            Long schedulerClassId = getInvoiceScheduleUpdaterClassId(customerId);
            if (schedulerClassId != null) {
                customerDetails.put("futureScheduler", getInvoiceSchedulingUpdatedProperties(schedulerClassId, timezone));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - fetchCustomerDetails : ", e);
        }
        return customerDetails;
    }

    /**
     * Base query: all columns of CustomerPlanMapping inner-joined with CustomerBillingDetails, so
     * mappings without billing rows are left out. A null criteria leaves the query unfiltered, and
     * callers add joins and columns on top.
     */
    public SelectQuery getCustomerBillingQuery(Criteria criteria) throws Exception {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomerPlanMapping"));
        try {
            logger.log(Level.FINE, "Start of ServicePlanManagementHandler - getCustomerBillingQuery...");
            selectQuery.addJoin(new Join("CustomerPlanMapping", "CustomerBillingDetails", new String[]{"CUSTOMER_PLAN_ID"}, new String[]{"CUSTOMER_PLAN_ID"}, Join.INNER_JOIN));

            selectQuery.addSelectColumn(Column.getColumn("CustomerBillingDetails", "*"));
            selectQuery.addSelectColumn(Column.getColumn("CustomerPlanMapping", "*"));

            if (criteria != null) {
                selectQuery.setCriteria(criteria);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - getCustomerBillingQuery : ", e);
        }
        return selectQuery;
    }

    /**
     * if customer is associated with any service plan then return true
     *
     * @return true if associated else false
     * @throws Exception
     */
    public Boolean hasCustomerAssociated() throws Exception {
        Boolean hasCustomerAssociated = false;
        try {
            logger.log(Level.FINE, "Start of ServicePlanManagementHandler - hasCustomerAssociated...");
            // Any billing row at all, open or closed and for any customer, makes this true.
            DataObject dataObject = SyMUtil.getPersistence().get("CustomerBillingDetails", (Criteria) null);

            if (dataObject != null && !dataObject.isEmpty()) {
                hasCustomerAssociated = true;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - hasCustomerAssociated : ", e);
        }
        return hasCustomerAssociated;
    }

    /**
     * True when the join of mappings and billing rows under the caller's criteria returns any row;
     * the criteria may use columns of either table. Failures give false.
     */
    public Boolean hasPlanAssociatedToCustomer(Criteria criteria) throws Exception {
        Boolean hasServicePlan = false;
        try {
            logger.log(Level.FINE, "Start of ServicePlanManagementHandler - hasPlanAssociatedToCustomer...");
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomerPlanMapping"));
            selectQuery.addJoin(new Join("CustomerPlanMapping", "CustomerBillingDetails", new String[]{"CUSTOMER_PLAN_ID"}, new String[]{"CUSTOMER_PLAN_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("CustomerBillingDetails", "CUSTOMER_BILLING_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CustomerPlanMapping", "CUSTOMER_PLAN_ID"));
            if (criteria != null) {
                selectQuery.setCriteria(criteria);
            }

            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                hasServicePlan = true;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - hasPlanAssociatedToCustomer : ", e);
        }
        return hasServicePlan;
    }

    /**
     * method to get all supported currency
     *
     * @return JSONObject read from conf/currency.json
     */
    public JSONObject getCurrencyList() {
        JSONObject currencyList = new JSONObject();
        try {
            // A missing or unparsable file leaves the empty JSONObject created above as the
            // result.
            String fileName1 = SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "currency.json";
            currencyList = new JSONObject(ApiFactoryProvider.getFileAccessAPI().readFileIntoString(fileName1));

        } catch (Exception e) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - getCurrencyList : ", e);
        }
        return currencyList;
    }

    /**
     * Follows the bill to its mapping and then to the plan, and returns the plan's CURRENCY. An
     * unknown bill id or a failed query gives an empty string.
     */
    String getCurrency(Long billId) {
        String currency = "";
        SelectQuery query = new SelectQueryImpl(Table.getTable("ServicePlan"));
        query.addJoin(new Join("ServicePlan", "CustomerPlanMapping", new String[]{"PLAN_ID"}, new String[]{"PLAN_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CustomerPlanMapping", "CustomerBillingDetails", new String[]{"CUSTOMER_PLAN_ID"}, new String[]{"CUSTOMER_PLAN_ID"}, Join.INNER_JOIN));
        Criteria criteria = new Criteria(Column.getColumn("CustomerBillingDetails", "CUSTOMER_BILLING_ID"), billId, 0);
        query.setCriteria(criteria);

        query.addSelectColumn(Column.getColumn("CustomerBillingDetails", "CUSTOMER_BILLING_ID"));
        query.addSelectColumn(Column.getColumn("CustomerBillingDetails", "CUSTOMER_PLAN_ID"));
        query.addSelectColumn(Column.getColumn("CustomerPlanMapping", "CUSTOMER_PLAN_ID"));
        query.addSelectColumn(Column.getColumn("CustomerPlanMapping", "PLAN_ID"));
        query.addSelectColumn(Column.getColumn("ServicePlan", "PLAN_ID"));
        query.addSelectColumn(Column.getColumn("ServicePlan", "CURRENCY"));

        try {
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Iterator dataItr = dataObject.getRows("CustomerBillingDetails");
            while (dataItr.hasNext()) {
                Row customerBillingDetailsRow = (Row) dataItr.next();
                criteria = new Criteria(Column.getColumn("CustomerPlanMapping", "CUSTOMER_PLAN_ID"), customerBillingDetailsRow.get("CUSTOMER_PLAN_ID"), 0);
                Row customerPlanMappingRow = dataObject.getRow("CustomerPlanMapping", criteria);

                criteria = new Criteria(Column.getColumn("ServicePlan", "PLAN_ID"), customerPlanMappingRow.get("PLAN_ID"), 0);
                Row servicePlanRow = dataObject.getRow("ServicePlan", criteria);

                currency = (String) servicePlanRow.get("CURRENCY");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - getCurrency : " + ex);
        }
        return currency;
    }

    /**
     *
     * method to get bill summary based on bill id's
     *
     * @param billingId
     * @return json object with required param in the preview bill page Eg. no of
     * unit,device charge etc..
     */
    public JSONObject getBillSummary(Long billingId) {
        logger.log(Level.FINE, "Start of ServicePlanManagementHandler - getBillSummary...");
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomerBillingDetails"));
        selectQuery.addJoin(new Join("CustomerBillingDetails", "CustomerPlanMapping", new String[]{"CUSTOMER_PLAN_ID"}, new String[]{"CUSTOMER_PLAN_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("CustomerPlanMapping", "CustomerInfo", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("CustomerPlanMapping", "ServicePlan", new String[]{"PLAN_ID"}, new String[]{"PLAN_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("CustomerBillingDetails", "*"));
        selectQuery.addSelectColumn(Column.getColumn("CustomerPlanMapping", "*"));
        selectQuery.addSelectColumn(Column.getColumn("CustomerInfo", "*"));
        selectQuery.addSelectColumn(Column.getColumn("ServicePlan", "*"));

        selectQuery.setCriteria(new Criteria(Column.getColumn("CustomerBillingDetails", "CUSTOMER_BILLING_ID"), billingId, 0));
        JSONObject customerDetails = new JSONObject();
        try {
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            Iterator dataItr = dataObject.getRows("CustomerBillingDetails");

            while (dataItr.hasNext()) {
                Row customerBillingDetailsRow = (Row) dataItr.next();
                Criteria criteria = new Criteria(Column.getColumn("CustomerPlanMapping", "CUSTOMER_PLAN_ID"), customerBillingDetailsRow.get("CUSTOMER_PLAN_ID"), 0);
                Row customerPlanMappingRow = dataObject.getRow("CustomerPlanMapping", criteria);

                criteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerPlanMappingRow.get("CUSTOMER_ID"), 0);
                Row customerInfoRow = dataObject.getRow("CustomerInfo", criteria);

                criteria = new Criteria(Column.getColumn("ServicePlan", "PLAN_ID"), customerPlanMappingRow.get("PLAN_ID"), 0);
                Row servicePlanRow = dataObject.getRow("ServicePlan", criteria);

                BillingOtherAmountsHandler billingOtherAmountsHandler = new BillingOtherAmountsHandler();
                String dueDate = "";
                BigDecimal totalAmountBD;
                Long customerId = (Long) customerInfoRow.get("CUSTOMER_ID");
                Long billingStartDate = (Long) customerBillingDetailsRow.get("START_DATE");
                Long billingEndDate = (Long) customerBillingDetailsRow.get("END_DATE");
                // BILLING_CYCLE, and DUE_DAYS below, are cast to Integer, so these columns must
                // come back as Integer values.
                int billingCycle = (Integer) customerPlanMappingRow.get("BILLING_CYCLE");
                String currency = (String) servicePlanRow.get("CURRENCY");
                BigDecimal costPerDevice = (BigDecimal) servicePlanRow.get("COST_PER_UNIT");
                Long currentCustomerMilliTime = System.currentTimeMillis();

                //            don't show the future bills
                if (new Date(billingStartDate).compareTo(new Date(currentCustomerMilliTime)) <= 0) {

                    TimeZone timezone = CustomerInfoUtil.getInstance().getCustomerTimeZone(customerId);
                    Long noOfUnitsConsumed;
                    String billingPeriod;

                    // An open bill is priced from live usage up to now. A closed bill uses the
                    // stored NO_OF_UNITS_CONSUMED and is the only kind that gets a due date;
                    // DUE_DATE stays "" for open bills.
                    if (billingEndDate == -1L) {
                        //            get the no of units consumed
                        noOfUnitsConsumed = new ComputerManagedDetailsHandler().getNoOfUnitsConsumedBetweenMillis(customerId, billingStartDate, currentCustomerMilliTime);
                        // The period shown for an open bill is its full nominal cycle: the start
                        // plus billingCycle months, minus one day. Example: a start of 1 Jan with
                        // cycle 3 shows 1 Jan to 31 Mar. This Calendar uses the JVM's default
                        // zone.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(billingStartDate);
                        calendar.add(Calendar.MONTH, billingCycle);
                        calendar.add(Calendar.DATE, -1);
                        billingPeriod = Utils.getDate(billingStartDate, timezone) + " to " + Utils.getDate(Long.valueOf(calendar.getTimeInMillis()), timezone);
                    } else {
                        int dueDaysCount = (Integer) customerPlanMappingRow.get("DUE_DAYS");

                        // The due date is DUE_DAYS after the end date, taken at the END boundary
                        // in the customer's zone.
                        Long dueDateInMillis = new BillingDateTimeUtils().getMillisAfterNdays(billingEndDate, dueDaysCount, DayBoundary.END, timezone);
                        dueDate = Utils.getDate(dueDateInMillis, timezone);
                        noOfUnitsConsumed = (Long) customerBillingDetailsRow.get("NO_OF_UNITS_CONSUMED");
                        billingPeriod = Utils.getDate(billingStartDate, timezone) + " to " + Utils.getDate(billingEndDate, timezone);
                    }
                    // Example: a cost of 2.50 per device and 40 units give 100.00; with 15.00 of
                    // other amounts, NET_AMOUNT is 115.00.
                    BigDecimal deviceAmount = costPerDevice.multiply(new BigDecimal(noOfUnitsConsumed.longValue()));

                    BigDecimal otherAmount = billingOtherAmountsHandler.getOtherAmountsTotalforBillId(billingId);

                    totalAmountBD = deviceAmount.add(otherAmount);

                    customerDetails.put("CUSTOMER_ID", customerId);
                    customerDetails.put("CUSTOMER_NAME", customerInfoRow.get("CUSTOMER_NAME"));
                    customerDetails.put("START_DATE", billingStartDate);
                    customerDetails.put("END_DATE", billingEndDate);
                    customerDetails.put("MAIL_ADDRESS", customerPlanMappingRow.get("BILLING_MAIL_ADDRESS"));
                    customerDetails.put("CURRENCY", currency);

                    customerDetails.put("NET_AMOUNT", totalAmountBD.toString());
                    customerDetails.put("BILLING_ID", billingId);
                    customerDetails.put("BILL_NO", customerBillingDetailsRow.get("BILL_NO"));
                    customerDetails.put("BILLING_PERIOD", billingPeriod);
                    // 1, 3 and 6 map to their labels; any other value, 12 included, is shown as
                    // Yearly.
                    customerDetails.put("BILLING_CYCLE", (billingCycle == 1) ? "Monthly" : (billingCycle == 3) ? "Quarterly" : (billingCycle == 6) ? "Half-Yearly" : "Yearly");
                    customerDetails.put("DUE_DATE", dueDate);
                    customerDetails.put("PLAN_DETAILS", servicePlanRow.get("NAME"));
                    customerDetails.put("NO_OF_UNITS", noOfUnitsConsumed);
                    customerDetails.put("COST_PER_DEVICE", currency + " " + costPerDevice);
                    customerDetails.put("DEVICES_CHARGE", currency + " " + deviceAmount);
                    customerDetails.put("OTHER_AMOUNT", otherAmount.toString());
                    customerDetails.put("OTHER_AMOUNTS_COUNT", billingOtherAmountsHandler.getOtherAmountsCount(billingId));
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - getBillSummary : DO : ", e);
        }

        return customerDetails;
    }

    public ArrayList<Long> getServicePlanUserIds() {
        ArrayList<Long> adminAndCARoleUserIds = null;
        try {
            // Admin-role users get null, which callers read as no CREATED_BY filter. Other users
            // get the admin user ids, the Customer Administrator users of the customers they
            // manage, and their own id. On failure the method returns null, or the list as it
            // stood when the exception occurred.
            if (!DCCoreUserHandler.isUserInAdminRole(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID())) {
                adminAndCARoleUserIds = DCCoreUserHandler.getAdminRoleUserIds();
                adminAndCARoleUserIds.addAll(DCCoreUserHandler.getAllUserIdsInRoleForLoggedInUserManagedCustomers("Customer Administrator"));
                adminAndCARoleUserIds.add(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - getServicePlanUserIds : ", ex);
        }
        return adminAndCARoleUserIds;
    }

    public void setGettingStartedPageAttributes(HttpServletRequest request) {
        try {
            // alreadyPlanCreated reflects the active plans visible to this user; alreadyAssociated
            // is true when any of the user's customers has a mapping with a billing row.
            if(getAllServicePlanForLoggedInUser().size() == 0) {
                request.setAttribute("alreadyPlanCreated", false);
            }else{
                request.setAttribute("alreadyPlanCreated", true);
            }
//                adding associated customer flag in request
            if(hasPlanAssociatedToCustomer(new Criteria(new Column("CustomerPlanMapping", "CUSTOMER_ID"), 
                    CustomerInfoUtil.getInstance().getCustomers(), 8))){
                request.setAttribute("alreadyAssociated", true);
            }else{
                request.setAttribute("alreadyAssociated", false);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - setGettingStartedPageAttributes : ", ex);
        }
    }
    
    public Long addNewBillEntryByStartOfDay(Long customerPlanId, Long startDate, TimeZone timezone) {
        Long billingId = -1L;
        try {
            DataObject dataObject = new WritableDataObject();
            Row row = new Row("CustomerBillingDetails");
            // Bill numbers come from a counter whose name includes the instance id, so numbering
            // is kept per counter instance.
            row.set("BILL_NO", Long.valueOf(Counter.nextValue("CustomerBillingDetails_BILL_NO_" + DCApiFactoryProvider.getDCUtilAccessAPI().getCounterInstanceId())));
            row.set("CUSTOMER_PLAN_ID", customerPlanId);
            //            billing start date will taken as start of the date
            startDate = new BillingDateTimeUtils().getMillisAfterNdays(startDate, 0, DayBoundary.START, timezone);
            row.set("START_DATE", startDate);
            dataObject.addRow(row);
            SyMUtil.getPersistence().add(dataObject);
            // Returns the generated CUSTOMER_BILLING_ID, or -1 if the insert fails; END_DATE is
            // not set here.
            billingId = (Long) row.get("CUSTOMER_BILLING_ID");
        } catch (DataAccessException daex) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - addNewBillEntryByStartOfDay : ", daex);
        }
        return billingId;
    }

    public Long closeExistingBillByEndOfPreviousDay(Long customerId, Long endDate, Long billDate, boolean isBreaked) {
        Long closedExistingBillId = -1L;
        TimeZone timezone = CustomerInfoUtil.getInstance().getCustomerTimeZone(customerId);
        // The cut-off is derived with -1 days at the END boundary in the customer's zone, and the
        // same value is used for the query, the usage count and the stored END_DATE.
        endDate = new BillingDateTimeUtils().getMillisAfterNdays(endDate, -1, DayBoundary.END, timezone);
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomerBillingDetails"));
            selectQuery.addJoin(new Join("CustomerBillingDetails", "CustomerPlanMapping", new String[]{"CUSTOMER_PLAN_ID"}, new String[]{"CUSTOMER_PLAN_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("CustomerBillingDetails", "*"));
            Criteria criteria = new Criteria(new Column("CustomerPlanMapping", "CUSTOMER_ID"), customerId, 0);
            criteria = criteria.and(new Criteria(new Column("CustomerBillingDetails", "END_DATE"), -1, 0));
            // Only an open bill of this customer whose START_DATE meets the condition against the
            // cut-off is a candidate for closing.
            criteria = criteria.and(new Criteria(new Column("CustomerBillingDetails", "START_DATE"), endDate, 6));
            selectQuery.setCriteria(criteria);

            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                // When several open rows match, only the first one is closed.
                Row row = dataObject.getFirstRow("CustomerBillingDetails");
                Long startDate = (Long) row.get("START_DATE");
                Long noOfUnits = new ComputerManagedDetailsHandler().getNoOfUnitsConsumedBetweenMillis(customerId, startDate, endDate);
                row.set("END_DATE", endDate);
                // The bill date is stored apart from END_DATE so that the invoice date can be
                // later than the end of the period, as in the catch-up loop.
                row.set("BILL_DATE", billDate);
                row.set("NO_OF_UNITS_CONSUMED", noOfUnits);

                // This method sets IS_BREAKED to true when asked to and otherwise leaves the
                // column untouched.
                if (isBreaked) {
                    row.set("IS_BREAKED", true);
                }
                dataObject.updateRow(row);
                SyMUtil.getPersistence().update(dataObject);
                closedExistingBillId = (Long) row.get("CUSTOMER_BILLING_ID");
            }
        } catch (DataAccessException daex) {
            logger.log(Level.SEVERE, "ServicePlanManagementHandler closeExistingBillByEndOfPreviousDay : DataAccessException : ", daex);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler closeExistingBillByEndOfPreviousDay : Exception : ", ex);
        }
        return closedExistingBillId;
    }
    /**
     * close all open bills of the given customers and remove their invoice
     * schedules
     *
     * @param customerIdList array of customers id whose bills are ended
     * @param servicePlanId end the bill for the particular plan when this value
     * is not null
     * @return true if marking bill end is success else false
     */
    public Boolean endBillingProcess(Long[] customerIdList, Long servicePlanId) throws Exception {
        Boolean billEnded = false;
        // Selects the open bills of the listed customers, optionally restricted to one plan when
        // servicePlanId is given.
        Criteria criteria = new Criteria(new Column("CustomerBillingDetails", "END_DATE"), -1L, 0);
        criteria = criteria.and(new Criteria(new Column("CustomerPlanMapping", "CUSTOMER_ID"), customerIdList, 8));
        if (servicePlanId != null) {
            criteria = criteria.and(new Criteria(new Column("CustomerPlanMapping", "PLAN_ID"), servicePlanId, 0));
        }
        try {
            logger.log(Level.INFO, "Start of ServicePlanManagementHandler - endBillingProcess...");
            SelectQuery selectQuery = new ServicePlanManagementHandler().getCustomerBillingQuery(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);

            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("CustomerBillingDetails");

                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    Long startDate = (Long) row.get("START_DATE");
                    Long customerPlanID = (Long) row.get("CUSTOMER_PLAN_ID");
                    Long customerBillingID = (Long) row.get("CUSTOMER_BILLING_ID");
                    Row customerPlanRow = dataObject.getRow("CustomerPlanMapping", new Criteria(new Column("CustomerPlanMapping", "CUSTOMER_PLAN_ID"), customerPlanID, 0));
                    Long customerId = (Long) customerPlanRow.get("CUSTOMER_ID");
                    Long currentCustomerTime = System.currentTimeMillis();

                    // A bill that has already started is closed at the current time with usage up
                    // to now, flagged as broken and invoiced, and the customer's recurring
                    // schedule is removed. A bill not yet started is deleted, together with the
                    // pending updater schedule.
                    if (startDate < currentCustomerTime) {
//                        get mail address for the bill
                        String billingMailAddress = (String) customerPlanRow.get("BILLING_MAIL_ADDRESS");
                        Long noOfUnitsConsumed = new ComputerManagedDetailsHandler().getNoOfUnitsConsumedBetweenMillis(customerId, startDate, currentCustomerTime);
                        row.set("END_DATE", currentCustomerTime);
                        row.set("BILL_DATE", currentCustomerTime);
                        row.set("NO_OF_UNITS_CONSUMED", noOfUnitsConsumed);
                        row.set("IS_BREAKED", true);
                        dataObject.updateRow(row);
                        // The update is issued once per row, so rows closed earlier in the loop
                        // are already saved if a later row fails.
                        SyMUtil.getPersistence().update(dataObject);
                        logger.log(Level.INFO, "ServicePlanManagementHandler - endBillingProcess - sending Invoice...");
                        new InvoiceUtil().sendInvoiceToCustomer(customerId, new Long[]{customerBillingID}, billingMailAddress);
                        SchedulerInfo.getInstance().removeScheduleForTask(ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule("BillingInvoiceGenerationSchedule" + "_" + customerId));
                    } else {
                        SyMUtil.getPersistence().delete(row);
                        SchedulerInfo.getInstance().removeScheduleForTask(ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule("BillingInvoiceGenerationScheduleUpdater" + "_" + customerId));
                    }
                }
            }
            // true even when no open bill matched; false only when an exception was caught.
            billEnded = true;
        } catch (Exception exception) {
            logger.log(Level.WARNING, "ServicePlanManagementHandler - endBillingProcess : ", exception);
        }
        return billEnded;
    }

    /**
     * Returns the updater schedule's class id only while it still has a next run. It returns null
     * when the schedule doesn't exist or its next execution time is null or -1, which
     * invoiceSchedulingUpdater and fetchCustomerDetails read as no pending updater.
     */
    Long getInvoiceScheduleUpdaterClassId(Long customerId) {
        String schedulerName = "BillingInvoiceGenerationScheduleUpdater" + "_" + customerId;
        SchedulerUtil schedulerUtil = new SchedulerUtil();
        Long schedulerClassId = schedulerUtil.getSchedulerClassID(schedulerName);
        if (schedulerClassId != null) {
            Long futureSchedulerExecutionTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(schedulerName);
            if (futureSchedulerExecutionTime == null || futureSchedulerExecutionTime == -1L) {
                return null;
            }
        }
        return schedulerClassId;
    }
    
}
