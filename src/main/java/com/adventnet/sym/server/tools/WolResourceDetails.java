package com.adventnet.sym.server.tools;

/**
 * Each setter appends to a comma-separated list instead of replacing the value. Keep the calls to
 * the different setters in the same order so that positions line up, which
 * calculateBroadcastAddress relies on.
 */
public class WolResourceDetails   {
	
	String macAddress = "";
	String ipAddress = "";
	String broadcastAddress = "";
	String resourceId = "";
	String subnetMask = "";
	
	public void setIpAddress(String ipAddr){
		// An empty current value means this is the first entry, so no leading comma is added.
		// Passing "" later adds an empty entry between commas.
		if(ipAddress.equals("")){
			ipAddress = ipAddr;
		}else{
			ipAddress = ipAddress + "," + ipAddr;
		}
	}
	public void setMacAddress(String macAddr){
		if(macAddress.equals("")){
			macAddress = macAddr;
		}else{
			macAddress = macAddress + "," + macAddr;
		}
	}
	public void setBcAddress(String bcAddr){
		if(broadcastAddress.equals("")){
			broadcastAddress = bcAddr;
		}else{
			broadcastAddress = broadcastAddress + "," + bcAddr;
		}
	}
	public void setResourceId(String resId){
		if(resourceId.equals("")){
			resourceId = resId;
		}else{
			resourceId = resourceId + "," + resId;
		}
	}
	public void setSubnetMask(String subMask){
		if(subnetMask.equals("")){
			subnetMask = subMask;
		}else{
			subnetMask = subnetMask + "," + subMask;
		}
	}
	public String getMacAddress() {
		return macAddress;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public String getBcAddress() {
		return broadcastAddress;
	}
	public String getResourceId() {
		return resourceId;
	}
	public String getSubnetMask() {
		return subnetMask;
	}
}
