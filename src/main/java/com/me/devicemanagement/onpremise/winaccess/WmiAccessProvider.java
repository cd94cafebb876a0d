package com.me.devicemanagement.onpremise.winaccess;

import java.lang.management.ManagementFactory;
import java.util.Hashtable;

/**
 * Details of the machine the server runs on: its memory and operating system.
 */
public class WmiAccessProvider
{
    private static WmiAccessProvider instance;

    public static synchronized WmiAccessProvider getInstance()
    {
        if (instance == null) {
            instance = new WmiAccessProvider();
        }
        return instance;
    }

    /** Physical memory in whole GB, e.g. "16". */
    public String getRAMDetails()
    {
        // This cast needs the JDK's com.sun.management interface, which gives the machine's total
        // memory.
        com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        // Bytes are divided by 1024³ and rounded to the nearest whole number: 16,756,000,000 bytes
        // is 15.6 GB, giving "16".
        return String.valueOf(Math.round(os.getTotalMemorySize() / (1024.0 * 1024 * 1024)));
    }

    /** OS_NAME, OS_VERSION and OS_ARCH of the server's operating system. */
    public Hashtable getOSDetails()
    {
        Hashtable<String, String> details = new Hashtable<String, String>();
        // These are the JVM's reports of the operating system it runs on.
        details.put("OS_NAME", System.getProperty("os.name"));
        details.put("OS_VERSION", System.getProperty("os.version"));
        details.put("OS_ARCH", System.getProperty("os.arch"));
        return details;
    }
}
