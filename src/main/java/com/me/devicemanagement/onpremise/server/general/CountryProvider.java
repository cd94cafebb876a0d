package com.me.devicemanagement.onpremise.server.general;

import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Countries of time zones, from conf/timezone-country.properties (time zone id = ISO country
 * code), which the update crawler brings as crs/timezone-country.properties.
 */
public class CountryProvider
{
    private static final Logger LOGGER = Logger.getLogger(CountryProvider.class.getName());
    private static CountryProvider instance;

    public static synchronized CountryProvider getInstance()
    {
        if (instance == null) {
            instance = new CountryProvider();
        }
        return instance;
    }

    private static File confFile()
    {
        return new File(SyMUtil.getInstallationDir(), "conf" + File.separator + "timezone-country.properties");
    }

    /** Country code of the server's default time zone; null when unknown. */
    public String countryCodeFromDefaultTimeZoneID()
    {
        // The file is read on every call. A time zone without an entry gives null.
        return StartupUtil.getProperties(confFile().getPath()).getProperty(SyMUtil.getDefaultTimeZoneID());
    }

    /** The time zones of the file, each with its formatted name, in id order. */
    public LinkedHashMap getTimeZoneStringFromTimeZoneDB()
    {
        LinkedHashMap<String, String> zones = new LinkedHashMap<String, String>();
        Properties props = StartupUtil.getProperties(confFile().getPath());
        // The TreeSet sorts the ids, and the LinkedHashMap keeps that order.
        for (String id : new TreeSet<String>(props.stringPropertyNames())) {
            zones.put(id, SyMUtil.getFormattedTimeZone(id));
        }
        return zones;
    }

    /** Takes the crawler's newer copy of the file, when there is one. */
    public void syncTimeZoneIdVSCountryCodeDBFromCRS()
    {
        File crs = new File(SyMUtil.getInstallationDir(), "crs" + File.separator + "timezone-country.properties");
        try {
            // Only a strictly newer copy is taken. A missing conf file has lastModified 0, so any
            // crawler copy replaces it.
            if (crs.isFile() && crs.lastModified() > confFile().lastModified()) {
                Files.copy(crs.toPath(), confFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
                LOGGER.log(Level.INFO, "Time zone countries updated");
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot update the time zone countries", e);
        }
    }
}
