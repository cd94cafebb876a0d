package com.me.dconpremise.server.admin;

import com.adventnet.sym.server.admin.PMPServiceUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles a change of the product between the full server and mobile device management alone:
 * the schedules of the desktop modules (those named in conf/dcscheduletasks.properties and
 * conf/dcschedules.properties) are enabled with the desktop modules and disabled without them.
 */
public class DMApplnHandlerForProductChange {

    private static Logger logger = Logger.getLogger(DMApplnHandlerForProductChange.class.getName());

    public static void changeSchedulerStatusForMDM(Boolean dcStatus) {
        // A null status counts as false, so schedules are disabled; this also avoids unboxing a
        // null Boolean.
        boolean enable = dcStatus != null && dcStatus;
        logger.log(Level.INFO, "Desktop module schedules {0} for the product change", enable ? "enabled" : "disabled");
        // The same flag is passed on unchanged.
        PMPServiceUtil.changeSchedulerStatusForPMP(enable);
    }
}
