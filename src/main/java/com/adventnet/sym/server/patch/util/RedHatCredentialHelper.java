/*
 * Builds a property set of proxy settings plus the supplied user name and password, and hands it
 * to a dynamically loaded credential checker. It returns whatever properties that checker returns.
 * The proxy comes from the server settings and is resolved again for the portal address when the
 * download manager's proxy type is 4. Any exception is printed and produces a null result.
 */
package com.adventnet.sym.server.patch.util;

import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.Properties;
import java.util.logging.Logger;

public class RedHatCredentialHelper {

	private Logger logger = Logger.getLogger("PatchManagementLogger");
	private URLClassLoader classLoader = null;
	private Method verifyCredential = null;
	private Object verifyCredentialObj = null;
	private URLConnection con = null;
	private Class externalCredentialsManagerClass = null;

	public RedHatCredentialHelper() {

	}

	/**
	 * Returns the checker's result properties, or null if any step throws, so callers must handle
	 * null. The user name and password are put without a null check, so a null argument makes
	 * Properties.put throw, and the catch turns that into null.
	 */
	public Properties verifyRedHatCredentials(String username, String password) {
		try {
			Properties props = new Properties();
			int proxyType = DownloadManager.getInstance().proxyType;
			Properties proxy = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
			// proxy type 4: resolve the proxy specifically for the Red Hat portal URL
			if(proxyType == 4) {
				String url = "https://access.redhat.com";
				proxy = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration(url, proxy);
			}
			// Only the proxy keys that are actually set are copied, since Properties rejects
			// null values, so an unconfigured proxy leaves them absent rather than null.
			if(proxy.get("proxyHost")!=null){
				props.put("proxyHost", proxy.get("proxyHost"));
			}
			if(proxy.get("proxyPort")!=null){
				props.put("proxyPort", proxy.get("proxyPort"));
			}
			if(proxy.get("proxyUser")!=null){
				props.put("proxyUser", proxy.get("proxyUser"));
			}
			if(proxy.get("proxyPass")!=null){
				props.put("proxyPass", proxy.get("proxyPass"));
			}
			props.put("redHatUser", username);
			props.put("redHatPass", password);
			
			Properties resultProps = DynamicClassLoaderUtil.getInstance().invokeRemoteClass("com.adventnet.downloadtool.redhat.ExternalCredentialsManager", "verifyCredential", props);
			return resultProps;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
