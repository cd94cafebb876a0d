/*
 * Prepares and runs a single package download through a dynamically loaded downloader. It gathers
 * proxy settings, picks which stored credentials to send, copies the name and target path, and
 * turns the returned properties into a DownloadStatus. In MSP mode the singleton remembers the
 * customer whose credentials were used last: downloads for that customer reuse the login, and
 * switching customers asks the downloader to log in again. For dependency packages, the checksum
 * that is returned or computed locally is then written back to the package record.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedHatDownloadHelper {

	private Logger logger = Logger.getLogger("PatchManagementLogger");
	private Logger redHatDownloadLogger = Logger.getLogger("RedHatDownloadHelper");

	private RedHatPatchUtil redHatPatchUtil = null;
	/**
	 * Shared instance created on the first getInstance call; because customerID lives on it, the
	 * last-used customer carries over from one download to the next.
	 */
	private static RedHatDownloadHelper redHatDownloadHelper = null;

	// customer whose Red Hat credentials were used for the last login
	private Long customerID = null;

	private RedHatDownloadHelper() {
		redHatPatchUtil = RedHatPatchUtil.getInstance();
	}

	public static RedHatDownloadHelper getInstance() {
		if (redHatDownloadHelper == null) {
			redHatDownloadHelper = new RedHatDownloadHelper();
		}
		return redHatDownloadHelper;
	}

	/**
	 * Returns null if any step throws, for example when no credentials row matches and the null
	 * credentials are then read.
	 */
	public DownloadStatus startDownloadOfRedHatBinary(Properties dloadProps) {
		try {
			Properties downloadProps = new Properties();
			DownloadManager dloadMgr = DownloadManager.getInstance();

			int proxyType = dloadMgr.proxyType;
			Properties proxy = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
			// proxy type 4: resolve the proxy specifically for the Red Hat portal URL
			if(proxyType == 4) {
				String url = "https://access.redhat.com";
				proxy = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration(url, proxy);
			}
			if(proxy.get("proxyHost")!=null){
				downloadProps.put("proxyHost", proxy.get("proxyHost"));
			}
			if(proxy.get("proxyPort")!=null){
				downloadProps.put("proxyPort", proxy.get("proxyPort"));
			}
			if(proxy.get("proxyUser")!=null){
				downloadProps.put("proxyUser", proxy.get("proxyUser"));
			}
			if(proxy.get("proxyPass")!=null){
				downloadProps.put("proxyPass", proxy.get("proxyPass"));
			}

			boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
			if( isMsp ){
				Properties credentials = null;
				boolean isDependencyPackage = false;
				Long patchId = (Long)dloadProps.get("patchId");
				HashSet<Long> custSet = null;
				// Dependency packages are looked up by package id and other patches by patch id;
				// either way custSet holds the customer ids returned for that item.
				if((dloadProps.get("isDependencyPatch")!=null && (Boolean)dloadProps.get("isDependencyPatch") == true)){
					isDependencyPackage = true;
					custSet = PatchUtil.getInstance().getCustForPackage(patchId);
				}
				else{
					custSet = PatchUtil.getInstance().getCustForPatch(patchId);
				}
				boolean newlogin = false;
				// With no customers returned, keep the remembered customer, or on first use take
				// the newest credentials row of any customer and remember it. Otherwise keep the
				// remembered customer if the set contains it, else switch to whatever element the
				// set's iterator returns first. Example: remembered 5 with set {7} gives customer
				// 7 and a relogin; set {5, 7} keeps 5 with no relogin.
				if( custSet.isEmpty() ){
					if( customerID == null ){
						newlogin = true;
						credentials = redHatPatchUtil.getRedHatCredentials();
						customerID = (Long)credentials.get("customerID");
					}
					else{
						credentials = redHatPatchUtil.getRedHatCredentials(customerID);
					}
				}
				else{
					if( customerID != null ){
						if( custSet.contains(customerID)){
							credentials = redHatPatchUtil.getRedHatCredentials(customerID);
						}
						else{
							newlogin = true;
							customerID = custSet.iterator().next();
							credentials = redHatPatchUtil.getRedHatCredentials(customerID);	
						}
					}
					else{
						newlogin = true;
						customerID = custSet.iterator().next();
						credentials = redHatPatchUtil.getRedHatCredentials(customerID);
					}
				}
				// The flag is set on a first login or a change of customer, so the downloader
				// starts a new session.
				if(newlogin){
					downloadProps.put("isReloginRequired", true);
				}
				downloadProps.put("redHatUser", credentials.get("redHatUser"));
				downloadProps.put("redHatPass", credentials.get("redHatPass"));
				logger.log(Level.INFO,"Login cred used | customerID : "+customerID +" | ID : "+patchId+" isDependencyPackage : "+isDependencyPackage +" | isReloginRequired : "+newlogin+" | AffectedCustomers : "+custSet.toString());
			}
			else{
				Properties credentials = redHatPatchUtil.getRedHatCredentials();
				downloadProps.put("redHatUser", credentials.get("redHatUser"));
				downloadProps.put("redHatPass", credentials.get("redHatPass"));
			}
			
			if (!dloadProps.containsKey("patchName")) {
				downloadProps.put("patchName", dloadProps.get("fileName"));
			} else {
				downloadProps.put("patchName", dloadProps.get("patchName"));
			}
			downloadProps.put("storeFilePath", dloadProps.get("storeFilePath"));
			// A caller-supplied isReloginRequired replaces the value set above, so the caller can
			// force or clear a relogin.
			if(dloadProps.get("isReloginRequired")!=null){
				downloadProps.put("isReloginRequired", dloadProps.get("isReloginRequired"));
			}

			Properties dloadStatusProps = DynamicClassLoaderUtil.getInstance().invokeRemoteClass("com.adventnet.downloadtool.redhat.ExternalDownloadRedHatUpdates", "downloadPackage", downloadProps);

			DownloadStatus dloadStatus = new DownloadStatus();
			dloadStatus.setStatus((Integer)dloadStatusProps.get("dwnloadstatus"));
			dloadStatus.setErrorMessage((String)dloadStatusProps.get("errMessage"));
			dloadStatus.setLastModifiedTime((String)dloadStatusProps.get("lastModifiedTime"));
			dloadStatus.setErrMsgKey((String)dloadStatusProps.get("errMsgKey"));
			dloadStatus.setErrMsgArgs(dloadStatusProps.get("errMsgArgs"));
			//UPDATE CHECKSUM IF ITS PACKAGE
			Long patchId = (Long)dloadProps.get("patchId");
			if((dloadProps.get("isDependencyPatch")!=null && (Boolean)dloadProps.get("isDependencyPatch") == true)){
				// SHA256 is assumed when the reply has no checksum type.
				String checkSumType = 	(dloadStatusProps.containsKey("checksumType") && dloadStatusProps.get("checksumType") != null) ? (String)dloadStatusProps.get("checksumType") : "SHA256";
				// The checksum the downloader reported is preferred. Otherwise, only when the
				// status is 0, it is computed from the stored file; any other status leaves the
				// stored checksum as it was.
				if((dloadStatusProps.containsKey("checksum")) && (dloadStatusProps.get("checksum")!=null)){
					redHatPatchUtil.updateDependencyPackageChecksum(patchId, (String)dloadStatusProps.get("checksum"),checkSumType);
				}
				else if((Integer)dloadStatusProps.get("dwnloadstatus")==0){
					String storeFilePath = (String)downloadProps.get("storeFilePath");
					redHatPatchUtil.updateDependencyPackageChecksum(patchId, PatchUtil.getInstance().getCheckSumByType(storeFilePath,checkSumType), checkSumType);
				}
			}
			return dloadStatus;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void isDependencyDownloadRequired(){

	}
}
