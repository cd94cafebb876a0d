package com.me.mdm.server.deploy;

import java.io.File;

/**
 * Where the mobile-device module keeps files it builds for download (under the server home's
 * webapps/DesktopCentral/client-data).
 */
public class MDMMetaDataUtil {

    private static MDMMetaDataUtil instance;

    public static synchronized MDMMetaDataUtil getInstance() {
        if (instance == null) {
            instance = new MDMMetaDataUtil();
        }
        return instance;
    }

    /**
     * Makes the directory on every call; with server.home unset the path is taken from the current
     * working directory.
     */
    public String getClientDataParentDir() {
        File dir = new File(System.getProperty("server.home", "."), "webapps" + File.separator + "DesktopCentral" + File.separator + "client-data");
        dir.mkdirs();
        return dir.getPath();
    }
}
