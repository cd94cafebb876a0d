/*
 * Creates the named runtime objects listed in conf/runtime.properties and keeps them in static
 * maps. Each value gives a class name and, optionally, a polling interval in minutes. Runtimes
 * with an interval are scheduled on one shared timer and first restored from their stored data.
 * execute and getInfo query local runtimes by key, collectInfo asks other servers for the same
 * details over HTTP, and audit forwards a message to the cluster address saved by initialize.
 */
package com.adventnet.wms.servercommon.runtime;

import com.adventnet.wms.common.HttpConnection;
import com.adventnet.wms.servercommon.ServerUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;
import java.util.logging.Logger;

public class RuntimeAdmin
{
	private static Logger logger = Logger.getLogger(RuntimeAdmin.class.getName());
	
    private static String runtimeConf;
    private static HashMap<String, WmsRuntime> runtimeMap = new HashMap<String, WmsRuntime>();
    private static HashMap<String, WmsRuntime> periodicruntimeMap = new HashMap<String, WmsRuntime>();
	private static Timer profiler=new Timer("WmsRuntimeProfiler");
	private static String clusterIP;
	
	public static boolean initialize(String clusterip)
		{ return initialize(clusterip,null); }
	
	public static boolean initialize(String clusterip,String serverhome)
	{
		try
		{
			if(serverhome == null) {
				// With no server home given, ServerUtil.serverHome is used; the rest of the path
				// is the same in both branches.
				runtimeConf = ServerUtil.serverHome+File.separator+"conf"+File.separator+"runtime.properties";
			}
			else {
				runtimeConf = serverhome+File.separator+"conf"+File.separator+"runtime.properties";
			}
			Properties rconf = ServerUtil.getProperties(runtimeConf);
			clusterIP = clusterip;
			
			long intdiff=0;
			
			Enumeration e = rconf.keys();
			while(e.hasMoreElements())
			{
				String rkey=(String)e.nextElement(); 
				// A value such as Foo,5 splits into a class name and an interval in minutes. With
				// one part the runtime can only be queried, and with more than two parts it is
				// registered but not scheduled.
				String rvalue[]=((String)rconf.get(rkey)).split(",");
				
				// The class needs a no-argument constructor and must extend WmsRuntime. Any
				// failure here stops the loop, and initialize returns false, although runtimes
				// added so far stay in the maps.
				WmsRuntime wrt=(WmsRuntime)Class.forName(rvalue[0]).newInstance();
				wrt.setName(rkey);
				
				runtimeMap.put(rkey, wrt);
				if(rvalue.length == 2)
				{
					periodicruntimeMap.put(rkey, wrt);
					
					// Converts minutes to milliseconds, so 5 becomes 300000 ms. The first periodic
					// runtime starts after one interval, the next after interval+10000, and so on,
					// so their first runs are staggered.
					long interval=Long.parseLong(rvalue[1])*60*1000;
					profiler.scheduleAtFixedRate(wrt, interval+intdiff, interval);
					intdiff+=10000;
				}
			}
			// run() is called directly, so stored data is loaded on the calling thread before
			// initialize returns.
			new Thread(new DataLoader(),"runtime-dataloader").run();
			
			logger.info("WmsRuntime initialized successfully");
			return(true);
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
			logger.info("unable to initialize WmsRuntime");
		}
		return(false);
	}

	/**
	 * Returns the info of the named runtime, or an empty table on failure
	 */
	public static Hashtable execute(String rkey, Hashtable params)
	{
		Hashtable rhash= new Hashtable();
		try
		{
			// An unknown key makes get return null and the call throw; the exception is ignored,
			// so the caller receives the empty table.
			rhash = runtimeMap.get(rkey).getInfo(params);
		}
		catch (Exception e) { }
		
		return rhash;
	}
	/**
	 * Accepts the rkey with their dependent parameters and 
	 * appends the values for the rkey
	 */
	public static Hashtable getInfo(Hashtable rkeys)
	{
		Hashtable<String,Object> retval = new Hashtable<String,Object>();
		
		// Each key names a runtime and maps to its parameter table. The result maps the same key
		// to that runtime's info, or to an empty table when the runtime is unknown or fails.
		Enumeration e = rkeys.keys();
		while(e.hasMoreElements())
		{
			String rkey = (String)e.nextElement();
			try
			{
				Hashtable<String,Object> params = (Hashtable<String,Object>)rkeys.get(rkey);
				Hashtable<String,Object> rhash = (Hashtable<String,Object>)runtimeMap.get(rkey).getInfo(params);
				retval.put(rkey, rhash);
			}
			catch(Exception exp)
			{
				retval.put(rkey, new Hashtable<String,Object>());
			}
		}
		return retval;
	}
	
	/**
	 * Collects the additional details from different servers 
	 */
	@SuppressWarnings("unchecked")
	public static Hashtable collectInfo(Hashtable wmenus,Hashtable rkeys)
	{
		HttpConnection con;
		Hashtable retHash = new Hashtable();
		// Only the keys of wmenus are used, each as the host part of the /runtime URL. Servers
		// that fail are logged and left out, so the result may have fewer entries than wmenus.
		Enumeration e = wmenus.keys();
		while(e.hasMoreElements())
		{
			String wnet = (String)e.nextElement();
			try
			{
				con = new HttpConnection("http://"+wnet+"/runtime");
				con.addParameter("opr", "getinfo");
				con.addParameter("details", rkeys);

				Hashtable<String,Object> retval = (Hashtable) con.doGet();
				retHash.put(wnet, retval);
			}
			catch(Exception exp)
			{
				logger.info("unable to collect info from "+wnet+" details "+rkeys+""+exp.getMessage());
			}
		}
		return retHash;		
	}
	
	public static void audit(String msg)
	{
		try
		{
			// Uses the clusterIP stored by initialize; a failed send is only logged.
			HttpConnection con = new HttpConnection("http://"+clusterIP+"/runtime");
			con.addParameter("opr", "audit");
			con.addParameter("msg", msg);
			con.doGet();
		}
		catch(Exception e){
			logger.info("unable to log the message "+ msg + " details " + e.getMessage());
		}
	}
    /**
     * Calls loadFromStore on each periodic runtime; an exception from one stops loading for the
     * rest.
     */
    static class DataLoader implements Runnable
    {
        public void run()
        {
            try
            {
               Iterator it = periodicruntimeMap.keySet().iterator();
			   while(it.hasNext())
			   {
                    String name =  (String) it.next();
                    WmsRuntime wrt = periodicruntimeMap.get(name);
                    wrt.loadFromStore();
			   }
            }
            catch(Exception exp)
            {
                exp.printStackTrace();
            }
        }
    }
}
