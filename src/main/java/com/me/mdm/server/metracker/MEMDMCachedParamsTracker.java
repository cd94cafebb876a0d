package com.me.mdm.server.metracker;

import java.util.HashMap;

/**
 * In-memory cache of tracked values, split into three maps by value type. Nothing in it is stored
 * to disk.
 */
public class MEMDMCachedParamsTracker {	
	
	public static final String APNS_CONNECTION_ERROR = "ApnsConnectionError";
	
	/**
	 * Each map has its own key space, so the same key can hold a string, an integer and a boolean
	 * value at once.
	 */
	private HashMap<String,String> stringMap = new HashMap<String,String>();
	
	private HashMap<String,Integer> integerMap = new HashMap<String,Integer>();
	
	private HashMap<String,Boolean> booleanMap = new HashMap<String,Boolean>();
	
	private static MEMDMCachedParamsTracker tracker = null;
	public static MEMDMCachedParamsTracker getInstance()
	{
		if(tracker==null)
		{
			tracker = new MEMDMCachedParamsTracker();
			return tracker;
		}
		else
		{
			return tracker;
		}
	}
	
	/**
	 * updateParam
	 * API to update the cache with string values
	 */
	public void updateParam(String key, String value)
	{
		stringMap.put(key, value);		
	}
	
	/**
	 * getStringValue
	 * API to get the cache of string values
	 */
	public String getStringValue(String key)
	{
		// Returns null when the key was never stored or was stored with a null value.
		return stringMap.get(key);		
	}
	
	/**
	 * getIntegerValue
	 * API to get the cache of integer values
	 */
	public Integer getIntegerValue(String key)
	{
		return integerMap.get(key);		
	}
	
	/**
	 * getBooleanValue
	 * API to get the cache of boolean values
	 */
	public Boolean getBooleanValue(String key)
	{
		return booleanMap.get(key);		
	}

}
