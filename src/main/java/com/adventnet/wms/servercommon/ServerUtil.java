/*
 * Static helpers for the server: log and data directories from system properties, the local IP
 * looked up once at class load, properties loading, human-readable time, duration, size, count and
 * percentage text, and IPv4 to number conversion with a range check.
 */
package com.adventnet.wms.servercommon;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;

/**
 *     Util class for wms common libs
 */


public class ServerUtil
{



     private static Logger logger = Logger.getLogger(com.adventnet.wms.servercommon.ServerUtil.class.getName());
     public static final String serverHome = System.getProperty("server.home");
     
     public static String dataHome;
     public static String logHome;
     
     static{
			// Uses wmslog.home when set, otherwise a wmslogs folder under server.home; the result
			// always ends with a separator.
			String str1=System.getProperty("wmslog.home");
			if(str1==null ){
				  logHome=serverHome+File.separator+"wmslogs"+File.separator;
			}else{
				  logHome=System.getProperty("wmslog.home")+File.separator;
			}
		
			// Same rule for the data folder: wmsdata.home when set, otherwise wmsdata under
			// server.home.
			String str2=System.getProperty("wmsdata.home");
			if(str2==null){
				dataHome=serverHome+File.separator+"wmsdata"+File.separator;
			}else{
				dataHome=System.getProperty("wmsdata.home")+File.separator;
			}  
	}

     private static String serverIP=null;
     
     static{
		try{
			// Resolved once at class load; stays null if the lookup throws.
			serverIP = InetAddress.getLocalHost().getHostAddress();
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}
     

     /**
      * Returns null on any failure, such as a missing or unreadable file, so callers must check
      * for null.
      */
     public static Properties getProperties(String propsFile)
     {
          try
          {
           logger.fine("Loading props "+propsFile);
           Properties props = new Properties();
           try (FileInputStream fis = new FileInputStream(propsFile)) {
                props.load(fis);
           }
           return props;
          }
          catch(Exception exp)
          {
               logger.severe("Unable to load conf file "+propsFile);
               return null;
          }
     }



     /**
      *     Converts Date into String format 
      *     @param datelong date in long
      *     @return returns date in String format
      */

     public static String getTimeFormat(long datelong)
     {
          // Zero gives an empty string; the pattern uses a 12-hour clock with an AM/PM marker.
          if(datelong == 0)
          {
               return "";
          }
          SimpleDateFormat dateformat = new SimpleDateFormat ("dd-MM-yyyy hh:mm a");
          return (dateformat.format(new Date(datelong)));
     }
     
     public static String getDuration(long time){
		String timestr=null;
		DecimalFormat numformat = new DecimalFormat("#.##");
		// Picks the largest unit strictly exceeded, so exactly 60000 gives "60 Seconds"; the long
		// division first truncates, then the float division gives a fraction, e.g. 90000 becomes
		// 90000*60/60000 = 90, then 90/60f = 1.5 Minutes.
		if(time>86400000){
			timestr=numformat.format(time*24/86400000/24f)+" Days";
		}else if(time>3600000){
			timestr=numformat.format(time*60/3600000/60f)+" Hours";
		}else if(time>60000){
			timestr=numformat.format(time*60/60000/60f)+" Minutes";
		}else if(time>1000){
			timestr=numformat.format(time*1000/1000/1000f)+" Seconds";
		}else{
			timestr=time +" Millis";
		}
		return timestr;
	}
     
     public static String getMemSize(long sizeInBytes){
		String size=null;
		// Multiplying by 100 before the long division keeps two truncated decimals, e.g. 1536
		// bytes gives 153600/1024 = 150, then 1.5 KB; the float prints as is, so 2048 gives "2.0
		// KB".
		if(sizeInBytes>1099511627776l){ //TB
			size=sizeInBytes*100/1099511627776l/100f +" TB";
		}else if(sizeInBytes>1073741824l){ //GB
			size=sizeInBytes*100/1073741824l/100f+" GB";
		}else if(sizeInBytes>1048576l){ //MB
			size=sizeInBytes*100/1048576l/100f+" MB";
		}else if(sizeInBytes>1024l){ //KB
			size=sizeInBytes*100/1024l/100f+" KB";
		}else{
			size=sizeInBytes+" Bytes";
		}
		return size;
	}
	
	/**
	 * Same scheme in powers of 1000, e.g. 2500 gives 250000/1000 = 250, then 2.5 K.
	 */
	public static String getCountSize(long count){
		String size=null;
		if(count>1000000000l){ 
			size=count*100/1000000000l/100f +" B";
		}else if(count>1000000l){ 
			size=count*100/1000000l/100f+" M";
		}else if(count>1000l){ 
			size=count*100/1000l/100f+" K";
		}else{
			size=count+"";
		}
		return size;
	}
	
	public static String getPercentage(long value, long total){
		// Truncates to two decimals, e.g. 1 of 3 gives 10000/3 = 3333, then 33.33; a total of zero
		// throws ArithmeticException.
		return ((value*10000/total)/100f)+"";
	}

    /**
     * get Server IP
     * @return Server IP address
     */
    public static String getServerIP(){
		return serverIP;
	}

	/**
	 * Gets IP from wnetid and split it
	 * @param wnet wnetid
	 * @return IP from wnetid
	 */

	public static String getIP(String wnet){
		// Returns the text before the first colon, or the whole string when there is none.
		return wnet.split(":")[0];
	}

	public static boolean isIPInRange(String ip, String startip, String endip){
		long ipl = IP_LONG(ip);
		long startipl = IP_LONG(startip);
		long endipl = IP_LONG(endip);
		// Both bounds are inclusive.
		return (ipl <= endipl && ipl >= startipl)?true:false;
	}

	/**
	 * Converts IP to long
	 * @param address IP address in String format
	 * @return IP value in long
	 */
	public static long IP_LONG(String address) {
		long laddr=0l;
		String[] st = address.split("\\.");
		int[] addr = new int[4];
		// Needs at least four dot-separated decimal parts; fewer throw, and parts after the fourth
		// are ignored.
		for(int i=0; i<4; i++){
			addr[i] = Integer.parseInt(st[i]);
		}
		for(int i=0; i<4; i++){
			laddr |= (((long)addr[i]) << (8*(3-i)));
		}
		return laddr;
	}
}
