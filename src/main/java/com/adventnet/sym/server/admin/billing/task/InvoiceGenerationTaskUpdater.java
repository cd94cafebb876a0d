/*
 * Runs when a customer's invoice schedule changes. It reads the updated billing cycle and mail
 * address, closes the current bill at the start of today, and mails that bill's invoice when one
 * was closed. It then reschedules invoicing from today with the new cycle.
 */
package com.adventnet.sym.server.admin.billing.task;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.billing.BillingDateTimeUtils;
import com.adventnet.sym.server.admin.billing.DayBoundary;
import com.adventnet.sym.server.admin.billing.InvoiceUtil;
import com.adventnet.sym.server.admin.billing.ServicePlanManagementHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceGenerationTaskUpdater implements SchedulerExecutionInterface {
	private static Logger logger = Logger.getLogger(InvoiceGenerationTaskUpdater.class.getName());

	@Override
	public void executeTask(Properties taskProps) {

		logger.log(Level.INFO, "Start of InvoiceGenerationTaskUpdater...");
		String scheduleName = (String) taskProps.get("scheduleName");
		ServicePlanManagementHandler servicePlanManagementHandler = new ServicePlanManagementHandler();
		// Stays -1 when the task properties carry no schedule name, and -1 is then passed on to
		// the time-zone lookup and the bill closing.
		Long customerId = -1L;
		if (scheduleName != null) {
			customerId = Long.parseLong(scheduleName.split("_")[1]);
		}

		Long schedulerClassId = Long.valueOf((String) taskProps.get("schedulerClassID"));

		JSONObject scheduledProperties = servicePlanManagementHandler.getInvoiceSchedulingUpdatedProperties(schedulerClassId,
				CustomerInfoUtil.getInstance().getCustomerTimeZone(customerId));
		Long todayInMillis = new BillingDateTimeUtils().getMillisAfterNdays(System.currentTimeMillis(), 0, DayBoundary.START,
				CustomerInfoUtil.getInstance().getCustomerTimeZone(customerId));
		// Closing runs outside the try block, so an exception here or in the two lookups above
		// propagates to the scheduler instead of being logged.
		Long closedBillId = servicePlanManagementHandler.closeExistingBillByEndOfPreviousDay(customerId, todayInMillis, todayInMillis, true);

		try {
			int billCycle = Integer.parseInt(scheduledProperties.get("billingCycle").toString());
			String billingMailAddress = scheduledProperties.get("billingMailAddress").toString();

			// An id of -1 skips the invoice mail, but rescheduling below still runs.
			if (closedBillId != -1L) {
				new InvoiceUtil().sendInvoiceToCustomer(customerId, new Long[] { closedBillId }, billingMailAddress);
			}
			servicePlanManagementHandler.invoiceScheduling(customerId,todayInMillis, billCycle);

		} catch (JSONException jsonEx) {
			logger.log(Level.WARNING, "InvoiceGenerationTaskUpdater - JSONException - billCycle, billingMailAddress : ", jsonEx);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "InvoiceGenerationTaskUpdater - invoiceScheduling : ", ex);
		}
	}

}
