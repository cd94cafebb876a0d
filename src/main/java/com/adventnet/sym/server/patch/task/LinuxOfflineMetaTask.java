/*
 * Runs as a scheduled job that downloads offline Linux patch metadata files into per-flavour
 * client-data directories for Debian, Ubuntu, CentOS and SUSE, and records each successful
 * download in the offline meta details store. executeTask reads the list of metadata entries and
 * fetches each one with a conditional If-Modified-Since request. It then checks the supplied
 * checksum or computes one, and writes a details row. For CentOS and SUSE, a downloaded repomd
 * file is passed to downloadCentOSMeta or downloadSuseMeta, which trim the file to the wanted data
 * entries and fetch the sqlite files it names. The crawler parameter offline_task_inprogress keeps
 * runs from overlapping, and each flavour that got a new row has its offline meta regenerated
 * before one global metadata rebuild.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.LinuxPatchUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;
import com.me.devicemanagement.framework.server.util.DMSecurityUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds no mutable instance state besides the loggers; each run keeps its working data in locals
 * of executeTask.
 */
public class LinuxOfflineMetaTask implements SchedulerExecutionInterface {

	/**
	 * Warnings for caught exceptions go to this logger, while progress messages go to the instance
	 * logger below.
	 */
	private static Logger out = Logger.getLogger("LinuxOfflineMetaTask");
	private Logger logger = Logger.getLogger("PatchManagementLogger");
	/**
	 * Evaluated once at class load from the client data directory; it ends with a separator so the
	 * per-flavour directories below append to it directly.
	 */
	private static final String LINUX_PATCH_RES = DCMetaDataUtil.getInstance().getClientDataDir()+ File.separator + "patch-resources" + File.separator+"linux"+File.separator;
	private static final String UBUNTU_OFFLINE_DIR = LINUX_PATCH_RES + "ubuntu" + File.separator + "offline-meta";
	/**
	 * Each WEBPATH constant uses forward slashes on every platform and is stored as the PATH of a
	 * recorded row, while the matching DIR constant is the local location the file is written to.
	 */
	private static final String UBUNTU_OFFLINE_WEBPATH = "client-data/patch-resources/linux/ubuntu/offline-meta";
	private static final String DEBIAN_OFFLINE_DIR = LINUX_PATCH_RES + "debian" + File.separator + "offline-meta";
	private static final String DEBIAN_OFFLINE_WEBPATH = "client-data/patch-resources/linux/debian/offline-meta";
	private static final String CENTOS_OFFLINE_DIR = LINUX_PATCH_RES + "centos" + File.separator + "offline-meta";
	private static final String CENTOS_OFFLINE_WEBPATH = "client-data/patch-resources/linux/centos/offline-meta";
	/*For SUSE*/
	private static final String SUSE_OFFLINE_DIR =  LINUX_PATCH_RES+"suse"+File.separator+"offline-meta";
	private static final String SUSE_OFFLINE_WEBPATH =  "client-data/patch-resources/linux/suse/offline-meta";
	/*For SUSE*/
	private static LinuxOfflineMetaTask linuxOfflineMetaTask = null;

	/**
	 * Creates the instance on first call without synchronization and returns that same instance
	 * afterwards.
	 */
	public static LinuxOfflineMetaTask getInstance() {
		if(linuxOfflineMetaTask == null) {
			linuxOfflineMetaTask = new LinuxOfflineMetaTask();
		}
		return linuxOfflineMetaTask;
	}

