package com.me.mdm.server.metracker;

/** TODO */
public class MEMDMTrackerUtil {
}
