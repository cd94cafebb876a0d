package com.me.devicemanagement.onpremise.start.util;

import java.io.File;

/**
 * Where the settings for moving the server to another machine are kept (conf/migrate.conf).
 */
public class ServerMigrationUtil
{
    public static String getMigrateConfFile()
    {
        // Only builds the path. Readers treat a missing file as empty settings.
        return System.getProperty("server.home") + File.separator + "conf" + File.separator + "migrate.conf";
    }
}
