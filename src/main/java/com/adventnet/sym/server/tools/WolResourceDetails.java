/*
 * Accumulates a resource's MAC, IP, broadcast, resource ID and subnet values as comma-separated
 * strings, one entry per setter call, and returns them through the getters.
 */
package com.adventnet.sym.server.tools;

public class WolResourceDetails   {
	
	String macAddress = "";
	String ipAddress = "";
	String broadcastAddress = "";
	String resourceId = "";
	String subnetMask = "";
	/**
	 * Each counter records how many times its setter has run; zero means the next value is stored
	 * without a leading comma.
	 */
	int ipCount = 0;
	int macCount = 0;
	int bcCount = 0;
	int resIdCount = 0;
	int subnetCount = 0;
	
	public void setIpAddress(String ipAddr){
		// The first entry is added without a leading comma.
		// Passing "" later adds an empty entry between commas.
		if(ipCount++ == 0){
			ipAddress = ipAddr;
		}else{
			ipAddress = ipAddress + "," + ipAddr;
		}
	}
	public void setMacAddress(String macAddr){
		if(macCount++ == 0){
			macAddress = macAddr;
		}else{
			// Calling setMacAddress with "a" and then "b" yields "a,b"; a null passed after the
			// first call is appended as "null".
			macAddress = macAddress + "," + macAddr;
		}
	}
	public void setBcAddress(String bcAddr){
		if(bcCount++ == 0){
			broadcastAddress = bcAddr;
		}else{
			broadcastAddress = broadcastAddress + "," + bcAddr;
		}
	}
	public void setResourceId(String resId){
		if(resIdCount++ == 0){
			resourceId = resId;
		}else{
			resourceId = resourceId + "," + resId;
		}
	}
	public void setSubnetMask(String subMask){
		if(subnetCount++ == 0){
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
