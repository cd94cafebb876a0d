package com.me.mdm.core.enrollment;

/**
 * Admin enrollment of chrome OS devices of the Google domain of the customer.
 */
public class GSuiteChromeDeviceEnrollmentHandler extends AdminEnrollmentHandler {

    /**
     * Passes 40 to the base handler; none of the other handlers shown passes the same value.
     */
    public GSuiteChromeDeviceEnrollmentHandler() {
        super(40);
    }
}
