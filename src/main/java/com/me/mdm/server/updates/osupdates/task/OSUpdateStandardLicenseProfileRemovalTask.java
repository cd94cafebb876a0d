package com.me.mdm.server.updates.osupdates.task;

/** TODO */
public class OSUpdateStandardLicenseProfileRemovalTask {
}
