package com.me.devicemanagement.framework.server.license;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * Answers whether the server runs as the free edition and how many computers, servers and
 * mobile devices the free edition allows; the allowance is read from the licence (module
 * FreeEdition), so an unlicensed server is allowed none.
 */
public class FreeEditionHandler
{
    protected static Logger logger = Logger.getLogger(FreeEditionHandler.class.getName());
    private static FreeEditionHandler handler = null;

    protected FreeEditionHandler()
    {
    }

    /**
     * The instance is created on first use, and the class lock keeps it to one.
     */
    public static synchronized FreeEditionHandler getInstance()
    {
        if (handler == null) {
            handler = new FreeEditionHandler();
        }
        return handler;
    }

    public boolean isFreeEdition()
    {
        // An unlicensed server reports type F, so it counts as the free edition.
        return "F".equalsIgnoreCase(LicenseProvider.getInstance().getLicenseType());
    }

    private static int getAllowance(final String key)
    {
        final Properties free = LicenseProvider.getInstance().getModuleProperties("FreeEdition");
        try {
            // A missing FreeEdition module or a missing key gives 0. A value that is not a number,
            // e.g. "ten", also gives 0 through the catch.
            return free == null ? 0 : Integer.parseInt(free.getProperty(key, "0").trim());
        }
        catch (final NumberFormatException ex) {
            return 0;
        }
    }

    public int getFreeEditionComputers()
    {
        return getAllowance("NumberOfComputers");
    }

    /**
     * Computers allowed when servers are counted apart: the workstation allowance alone.
     */
    public static int getFreeEditionComputersServerBased()
    {
        return getAllowance("NumberOfWorkstations");
    }

    public int getFreeEditionServers()
    {
        return getAllowance("NumberOfServers");
    }

    public int getFreeEditionMobileDevices()
    {
        return getAllowance("NumberOfMobileDevices");
    }
}
