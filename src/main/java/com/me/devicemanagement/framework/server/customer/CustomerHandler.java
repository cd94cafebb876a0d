/*
 * A single shared instance holds the listeners; addCustomerListener registers each at most once,
 * and invokeCustomerListeners maps an operation code to the matching listener method, keeping one
 * listener's failure from stopping the rest.
 */
package com.me.devicemanagement.framework.server.customer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the registered customer listeners and tells each, in the order added, about a
 * change of a customer: 1000 added, 1001 deleted, 1002 updated, 1003 first customer added.
 */
public class CustomerHandler
{
    public static final int CUSTOMER_ADDED = 1000;
    public static final int CUSTOMER_DELETED = 1001;
    public static final int CUSTOMER_UPDATED = 1002;
    public static final int FIRST_CUSTOMER_ADDED = 1003;
    private static final Logger LOGGER = Logger.getLogger(CustomerHandler.class.getName());
    private static CustomerHandler handler = null;
    /**
     * Copy-on-write: a dispatch walks a snapshot, so listeners added during it are not called
     * until the next dispatch.
     */
    private final List<CustomerListener> listeners = new CopyOnWriteArrayList<CustomerListener>();

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized CustomerHandler getInstance()
    {
        if (handler == null) {
            handler = new CustomerHandler();
        }
        return handler;
    }

    public void addCustomerListener(final CustomerListener listener)
    {
        // Null and listeners already present (by equals) are ignored.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void invokeCustomerListeners(final CustomerEvent customerEvent, final int operation)
    {
        for (final CustomerListener listener : this.listeners) {
            try {
                switch (operation) {
                    case CUSTOMER_ADDED: listener.customerAdded(customerEvent); break;
                    case CUSTOMER_DELETED: listener.customerDeleted(customerEvent); break;
                    case CUSTOMER_UPDATED: listener.customerUpdated(customerEvent); break;
                    case FIRST_CUSTOMER_ADDED: listener.firstCustomerAdded(customerEvent); break;
                    // The warning is logged once per registered listener, and not at all when none
                    // is registered.
                    default: LOGGER.log(Level.WARNING, "Unknown customer operation {0}", operation);
                }
            }
            catch (final Exception ex) {
                // Catching here lets the remaining listeners still be told after one throws.
                LOGGER.log(Level.SEVERE, "Customer listener " + listener.getClass().getName() + " failed", ex);
            }
        }
    }
}
