/*
 * Gathers the server's name, FQDN, IP address, HTTP port, secondary IP, agent versions, product
 * code and protocol once, in the constructor, and exposes them through getters. The steps run in a
 * set order: the primary IP is resolved first so the secondary IP can fall back to it. For MSP, a
 * DCServerNATInfo row then overrides the secondary IP and the protocol becomes https. The logger
 * passed in is stored in a static field, so each new instance replaces the logger shared by all
 * instances.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCServerSpec {

	/**
	 * "--" stays in place when name or address resolution throws.
	 */
	private String serverName = "--";
	private String serverFQDN = "--";
	private String serverIPAddress = "--";
	private String serverPortNumber = null;
	private String secondaryIP = "";
	private String agentVersion = null;
	private String masteragentVersion = null;
	private String mspName = "DC_MSP";
	private static Logger logger = null;
	private String dcProductCode = "";
	private String protocol = "http";
	
	public DCServerSpec(Logger logger)
	{
		DCServerSpec.logger = logger;
		try
		{
			serverName = ApiFactoryProvider.getUtilAccessAPI().getServerName();
			serverFQDN = InetAddress.getLocalHost().getCanonicalHostName();
			// On SAS the primary IP is taken from the stored secondary address instead of a DNS
			// lookup of the FQDN.
			if(CustomerInfoUtil.getInstance().isSAS()){
				 serverIPAddress =  getSecondaryIp();
			}
			else{
				 serverIPAddress = InetAddress.getByName(serverFQDN).getHostAddress();
			}
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "Exception while resolving server name/ip in modifyMSIPropertyForBranchOffice", e);
		}

		serverPortNumber = String.valueOf(ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort());
		agentVersion = AgentUtil.getAgentVersion();
		masteragentVersion = AgentUtil.getMasterAgentVersion();	
		try
		{
			secondaryIP = getSecondaryIp();
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE,"Exception in getting the secondary ip address",ex);
		}
		// A missing, empty or "--" secondary IP falls back to the primary IP, which may itself
		// still be "--".
		if(secondaryIP == null || secondaryIP.equals("") || secondaryIP.equals("--")){
			secondaryIP = serverIPAddress;
		}
		dcProductCode = ProductUrlLoader.getInstance().getValue("productcode");
		boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
		try{
			if(isMsp){
				protocol = "https";
			 	// This runs last, so a NAT address overrides both the stored secondary IP and the
			 	// fallback above.
			 	DataObject data =SyMUtil.getPersistence().get("DCServerNATInfo",(Criteria)null);
			 	if( !data.isEmpty() ) {
			 		Row natRow = data.getRow("DCServerNATInfo");
			 		if(natRow !=  null){
			 			secondaryIP = (String) natRow.get("NAT_ADDRESS");
			 		}
			 	}
		 	}
		}catch(DataAccessException ex)
		{
			logger.log(Level.INFO,"Exception in getting dcservernatinfo..");
		}
	}
		/**
	 * @return the serverName
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * @return the serverFQDNName
	 */
	public String getServerFQDN() {
		return serverFQDN;
	}

	/**
	 * @return the serverIPAddress
	 */
	public String getServerIPAddress() {
		return serverIPAddress;
	}

	/**
	 * @return the serverPortNumber
	 */
	public String getServerPortNumber() {
		return serverPortNumber;
	}

	/**
	 * @return the secondaryIP
	 */
	public String getSecondaryIP() {
		return secondaryIP;
	}

	/**
	 * @return the agentVersion
	 */
	public String getAgentVersion() {
		return agentVersion;
	}
	
	/**
	 * @return the master agent version
	 */
	public String getMasteragentVersion() {
		return masteragentVersion;
	}

	/**
	 * @return the mspName
	 */
	public String getMspName() 
	{
		return mspName;
	}

		/**
	 * Getter method to return Product Code
	 */
	public String  getDcProductCode() {
		return dcProductCode;
	}
	
	public String getProtocol(){
		return protocol;
	}
	/**
	 * Reads SERVER_SEC_IPADDR from the DCServerInfo row; when there is no row this throws, and the
	 * constructor catches and logs it.
	 */
	private String getSecondaryIp() throws Exception {
		DataObject serverDO = SyMUtil.getDCServerInfoDO();
		Row row = serverDO.getRow("DCServerInfo");
		String secondaryIP = (String) row.get("SERVER_SEC_IPADDR");
	return secondaryIP;
}
}