	/**
	 * Does work only when SQL sync is not flagged as running, the download manager's proxy type is
	 * not 3, and no other run has set the in-progress flag; otherwise it only logs why it skipped.
	 */
	public void executeTask(Properties taskProps) {
		try {
			logger.log(Level.INFO,"Entered LinuxOfflineMetaTask task");
			String syncInProgress = DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress");
			DownloadManager downloadMgr = DownloadManager.getInstance();
			int proxyType = downloadMgr.proxyType;
			String offlineTaskInProgress = PatchUtil.getInstance().getCrawlerParam("offline_task_inprogress");
			HashSet<Integer> modifiedFlavours = new HashSet<>();
			if (!"true".equals(syncInProgress) && proxyType != 3 && (offlineTaskInProgress == null || offlineTaskInProgress.equals("false"))) {
				logger.log(Level.INFO,"LinuxOfflineMetaTask Started");
				// The flag is set before the list is read, and every path out of a run that set it
				// resets it to false: the empty-list branch, the end of the loop and the catch
				// block.
				PatchUtil.getInstance().updateCrawlerParam("offline_task_inprogress", "true");
				List offlineMetaList = EPMPatchUtil.getInstance().getOfflineMetaDataDetails();
				logger.log(Level.FINE,"offline Meta List : "+offlineMetaList);
				if(offlineMetaList.isEmpty() || offlineMetaList.size() == 0){
					PatchUtil.getInstance().updateCrawlerParam("offline_task_inprogress", "false");
					logger.log(Level.INFO,"No data available in OfflineMetaDataDetails table");
				}
				else {
					// Uses English and the GMT zone so that one pattern serves both the
					// If-Modified-Since header sent and the last-modified value parsed back from
					// the download status.
					SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
					String filePath;
					for(int i=0; i <offlineMetaList.size();i++){
						Properties offlineMetaPro = (Properties)offlineMetaList.get(i);
						String metaName = (String) offlineMetaPro.get("NAME");
						// FLAVORID and PRODUCTID are stored as strings; a non-numeric value throws
						// NumberFormatException, and the outer catch then ends the whole loop.
						int flavorID = Integer.parseInt((String) offlineMetaPro.get("FLAVORID"));
						int productID = Integer.parseInt((String) offlineMetaPro.get("PRODUCTID"));
						filePath = (String) offlineMetaPro.get("FILEPATH");
						String checksum = (String) offlineMetaPro.get("CHECKSUM");
						String checksumType = (String) offlineMetaPro.get("CHECKSUM_TYPE");
						// A checksum counts as supplied when it is not empty and not "--".
						boolean checksumGiven = checksum != null && !"".equals(checksum) && !"--".equals(checksum);
						// A stored time of 0 means no header is sent and the file is fetched
						// unconditionally; otherwise the stored milliseconds are formatted with
						// sdf as the If-Modified-Since value.
						long lastModifiedTime = PatchUtil.getInstance().getOfflineMetaModifiedTime(metaName);
						String destinationFilePath = null;
						Properties headers = new Properties();
						if (lastModifiedTime != 0) {
							String lastModifiedTimeStr = sdf.format(new Date(lastModifiedTime));
							headers.put("If-Modified-Since", lastModifiedTimeStr);
							logger.log(Level.INFO, "Linux OfflineMeta Setting If-Modified-Since While downloading for ::" + filePath + "/" + metaName );
						}
						// Stays null when the flavour ID is none of 8, 4, 16 or 128, or when the
						// SUSE token could not be added; either case ends in the null-status log
						// below.
						DownloadStatus dloadStatus = null; //Default dload status
						// Set only for CentOS and SUSE, where the checksum has to be taken before
						// the repomd file is rewritten; null means it is computed later from the
						// file as downloaded.
						Boolean checksumMatched = null;
						if (flavorID == 8) {
							destinationFilePath = DEBIAN_OFFLINE_DIR + File.separator + metaName;
							dloadStatus = downloadMgr.downloadFile(filePath, destinationFilePath, null, headers);
						}
						else if(flavorID == 4) {
							destinationFilePath = UBUNTU_OFFLINE_DIR + File.separator + metaName;
							dloadStatus = downloadMgr.downloadFile(filePath, destinationFilePath, null, headers);
						} 
						else if(flavorID == 16) {
							// Turns the slash-separated meta name into a platform path, which is
							// appended to CENTOS_OFFLINE_DIR with no separator added, so any
							// leading separator must come from the name itself.
							String metaFileName = metaName.replaceAll("/", Matcher.quoteReplacement(File.separator));
							destinationFilePath = CENTOS_OFFLINE_DIR + metaFileName;
							dloadStatus = downloadMgr.downloadFile(filePath, destinationFilePath, null, headers);
							if (dloadStatus.getStatus() == DownloadStatus.SUCCESS) {
								// Runs only after the repomd file itself downloaded with status 0.
								// A not-modified or failed response leaves the sqlite files as
								// they were.
								// The supplied checksum is checked here, before the repomd file is
								// rewritten in place.
								if (checksumGiven) {
									checksumMatched = ChecksumProvider.getInstance().ValidateFileCheckSum(destinationFilePath,checksum,checksumType);
								}
								downloadCentOSMeta(filePath, metaName, metaFileName,productID);
							}
						} 
						/*For Suse*/
						else if(flavorID == 128) {
							String metaFileName = metaName.replaceAll("/", Matcher.quoteReplacement(File.separator));
							String originalFilePath = filePath;
							// appendSUSEToken returns the URL to download from; a result equal to
							// the original, ignoring case, is taken to mean no token was
							// available, and the entry is skipped.
							filePath = LinuxPatchUtil.getInstance().appendSUSEToken(filePath);
							destinationFilePath = SUSE_OFFLINE_DIR + metaFileName;
							if(!filePath.equalsIgnoreCase(originalFilePath)) {
							dloadStatus = downloadMgr.downloadFile(filePath, destinationFilePath, null, headers);
								if (dloadStatus.getStatus() == DownloadStatus.SUCCESS) {
									if (checksumGiven) {
										checksumMatched = ChecksumProvider.getInstance().ValidateFileCheckSum(destinationFilePath,checksum,checksumType);
									}
									downloadSuseMeta(filePath, metaName, metaFileName,productID);
								}
							} else {
								logger.log(Level.INFO, filePath+" token not found, hence skipping offline sync");
							}

						} /*For Suse*/
						if(dloadStatus != null ){
						int status = dloadStatus.getStatus();
						String errorKey = dloadStatus.getErrorMessageKey();
						Object errorArgs = dloadStatus.getErrorMessageArgs();
						// A non-zero status records nothing: status 10010 is logged as not
						// modified, and among other failures only messages naming a socket timeout
						// or a premature EOF are logged.
						if(status != 0) {
							if(status == 10010) {
								logger.log(Level.INFO, metaName+" is file is not modified");
							} else {
								String errorMsg = I18N.getMsg(errorKey, new Object[] {errorArgs});
								if(errorMsg.contains("SocketTimeoutException") || errorMsg.contains("Premature EOF encountered")) {
									logger.log(Level.INFO, metaName+" is failed to Downloaded SocketTimeoutException/Premature EOF encountered");
								}
							}
						} else {
							// With a supplied checksum, a mismatch skips the row and keeps the
							// flavour out of modifiedFlavours; without one, a checksum of the
							// default type is computed from the downloaded file so the stored row
							// still carries a value.
							if(destinationFilePath != null && checksumGiven) {
								boolean validateFile = checksumMatched != null ? checksumMatched : ChecksumProvider.getInstance().ValidateFileCheckSum(destinationFilePath,checksum,checksumType);
								if(!validateFile){
									logger.log(Level.INFO, "Checksum validation failed for the file "+metaName);
									continue;
								}
							} else {
								checksumType = PatchUtil.getInstance().getDefaultCheckSumType();
								checksum =  PatchUtil.getInstance().getCheckSumByType(destinationFilePath, checksumType);
							}
							logger.log(Level.INFO, metaName+" file download success");
							Properties metaDetailspro = new Properties();
							metaDetailspro.put("NAME", metaName);
							metaDetailspro.put("FLAVORID" , flavorID);
							metaDetailspro.put("PRODUCTID" , productID);
							metaDetailspro.put("CHECKSUM" , checksum);
							metaDetailspro.put("CHECKSUM_TYPE",checksumType);
							// PATH follows the same flavour branches as the download; the final
							// else can only be reached by flavour 4, since any other ID leaves the
							// status null.
							if (flavorID == 8){
								metaDetailspro.put("PATH", DEBIAN_OFFLINE_WEBPATH);
							}
							else if(flavorID == 16){
								metaDetailspro.put("PATH", CENTOS_OFFLINE_WEBPATH);
							}
							else if(flavorID == 128){
								metaDetailspro.put("PATH", SUSE_OFFLINE_WEBPATH);
							} 
							else 
							{
								metaDetailspro.put("PATH", UBUNTU_OFFLINE_WEBPATH);
							}
							// The server's last-modified string is parsed with sdf into
							// milliseconds; a value sdf cannot parse throws, which ends the run
							// through the catch.
							String dateInString = dloadStatus.getLastModifiedTime();
							Date date = sdf.parse(dateInString);
							long dateMilliSec = date.getTime();
							metaDetailspro.put("LAST_MODIFIED_TIME",dateMilliSec);
							// DOWNLOADED_TIME is stored in seconds while LAST_MODIFIED_TIME stays
							// in milliseconds; for example, 5,250 ms becomes 5.
							metaDetailspro.put("DOWNLOADED_TIME", System.currentTimeMillis() / 1000);
							PatchUtil.getInstance().addOrUpdateOfflineMetaDetails(metaDetailspro);
							modifiedFlavours.add(flavorID);
						}
						}else{
							logger.log(Level.INFO, metaName+" is failed to Downloaded as download status is null");
						}
					}
					PatchUtil.getInstance().updateCrawlerParam("offline_task_inprogress", "false");
				}
				logger.log(Level.INFO,"LinuxOfflineMetaTask Completed");
			}else {
				if(offlineTaskInProgress != null && offlineTaskInProgress.equals("true")){
					logger.log(Level.INFO,"Offline Meta task already in progress, so we skipped the LinuxOfflineMetaTask task");
				}
				if(proxyType != 3){
					logger.log(Level.INFO,"DB sync is in progress so we skipped the LinuxOfflineMetaTask task");
				}
				else {
					logger.log(Level.INFO,"No Connection to internet configured so we skipped the Meta download");
				}
			}
			// Regeneration runs once per flavour after the whole list rather than per file, and
			// the global metadata is rebuilt only when at least one row was recorded; a skipped
			// run leaves the set empty.
			if(modifiedFlavours.size()>0) {
				for (Integer flavour_id : modifiedFlavours) {
					LinuxPatchUtil.getInstance().genernateLinuxOfflineMeta(flavour_id,false);	
				}
				DCMetaDataUtil.getInstance().generateGlobalMetaData();
				logger.log(Level.INFO, "globalMetaData::=> generate globale metadata changes completed ");	
			}
		} catch(Exception e){
			// Any exception, even from a single entry, stops the remaining entries and skips
			// regeneration for flavours already recorded, while clearing the in-progress flag so
			// later runs are not blocked.
			out.log(Level.WARNING, "Exception while bacup db operation ", e);
			PatchUtil.getInstance().updateCrawlerParam("offline_task_inprogress", "false");
		} 
	}

