/*
 * Provides static hit counters keyed by string; the one-argument form passes a count of one to the
 * two-argument form.
 */
package com.adventnet.wms.servercommon.stats;

public class WMSStatsUtil {
	
	private static final String SERVER_TYPE = System.getProperty("server.type","");
	private static boolean initialized;
	
	public static boolean initialize(String clusteriP, int port)
	{
		return false;
	}

	public static void hit(String key)
	{
		hit(key, 1);
	}

	public static void hit(String key, long value)
	{
	}
}
