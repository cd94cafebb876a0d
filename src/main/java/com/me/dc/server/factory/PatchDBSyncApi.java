/*
 * Declares the patch database sync service that DCApiFactoryProvider.getPatchDBSyncApi resolves
 * under DC_PATCH_DBSYNC_CLASS, covering file download with a DBSyncHandler, key and URL lookup,
 * proxy setup, downloading failed patches and per-customer entries.
 */
package com.me.dc.server.factory;

import com.adventnet.sym.server.crawler.DBSyncHandler;

import java.util.ArrayList;
import java.util.Properties;

public interface PatchDBSyncApi {

	int downloadFileFromCRS(String suffix, String targetPath, Properties prop, DBSyncHandler handler);
	
	String getPatchEncryptionKey();
	
	String getCRSBaseUrl();
	
	String getCRSFile();
	
	void updateDefaultProxyDetails();

	void DownloadFailedPatches(ArrayList failedPatches, String jsonStrings);

	void resetDailyLogonCount() throws Exception;
	
	boolean syncOldData();
	
	boolean generateOldMeta();

	void addStaticFileToDB(String group) throws Exception;

	void addEntryForCustomer(String customerID) throws Exception;
}
