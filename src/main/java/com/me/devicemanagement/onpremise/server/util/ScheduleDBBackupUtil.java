package com.me.devicemanagement.onpremise.server.util;

import java.io.File;
import java.io.IOException;

/**
 * The folder the scheduled database backup writes to (server parameter
 * SCHEDULED_DB_BACKUP_DIR), which no other store may take.
 */
public class ScheduleDBBackupUtil
{
    /**
     * False when no backup folder is set or the location is blank.
     */
    public static boolean isEqualToScheduleBackupDir(String location) throws IOException
    {
        String backupDir = SyMUtil.getServerParameter("SCHEDULED_DB_BACKUP_DIR");
        if (backupDir == null || location == null || location.trim().isEmpty()) {
            return false;
        }
        // Canonical paths resolve ".." and links, and case is ignored, so "C:\Backup\..\Backup"
        // equals "c:\backup". A path that cannot be resolved throws IOException.
        return new File(backupDir).getCanonicalPath().equalsIgnoreCase(new File(location.trim()).getCanonicalPath());
    }
}
