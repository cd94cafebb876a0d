/*
 * Integer status codes for a data update run, grouped into numeric bands. Codes below 1000 are
 * steps in progress, codes from 1000 to 1999 are successful outcomes, and codes from 2000 up are
 * failures. statusType turns any code into its label using only those bands.
 */
package com.adventnet.sym.server.crawler;

public class CRSStatusConstants {

	public static final int START = 0;
	
	public static final int CHECK_SCHEMA = 10;
	public static final int CHECK_DATA_VERSION = 20;
	public static final int CHECK_DEF_DIFF = 30;
	public static final int DOWNLOAD_MODULE_XML = 40;
	public static final int DOWNLOAD_MODULE_SQL = 45;
	public static final int UPDATE_XML_TODB = 50;
	public static final int UPDATE_MS_SQL_TODB = 55;
	public static final int UPDATE_NMS_SQL_TODB = 56;
	public static final int UPDATE_AV_SQL_TODB = 57;
	public static final int UPDATE_TU_SQL_TODB = 58;
	public static final int UPDATE_MAC_SQL_TODB = 59;
	public static final int UPDATE_SP_SQL_TODB = 60;
	public static final int UPDATE_LINUX_SQL_TODB = 61;
	public static final int UPDATE_DEBIAN_SQL_TODB = 62;
	
	public static final int DATA_UPTO_DATE = 1010;
	public static final int UPDATE_SUCCESS = 1100;
	

	public static final int SCHEMA_CHANGED = 2000;
	public static final int LOCAL_DB_CORRUPT = 2010;
	public static final int XML_CORRUPT = 2020;
	public static final int FAILED_DB_UPDATE = 2030;
	public static final int CONNECTION_FAILED = 2040;
	public static final int DOWNLOAD_FAILED = 2050;
	

	
	/**
	 * Only the band matters, so any new code must sit in the right range. For example,
	 * UPDATE_SUCCESS (1100) is not below 1000 but is below 2000, so it yields "success". Negative
	 * values yield "processing".
	 */
	public static String statusType(int statusValue){
		if(statusValue < 1000){
			return "processing";
		}else if(statusValue < 2000){
			return "success";
		}else{
			return "failed";
		}
	}
	
}
