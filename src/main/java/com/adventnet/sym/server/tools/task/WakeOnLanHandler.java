/*
 * Drives Wake-on-LAN work for a batch of resources as a status machine held in each row's
 * WOL_STATUS column of the configured table. The run loop asks the shared resource container for
 * one row at a time, checking statuses in a fixed priority order. For each row it sends a magic
 * packet, a multicast magic packet or a ping, then hands the next status back and restarts from
 * the top. Targets come from the WakeOnResource rows of the supplied data object as a
 * "first,second" string, where the second field is the ping or packet target and the first is the
 * MAC for packet sends. Ping steps only pick rows whose status time is at least postPingDelay old,
 * and when nothing is ready the thread waits on the container until work is due or none is left.
 */
package com.adventnet.sym.server.tools.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.tools.WakeOn;
import com.adventnet.sym.winaccess.RunCmd;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class WakeOnLanHandler implements Runnable {
	
	private Logger logger =Logger.getLogger(WakeOnLanHandler.class.getName()); 
    
	/**
	 * Replaced by the constructor's argument; every criteria built in run uses this table name.
	 */
	private String tableName = "WakeOnTaskResourceRel";
        
	private DataObject wakeOnResource;
	private SharedResourceContainer resourceContainer;
	/**
	 * Milliseconds a row must stay in a packet-sent status before it is pinged; run subtracts it
	 * from the current time to form compareTime.
	 */
	private long postPingDelay;
	/**
	 * The default is replaced by the constructor's port argument, which is used for both unicast
	 * and multicast sends.
	 */
	private int magicPacketPort = 7;
	/**
	 * When true, scheduled rows skip the unicast packet and go straight to WAKE_UP_FAILED, which
	 * the loop handles by multicasting.
	 */
	private boolean multicastOnly = false;
	
	/**
	 * Optional map from resource id to target IP; when present, non-multicast addresses take their
	 * IP from here instead of the IP_ADDRESS column.
	 */
	Hashtable resolveIP = null;
	
	/**
	 * Status path in run: SCHEDULED, then SLEEPING, then MAGIC_PACKET_SEND_SUCCESS, whose ping
	 * gives WAKE_UP_SUCCESS or WAKE_UP_FAILED; WAKE_UP_FAILED is multicast to
	 * MAGIC_PACKET_MULTICAST_SUCCESS, whose ping gives WAKE_UP_SUCCESS or WAKE_UP_FAILED2.
	 */
	private static final int SCHEDULED = 1;
	private static final int SLEEPING = 2;
	private static final int ADDRESS_NOT_FOUND = 3;
	private static final int RUNNING = 4;
	private static final int MAGIC_PACKET_SEND_SUCCESS = 5;
	private static final int MAGIC_PACKET_SEND_FAILED = 6;
	private static final int WAKE_UP_SUCCESS = 7;
	private static final int WAKE_UP_FAILED =8;
	private static final int MAGIC_PACKET_MULTICAST_SUCCESS =9;
	private static final int WAKE_UP_FAILED2 = 10; 
	
	
	/**
	 * Only stores its arguments; no work happens until run executes, and port and tableName
	 * replace the field defaults.
	 */
	public WakeOnLanHandler(DataObject wakeOnResource,SharedResourceContainer resourceContainer,long postPingDelay,boolean multicastOnly,Hashtable resolveIP,int port,String tableName)
	{
		this.wakeOnResource=wakeOnResource;
		this.resourceContainer=resourceContainer;
		this.postPingDelay=postPingDelay;
		this.multicastOnly = multicastOnly;
		this.resolveIP = resolveIP;
        this.magicPacketPort = port;
        this.tableName = tableName;
	}
	
	private boolean execPing(String host) {
		logger.log(Level.FINE,"Sending ping request to "+host);
		String locale = System.getProperty("user.language");
		Boolean result = Boolean.FALSE;
		logger.log(Level.INFO,"using cmd line ping because of Locale is :"+System.getProperty("user.language"));
		// The flags ask the Windows ping tool for a single echo request with a 5000 ms timeout.
		String cmd = new String("ping -n 1 -w 5000 "+host);
		RunCmd runc = new RunCmd(cmd);
		runc.start();
		// Polls in 100 ms steps until the RunCmd thread sets finished, so this method blocks for
		// the whole ping.
		while (true) {
			try {
				Thread.sleep(100);
			}catch(Exception e) {}
			if (runc.finished) {
				break;
			}
		}
		String reply;
		logger.log(Level.FINE,"Ping replay : "+runc.stdout.toString());
		if (runc.result && (runc.exitValue == 0)) {
	   		// Success needs a successful run, exit code 0 and both reply markers in stdout; an
	   		// exit code of 0 alone is not enough.
	   		if (((reply = runc.stdout.toString()).indexOf("Reply from") != -1) && ( reply.indexOf("bytes=") != -1)) {
	   			result=Boolean.TRUE;
	   		}
	   	}
	   	else {
	   		result = Boolean.FALSE;
	   	}
	    
	    // The matched markers are English ping output, so on another locale a reachable host can
	    // fail the check; InetAddress.isReachable with a 10000 ms timeout then decides, and any
	    // exception counts as unreachable.
	    if (result == false && !(locale.equalsIgnoreCase("en"))) {
	    	try{
	    		logger.log(Level.INFO,"using java ping because of Locale is :"+System.getProperty("user.language"));
				InetAddress iaddr = InetAddress.getByName(host);
				boolean status = iaddr.isReachable(10000);
				result=new Boolean(status);
	    	}catch(Exception ee){
	    		logger.log(Level.INFO,"Exception throw from InetAddress isReachable method for the host is "+host+" Exception details :",ee);
	    		result = Boolean.FALSE;
	    	}
    	}
		return result.booleanValue();
	}
	

	/**
	 * Builds a two-field string from the resource's IP_ADDRESS column with a fixed first field, so
	 * the whole column value lands where sendPing reads its target. Returns null when the column
	 * is null or "--". If the lookup throws, the initial empty string is returned, which run
	 * treats as an address found.
	 */
	private String getIPaddressOnly(Row row)
	{
		String ret="";
		try {		
			Long resourceId =(Long) row.get("RESOURCE_ID");
			Row r = wakeOnResource.getRow("WakeOnResource",new Criteria(Column.getColumn("WakeOnResource", "RESOURCE_ID"),resourceId,QueryConstants.EQUAL)); 
			String ipAdd = (String) r.get("IP_ADDRESS");
			if(ipAdd!=null && !ipAdd.equals("--"))
			{
				ret = "xxxxxxxxx"+","+ipAdd; 				
			}
			else
			{
				logger.log(Level.FINE,"No IP entry found.............");
				ret = null;
			}
		}catch(Exception e)
		{
			logger.log(Level.WARNING,"Exception occoured while getting IP from WakeOnResource",e);
			
		}
		return ret;
	}
	
	
	/**
	 * Returns "MAC,target", where the target is BROADCAST_ADDRESS when multicast is true, and
	 * otherwise the resolveIP entry or the first IPv4 in IP_ADDRESS. A missing MAC, broadcast
	 * address or usable IP (null or "--") gives null, which run turns into ADDRESS_NOT_FOUND; on
	 * an exception it returns whatever ret held at that point.
	 */
	private String getAddress(Row row,boolean multicast)
	{
		String ret = null;
		logger.log(Level.FINE,"Getting address...............");
		try
		{
			Long resourceId =(Long) row.get("RESOURCE_ID");
			Row r = wakeOnResource.getRow("WakeOnResource",new Criteria(Column.getColumn("WakeOnResource", "RESOURCE_ID"),resourceId,QueryConstants.EQUAL)); 
			String mac = (String) r.get("MAC_ADDRESS");
			if(mac!=null && !mac.equals("--"))
			{
				ret = mac+",";
				if(multicast)
				{
					String subnet = (String) r.get("BROADCAST_ADDRESS");
					if(subnet!=null && !subnet.equals("--"))
					{
						ret+=subnet;
					}
					else
					{
						logger.log(Level.FINE,"No subnet entry found...............");
						ret = null;
					}
				}
				else
				{
					if(resolveIP != null)
					{
						// String concatenation turns a missing map entry into the text "null", so
						// a resource absent from resolveIP yields "MAC,null" rather than a null
						// result.
						ret+=resolveIP.get(resourceId);
						logger.log(Level.FINE,"Retrived IP : "+resolveIP.get(resourceId)+" resourceId : "+resourceId);
					}
					else
					{					
						String ipAdd = (String) r.get("IP_ADDRESS");
						if(ipAdd!=null && !ipAdd.equals("--"))
						{
							String[] ipAddArray = ipAdd.split(",");
							for(int i=0;i<ipAddArray.length;i++)
							{
								String  temp = ipAddArray[i];
								String ipAddPattern = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
					          		+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
					         		+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
					         		+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
								Pattern ipPattern = null;
						       	ipPattern = Pattern.compile(ipAddPattern);
						       	if(ipPattern.matcher(temp).matches())
						       	{									
						       		// If no entry matches, the loop ends and null is returned.
						       		ret=ret+temp;
						       		return ret;
						       	}
							}
							logger.log(Level.FINE,"No valid ip address entry found.............");
							ret = null;
						}
						else
						{
							logger.log(Level.FINE,"No ip address entry found.............");
							ret = null;
						}
					}
				}
			}
			else
			{
				logger.log(Level.FINE,"No mac address entry found.............");
				ret = null;
			}
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Exception in getAddress ",e);
		}
		return ret;
	}
	
	
	public void run()
	{
		boolean resourceNotEmpty =true;		
		Criteria c1,c2,c3;
		Row row;
		Criteria c;
		long compareTime=0;
		int loops =0;
		logger.log(Level.FINE,"Inside wolWork...");
		try
		{			
			// Statuses that still have work pending, which resourceLeft and waitForPing use to
			// decide whether to loop and how long to sleep. ADDRESS_NOT_FOUND,
			// MAGIC_PACKET_SEND_FAILED, WAKE_UP_SUCCESS and WAKE_UP_FAILED2 are absent, so rows
			// reaching them are finished.
			Integer[] statusList = new Integer[5];
			statusList[0] = new Integer(SCHEDULED);
			statusList[1] = new Integer(SLEEPING);
			statusList[2] = new Integer(MAGIC_PACKET_SEND_SUCCESS);
			statusList[3] = new Integer(WAKE_UP_FAILED);
			statusList[4] = new Integer(MAGIC_PACKET_MULTICAST_SUCCESS);
			
			
			// Each handled row ends in continue, so checks restart from the top and later stages
			// win over earlier ones. The loop stops when the container reports no pending status
			// or continueThread returns false.
			while (resourceNotEmpty && SharedResourceContainer.continueThread())
			{
				// Rows whose STATUS_UPDATE_TIME is at or before this value are due for a ping;
				// with a current time of 100000 and a delay of 60000 the cutoff is 40000.
				compareTime = System.currentTimeMillis()-postPingDelay;		
				logger.log(Level.FINE,"Current time : "+System.currentTimeMillis()+" compareTime : "+compareTime);				
				//magic packet multicast
				c1 = new Criteria(Column.getColumn(tableName,"WOL_STATUS"),new Integer(MAGIC_PACKET_MULTICAST_SUCCESS),QueryConstants.EQUAL);		
				c2 = new Criteria(Column.getColumn(tableName, "STATUS_UPDATE_TIME"),new Long(compareTime),QueryConstants.LESS_EQUAL);
				// Rows carrying -1 as their update time never qualify for this ping.
				c3 = new Criteria(Column.getColumn(tableName, "STATUS_UPDATE_TIME"),new Long(-1),QueryConstants.NOT_EQUAL);
				c = c1.and(c2.and(c3));
				//criteria ends for magic packet multicast
				logger.log(Level.FINE,c.toString());
				// Called with criteria and true it yields a matching row or null; the later calls
				// with null criteria, the changed row and false hand the new status back to the
				// container.
				row = resourceContainer.checkResource(c,null,true);
				if(row!=null)
				{
					logger.log(Level.INFO,"==================> (after magic packet multicast) going to perform postPing...");
					// The check after a multicast still pings the unicast IP, not the broadcast
					// address.
					String address = getAddress(row,false);
					if(address==null)
					{
						logger.log(Level.INFO,"(after magic packet multicast) address sting found empty.....");
						row.set("WOL_STATUS", new Integer(ADDRESS_NOT_FOUND));
						resourceContainer.checkResource(null,row,false);
						continue;
					}
					else
					{
						if(sendPing(address))
						{
							logger.log(Level.INFO,"(after magic packet multicast) post ping response received...");
							row.set("WOL_STATUS", new Integer(WAKE_UP_SUCCESS));
							resourceContainer.checkResource(null,row,false);
							continue;
						}
						else
						{
							logger.log(Level.INFO,"(after magic packet multicast) post ping response not received...");
							// WAKE_UP_FAILED2 is not in statusList and no branch selects it, so
							// within this loop a resource is multicast at most once.
							row.set("WOL_STATUS", new Integer(WAKE_UP_FAILED2));
							resourceContainer.checkResource(null,row,false);
							continue;
						}
					}
				}

				// WAKE_UP_FAILED rows have no time condition, so the multicast to the broadcast
				// address from getAddress(row, true) follows on the next pass.
				c1 = new Criteria(Column.getColumn(tableName,"WOL_STATUS"),new Integer(WAKE_UP_FAILED),QueryConstants.EQUAL);		
				c = c1;
				logger.log(Level.FINE,c.toString());
				row = resourceContainer.checkResource(c,null,true);							
				if(row!=null)
				{
					logger.log(Level.INFO,"==================> going to multicast magic packet...");
					String address = getAddress(row,true);
					if(address==null)
					{
						logger.log(Level.INFO,"address sting found empty...");
						row.set("WOL_STATUS", new Integer(ADDRESS_NOT_FOUND));
						resourceContainer.checkResource(null,row,false);
						continue;
					}
					else
					{
						if(sendMagicPacket(address))
						{
							logger.log(Level.INFO,"multicasting magic packet success...");
							row.set("WOL_STATUS", new Integer(MAGIC_PACKET_MULTICAST_SUCCESS));
							resourceContainer.checkResource(null,row,false);
							continue;
						}
						else
						{
							logger.log(Level.INFO,"multicasting magic packet failed...");
							row.set("WOL_STATUS", new Integer(MAGIC_PACKET_SEND_FAILED));
							resourceContainer.checkResource(null,row,false);
							continue;
						}
					}
				}

				//after magic packet
				//criteria for post ping after magic packet
				c1 = new Criteria(Column.getColumn(tableName,"WOL_STATUS"),new Integer(MAGIC_PACKET_SEND_SUCCESS),QueryConstants.EQUAL);
				//after a given time
				c2 = new Criteria(Column.getColumn(tableName, "STATUS_UPDATE_TIME"),new Long(compareTime),QueryConstants.LESS_EQUAL);
				c3 = new Criteria(Column.getColumn(tableName, "STATUS_UPDATE_TIME"),new Long(-1),QueryConstants.NOT_EQUAL);
				c = c1.and(c2.and(c3));
				logger.log(Level.FINE,c.toString());
				row = resourceContainer.checkResource(c,null,true);
				if(row!=null)
				{
					logger.log(Level.INFO,"==================> going to perform postPing...");
					String address = getAddress(row,false);
					if(address==null)
					{
						logger.log(Level.INFO,"address sting found empty...");
						row.set("WOL_STATUS", new Integer(ADDRESS_NOT_FOUND));
						resourceContainer.checkResource(null,row,false);
						continue;
					}
					else
					{
						if(sendPing(address))
						{
							logger.log(Level.INFO,"post ping response received...");
							row.set("WOL_STATUS", new Integer(WAKE_UP_SUCCESS));
							resourceContainer.checkResource(null,row,false);
							continue;
						}
						else
						{
							logger.log(Level.INFO,"post ping response not received...");
							// Failing here moves the row to WAKE_UP_FAILED, the input of the
							// multicast branch above.
							row.set("WOL_STATUS", new Integer(WAKE_UP_FAILED));
							resourceContainer.checkResource(null,row,false);
							continue;
						}
					}
				}

				//before magic packet
				//criteria for magic packet send
				c1 = new Criteria(Column.getColumn(tableName,"WOL_STATUS"),new Integer(SLEEPING),QueryConstants.EQUAL);
				c = c1;
				logger.log(Level.FINE,c.toString());
				// Sleeping rows get a unicast magic packet to their MAC and IP; success starts the
				// postPingDelay wait before the ping branch above accepts them.
				row = resourceContainer.checkResource(c,null,true);							
				if(row!=null)
				{
					logger.log(Level.INFO,"==================> going to send magic packet...");
					String address = getAddress(row,false);
					if(address==null)
					{
						logger.log(Level.INFO,"address sting found empty...");
						row.set("WOL_STATUS", new Integer(ADDRESS_NOT_FOUND));
						resourceContainer.checkResource(null,row,false);
						continue;
					}
					else
					{
						if(sendMagicPacket(address))
						{
							logger.log(Level.INFO,"sending magic packet success...");
							row.set("WOL_STATUS", new Integer(MAGIC_PACKET_SEND_SUCCESS));
							resourceContainer.checkResource(null,row,false);
							continue;
						}
						else
						{
							logger.log(Level.INFO,"sending magic packet failed...");
							row.set("WOL_STATUS", new Integer(MAGIC_PACKET_SEND_FAILED));
							resourceContainer.checkResource(null,row,false);
							continue;
						}
					}
				}
				//criteria for magic packet send ends
				//criteria for preping
				c1 = new Criteria(Column.getColumn(tableName,"WOL_STATUS"),new Integer(SCHEDULED),QueryConstants.EQUAL);
				c = c1;
				logger.log(Level.FINE,c.toString());
				row = resourceContainer.checkResource(c,null,true);
				if(row!=null)
				{
					logger.log(Level.INFO,"==================> going to pre ping........");
					// Scheduled rows only need an IP entry here; no ping is sent, and a found
					// address moves the row straight on.
					String address = getIPaddressOnly(row);
					if(address==null)
					{
						logger.log(Level.INFO,"address sting found empty...");
						row.set("WOL_STATUS", new Integer(ADDRESS_NOT_FOUND));
						resourceContainer.checkResource(null,row,false);
						continue;
					}
					else
					{
						logger.log(Level.INFO,"no pre ping replay received...");
						// Without multicastOnly the row goes to SLEEPING for the unicast branch;
						// with it, the row goes to WAKE_UP_FAILED so the next pass multicasts.
						if(!multicastOnly)
						{
							row.set("WOL_STATUS", new Integer(SLEEPING));
							continue;
						}
						else
						{
							row.set("WOL_STATUS", new Integer(WAKE_UP_FAILED));
							resourceContainer.checkResource(null,row,false);
							continue;
						}						
					}
				}
				//criteria for preping ends
				if(resourceContainer.resourceLeft(statusList))
				{
					logger.log(Level.FINE,"***********************************Continue*********************************");
					long temp = resourceContainer.waitForPing(statusList);			
					// Reached only when no row was ready. The wait is the value from waitForPing
					// minus compareTime, so 55000 against 40000 waits 15000 ms; zero or less falls
					// back to 1000 ms so the loop does not spin.
					long waitAccessTime = temp-compareTime;
					if(waitAccessTime>0)
					{
						logger.log(Level.INFO,"wating for : "+waitAccessTime+" (work needs to be done after this time only)");
						resourceContainer.waitForResource(waitAccessTime);						
					}
					else
					{
						logger.log(Level.FINE,"waiting for 1000ms ");		
						resourceContainer.waitForResource(1000L);	
					}
				}				
				else
				{
					resourceNotEmpty = false;
					// With nothing pending, the container's updateDb runs once before the thread
					// ends.
					resourceContainer.updateDb();
				}
			}
		}
		catch(Exception e)
		{
			// Any exception ends the whole loop and is logged only at FINE, including one thrown
			// by a malformed address string.
			logger.log(Level.FINE,"Exception occoured in wolWork ",e);
		}
	}
	
	/**
	 * Pings the second comma-separated field, which is the IP produced by getAddress or
	 * getIPaddressOnly; input without a comma throws ArrayIndexOutOfBoundsException.
	 */
	private boolean sendPing(String address)
	{
		logger.log(Level.FINE,"ping - address sting : "+address);
		String[] toSystemAddress = address.split(",");
		boolean response = execPing(toSystemAddress[1]);
		return response;
	}
	
	/**
	 * Passes the second field (IP or broadcast address), then the first (MAC), then the configured
	 * port to WakeOn.wakeUpSystem, and returns its result.
	 */
	private boolean sendMagicPacket(String address)
	{
		logger.log(Level.FINE,"magicpacket - address sting : "+address);
		String[] toSystemAddress = address.split(",");
		WakeOn wk = new WakeOn();		
		boolean response = wk.wakeUpSystem(toSystemAddress[1],toSystemAddress[0],magicPacketPort);
		return response;
	}
}
