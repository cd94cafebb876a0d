package com.me.devicemanagement.onpremise.webclient.dblock;

import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.io.File;

/**
 * Closes the home page note about database locks: the note is turned off and the reports read
 * are removed.
 */
public class CleanDbLockFiles
{
    public static void SetNotificationOff()
    {
        // The note is turned off first. Each delete's result is not checked, so a report that
        // cannot be deleted stays.
        SyMUtil.updateSyMParameter(DbLockDetectTask.NOTIFICATION_PARAM, "false");
        for (File report : DbLockDetectTask.getReportFiles()) {
            report.delete();
        }
    }
}
