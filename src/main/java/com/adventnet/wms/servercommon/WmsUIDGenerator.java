package com.adventnet.wms.servercommon;

import com.adventnet.wms.common.exception.WMSException;

import java.net.InetAddress;
import java.util.logging.Logger;

/***
 * UniqueID Generator
 * <p>
 * This implementation is clock-monotonic; only one occurrence of the same id will be generated  <p>
 */
public class WmsUIDGenerator {

	private static Logger logger = Logger.getLogger(WmsUIDGenerator.class.getName()); 
	private static long ipframe = -1;
	private static long timeseed = -1;
	private static long gridUID = -1;
	private static long seqCounter = 0;
	private static long timeslice = 1000; //Milliseconds
	private static long timefactor = 1; // Wait timefactor * timeslice millis
	
	/**
	 * Uses the last two octets of the local IPv4 address, so hosts sharing those octets can
	 * produce the same ids; a non-dotted address fails the split and is rethrown as WMSException.
	 */
	public static synchronized boolean initialize() throws WMSException {
		try {
			String ip = InetAddress.getLocalHost().getHostAddress();
			String sub[] = ip.split("\\.");
			ipframe = ((Long.parseLong(sub[2]) << 8 ) | Long.parseLong(sub[3])) << 44;
			setupSeed();
			return true;
		} catch (Exception exp) {
				throw new WMSException("Unable to initialize WmsUIDGenerator "+exp.getMessage());
		}
	}

	public static synchronized boolean initialize(long ts, long tf) throws WMSException {
		timeslice = ts;
		timefactor = tf;
		return initialize();
	}
	
	/**
	 * A new seed must be a different time slice from the previous one, otherwise ids would repeat;
	 * one wait of timefactor slices is tried before giving up.
	 */
	private static synchronized void setupSeed() throws WMSException{
		long ti = System.currentTimeMillis(); 
		ti = ti / timeslice; // Convert into timeslice units
		if(timeseed == ti) {
			try { 
				Thread.sleep(timefactor * timeslice);
			} catch (Exception exp) {}
			ti = System.currentTimeMillis(); 
			ti = ti / timeslice; // Convert into timeslice units
			if(timeseed == ti) { 
				logger.severe("timeseed is same");
				throw new WMSException("Unable to generate unique id");
			} 
		}
		timeseed = ti;
		//id =( TimeStamp 32Bits) + (IP 16Bits) + (Seq 12Bits)
		gridUID = ipframe | (timeseed & 0x0FFFFFFFFL) << 12;
		seqCounter = 0;
		logger.fine("New gridUID "+gridUID+" "+Long.toHexString(gridUID));
	}

	// Ensure only one occurrence of id
	protected synchronized static Long getUniqueId() throws WMSException {
		// Sequence stays at most 3001, under the 4095 the low 12 bits allow; past that a new slice
		// is taken, possibly sleeping.
		if(seqCounter > 3000){ // More than 3K per timeslice, if reached regenerate new
			setupSeed();
		} else {
			seqCounter++;
		}
		return new Long(gridUID + seqCounter);
	}

	public static void main(String arg[]) throws Exception {
	}

}
