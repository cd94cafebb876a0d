/*
 * Stores configuration Hashtables in a single column family, WmsConfig unless changed with
 * setColumnFamily. get and put pass the family name, server type, key and column name to
 * WMSUniqueKeyCF.
 */
package com.adventnet.wms.servercommon.cassandra;

import com.adventnet.wms.common.exception.WMSException;

import java.util.Hashtable;

public class WMSConfigCF extends WMSUniqueKeyCF {

	private static String cfName="WmsConfig";
	
	public static Hashtable get(String key,String cname,String sertype)
			throws WMSException {
			
			return (Hashtable) WMSUniqueKeyCF.get(cfName, sertype, key, cname);
	
	}

	public static void put(String key, String cname,String sertype,
			Hashtable data) throws WMSException {

		WMSUniqueKeyCF.put(cfName, sertype, key, cname, data);

	}

	/**
	 * The name is static, so a change affects every later get and put.
	 */
	public static void setColumnFamily(String columnfamily ){
	
		cfName=columnfamily;
	
	}

	public static String getColumnFamily(){

		return cfName;

	}

}
