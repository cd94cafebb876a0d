/*
 * Supplies default ports for distribution servers, reading each once from
 * remote_office_settings.conf under the server.home directory and caching it in a static field,
 * where -1 means not yet loaded. The default polling interval is a fixed value.
 */
package com.adventnet.sym.webclient.admin.som;

import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;

import java.io.File;
import java.util.Properties;

public class RemoteOfficeWebclientUtils {
	private static int dsDefaultHttpPort	= -1;
	private static int dsDefaultHttpsPort	= -1;
	private static int dsDefaultPollingInterval	= 2;
	public  static final String DS_DEFAULT_HTTP_PORT = "ds.default.http.port";
	public  static final String DS_DEFAULT_HTTPS_PORT = "ds.default.https.port";
	public static final String RO_SETTINGS_CONF_FILE = "conf"+File.separator+"remote_office_settings.conf";
	
	public static int getDsDefaultHttpPort() throws Exception {
		// If loading throws, the field stays -1 and the next call tries the file again.
		if(dsDefaultHttpPort == -1){
			RemoteOfficeWebclientUtils remoteOfficeWebclientUtils = new RemoteOfficeWebclientUtils();
			dsDefaultHttpPort = remoteOfficeWebclientUtils.getDSDefaultPropertyValue(DS_DEFAULT_HTTP_PORT);
		}
		return dsDefaultHttpPort;
	}
	
	public static int getDsDefaultHttpsPort() throws Exception {
		if(dsDefaultHttpsPort == -1){
			RemoteOfficeWebclientUtils remoteOfficeWebclientUtils = new RemoteOfficeWebclientUtils();
			dsDefaultHttpsPort = remoteOfficeWebclientUtils.getDSDefaultPropertyValue(DS_DEFAULT_HTTPS_PORT);
		}
		
		return dsDefaultHttpsPort;
	}

	public static int getDsDefaultPollingInterval() {
		return dsDefaultPollingInterval;
	}
	
	/**
	 * Reads the whole properties file on each call; a missing key or a non-numeric value makes
	 * Integer.parseInt throw, and any exception is passed to the caller unchanged.
	 */
	public int getDSDefaultPropertyValue(String key) throws Exception
	{
		try{
			String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
            String fname = serverHome + File.separator+RO_SETTINGS_CONF_FILE;
			Properties portProps = FileAccessUtil.readProperties(fname);
			String httpsPortStr = portProps.getProperty(key);
			return  Integer.parseInt(httpsPortStr) ;
			}catch(Exception ex){
				throw ex;
			}
	}
}
