package com.me.devicemanagement.framework.server.util;

import java.io.File;
import java.util.logging.Logger;

/**
 * Where the data the server publishes to its agents and distribution servers lives: the
 * web root (server.home/webapps/DesktopCentral), its client-data folder and the folder of each
 * customer in it; and how widely a piece of published data is replicated.
 */
public class DCMetaDataUtil
{
    /** Data replicated before the global data. */
    public static final Integer DS_PREGLOBAL_DATA = 0;
    /** Data replicated to every distribution server. */
    public static final Integer DS_GLOBAL_DATA = 1;
    /** Data replicated to the distribution servers of its customer only. */
    public static final Integer DS_CUSTOMER_WISE_DATA = 2;

    /** Data replicated to the distribution servers of its domain only. */
    public static final Integer DS_DOMAIN_WISE_DATA = 3;

    private static final String CLIENT_DATA = "client-data";
    protected static Logger logger = Logger.getLogger(DCMetaDataUtil.class.getName());
    private static DCMetaDataUtil util = null;

    public DCMetaDataUtil()
    {
    }

    public static synchronized DCMetaDataUtil getInstance()
    {
        if (util == null) {
            util = new DCMetaDataUtil();
        }
        return util;
    }

    public String getClientDataParentDir()
    {
        return SyMUtil.getInstallationDir() + File.separator + "webapps" + File.separator + "DesktopCentral";
    }

    public String getClientDataDirRelative()
    {
        return CLIENT_DATA;
    }

    public String getClientDataDirRelative(final Long customerID)
    {
        return CLIENT_DATA + File.separator + customerID;
    }

    public String getClientDataDir()
    {
        return getClientDataParentDir() + File.separator + getClientDataDirRelative();
    }

    public String getClientDataDir(final Long customerID)
    {
        return getClientDataParentDir() + File.separator + getClientDataDirRelative(customerID);
    }

    /**
     * Folder of the logo a customer uploaded.
     */
    public String getCustomerLogoFolderPath(final Long customerID)
    {
        return getClientDataParentDir() + File.separator + "images" + File.separator + "customer-logo" + File.separator + customerID;
    }
}
