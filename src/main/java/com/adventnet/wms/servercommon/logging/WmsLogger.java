/*
 * Sends log, update and audit messages as events over HTTP to a cluster address. Call initialize
 * first, because every send builds its URL from the address it stores. Audit levels put a numeric
 * code in front of the message and send it with type audit.
 */
package com.adventnet.wms.servercommon.logging;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.common.WmsEvent;
import com.adventnet.wms.servercommon.ServerUtil;

public class WmsLogger
{
	private static String clusterip=null;
	public static boolean initialize(String clusterip)
	{
		WmsLogger.clusterip=clusterip;
		return true;
	}

	public static void log(String msg)
	{
		notifylog(msg,"log");
	}

	public static void updatelog(String msg)
	{
		notifylog(msg,"update");
	}

	public static void audit(String msg)
	{
		Audit.info(msg);
	}
    static public class Audit
    {
        public static void info(String msg)
        {
           notifylog("800|"+msg,"audit");
        }
        public static void warning(String msg)
        {
            notifylog("900|"+msg,"audit");
        }

        public static void severe(String msg)
        {
            notifylog("1000|"+msg,"audit");
        }
    }
	/**
	 * Builds a gridlog.log event holding the message, its type and this server's IP, then posts it
	 * to /gridlog. Any failure is printed and not rethrown.
	 */
	private static void notifylog(String msg,String type)
	{
		try
		{
			WmsEvent logevt=new WmsEvent();
			logevt.setOpr("gridlog.log");
			logevt.putData("msg",msg);
			logevt.putData("type",type);
			logevt.putData("ip",ServerUtil.getServerIP()+"");
			HttpConnection con=new HttpConnection("http://"+clusterip+"/gridlog");
			con.addParameter("event",logevt);
			con.doPost();
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
	}
}
