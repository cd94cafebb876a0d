/*
 * Downloads a dependency package binary into a store directory and records the outcome in the
 * PackageDownloadStatus table. startDownloadOfPatches first calls the private isDownloadRequired,
 * which both decides whether a download is needed and fills a Properties bag with the fileName,
 * downloadPath and storeFilePath that the later steps read. The download goes either through
 * RedHatDownloadHelper or through DownloadManager. The result is then checked against the stored
 * checksum and written as status 222 or 223. Each full status write also copies the row to every
 * other PackageInfo entry sharing the package name, recording those ids in the shared
 * statusCopiedPackages set.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.epm.EPMCriteriaProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DependencyDownloadHelper {

	private Logger logger = Logger.getLogger("PatchManagementLogger");
	/**
	 * Receives one tab-separated line per file outcome: name, URL, size and a result tag.
	 */
	private Logger patchdownloadlogger  = Logger.getLogger("PatchDownloadLogger");

	/**
	 * Binaries are stored at storeDir + File.separator + fileName.
	 */
	private String storeDir = null;
	private DCEventLogUtil dcEventLogUtil = null;
	private PatchHandler patchhandler = null;
	private EPMPatchUtil epmPatchUtil = null;
	private RedHatPatchUtil redHatPatchUtil = null;
	/**
	 * Ids of packages whose status was copied from a same-named package by
	 * copyPackageDownloadStatus; startDownloadOfPatches removes an id when it starts processing
	 * that id.
	 */
	public HashSet<Long> statusCopiedPackages = new HashSet<Long>();


	/**
	 * Creates storeDir if it is missing; a failure is only logged, and the object is still built.
	 */
	public DependencyDownloadHelper(final String storeDir) {
		this.dcEventLogUtil = new DCEventLogUtil();
		this.patchhandler = PatchHandler.getInstance();
		this.epmPatchUtil = EPMPatchUtil.getInstance();
		this.redHatPatchUtil = RedHatPatchUtil.getInstance();
		this.storeDir = storeDir;

		if (!ApiFactory.getFileAccessAPI().isFileExists(storeDir)) {
			try {
				ApiFactory.getFileAccessAPI().createDirectory(storeDir);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Exception while creating store directory : "+storeDir,e);
			}
		}
	}

	/**
	 * Returns true only when a download ran with status 0 and the checksum matched or none was
	 * stored. The demo-mode, proxy-type-3 and already-in-store paths all return false. Any
	 * exception is printed and the flag is returned as set so far.
	 */
	public boolean startDownloadOfPatches(Long patchId) {
		String downloadPath = null;
		String fileName = null;
		boolean isDownloadSuccess = false;
		try {

			if(statusCopiedPackages.contains(patchId)){
			
			statusCopiedPackages.remove(patchId);
			}
			Properties downloadReqProps = new Properties();
			Object remarkArgs = null;

			// downloadReqProps stays empty unless a status row with 224 or 225 exists and package
			// details are found. An empty bag means nothing is logged to the status table.
			boolean isDownloadRequired =isDownloadRequired(patchId,downloadReqProps);	
			

			logger.log(Level.INFO,"Download Props for patch ::" + patchId +" is ::"+downloadReqProps);
			if (!downloadReqProps.isEmpty()) {
				
				
				fileName = (String)downloadReqProps.get("fileName");
				long fileSize = 0;
				String storeFilePath = (String)downloadReqProps.get("storeFilePath");
				String errorKey = "";
				Object errorArgs = null;
				
	            File storeFile = new File(storeFilePath);

				if (isDownloadRequired) {

					DownloadManager downloadManager= DownloadManager.getInstance();
					// Proxy type 3 is written as status 223 at once, with remarkArgs still null.
					// The common tail below may write 223 again.
					int proxyType = downloadManager.proxyType;
					
					// In demo mode no download is attempted, and isDownloadSuccess stays false.
					if(ApiFactoryProvider.getDemoUtilAPI().isDemoMode()){
						
						errorKey = "desktopcentral.server.patch.dep_patch_download_success";
						errorArgs = fileName;
						fileSize = 576800L; // fixed size in demo mode
					}
					else if(proxyType == 3){

						downloadPath = (String)downloadReqProps.get("downloadPath");
						errorKey= "dc.patch.download.Download_failed_as_no_net_connection";
						patchdownloadlogger.log(Level.INFO,"Patch \t" + fileName + "\t" + downloadPath + "\t" + fileSize + "\t" + "DLOAD_FAILED");
						logger.log(Level.INFO,"fileName ::" +fileName+" is failed to Downloaded as no internet connection"); 
						updatePacDloadStatus(patchId, 223,0L,errorKey,remarkArgs);

					}
					else { 
						// The two-argument overload sets only status and time, so nothing is
						// copied to same-named packages at this point.
						updatePacDloadStatus(patchId, 220); 
						downloadPath = (String)downloadReqProps.get("downloadPath");

						DownloadStatus dloadStatus ;
						// Red Hat dependency patches are fetched by RedHatDownloadHelper, with
						// isDependencyPatch added to the props. All other patches go through
						// DownloadManager.
						if (redHatPatchUtil.isRedHatDepPatchSelected(patchId)) {
							downloadReqProps.put("isDependencyPatch",true);
							RedHatDownloadHelper redHatDownloadHelper= RedHatDownloadHelper.getInstance();
							dloadStatus = redHatDownloadHelper.startDownloadOfRedHatBinary(downloadReqProps);
						} else {
							dloadStatus = startDownloadOfBinary(downloadReqProps);
						}
						if (dloadStatus != null) {
							// The size stays 0 when the stored file does not exist after the
							// download.
							if(storeFile.exists()) {

								fileSize=ApiFactory.getFileAccessAPI().getFileSize(storeDir+File.separator+fileName);
							}
							
							int status = dloadStatus.getStatus();
							errorKey = dloadStatus.getErrorMessageKey();
							errorArgs = dloadStatus.getErrorMessageArgs();
							
							if (status  == 0) {
								
								HashMap<String,String> checkSumMap= redHatPatchUtil.getchecksumFromPackageInfo(patchId);
								String DBcheckSum= checkSumMap.get("CHECKSUM");
								String DBcheckSumType=checkSumMap.get("CHECKSUM_TYPE");
                                                                String filePath=(String)downloadReqProps.get("storeFilePath");
                                                                boolean isValidCheckSum =true;
                                                                // A stored checksum that is null, empty or "--"
                                                                // skips validation and counts as valid.
                                                                if(!(DBcheckSum == null || "".equals(DBcheckSum) || "--".equals(DBcheckSum)))
                                                                    isValidCheckSum = ChecksumProvider.getInstance().ValidateFileCheckSum(filePath,DBcheckSum,DBcheckSumType);
								if(isValidCheckSum){
									logger.log(Level.INFO,"fileName ::" +fileName+" is Successfully Downloaded");
									patchdownloadlogger.log(Level.INFO, "Patch \t" + fileName + "\t" + downloadPath + "\t" + fileSize + "\t" + "DLOAD_SUCCESS_NOVAL");
									errorKey = "desktopcentral.server.patch.dep_patch_download_success";
									errorArgs = fileName;
									isDownloadSuccess = true;
									// Recomputes the checksum from the downloaded file and stores
									// it with its type, which falls back to the default type when
									// none is stored.
									updatePackgeCheckSum(patchId, filePath, DBcheckSumType);
								}
								else{
									patchdownloadlogger.log(Level.INFO,"Patch \t" + fileName + "\t" + downloadPath + "\t" + fileSize +"\t"+"CHECKSUM_FAILED");
									errorKey = "desktopcentral.server.patch.dload_failed_csum_mismatch";
									errorArgs = fileName;
									logger.log(Level.INFO,"Patch ::" +fileName+" check sum failed as dbchecksum is ::"+DBcheckSum+" different from downlaoded checksum");
								}

								// Cleanup of deleted dependency patches matching this file name
								// runs whether or not the checksum matched.
								Criteria cri = EPMCriteriaProvider.getInstance().getDepDeletedPatchesCleanupCri(fileName);
								EPMPatchUtil.getInstance().deletedDepPatchesTableCleanup(cri);
							} else {
								// Status 503 replaces the key and clears the args, so the stored
								// args become the string "null".
								if(status== 503){

									errorKey= "dc.patch.download.503_error_code";
									errorArgs = null;
								}

								String errorMsg = I18N.getMsg(errorKey,new Object[] {errorArgs});
								// When the resolved message mentions a socket timeout or a
								// premature EOF, this thread sleeps two minutes before finishing,
								// which blocks the caller for that time.
								if (errorMsg.contains("SocketTimeoutException") || errorMsg.contains("Premature EOF encountered")) {
									logger.log(Level.INFO,"File ::" +fileName+" caught Socket time out exception or premature EOF, 2min sleep time started ");

									TimeUnit.MINUTES.sleep(2);
									logger.log(Level.INFO,"2min sleep time ended ");
	                                logger.log(Level.INFO,"File ::" +fileName+" caught Socket time out exception or premature EOF ");
								}
								patchdownloadlogger.log(Level.INFO,"Patch \t" + fileName + "\t" + downloadPath + "\t" + fileSize+"\t"+"DLOAD_FAILED");	
								logger.log(Level.INFO,"fileName ::" +fileName+" Failed TO Download");
							}
						} else {
							errorKey = "desktopcentral.server.patch.downloaded_patch_failed";
							errorArgs = fileName;
							patchdownloadlogger.log(Level.INFO,"Patch \t" + fileName + "\t" + downloadPath + "\t" + fileSize+"\t"+"DLOAD_FAILED");
							logger.log(Level.INFO,"fileName ::" +fileName+" is failed to Downloaded as download status is null");
						}
					}
					
					
					// String.valueOf turns a null errorArgs into the four-letter string "null"
					// rather than a null value.
					remarkArgs = String.valueOf(errorArgs);	
					if(errorKey == null || errorKey.equals("")){
						errorKey= "--";
					}
					// If the current row reads status 225, the final status write is skipped and
					// the row is left as it is.
					if(!isRedownloadReq(patchId)){
					
					if(isDownloadSuccess){
						
						updatePacDloadStatus(patchId, 222,fileSize,errorKey,remarkArgs);
					}
					else{
						
						// A failure is stored with size 0, whatever size was measured.
						updatePacDloadStatus(patchId, 223,0L,errorKey,remarkArgs);	
					}
					}
				} else {
					
					// The file is already in the store, so status 222 is recorded with its current
					// size. The method still returns false because isDownloadSuccess is never set
					// on this path.
					errorKey = "desktopcentral.server.patch.patch_already_available";
					errorArgs = fileName;
					fileSize=ApiFactory.getFileAccessAPI().getFileSize(storeDir+File.separator+fileName);
					updatePacDloadStatus(patchId, 222, fileSize,errorKey,errorArgs);
					logger.log(Level.INFO,"fileName ::" +fileName+" Already Available in store");
				}
			} else {

				patchdownloadlogger.log(Level.INFO,"Download url is not available for patchId ::" +patchId+" and languageId ::");
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return isDownloadSuccess;
	}

	/**
	 * Does nothing for a null id. A null or empty type falls back to PatchUtil's default, and the
	 * checksum is computed from the file at filePath.
	 */
	private void updatePackgeCheckSum(Long packageID,String filePath,String checkSumType) {
		try {
			if (packageID != null) {

				checkSumType = (checkSumType!=null&&!checkSumType.isEmpty()) ? checkSumType : PatchUtil.getInstance().getDefaultCheckSumType();
				String checksum=PatchUtil.getInstance().getCheckSumByType(filePath, checkSumType);

				UpdateQuery query = new UpdateQueryImpl("PackageInfo");

				query.setCriteria(new Criteria(Column.getColumn("PackageInfo",
						"PACKAGE_ID"), packageID, QueryConstants.EQUAL));
				query.setUpdateColumn("CHECKSUM", checksum);
				query.setUpdateColumn("CHECKSUM_TYPE", checkSumType);

				SyMUtil.getPersistence().update(query);
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * Returns true only when the first PackageDownloadStatus row for the id has STATUS_ID 225. An
	 * empty result or any exception, including unboxing a null status, yields false.
	 */
	private Boolean isRedownloadReq(Long packageID) {
		Boolean isReDownloadRequired = false;

		try {
			DataObject existingDloadStatus = PatchUtil.getInstance().getExistingDloadStatus(packageID);
			if (!existingDloadStatus.isEmpty()) {



				Row existingDloadStatusRow = existingDloadStatus
				.getFirstRow("PackageDownloadStatus");
				if ((Integer) existingDloadStatusRow.get("STATUS_ID") == 225) { 
					isReDownloadRequired =true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isReDownloadRequired;
	}
	/**
	 * Writes status, size, the time in seconds (for example 12345678 ms becomes 12345) and the
	 * remarks. It then copies the row to same-named packages, but only if the update did not
	 * throw.
	 */
	private void updatePacDloadStatus(Long packageID, int statusID,Long downloadSize, String remarks, Object remarkArgs) {
		try {
			UpdateQuery updateQuery = new UpdateQueryImpl("PackageDownloadStatus");
			Criteria criteria = new Criteria(Column.getColumn("PackageDownloadStatus", "PACKAGE_ID"), packageID,
					QueryConstants.EQUAL);
			updateQuery.setCriteria(criteria);
			updateQuery.setUpdateColumn("STATUS_ID", statusID);
			updateQuery.setUpdateColumn("DOWNLOAD_SIZE", downloadSize);
			updateQuery.setUpdateColumn("DOWNLOAD_TIME",
					System.currentTimeMillis() / 1000);
			// The dependency-specific success key is stored as the general success key; the match
			// ignores case.
			if(remarks!= null && remarks.equalsIgnoreCase("desktopcentral.server.patch.dep_patch_download_success"))
			{
				remarks = "dc.patch.download.Successfully_Downloaded";
			}
			updateQuery.setUpdateColumn("REMARKS", remarks);
			updateQuery.setUpdateColumn("REMARKS_ARGS", remarkArgs);
			SyMUtil.getPersistence().update(updateQuery);
			copyPackageDownloadStatus(packageID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates only STATUS_ID and DOWNLOAD_TIME, leaving size, remarks and same-named packages
	 * untouched.
	 */
	private void updatePacDloadStatus(Long packageID, int statusID) {
		try {
			UpdateQuery updateQuery = new UpdateQueryImpl("PackageDownloadStatus");
			Criteria criteria = new Criteria(Column.getColumn("PackageDownloadStatus", "PACKAGE_ID"), packageID,
					QueryConstants.EQUAL);
			updateQuery.setCriteria(criteria);
			updateQuery.setUpdateColumn("STATUS_ID", statusID);
			updateQuery.setUpdateColumn("DOWNLOAD_TIME",
					System.currentTimeMillis() / 1000);

			SyMUtil.getPersistence().update(updateQuery);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * fileId must be a Long, otherwise the cast throws and false is returned. The props are filled
	 * whenever package details are found, even when false is returned. This lets
	 * startDownloadOfPatches tell "nothing to do" (empty props) from "already in store" (props
	 * filled, false).
	 */
	private boolean isDownloadRequired(Object fileId,Properties downloadProps) {
		boolean isdownloadRequired = false;
		String fileName =  "";
		String storeFilePath = "";
		Long patchId = null;
		try {

			patchId = (Long)fileId;
			if (isDownloadRequired(patchId)) { 

				Hashtable pacDetails = this.epmPatchUtil.getPacDetails(fileId);
				if (pacDetails != null) {

					String downloadPath = (String)pacDetails.get("URL");
					fileName = (String)pacDetails.get("PACKAGE_NAME");
					storeFilePath = storeDir+File.separator+fileName;
					// A zero-byte file counts as not available.
					boolean isBinaryAvailable = checkFileAvailable(fileId.toString(), storeDir,fileName); 
					if ( isBinaryAvailable) {
						if (redHatPatchUtil.isRedHatDepPatchSelected(patchId)) {

							boolean isCheckSumValidationSuccess =false;
							HashMap<String,String> checkSumMap= redHatPatchUtil.getchecksumFromPackageInfo(patchId);
							String DBCheckSum= checkSumMap.get("CHECKSUM");
							String DBCheckSumType=checkSumMap.get("CHECKSUM_TYPE");
							// For Red Hat packages, a stored checksum that does not match causes
							// the file to be deleted and a new download to be requested.
							if (!(DBCheckSum == null || "".equals(DBCheckSum) || "--".equals(DBCheckSum))) {
								isCheckSumValidationSuccess = ChecksumProvider.getInstance().ValidateFileCheckSum(storeFilePath, DBCheckSum, DBCheckSumType );
								if (!isCheckSumValidationSuccess) {
									logger.log(Level.INFO,"File ::" +fileName+" check sum failed so downloading patch again.");
									ApiFactory.getFileAccessAPI().deleteFile(storeFilePath);
                                    logger.log(Level.INFO,"File ::" +fileName+" got deleted from store so as to redownload the patch.");
									isdownloadRequired = true;
								}
							} else {

								// When no checksum is stored, the file's checksum is computed with
								// the default type and saved, and no download is requested.
								final String checksumType= PatchUtil.getInstance().getDefaultCheckSumType();
								redHatPatchUtil.updateDependencyPackageChecksum(patchId,PatchUtil.getInstance().getCheckSumByType(storeFilePath, checksumType), checksumType);
							}
						} else {
							// For packages that are not Red Hat, an existing file is always
							// deleted and downloaded again.
							logger.log(Level.INFO,"File ::" +fileName+" Redownload initiated so downloading patch again");
							ApiFactory.getFileAccessAPI().deleteFile(storeFilePath);
							logger.log(Level.INFO,"File ::" +fileName+" got deleted from store so as to redownload the patch.");
							isdownloadRequired= true;
						}
					} else {
						isdownloadRequired =  true;
					}

					// The FLAVOR_ID cast throws if the value is missing, and the outer catch then
					// returns the flag as it stands. For flavor 128, the URL is passed through
					// appendSUSEToken before it is stored in the props.
					int flavorid= (Integer) pacDetails.get("FLAVOR_ID");
					if (flavorid == 128){
						downloadPath = LinuxPatchUtil.getInstance().appendSUSEToken(patchId,downloadPath,true);
					}	
					downloadProps.put("patchId",patchId);
					downloadProps.put("fileName",fileName);
					downloadProps.put("downloadPath",downloadPath);
					downloadProps.put("storeFilePath",storeFilePath);

				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return isdownloadRequired;
	}

	
	/**
	 * True when a row exists for this id with STATUS_ID 224 or 225; any query exception gives
	 * false.
	 */
	public Boolean isDownloadRequired(Long patchID) {
		Boolean isDloadRequired = false;
		try {
			DataObject dataObject = null;			
			SelectQuery sq = new SelectQueryImpl(Table.getTable("PackageDownloadStatus"));
			sq.addSelectColumn(Column.getColumn("PackageDownloadStatus", "*"));
			Criteria criteria = new Criteria(Column.getColumn("PackageDownloadStatus", "PACKAGE_ID"), patchID,
					QueryConstants.EQUAL);
			Criteria yetToDownload = new Criteria(Column.getColumn("PackageDownloadStatus", "STATUS_ID"), Integer.valueOf(224),QueryConstants.EQUAL);		
			Criteria redownload = new Criteria(Column.getColumn("PackageDownloadStatus", "STATUS_ID"), Integer.valueOf(225),QueryConstants.EQUAL);		
			sq.setCriteria(criteria.and(yetToDownload.or(redownload)));
			dataObject = SyMUtil.getPersistence().get(sq);
			if (!dataObject.isEmpty()) {
				isDloadRequired = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDloadRequired;
	}

	/**
	 * Sends an If-Modified-Since header only when the props carry a non-empty lastModifiedTime.
	 * Exceptions return null, which the caller records as a failed download.
	 */
	private DownloadStatus startDownloadOfBinary(Properties dloadProps) {
		try {
			DownloadManager downloadMgr= DownloadManager.getInstance();
			String downloadPath = (String)dloadProps.get("downloadPath");
			String storeFilePath = (String)dloadProps.get("storeFilePath");
			
			Properties headers = new Properties();
			String lastModifiedTime = (String)dloadProps.get("lastModifiedTime");
			if(lastModifiedTime != null && !lastModifiedTime.equals("")){

				headers.put("If-Modified-Since", lastModifiedTime);
				logger.log(Level.INFO,"Setting If-Modified-Since While downloading for ::" +storeFilePath);
				
			}

			return downloadMgr.downloadFile(downloadPath,storeFilePath,null,headers);
		} catch (Exception ee) {
			ee.printStackTrace();
			return null;
		}
	}

	/**
	 * True only when the file exists and its size is greater than zero.
	 */
	public boolean checkFileAvailable(String fileId, String storeDir, String fileName) {
		boolean file_status = false;

		boolean fileExists = ApiFactory.getFileAccessAPI().isFileExists(storeDir + File.separator + fileName);
		long fileSize = ApiFactory.getFileAccessAPI().getFileSize(storeDir + File.separator + fileName);
		if(fileExists && fileSize>0) {
			logger.log(Level.INFO,"The file is already available in the store : "+fileName);
			file_status = true;
		}
		return file_status;
	}

	private String getDomainFromDownloadPath(String downloadPath) {
		String domain = downloadPath;
		try {
			int nthIndex=0;
			for (int i = 0; i < 3; i++) { 
				nthIndex = downloadPath.indexOf("/", nthIndex+1);
				if (nthIndex==-1) { 
					break;
				}
			}
			domain = downloadPath.substring(0, nthIndex);
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		return domain;
	}

	/**
	 * Finds the package name for packageID, then loads every PackageInfo row with that name
	 * inner-joined to its status row. The five status fields of packageID are copied onto each
	 * other package, and everything is saved in one update. If packageID's own rows are missing,
	 * the exception is caught and nothing is written.
	 */
	private void copyPackageDownloadStatus(long packageID) {
		try {

			String file_name = (String)DBUtil.getMaxOfValue("PackageInfo", "PACKAGE_NAME", new Criteria(Column.getColumn("PackageInfo", "PACKAGE_ID"), packageID, QueryConstants.EQUAL));
			SelectQuery query = new SelectQueryImpl(Table.getTable("PackageInfo"));
			query.addJoin(new Join("PackageInfo", "PackageDownloadStatus", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
			query.addSelectColumn(new Column(null, "*"));
			query.setCriteria(new Criteria(Column.getColumn("PackageInfo", "PACKAGE_NAME"), file_name, QueryConstants.EQUAL));
			DataObject packageDO = SyMUtil.getPersistence().get(query);

			Row packageInfoRow = packageDO.getRow("PackageInfo", new Criteria(Column.getColumn("PackageInfo", "PACKAGE_ID"), packageID, QueryConstants.EQUAL));
			Row packageDownloadRow = packageDO.getRow("PackageDownloadStatus", new Criteria(Column.getColumn("PackageDownloadStatus", "PACKAGE_ID"), packageID, QueryConstants.EQUAL));

			Iterator iter = packageDO.getRows("PackageInfo");
			while(iter.hasNext()){
				Row pkgInfoRow = (Row)iter.next();
				long pkgID = (Long)pkgInfoRow.get("PACKAGE_ID");
				int flavorID = (Integer)pkgInfoRow.get("FLAVOR_ID");

				if(pkgID == packageID)
					continue;

				Row tmpRow = new Row("PackageDownloadStatus");
				tmpRow.set("PACKAGE_ID", pkgID);

				int downloadStatus = 0;
				boolean rowAdd = false;
				// A row holding only PACKAGE_ID is used as a key to look up the existing status
				// row. When none is found, that key row becomes the new row to add.
				Row pkgDownloadRow = packageDO.findRow(tmpRow);
				if(pkgDownloadRow == null){
					rowAdd = true;
					pkgDownloadRow = tmpRow;
				}

				// For flavors 32 and 16 the checksum in PackageInfo is copied as well.
				if(flavorID == 32 || flavorID == 16){ 
					pkgInfoRow.set("CHECKSUM", packageInfoRow.get("CHECKSUM"));
					packageDO.updateRow(pkgInfoRow);
				}

				pkgDownloadRow.set("STATUS_ID", packageDownloadRow.get("STATUS_ID"));
				pkgDownloadRow.set("DOWNLOAD_SIZE", packageDownloadRow.get("DOWNLOAD_SIZE"));
				pkgDownloadRow.set("DOWNLOAD_TIME", packageDownloadRow.get("DOWNLOAD_TIME"));
				pkgDownloadRow.set("REMARKS", packageDownloadRow.get("REMARKS"));
				pkgDownloadRow.set("REMARKS_ARGS", packageDownloadRow.get("REMARKS_ARGS"));

				if(rowAdd){
					packageDO.addRow(pkgDownloadRow);
				}else{
					packageDO.updateRow(pkgDownloadRow);
				}

				patchdownloadlogger.log(Level.INFO,"Package download status copied from " + packageID + " to " + pkgID + " for package name " + file_name);
				// Ids are added before the single update below, so they stay in the set even if
				// that update throws.
				statusCopiedPackages.add(pkgID);
			}
			SyMUtil.getPersistence().update(packageDO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
