package com.me.devicemanagement.framework.server.customer;

/**
 * What the running thread works on: the customer chosen for the request, whether queries
 * must skip the filter by customer, whether a summary page or an agent call is being served.
 * Values are kept as text ("true"/"false", a customer ID).
 */
public class CustomerInfoThreadLocal
{
    /**
     * Nothing here clears a value. It stays on the thread until set again, so a thread reused for
     * another request keeps the previous request's values unless the caller resets them.
     */
    private static final ThreadLocal<String> CUSTOMER_ID = new ThreadLocal<String>();
    private static final ThreadLocal<String> SKIP_CUSTOMER_FILTER = new ThreadLocal<String>();
    private static final ThreadLocal<String> SUMMARY_PAGE = new ThreadLocal<String>();
    private static final ThreadLocal<String> IS_CLIENT_CALL = new ThreadLocal<String>();

    /**
     * Null when nothing was set on this thread; CustomerInfoUtil also treats "", "null" and "All"
     * as no single customer chosen.
     */
    public static String getCustomerId()
    {
        return CUSTOMER_ID.get();
    }

    public static void setCustomerId(final String customerID)
    {
        CUSTOMER_ID.set(customerID);
    }

    /**
     * Only "true", in any case, turns the filter off in getCustomerCritForACSQLString.
     */
    public static String getSkipCustomerFilter()
    {
        return SKIP_CUSTOMER_FILTER.get();
    }

    public static void setSkipCustomerFilter(final String skip)
    {
        SKIP_CUSTOMER_FILTER.set(skip);
    }

    public static String getSummaryPage()
    {
        return SUMMARY_PAGE.get();
    }

    public static void setSummaryPage(final String summaryPage)
    {
        SUMMARY_PAGE.set(summaryPage);
    }

    public static String getIsClientCall()
    {
        return IS_CLIENT_CALL.get();
    }

    public static void setIsClientCall(final String isClientCall)
    {
        IS_CLIENT_CALL.set(isClientCall);
    }
}
