package com.adventnet.sym.server.admin;

/**
 * Thread specific local storage for the customer info.
 */

public class CustomerInfoThreadLocal extends com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal {

}