	/**
	 * Called only after the repomd file for flavour 16 downloaded successfully, and reads it from
	 * CENTOS_OFFLINE_DIR plus metaFileName, the same path executeTask wrote to.
	 */
	public void downloadCentOSMeta(String repoURL, String metaName, String metaFileName, Integer productID) {
		try {
			File file = new File(CENTOS_OFFLINE_DIR + metaFileName);
			DocumentBuilder docBuilder = DMSecurityUtil.getDocumentBuilder();
			Document doc = docBuilder.parse(file);
			String filename;
			ArrayList<String> filenames = new ArrayList<String>();
			NodeList nodeList = doc.getElementsByTagName("data");

			//create new document to store primary and filelist sql file name
			Document newDoc = docBuilder.newDocument();
			Element root=newDoc.createElement("root");
			newDoc.appendChild(root);
			
			for(int i=0;i<nodeList.getLength();i++) {
				filename = "";
				Element element = (Element) nodeList.item(i);
				// Keeps only primary_db and filelists_db entries; the first location href of each
				// is cut to its last path segment, so repodata/abc-primary.sqlite.bz2 gives
				// abc-primary.sqlite.bz2.
				if(element.getAttribute("type").equals("primary_db") || element.getAttribute("type").equals("filelists_db")) { 
					NodeList locations = element.getElementsByTagName("location");
					filename = locations.item(0).getAttributes().getNamedItem("href").getNodeValue();
					filename = filename.substring(filename.lastIndexOf("/")+1);
					filenames.add(filename);
					//store in new document file
					newDoc.adoptNode(element);
					root.appendChild(element);
				}
			}
			
			// Overwrites the downloaded repomd file with newDoc, so the stored file lists only the
			// kept entries under a root element; this is why executeTask checks the checksum
			// before calling here.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			Result output = new StreamResult(file);
			Source input = new DOMSource(newDoc);
			transformer.transform(input, output);

			for (String filename2 : filenames) {
				out.log(Level.INFO, "sqlite filename extracted from repomd.xml : " + filename2);
				// The sqlite URL replaces the last segment of the repomd URL, so
				// base/repodata/repomd.xml with abc-primary.sqlite.bz2 gives
				// base/repodata/abc-primary.sqlite.bz2. metaName and metaFileName are rewritten
				// the same way, and because the new segment contains no slash, each pass keeps the
				// same directory.
				String sqliteURL = repoURL.substring(0,repoURL.lastIndexOf("/")+1) + filename2;
				metaName = metaName.substring(0, metaName.lastIndexOf("/")+1)+filename2;
				metaFileName = metaFileName.substring(0, metaFileName.lastIndexOf(File.separator)+1)+filename2;
				String destinationFile = CENTOS_OFFLINE_DIR+File.separator+metaFileName;
				// No conditional headers are passed here, unlike the repomd request in
				// executeTask.
				DownloadStatus dloadStatus =  DownloadManager.getInstance().downloadFile(sqliteURL, destinationFile, null, null);
				if(dloadStatus != null ){
					int status = dloadStatus.getStatus();
					String errorKey = dloadStatus.getErrorMessageKey();
					Object errorArgs = dloadStatus.getErrorMessageArgs();
					if(status != 0) {
						String errorMsg = I18N.getMsg(errorKey, new Object[] {errorArgs});
						if(errorMsg.contains("SocketTimeoutException") || errorMsg.contains("Premature EOF encountered")) {
							logger.log(Level.INFO, metaName+" is failed to Downloaded SocketTimeoutException/Premature EOF encountered");
						}
					} else {
						logger.log(Level.INFO, metaName+" file download success");
						String checkSumType = PatchUtil.getInstance().getDefaultCheckSumType();
						String checksum = PatchUtil.getInstance().getCheckSumByType(destinationFile, checkSumType);
						Properties metaDetailspro = new Properties();
						metaDetailspro.put("NAME", metaName);
						metaDetailspro.put("FLAVORID" , 16);
						metaDetailspro.put("PRODUCTID" , productID);
						metaDetailspro.put("PATH", CENTOS_OFFLINE_WEBPATH);
						// LAST_MODIFIED_TIME here is the local current time, not a server value,
						// and the checksum is computed from the file using the default type.
						metaDetailspro.put("LAST_MODIFIED_TIME",System.currentTimeMillis());
						metaDetailspro.put("DOWNLOADED_TIME", System.currentTimeMillis() / 1000);
						metaDetailspro.put("CHECKSUM", checksum);
						metaDetailspro.put("CHECKSUM_TYPE",checkSumType);
						PatchUtil.getInstance().addOrUpdateOfflineMetaDetails(metaDetailspro);
					}
				}else{
					logger.log(Level.INFO, metaName+" is failed to Downloaded as download status is null");
				}
			}
		} catch (Exception ex) {
			// Exceptions stay inside this method, so executeTask still records the repomd row and
			// goes on with later entries.
			out.log(Level.WARNING, "Exception while downloadCentOSMeta ", ex);
		}
	}

