/*
 * Rolls one customer's billing over to a new day. The customer id comes from the schedule name,
 * and plan rows are queried together with their billing details. For each plan, the current bill
 * is closed, its invoice is mailed to the plan's billing address, and a new bill entry starting
 * today is added. Dates use the customer's time zone, and every failure is caught and logged with
 * the schedule name.
 */
package com.adventnet.sym.server.admin.billing.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.billing.BillingDateTimeUtils;
import com.adventnet.sym.server.admin.billing.DayBoundary;
import com.adventnet.sym.server.admin.billing.InvoiceUtil;
import com.adventnet.sym.server.admin.billing.ServicePlanManagementHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Iterator;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvoiceGenerationTask implements SchedulerExecutionInterface {
	private static Logger logger = Logger.getLogger(InvoiceGenerationTask.class.getName());

	@Override
	public void executeTask(Properties taskProps) {
		String scheduleName = null;
		try {
			logger.log(Level.INFO, "Start of InvoiceGenerationTask...");

			scheduleName = (String) taskProps.get("scheduleName");
			ServicePlanManagementHandler servicePlanManagementHandler = new ServicePlanManagementHandler();

			if (scheduleName != null) {
				// The id is the second underscore-separated token, so a name like Invoice_42 gives
				// 42; a name without an underscore, or with a non-numeric token there, throws and
				// ends in the catch block.
				Long customerId = Long.parseLong(scheduleName.split("_")[1]);

				Long currentTime = System.currentTimeMillis();
				TimeZone timezone = CustomerInfoUtil.getInstance().getCustomerTimeZone(customerId);
				Long endDate = new BillingDateTimeUtils().getMillisAfterNdays(currentTime, -1, DayBoundary.END, timezone);
				// The three criteria are ANDed: this customer, END_DATE compared with -1, and
				// START_DATE compared with the end of yesterday in the customer's zone.
				Criteria criteria = new Criteria(new Column("CustomerPlanMapping", "CUSTOMER_ID"), customerId, 0);
				criteria = criteria.and(new Criteria(new Column("CustomerBillingDetails", "END_DATE"), -1, 0));
				criteria = criteria.and(new Criteria(new Column("CustomerBillingDetails", "START_DATE"), endDate, 6));
				SelectQuery selectQuery = servicePlanManagementHandler.getCustomerBillingQuery(criteria);
				DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
				Iterator dataItr = dataObject.getRows("CustomerPlanMapping");
				while (dataItr.hasNext()) {
					logger.log(Level.INFO, "Inside dataItr.hasNext()...");
					Row customerPlanMapRow = (Row) dataItr.next();

					criteria = new Criteria(Column.getColumn("CustomerBillingDetails", "CUSTOMER_PLAN_ID"),
							customerPlanMapRow.get("CUSTOMER_PLAN_ID"), 0);
					// The billing row is matched by CUSTOMER_PLAN_ID inside the already fetched
					// DataObject; if none matches, reading START_DATE from the null row throws and
					// the task stops in the catch.
					Row customerBillingDetailsRow = dataObject.getRow("CustomerBillingDetails", criteria);
					String billingMailAddress = (String) customerPlanMapRow.get("BILLING_MAIL_ADDRESS");
					Long customerPlanID = (Long) customerPlanMapRow.get("CUSTOMER_PLAN_ID");

					Long startDate = (Long) customerBillingDetailsRow.get("START_DATE");
					// Rounds to the start of today in the customer's zone, so it can be compared
					// exactly with the stored START_DATE and used as the new bill's start.
					currentTime = new BillingDateTimeUtils().getMillisAfterNdays(currentTime, 0, DayBoundary.START,
							timezone);

					logger.log(Level.INFO, "currentTime: " + currentTime + ", startDate: " + startDate);
					// A bill already starting today stops the work; the return leaves the whole
					// task, so any remaining plan rows are not processed in this run.
					if (startDate.equals(currentTime)) {
						return;
					}

					logger.log(Level.INFO, "InvoiceGenerationTask - Current Customer Time : " + currentTime);
					Long closedExistingBillId = servicePlanManagementHandler.closeExistingBillByEndOfPreviousDay(customerId, currentTime,
							currentTime, false);
					new InvoiceUtil().sendInvoiceToCustomer(customerId, new Long[] { closedExistingBillId }, billingMailAddress);
					servicePlanManagementHandler.addNewBillEntryByStartOfDay(customerPlanID, currentTime, timezone);
				}
			}
		} catch (Exception exception) {
			logger.log(Level.WARNING, "InvoiceGenerationTask - execute : " + scheduleName, exception);
		}

	}

}
