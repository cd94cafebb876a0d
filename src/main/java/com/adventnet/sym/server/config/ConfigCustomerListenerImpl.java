/*
 * Reacts to customer lifecycle events, and only the addition of a customer has an effect: it hides
 * the TRASH_DELETE_MSG message for that customer through the MessageProvider instance.
 */
package com.adventnet.sym.server.config;

import com.adventnet.sym.server.admin.GeneralCustomerListenerImpl;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.customer.CustomerEvent;
import com.me.devicemanagement.framework.server.customer.CustomerListener;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class would receive all the customer related events
 */
public class ConfigCustomerListenerImpl implements CustomerListener {
	private static Logger logger = Logger
			.getLogger(GeneralCustomerListenerImpl.class.getName());

	public void customerAdded(CustomerEvent customerEvent) {

		Long customerId = customerEvent.customerID;
		logger.log(
				Level.INFO,
				"ConfigCustomerListenerImpl () CustomerAdded"
						+ "  going hide trash alert message in config list page for customer  ::"
						+ customerId);
		// The customer id from the event scopes the hide to the customer that was just added.
		MessageProvider.getInstance().hideMessage("TRASH_DELETE_MSG", customerId);
	}

	/**
	 * Deletion, update and first-customer events are received but change nothing.
	 */
	public void customerDeleted(CustomerEvent customerEvent) {

	}

	public void customerUpdated(CustomerEvent customerEvent) {

	}

	public void firstCustomerAdded(CustomerEvent customerEvent) {

	}

}
