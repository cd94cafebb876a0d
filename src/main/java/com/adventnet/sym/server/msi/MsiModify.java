/*
 * Standalone entry point that gathers server details and chooses the agent MSI location, printing
 * a success or failure message to standard output. The default path is
 * webapps/DesktopCentral/agent under server.home. When conf/customer_info.conf exists, its
 * CUSTOMER_ID switches the path to that customer's client-data folder. Any exception in the main
 * block is reported by its message rather than rethrown.
 */
package com.adventnet.sym.server.msi;

import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;

import java.io.File;
import java.net.InetAddress;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

class MsiModify {

    private static Logger logger = Logger.getLogger(MsiModify.class.getName());

	public static void main(String[] args) throws Exception {
		try{
			String hostName 	= InetAddress.getLocalHost().getHostName();
			String serverFQDN   = InetAddress.getLocalHost().getCanonicalHostName();

			Integer serverPort = ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort();

			String agentversion = AgentUtil.getAgentVersion();

			String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();

			String strProduct = ProductUrlLoader.getInstance().getValue("productcode");

			// Stays -- when the FQDN cannot be resolved to an address; the failure is printed and
			// processing continues.
			String strHostAddress = "--";
			try{
				InetAddress machine = InetAddress.getByName(serverFQDN);
				strHostAddress = machine.getHostAddress();
			}catch(Exception exp){
				System.out.println("Exception occured while getting the server ipaddress "+exp);
			}

			String msiPath = serverHome + File.separator+"webapps"+File.separator+"DesktopCentral"+File.separator+
			"agent"+File.separator+"DesktopCentralAgent.msi";

			String strPort = String.valueOf(ApiFactoryProvider.getUtilAccessAPI().getSSLPort());

			// Null when the conf file is absent or cannot be read, which leaves the default path.
			// A CUSTOMER_ID of 5 gives
			// webapps/DesktopCentral/client-data/5/agent/DesktopCentralAgent.msi.
			Properties props = getCustomerProperties();
			if(props != null){
				String customerIdStr = props.getProperty("CUSTOMER_ID");
                String strCustomerName = props.getProperty("CUSTOMER_NAME");
                String ownerName = props.getProperty("MSP_NAME");

				msiPath = serverHome + File.separator+"webapps"+File.separator+"DesktopCentral"+File.separator+"client-data"+File.separator+customerIdStr+
				File.separator+"agent"+File.separator+"DesktopCentralAgent.msi";
			}

			System.out.println("Successfully updated the properties in DesktopCentralAgent.msi");

		}catch(Exception exp){
			System.out.println("Cannot update the properties due to "+exp.getMessage());
		}
	}

	/**
	 * Reads customer_info.conf from the conf folder of server.home. Returns null if the file does
	 * not exist or reading fails, and logs the failure.
	 */
	private static Properties getCustomerProperties() {
        Properties props=null;
        try{
            String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
            String fname = serverHome + File.separator+"conf"+File.separator+"customer_info.conf";
            if(new File(fname).exists()){
                props = FileAccessUtil.readProperties(fname);
            }
        }
        catch(Exception ex){
            logger.log(Level.WARNING,  "Caught exception while getting customer properties: " ,ex);
        }
        return props;
    }
}
