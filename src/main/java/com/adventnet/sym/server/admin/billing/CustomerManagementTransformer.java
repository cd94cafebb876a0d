/*
 * Renders the cells and headers of billing and service plan tables as HTML. Raw column values
 * become links, checkboxes, dates in each customer's time zone and currency amounts. Each
 * renderCell call first lets the parent class render, then overwrites the VALUE and sometimes
 * CSSCLASS attribute based on the column alias. It relies on request state prepared elsewhere: the
 * AssociatedCustomers attribute set by ServicePlanManagementController, and the isExport
 * parameter, whose presence drops interactive markup. Bill totals combine cost per unit times
 * units consumed with other amounts from BillingOtherAmountsHandler.
 */
package com.adventnet.sym.server.admin.billing;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class CustomerManagementTransformer extends RolecheckerTransformer {
    private Logger logger;
    /**
     * Looked up by currency code to give cost cells their hover title; loaded once when the
     * transformer is built, not per cell.
     */
    private JSONObject currencyList;

    public CustomerManagementTransformer() {
        this.logger = Logger.getLogger(CustomerManagementTransformer.class.getName());
        this.currencyList = new ServicePlanManagementHandler().getCurrencyList();
    }

    @Override
    protected boolean checkIfColumnRendererable(final TransformerContext tableContext) throws Exception {
        final HttpServletRequest request = tableContext.getRequest();
        request.getParameter("isExport");
        final String columnalias = tableContext.getPropertyName();
        // The Action column is always renderable without the parent's check; every other column
        // defers to the parent.
        if (columnalias.equals("Action")) {
            return true;
        }
        return super.checkIfColumnRendererable(tableContext);
    }

    @Override
    public void renderHeader(final TransformerContext tableContext) throws Exception {
        // Parent rendering runs first so the header attributes exist; only VALUE is overridden
        // afterwards.
        super.renderHeader(tableContext);
        final HashMap headerProperties = tableContext.getRenderedAttributes();
        final String columnName = tableContext.getPropertyName();
        final HttpServletRequest request = tableContext.getRequest();
        final String isExport = request.getParameter("isExport");
        // The billing-ID header becomes a select-all checkbox on screen and an empty string in
        // exports, so exported files carry no markup.
        if (columnName.equals("CustomerBillingDetails.CUSTOMER_BILLING_ID")) {
            String checkAll = "";
            if (isExport == null) {
                checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjectsList(this.form,this.checked)\">";
            }
            headerProperties.put("VALUE", checkAll);
        }

        if (columnName.equals("Action") && isExport != null) {
            headerProperties.put("VALUE", "");
        }
    }

    @Override
    public void renderCell(final TransformerContext tableContext) {
        this.logger.log(Level.FINE, "Start of CustomerManagementTransformer - renderCell...");
        try {
            // The parent fills the default attributes first. Each alias branch below then
            // overwrites VALUE, so a column with no matching branch keeps the parent's rendering.
            super.renderCell(tableContext);
            final HashMap columnProperties = tableContext.getRenderedAttributes();
            final Object data = tableContext.getPropertyValue();
            final String columnAlias = tableContext.getPropertyName();
            this.logger.log(Level.FINE, "CustomerManagementTransformer - renderCell : columnAlias : " + columnAlias);
            final HttpServletRequest request = tableContext.getRequest();
            final String isExport = request.getParameter("isExport");
            // When this attribute is absent, the isEmpty calls in the plan branches throw and the
            // catch below leaves the parent's rendering in place; other columns do not touch it.
            final Hashtable<Long, Hashtable<Long, String>> associatedCustomersMapping = (Hashtable<Long, Hashtable<Long, String>>) request.getAttribute("AssociatedCustomers");
            if (columnAlias.equals("ServicePlan.NAME")) {
                final String planName = (String) tableContext.getAssociatedPropertyValue("ServicePlan.NAME");
                final Long planId = (Long) tableContext.getAssociatedPropertyValue("ServicePlan.PLAN_ID");
                final BigDecimal costPerUnit = (BigDecimal) tableContext.getAssociatedPropertyValue("ServicePlan.COST_PER_UNIT");
                final String currency = (String) tableContext.getAssociatedPropertyValue("ServicePlan.CURRENCY");
                final String cost = currency + " " + costPerUnit;
                // An empty mapping, or a plan missing from it, yields an empty table, so the plan
                // name keeps the parent's rendering.
                final Hashtable<Long, String> associatedCustomers = associatedCustomersMapping.isEmpty() ? new Hashtable<Long, String>() : (associatedCustomersMapping.containsKey(planId) ? associatedCustomersMapping.get(planId) : new Hashtable<Long, String>());
                if (associatedCustomers.size() > 0 && isExport == null) {
                    final ArrayList customerList = new ArrayList<>(associatedCustomers.values());
                    // The link passes the plan name, the cost and the customer list's toString
                    // form, such as [A, B], to viewServicePlanDetails. Each argument is escaped
                    // for a JavaScript string and the visible name for HTML.
                    columnProperties.put("VALUE", "<a href=\"javascript:viewServicePlanDetails('" + escapeJsString(planName) + "','" + escapeJsString(cost) + "','" + escapeJsString(String.valueOf(customerList)) + "')\"  >" + escapeHtml(planName) + "</a>");
                }
            }

            if (columnAlias.equals("ServicePlan.COST_PER_UNIT")) {
                final String currency2 = (String) tableContext.getAssociatedPropertyValue("ServicePlan.CURRENCY");
                // For example, currency USD and data 5.00 render as USD 5.00 with the list's entry
                // for USD as title. A currency missing from the JSON list makes get throw, and the
                // catch keeps the parent's value.
                columnProperties.put("VALUE", "<span title='" + escapeHtml((String) this.currencyList.get(currency2)) + "'>" + escapeHtml(currency2) + " " + data + "</span>");
            }

            // Creation and modification times use Utils.getEventDate without a customer time zone,
            // unlike the billing dates below.
            if (columnAlias.equals("ServicePlan.CREATED_TIME")) {
                columnProperties.put("VALUE", Utils.getEventDate((Long) tableContext.getPropertyValue()));
            }

            if (columnAlias.equals("ServicePlan.MODIFIED_TIME")) {
                columnProperties.put("VALUE", Utils.getEventDate((Long) tableContext.getPropertyValue()));
            }

            if (columnAlias.equals("ASSOCIATED_CUSTOMERS")) {
                final Long planId2 = (Long) tableContext.getAssociatedPropertyValue("ServicePlan.PLAN_ID");
                // Shows how many customers use the plan; plans absent from the mapping keep the
                // parent's value.
                if (!associatedCustomersMapping.isEmpty() && associatedCustomersMapping.containsKey(planId2)) {
                    columnProperties.put("VALUE", associatedCustomersMapping.get(planId2).size());
                }
            }

            if (columnAlias.equals("CustomerBillingDetails.CUSTOMER_BILLING_ID")) {
                String checkBoxElement = "";
                final long customerBillingId = (Long) tableContext.getAssociatedPropertyValue("CustomerBillingDetails.CUSTOMER_BILLING_ID");
                // The checkbox is emitted only when the cell has data; otherwise VALUE becomes an
                // empty string. Its value carries the billing ID and its name groups it with the
                // other row checkboxes.
                if (data != null) {
                    checkBoxElement = "<input type=\"checkbox\" value=\"" + customerBillingId + "\" name=\"object_list\" onclick=\"javascript:selectObject(this.form,this.checked)\">";
                }
                columnProperties.put("VALUE", checkBoxElement);
            }

            if (columnAlias.equals("CustomerBillingDetails.START_DATE")) {
                // Dates are formatted in the row customer's time zone, so two rows with the same
                // millis can show different calendar days.
                final TimeZone timezone = CustomerInfoUtil.getInstance().getCustomerTimeZone((Long) tableContext.getAssociatedPropertyValue("CustomerInfo.CUSTOMER_ID"));
                columnProperties.put("VALUE", Utils.getDate((Long) tableContext.getPropertyValue(), timezone));
            }

            if (columnAlias.equals("CustomerBillingDetails.END_DATE")) {
                final Long endDate = (Long) tableContext.getPropertyValue();
                final TimeZone timezone2 = CustomerInfoUtil.getInstance().getCustomerTimeZone((Long) tableContext.getAssociatedPropertyValue("CustomerInfo.CUSTOMER_ID"));
                // An open billing period shows its expected end date
                if (endDate == -1L) {
                    // The expected end is derived from the customer, the period start and the
                    // plan's billing cycle, then formatted in the same zone.
                    columnProperties.put("VALUE", Utils.getDate(new BillingDateTimeUtils().getExpectedEndDateMillis((Long) tableContext.getAssociatedPropertyValue("CustomerInfo.CUSTOMER_ID"), (Long) tableContext.getAssociatedPropertyValue("CustomerBillingDetails.START_DATE"), ((Integer) tableContext.getAssociatedPropertyValue("CustomerPlanMapping.BILLING_CYCLE")).intValue(), timezone2), timezone2));
                } else {
                    columnProperties.put("VALUE", Utils.getDate(endDate, timezone2));
                }
            }

            if (columnAlias.equals("CustomerPlanMapping.DUE_DAYS")) {
                final int dueDays = (Integer) tableContext.getPropertyValue();
                final Long endDate = (Long) tableContext.getAssociatedPropertyValue("CustomerBillingDetails.END_DATE");

                // An open period has no end yet, so no due date can be derived and -- is shown
                // instead.
                if (endDate == -1L) {
                    columnProperties.put("VALUE", "--");
                } else {
                    final TimeZone timezone = CustomerInfoUtil.getInstance().getCustomerTimeZone((Long) tableContext.getAssociatedPropertyValue("CustomerInfo.CUSTOMER_ID"));

                    final Long dueDate = new BillingDateTimeUtils().getMillisAfterNdays(endDate, dueDays, DayBoundary.END, timezone);
                    columnProperties.put("VALUE", Utils.getDate(dueDate, timezone));

                    // The due date is compared with the current server time only; the paid flag is
                    // not consulted for this colouring.
                    if (dueDate < System.currentTimeMillis()) {
                        columnProperties.put("CSSCLASS", "red-colored-text");
                    }
                }
            }

            if (columnAlias.equals("CustomerBillingDetails.NET_AMOUNT")) {
                final Long customerId = (Long) tableContext.getAssociatedPropertyValue("CustomerInfo.CUSTOMER_ID");
                final Long billingStartDate = (Long) tableContext.getAssociatedPropertyValue("CustomerBillingDetails.START_DATE");
                final Long currentCustomerMilliTime = System.currentTimeMillis();

                // Bills that have not started yet have no amount
                if (new Date(billingStartDate).compareTo(new Date(currentCustomerMilliTime)) <= 0) {
                    final Long billingId = (Long) tableContext.getAssociatedPropertyValue("CustomerBillingDetails.CUSTOMER_BILLING_ID");
                    final Long billingEndDate = (Long) tableContext.getAssociatedPropertyValue("CustomerBillingDetails.END_DATE");
                    Long noOfUnitsConsumed;
                    // For an open period, units are counted live from the start up to now; a
                    // closed period uses the count stored on the row.
                    if (billingEndDate == -1L) {
                        noOfUnitsConsumed = new ComputerManagedDetailsHandler().getNoOfUnitsConsumedBetweenMillis(customerId, billingStartDate, currentCustomerMilliTime);
                    } else {
                        noOfUnitsConsumed = (Long) tableContext.getAssociatedPropertyValue("CustomerBillingDetails.NO_OF_UNITS_CONSUMED");
                    }
                    final String currency3 = (String) tableContext.getAssociatedPropertyValue("ServicePlan.CURRENCY");
                    final BigDecimal costPerDevice = (BigDecimal) tableContext.getAssociatedPropertyValue("ServicePlan.COST_PER_UNIT");
                    // For example, cost per unit 2.50 and 4 units give 10.00, and other amounts of
                    // -12.00 then make a total of -2.00.
                    final BigDecimal deviceAmount = costPerDevice.multiply(new BigDecimal(noOfUnitsConsumed));
                    final BigDecimal otherAmount = new BillingOtherAmountsHandler().getOtherAmountsTotalforBillId(billingId);
                    final BigDecimal totalAmountBigDecimal = deviceAmount.add(otherAmount);
                    String totalAmount = null;
                    // A negative total shows a red minus sign before the absolute value, so -2.00
                    // renders as - USD 2.00. Non-negative totals get three non-breaking spaces in
                    // its place so the columns line up.
                    if (totalAmountBigDecimal.compareTo(BigDecimal.ZERO) < 0) {
                        totalAmount = "<span style='color:red'>-</span> " + currency3 + " " + deviceAmount.add(otherAmount).abs();
                    } else {
                        totalAmount = "&nbsp;&nbsp;&nbsp;" + currency3 + " " + deviceAmount.add(otherAmount);
                    }
                    // The whole amount links to viewBillingDetails with the billing ID.
                    columnProperties.put("VALUE", "<a href=\"javascript:viewBillingDetails('" + billingId + "')\"  title=\"Bill Summary\">" + totalAmount + "</a>");
                } else {
                    columnProperties.put("VALUE", "&nbsp;&nbsp;&nbsp;--");
                }
            }

            if (columnAlias.equals("OTHER_AMOUNT")) {
                final long customerBillingId = (Long) tableContext.getAssociatedPropertyValue("CustomerBillingDetails.CUSTOMER_BILLING_ID");
                final BillingOtherAmountsHandler billingOtherAmountsHandler = new BillingOtherAmountsHandler();
                final int otherAmountsCount = billingOtherAmountsHandler.getOtherAmountsCount(customerBillingId);
                final BigDecimal otherAmountsTotal = billingOtherAmountsHandler.getOtherAmountsTotalforBillId(customerBillingId);
                final String currency = (String) tableContext.getAssociatedPropertyValue("ServicePlan.CURRENCY");
                // With no other amounts an Add link replaces the total. Both cases call
                // validateAndShowOtherAmounts with the same form name and billing ID.
                if (otherAmountsCount == 0) {
                    columnProperties.put("VALUE", "<a href=\"javascript:validateAndShowOtherAmounts('modifyOtherAmountsForm','" + customerBillingId + "')\">" + "&nbsp;&nbsp;&nbsp;Add</a>");
                } else {
                    String otherAmountsTotalString;
                    // Negative totals use the same red-minus layout as the net amount column.
                    if (otherAmountsTotal.compareTo(BigDecimal.ZERO) < 0) {
                        otherAmountsTotalString = "<span style='color:red'>-</span> " + currency + " " + otherAmountsTotal.abs();
                    } else {
                        otherAmountsTotalString = "&nbsp;&nbsp;&nbsp;" + currency + " " + otherAmountsTotal;
                    }
                    columnProperties.put("VALUE", "<a href=\"javascript:validateAndShowOtherAmounts('modifyOtherAmountsForm','" + customerBillingId + "')\">" + otherAmountsTotalString + "</a>");
                }
            }

            if (columnAlias.equals("ComputerManagedDetails.INSTALLED_TIME")) {
                final Long installedTime = (Long) tableContext.getPropertyValue();
                // The time zone comes from the Resource row's customer, whereas billing rows use
                // CustomerInfo.
                final Long customerId2 = (Long) tableContext.getAssociatedPropertyValue("Resource.CUSTOMER_ID");
                columnProperties.put("VALUE", Utils.getDate(installedTime, CustomerInfoUtil.getInstance().getCustomerTimeZone(customerId2)));
            }

            if (columnAlias.equals("CustomerBillingDetails.IS_PAID")) {
                // Paid rows get a localized label and green styling; unpaid rows get the label
                // only.
                if ((Boolean) tableContext.getPropertyValue()) {
                    columnProperties.put("VALUE", I18N.getMsg("dc.msp.billing.paid"));
                    columnProperties.put("CSSCLASS", "green-colored-text");
                } else {
                    columnProperties.put("VALUE", I18N.getMsg("dc.msp.billing.unpaid"));
                }
            }
        } catch (Exception ex) {
            // Errors are logged and swallowed, so a failing cell keeps the attributes set before
            // the failure and the rest of the table still renders.
            this.logger.log(Level.SEVERE, "CustomerManagementTransformer - renderCell : ", ex);
        }
    }

    /**
     * Replaces the five HTML-special characters with entities. String.valueOf turns null into the
     * text null instead of failing.
     */
    private static String escapeHtml(final String text) {
        final String value = String.valueOf(text);
        final StringBuilder sb = new StringBuilder(value.length());
        for (final char c : value.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeJsString(final String text) {
        final String value = String.valueOf(text);
        final StringBuilder sb = new StringBuilder(value.length());
        for (final char c : value.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
