package com.adventnet.sym.server.groupevent;

/**
 * This class is used to hold all the constants related to GroupEventNotifier. 
 */
public class GroupEventNotifierConstants {

    /**
     * Group event type for an on-demand patch scan.
     */
    public static final Integer PATCH_SCAN_ONDEMAND = 1001; 

    /**
     * Group event type for an on-demand inventory scan.
     */
    public static final Integer INV_SCAN_ONDEMAND = 1002;

}
