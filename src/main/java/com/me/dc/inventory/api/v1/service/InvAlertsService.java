package com.me.dc.inventory.api.v1.service;

import com.adventnet.sym.server.util.SyMUtil;

import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * @clientpackage com.me.dc.inventory.api.v1.service
 */
public class InvAlertsService {

    Logger logger = Logger.getLogger("InvAlertsService");

    private static String sourceClass = InvAlertsService.class.getName();

    /**
     * To get the Alert History duration
     *
     * @return hashtable - Alert History Duration
     * @clientmethodname getAlertHistoryDuration
     */
    public Hashtable getAlertHistoryDuration() {
        Hashtable hashtable = new Hashtable();
        // The stored parameter value is returned as is, with no parsing or default.
        hashtable.put("historyDuration", SyMUtil.getSyMParameter("NO_OF_DAYS_TO_MAINTAIN_ALERTS"));
        return hashtable;
    }

    /**
     * To update the Alert History duration
     *
     * @param noOfDays - Duration to be updated for NO_OF_DAYS_TO_MAINTAIN_ALERTS
     * @return hashtable
     * @clientmethodname updateAlertHistoryDuration
     */
    public Hashtable updateAlertHistoryDuration(String noOfDays) {
        Hashtable hashtable = new Hashtable();
        // A null or empty value leaves the setting unchanged, but "success" is still returned.
        // Non-empty values are stored without checking that they are numeric.
        if (noOfDays != null && !noOfDays.equals("")) {
            SyMUtil.updateSyMParameter("NO_OF_DAYS_TO_MAINTAIN_ALERTS", noOfDays);
        }
        hashtable.put("status", "success");
        return hashtable;
    }
}
