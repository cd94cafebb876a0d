package com.adventnet.wms.common;

import java.util.logging.Logger;

/**
 * Class to encode and decode IP address to flat string values and vice-versa.
 */
public class IPUtil
{
	private static int radix = 29;

	private static Logger logger = Logger.getLogger(com.adventnet.wms.common.IPUtil.class.getName());

	/**
	 * Method to encode the given IP address string as flat string.
	 *
	 * Each part of the IP is padded to 3 digits, prefixed with "3" and the
	 * resulting number is written in base radix.
	 *
	 * @param ipstr IPv4 address of device.
	 * @return String Flat String equivalent of the given IP.
	 */
	public static String encode(String ipstr)
	{
		String ip = reformIP(ipstr);
		logger.fine("Given :: "+ ipstr + " Reformed IP " + ip);
		long l = Long.parseLong(ip);
		String encoded= Long.toString(l,radix);

		logger.fine("Given :: "+ipstr+" Encoded :: "+encoded);
		return encoded;
	}

	/**
	 * Method to decode the given flat string ip value as IP address string.
	 * 
	 * reverse of encode.
	 * 
	 * @param hash String Encoded flat value of an IP.
	 * @return String IPv4 address corresponding to the given stringified value.
	 */
	public static String decode(String hash)
	{ 
		// A decoded value always starts with the "3" added by reformIP. Only that first "3" is
		// removed, and the remaining digits are read back three at a time.
		String decoded = Long.valueOf(hash,radix)+"";
		decoded = decoded.replaceFirst("3","");
 		logger.fine("Hash :: "+ hash + " Decoded :: " + decoded);

 		StringBuffer decIP = new StringBuffer();
		 String tempdec = decoded.trim();
		 // Any tail shorter than three digits is dropped. A well-formed value therefore needs
		 // exactly 3 digits per part.
		 while(tempdec.length() >= 3) {
			 // Parsing as an int strips the zero padding, so "010" becomes 10.
			 decIP.append(Integer.parseInt(tempdec.substring(0,3)));
		    if(tempdec.length() > 3) {
			 	decIP.append(".");
			 }
			 tempdec = tempdec.substring(3,tempdec.length());  
		 }
		logger.fine("Hash :: "+ hash + " Return IP :: " + decIP.toString());
		return decIP.toString();
	}

	/**
	 * Method converts each valid yet abbreviated part of the IP to 3 digit length.
	 */
	public static String reformIP(String ip)
	{
		String[] s = ip.trim().split("\\.");
		StringBuffer sb = new StringBuffer();
		String temp;
		for(int i=0;i<s.length;i++)
		{
			temp = s[i];
			// Parts longer than three digits are kept as they are, which would shift every later
			// part on decode.
			while(temp.length()<3)
			{
				temp = "0"+temp;
			}
			sb.append(temp);
		}
		// The "3" prefix is what decode strips first. Both methods must agree on it.
		String reformedIP = "3"+sb.toString();
		return reformedIP;
	}
}
