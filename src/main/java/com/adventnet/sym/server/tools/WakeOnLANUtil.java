/*
 * Helpers for the wake-on-LAN tables and files. They record a resource in WakeOnNowResource and
 * copy a resource's MAC, IP, broadcast and subnet values from a ResourceMACIP result into
 * WakeOnResource. They also compute broadcast addresses from comma-separated IP and mask lists and
 * prepare a per-customer wol directory. The methods share no state beyond the lazily created
 * instance and the logger, and each reads or writes through the persistence layer on its own.
 * Database errors are logged rather than thrown.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;

import java.io.File;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WakeOnLANUtil {
	private static String sourceClass = WakeOnLANUtil.class.getSimpleName();
	private static Logger logger = Logger.getLogger("WakeonLanLogger");
	private static WakeOnLANUtil wolUtil = null;
	
	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static WakeOnLANUtil getInstance(){
		if(wolUtil == null){
			wolUtil = new WakeOnLANUtil();
		}
		return wolUtil;
	}
	
	public void updateWakeOnNowResourceTable(Long resourceID,DataObject resultDO){
		// An empty result records nothing for the resource.
		if(!resultDO.isEmpty()){
			addWakeOnNowResource(resourceID);
		}
	}
	
	public void addWakeOnNowResource(Long resourceId){
		String sourceMethod = String.format("%s::%s - ", sourceClass, "addWakeOnNowResource");
		try{
			Criteria cri = new Criteria(new Column("WakeOnNowResource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("WakeOnNowResource", cri);
			// Inserting only when no row exists keeps one row per resource, so repeat calls add
			// nothing.
			if(dataObject.isEmpty())
			{
				Row wakeOnNowResRow = new Row("WakeOnNowResource");
				wakeOnNowResRow.set("RESOURCE_ID",resourceId);
				dataObject.addRow(wakeOnNowResRow);
				logger.log(Level.FINEST, "{0}WakeOnNowResource row : {1}",new Object[]{sourceMethod, wakeOnNowResRow});
				SyMUtil.getPersistence().add(dataObject);					
			}
		}catch(DataAccessException ex){
			logger.log(Level.SEVERE, sourceMethod+"Exception while adding WakeOnNowResource row", ex);
		}
	}
	
	public void updateWakeOnResourceTable(Long resourceID,DataObject resultDO)
	{
		String sourceMethod = String.format("%s::%s - ", sourceClass, "updateWakeOnResourceTable");
	    String broadCastAddr = null;
		String ipAddress = null;
		String macAddress = null;
	    String subnetMask = null;
	    String subnetAddress = null;

		try{
			if(!resultDO.isEmpty())
			{
				Criteria crt = new Criteria(new Column("WakeOnResource", "RESOURCE_ID"),resourceID, QueryConstants.EQUAL);
				Persistence persistence = SyMUtil.getPersistence();
				DataObject wakeOnResourceDObj = persistence.get("WakeOnResource", crt);
				Iterator it = resultDO.getRows("ResourceMACIP");
				// Only the first ResourceMACIP row is used; any further rows are ignored.
				if(it.hasNext()){
					Row row = (Row) it.next();
					broadCastAddr    = (String) row.get("BROADCAST_ADDRESS");
					ipAddress    = (String) row.get("IP_ADDRESS");
					macAddress       = (String) row.get("MAC_ADDRESS");
					subnetMask       = (String) row.get("SUBNET_MASK");
					
					Row newRow;
					boolean isAddRow;
					// Upsert: a new row keyed by resourceID when none exists, otherwise the
					// existing WakeOnResource row is overwritten and updated.
					if(wakeOnResourceDObj.isEmpty()){
						newRow = new Row("WakeOnResource");
						newRow.set("RESOURCE_ID",resourceID);
						isAddRow = true;
					}else {
						newRow = wakeOnResourceDObj.getRow("WakeOnResource");
						isAddRow = false;
					}                                           
	
					newRow.set("BROADCAST_ADDRESS",broadCastAddr);
					newRow.set("IP_ADDRESS",ipAddress);
					newRow.set("MAC_ADDRESS",macAddress);
					// SUBNET_ADDRESS receives the subnet mask value unchanged.
					subnetAddress = subnetMask;
					newRow.set("SUBNET_ADDRESS", subnetAddress);
					if(isAddRow){
						wakeOnResourceDObj.addRow(newRow);
						persistence.add(wakeOnResourceDObj);
					}else {
						wakeOnResourceDObj.updateRow(newRow);
						persistence.update(wakeOnResourceDObj);
					}
					logger.log(Level.FINEST, "{0} -> WakeOnResource row : {1}", new Object[]{sourceMethod, newRow});
				}
			}
		}
		catch(DataAccessException ex) {
			logger.log(Level.WARNING,sourceMethod+" --> Exception while getting updateWakeOnResourceTable ",ex);
		}
	}
	public String calculateBroadcastAddress(String ipAddress,String subnetAddress) {
		String tempIP = ipAddress;
		String tempSubnetMsk = subnetAddress;
		String bcAddr = "--";
		if (tempIP != null && tempSubnetMsk != null && !tempIP.equals("--") && !tempSubnetMsk.equals("--")){
			String[] ipAddressArray = tempIP.split(",");
			String[] subnetMaskArray = tempSubnetMsk.split(",");
			for (int i = 0; i < subnetMaskArray.length && i < ipAddressArray.length; i++) {
				if(i==0){
					bcAddr ="";
				}else {
					bcAddr += ",";
				}
				String[] splitIP = ipAddressArray[i].split("\\.");// we get byte wise IP address
				String[] splitMsk = subnetMaskArray[i].split("\\.");// we get byte wise subnetMask
				try {
					for (int cnt = 0; cnt < splitIP.length; cnt++) {
						// Integer.decode also accepts hex such as 0xFF and reads a leading zero as
						// octal, so "010" becomes 8.
						int tempBuff = 255 - Integer.decode(splitMsk[cnt])
								.intValue();// inverting the subnet address
						int tempAddr = tempBuff | Integer.decode(splitIP[cnt]).intValue();// OR
						// operation
						if (cnt > 0) {
							bcAddr += "." + tempAddr;
						} else {
							bcAddr += tempAddr;
						}
					}
				} catch (NumberFormatException e) {
					// A non-numeric octet replaces the whole accumulated result with "--".
					bcAddr = "--";
					logger.log(Level.WARNING, "Exception in getting subnet addr from inv tables ->"+tempIP, e);
				}
			}
		}
		return bcAddr;
	}
	
	/**
	 * Returns the customer's client data directory with a wol folder and trailing separator
	 * appended, and creates the folder if it is absent. On an exception it returns "" if the data
	 * directory lookup failed, or the built path if the existence check or creation failed.
	 */
	public String getWOLClientPath(Long custId){
		String baseDir = "";
		try{
			baseDir = DCMetaDataUtil.getInstance().getClientDataDir(custId);
			String fs = File.separator;
			baseDir = baseDir + fs + "wol" + fs;
			if(!ApiFactory.getFileAccessAPI().isFileExists(baseDir)){
				ApiFactory.getFileAccessAPI().createDirectory(baseDir);
			} 
			return baseDir;
		}catch(Exception ex){
			logger.log(Level.WARNING, "WakeOnLANUtil::getWOLClientPath -> Exception occured getting wol xml log directory :",ex);
		}
		return baseDir;
	}
}