	/**
	 * Same flow as downloadCentOSMeta, for flavour 128, but it keeps only data entries of type
	 * primary, writes them under a repomd root element, and adds the SUSE token to each sqlite
	 * URL.
	 */
	public void downloadSuseMeta(String repoURL, String metaName, String metaFileName, Integer productID) {
		try {
			File file = new File(SUSE_OFFLINE_DIR + metaFileName);
			DocumentBuilder docBuilder = DMSecurityUtil.getDocumentBuilder();
			Document doc = docBuilder.parse(file);
			String filename;
			ArrayList<String> filenames = new ArrayList<String>();
			NodeList nodeList = doc.getElementsByTagName("data");
			Document newDoc = docBuilder.newDocument();
			Element root=newDoc.createElement("repomd");
			newDoc.appendChild(root);
			for(int i=0;i<nodeList.getLength();i++) {
				filename ="";
				Element element = (Element) nodeList.item(i);
				if(element.getAttribute("type").equals("primary")) {
					NodeList locations = element.getElementsByTagName("location");
					filename = locations.item(0).getAttributes().getNamedItem("href").getNodeValue();
					filename = filename.substring(filename.lastIndexOf("/")+1);
					filenames.add(filename);
					newDoc.adoptNode(element);
					root.appendChild(element);
				}
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			Result output = new StreamResult(file);
			Source input = new DOMSource(newDoc);
			transformer.transform(input, output);
			for (String filename2 : filenames) {
				out.log(Level.INFO, "sqlite filename extracted from repomd.xml : " + filename2);
				String sqliteURL = repoURL.substring(0,repoURL.lastIndexOf("/")+1) + filename2;
				metaName = metaName.substring(0, metaName.lastIndexOf("/")+1)+filename2;
				metaFileName = metaFileName.substring(0, metaFileName.lastIndexOf(File.separator)+1)+filename2;
				String originalFilePath = sqliteURL;
				// As in executeTask, a URL left unchanged by appendSUSEToken means this sqlite
				// file is skipped with a log line and no row is recorded.
				sqliteURL = LinuxPatchUtil.getInstance().appendSUSEToken(sqliteURL);
				if(!sqliteURL.equalsIgnoreCase(originalFilePath)) {
					String destinationFilePath = SUSE_OFFLINE_DIR+File.separator+metaFileName;
					DownloadStatus dloadStatus =  DownloadManager.getInstance().downloadFile(sqliteURL, destinationFilePath, null, null);
					if(dloadStatus != null ){
						int status = dloadStatus.getStatus();
						String errorKey = dloadStatus.getErrorMessageKey();
						Object errorArgs = dloadStatus.getErrorMessageArgs();
						if(status != 0) {
							String errorMsg = I18N.getMsg(errorKey, new Object[] {errorArgs});
							if(errorMsg.contains("SocketTimeoutException") || errorMsg.contains("Premature EOF encountered")) {
								logger.log(Level.INFO, metaName+" is failed to Downloaded SocketTimeoutException/Premature EOF encountered");
							}
						} else {
							logger.log(Level.INFO, metaName+" file download success");
							String checkSumType = PatchUtil.getInstance().getDefaultCheckSumType();
							String checksum = PatchUtil.getInstance().getCheckSumByType(destinationFilePath, checkSumType);
							Properties metaDetailspro = new Properties();
							metaDetailspro.put("NAME", metaName);
							metaDetailspro.put("FLAVORID" , 128);
							metaDetailspro.put("PRODUCTID" , productID);
							metaDetailspro.put("PATH", SUSE_OFFLINE_WEBPATH);
							metaDetailspro.put("LAST_MODIFIED_TIME",System.currentTimeMillis());
							metaDetailspro.put("DOWNLOADED_TIME", System.currentTimeMillis() / 1000);
							metaDetailspro.put("CHECKSUM", checksum);
							metaDetailspro.put("CHECKSUM_TYPE",checkSumType);
							PatchUtil.getInstance().addOrUpdateOfflineMetaDetails(metaDetailspro);
						}
					}else{
						logger.log(Level.INFO, metaName+" is failed to Downloaded as download status is null");
					}
				} else {
					logger.log(Level.INFO, sqliteURL+" token not found, hence skipping offline sync");
				}
			}
		} catch (Exception ex) {
			// Like the CentOS variant, any failure here is only logged, and the caller continues
			// with its own checksum and row for the repomd file.
			out.log(Level.WARNING, "Exception while downloadSuseMeta ", ex);
		}
	}

}
