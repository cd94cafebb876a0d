/*
 * Package-private names for billing's scheduler objects: the invoice task and its updater each
 * have a workflow, scheduler and task name plus the fully qualified class to run.
 * BillingCustomerListenerImpl and BillingDateTimeUtils append "_" and the customer id to these to
 * form per-customer schedule and task names.
 */
package com.adventnet.sym.server.admin.billing;

public class BillingConstants {
    /**
     * These scheduler and task names carry no customer suffix here; the id is appended at each
     * place of use.
     */
    static final String INVOICE_SCHEDULING_WORK_ENGINE_ID = "DesktopCentral";
    static final String INVOICE_SCHEDULING_WORKFLOW_NAME = "BillingInvoiceGenerationTask";
    static final String INVOICE_SCHEDULING_SCHEDULER_NAME = "BillingInvoiceGenerationSchedule";
    static final String INVOICE_SCHEDULING_TASK_NAME = "BillingInvoiceGenerationTask";
    static final String INVOICE_SCHEDULING_CLASS_NAME = "com.adventnet.sym.server.admin.billing.task.InvoiceGenerationTask";
    
    static final String INVOICE_SCHEDULING_UPDATER_WORKFLOW_NAME = "BillingInvoiceGenerationTaskUpdater";
    static final String INVOICE_SCHEDULING_UPDATER_SCHEDULER_NAME = "BillingInvoiceGenerationScheduleUpdater";
    static final String INVOICE_SCHEDULING_UPDATER_TASK_NAME = "BillingInvoiceGenerationTaskUpdater";
    static final String INVOICE_SCHEDULING_UPDATER_CLASS_NAME = "com.adventnet.sym.server.admin.billing.task.InvoiceGenerationTaskUpdater";
    
    static final String BILLING_CONSOLIDATED_BILL_DOWNLOADS = "BillingConsolidatedBillDownloads";
    static final String BILLING_GETTING_STARTED_CLOSE = "BillingGettingStartedClose";
    static final String INVOICE_FILE_NAME_PREFIX = "DCMSP_";
}
