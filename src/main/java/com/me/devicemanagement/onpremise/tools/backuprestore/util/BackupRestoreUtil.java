package com.me.devicemanagement.onpremise.tools.backuprestore.util;

import com.me.devicemanagement.onpremise.start.StartupUtil;
import java.io.File;

/**
 * Helpers of the backup and restore tools: where the database server's files are (System
 * property db.home, from "db.home" of conf/server.properties, else &lt;home&gt;/pgsql).
 */
public class BackupRestoreUtil
{
    public static void setDBHome()
    {
        String home = System.getProperty("server.home", ".");
        // A db.home from the file is used as written and may be relative; only the fallback is
        // made absolute.
        String dbHome = StartupUtil.getProperties(home + File.separator + "conf" + File.separator + "server.properties").getProperty("db.home");
        // Replaces any db.home System property set earlier.
        System.setProperty("db.home", dbHome != null ? dbHome : new File(home, "pgsql").getAbsolutePath());
    }
}
