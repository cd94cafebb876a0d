/*
 * Fixed set of server kinds as type-safe constants. The private constructor means only the eight
 * instances declared here exist. Each carries a lowercase name that getType returns.
 */
package com.adventnet.wms.servercommon;

public class WMSServerTypes {

	public static final WMSServerTypes RSERVER=new WMSServerTypes("rserver");
	public static final WMSServerTypes PSERVER=new WMSServerTypes("pserver");
	public static final WMSServerTypes MPSERVER=new WMSServerTypes("mpserver");
    public static final WMSServerTypes XMPPSERVER=new WMSServerTypes("xmppserver");
    public static final WMSServerTypes ACSERVER=new WMSServerTypes("acserver");
	public static final WMSServerTypes AWSERVER=new WMSServerTypes("awserver");
    public static final WMSServerTypes DAVSERVER=new WMSServerTypes("davserver");
    public static final WMSServerTypes IRSERVER=new WMSServerTypes("irserver");

	private String type;
	
	private WMSServerTypes(String type){
	
		this.type=type;

	}

	

	public String getType(){
	
		return this.type;

	}

	/**
	 * Returns the same name as getType, so a constant can be concatenated straight into string
	 * keys.
	 */
	@Override
	public String toString(){
	
		return ""+type;

	}

}
