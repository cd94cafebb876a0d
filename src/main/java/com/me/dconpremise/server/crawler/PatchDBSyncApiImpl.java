/*
 * Supplies the patch database sync hooks. downloadFileFromCRS either checks for a local file under
 * proxy type 3 or downloads through DownloadManager. It records failure details in crawler and
 * server parameters and reports a status to the given DBSyncHandler. The last-modified time it
 * saves on success is sent back as If-Modified-Since on later calls. getCRSBaseUrl and getCRSFile
 * read crawler parameters with built-in defaults. updateDefaultProxyDetails switches to a direct
 * connection and rewrites proxy-details.props, and addEntryForCustomer registers OS-version
 * metadata for each customer.
 */
package com.me.dconpremise.server.crawler;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.task.UpdateDBTaskUtil;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.factory.PatchDBSyncApi;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchDBSyncApiImpl implements PatchDBSyncApi {

	private static Logger logger	= Logger.getLogger("PatchManagementLogger");

	@Override
	public int downloadFileFromCRS(String url, String fileName, Properties formData, DBSyncHandler dbSyncHandler){

		DownloadManager downloadMgr = DownloadManager.getInstance();
		DownloadStatus downloadStatus;
		int proxyType=DownloadManager.proxyType;
		// The status starts at 10008, the same value that later selects status 2050 for the
		// handler.
		int statusCode=10008;
		// Proxy type 3: the file is expected to be present locally instead of being downloaded
		if(proxyType==3){
			// Nothing is downloaded here: an existing file gives 0, and a missing one keeps 10008.
			if(ApiFactory.getFileAccessAPI().isFileExists(fileName)){
				statusCode=0;
			}else{
				statusCode = 10008;
			}
		 }else{
			 // A conditional request is made only when CHECK_IS_MODIFIED is "true" and an earlier
			 // successful download saved a time (see below), so the server can tell whether the
			 // file changed since then.
			 if("true".equals(DBSyncHandler.getStaticCrawlerParam("CHECK_IS_MODIFIED")) && DBSyncHandler.getStaticCrawlerParam("LAST_CRS_DOWNLOAD_TIME")!=null){
				Properties header = new Properties();
				header.setProperty("If-Modified-Since", DBSyncHandler.getStaticCrawlerParam("LAST_CRS_DOWNLOAD_TIME"));
				downloadStatus = downloadMgr.downloadFile(url,fileName,formData,header);
			}else{
				downloadStatus = downloadMgr.downloadFile(url,fileName,formData);
			}
			statusCode=downloadStatus.getStatus();
			// Update types whose download failures are recorded as LAST_UPDATE_ERROR_CODE.
			ArrayList updateList = new ArrayList();
			updateList.add("PatchDBUpdate");
			updateList.add("MacPatchDBUpdate");
			updateList.add("LinuxPatchDBUpdate");
			updateList.add("DebianPatchDBUpdate");
			updateList.add("PatchScan");
			updateList.add("MacPatchScan");
			updateList.add("LinuxPatchScan");
			updateList.add("DebianPatchScan");
					
			if (statusCode != 0 && updateList.contains(dbSyncHandler.updateType)) {
				try {
					// The error key and its arguments become a localized message and then a
					// numeric code. Any exception is only printed, so the status reporting below
					// still runs.
					String errorKey = downloadStatus.getErrorMessageKey();
					Object errorArgs = downloadStatus.getErrorMessageArgs();
					int errorCode =PatchUtil.getInstance().getErrorCodefromerrorMsg(I18N.getMsg(errorKey, new Object[]{errorArgs}));
					PatchUtil.getInstance().updatePatchReportParameter("LAST_UPDATE_ERROR_CODE", errorCode+"");
				} catch(Exception ee) {
					ee.printStackTrace();
				}
			}
			if(statusCode != 0){
				String errorKey = downloadStatus.getErrorMessageKey();
				// This is true when errorKey is the whole phrase or any part of it.
				if(errorKey!=null && "there is not enough space on the disk".contains(errorKey)){
				 SyMUtil.updateSyMParameter("SYNC_FAILED_BY_DISK_SPACE","true");
				}
			}
			// The server's last-modified time is kept only on success, and only when
			// SAVE_LAST_CRS_DOWNLOAD_TIME is "true".
			if(statusCode == 0 && "true".equals(DBSyncHandler.getStaticCrawlerParam("SAVE_LAST_CRS_DOWNLOAD_TIME"))){
				String lastModifiedTimeStr=downloadStatus.getLastModifiedTime();
				DBSyncHandler.updateStaticCrawlerParam("LAST_CRS_DOWNLOAD_TIME", lastModifiedTimeStr);
				}
		}
		// Every failure stores the URL in DOWNLOAD_FAILED_CRS_URL. 10008, which includes a missing
		// local file under proxy type 3, sends 2050; any other nonzero code sends 2040.
		if(statusCode != 0) {
			switch(statusCode){
	case 10008:
				DBSyncHandler.updateStaticCrawlerParam("DOWNLOAD_FAILED_CRS_URL", url);
				dbSyncHandler.sendStatus(2050);
				break;		
	default:
				DBSyncHandler.updateStaticCrawlerParam("DOWNLOAD_FAILED_CRS_URL", url);
				dbSyncHandler.sendStatus(2040);
				break;
			}
		}
		return statusCode;
	}

  	@Override
    public String getPatchEncryptionKey() {
        return "<PATCH_ENCRYPTION_KEY>";
	}
		
	@Override
	public String getCRSBaseUrl(){
		String sourceMethod = "getBaseURL";
		String linkLocation = DBSyncHandler.getCrawlerParam(DBSyncHandler.baseUrl);
		// A null or empty crawler value falls back to the fixed default URL, and the fallback is
		// logged.
		if ((linkLocation == null) || (linkLocation.equals(""))) {
			linkLocation = "http://patchdb.example";
			logger.log(Level.INFO, DBSyncHandler.baseUrl+" has default value : " + linkLocation);
		}
		return linkLocation;
	}
	
	@Override
	public String getCRSFile(){
		String sourceMethod = "getCRSFile";
		String linkLocation = DBSyncHandler.getCrawlerParam("CRSFile");
		// Same fallback rule as getCRSBaseUrl, giving the relative path dc-crs/crs-meta-data.xml.
		if ((linkLocation == null) || (linkLocation.equals(""))) { 
			linkLocation = "dc-crs/crs-meta-data.xml";
			logger.log(Level.INFO, "CRSFile has default value : " + linkLocation);
		}
		return linkLocation;
	}
	
	@Override
	public void updateDefaultProxyDetails(){
		try{
			String proxyDefined =SyMUtil.getSyMParameter("proxy_defined");
			// Only an explicit "false" triggers the switch; a missing parameter or any other value
			// leaves the proxy settings alone. The parameters are updated before the file is
			// written, and any exception is printed and swallowed.
			if(proxyDefined!=null && proxyDefined.equals("false")){
				Logger.getLogger("PatchActionLogger").log(Level.INFO, "Proxy is not defined in the network, but patch DB update is success, so we are updating Direct Connection");
				SyMUtil.updateSyMParameter("is-closed-netowrk", "false");
				SyMUtil.updateSyMParameter("proxy_defined", "true");
				SyMUtil.updateSyMParameter("proxyType", "1");
				MessageProvider.getInstance().hideMessage("PROXY_NOT_CONFIGURED");
				writeDefaultProxyConfigurationFile();
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void DownloadFailedPatches(ArrayList newPatchList, String userName) {
		UpdateDBTaskUtil.startDloadFailedPatchDownload(newPatchList, userName);
	}

	@Override
	public void resetDailyLogonCount() throws Exception{
		SyMUtil.resetDailyLogonCount();
	}

	private void writeDefaultProxyConfigurationFile() {
		try {
			logger.log(Level.INFO, "Going to write proxy configuration file.");
			Properties props = new Properties();
			// The file lives under the installation directory in Conf/User-Conf.
			String proxyDetailsFile = SyMUtil.getInstallationDir() + File.separator + "Conf" + File.separator + "User-Conf" + File.separator + "proxy-details.props";
			props.put("proxyType", "1");
			logger.log(Level.INFO, "proxyDetailsFile Location : " + proxyDetailsFile);
			logger.log(Level.INFO, "Proxy details : " + props);
			// Any existing file is deleted first and the result is only logged. The file is then
			// written with proxyType=1 as its only entry.
			if(new File(proxyDetailsFile).exists()){
				logger.log(Level.INFO, "proxyDetailsFile deleted status  : " + new File(proxyDetailsFile).delete());
			}
			File proxyFile = new File(proxyDetailsFile);
			// mkdir creates only the last folder, so it succeeds only if Conf already exists.
			if(!proxyFile.getParentFile().exists()) {
				logger.log(Level.INFO,"Folder not available : "+proxyFile.getParentFile());
				logger.log(Level.INFO,"Is Folder created : "+proxyFile.getParentFile().mkdir());
			}
			StartupUtil.storeProperties(props, proxyDetailsFile, "proxy details");
			logger.log(Level.INFO, "Proxy added Successfully : Direct Connection");
		} catch (Exception ex) {
			// Failures are logged as warnings and not rethrown, so the caller's parameter updates
			// stay in place.
			logger.log(Level.WARNING, "Unable to write Default configuration settings in proxy config file. Exception : ", ex);
		}
	}
    
	@Override
	public boolean syncOldData() {
		return false;
	}
	
	@Override
	public boolean generateOldMeta() {
			return false;
	}
	
	/**
	 * Does nothing; the path is ignored.
	 */
	@Override
	public void addStaticFileToDB(String osVersionFilePath) throws Exception {
	}
	
	@Override
	public void  addEntryForCustomer(String osVersionFilePath) throws Exception {
		DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
		String directory = "client-data"+File.separator;
		// For each customer id from the database, the OS-Version entry with file
		// OSVersion-build.xml under client-data is added or updated, and then that customer's
		// metadata is refreshed. An empty id array does nothing.
		Long[] customersId = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();

		for (Long customerId : customersId) {
			metaDataUtil.addOrUpdateMasterRepository("OS-Version", directory, "OSVersion-build.xml", DCMetaDataUtil.OS_VERSION_DATA, customerId);
			PatchDBUtil.getInstance().updateMetaData("OS-Version", customerId);
		}
	}
	
}
